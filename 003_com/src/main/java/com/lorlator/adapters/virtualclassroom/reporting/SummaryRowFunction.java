/*
 * Turns an assessment summary into four string parameters for one summary row, led by a fixed
 * label.
 */
package com.lorlator.adapters.virtualclassroom.reporting;

import com.lorlator.db.QueryParam;
import com.lorlator.results.assessment.summary.AssessmentSummary;
import com.lorlator.db.params.StringParam;
import com.lorlator.util.Mapper;

class SummaryRowFunction implements Mapper<AssessmentSummary, QueryParam[]> {
    final String label;
    final PatchStep parent;

    SummaryRowFunction(PatchStep parent, String label) {
        this.parent = parent;
        this.label = label;

    }

    @Override
    public final QueryParam[] apply(AssessmentSummary input) {
        String string_1 = this.label;
        String string_2 = input.getAttemptId();
        String string_3 = input.getStatus();
        String string_4 = input.getScore();
        // Order is label, attempt id, status, score; status and score arrive from the summary
        // already as text.
        return new QueryParam[]{new StringParam(string_1), new StringParam(string_2), new StringParam(string_3), new StringParam(string_4)};
    }
}
