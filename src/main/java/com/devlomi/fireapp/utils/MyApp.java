package com.devlomi.fireapp.utils;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import androidx.work.Configuration;

import call.agora.CallListener;
import call.agora.RtcEventDispatcher;
import calling.CallInfo;
import io.agora.rtc.RtcEngine;
import app.util.RealmMigration;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The Application: hands out the app context, and tracks whether a screen of the app is in the
 * foreground (BaseActivity and LockscreenActivity report each resume and pause), whether the app came back from the
 * background, the chat that is open and whether a call is going on. It also gives WorkManager its
 * configuration: WorkManager starts on first use (ScheduledActivity).
 */
public class MyApp extends Application implements Configuration.Provider {
    /** A pause not followed by a resume within this time means the app went to the background. */
    private static final long BACKGROUND_DELAY_MS = 2000;

    private static MyApp instance;
    private static boolean inForeground;
    private static long pausedAt;
    private static boolean cameFromBackground;
    /** True from the process's start until a screen first resumes: a cold start locks as a return does. */
    private static boolean coldStart;
    private static String activeChatId;
    /** WorkManager's job ids start here, clear of the network jobs' (ChatRepository.nextJobId counts from 1). */
    private static final int WORK_JOB_IDS_FROM = 1_000_000_000;
    /** The call going on, as CallingService reports it. */
    public static final CallStatus callStatus = new CallStatus();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        coldStart = true;
        // The local store, at the schema version backups are restored with (MessageBackup).
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(21L).migration(new RealmMigration()).build());
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setJobSchedulerJobIdRange(WORK_JOB_IDS_FROM, Integer.MAX_VALUE).build();
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context context() {
        return instance.getApplicationContext();
    }

    private final RtcEventDispatcher rtcEventDispatcher = new RtcEventDispatcher();
    private final CallInfo callInfo = new CallInfo();
    private RtcEngine rtcEngine;

    /** The call engine, made on first use; its events go to the handlers added below. */
    public RtcEngine getRtcEngine() {
        if (rtcEngine == null) rtcEngine = RtcEngine.create(this, "", rtcEventDispatcher);
        return rtcEngine;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public void addEventHandler(CallListener handler) {
        rtcEventDispatcher.addListener(handler);
    }

    public void removeEventHandler(CallListener handler) {
        rtcEventDispatcher.removeListener(handler);
    }

    public static void activityResumed() {
        cameFromBackground = coldStart || pausedAt != 0 && SystemClock.elapsedRealtime() - pausedAt > BACKGROUND_DELAY_MS;
        coldStart = false;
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

    public static String getActiveChatId() {
        return activeChatId;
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
