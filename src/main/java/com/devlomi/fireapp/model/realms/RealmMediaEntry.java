/*
 * Holds a named media path with a selected flag as a Realm object. The three-argument constructor
 * fills all fields through realmSet$. name and path have public getters, while selected is read
 * and written only through realmGet$selected and realmSet$selected.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_RealmMediaEntryRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmMediaEntry extends RealmObject implements com_devlomi_fireapp_model_realms_RealmMediaEntryRealmProxyInterface {
    private String name;
    private String path;
    private boolean selected;

    public RealmMediaEntry() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * An entry built here is unmanaged, so the proxy check is false and the values stay in the
     * plain fields until the object is copied into a Realm.
     */
    public RealmMediaEntry(String name, String path, boolean selected) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name(name);
        realmSet$path(path);
        realmSet$selected(selected);
    }


    public String getName() {
        return realmGet$name();
    }


    public String getPath() {
        return realmGet$path();
    }


    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    @Override
    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }
}
