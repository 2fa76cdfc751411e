package com.solmedex.omsdk.modules.music;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.modules.adapter.ViewPageAdapter;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.modules.audioreading.AudioRig;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static com.solmedex.omsdk.SdkTestSupport.layout;
import static com.solmedex.omsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The portrait music picker as the audio reading editor's music button opens it: an online track is
 * fetched into the material folder, chosen, copied beside the recordings and handed back to the
 * editor, which shows its name.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPortraitActivityTest {

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    @Test
    public void chosenMusicGoesBackToTheEditor() throws Exception {
        View tab = AudioRig.createTab();
        tab.findViewById(com.solmedex.rrcc.R.id.cv_audio_reading).performClick();
        AudioReadingActivity reading = AudioRig.next(AudioReadingActivity.class);
        reading.findViewById(R.id.rl_bg_select).performClick();
        Intent open = shadowOf(reading).getNextStartedActivityForResult().intent;
        final MusicPortraitActivity picker = Robolectric.buildActivity(MusicPortraitActivity.class, open).setup().get();
        final ViewPager pager = picker.findViewById(R.id.view_pager);
        await(new Callable<Boolean>() {
            public Boolean call() {
                layout(pager);
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
            }
        });
        pager.setCurrentItem(1);
        layout(pager);
        final RecyclerView online = ((ViewPageAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.rlv_music);
        await(new Callable<Boolean>() {
            public Boolean call() {
                layout(online);
                return online.findViewHolderForAdapterPosition(0) != null;
            }
        });
        online.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return picker.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE;
            }
        });

        picker.findViewById(R.id.tv_right).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        MusicDraftModel music = (MusicDraftModel) shadowOf(picker).getResultIntent().getSerializableExtra("data");
        assertTrue(new File(music.projectPath).length() > 0);
        shadowOf(reading).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Quiet lake", ((TextView) reading.findViewById(R.id.tv_bg_music_name)).getText().toString());
    }
}
