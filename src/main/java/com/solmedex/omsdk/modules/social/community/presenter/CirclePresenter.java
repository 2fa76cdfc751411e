/*
 * Loads the user's circle list and single-circle details through SocialApi, reporting results to a
 * CircleListContract.View2. Each request first reads the community token from the
 * "community_config" preferences. When that token is empty, loadCircles and fetchCircle post an
 * ItemWrapper event with code 131 and an empty payload on the EventBus and send no request.
 * Successful responses also write state back to the same preferences: the joined circle ids after
 * a first load, and the circle and site id after a single-circle fetch. enterCircle confirms a
 * circle on the server and then hands the info it was given back to the view.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.contract.CircleListContract;
import com.solmedex.omsdk.net.beans.BaseBean;
import com.solmedex.omsdk.net.beans.FindCircleBean;
import com.solmedex.omsdk.net.beans.ListMyCircleBean;
import com.solmedex.omsdk.net.beans.community.CircleBasicInfoBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.greenrobot.eventbus.EventBus;

public class CirclePresenter {
    private CircleListContract.View2 view;
    private Context context;
    private int page=0;
    private String pendingId="";
    public CirclePresenter(CircleListContract.View2 view, Context context) {
        this.view = view;
        this.context = context;
        init();
    }

    public void init() {

    }

    /**
     * The same listMyCircles request is sent either way. isMore only picks which view callback
     * gets the list and whether the stored id list is refreshed.
     */
    public void loadCircles(final boolean isMore) {
        String token=SpUtils.readData(context,"community_config","community_token");

        // TextUtils.isEmpty treats both null and "" as missing, so either one ends the call here
        // before any network work.
        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }

        SocialApi.getInstance().listMyCircles(token,new NetTaskCallBack() {
            @Override
            public void onPre() {
            }

            @Override
            public void onDone(final Object result, Throwable error) {
                if(error==null){
                    ListMyCircleBean circleBean= (ListMyCircleBean) result;
                    // Only code 200 counts as success. Any other code passes the server's msg
                    // straight to showError.
                    if(circleBean.code==200){
                        if(isMore){
                            view.onMoreCirclesLoaded(circleBean.data);
                        }else {
                            view.onCirclesLoaded(circleBean.data);
                            //同步组件有的圈子
                            if(circleBean.data!=null){
                                // Builds a semicolon-terminated id string. For example, circles 7
                                // and 9 give "7;9;". An empty list gives "", which still
                                // overwrites the stored value.
                                String string="";
                                for(int i=0;i<circleBean.data.size();i++){
                                    string+=circleBean.data.get(i).circle_id+";";
                                }
                                SpUtils.writeData(context,"community_config","community_id_list",string);
                            }
                        }
                    }else {
                        view.showError(circleBean.msg);
                    }
                }else {
                    // Every transport error maps to the same localized message, whatever its
                    // cause.
                    view.showError(context.getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }

    public void fetchCircle(final String circleId) {
        String token=SpUtils.readData(context,"community_config","community_token");

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }
        SocialApi.getInstance().findCircleById(token, circleId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object result, Throwable error) {
                if(error==null){
                    final FindCircleBean findCircleBean= (FindCircleBean) result;
                    if(findCircleBean.code==200){
                        if(findCircleBean.getData()==null){
                            view.showError("未登录或无数据");
                        }else {
                            // The fetched circle is stored as the current circle (community_id)
                            // along with its site id before the view is told, so later reads of
                            // these keys see it.
                            SpUtils.writeData(context,"community_config","community_id",findCircleBean.data.circle_id);
                            SpUtils.writeData(context,"community_config","community_site_id",findCircleBean.data.site_id);
                            view.onCircleInfoLoaded(findCircleBean.getData());
                        }
                    }else {
                        view.showError(findCircleBean.msg);
                    }
                }else {
                    view.showError(context.getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }

    /**
     * The view receives the info passed in, not the response body. A transport error or a non-200
     * code ends with no callback at all.
     */
    public void enterCircle(final CircleBasicInfoBean info) {
        String token= SpUtils.readData(context, "community_config", "community_token");
        final String circleId=info.circle_id;
        SocialApi.getInstance().getCircleDetail(token, circleId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(final Object result, Throwable error) {
                if(error==null){
                    final BaseBean bean= (BaseBean) result;
                    if(bean.code==200){
                        view.onCircleLoaded(info);
                    }
                }
            }
        });
    }
}
