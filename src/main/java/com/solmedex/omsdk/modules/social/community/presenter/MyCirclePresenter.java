/*
 * Manages the circles the user has joined: listing them and quitting one. The token is read from
 * "community_config", and when it is empty a code-131 ItemWrapper event is posted instead of
 * sending a request. A successful list goes to the view and is posted as a code-117 ItemWrapper
 * carrying the list. It is also stored under community_id_list in the same semicolon-terminated
 * form CirclePresenter writes. Quitting the stored current circle clears community_id and posts a
 * code-117 event with an empty payload.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.contract.CircleJoinedContract;
import com.solmedex.omsdk.net.beans.BaseBean;
import com.solmedex.omsdk.net.beans.ListMyCircleBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.greenrobot.eventbus.EventBus;

public class MyCirclePresenter {
    private CircleJoinedContract.View2 view;
    private Context context;
    public MyCirclePresenter(CircleJoinedContract.View2 view, Context context){
        this.view=view;
        this.context=context;
        init();
    }

    public void init() {

    }

    public void loadJoinedCircles() {

        String token=SpUtils.readData(context,"community_config","community_token");

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }
        SocialApi.getInstance().listMyCircles(token, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(final Object result, Throwable error) {
                if(error==null){
                    ListMyCircleBean circleBean= (ListMyCircleBean) result;
                    if(circleBean.code==200){
                        view.showCircles(circleBean.data);
                        // The event is posted even when data is null, so subscribers may receive a
                        // null payload with code 117.
                        EventBus.getDefault().post(new ItemWrapper(117,circleBean.data));
                        if(circleBean.data!=null){
                            // Same format as CirclePresenter uses. For example, ids 3 and 5 give
                            // "3;5;".
                            String string="";
                            for(int i=0;i<circleBean.data.size();i++){
                                string+=circleBean.data.get(i).circle_id+";";
                            }
                            SpUtils.writeData(context,"community_config","community_id_list",string);
                        }
                    }else {
                        view.showError(circleBean.msg);
                    }
                }else {
                    view.showError(context.getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }

    /**
     * type 1 forces the current-circle reset after a successful quit, even when circleId differs
     * from the stored community_id.
     */
    public void exitCircle(final String circleId, final int type) {

        String token= SpUtils.readData(context,"community_config", "community_token");

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }
        SocialApi.getInstance().quitCircle(token, circleId, new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object result, Throwable error) {
                view.dismissToast();
                // A transport error only dismisses the toast. No message is shown to the user.
                if(error==null){
                    BaseBean baseBean= (BaseBean) result;
                    if(baseBean.code==200){
                        view.onExitSuccess();
                        // The stored current circle is read only after the server confirms, then
                        // compared with the circle just quit. For example, quitting "12" while
                        // community_id is "12" clears it, but quitting "34" with type 0 leaves it.
                        String surid=SpUtils.readData(context, "community_config", "community_id");
                        if(circleId.equals(surid)||type==1){
                            //完美退出
                            SpUtils.writeData(context,"community_config", "community_id","");
                            EventBus.getDefault().post(new ItemWrapper(117,""));
                        }
                    }else {
                        view.showError(baseBean.msg);
                    }
                }
            }
        });
    }
}
