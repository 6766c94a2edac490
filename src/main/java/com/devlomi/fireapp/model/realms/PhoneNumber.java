/*
 * One phone number of a contact card (Contact2), kept in Realm and passed in Parcels.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class PhoneNumber extends RealmObject implements Parcelable {
    private String number;

    public PhoneNumber() {
    }

    public PhoneNumber(String number) {
        this.number = number;
    }

    protected PhoneNumber(Parcel in) {
        number = in.readString();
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
        return number;
    }

    /** Numbers are the same when their text is. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PhoneNumber && number != null && number.equals(((PhoneNumber) obj).number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(number);
    }
}
