/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.util.beans;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Converts parameter values (often text from a request or a report file) to a parameter's value
 * type: text, numbers, booleans, dates, and arrays of these.
 */
public final class ConverterRegistry {

    private static final String[] DATE_PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd",
    };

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
        final BigDecimal number;
        if (value instanceof Number) {
            number = new BigDecimal(value.toString());
        } else if (value instanceof Date) {
            number = BigDecimal.valueOf(((Date) value).getTime());
        } else {
            number = new BigDecimal(value.toString().trim());
        }
        if (type == Integer.class || type == int.class) {
            return number.intValue();
        }
        if (type == Long.class || type == long.class) {
            return number.longValue();
        }
        if (type == Short.class || type == short.class) {
            return number.shortValue();
        }
        if (type == Byte.class || type == byte.class) {
            return number.byteValue();
        }
        if (type == Double.class || type == double.class) {
            return number.doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return number.floatValue();
        }
        if (type == BigInteger.class) {
            return number.toBigInteger();
        }
        if (type == BigDecimal.class || type == Number.class) {
            return number;
        }
        throw new BeanException("Unsupported number type " + type.getName());
    }

    private static Object toDate(final Object value, final Class<?> type) throws BeanException {
        final long millis;
        if (value instanceof Date) {
            millis = ((Date) value).getTime();
        } else if (value instanceof Number) {
            millis = ((Number) value).longValue();
        } else {
            millis = parseDate(value.toString().trim());
        }
        if (type == java.sql.Date.class) {
            return new java.sql.Date(millis);
        }
        if (type == java.sql.Timestamp.class) {
            return new java.sql.Timestamp(millis);
        }
        if (type == java.sql.Time.class) {
            return new java.sql.Time(millis);
        }
        return new Date(millis);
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
        if (text.matches("-?\\d{10,}")) {
            return Long.parseLong(text);
        }
        throw new BeanException("Not a date: " + text);
    }
}
