/*
 * Screen for finding stations to follow. A search field drives three fragments that share one
 * container: hot stations, an empty result and search results. Text edits, the keyboard's send or
 * enter action and ValueHolder events from EventBus either switch fragments or start a search
 * through StationListPresenterImpl. The presenter answers through the StationSearchView callbacks
 * below, which choose the fragment to show and manage a loading dialog. The inherited
 * currentFragment field records which fragment is shown, so each switch can hide it first.
 * initData creates the fragments and the presenter that every other method uses, and registers on
 * EventBus, which onDestroy undoes.
 */
package com.solmedex.rrcc.radiostation;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.utils.KeyBoardUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.event.ValueHolder;
import com.solmedex.rrcc.radiostation.fragment.SearchHotStationFragment;
import com.solmedex.rrcc.radiostation.fragment.SearchStationEmptyFragment;
import com.solmedex.rrcc.radiostation.fragment.SearchStationResultFragment;
import com.solmedex.rrcc.radiostation.mvp.StationListPresenter;
import com.solmedex.rrcc.radiostation.mvp.StationListPresenterImpl;
import com.solmedex.rrcc.radiostation.mvp.StationSearchView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddRadioStationActivity extends BaseFragmentActivity implements StationSearchView {

    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private SearchHotStationFragment hotStationFragment;
    private SearchStationEmptyFragment emptyFragment;
    private SearchStationResultFragment searchResultFragment;

    private StationListPresenter presenter;
    private Dialog loadingDialog;

    /**
     * Closing through the menu icon reports RESULT_OK to the caller before finishing.
     */
    @OnClick({R.id.iv_menu})
    void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_radio_station;
    }

    /**
     * Priority 2 makes EventBus deliver ValueHolder events here before lower-priority subscribers
     * on the same posting thread. Indexes 1 to 3 switch to the empty, result or hot fragment.
     * Index 4 must carry a String keyword as its payload; the keyword is put in the field and
     * searched at once. Setting the text fires the TextWatcher, so a non-empty keyword also shows
     * the clear icon. Other indexes are ignored.
     */
    @Subscribe(priority = 2)
    public void onEvent(ValueHolder valueHolder) {
        switch (valueHolder.getIndex()) {
            case 1:
                showFragment(emptyFragment, currentFragment);
                currentFragment = emptyFragment;
                break;
            case 2:
                showFragment(searchResultFragment, currentFragment);
                currentFragment = searchResultFragment;
                break;
            case 3:
                showFragment(hotStationFragment, currentFragment);
                currentFragment = hotStationFragment;
                break;
            case 4:
                String key = (String) valueHolder.getPayload();
                etSearch.setText(key);
                doSearch(key);
                break;
        }
    }

    /**
     * Hides the current fragment, if there is one, and shows the target in a single transaction,
     * then records the target as current. commitAllowingStateLoss lets the switch happen even
     * after the activity state has been saved, but the change is not kept if that state is later
     * restored.
     */
    @Override
    public void showFragment(Fragment targetFragment, Fragment curFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (curFragment != null)
            ft.hide(curFragment);
        ft.show(targetFragment);
        ft.commitAllowingStateLoss();
        currentFragment = targetFragment;
    }

    /**
     * setCompoundDrawables draws each drawable inside its own bounds, so both icons first get
     * bounds from their minimum size. The search icon always stays on the left, and the clear icon
     * is placed on the right only when visible is true.
     */
    private void setClearIconVisible(boolean visible) {
        Drawable searchIcon = getResources().getDrawable(R.mipmap.icon_add_station_search);
        searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(),
                searchIcon.getMinimumHeight());
        if (visible) {
            Drawable clearIcon = getResources().getDrawable(R.mipmap.om_index_icon_del);
            clearIcon.setBounds(0, 0, clearIcon.getMinimumWidth(),
                    clearIcon.getMinimumHeight());
            etSearch.setCompoundDrawables(searchIcon, null, clearIcon, null);
        } else {
            etSearch.setCompoundDrawables(searchIcon, null, null, null);
        }
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus to match the register call in initData, and removes this
        // activity from ActivityStack before the base class tears down.
        EventBus.getDefault().unregister(this);
        ActivityStack.getInstance().removeActivity(this, false);
        super.onDestroy();
    }

    private void doSearch(String keyword) {
        LogUtil.d("doSearch===keyworld:" + keyword);
        presenter.searchStations(keyword);
    }

    @Override
    public void hideLoading() {
        // The reference is cleared only when a dialog was actually showing; showStatus replaces
        // any showing dialog by itself.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void initData() {
        hotStationFragment = new SearchHotStationFragment();
        emptyFragment = new SearchStationEmptyFragment();
        searchResultFragment = new SearchStationResultFragment();

        // All three fragments go into the same container, so later switches only show and hide
        // them and never recreate them. The hot list is shown first, and if currentFragment is
        // still null nothing is hidden.
        addFragment(hotStationFragment, R.id.fl_container);
        addFragment(emptyFragment, R.id.fl_container);
        addFragment(searchResultFragment, R.id.fl_container);

        showFragment(hotStationFragment, currentFragment);

        //注册事件
        EventBus.getDefault().register(this);

        tvTitle.setText(R.string.add_radio_station);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. A field that is empty after trimming, such as spaces only or
                // cleared text, returns to the hot list and hides the clear icon. Any other text
                // only shows the clear icon, and no search starts until the keyboard action.
                if (StringUtils.isEmpty(etSearch.getText().toString().trim())) {
                    showFragment(hotStationFragment, currentFragment);
                    setClearIconVisible(false);
                } else {
                    setClearIconVisible(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtil.e("add_radio onTouch=" + etSearch.getMeasuredWidth() + ","
                            + etSearch.getMeasuredHeight()
                            + "==event (" + event.getX() + "," + event.getY() + ")");
                    // the clear icon occupies the last ninth of the field
                    int clearIconX = etSearch.getMeasuredWidth() / 9 * 8;
                    // Integer division truncates before the multiply: a field 905 px wide gives
                    // 905 / 9 = 100, times 8 = 800, so an ACTION_UP at x 800 or beyond clears the
                    // text. Clearing fires the TextWatcher, which shows the hot list and hides the
                    // icon.
                    if (event.getX() >= clearIconX) {
                        LogUtil.e("add_radio click clear!!!!");
                        etSearch.setText("");
                    }
                }
                // Returning false lets the EditText handle the touch as usual, so focus and cursor
                // placement still work.
                return false;
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // keyEvent is null for a plain IME action, hence the null check before reading the
                // enter key code.
                if ((i == EditorInfo.IME_ACTION_SEND) || ((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    TalkingDataConstants.onEvent(activity, "添加出彩号",
                            "键盘上的搜索按钮");
                    // The trimmed text is searched even when it is empty, and the keyboard is
                    // closed afterwards. Returning false leaves the default editor action in
                    // place.
                    String keyWord = etSearch.getText().toString().trim();
                    doSearch(keyWord);
                    KeyBoardUtils.closeKeybord(etSearch, AddRadioStationActivity.this);
                }
                return false;
            }
        });

        // The presenter is created last and shared with the result fragment, so searches started
        // here and actions inside the fragment report back to this same view.
        presenter = new StationListPresenterImpl(this);
        searchResultFragment.setPresenter(presenter);
    }

    @Override
    public void showStations(List<RadioStationModel> data) {
        // Null or empty results show the empty fragment. Otherwise the result fragment is shown
        // and receives the list.
        if (data == null || data.size() == 0) {
            showFragment(emptyFragment, currentFragment);
            return;
        } else {
            showFragment(searchResultFragment, currentFragment);
            searchResultFragment.setStations(data);
        }
    }

    @Override
    public void hideEmptyState() {
    }

    @Override
    public void removeStation(RadioStationModel station, int position) {
        SpUtils.destroyData(this, station.getId());
    }

    @Override
    public void showStatus(String msg) {
        // Any dialog still showing is dismissed before a new one is built with msg, so only the
        // newest stays open until hideLoading dismisses it.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new MDLoadingDialog(this, msg);
        loadingDialog.show();
    }

    @Override
    public void showEmptyState() {
        showFragment(emptyFragment, currentFragment);
    }

    @Override
    public void showResults() {
        showFragment(searchResultFragment, currentFragment);
    }

    @Override
    public void showFollowSuccess() {
        // After a follow succeeds, the result fragment reloads its display.
        searchResultFragment.refresh();
    }

}
