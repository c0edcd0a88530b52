/*
 * Parses the jndi element of a SQL data source and treats its path text as a data source name in
 * PrptDbService, with no JNDI lookup. startParsing has to run before getProvider, because until
 * then the name passed on is null.
 */
package com.calnelor.prd.engine.conn.jndi;

import com.calnelor.prd.engine.conn.PrptDbConnectionProvider;

import org.pentaho.reporting.engine.classic.core.modules.misc.datafactory.sql.ConnectionProvider;
import org.pentaho.reporting.engine.classic.core.modules.parser.data.sql.ConnectionReadHandler;
import org.pentaho.reporting.libraries.xmlns.parser.AbstractXmlReadHandler;
import org.pentaho.reporting.libraries.xmlns.parser.ParseException;
import org.w3c.dom.Element;

/**
 * sql 数据源的 jndi 元素: &lt;sql:jndi&gt;&lt;sql:path&gt;名称&lt;/sql:path&gt;&lt;/sql:jndi&gt;
 * 以 jndi 路径为名称从 PrptDbService 取连接.
 */
public class JndiConnectionReadHandler extends AbstractXmlReadHandler implements ConnectionReadHandler {

    private static final String SQL_NAMESPACE = "http://jfreereport.sourceforge.net/namespaces/datasources/sql";

    private String path;

    @Override
    protected void startParsing(Element element) throws ParseException {
        // Reads the text of the path child in the SQL namespace.
        path = getChildText(element, SQL_NAMESPACE, "path");
    }

    @Override
    public ConnectionProvider getProvider() {
        // Builds a new provider on each call. getObject delegates here, so this provider is what
        // the parser receives.
        return new PrptDbConnectionProvider(path);
    }

    @Override
    public Object getObject() {
        return getProvider();
    }
}
