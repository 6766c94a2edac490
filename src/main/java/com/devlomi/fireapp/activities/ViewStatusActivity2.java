/*
 * Opens a horizontal pager of users' statuses, built from the sorted list in ChatRepository, and
 * starts on the page given by the "position" extra.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.devlomi.fireapp.model.realms.UserStatuses;
import com.town.chat.R;

import app.chat.ui.UserStatusAdapter;
import app.chat.support.ChatRepository;

import io.realm.RealmResults;

public class ViewStatusActivity2 extends AppCompatActivity {


    private RealmResults<UserStatuses> statuses;
    private ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_status3);
        // Falls back to the first page when no "position" extra is passed; the index must refer to
        // the same sorted order the adapter uses.
        int index = getIntent().getIntExtra("position", 0);
        statuses = ChatRepository.getInstance().getStatusesOrdered();
        viewPager = findViewById(R.id.rvViewStories);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        UserStatusAdapter adapter = new UserStatusAdapter(this, statuses, this);
        viewPager.setNestedScrollingEnabled(false);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the pager has items to move to.
        viewPager.setCurrentItem(index);

    }
}
