/*
 * An empty interface that declares no members.
 */
package com.solmedex.omsdk.modules.albummovie.view;

public interface AlbumMovieContract {
}
