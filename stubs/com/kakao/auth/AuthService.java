/*
 * Stand-in for the Kakao SDK (sign-in), a service that is not rebuilt here: only the members that
 * the app calls. No user is signed in until a test calls Session.signIn; callbacks run on the main
 * thread. See the README.
 */
package com.kakao.auth;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;

public class AuthService {
    private static final AuthService INSTANCE = new AuthService();
    private static final long TOKEN_LIFETIME_MILLIS = 12 * 60 * 60 * 1000L;

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public void requestAccessTokenInfo(final ApiResponseCallback<AccessTokenInfoResponse> callback) {
        final MeV2Response user = Session.getCurrentSession().getUser();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (user == null) callback.onSessionClosed(new ErrorResult("session closed"));
            else callback.onSuccess(new AccessTokenInfoResponse(user.getId(), TOKEN_LIFETIME_MILLIS));
        });
    }
}
