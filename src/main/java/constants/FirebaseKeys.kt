package constants

/** Keys of the Realtime Database entries the app reads by name. */
object FirebaseKeys {
    const val messageId = "messageId"
}
