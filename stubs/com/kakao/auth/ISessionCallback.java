/*
 * Stand-in for the Kakao SDK (sign-in), a service that is not rebuilt here: only the members that
 * the app calls. No user is signed in until a test calls Session.signIn; callbacks run on the main
 * thread. See the README.
 */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
