/*
 * Shows a full-window dialog with a scrollable message and three buttons: confirm, abandon and
 * cancel. The constructor stores the text and a listener. setFullScreen can be called before the
 * dialog is first created, and onCreate applies the window setup before initView wires the buttons
 * and fills the message. Any button tap calls the matching listener method and then dismisses the
 * dialog.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmedex.omsdk.R;

/**
 * 竖屏提示语型Dialog
 */
public class TipsDialogVertical extends Dialog implements View.OnClickListener{
    private String mTitle;
    private String mContent;
    private TipsDialogListener mListener;
    private boolean mIsCancelEnable = true;
    /**
     * Read only in onCreate, so setFullScreen must be called before show() first creates the
     * dialog for it to affect the window.
     */
    private boolean mIsFullScreen = false;

    public TipsDialogVertical(Context context, String title, String content, final TipsDialogListener listener) {
        super(context);
        this.mListener = listener;
        this.mTitle = title;
        this.mContent = content;

    }

    public void setFullScreen(boolean fullScreen) {
        mIsFullScreen = fullScreen;
    }

    /**
     * The listener is called without a null check, so callers must pass a non-null listener to the
     * constructor. Any other view dismisses without a callback.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_dialog_confirm){
            mListener.onConfirm();
        }else if (v.getId()==R.id.tv_dialog_abandon){
            mListener.onAbandon();
        }else if (v.getId()==R.id.tv_dialog_cancel){
            mListener.onCancel();
        }
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        this.requestWindowFeature(window.FEATURE_NO_TITLE);
        if (mIsFullScreen) {
            // FLAG_FULLSCREEN hides the status bar while this dialog window is on top. Like the
            // no-title request, it is set before setContentView builds the content.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.om_dialog_tips_vertical);
        WindowManager.LayoutParams p = this.getWindow().getAttributes();

        // MATCH_PARENT in both directions stretches the dialog window to fill the screen, so the
        // layout itself decides where the message and buttons sit.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(p);

        initView();
    }

    private void initView(){
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
        findViewById(R.id.tv_dialog_abandon).setOnClickListener(this);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);

        if (mIsCancelEnable){
            findViewById(R.id.tv_dialog_cancel).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.tv_dialog_cancel).setVisibility(View.GONE);
        }
        ((TextView)findViewById(R.id.tv_dailog_content)).setText(mContent);
        ((TextView)findViewById(R.id.tv_dailog_content)).setMovementMethod(ScrollingMovementMethod.getInstance()) ;
        // The scrolling movement method set just above lets a long message scroll inside its
        // TextView instead of stretching the layout. The bitmap-less BitmapDrawable then clears
        // the default dialog frame background.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }



    /**
     * One callback per button. Each runs before the dialog dismisses itself.
     */
    public interface TipsDialogListener{
        public void onConfirm();
        public void onAbandon();
        public void onCancel();
    }
}
