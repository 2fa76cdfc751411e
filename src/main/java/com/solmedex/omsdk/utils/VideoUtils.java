/*
 * Reads videos from the device media store, keeps MP4 files of at least three seconds, and groups
 * them into per-day buckets. It also offers helpers for thumbnails, durations, saving JPEGs and
 * formatting durations as text. getVideoInDaysFromSDcard calls getLocalMp4, which falls back to
 * getVideoDuration when the store reports a zero length and asks MediaInfoUtils for each kept
 * video's rotation. getVideoInDaysByList groups a list that is already loaded. Every method is
 * static and no state is shared between calls.
 */
package com.solmedex.omsdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.solmedex.media.util.MediaInfoUtils;
import com.solmedex.omsdk.models.VideoInDays;
import com.solmedex.omsdk.models.VideoModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUtils {

    /**
     * Groups videos by formatting each video's creation time with DateTimeUtils.dateToStr and
     * comparing it with each existing bucket's date. A video joins the first bucket whose
     * formatted date matches, so each video costs a scan of all buckets so far.
     */
    public static  List<VideoInDays> getVideoInDaysFromSDcard(Context context) {
        List<VideoModel> result = VideoUtils.getLocalMp4(context);
        //按照日期分组好
        List<VideoInDays> dayArrayList = new ArrayList<VideoInDays>();
        for (final VideoModel videoInfo : result) {
            boolean isAlreadySamday = false;
            VideoInDays tmp = null;
            for (final VideoInDays inDays : dayArrayList) {
                Date date_item = new Date(inDays.date);
                Date date_video = new Date(videoInfo.getCreateTime());
                if (DateTimeUtils.dateToStr(date_item).equals(DateTimeUtils.dateToStr(date_video))) {
                    isAlreadySamday = true;
                    tmp = inDays;
                    break;
                }
            }

            if (isAlreadySamday) {
                tmp.videoList.add(videoInfo);
            } else {
                VideoInDays inDays = new VideoInDays();
                // A new bucket takes its date from the creation time of the first video placed in
                // it.
                inDays.date = videoInfo.getCreateTime();
                inDays.videoList.add(videoInfo);
                dayArrayList.add(inDays);
            }
        }

        //依照降序排列
        Collections.sort(dayArrayList, (new VideoInDays()).new VideoInDaysComparator());
        // The final order of the buckets is whatever VideoInDaysComparator defines.
        return dayArrayList;
    }


    //按照日期分组的
    public static  List<VideoInDays> getVideoInDaysByList(List<VideoModel> list) {
        //按照日期分组好
        List<VideoInDays> result = new ArrayList<VideoInDays>();
        // Keying the map by getCreateDay gives one lookup per video instead of a scan. The
        // bucket's date still comes from the first video's full creation time.
        Map<String, VideoInDays> videoInDaysMap = new HashMap<String,VideoInDays>();
        for (final VideoModel videoInfo : list) {
            if(videoInDaysMap.containsKey(videoInfo.getCreateDay())) {
                VideoInDays day = videoInDaysMap.get(videoInfo.getCreateDay());
                day.videoList.add(videoInfo);
            } else {
                VideoInDays inDays = new VideoInDays();
                inDays.date = videoInfo.getCreateTime();
                inDays.videoList.add(videoInfo);
                result.add(inDays);
                videoInDaysMap.put(videoInfo.getCreateDay(), inDays);
            }
        }
        //依照降序排列
        Collections.sort(result, (new VideoInDays()).new VideoInDaysComparator());
        return result;

    }


    public static List<VideoModel> getLocalMp4(Context context) {

        List<VideoModel> tmpList = new ArrayList<>();
        Cursor cursor = null;
        try {

            // A null projection returns all columns. Rows come back newest DATE_ADDED first, and
            // tmpList keeps that order.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " desc");

            // On an empty cursor, isAfterLast is true at once, so the loop body never runs and an
            // empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)); // 时长
                long file_size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)); // 文件大小

                // A zero length from the media store is reread from the file. If that also fails,
                // getVideoDuration returns 0 and the 3000 ms check below drops the video.
                if (duration == 0) {
                    duration = getVideoDuration(path);
                }
                // Every skip must call moveToNext before continue; otherwise the loop would reread
                // the same row forever.
                if(duration < 3000) {
                    //文件时间<3秒不做处理
                    cursor.moveToNext();
                    continue;
                }
                // Only the ".mp4" and ".MP4" spellings pass this check; mixed case such as ".Mp4"
                // is skipped.
                if (!(path.endsWith(".mp4") || path.endsWith(".MP4"))) {
                    //不是mp4文件
                    cursor.moveToNext();
                    continue;
                }

                // Size and id are stored as strings. Rotation is read only for videos that passed
                // both filters.
                VideoModel localVideoInfo = new VideoModel(path, duration, file_size + "", id + "", title,getVideoRotation(path));
                // 将视频信息对象添加到List中
                tmpList.add(localVideoInfo);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            // Any exception ends the scan, and the videos collected before it are still returned.
            LogUtil.e("getLocalMp4==" + e.getMessage());
            e.printStackTrace();
        } finally {
            // The isClosed guard lets the finally block release a cursor left open by an exception
            // without closing it twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return tmpList;
    }

    /**
     * 获取本地视频缩略图
     *
     * @param filePath
     * @return
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        // Paths starting with "http" return null without opening a retriever.
        if (filePath.startsWith("http"))
            return null;

        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // b stays null if setDataSource or frame extraction throws.
            b = retriever.getFrameAtTime();
        } catch (Exception e) {
            LogUtil.d("test", "getVideoThumbnail===" + e.getMessage());
        } finally {
            try {
                // Releasing in finally frees the retriever even when reading the file failed.
                retriever.release();
            } catch (RuntimeException | IOException e) {
                LogUtil.d("test", "getVideoThumbnail===" + e.getMessage());
            }
        }
        return b;
    }

    /**
     * Delegates with replace set to true.
     */
    public static boolean saveBitmap(Bitmap b, File file) {
        return saveBitmap(b, file, true);
    }

    public static boolean saveBitmap(Bitmap b, File file, boolean replace) {
        if (b == null || file == null)
            return false;
        // An existing file counts as success and is not rewritten.
        if (file.exists()) {
            return true;
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            try {
                // Writes JPEG at quality 90 and flushes before the stream closes.
                b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getVideoDuration(String dataSource) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(dataSource);
            // The duration metadata is a string in milliseconds. Integer.valueOf throws on a
            // missing or non-numeric value, and the catch turns that into a return of 0.
            return Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            LogUtil.e("TAG", "MediaMetadataRetriever exception " + e);
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static String getVideoRotation(String videoPath) {
        // Rotation lookup is delegated entirely to MediaInfoUtils.
        return MediaInfoUtils.getRotation(videoPath);
    }


    //获取缩略时间
    public static String getVideoDurationTextNoSS(int mVideoDuration) {
        // Drops the last three characters, the colon and hundredths: "01:05:43" becomes "01:05".
        String duration = getVideoDurationText(mVideoDuration);
        return duration.substring(0, duration.length() - 3);
    }

    //获取完整的播放时长
    public static String getVideoDurationText(int mVideoDuration) {
        int ss, mm, ms;
        String ms_str, ss_str, mm_str;

        // Example with 65432 ms: ms=432, which leaves 65 seconds, so ss=5 and mm=1. Minutes never
        // roll into hours, so 3700000 ms gives "61:40:00".
        ms = mVideoDuration % 1000;
        mVideoDuration = mVideoDuration / 1000;
        ss = mVideoDuration % 60;
        mm = mVideoDuration / 60;
        // The third field is hundredths of a second, ms/10, padded to two digits: 432 gives "43"
        // and 50 gives "05".
        if (ms / 10 <= 9) {
            ms_str = ms / 10 + "";
            ms_str = "0" + ms_str;
        } else {
            ms_str = ms / 10 + "";
        }
        if (ss <= 9) {
            ss_str = ss + "";
            ss_str = "0" + ss_str;
        } else {
            ss_str = ss + "";
        }
        if (mm <= 9) {
            mm_str = mm + "";
            mm_str = "0" + mm_str;
        } else {
            mm_str = mm + "";
        }

        // With the 65432 example this returns "01:05:43".
        return mm_str + ":" + ss_str + ":" + ms_str;
    }


    /**
     * 获取播放时间
     *
     * @param url
     * @return
     */
    public static long getMp3Duration(String url) {
        long duration = 0;
        // prepare runs synchronously, so this call blocks until the source is read. getDuration
        // gives milliseconds, and any failure leaves the result at 0.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.prepare();
            duration = player.getDuration();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The player is released on every path, including after a failed prepare.
            player.release();
        }
        LogUtil.d("ACETEST", "### duration: " + duration + "====" + url);
        return duration;
    }



}
