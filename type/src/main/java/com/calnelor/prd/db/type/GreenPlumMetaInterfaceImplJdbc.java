/*
 * Supplies the Greenplum version of the table-metadata SQL and connection settings, which DbType
 * looks up under key 3. The query builders read PostgreSQL-style catalogs (pg_tables, pg_views,
 * pg_class, pg_attribute, pg_type) and return plain strings for the caller to run. Only the column
 * query takes input, and it quotes that input into the SQL text.
 */
package com.calnelor.prd.db.type;

import org.springframework.stereotype.Component;

@Component
public class GreenPlumMetaInterfaceImplJdbc extends JdbcTableMetaInterface {

    @Override
    public int dbType() {
        // Key for this bean in DbType's map; no other bean may return 3.
        return 3;
    }

    @Override
    public String getDataSourceTablesSql() {
        // Skips names that begin with pg, or with sql followed by any one character, since _ is a
        // LIKE wildcard, so sqlite is skipped too. The double-quoted aliases keep their camel case
        // instead of folding to lower case.
        return "SELECT\n" +
                "\ttablename \"tableComment\",\n" +
                "\ttablename \"tableName\" \n" +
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
        // Matches on relname alone, so same-named tables in different schemas all add rows; attnum
        // > 0 leaves out system columns.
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
        // Doubling quotes turns O'Brien into O''Brien. A null name is formatted as the text null,
        // so the query then looks for a table named null.
        return String.format(sql, escapedName);
    }

    @Override
    public String getDataSourceViewsSql() {
        return "SELECT\n"+
                "\tviewname tableName,\n" +
                "\tviewname tableComment \n" +
                "FROM\n" +
                "\tpg_views \n" +
                "WHERE\n" +
                "\tschemaname = 'public';";
    }

    @Override
    public String getAllTablesAndFieldsSQL() {
        // Pairs each column with its relation for every table and view in the public schema,
        // sorted by relation name so each relation's columns come together.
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
        return String.format("jdbc:pivotal:greenplum://%s:%s;DatabaseName=%s", host, port, databaseName);
    }

    @Override
    public String driverClassName() {
        return "com.pivotal.jdbc.GreenplumDriver";
    }

    @Override
    public String validationQuery() {
        return "select version()";
    }
}
