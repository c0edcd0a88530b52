/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.util.beans;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Converts parameter values (often text from a request or a report file) to a parameter's value
 * type: String, Integer, Long, Double, BigDecimal, Boolean, Date and Timestamp (from yyyy-MM-dd
 * HH:mm:ss or yyyy-MM-dd), and arrays of these.
 */
public final class ConverterRegistry {

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private ConverterRegistry() {
    }

    /**
     * @return the value as the type; null stays null, and an empty text becomes null. A
     *         multi-value (array or collection) for a single-value type is converted element-wise
     *         and kept as Object[].
     */
    public static Object convert(final Object value, final Class<?> type) throws BeanException {
        if (value == null || type == null || type == Object.class) {
            return value;
        }
        if (type.isArray()) {
            final Object[] source = toObjectArray(value);
            final Class<?> component = type.getComponentType();
            final Object target = Array.newInstance(component, source.length);
            for (int i = 0; i < source.length; i++) {
                Array.set(target, i, convert(source[i], component));
            }
            return target;
        }
        if (value instanceof Object[] || value instanceof Collection) {
            final Object[] source = toObjectArray(value);
            final Object[] target = new Object[source.length];
            for (int i = 0; i < source.length; i++) {
                target[i] = convert(source[i], type);
            }
            return target;
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            return null;
        }
        try {
            if (type == String.class) {
                return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : value.toString();
            }
            if (Number.class.isAssignableFrom(type) || (type.isPrimitive() && type != boolean.class)) {
                return toNumber(value, type);
            }
            if (type == Boolean.class || type == boolean.class) {
                final String text = value.toString().trim();
                return "true".equalsIgnoreCase(text) || "1".equals(text) || "y".equalsIgnoreCase(text);
            }
            if (Date.class.isAssignableFrom(type)) {
                return toDate(value, type);
            }
        } catch (NumberFormatException e) {
            throw new BeanException("Cannot convert '" + value + "' to " + type.getName(), e);
        }
        throw new BeanException("Cannot convert '" + value + "' to " + type.getName());
    }

    /**
     * Whether the value is of the type (for an array type: an array whose elements all are).
     */
    public static boolean isOfType(final Object value, final Class<?> type) {
        if (value == null || type == null || type.isInstance(value)) {
            return true;
        }
        final Class<?> elementType = type.isArray() ? type.getComponentType() : type;
        if (value instanceof Object[]) {
            for (Object element : (Object[]) value) {
                if (element != null && !elementType.isInstance(element)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static Object[] toObjectArray(final Object value) {
        if (value instanceof Object[]) {
            return (Object[]) value;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).toArray();
        }
        if (value.getClass().isArray()) {
            final Object[] result = new Object[Array.getLength(value)];
            for (int i = 0; i < result.length; i++) {
                result[i] = Array.get(value, i);
            }
            return result;
        }
        return new Object[] {value};
    }

    private static Object toNumber(final Object value, final Class<?> type) throws BeanException {
        final BigDecimal number = new BigDecimal(value.toString().trim());
        if (type == Integer.class || type == int.class) {
            return number.intValue();
        }
        if (type == Long.class || type == long.class) {
            return number.longValue();
        }
        if (type == Double.class || type == double.class) {
            return number.doubleValue();
        }
        if (type == BigDecimal.class || type == Number.class) {
            return number;
        }
        throw new BeanException("Unsupported number type " + type.getName());
    }

    private static Object toDate(final Object value, final Class<?> type) throws BeanException {
        final long millis = value instanceof Date ? ((Date) value).getTime() : parseDate(value.toString().trim());
        return type == java.sql.Timestamp.class ? new java.sql.Timestamp(millis) : new Date(millis);
    }

    private static long parseDate(final String text) throws BeanException {
        for (String pattern : DATE_PATTERNS) {
            final SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            final ParsePosition position = new ParsePosition(0);
            final Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date.getTime();
            }
        }
        throw new BeanException("Not a date: " + text);
    }
}
