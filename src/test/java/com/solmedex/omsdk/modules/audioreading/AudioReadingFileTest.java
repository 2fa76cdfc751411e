/*
 * Checks that files placed in the messenger's receive folder are listed by the reading screen's
 * file picker and load into the reading screen. A UTF-8 text file and a small two-page PDF are
 * written before the reading screen opens. pick opens the file list, waits until both entries are
 * loaded, lays the list out and clicks the matching row. The text must reach the reading screen
 * through the edit screen's read button. The PDF must show page progress, turn to page two on a
 * leftward swipe and draw that page at its own width.
 */
package com.solmedex.omsdk.modules.audioreading;

import static com.solmedex.omsdk.modules.audioreading.AudioRig.await;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.next;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.barteksc.pdfviewer.PDFView;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.file.FileItem;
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
import java.util.List;

/** A text and a PDF received by a messenger are listed, picked and put on the reading screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioReadingFileTest {
    /** Two pages, the second given its own size. */
    private static final String PDF = "%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
            + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 595 842]>> endobj\n"
            + "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
            + "4 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 420 595]>> endobj\n"
            + "trailer <</Root 1 0 R>>\n%%EOF\n";

    @Test
    public void receivedTextAndPdfArePickedForReading() throws Exception {
        View tab = AudioRig.createTab();
        // The folder may not exist on a fresh emulated storage, so mkdirs creates it before the
        // writes.
        File received = new File(FilePathManager.WX_RECEIVED_PATH);
        received.mkdirs();
        Files.write(new File(received, "春晓.txt").toPath(), "春眠不觉晓".getBytes(StandardCharsets.UTF_8));
        // ISO-8859-1 maps each char to exactly one byte, so the ASCII PDF text is stored byte for
        // byte.
        Files.write(new File(received, "绘本.pdf").toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        tab.findViewById(com.solmedex.rrcc.R.id.cv_audio_reading).performClick();
        AudioReadingActivity reading = next(AudioReadingActivity.class);

        AudioReadingFileActivity files = pick(reading, ".txt");
        // The edit screen was started by the row click inside pick, so next finds it first in the
        // queue.
        next(AudioReadingEditActivity.class).findViewById(R.id.tv_text_read).performClick();
        settle(200);
        // The picker must have finished once the text was chosen for reading.
        assertTrue(files.isFinishing());
        assertEquals("春眠不觉晓", ((TextView) reading.findViewById(R.id.tv_text)).getText().toString().trim());

        pick(reading, ".pdf");
        AudioReadingEditActivity edit = next(AudioReadingEditActivity.class);
        // The total of 2 matches /Count 2 and the two /Kids entries of the PDF's page tree.
        assertEquals("1/2", ((TextView) edit.findViewById(R.id.tv_progress)).getText().toString());
        edit.findViewById(R.id.tv_pdf_read).performClick();
        settle(200);
        TextView position = reading.findViewById(R.id.tv_position);
        assertEquals("1/2", position.getText().toString());
        PDFView page = reading.findViewById(R.id.pdfView);
        // All three events share down time t. The finger goes from x 900 to 500 to 100 at a fixed
        // y over 40 ms, an 800-pixel drag to the left.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 500, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 500, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 500, 0));
        assertEquals("2/2", position.getText().toString());
        // 420 is the second page's own MediaBox width rather than the 595 inherited from the page
        // tree, so this shows the second page was drawn with its own size.
        assertEquals(420, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }

    /** Opens the received files from the reading screen and taps the one with the given ending. */
    private static AudioReadingFileActivity pick(AudioReadingActivity reading, String ending) throws Exception {
        reading.findViewById(R.id.tv_add_pdf).performClick();
        AudioReadingFileActivity files = next(AudioReadingFileActivity.class);
        // The list lives in the activity's first fragment, not in the activity layout itself.
        RecyclerView list = files.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_file);
        // The entries load asynchronously, so this waits until both written files are in the
        // adapter.
        await(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 2);
        // A RecyclerView binds no holders until it is measured and laid out, and without this the
        // holder lookup below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<FileItem> items = ((BaseQuickAdapter) list.getAdapter()).getData();
        // Every row whose path ends with the given ending is clicked. With one .txt and one .pdf
        // written, exactly one row matches each call.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFilePath().endsWith(ending)) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        return files;
    }
}
