package app.sections;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.groups.ContactGroup;
import com.devlomi.fireapp.model.realms.PhoneNumber;
import io.realm.RealmList;

/** A picked contact with the numbers chosen for it; MessageSender reads the numbers as an ArrayList. */
public class ContactSection implements ContactGroup, Parcelable {
    private final String name;
    private final ArrayList<String> numbers;

    public ContactSection(String name, List<String> numbers) {
        this.name = name;
        this.numbers = new ArrayList<>(numbers);
    }

    /** A contact read from a vCard or the contact picker, with its numbers as stored. */
    public ContactSection(String name, RealmList<PhoneNumber> phoneNumbers) {
        this.name = name;
        this.numbers = new ArrayList<>();
        for (PhoneNumber phoneNumber : phoneNumbers) numbers.add(phoneNumber.numberValue());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<String> getNumbers() {
        return numbers;
    }

    // Parcelable: picked contacts travel between screens in intents ("contactList")
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(numbers);
    }

    public static final Creator<ContactSection> CREATOR = new Creator<ContactSection>() {
        @Override
        public ContactSection createFromParcel(Parcel in) {
            String name = in.readString();
            return new ContactSection(name, in.createStringArrayList());
        }

        @Override
        public ContactSection[] newArray(int size) {
            return new ContactSection[size];
        }
    };
}
