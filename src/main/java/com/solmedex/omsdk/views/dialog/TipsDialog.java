/*
 * Shows a confirm and cancel dialog whose title and scrollable content fill the window.
 * Constructors supply the title, content and listener, and can also choose default button labels
 * via flag or hide the cancel button. Button labels set before show are stored and applied in
 * initView, while setters called after show change the views directly. Either button notifies the
 * listener, when one is set, and then dismisses.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.omsdk.R;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private EditText mEt;

    /**
     * Null means the layout's own label is kept; a non-null value is applied in initView and
     * overrides the flag defaults.
     */
    private String mTextForConfirmBtn;

    private String mTextForCancelBtn;

    /**
     * When false, initView sets the cancel button to GONE, so only confirm can close the dialog
     * through a button.
     */
    private boolean mIsCancelEnable = true;

    private View view;
    private Context mContext;
    private TipsDialogListener mListener;
    private String mTitle;
    private String mContent;

    /**
     * Read only in initView, so setMaxLine must be called before the dialog is first shown.
     */
    private int mMaxLine = 5;

    /**
     * When true, initView writes fixed default labels on both buttons; any stored custom labels
     * are applied afterwards and win.
     */
    private boolean flag=false;

    private boolean mIsFullScreen = false;

    public TipsDialog(Context context, boolean flag, String title, String content, TipsDialogListener listener) {
        super(context);
        this.flag=flag;
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;
        this.mContent = content;
    }

    public TipsDialog(Context context, String title, String content, TipsDialogListener listener){
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;
        this.mContent = content;
    }

    public void setFullScreen(boolean fullScreen) {
        this.mIsFullScreen = fullScreen;
    }

    public TipsDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public TipsDialog(Context context, String title, String content, boolean isCanceled, TipsDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;
        this.mContent = content;
        this.mIsCancelEnable = isCanceled;
    }

    /**
     * mListener is null when built with the context-only constructor; the buttons then only dismiss.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_dialog_confirm) {
            if (mListener != null) {
                mListener.onConfirm();
            }

        } else if (id == R.id.tv_dialog_cancel) {
            if (mListener != null) {
                mListener.onCancel();
            }
        }
        // dismiss runs after the listener call, so the listener still sees the dialog showing.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.om_dialog_tips);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);
        initView();
    }

    public void setConfirmBtnText(String text) {
        mTextForConfirmBtn = text;
        // Before the content view is set, the lookup yields null; the stored text is then applied
        // later by initView.
        TextView confirmBtn = (TextView) this.findViewById(R.id.tv_dialog_confirm);
        if (confirmBtn != null) {
            confirmBtn.setText(mTextForConfirmBtn);
        }
    }

    public void setCancenBtnText(String text) {
        mTextForCancelBtn = text;
        // Same pattern as setConfirmBtnText: the text is stored for initView and applied at once
        // if the view exists.
        TextView cancelBtn = (TextView) this.findViewById(R.id.tv_dialog_cancel);
        if (cancelBtn != null) {
            cancelBtn.setText(mTextForCancelBtn);
        }
    }

    public void setMaxLine(int line) {
        this.mMaxLine = line;
    }

    private void initView() {
        // 确定取消
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
        if (mIsCancelEnable) {
            findViewById(R.id.tv_dialog_cancel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_dialog_cancel).setVisibility(View.GONE);
        }
        if(flag){
            (   (TextView) findViewById(R.id.tv_dialog_confirm)).setText("确定");
            (   (TextView) findViewById(R.id.tv_dialog_cancel)).setText("取消");
        }
        // Applied after the flag defaults, so custom labels take priority.
        if (mTextForConfirmBtn != null) {
            ((TextView) findViewById(R.id.tv_dialog_confirm)).setText(mTextForConfirmBtn);
        }
        if (mTextForCancelBtn != null) {
            ((TextView) findViewById(R.id.tv_dialog_cancel)).setText(mTextForCancelBtn);
        }
        ((TextView) findViewById(R.id.tv_dailog_title)).setText(mTitle);
        ((TextView) findViewById(R.id.tv_dailog_content)).setText(mContent);
        ((TextView) findViewById(R.id.tv_dailog_content)).setMaxLines(mMaxLine);
        ((TextView) findViewById(R.id.tv_dailog_content)).setMovementMethod(ScrollingMovementMethod.getInstance());
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        
    }

    public static interface TipsDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Unlike setConfirmBtnText, the text is not stored, so it works only after onCreate, and
     * initView would not reapply it.
     */
    public void setConfirmText(String confirmText) {
        ((TextView) findViewById(R.id.tv_dialog_confirm)).setText(confirmText);
    }

    public int dp2px(Context context, float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values; for
        // example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
