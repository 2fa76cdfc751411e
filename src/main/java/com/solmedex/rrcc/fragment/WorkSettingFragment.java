/*
 * Lets the user edit a work's title and trailer text, stored through SpUtils in the "cache" store
 * under the keys work_setting_title and work_setting_trailer. onCreateView inflates the layout,
 * binds the views and fills them from storage. Nothing is written back until a caller invokes
 * saveSettings, which must happen while the view exists, between onCreateView and onDestroyView.
 */
package com.solmedex.rrcc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.Unbinder;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.interfaces.IMainOpListener;
import com.solmedex.omsdk.interfaces.IMenuFragment;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.R;

/**
 * 作品设置
 */
public class WorkSettingFragment extends Fragment implements IMenuFragment {

    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.edt_trailer)
    EditText edtTrailer;
    @BindView(R.id.cb_trailer)
    CheckBox cbTrailer;

    private IMainOpListener opListener;
    private Unbinder unbinder;

    public static WorkSettingFragment newInstance() {
        return new WorkSettingFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_setting, container, false);
        // Binding must come before loadSettings, which writes into edtName and edtTrailer; the
        // Unbinder kept here is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        loadSettings();
        return view;
    }

    private void loadSettings() {
        String title = SpUtils.readData(getContext(), "cache", "work_setting_title");
        edtName.setText(title);
        String trailer = SpUtils.readData(getContext(), "cache", "work_setting_trailer");
        // A missing or empty stored trailer falls back to a built-in default text, so the field is
        // not blank on first use; a trailer saved as empty also comes back as this default.
        if (StringUtils.isEmpty(trailer)) {
            edtTrailer.setText("谢谢观赏\n作者xxx\n友情赞助 人人出彩APP");
        } else {
            edtTrailer.setText(trailer);
        }
    }

    @OnCheckedChanged(R.id.cb_trailer)
    void setOnCheckedChanged(boolean isChecked) {
    }

    @Override
    public void setIMainOpListener(IMainOpListener listener) {
        this.opListener = listener;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 保存设置
     */
    public void saveSettings() {
        // Reads the bound fields directly, so calling this after onDestroyView has unbound them is
        // not supported.
        String title = edtName.getText().toString();
        SpUtils.writeData(getContext(), "cache", "work_setting_title", title);
        String trailer = edtTrailer.getText().toString();
        SpUtils.writeData(getContext(), "cache", "work_setting_trailer", trailer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
