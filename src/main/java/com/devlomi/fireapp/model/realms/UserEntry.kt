/*
 * Realm entry pairing a user with a timestamp; entries are equal when their users' uids match.
 */
package com.devlomi.fireapp.model.realms

import io.realm.RealmObject

open class UserEntry(
    var user: User? = null,
    var timeStamp: Long = 0
) : RealmObject() {

    override fun equals(other: Any?): Boolean {
        if (other is UserEntry)
            return this.user?.uid == other.user?.uid
        return false
    }
}
