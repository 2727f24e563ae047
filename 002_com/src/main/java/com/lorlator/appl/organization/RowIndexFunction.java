/*
 * Maps each organization to a five-parameter row, in this order: the key, a running index, the
 * organization id, a type flag and the label.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.database.ParamBuilder;
import com.lorlator.db.QueryParam;

final class RowIndexFunction implements Function<Organization2, QueryParam[]> {

    /**
     * Goes up by one on each apply and is never reset, so rows get 0, 1, 2 in the order they are
     * mapped. Only a fresh instance starts again at 0.
     */
    private int index;
    final Organization2 reference;
    final String key;
    final String label;

    RowIndexFunction(final Organization2 reference, final String key, final String label) {
        this.reference = reference;
        this.key = key;
        this.label = label;
        this.index = 0;
    }

    @Override
    public final QueryParam[] apply(final Organization2 org) {
        final ParamBuilder builder = new ParamBuilder();
        // The type is "2" only when the organization's id equals the reference's id. With a null
        // reference, every row gets "1".
        final boolean cmp = this.reference != null && this.reference.getId().equals(org.getId());
        final String type = cmp ? "2" : "1";
        builder.addString(this.key);
        builder.addInteger(this.index++);
        builder.addStrings(org.getId(), type, this.label);
        return builder.build();
    }
}
