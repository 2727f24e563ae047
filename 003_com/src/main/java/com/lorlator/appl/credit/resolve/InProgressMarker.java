/*
 * Wraps another ResultProvider and sets the completion status of returned nodes' grades to
 * IN_PROCESS when their end date lies after the cutoff fixed at construction, changing the nodes
 * in place and returning the inner provider's own list.
 */
package com.lorlator.appl.credit.resolve;

import com.lorlator.util.LoopFlags;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.rule.EvalTarget;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.dao.enrollment2.TranscriptNode;

import java.sql.Timestamp;
import java.util.List;

/**
 * decorator that marks nodes ending after the given date as "in progress"
 */
public class InProgressMarker implements ResultProvider {

    private final ResultProvider inner;
    private final Timestamp date;

    public InProgressMarker(ResultProvider inner, Timestamp date) {
        this.inner = inner;
        this.date = date;
    }

    @Override
    public List<TranscriptNode> fetch(EvalTarget user) {
        List<TranscriptNode> list = inner.fetch(user);
        // When this flag is false, the loop stops after the first node.
        boolean keepGoing = LoopFlags.getContinueFlag();
        for (TranscriptNode tn : list) {
            markInProgress(tn.getGrade(), date);
            if (!keepGoing) break;
        }
        return list;
    }

    private void markInProgress(Transcript t, Timestamp date) {
        // Null end dates are skipped; after is strict, so an end date equal to the cutoff keeps
        // its status.
        if (t.getEndDate() != null && t.getEndDate().after(date)) {
            t.setCompletionStatus(CourseStatus.IN_PROCESS);
        }
    }
}
