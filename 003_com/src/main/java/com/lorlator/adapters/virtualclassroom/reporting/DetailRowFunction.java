/*
 * Builds the eleven string parameters for one detail row statement from a tracking record, leading
 * with the course id of the request context and a fixed label.
 */
package com.lorlator.adapters.virtualclassroom.reporting;

import com.lorlator.aicc.model.data.records.ListFunction;
import com.lorlator.core.RequestContext;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.util.Mapper;

class DetailRowFunction implements Mapper<ListFunction, QueryParam[]> {
    final RequestContext course;
    final String label;
    final PatchStep parent;

    DetailRowFunction(PatchStep parent, RequestContext course, String label) {
        this.parent = parent;
        this.course = course;
        this.label = label;

    }

    @Override
    public final QueryParam[] apply(ListFunction input) {
        String string_1 = this.course.getCourse().getId();
        String string_2 = this.label;
        String string_3 = input.time;
        String string_4 = input.interactionType;
        String string_5 = input.attemptId;
        String string_6 = input.date;
        String string_7 = input.correctResponses;
        String string_8 = input.score;
        String string_9 = input.feedbackIdent;
        String string_10 = input.remarks;
        String string_11 = input.studentResponses;
        // Parameter order is course id, label, time, interaction type, attempt id, date, correct
        // responses, score, feedback ident, remarks, student responses, and it must match the
        // statement's placeholders; no element id is passed.
        QueryParam[] arrayOfQueryParam = new QueryParam[]{new StringParam(string_1), new StringParam(string_2), new StringParam(string_3), new StringParam(string_4), new StringParam(string_5), new StringParam(string_6), new StringParam(string_7), new StringParam(string_8), new StringParam(string_9), new StringParam(string_10), new StringParam(string_11)};
        return arrayOfQueryParam;
    }
}
