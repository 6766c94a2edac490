// Stand-in for io.realm.RealmList (in-memory Realm replacement in stubs/io/realm): a model's list
// field. Once its owner is stored, objects added to it are stored too.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    transient Store store;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        for (E o : objects) add(o);
    }

    private E managed(E element) {
        if (store != null && element instanceof RealmObject && ((RealmObject) element).realm$store != store) {
            boolean keyed = Store.primaryKey(element.getClass()) != null;
            return store.store(element, keyed, new IdentityHashMap<>());
        }
        return element;
    }

    @Override
    public boolean add(E e) {
        return super.add(managed(e));
    }

    @Override
    public void add(int index, E e) {
        super.add(index, managed(e));
    }

    @Override
    public E set(int index, E e) {
        return super.set(index, managed(e));
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = false;
        for (E e : new ArrayList<>(c)) changed |= add(e);
        return changed;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    @Override
    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(size() - 1);
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(store != null ? store : new Store(""), () -> new ArrayList<>(this), new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> where() {
        @SuppressWarnings("unchecked")
        Class<E> clazz = isEmpty() ? null : (Class<E>) get(0).getClass();
        return new RealmQuery<>(store, clazz, this);
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (store == null) throw new IllegalStateException("This method is only available in managed mode.");
        store.checkWrite();
        for (E o : new ArrayList<>(this)) store.delete((RealmObject) o);
        return true;
    }
}
