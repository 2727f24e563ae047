/*
 * Turns an approver entry into three string query parameters, giving one row of bound values taken
 * from its first, second and third fields.
 */
package com.lorlator.dao.entries;

import com.google.common.base.Function;
import com.lorlator.appl.appraisal.approvers.ApproverEntry;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.StringParam;

class ColumnsFunction
  implements Function<ApproverEntry, QueryParam[]>
{
    final SuperAppraiserDAO dao;
    ColumnsFunction(final SuperAppraiserDAO dao) {
        this.dao = dao;
    }

    @Override
    public final QueryParam[] apply(final ApproverEntry entry) {
        // The array position sets the bind order, so reordering these changes which column
        // receives each value.
        return new QueryParam[] { new StringParam(entry.getFirst()), new StringParam(entry.getSecond()), new StringParam(entry.getThird()) };
    }
}
