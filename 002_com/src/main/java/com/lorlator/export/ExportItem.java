/*
 * Immutable record of one entry in a report section: key, value, label and link, plus the section
 * that owns it. The constructor is package-private, so instances are made within this package, as
 * ExportSection.addEntry does.
 */
package com.lorlator.export;

import com.lorlator.report.model.ReportSection;

public class ExportItem {
    // Fields
    private final String key;
    private final String value;
    private final String url;
    private final String label;
    /**
     * Package-private back-reference to the owning section.
     */
    final ReportSection owner;

    // Constructor
    ExportItem(ReportSection owner, String key, String value, String label, String url) {
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.label = label;
        this.url = url;
    }

    // Getters
    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public String getUrl() {
        return this.url;
    }

    public String getLabel() {
        return this.label;
    }
}
