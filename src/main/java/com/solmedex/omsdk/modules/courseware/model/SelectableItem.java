/*
 * Adds a public mutable selected flag, false by default, to ItemWrapper.
 */
package com.solmedex.omsdk.modules.courseware.model;

public class SelectableItem extends ItemWrapper {
    public boolean selected = false;
}
