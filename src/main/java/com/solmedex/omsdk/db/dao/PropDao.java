/*
 * Reads and writes rows of the sc_prop table as PropScModel objects, and keeps two in-memory
 * caches over that table. queryAll loads every row, newest download_time first, and keeps the list
 * in allmodels. getModelsByCatalog splits that list by lx_code into three groups held in
 * mNameToModels. insert and update drop both caches on every call, while delete drops them only
 * when a row was removed, so the next read goes back to the database. queryDownAll and querById
 * always read the database directly and never use or fill the caches.
 */
package com.solmedex.omsdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmedex.omsdk.db.model.PropScModel;
import com.solmedex.omsdk.db.model.ScModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 道具表
 */
public class PropDao extends BaseDao<PropScModel> {
    /**
     * Rows loaded by queryAll in its order, or null when not loaded yet. queryAll hands out this
     * very list rather than a copy.
     */
    private List<PropScModel> allmodels;
    /**
     * Groups built by getModelsByCatalog under the keys prop_default, SFL003999 and down. The map
     * is empty until the first grouping, and each write path that drops the caches empties it
     * again.
     */
    private Map<String, List<PropScModel>> mNameToModels = new HashMap<String, List<PropScModel>>();

    public PropDao(Context context) {
        super(context);
    }

    @Override
    public boolean insert(PropScModel model) {
        SQLiteDatabase db = this.getDB();
        try {
            // db.insert gives the new row id, or -1 when the row could not be written, and -1 is
            // what becomes false. Both caches are dropped even when the insert fails.
            long id = db.insert("sc_prop", null, model.getContentValues());
            if (mNameToModels != null) mNameToModels.clear();
            if (allmodels != null) {
                allmodels.clear();
                allmodels = null;
            }
            return (id != -1) ? true : false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean update(PropScModel model, Map<String, Object> args) {
        // A null map returns false without touching the table. An empty map leaves the filter as 1
        // = 1, which matches every row.
        if (args == null) return false;
        SQLiteDatabase db = this.getDB();
        int ret = -1;
        try {
            Set<Entry<String, Object>> entrys = args.entrySet();

            // Each entry adds one "and key = ?" clause, and clause and argument share the index i,
            // so they stay in the same order. For example, {name=A, size=3} gives "1 = 1 and name
            // = ? and size = ?" with args {"A","3"}. Keys go into the SQL text as column names,
            // while values are bound as strings through String.valueOf, so a null value is bound
            // as the text null.
            StringBuilder where = new StringBuilder("1 = 1");
            String[] whereArgs = new String[entrys.size()];
            int i = 0;
            Iterator<Entry<String, Object>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                where.append(" and " + entry.getKey() + " = ?");
                whereArgs[i++] = String.valueOf(entry.getValue());
            }
            ret = db.update("sc_prop", model.getContentValues(),
                    where.toString(), whereArgs);
            // Both caches are dropped whether or not any row changed.
            if (mNameToModels != null) mNameToModels.clear();
            if (allmodels != null) {
                allmodels.clear();
                allmodels = null;
            }
            // True only when at least one row was updated.
            return (ret > 0) ? true : false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret > 0;
    }

    @Override
    public boolean delete(PropScModel model, Map<String, Object> args) {
        try {
            SQLiteDatabase db = this.getDB();
            // Only model.getId() picks the row, and args plays no part. Any exception falls
            // through to false without being reported.
            long id = db.delete("sc_prop", "sc_id=?",
                    new String[]{model.getId()});
            if (id > 0) {
                if (mNameToModels != null) mNameToModels.clear();
                if (allmodels != null) {
                    allmodels.clear();
                    allmodels = null;
                }
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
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
            // Built with the same filter as update. Only sc_id is fetched, because the answer
            // depends only on whether a first row exists.
            cr = db.query("sc_prop", new String[]{"sc_id"},
                    where.toString(), whereArgs, null, null, null);
            if (cr.moveToNext()) {
                cr.close();
                return true;
            } else {
                cr.close();
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cr != null) cr.close();
        }
        return false;
    }

    @Override
    public List<PropScModel> queryAll() {
        // The cached list is returned as is, so a caller that changes it also changes what later
        // calls see.
        if (allmodels != null) {
            return allmodels;
        }
        List<PropScModel> models = new ArrayList<PropScModel>();
        SQLiteDatabase db = this.getDB();
        // Rows come newest download_time first, and this order carries into every group built by
        // getModelsByCatalog.
        Cursor cr = db.query("sc_prop", null, null, null, null, null, "download_time desc", null);
        while (cr.moveToNext()) {
            PropScModel model = new PropScModel();
            // Columns are looked up by name, and each row maps onto the same eleven fields here,
            // in querById and in queryDownAll.
            model.setId(cr.getString(cr.getColumnIndex("sc_id")));
            model.setName(cr.getString(cr.getColumnIndex("name")));
            model.setLxCode(cr.getString(cr.getColumnIndex("lx_code")));
            model.setClassifySubCode(cr.getString(cr.getColumnIndex("classify_sub_code")));
            model.setClassifySubName(cr.getString(cr.getColumnIndex("classify_sub_name")));
            model.setDownloadBaseUrl(cr.getString(cr.getColumnIndex("download_base_url")));
            model.setDownloadPath(cr.getString(cr.getColumnIndex("download_path")));
            model.setDownloadThumbnailpath(cr.getString(cr.getColumnIndex("download_thumbnail_path")));
            model.setDownloadTime(cr.getString(cr.getColumnIndex("download_time")));
            model.setSize(cr.getInt(cr.getColumnIndex("size")));
            model.setmVersion(cr.getString(cr.getColumnIndex("version")));
            models.add(model);
        }
        cr.close();
        allmodels = models;
        return models;
    }

    public PropScModel querById(String id) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from sc_prop where sc_id=?");
        SQLiteDatabase db = this.getDB();
        PropScModel model = null;
        // The id is bound as a parameter, so a null id becomes the text null. If several rows
        // match, the last one read wins; if none match, the result stays null.
        Cursor cr = db.rawQuery(sql.toString(), new String[]{String.valueOf(id)});
        while (cr.moveToNext()) {
            model = new PropScModel();
            model.setId(cr.getString(cr.getColumnIndex("sc_id")));
            model.setName(cr.getString(cr.getColumnIndex("name")));
            model.setLxCode(cr.getString(cr.getColumnIndex("lx_code")));
            model.setClassifySubCode(cr.getString(cr.getColumnIndex("classify_sub_code")));
            model.setClassifySubName(cr.getString(cr.getColumnIndex("classify_sub_name")));
            model.setDownloadBaseUrl(cr.getString(cr.getColumnIndex("download_base_url")));
            model.setDownloadPath(cr.getString(cr.getColumnIndex("download_path")));
            model.setDownloadThumbnailpath(cr.getString(cr.getColumnIndex("download_thumbnail_path")));
            model.setDownloadTime(cr.getString(cr.getColumnIndex("download_time")));
            model.setSize(cr.getInt(cr.getColumnIndex("size")));
            model.setmVersion(cr.getString(cr.getColumnIndex("version")));
        }
        cr.close();
        return model;
    }

    public List<ScModel> queryDownAll() {
        List<ScModel> models = new ArrayList<ScModel>();
        SQLiteDatabase db = this.getDB();
        // Leaves out rows whose lx_code is SFL003999 or prop_default. LIKE with no wildcard
        // compares the whole value, ASCII case-insensitively by SQLite default. A NULL lx_code
        // also drops out, because the comparison yields NULL.
        Cursor cr = db.query("sc_prop", null, "lx_code not like 'SFL003999' and lx_code not like 'prop_default'", null, null, null, "download_time desc", null);
        while (cr.moveToNext()) {
            PropScModel model = new PropScModel();
            model.setId(cr.getString(cr.getColumnIndex("sc_id")));
            model.setName(cr.getString(cr.getColumnIndex("name")));
            model.setLxCode(cr.getString(cr.getColumnIndex("lx_code")));
            model.setClassifySubCode(cr.getString(cr.getColumnIndex("classify_sub_code")));
            model.setClassifySubName(cr.getString(cr.getColumnIndex("classify_sub_name")));
            model.setDownloadBaseUrl(cr.getString(cr.getColumnIndex("download_base_url")));
            model.setDownloadPath(cr.getString(cr.getColumnIndex("download_path")));
            model.setDownloadThumbnailpath(cr.getString(cr.getColumnIndex("download_thumbnail_path")));
            model.setDownloadTime(cr.getString(cr.getColumnIndex("download_time")));
            model.setSize(cr.getInt(cr.getColumnIndex("size")));
            model.setmVersion(cr.getString(cr.getColumnIndex("version")));
            models.add(model);
        }
        cr.close();
        return models;
    }

    @Override
    public int clear() {
        SQLiteDatabase db = this.getDB();
        // Deletes every row and returns how many were removed.
        return db.delete("sc_prop", null, null);
    }

    public List<PropScModel> getModelsByCatalog(String catalog) {
        // The three groups are built together on the first request. Any other catalog name never
        // becomes a key, so each such call rebuilds the groups and gets null.
        if (!mNameToModels.containsKey(catalog)) {
            if (allmodels == null) {
                allmodels = queryAll();
            }

            List<PropScModel> models = new ArrayList<PropScModel>();
            List<PropScModel> modelsSFL003999 = new ArrayList<PropScModel>();
            List<PropScModel> modelsDown = new ArrayList<PropScModel>();
            // Each row lands in exactly one group: prop_default and SFL003999 by exact match, and
            // everything else, including a null lx_code, in down. For example, codes
            // [prop_default, X, SFL003999, Y] give groups of sizes 1, 1 and 2.
            for (PropScModel model : allmodels) {
                if ("prop_default".equals(model.getLxCode())) {
                    models.add(model);
                } else if ("SFL003999".equals(model.getLxCode())) {
                    modelsSFL003999.add(model);
                } else {
                    modelsDown.add(model);
                }
            }
            mNameToModels.put("prop_default", models);
            mNameToModels.put("SFL003999", modelsSFL003999);
            mNameToModels.put("down", modelsDown);
        }
        return mNameToModels.get(catalog);
    }
}
