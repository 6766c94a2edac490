/*
 * One phone number of a contact card (Contact2), kept in Realm and passed in Parcels. It is the
 * MessageReference that holds a number (ContactPickerAdapter reads its children as such).
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneNumber extends MessageReference implements Parcelable {

    public PhoneNumber() {
    }

    public PhoneNumber(String number) {
        super(number);
    }

    protected PhoneNumber(Parcel in) {
        super(in);
    }

    public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel in) {
            return new PhoneNumber(in);
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };

    public String numberValue() {
        return getMessageId();
    }

    /** Numbers are the same when their text is. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PhoneNumber && numberValue() != null && numberValue().equals(((PhoneNumber) obj).numberValue());
    }

    @Override
    public int hashCode() {
        return numberValue() == null ? 0 : numberValue().hashCode();
    }
}
