package com.devlomi.fireapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chat.network.ApiClient;
import chat.server.ChatServer;
import com.devlomi.fireapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README, "Start"): starts the REST replacement on this machine, launches the
 * launcher, SplashActivity, under Robolectric (the in-process Firebase and Realm replacements come
 * up with the app), follows the screens it hands on to, and prints the screen reached and the
 * texts it shows. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ChatServer server = new ChatServer(Integer.getInteger("chat.port", 0));
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        // the device's id, which a phone has and Robolectric's host does not
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
            Activity screen = null;
            for (int hop = 0; hop < 10 && intent != null && isOwn(intent); hop++) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("start: opened " + screen.getClass().getName());
                intent = null;
                for (int i = 0; i < 50 && intent == null; i++) {
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    for (Intent started; (started = Shadows.shadowOf(screen).getNextStartedActivity()) != null; ) intent = started;
                    if (intent == null) Thread.sleep(20);
                }
            }
            System.out.println("start: reached " + screen.getClass().getName());
            List<String> texts = new ArrayList<>();
            collectTexts(screen.getWindow().getDecorView(), texts);
            for (String text : texts) System.out.println("start:   shows \"" + text + "\"");
        } finally {
            server.stop();
        }
    }

    private static boolean isOwn(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
