/*
 * Builds a row of three parameters for each string: a new StringParam for the input, followed by
 * the prefix and suffix given at construction.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.QueryParam;

final class PrefixedRowFunction implements Function<String, QueryParam[]> {

    PrefixedRowFunction(StringParam prefix, IntParam suffix) {
        super();
        this.prefix = prefix;
        this.suffix = suffix;
    }

    final StringParam prefix;

    final IntParam suffix;

    @Override
    public final QueryParam[] apply(String assessmentId) {
        // The same prefix and suffix objects are placed in every returned array.
        final QueryParam qp[] = { new StringParam(assessmentId), prefix, suffix };
        return qp;
    }
}
