/*
 * Shows a title-and-message dialog with confirm and cancel buttons, sized to wrap its own layout.
 * The constructors only store the title, content, listener and two switches; onCreate inflates the
 * layout and then calls initView, which applies them to the views. A tap on either button goes to
 * the optional listener, and the dialog then dismisses itself whatever happened. The cancel button
 * can be hidden, and the flag constructor replaces both button labels with fixed text.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.omsdk.R;

/**
 * 提示语型Dialog
 */
public class TipsDialogForGdx extends Dialog implements View.OnClickListener{
    private Context mContext;
    private String mTitle;
    private String mContent;
    private TipsDialogListener mListener;
    private EditText mEt;
    private boolean mIsCancelEnable = true;
    /**
     * When true, initView overwrites the layout's confirm and cancel labels with fixed text. Only
     * the flag constructor sets it.
     */
    private boolean flag = false;

    public TipsDialogForGdx(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The listener may be null. onClick then only dismisses the dialog.
     */
    public TipsDialogForGdx(Context context,String title,String content,final TipsDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;
        this.mContent = content;
    }

    /**
     * Passing false for cancelBtnEnable hides the cancel button with GONE, so it takes no space
     * and confirm is the only button.
     */
    public TipsDialogForGdx(Context context,String title,String content,boolean cancelBtnEnable,final TipsDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;
        this.mContent = content;
        this.mIsCancelEnable = cancelBtnEnable;
    }

    /**
     * Works like the three-text constructor but also sets flag. mIsCancelEnable keeps its default
     * of true here.
     */
    public TipsDialogForGdx(Context context, boolean flag, String title, String content, final TipsDialogListener listener) {
        super(context);
        this.flag=flag;
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;
        this.mContent = content;
    }

    @Override
    public void onClick(View v) {
        // A click on any other view falls through to dismiss() without calling the listener.
        if (v.getId()==R.id.tv_dialog_confirm){
            if (mListener != null) mListener.onConfirm();
        }else if (v.getId()==R.id.tv_dialog_cancel){
            if (mListener != null) mListener.onCancel();
        }
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        this.requestWindowFeature(window.FEATURE_NO_TITLE);
        setContentView(R.layout.om_dialog_tips_for_gdx);
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        m.getDefaultDisplay();
        // WRAP_CONTENT in both directions lets the window take the measured size of the inflated
        // layout rather than a fixed size.
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(p);

        initView();
    }

    private void initView(){
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);

        if (mIsCancelEnable){
            findViewById(R.id.tv_dialog_cancel).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.tv_dialog_cancel).setVisibility(View.GONE);
        }
        if (flag){
            ((TextView)findViewById(R.id.tv_dialog_confirm)).setText("确定");
            ((TextView)findViewById(R.id.tv_dialog_cancel)).setText("取消");
        }
        ((TextView)findViewById(R.id.tv_dailog_title)).setText(mTitle);
        ((TextView)findViewById(R.id.tv_dailog_content)).setText(mContent);
        // A BitmapDrawable with no bitmap draws nothing, so the default dialog frame background is
        // replaced and only the layout's own background shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }



    /**
     * Each callback runs before onClick dismisses the dialog, so the dialog is still showing while
     * it runs.
     */
    public interface TipsDialogListener{
        public void onConfirm();
        public void onCancel();
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before the int
     * cast, so the result rounds to the nearest pixel. For example, 5 dp at density 1.5 gives 7.5
     * + 0.5 = 8.0, which becomes 8, where plain truncation would give 7.
     */
    public int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
