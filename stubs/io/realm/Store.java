// Part of the in-memory Realm replacement in stubs/io/realm (stands in for Realm's storage engine):
// one store per configuration name, holding each model's objects in insertion order, its schema
// version, the collections whose listeners fire after each commit, and, for migrations, the
// class-and-field rows a DynamicRealm works on. A collection made on the main looper and read there
// shows another thread's commit once that looper has taken it in, as in Realm.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    final String name;
    long version = -1;
    long commits;
    /** The commits the main looper has taken in. */
    long delivered;
    /** The thread whose write transaction is open; only it reads the transaction's changes. */
    Thread writer;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private Map<Class<?>, List<RealmObject>> saved;
    boolean inTransaction;
    final List<RealmResults<?>> watched = new ArrayList<>();
    final RealmSchema schema = new RealmSchema(this);
    final Map<String, List<DynamicRealmObject>> rows = new LinkedHashMap<>();

    Store(String name) {
        this.name = name;
    }

    static Map<String, Field> fields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            Map<String, Field> map = new LinkedHashMap<>();
            for (Class<?> t = k; t != null && t != RealmObject.class && t != Object.class; t = t.getSuperclass()) {
                for (Field f : t.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || map.containsKey(f.getName()))
                        continue;
                    f.setAccessible(true);
                    map.put(f.getName(), f);
                }
            }
            return map;
        });
    }

    static Field field(Class<?> c, String name) {
        Field f = fields(c).get(name);
        if (f == null)
            throw new IllegalArgumentException("Invalid field '" + name + "' in class " + c.getSimpleName());
        return f;
    }

    static Object get(Object o, Field f) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, Field f, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field primaryKey(Class<?> c) {
        for (Field f : fields(c).values())
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> c) {
        List<RealmObject> table = tables.computeIfAbsent(c, k -> new ArrayList<>());
        List<DynamicRealmObject> pending = rows.remove(c.getSimpleName());
        if (pending != null) {
            IdentityHashMap<DynamicRealmObject, Object> done = new IdentityHashMap<>();
            for (DynamicRealmObject row : pending) table.add((RealmObject) fromRow(row, c, done));
        }
        return (List<E>) table;
    }

    /** Turns a migrated row into a model object, matching fields by name. */
    private Object fromRow(DynamicRealmObject row, Class<?> c, IdentityHashMap<DynamicRealmObject, Object> done) {
        if (done.containsKey(row)) return done.get(row);
        try {
            java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            RealmObject o = (RealmObject) ctor.newInstance();
            done.put(row, o);
            o.realm$store = this;
            for (Field f : fields(c).values()) {
                if (!row.values.containsKey(f.getName())) continue;
                Object v = row.values.get(f.getName());
                if (v instanceof DynamicRealmObject)
                    v = fromRow((DynamicRealmObject) v, f.getType(), done);
                else if (v instanceof List) {
                    RealmList<Object> list = new RealmList<>();
                    Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                    for (Object e : (List<?>) v)
                        list.add(e instanceof DynamicRealmObject ? fromRow((DynamicRealmObject) e, item, done) : e);
                    list.store = this;
                    v = list;
                }
                if (v != null || !f.getType().isPrimitive()) set(o, f, v);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void checkWrite() {
        if (!inTransaction)
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    void begin() {
        if (inTransaction)
            throw new IllegalStateException("The Realm is already in a write transaction.");
        saved = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet())
            saved.put(e.getKey(), new ArrayList<>(e.getValue()));
        inTransaction = true;
        writer = Thread.currentThread();
    }

    void commit() {
        if (!inTransaction)
            throw new IllegalStateException("Changes cannot be committed outside of a write transaction.");
        inTransaction = false;
        saved = null;
        commits++;
        long commit = commits;
        if (onMainThread()) delivered = commit;
        else new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> delivered = Math.max(delivered, commit));
        for (RealmResults<?> results : new ArrayList<>(watched))
            results.notifyListeners();
    }

    void cancel() {
        if (!inTransaction)
            throw new IllegalStateException("No write transaction to cancel.");
        tables.clear();
        tables.putAll(saved);
        for (List<RealmObject> table : tables.values())
            for (RealmObject o : table) o.realm$deleted = false;
        inTransaction = false;
        saved = null;
        commits++;
        if (onMainThread()) delivered = commits;
    }

    /** On the main looper's thread, or where no main looper runs. */
    static boolean onMainThread() {
        android.os.Looper main = android.os.Looper.getMainLooper();
        return main == null || main.isCurrentThread();
    }

    /** Stores the object and the objects it links to; an object with a known primary key updates the stored one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    <E> E store(E object, boolean update, IdentityHashMap<Object, Object> seen) {
        if (!(object instanceof RealmObject)) return object;
        RealmObject obj = (RealmObject) object;
        if (seen.containsKey(obj)) return (E) seen.get(obj);
        if (obj.realm$store == this && !obj.realm$deleted) {
            seen.put(obj, obj);
            return object;
        }
        checkWrite();
        Class<?> c = obj.getClass();
        List<RealmObject> table = (List<RealmObject>) (List) table(c);
        Field pk = primaryKey(c);
        RealmObject target = obj;
        if (pk != null) {
            Object key = get(obj, pk);
            for (RealmObject o : table) {
                if (java.util.Objects.equals(get(o, pk), key)) {
                    if (!update)
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    target = o;
                    break;
                }
            }
        } else if (update) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + c);
        }
        seen.put(obj, target);
        if (target == obj) {
            obj.realm$store = this;
            obj.realm$deleted = false;
            table.add(obj);
        }
        for (Field f : fields(c).values()) {
            Object v = get(obj, f);
            if (v instanceof RealmObject) {
                v = store(v, ((RealmObject) v).realm$store != this && primaryKey(v.getClass()) != null, seen);
            } else if (v == null && f.getType() == RealmList.class) {
                v = new RealmList<>();
                ((RealmList<?>) v).store = this;
            } else if (v instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object e : (RealmList<?>) v)
                    items.add(e instanceof RealmObject ? store(e, ((RealmObject) e).realm$store != this && primaryKey(e.getClass()) != null, seen) : e);
                RealmList<Object> list = target == obj ? (RealmList<Object>) v : (RealmList<Object>) get(target, f);
                if (list == null) list = new RealmList<>();
                list.store = null;
                list.clear();
                list.addAll(items);
                list.store = this;
                v = list;
            }
            set(target, f, v);
        }
        return (E) target;
    }

    void delete(RealmObject obj) {
        checkWrite();
        List<RealmObject> table = tables.get(obj.getClass());
        if (table == null) return;
        table.removeIf(o -> o == obj);
        obj.realm$deleted = true;
        for (List<RealmObject> t : tables.values()) {
            for (RealmObject o : t) {
                for (Field f : fields(o.getClass()).values()) {
                    Object v = get(o, f);
                    if (v == obj) set(o, f, null);
                    else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(e -> e == obj);
                }
            }
        }
    }

    /** A detached copy of the object and everything it links to. */
    @SuppressWarnings("unchecked")
    static <E> E detach(E object, IdentityHashMap<Object, Object> seen) {
        if (!(object instanceof RealmObject)) return object;
        if (seen.containsKey(object)) return (E) seen.get(object);
        try {
            java.lang.reflect.Constructor<?> ctor = object.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            Object copy = ctor.newInstance();
            seen.put(object, copy);
            for (Field f : fields(object.getClass()).values()) {
                Object v = get(object, f);
                if (v instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object e : (RealmList<?>) v) list.add(detach(e, seen));
                    v = list;
                } else {
                    v = detach(v, seen);
                }
                set(copy, f, v);
            }
            return (E) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A store holding detached copies of this one's objects, for a written copy. */
    Store copy(String newName) {
        Store s = new Store(newName);
        s.version = version;
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
            List<RealmObject> list = new ArrayList<>();
            for (RealmObject o : e.getValue()) list.add(detach(o, seen));
            s.tables.put(e.getKey(), list);
        }
        for (Object o : seen.values()) {
            if (!(o instanceof RealmObject)) continue;
            ((RealmObject) o).realm$store = s;
            for (Field f : fields(o.getClass()).values())
                if (get(o, f) instanceof RealmList) ((RealmList<?>) get(o, f)).store = s;
        }
        return s;
    }
}
