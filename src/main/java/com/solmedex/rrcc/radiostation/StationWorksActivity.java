/*
 * Full-screen screen that shows one station work, which can be video, picture, document or audio,
 * and routes presenter results to the fragment being shown. initData reads ids from the intent and
 * builds one StationWorkCommentPresenter with this activity as its MessageSink. It gives that
 * presenter to all four fragments and to the Dagger module, then adds and shows the fragment
 * picked by the type code. Each MessageSink callback dispatches on the runtime type of
 * currentFragment and does nothing if it matches none of the four.
 */
package com.solmedex.rrcc.radiostation;

import android.view.View;

import butterknife.OnClick;

import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.base.Dagger2Application;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.di.DaggerStationWorksComponent;
import com.solmedex.rrcc.radiostation.di.StationWorksInjector;
import com.solmedex.rrcc.radiostation.di.StationWorksModule;
import com.solmedex.rrcc.radiostation.fragment.StationWorksAudioFragment;
import com.solmedex.rrcc.radiostation.fragment.StationWorksDocFragment;
import com.solmedex.rrcc.radiostation.fragment.StationWorksPicFragment;
import com.solmedex.rrcc.radiostation.fragment.StationWorksVideoFragment;
import com.solmedex.rrcc.radiostation.mvp.MessageSink;
import com.solmedex.rrcc.radiostation.mvp.StationWorkCommentPresenter;
import com.solmedex.rrcc.radiostation.mvp.StationWorksPlayer;

public class StationWorksActivity extends BaseFragmentActivity implements MessageSink {
    /**
     * All four are created together in initData, and only the one that matches the type code is
     * added to the container.
     */
    private StationWorksVideoFragment videoFragment;
    private StationWorksAudioFragment audioFragment;
    private StationWorksPicFragment picFragment;
    private StationWorksDocFragment docFragment;

    /**
     * Built and used for injection in initData, then kept for the life of the activity.
     */
    private StationWorksInjector playerComponent;


    @Override
    public int getLayoutId() {
        return R.layout.activity_station_works;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void initData() {
        // Any extra that is absent comes back as null and is passed on as it is.
        String id = getIntent().getStringExtra("res_id");
        String type = getIntent().getStringExtra("res_type");
        String radioId = getIntent().getStringExtra("radio_station_id");
        String radioName = getIntent().getStringExtra("radioName");


        // The presenter reports back through this activity as its MessageSink. initComments is
        // started before any fragment is added.
        StationWorksPlayer mPresenter = new StationWorkCommentPresenter(this);
        mPresenter.setWorkId(id);
        mPresenter.setRadioId(radioId);
        mPresenter.setRadioName(radioName);
        mPresenter.initComments();

        audioFragment = new StationWorksAudioFragment();
        docFragment = new StationWorksDocFragment();
        videoFragment = new StationWorksVideoFragment();
        picFragment = new StationWorksPicFragment();

        // All four fragments share the same presenter instance.
        videoFragment.setPresenter(mPresenter);
        picFragment.setPresenter(mPresenter);
        docFragment.setPresenter(mPresenter);
        audioFragment.setPresenter(mPresenter);

        // The module wraps the same presenter, and the application must be a Dagger2Application
        // for this cast to succeed.
        StationWorksModule module = new StationWorksModule(mPresenter);
        playerComponent = DaggerStationWorksComponent.builder().
                stationModule(module).
                appComponent(((Dagger2Application)getApplication()).getComponent()).build();
        playerComponent.inject(this);

        // The dialog is dismissed by onError, by onSuccess when the current fragment is a pic,
        // audio or doc fragment, or below when the type is not supported.
        LoadingDialogManager.getInstance().show(activity, "加载中");
        // Type codes are matched case-insensitively, so "V" also picks the video fragment.
        if ("v".equalsIgnoreCase(type)) {    //视频
            addFragment(videoFragment, R.id.fl_container);
            showFragment(videoFragment, null);
        } else if ("p".equalsIgnoreCase(type)) {  //图片
            addFragment(picFragment, R.id.fl_container);
            showFragment(picFragment, null);
        } else if ("t".equalsIgnoreCase(type)) {  //文档
            addFragment(docFragment, R.id.fl_container);
            showFragment(docFragment, null);
        } else if ("a".equalsIgnoreCase(type)) {  //音频
            addFragment(audioFragment, R.id.fl_container);
            showFragment(audioFragment, null);
        } else {
            // For an unknown or missing type, the dialog is closed, a toast is shown and the
            // activity finishes without adding a fragment.
            LoadingDialogManager.getInstance().dismiss();
            ToastUtils.showShortToast(activity, "不支持的作品类型");
            finish();
        }
    }

    /**
     * Wired by StationWorksActivity_ViewBinding. lly_exit_play is the only id handled.
     */
    @OnClick(R.id.lly_exit_play)
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.lly_exit_play:
                finish();
                break;
        }
    }

    /**
     * Asks the fragment being shown to refresh its like state, through a method whose name differs
     * for each fragment class.
     */
    @Override
    public void onComplete() {
        if (currentFragment instanceof StationWorksVideoFragment) {
            ((StationWorksVideoFragment) currentFragment).updateLikeState();
        } else if (currentFragment instanceof StationWorksPicFragment) {
            ((StationWorksPicFragment) currentFragment).refreshLikeState();
        } else if (currentFragment instanceof StationWorksAudioFragment) {
            ((StationWorksAudioFragment) currentFragment).onLikeSuccess();
        } else if (currentFragment instanceof StationWorksDocFragment) {
            ((StationWorksDocFragment) currentFragment).refreshLikeState();
        }
    }

    /**
     * Closes the loading dialog whatever fragment is showing, then shows the message. The activity
     * stays open.
     */
    @Override
    public void onError(String msg) {
        LoadingDialogManager.getInstance().dismiss();
        ToastUtils.showShortToast(activity, msg);
    }

    /**
     * Passes the loaded detail object on unchanged to the fragment being shown.
     */
    @Override
    public void onSuccess(Object data) {

        if (currentFragment instanceof StationWorksVideoFragment) {
            ((StationWorksVideoFragment) currentFragment).showDetail(data);
        } else if (currentFragment instanceof StationWorksPicFragment) {
            ((StationWorksPicFragment) currentFragment).showWorksDetail(data);
            LoadingDialogManager.getInstance().dismiss();
        } else if (currentFragment instanceof StationWorksAudioFragment) {
            ((StationWorksAudioFragment) currentFragment).onWorkDetailLoaded(data);
            LoadingDialogManager.getInstance().dismiss();
        } else if (currentFragment instanceof StationWorksDocFragment) {
            ((StationWorksDocFragment) currentFragment).showWorkDetail(data);
            LoadingDialogManager.getInstance().dismiss();
        }
    }

    /**
     * Passes the comment data on unchanged to the fragment being shown.
     */
    @Override
    public void onUpdate(Object value) {
        if (currentFragment instanceof StationWorksVideoFragment) {
            ((StationWorksVideoFragment) currentFragment).showComments(value);
        } else if (currentFragment instanceof StationWorksPicFragment) {
            ((StationWorksPicFragment) currentFragment).showCommentList(value);
        } else if (currentFragment instanceof StationWorksAudioFragment) {
            ((StationWorksAudioFragment) currentFragment).onCommentsLoaded(value);
        } else if (currentFragment instanceof StationWorksDocFragment) {
            ((StationWorksDocFragment) currentFragment).showComments(value);
        }
    }

    /**
     * Passes the id on to the shown fragment's removeComment.
     */
    @Override
    public void onWarning(String id) {
        if (currentFragment instanceof StationWorksVideoFragment) {
            ((StationWorksVideoFragment) currentFragment).removeComment(id);
        } else if (currentFragment instanceof StationWorksPicFragment) {
            ((StationWorksPicFragment) currentFragment).removeComment(id);
        } else if (currentFragment instanceof StationWorksAudioFragment) {
            ((StationWorksAudioFragment) currentFragment).removeComment(id);
        } else if (currentFragment instanceof StationWorksDocFragment) {
            ((StationWorksDocFragment) currentFragment).removeComment(id);
        }
    }
}
