/*
 * Drives a two-step mobile login for a LoginContract view: sendVerifyCode requests a code and
 * remembers the reply, then login submits the mobile number, code and nickname. The fields
 * existFlag, sessionId and codeSent are shared state that only a successful sendVerifyCode sets,
 * and login refuses to run until codeSent is true, so the calls must come in that order. On a
 * successful login the token, phone, nickname and head URL are stored in community_config, where
 * the other presenters read community_token before their requests.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.text.TextUtils;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.social.community.contract.LoginContract.View2;
import com.solmedex.omsdk.net.beans.CircleLoginBean;
import com.solmedex.omsdk.net.beans.VerifyMobileCodeBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.utils.io.SpUtils;

public class LoginPresenter {

    /**
     * Name of the preferences store the other presenters also use, where they spell it out as a
     * literal.
     */
    private static final String CIRCLE_CONFIG = "community_config";

    private View2 view;
    /**
     * Copied from is_exist of the last successful code reply; while it is 0, login requires a
     * nickname that is non-empty and free of emoji.
     */
    private int existFlag = 0;
    /**
     * Starts empty and is sent with each code request; after a successful reply it holds the
     * returned sessionid, so a resend carries the previous session and login uses the latest one.
     */
    private String sessionId = "";
    /**
     * Set once a code reply succeeds and never reset in this class, so later failed resends leave
     * it true.
     */
    private boolean codeSent = false;

    public LoginPresenter(View2 view) {
        this.view = view;
    }

    /**
     * Validates the number, first non-empty and then StringUtils.isMobileNumber, before any
     * request; failures go through showMessage, not an error callback.
     */
    public void sendVerifyCode(String mobile) {

        if (TextUtils.isEmpty(mobile)) {
            view.showMessage("手机号码不能为空");
            return;
        }

        if (!StringUtils.isMobileNumber(mobile)) {
            view.showMessage("手机号码格式不对");
            return;
        }
        SocialApi.getInstance().sendMobileCode(mobile, sessionId, new NetTaskCallBack() {
            @Override
            public void onPre() {
               view.showToast("发送中");
            }

            @Override
            public void onDone(Object t, Throwable throwable) {
                view.dismissToast();
                if(throwable == null) {
                    VerifyMobileCodeBean bean = (VerifyMobileCodeBean) t;
                    if(bean.code == 200){
                        // All three fields are updated before the view is told, so a login started
                        // from onCodeSent already sees them.
                        codeSent = true;
                        existFlag = bean.data.is_exist;
                        sessionId = bean.data.sessionid;
                        view.showMessage("发送成功");
                        view.onCodeSent(bean.data.sessionid, bean.data.is_exist);
                    }else{
                        view.showMessage(bean.msg);
                    }
                }else{
                    view.showMessage(view.getContext().getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }

    /**
     * Checks run in order and the first failure wins: number present and valid, a code already
     * sent, code entered, then the nickname rules. With a non-zero existFlag an empty or emoji
     * nickname passes and is sent as given.
     */
    public void login(String mobile, String tv_verifyNumber, String nickName) {

        if (TextUtils.isEmpty(mobile)) {
            view.showMessage("手机号码不能为空");
            return;
        }
        if (!StringUtils.isMobileNumber(mobile)) {
            view.showMessage("手机号码格式不对");
            return;
        }
        if(!codeSent) {
            view.showMessage("请先发送验证码");
            return;
        }
        if (TextUtils.isEmpty(tv_verifyNumber)) {
            view.showMessage("验证码不能为空");
            return;
        }
        // a nickname is only needed when the mobile number is not registered yet
        if (existFlag == 0 && TextUtils.isEmpty(nickName)) {
            view.showMessage("昵称不能为空");
            return;
        }
        if (existFlag == 0 && StringUtils.containsEmoji(nickName)) {
            view.showMessage("昵称不支持Emoji哦");
            return;
        }

        SocialApi.getInstance().login(mobile, sessionId, tv_verifyNumber, nickName, new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("登录中...");
            }

            @Override
            public void onDone(Object t, Throwable throwable) {
                view.dismissToast();
                if(throwable == null) {
                    CircleLoginBean bean = (CircleLoginBean) t;
                    if(bean.code == 200){
                        // destroyData runs on community_config before the four writes, so whatever
                        // it does to the store happens ahead of the new values.
                        SpUtils.destroyData(view.getContext(), CIRCLE_CONFIG);
                        SpUtils.writeData(view.getContext(), CIRCLE_CONFIG,"community_token", bean.data.token);
                        SpUtils.writeData(view.getContext(), CIRCLE_CONFIG,"community_phone", bean.data.mobile);
                        SpUtils.writeData(view.getContext(), CIRCLE_CONFIG,"community_nickname", bean.data.user_name);
                        SpUtils.writeData(view.getContext(), CIRCLE_CONFIG,"community_photo", bean.data.head_url);

                        view.onLoginSuccess(bean.data.head_url, bean.data.user_name);
                    }else{
                        // A rejected login goes to showLoginError, while a thrown error uses
                        // showMessage.
                        view.showLoginError(bean.msg);
                    }
                }else{
                    view.showMessage(view.getContext().getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }




}
