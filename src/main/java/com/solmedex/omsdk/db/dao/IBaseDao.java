/*
 * Declares the generic record operations the DAOs implement: writes report success as a boolean,
 * queries return models or lists, and clear returns an int.
 */
package com.solmedex.omsdk.db.dao;

import java.util.List;
import java.util.Map;

public interface IBaseDao<T> {
    boolean insert(T entity);
    boolean delete(T where,Map<String,Object> conditionMap);
    boolean update(T entity,Map<String,Object> conditionMap);
    T querySingle(Map<String,Object> conditionMap);
    List<T> queryByCondition(Map<String,Object> conditionMap);
    boolean hasRecord(Map<String,Object> conditionMap);
    int clear();
    List<T> queryAll();
}
