/*
 * Lets Butter Knife bind a CommunityJoinActivity by building a CommunityJoinActivity_ViewBinding
 * from the finder and source, and returning it as the Unbinder.
 */
package com.solmedex.omsdk.modules.social.community;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({"unchecked", "UnusedParameters"})
public final class CommunityJoinActivity_ViewBinder
    implements butterknife.internal.ViewBinder<CommunityJoinActivity> {
  @Override public butterknife.Unbinder bind(butterknife.internal.Finder finder, final CommunityJoinActivity target, Object source) {
    return new CommunityJoinActivity_ViewBinding<>(target, finder, source);
  }
}
