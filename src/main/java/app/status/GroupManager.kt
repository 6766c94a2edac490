package app.status

import app.chat.support.ChatRepository
import app.util.DatabaseRefs
import com.devlomi.fireapp.model.realms.Group2
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import extensions.TaskAwaiter
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

/**
 * A group as the database keeps it (groups/<id>/info: name, thumbImg, photo, onlyAdminsCanPost;
 * groups/<id>/users: member uid -> admin flag), brought into the local store.
 */
class GroupManager {

    /** The group changed (a group event arrived): its local copy follows the database again. */
    fun updateGroup(groupId: String, groupEvent: GroupEvent): Completable = fetch(groupId)
        .doOnSuccess { (info, users) -> ChatRepository.getInstance().updateGroupFromSnapshot(groupId, info, users) }
        .ignoreElement()

    /** A group this user was added to: stored locally as a group user with its members and admins. */
    fun fetchAndCreateGroup(groupId: String): Completable = fetch(groupId)
        .flatMap { (info, users) -> members(users).map { Triple(info, users, it) } }
        .doOnSuccess { (info, users, members) ->
            val group = Group2()
            group.setGroupId(groupId)
            group.setActive(true)
            group.setName(info.child("name").getValue(String::class.java))
            group.setUsers(members)
            group.setAdminIds(io.realm.RealmList<String>().also { admins ->
                users.children.filter { it.getValue(Boolean::class.java) == true }.forEach { admins.add(it.key) }
            })
            val user = User()
            user.setUid(groupId)
            user.setUserName(group.name ?: "")
            user.setThumbImg(info.child("thumbImg").getValue(String::class.java) ?: "")
            user.setGroupBool(true)
            user.setGroup(group)
            ChatRepository.getInstance().saveObject(user)
        }
        .ignoreElement()

    /** A user the admins banned stands under groups/<id>/banned/<uid>: such a user may not join from a link. */
    fun isUserBanned(groupId: String, uid: String): Single<Boolean> =
        TaskAwaiter.exists(DatabaseRefs.groupsRoot.child(groupId).child("banned").child(uid))

    /** The group shown before joining: its user record and its member count. */
    fun fetchGroupInfo(groupId: String): io.reactivex.Observable<kotlin.Pair<User, Int>> = getGroupInfo(groupId).toObservable()

    /** Whether [uid] is among the group's members: groups/<id>/users/<uid>. */
    fun isParticipant(groupId: String, uid: String): Single<Boolean> =
        TaskAwaiter.exists(DatabaseRefs.groupsRoot.child(groupId).child("users").child(uid))

    /** The group as a user (id, name, thumbnail, photo) and its member count. */
    fun getGroupInfo(groupId: String): Single<Pair<User, Int>> = fetch(groupId).map { (info, users) ->
        val user = User()
        user.setUid(groupId)
        user.setUserName(info.child("name").getValue(String::class.java) ?: "")
        user.setThumbImg(info.child("thumbImg").getValue(String::class.java) ?: "")
        user.setPhoto(info.child("photo").getValue(String::class.java))
        user.setGroupBool(true)
        Pair(user, users.childrenCount.toInt())
    }

    /** The signed-in user joins as a member (not admin), then the group is stored locally. */
    fun joinGroup(groupId: String): Completable =
        TaskAwaiter.setValue(DatabaseRefs.groupsRoot.child(groupId).child("users").child(UserSession.uid), false)
            .andThen(fetchAndCreateGroup(groupId))

    /** fetchAndCreateGroup, then the stored group user (the call screen shows its name). */
    fun fetchAndCreate(groupId: String): Single<User> = fetchAndCreateGroup(groupId)
        .andThen(Single.fromCallable { ChatRepository.getInstance().getUserByUid(groupId) })

    /** A new group photo (the profile photo screen): uploaded, then its URL and thumbnail at groups/<id>/info. */
    fun changeGroupPhoto(localPath: String, groupId: String): Completable = UserSession().uploadPhoto(localPath)
        .flatMapCompletable { (thumb, _, url) ->
            TaskAwaiter.updateChildren(DatabaseRefs.groupsRoot.child(groupId).child("info"), mapOf("photo" to url, "thumbImg" to thumb))
        }
    /** [uid] leaves the group: its entry under groups/<id>/users is removed. */
    fun exitGroup(groupId: String, uid: String): Completable =
        TaskAwaiter.setValue(DatabaseRefs.groupsRoot.child(groupId).child("users").child(uid), null)

    /**
     * The group's members: the signed-in user as Preferences holds it, the others as stored here,
     * or as users/<uid> holds them when this device does not know them yet.
     */
    private fun members(users: DataSnapshot): Single<List<User>> =
        io.reactivex.Observable.fromIterable(users.children.mapNotNull { it.key }).concatMapSingle { uid ->
            if (uid == UserSession.uid) Single.just(app.util.Preferences.getCurrentUser())
            else ChatRepository.getInstance().getUserByUid(uid)?.let { Single.just(it) }
                ?: TaskAwaiter.singleValue(DatabaseRefs.usersRef.child(uid))
                    .map { snapshot -> (snapshot.getValue(User::class.java) ?: User()).also { it.setUid(uid) } }
        }.toList()

    private fun fetch(groupId: String): Single<Pair<DataSnapshot, DataSnapshot>> = Single.zip(
        TaskAwaiter.singleValue(DatabaseRefs.groupsRoot.child(groupId).child("info")),
        TaskAwaiter.singleValue(DatabaseRefs.groupsRoot.child(groupId).child("users")),
        BiFunction { info: DataSnapshot, users: DataSnapshot -> Pair(info, users) })
}
