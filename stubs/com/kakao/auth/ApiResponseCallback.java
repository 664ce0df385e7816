/*
 * Stand-in for the Kakao SDK (sign-in), a service that is not rebuilt here: only the members that
 * the app calls. No user is signed in until a test calls Session.signIn; callbacks run on the main
 * thread. See the README.
 */
package com.kakao.auth;

import com.kakao.network.ErrorResult;

public abstract class ApiResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onSuccess(T result);

    public void onNotSignedUp() {
    }

    public void onFailure(ErrorResult errorResult) {
    }
}
