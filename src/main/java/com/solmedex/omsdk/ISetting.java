/*
 * Declares SDK-wide settings: get and set pairs for the movie-save and WeChat Moments listeners,
 * the SDK version code, and a string-keyed store of ConfigValue entries that can be cleared at
 * once.
 */
package com.solmedex.omsdk;

import com.solmedex.omsdk.setting.value.ConfigValue;

public interface ISetting {

    void setOnFinishMoviSaveListener(OnFinishMoviSaveListener onFinishMoviSaveListener);

    void setOnShareWechatMomentsListener(OnShareWechatMomentsListener onShareWechatMomentsListener);

    OnFinishMoviSaveListener getOnFinishMoviSaveListener();

    OnShareWechatMomentsListener getOnShareWechatMomentsListener();

    int getSDKVersionCode();

    void config(String key, ConfigValue configValue);

    ConfigValue getConfig(String key);

    void clearAllConfig();
}
