package com.google.firebase.database;

/**
 * Stand-in for Firebase's DatabaseError: why the stand-in database could not give a value (the
 * file property is unset, or the file cannot be read or parsed).
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
