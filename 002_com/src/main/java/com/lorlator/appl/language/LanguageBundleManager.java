/*
 * Manages the per-language bundles of a learning object. It stores their text values, options and
 * fields, keeps the owning course's cached copy, search index and launch records in step, and
 * answers lookups and permission checks. Saves go through saveLearningObject into saveBundle,
 * which either syncs options and fields against the stored records and then calls the base class,
 * or on the quick path writes only title, description and keywords; updates then push launch
 * settings and revisions onto the course through updateCourse. Reads go through loadFromCatalog,
 * which tries the session course cache, then the shared catalog cache, then the DAOs, and
 * afterwards attaches launch records for courses. Metadata lookups ask the catalog cache first and
 * query the DAO only for keys the cache did not answer, while query, folder and message strings
 * come from decodeString's lazily filled table.
 */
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
import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.adapters.courseware.resource.RusticiEngineLauncherFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.content.ContentItem;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.OptionDao;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.CachedObject;
import com.lorlator.appl.BundleField;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.appl.course.CourseRevision;
import com.lorlator.appl.allocation.Module;
import com.lorlator.resource.Archiver;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.TitleFormatArgs;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.FieldDao;
import com.lorlator.dao.appl.LearningObjectDao;
import com.lorlator.dao.appl.OptionRecord;
import com.lorlator.dao.appl.course.CatalogItemDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseRevisionDao;
import com.lorlator.dao.content.BundleKey;
import com.lorlator.dao.content.CourseQuery;
import com.lorlator.dao.content.LanguageRecord;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LearningObjectContentDao;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.ValueEntry;
import com.lorlator.export.ExportRecord;
import com.lorlator.launch.LaunchKind;
import com.lorlator.launch.Launcher;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.dao.appl.course.TranscriptItem;
import com.lorlator.launch.GroupMembership;
import com.lorlator.appl.course.Course;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.dao.content.TextEntryDao;
import com.lorlator.log.audit.AuditTrail;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.esignature.ESignatureContext;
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

public class LanguageBundleManager extends AbstractLanguageManager<LearningObjectContent,
    BundleKey> {

  /**
   * Shared course cache. It may be null: findCourse, onUpdated, loadFromCatalog and the cached
   * lookup helpers check for that and fall back to the database or skip the cache step.
   */
  private final AccessContext courseCatalog;
  /**
   * Session whose course cache loadFromCatalog prefers and onUpdated refreshes; both of those
   * methods test it for null before use.
   */
  private final UserSession userSession;
  /**
   * Indexing action used by updateCourse, indexLearningObject and reindexBundle; the last two skip
   * their work when it is null.
   */
  private final ActionSession indexer;
  /**
   * Passed on to launcher applySettings and createSettings calls in updateFeature; null unless one
   * of the longer constructors supplies it.
   */
  private final TitleFormatArgs changeTracker;
  /**
   * Save flags: TURBO_SAVE selects the quick save in saveBundle and SKIP_INDEXING suppresses index
   * work. The shorter constructors pass an empty list, so neither flag is set.
   */
  private final List<RegradeParams> saveOptions;
  /**
   * Passed to CourseRevision.createRevision when a new target language is saved for a course; only
   * the longest constructor can set it to anything but null.
   */
  private final String organizationId;

  /**
   * Takes the connection, context manager and user session from the transaction context, so every
   * DAO built later shares that transaction's connection.
   */
  public LanguageBundleManager(TransactionContext context) {
    this(context.getConnection(), context.getContextManager(), context.getUserSession());
  }

  /**
   * Uses the server context's assessment context, access context and search settings and passes no
   * permission pool, so canWrite, canViewSession and canEditSession all return true for managers
   * built this way.
   */
  public LanguageBundleManager(
      Connection conn, ContextManager serverContext, UserSession userSession) {
    this(
        conn, serverContext.getAssessmentContext(), serverContext.getAccessContext(), userSession,
        serverContext.getSearchSettings(), null);
  }

  /**
   * Defaults the change tracker to null.
   */
  public LanguageBundleManager(
    Connection conn,
    AssessmentContext serverSettings,
    AccessContext pCalendar,
    UserSession pUser,
    ActionSession pIndexer,
    PermittedObjectPool pPermissions) {

    this(conn, serverSettings, pCalendar, pUser, pIndexer, pPermissions, null);
  }

  /**
   * Defaults the save options to an empty list, so the full save and indexing paths both run.
   */
  public LanguageBundleManager(
      Connection conn,
      AssessmentContext serverSettings,
      AccessContext pCalendar,
      UserSession pUser,
      ActionSession pIndexer,
      PermittedObjectPool pPermissions,
      TitleFormatArgs changeTracker) {

    this(conn, serverSettings, pCalendar, pUser, pIndexer, pPermissions, changeTracker,
        Collections.<RegradeParams>emptyList());
  }

  /**
   * Defaults the organization id to null for revisions created in saveTargetLanguage.
   */
  public LanguageBundleManager(
    Connection conn,
    AssessmentContext serverSettings,
    AccessContext pCalendar,
    UserSession pUser,
    ActionSession pIndexer,
    PermittedObjectPool pPermissions,
    TitleFormatArgs changeTracker,
    List<RegradeParams> saveOptions) {

    this(conn, serverSettings, pCalendar, pUser, pIndexer, pPermissions, changeTracker, saveOptions,
        null);
  }

  public LanguageBundleManager(
    Connection conn,
    AssessmentContext serverSettings,
    AccessContext pCalendar,
    UserSession pUser,
    ActionSession pIndexer,
    PermittedObjectPool pPermissions,
    TitleFormatArgs changeTracker,
    List<RegradeParams> saveOptions,
    String organizationId) {
    // The base class gets a LearningObjectContentDao on the same connection; getDao relies on this
    // to cast it back.
    super(conn, serverSettings, new LearningObjectContentDao(conn), pPermissions);
    courseCatalog = pCalendar;
    indexer = pIndexer;
    userSession = pUser;
    this.changeTracker = changeTracker;
    this.saveOptions = saveOptions;
    this.organizationId = organizationId;
  }

  @Override
  protected LearningObjectContentDao getDao() {
    // The cast holds because the only super call in the constructors passes a
    // LearningObjectContentDao.
    return (LearningObjectContentDao) super.getDao();
  }

  @Override
  protected ObjectType getType() {
    return ObjectType.LEARNING_OBJECT;
  }

  /**
   * A field made only of digits sets the position and any other text sets the description. For
   * example "3" gives position 3 and "3a" gives description "3a". A digit string beyond int range
   * makes Integer.parseInt throw NumberFormatException.
   */
  @Override
  protected LearningObjectContent applyValue(LearningObjectContent item, String field) throws MessageException {
    if (StringUtils.isNumeric(field)) {
      item.setPosition(Integer.parseInt(field));
    } else {
      item.setDescription(field);
    }
    return item;
  }

  /**
   * The bundle is stored first. Only on update is the owning course fetched (from the catalog
   * cache when present, otherwise from the database) and updated with a null previous course; the
   * two-step overload also refreshes the bundle's index entry.
   */
  @Override
  protected void saveLearningObject(LearningObjectContent item, boolean update, boolean isSave, boolean allowDuplicate)
      throws MessageException {

    saveBundle(item, update, isSave, allowDuplicate);
    if (update) {
      CachedObject course = findCourse(item);
      updateCourse(item, course, null);
    }
  }

  /**
   * Returns true when there is no old record, or when any of these differ: content id, the course
   * type derived from launch type and content format, settings version, format or path, launch
   * parameters, or record version. Objects.equal counts two nulls as equal. Both records must
   * carry settings, because their fields are read directly.
   */
  private boolean parametersChanged(LanguageRecord nevParams, LanguageRecord oldParams) {
    if (oldParams == null) {
      return true;
    }

    LanguageRecord nev = nevParams;
    LanguageRecord old = oldParams;
    return !Objects.equal(nev.getContentId(), old.getContentId())
      || !Objects.equal(
          Course.typeOf(nev.getLaunchType(), nev.getContentFormat()),
          Course.typeOf(old.getLaunchType(), old.getContentFormat()))
      || !Objects.equal(nev.getSettings().version, old.getSettings().version)
      || !Objects.equal(nev.getSettings().format, old.getSettings().format)
      || !Objects.equal(nev.getSettings().path, old.getSettings().path)
      || !Objects.equal(nev.getLaunchParameters((Connection) null), old.getLaunchParameters((Connection) null))
      || !Objects.equal(nev.getVersion(), old.getVersion());
  }

  /**
   * Defaults the flag to true, so the bundle's index entry is refreshed.
   */
  public void updateCourse(LearningObjectContent label, CachedObject parentCourse, CachedObject inputEliteCourse) {
    updateCourse(label, parentCourse, inputEliteCourse, true);
  }

  /**
   * Index first, then course-only work: the old launch record is read before anything is written,
   * so both the change test and the final write compare against the stored state.
   */
  public void updateCourse(LearningObjectContent label, CachedObject parentCourse, CachedObject inputEliteCourse,
    boolean inputSetLanguageBundle) {

    if (inputSetLanguageBundle) {
      CachedObject.updateIndexEntry(
          getConnection(),
          indexer,
          label,
          label.getSignature());
    }
    // Launch records, revisions and course parameters are kept only for courses; for other modes
    // only the index step above runs.
    if (Module.isCourse(parentCourse.getMode())) {

      CourseQuery dao = new CourseQuery(getConnection());
      LanguageRecord nevParams = label.getParent();
      LanguageRecord oldParams = dao.findByBundleId(
          label.getBundleId());
      // updateFeature may replace the new record's settings, so it runs before parametersChanged;
      // that way the revision check sees the settings that will actually be stored.
      updateFeature(nevParams, parentCourse, label.getSignature(), oldParams);
      if (parametersChanged(nevParams, oldParams)) {
        // Revisions are rewritten only when a launch-relevant value changed, which avoids touching
        // every revision on text-only edits.
        new CourseRevisionDao(getConnection()).updateRevisions(
            nevParams.getContentId(),
            Course.typeOf(nevParams.getLaunchType(), nevParams.getContentFormat()),
            nevParams.getSettings().version.intValue(),
            nevParams.getSettings().format,
            nevParams.getSettings().path,
            nevParams.getLaunchParameters((Connection) null), label.getSignature(), nevParams.getVersion());
      }

      // Only the parent bundle's launch data and objectives are copied onto the course object. The
      // course is then saved with no audit trail, passing the previous course object.
      if (label.isParent()) {
        Course nevCourse = (Course) parentCourse;
        copyParameters(nevCourse, label.getParent());
        nevCourse.setObjectives(label.getObjectives());
        nevCourse.update(getConnection(), (AuditTrail) null, (Course) inputEliteCourse);
      }

      // Uses LanguageRecord equality, so an unchanged record is not written again.
      if (!Objects.equal(nevParams, oldParams)) {
        dao.update(nevParams);
      }
    }
  }

  /**
   * Full save unless TURBO_SAVE is set. The return keeps the quick path from running after a full
   * save. wrapException hands back the same exception, so callers see the original.
   */
  private void saveBundle(LearningObjectContent label, boolean update, boolean isSave, boolean allowDuplicate)
      throws MessageException {

    try {
      if (!saveOptions.contains(RegradeParams.TURBO_SAVE)) {
        syncChoices(label);
        syncItems(label);
        super.saveLearningObject(label, update, isSave, allowDuplicate);
        return;
      }
    } catch (MessageException e) {
      throw wrapException(e);
    }

    // The quick save only stores the plain text items.
    BundleKey[] itemToConsider = {
        BundleKey.TITLE,
        BundleKey.DESCRIPTION,
        BundleKey.KEYWORDS
    };
    // Passes the values of every field together with the three plain-text keys and the duplicate
    // flag.
    saveEntries(label.getValuesByField().values(), itemToConsider, label.getCourseId(), allowDuplicate);

    // On update only the parent bundle writes course-level data through the DAO; a child's quick
    // save stores its text entries only.
    if (update) {
      if (label.isParent()) {
        getDao().updateCourse(label);
      }
    }
  }

  /**
   * Aligns the bundle's option entries with the course's stored option records by position. Only
   * the parent bundle may add or remove options; a child only takes the stored text keys. Example:
   * with 5 stored and 3 in the bundle, the last 2 records and their text entries are deleted and
   * entries 0 to 2 get the stored keys. With 2 stored and 4 in the bundle, entries 0 and 1 get
   * stored keys, and entries 2 and 3 are inserted and receive the keys the insert returns.
   */
  private void syncChoices(LearningObjectContent label) throws MessageException {
    final OptionDao dao = new OptionDao(getConnection());
    final TextEntryDao sink = getEntryDao();

    List<ValueEntry> actual = label.getValuesByField().get(BundleKey.OPTIONS);
    // The DAO answers a map keyed by course id; this takes the list for the single id asked for.
    List<OptionRecord> base = dao.findByCourseIds(Collections.singletonList(label.getCourseId()))
        .get(label.getCourseId());

    try {
      if (label.isParent()) {
        if (base.size() > actual.size()) {
          // subList is a view over the stored records beyond the bundle's count. It is used both
          // to delete their text entries and to delete the records themselves.
          final List<OptionRecord> added = base.subList(actual.size(), base.size());
          sink.deleteEntries(
              Collections2.transform(added, new Function<OptionRecord, String>() {
                @Override
                public String apply(OptionRecord choiceItem) {
                  return choiceItem.getText();
                }
              }), getType());
          dao.deleteAll(decodeString(-12804, -21824), added);
        }

        // The counter is declared outside the loop so that the insert loop below resumes where
        // this one stopped.
        int i = 0;
        for (; i < base.size(); i++) {
          String itemValue = base.get(i).getText();
          if (i < actual.size()) {
            actual.get(i).setText(itemValue);
          }

        }
        // Runs only when the bundle holds more options than are stored. Each new option is
        // inserted at its zero-based index, and the returned key replaces the entry's text.
        for (; i < actual.size(); i++) {
          String choiceKey = dao.insert(getAssessmentContext(), label, i, actual.get(i).getValue());
          actual.get(i).setText(choiceKey);
        }
      } else {
        // A child bundle is rejected when fewer options are stored than the label's position
        // value. Otherwise its entries take the stored keys index by index, so every language
        // shares the parent's option keys.
        if (base.size() < label.getPosition()) {
          throw new MessageException(decodeString(-12801, 9070));
        }

        for (int i = 0; i < actual.size(); i++) {
          actual.get(i).setText(base.get(i).getText());
        }
      }
    } catch (MessageException e) {
      throw wrapException(e);
    }
  }

  /**
   * Same alignment as syncChoices, applied to fields. In addition, a stored field whose key
   * differs from the bundle's value at the same index has its key updated, and new fields are
   * inserted one-based. Example: stored keys [a, b] and bundle values [a, c, d] give updateKey
   * with "c" at index 1, plus an insert of "d" at position 3.
   */
  private void syncItems(LearningObjectContent label) throws MessageException {
    final FieldDao dao = new FieldDao(getConnection());
    final TextEntryDao sink = getEntryDao();

    List<ValueEntry> actual = label.getValuesByField().get(BundleKey.FIELDS);
    List<BundleField> base = dao.findByCourseIds(Collections.singletonList(label.getCourseId()))
        .get(label.getCourseId());

    try {
      if (label.isParent()) {
        if (base.size() > actual.size()) {
          final List<BundleField> added = base.subList(actual.size(), base.size());
          sink.deleteEntries(
              Collections2.transform(added, new Function<BundleField, String>() {
                public String apply(BundleField underlying) {
                  return underlying.getText();
                }
              }), getType());
          // The first deleteAll argument is a string constant taken from the decode table.
          dao.deleteAll(decodeString(-12814, -28445), added);
        }

        int i = 0;
        for (; i < base.size(); i++) {
          String itemValue = base.get(i).getText();
          if (i < actual.size()) {
            actual.get(i).setText(itemValue);
            if (!base.get(i).getKey().equals(actual.get(i).getValue())) {
              dao.updateKey(label, actual.get(i).getValue(), i);
            }
          }
        }
        for (; i < actual.size(); i++) {
          // Unlike syncChoices, the position passed here is i + 1.
          String choiceKey = dao.insert(getAssessmentContext(), label, i + 1, actual.get(i).getValue());
          actual.get(i).setText(choiceKey);
        }
      } else {
        // A child bundle is rejected when fewer fields are stored than the label's field count.
        if (base.size() < label.getFieldCount()) {
          throw new MessageException(decodeString(-12802, -10843));
        }

        for (int i = 0; i < actual.size(); i++) {
          actual.get(i).setText(base.get(i).getText());
        }
      }
    } catch (MessageException e) {
      throw wrapException(e);
    }
  }

  /**
   * Refreshes each cache that currently holds the course. For the catalog, the course is fetched,
   * changed, put back, and the LEARNING_PATH region is refreshed. For the session, the cached
   * course is changed in place and its entry for this course and bundle is refreshed. The bundle
   * id is passed as the key argument of applyToCourse. forceUpdate becomes its flag: true removes
   * the bundle from the course and false stores it.
   */
  @Override
  protected void onUpdated(LearningObjectContent label, boolean forceUpdate) {
    if (this.courseCatalog != null && this.courseCatalog.contains(label.getCourseId())) {
      CachedObject parentCourse = this.courseCatalog.get(getConnection(),
          label.getCourseId());
      applyToCourse(label.getBundleId(), label, parentCourse, forceUpdate);
      this.courseCatalog.put(parentCourse);
      this.courseCatalog.refresh(CacheConfig.LEARNING_PATH);
    }
    if ((this.userSession != null) && (this.userSession.getCourseCache().contains(label.getCourseId()))) {
      applyToCourse(label.getBundleId(),
          label,
          this.userSession.getCourseCache().get(
              getConnection(),
              label.getCourseId()),
          forceUpdate);
      this.userSession.getCourseCache().refresh(label.getCourseId(), label.getBundleId());
    }
  }

  /**
   * Rebuilds the course's index document and then removes the bundle's own index entry; the update
   * flag does not change this.
   */
  @Override
  protected void updateIndex(LearningObjectContent label, boolean update) {
    indexLearningObject(label);
    reindexBundle(label);
  }

  private void indexLearningObject(LearningObjectContent label) {
    // Both indexing steps are skipped when there is no indexer or when SKIP_INDEXING is requested.
    if ((indexer != null) && (!saveOptions.contains(RegradeParams.SKIP_INDEXING))) {
      LearningObjectDao dao = new LearningObjectDao(getConnection());
      // The document is built for the whole course by course id, not for the single bundle.
      ArticleQuery offerings = dao.buildIndexDocument(label.getCourseId());
      indexer.index(
          IndexType.LEARNING_OBJECT,
          getConnection(),
          offerings,
          true);
    }
  }

  private void reindexBundle(LearningObjectContent label) {
    if ((indexer != null) && (!saveOptions.contains(RegradeParams.SKIP_INDEXING))) {
      CachedObject.removeIndexEntry(
          getConnection(),
          indexer,
          label.getBundleId(),
          label.getCourseId());
    }
  }

  /**
   * Copies the bundle onto a cached course object, and does nothing when the course is null. For
   * the parent bundle, it first reloads the launch record from the database, then copies the
   * course-level texts, the session translations and (for courses) the launch parameters. For a
   * child bundle, it reloads the options and fields by course id. Finally the bundle is removed
   * from, or stored under, the given key, depending on the flag.
   */
  public void applyToCourse(String courseId, LearningObjectContent label, CachedObject parentCourse, boolean setLanguageBundle) {
    if (parentCourse != null) {
      if (label.isParent()) {
        CourseQuery parameterDao = new CourseQuery(getConnection());
        label.setParent(parameterDao.findByBundleId(label.getBundleId()));
        parentCourse.setTitle(label.getTitle());
        parentCourse.setSummary(label.getDescription5());
        parentCourse.setObjectives(label.getObjectives());
        parentCourse.setKeywords(label.getKeywords());
        parentCourse.setDuration(label.getDurationComments());
        parentCourse.setFieldDefinitions(label.getFieldDefinitions());
        parentCourse.setLanguage(label.getLanguage());

        Map<String, String> labels = label.getSessionTitles();
        Map<String, String> language = label.getSessionDescriptions();
        // Session translations are looked up by session id; a session with no entry receives null
        // through Map.get.
        if (Module.hasSessions(parentCourse.getMode())) {
          for (com.lorlator.appl.CatalogEntry lightFilter : parentCourse.getSessions().values()) {
            lightFilter.setTranslatedTitle(labels.get(lightFilter.getId()));
            lightFilter.setTranslatedSynonym(language.get(lightFilter.getId()));
          }
        }

        if (Module.isCourse(
            parentCourse.getMode())) {
          copyParameters((Course) parentCourse,
              label.getParent());
        }

        // Every bundle held by the course receives the parent's position and field count. The
        // child checks in syncChoices and syncItems compare against these values.
        for (LearningObjectContent lightLabel : parentCourse.getLanguageBundles()) {
          lightLabel.setPosition(label.getPosition());
          lightLabel.setFieldCount(label.getFieldCount());
        }
      } else {
        label.setOptions(
            new OptionDao(
                getConnection())
                .findBy(decodeString(-12810, -3432), decodeString(-12809, 27947),
                    ParameterBuilder.ofString(label.getCourseId())));
        label.setFields(
            new FieldDao(
                getConnection())
                .findBy(decodeString(-12812, -13580), decodeString(-12809, 27947),
                    ParameterBuilder.ofString(label.getCourseId())));
      }

      // True removes the bundle from the course; false stores the given label under the key.
      if (setLanguageBundle) {
        parentCourse.removeLanguageBundle(courseId);
      } else {
        parentCourse.setLanguageBundle(courseId, label);
      }
    }
  }

  /**
   * Copies launch settings onto the course. The course type comes from the settings version, and
   * the tracking flags are unboxed, so the record must carry non-null settings, a version and both
   * tracking flags.
   */
  private void copyParameters(Course inputEliteCourse, LanguageRecord parameters) {
    inputEliteCourse.setType(parameters.getSettings().version.intValue());
    inputEliteCourse.setTrackCompletion(parameters.getTrackCompletion().booleanValue());
    inputEliteCourse.setTrackScore(parameters.getTrackScore().booleanValue());
    inputEliteCourse.setSettings(parameters.getSettings());
    inputEliteCourse.setLauncher(parameters.getLauncher());
    inputEliteCourse.setContentFormat(parameters.getContentFormat());
    inputEliteCourse.setLaunchType(
        parameters.getLaunchType());
    inputEliteCourse.setWindowWidth(
        parameters.getWindowWidth());
    inputEliteCourse.setWindowHeight(parameters.getWindowHeight());
    inputEliteCourse.setWindowOptions(parameters.getWindowOptions());
  }

  /**
   * Fills a bundle from the session's cached course. It expects the user session to be present and
   * the course to be cached there, which loadFromCatalog checks first. The parent takes the
   * course's own fields, with catalog items filtered by bundle id. A child takes the texts stored
   * in the course for its bundle id, but its position and field count come from the course.
   */
  public void loadFromSession(LearningObjectContent label) {
    CachedObject parentCourse = this.userSession.getCourseCache().get(getConnection(), label.getCourseId());
    if (label.isParent()) {
      label.setTitle(parentCourse.getTitle());
      label.setDescription5(parentCourse.getSummary());
      label.setObjectives(parentCourse.getObjectives());
      label.setKeywords(parentCourse.getKeywords());
      label.setDurationComments(parentCourse.getDuration());
      // Lists.newArrayList copies the course's field definitions, so later edits to the parent
      // label do not alter the cached course's array.
      label.setFieldDefinitions(Lists.newArrayList(parentCourse.getFieldDefinitions()));
      label.setCatalogItems(parentCourse.getCatalogItems(label.getBundleId()));
      label.setSessionTitles(
          parentCourse.getTranslations());
      label.setSessionDescriptions(
          parentCourse.getSynonymTranslations());
    } else {
      LearningObjectContent labelLabel = parentCourse.getLanguageBundle(label.getBundleId());
      label.setTitle(labelLabel.getTitle());
      label.setDescription5(labelLabel.getDescription5());
      label.setObjectives(labelLabel.getObjectives());
      label.setKeywords(labelLabel.getKeywords());
      label.setDurationComments(labelLabel.getDurationComments());
      label.setFieldDefinitions(labelLabel.getFieldDefinitions());
      label.setPosition(parentCourse.getPosition());
      label.setFieldCount(parentCourse.getFieldDefinitions().length);
      label.setCatalogItems(labelLabel.getCatalogItems());

      label.setSessionTitles(labelLabel.getSessionTitles());
      label.setSessionDescriptions(labelLabel.getSessionDescriptions());
    }
  }

  /**
   * Loads the course's bundles through the base class, then attaches each bundle's catalog items.
   * For courses it also attaches the launch record, with a launcher built from the record's
   * settings version and the course mode. The mode is looked up once for all bundles. Bundles
   * without a stored launch record keep their current parent.
   */
  @Override
  public List<LearningObjectContent> findByCourseId(String courseId) {
    List<LearningObjectContent> result = super.findByCourseId(courseId);

    Connection conn = getConnection();
    CatalogItemDao helper = new CatalogItemDao(conn);
    CourseQuery parametersCourseDao = new CourseQuery(conn);
    Module courseType = Module.get(conn, courseId);

    // The course mode is read once before the loop, since every bundle in the result belongs to
    // the same course.
    boolean isLuminiousCourse = Module.isCourse(courseType);
    for (LearningObjectContent label : result) {
      label.setCatalogItems(helper.findItems(courseId, label.getBundleId()));

      if (isLuminiousCourse) {
        LanguageRecord parameters = parametersCourseDao.findByBundleId(label.getBundleId());
        if (parameters != null) {
          LaunchKind nev = Course.forType(
              parameters.getSettings().version.intValue(), courseType);
          parameters.setLauncher(
              nev.buildLauncher(conn, courseId, parameters.getSettings()));
          label.setParent(parameters);
        }
      }
    }
    return result;
  }

  /**
   * The source is chosen in order: the session cache wins; otherwise the catalog's cached bundle
   * supplies values and catalog items, with position and field count from the course; otherwise
   * the base class and the DAOs load everything. The catalog course is used with peek, and it also
   * supplies the mode below even when the session path was taken.
   */
  @Override
  protected void loadFromCatalog(LearningObjectContent label) {
    CachedObject parentCourse = null;
    if ((courseCatalog != null) && (courseCatalog.contains(label.getCourseId()))) {
      parentCourse = courseCatalog.peek(label.getCourseId());
    }
    boolean found = false;
    if ((userSession != null) && (userSession.getCourseCache().contains(label.getCourseId())))
    {
      loadFromSession(label);
      found = true;
    } else if (parentCourse != null) {
      LearningObjectContent labelLabel = parentCourse.getLanguageBundle(label.getBundleId());
      label.setValuesByField(labelLabel.getValuesByField());
      label.setCatalogItems(labelLabel.getCatalogItems());
      label.setPosition(parentCourse.getPosition());
      label.setFieldCount(parentCourse.getFieldDefinitions().length);
      found = true;
    }

    if (!found) {
      super.loadFromCatalog(label);
      CatalogItemDao helper = new CatalogItemDao(getConnection());
      label.setCatalogItems(helper.findItems(label.getCourseId(), label.getBundleId()));
      label.setOptions(new OptionDao(getConnection())
          .findBy(decodeString(-12810, -3432), decodeString(-12809, 27947),
              ParameterBuilder.ofString(label.getCourseId())));
      label.setFields(new FieldDao(getConnection())
          .findBy(decodeString(-12812, -13580), decodeString(-12809, 27947),
              ParameterBuilder.ofString(label.getCourseId())));
    }

    // The mode comes from the cached catalog course when there is one; otherwise it is read from
    // the database.
    Module type = null;
    if (parentCourse != null)
      type = parentCourse.getMode();
    else {
      type = Module.get(getConnection(),
          label.getCourseId());
    }
    // For courses, the stored launch record gets a launcher built from its settings version and is
    // attached as the bundle's parent. If no record exists, the parent is left unchanged.
    if (Module.isCourse(type)) {
      CourseQuery parametersCourseDao = new CourseQuery(getConnection());
      LanguageRecord parameters = parametersCourseDao.findByBundleId(label.getBundleId());

      if (parameters != null) {
        LaunchKind nev = Course.forType(
            parameters.getSettings().version.intValue(), type);
        parameters.setLauncher(
            nev.buildLauncher(getConnection(), label.getCourseId(), parameters.getSettings()));
        label.setParent(parameters);
      }
    }
  }

  /**
   * The deletability checks run before the base class's own pre-delete steps.
   */
  @Override
  protected void beforeDelete(LearningObjectContent label) throws MessageException {
    checkDeletable(label);
    super.beforeDelete(label);
  }

  /**
   * For courses, removal runs in a set order: launcher group memberships per revision, then
   * organizations, revisions and the launch record, then the content folder is archived.
   * cleanUpLaunchers must run before deleteOrganizations, which deletes the revisions it reads.
   * For any mode, the bundle's catalog items are then marked inactive rather than deleted.
   */
  @Override
  protected void deleteBundle(LearningObjectContent label)
      throws MessageException {
    CachedObject parentCourse = findCourse(label);
    String bookingCode = parentCourse.getId();
    String encodingLanguageId = label.getBundleId();
    boolean isLuminousCourse = Module.isCourse(parentCourse
        .getMode());
    if (isLuminousCourse) {
      cleanUpLaunchers(label, parentCourse, bookingCode, encodingLanguageId);

      deleteOrganizations(label, bookingCode, encodingLanguageId);

      deleteContentFolder(label, encodingLanguageId);
    }

    CatalogItemDao helper = new CatalogItemDao(getConnection());
    helper.setActive(label.getCourseId(), label.getBundleId(), false);
  }

  /**
   * Checks run only when the course mode reports itself disabled. An AUXILIARY course with
   * recorded progress for the bundle is rejected, as is a bundle still referenced by the catalog
   * lookup; both cases use the same message.
   */
  private void checkDeletable(LearningObjectContent label) throws MessageException {
    CachedObject parentCourse = findCourse(label);
    Module courseType = parentCourse.getMode();
    if (courseType.isDisabled()) {
      String encodingLanguageId = label.getBundleId();
      try {
        if ((parentCourse.getMode().equals(Module.AUXILIARY))
          && (TranscriptItem.hasProgress(getConnection(), encodingLanguageId)))
        {
          throw new MessageException(decodeString(-12813, 14682));
        }

        CatalogLookup lessonCatalog = new CatalogLookup(getConnection());
        if (lessonCatalog.isReferenced(encodingLanguageId))
          throw new MessageException(decodeString(-12813, 14682));
      }
      catch (MessageException e) {
        throw wrapException(e);
      }
    }
  }

  private void deleteContentFolder(LearningObjectContent label, String encodingLanguageId) {
    // Archives the folder root/constant/constant/courseId/bundleId. The root comes from the
    // permission pool's context, so a pool must be set.
    Archiver.archive(subFolder(
        subFolder(
        subFolder(
        subFolder(getPermittedObjectPool().getContext().getInfo().getRoot(true),
            decodeString(-12815, -13683)),
        decodeString(-12816, 2161)),
        label.getCourseId()),
        encodingLanguageId));
  }

  /**
   * Organization ids are collected before the revisions are deleted, because the lookup goes
   * through every revision of the bundle.
   */
  private void deleteOrganizations(LearningObjectContent label, String bookingCode, String lessonLanguage) {
    List<String> clubs = ContentOrganization.findOrganizationIdsForAllCourseRevisionsPerBundle(
        getConnection(), bookingCode, lessonLanguage);
    new CourseRevisionDao(getConnection()).deleteRevisions(bookingCode, lessonLanguage);

    CourseDao.removeOrganizations(getConnection(), bookingCode, clubs, label.getSignature(), false);

    CourseQuery p = new CourseQuery(getConnection());
    p.delete(bookingCode, lessonLanguage);
  }

  /**
   * Each group membership of the course mode's type removes every revision key of this bundle,
   * signed with the bundle's signature.
   */
  private void cleanUpLaunchers(LearningObjectContent label, CachedObject parentCourse, String bookingCode, String lessonLanguage) {
    CourseRevisionDao helper = new CourseRevisionDao(getConnection());
    List<CourseRevision> versions = helper.findRevisions(bookingCode, lessonLanguage);
    for (GroupMembership language : Course.forMode(
        parentCourse.getMode()).getGroupMemberships())
      for (CourseRevision offering : versions) {
        language.remove(getConnection(), bookingCode, offering.getRevisionKey(), label.getSignature());
      }
  }

  private File subFolder(File pLearningDirectory, String folderName) {
    return new File(pLearningDirectory, folderName);
  }

  /**
   * After the base save, courses also get a launch record: the parent bundle stores its own
   * record, while a child gets one built from the course template and attached to it. The record
   * is tied to the bundle id, inserted, and followed by an initial revision that carries the
   * organization id.
   */
  @Override
  protected void saveTargetLanguage(LearningObjectContent label, String lessonLanguage)
      throws MessageException {
    super.saveTargetLanguage(label, lessonLanguage);

    Module courseType = Module.get(
        getConnection(),
        label.getCourseId());
    boolean isLuminousCourse = Module.isCourse(courseType);
    if (isLuminousCourse) {
      CourseQuery parametersCourseDao = new CourseQuery(getConnection());
      LanguageRecord parameters;
      if (label.isParent()) {
        parameters = label.getParent();
      } else {
        parameters = createParameters(label, courseType);
        label.setParent(parameters);
      }
      parameters.setBundleId(label.getBundleId());

      parametersCourseDao.insert(parameters);

      CourseRevision.createRevision(
          getConnection(),
          label.getCourseId(),
          null,
          label.getSignature(),
          true,
          label.getBundleId(),
          this.organizationId);
    }
  }

  /**
   * Uses the catalog cache's course lookup when the catalog holds the course, and loads it from
   * the database otherwise.
   */
  private CachedObject findCourse(LearningObjectContent label) {
    String courseId = label.getCourseId();

    CachedObject parentCourse;
    if ((this.courseCatalog != null) && (this.courseCatalog.contains(courseId)))
      parentCourse = this.courseCatalog.getCourseLookup().findCourse(
        getConnection(),
        courseId);
    else {
      parentCourse = CachedObject.load(getConnection(), courseId);
    }
    return parentCourse;
  }

  /**
   * Only runs when the new record has a launcher, and then the old record must have settings too.
   * Integrated modes always re-apply settings; when the type changed, the old type's launcher
   * first removes content under the new settings' path. In other modes, a type change creates
   * fresh settings, and an unchanged type re-applies settings only when the course is not
   * content-locked. Example: version 3 against old version 2 is a type change.
   */
  private void updateFeature(LanguageRecord parameters, CachedObject parentCourse,
      SignatureContext signatureContext, LanguageRecord oldParams)
  {
    Launcher nevFeatureResult = parameters.getLauncher();
    if (nevFeatureResult != null) {
      ExportRecord nevFeature = parameters.getSettings();
      String languageId = parameters.getContentId();

      Integer nevFeatureType = nevFeature.version;
      Module usageType = parentCourse.getMode();

      Integer oldFeatureType = oldParams.getSettings().version;
      // The type is the settings version; comparing the int values avoids comparing Integer
      // objects by identity.
      boolean isTypeChanged = nevFeatureType.intValue() != oldFeatureType
          .intValue();

      if (Module.isIntegrated(usageType)) {
        if (isTypeChanged) {
          LaunchKind oldFeatureResult = Course.forType(
              oldFeatureType, usageType);
          oldFeatureResult.removeContent(getConnection(),
            languageId,
              nevFeature.path, signatureContext);
        }

        nevFeature = nevFeatureResult.applySettings(
          getConnection(),
          this.courseCatalog,
          getAssessmentContext(),
          this.changeTracker,
          languageId,
          nevFeature,
          signatureContext);
      }
      else if (isTypeChanged) {
        nevFeature = nevFeatureResult.createSettings(
          getConnection(),
          this.courseCatalog,
          getAssessmentContext(),
          languageId,
          this.changeTracker, signatureContext);
      }
      else if (!((Course) parentCourse).contentLocked) {
        nevFeature = nevFeatureResult.applySettings(
          getConnection(),
          this.courseCatalog,
          getAssessmentContext(),
          this.changeTracker,
          languageId,
          nevFeature,
          signatureContext);
      }
      // parameters.getSettings() still returns the original settings object here, so the version
      // chosen by the caller is kept even if the launcher returned settings with another version.
      nevFeature.version = parameters.getSettings().version;
      parameters.setSettings(nevFeature);
    }
  }

  /**
   * Builds a launch record for a child bundle from the course template. The signature falls back
   * to the pool user's e-signature context when the bundle has none. The branch follows the
   * catalog course's type. Type 14 gets an engine launcher from the template. Type 5 either copies
   * a test into a new test for this bundle, reusing the parent's launcher, or creates fresh
   * settings. Any other type creates settings only when the template has a launcher.
   */
  private LanguageRecord createParameters(LearningObjectContent label, Module courseType)
  {
    ContextManager serverContext = getPermittedObjectPool().getContext();
    Connection conn = getConnection();

    CourseDao dao = serverContext.getCourseDao();
    SignatureContext signContext = label.getSignature();
    if (label.getSignature() == null) {
      signContext = ESignatureContext.forUser(getPermittedObjectPool().getUserId());
    }

    Course lineItem = Course.fromTemplate(
        dao.template, courseType);
    // Reads the course from the catalog cache, so this path needs a catalog and a course of class
    // Course.
    Course parentCourse = (Course) this.courseCatalog.get(conn, label.getCourseId());
    if (parentCourse.getCourseType() == 14) {
      lineItem.setType(14);
      lineItem.setLauncher(new RusticiEngineLauncherFactory().createLauncher(dao.template));
    }
    else if (parentCourse.getCourseType() == 5) {
      Launcher featureResult = parentCourse.loadLauncher(conn);
      // Type 5 relies on the parent's launcher being a ResourceLauncher so that its content item
      // can be reached.
      ContentItem contentItem = ((ResourceLauncher) featureResult).contentItem;
      if (contentItem.contentObject.getRunTimeEnvironment().equals(RunTimeEnvironment.TEST)) {
        // Test content is copied into a new test for this bundle.
        String testId = contentItem.contentObject.getTestId();
        Resource resource = new Resource(
            "", RunTimeEnvironment.TEST, testId, decodeString(-12811, 8011));
        ContentItem item = new ContentItem(resource, "", false, false, "", "",
          "", false, null);
        String newTestId = item.create(conn, serverContext.getAssessmentContext().getCurrentUser(), signContext);
        // The new settings point at the copied test and carry type 5.
        lineItem.setSettings(new ExportRecord("", "", true, true, null, false, newTestId, "", null, 5));

        lineItem.setLauncher(featureResult);
      } else {
        createFeature(label, conn, dao, signContext,
          lineItem);
      }
    }
    else if (lineItem.getLauncher() != null) {
      createFeature(label, conn, dao, signContext, lineItem);
    }

    LanguageRecord params = lineItem.toLanguageRecord();

    params.setBundleId(label.getBundleId());
    params.setCourseId(label.getCourseId());
    params.setLauncher(lineItem.getLauncher());
    // The record is given the bundle's own signature, which may be null, not the fallback context
    // used for the calls above.
    params.setSignature(label.getSignature());
    return params;
  }

  /**
   * Creates fresh launch settings keyed by course id, using the template's format arguments
   * instead of this manager's change tracker, and stores them on the template course.
   */
  private void createFeature(LearningObjectContent label, Connection conn, CourseDao dao,
      SignatureContext signContext, Course lineItem) {
    ExportRecord newFeature = lineItem.getLauncher().createSettings(conn, this.courseCatalog,
      getAssessmentContext(), label.getCourseId(), dao.formatArgs,
        signContext);
    lineItem.setSettings(newFeature);
  }

  /**
   * Loads every bundle of the course, with its catalog and launch lookups, and returns the first
   * whose language equals the id, or null when none does. Bundle languages must not be null.
   */
  public LearningObjectContent findByLanguage(String languageId, String courseId) {
    for (LearningObjectContent label : findByCourseId(courseId))
      if (label.getLanguage().equals(languageId)) {
        return label;
      }
    return null;
  }

  /**
   * Maps (course id, language id) pairs to metadata keyed by bundle id. An empty input returns at
   * once. Pairs answered by the catalog cache are dropped by NotCachedFilter, and only the rest go
   * to the DAO as separate course and language collections. When both sources contribute,
   * ImmutableMap.Builder.build rejects a bundle id that appears in both.
   */
  public ImmutableMap<String, ActionMetadata> findBundleInfos(Collection<Pair<String, String>> pairs)
  {
    if (pairs.isEmpty()) {
      return ImmutableMap.of();
    }


    if (!(pairs instanceof Set)) {
      // Turning the input into a set removes duplicate pairs before the cache and the DAO see
      // them.
      pairs = new HashSet<>(pairs);
    }

    ImmutableMap<String, ActionMetadata> learningPaths = findCachedBundleInfos(pairs);

    if (!learningPaths.isEmpty()) {
      // Collections2.filter gives a live filtered view; it is only read, never changed, here.
      pairs =
          Collections2
              .filter(pairs, new NotCachedFilter(this, learningPaths));
      if (pairs.isEmpty()) {
        return learningPaths;
      }

    }

    Collection<String> bookingCodes = Pair.GetFirsts(pairs);
    Collection<String> languageIds = Pair.GetSeconds(pairs);
    ImmutableMap<String, ActionMetadata> catalogCourses =
        getDao().findMetadata(bookingCodes, languageIds);
    if (learningPaths.isEmpty())
    {
      return catalogCourses;
    }
    return ImmutableMap.<String, ActionMetadata>builder()
        .putAll(learningPaths)
        .putAll(catalogCourses)
        .build();
  }

  /**
   * Empty when there is no catalog. The distinct course ids are fetched in one getAll call. Pairs
   * whose course is missing or null, or whose course has no bundle for the language, are skipped.
   * Results are keyed by bundle id.
   */
  private ImmutableMap<String, ActionMetadata> findCachedBundleInfos(
      Collection<Pair<String, String>> pairs) {
    if (this.courseCatalog == null) {
      return ImmutableMap.of();
    }

    ImmutableMap.Builder<String, ActionMetadata> res = ImmutableMap.builder();

    Set<String> bookingCodeDistinct = pairs.stream().map(pair -> pair.first).collect(Collectors.toSet());
    Map<String, CachedObject> courses = this.courseCatalog.getAll(bookingCodeDistinct);

    for (Pair<String, String> pair : pairs) {
      String bookingCode = pair.first;
      String languageId = pair.second;

      if (!courses.containsKey(bookingCode)) continue;
      CachedObject course = courses.get(bookingCode);

      if (course == null) continue;
      LearningObjectContent label = course.getLanguageBundle(languageId);

      if (label == null) continue;
      res.put(
        label.getBundleId(),
        new ActionMetadata(course
          .getId(), label.getTitle(),
          label.getDescription5(), label.getObjectives(), label.getKeywords(), label.getBundleId(), label
          .getLanguage(), label.isParent()));
    }

    return res.build();
  }

  /**
   * Picks, for each course, the first language in the user's fallback chain that has a bundle, and
   * gives absent when none does. The set conversion removes repeated course ids, which the map
   * builder would otherwise reject as duplicate keys.
   */
  public ImmutableMap<String, Optional<ActionMetadata>> findBestBundles(
      Collection<String> bookingCodes, User user) {
    if (!(bookingCodes instanceof Set)) {
      bookingCodes = new HashSet<>(bookingCodes);
    }

    ImmutableList<String> languages = BundleSelector.languageFallbackChain(user);
    ImmutableTable<String, String, ActionMetadata> bundles = findBundleTable(bookingCodes,
      languages);

    ImmutableMap.Builder<String, Optional<ActionMetadata>> res = ImmutableMap.builder();
    for (String bookingCode : bookingCodes) {
      Optional<ActionMetadata> bundle = BundleSelector
        .findFirstOverride(bookingCode, languages, bundles);
      res.put(bookingCode, bundle.isPresent() ? bundle : Optional.<ActionMetadata>absent());
    }

    return res.build();
  }

  /**
   * Returns a table with course id rows, language columns and metadata cells. Empty course or
   * language input gives an empty table. A course with at least one cached cell is answered only
   * from the cache, so its uncached languages are not queried. Only courses with no cached cells
   * go to the DAO, and the two tables are then merged.
   */
  public ImmutableTable<String, String, ActionMetadata> findBundleTable(
      Collection<String> bookingCodes, Collection<String> languageIds) {
    if ((bookingCodes.isEmpty()) || (languageIds.isEmpty())) {
      return ImmutableTable.of();
    }


    if (!(bookingCodes instanceof Set)) {
      bookingCodes = new HashSet<>(bookingCodes);
    }

    ImmutableTable<String, String, ActionMetadata> catalogTable = findCachedBundleTable(bookingCodes,
      languageIds);

    if (!catalogTable.isEmpty()) {
      // The cast holds because the input was turned into a Set above; Sets.difference returns a
      // view of the courses the cache left unanswered.
      bookingCodes = Sets.difference(
          (Set<String>) bookingCodes, catalogTable.rowKeySet());
      if (bookingCodes.isEmpty()) {
        return catalogTable;
      }

    }

    ImmutableTable<String, String, ActionMetadata> lookupTable = getDao().findMetadataTable(bookingCodes,
      languageIds);
    if (catalogTable.isEmpty()) {
      return lookupTable;
    }

    // The merge cannot clash on rows taken from the cache, since those courses were removed from
    // the DAO query; the builder rejects duplicate cells.
    return ImmutableTable.<String, String, ActionMetadata>builder()
        .putAll(catalogTable)
        .putAll(lookupTable)
        .build();
  }

  /**
   * Empty when there is no catalog. Courses not in the catalog, or that come back null, are
   * skipped. Each cell's column is the bundle's own language rather than the requested id.
   */
  private ImmutableTable<String, String, ActionMetadata> findCachedBundleTable(Collection<String> bookingCodes,
      Collection<String> languageIds)
  {
    if (this.courseCatalog == null) {
      return ImmutableTable.of();
    }

    ImmutableTable.Builder<String, String, ActionMetadata> res = ImmutableTable.builder();

    for (String bookingCode : bookingCodes)
    {
      if (!this.courseCatalog.contains(bookingCode)) continue;
      CachedObject course = this.courseCatalog.get(getConnection(), bookingCode);

      if (course == null) continue;
      for (String languageId : languageIds) {
        Optional<LearningObjectContent> bundleOptional = course
          .findLanguageBundle(languageId);
        if (!bundleOptional.isPresent()) continue;
        LearningObjectContent label = bundleOptional.get();
        String bookingCodeBis = label.getLanguage();
        res.put(
          bookingCode,
          bookingCodeBis, new ActionMetadata(bookingCode, label.getTitle(), label.getDescription5(),
          label.getObjectives(), label.getKeywords(), label.getBundleId(), bookingCodeBis, label.isParent()));
      }

    }

    return res.build();
  }

  /**
   * Adds catalog items and launch records to the bundles that the base class loaded.
   */
  @Override
  public List findLearningObjects(Collection ids) {
    List<LearningObjectContent> parents = super.findLearningObjects(ids);
    return attachDetails(parents);
  }

  /**
   * Same enrichment as findLearningObjects, for the base class's lookup by ids.
   */
  @Override
  public List findLearningObjectsByIds(Collection ids) {
    List<LearningObjectContent> children = super.findLearningObjectsByIds(ids);
    return attachDetails(children);
  }

  /**
   * Batch-loads catalog items and launch records for all bundles in two queries, keyed by the
   * values LocalizedItem.TITLE_FUNCTION yields, instead of one query per bundle. An empty list
   * skips both queries.
   */
  private List<LearningObjectContent> attachDetails(List<LearningObjectContent> children) {
    if (!children.isEmpty()) {
      List<String> childrenIds = children.stream()
          .map(LocalizedItem.TITLE_FUNCTION)
          .collect(Collectors.toList());

      CatalogItemDao lessonHelper = new CatalogItemDao(getConnection());

      Multimap<String, CatalogEntry> offerings = lessonHelper.findItemsByBundleIds(childrenIds);

      CourseQuery participantDao = new CourseQuery(getConnection());
      Map<String, LanguageRecord> parametersMap = participantDao.findByBundleIds(childrenIds);

      applyDetails(children, offerings, parametersMap);
    }

    return children;
  }

  /**
   * Looks up each bundle's details by its bundle id. Guava's Multimap.get returns an empty
   * collection for a missing key, so bundles without items get an empty list. A missing launch
   * record sets the parent to null.
   */
  private void applyDetails(List<LearningObjectContent> children, Multimap<String, CatalogEntry> offerings,
      Map<String, LanguageRecord> parametersMap) {
    for (LearningObjectContent label : children) {
      String childId = label.getBundleId();

      Collection<CatalogEntry> offeringsFor = offerings.get(childId);
      LanguageRecord parameters = parametersMap.get(childId);

      label.setCatalogItems(offeringsFor != null ?
          Lists.newArrayList(offeringsFor) : Collections.<CatalogEntry>emptyList());
      label.setParent(parameters);
    }
  }

  /**
   * True only when the application DAO reports the id as its own owner; any other owner, including
   * null, gives false.
   */
  @Override
  public boolean exists(Connection conn, String courseId)
  {
    String bookingCode = ApplicationDao.getOwner(conn, courseId);
    return courseId.equals(bookingCode);
  }

  /**
   * A new bundle gets a default launch record with its language, zero counts, both flags false and
   * default export settings. The bundle and its record each wrap the same signature separately.
   */
  @Override
  public LearningObjectContent createEntity(String inputLanguageBundleId, String inputLanguage, String code,
                          ESignature2 signature, boolean ecommerceLib) {
    return new LearningObjectContent(inputLanguageBundleId, inputLanguage, code, ecommerceLib, null,
        new LanguageRecord(null, inputLanguage, 0, null, 0, 0, false, false, null,
            new ExportRecord(null, null, false, true, null, false, null, "", null, 0),
          ESignatureContext.wrap(signature)),
      ESignatureContext.wrap(signature));
  }

  @Override
  protected BundleKey[] getValues() {
    // The full save considers every key type; the quick save in saveBundle restricts this to
    // three.
    return BundleKey.allTypes();
  }

  /**
   * Finds the best bundle for each element's key in one batch, then calls f once per element whose
   * key has a present bundle; f's return value is ignored. Example: three elements with keys A, A
   * and B, where only A has a bundle, give two calls, both with A's metadata.
   */
  public <T> void resolveBundles(Collection<T> col, User user,
                       Function<T, String> keyExtractor,
                       Function<Pair<T, ActionMetadata>, T> f) {
    List<String> list = Lists.newArrayList(Collections2.transform(col, keyExtractor));
    ImmutableMap<String, Optional<ActionMetadata>> infos = findBestBundles(list, user);

    for (T element : col) {
      Optional<ActionMetadata> option = infos.get(keyExtractor.apply(element));
      if ((option != null) && (option.isPresent())) {
        f.apply(new Pair(element, option.get()));
      }
    }
  }

  private boolean anyValueBlank(Map<String, String> stringsValues) {
    return stringsValues.values().stream().anyMatch(StringUtils::isBlank);
  }

  private boolean anyKeyNotIn(Map<String, String> stringsValues, List<String> otherList) {
    return stringsValues.keySet().stream().anyMatch(key -> !otherList.contains(key));
  }

  /**
   * AUXILIARY courses take their allowed keys from the transcript and all others from the catalog
   * lookup. Any session title or description keyed outside that list is rejected. AUXILIARY
   * courses also reject blank titles. Example: with allowed keys [s1, s2], titles {s3: "x"} fail
   * the first check.
   */
  @Override
  protected void validateLanguages(LearningObjectContent label) throws MessageException {
    try {
      boolean individualCourse = Module.get(getConnection(), label.getCourseId()) == Module.AUXILIARY;
      List<String> choices = individualCourse ?
          TranscriptItem.findLanguageKeys(getConnection(), label.getCourseId()) :
          new CatalogLookup(getConnection()).findLanguageKeys(label.getCourseId());
      if (anyKeyNotIn(label.getSessionTitles(), choices)) {
        throw new MessageException(new LocalizedMessage(decodeString(-12803, -9574)));
      }
      if (anyKeyNotIn(label.getSessionDescriptions(), choices)) {
        throw new MessageException(new LocalizedMessage(decodeString(-12803, -9574)));
      }
      if (individualCourse && anyValueBlank(label.getSessionTitles())) {
        throw new MessageException(
                new LocalizedMessage(decodeString(-12808, 27009)));
      }
    } catch (MessageException e) {
      throw wrapException(e);
    }
  }

  @Override
  public boolean isPermitted(LearningObjectContent label) {
    // Allowed when the bundle is visible with no person id, or when the session-based check
    // passes.
    return canViewSession(label, null) || canViewAllSessions(this.getPermittedObjectPool(), label);
  }

  /**
   * True when there is no pool or no label. Otherwise the course must be viewable for the person,
   * and a child bundle also needs view rights on its LANGUAGE_BUNDLE object.
   */
  public boolean canViewSession(LearningObjectContent label, String personId) {
    if (this.getPermittedObjectPool() != null && label != null) {
      return AccessRules.canView(this.getPermittedObjectPool(), label.getCourseId(), personId) &&
          (label.isParent() || this.getPermittedObjectPool().canView(ObjectType.LANGUAGE_BUNDLE, label.getBundleId()));
    }
    return true;
  }

  /**
   * Three gates, in order, with no pool meaning allowed. A parent bundle needs edit rights on the
   * course or the session check. Every bundle needs view rights on the course or the session
   * check. A child bundle finally needs edit rights on its LANGUAGE_BUNDLE object.
   */
  @Override
  public boolean canWrite(LearningObjectContent label) {
    PermittedObjectPool pool = super.getPermittedObjectPool();
    if (pool == null) {
      return true;
    }

    if (label.isParent() && !pool.canEdit(getType(), label.getCourseId())
        && !canEditAllSessions(pool, label)) {
      return false;
    }
    if (!pool.canView(getType(), label.getCourseId()) && !canViewAllSessions(pool, label)) {
      return false;
    }
    return label.isParent() || pool.canEdit(ObjectType.LANGUAGE_BUNDLE, label.getBundleId());
  }

  /**
   * Applies to a parent bundle or a child with bundle view rights. It builds a key for each of the
   * course's sessions from course id and session id and passes them all to canReadAny.
   */
  private boolean canViewAllSessions(PermittedObjectPool pool, LearningObjectContent label) {
    if (label.isParent() || pool.canView(ObjectType.LANGUAGE_BUNDLE, label.getBundleId())) {
      Set<String> sessionIds = findCourse(label).getSessions().keySet();
      return pool.canReadAny(ObjectType.LO_SESSION, sessionIds.stream()
        .map(sessionId -> AccessRules.buildKey(label.getCourseId(), sessionId))
        .collect(Collectors.toList()));
    }
    return false;
  }

  /**
   * Same gate as canViewAllSessions: only view rights on the bundle are required before passing
   * every session key to canEditAny.
   */
  private boolean canEditAllSessions(PermittedObjectPool pool, LearningObjectContent label) {
    if (label.isParent() || pool.canView(ObjectType.LANGUAGE_BUNDLE, label.getBundleId())) {
      Set<String> sessionIds = findCourse(label).getSessions().keySet();
      return pool.canEditAny(ObjectType.LO_SESSION, sessionIds.stream()
        .map(sessionId -> AccessRules.buildKey(label.getCourseId(), sessionId))
        .collect(Collectors.toList()));
    }
    return false;
  }

  /**
   * Same structure as canWrite, but goes through AccessRules with the person id and has no session
   * fallback.
   */
  public boolean canEditSession(LearningObjectContent label, String personId) {
    if (this.getPermittedObjectPool() == null) {
      return true;
    }
    if (label.isParent() && !(AccessRules.canEdit(this.getPermittedObjectPool(), label.getCourseId(), personId)) ) {
      return false;
    }
    if (!AccessRules.canView(this.getPermittedObjectPool(), label.getCourseId(), personId)) {
      return false;
    }
    return label.isParent() || this.getPermittedObjectPool().canEdit(ObjectType.LANGUAGE_BUNDLE, label.getBundleId());
  }

  /**
   * Keeps each session for which either check passes. The session id is passed as the second
   * argument of both checks.
   */
  public List<com.lorlator.appl.CatalogEntry> getAccessibleSessions(LearningObjectContent label) {
    List<com.lorlator.appl.CatalogEntry> accessibleFilters = Lists.newArrayList();
    for (com.lorlator.appl.CatalogEntry filter : getSessions(label)) {
      String occurrence = filter.getId();
      if (canViewSession(label, occurrence) || canEditSession(label, occurrence)) {
        accessibleFilters.add(filter);
      }
    }
    return accessibleFilters;
  }

  /**
   * A Course yields only its active sessions; other cached objects yield all their sessions.
   */
  private Collection<? extends com.lorlator.appl.CatalogEntry> getSessions(LearningObjectContent label) {
    CachedObject course = findCourse(label);
    return course instanceof Course ?
        ((Course) course).getActiveSessions() :
        course.getSessions().values();
  }

  public void deleteBundleValues(String bookingCode, String languageBundleId) {
    // Delegates to the text entry DAO's updateEntry with the course and bundle ids.
    getEntryDao().updateEntry(bookingCode, languageBundleId);
  }

  /**
   * Returns the same instance, so rethrowing keeps the original type and stack trace.
   */
  private static MessageException wrapException(MessageException e) {
    return e;
  }

  /**
   * Filled once by the static initializer; decodeString reads it by slot.
   */
  private static final String[] encodedStrings;
  /**
   * Same size as the table above and filled lazily, one slot per first decode.
   */
  private static final String[] decodedStrings;

  // Builds the table of encoded string constants.
  static {
    // 13 slots, which bounds the indexes decodeString may compute.
    String[] strings = new String[13];
    int count = 0;
    String data = "";
    int length = data.length();
    // The first chunk's length is given by this character's code; each later length is read from
    // the data itself.
    char chunkLength = '+';
    int position = -1;
    int key = 11;
    boolean secondPart = false;
    while (true) {
      // The pre-increment steps past the length character, so the chunk starts just after it.
      position++;
      String chunk = data.substring(position, position + chunkLength);
      char[] cs = chunk.toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles over seven values by character index and is combined with the current
        // key before the XOR.
        switch (index % 7) {
          case 0:
            mask = 247;
            break;
          case 1:
            mask = 235;
            break;
          case 2:
            mask = 168;
            break;
          case 3:
            mask = 239;
            break;
          case 4:
            mask = 13;
            break;
          case 5:
            mask = 134;
            break;
          default:
            mask = 19;
            break;
        }
        cs[index] = (char) (cs[index] ^ (key ^ mask));
        index++;
      } while (index < cs.length);
      // Interning lets the decoded value share storage with equal string literals.
      strings[count++] = new String(cs).intern();
      // The character after a chunk holds the next chunk's length. When the data runs out, a
      // second pass starts with its own initial length and key, and the loop ends after that pass.
      if ((position += chunkLength) < length) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      data = "";
      length = data.length();
      chunkLength = 'R';
      position = -1;
      key = 106;
      secondPart = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[13];
  }

  // Decodes and caches the string constant selected by the given keys.
  private static String decodeString(int constantPool, int pageRoundedIpAddress)
  {
    // Folds the first argument into a slot index. For example, -12804 has low 16 bits 0xcdfc, and
    // 0xcdfc XOR 0xcdf4 is 8, so it selects slot 8.
    int dataFetchKey = (constantPool ^ 0xffffcdf4) & 0xffff;
    // Each slot is decoded only once; later calls return the cached string.
    if (decodedStrings[dataFetchKey] == null) {
      char[] chars = encodedStrings[dataFetchKey].toCharArray();
      int staleCacheKey;
      // The low byte of the slot's first character selects a value from a fixed 256-entry table.
      switch (chars[0] & 0xff) {
        case 0: staleCacheKey = 49; break;
        case 1: staleCacheKey = 50; break;
        case 2: staleCacheKey = 3; break;
        case 3: staleCacheKey = 1; break;
        case 4: staleCacheKey = 129; break;
        case 5: staleCacheKey = 234; break;
        case 6: staleCacheKey = 40; break;
        case 7: staleCacheKey = 204; break;
        case 8: staleCacheKey = 87; break;
        case 9: staleCacheKey = 248; break;
        case 10: staleCacheKey = 213; break;
        case 11: staleCacheKey = 215; break;
        case 12: staleCacheKey = 153; break;
        case 13: staleCacheKey = 160; break;
        case 14: staleCacheKey = 158; break;
        case 15: staleCacheKey = 61; break;
        case 16: staleCacheKey = 9; break;
        case 17: staleCacheKey = 221; break;
        case 18: staleCacheKey = 179; break;
        case 19: staleCacheKey = 251; break;
        case 20: staleCacheKey = 167; break;
        case 21: staleCacheKey = 54; break;
        case 22: staleCacheKey = 86; break;
        case 23: staleCacheKey = 197; break;
        case 24: staleCacheKey = 137; break;
        case 25: staleCacheKey = 63; break;
        case 26: staleCacheKey = 122; break;
        case 27: staleCacheKey = 226; break;
        case 28: staleCacheKey = 113; break;
        case 29: staleCacheKey = 195; break;
        case 30: staleCacheKey = 182; break;
        case 31: staleCacheKey = 252; break;
        case 32: staleCacheKey = 210; break;
        case 33: staleCacheKey = 254; break;
        case 34: staleCacheKey = 203; break;
        case 35: staleCacheKey = 231; break;
        case 36: staleCacheKey = 192; break;
        case 37: staleCacheKey = 64; break;
        case 38: staleCacheKey = 146; break;
        case 39: staleCacheKey = 60; break;
        case 40: staleCacheKey = 117; break;
        case 41: staleCacheKey = 22; break;
        case 42: staleCacheKey = 211; break;
        case 43: staleCacheKey = 222; break;
        case 44: staleCacheKey = 151; break;
        case 45: staleCacheKey = 27; break;
        case 46: staleCacheKey = 250; break;
        case 47: staleCacheKey = 92; break;
        case 48: staleCacheKey = 219; break;
        case 49: staleCacheKey = 201; break;
        case 50: staleCacheKey = 39; break;
        case 51: staleCacheKey = 6; break;
        case 52: staleCacheKey = 0; break;
        case 53: staleCacheKey = 47; break;
        case 54: staleCacheKey = 33; break;
        case 55: staleCacheKey = 82; break;
        case 56: staleCacheKey = 79; break;
        case 57: staleCacheKey = 38; break;
        case 58: staleCacheKey = 66; break;
        case 59: staleCacheKey = 249; break;
        case 60: staleCacheKey = 214; break;
        case 61: staleCacheKey = 112; break;
        case 62: staleCacheKey = 105; break;
        case 63: staleCacheKey = 119; break;
        case 64: staleCacheKey = 101; break;
        case 65: staleCacheKey = 8; break;
        case 66: staleCacheKey = 155; break;
        case 67: staleCacheKey = 95; break;
        case 68: staleCacheKey = 152; break;
        case 69: staleCacheKey = 207; break;
        case 70: staleCacheKey = 89; break;
        case 71: staleCacheKey = 13; break;
        case 72: staleCacheKey = 31; break;
        case 73: staleCacheKey = 32; break;
        case 74: staleCacheKey = 185; break;
        case 75: staleCacheKey = 98; break;
        case 76: staleCacheKey = 94; break;
        case 77: staleCacheKey = 162; break;
        case 78: staleCacheKey = 225; break;
        case 79: staleCacheKey = 58; break;
        case 80: staleCacheKey = 57; break;
        case 81: staleCacheKey = 51; break;
        case 82: staleCacheKey = 109; break;
        case 83: staleCacheKey = 24; break;
        case 84: staleCacheKey = 72; break;
        case 85: staleCacheKey = 245; break;
        case 86: staleCacheKey = 55; break;
        case 87: staleCacheKey = 212; break;
        case 88: staleCacheKey = 106; break;
        case 89: staleCacheKey = 227; break;
        case 90: staleCacheKey = 177; break;
        case 91: staleCacheKey = 70; break;
        case 92: staleCacheKey = 128; break;
        case 93: staleCacheKey = 90; break;
        case 94: staleCacheKey = 2; break;
        case 95: staleCacheKey = 161; break;
        case 96: staleCacheKey = 139; break;
        case 97: staleCacheKey = 68; break;
        case 98: staleCacheKey = 178; break;
        case 99: staleCacheKey = 236; break;
        case 100: staleCacheKey = 100; break;
        case 101: staleCacheKey = 244; break;
        case 102: staleCacheKey = 255; break;
        case 103: staleCacheKey = 133; break;
        case 104: staleCacheKey = 127; break;
        case 105: staleCacheKey = 83; break;
        case 106: staleCacheKey = 181; break;
        case 107: staleCacheKey = 243; break;
        case 108: staleCacheKey = 34; break;
        case 109: staleCacheKey = 42; break;
        case 110: staleCacheKey = 163; break;
        case 111: staleCacheKey = 229; break;
        case 112: staleCacheKey = 132; break;
        case 113: staleCacheKey = 138; break;
        case 114: staleCacheKey = 103; break;
        case 115: staleCacheKey = 230; break;
        case 116: staleCacheKey = 81; break;
        case 117: staleCacheKey = 156; break;
        case 118: staleCacheKey = 120; break;
        case 119: staleCacheKey = 157; break;
        case 120: staleCacheKey = 23; break;
        case 121: staleCacheKey = 131; break;
        case 122: staleCacheKey = 43; break;
        case 123: staleCacheKey = 216; break;
        case 124: staleCacheKey = 36; break;
        case 125: staleCacheKey = 118; break;
        case 126: staleCacheKey = 228; break;
        case 127: staleCacheKey = 130; break;
        case 128: staleCacheKey = 20; break;
        case 129: staleCacheKey = 184; break;
        case 130: staleCacheKey = 77; break;
        case 131: staleCacheKey = 173; break;
        case 132: staleCacheKey = 208; break;
        case 133: staleCacheKey = 202; break;
        case 134: staleCacheKey = 233; break;
        case 135: staleCacheKey = 247; break;
        case 136: staleCacheKey = 74; break;
        case 137: staleCacheKey = 121; break;
        case 138: staleCacheKey = 165; break;
        case 139: staleCacheKey = 25; break;
        case 140: staleCacheKey = 144; break;
        case 141: staleCacheKey = 187; break;
        case 142: staleCacheKey = 224; break;
        case 143: staleCacheKey = 53; break;
        case 144: staleCacheKey = 44; break;
        case 145: staleCacheKey = 59; break;
        case 146: staleCacheKey = 46; break;
        case 147: staleCacheKey = 159; break;
        case 148: staleCacheKey = 78; break;
        case 149: staleCacheKey = 188; break;
        case 150: staleCacheKey = 246; break;
        case 151: staleCacheKey = 174; break;
        case 152: staleCacheKey = 41; break;
        case 153: staleCacheKey = 241; break;
        case 154: staleCacheKey = 48; break;
        case 155: staleCacheKey = 115; break;
        case 156: staleCacheKey = 253; break;
        case 157: staleCacheKey = 218; break;
        case 158: staleCacheKey = 84; break;
        case 159: staleCacheKey = 73; break;
        case 160: staleCacheKey = 205; break;
        case 161: staleCacheKey = 108; break;
        case 162: staleCacheKey = 170; break;
        case 163: staleCacheKey = 183; break;
        case 164: staleCacheKey = 180; break;
        case 165: staleCacheKey = 17; break;
        case 166: staleCacheKey = 85; break;
        case 167: staleCacheKey = 125; break;
        case 168: staleCacheKey = 91; break;
        case 169: staleCacheKey = 190; break;
        case 170: staleCacheKey = 193; break;
        case 171: staleCacheKey = 88; break;
        case 172: staleCacheKey = 134; break;
        case 173: staleCacheKey = 126; break;
        case 174: staleCacheKey = 110; break;
        case 175: staleCacheKey = 18; break;
        case 176: staleCacheKey = 62; break;
        case 177: staleCacheKey = 239; break;
        case 178: staleCacheKey = 52; break;
        case 179: staleCacheKey = 97; break;
        case 180: staleCacheKey = 140; break;
        case 181: staleCacheKey = 209; break;
        case 182: staleCacheKey = 30; break;
        case 183: staleCacheKey = 148; break;
        case 184: staleCacheKey = 29; break;
        case 185: staleCacheKey = 154; break;
        case 186: staleCacheKey = 149; break;
        case 187: staleCacheKey = 142; break;
        case 188: staleCacheKey = 196; break;
        case 189: staleCacheKey = 10; break;
        case 190: staleCacheKey = 135; break;
        case 191: staleCacheKey = 242; break;
        case 192: staleCacheKey = 145; break;
        case 193: staleCacheKey = 26; break;
        case 194: staleCacheKey = 199; break;
        case 195: staleCacheKey = 238; break;
        case 196: staleCacheKey = 168; break;
        case 197: staleCacheKey = 169; break;
        case 198: staleCacheKey = 71; break;
        case 199: staleCacheKey = 93; break;
        case 200: staleCacheKey = 7; break;
        case 201: staleCacheKey = 45; break;
        case 202: staleCacheKey = 171; break;
        case 203: staleCacheKey = 175; break;
        case 204: staleCacheKey = 19; break;
        case 205: staleCacheKey = 200; break;
        case 206: staleCacheKey = 223; break;
        case 207: staleCacheKey = 235; break;
        case 208: staleCacheKey = 114; break;
        case 209: staleCacheKey = 206; break;
        case 210: staleCacheKey = 172; break;
        case 211: staleCacheKey = 28; break;
        case 212: staleCacheKey = 143; break;
        case 213: staleCacheKey = 217; break;
        case 214: staleCacheKey = 123; break;
        case 215: staleCacheKey = 191; break;
        case 216: staleCacheKey = 35; break;
        case 217: staleCacheKey = 111; break;
        case 218: staleCacheKey = 220; break;
        case 219: staleCacheKey = 189; break;
        case 220: staleCacheKey = 15; break;
        case 221: staleCacheKey = 166; break;
        case 222: staleCacheKey = 14; break;
        case 223: staleCacheKey = 232; break;
        case 224: staleCacheKey = 124; break;
        case 225: staleCacheKey = 12; break;
        case 226: staleCacheKey = 104; break;
        case 227: staleCacheKey = 69; break;
        case 228: staleCacheKey = 194; break;
        case 229: staleCacheKey = 116; break;
        case 230: staleCacheKey = 186; break;
        case 231: staleCacheKey = 56; break;
        case 232: staleCacheKey = 11; break;
        case 233: staleCacheKey = 240; break;
        case 234: staleCacheKey = 80; break;
        case 235: staleCacheKey = 164; break;
        case 236: staleCacheKey = 99; break;
        case 237: staleCacheKey = 141; break;
        case 238: staleCacheKey = 147; break;
        case 239: staleCacheKey = 150; break;
        case 240: staleCacheKey = 176; break;
        case 241: staleCacheKey = 198; break;
        case 242: staleCacheKey = 65; break;
        case 243: staleCacheKey = 4; break;
        case 244: staleCacheKey = 102; break;
        case 245: staleCacheKey = 16; break;
        case 246: staleCacheKey = 67; break;
        case 247: staleCacheKey = 136; break;
        case 248: staleCacheKey = 75; break;
        case 249: staleCacheKey = 237; break;
        case 250: staleCacheKey = 21; break;
        case 251: staleCacheKey = 107; break;
        case 252: staleCacheKey = 96; break;
        case 253: staleCacheKey = 37; break;
        case 254: staleCacheKey = 76; break;
        default: staleCacheKey = 5; break;
      }

      // The second argument's low byte, minus the table value, wrapped into 0..255, seeds the key
      // for even positions. For example, a low byte of 16 with a table value of 49 gives -33,
      // which becomes 223.
      int value_chars = (pageRoundedIpAddress & 0xff) - staleCacheKey;
      if (value_chars < 0) {
        value_chars += 256;
      }
      // Its second byte, treated the same way, seeds the key for odd positions.
      int value_chars2 = ((pageRoundedIpAddress & 0xffff) >>> 8) - staleCacheKey;
      if (value_chars2 < 0) {
        value_chars2 += 256;
      }

      // Even and odd positions use separate keys. After each character, its key is rotated right
      // by three bits within a byte and XORed with the decoded character, so each character
      // depends on the earlier ones of the same parity.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ value_chars);
          value_chars = ((value_chars >>> 3 | value_chars << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ value_chars2);
          value_chars2 = ((value_chars2 >>> 3 | value_chars2 << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[dataFetchKey] = new String(chars).intern();
    }
    return decodedStrings[dataFetchKey];
  }
}
