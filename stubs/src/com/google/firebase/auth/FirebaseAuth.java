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
import java.security.MessageDigest;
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
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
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
                if (credential.idToken == null || credential.idToken.isEmpty())
                    return Tasks.forException(new FirebaseException("Token do Google ausente."));
                String[] subEmail = readIdToken(credential.idToken);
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

    /**
     * Returns {uid, email} for a Google id token: "sub" and "email" from the JWT payload when it
     * parses, otherwise a uid derived from the token (SHA-256, hex) and no email.
     */
    private static String[] readIdToken(String idToken) {
        try {
            String[] parts = idToken.split("\\.");
            if (parts.length >= 2) {
                byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                String sub = json.optString("sub", "");
                if (!sub.isEmpty())
                    return new String[]{sub, json.has("email") ? json.getString("email") : null};
            }
        } catch (Exception ignored) {
            // not a JWT: fall through to a derived uid
        }
        return new String[]{hash(idToken), null};
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 14; i++)
                sb.append(String.format("%02x", digest[i]));
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
