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
import com.lorlator.aicc.data.course.validation.AiccCourse;
import com.lorlator.appl.ApprovalInfo;
import com.lorlator.appl.Course;
import com.lorlator.appl.ContextResolver;
import com.lorlator.appl.access.CLOSE_MARKER;
import com.lorlator.appl.assessment.attempt.AttemptDao;
import com.lorlator.appl.cache.CacheEvent;
import com.lorlator.appl.cache.InjectedField;
import com.lorlator.appl.catalog.index.CatalogIndex;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.enrollment.Enrollment;
import com.lorlator.appl.enrollment.LearningPathEntry;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.CourseSessionRepository;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.transcript.TreeIndex;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptTable;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.subscription.rules.Eligibility;
import com.lorlator.dao.appl.CourseDao;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.appl.course.CourseScoDao;
import com.lorlator.dao.appl.course.LinkedCourseDao;
import com.lorlator.dao.appl.course.SessionAvailabilityDao;
import com.lorlator.dao.order.FieldLimits;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.order.TranslationDao;
import com.lorlator.dao.order.mapper.TranslationRowMapper;
import com.lorlator.dao.transcript.DetailDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.error.AppException;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.jdbc.StringParam;
import com.lorlator.lookup.ConnectionLock;
import com.lorlator.lookup.LogCategory;
import com.lorlator.tree.TreeNode;
import com.lorlator.tx.instructor.TermCourseKey;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.ListHelper;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;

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
   private static final float NO_SCORE = -999.0f;
   private static final long serialVersionUID = 1L;

   private static final String[] ENCODED_STRINGS;
   private static final String[] DECODED_STRINGS;

   private long loadTime;

   @InjectedField
   private CourseSettings settings;
   @InjectedField
   private ContextManager context;

   private List<CourseItemWrapper> cachedItems = null;
   private final List<CourseEnrollment> standaloneItems = new ArrayList<>();
   private final Map<String, CourseEnrollment> itemsByKey = new HashMap<>();
   private final String transcriptId;
   private final String courseCode;

   private Map<String, List<AttemptDao>> bundlesByItem;

   private boolean loaded = false;

   private TranscriptTable transcript;
   /**
    * List built from the items in {@link #cachedItems} - these items are used
    * in the entities this class returns
    */
   @InjectedField
   private List<CourseEnrollment> sortedItems = null;
   private List<LearningPathEntry> learningPathList;
   private ImmutableMap<String, Enrollment2> transcriptItems;

   @InjectedField
   private Supplier<LearningPath> learningPathSupplier = null;
   private CatalogIndex catalogCache;

   static
   {
      final String[] values = new String[8];
      final int count = decodeChunks(values, 0, "", '\u0086', 5);
      decodeChunks(values, count, "", '\u04b0', 3);
      ENCODED_STRINGS = values;
      DECODED_STRINGS = new String[8];
   }

   /**
    * @param context
    * @param transcriptId
    */
   public CourseItemCache(final ContextManager context, final String transcriptId, final String courseCode,
         final CourseSettings settings)
   {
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
      if (!this.loaded)
      {
         final DetailDao detailDao = new DetailDao(this.context, connection);

         this.transcript = detailDao.loadTranscript(this.transcriptId);
         this.transcript = this.reloadTranscriptIfShared(connection, detailDao, this.transcript);

         // collect all items we require (including parents)
         final Map<String, Enrollment2> items = Maps.newHashMap();
         final Set<String> linkedTranscriptItems = Sets.newHashSet();
         final Set<String> visibleKeys = Sets.newHashSet();

         this.collectItems(items, linkedTranscriptItems, visibleKeys, this.transcript);

         this.transcriptItems = ImmutableMap.copyOf(items);

         final Map<String, LearningObject> bundles = this.loadBundlesFor(connection, this.transcriptItems.values());
         this.cachedItems = this.buildItemList(connection, this.transcriptItems, linkedTranscriptItems, visibleKeys, bundles, this.transcript);

         this.bundlesByItem = AttemptDao.loadAllByCourse(connection, this.courseCode);
         this.linkItems(connection);

         this.reloadItems();

         // set the loadtime
         this.loadTime = System.currentTimeMillis();
         this.loaded = true;
         this.context.getCatalogCache().notifyChange(this.courseCode, CacheEvent.LOAD, this);
      }
   }

   private TranscriptTable reloadTranscriptIfShared(final Connection connection, final DetailDao detailDao, final TranscriptTable table)
   {
      boolean shouldReprocessTraining = false;

      final EnrollmentDao enrollmentDao = new EnrollmentDao(connection, this.context.getCatalogCache());

      for (final TranscriptEntry currentEntry : table.getEntries())
      {
         final Enrollment2 currentEnrollment = currentEntry.getEnrollment();

         if (currentEnrollment != null)
         {
            if ((currentEnrollment.getStatus() == CourseStatus.SHARED) && StringUtils.isBlank(currentEnrollment.getLinkedKey()))
            {
               // a shared enrollment without a link gets relinked; the transcript is reloaded if any was
               shouldReprocessTraining |= enrollmentDao.relinkEnrollment(currentEnrollment.getKey(), this.context.getUserId());
            }
         }
      }

      return shouldReprocessTraining ? detailDao.loadTranscript(this.transcriptId) : table;
   }

   private void collectItems(final Map<String, Enrollment2> items, final Set<String> linkedTranscriptItems,
         final Set<String> visibleKeys, final TranscriptTable table)
   {
      final TreeIndex<Enrollment2> componentList = table.getComponentIndex();

      for (final TreeNode<Enrollment2> node : componentList.getRoots())
      {
         final boolean forTerms = this.settings.isTermBased() && CourseStatus.isAlwaysShown(node.itemIdParam.getStatus());
         this.collectItem(items, linkedTranscriptItems, visibleKeys, componentList, node, table, forTerms);
      }

      // Need to handle the components of any shared items we are including
      for (final String key : linkedTranscriptItems)
      {
         items.put(key, table.getItem(key));
      }
   }

   private void collectItem(final Map<String, Enrollment2> items, final Set<String> linkedTranscriptItems,
         final Set<String> visibleKeys,
         final TreeIndex<Enrollment2> componentList, final TreeNode<Enrollment2> node, final TranscriptTable table,
         final boolean forTerms)
   {
      final Enrollment2 transcriptItem = node.itemIdParam;

      if (this.shouldInclude(transcriptItem, table, forTerms, linkedTranscriptItems))
      {
         if (forTerms)
         {
            visibleKeys.add(transcriptItem.getKey());
         }

         items.put(transcriptItem.getKey(), transcriptItem);
      }

      // recursively add the components of any type of item
      for (final TreeNode<Enrollment2> currentChild : node.children)
      {
         this.collectItem(items, linkedTranscriptItems, visibleKeys, componentList, currentChild, table, forTerms);
      }
   }

   private boolean shouldInclude(final Enrollment2 itemInTranscript, final TranscriptTable table, final boolean forTerms,
         final Set<String> linkedTranscriptItems)
   {
      // for shared items, the item and the linked item it points to differ
      Enrollment2 containerItem = itemInTranscript;

      if (itemInTranscript.getStatus() == CourseStatus.SHARED)
      {
         if ((StringUtils.isNotBlank(itemInTranscript.getLinkedKey())))
         {
            containerItem = table.getItem(itemInTranscript.getLinkedKey());
         }

         if (containerItem == null)
         {
            return false;
         }
      }

      if (itemInTranscript.getType() == NavPage.TERM)
      {
         return this.shouldIncludeLinked(containerItem, itemInTranscript, forTerms, linkedTranscriptItems);
      }
      return this.shouldIncludeStandalone(containerItem, itemInTranscript, forTerms, linkedTranscriptItems);
   }

   private boolean shouldIncludeLinked(final Enrollment2 containerItem, final Enrollment2 itemInTranscript, final boolean forTerms,
         final Set<String> linkedTranscriptItems)
   {
      if (itemInTranscript.getFilter().isVisible())
      {
         if ((containerItem != null) && !containerItem.getFilter().isVisible() && forTerms)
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

   private boolean shouldIncludeStandalone(final Enrollment2 containerItem, final Enrollment2 itemInTranscript, final boolean forTerms,
         final Set<String> linkedTranscriptItems)
   {
      if (containerItem == null)
      {
         return false;
      }

      if (CourseStatus.isAlwaysShown(containerItem.getStatus()))
      {
         return true;
      }

      if (CourseStatus.isHidden(containerItem.getStatus()))
      {
         return false;
      }

      if (containerItem.getFilter().isVisible())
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

   private Map<String, LearningObject> loadBundlesFor(final Connection conn,
         final Collection<Enrollment2> items)
   {
      final Map<String, LearningObject> bundles = Maps.newHashMap();

      final Set<String> loTranslationKeys = Sets.newHashSet();

      // First, pull up the language bundles of the catalog items that are already cached
      final Map<String, Course> catalogItemsXlationCache = this.context != null && this.context.getCatalogCache() != null
            ? this.context.getCatalogCache().getItems(
                  items.stream().map(CourseItemCache::getTranscriptKey).collect(Collectors.toSet()))
            : ImmutableMap.of();

      for (final Enrollment2 currentItem : items)
      {
         final String clonedId = currentItem.getClonedId();
         final String targetLanguageCode = currentItem.getLanguage();

         if (catalogItemsXlationCache.containsKey(clonedId))
         {
            for (final LearningObject currentXlation : catalogItemsXlationCache
                  .get(clonedId).getLanguageBundles())
            {
               if (currentXlation.getLanguage().equals(currentItem.getLanguage()))
               {
                  bundles.put(currentXlation.getLanguage(), currentXlation);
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

      if (!loTranslationKeys.isEmpty())
      {
         final Collection<LearningObject> additionalBundles = new LanguageBundleService(conn, null, null, null, null, null)
               .loadBundles(loTranslationKeys);
         for (final LearningObject currentBundle : additionalBundles)
         {
            bundles.put(currentBundle.getLanguage(), currentBundle);
         }
      }

      return bundles;
   }

   /**
    * Builds the course items for the items loaded from the transcript. It does
    * not cache the items that are created here.
    */
   private List<CourseItemWrapper> buildItems(final Map<String, Enrollment2> dbItemMap, final Set<String> completedCourseItems,
         final Set<String> visibleOverviews,
         final Set<String> linkedItems, final Map<String, LearningObject> bundles)
   {
      final List<CourseItemWrapper> courseItems = Lists.<CourseItemWrapper> newArrayList();

      for (final Enrollment2 transcriptItem : dbItemMap.values())
      {
         final String transcriptKey = transcriptItem.getKey();

         final boolean shouldProcess = completedCourseItems.contains(transcriptKey)
               || ((transcriptItem.getStatus() == CourseStatus.SHARED) && completedCourseItems.contains(transcriptItem.getLinkedKey()));

         final CourseEnrollment item = new CourseEnrollment();

         item.setKey(transcriptKey);
         item.setType(transcriptItem.getType());
         item.setClonedId(transcriptItem.getClonedId());
         item.setCourseId(transcriptItem.getCourseId());
         item.setStatus(transcriptItem.getStatus());
         item.setEnrollmentDate(transcriptItem.getEnrollmentDate());
         item.setCompletionDate(transcriptItem.getCompletionDate());
         item.setTitle(transcriptItem.getTitle());
         item.setExpiryDate(transcriptItem.getExpiryDate());
         item.setCompletionStatus(transcriptItem.getCompletionStatus());
         item.setLinkedKey(transcriptItem.getLinkedKey());
         item.setDataKey((String) StringUtils.defaultIfEmpty(transcriptItem.getDataKey(), transcriptItem.getKey()));
         item.setContentToken(transcriptItem.getContentToken());
         item.setAverageScore(Float.valueOf(transcriptItem.getAverageScore()));
         item.setAttemptCount(Integer.valueOf(transcriptItem.getAttemptCount()));
         item.setDueDate(transcriptItem.getDueDate());
         item.setIncluded(shouldProcess);
         item.setSequence(transcriptItem.getSequence());

         item.setTranscriptRecord(transcriptItem);
         item.setContentVersion(transcriptItem.getContentVersion());

         item.setLanguage(transcriptItem.getLanguage());
         item.setOriginalTitle(transcriptItem.getTitle());

         item.setVisible(linkedItems.contains(transcriptKey));
         item.setLinked(visibleOverviews.contains(transcriptKey));

         item.setTranslation(bundles.get(transcriptItem.getLanguage()));
         item.setDisplayOptions(transcriptItem.getDisplayOptions());

         this.applyRecordInfo(transcriptItem, item);
         courseItems.add(new CourseItemWrapper(item, shouldProcess));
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
   private void applyRecordInfo(final Enrollment2 record, final CourseEnrollment item)
   {
      Boolean wasTypical = null;
      int attemptNo = 0;

      if (record.getDataKey() != null && !record.getKey().equals(record.getDataKey()))
      {
         final TranscriptEntry parentItem = this.transcript.getEntry(record.getDataKey());

         if (parentItem.getLog() == null)
         {
            AbstractLogger.getLogger().error(
                  String.format(decodeString(20493, 26948),
                        record.getKey(), record.getDataKey()));
         }
         else
         {
            final Enrollment correctLog = (Enrollment) parentItem.getLog().getRecords().get(record.getClonedId(), record.getCourseId());

            if (correctLog != null)
            {
               wasTypical = correctLog.getTypical();
               attemptNo = correctLog.getAttemptNumber();
            }
         }
      }

      item.setAttemptNumber(attemptNo);
      item.setTypical(wasTypical);
   }

   /**
    * Removes retired sessions and other items not available to this user.
    * 
    * @param dbItems
    * @return the available items
    */
   private List<CourseItemWrapper> removeRetired(final List<CourseItemWrapper> dbItems, final Connection connection)
   {
      final Set<String> unavailableItems = Sets.newHashSet();
      final Multimap<String, CourseEnrollment> unavailableLinkedItems = HashMultimap.create();

      for (final CourseItemWrapper wrapper : dbItems)
      {
         final CourseEnrollment item = CourseItemWrapper.getItem(wrapper);

         final String itemForAccessChecks = item.getClonedId();
         final String linkedItem = item.getCourseId();

         if (item.getType() == NavPage.TERM)
         {
            if ((this.context != null) && (this.context.getCatalogCache() != null)
                  && this.context.getCatalogCache().containsItem(itemForAccessChecks))
            {
               final Optional<CourseSession> session = ((CourseRecord) this.context.getCatalogCache().getItem(itemForAccessChecks))
                     .findSession(linkedItem);
               if (session.isPresent() && (session.get().getAudience() == AudienceType.RETIRED))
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
         new SessionAvailabilityDao(connection).collectUnavailable(unavailableLinkedItems, unavailableItems);
      }

      // filter out the unavailable items
      final List<CourseItemWrapper> filteredItems = Lists.newArrayList();

      for (final CourseItemWrapper dbItem : dbItems)
      {
         if (!unavailableItems.contains(CourseItemWrapper.getItem(dbItem).getKey()))
         {
            filteredItems.add(dbItem);
         }
      }

      return filteredItems;
   }

   private void applyAiccFlags(final List<CourseItemWrapper> items, final Connection conn)
   {
      if (this.settings.isSequenced())
      {
         for (final CourseItemWrapper wrapper : items)
         {
            final CourseEnrollment item = CourseItemWrapper.getItem(wrapper);
            item.setAicc(item.isTracked());
         }
      }
      else
      {
         final Multimap<String, CourseEnrollment> aiccItems = HashMultimap.create();

         for (final CourseItemWrapper dbItem : items)
         {
            final CourseEnrollment item = CourseItemWrapper.getItem(dbItem);
            final String contentToken = item.getContentToken();

            if (!StringUtils.isEmpty(contentToken))
            {
               aiccItems.put(contentToken, item);
            }
         }

         // check all the items for if they are valid aicc items
         if (!aiccItems.isEmpty())
         {
            new AiccCourse().markAiccItems(aiccItems, conn);
         }
      }
   }

   /**
    * Saves the items whose type can be linked.
    * 
    * @param connection
    */
   private void saveLinkedCourses(final List<CourseItemWrapper> dbItems, final Connection connection)
   {
      final Multimap<String, CourseEnrollment> linkedItems = HashMultimap.create();

      for (final CourseItemWrapper dbItem : dbItems)
      {
         final CourseEnrollment item = CourseItemWrapper.getItem(dbItem);
         final String courseId = item.getLanguage();

         if (item.getType().isLinkable())
         {
            linkedItems.put(courseId, item);
         }
      }

      if (!linkedItems.isEmpty())
      {
         new LinkedCourseDao(connection).save(linkedItems);
      }
   }

   /**
    * Applies the cached catalog data to the items; items not in the catalog
    * cache are bucketed in groups and saved.
    * 
    * @param conn
    */
   private void persistItems(final List<CourseItemWrapper> dbItems, final Connection conn)
   {
      // Organize items by their type(s)
      final Multimap<String, CourseEnrollment> courseItems = HashMultimap.create();
      final Multimap<String, CourseEnrollment> translationItems = HashMultimap.create();
      final Multimap<String, CourseEnrollment> sessionItems = HashMultimap.create();
      final Multimap<String, CourseEnrollment> sCOIDs = HashMultimap.create();
      final Multimap<TermCourseKey, CourseEnrollment> aICCurls = HashMultimap.create();

      final Map<String, Course> catalogItemsCache = this.context == null || this.context.getCatalogCache() == null
            ? ImmutableMap.of()
            : this.context.getCatalogCache().getItems(
                  dbItems.stream().map(CourseItemCache::getItemKey).collect(Collectors.toSet()));

      for (final CourseItemWrapper dbItemWrapper : dbItems)
      {
         final CourseEnrollment dbItem = CourseItemWrapper.getItem(dbItemWrapper);
         final String clonedId = dbItem.getClonedId();
         final String translationId = dbItem.getLanguage();
         final String course = dbItem.getCourseId();

         final String tmpClonedId = clonedId;

         if (catalogItemsCache.containsKey(tmpClonedId))
         {
            final Course targetItem = catalogItemsCache.get(tmpClonedId);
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

            if (dbItem.getType() != NavPage.TERM)
            {
               sessionItems.put(course, dbItem);
            }
            else
            {
               sCOIDs.put(clonedId, dbItem);
               aICCurls.put(new TermCourseKey(clonedId, course), dbItem);
            }
         }
      }

      if (!courseItems.isEmpty())
      {
         final CourseDao dao = new CourseDao(conn);
         dao.save(courseItems);
         new CourseItemDao(conn).save(courseItems);
      }

      if (!translationItems.isEmpty())
      {
         new TranslationDao(conn, FieldLimits.OBJECT_LIMIT).save(translationItems);
      }

      if (!sessionItems.isEmpty())
      {
         new CourseSessionRepository(conn).save(sessionItems);
      }

      if (!sCOIDs.isEmpty())
      {
         new CourseScoDao(conn).save(sCOIDs);
      }

      if (!aICCurls.isEmpty())
      {
         new SessionAvailabilityDao(conn).save(aICCurls);
      }
   }

   public static void applyBundleSettings(final CourseEnrollment courseItem, final Course item)
   {
      final ApprovalInfo approvalInfo = new ApprovalInfo(item.getApprover(), item.getApprovalLevel());
      courseItem.setBundleSettings(item.getBundle(), approvalInfo, item.getProvider(), item.getDuration(), item.getCredits(), item.getCost());

   }

   /**
    * @param courseItem
    * @param targetCatalogItem
    */
   private void applyLanguageBundle(final CourseEnrollment courseItem, final Course targetCatalogItem)
   {
      for (final LearningObject currentXlation : targetCatalogItem.getLanguageBundles())
      {
         if (currentXlation.getLanguage().equals(courseItem.getLanguage()))
         {
            courseItem.setLocalizedName(currentXlation.getName());
            break;
         }
      }
   }

   /**
    * @param courseItem
    * @param targetCatalogItem
    */
   private void applyCgSettings(final CourseEnrollment courseItem, final Course targetCatalogItem)
   {
      if (targetCatalogItem instanceof CourseDetails)
      {
         final CourseDetails courseForSettings = (CourseDetails) targetCatalogItem;
         courseItem.setCgSettings(courseForSettings.getCompletionGroup(), courseForSettings.getCompletionType(),
               courseForSettings.getCompletionRule(), courseForSettings.getCompletionDate(), courseForSettings.getCompletionWeight());
      }
   }

   /**
    * @param courseItem
    * @param targetCatalogItem
    */
   private void applyHierarchySettings(final CourseEnrollment courseItem, final Course targetCatalogItem)
   {
      if (targetCatalogItem instanceof CourseRecord)
      {
         final CourseRecord enrollment = (CourseRecord) targetCatalogItem;
         courseItem.setHierarchySettings(enrollment.getHierarchyLevel(), enrollment.getHierarchyParent(), enrollment.getHierarchyOrder());
      }
   }

   public static void applyTrackingInfo(final CourseEnrollment courseItem, final Course targetCatalogItem)
   {
      if (targetCatalogItem instanceof CourseDetails)
      {
         final CourseDetails asCourse = (CourseDetails) targetCatalogItem;
         final CourseSection component = asCourse
               .getSection(courseItem.getCourseId());

         if (component != null)
         {
            final ComponentTracking tracking = component.getTracking();
            courseItem.setComponentInfo(component.getOwner().getID(), tracking, component
                  .getWeight(), component.getSequence());
         }
      }
   }

   public static void applyLearningPathInfo(final CourseEnrollment courseItem, final Course targetCatalogItem)
   {
      if (targetCatalogItem instanceof CourseRecord)
      {
         final CourseRecord asTerm = (CourseRecord) targetCatalogItem;
         final CourseSession component = asTerm
               .getSession(courseItem.getCourseId());

         if (component != null)
         {
            courseItem.setComponentInfo(component.getOwner().getID(), new ComponentTracking(null, null), 0, component.getSequence());
         }
      }
   }

   /**
    * Builds, saves and sorts the course items for the given transcript items.
    * 
    * @return the sorted items
    */
   public final List<CourseItemWrapper> buildItemList(final Connection conn,
         final Map<String, Enrollment2> dbItemMap, final Set<String> visibleOverviews,
         final Set<String> linkedItems,
         final Map<String, LearningObject> bundles, final TranscriptTable transcript)
   {
      // if we have no visible items, we're done
      if (dbItemMap == null || dbItemMap.size() == 0)
      {
         return Lists.newArrayList();
      }

      final List<CourseItemWrapper> dbItems = removeRetired(buildItems(
            dbItemMap,
            CLOSE_MARKER.loadVisibleKeys(this.context, conn, this.courseCode, transcript),
            visibleOverviews,
            linkedItems,
            bundles),
            conn);
      this.persistItems(dbItems, conn);
      this.saveLinkedCourses(dbItems, conn);
      this.applyAiccFlags(dbItems, conn);

      Collections.sort(dbItems, this.createComparator(this.settings.isSequenced()));
      CourseEnrollment.prepareAll(this.filterAndTransform(dbItems, ItemFilter.PINNED_ONLY, ImmutableMap.copyOf(dbItemMap), false));

      return dbItems;
   }

   /**
    * This method determines the sort order of the items in each course.
    * 
    * @param componentsOverrideContainer
    *           selects which of the two orderings is used.
    * @return
    */
   protected Comparator<CourseItemWrapper> createComparator(final boolean componentsOverrideContainer)
   {
      if (componentsOverrideContainer)
      {
         return new ComponentOrderComparator(this);
      }
      return new ContainerOrderComparator(this);
   }

   /**
    * Gets all items within this course which match the pinned filter.
    * 
    * @param connection
    * @param activeOnly
    *           if false, the items are additionally filtered.
    * @return
    */
   public final List<CourseEnrollment> getCourseItems(final Connection connection, final boolean activeOnly)
   {
      return this.filterItems(connection, activeOnly, ItemFilter.PINNED_ONLY, true);
   }
   
   /**
    * Get only the user's visible items.
    * @param connection
    * @param activeOnly
    * @return
    */
   public final List<CourseEnrollment> getVisibleItems(final Connection connection, final boolean activeOnly)
   {
      return this.filterItems(connection, activeOnly, ItemFilter.PINNED_ONLY, false);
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
   private final List<CourseEnrollment> filterItems(final Connection connection, final boolean showActiveOnly,
         final Set<ItemFilter> itemFilters, final boolean includeRetired)
   {
      this.ensureLoaded(connection);

      final List<CourseItemWrapper> source;
      if (showActiveOnly)
      {
         source = this.cachedItems;
      }
      else
      {
         source = CollectionUtil.filter(this.cachedItems, new ActiveItemPredicate(this));
      }

      return this.filterAndTransform(source, itemFilters, this.getSharedItems(), includeRetired);
   }

   private List<CourseEnrollment> filterAndTransform(final List<CourseItemWrapper> source, final Set<ItemFilter> itemFilters,
         final ImmutableMap<String, Enrollment2> sharedItems, final boolean includeRetired)
   {
      return FluentIterable.from(source)
            .filter(new ItemFilterPredicate(this, includeRetired, sharedItems, itemFilters))
            .transform(new UnwrapItemFunction(this))
            .toList();
   }

   /**
    * @param item
    * @param includeRetired
    * @return
    */
   private boolean isEnrollable(final CourseItemWrapper item, final boolean includeRetired)
   {
      return includeRetired && (CourseItemWrapper.getItem(item).isRetired() || CourseItemWrapper.getItem(item).isExpired());
   }

   /**
    * @param item
    * @param sharedItems
    * @param linkedItems
    * @return
    */
   private boolean isLinkedAllowed(final CourseItemWrapper item, final ImmutableMap<String, Enrollment2> sharedItems,
         final Set<ItemFilter> linkedItems)
   {
      Enrollment2 linkedRecord = CourseItemWrapper.getItem(item).transcriptRecord;

      // shared items are checked against the record they link to
      if ((CourseStatus.SHARED == CourseItemWrapper.getItem(item).getStatus()) && (sharedItems != null) &&
            sharedItems.containsKey(CourseItemWrapper.getItem(item).getLinkedKey()))
      {
         linkedRecord = sharedItems.get(CourseItemWrapper.getItem(item).getLinkedKey());
      }

      return (linkedRecord != null) ? linkedItems.contains(linkedRecord.getFilter()) : true;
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
   public CourseEnrollment findItemByCodeWithBundle(final Connection connection, final String code,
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
   public CourseEnrollment findItemByCode(final Connection connection, final String code)
   {
      return this.findItemByCodeFiltered(connection, code, ItemFilter.PINNED_ONLY);
   }

   /**
    * @param connection
    * @param code
    * @param filters
    * @return
    */
   public CourseEnrollment findItemByCodeFiltered(final Connection connection, final String code, final Set<ItemFilter> filters)
   {
      if (code == null)
      {
         return null;
      }

      for (final CourseEnrollment currentCourseItem : this.filterItems(connection, true, filters, true))
      {
         if (code.equals(currentCourseItem.code))
         {
            return currentCourseItem;
         }
      }

      for (final CourseEnrollment currentStandaloneItem : this.standaloneItems)
      {
         if (code.equals(currentStandaloneItem.code))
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
   public CourseEnrollment findItemByKeyWithBundle(final Connection connection, final String key,
         @Deprecated final ResourceBundle bundle)
   {
      return this.findItemByKey(connection, key);
   }

   public CourseEnrollment findItemByKey(final Connection conn, final String targetKey)
   {
      final CourseEnrollment matchingVisibleItem = matchByKey(targetKey, this.getVisibleItems(conn, true));
      if (matchingVisibleItem != null)
      {
         return matchingVisibleItem;
      }

      return matchByKey(targetKey, this.standaloneItems);
   }

   public final CourseEnrollment findItemByKeys(final Connection conn, final String tocClonedId,
         final String tocVersion,
         final String courseId, @Deprecated final ResourceBundle bundle)
   {
      // try the visible items first
      final CourseEnrollment visible = matchItem(tocClonedId, tocVersion, courseId, this.getVisibleItems(conn,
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
   private static final CourseEnrollment matchItem(final String clonedId, final String version, final String courseId,
         final List<CourseEnrollment> itemList)
   {
      if (StringUtils.isBlank(clonedId))
      {
         return null;
      }

      for (final CourseEnrollment courseItem : itemList)
      {
         if (clonedId.equals(courseItem.clonedId))
         {
            if (version == null)
            {
               if ((courseItem.version == null) && (courseId == null) && (courseItem.getLinkedCourseId() == null))
               {
                  return courseItem;
               }
            }
            else if (version.equals(courseItem.version))
            {
               if ((courseId != null) && courseId.equals(courseItem.getLinkedCourseId()))
               {
                  return courseItem;
               }
            }
            else if ((courseItem.getCourseId() != null) && courseItem.getCourseId().equals(courseId))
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
   private final CourseEnrollment matchByKey(final String targetId, final List<CourseEnrollment> itemList)
   {
      if (targetId == null)
      {
         return null;
      }

      for (final CourseEnrollment currentItem : itemList)
      {
         if (targetId.equals(currentItem.clonedId))
         {
            if (currentItem.version == null)
            {
               if (currentItem.getLinkedCourseId() == null)
               {
                  return currentItem;
               }
            }
            else
            {
               if (currentItem.getLinkedCourseId() != null)
               {
                  if (currentItem.isOriginal())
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
      this.updateItemList(!this.settings.isSequenced());
   }

   /**
    * Updates the item list - rebuilds the list of sorted items.
    * 
    * @param executeLinkAndClone
    *           if true, the list is copied.
    */
   private final void updateItemList(final boolean executeLinkAndClone)
   {
      this.sortedItems = null;

      if ((this.cachedItems == null) || this.cachedItems.isEmpty())
      {
         return;
      }

      final List<CourseEnrollment> items = (executeLinkAndClone)
            ? CollectionUtil.copyOf(this.buildSortedItems())
            : this.buildSortedItems();

      this.sortedItems = items;
   }

   private final List<CourseEnrollment> buildSortedItems()
   {
      return this.filterAndTransform(this.cachedItems, ItemFilter.PINNED_ONLY, this.getSharedItems(), false);
   }

   private final void linkItems(final Connection connection)
   {
      if (this.cachedItems != null)
      {
         final ImmutableListMultimap<Optional<String>, CourseItemWrapper> topLevelItems = Multimaps.index(this.cachedItems,
               new ParentIdFunction(this));
         final ImmutableListMultimap<Optional<String>, CourseItemWrapper> components = Multimaps.index(this.cachedItems,
               new ItemIdFunction(this));

         final List<CourseItemWrapper> finalList = new ArrayList<CourseItemWrapper>();

         for (final CourseItemWrapper topLevelItem : this.cachedItems)
         {
            // Only add the item with its children if it has no parent ID, or its parent isn't in the list
            if (!CourseItemWrapper.getItem(topLevelItem).getParentId().isPresent()
                  || !components.containsKey(CourseItemWrapper.getItem(topLevelItem).getParentId().get()))
            {
               addWithChildren(finalList, topLevelItem, topLevelItems);
            }
         }

         this.cachedItems = finalList;
      }
   }

   static private void addWithChildren(final List<CourseItemWrapper> itemList, final CourseItemWrapper courseItem,
         final ImmutableListMultimap<Optional<String>, CourseItemWrapper> listOfItemsForEachSection)
   {
      itemList.add(courseItem);

      // merge in the sorted children of this item
      for (final CourseItemWrapper itemWrapperToAdd : new SectionOrdering()
            .immutableSortedCopy(listOfItemsForEachSection.get(Optional.of(CourseItemWrapper.getItem(courseItem).code))))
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
   public final List<CourseEnrollment> getAllItems(final Connection connection,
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
   public final List<CourseEnrollment> getSortedCourseItems(final Connection connection)
   {
      this.ensureLoaded(connection);

      return this.sortedItems;
   }

   /**
    * Enrolls a user in the given course item, assuming none already exists.
    * 
    * @return A course enrollment record for the requested item.
    * @throws AppException
    *            no item could be found for the enrollment.
    */
   public final CourseEnrollment enrollInItem(final ContextManager managerInstance,
         final Connection connection, final UserAssignment assignment, final String courseId, final String clonedId,
         final NavPage type, final ConnectionLock connectionLock)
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
    * @throws AppException
    *            no item could be found for the enrollment.
    */
   public final CourseEnrollment enrollInItemWithId(final ContextManager managerInstance,
         final Connection connection, final UserAssignment assignment, final String courseId, final String clonedId,
         final NavPage type, final ConnectionLock connectionLock, final String id)
   {
      final String key = courseId + clonedId;

      // Check if the item is already in the cache, if it is, return it, otherwise, perform the enrollment.
      final CourseEnrollment cachedItem = this.itemsByKey.get(key);
      if (cachedItem != null)
      {
         return cachedItem;
      }
      String enrollmentId = id;

      // Check if there is already an enrollment record for this user
      if (id.equals(""))
      {
         enrollmentId = new EnrollmentDao(
               connection, managerInstance.getCatalogCache())
                     .findEnrollmentId(assignment.getUserId(), courseId, clonedId, type,
                           CourseStatus.ADMINISTRATIVE_ENTRY.ordinal());

         // if there was no enrollment record, create one
         if (enrollmentId == null)
         {
            enrollmentId = this.createEnrollmentRecord(managerInstance, connection, assignment, courseId, clonedId, type, connectionLock);
         }
      }

      final CourseEnrollment requestedItem = this.loadCatalogItem(connection, courseId, clonedId, type, enrollmentId);

      if (requestedItem != null)
      {
         this.itemsByKey.put(key, requestedItem);

         return requestedItem;
      }

      throw new AppException(decodeString(20488, -23909) + courseId
            + decodeString(20492, 28830)
            + clonedId);
   }

   /**
    * Creates an enrollment record for the user and commits it.
    * 
    * @return the id of the new enrollment, or null if the enrollment failed.
    */
   public final String createEnrollmentRecord(final ContextManager managerInstance,
         final Connection connection, final UserAssignment assignment, final String courseId, final String clonedId,
         final NavPage type, final ConnectionLock connectionLock)
   {
      try
      {
         if (connection.getAutoCommit())
         {
            connection.setAutoCommit(false);
         }

         final Course requestedProduct = managerInstance.getCatalogCache()
               .loadItem(connection, courseId);

         if (requestedProduct.getType() != type)
         {
            throw new IllegalArgumentException();
         }

         final EnrollmentRecord enrollmentResponse = new EnrollmentRecord(assignment,
               requestedProduct,
               clonedId, requestedProduct.getPrice(assignment, clonedId, connection), managerInstance.getLocale(),
               assignment.getUserId());

         // Roll back the changes if we didn't manage to save a record
         if (managerInstance.getEnrollmentService().enroll(connection, enrollmentResponse))
         {
            connection.commit();
            return enrollmentResponse.getEnrollmentId();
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
    * Create a CourseEnrollment object for a catalog item.
    * 
    * @param connection
    * @param id
    *           identifier of the enrollment.
    */
   public final CourseEnrollment loadCatalogItem(final Connection connection, final String courseId,
         final String clonedId,
         final NavPage type, final String id)
   {
      final Set<Integer> challengeItems = CLOSE_MARKER.loadAccessKeys(this.context, connection, this.courseCode);
      if (type == NavPage.TERM)
      {
         final KeywordQuery query = new KeywordQuery(
               getQueryName(),
               new StringParam(courseId),
               new StringParam(clonedId),
               new StringParam(this.courseCode));

         return query.querySingle(decodeString(20490, 20545), connection,
               new TermRowHandler(this, challengeItems, id, type, courseId, clonedId));
      }

      final KeywordQuery sessionQuery = new KeywordQuery(getQueryPrefix(), new StringParam(courseId),
            new StringParam(clonedId), new StringParam(id));

      return sessionQuery.querySingle(decodeString(20495, 23766), connection,
            new EnrollmentRowHandler(this, challengeItems, id, type, courseId, clonedId));
   }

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
    * Marks the given CourseEnrollment as modified and rebuilds the sorted
    * items.
    * 
    * @param item
    *           CourseEnrollment representing the enrollment being updated.
    */
   public final void updateStatus(final CourseEnrollment item)
   {
      if (item == null)
      {
         return;
      }

      item.setLastModified(Clock.now());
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
   public final List<CourseEnrollment> applyProgress(final Connection connection,
         final ContextResolver responseHelper, @Deprecated final ResourceBundle bundle, final boolean recalculate)
   {
      this.ensureLoaded(connection);

      if ((this.cachedItems != null) && !this.cachedItems.isEmpty())
      {
         for (final CourseEnrollment currentItem : this.sortedItems)
         {
            currentItem.setProgress(responseHelper.getProgress(connection, currentItem.clonedId));

            if (recalculate)
            {
               currentItem.recalculate(connection);
            }
         }
      }

      return new ProgressOrdering(this).sortedCopy(this.buildSortedItems());
   }

   public final List<CourseEnrollment> getFilteredItems(final ResourceBundle bundle, final boolean checkResult,
         final Connection connection,
         final boolean diplayPastCourses, final boolean showSharedItemGroup)
   {
      final List<CourseEnrollment> items = this.getSortedCourseItems(connection);

      if (items == null)
      {
         return Collections.emptyList();
      }
      return CollectionUtil.filter(
            items,
            new DisplayFilterPredicate(this, showSharedItemGroup, checkResult, diplayPastCourses, connection));
   }

   public final boolean hasItems(final Connection connection, @Deprecated final ResourceBundle bundle)
   {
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
   public static final CourseEnrollment findItemInCourse(final Connection conn, final CourseItemCache cache,
         @Deprecated final ResourceBundle bundle, final String targetItemId)
   {
      if (cache == null)
      {
         return null;
      }

      final Iterable<CourseEnrollment> itemList = Iterables.filter(cache.getVisibleItems(conn, true),
            new MatchingItemPredicate(targetItemId));

      // mark associated items available for display
      for (final CourseEnrollment item : itemList)
      {
         if (item.getStatus() == CourseStatus.SHARED)
         {
            final CourseEnrollment linkedItem = cache.findItemByCode(conn, item.getLinkedKey());

            if (linkedItem != null)
            {
               linkedItem.setDisplayable(true);
            }
         }
      }

      final Iterable<CourseEnrollment> separatedItems = Iterables.filter(itemList,
            new PrimaryItemPredicate());

      if (Iterables.isEmpty(separatedItems))
      {
         return null;
      }
      return ListHelper.first(separatedItems);
   }

   /**
    * Retrieves the course item where the ID matched and the course enrollment
    * needs a session to be selected.
    * 
    * @return The matching item, or null if none is found.
    */
   public CourseEnrollment findSessionItem(final Connection conn, @Deprecated final ResourceBundle bundle,
         final String clonedId)
   {
      for (final CourseEnrollment courseItem : this.getVisibleItems(conn, true))
      {
         if ((courseItem.getStatus() == CourseStatus.SELECT_SESSION_NEEDED) && courseItem.clonedId.equals(clonedId))
         {
            return courseItem;
         }
      }

      return null;
   }

   /**
    * Submit selected items to the DB via the EnrollmentDao.
    * 
    * @param managerInstance
    * @param connection
    */
   public void submitSelectedItems(final ContextManager managerInstance, final Connection connection,
         final ConnectionLock connectionLock, final String triggerCourseId, final SignatureInfo signature, final SessionOrigin origin)
   {
      final List<String> subscriptionCandidates = this.collectSubscriptionKeys(connection,
            connectionLock, triggerCourseId, signature,
            this.getVisibleItems(connection, true));

      if (subscriptionCandidates.size() > 0)
      {
         final EnrollmentDao enrollmentDao = new EnrollmentDao(connection, managerInstance.getCatalogCache());

         enrollmentDao.subscribe(subscriptionCandidates, managerInstance.getRequestContext(),
               signature,
               managerInstance.getUserId(), origin);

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
         final ConnectionLock connectionLock, final String triggerCourseId, final SignatureInfo signature,
         final List<CourseEnrollment> courseItems)
   {
      final List<String> solutionSoFar = new ArrayList<String>();

      for (final CourseEnrollment courseItem : courseItems)
      {
         final boolean haveAGoodReasonToIgnoreThisItem = !((!Validate.isBlank(courseItem.getLinkedKey())
               && courseItem.getLinkedKey().equals(triggerCourseId)) || courseItem.code.equals(triggerCourseId))
               || Validate.isBlank(courseItem.getSubItemCode()) || triggerCourseId.equals(courseItem.getSubItemCode());

         if (haveAGoodReasonToIgnoreThisItem)
         {
            continue;
         }
         else
         {
            final CourseEnrollment subItem = this.findItemByCode(connection, courseItem.getSubItemCode());

            if (subItem == null || subItem.getStatus() != CourseStatus.NOT_STARTED)
            {
               continue;
            }

            subItem.setStatus(CourseStatus.IN_PROCESS);

            // mark this as selected
            solutionSoFar.add(courseItem.getSubItemCode());

            connectionLock.register(connection, LogCategory.TRANSCRIPT, subItem.code);

            if (Eligibility.isEligible(connection, connectionLock.getId(), null))
            {
               connectionLock.register(connection, LogCategory.SUBSCRIPTION, subItem.code);
            }

            // the sub item's own sub items are handled the same way
            solutionSoFar.addAll(this.collectSubscriptionKeys(connection, connectionLock, subItem.code, signature, courseItems));
         }
      }

      return solutionSoFar;
   }

   public List<AttemptDao> getBundlesFor(final Connection connection, final String courseId)
   {
      if (this.bundlesByItem == null)
      {
         this.bundlesByItem = AttemptDao.loadAllByCourse(connection, this.courseCode);
      }

      return this.bundlesByItem.get(courseId);
   }

   /**
    * Clears the cached bundles and notifies the cache of the change.
    */
   public void reset()
   {
      this.bundlesByItem = null;
      this.context.getCatalogCache().notifyChange(this.courseCode, CacheEvent.LOAD, this);
   }

   private ImmutableMap<String, Enrollment2> getSharedItems()
   {
      return this.loaded ? this.transcriptItems : null;
   }

   public Optional<Enrollment2> findTranscriptItem(final Connection conn, final String targetKey)
   {
      final Map<String, Enrollment2> sharedItems = this.getSharedItems();

      if (sharedItems != null)
      {
         final Enrollment2 retVal = sharedItems.get(targetKey);
         if (retVal != null)
         {
            return Optional.of(retVal);
         }
      }

      return new EnrollmentDao(conn).findByKey(targetKey);
   }

   public ImmutableMap<String, Enrollment2> loadItemsByKeys(final Connection conn, Collection<String> keylist)
   {
      if (keylist.isEmpty())
      {
         return ImmutableMap.of();
      }

      if (!(keylist instanceof Set))
      {
         keylist = new TreeSet<String>(keylist);
      }

      final ImmutableMap.Builder<String, Enrollment2> items = ImmutableMap.<String, Enrollment2> builder();

      ImmutableMap<String, Enrollment2> sharedItems;

      if ((sharedItems = this.getSharedItems()) == null)
      {
         final String[] loadKeys = keylist.toArray(new String[keylist.size()]);

         final EnrollmentDao transcriptFetcher = new EnrollmentDao(conn);

         for (final Enrollment2 currentItem : transcriptFetcher.loadByKeys(loadKeys))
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
            final EnrollmentDao missingItemFetcher = new EnrollmentDao(conn);

            for (final Enrollment2 currentItem : missingItemFetcher
                  .loadByKeys(missingItems.toArray(new String[missingItems.size()])))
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
   public ImmutableMap<String, Enrollment2> loadItemsByKeysMerged(final Connection conn, final Collection<String> keylist)
   {
      if (keylist.isEmpty())
      {
         return ImmutableMap.of();
      }

      final ImmutableMap<String, Enrollment2> sharedItems = this.getSharedItems();
      if (sharedItems == null)
      {
         return new EnrollmentDao(conn).loadMapByKeys(keylist);
      }

      // copy, because the keys of cached items are removed from it
      final Collection<String> refinedKeys = new TreeSet<String>(keylist);
      final Map<String, Enrollment2> items = new HashMap<String, Enrollment2>();

      for (final Enrollment2 item : Maps.filterKeys(sharedItems, Predicates.in(refinedKeys)).values())
      {
         final String targetNid = item.getLinkedKey();

         if (null != targetNid)
         {
            final Enrollment2 linkedItem = sharedItems.get(targetNid);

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

      final Map<String, Enrollment2> dbItemMap = new EnrollmentDao(conn)
            .loadMapByKeys(refinedKeys);

      items.putAll(dbItemMap);

      return ImmutableMap.copyOf(items);
   }

   /**
    * @return the learningPathList
    */
   public List<LearningPathEntry> getLearningPaths()
   {
      return this.learningPathList;
   }

   /**
    * @param learningPathList
    *           the learningPathList to set
    */
   public void setLearningPaths(final List<LearningPathEntry> learningPathList)
   {
      this.learningPathList = learningPathList;
   }

   private LearningObject mapRow(final ResultSet set) throws SQLException
   {
      return TranslationRowMapper.mapRow(set);
   }

   public void setLearningPath(final LearningPath learningPath)
   {
      this.learningPathSupplier = Suppliers.ofInstance(learningPath);
   }

   public void setLearningPathSupplier(final Supplier<LearningPath> learningPathSupplier)
   {
      this.learningPathSupplier = learningPathSupplier;
   }

   public void setLearningPathAndNotify(final LearningPath learningPath, final ContextManager contextManager)
   {
      this.learningPathSupplier = Suppliers.ofInstance(learningPath);

      contextManager.getCatalogCache().notifyChange(this.courseCode, CacheEvent.UPDATE, learningPath);
   }

   public LearningPath getLearningPath()
   {
      return this.learningPathSupplier != null ? this.learningPathSupplier.get() : null;
   }

   public CatalogIndex getCatalog(final ContextManager context, final Connection connection)
   {
      if (this.catalogCache == null)
      {
         this.catalogCache = new CatalogIndex(context, connection, this.courseCode);
      }

      return this.catalogCache;
   }

   public CourseSettings getSettings()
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

   public void setSettings(final CourseSettings settings)
   {
      this.settings = settings;
   }

   public List<CourseEnrollment> getSortedItems()
   {
      return sortedItems;
   }

   public void setSortedItems(final List<CourseEnrollment> sortedItems)
   {
      this.sortedItems = sortedItems;
   }

   public List<CourseItemWrapper> getItemWrappers()
   {
      return this.cachedItems;
   }

   private static String getItemKey(final CourseItemWrapper wrapper)
   {
      return CourseItemWrapper.getItem(wrapper).getClonedId();
   }

   private static String getTranscriptKey(final Enrollment2 e2)
   {
      return e2.getClonedId();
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
         position++;
         final String chunk = data.substring(position, position + chunkLength);
         target[count++] = decodeChunk(chunk, salt);

         position += chunkLength;
         if (position >= length)
         {
            return count;
         }
         chunkLength = data.charAt(position);
      }
   }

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

      return new String(chars).intern();
   }

   private static String decodeString(final int id, final int key)
   {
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

         int evenMask = (key & 0xff) - seed;
         if (evenMask < 0)
         {
            evenMask += 256;
         }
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
               evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
            }
            else
            {
               chars[i] = (char) (chars[i] ^ oddMask);
               oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
            }
         }

         DECODED_STRINGS[index] = new String(chars).intern();
      }

      return DECODED_STRINGS[index];
   }
}
