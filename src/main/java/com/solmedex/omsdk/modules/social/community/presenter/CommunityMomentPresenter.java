/*
 * Drives the moment feed of a circle through SocialApi: paging moments, recording a view,
 * deleting, liking, collecting and loading the user's statistics for a circle, one call each.
 * Every method first reads the community token from "community_config". If the token is empty, the
 * method posts an ItemWrapper event with code 131 and returns without a request. Most callbacks
 * check for an error, then a result, then code 200, and send the server msg to showError
 * otherwise. viewMoment and collectMoment stay silent on any failure. Only deleteMoment shows and
 * dismisses a toast around its request.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.contract.CircleMomentContract;
import com.solmedex.omsdk.net.beans.BaseBean;
import com.solmedex.omsdk.net.beans.CircleMyStaticticsBean;
import com.solmedex.omsdk.net.beans.community.CircleMoment;
import com.solmedex.omsdk.net.beans.community.PageCircleMomentBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.greenrobot.eventbus.EventBus;

public class CommunityMomentPresenter {
    private CircleMomentContract.View2 view;
    private Context context;
    public CommunityMomentPresenter(CircleMomentContract.View2 view, Context context){
        this.view=view;
        this.context=context;
    }

    /**
     * isMore is forwarded to pageMoments, not used here. The view gets the same onMomentsLoaded
     * callback for a first page and a further one, so appending versus replacing is up to the
     * view.
     */
    public void loadMoments(boolean isMore, int page, int pageSize, String circleId, String status) {

        String token= SpUtils.readData(context,"community_config", "community_token");

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }
        SocialApi.getInstance().pageMoments(isMore,token, page, pageSize, circleId, status, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(final Object result, Throwable error) {
                if(error==null){
                    PageCircleMomentBean pageCircleMomentBean= (PageCircleMomentBean) result;
                    if(pageCircleMomentBean.getCode()==200){
                        // Only the list inside the page data reaches the view. Other fields of the
                        // page response are not passed on.
                        view.onMomentsLoaded(pageCircleMomentBean.getData().getList());
                    }else {
                        view.showError(pageCircleMomentBean.getMsg());
                    }
                }else {
                    view.showError(context.getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }

    /**
     * Reports a view of the moment by its post id. On success the view is handed the same moment
     * object, not a refreshed copy.
     */
    public void viewMoment(final CircleMoment moment) {

        String token= SpUtils.readData(context,"community_config", "community_token");

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }

        SocialApi.getInstance().scanUp(token, moment.getCircle_post_id(), new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object result, Throwable error) {
                // result is checked instead of error, so a failure that leaves result null is
                // dropped without any message.
                if(result!=null&& ((BaseBean) result).code==200) {
                    view.onMomentLoaded(moment);
                }
            }
        });
    }

    public void deleteMoment(final CircleMoment moment) {

        String token = SpUtils.readData(context, "community_config", "community_token");

        if (TextUtils.isEmpty(token)) {
            EventBus.getDefault().post(new ItemWrapper(131, ""));
            return;
        }
        SocialApi.getInstance().deleteMoment(token, moment.getCircle_post_id(), new NetTaskCallBack() {
            @Override
            public void onPre() {
                // This toast is dismissed first thing in onDone, on every path.
                view.showToast("删除中");
            }

            @Override
            public void onDone(Object result, Throwable error) {
                view.dismissToast();
                // Unlike loadMoments, a transport error shows its own message rather than the
                // localized fallback text.
                if (error!=null) {
                    view.showError(error.getMessage());
                } else {
                    if (result!=null) {
                        final BaseBean bean= (BaseBean) result;
                        if(bean.code==200){
                            view.onMomentChanged(moment);
                        }else {
                            view.showError(bean.msg);
                        }
                    } else {
                       // A null result without an error still produces a message, so the delete
                       // never ends without feedback.
                       view.showError("删除动态异常");
                    }
                }
        }});

    }

    public void loadStatistics(String circleId) {
        String token= SpUtils.readData(context, "community_config", "community_token");

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }

        SocialApi.getInstance().getCircleStatistics(token, circleId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object result, Throwable error) {
                if(error!=null){
                    view.showError(error.getMessage());
                }else if(result!=null){
                    final CircleMyStaticticsBean bean= (CircleMyStaticticsBean) result;
                    if(bean.code==200){
                        // A successful reply with no data ends loading through onLoadFinished and
                        // is not treated as an error.
                        if(bean.data==null){
                            view.onLoadFinished();
                        }else {
                            view.onStatisticsLoaded(bean.data);
                        }
                    }else {
                        view.showError(bean.msg);
                    }
                }else {
                    // Here the fallback is a fixed string instead of the
                    // R.string.system_or_net_error resource used by loadMoments.
                    view.showError("系统或网络异常");
                }
            }
        });
    }

    /**
     * type is sent to thumbUp and passed back unchanged to onMomentUpdated, so the view can tell
     * which action succeeded.
     */
    public void likeMoment(final int type, final CircleMoment moment) {
        String token= SpUtils.readData(context, "community_config", "community_token");

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }
        SocialApi.getInstance().thumbUp(token, type, moment.getCircle_post_id(), new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object result, Throwable error) {
                if(error!=null){
                    view.showError(error.getMessage());
                }else {
                    if(result!=null){
                        final BaseBean bean= (BaseBean) result;
                        if(bean.code==200){
                            view.onMomentUpdated(type,moment);
                        }else {
                            view.showError(bean.msg);
                        }
                    }else {
                        view.showError("点赞异常");
                    }
                }
            }
        });
    }

    /**
     * Sends the moment's post id through shareUp. The callback below acts only on a non-null
     * code-200 result.
     */
    public void collectMoment(final CircleMoment moment) {
        String token= SpUtils.readData(context, "community_config", "community_token");

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }

        SocialApi.getInstance().shareUp(token, moment.getCircle_post_id(), new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object result, Throwable error) {
                // As in viewMoment, only a non-null code 200 result is acted on. On success the
                // moment is reported as removed.
                if(result!=null && ((BaseBean) result).code==200){
                    view.onMomentRemoved(moment);
                }
            }
        });
    }

}
