/*
 * Declares an empty FirebaseInstanceIdService subclass with only inherited behavior.
 */
package com.devlomi.fireapp.RequestNotification;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseIdService extends FirebaseInstanceIdService {
}
