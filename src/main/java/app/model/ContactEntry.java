/*
 * A contact read from the phone or from the server while contacts are synced: its id, the name
 * shown, its phone numbers and the save-contact setting of the user behind it.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ContactEntry {
    private int id;
    private String name;
    private List<String> numbers = new ArrayList<>();
    private String saveContact;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

    public String getSaveContact() {
        return saveContact;
    }

    public void setSaveContact(String saveContact) {
        this.saveContact = saveContact;
    }
}
