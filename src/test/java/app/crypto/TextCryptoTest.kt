package app.crypto

import app.util.Preferences
import com.virgilsecurity.android.common.exception.EThreeException
import com.virgilsecurity.android.ethree.interaction.EThree
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

/** A message text encrypted by one user and read by another, as MessageEncryptor/Decryptor do it. */
@RunWith(RobolectricTestRunner::class)
class TextCryptoTest {

    @Before
    fun keyDirectory() {
        System.setProperty("ethree.dir", Files.createTempDirectory("ethree").toString())
        listOf("alice", "bob", "carol").forEach { EThree(it).register().execute() }
    }

    private fun send(from: String, to: String, text: String, type: String) = runBlocking {
        Preferences.setUid(from)
        TextEncryptor().encryptText(this, SingleUidOrMultiple(to, null), text, type)
    }

    private fun read(reader: String, from: String, text: String, type: String) = runBlocking {
        Preferences.setUid(reader)
        TextDecryptor().decryptText(this, from, text, type)
    }

    @Test
    fun aesRoundTripBetweenTwoUsers() {
        val sealed = send("alice", "bob", "hello bob", "AES")
        assertNotEquals("hello bob", sealed)
        assertEquals("hello bob", read("bob", "alice", sealed, "aes"))
    }

    @Test
    fun e2eRoundTripOnlyForTheNamedUser() {
        val sealed = send("alice", "bob", "just for bob", "E2E")
        assertNotEquals("just for bob", sealed)
        assertEquals("just for bob", read("bob", "alice", sealed, "E2E"))
        assertEquals("just for bob", read("alice", "alice", sealed, "E2E"))
        assertThrows(EThreeException::class.java) { read("carol", "alice", sealed, "E2E") }
        // a text said to come from someone else fails the signature check
        assertThrows(EThreeException::class.java) { read("bob", "carol", sealed, "E2E") }
    }

    @Test
    fun backupRestoresTheKeyOnlyWithItsPassword() {
        val alice = EThree("alice")
        val password = BackupPasswordGenerator.generateBackupPassword()
        alice.backupPrivateKey(password).execute()
        alice.cleanup()
        val error = assertThrows(EThreeException::class.java) { alice.restorePrivateKey("wrong").execute() }
        assertEquals(EThreeException.Description.WRONG_PASSWORD, error.description)
        alice.restorePrivateKey(password).execute()
        assertEquals("kept", read("alice", "bob", send("bob", "alice", "kept", "E2E"), "E2E"))
    }
}
