/*
 * Stand-in for the Kakao SDK (sign-in), a service that is not rebuilt here: only the members that
 * the app calls. No user is signed in until a test calls Session.signIn; callbacks run on the main
 * thread. See the README.
 */
package com.kakao.auth.network.response;

public class AccessTokenInfoResponse {
    private final long userId;
    private final long expiresInMillis;

    public AccessTokenInfoResponse(long userId, long expiresInMillis) {
        this.userId = userId;
        this.expiresInMillis = expiresInMillis;
    }

    public long getUserId() {
        return userId;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }
}
