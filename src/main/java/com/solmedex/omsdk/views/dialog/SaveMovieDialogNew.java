/*
 * Shows a full-screen dialog with save, give-up and close actions, reusing the save-movie layout.
 * Each click reports the matching callback to the listener, if one is set, and then dismisses.
 * setSaveGiveUpStr can replace both button labels, but only before the first show, because
 * onCreate applies them once through initView.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.R;

public class SaveMovieDialogNew extends Dialog {

    private String mSaveStr;
    private String mGiveUpStr;

    /**
     * Either argument may be null, which keeps that button's text from the layout.
     */
    public void setSaveGiveUpStr(String save, String giveUp) {
        mSaveStr = save;
        mGiveUpStr = giveUp;
    }

    private Context mContext;
    private OnViewClickListner mOnViewClickListner;
    ImageView ivCancel;

    public SaveMovieDialogNew(Context context, OnViewClickListner onViewClickListner) {
        super(context);
        mContext = context;
        mOnViewClickListner = onViewClickListner;
    }

    /**
     * tv_save reports onSave, tv_give_up reports onGiveup and iv_cancel reports onCancel; dismiss
     * runs for every click, even with no listener.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_save) {
                if (mOnViewClickListner != null) {
                    mOnViewClickListner.onSave();
                }
            } else if (id == R.id.tv_give_up) {
                if (mOnViewClickListner != null) {
                    mOnViewClickListner.onGiveup();
                }
            } else if (id == R.id.iv_cancel) {
                if (mOnViewClickListner != null) {
                    mOnViewClickListner.onCancel();
                }
            }
            dismiss();
        }
    };

    private void setListener() {
        findViewById(R.id.tv_save).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_give_up).setOnClickListener(mOnClickListener);
        findViewById(R.id.iv_cancel).setOnClickListener(mOnClickListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_dialog_save_movie);
        ivCancel = findViewById(R.id.iv_cancel);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Both steps look views up, so they must follow setContentView.
        initView();
        setListener();
    }

    private void initView() {
        TextView saveView = findViewById(R.id.tv_save);
        TextView giveUpView = findViewById(R.id.tv_give_up);
        // Only non-null labels replace the layout text; an empty string would still overwrite it.
        if (mSaveStr != null) {
            saveView.setText(mSaveStr);
        }
        if (mGiveUpStr != null) {
            giveUpView.setText(mGiveUpStr);
        }
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Callback for the three actions; one method fires per click, just before the dialog closes.
     */
    public interface OnViewClickListner {
        void onSave();

        void onGiveup();

        void onCancel();
    }

}
