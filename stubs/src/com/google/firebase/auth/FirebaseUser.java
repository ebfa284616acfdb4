// Stand-in for Firebase Auth's FirebaseUser, written for this app: a user kept in process by
// FirebaseAuth, with the providers ("google.com", "password") linked to it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {

    private final String uid;
    private String email;
    private final List<Provider> providers = new ArrayList<>();

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public List<? extends UserInfo> getProviderData() {
        return providers;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (FirebaseAuth.class) {
            if (hasProvider(credential.provider))
                return Tasks.forException(new FirebaseException(
                        "O provedor " + credential.provider + " já está vinculado a este usuário."));
            if (isEmpty(credential.email) || isEmpty(credential.password))
                return Tasks.forException(new FirebaseException("Informe o email e a senha."));
            if (FirebaseAuth.getInstance().findByPassword(credential.email) != null)
                return Tasks.forException(new FirebaseException(
                        "O email " + credential.email + " já está vinculado a outra conta."));
            providers.add(new Provider(credential.provider, credential.email, credential.password));
            if (email == null)
                email = credential.email;
            // The link is recorded only in this process and the task has already completed;
            // Firebase completes it later, after its server replies.
            return Tasks.forResult(new AuthResult());
        }
    }

    boolean hasProvider(String providerId) {
        for (Provider p : providers)
            if (p.providerId.equals(providerId))
                return true;
        return false;
    }

    void addProvider(String providerId) {
        if (!hasProvider(providerId))
            providers.add(new Provider(providerId, null, null));
    }

    /** True when a "password" provider of this user holds this email (any case) and password. */
    boolean matchesPassword(String email, String password) {
        for (Provider p : providers)
            if (p.email != null && p.email.equalsIgnoreCase(email)
                    && (password == null || p.password.equals(password)))
                return true;
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static class Provider implements UserInfo {
        final String providerId;
        final String email;
        final String password;

        Provider(String providerId, String email, String password) {
            this.providerId = providerId;
            this.email = email;
            this.password = password;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }
    }
}
