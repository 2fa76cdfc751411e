/*
 * Shows a full-screen dialog with two export choices and a cancel icon, and reports which one was
 * tapped to an OnCallBack. The optional title and choice labels are stored by setText. They are
 * copied into the layout only when onCreate runs initView, so they must be set before the dialog
 * is first shown. Each tap on a choice or on the cancel icon fires the matching callback, if one
 * was given, and then dismisses the dialog.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmedex.omsdk.R;

/**
 * 选择导出格式
 */
public class ABExportTypeDialog extends Dialog {

    private String mTitleStr;
    private String mChoser1Str;
    private String mChoser2Str;

    private OnCallBack mListner;
    private Context mContext;
    /**
     * One listener serves all three clickable views. The callback runs first and dismiss follows
     * for every id, so the dialog closes even when no callback was supplied.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_ab_mp3) {
                if (mListner != null)
                    mListner.onMp3();
            } else if (id == R.id.ll_ab_mp4) {
                if (mListner != null)
                    mListner.onMp4();
            } else if (id == R.id.iv_cancel) {
                if (mListner != null)
                    mListner.onCancel();
            }
            dismiss();
        }
    };

    public ABExportTypeDialog(Context context, OnCallBack listner) {
        super(context);
        this.mContext = context;
        this.mListner = listner;
    }

    private void setListener() {
        findViewById(R.id.ll_ab_mp3).setOnClickListener(mOnClickListener);
        findViewById(R.id.ll_ab_mp4).setOnClickListener(mOnClickListener);
        findViewById(R.id.iv_cancel).setOnClickListener(mOnClickListener);
    }

    /**
     * Only stores the strings; after onCreate has run, later calls no longer change the text on
     * screen.
     */
    public void setText(String title, String chooser1, String chooser2) {
        this.mChoser1Str = chooser1;
        this.mChoser2Str = chooser2;
        this.mTitleStr = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ab_export_type);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // Makes the dialog window as large as the screen in both directions, instead of the
        // default wrapped dialog size.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        // initView must run after setContentView, because it looks up views in the inflated
        // layout.
        initView();
        setListener();
    }

    private void initView() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // A null or empty label keeps the layout's default text and icon; a supplied label
        // replaces the text and hides the icon next to it.
        if (!TextUtils.isEmpty(mChoser1Str)) {
            TextView text1 = (TextView) findViewById(R.id.tv_choser_1);
            text1.setText(mChoser1Str);
            findViewById(R.id.iv_choser_1).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mChoser2Str)) {
            TextView text2 = (TextView) findViewById(R.id.tv_choser_2);
            text2.setText(mChoser2Str);
            findViewById(R.id.iv_choser_2).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mTitleStr)) {
            TextView text_title = (TextView) findViewById(R.id.tv_title);
            text_title.setText(mTitleStr);
        }
    }

    public interface OnCallBack {

        void onMp3();

        void onMp4();

        void onCancel();
    }
}
