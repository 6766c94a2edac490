package app.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.Preferences;
import app.util.TokenUploader;

/**
 * Before Oreo, SaveTokenJob's work as a started service: uploads the messaging token given under
 * fcm-token once, then stops.
 */
public class FcmTokenService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent == null ? null : intent.getStringExtra("fcm-token");
        if (token == null || Preferences.isTokenSaved()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new TokenUploader(success -> stopSelf(startId)).registerToken(token);
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
