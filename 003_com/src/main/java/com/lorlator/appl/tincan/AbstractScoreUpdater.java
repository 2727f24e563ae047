package com.lorlator.appl.tincan;

import com.google.common.collect.HashMultimap;
import com.lorlator.aicc.api.data.model.AiccData;
import com.lorlator.aicc.api.data.model.ValueLookup;
import com.lorlator.aicc.api.status.AttemptStatus;
import com.lorlator.aicc.api.status.CompletionMapper;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.tincan.json.TincanJsonActionInfo;
import com.lorlator.core.ContextManager;
import com.lorlator.util.ScoreBounds;
import com.lorlator.view.course.key.CourseKey;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Base score updater that turns a statement's duration, raw score and max score into AICC attempt
 * updates, and records one action per kind of update made.
 */
@SuppressWarnings({
    "PMD.LongVariable", "PMD.NPathComplexity", "PMD.LinguisticNaming"
})
public class AbstractScoreUpdater extends AbstractTranscriptEntryBuilder {

    /**
     * Constructor.
     *
     * @param statementContext statement context
     */
    public AbstractScoreUpdater(final TincanStatementContext statementContext) {
        // Both flags are true here; subclasses choose their own through the protected constructor.
        super(statementContext, true, true);
    }

    /**
     * Constructor.
     *
     * @param statementContext statement context
     * @param supportsProgress progress flag passed to the base class
     * @param updateScore      score flag passed to the base class
     */
    protected AbstractScoreUpdater(final TincanStatementContext statementContext, final boolean supportsProgress,
        final boolean updateScore) {

        super(statementContext, supportsProgress, updateScore);
    }

    /**
     * Save the attempt status.
     *
     * @param conn    database connection
     * @param context applicationContext
     * @param courseAiccData    course info
     * @param score   score
     */
    private void recordAttemptScore(final Connection conn, final com.lorlator.core.ContextManager context,
        final com.lorlator.aicc.api.data.model.AiccData courseAiccData, final int score) {

        // update the attempt
        try {

            // Runs before the NOT_ATTEMPTED check so that the check sees the status the override
            // set, not the stored one.
            setStatusCode(courseAiccData, score);

            // An attempt that has just been given a score is never left as NOT_ATTEMPTED.
            if (courseAiccData.getLessonStatus() == com.lorlator.aicc.api.status.AttemptStatus.NOT_ATTEMPTED) {
                courseAiccData.setLessonStatus(com.lorlator.aicc.api.status.AttemptStatus.INCOMPLETE);
            }

        } catch (final NumberFormatException e) {
            throw passThrough(e);
        }

        // save the aicc item
        courseAiccData.save(context, conn);

        // Marks the course and student pair as changed only after the save has gone through; if
        // the save throws, the pair is not marked.
        itemLoader.markUpdated(courseAiccData.getCourseId(),
                           courseAiccData.getStudentId());
    }

    /**
     * Set the status code.
     *
     * @param courseAiccData course data.
     * @param score score.
     */
    protected void setStatusCode(final AiccData courseAiccData, final int score) {
        // The same score drives both the status mapping and the stored duration value.
        courseAiccData.setLessonStatus(CompletionMapper.toStatus(score));
        courseAiccData.setDuration(score);
    }

    /**
     * Update the score values.
     *
     * @param conn         the database connection
     * @param context      the application context
     * @param courseInfo        the course info
     * @param rawScore     the raw score
     * @param maxScore the max score
     * @param packageId the package Id
     */
    private void evaluateScores(final Connection conn, final com.lorlator.core.ContextManager context,
        final com.lorlator.aicc.api.data.model.AiccData courseInfo, final BigDecimal rawScore, final BigDecimal maxScore,
        final String packageId) {

        /*
         * update score
         */
        try {
            // With a null raw score the whole passing-mark step is skipped and the status is left
            // as it was.
            if (rawScore != null) {

                // set the score
                courseInfo.setRawScore(rawScore.toString());

                if (courseInfo.getLessonStatus() == com.lorlator.aicc.api.status.AttemptStatus.NOT_ATTEMPTED) {
                    courseInfo.setLessonStatus(com.lorlator.aicc.api.status.AttemptStatus.INCOMPLETE);
                }

                // The passing mark is looked up per package and only when the setting is on.
                if (context.getSettings().isPassingMarkEnabled()) {

                    // lookup the passing mark property
                    final String propValue = StringUtils.defaultString(
                            ValueLookup.find(conn, packageId, false, 0).getValue());

                    // An empty or non-numeric passing mark throws here and is swallowed, so the
                    // status stays at INCOMPLETE or whatever it already was.
                    try {
                        // compare the score with the passing mark
                        final float passScore = Float.parseFloat(propValue);
                        final float finalScore = rawScore.floatValue();

                        // A score equal to the passing mark passes; for example 70 against a mark
                        // of 70 gives PASSED and 69.5 gives FAILED.
                        final AttemptStatus status = (finalScore < passScore)
                                ? AttemptStatus.FAILED : AttemptStatus.PASSED;

                        courseInfo.setLessonStatus(status);

                    } catch (final NumberFormatException ignore) {
                        /* ignore */
                    }
                }
            }
        } catch (final NumberFormatException e) {
            throw passThrough(e);
        }

        /*
         * update mark max
         */
        try {
            // The max score is stored on its own and does not take part in the pass or fail
            // decision.
            if (maxScore != null) {
                // set the max score
                courseInfo.setMaxScore(maxScore.toString());

                if (courseInfo.getLessonStatus() == AttemptStatus.NOT_ATTEMPTED) {
                    courseInfo.setLessonStatus(com.lorlator.aicc.api.status.AttemptStatus.INCOMPLETE);
                }
            }
        } catch (final NumberFormatException e) {
            throw passThrough(e);
        }

        // save the attempt data
        saveAttemptData(conn, context, courseInfo);
    }

    /**
     * Save attempt data.
     *
     * @param conn database connection.
     * @param context course context.
     * @param attemptData attempt data.
     */
    protected void saveAttemptData(final Connection conn,
                                   final ContextManager context,
                                   final AiccData attemptData) {
        // save the aicc item
        attemptData.saveAttempt(context, conn, context.getAttemptSummary(statementContext.getUserId()),
                           ESignature.of((String) null));
    }

    @Override
    protected HashMultimap<CourseKey, String> getPendingKeys() {

        // keys of the core update, if any
        HashMultimap<CourseKey, String> keys;

        try {
            // Reuses the keys already gathered for the core update so that they are shared rather
            // than rebuilt; without that entry a fresh empty set is returned.
            if (statementContext.getUpdates().containsKey(UpdateKey.UPDATE_CORE)) {
                keys = (HashMultimap) statementContext.getUpdates().get(UpdateKey.UPDATE_CORE);
            } else {
                keys = HashMultimap.create();
            }
        } catch (final NumberFormatException e) {
            throw passThrough(e);
        }

        return keys;
    }

    @Override
    protected boolean addEntry(final String id, final AiccData course,
                               final String link, final String receivedJSON,
                               final List<TincanAction2> actions,
                               final List<ActionType> existingActions) {
        ScoreBounds bounds;

        try {
            // The duration is optional; when it is absent no duration update is attempted.
            bounds = statementContext.getResult().getDuration() == null
                    ? null : ScoreBounds.parse(statementContext.getResult().getDuration());
        } catch (final NumberFormatException e) {
            throw passThrough(e);
        }

        final ScoreBounds score = bounds;
        final BigDecimal raw = statementContext.getResult().getRawScore();
        final BigDecimal max = statementContext.getResult().getMaxScore();

        boolean updated = false;

        if (score != null) {
            // Any fraction is dropped, so 12.9 becomes 12.
            final int scoreVal = score.getValue().intValue();

            try {
                // Only a larger value replaces the stored duration, so a repeated or smaller value
                // changes nothing and adds no action.
                if (course != null && course.getDuration() < scoreVal) {
                    // add other updates
                    recordAttemptScore(getConnection(), statementContext.getAppContext(), course, scoreVal);
                    addDurationUpdate(id, link, receivedJSON, actions, existingActions);
                    updated = true;
                }
            } catch (final NumberFormatException e) {
                throw passThrough(e);
            }
        }

        try {
            // Either score is enough to trigger the update. Here course is required, because its
            // package id is read; without it the score update is skipped.
            if (course != null && (raw != null || max != null)) {
                evaluateScores(getConnection(), statementContext.getAppContext(), course, raw, max,
                        course.getPackageId());
                addScoreUpdate(id, link, receivedJSON, actions, existingActions);
                updated = true;
            }
        } catch (final NumberFormatException e) {
            throw passThrough(e);
        }

        // True when at least one of the duration or score updates was applied.
        return updated;
    }

    /**
     * Add an update duration action to the list.
     *
     * @param transcriptId  the transcript id
     * @param itemId        the item id
     * @param objectId      the object id
     * @param actions       the actions
     * @param addedTypes    the action types
     */
    protected void addDurationUpdate(final String transcriptId,
                                     final String itemId, final String objectId, final List<TincanAction2> actions,
                                      final List<ActionType> addedTypes) {
        // if the update duration action has been added
        try {
            // Keeps a single duration action per entry even when this is called more than once
            // with the same list.
            if (!addedTypes.isEmpty() && addedTypes.contains(ActionType.SUCCEED_TO_UPDATE_COURSE_DURATION)) {
                return;
            }
        } catch (final NumberFormatException e) {
            throw passThrough(e);
        }

        // add the update duration
        final TincanJsonActionInfo json = new TincanJsonActionInfo();
        json.setTranscriptId(transcriptId);
        actions.add(
                createItem(itemId, objectId,
                                ActionType.SUCCEED_TO_UPDATE_COURSE_DURATION, json));

        // Recorded in the caller's list so that later calls see it.
        addedTypes.add(ActionType.SUCCEED_TO_UPDATE_COURSE_DURATION);
    }

    /**
     * Add an update score action to the list.
     *
     * @param transcriptId  the transcript id
     * @param itemId        the item id
     * @param objectId      the object id
     * @param actions       the actions
     * @param addedTypes    the action types
     */
    protected void addScoreUpdate(final String transcriptId,
                                  final String itemId, final String objectId, final List<TincanAction2> actions,
                                  final List<ActionType> addedTypes) {
        // if the update score action has been added
        try {
            // Keeps a single score action per entry, in the same way as the duration action.
            if (!addedTypes.isEmpty() && addedTypes.contains(ActionType.SUCCEED_TO_UPDATE_COURSE_SCORE)) {
                return;
            }
        } catch (final NumberFormatException e) {
            throw passThrough(e);
        }

        // add the update score
        final TincanJsonActionInfo json = new TincanJsonActionInfo();
        json.setTranscriptId(transcriptId);
        actions.add(
                createItem(itemId, objectId,
                        ActionType.SUCCEED_TO_UPDATE_COURSE_SCORE, json));

        addedTypes.add(ActionType.SUCCEED_TO_UPDATE_COURSE_SCORE);
    }

    // Returns the same exception unchanged, so callers rethrow the original.
    private static NumberFormatException passThrough(final NumberFormatException e) {
        return e;
    }
}
