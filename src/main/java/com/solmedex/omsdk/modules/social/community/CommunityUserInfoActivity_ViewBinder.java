/*
 * Adapts CommunityUserInfoActivity to ButterKnife's ViewBinder interface: bind hands off to
 * bindViews, which builds a CommunityUserInfoActivity_ViewBinding from the target, finder and
 * source and returns it as the Unbinder.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CommunityUserInfoActivity_ViewBinder implements ViewBinder<CommunityUserInfoActivity> {
    @Override
    public Unbinder bind(Finder finder, CommunityUserInfoActivity target, Object source) {
        return bindViews(finder, target, source);
    }

    public Unbinder bindViews(Finder finder, CommunityUserInfoActivity target, Object source) {
        return new CommunityUserInfoActivity_ViewBinding<>(target, finder, source);
    }
}
