/*
 * Builds relative storage paths for a work id under /rrcc/cch/works/, one method per media kind:
 * jpg, doc, mp3, video and url. Each method formats the current date with the patterns "yyyyMM"
 * and "MM", then appends the id and the value SpUtils.readData returns for id and key "user_id".
 * The date is read at call time, so the same id gives a different path in a later month, and a
 * caller that needs the path again has to store it.
 */
package com.solmedex.rrcc.utils;

import android.content.Context;

import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.io.SpUtils;

public class WorkPaths {

    // ====== origin files ======

    /**
     *
     * 原始图片
     *
     * /rrcc/cch/works/
     * 作品数据存根目录
     *
     * @param context
     * @param id
     * @return
     */
    public static String imagePath(Context context, String id){
        // Despite the names, year holds the "yyyyMM" form and month holds "MM". The result has the
        // shape /rrcc/cch/works/jpg/<yyyyMM>/<MM>/<id>/<user_id>, with a leading slash and no
        // trailing slash.
        String year = DateTimeUtils.getDate("yyyyMM");
        String month = DateTimeUtils.getDate("MM");
        SpUtils spUtils = new SpUtils();
        return "/rrcc/cch/works/jpg/" + year + "/"
                + month + "/" + id + "/" + spUtils.readData(context,id, "user_id");
    }

    /**
     * Same layout as imagePath, with the doc segment.
     */
    public static String docPath(Context context, String id){
        String year = DateTimeUtils.getDate("yyyyMM");
        String month = DateTimeUtils.getDate("MM");
        SpUtils spUtils = new SpUtils();
        return "/rrcc/cch/works/doc/" + year + "/"
                + month + "/" + id + "/" + spUtils.readData(context,id, "user_id");
    }

    public static String mp3Path(Context context, String id){
        String year = DateTimeUtils.getDate("yyyyMM");
        String month = DateTimeUtils.getDate("MM");
        SpUtils spUtils = new SpUtils();
        return "/rrcc/cch/works/mp3/" + year + "/"
                + month + "/" + id + "/" + spUtils.readData(context,id, "user_id");
    }

    public static String videoPath(Context context, String id){
        String year = DateTimeUtils.getDate("yyyyMM");
        String month = DateTimeUtils.getDate("MM");
        SpUtils spUtils = new SpUtils();
        return "/rrcc/cch/works/video/" + year + "/"
                + month + "/" + id + "/" + spUtils.readData(context,id, "user_id");
    }

    public static String urlPath(Context context, String id){
        String year = DateTimeUtils.getDate("yyyyMM");
        String month = DateTimeUtils.getDate("MM");
        SpUtils spUtils = new SpUtils();
        return "/rrcc/cch/works/url/" + year + "/"
                + month + "/" + id + "/" + spUtils.readData(context,id, "user_id");
    }
}
