/*
 * One tab page of the music picker, showing either the local list or one online category. Its
 * category comes from the "code" argument in onCreate, or from setCategory. initViews builds two
 * lists whose adapters share the presenter; an online category asks the presenter for search page
 * 1, while the local category shows the local list and loads local music. The activity later
 * delivers results through onMusicLoaded or onLocalMusicLoaded. Taps go to presenter.selectMusic,
 * or to downloadScene when an online item is not stored yet. EventBus ItemWrapper events keep the
 * pages in sync: type 2003 refreshes both adapters, and type 2002 selects an online item that this
 * page lists.
 */
package com.solmedex.omsdk.modules.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicPortraitFragment extends BaseFragment {
    @BindView(R.id.rlv_local_music)
    RecyclerView rlvLocalMusic;
    @BindView(R.id.rlv_music)
    RecyclerView rlvMusic;
    private SearchMusicAdapter onlineAdapter;
    private LocalMusicAdapter localAdapter;
    private String category;
    /**
     * Appended to, never reassigned after initViews, so the adapter's reference stays valid.
     */
    private List<SearchScBean.DataListBean> onlineList;
    private MusicScPresenter presenter;
    /**
     * Cleared and refilled rather than replaced, for the same reason.
     */
    private List<LoaderLocalMusic.MusicInfo> localList = new ArrayList<>();
    /**
     * Stays 1; it is used only by the first search.
     */
    private int page = 1;

    public void setPresenter(MusicScPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_portrait;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void onMusicLoaded(SearchScBean.DataBean data) {
        if (onlineList == null) {
            onlineList = new ArrayList<>();
        }
        // A null or empty result appends nothing, but the adapter is still notified.
        if (data.list != null && data.list.size() > 0)
            onlineList.addAll(data.list);
        onlineAdapter.notifyDataSetChanged();
    }

    public void onLocalMusicLoaded(List<LoaderLocalMusic.MusicInfo> musicList) {
        localList.clear();
        localList.addAll(musicList);
        localAdapter.notifyDataSetChanged();
    }

    public static MusicPortraitFragment newInstance(String category) {

        MusicPortraitFragment fragment = new MusicPortraitFragment();
        Bundle args = new Bundle();
        // Stored in arguments so the category survives fragment recreation; onCreate reads it
        // back.
        args.putString("code", category);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // lifetime.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            category = getArguments().getString("code");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemWrapper item) {
        switch (item.getType()) {
            case 2002:
                // The local page ignores this event type.
                if ("local".equalsIgnoreCase(category)) return;
                MusicScModel model = (MusicScModel) item.getData();
                String url, id;
                id = model.getId();
                int index = indexOfOnlineMusic(id);
                // Acts only when this page's online list holds the item's id.
                if (index == -1) return;
                // Nothing is selected while a preview is flagged as playing.
                if (presenter.isChecking()) {
                    return;
                }
                MusicScModel mm = presenter.getMusicById(id);
                if (mm == null) return;
                // The playable path is sMaterialPath joined with the stored download path.
                url = FilePathManager.sMaterialPath + mm.getDownloadPath();
                presenter.selectMusic(url, id, model.getName());
                onlineAdapter.notifyDataSetChanged();
                break;
            case 2003:
                if (onlineAdapter != null)
                    onlineAdapter.notifyDataSetChanged();
                if (localAdapter != null)
                    localAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private int indexOfOnlineMusic(String targetId) {
        if (onlineList == null || onlineList.size() == 0 || TextUtils.isEmpty(targetId))
            return -1;
        int i = 0;
        for (; i < onlineList.size(); i++) {
            // Ids match ignoring case: with ids [a, b, c], target "B" stops at i = 1, while target
            // "z" runs to i = 3 and yields -1.
            if (targetId.equalsIgnoreCase(onlineList.get(i).id))
                break;
        }
        return i >= onlineList.size() ? -1 : i;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        // A new list is created here, so entries appended before the views exist are discarded.
        onlineList = new ArrayList<>();
        onlineAdapter = new SearchMusicAdapter(R.layout.item_music_portrait, onlineList);

        localAdapter = new LocalMusicAdapter(R.layout.item_music_portrait, localList);

        // The presenter must be set before initViews; the activity calls setPresenter right after
        // newInstance.
        onlineAdapter.setPlayer(presenter);
        localAdapter.setPlayer(presenter);

        rlvMusic.setLayoutManager(new LinearLayoutManager(hostActivity));
        rlvLocalMusic.setLayoutManager(new LinearLayoutManager(hostActivity));

        onlineAdapter.bindToRecyclerView(rlvMusic);
        localAdapter.bindToRecyclerView(rlvLocalMusic);

        onlineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchScBean.DataListBean data = onlineList.get(position);
                MusicScModel model = presenter.getMusicById(data.id);
                // not downloaded yet: fetch it, otherwise preview the local copy
                if (model == null) {
                    // Clears the current selection before starting the download.
                    presenter.closeView();
                    presenter.downloadScene(data);
                } else {
                    String url = FilePathManager.sMaterialPath + model.getDownloadPath();
                    presenter.selectMusic(url, data.id, data.name);
                }
                onlineAdapter.notifyDataSetChanged();
                // Every registered page, this one included, refreshes its adapters on type 2003.
                EventBus.getDefault().post(new ItemWrapper(2003, null));
            }
        });

        localAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                LoaderLocalMusic.MusicInfo data = localList.get(position);
                localAdapter.onDataChanged(data);
                // The numeric id is passed as a string through concatenation.
                presenter.selectMusic(data.getUrl(), data.getId() + "", data.getTitle());
                EventBus.getDefault().post(new ItemWrapper(2003, null));
            }
        });

        // Only "local" (ignoring case) takes the local branch; any other value, null included,
        // starts an online search.
        if (!"local".equalsIgnoreCase(category)) {
            presenter.searchScene(category, null, "ptvip", page);
        } else {
            rlvLocalMusic.setVisibility(View.VISIBLE);
            rlvMusic.setVisibility(View.GONE);
            presenter.loadLocalMusic();
        }

        // One decoration instance is added to both lists.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(hostActivity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(hostActivity.getResources().getDrawable(R.drawable.divider_bg_1_gray));
        rlvMusic.addItemDecoration(itemDecoration);
        rlvLocalMusic.addItemDecoration(itemDecoration);
    }

}
