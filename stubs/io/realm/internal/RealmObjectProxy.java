// Stand-in for Realm's generated-proxy contract io.realm.internal.RealmObjectProxy (in-memory Realm
// replacement). The replacement makes no proxy subclasses, so no model object is ever one.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
