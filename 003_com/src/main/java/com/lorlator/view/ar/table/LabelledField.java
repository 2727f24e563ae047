/*
 * A table field whose label is the fixed string given at construction, returned unchanged for any
 * view context.
 */
package com.lorlator.view.ar.table;

import com.lorlator.view.ViewContext;

public abstract class LabelledField extends TableField {

    private String label;

    protected LabelledField(String pLabel, String pName, String pProperty, boolean pIsResource) {
        super(pName, pProperty, pIsResource);
        label = pLabel;

    }

    @Override
    protected String getLabel(ViewContext pContext) {
        return label;
    }

}
