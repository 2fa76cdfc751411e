/*
 * Full-screen dialog over a transparent window with a close image and a follow text view. Both
 * close it, and follow also starts AddRadioStationActivity for a result from the activity passed
 * as context.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.AddRadioStationActivity;

public class RadioNullDialog extends Dialog {
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.tv_follow)
    TextView tvFollow;

    /**
     * Used for the Activity cast and the Intent in setClick, so it must be an Activity.
     */
    private Context context;

    public RadioNullDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radion_null);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //定义宽度
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setTransparentBackground();
    }

    private void setTransparentBackground() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The dialog is dismissed first for either view. Request code 199 is the same one
     * RadioListDialog uses, so a single onActivityResult check covers both dialogs.
     */
    @OnClick({R.id.iv_cancel, R.id.tv_follow})
    void setClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.tv_follow:
                ((Activity)context).startActivityForResult(new Intent(context, AddRadioStationActivity.class),199);
                break;
        }
    }
}
