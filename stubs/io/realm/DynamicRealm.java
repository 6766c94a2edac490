// Stand-in for io.realm.DynamicRealm (in-memory Realm replacement in stubs/io/realm): the
// class-and-field view of a store that a RealmMigration works on, with rows read and written by
// field name.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class DynamicRealm {
    final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    /** Opens the store as it is, without checking or migrating its schema version. */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm(Realm.open(configuration));
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    public long getVersion() {
        return store.version;
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmObjectSchema schema = store.schema.get(className);
        if (schema == null) throw new IllegalArgumentException("Class not found: " + className);
        DynamicRealmObject row = schema.newRow();
        if (schema.primaryKey != null) row.values.put(schema.primaryKey, primaryKeyValue);
        store.rows.computeIfAbsent(className, k -> new ArrayList<>()).add(row);
        return row;
    }

    public List<DynamicRealmObject> findAll(String className) {
        return new ArrayList<>(store.rows.getOrDefault(className, new ArrayList<>()));
    }
}
