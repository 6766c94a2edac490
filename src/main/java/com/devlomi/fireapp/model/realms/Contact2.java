/*
 * Holds a contact's name, a label and a Realm list of phone numbers, and carries it between
 * Android components as a Parcelable. Every getter and setter goes through the realmGet$/realmSet$
 * accessors declared by the Realm proxy interface. The parcel constructor reads fields in the same
 * order that writeToParcel writes them.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_Contact2RealmProxyInterface;

import java.util.ArrayList;
import java.util.List;

public class Contact2 extends RealmObject implements Parcelable, com_devlomi_fireapp_model_realms_Contact2RealmProxyInterface {
    private String label;

    public static final Creator<Contact2> CREATOR = new Creator<Contact2>() {
        @Override
        public Contact2 createFromParcel(Parcel parcel) {
            return new Contact2(parcel);
        }

        @Override
        public Contact2[] newArray(int i) {
            return new Contact2[i];
        }
    };

    /**
     * Reads the name first and then the typed phone list, matching writeToParcel. The label is
     * never in the parcel, so a restored Contact2 has a null label.
     */
    protected Contact2(Parcel parcel) {
        realmSet$name(parcel.readString());
        // phones starts out null, so a list must be set before addAll reaches it through realmGet$phones.
        realmSet$phones(new RealmList<PhoneNumber>());
        realmGet$phones().addAll(parcel.createTypedArrayList(PhoneNumber.CREATOR));
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }
    private String name;
    private RealmList<PhoneNumber> phones;

    public Contact2() {
    }

    /**
     * Copies the given phones into a fresh RealmList rather than keeping the caller's ArrayList.
     */
    public Contact2(String name, ArrayList<PhoneNumber> phones, String label) {
        realmSet$name(name);
        realmSet$phones(new RealmList<PhoneNumber>());
        realmGet$phones().addAll(phones);
        realmSet$label(label);

    }

    public String getLabel() {
        return realmGet$label();
    }

    public RealmList<PhoneNumber> getPhones() {
        return realmGet$phones();
    }

    public void setLabel(String label) {
        realmSet$label(label);
    }

    /**
     * Builds a new RealmList from the given items, so later adds or removes on the caller's list
     * do not reach this contact.
     */
    public void setPhones(List<PhoneNumber> phones) {
        final RealmList<PhoneNumber> phoneNumbers = new RealmList<>();
        phoneNumbers.addAll(phones);
        realmSet$phones(phoneNumbers);
    }


    public String getName() {
        return realmGet$name();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(realmGet$name());
        // Written after the name, and read back with PhoneNumber.CREATOR.
        parcel.writeTypedList(realmGet$phones());
    }


    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public void realmSet$phones(RealmList phones) {
        this.phones = phones;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public RealmList realmGet$phones() {
        return phones;
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
