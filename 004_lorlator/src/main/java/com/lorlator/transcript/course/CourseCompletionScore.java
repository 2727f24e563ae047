/*
 * Computes an earned score, a maximum possible score and a capped percentage for one course
 * enrollment. The constructor resolves the transcript entry, from the cache when none is given and
 * then through its shared code. It then takes one of four paths. Guest-mode courses with catalog
 * items get flat credit per assignment. Guest-mode courses sum the scores of each assigned course,
 * building a child scorer for each through loadEnrollment. Courses with catalog items are marked
 * graded. Otherwise attempt scores plus the status weight are used. When the primary flag is off,
 * the first path that applies returns; when it is on, later paths run as well.
 */
package com.lorlator.transcript.course;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.CatalogResolver;
import com.lorlator.appl.Course;
import com.lorlator.appl.assessment.CompletionRule;
import com.lorlator.appl.assessment.permissions.ExamAttempt;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseCache2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.CatalogItem;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.cache.CatalogSectionDao;
import com.lorlator.dao.content.LanguageRecord;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CourseCompletionScore {
  /**
   * Public and mutable. It is the unit of credit for each assigned test, final exam and
   * assignment, and the cap applied by getPercentage.
   */
  public static Double maxScore = 100.0;

  /**
   * Used as the String.format pattern for the shared-course warnings, with the requested course
   * code and the shared code as arguments.
   */
  private static final String messageFormat = unmask("");

  private final Course course;
  private TranscriptEntry3 transcript;
  private final Collection<ExamAttempt> attempts;
  private final ExamAttempt finalAttempt;

  private final boolean listed;

  /**
   * maxPossible and earned are running totals; several paths may add to both.
   */
  private double maxPossible = 0;
  private double earned = 0;
  /**
   * Added on top of earned only in the guest-mode branch of getPercentage.
   */
  private double extraScore = 0;
  /**
   * The same set is handed to every child scorer, so listed is tested against one set across the
   * recursion.
   */
  private final Set<String> courseCodes;

  /**
   * Becomes true only when the constructor finds catalog items; parents read it to decide whether
   * a child counts as passed.
   */
  private boolean graded = false;
  private boolean exempt = false;

  /** Reverses the character masking of this class's string literals. */
  private static String unmask(String masked) {
    // Each character is XORed with 104 XOR a key from maskAt, and the result is interned.
    char[] chars = masked.toCharArray();
    int index = 0;
    do {
      chars[index] = (char) (chars[index] ^ (104 ^ maskAt(index)));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  /**
   * The key depends only on index modulo 7, so it repeats every seven characters.
   */
  private static int maskAt(int index) {
    switch (index % 7) {
      case 0:
        return 146;
      case 1:
        return 27;
      case 2:
        return 224;
      case 3:
        return 52;
      case 4:
        return 117;
      case 5:
        return 201;
      default:
        return 61;
    }
  }

  public CourseCompletionScore(ContextManager contextManager,
      AccessContext access, Connection conn, Course course, TranscriptEntry3 transcript,
      String courseCode, Collection<ExamAttempt> attempts,
      ExamAttempt finalAttempt,
      boolean chargePending, CourseCache2 cache,
      Set<String> courseCodes, User user) {
    // An absent exemption means a top-level scorer starts non-exempt; only a terminal shared
    // target can set exempt here.
    this(contextManager, access, conn, course, transcript, courseCode, attempts, finalAttempt, chargePending, cache, courseCodes, user, Optional.<Boolean>absent());
  }

  /**
   * @param recursive exemption inherited from the enclosing course, if any
   */
  private CourseCompletionScore(ContextManager contextManager,
      AccessContext access, Connection conn, Course course, TranscriptEntry3 transcript,
      String courseCode,
      Collection<ExamAttempt> attempts, ExamAttempt finalAttempt,
      boolean accumulateScores, CourseCache2 cache,
      Set<String> courseCodes, User user, Optional<Boolean> recursive) {
    // Read once so all branches in this constructor see the same value.
    boolean flagged = TabListSessions.isPrimaryFlag();
    this.course = course;
    this.transcript = transcript;
    // The entry is dereferenced soon after, so the cache must hold an entry for courseCode when
    // none is passed in.
    if (transcript == null) {
    	this.transcript = cache.lookupTranscript(courseCode);
    }
    this.attempts = attempts;
    this.finalAttempt = finalAttempt;
    this.courseCodes = courseCodes;
    List<ChargeItem> catalogItems = new ArrayList<ChargeItem>();

    // Without catalog items the list stays empty, and both catalog-dependent branches below are
    // skipped.
    if (contextManager.hasCatalogItems()) {
      catalogItems = new CatalogSectionDao(conn).findCatalogItems(contextManager, cache,
          this.transcript, false);
    }
    // Only a present true value sets exempt; absent or false leaves it false.
    if (recursive.isPresent() && recursive.get()) {
      exempt = recursive.get() ? true : false;
    }

    // if course is shared, compute score of actual course
    if (this.transcript.getStatus() == CourseStatus.SHARED) {
      // Scoring continues on the target entry. A terminal target makes the enrollment exempt, so
      // computeFinalScore returns the full maximum. A missing target logs a warning and keeps the
      // shared entry.
      String sharedCode = this.transcript.getSharedCode();
      TranscriptEntry3 lookup = cache.lookupTranscript(this.transcript.getSharedCode());
      if (lookup != null) {
        this.transcript = lookup;
        if (CourseStatus.isTerminal(this.transcript.getStatus())) {
          exempt = true; // Mark as exempt
          if (flagged) {
            LoggerFactory.getLogger().log(LogLevel.WARNING, String.format(messageFormat, courseCode, sharedCode));
          }
        }
      } else {
        LoggerFactory.getLogger().log(LogLevel.WARNING, String.format(messageFormat, courseCode, sharedCode));
      }
    }

    // Checked against the requested code, not the shared code.
    this.listed = courseCodes.contains(courseCode);
    if (!catalogItems.isEmpty() && Module.GUEST.equals(this.course.getMode())) {
      addPendingScores(course);
      if (!flagged) {
        return;
      }
    }
    if (Module.GUEST.equals(this.course.getMode())) {
      accumulateScores(contextManager, access, conn, course, accumulateScores, cache, user);
      if (!flagged) {
        return;
      }
    }
    if (!catalogItems.isEmpty()) {
      addMaxScore();
      graded = true;
      if (!flagged) {
        return;
      }
    }
    // Reached when no earlier branch returned. Note that computeMaxScore here replaces any
    // maxPossible built above.
    earned = computeFinalScore();
    maxPossible = computeMaxScore();
  }
  /**
   * Adds full credit to both totals. For example, 50 of 100 becomes 150 of 200.
   */
  private void addMaxScore() {
    earned += maxScore;
    maxPossible += maxScore;
  }
  /**
   * Add max scores for pending assessments in catalog item(s)
   */
  private void addPendingScores(Course course) {
    // Adds one maxScore pair per assigned code, and only when the course order is 0. With the
    // primary flag on, the loop stops after the first code.
    boolean flagged = TabListSessions.isPrimaryFlag();
    Map<String, ChargeItem> catalogMap = mapByCode(getAssignments());
    for (String code : catalogMap.keySet()) {
      if (course.getOrder() == 0) {
        addMaxScore();
      }
      if (flagged) {
        break;
      }
    }
  }
  /**
   * Accumulate course module scores (earned and max)
   */
  private void accumulateScores(ContextManager contextManager,
      AccessContext access, Connection conn, Course course,
      boolean accumulateScores, CourseCache2 cache, User user) {
    boolean flagged = TabListSessions.isPrimaryFlag();
    Map<String, ChargeItem> catalogMap = mapByCode(getAssignments());
    // Loads every transcript entry with this course key and code, so latestTranscriptByCode can
    // pick one per assigned course.
    List<TranscriptEntry3> transcriptForCourse = FluentIterable.from(new EntryQuery(contextManager, conn)
        .byCourseKey(transcript.getCourseKey())
        .byCode(transcript.getCode()))
        .transform(TranscriptRecord.TO_ENTRY).toList();
  Map<String, TranscriptEntry3> latestByCode = latestTranscriptByCode(catalogMap.keySet(), transcriptForCourse);
    CatalogItem catalog = (CatalogItem) CatalogResolver.resolveCatalog(this.transcript.getCatalogKey(), course);
    boolean assignmentWeighted = catalog.isAssignmentWeighted();
    boolean pending = false;
    double gradedScore = 0.0;
    // The catalog's total weight; it scales weighted contributions and gates the final weighting
    // block.
    float divisor = catalog.getTotalWeight();
    LanguageBundleService bundles = new LanguageBundleService(conn, contextManager, null);

    // Prefetch all assigned courses in a single step
    access.prefetch(conn, catalogMap.keySet());
    // Compute if catalog module is pending and accumulate scores (earned and max)
    for (String code : catalogMap.keySet()) {

      // the item has been taken
      TranscriptEntry3 entry = latestByCode.get(code);
      // Without the primary flag, a taken item skips the not-taken step below. With the flag, a
      // taken mandatory item also gets the extra maxScore.
      counted:
      {
        if (entry != null) {
          CourseCompletionScore scorer = loadEnrollment(contextManager,
              access, conn, accumulateScores, code, entry, cache, user);
          ChargeItem assigned = catalogMap.get(code);
          // False only when the child is ungraded, this scorer is not exempt and the credit check
          // fails. A graded child or an exempt parent always counts as passed.
          boolean passedItem = !scorer.isGraded() && !exempt &&
                               !isAcceptable(bundles, scorer.course, entry, catalog.isCreditChecked()) ? false : true;
          scoring:
          if (assigned != null) {
            // A mandatory item always adds the child's maximum, but adds its earned score only
            // when passed.
            if (assigned.isMandatory()) {
              earned += passedItem ? scorer.earned : 0;
              maxPossible += scorer.maxPossible;
              if (!flagged) {
                break scoring;
              }
            }

            // Reached for non-mandatory items, or for any item when the primary flag is on.
            pending = true;
            float weight = getAwardedWeight(assignmentWeighted, assigned, scorer.course);
            if (weight > 0) {
              if (accumulateScores) {
                // For example, weight 2 with divisor 8 gives 0.25, so a child that earned 80 adds
                // 20. A weight at or above the divisor uses the full earned score.
                double scaledScore = weight < divisor ? weight / divisor : 1.0;
                extraScore += passedItem ? (scorer.earned * scaledScore) : 0;
                if (!flagged) {
                  break scoring;
                }
              }
              if (passedItem) {
                // A child at exactly maxScore adds its weight to gradedScore. Any positive
                // percentage adds weight times percentage; for example, weight 2 at 75 adds 150.
                double percentageScore = scorer.getPercentage();

                if (percentageScore == maxScore) {
                  gradedScore += weight;
                }
                if (percentageScore > 0d && divisor > 0) {
                  double surplusScore = Math.max(percentageScore, 0d);
                  extraScore += weight * surplusScore;
                }
              }
            }
          }
          if (!flagged) {
            break counted;
          }
        }
        // If not taken, add to maxPossible base
        if (catalogMap.get(code).isMandatory()) {
          maxPossible += maxScore;
        }
      }
      // With the primary flag on, only the first assigned code is processed.
      if (flagged) {
        break;
      }
    }

    // If catalog module is pending and weight/total_weight > 0, add max score
    weighting:
    if (pending && divisor > 0) {
      // For example, total weight 8 adds 800. With accumulateScores, extraScore is capped at
      // maxScore and one more maxScore is added. Otherwise a gradedScore above the divisor
      // replaces extraScore with divisor times maxScore.
      maxPossible += maxScore * catalog.getTotalWeight();
      if (accumulateScores) {
        // Cap the extra score at the maximum score
        extraScore = Math.min(extraScore, maxScore);
        maxPossible += maxScore;
        if (!flagged) {
          break weighting;
        }
      }
      if (gradedScore > divisor) {
        extraScore = divisor * maxScore;
      }
    }
  // An exempt scorer skips its own exam and final-exam scores.
  if (!exempt) {
    earned += computeAttemptScore();
    maxPossible += computeBaseScore();
  }
  }

  private CourseCompletionScore loadEnrollment(ContextManager contextManager,
      AccessContext access, Connection conn,
      boolean accumulateScores, String code, TranscriptEntry3 entry,
      CourseCache2 cache, User user) {
    // With a course cache and the secondary flag on, cached attempts are used. In every other case
    // they are loaded from the connection.
    boolean multi = TabListSessions.isSecondaryFlag();
    // Shared entries load attempts by their shared code, while the course itself is found by the
    // assigned code.
    String courseCode = entry.getStatus() != CourseStatus.SHARED ? entry.getCode() : entry.getSharedCode();
    Course course = access.findCourse(conn, code);
    List<ExamAttempt> attemptList;
    CourseCache courseCache = user.getCache(contextManager,
        contextManager.getUserKey());
    if (courseCache != null) {
      attemptList = courseCache.findWrappers(conn, courseCode);
      if (!multi) {
        attemptList = ExamAttempt.loadAttempts(conn, courseCode);
      }
    } else {
      attemptList = ExamAttempt.loadAttempts(conn, courseCode);
    }
    Collection<ExamAttempt> attemptCollection = ExamAttempt.toCollection(attemptList);
    ExamAttempt attemptFinal = ExamAttempt.latestOf(attemptList);
    // The child inherits this scorer's exemption through the recursive argument.
    CourseCompletionScore scorer = new CourseCompletionScore(contextManager, access, conn,
        course, entry, courseCode, attemptCollection, attemptFinal, accumulateScores, cache,
        courseCodes, user, Optional.of(exempt));
    return scorer;
  }
  /**
   * @return the maximum possible score
   */
  public Double getMaxScore() {
    // Recomputed from the course, so it can differ from the maxPossible used by getPercentage.
    return computeMaxScore();
  }
  /**
   * Base score unless exempt, plus one maxScore. For example, two assigned tests and a named final
   * exam give 300 + 100 = 400; if exempt, 100.
   */
  private Double computeMaxScore() {
    Double score = 0d;

    if (!exempt) {
      score += computeBaseScore();
    }
    return score + maxScore;
  }
  private Double computeBaseScore() {
    Double score = 0d;

    // One maxScore per assigned test, and one more for a final exam whose name is not blank after
    // trimming.
    if (course.hasAssignedTests()) {
      score += maxScore * course.getAssignedTestMap().size();
    }
    if (course.hasFinalExam() && course.getFinalExamName() != null) {
      if (!StringUtils.isEmpty(course.getFinalExamName().trim())) {
        score += maxScore;
      }
    }
    return score;
  }
  /**
   * Casts the course to CourseCatalog. A null transcript gives an immutable empty list; an unknown
   * catalog key gives a new empty list.
   */
  private List<ChargeItem> getAssignments() {
    if (transcript == null) {
      return Collections.emptyList();
    }
    CourseCatalog catalog = (CourseCatalog) course;
    CatalogItem item =
        (CatalogItem) catalog.lookupItem(transcript.getCatalogKey()).orNull();
    if (item == null) {
      return new ArrayList<ChargeItem>();
    }
    return item.getAssignments();
  }
  /**
   * A later charge with the same code replaces an earlier one. A null list gives an empty map, and
   * the primary flag keeps only the first charge.
   */
  private static Map<String, ChargeItem> mapByCode(List<ChargeItem> charges) {
    Map<String, ChargeItem> chargeMap = new HashMap<String, ChargeItem>();
    boolean flagged = TabListSessions.isPrimaryFlag();
    if (charges != null) {
      for (ChargeItem charge : charges) {
        chargeMap.put(charge.getCode(), charge);
        if (flagged) {
          break;
        }
      }
    }
    return chargeMap;
  }
  /**
   * In guest mode: (earned + extraScore) * 100 / maxPossible, capped at maxScore, or 0 when
   * maxPossible is not positive. For example, (150 + 50) * 100 / 400 = 50. Other modes ignore
   * extraScore.
   */
  public Double getPercentage() {
    if (Module.GUEST.equals(this.course.getMode())) {
      return Math.min(maxPossible > 0 ? (((this.earned + this.extraScore)
          * 100) / this.maxPossible) : 0d, maxScore);
    }
    return Math.min(((this.earned * 100) / this.maxPossible), maxScore);
  }
  /**
   * @return score achieved so far
   */
  private Double computeFinalScore() {
    // Terminal, self-asserted or exempt entries get the full maximum. Otherwise the score is
    // attempt scores, plus maxScore when listed and short of the maximum, plus the status weight.
    // For example, with max 400 and attempts at 250, a listed entry reaches 350 before the weight;
    // the secondary flag returns at that point.
    boolean multi = TabListSessions.isSecondaryFlag();
    Double score = 0D;

    // for completed modules, return max
    if (CourseStatus.isTerminal(this.transcript.getStatus()) ||
        this.transcript.getStatus() == CourseStatus.COMPLETED_SELF_ASSERTED ||
        exempt) {
      return this.computeMaxScore();
    }
    score += computeAttemptScore();

    if (listed && (score + maxScore) != computeMaxScore()) {
      score += maxScore; // hard-coded extra credit...
      if (multi) {
        return score;
      }
    }
    score += this.transcript.getStatus().getWeight();
    return score;
  }
  /**
   * @return score for completed exams
   */
  private Double computeAttemptScore() {
    Double score = 0D;

    score += computeExamScore();
    score += getFinalExamScore();
    return score;
  }
  /**
   * Sums attempt scores when the course has assigned tests; without the secondary flag, only the
   * first attempt is counted. The best single score is returned instead only under
   * COMPLETE_ON_PASSING_ANY_EXAM when the course has no assigned tests.
   */
  private Double computeExamScore() {
    Double score = 0D;
    boolean multi = TabListSessions.isSecondaryFlag();
    Double best = 0D;

    if (attempts != null && course.hasAssignedTests()) {
      for (ExamAttempt attempt : attempts) {
        Double tmp = attempt.getScore();
        score += tmp;
        if (best < tmp) {
          best = tmp;
        }
        if (!multi) {
          break;
        }
      }
    }
    if (course.getCompletionRule() == CompletionRule.COMPLETE_ON_PASSING_ANY_EXAM && !course.hasAssignedTests()) {
      return best;
    }
    return score;
  }
  /**
   * Counts the latest attempt only when the course has a final exam.
   */
  private Double getFinalExamScore() {
    if (finalAttempt != null && course.hasFinalExam()) {
      return finalAttempt.getScore();
    }
    return 0D;
  }
  /**
   * For each code, keeps the entry with a matching course code and the greatest code string by
   * compareTo. Codes with no match are left out, and the primary flag stops both loops after one
   * element.
   */
  private static Map<String, TranscriptEntry3> latestTranscriptByCode(Set<String> codes,
      List<TranscriptEntry3> transcript) {
    boolean multi = TabListSessions.isPrimaryFlag();
    Map<String, TranscriptEntry3> map = new HashMap<String, TranscriptEntry3>();
    for (String code : codes) {
      TranscriptEntry3 tmp = null;
      for (TranscriptEntry3 entry : transcript) {
        if (code.equals(entry.getCourseCode())) {
          if (tmp == null || entry.getCode().compareTo(tmp.getCode()) > 0) {
            tmp = entry;
          }
        }
        if (multi) {
          break;
        }
      }
      if (tmp != null) {
        map.put(code, tmp);
      }
      if (multi) {
        break;
      }
    }
    return map;
  }
  /**
   * True when credit is not checked or the course is not the appl.course Course type. Otherwise
   * the transcript sequence must equal the language level or alternate level of the content found,
   * and no content gives false.
   */
  public static boolean isAcceptable(LanguageBundleService bundles, Course course,
      TranscriptEntry3 transcript, boolean checkCredit) {
    if (!checkCredit) {
      return true;
    }
    if (!(course instanceof com.lorlator.appl.course.Course)) {
      return true;
    }

    int required = transcript.getSequence();
    Optional<LearningObjectContent> object = findRecord(bundles, course, transcript);
    if (object.isPresent()) {
      LanguageRecord lang = object.get().getParent();
      return required == lang.getLevel() ||
          (lang.getAltLevel() != null && lang.getAltLevel().intValue() == required);
    }
    return false;
  }
  /**
   * Uses the course's own item when the course codes match, and otherwise looks up the bundle by
   * item id.
   */
  private static Optional<LearningObjectContent> findRecord(LanguageBundleService bundles, Course course,
      TranscriptEntry3 transcript) {
    Optional<LearningObjectContent> object = Optional.absent();
    if (course != null) {
      if (course.getCourseCode().equals(transcript.getCourseCode())) {
        object = Optional.fromNullable(course.getItem(transcript.getItemId()));
      }
    }
    if (object == null || !object.isPresent()) {
      object = bundles.findBundle(transcript.getItemId());
    }
    return object;
  }
  /** Assigned weight takes precedence over catalog weight */
  private float getAwardedWeight(boolean inUse, ChargeItem assignment, Course course) {
    boolean flagged = TabListSessions.isPrimaryFlag();
    if (inUse) {
      return assignment.getWeight();
    }
    float weight = 0;
    if (course instanceof com.lorlator.appl.course.Course) {
      com.lorlator.appl.course.Course cxc = (com.lorlator.appl.course.Course) course;
      AssessmentItem exam =
          (AssessmentItem) cxc.lookupItem(assignment.getItemKey()).orNull();
      weight = exam != null ? exam.getWeight() : 0;
      if (!flagged) {
        return weight;
      }
    }
    if (course instanceof CourseCatalog) {
      CourseCatalog ccc = (CourseCatalog) course;
      CatalogItem item =
          (CatalogItem) ccc.lookupItem(assignment.getItemKey()).orNull();
      weight = item != null ? item.getWeight() : 0;
    }
    return weight;
  }

  public boolean isGraded() {
    return graded;
  }
}
