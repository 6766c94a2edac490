/*
 * Wraps one string in a Realm object; the constructor or assignValue stores it, and getValue reads
 * it back, null if it was never set.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

public class StringValue extends RealmObject {
    private String value;

    public StringValue() {
    }

    public StringValue(String value) {
        assignValue(value);
    }

    public String getValue() {
        return value;
    }

    public void assignValue(String value) {
        this.value = value;
    }
}
