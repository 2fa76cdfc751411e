/*
 * Opens the work settings screen from the personal settings screen, then opens it three times with
 * the same intent to see what was saved. A title and trailer saved through tv_right come back on
 * the next opening. Saving an empty trailer brings the default trailer text back. Each opening is
 * a new activity, so values last only through whatever the screen stores.
 */
package com.solmedex.rrcc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solmedex.rrcc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WorkSettingActivityTest {

    /**
     * Builds and sets up a new activity from the given intent on each call.
     */
    private ActivityController<WorkSettingActivity> open(Intent intent) {
        return Robolectric.buildActivity(WorkSettingActivity.class, intent).setup();
    }

    @Test
    public void titleAndTrailerAreKeptAndTheDefaultTrailerComesBack() {
        MySettingActivity mySetting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        mySetting.findViewById(R.id.rl_works).performClick();
        Intent intent = shadowOf(mySetting).getNextStartedActivity();
        assertEquals(WorkSettingActivity.class.getName(), intent.getComponent().getClassName());

        WorkSettingActivity first = open(intent).get();
        EditText trailer = first.findViewById(R.id.edt_trailer);
        assertEquals("谢谢观赏\n作者xxx\n友情赞助 人人出彩APP", trailer.getText().toString());
        ((EditText) first.findViewById(R.id.edt_name)).setText("My title");
        trailer.setText("The end");
        first.findViewById(R.id.tv_right).performClick();

        WorkSettingActivity second = open(intent).get();
        assertEquals("My title", ((EditText) second.findViewById(R.id.edt_name)).getText().toString());
        assertEquals("The end", ((EditText) second.findViewById(R.id.edt_trailer)).getText().toString());
        ((EditText) second.findViewById(R.id.edt_trailer)).setText("");
        second.findViewById(R.id.tv_right).performClick();

        WorkSettingActivity third = open(intent).get();
        assertEquals("谢谢观赏\n作者xxx\n友情赞助 人人出彩APP",
                ((EditText) third.findViewById(R.id.edt_trailer)).getText().toString());
    }
}
