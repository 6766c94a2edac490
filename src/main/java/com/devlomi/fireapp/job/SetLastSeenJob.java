/*
 * A periodic job that, on each run, either reports the user as online or records a last-seen time.
 * The choice depends on whether the app is in the foreground and on the last-seen privacy setting.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;

import com.devlomi.fireapp.utils.MyApp;

import app.util.Preferences;
import util.SchedulerProvider;

import constants.SeenMode;

import java.util.concurrent.TimeUnit;

public class SetLastSeenJob extends BaseJob {
    private static void handleError(Throwable throwable) throws Exception {

    }

    private void updateLastSeenOnline(final JobParameters parameters) throws Exception {
        jobFinished(parameters, false);
    }

    private void updateLastSeenOffline(JobParameters parameters) throws Exception {
        jobFinished(parameters, false);
    }

    public static void schedule4(Context context) {


        ComponentName componentName = new ComponentName(context, SetLastSeenJob.class);


        // Id -5 repeats every five minutes, needs any network and is persisted across reboots.
        JobInfo.Builder builder = new JobInfo.Builder(-5, componentName)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);


        SchedulerProvider.get().schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        int lastSeen = Preferences.getLastSeenPrivacy();

        // Foreground with any mode but NOBODY takes the online path, and background with any mode
        // but EVERYBODY takes the last-seen path. Foreground with NOBODY or background with
        // EVERYBODY starts no work.
        if (MyApp.isAppInForeground() && lastSeen != SeenMode.NOBODY) {
            taskManager.add(session.setOnline().subscribe(() -> updateLastSeenOnline(params),
                    SetLastSeenJob::handleError));
            // the work goes on after this returns, and its callback finishes the job
            return true;
        } else if (!MyApp.isAppInForeground() && lastSeen != SeenMode.EVERYBODY) {
            taskManager.add(session.setLastSeen().subscribe(() -> updateLastSeenOffline(params),
                    SetLastSeenJob::handleError));
            return true;

        }


        return false;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped run is not retried; the next period runs it again.
        taskManager.dispose();
        return false;
    }

    public static void schedule(Context context) {
        schedule4(context);
    }
}
