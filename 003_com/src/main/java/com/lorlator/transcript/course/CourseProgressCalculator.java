/*
 * Computes earned and possible points for one enrollment's transcript and reports their ratio as a
 * percent capped at maxPercent. The constructor resolves the transcript, taking it from the cache
 * when none is passed and swapping a SHARED record for its total record. It then picks one of four
 * scoring paths, depending on whether catalog history was loaded and whether the module is
 * LEARNING_PATH. For a learning path it builds a child calculator for the latest child transcript
 * of each required item, recursing through loadChildCourse, and folds the children's points in by
 * fixed score or by credits. Scoring can write to the database: a learning path that shows
 * progress while NOT_STARTED is moved to IN_PROCESS.
 */
package com.lorlator.transcript.course;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.CourseComponent;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseUnit;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache.ItemCache;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.course.EnrollmentCache;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.language.LearningObjectLanguageService;
import com.lorlator.appl.quiz.CompletionRule;
import com.lorlator.appl.quiz.submission.SubmissionDao;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.cache.CatalogLoader;
import com.lorlator.dao.binding.ContentRevision;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.PersonTranscriptMapping;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Computes both course score and progress (percent complete) based on permutaions of
 * transcript and enrollment values.
 *
 */
public class CourseProgressCalculator {

  /**
   * Points granted per fully scored unit and the cap for percent complete; it is public, static
   * and mutable, so a change affects every instance.
   */
  public static Double maxPercent = 100.;
  private final Enrollment course;
  private Transcript transcript;
  /**
   * Submissions whose points computeTestPoints sums; null yields zero test points.
   */
  private final Collection<SubmissionDao> attempts;
  /**
   * Latest submission, whose points count as extra points for graded courses; may be null.
   */
  private final SubmissionDao lastAttempt;
  /**
   * True when this calculator's key is in excludedIds; such a course can be given a full
   * maxPercent in computeEarnedPoints.
   */
  private final boolean listed;

  private Double possiblePoints = 0.;
  private Double earnedPoints = 0.;
  /**
   * The same set is passed to every child calculator built by loadChildCourse.
   */
  private final Set<String> excludedIds;
  /**
   * Set only on the path with catalog history and a module other than a learning path; a parent
   * then treats this child as scored.
   */
  private boolean hasScoredItems = false;
  /**
   * When true, assignment and required points are left out, and the value is passed on to child
   * calculators.
   */
  private boolean exempt = false;

  /**
   * Format for the warning logged when a shared transcript's total record is missing; it receives
   * the lookup key and the shared key.
   */
  private final static String logMessageFormat;
  static
  {
    char[] chars = "".toCharArray();
    int index = 0;
    while (!((index >= chars.length))) { 
      chars[index] = (char) (chars[index] ^ (index % 7 == 0 ? 97 :
        (index % 7 == 1 ? 12 : 
          (index % 7 == 2 ? 97 : 
            (index % 7 == 3 ? 57 : 
              (index % 7 == 4 ? 79 : 
                (index % 7 == 5 ? 82 : 106)))))) ^ 206);
      index++;
    }
    logMessageFormat = new String(chars).intern();
  }

  public CourseProgressCalculator(ContextManager appContext, ItemCache cache, Connection conn, Enrollment course,
      Transcript tran, String key, Collection<SubmissionDao> attempts, SubmissionDao lastAttempt, boolean availAsChild,
      EnrollmentCache courseCache, Set<String> excludedIds, UserAccount user) {
    this(appContext, cache, conn, course, tran, key, attempts, lastAttempt, availAsChild, courseCache, excludedIds,
        user, Optional.<Boolean> absent());
  }

  private CourseProgressCalculator(ContextManager appContext, ItemCache cache, Connection conn, Enrollment course,
      Transcript tran, String key, Collection<SubmissionDao> attempts, SubmissionDao lastAttempt, boolean isChild,
      EnrollmentCache courseCache, Set<String> excludedIds, UserAccount user, Optional<Boolean> exempted)
  {
    this.course = course;
    this.transcript = tran;

    // With no transcript given, the cache lookup by key supplies it; it must resolve, because the
    // transcript's status is read below.
    if (tran == null) {
      this.transcript = courseCache.findTranscript(key);
    }
    this.attempts = attempts;
    this.lastAttempt = lastAttempt;
    this.excludedIds = excludedIds;

    List<Transcript> hist = new ArrayList<>();

    // History is loaded only when the catalog is enabled; an empty list steers scoring to the two
    // paths without history below.
    if (appContext.isCatalogEnabled()) {
      hist = new CatalogLoader(conn).load(appContext, courseCache, transcript, false);
    }
    
    // Only a present true value sets exempt; an absent or false value leaves it false.
    if (exempted.isPresent() && exempted.get()) {
      this.exempt = exempted.get();
    }

    // A SHARED transcript is replaced by its total record, found in the cache under its shared
    // key; if that total is final, the course counts as exempt.
    if (transcript.getStatus() == CourseStatus.SHARED) {
      String totalKey = this.transcript.getSharedKey();
      // Use the transcript cache return the total transcript record
      Transcript total = courseCache.findTranscript(transcript.getSharedKey());

      if (total != null) {
        this.transcript = total;

        if (CourseStatus.isFinal(transcript.getStatus())) {
          this.exempt = true;
        }
      } else {
        // When the total record is missing, a warning is logged and scoring goes on with the
        // SHARED transcript itself.
        BaseLogger.getDefaultLogger().log(LogLevel.WARNING, String.format(logMessageFormat, key, totalKey));
      }
    }

    this.listed = excludedIds.contains(key);

    // History plus learning path awards base points; a learning path alone scores its children;
    // history alone adds a flat maxPercent to both sides and sets hasScoredItems; neither uses the
    // transcript's own earned and total points.
    if (!hist.isEmpty() && course.getModule() == Module.LEARNING_PATH) {
      awardBasePoints(course);
    } else if (course.getModule() == Module.LEARNING_PATH) {
      computeScores(appContext, cache, conn, course, isChild, courseCache, user);
    } else if (!hist.isEmpty()) {
      addMaxPoints();
      hasScoredItems = true;
    } else {
      earnedPoints = computeEarnedPoints();
      possiblePoints = getTotalPoints();
    }
  }

  private void addMaxPoints() {
    // Adds the same amount to both sides, so the ratio stays at 100 percent when nothing else has
    // been added.
    earnedPoints += maxPercent;
    possiblePoints += maxPercent;
  }

  private void awardBasePoints(Enrollment course) {
    Map<String, CourseItem> requirements = indexById(getTestItems());

    // Runs once per distinct requirement key, adding maxPercent to both sides only when the
    // enrollment has zero attempts; e.g. three requirements give 300 of 300.
    for (@SuppressWarnings("unused")
    String ignore : requirements.keySet()) {
      if (course.getAttempts() == 0) {
        addMaxPoints();
      }
    }
  }

  private void computeScores(ContextManager appContext, ItemCache cache, Connection conn, Enrollment course,
      boolean availAsChild, EnrollmentCache courseCache, UserAccount user) {

    // Requirements are keyed by item key; for a duplicate key the last item wins.
    Map<String, CourseItem> requirements = indexById(getTestItems());
    // Direct children come from the user's transcript index, listed under this transcript's id.
    TranscriptIndex root = new PersonTranscriptMapping(appContext, conn).findIndex(transcript.getUserId());
    List<Transcript> directChildren = FluentIterable.from(root.listRecordsFor(transcript.getId()))
        .transform(TranscriptEntry.recordFunction).toList();
    // Each requirement key is matched to the child transcript with that program code and the
    // greatest id.
    Map<String, Transcript> requiredTranscripts = mapLatestTranscripts(requirements.keySet(), directChildren);
    // This session's hidden flag chooses item scores over unit credits, and its required credits
    // set the passing threshold.
    CourseSession session = (CourseSession) CourseComponent.lookup((transcript).getItemKey(), course);

    boolean hasProps = session.isHidden();
    // prevPassingScore sums weighted child points for the child case; prevTotalScore becomes 1
    // once any item without a fixed score is seen, which makes the credit path valid.
    double prevPassingScore = 0.0;
    int prevTotalScore = 0;

    double totalScore = 0;
    LearningObjectLanguageService langService = new LearningObjectLanguageService(conn, appContext, null);
    cache.prefetch(conn, requirements.keySet());

    for (String key : requirements.keySet()) {
      Transcript req = requiredTranscripts.get(key);

      // A requirement with no matching child transcript adds nothing, not even possible points.
      if (req != null) {
        CourseProgressCalculator calc = loadChildCourse(appContext, cache, conn, availAsChild, key, req, courseCache,
            user);
        CourseItem item = requirements.get(key);
        // A child counts as scored when it reported scored items, when this calculator is exempt,
        // or when isPassing accepts it under the session's enabled flag.
        boolean hasScored = calc.hasScoredItems() || exempt || isPassing(langService, calc.course, req, session.isEnabled());

        if (item != null) {
          // Fixed-score items always add the child's possible points, but add its earned points
          // only when the child is scored.
          if (item.isFixedScore()) {
            earnedPoints += hasScored ? calc.earnedPoints : 0.0;
            possiblePoints += calc.possiblePoints;
          } else {
            prevTotalScore = 1;
            float credits = getItemScore(hasProps, item, calc.course);

            if (credits > 0.f) {
              if (availAsChild) {
                // Credits below the session's requirement scale the child's points down; e.g. 2
                // credits of 4 required give a factor of 0.5, so 80 earned points add 40.
                double factor = (credits < session.getRequiredCredits()) ?
                    (credits / session.getRequiredCredits()) : 1.0;
                prevPassingScore += hasScored ? (calc.earnedPoints * factor) : 0.0;
              } else if (hasScored && calc.getPercentComplete().doubleValue() == maxPercent.doubleValue()) {
                totalScore += credits;
              }
            }
          }
        }
      }
    }

    // Credit scoring applies only when an item without a fixed score was seen and the session
    // requires positive credits.
    boolean validPath = prevTotalScore != 0 && (session.getRequiredCredits() > 0);

    if (validPath && availAsChild) {
      // The child case caps the weighted sum at maxPercent; e.g. sums of 60 and 50 give 100 of
      // 100.
      earnedPoints += prevPassingScore > maxPercent ? maxPercent : prevPassingScore;
      possiblePoints += maxPercent;
    } else if (validPath) {
      // Otherwise it is all or nothing: reaching the required credits earns maxPercent of
      // maxPercent, and anything less earns 0.
      earnedPoints += totalScore >= session.getRequiredCredits() ? maxPercent : 0.0;
      possiblePoints += maxPercent;
    }

    // Unless exempt, this enrollment's own test and extra points are added too, with its
    // assignment points as their possible total.
    if (!exempt) {
      earnedPoints += getRequiredPoints();
      possiblePoints += computeAssignmentPoints();
    }

    // Runs after the points are final, because it reads getPercentComplete.
    startIfProgressed(appContext, cache, conn, user);
  }

  private void startIfProgressed(ContextManager appContext, ItemCache cache, Connection connection, UserAccount user) {
    // Only a NOT_STARTED transcript with some progress is promoted; the user is refreshed before
    // the status is written.
    if (getPercentComplete() > 0.0 && transcript.getStatus() == CourseStatus.NOT_STARTED) {
      notifyStatusChange(appContext, user, connection);
      setInProcess(appContext, cache, connection);
    }
  }

  private void notifyStatusChange(ContextManager appContext, UserAccount user, Connection connection) {
    // A null user skips only the refresh; the status is still set by the caller.
    if (user == null) {
      return;
    }
    user.refresh(appContext, connection);
  }

  /* Marks the transcript as in process and stores the new status */
  private void setInProcess(ContextManager appContext, ItemCache cache, Connection connection) {
    // The in-memory status changes first and is then stored with the current date, a signature
    // built from null, the actor id and SYSTEM as the source.
    transcript.setStatus(CourseStatus.IN_PROCESS);
    new TranscriptDao(connection, cache).updateStatus(transcript.getId(), appContext.getCurrentDate(),
        ESignature.of((String) null), appContext.getActorId(), TranscriptSource.SYSTEM);
  }

  /* locates a single course within a learning path */
  private CourseProgressCalculator loadChildCourse(ContextManager appContext, ItemCache itemStore, Connection connection,
      boolean isChild, String key, Transcript childTranscript, EnrollmentCache cache, UserAccount user) {
    // A SHARED child is looked up by its shared key; that id is then the key for its submissions
    // and for the child calculator.
    String tid = childTranscript.getStatus() != CourseStatus.SHARED ? childTranscript.getId() : childTranscript
        .getSharedKey();
    Enrollment course = itemStore.findEnrollment(connection, key);
    // The user is dereferenced here, so scoring child courses needs a non-null user.
    CourseTranscriptCache transcripts = user.getTranscriptCache(appContext, appContext.getLocale());
    List<SubmissionDao> submissions = null;

    // Submissions come from the user's transcript cache when there is one, and otherwise straight
    // from SubmissionDao.
    if (transcripts != null) {
      submissions = transcripts.getSubmissions(connection, tid);
    } else {
      submissions = SubmissionDao.findSubmissions(connection, tid);
    }

    Collection<SubmissionDao> attempts = SubmissionDao.attemptsOf(submissions);
    SubmissionDao lastAttempt = SubmissionDao.lastAttemptOf(submissions);

    // The child inherits this calculator's exemption and excluded ids and the child flag; its
    // constructor scores at once, so nested learning paths recurse.
    CourseProgressCalculator calc = new CourseProgressCalculator(appContext, itemStore, connection, course,
        childTranscript, tid, attempts, lastAttempt, isChild, cache, excludedIds, user,
        Optional.of(exempt));

    return calc;
  }

  public Double getScore() {
    // Returns the maximum total from getTotalPoints, whatever points were earned.
    return getTotalPoints();
  }

  private Double getTotalPoints() {
    Double result = (double) 0;
    // Every course has a base of maxPercent, and non-exempt courses add assignment points; e.g.
    // two assigned tests plus a graded, non-blank status note give 100 + 200 + 100 = 400.
    result += exempt ? 0.0 : computeAssignmentPoints();
    result += maxPercent;
    return result;
  }

  /**
   * One maxPercent per assigned test, plus one more for a graded course whose status note is
   * non-blank after trimming.
   */
  private Double computeAssignmentPoints() {
    Double result = (double) 0;
    result += (course.hasAssignedTests()) ? (maxPercent * course.getAssignedTestMap().size()) : 0;
    result += (course.isGraded() && course.getStatusNote() != null && !StringUtils.isEmpty(course
        .getStatusNote().trim())) ? maxPercent : 0;
    return result;
  }

  /**
   * Retrieves the list of test items pertaining to an enrollment.
   */
  private List<CourseItem> getTestItems() {
    List<CourseItem> items = null;

    // With no transcript the method returns null, which indexById treats as no items; a missing
    // child component gives an empty list.
    if (transcript == null) {
      return items;
    }
    // The enrollment must be a CourseContainer here, or the cast throws ClassCastException.
    CourseComponent component = (CourseComponent) ((CourseContainer) course).findChild(transcript.getItemKey())
        .orNull();

    if (component == null) {
      return new ArrayList<>();
    }
    items = ((CourseSession) component).getRequirements();

    return items;
  }

  private static Map<String, CourseItem> indexById(List<CourseItem> items) {
    Map<String, CourseItem> map = new HashMap<>();

    if (items != null) {
      for (CourseItem item : items) {
        map.put(item.getKey(), item);
      }
    }
    return map;
  }

  public Double getPercentComplete() {
    if (course.getModule() == Module.LEARNING_PATH) {
      // Learning paths guard against zero possible points and return 0 then; e.g. 150 of 200 gives
      // 75.
      double percent = ((possiblePoints > 0.0) ? ((earnedPoints * 100.0) / possiblePoints) : 0.0);
      return Math.min(percent, maxPercent);
    }
    // Other modules divide directly; their possible points come from getTotalPoints or a flat
    // maxPercent, so they are at least maxPercent.
    return Math.min((earnedPoints * 100.0) / possiblePoints, maxPercent);
  }

  private Double computeEarnedPoints() {
    Double result = (double) 0;

    // Final, self-asserted or exempt transcripts earn the full total; others earn test and extra
    // points plus either maxPercent or the status's progress points.
    if (!CourseStatus.isFinal(transcript.getStatus()) && transcript.getStatus() != CourseStatus.COMPLETED_SELF_ASSERTED
        && !exempt) {
      result += getRequiredPoints();

      // A listed course gets a full maxPercent unless that would make earned exactly equal to the
      // total; e.g. a total of 200 and required points of 100 fall back to the status's progress
      // points.
      if (listed && (result + maxPercent) != getTotalPoints()) {
        result += maxPercent;
      } else {
        result += transcript.getStatus().getProgressPoints();
      }
    } else {
      result += getTotalPoints();
    }
    return result;
  }

  private Double getRequiredPoints() {
    Double result = (double) 0;
    result += computeTestPoints();
    result += getExtraPoints();
    return result;
  }

  private Double computeTestPoints() {
    Double result = (double) 0;
    Double maxResult = (double) 0;

    // Sums the points of every attempt while tracking the highest, only when there are attempts
    // and assigned tests.
    if (attempts != null && course.hasAssignedTests()) {
      for (SubmissionDao submission : attempts) {
        Double currentResult = submission.getPoints();
        result += currentResult;

        if (maxResult < currentResult) {
          maxResult = currentResult;
        }
      }
    }

    if (course.getCompletionRule() == CompletionRule.COMPLETE_ON_PASSING_ANY_EXAM && !course.hasAssignedTests()) {
      result = maxResult;
    }
    return result;
  }

  private Double getExtraPoints() {
    Double result = (double) 0;

    // The last attempt's points are added only for graded courses.
    if (lastAttempt != null && course.isGraded()) {
      result += lastAttempt.getPoints();
    }
    return result;
  }

  /*
  * Used to pick the latest transcript among sub posts of the same item.
  * The transcript with the greatest identifier is taken as the latest.
  */
  private static Map<String, Transcript> mapLatestTranscripts(Set<String> keys, List<Transcript> sub) {
    Map<String, Transcript> map = new HashMap<>();

    // Scans all children for each key; keys with no matching child are left out of the map.
    for (String key : keys) {
      Transcript current = null;

      for (Transcript tran : sub) {
        if (key.equals(tran.getProgramCode())) {
          if ((current == null) || (tran.getId().compareTo(current.getId()) > 0)) {
            current = tran;
          }
        }
      }

      if (current != null) {
        map.put(key, current);
      }
    }
    return map;
  }

  public static boolean isPassing(LearningObjectLanguageService loRepo, Enrollment course,
      Transcript tran, boolean completable) {
    // Non-completable sessions and non-composite enrollments always pass.
    if (!completable) {
      return true;
    }

    if (!(course instanceof CompositeEnrollment)) {
      return true;
    }
    boolean result = false;
    int actual = tran.getAttempts();

    // Passing needs the transcript's attempts to equal the prerequisites' attempt count or a
    // non-null attempt limit; with no learning object the result is false.
    Optional<LearningObject> obj = findAuthoritativeAnswer(loRepo, course, tran);

    if (obj.isPresent()) {
      ContentRevision prereqs = obj.get().getPrerequisites();
      result = actual == prereqs.getAttemptCount()
          || (prereqs.getAttemptLimit() != null && prereqs.getAttemptLimit() == actual);
    }
    return result;
  }

  private static Optional<LearningObject> findAuthoritativeAnswer(LearningObjectLanguageService repo,
      Enrollment course, Transcript tran) {
    Optional<LearningObject> obj = null;

    // The enrollment's own learning object is tried first when its code matches the transcript's
    // program code; otherwise, or when it is absent, the repository is searched by locator.
    if (course != null && course.getCode().equals(tran.getProgramCode())) {
      obj = Optional.fromNullable(course.getLearningObject(tran.getLocator()));
    }

    if (obj == null || !obj.isPresent()) {
      obj = repo.findLearningObject(tran.getLocator());
    }
    return obj;
  }

  private float getItemScore(boolean hasProps, CourseItem item, Enrollment course) {
    // Hidden sessions use the item's own score; otherwise credits come from the item's target
    // inside the child enrollment, or 0 when it is not found or neither type matches.
    if (hasProps) {
      return item.getScore();
    }
    float result = 0.0f;

    if (course instanceof CompositeEnrollment) {
      CourseUnit unit = (CourseUnit) ((CompositeEnrollment) course).findChild(item.getTarget()).orNull();
      result = (unit != null) ? unit.getCredits() : 0.0f;
      return result;
    }

    if (course instanceof CourseContainer) {
      CourseSession session = (CourseSession) ((CourseContainer) course).findChild(item.getTarget()).orNull();
      result = (session != null) ? session.getMaxCredits() : 0.0f;
    }
    return result;
  }

  public boolean hasScoredItems() {
    return hasScoredItems;
  }

}
