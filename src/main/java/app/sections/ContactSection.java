package app.sections;

import java.util.ArrayList;
import java.util.List;

import app.groups.ContactGroup;
import com.devlomi.fireapp.model.realms.PhoneNumber;
import io.realm.RealmList;

/** A picked contact with the numbers chosen for it; MessageSender reads the numbers as an ArrayList. */
public class ContactSection implements ContactGroup {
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
}
