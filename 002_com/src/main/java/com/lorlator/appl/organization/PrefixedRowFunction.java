/*
 * Maps an organization-level id to a three-parameter row: a new StringParam for the id first, then
 * the fixed prefix and suffix parameters, whose same instances go into every row this function
 * builds.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.database.IntParam;
import com.lorlator.database.StringParam;
import com.lorlator.db.QueryParam;

final class PrefixedRowFunction implements Function<String, QueryParam[]> {

    final StringParam prefix;
    final IntParam suffix;

    PrefixedRowFunction(final StringParam prefix, final IntParam suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public final QueryParam[] apply(final String orgLevelId) {
        return new QueryParam[]{
                new StringParam(orgLevelId),
                this.prefix,
                this.suffix
        };
    }
}
