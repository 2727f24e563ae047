package com.lorlator.appl.feature;

/**
 * One entry of a user's feature enrollments, shown by its label.
 */
public class FeatureEntry {

    /**
     * Only the label is kept; the entry carries no id.
     */
    private final String label;

    public FeatureEntry(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
