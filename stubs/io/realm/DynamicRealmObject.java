// Stand-in for io.realm.DynamicRealmObject (in-memory Realm replacement in stubs/io/realm): one
// stored row seen as field names and values.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicRealmObject {
    final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String fieldName) {
        if (!values.containsKey(fieldName)) throw new IllegalArgumentException("Field not found: " + fieldName);
        return values.get(fieldName);
    }

    public void set(String fieldName, Object value) {
        if (!values.containsKey(fieldName)) throw new IllegalArgumentException("Field not found: " + fieldName);
        values.put(fieldName, value);
    }

    public boolean hasField(String fieldName) {
        return values.containsKey(fieldName);
    }
}
