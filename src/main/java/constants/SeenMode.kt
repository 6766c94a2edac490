package constants

/** Who may see the user's last seen time (the last-seen privacy setting). */
object SeenMode {
    const val EVERYBODY = 0
    const val NOBODY = 2
}
