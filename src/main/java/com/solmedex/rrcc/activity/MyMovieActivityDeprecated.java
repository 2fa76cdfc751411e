/*
 * Hosts a single MyMoviFragment inside R.id.content. The title switches to the courseware label
 * when the intent's "type" extra is 1. setupFragment runs on every resume but adds the fragment
 * only when none is found under its tag. The back icon finishes the activity, and the style icon
 * calls toggleLayout on the fragment.
 */
package com.solmedex.rrcc.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.MyMoviFragment;

public class MyMovieActivityDeprecated extends FragmentActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Always the MyMoviFragment found by tag or created in setupFragment; onClick casts it to that
     * type.
     */
    Fragment contentFragment;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_movie2);
        ButterKnife.bind(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setupFragment();
    }

    public void setupFragment() {
        tvTitle.setText(getString(R.string.my_works));
        // Without a "type" extra the default of 0 keeps the works title.
        if (getIntent().getIntExtra("type", 0) == 1)
            tvTitle.setText("我的课件");
        // Lookup and add both use the class's simple name as the tag, so later resumes and
        // recreated instances find the existing fragment instead of adding a duplicate.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(MyMoviFragment.class.getSimpleName());
        if (existing != null) {
            contentFragment = existing;
            return;
        }
        contentFragment = MyMoviFragment.newInstance();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // The fragment receives "show_in" = "1" as its only argument.
        bundle.putString("show_in", "1");
        contentFragment.setArguments(bundle);
        transaction.add(R.id.content, contentFragment, contentFragment.getClass().getSimpleName());
        transaction.commit();
    }


    @OnClick({R.id.iv_back, R.id.iv_show_style})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_show_style:
                ((MyMoviFragment) contentFragment).toggleLayout();
                break;
        }
    }
}
