// Stand-in for firebase-database-ktx's `Firebase.database` (not served): the in-memory
// FirebaseDatabase of this process, on the served firebase-common `Firebase` object.
package com.google.firebase.database.ktx

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

val Firebase.database: FirebaseDatabase
    get() = FirebaseDatabase.getInstance()
