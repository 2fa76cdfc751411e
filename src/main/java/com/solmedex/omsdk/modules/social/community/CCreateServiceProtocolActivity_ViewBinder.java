/*
 * Lets ButterKnife bind a CCreateServiceProtocolActivity. bind simply forwards to createUnbinder,
 * which returns a new CCreateServiceProtocolActivity_ViewBinding built from the target, finder and
 * source, and that object is the Unbinder returned.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CCreateServiceProtocolActivity_ViewBinder implements ViewBinder<CCreateServiceProtocolActivity> {

    @Override public Unbinder bind(Finder finder, CCreateServiceProtocolActivity target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, CCreateServiceProtocolActivity target, Object source) {
        return new CCreateServiceProtocolActivity_ViewBinding<>(target, finder, source);
    }
}
