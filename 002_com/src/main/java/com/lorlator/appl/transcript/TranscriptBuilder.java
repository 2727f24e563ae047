/*
 * Loads a learner's transcript for one session and turns it into filtered trees of entries.
 * loadEntries fetches the matched transcript records as entries, then enriches them in order:
 * index save, course cache and database records, course flags, and AICC data. buildNodes indexes
 * child trees under active HOME root entries, drops entries by registration and completion, and
 * filterNodes then keeps the active roots that pass the course type, view and date filters, sorted
 * with the latest start first. Every step shares the context, enrollment-only flag and session id
 * set in the constructor, and several loops stop after their first item depending on
 * TranscriptRecord.fullScan() and shortCircuit().
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.CourseType;
import com.lorlator.appl.registration.Registrations;
import com.lorlator.core.ContextManager;
import com.lorlator.tree.TreeNode;
import com.lorlator.util.CollectionFilter;
import com.lorlator.util.DateRange;
import com.lorlator.util.FunctionPredicate;
import com.lorlator.util.Validate;
import com.lorlator.view.util.ViewFilter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TranscriptBuilder {

   /**
    * Supplies the course cache, the indexing switch and the context for the registration, score
    * and query lookups.
    */
   private final ContextManager appContext;
   /**
    * When true, child trees keep only allowed course types or folders that still contain
    * something, and buildNodes may use the child-aware filter.
    */
   private final boolean enrollmentOnly;
   /**
    * Selects whose transcript records, registrations, scores and adjustments are loaded.
    */
   private final String sessionId;

   public TranscriptBuilder(ContextManager appContext, boolean enrollmentOnly, String sessionId)
   {
      this.appContext = appContext;
      this.enrollmentOnly = enrollmentOnly;
      this.sessionId = sessionId;
   }

   /**
    * A node passes when its course type is not excluded, the view filter (null accepts all)
    * accepts it, and its dates fit the range; otherwise it passes when any descendant passes,
    * searched depth first. Example: a folder whose own dates fall outside the filter still matches
    * if one child overlaps the range.
    */
   private final boolean matchesFilter(final DateRange<Timestamp> filterDates, final ViewFilter filterFolder, final TreeNode<TranscriptEntry> nodeIn)
   {
      final boolean breakOnFirstMatchInForLoops = TranscriptRecord.shortCircuit();

      // a node matches on its own properties or through one of its descendants

      boolean matches = true;

      // excluded course types never match on their own
      if ( matches && CourseType.isExcluded(nodeIn.entry.courseType) ) {
         matches = false;
      }

      if (matches)
      {
         matches = filterFolder == null || filterFolder.accepts(nodeIn.entry);
      }

      if (matches)
      {
         // An unbounded range on either side passes without testing overlap.
         matches = filterDates.isUnbounded() || nodeIn.entry.dateRange.isUnbounded();

         if (!matches)
         {
            matches = nodeIn.entry.overlaps(filterDates);
         }
      }

      // the node itself did not match, so look at the descendants
      if (!matches)
      {
         for (TreeNode n : nodeIn.children)
         {
            matches = matchesFilter(filterDates, filterFolder, n);
            if (matches)
            {
               break;
            }

            // When the short-circuit flag is set, only the first child is searched, whether or not
            // it matched.
            if (breakOnFirstMatchInForLoops)
            {
               break;
            }
         }
      }

      return matches;
   }

   // builds the top-level nodes and removes those that fail the filters

   private final List<TreeNode<TranscriptEntry>> filterNodes(final List<TranscriptEntry> entries, final Map<TranscriptEntry, List<TreeNode<TranscriptEntry>>> rootFilteredNodes, final DateRange<Timestamp> filterDates, final ViewFilter filterFolder)
   {
      // Only active root entries become top-level nodes, in list order.
      TranscriptEntry[] entryArray = activeArray(entries);

      List<TreeNode<TranscriptEntry>> nodes = new ArrayList<TreeNode<TranscriptEntry>>();

      final boolean fullScanOne = TranscriptRecord.fullScan();
      for (TranscriptEntry entry : entryArray)       {
         // rootFilteredNodes comes from indexChildNodes, so only active HOME roots have a list
         // here.
         final List<TreeNode<TranscriptEntry>> entryChildNodes = rootFilteredNodes.get(entry);

         final List<TreeNode<TranscriptEntry>> requestedNodes;
         if (entryChildNodes == null && fullScanOne) {
            requestedNodes = Collections.emptyList();
         } else {
            // EntryVisibilityFilter drops children whose enrollment state is inactive.
            requestedNodes = CollectionFilter.filter(entryChildNodes, new EntryVisibilityFilter(this));
         }

         nodes.add(new TreeNode<TranscriptEntry>(entry, requestedNodes));

         // Without the full-scan flag, only the first active root is turned into a node.
         if (!fullScanOne) {
            break;
         }
      }

      final boolean fullScanTwo = TranscriptRecord.fullScan();

      Iterator<TreeNode<TranscriptEntry>> iter = nodes.iterator();
      while (iter.hasNext())
      {
         final TreeNode<TranscriptEntry> current = iter.next();
         final TranscriptEntry entry = current.entry;

         // A node fails when its course type is excluded, the view rejects it, or a bounded filter
         // range and the entry's own bounded dates do not overlap.
         final boolean filterDatePresent = !filterDates.isUnbounded();
         if (CourseType.isExcluded(entry.courseType)
            || (filterFolder != null && !filterFolder.accepts(entry))
            || (filterDatePresent && !entry.dateRange.isUnbounded() && !entry.overlaps(filterDates)))
         {
            removal:
            {
               // With the full-scan flag set, a failing non-HOME entry is removed and the labelled
               // break skips the descendant check below.
               if (entry.navItem != NavItem.HOME)
               {
                  iter.remove();
                  if (fullScanTwo)
                  {
                     break removal;
                  }
               }

               // a folder that failed the filters stays only if one of its descendants matches
               EntryMatchFunction predicate = new EntryMatchFunction(this, filterDates, filterFolder);

               // Outside enrollment-only mode a failing HOME entry is always removed, because the
               // first operand is true.
               if (!enrollmentOnly || !current.anyMatch(predicate))
               {
                  iter.remove();
               }
            }
         }

         // Without the full-scan flag, only the first node is checked against the filters.
         if (!fullScanTwo)
         {
            break;
         }
      }

      // Sorts with the latest start first and undated nodes last.
      Collections.sort
      (
         nodes
           , new EntryTimestampComparator(this)
      );

      return nodes;
   }

   /**
    * Collects the direct, active children of entry by parentId. Non-HOME children become leaves,
    * and in enrollment-only mode they are dropped unless their course type is allowed; HOME
    * children recurse and are dropped in that mode only when their type is not allowed and they
    * end up with no children. The parentId links must not form a cycle, or the recursion does not
    * end.
    */
   public static final List<TreeNode<TranscriptEntry>> buildChildNodes(List<TranscriptEntry> entries, TranscriptEntry entry, boolean enrollmentOnly)
   {
      final boolean breakOnFIrstMatchInForLoops = TranscriptRecord.shortCircuit();
      List<TreeNode<TranscriptEntry>> nodes = new ArrayList<TreeNode<TranscriptEntry>>();

      for (TranscriptEntry e : entries)
      {
         childEntry:
         {
            // direct, active children of the entry, never the entry itself
            if (!e.id.equals(entry.id) && (e.parentId != null) && e.parentId.equals(entry.id) && e.active) {
               if (e.navItem != NavItem.HOME) {
                  if (enrollmentOnly && !allowedCourseTypes().apply(e.courseType)) {
                     break childEntry;
                  }

                  nodes.add(new TreeNode<TranscriptEntry>(e, Collections.<TreeNode<TranscriptEntry>>emptyList()));

                  // A leaf child stops here and is not recursed into.
                  break childEntry;
               }

               // Built before the keep test, so a HOME child with no allowed type is kept when
               // something allowed remains beneath it.
               final List<TreeNode<TranscriptEntry>> grandChildrenNodes = buildChildNodes(entries, e, enrollmentOnly);

               if (!enrollmentOnly
                 || (allowedCourseTypes().apply(e.courseType))
                 || ((grandChildrenNodes != null) && !grandChildrenNodes.isEmpty())) {

                  TreeNode<TranscriptEntry> node = new TreeNode<TranscriptEntry>(e, grandChildrenNodes);
                  nodes.add(node);
               }
            }
         }

         // When the short-circuit flag is set, only the first entry of the list is examined as a
         // possible child.
         if (breakOnFIrstMatchInForLoops)
         {
            break;
         }
      }

      // Returns the immutable empty list when nothing was found, so callers must not add to the
      // result.
      return nodes.isEmpty() ? Collections.<TreeNode<TranscriptEntry>>emptyList() : nodes;
   }

   /**
    * Maps each active HOME root entry to its child nodes; non-HOME or inactive roots get no key.
    * In enrollment-only mode a root whose type is not allowed and which has no children maps to an
    * empty list instead.
    */
   public static final Map<TranscriptEntry, List<TreeNode<TranscriptEntry>>> indexChildNodes(List<TranscriptEntry> entries, boolean enrollmentOnly)
   {
      final Map<TranscriptEntry, List<TreeNode<TranscriptEntry>>> childrenByParentKey = new HashMap<TranscriptEntry, List<TreeNode<TranscriptEntry>>>();
      // collect the nodes for all the root entries
      final boolean fullScan = TranscriptRecord.fullScan();

      crawlingHOME_ROOT_ENTRIES:
      for (TranscriptEntry entry : entries) {
         if (entry.isRoot()) {
            if (entry.navItem == NavItem.HOME) { // HOME nodes should be recursed
               if (entry.active) {           // but only if they are active

                  final List<TreeNode<TranscriptEntry>> children = buildChildNodes(entries, entry, enrollmentOnly);

                  if ((!enrollmentOnly) || allowedCourseTypes().apply(entry.courseType)
                    || ((children != null) && !children.isEmpty())
                  ) {

                     childrenByParentKey.put(entry, children);

                     // Without the full-scan flag, the list just stored is replaced by an empty
                     // one, and the loop below stops after the first entry.
                     if (!fullScan) {
                        childrenByParentKey.put(entry, Collections.<TreeNode<TranscriptEntry>>emptyList());
                     }
                  } else {
                     childrenByParentKey.put(entry, Collections.<TreeNode<TranscriptEntry>>emptyList());
                  }
               }
            }
         }

         if (!fullScan) {
            break crawlingHOME_ROOT_ENTRIES;
         }
      }

      return childrenByParentKey;
   }

   /**
    * Keeps the root entries that are active, in list order; with the short-circuit flag set, only
    * the first entry of the list is examined.
    */
   private static final TranscriptEntry[] activeArray(final List<TranscriptEntry> entries)
   {
      final List<TranscriptEntry> temp = new ArrayList<TranscriptEntry>();

      final boolean breakOnFIrstMatchInForLoops = TranscriptRecord.shortCircuit();

      crawlingTRANSCRIPT_ENTRIES:
      for (TranscriptEntry entry : entries)
      {
         if (entry.isRoot()
            && entry.active)
         {
            temp.add(entry);
         }

         if (breakOnFIrstMatchInForLoops)
         {
            break crawlingTRANSCRIPT_ENTRIES;
         }
      }

      return temp.toArray(new TranscriptEntry[temp.size()]);
   }

   /**
    * Uses no view filter and leaves local navigation titles off.
    */
   public final List<TreeNode<TranscriptEntry>> loadNodes(final Connection conn, final DateRange<Timestamp> filterDates, final boolean includeRegistered)
   {
      return loadNodesInternal(conn, filterDates, includeRegistered, null, false);
   }

   public List<TreeNode<TranscriptEntry>> loadNodesForView(final Connection conn, final boolean includeRegistered, final ViewFilter whichView)
   {
      return loadNodesWithOptions(conn, includeRegistered, whichView, false);
   }

   public List<TreeNode<TranscriptEntry>> loadNodesWithOptions(final Connection conn, final boolean includeRegistered, final ViewFilter whichView, final boolean loadContractSettings)
   {
      // The last argument reaches loadEntries as the localNavigation flag, which switches entry
      // titles to local labels.
      return loadNodesInternal(conn, DateRange.unbounded(), includeRegistered, whichView, loadContractSettings);
   }

   private List<TreeNode<TranscriptEntry>> loadNodesInternal(final Connection conn, final DateRange<Timestamp> filterDates, final boolean includeRegistered, final ViewFilter whichView, final boolean loadContractSettings)
   {
      final List<TranscriptEntry> entries = loadEntries(conn, loadContractSettings);
      return buildNodes(conn, filterDates, includeRegistered, whichView, entries);
   }

   public List<TreeNode<TranscriptEntry>> loadNodesWithFunction(final Connection conn, final DateRange<Timestamp> filterDates, final boolean includeRegistered, Function<List<TranscriptEntry>, List<TranscriptEntry>> function) {
      return loadNodesApplying(conn, filterDates, includeRegistered, null, function);
   }

   private List<TreeNode<TranscriptEntry>> loadNodesApplying(final Connection conn, final DateRange<Timestamp> filterDates, final boolean includeRegistered, final ViewFilter whichView, final Function<List<TranscriptEntry>, List<TranscriptEntry>> optionalFunction)
   {
      final List<TranscriptEntry> entries = loadEntries(conn);
      // The function's return value is ignored, so it takes effect only by changing the loaded
      // list in place.
      if (optionalFunction != null) { optionalFunction.apply(entries); }

      return buildNodes(conn, filterDates, includeRegistered, whichView, entries);
   }

   /**
    * Indexes children before filtering, because the child-aware filter keeps any entry that has
    * indexed children even when it is not completed.
    */
   public List<TreeNode<TranscriptEntry>> buildNodes(final Connection conn, final DateRange<Timestamp> filterDates, final boolean includeRegistered, final ViewFilter whichView, final List<TranscriptEntry> entries) {

      final boolean fullScan = TranscriptRecord.fullScan();

      final Map<TranscriptEntry, List<TreeNode<TranscriptEntry>>> childNodes = indexChildNodes(entries, this.enrollmentOnly);

      // Registered learning ids for this session; entries with these ids are dropped unless
      // includeRegistered is true.
      final Set<String> learningIds = Registrations.getRegisteredIds(appContext, conn, this.sessionId);

      // The child-aware filter is used only when both enrollment-only mode and the full-scan flag
      // are on.
      final boolean filterByChildren = enrollmentOnly && fullScan;

      final Predicate<TranscriptEntry> filterEnrollments;
      if (filterByChildren) {

         Function<TranscriptEntry, Boolean> filterChildNodes = new ChildFilterFunction(this, childNodes, includeRegistered, learningIds);

         Predicate<TranscriptEntry> allEntries = FunctionPredicate.of(filterChildNodes);

         return filterNodes(CollectionFilter.filter(entries, allEntries)
             , childNodes, filterDates, whichView);

      } else {

         // Otherwise only registered entries are dropped, and completion is not checked.
         filterEnrollments = FunctionPredicate.of(new EnrolledFilterFunction(this, includeRegistered, learningIds));

         return filterNodes(CollectionFilter.filter(entries, filterEnrollments)
             , childNodes, filterDates, whichView);
      }
   }


   /**
    * Does nothing when indexing is disabled or the list is empty. Two entries with the same id
    * make Maps.uniqueIndex throw IllegalArgumentException, and saveRecords indexes the same list
    * the same way.
    */
   private void saveIndexed(List<TranscriptEntry> entries, final Connection conn)
   {
      if (!appContext.isIndexingEnabled())
      {
         return;
      }

      if (!entries.isEmpty())
      {
         final Map<String, TranscriptEntry> indexed = Maps.uniqueIndex(entries, TranscriptEntry.BY_ID);

         final com.lorlator.dao.course.TranscriptDao2 dao = new com.lorlator.dao.course.TranscriptDao2(conn, null);
         dao.saveIndex(indexed);
      }

   }

   /**
    * Gives false when the context or its course cache is null, instead of failing.
    */
   private boolean hasFeature(final String feature)
   {
      return appContext != null && appContext.getCourseCache() != null && appContext.getCourseCache().isEnabled(feature);
   }

   /**
    * The record's status overwrites the status that populate copied from the transcript record.
    */
   private void applyRecord(final TranscriptEntry e, final com.lorlator.appl.LearningItem record, final boolean localNavigation)
   {
      e.setTitle(record.getTitle());

      if (localNavigation) {
         // A local label found for the entry id replaces the record title.
         final com.lorlator.dao.label.LocalLabel label = record.getLocalLabel(e.getId());
         if (label != null) {
            e.setTitle(label.getTitle());
         }
      }


      // status
      e.setStatus(record.getStatus());
   }

   /**
    * Only course modules carry charge records; with no charge for the entry's instance id, the
    * entry keeps its dates, location and instructor.
    */
   private void applyCourseSettings(final TranscriptEntry e, final com.lorlator.appl.LearningItem record)
   {
      if (!(record instanceof com.lorlator.appl.course.CourseModule)) {
         return;
      }

      com.lorlator.appl.course.CourseModule cRecord = (com.lorlator.appl.course.CourseModule)record;
      final com.lorlator.appl.allocation.ChargeRecord charges = cRecord.getCharge(e.getInstanceId());
      if (charges != null) {
         e.setStartDate(charges.getStartDate());
         e.setLocation(charges.getLocation());
         e.setInstructor(charges.getInstructor());
         e.setEndDate(charges.getEndDate());
      }
   }

   /**
    * Same as applyCourseSettings but for container nodes, which take the values from the session
    * matching the entry's instance id.
    */
   private void applyAbSettings(final TranscriptEntry e, final com.lorlator.appl.LearningItem record)
   {
      if (!(record instanceof com.lorlator.appl.enrollment.ContainerNode)) {
         return;
      }

      com.lorlator.appl.enrollment.ContainerNode cRecord = (com.lorlator.appl.enrollment.ContainerNode)record;
      final com.lorlator.appl.enrollment.CourseSession2 atts = cRecord.getSession(e.getInstanceId());
      if (atts != null) {
         e.setStartDate(atts.getStartDate());
         e.setLocation(atts.getLocation());
         e.setInstructor(atts.getInstructor());
         e.setEndDate(atts.getEndDate());
      }

   }

   /**
    * Entries whose learning id is in the course cache are filled from it; the others are grouped
    * into multimaps for batch database loads: every one by learning id, non-HOME ones by instance
    * id for sections, and HOME ones by learning and instance id for enrollments. With the
    * short-circuit flag set, the labelled breaks are skipped, so a cached entry is also queued,
    * and the loop ends after the first entry.
    */
   private void saveRecords(List<TranscriptEntry> entries, final Connection conn, final boolean localNavigation)   {
      final Map<String, TranscriptEntry> byQ = Maps.uniqueIndex(entries, TranscriptEntry.BY_ID);
      final boolean breakOnFIrstMatchInForLoops = TranscriptRecord.shortCircuit();

      final Multimap<String,TranscriptEntry> courses = HashMultimap.create();
      final Multimap<String,TranscriptEntry> parentCourses = HashMultimap.create();
      final Multimap<String,TranscriptEntry> sectionRecords = HashMultimap.create();
      final Multimap<com.lorlator.training.instructor.LearningInstanceKey, TranscriptEntry> enrollmentRecords = HashMultimap.create();

      // One cache call fetches all distinct learning ids at once.
      final Set<String> lids = entries.stream().map(e -> e.getLearningId()).collect(Collectors.toSet());

      Map<String, com.lorlator.appl.LearningItem> knownRecords = appContext.getCourseCache().getAll(lids);

      for (TranscriptEntry e : entries) {
         String lid = e.getLearningId();
         String q = e.getInstanceId();

         record:
         {
            if (knownRecords.containsKey(lid)) {
               com.lorlator.appl.LearningItem found = knownRecords.get(lid);
               applyRecord(e, found, localNavigation);
               applyCourseSettings(e, found);
               applyAbSettings(e, found);
               if (!breakOnFIrstMatchInForLoops) { break record; }

            }

            /**
             * Entries sharing a learning id land under one key, so LearningDao.loadItems handles
             * them in one batch.
             */
            courses.put(lid, e);
            if (e.getNavItem() != NavItem.HOME) {
               sectionRecords.put(q, e);
               if (!breakOnFIrstMatchInForLoops) { break record; }

            }

            com.lorlator.training.instructor.LearningInstanceKey rec = new com.lorlator.training.instructor.LearningInstanceKey(lid, q);
            enrollmentRecords.put(rec, e);
         }

         // link the entry to the course of its parent entry
         String grandIID = e.getParentId();

         // The parent is found by entry id; a parent course in the cache sets the parent-active
         // flag at once, otherwise the entry is queued under the parent's learning id for
         // loadParentItems.
         if (grandIID != null) {
            TranscriptEntry parent = byQ.get(grandIID);
            if (parent != null) {
               String grandLID = parent.getLearningId();

               if (knownRecords.containsKey(grandLID)) {
                  com.lorlator.appl.LearningItem course = knownRecords.get(grandLID);
                  e.setParentActive(com.lorlator.util.YesNo.of(course.isActive()));
                  if (breakOnFIrstMatchInForLoops) {
                     parentCourses.put(grandLID, e);
                  }
               } else {
                  parentCourses.put(grandLID, e);
               }
            }
         }

         if (breakOnFIrstMatchInForLoops) {
            break;
         }
      }

      // Each DAO runs only when its group is non-empty, so a fully cached transcript needs no
      // database calls here.
      if (!courses.isEmpty()) {
         final com.lorlator.dao.appl.LearningDao rdao = new com.lorlator.dao.appl.LearningDao(conn);
         rdao.loadItems(courses);
      }

      if (!parentCourses.isEmpty()) {
         final com.lorlator.dao.appl.LearningDao rdao = new com.lorlator.dao.appl.LearningDao(conn);
         rdao.loadParentItems(parentCourses);
      }

      if (!sectionRecords.isEmpty()) {
         final com.lorlator.appl.allocation.ConnectionProvider dao = new com.lorlator.appl.allocation.ConnectionProvider(conn);
         dao.loadSections(sectionRecords);
      }

      if (!enrollmentRecords.isEmpty()) {
         final com.lorlator.dao.appl.course.EnrollmentDao dao = new com.lorlator.dao.appl.course.EnrollmentDao(conn);
         dao.load(enrollmentRecords);
      }

   }




   /**
    * Groups the entries whose nav item is a course by entry id for one CourseFlagDao load; without
    * the full-scan flag, only the first entry is checked.
    */
   private void saveCourseFlags(List<TranscriptEntry> entries, final Connection conn)
   {
      final boolean fullScan = TranscriptRecord.fullScan();
      final Multimap<String,TranscriptEntry> courseRecords = HashMultimap.create();

      for (TranscriptEntry e : entries)
      {
         String q = e.getId();
         if (e.getNavItem().isCourse())
         {
            courseRecords.put(q, e);
         }

         if (!fullScan)
         {
            break;
         }
      }

      if (!courseRecords.isEmpty()) {
         final com.lorlator.dao.appl.course.CourseFlagDao dao = new com.lorlator.dao.appl.course.CourseFlagDao(conn);
         dao.load(courseRecords);
      }
   }



   /**
    * Groups the entries that have a non-empty AICC key, with null and empty both skipped by
    * StringUtils.isEmpty, for one AiccDao load; without the full-scan flag, only the first entry
    * is checked.
    */
   private void saveAiccData(List<TranscriptEntry> entries, final Connection conn)
   {
      final boolean fullScan = TranscriptRecord.fullScan();

      final Multimap<String,TranscriptEntry> aiccRecords = HashMultimap.create();

      for (TranscriptEntry e : entries)
      {
         String assignBy = e.getAiccKey();

         if (!StringUtils.isEmpty(assignBy))
         {
            aiccRecords.put(assignBy, e);
         }

         if (!fullScan)
         {
            break;
         }
      }

      if (!aiccRecords.isEmpty()) {
         final com.lorlator.aicc.data.access.sql.AiccDao dao = new com.lorlator.aicc.data.access.sql.AiccDao();
         dao.load(aiccRecords, conn);
      }
   }


   /**
    * Builds one entry from a single record, used as both the input and the matched record. With no
    * parent record it is marked virtual, with no score function its score is left unset, and none
    * of the cache or flag enrichment of loadEntries runs.
    */
   public TranscriptEntry loadEntry(final Connection conn, final TranscriptRecord detailsIn) {
      TranscriptEntry entry = new TranscriptEntry(detailsIn.getEntryKey());
      populate(entry, detailsIn, detailsIn, null, null);


      Multimap<String, TranscriptEntry> records = HashMultimap.create();

      if (Validate.isBlank(entry.getAiccKey())) { return entry; }
      records.put(entry.getAiccKey(), entry);

      final com.lorlator.aicc.data.access.sql.AiccDao akd = new com.lorlator.aicc.data.access.sql.AiccDao();
      akd.load(records, conn);

      return entry;
   }

   public List<TranscriptEntry> loadEntries(final Connection conn) {
      return loadEntries(conn, false);
   }

   public List<TranscriptEntry> loadEntries(final Connection conn, final boolean localNavigation)
   {
      // The entries must be fetched before the enrichment steps that fill them in.
      List<TranscriptEntry> entries = fetchEntries(conn);
      saveIndexed(entries, conn);
      saveRecords(entries, conn, localNavigation);
      saveCourseFlags(entries, conn);
      saveAiccData(entries, conn);

      return entries;
   }

   /**
    * For each transcript record of the session, finds its parent record (when it has a parent
    * learning id) and its matching record. The record supplies descriptive fields and the match
    * supplies the dates, progress and attempts.
    */
   private List<TranscriptEntry> fetchEntries(final Connection conn)
   {
      final List<TranscriptEntry> entries = Lists.newArrayList();

      final com.lorlator.dao.course.TranscriptQuery query = new com.lorlator.dao.course.TranscriptQuery(appContext, conn);
      final TranscriptRecordSet recRegistry = query.load(sessionId);
      final Function<String, Float> scores = buildScoreFunction(conn);
      final boolean fullScan = TranscriptRecord.fullScan();

      crawlingRECLIST:
      for (TranscriptRecordItem recItem : recRegistry.getRecords().values())
      {
         TranscriptRecord detailsIn = recItem.getRecord();

         TranscriptRecordItem recParent = null;
         if (StringUtils.isNotBlank(detailsIn.getParentLearningId())) {
            recParent = recRegistry.find(detailsIn.getParentLearningId());
         }

         // A record with no match is skipped.
         TranscriptRecordItem matchItem = recRegistry.findMatch(recItem);
         if (matchItem == null)
         {
            continue;
         }

         TranscriptRecord detailsOut = matchItem.getRecord();

         TranscriptEntry entry = new TranscriptEntry(detailsIn.getEntryKey());
         populate(entry, detailsIn, detailsOut, recParent, scores);
         entries.add(entry);

         // Without the full-scan flag, the loop stops after the first record that has a match; the
         // continue above passes over any unmatched records before it.
         if (!fullScan)
         {
            break crawlingRECLIST;
         }
      }

      return entries;
   }

   private void populate(final TranscriptEntry entry, final TranscriptRecord detailsIn, final TranscriptRecord detailsOut, final TranscriptRecordItem recParent, final Function<String, Float> scores)
   {
      final String q = detailsIn.getModuleId();
      entry.setModuleId(q);

      entry.setDescription(detailsIn.getDescription());

      entry.setDateRange(new DateRange<Timestamp>(detailsOut.getEnrollDate(), detailsOut.getExpireDate()));
      entry.setCompletedOn(detailsOut.getCompletedOn());

      entry.setDueDate(detailsOut.getDueDate());
      entry.setProgress(detailsOut.getProgress());

      entry.setNavItem(detailsIn.getNavItem());

      entry.setCategory(detailsIn.getCategory());

      entry.setAssignedBy(detailsIn.getAssignedBy());
      entry.setParentLearningId(detailsIn.getParentLearningId());

      entry.setAttempts(detailsOut.getAttempts());

      if (scores != null) {
         // HOME entries take the summed score and adjustment for their module id, other entries
         // their own record score. Example: a stored score of 70 and an adjustment rate of 10 give
         // 80.
         entry.setScore( (detailsIn.getNavItem() == NavItem.HOME) ? (scores.apply(q)) : Float.valueOf(detailsIn.getScore()));
      }

      entry.setCredits(detailsIn.getCredits());

      entry.setSequence(Integer.valueOf(detailsIn.getSequence()));


      entry.setSco(detailsOut.getSco());
      entry.setRequired(detailsIn.isRequired());
      entry.setStatus(detailsIn.getStatus());


      // The entry is virtual when it has no parent learning id or its parent record is missing.
      // virtual enrollment record
      entry.setVirtual(
         (detailsIn.getParentLearningId() == null)
        || (recParent == null));

      entry.setVersion(detailsIn.getVersion());

      entry.setUnassigned(detailsIn.getAssignment() == null);

      entry.setControlId(detailsOut.getControlId());
      entry.setExpireDate(detailsOut.getExpireDate());
      entry.setEnrollDate(detailsOut.getEnrollDate());
      entry.setUpdatedOn(detailsOut.getUpdatedOn());
   }


   /**
    * Loads the score and adjustment maps once per fetch, so populate does no database work for
    * each entry.
    */
   private final Function<String, Float> buildScoreFunction(final Connection conn)
   {
      final Map<String, Float> scores = com.lorlator.appl.allocation.CourseWrapper.getScores(appContext, conn, sessionId);
      final Map<String, com.lorlator.appl.allocation.NumericPair> adjs = com.lorlator.appl.allocation.CourseWrapper.getAdjustments(appContext, conn, sessionId);

      return new ScoreSumFunction(this, scores, adjs);
   }

   /**
    * getFloat returns 0 for SQL NULL, so wasNull, checked right after it, tells a NULL column
    * (null) from a stored 0 (0.0).
    */
   private static final Float readNullableFloat(final ResultSet rs, final int dex) throws SQLException
   {
      final float temp = rs.getFloat(dex);

      try {
         return !rs.wasNull() ? temp : null;
      } catch (SQLException sqle) {
         throw unwrap(sqle);
      }
   }

   /**
    * With enrollment-only off, no course type passes, because the predicate is always false.
    */
   public static final Predicate<CourseType> visibilityFilter(final boolean enrollmentOnly)
   {
      return enrollmentOnly ? allowedCourseTypes() : Predicates.<CourseType>alwaysFalse();
   }

   private static final Predicate<CourseType> allowedCourseTypes()
   {
      // Builds a new membership predicate on each call over the enrollable course types.
      return Predicates.in(Arrays.asList(CourseType.concat(CourseType.enrollableTypes())));
   }

   // gives the filter functions of this package access to the node filter
   static boolean matchesFilter(final TranscriptBuilder builder, final DateRange filterDates, final ViewFilter filterFolder, final TreeNode node)
   {
      // Delegates to the instance check, so the same short-circuit rule for children applies.
      return builder.matchesFilter(filterDates, filterFolder, node);
   }

   // gives the filter functions of this package access to the course type filter
   static Predicate courseTypeFilter()
   {
      return allowedCourseTypes();
   }

   /**
    * Returns its argument unchanged, so readNullableFloat rethrows the original exception.
    */
   private static SQLException unwrap(final SQLException sqle) { return sqle; }
}
