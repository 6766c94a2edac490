package com.devlomi.fireapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.town.chat.R;

import org.greenrobot.eventbus.EventBus;

import events.AudioCompleteEvent;
import events.AudioErrorEvent;
import events.AudioPauseEvent;
import events.AudioPlayEvent;
import events.AudioProgressEvent;
import events.SetMaxEvent;

/**
 * Plays one audio or voice message at a time for ServiceIntents: start_play (id, url, progress as
 * the start position), seek_to (id, progress), stop_audio, and the headset state (0 = unplugged
 * pauses). Runs in the foreground while it plays. The chat screen follows it on the event bus, by
 * message id: the length and the start, the position every 100 ms, a pause, the end, an error.
 */
public class AudioService extends Service {
    private static final String CHANNEL = "audio";
    private MediaPlayer player;
    private String playingId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            int position = player.getCurrentPosition();
            EventBus.getDefault().post(new AudioProgressEvent(playingId, position, position, null));
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        if ("start_play".equals(action)) {
            play(intent.getStringExtra("id"), intent.getStringExtra("url"), intent.getIntExtra("progress", 0));
        } else if ("seek_to".equals(action)) {
            if (player != null && intent.getStringExtra("id") != null && intent.getStringExtra("id").equals(playingId))
                player.seekTo(intent.getIntExtra("progress", 0));
        } else if ("stop_audio".equals(action)) {
            stop();
        } else if (intent.hasExtra("headsetstate_changed")) {
            if (intent.getIntExtra("headsetstate_changed", 1) == 0 && player != null && player.isPlaying()) {
                player.pause();
                handler.removeCallbacks(progressUpdate);
                EventBus.getDefault().post(new AudioPauseEvent(playingId, player.getCurrentPosition()));
            }
        }
        return START_NOT_STICKY;
    }

    private void play(String id, String url, int position) {
        stop();
        goForeground();
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            player.prepare();
            player.seekTo(position);
            player.setOnCompletionListener(mp -> {
                stop();
                EventBus.getDefault().post(new AudioCompleteEvent(id, 0));
            });
            player.start();
            playingId = id;
            EventBus.getDefault().post(new SetMaxEvent(id, player.getDuration()));
            EventBus.getDefault().post(new AudioPlayEvent(id, position, AudioManager.STREAM_MUSIC));
            handler.post(progressUpdate);
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            EventBus.getDefault().post(new AudioErrorEvent());
        }
    }

    private void stop() {
        handler.removeCallbacks(progressUpdate);
        if (player != null) {
            player.release();
            player = null;
        }
        playingId = null;
        stopForeground(true);
    }

    private void goForeground() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_file_download)
                .setContentTitle(getString(R.string.app_name))
                .build();
        startForeground(1001, notification);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
