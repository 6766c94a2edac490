package app.contacts;

import android.os.Parcelable;

import java.util.List;

/** A contact picked to be sent as a contact card: its name and phone numbers. */
public interface SelectedContact extends Parcelable {
    String getName();

    List<String> getNumbers();
}
