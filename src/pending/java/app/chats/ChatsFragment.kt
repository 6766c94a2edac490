/*
 * Shows every locally stored chat in a RecyclerView and layers live state from the Firebase
 * Realtime Database on top: typing or recording indicators, voice-message played flags and message
 * delivery status. The listeners are built once in onViewCreated, attached in onResume through
 * StatListenerManager and ActiveUsersTracker, and detached in onPause, so remote observation runs
 * only while the fragment is resumed. Typing callbacks store the status in the adapter's
 * typingStatHashmap and edit the visible view holder directly, while message and voice callbacks
 * write through ChatRepository. A long press starts a contextual action mode; selectedChats is the
 * shared state behind its title, menu items and the delete, mute and exit-group actions.
 */
package app.chats

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.chat.support.ActiveUsersTracker
import app.util.Preferences
import app.chat.support.ChatRepository
import app.util.DatabaseRefs
import app.util.NetworkUtils
import app.chat.support.StatListenerManager
import app.data.ChatRepositoryRx
import app.status.UserSession
import callbacks.ChatListCallbacks
import app.main.MainViewModel
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import app.message.MessageTypes
import app.messaging.TypingText
import com.devlomi.fireapp.activities.ProfilePhotoDialog
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp
import com.google.android.gms.ads.AdView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.town.chat.R
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

/**
 * Acts as its own ActionMode callback and as the listener for the adapter and the group trackers,
 * so selection, row clicks and group typing events all arrive in this one object.
 */
class ChatsFragment : BaseFragment(),
    ActionMode.Callback,
    ChatsAdapter.ChatsAdapterListener,
    ActiveUsersTracker.TrackerCallback {

    /**
     * Scoped to the host activity: sharedViewModel supplies search text and chatsViewModel starts
     * calls.
     */
    private val sharedViewModel: MainViewModel by activityViewModels()
    private val chatsViewModel: ChatsViewModel by activityViewModels()

    /**
     * Live Realm results from ChatRepository; indexes found in this list are passed straight to
     * findViewHolderForAdapterPosition by the typing callbacks.
     */
    private var chats: RealmResults<Chat>? = null
    private val chatRepository = ChatRepositoryRx()
    /**
     * Returned by getDisposables; exitSelectedGroups adds its leave-group subscriptions here.
     */
    private val disposables = DisposableBag()

    private var adapter: ChatsAdapter? = null
    private var chatsChangeListener: OrderedRealmCollectionChangeListener<RealmResults<Chat>>? = null
    private var messageStatListener: ValueEventListener? = null
    private var typingListener: ValueEventListener? = null
    private var voiceStatListener: ValueEventListener? = null
    /**
     * Created lazily by observeTypingStats on the first active group, appended to on every resume,
     * and each entry has removeListener called in onPause.
     */
    private var groupTypingManagers: MutableList<ActiveUsersTracker>? = null

    /**
     * Built in onViewCreated; onPause and the observe methods dereference it with !!, so they must
     * not run before that.
     */
    private var statListenerManager: StatListenerManager? = null
    private var hostCallbacks: ChatListCallbacks? = null
    /**
     * Non-null exactly while the contextual mode is open; isActionModeActive is derived from it.
     */
    private var actionMode: ActionMode? = null
    private var actionMenu: Menu? = null
    /**
     * Chats picked in action mode; its size becomes the mode title, and onDestroyActionMode clears
     * it.
     */
    private val selectedChats = mutableListOf<Chat>()
    private var adView: AdView? = null

    private var chatsRecyclerView: RecyclerView? = null

    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Throws if read before bindViews has found the list view.
     */
    private val recyclerView: RecyclerView
        get() = chatsRecyclerView!!


    // ================== Lifecycle ==================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_chats, container, false)
        // Binding here lets onViewCreated use chatsRecyclerView and the ad view right away.
        bindViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        statListenerManager = StatListenerManager()

        // Must be assigned before setupRecyclerView, because the adapter is constructed with this
        // list.
        chats = ChatRepository.getInstance().getAllChats()
        setupRecyclerView()
        initTypingListener()
        initVoiceStatListener()
        initMessageStatListener()
        initChatsChangeListener()
        // Passes the ad view that bindViews stored through setAdView.
        loadAd(getAdView())

        // Search text from the activity view model is forwarded to the adapter filter via
        // onSearchQuery.
        sharedViewModel.textEvents.observe(viewLifecycleOwner) { query ->
            onSearchQuery(query)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Adapter listeners stay registered until the fragment itself is destroyed, not just its
        // view.
        adapter?.unregisterListeners()
    }

    override fun onResume() {
        super.onResume()
        // Each resume registers fresh Firebase listeners; they are matched by the removals in
        // onPause.
        observeTypingStats()
        observeVoiceStats()
        observeBroadcastStats()
        chats?.addChangeListener(chatsChangeListener)
    }

    override fun onPause() {
        super.onPause()
        // Detaches every listener added through the manager; the !! throws if onViewCreated never
        // ran.
        statListenerManager!!.removeListeners()
        groupTypingManagers?.forEach { it.removeListener() }
        chats?.removeChangeListener(chatsChangeListener)
        // Finishing the mode triggers onDestroyActionMode, so no selection survives a pause.
        adapter?.clearSelection()
        actionMode?.finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This stays null when the host does not implement ChatListCallbacks.
        hostCallbacks = context as? ChatListCallbacks
    }


    // ================== Init ==================

    private fun initMessageStatListener() {
        messageStatListener = MessageStatListener()
    }

    private fun initChatsChangeListener() {
        // Registered on chats in onResume and removed in onPause.
        chatsChangeListener = OrderedRealmCollectionChangeListener { results, changeSet ->
            onChatsChanged(results, changeSet)
        }
    }

    private fun initTypingListener() {
        // Listens on typingStat/{otherUid}/{myUid}; for typingStat/abc/me the parent key "abc" is
        // what gets looked up as the chat id.
        typingListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing node carries no status, so nothing is changed.
                if (snapshot.value == null) return

                val status = snapshot.getValue(Int::class.java)!!
                val parentRef = snapshot.ref.parent!!

                // A Chat holding only chatId is used as a search key; indexOf finds the row only
                // if Chat equality compares chatId.
                val chat = Chat().apply { chatId = parentRef.key }
                val index = chats?.indexOf(chat) ?: -1
                if (index == -1) return

                // Rows off screen have no holder, so the method returns before recording their
                // status in typingStatHashmap.
                val holder =
                    recyclerView.findViewHolderForAdapterPosition(index) as ChatsAdapter.ChatViewHolder?
                        ?: return

                adapter!!.typingStatHashmap[chat.chatId] = status

                // Values 1 and 2 show the typing or recording text; any other value clears the
                // indicator.
                when (status) {
                    1, 2 -> { // Typing or Recording
                        holder.lastMessageText.visibility = View.GONE
                        holder.statusImage.visibility = View.GONE
                        holder.typingText.visibility = View.VISIBLE
                        val textRes = if (status == 1) R.string.typing else R.string.recording
                        holder.typingText.text = resources.getString(textRes)
                    }

                    else -> { // No status
                        adapter!!.typingStatHashmap.remove(chat.chatId)
                        holder.typingText.visibility = View.GONE
                        holder.lastMessageText.visibility = View.VISIBLE

                        // Restores the status icon only for the user's own last message, skipping
                        // type 9999 and group event types.
                        val msg = chats!![index]!!.getLastMessageObject()
                        if (msg != null && msg.type != 9999 && !MessageTypes.isGroupEventType(msg.type)) {
                            if (msg.senderId == UserSession.uid) {
                                holder.statusImage.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        }
    }

    private fun initVoiceStatListener() {
        voiceStatListener = VoiceStatListener()
    }

    // ================== Observing Stats ==================

    private fun observeTypingStats() {
        // Nothing is observed when no user is signed in.
        if (!UserSession.isLoggedIn()) return

        for (chat in chats!!) {
            val user = chat.user ?: continue

            // Active groups get an ActiveUsersTracker that calls back onUserUpdate or onEmpty;
            // every other chat gets a single typing path listener.
            if (user.isGroupBool && user.group.isActive) {
                if (groupTypingManagers == null) {
                    groupTypingManagers = mutableListOf()
                }
                val manager = ActiveUsersTracker(user.group.groupId, user.uid, this)
                groupTypingManagers!!.add(manager)
            } else {
                val uid = user.uid
                val ref = DatabaseRefs.rootRef.child("typingStat")
                    .child(uid)
                    .child(UserSession.uid)
                statListenerManager!!.addListener(ref, typingListener)
            }
        }
    }

    private fun observeVoiceStats() {
        for (chat in chats!!) {
            val msg = chat.getLastMessageObject() ?: continue
            val user = chat.user ?: continue

            // Only the user's own unplayed voice messages in non-broadcast chats are watched, so
            // played ones cost no listener.
            if (user.isBroadcastBool || msg.type == 9999 || !msg.isVoiceMessage) continue
            if (msg.senderId != UserSession.uid || msg.isVoicePlayed) continue

            val ref = DatabaseRefs.voiceMessageStat.child(msg.chatId).child(msg.messageId)
            statListenerManager!!.addListener(ref, voiceStatListener)
        }
    }

    private fun observeMessageStat(chatId: String, message: Message?) {
        // A null message, type 9999 or status 3 adds no listener.
        if (message == null || message.type == 9999 || message.status == 3) return

        val ref = DatabaseRefs.messageStat.child(chatId).child(message.messageId)
        statListenerManager!!.addListener(ref, messageStatListener)
    }

    private fun observeBroadcastStats() {
        // Unlike the other observe methods, a null chat list is treated as empty here.
        for (chat in chats ?: emptyList()) {
            val msg = chat.getLastMessageObject() ?: continue
            val user = chat.user ?: continue

            if (!user.isBroadcastBool || msg.type == 9999 || msg.status == 3) continue

            val ref = DatabaseRefs.messageStat.child(chat.chatId).child(msg.messageId)
            statListenerManager!!.addListener(ref, messageStatListener)
        }
    }

    // ================== Listeners ==================

    private fun onChatsChanged(list: RealmResults<Chat>, changeSet: OrderedCollectionChangeSet) {
        // Only the start of the first change range is read; for ranges [(2, 3)] just row 2 is
        // checked.
        val ranges = changeSet.changeRanges
        if (ranges.isEmpty()) return

        val changedChat = list[ranges[0].startIndex]!!
        val msg = changedChat.getLastMessageObject()

        // Status 0 or 1 on the changed chat's last message adds a message status listener for it.
        if ((msg != null && msg.status == 0) ||
            (msg != null && msg.status == 1)
        ) {
            observeMessageStat(changedChat.chatId, msg)
        }
    }

    override fun onSearchQuery(query: String?) {
        super.onSearchQuery(query)
        adapter?.filter(query)
    }

    /**
     * Called by ActiveUsersTracker with event as the typing status and user as the member doing
     * it.
     */
    override fun onUserUpdate(event: Int, chatId: String, user: User?) {
        val chat = Chat().apply { this.chatId = chatId }
        val index = chats!!.indexOf(chat)
        if (index == -1) return
        // The index lookup runs first, so a null user still needs a matching chat before being
        // ignored.
        if (user == null) return

        val updatedChat = chats!![index]!!
        val holder = recyclerView.findViewHolderForAdapterPosition(index) as ChatsAdapter.ChatViewHolder? ?: return

        val adapter = adapter!!
        val newStatus = event

        adapter.typingStatHashmap[updatedChat.chatId] = newStatus

        // Only 1 and 2 change the row; other values are stored in typingStatHashmap without
        // touching the view.
        when (newStatus) {
            1, 2 -> { // Typing/Recording
                holder.lastMessageText.visibility = View.GONE
                holder.statusImage.visibility = View.GONE
                holder.typingText.visibility = View.VISIBLE
                // Prefixes the member name, giving text such as the user name followed by " is "
                // and the TypingText wording for the status.
                holder.typingText.text = "${user.userName} is ${TypingText.text(context, newStatus)}"
            }
        }
    }

    /**
     * Called when a group has no one typing; resets the row the same way as the typing listener's
     * clearing branch.
     */
    override fun onEmpty(chatId: String) {
        val chat = Chat().apply { this.chatId = chatId }
        val index = chats!!.indexOf(chat)
        if (index == -1) return

        val updatedChat = chats!![index]!!
        val holder = recyclerView.findViewHolderForAdapterPosition(index) as ChatsAdapter.ChatViewHolder? ?: return

        val adapter = adapter!!

        // Remove typing status from hashmap
        adapter.typingStatHashmap.remove(updatedChat.chatId)

        holder.typingText.visibility = View.GONE
        holder.lastMessageText.visibility = View.VISIBLE

        val chat2 = chats!![index]!!
        val msg = chat2.getLastMessageObject()
        if (msg != null && msg.type != 9999 && !MessageTypes.isGroupEventType(msg.type) &&
            msg.senderId == UserSession.uid) {
            holder.statusImage.visibility = View.VISIBLE
        }
    }

    /**
     * Declared without inner, so it holds no reference to the fragment; the snapshot key is the
     * message id and its parent key the chat id.
     */
    private class MessageStatListener : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (snapshot.value == null) return

            val status = snapshot.getValue(Int::class.java)!!
            val packetId = snapshot.key
            val chatId = snapshot.ref.parent!!.key

            // Stores the remote status value locally, keyed by message and chat.
            ChatRepository.getInstance().setMessageTypeByPacketId(packetId, chatId, status)
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    // ================== UI Updates ==================

    private fun setupRecyclerView() {
        // The fragment is passed as the adapter listener, which routes clicks back to onChatClick
        // and the other handlers.
        adapter = ChatsAdapter(chats, true, requireActivity(), this)

        // Setup layout manager
        layoutManager = LinearLayoutManager(context)
        chatsRecyclerView!!.layoutManager = layoutManager

        // Set adapter
        chatsRecyclerView!!.adapter = adapter
    }

    /**
     * Only the positive button deletes; the negative button just closes the dialog.
     */
    private fun showDeleteConfirmation() {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.confirmation)
            .setMessage(R.string.delete_conversation_confirmation)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { dialog, which ->
                deleteSelectedChats(dialog, which)
            }
            .show()
    }

    /**
     * Each selected chat is deleted, then finishing the mode clears the selection.
     */
    private fun deleteSelectedChats(dialog: DialogInterface, which: Int) {
        for (chat in selectedChats) {
            ChatRepository.getInstance().deleteChat(chat.chatId)
        }
        finishActionMode()
    }

    // ================== Actions ==================

    override fun onChatClick(chat: Chat, view: View) {
        // In action mode a tap toggles selection; otherwise it opens ChatActivity for the chat's
        // user.
        if (isActionModeActive) {
            if (selectedChats.contains(chat)) {
                deselectChat(view, chat)
            } else {
                selectChat(view, chat)
            }
        } else if (chat.user != null) {
            val user = chat.user
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("uid", user.uid)
            startActivity(intent)
        }
    }

    override fun onChatLongClick(chat: Chat, view: View) {
        if (!isActionModeActive) {
            // Throws if the host does not implement ChatListCallbacks, since hostCallbacks is then
            // null.
            hostCallbacks!!.startSelectionMode(this)
            selectChat(view, chat)
        }
    }

    override fun onProfilePhotoClick(user: User) {
        val intent = Intent(requireContext(), ProfilePhotoDialog::class.java)
        intent.putExtra("uid", user.uid)
        startActivity(intent)
    }

    override fun onCallClick(callType: Int, chat: Chat?) {
        if (chat == null) {
            return
        }
        val user = chat.user
        if (user != null) {
            chatsViewModel.startCall(callType, user)
        }
    }

    // ================== Action Mode ==================

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        actionMode = mode
        mode.menuInflater.inflate(R.menu.menu_action_chat_list, menu)
        actionMenu = menu
        // Starts at "1" because the long-pressed chat is selected right after.
        mode.title = "1"
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false reports that the menu was not changed.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_delete -> {
                showDeleteConfirmation()
            }
            R.id.exit_group_item -> {
                showExitGroupConfirmation()
            }
            R.id.menu_item_mute -> {
                toggleMuteSelected()
            }
        }
        return true
    }

    /**
     * Runs however the mode ends, including finishActionMode and onPause.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        selectedChats.clear()
        adapter?.clearSelection()
    }

    private fun toggleMuteSelected() {
        for (chat in selectedChats) {
            // Each chat flips its own mute state, so a mixed selection is not set to one value.
            ChatRepository.getInstance().setChatMuted(chat.chatId, !chat.isMutedValue)
        }
        finishActionMode()
    }

    private fun exitSelectedGroups(dialog: DialogInterface, which: Int) {
        for (chat in selectedChats) {
            val chatId = chat.chatId

            // Every leave request is its own subscription: success clears the local group and
            // records a group event, failure shows a toast.
            getDisposables().add(
                chatRepository.leaveGroup(chatId, UserSession.uid)
                    .subscribe(
                        {
                            leaveGroupAndNotify(chat)
                        },
                        { error ->
                            showExitError(error)
                        }
                    )
            )
        }
        // Runs right after subscribing, before any result; the lambdas keep their own chat
        // reference, so clearing selectedChats does not affect them.
        finishActionMode()
    }

    private fun showExitGroupConfirmation() {
        // When offline no dialog is shown and nothing happens.
        if (!NetworkUtils.isOnline(MyApp.context())) return

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.confirmation)
            .setMessage(R.string.exit_group)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { dialog, which ->
                exitSelectedGroups(dialog, which)
            }
            .show()
    }

    private fun leaveGroupAndNotify(chat: Chat) {
        ChatRepository.getInstance().clearGroup(chat.chatId)
        // Creates a group event with type 4 for the chat's user, attributed to the stored uid.
        GroupEvent(Preferences.getUid(), 4, null).createGroupEvent(chat.user, null)
    }

    private fun showExitError(error: Throwable) {
        Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_SHORT).show()
    }

    // ================== Helpers ==================

    private fun selectChat(view: View, chat: Chat) {
        selectedChats.add(chat)
        adapter?.addSelection(view, chat)

        // The title shows the live count, so two selected chats give "2".
        val count = selectedChats.size
        actionMode?.title = count.toString()

        updateActionModeState(count)
    }

    private fun deselectChat(view: View, chat: Chat) {
        selectedChats.remove(chat)
        adapter?.removeSelection(view, chat)
        actionMode?.title = selectedChats.size.toString()

        // Deselecting the last chat ends the mode rather than leaving it empty.
        if (selectedChats.isEmpty()) {
            finishActionMode()
        } else {
            updateActionModeState(selectedChats.size)
        }
    }

    private fun updateActionModeState(selectedCount: Int) {
        // With several selected, the mute item is hidden if any is muted; otherwise it shows the
        // mute icon.
        if (selectedCount > 1) {
            if (anySelectedMuted()) {
                setMuteItemVisible(false)
            } else {
                setMuteItemVisible(true)
                updateMuteIcon(actionMenu?.findItem(R.id.menu_item_mute), false)
            }
        } else if (selectedCount == 1 && selectedChats.size == 1) {
            val isMuted = selectedChats[0].isMutedValue
            setMuteItemVisible(true)
            updateMuteIcon(actionMenu?.findItem(R.id.menu_item_mute), isMuted)
        }
        updateMenuItems()
    }

    private fun updateMenuItems() {
        // Delete is hidden when any active group is selected; exit group shows only if every
        // selection is an active group, so one group plus one private chat hides both.
        actionMenu?.findItem(R.id.menu_item_delete)?.isVisible = !hasGroupSelected()
        actionMenu?.findItem(R.id.exit_group_item)?.isVisible = allSelectedAreGroups()
    }

    private fun setMuteItemVisible(visible: Boolean) {
        val muteItem = actionMenu?.findItem(R.id.menu_item_mute)
        muteItem?.isVisible = visible
    }

    private fun updateMuteIcon(item: MenuItem?, isMuted: Boolean) {
        // A muted chat shows the volume-up icon, the opposite of its current state.
        item?.setIcon(if (isMuted) R.drawable.ic_volume_up else R.drawable.ic_volume_off)
    }

    private fun finishActionMode() {
        actionMode?.finish()
    }

    private val isActionModeActive: Boolean
        get() = actionMode != null

    private fun hasGroupSelected(): Boolean {
        return selectedChats.any {
            val user = it.user
            user.isGroupBool && user.group.isActive
        }
    }

    private fun allSelectedAreGroups(): Boolean {
        // Stays false for an empty selection, so exit group is hidden then.
        var hasGroups = false
        for (chat in selectedChats) {
            val user = chat.user
            if (user.isGroupBool && user.group.isActive) {
                hasGroups = true
            } else {
                return false
            }
        }
        return hasGroups
    }

    private fun anySelectedMuted(): Boolean {
        return selectedChats.any { it.isMutedValue }
    }

    override fun getDisposables(): DisposableBag {
        return disposables
    }

    override fun getAdView(): AdView? {
        return adView
    }

    override fun setAdView(adView: AdView?) {
        this.adView = adView
    }

    override fun isCallsAdEnabled(): Boolean {
        // Read from a boolean resource, so it can differ per build configuration.
        return resources.getBoolean(R.bool.is_calls_ad_enabled)
    }

    private fun bindViews(view: View) {
        chatsRecyclerView = view.findViewById(R.id.rv_chats)
        setAdView(view.findViewById<AdView>(R.id.ad_view))
    }

    fun getChats(): RealmResults<Chat>? {
        return chats
    }

    fun getAdapter(): ChatsAdapter? {
        return adapter
    }

    // ================== Listeners ==================

    private class VoiceStatListener : ValueEventListener {
        /**
         * The snapshot key is the message id and its parent key the chat id; any non-null value
         * sets the message flag locally.
         */
        override fun onDataChange(snapshot: DataSnapshot) {
            if (snapshot.value == null) return

            val packetId = snapshot.key
            val chatId = snapshot.ref.parent!!.key

            ChatRepository.getInstance().markMessageFlagByPacketId(packetId, chatId)
        }

        override fun onCancelled(error: DatabaseError) {}
    }
}
