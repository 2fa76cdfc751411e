/*
 * Shows a full-window loading spinner with an optional line of text. The message comes from the
 * two-argument constructor or from setMessage, and the full-screen flag from setIsFullScreen. Both
 * are read only in onCreate, so they must be set before the first show. Calling setMessage later
 * does not update text already on screen.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmedex.common.utils.MDProgressWheel;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;

public class MDLoadingDialog extends Dialog {
    private Context mContext;
    private String mMsg;
    MDProgressWheel pwSpinner;
    TextView tvText;
    private boolean isFullScreen;

    public MDLoadingDialog(Context context) {
        super(context);
        mContext = context;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setMessage(String message) {
        mMsg = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal is requested only in full-screen mode and, as the platform requires,
        // before setContentView.
        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.om_dialog_md_loading);
        pwSpinner = findViewById(R.id.pw_spinner);
        tvText = findViewById(R.id.tv_text);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        initView();
    }

    public MDLoadingDialog(Context context, String msg) {
        super(context);
        mContext = context;
        mMsg = msg;
    }

    /**
     * Clears the window background so only the layout draws.
     */
    private void initView() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // A null or empty message leaves the layout's own text in tvText.
        if (!StringUtils.isEmpty(mMsg)) {
            tvText.setText(mMsg);
        }
    }
}
