/*
 * Builds one EnrollmentContext per (learning id, course id) pair found among the enrollment rules
 * of the selected courses. loadAll loads course statuses, then groupItems groups the rules by pair
 * and records, per rule type, which course ids need extra data, then loadAuxiliaryData asks the
 * DAO for that data. Each context gets the pair's rules and its own LearnerDataAccessor, which
 * reads this instance's four pair-keyed maps through the static getters. All state lives in
 * instance fields, so a second loadAll call adds to the same sets and result map.
 */
package com.lorlator.appl.progress;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.CatalogAccess;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment3.AttributeKey;
import com.lorlator.appl.enrollment3.CompetencyLevel;
import com.lorlator.appl.enrollment3.CourseDataSource;
import com.lorlator.appl.enrollment3.EnrollmentContext;
import com.lorlator.appl.enrollment3.EnrollmentRule;
import com.lorlator.appl.enrollment3.RuleType;
import com.lorlator.appl.enrollment3.UserAttributeRule;
import com.lorlator.appl.usersync.ItemType;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.appl.course.CourseRuleDao;
import com.lorlator.dao.enrollment.EnrollmentItem;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups the enrollment rules of the selected courses and builds
 * an enrollment context for each course.
 */
public class LearnerDataCache {
  private ProgressContext selection;
  private ContextManager session;
  private Connection connection;
  private CourseRuleDao courseDao;
  /**
   * Contexts keyed by the catalog key; this same map is returned to callers, so later loadAll
   * calls add to a map they already hold.
   */
  private final Map<String, EnrollmentContext> resultsByKey = Maps.newHashMap();
  /**
   * Course ids of competency rules; together with the two sets below it is filled by groupItems
   * and controls whether the matching DAO query runs.
   */
  private final Set<String> competencyKeys = Sets.newHashSet();
  private final Set<String> userAttributeKeys = Sets.newHashSet();
  private final Set<String> organizationKeys = Sets.newHashSet();
  /**
   * Pair-keyed data read by LearnerDataAccessor; a pair with no entry gives the accessor's default
   * (empty list, or eligible).
   */
  private Map<Pair<String, String>, Collection<CompetencyLevel>> versionsByPair = Maps
      .newHashMap();
  private Map<Pair<String, String>, Boolean> flagsByPair = Maps.newHashMap();
  private Map<Pair<String, String>, Collection<UserAttributeRule>> extensionsByPair = Maps
      .newHashMap();
  private Map<Pair<String, String>, Collection<AttributeKey>> attributesByPair = Maps
      .newHashMap();

  /**
   * Constructs an instance with the db connection, session
   * and option selections provided as arguments.
   * 
   * @param conn
   *          the connection
   * @param session
   *          the session for the learner
   * @param selection
   *          the option selections
   */
  public LearnerDataCache(Connection conn, ContextManager session,
      ProgressContext selection) {
    this.connection = conn;
    this.session = session;
    this.selection = selection;
    // The DAO shares the caller's connection, so it runs in whatever transaction and isolation
    // level that connection has.
    this.courseDao = new CourseRuleDao(connection);
  }

  /**
   * Loads all data and populates the instance.
   */
  public Map<String, EnrollmentContext> loadAll() {
    // When this is false the loop below stops after building the first pair, so the result holds
    // one context.
    boolean loadsAllEntries = ProgressContext.loadsAllEntries();
    final Map<String, Pair<AttributeValue, Module>> statuses = ApplicationDao
        .loadStatuses(connection,
            Sets.newHashSet(selection.getCourseIds()));
    // groupItems must run before loadAuxiliaryData: it fills the key sets that decide which DAO
    // queries run.
    Multimap<Pair<String, String>, EnrollmentRule> groupedItems = groupItems();
    loadAuxiliaryData();
    for (Pair<String, String> idPair : groupedItems.keySet()) {
      // The pair is (learningId, courseId), so for ("L1", "C1") the key is buildKey("C1", "L1"),
      // the same argument order groupItems uses for program keys.
      String key = CatalogAccess.buildKey(idPair.second, idPair.first);
      EnrollmentContext context = buildEntry(statuses,
          groupedItems, idPair);
      resultsByKey.put(key, context);
      if (!loadsAllEntries)
        break;
    }
    return resultsByKey;
  }

  private EnrollmentContext buildEntry(
      Map<String, Pair<AttributeValue, Module>> statuses,
      Multimap<Pair<String, String>, EnrollmentRule> groupedItems,
      Pair<String, String> idPair) {
    String learningId = idPair.first;
    String courseId = idPair.second;
    // statuses must have an entry for every course id that has rules; its Module becomes the
    // item's third argument.
    EnrollmentItem item = new EnrollmentItem(courseId,
        learningId,
        statuses.get(courseId).getSecond());
    EnrollmentContext entry = new EnrollmentContext(item,
        session.getSite().getSettings().getEnrollmentOptions());
    // ArrayListMultimap keeps insertion order per key, so the rules arrive in the order findRules
    // returned them.
    entry.setRules(groupedItems.get(idPair),
        createAccessor());
    return entry;
  }

  private Multimap<Pair<String, String>, EnrollmentRule> groupItems() {
    List<EnrollmentRule> items = courseDao
        .findRules(Sets.newHashSet(selection.getCourseIds()));
    boolean showFutureItems = ProgressContext.showsFutureItems();
    List<String> programCourseKeys = selection.getProgramCourseKeys();
    Multimap<Pair<String, String>, EnrollmentRule> groupedItems = ArrayListMultimap
        .create();
    for (EnrollmentRule item : items) {
      // in program mode, skip courses that are not part of the selected programs
      if (selection.getItemType() == ItemType.PROGRAMS
          && !programCourseKeys
              .contains(CatalogAccess.buildKey(item.getCourseId(), item.getLearningId()))
          && !showFutureItems)
        continue;

      // A rule's course id goes into at most one of the three sets, the one matching its type.
      collectKeys(competencyKeys, RuleType.COMPETENCY, item);
      collectKeys(userAttributeKeys, RuleType.USER_ATTRIBUTE_EXTENSION,
          item);
      collectKeys(organizationKeys, RuleType.ORGANIZATION_ATTRIBUTE, item);
      groupedItems.put(Pair.of(item.getLearningId(),
          item.getCourseId()), item);
      if (showFutureItems)
        break;
    }
    return groupedItems;
  }

  /**
   * Sets ignore duplicates, so a course with several rules of one type is queried once.
   */
  private void collectKeys(Set<String> keys, RuleType type, EnrollmentRule item) {
    if (item.getType() == type) {
      keys.add(item.getCourseId());
    }
  }

  private CourseDataSource<EnrollmentItem> createAccessor() {
    return new LearnerDataAccessor(this);
  }

  private void loadAuxiliaryData() {
    loadVersions();
    loadFlags();
    loadExtensions();
    loadOrgAttributes();
  }

  private Map<Pair<String, String>, Collection<CompetencyLevel>> loadVersions() {
    // The DAO is called only when at least one course id was collected.
    if (competencyKeys == null || competencyKeys.isEmpty())
      return Collections.emptyMap();
    return courseDao.findCompetencyLevels(competencyKeys);
  }

  private Map<Pair<String, String>, Boolean> loadFlags() {
    if (competencyKeys != null && !competencyKeys.isEmpty())
      courseDao.findEligibility(competencyKeys);
    return Collections.emptyMap();
  }

  private Map<Pair<String, String>, Collection<UserAttributeRule>> loadExtensions() {
    if (userAttributeKeys != null && !userAttributeKeys.isEmpty())
      courseDao.findUserAttributeRules(userAttributeKeys);
    return Collections.emptyMap();
  }

  private Map<Pair<String, String>, Collection<AttributeKey>> loadOrgAttributes() {
    if (organizationKeys != null && !organizationKeys.isEmpty())
      courseDao.findOrganizationAttributes(organizationKeys);
    return Collections.emptyMap();
  }

  /**
   * The getters return raw Maps, so LearnerDataAccessor casts each value to the element type it
   * expects.
   */
  static Map getVersionsOf(LearnerDataCache ldc) {
    return ldc.versionsByPair;
  }

  static Map getFlagsOf(LearnerDataCache ldc) {
    return ldc.flagsByPair;
  }

  static Map getExtensionsOf(LearnerDataCache ldc) {
    return ldc.extensionsByPair;
  }

  static Map getAttributesOf(LearnerDataCache ldc) {
    return ldc.attributesByPair;
  }

}
