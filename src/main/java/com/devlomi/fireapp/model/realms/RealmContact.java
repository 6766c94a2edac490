/*
 * Holds a contact with a name, an id and a list of MessageReference entries as a Realm object that
 * is also an Android Parcelable. writeToParcel writes the name and then the list, and the Parcel
 * constructor reads them back in that same order. The id is not written to the parcel, so it is
 * not carried across.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_RealmContactRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

public class RealmContact extends RealmObject implements Parcelable, com_devlomi_fireapp_model_realms_RealmContactRealmProxyInterface {
    private String id;
    private String name;

    /**
     * Replaced by a fresh RealmList in setNumbers and in both filling constructors, so this list
     * belongs to the contact and not to the caller.
     */
    private RealmList<MessageReference> numbers;

    public RealmContact() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public RealmList<MessageReference> getNumbers() {
        return realmGet$numbers();
    }

    /**
     * Copies the given entries into a new RealmList instead of keeping the caller's list, so later
     * adds or removals on that list do not reach this contact.
     */
    public void setNumbers(List<MessageReference> numbers) {
        RealmList<MessageReference> realmList = new RealmList<>();
        realmList.addAll(numbers);
        realmSet$numbers(realmList);
    }


    /**
     * An empty input list gives an empty numbers list, not null; the id is set last and does not
     * depend on the list copy.
     */
    public RealmContact(String name, ArrayList<MessageReference> numbers, String id) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name(name);
        realmSet$numbers(new RealmList<>());
        realmGet$numbers().addAll(numbers);
        realmSet$id(id);
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public RealmList realmGet$numbers() {
        return numbers;
    }

    @Override
    public void realmSet$numbers(RealmList numbers) {
        this.numbers = numbers;
    }


    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    /**
     * Reads fields in the order writeToParcel wrote them: name, then the typed list. The id stays
     * null because it is never written.
     */
    protected RealmContact(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name(in.readString());
        realmSet$numbers(new RealmList<MessageReference>());
        realmGet$numbers().addAll(in.createTypedArrayList(MessageReference.CREATOR));
    }

    public static final Creator<RealmContact> CREATOR = new Creator<RealmContact>() {
        @Override
        public RealmContact createFromParcel(Parcel in) {
            return new RealmContact(in);
        }

        @Override
        public RealmContact[] newArray(int size) {
            return new RealmContact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$name());
        // Changing this order, or adding a value here without reading it in RealmContact(Parcel),
        // would shift every later value when it is read back.
        dest.writeTypedList(realmGet$numbers());
    }


    /** A contact card built from a picked contact's number texts. */
    public RealmContact(String name, List<String> numbers, String id) {
        this(name, new ArrayList<MessageReference>(), id);
        for (String number : numbers) realmGet$numbers().add(new MessageReference(number));
    }

    /** The numbers as one text (ContactNameResolver.resolve), encrypted with the message. */
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The numbers, as the message crypto reads them. */
    public RealmList<MessageReference> getRealmList() {
        return getNumbers();
    }

    public List<MessageReference> getPhones() {
        return getNumbers();
    }

    public void setPhones(List<MessageReference> phones) {
        setNumbers(phones);
    }

    /** The numbers as PhoneNumber rows, in the same order (ContactDetailsActivity lists them). */
    public RealmList<PhoneNumber> getPhoneNumbers() {
        RealmList<PhoneNumber> phoneNumbers = new RealmList<>();
        for (MessageReference number : getNumbers()) {
            phoneNumbers.add(new PhoneNumber(number.getMessageIdValue()));
        }
        return phoneNumbers;
    }
}
