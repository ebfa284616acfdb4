// Stand-in for Firebase Realtime Database's DataSnapshot, written for this app: what value
// listeners are handed; the app's only listener reads nothing from it.
package com.google.firebase.database;

public class DataSnapshot {
}
