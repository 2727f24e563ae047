/*
 * Holds the placement of one grid slot as immutable values: a key and label, the row and column
 * where it starts with how many rows and columns it spans, and a width and height.
 */
package com.lorlator.appl.layout.grid;

/** A slot of a grid: its key and label, where it starts, how far it spans and its size. */
public class ColumnDefinition {
    private final String key;
    private final String label;
    private final int rowStart;
    private final int rowSpan;
    private final int columnStart;
    private final int columnSpan;
    private final int width;
    private final int height;

    /**
     * Arguments are stored as given, with no check on ranges; rows come before columns and each
     * span follows its start, so swapping two ints still compiles.
     */
    public ColumnDefinition(String key, String label, int rowStart, int rowSpan, int columnStart, int columnSpan, int width, int height) {
        this.key = key;
        this.label = label;
        this.rowStart = rowStart;
        this.rowSpan = rowSpan;
        this.columnStart = columnStart;
        this.columnSpan = columnSpan;
        this.width = width;
        this.height = height;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getRowStart() {
        return rowStart;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getColumnStart() {
        return columnStart;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
