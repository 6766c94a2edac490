/*
 * A JobService that uploads a messaging token once. The token travels in the job's extras under
 * fcm-token, and an already saved token ends the job at once without a retry.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import app.util.Preferences;
import util.SchedulerProvider;
import app.util.TokenUploader;

public class SaveTokenJob extends JobService {

    private void saveToken(final JobParameters jobParameters, String fcmToken) {

        boolean registered = Preferences.isTokenSaved();
        if (registered) {
            jobFinished(jobParameters, false);
            return;
        }

        // The job is rescheduled only when the upload reports failure, because jobFinished gets
        // !success.
        new TokenUploader(success -> jobFinished(jobParameters, !success)).registerToken(fcmToken);
    }

    public static void schedule3(Context context, String fcmToken) {

        ComponentName componentName = new ComponentName(context, SaveTokenJob.class);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("fcm-token", fcmToken);
        // Id -6, with a one millisecond latency and deadline, runs almost at once; the deadline
        // lets it run even before the network constraint is met, and persistence keeps it across
        // reboots.
        JobInfo.Builder builder = new JobInfo.Builder(-6, componentName)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle);


        SchedulerProvider.get().schedule(builder.build());

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        saveToken(params, params.getExtras().getString("fcm-token"));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    public static void schedule(Context context, String fcmToken) {
        schedule3(context, fcmToken);
    }
}
