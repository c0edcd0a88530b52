/*
 * Supplies the PostgreSQL version of the table-metadata SQL and connection settings, which DbType
 * looks up under key 2. Its queries read the pg_tables, pg_views, pg_class, pg_attribute and
 * pg_type catalogs and return plain strings for the caller to run. Only the column query takes
 * input, and it quotes that input into the SQL text.
 */
package com.calnelor.prd.db.type;

import org.springframework.stereotype.Component;

@Component
public class PostgreSQLMetaInterfaceImplJdbc extends JdbcTableMetaInterface {

    @Override
    public int dbType() {
        // Key for this bean in DbType's map; no other bean may return 2.
        return 2;
    }

    @Override
    public String getDataSourceTablesSql() {
        // Skips names that begin with pg, or with sql plus any one character, since _ is a LIKE
        // wildcard. The aliases are unquoted, so PostgreSQL folds them to lower case and the
        // result columns come back as tablecomment and tablename.
        return "SELECT\n" +
                "\ttablename tableComment,\n" +
                "\ttablename tableName \n" +
                "FROM\n" +
                "\tpg_tables \n" +
                "WHERE\n" +
                "\ttablename NOT LIKE 'pg%' \n" +
                "\tAND tablename NOT LIKE 'sql_%' \n" +
                "ORDER BY\n" +
                "\ttablename;";
    }

    @Override
    public String getDataSourceTableFieldsSql(String tableName) {
        // Filters by relname alone, so same-named tables in several schemas all add rows; attnum >
        // 0 drops system columns.
        String sql = "SELECT\n" +
                "\tcol_description ( a.attrelid, a.attnum ) AS columnComment,\n" +
                "\tpg_type.typname AS dataType,\n" +
                "\ta.attname AS columnName,\n" +
                "\ta.attnotnull AS notnull,\n" +
                "\ta.attnum AS ordinalPosition \n" +
                "FROM\n" +
                "\tpg_class AS c,\n" +
                "\tpg_attribute AS a\n" +
                "\tINNER JOIN pg_type ON pg_type.oid = a.atttypid \n" +
                "WHERE\n" +
                "\tc.relname = '%s' \n" +
                "\tAND a.attrelid = c.oid \n" +
                "\tAND a.attnum > 0;";

        // escape quotes so the name stays inside the string literal
        String escapedName = tableName == null ? null : tableName.replace("'", "''");
        // Doubling quotes turns O'Brien into O''Brien; a null name becomes the text null in the
        // query.
        return String.format(sql, escapedName);
    }

    @Override
    public String getDataSourceViewsSql() {
        // Lists only views in the public schema; the quoted aliases keep their camel case.
        return "SELECT\n"+
                "\tviewname \"tableName\",\n" +
                "\tviewname \"tableComment\" \n" +
                "FROM\n" +
                "\tpg_views \n" +
                "WHERE\n" +
                "\tschemaname = 'public';";
    }

    @Override
    public String getAllTablesAndFieldsSQL() {
        // Lists each column of every public table and view, ordered by relation name so each
        // relation's columns sit together. Duplicate names from the union all do not change the IN
        // test.
        String sql =
                "SELECT\n" +
                        "  c.relname as table_name,\n" +
                        "  a.attname AS column_name\n" +
                        "FROM\n" +
                        "  pg_class AS c,\n" +
                        "  pg_attribute AS a\n" +
                        "  INNER JOIN pg_type ON pg_type.oid = a.atttypid\n" +
                        "WHERE\n" +
                        "  c.relname in (SELECT tablename as table_name\n" +
                        "                FROM\n" +
                        "                  pg_tables\n" +
                        "                WHERE\n" +
                        "                  schemaname = 'public'\n" +
                        "                union all\n" +
                        "                SELECT viewname as table_name\n" +
                        "                FROM\n" +
                        "                  pg_views\n" +
                        "                WHERE\n" +
                        "                  schemaname = 'public'\n" +
                        "  )\n" +
                        "  AND a.attrelid = c.oid\n" +
                        "  AND a.attnum > 0\n" +
                        "order by c.relname";

        return sql;
    }

    @Override
    public String url(String host, int port, String databaseName, String username, String password) {
        return String.format("jdbc:postgresql://%s:%s/%s", host, port, databaseName);
    }

    @Override
    public String driverClassName() {
        return "org.postgresql.Driver";
    }

    @Override
    public String validationQuery() {
        return "select version()";
    }
}
