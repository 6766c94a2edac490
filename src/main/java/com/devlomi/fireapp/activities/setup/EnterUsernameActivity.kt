/*
 * Collects a display name, phone number and optional profile photo during setup, plus an optional
 * backup picked from the menu, then hands off to SignUpCallback. The Next button runs
 * submitRegistration, which validates the fields, stores the phone number, may restore a local
 * backup and then calls checkPhoneAndRegister. That method runs ContactSync.syncNearby on a single
 * background thread, then reads the user's entry under a fixed group in Firebase and adds the user
 * and starts group setup when the entry is absent. The Firebase read paths all end with
 * doAfter(true), after which SignUpCallback reads photoPath and the two backup URIs from this
 * activity, fields that onActivityResult fills before submit.
 */
package com.devlomi.fireapp.activities.setup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import backup.BackupMismatchException
import app.base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.devlomi.fireapp.activities.PermissionActivity
import com.devlomi.fireapp.activities.SplashActivity
import com.devlomi.fireapp.model.realms.GroupEventInfo
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.services.GPSTracker
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.hbb20.CountryCodePicker
import com.town.chat.R
import de.hdodenhof.circleimageview.CircleImageView
import io.github.ackeecz.ui.textfield.TextInputEditText
import io.realm.exceptions.RealmMigrationNeededException
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import app.status.UserSession
import app.status.GroupManager
import payment.PaymentHelper
import payment.PaymentPresenter
import app.profile.EnterUsernameViewModel
import app.files.FileNameResolver
import app.util.BitmapUtils
import app.chat.support.ChatRepository
import app.util.ContactSync
import app.util.DialogButtonListener as DetachableClickListener
import app.util.FileGenerator
import app.util.DatabaseRefs
import extensions.TaskAwaiter
import util.ImagePicker as ImagePickerHelper
import app.util.TextUtils2
import app.util.MessageBackup
import app.util.NetworkUtils
import app.util.PermissionUtils
import app.util.Preferences
import app.util.ServiceIntents
import utils.SetupHelper

class EnterUsernameActivity : BaseActivity() {
    companion object {
        /**
         * Exposes the private backup URIs to SignUpCallback, which reads them when its delayed
         * navigation runs rather than when it is created.
         */
        fun getRestoreBackupUri(enterUsernameActivity: EnterUsernameActivity): String? = enterUsernameActivity.restoreBackupUri
        fun getFbupBackupUri(enterUsernameActivity: EnterUsernameActivity): String? = enterUsernameActivity.fbupBackupUri
    }

    /**
     * Converts the user with User.toMap2(user, false) and passes that map, together with the
     * groups/<groupId>/users reference, to RxFirebaseDatabase.updateChildren; checkPhoneAndRegister calls it only when the
     * user has no entry in the group yet.
     */
    fun buildUserUpdate(groupId: String, selectedUsers: User): io.reactivex.Completable {
        val map = User.toMap2(selectedUsers, false)
        return TaskAwaiter.updateChildren(DatabaseRefs.groupsRoot.child(groupId).child("users"), map)
    }

    private val viewModel by viewModels<EnterUsernameViewModel>()
    private val job = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Path of the cropped photo saved by onActivityResult; null until a crop succeeds, and read by
     * SignUpCallback through getPhotoPath.
     */
    private var photoPath: String? = null

    private var locationManager: LocationManager? = null
    /**
     * Filled in onCreate and again after permissions are granted; onRequestPermissionsResult uses
     * the fresh value to choose between the GPS dialog and submitRegistration.
     */
    private var gpsEnabled = false

    // backup chosen from the menu to restore
    private var restoreBackupUri: String? = null

    // ".fbup" backup file chosen from the menu to import
    private var fbupBackupUri: String? = null
    private var setupHelper: SetupHelper? = null

    // id of the group new users are added to
    private val CHAT_ID = "-Nb4kxyu_EPElfZxdf6568"
    private val lock = GroupManager()

    private val repository by lazy { PaymentHelper() }
    private val recallingDataInvalidationHandler by lazy { PaymentPresenter(repository) }


    override fun isPresenceEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.town.chat.R.layout.activity_enter_username)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // The observer is registered before fetchUserImage, so each photo URL the view model
        // publishes goes through onPhotoUrlChanged into ivAddPhoto.
        observePhotoUrl()
        viewModel.fetchUserImage(this)
        setupHelper = SetupHelper(this, getCallStore(), recallingDataInvalidationHandler, disposables)

        val cbRestoreBackup = findViewById<CheckBox>(com.town.chat.R.id.cbRestoreBackup)
        // The restore checkbox shows only when the device is offline and a local backup exists;
        // submitRegistration restores only when the box is both visible and checked.
        cbRestoreBackup.visibility = if (NetworkUtils.isOnline(this) || !MessageBackup.backupExists()) View.GONE else View.VISIBLE

        val userName = Preferences.getUserName()
        val tvUserName = findViewById<TextInputEditText>(com.town.chat.R.id.edtUsername)
        // Pre-fills the name field with the saved user name.
        tvUserName.setText(userName)

        val ivAddPhoto = findViewById<CircleImageView>(com.town.chat.R.id.ivAddPhoto)
        val btnNext =  findViewById<Button>(com.town.chat.R.id.btnNext)

        ivAddPhoto.setOnClickListener{onPhotoClicked(this, it)}
        btnNext.setOnClickListener{onSubmitClicked(this, it)}
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // The backup menu is inflated only while connected, the reverse of the checkbox condition
        // in onCreate, so at that moment the menu and the local-restore checkbox are not both
        // offered.
        if (NetworkUtils.isOnline(this)) {
            val inflater = MenuInflater(this)
            inflater.inflate(com.town.chat.R.menu.menu_enter_username, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Both items only launch a document picker; the chosen file is checked later in
     * onActivityResult under request code 74 or 75.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == com.town.chat.R.id.menu_item_choose_backup -> {
                openBackupPicker()

            }
            item.itemId == com.town.chat.R.id.menu_item_restore_db -> {
                openRestorePicker()
            }
        }


        return super.onOptionsItemSelected(item)
    }

    private fun openBackupPicker() {
        try {

            val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
            i.type = "*/*"
            // Request code 74 is handled in onActivityResult, which keeps the file as
            // restoreBackupUri only if isValidBackupZip finds the backup info entry.
            startActivityForResult(i, 74)

        } catch (e: Exception) {
            Toast.makeText(this, com.town.chat.R.string.unknown_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun openRestorePicker() {
        try {
            val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
            i.type = "*/*"
            // Request code 75 is handled in onActivityResult, which keeps the file as
            // fbupBackupUri only if its extension is fbup.
            startActivityForResult(i, 75)

        } catch (e: Exception) {
            Toast.makeText(this, com.town.chat.R.string.unknown_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs from the Next button and after permissions are granted with GPS on. The coordinates
     * must be stored before checkPhoneAndRegister, which reads them back from SplashActivity for
     * the nearby contact sync.
     */
    private fun submitRegistration() {
        //set default privacy to public
        var privacy = "Public"

        val gps = GPSTracker(this)
        SplashActivity.latitude=gps.getLatitude()
        SplashActivity.longitude=gps.getLongitude()


        // Checks run in order and stop at the first failure: a phone entry of 7 characters, for
        // example, sets only the phone error and leaves the name unchecked; nothing is saved or
        // sent until both pass.
        if (edtPhone.text.toString().length<8) {
            edtPhone.error ="Please Enter valid number"
        }else if (TextUtils.isEmpty(edtUsername.text.toString())) {
            edtUsername.error = getString(R.string.username_is_empty)
        } else {
            val countryCode = ""
            val realPhone = ""
            // The stored number is "+" plus the picker's country code plus the typed digits, so
            // code 1 and 5550123456 give +15550123456; the same string is passed to
            // checkPhoneAndRegister below.
            Preferences.savePhoneNumber("+" + countryCodePicker.selectedCountryCode +edtPhone.text.toString())
            // Every submission that reaches this point passes "Private" to SignUpCallback, since
            // this overwrites the initial value before it is used.
            privacy = "Private"

            // The labelled run block lets a successful restore leave through return@restore and
            // skip the error toast, while a caught exception falls through to the toast; in both
            // cases registration continues below.
            if (cbRestoreBackup.visibility == View.VISIBLE && cbRestoreBackup.isChecked) run restore@{
                var errorMessageRes = com.town.chat.R.string.error_restoring_backup
                //restore the backup, then go on with the registration
                try {


                    MessageBackup().restoreBackup(true)
                    return@restore
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: RealmMigrationNeededException) {
                    e.printStackTrace()
                } catch (e: BackupMismatchException) {
                    e.printStackTrace()
                    // A mismatched backup gets its own message; IO and migration errors keep the
                    // generic one.
                    errorMessageRes = com.town.chat.R.string.backup_file_mismatched
                }

                Toast.makeText(this, errorMessageRes, Toast.LENGTH_SHORT).show()
            }

            // SignUpCallback is built here, so the user name is captured now, while the photo path
            // and backup URIs are read only when its delayed run happens.
            checkPhoneAndRegister(UserSession.uid, "+" + countryCodePicker.selectedCountryCode +edtPhone.text.toString(), SignUpCallback(this.username, this, countryCode, realPhone, privacy, ""))
        }
    }

    // a valid backup is a zip that contains the backup info file
    private fun isValidBackupZip(inputStream: InputStream): Boolean {
        // Only entry names are compared; entry contents are never read.
        val zipInputStream = ZipInputStream(inputStream)
        // An empty stream, or one with no zip entry, returns false at once without entering the
        // loop.
        var entry: ZipEntry? = zipInputStream.nextEntry ?: return false //invalid zip file

        do {
            // The match is exact, leading slash included, so an entry named backup-info.json
            // without the slash does not count.
            if (entry!!.name == "/backup-info.json") {
                return true
            } else {
                entry = zipInputStream.nextEntry
            }
        } while (entry != null)

        return false

    }

    /**
     * Reads the field on each access, so it reflects the text at the moment it is read.
     */
    private val username
        get() = edtUsername.text.toString()



    /**
     * These getters call findViewById on every access, so they work only after setContentView in
     * onCreate.
     */
    private val cbRestoreBackup
        get() = findViewById<CheckBox>(com.town.chat.R.id.cbRestoreBackup)
    private val ivAddPhoto
        get() = findViewById<CircleImageView>(com.town.chat.R.id.ivAddPhoto)

    private val countryCodePicker get() = findViewById<CountryCodePicker>(com.town.chat.R.id.countryCodePicker)

    private val edtPhone get() = findViewById<TextInputEditText>(com.town.chat.R.id.edtPhone)

    private val edtUsername get() = findViewById<TextInputEditText>(com.town.chat.R.id.edtUsername)

    private val btnNext get() = findViewById<Button>(com.town.chat.R.id.btnNext)

    private val pbAddPhoto get() = findViewById<ProgressBar>(com.town.chat.R.id.pbAddPhoto)

    private val pbLoadImage get() = findViewById<ProgressBar>(com.town.chat.R.id.pbLoadImage)


    /**
     * Hides the Next button and shows the progress bar while the sync and the Firebase read run;
     * the screen is left only through doAfter, which SignUpCallback turns into navigation.
     */
    private fun checkPhoneAndRegister(uid: String, phone: String, doAfter: (Boolean) -> Unit) {
        pbAddPhoto.visibility=View.VISIBLE
        btnNext.visibility=View.GONE
        // A new single-thread executor is created on each call and passed through io.reactivex.schedulers.Schedulers.b into
        // the sync chain, and shut down when the chain ends.
        val backgroundThread = Executors.newSingleThreadExecutor()
        disposables.add(
            ContactSync.syncNearby(
                SplashActivity.latitude.toDouble(),
                SplashActivity.longitude.toDouble(),
                0
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(backgroundThread))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally { backgroundThread.shutdown() }
                .subscribe({


                // Runs only after the nearby sync has finished, and looks up the current uid under
                // the fixed CHAT_ID group.
                val userRef = FirebaseDatabase.getInstance().reference
                    .child("groups")
                    .child(CHAT_ID)
                    .child("users")
                    .child(UserSession.uid)


                userRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        // A null value means the uid has no entry under the group's users.
                        if (dataSnapshot.value == null) {   //if user is not in the group yet
                            val user = User(
                                UserSession.uid, " ",
                                "", phone, "",
                                username, false,
                                username, "", "", "", 23.546456, 68.236234
                                , "", false, null, 23.66556, "", false
                            )
                            // The user record is written to the group first; only its success
                            // branch saves the group event and starts the group fetch, while both
                            // branches go on with doAfter(true).
                            disposables.add(
                                buildUserUpdate(CHAT_ID, user)

                                    .subscribe(
                                        { // on user added completed
                                            val fireappMessageModel = Message()
                                            fireappMessageModel.assignGroup(true)
                                            fireappMessageModel.setChatIdValue(CHAT_ID)
                                            fireappMessageModel.assignToId(CHAT_ID)
                                            fireappMessageModel.assignMessageId(UUID.randomUUID().toString())
                                            fireappMessageModel.setContent("+911234567899:2:" + phone)
                                            fireappMessageModel.setType(9999)
                                            fireappMessageModel.setTimestamp(Date().time.toString())
                                            val groupEventInfo = GroupEventInfo(CHAT_ID, 1, null)
                                            ChatRepository.getInstance().saveRealmObject(groupEventInfo)
                                            // The group fetch service is started and doAfter runs
                                            // right after it, without waiting for the service.
                                            ServiceIntents.startFetchAndCreateGroup(this@EnterUsernameActivity, CHAT_ID)

                                            doAfter(true)
                                        },
                                        { e1 ->
                                            //user update failed
                                            doAfter(true)
                                        })
                            )

                        } else {//if user is already in the group

                            // Existing members skip the write and go straight to navigation.
                            doAfter(true)
                        }


                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        doAfter(true) //proceed even if error occurred
                    }
                })

            }, { e: Throwable? -> }))



    }


    /**
     * Handles three results: 203 for the cropped profile photo, 74 for a zip backup and 75 for an
     * fbup file; other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == 203 -> {
                //profile photo cropping
                //if fail, do nothing but showing toast

                val result = data?.getParcelableExtra<com.canhub.cropper.CropImage.ActivityResult>(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_RESULT)

                //if success
                if (resultCode == Activity.RESULT_OK) {
                    // A missing result URI ends the method silently, with no toast.
                    val resultUri = result?.uriContent ?: return



                    //get a File object from the cropped image
                    val imageFile = FileGenerator.generateImageFile()
                    // Loads the cropped image as a bitmap and writes it into a newly generated
                    // file, so photoPath points to a file this activity created rather than to the
                    // picker's URI.
                    try {
                        val bitmap = BitmapUtils.decode(this, resultUri)
                        if (bitmap == null) {
                            Toast.makeText(this, "could not get file", Toast.LENGTH_SHORT).show()
                            return
                        }
                        //make the bitmap a file
                        BitmapUtils.saveToFile(bitmap, imageFile)

                        Glide.with(this).load(imageFile).into(ivAddPhoto)
                        // Set only after the file is written and shown; a null bitmap or an
                        // IOException leaves the previous path.
                        photoPath=imageFile.path

                        pbLoadImage.visibility=View.GONE

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                } else if (resultCode == 204) {
                    //cropping failed
                    Toast.makeText(this, com.town.chat.R.string.could_not_get_this_image, Toast.LENGTH_SHORT).show()
                }
            }

            requestCode == 74 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data ?: return

                // Choosing one kind of backup clears the other first, so the two URIs are never
                // both set; an invalid zip leaves restoreBackupUri at its earlier value.
                fbupBackupUri = null

                // use closes the stream whether the check passes or throws; a null stream from the
                // resolver skips the check with no message.
                contentResolver.openInputStream(uri)?.use { stream ->
                    if (isValidBackupZip(stream)) {
                        restoreBackupUri = uri.toString()
                    } else {
                        TextUtils2.showToast(this, getString(com.town.chat.R.string.invalid_backup_file))
                    }
                }
            }
            requestCode == 75 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data ?: return
                restoreBackupUri = null
                // Only the extension is checked; the file's content is not opened here.
                if (FileNameResolver.getExtensionFromUri(this, uri) == "fbup") {
                    fbupBackupUri = uri.toString()
                } else {
                    TextUtils2.showToast(this, getString(com.town.chat.R.string.invalid_backup_file))
                }
            }
        }
    }

    /**
     * Both listener callbacks hide the loading bar and return false, so Glide still applies the
     * image, or its failure handling, to ivAddPhoto.
     */
    private fun loadProfilePhoto(photoUrl: String) {
        Glide.with(this).load(photoUrl).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                pbLoadImage.visibility = View.GONE
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                pbLoadImage.visibility = View.GONE
                return false
            }
        }).into(ivAddPhoto)
    }

    /**
     * Read by SignUpCallback when it saves setup info and starts SetupUserActivity.
     */
    fun getPhotoPath(): String? {
        return photoPath
    }

    fun setPhotoPath(photoPath: String?) {
        this.photoPath = photoPath
    }

    /**
     * Granted permissions lead to a fresh GPS check: GPS off opens the settings dialog, GPS on
     * continues with submitRegistration; a denial shows the dialog that leads to
     * PermissionActivity or closes the screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (PermissionUtils.allGranted(grantResults)) {

            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

            if (!gpsEnabled) {
                //ask to open gps settings
                showGpsDisabledDialog()
            }

            else{
               submitRegistration()
            }




        } else {
            showMissingPermissionsDialog()
        }
    }

    /**
     * Starts the image picker through ImagePickerHelper with this activity as host; no permission
     * is requested here.
     */
    private fun requestImagePermission() {
        ImagePickerHelper.getInstance().pickImage(this)
    }

    private fun openAppPermissionSettings() {
        startActivity(Intent(this, PermissionActivity::class.java))
    }

    /**
     * The positive button opens PermissionActivity and the negative one finishes this activity.
     */
    private fun showMissingPermissionsDialog() {
        val dialogOnClickListener = DetachableClickListener.create { dialog, _ -> openAppPermissionSettings() }
        val cancelButtonListener = DetachableClickListener.create { dialog, _ -> finish() }
        val dialog = AlertDialog.Builder(this)
                .setTitle(com.town.chat.R.string.missing_permissions)
                .setMessage(com.town.chat.R.string.you_have_to_grant_permissions)
                .setPositiveButton(Html.fromHtml("<font color=" + ContextCompat.getColor(this, com.town.chat.R.color.colorPrimary) + ">" + resources.getString(com.town.chat.R.string.ok) + "</font>"), dialogOnClickListener)
                .setNegativeButton(com.town.chat.R.string.no_close_the_app, cancelButtonListener)
                .create()

        // Both wrapped listeners are tied to the dialog through clearOnDetach before it is shown.
        dialogOnClickListener.bind(dialog)
        cancelButtonListener.bind(dialog)

        dialog.show()
    }

    /**
     * Offers to open the system location settings; Cancel only dismisses the dialog, so
     * submitRegistration is not run on that path.
     */
    fun showGpsDisabledDialog() {
        val alertDialog = AlertDialog.Builder(this, com.town.chat.R.style.MyDialogTheme)

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings")

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?")

        // Setting Positive "Settings" Button
        alertDialog.setPositiveButton(Html.fromHtml("<font color=" + ContextCompat.getColor(this, com.town.chat.R.color.colorPrimary) + ">Settings</font>")) { dialog, which ->
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

            startActivityForResult(intent, 1021)
        }

        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton(Html.fromHtml("<font color=" + ContextCompat.getColor(this, com.town.chat.R.color.colorPrimary) + ">Cancel</font>")) { dialog, which ->
            dialog.cancel()


        }

        alertDialog.show()
    }

    private fun observePhotoUrl() {
        viewModel.getPhotoUrl().observe(this, Observer(this::onPhotoUrlChanged))
    }

    private fun onPhotoUrlChanged(photoUrl: String) {
        loadProfilePhoto(photoUrl)
    }

    /**
     * onPhotoClicked and onSubmitClicked receive the activity from the click listeners set in
     * onCreate and ignore the clicked view.
     */
    private fun onPhotoClicked(activity: EnterUsernameActivity, view: View) {
        activity.requestImagePermission()
    }

    private fun onSubmitClicked(activity: EnterUsernameActivity, view: View) {
        // Missing permissions are asked for first; onRequestPermissionsResult submits on a grant.
        if (!PermissionUtils.hasRequiredPermissions(activity))
            return ActivityCompat.requestPermissions(activity, PermissionUtils.getRequiredPermissions(), 1)
        activity.submitRegistration()
    }


}
