package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase's FirebaseDatabase: a small working replacement of the realtime database
 * that reads a local JSON file instead of a server. The file is named by the system property
 * "firebase.database.file" (FILE_PROPERTY), e.g. -Dfirebase.database.file=stubs/sightseeing-sample.json;
 * its top-level JSON object is the database root. Listeners get the value at their path on the
 * main thread, again whenever the file's content there changes (the file is polled about once a
 * second), and onCancelled when the property is unset or the file cannot be read or parsed.
 * Nothing is written back.
 */
public class FirebaseDatabase {

    /** The system property naming the JSON file that holds the database. */
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    /** @throws IllegalStateException if FirebaseApp.initializeApp has not been called */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The reference to the database root. */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
