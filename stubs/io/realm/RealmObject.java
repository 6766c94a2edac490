// Stand-in for io.realm.RealmObject (in-memory Realm replacement in stubs/io/realm): the base of
// the stored models. A stored object knows its store, so it can delete itself.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Store realm$store;
    transient boolean realm$deleted;

    public final void deleteFromRealm() {
        if (realm$store == null)
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        realm$store.delete(this);
    }

    public final boolean isValid() {
        return !realm$deleted;
    }

    public final boolean isManaged() {
        return realm$store != null;
    }
}
