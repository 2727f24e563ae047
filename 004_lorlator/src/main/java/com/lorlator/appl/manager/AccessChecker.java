/*
 * Decides whether a learner's course records count as granted or active, and when they last
 * changed, by walking a prerequisite graph. Records live in the shared `nodes` map, and every
 * graph lookup resolves related codes through it. `findNodes` picks which records stand for a
 * course: the best-ranked latest attempt of the learner's attempt groups, or the course record
 * itself. `computeRange` rates a record by the span of enrollment end dates reachable from it. The
 * public checks then test the effective or mandatory entries of the chosen records.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registry of course records and associated enrollments
 */
public class AccessChecker {
    /**
     * Course records keyed by code; every traversal resolves related codes here, and a code
     * missing from the map is skipped or treated as failing, depending on the caller.
     */
    public Map<String, RecordIndex> nodes = Maps.newHashMap();

    /**
     * Checks if the given training plan is granted by enrollment.
     *
     * @param learnerId      identifier of the learner
     * @param trainingPlanId code of the record to check
     * @param relationIndex  prerequisite graph
     * @return true if the record is granted
     */
    public boolean isGranted(
            final String learnerId,
            final String trainingPlanId,
            final RelationIndex relationIndex) {
        RecordIndex record = nodes.get(trainingPlanId);
        if (record == null) {
            return false;
        }
        Module type = record.getType();
        // Root records also need their related children granted, checked recursively through
        // `checkChildren`; other records only need their resolved entries active.
        if (Module.ROOT.equals(type)) {
            // Passing true keeps `findNodes` to the restricted pass, so only records whose entry
            // group is active can be selected.
            List<RecordIndex> records = findNodes(
                    learnerId, EffectiveMode.EFFECTIVE, true, relationIndex, record);
            if (records.isEmpty()) {
                return false;
            }
            for (RecordIndex content : records) {
                EntryGroup entryGroup = content.getEntry(EffectiveMode.EFFECTIVE);
                // One record lacking an active effective enrollment, or with a child that is not
                // granted, denies the whole plan.
                if (entryGroup == null || entryGroup.getEnrollment() == null ||
                        !entryGroup.getEnrollment().isActiveCourse() ||
                        !checkChildren(learnerId, content, relationIndex)) {
                    return false;
                }
            }
            return true;
        } else {
            return isAllValid(learnerId, relationIndex, record);
        }
    }

    /**
     * Recurses into `isGranted` for each child of a root record, so grants are checked down the
     * whole subtree; a non-root record passes trivially.
     */
    private boolean checkChildren(
            final String learnerId,
            final RecordIndex record,
            final RelationIndex relationIndex) {
        if (Module.ROOT.equals(record.getType())) {
            Set<String> children = relationIndex.getRelated(record.getCode(), record.getTitle());
            if (children != null) {
                for (String trainingPlanId : children) {
                    RecordIndex childRecordIndex = nodes.get(trainingPlanId);
                    // A related code with no record counts as not granted here, whereas `isActive`
                    // skips such children.
                    if (childRecordIndex == null ||
                            !isGranted(learnerId, trainingPlanId, relationIndex)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the earliest non-null effective timestamp among the resolved records, or null when
     * none has one; `respectsPlan` false uses the given record alone.
     */
    public Timestamp getLatestTime(
            final String learnerId,
            final boolean respectsPlan,
            final RelationIndex relationIndex,
            final RecordIndex requestedContext) {
        List<RecordIndex> records = Lists.newArrayList();
        if (respectsPlan) {
            // Passing false allows `findNodes` its unrestricted second pass when the restricted
            // one finds nothing.
            records = findNodes(
                    learnerId, EffectiveMode.EFFECTIVE, false, relationIndex, requestedContext);
        } else {
            records.add(requestedContext);
        }
        Timestamp time = null;
        for (RecordIndex content : records) {
            EntryGroup entryGroup = content.getEntry(EffectiveMode.EFFECTIVE);
            if (entryGroup == null) {
                continue;
            }
            // Keeps the smaller timestamp: with entries at 12 and 10, `time` becomes 12 and then
            // 10.
            if (entryGroup.getTimestamp() != null &&
                    (time == null || time.after(entryGroup.getTimestamp()))) {
                time = entryGroup.getTimestamp();
            }
        }
        return time;
    }

    /**
     * Like the root branch of `isGranted`, but tests `EntryGroup.isActive()` on each resolved
     * record and does not look at children.
     */
    private boolean isAllValid(
            final String learnerId,
            final RelationIndex relationIndex,
            final RecordIndex node) {
        List<RecordIndex> records = findNodes(
                learnerId, EffectiveMode.EFFECTIVE, true, relationIndex, node);
        if (records.isEmpty()) {
            return false;
        }
        for (RecordIndex request : records) {
            EntryGroup verifiedCourse = request.getEntry(EffectiveMode.EFFECTIVE);
            if (verifiedCourse == null || !verifiedCourse.isActive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if course is active or not.
     *
     * @param learnerId        identifier of the learner
     * @param courseId         course code
     * @param mode             definition of course activity
     * @param relationIndex    prerequisite graph
     * @param respectsDeadline resolve the relevant records instead of using the course record alone
     * @return true if course is active
     */
    public boolean isActive(
            final String learnerId, final String courseId, final EffectiveMode mode,
            final RelationIndex relationIndex, final boolean respectsDeadline) {
        RecordIndex course = nodes.get(courseId);
        if (course == null) {
            return false;
        }
        List<RecordIndex> records = Lists.newArrayList();
        // With the deadline respected, the record set comes from the graph, allowing the
        // unrestricted fallback; otherwise the course record stands alone.
        if (respectsDeadline) {
            records = findNodes(learnerId, mode, false, relationIndex, course);
        } else {
            records.add(course);
        }

        // An empty resolution means no record to vouch for the course, so it is inactive rather
        // than vacuously active.
        if (records.isEmpty()) {
            return false;
        }

        // Stays true only while every resolved record passes; the first failure ends the loop.
        boolean filter = true;
        for (RecordIndex content : records) {
            EntryGroup entryGroup = content.getEntry(mode);
            boolean location = true;
            EnrollmentEntry enrollment = null;
            if (mode == EffectiveMode.EFFECTIVE) {
                // Children of a root must be active too, each resolved through the graph again;
                // children whose code has no record are ignored.
                if (Module.ROOT.equals(content.getType())) {
                    Set<String> childNodes = relationIndex.getRelated(
                            content.getCode(), content.getTitle());
                    if (childNodes != null) {
                        for (String childNodeCode : childNodes) {
                            RecordIndex childNode = nodes.get(childNodeCode);
                            if (childNode == null) {
                                continue;
                            }
                            if (!isActive(learnerId, childNode.getCode(), mode, relationIndex, true)) {
                                location = false;
                                break;
                            }
                        }
                    }
                }
                if (!location) {
                    location = false;
                } else {
                    // Reached only if all children passed; the record's own effective enrollment
                    // must then be an active course.
                    location = entryGroup != null &&
                            entryGroup.getEnrollment() != null &&
                            entryGroup.getEnrollment().isActiveCourse();
                }
            } else {
                // other modes only check the mandatory entry
                enrollment = entryGroup == null ? null : entryGroup.getMandatoryEntry();
                location = enrollment != null && enrollment.isActiveCourse();
            }
            if (!location) {
                filter = false;
                break;
            }
        }
        return filter;
    }

    /**
     * Returns the latest enrollment end date among the records resolved for the course; when the
     * course is unknown or nothing resolves, the epoch timestamp from `new Timestamp(0)` comes
     * back.
     */
    public Timestamp getLastChange(
            final String learnerId,
            final String courseId,
            final EffectiveMode mode,
            final RelationIndex relationIndex) {
        // Starting at time zero lets any real end date win the first `after` comparison without a
        // null check.
        Timestamp latestDate = new Timestamp(0);
        RecordIndex initialNode = nodes.get(courseId);
        if (initialNode != null) {
            List<RecordIndex> records =
                    findNodes(learnerId, mode, false, relationIndex, initialNode);
            if (records.isEmpty()) {
                return latestDate;
            }
            for (RecordIndex content : records) {
                EntryGroup entryGroup = content.getEntry(mode);
                // Enrollments without an end date are skipped; mandatory entries are assumed to
                // have a non-null end date, and a null one would throw here.
                if (mode == EffectiveMode.EFFECTIVE &&
                        entryGroup != null &&
                        entryGroup.getEnrollment() != null &&
                        entryGroup.getEnrollment().getEndDate() != null &&
                        entryGroup.getEnrollment().getEndDate().after(latestDate)) {
                    latestDate = entryGroup.getEnrollment().getEndDate();
                }
                // Outside EFFECTIVE mode the mandatory entry's end date is compared instead of the
                // enrollment's.
                if (mode != EffectiveMode.EFFECTIVE &&
                        entryGroup != null &&
                        entryGroup.getMandatoryEntry() != null &&
                        entryGroup.getMandatoryEntry().getEndDate().after(latestDate)) {
                    latestDate = entryGroup.getMandatoryEntry().getEndDate();
                }
            }
        }
        return latestDate;
    }

    /**
     * Scan through the graph to find the collate latest activities.
     *
     * @param learnerId       identifier of the learner
     * @param mode            definition of activity
     * @param encompassLatest skip the unrestricted second pass when the restricted one finds nothing
     * @param relationIndex   schedule tree
     * @param node            node to start the traversal from
     * @return latest enrollments to satisfy the node & prerequisite
     */
    public List<RecordIndex> findNodes(
            final String learnerId, final EffectiveMode mode, final boolean encompassLatest,
            final RelationIndex relationIndex, final RecordIndex node) {
        // Restricted pass first: periods count only where the entry group is active.
        List<RecordIndex> records =
                collectNodes(learnerId, mode, true, relationIndex, node);
        // Example: with `encompassLatest` false and no active match, the second pass accepts any
        // enrollment with an end date.
        if (records.isEmpty() && !encompassLatest) {
            records = collectNodes(learnerId, mode, false, relationIndex, node);
        }
        return records;
    }

    /**
     * Picks one reference list from the learner's attempt groups, ranking each by the merged range
     * of its references, then lets the node itself win if it has a valid period ending no earlier.
     */
    private List<RecordIndex> collectNodes(
            final String learnerId, final EffectiveMode mode, final boolean restrictExecution,
            final RelationIndex relationIndex, final RecordIndex trainingPlanIndex) {
        List<RecordIndex> records = Lists.newArrayList();
        DateRange<Timestamp> prerequisitePath = null;
        // `prerequisitePath` holds the range of the best attempt seen so far; `records` holds that
        // attempt's references.
        for (TimedAttemptGroup attemptGroup : trainingPlanIndex.getRecordMap(learnerId).values()) {
            ReferenceList referenceNodes = attemptGroup.latestAttempt();
            if (referenceNodes != null) {
                boolean complete = true;
                DateRange<Timestamp> partialPath = null;
                for (RecordIndex content : referenceNodes.getReferences()) {
                    DateRange<Timestamp> instance = computeRange(
                            learnerId, mode, restrictExecution, relationIndex, content, Maps.newHashMap(), false, new HashSet<String>());
                    // An unrateable reference disqualifies the whole attempt group.
                    if (instance == null) {
                        complete = false;
                        break;
                    }
                    partialPath = mergeRanges(partialPath, instance);
                }
                if (complete && partialPath != null) {
                    // A first candidate wins outright; later ones win on a later upper bound, or
                    // on a later lower bound when the upper bounds are equal.
                    int comparison = 0;
                    if (prerequisitePath == null) {
                        comparison = -1;
                    } else if (partialPath.upper.isPresent()) {
                        comparison = prerequisitePath.upper.get().compareTo(partialPath.upper.get());
                    }
                    // Example: best so far [3,8] and candidate [5,8] give comparison 0 with lower
                    // 3 < 5, so the candidate replaces it.
                    boolean dominant = comparison == -1 ||
                            (comparison == 0
                                    && prerequisitePath.lower.isPresent() && partialPath.lower.isPresent()
                                    && prerequisitePath.lower.get().compareTo(partialPath.lower.get()) < 0);
                    if (dominant) {
                        prerequisitePath = partialPath;
                        records = referenceNodes.getReferences();
                    }
                }
            }
        }
        // The node's own record is considered only when its enrollment, or in ANY mode its
        // previous entry, has an active course.
        if (hasValidPeriod(mode, trainingPlanIndex)) {
            DateRange<Timestamp> indexedPeriod = computeRange(
                    learnerId, mode, restrictExecution, relationIndex, trainingPlanIndex,
                    Maps.newHashMap(), false, new HashSet<String>());
            // Ties favour the node: a best attempt ending at 8 and a node range ending at 8 select
            // the node alone.
            if (indexedPeriod != null &&
                    (prerequisitePath == null ||
                            !prerequisitePath.upper.get().after(indexedPeriod.upper.get()))) {
                records = Lists.newArrayList(trainingPlanIndex);
            }
        }
        return records;
    }

    /**
     * Returns the smallest range covering both: [3,5] with [4,9] gives [3,9]; a null side yields
     * the other unchanged.
     */
    private DateRange<Timestamp> mergeRanges(
            final DateRange<Timestamp> source, final DateRange<Timestamp> other) {
        if (source == null) {
            return other;
        } else if (other == null) {
            return source;
        }
        //having both as non-null objects
        Timestamp start = source.lower.get();
        Timestamp end = source.upper.get();
        if (start.after(other.lower.get())) {
            start = other.lower.get();
        }
        if (end.before(other.upper.get())) {
            end = other.upper.get();
        }
        return new DateRange<>(start, end);
    }

    /**
     * Rates a record as a date range: a point at its selected end date, widened by root children
     * and, when asked, by co-requisite attempts; null means no part of it qualified.
     */
    private DateRange<Timestamp> computeRange(
            final String learnerId, final EffectiveMode mode, final boolean restrictToActiveMode,
            final RelationIndex relationIndex, final RecordIndex requestedIndex,
            final Map<String, DateRange<Timestamp>> cachedRanges,
            final boolean followCoRequisites, final Set<String> visitedKeys) {
        DateRange<Timestamp> collectedRange = null;
        EnrollmentEntry associatedPeriod = selectPeriod(mode, restrictToActiveMode, requestedIndex);
        if (associatedPeriod != null) {
            // A single enrollment gives a zero-width range, lower and upper both at its end date.
            DateRange<Timestamp> period = new DateRange<>(
                    associatedPeriod.getEndDate(), associatedPeriod.getEndDate());
            cachedRanges.put(associatedPeriod.getLearningId(), period);
            collectedRange = period;
        }
        // Every existing child of a root must be rateable; one null child makes the whole record
        // null.
        if (Module.ROOT.equals(requestedIndex.getType())) {
            Set<String> sequenceEnrollments = relationIndex.getRelated(
                    requestedIndex.getCode(), requestedIndex.getTitle());
            if (sequenceEnrollments != null) {
                for (String journalCode : sequenceEnrollments) {
                    RecordIndex nodeContent = nodes.get(journalCode);
                    if (nodeContent == null) {
                        continue;
                    }
                    DateRange<Timestamp> computedPeriod = computeRange(
                            learnerId, mode, restrictToActiveMode, relationIndex, nodeContent, cachedRanges,
                            true, visitedKeys);
                    cachedRanges.put(journalCode, computedPeriod);
                    if (computedPeriod == null) {
                        return null;
                    }
                    collectedRange = mergeRanges(collectedRange, computedPeriod);
                }
            }
        }
        // Attempt groups are visited once per traversal by group name, since `visitedKeys` is
        // shared through the recursion.
        if (followCoRequisites) {
            for (TimedAttemptGroup attemptGroup : requestedIndex.getRecordMap(learnerId).values()) {
                if (visitedKeys.contains(attemptGroup.getGroupName())) {
                    continue;
                }
                visitedKeys.add(attemptGroup.getGroupName());
                ReferenceList referenceNodes = attemptGroup.latestAttempt();
                if (referenceNodes != null) {
                    DateRange<Timestamp> attemptPath = null;
                    for (RecordIndex content : referenceNodes.getReferences()) {
                        // A cached null cannot be told from an absent key, so a code that failed
                        // before is computed again.
                        DateRange<Timestamp> instance = cachedRanges.get(content.getCode());
                        if (instance == null) {
                            instance = computeRange(
                                    learnerId, mode, restrictToActiveMode, relationIndex, content, cachedRanges,
                                    true, visitedKeys);
                            cachedRanges.put(content.getCode(), instance);
                        }
                        // A failed reference clears the attempt's range; merging null then leaves
                        // `collectedRange` unchanged, so a failing co-requisite group never nulls
                        // the record.
                        if (instance == null) {
                            attemptPath = null;
                            break;
                        }
                        attemptPath = mergeRanges(attemptPath, instance);
                    }
                    collectedRange = mergeRanges(collectedRange, attemptPath);
                }
            }
        }
        return collectedRange;
    }

    /**
     * Chooses the enrollment whose end date rates a record: the mode's current enrollment with an
     * end date, subject to the entry group being active when restricted.
     */
    private EnrollmentEntry selectPeriod(
            final EffectiveMode mode, final boolean restrictToActiveMode,
            final RecordIndex requestedIndex) {
        EnrollmentEntry outcome = null;
        EntryGroup entryGroup = requestedIndex.getEntry(mode);
        if (entryGroup != null &&
                entryGroup.getEnrollment() != null &&
                entryGroup.getEnrollment().getEndDate() != null &&
                (!restrictToActiveMode || entryGroup.isActive())) {
            outcome = entryGroup.getEnrollment();
        }

        // in ANY mode a later previous entry takes precedence
        if (mode == EffectiveMode.ANY && entryGroup != null && entryGroup.getPrevious() != null &&
                (outcome == null || (entryGroup.getPrevious().getEndDate() != null && outcome.getEndDate().before(entryGroup.getPrevious().getEndDate())))) {
            // With no current enrollment qualifying, the previous entry is taken without the
            // end-date or active checks.
            outcome = entryGroup.getPrevious();
        }
        return outcome;
    }

    /**
     * True when the mode's enrollment has an active course per `CourseStatus`, or in ANY mode when
     * the previous entry's course is active.
     */
    private boolean hasValidPeriod(
            final EffectiveMode mode, final RecordIndex requestIndex) {
        EntryGroup entryGroup = requestIndex.getEntry(mode);
        if (entryGroup != null &&
                entryGroup.getEnrollment() != null &&
                CourseStatus.isActive(entryGroup.getEnrollment().getCourse())) {
            return true;
        }
        if (mode == EffectiveMode.ANY && entryGroup != null && entryGroup.getPrevious() != null &&
                CourseStatus.isActive(entryGroup.getPrevious().getCourse())) {
            return true;
        }
        return false;
    }

}
