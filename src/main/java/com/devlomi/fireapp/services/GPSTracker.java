package com.devlomi.fireapp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import app.util.Preferences;

/**
 * Service with the device's last known location: the newest fix of any location provider, kept
 * in Preferences; with no fix (or no permission) the last kept position.
 */
public class GPSTracker extends Service {
    private Context context;

    public GPSTracker() {
    }

    public GPSTracker(Context context) {
        this.context = context;
        update();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        update();
    }

    private void update() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (SecurityException ignored) {
                // no location permission: the kept position stays
            }
        }
        if (best != null) {
            Preferences.saveLatitude(String.valueOf(best.getLatitude()));
            Preferences.saveLongitude(String.valueOf(best.getLongitude()));
        }
    }

    public double getLatitude() {
        return Preferences.getLatitude();
    }

    public double getLongitude() {
        return Preferences.getLongitude();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
