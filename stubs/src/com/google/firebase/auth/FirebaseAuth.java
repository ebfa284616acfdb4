// Stand-in for Firebase Auth's FirebaseAuth, written for this app: an in-process sign-in
// service (no network, no persistence). Google credentials create or reuse a user, email and
// password sign in a user that linked them, and auth-state listeners hear every change.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByUid = new LinkedHashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return currentUser;
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (FirebaseAuth.class) {
            listeners.add(listener);
        }
        // The listener is called at once on the caller's thread, before this method returns;
        // Firebase also calls a newly added listener right away, but delivers the call on the main
        // thread.
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (FirebaseAuth.class) {
            listeners.remove(listener);
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        synchronized (FirebaseAuth.class) {
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                user = findByPassword(credential.email);
                if (user == null || !user.matchesPassword(credential.email, credential.password))
                    return Tasks.forException(new FirebaseException("Email ou senha inválidos."));
            } else {
                // The id token's payload is only decoded here, so its signature and expiry are not
                // checked; Firebase verifies the token on its servers.
                String[] subEmail = readIdToken(credential.idToken);
                if (subEmail == null)
                    return Tasks.forException(new FirebaseException("Token do Google ausente ou inválido."));
                user = usersByUid.get(subEmail[0]);
                if (user == null) {
                    user = new FirebaseUser(subEmail[0], subEmail[1]);
                    usersByUid.put(user.getUid(), user);
                }
                user.addProvider(credential.provider);
            }
            currentUser = user;
        }
        notifyListeners();
        // The returned task has already completed, and the listeners above have already been told;
        // Firebase's task completes later, after its server replies.
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /** The user whose "password" provider holds this email, or null. */
    FirebaseUser findByPassword(String email) {
        if (email == null)
            return null;
        for (FirebaseUser u : usersByUid.values())
            if (u.matchesPassword(email, null))
                return u;
        return null;
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (FirebaseAuth.class) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener l : copy)
            l.onAuthStateChanged(this);
    }

    /** {uid, email} of a Google id token: "sub" and "email" of its JWT payload; null if none. */
    private static String[] readIdToken(String idToken) {
        try {
            byte[] payload = Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            return new String[]{json.getString("sub"), json.optString("email", null)};
        } catch (Exception e) {
            return null;
        }
    }
}
