package v5

/** No default profile photo is stored (defaultUserProfilePhoto holds no URL). */
class PhotoNotFoundException : Exception("No default profile photo")
