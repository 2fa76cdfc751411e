/*
 * Full-screen login screen that reads the account and password, fetches the IMEI through
 * DeviceUtil, and hands them to LoginPresenter, which answers through showToast or onLoginSuccess.
 * On success it stores the session values and the typed account, then finishes with RESULT_OK and
 * echoes movieId and isSubmission from its launching intent. It pushes itself onto ActivityStack
 * in onCreate and removes itself in onDestroy.
 */
package com.solmedex.rrcc.mymovie.shareyoya.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.shareyoya.register.RegisterYoyaActivity;
import com.solmedex.rrcc.net.bean.YoyaUserBean;
import com.jallefen.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class YoyaLoginActivity extends Activity implements LoginContract.LoginView {
    @BindView(R.id.ic_close)
    ImageView icClose;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.imgv_name)
    ImageView imgvName;
    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.rly_login_name)
    LinearLayout rlyLoginName;
    @BindView(R.id.imgv_psw)
    ImageView imgvPsw;
    @BindView(R.id.edt_password)
    EditText edtPassword;
    @BindView(R.id.rly_login_psw)
    LinearLayout rlyLoginPsw;
    @BindView(R.id.btn_sign_in)
    Button btnSignIn;
    @BindView(R.id.lly_data)
    LinearLayout llyData;
    @BindView(R.id.tv_register)
    TextView tvRegister;

    /**
     * Created in onCreate after ButterKnife.bind, with this activity as its view.
     */
    private LoginContract.LoginController presenter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this,false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_yoya);
        ActivityStack.getInstance().push(this);
        // Views must be bound before the presenter can trigger callbacks, because onLoginSuccess
        // reads edtName.
        ButterKnife.bind(this);
        presenter = new LoginPresenter(this);

    }


    @OnClick({R.id.tv_register, R.id.btn_sign_in, R.id.ic_close})
    void setClick(View v) {
        switch (v.getId()) {
            case R.id.ic_close:
                finish();
                break;
            case R.id.btn_sign_in:
                //登录
                DeviceUtil.getInstance().init(YoyaLoginActivity.this);
                String imei = DeviceUtil.getInstance().getImei();
                presenter.login(edtName.getText().toString().trim(), edtPassword.getText().toString(
                ).trim(),imei);
                break;
            case R.id.tv_register:
                // Clearing edtName also fires onEdtNameChanged, which clears the password a second
                // time.
                edtName.setText("");
                edtPassword.setText("");
                //注册
                startActivity(new Intent(this, RegisterYoyaActivity.class));
                break;
        }
    }


    @OnTextChanged(R.id.edt_name)
    void onEdtNameChanged(CharSequence s) {
        edtPassword.setText("");
        //账号改变时，清空密码
    }


    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess(YoyaUserBean bean) {
        //存user_id,SSO_COOKIE,ck_ClientId,SESSIONID_COOKIE_NAME


        Map<String, String> map = new HashMap<>();
        // bean.data and its sso_info are read without null checks, so a 200 response is expected
        // to carry both.
        map.put("user_id", bean.data.user_id);
        map.put("SESSIONID_COOKIE_NAME", bean.data.sso_info.SESSIONID_COOKIE_NAME);
        map.put("SSO_COOKIE", bean.data.sso_info.SSO_COOKIE);
        // ck_ClientId uses the same FileNameUtil device id that the presenter sent with the login
        // request.
        map.put("ck_ClientId", FileNameUtil.getDeviceId());
        //记住上一次输入的账号，密码不保存
        map.put("name",edtName.getText().toString().trim());
        map.put("pwd","");
        // All six entries go into one write under the name yoya_radio_station.
        SpUtils.writeData(this, "yoya_radio_station", map);

        Intent intent = new Intent();
        // Copies movieId and isSubmission from the launching intent into the result, with
        // isSubmission defaulting to false, so the caller gets back the values it passed in.
        intent.putExtra("movieId", getIntent().getStringExtra("movieId"));
        intent.putExtra("isSubmission", getIntent().getBooleanExtra("isSubmission", false));
        YoyaLoginActivity.this.setResult(RESULT_OK, intent);
        finish();
    }

}
