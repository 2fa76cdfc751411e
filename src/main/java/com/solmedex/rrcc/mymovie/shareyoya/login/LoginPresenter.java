/*
 * Validates login input, tags the account as mobile, email or code, and sends it with the device
 * id and IMEI to RadioApiClient. The asynchronous result comes back to the view as a toast or as
 * onLoginSuccess.
 */
package com.solmedex.rrcc.mymovie.shareyoya.login;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.YoyaUserBean;

public class LoginPresenter implements LoginContract.LoginController {
    private LoginContract.LoginView view;

    public LoginPresenter(LoginContract.LoginView view) {
        this.view = view;
    }

    @Override
    public void login(String account, String password, String imei) {
        // Empty checks run first and return before any network call, so the view only sees a
        // toast.
        if (StringUtils.isEmpty(account)) {
            view.showToast("账户不能为空");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            view.showToast("密码不能为空");
            return;
        }

        String deviceId = FileNameUtil.getDeviceId();
        String type;
        // Order decides overlaps: an account that passes isMobileNumber is never tested as an
        // email, and anything matching neither, such as abc123, becomes code.
        if (StringUtils.isMobileNumber(account)) {
            //手机号
            LogUtil.e("===== mobile");
            type = "mobile";
        } else if (StringUtils.isEmail(account)) {
            LogUtil.e("===== email");
            type = "email";
        } else {
            LogUtil.e("===== code");
            type = "code";
        }
        RadioApiClient.getInstance().loginByPassword(account, password, type,deviceId,imei,new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object data, Throwable error) {
                // A non-null error takes precedence even if data is set. Otherwise data is cast to
                // YoyaUserBean, and only code 200 counts as success; any other code shows the
                // server's msg.
                if (error != null) {
                    LogUtil.e("error : " + error.getMessage());
                    view.showToast("网络连接失败");
                } else {
                    YoyaUserBean bean = (YoyaUserBean) data;
                    if (bean.code == 200) {
                        view.onLoginSuccess(bean);
                    } else {
                        view.showToast(bean.msg);
                    }
                }
            }
        });
    }
}
