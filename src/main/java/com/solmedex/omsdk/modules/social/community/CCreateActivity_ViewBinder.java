/*
 * Lets ButterKnife bind a CCreateActivity: bind forwards to createUnbinder, which returns a new
 * CCreateActivity_ViewBinding built from the target, finder and source.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CCreateActivity_ViewBinder implements ViewBinder<CCreateActivity> {
    @Override
    public Unbinder bind(Finder finder, CCreateActivity target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, CCreateActivity target, Object source) {
        // The binding returned here is the Unbinder that bind hands back to its caller.
        return new CCreateActivity_ViewBinding<>(target, finder, source);
    }
}
