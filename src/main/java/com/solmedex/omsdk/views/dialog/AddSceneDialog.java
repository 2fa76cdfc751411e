/*
 * Shows a full-screen, title-less dialog for choosing which kind of scene to create, and reports
 * the choice through an OnViewClickListener. onCreate sets up the window, inflates the layout, and
 * attaches one click listener to the cancel icon and the three scene options. If no listener was
 * passed, every tap does nothing, including cancel, and the dialog stays open.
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

import com.solmedex.omsdk.R;

/**
 * 新建场景的dialog
 */
public class AddSceneDialog extends Dialog {

    ImageView ivCancel;
    private Context mContext;
    private OnViewClickListener mOnViewClickListener;

    public AddSceneDialog(Context context, OnViewClickListener onViewClickListener) {
        super(context);
        this.mContext = context;
        this.mOnViewClickListener = onViewClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_dialog_add_scene);
        // Kept in a field after the lookup; setListener finds the same view again by id when it
        // wires up clicks.
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // Stretches the dialog window to the full screen size in both directions.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        initView();
        setListener();
    }

    private void initView() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnViewClickListener == null) {
                return;
            }
            int id = v.getId();
            // The cancel icon fires no callback; it only falls through to the dismiss below.
            if (id == R.id.iv_cancel) {

            } else if (id == R.id.tv_gdx_scene) {
                // Each scene option fires exactly one callback before the shared dismiss at the
                // end.
                mOnViewClickListener.onGdxScene();
            } else if (id == R.id.tv_fm_scene) {
                mOnViewClickListener.onFmScene();
            } else if (id == R.id.tv_album_scene) {
                mOnViewClickListener.onAlbumScene();
            }
            dismiss();
        }
    };

    private void setListener() {
        findViewById(R.id.iv_cancel).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_gdx_scene).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_fm_scene).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_album_scene).setOnClickListener(mOnClickListener);
    }

    public interface OnViewClickListener {

        void onGdxScene();

        void onVideoScene();

        void onFmScene();

        void onAlbumScene();
    }

}
