/*
 * Carries encryption recipients: one uid plus an optional uid list.
 */
package app.crypto

data class SingleUidOrMultiple(
        val uid: String?,
        val uids: List<String>?
)
