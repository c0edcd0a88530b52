/*
 * Parses a query-file element of a Kettle data source in a report definition and turns it into a
 * PentahoKettleTransFromFileProducer. startParsing reads the query name, transformation file,
 * step, repository and credentials from attributes, and collects the argument and variable
 * children into two lists. getTransformationProducer then packages all of that into a new
 * producer, and getObject returns that producer to the parser. getName exposes the query name
 * under which the producer is registered.
 */
package com.calnelor.prd.engine.conn.kettle;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.reporting.engine.classic.extensions.datasources.kettle.FormulaArgument;
import org.pentaho.reporting.engine.classic.extensions.datasources.kettle.FormulaParameter;
import org.pentaho.reporting.engine.classic.extensions.datasources.kettle.KettleTransformationProducer;
import org.pentaho.reporting.engine.classic.extensions.datasources.kettle.parser.KettleTransformationProducerReadHandler;
import org.pentaho.reporting.libraries.xmlns.parser.AbstractXmlReadHandler;
import org.pentaho.reporting.libraries.xmlns.parser.ParseException;
import org.w3c.dom.Element;

/**
 * kettle 数据源的 query-file 元素:
 * &lt;kettle:query-file name="查询名" filename="x.ktr" step="步骤名" repository="" username="" password=""&gt;
 *   &lt;kettle:argument datarow-name="字段"/&gt;
 *   &lt;kettle:variable datarow-name="字段" variable-name="变量"/&gt;
 * &lt;/kettle:query-file&gt;
 * 生成 PentahoKettleTransFromFileProducer, 转换中的连接取托管数据源的配置.
 */
public class PentahoKettleTransFromFileReadHandler extends AbstractXmlReadHandler
        implements KettleTransformationProducerReadHandler {

    private static final String KETTLE_NAMESPACE = "http://jfreereport.sourceforge.net/namespaces/datasources/kettle";

    private String name;
    private String fileName;
    private String stepName;
    private String repositoryName;
    private String username;
    private String password;
    /**
     * Filled in document order, so the order of argument elements becomes the order of arguments
     * in the producer's array.
     */
    private final List<FormulaArgument> arguments = new ArrayList<>();
    private final List<FormulaParameter> parameters = new ArrayList<>();

    @Override
    protected void startParsing(Element element) throws ParseException {
        // All six attributes are taken as written, with no defaults or checks applied here.
        name = getAttribute(element, "name");
        fileName = getAttribute(element, "filename");
        stepName = getAttribute(element, "step");
        repositoryName = getAttribute(element, "repository");
        username = getAttribute(element, "username");
        password = getAttribute(element, "password");
        for (Element argument : getChildElements(element, KETTLE_NAMESPACE, "argument")) {
            arguments.add(new FormulaArgument(getAttribute(argument, "datarow-name")));
        }
        for (Element variable : getChildElements(element, KETTLE_NAMESPACE, "variable")) {
            String dataRowName = getAttribute(variable, "datarow-name");
            String variableName = getAttribute(variable, "variable-name");
            // When variable-name is null, the data row field name doubles as the variable name.
            // For example, datarow-name="region" alone yields a parameter named region that is fed
            // from the field region.
            parameters.add(new FormulaParameter(variableName == null ? dataRowName : variableName, dataRowName));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public KettleTransformationProducer getTransformationProducer() {
        // Each call builds a fresh producer from array copies of the two lists, so later changes
        // to the lists do not reach it.
        return new PentahoKettleTransFromFileProducer(repositoryName, fileName, stepName, username, password,
                arguments.toArray(new FormulaArgument[0]), parameters.toArray(new FormulaParameter[0]));
    }

    @Override
    public Object getObject() {
        return getTransformationProducer();
    }
}
