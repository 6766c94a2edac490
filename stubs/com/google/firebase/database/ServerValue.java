// Stand-in for Firebase Realtime Database's ServerValue: TIMESTAMP is replaced by the time of the
// write when the in-memory tree stores it.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
