/*
 * Maps an organization-level id to a four-parameter row: the fixed head, a new StringParam for the
 * id, then the fixed middle and tail. The three fixed parameter objects are shared by every row,
 * and apply keeps no state between calls.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.database.IntParam;
import com.lorlator.database.StringParam;
import com.lorlator.db.QueryParam;

final class WrappedRowFunction implements Function<String, QueryParam[]> {

    final IntParam head;
    final StringParam middle;
    final IntParam tail;

    WrappedRowFunction(final IntParam head, final StringParam middle, final IntParam tail) {
        this.head = head;
        this.middle = middle;
        this.tail = tail;
    }

    @Override
    public final QueryParam[] apply(final String orgLevelId) {
        return new QueryParam[]{
                this.head,
                new StringParam(orgLevelId),
                this.middle,
                this.tail
        };
    }
}
