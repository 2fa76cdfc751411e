package com.solmedex.omsdk.modules.sourcematerial;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.modules.sourcematerial.scene.SceneDownLandscapeActivity;
import com.solmedex.omsdk.modules.sourcematerial.search.SearchScActivity;
import com.solmedex.omsdk.modules.sourcematerial.search.SearchScLandscapeActivity;
import com.solmedex.omsdk.modules.videomovie.sticker.VideoStickerChoseActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.rrcc.activity.MailFormsTest;
import com.solmedex.standin.StandinServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.solmedex.omsdk.SdkTestSupport.await;
import static com.solmedex.omsdk.SdkTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker download screen's search: a keyword finds the one sticker whose name holds it, and
 * the found sticker, once downloaded, is handed back to the download screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialSearchTest {

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    /** The sticker chooser's landscape download screen, opened as the app opens it, once its search is tapped. */
    private static SceneDownLandscapeActivity stickerDownScreenSearching() throws Exception {
        MailFormsTest.onWifi();
        StandinServer.ensureStarted();
        SdkTestSupport.initSdk(20000);
        FilePathManager.creatOneMoviFile("search");
        VideoStickerChoseActivity chooser = Robolectric.buildActivity(VideoStickerChoseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoStickerChoseActivity.class).putExtra("movie_id", "search")).setup().get();
        chooser.findViewById(R.id.tv_sc_landscape).performClick();
        SceneDownLandscapeActivity down = Robolectric.buildActivity(SceneDownLandscapeActivity.class,
                shadowOf(chooser).getNextStartedActivityForResult().intent).setup().get();
        down.findViewById(R.id.tv_search).performClick();
        return down;
    }

    /** Sends word and gives its answer time to come back; the main looper is not run, so the answer waits unread. */
    private static void sendHoldingTheAnswer(EditText edit, String word) throws Exception {
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Thread.sleep(500);
    }

    @Test
    public void keywordFindsSticker() throws Exception {
        SceneDownLandscapeActivity down = stickerDownScreenSearching();
        ShadowActivity.IntentForResult open = shadowOf(down).getNextStartedActivityForResult();
        SearchScLandscapeActivity search = Robolectric.buildActivity(SearchScLandscapeActivity.class, open.intent).setup().get();

        EditText edit = search.findViewById(R.id.edt_search);
        edit.setText("HAT");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView list = search.findViewById(R.id.rlv_search_result);
        await(() -> {
            layout(list);
            return list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null;
        });
        // the one match and the footer
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.ibtn_down).performClick();
        await(() -> LocalDataManager.getInstance().getPropDao().querById("m5") != null);
        row.findViewById(R.id.tv_use).performClick();
        assertEquals("m5", shadowOf(search).getResultIntent().getStringExtra("id"));
        shadowOf(down).receiveResult(open.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(down).getResultCode());
        assertEquals("m5", shadowOf(down).getResultIntent().getStringExtra("id"));
    }

    /** A word sent while the answer to the one before still waits: only the new word's answer is shown. */
    @Test
    public void newSearchDropsTheLateAnswerOfTheOneBefore() throws Exception {
        MailFormsTest.onWifi();
        StandinServer.ensureStarted();
        SdkTestSupport.initSdk(20000);
        SearchScActivity search = Robolectric.buildActivity(SearchScActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchScActivity.class).putExtra("down_type", "SFL001")).setup().get();
        EditText edit = search.findViewById(R.id.edt_search);
        sendHoldingTheAnswer(edit, "autumn");
        edit.setText("nothing like it");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TextView count = search.findViewById(R.id.tv_count);
        await(() -> "0".equals(count.getText().toString()));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rlv_search_result)).getAdapter().getItemCount());
        assertEquals("没有搜索到内容", ((TextView) search.findViewById(R.id.tv_null)).getText().toString());
    }

    /** The same on the landscape search the app opens: the list shows the new word's answer alone. */
    @Test
    public void landscapeSearchDropsTheLateAnswerOfTheOneBefore() throws Exception {
        SearchScLandscapeActivity search = Robolectric.buildActivity(SearchScLandscapeActivity.class,
                shadowOf(stickerDownScreenSearching()).getNextStartedActivityForResult().intent).setup().get();
        EditText edit = search.findViewById(R.id.edt_search);
        sendHoldingTheAnswer(edit, "HAT");
        edit.setText("nothing like it");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        RecyclerView list = search.findViewById(R.id.rlv_search_result);
        // the list has no rows until an answer is shown; the empty answer brings the footer alone
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
