package com.lorlator.appl.as.model;

/**
 * A series column of an imported workbook: its numeric code, its label and the values of the
 * column joined into one text.
 */
public class SeriesColumn {

    /**
     * Kept as text although numeric, so no parsing happens here.
     */
    private String code;

    private String label;

    /**
     * One joined text; splitting it back is left to whoever reads it.
     */
    private String values;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
