/*
 * Supplies JDBC connections to the report engine's SQL data factory. The data source is looked up
 * by name in PrptDbService, which is fetched from the engine's object factory on every call.
 */
package com.calnelor.prd.engine.conn;

import com.calnelor.prd.engine.db.PrptDbService;

import java.sql.Connection;
import java.sql.SQLException;

import org.pentaho.reporting.engine.classic.core.ClassicEngineBoot;
import org.pentaho.reporting.engine.classic.core.modules.misc.datafactory.sql.ConnectionProvider;

/**
 * 按数据源名称从 PrptDbService(数据源隔离层)取连接
 */
public class PrptDbConnectionProvider implements ConnectionProvider {

    private static final long serialVersionUID = 1L;

    private final String dataSourceName;

    public PrptDbConnectionProvider(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * 用户名密码由托管数据源决定, 参数不使用
     */
    @Override
    public Connection createConnection(String user, String password) throws SQLException {
        // The service is resolved per call rather than kept in a field, so the provider itself
        // holds only the data source name.
        PrptDbService dbService = ClassicEngineBoot.getInstance().getObjectFactory().get(PrptDbService.class);
        return dbService.getSource(dataSourceName).getConnection();
    }

    @Override
    public Object getConnectionHash() {
        // Identifies connections by class name plus data source name, so two providers for the
        // same name, for example sales, produce equal hashes.
        return PrptDbConnectionProvider.class.getName() + ":" + dataSourceName;
    }
}
