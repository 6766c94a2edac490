// Stand-in for Firebase App Check's AppCheckProviderFactory (App Check is not rebuilt).
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
