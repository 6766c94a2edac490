// Stand-in for io.realm.RealmResults (in-memory Realm replacement in stubs/io/realm): a live,
// optionally sorted query result. It reads the store again after each commit; iterators walk a
// snapshot; listeners hear about deletions, insertions and changed objects (a change in an object
// they link to included) after each commit.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Store store;
    private final Supplier<List<E>> source;
    private final String[] sortFields;
    private final Sort[] sortOrders;
    private List<E> data;
    private long readAt = -1;
    private final List<Object> listeners = new ArrayList<>();
    private List<E> notified;
    private Map<Object, List<Object>> notifiedState;

    RealmResults(Store store, Supplier<List<E>> source, String[] sortFields, Sort[] sortOrders) {
        this.store = store;
        this.source = source;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
    }

    /** Made on the main looper: read there, it shows the commits that looper has taken in (Store.delivered). */
    private final boolean onMainLooper = android.os.Looper.myLooper() != null && android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
    private List<E> mainData;
    private long mainReadAt = -1;

    private List<E> data() {
        boolean main = onMainLooper && Store.onMainThread();
        long at = main ? store.delivered : store.commits;
        List<E> cached = main ? mainData : data;
        if (cached == null || (main ? mainReadAt : readAt) != at || store.inTransaction && store.writer == Thread.currentThread()) {
            List<E> list = new ArrayList<>(source.get());
            if (sortFields != null) {
                Comparator<E> order = null;
                for (int i = 0; i < sortFields.length; i++) {
                    String field = sortFields[i];
                    Comparator<E> c = (a, b) -> RealmQuery.compare(RealmQuery.value(a, field), RealmQuery.value(b, field));
                    if (sortOrders[i] == Sort.DESCENDING) c = c.reversed();
                    order = order == null ? c : order.thenComparing(c);
                }
                list.sort(order);
            }
            cached = list;
            if (main) {
                mainData = list;
                mainReadAt = at;
            } else {
                data = list;
                readAt = at;
            }
        }
        return cached;
    }

    @Override
    public E get(int index) {
        return data().get(index);
    }

    @Override
    public int size() {
        return data().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(data()).iterator();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (!isEmpty()) for (String f : fieldNames) RealmQuery.value(get(0), f);
        return new RealmResults<>(store, this::snapshotSource, fieldNames, sortOrders);
    }

    private List<E> snapshotSource() {
        return new ArrayList<>(data());
    }

    public RealmQuery<E> where() {
        @SuppressWarnings("unchecked")
        Class<E> clazz = isEmpty() ? null : (Class<E>) get(0).getClass();
        return new RealmQuery<>(store, clazz, data());
    }

    @Override
    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(size() - 1);
    }

    @Override
    public boolean deleteAllFromRealm() {
        store.checkWrite();
        List<E> all = new ArrayList<>(data());
        for (E o : all) store.delete((RealmObject) o);
        return !all.isEmpty();
    }

    public boolean deleteFirstFromRealm() {
        store.checkWrite();
        if (isEmpty()) return false;
        store.delete((RealmObject) get(0));
        return true;
    }

    public boolean deleteLastFromRealm() {
        store.checkWrite();
        if (isEmpty()) return false;
        store.delete((RealmObject) get(size() - 1));
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    public boolean isLoaded() {
        return true;
    }

    private void watch(Object listener) {
        if (listeners.isEmpty()) {
            notified = new ArrayList<>(data());
            notifiedState = state(notified);
            store.watched.add(this);
        }
        listeners.add(listener);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        watch(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        watch(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        unwatch(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        unwatch(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        store.watched.remove(this);
    }

    private void unwatch(Object listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) store.watched.remove(this);
    }

    private static Map<Object, List<Object>> state(List<?> objects) {
        Map<Object, List<Object>> state = new IdentityHashMap<>();
        for (Object o : objects) state.put(o, values(o, true));
        return state;
    }

    /** The object's field values; with links, an object it links to (alone or in a list) by its identity and own values, one level deep. */
    private static List<Object> values(Object o, boolean links) {
        List<Object> values = new ArrayList<>();
        for (Field f : Store.fields(o.getClass()).values()) {
            Object v = Store.get(o, f);
            if (v instanceof RealmObject) v = linked(v, links);
            else if (v instanceof List) v = Arrays.asList(((List<?>) v).stream().map(e -> linked(e, links)).toArray());
            values.add(v);
        }
        return values;
    }

    private static Object linked(Object o, boolean links) {
        return links && o instanceof RealmObject ? Arrays.asList(System.identityHashCode(o), values(o, false)) : System.identityHashCode(o);
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        List<E> now = new ArrayList<>(data());
        Map<Object, List<Object>> nowState = state(now);
        List<Integer> deleted = new ArrayList<>(), inserted = new ArrayList<>(), changed = new ArrayList<>();
        for (int i = 0; i < notified.size(); i++)
            if (!nowState.containsKey(notified.get(i))) deleted.add(i);
        for (int i = 0; i < now.size(); i++) {
            List<Object> before = notifiedState.get(now.get(i));
            if (before == null) inserted.add(i);
            else if (!before.equals(nowState.get(now.get(i)))) changed.add(i);
        }
        boolean moved = deleted.isEmpty() && inserted.isEmpty() && !sameOrder(notified, now);
        notified = now;
        notifiedState = nowState;
        if (deleted.isEmpty() && inserted.isEmpty() && changed.isEmpty() && !moved) return;
        OrderedCollectionChangeSet changeSet = new OrderedCollectionChangeSet(ints(deleted), ints(inserted), ints(changed));
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof RealmChangeListener)
                ((RealmChangeListener<RealmResults<E>>) listener).onChange(this);
            else
                ((OrderedRealmCollectionChangeListener<RealmResults<E>>) listener).onChange(this, changeSet);
        }
    }

    private static boolean sameOrder(List<?> a, List<?> b) {
        for (int i = 0; i < a.size(); i++) if (a.get(i) != b.get(i)) return false;
        return true;
    }

    private static int[] ints(List<Integer> list) {
        return list.stream().mapToInt(Integer::intValue).toArray();
    }
}
