/*
 * Screen for picking a courseware type. Its presenter is injected through the host activity's
 * component, and its click handler turns button taps into events on the default EventBus. Before
 * each tap is handled, the handler reads two guide flags from the config preferences. A begin tap
 * posts an ItemWrapper whose type depends on whether the matching flag is empty, and it also
 * records an analytics event when the flag is set. Tapping a question icon always posts a
 * SelectableItem, whatever the flags hold.
 */
package com.solmedex.omsdk.modules.courseware;

import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.courseware.model.SelectableItem;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.greenrobot.eventbus.EventBus;

public class CreateCoursewareTypeFragment extends BaseFragment implements CoursewareTypeView {
    CoursewareListPresenter presenter;
    private String directGuideShown;
    private String musicGuideShown;

    @Override
    public int getLayoutId() {
        return R.layout.om_fragment_create_courseware_type_list;
    }

    /**
     * Requires the host to be a CoursewareListActivity, or the cast throws ClassCastException.
     * Injection sets presenter here.
     */
    @Override
    public void initViews() {
        ((CoursewareListActivity)getActivity()).getComponent().inject(this);
    }



    @OnClick({R2.id.bt_begin_direct,R2.id.bt_begin_music,R2.id.iv_question_music,R2.id.iv_question_direct,R2.id.rl_begin_direct,R2.id.rl_begin_music})
    public void onClick(View view){
        directGuideShown = SpUtils.readData(getActivity(),"config","show_courseware_guide_1");
        musicGuideShown = SpUtils.readData(getActivity(),"config","show_courseware_guide_2");
        if(view.getId() == R.id.bt_begin_direct || view.getId() == R.id.rl_begin_direct){
            //直拍
           if(TextUtils.isEmpty(directGuideShown)){
               ItemWrapper itemwrapper = new ItemWrapper();
               itemwrapper.setType(11);
               EventBus.getDefault().post(itemwrapper);
           }else{
               // Reached when the direct guide flag is non-empty. The analytics event is logged
               // before type 14 is posted, while an empty flag posts type 11 with no event.
               TalkingDataConstants.onEvent(hostActivity,"课件制作","直拍答疑");
               ItemWrapper itemwrapper = new ItemWrapper();
               itemwrapper.setType(14);
               EventBus.getDefault().post(itemwrapper);
           }
        }else if(view.getId() == R.id.bt_begin_music || view.getId() == R.id.rl_begin_music){
            //音乐课件
            if(TextUtils.isEmpty(musicGuideShown)){
                // An empty or missing music guide flag posts type 12.
                ItemWrapper itemwrapper = new ItemWrapper();
                itemwrapper.setType(12);
                EventBus.getDefault().post(itemwrapper);
            }else{
                ItemWrapper itemwrapper = new ItemWrapper();
                itemwrapper.setType(15);
                EventBus.getDefault().post(itemwrapper);
                // The music branch posts type 15 before it logs its event, the reverse of the
                // order used in the direct branch.
                TalkingDataConstants.onEvent(hostActivity,"课件制作","音频课件");
            }
        }else if(view.getId() == R.id.iv_question_music){
            //音乐课件
            SelectableItem itemwrapper = new SelectableItem();
            // The question icons post SelectableItem rather than ItemWrapper, so subscribers tell
            // them apart by class even though the type numbers match the begin buttons.
            itemwrapper.setType(12);
            EventBus.getDefault().post(itemwrapper);
        }else if(view.getId() == R.id.iv_question_direct){
            //直拍课件
            SelectableItem itemwrapper = new SelectableItem();
            // Posts type 11 regardless of the stored guide flags.
            itemwrapper.setType(11);
            EventBus.getDefault().post(itemwrapper);
        }
    }

}
