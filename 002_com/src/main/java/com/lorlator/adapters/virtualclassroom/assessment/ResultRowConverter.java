/*
 * Turns an assessment summary into four positional string parameters: the label given at
 * construction, then key, status and score.
 */
package com.lorlator.adapters.virtualclassroom.assessment;

import com.lorlator.database.StringParam;
import com.lorlator.db.QueryParam;
import com.lorlator.reporting.assessment.model.AssessmentSummary;
import com.lorlator.util.Factory;

class ResultRowConverter
implements Factory<AssessmentSummary, QueryParam[]> {
    final PostAction parent;
    final String label;

    ResultRowConverter(PostAction postAction, String label) {
        this.parent = postAction;
        this.label = label;
    }
    @Override
    public final QueryParam[] apply(AssessmentSummary row) {
        QueryParam[] paramArray = new QueryParam[]{
            new StringParam(this.label),
            new StringParam(row.getKey()),
            new StringParam(row.getStatus()),
            new StringParam(row.getScore())};
        return paramArray;
    }
}
