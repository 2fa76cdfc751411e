package com.solmedex.omsdk.net;

import android.content.Context;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.utils.io.SpUtils;

/**
 * The base URLs of the app's services. All of them, and every "*.example" host the code names,
 * lie on one server, set by the system property "rrcc.standin" (by default the stand-in server on
 * this machine, http://127.0.0.1:8650); its mail catcher listens on the next port.
 */
public class BaseUrlManager {

    public static final String STANDIN = System.getProperty("rrcc.standin", "http://127.0.0.1:8650");

    public static final String CCH_SOCIAL_BASEURL = STANDIN + "/social/";
    public static final String BASE_URL_RADIO_STATION = STANDIN + "/radio/";
    public static final String YOYA_URL_LOGIN = STANDIN + "/yoya/";
    public static final String YOYA_URL_UPLOAD = STANDIN + "/upload/";

    /**
     * The current station's base; switched by resetRadioStationBaseUrl before a station's requests.
     */
    public static String BASE_URL_LOGIN = STANDIN + "/station/";

    public static String getCCHSocialBaseUrl() {
        return CCH_SOCIAL_BASEURL;
    }

    /**
     * Switches to the base of the followed station with this id; false when it is not stored.
     */
    public static boolean resetRadioStationBaseUrl(String id) {
        RadioStationModel model = LocalDataManager.getInstance().getRadioStationDao().query(id);
        if (model == null || model.getUrl() == null || model.getUrl().isEmpty()) {
            return false;
        }
        resetRadioStationBaseUrl2(model.getUrl());
        return true;
    }

    public static void resetRadioStationBaseUrl2(String url) {
        BASE_URL_LOGIN = processRadioStationUrl(url);
    }

    /**
     * A station's url list is "a;b;": its first entry, ending in "/", with an "*.example" host
     * put on the stand-in.
     */
    public static String processRadioStationUrl(String url) {
        if (url == null || url.isEmpty()) {
            return BASE_URL_LOGIN;
        }
        url = url.split(";")[0];
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url.replaceFirst("^https?://[^/]*\\.example/", STANDIN + "/station/");
    }

    /**
     * The station's page of the signed-in user.
     */
    public static String getRadioStationUserInfoWebUrl(Context ctx, RadioStationModel station) {
        return processRadioStationUrl(station.getUrl()) + "userInfo?sid=" + station.getId()
                + "&token=" + SpUtils.readData(ctx, station.getId(), "token");
    }
}
