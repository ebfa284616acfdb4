// Stand-in for Firebase Auth's AuthCredential, written for this app: holds what a provider
// (Google id token, or email and password) hands to FirebaseAuth; checked in-process.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String idToken;
    final String email;
    final String password;

    AuthCredential(String provider, String idToken, String email, String password) {
        this.provider = provider;
        this.idToken = idToken;
        this.email = email;
        this.password = password;
    }
}
