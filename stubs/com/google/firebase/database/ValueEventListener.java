package com.google.firebase.database;

/**
 * Stand-in for Firebase's ValueEventListener: receives the value at a DatabaseReference's path,
 * at first and after every change, or onCancelled when the data cannot be read.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
