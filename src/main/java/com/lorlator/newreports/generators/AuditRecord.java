package com.lorlator.newreports.generators;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of an audit trail: its values as text, in column order.
 */
public class AuditRecord {
    final List<String> values = new ArrayList<String>();

    public void addValue(String value) {
        this.values.add(value);
    }

    /**
     * i runs from 0 to getColumnCount() - 1; outside that, the list throws
     * IndexOutOfBoundsException.
     */
    public String getValue(int i) {
        return this.values.get(i);
    }

    public int getColumnCount() {
        return this.values.size();
    }
}
