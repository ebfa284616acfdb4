// Stand-in for Firebase Realtime Database's DatabaseError, written for this app: the reason a
// listener was cancelled, convertible to an exception for logging.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
