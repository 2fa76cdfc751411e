package com.solmedex.rrcc.activity;

import static com.solmedex.rrcc.fragment.CreateTabTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solmedex.rrcc.R;
import com.solmedex.rrcc.fragment.CreateTabTest;
import com.solmedex.rrcc.fragment.MineFragment;
import com.solmedex.rrcc.net.bean.UpdateInfoBean;
import com.solmedex.rrcc.utils.AppUpdater;
import com.solmedex.standin.StandinServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Clicks the row and takes the intent the source activity tried to start. It asserts that the
     * intent names the expected class, then builds that activity through setup so its views exist
     * and returns it for the next hop.
     */
    private static <T extends Activity> T open(Activity from, View row, Class<T> type) {
        click(row);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void updateIsFoundAndDownloadedAndTheAppShared() throws Exception {
        HomeActivity home = CreateTabTest.startHome().get();
        click(home.findViewById(R.id.ll_bottom).findViewById(R.id.tv_mine));
        View mine = home.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getSimpleName()).getView();
        SettingActivity setting = open(home, mine.findViewById(R.id.rl_setting), SettingActivity.class);
        AboutActivity about = open(setting, setting.findViewById(R.id.rl_about), AboutActivity.class);

        click(about.findViewById(R.id.btn_check_new));
        // Polls up to 100 times at 50 ms, about five seconds, until the update dialog appears.
        // Without idling the main looper, the posted server reply would never run.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_update));
        // Uses the same five-second bound while waiting for the download-complete toast. The
        // assert below fails if that toast never showed.
        for (int i = 0; i < 100 && !ShadowToast.showedToast("下载完成"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast("下载完成"));

        click(about.findViewById(R.id.btn_chare));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_wechat));
        // Nothing to poll for here, so all 20 rounds run, about one second, before the
        // share-success toast is checked.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateWhoseDownloadFailsClosesItsDialog() throws Exception {
        HomeActivity home = CreateTabTest.startHome().get();
        // UpdateInfo is an inner class, so it needs an enclosing UpdateInfoBean instance to be
        // created.
        UpdateInfoBean.UpdateInfo info = new UpdateInfoBean().new UpdateInfo();
        info.is_force = "1";
        info.bulid_no = "9999";
        info.version_content = "A newer build";
        info.download_url = StandinServer.ensureStarted().base + "/files/apk/missing.apk";
        AppUpdater.getInstance().showUpdateDialog(home, info);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_update));
        // After the update button is clicked, the latest dialog is the loading one. It must be
        // showing at once and close by itself within about five seconds.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
    }
}
