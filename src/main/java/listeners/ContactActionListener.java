/*
 * What a contact-card row asks of its screen: start a chat with the card's contact, or add the
 * contact to the phone's contacts.
 */
package listeners;

import com.devlomi.fireapp.model.realms.RealmContact;

public interface ContactActionListener {

    void messageContact(RealmContact contact);

    void addContact(RealmContact contact);
}
