/*
 * Declares the callbacks a local material list screen receives: the list, and loading start and
 * end.
 */
package com.solmedex.omsdk.modules.sourcematerial.mvp;

import com.solmedex.omsdk.db.model.ScModel;

import java.util.List;

public class LocalScContract {
    public interface LocalView{
        void showScList(List<ScModel> scList);

        void showLoading();
        void hideLoading();
    }
}
