/*
 * Shows a contact card that was shared inside a chat message. It looks up the message from the
 * messageId and extra-chat-id extras, fills in the name and a list of the card's entries, and
 * offers a button to add the contact. Tapping an entry while online fetches the matching user
 * behind a progress dialog and opens a chat with them. A long press copies the entry to the
 * clipboard. If the messageId extra is missing or no message is found, the layout stays empty.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import app.chatlist.ContactDetailsAdapter;

import util.ClipboardUtil;
import util.ContactIntentBuilder;
import app.util.NetworkUtils;
import app.chat.support.ChatRepository;
import util.UserNotFoundNotice;

import com.devlomi.fireapp.activities.main.messaging.ChatActivity;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.MessageReference;
import com.devlomi.fireapp.model.realms.RealmContact;
import com.google.android.material.snackbar.Snackbar;
import com.town.chat.R;

public class ContactDetailsActivity extends BaseActivity {
    private TextView contactNameView;
    private Button addContactButton;
    AlertDialog.Builder progressDialogBuilder;
    AlertDialog progressDialog;
    private RecyclerView contactsRecyclerView;

    /**
     * Starts ChatActivity for the fetched user, identified by the uid extra.
     */
    private void openChat(User user) {

        Intent chatIntent = new Intent(this, ChatActivity.class);
        chatIntent.putExtra("uid", user.getUid());
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(chatIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        contactNameView = (TextView) findViewById(R.id.tv_contact_name_details);
        contactsRecyclerView = (RecyclerView) findViewById(R.id.rv_contact_details);
        addContactButton = (Button) findViewById(R.id.btn_add_contact);

        // Without a message the layout stays empty and no listeners are attached, so the add
        // button does nothing.
        if (!getIntent().hasExtra("messageId"))
            return;

        String messageId = getIntent().getStringExtra("messageId");
        String chatId = getIntent().getStringExtra("extra-chat-id");
        Message message = ChatRepository.getInstance().getMessage(messageId, chatId);
        if (message == null)
            return;

        getSupportActionBar().setTitle(R.string.contact_info);
        final RealmContact realmContact = message.getContact();
        contactNameView.setText(realmContact.getName());
        // The adapter and both listeners read the same numbers list, so an adapter position
        // indexes it directly.
        final ContactDetailsAdapter adapter = new ContactDetailsAdapter(realmContact.getPhoneNumbers());

        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contactsRecyclerView.setAdapter(adapter);

        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ContactIntentBuilder.buildAddContactIntent(realmContact));
            }
        });

        adapter.setListener(new ContactDetailsAdapter.ContactDetailsListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Offline taps only show a snackbar and never open the progress dialog, so the
                // hide calls below always follow a show.
                if (NetworkUtils.isOnline(ContactDetailsActivity.this)) {
                    final MessageReference reference = realmContact.getNumbers().get(position);

                    showProgressDialog();
                    // The lookup key is the entry's getMessageIdValue. The subscription is kept in
                    // the base activity's disposables, and its outcome goes to onContactLoaded or
                    // onContactLoadError.
                    getDisposables().add(getFireManager().fetchUserByPhone(reference.getMessageIdValue()).subscribe(this::onContactLoaded, this::onContactLoadError));


                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                final MessageReference reference = realmContact.getNumbers().get(position);

                ClipboardUtil.copy(ContactDetailsActivity.this, reference.getMessageIdValue());

                Toast.makeText(ContactDetailsActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }

            private void onContactLoaded(User user) throws Exception {
                // A null user means no account matched the entry; in both branches the progress
                // dialog is hidden first.
                if (user == null) {
                    hideProgressDialog();
                    UserNotFoundNotice.show(ContactDetailsActivity.this);
                } else {//go to chat
                    hideProgressDialog();
                    openChat(user);

                }
            }

            // Load errors are handled the same way as a missing user.
            private void onContactLoadError(Throwable throwable) throws Exception {
                hideProgressDialog();
                UserNotFoundNotice.show(ContactDetailsActivity.this);
            }
        });


    }

    @Override
    public boolean enablePresence() {
        return false;
    }

    /**
     * Dismisses the dialog created by the latest showProgressDialog; calling it before any show
     * would hit a null field.
     */
    public void hideProgressDialog() {

        progressDialog.dismiss();

    }


    public void showProgressDialog() {
        // Builds a fresh dialog from progress_dialog_layout on every call and stores it in
        // progressDialog for hideProgressDialog.
        progressDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.progress_dialog_layout, null);
        progressDialogBuilder.setView(dialogView);
        progressDialogBuilder.setCancelable(true);
        progressDialog = progressDialogBuilder.create();
        progressDialog.show();

    }
}
