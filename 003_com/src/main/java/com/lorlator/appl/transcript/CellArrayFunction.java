/*
 * Turns an AICC course row into an array of thirteen string query parameters, from course creator
 * through description. Callers that bind the array by position rely on this order.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.aicc.data.course.descriptor.AiccCourseRow;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.StringParam;

final class CellArrayFunction implements Function<AiccCourseRow, QueryParam[]>
{
    @Override
    public final QueryParam[] apply(AiccCourseRow from)
    {
        // Each getter's value is wrapped as a StringParam, including the numeric-sounding fields
        // such as level, totals and maximum field counts.
        return new QueryParam[]{
            new StringParam(from.getCourseCreator()),
            new StringParam(from.getCourseId()),
            new StringParam(from.getCourseSystem()),
            new StringParam(from.getCourseTitle()),
            new StringParam(from.getLevel()),
            new StringParam(from.getMaxFieldsCst()),
            new StringParam(from.getMaxFieldsOrt()),
            new StringParam(from.getTotalAus()),
            new StringParam(from.getTotalBlocks()),
            new StringParam(from.getTotalObjectives()),
            new StringParam(from.getTotalComplexObjectives()),
            new StringParam(from.getVersion()),
            new StringParam(from.getDescription())
        };
    }
}
