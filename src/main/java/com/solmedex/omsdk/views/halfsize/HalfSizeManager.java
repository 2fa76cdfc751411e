package com.solmedex.omsdk.views.halfsize;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.ViewpageModel;
import com.solmedex.omsdk.modules.adapter.ViewPageAdapter;
import com.solmedex.omsdk.views.halfsize.common.HalfSizeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel in the lower half of a screen: the pages of one type, one title each above a pager,
 * put into the container the screen hands in. One panel shows at a time.
 */
public class HalfSizeManager {

    public interface HalfSizeListener {
        void onShow();

        void onDismiss();
    }

    private final FragmentActivity activity;
    private final ViewGroup container;
    private final HalfSizeListener listener;
    private View panel;
    private List<ViewpageModel> pages;

    public HalfSizeManager(FragmentActivity activity, ViewGroup container, HalfSizeListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    /**
     * Shows the given pages, or with null the pages of the type: the studio's key colour and
     * background, its props, or its key colour alone.
     */
    public void show(HalfSizeType type, List<ViewpageModel> pages) {
        dismiss();
        if (pages == null) {
            pages = new ArrayList<>();
            if (type == HalfSizeType.videoVSCutoutBG) {
                pages = LocalDataManager.getInstance().getVSCutoutViewPageModel();
            } else if (type == HalfSizeType.videoVSProp) {
                pages = LocalDataManager.getInstance().getVSPropViewPageModel();
            } else if (type == HalfSizeType.videoVSCutoutParam) {
                pages.add(LocalDataManager.getInstance().getVSCutoutViewPageModel().get(0));
            }
        }
        this.pages = pages;
        panel = LayoutInflater.from(activity).inflate(R.layout.om_half_size_panel, container, false);
        final ViewPager pager = panel.findViewById(R.id.vp_half_size);
        // Each panel gets its own pager id, so the pages of an earlier panel are never reused.
        pager.setId(View.generateViewId());
        LinearLayout titles = panel.findViewById(R.id.ll_half_size_titles);
        for (int i = 0; i < pages.size(); i++) {
            TextView title = new TextView(activity);
            title.setText(pages.get(i).title);
            title.setPadding(20, 10, 20, 10);
            final int page = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            titles.addView(title);
        }
        container.addView(panel);
        container.setVisibility(View.VISIBLE);
        pager.setAdapter(new ViewPageAdapter(activity.getSupportFragmentManager(), pages));
        listener.onShow();
    }

    public void dismiss() {
        if (panel == null) {
            return;
        }
        container.removeView(panel);
        panel = null;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (ViewpageModel page : pages) {
            Fragment fragment = page.fragment;
            if (fragment != null && fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        listener.onDismiss();
    }
}
