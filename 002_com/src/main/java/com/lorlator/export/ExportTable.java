/*
 * Named table of rows with a title and a collapsed flag. addRow appends a new ExportRow that
 * points back to this table and returns it, so the caller can fill in its pairs. Rows keep the
 * order in which they were added.
 */
package com.lorlator.export;

import java.util.ArrayList;
import java.util.List;

public class ExportTable {

    private final List<ExportRow> rows;
    private final String title;
    private final String name;
    private final boolean collapsed;

    public ExportTable(String title, String name, boolean collapsed) {
        this.rows = new ArrayList<>();
        this.title = title;
        this.name = name;
        this.collapsed = collapsed;
    }

    public ExportRow addRow() {
        this.rows.add(new ExportRow(this));
        // Returns the row just appended, the same one created on the line above.
        return this.rows.get(this.rows.size() - 1);
    }

    public String getTitle() {
        return title;
    }

    public List<ExportRow> getRows() {
        return rows;
    }

    public String getName() {
        return this.name;
    }

    public boolean isCollapsed() {
        return this.collapsed;
    }
}
