/*
 * A phone contact's profile, kept apart from the chat users: the same profile fields and query
 * fields as User, stored in its own table.
 */
package com.devlomi.fireapp.model.realms;

public class ContactUser extends User {
    public ContactUser() {
    }
}
