package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.e2_2;

/**
 * Realm key/value pair with a count. The no-arg constructor leaves key and value null and count at
 * 0.
 */
public class Counter extends RealmObject implements e2_2 {
    private String key;
    private String value;
    private int count;

    public Counter() {
    }


    @Override
    public int C0() {
        return count;
    }

    @Override
    public void W(String value) {
        this.value = value;
    }

    @Override
    public String a0() {
        return value;
    }

    /**
     * Reads through e() rather than the field, so an override of the accessor is honoured.
     */
    public String getKey() {
        return e();
    }

    public String getValue() {
        return a0();
    }

    public int getCount() {
        return C0();
    }

    @Override
    public void d(String key) {
        this.key = key;
    }

    @Override
    public String e() {
        return key;
    }

    @Override
    public void h0(int count) {
        this.count = count;
    }
}
