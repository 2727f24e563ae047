/*
 * Serves the current user's job-profile endpoints: listing profiles by search text, assignment
 * category and competency filter, showing one profile's details, and assigning or unassigning a
 * profile. Listing runs collectJobProfileIds to pick ids, then buildJobProfileDtos, which loads
 * bundles, group attributes, assignments and drill-down data once and calls
 * buildDetailsWithCompetencies for each id. The detail, assign and unassign paths finish in
 * buildDetails, which feeds the same method for a single id. buildJobProfile computes the
 * achievement percentage that drives either a status block or a matching score. Message keys and
 * error texts come from decodeString, which decodes the eight stored strings on first use and
 * caches them in two static arrays.
 */
package com.lorlator.api.rest.jobprofile.b;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.lorlator.api.rest.competency.dto.CompetencyDetails;
import com.lorlator.api.rest.competency.service.CompetenciesService;
import com.lorlator.api.rest.core.exception.ResourceNotFoundException;
import com.lorlator.api.rest.core.util.UrlBuilder;
import com.lorlator.api.rest.course.dto.UserCoreInfo;
import com.lorlator.api.rest.jobprofile.dto.JobProfile;
import com.lorlator.api.rest.jobprofile.dto.JobProfileDetails;
import com.lorlator.api.rest.jobprofile.dto.JobProfiles;
import com.lorlator.api.rest.jobprofile.dto.JobProfiles.JobProfileDto;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.assignment.ScoreRecord;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.CompetencyStatus;
import com.lorlator.appl.manager.DescriptorContext;
import com.lorlator.appl.manager.JobProfileLearner;
import com.lorlator.appl.manager.EntryTransform;
import com.lorlator.appl.manager.JobProfileDrillDownData;
import com.lorlator.appl.permission.FeatureFlags2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.Scope2;
import com.lorlator.appl.user.UserImages;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.jobs.JobAssignmentService;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.field.CourseResult;
import com.lorlator.core.index.field.IndexSearcher;
import com.lorlator.core.index.field.SessionMatcher;
import com.lorlator.dao.appl.drilldown.DrillDownLoader;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.dao.competency.GroupDao;
import com.lorlator.dao.competency.CatalogQueries;
import com.lorlator.dao.jobprofile.CompetencyDao;
import com.lorlator.dao.competency.Learning;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.api.rest.jobprofile.service.Category;
import com.lorlator.api.rest.jobprofile.service.JobProfile2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.model.competency.LearningPlanRecord;
import com.lorlator.selection.model.CatalogEntry;
import com.lorlator.selection.Choice;
import com.lorlator.selection.AttributeValue;
import com.lorlator.objects.ObjectType;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.logging.LoggerFactory;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.text.TextEscaper;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comp.PlanPermissions;
import com.lorlator.tx.comp.autoassign.AutoAssignment;
import com.lorlator.config.session.UserContext;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The explicit value registers the bean under its fully qualified class name instead of the
 * default simple-name id.
 */
@Service("com.lorlator.api.rest.jobprofile.b.JobProfilesService")
public class JobProfilesService {

  /**
   * Eight slots of stored text, filled once by the static initializer; decodeString maps each id
   * to a slot by XOR with 0x5f49, so ids 24392 to 24399 land in slots 1, 0, 3, 2, 5, 4, 7 and 6.
   */
  private static final String[] ENCODED_STRINGS;
  /**
   * Per-slot cache of decoded text; a null entry means the slot has not been decoded yet, and
   * decodeString fills it on first request.
   */
  private static final String[] DECODED_STRINGS;

  static {
    // Both unpack calls write into this one array; the second starts at the count returned by the
    // first, so its chunks follow directly after the first call's chunks.
    final String[] encoded = new String[8];
    // The char literal is passed as an int and serves as the length of the first chunk; each call
    // has its own chunk key.
    final int count = unpackStrings("", '+', 81, encoded, 0);
    unpackStrings("", '%', 140, encoded, count);
    ENCODED_STRINGS = encoded;
    DECODED_STRINGS = new String[8];
  }

  /**
   * Runs in one transaction; the result holds one DTO per matching profile, sorted by title.
   */
  @Transactional
  public JobProfiles findJobProfiles(TransactionContext tc, String query, Category dynamicAttributeMapper, String competencyId,
      boolean live, boolean amendment) {
    final Connection conn = tc.getConnection();
    // get() throws if the context holds no assigned user.
    final User user = tc.assignment().get();
    // The request object reuses builder fields: search text goes into title, the category filter
    // into category, the competency id into description, live into enabled and amendment into
    // visible; later steps read them back from there. Roles carries the user's assigned ids, read
    // once and shared by id collection and DTO building.
    final JobProfile2 jobProfileRequest = JobProfile2.builder()
        .setTitle(query)
        .setCategory(dynamicAttributeMapper)
        .setDescription(competencyId)
        .setEnabled(live)
        .setVisible(amendment)
        .setOwner(user)
        .setRoles(getAssignedIds(conn, user))
        .build();

    // Ids are chosen first so the heavier per-profile loading runs only for ids that pass the
    // filters.
    final Set<String> jobProfileIds = collectJobProfileIds(tc, conn, jobProfileRequest);
    final List<JobProfileDto> jobProfileDtos = buildJobProfileDtos(tc, jobProfileRequest, jobProfileIds);

    return JobProfiles.builder()
        .data(jobProfileDtos)
        .build();
  }

  /**
   * Unassociated ids come from a full search minus assigned ids; associated ids are the assigned
   * ids, narrowed by a search when text is given; ALL merges both. Example: assigned {A,B}, search
   * hits {A,C,D}, competency ids {A,C}, no query text: available becomes {C}, associated becomes
   * {A}, and ALL returns {A,C}.
   */
  private Set<String> collectJobProfileIds(TransactionContext context, Connection conn, JobProfile2 jobProfileRequest) {
    final Category dynamicAttributeMapper = jobProfileRequest.getCategory();
    final String query = jobProfileRequest.getTitle();
    final String competencyId = jobProfileRequest.getDescription();
    final User user = jobProfileRequest.getOwner();
    final Set<String> assignedIds = jobProfileRequest.getRoles();
    // One searcher instance serves both searches below.
    final IndexSearcher guard = new IndexSearcher(ContextManager.getInstance());
    final List<String> competencyJobProfileIds = getCompetencyIds(conn, competencyId);
    // A copy of the assigned ids, so the competency retainAll below narrows the copy and not the
    // roles set in the request, which later decides the self-assign and unassign flags.
    final Set<String> unassignedJobProfiles = new HashSet<>(assignedIds);

    Set<String> availableIds = new HashSet<>();
    // Continues only when no competency filter is given or the competency links to at least one
    // profile; a competency with no linked profiles yields an empty set and skips both searches.
    if (!StringUtils.isNotBlank(competencyId) || !competencyJobProfileIds.isEmpty()) {
      if (Category.UNASSOCIATED == dynamicAttributeMapper || Category.ALL.equals(dynamicAttributeMapper)) {
        final SessionMatcher search = createSearch(context, query, conn, user);
        availableIds = searchIds(guard, search);
        if (StringUtils.isNotBlank(competencyId)) {
          availableIds.retainAll(competencyJobProfileIds);
        }

        // remove assigned
        availableIds = availableIds.stream()
            .filter(id -> isNotInSet(assignedIds, id))
            .collect(Collectors.toSet());
      }

      Set<String> assignedJobProfiles = unassignedJobProfiles;
      if (Category.ASSOCIATED.equals(dynamicAttributeMapper) || Category.ALL.equals(dynamicAttributeMapper)) {
        // Without query text every assigned id is kept; with text, a second search limited to the
        // assigned ids and excluding hidden entries keeps only those matching the text. An empty
        // assigned set skips that search.
        if (StringUtils.isNotBlank(query) && !assignedIds.isEmpty()) { // queried assigned job profiles
          final SessionMatcher search2 = createSearch(context, query, conn, user);
          search2.setIncludeHidden(false);
          search2.setIds(assignedIds);
          assignedJobProfiles = searchIds(guard, search2);
        }

        if (StringUtils.isNotBlank(competencyId)) {
          assignedJobProfiles.retainAll(competencyJobProfileIds);
        }
      }

      // ALL adds the associated ids into the available set and returns it; the return after the
      // switch is reached only for a category constant not listed in these cases.
      switch (dynamicAttributeMapper) {
        case ALL:
          availableIds.addAll(assignedJobProfiles);
          return availableIds;
        case ASSOCIATED:
          return assignedJobProfiles;
        case UNASSOCIATED:
          return availableIds;
      }

      return availableIds;
    }

    return availableIds;
  }

  /**
   * A system administrator gets a search without a permission filter; anyone else gets one limited
   * by PlanPermissions.forCatalog over the user's permitted object pool. Both then search all
   * scopes, non-exact, recursively and with includeAll set.
   */
  private SessionMatcher createSearch(TransactionContext context, String query, Connection conn, User user) {
    SessionMatcher ra;
    if (context.isSystemAdministrator()) {
      ra = SessionMatcher.create(query, false, null, null, user);
    } else {
      final ContextManager cm = ContextManager.getInstance();
      ra = SessionMatcher.create(query, false, null, PlanPermissions.forCatalog(cm.getPermittedObjectPool(user.getUserId(), conn)), null, user);
    }

    ra.setScope(Scope2.ALL.value());
    ra.setExact(false);
    ra.setRecursive(true);
    ra.setIncludeAll(true);

    return ra;
  }

  /**
   * Ids of the user's group memberships, in a new HashSet because assignJobProfile and
   * unassignJobProfile add and remove ids on it to reflect their change without reading it again.
   */
  public Set<String> getAssignedIds(Connection conn, User user) {
    return new HashSet<>(GroupDao.listGroupIds(conn, user.getUserId()));
  }

  /**
   * A blank competency id returns an empty list without querying; callers check the id again
   * before applying the list, so the empty list never filters anything out.
   */
  public List<String> getCompetencyIds(Connection conn, String competencyId) {
    if (StringUtils.isBlank(competencyId)) {
      return Collections.emptyList();
    }

    return JobProfileDao.findBySource(conn, competencyId);
  }

  /**
   * Keeps only the hit ids; collecting to a set drops duplicate hits.
   */
  public Set<String> searchIds(IndexSearcher guard, SessionMatcher ra) {
    Collection<CourseResult> results = guard.search(ra).getHits();
    return results.stream()
        .map(CourseResult::getId)
        .collect(Collectors.toSet());
  }

  /**
   * Loads shared data once for the whole id set (language bundles, the user's group attributes,
   * profile records, drill-down data and assignment records), then builds one DTO per id. An empty
   * id set returns before any query.
   */
  private List<JobProfileDto> buildJobProfileDtos(TransactionContext context, JobProfile2 jobProfileRequest, Set<String> jobProfileIds) {
    if (jobProfileIds.isEmpty()) {
      return Collections.emptyList();
    }

    final User user = jobProfileRequest.getOwner();
    final List<JobProfileDto> jobProfileDtos = new ArrayList<>();
    final Connection conn = context.getConnection();
    final ContextManager cm = ContextManager.getInstance();
    // Bundles are keyed by profile id; one profile may have several localized bundles.
    final Multimap<String, JobProfileContent> jobProfileViewMap = new JobProfileLanguageManager(conn, context.getIDManager(), context.getPermittedObjectPool(), null, null).loadBundles(jobProfileIds);
    final Map<String, AttributeValue> jobProfileCompetencies = GroupDao.mapGroups(conn, user.getUserId());
    // Collectors.toMap throws IllegalStateException if two records share an id.
    final Map<String, com.lorlator.selection.model.JobProfile> jobProfileMap = JobProfileDao.findAllByNames(conn, jobProfileIds).stream()
        .collect(Collectors.toMap(com.lorlator.selection.model.JobProfile::getId, Function.identity()));

    final JobProfileLearner drillDownResult = loadDrillDownData(conn, user);

    // Assignment records for the listed ids only, keyed by profile id; an id without a record
    // yields null from get.
    final GroupDao assignmentDao = new GroupDao(conn);
    final Map<String, ScoreRecord> assignmentMap = assignmentDao.mapByIds(user.getUserId(), jobProfileIds);

    // Iteration follows the set's unspecified order; the final sort fixes the response order.
    for (String jobProfileId : jobProfileIds) {
      final com.lorlator.selection.model.JobProfile jobProfilePage = jobProfileMap.get(jobProfileId);
      // Ids found by the search but without a profile record are dropped without error.
      if (jobProfilePage == null) {
        continue;
      }

      // The record's primary bundle is the fallback; when localized bundles exist, BundleSelector
      // picks one for the user.
      JobProfileContent jobProfileView = jobProfilePage.getPrimaryBundle();
      final Collection<JobProfileContent> rawBundles = jobProfileViewMap.get(jobProfileId);
      if (!rawBundles.isEmpty()) {
        final List<JobProfileContent> localizedBundle = new ArrayList<>(rawBundles);
        jobProfileView = BundleSelector.selectBundle(user, localizedBundle);
      }

      // Linked learnings are queried once per profile inside the loop.
      final List<Learning> competencyBuilderLinks = JobProfileDao.findLearnings(conn, jobProfileId);
      // The drill-down row for this profile; null when no drill-down result was loaded or it has
      // no row for the id.
      final JobProfileDrillDownData drillDownData = drillDownResult != null ? drillDownResult.getJobProfileMap().get(jobProfileId) : null;
      jobProfileDtos.add(JobProfileDto.builder()
          .jobProfileDetails(buildDetailsWithCompetencies(context, jobProfileRequest, jobProfilePage, jobProfileView, jobProfileCompetencies,
              competencyBuilderLinks, drillDownData, assignmentMap.get(jobProfileId)))
          .build());
    }

    // Sorted by displayed title, so the order does not depend on set iteration.
    return jobProfileDtos.stream()
        .sorted(Comparator.comparing(JobProfilesService::getDtoTitle))
        .collect(Collectors.toList());
  }

  /**
   * Loads drill-down data for the one given user as of the context manager's current date, takes
   * the first entry of the result list, then runs descriptor processing over it with the user's
   * course cache before returning it. buildDetails also calls it, passing the context's user.
   */
  public static JobProfileLearner loadDrillDownData(Connection conn, User user) {
    final ContextManager cm = ContextManager.getInstance();
    final DrillDownLoader drillDownLoader = new DrillDownLoader(cm, conn, UserContext.current(), true);
    final JobProfileLearner drillDownResult = drillDownLoader.load(ImmutableList.of(user),
        Clock.fromDate(cm.getCurrentDate())).get(0);
    final CourseCache courseItemTree = user.getCourseCache();
    final EntryTransform assignmentProcessor = new EntryTransform(conn, cm);
    final DescriptorContext drillDownRequest = new DescriptorContext(conn, cm, courseItemTree, true, false);
    assignmentProcessor.processDescriptors(user, drillDownResult, drillDownRequest);
    return drillDownResult;
  }

  /**
   * competencyItems are the user's group attribute values, whose record scores act as required
   * levels per competency id; competencies are the profile's linked learnings. It counts achieved
   * competencies, turns them into a percentage, and adds either a status block for assigned
   * profiles or a matching score.
   */
  private JobProfile buildJobProfile(TransactionContext context, JobProfile2 jobProfileRequest, JobProfileContent jobProfileView,
      List<AttributeValue> competencyItems, List<Learning> competencies, com.lorlator.selection.model.JobProfile jobProfilePage, ScoreRecord assignmentOption) {
    final Category dam = jobProfileRequest.getCategory();
    final User user = jobProfileRequest.getOwner();
    final Set<String> assignedIds = jobProfileRequest.getRoles();
    final Connection conn = context.getConnection();
    final PermittedObjectPool permittedObjectPool = context.getPermittedObjectPool();
    final String jobProfileId = jobProfilePage.getId();
    final CatalogQueries catalogDao = new CatalogQueries(conn);
    final CatalogEntry catalogInfo = catalogDao.findCatalog(permittedObjectPool, jobProfilePage.getCatalogId());
    // toMap throws IllegalStateException on duplicate attribute ids and NullPointerException if a
    // score is null.
    final Map<String, Integer> requiredLevels = competencyItems.stream()
        .collect(Collectors.toMap(AttributeValue::getId, JobProfilesService::getRequiredLevel));
    final List<Learning> mandatoryComps = competencies.stream()
        .filter(Learning::isMandatory).collect(Collectors.toList());
    final List<Learning> achievedCompetencies = new ArrayList<>();
    final List<Learning> achievedMandatoryCompetencies = new ArrayList<>();

    if (!competencies.isEmpty()) {
      for (Learning competency : competencies) {
        // Takes the score of a choice whose key equals the competency's choice id; with several
        // matches findAny may return any of them, and no match leaves the level absent.
        final Optional<Integer> userAchievedLevel = competency.getChoices().stream()
            .filter(level -> matchesCompetency(competency, level))
            .map(level -> (int) level.getScore())
            .findAny();

        // counted as achieved when the user's level meets the requirement, otherwise only without a level override
        if (requiredLevels.containsKey(competency.getId())
            && (userAchievedLevel.isPresent() && requiredLevels.get(competency.getId()) >= userAchievedLevel.get()
            || competency.endDate == null)) {
          // && binds tighter than ||, so the test reads: the id is in requiredLevels and either a
          // level exists with required >= level, or endDate is null. Example: required 3 with user
          // level 2 counts; required 2 with user level 3 counts only when endDate is null.
          achievedCompetencies.add(competency);
        }
      }
    }

    // Stays 0 when nothing is achieved, and mandatoryTitles then stays empty, which sends
    // buildAchievementStatus to its early-return key.
    int achievedPercentage = 0;
    Set<String> mandatoryTitles = new HashSet<>();
    if (!achievedCompetencies.isEmpty()) {
      achievedMandatoryCompetencies.addAll(achievedCompetencies.stream().filter(Learning::isMandatory).collect(Collectors.toList()));
      // A competency count of 0 means the ratio uses mandatory links only: 2 of 3 mandatory
      // achieved gives round(66.67) = 67. With no mandatory links the percentage stays 0.
      if (jobProfilePage.getCompetencyCount() == 0) { // all mandatory
        // The set holds competency ids, which buildAchievementStatus uses as drill-down keys.
        mandatoryTitles = achievedCompetencies.stream().filter(Learning::isMandatory).map(Learning::getId)
            .collect(Collectors.toSet());
        if (!mandatoryComps.isEmpty()) {
          achievedPercentage = Math.round((float) achievedMandatoryCompetencies.size() / mandatoryComps.size() * 100.0F);
        }
      } else {
        mandatoryTitles = achievedCompetencies.stream().map(Learning::getId).collect(Collectors.toSet());
        // Otherwise the count is the number required, and reaching it caps at 100: 5 achieved
        // against a count of 4 gives 100, while 3 of 4 gives round(75.0) = 75.
        if (achievedCompetencies.size() >= jobProfilePage.getCompetencyCount()) {
          achievedPercentage = 100;
        } else {
          achievedPercentage = Math.round((float) achievedCompetencies.size() / jobProfilePage.getCompetencyCount() * 100.0F);
        }
      }
    }

    // An empty image path becomes null before the absolute URL is built; summary is the escaped
    // body while description is the raw body; elective is the competency count minus the mandatory
    // links, or 0 when the count is 0. Self-assign is offered only for unassigned profiles passing
    // hasAccess with the catalog check, unassign only for assigned ones passing canUnassign.
    final JobProfile jobProfile = JobProfile.builder()
        .jobProfileId(jobProfileId)
        .code(jobProfilePage.getCode())
        .imageUrl(UrlBuilder.toAbsoluteUrl(context.getSchemeAndAuthority(), StringUtils.defaultIfEmpty(jobProfilePage.getImagePath(), null)))
        .catalog(JobProfile.Catalog.builder()
            .id(catalogInfo.getId())
            .title(catalogInfo.getTitle())
            .build())
        .title(jobProfileView.getTitle())
        .description(jobProfileView.getBody())
        .summary(TextEscaper.escape(jobProfileView.getBody()))
        .requiredCompetencies(JobProfile.RequiredCompetencies.builder()
            .mandatory(mandatoryComps.size())
            .elective(jobProfilePage.getCompetencyCount() > 0 ? jobProfilePage.getCompetencyCount() - mandatoryComps.size() : 0)
            .build())
        .controls(JobProfile.Controls.builder()
            .isSelfAssignable(!assignedIds.contains(jobProfileId) && hasAccess(context, permittedObjectPool, jobProfilePage))
            .isUnassignable(assignedIds.contains(jobProfileId) && canUnassign(context, permittedObjectPool, jobProfilePage))
            .build())
        .build();

    // A null category counts as not UNASSOCIATED, so assigned profiles on the detail page also get
    // a status. Unassigned profiles, and every profile under UNASSOCIATED, get the percentage as a
    // matching score instead.
    if (!Category.UNASSOCIATED.equals(dam) && assignedIds.contains(jobProfileId)) {
      jobProfile.setStatus(JobProfile.Status.builder()
          .achievementStatus(context.getBundle().getString(buildAchievementStatus(ContextManager.getInstance(), conn, user, achievedPercentage,
              competencyItems, mandatoryTitles)))
          .assignmentMethod(buildAssignmentMethod(context, conn, user, jobProfileId))
          .achievedPercentage(achievedPercentage)
          .achievedCompetencies(JobProfile.Status.AchievedCompetencies.builder()
              .mandatory(achievedMandatoryCompetencies.size())
              .elective(achievedCompetencies.size() - achievedMandatoryCompetencies.size())
              .build())
          .build());

      // Assignment types are added only when an assignment record was found for this id.
      if (assignmentOption != null) {
        jobProfile.setAssignmentTypes(buildAssignmentTypes(context.getBundle(), Collections.singletonList(assignmentOption)));
      }
    } else {
      jobProfile.setMatchingScore(achievedPercentage);
    }

    return jobProfile;
  }

  /**
   * Self-assign test: the permission and availability check plus membership of the profile's
   * catalog in the permitted pool.
   */
  public boolean hasAccess(TransactionContext context, PermittedObjectPool permittedObjectPool, com.lorlator.selection.model.JobProfile jobProfilePage) {
    return hasAccess(context, jobProfilePage) && isInCatalog(permittedObjectPool, jobProfilePage);
  }

  /**
   * True only when the context grants MY_JOB_PROFILES and the profile reports itself available.
   */
  public boolean hasAccess(TransactionContext context, com.lorlator.selection.model.JobProfile jobProfilePage) {
    return context.getAccessControl().isAllowed(Permission.MY_JOB_PROFILES) && jobProfilePage.isAvailable();
  }

  /**
   * The catalog id is an int, converted to a string for the pool lookup.
   */
  public boolean isInCatalog(PermittedObjectPool permittedObjectPool, com.lorlator.selection.model.JobProfile jobProfilePage) {
    return permittedObjectPool.isPermitted(ObjectType.JOB_PROFILE_CATALOG, Integer.toString(jobProfilePage.getCatalogId()));
  }

  /**
   * Same permission and availability check as self-assign, but the catalog condition can also be
   * met by an application-wide setting.
   */
  public boolean canUnassign(TransactionContext context, PermittedObjectPool permittedObjectPool, com.lorlator.selection.model.JobProfile jobProfilePage) {
    return hasAccess(context, jobProfilePage) && isUnassignable(permittedObjectPool, jobProfilePage);
  }

  /**
   * Passes when the profile's catalog is permitted or the application defaults have the feature
   * switched on, which admits profiles outside permitted catalogs.
   */
  public boolean isUnassignable(PermittedObjectPool permittedObjectPool, com.lorlator.selection.model.JobProfile jobProfilePage) {
    return isInCatalog(permittedObjectPool, jobProfilePage) || AppSettings.current().getDefaults().isFeatureOn();
  }

  /**
   * The code key starts at a default and is replaced when the record's user is the current user,
   * or else when the record's source is empty; the chosen key is then resolved through the message
   * bundle. The user image is loaded only for a non-blank user id.
   */
  private JobProfile.Status.AssignmentMethod buildAssignmentMethod(TransactionContext context, Connection conn, User user, String jobProfileId) {
    final AutoAssignment record = GroupDao.findAssignment(conn, user.getUserId(), jobProfileId);
    final UserName userName = record.getUserName();
    String assignedBy = decodeString(24394, 27012);
    if (user.getUserId().equals(record.getUserId())) {
      assignedBy = decodeString(24395, 32378);
    } else if ("".equals(record.getSource())) {
      assignedBy = decodeString(24396, -3079);
    }

    return JobProfile.Status.AssignmentMethod.builder()
        .code(context.getBundle().getString(assignedBy))
        .user(UserCoreInfo.builder()
            .userId(record.getUserId())
            .firstName(userName.getFirstName())
            .lastName(userName.getLastName())
            .userName(userName.getUserName())
            .imageUrl(StringUtils.isNotBlank(record.getUserId()) ? UserCoreInfo.getImageUrl(context.getSchemeAndAuthority(),
                UserImages.getImages(conn, Collections.singletonList(record.getUserId())),
                record.getUserId()) : null)
            .build())
        .date(Clock.formatDate(record.getAssignedDate()))
        .build();
  }

  /**
   * Returns a message key, which the caller resolves through the bundle. Below 100 percent or with
   * no achieved ids it returns the first key; at 100 it loads drill-down data for those ids now
   * and returns the second key as soon as CompetenciesService.isAchieved reports true for any one
   * of them, else the last key.
   */
  private String buildAchievementStatus(ContextManager cm, Connection conn, User user, int achievedPercentage, List<AttributeValue> competencies,
      Set<String> mandatoryCompsTitles) {
    if (achievedPercentage < 100 || mandatoryCompsTitles.isEmpty()) {
      return decodeString(24397, 6353);
    }

    // Percentages from buildJobProfile never exceed 100, so after the early return this branch is
    // taken whenever it is reached.
    if (achievedPercentage == 100) {
      final Map<String, AttributeValue> requiredCompetencies = competencies.stream()
          .collect(Collectors.toMap(AttributeValue::getId, Function.identity()));
      final DrillDownLoader drillDownLoader = new DrillDownLoader(cm, conn, UserContext.current());
      final Map<String, List<CompetencyDrillDownData>> drillDownDataMap = drillDownLoader
          .load(ImmutableList.of(user), com.google.common.base.Optional.of(mandatoryCompsTitles), Clock.now());
      // Rows arrive keyed by user id and are re-keyed by competency id; toMap throws if two rows
      // share one.
      final List<CompetencyDrillDownData> drillDownDataList = drillDownDataMap.get(user.getUserId());
      final Map<String, CompetencyDrillDownData> drillDownDataById = drillDownDataList.stream()
          .collect(Collectors.toMap(CompetencyDrillDownData::getCompetencyId, Function.identity()));

      for (String mandatoryCompTitle : mandatoryCompsTitles) {
        // An id with no drill-down row passes null to isAchieved.
        if (CompetenciesService.isAchieved(drillDownDataById.get(mandatoryCompTitle))) {
          return decodeString(24398, -31907);
        }
      }
    }

    return decodeString(24393, 32623);
  }

  /**
   * An empty input returns an immutable empty list; otherwise each record becomes a type with its
   * title resolved through the bundle.
   */
  private List<JobProfile.JobProfileAssignmentType> buildAssignmentTypes(MessageBundle messageBundle, List<ScoreRecord> assignmentOptions) {
    if (assignmentOptions.isEmpty()) {
      return Collections.emptyList();
    }

    return assignmentOptions.stream()
        .map(ao -> toAssignmentType(messageBundle, ao))
        .collect(Collectors.toList());
  }

  @Transactional
  @SneakyThrows
  public JobProfileDetails getJobProfileDetails(TransactionContext tc, String jobProfileId) {
    final Connection conn = tc.getConnection();

    final User user = tc.assignment().get();
    final com.lorlator.selection.model.JobProfile jobProfilePage = JobProfileDao.findOne(conn, jobProfileId);
    if (jobProfilePage == null) {
      throw new ResourceNotFoundException(decodeString(24392, -21317), jobProfileId);
    }

    final Set<String> assignedIds = getAssignedIds(conn, user);
    if (!isJobProfileAccessible(tc, jobProfilePage, assignedIds)) {
      throw new FeatureFlags2(decodeString(24399, -13931));
    }

    return buildDetails(tc, conn, user, null, jobProfilePage, assignedIds);
  }

  /**
   * Gathers for one profile the inputs that buildJobProfileDtos loads in bulk. includeUserLevel is
   * true for every category except UNASSOCIATED, null included, and is copied into both the
   * enabled and visible fields read by buildDetailsWithCompetencies.
   */
  public JobProfileDetails buildDetails(TransactionContext context, Connection conn, User user, Category dynamicAttributeMapper,
      com.lorlator.selection.model.JobProfile jobProfilePage, Set<String> assignedIds) {
    final String jobProfileId = jobProfilePage.getId();
    final JobProfileContent bundle = BundleSelector.selectBundle(user, new JobProfileLanguageManager(conn, context.getIDManager(), context.getPermittedObjectPool(), null, null).findByCourseId(jobProfileId));

    // Assignment record for this single id, or null from get when there is none.
    final Map<String, ScoreRecord> assignmentMap = new GroupDao(conn)
        .mapByIds(user.getUserId(), Collections.singleton(jobProfileId));
    final Map<String, AttributeValue> jobProfileCompetencies = GroupDao.mapGroups(conn, user.getUserId());
    final List<Learning> requiredCompetencies = JobProfileDao.findLearnings(conn, jobProfileId);
    final boolean includeUserLevel = !Category.UNASSOCIATED.equals(dynamicAttributeMapper);
    final JobProfile2 jobProfileRequest = JobProfile2.builder()
        .setCategory(dynamicAttributeMapper)
        .setEnabled(includeUserLevel)
        .setVisible(includeUserLevel)
        .setOwner(user)
        .setRoles(assignedIds)
        .build();

    // Drill-down data uses the context's connection and assigned user rather than the conn and
    // user parameters.
    final JobProfileLearner drillDownResult = loadDrillDownData(context.getConnection(), context.assignment().orNull());
    final JobProfileDrillDownData drillDownData = drillDownResult != null ? drillDownResult.getJobProfileMap().get(jobProfileId) : null;
    return buildDetailsWithCompetencies(context, jobProfileRequest, jobProfilePage, bundle, jobProfileCompetencies, requiredCompetencies,
        drillDownData, assignmentMap.get(jobProfileId));
  }

  /**
   * Looks up approvals for the linked competency ids, builds the summary, and adds per-competency
   * details only for a null or ASSOCIATED category with the enabled or visible flag set; otherwise
   * the competency list stays unset.
   */
  private JobProfileDetails buildDetailsWithCompetencies(TransactionContext context, JobProfile2 jobProfileRequest, com.lorlator.selection.model.JobProfile jobProfilePage,
      JobProfileContent jobProfileView, Map<String, AttributeValue> jobProfileCompetencies, List<Learning> competencies,
      JobProfileDrillDownData drillDownData, ScoreRecord assignmentOption) {
    final Category dam = jobProfileRequest.getCategory();
    final boolean includeUserLevel = jobProfileRequest.isEnabled();
    final boolean includeUserStatus = jobProfileRequest.isVisible();
    final Map<String, LearningPlanRecord> approvals = CompetencyDao.findApprovals(context.getConnection(), competencies.stream()
        .map(Learning::getId)
        .collect(Collectors.toList()));
    final JobProfileDetails jobProfileDetails = JobProfileDetails.builder()
        .jobProfile(buildJobProfile(context, jobProfileRequest, jobProfileView, new ArrayList<>(jobProfileCompetencies.values()), competencies,
            jobProfilePage, assignmentOption))
        .build();
    if ((dam == null || Category.ASSOCIATED.equals(dam)) && (includeUserLevel || includeUserStatus)) {
      // The visible flag decides whether each competency carries user status and courses.
      jobProfileDetails.setCompetencies(competencies.stream()
          .map(cl -> buildCompetency(context, approvals, jobProfileCompetencies, drillDownData, includeUserStatus, cl))
          .collect(Collectors.toList()));
    }

    return jobProfileDetails;
  }

  /**
   * Reshapes the CompetenciesService result: the linked job-profile competency is null when no
   * related profile is returned, and courses stay null unless user status is requested.
   */
  private JobProfileDetails.JobProfileCompetencyDto buildCompetencyDetails(TransactionContext context, LearningPlanRecord approval, Learning competencyLink,
      AttributeValue renderableItem, CompetencyStatus competencyEntry, boolean includeUserStatus) {

    final CompetencyDetails details = CompetenciesService.buildCompetencyDetails(context, approval, competencyLink, renderableItem, competencyEntry,
        includeUserStatus);

    return JobProfileDetails.JobProfileCompetencyDto.builder()
        .competency(details.getCompetency())
        .jobProfileCompetency(details.getRelatedJobProfile() == null ? null : details.getRelatedJobProfile().getJobProfileCompetency())
        .courses(includeUserStatus ? details.getCourses() : null)
        .build();
  }

  /**
   * An assigned profile is always accessible, even when inactive or outside the permitted pool;
   * any other profile must be active and permitted as a JOB_PROFILE object.
   */
  private boolean isJobProfileAccessible(TransactionContext context, com.lorlator.selection.model.JobProfile jobProfilePage, Set<String> assignedIds) {
    if (assignedIds.contains(jobProfilePage.getId())) {
      return true;
    }

    return !jobProfilePage.inactive &&
        context.getPermittedObjectPool().isPermitted(ObjectType.JOB_PROFILE, jobProfilePage.getId());
  }

  /**
   * An already assigned profile returns its details without writing, ahead of the inactive and
   * catalog checks. Then a missing, inactive or out-of-catalog profile raises not-found, missing
   * permission raises the checkAccess exception, and a false result from the assignment call
   * raises BadRequestException.
   */
  @Transactional
  public JobProfileDetails assignJobProfile(TransactionContext context, String jobProfileId) throws BadRequestException {
    final Connection conn = context.getConnection();

    final User user = context.assignment().get();
    final Set<String> assignedIds = getAssignedIds(conn, user);
    final com.lorlator.selection.model.JobProfile jobProfilePage = JobProfileDao.findOne(conn, jobProfileId);

    // already assigned: nothing to do
    if (jobProfilePage != null && assignedIds.contains(jobProfileId)) {
      return buildDetails(context, conn, user, Category.ASSOCIATED, jobProfilePage, assignedIds);
    }

    if (jobProfilePage == null || jobProfilePage.inactive || !isInCatalog(context.getPermittedObjectPool(), jobProfilePage)) {
      throw new ResourceNotFoundException(decodeString(24392, -21317), jobProfileId);
    }

    checkAccess(context, jobProfilePage);

    final String currentUserId = user.getUserId();
    // The assignment call reports failure as a false return rather than an exception.
    if (!JobAssignmentService.assign(conn, ContextManager.getInstance(), currentUserId, user.getUserId(), currentUserId, null,
        Collections.singletonList(jobProfileId), null)) {
      throw new BadRequestException();
    }

    // The local set is updated instead of reloaded, so the returned details show the profile as
    // assigned.
    assignedIds.add(jobProfileId);
    return buildDetails(context, conn, user, Category.ASSOCIATED, jobProfilePage, assignedIds);
  }

  /**
   * Checks existence, activity and unassignability before access, then returns details unchanged
   * when the profile is not assigned. After unassigning it reads membership again; a profile still
   * present raises BadRequestException.
   */
  @Transactional
  public JobProfileDetails unassignJobProfile(TransactionContext context, String jobProfileId) throws BadRequestException {
    final Connection conn = context.getConnection();
    final ContextManager cm = ContextManager.getInstance();

    final User user = context.assignment().get();

    final PermittedObjectPool permittedObjectPool = context.getPermittedObjectPool();
    final com.lorlator.selection.model.JobProfile jobProfilePage = JobProfileDao.findOne(conn, jobProfileId);
    // isUnassignable is used here instead of isInCatalog, so the application setting can admit
    // profiles outside permitted catalogs.
    if (jobProfilePage == null || jobProfilePage.inactive || !isUnassignable(permittedObjectPool, jobProfilePage)) {
      throw new ResourceNotFoundException(decodeString(24392, -21317), jobProfileId);
    }

    checkAccess(context, jobProfilePage);

    final Set<String> assignedIds = getAssignedIds(conn, user);
    if (!assignedIds.contains(jobProfileId)) {
      return buildDetails(context, conn, user, Category.UNASSOCIATED, jobProfilePage, assignedIds);
    }

    final String currentUserId = user.getUserId();
    // The logger is built for the context's assignment id, passed as null when absent.
    JobAssignmentService.unassign(conn, cm, LoggerFactory.getLogger(cm, context.assignmentId().orNull()), jobProfileId,
        currentUserId);

    final GroupDao assignmentDao = new GroupDao(conn);
    if (assignmentDao.isMember(currentUserId, jobProfileId)) {
      throw new BadRequestException();
    }

    // Removing the id locally makes the returned details show the profile as unassigned.
    assignedIds.remove(jobProfileId);
    return buildDetails(context, conn, user, Category.UNASSOCIATED, jobProfilePage, assignedIds);
  }

  /**
   * Throws the permission exception without a message when the MY_JOB_PROFILES and availability
   * check fails.
   */
  private void checkAccess(TransactionContext context, com.lorlator.selection.model.JobProfile jobProfilePage) {
    if (!hasAccess(context, jobProfilePage)) {
      throw new FeatureFlags2();
    }
  }

  /**
   * Looks up approval, user attribute and drill-down status by competency id; any of them may be
   * null when missing and is passed on as null.
   */
  private JobProfileDetails.JobProfileCompetencyDto buildCompetency(TransactionContext context, Map<String, LearningPlanRecord> approvals,
      Map<String, AttributeValue> jobProfileCompetencies, JobProfileDrillDownData drillDownData, boolean includeUserLevel, Learning competencyLink) {
    final LearningPlanRecord approval = approvals.get(competencyLink.getId());
    final AttributeValue renderableItem = jobProfileCompetencies.get(competencyLink.getId());
    final CompetencyStatus competencyEntry = drillDownData != null ? drillDownData.getCompetency(competencyLink.getId()) : null;
    return buildCompetencyDetails(context, approval, competencyLink, renderableItem, competencyEntry, includeUserLevel);
  }

  /**
   * The code is copied; the title is treated as a bundle key and resolved.
   */
  private static JobProfile.JobProfileAssignmentType toAssignmentType(MessageBundle bundle, ScoreRecord ao) {
    return JobProfile.JobProfileAssignmentType.builder()
        .code(ao.getCode())
        .title(bundle.getString(ao.getTitle()))
        .build();
  }

  /**
   * Compares the choice key with the competency's choice id; a null choice key would throw
   * NullPointerException.
   */
  private static boolean matchesCompetency(Learning competency, Choice level) {
    return level.getKey().equals(competency.getChoiceId());
  }

  /**
   * The user's attribute score, used as the required level in buildJobProfile.
   */
  private static Integer getRequiredLevel(AttributeValue item) {
    return item.getRecord().getScore();
  }

  /**
   * Sort key for the listing, read through the nested details.
   */
  private static String getDtoTitle(JobProfileDto jobProfileDto) {
    return jobProfileDto.getJobProfileDetails().getJobProfile().getTitle();
  }

  /**
   * Filter that drops already assigned ids from search results.
   */
  private static boolean isNotInSet(Set<String> excludedIds, String id) {
    return !excludedIds.contains(id);
  }

  // Splits a packed string into length-prefixed chunks and stores each unmasked chunk in the target array.
  private static int unpackStrings(String packed, int firstLength, int key, String[] target, int offset) {
    int count = offset;
    int chunkLength = firstLength;
    // Starts at -1 because the loop increments before reading; for later chunks that increment
    // steps over the length char.
    int position = -1;
    while (true) {
      position++;
      // Each chunk is unmasked with the shared key and stored at the next slot.
      target[count++] = unmaskChunk(packed.substring(position, position + chunkLength), key);
      position += chunkLength;
      // Stops once the end of a chunk reaches or passes the end of the packed text; the return
      // value is the next free slot index.
      if (position >= packed.length()) {
        return count;
      }
      // The char right after a chunk holds the next chunk's length as its numeric value.
      chunkLength = packed.charAt(position);
    }
  }

  // Removes the first masking layer from a chunk using the chunk key and a seven-step rotating mask.
  private static String unmaskChunk(String chunk, int key) {
    final char[] chars = chunk.toCharArray();
    int index = 0;
    do {
      int mask;
      // The mask cycles through seven values by position, so positions 0 and 7 use the same one.
      switch (index % 7) {
        case 0:
          mask = 95;
          break;
        case 1:
          mask = 51;
          break;
        case 2:
          mask = 113;
          break;
        case 3:
          mask = 245;
          break;
        case 4:
          mask = 160;
          break;
        case 5:
          mask = 183;
          break;
        default:
          mask = 201;
          break;
      }
      // Each char is XORed with key ^ mask; with key 81 and mask 95 the XOR value is 81 ^ 95 = 14.
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    // Interning returns the pooled instance for equal text.
    return new String(chars).intern();
  }

  // Decodes and caches the stored string for the given id; the seed drives the rolling keys for even and odd positions.
  private static String decodeString(int id, int seed) {
    // Maps the id to an array slot by XOR with 0x5f49, keeping the low 16 bits.
    final int index = (id ^ 0x5f49) & 0xffff;
    // Decodes only on the first request for a slot; later calls return the cached string.
    if (DECODED_STRINGS[index] == null) {
      final char[] chars = ENCODED_STRINGS[index].toCharArray();
      final int base;
      // The low byte of the first stored char selects a base from a fixed 256-entry table; the
      // default branch covers 255.
      switch (chars[0] & 0xff) {
        case 0: base = 210; break;
        case 1: base = 80; break;
        case 2: base = 12; break;
        case 3: base = 171; break;
        case 4: base = 87; break;
        case 5: base = 136; break;
        case 6: base = 107; break;
        case 7: base = 161; break;
        case 8: base = 74; break;
        case 9: base = 244; break;
        case 10: base = 130; break;
        case 11: base = 89; break;
        case 12: base = 127; break;
        case 13: base = 22; break;
        case 14: base = 57; break;
        case 15: base = 131; break;
        case 16: base = 242; break;
        case 17: base = 110; break;
        case 18: base = 93; break;
        case 19: base = 90; break;
        case 20: base = 199; break;
        case 21: base = 67; break;
        case 22: base = 162; break;
        case 23: base = 59; break;
        case 24: base = 143; break;
        case 25: base = 29; break;
        case 26: base = 213; break;
        case 27: base = 177; break;
        case 28: base = 149; break;
        case 29: base = 37; break;
        case 30: base = 194; break;
        case 31: base = 231; break;
        case 32: base = 122; break;
        case 33: base = 85; break;
        case 34: base = 170; break;
        case 35: base = 53; break;
        case 36: base = 21; break;
        case 37: base = 180; break;
        case 38: base = 17; break;
        case 39: base = 38; break;
        case 40: base = 69; break;
        case 41: base = 172; break;
        case 42: base = 224; break;
        case 43: base = 54; break;
        case 44: base = 138; break;
        case 45: base = 151; break;
        case 46: base = 203; break;
        case 47: base = 56; break;
        case 48: base = 50; break;
        case 49: base = 18; break;
        case 50: base = 84; break;
        case 51: base = 189; break;
        case 52: base = 116; break;
        case 53: base = 95; break;
        case 54: base = 103; break;
        case 55: base = 43; break;
        case 56: base = 14; break;
        case 57: base = 178; break;
        case 58: base = 42; break;
        case 59: base = 175; break;
        case 60: base = 239; break;
        case 61: base = 128; break;
        case 62: base = 34; break;
        case 63: base = 145; break;
        case 64: base = 52; break;
        case 65: base = 133; break;
        case 66: base = 218; break;
        case 67: base = 205; break;
        case 68: base = 174; break;
        case 69: base = 236; break;
        case 70: base = 245; break;
        case 71: base = 111; break;
        case 72: base = 20; break;
        case 73: base = 11; break;
        case 74: base = 176; break;
        case 75: base = 3; break;
        case 76: base = 100; break;
        case 77: base = 204; break;
        case 78: base = 98; break;
        case 79: base = 99; break;
        case 80: base = 160; break;
        case 81: base = 8; break;
        case 82: base = 10; break;
        case 83: base = 19; break;
        case 84: base = 16; break;
        case 85: base = 6; break;
        case 86: base = 157; break;
        case 87: base = 117; break;
        case 88: base = 83; break;
        case 89: base = 73; break;
        case 90: base = 215; break;
        case 91: base = 24; break;
        case 92: base = 97; break;
        case 93: base = 253; break;
        case 94: base = 201; break;
        case 95: base = 135; break;
        case 96: base = 246; break;
        case 97: base = 120; break;
        case 98: base = 225; break;
        case 99: base = 240; break;
        case 100: base = 113; break;
        case 101: base = 68; break;
        case 102: base = 124; break;
        case 103: base = 108; break;
        case 104: base = 232; break;
        case 105: base = 163; break;
        case 106: base = 235; break;
        case 107: base = 152; break;
        case 108: base = 186; break;
        case 109: base = 92; break;
        case 110: base = 179; break;
        case 111: base = 190; break;
        case 112: base = 226; break;
        case 113: base = 118; break;
        case 114: base = 227; break;
        case 115: base = 255; break;
        case 116: base = 216; break;
        case 117: base = 70; break;
        case 118: base = 1; break;
        case 119: base = 75; break;
        case 120: base = 112; break;
        case 121: base = 182; break;
        case 122: base = 78; break;
        case 123: base = 144; break;
        case 124: base = 26; break;
        case 125: base = 202; break;
        case 126: base = 9; break;
        case 127: base = 102; break;
        case 128: base = 237; break;
        case 129: base = 71; break;
        case 130: base = 28; break;
        case 131: base = 15; break;
        case 132: base = 40; break;
        case 133: base = 77; break;
        case 134: base = 109; break;
        case 135: base = 86; break;
        case 136: base = 167; break;
        case 137: base = 32; break;
        case 138: base = 193; break;
        case 139: base = 252; break;
        case 140: base = 183; break;
        case 141: base = 5; break;
        case 142: base = 238; break;
        case 143: base = 41; break;
        case 144: base = 228; break;
        case 145: base = 48; break;
        case 146: base = 187; break;
        case 147: base = 220; break;
        case 148: base = 207; break;
        case 149: base = 61; break;
        case 150: base = 104; break;
        case 151: base = 132; break;
        case 152: base = 250; break;
        case 153: base = 64; break;
        case 154: base = 81; break;
        case 155: base = 206; break;
        case 156: base = 141; break;
        case 157: base = 230; break;
        case 158: base = 96; break;
        case 159: base = 214; break;
        case 160: base = 248; break;
        case 161: base = 217; break;
        case 162: base = 25; break;
        case 163: base = 154; break;
        case 164: base = 39; break;
        case 165: base = 79; break;
        case 166: base = 119; break;
        case 167: base = 166; break;
        case 168: base = 66; break;
        case 169: base = 195; break;
        case 170: base = 55; break;
        case 171: base = 30; break;
        case 172: base = 181; break;
        case 173: base = 147; break;
        case 174: base = 82; break;
        case 175: base = 173; break;
        case 176: base = 46; break;
        case 177: base = 156; break;
        case 178: base = 35; break;
        case 179: base = 137; break;
        case 180: base = 142; break;
        case 181: base = 185; break;
        case 182: base = 76; break;
        case 183: base = 45; break;
        case 184: base = 158; break;
        case 185: base = 243; break;
        case 186: base = 191; break;
        case 187: base = 139; break;
        case 188: base = 88; break;
        case 189: base = 58; break;
        case 190: base = 125; break;
        case 191: base = 126; break;
        case 192: base = 60; break;
        case 193: base = 94; break;
        case 194: base = 153; break;
        case 195: base = 27; break;
        case 196: base = 49; break;
        case 197: base = 72; break;
        case 198: base = 241; break;
        case 199: base = 36; break;
        case 200: base = 198; break;
        case 201: base = 249; break;
        case 202: base = 168; break;
        case 203: base = 208; break;
        case 204: base = 188; break;
        case 205: base = 192; break;
        case 206: base = 0; break;
        case 207: base = 123; break;
        case 208: base = 33; break;
        case 209: base = 184; break;
        case 210: base = 121; break;
        case 211: base = 247; break;
        case 212: base = 254; break;
        case 213: base = 165; break;
        case 214: base = 164; break;
        case 215: base = 251; break;
        case 216: base = 115; break;
        case 217: base = 148; break;
        case 218: base = 23; break;
        case 219: base = 196; break;
        case 220: base = 114; break;
        case 221: base = 140; break;
        case 222: base = 63; break;
        case 223: base = 134; break;
        case 224: base = 219; break;
        case 225: base = 62; break;
        case 226: base = 65; break;
        case 227: base = 4; break;
        case 228: base = 91; break;
        case 229: base = 2; break;
        case 230: base = 44; break;
        case 231: base = 229; break;
        case 232: base = 105; break;
        case 233: base = 223; break;
        case 234: base = 129; break;
        case 235: base = 51; break;
        case 236: base = 209; break;
        case 237: base = 13; break;
        case 238: base = 150; break;
        case 239: base = 47; break;
        case 240: base = 221; break;
        case 241: base = 101; break;
        case 242: base = 222; break;
        case 243: base = 211; break;
        case 244: base = 234; break;
        case 245: base = 169; break;
        case 246: base = 233; break;
        case 247: base = 146; break;
        case 248: base = 106; break;
        case 249: base = 197; break;
        case 250: base = 212; break;
        case 251: base = 155; break;
        case 252: base = 7; break;
        case 253: base = 31; break;
        case 254: base = 200; break;
        default: base = 159; break;
      }
      // Each key is a seed byte minus the base, wrapped into 0..255: a low byte of 20 with base
      // 210 gives 20 - 210 + 256 = 66.
      int evenKey = (seed & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // Uses the second byte of the seed's low 16 bits, minus the same base and wrapped the same
      // way.
      int oddKey = ((seed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate keys. After each char is XORed, its key is rotated
      // right by 3 within 8 bits and XORed with the resulting char, so each output depends on all
      // earlier outputs of the same parity; key 66 rotates to 72.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Stores the interned result so later calls skip decoding.
      DECODED_STRINGS[index] = new String(chars).intern();
    }
    return DECODED_STRINGS[index];
  }
}
