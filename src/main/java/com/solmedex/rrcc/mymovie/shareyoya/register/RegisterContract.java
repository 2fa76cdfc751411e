/*
 * Defines the view/presenter pair for phone-number registration: the presenter handles user
 * actions (load the image code, send the SMS code, register) and reports every outcome back only
 * through the view callbacks, such as countdown start, field errors, limit notices and success.
 */
package com.solmedex.rrcc.mymovie.shareyoya.register;

import android.graphics.Bitmap;

public class RegisterContract {
    //绑定 V层
    interface RegisterView {
        //显示验证码
        void showVerifyCode(Bitmap bitmap);

        //开始倒计时
        void startCountdown();

        //账号错误
        void showAccountError(String info);

        //密码错误
        void showPasswordError(String info);

        //注册成功
        void onRegisterSuccess();

        //提示
        void showToast(String info);

        //输入错误
        void showInputError(String info);

        //频繁
        void showLimitError(String msg);
    }

    //绑定 P层
    interface RegisterPresenter {
        //发起注册
        void register(String phoneNumber, String smsCode, String password);

        //发送验证码
        void sendSmsCode(String phoneNumber, String imageCode);

        //加载验证码
        void loadVerifyCode();
    }
}
