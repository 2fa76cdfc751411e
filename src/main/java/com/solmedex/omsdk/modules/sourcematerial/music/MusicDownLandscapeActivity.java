/*
 * Landscape screen listing background-music categories as tabs over a ViewPager, with one
 * MusicDownLandscapeFragment per category. The isFromVideo intent extra is read in onCreate and
 * passed to every fragment as its select mode. Categories are requested for "SFL012" through
 * ScTypePresenter, and the results come back through showTypes or showLoadError. Retry runs only
 * after a successful network check. Categories whose type_id equals "SFL012001", ignoring case,
 * are left out, and tabs switch to fixed mode when five or fewer remain.
 */
package com.solmedex.omsdk.modules.sourcematerial.music;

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
 * 横屏背景音乐分类列表
 */

public class MusicDownLandscapeActivity extends FragmentActivity implements TypeScContract.TypeView {

    RelativeLayout dataLayout;
    ImageView closeButton;
    TextView titleText;
    TextView searchText;
    TabLayout tabLayout;
    ViewPager viewPager;

    RelativeLayout failLayout;
    TextView nullText;
    Button retryButton;

    private MDLoadingDialog loadingDialog;
    private TypeScContract.TypeLoader presenter;


    private List<ViewpageModel> pageModels;
    private ViewPageAdapter adapter;
    private MusicDownLandscapeFragment currentFragment;
    /**
     * Set from the isFromVideo intent extra and false when the extra is absent.
     */
    private boolean fromVideo=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_scene_down_landscape);
        // Read before initViews starts the category load, so the flag is already set when
        // showTypes creates the fragments.
        fromVideo=getIntent().getBooleanExtra("isFromVideo",false);
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.imgv_close);
        titleText=(TextView)findViewById(R.id.tv_title);
        searchText=(TextView)findViewById(R.id.tv_search);
        tabLayout = (TabLayout) findViewById(R.id.tly_type);
        viewPager = (ViewPager) findViewById(R.id.vp_data);

        dataLayout = (RelativeLayout) findViewById(R.id.rl_data);
        nullText = (TextView) findViewById(R.id.tv_null);
        retryButton = (Button) findViewById(R.id.btn_again);
        failLayout = (RelativeLayout) findViewById(R.id.rl_fail);
        titleText.setText("背景音乐");

        presenter = new ScTypePresenter(this);
        // INVISIBLE hides the search text but keeps its space in the title layout.
        searchText.setVisibility(View.INVISIBLE);

        TabLayout.TabLayoutOnPageChangeListener pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Stops the outgoing fragment's playback before the reference moves to the newly
                // selected page's fragment.
                if (currentFragment != null)
                    currentFragment.stopPlayback();
                currentFragment = (MusicDownLandscapeFragment) pageModels.get(tab.getPosition()).fragment;

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Requested after the tab listener is attached. pageModels stays null until showTypes
        // fills it.
        presenter.loadTypes("SFL012");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retries the category request only when the network check passes. Otherwise the
                // failure layout stays shown.
                NetworkUtils.checkNet(MusicDownLandscapeActivity.this, new NetworkUtils.canUpLoadListener() {
                    @Override
                    public void onCanUpLoad(boolean bool) {
                        if (bool)
                            presenter.loadTypes("SFL012");
                    }
                });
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
        pageModels.clear();
        dataLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        for (SearchScTypeBean.DataBean bean : types) {
            // Excludes this one category from the landscape tabs.
            if(!"SFL012001".equalsIgnoreCase(bean.type_id)) {
                MusicDownLandscapeFragment musicDownLandscapeFragment = MusicDownLandscapeFragment.newInstance(bean.type_id);
                // Select mode is set on each fragment before it is handed to the pager adapter.
                musicDownLandscapeFragment.setSelectMode(fromVideo);
                pageModels.add(new ViewpageModel(bean.type_name, musicDownLandscapeFragment));
            }
        }
        // For example, 4 remaining categories give fixed mode, where the tabs share the bar's
        // width. With 6, the mode set by the layout is left unchanged.
        if(pageModels.size()<=5)
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        adapter = new ViewPageAdapter(getSupportFragmentManager(), pageModels);
        tabLayout.setTabsFromPagerAdapter(adapter);
        viewPager.setAdapter(adapter);
        // Always opens on the first remaining category.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showLoadError() {
        // Hides the tabs and pager and shows the failure layout with its retry button.
        dataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }
}
