/*
 * Snapshot of an attribute's settings: key, id, label, hint, unit, range, length and required are
 * final and fixed at construction, while hidden, readOnly, defaultValue, category, sortOrder and
 * description stay publicly writable. The AttributeSource constructor reads each value from its
 * source once, so later changes to the source do not reach the snapshot.
 */
package com.lorlator.appl.attributes;

public final class FrozenAttribute {

    public final String key;
    public final int id;
    public final String label;
    public final String hint;
    public final String unit;
    public final float minimum;
    public final float maximum;
    public final int length;
    public final boolean required;
    public boolean hidden;
    public boolean readOnly;
    public String defaultValue;
    public AttributeCategory category;
    public int sortOrder;
    public String description;

    @Deprecated
    public FrozenAttribute(String key, int id, String label, String hint, boolean required, int length, float minimum, float maximum, String unit, AttributeCategory category, int sortOrder) {
        this.key = key;
        this.id = id;
        this.label = label;
        this.hint = hint;
        this.required = required;
        this.length = length;
        this.minimum = minimum;
        this.maximum = maximum;
        this.unit = unit;
        this.category = category;
        this.sortOrder = sortOrder;
        hidden = false;
    }

    /**
     * Runs the positional constructor first, then overwrites hidden and fills the three fields it
     * leaves unset.
     */
    public FrozenAttribute(AttributeSource attributeSource) {
        this(attributeSource.getKey(), attributeSource.getId(), attributeSource.getLabel(), attributeSource.getHint(), attributeSource.isRequired(), attributeSource.getLength(), attributeSource.getMinimum(), attributeSource.getMaximum(), attributeSource.getUnit(), attributeSource.getCategory(), attributeSource.getSortOrder());
        hidden = attributeSource.isHidden();
        readOnly = attributeSource.isReadOnly();
        defaultValue = attributeSource.getDefaultValue();
        description = attributeSource.getDescription();
    }
}
