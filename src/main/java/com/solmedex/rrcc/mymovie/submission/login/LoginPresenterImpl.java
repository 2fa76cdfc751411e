/*
 * Runs a login in two chained network calls. Empty input is rejected first. The station is then
 * fetched by the id the view supplies, and the URL under "login" in its interface map is used for
 * loginByCode with the account, password and device id. A response with code 200 goes to
 * onLoginSuccess; any other code shows the server's msg. A failure in either request is logged and
 * reported as a network connection failure.
 */
package com.solmedex.rrcc.mymovie.submission.login;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.RadioStadionByIdBean;
import com.solmedex.rrcc.net.bean.UserInfoBean;

public class LoginPresenterImpl implements LoginContract.LoginPresenter{
    //持有view的引用
    private LoginContract.LoginView view;

    public LoginPresenterImpl(LoginContract.LoginView view) {
        this.view = view;
    }

    /**
     * 登录
     */
    @Override
    public void login(final String account, final String password, final String deviceId) {
        // The account is checked before the password, so when both are empty only the account
        // message appears.
        if (StringUtils.isEmpty(account)) {
            view.showMessage("账户不能为空");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            view.showMessage("密码不能为空");
            return;
        }
        //获取台标接口，获取到台标接口后获取登录接口
        RadioApiClient.getInstance().getRadioStation(view.getRadioId(), new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object o, Throwable throwable) {
                // Logs the error and stops here, so loginByCode is never sent without a station.
                if (throwable != null) {
                    LogUtil.e("error : " + throwable.getMessage());
                    view.showMessage("网络连接失败");
                    return;
                }
                RadioStadionByIdBean bean = (RadioStadionByIdBean) o;
                //获取到登录接口
                String url = bean.toRadioStation().getInterfaceMap().get("login");
                //发送请求
                RadioApiClient.getInstance().loginByCode(url, account, password, deviceId, new NetTaskCallBack() {
                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onDone(Object o, Throwable throwable) {
                        if (throwable != null) {
                            LogUtil.e("error : " + throwable.getMessage());
                            view.showMessage("网络连接失败");
                            return;
                        }
                        UserInfoBean bean = (UserInfoBean) o;
                        // A response that arrives but holds any code other than 200 shows the
                        // server's own message instead of a generic one.
                        if (bean.code == 200) {
                            view.onLoginSuccess(bean);
                        } else {
                            view.showMessage(bean.msg);
                        }
                    }
                });
            }
        });
    }
}
