/*
 * Full-screen dialog that only shows the dialog_share_qr layout and closes when iv_cancel is
 * tapped. onCreate sets the content before ButterKnife.bind, so the click handler can be attached
 * to that view. It then widens the window to match the parent and replaces the default background
 * with an empty drawable.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.rrcc.R;

public class ShareAppQrDialog extends Dialog {
    private final Context context;

    public ShareAppQrDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_qr);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setupWindow();
    }

    private void setupWindow() {
        // An empty BitmapDrawable replaces the default dialog background.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    @OnClick({R.id.iv_cancel})
    void setClick(View view) {
        dismiss();
    }
}
