/*
 * Mutable bean describing one report parameter. It holds a name and label, string render hints,
 * current and default values as untyped objects, several boolean flags, a Java type and an int
 * sort key. Getters return what the setters stored, and toString renders every field for logging.
 */
package com.calnelor.prd.engine.bean;

/**
 * PRpt参数Bean.
 *   
 */
public class PrptParams {

    private String name;
    private String label;

    private String parameterRenderType;
    private String dateFormat;
    /**
     * hidden is a String rather than a boolean, so whatever text is stored comes back unchanged.
     */
    private String hidden;

    /**
     * Both values are plain Objects with no link to type, so callers must cast them themselves.
     */
    private Object value;
    private Object defaultValue;

    /**
     * The boolean fields stay false, and sort stays 0, until they are set.
     */
    private boolean isMultiSelect;
    private boolean isStrict;
    private boolean isList;

    private boolean strictValueCheck;

    /**
     * This is a raw Class, so nothing at compile time ties it to the kind of value held.
     */
    private Class type;

    private boolean asRange;
    private boolean onTop;

    /**
     * sort is only stored here; no ordering is applied in this class.
     */
    private int sort;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getParameterRenderType() {
        return parameterRenderType;
    }

    public void setParameterRenderType(String parameterRenderType) {
        this.parameterRenderType = parameterRenderType;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    /**
     * The setter parameter drops the "is" prefix, so the bean property is multiSelect while the
     * field is isMultiSelect; the same holds for strict and list.
     */
    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    public boolean isStrict() {
        return isStrict;
    }

    public void setStrict(boolean strict) {
        isStrict = strict;
    }

    public boolean isList() {
        return isList;
    }

    public void setList(boolean list) {
        isList = list;
    }

    public boolean isStrictValueCheck() {
        return strictValueCheck;
    }

    public void setStrictValueCheck(boolean strictValueCheck) {
        this.strictValueCheck = strictValueCheck;
    }

    public Class getType() {
        return type;
    }

    public void setType(Class type) {
        this.type = type;
    }

    public boolean isAsRange() {
        return asRange;
    }

    public void setAsRange(boolean asRange) {
        this.asRange = asRange;
    }

    public boolean isOnTop() {
        return onTop;
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        // The five String fields are wrapped in single quotes and the rest are not, so a null
        // label prints as label='null' while a null value prints as value=null.
        return "PrptParams{"
               + "name='" + name + '\''
               + ", label='" + label + '\''
               + ", parameterRenderType='" + parameterRenderType + '\''
               + ", dateFormat='" + dateFormat + '\''
               + ", hidden='" + hidden + '\''
               + ", value=" + value
               + ", defaultValue=" + defaultValue
               + ", isMultiSelect=" + isMultiSelect
               + ", isStrict=" + isStrict
               + ", isList=" + isList
               + ", strictValueCheck=" + strictValueCheck
               + ", type=" + type
               + ", asRange=" + asRange
               + ", onTop=" + onTop
               + ", sort=" + sort
               + '}';
    }
}
