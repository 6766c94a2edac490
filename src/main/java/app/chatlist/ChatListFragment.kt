/*
 * Shows the user's chats from a sorted Realm query in a RecyclerView and keeps each row live while
 * the fragment is resumed. Firebase value listeners on message status, voice-message status and
 * typing status write results into Realm or straight into visible view holders. Group typing
 * instead arrives through ChatMembersTracker callbacks. onResume registers every listener and
 * onPause removes them, so updates arrive only while the list is in the foreground. A long press
 * starts a contextual action mode over a selection list that drives delete, mute and exit-group
 * actions.
 */
package app.chatlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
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
import app.discover.MainViewModel
import callbacks.ChatListCallbacks
import app.message.MessageTypes
import app.messaging.TypingText
import app.status.UserSession
import app.status.GroupManager
import app.ui.BaseFragment
import app.util.ChatMembersTracker
import app.util.DatabaseRefs
import app.util.ListenerManager
import app.util.NetworkUtils
import app.util.Preferences
import app.chat.support.ChatRepository as RealmRepository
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
import io.reactivex.disposables.CompositeDisposable
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

/**
 * Acts as the adapter's item listener, the action-mode callback and the group typing tracker's
 * listener, so all row events and selection changes come back through this one object.
 */
class ChatListFragment : BaseFragment(), ChatMembersTracker.MemberChangeListener, ActionMode.Callback,
    ChatsAdapter.ChatItemListener {

    private var recyclerView: RecyclerView? = null
    /**
     * Set only in setupRecyclerView; the typing callbacks write into its typingStatHashmap keyed
     * by chat id.
     */
    var adapter: ChatsAdapter? = null
        private set
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Each of these listener fields is a single instance shared by every registered reference, and
     * it recovers the chat and message ids from the snapshot path rather than from captured state.
     */
    private var voiceStatListener: ValueEventListener? = null
    private var messageStatListener: ValueEventListener? = null
    /**
     * Filled with one tracker per member group in addTypingListeners; onPause calls stopTracking
     * on each.
     */
    private var typingListeners: ArrayList<ChatMembersTracker>? = null
    /**
     * Created in onViewCreated and collects every Firebase registration so onPause can remove them
     * all with one call.
     */
    private var listenerManager: ListenerManager? = null
    override var adView: AdView? = null
    /**
     * Assigned in onAttach with a safe cast, so it stays null when the host context does not
     * implement ChatListCallbacks.
     */
    private var callbacks: ChatListCallbacks? =
        null //notify the parent class (the activity) when an action mode is started
    /**
     * Menu of the current action mode, kept so selection changes can toggle item visibility and
     * the mute icon without a prepare pass.
     */
    private var optionsMenu: Menu? = null
    private val viewModel: MainViewModel by activityViewModels()
    /**
     * Live sorted results from RealmRepository; the typing callbacks use indexOf on it to get the
     * adapter position of a chat.
     */
    var chats: RealmResults<Chat>? = null
        private set
    /**
     * Non-null exactly while the contextual action mode is shown; isActionModeActive reads it.
     */
    private var actionMode: ActionMode? = null
    /**
     * Registered on chats in onResume and removed in onPause.
     */
    private var chatsChangeListener: OrderedRealmCollectionChangeListener<RealmResults<Chat>>? =
        null
    private var typingListener: ValueEventListener? = null
    private val statusViewModel: StatusViewModel by activityViewModels()
    /**
     * Chats selected in action mode, in click order; the delete, mute and exit handlers iterate
     * it.
     */
    private val selectedChats: ArrayList<Chat> = ArrayList()
    private val chatTasks: GroupManager = GroupManager()
    /**
     * Holds the exit-group subscriptions.
     */
    override val disposables: CompositeDisposable = CompositeDisposable()

    override val isCallsAdEnabled: Boolean
        get() = resources.getBoolean(R.bool.is_calls_ad_enabled)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container.
        val root = inflater.inflate(R.layout.fragment_chats, container, false)
        bindViews(root)
        return root
    }

    private fun bindViews(root: View) {
        recyclerView = root.findViewById(R.id.rv_chats)
        adView = root.findViewById(R.id.ad_view)
    }

    /**
     * Order matters: listenerManager and chats must exist before the adapter is built, and the
     * listener objects must exist before onResume registers them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listenerManager = ListenerManager()
        chats = RealmRepository.getInstance().allChats
        setupRecyclerView()
        createTypingListener()
        createVoiceStatListener()
        createMessageStatListener()
        createChatsChangeListener()
        // The search observer below filters rows with every new query from the shared
        // MainViewModel.
        loadAd(adView)

        //filter search
        viewModel.getMessageData().observe(viewLifecycleOwner) { searchQuery: String ->
            filterChats(
                searchQuery
            )
        }
    }

    /**
     * Only the first insertion range is inspected, and only its start index. Example: a new chat
     * sorted to position 0 whose last message has stat 0 or 1 gets a listener on
     * messageStat/chatId/messageId.
     */
    private fun createChatsChangeListener() {
        chatsChangeListener =
            OrderedRealmCollectionChangeListener<RealmResults<Chat>> { chats: RealmResults<Chat>, changeSet: OrderedCollectionChangeSet ->
                val insertions =
                    changeSet.insertionRanges
                if (insertions.isNotEmpty()) {
                    val chat = chats[insertions[0].startIndex]
                    val message = chat!!.lastMessage
                    // Reads as (message not null and stat 0) or (message not null and stat 1);
                    // stats 2 and above never register here.
                    if (message != null && message.messageStatValue == 0 || message != null && message.messageStatValue == 1
                    ) //register message stat to listen if this message received
                        addMessageStatListener(chat.chatId, message)
                }
            }
    }

    /**
     * The listener is attached at messageStat/chatId/messageId, so the snapshot key is the last
     * path segment and the parent's key is the chat id.
     */
    private fun createMessageStatListener() {
        messageStatListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node yields a null value and is ignored, so nothing is written to
                // Realm.
                if (dataSnapshot.value == null) return
                val updatedStat = dataSnapshot.getValue(Int::class.java)!!
                val chatIdAndMessageId = dataSnapshot.key
                val chatId = dataSnapshot.ref.parent!!.key
                // The new stat value is stored locally; Realm change notifications then refresh
                // the row.
                RealmRepository.getInstance()
                    .setMessageTypeByPacketId(chatIdAndMessageId, chatId, updatedStat)
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }
    }

    /**
     * Registered at typingStat/chatId/ownUid, so the parent key is the other user's id, which
     * addTypingListeners uses as the chat id for one-to-one chats.
     */
    private fun createTypingListener() {
        typingListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.value == null) return
                val typingStatus = dataSnapshot.getValue(
                    Int::class.java
                )!!
                val friendId = dataSnapshot.ref.parent!!.key
                // A Chat carrying only the chat id is built just to look up its position with
                // indexOf.
                val chat = Chat()
                chat.chatId = friendId
                val index =
                    chats?.indexOf(chat) ?: -1 //we use the index because we need the view holder and to get the view holder we need the adapter position

                // Chats not in the current results are ignored.
                if (index == -1) return

                // No view holder means the row is off screen; the method returns before touching
                // typingStatHashmap, so status changes for off-screen rows are not recorded.
                val viewHolder =
                    recyclerView!!.findViewHolderForAdapterPosition(index) as ChatsAdapter.ChatViewHolder?
                        ?: return
                val typingStatuses = adapter!!.typingStatHashmap
                typingStatuses[chat.chatId] = typingStatus
                val typingText = viewHolder.typingText
                val lastMessageText = viewHolder.lastMessageText
                val readTagIcon = viewHolder.readTagImage
                // Status 1 shows the typing string and 2 the recording string; any other value
                // falls to the restore branch.
                if (typingStatus == 1 || typingStatus == 2) {
                    lastMessageText.visibility = View.GONE
                    readTagIcon.visibility = View.GONE
                    typingText.visibility = View.VISIBLE
                    val text: String
                    text = if (typingStatus == 1) {
                        resources.getString(R.string.typing)
                    } else if (typingStatus == 2) {
                        resources.getString(R.string.recording)
                    } else {
                        return
                    }
                    typingText.text = text
                } else {
                    //stopped typing or recording: bring back the lastMessageText view
                    adapter!!.typingStatHashmap.remove(chat.chatId)
                    typingText.visibility = View.GONE
                    lastMessageText.visibility = View.VISIBLE
                    // The read tag is shown again only for the current user's own last message
                    // whose type is neither 9999 nor a group event type.
                    val lastMessage =
                        chats!![index].lastMessage
                    if (lastMessage != null && lastMessage.type != 9999
                        && !MessageTypes.isGroupEventType(
                            lastMessage.type
                        ) && lastMessage.fromId == UserSession.uid
                    ) readTagIcon.visibility = View.VISIBLE
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
    }

    /**
     * Any non-null value at voiceMessageStat/chatId/messageId marks that message as read in Realm;
     * the stored value itself is not inspected.
     */
    private fun createVoiceStatListener() {
        voiceStatListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.value == null) return
                val messageId = dataSnapshot.key
                val chatId = dataSnapshot.ref.parent!!.key
                RealmRepository.getInstance().markMessageFlagByPacketId(messageId, chatId)
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
    }

    private fun setupRecyclerView() {
        // The adapter reads the same RealmResults held in chats and reports clicks, long clicks
        // and binds back to this fragment.
        adapter = ChatsAdapter(chats, true, requireActivity(), this)
        layoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.adapter = adapter
    }

    /**
     * Everything registered here is removed in onPause.
     */
    override fun onResume() {
        super.onResume()
        addTypingListeners()
        addVoiceStatListeners()
        addMessageStatListeners()
        // Attached after the bulk registrations, so only insertions made while resumed reach
        // addMessageStatListener.
        chats?.addChangeListener(chatsChangeListener)
    }

    private fun addMessageStatListeners() {
        for (chat in chats.orEmpty()) {
            val lastMessage = chat.lastMessage
            // Chats without a user are skipped before the message checks.
            val user = chat.user ?: continue
            if (lastMessage == null) continue

            //skip messages without an id, broadcasts and messages whose stat is already 3
            if (lastMessage.messageId == null || lastMessage.type == 0 || user.isBroadcastBool || lastMessage.type == 9999 || lastMessage.messageStatValue == 3) continue
            Log.e(
                "123465498456478 257 ",
                "addMessageStatListener: " + chat.chatId + "----" + lastMessage.messageId + "---" + lastMessage.messageStatValue
            )
            // One listener per remaining chat, on that chat's last message only.
            val ref =
                DatabaseRefs.messageStat.child(chat.chatId)
                    .child(lastMessage.messageId)
            listenerManager!!.addValueListener(ref, messageStatListener)
        }
    }

    /**
     * Single-chat variant used by the change listener; it checks only type 9999 and stat 3, not
     * type 0, broadcasts or a null message id.
     */
    private fun addMessageStatListener(chatId: String, lastMessage: Message?) {
        if (
            lastMessage != null &&
            lastMessage.type != 9999 &&
            lastMessage.messageStatValue != 3
        ) {
            val ref =
                DatabaseRefs.messageStat.child(chatId).child(lastMessage.messageId)
            listenerManager!!.addValueListener(ref, messageStatListener)
        }
    }

    /**
     * Without a logged-in user no typing listeners are registered.
     */
    private fun addTypingListeners() {
        if (!UserSession.isLoggedIn()) return
        for (chat in chats!!) {
            val user = chat.user ?: continue
            // Groups the user still belongs to get a ChatMembersTracker, which reports through
            // onMemberChanged and onAllMembersLeft; every other chat listens at
            // typingStat/uid/ownUid.
            if (user.isGroupBool && user.group.isMember) {
                if (typingListeners == null) typingListeners =
                    ArrayList()
                typingListeners!!.add(ChatMembersTracker(user.group.groupId, user.uid, this))
            } else {
                val chatId = user.uid
                val ref = DatabaseRefs.rootRef.child("typingStat")
                    .child(chatId).child(UserSession.uid)
                listenerManager!!.addValueListener(ref, typingListener)
            }
        }
    }

    /**
     * Only the current user's own audio messages that are not yet seen, in chats that are not
     * broadcasts, get a voice status listener.
     */
    private fun addVoiceStatListeners() {
        for (chat in chats!!) {
            val lastMessage = chat.lastMessage
            val user = chat.user
            if (user == null || user.isBroadcastBool || lastMessage == null || lastMessage.type == 9999 || !lastMessage.isAudioType || lastMessage.fromId != UserSession.uid || lastMessage.hasVoiceMessageSeen()) continue
            val ref =
                DatabaseRefs.voiceMessageStat.child(lastMessage.chatId)
                    .child(lastMessage.messageId)
            listenerManager!!.addValueListener(ref, voiceStatListener)
        }
    }

    override fun onPause() {
        super.onPause()
        // Removing listeners first stops Firebase callbacks from touching view holders while
        // paused.
        listenerManager!!.removeAllListeners()
        if (typingListeners != null) for (tracker in typingListeners!!) tracker.stopTracking()
        chats?.removeChangeListener(chatsChangeListener)
        adapter?.clearSelection()
        // Finishing the mode triggers onDestroyActionMode, which empties selectedChats.
        if (actionMode != null) actionMode!!.finish()
    }

    /**
     * Group counterpart of the typing listener's restore branch: hides the typing text, shows the
     * last message and restores the read tag under the same rules.
     */
    override fun onAllMembersLeft(groupId: String) {
        val chat = Chat()
        chat.chatId = groupId
        val index = chats!!.indexOf(chat)

        if (index == -1) return
        val friend = chats!![index]
        val viewHolder =
            recyclerView!!.findViewHolderForAdapterPosition(index) as ChatsAdapter.ChatViewHolder? ?: return
        val typingText = viewHolder.typingText
        val lastMessageText = viewHolder.lastMessageText
        val readTagIcon = viewHolder.readTagImage
        adapter!!.typingStatHashmap.remove(friend!!.chatId)
        typingText.visibility = View.GONE
        lastMessageText.visibility = View.VISIBLE
        val lastMessage = chats!![index].lastMessage

        if (lastMessage != null && lastMessage.type != 9999
            && !MessageTypes.isGroupEventType(
                lastMessage.type
            ) && lastMessage.fromId == UserSession.uid
        ) readTagIcon.visibility = View.VISIBLE
    }

    /**
     * Shows "<userName> is <TypingText>" for status 1 or 2. For other statuses only the map entry
     * changes, and the row is restored by onAllMembersLeft.
     */
    override fun onMemberChanged(typingStatus: Int, groupId: String, userTyping: User?) {
        val chat = Chat()
        chat.chatId = groupId
        val index = chats!!.indexOf(chat)

        if (index == -1) return
        // A null user returns before the map is updated.
        if (userTyping == null) return
        val friend = chats!![index]
        val viewHolder =
            recyclerView!!.findViewHolderForAdapterPosition(index) as ChatsAdapter.ChatViewHolder? ?: return
        // Written before the status check, so non-typing values are stored too.
        adapter!!.typingStatHashmap[friend!!.chatId] = typingStatus
        val typingText = viewHolder.typingText
        val lastMessageText = viewHolder.lastMessageText
        val readTagIcon = viewHolder.readTagImage
        if (typingStatus == 1 || typingStatus == 2) {
            lastMessageText.visibility = View.GONE
            readTagIcon.visibility = View.GONE
            typingText.visibility = View.VISIBLE
            val message: String =
                userTyping.userName + " is " + TypingText.text(activity, typingStatus)
            typingText.text = message
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released only when the fragment is destroyed, not when its view is
        // destroyed.
        adapter?.release()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Safe cast so a host without ChatListCallbacks leaves callbacks null instead of throwing.
        callbacks = context as? ChatListCallbacks
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        actionMode = mode
        mode.menuInflater.inflate(R.menu.menu_action_chat_list, menu)
        optionsMenu = menu
        // Starts at 1; selectItem and deselectItem rewrite the title with the current count.
        mode.title = "1"
        return true
    }

    /**
     * Returning false reports no menu change here; visibility is set directly on optionsMenu by
     * updateActionModeState.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    /**
     * Returns true for every item, so the click is treated as handled even for ids not listed.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.menu_item_delete -> {
                showDeleteConfirmation()
            }
            R.id.menu_item_mute -> {
                toggleMute()
            }
            R.id.exit_group_item -> {
                showExitGroupConfirmation()
            }
        }
        return true
    }

    override fun onDestroyActionMode(actionMode: ActionMode) {
        // The parameter shadows the field, so this is required to clear the field.
        this.actionMode = null //ActionMode finished
        selectedChats.clear()
        adapter?.clearSelection()
    }

    //find if all selected chats are groups or not(used for showing exit_group menu)
    private fun allSelectedAreGroups(): Boolean {
        // True only when the selection is non-empty and every chat is a group the user belongs to.
        // Example: a member group plus a one-to-one chat gives false; an empty selection gives
        // false.
        var atLeastOneGroup = false
        for (chat in selectedChats) {
            val user = chat.user
            if (user.isGroupBool && user.group.isMember)
                atLeastOneGroup = true else return false
        }
        return atLeastOneGroup
    }

    private fun showDeleteConfirmation() {
        // Both buttons are labelled with an HTML font tag in colorPrimary.
        val color = if (context == null) null else resources.getColor(R.color.colorPrimary)
        AlertDialog.Builder(
            requireActivity()
        )
            .setTitle(R.string.confirmation)
            .setMessage(R.string.delete_conversation_confirmation)
            .setNegativeButton(
                Html.fromHtml("<font color=" + color + ">" + resources.getString(R.string.no) + "</font>"),
                null
            )
            .setPositiveButton(
                Html.fromHtml("<font color=" + resources.getColor(R.color.colorPrimary) + ">" + resources.getString(R.string.yes) + "</font>")
            ) { dialogInterface, i ->
                for (chat in selectedChats) RealmRepository.getInstance()
                    .deleteChat(chat.chatId)
                // Must follow the loop, because finishing the mode clears selectedChats.
                finishActionMode()
            }.show()
    }

    private fun showExitGroupConfirmation() {
        // When offline the method returns without showing a dialog or a message.
        if (!NetworkUtils.isOnline(MyApp.context())) return
        AlertDialog.Builder(
            requireContext()
        )
            .setTitle(R.string.confirmation)
            .setMessage(R.string.exit_group)
            .setNegativeButton(
                Html.fromHtml("<font color=" + resources.getColor(R.color.colorPrimary) + ">" + resources.getString(R.string.no) + "</font>"),
                null
            )
            .setPositiveButton(
                Html.fromHtml("<font color=" + resources.getColor(R.color.colorPrimary) + ">" + resources.getString(R.string.yes) + "</font>")
            ) { dialogInterface, i ->
                for (chat in selectedChats) {
                    val groupId = chat.chatId
                    // Each subscription captures its own chat, so finishing the mode below does
                    // not affect callbacks that are still pending.
                    disposables.add(chatTasks.exitGroup(groupId, UserSession.uid)
                        .subscribe({
                            //user left the group
                            RealmRepository.getInstance().leaveGroup(chat.chatId)
                            val groupEvent = GroupEvent(
                                Preferences.getUid(),
                                4,
                                null
                            )
                            groupEvent.createGroupEvent(chat.user, null)
                        }) { throwable: Throwable? ->
                            Toast.makeText(
                                requireContext(),
                                R.string.error,
                                Toast.LENGTH_SHORT
                            ).show()
                        })
                }
                // Runs as soon as all requests are subscribed, before any result arrives.
                finishActionMode()
            }.show()
    }

    /**
     * Each chat flips its own state, so a mixed selection swaps both. Example: muted A and unmuted
     * B become unmuted A and muted B.
     */
    private fun toggleMute() {
        for (chat in selectedChats) {
            val isMuted = chat.isMuted
            RealmRepository.getInstance().setChatMuted(chat.chatId, !isMuted)
        }
        finishActionMode()
    }

    private fun finishActionMode() {
        if (actionMode != null) actionMode!!.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun filterChats(query: String) {
        // The query comes from MainViewModel.messageData; the adapter applies it to its rows.
        super.filterChats(query)
        adapter?.filter(query)
    }

    override fun onItemClick(chat: Chat, view: View, name: String) {
        // In action mode a click toggles selection; a click that empties the selection ends the
        // mode in deselectItem.
        if (isActionModeActive) {
            //add item as selected if it's not selected and show action mode
            //remove item if it's already selected and finish action mode
            val alreadySelected = selectedChats.contains(chat)
            if (alreadySelected) {
                deselectItem(view, chat)
            } else {
                selectItem(view, chat)
            }
        } else {
            val user = chat.user
            if (user != null) {
                // Opens the conversation with the row's display name under "uName" and the user id
                // under "uid"; chats without a user do nothing.
                val intent = Intent(context, ChatActivity::class.java)
                intent.putExtra("uName", name)
                intent.putExtra("uid", user.uid)
                startActivity(intent)
            }
        }
    }

    override fun onUserPhotoClick(user: User) {
        val intent = Intent(requireContext(), ProfilePhotoDialog::class.java)
        intent.putExtra("uid", user.uid)
        startActivity(intent)
    }

    override fun onItemLongClick(chat: Chat, view: View) {
        // The host is notified before the first item is selected; while the mode is active, long
        // presses are ignored.
        if (!isActionModeActive) {
            callbacks!!.startSelectionMode(this)
            selectItem(view, chat)
        }
    }

    /**
     * Hands the row's user and the int itemView to StatusViewModel; rows without a chat or user
     * are skipped.
     */
    override fun onItemBind(itemView: Int, chat: Chat?) {
        if (chat != null) {
            val user = chat.user
            if (user != null) {
                statusViewModel.bindUser(itemView, user)
            }
        }
    }

    private val isActionModeActive: Boolean
        get() = actionMode != null

    /**
     * Adds the chat to the list, highlights it through the adapter, puts the count in the title
     * and refreshes the menu.
     */
    private fun selectItem(view: View, chat: Chat) {
        selectedChats.add(chat)
        adapter?.selectItem(view, chat)
        val selectionCount = selectedChats.size
        actionMode?.title = "" + selectionCount
        updateActionModeState(selectionCount)
    }

    private fun deselectItem(view: View, chat: Chat) {
        selectedChats.remove(chat)
        adapter?.deselectItem(view, chat)
        actionMode?.title = "" + selectedChats.size
        //if no chats selected finish action mode
        if (selectedChats.isEmpty()) finishActionMode() else updateActionModeState(selectedChats.size)
    }

    //detection if selection state contains group or not(used to hide delete item and hide exit group)
    private fun anySelectedGroup(): Boolean {
        // True as soon as one selected chat is a group the user belongs to; delete is hidden in
        // that case.
        for (chat in selectedChats) {
            val user = chat.user
            if (user.isGroupBool && user.group.isMember
            ) return true
        }
        return false
    }

    private fun anyMuted(): Boolean {
        for (chat in selectedChats) if (chat.isMuted) return true
        return false
    }

    /**
     * With several chats selected, the mute item is hidden if any is muted and otherwise is shown
     * with the unmuted icon. Example: two unmuted chats show ic_volume_off. With
     * one chat the item is shown with that chat's state.
     */
    private fun updateActionModeState(itemCount: Int) {
        if (itemCount > 1) {
            if (anyMuted()) setMuteVisible(false) else {
                setMuteVisible(true)
                setMuteIcon(
                    optionsMenu?.findItem(R.id.menu_item_mute),
                    false
                )
            }
        } else if (itemCount == 1 && selectedChats.size == 1) {
            // a single selection shows the mute item with the chat's current state
            val muted = selectedChats[0].isMuted
            setMuteVisible(true)
            setMuteIcon(optionsMenu?.findItem(R.id.menu_item_mute), muted)
        }
        // Delete and exit visibility is recomputed for every count.
        updateMenuVisibility()
    }

    private fun updateMenuVisibility() {
        //group chats has another action (Exit Group),and another thing they cannot delete the conversation,so they should be hidden
        optionsMenu?.findItem(R.id.menu_item_delete)?.isVisible = !anySelectedGroup()
        // Exit is visible only when every selected chat is a member group.
        optionsMenu?.findItem(R.id.exit_group_item)?.isVisible = allSelectedAreGroups()
    }

    private fun setMuteVisible(visible: Boolean) {
        val muteItem = optionsMenu?.findItem(R.id.menu_item_mute)
        muteItem?.isVisible = visible
    }

    private fun setMuteIcon(item: MenuItem?, muted: Boolean) {
        // A muted chat shows ic_volume_up and an unmuted one shows ic_volume_off; a null item is
        // ignored.
        item?.setIcon(if (muted) R.drawable.ic_volume_up else R.drawable.ic_volume_off)
    }
}
