package com.solmedex.omsdk.setting.value;

/**
 * Immutable config value holding one string, which may be null.
 */
public class StringConfigValue extends ConfigValue {
    private String value;

    public StringConfigValue(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
