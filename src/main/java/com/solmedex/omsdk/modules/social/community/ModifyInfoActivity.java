/*
 * Lets the user edit a nickname and returns it to the calling activity. initView reads
 * type_modify; for type 1 it fills the field from the "name" extra and sets the title. The done
 * button then checks the trimmed text and returns it with RESULT_OK. Only type 1 has any
 * behaviour, and the back icon closes the screen without setting a result.
 */
package com.solmedex.omsdk.modules.social.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.common.utils.LengthInputFilter;

public class ModifyInfoActivity extends BaseActivity{
    private Context context;
    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.tv_right)
    TextView tvRight;
    @BindView(R2.id.et_name)
    EditText etName;
    @BindView(R2.id.iv_menu)
    ImageView ivMenu;
    /**
     * This default is replaced in initView by the intent value, which becomes 0 when
     * "type_modify" is missing.
     */
    private int modifyType = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_info;
    }

    @Override
    public void initView() {
        context = this;
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("完成");
        modifyType = getIntent().getIntExtra("type_modify",0);
        if (modifyType == 1){
            if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))){
                String name = getIntent().getStringExtra("name");
                etName.setText(name);
                // Puts the cursor after the filled-in text; for example, a 5-character name places
                // it at index 5.
                etName.setSelection(etName.getText().toString().length());
            }
            tvTitle.setText("设置昵称");
        }
        // Input is capped by LengthInputFilter with a limit of 16.
        etName.setFilters(new InputFilter[]{new LengthInputFilter(16)});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the onClick handler; initView depends on etName and the
        // title views being bound.
        ButterKnife.bind(this);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @OnClick({R2.id.iv_menu, R2.id.tv_right})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_menu) {
            // Closes without setResult, so the caller gets a non-OK result code and ignores it.
            finish();
        } else if (view.getId() == R.id.tv_right) {
            if (modifyType == 1){
                // Trimming first means input of only spaces counts as empty and is rejected.
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShortToast(context,"昵称不能为空哦");
                    return;
                }
                // Runs after the empty check; either failure shows a toast and keeps the screen
                // open so the user can retry.
                if (StringUtils.containsEmoji(name)) {
                    ToastUtils.showShortToast(context,"昵称不能支持emoji哦");
                    return;
                }
                Intent intent = new Intent();
                // The caller reads this "name" extra for request 2035. It is the trimmed
                // field text.
                intent.putExtra("name",name);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        }
    }

}
