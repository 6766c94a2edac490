/*
 * Holds a named setting as a Realm row with a string key, a string value and a boolean flag. The
 * getters for key and value read through the realmGet$ accessors.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_devlomi_fireapp_model_realms_SettingRealmProxyInterface;

/**
 * Realm key/value setting with an enabled flag. There is no public getter for enabled, only realmGet$enabled.
 */
public class Setting extends RealmObject implements com_devlomi_fireapp_model_realms_SettingRealmProxyInterface {
    /**
     * As the primary key, key identifies one Setting in a Realm, so two Settings cannot share it.
     */
    @PrimaryKey
    private String key;
    private String value;
    private boolean enabled;

    public Setting() {
    }


    /**
     * Sets all three fields through the realmSet$ accessors, the same path the getters read from.
     */
    public Setting(String key, String value,boolean enabled) {
        realmSet$key(key);
        realmSet$value(value);
        realmSet$enabled(enabled);

    }

    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    @Override
    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    @Override
    public String realmGet$value() {
        return value;
    }


    public String getKey() {
        return realmGet$key();
    }


    public String getValue() {
        return realmGet$value();
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$key() {
        return key;
    }
}
