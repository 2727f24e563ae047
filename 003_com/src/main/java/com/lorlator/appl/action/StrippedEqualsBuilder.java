/*
 * Extends the Commons Lang equals builder so that every object pair appended, through either
 * method, has String pairs compared after stripping surrounding whitespace, with null strings
 * treated as empty.
 */
package com.lorlator.appl.action;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class StrippedEqualsBuilder extends EqualsBuilder {

    public StrippedEqualsBuilder appendStripped(Object lhs, Object rhs) {
        if ((lhs instanceof String) && (rhs instanceof String)) {
            // Strings are compared with surrounding whitespace stripped.
            super.append(StringUtils.stripToEmpty((String)lhs), StringUtils.stripToEmpty((String)rhs));
            return this;
        } else {
            super.append(lhs, rhs);
            return this;
        }
    }

    /**
     * Overriding append sends every plain append call through the stripping logic; appendStripped
     * calls super.append, so this cannot recurse back into the override.
     */
    @Override
    public EqualsBuilder append(Object lhs, Object rhs) {
        return appendStripped(lhs, rhs);
    }

}
