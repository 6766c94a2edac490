/*
 * Stores a key, a string value and an integer count as a Realm object. The public getters read
 * through the realmGet$ accessors, and the realmSet$ methods of the proxy interface are the only
 * writers.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_CounterRealmProxyInterface;

public class Counter extends RealmObject implements com_devlomi_fireapp_model_realms_CounterRealmProxyInterface {
    private String key;
    private String value;
    /**
     * Defaults to 0 until realmSet$count is called.
     */
    private int count;

    /**
     * Realm needs a no-argument constructor, and it is the only constructor this class has.
     */
    public Counter() {
    }


    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    /**
     * Reads through realmGet$key() rather than the field, so an override of the accessor is honoured.
     */
    public String getKey() {
        return realmGet$key();
    }

    public String getValue() {
        return realmGet$value();
    }

    public int getCount() {
        return realmGet$count();
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$count(int count) {
        this.count = count;
    }
}
