/*
 * Ordered list of key/value pairs for one table row, kept in insertion order with duplicate keys
 * allowed. ExportTable.addRow creates it with a link back to the table.
 */
package com.lorlator.export;

import com.lorlator.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ExportRow {
    private final List<Pair<String, String>> pairs;
    final ExportTable owner;

    public ExportRow(ExportTable owner) {
        this.owner = owner;
        this.pairs = new ArrayList();
    }

    public void addPair(String key, String value) {
        this.pairs.add(new Pair(key, value));
    }

    /**
     * Returns the live list, so changes made by callers affect the row.
     */
    public List<Pair<String, String>> getPairs() {
        return pairs;
    }
}
