/*
 * Manages the per-language content bundles of learning objects, meaning the titles, descriptions,
 * options, fields and launch records a course unit holds for each language, on top of the generic
 * load, save, delete, index and permission hooks of AbstractLanguageManager. A save first aligns
 * the stored option and field rows with the bundle's value lists by position, then lets the base
 * class persist the texts, and for course modules writes launch settings, course records and
 * revisions. After an update, onUpdated copies the bundle into the learning-path catalog cache and
 * the user-session course cache. Reads try the user-session cache, then the catalog cache, then
 * the database. The batch lookups fill what they can from the catalog cache and ask the DAO only
 * for the rest, then merge the two.
 */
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
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.content.ContentItem;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CopyContext;
import com.lorlator.core.RequestContext;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.export.ExportRecord;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Pair;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.BundleField;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.core.TitleFormatArgs;
import com.lorlator.dao.appl.FieldDao;
import com.lorlator.dao.appl.LearningObjectDao;
import com.lorlator.dao.appl.OptionDao;
import com.lorlator.dao.appl.OptionRecord;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.course.CatalogItemDao;
import com.lorlator.dao.appl.course.TranscriptItem;
import com.lorlator.dao.content.CourseQuery;
import com.lorlator.dao.content.LearningObjectContentDao;
import com.lorlator.dao.content.ValueEntry;
import com.lorlator.log.audit.AuditTrail;
import com.lorlator.dao.content.BundleKey;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.appl.CachedObject;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseRevision;
import com.lorlator.dao.appl.course.CourseRevisionDao;
import com.lorlator.dao.content.LanguageRecord;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.launch.Launcher;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.dao.content.TextEntryDao;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.resource.Archiver;
import com.lorlator.launch.GroupMembership;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.dao.appl.ApplicationDao;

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

public class LearningObjectLanguageService extends AbstractLanguageManager<LearningObjectContent, BundleKey> {

  /**
   * Catalog cache of course units and the source for resolveUnit. It may be null: onUpdated,
   * resolveUnit, loadFromCatalog, buildPairMap and loadLocalBundleTable check for that and skip
   * the cache or read the database instead. buildRecordForCreate dereferences it without a check.
   */
  private final AccessContext learningPathCatalog;
  private final UserSession userSession;
  private final ActionSession searchIndexer;
  private final TitleFormatArgs languageContext;
  /**
   * Save switches. TURBO_SAVE takes the short path in saveLanguageBundles, and SKIP_INDEXING turns
   * off both index steps. The shorter constructors pass an empty list, so those callers get a full
   * save with indexing.
   */
  private final List<RegradeParams> saveOptions;
  /**
   * Passed unchanged to CourseRevision.createRevision when a new target-language record is
   * created. It is null when the object is built through any of the shorter constructors.
   */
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

  /**
   * ENCODED_STRINGS holds the 13 entries unpacked by the static block. DECODED_STRINGS has the
   * same indexes and starts all null; decodeString fills a slot the first time that entry is asked
   * for and returns the cached value on every later call.
   */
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
      // Each blob is a run of chunks. The first chunk's length comes from firstLengths, and each
      // later chunk's length is stored as the single character right after the previous chunk. The
      // loop stops once position reaches the blob's end, and the next blob continues filling the
      // same array through count.
      int length = firstLengths[blob];
      int position = 0;
      while (true) {
        final char[] chars = data.substring(position, position + length).toCharArray();
        for (int i = 0; i < chars.length; i++) {
          // Every character is XORed with the blob's key combined with a mask entry that cycles
          // every 7 characters. For example, character 9 uses STRING_MASK[2].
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


  /**
   * Takes the connection, context manager and user session from the transaction and hands them on
   * to the next constructor.
   */
  public LearningObjectLanguageService(
      TransactionContext context
  ) {
    this(
        context.getConnection(),
        context.getContextManager(),
        context.getUserSession()
    );
  }

  /**
   * Uses the request's access context as the learning-path catalog and its search settings as the
   * indexer, and passes a null PermittedObjectPool.
   */
  public LearningObjectLanguageService(
      Connection connection,
      ContextManager appContext,
      UserSession userSession
  ) {
    this(
        connection,
        appContext.getRequestContext(),
        appContext.getAccessContext(),
        userSession,
        appContext.getSearchSettings(),
        null
    );
  }

  /**
   * Adds a null TitleFormatArgs. That value reaches the launch handlers in updateLaunchSettings as
   * languageContext.
   */
  public LearningObjectLanguageService(
      Connection connection,
      RequestContext requestContext,
      AccessContext learningPathCatalog,
      UserSession userSession,
      ActionSession searchIndexer,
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

  /**
   * Adds an empty saveOptions list, so saves are full and indexing stays on.
   */
  public LearningObjectLanguageService(
      Connection connection,
      RequestContext requestContext,
      AccessContext learningPathCatalog,
      UserSession userSession,
      ActionSession searchIndexer,
      PermittedObjectPool permittedObjectPool,
      TitleFormatArgs languageContext
  ) {
    this(
        connection,
        requestContext,
        learningPathCatalog,
        userSession,
        searchIndexer,
        permittedObjectPool,
        languageContext,
        Collections.<RegradeParams>emptyList()
    );
  }

  /**
   * Adds a null organizationId, which saveTargetLanguage passes on to createRevision as is.
   */
  public LearningObjectLanguageService(
      Connection connection,
      RequestContext requestContext,
      AccessContext learningPathCatalog,
      UserSession userSession,
      ActionSession searchIndexer,
      PermittedObjectPool permittedObjectPool,
      TitleFormatArgs languageContext,
      List<RegradeParams> saveOptions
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
      AccessContext learningPathCatalog,
      UserSession userSession,
      ActionSession searchIndexer,
      PermittedObjectPool permittedObjectPool,
      TitleFormatArgs languageContext,
      List<RegradeParams> saveOptions,
      String organizationId
  ) {
    // The base class gets a new LearningObjectContentDao on the same connection as every other DAO
    // this class creates. getDao narrows it back to that type.
    super(
        connection,
        requestContext,
        new LearningObjectContentDao(connection),
        permittedObjectPool
    );
    this.learningPathCatalog = learningPathCatalog;
    this.searchIndexer = searchIndexer;
    this.userSession = userSession;
    this.languageContext = languageContext;
    this.saveOptions = saveOptions;
    this.organizationId = organizationId;
  }

  /**
   * Narrowed so that updateCourse, findMetadata and findMetadataTable can be called on the DAO
   * that the constructor handed to super.
   */
  @Override
  protected LearningObjectContentDao getDao() {
    return (LearningObjectContentDao) super.getDao();
  }

  @Override
  protected ObjectType getType() {
    return ObjectType.LEARNING_OBJECT;
  }

  /**
   * Interprets one raw value. A string of Unicode digits becomes the bundle's position, and any
   * other string becomes its description. For example, "3" sets position 3, while "-1" or "Intro"
   * is stored as the description because isNumeric rejects signs and letters.
   */
  @Override
  protected LearningObjectContent applyValue(
      final LearningObjectContent entity,
      final String version
  ) throws MessageException {
    if (StringUtils.isNumeric(version)) {
      final int index = Integer.parseInt(version);
      entity.setPosition(index);
    } else {
      entity.setDescription(version);
    }
    return entity;
  }

  /**
   * Saves in a fixed order: first the language bundles and their option and field rows, then, only
   * for an active save, the unit-level records through saveWithUnit with no previous unit to
   * compare against.
   */
  @Override
  protected void saveLearningObject(
      final LearningObjectContent s,
      final boolean activeSave,
      final boolean saveCache,
      final boolean existingLO
  ) throws MessageException {

    // Must run first, because syncBundleItems and syncBundleRecords set the text codes on the
    // value entries that the base save and the record update rely on.
    saveLanguageBundles(s, activeSave, saveCache, existingLO);

    if (activeSave) {
      final CachedObject u = resolveUnit(s);
      saveWithUnit(s, u, null);
    }
  }

  /**
   * Decides whether active attempts must be rewritten. It returns true when no stored copy exists,
   * or when the content id, the course type derived from launch type and format, the settings
   * version, format or path, the launch parameters or the record version differ. Launch parameters
   * are read with a null connection on both sides, so both are computed the same way.
   */
  private boolean hasChanged(final LanguageRecord record, final LanguageRecord copy) {
    return copy == null
        || !Objects.equal(record.getContentId(), copy.getContentId())
        || !Objects.equal(
        Course.typeOf(record.getLaunchType(), record.getContentFormat()),
        Course.typeOf(copy.getLaunchType(), copy.getContentFormat()))
        || !Objects.equal(record.getSettings().version, copy.getSettings().version)
        || !Objects.equal(record.getSettings().format, copy.getSettings().format)
        || !Objects.equal(record.getSettings().path, copy.getSettings().path)
        || !Objects.equal(record.getLaunchParameters((Connection) null), copy.getLaunchParameters((Connection) null))
        || !Objects.equal(record.getVersion(), copy.getVersion());
  }

  /**
   * Always refreshes the search index entry; saveUnitBundle with file set to false skips that
   * step.
   */
  public void saveWithUnit(final LearningObjectContent s, final CachedObject u, final CachedObject fu) {
    saveUnitBundle(s, u, fu, true);
  }

  /**
   * Writes the unit-side effects of a bundle save. It optionally refreshes the index entry, and
   * for course modules it updates launch settings, revisions, the course row and the language
   * record. Non-course modules get only the index step. fu is the previous unit passed to
   * Course.update and may be null.
   */
  public void saveUnitBundle(final LearningObjectContent s, final CachedObject u, final CachedObject fu, final boolean file) {

    // Only the index refresh depends on file; every record step below runs regardless.
    if (file) {
      CachedObject.updateIndexEntry(
          getConnection(),
          searchIndexer,
          s,
          s.getSignature()
      );
    }

    // some modules do not have records to update!
    if (Module.isCourse(u.getMode())) {

      // launch settings
      final CourseQuery recordDao = new CourseQuery(getConnection());
      // record is the bundle's in-memory record, and copy is the row stored for the same bundle
      // id. updateLaunchSettings may replace record's settings before the comparisons, so
      // hasChanged and the final equality check see the settings after the handler has run.
      final LanguageRecord record = s.getParent();
      final LanguageRecord copy = recordDao.findByBundleId(s.getBundleId());
      updateLaunchSettings(record, u, s.getSignature(), copy);

      // generic record updates
      if (hasChanged(
          record,
          copy
      )) {

        // update active attempts
        final CourseRevisionDao itemDao = new CourseRevisionDao(getConnection());
        // The type is derived the same way hasChanged derives it. Active revisions therefore
        // receive exactly the type, settings version, format, path and launch parameters the
        // comparison used.
        final int type = Course.typeOf(record.getLaunchType(), record.getContentFormat());
        itemDao.updateRevisions(
            record.getContentId(),
            type,
            record.getSettings().version,
            record.getSettings().format,
            record.getSettings().path,
            record.getLaunchParameters((Connection) null),
            s.getSignature(),
            record.getVersion()
        );
      }

      // active bundles?
      if (s.isParent()) {

        // general record updates
        final Course cru = (Course) u;
        // Only the active (parent) bundle owns the course-level fields, so only it copies
        // launcher, tracking and window settings onto the unit, along with objectives, before
        // Course.update writes the unit.
        copyCourseFields(
            cru,
            s.getParent()
        );

        cru.setObjectives(s.getObjectives());
        cru.update(
            getConnection(),
            (AuditTrail) null,
            (Course) fu
        );
      }

      // flush modified copy
      if (!Objects.equal(
          record,
          copy
      )) {
        // Written only when the record differs from the stored row according to its equals. An
        // unchanged save issues no record update.
        recordDao.update(record);
      }
    }
  }

  /**
   * Chooses between two save paths. The full path aligns option and field rows and then runs the
   * base save. The TURBO_SAVE path writes only the value entries, with title, description and
   * keywords passed as the fields to delete, and touches the course row only for an active parent
   * bundle.
   */
  private void saveLanguageBundles(final LearningObjectContent s, final boolean activeObject, final boolean saveCache, final boolean existingLO)
      throws MessageException {
    // Options are synced before fields, and both before the base save, so every value entry
    // already carries its text code when the base class stores texts.
    if (!saveOptions.contains(RegradeParams.TURBO_SAVE)) {

      syncBundleItems(s);
      syncBundleRecords(s);

      super.saveLearningObject(s, activeObject, saveCache, existingLO);
    } else {

      final BundleKey[] delFields = { BundleKey.TITLE, BundleKey.DESCRIPTION, BundleKey.KEYWORDS };

      saveEntries(s.getValuesByField().values(), delFields, s.getCourseId(), existingLO);

      // Non-active saves and non-parent bundles stop after the entries. Only the parent bundle of
      // an active save rewrites the course through updateCourse.
      if (!activeObject || !s.isParent()) {
        return;
      }

      getDao().updateCourse(s);
    }
  }

  /**
   * Matches the stored option rows of the course to the bundle's OPTIONS values by position. For
   * the parent bundle, rows beyond the value count are deleted, existing rows lend their text code
   * to the value at the same index, and extra values get new rows. With 5 rows and 3 values, rows
   * 3 and 4 go and values 0 to 2 keep their codes. With 2 rows and 4 values, new rows are inserted
   * at indexes 2 and 3.
   */
  private void syncBundleItems(final LearningObjectContent s) throws MessageException {

    final OptionDao dao = new OptionDao(getConnection());
    final TextEntryDao h = getEntryDao();

    // The list comes from the bundle's field map, so setting a text code on an element changes the
    // bundle that the later save reads.
    final List<ValueEntry> audiences = s.getValuesByField().get(BundleKey.OPTIONS);
    final List<OptionRecord> records = dao.findByCourseIds(Collections.singletonList(s.getCourseId()))
        .get(s.getCourseId());

    if (s.isParent()) {
      // Excess is a subList view over the rows just loaded. Their text entries are removed from
      // the text store before the rows themselves are deleted.
      if (records.size() > audiences.size()) {
        final List<OptionRecord> excess = records.subList(
            audiences.size(),
            records.size()
        );
        h.deleteEntries(
            Collections2.transform(
                excess,
                OptionRecord::getText
            ), getType());
        dao.deleteAll(
            decodeString(17928, 2815),
            excess
        );
      }

      // Loops over records but writes only while index is below the value count. After the
      // trimming above, that means every surviving row.
      for (int index = 0; index < records.size(); index++) {
        final String code = records.get(index)
            .getText();
        if (index < audiences.size()) {
          audiences.get(index)
              .setText(code);
        }
      }

      // New option rows take the zero-based index of their value, and the returned code is stored
      // on the value so the base save can attach texts to it.
      for (int index = records.size(); index < audiences.size(); index++) {
        final String code = dao.insert(
            getAssessmentContext(),
            s,
            index,
            audiences.get(index)
                .getValue()
        );
        audiences.get(index)
            .setText(code);
      }
    }

    else {
      // A translation bundle cannot create option rows. If fewer rows exist than the parent
      // recorded in position, the save is rejected. Otherwise each value takes the code of the row
      // at its index.
      if (records.size() < s.getPosition()) {
        throw new MessageException(decodeString(17932, -10556));
      }

      for (int index = 0; index < audiences.size(); index++) {
        audiences.get(index)
            .setText(records.get(index)
                .getText());
      }
    }
  }

  /**
   * Does for FIELDS what syncBundleItems does for OPTIONS, with two differences. For the parent
   * bundle, a row whose stored key differs from its value gets its key rewritten. New rows are
   * inserted at index plus one, so with 2 rows and 3 values the new row is inserted at 3 rather
   * than 2.
   */
  private void syncBundleRecords(final LearningObjectContent s) throws MessageException {

    final FieldDao dao = new FieldDao(getConnection());
    final TextEntryDao h = getEntryDao();

    final List<ValueEntry> objectives = s.getValuesByField().get(BundleKey.FIELDS);
    final List<BundleField> records = dao.findByCourseIds(Collections.singletonList(s.getCourseId()))
        .get(s.getCourseId());

    if (s.isParent()) {
      if (records.size() > objectives.size()) {
        final List<BundleField> excess = records.subList(
            objectives.size(),
            records.size()
        );
        h.deleteEntries(
            Collections2.transform(
                excess,
                BundleField::getText
            ), getType());
        dao.deleteAll(
            decodeString(17929, 28486),
            excess
        );
      }

      for (int index = 0; index < records.size(); index++) {
        final String code = records.get(index)
            .getText();
        if (index < objectives.size()) {
          objectives.get(index)
              .setText(code);

          // The stored key is compared with the value through equals, so a row's key must not be
          // null here.
          if (!records.get(index)
              .getKey()
              .equals(objectives.get(index)
                  .getValue())) {
            dao.updateKey(
                s,
                objectives.get(index)
                    .getValue(),
                index
            );
          }
        }
      }

      for (int index = records.size(); index < objectives.size(); index++) {
        final String code = dao.insert(
            getAssessmentContext(),
            s,
            index + 1,
            objectives.get(index)
                .getValue()
        );
        objectives.get(index)
            .setText(code);
      }
    }

    else {
      // Translation bundles need at least as many stored field rows as the parent's recorded field
      // count. Then each value copies the code of the row at its index.
      if (records.size() < s.getFieldCount()) {
        throw new MessageException(decodeString(17927, -2834));
      }

      for (int index = 0; index < objectives.size(); index++) {
        objectives.get(index)
            .setText(records.get(index)
                .getText());
      }
    }
  }

  /**
   * Pushes the saved bundle into every cache that holds its unit. For the learning-path catalog,
   * it loads the unit, copies the bundle in, stores it back and refreshes the LEARNING_PATH
   * region. For the user-session course cache, it copies the bundle into the cached unit and
   * refreshes that course and bundle. Both caches can be updated in one call.
   */
  @Override
  protected void onUpdated(final LearningObjectContent entity, final boolean createNew) {

    // modified learning path unit?
    if (learningPathCatalog != null && learningPathCatalog.contains(entity.getCourseId())) {

      // get unit from cache
      final CachedObject u = learningPathCatalog.get(
          getConnection(),
          entity.getCourseId()
      );

      // update unit
      copyBundleDetails(
          entity.getBundleId(),
          entity,
          u,
          createNew
      );

      // override cache
      learningPathCatalog.put(u);

      // flush cache
      learningPathCatalog.refresh(CacheConfig.LEARNING_PATH);
    }

    // modified user session unit?
    if (userSession != null && userSession.getCourseCache()
        .contains(entity.getCourseId())) {
      // The unit from the session cache is changed in place; unlike the catalog branch, nothing is
      // put back before the refresh.
      copyBundleDetails(
          entity.getBundleId(),
          entity,
          userSession.getCourseCache()
              .get(
                  getConnection(),
                  entity.getCourseId()
              ),
          createNew
      );
      userSession.getCourseCache()
          .refresh(
              entity.getCourseId(),
              entity.getBundleId()
          );
    }
  }

  /**
   * Rebuilds the course's index document first and then removes the entry keyed by bundle and
   * course. Both steps are skipped together when there is no indexer or SKIP_INDEXING is set.
   */
  @Override
  protected void updateIndex(final LearningObjectContent s, final boolean activeObject) {
    indexLearningObject(s);
    removeFromIndex(s);
  }

  /**
   * The index document covers the whole course and is built from the DAO, not from the bundle
   * passed in.
   */
  private void indexLearningObject(final LearningObjectContent s) {
    if (searchIndexer != null && !saveOptions.contains(RegradeParams.SKIP_INDEXING)) {
      final LearningObjectDao dao = new LearningObjectDao(getConnection());
      final ArticleQuery key = dao.buildIndexDocument(s.getCourseId());
      searchIndexer.index(
          IndexType.LEARNING_OBJECT,
          getConnection(),
          key,
          true
      );
    }
  }

  private void removeFromIndex(final LearningObjectContent s) {
    if (searchIndexer != null && !saveOptions.contains(RegradeParams.SKIP_INDEXING)) {
      CachedObject.removeIndexEntry(
          getConnection(),
          searchIndexer,
          s.getBundleId(),
          s.getCourseId()
      );
    }
  }

  /**
   * The learning object of the id, with the title and description of its bundle (its main one, else its first); in no
   * language and with no texts where it has none.
   */
  public com.lorlator.dao.binding.LearningObject loadById(final String objectId) {
    final LearningObjectContent content = load(objectId);
    final com.lorlator.dao.binding.LearningObject object = new com.lorlator.dao.binding.LearningObject(
        objectId, content == null ? null : content.getLanguage(), objectId, false, null, null);
    if (content != null) {
      object.setTitle(content.getTitle());
      object.setDescription(content.getDescription());
    }
    return object;
  }

  /**
   * Copies the module's title and description into the learning object (of the content of the key) and stores its
   * texts as its main ones; createNew also queues it in the search index.
   */
  public void copyBundleDetails(
      final String key,
      final com.lorlator.dao.binding.LearningObject object,
      final com.lorlator.appl.Enrollment module,
      final boolean createNew
  ) {
    object.setTitle(module.getTitle());
    object.setDescription(module.getDescription());
    persist(null, object, false, true, false, createNew);
  }

  /**
   * Copies a saved bundle into a cached unit f and does nothing when f is null. For the parent
   * bundle, it reloads the language record from the database onto s and copies texts, session
   * translations and course fields into the unit. It also gives every cached bundle the parent's
   * position and field count. For a translation, it reloads the option and field rows of the
   * course onto s. The bundle is then removed from the unit when createNew is set, or stored under
   * key otherwise.
   */
  public void copyBundleDetails(
      final String key,
      final LearningObjectContent s,
      final CachedObject f,
      final boolean createNew
  ) {
    if (f != null) {
      if (s.isParent()) {

        final CourseQuery recordDao = new CourseQuery(getConnection());
        // The record is read fresh, so copyCourseFields below uses the stored launch settings, not
        // those held on s before the save.
        s.setParent(recordDao.findByBundleId(s.getBundleId()));

        // general record updates
        f.setTitle(s.getTitle());
        f.setSummary(s.getDescription5());
        f.setObjectives(s.getObjectives());
        f.setKeywords(s.getKeywords());
        f.setDuration(s.getDurationComments());
        f.setFieldDefinitions(s.getFieldDefinitions());
        f.setLanguage(s.getLanguage());

        final Map<String, String> courseIds = s.getSessionTitles();
        final Map<String, String> itemIds = s.getSessionDescriptions();

        // Translations are keyed by session key. A session missing from either map gets null,
        // which clears its translated title or synonym.
        if (Module.hasSessions(f.getMode())) {
          for (final com.lorlator.appl.CatalogEntry item : f.getSessions()
              .values()) {
            item.setTranslatedTitle(courseIds.get(item.getKey()));
            item.setTranslatedSynonym(itemIds.get(item.getKey()));
          }
        }

        if (Module.isCourse(f.getMode())) {
          copyCourseFields(
              (Course) f,
              s.getParent()
          );
        }

        // update audiences / objectives
        for (final LearningObjectContent b : f.getLanguageBundles()) {
          // Position and field count come from the parent, so translations checked later by
          // syncBundleItems and syncBundleRecords use the parent's counts.
          b.setPosition(s.getPosition());
          b.setFieldCount(s.getFieldCount());
        }
      } else {

        // reload audience / objective counts
        s.setOptions(new OptionDao(getConnection()).findBy(
            decodeString(17920, -18588),
            decodeString(17922, -28150),
            ParameterBuilder.ofString(s.getCourseId())
        ));
        // Same query as in loadFromCatalog, with the course id as the only parameter.
        s.setFields(new FieldDao(getConnection()).findBy(
            decodeString(17934, -8565),
            decodeString(17922, -28150),
            ParameterBuilder.ofString(s.getCourseId())
        ));
      }

      if (createNew) {
        f.removeLanguageBundle(key);
      } else {
        // update bundle details
        f.setLanguageBundle(
            key,
            s
        );
      }
    }
  }

  /**
   * Copies the course-level launch fields from a language record onto a course. The settings
   * version, track completion and track score are unboxed, so all three must be non-null.
   */
  private void copyCourseFields(final Course target, final LanguageRecord source) {
    target.setType(source.getSettings().version.intValue());
    target.setTrackCompletion(source.getTrackCompletion().booleanValue());
    target.setTrackScore(source.getTrackScore().booleanValue());
    target.setSettings(source.getSettings());
    target.setLauncher(source.getLauncher());
    target.setContentFormat(source.getContentFormat());
    target.setLaunchType(source.getLaunchType());
    target.setWindowHeight(source.getWindowHeight());
    target.setWindowWidth(source.getWindowWidth());
    target.setWindowOptions(source.getWindowOptions());
  }

  /**
   * Fills s from the unit in the user-session course cache, so userSession must be non-null. The
   * parent bundle reads the unit's own fields and gets a new list copy of its field definitions. A
   * translation reads the unit's stored bundle of the same id, with position and field count taken
   * from the unit.
   */
  public void loadFromUnit(final LearningObjectContent s) {

    final CachedObject u = userSession.getCourseCache()
        .get(
            getConnection(),
            s.getCourseId()
        );

    if (s.isParent()) {
      s.setTitle(u.getTitle());
      s.setDescription5(u.getSummary());
      s.setObjectives(u.getObjectives());
      s.setKeywords(u.getKeywords());
      s.setDurationComments(u.getDuration());
      s.setFieldDefinitions(Lists.newArrayList(u.getFieldDefinitions()));
      s.setCatalogItems(u.getCatalogItems(s.getBundleId()));
      s.setSessionTitles(u.getTranslations());
      s.setSessionDescriptions(u.getSynonymTranslations());
    }

    else {
      final LearningObjectContent b = u.getLanguageBundle(s.getBundleId());

      s.setTitle(b.getTitle());
      s.setDescription5(b.getDescription5());
      s.setObjectives(b.getObjectives());
      s.setKeywords(b.getKeywords());
      s.setDurationComments(b.getDurationComments());
      s.setFieldDefinitions(b.getFieldDefinitions());
      s.setPosition(u.getPosition());
      s.setFieldCount(u.getFieldDefinitions().length);
      s.setCatalogItems(b.getCatalogItems());
      s.setSessionTitles(b.getSessionTitles());
      s.setSessionDescriptions(b.getSessionDescriptions());
    }
  }

  /**
   * Adds catalog items and, for course modules, the language record and launcher to every bundle
   * that the base lookup returns. The module is resolved once for the whole course. A bundle
   * without a stored record keeps whatever parent it already had.
   */
  @Override
  public List<LearningObjectContent> findByCourseId(final String courseId) {

    final List<LearningObjectContent> bundles = super.findByCourseId(courseId);

    // get dao objects for reuse
    final Connection c = getConnection();
    final CatalogItemDao sdao = new CatalogItemDao(c);
    final CourseQuery rdao = new CourseQuery(c);

    // get resource module identifier
    final Module cmod = Module.get(
        c,
        courseId
    );

    for (final LearningObjectContent b : bundles) {

      b.setCatalogItems(sdao.findItems(
          courseId,
          b.getBundleId()
      ));

      // populate record data
      if (Module.isCourse(cmod)) {
        final LanguageRecord record = rdao.findByBundleId(b.getBundleId());
        if (record != null) {
          // The launcher is rebuilt from the record's settings version and the module, so each
          // record carries a launcher matching its stored version.
          record.setLauncher(Course.forType(record.getSettings().version.intValue(), cmod)
              .buildLauncher(c, courseId, record.getSettings()));
          b.setParent(record);
        }
      }
    }
    return bundles;
  }

  /**
   * Chooses the source for s. The user-session cache wins. If that does not hold the unit, the
   * catalog cache copies the cached bundle's values, items, position and field count. Failing
   * both, the base class, catalog items and option and field rows are read from the database. For
   * course modules, the language record is always read from the database afterwards.
   */
  @Override
  protected void loadFromCatalog(final LearningObjectContent s) {

    final CachedObject u = (learningPathCatalog != null && learningPathCatalog.contains(s.getCourseId()))
        ? learningPathCatalog.peek(s.getCourseId())
        : null;

    // Takes priority even when the catalog also holds the unit; in that case u is still used below
    // to pick the module.
    if (userSession != null && userSession.getCourseCache().contains(s.getCourseId())) {
      loadFromUnit(s);
    } else if (u != null) {

      final LearningObjectContent b = u.getLanguageBundle(s.getBundleId());

      s.setValuesByField(b.getValuesByField());
      s.setCatalogItems(b.getCatalogItems());
      s.setPosition(u.getPosition());
      s.setFieldCount(u.getFieldDefinitions().length);
    } else {
      // Options and fields are reloaded here so that the counts which syncBundleItems and
      // syncBundleRecords compare against are current.
      super.loadFromCatalog(s);
      s.setCatalogItems(new CatalogItemDao(getConnection()).findItems(
          s.getCourseId(),
          s.getBundleId()
      ));

      final OptionDao bundleDao = new OptionDao(getConnection());
      s.setOptions(bundleDao.findBy(
          decodeString(17920, -18588),
          decodeString(17922, -28150),
          ParameterBuilder.ofString(s.getCourseId())
      ));

      final FieldDao objectiveDao = new FieldDao(getConnection());
      s.setFields(objectiveDao.findBy(
          decodeString(17934, -8565),
          decodeString(17922, -28150),
          ParameterBuilder.ofString(s.getCourseId())
      ));

    }

    // populate content record
    final Module cmod = (u != null) ? u.getMode() : Module.get(
        getConnection(),
        s.getCourseId()
    );
    // The module comes from the cached unit when the catalog had one, which saves a database read;
    // otherwise it is looked up by course id.
    if (Module.isCourse(cmod)) {
      final LanguageRecord record = new CourseQuery(getConnection()).findByBundleId(s.getBundleId());
      if (record != null) {
        record.setLauncher(Course.forType(record.getSettings().version.intValue(), cmod)
            .buildLauncher(
                getConnection(),
                s.getCourseId(),
                record.getSettings()
            ));
        // set entity field
        s.setParent(record);
      }
    }
  }

  /**
   * checkDeletable runs first, so when it throws, the base class's delete preparation never runs.
   */
  @Override
  protected void beforeDelete(final LearningObjectContent entity) throws MessageException {
    checkDeletable(entity);
    super.beforeDelete(entity);
  }

  /**
   * Course modules also lose their completion groups, revisions, organizations, records and bundle
   * directory, in that order. removeCompletionGroups must run before deleteRelated, because it
   * looks up the revisions that deleteRelated deletes. Every module gets its catalog items for the
   * bundle set inactive rather than removed.
   */
  @Override
  protected void deleteBundle(final LearningObjectContent s) throws MessageException {
    final CachedObject u = resolveUnit(s);
    final String unitKey = u.getId();
    final String bundleKey = s.getBundleId();
    if (Module.isCourse(u.getMode())) {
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
    final CatalogItemDao sdao = new CatalogItemDao(getConnection());
    sdao.setActive(
        s.getCourseId(),
        s.getBundleId(),
        false
    );
  }

  /**
   * Applies only to units whose mode reports disabled. An AUXILIARY unit refuses deletion while
   * transcript progress exists for the bundle id. Any disabled unit refuses it while the catalog
   * still references the bundle id. Both cases throw the same message.
   */
  private void checkDeletable(final LearningObjectContent s) throws MessageException {

    final CachedObject source = resolveUnit(s);

    if (source.getMode()
        .isDisabled()) {
      final String title = s.getBundleId();
      if (source.getMode()
          .equals(Module.AUXILIARY)) {
        if (TranscriptItem.hasProgress(
            getConnection(),
            title
        )) {
          throw new MessageException(decodeString(17930, -6551));
        }
      }
      if (new CatalogLookup(getConnection()).isReferenced(title)) {
        throw new MessageException(decodeString(17930, -6551));
      }
    }
  }

  /**
   * Builds the path root / folder / subfolder / course id / bundle id under the permitted pool's
   * working root and hands the bundle's folder to Archiver rather than deleting it.
   */
  private void removeBundleDirectory(
      final LearningObjectContent s,
      final String bundleKey
  ) {

    final File workDirectory = getPermittedObjectPool().getContext()
        .getInfo()
        .getRoot(true);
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
        s.getCourseId()
    );
    final File bundleDirectory = resolveFile(
        courseDirectory,
        bundleKey
    );
    Archiver.archive(bundleDirectory);
  }

  private void deleteRelated(
      final LearningObjectContent s,
      final String unitKey,
      final String bundleKey
  ) {

    // The organization ids are collected while the revisions still exist and are passed to
    // removeOrganizations after the revisions are deleted.
    final List<String> bundleGroups = ContentOrganization.findOrganizationIdsForAllCourseRevisionsPerBundle(
        getConnection(),
        unitKey,
        bundleKey
    );

    final CourseRevisionDao itemDao = new CourseRevisionDao(getConnection());
    itemDao.deleteRevisions(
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

    final CourseQuery recordDao = new CourseQuery(getConnection());
    recordDao.delete(
        unitKey,
        bundleKey
    );
  }

  /**
   * For every group membership of the unit's mode, it removes the unit's membership for every
   * revision of the bundle. With 2 group kinds and 3 revisions, group.remove runs 6 times.
   */
  private void removeCompletionGroups(
      final LearningObjectContent s,
      final CachedObject u,
      final String unitKey,
      final String bundleKey
  ) {
    final CourseRevisionDao itemDao = new CourseRevisionDao(getConnection());
    final List<CourseRevision> items = itemDao.findRevisions(
        unitKey,
        bundleKey
    );

    final List<GroupMembership> groups = Course.forMode(u.getMode())
        .getGroupMemberships();

    for (final GroupMembership group : groups) {
      for (final CourseRevision item : items) {
        group.remove(
            getConnection(),
            unitKey,
            item.getRevisionKey(),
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

  /**
   * The base save runs first. For course modules it then inserts a language record: a translation
   * gets a new record built from the course template and attached to the entity, while the parent
   * bundle reuses its own record under its bundle id. It then creates a revision for the bundle
   * with the configured organizationId.
   */
  @Override
  protected void saveTargetLanguage(
      final LearningObjectContent entity,
      final String revisionNotes
  ) throws MessageException {

    super.saveTargetLanguage(entity, revisionNotes);

    final Module module = Module.get(
        getConnection(),
        entity.getCourseId()
    );

    if (Module.isCourse(module)) {
      final CourseQuery dao = new CourseQuery(getConnection());

      LanguageRecord record = entity.getParent();

      if (!entity.isParent()) {

        record = buildRecordForCreate(
            entity,
            module
        );

        entity.setParent(record);
      } else {
        record.setBundleId(entity.getBundleId());
      }

      dao.insert(record);

      CourseRevision.createRevision(getConnection(), entity.getCourseId(), null, entity.getSignature(), true, entity.getBundleId(), organizationId);
    }
  }

  /**
   * Returns the unit through the catalog's course lookup when the catalog holds the course id, and
   * otherwise loads it from the database. Callers dereference the result without a null check.
   */
  private CachedObject resolveUnit(final LearningObjectContent bundle) {
    final String unitKey = bundle.getCourseId();
    return (learningPathCatalog != null && learningPathCatalog.contains(unitKey))
        ? learningPathCatalog.getCourseLookup()
        .findCourse(
            getConnection(),
            unitKey
        )
        : CachedObject.load(
        getConnection(),
        unitKey
    );
  }

  /**
   * Produces the settings to store, but only when the record has a launcher. versionChanged
   * compares the edited version with the stored copy's version, for example 2 against 1.
   * Integrated modules first remove the content under the stored version's type when it changed,
   * then always apply settings through the launcher. Other modules create fresh settings when the
   * version changed, apply settings when it is unchanged and the course is not content-locked, and
   * otherwise keep the record's settings untouched.
   */
  private void updateLaunchSettings(
      final LanguageRecord record,
      final CachedObject unit,
      final SignatureContext signature,
      final LanguageRecord copy
  ) {

    // export handler defined?
    final Launcher h = record.getLauncher();
    if (h != null) {

      // hang on to original file context
      ExportRecord d = record.getSettings();
      final String k = record.getContentId();

      // modified copy version
      final int version = copy.getSettings().version;
      // copy is dereferenced here, so a record with a launcher must already have a stored row.
      final boolean versionChanged = d.version.intValue() != version;

      // run specific update rules?
      final Module mod = unit.getMode();
      if (Module.isIntegrated(mod)) {
        if (versionChanged) {
          Course.forType(
              version,
              mod
          ).removeContent(
              getConnection(),
              k,
              d.path,
              signature
          );
        }

        // save file context through the handler
        d = h.applySettings(
            getConnection(),
            learningPathCatalog,
            getAssessmentContext(),
            languageContext,
            k,
            d,
            signature
        );
      } else {
        if (versionChanged) {

          // reload record for the new version
          d = h.createSettings(
              getConnection(),
              learningPathCatalog,
              getAssessmentContext(),
              k,
              languageContext,
              signature
          );
        } else if (!((Course) unit).contentLocked) {

          // save file context through the handler
          d = h.applySettings(
              getConnection(),
              learningPathCatalog,
              getAssessmentContext(),
              languageContext,
              k,
              d,
              signature
          );
        }
      }

      // update version in metadata
      d.version = record.getSettings().version;
      // The version line above reads record's settings before they are replaced here. The edited
      // version therefore overrides whatever version the launcher returned.
      record.setSettings(d);
    }
  }

  /**
   * Builds a language record for a new translation from the module's course template. The type of
   * the catalog course picks the launcher. Type 14 gets a new engine launcher from the template.
   * Type 5 reuses the course's resource launcher, and a TEST runtime gets a newly created content
   * item whose id goes into fresh settings. Otherwise the template's own launcher creates
   * settings. The record then takes the bundle id, course id, launcher and the object's signature.
   */
  private LanguageRecord buildRecordForCreate(
      final LearningObjectContent object,
      final Module type
  ) {

    final ContextManager c = getPermittedObjectPool().getContext();

    final Connection dbConn = getConnection();
    final CourseDao dao = c.getCourseDao();
    // The user's signature stands in only for the calls below that need one.
    final SignatureContext signature = object.getSignature() == null
        ? ESignatureContext.forUser(getPermittedObjectPool().getUserId())
        : object.getSignature();

    final Course dru = Course.fromTemplate(
        dao.template,
        type
    );

    // The catalog is dereferenced without a null check, so this path needs a non-null
    // learningPathCatalog holding the course.
    final Course cru = (Course) learningPathCatalog.get(
        dbConn,
        object.getCourseId()
    );

    if (cru.getCourseType() == 14) {
      dru.setType(14);
      dru.setLauncher(new RusticiEngineLauncherFactory().createLauncher(dao.template));
    }

    else if (cru.getCourseType() == 5) {
      final Launcher fileLink = cru.loadLauncher(dbConn);
      final ContentItem langLink = ((ResourceLauncher) fileLink).contentItem;
      String itemId = langLink.getItemId();
      // For a TEST runtime, the new item copies only the test id from the existing content and
      // leaves the other text fields empty.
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
            c.getAssessmentContext()
                .getCurrentUser(),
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
      dru.setSettings(fileRef);
      dru.setLauncher(fileLink);
    }

    else if (dru.getLauncher() != null) {
      // The copy context only wraps the same connection; createSettings receives the template's
      // format arguments, not languageContext.
      final CopyContext ctxt = new CopyContext(
          dbConn
      );
      dru.setSettings(dru.getLauncher()
          .createSettings(
              ctxt.connection,
              learningPathCatalog,
              getAssessmentContext(),
              object.getCourseId(),
              dao.formatArgs,
              signature
          ));
    }

    final LanguageRecord record = dru.toLanguageRecord();
    record.setBundleId(object.getBundleId());
    record.setCourseId(object.getCourseId());
    record.setLauncher(dru.getLauncher());
    record.setSignature(object.getSignature());

    return record;
  }

  /**
   * Loads every bundle of the unit and returns the first whose language equals the tag exactly, or
   * null. Each bundle's language must be non-null, since equals is called on it.
   */
  public LearningObjectContent findByKey(
      final String languageTag,
      final String unitKey
  ) {
    final List<LearningObjectContent> objects = findByCourseId(unitKey);
    for (final LearningObjectContent object : objects) {
      if (object.getLanguage()
          .equals(languageTag)) {
        return object;
      }
    }
    return null;
  }

  /**
   * Resolves (unit key, bundle key) pairs to metadata keyed by bundle id. Empty input returns at
   * once, and duplicate pairs are removed by copying into a set. Pairs found in the catalog cache
   * are dropped from the set, a full cache hit returns without a query, and the rest go to the DAO
   * as separate collections of unit keys and bundle keys.
   */
  public ImmutableMap<String, ActionMetadata> loadBundlesByPairs(final Collection<Pair<String, String>> pairs) {
    if (pairs.isEmpty()) {
      return ImmutableMap.of();
    }

    Collection<Pair<String, String>> unresolvedPairs = pairs;
    if (!(pairs instanceof Set)) {
      unresolvedPairs = new HashSet<Pair<String, String>>(pairs);
    }

    // seed from catalog cache
    final ImmutableMap<String, ActionMetadata> cached = buildPairMap(unresolvedPairs);
    // Collections2.filter returns a live filtered view, so the remaining pairs are evaluated
    // lazily when they are read below.
    if (!cached.isEmpty()) {

      // filter out cached pairs
      unresolvedPairs = Collections2.filter(
          unresolvedPairs,
          new NotCachedFilter(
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
    final ImmutableMap<String, ActionMetadata> result = getDao().findMetadata(
        unitKeys,
        bundleKeys
    );

    // return full database hit
    if (cached.isEmpty()) {
      // When both parts have results, the keys of the two maps must not overlap, because
      // ImmutableMap.Builder rejects duplicate keys at build().
      return result;
    }

    // return combined results
    return ImmutableMap.<String, ActionMetadata>builder()
        .putAll(cached)
        .putAll(result)
        .build();
  }

  // scan catalog cache for requested pairs
  private ImmutableMap<String, ActionMetadata> buildPairMap(final Collection<Pair<String, String>> pairs) {
    // Fetches every needed unit with one getAll call on the distinct unit keys. A pair contributes
    // only when its unit is present and non-null and holds a bundle with that key. The entry is
    // keyed by the bundle's own id.
    if (learningPathCatalog == null) {
      return ImmutableMap.of();
    }

    // enumerate iterable and build pair map
    final ImmutableMap.Builder<String, ActionMetadata> pairBuilder = ImmutableMap.builder();
    final Map<String, CachedObject> units = learningPathCatalog.getAll(
        pairs.stream()
            .map(LearningObjectLanguageService::firstOf)
            .collect(Collectors.toSet())
    );
    for (final Pair<String, String> pair : pairs) {

      // get any non-null local map entries
      final String unitKey = pair.first;
      final String bundleKey = pair.second;
      if (units.containsKey(unitKey)) {
        final CachedObject u = units.get(unitKey);
        if (u != null) {
          final LearningObjectContent bundle = u.getLanguageBundle(bundleKey);
          if (bundle != null) {
            final ActionMetadata desc = new ActionMetadata(
                u.getId(),
                bundle.getTitle(),
                bundle.getDescription5(),
                bundle.getObjectives(),
                bundle.getKeywords(),
                bundle.getBundleId(),
                bundle.getLanguage(),
                bundle.isParent()
            );
            pairBuilder.put(
                bundle.getBundleId(),
                desc
            );
          }
        }
      }
    }

    return pairBuilder.build();
  }

  /**
   * Picks, for each distinct bundle key, the best bundle along the viewer's language fallback
   * chain. The candidates come from loadBundleTable, and BundleSelector chooses among them. Every
   * key gets an entry, which is absent when no language in the chain has a bundle.
   */
  public ImmutableMap<String, Optional<ActionMetadata>> loadBundleOptions(
      final Collection<String> bundleKeys,
      final User viewer
  ) {
    Collection<String> unresolvedKeys = bundleKeys;
    if (!(unresolvedKeys instanceof Set)) {
      unresolvedKeys = new HashSet<String>(bundleKeys);
    }

    // resolve fallback language chain
    final ImmutableList<String> languages = BundleSelector.languageFallbackChain(viewer);

    // load candidate bundles by language rank for the unresolved keys
    final ImmutableTable<String, String, ActionMetadata> candidates = loadBundleTable(
        unresolvedKeys,
        languages
    );

    // resolve final selection from candidate bundles
    final ImmutableMap.Builder<String, Optional<ActionMetadata>> result = ImmutableMap.builder();
    // Iterates the deduplicated keys, so the builder never receives a key twice.
    for (final String bundleKey : unresolvedKeys) {

      // resolve highest ranked bundle available
      final Optional<ActionMetadata> selection = BundleSelector.findFirstOverride(
          bundleKey,
          languages,
          candidates
      );

      // merge selection options
      result.put(
          bundleKey,
          selection.isPresent() ? selection : Optional.<ActionMetadata>absent()
      );
    }

    // return bundle selection options
    return result.build();
  }

  /**
   * Returns a table of metadata indexed by unit key and language. Either input being empty gives
   * an empty table. Keys found in the catalog cache are removed through a set difference, a full
   * hit skips the database, and the DAO is asked only for the keys left, which keeps the two
   * tables' rows apart when they are merged.
   */
  public ImmutableTable<String, String, ActionMetadata> loadBundleTable(Collection<String> bundleKeys, final Collection<String> languages) {
    if (bundleKeys.isEmpty() || languages.isEmpty()) {
      return ImmutableTable.of();
    }

    // remove duplicate keys
    if (!(bundleKeys instanceof Set)) {
      // The keys must be a Set before the cast in the difference below; this copy ensures that for
      // lists and other collections.
      bundleKeys = new HashSet<String>(bundleKeys);
    }

    // seed from catalog cache
    final ImmutableTable<String, String, ActionMetadata> cacheTable = loadLocalBundleTable(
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
    final ImmutableTable<String, String, ActionMetadata> databaseTable = getDao().findMetadataTable(
        bundleKeys,
        languages
    );

    // return only database hit
    if (cacheTable.isEmpty()) {
      return databaseTable;
    }

    // return combined table hits
    return ImmutableTable.<String, String, ActionMetadata>builder()
        .putAll(cacheTable)
        .putAll(databaseTable)
        .build();
  }

  // search catalog cache for specified key/language combinations
  private ImmutableTable<String, String, ActionMetadata> loadLocalBundleTable(final Collection<String> unitKeys, final Collection<String> tags) {
    // Looks only at units the catalog holds. For each requested tag found on a unit, the cell is
    // keyed by the bundle's own language value rather than by the tag that was asked for.
    if (learningPathCatalog == null) {
      return ImmutableTable.of();
    }

    // enumerate units and build pair map
    final ImmutableTable.Builder<String, String, ActionMetadata> builder = ImmutableTable.builder();
    for (final String unitKey : unitKeys) {
      if (learningPathCatalog.contains(unitKey)) {

        // scan cached unit for translations
        final CachedObject u = learningPathCatalog.get(
            getConnection(),
            unitKey
        );
        if (u != null) {
          for (final String tag : tags) {
            final Optional<LearningObjectContent> translation = u.findLanguageBundle(tag);

            // add any missing keys to result map
            if (translation.isPresent()) {
              final LearningObjectContent b = translation.get();
              final String tagValue = b.getLanguage();
              final ActionMetadata obj = new ActionMetadata(
                  unitKey,
                  b.getTitle(),
                  b.getDescription5(),
                  b.getObjectives(),
                  b.getKeywords(),
                  b.getBundleId(),
                  tagValue,
                  b.isParent()
              );
              builder.put(
                  unitKey,
                  tagValue,
                  obj
              );
            }
          }
        }
      }
    }

    return builder.build();
  }

  /**
   * Both finders post-process the base result the same way; the raw List types follow the
   * overridden signatures.
   */
  @Override
  public List findLearningObjects(final Collection keys) {
    final List objects = super.findLearningObjects(keys);
    return enrichLearningObjects(objects);
  }

  @Override
  public List findLearningObjectsByIds(final Collection ids) {
    final List objects = super.findLearningObjectsByIds(ids);
    return enrichLearningObjects(objects);
  }

  /**
   * Attaches catalog items and language records to loaded objects with one batch query each
   * instead of one per object. The query keys come from LocalizedItem.TITLE_FUNCTION, while
   * attachRelations looks results up by each object's bundle id. An empty list is returned as is,
   * without queries.
   */
  private List<LearningObjectContent> enrichLearningObjects(final List<LearningObjectContent> objects) {
    if (!objects.isEmpty()) {

      final ImmutableList<String> titles = FluentIterable.from(objects)
          .transform(LocalizedItem.TITLE_FUNCTION)
          .toList();

      final CatalogItemDao courseLoader = new CatalogItemDao(getConnection());
      final Multimap<String, CatalogEntry> itemData = courseLoader.findItemsByBundleIds(titles);

      final CourseQuery revisionDao = new CourseQuery(getConnection());
      final Map<String, LanguageRecord> revisionData = revisionDao.findByBundleIds(titles);

      attachRelations(
          objects,
          itemData,
          revisionData
      );

    }
    return objects;
  }

  private void attachRelations(
      final List<LearningObjectContent> objects,
      final Multimap<String, CatalogEntry> itemData,
      final Map<String, LanguageRecord> revisionData
  ) {
    for (final LearningObjectContent object : objects) {
      final String key = object.getBundleId();
      final Collection<CatalogEntry> items = itemData.get(key);
      final LanguageRecord rev = revisionData.get(key);
      // An object with no catalog items gets an empty list, and one with no record gets a null
      // parent.
      object.setCatalogItems(items != null ? Lists.newArrayList(items) : Collections.emptyList());
      object.setParent(rev);
    }
  }

  /**
   * True only when the owner stored for resId is resId itself.
   */
  @Override
  public boolean exists(
      final Connection dbConn,
      final String resId
  ) {
    return resId.equals(ApplicationDao.getOwner(
        dbConn,
        resId
    ));
  }

  /**
   * Creates a new, unsaved bundle entity with a default language record. That record carries the
   * tag, zero numeric fields, false tracking flags and default export settings, and the same
   * wrapped signature as the bundle.
   */
  @Override
  public LearningObjectContent createEntity(
      final String code,
      final String tag,
      final String name,
      final ESignature2 signature,
      final boolean active
  ) {
    return new LearningObjectContent(
        code,
        tag,
        name,
        active,
        null,
        new LanguageRecord(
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
            ESignatureContext.wrap(signature)
        ),
        ESignatureContext.wrap(signature)
    );
  }

  @Override
  protected BundleKey[] getValues() {
    return BundleKey.allTypes();
  }

  /**
   * Loads the best bundle for every object in one batch and calls resultFunction with each object
   * and its bundle. Objects without a bundle are skipped, and the function's return value is
   * discarded. keyFunction runs twice per object, so it must give the same key each time.
   */
  public <T> void applyBundles(
      final Collection<T> objects,
      final User viewer,
      final Function<T, String> keyFunction,
      final Function<Pair<T, ActionMetadata>, T> resultFunction
  ) {
    final ImmutableList<String> keys = FluentIterable.from(objects)
        .transform(keyFunction)
        .toList();
    final ImmutableMap<String, Optional<ActionMetadata>> bundles = loadBundleOptions(
        keys,
        viewer
    );

    for (final T object : objects) {
      final String key = keyFunction.apply(object);
      final Optional<ActionMetadata> selected = bundles.get(key);
      if (selected != null && selected.isPresent()) {
        resultFunction.apply(new Pair<T, ActionMetadata>(
            object,
            selected.get()
        ));
      }
    }
  }

  /**
   * True when any value is null, empty or only whitespace; an empty map gives false.
   */
  private boolean anyValueMatches(final Map<String, String> map) {
    return Iterables.any(
        map.values(),
        StringUtils::isBlank
    );
  }

  /**
   * True when the map has a key that is not in values; an empty map gives false.
   */
  private boolean anyKeyMatches(
      final Map<String, String> map,
      final List<String> values
  ) {
    return Iterables.any(
        map.keySet(),
        key -> !values.contains(key)
    );
  }

  /**
   * Checks the session translations against the course's linked content. AUXILIARY modules take
   * their keys from the transcript and every other mode from the catalog.
   */
  @Override
  protected void validateLanguages(final LearningObjectContent s) throws MessageException {

    // resolve module type
    final Module mod = Module.get(
        getConnection(),
        s.getCourseId()
    );

    // collect linked content identifiers
    final boolean synchecks = Module.AUXILIARY == mod;
    final List<String> contents = synchecks ? TranscriptItem.findLanguageKeys(
        getConnection(),
        s.getCourseId()
    ) : new CatalogLookup(getConnection()).findLanguageKeys(s.getCourseId());

    // reject session keys found in the linked content
    if (anyKeyMatches(
        s.getSessionTitles(),
        contents
    ) || anyKeyMatches(
        s.getSessionDescriptions(),
        contents
    )) {
      // Reached when a session title or session description is keyed by something that is not
      // among the linked content keys.
      throw new MessageException(new LocalizedMessage(decodeString(17921, 5666)));
    }

    // Only AUXILIARY modules also reject a session title that is blank.
    if (synchecks && anyValueMatches(s.getSessionTitles())) {
      throw new MessageException(new LocalizedMessage(decodeString(17935, -24636)));
    }
  }

  /**
   * Access is granted when the entity is readable with no session key, or failing that when any
   * session of its unit is viewable.
   */
  @Override
  public boolean isPermitted(final LearningObjectContent entity) {
    return isReadable(
        entity,
        null
    ) || hasSessionAccess(
        getPermittedObjectPool(),
        entity,
        getConnection()
    );
  }

  /**
   * A null pool or a null entity counts as untracked and is readable. Otherwise the course must be
   * viewable for the session key, and a disabled bundle also needs view rights on the language
   * bundle itself.
   */
  public boolean isReadable(
      final LearningObjectContent entity,
      final String key
  ) {

    // resource permissions not tracked?
    if (getPermittedObjectPool() == null || entity == null) {
      return true;
    }

    // check session permission
    if (!AccessRules.canView(
        getPermittedObjectPool(),
        entity.getCourseId(),
        key
    )) {
      return false;
    }

    // check language bundle permission
    if (!entity.isEnabled() && !getPermittedObjectPool().canView(
        ObjectType.LANGUAGE_BUNDLE,
        entity.getBundleId()
    )) {
      return false;
    }

    return true;
  }

  /**
   * Applies three gates. A parent bundle needs edit rights on the object type, or else edit rights
   * on some session. Every bundle needs view rights on the object type or on some session. A
   * translation also needs edit rights on its language bundle. With no pool, everything is
   * writable.
   */
  @Override
  public boolean canWrite(final LearningObjectContent entity) {

    final PermittedObjectPool permissions = super.getPermittedObjectPool();
    if (permissions == null) {
      return true;
    }

    // bundle is active?
    if (entity.isParent()) {

      // ...check active editing privilege?
      if (!permissions.canEdit(
          getType(),
              entity.getCourseId()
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
        getType(),
            entity.getCourseId()
    ) && !hasSessionAccess(
        permissions,
            entity,
        getConnection()
    )) {
      return false;
    }

    // ...check for language bundle edit permissions
    if (!entity.isParent() && !permissions.canEdit(
        ObjectType.LANGUAGE_BUNDLE,
        entity.getBundleId()
    )) {
      return false;
    }
    return true;
  }

  /**
   * A disabled bundle first needs view rights on the language bundle. After that, it is enough to
   * view any one session of the unit, checked through keys built from course id and session key.
   */
  private boolean hasSessionAccess(
      final PermittedObjectPool p,
      final LearningObjectContent s,
      final Connection c
  ) {
    if (!s.isEnabled() && !p.canView(
        ObjectType.LANGUAGE_BUNDLE,
        s.getBundleId()
    )) {
      return false;
    }
    final CachedObject u = resolveUnit(s);
    final Set<String> itemKeys = u.getSessions()
        .keySet();
    return p.canViewAny(
        ObjectType.LO_SESSION,
        FluentIterable.from(itemKeys)
            .transform(sid -> AccessRules.buildKey(s.getCourseId(), sid))
            .toList()
    );
  }

  /**
   * Mirrors hasSessionAccess for editing. The bundle gate tests parent status instead of the
   * enabled flag, and at least one session must be editable.
   */
  private boolean hasSessionPermission(
      final PermittedObjectPool p,
      final LearningObjectContent s,
      final Connection c
  ) {
    if (!s.isParent() && !p.canView(
        ObjectType.LANGUAGE_BUNDLE,
        s.getBundleId()
    )) {
      return false;
    }
    final CachedObject u = resolveUnit(s);
    final Set<String> itemKeys = u.getSessions()
        .keySet();
    return p.canEditAny(
        ObjectType.LO_SESSION,
        FluentIterable.from(itemKeys)
            .transform(sid -> AccessRules.buildKey(s.getCourseId(), sid))
            .toList()
    );
  }

  /**
   * With no pool, everything is editable. A parent bundle needs session edit rights on the course,
   * every bundle needs session view rights, and a translation also needs edit rights on its
   * language bundle.
   */
  public boolean isEditable(
      final LearningObjectContent entity,
      final String key
  ) {

    // resource permissions not tracked?
    if (getPermittedObjectPool() == null) {
      return true;
    }

    // challenge active bundles
    if (entity.isParent()) {

      // check session edit permission
      if (!AccessRules.canEdit(
          getPermittedObjectPool(),
          entity.getCourseId(),
          key
      )) {
        return false;
      }
    }

    // check session permission
    if (!AccessRules.canView(
        getPermittedObjectPool(),
        entity.getCourseId(),
        key
    )) {
      return false;
    }

    // check language bundle permission
    if (!entity.isParent() && !getPermittedObjectPool().canEdit(
        ObjectType.LANGUAGE_BUNDLE,
        entity.getBundleId()
    )) {
      return false;
    }

    return true;
  }

  /**
   * Keeps the unit's sessions for which the entity is readable or editable under that session key.
   */
  public List<com.lorlator.appl.CatalogEntry> listBundles(final LearningObjectContent entity) {

    final List<com.lorlator.appl.CatalogEntry> validItems = Lists.newArrayList();

    final Collection<? extends com.lorlator.appl.CatalogEntry> sessions = getBundleItems(entity);
    for (final com.lorlator.appl.CatalogEntry session : sessions) {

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
        // Adds something only when isReadable failed. For a translation, that happens when the
        // bundle is disabled and not viewable but still editable.
        validItems.add(session);
      }
    }
    return validItems;
  }

  /**
   * Whether the user may edit the learning object of a module (its code): the module itself where no
   * session key is given, else its language bundle as seen from that session.
   */
  public boolean isEditable(
      final com.lorlator.dao.binding.LearningObject entity,
      final String key
  ) {
    if (getPermittedObjectPool() == null) {
      return true;
    }
    // Module edit rights are demanded only when no session key is given; with a key, the bundle
    // edit right checked below takes their place.
    if (key == null && !AccessRules.canEdit(getPermittedObjectPool(), entity.getCode(), key)) {
      return false;
    }
    if (!AccessRules.canView(getPermittedObjectPool(), entity.getCode(), key)) {
      return false;
    }
    return key == null || getPermittedObjectPool().canEdit(ObjectType.LANGUAGE_BUNDLE, entity.getBundleId());
  }

  /** The items (sessions) of the learning object's module that the user may see. */
  public List<com.lorlator.appl.CourseItem> listBundles(final com.lorlator.dao.binding.LearningObject entity) {
    final List<com.lorlator.appl.CourseItem> validItems = Lists.newArrayList();
    final com.lorlator.appl.Enrollment module = com.lorlator.appl.Enrollment.load(getConnection(), entity.getCode());
    // An unknown module code yields an empty list instead of an error.
    if (module == null) {
      return validItems;
    }
    for (final com.lorlator.appl.CourseItem item : module.getItems().values()) {
      if (getPermittedObjectPool() == null || AccessRules.canView(getPermittedObjectPool(), entity.getCode(), item.getKey())) {
        validItems.add(item);
      }
    }
    return validItems;
  }

  /**
   * A Course lists only its active sessions; any other unit lists all of its sessions.
   */
  private Collection<? extends com.lorlator.appl.CatalogEntry> getBundleItems(final LearningObjectContent entity) {
    final CachedObject u = resolveUnit(entity);
    if (u instanceof Course) {
      final Course cru = (Course) u;
      return cru.getActiveSessions();
    } else {
      return u.getSessions()
          .values();
    }
  }

  /**
   * Moves the text entry stored under oldKey to newKey in the text-entry store.
   */
  public void updateBundleKey(
      final String oldKey,
      final String newKey
  ) {
    getEntryDao().updateEntry(
        oldKey,
        newKey
    );
  }

  /**
   * Used as a method reference when collecting the distinct unit keys for the catalog's getAll.
   */
  private static String firstOf(Pair<String, String> pair) {
    return pair.first;
  }

  // decode an entry of the encoded string table, caching the result
  private static String decodeString(final int id, final int seed) {
    // The id is XORed with a constant and cut to 16 bits to give the table index, and the value is
    // decoded once and then cached.
    final int index = (id ^ 0x460b) & 0xffff;
    if (DECODED_STRINGS[index] == null) {
      final char[] chars = ENCODED_STRINGS[index].toCharArray();
      // The first character picks an offset from DECODE_TABLE through its low byte, and that
      // offset is taken from both starting keys.
      final int offset = DECODE_TABLE[chars[0] & 0xff];
      // The low byte of seed starts the key for even positions. A negative difference wraps into 0
      // to 255: a byte of 16 minus an offset of 200 gives -184, then 72.
      int evenKey = (seed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // The second byte of seed starts the key for odd positions, with the same wrap into 0 to
      // 255.
      int oddKey = ((seed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // After each character, its key is rotated right by 3 bits within 8 bits and XORed with
          // the decoded character; for example, 1 rotates to 32. Each later character therefore
          // depends on every character before it at the same parity.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Interned and cached, so repeated calls return the same String instance without decoding
      // again.
      DECODED_STRINGS[index] = new String(chars).intern();
    }
    return DECODED_STRINGS[index];
  }

}
