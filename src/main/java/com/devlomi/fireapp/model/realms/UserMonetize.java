/*
 * Persists, as a Realm object, one user's list of Monetize entries together with a user id; the
 * constructor or setters fill both fields and the getters return the stored references.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.Keep;

@Keep
public class UserMonetize extends RealmObject {
    private RealmList<Monetize> monetizes;

    //uid of user
    @PrimaryKey
    private String userId;


    public UserMonetize() {
    }

    public UserMonetize(String userId, RealmList<Monetize> monetizes) {
        this.userId = userId;
        this.monetizes = monetizes;
    }

    public RealmList<Monetize> getMonetizes() {
        return monetizes;
    }

    public void setMonetizes(RealmList<Monetize> monetizes) {
        this.monetizes = monetizes;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * Returns the same list reference as getMonetizes, so a change made through either one is seen
     * by both.
     */
    public RealmList<Monetize> getMyMonetize() {
        return monetizes;
    }
}
