/*
 * Stores and reads tag rows in the label table, mapping the label_id and label_name columns of
 * each row to a LabelModel. Writes take their column values from the model's ContentValues. Reads
 * walk a cursor and build one model per row. Every method fetches the database handle from the
 * base class on each call, so no state is kept between calls.
 */
package com.solmedex.omsdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmedex.omsdk.db.model.LabelModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LabelDao extends BaseDao<LabelModel> {

    public LabelDao(Context context) {
        super(context);
    }

    @Override
    public boolean insert(LabelModel entity) {
        SQLiteDatabase database = getDB();
        boolean success = false;
        try {
            ContentValues values = entity.getContentValues();
            // database.insert returns the new row id, or -1 when the row could not be written;
            // that value and a caught exception are the only failure signals.
            long insert_id = database.insert("label", null, values);
            LogUtil.i("insertTestData===insert_id:" + insert_id);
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
    public List<LabelModel> queryAll() {
        List<LabelModel> list = new ArrayList<>();
        SQLiteDatabase database = getDB();
        // Rows come back ordered by label_id descending, and the finally block closes the cursor
        // even if a column read throws.
        Cursor cursor = database.query("label", null, null, null, null, null, "label_id desc", null);
        try {
            while (cursor.moveToNext()) {
                LabelModel dataInfo = new LabelModel();
                dataInfo.setLabelID(cursor.getString(cursor.getColumnIndex("label_id")));
                dataInfo.setLabelName(cursor.getString(cursor.getColumnIndex("label_name")));
                list.add(dataInfo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 根据ID查询标签
     */
    public LabelModel queryByID(String id) {
        LabelModel model = null;
        String sql = "select * from label where label_id=?";
        SQLiteDatabase database = getDB();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            // The loop overwrites model on each row, so the last row with that id is returned;
            // with no match the result stays null.
            while (cursor.moveToNext()) {
                model = new LabelModel();
                model.setLabelID(cursor.getString(cursor.getColumnIndex("label_id")));
                model.setLabelName(cursor.getString(cursor.getColumnIndex("label_name")));
            }
        } finally {
            cursor.close();
        }
        return model;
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
            // Seeding the clause with 1 = 1 lets every key be appended with the same " and "
            // prefix. An empty map leaves just 1 = 1, so the method then reports whether the table
            // has any row at all.
            conditions.append("1 = 1");
            String[] conditionArgs = new String[entrySet.size()];
            int i = 0;
            for (Map.Entry<String, Object> entry : entrySet) {
                conditions.append(" and " + entry.getKey() + " = ?");
                // String.valueOf turns a null value into the text "null", which is compared as a
                // string rather than matched as SQL NULL.
                conditionArgs[i] = String.valueOf(entry.getValue());
                i++;
            }
            cursor = sqLiteDatabase.query("label", new String[]{"label_name"}, conditions.toString(), conditionArgs, null, null, null);
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public boolean delete(LabelModel entity, Map<String, Object> conditionMap) {
        try {
            SQLiteDatabase database = getDB();
            String whereClause = "label_id=?";
            // Only the entity's label_id selects the row, and conditionMap is not read. A null
            // entity throws inside the try and yields false.
            String[] args = {entity.getLabelID()};
            int delete = database.delete("label", whereClause, args);
            if (delete > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
