// Stand-in for Firebase Auth's UserInfo, written for this app: one sign-in provider linked to
// a user ("google.com" or "password").
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();
}
