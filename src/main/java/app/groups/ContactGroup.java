package app.groups;

import app.contacts.SelectedContact;

/** A picked contact shown as an expandable group of its numbers. */
public interface ContactGroup extends SelectedContact {
}
