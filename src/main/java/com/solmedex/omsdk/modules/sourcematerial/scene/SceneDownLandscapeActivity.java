/*
 * Shows a fullscreen screen of material categories, picked by the intent's "down_type" extra, as
 * tabs over a pager. Each category gets its own SceneDownLandscapeFragment. A presenter, built
 * with this activity as its view, loads the categories and reports back through showLoading,
 * hideLoading, showTypes and showLoadError. A tap on the search field opens
 * SearchScLandscapeActivity for a result. Whether an id comes back from that search or from a
 * fragment's use action, it ends up as this activity's own result under the "id" extra, and the
 * activity then finishes.
 */
package com.solmedex.omsdk.modules.sourcematerial.scene;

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
import com.solmedex.omsdk.modules.sourcematerial.search.SearchScLandscapeActivity;
import com.solmedex.omsdk.net.beans.SearchScTypeBean;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SceneDownLandscapeActivity extends FragmentActivity implements TypeScContract.TypeView {
    /**
     * Request code for the search screen when down_type is SFL001; propRequestCode is used for
     * SFL003, and onActivityResult accepts only these two codes.
     */
    public final int sceneRequestCode = 0x101;
    public final int propRequestCode = 0x102;

    ImageView closeButton;
    TextView searchText;
    TextView titleText;
    TabLayout tabLayout;
    ViewPager viewPager;

    RelativeLayout dataLayout;
    RelativeLayout failLayout;
    TextView emptyText;
    Button retryButton;


    private ViewPageAdapter pagerAdapter;
    private List<ViewpageModel> types;

    private MDLoadingDialog loadingDialog;

    private TypeScContract.TypeLoader presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar for this window, so the landscape grid gets the
        // whole screen height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_scene_down_landscape);
        initViews();
    }


    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.imgv_close);
        searchText = (TextView) findViewById(R.id.tv_search);
        tabLayout = (TabLayout) findViewById(R.id.tly_type);
        viewPager = (ViewPager) findViewById(R.id.vp_data);

        dataLayout = (RelativeLayout) findViewById(R.id.rl_data);
        emptyText = (TextView) findViewById(R.id.tv_null);
        retryButton = (Button) findViewById(R.id.btn_again);
        failLayout = (RelativeLayout) findViewById(R.id.rl_fail);

        titleText = (TextView) findViewById(R.id.tv_title);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is chosen by comparing down_type case-insensitively; any value
                // other than SFL001 or SFL003 makes the tap do nothing. The extra must be present,
                // because equalsIgnoreCase is called on it directly.
                if (getIntent().getStringExtra("down_type").equalsIgnoreCase("SFL001")) {
                    startActivityForResult(new Intent(SceneDownLandscapeActivity.this, SearchScLandscapeActivity.class).putExtra("down_type",getIntent().getStringExtra("down_type")), sceneRequestCode);
                } else if (getIntent().getStringExtra("down_type").equalsIgnoreCase("SFL003")) {
                    startActivityForResult(new Intent(SceneDownLandscapeActivity.this, SearchScLandscapeActivity.class).putExtra("down_type",getIntent().getStringExtra("down_type")), propRequestCode);
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload runs only when checkNet reports ok through its callback; on false
                // nothing changes here and the fail layout stays shown.
                NetworkUtils.checkNet(SceneDownLandscapeActivity.this, new NetworkUtils.canUpLoadListener() {
                    @Override
                    public void onCanUpLoad(boolean ok) {
                        if (ok){
                            presenter.loadTypes(getIntent().getStringExtra("down_type"));
                        }
                    }
                });
            }
        });


        // Read once here for the title and the first load, while the click listeners above re-read
        // the intent on every tap.
        String downType = getIntent().getStringExtra("down_type");

        // Only these two values set a title; any other value keeps the text the layout gives.
        if (downType.equalsIgnoreCase("SFL001")) {
            titleText.setText("场景素材");
        } else if (downType.equalsIgnoreCase("SFL003")) {
            titleText.setText("道具素材");
        }

        // The sync works both ways: page swipes move the tab indicator through this listener, and
        // tab taps move the pager through the listener below.
        final TabLayout.TabLayoutOnPageChangeListener listener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(listener);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The presenter is created after every view and listener is wired, so any callback into
        // this view finds its fields set.
        presenter = new ScTypePresenter(this);
        presenter.loadTypes(downType);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled the same way and pass the picked id on to whoever started
        // this activity. A cancelled search or any other code is ignored, and this screen stays
        // open.
        if (requestCode == propRequestCode && resultCode == RESULT_OK){
            saveResult(data);
        }else if (requestCode == sceneRequestCode && resultCode == RESULT_OK){
            saveResult(data);
        }
    }

    /**
     * Copies only the "id" extra into a fresh result intent; a missing id goes through as null.
     * setResult must run before finish so the caller receives it.
     */
    private void saveResult(Intent data){
        String id = data.getStringExtra("id");
        Intent intent = new Intent();
        intent.putExtra("id",id);
        setResult(RESULT_OK,intent);
        finish();
    }


    @Override
    public void showLoading() {
        // The dialog is built on first use and then reused; hideLoading before any showLoading
        // does nothing.
        if (loadingDialog == null) {
            loadingDialog = new MDLoadingDialog(SceneDownLandscapeActivity.this);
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
    public void showTypes(List<SearchScTypeBean.DataBean> items) {
        // Each call rebuilds the pager from scratch: the list is cleared, each bean becomes one
        // page titled by type_name, and its fragment is keyed by type_id. A new adapter replaces
        // the old one, the tabs are regenerated from it, and the first page is selected. For
        // example, 3 beans give 3 tabs and 3 fragments, while an empty list leaves the data layout
        // visible with no tabs.
        if (types == null) {
            types = new ArrayList<>();
        }
        types.clear();
        dataLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        for (SearchScTypeBean.DataBean bean : items) {
            types.add(new ViewpageModel(bean.type_name, SceneDownLandscapeFragment.newInstance(bean.type_id)));
        }
        pagerAdapter = new ViewPageAdapter(getSupportFragmentManager(), types);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showLoadError() {
        // Swaps to the fail layout, which holds the retry button wired in initViews.
        dataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }
}
