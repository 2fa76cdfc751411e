/*
 * An empty base type with only a no-argument constructor and no state.
 */
package com.solmedex.omsdk.models.file;

public class BaseOtherInfo {
    public BaseOtherInfo() {
    }
}
