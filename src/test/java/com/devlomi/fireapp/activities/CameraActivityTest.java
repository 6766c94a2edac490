package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.util.Preferences;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;

import com.town.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** A status picked in the camera screen: public only for points (5000 deducted), else refused. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private ChatServer server;
    private ChatApi api;

    @Before
    public void setUp() throws Exception {
        Preferences.setUid("me");
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        AddAdvertisementActivityTest.deliverOnMainThread();
        api = ApiClient.getClient().create(ChatApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    private CameraActivity pickAndChoosePublic() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("isStatus", true)).setup().get();
        for (int i = 0; i < 50; i++) { // the balance arrives without anything to wait on
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        activity.onActivityResult(2323, Activity.RESULT_OK, new Intent().putExtra("picked", "a.jpg"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_cancel).performClick();
        return activity;
    }

    private float points() throws Exception {
        return Float.parseFloat(api.getReward("me").execute().body().getPoints());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void publicStatusRefusedWithoutThePoints() throws Exception {
        api.postReward2("other", "me", "4000").execute();
        CameraActivity activity = pickAndChoosePublic();

        assertEquals("You dont have enough reward point to take this action", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(4000f, points(), 0f);
    }

    @Test
    public void publicStatusCostsFiveThousandPoints() throws Exception {
        api.postReward2("other", "me", "6000").execute();
        CameraActivity activity = pickAndChoosePublic();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(104, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Public", result.getStringExtra("statusType"));
        assertEquals("a.jpg", result.getStringExtra("picked"));
        assertEquals(1000f, points(), 0f);
    }
}
