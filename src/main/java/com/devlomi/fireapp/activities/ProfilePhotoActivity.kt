/*
 * Shows a profile photo full screen, either for a user, group or broadcast found by the "uid"
 * extra or for a bare image path passed as "extra_profile_path". onCreate resolves the user and
 * stores its local photo path in profilePath, and onStart loads that path, falling back to
 * fireManager.fetchUserPhoto, whose subscription goes into disposables and is acted on again in
 * onStop. The edit menu item opens ImageCropper, and the crop comes back through onActivityResult.
 * There it is compressed into a new file and uploaded either as the group photo or as the user's
 * own photo, after which onPhotoUploaded or onPhotoSaved shows that file and a toast.
 */
package com.devlomi.fireapp.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import app.base.BaseActivity

import com.bumptech.glide.Glide
import com.canhub.cropper.CropImage
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R


import java.io.File

import app.status.UserSession
import app.status.GroupManager

import app.util.BitmapUtils
import app.util.FileGenerator
import app.util.FileUtils
import util.ImageCropper
import app.util.Preferences
import app.chat.support.ChatRepository as RealmRepository

import com.bumptech.glide.load.engine.DiskCacheStrategy

class ProfilePhotoActivity : BaseActivity() {
    private var toolbar: Toolbar? = null
    private lateinit var profileFullScreen: ImageView
    private var user: User? = null
    private var profilePath: String? = null
    private var isGroup = false
    private var isBroadcast = false
    override val isSyncEnabled = false
    /**
     * Quality handed to BitmapUtils.compressToFile for every picked image, so both upload paths
     * send the same compressed file.
     */
    private val imageQuality = 30
    private val photoUploader = GroupManager()
    private fun editProfile() {
        launchProfileEditor()
    }

    private fun loadProfilePhoto(profilePath: String?) {
        // Without a resolved user nothing loads here, so the bare-path mode depends entirely on
        // the load done in onCreate.
        val user = user ?: return
        if (isBroadcast) {
            val broadcastDrawable =
                androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_broadcast_with_bg)
            profileFullScreen.setImageDrawable(broadcastDrawable)
        } else {
            if (profilePath == null) {
                // show the thumbnail while the full photo is fetched
                if (user.thumbImg != null) {
                    Glide.with(this).load(user.thumbImg).into(profileFullScreen)
                }
            } else if (FileUtils.exists(profilePath)) {
                Glide.with(this).load(profilePath).into(profileFullScreen)
                return
            }
            // The fetch result replaces whatever the thumbnail step showed, and a failure leaves
            // that thumbnail in place.
            disposables.add(
                fireManager.fetchUserPhoto(
                    user.uid, user.userLocalPhoto, isGroup
                )
                    .subscribe({ path: String ->
                        loadUrlIntoView(
                            path
                        )
                    },
                        { th: Throwable -> ignoreLoadError(th) })
            )
        }
    }

    private fun loadUrlIntoView(path: String) {
        Glide.with(this)
            .load(path)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(profileFullScreen)
    }

    private fun ignoreLoadError(th: Throwable) {}
    private fun onPhotoUploaded(file: File) {
        setProfilePath(file.path)
        try {
            Glide.with(this)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(profileFullScreen)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only the group branch records a group event, attributed to the current uid and attached
        // to the group's user record.
        GroupEvent(Preferences.getUid(), 5, null)
            .createGroupEvent(user, null)
        Toast.makeText(this@ProfilePhotoActivity, R.string.image_changed, Toast.LENGTH_SHORT)
            .show()
    }

    private fun onPhotoUploadFailed(th: Throwable) {
        Toast.makeText(this@ProfilePhotoActivity, R.string.error, Toast.LENGTH_SHORT).show()
    }

    private fun onPhotoSaved(file: File, obj: Any?) {
        setProfilePath(file.path)
        try {
            Glide.with(this)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(profileFullScreen)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Toast.makeText(this@ProfilePhotoActivity, R.string.image_changed, Toast.LENGTH_SHORT)
            .show()
    }

    private fun ignoreSaveError(th: Throwable) {}
    private fun launchProfileEditor() {
        ImageCropper.builder().start(this)
    }

    fun setProfilePath(profilePath: String?) {
        this.profilePath = profilePath
    }

    override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i, i2, intent)
        // Only results carrying request code 203 are handled; any other code just goes through
        // super.
        if (i == 203) {
            val result = intent?.getParcelableExtra<CropImage.ActivityResult>(CropImage.CROP_IMAGE_EXTRA_RESULT)
            if (i2 == Activity.RESULT_OK) {
                // If there is no result or no uri, handling stops silently with no toast.
                val uri = result?.uriContent ?: return
                val destFile = FileGenerator.generateImageFile()
                val bitmap: Bitmap? = BitmapUtils.decode(this, uri)
                if (bitmap == null) {
                    Toast.makeText(this@ProfilePhotoActivity, "could not get file", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // The compressed file at destFile is what gets uploaded and also what the success
                // handlers display, so the view shows the local copy and not a downloaded one.
                BitmapUtils.compressToFile(bitmap, destFile, imageQuality)
                if (isGroup) {
                    val p = destFile.path
                    // isGroup can only be true when onCreate found the user, so user is set
                    // whenever this branch runs.
                    val groupUid = user!!.uid
                    photoUploader.changeGroupPhoto(p, groupUid)
                        .subscribe(
                            { onPhotoUploaded(destFile) }
                        ) { th: Throwable -> onPhotoUploadFailed(th) }
                } else {
                    fireManager.updateProfilePhoto(destFile.path)
                        .subscribe({ obj ->
                            onPhotoSaved(
                                destFile,
                                obj
                            )
                        }) { th: Throwable -> onPhotoUploadFailed(th) }
                }
            } else if (i2 == 204) {
                Toast.makeText(this@ProfilePhotoActivity, R.string.could_not_get_this_image, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_photo)

        toolbar = findViewById(R.id.toolbar_profile)
        profileFullScreen = findViewById(R.id.profile_full_screen)


        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        // The presence of "uid" chooses the mode, and onCreateOptionsMenu checks the same extra to
        // decide whether editing is offered.
        if (intent.hasExtra("uid")) {
            val uid = intent.getStringExtra("uid")
            user = RealmRepository.getInstance().getUserByUid(uid)

            if (user != null) {
                isBroadcast = user!!.isBroadcastBool
                isGroup = user!!.isGroupBool


                val path = user!!.userLocalPhoto
                // Stored for onStart, which passes it to loadProfilePhoto each time the screen
                // becomes visible.
                setProfilePath(path)

                supportActionBar!!.title = user!!.userName
            }

        } else {

            val path = intent.getStringExtra("extra_profile_path")
            supportActionBar!!.setTitle(R.string.profile_photo)
            // In this mode user stays null, so this is the only load, and the later onStart call
            // returns at once.
            Glide.with(this)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(profileFullScreen)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile_photo, menu)
        // Group admins get the edit item and return early. For other groups, users and broadcasts
        // the item keeps the visibility declared in the menu resource, and only the bare-path mode
        // below also turns it on.
        if (isGroup) {
            if (UserSession.isAdmin(user!!.group.adminsUids)) {
                menu.findItem(R.id.edit_profile_item).isVisible = true
                return super.onCreateOptionsMenu(menu)
            }
        }
        if (!intent.hasExtra("uid"))
            menu.findItem(R.id.edit_profile_item).isVisible = true

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Both handled items still fall through to super, and the result of super is what gets
            // returned.
            onBackPressed()
        } else if (item.itemId == R.id.edit_profile_item) {
            editProfile()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // This also runs after returning from the cropper, because the activity becomes visible
        // again.
        loadProfilePhoto(profilePath)

    }

    override fun onStop() {
        super.onStop()
        disposables.clear()

    }
}
