/*
 * Lets ButterKnife bind a CLoginActivity: bind forwards to createUnbinder, which returns a new
 * CLoginActivity_ViewBinding built from the target, finder and source.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CLoginActivity_ViewBinder implements ViewBinder<CLoginActivity> {
    @Override public Unbinder bind(Finder finder, CLoginActivity target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, CLoginActivity target, Object source) {
        // This new binding is the Unbinder that bind returns to its caller.
        return new CLoginActivity_ViewBinding<>(target, finder, source);
    }
}
