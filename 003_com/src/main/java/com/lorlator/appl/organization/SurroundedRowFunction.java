/*
 * Builds a row of four parameters for each string: the fixed first int, a new StringParam for the
 * input, then the fixed middle string and the fixed last int.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.QueryParam;

final class SurroundedRowFunction implements Function<String, QueryParam[]> {

    SurroundedRowFunction(IntParam first, StringParam middle, IntParam last) {
        super();
        this.first = first;
        this.middle = middle;
        this.last = last;
    }

    final IntParam first;

    final StringParam middle;

    final IntParam last;

    @Override
    public final QueryParam[] apply(String targetRid) {
        // The input goes second, between the shared first and middle objects.
        final QueryParam qp[] = { first, new StringParam(targetRid), middle, last };
        return qp;
    }
}
