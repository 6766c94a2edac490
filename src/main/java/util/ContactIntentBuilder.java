package util;

import android.content.Intent;
import android.provider.ContactsContract;

import com.devlomi.fireapp.model.realms.MessageReference;
import com.devlomi.fireapp.model.realms.RealmContact;

/** Builds the system "add contact" screen's intent, filled with a shared contact's name and first number. */
public class ContactIntentBuilder {
    public static Intent buildAddContactIntent(RealmContact contact) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getName());
        if (contact.getNumbers() != null && !contact.getNumbers().isEmpty()) {
            MessageReference number = contact.getNumbers().get(0);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number.getMessageIdValue());
        }
        return intent;
    }
}
