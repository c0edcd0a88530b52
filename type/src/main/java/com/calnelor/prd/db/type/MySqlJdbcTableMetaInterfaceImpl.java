/*
 * Supplies the MySQL version of the table-metadata SQL and connection settings, which DbType looks
 * up under key 1. Table and column lists are read from information_schema.
 */
package com.calnelor.prd.db.type;

import org.springframework.stereotype.Component;

@Component
public class MySqlJdbcTableMetaInterfaceImpl extends JdbcTableMetaInterface {

    @Override
    public int dbType() {
        // Key for this bean in DbType's map; no other bean may return 1.
        return 1;
    }

    @Override
    public String getDataSourceTablesSql() {
        // Returns base tables and views from every schema the connection can see; a blank or
        // whitespace-only comment falls back to the table name as tableComment.
        return "SELECT\n" +
                "\ttable_name AS tableName,\n" +
                "CASE\n\t\n" +
                "\tWHEN trim(table_comment)='' THEN\n" +
                "\ttable_name ELSE table_comment \n" +
                "\tEND AS tableComment \n" +
                "FROM\n" +
                "\tinformation_schema.TABLES \n" +
                "WHERE\n" +
                "\ttable_type = 'base table' \n" +
                "OR table_type = 'view';";
    }

    @Override
    public String getDataSourceTableFieldsSql(String tableName) {
        String sql = "SELECT\n" +
                "\tcolumn_name AS columnName,\n" +
                "\tordinal_position AS ordinalPosition,\n" +
                "\tis_nullable,\n" +
                "\tdata_type AS dataType,\n" +
                "\tcharacter_maximum_length AS length,\n" +
                "\tcolumn_comment AS columnComment \n" +
                "FROM\n" +
                "\tinformation_schema.COLUMNS \n" +
                "WHERE\n" +
                "\ttable_name = '%s';";

        // escape backslashes and quotes so the name stays inside the string literal
        String escapedName = tableName == null ? null : tableName.replace("\\", "\\\\").replace("'", "''");
        // By default MySQL treats a backslash in a string literal as an escape, so backslashes are
        // doubled along with quotes: a\b'c becomes a\\b''c.
        return String.format(sql, escapedName);

    }

    @Override
    public String getDataSourceViewsSql() {
        return null;
    }

    @Override
    public String getAllTablesAndFieldsSQL() {
        // Joins on table name only, without schema, so a name used in several schemas pairs each
        // column with every matching table row.
        String sql =
                "select\n" +
                        "  t.table_name  as table_name,\n" +
                        "  c.column_name as column_name\n" +
                        "from information_schema.COLUMNS c\n" +
                        "  left join information_schema.TABLES t on t.table_name = c.table_name\n" +
                        "WHERE\n" +
                        "  table_type = 'base table'\n" +
                        "  OR table_type = 'view'";

        return sql;
    }

    @Override
    public String url(String host, int port, String databaseName, String username, String password) {
        return String.format("jdbc:mysql://%s:%s/%s?useUnicode=true&characterEncoding=gbk&serverTimezone=Hongkong",
                host, port, databaseName);
    }

    @Override
    public String driverClassName() {
        return "com.mysql.cj.jdbc.Driver";
    }

    @Override
    public String validationQuery() {
        return "SELECT 1";
    }
}
