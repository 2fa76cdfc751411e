/*
 * Shows a full-window yes/no prompt and reports the choice to an optional ConfirmListener: tv_yes
 * calls onConfirm, tv_no calls onCancel, and iv_cancel only closes. ButterKnife.bind in onCreate
 * connects these taps to setClick, and every tap dismisses the dialog.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.rrcc.R;

public class UpdateLinkingDialog extends Dialog {

    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Protected, so only this package or a subclass can create the dialog.
     */
    protected UpdateLinkingDialog(Context context) {
        super(context);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_linking);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        initWindow();
    }

    private void initWindow() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    @OnClick({R.id.iv_cancel, R.id.tv_yes, R.id.tv_no})
    void setClick(View view) {
        // Without a listener, each button simply dismisses.
        switch (view.getId()) {
            case R.id.tv_no:
                if (listener != null)
                    listener.onCancel();
                break;
            case R.id.tv_yes:
                if (listener != null)
                    listener.onConfirm();
                break;
            // Closes without notifying the listener, so neither onConfirm nor onCancel runs.
            case R.id.iv_cancel:
                break;
        }
        dismiss();
    }


}
