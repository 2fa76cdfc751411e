/*
 * Runs a paged keyword search and shows the results in a grid. The editor action starts a search
 * with a fresh presenter, the presenter answers through showScList or showLoadError, and scrolling
 * to the last row asks the current presenter for the next page. page, hasMore, results and
 * searches are shared by these callbacks, and hasMore is cleared before each scroll request and
 * set again by the answer, so scrolling does not start a second request while one is pending.
 */
package com.solmedex.omsdk.modules.sourcematerial.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.sourcematerial.mvp.ScDownloadPresenter;
import com.solmedex.omsdk.modules.sourcematerial.mvp.SearchScContract;
import com.solmedex.omsdk.modules.sourcematerial.scene.SceneAdapter;
import com.solmedex.omsdk.net.beans.SearchScBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Landscape search of the material named by the "down_type" extra. A found item can be downloaded
 * and, once downloaded, used: using it closes the screen with RESULT_OK and the item's "id".
 */
public class SearchScLandscapeActivity extends Activity implements SearchScContract.ScListView {

    EditText searchEdit;
    RecyclerView resultList;
    View failLayout;

    private SceneAdapter adapter;
    private SearchScContract.SearchView presenter;
    private List<SearchScBean.DataListBean> results = new ArrayList<>();
    private String downType;
    private String word;
    /**
     * The next page to request: it starts at 1, resets for each new search and advances only when
     * a page brings items.
     */
    private int page = 1;
    private boolean hasMore;
    /**
     * Count of searches started; each search's presenter compares its own number with it to tell
     * whether it is still the latest.
     */
    private int searches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_search_sc);
        downType = getIntent().getStringExtra("down_type");

        searchEdit = (EditText) findViewById(R.id.edt_search);
        resultList = (RecyclerView) findViewById(R.id.rlv_search_result);
        failLayout = findViewById(R.id.rl_fail);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(close);
        findViewById(R.id.tc_cancel).setOnClickListener(close);

        // Props (SFL003) get five columns and other types four; the comparison ignores case, and a
        // missing extra gives four.
        resultList.setLayoutManager(new GridLayoutManager(this, "SFL003".equalsIgnoreCase(downType) ? 5 : 4));
        adapter = new SceneAdapter(this, downType);
        adapter.setShowUseTag(true);
        resultList.setAdapter(adapter);
        presenter = new ScDownloadPresenter(this);
        presenter.setShowUse(true);

        adapter.setListener(new SceneAdapter.OnSceneItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                presenter.downloadSc(view, results.get(position), true);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onUseClick(View view, int position) {
                setResult(RESULT_OK, new Intent().putExtra("id", results.get(position).id));
                finish();
            }
        });
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The end is reached when the last visible position is the last item, for example
                // position 19 of 20 items. hasMore is cleared first so further scroll events do
                // not repeat the request before its answer arrives.
                if (hasMore && manager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    hasMore = false;
                    adapter.setShowFooter(true);
                    presenter.loadSc(downType, word, "ptvip", page);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The text is trimmed, so input of only spaces starts nothing; returning false
                    // leaves the event to the default handling.
                    word = searchEdit.getText().toString().trim();
                    if (word.length() > 0) {
                        page = 1;
                        results.clear();
                        adapter.notifyDataSetChanged();
                        // Old rows are cleared before the new request, and the counter is raised
                        // so answers to any earlier search are dropped.
                        presenter = presenterFor(++searches);
                        presenter.loadSc(downType, word, "ptvip", page);
                    }
                }
                return false;
            }
        });
    }

    /**
     * A presenter for a new search. Its answers are dropped once a newer search has started, so a
     * late page of an earlier search is neither shown nor counted.
     */
    private SearchScContract.SearchView presenterFor(final int search) {
        SearchScContract.SearchView searchPresenter = new ScDownloadPresenter(new SearchScContract.ScListView() {
            @Override
            public void showScList(SearchScBean.DataBean data) {
                // Example: searches 1 and 2 are both pending; when search 1 answers, search is 1
                // but searches is 2, so the answer is ignored.
                if (search == searches) SearchScLandscapeActivity.this.showScList(data);
            }

            @Override
            public void showLoadError() {
                if (search == searches) SearchScLandscapeActivity.this.showLoadError();
            }
        });
        searchPresenter.setShowUse(true);
        return searchPresenter;
    }

    @Override
    public void showScList(SearchScBean.DataBean data) {
        failLayout.setVisibility(View.GONE);
        // An empty or null page ends paging and leaves page unchanged. Example: page 1 brings 20
        // items, so page becomes 2; if page 2 is empty, paging stops with page still 2.
        hasMore = data.list != null && data.list.size() > 0;
        if (hasMore) {
            results.addAll(data.list);
            page++;
        }
        adapter.setShowFooter(false);
        adapter.setData(results);
    }

    @Override
    public void showLoadError() {
        failLayout.setVisibility(View.VISIBLE);
        adapter.setShowFooter(false);
        adapter.notifyDataSetChanged();
        // A failed first page is not retried on scroll. Once any page has loaded, page still names
        // the failed one, so scrolling to the end retries it.
        hasMore = page > 1;
    }
}
