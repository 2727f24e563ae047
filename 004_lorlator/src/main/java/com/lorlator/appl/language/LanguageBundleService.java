package com.lorlator.appl.language;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.adapters.courseware.lti.LTIToolLauncherFactory;
import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.adapters.courseware.resource.RusticiEngineLauncherFactory;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.CachedObject;
import com.lorlator.appl.BundleField;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.content.ContentItem;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseRevision;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.resource.Archiver;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.TitleFormatArgs;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.appl.FieldDao;
import com.lorlator.dao.appl.LearningObjectDao;
import com.lorlator.dao.appl.OptionDao;
import com.lorlator.dao.appl.OptionRecord;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.course.CatalogItemDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseRevisionDao;
import com.lorlator.dao.appl.course.TranscriptItem;
import com.lorlator.dao.content.BundleKey;
import com.lorlator.dao.content.CourseQuery;
import com.lorlator.dao.content.LanguageRecord;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LearningObjectContentDao;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.TextEntryDao;
import com.lorlator.dao.content.ValueEntry;
import com.lorlator.export.ExportRecord;
import com.lorlator.launch.GroupMembership;
import com.lorlator.launch.Launcher;
import com.lorlator.log.audit.AuditTrail;
import com.lorlator.objects.ObjectType;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.LocalizedMessage;

import java.io.File;
import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class LanguageBundleService extends AbstractLanguageManager
{
   private final AccessContext catalogCache;
   private final UserSession session;
   private final ActionSession indexer;

   private final TitleFormatArgs launchContext;
   private final List<RegradeParams> options;
   private final String sessionKey;

   private static final String[] ENCODED_STRINGS;
   private static final String[] DECODED_STRINGS;

   // Unpacks the encoded string table used by decode(int, int)
   static
   {
      String[] table = new String[13];
      int count = 0;
      String packed = "";
      int packedLength = ""
            .length();
      char chunkLength = '-';
      int offset = -1;
      outer:
      while (true)
      {
         int seed = 78;
         offset++;
         String chunk = packed.substring(offset, offset + chunkLength);
         int pass = -1;
         while (true)
         {
            int currentPass = pass;
            int previousPass = pass;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int position = 0;
            int limit = charCount;
            char[] buffer = chars;
            int key = seed;
            int pending;
            if (charCount <= 1)
               pending = 0;
            else
               pending = 1;
            while (true)
            {
               if (pending != 0)
               {
                  int currentLimit = limit;
                  char[] currentBuffer = buffer;
                  int currentKey = key;
                  limit = currentLimit;
                  if (currentLimit <= position)
                  {
                     String decoded = new String(buffer).intern();
                     int lastLimit = limit;
                     switch (currentPass)
                     {
                        case 0:
                           table[count++] = decoded;
                           if ((offset += chunkLength) < packedLength)
                           {
                              chunkLength = packed.charAt(offset);
                              break;
                           }
                           ENCODED_STRINGS = table;
                           DECODED_STRINGS = new String[13];
                           break outer;
                        default:
                           table[count++] = decoded;
                           if ((offset += chunkLength) < packedLength)
                           {
                              chunkLength = packed.charAt(offset);
                              continue outer;
                           }
                           packed = "";
                           packedLength = ""
                                 .length();
                           chunkLength = '\u0007';
                           offset = -1;
                           break;
                     }
                     seed = 255;
                     offset++;
                     chunk = packed.substring(offset, offset + chunkLength);
                     pass = 0;
                     break;
                  }
                  pending = 0;
                  continue;
               }
               int mixKey = key;
               char[] target = buffer;
               int index = position;
               while (true)
               {
                  char[] output = target;
                  int outputIndex = index;
                  int baseKey = mixKey;
                  char current = target[index];
                  int salt;
                  switch (position % 7)
                  {
                     case 0:
                        salt = 1;
                        break;
                     case 1:
                        salt = 191;
                        break;
                     case 2:
                        salt = 21;
                        break;
                     case 3:
                        salt = 247;
                        break;
                     case 4:
                        salt = 135;
                        break;
                     case 5:
                        salt = 46;
                        break;
                     default:
                        salt = 254;
                        break;
                  }
                  output[outputIndex] = (char) (current ^ (baseKey ^ salt));
                  position++;
                  if (key != 0)
                  {
                     pending = 1;
                     break;
                  }
                  mixKey = key;
                  target = buffer;
                  index = key;
               }
            }
         }
      }
   }

   public LanguageBundleService(TransactionContext tc)
   {
      this(tc.getConnection(), tc.getContextManager(), tc.getUserSession());
   }

   public LanguageBundleService(Connection conn, ContextManager cm, UserSession userSession)
   {
      this(conn, cm.getAssessmentContext(), cm.getAccessContext(), userSession, cm.getSearchSettings(), null);
   }

   public LanguageBundleService(Connection conn, AssessmentContext ac, AccessContext catalogCache, UserSession userSession, ActionSession indexer, PermittedObjectPool pool)
   {
      this(conn, ac, catalogCache, userSession, indexer, pool, null);
   }

   public LanguageBundleService(Connection conn, AssessmentContext ac, AccessContext catalogCache, UserSession userSession, ActionSession indexer, PermittedObjectPool pool, TitleFormatArgs launchContext)
   {
      this(conn, ac, catalogCache, userSession, indexer, pool, launchContext, Collections.emptyList());
   }

   public LanguageBundleService(Connection conn, AssessmentContext ac, AccessContext catalogCache, UserSession userSession, ActionSession indexer, PermittedObjectPool pool, TitleFormatArgs launchContext, List<RegradeParams> options)
   {
      this(conn, ac, catalogCache, userSession, indexer, pool, launchContext, options, null);
   }

   public LanguageBundleService(Connection conn, AssessmentContext ac, AccessContext catalogCache, UserSession userSession, ActionSession indexer, PermittedObjectPool pool, TitleFormatArgs launchContext, List<RegradeParams> options, String sessionKey)
   {
      super(conn, ac, new LearningObjectContentDao(conn), pool);
      this.catalogCache = catalogCache;
      this.indexer = indexer;
      this.session = userSession;
      this.launchContext = launchContext;
      this.options = options;
      this.sessionKey = sessionKey;
   }

   @Override
   protected LearningObjectContentDao getDao()
   {
      return (LearningObjectContentDao)super.getDao();
   }

   @Override
   protected ObjectType getType()
   {
      return ObjectType.LEARNING_OBJECT;
   }

   protected LearningObjectContent applyValue(LearningObjectContent lobject, String value) throws MessageException
   {
      String token = AbstractLanguageManager.controlToken();
      if (StringUtils.isNumeric(value))
      {
         lobject.setPosition(Integer.parseInt(value));
         if (token == null)
            return lobject;
      }

      lobject.setDescription(value);
      return lobject;
   }

   protected void saveLearningObject(LearningObjectContent currentFile, boolean propagation, boolean provider, boolean saveUty) throws MessageException
   {
      saveBundleDetails(currentFile, propagation, provider, saveUty);

      if (propagation)
      {
         CachedObject bundle = getBundle(currentFile);
         updateBundles(currentFile, bundle, null);
      }
   }

   /** True if file and prevFile are sufficiently different in regard to cached courses. */
   private boolean isChanged(LanguageRecord file, LanguageRecord prevFile)
   {
      return prevFile == null ||
            !Objects.equal(file.getContentId(), prevFile.getContentId()) ||
            !Objects.equal(Course.typeOf(file.getLaunchType(), file.getContentFormat()), Course.typeOf(prevFile.getLaunchType(), prevFile.getContentFormat())) ||
            !Objects.equal(file.getSettings().version, prevFile.getSettings().version) ||
            !Objects.equal(file.getSettings().format, prevFile.getSettings().format) ||
            !Objects.equal(file.getSettings().path, prevFile.getSettings().path) ||
            !Objects.equal(file.getLaunchParameters((Connection)null), prevFile.getLaunchParameters((Connection)null)) ||
            !Objects.equal(file.getVersion(), prevFile.getVersion());
   }

   /** Update bundles cached in live courses. */
   public void updateBundles(LearningObjectContent file, CachedObject confirmedBundle, CachedObject prevBundle)
   {
      updateBundlesAndIndex(file, confirmedBundle, prevBundle, true);
   }

   /** Update bundles cached in live courses. */
   public void updateBundlesAndIndex(LearningObjectContent file, CachedObject confirmedBundle, CachedObject prevBundle, boolean update)
   {
      if (update)
      {
         CachedObject.updateIndexEntry(getConnection(), indexer, file, file.getSignature());
      }

      if (Module.isCourse(confirmedBundle.getMode()))
      {
         CourseQuery courseQuery = new CourseQuery(getConnection());
         LanguageRecord proposedFile = file.getParent();
         LanguageRecord currentFile = courseQuery.findByBundleId(file.getBundleId());

         applyTargetChange(proposedFile, confirmedBundle, file.getSignature(), currentFile);

         if (isChanged(proposedFile, currentFile))
         {
            CourseRevisionDao courseRevisionDao = new CourseRevisionDao(getConnection());
            int oldType = Course.typeOf(proposedFile.getLaunchType(), proposedFile.getContentFormat());
            courseRevisionDao.updateRevisions(proposedFile.getContentId(), oldType, proposedFile.getSettings().version.intValue(), proposedFile.getSettings().format, proposedFile.getSettings().path, proposedFile.getLaunchParameters((Connection)null), file.getSignature(), proposedFile.getVersion());
         }

         if (file.isParent())
         {
            Course prevCourse = (Course)confirmedBundle;
            copyCourseFields(prevCourse, file.getParent());
            prevCourse.setObjectives(file.getObjectives());
            prevCourse.update(getConnection(), (AuditTrail)null, (Course)prevBundle);
         }

         if (!Objects.equal(proposedFile, currentFile))
            courseQuery.update(proposedFile);
      }
   }

   private void saveBundleDetails(LearningObjectContent file, boolean propagation, boolean provider, boolean saveUty) throws MessageException
   {
      String token = AbstractLanguageManager.controlToken();
      if (!options.contains(RegradeParams.TURBO_SAVE))
      {
         saveOptionEntries(file);
         saveFieldEntries(file);

         // save bundle metadata
         super.saveLearningObject(file, propagation, provider, saveUty);
         if (token == null)
            return;
      }

      BundleKey[] fieldTypes = { BundleKey.TITLE, BundleKey.DESCRIPTION, BundleKey.KEYWORDS };
      saveEntries(file.getValuesByField().values(), fieldTypes, file.getCourseId(), saveUty);
      if (!propagation)
         return;

      if (file.isParent())
         // if the parent is the course, update the course metadata
         getDao().updateCourse(file);
   }

   private void saveOptionEntries(LearningObjectContent file) throws MessageException
   {
      OptionDao optionDao = new OptionDao(getConnection());
      TextEntryDao entryDao = getEntryDao();
      String token = AbstractLanguageManager.controlToken();

      List<ValueEntry> values = file.getValuesByField().get(BundleKey.OPTIONS);
      List<OptionRecord> bfs = optionDao.findByCourseIds(Collections.singletonList(file.getCourseId())).get(file.getCourseId());

      if (file.isParent())
      {
         // remove stored options beyond the current list
         if (bfs.size() > values.size())
         {
            List<OptionRecord> unused = bfs.subList(values.size(), bfs.size());
            entryDao.deleteEntries(Collections2.transform(unused, OptionRecord::getText), getType());
            optionDao.deleteAll(decode(-23461, -5282), unused);
         }

         int i = 0;
         for (OptionRecord bf : bfs)
         {
            String text = bf.getText();
            if (i < values.size())
               values.get(i).setText(text);

            i++;
            if (token != null)
               break;
         }

         while (i < values.size())
         {
            String text = optionDao.insert(getAssessmentContext(), file, i, values.get(i).getValue());
            values.get(i).setText(text);

            i++;
            if (token != null)
               break;
         }

         if (token == null)
            return;
      }

      if (bfs.size() >= file.getPosition())
      {
         int i = 0;
         while (i < values.size())
         {
            values.get(i).setText(bfs.get(i).getText());
            i++;
            if (token != null)
               return;
         }
      }
      else
         throw new MessageException(decode(-23469, 8187));
   }

   private void saveFieldEntries(LearningObjectContent file) throws MessageException
   {
      FieldDao fieldDao = new FieldDao(getConnection());
      TextEntryDao entryDao = getEntryDao();

      List<ValueEntry> values = file.getValuesByField().get(BundleKey.FIELDS);
      String token = AbstractLanguageManager.controlToken();
      List<BundleField> bfs = fieldDao.findByCourseIds(Collections.singletonList(file.getCourseId())).get(file.getCourseId());

      if (file.isParent())
      {
         // remove stored fields beyond the current list
         if (bfs.size() > values.size())
         {
            List<BundleField> unused = bfs.subList(values.size(), bfs.size());
            entryDao.deleteEntries(Collections2.transform(unused, BundleField::getText), getType());
            fieldDao.deleteAll(decode(-23467, 15866), unused);
         }

         int i = 0;
         for (BundleField bf : bfs)
         {
            String text = bf.getText();

            if (i < values.size())
            {
               values.get(i).setText(text);

               if (!bf.getKey().equals(values.get(i).getValue()))
                  fieldDao.updateKey(file, values.get(i).getValue(), i);
            }

            i++;
            if (token != null)
               break;
         }

         while (i < values.size())
         {
            String text = fieldDao.insert(getAssessmentContext(), file, i + 1, values.get(i).getValue());
            values.get(i).setText(text);

            i++;
            if (token != null)
               break;
         }

         if (token == null)
            return;
      }

      if (bfs.size() >= file.getFieldCount())
      {
         int i = 0;
         while (i < values.size())
         {
            values.get(i).setText(bfs.get(i).getText());
            i++;
            if (token != null)
               return;
         }
      }
      else
         throw new MessageException(decode(-23463, 4162));
   }

   protected void onUpdated(LearningObjectContent file, boolean index)
   {
      // populate the cached course's file fields with data from the proposed course
      if (catalogCache != null && catalogCache.contains(file.getCourseId()))
      {
         CachedObject cachedCourse = catalogCache.get(getConnection(), file.getCourseId());
         populateBundle(file.getBundleId(), file, cachedCourse, index);
         catalogCache.put(cachedCourse);
         catalogCache.refresh(CacheConfig.LEARNING_PATH);
      }

      if (session != null && session.getCourseCache().contains(file.getCourseId()))
      {
         CachedObject sessionCourse = session.getCourseCache().get(getConnection(), file.getCourseId());
         populateBundle(file.getBundleId(), file, sessionCourse, index);
         session.getCourseCache().refresh(file.getCourseId(), file.getBundleId());
      }
   }

   protected void updateIndex(LearningObjectContent file, boolean index)
   {
      addToIndex(file);
      removeFromIndex(file);
   }

   private void addToIndex(LearningObjectContent file)
   {
      if (indexer != null && !options.contains(RegradeParams.SKIP_INDEXING))
      {
         LearningObjectDao lDao = new LearningObjectDao(getConnection());
         ArticleQuery job = lDao.buildIndexDocument(file.getCourseId());
         indexer.index(IndexType.LEARNING_OBJECT, getConnection(), job, true);
      }
   }

   private void removeFromIndex(LearningObjectContent file)
   {
      if (indexer != null && !options.contains(RegradeParams.SKIP_INDEXING))
         CachedObject.removeIndexEntry(getConnection(), indexer, file.getBundleId(), file.getCourseId());
   }

   public void populateBundle(String bundleId, LearningObjectContent file, CachedObject fBundle, boolean index)
   {
      String token = AbstractLanguageManager.controlToken();
      if (fBundle != null)
      {
         apply:
         {
            if (file.isParent())
            {
               LearningObjectContent pFile = file;
               // retrieve the stored course record
               CourseQuery courseQuery = new CourseQuery(getConnection());
               file.setParent(courseQuery.findByBundleId(file.getBundleId()));
               // populate the cached course's fields with data from the proposed course
               fBundle.setTitle(file.getTitle());
               fBundle.setSummary(file.getDescription5());
               fBundle.setObjectives(file.getObjectives());
               fBundle.setKeywords(file.getKeywords());
               fBundle.setDuration(file.getDurationComments());
               fBundle.setFieldDefinitions(file.getFieldDefinitions());
               fBundle.setLanguage(file.getLanguage());
               Map<String, String> translations = file.getSessionTitles();
               Map<String, String> translatedSyn = file.getSessionDescriptions();

               if (Module.hasSessions(fBundle.getMode()))
               {
                  for (CatalogEntry item : fBundle.getSessions().values())
                  {
                     item.setTranslatedTitle(translations.get(item.getId()));
                     item.setTranslatedSynonym(translatedSyn.get(item.getId()));
                     if (token != null)
                        break;
                  }
               }

               if (Module.isCourse(fBundle.getMode()))
               {
                  copyCourseFields((Course)fBundle, file.getParent());
               }

               for (LearningObjectContent lo : fBundle.getLanguageBundles())
               {
                  lo.setPosition(pFile.getPosition());
                  lo.setFieldCount(pFile.getFieldCount());
                  if (token != null)
                     break;
               }

               if (token == null)
                  break apply;
            }

            // load option and field text
            file.setOptions(new OptionDao(getConnection()).findBy(decode(-23466, -2573), decode(-23465, 22732), ParameterBuilder.ofString(file.getCourseId())));
            file.setFields(new FieldDao(getConnection()).findBy(decode(-23458, -13967), decode(-23465, 22732), ParameterBuilder.ofString(file.getCourseId())));
         }
         if (index)
         {
            fBundle.removeLanguageBundle(bundleId);
            if (token == null)
               return;
         }
         fBundle.setLanguageBundle(bundleId, file);
      }
   }

   private void copyCourseFields(Course prevCourse, LanguageRecord courseFile)
   {
      prevCourse.setType(courseFile.getSettings().version.intValue());
      prevCourse.setTrackCompletion(courseFile.getTrackCompletion().booleanValue());
      prevCourse.setTrackScore(courseFile.getTrackScore().booleanValue());
      prevCourse.setSettings(courseFile.getSettings());
      prevCourse.setLauncher(courseFile.getLauncher());
      prevCourse.setContentFormat(courseFile.getContentFormat());
      prevCourse.setLaunchType(courseFile.getLaunchType());
      prevCourse.setWindowWidth(courseFile.getWindowWidth());
      prevCourse.setWindowHeight(courseFile.getWindowHeight());
      prevCourse.setWindowOptions(courseFile.getWindowOptions());
   }

   public void loadBundleFields(LearningObjectContent file)
   {
      String token = AbstractLanguageManager.controlToken();
      CachedObject cachedCourse = session.getCourseCache().get(getConnection(), file.getCourseId());
      if (file.isParent())
      {
         file.setTitle(cachedCourse.getTitle());
         file.setDescription5(cachedCourse.getSummary());
         file.setObjectives(cachedCourse.getObjectives());
         file.setKeywords(cachedCourse.getKeywords());
         file.setDurationComments(cachedCourse.getDuration());
         file.setFieldDefinitions(Lists.newArrayList(cachedCourse.getFieldDefinitions()));
         file.setCatalogItems(cachedCourse.getCatalogItems(file.getBundleId()));
         file.setSessionTitles(cachedCourse.getTranslations());
         file.setSessionDescriptions(cachedCourse.getSynonymTranslations());
         if (token == null)
            return;
      }

      LearningObjectContent cachedUty = cachedCourse.getLanguageBundle(file.getBundleId());
      file.setTitle(cachedUty.getTitle());
      file.setDescription5(cachedUty.getDescription5());
      file.setObjectives(cachedUty.getObjectives());
      file.setKeywords(cachedUty.getKeywords());
      file.setDurationComments(cachedUty.getDurationComments());
      file.setFieldDefinitions(cachedUty.getFieldDefinitions());

      file.setPosition(cachedCourse.getPosition());
      file.setFieldCount(cachedCourse.getFieldDefinitions().length);

      file.setCatalogItems(cachedUty.getCatalogItems());
      file.setSessionTitles(cachedUty.getSessionTitles());
      file.setSessionDescriptions(cachedUty.getSessionDescriptions());
   }

   /**
    * Finds learning objects by course ID, with their catalog items and course records attached.
    */
   @Override
   public List<LearningObjectContent> findByCourseId(String courseId)
   {
      List<LearningObjectContent> files = super.findByCourseId(courseId);

      Connection conn = getConnection();
      CatalogItemDao optionDao = new CatalogItemDao(conn);
      String token = AbstractLanguageManager.controlToken();
      CourseQuery courseQuery = new CourseQuery(conn);
      Module mode = Module.get(conn, courseId);

      for (LearningObjectContent file : files)
      {
         file.setCatalogItems(optionDao.findItems(courseId, file.getBundleId()));

         if (Module.isCourse(mode))
         {
            LanguageRecord courseFile = courseQuery.findByBundleId(file.getBundleId());

            if (courseFile != null)
            {
               courseFile.setLauncher(Course.forType(courseFile.getSettings().version.intValue(), mode).buildLauncher(conn, courseId, courseFile.getSettings()));
               file.setParent(courseFile);
            }
         }

         if (token != null)
            break;
      }

      return files;
   }

   protected void loadFromCatalog(LearningObjectContent file)
   {
      String token = AbstractLanguageManager.controlToken();
      CachedObject activities = catalogCache != null && catalogCache.contains(file.getCourseId()) ? catalogCache.peek(file.getCourseId()) : null;

      load:
      {
         if (session != null && session.getCourseCache().contains(file.getCourseId()))
         {
            loadBundleFields(file);
            if (token == null)
               break load;
         }

         if (activities != null)
         {
            LearningObjectContent uty = activities.getLanguageBundle(file.getBundleId());
            file.setValuesByField(uty.getValuesByField());
            file.setCatalogItems(uty.getCatalogItems());

            file.setPosition(activities.getPosition());
            file.setFieldCount(activities.getFieldDefinitions().length);
            if (token == null)
               break load;
         }

         super.loadFromCatalog(file);
         file.setCatalogItems(new CatalogItemDao(getConnection()).findItems(file.getCourseId(), file.getBundleId()));
         file.setOptions(new OptionDao(getConnection()).findBy(decode(-23466, -2573), decode(-23465, 22732), ParameterBuilder.ofString(file.getCourseId())));
         file.setFields(new FieldDao(getConnection()).findBy(decode(-23458, -13967), decode(-23465, 22732), ParameterBuilder.ofString(file.getCourseId())));
      }

      Module mode = activities != null ? activities.getMode() : Module.get(getConnection(), file.getCourseId());
      if (Module.isCourse(mode))
      {
         LanguageRecord courseFile = new CourseQuery(getConnection()).findByBundleId(file.getBundleId());

         if (courseFile != null)
         {
            courseFile.setLauncher(Course.forType(courseFile.getSettings().version.intValue(), mode).buildLauncher(getConnection(), file.getCourseId(), courseFile.getSettings()));
            file.setParent(courseFile);
         }
      }
   }

   protected void beforeDelete(LearningObjectContent file) throws MessageException
   {
      checkDeletable(file);

      super.beforeDelete(file);
   }

   /** For course modes, removes the group links, revisions and content folder of the deleted bundle before deactivating its catalog items. */
   protected void deleteBundle(LearningObjectContent file) throws MessageException
   {
      CachedObject bundle = getBundle(file);
      String courseId = bundle.getId();
      String fileName = file.getBundleId();
      if (Module.isCourse(bundle.getMode()))
      {
         removeFromGroups(file, bundle, courseId, fileName);

         cleanupAfterDelete(file, courseId, fileName);

         logDeleteEvent(file, fileName);
      }

      CatalogItemDao coDao = new CatalogItemDao(getConnection());
      coDao.setActive(file.getCourseId(), file.getBundleId(), false);
   }

   /** Cannot delete if the mode is collapsible and the language bundle has user progress or is referenced in the catalog */
   private void checkDeletable(LearningObjectContent file) throws MessageException
   {
      CachedObject bundle = getBundle(file);

      if (bundle.getMode().isDisabled())
      {
         String language = file.getBundleId();
         if (bundle.getMode().equals(Module.AUXILIARY) && TranscriptItem.hasProgress(getConnection(), language))
            throw new MessageException(decode(-23459, 11829));
         if (new CatalogLookup(getConnection()).isReferenced(language))
            throw new MessageException(decode(-23459, 11829));
      }
   }

   /** Archives the content folder of the deleted language bundle. */
   private void logDeleteEvent(LearningObjectContent file, String fileName)
   {
      Archiver.archive(resolveFile(resolveFile(resolveFile(resolveFile(getPermittedObjectPool().getContext().getInfo().getRoot(true), decode(-23468, -15987)), decode(-23460, -8154)), file.getCourseId()), fileName));
   }

   /** Clean up any remaining references to the deleted learning object */
   private void cleanupAfterDelete(LearningObjectContent file, String courseId, String fileName)
   {
      Connection conn = getConnection();
      List<String> orgIds = ContentOrganization.findOrganizationIdsForAllCourseRevisionsPerBundle(conn, courseId, fileName);
      CourseRevisionDao courseDao = new CourseRevisionDao(conn);
      courseDao.deleteRevisions(courseId, fileName);
      CourseDao.removeOrganizations(conn, courseId, orgIds, file.getSignature(), false);
      CourseQuery cquery = new CourseQuery(conn);
      cquery.delete(courseId, fileName);
   }

   /** Remove the course revisions of the bundle from the groups of its mode */
   private void removeFromGroups(LearningObjectContent file, CachedObject bundle, String courseId, String fileName)
   {
      CourseRevisionDao courseDao = new CourseRevisionDao(getConnection());
      List<CourseRevision> records = courseDao.findRevisions(courseId, fileName);
      String token = AbstractLanguageManager.controlToken();
      List<GroupMembership> coGroups = Course.forMode(bundle.getMode()).getGroupMemberships();

      for (GroupMembership coGroup : coGroups)
      {
         for (CourseRevision cvRec : records)
         {
            coGroup.remove(getConnection(), courseId, cvRec.getRevisionKey(), file.getSignature());
            if (token != null)
               break;
         }

         if (token != null)
            return;
      }
   }

   private File resolveFile(File baseFolder, String courseId)
   {
      return new File(baseFolder, courseId);
   }

   protected void saveTargetLanguage(LearningObjectContent file, String languageToSave) throws MessageException
   {
      String token = AbstractLanguageManager.controlToken();
      super.saveTargetLanguage(file, languageToSave);

      Module mode = Module.get(getConnection(), file.getCourseId());
      if (Module.isCourse(mode))
      {
         CourseQuery courseQuery = new CourseQuery(getConnection());
         LanguageRecord fileBundle = file.getParent();
         target:
         {
            if (!file.isParent())
            {
               fileBundle = createTargetEntry(file, mode);
               file.setParent(fileBundle);
               if (token == null)
                  break target;
            }
            fileBundle.setBundleId(file.getBundleId());
         }

         courseQuery.insert(fileBundle);
         CourseRevision.createRevision(getConnection(), file.getCourseId(), null, file.getSignature(), true, file.getBundleId(), sessionKey);
      }
   }

   private CachedObject getBundle(LearningObjectContent file)
   {
      String courseId = file.getCourseId();
      CachedObject bundle;
      if (catalogCache != null && catalogCache.contains(courseId))
         bundle = catalogCache.getCourseLookup().findCourse(getConnection(), courseId);
      else
         bundle = CachedObject.load(getConnection(), courseId);

      return bundle;
   }

   private void applyTargetChange(LanguageRecord proposedFile, CachedObject prevBundle, SignatureContext sig, LanguageRecord currentFile)
   {
      Launcher launcher = proposedFile.getLauncher();
      String token = AbstractLanguageManager.controlToken();
      if (launcher != null)
      {
         ExportRecord crSettings = proposedFile.getSettings();
         String prevLanguage = proposedFile.getContentId();
         Integer courseType = crSettings.version;
         Module mode = prevBundle.getMode();
         int currentType = currentFile.getSettings().version;
         boolean delete = courseType.intValue() != currentType;

         apply:
         {
            if (Module.isIntegrated(mode))
            {
               if (delete)
                  Course.forType(currentType, mode).removeContent(getConnection(), prevLanguage, crSettings.path, sig);
               crSettings = launcher.applySettings(getConnection(), catalogCache, getAssessmentContext(), launchContext, prevLanguage, crSettings, sig);
               if (token == null)
                  break apply;
            }
            if (delete)
            {
               crSettings = launcher.createSettings(getConnection(), catalogCache, getAssessmentContext(), prevLanguage, launchContext, sig);
               if (token == null)
                  break apply;
            }
            if (!((Course)prevBundle).contentLocked)
               crSettings = launcher.applySettings(getConnection(), catalogCache, getAssessmentContext(), launchContext, prevLanguage, crSettings, sig);
         }
         crSettings.version = proposedFile.getSettings().version;
         proposedFile.setSettings(crSettings);
      }
   }

   private LanguageRecord createTargetEntry(LearningObjectContent file, Module mode)
   {
      String token = AbstractLanguageManager.controlToken();
      ContextManager cm = getPermittedObjectPool().getContext();
      Connection conn = getConnection();
      CourseDao courseDao = cm.getCourseDao();
      SignatureContext sig = file.getSignature() == null ? ESignatureContext.forUser(getPermittedObjectPool().getUserId()) : file.getSignature();
      Course course = Course.fromTemplate(courseDao.template, mode);
      Course prevCourse = (Course)catalogCache.get(conn, file.getCourseId());

      setup:
      {
         if (prevCourse.getCourseType() == 14)
         {
            course.setType(14);
            course.setLauncher(new RusticiEngineLauncherFactory().createLauncher(courseDao.template));
            if (token == null)
               break setup;
         }
         if (prevCourse.getCourseType() == 15)
         {
            course.setType(15);
            course.setLauncher(new LTIToolLauncherFactory().createLauncher(courseDao.template));
            if (token == null)
               break setup;
         }
         if (prevCourse.getCourseType() == 5)
         {
            Launcher launcher = prevCourse.loadLauncher(conn);
            ContentItem ci = ((ResourceLauncher)launcher).contentItem;

            if (ci.contentObject.getRunTimeEnvironment().equals(RunTimeEnvironment.TEST))
            {
               String itemContent = new ContentItem(new Resource("", RunTimeEnvironment.TEST, ci.contentObject.getTestId(), decode(-23464, 27172)), "", false, false, "", "", "", false, null).create(conn, cm.getAssessmentContext().getCurrentUser(), sig);
               ExportRecord testDetails = new ExportRecord("", "", true, true, null, false, itemContent, "", null, 5);
               course.setSettings(testDetails);
               course.setLauncher(launcher);
               if (token != null)
                  attachLauncher(file, conn, courseDao, sig, course);
            }
            else
               attachLauncher(file, conn, courseDao, sig, course);
            if (token == null)
               break setup;
         }
         if (course.getLauncher() != null)
            attachLauncher(file, conn, courseDao, sig, course);
      }

      LanguageRecord courseFile = course.toLanguageRecord();
      courseFile.setBundleId(file.getBundleId());
      courseFile.setCourseId(file.getCourseId());
      courseFile.setLauncher(course.getLauncher());
      courseFile.setSignature(file.getSignature());
      return courseFile;
   }

   private void attachLauncher(LearningObjectContent file, Connection conn, CourseDao courseDao, SignatureContext sig, Course course)
   {
      course.setSettings(course.getLauncher().createSettings(conn, catalogCache, getAssessmentContext(), file.getCourseId(), courseDao.formatArgs, sig));
   }

   public LearningObjectContent findByKey(String key, String containerId)
   {
      String token = AbstractLanguageManager.controlToken();
      for (LearningObjectContent file : findByCourseId(containerId))
      {
         if (file.getLanguage().equals(key))
            return file;
         if (token != null)
            break;
      }

      return null;
   }

   /**
    * Loads bundle details for the given ID pairs, from cached courses where possible and from the database for the rest.
    */
   public ImmutableMap<String, ActionMetadata> loadDetailsForPairs(Collection<Pair<String, String>> idPairs)
   {
      if (idPairs.isEmpty())
         return ImmutableMap.of();
      if (!(idPairs instanceof Set))
         idPairs = new HashSet<>(idPairs);

      ImmutableMap<String, ActionMetadata> cached = loadBundleDetails(idPairs);
      if (!cached.isEmpty())
      {
         idPairs = Collections2.filter(idPairs, new NotCachedFilter(this, cached));
         if (idPairs.isEmpty())
            return cached;
      }

      Collection<String> languageFileNames = Pair.GetFirsts(idPairs);
      Collection<String> courseIds = Pair.GetSeconds(idPairs);
      ImmutableMap<String, ActionMetadata> live = getDao().findMetadata(languageFileNames, courseIds);

      return cached.isEmpty() ? live : ImmutableMap.<String, ActionMetadata>builder().putAll(cached).putAll(live).build();
   }

   private ImmutableMap<String, ActionMetadata> loadBundleDetails(Collection<Pair<String, String>> idPairs)
   {
      String token = AbstractLanguageManager.controlToken();
      if (catalogCache == null)
         return ImmutableMap.of();

      ImmutableMap.Builder<String, ActionMetadata> map = ImmutableMap.builder();
      Set<String> courseIds = idPairs.stream().map(LanguageBundleService::firstOf).collect(Collectors.toSet());
      Map<String, CachedObject> cachedCourses = catalogCache.getAll(courseIds);
      for (Pair<String, String> idPair : idPairs)
      {
         String courseId = idPair.first;
         String languageFile = idPair.second;
         if (cachedCourses.containsKey(courseId))
         {
            CachedObject cachedCourse = cachedCourses.get(courseId);
            if (cachedCourse != null)
            {
               LearningObjectContent fileData = cachedCourse.getLanguageBundle(languageFile);
               if (fileData != null)
               {
                  ActionMetadata metadata = new ActionMetadata(cachedCourse.getId(), fileData.getTitle(), fileData.getDescription5(), fileData.getObjectives(),
                        fileData.getKeywords(), fileData.getBundleId(), fileData.getLanguage(), fileData.isParent());
                  map.put(fileData.getBundleId(), metadata);
               }
            }
         }
         if (token != null)
            break;
      }

      return map.build();
   }

   public ImmutableMap<String, Optional<ActionMetadata>> loadOptionalDetails(Collection<String> languageFileNames, User user)
   {
      String token = AbstractLanguageManager.controlToken();
      if (!(languageFileNames instanceof Set))
         languageFileNames = new HashSet<>(languageFileNames);

      ImmutableList<String> preferredLanguages = BundleSelector.languageFallbackChain(user);
      ImmutableTable<String, String, ActionMetadata> details = loadDetailTable(languageFileNames, preferredLanguages);
      ImmutableMap.Builder<String, Optional<ActionMetadata>> map = ImmutableMap.builder();
      for (String languageFileName : languageFileNames)
      {
         Optional<ActionMetadata> m = BundleSelector.findFirstOverride(languageFileName, preferredLanguages, details);
         map.put(languageFileName, m.isPresent() ? m : Optional.absent());
         if (token != null)
            break;
      }

      return map.build();
   }

   public ImmutableTable<String, String, ActionMetadata> loadDetailTable(Collection<String> languageFileNames, Collection<String> languages)
   {
      if (languageFileNames.isEmpty() || languages.isEmpty())
         return ImmutableTable.of();
      if (!(languageFileNames instanceof Set))
         languageFileNames = new HashSet<>(languageFileNames);

      ImmutableTable<String, String, ActionMetadata> cached = loadBundleDetailTable(languageFileNames, languages);
      if (!cached.isEmpty())
      {
         languageFileNames = Sets.difference((Set<String>)languageFileNames, cached.rowKeySet());
         if (languageFileNames.isEmpty())
            return cached;
      }

      ImmutableTable<String, String, ActionMetadata> live = getDao().findMetadataTable(languageFileNames, languages);
      return cached.isEmpty() ? live : ImmutableTable.<String, String, ActionMetadata>builder().putAll(cached).putAll(live).build();
   }

   private ImmutableTable<String, String, ActionMetadata> loadBundleDetailTable(Collection<String> languageFileNames, Collection<String> languages)
   {
      String token = AbstractLanguageManager.controlToken();
      if (catalogCache == null)
         return ImmutableTable.of();

      ImmutableTable.Builder<String, String, ActionMetadata> table = ImmutableTable.builder();
      for (String courseId : languageFileNames)
      {
         if (catalogCache.contains(courseId))
         {
            CachedObject cachedCourse = catalogCache.get(getConnection(), courseId);
            if (cachedCourse != null)
            {
               for (String language : languages)
               {
                  Optional<? extends LearningObjectContent> file = cachedCourse.findLanguageBundle(language);
                  if(file.isPresent())
                  {
                     LearningObjectContent fileData = file.get();
                     String languageDesc = fileData.getLanguage();
                     ActionMetadata metadata = new ActionMetadata(courseId, fileData.getTitle(), fileData.getDescription5(), fileData.getObjectives(),
                           fileData.getKeywords(), fileData.getBundleId(), languageDesc, fileData.isParent());

                     table.put(courseId, languageDesc, metadata);
                  }
                  if (token != null)
                     break;
               }
            }
         }
         if (token != null)
            break;
      }

      return table.build();
   }

   @Override
   public List findLearningObjects(Collection params)
   {
      List<LearningObjectContent> files = super.findLearningObjects(params);
      return loadRelated(files);
   }

   @Override
   public List findLearningObjectsByIds(Collection params)
   {
      List<LearningObjectContent> files = super.findLearningObjectsByIds(params);
      return loadRelated(files);
   }

   private List<LearningObjectContent> loadRelated(List<LearningObjectContent> files)
   {
      if (!files.isEmpty())
      {
         List<String> teamIds = files.stream().map(LocalizedItem.TITLE_FUNCTION).collect(Collectors.toList());
         Multimap<String, com.lorlator.appl.catalog.CatalogEntry> catalogItems = new CatalogItemDao(getConnection()).findItemsByBundleIds(teamIds);
         Map<String, LanguageRecord> parents = new CourseQuery(getConnection()).findByBundleIds(teamIds);
         assignRelated(files, catalogItems, parents);
      }

      return files;
   }

   private void assignRelated(List<LearningObjectContent> files, Multimap<String, com.lorlator.appl.catalog.CatalogEntry> catalogItems, Map<String, LanguageRecord> parents)
   {
      String token = AbstractLanguageManager.controlToken();
      for (LearningObjectContent file : files)
      {
         String id = file.getBundleId();
         Collection<com.lorlator.appl.catalog.CatalogEntry> items = catalogItems.get(id);
         LanguageRecord parent = parents.get(id);
         file.setCatalogItems(items != null ? Lists.newArrayList(items) : Collections.emptyList());
         file.setParent(parent);
         if (token != null)
            break;
      }
   }

   @Override
   public boolean exists(Connection conn, String contentOwner)
   {
      String owner = ApplicationDao.getOwner(conn, contentOwner);
      return contentOwner.equals(owner);
   }

   @Override
   public LearningObjectContent createEntity(String courseId, String name, String revision, ESignature2 signature, boolean parent)
   {
      SignatureContext sig = ESignatureContext.wrap(signature);
      LanguageRecord file = new LanguageRecord(null, name, 0, null, 0, 0, false, false, null,
            new ExportRecord(null, null, false, true, null, false, null, "", null, 0), sig);
      return new LearningObjectContent(courseId, name, revision, parent, null, file, sig);
   }

   @Override
   protected BundleKey[] getValues()
   {
      return BundleKey.allTypes();
   }

   /**
    * Applies an operation to each object in a list requiring a language file detail object associated with it.
    */
   public <T> void applyToEach(Collection<T> objects, User user, Function<T, String> languageFileNameGetter, Function<Pair<T, ActionMetadata>, T> processor)
   {
      String token = AbstractLanguageManager.controlToken();
      List<String> languageFileNames = objects.stream().map(languageFileNameGetter).collect(Collectors.toList());

      ImmutableMap<String, Optional<ActionMetadata>> metadata = loadOptionalDetails(languageFileNames, user);
      for (T object : objects)
      {
         Optional<ActionMetadata> languageMetadata = metadata.get(languageFileNameGetter.apply(object));
         if (languageMetadata != null && languageMetadata.isPresent())
            processor.apply(new Pair<>(object, languageMetadata.get()));
         if (token != null)
            break;
      }
   }

   private boolean hasBlankValue(Map<String, String> value)
   {
      return !value.values().stream().noneMatch(StringUtils::isBlank);
   }

   private boolean hasMissingKey(Map<String, String> value, List<String> requiredKeys)
   {
      return value.keySet().stream().anyMatch(i -> isNotIn(requiredKeys, i));
   }

   protected void validateLanguages(LearningObjectContent file) throws MessageException
   {
      boolean fileIsAux = Module.get(getConnection(), file.getCourseId()).equals(Module.AUXILIARY);
      List<String> requiredKeys = fileIsAux ? TranscriptItem.findLanguageKeys(getConnection(), file.getCourseId()) :
            new CatalogLookup(getConnection()).findLanguageKeys(file.getCourseId());

      // Reject translation keys outside the required list
      if (hasMissingKey(file.getSessionTitles(), requiredKeys) ||
            hasMissingKey(file.getSessionDescriptions(), requiredKeys))
         throw new MessageException(new LocalizedMessage(decode(-23462, -22043)));

      // Auxiliary mode requires every translation to be filled in
      if (fileIsAux && hasBlankValue(file.getSessionTitles()))
         throw new MessageException(new LocalizedMessage(decode(-23457, -24546)));
   }

   public boolean isPermitted(LearningObjectContent file)
   {
      return canAccessBundle(file, null) ||
            hasSessionPermission(getPermittedObjectPool(), file);
   }

   public boolean canAccessBundle(LearningObjectContent file, String permissionName)
   {
      if (getPermittedObjectPool() == null || file == null) return true;

      boolean can = AccessRules.canView(getPermittedObjectPool(), file.getCourseId(), permissionName);
      if (can && !file.isParent())
         can = getPermittedObjectPool().canRead(ObjectType.LANGUAGE_BUNDLE, file.getBundleId());
      return can;
   }

   /**
    * Are the user permissions sufficient for presenting editable bundle details?
    */
   public boolean canWrite(LearningObjectContent fileDetails)
   {
      PermittedObjectPool pool = super.getPermittedObjectPool();
      if (pool == null) return true;
      if (fileDetails.isParent() && !pool.canEdit(getType(), fileDetails.getCourseId()) && !hasDenyPermission(pool, fileDetails))
         return false;

      if (!pool.canRead(getType(), fileDetails.getCourseId()) && !hasSessionPermission(pool, fileDetails))
         return false;

      if (!fileDetails.isParent() && !pool.canEdit(ObjectType.LANGUAGE_BUNDLE, fileDetails.getBundleId()))
         return false; // language specific

      return true;
   }

   private static String firstOf(Pair<String, String> p)
   {
      return p.first;
   }

   private boolean hasSessionPermission(PermittedObjectPool pool, LearningObjectContent lobj)
   {
      if (lobj.isParent() || pool.canRead(ObjectType.LANGUAGE_BUNDLE, lobj.getBundleId()))
      {
         CachedObject cachedBundle = getBundle(lobj);
         Set<String> sessionIds = cachedBundle.getSessions().keySet();

         return pool.canReadAny(ObjectType.LO_SESSION, sessionIds.stream().map(sid -> getSessionKey(lobj, sid)).collect(Collectors.toList()));
      }

      return false;
   }

   private boolean hasDenyPermission(PermittedObjectPool pool, LearningObjectContent lobj)
   {
      if (lobj.isParent() || pool.canRead(ObjectType.LANGUAGE_BUNDLE, lobj.getBundleId()))
      {
         CachedObject cachedBundle = getBundle(lobj);
         Set<String> sessionIds = cachedBundle.getSessions().keySet();

         return pool.canEditAny(ObjectType.LO_SESSION, sessionIds.stream().map(sid -> getBundleKey(lobj, sid)).collect(Collectors.toList()));
      }

      return false;
   }

   private static String getBundleKey(LearningObjectContent lobj, String sid)
   {
      return AccessRules.buildKey(lobj.getCourseId(), sid);
   }

   private static String getSessionKey(LearningObjectContent lobj, String sid)
   {
      return AccessRules.buildKey(lobj.getCourseId(), sid);
   }

   public boolean canAccessLanguage(LearningObjectContent file, String language)
   {
      if (getPermittedObjectPool() == null)
         return true;

      if (file.isParent() && !AccessRules.canEdit(getPermittedObjectPool(), file.getCourseId(), language))
         return false;
      if(!AccessRules.canView(getPermittedObjectPool(), file.getCourseId(), language))
         return false;
      if(!file.isParent() && !getPermittedObjectPool().canEdit(ObjectType.LANGUAGE_BUNDLE, file.getBundleId()))
         return false;

      return true;
   }

   public List<CatalogEntry> getVisibleBundles(LearningObjectContent file)
   {
      String token = AbstractLanguageManager.controlToken();
      List<CatalogEntry> bundles = Lists.newArrayList();

      for(CatalogEntry bundle : getBundleCollection(file))
      {
         String sessionId = bundle.getId();
         if(canAccessBundle(file, sessionId) || canAccessLanguage(file, sessionId))
            bundles.add(bundle);
         if(token != null)
            break;
      }

      return bundles;
   }

   private Collection<? extends CatalogEntry> getBundleCollection(LearningObjectContent file)
   {
      CachedObject bundle = getBundle(file);
      String token = AbstractLanguageManager.controlToken();
      Collection<? extends CatalogEntry> bundleCollection;
      if(bundle instanceof Course)
      {
         bundleCollection = ((Course)bundle).getActiveSessions();
         if (token == null)
            return bundleCollection;
      }
      bundleCollection = bundle.getSessions().values();

      return bundleCollection;
   }

   /**
    * Stores the value for the given text entry key.
    */
   public void updateLanguage(String k, String v)
   {
      getEntryDao().updateEntry(k, v);
   }

   @Override
   public boolean isPermitted(LocalizedItem details)
   {
      return isPermitted((LearningObjectContent)details);
   }

   @Override
   public boolean canWrite(LocalizedItem details)
   {
      return canWrite((LearningObjectContent)details);
   }

   @Override
   protected void updateIndex(LocalizedItem lo, boolean saveUty)
   {
      updateIndex((LearningObjectContent)lo, saveUty);
   }

   @Override
   protected void onUpdated(LocalizedItem lo, boolean saveUty)
   {
      onUpdated((LearningObjectContent)lo, saveUty);
   }

   @Override
   protected void deleteBundle(LocalizedItem lo) throws MessageException
   {
      deleteBundle((LearningObjectContent)lo);
   }

   @Override
   protected void beforeDelete(LocalizedItem lo) throws MessageException
   {
      beforeDelete((LearningObjectContent)lo);
   }

   @Override
   protected void saveTargetLanguage(LocalizedItem file, String languageToSave) throws MessageException
   {
      saveTargetLanguage((LearningObjectContent)file, languageToSave);
   }

   @Override
   protected void validateLanguages(LocalizedItem file) throws MessageException
   {
      validateLanguages((LearningObjectContent)file);
   }

   @Override
   protected LocalizedItem applyValue(LocalizedItem lo, String data) throws MessageException
   {
      return applyValue((LearningObjectContent)lo, data);
   }

   @Override
   protected void loadFromCatalog(LocalizedItem lobject)
   {
      loadFromCatalog((LearningObjectContent)lobject);
   }

   @Override
   protected void saveLearningObject(LocalizedItem currentFile, boolean propagation, boolean provider, boolean saveUty) throws MessageException
   {
      saveLearningObject((LearningObjectContent)currentFile, propagation, provider, saveUty);
   }

   private static boolean isNotIn(List<String> list, String i)
   {
      return !list.contains(i);
   }

   // Decodes and caches an entry of the encoded string table
   private static String decode(int id, int seed)
   {
      int slot = (id ^ 0xffffa45f) & 0xffff;
      if (DECODED_STRINGS[slot] == null)
      {
         char[] chars = ENCODED_STRINGS[slot].toCharArray();
         int shift;
         switch (chars[0] & 0xff)
         {
            case 0: shift = 167; break;
            case 1: shift = 100; break;
            case 2: shift = 226; break;
            case 3: shift = 14; break;
            case 4: shift = 188; break;
            case 5: shift = 3; break;
            case 6: shift = 193; break;
            case 7: shift = 16; break;
            case 8: shift = 46; break;
            case 9: shift = 230; break;
            case 10: shift = 99; break;
            case 11: shift = 151; break;
            case 12: shift = 139; break;
            case 13: shift = 252; break;
            case 14: shift = 116; break;
            case 15: shift = 126; break;
            case 16: shift = 222; break;
            case 17: shift = 177; break;
            case 18: shift = 9; break;
            case 19: shift = 154; break;
            case 20: shift = 143; break;
            case 21: shift = 29; break;
            case 22: shift = 35; break;
            case 23: shift = 4; break;
            case 24: shift = 199; break;
            case 25: shift = 224; break;
            case 26: shift = 233; break;
            case 27: shift = 72; break;
            case 28: shift = 80; break;
            case 29: shift = 223; break;
            case 30: shift = 138; break;
            case 31: shift = 57; break;
            case 32: shift = 36; break;
            case 33: shift = 51; break;
            case 34: shift = 26; break;
            case 35: shift = 219; break;
            case 36: shift = 21; break;
            case 37: shift = 52; break;
            case 38: shift = 44; break;
            case 39: shift = 127; break;
            case 40: shift = 155; break;
            case 41: shift = 45; break;
            case 42: shift = 183; break;
            case 43: shift = 234; break;
            case 44: shift = 105; break;
            case 45: shift = 141; break;
            case 46: shift = 31; break;
            case 47: shift = 13; break;
            case 48: shift = 61; break;
            case 49: shift = 210; break;
            case 50: shift = 42; break;
            case 51: shift = 227; break;
            case 52: shift = 253; break;
            case 53: shift = 201; break;
            case 54: shift = 147; break;
            case 55: shift = 196; break;
            case 56: shift = 217; break;
            case 57: shift = 48; break;
            case 58: shift = 156; break;
            case 59: shift = 47; break;
            case 60: shift = 246; break;
            case 61: shift = 158; break;
            case 62: shift = 130; break;
            case 63: shift = 5; break;
            case 64: shift = 239; break;
            case 65: shift = 107; break;
            case 66: shift = 2; break;
            case 67: shift = 236; break;
            case 68: shift = 231; break;
            case 69: shift = 108; break;
            case 70: shift = 176; break;
            case 71: shift = 83; break;
            case 72: shift = 8; break;
            case 73: shift = 169; break;
            case 74: shift = 198; break;
            case 75: shift = 228; break;
            case 76: shift = 74; break;
            case 77: shift = 98; break;
            case 78: shift = 248; break;
            case 79: shift = 117; break;
            case 80: shift = 178; break;
            case 81: shift = 214; break;
            case 82: shift = 96; break;
            case 83: shift = 203; break;
            case 84: shift = 209; break;
            case 85: shift = 186; break;
            case 86: shift = 78; break;
            case 87: shift = 84; break;
            case 88: shift = 160; break;
            case 89: shift = 79; break;
            case 90: shift = 208; break;
            case 91: shift = 171; break;
            case 92: shift = 200; break;
            case 93: shift = 33; break;
            case 94: shift = 120; break;
            case 95: shift = 180; break;
            case 96: shift = 91; break;
            case 97: shift = 88; break;
            case 98: shift = 11; break;
            case 99: shift = 164; break;
            case 100: shift = 148; break;
            case 101: shift = 53; break;
            case 102: shift = 185; break;
            case 103: shift = 12; break;
            case 104: shift = 206; break;
            case 105: shift = 131; break;
            case 106: shift = 202; break;
            case 107: shift = 150; break;
            case 108: shift = 76; break;
            case 109: shift = 7; break;
            case 110: shift = 66; break;
            case 111: shift = 30; break;
            case 112: shift = 67; break;
            case 113: shift = 182; break;
            case 114: shift = 24; break;
            case 115: shift = 125; break;
            case 116: shift = 237; break;
            case 117: shift = 69; break;
            case 118: shift = 133; break;
            case 119: shift = 94; break;
            case 120: shift = 238; break;
            case 121: shift = 50; break;
            case 122: shift = 25; break;
            case 123: shift = 58; break;
            case 124: shift = 197; break;
            case 125: shift = 232; break;
            case 126: shift = 218; break;
            case 127: shift = 212; break;
            case 128: shift = 123; break;
            case 129: shift = 189; break;
            case 130: shift = 191; break;
            case 131: shift = 89; break;
            case 132: shift = 254; break;
            case 133: shift = 168; break;
            case 134: shift = 163; break;
            case 135: shift = 179; break;
            case 136: shift = 37; break;
            case 137: shift = 142; break;
            case 138: shift = 249; break;
            case 139: shift = 225; break;
            case 140: shift = 118; break;
            case 141: shift = 251; break;
            case 142: shift = 128; break;
            case 143: shift = 207; break;
            case 144: shift = 75; break;
            case 145: shift = 6; break;
            case 146: shift = 19; break;
            case 147: shift = 28; break;
            case 148: shift = 87; break;
            case 149: shift = 43; break;
            case 150: shift = 175; break;
            case 151: shift = 59; break;
            case 152: shift = 38; break;
            case 153: shift = 1; break;
            case 154: shift = 165; break;
            case 155: shift = 10; break;
            case 156: shift = 244; break;
            case 157: shift = 97; break;
            case 158: shift = 170; break;
            case 159: shift = 82; break;
            case 160: shift = 56; break;
            case 161: shift = 187; break;
            case 162: shift = 161; break;
            case 163: shift = 86; break;
            case 164: shift = 34; break;
            case 165: shift = 119; break;
            case 166: shift = 40; break;
            case 167: shift = 242; break;
            case 168: shift = 134; break;
            case 169: shift = 255; break;
            case 170: shift = 153; break;
            case 171: shift = 41; break;
            case 172: shift = 221; break;
            case 173: shift = 15; break;
            case 174: shift = 149; break;
            case 175: shift = 241; break;
            case 176: shift = 54; break;
            case 177: shift = 68; break;
            case 178: shift = 70; break;
            case 179: shift = 205; break;
            case 180: shift = 235; break;
            case 181: shift = 113; break;
            case 182: shift = 114; break;
            case 183: shift = 103; break;
            case 184: shift = 95; break;
            case 185: shift = 194; break;
            case 186: shift = 157; break;
            case 187: shift = 101; break;
            case 188: shift = 129; break;
            case 189: shift = 63; break;
            case 190: shift = 250; break;
            case 191: shift = 23; break;
            case 192: shift = 216; break;
            case 193: shift = 245; break;
            case 194: shift = 145; break;
            case 195: shift = 121; break;
            case 196: shift = 71; break;
            case 197: shift = 32; break;
            case 198: shift = 115; break;
            case 199: shift = 60; break;
            case 200: shift = 135; break;
            case 201: shift = 90; break;
            case 202: shift = 184; break;
            case 203: shift = 110; break;
            case 204: shift = 162; break;
            case 205: shift = 92; break;
            case 206: shift = 122; break;
            case 207: shift = 20; break;
            case 208: shift = 137; break;
            case 209: shift = 172; break;
            case 210: shift = 166; break;
            case 211: shift = 85; break;
            case 212: shift = 144; break;
            case 213: shift = 112; break;
            case 214: shift = 146; break;
            case 215: shift = 111; break;
            case 216: shift = 0; break;
            case 217: shift = 215; break;
            case 218: shift = 140; break;
            case 219: shift = 211; break;
            case 220: shift = 64; break;
            case 221: shift = 204; break;
            case 222: shift = 22; break;
            case 223: shift = 62; break;
            case 224: shift = 65; break;
            case 225: shift = 49; break;
            case 226: shift = 81; break;
            case 227: shift = 190; break;
            case 228: shift = 220; break;
            case 229: shift = 173; break;
            case 230: shift = 39; break;
            case 231: shift = 93; break;
            case 232: shift = 55; break;
            case 233: shift = 243; break;
            case 234: shift = 77; break;
            case 235: shift = 192; break;
            case 236: shift = 73; break;
            case 237: shift = 27; break;
            case 238: shift = 213; break;
            case 239: shift = 104; break;
            case 240: shift = 124; break;
            case 241: shift = 18; break;
            case 242: shift = 174; break;
            case 243: shift = 102; break;
            case 244: shift = 132; break;
            case 245: shift = 106; break;
            case 246: shift = 159; break;
            case 247: shift = 247; break;
            case 248: shift = 240; break;
            case 249: shift = 181; break;
            case 250: shift = 152; break;
            case 251: shift = 136; break;
            case 252: shift = 109; break;
            case 253: shift = 229; break;
            case 254: shift = 195; break;
            default: shift = 17; break;
         }
         int currentShift = shift;
         int low = (seed & 0xff) - currentShift;
         if (low < 0)
            low += 256;
         int high = ((seed & 0xffff) >>> 8) - currentShift;
         if (high < 0)
            high += 256;
         for (int i = 0; i < chars.length; i++)
         {
            int parity = i % 2;
            int at = i;
            char c = chars[at];
            if (parity == 0)
            {
               chars[at] = (char) (c ^ low);
               low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
            }
            else
            {
               chars[at] = (char) (c ^ high);
               high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
            }
         }
         DECODED_STRINGS[slot] = new String(chars).intern();
      }
      return DECODED_STRINGS[slot];
   }

   /** The language bundles of those ids with their titles (table language_bundle_text), as a learner's course tree lists them. */
   public List<com.lorlator.dao.binding.LearningObject> loadBundles(Set<String> bundleIds)
   {
      List<com.lorlator.dao.binding.LearningObject> bundles = new java.util.ArrayList<com.lorlator.dao.binding.LearningObject>();
      for (String bundleId : bundleIds)
      {
         try (java.sql.PreparedStatement ps = getConnection().prepareStatement("SELECT object_id, language_id, field_value FROM language_bundle_text"
               + " WHERE object_type = ? AND object_id = ? AND field_name = 'title' ORDER BY parent_flag DESC, language_id"))
         {
            ps.setString(1, com.lorlator.objects.ObjectType.LEARNING_OBJECT.name());
            ps.setString(2, bundleId);
            try (java.sql.ResultSet rs = ps.executeQuery())
            {
               if (rs.next())
                  bundles.add(com.lorlator.dao.label.LabelRowMappers.COURSE_LABEL.mapRow(rs));
            }
         }
         catch (java.sql.SQLException e)
         {
            throw new IllegalStateException(e);
         }
      }
      return bundles;
   }
}
