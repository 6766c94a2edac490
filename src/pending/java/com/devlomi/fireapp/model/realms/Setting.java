package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.g2_2;

/**
 * Realm key/value setting with an enabled flag. There is no public getter for enabled, only B1.
 */
public class Setting extends RealmObject implements g2_2 {
    private String key;
    private String value;
    private boolean enabled;

    public Setting() {
    }


    /**
     * Arguments are stored in the order key, value, enabled. The no-arg constructor leaves enabled
     * false.
     */
    public Setting(String key, String value,boolean enabled) {
        d(key);
        W(value);
        F0(enabled);

    }

    @Override
    public boolean B1() {
        return enabled;
    }

    @Override
    public void F0(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void W(String value) {
        this.value = value;
    }

    @Override
    public String a0() {
        return value;
    }


    public String getKey() {
        return e();
    }


    public String getValue() {
        return a0();
    }

    @Override
    public void d(String key) {
        this.key = key;
    }

    @Override
    public String e() {
        return key;
    }
}
