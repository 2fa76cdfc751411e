/*
 * Persists movie records in the movie table and reads them back as MovieModel objects holding id,
 * creation time, name, upload count, share URL, type and label. Inserts and updates take their
 * column values from the model's ContentValues. Lookups either select by a fixed column or build a
 * WHERE clause from a map of column names to values. Every list query orders rows by created_time
 * descending. The name check excludes the record's own id, so a movie is never counted as
 * repeating its own name.
 */
package com.solmedex.omsdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MovieDao extends BaseDao<MovieModel> {

    public MovieDao(Context context) {
        super(context);
    }

    @Override
    public boolean insert(MovieModel entity) {
        SQLiteDatabase database = getDB();
        boolean success = false;
        try {
            ContentValues values = entity.getContentValues();
            // database.insert returns -1 when the row could not be written, so any other id, and
            // no exception, means success.
            long insert_id = database.insert("movie", null, values);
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
    public boolean update(MovieModel entity, Map<String, Object> conditionMap) {
        // A null map is refused outright, but an empty map is not: it leaves the clause as 1 = 1
        // and updates every row in the table.
        if (conditionMap == null) {
            return false;
        }
        LogUtil.e("===============" + entity.getUploadCount());
        SQLiteDatabase database = getDB();
        try {
            Set<Map.Entry<String, Object>> entrySet = conditionMap.entrySet();
            StringBuilder conditions = new StringBuilder();
            // Starting from 1 = 1 lets each condition be appended with " and ". For the map
            // {movie_id: "7"}, the clause becomes "1 = 1 and movie_id = ?" with args ["7"]. Keys
            // and args are filled in the same loop, so their positions line up.
            conditions.append("1 = 1");
            String[] conditionArgs = new String[entrySet.size()];
            int i = 0;
            for (Map.Entry<String, Object> entry : entrySet) {
                conditions.append(" and " + entry.getKey() + " = ?");
                conditionArgs[i] = String.valueOf(entry.getValue());
                i++;
            }
            // Every row matching the clause receives all columns in the entity's ContentValues,
            // and true means at least one row changed.
            int update = database.update("movie", entity.getContentValues(), conditions.toString(), conditionArgs);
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
    public List<MovieModel> queryAll() {
        List<MovieModel> list = new ArrayList<>();
        SQLiteDatabase database = getDB();
        // Returns every movie with the newest created_time first. An empty table gives an empty
        // list rather than null.
        Cursor cursor = database.query("movie", null, null, null, null, null, "created_time desc", null);
        while (cursor.moveToNext()) {
            MovieModel dataInfo = new MovieModel();
            dataInfo.setMovieId(cursor.getString(cursor.getColumnIndex("movie_id")));
            dataInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("created_time")));
            dataInfo.setMovieName(cursor.getString(cursor.getColumnIndex("movie_name")));
            // upload_count is read as an int, and the other columns are read as strings.
            dataInfo.setUploadCount(cursor.getInt(cursor.getColumnIndex("upload_count")));
            dataInfo.setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));
            dataInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            dataInfo.setLabel(cursor.getString(cursor.getColumnIndex("label")));
            list.add(dataInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * 根据movieid，查询电影模型
     */
    public MovieModel query(String movieId) {
        MovieModel dataInfo = null;
        String sql = "select * from movie where movie_id=?";
        SQLiteDatabase database = getDB();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(movieId)});
        // Only the first matching row is read, and with no match the method returns null.
        if (cursor.moveToNext()) {
            dataInfo = new MovieModel();
            dataInfo.setMovieId(cursor.getString(cursor.getColumnIndex("movie_id")));
            dataInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("created_time")));
            dataInfo.setMovieName(cursor.getString(cursor.getColumnIndex("movie_name")));
            dataInfo.setUploadCount(cursor.getInt(cursor.getColumnIndex("upload_count")));
            dataInfo.setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));
            dataInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            dataInfo.setLabel(cursor.getString(cursor.getColumnIndex("label")));
        }
        cursor.close();
        return dataInfo;
    }

    public List<MovieModel> queryAllByLabel(String label) {
        List<MovieModel> list = new ArrayList<>();
        SQLiteDatabase database = getDB();
        // Selects the rows whose label column equals the given text exactly, newest first.
        Cursor cursor = database.query("movie", null, "label=?", new String[]{label}, null, null, "created_time desc", null);
        while (cursor.moveToNext()) {
            MovieModel dataInfo = new MovieModel();
            dataInfo.setMovieId(cursor.getString(cursor.getColumnIndex("movie_id")));
            dataInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("created_time")));
            dataInfo.setMovieName(cursor.getString(cursor.getColumnIndex("movie_name")));
            dataInfo.setUploadCount(cursor.getInt(cursor.getColumnIndex("upload_count")));
            dataInfo.setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));
            dataInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            dataInfo.setLabel(cursor.getString(cursor.getColumnIndex("label")));
            list.add(dataInfo);
        }
        cursor.close();

        return list;
    }

    public List<MovieModel> queryAllByType(String[] type) {
        List<MovieModel> list = new ArrayList<>();
        SQLiteDatabase database = getDB();
        String selection = null;
        String[] args = null;
        // A null or empty array leaves selection and args null, so every movie is returned.
        if (type != null && type.length != 0) {
            String typeSelection = "";
            for (int i = 0; i < type.length; i++) {
                // Each entry adds one " type = ? or" fragment. For {"a", "b"} the loop yields "
                // type = ? or type = ? or", and stripping the final "or" leaves " type = ? or type
                // = ? ". Its two placeholders then bind to the type array itself, in order.
                typeSelection = typeSelection + " type = ? or";
            }
            // The suffix check passes whenever at least one fragment was added, so selection and
            // args are always set together.
            if (typeSelection.endsWith("or")) {
                int end = typeSelection.length() - "or".length();
                typeSelection = typeSelection.substring(0, end);
                selection = typeSelection;
                args = type;
            }

        }
        Cursor cursor = database.query("movie", null, selection, args, null, null, "created_time desc", null);
        while (cursor.moveToNext()) {
            MovieModel dataInfo = new MovieModel();
            dataInfo.setMovieId(cursor.getString(cursor.getColumnIndex("movie_id")));
            dataInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("created_time")));
            dataInfo.setMovieName(cursor.getString(cursor.getColumnIndex("movie_name")));
            dataInfo.setUploadCount(cursor.getInt(cursor.getColumnIndex("upload_count")));
            dataInfo.setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));
            dataInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            dataInfo.setLabel(cursor.getString(cursor.getColumnIndex("label")));
            list.add(dataInfo);
        }
        cursor.close();
        return list;
    }


    @Override
    public boolean delete(MovieModel entity, Map<String, Object> conditionMap) {
        try {
            SQLiteDatabase database = getDB();
            String whereClause = "movie_id=?";
            // Only the entity's movie_id selects the row, and conditionMap is not read. A null
            // entity throws inside the try and yields false.
            String[] args = {entity.getMovieId()};
            int delete = database.delete("movie", whereClause, args);
            if (delete > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public int clear() {
        SQLiteDatabase database = getDB();
        // A null where clause deletes every movie row, and the returned int is the number of rows
        // removed.
        return database.delete("movie", null, null);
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
                // String.valueOf turns a null value into the text "null", so such a condition
                // matches that literal string and not SQL NULL.
                conditionArgs[i] = String.valueOf(entry.getValue());
                i++;
            }
            // Only movie_name is fetched, because the result depends solely on whether a first row
            // exists. The finally block closes the cursor even after return true.
            cursor = sqLiteDatabase.query("movie", new String[]{"movie_name"}, conditions.toString(), conditionArgs, null, null, null);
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

    /**
     * 判断除pid以外是否已有同名的movie_name
     */
    public boolean isMovieNameRepeat(String pid, String name) {
        // Counts the movies with the given name whose id differs from pid, so the record named by
        // pid never counts against itself. A null pid or name is sent as the text "null".
        String sql = "select * from movie where movie_id !=? and movie_name =?";
        SQLiteDatabase sqLiteDatabase = getDB();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(pid), String.valueOf(name)});
        int count = cursor.getCount();
        cursor.close();
        if (count >= 1) {
            return true;
        }
        return false;
    }
}
