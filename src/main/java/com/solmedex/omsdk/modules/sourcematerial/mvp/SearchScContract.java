/*
 * Declares both sides of the online material list: calls a screen makes on its presenter, and
 * results the presenter sends back.
 */
package com.solmedex.omsdk.modules.sourcematerial.mvp;

import android.view.View;

import com.solmedex.omsdk.net.beans.SearchScBean;

public class SearchScContract {

    public interface SearchView {
        void downloadSc(View view,SearchScBean.DataListBean dataBean, boolean landscape);

        void loadSc(String typeId, String sortOrder, String sortWay, int page);

        void setShowUse(boolean showUse);
    }

    public interface ScListView {
        void showScList(SearchScBean.DataBean data);

        void showLoadError();
    }

}
