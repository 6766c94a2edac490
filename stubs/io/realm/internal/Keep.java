// Stand-in for Realm's io.realm.internal.Keep marker annotation (in-memory Realm replacement).
package io.realm.internal;

public @interface Keep {
}
