/*
 * Stand-in for the Kakao SDK (sign-in), a service that is not rebuilt here: only the members that
 * the app calls. No user is signed in until a test calls Session.signIn; callbacks run on the main
 * thread. See the README.
 */
package com.kakao.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.usermgmt.response.MeV2Response;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static final Session CURRENT = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private MeV2Response user = null;

    public static Session getCurrentSession() {
        return CURRENT;
    }

    /** A test's own call: this user is signed in. */
    public static void signIn(MeV2Response user) {
        CURRENT.user = user;
    }

    /** The signed-in user, or null; cleared by logout and unlink. */
    public MeV2Response getUser() {
        return user;
    }

    public void close() {
        user = null;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens the session of a signed-in user and reports it to the callbacks. */
    public boolean checkAndImplicitOpen() {
        if (user == null) return false;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ISessionCallback callback : new ArrayList<>(callbacks)) callback.onSessionOpened();
        });
        return true;
    }

    /** No login screen is started here, so no result is ever Kakao's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
