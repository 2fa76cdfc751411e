/*
 * Uses the save-movie layout for a full-screen dialog that asks how inserted music should play: in
 * insertion order or from the start of the scene. onCreate sets the content, then relabels the two
 * text buttons and wires all three clickable views to one handler. Every click reports to the
 * listener and then dismisses the dialog.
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

public class MusicInsertOrderDialog extends Dialog {

    private Context mContext;
    private OnViewClickListner mOnViewClickListner;
    ImageView ivCancel;
    TextView tvInsertOrder;
    TextView tvInsertFromStart;

    public MusicInsertOrderDialog(Context context, OnViewClickListner onViewClickListner) {
        super(context);
        mContext = context;
        mOnViewClickListner = onViewClickListner;
    }

    /**
     * Mapping used: tv_save reports onPlayFromStart, tv_cancel reports onPlayOrder, and iv_cancel
     * reports onCancel. The listener may be null, in which case the click only dismisses. Dismiss
     * runs for every id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_save) {
                if (mOnViewClickListner != null) {
                    mOnViewClickListner.onPlayFromStart();
                }
            } else if (id == R.id.tv_cancel) {
                if (mOnViewClickListner != null) {
                    mOnViewClickListner.onPlayOrder();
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
        // tv_cancel is relabelled as insertion-order play and tv_save as play from scene start;
        // these labels must stay matched to the callbacks chosen in mOnClickListener.
        tvInsertOrder = findViewById(R.id.tv_cancel);
        tvInsertFromStart = findViewById(R.id.tv_save);
        tvInsertOrder.setText("按插入顺序播放");
        tvInsertFromStart.setText("从场景开头播放");
        findViewById(R.id.tv_save).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(mOnClickListener);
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

        initView();
        // Must run after setContentView, because findViewById in setListener looks the views up in
        // the content just set.
        setListener();
    }

    private void initView() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Callback for the three choices; exactly one method fires per click before the dialog closes.
     */
    public interface OnViewClickListner {
        void onPlayOrder();

        void onPlayFromStart();

        void onCancel();
    }

}
