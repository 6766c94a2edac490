package app.sections;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.groups.ContactGroup;
import com.devlomi.fireapp.model.realms.PhoneNumber;
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;
import io.realm.RealmList;

/**
 * A picked contact with the numbers chosen for it: the checkable group SelectContactNumbersActivity
 * lists (its children are the PhoneNumber rows); MessageSender reads the numbers as an ArrayList.
 */
public class ContactSection extends MultiCheckExpandableGroup<PhoneNumber> implements ContactGroup, Parcelable {
    private final ArrayList<String> numbers;

    public ContactSection(String name, List<String> numbers) {
        super(name, toPhoneNumbers(numbers));
        this.numbers = new ArrayList<>(numbers);
    }

    /** A contact read from a vCard or the contact picker, with its numbers as stored. */
    public ContactSection(String name, RealmList<PhoneNumber> phoneNumbers) {
        super(name, new ArrayList<>(phoneNumbers));
        this.numbers = new ArrayList<>();
        for (PhoneNumber phoneNumber : phoneNumbers) numbers.add(phoneNumber.numberValue());
    }

    private static List<PhoneNumber> toPhoneNumbers(List<String> numbers) {
        List<PhoneNumber> phoneNumbers = new ArrayList<>();
        for (String number : numbers) phoneNumbers.add(new PhoneNumber(number));
        return phoneNumbers;
    }

    @Override
    public String getName() {
        return getTitle();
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
        dest.writeString(getTitle());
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
