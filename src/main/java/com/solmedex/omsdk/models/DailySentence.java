/*
 * Picks sentences from a JSON asset for two uses and records which ones were shown through
 * SpUtils-backed maps. getAllDailySentence parses the asset once and caches it in a static list.
 * init picks one sentence per date, keyed by the short date string; it reuses a stored pick if
 * that id still exists, and otherwise draws at random among ids not yet stored, resetting the
 * record once all have been used. getOneExported runs a similar no-repeat draw against its own
 * store, so each call can return a different sentence. All state is static and shared by every
 * caller.
 */
package com.solmedex.omsdk.models;

import android.content.Context;
import android.text.TextUtils;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.utils.GsonUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DailySentence {

    public static final String SP_FILE_NAME = "daily_sentence";
    public static final String SP_FILE_NAME_EXPORTED = "daily_sentence_exported";
    /**
     * Maps a short date string to the id, as text, of the sentence picked that day; loaded from
     * and written back to SP_FILE_NAME.
     */
    private static Map<String, String> mHasShownData;
    /**
     * Maps a generated key to each exported sentence id; only the values are read back, so the
     * keys just need to be distinct.
     */
    private static Map<String, String> mHasShownDataExported;
    private static DailySentence mCurDayDailaySentence;
    private static List<DailySentence> mDailySentencesOriList;
    private static List<DailySentence> mDailySentencesNoUseList;
    public int id;
    public String ds_content;
    public String ds_from;
    public String ds_author;

    /**
     * 获取所有句子
     *
     * @param context context
     * @return List<DailySentence>
     */
    public static List<DailySentence> getAllDailySentence(Context context) {
        // An empty cached list counts as not loaded, so the asset is parsed again.
        if (mDailySentencesOriList != null && mDailySentencesOriList.size() != 0) {
            return mDailySentencesOriList;
        }

        String s = FileUtils.readAssetText(context, "daily_sentence.json");
        LogUtil.d("DailySentence json text:\n" + s);
        if (TextUtils.isEmpty(s)) {
            LogUtil.d("DailySentence json text is null");
            // No asset text means no sentences; null is returned and the cache stays unset.
            return null;
        }
        try {
            mDailySentencesOriList = GsonUtils.jsonToArrayList(s, DailySentence.class);
            return mDailySentencesOriList;
        } catch (Exception e) {
            LogUtil.d("DailySentence get all daily sentence error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取导出用句子
     *
     * @param context
     * @return
     */
    public static DailySentence getOneExported(Context context) {
        // Loads the asset list if needed; as a side effect, init also fixes today's pick for
        // getOneMyMovi.
        if (mDailySentencesOriList == null || mDailySentencesOriList.size() == 0) {
            init(context);
        }

        // Reloaded from storage on every call, so the in-memory map matches what was last saved.
        mHasShownDataExported = SpUtils.getHashMapData(context, SP_FILE_NAME_EXPORTED, SP_FILE_NAME_EXPORTED, String.class);
        if (mHasShownDataExported == null) {
            mHasShownDataExported = new HashMap<>();
        }
        List<DailySentence> list = new ArrayList<>();
        for (DailySentence dailySentence : mDailySentencesOriList) {
            // Ids are compared as strings because the store holds String values.
            if (mHasShownDataExported.containsValue("" + dailySentence.id)) {
                continue;
            }
            list.add(dailySentence);
        }
        int size = list.size();
        // Every sentence has already been exported, so a new cycle starts with the full list and
        // an emptied store. Example: with 3 sentences, calls 1 to 3 return each one once, and call
        // 4 resets and draws from all 3.
        if (size == 0) {
            list.addAll(mDailySentencesOriList);
            size = list.size();
            mHasShownDataExported.clear();
            SpUtils.putHashMapData(context, SP_FILE_NAME_EXPORTED, SP_FILE_NAME_EXPORTED, new HashMap<String, String>());
        }
        int i = new Random().nextInt(size);
        DailySentence dailySentence = list.get(i);
        // A new generated key per export keeps the earlier entries in the map.
        mHasShownDataExported.put(FileNameUtil.generateId(), "" + dailySentence.id);
        SpUtils.putHashMapData(context, SP_FILE_NAME_EXPORTED, SP_FILE_NAME_EXPORTED, mHasShownDataExported);
        return dailySentence;
    }

    /**
     * 获取一句
     *
     * @param context
     * @return
     */
    public static DailySentence getOneMyMovi(Context context) {
        // The pick is computed once per process; later calls return the same object even if the
        // date has changed since.
        if (mHasShownData == null || mCurDayDailaySentence == null) {
            init(context);
        }
        return mCurDayDailaySentence;
    }

    /**
     * Linear search that returns null when no sentence has the id, for example when a stored id is
     * no longer in the asset.
     */
    private static DailySentence getDailySentenceById(int id) {
        for (DailySentence ds : mDailySentencesOriList) {
            if (ds.id == id) {
                return ds;
            }
        }
        return null;
    }

    /**
     * 选出当天的句子，已显示过的句子记录在SP中
     *
     * @param context
     */
    private static void init(Context context) {
        // Key for today's entry; the stored map holds one entry per date on which a pick was made.
        String stringDateShort = DateTimeUtils.getStringDateShort();
        mHasShownData = SpUtils.getHashMapData(context, SP_FILE_NAME, SP_FILE_NAME, String.class);
        if (mHasShownData == null) {
            mHasShownData = new HashMap<>();
        }

        getAllDailySentence(context);

        // A stored pick for today is reused only if its id is still in the asset list; otherwise a
        // new one is drawn below.
        if (!TextUtils.isEmpty(mHasShownData.get(stringDateShort))) {
            //取缓存数据
            mCurDayDailaySentence = getDailySentenceById(Integer.valueOf(mHasShownData.get(stringDateShort)));
            if (mCurDayDailaySentence != null) {
                //缓存数据要做一次有效性检查
                return;
            }
        }

        //随机抽取一个
        if (mDailySentencesNoUseList == null) {
            mDailySentencesNoUseList = new ArrayList<>();
        }
        // Rebuilt from scratch on each draw so it reflects the current stored ids.
        mDailySentencesNoUseList.clear();
        for (DailySentence dailySentence : mDailySentencesOriList) {
            if (!mHasShownData.containsValue("" + dailySentence.id)) {
                mDailySentencesNoUseList.add(dailySentence);
            }
        }
        int size = mDailySentencesNoUseList.size();
        // Every sentence has been used on some date, so the history is cleared and the draw uses
        // the full list. Example: with 30 sentences, 30 picks pass before any sentence can repeat.
        if (size == 0) {
            mDailySentencesNoUseList.addAll(mDailySentencesOriList);
            size = mDailySentencesNoUseList.size();
            mHasShownData.clear();
            SpUtils.putHashMapData(context, SP_FILE_NAME, SP_FILE_NAME, new HashMap<String, String>());
        }
        // nextInt(size) gives an index from 0 to size-1.
        int i = new Random().nextInt(size);
        mCurDayDailaySentence = mDailySentencesNoUseList.get(i);
        // Saves today's choice, so a later init on the same date returns the same sentence.
        mHasShownData.put(stringDateShort, "" + mCurDayDailaySentence.id);
        SpUtils.putHashMapData(context, SP_FILE_NAME, SP_FILE_NAME, mHasShownData);
    }

}
