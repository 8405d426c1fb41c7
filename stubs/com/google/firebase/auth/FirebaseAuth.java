// Stand-in for firebase-auth (not served by any registry reachable here): a plain sign-in that
// accepts the custom tokens the backend replacement (localbackend.LocalBackend) issued and keeps the
// signed-in user in the app's preferences, as the real SDK keeps its session.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import localbackend.LocalBackend;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Context context;

    private FirebaseAuth(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("local_firebase_auth", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        String uid = preferences().getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        String uid = LocalBackend.getInstance(context).uidForToken(token);
        if (uid == null)
            return Tasks.forException(new IllegalArgumentException("The custom token is invalid."));
        // The task is already done here; the SDK completes it after a network sign-in.
        preferences().edit().putString("uid", uid).commit();
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        preferences().edit().remove("uid").commit();
    }
}
