/*
 * Wraps another candidate source and marks each returned entry whose end date is after the cutoff
 * as IN_PROCESS, then returns the inner list itself.
 */
package com.lorlator.appl.q.ordering;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.query.engine.QueryRequest;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.progress.CompletionRecord;

import java.sql.Timestamp;
import java.util.List;

public class UpdatedTranscriptFilter implements CandidateSource {

    private final CandidateSource inner;
    private final Timestamp cutoff;

    public UpdatedTranscriptFilter(CandidateSource implementation, Timestamp cutoffDate) {
        super();
        inner = implementation;
        cutoff = cutoffDate;
    }

    @Override
    public List<CompletionRecord> listCandidates(QueryRequest theQuery) {
        boolean initialized = ParentRuleSet.isInitialized();

        // Entries are changed in place, so the new status is seen by every other holder of the
        // same records.
        List<CompletionRecord> source = inner.listCandidates(theQuery);

        for (CompletionRecord entry : source) {
            markInProcess(entry.getEntry(), cutoff);
            if (!initialized) {
                break;
            }
        }

        return source;
    }

    private void markInProcess(TranscriptEntry3 entry, Timestamp asOfDate) {
        // change to in-process for future classes
        if ((entry.getEndDate() != null) && entry.getEndDate().after(asOfDate)) {
            entry.setStatus(CourseStatus.IN_PROCESS);
        }
    }
}
