package storage

/** A profile photo that was uploaded: its download URL and the thumbnail written beside it. */
class UploadResult(val photoUrl: String, val thumbImg: String)
