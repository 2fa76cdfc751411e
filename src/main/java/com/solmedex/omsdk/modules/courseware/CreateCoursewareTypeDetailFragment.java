/*
 * Renders the guide page for one of two creation types: type 1 for direct recording, and any other
 * value for the audio guide. setGuideType picks the picture and the HTML instructions. The start
 * button posts event 14 or 15 back to the activity, depending on the type. The activity may call
 * the setters before this view exists, so initViews reapplies the stored type and checkbox state.
 * When the "don't show again" box is checked, onPause stores a per-type "false" flag in the config
 * preferences.
 */
package com.solmedex.omsdk.modules.courseware;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.R;

import org.greenrobot.eventbus.EventBus;

public class CreateCoursewareTypeDetailFragment extends BaseFragment implements CoursewareTypeView {
    @BindView(com.solmedex.omsdk.R.mipmap.om_btn_start_creat_movi) ImageView ivModel;
    @BindView(R.mipmap.btn_share_qqzone_n) CheckBox cbNotShow;
    @BindView(com.solmedex.omsdk.R.id.tv_use_method) TextView            tvUseMethod;

    CoursewareListPresenter presenter;
    /**
     * Remembers the requested checkbox visibility so that initViews can apply it if the setter ran
     * before the views were bound.
     */
    private boolean showGuideAgain = true;
    private int guideType = 1;
    private String usageHtml;

    public void setGuideType(int guideType) {
        this.guideType = guideType;
        if (guideType == 1) {
            // Besides the text, type 1 gets the direct-recording guide image; any other type gets
            // the audio image and text.
            usageHtml = "<font color='#df4132'>1. </font>前期准备：准备好手机架、手机、讲课材料等工具；<br><br>" +
                "<font color='#df4132'>2. </font>调整设备：将手机夹在架子上，摄像头朝下，手机保持水平方向；<br><br>" +
                "<font color='#df4132'>3. </font>调整画面：讲课材料与手机平行，确保手能够出现在录制画面中；<br><br>" +
                "<font color='#df4132'>4. </font>开始录制：拍摄下录制人边写边讲解的视频；<br><br>" +
                "<font color='#df4132'>5. </font>视频生成：对视频进行细节调整，导出视频。<br><br>" +
                "注意：录制过程中不要退出APP。";
            ivModel.setImageResource(com.solmedex.omsdk.R.mipmap.bg_courseware_direct_guide);
        } else {
            ivModel.setImageResource(com.solmedex.omsdk.R.mipmap.bg_courseware_audio);
            usageHtml = "<font color='#df4132'>1. </font>插入图片：在APP内插入需要讲解的图片<br><br>" +
                "<font color='#df4132'>2. </font>开始配音：录制与图片相配合的音频，录制过程可以切换图片进行讲解<br><br>" +
                "<font color='#df4132'>3. </font>作品生成：对作品细节进行调整，导出视频或分享<br><br>" +
                "<font color='#df4132'>注意：</font>录制过程中不要退出APP";
        }
        // The two-argument Html.fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            tvUseMethod.setText(Html.fromHtml(usageHtml, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvUseMethod.setText(Html.fromHtml(usageHtml));
        }
    }

    public void setNotShowVisible(boolean b) {
        showGuideAgain = b;
        // The checkbox may not be bound yet; the stored flag is applied later from initViews.
        if (cbNotShow == null) return;
        if (b) {
            cbNotShow.setVisibility(View.VISIBLE);
        } else {
            cbNotShow.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return com.solmedex.omsdk.R.layout.om_fragment_create_courseware_type_detail;
    }

    @Override
    public void initViews() {
        ((CoursewareListActivity) getActivity()).getComponent().inject(this);
        tvUseMethod.setText(usageHtml);
        // The guide is reapplied only if setGuideType already ran and left HTML behind; otherwise
        // the text stays unset until the activity sets a type.
        if (usageHtml != null) setGuideType(guideType);
        setNotShowVisible(showGuideAgain);
    }

    @OnClick(com.solmedex.omsdk.R.id.bt_begin_direct_detail)
    public void onClick(View view) {
        if (view.getId() == com.solmedex.omsdk.R.id.bt_begin_direct_detail) {
            // Event 14 makes the activity open the recorder, and event 15 makes it open the photo
            // picker.
            if (guideType == 1) {
                ItemWrapper itemWrapper = new ItemWrapper();
                itemWrapper.setType(14);
                EventBus.getDefault().post(itemWrapper);
            } else {
                ItemWrapper itemWrapper = new ItemWrapper();
                itemWrapper.setType(15);
                EventBus.getDefault().post(itemWrapper);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is written while the box is unchecked, so a flag stored earlier is left as it
        // is.
        if (!cbNotShow.isChecked()) return;
        if (guideType == 1) {
            SpUtils.writeData(getActivity(), "config", "show_courseware_guide_1", "false");
        } else {
            SpUtils.writeData(getActivity(), "config", "show_courseware_guide_2", "false");
        }
    }
}
