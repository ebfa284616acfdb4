// Stand-in for Firebase Auth's AuthResult, written for this app: the result of a sign-in or a
// link, carrying the signed-in user.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
