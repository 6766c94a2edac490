// Stand-in for io.realm.Case (in-memory Realm replacement): string matching with or without case.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
