/*
 * Keeps music items in the sc_music table. Inserts and updates write a MusicScModel's
 * ContentValues, and reads map each row's id, name, lx_code, classification, download URL and
 * paths, download time, size, duration and version back onto a model. Lookups by map build an AND
 * clause of column = ? terms, and single lookups match sc_id. The download list query skips rows
 * whose lx_code is 'default', builds PropScModel entries typed as ScModel, and does not copy
 * duration. Both list queries order rows by download_time descending.
 */
package com.solmedex.omsdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.db.model.PropScModel;
import com.solmedex.omsdk.db.model.ScModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MusicDao extends BaseDao<MusicScModel> {

    public MusicDao(Context context) {
        super(context);
    }

    @Override
    public boolean insert(MusicScModel entity) {
        SQLiteDatabase database = getDB();
        boolean success = false;
        try {
            ContentValues values = entity.getContentValues();
            // database.insert returns -1 when the row could not be written, so any other id, and
            // no exception, means success.
            long insert_id = database.insert("sc_music", null, values);
            LogUtil.d("MusicDao=insert_id:" + insert_id);
            if (insert_id != -1) {
                success = true;
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<MusicScModel> queryAll() {
        List<MusicScModel> list = new ArrayList<>();
        SQLiteDatabase database = getDB();
        // Returns every row of sc_music with the most recent download_time first, reading size and
        // duration as ints. An empty table gives an empty list.
        Cursor cursor = database.query("sc_music", null, null, null, null, null, "download_time desc", null);
        while (cursor.moveToNext()) {
            MusicScModel dataInfo = new MusicScModel();
            dataInfo.setId(cursor.getString(cursor.getColumnIndex("sc_id")));
            dataInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            dataInfo.setLxCode(cursor.getString(cursor.getColumnIndex("lx_code")));
            dataInfo.setClassifySubCode(cursor.getString(cursor.getColumnIndex("classify_sub_code")));
            dataInfo.setClassifySubName(cursor.getString(cursor.getColumnIndex("classify_sub_name")));
            dataInfo.setDownloadBaseUrl(cursor.getString(cursor.getColumnIndex("download_base_url")));
            dataInfo.setDownloadPath(cursor.getString(cursor.getColumnIndex("download_path")));
            dataInfo.setDownloadThumbnailpath(cursor.getString(cursor.getColumnIndex("download_thumbnail_path")));
            dataInfo.setDownloadTime(cursor.getString(cursor.getColumnIndex("download_time")));
            dataInfo.setSize(cursor.getInt(cursor.getColumnIndex("size")));
            dataInfo.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            dataInfo.setmVersion(cursor.getString(cursor.getColumnIndex("version")));
            list.add(dataInfo);
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean update(MusicScModel entity, Map<String, Object> conditionMap) {
        // A null map is refused before touching the database, but an empty map leaves the clause
        // as 1 = 1 and updates every row.
        if (conditionMap == null) {
            return false;
        }
        SQLiteDatabase database = getDB();
        try {
            Set<Map.Entry<String, Object>> entrySet = conditionMap.entrySet();
            StringBuilder conditions = new StringBuilder();
            // For {sc_id: "m1", version: "2"}, the loop yields "1 = 1 and sc_id = ? and version =
            // ?" with args ["m1", "2"]. Clause and args follow the same map iteration order, so
            // placeholders and values stay paired.
            conditions.append("1 = 1");
            String[] conditionArgs = new String[entrySet.size()];
            int i = 0;
            for (Map.Entry<String, Object> entry : entrySet) {
                conditions.append(" and " + entry.getKey() + " = ?");
                conditionArgs[i] = String.valueOf(entry.getValue());
                i++;
            }
            // Every matching row gets all columns of the entity's ContentValues. The method
            // returns true only when at least one row changed, and false on zero matches or a
            // caught exception.
            int update = database.update("sc_music", entity.getContentValues(), conditions.toString(), conditionArgs);
            if (update > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public boolean hasRecord(Map<String, Object> conditionMap) {
        if (conditionMap == null) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = getDB();
        Cursor cursor = null;
        try {
            Set<Map.Entry<String, Object>> entrySet = conditionMap.entrySet();
            StringBuilder conditions = new StringBuilder();
            conditions.append("1 = 1");
            String[] conditionArgs = new String[entrySet.size()];
            int i = 0;
            for (Map.Entry<String, Object> entry : entrySet) {
                conditions.append(" and " + entry.getKey() + " = ?");
                conditionArgs[i] = String.valueOf(entry.getValue());
                i++;
            }
            // Only sc_id is fetched, because the first row alone decides the result. Null values
            // in the map are compared as the text "null".
            cursor = sqLiteDatabase.query("sc_music", new String[]{"sc_id"}, conditions.toString(), conditionArgs, null, null, null);
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after return true, so the cursor is closed on every path
            // once it has been opened.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public int clear() {
        SQLiteDatabase database = getDB();
        // A null where clause removes every sc_music row, and the return value is the number of
        // rows deleted.
        return database.delete("sc_music", null, null);
    }

    @Override
    public boolean delete(MusicScModel entity, Map<String, Object> conditionMap) {
        try {
            SQLiteDatabase database = getDB();
            String whereClause = "sc_id=?";
            // Only the entity's sc_id selects the row, and conditionMap is not read. A null entity
            // throws inside the try and yields false.
            String[] args = {entity.getId()};
            int delete = database.delete("sc_music", whereClause, args);
            if (delete > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 根据ID查询
     */
    public MusicScModel querById(String id) {
        MusicScModel dataInfo = null;
        String sql = "select * from sc_music where sc_id=?";
        SQLiteDatabase database = getDB();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
        // The while loop overwrites dataInfo on each row, so the last matching row wins, and no
        // match returns null.
        while (cursor.moveToNext()) {
            dataInfo = new MusicScModel();
            dataInfo.setId(cursor.getString(cursor.getColumnIndex("sc_id")));
            dataInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            dataInfo.setLxCode(cursor.getString(cursor.getColumnIndex("lx_code")));
            dataInfo.setClassifySubCode(cursor.getString(cursor.getColumnIndex("classify_sub_code")));
            dataInfo.setClassifySubName(cursor.getString(cursor.getColumnIndex("classify_sub_name")));
            dataInfo.setDownloadBaseUrl(cursor.getString(cursor.getColumnIndex("download_base_url")));
            dataInfo.setDownloadPath(cursor.getString(cursor.getColumnIndex("download_path")));
            dataInfo.setDownloadThumbnailpath(cursor.getString(cursor.getColumnIndex("download_thumbnail_path")));
            dataInfo.setDownloadTime(cursor.getString(cursor.getColumnIndex("download_time")));
            dataInfo.setSize(cursor.getInt(cursor.getColumnIndex("size")));
            dataInfo.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            dataInfo.setmVersion(cursor.getString(cursor.getColumnIndex("version")));
        }
        cursor.close();
        return dataInfo;
    }


    /**
     * 查询下载列表
     */
    public List<ScModel> queryDownAll() {
        List<ScModel> list = new ArrayList<>();
        SQLiteDatabase database = getDB();
        // In SQLite, LIKE without wildcards acts as an equality that ignores ASCII case, so this
        // drops rows whose lx_code is 'default' in any letter case. Rows with a NULL lx_code are
        // dropped too, because NOT LIKE on NULL is not true.
        Cursor cursor = database.query("sc_music", null, "lx_code not like 'default'", null, null, null, "download_time desc", null);
        while (cursor.moveToNext()) {
            // Each row becomes a PropScModel, and duration is not read, so that field is left as
            // the new model holds it.
            PropScModel dataInfo = new PropScModel();
            dataInfo.setId(cursor.getString(cursor.getColumnIndex("sc_id")));
            dataInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            dataInfo.setLxCode(cursor.getString(cursor.getColumnIndex("lx_code")));
            dataInfo.setClassifySubCode(cursor.getString(cursor.getColumnIndex("classify_sub_code")));
            dataInfo.setClassifySubName(cursor.getString(cursor.getColumnIndex("classify_sub_name")));
            dataInfo.setDownloadBaseUrl(cursor.getString(cursor.getColumnIndex("download_base_url")));
            dataInfo.setDownloadPath(cursor.getString(cursor.getColumnIndex("download_path")));
            dataInfo.setDownloadThumbnailpath(cursor.getString(cursor.getColumnIndex("download_thumbnail_path")));
            dataInfo.setDownloadTime(cursor.getString(cursor.getColumnIndex("download_time")));
            dataInfo.setSize(cursor.getInt(cursor.getColumnIndex("size")));
            dataInfo.setmVersion(cursor.getString(cursor.getColumnIndex("version")));
            list.add(dataInfo);
        }
        cursor.close();
        return list;
    }
}
