package com.lorlator.appl.language;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.adapters.courseware.resource.RusticiEngineLauncherFactory;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.ObjectiveRecord;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.LearningPathCatalog;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.access.KeyBuilder;
import com.lorlator.appl.content.ContentItem;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchIndexer;
import com.lorlator.appl.user.User;
import com.lorlator.audit.log.AuditEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CopyContext;
import com.lorlator.core.LanguageContext;
import com.lorlator.core.RequestContext;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.AudienceDao;
import com.lorlator.dao.appl.AudienceRecord;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.LearningObjectIndexDao;
import com.lorlator.dao.appl.ObjectiveDao;
import com.lorlator.dao.appl.catalog.CatalogUsageDao;
import com.lorlator.dao.appl.course.CatalogEntryDao;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseDao2;
import com.lorlator.dao.binding.Cell2;
import com.lorlator.dao.binding.ContentRevision;
import com.lorlator.dao.binding.ContentRevisionDao;
import com.lorlator.dao.binding.LanguageBundle;
import com.lorlator.dao.binding.LanguageBundleDao;
import com.lorlator.dao.binding.LearningObjectField;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.dao.binding.ObjectKeyStore;
import com.lorlator.export.ExportHandler;
import com.lorlator.export.ExportHandlerFactory;
import com.lorlator.export.ExportRecord;
import com.lorlator.io.ArchiveBuilder;
import com.lorlator.db.IdFormatter;
import com.lorlator.objects.ObjectType;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Pair;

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

public class LearningObjectLanguageService extends AbstractLanguageManager<LanguageBundle, LanguageBundleDao> {

  private final LearningPathCatalog learningPathCatalog;
  private final UserSession userSession;
  private final SearchIndexer searchIndexer;
  private final LanguageContext languageContext;
  private final List<SaveOption> saveOptions;
  private final String organizationId;

  // per-character mask applied while unpacking the encoded string table
  private static final int[] STRING_MASK = { 10, 103, 246, 152, 30, 197, 10 };

  // key offsets selected by the first character of an encoded string
  private static final int[] DECODE_TABLE = {
      183, 208, 123, 30, 44, 243, 7, 6, 235, 254,
      69, 70, 203, 76, 223, 128, 186, 164, 55, 155,
      204, 90, 82, 79, 18, 10, 101, 170, 159, 38,
      46, 161, 73, 229, 202, 104, 181, 151, 61, 57,
      103, 127, 152, 253, 224, 67, 116, 22, 149, 52,
      206, 129, 238, 166, 180, 132, 233, 168, 222, 27,
      174, 211, 81, 213, 250, 36, 115, 220, 102, 42,
      153, 88, 148, 13, 77, 167, 59, 31, 255, 84,
      19, 16, 210, 185, 141, 119, 53, 234, 172, 94,
      251, 34, 237, 195, 157, 227, 231, 236, 117, 85,
      176, 0, 71, 252, 144, 50, 248, 194, 28, 78,
      245, 41, 5, 165, 64, 124, 1, 197, 198, 146,
      112, 178, 97, 121, 32, 111, 60, 244, 215, 21,
      54, 48, 56, 162, 96, 47, 226, 182, 8, 92,
      118, 212, 66, 12, 193, 105, 108, 219, 179, 72,
      136, 188, 156, 11, 26, 107, 20, 25, 87, 158,
      89, 142, 242, 109, 217, 80, 196, 228, 160, 200,
      138, 137, 247, 4, 100, 214, 126, 68, 169, 74,
      93, 113, 125, 49, 173, 230, 189, 133, 99, 114,
      150, 201, 135, 241, 175, 190, 62, 232, 145, 51,
      24, 106, 91, 39, 209, 75, 45, 147, 184, 23,
      122, 131, 43, 65, 17, 83, 239, 58, 143, 139,
      95, 9, 163, 249, 187, 240, 216, 221, 134, 140,
      2, 218, 246, 191, 205, 207, 3, 33, 199, 110,
      154, 15, 63, 192, 120, 29, 14, 86, 171, 177,
      98, 40, 35, 37, 130, 225
  };

  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  // unpack the length-prefixed chunks of both encoded blobs
  static {
    final String[] blobs = { "", "" };
    final char[] firstLengths = { '\n', ')' };
    final int[] blobKeys = { 143, 26 };
    final String[] strings = new String[13];
    int count = 0;
    for (int blob = 0; blob < blobs.length; blob++) {
      final String data = blobs[blob];
      int length = firstLengths[blob];
      int position = 0;
      while (true) {
        final char[] chars = data.substring(position, position + length).toCharArray();
        for (int i = 0; i < chars.length; i++) {
          chars[i] = (char) (chars[i] ^ (blobKeys[blob] ^ STRING_MASK[i % 7]));
        }
        strings[count++] = new String(chars).intern();
        position += length;
        if (position >= data.length()) {
          break;
        }
        length = data.charAt(position);
        position++;
      }
    }
    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[13];
  }


  public LearningObjectLanguageService(
      TransactionContext context
  ) {
    this(
        context.getConnection(),
        context.getContextManager(),
        context.getUserSession()
    );
  }

  public LearningObjectLanguageService(
      Connection connection,
      ContextManager appContext,
      UserSession userSession
  ) {
    this(
        connection,
        appContext.getRequestContext(),
        appContext.getLearningPathCatalog(),
        userSession,
        appContext.getSearchIndexer(),
        null
    );
  }

  public LearningObjectLanguageService(
      Connection connection,
      RequestContext requestContext,
      LearningPathCatalog learningPathCatalog,
      UserSession userSession,
      SearchIndexer searchIndexer,
      PermittedObjectPool permittedObjectPool
  ) {
    this(
        connection,
        requestContext,
        learningPathCatalog,
        userSession,
        searchIndexer,
        permittedObjectPool,
        null
    );
  }

  public LearningObjectLanguageService(
      Connection connection,
      RequestContext requestContext,
      LearningPathCatalog learningPathCatalog,
      UserSession userSession,
      SearchIndexer searchIndexer,
      PermittedObjectPool permittedObjectPool,
      LanguageContext languageContext
  ) {
    this(
        connection,
        requestContext,
        learningPathCatalog,
        userSession,
        searchIndexer,
        permittedObjectPool,
        languageContext,
        Collections.<SaveOption>emptyList()
    );
  }

  public LearningObjectLanguageService(
      Connection connection,
      RequestContext requestContext,
      LearningPathCatalog learningPathCatalog,
      UserSession userSession,
      SearchIndexer searchIndexer,
      PermittedObjectPool permittedObjectPool,
      LanguageContext languageContext,
      List<SaveOption> saveOptions
  ) {
    this(
        connection,
        requestContext,
        learningPathCatalog,
        userSession,
        searchIndexer,
        permittedObjectPool,
        languageContext,
        saveOptions,
        null
    );
  }

  public LearningObjectLanguageService(
      Connection connection,
      RequestContext requestContext,
      LearningPathCatalog learningPathCatalog,
      UserSession userSession,
      SearchIndexer searchIndexer,
      PermittedObjectPool permittedObjectPool,
      LanguageContext languageContext,
      List<SaveOption> saveOptions,
      String organizationId
  ) {
    super(
        connection,
        requestContext,
        new LanguageBundleDao(connection),
        permittedObjectPool
    );
    this.learningPathCatalog = learningPathCatalog;
    this.searchIndexer = searchIndexer;
    this.userSession = userSession;
    this.languageContext = languageContext;
    this.saveOptions = saveOptions;
    this.organizationId = organizationId;
  }

  @Override
  protected LanguageBundleDao getDao() {
    return (LanguageBundleDao) super.getDao();
  }

  @Override
  protected ObjectType getObjectType() {
    return ObjectType.LEARNING_OBJECT;
  }

  @Override
  protected LanguageBundle setVersion(
      final LanguageBundle entity,
      final String version
  ) throws MessageException {
    if (StringUtils.isNumeric(version)) {
      final int index = Integer.parseInt(version);
      entity.setIndex(index);
    } else {
      entity.setLanguageTag(version);
    }
    return entity;
  }

  @Override
  protected void saveLearningObject(
      final LanguageBundle s,
      final boolean activeSave,
      final boolean saveCache,
      final boolean existingLO
  ) throws MessageException {

    saveLanguageBundles(s, activeSave, saveCache, existingLO);

    if (activeSave) {
      final Enrollment u = resolveUnit(s);
      saveWithUnit(s, u, null);
    }
  }

  private boolean hasChanged(final ContentRevision record, final ContentRevision copy) {
    return copy == null
        || !Objects.equal(record.getContentId(), copy.getContentId())
        || !Objects.equal(
        CompositeEnrollment.resolveType(record.getContentType(), record.getContentSubtype()),
        CompositeEnrollment.resolveType(copy.getContentType(), copy.getContentSubtype()))
        || !Objects.equal(record.getExportRecord().version, copy.getExportRecord().version)
        || !Objects.equal(record.getExportRecord().format, copy.getExportRecord().format)
        || !Objects.equal(record.getExportRecord().path, copy.getExportRecord().path)
        || !Objects.equal(record.getLaunchUrl((Connection) null), copy.getLaunchUrl((Connection) null))
        || !Objects.equal(record.getCompletionRule(), copy.getCompletionRule());
  }

  public void saveWithUnit(final LanguageBundle s, final Enrollment u, final Enrollment fu) {
    saveUnitBundle(s, u, fu, true);
  }

  public void saveUnitBundle(final LanguageBundle s, final Enrollment u, final Enrollment fu, final boolean file) {

    if (file) {
      Enrollment.indexBundle(
          getConnection(),
          searchIndexer,
          s,
          s.getSignature()
      );
    }

    // some modules do not have records to update!
    if (Module.hasContentRecord(u.getModule())) {

      // launch settings
      final ContentRevisionDao recordDao = new ContentRevisionDao(getConnection());
      final ContentRevision record = s.getPrerequisites();
      final ContentRevision copy = recordDao.find(s.getTitle());
      updateLaunchSettings(record, u, s.getSignature(), copy);

      // generic record updates
      if (hasChanged(
          record,
          copy
      )) {

        // update active attempts
        final CourseAttemptDao itemDao = new CourseAttemptDao(getConnection());
        final int type = CompositeEnrollment.resolveType(record.getContentType(), record.getContentSubtype());
        itemDao.updateActiveAttempts(
            record.getContentId(),
            type,
            record.getExportRecord().version,
            record.getExportRecord().format,
            record.getExportRecord().path,
            record.getLaunchUrl((Connection) null),
            s.getSignature(),
            record.getCompletionRule()
        );
      }

      // active bundles?
      if (s.isEnabled()) {

        // general record updates
        final CompositeEnrollment cru = (CompositeEnrollment) u;
        copyCourseFields(
            cru,
            s.getPrerequisites()
        );

        cru.setDurationNotes(s.getDurationNotes());
        cru.update(
            getConnection(),
            (AuditEntry) null,
            (CompositeEnrollment) fu
        );
      }

      // flush modified copy
      if (!Objects.equal(
          record,
          copy
      )) {
        recordDao.update(record);
      }
    }
  }

  private void saveLanguageBundles(final LanguageBundle s, final boolean activeObject, final boolean saveCache, final boolean existingLO)
      throws MessageException {
    if (!saveOptions.contains(SaveOption.TURBO_SAVE)) {

      syncBundleItems(s);
      syncBundleRecords(s);

      super.saveLearningObject(s, activeObject, saveCache, existingLO);
    } else {

      final LearningObjectField[] delFields = { LearningObjectField.NAME, LearningObjectField.DESCRIPTION, LearningObjectField.DURATION_NOTES };

      saveFieldValues(s.getEntries().values(), delFields, s.getCode(), existingLO);

      if (!activeObject || !s.isEnabled()) {
        return;
      }

      getDao().updateActive(s);
    }
  }

  private void syncBundleItems(final LanguageBundle s) throws MessageException {

    final AudienceDao dao = new AudienceDao(getConnection());
    final ObjectKeyStore h = getKeyStore();

    final List<Cell2> audiences = s.getEntries().get(LearningObjectField.AUDIENCES);
    final List<AudienceRecord> records = dao.findByCourses(Collections.singletonList(s.getCode()))
        .get(s.getCode());

    if (s.isEnabled()) {
      if (records.size() > audiences.size()) {
        final List<AudienceRecord> excess = records.subList(
            audiences.size(),
            records.size()
        );
        h.removeKeys(
            Collections2.transform(
                excess,
                new AudienceRecordKey(this)
            ), getObjectType());
        dao.deleteRecords(
            decodeString(17928, 2815),
            excess
        );
      }

      for (int index = 0; index < records.size(); index++) {
        final String code = records.get(index)
            .getCode();
        if (index < audiences.size()) {
          audiences.get(index)
              .setCode(code);
        }
      }

      for (int index = records.size(); index < audiences.size(); index++) {
        final String code = dao.insertRecord(
            getRequestContext(),
            s,
            index,
            audiences.get(index)
                .getText()
        );
        audiences.get(index)
            .setCode(code);
      }
    }

    else {
      if (records.size() < s.getAudienceCount()) {
        throw new MessageException(decodeString(17932, -10556));
      }

      for (int index = 0; index < audiences.size(); index++) {
        audiences.get(index)
            .setCode(records.get(index)
                .getCode());
      }
    }
  }

  private void syncBundleRecords(final LanguageBundle s) throws MessageException {

    final ObjectiveDao dao = new ObjectiveDao(getConnection());
    final ObjectKeyStore h = getKeyStore();

    final List<Cell2> objectives = s.getEntries().get(LearningObjectField.OBJECTIVES);
    final List<ObjectiveRecord> records = dao.findByCourses(Collections.singletonList(s.getCode()))
        .get(s.getCode());

    if (s.isEnabled()) {
      if (records.size() > objectives.size()) {
        final List<ObjectiveRecord> excess = records.subList(
            objectives.size(),
            records.size()
        );
        h.removeKeys(
            Collections2.transform(
                excess,
                new ObjectiveRecordKey(this)
            ), getObjectType());
        dao.deleteRecords(
            decodeString(17929, 28486),
            excess
        );
      }

      for (int index = 0; index < records.size(); index++) {
        final String code = records.get(index)
            .getCode();
        if (index < objectives.size()) {
          objectives.get(index)
              .setCode(code);

          if (!records.get(index)
              .getText()
              .equals(objectives.get(index)
                  .getText())) {
            dao.updateText(
                s,
                objectives.get(index)
                    .getText(),
                index
            );
          }
        }
      }

      for (int index = records.size(); index < objectives.size(); index++) {
        final String code = dao.insertRecord(
            getRequestContext(),
            s,
            index + 1,
            objectives.get(index)
                .getText()
        );
        objectives.get(index)
            .setCode(code);
      }
    }

    else {
      if (records.size() < s.getObjectiveCount()) {
        throw new MessageException(decodeString(17927, -2834));
      }

      for (int index = 0; index < objectives.size(); index++) {
        objectives.get(index)
            .setCode(records.get(index)
                .getCode());
      }
    }
  }

  @Override
  protected void updateRelatedBundles(final LanguageBundle entity, final boolean createNew) {

    // modified learning path unit?
    if (learningPathCatalog != null && learningPathCatalog.contains(entity.getCode())) {

      // get unit from cache
      final Enrollment u = learningPathCatalog.getUnit(
          getConnection(),
          entity.getCode()
      );

      // update unit
      copyBundleDetails(
          entity.getTitle(),
          entity,
          u,
          createNew
      );

      // override cache
      learningPathCatalog.put(u);

      // flush cache
      learningPathCatalog.flush(CacheConfig.LEARNING_PATH);
    }

    // modified user session unit?
    if (userSession != null && userSession.getUnitCache()
        .containsUnit(entity.getCode())) {
      copyBundleDetails(
          entity.getTitle(),
          entity,
          userSession.getUnitCache()
              .getUnit(
                  getConnection(),
                  entity.getCode()
              ),
          createNew
      );
      userSession.getUnitCache()
          .bundleUpdated(
              entity.getCode(),
              entity.getTitle()
          );
    }
  }

  @Override
  protected void afterSave(final LanguageBundle s, final boolean activeObject) {
    indexLearningObject(s);
    removeFromIndex(s);
  }

  private void indexLearningObject(final LanguageBundle s) {
    if (searchIndexer != null && !saveOptions.contains(SaveOption.SKIP_INDEXING)) {
      final LearningObjectIndexDao dao = new LearningObjectIndexDao(getConnection());
      final IdFormatter key = dao.loadDocument(s.getCode());
      searchIndexer.index(
          IndexType.LEARNING_OBJECT,
          getConnection(),
          key,
          true
      );
    }
  }

  private void removeFromIndex(final LanguageBundle s) {
    if (searchIndexer != null && !saveOptions.contains(SaveOption.SKIP_INDEXING)) {
      Enrollment.indexBundleKey(
          getConnection(),
          searchIndexer,
          s.getTitle(),
          s.getCode()
      );
    }
  }

  public void copyBundleDetails(
      final String key,
      final LanguageBundle s,
      final Enrollment f,
      final boolean createNew
  ) {
    if (f != null) {
      if (s.isEnabled()) {

        final ContentRevisionDao recordDao = new ContentRevisionDao(getConnection());
        s.setPrerequisites(recordDao.find(s.getTitle()));

        // general record updates
        f.setName(s.getName());
        f.setDescription(s.getDescription());
        f.setDurationNotes(s.getDurationNotes());
        f.setSupportContact(s.getSupportContact());
        f.setAudiences(s.getAudiences());
        f.setObjectives(s.getObjectives());
        f.setLocaleTag(s.getLocaleTag());

        final Map<String, String> courseIds = s.getSessionTitles();
        final Map<String, String> itemIds = s.getSessionDescriptions();

        if (Module.hasSessions(f.getModule())) {
          for (final CourseItem item : f.getCourseItems()
              .values()) {
            item.setSessionTitle(courseIds.get(item.getKey()));
            item.setSessionDescription(itemIds.get(item.getKey()));
          }
        }

        if (Module.hasContentRecord(f.getModule())) {
          copyCourseFields(
              (CompositeEnrollment) f,
              s.getPrerequisites()
          );
        }

        // update audiences / objectives
        for (final LanguageBundle b : f.getLanguageBundles()) {
          b.setAudienceLimit(s.getAudienceCount());
          b.setObjectiveLimit(s.getObjectiveCount());
        }
      } else {

        // reload audience / objective counts
        s.setAudienceLimit(new AudienceDao(getConnection()).countRecords(
            decodeString(17920, -18588),
            decodeString(17922, -28150),
            ParamBuilder.ofString(s.getCode())
        ));
        s.setObjectiveLimit(new ObjectiveDao(getConnection()).countRecords(
            decodeString(17934, -8565),
            decodeString(17922, -28150),
            ParamBuilder.ofString(s.getCode())
        ));
      }

      if (createNew) {
        f.addLanguageBundleKey(key);
      } else {
        // update bundle details
        f.setLanguageBundle(
            key,
            s
        );
      }
    }
  }

  private void copyCourseFields(final CompositeEnrollment target, final ContentRevision source) {
    target.setContentVersion(source.getExportRecord().version);
    target.setTracked(source.getTracked());
    target.setReviewable(source.getReviewable());
    target.setExportRecord(source.getExportRecord());
    target.setExportHandler(source.getExportHandler());
    target.setContentSubtype(source.getContentSubtype());
    target.setContentType(source.getContentType());
    target.setWindowHeight(source.getWindowHeight());
    target.setWindowWidth(source.getWindowWidth());
    target.setLaunchOptions(source.getLaunchOptions());
  }

  public void loadFromUnit(final LanguageBundle s) {

    final Enrollment u = userSession.getUnitCache()
        .getUnit(
            getConnection(),
            s.getCode()
        );

    if (s.isEnabled()) {
      s.setName(u.getName());
      s.setDescription(u.getDescription());
      s.setDurationNotes(u.getDurationNotes());
      s.setSupportContact(u.getSupportContact());
      s.setAudiences(u.getAudiences());
      s.setObjectives(Lists.newArrayList(u.getObjectives()));
      s.setItems(u.getItems(s.getTitle()));
      s.setSessionTitles(u.getSessionTitles());
      s.setSessionDescriptions(u.getSessionDescriptions());
    }

    else {
      final LanguageBundle b = u.getLanguageBundle(s.getTitle());

      s.setName(b.getName());
      s.setDescription(b.getDescription());
      s.setDurationNotes(b.getDurationNotes());
      s.setSupportContact(b.getSupportContact());
      s.setAudiences(b.getAudiences());
      s.setObjectives(b.getObjectives());
      s.setAudienceLimit(u.getAudienceCount());
      s.setObjectiveLimit(u.getObjectives().length);
      s.setItems(b.getItems());
      s.setSessionTitles(b.getSessionTitles());
      s.setSessionDescriptions(b.getSessionDescriptions());
    }
  }

  @Override
  public List<LanguageBundle> findByCourse(final String courseId) {

    final List<LanguageBundle> bundles = super.findByCourse(courseId);

    // get dao objects for reuse
    final Connection c = getConnection();
    final CatalogEntryDao sdao = new CatalogEntryDao(c);
    final ContentRevisionDao rdao = new ContentRevisionDao(c);

    // get resource module identifier
    final Module cmod = CourseIdMapper.getModule(
        c,
        courseId
    );

    for (final LanguageBundle b : bundles) {

      b.setItems(sdao.findByBundle(
          courseId,
          b.getTitle()
      ));

      // populate record data
      if (Module.hasContentRecord(cmod)) {
        final ContentRevision record = rdao.find(b.getTitle());
        if (record != null) {
          record.setExportRecord(CompositeEnrollment.recordFactory(record.getExportRecord().version.intValue(), cmod)
              .load(c, courseId, record.getExportRecord()));
          b.setPrerequisites(record);
        }
      }
    }
    return bundles;
  }

  @Override
  protected void prepareForEdit(final LanguageBundle s) {

    final Enrollment u = (learningPathCatalog != null && learningPathCatalog.contains(s.getCode()))
        ? learningPathCatalog.peek(s.getCode())
        : null;

    if (userSession != null && userSession.getUnitCache().containsUnit(s.getCode())) {
      loadFromUnit(s);
    } else if (u != null) {

      final LanguageBundle b = u.getLanguageBundle(s.getTitle());

      s.setEntries(b.getEntries());
      s.setItems(b.getItems());
      s.setAudienceLimit(u.getAudienceCount());
      s.setObjectiveLimit(u.getObjectives().length);
    } else {
      super.prepareForEdit(s);
      s.setItems(new CatalogEntryDao(getConnection()).findByBundle(
          s.getCode(),
          s.getTitle()
      ));

      final AudienceDao bundleDao = new AudienceDao(getConnection());
      s.setAudienceLimit(bundleDao.countRecords(
          decodeString(17920, -18588),
          decodeString(17922, -28150),
          ParamBuilder.ofString(s.getCode())
      ));

      final ObjectiveDao objectiveDao = new ObjectiveDao(getConnection());
      s.setObjectiveLimit(objectiveDao.countRecords(
          decodeString(17934, -8565),
          decodeString(17922, -28150),
          ParamBuilder.ofString(s.getCode())
      ));

    }

    // populate content record
    final Module cmod = (u != null) ? u.getModule() : CourseIdMapper.getModule(
        getConnection(),
        s.getCode()
    );
    if (Module.hasContentRecord(cmod)) {
      final ContentRevision record = new ContentRevisionDao(getConnection()).find(s.getTitle());
      if (record != null) {
        record.setExportRecord(CompositeEnrollment.recordFactory(record.getExportRecord().version.intValue(), cmod)
            .load(
                getConnection(),
                s.getCode(),
                record.getExportRecord()
            ));
        // set entity field
        s.setPrerequisites(record);
      }
    }
  }

  @Override
  protected void preUpdate(final LanguageBundle entity) throws MessageException {
    checkDeletable(entity);
    super.preUpdate(entity);
  }

  @Override
  protected void deleteLearningObject(final LanguageBundle s) throws MessageException {
    final Enrollment u = resolveUnit(s);
    final String unitKey = u.getUnitKey();
    final String bundleKey = s.getTitle();
    if (Module.hasContentRecord(u.getModule())) {
      removeCompletionGroups(
          s,
          u,
          unitKey,
          bundleKey
      );
      deleteRelated(
          s,
          unitKey,
          bundleKey
      );
      removeBundleDirectory(
          s,
          bundleKey
      );
    }
    final CatalogEntryDao sdao = new CatalogEntryDao(getConnection());
    sdao.setActive(
        s.getCode(),
        s.getTitle(),
        false
    );
  }

  private void checkDeletable(final LanguageBundle s) throws MessageException {

    final Enrollment source = resolveUnit(s);

    if (source.getModule()
        .isDisabled()) {
      final String title = s.getTitle();
      if (source.getModule()
          .equals(Module.PROGRAM)) {
        if (CourseDao2.hasLinkedContent(
            getConnection(),
            title
        )) {
          throw new MessageException(decodeString(17930, -6551));
        }
      }
      if (new CatalogUsageDao(getConnection()).isInUse(title)) {
        throw new MessageException(decodeString(17930, -6551));
      }
    }
  }

  private void removeBundleDirectory(
      final LanguageBundle s,
      final String bundleKey
  ) {

    final File workDirectory = getPermittedObjectPool().getAppContext()
        .getFileSystem()
        .getWorkDirectory(true);
    final String folderName = decodeString(17923, 25512);

    final File folderDirectory = resolveFile(
        workDirectory,
        folderName
    );
    final File subDirectory = resolveFile(
        folderDirectory,
        decodeString(17933, -20217)
    );
    final File courseDirectory = resolveFile(
        subDirectory,
        s.getCode()
    );
    final File bundleDirectory = resolveFile(
        courseDirectory,
        bundleKey
    );
    ArchiveBuilder.remove(bundleDirectory);
  }

  private void deleteRelated(
      final LanguageBundle s,
      final String unitKey,
      final String bundleKey
  ) {

    final List<String> bundleGroups = ContentOrganization.findOrganizationIdsForAllCourseRevisionsPerBundle(
        getConnection(),
        unitKey,
        bundleKey
    );

    final CourseAttemptDao itemDao = new CourseAttemptDao(getConnection());
    itemDao.deleteByBundle(
        unitKey,
        bundleKey
    );

    CourseDao.removeOrganizations(
        getConnection(),
        unitKey,
        bundleGroups,
        s.getSignature(),
        false
    );

    final ContentRevisionDao recordDao = new ContentRevisionDao(getConnection());
    recordDao.delete(
        unitKey,
        bundleKey
    );
  }

  private void removeCompletionGroups(
      final LanguageBundle s,
      final Enrollment u,
      final String unitKey,
      final String bundleKey
  ) {
    final CourseAttemptDao itemDao = new CourseAttemptDao(getConnection());
    final List<CourseAttempt> items = itemDao.findByBundle(
        unitKey,
        bundleKey
    );

    final List<ExportHandlerFactory> groups = CompositeEnrollment.handlerSet(u.getModule())
        .getFactories();

    for (final ExportHandlerFactory group : groups) {
      for (final CourseAttempt item : items) {
        group.updateRecord(
            getConnection(),
            unitKey,
            item.getAttemptId(),
            s.getSignature()
        );
      }
    }
  }

  private File resolveFile(
      final File parent,
      final String child
  ) {
    return new File(
        parent,
        child
    );
  }

  @Override
  protected void saveWithRevision(
      final LanguageBundle entity,
      final String revisionNotes
  ) throws MessageException {

    super.saveWithRevision(entity, revisionNotes);

    final Module module = CourseIdMapper.getModule(
        getConnection(),
        entity.getCode()
    );

    if (Module.hasContentRecord(module)) {
      final ContentRevisionDao dao = new ContentRevisionDao(getConnection());

      ContentRevision record = entity.getPrerequisites();

      if (!entity.isEnabled()) {

        record = buildRecordForCreate(
            entity,
            module
        );

        entity.setPrerequisites(record);
      } else {
        record.setBundleTitle(entity.getTitle());
      }

      dao.insert(record);

      CourseAttempt.createForBundle(getConnection(), entity.getCode(), null, entity.getSignature(), true, entity.getTitle(), organizationId);
    }
  }

  private Enrollment resolveUnit(final LanguageBundle bundle) {
    final String unitKey = bundle.getCode();
    return (learningPathCatalog != null && learningPathCatalog.contains(unitKey))
        ? learningPathCatalog.getLoader()
        .load(
            getConnection(),
            unitKey
        )
        : Enrollment.load(
        getConnection(),
        unitKey
    );
  }

  private void updateLaunchSettings(
      final ContentRevision record,
      final Enrollment unit,
      final ESignature2 signature,
      final ContentRevision copy
  ) {

    // export handler defined?
    final ExportHandler h = record.getExportHandler();
    if (h != null) {

      // hang on to original file context
      ExportRecord d = record.getExportRecord();
      final String k = record.getContentId();

      // modified copy version
      final int version = copy.getExportRecord().version;
      final boolean versionChanged = d.version.intValue() != version;

      // run specific update rules?
      final Module mod = unit.getModule();
      if (Module.usesSharedFiles(mod)) {
        if (versionChanged) {
          CompositeEnrollment.recordFactory(
              version,
              mod
          ).removeFiles(
              getConnection(),
              k,
              d.path,
              signature
          );
        }

        // save file context through the handler
        d = h.saveRecord(
            getConnection(),
            learningPathCatalog,
            getRequestContext(),
            languageContext,
            k,
            d,
            signature
        );
      } else {
        if (versionChanged) {

          // reload record for the new version
          d = h.loadRecord(
              getConnection(),
              learningPathCatalog,
              getRequestContext(),
              k,
              languageContext,
              signature
          );
        } else if (!((CompositeEnrollment) unit).readOnlyContent) {

          // save file context through the handler
          d = h.saveRecord(
              getConnection(),
              learningPathCatalog,
              getRequestContext(),
              languageContext,
              k,
              d,
              signature
          );
        }
      }

      // update version in metadata
      d.version = record.getExportRecord().version;
      record.setExportRecord(d);
    }
  }

  private ContentRevision buildRecordForCreate(
      final LanguageBundle object,
      final Module type
  ) {

    final ContextManager c = getPermittedObjectPool().getAppContext();

    final Connection dbConn = getConnection();
    final CourseDao dao = c.getCourseDao();
    final ESignature2 signature = object.getSignature() == null
        ? ESignature.forUser(getPermittedObjectPool().getUser())
        : object.getSignature();

    final CompositeEnrollment dru = (CompositeEnrollment) type.createEnrollment(
        dao.defaults,
        c.getSettings()
    );

    final CompositeEnrollment cru = (CompositeEnrollment) learningPathCatalog.getUnit(
        dbConn,
        object.getCode()
    );

    if (cru.getContentVersion() == 14) {
      dru.setContentVersion(14);
      dru.setExportHandler(new RusticiEngineLauncherFactory().createLauncher(dao.defaults));
    }

    else if (cru.getContentVersion() == 5) {
      final ExportHandler fileLink = cru.loadExportHandler(dbConn);
      final ContentItem langLink = ((ResourceLauncher) fileLink).contentItem;
      String itemId = langLink.getItemId();
      if (langLink.contentObject.getRunTimeEnvironment()
          .equals(RunTimeEnvironment.TEST)) {
        final ContentItem itemLink = new ContentItem(
            new Resource(
                StringUtils.EMPTY,
                RunTimeEnvironment.TEST,
                langLink.contentObject.getTestId(),
                decodeString(17931, 16831)
            ),
            StringUtils.EMPTY,
            false,
            false,
            StringUtils.EMPTY,
            StringUtils.EMPTY,
            StringUtils.EMPTY,
            false,
            null
        );
        itemId = itemLink.create(
            dbConn,
            c.getRequestContext()
                .getUserId(),
            signature
        );
      }
      final ExportRecord fileRef = new ExportRecord(
          StringUtils.EMPTY,
          StringUtils.EMPTY,
          true,
          true,
          null,
          false,
          itemId,
          StringUtils.EMPTY,
          null,
          5
      );
      dru.setExportRecord(fileRef);
      dru.setExportHandler(fileLink);
    }

    else if (dru.getExportHandler() != null) {
      final CopyContext ctxt = new CopyContext(
          dbConn,
          getRequestContext(),
          learningPathCatalog
      );
      dru.setExportHandler(dru.getExportHandler()
          .copyRecord(
              ctxt.connection,
              learningPathCatalog,
              getRequestContext(),
              object.getCode(),
              dao.context,
              signature
          ));
    }

    final ContentRevision record = dru.toContentRevision();
    record.setBundleTitle(object.getTitle());
    record.setCourseId(object.getCode());
    record.setExportHandler(dru.getExportHandler());
    record.setSignature(object.getSignature());

    return record;
  }

  public LanguageBundle findByKey(
      final String languageTag,
      final String unitKey
  ) {
    final List<LanguageBundle> objects = findByCourse(unitKey);
    for (final LanguageBundle object : objects) {
      if (object.getLocaleTag()
          .equals(languageTag)) {
        return object;
      }
    }
    return null;
  }

  public ImmutableMap<String, LanguageDescriptor> loadBundlesByPairs(final Collection<Pair<String, String>> pairs) {
    if (pairs.isEmpty()) {
      return ImmutableMap.of();
    }

    Collection<Pair<String, String>> unresolvedPairs = pairs;
    if (!(pairs instanceof Set)) {
      unresolvedPairs = new HashSet<Pair<String, String>>(pairs);
    }

    // seed from catalog cache
    final ImmutableMap<String, LanguageDescriptor> cached = buildPairMap(unresolvedPairs);
    if (!cached.isEmpty()) {

      // filter out cached pairs
      unresolvedPairs = Collections2.filter(
          unresolvedPairs,
          new PairNotCached(
              this,
              cached
          )
      );

      // return full cache hit
      if (unresolvedPairs.isEmpty()) {
        return cached;
      }
    }

    // load remaining pairs from the database
    final Collection<String> unitKeys = Pair.GetFirsts(unresolvedPairs);
    final Collection<String> bundleKeys = Pair.GetSeconds(unresolvedPairs);
    final ImmutableMap<String, LanguageDescriptor> result = getDao().findByPairs(
        unitKeys,
        bundleKeys
    );

    // return full database hit
    if (cached.isEmpty()) {
      return result;
    }

    // return combined results
    return ImmutableMap.<String, LanguageDescriptor>builder()
        .putAll(cached)
        .putAll(result)
        .build();
  }

  // scan catalog cache for requested pairs
  private ImmutableMap<String, LanguageDescriptor> buildPairMap(final Collection<Pair<String, String>> pairs) {
    if (learningPathCatalog == null) {
      return ImmutableMap.of();
    }

    // enumerate iterable and build pair map
    final ImmutableMap.Builder<String, LanguageDescriptor> pairBuilder = ImmutableMap.builder();
    final Map<String, Enrollment> units = learningPathCatalog.getUnits(
        pairs.stream()
            .map(LearningObjectLanguageService::firstOf)
            .collect(Collectors.toSet())
    );
    for (final Pair<String, String> pair : pairs) {

      // get any non-null local map entries
      final String unitKey = pair.first;
      final String bundleKey = pair.second;
      if (units.containsKey(unitKey)) {
        final Enrollment u = units.get(unitKey);
        if (u != null) {
          final LanguageBundle bundle = u.getLanguageBundle(bundleKey);
          if (bundle != null) {
            final LanguageDescriptor desc = new LanguageDescriptor(
                u.getUnitKey(),
                bundle.getName(),
                bundle.getDescription(),
                bundle.getDurationNotes(),
                bundle.getSupportContact(),
                bundle.getTitle(),
                bundle.getLocaleTag(),
                bundle.isEnabled()
            );
            pairBuilder.put(
                bundle.getTitle(),
                desc
            );
          }
        }
      }
    }

    return pairBuilder.build();
  }

  public ImmutableMap<String, Optional<LanguageDescriptor>> loadBundleOptions(
      final Collection<String> bundleKeys,
      final User viewer
  ) {
    Collection<String> unresolvedKeys = bundleKeys;
    if (!(unresolvedKeys instanceof Set)) {
      unresolvedKeys = new HashSet<String>(bundleKeys);
    }

    // resolve fallback language chain
    final ImmutableList<String> languages = LanguageBundleResolver.languageIdChain(viewer);

    // load candidate bundles by language rank for the unresolved keys
    final ImmutableTable<String, String, LanguageDescriptor> candidates = loadBundleTable(
        unresolvedKeys,
        languages
    );

    // resolve final selection from candidate bundles
    final ImmutableMap.Builder<String, Optional<LanguageDescriptor>> result = ImmutableMap.builder();
    for (final String bundleKey : unresolvedKeys) {

      // resolve highest ranked bundle available
      final Optional<LanguageDescriptor> selection = LanguageBundleResolver.findBundleInTable(
          bundleKey,
          languages,
          candidates
      );

      // merge selection options
      result.put(
          bundleKey,
          selection.isPresent() ? selection : Optional.<LanguageDescriptor>absent()
      );
    }

    // return bundle selection options
    return result.build();
  }

  public ImmutableTable<String, String, LanguageDescriptor> loadBundleTable(Collection<String> bundleKeys, final Collection<String> languages) {
    if (bundleKeys.isEmpty() || languages.isEmpty()) {
      return ImmutableTable.of();
    }

    // remove duplicate keys
    if (!(bundleKeys instanceof Set)) {
      bundleKeys = new HashSet<String>(bundleKeys);
    }

    // seed from catalog cache
    final ImmutableTable<String, String, LanguageDescriptor> cacheTable = loadLocalBundleTable(
        bundleKeys,
        languages
    );
    if (!cacheTable.isEmpty()) {

      // filter out cached keys
      bundleKeys = Sets.difference(
          (Set<String>) bundleKeys,
          cacheTable.rowKeySet()
      );

      // return only cache hit
      if (bundleKeys.isEmpty()) {
        return cacheTable;
      }
    }

    // load remaining keys from database
    final ImmutableTable<String, String, LanguageDescriptor> databaseTable = getDao().findByLanguages(
        bundleKeys,
        languages
    );

    // return only database hit
    if (cacheTable.isEmpty()) {
      return databaseTable;
    }

    // return combined table hits
    return ImmutableTable.<String, String, LanguageDescriptor>builder()
        .putAll(cacheTable)
        .putAll(databaseTable)
        .build();
  }

  // search catalog cache for specified key/language combinations
  private ImmutableTable<String, String, LanguageDescriptor> loadLocalBundleTable(final Collection<String> unitKeys, final Collection<String> tags) {
    if (learningPathCatalog == null) {
      return ImmutableTable.of();
    }

    // enumerate units and build pair map
    final ImmutableTable.Builder<String, String, LanguageDescriptor> localBuilder = ImmutableTable.builder();
    for (final String unitKey : unitKeys) {
      if (learningPathCatalog.contains(unitKey)) {

        // scan cached unit for translations
        final Enrollment u = learningPathCatalog.getUnit(
            getConnection(),
            unitKey
        );
        if (u != null) {
          for (final String tag : tags) {
            final Optional<LanguageBundle> translation = u.findLanguageBundle(tag);

            // add any missing keys to result map
            if (translation.isPresent()) {
              final LanguageBundle b = translation.get();
              final String tagValue = b.getLocaleTag();
              final LanguageDescriptor obj = new LanguageDescriptor(
                  unitKey,
                  b.getName(),
                  b.getDescription(),
                  b.getDurationNotes(),
                  b.getSupportContact(),
                  b.getTitle(),
                  tagValue,
                  b.isEnabled()
              );
              localBuilder.put(
                  unitKey,
                  tagValue,
                  obj
              );
            }
          }
        }
      }
    }

    return localBuilder.build();
  }

  @Override
  public List loadAndEnrich(final Collection keys) {
    final List objects = super.loadAndEnrich(keys);
    return enrichLearningObjects(objects);
  }

  @Override
  public List loadAndEnrichByIds(final Collection ids) {
    final List objects = super.loadAndEnrichByIds(ids);
    return enrichLearningObjects(objects);
  }

  private List<LanguageBundle> enrichLearningObjects(final List<LanguageBundle> objects) {
    if (!objects.isEmpty()) {

      final ImmutableList<String> titles = FluentIterable.from(objects)
          .transform(LocalizedEntity.TO_TITLE)
          .toList();

      final CatalogEntryDao courseLoader = new CatalogEntryDao(getConnection());
      final Multimap<String, CatalogEntry> itemData = courseLoader.findByBundles(titles);

      final ContentRevisionDao revisionDao = new ContentRevisionDao(getConnection());
      final Map<String, ContentRevision> revisionData = revisionDao.findAll(titles);

      attachRelations(
          objects,
          itemData,
          revisionData
      );

    }
    return objects;
  }

  private void attachRelations(
      final List<LanguageBundle> objects,
      final Multimap<String, CatalogEntry> itemData,
      final Map<String, ContentRevision> revisionData
  ) {
    for (final LanguageBundle object : objects) {
      final String key = object.getTitle();
      final Collection<CatalogEntry> items = itemData.get(key);
      final ContentRevision rev = revisionData.get(key);
      object.setItems(items != null ? Lists.newArrayList(items) : Collections.emptyList());
      object.setPrerequisites(rev);
    }
  }

  @Override
  public boolean isOwnedBy(
      final Connection dbConn,
      final String resId
  ) {
    return resId.equals(CourseIdMapper.resolveCourseId(
        dbConn,
        resId
    ));
  }

  @Override
  public LanguageBundle newLearningObject(
      final String code,
      final String tag,
      final String name,
      final ESignature2 signature,
      final boolean active
  ) {
    return new LanguageBundle(
        code,
        tag,
        name,
        active,
        null,
        new ContentRevision(
            null,
            tag,
            0,
            null,
            0,
            0,
            Boolean.FALSE,
            Boolean.FALSE,
            null,
            new ExportRecord(
                null,
                null,
                Boolean.FALSE,
                Boolean.TRUE,
                null,
                Boolean.FALSE,
                null,
                StringUtils.EMPTY,
                null,
                0
            ),
            signature
        ),
        signature
    );
  }

  @Override
  protected LearningObjectField[] getDefaultTypes() {
    return LearningObjectField.defaultFields();
  }

  public <T> void applyBundles(
      final Collection<T> objects,
      final User viewer,
      final Function<T, String> keyFunction,
      final Function<Pair<T, LanguageDescriptor>, T> resultFunction
  ) {
    final ImmutableList<String> keys = FluentIterable.from(objects)
        .transform(keyFunction)
        .toList();
    final ImmutableMap<String, Optional<LanguageDescriptor>> bundles = loadBundleOptions(
        keys,
        viewer
    );

    for (final T object : objects) {
      final String key = keyFunction.apply(object);
      final Optional<LanguageDescriptor> selected = bundles.get(key);
      if (selected != null && selected.isPresent()) {
        resultFunction.apply(new Pair<T, LanguageDescriptor>(
            object,
            selected.get()
        ));
      }
    }
  }

  private boolean anyValueMatches(final Map<String, String> map) {
    return Iterables.any(
        map.values(),
        new SessionValueCheck(this)
    );
  }

  private boolean anyKeyMatches(
      final Map<String, String> map,
      final List<String> values
  ) {
    return Iterables.any(
        map.keySet(),
        new ContentKeyMatch(
            this,
            values
        )
    );
  }

  @Override
  protected void validateBundles(final LanguageBundle s) throws MessageException {

    // resolve module type
    final Module mod = CourseIdMapper.getModule(
        getConnection(),
        s.getCode()
    );

    // collect linked content identifiers
    final boolean synchecks = Module.PROGRAM == mod;
    final List<String> contents = synchecks ? CourseDao2.findContentIds(
        getConnection(),
        s.getCode()
    ) : new CatalogUsageDao(getConnection()).findContentIds(s.getCode());

    // reject session keys found in the linked content
    if (anyKeyMatches(
        s.getSessionTitles(),
        contents
    ) || anyKeyMatches(
        s.getSessionDescriptions(),
        contents
    )) {
      throw new MessageException(new LocalizedMessage(decodeString(17921, 5666)));
    }

    if (synchecks && anyValueMatches(s.getSessionTitles())) {
      throw new MessageException(new LocalizedMessage(decodeString(17935, -24636)));
    }
  }

  @Override
  public boolean isAccessible(final LanguageBundle entity) {
    return isReadable(
        entity,
        null
    ) || hasSessionAccess(
        getPermittedObjectPool(),
        entity,
        getConnection()
    );
  }

  public boolean isReadable(
      final LanguageBundle entity,
      final String key
  ) {

    // resource permissions not tracked?
    if (getPermittedObjectPool() == null || entity == null) {
      return true;
    }

    // check session permission
    if (!KeyBuilder.canViewSession(
        getPermittedObjectPool(),
        entity.getCode(),
        key
    )) {
      return false;
    }

    // check language bundle permission
    if (!entity.isEnabled() && !getPermittedObjectPool().canView(
        ObjectType.LANGUAGE_BUNDLE,
        entity.getTitle()
    )) {
      return false;
    }

    return true;
  }

  @Override
  public boolean isWritable(final LanguageBundle entity) {

    final PermittedObjectPool permissions = super.getPermittedObjectPool();
    if (permissions == null) {
      return true;
    }

    // bundle is active?
    if (entity.isEnabled()) {

      // ...check active editing privilege?
      if (!permissions.canEdit(
          getObjectType(),
              entity.getCode()
      )) {

        // ...fall back to session edit privileges
        if (!hasSessionPermission(
            permissions,
            entity,
            getConnection()
        )) {
          return false;
        }
      }
    }

    // ...check for module edit permission
    if (!permissions.canView(
        getObjectType(),
            entity.getCode()
    ) && !hasSessionAccess(
        permissions,
            entity,
        getConnection()
    )) {
      return false;
    }

    // ...check for language bundle edit permissions
    if (!entity.isEnabled() && !permissions.canEdit(
        ObjectType.LANGUAGE_BUNDLE,
        entity.getTitle()
    )) {
      return false;
    }
    return true;
  }

  private boolean hasSessionAccess(
      final PermittedObjectPool p,
      final LanguageBundle s,
      final Connection c
  ) {
    if (!s.isEnabled() && !p.canView(
        ObjectType.LANGUAGE_BUNDLE,
        s.getTitle()
    )) {
      return false;
    }
    final Enrollment u = resolveUnit(s);
    final Set<String> itemKeys = u.getCourseItems()
        .keySet();
    return p.canViewAny(
        ObjectType.LO_SESSION,
        FluentIterable.from(itemKeys)
            .transform(new SessionKeyForView(
                this,
                s
            ))
            .toList()
    );
  }

  private boolean hasSessionPermission(
      final PermittedObjectPool p,
      final LanguageBundle s,
      final Connection c
  ) {
    if (!s.isEnabled() && !p.canView(
        ObjectType.LANGUAGE_BUNDLE,
        s.getTitle()
    )) {
      return false;
    }
    final Enrollment u = resolveUnit(s);
    final Set<String> itemKeys = u.getCourseItems()
        .keySet();
    return p.canEditAny(
        ObjectType.LO_SESSION,
        FluentIterable.from(itemKeys)
            .transform(new SessionKeyForEdit(
                this,
                s
            ))
            .toList()
    );
  }

  public boolean isEditable(
      final LanguageBundle entity,
      final String key
  ) {

    // resource permissions not tracked?
    if (getPermittedObjectPool() == null) {
      return true;
    }

    // challenge active bundles
    if (entity.isEnabled()) {

      // check session edit permission
      if (!KeyBuilder.canEditSession(
          getPermittedObjectPool(),
          entity.getCode(),
          key
      )) {
        return false;
      }
    }

    // check session permission
    if (!KeyBuilder.canViewSession(
        getPermittedObjectPool(),
        entity.getCode(),
        key
    )) {
      return false;
    }

    // check language bundle permission
    if (!entity.isEnabled() && !getPermittedObjectPool().canEdit(
        ObjectType.LANGUAGE_BUNDLE,
        entity.getTitle()
    )) {
      return false;
    }

    return true;
  }

  public List<CourseItem> listBundles(final LanguageBundle entity) {

    final List<CourseItem> validItems = Lists.newArrayList();

    final Collection<? extends CourseItem> sessions = getBundleItems(entity);
    for (final CourseItem session : sessions) {

      final String key = session.getKey();

      // single session readable?
      if (isReadable(
          entity,
          key
      )) {
        validItems.add(session);
      }

      // single session editable?
      else if (isEditable(
          entity,
          key
      )) {
        validItems.add(session);
      }
    }
    return validItems;
  }

  private Collection<? extends CourseItem> getBundleItems(final LanguageBundle entity) {
    final Enrollment u = resolveUnit(entity);
    if (u instanceof CompositeEnrollment) {
      final CompositeEnrollment cru = (CompositeEnrollment) u;
      return cru.getVisibleItems();
    } else {
      return u.getCourseItems()
          .values();
    }
  }

  public void updateBundleKey(
      final String oldKey,
      final String newKey
  ) {
    getKeyStore().renameKey(
        oldKey,
        newKey
    );
  }

  private static String firstOf(Pair<String, String> pair) {
    return pair.first;
  }

  // decode an entry of the encoded string table, caching the result
  private static String decodeString(final int id, final int seed) {
    final int index = (id ^ 0x460b) & 0xffff;
    if (DECODED_STRINGS[index] == null) {
      final char[] chars = ENCODED_STRINGS[index].toCharArray();
      final int offset = DECODE_TABLE[chars[0] & 0xff];
      int evenKey = (seed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      DECODED_STRINGS[index] = new String(chars).intern();
    }
    return DECODED_STRINGS[index];
  }

}
