/*
 * Stand-in for the Kakao SDK (sign-in), a service that is not rebuilt here: only the members that
 * the app calls. No user is signed in until a test calls Session.signIn; callbacks run on the main
 * thread. See the README.
 */
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.util.List;

public class UserManagement {
    private static final UserManagement INSTANCE = new UserManagement();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static UserManagement getInstance() {
        return INSTANCE;
    }

    /** The signed-in user; the keys asked for are all that this stand-in keeps. */
    public void me(List<String> keys, final MeV2ResponseCallback callback) {
        final MeV2Response user = Session.getCurrentSession().getUser();
        main.post(() -> {
            if (user == null) callback.onSessionClosed(new ErrorResult("session closed"));
            else callback.onSuccess(user);
        });
    }

    public void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        main.post(callback::onCompleteLogout);
    }

    public void requestUnlink(final UnLinkResponseCallback callback) {
        final MeV2Response user = Session.getCurrentSession().getUser();
        Session.getCurrentSession().close();
        main.post(() -> {
            if (user == null) callback.onSessionClosed(new ErrorResult("session closed"));
            else callback.onSuccess(user.getId());
        });
    }
}
