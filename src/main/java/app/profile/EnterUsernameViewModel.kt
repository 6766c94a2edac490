/*
 * Picks the profile image for the username screen and publishes it through photoUrl. It uses the
 * stored photo URL from the user's node when that is not the default, otherwise a Google photo
 * downloaded to the cache, otherwise the default URL. The download runs in ImageDownloadTask, and
 * its result comes back through UserImageDownloadCallback, which also hands the path to the
 * activity.
 */
package app.profile

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.status.UserSession
import extensions.TaskAwaiter
import com.devlomi.fireapp.activities.setup.EnterUsernameActivity
import app.util.DatabaseRefs
import app.util.Preferences
import kotlinx.coroutines.launch
import java.io.File

class EnterUsernameViewModel : ViewModel() {

    private val photoUrl = MutableLiveData<String>()

    fun getPhotoUrl(): LiveData<String> {
        return photoUrl
    }

    @SuppressLint("StaticFieldLeak")
    fun fetchUserImage(enterUsernameActivity: EnterUsernameActivity) {
        // viewModelScope cancels this work when the ViewModel is cleared and runs it on the main
        // dispatcher, so setting photoUrl.value directly is allowed.
        viewModelScope.launch {
            val reference = DatabaseRefs
                    .usersRef
                    .child(UserSession.uid)
            // Read from the database
            val dataSnapshot = try {
                TaskAwaiter.await(reference.get())
            } catch (e: Exception) {
                photoUrl.value = DEFAULT_PHOTO_URL
                return@launch
            }

            // Use the stored photo url to update the UI
            val url = dataSnapshot.child("photo").value as? String
            if (url != null && url != DEFAULT_PHOTO_URL) {
                photoUrl.value = url
            } else {
                // If the stored Google URL is the text "null", no download starts and the default
                // URL is published instead.
                if (Preferences.getGooglePhotoUrl() != null && Preferences.getGooglePhotoUrl().isNotEmpty()) {
                    val googlePhotoUrl = Preferences.getGooglePhotoUrl()

                    // Every call uses the same cache file name, and ImageDownloadTask deletes any
                    // existing file first, so a later download replaces an earlier one.
                    val imageFile = File(enterUsernameActivity.externalCacheDir, "google_image.jpeg")
                    if (googlePhotoUrl != null && googlePhotoUrl != "null" && googlePhotoUrl.isNotEmpty()) {
                        ImageDownloadTask(
                                googlePhotoUrl,
                                imageFile,
                                UserImageDownloadCallback(
                                        imageFile,
                                        enterUsernameActivity
                                )
                        ).execute()
                    } else {
                        photoUrl.value = DEFAULT_PHOTO_URL
                    }
                } else {
                    photoUrl.value = DEFAULT_PHOTO_URL
                }
            }
        }
    }

    /**
     * onDownloaded arrives from onPostExecute on the main thread. On failure nothing is published,
     * so photoUrl stays unset. The callback keeps a reference to the activity until the task
     * finishes.
     */
    private inner class UserImageDownloadCallback internal constructor(
        private val file: File,
        private val activity: EnterUsernameActivity
    ) : DownloadListener {
        override fun onDownloaded(isSuccessful: Boolean) {
            if (isSuccessful) {
                photoUrl.value = file.toString()
                activity.setPhotoPath(photoUrl.value)
            }
        }
    }

    companion object {
        private const val DEFAULT_PHOTO_URL = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/default_user_img.png?alt=media&token=YOUR_DOWNLOAD_TOKEN"
    }
}
