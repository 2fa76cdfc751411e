/*
 * Declares the type list screen's callbacks and the loader it calls, which ScTypePresenter
 * implements.
 */
package com.solmedex.omsdk.modules.sourcematerial.mvp;

import com.solmedex.omsdk.net.beans.SearchScTypeBean;

import java.util.List;

public class TypeScContract {
    public interface TypeView {
        void showTypes(List<SearchScTypeBean.DataBean> data);

        void showLoadError();

        void showLoading();

        void hideLoading();
    }

    public interface TypeLoader {
        void loadTypes(String sfType);
    }
}
