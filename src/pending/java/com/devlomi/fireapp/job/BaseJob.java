/*
 * Each job instance gets its own UserSession and a_2 instance for subclasses.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobService;

import app.status.UserSession;

import kc.a_2;

public abstract class BaseJob extends JobService {
    UserSession session = new UserSession();
    a_2 taskManager = new a_2();

}
