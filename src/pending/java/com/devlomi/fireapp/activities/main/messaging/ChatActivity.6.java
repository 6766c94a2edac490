/*
 * Builds and sends outgoing chat messages of several kinds (contact cards, locations, GIFs, typed
 * text and already-built messages) for the open chat held in chatUser. Each send path builds a
 * Message through MessageSender.MessageBuilder, then branches on the chat. Direct chats, and
 * groups without categories, go straight to ServiceIntents.sendNetworkRequest with the message id
 * and chat id. Groups with categories first show a non-cancelable category picker whose OK handler
 * finishes the send. A single non-admin category is applied without asking. syncGroupCategories
 * merges the server's category list into the local group, and the AI panel views hand a generated
 * reply into messageInput.
 */
package com.devlomi.fireapp.activities.main.messaging;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.base.BaseActivity;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.devlomi.fireapp.activities.ForwardActivity;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmMessageReply;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.devlomi.fireapp.views.ChatEditText;
import com.devlomi.record_view.RecordView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;
import app.util.FileUtils;
import app.util.DatabaseRefs;
import app.util.ApiLevelChecks;
import app.util.ChatMembersTracker;
import app.util.MessageSender;
import app.chat.support.ChatRepository;
import app.util.ServiceIntents;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.chat.ui.CategorySelectAdapter;

import listeners.AudioSeekListener;
import listeners.ContactActionListener;
import app.status.UserSession;

import input.ImageResult;
import notifications.NotificationSender;
import dialogs.ConfirmListener;
import ui.ViewUtils;

/**
 * The activity implements several listener interfaces, so it is itself the callback object for
 * member changes, message interactions, contact actions, audio seeking and notification sending.
 */
public class ChatActivity extends BaseActivity implements ChatMembersTracker.MemberChangeListener, Interaction, ContactActionListener, AudioSeekListener, NotificationSender.Callback {

    /**
     * Key that loadChatRoom looks up, so it must be set before that call.
     */
    String chatId;
    /**
     * Peer user or group of this screen; every send path reads its uid, group, admins and category
     * lists.
     */
    User chatUser;
    Chat chat;
    public ChatEditText messageInput;

    /**
     * sendTextMessage2 takes the direct path only when both flags are false.
     */
    boolean isGroup, isBroadcast;

    /**
     * While true, onComposeClick ignores taps.
     */
    public boolean actionMode;
    /**
     * Shown as the title text of the points confirmation dialog.
     */
    String pendingMessageId;
    String pendingFilePath;

    /**
     * Static, so one list is shared by every instance of this activity for the life of the
     * process.
     */
    public static List<String> categoryNames=new ArrayList<>();

    private ConstraintLayout rootLayout;

    AXEmojiPopup emojiPopup2;

    /**
     * onComposeClick ignores taps while this is true; resetPendingFlag clears it.
     */
    private boolean isLoaded;
    /**
     * The AI panel views below are reset by sendQuickReply after a generated reply is moved into
     * the message input.
     */
    private ImageView aiToggleButton;
    private LinearLayout aiPromptLayout;
    private EditText aiPromptInput;
    private Button aiGenerateButton;
    private TextView aiResultText;
    private Button cancelButton,aiCopyButton;
    private LinearLayout aiButtonsLayout;
    private View aiPanel,aiOverlay;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private ImageView cameraButton;
    FirebaseFirestore firestore  ;

    private RecordView recordView;
    private View bottomBar;
    private CircleImageView avatarImage;
    private TextView cantSendMessagesText;
    private int pendingCount2=0;

    /**
     * Runs as the ConfirmListener callback from confirmNearMePoints. A false result means nothing
     * is sent. Otherwise the temp GIF file's path goes to sendTextMessageWithFlag with false.
     */
    private void sendGifFile(File file, boolean checked) {
        if (!checked) return;
        sendTextMessageWithFlag(file.getPath(), false);
    }



    /**
     * OK handler for a category picker. It keeps the dialog open with a toast while nothing is
     * selected. Otherwise it applies the selection to the message, appends media paths under the
     * chat uid, starts the network send, updates the badge, clears the quote and dismisses.
     */
    private void confirmCategorySelection(RealmList<String> categories, Message message, Dialog dialog, View view) {

        // Example: with zero boxes ticked, size() is 0, so only the toast runs and the
        // non-cancelable dialog stays up.
        if (categories.size() < 1) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategoryList(categories);
            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            updateUnreadBadge(message);
            resetQuote();

            dialog.dismiss();
        }
    }

    /**
     * Builds one message per picked contact JSON string, passed as the file path with type 2. In a
     * categorized group, each contact may open its own picker, so several dialogs can be waiting
     * at once. Those contacts are sent later by the dialogs' OK handlers, not by this loop.
     */
    private void sendToContacts(List<String> pickedContactsJson) {
        for (String contactJson : pickedContactsJson) {

            Message message = new MessageSender.MessageBuilder(chatUser, 2)
                    .setQuotedMessage(getSelectedMessage())
                    .setFilePath(contactJson)
                    .setDeleteSource(false)
                    .build();

            // The builder can return null; that contact is skipped and the rest still go out.
            if (message == null)
                continue;

            if (chatUser.isGroupBool()) {

                if (chatUser.getGroup().hasCategories()) {
                    RealmList<String> categories = new RealmList<>();


                    // Admin status is decided by whether the current session uid is in the group's
                    // admin list.
                    if(chatUser.getGroup().getAdmins().contains(UserSession.getUid())){
                        // Admins pick from all of the group's categories
                        Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                        TextView title = dialog.findViewById(R.id.tvTitle);
                        Button okButton = dialog.findViewById(R.id.btnOk);
                        title.setText("In Which Category You Send Message");

                        // The adapter reports (checked, index) where index is a position in the
                        // full group category list passed here. The toggle callback must index
                        // that same list.
                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getCategories(), chatUser, (checked, index) -> toggleGroupCategory2(categories, checked, index));

                        okButton.setOnClickListener(v -> saveCategories(categories, message, dialog, v));

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        dialog.show();
                        // Skips the send and badge update below; the dialog's OK handler does them
                        // for this contact.
                        continue;

                    }
                    else {
                        // A size other than 1 includes zero, so a non-admin with no user
                        // categories still gets a picker, with an empty list.
                        if(chatUser.getGroup().getUserCategories().size()!=1){
                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.item_dialog_mycategory);
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                            TextView title = dialog.findViewById(R.id.tvTitle);
                            Button okButton = dialog.findViewById(R.id.btnOk);


                            title.setText("In Which Category You Send Message");

                            // Non-admins pick only from their own user categories, so the toggle
                            // callback must index getUserCategories.
                            CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (checked, index) -> toggleGroupCategoryOnChange(categories, checked, index));

                            okButton.setOnClickListener(v -> saveCategoriesNoSelection(message, categories, dialog, v));

                            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            dialog.show();
                            continue;
                        }
                        else{
                            // Only one category available: send to it without asking
                            categories.add(chatUser.getGroup().getUserCategories().get(0));
                            message.setCategoryList(categories);
                            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
                            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                            updateUnreadBadge(message);
                        }
                    }
                }

                else {

                    // Groups without categories send with no category list set.
                    ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                }

            } else {
                ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            }
            // Reached only by contacts that were sent directly; contacts routed to a picker
            // skipped it via continue.
            updateUnreadBadge(message);

        }

        // Runs once after the loop, while any pickers opened above may still be waiting for OK.
        resetQuote();

    }

    // Sending in the Near Me group costs reward points, so the user has to confirm first
    private void confirmNearMePoints(ConfirmListener confirmListener) {
        // Only the chat with the hard-coded uid below needs confirmation. Every other chat calls
        // onConfirm(true) at once, so callers send immediately.
        boolean chckPoints=false;
        if(chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568") ) {
            chckPoints=true;
        }
        if(chckPoints) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_status);

            TextView promt = dialog.findViewById(R.id.dialog_message);
            TextView txtOk = dialog.findViewById(R.id.rewardTitle);
            TextView btnOk = dialog.findViewById(R.id.txtBtnOk);
            TextView btnCancel = dialog.findViewById(R.id.txtBtnCancel);
            LinearLayout btnLayoutOk = dialog.findViewById(R.id.button_ok);
            LinearLayout btnLayoutCancel = dialog.findViewById(R.id.button_cancel);
            TextView txtnotes = dialog.findViewById(R.id.txtNotes);
            promt.setText("For Send Message in Near Me group 1000 reward points deducted from your wallet");

            // The note shows how many users the group lists, read from chatUser's group.
            txtnotes.setText("Total NearMe Users : " + chatUser.getGroup().getUsers().size());
            txtOk.setText(pendingMessageId);
            // The labels are crossed with the layout ids. The button_ok layout reads "Cancel" and
            // goes to denyRequest, while button_cancel reads "OK Understood" and goes to
            // checkRewardPoints. Both receive the listener and dialog so the caller's decision is
            // delivered from there.
            btnOk.setText("Cancel");
            btnCancel.setText("OK Understood");
            btnLayoutOk.setOnClickListener(view -> {
                denyRequest(confirmListener, dialog, view);
            });
            btnLayoutCancel.setOnClickListener(view -> checkRewardPoints(confirmListener, dialog, view));

            dialog.show();
        }else{
            confirmListener.onConfirm(true);
        }
    }
    /**
     * Request code 4981 is what the result handler must match to recognise the forward screen's
     * reply.
     */
    private void startForwardActivity() {

        Intent intent = new Intent(this, ForwardActivity.class);
        startActivityForResult(intent, 4981);

    }

    /**
     * Newer API levels send the picked GIF by its content URI. Older ones first copy it into a
     * temp file and send the file path. In both cases the confirmation comes after any copy, so
     * the file exists before the user decides.
     */
    private void handleSelectedGif(ImageResult result, int intentRequest, Bundle data) {
        Uri uri = result.getContentUri();

        try {

            if (ApiLevelChecks.isAndroidQOrLater()) {
                confirmNearMePoints(checked -> sendGifUri(uri, checked));
            } else {
                // createTempFile can throw an IOException; that lands in the catch below and shows
                // the error toast.
                File file = File.createTempFile("temp", ".gif");
                boolean success = FileUtils.copyToFile(getContentResolver(), file, uri);
                // A failed copy shows the error toast and never asks for confirmation.
                if (success)
                    confirmNearMePoints(checked -> sendGifFile(file, checked));
                else
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Adds or removes the user category at the adapter's index. The index must be a valid position
     * in getUserCategories, the list that adapter was built from.
     */
    private void toggleGroupCategory4(RealmList<String> categories, Boolean checked, int index) {
        if(checked){
            categories.add(chatUser.getGroup().getUserCategories().get(index));
        }
        else {
            categories.remove(chatUser.getGroup().getUserCategories().get(index));
        }
    }

    /**
     * Builds a message of type 18 carrying the place and the selected quote, then routes it like
     * the other senders. A null build sends nothing.
     */
    private void sendLocation(Place place) {
        Message message = new MessageSender.MessageBuilder(chatUser, 18)
                .setQuotedMessage(getSelectedMessage())
                .setPlace(place)
                .build();

        if (message != null) {
            if (chatUser.isGroupBool()) {
                if (chatUser.getGroup().hasCategories()) {
                    RealmList<String> categories = new RealmList<>();
                    if(chatUser.getGroup().getAdmins().contains(UserSession.getUid())){
                        Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                        TextView title = dialog.findViewById(R.id.tvTitle);
                        Button okButton = dialog.findViewById(R.id.btnOk);
                        title.setText("In Which Category You Send Message");

                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getCategories(), chatUser, (checked, index) -> toggleChildCategory(categories, checked, index));
                        okButton.setOnClickListener(v -> saveCategoriesBySize(categories, message, dialog, v));
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        dialog.show();
                        // Returning here defers the network send, badge update and quote reset to
                        // the dialog's OK handler.
                        return;
                    }
                    else {


                        if(chatUser.getGroup().getUserCategories().size()!=1){
                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.item_dialog_mycategory);
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                            TextView title = dialog.findViewById(R.id.tvTitle);
                            Button okButton = dialog.findViewById(R.id.btnOk);

                            title.setText("In Which Category You Send Message");

                            CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (checked, index) -> toggleCategoryItem(categories, checked, index));

                            okButton.setOnClickListener(v -> sendToCategories(message, categories, dialog, v));

                            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            dialog.show();
                            return;

                        }
                        else{
                            // A single user category is applied without a dialog, then control
                            // falls through to the common send below.
                            categories.add(chatUser.getGroup().getUserCategories().get(0));
                            message.setCategoryList(categories);
                            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
                        }
                    }




                }
            }
            // Reached by direct chats, groups without categories and the single-category case.
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            updateUnreadBadge(message);
            resetQuote();
        }

    }

    // Adds the group's categories from the server to the local group, then notifies the listener
    private void syncGroupCategories(View.OnClickListener listener) {

        DatabaseReference groupRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("groups")
                .child(chatUser.getUid())
                .child("category");

        // The listener passed to c handles both the data and the cancel outcome.
        groupRef.c(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener is invoked only when the snapshot is non-null and m() is true;
                // otherwise nothing is merged and the caller's listener never runs.
                if(dataSnapshot!=null && dataSnapshot.m()) {
                    List<String> teamList = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String playerName = snapshot.getValue(String.class);
                        teamList.add(playerName);
                    }

                    // An empty local list takes the whole server list in one call. Otherwise only
                    // names missing locally are added one at a time. Example: local [A, B] and
                    // server [B, C] adds only C.
                    if (chatUser.getGroup().getCategories().isEmpty()) {
                        ChatRepository.getInstance().addGroupUsers(chatUser.getUid(), teamList);

                    } else {
                        for (int i = 0; i < teamList.size(); i++) {
                            if (!chatUser.getGroup().getCategories().contains(teamList.get(i))) {
                                ChatRepository.getInstance().addGroupUser(chatUser.getUid(), teamList.get(i));
                            }
                        }
                    }

                    // Passes a null view, so the supplied listener must not use its argument.
                    listener.onClick(null);
                }

            }

            // Errors are ignored, and the caller's listener is not called on this path.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Moves the trimmed AI result into the message input, then returns the AI panel to its prompt
     * state: prompt cleared, result and copy views hidden, generate button and prompt shown.
     * Example: a result of "  hi  " becomes "hi" in the input.
     */
    private void sendQuickReply(View v) {
        if(aiResultText.getText()!=null && aiResultText.getText().length()>0) {
            messageInput.setText(aiResultText.getText().toString().trim());
            aiPromptInput.getText().clear();
            aiResultText.setText(null);
            aiOverlay.setVisibility(View.GONE);
            aiPanel.setVisibility(View.GONE);
            aiCopyButton.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            aiGenerateButton.setVisibility(View.VISIBLE);
            aiPromptLayout.setVisibility(View.VISIBLE);
            aiPromptInput.setVisibility(View.VISIBLE);
            ViewUtils.update(this, aiGenerateButton);
        }else{
            Toast.makeText(this, "No Response are there", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK handler that applies the chosen categories and completes the send, then dismisses the
     * dialog. The toast branch leaves the non-cancelable dialog open.
     */
    private void sendToAllCategories(Message message, RealmList<String> categories, Dialog dialog, View view) {
        if (chatUser.getGroup().getUserCategories().isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategoryList(categories);
            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            updateUnreadBadge(message);
            resetQuote();
            dialog.dismiss();
        }


    }

    /**
     * Sends a message that was already built elsewhere. It hides the bottom bar and attaches the
     * selected message, if any, as a quoted reply converted with
     * RealmMessageReply.fromFirebaseMessage. Unlike the other senders, the direct paths save the
     * message with saveRealmObject and saveMessageWithUser before the network request.
     */
    private void sendPreparedMessage(Message message) {

        bottomBar.setVisibility(View.GONE);

        Message replyMessage = getSelectedMessage();

        if (replyMessage != null)
            message.assignQuotedMessage(RealmMessageReply.fromFirebaseMessage(replyMessage));


        if (chatUser.isGroupBool()) {

            if (chatUser.getGroup().hasCategories()) {
                RealmList<String> categories = new RealmList<>();
                if(chatUser.getGroup().getAdmins().contains(UserSession.getUid())){
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                    TextView title = dialog.findViewById(R.id.tvTitle);
                    Button okButton = dialog.findViewById(R.id.btnOk);
                    title.setText("In Which Category You Send Message");

                    CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getCategories(), chatUser, (checked, index) -> toggleSelectedCategory(categories, checked, index));

                    okButton.setOnClickListener(v -> sendWithCategorySync(categories, message, dialog, v));

                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    dialog.show();
                    // The dialog's OK handler finishes the send, and resetQuote below is skipped.
                    return;
                }
                else {
                    if(chatUser.getGroup().getUserCategories().size()!=1){
                        Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                        TextView title = dialog.findViewById(R.id.tvTitle);
                        Button okButton = dialog.findViewById(R.id.btnOk);

                        title.setText("In Which Category You Send Message");

                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (checked, index) -> toggleGroupCategory3(categories, checked, index));

                        okButton.setOnClickListener(v -> sendToCategoriesAndRefresh(message, categories, dialog, v));

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        dialog.show();
                        return;
                    }
                    else{
                        categories.add(chatUser.getGroup().getUserCategories().get(0));
                        message.setCategoryList(categories);
                        ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
                        // Saving precedes sendNetworkRequest, which receives only the message id
                        // and chat id.
                        ChatRepository.getInstance().saveRealmObject(message);
                        ChatRepository.getInstance().saveMessageWithUser(message, chatUser);
                        ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                    }
                }


            } else {
                ChatRepository.getInstance().saveRealmObject(message);
                ChatRepository.getInstance().saveMessageWithUser(message, chatUser);
                ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());


            }

        } else {
            ChatRepository.getInstance().saveRealmObject(message);
            ChatRepository.getInstance().saveMessageWithUser(message, chatUser);
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());


        }

        resetQuote();


    }




    /**
     * Needs chatId set first; the chat found is stored in the chat field.
     */
    private void loadChatRoom() {

        chat = ChatRepository.getInstance().findChat(chatId);

    }

    /**
     * Always returns true after clearing isLoaded, which lets onComposeClick respond again.
     */
    private boolean resetPendingFlag() {
        isLoaded = false;
        return true;
    }

    /**
     * Indexes the full group category list, matching the adapter admins are shown.
     */
    private void toggleMyCategory(RealmList<String> categories, Boolean checked, int index) {
        if(checked){
            categories.add(chatUser.getGroup().getCategories().get(index));
        }
        else {
            categories.remove(chatUser.getGroup().getCategories().get(index));
        }
    }

    /**
     * Sends typed text. Blank or whitespace-only text is dropped. Text longer than
     * MAX_MESSAGE_LENGTH in bytes is refused with a toast. The bottom bar is hidden even when the
     * text is then rejected.
     */
    private void sendTextMessage2(String text) {

        bottomBar.setVisibility(View.GONE);


        if (text.trim().isEmpty())
            return;
        // The limit counts encoded bytes, not characters. Example: with UTF-8, the default charset
        // on Android, "é" is one character but two bytes.
        if ( text.getBytes().length > DatabaseRefs.MAX_MESSAGE_LENGTH) {
            Toast.makeText(this, R.string.message_is_too_long, Toast.LENGTH_SHORT).show();
            return;
        }

        // Called only after both checks pass, so rejected text leaves emojiPopup2 untouched.
        emojiPopup2.d();



        Message message;
        // Both branches build the same message with the text also given as reply id. Only group
        // and broadcast chats go on to the category logic.
        if (!isGroup && !isBroadcast) {
            message = new MessageSender.MessageBuilder(chatUser, 1)
                    .setQuotedMessage(getSelectedMessage())
                    .setText(text)
                    .setReplyId(text)
                    .build();

            if (message == null) return;

            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            // The input is cleared only after a send has been started; a null build leaves the
            // typed text in place.
            messageInput.setText("");
        } else {
            message = new MessageSender.MessageBuilder(chatUser, 1)
                    .setQuotedMessage(getSelectedMessage())
                    .setText(text).setReplyId(text)
                    .build();

            if (message == null) return;

            if (chatUser.isGroupBool()) {

                if (chatUser.getGroup().hasCategories()) {

                    RealmList<String> categories = new RealmList<>();
                    if(chatUser.getGroup().getAdmins().contains(UserSession.getUid())){
                        Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                        TextView title = dialog.findViewById(R.id.tvTitle);
                        Button okButton = dialog.findViewById(R.id.btnOk);

                        title.setText("In Which Category You Send Message");

                        // Lambdas may capture only effectively final locals, and message is
                        // assigned in two branches, so it is copied here.
                        Message finalMessage = message;
                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getCategories(), chatUser, (checked, index) -> toggleCategoryChoice(categories, checked, index));

                        okButton.setOnClickListener(v -> sendWithCategoryClearInput(categories, finalMessage, dialog, v));

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        dialog.show();
                        // The input stays filled until the dialog's OK handler sends the message.
                        return;
                    }
                    else {
                        if(chatUser.getGroup().getUserCategories().size()!=1){
                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.item_dialog_mycategory);
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                            TextView title = dialog.findViewById(R.id.tvTitle);
                            Button okButton = dialog.findViewById(R.id.btnOk);

                            title.setText("In Which Category You Send Message");

                            Message finalMessage = message;
                            CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (checked, index) -> toggleDefaultCategory(categories, checked, index));

                            okButton.setOnClickListener(v -> sendToSelectedCategories(finalMessage, categories, dialog, v));

                            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            dialog.show();
                            return;
                        }
                        else{
                            categories.add(chatUser.getGroup().getUserCategories().get(0));
                            message.setCategoryList(categories);
                            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
                            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                            messageInput.setText("");
                            resetQuote();
                        }
                    }

                } else {
                    ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                    messageInput.setText("");
                }
            } else {
                ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                messageInput.setText("");
            }
        }

        resetQuote();

    }


    /**
     * Ignored during action mode or while isLoaded is set. The chat with the hard-coded uid never
     * opens user details.
     */
    private void onComposeClick(View v) {

        if (actionMode || isLoaded) return;

        if(chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568")){
            return;
        }

        openUserDetails();

    }
}
