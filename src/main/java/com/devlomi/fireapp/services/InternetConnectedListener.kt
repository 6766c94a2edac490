/*
 * Started by the main screen before Oreo (where jobs cannot wait for the network): while it runs,
 * each time the device comes back online the pending upload, download and message jobs are
 * scheduled again. Waits here with JobRescheduler, which is in the start cycle.
 */
package com.devlomi.fireapp.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.IBinder
import app.util.JobRescheduler
import app.util.NetworkUtils

class InternetConnectedListener : Service() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (NetworkUtils.isOnline(context)) JobRescheduler.rescheduleAllJobs(context)
        }
    }

    override fun onCreate() {
        super.onCreate()
        @Suppress("DEPRECATION")
        registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
