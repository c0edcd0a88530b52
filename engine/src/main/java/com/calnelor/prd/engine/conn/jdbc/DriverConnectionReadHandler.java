/*
 * Parses the connection element of a SQL data source in a report definition, collecting every
 * name/value property found under its properties children. It does not build a driver connection
 * from those properties. Instead it hands the parser a PrptDbConnectionProvider keyed by the saved
 * connection-name property, and the named data source in PrptDbService supplies the connection.
 */
package com.calnelor.prd.engine.conn.jdbc;

import com.calnelor.prd.engine.conn.PrptDbConnectionProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.modules.misc.datafactory.sql.ConnectionProvider;
import org.pentaho.reporting.engine.classic.core.modules.parser.data.sql.ConnectionReadHandler;
import org.pentaho.reporting.libraries.xmlns.parser.AbstractXmlReadHandler;
import org.pentaho.reporting.libraries.xmlns.parser.ParseException;
import org.w3c.dom.Element;

/**
 * sql 数据源的 connection 元素(properties).
 * 不直接用 url 连接, 而以 Report Designer 写在连接属性中的连接名称(::pentaho-reporting::name)
 * 从 PrptDbService 取连接.
 */
public class DriverConnectionReadHandler extends AbstractXmlReadHandler implements ConnectionReadHandler {

    private static final String SQL_NAMESPACE = "http://jfreereport.sourceforge.net/namespaces/datasources/sql";
    /**
     * Report Designer 保存的连接名称属性
     */
    public static final String CONNECTION_NAME_PROPERTY = "::pentaho-reporting::name";

    /**
     * Keeps insertion order. When a property name repeats, the later property's text replaces the
     * earlier one.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();

    @Override
    protected void startParsing(Element element) throws ParseException {
        for (Element propertiesElement : getChildElements(element, SQL_NAMESPACE, "properties")) {
            for (Element property : getChildElements(propertiesElement, SQL_NAMESPACE, "property")) {
                // The text is trimmed, so whitespace or line breaks around it in the XML do not
                // become part of the value.
                properties.put(property.getAttribute("name"), property.getTextContent().trim());
            }
        }
    }

    @Override
    public ConnectionProvider getProvider() {
        // Builds a new provider on each call. Only the connection-name property is used; the other
        // collected properties play no part.
        return new PrptDbConnectionProvider(properties.get(CONNECTION_NAME_PROPERTY));
    }

    @Override
    public Object getObject() {
        return getProvider();
    }
}
