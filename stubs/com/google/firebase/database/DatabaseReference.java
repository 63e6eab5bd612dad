package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for Firebase's DatabaseReference: a slash-separated path into the stand-in database
 * (see FirebaseDatabase for the file it reads). Each value listener reads the file on the main
 * thread, gets the value at the path at first, then polls the file every POLL_INTERVAL_MS and
 * gets the value again when it has changed; onCancelled ends a listener.
 */
public class DatabaseReference {

    static final long POLL_INTERVAL_MS = 1000;

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** The reference to a path below this one, e.g. child("a/b"). */
    public DatabaseReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new DatabaseReference(joined.toString());
    }

    /** Starts delivering the value at this path; the listener is returned. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        new FileWatch(listener).start();
        return listener;
    }

    /** Follows the database file for one listener on the main looper. */
    private class FileWatch implements Runnable {

        private final ValueEventListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean delivered;
        private String deliveredJson;
        private long lastModified = -1;
        private long length = -1;

        FileWatch(ValueEventListener listener) {
            this.listener = listener;
        }

        void start() {
            handler.post(this);
        }

        @Override
        public void run() {
            String fileName = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
            if (fileName == null) {
                listener.onCancelled(new DatabaseError("The system property " + FirebaseDatabase.FILE_PROPERTY
                        + " names no database file"));
                return;
            }
            File file = new File(fileName);
            if (!delivered || file.lastModified() != lastModified || file.length() != length) {
                lastModified = file.lastModified();
                length = file.length();
                Object value;
                try {
                    value = valueAtPath(new JSONObject(new String(Files.readAllBytes(file.toPath()),
                            StandardCharsets.UTF_8)));
                } catch (IOException | JSONException e) {
                    listener.onCancelled(new DatabaseError("Cannot read the database file " + fileName + ": " + e));
                    return;
                }
                // The value is compared in its JSON form, so a change elsewhere in the file is not
                // reported to this path.
                String json = new JSONArray().put(value).toString();
                if (!delivered || !json.equals(deliveredJson)) {
                    delivered = true;
                    deliveredJson = json;
                    listener.onDataChange(new DataSnapshot(value));
                }
            }
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }

        /** The value under this reference's path, or JSONObject.NULL when there is none. */
        private Object valueAtPath(JSONObject root) {
            Object value = root;
            if (!path.isEmpty()) {
                for (String segment : path.split("/")) {
                    value = value instanceof JSONObject ? ((JSONObject) value).opt(segment) : null;
                }
            }
            return value == null ? JSONObject.NULL : value;
        }
    }
}
