/*
 * Looks up a circle by its number and joins it for a CircleSearchContract view. Both actions read
 * the community token from community_config through the view's Context on each call, so a token
 * saved after construction is picked up. searchCircle validates the number locally before calling
 * findCircleByNo; joinCircle needs a non-empty token and, on success, may post an ItemWrapper with
 * code 125 carrying the site code given to setSiteCode. Network calls show a wait toast, dismiss
 * it in onDone, treat code 200 as success and show the server's msg for other codes, apart from
 * 401 in joinCircle.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.text.TextUtils;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.social.community.contract.CircleSearchContract.View2;
import com.solmedex.omsdk.net.beans.BaseBean;
import com.solmedex.omsdk.net.beans.FindCircleBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.greenrobot.eventbus.EventBus;

public class CircleSearchPresenter {

    private View2 view;
    /**
     * Optional; it stays null until setSiteCode is called, and a null or empty value suppresses
     * the code-125 post after a join.
     */
    private String siteCode;

    public void setSiteCode(String siteCode){
        this.siteCode = siteCode;
    }

    public CircleSearchPresenter(View2 view) {
        this.view = view;
    }

    /**
     * Requires a non-empty number of exactly four characters: "1234" goes to the server, while
     * "123" or "12345" stop with a format error. On code 200 the result of getData is passed to
     * onCircleFound as returned.
     */
    public void searchCircle(String circleText) {

        String token = SpUtils.readData(view.getContext(), "community_config","community_token");
        TextUtils.isEmpty(token);

        if(TextUtils.isEmpty(circleText)) {
            view.showError("圈号不能为空");
            return;
        }

        if(circleText.length() != 4) {
            view.showError("圈号格式不对");
            return;
        }
        SocialApi.getInstance().findCircleByNo(token, circleText, new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object t, Throwable throwable) {
                view.dismissToast();
                if(throwable == null){
                    FindCircleBean bean = (FindCircleBean) t;
                    if(bean.code == 200) {
                        view.onCircleFound(bean.getData());
                    }else{
                        view.showError(bean.msg);
                    }
                }else{
                    view.showError(view.getContext().getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }


    /**
     * An empty token posts an ItemWrapper with code 131 and sends nothing. The join request
     * carries the value 3 and two empty strings besides the token and circle id.
     */
    public void joinCircle(String circleId) {

        String token = SpUtils.readData(view.getContext(), "community_config","community_token");
        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131, ""));
            return;
        }
        SocialApi.getInstance().newUserJoin(token, circleId,3,"","", new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object t, Throwable throwable) {
                view.dismissToast();
                if(throwable == null){
                    BaseBean bean = (BaseBean) t;
                    if(bean.code == 200) {


                        // The code-125 post is made before onJoinSuccess is called.
                        if(!TextUtils.isEmpty(siteCode)) {
                            EventBus.getDefault().post(new ItemWrapper(125, siteCode));
                        }
                        view.onJoinSuccess();
                    }else if(bean.code == 401){
                        view.onUnauthorized();
                    }else {
                        view.showError(bean.msg);
                    }
                }else{
                    view.showError(view.getContext().getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }
}
