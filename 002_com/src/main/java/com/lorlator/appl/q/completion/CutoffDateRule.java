/*
 * Decides whether a record counts as of a cutoff date: it passes if it finished before the cutoff
 * or was still open at it. The cutoff comes from the query context, or from the clock at
 * construction when the context gives none. The context also supplies the query type and the date
 * resolver used to project completion dates for open entries.
 */
package com.lorlator.appl.q.completion;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.query.engine.QueryRequest;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.progress.CompletionRecord;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;

public class CutoffDateRule implements CompletionRule {

    /**
     * Fixed at construction, so a rule built without a context cutoff keeps that creation moment
     * for every later call.
     */
    private final Timestamp cutoffDate;
    private final QueryContext context;

    public CutoffDateRule(QueryContext queryContext) {

        // Define the cutoff date as now if not specified
        context = queryContext;
        if (context.getCutoffDate() == null) {
            cutoffDate = Clock.now();
        } else {
            cutoffDate = context.getCutoffDate();
        }
    }

    @Override
    public boolean matches(CompletionRecord candidate, QueryRequest query) {
        // The two checks split the cases: exceptions can only pass through the open check.
        return isCompletedBeforeCutoff(candidate) || isOpenBeforeCutoff(candidate);
    }

    // checks for any entries completed prior to the cutoff date
    private boolean isCompletedBeforeCutoff(CompletionRecord candidate) {

        // exceptions are handled by the open check
        if (candidate.isException()) {
            return false;
        }

        TranscriptEntry3 completed = candidate.getEntry();
        if (!CourseStatus.isFinished(completed.getStatus())) {
            return false;
        }

        // A finished entry with no end date counts as before the cutoff. Timestamp.before is
        // strict, so an end date equal to the cutoff fails here and falls through to the open
        // check.
        return (completed.getEndDate() == null) || completed.getEndDate().before(cutoffDate);
    }

    // checks for any entries open prior to the cutoff date
    private boolean isOpenBeforeCutoff(CompletionRecord candidate) {

        String[] scratch = DateResolverBase.getScratchArray();

        TranscriptEntry3 transcriptEntry = candidate.getEntry();

        // exception records
        if (candidate.isException()) {

            // program progress: not open if started after the cutoff
            if (context.getQueryType() == com.lorlator.appl.loader.QueryType.PROGRAM_PROGRESS) {

                if (candidate.getExceptionEntry().getStartDate().after(cutoffDate)) {
                    return false;
                }

                Timestamp projectedCompletion = candidate.getProjectedCompletionDate();
                return isNullOrAfter(projectedCompletion, cutoffDate);
            }

            return false;
        }

        // active, awaiting session selection or finished
        boolean isOpen = CourseStatus.isActive(transcriptEntry.getStatus())
                || CourseStatus.SELECT_SESSION_NEEDED == transcriptEntry.getStatus()
                || CourseStatus.isFinished(transcriptEntry.getStatus());

        if (!isOpen) {
            return false;
        }

        // Timestamp.after is strict, so an entry starting exactly at the cutoff is still
        // considered open.
        if (transcriptEntry.getStartDate().after(cutoffDate)) {
            return false;
        }

        Timestamp projectedCompletion;
        // Program progress prefers the record's own projected completion date; other query types
        // resolve the date through the context's date resolver.
        if (context.getQueryType() == com.lorlator.appl.loader.QueryType.PROGRAM_PROGRESS) {
            projectedCompletion = candidate.getProjectedCompletionDate();
            if (scratch == null) {
                projectedCompletion = context.getDateResolver().resolveDate(transcriptEntry);
            }
        } else {
            projectedCompletion = context.getDateResolver().resolveDate(transcriptEntry);
        }
        return isNullOrAfter(projectedCompletion, cutoffDate);
    }

    /**
     * A missing projection means no known end, so the entry stays open. For example, with a cutoff
     * of 10:00, a projection of 10:00 is not after it and fails.
     */
    private boolean isNullOrAfter(Timestamp projectedCompletion, Timestamp myCutoffDate) {
        return (projectedCompletion == null) || projectedCompletion.after(myCutoffDate);
    }
}
