/*
 * Shows a two-tab status screen: StatusTabsAdapter supplies the pages of a ViewPager2, and
 * TabLayoutMediator gives the tabs their titles. At the same time it fetches the monetize list
 * from the server and stores the item names in Preferences. onCreate styles the status bar, builds
 * the pager, starts the fetch and then installs the toolbar as the action bar.
 */
package com.devlomi.fireapp.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import model.Item;

import app.base.BaseActivity;
import ui.StatusTabsAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.town.chat.R;

import app.status.UserSession;
import app.util.Preferences;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PrivacyInfo;

public class StatusLibraryActivity extends BaseActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        StatusTabsAdapter adapter = new StatusTabsAdapter(this);
        // Keeps one page on each side of the visible page built off-screen.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            configureTab(tab, position);
        }).attach();
    }

    /**
     * Collects the name of each item and saves the list through Preferences.saveMonetizeNames.
     * Nothing is saved when response.isSuccessful() is false, when getCount() is zero, or when the request
     * fails. The loop reads getItems() by index up to getCount(), so the item list must hold at
     * least that many entries, each one a MonetizeItem.
     */
    private void loadMonetizeList() {
        ApiClient.getClient().create(ChatApi.class)
                .getMonetize(UserSession.getUid())
                .enqueue(new Callback<PrivacyInfo>() {
                    @Override
                    public void onResponse(Call<PrivacyInfo> call,
                                  Response<PrivacyInfo> response) {

                        if (response.isSuccessful()) {
                            if (response.body().getCount() > 0) {
                                ArrayList name = new ArrayList<>();
                                for (int i = 0; i < response.body().getCount(); i++) {
                                    name.add(((Item) response.body().getItems().get(i)).getName());
                                }
                                Preferences.saveMonetizeNames(name);
                                Log.e("1231564478978", "onResponse: " + name);
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<PrivacyInfo> call, Throwable t) {

                    }
                });
    }

    @Override
    public boolean enablePresence() {
        return false;
    }

    /**
     * Titles tab 0 "Add Moment" and tab 1 "Monetize"; any other position keeps an empty title.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText("Add Moment");
                break;

            case 1:
                tab.setText("Monetize");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_library);
        // The status bar is white. On Android R and later the insets controller sets the bar
        // appearance; on older versions the else branch sets the light status bar flag.
        getWindow().setStatusBarColor(getColor(android.R.color.white));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getInsetsController().setSystemBarsAppearance(8, 8);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        init();
        loadMonetizeList();
        // The toolbar is looked up in init, so init must run before the toolbar becomes the action
        // bar.
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle("Discover Status");
        toolbar.setTitleTextColor(getColor(R.color.white));
    }
}
