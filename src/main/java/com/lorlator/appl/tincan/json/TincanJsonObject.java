package com.lorlator.appl.tincan.json;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

/**
 * The object of an xAPI (Tin Can) statement or a context activity, as read from the statement's
 * JSON: its object type, its id and the definition of the activity.
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonObject {
    /**
     * Compared with StatementReference.STATEMENT_REFERENCE to tell a statement reference from an
     * activity; any other value, null included, gives an activity.
     */
    private String objectType;
    private String id;
    /**
     * Null when the JSON has no definition; the activity then carries only its id.
     */
    private TincanJsonDefinition definition;

    public String getObjectType() {
        return objectType;
    }

    public String getId() {
        return id;
    }

    public TincanJsonDefinition getDefinition() {
        return definition;
    }
}
