package com.solmedex.omsdk.setting.value;

/**
 * Common supertype of all values stored in the SDK settings map.
 */
public abstract class ConfigValue {
}
