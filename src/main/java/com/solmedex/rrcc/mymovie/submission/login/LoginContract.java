package com.solmedex.rrcc.mymovie.submission.login;

import com.solmedex.rrcc.net.bean.UserInfoBean;

/**
 * 登录页协议
 */
public class LoginContract {
    //view层实现view方法
    interface LoginView{
        //登陆成功
        void onLoginSuccess(UserInfoBean result);
        //显示信息
        void showMessage(String msg);
        //获取电台id
        String getRadioId();
    }

    //presenter层实现与业务有关的方法
    interface LoginPresenter{
        //登录
        void login(String name , String password, String deviceId);
    }
}
