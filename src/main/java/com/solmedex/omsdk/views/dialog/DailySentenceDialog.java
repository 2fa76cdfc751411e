/*
 * Shows a full-screen dialog with a sentence and its author, and a cancel icon that reports
 * onCancel and then dismisses. The text is read from the fields only in onCreate. setDailySentence
 * must therefore come before the first show, and a null value leaves the layout's own text in
 * place.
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

public class DailySentenceDialog extends Dialog {

    private OnViewClickListner mOnViewClickListner;
    private String content;
    private String author;
    ImageView ivCancel;

    /**
     * Only stores the strings; initView copies them into the text views when the dialog is first
     * created.
     */
    public void setDailySentence(String content, String author) {
        this.content = content;
        this.author = author;
    }

    public interface OnViewClickListner {
        void onCancel();
    }

    public DailySentenceDialog(Context context, OnViewClickListner onViewClickListner) {
        super(context);
        this.mOnViewClickListner = onViewClickListner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.om_dialog_daily_sentence);
        // ivCancel has to be found before setOnCancelListener runs at the end of onCreate.
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        // 设置宽高为全屏
        final Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        initView();
        setOnCancelListener();
    }

    private void setOnCancelListener() {
        ivCancel.setOnClickListener(mOnClickListener);
    }

    private void initView() {
        TextView tvSentence = (TextView) findViewById(R.id.tv_sentence);
        TextView tvAuthor = (TextView) findViewById(R.id.tv_author);
        if (content != null) {
            tvSentence.setText(content);
        }
        if (author != null) {
            tvAuthor.setText(author);
        }
        // An empty BitmapDrawable draws nothing, so the window shows only the layout's own
        // background.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the cancel icon reports onCancel, but any view that uses this listener
            // dismisses the dialog.
            if (v.getId() == R.id.iv_cancel && mOnViewClickListner != null) {
                mOnViewClickListner.onCancel();
            }
            dismiss();
        }
    };
}
