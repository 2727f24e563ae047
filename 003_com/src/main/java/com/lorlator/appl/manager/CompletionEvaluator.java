/*
 * Decides whether a learner's enrollment records in a session count as eligible, complete or in a
 * given status, and finds the dates that go with them. Every lookup goes through entriesById,
 * which must hold each group by learning id before any call. findMatching picks the winning
 * groups: collectCandidates scores each session group's latest window by a date span. computeRange
 * builds that span from the records pickRecord chooses and from prerequisites found through
 * TransitiveDependencyIndex closures, joined with mergeRange. The public checks then inspect the
 * trackers of those winners, and isEligible, checkPrerequisites and isStatusMet recurse into
 * prerequisites the same way.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates the completion status of learning entries within a session
 */
public class CompletionEvaluator {

    /**
     * Evaluate the eligibility
     */
    public boolean isEligible(String sessionID, String learningId, TransitiveDependencyIndex graph) {
        // An unknown learning id is never eligible, so the map must already be filled.
        EnrollmentRecordGroup group = entriesById.get(learningId);
        if (group == null) {
            return false;
        }
        // Groups with prerequisites need every winning group to have an offline effective version
        // and all its prerequisites eligible; other types only need active trackers, via
        // isEffectivelyComplete.
        if (group.getType() == Module.WITH_PREREQUISITES) {
            // Passing true turns off findMatching's second pass, so only groups whose effective
            // record is active are considered.
            List<EnrollmentRecordGroup> questionnaires = findMatching(sessionID, CourseRevisionCriterion.EFFECTIVE, true, graph, group);
            if (questionnaires.isEmpty()) {
                return false;
            }
            for (EnrollmentRecordGroup quest : questionnaires) {
                ContentRevisionTracker tracker = quest.selectRecord(CourseRevisionCriterion.EFFECTIVE);
                // A missing tracker or effective version makes the group not eligible rather than
                // being skipped.
                if (tracker == null || tracker.getEffectiveVersion() == null || !tracker.getEffectiveVersion().isOffline()
                        || !checkPrerequisites(sessionID, quest, graph)) {
                    return false;
                }
            }
        } else {
            return isEffectivelyComplete(sessionID, graph, group);
        }

        return true;
    }

    /**
     * Walks the full prerequisite closure and asks isEligible for each id, so the two methods
     * recurse into each other; an id absent from entriesById fails the check, and a null closure
     * or a type without prerequisites passes.
     */
    private boolean checkPrerequisites(String sessionID, EnrollmentRecordGroup group, TransitiveDependencyIndex graph) {
        if (group.getType() == Module.WITH_PREREQUISITES) {
            Set<String> deps = graph.getClosure(group.getLearningId(), group.getProgramId());
            if (deps != null) {
                for (String depId : deps) {
                    EnrollmentRecordGroup val = entriesById.get(depId);
                    boolean eligible = val != null && isEligible(sessionID, depId, graph);
                    if (!eligible) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Get the earliest update timestamp among the applicable groups of the current session
     * @param checkDependencies whether to look up the matching groups instead of using the given one
     */
    public Timestamp getLatestTimestamp(String sessionID, boolean checkDependencies, TransitiveDependencyIndex graph,
            EnrollmentRecordGroup group) {

        List<EnrollmentRecordGroup> applicableGroups = Lists.newArrayList();
        if (checkDependencies) {
            // Here true lets findMatching fall back to records that are not active, the opposite
            // meaning of the flag in isEffectivelyComplete's call.
            applicableGroups = findMatching(sessionID, CourseRevisionCriterion.EFFECTIVE, false, graph, group);
        } else {
            applicableGroups.add(group);
        }
        Timestamp result = null;
        for (EnrollmentRecordGroup ap : applicableGroups) {
            ContentRevisionTracker tracker = ap.selectRecord(CourseRevisionCriterion.EFFECTIVE);
            // Keeps the smallest updatedAt: with winners updated at 9 and then 7, result goes 9
            // then 7 and 7 is returned; null when no winner has a tracker with a timestamp.
            if (tracker != null && tracker.getUpdatedAt() != null
                    && (result == null || result.after(tracker.getUpdatedAt()))) {
                result = tracker.getUpdatedAt();
            }
        }
        return result;
    }

    /**
     * All winners need an active effective tracker, and an empty winner list gives false rather
     * than a vacuous true.
     */
    private boolean isEffectivelyComplete(String sessionID, TransitiveDependencyIndex graph, EnrollmentRecordGroup group) {
        List<EnrollmentRecordGroup> applicable = findMatching(sessionID, CourseRevisionCriterion.EFFECTIVE, true, graph, group);
        for (EnrollmentRecordGroup ap : applicable) {
            ContentRevisionTracker tracker = ap.selectRecord(CourseRevisionCriterion.EFFECTIVE);
            if (tracker == null || !tracker.isActive()) {
                return false;
            }
        }
        return !applicable.isEmpty();
    }

    /**
     * See if state-based criteria are met by the current root group
     * @param checkDependencies whether or not to check dependencies for record history
     */
    public boolean isStatusMet(String sessionID, String learningId, CourseRevisionCriterion criterion,
            TransitiveDependencyIndex graph, boolean checkDependencies) {
        EnrollmentRecordGroup group = entriesById.get(learningId);
        if (group == null) {
            return false;
        }
        List<EnrollmentRecordGroup> applicable = Lists.newArrayList();
        if (checkDependencies) {
            // With the flag, the winners from findMatching are checked, falling back to records
            // that are not active; without it only the group itself is checked.
            applicable = findMatching(sessionID, criterion, false, graph, group);
        } else {
            applicable.add(group);
        }
        if (applicable.isEmpty()) {
            return false;
        }
        for (EnrollmentRecordGroup ap : applicable) {
            ContentRevisionTracker tracker = ap.selectRecord(criterion);
            boolean met = true;
            Module type = ap.getType();
            if (criterion == CourseRevisionCriterion.EFFECTIVE) {
                // Only for the effective criterion: each prerequisite present in entriesById must
                // meet the status itself, while ids missing from the map are skipped, unlike in
                // checkPrerequisites.
                if (type == Module.WITH_PREREQUISITES) {
                    Set<String> deps = graph.getClosure(ap.getLearningId(), ap.getProgramId());
                    if (deps != null) {
                        for (String depId : deps) {
                            EnrollmentRecordGroup val = entriesById.get(depId);
                            if (val != null) {
                                met &= isStatusMet(sessionID, val.getLearningId(), criterion, graph, true);
                                if (!met) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // The group's own effective version is checked only after all its prerequisites
                // pass.
                if (met) {
                    EnrollmentEntry entry = tracker == null ? null : tracker.getEffectiveVersion();
                    met = entry != null && entry.isOffline();
                }
            } else {
                // Other criteria look only at the latest version and ignore prerequisites.
                EnrollmentEntry entry = tracker == null ? null : tracker.getLatestVersion();
                met = entry != null && entry.isOffline();
            }
            if (!met) {
                return false;
            }
        }
        return true;
    }

    public Timestamp getLatestDate(String sessionID, String learningId, CourseRevisionCriterion criterion, TransitiveDependencyIndex graph) {
        EnrollmentRecordGroup group = entriesById.get(learningId);
        // Timestamp 0 is the epoch and serves as the floor, so the result is never null and any
        // later end date replaces it.
        Timestamp candidate = new Timestamp(0);
        if (group == null) {
            return candidate;
        }
        List<EnrollmentRecordGroup> applicable = findMatching(sessionID, criterion, false, graph, group);
        if (applicable.isEmpty()) {
            return candidate;
        }
        for (EnrollmentRecordGroup ap : applicable) {
            boolean isEffective = criterion == CourseRevisionCriterion.EFFECTIVE;
            ContentRevisionTracker tracker = ap.selectRecord(criterion);
            // For the effective criterion the effective version's end date is used, with nulls
            // skipped; otherwise the latest version's end date. The largest end date across
            // winners is returned.
            if (isEffective) {
                if (tracker != null && tracker.getEffectiveVersion() != null
                        && tracker.getEffectiveVersion().getEndDate() != null
                        && tracker.getEffectiveVersion().getEndDate().after(candidate)) {
                    candidate = tracker.getEffectiveVersion().getEndDate();
                }
                continue;
            }
            if (tracker != null && tracker.getLatestVersion() != null && tracker.getLatestVersion().getEndDate().after(candidate)) {
                candidate = tracker.getLatestVersion().getEndDate();
            }
        }
        return candidate;
    }

    /**
     * Get the list of current winners, i.e, who are the current effective/latest instances from the current session
     */
    public List<EnrollmentRecordGroup> findMatching(String sessionID, CourseRevisionCriterion criterion, boolean checkDependencies,
            TransitiveDependencyIndex dependencyIndex, EnrollmentRecordGroup entry) {
        // The first pass counts only active effective records; the second pass, run only when the
        // first finds nothing and the flag is false, drops that requirement.
        List<EnrollmentRecordGroup> applicable = collectCandidates(sessionID, criterion, true, dependencyIndex, entry);
        if (applicable.isEmpty() && !checkDependencies) {
            applicable = collectCandidates(sessionID, criterion, false, dependencyIndex, entry);
        }
        return applicable;
    }

    private List<EnrollmentRecordGroup> collectCandidates(String sessionID, CourseRevisionCriterion criterion, boolean requireEffective,
            TransitiveDependencyIndex dependencyIndex, EnrollmentRecordGroup entry) {
        List<EnrollmentRecordGroup> applicable = Lists.newArrayList();
        // Holds the merged date span of the current winner and decides between windows.
        Range<Timestamp> bestEnd = null;
        // Each session group offers its latest window as a candidate list of groups.
        Map<String, SessionGroup> dependencies = entry.getNestedMap(sessionID);
        for (SessionGroup sg : dependencies.values()) {
            SessionWindow w = sg.getLatestWindow();
            if (w != null) {
                boolean fulfilled = true;
                Range<Timestamp> collectedDateInterval = null;
                for (EnrollmentRecordGroup e : w.getItems()) {
                    // Each item gets a fresh cache and visited set with merge off, so its range
                    // covers its own record and prerequisites only; a null range for any item
                    // disqualifies the whole window.
                    Range<Timestamp> range = computeRange(sessionID, criterion, requireEffective, dependencyIndex, e, Maps.newHashMap(), false,
                            new HashSet<String>());
                    if (range == null) {
                        fulfilled = false;
                        break;
                    }
                    collectedDateInterval = mergeRange(collectedDateInterval, range);
                }
                if (fulfilled && collectedDateInterval != null) {
                    // Timestamp.compareTo yields -1, 0 or 1 here, so -1 means the current best
                    // ends earlier. A window wins with a later end, or with an equal end and a
                    // later start: best [1,5] gives way to [3,5]. A candidate with no end compares
                    // as 0.
                    int compRes = bestEnd == null ? -1
                            : !collectedDateInterval.end.isPresent() ? 0 : bestEnd.end.get().compareTo(collectedDateInterval.end.get());
                    if (compRes == -1
                            || (compRes == 0 && bestEnd.start.isPresent() && collectedDateInterval.start.isPresent()
                            && bestEnd.start.get().compareTo(collectedDateInterval.start.get()) < 0)) {
                        bestEnd = collectedDateInterval;
                        applicable = w.getItems();
                    }
                }
            }
        }
        // The entry itself competes last if it holds a record with a valid course; it wins ties on
        // end date, so a best ending at 5 loses to the entry ending at 5, and the result becomes
        // just the entry.
        if (hasRecord(criterion, entry)) {
            Range<Timestamp> range = computeRange(sessionID, criterion, requireEffective, dependencyIndex, entry, Maps.newHashMap(), false,
                    new HashSet<String>());
            if (range != null && (bestEnd == null || !bestEnd.end.get().after(range.end.get()))) {
                bestEnd = range;
                applicable = Lists.newArrayList(entry);
            }
        }
        return applicable;
    }

    /**
     * Null-tolerant union: returns the span from the earlier start to the later end, so [3,5] and
     * [1,4] give [1,5].
     */
    private Range<Timestamp> mergeRange(Range<Timestamp> range0, Range<Timestamp> range1) {
        if (range0 == null) {
            return range1;
        }
        if (range1 == null) {
            return range0;
        }
        Timestamp start = range0.start.get();
        Timestamp end = range0.end.get();
        if (start.after(range1.start.get())) {
            start = range1.start.get();
        }
        if (end.before(range1.end.get())) {
            end = range1.end.get();
        }
        return new Range<>(start, end);
    }

    private Range<Timestamp> computeRange(
            String sessionID,
            CourseRevisionCriterion criterion,
            boolean requireEffective,
            TransitiveDependencyIndex dependencyIndex,
            EnrollmentRecordGroup entry,
            Map<String, Range<Timestamp>> cache,
            boolean merge,
            Set<String> visited) {
        Range<Timestamp> result = null;
        EnrollmentEntry picked = pickRecord(criterion, requireEffective, entry);
        if (picked != null) {
            // A picked record becomes a one-point range at its end date and is cached under its
            // learning id.
            Range<Timestamp> i = new Range<>(picked.getEndDate(), picked.getEndDate());
            cache.put(picked.getLearningId(), i);
            result = i;
        }
        // Every prerequisite in the closure that exists in entriesById is computed with merge on,
        // sharing cache and visited; one null prerequisite makes the whole range null.
        if (entry.getType() == Module.WITH_PREREQUISITES) {
            Set<String> dependencies = dependencyIndex.getClosure(entry.getLearningId(), entry.getProgramId());
            if (dependencies != null) {
                for (String depId : dependencies) {
                    EnrollmentRecordGroup depPick = entriesById.get(depId);
                    if (depPick != null) {
                        Range<Timestamp> i = computeRange(sessionID, criterion, requireEffective, dependencyIndex, depPick, cache, true, visited);
                        cache.put(depId, i);
                        if (i == null) {
                            return null;
                        }
                        result = mergeRange(result, i);
                    }
                }
            }
        }
        // With merge on, each session group not yet visited has its latest window folded in;
        // visited is shared by the whole recursion, so a session group code is expanded at most
        // once per top-level call.
        if (merge) {
            for (SessionGroup sg : entry.getNestedMap(sessionID).values()) {
                if (!visited.contains(sg.getCode())) {
                    visited.add(sg.getCode());
                    SessionWindow w = sg.getLatestWindow();
                    if (w != null) {
                        Range<Timestamp> mergedSection = null;
                        for (EnrollmentRecordGroup e : w.getItems()) {
                            // Cached ranges are reused instead of recomputed, including records
                            // picked earlier in the same walk.
                            Range<Timestamp> cachedResult = cache.get(e.getLearningId());
                            if (cachedResult != null) {
                                mergedSection = mergeRange(mergedSection, cachedResult);
                            } else {
                                cachedResult = computeRange(sessionID, criterion, requireEffective, dependencyIndex, e, cache, true, visited);
                                cache.put(e.getLearningId(), cachedResult);
                                if (cachedResult == null) {
                                    // A failed item nulls only this window's section; mergeRange
                                    // then ignores the null, so result keeps its earlier value
                                    // instead of becoming null.
                                    mergedSection = null;
                                    break;
                                } else {
                                    mergedSection = mergeRange(mergedSection, cachedResult);
                                }
                            }
                        }
                        result = mergeRange(result, mergedSection);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Chooses the effective version when it has an end date and, if requireEffective, the tracker
     * is active; under ANY the pending version replaces it when nothing was chosen or the pending
     * one ends later.
     */
    private EnrollmentEntry pickRecord(
            CourseRevisionCriterion criterion, boolean requireEffective,
            EnrollmentRecordGroup entry) {
        EnrollmentEntry picked = null;
        ContentRevisionTracker tracker = entry.selectRecord(criterion);
        if (tracker != null && tracker.getEffectiveVersion() != null) {
            EnrollmentEntry result = tracker.getEffectiveVersion();
            if (result.getEndDate() != null && (!requireEffective || tracker.isActive())) {
                picked = result;
            }
        }
        if (criterion == CourseRevisionCriterion.ANY && tracker != null && tracker.getPendingVersion() != null
                && (picked == null
                || (tracker.getPendingVersion().getEndDate() != null && picked.getEndDate().before(tracker.getPendingVersion().getEndDate())))) {
            picked = tracker.getPendingVersion();
        }
        return picked;
    }

    /**
     * True when the effective version, or under ANY the pending version, has a course that
     * CourseStatus.isValid accepts.
     */
    private boolean hasRecord(
            CourseRevisionCriterion criterion,
            EnrollmentRecordGroup entry) {
        ContentRevisionTracker tracker = entry.selectRecord(criterion);
        if (tracker != null && tracker.getEffectiveVersion() != null
                && CourseStatus.isValid(tracker.getEffectiveVersion().getCourse())) {
            return true;
        }
        if (criterion == CourseRevisionCriterion.ANY && tracker != null && tracker.getPendingVersion() != null
                && CourseStatus.isValid(tracker.getPendingVersion().getCourse())) {
            return true;
        }
        return false;
    }

    /**
     * Groups keyed by learning id; every method here treats a missing id as an absent group, so
     * the map must be populated before any evaluation.
     */
    public Map<String, EnrollmentRecordGroup> entriesById = Maps.newHashMap();
}
