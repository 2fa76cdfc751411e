/*
 * Shows preset quick-comment phrases and marks each one red once the linked EditText already
 * contains it followed by the full stop, grey otherwise. setEditText registers a watcher that
 * redraws all rows on every text change, so highlighting follows typing; it must be called before
 * the first bind because convert reads editText directly. Touches on a phrase reach the
 * OnTempClickListener with the row position and item.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.rrcc.R;

import java.util.List;

public class QuickCommentAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    private EditText editText;

    private OnTempClickListener tempClickListener;

    public void setEditText(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A full redraw on every keystroke keeps each phrase's color in step with the
                // current text.
                notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public QuickCommentAdapter(int layoutResId, @Nullable List<Object> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Object i) {
        StationWorkCommInitBean.Temp item = (StationWorkCommInitBean.Temp) i;
        helper.setText(R.id.tv_content, item.content);

        // Trimmed, so leading or trailing spaces in the input do not affect matching.
        String content = editText.getText().toString().trim();

        // 如果有就红色，否则就灰色
        if (content.contains(item.content + "。")) {
            helper.setBackgroundRes(R.id.tv_content, R.drawable.shape_sw_qc_content_p);
            helper.setTextColor(R.id.tv_content, Color.parseColor("#d04d40"));
        } else {
            helper.setTextColor(R.id.tv_content, Color.parseColor("#666666"));
            helper.setBackgroundRes(R.id.tv_content, R.drawable.shape_sw_qc_content_n);
        }

        helper.getView(R.id.tv_content).setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                LogUtil.d("onTouch::::::motionEvent.action:" + motionEvent.getAction());
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (tempClickListener != null) {
                            // The position is read when the finger lifts, not when the row was
                            // bound.
                            tempClickListener.onTempClick(helper.getLayoutPosition(), i);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every touch event on the phrase, so only this ACTION_UP
                // path reports the tap and the view's own click handling never runs.
                return true;
            }
        });

    }

    public interface OnTempClickListener {
        void onTempClick(int position, Object item);
    }

    public void setTempClickListener(OnTempClickListener tempClickListener) {
        this.tempClickListener = tempClickListener;
    }

}
