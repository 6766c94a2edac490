package app.util

import app.chat.support.ChatRepository as RealmRepository
import android.content.Context
import android.database.Cursor
import android.location.Location
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.Contacts
import android.util.Log
import app.model.ContactEntry
import model.Item
import app.sections.ContactSection as SelectedContact
import app.status.UserSession
import chat.network.ApiClient
import chat.network.ChatApi
import chat.network.PagedUserResponse
import chat.network.StatusItem
import com.devlomi.fireapp.model.realms.Monetize
import com.devlomi.fireapp.model.realms.PhoneNumber
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import contacts.BusinessContactsFragment
import extensions.TaskAwaiter
import ezvcard.Ezvcard
import ezvcard.VCard
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.realm.RealmList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Date

object ContactSync {

    /** The presence the readers take: "Online" or a time in ms (a server-side timestamp placeholder reads as now). */
    private fun storedPresence(presence: String?): String =
        if (presence == "Online") presence else (presence?.toLongOrNull() ?: Date().time).toString()

    @JvmStatic
    private fun saveDiscoveredUser(user: User) {
        val realm = RealmRepository.getInstance()
        val existing = realm.getUserByUid(user.uid)
        if (existing == null) {
            user.isContact = false
            user.discover = true
            realm.saveRealmObject(user)
        } else {
            realm.copyUserFields(user, existing, true)
        }
    }

    @JvmStatic
    private fun logDiscoverError(emitter: CompletableEmitter, e: Throwable) {
        Log.e("213646798546", "syncDiscoverContacts: ${e.message}")
        emitter.tryOnError(e)
    }

    @JvmStatic
    private fun completeDiscover(emitter: CompletableEmitter) {
        emitter.onComplete()
    }

    @JvmStatic
    fun hasPhoneContact(context: Context, number: String?): Boolean {
        var cursor: Cursor? = null
        return try {
            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number)
            )
            val projection = arrayOf(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME)
            cursor = context.contentResolver.query(uri, projection, null, null, null)
            if (cursor == null) {
                false
            } else if (!cursor.moveToFirst()) {
                cursor.close()
                false
            } else {
                cursor.close()
                true
            }
        } catch (e: Exception) {
            cursor?.close()
            false
        } catch (e: Throwable) {
            cursor?.close()
            throw e
        }
    }

    private fun getNearbyContacts(contactType: String, latitude: Double, longitude: Double, i: Int): Observable<User> {
        val contactsObservable = getUsersByDistance(MyApp.context(), latitude, longitude, i)
        Preferences.getCountryCode()
        return contactsObservable.map { user ->
            // 999999.0 marks users without a known location
            user.setDistance(
                if (user.latitude != 0.0 && user.longitude != 0.0)
                    distanceKm(latitude, longitude, user.latitude, user.longitude)
                else 999999.0
            )
            user.isStoredInContacts = true
            return@map user
        }.flatMap {
            return@flatMap Observable.just(it)
        }
    }

    private fun getContactUsers(contactType: String, latitude: Double, longitude: Double): Observable<User> {
        val contactsObservable = getPhoneContacts(MyApp.context(), contactType, latitude, longitude, 0)
        val countryCode = Preferences.getCountryCode()
        return contactsObservable
            .flatMap { contact ->
                Observable.fromIterable(contact.numbers).map { number -> Pair(contact, number) }
            }
            .flatMap { pair ->
                val contact = pair.first
                val numStr = pair.second

                formatPhoneNumber(countryCode, numStr)?.let { formattedNum ->
                    Observable.just(Pair(contact, formattedNum))
                } ?: Observable.just(Pair(contact, ""))
            }
            .flatMap { pair ->
                val contact = pair.first
                val formattedNumber = pair.second

                if (android.text.TextUtils.isEmpty(formattedNumber)) {
                    Observable.empty<Pair<ContactEntry, DataSnapshot>>()
                } else {
                    val uidRef: DatabaseReference = DatabaseRefs.uidByPhone.child(formattedNumber)
                    TaskAwaiter.singleValue(uidRef).filter { it.exists() }.toObservable()
                        .map { dataSnapshot -> Pair(contact, dataSnapshot) }
                }
            }
            .map { pair ->
                val userData = pair.second.value
                Pair(pair.first, userData as? String)
            }
            .flatMap { pair ->
                val contact = pair.first
                val uid = pair.second

                if (uid == null) {
                    Observable.empty<Pair<ContactEntry, DataSnapshot>>()
                } else {
                    val dbRef: DatabaseReference = DatabaseRefs.usersRef.child(uid)
                    TaskAwaiter.singleValue(dbRef).filter { it.exists() }.toObservable()
                        .map { dataSnapshot -> Pair(contact, dataSnapshot) }
                }
            }
            .map { pair ->
                val contact = pair.first
                val dataSnapshot = pair.second
                val user = dataSnapshot.getValue(object : GenericTypeIndicator<User>() {})

                val checkStatus = contactType == "BusinessContact"
                val name = if (checkStatus) {
                    user?.name
                } else {
                    if (contact.name.isEmpty()) {
                        if (user == null) null else user.name
                    } else {
                        contact.name
                    }
                }

                try {
                    user?.setnT(dataSnapshot.child("notificationTokens").children.first().key)
                } catch (e: Exception) { user?.setnT("") }

                user?.userName = name
                user?.setSaveContact(contact.saveContact)

                user!!.timeStamp = ((System.currentTimeMillis() / 1000).toString())
                user.statusCode = 1
                user.setDistance(
                    if (user.latitude != 0.0 && user.longitude != 0.0)
                        distanceKm(latitude, longitude, user.latitude, user.longitude)
                    else 999999.0
                )
                user.isStoredInContacts = true
                user.isContact = true
                user.isGroupBool = false
                user.uid = dataSnapshot.key

                user.isNearMe = false
                user
            }
            .flatMap { user -> Observable.just(user) }
    }

    private fun getNearbyUsers(latitude: Double, longitude: Double, i: Int): Observable<User> {
        return getUsersFromServer(MyApp.context())
            .map { pendingUser ->
                pendingUser.setDistance(
                    if (pendingUser.latitude != 0.0 && pendingUser.longitude != 0.0)
                        distanceKm(latitude, longitude, pendingUser.latitude, pendingUser.longitude)
                    else 999999.0
                )
                pendingUser.isStoredInContacts = true
                pendingUser
            }
            .flatMap { Observable.just(it) }
    }

    private fun formatPhoneNumber(countryCode: String?, phone: String?): String? {
        val phoneUtil = PhoneNumberUtil.createInstance(MyApp.context())
        var formatted = phone
        try {
            val referenceNumber = phoneUtil.parse(formatted, countryCode)
            formatted = phoneUtil.format(referenceNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }
        return formatted?.replace(" ", "")?.replace("-", "")?.replace("\\(", "")?.replace("\\)", "")
    }

    @JvmStatic
    fun readVCards(context: Context, uri: Uri?): List<VCard> {
        val contentResolver = context.contentResolver
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri!!)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        val reader = inputStream?.reader() ?: return emptyList()

        val stringBuffer = StringBuffer("")
        try {
            var data: Int
            while ((reader.read().also { data = it }) != -1) {
                stringBuffer.append(data.toChar())
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return Ezvcard.parse(String(stringBuffer)).all()
    }

    @JvmStatic
    fun vCardsToContacts(vcards: List<VCard>): List<SelectedContact> {
        val contacts = mutableListOf<SelectedContact>()
        for (vcard in vcards) {
            val name = vcard.formattedName.value
            val telephones = vcard.telephoneNumbers
            val numbers = RealmList<PhoneNumber>()
            for (phone in telephones) {
                numbers.add(PhoneNumber(phone.text))
            }
            contacts.add(SelectedContact(name, numbers))
        }
        return contacts
    }

    @JvmStatic
    fun resultsToContacts(results: List<com.wafflecopter.multicontactpicker.ContactResult>): List<SelectedContact> {
        val contacts = mutableListOf<SelectedContact>()
        for (result in results) {
            val numbers = RealmList<PhoneNumber>()
            for (contact in result.phoneNumbers) {
                if (!numbers.contains(PhoneNumber(contact.number))) {
                    numbers.add(PhoneNumber(contact.number))
                }
            }
            contacts.add(SelectedContact(result.displayName, numbers))
        }
        return contacts
    }

    @JvmStatic
    fun groupsToContacts(groups: List<com.thoughtbot.expandablerecyclerview.models.ExpandableGroup<*>>): List<SelectedContact> {
        val contacts = mutableListOf<SelectedContact>()
        for (group in groups) {
            val section = group as com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup<*>?
            if (section != null) {
                val name = section.title
                val numbers = RealmList<PhoneNumber>()
                for ((i, phone) in section.items.withIndex()) {
                    val phoneNumber = phone as PhoneNumber
                    // only numbers checked in the group are taken
                    if (section.selectedChildren[i] && !numbers.contains(phoneNumber)) {
                        numbers.add(phoneNumber)
                    }
                }
                if (!numbers.isEmpty()) {
                    contacts.add(SelectedContact(name, numbers))
                }
            }
        }
        return contacts
    }

    private fun getUsersFromServer(context: Context) = Observable.create<User> { emitter ->
        val contacts = mutableListOf<ContactEntry>()

        ApiClient.getClient()
            .create(ChatApi::class.java)
            .presence
            .enqueue(object : Callback<PagedUserResponse> {
                override fun onResponse(call: Call<PagedUserResponse>, response: Response<PagedUserResponse>) {
                    Log.e("564568797789465", "onResponse: " + response.body())
                    if (response.body() == null) return emitter.onError(HttpException(response))
                    if (response.body()!!.users.isNotEmpty() && response.body()!!.users.size > 0) {
                        try {
                            for (pendingUser in response.body()!!.users) {
                                val user = User()
                                val contactProfile = ContactEntry()

                                val phones = ArrayList<String>()
                                contactProfile.setId(Integer.parseInt(pendingUser.phone!!.substring(pendingUser.phone!!.length - 2)))
                                if (!pendingUser.phone!!.startsWith("+")) {
                                    pendingUser.setPhone("+" + pendingUser.phone)
                                }
                                contactProfile.setName(pendingUser.phone)
                                phones.add(pendingUser.phone!!)
                                contactProfile.setNumbers(phones)
                                try {
                                    user.lastSeen = if (pendingUser.presence == "Online") Date().time else java.lang.Long.parseLong(pendingUser.presence!!)
                                } catch (e: Exception) {
                                    user.lastSeen = System.currentTimeMillis() / 1000
                                }
                                user.presence = storedPresence(pendingUser.presence)

                                try {
                                    user.setnT(pendingUser.notificationTokens)
                                } catch (e: Exception) {
                                    user.setnT("")
                                }

                                contacts.add(contactProfile)
                                user.uid = pendingUser.uid!!.replace("$" + "$", "SS")
                                user.setnT(pendingUser.notificationTokens)
                                user.setPhone(pendingUser.phone)
                                user.date = pendingUser.date
                                user.verified = pendingUser.verified
                                try {
                                    user.setLatitude(pendingUser.latitude!!.toDouble())
                                } catch (e: Exception) {
                                    user.setLatitude(0.0)
                                }

                                try {
                                    user.setLongitude(pendingUser.longitude!!.toDouble())
                                } catch (e: Exception) {
                                    user.setLongitude(0.0)
                                }
                                user.msgCount = 0
                                user.msgLimit = 3
                                user.status = pendingUser.status
                                user.userBusiness = pendingUser.userBusiness
                                user.userDescription = pendingUser.userDescription
                                user.userLocation = pendingUser.userLocation
                                user.name = pendingUser.name
                                user.ver = pendingUser.ver
                                user.photo = pendingUser.photox
                                if (pendingUser.statusImages.isNotEmpty()) {
                                    for (statusItem in pendingUser.statusImages) saveStatus(statusItem)
                                }
                                if (pendingUser.textStatuses.isNotEmpty()) {
                                    for (statusItem in pendingUser.textStatuses) saveStatus(statusItem)
                                }
                                RealmRepository.getInstance().clearMonetize(pendingUser.uid)
                                if (pendingUser.monetize.isNotEmpty()) {
                                    for (monetizeModel in pendingUser.monetize) saveMonetize(monetizeModel)
                                }
                                user.momentCount = pendingUser.statusImages.size + pendingUser.textStatuses.size
                                emitter.onNext(user)
                            }
                        } catch (e: Exception) {
                            Log.e("564568797789465", "onResponse: dscsdds " + e.message)
                        } catch (e: Throwable) {
                            Log.e("564568797789465", "onResponse: dcsdsdcsdvdv")
                            emitter.onComplete()
                            throw e
                        }
                        Log.e("564568797789465", "onResponse: dcsdsdcsdvdv")
                    } else {
                        Log.e("564568797789465", "onResponse: cdvddsdfgnhghbnhgn ")
                    }
                    emitter.onComplete()
                }

                override fun onFailure(call: Call<PagedUserResponse>, t: Throwable) {
                    Log.e("564568797789465", "onFailure: " + t.message)
                    emitter.onError(t)
                }
            })
    }

    private fun getUsersByDistance(context: Context, latitude: Double, longitude: Double, i: Int) = Observable.create<User> { emitter ->
        val contacts = mutableListOf<ContactEntry>()

        ApiClient.getClient()
            .create(ChatApi::class.java)
            .getByKm(UserSession.uid, latitude, longitude)
            .enqueue(object : Callback<PagedUserResponse> {
                override fun onResponse(call: Call<PagedUserResponse>, response: Response<PagedUserResponse>) {
                    Log.e("21234564987 4 ", "onResponse: " + response.body())
                    if (response.body() == null) return emitter.onError(HttpException(response))
                    if (response.body()!!.users.isNotEmpty() && response.body()!!.users.size > 0) {
                        try {
                            for (pendingUser in response.body()!!.users) {
                                val user = User()
                                val contactProfile = ContactEntry()

                                val phones = ArrayList<String>()
                                contactProfile.setId(Integer.parseInt(pendingUser.phone!!.substring(pendingUser.phone!!.length - 2)))
                                if (!pendingUser.phone!!.startsWith("+")) {
                                    pendingUser.setPhone("+" + pendingUser.phone)
                                }
                                contactProfile.setName(pendingUser.phone)
                                phones.add(pendingUser.phone!!)
                                contactProfile.setNumbers(phones)
                                try {
                                    user.lastSeen = if (pendingUser.presence == "Online") Date().time else java.lang.Long.parseLong(pendingUser.presence!!)
                                } catch (e: Exception) {
                                    user.lastSeen = System.currentTimeMillis() / 1000
                                }
                                user.presence = storedPresence(pendingUser.presence)

                                try {
                                    user.setnT(pendingUser.notificationTokens)
                                } catch (e: Exception) {
                                    user.setnT("")
                                }

                                contacts.add(contactProfile)
                                user.uid = pendingUser.uid!!.replace("$" + "$", "SS")
                                user.setnT(pendingUser.notificationTokens)
                                user.setPhone(pendingUser.phone)
                                user.date = pendingUser.date
                                try {
                                    user.setLatitude(pendingUser.latitude!!.toDouble())
                                } catch (e: Exception) {
                                    user.setLatitude(0.0)
                                }

                                try {
                                    user.setLongitude(pendingUser.longitude!!.toDouble())
                                } catch (e: Exception) {
                                    user.setLongitude(0.0)
                                }
                                user.msgCount = 0
                                user.msgLimit = 3
                                user.verified = pendingUser.verified
                                user.status = pendingUser.status
                                user.userBusiness = pendingUser.userBusiness
                                user.userDescription = pendingUser.userDescription
                                user.userLocation = pendingUser.userLocation
                                user.name = pendingUser.name
                                user.userName = pendingUser.name
                                user.ver = pendingUser.ver
                                user.photo = pendingUser.photox
                                if (pendingUser.statusImages.isNotEmpty()) {
                                    for (statusItem in pendingUser.statusImages) saveStatus(statusItem)
                                }
                                if (pendingUser.textStatuses.isNotEmpty()) {
                                    for (statusItem in pendingUser.textStatuses) saveStatus(statusItem)
                                }
                                RealmRepository.getInstance().clearMonetize(pendingUser.uid)
                                if (pendingUser.monetize.isNotEmpty()) {
                                    for (monetizeModel in pendingUser.monetize) saveMonetize(monetizeModel)
                                }
                                user.momentCount = pendingUser.statusImages.size + pendingUser.textStatuses.size
                                emitter.onNext(user)
                            }
                            BusinessContactsFragment.hasMoreUsers = response.body()!!.hasMore()
                        } catch (e: Exception) {
                            Log.e("21234564987 5 ", "onResponse: dscsdds " + e.message)
                        } catch (e: Throwable) {
                            Log.e("21234564987 6 ", "onResponse: dcsdsdcsdvdv")
                            emitter.onComplete()
                            throw e
                        }
                        Log.e("21234564987 6 ", "onResponse: dcsdsdcsdvdv")
                    } else {
                        BusinessContactsFragment.hasMoreUsers = false
                        Log.e("21234564987 7 ", "onResponse: cdvddsdfgnhghbnhgn ")
                    }
                    emitter.onComplete()
                }

                override fun onFailure(call: Call<PagedUserResponse>, t: Throwable) {
                    Log.e("21234564987 8 ", "onFailure: " + t.message)
                    emitter.onError(t)
                }
            })
    }

    private fun getPhoneContacts(context: Context, contactType: String, latitude: Double, longitude: Double, i: Int) = Observable.create<ContactEntry> { emitter ->
        val contacts = mutableListOf<ContactEntry>()
        val countryCode = Preferences.getCountryCode()
        val uri = Contacts.CONTENT_URI
        val projection = arrayOf(Contacts._ID, Contacts.DISPLAY_NAME)

        val firebaseDataBase = FirebaseDatabase.getInstance()
        val uidPhoneRef = firebaseDataBase.getReference("uidByPhone")
        val latitudeText = latitude.toString()
        latitudeText.substring(0, latitudeText.indexOf('.')).toDouble()
        val usersRef = firebaseDataBase.getReference("users")
        val query = usersRef.orderByChild("privancy").equalTo("Public")

        if (contactType == "BusinessContact") {
            ApiClient.getClient()
                .create(ChatApi::class.java)
                .getByKm(UserSession.uid, latitude, longitude)
                .enqueue(object : Callback<PagedUserResponse> {
                    override fun onResponse(call: Call<PagedUserResponse>, response: Response<PagedUserResponse>) {
                        if (response.body() == null) return emitter.onError(HttpException(response))
                        if (response.body()!!.users.isNotEmpty() && response.body()!!.users.size > 0) {
                            try {
                                for (user in response.body()!!.users) {
                                    val entry = ContactEntry()
                                    val phones = ArrayList<String>()

                                    entry.setId(user.phone!!.substring(user.phone!!.length - 2).toInt())
                                    if (!user.phone!!.startsWith("+")) {
                                        user.setPhone("+" + user.phone)
                                    }
                                    entry.setName(user.phone)
                                    phones.add(user.phone!!)
                                    entry.setNumbers(phones)
                                    entry.setSaveContact(user.saveContact)
                                    contacts.add(entry)
                                    emitter.onNext(entry)
                                }
                                BusinessContactsFragment.hasMoreUsers = response.body()!!.hasMore()
                            } catch (e: Exception) {
                            } finally {
                                emitter.onComplete()
                            }
                        } else {
                            BusinessContactsFragment.hasMoreUsers = false
                            emitter.onComplete()
                        }
                    }

                    override fun onFailure(call: Call<PagedUserResponse>, t: Throwable) {
                        emitter.onError(t)
                    }
                })
        } else {
            val cursor = context.contentResolver.query(
                uri,
                projection,
                Contacts.IN_VISIBLE_GROUP + " = '1'",
                null,
                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
            )

            if (cursor != null) {
                var phoneCursor: Cursor? = null
                try {
                    while (cursor.moveToNext()) {
                        val name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME))
                        val id = cursor.getString(cursor.getColumnIndex(Contacts._ID))
                        val entry = ContactEntry()

                        entry.setId(Integer.parseInt(id))
                        entry.setName(name)

                        phoneCursor = context.contentResolver.query(
                            CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            CommonDataKinds.Phone.CONTACT_ID + "=?",
                            arrayOf(id),
                            null
                        )

                        if (phoneCursor != null) {
                            phoneCursor.moveToFirst()
                            val phones = ArrayList<String>()
                            while (!phoneCursor.isAfterLast) {
                                val number = phoneCursor.getString(phoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER))
                                if (!number.startsWith("*") && !phones.contains(number)) {
                                    phones.add(number)
                                }
                                phoneCursor.moveToNext()
                            }
                            entry.setNumbers(phones)
                            contacts.add(entry)
                            emitter.onNext(entry)
                            phoneCursor.close()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor.close()
                    phoneCursor?.close()
                    emitter.onComplete()
                }
            }
        }
    }

    private fun saveMonetize(model: Item) {
        val realm = RealmRepository.getInstance()
        val userId = model.userId
        val monetizeId = model.monetizeId
        val monetizeUrl = model.monetizeUrl
        val monetize = Monetize()
        monetize.userId = userId
        monetize.monetizeId = monetizeId
        monetize.monetizeUrl = monetizeUrl
        RealmRepository.getInstance().setMonetize(userId, monetize)
    }

    private fun saveStatus(model: StatusItem) {
        val realm = RealmRepository.getInstance()
        val userId = model.userId
        val statusId = model.statusId
        val status = Status()
        status.userId = userId
        status.statusId = statusId
        status.timestamp = model.timestamp.toLong()
        status.thumbImg = model.thumbImg
        status.content = model.content
        status.type = Integer.parseInt(model.type)
        status.duration = model.duration.toLong()
        status.`realmSet$statusMode`(model.statusMode)
        if (status.type == 3) {
            status.`realmSet$statusMode`("Public")
        }
        status.statusId = statusId
        status.userId = userId
        val v = status.`realmGet$statusMode`()
        val modeBy = ArrayList<String>()

        if (v == null) return

        if (v == "MyContact") {
            val myUid = UserSession.uid
            RealmList<String>()
            if (myUid == null || !modeBy.contains(myUid)) return
            if (3 == status.type) {
                val textStatus = TextStatus()
                textStatus.statusId = statusId
                textStatus.text = model.text
                textStatus.fontName = model.fontName
                textStatus.backgroundColor = model.backgroundColor
                status.textStatus = textStatus
            }
            if (realm.getStatusById(status.statusId) != null) return
        } else if (v == "Public") {
            if (3 == status.type) {
                val textStatus = TextStatus()
                textStatus.statusId = statusId
                textStatus.text = model.text
                textStatus.fontName = model.fontName
                textStatus.backgroundColor = model.backgroundColor
                status.textStatus = textStatus
            }
            if (realm.getStatusById(status.statusId) != null) return
        } else {
            if (3 == status.type) {
                val textStatus = TextStatus()
                textStatus.statusId = statusId
                textStatus.text = model.text
                textStatus.fontName = model.fontName
                textStatus.backgroundColor = model.backgroundColor
                status.textStatus = textStatus
            }
            if (realm.getStatusById(status.statusId) != null) return
        }
        realm.addStatus(userId, status)
    }

    @JvmStatic
    fun getContactName(phone: String): String {
        var contactName = phone
        val context = MyApp.context()
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phone)
        )

        val projection = arrayOf(Contacts.DISPLAY_NAME)

        try {
            val cursor = context.contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(0)
                }
                cursor.close()
            }
        } catch (e: Exception) {
        }
        return contactName
    }

    @JvmStatic
    fun discoverContacts(contactType: String, latitude: Double, longitude: Double, i: Int): Completable {
        val realm = RealmRepository.getInstance()
        return Completable.create { emitter ->
            getNearbyContacts(contactType, latitude, longitude, i)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ user ->

                        val existingUser = realm.getUserByUid(user.uid)
                        if (existingUser == null) {
                            user.isContact = contactType != "BusinessContact"
                            realm.saveRealmObject(user)
                        } else {
                            realm.updateUserProfile(
                                user,
                                existingUser,
                                user.userName,
                                user.isStoredInContacts,
                                existingUser.isContact,
                                user.statusCode,
                                user.timeStamp,
                                true
                            )
                        }
                    }, { e -> emitter.tryOnError(e) }, {
                        Preferences.setContactsSynced(true)
                        Preferences.setLastSyncTime(Date().time)
                        emitter.onComplete()
                    })
        }
    }

    @JvmStatic
    fun syncContacts(contactType: String, latitude: Double, longitude: Double): Completable {
        val realm = RealmRepository.getInstance()

        return Completable.create { emitter ->
            getContactUsers(contactType, latitude, longitude)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ user ->

                        val existingUser = realm.getUserByUid(user.uid)
                        if (existingUser == null) {
                            user.isContact = contactType != "BusinessContact"
                            realm.saveRealmObject(user)
                        } else {
                            realm.updateUserProfileNear(
                                user,
                                existingUser,
                                user.userName,
                                user.isStoredInContacts,
                                true,
                                user.statusCode,
                                user.timeStamp,
                                false
                            )
                        }
                    }, { e -> emitter.tryOnError(e) }, {
                        Preferences.setContactsSynced(true)
                        Preferences.setLastSyncTime(Date().time)
                        emitter.onComplete()
                    })
        }
    }

    /** The main screen's nearby sync of one contact type within the location filter. */
    @JvmStatic
    fun syncNearby(contactType: String, latitude: Double, longitude: Double, i: Int): Completable =
        discoverContacts(contactType, latitude, longitude, i)

    @JvmStatic
    fun syncNearby(latitude: Double, longitude: Double, i: Int): Completable {
        return Completable.create { emitter ->
            getNearbyUsers(latitude, longitude, i)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ user ->
                        saveDiscoveredUser(user)
                    }, { e -> logDiscoverError(emitter, e) }, {
                        completeDiscover(emitter)
                    })
        }
    }

    fun distanceKm(userLatitude: Double?, userLongitude: Double?, userLatitude1: Double?, userLongitude1: Double?): Double {
        val userLocation = Location("A")
        userLocation.latitude = userLatitude!!
        userLocation.longitude = userLongitude!!
        val userLocation1 = Location("B")
        userLocation1.latitude = userLatitude1!!
        userLocation1.longitude = userLongitude1!!
        return (userLocation.distanceTo(userLocation1) / 1000).toDouble()
    }
}
