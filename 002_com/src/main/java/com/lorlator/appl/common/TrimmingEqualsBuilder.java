/*
 * An EqualsBuilder that compares two Strings after stripping surrounding whitespace and treating
 * null as empty, so "  a " matches "a" and null matches "".
 */
package com.lorlator.appl.common;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class TrimmingEqualsBuilder extends EqualsBuilder {
    public TrimmingEqualsBuilder appendStripped(Object arg1, Object arg2) {
        if ((arg1 instanceof String) && (arg2 instanceof String)) {
            super.append(StringUtils.stripToEmpty((String) arg1), StringUtils.stripToEmpty((String) arg2));
            return this;
        }

        super.append(arg1, arg2);
        return this;
    }

    /**
     * Sends every plain append through the stripping logic; appendStripped calls super.append, so
     * this does not recurse.
     */
    @Override
    public EqualsBuilder append(Object arg1, Object arg2) {
        return this.appendStripped(arg1, arg2);
    }
}
