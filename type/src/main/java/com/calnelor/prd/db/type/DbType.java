/*
 * Collects every JdbcTableMetaInterface bean from the Spring context and indexes it by its
 * dbType() key, so callers can fetch the SQL and connection settings for a database kind by
 * number. Lookups work only after Spring has called afterPropertiesSet to fill the map.
 */
package com.calnelor.prd.db.type;

import com.calnelor.bi.commons.webutils.ApplicationContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DbType implements InitializingBean {

    @Autowired
    private ApplicationContextHolder applicationContextHolder;

    private Map<Integer /* dbType */, JdbcTableMetaInterface> jdbcTableMetaInterfaceMap;

    public DbType() {

    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Map<String, JdbcTableMetaInterface> beansOfType = ApplicationContextHolder.getApplicationContext()
                .getBeansOfType(JdbcTableMetaInterface.class);

        jdbcTableMetaInterfaceMap = new HashMap<>();

        for (JdbcTableMetaInterface value : beansOfType.values()) {
            // A second bean returning the same dbType() replaces the first, so each key must be
            // unique.
            jdbcTableMetaInterfaceMap.put(value.dbType(), value);
        }
    }

    /**
     * Returns null for a type no bean registered.
     */
    public JdbcTableMetaInterface getJdbcTableMeta(int type) {
        return jdbcTableMetaInterfaceMap.get(type);
    }
}
