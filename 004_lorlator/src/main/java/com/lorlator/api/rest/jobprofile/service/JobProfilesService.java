package com.lorlator.api.rest.jobprofile.service;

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
import com.lorlator.appl.assignment.ScoreRecord;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.jobs.JobAssignmentService;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.CompetencyStatus;
import com.lorlator.appl.manager.DescriptorContext;
import com.lorlator.appl.manager.EntryTransform;
import com.lorlator.appl.manager.JobProfileDrillDownData;
import com.lorlator.appl.manager.JobProfileLearner;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.permission.FeatureFlags2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.Scope2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserImages;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.field.CourseResult;
import com.lorlator.core.index.field.IndexSearcher;
import com.lorlator.core.index.field.SessionMatcher;
import com.lorlator.dao.appl.drilldown.DrillDownLoader;
import com.lorlator.dao.competency.CatalogQueries;
import com.lorlator.dao.competency.GroupDao;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.competency.Learning;
import com.lorlator.dao.competency.SettingsQueries;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.logging.LoggerFactory;
import com.lorlator.objects.ObjectType;
import com.lorlator.config.session.UserContext;
import com.lorlator.config.app.AppSettings;
import com.lorlator.selection.AttributeValue;
import com.lorlator.selection.model.CatalogEntry;
import com.lorlator.selection.Choice;
import com.lorlator.model.competency.LearningPlanRecord;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.text.TextEscaper;
import com.lorlator.hierarchy.Clock;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comp.PlanPermissions;
import com.lorlator.tx.comp.autoassign.AutoAssignment;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;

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

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JobProfilesService {

  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  // Splits the length-prefixed sources into segments and unmasks each segment
  static {
    String[] strings = new String[9];
    int count = 0;
    String source = "";
    int sourceLength = source.length();
    char segmentLength = '\u0006';
    int offset = -1;
    int key = 201;
    boolean lastSource = false;

    while (true) {
      offset++;
      char[] chars = source.substring(offset, offset + segmentLength).toCharArray();
      int index = 0;

      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 171;
            break;
          case 1:
            mask = 9;
            break;
          case 2:
            mask = 43;
            break;
          case 3:
            mask = 6;
            break;
          case 4:
            mask = 227;
            break;
          case 5:
            mask = 227;
            break;
          default:
            mask = 68;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      strings[count++] = new String(chars).intern();

      offset += segmentLength;
      if (offset < sourceLength) {
        segmentLength = source.charAt(offset);
        continue;
      }

      if (lastSource) {
        break;
      }

      source = "";
      sourceLength = source.length();
      segmentLength = ')';
      offset = -1;
      key = 145;
      lastSource = true;
    }

    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[9];
  }

  @Transactional
  public JobProfiles listJobProfiles(TransactionContext context, String search, Category category, String catalog, boolean enabled, boolean visible) {
    Connection connection = context.getConnection();
    User owner = context.assignment().get();

    JobProfile2 params = JobProfile2.builder()
      .setTitle(search)
      .setCategory(category)
      .setDescription(catalog)
      .setEnabled(enabled)
      .setVisible(visible)
      .setOwner(owner)
      .setRoles(getAssignedJobProfileIds(connection, owner))
      .build();

    Set<String> jobProfileIds = resolveJobProfileIds(context, connection, params);

    return JobProfiles.builder()
      .data(buildJobProfileDtos(context, params, jobProfileIds))
      .build();
  }

  private Set<String> resolveJobProfileIds(TransactionContext context, Connection connection, JobProfile2 params) {
    Category category = params.getCategory();
    String searchText = params.getTitle();
    String catalogId = params.getDescription();
    User owner = params.getOwner();
    Set<String> roles = params.getRoles();

    IndexSearcher indexSearcher = new IndexSearcher(ContextManager.getInstance());

    Set<String> unassigned = new HashSet<>();
    List<String> catalogIds = getCatalogJobProfileIds(connection, catalogId);

    Set<String> assigned = new HashSet<>(roles);

    if (StringUtils.isNotBlank(catalogId) && catalogIds.isEmpty()) {
      return unassigned;
    }

    if (category == Category.UNASSOCIATED || category == Category.ALL) {
      SessionMatcher matcher = createSearchQuery(context, searchText, connection, owner);

      unassigned = searchJobProfileIds(indexSearcher, matcher);

      if (StringUtils.isNotBlank(catalogId)) {
        unassigned.retainAll(catalogIds);
      }

      unassigned = unassigned
        .stream()
        .filter(key -> isNotInSet(roles, key))
        .collect(Collectors.toSet());
    }

    if (category == Category.ASSOCIATED || category == Category.ALL) {
      if (StringUtils.isNotBlank(searchText) && !roles.isEmpty()) {
        SessionMatcher matcher = createSearchQuery(context, searchText, connection, owner);
        matcher.setIncludeHidden(false);
        matcher.setIds(roles);

        assigned = searchJobProfileIds(indexSearcher, matcher);
      }

      if (StringUtils.isNotBlank(catalogId)) {
        assigned.retainAll(catalogIds);
      }
    }

    switch (category) {
      case UNASSOCIATED:
        return unassigned;
      case ASSOCIATED:
        return assigned;
    }

    unassigned.addAll(assigned);

    return unassigned;
  }

  private SessionMatcher createSearchQuery(TransactionContext context, String searchText, Connection connection, User owner) {
    SessionMatcher matcher;

    if (context.isSystemAdministrator()) {
      matcher = SessionMatcher.create(searchText, false, null, null, owner);
    } else {
      matcher = SessionMatcher.create(searchText, false, null, PlanPermissions.forCatalog(ContextManager.getInstance().getPermittedObjectPool(owner.getUserId(), connection)), null, owner);
    }

    matcher.setScope(Scope2.ALL.value());
    matcher.setExact(false);
    matcher.setRecursive(true);
    matcher.setIncludeAll(true);

    return matcher;
  }


  public Set<String> getAssignedJobProfileIds(Connection connection, User user) {
    return new HashSet<>(GroupDao.listGroupIds(connection, user.getUserId()));
  }

  public List<String> getCatalogJobProfileIds(Connection connection, String catalogId) {
    return StringUtils.isBlank(catalogId)
      ? Collections.emptyList()
      : JobProfileDao.findBySource(connection, catalogId);
  }

  public Set<String> searchJobProfileIds(IndexSearcher indexSearcher, SessionMatcher matcher) {
    return indexSearcher.search(matcher).getHits().stream()
      .map(CourseResult::getId)
      .collect(Collectors.toSet());
  }

  private List<JobProfiles.JobProfileDto> buildJobProfileDtos(TransactionContext context, JobProfile2 params, Set<String> jobProfileIds) {
    if (jobProfileIds.isEmpty()) {
      return Collections.emptyList();
    }

    User owner = params.getOwner();
    List<JobProfiles.JobProfileDto> jobProfileDtos = new ArrayList<>();
    Connection connection = context.getConnection();
    ContextManager contextManager = ContextManager.getInstance();

    JobProfileLanguageManager languageManager = new JobProfileLanguageManager(connection, context.getIDManager(), context.getPermittedObjectPool(), null, null);

    Multimap<String, JobProfileContent> jobProfileContents = languageManager.loadBundles(jobProfileIds);

    Map<String, AttributeValue> assignments = GroupDao.mapGroups(connection, owner.getUserId());
    List<com.lorlator.selection.model.JobProfile> jobProfileRecords = JobProfileDao.findAllByNames(connection, jobProfileIds);
    Map<String, com.lorlator.selection.model.JobProfile> jobProfileRecordMap = jobProfileRecords
      .stream()
      .collect(Collectors.toMap(com.lorlator.selection.model.JobProfile::getId, Function.identity()));


    JobProfileLearner jobProfileLearner = buildDrillDownData(connection, owner);

    Map<String, ScoreRecord> urls = new GroupDao(connection).mapByIds(owner.getUserId(), jobProfileIds);

    for (String jobProfileId : jobProfileIds) {
      com.lorlator.selection.model.JobProfile jobProfileRecord = jobProfileRecordMap.get(jobProfileId);

      if (jobProfileRecord == null) {
        continue;
      }

      JobProfileContent jobProfileContent = jobProfileRecord.getPrimaryBundle();

      Collection<JobProfileContent> jobProfileContent1 = jobProfileContents.get(jobProfileId);
      if (!jobProfileContent1.isEmpty()) {
        ArrayList<JobProfileContent> jobProfileContents1 = new ArrayList<>(jobProfileContent1);

        jobProfileContent = BundleSelector.selectBundle(owner, jobProfileContents1);
      }

      List<Learning> learningList = JobProfileDao.findLearnings(connection, jobProfileId);


      JobProfileDrillDownData jobProfileDrillDownData = jobProfileLearner != null
        ? jobProfileLearner.getJobProfileMap().get(jobProfileId)
        : null;

      ScoreRecord link = urls.get(jobProfileId);

      JobProfileDetails jobProfileDetails = composeJobProfileDetails(
        context,
        params,
        jobProfileRecord,
        jobProfileContent,
        assignments,
        learningList,
        jobProfileDrillDownData,
        link
      );

      JobProfiles.JobProfileDto dto = JobProfiles.JobProfileDto.builder()
        .jobProfileDetails(jobProfileDetails)
        .build();

      jobProfileDtos.add(dto);
    }

    return jobProfileDtos
      .stream()
      .sorted(Comparator.comparing(JobProfilesService::getTitle2))
      .collect(Collectors.toList());
  }

  public static JobProfileLearner buildDrillDownData(Connection connection, User owner) {
    ContextManager contextManager = ContextManager.getInstance();

    DrillDownLoader drillDownLoader = new DrillDownLoader(contextManager, connection, UserContext.current(), true);
    List<User> users = ImmutableList.of(owner);
    List<JobProfileLearner> learners = drillDownLoader.load(users, Clock.fromDate(contextManager.getCurrentDate()));
    JobProfileLearner learner = learners.get(0);

    CourseCache courseCache = owner.getCourseCache();

    EntryTransform transform = new EntryTransform(connection, contextManager);

    DescriptorContext descriptorContext = new DescriptorContext(
      connection,
      contextManager,
      courseCache,
      true,
      false
    );

    transform.processDescriptors(owner, learner, descriptorContext);

    return learner;
  }

  private JobProfile buildJobProfile(TransactionContext context, JobProfile2 params, JobProfileContent content, List<AttributeValue> competencies, List<Learning> learnings, com.lorlator.selection.model.JobProfile jobProfileRecord, ScoreRecord link) {
    Category category = params.getCategory();
    User owner = params.getOwner();
    Set<String> roles = params.getRoles();
    Connection connection = context.getConnection();
    PermittedObjectPool permittedObjectPool = context.getPermittedObjectPool();

    String jobProfileId = jobProfileRecord.getId();

    CatalogEntry catalogEntry = new CatalogQueries(connection)
      .findCatalog(permittedObjectPool, jobProfileRecord.getCatalogId());

    Map<String, Integer> userAchievements = competencies.stream()
      .collect(Collectors.toMap(AttributeValue::getId, JobProfilesService::getScore));

    List<Learning> requiredLearnings = learnings.stream().filter(Learning::isMandatory).collect(Collectors.toList());

    List<Learning> relevantLearnings = new ArrayList<>();

    if (!learnings.isEmpty()) {
      for (Learning learning : learnings) {
        Optional<Integer> requiredScore = learning.getChoices()
          .stream()
          .filter(choice -> isSameCompetency(learning, choice))
          .map(choice -> (int) choice.getScore())
          .findAny();

        // A held competency counts when its required score is met or it has no end date
        if (!userAchievements.containsKey(learning.getId())
          || (!requiredScore.isPresent()
          || userAchievements.get(learning.getId()) < requiredScore.get())
          && learning.endDate != null) {
          continue;
        }

        relevantLearnings.add(learning);
      }
    }

    int matchingScore = 0;
    Set<String> matchingLearnings = new HashSet<>();
    Collection<Learning> relevantMandatoryLearnings = new ArrayList<>();

    if (!relevantLearnings.isEmpty()) {
      relevantMandatoryLearnings = relevantLearnings.stream().filter(Learning::isMandatory).collect(Collectors.toList());

      if (jobProfileRecord.getCompetencyCount() == 0) {
        matchingLearnings = relevantLearnings
          .stream()
          .filter(Learning::isMandatory)
          .map(Learning::getId)
          .collect(Collectors.toSet());

        if (!requiredLearnings.isEmpty()) {
          matchingScore = Math.round((float) relevantMandatoryLearnings.size() / requiredLearnings.size() * 100);
        }
      } else {
        matchingLearnings = relevantLearnings
          .stream()
          .map(Learning::getId)
          .collect(Collectors.toSet());

        if (relevantMandatoryLearnings.size() == requiredLearnings.size()
          && relevantLearnings.size() >= jobProfileRecord.getCompetencyCount()) {
          matchingScore = 100;
        } else {
          int electiveCompetencySize = jobProfileRecord.getCompetencyCount() - requiredLearnings.size();
          int relevantElectiveLearnings = matchingLearnings.size() - relevantMandatoryLearnings.size();
          matchingScore = Math.round((float) (relevantMandatoryLearnings.size() + Math.min(relevantElectiveLearnings, electiveCompetencySize)) / jobProfileRecord.getCompetencyCount() * 100);
        }
      }
    }

    JobProfile.JobProfileBuilder jobProfileBuilder = JobProfile.builder()
      .jobProfileId(jobProfileId)
      .code(jobProfileRecord.getCode())
      .imageUrl(UrlBuilder.toAbsoluteUrl(context.getSchemeAndAuthority(), StringUtils.defaultIfEmpty(jobProfileRecord.getImagePath(), null)))
      .catalog(JobProfile.Catalog.builder()
        .id(catalogEntry.getId())
        .title(catalogEntry.getTitle())
        .build())
      .title(content.getLabel())
      .description(content.getBody())
      .summary(TextEscaper.escape(content.getBody()));

    int electiveCompetencies = 0;

    if (jobProfileRecord.getCompetencyCount() > 0) {
      electiveCompetencies = jobProfileRecord.getCompetencyCount() - requiredLearnings.size();
    }

    jobProfileBuilder = jobProfileBuilder.requiredCompetencies(
      JobProfile.RequiredCompetencies.builder()
        .mandatory(requiredLearnings.size())
        .elective(electiveCompetencies)
        .build()
    );

    jobProfileBuilder = jobProfileBuilder.controls(
      JobProfile.Controls.builder()
        .isSelfAssignable(!roles.contains(jobProfileId) && isJobProfileVisible(context, permittedObjectPool, jobProfileRecord))
        .isUnassignable(roles.contains(jobProfileId) && canSelfUnassign(context, permittedObjectPool, jobProfileRecord))
        .build()
    );

    JobProfile jobProfile = jobProfileBuilder.build();

    if (!Category.UNASSOCIATED.equals(category) && roles.contains(jobProfileId)) {
      jobProfile.setStatus(JobProfile.Status.builder()
        .achievementStatus(context.getBundle().getString(resolveAchievementStatus(ContextManager.getInstance(), connection, owner, matchingScore, matchingLearnings)))
        .assignmentMethod(buildAssignmentMethod(context, connection, owner, jobProfileId))
        .achievedPercentage(matchingScore)
        .achievedCompetencies(JobProfile.Status.AchievedCompetencies.builder()
          .mandatory(relevantMandatoryLearnings.size())
          .elective(relevantLearnings.size() - relevantMandatoryLearnings.size())
          .build())
        .build());
    } else {
      jobProfile.setMatchingScore(matchingScore);

      return jobProfile;
    }

    if (link != null) {
      jobProfile.setAssignmentTypes(buildAssignmentTypes(context.getBundle(), Collections.singletonList(link)));
    }

    return jobProfile;
  }

  public boolean isJobProfileVisible(TransactionContext context, PermittedObjectPool permittedObjectPool, com.lorlator.selection.model.JobProfile jobProfileRecord) {
    if (!hasJobProfileAccess(context, jobProfileRecord)) {
      return false;
    }

    if (!isInCatalogPermitted(permittedObjectPool, jobProfileRecord)) {
      return false;
    }

    return true;
  }

  public boolean hasJobProfileAccess(TransactionContext context, com.lorlator.selection.model.JobProfile jobProfileRecord) {
    if (!context.getAccessControl().hasPermission(MenuPermission.MY_JOB_PROFILES)) {
      return false;
    }

    if (!jobProfileRecord.isAvailable()) {
      return false;
    }

    return true;
  }

  public boolean isInCatalogPermitted(PermittedObjectPool permittedObjectPool, com.lorlator.selection.model.JobProfile jobProfileRecord) {
    return permittedObjectPool.isPermitted(ObjectType.JOB_PROFILE_CATALOG, Integer.toString(jobProfileRecord.getCatalogId()));
  }

  public boolean canSelfUnassign(TransactionContext context, PermittedObjectPool permittedObjectPool, com.lorlator.selection.model.JobProfile jobProfileRecord) {
    if (!hasJobProfileAccess(context, jobProfileRecord)) {
      return false;
    }

    if (!canSelfAssign(permittedObjectPool, jobProfileRecord)) {
      return false;
    }

    return true;
  }

  public boolean canSelfAssign(PermittedObjectPool permittedObjectPool, com.lorlator.selection.model.JobProfile jobProfileRecord) {
    if (!isInCatalogPermitted(permittedObjectPool, jobProfileRecord) && !AppSettings.current().getDefaults().isFeatureOn()) {
      return false;
    }

    return true;
  }

  private JobProfile.Status.AssignmentMethod buildAssignmentMethod(TransactionContext context, Connection connection, User owner, String jobProfileId) {
    AutoAssignment autoAssignment = GroupDao.findAssignment(connection, owner.getUserId(), jobProfileId);
    UserName userName = autoAssignment.getUserName();
    String userId = autoAssignment.getUserId();

    String code = decode(-25654, 13207);

    if (owner.getUserId().equals(autoAssignment.getUserId())) {
      code = decode(-25661, -7680);
    } else if ("".equals(autoAssignment.getSource())) {
      code = decode(-25649, 31062);
    }

    JobProfile.Status.AssignmentMethod.AssignmentMethodBuilder builder = JobProfile.Status.AssignmentMethod.builder()
      .code(context.getBundle().getString(code));

    UserCoreInfo.UserCoreInfoBuilder userCoreInfoBuilder;

    ContextManager contextManager = ContextManager.getInstance();

    userCoreInfoBuilder = UserCoreInfo.builder()
      .userId(userId)
      .firstName(userName.getFirstName())
      .lastName(userName.getLastName())
      .userName(userName.getUserName());

    String cacheResponse = null;

    if (StringUtils.isNotBlank(userId)) {
      cacheResponse = UserCoreInfo.getImageUrl(
        context.getSchemeAndAuthority(),
        UserImages.getImages(connection, Collections.singletonList(userId)),
        userId
      );
    }

    userCoreInfoBuilder.imageUrl(cacheResponse);

    builder.user(userCoreInfoBuilder.build());
    builder.date(Clock.formatDate(autoAssignment.getAssignedDate()));

    return builder.build();
  }

  private String resolveAchievementStatus(ContextManager contextManager, Connection connection, User owner, int achievedScore, Set<String> matchingCompetencyIds) {
    if (achievedScore < 100 || matchingCompetencyIds.isEmpty()) {
      return decode(-25655, 24084);
    }

    if (achievedScore == 100) {
      DrillDownLoader drillDownLoader = new DrillDownLoader(contextManager, connection, UserContext.current());

      List<User> userList = ImmutableList.of(owner);

      com.google.common.base.Optional<Set<String>> competencyIds = com.google.common.base.Optional.of(matchingCompetencyIds);

      Map<String, CompetencyDrillDownData> drillDownDataMap = drillDownLoader.load(userList, competencyIds, Clock.now())
        .get(owner.getUserId())
        .stream()
        .collect(Collectors.toMap(CompetencyDrillDownData::getCompetencyId, Function.identity()));

      for (String competencyId : matchingCompetencyIds) {
        if (CompetenciesService.isAchieved(drillDownDataMap.get(competencyId))) {
          return decode(-25652, 8317);
        }
      }
    }

    return decode(-25656, 3898);
  }

  private List<JobProfile.JobProfileAssignmentType> buildAssignmentTypes(MessageBundle bundle, List<ScoreRecord> scoreRecordList) {
    if (scoreRecordList.isEmpty()) {
      return Collections.emptyList();
    }

    return scoreRecordList
      .stream()
      .map(jobLink -> buildAssignmentType(bundle, jobLink))
      .collect(Collectors.toList());
  }

  @Transactional
  public JobProfileDetails getJobProfileDetails(TransactionContext context, String jobProfileId) {
    Connection connection = context.getConnection();
    User owner = context.assignment().get();

    com.lorlator.selection.model.JobProfile jobProfileRecord = JobProfileDao.findOne(connection, jobProfileId);

    if (jobProfileRecord == null) {
      throw new ResourceNotFoundException(decode(-25651, -29644), jobProfileId);
    }

    Set<String> roles = getAssignedJobProfileIds(connection, owner);

    if (!isJobProfileAccessible(context, jobProfileRecord, roles)) {
      throw new FeatureFlags2(decode(-25650, -17891));
    }

    return buildJobProfileDetails(context, connection, owner, null, jobProfileRecord, roles);
  }

  public JobProfileDetails buildJobProfileDetails(TransactionContext context, Connection connection, User owner, Category category, com.lorlator.selection.model.JobProfile jobProfileRecord, Set<String> roles) {
    String jobProfileId = jobProfileRecord.getId();
    JobProfileContent content = BundleSelector.selectBundle(owner, new JobProfileLanguageManager(connection, context.getIDManager(), context.getPermittedObjectPool(), null, null).findByCourseId(jobProfileId));

    Map<String, ScoreRecord> assignments = new GroupDao(connection).mapByIds(owner.getUserId(), Collections.singleton(jobProfileId));
    Map<String, AttributeValue> urls = GroupDao.mapGroups(connection, owner.getUserId());

    List<Learning> learnings = JobProfileDao.findLearnings(connection, jobProfileId);

    boolean isAssociated = !Category.UNASSOCIATED.equals(category);

    JobProfile2 params = JobProfile2.builder()
      .setCategory(category)
      .setEnabled(isAssociated)
      .setVisible(isAssociated)
      .setOwner(owner)
      .setRoles(roles)
      .build();

    JobProfileLearner jobProfileLearner = buildDrillDownData(context.getConnection(), context.assignment().orNull());

    JobProfileDrillDownData jobProfileDrillDownData = jobProfileLearner != null ? jobProfileLearner.getJobProfileMap().get(jobProfileId) : null;

    JobProfileDetails details = composeJobProfileDetails(
      context,
      params,
      jobProfileRecord,
      content,
      urls,
      learnings,
      jobProfileDrillDownData,
      assignments.get(jobProfileId)
    );

    if (ViewContext.current() == null) {
      ViewContext.addWarning(decode(-25653, 24850));
    }

    return details;
  }

  private JobProfileDetails composeJobProfileDetails(TransactionContext context, JobProfile2 params, com.lorlator.selection.model.JobProfile jobProfileRecord, JobProfileContent content, Map<String, AttributeValue> competencies, List<Learning> learnings, JobProfileDrillDownData jobProfileDrillDownData, ScoreRecord link) {
    Category category = params.getCategory();
    boolean isEnabled = params.isEnabled();
    boolean isVisible = params.isVisible();

    Map<String, LearningPlanRecord> competencyMap = SettingsQueries.loadCompetencyMap(
      context.getConnection(),
      learnings
        .stream()
        .map(Learning::getId)
        .collect(Collectors.toList())
    );

    JobProfileDetails jobProfileDetails = JobProfileDetails.builder()
      .jobProfile(buildJobProfile(
        context,
        params,
        content,
        new ArrayList<>(competencies.values()),
        learnings,
        jobProfileRecord,
        link
      ))
      .build();

    if ((category == null || Category.ASSOCIATED.equals(category)) && (isEnabled || isVisible)) {
      jobProfileDetails.setCompetencies(learnings
        .stream()
        .map(competency -> buildCompetencyDtoFromMaps(context, competencyMap, competencies, jobProfileDrillDownData, isVisible, competency))
        .collect(Collectors.toList()));
    }

    return jobProfileDetails;
  }

  private JobProfileDetails.JobProfileCompetencyDto buildCompetencyDto(TransactionContext context, LearningPlanRecord competency, Learning learning, AttributeValue attributeValue, CompetencyStatus drilldownData, boolean isVisible) {
    CompetencyDetails competencyDetails = CompetenciesService.buildCompetencyDetails(
      context,
      competency,
      learning,
      attributeValue,
      drilldownData,
      isVisible
    );

    return JobProfileDetails.JobProfileCompetencyDto.builder()
      .competency(competencyDetails.getCompetency())
      .courses(isVisible ? competencyDetails.getCourses() : null)
      .jobProfileCompetency(competencyDetails.getRelatedJobProfile() != null ? competencyDetails.getRelatedJobProfile().getJobProfileCompetency() : null)
      .build();
  }

  private boolean isJobProfileAccessible(TransactionContext context, com.lorlator.selection.model.JobProfile jobProfileRecord, Set<String> roles) {
    if (roles.contains(jobProfileRecord.getId())) {
      return true;
    }

    return !jobProfileRecord.inactive && context.getPermittedObjectPool()
      .isPermitted(ObjectType.JOB_PROFILE, jobProfileRecord.getId());
  }

  @Transactional
  public JobProfileDetails assignJobProfile(TransactionContext context, String jobProfileId) throws BadRequestException {
    Connection connection = context.getConnection();
    User owner = context.assignment().get();

    Set<String> roles = getAssignedJobProfileIds(connection, owner);
    com.lorlator.selection.model.JobProfile jobProfileRecord = JobProfileDao.findOne(connection, jobProfileId);

    if (jobProfileRecord != null && roles.contains(jobProfileId)) {
      return buildJobProfileDetails(context, connection, owner, Category.ASSOCIATED, jobProfileRecord, roles);
    }

    PermittedObjectPool permittedObjectPool = context.getPermittedObjectPool();

    if (jobProfileRecord == null || jobProfileRecord.inactive || !isInCatalogPermitted(permittedObjectPool, jobProfileRecord)) {
      throw new ResourceNotFoundException(decode(-25651, -29644), jobProfileId);
    }

    requireJobProfileAccess(context, jobProfileRecord);

    String ownerId = context.assignmentId().orNull();
    boolean success = JobAssignmentService.assign(connection, ContextManager.getInstance(), ownerId, owner.getUserId(), ownerId, null, Collections.singletonList(jobProfileId), null);

    if (!success) {
      throw new BadRequestException();
    }

    roles.add(jobProfileId);

    return buildJobProfileDetails(context, connection, owner, Category.ASSOCIATED, jobProfileRecord, roles);
  }

  @Transactional
  public JobProfileDetails unassignJobProfile(TransactionContext context, String jobProfileId) throws BadRequestException {
    Connection connection = context.getConnection();
    ContextManager contextManager = ContextManager.getInstance();
    User owner = context.assignment().get();
    PermittedObjectPool permittedObjectPool = context.getPermittedObjectPool();
    com.lorlator.selection.model.JobProfile jobProfileRecord = JobProfileDao.findOne(connection, jobProfileId);

    if (jobProfileRecord == null || jobProfileRecord.inactive || !canSelfAssign(permittedObjectPool, jobProfileRecord)) {
      throw new ResourceNotFoundException(decode(-25651, -29644), jobProfileId);
    }

    requireJobProfileAccess(context, jobProfileRecord);

    Set<String> roles = getAssignedJobProfileIds(connection, owner);

    if (!roles.contains(jobProfileId)) {
      return buildJobProfileDetails(context, connection, owner, Category.UNASSOCIATED, jobProfileRecord, roles);
    }

    String ownerId = context.assignmentId().orNull();
    JobAssignmentService.unassign(connection, contextManager, LoggerFactory.getLogger(contextManager, context.assignmentId().orNull()), jobProfileId, ownerId);

    if (new GroupDao(connection).isMember(ownerId, jobProfileId)) {
      throw new BadRequestException();
    }

    roles.remove(jobProfileId);

    return buildJobProfileDetails(context, connection, owner, Category.UNASSOCIATED, jobProfileRecord, roles);
  }

  private void requireJobProfileAccess(TransactionContext context, com.lorlator.selection.model.JobProfile jobProfileRecord) {
    if (!hasJobProfileAccess(context, jobProfileRecord)) {
      throw new FeatureFlags2();
    }
  }

  private JobProfileDetails.JobProfileCompetencyDto buildCompetencyDtoFromMaps(TransactionContext context, Map<String, LearningPlanRecord> competencies, Map<String, AttributeValue> competencyAttributes, JobProfileDrillDownData jobProfileDrillDownData, boolean isVisible, Learning learning) {
    LearningPlanRecord competencyRecord = competencies.get(learning.getId());
    AttributeValue attributeValue = competencyAttributes.get(learning.getId());

    CompetencyStatus drillDownData = jobProfileDrillDownData != null ? jobProfileDrillDownData.getCompetency(learning.getId()) : null;

    return buildCompetencyDto(context, competencyRecord, learning, attributeValue, drillDownData, isVisible);
  }

  private static JobProfile.JobProfileAssignmentType buildAssignmentType(MessageBundle bundle, ScoreRecord link) {
    return JobProfile.JobProfileAssignmentType.builder()
      .code(link.getCode())
      .title(bundle.getString(link.getTitle()))
      .build();
  }

  private static boolean isSameCompetency(Learning learning, Choice choice) {
    return choice.getKey().equals(learning.getChoiceId());
  }

  private static Integer getScore(AttributeValue attributeValue) {
    return attributeValue.getRecord().getScore();
  }

  private static String getTitle2(JobProfiles.JobProfileDto jobProfileDto) {
    return jobProfileDto.getJobProfileDetails().getJobProfile().getTitle();
  }

  private static boolean isNotInSet(Set<String> roles, String courseId) {
    return !roles.contains(courseId);
  }

  // Unmasks an encoded string once and caches the result
  private static String decode(int id, int seed) {
    int index = (id ^ 0xffff9bcb) & 0xffff;
    if (DECODED_STRINGS[index] == null) {
      char[] chars = ENCODED_STRINGS[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 59; break;
        case 1: shift = 115; break;
        case 2: shift = 35; break;
        case 3: shift = 183; break;
        case 4: shift = 95; break;
        case 5: shift = 228; break;
        case 6: shift = 74; break;
        case 7: shift = 237; break;
        case 8: shift = 122; break;
        case 9: shift = 202; break;
        case 10: shift = 253; break;
        case 11: shift = 99; break;
        case 12: shift = 126; break;
        case 13: shift = 13; break;
        case 14: shift = 39; break;
        case 15: shift = 141; break;
        case 16: shift = 104; break;
        case 17: shift = 31; break;
        case 18: shift = 152; break;
        case 19: shift = 25; break;
        case 20: shift = 6; break;
        case 21: shift = 71; break;
        case 22: shift = 144; break;
        case 23: shift = 30; break;
        case 24: shift = 37; break;
        case 25: shift = 87; break;
        case 26: shift = 121; break;
        case 27: shift = 131; break;
        case 28: shift = 184; break;
        case 29: shift = 90; break;
        case 30: shift = 133; break;
        case 31: shift = 227; break;
        case 32: shift = 164; break;
        case 33: shift = 162; break;
        case 34: shift = 22; break;
        case 35: shift = 182; break;
        case 36: shift = 203; break;
        case 37: shift = 100; break;
        case 38: shift = 88; break;
        case 39: shift = 168; break;
        case 40: shift = 0; break;
        case 41: shift = 204; break;
        case 42: shift = 254; break;
        case 43: shift = 226; break;
        case 44: shift = 1; break;
        case 45: shift = 138; break;
        case 46: shift = 113; break;
        case 47: shift = 32; break;
        case 48: shift = 17; break;
        case 49: shift = 8; break;
        case 50: shift = 96; break;
        case 51: shift = 16; break;
        case 52: shift = 44; break;
        case 53: shift = 103; break;
        case 54: shift = 181; break;
        case 55: shift = 210; break;
        case 56: shift = 12; break;
        case 57: shift = 56; break;
        case 58: shift = 110; break;
        case 59: shift = 72; break;
        case 60: shift = 46; break;
        case 61: shift = 224; break;
        case 62: shift = 98; break;
        case 63: shift = 77; break;
        case 64: shift = 4; break;
        case 65: shift = 36; break;
        case 66: shift = 49; break;
        case 67: shift = 64; break;
        case 68: shift = 89; break;
        case 69: shift = 97; break;
        case 70: shift = 80; break;
        case 71: shift = 65; break;
        case 72: shift = 18; break;
        case 73: shift = 75; break;
        case 74: shift = 151; break;
        case 75: shift = 73; break;
        case 76: shift = 117; break;
        case 77: shift = 125; break;
        case 78: shift = 21; break;
        case 79: shift = 78; break;
        case 80: shift = 252; break;
        case 81: shift = 180; break;
        case 82: shift = 221; break;
        case 83: shift = 114; break;
        case 84: shift = 94; break;
        case 85: shift = 166; break;
        case 86: shift = 106; break;
        case 87: shift = 234; break;
        case 88: shift = 145; break;
        case 89: shift = 128; break;
        case 90: shift = 160; break;
        case 91: shift = 242; break;
        case 92: shift = 159; break;
        case 93: shift = 129; break;
        case 94: shift = 222; break;
        case 95: shift = 148; break;
        case 96: shift = 171; break;
        case 97: shift = 108; break;
        case 98: shift = 84; break;
        case 99: shift = 155; break;
        case 100: shift = 220; break;
        case 101: shift = 28; break;
        case 102: shift = 45; break;
        case 103: shift = 198; break;
        case 104: shift = 82; break;
        case 105: shift = 156; break;
        case 106: shift = 76; break;
        case 107: shift = 20; break;
        case 108: shift = 61; break;
        case 109: shift = 212; break;
        case 110: shift = 60; break;
        case 111: shift = 199; break;
        case 112: shift = 245; break;
        case 113: shift = 196; break;
        case 114: shift = 249; break;
        case 115: shift = 185; break;
        case 116: shift = 127; break;
        case 117: shift = 177; break;
        case 118: shift = 153; break;
        case 119: shift = 251; break;
        case 120: shift = 163; break;
        case 121: shift = 69; break;
        case 122: shift = 63; break;
        case 123: shift = 225; break;
        case 124: shift = 19; break;
        case 125: shift = 170; break;
        case 126: shift = 7; break;
        case 127: shift = 107; break;
        case 128: shift = 161; break;
        case 129: shift = 50; break;
        case 130: shift = 235; break;
        case 131: shift = 200; break;
        case 132: shift = 27; break;
        case 133: shift = 174; break;
        case 134: shift = 246; break;
        case 135: shift = 179; break;
        case 136: shift = 58; break;
        case 137: shift = 217; break;
        case 138: shift = 38; break;
        case 139: shift = 33; break;
        case 140: shift = 223; break;
        case 141: shift = 208; break;
        case 142: shift = 62; break;
        case 143: shift = 119; break;
        case 144: shift = 201; break;
        case 145: shift = 214; break;
        case 146: shift = 109; break;
        case 147: shift = 238; break;
        case 148: shift = 111; break;
        case 149: shift = 47; break;
        case 150: shift = 158; break;
        case 151: shift = 3; break;
        case 152: shift = 189; break;
        case 153: shift = 250; break;
        case 154: shift = 218; break;
        case 155: shift = 140; break;
        case 156: shift = 43; break;
        case 157: shift = 23; break;
        case 158: shift = 11; break;
        case 159: shift = 130; break;
        case 160: shift = 172; break;
        case 161: shift = 207; break;
        case 162: shift = 55; break;
        case 163: shift = 124; break;
        case 164: shift = 176; break;
        case 165: shift = 154; break;
        case 166: shift = 178; break;
        case 167: shift = 120; break;
        case 168: shift = 54; break;
        case 169: shift = 14; break;
        case 170: shift = 101; break;
        case 171: shift = 92; break;
        case 172: shift = 83; break;
        case 173: shift = 40; break;
        case 174: shift = 229; break;
        case 175: shift = 209; break;
        case 176: shift = 211; break;
        case 177: shift = 187; break;
        case 178: shift = 219; break;
        case 179: shift = 192; break;
        case 180: shift = 191; break;
        case 181: shift = 70; break;
        case 182: shift = 135; break;
        case 183: shift = 190; break;
        case 184: shift = 10; break;
        case 185: shift = 105; break;
        case 186: shift = 41; break;
        case 187: shift = 68; break;
        case 188: shift = 66; break;
        case 189: shift = 93; break;
        case 190: shift = 42; break;
        case 191: shift = 85; break;
        case 192: shift = 134; break;
        case 193: shift = 205; break;
        case 194: shift = 244; break;
        case 195: shift = 173; break;
        case 196: shift = 91; break;
        case 197: shift = 197; break;
        case 198: shift = 26; break;
        case 199: shift = 188; break;
        case 200: shift = 102; break;
        case 201: shift = 216; break;
        case 202: shift = 132; break;
        case 203: shift = 213; break;
        case 204: shift = 67; break;
        case 205: shift = 51; break;
        case 206: shift = 52; break;
        case 207: shift = 239; break;
        case 208: shift = 165; break;
        case 209: shift = 136; break;
        case 210: shift = 123; break;
        case 211: shift = 146; break;
        case 212: shift = 149; break;
        case 213: shift = 243; break;
        case 214: shift = 116; break;
        case 215: shift = 137; break;
        case 216: shift = 2; break;
        case 217: shift = 112; break;
        case 218: shift = 236; break;
        case 219: shift = 232; break;
        case 220: shift = 79; break;
        case 221: shift = 147; break;
        case 222: shift = 9; break;
        case 223: shift = 175; break;
        case 224: shift = 118; break;
        case 225: shift = 215; break;
        case 226: shift = 15; break;
        case 227: shift = 81; break;
        case 228: shift = 194; break;
        case 229: shift = 233; break;
        case 230: shift = 143; break;
        case 231: shift = 206; break;
        case 232: shift = 255; break;
        case 233: shift = 169; break;
        case 234: shift = 248; break;
        case 235: shift = 150; break;
        case 236: shift = 142; break;
        case 237: shift = 157; break;
        case 238: shift = 57; break;
        case 239: shift = 195; break;
        case 240: shift = 186; break;
        case 241: shift = 167; break;
        case 242: shift = 193; break;
        case 243: shift = 48; break;
        case 244: shift = 86; break;
        case 245: shift = 53; break;
        case 246: shift = 29; break;
        case 247: shift = 5; break;
        case 248: shift = 231; break;
        case 249: shift = 34; break;
        case 250: shift = 139; break;
        case 251: shift = 230; break;
        case 252: shift = 247; break;
        case 253: shift = 24; break;
        case 254: shift = 240; break;
        default: shift = 241; break;
      }

      int evenKey = (seed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - shift;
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
