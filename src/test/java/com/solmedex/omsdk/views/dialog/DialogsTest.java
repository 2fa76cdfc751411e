/*
 * Opens the SDK's dialogs on a bare Robolectric activity, clicks their buttons through
 * performClick and records each callback in heard, whose toString the tests compare. The tests
 * cover the name dialog's input check and trimming, the forced and normal update dialogs, the crop
 * dialog's cover file and its close before loading, and the export-type and save dialogs.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.courseware.CoursewarePicModel;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dialogs open and their buttons do their work. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    /**
     * Callback names in arrival order; each test starts with an empty list, since JUnit builds a
     * new instance for each test.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ButterKnife re-enables clicks through a post on the clicked view, which never runs when
        // that click dismissed its dialog in an earlier test.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // enabled is static, hence the null target; it is reset before every test.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @Test
    public void nameDialogRefusesSpecialCharactersAndPassesTheTrimmedName() {
        EditTextDiloag dialog = new EditTextDiloag(activity, "作品名称", new EditTextDiloag.EditTextDialogListener() {
            public void onConfirm(String input) { heard.add(input); }
            public void onCancel() { heard.add("cancel"); }
        });
        dialog.show();
        EditText field = (EditText) dialog.findViewById(R.id.et_dialog);
        // A slash counts as a special character: confirm keeps the dialog open and calls nothing.
        field.setText("my/movie");
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());

        // Only the surrounding spaces are trimmed, and a valid name closes the dialog after
        // exactly one onConfirm.
        field.setText("  春游  ");
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[春游]", heard.toString());
    }

    @Test
    public void forcedUpdateStaysOpenAndHidesClose() {
        // true makes the update forced: the close icon is invisible, and tapping update leaves the
        // dialog open.
        UpdateAppDialog forced = new UpdateAppDialog(activity, true);
        forced.setVersion("2.1");
        forced.setUpdateAppDialogCallBack(() -> heard.add("update"));
        forced.show();
        // The dialog puts V in front of the version it is given.
        assertEquals("V2.1", ((TextView) forced.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.INVISIBLE, forced.findViewById(R.id.iv_cancel).getVisibility());
        forced.findViewById(R.id.tv_btn_update).performClick();
        // Idling runs anything the click posted to the main looper before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(forced.isShowing());

        UpdateAppDialog normal = new UpdateAppDialog(activity, false);
        normal.setUpdateAppDialogCallBack(() -> heard.add("update"));
        normal.show();
        normal.findViewById(R.id.tv_btn_update).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(normal.isShowing());
        // Both dialogs called back once, so forcing changes only whether the dialog closes.
        assertEquals("[update, update]", heard.toString());
    }

    @Test
    public void cropDialogCutsTheCoverIntoAFileBesideThePicture() throws Exception {
        File dir = tmp.newFolder("pics");
        // A 400 by 800 red picture, saved as PNG in the folder where the cover is expected.
        Bitmap picture = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File source = new File(dir, "page1.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CoursewarePicModel page = new CoursewarePicModel();
        page.path = source.getPath();
        CropDialog dialog = new CropDialog(activity);
        dialog.setActivity(activity);
        dialog.setData(new ArrayList<>(Arrays.asList(page)));
        final Object[] done = new Object[3];
        dialog.setOnCropDialogListener((bitmap, imgPath, index) -> {
            done[0] = bitmap;
            done[1] = imgPath;
            done[2] = index;
        });
        dialog.show();
        // 600 ms of looper time lets the dialog load the picture before done is pressed; the last
        // test closes the dialog only 100 ms in.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        View area = dialog.findViewById(R.id.v_crop_area);
        dialog.findViewById(R.id.btn_done).performClick();
        // The result comes back asynchronously: poll up to 500 rounds of 20 ms, about 10 s, idling
        // the looper each round so posted callbacks run. If it never comes, done[1] stays null and
        // new File throws.
        for (int i = 0; i < 500 && done[1] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        File cover = new File((String) done[1]);
        // The cover is a non-empty JPEG in the picture's own folder, with the crop area's pixel
        // size and the index of the single page.
        assertEquals(dir, cover.getParentFile());
        assertTrue(cover.getName().endsWith(".jpg") && cover.length() > 0);
        Bitmap saved = BitmapFactory.decodeFile(cover.getPath());
        assertEquals(area.getWidth(), saved.getWidth());
        assertEquals(area.getHeight(), saved.getHeight());
        assertEquals(0, done[2]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exportTypeAndSaveDialogsReportTheChoice() {
        ABExportTypeDialog type = new ABExportTypeDialog(activity, new ABExportTypeDialog.OnCallBack() {
            public void onMp3() { heard.add("mp3"); }
            public void onMp4() { heard.add("mp4"); }
            public void onCancel() { heard.add("cancel"); }
        });
        type.show();
        // Choosing MP4 both closes the dialog and calls onMp4; give up on the save dialog does the
        // same with onGiveup.
        type.findViewById(R.id.ll_ab_mp4).performClick();
        assertFalse(type.isShowing());

        SaveMovieDialogNew save = new SaveMovieDialogNew(activity, new SaveMovieDialogNew.OnViewClickListner() {
            public void onSave() { heard.add("save"); }
            public void onGiveup() { heard.add("giveup"); }
            public void onCancel() { heard.add("cancel"); }
        });
        save.show();
        save.findViewById(R.id.tv_give_up).performClick();
        assertFalse(save.isShowing());
        assertEquals("[mp4, giveup]", heard.toString());
    }

    @Test
    public void cropDialogClosedBeforeItsPictureLoadsStaysClosed() throws Exception {
        File source = tmp.newFile("page.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CoursewarePicModel page = new CoursewarePicModel();
        page.path = source.getPath();
        CropDialog dialog = new CropDialog(activity);
        dialog.setActivity(activity);
        dialog.setData(new ArrayList<>(Arrays.asList(page)));
        dialog.show();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Closed 100 ms after show, then given 500 ms more so a load still under way can finish;
        // the dialog must not come back when it does.
        dialog.findViewById(R.id.lly_exit).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }
}
