/*
 * Stand-in for the Kakao SDK (sign-in), a service that is not rebuilt here: only the members that
 * the app calls. No user is signed in until a test calls Session.signIn; callbacks run on the main
 * thread. See the README.
 */
package com.kakao.usermgmt.response;

public class MeV2Response {

    public static class KakaoAccount {
        private final String email;

        KakaoAccount(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }

    private final long id;
    private final String nickname;
    private final String thumbnailImagePath;
    private final KakaoAccount kakaoAccount;

    public MeV2Response(long id, String nickname, String email, String thumbnailImagePath) {
        this.id = id;
        this.nickname = nickname;
        this.thumbnailImagePath = thumbnailImagePath;
        this.kakaoAccount = new KakaoAccount(email);
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    public KakaoAccount getKakaoAccount() {
        return kakaoAccount;
    }
}
