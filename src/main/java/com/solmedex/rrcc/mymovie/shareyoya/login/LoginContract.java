/*
 * Pairs the login view, which shows messages and success, with the controller that takes account,
 * password and IMEI.
 */
package com.solmedex.rrcc.mymovie.shareyoya.login;

import com.solmedex.rrcc.net.bean.YoyaUserBean;

public class LoginContract {

    interface LoginView {
        void showToast(String msg);

        void onLoginSuccess(YoyaUserBean bean);
    }

    interface LoginController {
        void login(String account, String password,String imei);

    }
}
