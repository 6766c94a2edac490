/*
 * Registers a user with EThree and keeps their private key recoverable through a generated backup
 * password, which is stored in the database under the user's uid. On first registration the key is
 * backed up with a new password, and that password is then saved. If EThree reports the user as
 * already registered, the stored password is read back to restore the key. Each step suspends
 * until its task completes, and any other error reaches the caller.
 */
package app.ethree

import app.util.DatabaseRefs
import app.coroutines.CompletableAwaiter
import extensions.TaskAwaiter
import app.crypto.BackupPasswordGenerator
import app.status.UserSession
import com.virgilsecurity.android.common.exception.EThreeException
import com.virgilsecurity.android.ethree.interaction.EThree
import kotlinx.coroutines.CoroutineScope

object EThreeRegistration {

    private suspend fun backupPrivateKey(three: EThree, scope: CoroutineScope) {
        // Generate password for private key backup
        val backupPwd = BackupPasswordGenerator.generateBackupPassword()
        CompletableAwaiter.await(three.backupPrivateKey(backupPwd), scope)
        // The password is saved only after the backup succeeds, so a failed backup stores nothing.
        saveKeyPwd(backupPwd)
    }

    private suspend fun getKeyPwdToDb(): String {
        val snap = TaskAwaiter.await(DatabaseRefs.pkPwd.child(UserSession.uid).get())
        return snap.value as String
    }

    private suspend fun restorePrivateKey(three: EThree, scope: CoroutineScope) {
        val pass = getKeyPwdToDb()
        CompletableAwaiter.await(three.restorePrivateKey(pass), scope)
    }

    private suspend fun saveKeyPwd(pwd: String) {
        try {
            TaskAwaiter.await(DatabaseRefs.pkPwd.child(UserSession.uid).setValue(pwd))
        } catch (e: Exception) {
            // pass write failure on to the caller
            throw e
        }
    }

    suspend fun registerEThree(three: EThree, scope: CoroutineScope) {
        try {
            CompletableAwaiter.await(three.register(), scope)
            // A backup failure is also caught below and rethrown.
            backupPrivateKey(three, scope)
        } catch (e: Exception) {
            // Already registered users restore their key from the stored backup password
            if (e is EThreeException &&
                e.description == EThreeException.Description.USER_IS_ALREADY_REGISTERED
            ) {
                restorePrivateKey(three, scope)
            } else {
                throw e
            }
        }
    }
}
