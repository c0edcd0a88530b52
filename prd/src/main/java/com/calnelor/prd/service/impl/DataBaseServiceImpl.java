/*
 * Implements database configuration management over DatabaseDao and DbType. Create and update
 * build a DTO whose available flag comes from a live connection test through the JDBC metadata
 * handler for the chosen type, so saving opens a connection first. A configuration whose test
 * returns false is still saved, marked unavailable. Listings and new entries are scoped to the
 * current user's auth source and tenant, while update, delete and the existence check work by id
 * and name only.
 */
package com.calnelor.prd.service.impl;

import com.calnelor.bi.commons.jdk.util.UUIDUtil;
import com.calnelor.prd.dao.DatabaseDao;
import com.calnelor.prd.db.type.DbType;
import com.calnelor.prd.db.type.JdbcTableMetaInterface;
import com.calnelor.prd.dto.DataBaseDto;
import com.calnelor.prd.engine.bean.PrptDbDetail;
import com.calnelor.prd.service.DataBaseService;
import com.calnelor.prd.uilts.UserInfoUtil;
import com.calnelor.prd.view.params.DataBaseParam;
import com.calnelor.prd.vo.DataBaseTypeVo;
import com.calnelor.prd.vo.DataBaseVo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataBaseServiceImpl implements DataBaseService {
    private static final Logger log = LoggerFactory.getLogger(DataBaseServiceImpl.class);

    @Autowired
    private DatabaseDao dataBaseDao;

    @Autowired
    private DbType dbType;

    @Override
    public List<DataBaseTypeVo> getAllDataBaseType() {
        return dataBaseDao.getAllDataBaseType();
    }

    @Override
    public PrptDbDetail getDataBaseDetailById(String id) {
        return dataBaseDao.getDataBaseDetailById(id);
    }

    @Override
    public boolean testDataBaseConfig(DataBaseParam dataBaseParam) {
        // The metadata handler is chosen by the request's database type id.
        JdbcTableMetaInterface jdbcTableMeta = dbType.getJdbcTableMeta(dataBaseParam.getIdDataBaseType());
        return jdbcTableMeta.testDataSource(dataBaseParam.getHostName(), dataBaseParam.getPort(), dataBaseParam.getDatabaseName(), dataBaseParam.getUsername(), dataBaseParam.getPassword(), null);
    }

    @Override
    public List<DataBaseVo> getAllDataBase(String name) {
        return dataBaseDao.getAllDataBase(name, UserInfoUtil.getAuthSource(), UserInfoUtil.getTenantCode());
    }

    @Override
    public boolean createDataBase(DataBaseParam dataBaseParam) {
        DataBaseDto dataBaseDto = convertToDataBaseDto(dataBaseParam);
        // Each create gets a fresh UUID, and its owning platform and tenant come from the current
        // user, not from the request.
        dataBaseDto.setId(UUIDUtil.gen());
        dataBaseDto.setBelongPlatform(UserInfoUtil.getAuthSource());
        dataBaseDto.setBelongTenant(UserInfoUtil.getTenantCode());
        dataBaseDao.createDataBase(dataBaseDto);
        return true;
    }

    private DataBaseDto convertToDataBaseDto(DataBaseParam dataBaseParam) {
        DataBaseDto dataBaseDto = new DataBaseDto();
        dataBaseDto.setDatabaseName(dataBaseParam.getDatabaseName());
        dataBaseDto.setHostName(dataBaseParam.getHostName());
        dataBaseDto.setIdDataBaseType(dataBaseParam.getIdDataBaseType());
        dataBaseDto.setName(dataBaseParam.getName());
        dataBaseDto.setPassword(dataBaseParam.getPassword());
        dataBaseDto.setPort(dataBaseParam.getPort());
        dataBaseDto.setUsername(dataBaseParam.getUsername());
        // Runs the connection test during conversion, so both create and update pay for it.
        dataBaseDto.setAvailable(testDataBaseConfig(dataBaseParam));
        log.info("数据库配置是否可用：" + dataBaseDto.isAvailable());
        return dataBaseDto;
    }

    @Override
    public boolean updateDataBase(DataBaseParam dataBaseParam) {
        DataBaseDto dataBaseDto = convertToDataBaseDto(dataBaseParam);
        // Keeps the request's id; unlike create, no platform or tenant is set on this DTO.
        dataBaseDto.setId(dataBaseParam.getId());
        dataBaseDao.updateDataBase(dataBaseDto);
        // Returns true whenever the DAO call returns normally.
        return true;
    }

    @Override
    public boolean deleteDataBase(String id) {
        dataBaseDao.deleteDataBase(id);
        return true;
    }

    @Override
    public boolean hasDataBaseExists(String name, String databaseId) {
        // The DAO takes the id first and the name second, the reverse of this method's parameters;
        // any count above zero means the name is taken.
        return dataBaseDao.hasDataBaseExists(databaseId, name) > 0;
    }

}
