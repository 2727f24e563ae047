/*
 * Gathers table and view names in the order added, keeping duplicates, through chainable add
 * calls; build passes TableNames copies of both lists.
 */
package com.lorlator.appl.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the table and view names of a {@link TableNames}.
 */
public class TableNamesBuilder {

    private final List<String> tables = new ArrayList<String>();

    private final List<String> views = new ArrayList<String>();

    public TableNamesBuilder addTable(String name) {
        tables.add(name);
        return this;
    }

    public TableNamesBuilder addView(String name) {
        views.add(name);
        return this;
    }

    public TableNames build() {
        // Because of the copies, names added after build never reach a TableNames already built.
        return new TableNames(new ArrayList<String>(tables), new ArrayList<String>(views));
    }
}
