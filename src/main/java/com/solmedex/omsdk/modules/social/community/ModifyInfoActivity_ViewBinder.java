/*
 * Adapts ModifyInfoActivity to ButterKnife's ViewBinder interface: bind hands off to bindViews,
 * which builds a ModifyInfoActivity_ViewBinding for the target and returns it as the Unbinder.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ModifyInfoActivity_ViewBinder implements ViewBinder<ModifyInfoActivity> {
    @Override
    public Unbinder bind(Finder finder, ModifyInfoActivity target, Object source) {
        return bindViews(finder, target, source);
    }

    public Unbinder bindViews(Finder finder, ModifyInfoActivity target, Object source) {
        return new ModifyInfoActivity_ViewBinding<>(target, finder, source);
    }
}
