// Stand-in for io.realm.RealmModel (in-memory Realm replacement): the marker of stored models.
package io.realm;

public interface RealmModel {
}
