// Stand-in for Firebase Auth's EmailAuthProvider, written for this app: wraps an email and a
// password in a credential for FirebaseUser.linkWithCredential.
package com.google.firebase.auth;

public class EmailAuthProvider {

    public static final String PROVIDER_ID = "password";

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(PROVIDER_ID, null, email, password);
    }
}
