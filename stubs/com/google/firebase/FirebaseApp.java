// Stand-in for Firebase's app (the Firebase SDK of the version this code is written for is not
// served): initializeApp gives the one app of this process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null here, unlike Firebase without resource options.
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
