/*
 * Saves a user's profile both to AppSettings and to the user's node under the uid, and reports the
 * outcome through a LiveData. updateProfile chooses one of three photo sources: a newly picked
 * file, a known photo url, or a default photo read from the database and downloaded from storage.
 * Each branch saves local settings, writes a map built by buildUserInfoMap, and starts the group
 * and broadcast fetches. The resulting subscription is added to disposables. On completion the
 * user is stored as a contact and marked registered; on error, false and the throwable are posted.
 * The photoUrl and thumbImg fields are state shared between the branches.
 */
package user.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.v_2

import app.chat.support.AppSettings
import app.chat.support.AppUidProvider
import app.chat.support.BitmapSaver
import app.chat.support.ChatRepository
import app.chat.support.FirebaseRefs
import app.chat.support.TempFiles
import app.data.BroadcastRepository
import app.data.FireManager
import app.data.GroupRepository
import cb.m_2
import com.devlomi.fireapp.model.realms.Contact
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.storage.FirebaseStorage
import com.town.chat.R
import exceptions.NoPhotoUrlException
import extensions.TaskAwaiter

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import l9.i_2
import l9.j_2

import o9.q_2

import r9.a_2
import r9.b_2

class UserProfileUpdater {

    /**
     * A non-empty value sends updateProfile to the current-photo branch when no file is given, and
     * that branch writes it as the photo url.
     */
    private var photoUrl = ""
    /**
     * Set by fetchDefaultPhoto to the encoded thumbnail; updateWithCurrentPhoto passes it on as
     * the thumbnail.
     */
    private var thumbImg = ""
    private val disposables = a_2()
    private val fireManager = FireManager()
    private val groupRepository = GroupRepository()
    private val broadcastRepository = BroadcastRepository()
    /**
     * Receives (true, null) on completion or (false, throwable) on error.
     */
    private val resultData = v_2<m_2<Boolean, Throwable?>>()
    private var pendingTask: b_2? = null

    /**
     * Reads the url stored at defaultUserProfilePhoto, downloads that file into a temp file, then
     * derives a thumbnail from it. It yields path, url and thumbnail in that order, or fails with
     * NoPhotoUrlException when the stored value is not a String.
     */
    private fun fetchDefaultPhoto(): q_2<cb.q_2<String, String, String>> {
        val defRef = FirebaseRefs.mainRef.child("defaultUserProfilePhoto")
        return TaskAwaiter.singleValue(defRef).s().s { snap ->
            val url = snap.h() as? String
            if (url != null) {
                val file = TempFiles.defaultPhotoFile()
                val ref = FirebaseStorage.getInstance().getReferenceFromUrl(url)
                TaskAwaiter.getFile(ref, file).q().D { it2 -> m_2(file, url) }
            } else q_2.p<m_2<File, String>>(NoPhotoUrlException())
        }.D { pair ->
            val path = pair.e().path
            val url = pair.f()
            // The thumbnail comes from the downloaded file and is also stored into the thumbImg
            // field as a side effect.
            val thumb = BitmapSaver.encodeToString(BitmapSaver.compress(BitmapSaver.decodeFile(path)))
            thumbImg = thumb
            cb.q_2(path, url, thumb)
        }
    }

    /**
     * Builds the map written under the user's uid. Status, date, premium false, msgCount 0 and
     * msgLimit 3 are fixed starting values, not taken from the arguments.
     */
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
        userInfoMap["photo"] = photoUrl!!
        userInfoMap["name"] = userName
        userInfoMap["userBusiness"] = userBusiness
        userInfoMap["privancy"] = privancy
        userInfoMap["userDescription"] = userDescription
        userInfoMap["userLocation"] = userLocation
        userInfoMap["phone"] = FireManager.phoneNumber
        // The status is the default_status string formatted with the app name.
        val status = String.format(MyApp.context().getString(R.string.default_status), MyApp.context().getString(io.agora.rtc.R.string.app_name))
        userInfoMap["status"] = status
        val formatter = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        // Non-lenient mode only affects parsing; here it just formats today as day-month-year
        // separated by dashes.
        formatter.isLenient = false
        val today = formatter.format(Date())
        userInfoMap["Date"] = today
        userInfoMap["premium"] = false
        userInfoMap["msgCount"] = 0
        userInfoMap["msgLimit"] = 3
        val appVersion = AppUidProvider.appVersion(MyApp.context())
        // The "ver" key is left out of the map when the provider returns an empty string.
        if (appVersion != "") {
            userInfoMap["ver"] = appVersion
        }
        var thumbImg = thumbString
        // A non-null filePath wins: the thumbnail is recomputed from that file and thumbString is
        // ignored, so thumbString is used only when filePath is null.
        if (filePath != null) {
            val compressFile = BitmapSaver.compress(BitmapSaver.decodeFile(filePath))
            thumbImg = BitmapSaver.encodeToString(compressFile)
        }
        userInfoMap["thumbImg"] = thumbImg
        return userInfoMap
    }

    /**
     * Parses the stored phone number with an empty region and saves the result of B as the country
     * code; an i_2 thrown while parsing is only printed, and the stored country code is left as it
     * was.
     */
    private fun storeCountryCode() {
        val phoneUtil = j_2.e(MyApp.context())
        try {
            val numberProto = phoneUtil.S(FireManager.phoneNumber, "")
            AppSettings.setCountryCode(phoneUtil.B(numberProto))
        } catch (e: i_2) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors the profile into AppSettings, marks it saved and then stores the country code. For
     * example, a thumbString of "" or null makes it compress and encode the image at path, while
     * any other value is stored as given.
     */
    private fun saveLocalUserInfo(
        path: String,
        thumbString: String?,
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ) {
        AppSettings.setPhoto(path)
        var thumbImg = thumbString
        if (thumbString == null || thumbString!!.isEmpty()) {
            val compressedFile = BitmapSaver.compress(BitmapSaver.decodeFile(path))
            thumbImg = BitmapSaver.encodeToString(compressedFile)
            AppSettings.setThumbImg(thumbImg)
        } else {
            AppSettings.setThumbImg(thumbImg)
        }
        AppSettings.setName(userName)
        AppSettings.setBusiness(userBusiness)
        AppSettings.setLocation(userLocation)
        AppSettings.setPrivacy(privancy)
        AppSettings.setDescription(userDescription)
        AppSettings.setPhone(FireManager.phoneNumber)
        val status = String.format(MyApp.context().getString(R.string.default_status), MyApp.context().getString(io.agora.rtc.R.string.app_name))
        AppSettings.setStatus(status)
        AppSettings.setProfileSaved(true)
        storeCountryCode()
    }

    /**
     * Runs only from the completion callback: saves a Contact for the current uid and phone, sets
     * registered, then posts success.
     */
    private fun onUpdateComplete() {
        val contact = Contact(FireManager.uid, FireManager.phoneNumber)
        ChatRepository.getInstance().saveObject(contact)
        AppSettings.setRegistered(true)
        resultData.n(m_2(true, null))
    }

    /**
     * Posts the failure before printing the trace, so observers receive the throwable.
     */
    private fun onUpdateError(th: Throwable) {
        resultData.n(m_2(false, th))
        th.printStackTrace()
    }

    /**
     * Default-photo branch. Group and broadcast fetches are created before the photo fetch and
     * combined with the profile write once the map exists. Local settings are saved before the map
     * is built.
     */
    private fun updateWithDefaultPhoto(
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ): q_2<Any> {
        pendingTask?.e()
        val updateGroups = groupRepository.fetchGroups()
        val updateBroadcasts = broadcastRepository.fetchBroadcasts(FireManager.uid)
        // The three values are used as path, url and thumbnail, in the order fetchDefaultPhoto
        // builds them.
        return fetchDefaultPhoto().D { triple ->
            val path = triple.c()
            val url = triple.d()
            val thumb = triple.e()
            val phone = FireManager.phoneNumber
            saveLocalUserInfo(path, thumb, userName, userBusiness, userLocation, privancy, userDescription)
            buildUserInfoMap(
                userName, thumb, url, path, userBusiness, userLocation, privancy, userDescription
            )
        }.s { map ->
            q_2.G(
                updateGroups,
                updateBroadcasts,
                TaskAwaiter.setValue(FirebaseRefs.usersRef.child(FireManager.uid), map).t()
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
    ): q_2<Any> {
        // New-file branch. The result of updateMyPhoto supplies the thumbnail, local path and url,
        // and the map is built and local settings saved before the profile write. Groups and
        // broadcasts are fetched only after that write.
        return fireManager.updateMyPhoto(profilePhotoFile).s().s { photo ->
            val thumb = photo.c()
            val path = photo.d()
            val url = photo.e()
            val userInfoMap = buildUserInfoMap(
                userName, thumb, url, path, userBusiness, userLocation, privancy, userDescription
            )
            saveLocalUserInfo(path, thumb, userName, userBusiness, userLocation, privancy, userDescription)
            // Because buildUserInfoMap receives a non-null path, the map's thumbnail is recomputed
            // from the file rather than taken from updateMyPhoto's value.
            TaskAwaiter.setValue(FirebaseRefs.usersRef.child(FireManager.uid), userInfoMap).t()
        }.s { _ ->
            q_2.F(
                groupRepository.fetchGroups(),
                broadcastRepository.fetchBroadcasts(FireManager.uid)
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
    ): q_2<Any> {
        // Downloads photoUrl to a local file and passes the local path on, so the next step can
        // build the map with it.
        return fireManager.downloadCurrentPhoto(photoUrl).q()
            .D { localPath ->
                saveLocalUserInfo(localPath, thumbImg, userName, userBusiness, userLocation, privancy, userDescription)
                localPath
            }
            .s { localPath ->
                // Merge the group and broadcast fetches with the profile write
                val updateGroups = groupRepository.fetchGroups()
                val updateBroadcasts = broadcastRepository.fetchBroadcasts(FireManager.uid)
                val userInfoMap = buildUserInfoMap(
                    userName, thumbImg, photoUrl, localPath, userBusiness, userLocation, privancy, userDescription
                )
                val setProfile = TaskAwaiter.setValue(FirebaseRefs.usersRef.child(FireManager.uid), userInfoMap).t()
                // Here the three sources go in together as one array, unlike in the other
                // branches.
                q_2.E(db.n_2.c(arrayOf(updateGroups, updateBroadcasts, setProfile)))
            }
    }

    private fun ignoreResult(result: Any?) {

    }

    /**
     * Acts on the container that each updateProfile subscription is added to; nothing else in this
     * class calls it.
     */
    fun clearDisposables() {
        disposables.e()
    }

    fun updateProfile(
        profilePhotoFile: String?,
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ) {
        // The branch order fixes the photo source. A file path wins even when photoUrl is set, and
        // a null file with photoUrl "" falls through to the default photo.
        val obs = when {
            profilePhotoFile != null -> updateWithPhotoUrl(profilePhotoFile, userName, userBusiness, userLocation, privancy, userDescription)
            photoUrl != "" -> updateWithCurrentPhoto(userName, userBusiness, userLocation, privancy, userDescription)
            else -> updateWithDefaultPhoto(userName, userBusiness, userLocation, privancy, userDescription)
        }
        // Emitted items are discarded; only the error and completion callbacks report to
        // resultData.
        val disp = obs.M(
            { result -> ignoreResult(result) },
            { th -> onUpdateError(th) },
            { onUpdateComplete() }
        )
        la.a_2.a(disp, disposables)
    }

    /**
     * Observers see the pairs posted by onUpdateComplete or onUpdateError.
     */
    fun getResultLiveData(): LiveData<m_2<Boolean, Throwable?>> = resultData
}
