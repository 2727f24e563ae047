package com.lorlator.api.module.items;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.lorlator.api.ApiRequest;
import com.lorlator.api.RequestHandler;
import com.lorlator.api.SupportLevel;
import com.lorlator.api.filter.Element;
import com.lorlator.api.filter.Field;
import com.lorlator.api.filter.FilterSpec;
import com.lorlator.api.filter.ListField;
import com.lorlator.api.meta.Category;
import com.lorlator.api.meta.ParameterConstraint;
import com.lorlator.api.meta.ParameterDefinition;
import com.lorlator.api.resource.ApiResource;
import com.lorlator.appl.Course;
import com.lorlator.appl.Property;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.catalog.Location;
import com.lorlator.appl.catalog.PropertySource;
import com.lorlator.appl.catalog.dynamicattributes.AttributeLevel;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.catalog.substitute.CatalogCourseRef;
import com.lorlator.appl.catalog.substitute.SubstituteModule;
import com.lorlator.appl.course.AttemptRule;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.ExpirationRule;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.SessionQuery;
import com.lorlator.appl.eligibility.EligibilityResolver;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.language.BundleResolver;
import com.lorlator.appl.language.LanguageLabels;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.LearningType;
import com.lorlator.appl.navigation.ScheduleEntry;
import com.lorlator.appl.navigation.SessionLookup;
import com.lorlator.appl.navigation.SessionRecordRepository;
import com.lorlator.appl.navigation.SessionStatus;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.registration.RegistrationStatus;
import com.lorlator.appl.registration.RegistrationStatusLoader;
import com.lorlator.appl.search.SearchResultCodes;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.SessionContext;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearchService;
import com.lorlator.core.index.module.SearchScope;
import com.lorlator.custom.approval.ApprovalCounter;
import com.lorlator.dao.appl.catalog.LocationDao;
import com.lorlator.dao.appl.catalog.rule.EquivalencyRuleDao;
import com.lorlator.dao.lookup.LookupResult;
import com.lorlator.dao.lookup.BatchLookup;
import com.lorlator.dao.order.LearningObjectTranslation;
import com.lorlator.hierarchy.AsyncExecutor;
import com.lorlator.hierarchy.HierarchyFetcher;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.links.context.ContextLinks;
import com.lorlator.net.MediaTypes;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.render.DateFormats;
import com.lorlator.render.PropertyNode;
import com.lorlator.render.PropertyValue;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.view.catalog.attributes.AttributeFilter;
import com.lorlator.view.catalog.attributes.AttributeView;

import java.net.URI;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.mail.internet.ContentType;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class ModuleItemsResource extends ApiResource {
    private Map<String, Course> modules = new TreeMap<String, Course>(
            String.CASE_INSENSITIVE_ORDER);
    private Multimap<String, ScheduleEntry> linksByModule = ArrayListMultimap
            .create();

    private SessionLookup session;

    public ModuleItemsResource(final ContextLinks link,
            final AsyncExecutor async, final ContextManager manager) {
        super(link, async, manager);
    }

    // Modules are looked up in batches of 1000 ids
    private void loadModules(final ApiRequest request, final String learningId, final LearningType type) {
        for (final List<String> ids : Iterables.partition(type == LearningType.CURRICULUM
                ? collectModuleIds(request, learningId)
                : Sets.newHashSet(learningId), 1000)) {
            for (final Map.Entry<String, LookupResult> entry : new BatchLookup(context, request.connection)
                    .lookup(ids)
                    .entrySet()) {
                modules.put(entry.getKey(), entry.getValue().getItem());
                linksByModule.putAll(entry.getValue().getEntries());
            }
        }
    }

    private Set<String> collectModuleIds(final ApiRequest request, final String learningId) {
        final Set<String> ids = Sets.newHashSet();
        ids.addAll(new HierarchyFetcher(decodeString(-17473, 31098))
                .withField(decodeString(-17483, 32299))
                .withLinkField(decodeString(-17499, 1490))
                .withFilter(KeywordQuery.create().matching((CharSequence) decodeString(-17514, -2214)))
                .startingAt(Lists.newArrayList(learningId))
                .fetch(Lists.newArrayList(learningId), request.connection));
        return ids;
    }

    @Override
    protected RequestHandler createHandler() {
        return new CourseUserMatcher(this);
    }

    @Override
    protected String getType() {
        return decodeString(-17484, 23066);
    }

    @Override
    protected Category getCategory() {
        return Category.LEARNING_MODULE_ACTIONS;
    }

    /**
     * Returns the parameter definitions for this resource.
     * 
     * @return a list of parameterDefinitions.
     */
    @Override
    protected ImmutableList<ParameterDefinition> getParameters() {
        return ImmutableList.of(new ParameterDefinition(decodeString(-17524, 26151),
                ParameterConstraint.of(true, ""),
                decodeString(-17534, 21354)));
    }

    @Override
    protected ImmutableList<ContentType> getContentTypes() {
        return ImmutableList.of(MediaTypes.json());
    }

    @Override
    protected SupportLevel getSupportLevel() {
        return SupportLevel.SUPPORTED;
    }

    private Optional<UserAssignment> lookupUser(final ApiRequest request) {
        if (request.userId.isPresent()) {
            return Optional.of(context.getUserService().findUser(request.connection, request.userId.get()));
        }
        return Optional.absent();
    }

    private static boolean isPrivileged(final Optional<UserAssignment> optional) {
        return optional.isPresent()
                && optional.get()
                        .isAdministrator();
    }

    private final PropertyNode buildModuleItem(
            final ApiRequest request,
            final Course item) {
        this.session = new SessionLookup(request.connection);

        final Optional<UserAssignment> optional = lookupUser(request);
        final LearningObjectTranslation translation = optional.isPresent()
                ? BundleResolver.resolve(optional.get(),
                item.getLanguageBundles())
                : item.getPrimaryBundle();

        final ImmutableList.Builder<PropertyNode> builder = com.google.common.collect.ImmutableList.builder();

        builder.add(new PropertyNode(decodeString(-17524, 26151), item.getId()));
        builder.add(new PropertyNode(decodeString(-17516, -29305), translation.getTitle()));
        
        builder.add(Course.selfLink(request.baseUri, item.getId()));

        builder.add(Course.detailsLink(request.baseUri, item.getLearningId()));

        if (item.getExternalId() != null) {
            builder.add(new PropertyNode(decodeString(-17519, 8305),
                    item.getExternalId()));
        }

        builder.addAll(new Field(decodeString(-17453, 9276), Integer.valueOf(translation.getDurationOverride() ==
                null
                        ? item.getDefaultDuration()
                        : translation.getDurationOverride()
                                .getMinutes())).toNodes());

        builder.addAll(getTypeItems(item.getLearningType(), getLocale(optional)));
  
        builder.add(new PropertyNode(decodeString(-17489, 6924), (String) context.getConfiguration()
                .getLookups()
                .getLabels()
                .get(Integer.valueOf(item.getCategoryId()))));

        builder.add(new PropertyNode(decodeString(-17521, -32144), LanguageLabels.getLanguageName(context, BundleLoader.loadWithContext(getLocale(optional), context), translation.getLanguageCode()))); 
       
        builder.add(new Field(decodeString(-17491, -16644),
                new Element[] {}).toNode());

        builder.add(new PropertyNode(decodeString(-17520, -24303), translation.getDescription()));

        builder.addAll(Lists.transform(ImmutableList.copyOf(translation.getContacts()), new CourseUserFinder(this)));
        
        builder.add(new PropertyNode(decodeString(-17517, -19719), item.getSource()));

        builder.addAll(new Field(decodeString(-17456, 22104),
                translation.getKeywords()).toNodes());

        builder.addAll(getPropertyNodes(request.connection, item, decodeString(-17482, 31513), false));

        if (optional.isPresent()
                && optional.get()
                        .isAdministrator()) {
            builder.addAll(new Field(decodeString(-17523, -13020),
                    item.getAdminNotes()).toNodes());
        }

        builder.addAll(DynamicAttribute.listProperty(
                item,
                getDynamicAttributes(request.connection, optional, AttributeLevel.MODULE)).toNodes());

        final List<CourseSection> sections = item.getSections(new SessionQuery(context,
                optional,
                request.connection,
                translation,
                this.session));
        List sessions = Collections.emptyList();

        if (item instanceof CourseRecord) {
            final CourseRecord record = (CourseRecord) item;
            sessions = record.getSessions(request.connection,
                    Collections.emptyList(),
                    optional.get(),
                    translation);
        }

        if (!sections.isEmpty()
                || !sessions.isEmpty()) {
            final List<CourseSession> latestAttemptForAllSessions = FluentIterable.from(sessions)
                    .transform(new ReportFlags(this, item))
                    .toList();

            boolean warnAboutExpiredLatestAttempt = sections.stream()
                    .map(CourseSection::getAttemptRule)
                    .anyMatch(rule -> !(rule.isPassed() || rule.isExpired() || rule.isFailed()));

            for (final CourseSession latestAttempt : latestAttemptForAllSessions) {
                for (final CourseItem lastcrsrec : latestAttempt.getRequirements()) {
                    final Course lastcrsinfoRAW = getModule(request.connection,
                            lastcrsrec.getModuleId());

                    if (lastcrsinfoRAW != null && lastcrsinfoRAW instanceof CourseDetails) {
                        final CourseDetails lastcrsinfo = (CourseDetails) lastcrsinfoRAW;
                        final CourseSection latestSection = lastcrsinfo.findSection(lastcrsrec.getSessionId());
                        final AttemptRule expiredLatestAttempt = latestSection.getAttemptRule();
                        if (!(expiredLatestAttempt.isPassed() || expiredLatestAttempt.isExpired() || expiredLatestAttempt
                                .isFailed())) {
                            warnAboutExpiredLatestAttempt = true;
                            break;
                        }
                    }
                }
            }

            final Map<String, RegistrationStatus> bundles = (warnAboutExpiredLatestAttempt)
                    ? new RegistrationStatusLoader(getApplication(),
                            request.connection)
                                    .load()
                    : Maps.newHashMap();

            final EligibilityResolver eligibilityResolver = new EligibilityResolver(request.connection,
                    getApplication(),
                    item,
                    sections,
                    latestAttemptForAllSessions,
                    optional,  
                    getAppContext()
                        .getSettings()
                        .isApprovalEnabled(),
                    this.session,
                    modules,
                    linksByModule);
            for (final CourseSection section : sections) {
                builder.add(buildSectionNode(request.baseUri,
                        request.connection,
                        section,
                        bundles,
                        optional,
                        item,
                        eligibilityResolver));
            }

            for (final CourseSession s : latestAttemptForAllSessions) {
                builder.add(buildSessionNode(request.baseUri,
                        request.connection,
                        s,
                        bundles,
                        optional,
                        eligibilityResolver));
            }
        }

        if (!item.getLearningType()
                .isExternal()
                && item.getLaunchUrl() != null) {
            builder.add(new Field(decodeString(-17511, 19707),
                    item.isLaunchable(request.connection)
                            ? ImmutableList.of(new Field(decodeString(-17486, 32047)))
                            : ImmutableList.of()).toNode());
        }

        final List<FilterSpec> filters = new ArrayList<FilterSpec>();

        for (final String bundle : translation.getTags()) {
            if (StringUtils.isBlank(bundle)) {
                continue;
            }
            filters.add(FilterSpec.ofNamed(bundle));
        }

        builder.addAll(new ListField(decodeString(-17498, -27888),
                decodeString(-17518, 21091), filters).toNodes());

        // add prerequisites
        final List<Prerequisite> prerequisites = getPrerequisites(context, request.connection, item, request.userId.orNull());

        for (final Collection<Prerequisite> prerequisitesGroup : new TreeMap<>(
                Multimaps.index(prerequisites, new PrerequisiteGroupKey(this)).asMap()).values()) {
            final ImmutableList.Builder<FilterSpec> substituteBuilder = ImmutableList.builder();

            for (final Prerequisite prerequisite : prerequisitesGroup) {
                substituteBuilder.add(FilterSpec.ofBlockIterable(prerequisite.valueOfSubstitutes(
                        request.baseUri,
                        item.getLearningId(),
                        item.getId())));
            }  
            
            final Prerequisite samplePrereq = prerequisitesGroup.iterator()
                    .next(); 

            builder.addAll(
                       new Field(decodeString(-17451, 9695), 
                                new Field(decodeString(-17497, 20801), samplePrereq.isUseAndPrereqBusinessLogic() ? decodeString(-17530, -30757) : decodeString(-17476, 17229)),
                                new Field(decodeString(-17455, 11945), samplePrereq.getCheckType().code),
                        new ListField(decodeString(-17484, 23066), decodeString(-17488, 20155), substituteBuilder.build())).toNodes());
        }

        if (canEditModule(optional,
                request.connection,
                item.getLearningId())) {
            addCatalogInfo(item,
                    request.connection,
                    builder);
        }

        return new PropertyNode(decodeString(-17484, 23066), builder.build());
    }

    private List<Prerequisite> getPrerequisites(
            final ContextManager manager,
            final Connection connection,
            final Course catalogItem,
            final String affiliateId) {
        final List<Prerequisite> prerequisites = catalogItem.getPrerequisites();

        // Retrieve the equivalency rules
        final PermittedObjectPool pool = manager.getPermittedObjectPool(affiliateId,
                connection);
        final EquivalencyRuleDao catalogDao = new EquivalencyRuleDao(manager,
                connection);
        final List<CatalogCourseRef> substitutes = catalogDao.findRules(pool,
                ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);

        // Populate the substitute list for each prerequisite
        applySubstitutes(manager,
                connection,
                prerequisites,
                substitutes);

        return prerequisites;
    }

    private void applySubstitutes(
            final ContextManager manager,
            final Connection connection,
            final List<Prerequisite> prereqs,
            final List<CatalogCourseRef> allSubs) {
        // Filter irrelevant substitute rules while further mapping them out by prerequisite
        final Multimap<String, Prerequisite> prereqsByKey = HashMultimap.create();
        final Multimap<String, String> idsByKeyRequirements = HashMultimap.create();

        // Map out the substitutes for each prerequisite
        for (final CatalogCourseRef ref : allSubs) {
            boolean rulesAdded = false;

            for (final Prerequisite prereq : prereqs) {
                if (!ref.getLearningId()
                        .equals(
                                prereq.getLearningId())) {
                    continue;
                }

                if (!rulesAdded) {
                    // Store the rule's substitute ids once
                    idsByKeyRequirements.putAll(
                            ref.getRuleKey(),
                            ref.getSubstituteIds());
                    rulesAdded = true;
                }

                // Map the prereq by its key
                prereqsByKey.put(
                        ref.getRuleKey(),
                        prereq);
            }
        }

        // Are the provided rules relevant?
        if (prereqsByKey.isEmpty()) {
            return;
        }

        // Search the index
        final HashSet<String> rLearningIds = Sets.newHashSet(
                idsByKeyRequirements.values());
        final LearningObjectSearchService indexManager = new LearningObjectSearchService(
                manager);
        final Map<String, LearningObjectSearchResult> indexResultSet = indexManager.findResultsByIds(
                SearchScope.PREREQUSITE_SUBSTITUTE,
                rLearningIds,
                SearchResultCodes.RESULT_NOT_FOUND,
                connection);

        // Convert the search results
        final Multimap<String, SubstituteModule> substitutesByKey = HashMultimap.create();

        for (final Map.Entry<String, String> entry : idsByKeyRequirements.entries()) {
            final String correspondingSubstituteId = entry.getValue();
            final LearningObjectSearchResult searchResult = indexResultSet.get(correspondingSubstituteId);
            final String key = entry.getKey();
            final String learningId = correspondingSubstituteId;
            final String legacyId = searchResult.getTitle();
            final String displayName = searchResult.getDisplayId();
            final LearningType learningType = searchResult.getLearningType();
            substitutesByKey.put(
                    key,
                    new SubstituteModule(key,
                            learningId,
                            displayName,
                            legacyId,
                            learningType));
        }

        // Apply substitutes to prerequisites
        for (final Map.Entry<String, Prerequisite> entry : prereqsByKey.entries()) {
            final String key = entry.getKey();
            final Prerequisite affiliatedPrereq = entry.getValue();

            for (final SubstituteModule substitute : substitutesByKey.get(key)) {
                affiliatedPrereq.addSubstituteModule(substitute);
            }
        }
    }

    private boolean canEditModule(
            final Optional<UserAssignment> optional,
            final Connection db,
            final String learningId) {
        if (!optional.isPresent()) {
            return false;
        }

        final String loginId = optional.get()
                .getLoginId();

        return isPrivileged(optional)
                || (context.getAccessManager()
                        .getRights(optional.get())
                        .has(AccessRight.MODULE_EDITOR)
                        && context.getPermittedObjectPool(loginId,
                                db)
                                .contains(
                                        ObjectType.LEARNING_OBJECT,
                                        learningId));
    }

    private void addCatalogInfo(
            final Course item,
            final Connection connection,
            final ImmutableList.Builder<PropertyNode> builder) {
        String defaultPolicy = item.getEnrollmentPolicyId();

        if(Validate.isBlank(defaultPolicy)) {
            defaultPolicy = decodeString(-17477, 8427);
        }
                               
        final EnrollmentPolicy enrollmentPolicy = context.getEnrollmentPolicyService()
                .find(connection,
                        defaultPolicy);

        builder.add(new Field(decodeString(-17533, -26898),
                new Field(decodeString(-17524, 26151),
                        enrollmentPolicy.getPolicyCode()),
                new Field(decodeString(-17492, -13788),
                        enrollmentPolicy.getName())).toNode());
    }

    private static Locale getLocale(
            final Optional<UserAssignment> optional) {
        return optional.isPresent() ? optional.get()
                .getLocale()
                : Locale.getDefault();
    }

    private static Map<String, String> toBundleNames(
            final Map<String, RegistrationStatus> bundles) {
        return Maps.transformValues(
                bundles,
                new ViewMapper());
    }

    private final Course getModule(
            final Connection connection,
            final String moduleId) {
        return modules.get(moduleId);
    }

    private final PropertyNode buildSectionNode(
            final URI uri,
            final Connection connection,
            final CourseSection section,
            final Map<String, RegistrationStatus> bundles,
            final Optional<UserAssignment> optional,
            final Course module,
            final EligibilityResolver eligibilityResolver) {
        return new PropertyNode(decodeString(-17509, -9230),
                buildSectionProperties(decodeString(-17524, 26151),
                        uri,
                        connection,
                        section,
                        bundles,
                        optional,
                        module,
                        eligibilityResolver.getLearner()
                                .isPresent()
                                        ? eligibilityResolver.isEligible(section)
                                        : null));
    }

    private final PropertyNode buildSessionNode(
            final URI uri,
            final Connection connection,
            final CourseSession session,
            final Map<String, RegistrationStatus> bundles,
            final Optional<UserAssignment> optional,
            final EligibilityResolver eligibilityResolver) {
        final ImmutableList.Builder<PropertyNode> builder = com.google.common.collect.ImmutableList.builder();

        builder.add(new PropertyNode(decodeString(-17524, 26151),
                session.getId()));

        builder.addAll(new Field(decodeString(-17522, -13032),
                (session.getState()
                        .toString())).toNodes());

        for (final CourseItem item : session.getRequirements()) {
            builder.add(buildItemNode(uri,
                    connection,
                    item,
                    bundles,
                    optional));
        }

        final PropertyNode pool = new PropertyNode(decodeString(-17490, -30374), ImmutableList.of(new NameValuePair(decodeString(-17487, -18224), decodeString(-17531, -18427)),
                new NameValuePair(decodeString(-17536, 2441), decodeString(-17528, -22084)),
                new NameValuePair(decodeString(-17501, 24930), new UrlBuilder(uri
                        .resolve(decodeString(-17485, 6018))
                        .toString(),
                        new NameValuePair(decodeString(-17479, 16563), decodeString(-17526, 22632)),
                        new NameValuePair(decodeString(-17495, 23623),
                                session.getId()),
                        new NameValuePair(decodeString(-17504, -24545),
                                session.getOfferingId()),
                        new NameValuePair(decodeString(-17454, 14604),
                                session.getId()),
                        new NameValuePair(decodeString(-17478, 22921),
                                LearningType.CURRICULUM.getParameterValue()),
                        new NameValuePair(decodeString(-17481, 11650),
                                BooleanStrings.format(false)))
                        .toString())),
                ImmutableList.of());

        builder.add(pool);

        final Boolean eligibility = eligibilityResolver.getLearner()
                .isPresent() ? eligibilityResolver.isSessionEligible(session)
                : null;
        if (eligibility != null) {
            builder.add(new PropertyNode(decodeString(-17503, -3420),
                    String.valueOf(eligibilityResolver.isSessionEligible(session))));
        }

        builder.addAll(new Field(decodeString(-17527, 25693),
                session.getId()).toNodes());

        builder.addAll(new Field(decodeString(-17510, -27887),
                Float.valueOf(session.getRequiredCredits())).toNodes());

        addExpiration(connection,
                session,
                builder);

        builder.addAll(getPropertyNodes(connection,
                session,
                decodeString(-17535, -28314),
                true)); 
          
        builder.addAll(getSessionAttributes(connection,
                session,
                optional));
 
        return new PropertyNode(decodeString(-17509, -9230),
                builder.build());
    }

    private final PropertyNode buildItemNode(
            final URI uri,
            final Connection connection,
            final CourseItem item,
            final Map<String, RegistrationStatus> bundles,
            final Optional<UserAssignment> optional) {
        final ImmutableList.Builder<PropertyNode> builder = com.google.common.collect.ImmutableList.builder();

        builder.add(new PropertyNode(decodeString(-17524, 26151),
                item.getId()));

        builder.add(new PropertyNode(decodeString(-17516, -29305),
                item.getTitle()));
                
        builder.add(Course.selfLink(uri, item.getId()));

        builder.add(Course.detailsLink(uri, item.getModuleId()));
        
        builder.addAll(getTypeItems(item.getLearningType(), getLocale(optional)));

        final Course module = getModule(connection,
                item.getModuleId());

        if (module instanceof CourseDetails) {
            final CourseSection section = ((CourseDetails) module).findSection(item.getSessionId());
            builder.addAll(buildSectionProperties(decodeString(-17496, -28508),
                    uri,
                    connection,
                    section,
                    bundles,
                    optional,
                    module,
                    null)); 
        }

        return new PropertyNode(decodeString(-17484, 23066),
                builder.build());
    }

    private static Iterable<PropertyNode> getTypeItems(
            final LearningType np,
            final Locale locale) {
        return Iterables.concat(new Field(decodeString(-17536, 2441),
                np.code)
                        .toNodes(),
                new Field(decodeString(-17506, 25865),
                        np.getLabel(locale))
                                .toNodes());
    }

    private final ImmutableList<PropertyNode> buildSectionProperties(
            final String key,
            final URI uri,
            final Connection connection,
            final CourseSection section,
            final Map<String, RegistrationStatus> bundles,
            final Optional<UserAssignment> optional,
            final Course module,
            final Boolean eligibility) {
        final ImmutableList.Builder<PropertyNode> builder = com.google.common.collect.ImmutableList.builder();

        builder.addAll(new Field(key,
                section.getId()).toNodes());

        builder.addAll(new Field(decodeString(-17522, -13032),
                (section.getState()
                        .toString())).toNodes());

        if (section.getRegistrationPeriod().start.isPresent()) {
            builder.add(new PropertyNode(decodeString(-17513, -9544),
                    DateFormats.format(section.getRegistrationPeriod().start.get(),
                            section.getTimeZone())));
        }

        if (section.getRegistrationPeriod().end.isPresent()) {
            builder.add(new PropertyNode(decodeString(-17494, -6322),
                    DateFormats.format(section.getRegistrationPeriod().end.get(),
                            section.getTimeZone())));
        }

        String locationName = StringUtils.EMPTY;

        final LocationDao locationDAO = new LocationDao(connection);
        final Location location = locationDAO.find(section.getLocationId());
        if (location != null) {
            locationName = location.getName();
        }

        builder.add(new PropertyNode(decodeString(-17474, 17323),
                locationName));

        for (final PersonName name : section.getInstructors()
                .values()) {
            if (name != null) {
                builder.add(new PropertyNode(decodeString(-17532, -31443),
                        nameValues(name)));
            }
        }

        builder.add(new PropertyNode(decodeString(-17505, -27609),
                Strings.nullToEmpty(section.getNotes())));
                
        builder.add(new PropertyNode(decodeString(-17512, 24737), Strings.nullToEmpty(section.describeRegistration(BundleLoader.load(getLocale(optional)), toBundleNames(bundles)))));

        builder.addAll(Element.of(decodeString(-17475, 3064),
                section.getAttemptRule()
                        .getMessage(
                                bundles)
                        .orElse(
                                null))
                .toNodes());

        if (section.getSessionPeriod().start.isPresent()) {
            builder.add(new PropertyNode(decodeString(-17500, -26301),
                    DateFormats.format(section.getSessionPeriod().start.get(),
                            section.getTimeZone())));
        }

        if (section.getSessionPeriod().end.isPresent()) {
            builder.add(new PropertyNode(decodeString(-17515, 4003),
                    DateFormats.format(section.getSessionPeriod().end.get(),
                            section.getTimeZone())));
        }

        if (section.isAttemptLimited(connection)) {
            int attemptsRemaining = section.getAttemptsRemaining(this.session);

            // Attempts still waiting for approval are not counted as remaining
            if (appContext.getSettings()
                    .isApprovalEnabled()
                    && module.requiresApproval()
                    && section.getStatus() != SessionStatus.ACTIVE_AND_PENDING_APPROVAL) {
                final int pendingAttempts = ApprovalCounter.countPending(context.getConfiguration(), connection, module.getLearningId(),
                        section.getId());

                attemptsRemaining = ApprovalCounter.subtractFloor(attemptsRemaining,
                        pendingAttempts);
            }

            builder.add(new PropertyNode(decodeString(-17525, 18870),
                    Integer.toString(attemptsRemaining)));
        }

        if (eligibility != null) {
            builder.add(new PropertyNode(decodeString(-17503, -3420),
                    String.valueOf(eligibility)));
        }

        builder.addAll(getPropertyNodes(connection,
                section,
                decodeString(-17535, -28314),
                true));

        builder.add(new PropertyNode(decodeString(-17480, 32415),
                section.getDelivery()
                        .getLabel()));

        builder.add(new PropertyNode(decodeString(-17490, -30374), ImmutableList.of(new NameValuePair(decodeString(-17487, -18224), decodeString(-17531, -18427)),
                new NameValuePair(decodeString(-17536, 2441), decodeString(-17528, -22084)),
                new NameValuePair(decodeString(-17501, 24930), new UrlBuilder(uri
                        .resolve(decodeString(-17485, 6018))
                        .toString(),
                        new NameValuePair(decodeString(-17479, 16563), decodeString(-17526, 22632)),
                        new NameValuePair(decodeString(-17495, 23623),
                                section.getId()),
                        new NameValuePair(decodeString(-17481, 11650),
                                StringUtils.EMPTY),
                        new NameValuePair(decodeString(-17504, -24545),
                                section.getOfferingId()),
                        new NameValuePair(decodeString(-17478, 22921),
                                section.getLearningType()
                                        .getParameterValue()))
                        .toString())),
                ImmutableList.of()));

        builder.add(new PropertyNode(decodeString(-17527, 25693),
                section.getReferenceId()));

        if (section.getLearningType()
                .isScheduled()) {
            final List<ScheduleEntry> links = Validate.isEmpty(linksByModule.get(section.getId())) ? new SessionRecordRepository(
                    connection).findScheduleEntries(
                            section.getId())
                    : Lists.newArrayList(
                            linksByModule.get(
                                    section.getId()));
            builder.addAll(buildScheduleEntries(links,
                    bundles));
        }

        addExpiration(connection,
                section,
                builder);

        builder.addAll(getSessionAttributes(connection,
                section,
                optional));

        return builder.build(); 
    }

    private List<PropertyNode> buildScheduleEntries(
            final List<ScheduleEntry> links,
            final Map<String, RegistrationStatus> bundles) {
        final List<PropertyNode> items = Lists.newArrayList();
        for (final ScheduleEntry link : links) {
            final ImmutableList.Builder<PropertyNode> builder = com.google.common.collect.ImmutableList.builder();

            builder.addAll(Element.ofDate(decodeString(-17513, -9544),
                    EKPDate.nullIfToBeConfirmed(
                            link.getStartDate()),
                    link.getTimeZone())
                    .toNodes());

            builder.addAll(Element.ofDate(decodeString(-17494, -6322),
                    EKPDate.nullIfToBeConfirmed(
                            link.getEndDate()),
                    link.getTimeZone())
                    .toNodes());

            if (!Validate.isBlank(link.getDetails())) {
                builder.add(new PropertyNode(decodeString(-17512, 24737),
                        link.getDetails()));
            }

            String bundle = null;

            if (!Validate.isBlank(link.getRegistrationStatusId()) && bundles.containsKey(
                    link.getRegistrationStatusId())) {
                bundle = bundles.get(
                        link.getRegistrationStatusId())
                        .label;
            }

            if (!Validate.isBlank(link.getRegistrationStatusId())
                    && !Validate.isBlank(bundle)) {
                final Field status = new Field(decodeString(-17529, -18461),
                        new Element[] {});

                builder.add(new Field(decodeString(-17475, 3064),
                        new Field(decodeString(-17524, 26151),
                                link.getRegistrationStatusId()),
                        status).toNode());
            }

            items.add(new PropertyNode(decodeString(-17502, -17091),
                    builder.build()));
        }

        return items;
    }

    
    private void addExpiration(final Connection connection, final com.lorlator.appl.CourseItem Listener,
            final ImmutableList.Builder<PropertyNode> builder) {
        final ExpirationRule expiration = Listener.getCompletionSettings()
                .getExpiration();

        if (expiration.hasFixedDate()) {
            builder.add(new PropertyNode(decodeString(-17493, 12633), new DateTime(
                    expiration.getFixedDate()).toString()));
        } 

        if (expiration.hasDuration()) {
            builder.add(new PropertyNode(decodeString(-17508, -8601), Days.days(expiration.getDurationDays())
                    .toString()));
        } 
   }

    /**
     * Builds the nodes for a catalog item's property, optionally followed by
     * its unit.
     */
    private ImmutableList<PropertyNode> getPropertyNodes(
            final Connection connection,
            final PropertySource property,
            final String name,
            final boolean includeUnit) {
        final ImmutableList.Builder<PropertyNode> builder = ImmutableList.builder();

        final Property prop = property.getProperty(context,
                connection);

        if (prop != null
                && prop.getText() !=
                null) {
            builder.addAll(new Field(name,
                    prop.getText()
                            .getValue()).toNodes());

            if (includeUnit && !Validate.isBlank(prop.getUnit())) {
                builder.addAll(new Field(decodeString(-17452, 9433),
                        prop.getUnit())
                                .toNodes());
            }
        }

        return builder.build();
    }

    private ImmutableList<PropertyNode> getSessionAttributes(
            final Connection connection,
            final com.lorlator.appl.CourseItem offering,
            final Optional<UserAssignment> optional) {
        return new AttributeView(offering,
                true, null, null)
                        .withAttributes(getDynamicAttributes(connection,
                                optional,
                                AttributeLevel.SESSION))
                        .build(); 
    }

    private static Iterable<? extends PropertyValue> nameValues(
            final PersonName name) {
        return name.getDisplayName()
                .toValues();
    }

    @Override
    protected final boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected boolean isUserRequired() {
        return true;
    }

    private List<DynamicAttribute> getDynamicAttributes(
            final Connection db,
            final Optional<UserAssignment> optional,
            final AttributeLevel level) {
        if (!optional.isPresent()) {
            return Collections.emptyList();
        }

        final List<DynamicAttribute> attributes = context.getConfiguration()
                .getAttributeSet(
                        level,
                        db,
                        false)
                .getAttributes();
        // administrators see every attribute
        if (optional.get()
                .isAdministrator()) {
            return attributes;
        }

        return AttributeFilter.filterVisible(db,
                context,
                optional.get(),
                attributes,
                level);

    }

    // Accessors used by the helper classes of this package
    static ContextManager contextOf(final ModuleItemsResource resource) {
        return resource.context;
    }

    static void loadModulesOf(final ModuleItemsResource resource, final ApiRequest request,
            final String learningId, final LearningType type) {
        resource.loadModules(request, learningId, type);
    }

    static Course moduleOf(final ModuleItemsResource resource, final Connection connection,
            final String moduleId) {
        return resource.getModule(connection, moduleId);
    }

    static ContextManager managerOf(final ModuleItemsResource resource) {
        return resource.context;
    }

    static SessionContext sessionContextOf(final ModuleItemsResource resource, final ApiRequest request) {
        return resource.getSessionContext(request);
    }

    static PropertyNode buildModuleItemOf(final ModuleItemsResource resource, final ApiRequest request,
            final Course item) {
        return resource.buildModuleItem(request, item);
    }

    private static int[] decodeKeys;

    /**
     * Sets the decode keys.
     * 
     * @param keys the keys to use.
     */
    public static void setDecodeKeys(int[] keys) {
        decodeKeys = keys;
    }

    /**
     * Returns the decode keys.
     * @return an array of integers.
     */
    public static int[] getDecodeKeys() {
        return decodeKeys;
    }

    private static final String[] encodedStrings;

    private static final String[] decodedStrings;

    public static final String key;

    /** Keys applied to the characters of each encoded segment, by position modulo 7. */
    private static final int[] SEGMENT_KEYS = { 201, 42, 71, 198, 216, 48, 37 };

    /** Key per value of the first character of an encoded string. */
    private static final int[] DECODE_TABLE = {
            109, 153, 227, 241, 219, 58, 233, 144, 173, 17,
            30, 123, 194, 220, 163, 250, 203, 195, 35, 132,
            254, 160, 242, 212, 129, 110, 70, 69, 189, 61,
            55, 240, 67, 5, 13, 62, 47, 121, 142, 22,
            25, 95, 38, 221, 34, 235, 3, 24, 207, 103,
            12, 114, 248, 186, 101, 199, 145, 131, 252, 168,
            166, 141, 74, 193, 36, 59, 204, 122, 23, 128,
            200, 98, 244, 127, 139, 4, 182, 156, 71, 51,
            42, 237, 152, 162, 10, 232, 64, 253, 171, 14,
            89, 57, 150, 228, 229, 92, 130, 100, 104, 116,
            82, 26, 205, 217, 93, 236, 49, 213, 126, 66,
            157, 32, 211, 148, 197, 80, 27, 146, 68, 91,
            18, 2, 218, 185, 63, 164, 37, 151, 41, 72,
            167, 201, 124, 50, 43, 245, 48, 192, 184, 76,
            137, 29, 165, 73, 177, 243, 75, 11, 107, 136,
            52, 176, 169, 125, 230, 149, 16, 178, 94, 84,
            138, 115, 223, 249, 239, 119, 33, 15, 181, 231,
            190, 99, 215, 105, 251, 170, 226, 255, 81, 202,
            209, 85, 83, 155, 108, 1, 21, 196, 208, 246,
            87, 60, 39, 188, 143, 225, 183, 174, 6, 106,
            88, 65, 175, 191, 44, 112, 216, 0, 8, 179,
            77, 111, 222, 206, 172, 78, 198, 56, 118, 234,
            210, 158, 7, 135, 154, 40, 19, 96, 238, 117,
            28, 45, 86, 20, 180, 133, 97, 140, 120, 134,
            147, 90, 31, 159, 113, 247, 79, 161, 214, 46,
            53, 224, 187, 54, 102, 9 };

    private static String decodeString(final int k1, final int k2) {
        final int index = (k1 ^ 0xFFFFBB90) & 0xFFFF;

        if (decodedStrings[index] == null) {
            final char[] chars = encodedStrings[index].toCharArray();

            final int mask = DECODE_TABLE[chars[0] & 0xFF];

            int p = (k2 & 0xFF) - mask;
            if (p < 0) {
                p += 256;
            }
            int q = ((k2 & 0xFFFF) >>> 8) - mask;
            if (q < 0) {
                q += 256;
            }

            for (int i = 0; i < chars.length; ++i) {
                if ((i % 2) == 0) {
                    chars[i] ^= p;
                    p = ((p >>> 3 | p << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] ^= q;
                    q = ((q >>> 3 | q << 5) ^ chars[i]) & 0xFF;
                }
            }

            decodedStrings[index] = new String(chars).intern();
        }

        return decodedStrings[index];
    }


    static {
        final String[] strings = new String[70];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u000b';
        int position = -1;

        setDecodeKeys(null);

        segments: while (true) {
            int xorKey = 120;
            position++;
            String segment = encoded.substring(position, position + chunkLength);
            int stage = -1;

            while (true) {
                final char[] chars = segment.toCharArray();
                int index = 0;
                do {
                    chars[index] = (char) (chars[index] ^ (xorKey ^ SEGMENT_KEYS[index % 7]));
                    index++;
                } while (index < chars.length);

                strings[count++] = new String(chars).intern();
                position += chunkLength;

                if (stage == 0) {
                    if (position >= length) {
                        break segments;
                    }
                    chunkLength = encoded.charAt(position);
                } else {
                    if (position < length) {
                        chunkLength = encoded.charAt(position);
                        continue segments;
                    }
                    // the second encoded block follows the first
                    encoded = "";
                    length = "".length();
                    chunkLength = '\t';
                    position = -1;
                }

                xorKey = 146;
                position++;
                segment = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }

        encodedStrings = strings;
        decodedStrings = new String[70];
        key = decodeString(-17507, 9553);
    }
}
