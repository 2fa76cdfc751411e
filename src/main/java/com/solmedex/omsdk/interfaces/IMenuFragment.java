/*
 * Lets a menu fragment be given the IMainOpListener it calls.
 */
package com.solmedex.omsdk.interfaces;

public interface IMenuFragment {
    public void setIMainOpListener(IMainOpListener iMainOpListener);
}
