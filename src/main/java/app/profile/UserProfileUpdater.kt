/*
 * Saves the user's profile remotely and locally, choosing one of three Rx pipelines by whether a
 * new local photo is given and whether photoUrl holds a value. Each pipeline builds a user info
 * map with buildUserInfoMap, which also posts the data to the chat API and writes the uidByPhone
 * entry. It stores the same fields in Preferences through saveLocalUserInfo and writes the map
 * under the user's node. Group and broadcast fetches are concatenated so they run one after
 * another. updateUserProfile subscribes to the chosen pipeline and reports the outcome through
 * updateResult, and dispose() cancels any running pipeline.
 */
package app.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.BroadcastRepository
import app.data.GroupRepository
import app.status.UserSession
import durdinapps.rxfirebase2.RxFirebaseDatabase as ProgressViewUpdater
import durdinapps.rxfirebase2.RxFirebaseStorage
import extensions.TaskAwaiter
import app.util.BitmapUtils
import app.util.FileGenerator
import app.util.DatabaseRefs
import app.util.Preferences
import app.chat.support.ChatRepository as RealmRepository
import app.util.VersionChecker
import chat.network.ApiClient
import chat.network.ChatApi
import com.devlomi.fireapp.model.realms.UserContact
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.town.chat.R
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.resources.ApiResponse
import v5.PhotoNotFoundException
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class UserProfileUpdater {

    /**
     * Holds every subscription made by updateUserProfile. Once dispose() has been called, RxJava
     * disposes any later addition at once, so this instance can't run another update after that.
     */
    private val disposables = CompositeDisposable()
    private val fireManager = UserSession()

    /**
     * The first value is true on success with a null Throwable, or false with the error that
     * stopped the pipeline. It is set only from the pipeline's terminal callbacks.
     */
    private val updateResult = MutableLiveData<Pair<Boolean, Throwable?>>()

    fun getUpdateResult() : LiveData<Pair<Boolean, Throwable?>> {
        return updateResult
    }

    private val broadcastRepo = BroadcastRepository()
    private val groupRepo = GroupRepository()
    /**
     * When set, this is disposed at the start of updateWithDefaultPhoto, before a new pipeline is
     * built.
     */
    private var userDb: Disposable? = null

    /**
     * Decides the branch in updateUserProfile: any value other than "" selects
     * updateWithDownloadedPhoto, and buildProfileUpdate writes it as the "photo" field.
     */
    private var photoUrl = ""
    /**
     * Written by generateThumbnail and read by buildProfileUpdate and saveDownloadedPhotoPath, so
     * it carries a thumbnail from one pipeline step to a later one on this instance.
     */
    private var thumbPath = ""

    /**
     * Used by the downloaded-photo branch. It builds the map as soon as it is called, from the
     * photoUrl and thumbPath fields rather than parameters, and returns a concat that runs
     * fetchGroups, then the user's broadcasts, then the update of the user node. Because
     * localPhotoPath is passed on, buildUserInfoMap re-encodes the thumbnail from that file.
     */
    private fun buildProfileUpdate(
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String,
        fetchGroups: Observable<*>,
        localPhotoPath: String
    ): ObservableSource<Any> {
        // Concat subscribes to each source only after the previous one completes. An error in any
        // source ends the chain, so the user-node write never happens.
        val broadcastOb = broadcastRepo.getBroadcasts(UserSession.uid)

        val mapData = buildUserInfoMap(
                userName,
                thumbPath,
                photoUrl,
                localPhotoPath,
                userBusiness,
                userLocation,
                privancy,
                userDescription
        )
        val userRef = DatabaseRefs.usersRef.child(UserSession.uid)


        //cause I want them to run sequentially
        return Observable.concat<Any>(
                listOf(
                        fetchGroups,
                        broadcastOb,
                        ProgressViewUpdater.updateChildren(userRef, mapData)
                                .toObservable()
                )
        )
    }

    /**
     * Reads the defaultUserProfilePhoto value once, downloads the file it points to, then makes a
     * thumbnail. The emitted Triple is (local file path, download URL, encoded thumbnail), which
     * is the order mapDefaultPhotoInfo reads.
     */
    private fun fetchDefaultProfilePhoto() : Observable<Triple<String, String, String>> {
        val defaultPhoto = DatabaseRefs
                .rootRef
                .child("defaultUserProfilePhoto")

        return ProgressViewUpdater.observeSingleValueEvent(defaultPhoto)
                .toObservable()
                .flatMap { snapShot -> downloadPhotoFromSnapshot(snapShot) }
                .map { pair -> generateThumbnail(pair) }

    }

    /**
     * The snapshot value must be a String. A missing value or any other type fails the stream with
     * PhotoNotFoundException. On success the file goes to a fresh path from FileGenerator and is
     * paired with the URL; the download's own result is dropped.
     */
    private fun downloadPhotoFromSnapshot(snap: DataSnapshot) : ObservableSource<Pair<File, String>> {
        val imgUrl = snap.value as? String

        if (imgUrl != null) {
            val file = FileGenerator.generateImageFile()
            val reference = FirebaseStorage.getInstance().getReferenceFromUrl(imgUrl)
            return RxFirebaseStorage.getFile(reference, file)
                    .toObservable()
                    .map { snapshot -> Pair(file, imgUrl) }
        }

        return Observable.error(PhotoNotFoundException())
    }

    /**
     * Decodes the file, compresses it and encodes the result, and also stores the encoded
     * thumbnail in the thumbPath field as a side effect. Example: a file at /a/p.jpg with URL u
     * yields Triple("/a/p.jpg", u, thumb).
     */
    private fun generateThumbnail(pair: Pair<File, String>) : Triple<String, String, String> {
        val photoPath = pair.first.path
        val photoUrl = pair.second
        val bitmapPath = BitmapUtils.decode(photoPath)
        val compressed = BitmapUtils.compress(bitmapPath)
        val thumb = BitmapUtils.encode(compressed)

        thumbPath = thumb

        return Triple(photoPath, photoUrl, thumb)

    }



    /**
     * Returns the map written under the user's node, and has side effects each time it runs: it
     * enqueues a chat API post with the same data and writes this uid under uidByPhone/<phone>.
     * Neither result is awaited or passed back, so the returned map does not depend on them.
     * photoUrl must be non-null, or the first put throws NullPointerException.
     */
    private fun buildUserInfoMap(
        userName: String,
        thumbPath: String,
        photoUrl: String?,
        localPhotoPath: String?,
        userBusiness: String,
        usreLocation: String,
        privacy : String,
        userDescription: String
    ): HashMap<String, Any> {
        val userInfoMap = HashMap<String, Any>()
        userInfoMap["photo"] = photoUrl!!
        userInfoMap["name"] = userName
        userInfoMap["userBusiness"] = userBusiness
        userInfoMap["userLocation"] = usreLocation
        userInfoMap["privancy"] = privacy
        userInfoMap["userDescription"] = userDescription
        val yourPhone = Preferences.getPhoneNumber() ?: ""
        userInfoMap["phone"] = yourPhone
        val defaultStatus = String.format(
            MyApp.context().getString(R.string.default_status),
            MyApp.context().getString(R.string.app_name)
        )
        userInfoMap["status"] = defaultStatus
        // statusCode, premium, msgCount and msgLimit get fixed starting values on every call, so
        // each profile update resets them. The same 0 and 3 go to the API post as strings.
        userInfoMap["statusCode"] = 0

        //simple date format without time
        val sdf: DateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        // Lenient mode only affects parsing; format() writes today's date as two-digit day,
        // two-digit month and four-digit year, separated by hyphens, in the device's default time
        // zone.
        sdf.isLenient = false
        val currentDate = sdf.format(Date())
        userInfoMap["Date"] = currentDate
        userInfoMap["premium"] = false
        userInfoMap["msgCount"] = 0
        userInfoMap["msgLimit"] = 3


        //Add version
        val version = VersionChecker.getVersion(MyApp.context()).toString()
        // The ver field is added only when a version is returned. The API post below receives the
        // version either way.
        if (version != "") userInfoMap["ver"] = version

        // When localPhotoPath is non-null, the thumbnail is rebuilt from that file and the
        // thumbPath argument is discarded. Every caller in this class passes a non-null path.
        var thumb = thumbPath
        //if user Changed his profile photo? that mean this photo will exist in file path (localPhotoPath)
        if (localPhotoPath != null) {
            //decode it from localPhotoPath
            val userImgBitmap = BitmapUtils.decode(localPhotoPath)
            //compress it
            val compressed = BitmapUtils.compress(userImgBitmap)
            //encode it
            thumb = BitmapUtils.encode(compressed)
        }
        userInfoMap["thumbImg"] = thumb


        val apiInterface =
            ApiClient.getClient().create(ChatApi::class.java)
        // The arguments are positional, so their order must match ChatApi.post.
        val listCall: Call<ApiResponse> = apiInterface.postUser(
            UserSession.uid,
            privacy,
            yourPhone,
            currentDate,
            "",
            "",
            "0",
            "3",
            userName,
            "",
            if (photoUrl.isNullOrEmpty()) "" else photoUrl,
            "",
            defaultStatus,
            thumb,
            userBusiness,
            userDescription,
            usreLocation,
            System.currentTimeMillis().toString(),
            version
        )

        listCall.enqueue(object : Callback<ApiResponse> {
            override fun onResponse(
                call: Call<ApiResponse>,
                response: Response<ApiResponse>
            ) {

            }

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {

            }
        })

        val uidByPhoneRef: DatabaseReference =
            FirebaseDatabase.getInstance().reference.child("uidByPhone")
                .child(yourPhone)
        uidByPhoneRef.setValue(UserSession.uid)
            .addOnCompleteListener { task -> }
            .addOnFailureListener { e ->
                //TODO: Handle error
            }
        return userInfoMap
    }

    /**
     * Parses the saved phone number and passes the result of B to Preferences.setCountryCode. If
     * parsing throws NumberParseException, the trace is printed and nothing is stored, so any
     * earlier value stays.
     */
    private fun storeParsedPhoneNumber() {
        val phoneUtil =
            PhoneNumberUtil.createInstance(MyApp.context())
        try {
            val phoneNumber =
                phoneUtil.parse(Preferences.getPhoneNumber(), "")
            //Store CountryCode
            Preferences.setCountryCode(phoneUtil.getRegionCodeForNumber(phoneNumber))
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors the profile into Preferences. If thumbPath is null or empty, a thumbnail is built
     * from localPhotoPath and stored; otherwise the given thumbnail is stored as is. The status is
     * always reset to the formatted default, the profile is flagged as saved, and the country code
     * is derived last from the stored phone number.
     */
    private fun saveLocalUserInfo(
        localPhotoPath: String,
        thumbPath: String?,
        userName: String,
        userBusiness: String,
        userLocation: String,
        privancy: String,
        userDescription: String
    ) {
        //if user Changed his profile photo? that mean this photo will exist in file path (localPhotoPath)
        //save it on Pref
        Preferences.setProfilePhotoPath(localPhotoPath)
        var thumb = thumbPath
        if (thumbPath == null || thumbPath.isEmpty()) {
            val userImgBitmap = BitmapUtils.decode(localPhotoPath)
            val compressed = BitmapUtils.compress(userImgBitmap)
            thumb = BitmapUtils.encode(compressed)
            Preferences.setThumbPath(thumb)
        } else { //if thumbPath from Firebase isn't null
            Preferences.setThumbPath(thumbPath)
        }
        //UserName
        Preferences.setUserName(userName)
        Preferences.setUserBusiness(userBusiness)
        Preferences.setUserLocation(userLocation)
        Preferences.setPrivacy(privancy)
        Preferences.setDescription(userDescription)

        //Phone
        val yourPhone = Preferences.getPhoneNumber()
        Preferences.savePhoneNumber(yourPhone)
        //set status
        val defaultStatus = String.format(
            MyApp.context().getString(R.string.default_status),
            MyApp.context().getString(R.string.app_name)
        )
        Preferences.setStatus(defaultStatus)
        Preferences.setProfileSaved(true)
        //save country code
        storeParsedPhoneNumber()
    }

    /**
     * Discards the values emitted by the pipeline; only completion or an error reaches the caller.
     */
    private fun ignore(any : Any?) {

    }

    /**
     * Uses LiveData.setValue, which must run on the main thread, so the pipeline's error has to be
     * delivered there.
     */
    private fun onUpdateError(error : Throwable) {
        updateResult.value = Pair(false, error)
        error.printStackTrace()

    }

    /**
     * Runs only after every source in the chosen pipeline has completed. It stores a UserContact
     * for this uid and phone in Realm, flags the profile as updated, then reports success, with
     * the same main-thread rule as onUpdateError.
     */
    private fun onUpdateComplete() {
        RealmRepository
                .getInstance()
                .saveRealmObject(UserContact(UserSession.uid, Preferences.getPhoneNumber()))
        Preferences.setProfileUpdated(true)

        updateResult.value = Pair(true, null)
    }

    /**
     * Branch for a user with no new photo and no photoUrl value. It fetches the default photo,
     * saves local info and builds the map in mapDefaultPhotoInfo, then postUserInfo runs groups,
     * broadcasts and the user-node write. A missing default photo ends the stream with
     * PhotoNotFoundException before anything is saved.
     */
    private fun updateWithDefaultPhoto(
            userName: String,
            userBusiness: String,
            userLocation: String,
            privancy: String,
            userDescription: String
    ) : Observable<Any> {

        if (userDb != null) userDb!!.dispose()

        val fetchGroups = groupRepo.getGroups()
        val fetchBroadcasts = broadcastRepo.getBroadcasts(UserSession.uid)



        return fetchDefaultProfilePhoto()
                .map { triple -> mapDefaultPhotoInfo(
                        userName,
                        userBusiness,
                        userLocation,
                        privancy,
                        userDescription,
                        triple
                ) }
                .flatMap { map ->
                    postUserInfo(
                            fetchGroups,
                            fetchBroadcasts,
                            map
                    )
                }
    }

    /**
     * Reads the Triple as (path, URL, thumbnail) and saves Preferences before building the remote
     * map. Because photoPath is passed as localPhotoPath, buildUserInfoMap re-encodes the
     * thumbnail from the file instead of reusing the third element.
     */
    private fun mapDefaultPhotoInfo(
            userName: String,
            userBusiness: String,
            userLocation: String,
            privancy: String,
            userDescription: String,
            triple: Triple<String, String, String>
    ) : java.util.HashMap<String, Any> {
        val photoPath = triple.first
        val photoUrl = triple.second
        val thumbPath = triple.third
        val phoneNumber = Preferences.getPhoneNumber()

        saveLocalUserInfo(
                photoPath,
                thumbPath,
                userName,
                userBusiness,
                userLocation,
                privancy,
                userDescription
        )

        return buildUserInfoMap(userName, thumbPath, photoUrl, photoPath, userBusiness, userLocation, privancy, userDescription)
    }

    /**
     * The user-node write is subscribed last, so if either fetch fails the map is never written.
     */
    private fun postUserInfo(
            fetchGroups: Observable<*>,
            fetchBroadcasts: Observable<*>,
            userInfoMap: HashMap<String, Any>
    ) : ObservableSource<Any>? {
        val userRef = DatabaseRefs.usersRef.child(UserSession.uid)

        return Observable.concat<Any>(fetchGroups, fetchBroadcasts, ProgressViewUpdater.updateChildren(userRef, userInfoMap)
                .toObservable())
    }

    /**
     * Branch for a newly chosen photo. uploadPhoto's Triple goes to saveUserInfoAndUpload, which
     * builds the map, saves Preferences and writes the user node. Groups and broadcasts are
     * fetched after that write completes.
     */
    private fun updateWithNewPhoto(
            localPhotoPath: String,
            userName: String,
            userBusiness: String,
            userLocation: String,
            privancy: String,
            userDescription: String
    ) : Observable<Any>  {

        // if user Changed his profile photo uploadPhoto

        return fireManager.uploadPhoto(localPhotoPath)
                .toObservable()
                .flatMap { ref -> saveUserInfoAndUpload(
                        userName,
                        userBusiness,
                        userLocation,
                        privancy,
                        userDescription,
                        ref)
                }
                .concatWith(Observable.defer { fetchBroadcastsAfterUpdate(Unit)!! })
    }

    /**
     * The ref argument is ignored. Groups are fetched before broadcasts.
     */
    private fun fetchBroadcastsAfterUpdate(ref: Any) : ObservableSource<Any>? {
        val broadcastOb = broadcastRepo.getBroadcasts(UserSession.uid)
        return Observable.concat<Any>(
                groupRepo.getGroups(),
                broadcastOb)
    }

    /**
     * Reads the Triple as (thumbnail, local path, URL). The map is built before Preferences are
     * written, so the API post and the uidByPhone write have already been started when
     * saveLocalUserInfo runs.
     */
    private fun saveUserInfoAndUpload(
            userName: String,
            userBusiness: String,
            userLocation: String,
            privancy: String,
            userDescription: String,
            it: Triple<String, String, String>
    ) : ObservableSource<Any>?  {
        val photoThumb = it.first
        val photoPath = it.second
        val photoUrl = it.third
        val map = buildUserInfoMap(
                userName,
                photoThumb,
                photoUrl,
                photoPath,
                userBusiness,
                userLocation,
                privancy,
                userDescription
        )

        saveLocalUserInfo(
                photoPath,
                photoThumb,
                userName,
                userBusiness,
                userLocation,
                privancy,
                userDescription
        )

        val userRef = DatabaseRefs.usersRef.child(UserSession.uid)

        return ProgressViewUpdater.updateChildren(userRef, map).toObservable()
    }

    /**
     * Branch for a user whose photoUrl is set. It downloads that photo, saves local info with the
     * returned path, then runs buildProfileUpdate, which reads the photoUrl and thumbPath fields.
     */
    private fun updateWithDownloadedPhoto(
            userName: String,
            userBusiness: String,
            userLocation: String,
            privancy: String,
            userDescription: String
    ) : Observable<Any> {
        val fetchGroups = groupRepo.getGroups()

        return fireManager.downloadCurrentUserPhoto(photoUrl)
                .toObservable()
                .map { localPath -> saveDownloadedPhotoPath(
                        userName,
                        userBusiness,
                        userLocation,
                        privancy,
                        userDescription,
                        localPath) }
                .flatMap { localPath -> buildProfileUpdate(
                        userName,
                        userBusiness,
                        userLocation,
                        privancy,
                        userDescription,
                        fetchGroups,
                        localPath) }
    }

    /**
     * Passes the thumbPath field, which holds a value only if generateThumbnail ran earlier on
     * this instance. When it is still "", saveLocalUserInfo builds a thumbnail from the downloaded
     * file.
     */
    private fun saveDownloadedPhotoPath(
            userName: String,
            userBusiness: String,
            userLocation: String,
            privancy: String,
            userDescription: String,
            localPath: String
    ) : String  {
        saveLocalUserInfo(
                localPath,
                thumbPath,
                userName,
                userBusiness,
                userLocation,
                privancy,
                userDescription
        )
        return localPath
    }

    /**
     * Entry point: it chooses a pipeline, subscribes to it and tracks the subscription, and
     * results arrive later through getUpdateResult. Example: localPhotoPath "/x.jpg" takes the
     * upload branch, while null takes the downloaded-photo branch when users/<uid>/photo holds a
     * URL (read into photoUrl), and the default-photo branch when it holds none.
     */
    fun updateUserProfile(
            localPhotoPath: String?,
            userName: String,
            userBusiness: String,
            userLocation: String,
            privancy: String,
            userDescription: String
    ) {
        val update: Observable<Any> = if (localPhotoPath != null) {
            updateWithNewPhoto(
                    localPhotoPath,
                    userName,
                    userBusiness,
                    userLocation,
                    privancy,
                    userDescription
            )
        } else TaskAwaiter.singleValue(DatabaseRefs.usersRef.child(UserSession.uid).child("photo")).toObservable().flatMap { snapshot ->
            // A registered user's stored photo (users/<uid>/photo) is read first, so that it is kept.
            photoUrl = snapshot.value as? String ?: ""
            //if user didn't change his profile photo
            //this will happen only when he open this activity from Profile activity
            //with his already Registered Account

            //but if user change his profile photo, localPhotoPath will have value
            //and this will not be called
            //and photoUrl,photoThumb,photoPath will interact in this block
            // We need to download default photo
            if (photoUrl != "") { // if user has profile Photo download it and store UserData

                updateWithDownloadedPhoto(
                        userName,
                        userBusiness,
                        userLocation,
                        privancy,
                        userDescription
                )

            } else { //Default Photo Not uploaded
                updateWithDefaultPhoto(
                        userName,
                        userBusiness,
                        userLocation,
                        privancy,
                        userDescription
                )
            }
        }

        // Success is reported only on completion, so a pipeline that never completes never
        // reports.
        val disposable = update.subscribe(
                {x -> ignore(x)},
                {error -> onUpdateError(error)},
                {onUpdateComplete()}
        )

        disposable.addTo(disposables)
    }

    /**
     * Cancels any running update. The container stays disposed afterwards, so any update started
     * later on this instance is cancelled at once.
     */
    fun dispose() {
        disposables.dispose()
    }

}
