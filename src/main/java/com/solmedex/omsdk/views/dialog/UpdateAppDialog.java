/*
 * Shows an app-update prompt with a version label, scrollable update text, an update button and a
 * close icon. ButterKnife binds the views and clicks in onCreate and unbinds them in onStop.
 * Content, version and callback come from setters and are read when the dialog is created, so they
 * must be set before it is first shown. In force mode, back and outside taps can't cancel the
 * dialog, the close icon is hidden, and the update button leaves the dialog open after calling
 * back.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solmedex.omsdk.R;

public class UpdateAppDialog extends Dialog {
    private Unbinder mUnbinder;
    private Context mContext;
    /**
     * Set only by the boolean constructor. The other two constructors leave the dialog
     * dismissable.
     */
    private boolean mIsForce  = false;

    public void setUpdateAppDialogCallBack(UpdateAppDialogCallBack updateAppDialogCallBack) {
        mUpdateAppDialogCallBack = updateAppDialogCallBack;
    }

    /**
     * Optional. When it is null, an update tap just follows the usual dismiss rule.
     */
    private UpdateAppDialogCallBack mUpdateAppDialogCallBack;

    public interface UpdateAppDialogCallBack {
        void onConfirm();
    }

    private String mContent;

    public UpdateAppDialog(@NonNull Context context) {
        super(context);
        mContext = context;

    }

    public UpdateAppDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;

    }
    public UpdateAppDialog(@NonNull Context context,boolean isForce) {
        super(context);
        mContext = context;
        mIsForce = isForce;

    }




    /**
     * Left package-private so the generated UpdateAppDialog_ViewBinding in this package can assign
     * the views directly.
     */
    @BindView(R.id.tv_update_content)
    TextView tvUpdateContent;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @OnClick({R.id.tv_btn_update, R.id.iv_cancel})
    void onViewClick(View view){
        switch (view.getId()){
            case R.id.tv_btn_update:
                if(mUpdateAppDialogCallBack != null){
                    mUpdateAppDialogCallBack.onConfirm();
                }
                // In force mode the dialog stays on screen after onConfirm, so a user can't get
                // past it by tapping update.
                if(!mIsForce){
                    dismiss();
                }

                break;
            // The close icon dismisses without any callback. In force mode it is INVISIBLE, so it
            // still keeps its space in the layout but can't be seen.
            case R.id.iv_cancel:
                dismiss();
                break;
            default:
                break;

        }
    }

    @BindView(R.mipmap.om_btn_end_red_n)
    ImageView tvCancel;
    private String mVersion;

    public void setContent(String content){
        mContent = content;
    }

    public void setVersion(String version){
        mVersion = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, because binding looks the views up in
        // the dialog's content.
        setContentView(R.layout.dialog_update_app);
        if(mIsForce){
            setCancelable(false);
        }
        // The Unbinder is kept so onStop can release the bound views and listeners.
        mUnbinder = ButterKnife.bind(this);
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(p);
        initView();
    }

    private void initView(){
        tvUpdateContent.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        if(mIsForce){
            tvCancel.setVisibility(View.INVISIBLE);
        }
        // The version is shown with a V prefix, so "2.1" becomes "V2.1". If setVersion was never
        // called, string concatenation shows "Vnull".
        tvVersion.setText("V" + mVersion);
        tvUpdateContent.setText(mContent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mUnbinder is nulled after unbinding, so a later onStop skips this block instead of
        // calling unbind a second time, which throws.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
