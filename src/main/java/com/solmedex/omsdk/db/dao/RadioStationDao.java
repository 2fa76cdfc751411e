/*
 * Reads and writes rows of the radio_station table as RadioStationModel objects, and keeps the
 * result of queryAll in memory. Writes go through insert, update, delete and deleteAll, each of
 * which can drop that cache so the next queryAll reads the table again. query, hasRecord and
 * queryAllCanUpload always read the database directly and leave the cache alone. The same mapping
 * from column to field is written out in query, queryAll and queryAllCanUpload, so a new column
 * has to be added in all three.
 */
package com.solmedex.omsdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 电台表
 */
public class RadioStationDao extends BaseDao<RadioStationModel> {
    /**
     * Cached result of queryAll, null until first loaded. Insert resets it on every call, while
     * update and delete reset it only when a row changed. Callers receive copies, so clearing the
     * cache leaves lists already returned to them intact.
     */
    private List<RadioStationModel> radioStationModels;

    public RadioStationDao(Context context) {
        super(context);
    }

    @Override
    public boolean insert(RadioStationModel model) {
        SQLiteDatabase db = this.getDB();
        try {
            // db.insert returns -1 when the row could not be written, and that gives false. The
            // returned id is logged and the cache is dropped in either case.
            long id = db.insert("radio_station", null, model.getContentValues());
            LogUtil.i("insertTestData===insert_id:" + id);
            if (radioStationModels != null) {
                radioStationModels.clear();
                radioStationModels = null;
            }
            return (id != -1) ? true : false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean update(RadioStationModel model, Map<String, Object> args) {
        // A null map returns false at once. An empty map leaves the filter as 1 = 1, so every row
        // would receive the model's values.
        if (args == null) return false;
        SQLiteDatabase db = this.getDB();
        try {
            Set<Entry<String, Object>> entrys = args.entrySet();

            // Keys become column names in the SQL text and values are bound as strings, with
            // clause and argument kept in step by the shared index i. For example, {rs_id=7} gives
            // "1 = 1 and rs_id = ?" with args {"7"}, and a null value is bound as the text null.
            StringBuilder where = new StringBuilder("1 = 1");
            String[] whereArgs = new String[entrys.size()];
            int i = 0;
            Iterator<Entry<String, Object>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                where.append(" and " + entry.getKey() + " = ?");
                whereArgs[i++] = String.valueOf(entry.getValue());
            }
            int ret = db.update("radio_station", model.getContentValues(),
                    where.toString(), whereArgs);
            // When no row changed, the method returns false and the cache is kept.
            if (ret > 0) {
                if (radioStationModels != null) {
                    radioStationModels.clear();
                    radioStationModels = null;
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean delete(RadioStationModel model, Map<String, Object> args) {
        try {
            SQLiteDatabase db = this.getDB();
            // The row is chosen only by model.getId(), and args plays no part. Any exception is
            // swallowed and the result is false.
            int ret = db.delete("radio_station", "rs_id=?",
                    new String[]{model.getId()});
            if (ret > 0) {
                if (radioStationModels != null) {
                    radioStationModels.clear();
                    radioStationModels = null;
                }
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Empties the table and drops the cache reference so the next queryAll reloads. Failures are
     * ignored and nothing is reported back to the caller.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase db = this.getDB();
            db.delete("radio_station", null, null);
            radioStationModels = null;
        } catch (Exception ex) {
        }
    }

    public RadioStationModel query(String id) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from radio_station where rs_id=?");
        SQLiteDatabase db = this.getDB();
        RadioStationModel model = null;
        // The id is bound as a parameter, so a null id becomes the text null and matches no real
        // rs_id.
        Cursor cr = db.rawQuery(sql.toString(), new String[]{String.valueOf(id)});
        // Only the first matching row is read. With no match, the method returns null.
        if (cr.moveToNext()) {
            model = new RadioStationModel();
            // The argument id is set first and then replaced by the rs_id value read from the row.
            model.setId(id);
            model.setId(cr.getString(cr.getColumnIndex("rs_id")));
            model.setUrl(cr.getString(cr.getColumnIndex("rs_url")));
            model.setName(cr.getString(cr.getColumnIndex("rs_name")));
            model.setWebUrl(cr.getString(cr.getColumnIndex("rs_logo_web_url")));
            model.setLocalUrl(cr.getString(cr.getColumnIndex("rs_logo_local_url")));
            model.setIntro(cr.getString(cr.getColumnIndex("rs_intro")));
            model.setFollowTime(cr.getString(cr.getColumnIndex("rs_follow_time")));
            model.setProvider(cr.getString(cr.getColumnIndex("rs_provider")));
            model.setAppSchema(cr.getString(cr.getColumnIndex("rs_app_schema")));
            model.setDetailUrl(cr.getString(cr.getColumnIndex("rs_detail_url")));
            model.setInterfaces(cr.getString(cr.getColumnIndex("rs_interface")));
            model.setRef_id(cr.getString(cr.getColumnIndex("ref_id")));
            model.setIs_sj(cr.getString(cr.getColumnIndex("is_sj")));
            model.setType(cr.getString(cr.getColumnIndex("type")));
            model.setStatus(cr.getString(cr.getColumnIndex("status")));
            model.setModifyTime(cr.getString(cr.getColumnIndex("modify_time")));
            model.setCan_upload(cr.getString(cr.getColumnIndex("can_upload")));
            // seq_no is the only column read as an int; every other column is read as a string.
            model.setSeq_no(cr.getInt(cr.getColumnIndex("seq_no")));
            model.setClassify(cr.getString(cr.getColumnIndex("classify")));
            model.setD_mode(cr.getString(cr.getColumnIndex("d_mode")));
            model.setTags(cr.getString(cr.getColumnIndex("tags")));
            model.setIs_recommend(cr.getString(cr.getColumnIndex("is_recommend")));
            model.setCreate_time(cr.getString(cr.getColumnIndex("create_time")));
            model.setBrowse_time(cr.getString(cr.getColumnIndex("browse_time")));
        }
        cr.close();
        return model;
    }

    @Override
    public boolean hasRecord(Map<String, Object> args) {
        if (args == null) return false;

        SQLiteDatabase db = this.getDB();
        Cursor cr = null;
        try {
            Set<Entry<String, Object>> entrys = args.entrySet();

            StringBuilder where = new StringBuilder("1 = 1");
            String[] whereArgs = new String[entrys.size()];
            int i = 0;
            Iterator<Entry<String, Object>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                where.append(" and " + entry.getKey() + " = ?");
                whereArgs[i++] = String.valueOf(entry.getValue());
            }
            // Built with the same filter as update. Only rs_id is requested, because only the
            // presence of a first row matters, and the finally block closes the cursor on both the
            // normal path and the exception path.
            cr = db.query("radio_station", new String[]{"rs_id"},
                    where.toString(), whereArgs, null, null, null);
            // True when at least one row matches. With an empty map, this is true whenever the
            // table holds any row.
            return cr.moveToNext();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cr != null) cr.close();
        }
        return false;
    }

    @Override
    public List<RadioStationModel> queryAll() {
        // Repeat calls return a copy of the same cached list until a write resets the cache.
        if (radioStationModels != null) {
            return new ArrayList<RadioStationModel>(radioStationModels);
        }
        List<RadioStationModel> modelList = new ArrayList<RadioStationModel>();
        SQLiteDatabase db = this.getDB();
        // Rows come in descending browse_time order, and the cache keeps that order.
        Cursor cr = db.query("radio_station", null, null, null, null, null, "browse_time desc", null);
        while (cr.moveToNext()) {
            RadioStationModel model = new RadioStationModel();
            model.setId(cr.getString(cr.getColumnIndex("rs_id")));
            model.setUrl(cr.getString(cr.getColumnIndex("rs_url")));
            model.setName(cr.getString(cr.getColumnIndex("rs_name")));
            model.setWebUrl(cr.getString(cr.getColumnIndex("rs_logo_web_url")));
            model.setLocalUrl(cr.getString(cr.getColumnIndex("rs_logo_local_url")));
            model.setIntro(cr.getString(cr.getColumnIndex("rs_intro")));
            model.setFollowTime(cr.getString(cr.getColumnIndex("rs_follow_time")));
            model.setProvider(cr.getString(cr.getColumnIndex("rs_provider")));
            model.setAppSchema(cr.getString(cr.getColumnIndex("rs_app_schema")));
            model.setDetailUrl(cr.getString(cr.getColumnIndex("rs_detail_url")));
            model.setInterfaces(cr.getString(cr.getColumnIndex("rs_interface")));
            model.setRef_id(cr.getString(cr.getColumnIndex("ref_id")));
            model.setIs_sj(cr.getString(cr.getColumnIndex("is_sj")));
            model.setType(cr.getString(cr.getColumnIndex("type")));
            model.setStatus(cr.getString(cr.getColumnIndex("status")));
            model.setModifyTime(cr.getString(cr.getColumnIndex("modify_time")));
            model.setCan_upload(cr.getString(cr.getColumnIndex("can_upload")));
            model.setSeq_no(cr.getInt(cr.getColumnIndex("seq_no")));
            model.setClassify(cr.getString(cr.getColumnIndex("classify")));
            model.setD_mode(cr.getString(cr.getColumnIndex("d_mode")));
            model.setTags(cr.getString(cr.getColumnIndex("tags")));
            model.setIs_recommend(cr.getString(cr.getColumnIndex("is_recommend")));
            model.setCreate_time(cr.getString(cr.getColumnIndex("create_time")));
            model.setBrowse_time(cr.getString(cr.getColumnIndex("browse_time")));
            modelList.add(model);
        }
        cr.close();
        // The cache keeps the original list while the caller gets a copy, so later changes to
        // either list do not reach the other. The model objects inside are shared by both lists,
        // not copied.
        this.radioStationModels = modelList;
        return new ArrayList<RadioStationModel>(modelList);
    }

    public List<RadioStationModel> queryAllCanUpload() {
        List<RadioStationModel> modelList = new ArrayList<RadioStationModel>();
        SQLiteDatabase db = this.getDB();
        // Returns only rows with can_upload = '1', newest rs_follow_time first. This list neither
        // reads nor fills the cache.
        Cursor cr = db.query("radio_station", null, "can_upload = '1'", null, null, null, "rs_follow_time desc", null);
        while (cr.moveToNext()) {
            RadioStationModel model = new RadioStationModel();
            model.setId(cr.getString(cr.getColumnIndex("rs_id")));
            model.setUrl(cr.getString(cr.getColumnIndex("rs_url")));
            model.setName(cr.getString(cr.getColumnIndex("rs_name")));
            model.setWebUrl(cr.getString(cr.getColumnIndex("rs_logo_web_url")));
            model.setLocalUrl(cr.getString(cr.getColumnIndex("rs_logo_local_url")));
            model.setIntro(cr.getString(cr.getColumnIndex("rs_intro")));
            model.setFollowTime(cr.getString(cr.getColumnIndex("rs_follow_time")));
            model.setProvider(cr.getString(cr.getColumnIndex("rs_provider")));
            model.setAppSchema(cr.getString(cr.getColumnIndex("rs_app_schema")));
            model.setDetailUrl(cr.getString(cr.getColumnIndex("rs_detail_url")));
            model.setInterfaces(cr.getString(cr.getColumnIndex("rs_interface")));
            model.setRef_id(cr.getString(cr.getColumnIndex("ref_id")));
            model.setIs_sj(cr.getString(cr.getColumnIndex("is_sj")));
            model.setType(cr.getString(cr.getColumnIndex("type")));
            model.setStatus(cr.getString(cr.getColumnIndex("status")));
            model.setModifyTime(cr.getString(cr.getColumnIndex("modify_time")));
            model.setCan_upload(cr.getString(cr.getColumnIndex("can_upload")));
            model.setSeq_no(cr.getInt(cr.getColumnIndex("seq_no")));
            model.setClassify(cr.getString(cr.getColumnIndex("classify")));
            model.setD_mode(cr.getString(cr.getColumnIndex("d_mode")));
            model.setTags(cr.getString(cr.getColumnIndex("tags")));
            model.setIs_recommend(cr.getString(cr.getColumnIndex("is_recommend")));
            model.setCreate_time(cr.getString(cr.getColumnIndex("create_time")));
            model.setBrowse_time(cr.getString(cr.getColumnIndex("browse_time")));
            modelList.add(model);
        }
        cr.close();
        // Each call builds a fresh list, and a table with no matching rows gives an empty list
        // rather than null.
        return modelList;
    }
}
