/*
 * Looks up a circle by the number the user types, checking its form before asking SocialApi and
 * reporting the result to a CircleDetailContract.View2. The view also supplies the Context used
 * for preferences and resources, so it must stay attached until the callback runs.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.text.TextUtils;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.social.community.contract.CircleDetailContract;
import com.solmedex.omsdk.net.beans.FindCircleBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.utils.io.SpUtils;

public class FindCirclePresenter {
    private CircleDetailContract.View2 view;
    public FindCirclePresenter(CircleDetailContract.View2 view){
        this.view=view;
    }

    /**
     * The number must be non-empty and exactly four characters long. For example, "12a4" passes
     * and "123" fails, and any characters are accepted at this point. The token is sent as read,
     * with no empty check here.
     */
    public void searchCircle(String id) {
        if(TextUtils.isEmpty(id)){
            view.showError("圈号不能为空");
            return;
        }
        if(id.length()!=4){
            view.showError("圈号格式不对");
            return;
        }

        String token= SpUtils.readData(view.getContext(), "community_config", "community_token");
        SocialApi.getInstance().findCircleByNo(token, id, new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object result, Throwable error) {
                // The toast from onPre is dismissed before any branch, so it closes on success,
                // server error and transport error alike.
                view.dismissToast();
                if (error == null) {
                    final FindCircleBean findCircleBean = (FindCircleBean) result;
                    if (findCircleBean.code == 200) {
                        // A code-200 reply without data is not an error here. The view gets
                        // onCircleUpdated instead of circle info.
                        if (findCircleBean.getData() == null) {
                            view.onCircleUpdated();

                        } else {
                            view.onCircleInfoLoaded(findCircleBean.getData());
                        }
                    } else {
                        view.showError(findCircleBean.msg);
                    }
                } else {
                    view.showError(view.getContext().getResources().getString(R.string.system_or_net_error));
                }

            }
        });
    }
}
