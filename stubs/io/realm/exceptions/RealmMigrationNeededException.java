// Stand-in for io.realm.exceptions.RealmMigrationNeededException (in-memory Realm replacement):
// thrown when a store is opened at a newer schema version without a migration.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String path, String message) {
        super(message + " (" + path + ")");
    }
}
