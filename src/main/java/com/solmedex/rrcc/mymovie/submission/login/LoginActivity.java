/*
 * Login screen for one radio station: it reads the station id and name from the launching intent,
 * loads the station logo, and enables the sign-in button once both the account and password fields
 * hold text. Sign-in passes the trimmed account, the trimmed password and the device IMEI to
 * LoginPresenterImpl, which answers through showMessage or onLoginSuccess. On success the account
 * data is written through SpUtils under the station id, and the activity finishes with RESULT_OK.
 */
package com.solmedex.rrcc.mymovie.submission.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.RadioStadionByIdBean;
import com.solmedex.rrcc.net.bean.UserInfoBean;
import com.jallefen.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页
 */
public class LoginActivity extends Activity implements LoginContract.LoginView {
    @BindView(R.id.tv_back)
    TextView tvBack;

    @BindView(R.id.edt_name)
    EditText edtName;

    @BindView(R.id.edt_password)
    EditText edtPassword;

    @BindView(R.id.btn_sign_in)
    Button  btnSignIn;

    @BindView(R.id.iv_login_clear)
    ImageView ivLoginClear;
    @BindView(R.id.sdv_radio_logo)
    ImageView sdvRadioLogo;
    @BindView(R.id.tv_radio_name)
    TextView  tvRadioName;

    private LoginContract.LoginPresenter presenter;
    //当前电台id
    private String radioId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the push in onCreate so the shared ActivityStack does not keep holding this
        // finished activity.
        ActivityStack.getInstance().removeActivity(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        ActivityStack.getInstance().push(this);
        //开启监听
        ButterKnife.bind(this);
        //实例化mvp
        presenter = new LoginPresenterImpl(this);
        //获取电台id
        radioId = getIntent().getStringExtra("radioId");
        //加载台标
        RadioApiClient.getInstance().getRadioStation(radioId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object o, Throwable throwable) {
                // A failed logo request is ignored, and the screen stays usable without a logo.
                if (throwable != null) {
                    return;
                }
                RadioStadionByIdBean bean = (RadioStadionByIdBean) o;
                // The logo URL is the station's web URL taken from toRadioStation.
                ImageLoader.loadImage(LoginActivity.this, bean.toRadioStation().getWebUrl(), sdvRadioLogo);
            }
        });
        //设置下电台名称
        tvRadioName.setText(getIntent().getStringExtra("radioName"));
        //设置按钮为不可点击状态
        btnSignIn.setEnabled(false);
    }

    /**
     * 设置点击事件
     */
    @OnClick({R.id.tv_back, R.id.iv_login_clear, R.id.btn_sign_in})
    void setClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回事件
                finish();
                break;
            case R.id.iv_login_clear://清除输入文本
                // Clearing the name fires onEdtNameChanged, which hides this clear icon and clears
                // the password, so the password watcher disables sign-in.
                edtName.setText("");
                edtPassword.setText("");
                break;
            case R.id.btn_sign_in://登录
                // DeviceUtil is initialised with this activity on every click, before the IMEI is
                // read and sent to the presenter as the device id.
                DeviceUtil.getInstance().init(this);
                String imei = DeviceUtil.getInstance().getImei();
                presenter.login(edtName.getText().toString().trim(), edtPassword.getText().toString().trim(), imei);
                break;
        }
    }

    /**
     * 监听输入框文本改变
     */
    @OnTextChanged(R.id.edt_name)
    void onEdtNameChanged(CharSequence s) {
        //清空密码输入框
        edtPassword.setText("");
        if (StringUtils.isEmpty(s.toString())) {
            ivLoginClear.setVisibility(View.INVISIBLE);
        } else {
            ivLoginClear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every name edit clears the password first, which runs this watcher with empty text and
     * disables sign-in. For example, typing the account and then the password enables the button,
     * but editing the account afterwards disables it again until the password is typed again.
     */
    @OnTextChanged(R.id.edt_password)
    void onEdtPasswordChanged(CharSequence s, int start, int before, int count) {
        // A non-empty password with an empty name leaves the button state unchanged.
        if (!StringUtils.isEmpty(s.toString())) {//密码不为空
            //判断账号是否为空
            if (!StringUtils.isEmpty(edtName.getText().toString())) {
                btnSignIn.setBackgroundResource(R.drawable.round_borther_login_btn);
                btnSignIn.setEnabled(true);
            }
        } else {//密码为空
            btnSignIn.setBackgroundResource(R.drawable.round_borther_gray_bg);
            btnSignIn.setEnabled(false);
        }
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess(UserInfoBean result) {
        //存入用户账号
        Map<String, String> datas = new HashMap<>();
        // The map holds only strings for SpUtils.writeData, which is why sincerity is converted
        // with + "".
        datas.put("token", result.data.token);
        datas.put("user_id", result.data.user_id);
        // The account name is stored from the input field, not from the server response.
        datas.put("name", edtName.getText().toString().trim());
        datas.put("pwd", "");   //密码不保存
        datas.put("user_name", result.data.user_name);
        datas.put("user_info_uri", result.data.user_info_uri);
        datas.put("tymt", result.data.tymt);
        datas.put("ymt", result.data.ymt);
        datas.put("sincerity", result.data.sincerity + "");
        // Data is keyed by radioId, so each station keeps its own login data.
        SpUtils.writeData(this, radioId, datas);
        //返回登录结果
        Intent data = new Intent();
        // The station id, name and localUrl from the launching intent are passed back so the
        // caller can tell which station signed in.
        data.putExtra("radioId", radioId);
        data.putExtra("radioName", getIntent().getStringExtra("radioName"));
        data.putExtra("localUrl", getIntent().getStringExtra("localUrl"));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 获取电台id
     */
    @Override
    public String getRadioId() {
        // The presenter reads this to look up the station's login interface.
        return radioId;
    }
}
