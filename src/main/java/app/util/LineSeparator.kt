package app.util

/**
 * A missing line.separator property throws when this object is first initialized.
 */
private object LineSeparator {
    /**
     * Gets line separator for the current platform
     * e.g '\n' in Linux
     *
     */
    @JvmField
    val lineSeparator: String = System.getProperty("line.separator")!!

}
