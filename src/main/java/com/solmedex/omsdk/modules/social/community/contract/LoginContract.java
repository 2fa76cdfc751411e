/*
 * Declares the callbacks LoginPresenter drives: the session id and exist flag after a code is
 * sent, the head URL and nickname after login, and two message channels.
 */
package com.solmedex.omsdk.modules.social.community.contract;

import android.content.Context;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;

public class LoginContract {

    public interface View2 extends ReleaseCallback {
        Context getContext();
        void showMessage(String message);
        void showLoginError(String message);
        void onCodeSent(String sessionId, int existFlag);
        void onLoginSuccess(String headUrl, String nickname);
    }
}
