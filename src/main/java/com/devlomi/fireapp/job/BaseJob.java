/*
 * Each job instance gets its own UserSession and CompositeDisposable instance for subclasses.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobService;

import app.status.UserSession;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseJob extends JobService {
    UserSession session = new UserSession();
    CompositeDisposable taskManager = new CompositeDisposable();

}
