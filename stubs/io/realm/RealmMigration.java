// Stand-in for io.realm.RealmMigration (in-memory Realm replacement): run by Realm.getInstance when
// a store's schema version is below the configuration's.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
