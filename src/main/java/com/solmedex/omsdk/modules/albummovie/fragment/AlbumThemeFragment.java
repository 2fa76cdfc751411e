/*
 * Shows the album themes in a horizontal list and applies the one the user taps. Applying a theme
 * parses it into an AlbumTheme, stores the list item on the controller and posts the parsed theme
 * on EventBus for subscribers. selectedItem is a saved choice: saveSelectedItem records the
 * adapter's current selection, and applySelectedTheme pushes that saved item back to the
 * controller, the subscribers and the list. setMovieController should be called before initViews
 * so the draft's current theme can be highlighted.
 */
package com.solmedex.omsdk.modules.albummovie.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.modules.albummovie.adapter.ThemeAdapter;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumDataContract;
import com.solmedex.omsdk.utils.UiCommon;
import com.jallefen.album.AlbumTheme;

import org.greenrobot.eventbus.EventBus;

/**
 * 主题
 */
public class AlbumThemeFragment extends BaseFragment {

    AlbumDataContract movieController;
    RecyclerView recyclerView;
    ThemeAdapter adapter;

    private AlbumTheme.AlbumThemeListItem selectedItem;

    private ThemeAdapter.ThemeListener itemClickListener = new ThemeAdapter.ThemeListener() {
        @Override
        public void onSelected(int position) {
            AlbumTheme.AlbumThemeListItem item = adapter.getItem(position);
            // parseAlbumJson needs a Context, so this runs only while the fragment is attached.
            AlbumTheme albumTheme = AlbumTheme.parseAlbumJson(item, getContext());
            movieController.setTheme(item);
            EventBus.getDefault().post(albumTheme);
        }

        @Override
        public void onEdit(int position) {

        }
    };

    public void setMovieController(AlbumDataContract movieController) {
        this.movieController = movieController;
    }

    @Override
    public int getLayoutId() {
        return R.layout.album_theme_fragment;
    }

    @Override
    public void initViews() {
        Log.i("EBEvent", "init()");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.drag_grid_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ThemeAdapter(getActivity(), AlbumTheme.getAlbumThemeListItems());
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new UiCommon.SpaceItemDecoration(10, 0, 0, 0));

        // Without a controller the list shows no preset selection and selectedItem stays unset.
        // With one, the draft's theme model is turned into a list item and matched in the adapter
        // by URL.
        if (movieController != null) {
            selectedItem = movieController.getFilmVideo().getAlbumDidianDraftModel().albumThemeDraftModel.toAlbumThemeListItem(getActivity());
            adapter.selectByUrl(selectedItem);
        }
    }

    /**
     * Repeats the same steps as onSelected, but for the saved item rather than a tapped one, and
     * then re-marks it in the list.
     */
    public void applySelectedTheme() {
        AlbumTheme.AlbumThemeListItem item = selectedItem;
        AlbumTheme albumTheme = AlbumTheme.parseAlbumJson(item, getContext());
        movieController.setTheme(item);
        EventBus.getDefault().post(albumTheme);

        adapter.selectByUrl(selectedItem);
    }

    public void saveSelectedItem() {
        selectedItem = adapter.getSelectedItem();
    }
}
