/*
 * Holds a user's uid, status, photo and userName as a Realm object. The values are read and
 * written only through the realmGet$/realmSet$ pairs, which Realm's proxy subclass overrides for
 * managed instances.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_RealmUserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmUser extends RealmObject implements com_devlomi_fireapp_model_realms_RealmUserRealmProxyInterface {
    /**
     * These fields are package-private rather than private, so other code in this package can
     * reach them. On a managed object, direct field access skips the database, so use the
     * accessors.
     */
    String uid;
    String status;
    String photo;
    String userName;

    public RealmUser() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$uid(String phone) {
        this.uid = phone;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public String realmGet$photo() {
        return photo;
    }

    @Override
    public void realmSet$photo(String photo) {
        this.photo = photo;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }
}
