package com.devlomi.fireapp.utils;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

/**
 * The Application: hands out the app context, and tracks whether a screen of the app is in the
 * foreground (BaseActivity reports each resume and pause), whether the app came back from the
 * background, the chat that is open and whether a call is going on.
 */
public class MyApp extends Application {
    /** A pause not followed by a resume within this time means the app went to the background. */
    private static final long BACKGROUND_DELAY_MS = 2000;

    private static MyApp instance;
    private static boolean inForeground;
    private static long pausedAt;
    private static boolean cameFromBackground;
    private static String activeChatId;
    /** The call going on, as CallingService reports it. */
    public static final CallStatus callStatus = new CallStatus();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context context() {
        return instance.getApplicationContext();
    }

    public static void activityResumed() {
        cameFromBackground = pausedAt != 0 && SystemClock.elapsedRealtime() - pausedAt > BACKGROUND_DELAY_MS;
        pausedAt = 0;
        inForeground = true;
    }

    public static void activityPaused() {
        pausedAt = SystemClock.elapsedRealtime();
        inForeground = false;
    }

    public static boolean isAppInForeground() {
        return inForeground;
    }

    /** Whether the last resume brought the app back from the background. */
    public boolean wasInBackground() {
        return cameFromBackground;
    }

    public static void setActiveChatId(String chatId) {
        activeChatId = chatId;
    }

    public static void clearActiveChat() {
        activeChatId = null;
    }

    public static boolean isCallActive() {
        return callStatus.isInCall();
    }

    /** Whether a call is going on, and whether its screen is in the foreground. */
    public static class CallStatus {
        private volatile boolean inCall;
        private volatile boolean inForeground;

        public boolean isInCall() {
            return inCall;
        }

        public void setInCall(boolean inCall) {
            this.inCall = inCall;
        }

        public void setForeground() {
            inForeground = true;
        }

        public void setBackground() {
            inForeground = false;
        }
    }
}
