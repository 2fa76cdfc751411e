/*
 * Lists local files for the audio-reading feature and opens a chosen one in
 * AudioReadingEditActivity. The fragment registers on EventBus in initViews. A type-111
 * ItemWrapper carries the full file list, which refreshFileList filters by the fragment's type
 * into fileList; the adapter renders that same list. A tap checks that the file still exists, then
 * sends a PDF as a PdfHistory and any other file as a TextHistory with a fresh UUID id and
 * thumbnail path. Non-PDF files over 100 KB are refused with a toast. An empty list shows a prompt
 * whose tapped text opens GuideActivity.
 */
package com.solmedex.omsdk.modules.audioreading.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.models.file.DocInfo;
import com.solmedex.omsdk.models.file.FileItem;
import com.solmedex.omsdk.models.history.PdfHistory;
import com.solmedex.omsdk.models.history.TextHistory;
import com.solmedex.omsdk.modules.activity.GuideActivity;
import com.solmedex.omsdk.modules.audioreading.adapter.FileListAdapter;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingEditActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.DividerGridItemDecoration;
import com.solmedex.omsdk.utils.FilePathManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 有声阅读-本地文件
 *
 */

public class AudioReadingFileFragment extends BaseFragment {
    /**
     * Bundle key for the type; newInstance writes it and onCreate reads it back.
     */
    private static String TYPE_KEY = "type";

    @BindView(R.id.rv_file)
    RecyclerView rvFile;
    @BindView(R.id.tv_prompt)
    TextView tvPrompt;

    /**
     * Set from the arguments in onCreate and left at 0 when no arguments were supplied. It decides
     * whether the prompt is visible and how refreshFileList filters.
     */
    private int type;//0：文档，1：TXT，3: PDF

    private FileListAdapter adapter;
    private List<FileItem> fileList;
    private Context context;
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Keeping type in the arguments Bundle means it is restored when the system recreates the
     * fragment.
     */
    public static AudioReadingFileFragment newInstance(int type) {
        AudioReadingFileFragment fragment = new AudioReadingFileFragment();
        Bundle args = new Bundle();
        args.putInt(AudioReadingFileFragment.TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE_KEY);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_reading_file;
    }

    @Override
    public void initViews() {
        context = getActivity();

        // Registered here and unregistered in onDestroy, so type-111 events reach refreshFileList
        // only after the views and adapter exist.
        EventBus.getDefault().register(this);
        if (type == 0) {
            tvPrompt.setVisibility(View.VISIBLE);
        } else {
            tvPrompt.setVisibility(View.GONE);
        }
        fileList = new ArrayList<FileItem>();

        // The margins are reset through RelativeLayout.LayoutParams, so the RecyclerView's parent
        // in this layout must be a RelativeLayout or the cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvFile.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        rvFile.setLayoutParams(params);

        rvFile.setHasFixedSize(true);
        rvFile.setItemAnimator(new DefaultItemAnimator());
        itemDecoration = new DividerGridItemDecoration(context, getResources().getDrawable(R.drawable.divider_bg_1_gray));
        rvFile.addItemDecoration(itemDecoration);

        rvFile.setLayoutManager(new LinearLayoutManager(context));

        // The adapter works on fileList itself, so refreshFileList can change the list in place
        // and then only notify.
        adapter = new FileListAdapter(R.layout.item_audio_reading_file, fileList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String path = fileList.get(position).getFilePath();
                // A file can disappear after the list was delivered, so its existence is checked
                // again on every tap.
                if (!FileUtils.fileExists(path)) {
                    ToastUtils.showShortResToast(context, R.string.file_lost_prompt);
                    return;
                }
                // getOtherInfo must hold a DocInfo for this cast. Its size is used only on the
                // non-PDF branch.
                DocInfo docInfo = (DocInfo) fileList.get(position).getOtherInfo();
                // The extension is the text after the last dot, so "/sdcard/a.PDF" gives "PDF",
                // which this case-insensitive test accepts. A path with no dot yields the whole
                // path.
                String pathPrefix = path.substring(path.lastIndexOf(".") + 1, path.length());
                if (pathPrefix.equalsIgnoreCase("pdf")) {//pdf格式
                    Intent intent = new Intent(context, AudioReadingEditActivity.class);
                    PdfHistory pdfHistory = new PdfHistory();
                    pdfHistory.setPath(fileList.get(position).getFilePath());
                    pdfHistory.setName(fileList.get(position).getFileName());
                    intent.putExtra("pdf_data", pdfHistory);
                    startActivity(intent);
                } else {//文档格式
                    Intent intent = new Intent(context, AudioReadingEditActivity.class);
                    //超过100K，弹出提示
                    if (docInfo.getSize() > 100 * 1024) {
                        ToastUtils.showShortResToast(context, R.string.file_too_big_prompt);
                        return;
                    }
                    intent.putExtra("type_reading", 1);
                    TextHistory textHistory = new TextHistory();
                    textHistory.setPath(fileList.get(position).getFilePath());
                    textHistory.setName(fileList.get(position).getFileName());
                    textHistory.setEdit(false);
                    // A random id names both the history entry and its thumbnail, stored at
                    // <sReadingHistoryPath>/<id>/text/<id>.png.
                    String id = UUID.randomUUID().toString();
                    textHistory.setId(id);
                    String thumbnail = FilePathManager.sReadingHistoryPath + "/" + id + "/text/" + id + ".png";
                    textHistory.setThumbnail(thumbnail);
                    intent.putExtra("text_history", textHistory);
                    startActivity(intent);
                }
            }
        });

        rvFile.setAdapter(adapter);

        //设置空页面
        View emptyLayout = LayoutInflater.from(context).inflate(R.layout.courseware_list_empty, null);
        TextView tvEmptyView = (TextView) emptyLayout.findViewById(R.id.tv_prompt);
        ImageView ivPrompt = (ImageView) emptyLayout.findViewById(R.id.iv_prompt);
        tvEmptyView.setText(R.string.reading_file_empty_list_text);
        ivPrompt.setImageResource(R.mipmap.om_ic_empty_file);
        SpannableStringBuilder style = new SpannableStringBuilder(getText(R.string.reading_file_empty_list_text));
        // Colours the text from character offset 31 to the end with colorPrimary. The string must
        // be at least 31 characters long, or setSpan throws. This styled copy replaces the plain
        // text set just above.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 31, getText(R.string.reading_file_empty_list_text).toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvEmptyView.setText(style);
        adapter.setEmptyView(emptyLayout);
        tvEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, GuideActivity.class)
                        .putExtra("type", "audio_reading_file"));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ItemWrapper itemWrapper) {
        // Only type 111 is handled. Its data must be a List<FileItem>, which is cast without a
        // check.
        if (itemWrapper.getType() == 111) {//文档更新通知
            Log.d("AudioReadingFile", "AudioReadingFileFragment-----refresh-file");
            List<FileItem> list = (List<FileItem>) itemWrapper.getData();
            refreshFileList(list);
        }
    }

    /**
     * Rebuilds fileList from scratch. Example for type 1: a 50 KB "a.txt" is kept, a 200 KB
     * "b.txt" is skipped, and "c.pdf" is dropped because its suffix is not "txt". Suffixes are
     * compared case-sensitively here, so "d.TXT" passes the size filter and fails the type-1
     * match.
     */
    public void refreshFileList(List<FileItem> list) {
        fileList.clear();
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i).getFilePath();
            DocInfo docInfo = (DocInfo) list.get(i).getOtherInfo();
            String pathPrefix = path.substring(path.lastIndexOf(".") + 1, path.length());
            // Every entry's getOtherInfo must also be a DocInfo, because the cast runs before this
            // test. 100 * 1024 = 102400 bytes.
            if (pathPrefix.equals("txt") && docInfo.getSize() > 100 * 1024) {//过滤掉大于100k的txt文件
                continue;
            }
            // Type 0 keeps every file that passed the size filter.
            if (type == 0 || pathPrefix.equals(getFileTypeSuffix())) {
                fileList.add(list.get(i));
            }
        }
        // If the adapter does not exist yet, the list is refilled but no notification is sent.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps type to the suffix compared in refreshFileList: 1 gives "txt" and 3 gives "pdf". Type 0
     * and any other value give an empty string, so for values other than 0, 1 and 3 only paths
     * with nothing after the last dot match.
     */
    private String getFileTypeSuffix() {
        String result = "";
        switch (type) {
            case 0:
                result = "";
                break;
            case 1:
                result = "txt";
                break;
            case 3:
                result = "pdf";
                break;

        }
        return result;
    }

}
