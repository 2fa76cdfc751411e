/*
 * Process-wide key-value store for SDK settings and for two SDK callbacks, reached through a
 * lazily created singleton. config stores a value and, for the root path key, builds a
 * FilePathManager from the string value once a context is set. getSDKVersionCode reads the version
 * entry and falls back to 1 when it is absent. clearAllConfig empties the map but keeps both
 * listeners.
 */
package com.solmedex.omsdk.setting;

import com.solmedex.omsdk.ISetting;
import com.solmedex.omsdk.OnFinishMoviSaveListener;
import com.solmedex.omsdk.OnShareWechatMomentsListener;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.setting.value.ConfigValue;
import com.solmedex.omsdk.setting.value.IntConfigValue;
import com.solmedex.omsdk.setting.value.StringConfigValue;
import com.solmedex.omsdk.utils.FilePathManager;

import java.util.HashMap;
import java.util.Map;

public class SdkSetting implements ISetting{
    private Map<String, ConfigValue> settings = new HashMap();

    private OnFinishMoviSaveListener finishSaveListener;
    private OnShareWechatMomentsListener shareListener;

    private static SdkSetting instance;
    private SdkSetting(){
        ConfigValue config = new StringConfigValue("");
    }

    public static SdkSetting getInstance(){
        // Creates the single instance on first call; later calls return the same object.
        if(instance==null){
            instance = new SdkSetting();
        }
        return instance;
    }

    @Override
    public void config(String key, ConfigValue value) {

        // HashMap keys are case-sensitive: config("ROOT_PATH", v) stores under "ROOT_PATH", while
        // the check below still matches it.
        settings.put(key, value);

        if("root_path".equalsIgnoreCase(key)){
            if(OneMoviSDK.ctx!=null) {
                // The cast throws ClassCastException if the root path is given as a non-string
                // value. Nothing is done when OneMoviSDK.ctx is still null.
                FilePathManager fpm = new FilePathManager(((StringConfigValue) value).getValue());
            }
        }
    }

    @Override
    public ConfigValue getConfig(String key) {
        return settings.get(key);
    }

    @Override
    public void clearAllConfig() {
        // Only the map is cleared; both listeners stay registered.
        settings.clear();
    }

    @Override
    public int getSDKVersionCode() {
        ConfigValue conf =  getConfig("version");
        // A fresh IntConfigValue starts at 1, so a missing version yields 1. A stored value must
        // be an IntConfigValue or the cast throws; for example, one with versionCode set to 5
        // yields 5.
        IntConfigValue v = new IntConfigValue();
        if(conf!=null) {
            v = (IntConfigValue) conf;
        }
        return v.versionCode;
    }

    @Override
    public OnFinishMoviSaveListener getOnFinishMoviSaveListener() {
        return finishSaveListener;
    }

    @Override
    public void setOnFinishMoviSaveListener(OnFinishMoviSaveListener listener) {
        finishSaveListener = listener;
    }

    @Override
    public OnShareWechatMomentsListener getOnShareWechatMomentsListener() {
        return shareListener;
    }

    @Override
    public void setOnShareWechatMomentsListener(OnShareWechatMomentsListener listener) {
        shareListener = listener;
    }

}
