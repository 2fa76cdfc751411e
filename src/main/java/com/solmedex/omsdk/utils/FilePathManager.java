/*
 * Builds the SDK's folder paths as static strings that the rest of the code reads directly.
 * Constructing an instance with the root fills the root-level paths and creates their folders.
 * setMoviePath then repoints the per-movie fields at one movie id, and creatOneMoviFile also
 * creates that movie's folders. The constructor must run first, since every per-movie path is
 * built from sMoviePath.
 */
package com.solmedex.omsdk.utils;

import android.os.Environment;

import com.solmedex.common.constant.PathHolder;

import java.io.File;

/**
 * The SDK's folder tree under the root path given to OneMoviSDK.initialize. Each movie lives in
 * sMoviePath/&lt;id&gt; with its media under asset/; setMoviePath points the per-movie paths at one id.
 * Until a movie is opened, photos picked outside the editors go to the temp folder.
 */
public class FilePathManager {
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
    public static final String QQ_RECEIVED_PATH = EXTERNAL_STORAGE_PATH + "/tencent/QQfile_recv";
    public static final String WX_RECEIVED_PATH = EXTERNAL_STORAGE_PATH + "/tencent/MicroMsg/Download";

    public static String ROOT_DIRECTORY_PATH;
    public static String RADIO_STATION_PATH;
    public static String sRootDirectoryPath;
    public static String sMaterialPath;
    public static String sMaterialDefPath;
    public static String sMoviePath;
    public static String sReadingHistoryPath;
    public static String sFileDownloadPath;
    public static String sTakePhotoPath;
    private static String sTempPath;
    private static String sFmDraftPath;

    public static String sProductionPath;
    public static String sDraftVideoPath;
    public static String sDraftVideoVoice;
    public static String sVoicePath;
    public static String sVideoPath;
    public static String sPngPath;
    public static String sLogoPath;
    public static String sLogoTempPath;
    public static String sPosterModelPath;
    public static String sPosterElementPath;

    /**
     * Writes static fields, so each new instance replaces the paths for every user of the class.
     */
    public FilePathManager(String rootPath) {
        ROOT_DIRECTORY_PATH = sRootDirectoryPath = rootPath;
        RADIO_STATION_PATH = rootPath + "/radiostation";
        sMaterialPath = rootPath + "/material";
        sMaterialDefPath = sMaterialPath + "/def";
        sMoviePath = rootPath + "/movie";
        sReadingHistoryPath = rootPath + "/readinghistory";
        sFileDownloadPath = rootPath + "/download";
        sTakePhotoPath = rootPath + "/photo";
        sTempPath = rootPath + "/temp";
        sFmDraftPath = rootPath + "/fmdraft";
        // Until setMoviePath runs, PNG output goes to the temp folder; setMoviePath moves it into
        // the movie's asset folder.
        sPngPath = sTempPath;
        // Ends with the separator, so code that appends a file name to PathHolder.path needs none
        // of its own.
        PathHolder.path = sTempPath + File.separator;
        // mkdirs also creates missing parents, so the root need not exist beforehand.
        for (String path : new String[]{rootPath, RADIO_STATION_PATH, sMaterialPath, sMoviePath, sReadingHistoryPath,
                sFileDownloadPath, sTakePhotoPath, sTempPath, sFmDraftPath}) {
            new File(path).mkdirs();
        }
    }

    /**
     * Only builds strings and makes no folders. For root /r and id 42, sProductionPath is
     * /r/movie/42, sPngPath is /r/movie/42/asset/png and sPosterElementPath is
     * /r/movie/42/asset/poster/ with a trailing slash.
     */
    public static void setMoviePath(String movieId) {
        sProductionPath = sMoviePath + File.separator + movieId;
        String asset = sProductionPath + "/asset";
        sDraftVideoPath = asset + "/video";
        sDraftVideoVoice = asset + "/voice";
        sVoicePath = asset + "/sound";
        sVideoPath = asset + "/export";
        sPngPath = asset + "/png";
        sLogoPath = asset + "/logo.png";
        sLogoTempPath = asset + "/logo_temp.png";
        sPosterModelPath = sProductionPath + "/poster.json";
        sPosterElementPath = asset + "/poster/";
    }

    /**
     * Points the per-movie paths at the id and makes its folders.
     */
    public static void creatOneMoviFile(String movieId) {
        setMoviePath(movieId);
        // The movie and asset folders are created as parents of these; the logo and poster.json
        // entries are file paths and are not created.
        for (String path : new String[]{sDraftVideoPath, sDraftVideoVoice, sVoicePath, sVideoPath, sPngPath, sPosterElementPath}) {
            new File(path).mkdirs();
        }
    }

    /**
     * Like the two getters below, this is built from the id given rather than the current movie,
     * so it works for any movie whatever setMoviePath last chose.
     */
    public static String getMoviIconPath(String movieId) {
        return sMoviePath + File.separator + movieId + "/icon.jpg";
    }

    public static String getPosterPath(String movieId) {
        return sMoviePath + File.separator + movieId + "/poster.jpg";
    }

    public static String getQuickPhotoPath(String movieId) {
        return sMoviePath + File.separator + movieId + "/quickphoto.jpg";
    }

    public static String getTempPath() {
        return sTempPath;
    }

    public static String getFmDraftPath() {
        return sFmDraftPath;
    }
}
