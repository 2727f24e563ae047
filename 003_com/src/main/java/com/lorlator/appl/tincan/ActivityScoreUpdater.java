/*
 * Applies a statement's score to an activity record by reusing the inherited score flow with two
 * changes: the score sets the completion status rather than the lesson status and duration, and
 * the per-attempt save is skipped. applyActions loads the record and runs addEntry, then lets each
 * report action change the same record. It saves once more at the end with saveActivity.
 */
package com.lorlator.appl.tincan;

import com.google.common.collect.Lists;
import com.lorlator.aicc.api.data.model.AiccData;
import com.lorlator.aicc.api.status.CompletionMapper;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.List;

@SuppressWarnings({
        "PMD.LongVariable", "PMD.LinguisticNaming"
    })
class ActivityScoreUpdater extends AbstractScoreUpdater {

    final ModuleItemProvider context;

    /**
     * Constructor.
     *
     * @param context item provider
     * @param statementContext        tincan context
     */
    @SuppressWarnings("PMD.LongVariable")
    protected ActivityScoreUpdater(final ModuleItemProvider context,
                                   final ActivityContext statementContext) {

        // Progress is supported, while the score flag passed to the base class is false.
        super(statementContext, true, false);
        this.context = context;

    }

    /**
     * Apply actions.
     *
     * @param actions actions.
     */
    @SuppressWarnings("PMD.LongVariable")
    protected void applyActions(final java.util.List<TincanAction2> actions) {
        final com.lorlator.aicc.api.data.model.AiccData aiccData;

        // get aicc data
        aiccData = com.lorlator.aicc.api.data.model.AiccData.load(getConnection(), getCourseInfo().getAiccId());

        // If this is null, the report loop below stops after its first action.
        final int[] newAttemptId = AttemptUtil.getFlags();

        final java.util.List<ActionType> addedActions = Lists.newArrayList();

        // if an entry was added
        if (addEntry(getCourseInfo().getTranscriptId(),
                aiccData,
                getCourseInfo().getItemId(),
                getCourseInfo().getObjectId(),
                actions,
                addedActions)) {

            // save the aicc record
            saveAiccRecord(aiccData);
        }

        // save report data
        final ActivityUpdater report = getEnvironment().getActivityUpdater();

        if (report != null) {

            // record the actions from the report
            final List<TincanAction2> itemActions = Lists.newArrayList();

            // Every action changes the same aiccData. Their new actions gather in itemActions and
            // are appended after those added by addEntry.
            for (final UpdateAction event : report.getActions(getCourseInfo())) {

                event.apply(aiccData, itemActions,
                        getCourseInfo());

                if (newAttemptId == null) {
                    break;
                }
            }

            // add to main actions
            actions.addAll(itemActions);
        }

        // save the item
        final com.lorlator.core.ContextManager con = getAppContext();
        final com.lorlator.aicc.api.data.model.AttemptSummary user = con.getAttemptSummary(getUserId());

        // save the data
        aiccData.setUpdated(true);
        // This runs whether or not addEntry changed anything, so the record is always marked
        // updated and saved with the current user's attempt summary.
        aiccData.saveActivity(con, getConnection(), user, getCourseInfo().getTimestamp(),
                com.lorlator.appl.esignature.ESignature.of((String) null));
    }

    /**
     * Set the status code.
     *
     * @param courseAiccData course data.
     * @param score score.
     */
    @SuppressWarnings("PMD.LinguisticNaming")
    @Override
    protected void setStatusCode(final AiccData courseAiccData, final int score) {
        // Unlike the base version, lesson status and duration stay untouched.
        courseAiccData.setCompletionStatus(CompletionMapper.toStatus(score));
    }

    // Leaving this empty stops evaluateScores from saving an attempt. The record is saved only by
    // applyActions.
    @Override
    protected void saveAttemptData(final Connection conn,
                                   final ContextManager context,
                                   final AiccData attemptData) {
        // do nothing.
    }

    @Override
    public ActivityContext getCourseInfo() {
        // The cast holds because the constructor accepts only an ActivityContext.
        return (ActivityContext) statementContext;
    }
}
