package com.lorlator.appl.as;

/**
 * The value of one attribute of a record, read from an imported workbook.
 */
public class AttributeValue {

    /**
     * Kept as the text read from the workbook; no conversion or check is done here.
     */
    private String value;

    private String record;

    private String attribute;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The key of the record the value belongs to. */
    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    /** The name of the attribute. */
    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
}
