// Stand-in for Firebase Realtime Database's ValueEventListener, written for this app: told the
// value at a reference's path, at once and after every write that touches it.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
