package com.solmedex.omsdk.setting.value;

/**
 * Immutable config value holding one boolean fixed at construction.
 */
public class BooleanConfigValue extends ConfigValue {
    private boolean value;

    public BooleanConfigValue(boolean value){
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
