// Stand-in for io.realm.OrderedRealmCollection (in-memory Realm replacement): the list shape shared
// by RealmResults and RealmList.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();

    boolean isManaged();

    E first();

    E last();

    RealmResults<E> sort(String fieldName);

    RealmResults<E> sort(String fieldName, Sort sortOrder);

    boolean deleteAllFromRealm();
}
