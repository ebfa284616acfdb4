// Stand-in for Firebase Auth's AuthResult, written for this app: the result of a sign-in or a
// link; the app reads only whether its task succeeded.
package com.google.firebase.auth;

public class AuthResult {
}
