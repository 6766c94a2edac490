package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.s1_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Realm contact with a name, a label and a list of phone numbers. Only the name and the phones
 * travel through a Parcel.
 */
public class Contact2 extends RealmObject implements Parcelable, s1_2 {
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
     * Reads in the order writeToParcel writes: name, then phones. The label is not in the parcel,
     * so it stays null here.
     */
    protected Contact2(Parcel parcel) {
        realmSet$name(parcel.readString());
        // phones starts out null, so a list must be set before addAll reaches it through i0.
        P0(new RealmList<PhoneNumber>());
        i0().addAll(parcel.createTypedArrayList(PhoneNumber.CREATOR));
    }

    @Override
    public int describeContents() {
        return 0;
    }
    private String name;
    private RealmList<PhoneNumber> phones;

    public Contact2() {
    }

    public Contact2(String name, ArrayList<PhoneNumber> phones, String label) {
        realmSet$name(name);
        P0(new RealmList<PhoneNumber>());
        i0().addAll(phones);
        T0(label);

    }

    public String getLabel() {
        return K0();
    }

    public RealmList<PhoneNumber> getPhones() {
        return i0();
    }

    public void setLabel(String label) {
        T0(label);
    }

    /**
     * Copies the given items into a new RealmList, so later changes to the caller's list do not
     * reach this contact.
     */
    public void setPhones(List<PhoneNumber> phones) {
        final RealmList<PhoneNumber> phoneNumbers = new RealmList<>();
        phoneNumbers.addAll(phones);
        P0(phoneNumbers);
    }


    public String getName() {
        return realmGet$name();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(realmGet$name());
        parcel.writeTypedList(i0());
    }


    @Override
    public String K0() {
        return label;
    }

    @Override
    public void P0(RealmList phones) {
        this.phones = phones;
    }

    @Override
    public void T0(String label) {
        this.label = label;
    }

    @Override
    public RealmList i0() {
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
