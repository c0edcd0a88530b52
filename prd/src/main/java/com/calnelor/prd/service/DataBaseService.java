/*
 * Contract for managing stored database connection configurations and their types, including a
 * connection test and a name check; the implementation scopes listings and new entries to the
 * current user's platform and tenant.
 */
package com.calnelor.prd.service;

import com.calnelor.prd.engine.bean.PrptDbDetail;
import com.calnelor.prd.view.params.DataBaseParam;
import com.calnelor.prd.vo.DataBaseTypeVo;
import com.calnelor.prd.vo.DataBaseVo;

import java.util.List;

public interface DataBaseService {
    List<DataBaseTypeVo> getAllDataBaseType();

    PrptDbDetail getDataBaseDetailById(String id);

    boolean testDataBaseConfig(DataBaseParam dataBaseParam);

    List<DataBaseVo> getAllDataBase(String name);

    boolean createDataBase(DataBaseParam createDataBaseParam);

    boolean updateDataBase(DataBaseParam updateDataBaseParam);

    boolean deleteDataBase(String id);

    boolean hasDataBaseExists(String name, String databaseId);
}
