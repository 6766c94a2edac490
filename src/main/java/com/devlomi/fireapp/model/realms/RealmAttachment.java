/*
 * Holds a file attachment's name, path and size as a Realm object. The public getters forward to
 * realmGet$, so managed objects return stored values. There are no public setters, so values are
 * written through the realmSet$ methods.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_RealmAttachmentRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmAttachment extends RealmObject implements com_devlomi_fireapp_model_realms_RealmAttachmentRealmProxyInterface {
    private String name;
    private String path;
    private int size;

    public RealmAttachment() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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
    public int realmGet$size() {
        return size;
    }

    @Override
    public void realmSet$size(int size) {
        this.size = size;
    }

    /**
     * Reads through the accessor rather than the field, which matters once the object is managed.
     */
    public String getName() {
        return realmGet$name();
    }

    public String getPath() {
        return realmGet$path();
    }

    public int getSize() {
        return realmGet$size();
    }
}
