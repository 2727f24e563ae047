/*
 * Loads one course's transcript records and turns them into a filtered, sorted forest of
 * TreeNode<TranscriptEntry>. loadAll reads the GradeDao index into flat entries, then enriches
 * them in batches: approvals, cached or DAO-loaded enrollment and parent status, content links for
 * managed enrollments, and AICC tracking. loadTranscript links entries into trees, where a child's
 * externalId equals its parent's course code. It removes entries rejected by EntryFilter or
 * EntryFilterWithCache, which are given the course's regrade set, and keeps only roots that pass
 * the exclusion, limits and date-range checks. The enabled flag drops nodes whose status is not a
 * completed value and lets guest-mode roots survive through a visible descendant.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.aicc.data.store.tracking.AiccRecord;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.ScheduledCourse;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment.EnrollmentLookup;
import com.lorlator.appl.enrollment.ScoreTables;
import com.lorlator.appl.enrollment.SessionMode;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.regrade.RegradeCourses;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.appl.course.CourseRevisionDao;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.revision.CourseVersion;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.GradeDao;
import com.lorlator.tree.TreeNode;
import com.lorlator.tx.instructor.InstructorKey;
import com.lorlator.util.BooleanText;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.DateRange;
import com.lorlator.util.FunctionAdapters;
import com.lorlator.util.Validate;
import com.lorlator.view.util.ReportLimits;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TranscriptLoader {
   /**
    * Passed to indexChildren as hidePlannedCourses, decides whether a failing guest-mode root can
    * be rescued by a visible descendant, and allows EntryFilterWithCache to be chosen.
    */
   private final boolean enabled;
   /**
    * Course whose grade index, score and weight tables and regrade set are loaded.
    */
   private final String courseId;
   private final ContextManager context;

   public TranscriptLoader(ContextManager ctx, boolean enableScore, String course) {
      this.context = ctx;
      this.enabled = enableScore;
      this.courseId = course;
   }

   /**
    * Tests the node's own entry against exclusion, limits (null means no limit) and the date
    * filter; an open filter or an open entry period counts as a match. The filter must be non-null
    * here because isOpen is called on it directly.
    */
   private final boolean isVisible(DateRange<Timestamp> filter, ReportLimits limits, TreeNode<TranscriptEntry> item) {
      TranscriptEntry entry = item.item;
      int loopMode = TranscriptEntry3.loopMode();
      // Example: with a closed filter, an entry whose period is closed and lies outside the filter
      // fails this test and is visible only through a child.
      if (!CourseStatus.isExcluded(entry.course) && (limits == null || limits.accepts(entry)) && (filter.isOpen() || entry.periods.isOpen() || entry.matchesRange(filter))) {
         return true;
      }

      // an entry is also visible when any of its descendants is
      for (TreeNode child : item.children) {
         if (this.isVisible(filter, limits, child)) {
            return true;
         }

         if (loopMode == 0) {
            break;
         }
      }

      return false;
   }

   /**
    * Roots come from collectTrackable and are paired with their prebuilt children from the index,
    * minus excluded children. A second pass removes roots that fail the visibility checks, and the
    * survivors are sorted by EntryComparator. Example: a root with an excluded status but a
    * visible child survives only if it is guest-mode and scoring is enabled.
    */
   private final List<TreeNode<TranscriptEntry>> filterEntries(List<TranscriptEntry> entries, Map<TranscriptEntry, List<TreeNode<TranscriptEntry>>> children, DateRange<Timestamp> filter, ReportLimits limits) {
      TranscriptEntry[] parents = collectTrackable(entries);
      int loopMode = TranscriptEntry3.loopMode();
      List result = new ArrayList<>();
      int mode = loopMode;
      TranscriptEntry[] candidates = parents;
      int count = candidates.length;
      int index = 0;

      while (index < count) {
         TranscriptEntry entry = candidates[index];
         // The index holds only guest-mode parents, so other roots find no child list here.
         List kids = children.get(entry);
         List items;
         collect: {
            if (kids == null) {
               items = Collections.emptyList();
               if (mode != 0) {
                  break collect;
               }
            }

            items = CollectionUtil.filter(kids, new TranscriptFilterPredicate(this));
         }

         result.add(new TreeNode(entry, items));
         index++;
         if (mode == 0) {
            break;
         }
      }

      Iterator iterator = result.iterator();

      while (iterator.hasNext()) {
         TreeNode cursor = (TreeNode)iterator.next();
         TranscriptEntry entry = (TranscriptEntry)cursor.item;
         check: {
            // Same three tests as isVisible, except that a null filter counts as passing.
            if (CourseStatus.isExcluded(entry.course) || limits != null && !limits.accepts(entry)
                  || filter != null && !filter.isOpen() && !entry.periods.isOpen() && !entry.matchesRange(filter)) {
               // Non-guest roots that fail are removed outright, because only guest-mode roots may
               // be kept through their descendants.
               if (!SessionMode.guestMode.equals(entry.enrollmentStatus)) {
                  iterator.remove();
                  if (mode != 0) {
                     break check;
                  }
               }

               // a hidden container stays only if one of its descendants is visible
               ScoreInput visibility = new ScoreInput(this, filter, limits, null);
               if (!this.enabled || !cursor.anyMatch(visibility)) {
                  iterator.remove();
               }
            }
         }

         if (mode == 0) {
            break;
         }
      }

      Collections.sort(result, new EntryComparator(this));
      return result;
   }

   /**
    * Children of parent are entries with a different course code whose externalId equals the
    * parent's course code and whose timeZoneOverridden flag is set. The whole list is scanned for
    * every parent, so building all trees costs time quadratic in the entry count. Recursion
    * descends only through guest-mode children, so those links must not form a cycle.
    */
   public static final List<TreeNode<TranscriptEntry>> buildChildren(List<TranscriptEntry> entries, TranscriptEntry parent, boolean hidePlannedCourses) {
      int loopMode = TranscriptEntry3.loopMode();
      List<TreeNode<TranscriptEntry>> children = new ArrayList<>();
      Iterator iterator = entries.iterator();
      int mode = loopMode;

      while (iterator.hasNext()) {
         TranscriptEntry child = (TranscriptEntry)iterator.next();
         add: {
            if (!child.courseCode.equals(parent.courseCode) && child.externalId != null && child.externalId.equals(parent.courseCode) && child.timeZoneOverridden) {
               // Non-guest children become leaves and, when hiding, are kept only if their status
               // is a completed value.
               if (!SessionMode.guestMode.equals(child.enrollmentStatus)) {
                  if (hidePlannedCourses && !courseFilterImpl().apply(child.course)) {
                     break add;
                  }

                  children.add(new TreeNode(child, Collections.emptyList()));
                  break add;
               }

               // A guest-mode child is kept when not hiding, when its own status is completed, or
               // when at least one descendant survived; for example, a planned child whose only
               // grandchild is completed is kept.
               List<TreeNode<TranscriptEntry>> cursors = buildChildren(entries, child, hidePlannedCourses);
               if (!hidePlannedCourses || courseFilterImpl().apply(child.course) || cursors != null && !cursors.isEmpty()) {
                  children.add(new TreeNode(child, cursors));
               }
            }
         }

         if (mode == 0) {
            break;
         }
      }

      // Returns the shared immutable empty list when nothing matched, so callers must not add to
      // the result.
      return children.isEmpty() ? Collections.emptyList() : children;
   }

   /**
    * Maps each eligible, guest-mode, time-zone-overridden entry to its child forest. Such a parent
    * still gets a key, with an empty list, when hiding removed it and all its children. Keys are
    * TranscriptEntry objects, so the lookup in filterEntries relies on TranscriptEntry's equals
    * and hashCode.
    */
   public static final Map<TranscriptEntry, List<TreeNode<TranscriptEntry>>> indexChildren(List<TranscriptEntry> entries, boolean hidePlannedCourses) {
      int loopMode = TranscriptEntry3.loopMode();
      Map result = new HashMap<>();
      int mode = loopMode;

      for (TranscriptEntry parent : entries) {
         if (parent.isEligible() && SessionMode.guestMode.equals(parent.enrollmentStatus) && parent.timeZoneOverridden) {
            List<TreeNode<TranscriptEntry>> items = buildChildren(entries, parent, hidePlannedCourses);
            if (!hidePlannedCourses || courseFilterImpl().apply(parent.course) || items != null && !items.isEmpty()) {
               result.put(parent, items);
               if (mode == 0) {
                  result.put(parent, Collections.emptyList());
               }
            } else {
               result.put(parent, Collections.emptyList());
            }
         }

         if (mode == 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Root candidates for filterEntries: eligible entries with timeZoneOverridden set, in input
    * order.
    */
   private static final TranscriptEntry[] collectTrackable(List<TranscriptEntry> entries) {
      int loopMode = TranscriptEntry3.loopMode();
      List<TranscriptEntry> parents = new ArrayList<>();
      int mode = loopMode;

      for (TranscriptEntry entry : entries) {
         if (entry.isEligible() && entry.timeZoneOverridden) {
            parents.add(entry);
         }

         if (mode == 0) {
            break;
         }
      }

      return (TranscriptEntry[])parents.toArray(new TranscriptEntry[parents.size()]);
   }

   /**
    * Convenience form with no report limits and without completion-eligible enrichment.
    */
   public final List<TreeNode<TranscriptEntry>> loadTranscript(Connection conn, DateRange<Timestamp> filter, boolean hideRegradeCourses) {
      return this.loadTranscript(conn, filter, hideRegradeCourses, (ReportLimits)null, false);
   }

   public List<TreeNode<TranscriptEntry>> loadTranscript(Connection conn, boolean hideRegradeCourses, ReportLimits limits) {
      return this.loadTranscript(conn, hideRegradeCourses, limits, false);
   }

   /**
    * Uses an open date range, so no entry is hidden by date.
    */
   public List<TreeNode<TranscriptEntry>> loadTranscript(Connection conn, boolean hideRegradeCourses, ReportLimits limits, boolean includeDeleted) {
      return this.loadTranscript(conn, DateRange.open(), hideRegradeCourses, limits, includeDeleted);
   }

   /**
    * includeDeleted is forwarded as loadAll's completionEligible flag, which makes applyWorkData
    * prefer the status of the matching course version.
    */
   private List<TreeNode<TranscriptEntry>> loadTranscript(Connection conn, DateRange<Timestamp> filter, boolean hideRegradeCourses, ReportLimits limits, boolean includeDeleted) {
      return this.loadTranscript(conn, filter, hideRegradeCourses, limits, this.loadAll(conn, includeDeleted));
   }

   public List<TreeNode<TranscriptEntry>> loadTranscript(Connection conn, DateRange<Timestamp> filter, boolean hideRegradeCourses, Function<List<TranscriptEntry>, List<TranscriptEntry>> extras) {
      return this.loadTranscript(conn, filter, hideRegradeCourses, (ReportLimits)null, extras);
   }

   /**
    * The return value of extras is ignored, so it only has an effect by modifying the loaded list
    * in place. Entries are loaded without completion-eligible enrichment.
    */
   private List<TreeNode<TranscriptEntry>> loadTranscript(Connection conn, DateRange<Timestamp> filter, boolean hideRegradeCourses, ReportLimits limits, Function<List<TranscriptEntry>, List<TranscriptEntry>> extras) {
      List<TranscriptEntry> entries = this.loadAll(conn);
      if (extras != null) {
         extras.apply(entries);
      }

      return this.loadTranscript(conn, filter, hideRegradeCourses, limits, entries);
   }

   /**
    * Entry point for callers that already hold entries. It builds the child index with
    * hidePlannedCourses set to enabled, loads the course's regrade set, removes entries rejected
    * by the chosen entry filter and hands the rest to filterEntries.
    */
   public List<TreeNode<TranscriptEntry>> loadTranscript(Connection conn, DateRange<Timestamp> filter, boolean hideRegradeCourses, ReportLimits limits, List<TranscriptEntry> entries) {
      Map children = indexChildren(entries, this.enabled);
      int branchMode = TranscriptEntry3.branchMode();
      Set regradeCourses = RegradeCourses.load(this.context, conn, this.courseId);
      int mode = branchMode;
      Function function;
      // EntryFilterWithCache, which also receives the child index, is used only when scoring is
      // enabled and branchMode() returns 0; every other case uses EntryFilter.
      if (this.enabled) {
         function = new EntryFilterWithCache(this, children, hideRegradeCourses, regradeCourses);
         if (mode == 0) {
            return this.filterEntries(CollectionUtil.filter(entries, FunctionAdapters.toPredicate(function)), children, filter, limits);
         }
      }

      function = new EntryFilter(this, hideRegradeCourses, regradeCourses);
      return this.filterEntries(CollectionUtil.filter(entries, FunctionAdapters.toPredicate(function)), children, filter, limits);
   }

   private void saveRecords(List<TranscriptEntry> entries, Connection conn) {
      // Maps.uniqueIndex throws IllegalArgumentException if two entries share a key, so entry keys
      // must be unique. The isEmpty test also skips the DAO when there is nothing to load.
      if (this.context.isApprovalEnabled() && !entries.isEmpty()) {
         ImmutableMap index = Maps.uniqueIndex(entries, TranscriptEntry.KEY_EXTRACTOR);
         (new ApprovalDao(conn, null)).loadApprovals(index);
      }

   }

   private boolean isAllowed(String permit) {
      return this.context != null && this.context.getUserContext() != null && this.context.getUserContext().hasPermission(permit);
   }

   /**
    * Status comes from the cached course. It is overridden by the status of the version matching
    * the entry's course code when completionEligible is set and such a version exists. The lock
    * flag always comes from the course.
    */
   private void applyWorkData(TranscriptEntry entry, Course work, boolean completionEligible) {
      entry.setCourse(work.getStatus());
      if (completionEligible) {
         CourseVersion version = work.findVersion(entry.getCourseCode());
         if (version != null) {
            entry.setCourse(version.getStatus());
         }
      }

      entry.setLocked(work.isLocked());
   }

   /**
    * Applies only to a ScheduledCourse: the item found by the entry's description2 overrides
    * status, tag, enrollment mode and start time.
    */
   private void applyCourseTiming(TranscriptEntry entry, Course work) {
      if (work instanceof ScheduledCourse) {
         AssessmentItem dt = ((ScheduledCourse)work).findItem(entry.getDescription2());
         if (dt != null) {
            entry.setCourse(dt.getStatus());
            entry.setTag(dt.getTag());
            entry.setEnrollmentStatus(dt.getMode());
            entry.setStartTime(dt.getStartTime());
         }
      }
   }

   /**
    * Same overrides as applyCourseTiming, taken from the CourseCatalog session found by
    * description2. It runs after applyCourseTiming in saveEnrollments.
    */
   private void applyAbTiming(TranscriptEntry entry, Course work) {
      if (work instanceof CourseCatalog) {
         LearningSession session = ((CourseCatalog)work).findSession(entry.getDescription2());
         if (session != null) {
            entry.setCourse(session.getStatus());
            entry.setTag(session.getTag());
            entry.setEnrollmentStatus(session.getMode());
            entry.setStartTime(session.getStartTime());
         }
      }
   }

   /**
    * Fills entries from the user context's bulk course cache where possible and groups the rest by
    * key in HashMultimaps. Each DAO below then runs one batched load, and only when it has work.
    * The KEY_EXTRACTOR index needs unique keys, as in saveRecords, and lets a child reach its
    * parent entry through externalId.
    */
   private void saveEnrollments(List<TranscriptEntry> entries, Connection conn, boolean completionEligible) {
      Map index = Maps.uniqueIndex(entries, TranscriptEntry.KEY_EXTRACTOR);
      Multimap learningIds = HashMultimap.create();
      int branchMode = TranscriptEntry3.branchMode();
      Multimap parentIds = HashMultimap.create();
      int mode = branchMode;
      Multimap packageIds = HashMultimap.create();
      Multimap instructorKeys = HashMultimap.create();
      Set names = entries.stream().map(TranscriptEntry::getLearningId).collect(Collectors.toSet());
      Map bulk = this.context.getUserContext().loadAll(names);

      for (TranscriptEntry entry : entries) {
         String learningId = entry.getLearningId();
         String packageId = entry.getDescription2();
         lookup: {
            // A cache hit fills status, lock and timing in memory, with no query.
            if (bulk.containsKey(learningId)) {
               Course work = (Course)bulk.get(learningId);
               this.applyWorkData(entry, work, completionEligible);
               this.applyCourseTiming(entry, work);
               this.applyAbTiming(entry, work);
               if (mode == 0) {
                  break lookup;
               }
            }

            // A cache miss queues a learning lookup. Non-guest entries also queue a session lookup
            // by package id (description2), and guest-mode entries queue a revision lookup by
            // InstructorKey.
            learningIds.put(learningId, entry);
            if (!SessionMode.guestMode.equals(entry.getEnrollmentStatus())) {
               packageIds.put(packageId, entry);
               if (mode == 0) {
                  break lookup;
               }
            }

            instructorKeys.put(new InstructorKey(learningId, packageId), entry);
         }

         // The parent is looked up by externalId among this batch's entries only. A cached parent
         // sets the grade from its passed flag at once; otherwise the parent id is queued for
         // loadParentStatus.
         String parentKey = entry.getExternalId();
         if (parentKey != null) {
            TranscriptEntry parent = (TranscriptEntry)index.get(parentKey);
            if (parent != null) {
               String parentId = parent.getLearningId();
               if (bulk.containsKey(parentId)) {
                  entry.setGrade(BooleanText.valueOf(((Course)bulk.get(parentId)).isPassed()));
                  if (mode != 0) {
                     parentIds.put(parentId, entry);
                  }
               } else {
                  parentIds.put(parentId, entry);
               }
            }
         }

         if (mode != 0) {
            break;
         }
      }

      if (!learningIds.isEmpty()) {
         (new ApplicationDao(conn)).loadLearning(learningIds);
      }

      if (!parentIds.isEmpty()) {
         (new ApplicationDao(conn)).loadParentStatus(parentIds);
      }

      if (!packageIds.isEmpty()) {
         (new EnrollmentLookup(conn)).loadSessions(packageIds);
      }

      if (!instructorKeys.isEmpty()) {
         (new CourseRevisionDao(conn)).loadRevisions(instructorKeys);
      }
   }

   /**
    * Groups entries with a managed enrollment status by course code for a single content load;
    * every entry must have a non-null enrollment status.
    */
   private void saveCourseLinks(List<TranscriptEntry> entries, Connection conn) {
      int branchMode = TranscriptEntry3.branchMode();
      Multimap all = HashMultimap.create();
      int mode = branchMode;

      for (TranscriptEntry entry : entries) {
         String courseCode = entry.getCourseCode();
         if (entry.getEnrollmentStatus().isManaged()) {
            all.put(courseCode, entry);
         }

         if (mode != 0) {
            break;
         }
      }

      if (!all.isEmpty()) {
         (new LearningObjectContent(conn)).loadContent(all);
      }
   }

   /**
    * Groups entries by non-empty short name for a single AICC tracking load.
    */
   private void saveAiccData(List<TranscriptEntry> entries, Connection conn) {
      int loopMode = TranscriptEntry3.loopMode();
      Multimap all = HashMultimap.create();
      int mode = loopMode;

      for (TranscriptEntry entry : entries) {
         String name = entry.getShortName();
         if (!StringUtils.isEmpty(name)) {
            all.put(name, entry);
         }

         if (mode == 0) {
            break;
         }
      }

      if (!all.isEmpty()) {
         (new AiccRecord()).loadTracking(all, conn);
      }
   }

   /**
    * Builds one entry from a lone record, which serves as its own root, with no parent record and
    * no score function, so the score stays unset. Of loadAll's enrichment steps, only AICC
    * tracking is applied.
    */
   public TranscriptEntry loadSingleEntry(Connection conn, TranscriptEntry3 record) {
      TranscriptEntry result = new TranscriptEntry(record.getRecordId());
      this.populate(result, record, record, (TranscriptRecord)null, (Function)null);
      Multimap aiccIds = HashMultimap.create();
      if (!Validate.isBlank(result.getShortName())) {
         aiccIds.put(result.getShortName(), result);
         AiccRecord aiccRecord = new AiccRecord();
         aiccRecord.loadTracking(aiccIds, conn);
      }

      return result;
   }

   public List<TranscriptEntry> loadAll(Connection conn) {
      return this.loadAll(conn, false);
   }

   /**
    * Order matters: saveEnrollments may replace an entry's enrollment mode, and saveCourseLinks
    * reads that mode through isManaged, so it must run afterwards.
    */
   public List<TranscriptEntry> loadAll(Connection conn, boolean completionEligible) {
      List<TranscriptEntry> results = this.loadEntries(conn);
      this.saveRecords(results, conn);
      this.saveEnrollments(results, conn, completionEligible);
      this.saveCourseLinks(results, conn);
      this.saveAiccData(results, conn);
      return results;
   }

   /**
    * Creates one entry per index record that has a root record. Periods, policy, label and similar
    * fields come from the root, and per-record fields from the record itself. The score function
    * is built once before the loop and shared by all records.
    */
   private List<TranscriptEntry> loadEntries(Connection conn) {
      List<TranscriptEntry> results = Lists.newArrayList();
      GradeDao dao = new GradeDao(this.context, conn);
      int loopMode = TranscriptEntry3.loopMode();
      TranscriptIndex index = dao.loadIndex(this.courseId);
      int mode = loopMode;
      Function function = this.buildScoreFunction(conn);

      for (TranscriptRecord record : (Collection<TranscriptRecord>)(Collection)index.getTable().values()) {
         TranscriptEntry3 cursor = record.getEntry();
         TranscriptRecord parentRecord = null;
         // A blank externalId means no parent record; otherwise the first record under that id is
         // used.
         if (StringUtils.isNotBlank(cursor.getExternalId())) {
            parentRecord = index.getFirstRecord(cursor.getExternalId());
         }

         // A record with no root is skipped.
         TranscriptRecord rootRecord = index.findRootRecord(record);
         if (rootRecord == null) {
            continue;
         }

         TranscriptEntry3 rootCursor = rootRecord.getEntry();
         TranscriptEntry result = new TranscriptEntry(cursor.getRecordId());
         this.populate(result, cursor, rootCursor, parentRecord, function);
         results.add(result);
         if (mode == 0) {
            break;
         }
      }

      return results;
   }

   /**
    * Copies per-record fields from cursor and inherited fields from parentCursor, which is the
    * root record in loadEntries and the record itself in loadSingleEntry.
    */
   private void populate(TranscriptEntry matrixEntry, TranscriptEntry3 cursor, TranscriptEntry3 parentCursor, TranscriptRecord parentRecord, Function<String, Float> scoreFunction) {
      String courseCode = cursor.getCourseCode();
      matrixEntry.setCourseCode(courseCode);
      matrixEntry.setSectionCode(cursor.getSectionCode());
      matrixEntry.setPeriods(new DateRange<Timestamp>(parentCursor.getStartDate(), parentCursor.getEndDate()));
      matrixEntry.setPolicy(parentCursor.getPolicy());
      matrixEntry.setReference(parentCursor.getReference());
      matrixEntry.setUnit(parentCursor.getUnit());
      matrixEntry.setEnrollmentStatus(cursor.getMode());
      matrixEntry.setLearningId2(cursor.getLearningId2());
      matrixEntry.setCourseName(cursor.getCourseName());
      matrixEntry.setExternalId(cursor.getExternalId());
      matrixEntry.setCourseOffering(parentCursor.getCourseOffering());
      // With a score function, guest-mode entries get their score by course code and others keep
      // the record's stored score; a null function leaves the score untouched.
      if (scoreFunction != null) {
         matrixEntry.setScore(SessionMode.guestMode.equals(cursor.getMode()) ? (Float)scoreFunction.apply(courseCode) : Float.valueOf(cursor.getScore()));
      }

      matrixEntry.setDescription2(cursor.getDescription2());
      matrixEntry.setAttempts(Integer.valueOf(cursor.getAttempts()));
      matrixEntry.setLabel(parentCursor.getLabel());
      matrixEntry.setAvailableFrom(cursor.getAvailableFrom());
      matrixEntry.setLocked(cursor.isLocked());
      if (parentRecord != null) {
         matrixEntry.setLocked(cursor.getExternalId() == null || parentRecord == null);
      }

      matrixEntry.setNameKey(cursor.getNameKey());
      // An entry counts as enrolled when its record has no cancellation.
      matrixEntry.setEnrolled(cursor.getCancellation() == null);
      matrixEntry.setShortName(parentCursor.getShortName());
      matrixEntry.setCreatedAt(parentCursor.getEndDate());
      matrixEntry.setUpdatedAt(parentCursor.getStartDate());
      matrixEntry.setComments(parentCursor.getComments());
   }

   /**
    * Score and weight maps are loaded once per course and wrapped in ScoreLookup, which populate
    * applies by course code.
    */
   private final Function<String, Float> buildScoreFunction(Connection conn) {
      Map scoreMap = ScoreTables.loadScores(this.context, conn, this.courseId);
      Map weightMap = ScoreTables.loadWeights(this.context, conn, this.courseId);
      return new ScoreLookup(this, scoreMap, weightMap);
   }

   private static SQLException toSqlException(SQLException e) {
      return e;
   }

   private static final Float readNullableFloat(ResultSet rs, int index) throws SQLException {
      float value = rs.getFloat(index);
      try {
         if (rs.wasNull()) {
            return null;
         }
      } catch (SQLException e) {
         throw toSqlException(e);
      }

      return value;
   }

   /**
    * When hide is false the predicate rejects every status, so no status counts as completed.
    */
   public static final Predicate<CourseStatus> selectCourseFilter(boolean hide) {
      return hide ? courseFilterImpl() : Predicates.alwaysFalse();
   }

   /**
    * Accepts exactly the statuses from CourseStatus.completedValues(). A new list and predicate
    * are built on each call, including once per child tested in buildChildren.
    */
   private static final Predicate<CourseStatus> courseFilterImpl() {
      List<CourseStatus> allowedFilters = Arrays.asList(CourseStatus.concat(new CourseStatus[][]{CourseStatus.completedValues()}));
      return Predicates.in(allowedFilters);
   }

   /**
    * Lets other classes in this package call the private isVisible check.
    */
   static boolean isVisibleTo(TranscriptLoader loader, DateRange range, ReportLimits limits, TreeNode node) {
      return loader.isVisible(range, limits, node);
   }

   static Predicate courseFilter() {
      return courseFilterImpl();
   }
}
