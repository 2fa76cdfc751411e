/*
 * Lets Butter Knife bind a CommunityFragment by building a CommunityFragment_ViewBinding from the
 * finder and source, and returning it as the Unbinder.
 */
package com.solmedex.omsdk.modules.social.community;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({"unchecked", "UnusedParameters"})
public final class CommunityFragment_ViewBinder
    implements butterknife.internal.ViewBinder<CommunityFragment> {
  @Override public butterknife.Unbinder bind(butterknife.internal.Finder finder, final CommunityFragment target, Object source) {
    return new CommunityFragment_ViewBinding<>(target, finder, source);
  }
}
