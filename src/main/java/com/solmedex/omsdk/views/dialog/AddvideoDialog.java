/*
 * Shows a full-screen, title-less dialog with video sources (local, transition, and a last item
 * whose label can be changed) plus a cancel icon. Each tap is forwarded to an
 * OnAddVideoClickListner, and then the dialog is dismissed. The last item's label can be set
 * before or after the dialog is created: setLastItemText stores the text for initView, and once
 * the view exists it also writes the text to it directly. onCreate must call initView before
 * setListener, because setListener uses the tvVirtualStudio field that initView fills in.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmedex.omsdk.R;

public class AddvideoDialog extends Dialog {

    private Context mContext;
    private OnAddVideoClickListner mListner;
    private String mLastItemString;
    /**
     * Stays null until initView runs in onCreate.
     */
    TextView tvVirtualStudio;

    /**
     * Before onCreate only the stored string changes. After onCreate the view is updated at once,
     * even when the string is empty.
     */
    public void setLastItemText(String itemText) {
        this.mLastItemString = itemText;
        if (tvVirtualStudio != null)
            tvVirtualStudio.setText(itemText);
    }

    public AddvideoDialog(Context context, OnAddVideoClickListner listner) {
        super(context);
        this.mContext = context;
        this.mListner = listner;
    }

    /**
     * Every id ends in dismiss, so the dialog closes after any tap; a null listener only skips the
     * callback.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_loc_video) {
                if (mListner != null)
                    mListner.onLocVideo();
            } else if (id == R.id.tv_transition_video) {
                if (mListner != null)
                    mListner.onTransitionVideo();
            } else if (id == R.id.iv_cancel) {
                if (mListner != null)
                    mListner.onCancel();
            } else if (id == R.id.tv_virtual_studio) {
                if (mListner != null)
                    mListner.onVirtualStudio();
            }
            dismiss();
        }
    };

    private void setListener() {
        findViewById(R.id.tv_loc_video).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_transition_video).setOnClickListener(mOnClickListener);
        findViewById(R.id.iv_cancel).setOnClickListener(mOnClickListener);
        tvVirtualStudio.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_dialog_add_video);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        initView();
        setListener();
    }

    private void initView() {
        tvVirtualStudio = (TextView) findViewById(R.id.tv_virtual_studio);
        // A null or empty stored label leaves the layout's default text in place.
        if (!TextUtils.isEmpty(mLastItemString))
            tvVirtualStudio.setText(mLastItemString);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    public interface OnAddVideoClickListner {

        void onTransitionVideo();

        void onLocVideo();

        void onVirtualStudio();

        void onCancel();
    }
}
