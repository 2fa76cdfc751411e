/*
 * Wraps Android SharedPreferences for string values and builds Gson-encoded lists and maps on top
 * of them. The writeData and readData overloads are the base: readData returns "" for a missing
 * key, and the list helpers treat that as an empty list, then parse, edit and rewrite the whole
 * JSON string under a single key. Recent photos (file "Photo", key = type) and poster history
 * (file "History") are kept most-recent-first and capped at RECENT_PHOTO_LIMIT_SIZE, while string
 * histories use the file name as the key and cap at 10 entries. Most writes use commit, so they
 * finish before returning; putHashMapData uses apply instead.
 */
package com.solmedex.omsdk.utils.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoHistory;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class SpUtils {

    /**
     * 项目相关sp文件名
     */
    public static final String FILE_CONFIG      = "config";
    public static final String FILE_GUIDE       = "guide";
    public static final String COMMUNITY_CONFIG = "community_config";

    public static final String KEY_CODE_CIPHER    = "code_cipher";
    public static final String KEY_RECENTLY_STATION   = "recently_station";
    public static final String KEY_YOYA_RADIO_STATION = "yoya_radio_station";
    public static final String KEY_INDEX_RAD          = "index_rad";
    public static final String KEY_LOCK_ROLE          = "lock_role";

    /**
     * community相关
     */
    public static final String KEY_COMMUNITY_NICKNAME = "community_nickname";
    public static final String KEY_COMMUNITY_ID       = "community_id";
    public static final String KEY_COMMUNITY_PHONE    = "community_phone";
    public static final String KEY_COMMUNITY_PHOTO    = "community_photo";
    public static final String KEY_COMMUNITY_TOKEN    = "community_token";
    public static final String KEY_COMMUNITY_SITE_ID  = "community_site_id";
    public static final String KEY_COMMUNITY_IDS_LIST = "community_id_list";

    /**
     * 作品Title和Trailer
     */
    public static final String KEY_WORK_SETTING_TITLE   = "work_setting_title";
    public static final String KEY_WORK_SETTING_TRAILER = "work_setting_trailer";

    /**
     * Upper bound for the recent-photo lists kept by writePhotoDataToSp and addPic2PosterHistory.
     */
    public static final int RECENT_PHOTO_LIMIT_SIZE = 20;

    /**
     * 虚拟图库
     */
    public static final String KEY_VIRTUAL_PORTRAIT_ZONE = "virtualPortraitZone";
    public static final String KEY_VIRTUAL_ZONE          = "virtualZone";

    /**
     * 是否显示素材下载状态
     */
    public static final String STATE_DOWNLOAD = "state_download";

    /**
     * 录音编辑指引
     */
    public static final String KEY_ENABLE_SHOW_AUDIOCOURSE_GUIDE  = "show_audiocourse_guide";
    /**
     * 生成作品录音指引
     */
    public static final String KEY_ENABLE_SHOW_COURSEWARE_GUIDE_1 = "show_courseware_guide_1";
    public static final String KEY_ENABLE_SHOW_COURSEWARE_GUIDE_2 = "show_courseware_guide_2";

    /**
     * 上课收听过语音课后，再次录完新的语音，完成的提示展示
     */
    public static final String KEY_SHOW_AUDIO_READING_AGAIN = "show_audio_reading_again";
    public static final String KEY_IS_FIRST_TAKE_VIDEO_USE_SYSTEM = "is_first_take_video_use_system";

    /**
     * cache文件名
     */
    public static final String FILE_CACHE = "cache";
    public static final String PROP_HISTORY_CACHE = "prop_history";
    public static final String SCENE_HISTORY_CACHE = "scene_history";

    /**
     * 海报各引导
     */
    public static final String KEY_GUIDE_VIDEO_PICK = "video_pick";
    public static final String KEY_GUIDE_PHOTO_PICK = "photo_pick";
    public static final String KEY_GUIDE_VIDEO = "video";
    public static final String KEY_GUIDE_VIDEO_SUBTITLE_EDIT = "video_subtitle_edit";
    public static final String KEY_GUIDE_GDX_CUSTOM_FIGURE = "gdx_custom_figure";

    // ==== writeData ====
    public static void writeData(Context context, String fileName, Map<String, String> data) {
        LogUtil.d("==== fileName " + fileName);
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .edit();
        // Each key and value is concatenated with "", so a null key or value is stored as the text
        // "null" rather than failing.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            LogUtil.d("=== " + key + "," + value);
            editor.putString(key + "", value + "");
        }
        // All entries go into one editor and are written together by a single synchronous commit.
        editor.commit();
    }

    public static void writeData(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .edit();
        editor.putString(key, value);
        editor.commit();
    }

    // ==== readData ====
    public static Map<String, ?> readData(Context context, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Returns every stored entry of the file, whatever its type, not only strings.
        return sp.getAll();
    }

    public static String readData(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key yields "", which the list readers below test with StringUtils.isEmpty to
        // mean nothing stored.
        return sp.getString(key, "");
    }

    // === destroyData ===
    public static void destroyData(Context context, String fileName) {
        // Removes every key in the named file, not just one entry.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    // ==== read photos ====
    public static List<Photo> readPhotoDataFromSp(Context context,String type) {
        // Stays an empty list when nothing is stored; otherwise it is replaced by the parsed JSON
        // array.
        List<Photo> oldPhotos = new ArrayList<>();
        String photoData = readData(context, "Photo", type);
        if (!StringUtils.isEmpty(photoData)) {
            Gson gson = new Gson();
            oldPhotos = gson.fromJson(photoData, new TypeToken<List<Photo>>() {
            }.getType());
        }
        return oldPhotos;
    }

    // ==== write photo ====
    public static void writePhotoDataToSp(Context context, Photo photo,String type) {
        Gson gson = new Gson();
        String photoData = readData(context, "Photo", type);
        List<Photo> currentList = new ArrayList<>();
        if (!StringUtils.isEmpty(photoData)) {
            // Parsed entries are copied into a fresh ArrayList so that the inserts and removals
            // below work on a modifiable list.
            currentList.addAll(gson.<List<Photo>>fromJson(photoData, new TypeToken<List<Photo>>() {
            }.getType()));
        }

        int index = -1;
        for (int i = 0; i < currentList.size(); i++) {
            // Paths are matched case-insensitively, and only the first match is removed, so the
            // photo moves to the front instead of appearing twice.
            if (currentList.get(i).getPath().equalsIgnoreCase(photo.getPath())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            currentList.remove(index);
        }

        currentList.add(0, photo);
        // One trim per call suffices because the list held at most 20 before the insert: 20 stored
        // plus 1 new gives 21, and dropping the last, oldest entry leaves 20.
        if (currentList.size() > RECENT_PHOTO_LIMIT_SIZE) {
            currentList.remove(currentList.size() - 1);
        }

        // The whole list is serialized back, replacing the previous JSON under the same file and
        // key.
        writeData(context, "Photo", type, gson.toJson(currentList));
    }

    // ==== history ====
    public static void writeOneHistory(Context context, String fileName, String string) {
        Gson gson = new Gson();
        List<String> historyList = new ArrayList<>();
        // Entries come from readHistory, which stores the list under a key equal to the file name.
        historyList.addAll(readHistory(context, fileName));
        int index = -1;
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).equalsIgnoreCase(string)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            historyList.remove(index);
        }

        historyList.add(0, string);
        // Caps the history at ten: with ten stored and a new string, the list reaches 11 and the
        // oldest entry is dropped.
        if (historyList.size() > 10) {
            historyList.remove(historyList.size() - 1);
        }
        writeData(context, fileName, fileName, gson.toJson(historyList));
    }

    public static List<String> readHistory(Context context, String fileName) {
        List<String> historyList = new ArrayList<>();
        // Both the file and the key are the given file name, matching writeOneHistory and
        // delOneHistory.
        String history = readData(context, fileName, fileName);
        if (!StringUtils.isEmpty(history)) {
            Gson gson = new Gson();
            historyList = gson.fromJson(history, new TypeToken<List<String>>() {
            }.getType());
        }
        return historyList;
    }

    public static void delOneHistory(Context context, String fileName, String string) {
        Gson gson = new Gson();
        List<String> historyList = new ArrayList<>();
        historyList.addAll(readHistory(context, fileName));
        int index = -1;
        for (int i = 0; i < historyList.size(); i++) {
            // Removes the first case-insensitive match only; if none matches, the list is
            // rewritten unchanged.
            if (historyList.get(i).equalsIgnoreCase(string)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            historyList.remove(index);
        }
        // After one removal the list only shrinks, so this trim takes effect only when more than
        // ten entries were already stored.
        if (historyList.size() > 10) {
            historyList.remove(historyList.size() - 1);
        }
        writeData(context, fileName, fileName, gson.toJson(historyList));
    }


    /**
     * 海报点击历史
     * @param photo
     * @param context
     */
    public static void addPic2PosterHistory(Photo photo,Context context){
        // Poster history is a single PhotoHistory object stored as JSON under key
        // "posterPhotoHistory" in the "History" file.
        String posterPhotoHistroy = SpUtils.readData(context, "History", "posterPhotoHistory");
        Gson gson = new Gson();
        PhotoHistory posterHistory = gson.fromJson(posterPhotoHistroy, PhotoHistory.class);
        // With no stored value the read returns "", which Gson parses to null, so a new empty
        // history is started.
        if (posterHistory == null){
            posterHistory = new PhotoHistory();
        }
        // Removes every exact-case copy of the path, unlike the case-insensitive single removal
        // used for the other lists.
        while (posterHistory.path.remove(photo.getPath())) {
        }
        posterHistory.path.add(0,photo.getPath());
        // Trims in a loop, so a stored list longer than the limit is also cut down to 20 entries.
        while (posterHistory.path.size() > RECENT_PHOTO_LIMIT_SIZE) {
            posterHistory.path.remove(posterHistory.path.size() - 1);
        }
        SpUtils.writeData(context,"History","posterPhotoHistory",gson.toJson(posterHistory));
    }

    public static <K, V> boolean putHashMapData(Context context, String spName, String key,
            Map<K, V> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
                .edit();
        boolean putSuccess = false;
        try {
            Gson gson = new Gson();
            // The whole map is stored as one JSON object string under the given key.
            editor.putString(key, gson.toJson(map));
            putSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes asynchronously, so the returned flag reports only that serialization
        // succeeded, not that the data reached disk.
        editor.apply();
        return putSuccess;
    }

    public static <V> HashMap<String, V> getHashMapData(Context context, String spName, String key,
            Class<V> clazz) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

        // A missing key yields "" here, not null.
        String json = sp.getString(key, "");

        if (null == json) {
            return null;
        }

        HashMap<String, V> map = new HashMap<>();

        Gson gson = new Gson();
        JsonElement elem = new JsonParser().parse(json);
        // Empty or JSON-null content gives null instead of an empty map.
        if (elem == null || elem.isJsonNull()) {
            return null;
        }
        JsonObject jsonObj = elem.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
            String key1 = entry.getKey();
            // Primitive values and JSON objects are each decoded into clazz; any other kind of
            // value, such as an array, would fail the cast to JsonObject.
            if (entry.getValue() instanceof JsonPrimitive) {
                JsonPrimitive object = (JsonPrimitive) entry.getValue();
                map.put(key1, gson.fromJson(object, clazz));
            } else {
                JsonObject obj = (JsonObject) entry.getValue();
                map.put(key1, gson.fromJson(obj, clazz));
            }
        }
        // Logs the whole stored JSON object at error level on every successful read.
        Log.e("SharedPreferencesUtil", jsonObj.toString());
        return map;
    }
}
