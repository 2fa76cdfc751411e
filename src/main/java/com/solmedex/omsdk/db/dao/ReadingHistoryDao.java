/*
 * Reads and writes reading-history rows in the audio_reading_history table, converting between
 * table rows and AudioReadingHistoryModel objects. Writes take their column values from the
 * model's getContentValues. Reads rebuild the model column by column and parse the JSON history
 * column into a TextHistory, PicHistory or PdfHistory, chosen by the type column. Inserting first
 * trims older rows, so the table stays near thirty entries ranked by update_time. Update and
 * existence checks build their WHERE clause from a map of column name to value, and most methods
 * close the database from getDB before returning.
 */
package com.solmedex.omsdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmedex.omsdk.base.Constants;
import com.solmedex.omsdk.models.history.AudioReadingHistoryModel;
import com.solmedex.omsdk.models.history.BaseHistory;
import com.solmedex.omsdk.models.history.PdfHistory;
import com.solmedex.omsdk.models.history.PicHistory;
import com.solmedex.omsdk.models.history.TextHistory;
import com.solmedex.omsdk.utils.GsonUtils;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 历史记录的数据库操作类。
 *
 */
public class ReadingHistoryDao extends BaseDao<AudioReadingHistoryModel> {
    public ReadingHistoryDao(Context context) {
        super(context);
    }


    /**
     * Trims old rows and then adds the model's row, returning true only when SQLite reports a new
     * row id. With 31 to 79 rows it keeps only the 29 newest. With 30 or fewer rows nothing is
     * removed, so the table can reach 31 rows.
     */
    @Override
    public boolean insert(AudioReadingHistoryModel object) {
        SQLiteDatabase database = getDB();
        try {
            Cursor cursors = null;
            try {
                // The whole table is queried only to learn its row count.
                cursors = database.query("audio_reading_history", null, null, null, null, null, "update_time desc", null);
                // Example: with 35 rows ordered newest first, OFFSET 29 selects the 6 oldest rows,
                // which are deleted. That leaves 29 rows, and the insert below makes 30.
                if (cursors.getCount() > 30) {
                    database.execSQL("DELETE FROM \"audio_reading_history\" WHERE \"id\" IN ( SELECT \"id\" FROM \"audio_reading_history\" ORDER BY \"update_time\" DESC LIMIT 50 OFFSET 29)");
                }
            } catch (Exception e) {
                // A failure while trimming is only printed, and the insert below still runs.
                e.printStackTrace();
            } finally {
                if (cursors != null) {
                    cursors.close();
                }
            }
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, and the return
            // below turns that into false.
            long insert_id = database.insert("audio_reading_history", null, object.getContentValues());
            LogUtil.d("ReadingHistoryDao=insert_id:" + insert_id);

            return insert_id != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the database handle is closed before the method
            // returns.
            database.close();
        }

        return false;
    }

    /**
     * Returns every row with the newest update_time first. An empty table gives an empty list, not
     * null.
     */
    @Override
    public List<AudioReadingHistoryModel> queryAll() {
        List<AudioReadingHistoryModel> data = new ArrayList<>();

        SQLiteDatabase database = getDB();
        Cursor cursors = database.query("audio_reading_history", null, null, null, null, null, "update_time desc", null);

        while (cursors.moveToNext()) {
            AudioReadingHistoryModel model = new AudioReadingHistoryModel();
            model.setId(cursors.getString(cursors.getColumnIndex("id")));
            model.setType(cursors.getInt(cursors.getColumnIndex("type")));
            model.setUpdateTime(cursors.getString(cursors.getColumnIndex("update_time")));
            model.setPath(cursors.getString(cursors.getColumnIndex("path")));

            BaseHistory baseHistory = null;
            // The type column decides which BaseHistory subclass the JSON in the history column is
            // parsed into. A type that matches none of the three constants leaves history null.
            if (model.getType() == Constants.TYPE_READING_TEXT) {
                baseHistory = GsonUtils.parseJSON(cursors.getString(cursors.getColumnIndex("history")), TextHistory.class);
            }
            if (model.getType() == Constants.TYPE_READING_PIC) {
                baseHistory = GsonUtils.parseJSON(cursors.getString(cursors.getColumnIndex("history")), PicHistory.class);
            }
            if (model.getType() == Constants.TYPE_READING_PDF) {
                baseHistory = GsonUtils.parseJSON(cursors.getString(cursors.getColumnIndex("history")), PdfHistory.class);
            }
            model.setHistory(baseHistory);

            data.add(model);
        }
        if (cursors != null) {
            cursors.close();
        }
        database.close();

        return data;
    }

    /**
     * Writes every column from object.getContentValues onto the rows that match all filter pairs,
     * and returns true when at least one row changed. A null map returns false before the database
     * is opened.
     */
    @Override
    public boolean update(AudioReadingHistoryModel object, Map<String, Object> filters) {
        if (filters == null) {
            return false;
        }
        SQLiteDatabase database = getDB();
        try {
            Set<Map.Entry<String, Object>> entrys = filters.entrySet();
            // The always-true start lets each filter be appended with a leading "and". An empty
            // map leaves only 1 = 1, which matches every row. Example: {id: 7} gives "1 = 1 and id
            // = ?" with the argument "7".
            StringBuilder where = new StringBuilder("1 = 1");
            String[] param = new String[entrys.size()];
            int i = 0;
            for (Map.Entry<String, Object> entry : entrys) {
                where.append(" and " + entry.getKey() + " = ?");
                // String.valueOf turns a null value into the text "null", so it is compared as
                // that string, not as SQL NULL.
                param[i] = String.valueOf(entry.getValue());
                i++;
            }

            int effect = database.update("audio_reading_history", object.getContentValues(), where.toString(), param);
            return effect > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return false;
    }


    /**
     * Returns true when any row matches every filter pair, with the clause built as in update. A
     * null map or a query error gives false. Only the id column is fetched because the row
     * contents are not needed.
     */
    @Override
    public boolean hasRecord(Map<String, Object> filters) {
        if (filters == null) {
            return false;
        }
        SQLiteDatabase database = getDB();
        Cursor cursors = null;
        try {

            Set<Map.Entry<String, Object>> entrys = filters.entrySet();
            StringBuilder where = new StringBuilder("1 = 1");
            String[] param = new String[entrys.size()];
            int i = 0;
            for (Map.Entry<String, Object> entry : entrys) {
                where.append(" and " + entry.getKey() + " = ?");
                param[i] = String.valueOf(entry.getValue());
                i++;
            }

            cursors = database.query("audio_reading_history", new String[]{"id"}, where.toString(), param, null, null, null);
            boolean b = cursors.moveToNext();
            if(b) {
                // Returning here still runs the finally block, which closes both the cursor and
                // the database.
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursors != null) {
                cursors.close();
            }
            database.close();
        }
        return false;
    }

    /**
     * Deletes every row and returns how many were removed. A null where clause makes
     * SQLiteDatabase.delete match the whole table.
     */
    @Override
    public int clear() {
        SQLiteDatabase database = getDB();
        return database.delete("audio_reading_history", null, null);
    }

    /**
     * Removes the row whose id equals object.getId(), and the filters argument is not read.
     * Returns false when no row matched or the delete threw.
     */
    @Override
    public boolean delete(AudioReadingHistoryModel object, Map<String, Object> filters) {
        SQLiteDatabase database = getDB();
        try {
            int effect = database.delete("audio_reading_history", "id=?", new String[]{object.getId()});
            if (effect <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // a failed delete is reported as false
        } finally {
            database.close();
        }
        return false;
    }
    
    /**
     * Loads the row with the given id, parsing its history JSON by type as queryAll does. Returns
     * null when no row matches.
     */
    public AudioReadingHistoryModel querById(String id) {
    	SQLiteDatabase databese = getDB();
    	Cursor cursors = databese.rawQuery("select * from audio_reading_history where id=?", new String[]{String.valueOf(id)});
    	AudioReadingHistoryModel model = null;
        // If several rows share the id, each pass replaces model, so the last row read is
        // returned.
        while (cursors.moveToNext()) {
        	 model = new AudioReadingHistoryModel();
             model.setId(cursors.getString(cursors.getColumnIndex("id")));
             model.setType(cursors.getInt(cursors.getColumnIndex("type")));
             model.setUpdateTime(cursors.getString(cursors.getColumnIndex("update_time")));
             model.setPath(cursors.getString(cursors.getColumnIndex("path")));

             BaseHistory baseHistory = null;
             if (model.getType() == Constants.TYPE_READING_TEXT) {
                 baseHistory = GsonUtils.parseJSON(cursors.getString(cursors.getColumnIndex("history")), TextHistory.class);
             }
             if (model.getType() == Constants.TYPE_READING_PIC) {
                 baseHistory = GsonUtils.parseJSON(cursors.getString(cursors.getColumnIndex("history")), PicHistory.class);
             }
             if (model.getType() == Constants.TYPE_READING_PDF) {
                 baseHistory = GsonUtils.parseJSON(cursors.getString(cursors.getColumnIndex("history")), PdfHistory.class);
             }
             model.setHistory(baseHistory);

	  		}
	        if (cursors != null) {
	            cursors.close();
	        }
	        databese.close();
        return model;
    }
}
