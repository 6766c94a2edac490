package util;

import android.app.job.JobScheduler;
import android.content.Context;

import com.devlomi.fireapp.utils.MyApp;

/** The system's JobScheduler, through which the app's background jobs are queued. */
public class SchedulerProvider {
    public static JobScheduler get() {
        return (JobScheduler) MyApp.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
