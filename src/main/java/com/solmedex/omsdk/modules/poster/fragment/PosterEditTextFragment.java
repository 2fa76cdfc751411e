/*
 * Text entry screen for poster text. The host fills the field with setEditText and names the
 * element being edited with setEditingId. On done, the typed text and that id are sent to
 * posterOpListener.setTextContent. Exit returns to the edit fragment without sending anything.
 */
package com.solmedex.omsdk.modules.poster.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.poster.BasePosterFragment;
import com.solmedex.omsdk.modules.poster.IMainPosterOpListener;

public class PosterEditTextFragment extends BasePosterFragment {

    private EditText editText;

    @Override
    public int getLayoutId() {
        return R.layout.om_poster_edit_text_fragment;
    }

    @Override
    public void initViews() {
        editText = (EditText) findView(R.id.edit_font);


        findView(R.id.lly_exit).setOnClickListener(clickListener);
        findView(R.id.tv_done).setOnClickListener(clickListener);

    }

    private String editingId = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int i = v.getId();
            // The keyboard is hidden for either button.
            ScreenUtils.hideKeyboard(rootView);
            if (i == R.id.lly_exit) {
                posterOpListener.showFragment2(IMainPosterOpListener.EnumPosterFragment.editFragment);
            } else if (i == R.id.tv_done) {
                // Blank or whitespace-only input is refused with a toast and editingId is kept.
                // Accepted text is sent untrimmed, then editingId resets to null, so a later done
                // without setEditingId sends null.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    ToastUtils.showShortToast(getActivity(), "请输入文字");
                    return;
                }

                posterOpListener.setTextContent(editText.getText().toString(), editingId);
                editingId = null;
            }
        }
    };

    public void setEditText(String originalText) {
        // Requires initViews to have bound editText; null leaves the field unchanged, and
        // otherwise the cursor is placed at the end.
        if (originalText != null) {
            editText.setText(originalText);
            editText.setSelection(originalText.length());
        }
    }

    public void setEditingId(String editingId) {
        this.editingId = editingId;
    }
}
