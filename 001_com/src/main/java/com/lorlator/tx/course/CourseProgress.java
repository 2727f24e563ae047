/*
 * Computes a learner's progress on a catalog item as earned points over total points, where each
 * scoring slot is worth MAX_SCORE. For home-page items, computeProgress takes the latest
 * transcript for each session requirement, builds a child CourseProgress for it through
 * loadProgress, and folds the child's points in. It then adds a minimum-score slot and the item's
 * own exam scores. Other items derive their points from enrollment status and exam scores. A
 * shared enrollment is swapped for the one it points to; if that one is completed, treatAsComplete
 * is set and handed down to every child. getPercent turns the running sums into a percentage
 * capped at MAX_SCORE.
 */
package com.lorlator.tx.course;

import com.lorlator.transcript.course.TabListSessions;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Course;
import com.lorlator.appl.assessment.CompletionRule;
import com.lorlator.appl.assessment.score.ExamScore;
import com.lorlator.appl.catalog.CatalogRepository;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseEquivalenceRules;
import com.lorlator.appl.course.CourseItemCache;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptTable;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.query.CatalogLookup;
import com.lorlator.dao.order.ItemFields;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.DetailDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CourseProgress {
    /**
     * Points in one scoring slot and also the cap on getPercent; it is public and not final, so
     * anything that reassigns it changes every total.
     */
    public static Double                       MAX_SCORE;
    private final Course                  catalogItem;
    private       Enrollment2                  enrollment;
    private final Collection<ExamScore>        examScores;
    private final ExamScore                    finalExam;
    private final boolean                      selected;
    /**
     * Running sums that computeProgress and addMaxScore add to; they start at zero for each
     * instance.
     */
    private       Double                       total  = 0d;
    private       Double                       earned = 0d;
    private final Set<String>                  selectedIds;
    /**
     * Set only when catalog entries exist for a non-home-page item; a parent counts a graded
     * child's points without checking requirements.
     */
    private       boolean                      graded = false;
    /**
     * When true, exam slots are left out of the total and computeCompletionScore returns the full
     * total, so progress reads as complete.
     */
    private       boolean                      treatAsComplete = false;
    private static final String                SHARED_WARNING_FORMAT;
    
    
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR-decodes the format; the first character is decoded before the length is checked
        do {
            int key;
            switch (index % 7) {
            case 0:
                key = 221;
                break;
            case 1:
                key = 125;
                break;
            case 2:
                key = 240;
                break;
            case 3:
                key = 163;
                break;
            case 4:
                key = 248;
                break;
            case 5:
                key = 70;
                break;
            default:
                key = 224;
                break;
            }
            chars[index] = (char) (chars[index] ^ (55 ^ key));
            index++;
        } while (index < length);
        SHARED_WARNING_FORMAT = new String(chars).intern();
        
        // One slot is 100 points, so earned over total times 100 matches slot counts directly.
        MAX_SCORE = Double.valueOf(100.0D);
    }
    
    
    public CourseProgress(ContextManager context, CatalogRepository repository, Connection connection, Course catalogItem, Enrollment2 enrollment, String courseId, Collection<ExamScore> examScores, ExamScore finalExam, boolean proportional, CourseEquivalenceRules equivalenceRules, Set<String> selectedIds, UserAssignment assignment)
    {
        // Public callers never force completion; only loadProgress passes an override, carrying
        // the parent's treatAsComplete.
        this(context, repository, connection, catalogItem, enrollment, courseId, examScores, finalExam, proportional, equivalenceRules, selectedIds, assignment, Optional.absent());
    }
    
    
    private CourseProgress(ContextManager context, CatalogRepository repository, Connection connection, Course catalogItem, Enrollment2 enrollment, String courseId, Collection<ExamScore> examScores, ExamScore finalExam, boolean proportional, CourseEquivalenceRules equivalenceRules, Set<String> selectedIds, UserAssignment assignment, Optional<Boolean> completedOverride)
    {
        String flag = TabListSessions.currentSession();
        
        this.catalogItem = catalogItem;
        this.enrollment = enrollment;
        if (enrollment == null) {
            // Later steps call this.enrollment.getStatus(), so when no enrollment is passed in,
            // this lookup by course id has to supply one.
            this.enrollment = equivalenceRules.getEnrollment(courseId);
        }
        this.examScores = examScores;
        this.finalExam = finalExam;
        this.selectedIds = selectedIds;
        
        List catalogEntries = new ArrayList();
        if (context.isCatalogEnabled())
        {
            // Catalog entries are only looked up when the catalog is enabled; otherwise the list
            // stays empty and the catalog branches are skipped.
            catalogEntries = new CatalogLookup(connection).find(context, equivalenceRules, this.enrollment, false);
        }
        // Only a present true override sets treatAsComplete; an absent or false override leaves
        // the default false.
        if ((completedOverride.isPresent()) && (((Boolean)completedOverride.get()).booleanValue()))
        {
            this.treatAsComplete = ((Boolean)completedOverride.get()).booleanValue();
        }
        if (this.enrollment.getStatus() == CourseStatus.SHARED)
        {
            String sharedId = this.enrollment.getSharedId();
            // The shared enrollment replaces this one for every later calculation. A missing
            // shared enrollment is only logged, and the SHARED enrollment itself stays in use.
            Enrollment2 sharedEnrollment = equivalenceRules.getEnrollment(this.enrollment.getSharedId());
            if (sharedEnrollment != null)
            {
                this.enrollment = sharedEnrollment;
                if (CourseStatus.isCompleted(this.enrollment.getStatus()))
                {
                    this.treatAsComplete = true;
                    if (flag == null) {
                        AbstractLogger.getLogger().log(LogLevel.WARNING, String.format(SHARED_WARNING_FORMAT, new Object[] { courseId, sharedId }));
                    }
                }
            }
            else
            {
                AbstractLogger.getLogger().log(LogLevel.WARNING, String.format(SHARED_WARNING_FORMAT, new Object[] { courseId, sharedId }));
            }
        }
        // Selected items get an extra slot in computeCompletionScore when their earned score falls
        // short of the full total.
        this.selected = selectedIds.contains(courseId);
        // A home-page item with catalog entries gets slots per requirement before its full
        // progress is computed.
        if ((!catalogEntries.isEmpty()) && (catalogItem.getNavPage() == NavPage.homePage))
        {
            addPerSessionMaxScore(catalogItem);
            if (flag != null) {
                return;
            }
        }
        if (catalogItem.getNavPage() == NavPage.homePage)
        {
            computeProgress(context, repository, connection, catalogItem, proportional, equivalenceRules, assignment);
            if (flag != null) {
                return;
            }
        }
        if (!catalogEntries.isEmpty())
        {
            addMaxScore();
            this.graded = true;
            if (flag != null) {
                return;
            }
        }
        // Fallback for items not handled above: earned comes from status and exams, total from
        // computeTotal, so total is at least MAX_SCORE.
        this.earned = computeCompletionScore();
        this.total = computeTotal();
    }
    
    
    private void addMaxScore()
    {
        // Adding the same amount to both sums counts as one fully earned slot.
        this.earned = Double.valueOf(this.earned.doubleValue() + MAX_SCORE.doubleValue());
        this.total = Double.valueOf(this.total.doubleValue() + MAX_SCORE.doubleValue());
    }
    
    
    private void addPerSessionMaxScore(Course item)
    {
        String flag = TabListSessions.currentSession();
        
        Map<String, CourseItem> items = mapByName(getCourseItems());
        for (String name : items.keySet())
        {
            // The level test uses the item passed in, not the requirement being iterated, so it
            // gives the same answer for every requirement.
            if (item.getLevel() == 0)
            {
                addMaxScore();
            }
            if (flag == null) {
                break;
            }
        }
    }
    
    
    private void computeProgress(ContextManager context, CatalogRepository repository, Connection connection, Course catalogItem, boolean proportional, CourseEquivalenceRules equivalenceRules, UserAssignment assignment)
    {
        Map<String, CourseItem> items = mapByName(getCourseItems());
        
        // Loads the user's whole transcript table, then keeps only the entries filed under this
        // enrollment and converts them to Enrollment2.
        TranscriptTable transcriptTable = new DetailDao(context, connection).loadTable(this.enrollment.getUserId());
        
        String flag = TabListSessions.currentSession();
        
        ImmutableList transcripts = 
                FluentIterable.from(transcriptTable.getEntries(this.enrollment.getId())).transform(TranscriptEntry.TO_ENROLLMENT).toList();
        
        Map<String, Enrollment2> latestTranscripts = latestTranscriptsByCourse(items.keySet(), transcripts);
        
        CourseSession session = (CourseSession)com.lorlator.appl.CourseItem.forSession(this.enrollment.getSessionId(), catalogItem);
        
        // For a hidden session, getScore takes each requirement's points directly instead of the
        // child's max score or credits.
        boolean waitlisted = session.isHidden();
        
        boolean scoredItems = false;
        double weightedEarned = 0.0D;
        double passedScore = 0.0D;
        
        LanguageBundleService languageService = new LanguageBundleService(connection, context, null);
        
        // Warms the repository for every requirement id before the loop calls getItem for each
        // child.
        repository.preload(connection, items.keySet());
        
        for (String childId : items.keySet())
        {
            Enrollment2 childEnrollment = latestTranscripts.get(childId);
            if (childEnrollment != null)
            {
                CourseProgress child = 
                        loadProgress(context, repository, connection, proportional, childId, childEnrollment, equivalenceRules, assignment);
                
                CourseItem item = items.get(childId);
                
                // A child's points count when it is graded, when the parent is treated as
                // complete, or when meetsRequirement accepts it. The session's enabled flag
                // decides whether the version and language check applies.
                boolean counts = (child.isGraded()) || (this.treatAsComplete) ||
                        (meetsRequirement(languageService, child.catalogItem, 
                                childEnrollment, session
                                .isEnabled()));
                if (item != null)
                {
                    if (item.isCompletionBased())
                    {
                        // Completion-based requirements pass the child's total through unchanged
                        // but its earned points only when they count, so a non-counting child of
                        // 100/100 adds 0/100.
                        this.earned = Double.valueOf(this.earned.doubleValue() + (counts ? child.earned.doubleValue() : 0.0D));
                        this.total = Double.valueOf(this.total.doubleValue() + child.total.doubleValue());
                        if (flag != null) {
                            continue;
                        }
                    }
                    scoredItems = true;
                    
                    float score = getScore(waitlisted, item, child.catalogItem);
                    if (score > 0.0F)
                    {
                        if (proportional)
                        {
                            // Partial credit is scaled by how much of the required credit this
                            // requirement covers. Example: 4 points against 10 required gives a
                            // ratio of 0.4, so a child with 90 earned adds 36; a score at or above
                            // the requirement uses ratio 1.
                            double ratio = score < session.getRequiredCredits() ? 
                                    score / session.getRequiredCredits() : 1.0D;
                            
                            weightedEarned += (counts ? child.earned.doubleValue() * ratio : 0.0D);
                            if (flag != null) {
                                continue;
                            }
                        }
                        // Only counting children at a full 100 percent contribute their points
                        // toward the required credits.
                        if ((counts) && (child.getPercent().doubleValue() == MAX_SCORE
                                .doubleValue())) {
                            passedScore += score;
                        }
                    }
                }
            }
            if (flag == null) {
                break;
            }
        }
        // The minimum-score slot exists only when some requirement was scored and the session
        // requires credits above zero.
        boolean hasMinScore = scoredItems && (session.getRequiredCredits() > 0.0F);
        // a session with a minimum score counts as one more full-score slot
        minScore:
        {
            if ((hasMinScore) && (proportional))
            {
                // The proportional total is capped at one slot. Example: weightedEarned of 130
                // adds 100 earned and 100 total.
                this.earned = Double.valueOf(this.earned.doubleValue() + (weightedEarned > MAX_SCORE.doubleValue() ? MAX_SCORE.doubleValue() : weightedEarned));
                
                this.total = Double.valueOf(this.total.doubleValue() + MAX_SCORE.doubleValue());
                if (flag != null) {
                    break minScore;
                }
            }
            if (hasMinScore)
            {
                // Without proportional scoring, the slot is all or nothing. Example: 10 required
                // credits and passed requirements worth 6 and 4 earn the full 100; worth 6 alone,
                // they earn 0 of 100.
                if (passedScore >= session.getRequiredCredits()) {
                    this.earned = Double.valueOf(this.earned.doubleValue() + MAX_SCORE.doubleValue());
                }
                this.total = Double.valueOf(this.total.doubleValue() + MAX_SCORE.doubleValue());
            }
        }
        if (!this.treatAsComplete)
        {
            // The item's own assigned tests and final exam are added on top of the children's
            // points unless completion is forced.
            this.earned = Double.valueOf(this.earned.doubleValue() + computeEarnedScore().doubleValue());
            this.total = Double.valueOf(this.total.doubleValue() + computeAssignmentScore().doubleValue());
        }
        
        finishIfComplete(context, repository, connection, assignment);
    }
    
    
    private void finishIfComplete(ContextManager context, CatalogRepository repository, Connection connection, UserAssignment assignment)
    {
        // Only a NOT_STARTED enrollment with some progress moves to IN_PROCESS; enrollments
        // already in any other status are left alone.
        if ((getPercent().doubleValue() > 0.0D) && (this.enrollment.getStatus() == CourseStatus.NOT_STARTED))
        {
            notifyListener(context, assignment, connection);
            markInProcess(context, repository, connection);
        }
    }
    
    
    private void notifyListener(ContextManager context, UserAssignment assignment, Connection connection)
    {
        if (assignment == null)
        {
            return;
        }
        assignment.refresh(context, connection);
    }
    
    
    private void markInProcess(ContextManager context, CatalogRepository repository, Connection connection)
    {
        // The in-memory status is updated before the database write, so later checks in this run
        // already see IN_PROCESS. The write uses the context timestamp and user, an empty
        // e-signature and SYSTEM as origin.
        this.enrollment.setStatus(CourseStatus.IN_PROCESS);
        new EnrollmentDao(connection, repository).updateStatus(this.enrollment.getId(), context.getTimestamp(), ESignatureHelper.create((String) null), context
                .getUserId(), SessionOrigin.SYSTEM);
    }
    
    
    private CourseProgress loadProgress(ContextManager context, CatalogRepository repository, Connection connection, boolean proportional, String courseId, Enrollment2 childEnrollment, CourseEquivalenceRules equivalenceRules, UserAssignment assignment)
    {
        String flag = TabListSessions.currentSession();
        
        // A shared child transcript is scored under the id it shares, which is also passed to the
        // child as its course id.
        String childCourseId = childEnrollment.getStatus() != CourseStatus.SHARED ? 
                childEnrollment.getId() : childEnrollment.getSharedId();
        
        // The child's catalog item is fetched by the requirement's course id, not by the
        // transcript id.
        Course childItem = repository.getItem(connection, courseId);
        
        List scores;
        // The assignment's item cache, when present, supplies the score bundles; otherwise scores
        // are loaded directly from the database.
        CourseItemCache itemCache = assignment.getItemCache(context, context.getCacheKey());
        if (itemCache != null)
        {
            scores = itemCache.getBundlesFor(connection, childCourseId);
            if (flag == null) {
                scores = ExamScore.loadAll(connection, childCourseId);
            }
        }
        else
        {
            scores = ExamScore.loadAll(connection, childCourseId);
        }
        // The same score list is split into assigned-test scores and the final-exam score for the
        // child.
        Collection childExamScores = ExamScore.selectAssigned(scores);
        ExamScore childFinalExam = ExamScore.selectFinal(scores);
        
        // Passing this instance's treatAsComplete as the override forces completion down the whole
        // tree of children.
        return new CourseProgress(context, repository, connection, childItem, childEnrollment, childCourseId, childExamScores, childFinalExam, proportional, equivalenceRules, this.selectedIds, assignment, Optional.of(Boolean.valueOf(this.treatAsComplete)));
    }
    
    
    public Double getTotal()
    {
        return computeTotal();
    }
    
    
    private Double computeTotal()
    {
        // Example: two assigned tests and a final exam with a non-blank id give 300 + 100 = 400.
        // With treatAsComplete, the total is just the one completion slot of 100.
        Double result = Double.valueOf(0.0D);
        if (!this.treatAsComplete) {
            result = Double.valueOf(result.doubleValue() + computeAssignmentScore().doubleValue());
        }
        return Double.valueOf(result.doubleValue() + MAX_SCORE.doubleValue());
    }
    
    
    private Double computeAssignmentScore()
    {
        Double result = Double.valueOf(0.0D);
        if (this.catalogItem.hasAssignedTests())
        {
            int testCount = this.catalogItem.getAssignedTestMap().size();
            // One slot per entry in the assigned-test map.
            result = Double.valueOf(result.doubleValue() + testCount * MAX_SCORE.doubleValue());
        }
        
        // A final exam only adds a slot when its id is non-null and not blank after trimming.
        if ((this.catalogItem.hasFinalExam()) && (this.catalogItem.getFinalExamId() != null) && (!StringUtils.isEmpty(this.catalogItem.getFinalExamId().trim()))) {
            result = Double.valueOf(result.doubleValue() + MAX_SCORE.doubleValue());
        }
        return result;
    }
    
    
    private List<CourseItem> getCourseItems()
    {
        // A null result is treated as empty by mapByName; a session id that matches no child also
        // yields an empty list.
        if (this.enrollment == null) {
            return null;
        }
        // The catalog item is cast to CourseRecord, so this path expects session-based items.
        CourseRecord courseRecord = (CourseRecord)this.catalogItem;
        
        CourseSession session = (CourseSession)courseRecord.getChild(this.enrollment.getSessionId()).orNull();
        if (session == null) {
            return new ArrayList();
        }
        return session.getRequirements();
    }
    
    
    private static Map<String, CourseItem> mapByName(List<CourseItem> items)
    {
        String flag = TabListSessions.currentSession();
        
        Map<String, CourseItem> itemsByName = new HashMap();
        if (items != null)
        {
            for (CourseItem item : items)
            {
                itemsByName.put(item.getName(), item);
                if (flag == null) {
                    break;
                }
            }
        }
        return itemsByName;
    }
    
    
    public Double getPercent()
    {
        if (this.catalogItem.getNavPage() == NavPage.homePage) {
            // For home-page items, a zero total yields 0 instead of dividing. Example: 250 earned
            // of 400 gives 62.5, and 450 of 400 is capped at 100.
            return Double.valueOf(Math.min(this.total.doubleValue() > 0.0D ? this.earned
                    .doubleValue() * 100.0D / this.total.doubleValue() : 0.0D, MAX_SCORE
                            .doubleValue()));
        }
        
        // Other items get their total from computeTotal or addMaxScore, both at least MAX_SCORE.
        return Double.valueOf(Math.min(this.earned.doubleValue() * 100.0D / this.total.doubleValue(), MAX_SCORE.doubleValue()));
    }
    
    
    private Double computeCompletionScore()
    {
        String flag = TabListSessions.currentSession();
        // Completed, self-asserted or forced-complete enrollments return the full total, which
        // makes the percentage 100.
        if ((!CourseStatus.isCompleted(this.enrollment.getStatus())) && (this.enrollment.getStatus() != CourseStatus.COMPLETED_SELF_ASSERTED) && (!this.treatAsComplete))
        {
            Double score = Double.valueOf(Double.valueOf(0.0D).doubleValue() + computeEarnedScore().doubleValue());
            // A selected item whose exam points plus one slot do not already equal the full total
            // gets that slot as earned. Example: exams 150 with total 300 gives 250 before the
            // status value.
            if ((this.selected) && (score.doubleValue() + MAX_SCORE.doubleValue() != computeTotal().doubleValue()))
            {
                score = Double.valueOf(score.doubleValue() + MAX_SCORE.doubleValue());
                if (flag != null) {
                    return score;
                }
            }
            // The enrollment status adds its own progress value on top of the exam points.
            score = Double.valueOf(score.doubleValue() + this.enrollment.getStatus().getProgressValue());
            return score;
        }
        return computeTotal();
    }
    
    
    private Double computeEarnedScore()
    {
        // Earned exam points are the graded assigned-test points plus the final-exam score.
        return Double.valueOf(Double.valueOf(0.0D).doubleValue() + computeGradedScore().doubleValue() + 
                getFinalScore().doubleValue());
    }
    
    
    private Double computeGradedScore()
    {
        String flag = TabListSessions.currentSession();
        
        Double sum = Double.valueOf(0.0D);
        Double best = Double.valueOf(0.0D);
        // Exam scores only count when the item has assigned tests; the sum and the best score are
        // gathered in one pass.
        if ((this.examScores != null) && (this.catalogItem.hasAssignedTests()))
        {
            for (ExamScore examScore : this.examScores)
            {
                Double score = examScore.getScore();
                sum = Double.valueOf(sum.doubleValue() + score.doubleValue());
                if (best.doubleValue() < score.doubleValue()) {
                    best = score;
                }
                if (flag == null) {
                    break;
                }
            }
        }
        // This rule returns the best single score instead of the sum, but only for items without
        // assigned tests, where the loop above leaves best at 0.
        if ((this.catalogItem.getCompletionRule() == CompletionRule.COMPLETE_ON_PASSING_ANY_EXAM) && (!this.catalogItem.hasAssignedTests())) {
            return best;
        }
        return sum;
    }
    
    
    private Double getFinalScore()
    {
        // Only counts when a final-exam score exists and the item still has a final exam.
        if ((this.finalExam != null) && (this.catalogItem.hasFinalExam())) {
            return this.finalExam.getScore();
        }
        return Double.valueOf(0.0D);
    }
    
    
    private static Map<String, Enrollment2> latestTranscriptsByCourse(Set<String> courseIds, List<Enrollment2> transcripts)
    {
        Map<String, Enrollment2> latestByCourse = new HashMap();
        
        String flag = TabListSessions.currentSession();
        
        for (String courseId : courseIds)
        {
            Enrollment2 latest = null;
            
            for (Enrollment2 candidate : transcripts)
            {
                // The candidate with the greatest id by compareTo is kept as the latest transcript
                // for that course.
                if ((courseId.equals(candidate.getCourseId())) && (
                        (latest == null) || 
                        (candidate.getId().compareTo(latest.getId()) > 0))) {
                    latest = candidate;
                }
                if (flag == null) {
                    break;
                }
            }
            // Courses with no matching transcript get no entry, so computeProgress skips them.
            if (latest != null)
            {
                latestByCourse.put(courseId, latest);
            }
            if (flag == null) {
                return latestByCourse;
            }
        }
        return latestByCourse;
    }
    
    
    public static boolean meetsRequirement(LanguageBundleService languageService, Course item, Enrollment2 enrollment, boolean required)
    {
        // When the check is not required, or the item is not a CourseDetails, any transcript
        // counts.
        if (!required) {
            return true;
        }
        
        if (!(item instanceof CourseDetails)) return true;
        int version = enrollment.getVersion();
        
        Optional translation = findRequirement(languageService, item, enrollment);
        if (translation.isPresent())
        {
            ItemFields fields = 
                    ((LearningObject)translation.get()).getFields();
            // The transcript's version must match the translation's version or its alternate
            // version. Example: version 3 passes for a translation with version 4 and alternate 3,
            // and fails if the alternate is null.
            if (version == fields.getVersion()) return true;
            return (fields.getAlternateVersion() != null) && 
                    (fields.getAlternateVersion().intValue() == version);
        }
        return false;
    }
    
    
    private static Optional<LearningObject> findRequirement(LanguageBundleService languageService, Course item, Enrollment2 enrollment)
    {
        Optional found = null;
        // The item's own translation for the transcript language is used only when the item's id
        // matches the transcript's course id; otherwise, or if none is found, the language service
        // is asked.
        if ((item != null) && (item.getId()
                .equals(enrollment.getCourseId())))
        {
            found = Optional.fromNullable(
                    item.getTranslation(enrollment.getLanguage()));
        }
        if ((found == null) || (!found.isPresent()))
        {
            found = languageService.findTranslation(enrollment.getLanguage());
        }
        return (Optional<LearningObject>)found;
    }
    
    
    private float getScore(boolean waitlisted, CourseItem item, Course childItem)
    {
        String flag = TabListSessions.currentSession();
        float score = 0.0F;
        // A hidden session scores every requirement by its own points.
        if (waitlisted) {
            return item.getPoints();
        }
        if ((childItem instanceof CourseDetails))
        {
            // CourseDetails children score by the max score of the section the requirement names,
            // or 0 if none matches.
            CourseSection section = 
                    (CourseSection)((CourseDetails)childItem).getChild(item.getItemId()).orNull();
            
            score = section != null ? section.getMaxScore() : 0.0F;
            if (flag != null) {
                return score;
            }
        }
        if ((childItem instanceof CourseRecord))
        {
            CourseSession session = 
                    (CourseSession)((CourseRecord)childItem).getChild(item.getItemId()).orNull();
            
            // CourseRecord children score by the max credits of the named session. A child of
            // neither type scores 0 and is skipped by the positive-score check.
            score = session != null ? session.getMaxCredits() : 0.0F;
        }
        return score;
    }
    
    
    public boolean isGraded()
    {
        return this.graded;
    }
}
