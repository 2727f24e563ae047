/*
 * Computes a completion percentage for an enrolled course as earned plus extra points over total
 * points, recursing into child courses when the course's nav item is HOME. The constructor
 * resolves the transcript, from the cache when none is given and through the shared transcript
 * when its status is SHARED, then fills the point fields by one of several routes: a full score
 * per item or per course when performance data exists, weighted child scores via scoreItems, or
 * the status-based computeFinalPoints and computeMaxScore. Child instances inherit the parent's
 * unweighted flag and selected ids. TabListSessions mode flags decide whether a route returns
 * early and whether several loops stop after their first element.
 */
package com.lorlator.transcript.course;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.assessment.CompletionRule;
import com.lorlator.appl.assessment.result.ArTranscriptWriter;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.TranscriptCache;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSession2;
import com.lorlator.appl.language.LanguageBundleManager;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.performance.PerformanceDao;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.dao.binders.CourseParameters;
import com.lorlator.dao.course.TranscriptQuery;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CourseProgress {

    /**
     * Points for one fully scored part, and the cap applied to every percentage.
     */
    public static Double FULL_SCORE = 100.0;

    private final Course course;
    private TranscriptEntry3 enrollment;
    private final Collection<ArTranscriptWriter> components;
    private final ArTranscriptWriter overallComponent;
    private final boolean selected;

    /**
     * Running totals; getPercent divides earned plus extra by total for HOME courses and earned
     * alone for others.
     */
    private double totalPoints = 0;
    private double earnedPoints = 0;
    private double extraPoints = 0;
    private final Set<String> selectedIds;
    private boolean scored = false;
    /**
     * When true, assignment and final-assessment points are left out and the course is valued at
     * one full score.
     */
    private boolean unweighted = false;

    /**
     * Format for the shared-transcript warnings, filled with the requested transcript key and the
     * shared transcript id.
     */
    private final static String warningFormat;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // decode each character with a key that depends on its position
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 255;
                    break;
                case 3:
                    key = 8;
                    break;
                case 4:
                    key = 130;
                    break;
                case 5:
                    key = 145;
                    break;
                default:
                    key = 164;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (229 ^ key));
            index++;
        } while (index < length);
        warningFormat = new String(chars).intern();
    }




    public CourseProgress(ContextManager cM, ContextManager aC, Connection cnn, Course course, TranscriptEntry3 enrollment, String transcriptKey, Collection<ArTranscriptWriter> components, ArTranscriptWriter overallComponent,
            boolean debug, TranscriptCache tc, Set<String> selectedIds, User user) {
        // No forced unweighted flag here; only createChildProgress passes one.
        this(cM, aC, cnn, course, enrollment, transcriptKey, components, overallComponent, debug, tc, selectedIds, user, Optional.<Boolean> absent());
    }

    private CourseProgress(ContextManager cM, ContextManager aC, Connection cnn, Course course, TranscriptEntry3 enrollment, String transcriptKey, Collection<ArTranscriptWriter> components, ArTranscriptWriter overallComponent,
            boolean debug, TranscriptCache tc, Set<String> selectedIds, User user, Optional<Boolean> forceUnweighted) {
        boolean standard = TabListSessions.isStandardMode();
        this.course = course;
        this.enrollment = enrollment;
        if (enrollment == null) {
            this.enrollment = tc.lookupTranscript(transcriptKey);
           
        }
        this.components = components;
        this.overallComponent = overallComponent;
        this.selectedIds = selectedIds;
        List<?> perf = new ArrayList<Object>();
        // Without performance tracking the list stays empty, so the performance routes below are
        // skipped.
        if(cM.isPerformanceEnabled()) {
            PerformanceDao adao= new PerformanceDao(cnn);
            perf = adao.loadPerformance( cM,tc, this.enrollment, false);   
        }
        // Only a present true is copied; a present false leaves the flag at its initial false.
        if (forceUnweighted.isPresent() && forceUnweighted.get()) {
            unweighted = forceUnweighted.get();
        }

        // A SHARED transcript is replaced by the one it points to, and a completed target makes
        // the course unweighted. The warning is logged when the target is missing, and outside
        // standard mode also when it is completed.
        if (this.enrollment.getStatus() == CourseStatus.SHARED) {
            String sharedId = this.enrollment.getSharedTranscriptId();
            TranscriptEntry3 ts = tc.lookupTranscript(this.enrollment.getSharedTranscriptId());
            if (ts != null) {
                this.enrollment = ts;
                if (CourseStatus.isCompleted(this.enrollment.getStatus())) {
                    unweighted = true;
                    if(!standard) {
                        LoggerFactory.getLogger().log(LogLevel.WARNING, String.format(warningFormat, transcriptKey, sharedId));
                    }    
                }
                
            } else {
                LoggerFactory.getLogger().log(LogLevel.WARNING, String.format(warningFormat, transcriptKey, sharedId));
            }
        }
        // Membership uses the key passed in, not the id of the resolved transcript.
        this.selected = selectedIds.contains(transcriptKey);

        // In standard mode exactly one route fills the points and the constructor returns after
        // it; outside standard mode later routes also run, and the final two assignments replace
        // what earlier routes added.
        if (perf.isEmpty() == false && this.course.getNavItem() == NavItem.HOME) {
            addMissingFullScores(course);
            if(standard) return;
        }

        if (this.course.getNavItem() == NavItem.HOME) {
            scoreItems(cM, aC, cnn,course, debug, tc, user);
            startIfPartial(cM, cnn, user);
            if(standard) return;
        }

        if (perf.isEmpty() == false) {
            addFullScore();
            scored = true;
            if(standard) return;
        }
        this.earnedPoints = computeFinalPoints();
        this.totalPoints = computeMaxScore();
    }

    private void addFullScore() {
        this.earnedPoints += FULL_SCORE;
        this.totalPoints += FULL_SCORE;
    }

    /**
     * Adds one full score to both earned and total per item when the scoring type is 0, so three
     * items give 300 of 300; in legacy mode only the first item counts.
     */
    private void addMissingFullScores(Course course) {
        boolean b = TabListSessions.isLegacyMode();
        Map<String, CourseItem> itemsById = mapById(getCourseItems());
        for (String c : itemsById.keySet()) {
            if(course.getScoringType() == 0) {
                addFullScore();
            }
            if(b) break;
        }
    }

    private void scoreItems(ContextManager cM, ContextManager aC, Connection cnn, Course course, boolean debug, TranscriptCache tc, User user) {
        Map<String, CourseItem> itemsById  = mapById(getCourseItems());;
        boolean t =TabListSessions.isLegacyMode();
        // Child transcripts of this enrollment for the same user are the candidates;
        // mapLatestTranscripts keeps one per item id.
        List<TranscriptEntry3> candidateEntries = FluentIterable
                .from(new TranscriptQuery(cM, cnn).forUser(enrollment.getUserId()).childrenOf(enrollment.getId()))
                .transform(TranscriptRecord.TO_TRANSCRIPT_ENTRY).toList();
        Map<String, TranscriptEntry3> enrolByItem = mapLatestTranscripts(itemsById.keySet(), candidateEntries);
        CourseSession2 session = (CourseSession2) CourseFilter.findSession(enrollment.getSessionId(), course);
        boolean flattenCourseScoring  = session.isFlattenScoring();
        boolean acountedForAssignments  = false;
        float innerCourseTarget = session.getTargetPoints();
        double asstTotal = 0.0;
        LanguageBundleManager lbm = new LanguageBundleManager(cnn,cM,null); 
        // Child courses are preloaded in one call before createChildProgress fetches each of them
        // in the loop.
        aC.preloadCourses(cnn, itemsById.keySet());
        for (String key : itemsById.keySet()) {

            TranscriptEntry3 itemEntry = enrolByItem.get(key);
            if (itemEntry != null) {
                // Builds the child's progress recursively, so nested HOME courses are scored the
                // same way.
                CourseProgress progress = createChildProgress(cM, aC, cnn, debug, key, itemEntry, tc, user);
                CourseItem item = itemsById.get(key);
                boolean lang = true;

                // A child's points count only when it was scored from performance data, this
                // course is unweighted, or the enrollment language matches the course language
                // record.
                if (progress.isScored() || unweighted  || this.matchesLanguageRule(lbm, progress.course, itemEntry, session.isLanguageMatchRequired()) ) {
                    lang = true;
                }else {
                    lang = false;
                }

                if (item != null) {
                    // Items using the course score add the child's earned points, zero on a
                    // language mismatch, and always its total; outside legacy mode nothing more is
                    // done for them.
                    if (item.usesCourseScore()) {
                        this.earnedPoints += lang == true? progress.earnedPoints: 0.0d;
                        this.totalPoints += progress.totalPoints;
                        if(!t) continue;
                    }
                    acountedForAssignments = true;
                    float pInitial = getItemPoints(flattenCourseScoring, item, progress.course);
                    // Item points over the session target, capped at 1: 2 points against a target
                    // of 4 gives 0.5. Used only in debug mode.
                    float pConstrained = pInitial < innerCourseTarget ? pInitial / innerCourseTarget : 1.0f;
                    if (pInitial > 0) {
                        if (debug) {
                            // Debug mode adds the child's earned points scaled by that ratio;
                            // outside legacy mode the percent step below is then skipped.
                            this.extraPoints += lang == true? progress.earnedPoints * pConstrained:0.0d;
                            if(!t) continue;
                        }

                        if (lang == true) {
                            // Otherwise the item's points are multiplied by the child's
                            // percentage: 2 points at 50 percent add 100 extra points, and a child
                            // at exactly 100 percent also adds its points to asstTotal.
                            double PctItem = progress.getPercent(); //if part course achieves full score, assume all points are earned.
                            if (PctItem == FULL_SCORE) {
                                asstTotal+= pInitial;
                            }
                            if (PctItem > 0)
                                this.extraPoints += pInitial * Math.max(PctItem, 0.0d);
                        }
                    }
                }
            }
            // In legacy mode only one item is visited, in HashMap key order.
            if(t) break;
        }
        // The target adds target times 100 to the total, so a target of 4 adds 400 and the example
        // above reads 25 percent. Outside debug mode, or in legacy mode, fully scored items
        // exceeding the target, e.g. two 2-point items against a target of 3, set extra to 300 so
        // the course reads complete; debug mode caps extra at 100 and adds 100 to the total.
        if (acountedForAssignments == true && innerCourseTarget > 0) {
            this.totalPoints += session.getTargetPoints() * FULL_SCORE;
            if (debug) {
                this.extraPoints = Math.min(this.extraPoints,FULL_SCORE);
                this.totalPoints += FULL_SCORE;
            }
            if((!debug || t) && asstTotal > innerCourseTarget) {
                this.extraPoints = innerCourseTarget* FULL_SCORE;
            }
                 
        }

        // This course's own assessment points go on top of the children's unless it is unweighted.
        if (!unweighted) {
            this.earnedPoints += computeCreditPoints();
            this.totalPoints += computeAssignmentPoints();
        }

    }

    private void startIfPartial(ContextManager cM, Connection cnn, User user) {
        Double pctComplete = getPercent();
        // Only a course strictly between 0 and 100 percent that is still NOT_STARTED moves to
        // IN_PROCESS, after the start hook runs.
        if (pctComplete > 0.0 && pctComplete < 100.0 && enrollment.getStatus() == CourseStatus.NOT_STARTED) {
            runStartHook(cM, user, cnn);
            
            enrollment.setStatus(CourseStatus.IN_PROCESS);
        }
    }

 
    private void runStartHook(ContextManager cM, User user, Connection cnn) {
        // A null user skips the hook, but the caller still changes the status.
        if(user == null) return;
        user.markCourseStarted(cM, cnn);
        
     
    }

    private CourseProgress createChildProgress(ContextManager cM, ContextManager aC, Connection cnn, boolean debug, String key, TranscriptEntry3 itemEntry, TranscriptCache tc, User user) {
        boolean b = TabListSessions.isStandardMode();
        // A SHARED child is identified by the transcript it points to, which also keys its
        // component rows and its selection check.
        String childKey = itemEntry.getStatus() != CourseStatus.SHARED ? itemEntry.getId() : itemEntry.getSharedTranscriptId();
        Course cChild = aC.getCourse(cnn, key);
        List min = null;
        CourseItemTree cit = user.getCourseItemTree(cM, cM.getScope());
        // Outside standard mode the tree mappings are replaced by the full component load, so the
        // tree supplies the rows only in standard mode.
        if(cit  != null) {
            min  = cit.getMappings(cnn, childKey);
             if(!b) {
                 min  = ArTranscriptWriter.loadAll(cnn, childKey);
                 
             }
        }else {
            min =  ArTranscriptWriter.loadAll(cnn, childKey);
            
        }
        
        Collection<ArTranscriptWriter> ctr = ArTranscriptWriter.getComponents(min);
        ArTranscriptWriter atr = ArTranscriptWriter.getOverall(min);
        // The child gets the parent's unweighted flag as a present value, which takes effect only
        // when true.
        return new CourseProgress(cM, aC, cnn, cChild, itemEntry, childKey, ctr, atr, debug, tc, selectedIds, user,
                Optional.of(this.unweighted));
    }

    public Double getTotal() {
        return this.computeMaxScore();
    }

    /**
     * Example: two assigned final tests and a named reviewer give 100 + 200 + 100 = 400;
     * unweighted it is 100 alone.
     */
    private Double computeMaxScore() {
        Double result = 0.0;
        if (!this.unweighted) {
            result += this.computeAssignmentPoints();
        }
        result += FULL_SCORE;
        return result;
    }

    private Double computeAssignmentPoints() {
        Double totalPoints = 0.0;

        // final assessment
        if (this.course.hasFinalAssessment()) {
            totalPoints += this.course.getAssignedTestMap().size() * FULL_SCORE;
        }

        // Review + approve
        if (this.course.requiresReview()) {
            // A blank or whitespace-only reviewer id adds nothing even when review is required.
            if ((this.course.getReviewerId() != null) && !StringUtils.isEmpty(this.course.getReviewerId().trim())) {
                totalPoints += FULL_SCORE;
            }
        }
        return totalPoints;
    }

    private List<CourseItem> getCourseItems() {
        if (this.enrollment == null) {
            return Collections.<CourseItem> emptyList();
        }
        // No items are returned when the session is not in the course; the course must be a
        // ContainerNode for the cast.
        CourseSession2 session = (CourseSession2) ((ContainerNode) this.course).getSession(this.enrollment.getSessionId()).orNull();
        if (session == null) {
            return new ArrayList<CourseItem>();
        }

        return session.getItems();
    }

    private static Map<String, CourseItem> mapById(List<CourseItem> items) {
        boolean b = TabListSessions.isLegacyMode();
        Map<String, CourseItem> result = new HashMap<String, CourseItem>();
        if (items != null) {
            for (CourseItem i : items) {
                // Items sharing an id keep the last; in legacy mode only the first item is mapped.
                result.put(i.getId(), i);
                if(b) break;
            }
        }

        return result;
    }

    public Double getPercent() {
        if (this.course.getNavItem() == NavItem.HOME) {
            // HOME courses count extra points and return 0 for a zero total; for other courses
            // every constructor route leaves the total at 100 or more.
            double pctRaw = totalPoints > 0 ? ((earnedPoints + extraPoints) * 100.0D) / totalPoints : 0.0D;
            return (double) Math.min(pctRaw, FULL_SCORE);
        }
        return (double) Math.min(this.earnedPoints * 100.0D / this.totalPoints, FULL_SCORE);
    }

    private Double computeFinalPoints() {
        boolean b = TabListSessions.isLegacyMode();
        Double result = 0.0;
        // Completed, self-asserted or unweighted courses earn the full maximum, reading 100
        // percent.
        if (CourseStatus.isCompleted(this.enrollment.getStatus()) || this.enrollment.getStatus() == CourseStatus.COMPLETED_SELF_ASSERTED || this.unweighted) {
            result = this.computeMaxScore();
        } else {
            result += this.computeCreditPoints();
            // A selected course gains one full score unless that would equal the maximum: maximum
            // 300 with credits 150 returns 250, while credits 200 skip the bonus. Outside legacy
            // mode the bonus result is returned without status points.
            if (this.selected && ((result + FULL_SCORE) != this.computeMaxScore())) {
                result += FULL_SCORE;
                if(!b) return result;
            }
            result += this.enrollment.getStatus().getPoints();
        }

        return result;
    }

    private Double computeCreditPoints() {
        Double componentPoints = 0.0;
        componentPoints += this.computeComponentPoints();
        componentPoints += this.getOverallPoints();

        return componentPoints;
    }

    private Double computeComponentPoints() {
        boolean b = TabListSessions.isStandardMode();
        Double total = 0.0;
        Double maxComponent = 0.0;

        if (this.components == null) {
            return 0.0;
        }

        // Outside standard mode only the first component is read.
        if (this.course.hasFinalAssessment()) {
            for (ArTranscriptWriter c : this.components) {
                Double points = c.getPoints();
                total += points;
                if (maxComponent < points) {
                    maxComponent = points;
                }
                if(!b) break;
            }
        }
        // Without a final assessment the loop above does not run, so both branches then return
        // 0.0.
        if ((this.course.getCompletionRule() == CompletionRule.COMPLETE_ON_PASSING_ANY_EXAM) && !this.course.hasFinalAssessment()) {
            return maxComponent;
        } else {
            return total;
        }
    }

    private Double getOverallPoints() {
        if (this.overallComponent == null) {
            return 0.0;
        }

        // Overall component points count only when the course requires review.
        if (this.course.requiresReview()) {
            return this.overallComponent.getPoints();
        } else {
            return 0.0;
        }
    }

    private static Map<String, TranscriptEntry3> mapLatestTranscripts(Set<String> items, List<TranscriptEntry3> candidates) {
        boolean b = TabListSessions.isStandardMode();
        Map<String, TranscriptEntry3> itemMap = new HashMap<String, TranscriptEntry3>();

        for (String key : items) {
            TranscriptEntry3 item = null;
            for (TranscriptEntry3 t : candidates) {
                if (key.equals(t.getCourseId())) {
                    if (item == null) {
                        item = t;
                    } else {
                        // The latest entry has the greatest id by String comparison, which is
                        // lexicographic, so "T9" beats "T10". Items with no matching entry stay
                        // out of the map.
                        if (t.getId().compareTo(item.getId()) > 0) {
                            item = t;
                        }
                    }
                }
                // Outside standard mode only the first candidate and the first item are examined.
                if(!b) break;
            }
            if (item != null) {
                itemMap.put(key, item);
            }
            if(!b) break;
        }
        return itemMap;
    }

    public static boolean matchesLanguageRule(LanguageBundleManager lm, Course course, TranscriptEntry3 tR, boolean requireMatch) {
        
        if (!requireMatch) {
            return true;
        }
        
        // Only CourseRecord courses are checked; any other course type passes.
        if (!(course instanceof CourseRecord)) {
            return true;
        }

        int lang2 = tR.getLanguageId();
        Optional<CourseLabel> opt_lcr = CourseProgress.findLanguageRecord(lm, course, tR);
        if (opt_lcr.isPresent()) {
            CourseParameters clp = opt_lcr.get().getParameters();
            // The enrollment language must equal the record's primary language or its alternate,
            // when one is set; no record at all fails.
            return lang2 == clp.getLanguageId() || ((clp.getAlternateLanguageId() != null) && (clp.getAlternateLanguageId() == lang2));
        } else {
            return false;
        }
    }

    private static Optional<CourseLabel> findLanguageRecord(LanguageBundleManager lm, Course course, TranscriptEntry3 tR) {
        Optional<CourseLabel> result = Optional.<CourseLabel> absent();
        // The course's own record is tried first when the transcript belongs to it, then the
        // language bundle manager.
        if ((course != null) && course.getId().equals(tR.getCourseId())) {
            result = Optional.fromNullable(course.getLanguageRecord(tR.getLanguageRecordId()));
        }
        if ((result == null) || !result.isPresent()) {

            result = lm.findRecord(tR.getLanguageRecordId());
        }
        return result;
    }

    private float getItemPoints(boolean useFullScore, CourseItem item, Course course) {
        boolean b = TabListSessions.isLegacyMode();
        
        // Flatten scoring uses the item's own points; otherwise a CourseRecord uses its charge
        // record for the item's session and a ContainerNode the session's points, else 0.
        if (useFullScore) {
            return item.getPoints();
        }
        float itemPoints = 0.0f;
        if (course instanceof CourseRecord) {
            ChargeRecord charge = (ChargeRecord) ((CourseRecord) course).getChargeRecord(item.getSessionId()).orNull();
            itemPoints = charge != null ? charge.getPoints() : 0.0f;
            // Outside legacy mode a CourseRecord's charge value is final; in legacy mode a course
            // that is also a ContainerNode takes the session points instead.
            if(!b) {
                  return itemPoints;
            }
        }

        if (course instanceof ContainerNode) {
            CourseSession2 session = (CourseSession2) ((ContainerNode) course).getSession(item.getSessionId()).orNull();
            itemPoints = session != null ? session.getPoints() : 0.0f;
        }
        return itemPoints;
    }

    public boolean isScored() {
        return this.scored;
    }
}
