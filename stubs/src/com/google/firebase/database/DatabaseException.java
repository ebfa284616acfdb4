// Stand-in for Firebase Realtime Database's DatabaseException, written for this app: thrown
// when a value to store cannot be read, and returned by DatabaseError.toException().
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
