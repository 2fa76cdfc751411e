/*
 * Shows the categories of downloadable music as tabs over a ViewPager, with one MusicDownFragment
 * per category. initViews finds the views, creates the ScTypePresenter, links the tabs to the
 * pager and then requests the categories for "SFL012". The presenter replies through showLoading,
 * hideLoading, showTypes or showLoadError. Retry requests the categories again, but only when the
 * network check reports true. currentFragment tracks the selected tab's fragment, so its playback
 * can be stopped when the user moves to another tab.
 */
package com.solmedex.omsdk.modules.sourcematerial.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.ViewpageModel;
import com.solmedex.omsdk.modules.adapter.ViewPageAdapter;
import com.solmedex.omsdk.modules.sourcematerial.mvp.ScTypePresenter;
import com.solmedex.omsdk.modules.sourcematerial.mvp.TypeScContract;
import com.solmedex.omsdk.net.beans.SearchScTypeBean;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐下载分类列表
 */

public class MusicDownActivity extends FragmentActivity implements TypeScContract.TypeView {

    RelativeLayout dataLayout;
    ImageView backButton;
    TextView manageText;
    TabLayout tabLayout;
    ViewPager viewPager;

    RelativeLayout failLayout;
    TextView nullText;
    Button retryButton;

    private MDLoadingDialog loadingDialog;
    private TypeScContract.TypeLoader presenter;

    private List<ViewpageModel> pageModels;
    private ViewPageAdapter adapter;
    /**
     * Holds the fragment of the most recently selected tab. It stays null until the tab listener
     * first fires.
     */
    private MusicDownFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_music_down);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        manageText = (TextView) findViewById(R.id.tv_manage);
        tabLayout = (TabLayout) findViewById(R.id.tly_type);
        viewPager = (ViewPager) findViewById(R.id.vp_data);

        dataLayout = (RelativeLayout) findViewById(R.id.rl_data);
        nullText = (TextView) findViewById(R.id.tv_null);
        retryButton = (Button) findViewById(R.id.btn_again);
        failLayout = (RelativeLayout) findViewById(R.id.rl_fail);

        presenter = new ScTypePresenter(this);
        // onTabSelected reads pageModels, which only showTypes fills.
        initTabs();
        presenter.loadTypes("SFL012");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked before retrying. A false result does nothing, so the
                // failure layout stays visible.
                NetworkUtils.checkNet(MusicDownActivity.this, new NetworkUtils.canUpLoadListener() {
                    @Override
                    public void onCanUpLoad(boolean bool) {
                        if (bool)
                            presenter.loadTypes("SFL012");
                    }
                });
            }
        });
        manageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for managing and deleting music that is already stored locally.
                startActivity(new Intent(MusicDownActivity.this, ManageMusicActivity.class));
            }
        });
    }

    private void initTabs() {
        // Swiping the pager updates the selected tab, and the tab listener below moves the pager
        // when a tab is tapped, keeping the two in step.
        TabLayout.TabLayoutOnPageChangeListener pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Stops playback in the previously selected fragment before the reference moves to
                // the new tab's fragment.
                if(currentFragment!=null)
                    currentFragment.refreshAdapter();
                // Tab positions match pageModels indexes, because the tabs are built from an
                // adapter over this same list.
                currentFragment=(MusicDownFragment)pageModels.get(tab.getPosition()).fragment;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new MDLoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showTypes(List<SearchScTypeBean.DataBean> types) {
        if (pageModels == null) {
            pageModels = new ArrayList<>();
        }
        // The list is reused across loads and cleared first, so a successful retry replaces the
        // pages instead of appending to them.
        pageModels.clear();
        dataLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        for (SearchScTypeBean.DataBean bean : types) {
            // Each category becomes one page, titled with type_name, whose fragment loads music
            // for type_id.
            pageModels.add(new ViewpageModel(bean.type_name, MusicDownFragment.newInstance(bean.type_id)));
        }
        // A new adapter is built on every load, and the tabs are rebuilt from its page titles.
        adapter = new ViewPageAdapter(getSupportFragmentManager(), pageModels);
        tabLayout.setTabsFromPagerAdapter(adapter);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showLoadError() {
        // Hides the tabs and pager and shows the failure layout, which holds the retry button.
        dataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }
}
