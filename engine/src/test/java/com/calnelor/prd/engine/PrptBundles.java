/*
 * Builds .prpt zip files for the tests. Static factories choose an SQL data source, a Kettle data
 * source or none, and fluent methods add parameters, a limit, a sub-report and raw entries, all
 * kept in insertion-ordered maps. write then adds the data source and data definition, builds the
 * manifest from every recorded mime type and zips every entry into the file. Helper methods
 * produce the connection, parameter and transformation XML and escape text placed inside XML.
 */
package com.calnelor.prd.engine;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * 测试用 .prpt 生成: 写出 BundleReportReader 读取的布局(manifest, datadefinition.xml, 数据源, layout.xml 子报表).
 * 主报表查询名为 "Query 1".
 */
public final class PrptBundles {

    /**
     * Query name of the main report's data source; tests also look up the no-style Excel sheet by
     * this name.
     */
    public static final String QUERY = "Query 1";
    private static final String DATA_NS = "http://reporting.pentaho.org/namespaces/engine/classic/bundle/data/1.0";
    private static final String SQL_NS = "http://jfreereport.sourceforge.net/namespaces/datasources/sql";
    private static final String KETTLE_NS = "http://jfreereport.sourceforge.net/namespaces/datasources/kettle";
    private static final String ATTR_NS = "http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core";

    /**
     * Zip path to content; insertion order is the order of entries in the archive.
     */
    private final Map<String, byte[]> entries = new LinkedHashMap<>();
    /**
     * Zip path to media type for the manifest; the manifest itself is never recorded here.
     */
    private final Map<String, String> mimeTypes = new LinkedHashMap<>();
    /**
     * Concatenated parameter XML, where an empty string means no parameters.
     */
    private String parameters = "";
    /**
     * Null for report(), in which case write adds no data source and no data-source reference.
     */
    private String dataSource;
    /**
     * Row limit written into the main data definition; it stays 0 unless limit() is called.
     */
    private int limit;

    /** 无数据源的报表(只有参数或资源) */
    public static PrptBundles report() {
        return new PrptBundles();
    }

    /** SQL 数据源: connection 为 {@link #jndi} 或 {@link #connection} 的结果 */
    public static PrptBundles sql(String connection, String query) {
        PrptBundles bundle = new PrptBundles();
        bundle.dataSource = sqlDataSource(connection, QUERY, query);
        return bundle;
    }

    /** Kettle 数据源: 运行 ktr 中名为 step 的步骤 */
    public static PrptBundles kettle(String ktr, String step) {
        PrptBundles bundle = new PrptBundles();
        // The Kettle data source names its query QUERY and runs step from query.ktr, which is
        // added next under datasources/.
        bundle.dataSource = "<kettle:kettle-datasource xmlns:kettle=\"" + KETTLE_NS + "\"><kettle:query-file name=\""
                + QUERY + "\" filename=\"query.ktr\" step=\"" + step + "\"/></kettle:kettle-datasource>";
        return bundle.entry("datasources/query.ktr", "text/xml", ktr.getBytes(StandardCharsets.UTF_8));
    }

    public static String jndi(String name) {
        // Returns only the connection element; sql wraps it in the full data source.
        return "<sql:jndi><sql:path>" + name + "</sql:path></sql:jndi>";
    }

    /** Report Designer 的原生连接; url 不被使用, 连接按名称取 */
    public static String connection(String name, String url) {
        // The connection name goes into the ::pentaho-reporting::name property. The driver and
        // user are fixed, and the URL is escaped for XML.
        return "<sql:connection><sql:driver>com.mysql.cj.jdbc.Driver</sql:driver><sql:url>" + escape(url)
                + "</sql:url><sql:properties><sql:property name=\"::pentaho-reporting::name\">" + name
                + "</sql:property><sql:property name=\"user\">nobody</sql:property></sql:properties></sql:connection>";
    }

    /** 参数定义; attributes 为 名称, 值 成对(label, parameter-render-type, data-format, hidden) */
    public static String plain(String name, String type, boolean mandatory, String defaultValue, String... attributes) {
        // Plain parameters carry no extra XML attributes.
        return parameter("plain-parameter", name, type, mandatory, defaultValue, "", attributes);
    }

    public static String list(String name, String type, boolean multi, boolean strict, String defaultValue, String... attributes) {
        // List parameters are always written with mandatory false.
        return parameter("list-parameter", name, type, false, defaultValue,
                " allow-multi-selection=\"" + multi + "\" strict-values=\"" + strict + "\"", attributes);
    }

    /** .ktr: 一个连接与一个 TableInput 步骤 "Table input" */
    public static String ktr(String connection, String type, String host, int port, String database,
                             String user, String password, String sql) {
        // Only the SQL is escaped; every other value goes into the XML as given.
        return "<transformation><connection><name>" + connection + "</name><server>" + host + "</server><type>" + type
                + "</type><access>Native</access><database>" + database + "</database><port>" + port
                + "</port><username>" + user + "</username><password>" + password + "</password></connection>"
                + "<step><name>Table input</name><type>TableInput</type><connection>" + connection
                + "</connection><sql>" + escape(sql) + "</sql></step></transformation>";
    }

    /** 1x1 的 png 图片 */
    public static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public PrptBundles parameters(String... definitions) {
        // Replaces any earlier definitions instead of adding to them.
        parameters = String.join("", definitions);
        return this;
    }

    public PrptBundles limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** item band 中的子报表(文件夹 sub/), 查询名 queryName, ${列名} 取主报表行的值 */
    public PrptBundles subReport(String connection, String queryName, String query) {
        // Puts the sub-report in the item band so it runs once per master row. A second subReport
        // call overwrites these same entries.
        xml("layout.xml", "<layout:layout xmlns:layout=\"http://reporting.pentaho.org/namespaces/engine/classic/bundle/layout/1.0\">"
                + "<layout:item-band><layout:sub-report name=\"sub\" href=\"sub/\"/></layout:item-band></layout:layout>");
        xml("sub/datasources/ds.xml", sqlDataSource(connection, queryName, query));
        // The sub-report's definition has no parameters and limit 0.
        return xml("sub/datadefinition.xml", definition("", queryName, 0));
    }

    public PrptBundles entry(String path, String mimeType, byte[] data) {
        // Both maps are keyed by path, so a repeated path replaces the earlier content and type.
        entries.put(path, data);
        mimeTypes.put(path, mimeType);
        return this;
    }

    public File write(File file) throws IOException {
        // The main data source is added only at write time, from whatever the factory stored.
        if (dataSource != null) {
            xml("datasources/ds.xml", dataSource);
        }
        if (dataSource != null || !parameters.isEmpty()) {
            // Without a data source, the definition holds only parameters; query is passed as
            // null, so no data-source element is written.
            xml("datadefinition.xml", definition(parameters, dataSource == null ? null : QUERY, limit));
        }
        // The root entry marks the archive as a Pentaho classic report.
        StringBuilder manifest = new StringBuilder("<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
                + "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"application/vnd.pentaho.reporting.classic\"/>");
        mimeTypes.forEach((path, type) -> manifest.append("<manifest:file-entry manifest:full-path=\"").append(escape(path))
                .append("\" manifest:media-type=\"").append(type).append("\"/>"));
        // The manifest is added to entries but not to mimeTypes, so it does not list itself.
        entries.put("META-INF/manifest.xml", manifest.append("</manifest:manifest>").toString().getBytes(StandardCharsets.UTF_8));
        // try-with-resources finishes the zip and closes the file even if a write fails.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return file;
    }

    private PrptBundles xml(String path, String xml) {
        return entry(path, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String definition(String parameters, String query, int limit) {
        // A null query leaves out the data-source element; otherwise it refers to
        // datasources/ds.xml with the given query name and limit.
        return "<data:data-definition xmlns:data=\"" + DATA_NS + "\"><data:parameter-definition>" + parameters
                + "</data:parameter-definition>" + (query == null ? "" : "<data:data-source ref=\"datasources/ds.xml\" report-query=\""
                + query + "\" limit=\"" + limit + "\"/>") + "</data:data-definition>";
    }

    private static String sqlDataSource(String connection, String queryName, String query) {
        return "<sql:sql-datasource xmlns:sql=\"" + SQL_NS + "\">" + connection + "<sql:query-definitions><sql:query name=\""
                + queryName + "\">" + escape(query) + "</sql:query></sql:query-definitions></sql:sql-datasource>";
    }

    private static String parameter(String kind, String name, String type, boolean mandatory, String defaultValue,
                                     String extra, String... attributes) {
        StringBuilder xml = new StringBuilder("<data:" + kind + " xmlns:data=\"" + DATA_NS + "\" name=\"" + name
                + "\" type=\"" + type + "\" mandatory=\"" + mandatory + "\"" + extra
                + (defaultValue == null ? "" : " default-value=\"" + escape(defaultValue) + "\"") + ">");
        // Attributes are read as name/value pairs, and a trailing name without a value is skipped
        // by the i + 1 < length test.
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            xml.append("<data:attribute namespace=\"").append(ATTR_NS).append("\" name=\"").append(attributes[i])
                    .append("\">").append(escape(attributes[i + 1])).append("</data:attribute>");
        }
        return xml.append("</data:").append(kind).append(">").toString();
    }

    private static String escape(String text) {
        // & is replaced first; if it came last, it would turn the &lt; produced just before into
        // &amp;lt;. Example: a<"b" becomes a&lt;&quot;b&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
