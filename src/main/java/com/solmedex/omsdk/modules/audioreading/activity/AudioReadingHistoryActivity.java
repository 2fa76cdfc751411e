/*
 * Shows the reading history in a three-column grid and lets the user reopen, delete or clear its
 * entries. Loading, checking and deleting are handed to a ReadingHistoryChecker built with this
 * activity as its view, and the overridden view methods below receive the results. Two lists are
 * kept at the same indexes: sourceModels, which clicks read, and adapterData, which the grid shows
 * with picture paths trimmed. Reopening an entry posts an ItemWrapper on the default EventBus
 * whose code depends on the entry type, then closes the screen.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.history.AudioReadingHistoryModel;
import com.solmedex.omsdk.models.history.PicHistory;
import com.solmedex.omsdk.modules.audioreading.adapter.AudioReadingHistoryAdapter;
import com.solmedex.omsdk.modules.audioreading.presenter.ReadingHistoryChecker;
import com.solmedex.omsdk.modules.audioreading.view.AudioReadingHistoryView;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.DividerGridItemDecoration;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AudioReadingHistoryActivity extends BaseActivity implements AudioReadingHistoryView {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.rv_file)
    RecyclerView rvFile;
    private TipsDialog tipsDialog;
    private AudioReadingHistoryAdapter adapter;
    /**
     * Entries handed to the presenter when a cell is clicked; filled from CommonUtils.copyList of
     * the list given to setHistoryList.
     */
    private List<AudioReadingHistoryModel> sourceModels;
    /**
     * List the adapter displays; its indexes must match sourceModels, because clicks and deletes
     * use one position for both.
     */
    private List<AudioReadingHistoryModel> adapterData;
    private RecyclerView.ItemDecoration itemDecoration;
    private Context context;
    private ReadingHistoryChecker presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_reading_history;
    }

    @Override
    public void initView() {
        context = this;
        // Must exist before loadHistory runs and before any click reaches the listeners set up
        // below.
        presenter = new ReadingHistoryChecker(this);
        setupViews();
        loadHistory();
    }

    private void setupViews() {
        tvTitle.setText(R.string.reading_history);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.one_key_clear);
        adapterData = new ArrayList<>();
        sourceModels = new ArrayList<>();
        // The cast needs the RecyclerView's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvFile.getLayoutParams();
        params.setMargins(0,0,0,0);
        rvFile.setLayoutParams(params);
        rvFile.setHasFixedSize(true);
        rvFile.setItemAnimator(new DefaultItemAnimator());
        itemDecoration = new DividerGridItemDecoration(
                context, getResources().getDrawable(R.drawable.divider_bg_10_grid_no_color));
        rvFile.addItemDecoration(itemDecoration);
        rvFile.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new AudioReadingHistoryAdapter(R.layout.item_audio_reading_history, adapterData);
        rvFile.setAdapter(adapter);
        // The adapter shows this view in place of the grid whenever adapterData is empty, for
        // example after a clear-all.
        View emptyView = getLayoutInflater().inflate(R.layout.courseware_list_empty, null);
        ImageView ivEmpty = emptyView.findViewById(R.id.iv_prompt);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_prompt);
        tvEmpty.setText(R.string.list_empty_reading_history);
        adapter.setEmptyView(emptyView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TalkingDataConstants.onEvent(context, "有声读物",
                        "朗读历史选中");
                // The position comes from the displayed list but indexes sourceModels, which stays
                // aligned because both lists are filled, cleared and shortened together.
                AudioReadingHistoryModel model = sourceModels.get(position);
                presenter.validateHistory(model, position);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_del) {
                    // Type 0 means deleting one entry; the position is used again when the user
                    // confirms.
                    showConfirmDialog(0, getString(R.string.confirm_clear_item), position);
                }
            }
        });
    }

    private void loadHistory() {
        presenter.loadHistory();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @OnClick({R.id.iv_menu, R.id.tv_right})
    public void onClick(View view) {
        // Clear-all only opens a dialog when something is shown; the position 0 passed with type 1
        // is never read.
        if (view.getId() == R.id.iv_menu) finish();
        else if (view.getId() == R.id.tv_right && adapterData.size() > 0)
            showConfirmDialog(1, getString(R.string.confirm_clear_all), 0);
    }

    /**
     * Nothing happens until confirmation; type 1 clears everything, and any other type deletes the
     * adapterData entry at position, passing that same index on.
     */
    private void showConfirmDialog(final int type, String message, final int position) {
        tipsDialog = new TipsDialog(context, getString(R.string.warm_tips), message,
                new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        if (type == 1) presenter.clearHistory();
                        else presenter.deleteRecord(adapterData.get(position), position);
                    }
                });
        tipsDialog.show();

    }

    @Override
    public void setHistoryList(List<AudioReadingHistoryModel> models) {
        // Both lists are rebuilt from scratch, so a repeated call replaces entries instead of
        // adding to them.
        sourceModels.clear();
        sourceModels.addAll(CommonUtils.copyList(models));
        adapterData.clear();
        for (int i = 0; i < models.size(); i++) {
            AudioReadingHistoryModel model = models.get(i);
            // picture history: keep at most three existing paths
            if (model.getType() == 2) {
                PicHistory history = (PicHistory) model.getHistory();
                List<String> paths = history.getPaths();
                List<String> newPaths = new ArrayList<>();
                // Scans paths in order and keeps existing files; for [a missing, b, c, d, e]
                // newPaths becomes [b, c, d] and the loop stops before e.
                for (int j = 0; j < paths.size(); j++) {
                    if (FileUtils.fileExists(paths.get(j))) {
                        newPaths.add(paths.get(j));
                        if (newPaths.size() >= 3) break;
                    }
                }
                history.setPaths(newPaths);
                model.setHistory(history);
            }
            // Every model is added, so indexes stay equal to those in sourceModels; only type-2
            // entries are changed.
            adapterData.add(model);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearHistory() {
        adapterData.clear();
        sourceModels.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeHistory(int position) {
        // Removing the same index from both lists keeps them aligned for later clicks and deletes.
        adapterData.remove(position);
        sourceModels.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateHistory(int type, AudioReadingHistoryModel model) {
        // Types 1 and 3 get the file-lost message, all others the picture-lost one; with a null
        // model only the toast is shown.
        if (type == 1 || type == 3)
            ToastUtils.showShortResToast(context, R.string.file_lost_prompt_update);
        else ToastUtils.showShortResToast(context, R.string.picture_lost_prompt);
        if (model != null) dispatchHistoryItem(model);
    }

    @Override
    public void addHistory(AudioReadingHistoryModel model) {
        dispatchHistoryItem(model);
    }

    /**
     * Types 1, 2 and 3 post ItemWrapper codes 107, 108 and 109 with the model and close the
     * screen; any other type does nothing and the screen stays open.
     */
    private void dispatchHistoryItem(AudioReadingHistoryModel model) {
        int type = model.getType();
        if (type == 1) {
            EventBus.getDefault().post(new ItemWrapper(107, model));
            finish();
        } else if (type == 2) {
            EventBus.getDefault().post(new ItemWrapper(108, model));
            finish();
        } else if (type == 3) {
            EventBus.getDefault().post(new ItemWrapper(109, model));
            finish();
        }
    }
}
