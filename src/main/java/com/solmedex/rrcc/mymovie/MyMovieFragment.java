/*
 * Shows a tabbed pager of five `MyMovieContentFragment` pages, with page indices 0 to 4, below a
 * header for the community user. `onCreateView` inflates the layout, binds views with Butter
 * Knife, reads the starting tab from the "type" argument, then calls `setupViews` to build the
 * pager and fill the header. Login state comes from the "community_config" preferences, where a
 * non-empty "community_phone" counts as logged in. That check decides both what the header shows
 * and whether tapping it opens the profile or the login screen. Settings are reached from the menu
 * icon.
 */
package com.solmedex.rrcc.mymovie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.TabFragmentAdapter;
import com.solmedex.omsdk.modules.social.community.CLoginActivity;
import com.solmedex.omsdk.modules.social.community.CommunityUserInfoActivity;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.SettingActivity;

import java.util.ArrayList;
import java.util.List;

public class MyMovieFragment extends Fragment {

    @BindView(R.id.tab_layout_movie)
    TabLayout tabLayoutMovie;
    @BindView(R.id.view_pager_movie)
    ViewPager viewPagerMovie;
    @BindView(R.id.iv_change_rad)
    ImageView ivSetting;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;

    private List<Fragment> fragments;
    private TabFragmentAdapter pagerAdapter;
    private Context context;
    /**
     * Starts from the "type" argument and then follows the selected page.
     */
    private int currentPage = 0;

    public MyMovieFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_movie, container, false);

        // Must run before `setupViews`, which uses the bound fields.
        ButterKnife.bind(this, rootView);
        if(getArguments() != null) {
            // `getInt` yields 0 when the key is absent, so the first tab is chosen.
            currentPage = getArguments().getInt("type");
        }
        setupViews();
        return rootView;
    }

    private void setupViews() {
        // `setOnClick` and `refreshUserInfo` both use this field, so they depend on `setupViews`
        // having run.
        context = getActivity();
        String[] titles = getResources().getStringArray(R.array.tab_my_movie);
        tvTitle.setText("我的");
        ivMenu.setVisibility(View.VISIBLE);
        // 添加fragment
        fragments = new ArrayList<>();
        // Each page gets its own index, 0 through 4.
        fragments.add(MyMovieContentFragment.newInstance(0));
        fragments.add(MyMovieContentFragment.newInstance(1));
        fragments.add(MyMovieContentFragment.newInstance(2));
        fragments.add(MyMovieContentFragment.newInstance(3));
        fragments.add(MyMovieContentFragment.newInstance(4));
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), fragments,titles);

        viewPagerMovie.setAdapter(pagerAdapter);
        // The tabs are built from the pager's adapter, so this comes after `setAdapter`.
        tabLayoutMovie.setupWithViewPager(viewPagerMovie);
        // Example: "type" = 3 opens the fourth tab.
        viewPagerMovie.setCurrentItem(currentPage);
        viewPagerMovie.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only the selected index is recorded; the other callbacks do nothing.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The second icon is hidden, and `iv_menu` is shown with a settings icon. Both ids still
        // open `SettingActivity` in `setOnClick`.
        ivSetting.setVisibility(View.GONE);
        ivMenu.setImageResource(R.mipmap.om_ic_setting_black);
        CommonUtils.resizeTabItems(tabLayoutMovie);
        refreshUserInfo();

    }


    @OnClick({R.id.iv_menu,R.id.iv_change_rad, R.id.rl_user_info})
    void setOnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
            case R.id.iv_change_rad:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.rl_user_info:
                // Uses the same logged-in test as `refreshUserInfo`.
                if(!TextUtils.isEmpty(SpUtils.readData(context, "community_config", "community_phone"))) {
                    startActivity(new Intent(context, CommunityUserInfoActivity.class));
                } else {
                    startActivity(new Intent(context, CLoginActivity.class));
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads the stored values on every call, so calling it again after they change updates the
     * header.
     */
    public void refreshUserInfo() {
        if(!TextUtils.isEmpty(SpUtils.readData(context, "community_config", "community_phone"))) {
            tvName.setText(SpUtils.readData(context, "community_config", "community_nickname"));
            tvPhone.setText(SpUtils.readData(context, "community_config", "community_phone"));
            tvPhone.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, SpUtils.readData(context, "community_config", "community_photo"), ivPhoto, R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
        } else {
            tvPhone.setVisibility(View.GONE);
            tvName.setText("未登录");
            ImageLoader.loadImage(context, "", ivPhoto, R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
        }
    }
}
