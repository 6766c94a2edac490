// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: a Service told when the token
// changes; the stand-in token never changes, so onTokenRefresh is not called.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
