/*
 * Declares a contract with no methods, which AlbumSectionPresenter implements.
 */
package com.solmedex.omsdk.modules.albummovie.contract;

public interface AlbumSectionContract {
}
