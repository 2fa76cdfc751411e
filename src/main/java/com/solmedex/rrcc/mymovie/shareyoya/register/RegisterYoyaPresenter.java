/*
 * Runs the registration flow against the remote API and turns each reply into a view callback. The
 * image code arrives as raw bytes and is decoded into a bitmap. The SMS request and the
 * registration both check the phone format locally first, then branch on the reply's code field. A
 * rate-limited SMS reply also reloads the image code. All three requests send the device id, and a
 * request that ends with a non-null error reaches the view with no callback.
 */
package com.solmedex.rrcc.mymovie.shareyoya.register;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.SaveMovie2YoyaIsOkayBean;

import java.io.IOException;

import okhttp3.ResponseBody;

public class RegisterYoyaPresenter implements RegisterContract.RegisterPresenter {
    //绑定V层
    RegisterContract.RegisterView view;

    /**
     * Every network callback calls into this view, so it must be non-null before any request is
     * made.
     */
    public RegisterYoyaPresenter(RegisterContract.RegisterView view) {
        this.view = view;
    }


    /**
     * 加载验证码
     */
    @Override
    public void loadVerifyCode() {
        RadioApiClient.getInstance().sendLoginCode(FileNameUtil.getDeviceId(), new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object data, Throwable e) {
                if (e == null) {
                    ResponseBody responseBody = (ResponseBody) data;
                    // Starts empty so that a failed body read still reaches decodeByteArray, with
                    // length 0. That yields a null bitmap, which is then passed to the view.
                    byte[] bytes = new byte[0];
                    try {
                        bytes = responseBody.bytes();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    view.showVerifyCode(bitmap);
                }

            }
        });


    }

    /**
     * 发送验证码
     */
    @Override
    public void sendSmsCode(String phoneNumber, String imageCode) {
        // A malformed number is rejected here, before any network call is made.
        if (!StringUtils.isMobileNumber(phoneNumber)) {
            view.showInputError("手机号码格式不对");
            return;
        }
        RadioApiClient.getInstance().verifyMobileCode(phoneNumber, imageCode, FileNameUtil.getDeviceId(), new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object data, Throwable e) {
                if (e == null) {
                    SaveMovie2YoyaIsOkayBean bean = (SaveMovie2YoyaIsOkayBean) data;
                    // Code 200 toasts and starts the countdown. 924 shows the server message as a
                    // limit error and fetches a new image code. 412 shows it as an input error.
                    // Any other code only toasts the message.
                    if (bean.code == 200) {
                        view.showToast("验证码已发送");
                        view.startCountdown();
                    } else if (bean.code == 924) {
                        view.showLimitError(bean.msg);
                        loadVerifyCode();
                    } else if (bean.code == 412) {
                        view.showInputError(bean.msg);
                    } else {
                        view.showToast(bean.msg);
                    }
                }
            }
        });

    }

    /**
     * 注册
     *
     * @param phoneNumber
     * @param smsCode
     * @param password
     */
    @Override
    public void register(String phoneNumber, String smsCode, String password) {
        // Same local phone check as sendSmsCode; the SMS code and password are passed on
        // unchecked.
        if (!StringUtils.isMobileNumber(phoneNumber)) {
            view.showInputError("手机号码格式不对");
            return;
        }
        RadioApiClient.getInstance().registerByMobile(phoneNumber, smsCode, password, FileNameUtil.getDeviceId(), new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object data, Throwable e) {
                if (e == null) {
                    SaveMovie2YoyaIsOkayBean bean = (SaveMovie2YoyaIsOkayBean) data;
                    // 1001 and 1002 both become an account error, 1003 a password error and 1004
                    // an input error. Any other non-200 code falls back to a toast of the server
                    // message.
                    if (bean.code == 200) {
                        view.onRegisterSuccess();
                    } else if (bean.code == 1001) {
                        view.showAccountError(bean.msg);
                    } else if (bean.code == 1002) {
                        view.showAccountError(bean.msg);
                    } else if (bean.code == 1003) {
                        view.showPasswordError(bean.msg);
                    } else if (bean.code == 1004) {
                        view.showInputError(bean.msg);
                    } else {
                        view.showToast(bean.msg);
                    }
                }
            }
        });

    }
}
