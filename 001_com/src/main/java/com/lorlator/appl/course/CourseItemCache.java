/*
 * Builds and holds the ordered list of course items one user sees for one course, and answers item
 * lookups, enrollments and transcript queries from it. The first call that needs items runs
 * ensureLoaded. That call reads the transcript index and picks the records to keep. It then builds
 * Course objects from them, fills or saves their catalog data through DAOs, and reorders them into
 * parent-then-children order. Last, it derives sortedItems, marks the cache loaded and publishes a
 * TREE event. Later lookups filter the loaded wrappers through ItemFilterPredicate. Key-based
 * transcript loads prefer the cached record map once loaded is true. Message text and query names
 * come from an encoded string table that is decoded on first use.
 */
package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.lorlator.aicc.data.item.update.AiccItemUpdater;
import com.lorlator.appl.CourseFinder;
import com.lorlator.appl.CourseScope;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.access.ItemAccess;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.cache.CacheEvent;
import com.lorlator.appl.cache.Cached;
import com.lorlator.appl.catalog.summary.CatalogSummary;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.curriculum.ModuleLink;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.learningpath.TaskSource;
import com.lorlator.appl.mapping.model.ObjectMapping;
import com.lorlator.appl.transcript.TreeIndex;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.User;
import com.lorlator.audit.AuditLogger;
import com.lorlator.lookup.LogCategory;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.audit.rules.CustomChecks;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.dao.appl.course.CourseAssociationDao;
import com.lorlator.dao.appl.course.CourseHelper;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.appl.course.CourseLinkDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.label.LabelRowMappers;
import com.lorlator.dao.binders.LearningObjectType;
import com.lorlator.dao.label.LearningObjectWriter;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.exception.AccessException;
import com.lorlator.tree.TreeNode;
import com.lorlator.database.StringParam;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.Elements;
import com.lorlator.util.logging.LoggerFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;


/**
 * Container for the sorted items owned by a single course at one point in
 * time. An instance of this class can be serialized and deserialized.
 */
public class CourseItemCache implements Serializable
{
   /**
    * Sentinel score value; readScore treats a column holding exactly this value the same as a SQL
    * NULL and returns null for it.
    */
   private static final float NO_SCORE = -999.0f;
   private static final long serialVersionUID = 1L;

   /**
    * Filled once by the static initializer; decodeString reads an entry and decodes it on first
    * use.
    */
   private static final String[] ENCODED_STRINGS;
   /**
    * Lazy cache with the same length as ENCODED_STRINGS; a null entry means that index has not
    * been decoded yet.
    */
   private static final String[] DECODED_STRINGS;

   /**
    * Stays 0 until ensureLoaded finishes; it is then set from System.currentTimeMillis just before
    * loaded becomes true.
    */
   private long loadTime;

   /**
    * Read during loading and filtering: isLinkedAllowed decides the per-node forTerms flag in
    * collectItems, and isFlat picks the comparator, the AICC branch and whether reloadItems copies
    * the sorted list.
    */
   @Cached
   private CourseInfo settings;
   /**
    * loadBundlesFor, removeRetired and persistItems check this and its services for null and then
    * fall back to an empty catalog lookup. ensureLoaded and reset call services() without that
    * check.
    */
   @Cached
   private ContextManager context;

   /**
    * Null until ensureLoaded runs. buildItemList then always returns a list, so after loading it
    * is non-null, though possibly empty. linkItems replaces it with the parent-then-children
    * ordering.
    */
   private List<ItemWrapper> cachedItems = null;
   /**
    * Searched only as a fallback by findItemByCodeFiltered, findItemByKey and findItemByKeys,
    * after the filtered item list yields no match.
    */
   private final List<Course> standaloneItems = new ArrayList<>();
   /**
    * Results of enrollInItemWithId, keyed by courseId concatenated with clonedId; for example
    * courseId "C1" and clonedId "X9" give key "C1X9". A hit returns the stored item with no
    * database work.
    */
   private final Map<String, Course> itemsByKey = new HashMap<>();
   /**
    * Together with courseCode, identifies which transcript index ensureLoaded reads; courseCode
    * also names the channel for published cache events.
    */
   private final String transcriptId;
   private final String courseCode;

   /**
    * Mappings for the whole course keyed by course id. ensureLoaded fills it, getBundlesFor
    * reloads it when null, and reset sets it back to null.
    */
   private Map<String, List<ObjectMapping>> bundlesByItem;

   /**
    * Becomes true only at the end of ensureLoaded and is never reset here; it also gates
    * getSharedItems, so the cached transcript map is not exposed while loading is still in
    * progress.
    */
   private boolean loaded = false;

   /**
    * Set at the start of loading, before buildItemList runs, because applyRecordInfo reads linked
    * records from it while items are being built.
    */
   private TranscriptIndex transcript;
   /**
    * List built from the items in {@link #cachedItems} - these items are used
    * in the entities this class returns
    */
   @Cached
   private List<Course> sortedItems = null;
   /**
    * submitSelectedItems sets this to null after signing, so getLearningPaths returns null until
    * it is set again.
    */
   private List<ModuleLink> learningPathList;
   /**
    * Immutable snapshot of every transcript record kept by collectItems, keyed by record key;
    * getSharedItems returns it only once loaded is true.
    */
   private ImmutableMap<String, Transcript> transcriptItems;

   /**
    * When null, getLearningPath returns null; otherwise the supplier is asked on every
    * getLearningPath call.
    */
   @Cached
   private Supplier<TaskSource> learningPathSupplier = null;
   /**
    * Built on the first getCatalog call and then reused; the context and connection passed to
    * later calls are ignored.
    */
   private CatalogSummary catalogCache;

   /**
    * Fills ENCODED_STRINGS in two runs. The second run starts at the count returned by the first,
    * so the two runs fill consecutive slots of the same 8-entry array.
    */
   static
   {
      final String[] values = new String[8];
      final int count = decodeChunks(values, 0, "", '\u0086', 5);
      decodeChunks(values, count, "", '\u04b0', 3);
      ENCODED_STRINGS = values;
      // Same length as ENCODED_STRINGS so every encoded index has a matching cache slot.
      DECODED_STRINGS = new String[8];
   }

   /**
    * @param context
    * @param transcriptId
    */
   public CourseItemCache(final ContextManager context, final String transcriptId, final String courseCode,
         final CourseInfo settings)
   {
      // Only stores state; no database access happens until the first method that calls
      // ensureLoaded.
      this.context = context;
      this.transcriptId = transcriptId;
      this.courseCode = courseCode;
      this.settings = settings;
   }

   /**
    * @return Time that the cache of current items was loaded, or 0 if the
    *         items haven't been loaded yet.
    */
   public final long getLoadTime()
   {
      return loadTime;
   }

   /**
    * @return the course code
    */
   public final String getCourseCode()
   {
      return courseCode;
   }

   /**
    * Checks to see that the item cache is populated - loads the items from
    * the database if not.
    * 
    * @param connection
    *           the database connection.
    */
   private void ensureLoaded(final Connection connection)
   {
      // The steps run in a fixed order. The transcript must be final before records are collected.
      // The items must be built before linkItems reorders them, and reloadItems must come after
      // linkItems so sortedItems follows the final order. Once loaded is true, this whole block is
      // skipped.
      if (!this.loaded)
      {
         // One query object bound to this connection serves both the first index load and the
         // possible reload in reloadTranscriptIfShared.
         final EntryQuery detailDao = new EntryQuery(this.context, connection);

         this.transcript = detailDao.loadIndex(this.transcriptId);
         // May return a freshly loaded index when some shared record needed a refresh; otherwise
         // the same index comes back unchanged.
         this.transcript = this.reloadTranscriptIfShared(connection, detailDao, this.transcript);

         // collect all items we require (including parents)
         final Map<String, Transcript> items = Maps.newHashMap();
         final Set<String> linkedTranscriptItems = Sets.newHashSet();
         final Set<String> visibleKeys = Sets.newHashSet();

         // Fills the three collections together: kept records, keys recorded as linked, and keys
         // of records kept under the forTerms flag.
         this.collectItems(items, linkedTranscriptItems, visibleKeys, this.transcript);

         // Copied to an immutable map so the snapshot handed out later through getSharedItems
         // cannot change.
         this.transcriptItems = ImmutableMap.copyOf(items);

         final Map<String, LearningObject> bundles = this.loadBundlesFor(connection, this.transcriptItems.values());
         // The argument order here crosses the parameter names: linkedTranscriptItems goes into
         // the visibleOverviews parameter and visibleKeys into linkedItems. In buildItems,
         // setHidden is therefore driven by the linked keys and setLocked by the visible keys.
         this.cachedItems = this.buildItemList(connection, this.transcriptItems, linkedTranscriptItems, visibleKeys, bundles, this.transcript);

         this.bundlesByItem = ObjectMapping.loadAll(connection, this.courseCode);
         // Rebuilds cachedItems so each item is followed by its children; items are otherwise left
         // in the comparator order from buildItemList.
         this.linkItems(connection);

         // Runs while loaded is still false, so getSharedItems returns null here and
         // isLinkedAllowed checks shared items against their own record rather than the one they
         // link to.
         this.reloadItems();

         // set the loadtime
         this.loadTime = System.currentTimeMillis();
         // loaded is set before the event is published, so isLoaded already returns true when the
         // TREE event goes out.
         this.loaded = true;
         this.context.services().publish(this.courseCode, CacheEvent.TREE, this);
      }
   }

   /**
    * Scans every record for SHARED entries with a blank shared key and asks the DAO whether each
    * needs a refresh. The |= keeps checking every such record instead of stopping at the first
    * true. If any answer is true, the whole index is loaded once more; otherwise the given table
    * is returned as is.
    */
   private TranscriptIndex reloadTranscriptIfShared(final Connection connection, final EntryQuery detailDao, final TranscriptIndex table)
   {
      boolean shouldReprocessTraining = false;

      final TranscriptDao enrollmentDao = new TranscriptDao(connection, this.context.services());

      for (final TranscriptRecord currentEntry : table.getAllRecords())
      {
         final Transcript currentEnrollment = currentEntry.getEntry();

         // Records without an entry are skipped and cannot trigger a reload.
         if (currentEnrollment != null)
         {
            if ((currentEnrollment.getStatus() == CourseStatus.SHARED) && StringUtils.isBlank(currentEnrollment.getSharedKey()))
            {
               // a shared enrollment without a link gets relinked; the transcript is reloaded if any was
               shouldReprocessTraining |= enrollmentDao.needsRefresh(currentEnrollment.getKey(), this.context.getTimeZone());
            }
         }
      }

      return shouldReprocessTraining ? detailDao.loadIndex(this.transcriptId) : table;
   }

   /**
    * forTerms is computed once per top-level node from that node's own status and passed unchanged
    * to all of its descendants. For example, with linking allowed, an enrolled top-level node
    * makes every child use forTerms true, whatever the child's status.
    */
   private void collectItems(final Map<String, Transcript> items, final Set<String> linkedTranscriptItems,
         final Set<String> visibleKeys, final TranscriptIndex table)
   {
      final TreeIndex<Transcript> componentList = table.getDetailList();

      for (final TreeNode<Transcript> node : componentList.getItems())
      {
         final boolean forTerms = this.settings.isLinkedAllowed() && CourseStatus.isEnrolled(node.value.getStatus());
         this.collectItem(items, linkedTranscriptItems, visibleKeys, componentList, node, table, forTerms);
      }

      // Need to handle the components of any shared items we are including
      for (final String key : linkedTranscriptItems)
      {
         items.put(key, table.getDetail(key));
      }
   }

   /**
    * Depth-first walk. The children loop runs whether or not the current record was kept, so an
    * excluded parent does not hide its components.
    */
   private void collectItem(final Map<String, Transcript> items, final Set<String> linkedTranscriptItems,
         final Set<String> visibleKeys,
         final TreeIndex<Transcript> componentList, final TreeNode<Transcript> node, final TranscriptIndex table,
         final boolean forTerms)
   {
      final Transcript transcriptItem = node.value;

      if (this.shouldInclude(transcriptItem, table, forTerms, linkedTranscriptItems))
      {
         // Only records kept while forTerms is true are added to visibleKeys.
         if (forTerms)
         {
            visibleKeys.add(transcriptItem.getKey());
         }

         items.put(transcriptItem.getKey(), transcriptItem);
      }

      // recursively add the components of any type of item
      for (final TreeNode<Transcript> currentChild : node.children)
      {
         this.collectItem(items, linkedTranscriptItems, visibleKeys, componentList, currentChild, table, forTerms);
      }
   }

   /**
    * Decides which record to judge a transcript entry by. A SHARED entry with a non-blank shared
    * key is judged by the record it points to. A SHARED entry with a blank key is judged by
    * itself. If the pointed-to record is missing from the table, the entry is dropped. CONTAINER
    * kinds then go through the linked rules and all other kinds through the standalone rules.
    */
   private boolean shouldInclude(final Transcript itemInTranscript, final TranscriptIndex table, final boolean forTerms,
         final Set<String> linkedTranscriptItems)
   {
      // for shared items, the item and the linked item it points to differ
      Transcript containerItem = itemInTranscript;

      if (itemInTranscript.getStatus() == CourseStatus.SHARED)
      {
         if ((StringUtils.isNotBlank(itemInTranscript.getSharedKey())))
         {
            containerItem = table.getDetail(itemInTranscript.getSharedKey());
         }

         if (containerItem == null)
         {
            return false;
         }
      }

      if (itemInTranscript.getKind() == Module.CONTAINER)
      {
         return this.shouldIncludeLinked(containerItem, itemInTranscript, forTerms, linkedTranscriptItems);
      }
      return this.shouldIncludeStandalone(containerItem, itemInTranscript, forTerms, linkedTranscriptItems);
   }

   /**
    * A pinned entry is always kept. Its keys are recorded as linked only when the container
    * exists, is not pinned and forTerms is true. An unpinned entry is kept only under forTerms,
    * and then its own key and any container key are recorded. Example: pinned entry, unpinned
    * container, forTerms false gives kept but nothing recorded.
    */
   private boolean shouldIncludeLinked(final Transcript containerItem, final Transcript itemInTranscript, final boolean forTerms,
         final Set<String> linkedTranscriptItems)
   {
      if (itemInTranscript.getScope().isPinned())
      {
         if ((containerItem != null) && !containerItem.getScope().isPinned() && forTerms)
         {
            linkedTranscriptItems.add(containerItem.getKey());
            linkedTranscriptItems.add(itemInTranscript.getKey());
         }
         return true;
      }

      if (!forTerms)
      {
         return false;
      }

      if (containerItem != null)
      {
         linkedTranscriptItems.add(containerItem.getKey());
      }
      linkedTranscriptItems.add(itemInTranscript.getKey());
      return true;
   }

   /**
    * The checks run in priority order. A missing container excludes the entry. An enrolled status
    * includes it even if it is also a placeholder. A placeholder then excludes it even if pinned.
    * Pinned includes it. Otherwise it is kept only under forTerms, which also records both keys as
    * linked.
    */
   private boolean shouldIncludeStandalone(final Transcript containerItem, final Transcript itemInTranscript, final boolean forTerms,
         final Set<String> linkedTranscriptItems)
   {
      if (containerItem == null)
      {
         return false;
      }

      if (CourseStatus.isEnrolled(containerItem.getStatus()))
      {
         return true;
      }

      if (CourseStatus.isPlaceholder(containerItem.getStatus()))
      {
         return false;
      }

      if (containerItem.getScope().isPinned())
      {
         return true;
      }

      if (forTerms)
      {
         linkedTranscriptItems.add(containerItem.getKey());
         linkedTranscriptItems.add(itemInTranscript.getKey());
         return true;
      }

      return false;
   }

   /**
    * Returns language bundles keyed by bundle code. For records whose course code is in the
    * services catalog cache, the first bundle whose code equals the record's languageBundleId is
    * taken from memory. All other records contribute their bundle id to one batched database load.
    * Without a context, every id goes to the database.
    */
   private Map<String, LearningObject> loadBundlesFor(final Connection conn,
         final Collection<Transcript> items)
   {
      final Map<String, LearningObject> bundles = Maps.newHashMap();

      final Set<String> loTranslationKeys = Sets.newHashSet();

      // First, pull up the language bundles of the catalog items that are already cached
      final Map<String, Enrollment> catalogItemsXlationCache = this.context != null && this.context.services() != null
            ? this.context.services().lookupByCodes(
                  items.stream().map(CourseItemCache::getTranscriptKey).collect(Collectors.toSet()))
            : ImmutableMap.of();

      for (final Transcript currentItem : items)
      {
         final String clonedId = currentItem.getCourseCode();
         final String targetLanguageCode = currentItem.getLanguageBundleId();

         // When the catalog has the course but none of its bundles matches, nothing is queued for
         // the database, so that record gets no bundle.
         if (catalogItemsXlationCache.containsKey(clonedId))
         {
            for (final LearningObject currentXlation : catalogItemsXlationCache
                  .get(clonedId).getLanguageBundles())
            {
               if (currentXlation.getCode().equals(currentItem.getLanguageBundleId()))
               {
                  bundles.put(currentXlation.getCode(), currentXlation);
                  break;
               }
            }
         }
         else
         {
            // Otherwise, we need to get it from the database
            loTranslationKeys.add(targetLanguageCode);
         }
      }

      // Skips the service call entirely when every bundle came from the catalog cache.
      if (!loTranslationKeys.isEmpty())
      {
         final Collection<LearningObject> additionalBundles = new LanguageBundleService(conn, null, null, null, null, null)
               .loadBundles(loTranslationKeys);
         for (final LearningObject currentBundle : additionalBundles)
         {
            // A later bundle with the same code replaces an earlier one in the map.
            bundles.put(currentBundle.getCode(), currentBundle);
         }
      }

      return bundles;
   }

   /**
    * Builds the course items for the items loaded from the transcript. It does
    * not cache the items that are created here.
    */
   private List<ItemWrapper> buildItems(final Map<String, Transcript> dbItemMap, final Set<String> completedCourseItems,
         final Set<String> visibleOverviews,
         final Set<String> linkedItems, final Map<String, LearningObject> bundles)
   {
      final List<ItemWrapper> courseItems = Lists.<ItemWrapper> newArrayList();

      for (final Transcript transcriptItem : dbItemMap.values())
      {
         final String transcriptKey = transcriptItem.getKey();

         final boolean shouldProcess = completedCourseItems.contains(transcriptKey)
               || ((transcriptItem.getStatus() == CourseStatus.SHARED) && completedCourseItems.contains(transcriptItem.getSharedKey()));

         final Course item = new Course();

         item.setCode(transcriptKey);
         item.setKind(transcriptItem.getKind());
         item.setCourseCode(transcriptItem.getCourseCode());
         item.setSection(transcriptItem.getSectionId());
         item.setStatus(transcriptItem.getStatus());
         item.setLevel(transcriptItem.getLevel());
         item.setOrder(transcriptItem.getDisplayOrder());
         item.setTitle(transcriptItem.getTitle());
         item.setDuration(transcriptItem.getDuration());
         item.setDescription(transcriptItem.getDescription());
         item.setSharedKey(transcriptItem.getSharedKey());
         // An empty or null linked key falls back to the record's own key, so every item has a
         // linked key; applyRecordInfo uses the raw record value instead.
         item.setLinkedKey(StringUtils.defaultIfEmpty(transcriptItem.getLinkedKey(), transcriptItem.getKey()));
         item.setGroupName(transcriptItem.getGroupKey());
         item.setScore(transcriptItem.getScore());
         item.setAttempts(transcriptItem.getAttempts());
         item.setDueDays(transcriptItem.getDueDays());
         // The same flag is given to the wrapper below, and ItemFilterPredicate reads that wrapper
         // flag when filtering.
         item.setEnabled(shouldProcess);
         item.setRequired(transcriptItem.isRequired());

         item.setTranscriptEntry(transcriptItem);
         item.setStartTime(transcriptItem.getStartDate());

         item.setLanguageCode(transcriptItem.getLanguageBundleId());
         item.setDisplayTitle(transcriptItem.getTitle());

         item.setLocked(linkedItems.contains(transcriptKey));
         item.setHidden(visibleOverviews.contains(transcriptKey));

         // Yields null when loadBundlesFor found no bundle for this record's bundle id.
         item.setLanguageBundle(bundles.get(transcriptItem.getLanguageBundleId()));
         item.setMandatory(transcriptItem.isMandatory());

         // Must run after transcript has been assigned in ensureLoaded, because it reads linked
         // records from that index.
         this.applyRecordInfo(transcriptItem, item);
         courseItems.add(new ItemWrapper(item, shouldProcess, null));
      }

      return courseItems;
   }

   /**
    * Sets the attempt number and typical flag from the log of the item the
    * record's data belongs to.
    * 
    * @param record
    * @param item
    */
   private void applyRecordInfo(final Transcript record, final Course item)
   {
      Boolean wasTypical = null;
      int attemptNo = 0;

      if (record.getLinkedKey() != null && !record.getKey().equals(record.getLinkedKey()))
      {
         final TranscriptRecord parentItem = this.transcript.getFirstRecord(record.getLinkedKey());

         if (parentItem.getEquivalency() == null)
         {
            LoggerFactory.getLogger().error(
                  String.format(decodeString(20493, 26948),
                        record.getKey(), record.getLinkedKey()));
         }
         else
         {
            // Lookup is by the pair (course code, section id); a missing pair leaves the defaults.
            final CourseSection correctLog = parentItem.getEquivalency().getEntries().get(record.getCourseCode(), record.getSectionId());

            if (correctLog != null)
            {
               wasTypical = correctLog.isEnabled();
               attemptNo = correctLog.getRank();
            }
         }
      }

      // Both setters run on every path, so an item always ends with either the found values or 0
      // and null.
      item.setPosition(attemptNo);
      item.setFlagged(wasTypical);
   }

   /**
    * Removes retired sessions and other items not available to this user.
    * 
    * @param dbItems
    * @return the available items
    */
   private List<ItemWrapper> removeRetired(final List<ItemWrapper> dbItems, final Connection connection)
   {
      final Set<String> unavailableItems = Sets.newHashSet();
      final Multimap<String, Course> unavailableLinkedItems = HashMultimap.create();

      for (final ItemWrapper wrapper : dbItems)
      {
         final Course item = ItemWrapper.getItem(wrapper);

         final String itemForAccessChecks = item.getCode();
         final String linkedItem = item.getSectionCode();

         if (item.getKind() == Module.CONTAINER)
         {
            if ((this.context != null) && (this.context.services() != null)
                  && this.context.services().containsCourse(itemForAccessChecks))
            {
               // The cached course is cast to CourseContainer; fromNullable turns a missing
               // session into an absent Optional, so no status check happens for it.
               final Optional<CourseSession> session = Optional.fromNullable(((CourseContainer) this.context.services().getCourseOrNull(itemForAccessChecks))
                     .findSession(linkedItem));
               if (session.isPresent() && (session.get().getStatus() == com.lorlator.appl.allocation.EnrollmentStatus.RETIRED))
               {
                  unavailableItems.add(item.getKey());
               }
            }
            else
            {
               unavailableLinkedItems.put(itemForAccessChecks, item);
            }
         }
      }

      // Check all the linked items in a single call:
      if (!unavailableLinkedItems.isEmpty())
      {
         // The unavailable set is passed with the batch; only keys in that set after this call are
         // dropped by the loop below.
         new CourseAssociationDao(connection).updateSessions(unavailableLinkedItems, unavailableItems);
      }

      // filter out the unavailable items
      final List<ItemWrapper> filteredItems = Lists.newArrayList();

      for (final ItemWrapper dbItem : dbItems)
      {
         if (!unavailableItems.contains(ItemWrapper.getItem(dbItem).getKey()))
         {
            filteredItems.add(dbItem);
         }
      }

      return filteredItems;
   }

   private void applyAiccFlags(final List<ItemWrapper> items, final Connection conn)
   {
      if (this.settings.isFlat())
      {
         for (final ItemWrapper wrapper : items)
         {
            final Course item = ItemWrapper.getItem(wrapper);
            item.setPosition(item.getPosition());
         }
      }
      else
      {
         // Non-flat courses only: items with a non-empty group name are grouped by it and passed
         // to the AICC updater in one call, which is skipped when no item has a group name.
         final Multimap<String, Course> aiccItems = HashMultimap.create();

         for (final ItemWrapper dbItem : items)
         {
            final Course item = ItemWrapper.getItem(dbItem);
            final String contentToken = item.getGroupName();

            if (!StringUtils.isEmpty(contentToken))
            {
               aiccItems.put(contentToken, item);
            }
         }

         // check all the items for if they are valid aicc items
         if (!aiccItems.isEmpty())
         {
            new AiccItemUpdater().update(aiccItems, conn);
         }
      }
   }

   /**
    * Saves the items whose type can be linked.
    * 
    * @param connection
    */
   private void saveLinkedCourses(final List<ItemWrapper> dbItems, final Connection connection)
   {
      final Multimap<String, Course> linkedItems = HashMultimap.create();

      for (final ItemWrapper dbItem : dbItems)
      {
         final Course item = ItemWrapper.getItem(dbItem);
         final String courseId = item.getPathKey();

         if (item.getKind().isSelfContained())
         {
            linkedItems.put(courseId, item);
         }
      }

      if (!linkedItems.isEmpty())
      {
         new CourseHelper(connection).save(linkedItems);
      }
   }

   /**
    * Applies the cached catalog data to the items; items not in the catalog
    * cache are bucketed in groups and saved.
    * 
    * @param conn
    */
   private void persistItems(final List<ItemWrapper> dbItems, final Connection conn)
   {
      // Organize items by their type(s)
      final Multimap<String, Course> courseItems = HashMultimap.create();
      final Multimap<String, Course> translationItems = HashMultimap.create();
      final Multimap<String, Course> sessionItems = HashMultimap.create();
      final Multimap<String, Course> sCOIDs = HashMultimap.create();
      final Multimap<EnrollmentKey, Course> aICCurls = HashMultimap.create();

      final Map<String, Enrollment> catalogItemsCache = this.context == null || this.context.services() == null
            ? ImmutableMap.of()
            : this.context.services().lookupByCodes(
                  dbItems.stream().map(CourseItemCache::getItemKey).collect(Collectors.toSet()));

      for (final ItemWrapper dbItemWrapper : dbItems)
      {
         final Course dbItem = ItemWrapper.getItem(dbItemWrapper);
         final String clonedId = dbItem.getCode();
         final String translationId = dbItem.getPathKey();
         final String course = dbItem.getSectionCode();

         final String tmpClonedId = clonedId;

         if (catalogItemsCache.containsKey(tmpClonedId))
         {
            final Enrollment targetItem = catalogItemsCache.get(tmpClonedId);
            applyBundleSettings(dbItem, targetItem);
            this.applyLanguageBundle(dbItem, targetItem);
            this.applyCgSettings(dbItem, targetItem);
            applyTrackingInfo(dbItem, targetItem);
            applyLearningPathInfo(dbItem, targetItem);
            this.applyHierarchySettings(dbItem, targetItem);
         }
         else
         {
            courseItems.put(clonedId, dbItem);
            translationItems.put(translationId, dbItem);

            // Non-container items are bucketed by section code, containers by code and by the
            // (code, section) enrollment key.
            if (dbItem.getKind() != Module.CONTAINER)
            {
               sessionItems.put(course, dbItem);
            }
            else
            {
               sCOIDs.put(clonedId, dbItem);
               aICCurls.put(new EnrollmentKey(clonedId, course), dbItem);
            }
         }
      }

      // Each bucket triggers its DAO call only when non-empty; courseItems is written by both the
      // booking and the course item DAO.
      if (!courseItems.isEmpty())
      {
         final BookingDao dao = new BookingDao(conn);
         dao.update(courseItems);
         new CourseItemDao(conn).update(courseItems);
      }

      if (!translationItems.isEmpty())
      {
         new LearningObjectWriter(conn, LearningObjectType.COURSE).update(translationItems);
      }

      if (!sessionItems.isEmpty())
      {
         new ConnectionProvider(conn).saveAll(sessionItems);
      }

      if (!sCOIDs.isEmpty())
      {
         new CourseLinkDao(conn).update(sCOIDs);
      }

      if (!aICCurls.isEmpty())
      {
         new CourseAssociationDao(conn).update(aICCurls);
      }
   }

   /**
    * Copies the catalog id, path key, code, section code and state code onto the item, together
    * with a scope built from the enrollment's scope id and name.
    */
   public static void applyBundleSettings(final Course courseItem, final Enrollment item)
   {
      final CourseScope approvalInfo = new CourseScope(item.getScopeId(), item.getScopeName());
      courseItem.setScopeInfo(item.getCatalogId(), approvalInfo, item.getPathKey(), item.getCode(), item.getSectionCode(), item.getStateCode());

   }

   /**
    * @param courseItem
    * @param targetCatalogItem
    */
   private void applyLanguageBundle(final Course courseItem, final Enrollment targetCatalogItem)
   {
      for (final LearningObject currentXlation : targetCatalogItem.getLanguageBundles())
      {
         if (currentXlation.getCode().equals(courseItem.getPathKey()))
         {
            courseItem.setLanguageName(currentXlation.getTitle());
            break;
         }
      }
   }

   /**
    * @param courseItem
    * @param targetCatalogItem
    */
   private void applyCgSettings(final Course courseItem, final Enrollment targetCatalogItem)
   {
      if (targetCatalogItem instanceof CompositeEnrollment)
      {
         final CompositeEnrollment courseForSettings = (CompositeEnrollment) targetCatalogItem;
         courseItem.setRecordInfo(courseForSettings.getLocation(), courseForSettings.getTerm(),
               courseForSettings.getMaxSeats(), courseForSettings.getAvailableSeats(), courseForSettings.getRoom());
      }
   }

   /**
    * @param courseItem
    * @param targetCatalogItem
    */
   private void applyHierarchySettings(final Course courseItem, final Enrollment targetCatalogItem)
   {
      if (targetCatalogItem instanceof CourseContainer)
      {
         final CourseContainer enrollment = (CourseContainer) targetCatalogItem;
         courseItem.setHandlerInfo(enrollment.getHandlerKey(), enrollment.getHandlerTitle(), enrollment.getHandlerState());
      }
   }

   /**
    * For CompositeEnrollment targets, finds the session matching the item's section code. It
    * copies that session's user id, start-to-end window, remaining seats and full flag. A missing
    * session leaves the item unchanged.
    */
   public static void applyTrackingInfo(final Course courseItem, final Enrollment targetCatalogItem)
   {
      if (targetCatalogItem instanceof CompositeEnrollment)
      {
         final CompositeEnrollment asCourse = (CompositeEnrollment) targetCatalogItem;
         final CourseSession component = asCourse
               .findSession(courseItem.getSectionCode());

         if (component != null)
         {
            final ScheduleWindow tracking = new ScheduleWindow(component.getStartTime(), component.getEndTime());
            courseItem.setScheduleInfo(component.getUserId(), tracking, component
                  .getRemainingSeats(), component.isFull());
         }
      }
   }

   /**
    * Same session lookup for CourseContainer targets, but the window has null bounds and seats are
    * 0; persistItems calls this after applyTrackingInfo.
    */
   public static void applyLearningPathInfo(final Course courseItem, final Enrollment targetCatalogItem)
   {
      if (targetCatalogItem instanceof CourseContainer)
      {
         final CourseContainer asTerm = (CourseContainer) targetCatalogItem;
         final CourseSession component = asTerm
               .findSession(courseItem.getSectionCode());

         if (component != null)
         {
            courseItem.setScheduleInfo(component.getUserId(), new ScheduleWindow(null, null), 0, component.isFull());
         }
      }
   }

   /**
    * Builds, saves and sorts the course items for the given transcript items.
    * 
    * @return the sorted items
    */
   public final List<ItemWrapper> buildItemList(final Connection conn,
         final Map<String, Transcript> dbItemMap, final Set<String> visibleOverviews,
         final Set<String> linkedItems,
         final Map<String, LearningObject> bundles, final TranscriptIndex transcript)
   {
      // if we have no visible items, we're done
      if (dbItemMap == null || dbItemMap.size() == 0)
      {
         return Lists.newArrayList();
      }

      // The access set resolved for this course and transcript becomes the completedCourseItems
      // set that decides each item's enabled flag.
      final List<ItemWrapper> dbItems = removeRetired(buildItems(
            dbItemMap,
            ItemAccess.resolveAccess(this.context, conn, this.courseCode, transcript),
            visibleOverviews,
            linkedItems,
            bundles),
            conn);
      this.persistItems(dbItems, conn);
      this.saveLinkedCourses(dbItems, conn);
      this.applyAiccFlags(dbItems, conn);

      Collections.sort(dbItems, this.createComparator(this.settings.isFlat()));
      // Prepares only the items that pass the pinned filter without the retired allowance. It
      // passes a copy of this call's own record map as the shared map, not the cached snapshot.
      Course.prepareAll(this.filterAndTransform(dbItems, ItemScope.PINNED_ONLY, ImmutableMap.copyOf(dbItemMap), false));

      return dbItems;
   }

   /**
    * This method determines the sort order of the items in each course.
    * 
    * @param componentsOverrideContainer
    *           selects which of the two orderings is used.
    * @return
    */
   protected Comparator<ItemWrapper> createComparator(final boolean componentsOverrideContainer)
   {
      if (componentsOverrideContainer)
      {
         return new PinnedFirstComparator((CourseItemTree) null);
      }
      return new DefaultComparator((CourseItemTree) null);
   }

   /**
    * Gets all items within this course which match the pinned filter.
    * 
    * @param connection
    * @param activeOnly
    *           if false, the items are additionally filtered.
    * @return
    */
   public final List<Course> getCourseItems(final Connection connection, final boolean activeOnly)
   {
      return this.filterItems(connection, activeOnly, ItemScope.PINNED_ONLY, true);
   }
   
   /**
    * Get only the user's visible items.
    * @param connection
    * @param activeOnly
    * @return
    */
   public final List<Course> getVisibleItems(final Connection connection, final boolean activeOnly)
   {
      return this.filterItems(connection, activeOnly, ItemScope.PINNED_ONLY, false);
   }

   /**
    * Filters the cached items by the given filters.
    * 
    * @param connection
    * @param showActiveOnly
    *           if false, the items are filtered before the other filters are
    *           applied
    * @param itemFilters
    * @param includeRetired
    * @return the list of items after filters are applied
    */
   private final List<Course> filterItems(final Connection connection, final boolean showActiveOnly,
         final Set<ItemScope> itemFilters, final boolean includeRetired)
   {
      this.ensureLoaded(connection);

      final List<ItemWrapper> source;
      if (showActiveOnly)
      {
         source = this.cachedItems;
      }
      else
      {
         source = CollectionUtil.filter(this.cachedItems, new VisibleItemFilter((CourseItemTree) null));
      }

      return this.filterAndTransform(source, itemFilters, this.getSharedItems(), includeRetired);
   }

   /**
    * FluentIterable.toList returns an immutable list, so callers cannot add to or remove from the
    * result.
    */
   private List<Course> filterAndTransform(final List<ItemWrapper> source, final Set<ItemScope> itemFilters,
         final ImmutableMap<String, Transcript> sharedItems, final boolean includeRetired)
   {
      return FluentIterable.from(source)
            .filter(new ItemFilterPredicate(this, includeRetired, sharedItems, itemFilters))
            .transform(new ItemToCourse((CourseItemTree) null))
            .toList();
   }

   /**
    * @param item
    * @param includeRetired
    * @return
    */
   private boolean isEnrollable(final ItemWrapper item, final boolean includeRetired)
   {
      return includeRetired && (ItemWrapper.getItem(item).isLinked() || ItemWrapper.getItem(item).isSelected());
   }

   /**
    * @param item
    * @param sharedItems
    * @param linkedItems
    * @return
    */
   private boolean isLinkedAllowed(final ItemWrapper item, final ImmutableMap<String, Transcript> sharedItems,
         final Set<ItemScope> linkedItems)
   {
      Transcript linkedRecord = ItemWrapper.getItem(item).transcriptEntry;

      // shared items are checked against the record they link to
      if ((CourseStatus.SHARED == ItemWrapper.getItem(item).getStatus()) && (sharedItems != null) &&
            sharedItems.containsKey(ItemWrapper.getItem(item).getSharedKey()))
      {
         linkedRecord = sharedItems.get(ItemWrapper.getItem(item).getSharedKey());
      }

      return (linkedRecord != null) ? linkedItems.contains(linkedRecord.getScope()) : true;
   }

   /**
    * Gets an item from course by code.
    * 
    * @param connection
    *           Connection information.
    * @param code
    * @param bundle
    *           not used.
    * @return
    */
   public Course findItemByCodeWithBundle(final Connection connection, final String code,
         @Deprecated final ResourceBundle bundle)
   {
      return this.findItemByCode(connection, code);
   }

   /**
    * Gets an item from course by code, only if the item is pinned.
    * 
    * @param connection
    *           Connection information.
    * @param code
    *           The code to find in the course item cache
    * @return the item, or null if it can't be found.
    */
   public Course findItemByCode(final Connection connection, final String code)
   {
      return this.findItemByCodeFiltered(connection, code, ItemScope.PINNED_ONLY);
   }

   /**
    * @param connection
    * @param code
    * @param filters
    * @return
    */
   public Course findItemByCodeFiltered(final Connection connection, final String code, final Set<ItemScope> filters)
   {
      if (code == null)
      {
         return null;
      }

      for (final Course currentCourseItem : this.filterItems(connection, true, filters, true))
      {
         if (code.equals(currentCourseItem.ownerKey))
         {
            return currentCourseItem;
         }
      }

      for (final Course currentStandaloneItem : this.standaloneItems)
      {
         if (code.equals(currentStandaloneItem.ownerKey))
         {
            return currentStandaloneItem;
         }
      }

      return null;
   }

   /**
    * Gets an item from course by key.
    * 
    * @param connection
    *           Connection information.
    * @param key
    * @param bundle
    *           not used.
    * @return
    */
   public Course findItemByKeyWithBundle(final Connection connection, final String key,
         @Deprecated final ResourceBundle bundle)
   {
      return this.findItemByKey(connection, key);
   }

   public Course findItemByKey(final Connection conn, final String targetKey)
   {
      // Searches only the visible items, so disabled items never match here, unlike
      // findItemByCode.
      final Course matchingVisibleItem = matchByKey(targetKey, this.getVisibleItems(conn, true));
      if (matchingVisibleItem != null)
      {
         return matchingVisibleItem;
      }

      return matchByKey(targetKey, this.standaloneItems);
   }

   /**
    * The bundle argument is ignored; visible items are searched first and the standalone list only
    * when they give no match.
    */
   public final Course findItemByKeys(final Connection conn, final String tocClonedId,
         final String tocVersion,
         final String courseId, @Deprecated final ResourceBundle bundle)
   {
      // try the visible items first
      final Course visible = matchItem(tocClonedId, tocVersion, courseId, this.getVisibleItems(conn,
            true));

      if (visible != null)
      {
         return visible;
      }
      return matchItem(tocClonedId, tocVersion, courseId, this.standaloneItems);
   }

   /**
    * @param clonedId
    * @param version
    * @param courseId
    * @param itemList
    * @return the first matching item, or null
    */
   private static final Course matchItem(final String clonedId, final String version, final String courseId,
         final List<Course> itemList)
   {
      if (StringUtils.isBlank(clonedId))
      {
         return null;
      }

      for (final Course courseItem : itemList)
      {
         if (clonedId.equals(courseItem.upi))
         {
            if (version == null)
            {
               if ((courseItem.linkedPath == null) && (courseId == null) && (courseItem.getParentKey() == null))
               {
                  return courseItem;
               }
            }
            else if (version.equals(courseItem.linkedPath))
            {
               if ((courseId != null) && courseId.equals(courseItem.getParentKey()))
               {
                  return courseItem;
               }
            }
            else if ((courseItem.getSectionCode() != null) && courseItem.getSectionCode().equals(courseId))
            {
               return courseItem;
            }
         }
      }

      return null;
   }

   /**
    * @param targetId
    * @param itemList
    * @return the first matching item, or null
    */
   private final Course matchByKey(final String targetId, final List<Course> itemList)
   {
      if (targetId == null)
      {
         return null;
      }

      for (final Course currentItem : itemList)
      {
         if (targetId.equals(currentItem.upi))
         {
            if (currentItem.linkedPath == null)
            {
               if (currentItem.getParentKey() == null)
               {
                  return currentItem;
               }
            }
            else
            {
               if (currentItem.getParentKey() != null)
               {
                  if (currentItem.isOpen())
                  {
                     return currentItem;
                  }

                  if (currentItem.getStatus().equals(CourseStatus.SHARED))
                  {
                     continue;
                  }

                  return currentItem;
               }
               continue;
            }
         }
      }

      return null;
   }

   /**
    * Forcibly rebuild the sorted items of this object.
    */
   public final void reloadItems()
   {
      this.updateItemList(!this.settings.isFlat());
   }

   /**
    * Updates the item list - rebuilds the list of sorted items.
    * 
    * @param executeLinkAndClone
    *           if true, the list is copied.
    */
   private final void updateItemList(final boolean executeLinkAndClone)
   {
      // Cleared first so an empty or missing item list leaves sortedItems null;
      // getSortedCourseItems then returns null and getFilteredItems turns that into an empty list.
      this.sortedItems = null;

      if ((this.cachedItems == null) || this.cachedItems.isEmpty())
      {
         return;
      }

      final List<Course> items = (executeLinkAndClone)
            ? CollectionUtil.copyOf(this.buildSortedItems())
            : this.buildSortedItems();

      this.sortedItems = items;
   }

   /**
    * Keeps cachedItems order and applies the pinned filter with no retired allowance, using the
    * cached snapshot when loaded and null otherwise.
    */
   private final List<Course> buildSortedItems()
   {
      return this.filterAndTransform(this.cachedItems, ItemScope.PINNED_ONLY, this.getSharedItems(), false);
   }

   /**
    * Indexes the wrappers by the optional key from ParentKeyFunction and by item code. Top-level
    * items are those whose group id is absent or names no item code. Each is emitted followed,
    * recursively, by its children. Items whose chain of group ids never reaches a top-level item
    * are not placed in the new list.
    */
   private final void linkItems(final Connection connection)
   {
      if (this.cachedItems != null)
      {
         final ImmutableListMultimap<Optional<String>, ItemWrapper> topLevelItems = Multimaps.index(this.cachedItems,
               new ParentKeyFunction((CourseItemTree) null));
         final ImmutableListMultimap<String, ItemWrapper> components = Multimaps.index(this.cachedItems,
               CourseItemCache::getItemKey);

         final List<ItemWrapper> finalList = new ArrayList<ItemWrapper>();

         for (final ItemWrapper topLevelItem : this.cachedItems)
         {
            // Only add the item with its children if it has no parent ID, or its parent isn't in the list
            if (!ItemWrapper.getItem(topLevelItem).getGroupId().isPresent()
                  || !components.containsKey(ItemWrapper.getItem(topLevelItem).getGroupId().get()))
            {
               addWithChildren(finalList, topLevelItem, topLevelItems);
            }
         }

         this.cachedItems = finalList;
      }
   }

   /**
    * Pre-order: the item goes in first, then the children indexed under Optional.of its ownerKey,
    * sorted by ConditionCombinator, each with their own children. Recursion depth equals the depth
    * of the item tree.
    */
   static private void addWithChildren(final List<ItemWrapper> itemList, final ItemWrapper courseItem,
         final ImmutableListMultimap<Optional<String>, ItemWrapper> listOfItemsForEachSection)
   {
      itemList.add(courseItem);

      // merge in the sorted children of this item
      for (final ItemWrapper itemWrapperToAdd : new ConditionCombinator()
            .immutableSortedCopy(listOfItemsForEachSection.get(Optional.of(ItemWrapper.getItem(courseItem).ownerKey))))
      {
         addWithChildren(itemList, itemWrapperToAdd, listOfItemsForEachSection);
      }
   }

   /**
    * Finds all items in the course and returns them in the order they should be
    * displayed.
    * 
    * @param connection
    *           Database connection to fulfil the request.
    * @param bundle
    *           not used.
    * @return Items for the course in the order they should be displayed.
    */
   public final List<Course> getAllItems(final Connection connection,
         @Deprecated final ResourceBundle bundle)
   {
      return this.getSortedCourseItems(connection);
   }

   /**
    * Finds all items in the course and returns them in the order they should be
    * displayed.
    * 
    * @param connection
    *           Database connection to fulfil the request.
    * @return Items for the course in the order they should be displayed.
    */
   public final List<Course> getSortedCourseItems(final Connection connection)
   {
      this.ensureLoaded(connection);

      return this.sortedItems;
   }

   /**
    * Enrolls a user in the given course item, assuming none already exists.
    * 
    * @return A course enrollment record for the requested item.
    * @throws AccessException
    *            no item could be found for the enrollment.
    */
   public final Course enrollInItem(final ContextManager managerInstance,
         final Connection connection, final User assignment, final String courseId, final String clonedId,
         final Module type, final AuditLogger connectionLock)
   {
      return this.enrollInItemWithId(managerInstance, connection, assignment, courseId, clonedId, type, connectionLock, "");
   }

   /**
    * Enrolls a user in the given course item, assuming none already exists.
    * 
    * @param id
    *           the enrollment id, or an empty string to look it up or create
    *           it.
    * @return A course enrollment record for the requested item.
    * @throws AccessException
    *            no item could be found for the enrollment.
    */
   public final Course enrollInItemWithId(final ContextManager managerInstance,
         final Connection connection, final User assignment, final String courseId, final String clonedId,
         final Module type, final AuditLogger connectionLock, final String id)
   {
      final String key = courseId + clonedId;

      // Check if the item is already in the cache, if it is, return it, otherwise, perform the enrollment.
      final Course cachedItem = this.itemsByKey.get(key);
      if (cachedItem != null)
      {
         return cachedItem;
      }
      String enrollmentId = id;

      // Check if there is already an enrollment record for this user
      if (id.equals(""))
      {
         enrollmentId = new TranscriptDao(
               connection, managerInstance.services())
                     .findKey(assignment.getUserId(), courseId, clonedId, type,
                           CourseStatus.ADMINISTRATIVE_ENTRY.ordinal());

         // if there was no enrollment record, create one
         if (enrollmentId == null)
         {
            // createEnrollmentRecord returns null when the save fails; that null id is then passed
            // on to loadCatalogItem.
            enrollmentId = this.createEnrollmentRecord(managerInstance, connection, assignment, courseId, clonedId, type, connectionLock);
         }
      }

      final Course requestedItem = this.loadCatalogItem(connection, courseId, clonedId, type, enrollmentId);

      if (requestedItem != null)
      {
         this.itemsByKey.put(key, requestedItem);

         return requestedItem;
      }

      // The message is built from decoded text around the course id and cloned id.
      throw new AccessException(decodeString(20488, -23909) + courseId
            + decodeString(20492, 28830)
            + clonedId);
   }

   /**
    * Creates an enrollment record for the user and commits it.
    * 
    * @return the id of the new enrollment, or null if the enrollment failed.
    */
   public final String createEnrollmentRecord(final ContextManager managerInstance,
         final Connection connection, final User assignment, final String courseId, final String clonedId,
         final Module type, final AuditLogger connectionLock)
   {
      try
      {
         if (connection.getAutoCommit())
         {
            connection.setAutoCommit(false);
         }

         final Enrollment requestedProduct = managerInstance.services()
               .findCourseById(connection, courseId);

         if (requestedProduct.getType() != type)
         {
            throw new IllegalArgumentException();
         }

         // createRecord runs after the type check, so a mismatching course never has a record
         // created.
         final CourseRecordEntry enrollmentResponse = new CourseRecordEntry(assignment,
               requestedProduct,
               clonedId, requestedProduct.createRecord(assignment, clonedId, connection), managerInstance.getUserContext(),
               assignment.getUserId());

         // Roll back the changes if we didn't manage to save a record
         if (managerInstance.getAssignmentWriter().save(connection, enrollmentResponse))
         {
            connection.commit();
            return enrollmentResponse.getRecordId();
         }

         connection.rollback();
         return null;
      }
      catch (final SQLException e1)
      {
         throw new RuntimeException(e1);
      }
   }

   /**
    * Create a Course object for a catalog item.
    * 
    * @param connection
    * @param id
    *           identifier of the enrollment.
    */
   public final Course loadCatalogItem(final Connection connection, final String courseId,
         final String clonedId,
         final Module type, final String id)
   {
      final Set<String> challengeItems = ItemAccess.resolveAccess(this.context, connection, this.courseCode);
      if (type == Module.CONTAINER)
      {
         final BooleanQuery2 query = new BooleanQuery2(null, 
               getQueryName(),
               new StringParam(courseId),
               new StringParam(clonedId),
               new StringParam(this.courseCode));

         return query.fetchValue(decodeString(20490, 20545), connection,
               new AllItemLookup((CourseItemTree) null, challengeItems, id, type, courseId, clonedId));
      }

      final BooleanQuery2 sessionQuery = new BooleanQuery2(null, getQueryPrefix(), new StringParam(courseId),
            new StringParam(clonedId), new StringParam(id));

      return sessionQuery.fetchValue(decodeString(20495, 23766), connection,
            new CourseItemLookup((CourseItemTree) null, challengeItems, id, type, courseId, clonedId));
   }

   /**
    * Returns a single decoded string; the builder holds only that one part.
    */
   private static final String getQueryPrefix()
   {
      final StringBuilder string = new StringBuilder();
      string.append(decodeString(20491, -14102));
      return string.toString();
   }

   private static final String getQueryName()
   {
      return decodeString(20489, 8481);
   }

   /**
    * @return true if the item cache has been initialized.
    */
   public final boolean isLoaded()
   {
      return this.loaded;
   }

   @Override
   public final String toString()
   {
      return decodeString(20494, 27681) + this.courseCode + "";
   }

   /**
    * Marks the given Course as modified and rebuilds the sorted
    * items.
    * 
    * @param item
    *           Course representing the enrollment being updated.
    */
   public final void updateStatus(final Course item)
   {
      if (item == null)
      {
         return;
      }

      item.setLoadedAt(Clock.now());
      this.updateItemList(true);
   }

   /**
    * Sets the progress of the sorted items and returns them sorted by it.
    * 
    * @param responseHelper
    *           supplies the progress of each item.
    * @param recalculate
    *           if true, each item is recalculated as well.
    */
   public final List<Course> applyProgress(final Connection connection,
         final CourseFinder responseHelper, @Deprecated final ResourceBundle bundle, final boolean recalculate)
   {
      this.ensureLoaded(connection);

      if ((this.cachedItems != null) && !this.cachedItems.isEmpty())
      {
         for (final Course currentItem : this.sortedItems)
         {
            currentItem.setCourseInfo(responseHelper.find(connection, currentItem.upi));

            if (recalculate)
            {
               currentItem.load(connection);
            }
         }
      }

      return new ItemSorter((CourseItemTree) null).sortedCopy(this.buildSortedItems());
   }

   /**
    * Applies VisibilityFilter to the sorted items; a null sorted list yields an empty list instead
    * of failing.
    */
   public final List<Course> getFilteredItems(final ResourceBundle bundle, final boolean checkResult,
         final Connection connection,
         final boolean diplayPastCourses, final boolean showSharedItemGroup)
   {
      final List<Course> items = this.getSortedCourseItems(connection);

      if (items == null)
      {
         return Collections.emptyList();
      }
      return CollectionUtil.filter(
            items,
            new VisibilityFilter((CourseItemTree) null, showSharedItemGroup, checkResult, diplayPastCourses, connection));
   }

   public final boolean hasItems(final Connection connection, @Deprecated final ResourceBundle bundle)
   {
      // Forces loading, so the answer reflects the database on first call and the cached list
      // afterwards.
      this.ensureLoaded(connection);

      return (this.cachedItems != null) && !this.cachedItems.isEmpty();
   }

   /**
    * Reads a score from the database, which is null if the column was null
    * or held the <code>NO_SCORE</code> value.
    * 
    * @return A null object if the score was not set, otherwise returns the
    *         float score.
    */
   private final static Float readScore(final ResultSet results, final int fieldPosition) throws SQLException
   {
      final float avgScore = results.getFloat(fieldPosition);

      if (!results.wasNull() && (avgScore != NO_SCORE))
      {
         return Float.valueOf(avgScore);
      }
      return null;
   }

   /**
    * Finds the item of the given course that matches the target id. Linked
    * items of matching shared items are marked as displayable.
    * 
    * @param conn
    * @param cache
    * @param bundle
    *           not used.
    * @param targetItemId
    * @return the first matching item, or <code>null</code> if there is none.
    */
   public static final Course findItemInCourse(final Connection conn, final CourseItemCache cache,
         @Deprecated final ResourceBundle bundle, final String targetItemId)
   {
      if (cache == null)
      {
         return null;
      }

      // Iterables.filter returns a lazy view, so this filter runs again when separatedItems is
      // iterated below.
      final Iterable<Course> itemList = Iterables.filter(cache.getVisibleItems(conn, true),
            new MatchingNameFilter(targetItemId));

      // mark associated items available for display
      for (final Course item : itemList)
      {
         if (item.getStatus() == CourseStatus.SHARED)
         {
            // findItemByCode includes disabled linked or selected items, so a linked item can be
            // marked even when it is not itself visible.
            final Course linkedItem = cache.findItemByCode(conn, item.getSharedKey());

            if (linkedItem != null)
            {
               linkedItem.setPending(true);
            }
         }
      }

      final Iterable<Course> separatedItems = Iterables.filter(itemList,
            new NonNullFilter());

      if (Iterables.isEmpty(separatedItems))
      {
         return null;
      }
      return Elements.first(separatedItems);
   }

   /**
    * Retrieves the course item where the ID matched and the course enrollment
    * needs a session to be selected.
    * 
    * @return The matching item, or null if none is found.
    */
   public Course findSessionItem(final Connection conn, @Deprecated final ResourceBundle bundle,
         final String clonedId)
   {
      // Only visible items whose status asks for a session to be selected and whose upi equals
      // clonedId match; the first one wins.
      for (final Course courseItem : this.getVisibleItems(conn, true))
      {
         if ((courseItem.getStatus() == CourseStatus.SELECT_SESSION_NEEDED) && courseItem.upi.equals(clonedId))
         {
            return courseItem;
         }
      }

      return null;
   }

   /**
    * Submit selected items to the DB via the TranscriptDao.
    * 
    * @param managerInstance
    * @param connection
    */
   public void submitSelectedItems(final ContextManager managerInstance, final Connection connection,
         final AuditLogger connectionLock, final String triggerCourseId, final SignatureContext signature, final TranscriptOptions origin)
   {
      final List<String> subscriptionCandidates = this.collectSubscriptionKeys(connection,
            connectionLock, triggerCourseId, signature,
            this.getVisibleItems(connection, true));

      if (subscriptionCandidates.size() > 0)
      {
         final TranscriptDao enrollmentDao = new TranscriptDao(connection, managerInstance.services());

         enrollmentDao.signAll(subscriptionCandidates, managerInstance.getUserContext(),
               signature,
               managerInstance.getTimeZone(), origin);

         this.setLearningPaths(null);
      }
   }

   /**
    * Recursively collects the sub items of the items linked to the trigger
    * course that have not been started yet, and marks them in process.
    * 
    * @param connection
    * @param connectionLock
    * @param triggerCourseId
    * @param signature
    * @param courseItems
    * @return the codes of the collected items
    */
   private List<String> collectSubscriptionKeys(final Connection connection,
         final AuditLogger connectionLock, final String triggerCourseId, final SignatureContext signature,
         final List<Course> courseItems)
   {
      final List<String> solutionSoFar = new ArrayList<String>();

      for (final Course courseItem : courseItems)
      {
         // The item is ignored unless its shared key or owner key equals the trigger, and also
         // when its linked key is blank or equals the trigger itself.
         final boolean haveAGoodReasonToIgnoreThisItem = !((!Validate.isBlank(courseItem.getSharedKey())
               && courseItem.getSharedKey().equals(triggerCourseId)) || courseItem.ownerKey.equals(triggerCourseId))
               || Validate.isBlank(courseItem.getLinkedKey()) || triggerCourseId.equals(courseItem.getLinkedKey());

         if (haveAGoodReasonToIgnoreThisItem)
         {
            continue;
         }
         else
         {
            final Course subItem = this.findItemByCode(connection, courseItem.getLinkedKey());

            if (subItem == null || subItem.getStatus() != CourseStatus.NOT_STARTED)
            {
               continue;
            }

            // The status is changed in memory before the audit records are written; the transcript
            // change itself is made later by signAll in submitSelectedItems.
            subItem.setStatus(CourseStatus.IN_PROCESS);

            // mark this as selected
            solutionSoFar.add(courseItem.getLinkedKey());

            connectionLock.record(connection, LogCategory.TRANSCRIPT, subItem.ownerKey);

            // The second, subscription audit record is written only when the custom check allows
            // it for the current log.
            if (CustomChecks.isAllowed(connection, connectionLock.getLog(), null))
            {
               connectionLock.record(connection, LogCategory.SUBSCRIPTION, subItem.ownerKey);
            }

            // the sub item's own sub items are handled the same way
            solutionSoFar.addAll(this.collectSubscriptionKeys(connection, connectionLock, subItem.ownerKey, signature, courseItems));
         }
      }

      return solutionSoFar;
   }

   /**
    * Loads the course's mappings if they were cleared or never loaded, without needing the item
    * cache; an unknown course id gives null.
    */
   public List<ObjectMapping> getBundlesFor(final Connection connection, final String courseId)
   {
      if (this.bundlesByItem == null)
      {
         this.bundlesByItem = ObjectMapping.loadAll(connection, this.courseCode);
      }

      return this.bundlesByItem.get(courseId);
   }

   /**
    * Clears the cached bundles and notifies the cache of the change.
    */
   public void reset()
   {
      this.bundlesByItem = null;
      this.context.services().publish(this.courseCode, CacheEvent.TREE, this);
   }

   /**
    * Null before loading completes, which sends callers to the database path instead.
    */
   private ImmutableMap<String, Transcript> getSharedItems()
   {
      return this.loaded ? this.transcriptItems : null;
   }

   /**
    * Answers from the cached snapshot when loaded and the key is present; otherwise falls back to
    * a database lookup.
    */
   public Optional<Transcript> findTranscriptItem(final Connection conn, final String targetKey)
   {
      final Map<String, Transcript> sharedItems = this.getSharedItems();

      if (sharedItems != null)
      {
         final Transcript retVal = sharedItems.get(targetKey);
         if (retVal != null)
         {
            return Optional.of(retVal);
         }
      }

      return new TranscriptDao(conn).findOptional(targetKey);
   }

   /**
    * An empty key list returns an empty map. Non-set inputs are copied into a TreeSet, which drops
    * duplicate keys. Before loading, all keys are fetched from the database. After loading, cached
    * records are used and only the missing keys are fetched. Example: keys A and B with only A
    * cached fetches just B.
    */
   public ImmutableMap<String, Transcript> loadItemsByKeys(final Connection conn, Collection<String> keylist)
   {
      if (keylist.isEmpty())
      {
         return ImmutableMap.of();
      }

      if (!(keylist instanceof Set))
      {
         keylist = new TreeSet<String>(keylist);
      }

      final ImmutableMap.Builder<String, Transcript> items = ImmutableMap.<String, Transcript> builder();

      ImmutableMap<String, Transcript> sharedItems;

      if ((sharedItems = this.getSharedItems()) == null)
      {
         final String[] loadKeys = keylist.toArray(new String[keylist.size()]);

         final TranscriptDao transcriptFetcher = new TranscriptDao(conn);

         for (final Transcript currentItem : transcriptFetcher.findAll(loadKeys))
         {
            items.put(currentItem.getKey(), currentItem);
         }
      }
      else
      {
         final Set<String> missingItems;

         items.putAll(Maps.filterKeys(sharedItems, Predicates.in(keylist)));
         missingItems = FluentIterable.from(keylist).filter(Predicates.not(Predicates.in(sharedItems.keySet())))
               .toSet();

         if (missingItems.size() > 0)
         {
            final TranscriptDao missingItemFetcher = new TranscriptDao(conn);

            for (final Transcript currentItem : missingItemFetcher
                  .findAll(missingItems.toArray(new String[missingItems.size()])))
            {
               items.put(currentItem.getKey(), currentItem);
            }
         }
      }

      return items.build();
   }

   /**
    * Loads the items for the given keys, taking cached items together with
    * the items they link to and the remaining items from the database.
    * 
    * @param conn
    * @param keylist
    * @return
    */
   public ImmutableMap<String, Transcript> loadItemsByKeysMerged(final Connection conn, final Collection<String> keylist)
   {
      if (keylist.isEmpty())
      {
         return ImmutableMap.of();
      }

      final ImmutableMap<String, Transcript> sharedItems = this.getSharedItems();
      if (sharedItems == null)
      {
         return new TranscriptDao(conn).findByKeys(keylist);
      }

      // copy, because the keys of cached items are removed from it
      final Collection<String> refinedKeys = new TreeSet<String>(keylist);
      final Map<String, Transcript> items = new HashMap<String, Transcript>();

      for (final Transcript item : Maps.filterKeys(sharedItems, Predicates.in(refinedKeys)).values())
      {
         final String targetNid = item.getSharedKey();

         if (null != targetNid)
         {
            final Transcript linkedItem = sharedItems.get(targetNid);

            // items whose linked item isn't cached are loaded from the database
            if (null == linkedItem)
            {
               continue;
            }

            items.put(linkedItem.getKey(), linkedItem);
         }
         items.put(item.getKey(), item);
         refinedKeys.remove(item.getKey());
      }

      final Map<String, Transcript> dbItemMap = new TranscriptDao(conn)
            .findByKeys(refinedKeys);

      // Database results are added last, so they replace any cached entry under the same key.
      items.putAll(dbItemMap);

      return ImmutableMap.copyOf(items);
   }

   /**
    * @return the learningPathList
    */
   public List<ModuleLink> getLearningPaths()
   {
      return this.learningPathList;
   }

   /**
    * @param learningPathList
    *           the learningPathList to set
    */
   public void setLearningPaths(final List<ModuleLink> learningPathList)
   {
      this.learningPathList = learningPathList;
   }

   /**
    * Delegates row mapping to the course label mapper.
    */
   private LearningObject mapRow(final ResultSet set) throws SQLException
   {
      return LabelRowMappers.COURSE_LABEL.mapRow(set);
   }

   public void setLearningPath(final TaskSource learningPath)
   {
      // Wraps the instance in a supplier that always returns it.
      this.learningPathSupplier = Suppliers.ofInstance(learningPath);
   }

   public void setLearningPathSupplier(final Supplier<TaskSource> learningPathSupplier)
   {
      this.learningPathSupplier = learningPathSupplier;
   }

   /**
    * Stores the learning path and publishes it as a LEARNING_PATH event on this course's channel.
    */
   public void setLearningPathAndNotify(final TaskSource learningPath, final ContextManager contextManager)
   {
      this.learningPathSupplier = Suppliers.ofInstance(learningPath);

      contextManager.services().publish(this.courseCode, CacheEvent.LEARNING_PATH, learningPath);
   }

   /**
    * The supplier is called on every call; this method stores nothing itself.
    */
   public TaskSource getLearningPath()
   {
      return this.learningPathSupplier != null ? this.learningPathSupplier.get() : null;
   }

   public CatalogSummary getCatalog(final ContextManager context, final Connection connection)
   {
      if (this.catalogCache == null)
      {
         this.catalogCache = new CatalogSummary(context, connection, this.courseCode);
      }

      return this.catalogCache;
   }

   public CourseInfo getSettings()
   {
      return this.settings;
   }

   public void setContext(final ContextManager context)
   {
      this.context = context;
   }

   public ContextManager getContext()
   {
      return this.context;
   }

   public void setSettings(final CourseInfo settings)
   {
      this.settings = settings;
   }

   public List<Course> getSortedItems()
   {
      return sortedItems;
   }

   /**
    * Any later updateItemList call, from reloadItems, updateStatus or loading, replaces what is
    * set here.
    */
   public void setSortedItems(final List<Course> sortedItems)
   {
      this.sortedItems = sortedItems;
   }

   /**
    * Returns the field itself, null before loading, not a copy.
    */
   public List<ItemWrapper> getItemWrappers()
   {
      return this.cachedItems;
   }

   /**
    * Item code, used as the index key in linkItems and the catalog lookup key in persistItems.
    */
   private static String getItemKey(final ItemWrapper wrapper)
   {
      return ItemWrapper.getItem(wrapper).getCode();
   }

   /**
    * Returns the course code, which loadBundlesFor uses to look up catalog items.
    */
   private static String getTranscriptKey(final Transcript e2)
   {
      return e2.getCourseCode();
   }

   /**
    * Splits the encoded data into length-prefixed chunks and decodes each one
    * into the target array.
    * 
    * @return the number of strings in the target array afterwards
    */
   private static int decodeChunks(final String[] target, int count, final String data, final char firstLength,
         final int salt)
   {
      final int length = data.length();
      int chunkLength = firstLength;
      int position = -1;

      while (true)
      {
         // Starting at -1 means the first increment reads from index 0. Every later increment
         // steps past the length character read at the end of the previous pass.
         position++;
         final String chunk = data.substring(position, position + chunkLength);
         target[count++] = decodeChunk(chunk, salt);

         position += chunkLength;
         if (position >= length)
         {
            return count;
         }
         // The character right after a chunk is read as the next chunk's length.
         chunkLength = data.charAt(position);
      }
   }

   /**
    * XORs each character with the salt combined with a mask from a 7-step cycle, so character 7
    * reuses the mask of character 0. The do-while touches index 0 before checking the length, so
    * the chunk must hold at least one character.
    */
   private static String decodeChunk(final String chunk, final int salt)
   {
      final char[] chars = chunk.toCharArray();
      int index = 0;

      do
      {
         final int mask;
         switch (index % 7)
         {
            case 0: mask = 13; break;
            case 1: mask = 168; break;
            case 2: mask = 238; break;
            case 3: mask = 24; break;
            case 4: mask = 164; break;
            case 5: mask = 192; break;
            default: mask = 126; break;
         }
         chars[index] = (char) (chars[index] ^ (salt ^ mask));
         index++;
      }
      while (index < chars.length);

      // Interned so equal decoded strings share one instance.
      return new String(chars).intern();
   }

   /**
    * Maps the id to a table index, decodes that entry on first use and returns the cached result
    * afterwards. A seed from a 256-entry table, keyed by the low byte of the first encoded
    * character, is subtracted modulo 256 from each byte of the key. That gives two masks, one for
    * even and one for odd positions.
    */
   private static String decodeString(final int id, final int key)
   {
      // XOR with 0x500d turns ids near that value into small indices; for example, 0x500d gives 0
      // and 0x500f gives 2.
      final int index = (id ^ 0x500d) & 0xffff;

      if (DECODED_STRINGS[index] == null)
      {
         final char[] chars = ENCODED_STRINGS[index].toCharArray();
         final int seed;

         switch (chars[0] & 0xff)
         {
            case 0: seed = 91; break;
            case 1: seed = 105; break;
            case 2: seed = 194; break;
            case 3: seed = 112; break;
            case 4: seed = 10; break;
            case 5: seed = 132; break;
            case 6: seed = 87; break;
            case 7: seed = 63; break;
            case 8: seed = 143; break;
            case 9: seed = 184; break;
            case 10: seed = 39; break;
            case 11: seed = 113; break;
            case 12: seed = 101; break;
            case 13: seed = 125; break;
            case 14: seed = 30; break;
            case 15: seed = 216; break;
            case 16: seed = 25; break;
            case 17: seed = 196; break;
            case 18: seed = 215; break;
            case 19: seed = 253; break;
            case 20: seed = 41; break;
            case 21: seed = 237; break;
            case 22: seed = 72; break;
            case 23: seed = 198; break;
            case 24: seed = 24; break;
            case 25: seed = 179; break;
            case 26: seed = 204; break;
            case 27: seed = 120; break;
            case 28: seed = 49; break;
            case 29: seed = 221; break;
            case 30: seed = 217; break;
            case 31: seed = 189; break;
            case 32: seed = 116; break;
            case 33: seed = 249; break;
            case 34: seed = 85; break;
            case 35: seed = 153; break;
            case 36: seed = 70; break;
            case 37: seed = 254; break;
            case 38: seed = 3; break;
            case 39: seed = 151; break;
            case 40: seed = 130; break;
            case 41: seed = 17; break;
            case 42: seed = 201; break;
            case 43: seed = 124; break;
            case 44: seed = 133; break;
            case 45: seed = 47; break;
            case 46: seed = 131; break;
            case 47: seed = 158; break;
            case 48: seed = 122; break;
            case 49: seed = 18; break;
            case 50: seed = 147; break;
            case 51: seed = 92; break;
            case 52: seed = 195; break;
            case 53: seed = 150; break;
            case 54: seed = 213; break;
            case 55: seed = 14; break;
            case 56: seed = 103; break;
            case 57: seed = 118; break;
            case 58: seed = 127; break;
            case 59: seed = 160; break;
            case 60: seed = 75; break;
            case 61: seed = 45; break;
            case 62: seed = 244; break;
            case 63: seed = 38; break;
            case 64: seed = 46; break;
            case 65: seed = 134; break;
            case 66: seed = 12; break;
            case 67: seed = 241; break;
            case 68: seed = 141; break;
            case 69: seed = 8; break;
            case 70: seed = 207; break;
            case 71: seed = 71; break;
            case 72: seed = 148; break;
            case 73: seed = 55; break;
            case 74: seed = 227; break;
            case 75: seed = 9; break;
            case 76: seed = 211; break;
            case 77: seed = 111; break;
            case 78: seed = 202; break;
            case 79: seed = 163; break;
            case 80: seed = 61; break;
            case 81: seed = 76; break;
            case 82: seed = 243; break;
            case 83: seed = 252; break;
            case 84: seed = 154; break;
            case 85: seed = 255; break;
            case 86: seed = 128; break;
            case 87: seed = 13; break;
            case 88: seed = 214; break;
            case 89: seed = 145; break;
            case 90: seed = 223; break;
            case 91: seed = 173; break;
            case 92: seed = 210; break;
            case 93: seed = 137; break;
            case 94: seed = 94; break;
            case 95: seed = 53; break;
            case 96: seed = 33; break;
            case 97: seed = 178; break;
            case 98: seed = 7; break;
            case 99: seed = 209; break;
            case 100: seed = 218; break;
            case 101: seed = 15; break;
            case 102: seed = 88; break;
            case 103: seed = 77; break;
            case 104: seed = 245; break;
            case 105: seed = 109; break;
            case 106: seed = 81; break;
            case 107: seed = 82; break;
            case 108: seed = 48; break;
            case 109: seed = 233; break;
            case 110: seed = 107; break;
            case 111: seed = 67; break;
            case 112: seed = 27; break;
            case 113: seed = 136; break;
            case 114: seed = 114; break;
            case 115: seed = 161; break;
            case 116: seed = 1; break;
            case 117: seed = 95; break;
            case 118: seed = 159; break;
            case 119: seed = 224; break;
            case 120: seed = 60; break;
            case 121: seed = 197; break;
            case 122: seed = 6; break;
            case 123: seed = 62; break;
            case 124: seed = 16; break;
            case 125: seed = 166; break;
            case 126: seed = 225; break;
            case 127: seed = 119; break;
            case 128: seed = 74; break;
            case 129: seed = 98; break;
            case 130: seed = 59; break;
            case 131: seed = 43; break;
            case 132: seed = 231; break;
            case 133: seed = 56; break;
            case 134: seed = 22; break;
            case 135: seed = 182; break;
            case 136: seed = 219; break;
            case 137: seed = 89; break;
            case 138: seed = 2; break;
            case 139: seed = 123; break;
            case 140: seed = 79; break;
            case 141: seed = 203; break;
            case 142: seed = 140; break;
            case 143: seed = 37; break;
            case 144: seed = 192; break;
            case 145: seed = 226; break;
            case 146: seed = 236; break;
            case 147: seed = 20; break;
            case 148: seed = 108; break;
            case 149: seed = 117; break;
            case 150: seed = 139; break;
            case 151: seed = 162; break;
            case 152: seed = 242; break;
            case 153: seed = 66; break;
            case 154: seed = 99; break;
            case 155: seed = 52; break;
            case 156: seed = 34; break;
            case 157: seed = 90; break;
            case 158: seed = 78; break;
            case 159: seed = 51; break;
            case 160: seed = 232; break;
            case 161: seed = 169; break;
            case 162: seed = 164; break;
            case 163: seed = 106; break;
            case 164: seed = 57; break;
            case 165: seed = 175; break;
            case 166: seed = 69; break;
            case 167: seed = 206; break;
            case 168: seed = 155; break;
            case 169: seed = 246; break;
            case 170: seed = 235; break;
            case 171: seed = 21; break;
            case 172: seed = 73; break;
            case 173: seed = 239; break;
            case 174: seed = 240; break;
            case 175: seed = 212; break;
            case 176: seed = 146; break;
            case 177: seed = 228; break;
            case 178: seed = 26; break;
            case 179: seed = 0; break;
            case 180: seed = 96; break;
            case 181: seed = 142; break;
            case 182: seed = 121; break;
            case 183: seed = 86; break;
            case 184: seed = 250; break;
            case 185: seed = 172; break;
            case 186: seed = 42; break;
            case 187: seed = 165; break;
            case 188: seed = 171; break;
            case 189: seed = 36; break;
            case 190: seed = 110; break;
            case 191: seed = 157; break;
            case 192: seed = 138; break;
            case 193: seed = 191; break;
            case 194: seed = 104; break;
            case 195: seed = 186; break;
            case 196: seed = 170; break;
            case 197: seed = 167; break;
            case 198: seed = 177; break;
            case 199: seed = 31; break;
            case 200: seed = 183; break;
            case 201: seed = 251; break;
            case 202: seed = 115; break;
            case 203: seed = 68; break;
            case 204: seed = 199; break;
            case 205: seed = 84; break;
            case 206: seed = 65; break;
            case 207: seed = 247; break;
            case 208: seed = 28; break;
            case 209: seed = 50; break;
            case 210: seed = 4; break;
            case 211: seed = 11; break;
            case 212: seed = 222; break;
            case 213: seed = 168; break;
            case 214: seed = 58; break;
            case 215: seed = 129; break;
            case 216: seed = 54; break;
            case 217: seed = 176; break;
            case 218: seed = 100; break;
            case 219: seed = 234; break;
            case 220: seed = 181; break;
            case 221: seed = 229; break;
            case 222: seed = 44; break;
            case 223: seed = 32; break;
            case 224: seed = 187; break;
            case 225: seed = 188; break;
            case 226: seed = 180; break;
            case 227: seed = 208; break;
            case 228: seed = 238; break;
            case 229: seed = 193; break;
            case 230: seed = 200; break;
            case 231: seed = 40; break;
            case 232: seed = 149; break;
            case 233: seed = 230; break;
            case 234: seed = 64; break;
            case 235: seed = 126; break;
            case 236: seed = 5; break;
            case 237: seed = 29; break;
            case 238: seed = 93; break;
            case 239: seed = 248; break;
            case 240: seed = 174; break;
            case 241: seed = 83; break;
            case 242: seed = 152; break;
            case 243: seed = 102; break;
            case 244: seed = 80; break;
            case 245: seed = 23; break;
            case 246: seed = 19; break;
            case 247: seed = 220; break;
            case 248: seed = 156; break;
            case 249: seed = 205; break;
            case 250: seed = 135; break;
            case 251: seed = 185; break;
            case 252: seed = 97; break;
            case 253: seed = 144; break;
            case 254: seed = 35; break;
            default: seed = 190; break;
         }

         // Low key byte minus seed, wrapped into 0 to 255. For example, key byte 0x34 with seed
         // 0x40 gives -12, which becomes 244.
         int evenMask = (key & 0xff) - seed;
         if (evenMask < 0)
         {
            evenMask += 256;
         }
         // Second key byte minus seed, wrapped the same way; for example 0x12 with seed 0x40 gives
         // -46, which becomes 210.
         int oddMask = ((key & 0xffff) >>> 8) - seed;
         if (oddMask < 0)
         {
            oddMask += 256;
         }

         for (int i = 0; i < chars.length; i++)
         {
            if (i % 2 == 0)
            {
               chars[i] = (char) (chars[i] ^ evenMask);
               // Each decoded character feeds the next mask for its parity: the mask is rotated
               // right by 3 within 8 bits, then XORed with that decoded character. Every character
               // therefore depends on all earlier ones of the same parity.
               evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
            }
            else
            {
               chars[i] = (char) (chars[i] ^ oddMask);
               oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
            }
         }

         // Stored so later calls with the same id skip decoding.
         DECODED_STRINGS[index] = new String(chars).intern();
      }

      return DECODED_STRINGS[index];
   }

   /**
    * Keeps the wrapped items that are included (or enrollable, when retired ones are asked for) and
    * whose linked record passes the filters. Nested: the course tree's predicate of that name takes a tree.
    */
   private static final class ItemFilterPredicate implements com.google.common.base.Predicate<ItemWrapper>
   {
      /**
       * The outer cache supplies the isEnrollable and isLinkedAllowed checks, so this predicate
       * must be built for the cache whose items it filters.
       */
      private final CourseItemCache cache;
      private final boolean includeRetired;
      private final ImmutableMap<String, Transcript> sharedItems;
      private final Set<ItemScope> itemFilters;

      ItemFilterPredicate(final CourseItemCache cache, final boolean includeRetired,
            final ImmutableMap<String, Transcript> sharedItems, final Set<ItemScope> itemFilters)
      {
         this.cache = cache;
         this.includeRetired = includeRetired;
         this.sharedItems = sharedItems;
         this.itemFilters = itemFilters;
      }

      @Override
      public boolean apply(final ItemWrapper item)
      {
         // An item passes when its wrapper is enabled, or when it is linked or selected and
         // retired items were asked for. Its transcript record, or for a SHARED item the record it
         // links to, must also have a scope among the filters.
         return (item.isEnabled() || this.cache.isEnrollable(item, this.includeRetired))
               && this.cache.isLinkedAllowed(item, this.sharedItems, this.itemFilters);
      }
   }
}
