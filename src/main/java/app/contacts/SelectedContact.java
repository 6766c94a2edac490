package app.contacts;

import java.util.List;

/** A contact picked to be sent as a contact card: its name and phone numbers. */
public interface SelectedContact {
    String getName();

    List<String> getNumbers();
}
