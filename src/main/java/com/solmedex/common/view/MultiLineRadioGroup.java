/*
 * Adds check boxes at runtime and lays them out like wrapped text. onMeasure and onLayout walk the
 * children with the same rule, starting a new row when the next box would pass the width. Clicks
 * and setItemChecked both go through onItemClicked, which in single-choice mode unchecks every
 * other box before telling the listener.
 */
package com.solmedex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * Check boxes laid out left to right, wrapping onto new lines. In single-choice mode checking one
 * item unchecks the others.
 */
public class MultiLineRadioGroup extends ViewGroup {
    private boolean singleChoice;
    private OnCheckChangedListener listener;

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChoiceMode(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    public void addItem(String text) {
        final CheckBox box = new CheckBox(getContext());
        box.setText(text);
        // The index is fixed when the box is added, so it stays correct only while items are
        // appended and never removed or reordered.
        final int index = getChildCount();
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(index, box.isChecked());
            }
        });
        addView(box);
    }

    public void setItemChecked(int index) {
        ((CheckBox) getChildAt(index)).setChecked(true);
        // Unlike a click, this path also fires the listener, so setting an initial choice produces
        // the callback too.
        onItemClicked(index, true);
    }

    private void onItemClicked(int index, boolean checked) {
        // setChecked does not trigger the click listener, so clearing the other boxes does not
        // re-enter this method. Unchecking a box leaves the others alone.
        if (singleChoice && checked) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i != index) ((CheckBox) getChildAt(i)).setChecked(false);
            }
        }
        if (listener != null) {
            listener.onItemChecked(this, index, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 check means a row's first child never wraps, so a child wider than the row
            // gets a row of its own. With width 300 and boxes 120 wide, the third box starts at
            // 240 and would end at 360, so it moves down.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The width is always the full spec size, while the height is the sum of the row heights,
        // limited by the spec.
        setMeasuredDimension(maxWidth, resolveSize(y + lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // This must match the wrap rule in onMeasure, or the laid-out rows would not fit the
            // measured height.
            if (x > 0 && x + child.getMeasuredWidth() > r - l) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    public interface OnCheckChangedListener {
        void onItemChecked(MultiLineRadioGroup group, int checkedItem, boolean checked);
    }
}
