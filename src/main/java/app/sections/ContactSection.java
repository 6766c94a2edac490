package app.sections;

import java.util.ArrayList;
import java.util.List;

import app.groups.ContactGroup;

/** A picked contact with the numbers chosen for it; MessageSender reads the numbers as an ArrayList. */
public class ContactSection implements ContactGroup {
    private final String name;
    private final ArrayList<String> numbers;

    public ContactSection(String name, List<String> numbers) {
        this.name = name;
        this.numbers = new ArrayList<>(numbers);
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
