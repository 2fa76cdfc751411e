/*
 * An InputFilter that trims each edit so the text never exceeds max characters and, when a counter
 * view is given, shows the remaining count after every edit.
 */
package com.solmedex.common.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Caps the text at max characters; the counter view, when given, shows how many are left.
 */
public class LengthInputFilter implements InputFilter {
    private final int max;
    private final TextView counter;

    public LengthInputFilter(int max) {
        this(max, null);
    }

    public LengthInputFilter(int max, TextView counter) {
        this.max = max;
        this.counter = counter;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // keep is the room left once the replaced span is removed: with max 10 and a text of 8
        // with 2 selected, 4 characters fit. A null result accepts the insert unchanged.
        int keep = max - (dest.length() - (dend - dstart));
        CharSequence result = null;
        if (keep <= 0) {
            result = "";
        } else if (keep < end - start) {
            result = source.subSequence(start, start + keep);
        }
        if (counter != null) {
            // This is the length after the edit, counting the trimmed insert when there is one, so
            // 6 kept plus 4 inserted shows 0.
            int length = dest.length() - (dend - dstart) + (result == null ? end - start : result.length());
            counter.setText(String.valueOf(max - length));
        }
        return result;
    }
}
