/*
 * File picker for reading documents: three AudioReadingFileFragment tabs in a ViewPager share one
 * list, fileItems, of text files found on the device. A scan runs in two phases:
 * ContentDataLoadTask fills fileItems and posts it as an ItemWrapper of type 111, then
 * TencentDataLoadTask adds items whose paths are not yet present, sorts the list newest first and
 * posts it again. Three SDCardListener objects watch folders from FilePathManager from initData
 * until onDestroy. A type 115 event restarts the scan on the UI thread, and a 104 or 113 event
 * finishes the screen.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.TabFragmentAdapter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.models.file.DocInfo;
import com.solmedex.omsdk.models.file.FileItem;
import com.solmedex.omsdk.modules.activity.GuideActivity;
import com.solmedex.omsdk.modules.audioreading.fragment.AudioReadingFileFragment;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.SDCardListener;
import com.solmedex.omsdk.utils.io.ContentDataControl;
import com.solmedex.omsdk.utils.io.ContentDataLoadTask;
import com.solmedex.omsdk.utils.io.FileSystemType;
import com.solmedex.omsdk.utils.io.TencentDataLoadTask;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioReadingFileActivity extends BaseFragmentActivity implements ContentDataLoadTask.OnContentDataLoadListener, TencentDataLoadTask.OnTencentDataLoadListener {

    @BindView(R2.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.iv_change_rad)
    ImageView ivChangeRad;
    @BindView(R2.id.viewpager)
    ViewPager viewPager;


    private Context context;
    /**
     * The same list object is passed to fragments and posted in every 111 event; each scan clears
     * and refills it, so all holders share its contents.
     */
    private List<FileItem> fileItems;
    /**
     * The order matches the tab titles from R.array.reading_file, and onPageSelected uses the
     * position as an index into it.
     */
    private List<Fragment> fragments2;

    /**
     * Both tasks are non-null only while running; each is set to null when it finishes, so
     * onDestroy cancels only running scans.
     */
    private ContentDataLoadTask contentLoadTask;
    private TencentDataLoadTask tencentLoadTask;
    private MDLoadingDialog loadingDialog;

    private SDCardListener externalStorageListener;
    private SDCardListener qqListener;
    private SDCardListener wxListener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_reading_file;
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public void initData() {
        context = this;

        EventBus.getDefault().register(this);

        tvTitle.setText(R.string.file_reading);
        ivChangeRad.setVisibility(View.VISIBLE);
        ivChangeRad.setImageResource(R.mipmap.om_ic_ask_black);

        fileItems = new ArrayList<>();

        fragments2 = new ArrayList<>();
        // Tab order is created with arguments 0, 3 and 1.
        fragments2.add(AudioReadingFileFragment.newInstance(0));
        fragments2.add(AudioReadingFileFragment.newInstance(3));
        fragments2.add(AudioReadingFileFragment.newInstance(1));

        String[] fileTitles = getResources().getStringArray(R.array.reading_file);

        tabLayout.setupWithViewPager(viewPager);
        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments2, fileTitles);
        viewPager.setAdapter(tabFragmentAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((AudioReadingFileFragment) fragments2.get(position)).refreshFileList(fileItems);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        loadingDialog = new MDLoadingDialog(this, "数据处理中");
        // The scan starts before the folder watchers are created.
        startLoadingFiles();

        externalStorageListener = new SDCardListener(FilePathManager.EXTERNAL_STORAGE_PATH);
        externalStorageListener.startWatching();
        qqListener = new SDCardListener(FilePathManager.QQ_RECEIVED_PATH);
        qqListener.startWatching();
        wxListener = new SDCardListener(FilePathManager.WX_RECEIVED_PATH);
        wxListener.startWatching();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Scans that are still running are cancelled and dropped when the screen closes.
        if (contentLoadTask != null) {
            contentLoadTask.cancel(true);
            contentLoadTask = null;
        }
        if (tencentLoadTask != null) {
            tencentLoadTask.cancel(true);
            tencentLoadTask = null;
        }
        externalStorageListener.stopWatching();
        qqListener.stopWatching();
        wxListener.stopWatching();
    }


    /**
     * Can run again after a 115 event; it replaces the reference to the earlier content task.
     */
    private void startLoadingFiles() {
        contentLoadTask = new ContentDataLoadTask(context);
        contentLoadTask.setmOnContentDataLoadListener(this);
        loadingDialog.setMessage("扫描中，请稍候");
        loadingDialog.show();
        contentLoadTask.execute(FileSystemType.text);
    }

    @Override
    public void onStartLoad() {

    }

    @Override
    public void onFinishLoad() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

        // Results are copied into fileItems before ContentDataControl.destory is called.
        fileItems.clear();
        fileItems.addAll(ContentDataControl.getFileItemListByType(FileSystemType.text));
        ContentDataControl.destory();

        contentLoadTask = null;

        // The first post carries only content results; the second phase starts only now, so its
        // merge sees them.
        EventBus.getDefault().post(new ItemWrapper(111, fileItems));

        tencentLoadTask = new TencentDataLoadTask(context);
        tencentLoadTask.setOnTencentDataLoadListener(this);
        tencentLoadTask.execute();
    }

    @OnClick({R2.id.iv_menu, R2.id.iv_change_rad})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_menu) {
            finish();

        } else if (view.getId() == R.id.iv_change_rad) {
            // Opens GuideActivity with the type "audio_reading_file".
            startActivity(new Intent(context, GuideActivity.class).putExtra("type", "audio_reading_file"));

        }
    }

    @Subscribe
    public void onEvent(ItemWrapper itemWrapper) {
        int eventType = itemWrapper.getType();
        switch (eventType) {
            case 113:
            case 104:
                finish();
                break;

            case 115:
                // Restarting goes through runOnUiThread because EventBus delivers on the posting
                // thread and the scan shows a dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLoadingFiles();
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the dialog is closed here; the scan keeps running, and onFinishLoad checks
        // isShowing before dismissing.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    public void onStartTencentLoad() {
    }

    @Override
    public void onFinishTencentLoad(List<FileItem> fileITems) {

        // An incoming item is skipped when its path matches an existing one ignoring case, so
        // /sdcard/A.txt and /SDCARD/a.txt count once; a null list skips the merge but the list is
        // still sorted and posted.
        if (fileITems != null) {
            for (int i = 0; i < fileITems.size(); i++) {
                boolean isRepeat = false;
                for (int j = 0; j < fileItems.size(); j++) {
                    if (fileItems.get(j).getFilePath().equalsIgnoreCase(fileITems.get(i).getFilePath())) {
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat)
                    fileItems.add(fileITems.get(i));
            }
        }
        // Newest getDateModified first, so 200 sorts before 100; Collections.sort is stable, so
        // equal dates keep their order. Every item's getOtherInfo must be a DocInfo for the casts
        // to succeed.
        Collections.sort(fileItems, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                FileItem item0 = (FileItem) arg0;
                FileItem item1 = (FileItem) arg1;
                return compareDate(item0, item1);
            }

            public int compareDate(FileItem item, FileItem other) {
                if (((DocInfo) item.getOtherInfo()).getDateModified() > ((DocInfo) other.getOtherInfo()).getDateModified()) {
                    return -1;
                } else if (((DocInfo) item.getOtherInfo()).getDateModified() == ((DocInfo) other.getOtherInfo()).getDateModified()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        tencentLoadTask = null;
        EventBus.getDefault().post(new ItemWrapper(111, fileItems));
    }


}
