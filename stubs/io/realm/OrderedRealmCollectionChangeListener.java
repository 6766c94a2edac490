// Stand-in for io.realm.OrderedRealmCollectionChangeListener (in-memory Realm replacement): called
// after a commit with the collection and what changed in it.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
