/*
 * Builds three reading-history entries and exercises the history screen. The text entry comes from
 * a real session: text is typed, recorded, abandoned from the menu, and the screen is destroyed.
 * The picture and PDF entries are saved directly through AudioCropPresenter.saveHistory, using
 * small files made on disk. The list must show one row for each of types 1, 2 and 3. Deleting the
 * type 2 row must leave two entries, and clicking the type 1 row must close history and put the
 * typed text back on the reading screen.
 */
package com.solmedex.omsdk.modules.audioreading;

import static com.solmedex.omsdk.modules.audioreading.AudioRig.next;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.history.AudioReadingHistoryModel;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingEditActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingHistoryActivity;
import com.solmedex.omsdk.modules.audioreading.presenter.AudioCropPresenter;
import com.solmedex.omsdk.utils.FilePathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** A read text is kept beside picture and PDF history; one entry is deleted, another reopened. */
@RunWith(RobolectricTestRunner.class)
public class AudioReadingHistoryTest {

    @Test
    public void historyListsReopensAndDeletes() throws Exception {
        View tab = AudioRig.createTab();
        tab.findViewById(com.solmedex.rrcc.R.id.cv_audio_reading).performClick();
        // open is used instead of next so the controller stays at hand, and the screen can be
        // paused, stopped and destroyed below.
        ActivityController<AudioReadingActivity> first = AudioRig.open(AudioReadingActivity.class);
        first.get().findViewById(R.id.tv_add_text).performClick();
        AudioReadingEditActivity edit = next(AudioReadingEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_edit_text)).setText("床前明月光");
        edit.findViewById(R.id.tv_right).performClick();
        settle(100);
        first.get().findViewById(R.id.cb_begin).performClick();
        // Two seconds of the AudioRig tone are recorded before recording is toggled off.
        settle(2000);
        first.get().findViewById(R.id.cb_recording).performClick();
        settle(300);
        first.get().findViewById(R.id.iv_menu).performClick();
        // The menu shows a dialog, and its abandon button is pressed on the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_abandon).performClick();
        // Drives the lifecycle down to destroy, then lets the work posted during teardown run
        // before the other entries are added.
        first.pause().stop().destroy();
        settle(200);

        // The two extra history files sit in a subfolder of the history path.
        File dir = new File(FilePathManager.sReadingHistoryPath, "test");
        dir.mkdirs();
        File photo = new File(dir, "page.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 PNG at quality 100 is enough to give the picture entry a real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File pdf = new File(dir, "book.pdf");
        // Only a PDF header and end marker are written. Both are ASCII, so the default charset
        // gives the same bytes.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        AudioCropPresenter saver = new AudioCropPresenter(null);
        // The second argument, 2 here and 3 for the PDF, is the type that the history rows report
        // below.
        saver.saveHistory("pic", 2, null, null, Arrays.asList(photo.getPath()), null, 0, 0, null);
        saver.saveHistory("pdf", 3, null, null, null, pdf.getPath(), 0, 0, null);

        // Clicking the tab again starts a fresh reading screen to host the history button.
        tab.findViewById(com.solmedex.rrcc.R.id.cv_audio_reading).performClick();
        AudioReadingActivity reading = next(AudioReadingActivity.class);
        reading.findViewById(R.id.view_history).performClick();
        AudioReadingHistoryActivity history = next(AudioReadingHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_file);
        // The list must be laid out before getChildCount counts bound rows.
        lay(list);
        assertEquals(3, list.getChildCount());
        List<AudioReadingHistoryModel> rows = ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData();
        // Sorting the types makes the check independent of the order the adapter lists the entries
        // in.
        assertEquals(Arrays.asList(1, 2, 3), rows.stream().map(AudioReadingHistoryModel::getType).sorted().collect(Collectors.toList()));

        // row picks the picture entry by its type rather than its position, since the adapter
        // order is not fixed.
        row(list, rows, 2).findViewById(R.id.iv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(2, LocalDataManager.getInstance().getReadingHistoryDao().queryAll().size());
        // The list is laid out again so the child count shows the removal.
        lay(list);
        assertEquals(2, list.getChildCount());

        // Reopening the type 1 entry must finish the history screen and refill the reading screen
        // opened above.
        row(list, rows, 1).performClick();
        settle(200);
        assertTrue(history.isFinishing());
        assertEquals("床前明月光", ((TextView) reading.findViewById(R.id.tv_text)).getText().toString().trim());
    }

    /**
     * Measures the list exactly at 1080 by 1920 and lays it out so that its holders are bound. It
     * is called again after each change.
     */
    private static void lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Returns the item view of the first row with the given type. The list must already be laid
     * out, or the holder lookup gives null. A missing type fails the test with an AssertionError.
     */
    private static View row(RecyclerView list, List<AudioReadingHistoryModel> rows, int type) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getType() == type) return list.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no history of type " + type);
    }
}
