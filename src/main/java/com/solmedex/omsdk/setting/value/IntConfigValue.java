package com.solmedex.omsdk.setting.value;

/**
 * Version value whose public versionCode starts at 1 and may be reassigned.
 */
public class IntConfigValue extends ConfigValue {
    public int versionCode = 0;

    public IntConfigValue() {
        versionCode = 1;
    }
}
