/*
 * Shows a full-screen, title-less dialog with two audio source options and a cancel icon, and
 * forwards the chosen option to an OnAddVideoClickListner. onCreate configures the window,
 * inflates the layout and then attaches one shared click listener to the three views. Each tap
 * calls the matching callback when a listener exists and then dismisses the dialog.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solmedex.omsdk.R;

public class AddAudioDialog extends Dialog {

    private Context mContext;
    private OnAddVideoClickListner mListner;

    public AddAudioDialog(Context context,OnAddVideoClickListner listner) {
        super(context);
        this.mContext = context;
        this.mListner = listner;
    }

    /**
     * Id tv_loc_video maps to onLocAudio and tv_transition_video maps to onNewAudioBooks. dismiss
     * runs after every tap, whether or not a listener was given.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_loc_video) {
                if (mListner != null)
                    mListner.onLocAudio();
            } else if (id == R.id.tv_transition_video) {
                if (mListner != null)
                    mListner.onNewAudioBooks();
            } else if (id == R.id.iv_cancel) {
                if (mListner != null)
                    mListner.onCancel();
            }
            dismiss();
        }
    };

    private void setListener() {
        findViewById(R.id.tv_loc_video).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_transition_video).setOnClickListener(mOnClickListener);
        findViewById(R.id.iv_cancel).setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; Android throws if
        // they are requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_add_audiobooks);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        initView();
        setListener();
    }

    private void initView() {
        // Replaces the default dialog background with an empty drawable, so only the layout's own
        // content is drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    public interface OnAddVideoClickListner {

        void onNewAudioBooks();

        void onLocAudio();

        void onCancel();
    }
}
