/*
 * Shows the user's works in five tabs. Each tab is a MyMovieContentFragment created with index 0
 * to 4 and titled from the tab_my_movie string array. The int extra "type" picks the starting tab:
 * initView selects it and removes it from the intent, and onResume reselects only when the extra
 * is present again. currentTab follows the page the user is on.
 */
package com.solmedex.rrcc.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.TabFragmentAdapter;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.MyMovieContentFragment;

import java.util.ArrayList;
import java.util.List;

public class MyMovieActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tab_layout_movie)
    TabLayout tabLayoutMovie;
    @BindView(R.id.view_pager_movie)
    ViewPager viewPagerMovie;
    private TabFragmentAdapter pagerAdapter;
    private List<Fragment> fragments;

    /**
     * Index of the selected tab. It is kept in step by onPageSelected and by the "type" extra.
     */
    private int currentTab = 0;


    @Override
    protected void onResume() {
        super.onResume();
        // The -1 default marks a missing extra. initView removes the extra, so this only acts
        // when the intent carries it again.
        if (getIntent().getIntExtra("type", -1) == -1)
            return;
        currentTab = getIntent().getIntExtra("type", 0);
        tabLayoutMovie.getTabAt(currentTab).select();
    }


    @Override
    public void initView() {
        tvTitle.setText("创作的作品");

        String[] tabTitles = getResources().getStringArray(R.array.tab_my_movie);
        fragments = new ArrayList<>();
        // The five fragments appear in the same order as the tab titles, so the array needs a
        // title for each index 0 to 4.
        fragments.add(MyMovieContentFragment.newInstance(0));
        fragments.add(MyMovieContentFragment.newInstance(1));
        fragments.add(MyMovieContentFragment.newInstance(2));
        fragments.add(MyMovieContentFragment.newInstance(3));
        fragments.add(MyMovieContentFragment.newInstance(4));
        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPagerMovie.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter's titles, so resizing and selecting
        // tabs must come after this call.
        tabLayoutMovie.setupWithViewPager(viewPagerMovie);
        viewPagerMovie.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        CommonUtils.resizeTabItems(tabLayoutMovie);
        // "type" is expected in the range 0 to 4, the positions of the five tabs.
        currentTab = getIntent().getIntExtra("type", 0);
        getIntent().removeExtra("type");
        tabLayoutMovie.getTabAt(currentTab).select();
    }


    @OnClick({R.id.iv_menu})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_movie;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
