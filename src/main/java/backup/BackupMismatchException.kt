package backup

/** A chat backup that can't be restored here: it belongs to another account. */
class BackupMismatchException : Exception("The backup belongs to another account")
