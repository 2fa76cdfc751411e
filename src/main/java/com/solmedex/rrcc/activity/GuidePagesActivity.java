/*
 * Shows a full-screen, four-page onboarding ViewPager and then opens HomeActivity. The jump view
 * on every page, the adapter's enter-home callback and a leftward swipe on the last page all call
 * goHome. goHome uses canJump so HomeActivity is started only once. While the pages are built, two
 * background threads probe camera and audio access ahead of use.
 */
package com.solmedex.rrcc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidePagesActivity extends Activity {

    private Unbinder unbinder;
    @BindView(R.id.vp_guide)
    ViewPager vpGuide;
    private List<View> pages;

    /**
     * Cleared by the first goHome, so later taps or swipes cannot start HomeActivity a second
     * time.
     */
    private boolean canJump = true;
    private View.OnClickListener jumpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goHome();
        }
    };
    /**
     * X position of the last ACTION_DOWN, used by dispatchTouchEvent to measure a leftward drag.
     */
    private float touchDownX = 0f;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_pages);

        // The Unbinder is kept so onDestroy can release the bindings.
        unbinder = ButterKnife.bind(this);

        initPages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    //检查权限
    public void checkPermissions() {
        // The two probes run on separate threads so neither blocks the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //简单获取以下需要通过动态授权的权限，用于在使用前就获取好权限
                //获取相机权限
                MPermissionsManager.isCameraCanUse();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                //检测录音权限
                MPermissionsManager.hasAudioPermission(GuidePagesActivity.this);
            }
        }).start();
    }


    private void goHome() {
        if (!canJump)
            return;

        canJump = false;
        startActivity(new Intent(this, HomeActivity.class));
        this.finish();
    }

    public void initPages() {
        ScreenUtils.setFullScreen(this);
        checkPermissions();
        pages = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        View page_1, page_2, page_3, page_4;
        // Each page layout must contain a tv_jump view, because its click listener is set without
        // a null check.
        page_1 = inflater.inflate(R.layout.guide_page_one, null);
        page_2 = inflater.inflate(R.layout.guide_page_two, null);
        page_3 = inflater.inflate(R.layout.guide_page_three, null);
        page_4 = inflater.inflate(R.layout.guide_page_item, null);

        page_1.findViewById(R.id.tv_jump).setOnClickListener(this.jumpListener);
        page_2.findViewById(R.id.tv_jump).setOnClickListener(jumpListener);
        page_3.findViewById(R.id.tv_jump).setOnClickListener(jumpListener);
        page_4.findViewById(R.id.tv_jump).setOnClickListener(jumpListener);
        // The pages are added in display order. Index 3 is the last page, which dispatchTouchEvent
        // treats as the swipe-to-exit page.
        pages.add(page_1);
        pages.add(page_2);
        pages.add(page_3);
        pages.add(page_4);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this, pages, new GuidePagerAdapter.PageClickListener() {
            @Override
            public void onEnterHome(View view) {
                goHome();
            }
        });
        vpGuide.setAdapter(pagerAdapter);
        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                LogUtil.d("onPageScrolled===currentItem:" + GuidePagesActivity.this.vpGuide.getCurrentItem() + ";positionOffset:" + v + ";positionOffsetPixels:" + i1);
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Pages 0 to 2 keep normal touch handling. Only the last page (index 3) gets the
        // swipe-to-home behaviour.
        if (vpGuide.getCurrentItem() < 3)
            return super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            //按下
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            //移动
            case MotionEvent.ACTION_MOVE:
                float touchMoveX = event.getX();
                float offset = touchDownX - touchMoveX;
                // Every move event shifts the pager 2 px further left as visual feedback. For
                // example, ten move events move it to -20 until release resets it to 0.
                int currentX = (int) vpGuide.getX() - 2;
                vpGuide.setX(currentX);
                // A drag of more than 100 px to the left leaves for home. For example, down at
                // x=500 and a move to x=380 gives an offset of 120, so goHome runs and the event
                // is consumed.
                if (offset > 100) {
                    goHome();
                    return true;
                }

                break;
            //抛起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                vpGuide.setX(0);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
