package models

/** The latest transfer percent of a message (key: its id), with the chat or receiver it goes to. */
data class ProgressInfo(val progress: Int, val recipient: String, val key: String)
