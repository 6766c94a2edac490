// Stand-in for io.realm.RealmChangeListener (in-memory Realm replacement): called after a commit.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
