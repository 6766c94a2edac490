// Stand-in for Realm's @PrimaryKey (io.realm.annotations.PrimaryKey), part of the in-memory Realm
// replacement in stubs/io/realm: the marked field keys the model's objects in the store.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
