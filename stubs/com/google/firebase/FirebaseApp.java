package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp: records that initializeApp has been called, which
 * FirebaseDatabase.getInstance requires. The stand-in database needs nothing from the context.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** Creates the app on the first call; later calls return the same app. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }

    /** @throws IllegalStateException if initializeApp has not been called */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: call FirebaseApp.initializeApp(Context) first");
        }
        return instance;
    }
}
