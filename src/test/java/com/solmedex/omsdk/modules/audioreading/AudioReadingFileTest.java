package com.solmedex.omsdk.modules.audioreading;

import static com.solmedex.omsdk.modules.audioreading.AudioRig.await;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.next;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingEditActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingFileActivity;
import com.solmedex.omsdk.utils.FilePathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 3 from a file: a text received by a messenger is listed, picked and put on the reading screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioReadingFileTest {

    @Test
    public void receivedTextIsPickedForReading() throws Exception {
        View tab = AudioRig.createTab();
        File received = new File(FilePathManager.WX_RECEIVED_PATH, "春晓.txt");
        received.getParentFile().mkdirs();
        Files.write(received.toPath(), "春眠不觉晓".getBytes(StandardCharsets.UTF_8));
        tab.findViewById(com.solmedex.rrcc.R.id.cv_audio_reading).performClick();
        AudioReadingActivity reading = next(AudioReadingActivity.class);
        reading.findViewById(R.id.tv_add_pdf).performClick();
        AudioReadingFileActivity files = next(AudioReadingFileActivity.class);
        RecyclerView list = files.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_file);
        await(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AudioReadingEditActivity edit = next(AudioReadingEditActivity.class);
        edit.findViewById(R.id.tv_text_read).performClick();
        settle(200);
        assertTrue(files.isFinishing());
        assertEquals("春眠不觉晓", ((TextView) reading.findViewById(R.id.tv_text)).getText().toString().trim());
    }
}
