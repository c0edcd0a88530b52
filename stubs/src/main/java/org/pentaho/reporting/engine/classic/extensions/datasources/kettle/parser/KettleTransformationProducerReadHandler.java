/*
 * Stand-in of the Pentaho reporting engine's Kettle data source, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.extensions.datasources.kettle.parser;

import org.pentaho.reporting.engine.classic.extensions.datasources.kettle.KettleTransformationProducer;
import org.pentaho.reporting.libraries.xmlns.parser.ParseException;
import org.pentaho.reporting.libraries.xmlns.parser.XmlReadHandler;

/**
 * Reads one query element of a Kettle data source into a named transformation producer.
 */
public interface KettleTransformationProducerReadHandler extends XmlReadHandler {

    /**
     * The query name.
     */
    String getName();

    KettleTransformationProducer getTransformationProducer() throws ParseException;
}
