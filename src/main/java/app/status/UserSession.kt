package app.status

import app.util.DatabaseRefs
import app.util.Preferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.StorageReference

/**
 * The signed-in user: the uid saved at sign-in (kept in Preferences, so it outlives the process
 * like a Firebase Auth session), the login state, and sign-out.
 */
class UserSession {
    /** Saves the uid of the user who just signed in. */
    fun saveUserId(uid: String?) {
        Preferences.setUid(uid)
    }

    companion object {
        /** The signed-in user's uid; asking for it with nobody signed in is an error. */
        @JvmStatic
        val uid: String
            get() = Preferences.getUid() ?: throw IllegalStateException("No user is signed in")

        @JvmStatic
        val phoneNumber: String?
            get() = FirebaseAuth.getInstance().currentUser?.phoneNumber ?: Preferences.getPhoneNumber()

        @JvmStatic
        fun isLoggedIn(): Boolean = Preferences.getUid() != null && Preferences.isLoggedIn()

        /** Signs out: Firebase Auth's user, the saved uid and the logged-in flag. */
        @JvmStatic
        fun logout() {
            FirebaseAuth.getInstance().signOut()
            Preferences.setUid(null)
            Preferences.setLoggedIn(false)
        }

        /** A new call id, unique like a database push key. */
        @JvmStatic
        fun newCallId(): String? = DatabaseRefs.userCalls.push().key

        /** Whether the signed-in user is among the given admin uids. */
        @JvmStatic
        fun isAdmin(adminIds: Collection<String>?): Boolean = adminIds != null && adminIds.contains(Preferences.getUid())

        /** Where a file of the given message type goes in Storage: <type>/<uid>/<fileName>. */
        @JvmStatic
        fun getStorageRef(type: Int, fileName: String): StorageReference =
            DatabaseRefs.storageRef.child(type.toString()).child(uid).child(fileName)
    }
}
