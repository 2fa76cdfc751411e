/*
 * Hosts three stacked fragments in one container (the courseware list, the creation-type chooser
 * and the per-type guide page) and switches between them. Switching is driven by ItemWrapper
 * events that the fragments post on the default EventBus. `currentFragment` tracks the visible
 * page, and both the title bar and back navigation read it. The activity builds the Dagger
 * component around a single presenter, and each fragment injects itself from that component in its
 * own initViews. Some event types leave this screen instead: they launch the clip editor, the
 * camera recorder or the photo picker.
 */
package com.solmedex.omsdk.modules.courseware;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.IAppOperation;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.base.Dagger2Application;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.di.CoursewareComponent;
import com.solmedex.omsdk.di.CoursewareModule;
import com.solmedex.omsdk.di.DaggerCoursewareComponent;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.courseware.model.SelectableItem;
import com.solmedex.omsdk.modules.videomovie.VideoRecorderBeautyActivity;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.MPermissionsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;

public class CoursewareListActivity extends BaseFragmentActivity {

    /**
     * Bound by ButterKnife before initData runs, because initViews writes to both of these views.
     */
    @BindView(R.id.tv_title)    TextView      tvTitle;
    @BindView(R.id.iv_search)      ImageView     ivSearch;
    private Context                     activityContext;
    private CoursewareListFragment      listFragment;
    private CoursewareListPresenter     listPresenter;
    private CreateCoursewareTypeFragment        typeFragment;
    private CreateCoursewareTypeDetailFragment  typeDetailFragment;
    /**
     * Holds the fragment on screen, so back navigation and event handling know which page to
     * leave; it starts as listFragment.
     */
    private Fragment                    currentFragment;
    /**
     * Built in initData and handed to the fragments through getComponent; it is null until then.
     */
    private CoursewareComponent         component;

    /**
     * The menu icon acts as the back button, so it takes the same path as the system back key.
     */
    @OnClick(R.id.iv_menu)
    void onViewClick(View view) {
        if (view.getId() == R.id.iv_menu) {
            handleBackNavigation();
        }
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_courseware_list;
    }

    @Override
    public void initData() {
        activityContext = CoursewareListActivity.this;
        initViews();
        // All three fragments are added to the same container once here and are only shown or
        // hidden afterwards, so their state survives page switches.
        listFragment = new CoursewareListFragment();
        typeFragment = new CreateCoursewareTypeFragment();
        typeDetailFragment = new CreateCoursewareTypeDetailFragment();
        addFragment(listFragment, R.id.fl_content);
        addFragment(typeFragment, R.id.fl_content);
        addFragment(typeDetailFragment, R.id.fl_content);
        currentFragment = listFragment;
        showFragment(listFragment, typeFragment);

        CoursewarePlaceholder   placeholder = new CoursewarePlaceholder();
        // This presenter instance goes into the Dagger module. The fragments reach the component
        // through getComponent() and inject themselves from it.
        listPresenter = new CoursewareListPresenter(this, listFragment, typeFragment, placeholder);
        CoursewareModule coursewareModule = new CoursewareModule(listPresenter);
        Log.i("MovieDAO", "activity presenter:" + listPresenter);
        // Links the courseware module to the application-wide component taken from the
        // Dagger2Application instance, so this activity's Application must be that type.
        component = DaggerCoursewareComponent.builder().setCoursewareModule(coursewareModule).setApplicationComponent(((Dagger2Application) getApplication()).getComponent()).build();
        component.inject(this);
        // Registration has to happen before the post below, or the activity would miss its own
        // opening event.
        EventBus.getDefault().register(this);
        appOperation = OneMoviSDK.newInstance().getIAppOperation();

        // When the caller sets this extra, the activity opens on the type chooser: posting type 1
        // reaches onEvent on the same thread and swaps the list out for typeFragment.
        showCreateType = getIntent().getBooleanExtra("show_create_type", false);
        if (showCreateType) EventBus.getDefault().post(new ItemWrapper(1, ""));

        // Enables the base activity's transition handling once setup is complete.
        transitionEnabled = true;
    }

    /**
     * Records that the activity was opened straight on the create page; handleBackNavigation reads
     * it to close the activity instead of returning to the list.
     */
    private boolean showCreateType;

    private void initViews() {
        ivSearch.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.courseware_list);
    }

    /**
     * Each fragment casts its host to this class and calls this from initViews, so the component
     * must be built first or injection fails with a null.
     */
    public CoursewareComponent getComponent() {
        return component;
    }

    /**
     * Priority 3 makes this handler receive ItemWrapper events ahead of lower-priority
     * subscribers, which lets case 31 cancel delivery to them.
     */
    @Subscribe(priority = 3)
    public void onEvent(ItemWrapper event) {
        switch (event.getType()) {
            // Returns to the list from whatever page is showing, reloads the movies, and stops the
            // event from reaching any lower-priority subscriber.
            case 31:
                tvTitle.setText("课件列表");
                showFragment(listFragment, currentFragment);
                currentFragment = listFragment;
                listFragment.refreshMovies();
                EventBus.getDefault().cancelEventDelivery(event);
                break;
            // Guide type 1 is the direct-recording page. A SelectableItem event hides the "don't
            // show again" checkbox, and a plain ItemWrapper shows it.
            case 11:
                tvTitle.setText("直拍答疑");
                currentFragment = typeDetailFragment;
                typeDetailFragment.setGuideType(1);
                if (event instanceof SelectableItem) {
                    typeDetailFragment.setNotShowVisible(false);
                } else typeDetailFragment.setNotShowVisible(true);
                showFragment(typeDetailFragment, typeFragment);
                break;
            // Same as case 11, but with guide type 2, which the detail fragment renders as the
            // audio guide.
            case 12:
                tvTitle.setText("音频课件");
                currentFragment = typeDetailFragment;
                typeDetailFragment.setGuideType(2);
                if (event instanceof SelectableItem) {
                    typeDetailFragment.setNotShowVisible(false);
                } else typeDetailFragment.setNotShowVisible(true);
                showFragment(typeDetailFragment, typeFragment);
                break;
            case 1:
                tvTitle.setText("创建课件");
                currentFragment = typeFragment;
                showFragment(typeFragment, listFragment);
                break;
            // Comes back to the chooser from the guide page, whereas case 1 arrives from the list;
            // each hides the page it leaves.
            case 2:
                tvTitle.setText("创建课件");
                currentFragment = typeFragment;
                showFragment(typeFragment, typeDetailFragment);
                break;
            case 13:
                // 进去编辑页
                TalkingDataConstants.onEvent(activity, "课件制作", "直拍答疑完成按钮");
                LoadingDialogManager.getInstance().dismiss();
                FilmVideoBiz biz = (FilmVideoBiz) event.getData();
                Intent intent = new Intent(this, VideoClipActivity.class);
                intent.putExtra("movie_id", biz.getMovieId());
                intent.putExtra("filmVideoBiz", biz);
                // Passes only the first draft entry, so the draft model must hold at least one
                // entry in this list.
                intent.putExtra("draftData", biz.getMetadataDraftModel().didianList.get(0));
                // The new-task flag lets the editor start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 14:
                // 直拍答疑 开始拍摄
                if (!MPermissionsManager.isCameraCanUse()) {
                    ToastUtils.showShortResToast(this, R.string.camera_forbidden);
                    return;
                }
                intent = new Intent(this, VideoRecorderBeautyActivity.class);
                // A fresh movie id sets up the movie path, and the mp4 file gets a separate
                // generated name inside the draft video directory.
                movieId = FileNameUtil.generateName();
                FilePathManager.setMoviePath(movieId);

                mp4Path = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";
                intent.putExtra("is_courseware", true);
                intent.putExtra("courseware_new", true);
                intent.putExtra("mp4Path", mp4Path);
                intent.putExtra("movie_id", movieId);
                // The result comes back through onActivityResult, which forwards it to the app
                // operation with this request code.
                startActivityForResult(intent, 257);
                tvTitle.setText("创建课件");
                // The activity switches back to the chooser, so that page is on screen when the
                // recorder returns.
                currentFragment = typeFragment;
                showFragment(typeFragment, typeDetailFragment);
                break;
            case 15:
                // 音频课件 拍照
                intent = new Intent(activityContext, PhotoPickActivity.class);
                intent.putExtra("pic_user", "audio_course");
                movieId = FileNameUtil.generateName();
                // Creates the movie's file area before the picker starts, using the same id it
                // passes on.
                FilePathManager.creatOneMoviFile(movieId);
                intent.putExtra("movie_id", movieId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, but only when the SDK has supplied an
        // app operation.
        if (appOperation != null) {
            appOperation.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters to match the register call in initData, so the bus stops holding this
        // activity after destroy.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Steps back one page. For example, an activity opened with show_create_type and showing the
     * guide page returns to the chooser, and the next back press finishes the activity.
     */
    private void handleBackNavigation() {
        // opened straight on the create page: back closes the activity
        if(showCreateType && !(currentFragment instanceof CreateCoursewareTypeDetailFragment)) {
            finish();
            return;
        }
        if (currentFragment instanceof CreateCoursewareTypeFragment) {
            tvTitle.setText("课件列表");
            currentFragment = listFragment;
            showFragment(listFragment, typeFragment);
        } else if (currentFragment instanceof CreateCoursewareTypeDetailFragment) {
            tvTitle.setText("创建课件");
            currentFragment = typeFragment;
            showFragment(typeFragment, typeDetailFragment);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Hold the ids generated by the most recent record or photo event; each new event overwrites
     * them.
     */
    private String movieId;
    private String mp4Path;

    private IAppOperation appOperation;
}
