/*
 * Sends file and media messages from a chat screen, and sets up the chat header and input bar from
 * the other user's friend request status. Each message is built with MessageSender.MessageBuilder,
 * using the quote from getSelectedMessage, then passed by id and chat id to
 * ServiceIntents.sendNetworkRequest. In a group with categories enabled, the send is held back
 * until a category is picked, so it happens later from a dialog's OK handler. loadProfileInfo
 * queries ChatApi and shows or hides the input bar, actions and info views for each status, then
 * always calls the listener it was given. syncUserCategories reads the current member's stored
 * categories from Firebase under groups/<chat uid>/userCategory.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.app.Dialog;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ui.CategorySelectAdapter;
import app.activity.base.BaseActivity;
import app.status.UserSession;
import app.util.CallStarter;
import app.util.ChatMembersTracker;
import app.util.MessageSender;
import app.chat.support.ChatRepository;
import app.util.ServiceIntents;

import com.aghajari.emojiview.view.AXEmojiPager;
import com.bumptech.glide.Glide;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.views.ChatEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import model.Friend;
import data.SelectedContact;
import chat.network.ApiClient;
import chat.network.ChatApi;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.getstream.avatarview.AvatarView;
import io.realm.RealmList;
import io.realm.RealmResults;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import listeners.AudioSeekListener;
import listeners.ContactActionListener;

import notifications.NotificationSender;

/**
 * Implements several listener interfaces so the screen can receive their callbacks. chatUser is
 * the peer or group of this chat, and its group data controls category handling on every send
 * path.
 */
public class ChatActivity extends BaseActivity implements ChatMembersTracker.MemberChangeListener, Interaction, ContactActionListener, AudioSeekListener, NotificationSender.Callback {
    private final SharedElementCallback sharedElementCallback;
    private ImageView emojiButton;
    private ImageView attachButton;
    private ImageView cameraButton;
    private ImageView cameraButton2;
    private ImageView aiToggleButton;
    private CircleImageView avatarImage;
    private AvatarView avatarView;
    private ChatEditText captionInput;
    private TextView nameText;
    private TextView lastSeenText;
    private TextView businessText, descriptionText;
    private ConstraintLayout inputBarLayout;
    private FrameLayout bottomSheetLayout;
    private AXEmojiPager emojiPopup;
    private LinearLayout actionsLayout;
    private View infoView;
    private LinearLayout optionsLayout;
    private TextView blockedText;
    private CardView micCard;
    /**
     * The message being quoted. getSelectedMessage returns it only while bottomSheetLayout is not
     * GONE, so hiding that layout is enough to drop the quote.
     */
    private Message pendingMessage;
    private String titleText;
    private RecyclerView messagesRecycler;
    /**
     * indexOfMessage searches this list with a probe Message that carries only an id. It finds an
     * entry only if Message equality matches on that id; otherwise it gets -1.
     */
    RealmResults<Message> messages;
    LinearLayoutManager layoutManager;
    User chatUser;
    IntentFilter intentFilter;
    CallStarter callManager;
    /**
     * OK handler of the admin category dialog in sendMessagesToAll. With nothing selected it shows
     * a toast and leaves the non-cancelable dialog open. Otherwise it stores the categories on the
     * message, appends its media paths, sends it, updates the badge and dismisses. It does not
     * reset the quote, because sendMessagesToAll does that once after its loop.
     */
    private void saveCategorySelection(RealmList selectedCategories, Message msg, Dialog dialog, View view) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(ChatActivity.this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {

            msg.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(msg, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, msg.getMessageIdValue(), msg.getChatId());

            updateUnreadBadge(msg);
            dialog.dismiss();

        }

    }

    /**
     * Returns -1 (RecyclerView.NO_POSITION) when no item is visible, so callers must allow for a
     * negative index.
     */
    private int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    /**
     * An empty selection leaves selection mode, and a non-empty one refreshes the toolbar. The
     * count is set in both cases, so zero is also recorded.
     */
    private void showMessages(List<Message> items) {

        if (items.isEmpty()) {
            exitSelectionMode();
        } else {
            updateToolbarForSelection(items);
        }

        setSelectedCount(items.size());
    }

    /**
     * pos is the adapter position, and it indexes the same getUserCategories list the adapter
     * shows. The two must stay in the same order or the wrong category is toggled. Unchecking
     * removes the first matching entry.
     */
    private void toggleGroupCategory5(RealmList categories, Boolean status, int pos) {
        if (status) {
            categories.add(chatUser.getGroup().getUserCategories().get(pos));
        } else {
            categories.remove(chatUser.getGroup().getUserCategories().get(pos));

        }
    }

    /**
     * Passes the message id and user uid straight to sendFriendRequestNotification.
     */
    final void relayUpdate(String messageID, String userUid) {
        sendFriendRequestNotification(messageID, userUid);
    }

    // For members who are not admins: drops stored categories missing locally, or asks for one if none is stored
    private void syncUserCategories() {

        // Group admins skip this sync entirely. Only regular members have per-user categories.
        if (!chatUser.getGroup().getAdminUids().contains(UserSession.getUid())) {

            Query userCategoryRef;
            if (chatUser.getGroup().getUserCategories() != null && !chatUser.getGroup().getUserCategories().isEmpty()) {
                // This node holds one child per category id assigned to the current user in this
                // group.
                userCategoryRef = FirebaseDatabase.getInstance().getReference().child("groups").child(chatUser.getUid()).child("userCategory").child(UserSession.getUid());
                userCategoryRef.c(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        for (DataSnapshot userData : dataSnapshot.getChildren()) {

                            // Each child's value is read as a category id string. Ids the local
                            // group does not already hold are added through addGroupUser, and ids
                            // already present are left as they are.
                            String cid = userData.getValue(String.class);
                            if (chatUser.getGroup().getUserCategories().contains(cid)) {
                            } else {
                                ChatRepository.getInstance().addGroupUser(chatUser.getUid(), cid);

                            }

                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {


                    }
                });
            } else {

                // Same node as above. When nothing is held locally, the read only decides whether
                // the member must be asked to choose a category.
                userCategoryRef = FirebaseDatabase.getInstance().getReference().child("groups").child(chatUser.getUid()).child("userCategory").child(UserSession.getUid());
                userCategoryRef.c(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        DataSnapshot user = dataSnapshot;

                        if (user != null) {
                            // The dialog is shown when user.m() returns false, and also when the
                            // snapshot is null.
                            if (!user.m())


                            {
                                showCategoryDialog();
                            }

                        } else {

                            showCategoryDialog();

                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {

                        // A cancelled or failed read also asks the member to choose, so a network
                        // error never leaves them without a category prompt.
                        showCategoryDialog();


                    }
                });

            }


        }


    }

    /**
     * Sends only when the flag is true. isCamera is always false here, so the source file is not
     * marked for deletion.
     */
    private void sendIfChecked(String path, boolean hasCaption) {
        if (hasCaption) {
            sendMessage(path, false);
        }
    }

    /**
     * Same steps as saveCategorySelection, with the parameters in a different order. It is the OK
     * handler of the non-admin multi-category dialog in sendMessagesToAll.
     */
    private void saveGroupCategorySelection(Message msg, RealmList selectedCategories, Dialog dialog, View view) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(ChatActivity.this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {

            msg.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(msg, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, msg.getMessageIdValue(), msg.getChatId());

            updateUnreadBadge(msg);
            dialog.dismiss();

        }
    }

    /**
     * Builds a type 33 message carrying the file path and the current quote, then sends it at once
     * with no category step. The badge is updated and the quote cleared afterwards.
     */
    private void sendTextMessage3(String fileName) {
        Message fileMessage = new MessageSender.MessageBuilder(chatUser, 33)
                .setQuotedMessage(getSelectedMessage()).setFilePath(fileName)
                .build();
        ServiceIntents.sendNetworkRequest(this, fileMessage.getMessageIdValue(), fileMessage.getChatId());

        updateUnreadBadge(fileMessage);
        resetQuote();
    }

    /**
     * The probe Message exists only to be compared. It is never stored.
     */
    private int indexOfMessage(String messageID) {
        Message message = new Message();
        message.assignMessageId(messageID);
        return messages.indexOf(message);
    }

    /**
     * Sends the media only when the flag is true, otherwise the call does nothing.
     */
    private void sendMediaIfChecked(String mediaPath, String mediaType, boolean hasCaption) {
        if (hasCaption) {
            sendTextMessage(mediaPath, mediaType);
        }
    }

    /**
     * Unlike the user-category toggles, this indexes the group's full getCategories list, the one
     * shown to admins.
     */
    private void toggleBroadcastCategory2(RealmList categories, Boolean status, int pos) {
        if (status) {
            categories.add(chatUser.getGroup().getCategories().get(pos));
        } else {
            categories.remove(chatUser.getGroup().getCategories().get(pos));

        }
    }

    /**
     * isCamera becomes setDeleteSource, so a file from the camera is flagged for deletion after
     * sending. For category groups the method returns early after opening a dialog, and the real
     * send then happens in that dialog's OK handler.
     */
    private void sendMessage(String filePath, boolean isCamera) {

        Message fileMessage1 = new MessageSender.MessageBuilder(chatUser, 5).
                setQuotedMessage(getSelectedMessage())
                .setDeleteSource(isCamera).setFilePath(filePath).setContext(this)
                .build();


        // The builder can return null. In that case nothing is sent and the quote is kept.
        if (fileMessage1 != null) {
            if (chatUser.isGroupBool() && chatUser.getGroup().isCategoryEnabled()) {
                RealmList selectedCategories = new RealmList<String>();
                Dialog dialog;
                RecyclerView categoriesRecycler;
                TextView tvTitle;
                Button btnok;
                CategorySelectAdapter myCategoryAdapter;
                LinearLayoutManager mLayoutManager;
                // Admins choose from all group categories. The dialog is not cancelable, so only
                // OK, which rejects an empty selection, can close it.
                if (chatUser.getGroup().getAdminUids().contains(UserSession.getUid())) {
                    dialog = new Dialog(ChatActivity.this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);

                    categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                    tvTitle = dialog.findViewById(R.id.tvTitle);
                    btnok = dialog.findViewById(R.id.btnOk);
                    tvTitle.setText("In Which Category You Send Message");

                    myCategoryAdapter = new CategorySelectAdapter(ChatActivity.this, chatUser.getGroup().getCategories(), chatUser, (status, pos) -> toggleCategorySelection(selectedCategories, status, pos));

                    btnok.setOnClickListener(v -> sendToSelectedCategories(selectedCategories, fileMessage1, dialog, v));
                    mLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
                    categoriesRecycler.setLayoutManager(mLayoutManager);
                    categoriesRecycler.setAdapter(myCategoryAdapter);
                    dialog.show();
                    return;
                } else if (chatUser.getGroup().getUserCategories().size() == 1) {
                    String categ = chatUser.getGroup().getUserCategories().get(0);
                    selectedCategories.add(categ);
                    fileMessage1.setCategoryList(selectedCategories);
                    ChatRepository.getInstance().appendMediaPaths(fileMessage1, chatUser.getUid());

                } else {
                    // A member with several categories chooses among only their own categories.
                    dialog = new Dialog(ChatActivity.this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);

                    categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                    tvTitle = dialog.findViewById(R.id.tvTitle);
                    btnok = dialog.findViewById(R.id.btnOk);
                    tvTitle.setText("In Which Category You Send Message");

                    myCategoryAdapter = new CategorySelectAdapter(ChatActivity.this, chatUser.getGroup().getUserCategories(), chatUser, (status, pos) -> toggleGroupCategory4(selectedCategories, status, pos));

                    btnok.setOnClickListener(v -> sendToAllCategories(fileMessage1, selectedCategories, dialog, v));
                    mLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
                    categoriesRecycler.setLayoutManager(mLayoutManager);
                    categoriesRecycler.setAdapter(myCategoryAdapter);
                    dialog.show();
                    return;

                }

            }
            // Reached for chats without categories and for the single-category case. Both dialog
            // branches returned above.
            ServiceIntents.sendNetworkRequest(this, fileMessage1.getMessageIdValue(), fileMessage1.getChatId());
            updateUnreadBadge(fileMessage1);
            resetQuote();
        }


    }

    // The quoted message applies only while the quote layout is shown
    private Message getSelectedMessage() {
        if (bottomSheetLayout.getVisibility() == View.GONE) {
            return null;
        }

        return pendingMessage;
    }

    /**
     * Forwards the selected contacts only when the flag is true.
     */
    private void sendListIfChecked(List<SelectedContact> selected, boolean hasCaption) {
        if (hasCaption) {
            sendForwardedItems(selected);
        }
    }

    /**
     * Differs from the other confirm handlers. It starts listenToPresence for the message and
     * resets the quote here, and it does not update the unread badge.
     */
    private void confirmCategorySelection(RealmList selectedCategories, Message msg, Dialog dialog, View view) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(ChatActivity.this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            msg.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(msg, chatUser.getUid());

            listenToPresence(msg.getMessageIdValue());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, msg.getMessageIdValue(), msg.getChatId());
            resetQuote();
            dialog.dismiss();

        }
    }

    /**
     * Handles each path on its own, so in a category group one dialog is opened per file. Each
     * dialog has its own selectedCategories list, and several dialogs can be stacked on screen at
     * once.
     */
    private void sendMessagesToAll(List<String> messages) {
        for (String it : messages) {


            // The quote is read separately for each file. It is the same for every file because
            // resetQuote runs only after the loop.
            Message fileMessage1 = new MessageSender.MessageBuilder(chatUser, 5).setQuotedMessage(getSelectedMessage()).setFilePath(it).setContext(this).build();


            if (fileMessage1 != null) {
                if (chatUser.isGroupBool() && chatUser.getGroup().isCategoryEnabled()) {
                    RealmList selectedCategories = new RealmList<String>();
                    Dialog dialog;
                    RecyclerView categoriesRecycler;
                    TextView tvTitle;
                    Button btnok;
                    CategorySelectAdapter myCategoryAdapter;
                    LinearLayoutManager mLayoutManager;
                    if (chatUser.getGroup().getAdminUids().contains(UserSession.getUid())) {
                        dialog = new Dialog(ChatActivity.this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);

                        categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                        tvTitle = dialog.findViewById(R.id.tvTitle);
                        btnok = dialog.findViewById(R.id.btnOk);
                        tvTitle.setText("In Which Category You Send Message");

                        myCategoryAdapter = new CategorySelectAdapter(ChatActivity.this, chatUser.getGroup().getCategories(), chatUser, (status, pos) -> toggleMyCategory(selectedCategories, status, pos));

                        btnok.setOnClickListener(v -> saveCategorySelection(selectedCategories, fileMessage1, dialog, v));
                        mLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
                        categoriesRecycler.setLayoutManager(mLayoutManager);
                        categoriesRecycler.setAdapter(myCategoryAdapter);
                    } else if (chatUser.getGroup().getUserCategories().size() == 1) {
                        String categ = chatUser.getGroup().getUserCategories().get(0);
                        selectedCategories.add(categ);
                        fileMessage1.setCategoryList(selectedCategories);
                        ChatRepository.getInstance().appendMediaPaths(fileMessage1, chatUser.getUid());
                        ServiceIntents.sendNetworkRequest(this, fileMessage1.getMessageIdValue(), fileMessage1.getChatId());
                        updateUnreadBadge(fileMessage1);
                        resetQuote();
                        // continue skips the dialog.show below, because this message has already
                        // been sent.
                        continue;

                    } else {
                        dialog = new Dialog(ChatActivity.this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);

                        categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                        tvTitle = dialog.findViewById(R.id.tvTitle);
                        btnok = dialog.findViewById(R.id.btnOk);
                        tvTitle.setText("In Which Category You Send Message");

                        myCategoryAdapter = new CategorySelectAdapter(ChatActivity.this, chatUser.getGroup().getUserCategories(), chatUser, (status, pos) -> toggleGroupCategory5(selectedCategories, status, pos));

                        btnok.setOnClickListener(v -> saveGroupCategorySelection(fileMessage1, selectedCategories, dialog, v));
                        mLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
                        categoriesRecycler.setLayoutManager(mLayoutManager);
                        categoriesRecycler.setAdapter(myCategoryAdapter);

                    }
                    // Shown for both the admin branch and the multi-category branch. The send
                    // waits for OK.
                    dialog.show();

                } else {
                    ServiceIntents.sendNetworkRequest(this, fileMessage1.getMessageIdValue(), fileMessage1.getChatId());
                    updateUnreadBadge(fileMessage1);
                }
            }


        }

        // Each built message already holds its quote, so clearing it here does not affect messages
        // still waiting in open dialogs.
        resetQuote();


    }

    // Shows the profile header, then sets up the chat according to the friend request status
    private void loadProfileInfo(View.OnClickListener onClickListener) {
        // Rounds the distance up to two decimals. For example, 3.141 km is shown as "3.15".
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.UP);


        // A coordinate equal to exactly 0.0 counts as having no location, and then the distance
        // line is not shown.
        if (chatUser.getLatitude() != 0.0 && chatUser.getLongitude() != 0.0 && chatUser.getLatitude() != 0.0 && chatUser.getLongitude() != 0.0) {
            lastSeenText.setText("Location" + "  :  " + df.format(distanceKm(getLatitude(), getLongitude(), chatUser.getLatitude(), chatUser.getLongitude())) + " Km near by you");

        }


        // Starting state while the status loads: the input bar, options and blocked banner are
        // hidden and the info view is shown.
        optionsLayout.setVisibility(View.GONE);
        inputBarLayout.setVisibility(View.GONE);
        blockedText.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        // A null value becomes two spaces, which passes the length check below. So only an empty
        // string hides these views.
        businessText.setText(chatUser.getUserBusiness() != null ? chatUser.getUserBusiness() : "  ");
        descriptionText.setText(chatUser.getUserDescription() != null ? chatUser.getUserDescription() : "  ");

        if (businessText.getText() != null && businessText.getText().length() >= 1)
            businessText.setVisibility(View.VISIBLE);
        else businessText.setVisibility(View.GONE);
        if (descriptionText.getText() != null && descriptionText.getText().length() >= 1)
            descriptionText.setVisibility(View.VISIBLE);
        else descriptionText.setVisibility(View.GONE);


        // Asks the server for the request status between the current user and chatUser. Callback a
        // receives the response and b receives a failure. Statuses are compared ignoring case.
        ApiClient.getClient().create(ChatApi.class).getStatusByRequestId(UserSession.getUid(), chatUser.getUid()).enqueue(new Callback<Friend>() {
            @Override
            public void onResponse(Call<Friend> call, Response<Friend> response) {
                // Pending request: input and actions are hidden and a banner explains the wait.
                if (response.body().getStatus().equalsIgnoreCase("Pending")) {
                    optionsLayout.setVisibility(View.GONE);
                    inputBarLayout.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.GONE);
                    blockedText.setVisibility(View.VISIBLE);
                    infoView.setVisibility(View.VISIBLE);

                    blockedText.setText("Please Wait Your Request is Pending");
                    blockedText.setBackgroundColor(ContextCompat.getColor(ChatActivity.this, R.color.colorGreen));

                } else if (response.body().getStatus().equalsIgnoreCase("Sent")) {
                    optionsLayout.setVisibility(View.GONE);
                    inputBarLayout.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.GONE);
                    blockedText.setVisibility(View.VISIBLE);
                    infoView.setVisibility(View.VISIBLE);
                    blockedText.setText("Please Accept Request to chat with this person");
                    blockedText.setBackgroundColor(ContextCompat.getColor(ChatActivity.this, R.color.colorGreen));

                } else if (response.body().getStatus().equalsIgnoreCase("Accept")) {
                    optionsLayout.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.GONE);
                    infoView.setVisibility(View.GONE);
                    blockedText.setVisibility(View.GONE);
                    ChatRepository.getInstance().markFriend(chatUser.getUid());
                    inputBarLayout.setVisibility(View.VISIBLE);

                } else if (response.body().getStatus().equalsIgnoreCase("Reject")) {
                    optionsLayout.setVisibility(View.GONE);
                    inputBarLayout.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.GONE);
                    infoView.setVisibility(View.VISIBLE);
                    blockedText.setVisibility(View.VISIBLE);
                    blockedText.setText("Your Request is denied you cant chat with this person");
                    blockedText.setBackgroundColor(ContextCompat.getColor(ChatActivity.this, R.color.colorGreen));

                } else {

                    // Errors are swallowed here. For example, an empty name makes charAt(0) throw,
                    // and the catch keeps the rest of the setup running.
                    try {

                        // The default profile image is replaced by the name's first letter
                        if (chatUser.getPhoto() == null || chatUser.getPhoto().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_user_img.png?alt=media&token=YOUR_DOWNLOAD_TOKEN"))
                            avatarView.setAvatarInitials(String.valueOf(nameText.getText().charAt(0)));

                        else {

                            Glide.with(ChatActivity.this)
                                    .load(chatUser.getPhoto())
                                    .transform(new RoundedCorners(30))
                                    .into(avatarView);
                        }

                    } catch (Exception ex) {
                    }


                    DecimalFormat df1 = new DecimalFormat("0.00");
                    df1.setRoundingMode(RoundingMode.UP);


                    if (chatUser.getLatitude() != 0.0 && chatUser.getLongitude() != 0.0 && chatUser.getLatitude() != 0.0 && chatUser.getLongitude() != 0.0) {
                        lastSeenText.setText("Location" + "  :  " + df1.format(distanceKm(getLatitude(), getLongitude(), chatUser.getLatitude(), chatUser.getLongitude())) + " Km near by you");

                    }

                    // Attaches the emoji popup to the caption field before the profile views are
                    // set again.
                    emojiPopup.setEditText(captionInput);
                    optionsLayout.setVisibility(View.GONE);
                    inputBarLayout.setVisibility(View.GONE);
                    blockedText.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.VISIBLE);
                    infoView.setVisibility(View.VISIBLE);
                    businessText.setText(chatUser.getUserBusiness() != null ? chatUser.getUserBusiness() : "  ");
                    descriptionText.setText(chatUser.getUserDescription() != null ? chatUser.getUserDescription() : "  ");

                    if (businessText.getText() != null && businessText.getText().length() >= 1)
                        businessText.setVisibility(View.VISIBLE);
                    else businessText.setVisibility(View.GONE);
                    if (descriptionText.getText() != null && descriptionText.getText().length() >= 1)
                        descriptionText.setVisibility(View.VISIBLE);
                    else descriptionText.setVisibility(View.GONE);


                    // Called only on this fallback path, with an empty string and true.
                    updateChatState("", true);
                }


                // Runs after every status branch with a null view. The failure callback does the
                // same, so the caller always continues.
                onClickListener.onClick(null);


            }

            @Override
            public void onFailure(Call<Friend> call, Throwable t) {

                onClickListener.onClick(null);
            }
        });


    }

    /**
     * Sends the prepared message only when the flag is true.
     */
    private void forwardIfChecked(Message msg, boolean hasCaption) {
        if (hasCaption) {
            sendPreparedMessage(msg);
        }
    }

    /**
     * Does the same as toggleGroupCategory5. pos must index the user-category list the adapter was
     * built from.
     */
    private void toggleGroupCategoryState(RealmList categories, Boolean status, int pos) {
        if (status) {
            categories.add(chatUser.getGroup().getUserCategories().get(pos));
        } else {
            categories.remove(chatUser.getGroup().getUserCategories().get(pos));

        }
    }
}
