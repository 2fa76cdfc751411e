/*
 * Holds the SDK's single entry object, created lazily by newInstance, which exposes the movie API,
 * the settings store and an optional host-supplied IAppOperation. initialize must run before the
 * rest: it keeps the Context in a static field, stores the root path and the talking_data flag as
 * config entries, sets up the local database and default assets, then creates the photo and video
 * managers.
 */
package com.solmedex.omsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.base.VideoManager;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.setting.SdkSetting;
import com.solmedex.omsdk.setting.value.BooleanConfigValue;
import com.solmedex.omsdk.setting.value.StringConfigValue;

public class OneMoviSDK{
    /**
     * Static so code without an SDK reference can reach it; null until initialize runs.
     */
    public static Context ctx;
    public IOneMovi movi = new OneMoviImpl();
    public ISetting setting = SdkSetting.getInstance();
    /**
     * Stays null unless the host calls setIAppOperation.
     */
    private IAppOperation mIAppOperation;

    public void setIAppOperation(IAppOperation IAppOperation) {
        mIAppOperation = IAppOperation;
    }

    public IAppOperation getIAppOperation(){
        return mIAppOperation;
    }


    private OneMoviSDK() {

    }

    private static OneMoviSDK mOneMoviSDK;

    public static OneMoviSDK newInstance() {
        if (mOneMoviSDK == null) {
            mOneMoviSDK = new OneMoviSDK();
        }
        return mOneMoviSDK;
    }

    public void initialize(Context c, String preferPath, boolean isOpenTalkingData) {
        ctx = c;
        setting.config("root_path", new StringConfigValue(preferPath));
        setting.config("talking_data", new BooleanConfigValue(isOpenTalkingData));
        checkAndCopyDefaultAsset(c);
        // Called only to build these singletons during startup; the results are discarded.
        PhotoManager.getInstance();
        VideoManager.getInstance(ctx);
    }

    private void checkAndCopyDefaultAsset(Context context) {
        LocalDataManager.getInstance().initDb(context);
        // If reading the meta-data throws, this stays null and null is still passed to
        // initLocalAssets.
        String localAssetVersion = null;
        try {
            // asset version is read from the application's manifest meta-data
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 when the key is absent; appending "" turns the number into a
            // string, so 0 becomes "0".
            localAssetVersion = appInfo.metaData.getInt("localAssetVersion") + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalDataManager.getInstance().initLocalAssets(localAssetVersion);
    }
}
