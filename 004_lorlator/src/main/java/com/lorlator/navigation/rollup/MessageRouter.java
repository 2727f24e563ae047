package com.lorlator.navigation.rollup;

import com.lorlator.aicc.runtime.status.OutcomeStatus;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.ContentOrganizationNode;
import com.lorlator.appl.content.Navigable;
import com.lorlator.scorm.runtime.status.CompletionStatus;
import com.lorlator.scorm.runtime.status.SuccessStatus;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Computes the rolled-up pass/fail, success and completion status and the
 * measure of the activities of a content organization.
 */
public class MessageRouter {

    /** Used to provide access to any scores that have been reported. */
    private ScoreRecord scoreRecord;

    /** The content organization. */
    private ContentOrganization organization;

    /**
     * Constructor.
     * 
     * @param scoreRecord
     *            used to provide access to any scores that have been reported.
     * @param organization
     *            the content organization.
     */
    public MessageRouter(ScoreRecord scoreRecord, ContentOrganization organization) {
        this.scoreRecord = scoreRecord;
        this.organization = organization;
    }

    /**
     * Returns the pass/fail status of the given activity. Leaf activities, and
     * all activities when the rollup is not used, are evaluated from their
     * objectives; otherwise the status is rolled up from the children.
     * 
     * @param sequencing
     *            passed in sequencing block.
     * @param activityId
     *            the activity ID, <code>null</code> for the organization.
     * @param learnerId
     *            the ID of the learner to get the status for.
     * @param objectiveId
     *            the objective ID that this object is for <code>null</code> if it
     *            is for the primary objective.
     * @param useOverrideRollupProcess
     *            true to roll the status up from the children.
     * @param ruleGroup
     *            the rule group that is being evaluated.
     * @param considerFirstAttemptState
     *            true if whether this is the first attempt to use when evaluating
     *            and false otherwise.
     * @return <code>null</code> if the status is unknown, otherwise the status
     *         string.
     */
    public String getPassFailStatus(SequencingControl sequencing, String activityId,
            String learnerId, String objectiveId, boolean useOverrideRollupProcess, String ruleGroup,
            boolean considerFirstAttemptState) {
        Navigable activity;
        String status;

        if (activityId == null) {
            activity = organization;
        } else {
            activity = organization.getNode(activityId);
        }

        if (!activity.getSequencing().isTracked()) {
            return decodeString(-6932, -19815);
        } else if (activity.isLeaf()) {
            status =
                    this.getLeafPassFailStatus(sequencing, learnerId, activity, objectiveId,
                            organization.getObjectivesGlobalToSystem(), ruleGroup,
                            considerFirstAttemptState);

            return status;
        } else if (!useOverrideRollupProcess) {
            status =
                    this.getLeafPassFailStatus(sequencing, learnerId, activity, objectiveId,
                            organization.getObjectivesGlobalToSystem(), ruleGroup, true);

            return status;
        } else {
            boolean isSatisfied = false;

            for (String rollupObjective : activity.getChildNodes().getNodeIdList()) {
                ContentOrganizationNode node = organization.getNode(rollupObjective);

                if (node.isLeaf()) {
                    status =
                            this.getLeafPassFailStatus(node.getSequencing(), learnerId, node,
                                    objectiveId, organization.getObjectivesGlobalToSystem(), ruleGroup,
                                    true);
                } else {
                    status =
                            this.getPassFailStatus(node.getSequencing(), rollupObjective, learnerId,
                                    objectiveId, useOverrideRollupProcess, ruleGroup, true);
                }

                if ((status != null)
                        && (status.equals(decodeString(-6931, -2089)) || status.equals(decodeString(-6934, 2888)))) {
                    if (status.equals(decodeString(-6934, 2888))) {
                        return status;
                    }

                    isSatisfied = true;
                } else {
                    return null;
                }
            }

            if (isSatisfied) {
                return decodeString(-6931, -2089);
            }
        }

        return null;
    }

    /**
     * Returns the pass/fail status of an activity from its matching objective:
     * the measure compared with the objective's minimum, a mapped objective's
     * status, the activity's own status or the objective's recorded status.
     * 
     * @param sequencing
     *            passed in sequencing block.
     * @param learnerId
     *            the ID of the learner to get the status for.
     * @param activity
     *            the activity to get the status of.
     * @param objectiveId
     *            the objective ID that this object is for <code>null</code> if it
     *            is for the primary objective.
     * @param objectivesGlobalToSystem
     *            true if objectives are global to the system.
     * @param ruleGroup
     *            the rule group that is being evaluated.
     * @param considerFirstAttemptState
     *            true if whether this is the first attempt to use when evaluating
     *            and false otherwise.
     * @return the status or <code>null</code> if it is unknown.
     */
    private String getLeafPassFailStatus(SequencingControl sequencing, String learnerId,
            Navigable activity, String objectiveId, boolean objectivesGlobalToSystem,
            String ruleGroup, boolean considerFirstAttemptState) {
        String activityId = activity.getNodeId();
        boolean evaluated = false;

        for (ObjectiveRule rule : sequencing.getObjectives()) {
            if (((objectiveId != null) && objectiveId.equals(rule.getObjectiveId()))
                    || ((objectiveId == null) && rule.isPrimary())) {
                if (!rule.getMapInfos().isEmpty()) {
                    for (RuleTerm term : rule.getMapInfos()) {
                        if (term.readNormalizedMeasure && (rule.getMinNormalizedMeasure() != null)) {
                            evaluated = true;
                            BigDecimal measure =
                                    getMeasure(sequencing, learnerId, activityId, objectiveId,
                                            objectivesGlobalToSystem, ruleGroup, considerFirstAttemptState);

                            if (measure != null) {
                                if (measure.compareTo(rule.getMinNormalizedMeasure()) > 0) {
                                    return decodeString(-6931, -2089);
                                }

                                return decodeString(-6934, 2888);
                            }
                        } else if (term.readSatisfiedStatus) {
                            evaluated = true;
                            String status =
                                    (String) scoreRecord.globalObjectives.getStatusAndMeasure(learnerId,
                                            term.targetObjectiveId, objectivesGlobalToSystem, ruleGroup).first;

                            if (!StringUtils.isBlank(status)) {
                                return status;
                            }
                        }
                    }

                    continue;
                }

                if (rule.getMinNormalizedMeasure() != null) {
                    BigDecimal measure =
                            getMeasure(sequencing, learnerId, activityId, rule.getObjectiveId(),
                                    objectivesGlobalToSystem, ruleGroup, considerFirstAttemptState);

                    if (measure != null) {
                        if (measure.compareTo(rule.getMinNormalizedMeasure()) > 0) {
                            return decodeString(-6931, -2089);
                        }

                        return decodeString(-6934, 2888);
                    }

                    continue;
                }

                if (activity.isLeaf()) {
                    CourseMode state = scoreRecord.getActivityState(learnerId, activityId);

                    if (sequencing.isObjectiveSetByContent() && !state.setByContent
                            && considerFirstAttemptState) {
                        return null;
                    }

                    OutcomeStatus lessonStatus =
                            scoreRecord.getActivityState(learnerId, activityId).lessonStatus;

                    if ((lessonStatus == OutcomeStatus.PASSED) || (lessonStatus == OutcomeStatus.COMPLETED)) {
                        return decodeString(-6931, -2089);
                    }

                    if (lessonStatus == OutcomeStatus.FAILED) {
                        return decodeString(-6934, 2888);
                    }
                }

                String status = scoreRecord.getObjectiveStatus(rule.getObjectiveId(), learnerId, activityId);

                if (!StringUtils.isBlank(status)) {
                    return status;
                }
            }
        }

        // No map info was evaluated; fall back to the activity's own state
        if (!evaluated && activity.isLeaf()) {
            CourseMode state = scoreRecord.getActivityState(learnerId, activityId);

            if ((state.lessonStatus == OutcomeStatus.PASSED)
                    || (state.lessonStatus == OutcomeStatus.COMPLETED)) {
                return decodeString(-6931, -2089);
            }

            if (!activity.getSequencing().requiresSuccessStatus() && state.attemptCount > 0) {
                return decodeString(-6931, -2089);
            }
        }

        return null;
    }

    /**
     * Returns the success status of an activity, rolled up from its children
     * or taken from the rollup rules when they apply.
     * 
     * @param activityId
     *            the activity id of this activity.
     * @param learnerId
     *            the ID of the learner to get the status for.
     * @param useAltMode
     *            <code>true</code> if the alternate mode is used; otherwise
     *            <code>false</code>.
     * @param ruleGroup
     *            the rule group that is being evaluated.
     * @param overrideRollup
     *            <code>true</code> if the rollup rules are evaluated; otherwise
     *            <code>false</code>.
     * @param objectiveId
     *            the objective ID that this object is for <code>null</code> if it
     *            is for the primary objective.
     * @param preIncomplete
     *            passed on to the rule evaluation.
     * @param considerFirstAttemptState
     *            true if whether this is the first attempt to use when evaluating
     *            and false otherwise.
     * @param statusKnownInd
     *            true to treat an attempted leaf as passed when its success status
     *            is not required.
     * @return the success status of the given activity or <code>null</code> if
     *         it is unknown.
     */
    public String getSuccessStatus(String activityId, String learnerId, boolean useAltMode,
            List<String> ruleGroup, boolean overrideRollup, String objectiveId, String preIncomplete,
            boolean considerFirstAttemptState, boolean statusKnownInd) {
        Navigable activity;

        if (activityId == null) {
            activity = organization;
        } else {
            activity = organization.getNode(activityId);
        }

        SequencingControl sequencing = activity.getSequencing();

        if (!sequencing.isTracked()) {
            return decodeString(-6932, -19815);
        } else if (activity.isLeaf()) {
            return getLeafSuccessStatus(learnerId, activity, considerFirstAttemptState,
                    statusKnownInd);
        }

        if (overrideRollup) {
            boolean matchedOne = false;

            for (RollupRule rollupRule : sequencing.getRollupRules()) {
                if ((rollupRule.getAction() == RuleAction.SATISFIED)
                        || (rollupRule.getAction() == RuleAction.NOT_SATISIFED)) {
                    matchedOne = true;

                    if (evaluateRuleConditions(rollupRule, sequencing, activityId, learnerId,
                            ruleGroup, objectiveId, preIncomplete)) {
                        return rollupRule.getAction().toString();
                    }
                }
            }

            if (matchedOne) {
                return null;
            }
        }

        boolean matched = false;
        boolean isComplete = true;

        for (String child : activity.getChildNodes().getNodeIdList()) {
            ContentOrganizationNode node = organization.getNode(child);

            // Skip untracked children and children left out of the objective rollup
            if (!node.getSequencing().isTracked()
                    || (!node.getSequencing().isRollupObjectiveSatisfied())) {

                continue;
            }

            ControlMode mode;

            if (useAltMode) {
                mode = node.getSequencing().getRequiredForNotSatisfied();
            } else {
                mode = node.getSequencing().getRequiredForSatisfied();
            }

            switch (mode) {
                case IF_ATTEMPTED: {
                    // Skip this child if it has not been attempted
                    if (scoreRecord.getAttemptCount(learnerId, child, organization.getNode(child).isLeaf()) == 0) {
                        continue;
                    }

                    break;
                }
                case IF_NOT_SUSPENDED: {
                    // Skip this child if it is suspended
                    if (scoreRecord.getActivityState(learnerId, child).suspended) {
                        continue;
                    }

                    break;
                }
            }

            String successStatus =
                    getSuccessStatus(child, learnerId, useAltMode, ruleGroup, overrideRollup,
                            objectiveId, preIncomplete, considerFirstAttemptState, statusKnownInd);

            // Child needs to run
            if (successStatus == null) {
                return null;
            }

            // Ignore unknown children
            if (successStatus.equals(decodeString(-6932, -19815))) {
                continue;
            }

            // Check if child is complete
            if (!successStatus.equals(decodeString(-6931, -2089))
                    && !successStatus.equals(decodeString(-6933, 18230))) {
                isComplete = false;
            }

            matched = true;
        }

        if (!matched) {
            return null;
        }

        if (isComplete) {
            return decodeString(-6931, -2089);
        } else {
            return decodeString(-6934, 2888);
        }
    }

    /**
     * Returns the success status of a leaf activity from its state.
     * 
     * @param learnerId
     *            the ID of the learner to get the status for.
     * @param activity
     *            the activity to get the status of.
     * @param considerFirstAttemptState
     *            true if whether this is the first attempt to use when evaluating
     *            and false otherwise.
     * @param statusKnownInd
     *            true to treat an attempted activity as passed when its success
     *            status is not required.
     * @return the success status of the leaf activity or <code>null</code> if it
     *         is unknown.
     */
    private String getLeafSuccessStatus(String learnerId, Navigable activity,
            boolean considerFirstAttemptState, boolean statusKnownInd) {
        CourseMode state = scoreRecord.getActivityState(learnerId, activity.getNodeId());
        Navigable parent = organization.getDirectParentNode(activity.getNodeId());

        if (parent.getSequencing().isObjectiveSetByContent() && !state.setByContent && considerFirstAttemptState
                && parent != organization) {
            return null;
        } else if (state.successStatus != SuccessStatus.UNKNOWN) {
            return state.successStatus.toString();
        } else if ((state.lessonStatus == OutcomeStatus.PASSED) || (state.lessonStatus == OutcomeStatus.COMPLETED)) {
            return SuccessStatus.PASSED.toString();
        } else if (statusKnownInd
                && (!activity.getSequencing().requiresSuccessStatus() && state.attemptCount > 0)) {
            return SuccessStatus.PASSED.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns the completion status of an activity, rolled up from its children
     * or taken from the rollup rules when they apply.
     * 
     * @param activityId
     *            the activity id of this activity.
     * @param learnerId
     *            the ID of the learner to get the status for.
     * @param useAltMode
     *            <code>true</code> if the alternate mode is used; otherwise
     *            <code>false</code>.
     * @param ruleGroup
     *            the rule group that is being evaluated.
     * @param overrideRollup
     *            <code>true</code> if the rollup rules are evaluated; otherwise
     *            <code>false</code>.
     * @param objectiveId
     *            the objective ID that this object is for <code>null</code> if it
     *            is for the primary objective.
     * @param preIncomplete
     *            passed on to the rule evaluation.
     * @param considerFirstAttemptState
     *            true if whether this is the first attempt to use when evaluating
     *            and false otherwise.
     * @param statusKnownInd
     *            true to treat an attempted leaf as completed when its completion
     *            status is not required.
     * @return the completion status of the given activity or <code>null</code>
     *         if it is unknown.
     */
    public String getCompletionStatus(String activityId, String learnerId, boolean useAltMode,
            List<String> ruleGroup, boolean overrideRollup, String objectiveId, String preIncomplete,
            boolean considerFirstAttemptState, boolean statusKnownInd) {
        Navigable activity;

        if (activityId == null) {
            activity = organization;
        } else {
            activity = organization.getNode(activityId);
        }

        SequencingControl sequencing = activity.getSequencing();

        if (sequencing.isTracked() && sequencing.isRollupProgressCompletion()) {
            ControlMode mode;

            if (useAltMode) {
                mode = sequencing.getRequiredForIncomplete();
            } else {
                mode = sequencing.getRequiredForCompleted();
            }

            switch (mode) {
                case IF_ATTEMPTED: {
                    // Unknown if the activity has not been attempted
                    if (scoreRecord.getAttemptCount(learnerId, activity.getNodeId(), activity.isLeaf()) == 0) {
                        return decodeString(-6932, -19815);
                    }

                    break;
                }
                case IF_NOT_SUSPENDED: {
                    // Unknown if the activity is suspended
                    if (scoreRecord.getActivityState(learnerId, activity.getNodeId()).suspended) {
                        return decodeString(-6932, -19815);
                    }

                    break;
                }
            }
        } else {
            return decodeString(-6932, -19815);
        }

        if (activity.isLeaf()) {
            return getLeafCompletionStatus(learnerId, activity, considerFirstAttemptState,
                    statusKnownInd);
        }

        if (overrideRollup) {
            boolean matchedOne = false;

            for (RollupRule rollupRule : sequencing.getRollupRules()) {
                if ((rollupRule.getAction() == RuleAction.COMPLETED)
                        || (rollupRule.getAction() == RuleAction.INCOMPLETE)) {
                    matchedOne = true;

                    if (evaluateRuleConditions(rollupRule, sequencing, activityId, learnerId,
                            ruleGroup, objectiveId, preIncomplete)) {
                        return rollupRule.getAction().toString();
                    }
                }
            }

            if (matchedOne) {
                return null;
            }
        }

        boolean matched = false;
        boolean allChildrenComplete = true;

        for (String child : activity.getChildNodes().getNodeIdList()) {
            String completionStatus =
                    getCompletionStatus(child, learnerId, useAltMode, ruleGroup, overrideRollup,
                            objectiveId, preIncomplete, true, statusKnownInd);

            // Child needs to run
            if (completionStatus == null) {
                return null;
            }

            // Ignore unknown children
            if (completionStatus.equals(decodeString(-6932, -19815))) {
                continue;
            }

            // Check if child is complete
            if (!completionStatus.equals(decodeString(-6930, -28344))) {
                allChildrenComplete = false;
            }

            matched = true;
        }

        if (!matched) {
            return null;
        }

        if (allChildrenComplete) {
            return decodeString(-6930, -28344);
        } else {
            return decodeString(-6929, 3677);
        }
    }

    /**
     * Returns the completion status of a leaf activity from its state.
     * 
     * @param learnerId
     *            the ID of the learner to get the status for.
     * @param activity
     *            the activity to get the status of.
     * @param considerFirstAttemptState
     *            true if whether this is the first attempt to use when evaluating
     *            and false otherwise.
     * @param statusKnownInd
     *            true to treat an attempted activity as completed when its
     *            completion status is not required.
     * @return the completion status of the leaf activity or <code>null</code> if
     *         it is unknown.
     */
    private String getLeafCompletionStatus(String learnerId, Navigable activity,
            boolean considerFirstAttemptState, boolean statusKnownInd) {
        CourseMode state = scoreRecord.getActivityState(learnerId, activity.getNodeId());
        Navigable parent = organization.getDirectParentNode(activity.getNodeId());

        if (parent.getSequencing().isCompletionSetByContent() && !state.setByContent && considerFirstAttemptState
                && parent != organization) {
            return null;
        } else if (state.completionStatus != CompletionStatus.UNKNOWN) {
            return state.completionStatus.toString();
        } else if ((state.lessonStatus == OutcomeStatus.PASSED) || (state.lessonStatus == OutcomeStatus.COMPLETED)) {
            return OutcomeStatus.COMPLETED.toString();
        } else if (statusKnownInd
                && (!activity.getSequencing().requiresCompletionStatus() && state.attemptCount > 0)) {
            return OutcomeStatus.COMPLETED.toString();
        } else {
            return null;
        }
    }

    /**
     * Checks whether the matching objective reads from its first map info: the
     * measure when it is satisfied by measure, otherwise the satisfied status.
     * 
     * @param sequencing
     *            passed in sequencing block.
     * @param objectiveId
     *            the objective ID that this object is for or <code>null</code> if
     *            it is for the primary objective.
     * @return <code>null</code> if the matching objective has no map info,
     *         <code>false</code> if no objective matches.
     */
    private Boolean evaluatePrecondition(SequencingControl sequencing,
            String objectiveId) {
        for (ObjectiveRule rule : sequencing.getObjectives()) {
            if (((objectiveId != null) && objectiveId.equals(rule.getObjectiveId()))
                    || ((objectiveId == null) && rule.isPrimary())) {
                if (rule.getMapInfos().isEmpty()) {
                    return null;
                }

                RuleTerm term = rule.getMapInfos().iterator().next();

                // Return the condition value
                return (rule.isSatisfiedByMeasure() && term.readNormalizedMeasure)
                        || (!rule.isSatisfiedByMeasure() && term.readSatisfiedStatus);
            }
        }

        return false;
    }

    /**
     * Returns the measure of an objective, read from a mapped objective, from
     * the objective's own record or from the activity's record.
     * 
     * @param sequencing
     *            passed in sequencing block.
     * @param learnerId
     *            the ID of the learner to get the measure for.
     * @param activityId
     *            the activity id of this activity.
     * @param objectiveId
     *            the objective ID that this object is for or <code>null</code> if
     *            it is for the primary objective.
     * @param objectivesGlobalToSystem
     *            true if objectives are global to the system.
     * @param preIncomplete
     *            passed on to the mapped objective lookup.
     * @param considerFirstAttemptState
     *            true if whether this is the first attempt to use when evaluating
     *            and false otherwise.
     * @return the measure or <code>null</code> if it is unknown.
     */
    private BigDecimal getMeasure(SequencingControl sequencing, String learnerId,
            String activityId, String objectiveId, boolean objectivesGlobalToSystem,
            String preIncomplete, boolean considerFirstAttemptState) {
        for (ObjectiveRule rule : sequencing.getObjectives()) {
            if (((objectiveId != null) && objectiveId.equals(rule.getObjectiveId()))
                    || ((objectiveId == null) && rule.isPrimary())) {
                if (!rule.getMapInfos().isEmpty()) {
                    // Read the measure from a mapped objective
                    for (RuleTerm term : rule.getMapInfos()) {
                        if (term.readNormalizedMeasure) {
                            String value =
                                    (String) scoreRecord.globalObjectives.getStatusAndMeasure(learnerId,
                                            term.targetObjectiveId, objectivesGlobalToSystem,
                                            preIncomplete).second;

                            if (!StringUtils.isBlank(value)) {
                                int index = value.indexOf("");

                                if (index == -1) {
                                    return new BigDecimal(value);
                                }

                                return new BigDecimal(value.substring(0, index));
                            }
                        }
                    }

                    continue;
                }

                Navigable activity = organization.getNode(activityId);

                if (activity.isLeaf()) {
                    CourseMode state = scoreRecord.getActivityState(learnerId, activityId);

                    if (sequencing.isObjectiveSetByContent() && !state.setByContent && considerFirstAttemptState) {
                        return null;
                    }
                }

                String value = scoreRecord.getObjectiveMeasure(rule.getObjectiveId(), learnerId, activityId);

                if (!StringUtils.isBlank(value)) {
                    int index = value.indexOf("");

                    if (index == -1) {
                        return new BigDecimal(value);
                    }

                    return new BigDecimal(value.substring(0, index));
                }
            }
        }

        return scoreRecord.getActivityMeasure(learnerId, activityId);
    }

    /**
     * Returns the measure of an activity. A leaf activity reports its own
     * measure; otherwise the measures of the children are averaged by their
     * objective measure weights.
     * 
     * @param sequencing
     *            passed in sequencing block.
     * @param activityId
     *            the activity ID to get the score for.
     * @param learnerId
     *            the ID of the learner to get the score for.
     * @param ignoreChildren
     *            recomputed from the objective's map info before it is used.
     * @param objectiveId
     *            the objective ID that this object is for <code>null</code> if it
     *            is for the primary objective.
     * @param allChildren
     *            true to skip children that are left out of the objective rollup.
     * @param forceRollup
     *            true to roll up from the children even when the objective reads
     *            from a mapped objective.
     * @param contectRequestType
     *            the rule group that is being evaluated.
     * @param considerFirstAttemptState
     *            true if whether this is the first attempt to use when evaluating
     *            and false otherwise.
     * @param treatUnknownAsZero
     *            true to count children without a measure as zero.
     * @return the score for a given record or <code>null</code> if one does not
     *         exist.
     */
    public BigDecimal getRollupMeasure(SequencingControl sequencing, String activityId,
            String learnerId, boolean ignoreChildren, String objectiveId, boolean allChildren,
            boolean forceRollup, String contectRequestType, boolean considerFirstAttemptState,
            boolean treatUnknownAsZero) {
        Navigable activity;

        if (activityId == null) {
            activity = organization;
        } else {
            activity = organization.getNode(activityId);
        }

        if (!activity.getSequencing().isTracked()) {
            return null;
        } else if (activity.isLeaf()) {
            if (activity.getSequencing().getObjectiveMeasureWeight().floatValue() == 0.0F) {
                return null;
            }

            return this.getMeasure(sequencing, learnerId, activityId, objectiveId,
                    this.organization.getObjectivesGlobalToSystem(), contectRequestType,
                    considerFirstAttemptState);
        } else {
            Boolean readsMappedObjective = this.evaluatePrecondition(sequencing, objectiveId);

            if (readsMappedObjective != null) {
                ignoreChildren = !this.organization.getObjectivesGlobalToSystem() || !readsMappedObjective;

                if (!forceRollup && !ignoreChildren) {
                    return this.getMeasure(sequencing, learnerId, activityId, objectiveId,
                            this.organization.getObjectivesGlobalToSystem(), contectRequestType, true);
                }
            } else {
                ignoreChildren = false;
            }

            float contributingRaw = 0;

            float contributingNorm = 0;
            boolean found = false;

            for (String rollupObjective : activity.getChildNodes().getNodeIdList()) {
                ContentOrganizationNode node = this.organization.getNode(rollupObjective);

                if (node.getSequencing().isTracked()
                        && (node.getSequencing().getObjectiveMeasureWeight().floatValue() != 0)) {
                    if (!allChildren || node.getSequencing().isRollupObjectiveSatisfied()) {
                        // Sum of the weights of all contributing children
                        contributingRaw += node.getSequencing().getObjectiveMeasureWeight().floatValue();

                        BigDecimal measure = null;

                        if (node.isLeaf()) {
                            measure =
                                    this.getMeasure(node.getSequencing(), learnerId, rollupObjective,
                                            objectiveId, this.organization.getObjectivesGlobalToSystem(),
                                            contectRequestType, true);
                        } else {
                            measure =
                                    this.getRollupMeasure(node.getSequencing(), rollupObjective,
                                            learnerId, ignoreChildren, objectiveId, allChildren,
                                            forceRollup, contectRequestType, false, treatUnknownAsZero);
                        }

                        if (measure == null) {
                            if (treatUnknownAsZero) {
                                measure = BigDecimal.ZERO;
                            } else if (ignoreChildren) {
                                return null;
                            } else {
                                continue;
                            }
                        }

                        found = true;

                        contributingNorm +=
                                measure.floatValue()
                                        * node.getSequencing().getObjectiveMeasureWeight().floatValue();
                    }
                }
            }

            if (!found || contributingRaw <= 0) {
                return null;
            }

            return this.truncateMeasure(new BigDecimal(contributingNorm / contributingRaw));
        }
    }

    /**
     * This method truncates the plain string form of a measure to eight
     * characters, nine when the measure is negative.
     * 
     * @param measure
     *            the measure to truncate.
     * @return a truncated measure.
     */
    private BigDecimal truncateMeasure(BigDecimal measure) {
        int max;

        // Determine the maximum length
        if (measure.compareTo(BigDecimal.ZERO) == -1) {
            max = 9;
        } else {
            max = 8;
        }

        String string = measure.toPlainString();

        if (string.length() <= max) {
            return measure;
        } else {
            return new BigDecimal(string.substring(0, max));
        }
    }

    /**
     * This method evaluates the rule conditions to determine validity.
     * 
     * @param rollupRule
     *            the rollup rule to check.
     * @param sequencing
     *            passed in sequencing block.
     * @param activityId
     *            the activity ID of the activity to get the score for.
     * @param learnerId
     *            the of the learner to get the score for.
     * @param ruleGroup
     *            the rule group that is being evaluated.
     * @param objectiveId
     *            the objective ID that this object is for <code>null</code> if it
     *            is for the primary objective.
     * @param preIncomplete
     *            passed on to the rule check.
     * @return <code>true</code> if the rules indicated by the rollup condition of
     *         a rollup rule are matched; otherwise <code>false</code>.
     */
    private boolean evaluateRuleConditions(RollupRule rollupRule,
            SequencingControl sequencing, String activityId, String learnerId,
            List<String> ruleGroup, String objectiveId, String preIncomplete) {
        // Get the child IDs to evaluate
        List<String> children;

        if (activityId != null) {
            children = organization.getNode(activityId).getChildNodes().getNodeIdList();
        } else {
            children = organization.getChildNodes().getNodeIdList();
        }

        boolean matchedAll = true;

        // Result when no child decides the rule: true for ALL and NONE
        if ((rollupRule.getChildActivitySet() == ConditionMatch.ALL)
                || (rollupRule.getChildActivitySet() == ConditionMatch.NONE)) {
            matchedAll = true;
        } else {
            matchedAll = false;
        }

        boolean matchedNone = (rollupRule.getChildActivitySet() == ConditionMatch.NONE);

        int childCount = 0;

        float count = 0;

        int size = children.size();

        // Evaluate each child
        for (String child : children) {
            boolean matchedChildAll = (rollupRule.getConditionCombination() == ChildQuantifier.ALL);
            boolean considerChild = true;

            // Evaluate each condition
            for (RuleCondition condition : rollupRule.getConditions()) {
                // Evaluate condition
                boolean evaluation = true;

                switch (condition.getCondition()) {
                    case SATISFIED: {
                        ControlMode mode;

                        if (condition.getOperator() == ConditionOperator.NOT) {
                            mode = organization.getNode(child).getSequencing().getRequiredForNotSatisfied();
                        } else {
                            mode = organization.getNode(child).getSequencing().getRequiredForSatisfied();
                        }

                        switch (mode) {
                            case IF_ATTEMPTED: {
                                // Do not consider the child if it has not been attempted
                                if (scoreRecord.getAttemptCount(learnerId, child,
                                        organization.getNode(child).isLeaf()) == 0) {
                                    considerChild = false;
                                }

                                break;
                            }
                            case IF_NOT_SUSPENDED: {
                                // Do not consider the child if it is suspended
                                if (scoreRecord.getActivityState(learnerId, child).suspended) {
                                    considerChild = false;
                                }

                                break;
                            }
                        }

                        // Check if the activity is being considered
                        if (!organization.getNode(child).getSequencing().isRollupObjectiveSatisfied()) {
                            considerChild = false;

                            break;
                        }

                        RuleCheck rc = new RuleCheck(RuleConditionType.SATISFIED, null, null, CheckOperator.NO_OP);
                        evaluation =
                                NavigationRules.matchesRules(scoreRecord, Collections.singletonList(rc),
                                        (rollupRule.getChildActivitySet() == ConditionMatch.ALL)
                                                ? RuleCombinator.ALL
                                                : RuleCombinator.ANY,
                                        organization.getNode(child).getSequencing(), child,
                                        learnerId, organization, ruleGroup, matchedNone, null,
                                        objectiveId, preIncomplete, true);

                        break;
                    }
                    case COMPLETED: {
                        ControlMode mode;

                        if (condition.getOperator() == ConditionOperator.NOT) {
                            mode = organization.getNode(child).getSequencing().getRequiredForIncomplete();
                        } else {
                            mode = organization.getNode(child).getSequencing().getRequiredForCompleted();
                        }

                        switch (mode) {
                            case IF_ATTEMPTED: {
                                // Do not consider the child if it has not been attempted
                                if (scoreRecord.getAttemptCount(learnerId, child,
                                        organization.getNode(child).isLeaf()) == 0) {
                                    considerChild = false;
                                }

                                break;
                            }
                            case IF_NOT_SUSPENDED: {
                                // Do not consider the child if it is suspended
                                if (scoreRecord.getActivityState(learnerId, child).suspended) {
                                    considerChild = false;
                                }

                                break;
                            }
                        }

                        // Check if the activity is being considered
                        if (!organization.getNode(child).getSequencing().isRollupProgressCompletion()) {
                            considerChild = false;

                            break;
                        }

                        RuleCheck rc = new RuleCheck(RuleConditionType.COMPLETED, null, null, CheckOperator.NO_OP);
                        evaluation =
                                NavigationRules.matchesRules(scoreRecord, Collections.singletonList(rc),
                                        (rollupRule.getChildActivitySet() == ConditionMatch.ALL)
                                                ? RuleCombinator.ALL
                                                : RuleCombinator.ANY,
                                        organization.getNode(child).getSequencing(), child,
                                        learnerId, organization, ruleGroup, matchedNone, null,
                                        objectiveId, preIncomplete, true);

                        break;
                    }
                    case ATTEMPTED: {
                        evaluation =
                                (scoreRecord.getAttemptCount(learnerId, child,
                                        organization.getNode(child).isLeaf()) > 0);

                        break;
                    }
                    case OBJECTIVE_MEASURE_KNOWN: {
                        RuleCheck rc =
                                new RuleCheck(RuleConditionType.OBJECTIVE_MEASURE_KNOWN, null, null,
                                        CheckOperator.NO_OP);
                        evaluation =
                                NavigationRules.matchesRules(scoreRecord, Collections.singletonList(rc),
                                        (rollupRule.getChildActivitySet() == ConditionMatch.ALL)
                                                ? RuleCombinator.ALL
                                                : RuleCombinator.ANY,
                                        organization.getNode(child).getSequencing(), child,
                                        learnerId, organization, ruleGroup, matchedNone, null,
                                        objectiveId, preIncomplete, true);

                        break;
                    }
                    case ACTIVITY_PROGRESS_KNOWN: {
                        RuleCheck rc =
                                new RuleCheck(RuleConditionType.ACTIVITY_PROGRESS_KNOWN, null, null,
                                        CheckOperator.NO_OP);
                        evaluation =
                                NavigationRules.matchesRules(scoreRecord, Collections.singletonList(rc),
                                        (rollupRule.getChildActivitySet() == ConditionMatch.ALL)
                                                ? RuleCombinator.ALL
                                                : RuleCombinator.ANY,
                                        organization.getNode(child).getSequencing(), child,
                                        learnerId, organization, ruleGroup, matchedNone, null,
                                        objectiveId, preIncomplete, true);

                        break;
                    }
                    default: {
                        evaluation = false;

                        break;
                    }
                }

                // Leave if we don't need to consider this child
                if (!considerChild) {
                    break;
                }

                // Check for a not operation
                if (condition.getOperator() == ConditionOperator.NOT) {
                    evaluation = !evaluation;
                }

                // Check if the child matched
                if (!evaluation) {
                    if (rollupRule.getConditionCombination() == ChildQuantifier.ALL) {
                        matchedChildAll = false;

                        break;
                    }
                }

                // Check if the child matched
                if (evaluation) {
                    if (rollupRule.getConditionCombination() == ChildQuantifier.ANY) {
                        matchedChildAll = true;

                        break;
                    }
                }
            }

            // A child that is not considered is left out of the count
            if (!considerChild) {
                size--;
            } else if (matchedChildAll) {
                childCount++;
            }

            float percentage;

            if (size > 0) {
                percentage = 1.0f * childCount / size;
            } else {
                percentage = 0;
            }

            // Test the rollup rule
            if ((rollupRule.getChildActivitySet() == ConditionMatch.AT_LEAST_COUNT)
                    && (childCount >= rollupRule.getMinimumCount())) {
                return true;
            } else if ((rollupRule.getChildActivitySet() == ConditionMatch.AT_LEAST_PERCENT)
                    && (new BigDecimal(percentage).compareTo(rollupRule.getMinimumPercent()) >= 0)) {
                return true;
            } else if (!matchedChildAll) {
                if (rollupRule.getChildActivitySet() == ConditionMatch.ALL) {
                    return false;
                }
            } else if (rollupRule.getChildActivitySet() == ConditionMatch.ANY) {
                return true;
            } else if (rollupRule.getChildActivitySet() == ConditionMatch.NONE) {
                return false;
            }
        }

        return matchedAll;
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\t';
        int offset = -1;
        int key = 94;
        boolean secondPart = false;

        // Split the packed data into chunks and unmask each of them
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;

                switch (index % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 160;
                        break;
                    case 3:
                        mask = 194;
                        break;
                    case 4:
                        mask = 199;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 241;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            strings[count++] = new String(chars).intern();

            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }

            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0006';
            offset = -1;
            key = 224;
            secondPart = true;
        }

        encodedStrings = strings;
        decodedStrings = new String[6];
    }

    private static String decodeString(int id, int seed) {
        int slot = (id ^ 0xffffe4ee) & 0xffff;

        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int tableValue;

            switch (chars[0] & 0xff) {
                case 0:
                    tableValue = 44;
                    break;
                case 1:
                    tableValue = 138;
                    break;
                case 2:
                    tableValue = 236;
                    break;
                case 3:
                    tableValue = 102;
                    break;
                case 4:
                    tableValue = 119;
                    break;
                case 5:
                    tableValue = 48;
                    break;
                case 6:
                    tableValue = 242;
                    break;
                case 7:
                    tableValue = 188;
                    break;
                case 8:
                    tableValue = 45;
                    break;
                case 9:
                    tableValue = 181;
                    break;
                case 10:
                    tableValue = 252;
                    break;
                case 11:
                    tableValue = 186;
                    break;
                case 12:
                    tableValue = 42;
                    break;
                case 13:
                    tableValue = 7;
                    break;
                case 14:
                    tableValue = 111;
                    break;
                case 15:
                    tableValue = 108;
                    break;
                case 16:
                    tableValue = 149;
                    break;
                case 17:
                    tableValue = 104;
                    break;
                case 18:
                    tableValue = 235;
                    break;
                case 19:
                    tableValue = 123;
                    break;
                case 20:
                    tableValue = 27;
                    break;
                case 21:
                    tableValue = 25;
                    break;
                case 22:
                    tableValue = 148;
                    break;
                case 23:
                    tableValue = 9;
                    break;
                case 24:
                    tableValue = 14;
                    break;
                case 25:
                    tableValue = 214;
                    break;
                case 26:
                    tableValue = 114;
                    break;
                case 27:
                    tableValue = 195;
                    break;
                case 28:
                    tableValue = 90;
                    break;
                case 29:
                    tableValue = 141;
                    break;
                case 30:
                    tableValue = 78;
                    break;
                case 31:
                    tableValue = 94;
                    break;
                case 32:
                    tableValue = 203;
                    break;
                case 33:
                    tableValue = 136;
                    break;
                case 34:
                    tableValue = 52;
                    break;
                case 35:
                    tableValue = 26;
                    break;
                case 36:
                    tableValue = 201;
                    break;
                case 37:
                    tableValue = 137;
                    break;
                case 38:
                    tableValue = 97;
                    break;
                case 39:
                    tableValue = 110;
                    break;
                case 40:
                    tableValue = 160;
                    break;
                case 41:
                    tableValue = 151;
                    break;
                case 42:
                    tableValue = 221;
                    break;
                case 43:
                    tableValue = 194;
                    break;
                case 44:
                    tableValue = 251;
                    break;
                case 45:
                    tableValue = 49;
                    break;
                case 46:
                    tableValue = 28;
                    break;
                case 47:
                    tableValue = 76;
                    break;
                case 48:
                    tableValue = 13;
                    break;
                case 49:
                    tableValue = 183;
                    break;
                case 50:
                    tableValue = 255;
                    break;
                case 51:
                    tableValue = 101;
                    break;
                case 52:
                    tableValue = 109;
                    break;
                case 53:
                    tableValue = 83;
                    break;
                case 54:
                    tableValue = 241;
                    break;
                case 55:
                    tableValue = 215;
                    break;
                case 56:
                    tableValue = 185;
                    break;
                case 57:
                    tableValue = 95;
                    break;
                case 58:
                    tableValue = 35;
                    break;
                case 59:
                    tableValue = 225;
                    break;
                case 60:
                    tableValue = 247;
                    break;
                case 61:
                    tableValue = 112;
                    break;
                case 62:
                    tableValue = 140;
                    break;
                case 63:
                    tableValue = 216;
                    break;
                case 64:
                    tableValue = 6;
                    break;
                case 65:
                    tableValue = 139;
                    break;
                case 66:
                    tableValue = 3;
                    break;
                case 67:
                    tableValue = 125;
                    break;
                case 68:
                    tableValue = 10;
                    break;
                case 69:
                    tableValue = 184;
                    break;
                case 70:
                    tableValue = 240;
                    break;
                case 71:
                    tableValue = 152;
                    break;
                case 72:
                    tableValue = 207;
                    break;
                case 73:
                    tableValue = 197;
                    break;
                case 74:
                    tableValue = 180;
                    break;
                case 75:
                    tableValue = 192;
                    break;
                case 76:
                    tableValue = 20;
                    break;
                case 77:
                    tableValue = 37;
                    break;
                case 78:
                    tableValue = 202;
                    break;
                case 79:
                    tableValue = 116;
                    break;
                case 80:
                    tableValue = 222;
                    break;
                case 81:
                    tableValue = 130;
                    break;
                case 82:
                    tableValue = 100;
                    break;
                case 83:
                    tableValue = 105;
                    break;
                case 84:
                    tableValue = 253;
                    break;
                case 85:
                    tableValue = 206;
                    break;
                case 86:
                    tableValue = 177;
                    break;
                case 87:
                    tableValue = 232;
                    break;
                case 88:
                    tableValue = 67;
                    break;
                case 89:
                    tableValue = 106;
                    break;
                case 90:
                    tableValue = 57;
                    break;
                case 91:
                    tableValue = 38;
                    break;
                case 92:
                    tableValue = 54;
                    break;
                case 93:
                    tableValue = 24;
                    break;
                case 94:
                    tableValue = 56;
                    break;
                case 95:
                    tableValue = 163;
                    break;
                case 96:
                    tableValue = 8;
                    break;
                case 97:
                    tableValue = 173;
                    break;
                case 98:
                    tableValue = 168;
                    break;
                case 99:
                    tableValue = 237;
                    break;
                case 100:
                    tableValue = 82;
                    break;
                case 101:
                    tableValue = 193;
                    break;
                case 102:
                    tableValue = 246;
                    break;
                case 103:
                    tableValue = 153;
                    break;
                case 104:
                    tableValue = 182;
                    break;
                case 105:
                    tableValue = 18;
                    break;
                case 106:
                    tableValue = 30;
                    break;
                case 107:
                    tableValue = 59;
                    break;
                case 108:
                    tableValue = 144;
                    break;
                case 109:
                    tableValue = 21;
                    break;
                case 110:
                    tableValue = 127;
                    break;
                case 111:
                    tableValue = 4;
                    break;
                case 112:
                    tableValue = 85;
                    break;
                case 113:
                    tableValue = 244;
                    break;
                case 114:
                    tableValue = 5;
                    break;
                case 115:
                    tableValue = 69;
                    break;
                case 116:
                    tableValue = 72;
                    break;
                case 117:
                    tableValue = 156;
                    break;
                case 118:
                    tableValue = 147;
                    break;
                case 119:
                    tableValue = 172;
                    break;
                case 120:
                    tableValue = 2;
                    break;
                case 121:
                    tableValue = 199;
                    break;
                case 122:
                    tableValue = 122;
                    break;
                case 123:
                    tableValue = 155;
                    break;
                case 124:
                    tableValue = 217;
                    break;
                case 125:
                    tableValue = 175;
                    break;
                case 126:
                    tableValue = 142;
                    break;
                case 127:
                    tableValue = 223;
                    break;
                case 128:
                    tableValue = 239;
                    break;
                case 129:
                    tableValue = 233;
                    break;
                case 130:
                    tableValue = 238;
                    break;
                case 131:
                    tableValue = 250;
                    break;
                case 132:
                    tableValue = 29;
                    break;
                case 133:
                    tableValue = 117;
                    break;
                case 134:
                    tableValue = 161;
                    break;
                case 135:
                    tableValue = 133;
                    break;
                case 136:
                    tableValue = 243;
                    break;
                case 137:
                    tableValue = 179;
                    break;
                case 138:
                    tableValue = 196;
                    break;
                case 139:
                    tableValue = 245;
                    break;
                case 140:
                    tableValue = 73;
                    break;
                case 141:
                    tableValue = 40;
                    break;
                case 142:
                    tableValue = 166;
                    break;
                case 143:
                    tableValue = 132;
                    break;
                case 144:
                    tableValue = 118;
                    break;
                case 145:
                    tableValue = 22;
                    break;
                case 146:
                    tableValue = 80;
                    break;
                case 147:
                    tableValue = 46;
                    break;
                case 148:
                    tableValue = 12;
                    break;
                case 149:
                    tableValue = 171;
                    break;
                case 150:
                    tableValue = 41;
                    break;
                case 151:
                    tableValue = 191;
                    break;
                case 152:
                    tableValue = 176;
                    break;
                case 153:
                    tableValue = 32;
                    break;
                case 154:
                    tableValue = 135;
                    break;
                case 155:
                    tableValue = 87;
                    break;
                case 156:
                    tableValue = 84;
                    break;
                case 157:
                    tableValue = 93;
                    break;
                case 158:
                    tableValue = 23;
                    break;
                case 159:
                    tableValue = 63;
                    break;
                case 160:
                    tableValue = 154;
                    break;
                case 161:
                    tableValue = 61;
                    break;
                case 162:
                    tableValue = 224;
                    break;
                case 163:
                    tableValue = 230;
                    break;
                case 164:
                    tableValue = 88;
                    break;
                case 165:
                    tableValue = 157;
                    break;
                case 166:
                    tableValue = 170;
                    break;
                case 167:
                    tableValue = 143;
                    break;
                case 168:
                    tableValue = 89;
                    break;
                case 169:
                    tableValue = 68;
                    break;
                case 170:
                    tableValue = 254;
                    break;
                case 171:
                    tableValue = 107;
                    break;
                case 172:
                    tableValue = 121;
                    break;
                case 173:
                    tableValue = 150;
                    break;
                case 174:
                    tableValue = 50;
                    break;
                case 175:
                    tableValue = 19;
                    break;
                case 176:
                    tableValue = 219;
                    break;
                case 177:
                    tableValue = 249;
                    break;
                case 178:
                    tableValue = 75;
                    break;
                case 179:
                    tableValue = 124;
                    break;
                case 180:
                    tableValue = 103;
                    break;
                case 181:
                    tableValue = 43;
                    break;
                case 182:
                    tableValue = 198;
                    break;
                case 183:
                    tableValue = 190;
                    break;
                case 184:
                    tableValue = 164;
                    break;
                case 185:
                    tableValue = 96;
                    break;
                case 186:
                    tableValue = 231;
                    break;
                case 187:
                    tableValue = 64;
                    break;
                case 188:
                    tableValue = 55;
                    break;
                case 189:
                    tableValue = 66;
                    break;
                case 190:
                    tableValue = 115;
                    break;
                case 191:
                    tableValue = 15;
                    break;
                case 192:
                    tableValue = 178;
                    break;
                case 193:
                    tableValue = 146;
                    break;
                case 194:
                    tableValue = 211;
                    break;
                case 195:
                    tableValue = 91;
                    break;
                case 196:
                    tableValue = 92;
                    break;
                case 197:
                    tableValue = 60;
                    break;
                case 198:
                    tableValue = 31;
                    break;
                case 199:
                    tableValue = 129;
                    break;
                case 200:
                    tableValue = 212;
                    break;
                case 201:
                    tableValue = 81;
                    break;
                case 202:
                    tableValue = 248;
                    break;
                case 203:
                    tableValue = 227;
                    break;
                case 204:
                    tableValue = 98;
                    break;
                case 205:
                    tableValue = 39;
                    break;
                case 206:
                    tableValue = 71;
                    break;
                case 207:
                    tableValue = 79;
                    break;
                case 208:
                    tableValue = 77;
                    break;
                case 209:
                    tableValue = 134;
                    break;
                case 210:
                    tableValue = 131;
                    break;
                case 211:
                    tableValue = 47;
                    break;
                case 212:
                    tableValue = 11;
                    break;
                case 213:
                    tableValue = 70;
                    break;
                case 214:
                    tableValue = 204;
                    break;
                case 215:
                    tableValue = 159;
                    break;
                case 216:
                    tableValue = 209;
                    break;
                case 217:
                    tableValue = 165;
                    break;
                case 218:
                    tableValue = 74;
                    break;
                case 219:
                    tableValue = 210;
                    break;
                case 220:
                    tableValue = 213;
                    break;
                case 221:
                    tableValue = 229;
                    break;
                case 222:
                    tableValue = 17;
                    break;
                case 223:
                    tableValue = 145;
                    break;
                case 224:
                    tableValue = 228;
                    break;
                case 225:
                    tableValue = 187;
                    break;
                case 226:
                    tableValue = 113;
                    break;
                case 227:
                    tableValue = 205;
                    break;
                case 228:
                    tableValue = 99;
                    break;
                case 229:
                    tableValue = 218;
                    break;
                case 230:
                    tableValue = 36;
                    break;
                case 231:
                    tableValue = 1;
                    break;
                case 232:
                    tableValue = 58;
                    break;
                case 233:
                    tableValue = 234;
                    break;
                case 234:
                    tableValue = 208;
                    break;
                case 235:
                    tableValue = 65;
                    break;
                case 236:
                    tableValue = 174;
                    break;
                case 237:
                    tableValue = 0;
                    break;
                case 238:
                    tableValue = 53;
                    break;
                case 239:
                    tableValue = 51;
                    break;
                case 240:
                    tableValue = 62;
                    break;
                case 241:
                    tableValue = 33;
                    break;
                case 242:
                    tableValue = 200;
                    break;
                case 243:
                    tableValue = 220;
                    break;
                case 244:
                    tableValue = 128;
                    break;
                case 245:
                    tableValue = 86;
                    break;
                case 246:
                    tableValue = 158;
                    break;
                case 247:
                    tableValue = 189;
                    break;
                case 248:
                    tableValue = 34;
                    break;
                case 249:
                    tableValue = 162;
                    break;
                case 250:
                    tableValue = 169;
                    break;
                case 251:
                    tableValue = 120;
                    break;
                case 252:
                    tableValue = 226;
                    break;
                case 253:
                    tableValue = 126;
                    break;
                case 254:
                    tableValue = 16;
                    break;
                default:
                    tableValue = 167;
                    break;
            }

            int evenKey = (seed & 0xff) - tableValue;

            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((seed & 0xffff) >>> 8) - tableValue;

            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }

            decodedStrings[slot] = new String(chars).intern();
        }

        return decodedStrings[slot];
    }
}
