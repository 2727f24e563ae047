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
import com.lorlator.db.CollectionUtil;
import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.adapters.courseware.resource.RusticiEngineLauncherFactory;
import com.lorlator.appl.indexing.AppConfig;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.Course;
import com.lorlator.appl.NamedValue;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.cache.CacheType;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.content.ContentItem;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ChangeTracker;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.dao.appl.ChoiceDao;
import com.lorlator.dao.appl.ChoiceItem;
import com.lorlator.dao.appl.LearningDao;
import com.lorlator.dao.appl.OptionDao;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.course.CourseHelper;
import com.lorlator.dao.appl.course.CourseAccessDao;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.appl.course.LessonHelper;
import com.lorlator.dao.binders.CourseParameterDao;
import com.lorlator.dao.binders.CourseParameters;
import com.lorlator.dao.binders.LearningObjectDao;
import com.lorlator.dao.binders.LearningObjectType;
import com.lorlator.dao.binders.LocalizedEntry;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.dao.binders.ValueEntry;
import com.lorlator.dao.binders.ValueSink;
import com.lorlator.database.ParamBuilder;
import com.lorlator.feature.ContentLauncherBase;
import com.lorlator.feature.FeatureInfo;
import com.lorlator.feature.FeatureResult;
import com.lorlator.io.FileUtils2;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.ErrorMessage;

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

public class LanguageBundleManager extends LearningObjectService<CourseLabel,
    LearningObjectDao> {

  private final ContextManager courseCatalog;
  private final UserSession userSession;
  private final AppConfig indexer;
  private final ChangeTracker changeTracker;
  private final List<SaveOption> saveOptions;
  private final String organizationId;

  public LanguageBundleManager(TransactionContext context) {
    this(context.getConnection(), context.getContextManager(), context.getUserSession());
  }

  public LanguageBundleManager(
      Connection conn, ContextManager serverContext, UserSession userSession) {
    this(
        conn, serverContext.getContentContext(), serverContext.getCatalogCache(), userSession,
        serverContext.getIndexer(), null);
  }

  public LanguageBundleManager(
    Connection conn,
    ContentContext serverSettings,
    ContextManager pCalendar,
    UserSession pUser,
    AppConfig pIndexer,
    PermittedObjectPool pPermissions) {

    this(conn, serverSettings, pCalendar, pUser, pIndexer, pPermissions, null);
  }

  public LanguageBundleManager(
      Connection conn,
      ContentContext serverSettings,
      ContextManager pCalendar,
      UserSession pUser,
      AppConfig pIndexer,
      PermittedObjectPool pPermissions,
      ChangeTracker changeTracker) {

    this(conn, serverSettings, pCalendar, pUser, pIndexer, pPermissions, changeTracker,
        Collections.<SaveOption>emptyList());
  }

  public LanguageBundleManager(
    Connection conn,
    ContentContext serverSettings,
    ContextManager pCalendar,
    UserSession pUser,
    AppConfig pIndexer,
    PermittedObjectPool pPermissions,
    ChangeTracker changeTracker,
    List<SaveOption> saveOptions) {

    this(conn, serverSettings, pCalendar, pUser, pIndexer, pPermissions, changeTracker, saveOptions,
        null);
  }

  public LanguageBundleManager(
    Connection conn,
    ContentContext serverSettings,
    ContextManager pCalendar,
    UserSession pUser,
    AppConfig pIndexer,
    PermittedObjectPool pPermissions,
    ChangeTracker changeTracker,
    List<SaveOption> saveOptions,
    String organizationId) {
    super(conn, serverSettings, new LearningObjectDao(conn), pPermissions);
    courseCatalog = pCalendar;
    indexer = pIndexer;
    userSession = pUser;
    this.changeTracker = changeTracker;
    this.saveOptions = saveOptions;
    this.organizationId = organizationId;
  }

  @Override
  protected LearningObjectDao getDao() {
    return (LearningObjectDao) super.getDao();
  }

  @Override
  protected ObjectType getObjectType() {
    return ObjectType.LEARNING_OBJECT;
  }

  @Override
  protected CourseLabel loadBundleItem(CourseLabel item, String field) throws LocalizedException {
    try {
      if (StringUtils.isNumeric(field)) {
        item.setOrder(Integer.parseInt(field));
      } else {
        item.setText(field);
      }
    } catch (LocalizedException e) {
      throw wrapException(e);
    }
    return item;
  }

  @Override
  protected void save(CourseLabel item, boolean update, boolean isSave, boolean allowDuplicate)
      throws LocalizedException {

    saveBundle(item, update, isSave, allowDuplicate);
    if (update) {
      Course course = findCourse(item);
      updateCourse(item, course, null);
    }
  }

  private boolean parametersChanged(CourseParameters nevParams, CourseParameters oldParams) {
    if (oldParams == null) {
      return true;
    }

    CourseParameters nev = nevParams;
    CourseParameters old = oldParams;
    return !Objects.equal(nev.getBundleId(), old.getBundleId())
      || !Objects.equal(
          CourseRecord.toLaunchMode(nev.getLaunchMode(), nev.getLaunchOption()),
          CourseRecord.toLaunchMode(old.getLaunchMode(), old.getLaunchOption()))
      || !Objects.equal(nev.getFeature().type, old.getFeature().type)
      || !Objects.equal(nev.getFeature().location, old.getFeature().location)
      || !Objects.equal(nev.getFeature().contentId, old.getFeature().contentId)
      || !Objects.equal(nev.getLaunchUrl(null), old.getLaunchUrl(null))
      || !Objects.equal(nev.getLaunchParameters(), old.getLaunchParameters());
  }

  public void updateCourse(CourseLabel label, Course parentCourse, Course inputEliteCourse) {
    updateCourse(label, parentCourse, inputEliteCourse, true);
  }

  public void updateCourse(CourseLabel label, Course parentCourse, Course inputEliteCourse,
    boolean inputSetLanguageBundle) {

    if (inputSetLanguageBundle) {
      Course.indexLanguageBundle(
          getConnection(),
          indexer,
          label,
          label.getSignature());
    }
    if (NavItem.isLuminous(parentCourse.getType())) {

      CourseParameterDao dao = new CourseParameterDao(getConnection());
      CourseParameters nevParams = label.getParameters();
      CourseParameters oldParams = dao.findByBundleId(
          label.getId());
      updateFeature(nevParams, parentCourse, label.getSignature(), oldParams);
      if (parametersChanged(nevParams, oldParams)) {
        new CourseHelper(getConnection()).updateParameters(
            nevParams.getBundleId(),
            CourseRecord.toLaunchMode(nevParams.getLaunchMode(), nevParams.getLaunchOption()),
            nevParams.getFeature().type,
            nevParams.getFeature().location,
            nevParams.getFeature().contentId,
            nevParams.getLaunchUrl(null), label.getSignature(), nevParams.getLaunchParameters());
      }

      if (label.isDefault()) {
        CourseRecord nevCourse = (CourseRecord) parentCourse;
        copyParameters(nevCourse, label.getParameters());
        nevCourse.setSummary(label.getSummary());
        nevCourse.saveChanges(getConnection(), null, (CourseRecord) inputEliteCourse);
      }

      if (!Objects.equal(nevParams, oldParams)) {
        dao.update(nevParams);
      }
    }
  }

  private void saveBundle(CourseLabel label, boolean update, boolean isSave, boolean allowDuplicate)
      throws LocalizedException {

    try {
      if (!saveOptions.contains(SaveOption.TURBO_SAVE)) {
        syncChoices(label);
        syncItems(label);
        super.save(label, update, isSave, allowDuplicate);
        return;
      }
    } catch (LocalizedException e) {
      throw wrapException(e);
    }

    // The quick save only stores the plain text items.
    LearningObjectType[] itemToConsider = {
        LearningObjectType.NAME,
        LearningObjectType.TEXT,
        LearningObjectType.NOTE
    };
    try {
      saveItems(label.getItems().values(), itemToConsider, label.getCourseCode(), allowDuplicate);

      if (update) {
        if (label.isDefault()) {
          getDao().updateDefaultBundle(label);
        }
      }
    } catch (LocalizedException e) {
      throw wrapException(e);
    }
  }

  private void syncChoices(CourseLabel label) throws LocalizedException {
    final ChoiceDao dao = new ChoiceDao(getConnection());
    final ValueSink sink = getValueSink();

    List<ValueEntry> actual = label.getItems().get(LearningObjectType.CHOICE);
    List<ChoiceItem> base = dao.findByCourseCodes(Collections.singletonList(label.getCourseCode()))
        .get(label.getCourseCode());

    try {
      if (label.isDefault()) {
        if (base.size() > actual.size()) {
          final List<ChoiceItem> added = base.subList(actual.size(), base.size());
          sink.deleteValues(
              Collections2.transform(added, new Function<ChoiceItem, String>() {
                @Override
                public String apply(ChoiceItem choiceItem) {
                  return choiceItem.getKey();
                }
              }), getObjectType());
          dao.deleteChoices(decodeString(-12804, -21824), added);
        }

        int i = 0;
        for (; i < base.size(); i++) {
          String itemValue = base.get(i).getKey();
          if (i < actual.size()) {
            actual.get(i).setKey(itemValue);
          }

        }
        for (; i < actual.size(); i++) {
          String choiceKey = dao.insertChoice(getContentContext(), label, i, actual.get(i).getText());
          actual.get(i).setKey(choiceKey);
        }
      } else {
        if (base.size() < label.getChoiceCount()) {
          throw new LocalizedException(decodeString(-12801, 9070));
        }

        for (int i = 0; i < actual.size(); i++) {
          actual.get(i).setKey(base.get(i).getKey());
        }
      }
    } catch (LocalizedException e) {
      throw wrapException(e);
    }
  }

  private void syncItems(CourseLabel label) throws LocalizedException {
    final OptionDao dao = new OptionDao(getConnection());
    final ValueSink sink = getValueSink();

    List<ValueEntry> actual = label.getItems().get(LearningObjectType.OPTION);
    List<NamedValue> base = dao.findByCourseCodes(Collections.singletonList(label.getCourseCode()))
        .get(label.getCourseCode());

    try {
      if (label.isDefault()) {
        if (base.size() > actual.size()) {
          final List<NamedValue> added = base.subList(actual.size(), base.size());
          sink.deleteValues(
              Collections2.transform(added, new Function<NamedValue, String>() {
                public String apply(NamedValue underlying) {
                  return underlying.getKey();
                }
              }), getObjectType());
          dao.deleteOptions(decodeString(-12814, -28445), added);
        }

        int i = 0;
        for (; i < base.size(); i++) {
          String itemValue = base.get(i).getKey();
          if (i < actual.size()) {
            actual.get(i).setKey(itemValue);
            if (!base.get(i).getText().equals(actual.get(i).getText())) {
              dao.updateOptionText(label, actual.get(i).getText(), i);
            }
          }
        }
        for (; i < actual.size(); i++) {
          String choiceKey = dao.insertOption(getContentContext(), label, i + 1, actual.get(i).getText());
          actual.get(i).setKey(choiceKey);
        }
      } else {
        if (base.size() < label.getOptionCount()) {
          throw new LocalizedException(decodeString(-12802, -10843));
        }

        for (int i = 0; i < actual.size(); i++) {
          actual.get(i).setKey(base.get(i).getKey());
        }
      }
    } catch (LocalizedException e) {
      throw wrapException(e);
    }
  }

  @Override
  protected void updateCache(CourseLabel label, boolean forceUpdate) {
    if (this.courseCatalog != null && this.courseCatalog.containsCourse(label.getCourseCode())) {
      Course parentCourse = this.courseCatalog.getCourse(getConnection(),
          label.getCourseCode());
      applyToCourse(label.getId(), label, parentCourse, forceUpdate);
      this.courseCatalog.putCourse(parentCourse);
      this.courseCatalog.invalidate(CacheType.LEARNING_PATH);
    }
    if ((this.userSession != null) && (this.userSession.getCourseCache().containsCourse(label.getCourseCode()))) {
      applyToCourse(label.getId(),
          label,
          this.userSession.getCourseCache().getCourse(
              getConnection(),
              label.getCourseCode()),
          forceUpdate);
      this.userSession.getCourseCache().updateLanguageBundle(label.getCourseCode(), label.getId());
    }
  }

  @Override
  protected void reindex(CourseLabel label, boolean update) {
    indexLearningObject(label);
    reindexBundle(label);
  }

  private void indexLearningObject(CourseLabel label) {
    if ((indexer != null) && (!saveOptions.contains(SaveOption.SKIP_INDEXING))) {
      LearningDao dao = new LearningDao(getConnection());
      CollectionUtil offerings = dao.findIndexEntries(label.getCourseCode());
      indexer.index(
          IndexCategory.LEARNING_OBJECT,
          getConnection(),
          offerings,
          true);
    }
  }

  private void reindexBundle(CourseLabel label) {
    if ((indexer != null) && (!saveOptions.contains(SaveOption.SKIP_INDEXING))) {
      Course.reindexLanguageBundle(
          getConnection(),
          indexer,
          label.getId(),
          label.getCourseCode());
    }
  }

  public void applyToCourse(String courseId, CourseLabel label, Course parentCourse, boolean setLanguageBundle) {
    if (parentCourse != null) {
      if (label.isDefault()) {
        CourseParameterDao parameterDao = new CourseParameterDao(getConnection());
        label.setParameters(parameterDao.findByBundleId(label.getId()));
        parentCourse.setTitle(label.getTitle());
        parentCourse.setDescription(label.getDescription());
        parentCourse.setSummary(label.getSummary());
        parentCourse.setKeywords(label.getKeywords());
        parentCourse.setLevel(label.getLevel());
        parentCourse.setOptions(label.getOptions());
        parentCourse.setLanguageId(label.getLanguageId());

        Map<String, String> labels = label.getSessionNames();
        Map<String, String> language = label.getSessionDescriptions();
        if (NavItem.hasSessions(parentCourse.getType())) {
          for (CourseFilter lightFilter : parentCourse.getSessions().values()) {
            lightFilter.setName(labels.get(lightFilter.getId()));
            lightFilter.setDescription(language.get(lightFilter.getId()));
          }
        }

        if (NavItem.isLuminous(
            parentCourse.getType())) {
          copyParameters((CourseRecord) parentCourse,
              label.getParameters());
        }

        for (CourseLabel lightLabel : parentCourse.getLanguageBundles()) {
          lightLabel.setChoiceCount(label.getChoiceCount());
          lightLabel.setOptionCount(label.getOptionCount());
        }
      } else {
        label.setChoiceCount(
            new ChoiceDao(
                getConnection())
                .readCount(decodeString(-12810, -3432), decodeString(-12809, 27947),
                    ParamBuilder.ofString(label.getCourseCode())));
        label.setOptionCount(
            new OptionDao(
                getConnection())
                .readCount(decodeString(-12812, -13580), decodeString(-12809, 27947),
                    ParamBuilder.ofString(label.getCourseCode())));
      }

      if (setLanguageBundle) {
        parentCourse.refreshLanguageBundle(courseId);
      } else {
        parentCourse.setLanguageBundle(courseId, label);
      }
    }
  }

  private void copyParameters(CourseRecord inputEliteCourse, CourseParameters parameters) {
    inputEliteCourse.setFeatureType(parameters.getFeature().type);
    inputEliteCourse.setTracked(parameters.getTracked());
    inputEliteCourse.setRequired(parameters.getRequired());
    inputEliteCourse.setFeature(parameters.getFeature());
    inputEliteCourse.setLauncher(parameters.getLauncher());
    inputEliteCourse.setLaunchOption(parameters.getLaunchOption());
    inputEliteCourse.setLaunchMode(
        parameters.getLaunchMode());
    inputEliteCourse.setWindowOptions(
        parameters.getWindowOptions());
    inputEliteCourse.setCompletionRule(parameters.getCompletionRule());
    inputEliteCourse.setPassingRule(parameters.getPassingRule());
  }

  public void loadFromSession(CourseLabel label) {
    Course parentCourse = this.userSession.getCourseCache().getCourse(getConnection(), label.getCourseCode());
    if (label.isDefault()) {
      label.setTitle(parentCourse.getTitle());
      label.setDescription(parentCourse.getDescription());
      label.setSummary(parentCourse.getSummary());
      label.setKeywords(parentCourse.getKeywords());
      label.setLevel(parentCourse.getLevel());
      label.setOptions(Lists.newArrayList(parentCourse.getOptions()));
      label.setCatalogEntries(parentCourse.getCatalogEntries(label.getId()));
      label.setSessionNames(
          parentCourse.getSessionNames());
      label.setSessionDescriptions(
          parentCourse.getSessionDescriptions());
    } else {
      CourseLabel labelLabel = parentCourse.getLanguageBundle(label.getId());
      label.setTitle(labelLabel.getTitle());
      label.setDescription(labelLabel.getDescription());
      label.setSummary(labelLabel.getSummary());
      label.setKeywords(labelLabel.getKeywords());
      label.setLevel(labelLabel.getLevel());
      label.setOptions(labelLabel.getOptions());
      label.setChoiceCount(parentCourse.getChoiceCount());
      label.setOptionCount(parentCourse.getOptions().length);
      label.setCatalogEntries(labelLabel.getCatalogEntries());

      label.setSessionNames(labelLabel.getSessionNames());
      label.setSessionDescriptions(labelLabel.getSessionDescriptions());
    }
  }

  @Override
  public List<CourseLabel> findByCourse(String courseId) {
    List<CourseLabel> result = super.findByCourse(courseId);

    Connection conn = getConnection();
    LessonHelper helper = new LessonHelper(conn);
    CourseParameterDao parametersCourseDao = new CourseParameterDao(conn);
    NavItem courseType = BookingDao.getCourseType(conn, courseId);

    boolean isLuminiousCourse = NavItem.isLuminous(courseType);
    for (CourseLabel label : result) {
      label.setCatalogEntries(helper.findCatalogEntries(courseId, label.getId()));

      if (isLuminiousCourse) {
        CourseParameters parameters = parametersCourseDao.findByBundleId(label.getId());
        if (parameters != null) {
          CourseRecord nev = CourseRecord.forFeature(
              parameters.getFeature().type, courseType);
          parameters.setFeature(
              nev.resolveFeature(conn, courseId, parameters.getFeature()));
          label.setParameters(parameters);
        }
      }
    }
    return result;
  }

  @Override
  protected void load(CourseLabel label) {
    Course parentCourse = null;
    if ((courseCatalog != null) && (courseCatalog.containsCourse(label.getCourseCode()))) {
      parentCourse = courseCatalog.peekCourse(label.getCourseCode());
    }
    boolean found = false;
    if ((userSession != null) && (userSession.getCourseCache().containsCourse(label.getCourseCode())))
    {
      loadFromSession(label);
      found = true;
    } else if (parentCourse != null) {
      CourseLabel labelLabel = parentCourse.getLanguageBundle(label.getId());
      label.setItems(labelLabel.getItems());
      label.setCatalogEntries(labelLabel.getCatalogEntries());
      label.setChoiceCount(parentCourse.getChoiceCount());
      label.setOptionCount(parentCourse.getOptions().length);
      found = true;
    }

    if (!found) {
      super.load(label);
      LessonHelper helper = new LessonHelper(getConnection());
      label.setCatalogEntries(helper.findCatalogEntries(label.getCourseCode(), label.getId()));
      label.setChoiceCount(new ChoiceDao(getConnection())
          .readCount(decodeString(-12810, -3432), decodeString(-12809, 27947),
              ParamBuilder.ofString(label.getCourseCode())));
      label.setOptionCount(new OptionDao(getConnection())
          .readCount(decodeString(-12812, -13580), decodeString(-12809, 27947),
              ParamBuilder.ofString(label.getCourseCode())));
    }

    NavItem type = null;
    if (parentCourse != null)
      type = parentCourse.getType();
    else {
      type = BookingDao.getCourseType(getConnection(),
          label.getCourseCode());
    }
    if (NavItem.isLuminous(type)) {
      CourseParameterDao parametersCourseDao = new CourseParameterDao(getConnection());
      CourseParameters parameters = parametersCourseDao.findByBundleId(label.getId());

      if (parameters != null) {
        CourseRecord nev = CourseRecord.forFeature(
            parameters.getFeature().type, type);
        parameters.setFeature(
            nev.resolveFeature(getConnection(), label.getCourseCode(), parameters.getFeature()));
        label.setParameters(parameters);
      }
    }
  }

  @Override
  protected void delete(CourseLabel label) throws LocalizedException {
    checkDeletable(label);
    super.delete(label);
  }

  @Override
  protected void deleteRelatedData(CourseLabel label)
      throws LocalizedException {
    Course parentCourse = findCourse(label);
    String bookingCode = parentCourse.getCode();
    String encodingLanguageId = label.getId();
    boolean isLuminousCourse = NavItem.isLuminous(parentCourse
        .getType());
    if (isLuminousCourse) {
      cleanUpLaunchers(label, parentCourse, bookingCode, encodingLanguageId);

      deleteOrganizations(label, bookingCode, encodingLanguageId);

      deleteContentFolder(label, encodingLanguageId);
    }

    LessonHelper helper = new LessonHelper(getConnection());
    helper.setCatalogEntriesActive(label.getCourseCode(), label.getId(), false);
  }

  private void checkDeletable(CourseLabel label) throws LocalizedException {
    Course parentCourse = findCourse(label);
    NavItem courseType = parentCourse.getType();
    if (courseType.requiresUsageCheck()) {
      String encodingLanguageId = label.getId();
      try {
        if ((parentCourse.getType().equals(NavItem.HOME))
          && (CourseAccessDao.isInUse(getConnection(), encodingLanguageId)))
        {
          throw new LocalizedException(decodeString(-12813, 14682));
        }

        CatalogLookup lessonCatalog = new CatalogLookup(getConnection());
        if (lessonCatalog.isInUse(encodingLanguageId))
          throw new LocalizedException(decodeString(-12813, 14682));
      }
      catch (LocalizedException e) {
        throw wrapException(e);
      }
    }
  }

  private void deleteContentFolder(CourseLabel label, String encodingLanguageId) {
    FileUtils2.deleteDirectory(subFolder(
        subFolder(
        subFolder(
        subFolder(getPermissions().getContextManager().getFileLocations().getLearningDirectory(true),
            decodeString(-12815, -13683)),
        decodeString(-12816, 2161)),
        label.getCourseCode()),
        encodingLanguageId));
  }

  private void deleteOrganizations(CourseLabel label, String bookingCode, String lessonLanguage) {
    List<String> clubs = ContentOrganization.findOrganizationIdsForAllCourseRevisionsPerBundle(
        getConnection(), bookingCode, lessonLanguage);
    new CourseHelper(getConnection()).deleteParameters(bookingCode, lessonLanguage);

    CourseItemDao.deleteOrganizations(getConnection(), bookingCode, clubs, label.getSignature(), false);

    CourseParameterDao p = new CourseParameterDao(getConnection());
    p.delete(bookingCode, lessonLanguage);
  }

  private void cleanUpLaunchers(CourseLabel label, Course parentCourse, String bookingCode, String lessonLanguage) {
    CourseHelper helper = new CourseHelper(getConnection());
    List<CourseOffering> versions = helper.findOfferings(bookingCode, lessonLanguage);
    for (ContentLauncherBase language : CourseRecord.forType(
        parentCourse.getType()).getLaunchers())
      for (CourseOffering offering : versions) {
        language.deleteContent(getConnection(), bookingCode, offering.getId(), label.getSignature());
      }
  }

  private File subFolder(File pLearningDirectory, String folderName) {
    return new File(pLearningDirectory, folderName);
  }

  @Override
  protected void insert(CourseLabel label, String lessonLanguage)
      throws LocalizedException {
    super.insert(label, lessonLanguage);

    NavItem courseType = BookingDao.getCourseType(
        getConnection(),
        label.getCourseCode());
    boolean isLuminousCourse = NavItem.isLuminous(courseType);
    if (isLuminousCourse) {
      CourseParameterDao parametersCourseDao = new CourseParameterDao(getConnection());
      CourseParameters parameters;
      if (label.isDefault()) {
        parameters = label.getParameters();
      } else {
        parameters = createParameters(label, courseType);
        label.setParameters(parameters);
      }
      parameters.setBundleId(label.getId());

      parametersCourseDao.insert(parameters);

      CourseOffering.createDefault(
          getConnection(),
          label.getCourseCode(),
          null,
          label.getSignature(),
          true,
          label.getId(),
          this.organizationId);
    }
  }

  private Course findCourse(CourseLabel label) {
    String courseId = label.getCourseCode();

    Course parentCourse;
    if ((this.courseCatalog != null) && (this.courseCatalog.containsCourse(courseId)))
      parentCourse = this.courseCatalog.getCourseLoader().load(
        getConnection(),
        courseId);
    else {
      parentCourse = Course.load(getConnection(), courseId);
    }
    return parentCourse;
  }

  private void updateFeature(CourseParameters parameters, Course parentCourse,
      SignatureContext signatureContext, CourseParameters oldParams)
  {
    FeatureResult nevFeatureResult = parameters.getLauncher();
    if (nevFeatureResult != null) {
      FeatureInfo nevFeature = parameters.getFeature();
      String languageId = parameters.getBundleId();

      Integer nevFeatureType = nevFeature.type;
      NavItem usageType = parentCourse.getType();

      Integer oldFeatureType = oldParams.getFeature().type;
      boolean isTypeChanged = nevFeatureType.intValue() != oldFeatureType
          .intValue();

      if (NavItem.usesSharedContent(usageType)) {
        if (isTypeChanged) {
          CourseRecord oldFeatureResult = CourseRecord.forFeature(
              oldFeatureType, usageType);
          oldFeatureResult.deleteFeature(getConnection(),
            languageId,
              nevFeature.contentId, signatureContext);
        }

        nevFeature = nevFeatureResult.save(
          getConnection(),
          this.courseCatalog,
          getContentContext(),
          this.changeTracker,
          languageId,
          nevFeature,
          signatureContext);
      }
      else if (isTypeChanged) {
        nevFeature = nevFeatureResult.create(
          getConnection(),
          this.courseCatalog,
          getContentContext(),
          languageId,
          this.changeTracker, signatureContext);
      }
      else if (!((CourseRecord) parentCourse).featureLocked) {
        nevFeature = nevFeatureResult.save(
          getConnection(),
          this.courseCatalog,
          getContentContext(),
          this.changeTracker,
          languageId,
          nevFeature,
          signatureContext);
      }
      nevFeature.type = parameters.getFeature().type;
      parameters.setFeature(nevFeature);
    }
  }

  private CourseParameters createParameters(CourseLabel label, NavItem courseType)
  {
    ContextManager serverContext = getPermissions().getContextManager();
    Connection conn = getConnection();

    CourseItemDao dao = serverContext.getCourseItemDao();
    SignatureContext signContext = label.getSignature();
    if (label.getSignature() == null) {
      signContext = ESignature.create(getPermissions().getUserId());
    }

    CourseRecord lineItem = (CourseRecord) courseType.newCourse(
        dao.courseDefaults, serverContext.getDefaultSettings());
    CourseRecord parentCourse = (CourseRecord) this.courseCatalog.getCourse(conn, label.getCourseCode());
    if (parentCourse.getFeatureType() == 14) {
      lineItem.setFeatureType(14);
      lineItem.setLauncher(new RusticiEngineLauncherFactory().createLauncher(dao.courseDefaults));
    }
    else if (parentCourse.getFeatureType() == 5) {
      FeatureResult featureResult = parentCourse.loadLauncher(conn);
      ContentItem contentItem = ((ResourceLauncher) featureResult).contentItem;
      if (contentItem.contentObject.getRunTimeEnvironment().equals(RunTimeEnvironment.TEST)) {
        // Test content is copied into a new test for this bundle.
        String testId = contentItem.contentObject.getTestId();
        Resource resource = new Resource(
            "", RunTimeEnvironment.TEST, testId, decodeString(-12811, 8011));
        ContentItem item = new ContentItem(resource, "", false, false, "", "",
          "", false, null);
        String newTestId = item.create(conn, serverContext.getContentContext().getSiteRoot(), signContext);
        lineItem.setFeature(new FeatureInfo("", "", true, true, null, false, newTestId, "", null, 5));

        lineItem.setLauncher(featureResult);
      } else {
        createFeature(label, conn, dao, signContext,
          lineItem);
      }
    }
    else if (lineItem.getLauncher() != null) {
      createFeature(label, conn, dao, signContext, lineItem);
    }

    CourseParameters params = lineItem.toParameters();

    params.setBundleId(label.getId());
    params.setCourseCode(label.getCourseCode());
    params.setLauncher(lineItem.getLauncher());
    params.setSignature(label.getSignature());
    return params;
  }

  private void createFeature(CourseLabel label, Connection conn, CourseItemDao dao,
      SignatureContext signContext, CourseRecord lineItem) {
    FeatureInfo newFeature = lineItem.getLauncher().create(conn, this.courseCatalog,
      getContentContext(), label.getCourseCode(), dao.launchSettings,
        signContext);
    lineItem.setFeature(newFeature);
  }

  public CourseLabel findByLanguage(String languageId, String courseId) {
    for (CourseLabel label : findByCourse(courseId))
      if (label.getLanguageId().equals(languageId)) {
        return label;
      }
    return null;
  }

  public ImmutableMap<String, BundleInfo> findBundleInfos(Collection<Pair<String, String>> pairs)
  {
    if (pairs.isEmpty()) {
      return ImmutableMap.of();
    }


    if (!(pairs instanceof Set)) {
      pairs = new HashSet<>(pairs);
    }

    ImmutableMap<String, BundleInfo> learningPaths = findCachedBundleInfos(pairs);

    if (!learningPaths.isEmpty()) {
      pairs =
          Collections2
              .filter(pairs, new UncachedPairFilter(this, learningPaths));
      if (pairs.isEmpty()) {
        return learningPaths;
      }

    }

    Collection<String> bookingCodes = Pair.GetFirsts(pairs);
    Collection<String> languageIds = Pair.GetSeconds(pairs);
    ImmutableMap<String, BundleInfo> catalogCourses =
        getDao().findBundleInfos(bookingCodes, languageIds);
    if (learningPaths.isEmpty())
    {
      return catalogCourses;
    }
    return ImmutableMap.<String, BundleInfo>builder()
        .putAll(learningPaths)
        .putAll(catalogCourses)
        .build();
  }

  private ImmutableMap<String, BundleInfo> findCachedBundleInfos(
      Collection<Pair<String, String>> pairs) {
    if (this.courseCatalog == null) {
      return ImmutableMap.of();
    }

    ImmutableMap.Builder<String, BundleInfo> res = ImmutableMap.builder();

    Set<String> bookingCodeDistinct = pairs.stream().map(pair -> pair.first).collect(Collectors.toSet());
    Map<String, Course> courses = this.courseCatalog.getCourses(bookingCodeDistinct);

    for (Pair<String, String> pair : pairs) {
      String bookingCode = (String) pair.first;
      String languageId = (String) pair.second;

      if (!courses.containsKey(bookingCode)) continue;
      Course course = (Course) courses.get(bookingCode);

      if (course == null) continue;
      CourseLabel label = course.getLanguageBundle(languageId);

      if (label == null) continue;
      res.put(
        label.getId(),
        new BundleInfo(course
          .getCode(), label.getTitle(),
          label.getDescription(), label.getSummary(), label.getKeywords(), label.getId(), label
          .getLanguageId(), label.isDefault()));
    }

    return res.build();
  }

  public ImmutableMap<String, Optional<BundleInfo>> findBestBundles(
      Collection<String> bookingCodes, User user) {
    if (!(bookingCodes instanceof Set)) {
      bookingCodes = new HashSet<>(bookingCodes);
    }

    ImmutableList<String> languages = LanguageBundleResolver.languageIdChain(user);
    ImmutableTable<String, String, BundleInfo> bundles = findBundleTable(bookingCodes,
      languages);

    ImmutableMap.Builder<String, Optional<BundleInfo>> res = ImmutableMap.builder();
    for (String bookingCode : bookingCodes) {
      Optional<BundleInfo> bundle = LanguageBundleResolver
        .findBundleInTable(bookingCode, languages, bundles);
      res.put(bookingCode, bundle.isPresent() ? bundle : Optional.<BundleInfo>absent());
    }

    return res.build();
  }

  public ImmutableTable<String, String, BundleInfo> findBundleTable(
      Collection<String> bookingCodes, Collection<String> languageIds) {
    if ((bookingCodes.isEmpty()) || (languageIds.isEmpty())) {
      return ImmutableTable.of();
    }


    if (!(bookingCodes instanceof Set)) {
      bookingCodes = new HashSet<>(bookingCodes);
    }

    ImmutableTable<String, String, BundleInfo> catalogTable = findCachedBundleTable(bookingCodes,
      languageIds);

    if (!catalogTable.isEmpty()) {
      bookingCodes = Sets.difference(
          (Set<String>) bookingCodes, catalogTable.rowKeySet());
      if (bookingCodes.isEmpty()) {
        return catalogTable;
      }

    }

    ImmutableTable<String, String, BundleInfo> lookupTable = getDao().findBundleTable(bookingCodes,
      languageIds);
    if (catalogTable.isEmpty()) {
      return lookupTable;
    }

    return ImmutableTable.<String, String, BundleInfo>builder()
        .putAll(catalogTable)
        .putAll(lookupTable)
        .build();
  }

  private ImmutableTable<String, String, BundleInfo> findCachedBundleTable(Collection<String> bookingCodes,
      Collection<String> languageIds)
  {
    if (this.courseCatalog == null) {
      return ImmutableTable.of();
    }

    ImmutableTable.Builder<String, String, BundleInfo> res = ImmutableTable.builder();

    for (String bookingCode : bookingCodes)
    {
      if (!this.courseCatalog.containsCourse(bookingCode)) continue;
      Course course = this.courseCatalog.getCourse(getConnection(), bookingCode);

      if (course == null) continue;
      for (String languageId : languageIds) {
        Optional<CourseLabel> bundleOptional = course
          .findLanguageBundle(languageId);
        if (!bundleOptional.isPresent()) continue;
        CourseLabel label = (CourseLabel) bundleOptional.get();
        String bookingCodeBis = label.getLanguageId();
        res.put(
          bookingCode,
          bookingCodeBis, new BundleInfo(bookingCode, label.getTitle(), label.getDescription(),
          label.getSummary(), label.getKeywords(), label.getId(), bookingCodeBis, label.isDefault()));
      }

    }

    return res.build();
  }

  @Override
  public List findAll(Collection ids) {
    List<CourseLabel> parents = super.findAll(ids);
    parents = attachDetails(parents);
    return parents;
  }

  @Override
  public List findAllChildren(Collection ids) {
    List<CourseLabel> children = super.findAllChildren(ids);
    children = attachDetails(children);
    return children;
  }

  private List<CourseLabel> attachDetails(List<CourseLabel> children) {
    if (!children.isEmpty()) {
      List<String> childrenIds = children.stream()
          .map(LocalizedEntry.descriptionFunction)
          .collect(Collectors.toList());

      LessonHelper lessonHelper = new LessonHelper(getConnection());

      Multimap<String, CatalogEntry> offerings = lessonHelper.findCatalogEntriesByBundleIds(childrenIds);

      CourseParameterDao participantDao = new CourseParameterDao(getConnection());
      Map<String, CourseParameters> parametersMap = participantDao.findByBundleIds((Collection) childrenIds);

      applyDetails(children, offerings, parametersMap);
    }

    return children;
  }

  private void applyDetails(List<CourseLabel> children, Multimap<String, CatalogEntry> offerings,
      Map<String, CourseParameters> parametersMap) {
    for (CourseLabel label : children) {
      String childId = label.getId();

      Collection<CatalogEntry> offeringsFor = offerings.get(childId);
      CourseParameters parameters = parametersMap.get(childId);

      label.setCatalogEntries(offeringsFor != null ?
          Lists.newArrayList(offeringsFor) : Collections.<CatalogEntry>emptyList());
      label.setParameters(parameters);
    }
  }

  @Override
  public boolean isCourseCode(Connection conn, String courseId)
  {
    String bookingCode = BookingDao.findCourseCode(conn, courseId);
    return courseId.equals(bookingCode);
  }

  @Override
  public CourseLabel newBundle(String inputLanguageBundleId, String inputLanguage, String code,
                          SignatureContext signature, boolean ecommerceLib) {
    return new CourseLabel(inputLanguageBundleId, inputLanguage, code, ecommerceLib, null,
        new CourseParameters(null, inputLanguage, 0, null, 0, 0, false, false, null,
            new FeatureInfo(null, null, false, true, null, false, null, "", null, 0),
          signature),
      signature);
  }

  @Override
  protected LearningObjectType[] getItemTypes() {
    return LearningObjectType.editableTypes();
  }

  public <T> void resolveBundles(Collection<T> col, User user,
                       Function<T, String> keyExtractor,
                       Function<Pair<T, BundleInfo>, T> f) {
    List<String> list = Lists.newArrayList(Collections2.transform(col, keyExtractor));
    ImmutableMap<String, Optional<BundleInfo>> infos = findBestBundles(list, user);

    for (T element : col) {
      Optional<BundleInfo> option = (Optional<BundleInfo>) infos.get(keyExtractor.apply(element));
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

  @Override
  protected void validate(CourseLabel label) throws LocalizedException {
    try {
      boolean individualCourse = BookingDao.getCourseType(getConnection(), label.getCourseCode()) == NavItem.HOME;
      List<String> choices = individualCourse ?
          CourseAccessDao.findSessionIds(getConnection(), label.getCourseCode()) :
          new CatalogLookup(getConnection()).findSessionIds(label.getCourseCode());
      if (anyKeyNotIn(label.getSessionNames(), choices)) {
        throw new LocalizedException(new ErrorMessage(decodeString(-12803, -9574)));
      }
      if (anyKeyNotIn(label.getSessionDescriptions(), choices)) {
        throw new LocalizedException(new ErrorMessage(decodeString(-12803, -9574)));
      }
      if (individualCourse && anyValueBlank(label.getSessionNames())) {
        throw new LocalizedException(
                new ErrorMessage(decodeString(-12808, 27009)));
      }
    } catch (LocalizedException e) {
      throw wrapException(e);
    }
  }

  @Override
  public boolean canView(CourseLabel label) {
    return canViewSession(label, null) || canViewAllSessions(this.getPermissions(), label);
  }

  public boolean canViewSession(CourseLabel label, String personId) {
    if (this.getPermissions() != null && label != null) {
      return CatalogAccessChecker.canView(this.getPermissions(), label.getCourseCode(), personId) &&
          (label.isDefault() || this.getPermissions().canView(ObjectType.LANGUAGE_BUNDLE, label.getId()));
    }
    return true;
  }

  @Override
  public boolean canEdit(CourseLabel label) {
    PermittedObjectPool pool = super.getPermissions();
    if (pool == null) {
      return true;
    }

    if (label.isDefault() && !pool.canEdit(getObjectType(), label.getCourseCode())
        && !canEditAllSessions(pool, label)) {
      return false;
    }
    if (!pool.canView(getObjectType(), label.getCourseCode()) && !canViewAllSessions(pool, label)) {
      return false;
    }
    return label.isDefault() || pool.canEdit(ObjectType.LANGUAGE_BUNDLE, label.getId());
  }

  private boolean canViewAllSessions(PermittedObjectPool pool, CourseLabel label) {
    if (label.isDefault() || pool.canView(ObjectType.LANGUAGE_BUNDLE, label.getId())) {
      Set<String> sessionIds = findCourse(label).getSessions().keySet();
      return pool.canViewAll(ObjectType.LO_SESSION, sessionIds.stream()
        .map(sessionId -> CatalogAccessChecker.sessionKey(label.getCourseCode(), sessionId))
        .collect(Collectors.toList()));
    }
    return false;
  }

  private boolean canEditAllSessions(PermittedObjectPool pool, CourseLabel label) {
    if (label.isDefault() || pool.canView(ObjectType.LANGUAGE_BUNDLE, label.getId())) {
      Set<String> sessionIds = findCourse(label).getSessions().keySet();
      return pool.canEditAll(ObjectType.LO_SESSION, sessionIds.stream()
        .map(sessionId -> CatalogAccessChecker.sessionKey(label.getCourseCode(), sessionId))
        .collect(Collectors.toList()));
    }
    return false;
  }

  public boolean canEditSession(CourseLabel label, String personId) {
    if (this.getPermissions() == null) {
      return true;
    }
    if (label.isDefault() && !(CatalogAccessChecker.canEdit(this.getPermissions(), label.getCourseCode(), personId)) ) {
      return false;
    }
    if (!CatalogAccessChecker.canView(this.getPermissions(), label.getCourseCode(), personId)) {
      return false;
    }
    return label.isDefault() || this.getPermissions().canEdit(ObjectType.LANGUAGE_BUNDLE, label.getId());
  }

  public List<CourseFilter> getAccessibleSessions(CourseLabel label) {
    List<CourseFilter> accessibleFilters = Lists.newArrayList();
    for (CourseFilter filter : getSessions(label)) {
      String occurrence = filter.getId();
      if (canViewSession(label, occurrence) || canEditSession(label, occurrence)) {
        accessibleFilters.add(filter);
      }
    }
    return accessibleFilters;
  }

  private Collection<? extends CourseFilter> getSessions(CourseLabel label) {
    Course course = findCourse(label);
    Collection<? extends CourseFilter> filters = course instanceof CourseRecord ?
        ((CourseRecord) course).getAllSessions() :
        course.getSessions().values();
    return filters;
  }

  public void deleteBundleValues(String bookingCode, String languageBundleId) {
    getValueSink().deleteBundleValues(bookingCode, languageBundleId);
  }

  private static LocalizedException wrapException(LocalizedException e) {
    return e;
  }

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Builds the table of encoded string constants.
  static {
    String[] strings = new String[13];
    int count = 0;
    String data = "";
    int length = data.length();
    char chunkLength = '+';
    int position = -1;
    int key = 11;
    boolean secondPart = false;
    while (true) {
      position++;
      String chunk = data.substring(position, position + chunkLength);
      char[] cs = chunk.toCharArray();
      int index = 0;
      do {
        int mask;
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
      strings[count++] = new String(cs).intern();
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
    int dataFetchKey = (constantPool ^ 0xffffcdf4) & 0xffff;
    if (decodedStrings[dataFetchKey] == null) {
      char[] chars = encodedStrings[dataFetchKey].toCharArray();
      int staleCacheKey;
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

      int value_chars = (pageRoundedIpAddress & 0xff) - staleCacheKey;
      if (value_chars < 0) {
        value_chars += 256;
      }
      int value_chars2 = ((pageRoundedIpAddress & 0xffff) >>> 8) - staleCacheKey;
      if (value_chars2 < 0) {
        value_chars2 += 256;
      }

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
