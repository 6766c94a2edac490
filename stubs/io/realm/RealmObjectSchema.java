// Stand-in for io.realm.RealmObjectSchema (in-memory Realm replacement in stubs/io/realm): one
// class's fields, their types and attributes, and its primary key. Adding a field gives the rows
// already stored its default value (0, false, null or an empty list); renaming keeps the values.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    private final Store store;
    private final String className;
    final Map<String, Object> fieldTypes = new LinkedHashMap<>();
    final Map<String, Set<FieldAttribute>> attributes = new LinkedHashMap<>();
    String primaryKey;

    RealmObjectSchema(Store store, String className) {
        this.store = store;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public boolean hasField(String fieldName) {
        return fieldTypes.containsKey(fieldName);
    }

    public Object getFieldType(String fieldName) {
        return fieldTypes.get(fieldName);
    }

    public boolean hasPrimaryKey() {
        return primaryKey != null;
    }

    public String getPrimaryKey() {
        if (primaryKey == null) throw new IllegalStateException(className + " doesn't have a primary key.");
        return primaryKey;
    }

    public Set<FieldAttribute> getFieldAttributes(String fieldName) {
        return attributes.get(fieldName);
    }

    private static Object defaultValue(Object type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class) return 0;
        if (type == double.class || type == float.class) return 0.0;
        if (type == boolean.class) return false;
        if (type instanceof ListType) return new ArrayList<>();
        return null;
    }

    private RealmObjectSchema put(String fieldName, Object type, FieldAttribute... attrs) {
        if (fieldTypes.containsKey(fieldName))
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        Set<FieldAttribute> set = attrs.length == 0 ? EnumSet.noneOf(FieldAttribute.class) : EnumSet.copyOf(Arrays.asList(attrs));
        fieldTypes.put(fieldName, type);
        attributes.put(fieldName, set);
        if (set.contains(FieldAttribute.PRIMARY_KEY)) addPrimaryKey(fieldName);
        for (DynamicRealmObject row : rows()) row.values.put(fieldName, defaultValue(type));
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return put(fieldName, fieldType, attributes);
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkTarget(objectSchema);
        return put(fieldName, objectSchema);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        checkTarget(objectSchema);
        return put(fieldName, new ListType(objectSchema));
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return put(fieldName, new ListType(primitiveType));
    }

    private void checkTarget(RealmObjectSchema objectSchema) {
        if (objectSchema == null) throw new IllegalArgumentException("A linked class must be in the schema.");
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        if (!fieldTypes.containsKey(currentFieldName))
            throw new IllegalArgumentException("Field '" + currentFieldName + "' does not exist in '" + className + "'");
        if (fieldTypes.containsKey(newFieldName))
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + newFieldName);
        fieldTypes.put(newFieldName, fieldTypes.remove(currentFieldName));
        attributes.put(newFieldName, attributes.remove(currentFieldName));
        if (currentFieldName.equals(primaryKey)) primaryKey = newFieldName;
        for (DynamicRealmObject row : rows()) row.values.put(newFieldName, row.values.remove(currentFieldName));
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (fieldTypes.remove(fieldName) == null)
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in '" + className + "'");
        attributes.remove(fieldName);
        if (fieldName.equals(primaryKey)) primaryKey = null;
        for (DynamicRealmObject row : rows()) row.values.remove(fieldName);
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) throw new IllegalStateException(className + " doesn't have a primary key.");
        attributes.get(primaryKey).remove(FieldAttribute.PRIMARY_KEY);
        primaryKey = null;
        return this;
    }

    /** The stored values of the new key must be distinct, as a primary key holds no duplicates. */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (!fieldTypes.containsKey(fieldName))
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in '" + className + "'");
        if (primaryKey != null && !primaryKey.equals(fieldName))
            throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        List<Object> keys = new ArrayList<>();
        for (DynamicRealmObject row : rows()) {
            Object key = row.values.get(fieldName);
            if (keys.contains(key))
                throw new IllegalArgumentException("Field '" + fieldName + "' holds duplicate value: " + key);
            keys.add(key);
        }
        attributes.get(fieldName).add(FieldAttribute.PRIMARY_KEY);
        primaryKey = fieldName;
        return this;
    }

    DynamicRealmObject newRow() {
        DynamicRealmObject row = new DynamicRealmObject();
        for (Map.Entry<String, Object> e : fieldTypes.entrySet()) row.values.put(e.getKey(), defaultValue(e.getValue()));
        return row;
    }

    private List<DynamicRealmObject> rows() {
        return store.rows.getOrDefault(className, new ArrayList<>());
    }

    /** The type of a list field: a linked class's schema or a plain value class. */
    static final class ListType {
        final Object itemType;

        ListType(Object itemType) {
            this.itemType = itemType;
        }
    }
}
