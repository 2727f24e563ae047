/*
 * Turns one detail row into eleven positional string parameters. The course id from the content
 * context and the session name come first, followed by nine of the row's fields in a fixed order
 * that the statement consuming the array must match.
 */
package com.lorlator.adapters.virtualclassroom.assessment;

import com.lorlator.aicc.runtime.model.interaction.ConditionEvaluator;
import com.lorlator.core.ContentContext;
import com.lorlator.database.StringParam;
import com.lorlator.db.QueryParam;
import com.lorlator.util.Factory;

class DetailRowConverter
implements Factory<ConditionEvaluator, QueryParam[]> {
    final PostAction parent;
    final ContentContext session;
    final String sessionName;

    DetailRowConverter(PostAction postAction, ContentContext course, String sessionName) {
        this.parent = postAction;
        this.session = course;
        this.sessionName = sessionName;
    }

    @Override
    public final QueryParam[] apply(ConditionEvaluator row) {
        // Order is significant. The row's tenth constructor value is not among the fields read
        // here.
        QueryParam[] paramArray = new QueryParam[]{
            new StringParam(this.session.getCourse().getId()),
            new StringParam(this.sessionName),
            new StringParam(row.identRef),
            new StringParam(row.key),
            new StringParam(row.datePart),
            new StringParam(row.timePart),
            new StringParam(row.renderType),
            new StringParam(row.correctResponses),
            new StringParam(row.score),
            new StringParam(row.responseValues),
            new StringParam(row.ident)};
        return paramArray;
    }
}
