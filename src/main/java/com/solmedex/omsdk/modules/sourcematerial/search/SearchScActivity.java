/*
 * Lets the user search scenes or props by keyword and page through the results in a grid that ends
 * with a footer row. A search starts from the keyboard's send or Enter key or from a tapped
 * history entry: it sets page to 1, clears results, increments searchCount, swaps in a presenter
 * from presenterFor and calls loadSc. Answers reach showScList, which appends the page, advances
 * page and sets hasMore. While hasMore is true, scrolling to the footer requests the next page
 * using searchWord. Past keywords are stored through SpUtils under historyKey and shown by
 * loadHistory whenever the search box is empty.
 */
package com.solmedex.omsdk.modules.sourcematerial.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.sourcematerial.SpacingItemDecoration;
import com.solmedex.omsdk.modules.sourcematerial.mvp.ScDownloadPresenter;
import com.solmedex.omsdk.modules.sourcematerial.mvp.SearchScContract;
import com.solmedex.omsdk.modules.sourcematerial.scene.SceneLoadMoreAdapter;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @info 搜索场景Activity
 */
public class SearchScActivity extends Activity implements SearchScContract.ScListView {
    /**
     * Columns per grid row, and also the footer's span; it stays 2 unless down_type is SFL003.
     */
    private int spanCount = 2;              // 每行展示的个数
    ImageView backButton;           // 返回按钮
    EditText searchEdit;            // 搜索框
    TextView cancelButton;          // 取消按钮
    TextView countText;             // 数量显示

    RecyclerView resultList;        // 列表显示控件
    private SceneLoadMoreAdapter sceneAdapter;
    private GridLayoutManager gridManager;
    ImageView clearButton;          // 清除按钮
    LinearLayout countLayout;      // 数量部分

    TextView emptyText;             // 提示文字
    Button retryButton;             // 重试按钮
    RelativeLayout failLayout;      // 加载失败提示控件

    ImageButton clearHistoryButton;    // 清除所有历史
    RecyclerView historyList;           // 历史记录列表
    LinearLayout historyLayout;         // 历史记录布局

    private List<SearchScBean.DataListBean> results;            // 返回的场景列表
    private String downType;                                    // 下载类型
    /**
     * Starts as a presenter that reports straight to this activity. Each new search replaces it
     * with one from presenterFor, and downloads, retries and next-page loads all use the current
     * one.
     */
    private SearchScContract.SearchView presenter;
    /**
     * Set only for SFL001 and SFL003; any other down_type leaves it null.
     */
    private String historyKey;                      // 历史记录键名
    /**
     * Next page to request: a new search sets it to 1, and each answer with items adds one.
     */
    private int page = 0;                    // 页码
    /**
     * Cleared before a next-page request so that further scroll events send nothing until
     * showScList runs.
     */
    private boolean hasMore = true;
    /**
     * Keyword of the last search started. Next-page loads use it rather than the box's current
     * text, so edits that were not sent do not change the query.
     */
    private String searchWord;               // 当前搜索字段
    /**
     * Number of searches started; presenterFor compares against it to drop answers to older
     * searches.
     */
    private int searchCount = 0;             // 搜索次数


    private SearchHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_search_sc);

        initViews();

        initData();
    }


    /**
     * @action 初始化控件
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        cancelButton = (TextView) findViewById(R.id.tc_cancel);
        countText = (TextView) findViewById(R.id.tv_count);
        resultList = (RecyclerView) findViewById(R.id.rlv_search_result);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        countLayout = (LinearLayout) findViewById(R.id.ll_count);

        emptyText = (TextView) findViewById(R.id.tv_null);
        retryButton = (Button) findViewById(R.id.btn_again);
        failLayout = (RelativeLayout) findViewById(R.id.rl_fail);

        clearHistoryButton = (ImageButton) findViewById(R.id.ibtn_clear_history);
        historyList = (RecyclerView) findViewById(R.id.rcv_history);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box brings the history list back.
                if (StringUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);

                    // 加载历史
                    loadHistory();


                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // 返回按钮点击
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 取消按钮点击
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 清除按钮点击
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        // 加载按钮点击
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry reloads with the box's current text and the current page, and only
                // when checkNet reports true.
                NetworkUtils.checkNet(SearchScActivity.this, new NetworkUtils.canUpLoadListener() {
                    @Override
                    public void onCanUpLoad(boolean flag) {

                        if (flag) {
                            // 获取搜索字段
                            String keywords = searchEdit.getText().toString().trim();

                            // 加载搜索结果
                            presenter.loadSc(
                                    getIntent().getStringExtra("down_type"),
                                    keywords,
                                    "ptvip",
                                    page
                            );
                        }
                    }
                });
            }
        });

        // 清空所有历史
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**清空历史记录*/
               SpUtils.destroyData(SearchScActivity.this,historyKey);
                // Reloads after deleting, so the view reflects what is still stored under
                // historyKey.
                loadHistory();
            }
        });



    }

    /**
     * @action 初始化数据
     */
    private void initData() {

        // 获取下载类型
        downType = getIntent().getStringExtra("down_type");

        // 显示间距
        int spacing = ScreenUtils.dpToPx(this, 20.0F);

        // 判断下载类型
        if (downType.equalsIgnoreCase("SFL001")) {
            // SFL001 keeps two columns and uses scene_history. down_type must be present in the
            // intent, or the equalsIgnoreCase test above throws NullPointerException.
            spanCount = 2;
            historyKey = "scene_history";
        } else if (downType.equalsIgnoreCase("SFL003")) {
            // SFL003 uses three columns and prop_history, and starts with the history area hidden.
            spanCount = 3;
            historyLayout.setVisibility(View.GONE);

            historyKey = "prop_history";
        }

        // 加载历史
        loadHistory();

        // 设置列表显示
        gridManager = new GridLayoutManager(this, spanCount);
        gridManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置布局管理器
        resultList.setLayoutManager(gridManager);
        // The decoration gets the same column count as the grid, so the spacing matches its
        // columns.
        resultList.addItemDecoration(new SpacingItemDecoration(spanCount, spacing, true));
        resultList.setHasFixedSize(true);

        // 设置列表适配器
        sceneAdapter = new SceneLoadMoreAdapter(this, downType);
        resultList.setAdapter(sceneAdapter);

        // 创建presenter
        presenter = new ScDownloadPresenter(this);

        // 设置item比重
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer, which is the last row, spans the whole row, and every scene spans
                // one column. Example: with spanCount 3 and 10 scenes, position 10 spans 3.
                if (position + 1 == sceneAdapter.getItemCount()) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });

        // 给Adapter设置监听
        sceneAdapter.setListener(new SceneLoadMoreAdapter.SceneLoadMoreListener() {
            @Override
            public void onItemClick(View view, int position) {

                // 进行下载操作
                presenter.downloadSc(view, results.get(position), false);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // 给列表设置监听 实现滑动的时候加载更多
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 如果到了底部
                if ((((LinearLayoutManager) resultList.getLayoutManager()).findLastVisibleItemPosition() + 1)
                        == sceneAdapter.getItemCount()) {
                    // Reaching here means the last visible row is the footer; the cast works
                    // because GridLayoutManager extends LinearLayoutManager. Setting hasMore to
                    // false before loadSc stops later scroll events from requesting the same page
                    // twice. showScList sets it back to true only when the page had items.
                    if (hasMore) {
                        hasMore = false;
                        sceneAdapter.setFooterVisible(true);
                        sceneAdapter.notifyDataSetChanged();

                        // 获取搜索字段
                        String keywords = searchWord;

                        // 加载搜索结果
                        presenter.loadSc(
                                downType,
                                keywords,
                                "ptvip",
                                page
                        );

                    } else {
                        // With no more pages, the list is only refreshed.
                        sceneAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        // 设置键盘发送键监听 通知服务器搜索
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action or an Enter key event starts a search. event is null for
                // plain IME actions, which is why it is checked before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // 获取word
                    String word = searchEdit.getText().toString().trim();

                    if (StringUtils.isEmpty(word)) {
                        showToast("请输入要搜索的内容");
                        // An empty word shows a toast and starts nothing.
                        return false;
                    }

                    searchWord = word;

                    // 重置页码
                    page = 1;

                    // 如果结果存在
                    if (results != null) {
                        // 清空结果
                        results.clear();
                    }

                    // 发起请求
                    presenter = presenterFor(++searchCount);
                    // searchCount is incremented before presenterFor, so the new presenter's tag
                    // equals the current count and no earlier presenter's tag matches any more.
                    // Example: a second search makes searchCount 2, so a late answer tagged 1 is
                    // dropped.
                    presenter.loadSc(
                            downType,
                            word,
                            "ptvip",
                            page
                    );

                    // 收起键盘
                    ((InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    // 写入历史记录中
                    SpUtils.writeOneHistory(SearchScActivity.this, historyKey, word);
                }
                // Returning false leaves the editor action unconsumed.
                return false;
            }
        });
    }



    /**
     * A presenter for a new search. Its responses are dropped once a newer search has started, so
     * a late page of an earlier search is neither shown nor counted.
     */
    private SearchScContract.SearchView presenterFor(final int search) {
        // search is captured by the anonymous view and compared with the field when each answer
        // arrives, not when the presenter is created.
        return new ScDownloadPresenter(new SearchScContract.ScListView() {
            @Override
            public void showScList(SearchScBean.DataBean data) {
                if (search == searchCount) SearchScActivity.this.showScList(data);
            }

            @Override
            public void showLoadError() {
                if (search == searchCount) SearchScActivity.this.showLoadError();
            }
        });
    }

    /**
     * @action 显示提示
     * @param msg 提示内容
     */
    public void showToast(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * 展示场景数据
     * @param data 获取到的场景列表
     */
    @Override
    public void showScList(SearchScBean.DataBean data) {

        // 隐藏历史记录区域
        historyLayout.setVisibility(View.GONE);

        // 展示数量区域
        countLayout.setVisibility(View.VISIBLE);
        // Shows total as the server reports it, not the number of items loaded so far.
        countText.setText(data.total + "");

        // 如果结果没有被初始化
        if (results == null) {
            // Created on the first answer and reused afterwards; new searches clear it in place
            // instead of replacing it.
            results = new ArrayList<SearchScBean.DataListBean>();
        }

        // 判断是否为空值
        if (data.list == null || data.list.size() <= 0) {
            // 取消加载更多
            hasMore = false;
            // 本页为空
            if (page == 1) {
                // page equal to 1 means no page of this search has returned items yet, so an empty
                // first answer shows the no-results message; an empty later page only stops
                // paging.
                resultList.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);

                emptyText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                emptyText.setText("没有搜索到内容");
            }
        } else {
            // 隐藏错误区域
            resultList.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);

            // 数据改变
            results.addAll(data.list);
            // The same list object is passed every time, after the new items are appended.
            sceneAdapter.setItems(results);

            // 设置加载更多及页码
            page++;
            // Example: the first answer with items moves page from 1 to 2, so the next scroll load
            // asks for page 2.
            hasMore = true;
        }
        // The footer is hidden after every answer, whether it is empty or not.
        sceneAdapter.setFooterVisible(false);
    }

    /**
     * 提示获取加载错误
     */
    @Override
    public void showLoadError() {
        // 隐藏历史记录区域 及 数量显示
        historyLayout.setVisibility(View.GONE);
        // The failure layout is shown with the retry button, which calls loadSc again.
        countLayout.setVisibility(View.GONE);

        failLayout.setVisibility(View.VISIBLE);

        emptyText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        emptyText.setText("加载不成功\n请检查网络设置");
    }



    /**
     * 加载历史记录
     */
    private void loadHistory() {

        // 读取数据
        final List<String> list = SpUtils.readHistory(this, historyKey);

        // 查看数据合法性
        if (list != null && list.size() != 0) {
            // 显示历史记录，隐藏数量结果显示
            historyLayout.setVisibility(View.VISIBLE);
            // When words are stored, the history replaces the count and failure areas.
            countLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);

            // The layout manager, adapter and listeners are created only on the first non-empty
            // load. Later loads reuse them and pass the new list through setData at the end.
            if (historyList.getAdapter() == null) {
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                historyList.setLayoutManager(manager);

                // 创建适配器
                historyAdapter = new SearchHistoryAdapter(SearchScActivity.this, list);

                // 设置
                historyList.setAdapter(historyAdapter);

                // 设置监听
                historyAdapter.setListener(new SearchHistoryAdapter.HistoryListener() {
                    @Override
                    public void onHistoryClick(String word) {
                        // 填入编辑框
                        searchEdit.setText(word);
                        // setText fires the TextWatcher with a non-empty word, so the clear button
                        // appears; the cursor is then moved to the end.
                        searchEdit.setSelection(word.length());
                        searchWord = word;

                        // 重置页码
                        page = 1;

                        // 如果结果存在
                        if (results != null) {
                            // 清空结果
                            results.clear();
                        }

                        // 发起请求
                        presenter = presenterFor(++searchCount);
                        // Same start sequence as the keyboard search: a new tag, a new presenter
                        // and page 1.
                        presenter.loadSc(
                                downType,
                                word,
                                "ptvip",
                                page
                        );

                        // 写入历史数据中
                        SpUtils.writeOneHistory(SearchScActivity.this, historyKey, word);
                    }

                    // Deleting reloads the list; when nothing is left, loadHistory hides the area
                    // and brings up the keyboard.
                    @Override
                    public void onHistoryDelete(String word) {
                        // 从本地删除
                        SpUtils.delOneHistory(SearchScActivity.this, historyKey, word);
                        // 重新加载列表
                        loadHistory();
                    }
                });
            }

            historyLayout.requestFocus();
        } else {
            // With no history the area is hidden, and the keyboard is shown after a 100 ms delay
            // posted on the decor view; the null check skips this if the input method service is
            // unavailable.
            historyLayout.setVisibility(View.GONE);
            // 延时100毫秒来显示键盘
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //得到InputMethodManager的实例
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // 显示键盘，并设置焦点
                        searchEdit.requestFocus();
                        imm.showSoftInput(searchEdit, 0);
                    }
                }
            }, 100);
        }



        // Runs in both branches, so an existing adapter always receives the list just read, and
        // entries deleted from storage disappear from it.
        if (historyList.getAdapter() != null) {
            historyAdapter.setData(list);
        }
    }
}
