/*
 * Works out the effective completion date of a transcript entry by combining, through
 * Clock.latest, its own date, the date of a linked course the student completed, and the dates of
 * a home item's child sections. Child sections come from a DAO lookup cached in the query context.
 * Matching completions are taken from the section candidate finder or from the context's
 * per-student completion lists. A static scratch array is shared by all instances and is also read
 * by the completion rules.
 */
package com.lorlator.appl.q.completion;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.q.ordering.SectionCandidateFinder;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.appl.course.CourseItemDao2;
import com.lorlator.dao.progress.CompletionRecord;
import com.lorlator.hierarchy.Clock;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

public class DateResolverBase {

    /**
     * Timestamp zero. It is returned when a home item has a child section with no matching record,
     * which makes the result earlier than any cutoff.
     */
    public static final Timestamp EPOCH = new Timestamp(0);
    /**
     * Used by subclasses and by the DAO section lookup.
     */
    protected Connection connection;
    private QueryContext context;

    private static String[] scratchArray = new String[2];

    public DateResolverBase(Connection connection, QueryContext context) {
        this.connection = connection;
        this.context = context;
    }

    public Timestamp resolveDate(TranscriptEntry3 t) {
        return resolveDateInternal(t, false);
    }

    /**
     * sectionsOnly is set on recursive calls, so a child entry skips the linked-course lookup and
     * only its own sections add to its date.
     */
    private Timestamp resolveDateInternal(TranscriptEntry3 t, boolean sectionsOnly) {
        // default completion date to the date of the course record
        Timestamp completionDate = t.getCompletionDate();

        String userId = t.getUserId();

        boolean needsSection = t.getItemType() == NavItem.HOME;
        String key = t.getLinkedCourseId();
        // A linked course counts only when its id is non-blank and differs from the entry's own
        // course id.
        boolean needsCourse = !Validate.isBlank(key) && !t.getCourseId().equals(key);

        // Entries that are neither home items nor linked keep their own completion date unchanged.
        if ((!needsSection) && (!needsCourse)) {
            return completionDate;
        }

        if (needsCourse & (!sectionsOnly)) {
            CompletionRecord course = findCompletedCourse(key, userId, context);
            if (course != null) {
                // latest completion date...
                completionDate = Clock.latest(completionDate, course.getEntry().getCompletionDate());
            }
        }

        if (needsSection) {
            // Every child section listed for the entry's course and section code needs a matching
            // record. The first child without one ends the walk and returns EPOCH, discarding any
            // dates gathered so far.
            Collection<CourseItem> sections = findSectionsByPair(Pair.of(t.getCourseCode(), t.getSectionCode()));
            for (CourseItem sItem : sections) {
                CompletionRecord match = findCourseMatch(t.getCourseId(), sItem.getChildCourseCode(),
                        sItem.getChildSectionCode(), userId, context);
                if (match == null) {
                    return EPOCH;
                } else if (CourseStatus.isFinished(match.getEntry().getStatus())) {
                    // finished entries contribute no date
                    completionDate = Clock.latest(completionDate, null);
                } else {
                    // otherwise let the completion of the child define the course
                    Timestamp earliestChildDate = resolveDateInternal(match.getEntry(), true);
                    completionDate = Clock.latest(completionDate, earliestChildDate);
                }
            }
        }
        return completionDate;
    }

    /**
     * Children of a parent course and section pair are loaded once and cached under their parent
     * pair, so one key holds several children. When the DAO returns no children, no key is stored,
     * and the next call queries again.
     */
    protected Collection<CourseItem> findSectionsByPair(Pair<String, String> pair) {
        if (!getContext().getSectionCache().containsKey(pair)) {
            for (CourseItem si : CourseItemDao2.findByParent(connection, pair.first, pair.second, true)) {
                getContext().getSectionCache().put(Pair.of(si.getParentCourseCode(), si.getParentSectionCode()), si);
            }
        }
        return getContext().getSectionCache().get(pair);
    }

    /**
     * Uses CourseKeyMatcher on the key; the first matching completion in the student's list is
     * returned, or null when none matches.
     */
    protected CompletionRecord findCompletedCourse(String key, String collegeCode, QueryContext context) {
        final Predicate<CompletionRecord> matcher = sectionNameMatcher(key);

        List<CompletionRecord> completedCourses = context.getCompletions(collegeCode);
        return FluentIterable.from(completedCourses).firstMatch(
                matcher).orNull();
    }

    /**
     * Prefers the first combined record that SectionCandidateFinder builds for the student and
     * code. Only when there is none does it search the student's completions with a
     * CourseSectionMatcher, returning the first match or null.
     */
    protected CompletionRecord findCourseMatch(String courseKey, String collegeCode, String subjectCode,
            String studentId, QueryContext context) {

        SectionCandidateFinder candFinder = new SectionCandidateFinder(context);
        List<CompletionRecord> candidates = candFinder.findCandidates(studentId, collegeCode);

        if (candidates != null && (!candidates.isEmpty())) {
            return candidates.iterator().next();
        }

        final Predicate<CompletionRecord> matcher = sectionMatchPredicate(courseKey, collegeCode, subjectCode);
        List<CompletionRecord> student = context.getCompletions(studentId);
        CompletionRecord findBest = FluentIterable.from(student).firstMatch(matcher).orNull();

        if (ViewContext.current() == null) {
            setScratchArray(new String[3]);
        }

        return findBest;
    }

    private Predicate<CompletionRecord> sectionNameMatcher(String key) {
        final Predicate<CompletionRecord> match = new CourseKeyMatcher(this, key);
        return match;
    }

    protected Predicate<CompletionRecord> sectionMatchPredicate(String courseKey, String collegeCode, String subjectCode) {
        final Predicate<CompletionRecord> match = new CourseSectionMatcher(this, courseKey, collegeCode, subjectCode);
        return match;
    }

    /**
     * @return the context
     */
    protected QueryContext getContext() {
        return context;
    }

    /**
     * @param scratchString the scratch array to set
     */
    public static void setScratchArray(String[] scratchString) {
        scratchArray = scratchString;
    }

    /**
     * @return the scratch array
     */
    public static String[] getScratchArray() {
        return scratchArray;
    }

}
