/*
 * Gives every DAO the shared database handle and a default result for each IBaseDao operation. The
 * helper is fetched once, from the LocalDataManager singleton, when the DAO is constructed.
 */
package com.solmedex.omsdk.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solmedex.omsdk.db.DataBaseHelper;
import com.solmedex.omsdk.db.LocalDataManager;

import java.util.List;
import java.util.Map;

public class BaseDao<T> implements IBaseDao<T> {
    private Context mContext;
    private DataBaseHelper mDBHelper;

    public BaseDao(Context context) {
        this.mContext = context;
        mDBHelper = LocalDataManager.getInstance().getDataBaseHelper();
    }

    /**
     * Each call asks the helper for its readable database, and the subclasses send their inserts,
     * updates and deletes through this same handle.
     */
    protected SQLiteDatabase getDB() {
        return mDBHelper.getReadableDatabase();
    }

    /**
     * Any operation a subclass does not override reports failure or absence here: false, null or
     * 0.
     */
    @Override
    public boolean insert(T entity) {
        return false;
    }

    @Override
    public boolean delete(T where,Map<String, Object> conditionMap) {
        return false;
    }

    @Override
    public boolean update(T entity,Map<String, Object> conditionMap) {
        return false;
    }

    @Override
    public T querySingle(Map<String, Object> conditionMap) {
        return null;
    }

    @Override
    public List<T> queryByCondition(Map<String, Object> conditionMap) {
        return null;
    }

    @Override
    public boolean hasRecord(Map<String, Object> conditionMap) {
        return false;
    }

    @Override
    public int clear() {
        return 0;
    }

    @Override
    public List<T> queryAll() {
        return null;
    }
}
