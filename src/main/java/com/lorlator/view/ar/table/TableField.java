package com.lorlator.view.ar.table;

import com.lorlator.view.ViewContext;

/**
 * A field of a record shown in a table: its name, the property it reads, and whether its
 * label is a resource key.
 */
public abstract class TableField {

    private final String name;
    private final String property;
    private final boolean isResource;

    /**
     * pIsResource tells whether the label is a resource key or the label text itself.
     */
    protected TableField(String pName, String pProperty, boolean pIsResource) {
        name = pName;
        property = pProperty;
        isResource = pIsResource;
    }

    /**
     * Takes the context, so the label is worked out when rendered rather than when the field is
     * built.
     */
    protected abstract String getLabel(ViewContext pContext);
}
