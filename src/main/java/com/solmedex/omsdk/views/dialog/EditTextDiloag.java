/*
 * Full-screen input dialog with a title, an edit text and confirm and cancel buttons. The field is
 * prefilled with the given content, the cursor goes to its end and the soft keyboard is requested
 * on open. While typing, a watcher deletes the character before the cursor if isEmojiCharacter or
 * StringUtils.containsEmoji flags it. On confirm, text in which hasInValidCharacter finds a match
 * is refused with a toast and the dialog stays open; otherwise the trimmed text goes to onConfirm
 * and the dialog closes. A maximum length set before show is applied in initView; one set after
 * show is applied at once.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextDiloag extends Dialog implements View.OnClickListener {
    private EditText mEt;
    private EditTextDialogListener mListener;
    private Context mContext;
    private String mTitle;
    private String mContent = "";

    /**
     * 最大输入长度
     */
    private int mMaxInputLength = -1;

    public EditTextDiloag(Context context) {
        super(context);
        this.mContext = context;
    }

    public EditTextDiloag(Context context, String title, EditTextDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;

    }

    public EditTextDiloag(Context context, String title, String content, EditTextDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;
        this.mContent = content;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_dialog_confirm) {

            String s = mEt.getText().toString().trim();
            // invalid is true when an invalid character was found; the dialog then stays open.
            boolean invalid = hasInValidCharacter(s);
            if (invalid) {
                ToastUtils.showShortToast(getContext(), "不能输入特殊字符");
                return;
            }
            if (mListener != null) {
                // Passes the same trimmed text that was just checked.
                mListener.onConfirm(mEt.getText().toString().trim());
            }
            dismiss();
        } else if (id == R.id.tv_dialog_cancel) {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature and the fullscreen flag are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_dialog_with_edittext);
        WindowManager m = ((WindowManager) mContext.getSystemService
                (Context.WINDOW_SERVICE));
        Display display = m.getDefaultDisplay();
        // 设置宽高为全屏
        final Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        initView();
        // With ALWAYS_VISIBLE the keyboard is asked for whenever the window takes focus, and
        // showSoftInput below asks for it once more after focus is requested.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEt.setFocusable(true);
        mEt.setFocusableInTouchMode(true);
        //请求获得焦点
        mEt.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) mEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEt, 0);
    }

    private void initView() {
        // Both buttons route to onClick, which tells them apart by id.
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_dialog_title)).setText(mTitle);

        // 设置dialog背景为透明
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        mEt = (EditText) findViewById(R.id.et_dialog);
        mEt.addTextChangedListener(new TextWatcher() {
            private String strBeforeInput;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                strBeforeInput = mEt.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //获取光标位置
                int cursorPosition = mEt.getSelectionStart() - 1;
                // This is the index of the character just before the cursor; at the start of the
                // text there is none, so nothing is checked.
                if (cursorPosition < 0) {
                    return;
                }
                //获取光标前一位是否为emoji
                char c = s.charAt(cursorPosition);
                // Only the one character before the cursor is tested and removed. Deleting edits
                // the text again, so the watcher runs once more and checks the new preceding
                // character; this removes both halves of a surrogate pair one after the other.
                if (isEmojiCharacter(c)) {
                    //删除光标前的emoji
                    mEt.getText().delete(cursorPosition, cursorPosition + 1);
                } else if (StringUtils.containsEmoji(String.valueOf(c))) {
                    //删除emoji
                    mEt.getText().delete(cursorPosition, cursorPosition + 1);
                }
            }
        });

        mEt.requestFocus();
        // An empty content leaves the field blank; otherwise the cursor is placed after the
        // prefilled text.
        if (!mContent.equals("")) {
            mEt.setText(mContent);
            mEt.setSelection(mContent.length());
        }

        // Applied after setText, so prefilled content is not cut by the filter.
        if (mMaxInputLength != -1) {
            // 设置最大输入长度
            mEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxInputLength)});
        }
    }

    public interface EditTextDialogListener {
        void onConfirm(String input);

        void onCancel();
    }

    /**
     * 设置最大输入的长度
     */
    public void setMaxInputLength(int maxInputLength) {
        // setFilters replaces any filters already set. Before onCreate, mEt is null and only the
        // field is stored.
        this.mMaxInputLength = maxInputLength;
        if (mEt != null) {
            // 设置最大输入长度
            mEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
        }
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Compiles the character class on each call and returns true if any single character of the
     * input is in it: "ab#c" gives true and "abc" gives false.
     */
    public static boolean hasInValidCharacter(String input) {
        String regEx = "[`~!@#$%^&*()+=|{}';',\\[\\].<>/?~！@\u2460#￥%……&*（）——+|{}【】‘；”“’。，、？]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    /**
     * Because && binds tighter than ||, this is true for control codes below 0x20 other than 0, 9,
     * 10 and 13, and for every char above 0xD7FF, which includes both surrogate halves. 'a' (0x61)
     * gives false and 0xD83D gives true.
     */
    public static boolean isEmojiCharacter(char codePoint) {
        return codePoint != 0x0 &&
                codePoint != 0x9 &&
                codePoint != 0xA &&
                codePoint != 0xD &&
                (codePoint < 0x20 || codePoint > 0xD7FF) ||
                codePoint >= 0xE000 && codePoint <= 0xFFFD ||
                codePoint >= 0x10000 && codePoint <= 0x10FFFF;
    }

}
