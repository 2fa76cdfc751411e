/*
 * Declares how a fragment receives its operation listener and is told to show or hide its right
 * view and guide.
 */
package com.solmedex.omsdk.interfaces;

public interface IOneMoviFragment {

    void setFragmentOperationListener(IOneMoviFragmentOpListener iOneMoviFragmentOpListener);

    void onRightViewShow();

    void onRightViewDismiss();

    void showGuide();

    void hideGuide();

}
