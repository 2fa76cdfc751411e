/*
 * Loads the material types for a category code and shows only those worth listing. loadTypes drops
 * types by name at once, then checkTypeScCount asks the server for each remaining type's item
 * count. The callbacks share the counters, and whichever answer completes the count removes the
 * dropped types and calls showTypes once.
 */
package com.solmedex.omsdk.modules.sourcematerial.mvp;

import com.solmedex.omsdk.net.ApiClient;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.net.beans.SearchScTypeBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ScTypePresenter implements TypeScContract.TypeLoader {

    private TypeScContract.TypeView view;
    /**
     * Holds the server's type list; it is filtered in place, so the same list object reaches
     * showTypes.
     */
    private List<SearchScTypeBean.DataBean> types;
    /**
     * Collects types dropped for their name or for having no material; removeAll uses it once
     * every type is counted.
     */
    private List<SearchScTypeBean.DataBean> removedTypes = new ArrayList<>();
    private int removedCount = 0;
    private int hasScCount = 0;

    public ScTypePresenter(TypeScContract.TypeView view) {
        this.view = view;
    }

    @Override
    public void loadTypes(String sfType) {
        ApiClient.getInstance().querySclbByType(sfType, new NetTaskCallBack() {
            @Override
            public void onPre() {
                // showLoading runs before the type request and hideLoading when it ends, before
                // the per-type counts come back.
                view.showLoading();
            }

            @Override
            public void onDone(Object o, Throwable e) {
                view.hideLoading();
                if (e == null) {
                    SearchScTypeBean data = (SearchScTypeBean) o;
                    if (data.data != null) {
                        types = data.data;
                        boolean queried = false;
                        for (SearchScTypeBean.DataBean bean : data.data) {
                            // Types whose name contains any of the three listed phrases are
                            // removed without asking the server about their material.
                            if (bean.type_name.contains("可拖拉场景")||bean.type_name.contains("自定义")||bean.type_name.contains("特效道具")) {
                                removedCount++;
                                removedTypes.add(bean);
                            } else {
                                queried = true;
                                // Each remaining type starts its own request; answers can arrive
                                // in any order, which is why completion is judged by the counters.
                                checkTypeScCount(bean);
                            }
                        }
                        // With no request started nothing would call showTypes later, so the list
                        // is shown here.
                        if (!queried) {
                            types.removeAll(removedTypes);
                            view.showTypes(types);
                        }
                    }
                } else {
                    view.showLoadError();
                    LogUtil.e(e.getMessage());
                }
            }
        });
    }

    // Types without any material are dropped; the list is shown once every type has been checked.
    private void checkTypeScCount(SearchScTypeBean.DataBean typeBean) {
        // Only page 1 is fetched, since just data.total is read to decide whether the type has
        // material.
        ApiClient.getInstance().queryStation(typeBean.type_id, null, "ptvip", 1, new NetTaskCallBack() {

            @Override
            public void onPre() {

            }
            @Override
            public void onDone(Object o, Throwable e) {
                if (e == null) {
                    SearchScBean data = (SearchScBean) o;
                    if (data.data != null && data.data.total > 0) {
                        hasScCount++;
                    }else{
                        removedCount++;
                        removedTypes.add(typeBean);
                    }
                    LogUtil.e("==== " + typeBean.type_id + " " + typeBean.type_name + (data.data != null ? data.data.total : 0));
                    LogUtil.e("===   " + types.size() + " hasScSize " + hasScCount + " removesSize  " + removedCount);
                    // Each type is counted once, either kept or removed. Example: 10 types, 3
                    // dropped by name, 5 with material and 2 empty gives 5+5 = 10, so 5 are shown.
                    // If every type is dropped by name, no query runs and loadTypes shows the
                    // list itself.
                    if (hasScCount + removedCount == types.size()) {
                        types.removeAll(removedTypes);
                        view.showTypes(types);
                    }
                } else {
                    LogUtil.e(e.getMessage());
                    view.showLoadError();
                }
            }
        });
    }
}
