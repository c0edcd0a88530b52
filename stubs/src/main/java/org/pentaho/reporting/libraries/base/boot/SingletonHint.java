/*
 * Stand-in of the Pentaho reporting engine (libraries base), written from the project's callers.
 */
package org.pentaho.reporting.libraries.base.boot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class the object factory keeps one instance of. The stand-in's factory keeps one
 * instance per interface anyway, so the mark is informative only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SingletonHint {
}
