package photo

/** A user's photo addresses: the one the database holds now, and the one kept with the contact. */
class PhotoUrls(val primaryUrl: String?, val fallbackUrl: String?) {
    /** The address to show: the current one. */
    val url: String? get() = primaryUrl
}
