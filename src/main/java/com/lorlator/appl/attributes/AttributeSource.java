package com.lorlator.appl.attributes;

/**
 * An attribute as defined: its key, id, label, hint, unit, range, length and required flag, and
 * how it is displayed.
 */
public interface AttributeSource {

    String getKey();

    int getId();

    String getLabel();

    String getHint();

    boolean isRequired();

    /**
     * No defaults are set here; each implementation decides what zero, empty or null mean.
     */
    int getLength();

    float getMinimum();

    float getMaximum();

    String getUnit();

    AttributeCategory getCategory();

    int getSortOrder();

    boolean isHidden();

    boolean isReadOnly();

    String getDefaultValue();

    String getDescription();
}
