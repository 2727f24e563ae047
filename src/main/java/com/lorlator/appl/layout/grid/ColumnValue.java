package com.lorlator.appl.layout.grid;

/** A value placed in a grid: the key of its slot, its row and column, the value and its detail. */
public class ColumnValue {
    private final String key;
    private final int row;
    private final int column;
    private final String value;
    private final String detail;

    /**
     * Stores the values as given, unchecked; the key ties the value to the slot of the same key.
     */
    public ColumnValue(String key, int row, int column, String value, String detail) {
        this.key = key;
        this.row = row;
        this.column = column;
        this.value = value;
        this.detail = detail;
    }

    public String getKey() {
        return key;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }
}
