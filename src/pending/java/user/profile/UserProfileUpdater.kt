package user.profile

import io.reactivex.rxkotlin.addTo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.util.Preferences
import app.chat.support.AppUidProvider
import app.util.BitmapUtils
import app.chat.support.ChatRepository
import app.util.DatabaseRefs
import app.util.FileGenerator
import app.data.BroadcastRepository
import app.status.UserSession
import app.data.GroupRepository
import kotlin.Pair
import com.devlomi.fireapp.model.realms.Contact
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.storage.FirebaseStorage
import com.town.chat.R
import exceptions.NoPhotoUrlException
import extensions.TaskAwaiter

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import io.reactivex.Observable

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class UserProfileUpdater {

    private var photoUrl = ""
    private var thumbImg = ""
    private val disposables = CompositeDisposable()
    private val fireManager = UserSession()
    private val groupRepository = GroupRepository()
    private val broadcastRepository = BroadcastRepository()
    private val resultData = MutableLiveData<Pair<Boolean, Throwable?>>()
    private var pendingTask: Disposable? = null

    private fun fetchDefaultPhoto(): Observable<kotlin.Triple<String, String, String>> {
        val defRef = DatabaseRefs.rootRef.child("defaultUserProfilePhoto")
        return TaskAwaiter.singleValue(defRef).toObservable().flatMap { snap ->
            val url = snap.value as? String
            // Without a default URL the chain fails with NoPhotoUrlException, which reaches
            // onUpdateError.
            if (url != null) {
                val file = FileGenerator.generateImageFile()
                val ref = FirebaseStorage.getInstance().getReferenceFromUrl(url)
                TaskAwaiter.getFile(ref, file).toObservable().map { it2 -> Pair(file, url) }
            } else Observable.p<Pair<File, String>>(NoPhotoUrlException())
        }.map { pair ->
            val path = pair.first.path
            val url = pair.second
            val thumb = BitmapUtils.encode(BitmapUtils.compress(BitmapUtils.decode(path)))
            // The thumbnail is also kept in the thumbImg field, which updateWithCurrentPhoto reads
            // later.
            thumbImg = thumb
            kotlin.Triple(path, url, thumb)
        }
    }

    private fun buildUserInfoMap(
        userName: String,
        thumbString: String,
        photoUrl: String?,
        filePath: String?,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ): HashMap<String, Any> {
        val userInfoMap = HashMap<String, Any>()
        // Callers must pass a non-null photoUrl, because a null throws here before anything is
        // written.
        userInfoMap["photo"] = photoUrl!!
        userInfoMap["name"] = userName
        userInfoMap["userBusiness"] = userBusiness
        userInfoMap["privancy"] = privancy
        userInfoMap["userDescription"] = userDescription
        userInfoMap["userLocation"] = userLocation
        userInfoMap["phone"] = UserSession.phoneNumber
        // This must stay the same text as the status written by saveLocalUserInfo, so the local
        // and remote profiles agree.
        val status = String.format(MyApp.context().getString(R.string.default_status), MyApp.context().getString(io.agora.rtc.R.string.app_name))
        userInfoMap["status"] = status
        val formatter = SimpleDateFormat("dd-MM-yyyy")
        formatter.isLenient = false
        val today = formatter.format(Date())
        userInfoMap["Date"] = today
        // A new profile starts as non-premium with a message count of 0 and a limit of 3.
        userInfoMap["premium"] = false
        userInfoMap["msgCount"] = 0
        userInfoMap["msgLimit"] = 3
        val appVersion = AppUidProvider.appVersion(MyApp.context())
        // The "ver" key is written only when a version string is available.
        if (appVersion != "") {
            userInfoMap["ver"] = appVersion
        }
        var thumbImg = thumbString
        // A non-null filePath overrides thumbString: the thumbnail is rebuilt from the file so the
        // remote thumbnail matches the local image.
        if (filePath != null) {
            val compressFile = BitmapUtils.compress(BitmapUtils.decode(filePath))
            thumbImg = BitmapUtils.encode(compressFile)
        }
        userInfoMap["thumbImg"] = thumbImg
        return userInfoMap
    }

    private fun storeCountryCode() {
        val phoneUtil = PhoneNumberUtil.createInstance(MyApp.context())
        try {
            // With an empty default region, the stored phone number must carry its own country
            // prefix to parse.
            val numberProto = phoneUtil.parse(UserSession.phoneNumber, "")
            Preferences.setCountryCode(phoneUtil.getRegionCodeForNumber(numberProto))
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }
    }

    private fun saveLocalUserInfo(
        path: String,
        thumbString: String?,
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ) {
        Preferences.setProfilePhotoPath(path)
        var thumbImg = thumbString
        // Both a null and an empty thumbnail are treated as missing and rebuilt from the image at
        // path.
        if (thumbString == null || thumbString!!.isEmpty()) {
            val compressedFile = BitmapUtils.compress(BitmapUtils.decode(path))
            thumbImg = BitmapUtils.encode(compressedFile)
            Preferences.setThumbPath(thumbImg)
        } else {
            Preferences.setThumbPath(thumbImg)
        }
        Preferences.setUserName(userName)
        Preferences.setUserBusiness(userBusiness)
        Preferences.setUserLocation(userLocation)
        Preferences.setPrivacy(privancy)
        Preferences.setDescription(userDescription)
        Preferences.savePhoneNumber(UserSession.phoneNumber)
        val status = String.format(MyApp.context().getString(R.string.default_status), MyApp.context().getString(io.agora.rtc.R.string.app_name))
        Preferences.setStatus(status)
        // This flag is set before the country code is stored, so a failure there does not undo it.
        Preferences.setProfileSaved(true)
        storeCountryCode()
    }

    private fun onUpdateComplete() {
        // This runs only from the completion callback, so the contact is saved and registration is
        // marked only after every merged step finishes.
        val contact = Contact(UserSession.uid, UserSession.phoneNumber)
        ChatRepository.getInstance().saveObject(contact)
        Preferences.setProfileUpdated(true)
        resultData.postValue(Pair(true, null))
    }

    private fun onUpdateError(th: Throwable) {
        // Failures are posted as (false, error). Success is posted as (true, null) in
        // onUpdateComplete.
        resultData.postValue(Pair(false, th))
        th.printStackTrace()
    }

    private fun updateWithDefaultPhoto(
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ): Observable<Any> {
        pendingTask?.dispose()
        // These fetches are created first and merged with the profile write once the default photo
        // is ready.
        val updateGroups = groupRepository.fetchGroups()
        val updateBroadcasts = broadcastRepository.fetchBroadcasts(UserSession.uid)
        return fetchDefaultPhoto().map { triple ->
            val path = triple.first
            val url = triple.second
            val thumb = triple.third
            val phone = UserSession.phoneNumber
            // Local settings are saved before the remote write, so they stay stored even if that
            // write fails.
            saveLocalUserInfo(path, thumb, userName, userBusiness, userLocation, privancy, userDescription)
            buildUserInfoMap(
                userName, thumb, url, path, userBusiness, userLocation, privancy, userDescription
            )
        }.flatMap { map ->
            Observable.merge(
                updateGroups,
                updateBroadcasts,
                TaskAwaiter.setValue(DatabaseRefs.usersRef.child(UserSession.uid), map).toObservable<Any>()
            )
        }
    }

    /** Upload new photo → set profile → fetch groups and broadcasts */
    private fun updateWithPhotoUrl(
        profilePhotoFile: String,
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ): Observable<Any> {
        // On this path the profile write finishes before the groups and broadcasts are fetched.
        // The other two paths run these steps together.
        return fireManager.uploadPhoto(profilePhotoFile).toObservable().flatMap { photo ->
            val thumb = photo.first
            val path = photo.second
            val url = photo.third
            val userInfoMap = buildUserInfoMap(
                userName, thumb, url, path, userBusiness, userLocation, privancy, userDescription
            )
            saveLocalUserInfo(path, thumb, userName, userBusiness, userLocation, privancy, userDescription)
            TaskAwaiter.setValue(DatabaseRefs.usersRef.child(UserSession.uid), userInfoMap).toObservable<Any>()
        }.flatMap { _ ->
            Observable.merge(
                groupRepository.fetchGroups(),
                broadcastRepository.fetchBroadcasts(UserSession.uid)
            )
        }
    }

    /** Download existing photo → save local → fetch groups and broadcasts and set profile together */
    private fun updateWithCurrentPhoto(
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ): Observable<Any> {
        return fireManager.downloadCurrentUserPhoto(photoUrl).toObservable()
            .map { localPath ->
                saveLocalUserInfo(localPath, thumbImg, userName, userBusiness, userLocation, privancy, userDescription)
                localPath
            }
            .flatMap { localPath ->
                // Merge the group and broadcast fetches with the profile write
                val updateGroups = groupRepository.fetchGroups()
                val updateBroadcasts = broadcastRepository.fetchBroadcasts(UserSession.uid)
                val userInfoMap = buildUserInfoMap(
                    userName, thumbImg, photoUrl, localPath, userBusiness, userLocation, privancy, userDescription
                )
                val setProfile = TaskAwaiter.setValue(DatabaseRefs.usersRef.child(UserSession.uid), userInfoMap).toObservable<Any>()
                Observable.merge(listOf(updateGroups, updateBroadcasts, setProfile))
            }
    }

    /**
     * Emitted values are not used. Only completion and errors reach resultData.
     */
    private fun ignoreResult(result: Any?) {

    }

    fun clearDisposables() {
        disposables.clear()
    }

    fun updateProfile(
        profilePhotoFile: String?,
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ) {
        // Branch order decides the photo: a newly picked file wins, then a stored photoUrl (an
        // empty string means none), and only then the default photo.
        val obs = when {
            profilePhotoFile != null -> updateWithPhotoUrl(profilePhotoFile, userName, userBusiness, userLocation, privancy, userDescription)
            photoUrl != "" -> updateWithCurrentPhoto(userName, userBusiness, userLocation, privancy, userDescription)
            else -> updateWithDefaultPhoto(userName, userBusiness, userLocation, privancy, userDescription)
        }
        val disp = obs.subscribe(
            { result -> ignoreResult(result) },
            { th -> onUpdateError(th) },
            { onUpdateComplete() }
        )
        // Registering the subscription lets clearDisposables reach every update started here.
        disp.addTo(disposables)
    }

    fun getResultLiveData(): LiveData<Pair<Boolean, Throwable?>> = resultData
}
