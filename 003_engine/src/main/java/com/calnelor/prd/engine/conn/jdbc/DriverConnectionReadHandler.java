package com.calnelor.prd.engine.conn.jdbc;

import com.calnelor.prd.engine.conn.PrptDbConnectionProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.modules.misc.datafactory.sql.ConnectionProvider;
import org.pentaho.reporting.engine.classic.core.modules.parser.data.sql.ConnectionReadHandler;
import org.pentaho.reporting.libraries.xmlns.parser.AbstractXmlReadHandler;
import org.pentaho.reporting.libraries.xmlns.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * sql 数据源的 connection 元素(url, properties).
 * 不直接用 url 连接, 而以 Report Designer 写在连接属性中的连接名称(::pentaho-reporting::name)
 * 从 PrptDbService 取连接.
 */
public class DriverConnectionReadHandler extends AbstractXmlReadHandler implements ConnectionReadHandler {

    private static final Logger log = LoggerFactory.getLogger(DriverConnectionReadHandler.class);
    private static final String SQL_NAMESPACE = "http://jfreereport.sourceforge.net/namespaces/datasources/sql";
    /**
     * Report Designer 保存的连接名称属性
     */
    public static final String CONNECTION_NAME_PROPERTY = "::pentaho-reporting::name";

    private String url;
    private final Map<String, String> properties = new LinkedHashMap<>();

    @Override
    protected void startParsing(Element element) throws ParseException {
        url = getChildText(element, SQL_NAMESPACE, "url");
        for (Element propertiesElement : getChildElements(element, SQL_NAMESPACE, "properties")) {
            for (Element property : getChildElements(propertiesElement, SQL_NAMESPACE, "property")) {
                properties.put(property.getAttribute("name"), property.getTextContent().trim());
            }
        }
        if (getConnectionName() == null) {
            log.warn("连接缺少名称属性 {}: {}", CONNECTION_NAME_PROPERTY, url);
        }
    }

    private String getConnectionName() {
        String name = properties.get(CONNECTION_NAME_PROPERTY);
        return name == null || name.isEmpty() ? null : name;
    }

    @Override
    public ConnectionProvider getProvider() {
        return new PrptDbConnectionProvider(getConnectionName());
    }

    @Override
    public Object getObject() {
        return getProvider();
    }
}
