/*
 * Shows a checkable, expandable list built from the contacts passed in under the "contactList"
 * extra and returns the user's picks to the calling activity. onCreate builds a
 * ContactPickerAdapter from that list and checks every child before attaching it to the
 * RecyclerView. A tap on the floating button converts the adapter's groups back into
 * ContactSection objects through ContactSync.groupsToContacts. It then sends them back with
 * RESULT_OK under the same key and closes.
 */
package com.devlomi.fireapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.town.chat.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.ui.ContactPickerAdapter;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import app.util.ContactSync;

import app.sections.ContactSection;

public class SelectContactNumbersActivity extends AppCompatActivity {

    private FloatingActionButton fab;
    private RecyclerView recyclerView;

    //selects every child of every group
    private void processContacts(ContactPickerAdapter adapter) {
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            CheckedExpandableGroup group = (CheckedExpandableGroup) adapter.getGroups().get(i);
            for (int i1 = 0; i1 < group.getItems().size(); i1++) {
                // checkChild takes the child's index within its own group, so each contact's
                // numbers all start out checked.
                group.checkChild(i1);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_numbers);

        recyclerView = findViewById(R.id.rv_numbers_for_contact_selector);
        fab = findViewById(R.id.fab_send_contact_select);

        // Without the extra, onCreate stops here: no title, no adapter and no click listener on
        // the button, so the screen stays empty.
        if (!getIntent().hasExtra("contactList"))
            return;

        getSupportActionBar().setTitle(R.string.select_numbers);

        ArrayList contactList = getIntent().getParcelableArrayListExtra("contactList");
        ContactPickerAdapter adapter = new ContactPickerAdapter(contactList);
        adapter.initialize();

        // Checks are set on the group models before setAdapter, so the first layout already shows
        // them.
        processContacts(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ContactSection> selectedNumbers = ContactSync.groupsToContacts((List) adapter.getGroups());

                Intent intent = new Intent();
                // The cast fails at runtime unless groupsToContacts returns an ArrayList. The
                // reply reuses the "contactList" key the caller sent.
                intent.putParcelableArrayListExtra("contactList", (ArrayList<? extends Parcelable>) selectedNumbers);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

}
