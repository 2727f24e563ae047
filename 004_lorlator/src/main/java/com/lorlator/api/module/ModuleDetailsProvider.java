package com.lorlator.api.module;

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
import com.lorlator.graph.TaskExecutor;
import com.lorlator.graph.HierarchyQuery;
import com.lorlator.graph.SqlQuery;
import com.lorlator.api.ApiRequest;
import com.lorlator.api.ApiHandler;
import com.lorlator.api.SupportLevel;
import com.lorlator.api.resource.ApiResource;
import com.lorlator.api.descriptor.Category;
import com.lorlator.api.descriptor.FieldSelector;
import com.lorlator.api.descriptor.Flags;
import com.lorlator.api.filter.JsonField;
import com.lorlator.api.json.ListField;
import com.lorlator.api.filter.QueryParams;
import com.lorlator.api.filter.Support;
import com.lorlator.appl.pricing.PriceContext;
import com.lorlator.appl.AccessPermissions;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.ResultCache;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.enrollment.RegradeLookup;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment.OfferingStatus;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment5.EnrollmentGate;
import com.lorlator.appl.Course;
import com.lorlator.appl.Cell;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.catalog.TranscriptJob;
import com.lorlator.appl.catalog.ReferenceRecord;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.catalog.model2.SubstituteModule;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.ScheduledCourse;
import com.lorlator.appl.course.AccessRule;
import com.lorlator.appl.course.RequirementSet;
import com.lorlator.appl.course.EnrollmentFilter;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ClientContext;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.SearchExecutor;
import com.lorlator.core.index.module.SearchSource;
import com.lorlator.custom.approval.PendingApprovals;
import com.lorlator.dao.appl.catalog.ReferenceDao;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.dao.cache.CachedPage;
import com.lorlator.dao.cache.PageFetcher;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.net.QueryUrl;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.DataUriEncoder;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanText;
import com.lorlator.util.LocaleMessages;
import com.lorlator.view.catalog.attributes.AttributeLoader;
import com.lorlator.view.catalog.attributes.AttributeCollector;
import com.lorlator.xml.XmlElement;
import com.lorlator.xml.FormPart;
import com.lorlator.xml.DateFormatter;

import java.net.URI;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.mail.internet.ContentType;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class ModuleDetailsProvider extends ApiResource {
    public static final String moduleKey;
    private Map<String, Course> itemsByKey;
    private Multimap<String, RegradeEntry> itemKeyToSubstitutesMap;
    private ResultCache cache;

    public ModuleDetailsProvider(AppSettings appSettings, TaskExecutor taskExecutor, ContextManager contextManager) {
        super(appSettings, taskExecutor, contextManager);
        itemsByKey = new TreeMap<String, Course>(String.CASE_INSENSITIVE_ORDER);
        itemKeyToSubstitutesMap = ArrayListMultimap.create();
    }

    private void loadItems(ApiRequest params, String moduleKey, Module mode) {
        final int phaseFlag = phase();
        final Set<String> learningObjectKeys = Module.ROOT.equals(mode)
                ? collectLearningIds(params, moduleKey)
                : Sets.newHashSet(moduleKey);
        for (final List<String> keys : Iterables.partition(learningObjectKeys, 1000)) {
            final Map<String, CachedPage> resultMap = new PageFetcher(context, params.connection).loadPages(keys);
            for (final Map.Entry<String, CachedPage> entry : resultMap.entrySet()) {
                itemsByKey.put(entry.getKey(), entry.getValue().getPage());
                itemKeyToSubstitutesMap.putAll(entry.getValue().getRefs());
                if (phaseFlag != 0) {
                    break;
                }
            }
            if (phaseFlag != 0) {
                return;
            }
        }
    }

    private Set<String> collectLearningIds(ApiRequest params, String moduleKey) {
        final Set<String> results = Sets.newHashSet();
        results.addAll(new HierarchyQuery(decodeString(31739, 31382))
                .withParentColumn(decodeString(31680, 28577))
                .withChildColumn(decodeString(31743, -20515))
                .where(SqlQuery.builder()
                        .append((CharSequence) decodeString(31687, 3166)))
                .startingAt(Lists.newArrayList(moduleKey))
                .collect(Lists.newArrayList(moduleKey), params.connection));
        return results;
    }

    @Override
    protected ApiHandler createHandler() {
        return new ModuleApiHandler(this);
    }

    @Override
    protected String getRootName() {
        return decodeString(31742, 4341);
    }

    @Override
    protected Category getCategory() {
        return Category.LEARNING_MODULE_ACTIONS;
    }

    @Override
    protected ImmutableList<FieldSelector> getParameters() {
        return ImmutableList.of(new FieldSelector(decodeString(31681, 13917), Flags.create(true, ""),
                decodeString(31703, -5910)));
    }

    @Override
    protected ImmutableList<ContentType> getContentTypes() {
        return ImmutableList.of(DataUriEncoder.defaultContentType());
    }

    @Override
    protected SupportLevel getSupportLevel() {
        return SupportLevel.SUPPORTED;
    }

    private Optional<User> resolveUser(ApiRequest params) {
        return params.userId.isPresent()
                ? Optional.of(context.getUserService().loadUser(params.connection, (String) params.userId.get()))
                : Optional.<User>absent();
    }

    private static boolean hasFullAccess(Optional<User> user) {
        return user.isPresent() && ((User) user.get()).isAdministrator();
    }

    private final XmlElement buildModule(ApiRequest params, Course item) {
        final int phaseFlag = phase();
        cache = new ResultCache(params.connection);

        final Optional<User> user = resolveUser(params);
        final LearningObjectContent knowledge = user.isPresent() 
                ? (LearningObjectContent) BundleSelector.selectBundle((User) user.get(), item.getLanguageBundles())
                : item.getPrimaryBundle();

        final ImmutableList.Builder<XmlElement> children = ImmutableList.builder();
        children.add(new XmlElement(decodeString(31681, 13917), item.getId()));
        children.add(new XmlElement(decodeString(31719, 32330), knowledge.getTitle()));
        children.add(Course.selfLink(params.baseUri, item.getId()));
        children.add(Course.catalogLink(params.baseUri, item.getKey()));
        if (item.getExternalId() != null) {
            children.add(new XmlElement(decodeString(31690, -3348), item.getExternalId()));
        }
        children.addAll(new JsonField(decodeString(31720, 4233), Integer.valueOf((knowledge.getDurationOverride() == null)
                ? item.getDuration() : knowledge.getDurationOverride().getValue())).toElements());
        children.addAll(buildTypeEntries(item.getLearningType(), resolveLocale(user)));
        children.add(new XmlElement(decodeString(31713, 32146), (String) context.getCatalogService().getCategoryCache()
                .getNamesById().get(Integer.valueOf(item.getCategoryId()))));
        children.add(new XmlElement(decodeString(31706, -7340), 
                LanguageResolver.localize(context, LocaleMessages.getMessagesFor(resolveLocale(user), context),
                        knowledge.getLanguage())));
        children.add(new JsonField(decodeString(31737, -8420), new Support[] {}).toElement());
        children.add(new XmlElement(decodeString(31728, 14507), knowledge.getDescription()));
        children.addAll(Lists.transform(ImmutableList.copyOf(knowledge.getObjectives()), new ObjectiveFunction(this)));
        children.add(new XmlElement(decodeString(31682, 845), item.getOwner()));
        children.addAll(new JsonField(decodeString(31730, -7641), knowledge.getKeywords()).toElements());
        children.addAll(buildAttributeEntries(params.connection, item, decodeString(31712, -28854), false));
        if (user.isPresent() && ((User) user.get()).isAdministrator()) {
            children.addAll(new JsonField(decodeString(31692, 13649), item.getAdminNotes()).toElements());
        }
        children.addAll(DynamicAttribute.listProperty(item,
                loadDynamicAttributes(params.connection, user, AttributeScope.MODULE)).toElements());
        final List<AssessmentItem> catalogItems = item.getOfferings(
                new EnrollmentFilter(context, user, params.connection, knowledge, cache));

        List<LearningSession> sessions = Collections.emptyList();
        if (item instanceof CourseCatalog) {
            final List<ChargeItem> charges = ((CourseCatalog) item).loadCatalogItems(params.connection,
                    Collections.emptyList(), (User) user.get(), knowledge);
            sessions = FluentIterable.from(charges).transform(new SessionFunction(this, item)).toList();
        }

        if (!catalogItems.isEmpty() || !sessions.isEmpty()) {
            // Prices are only loaded when some offering is neither free, sponsored nor included
            boolean unlimitedAnywhere = false;
            for (final AssessmentItem catalogItem : catalogItems) {
                final AccessRule rule = catalogItem.getAccessRule();
                if (!rule.isIncluded() && !rule.isSponsored() && !rule.isFree()) {
                    unlimitedAnywhere = true;
                    if (phaseFlag == 0) {
                        break;
                    }
                }
                if (phaseFlag != 0) {
                    break;
                }
            }

            for (final LearningSession session : sessions) {
                for (final ChargeItem charge : session.getItems()) {
                    final Course reference = findItem(params.connection, charge.getItemKey());
                    if (reference != null && reference instanceof ScheduledCourse) {
                        final AccessRule rule = ((ScheduledCourse) reference).getOffering(charge.getOfferingId())
                                .getAccessRule();
                        if (!rule.isIncluded() && !rule.isSponsored() && !rule.isFree()) {
                            unlimitedAnywhere = true;
                            if (phaseFlag == 0) {
                                break;
                            }
                        }
                    }
                    if (phaseFlag != 0) {
                        break;
                    }
                }
                if (phaseFlag != 0) {
                    break;
                }
            }

            final Map<String, PriceContext> pricingMap = unlimitedAnywhere
                    ? new AccessPermissions(getCatalog(), params.connection).loadPrices()
                    : Maps.<String, PriceContext>newHashMap();
            final EnrollmentGate enrollmentGate = new EnrollmentGate(params.connection, getCatalog(), item, catalogItems,
                    sessions, user, getSettings().getFeatures().isApprovalEnabled(), cache,
                    itemsByKey, itemKeyToSubstitutesMap);
            for (final AssessmentItem catalogItem : catalogItems) {
                children.add(buildItemElement(params.baseUri, params.connection, catalogItem, pricingMap, user, item,
                        enrollmentGate));
                if (phaseFlag != 0) {
                    break;
                }
            }

            for (final LearningSession session : sessions) {
                children.add(buildSessionElement(params.baseUri, params.connection, session, pricingMap, user,
                        enrollmentGate));
                if (phaseFlag != 0) {
                    break;
                }
            }
        }

        if (!item.getLearningType().isStandalone() && item.getEnrollmentForm() != null) {
            children.add(new JsonField(decodeString(31723, 20249),
                    item.isEnrollmentOpen(params.connection)
                            ? ImmutableList.of(new JsonField(decodeString(31697, 19500)))
                            : ImmutableList.of()).toElement());
        }

        final List<QueryParams> contentList = new ArrayList<QueryParams>();
        for (final String format : knowledge.getContentFormats()) {
            if (!StringUtils.isBlank(format)) {
                contentList.add(QueryParams.ofNamed(format, new NameValuePair[0]));
            }
            if (phaseFlag != 0) {
                break;
            }
        }
        children.addAll(new ListField(decodeString(31727, 14145), decodeString(31709, -24075), contentList)
                .toElements());

        final Map<String, Collection<Prerequisite>> prereqs = new TreeMap<String, Collection<Prerequisite>>(Multimaps.index(
                loadPrerequisites(context, params.connection, item, (String) params.userId.orNull()),
                new GroupKeyFunction(this)).asMap());
        for (final Collection<Prerequisite> prereqList : prereqs.values()) {
            final ImmutableList.Builder<XmlElement> prereqChildren = ImmutableList.builder();
            for (final Prerequisite prereq : prereqList) {
                prereqChildren.add(QueryParams.ofIterable(prereq.valueOfSubstitutes(params.baseUri, item.getKey(),
                        item.getId())));
                if (phaseFlag != 0) {
                    break;
                }
            }
            final Prerequisite firstPrereq = prereqList.iterator().next();
            children.addAll(new JsonField(decodeString(31621, -29396),
                    new JsonField(decodeString(31696, -30597),
                            firstPrereq.isUseAndPrereqBusinessLogic() ? decodeString(31705, -11627) : decodeString(31695, 21354)),
                    new JsonField(decodeString(31622, -11441), firstPrereq.getCheckType().code),
                    new ListField(decodeString(31742, 4341), decodeString(31724, 17330), prereqChildren.build()))
                    .toElements());
            if (phaseFlag != 0) {
                break;
            }
        }

        if (canEditModule(user, params.connection, item.getKey())) {
            addCatalogDetails(item, params.connection, children);
        }

        return new XmlElement(decodeString(31742, 4341), children.build());
    }

    private List<Prerequisite> loadPrerequisites(ContextManager appContext, Connection conn, Course item, String userLogin) {
        List<Prerequisite> prereqList = item.getPrerequisites();

        PermittedObjectPool permittedObjects
                = appContext.getPermittedObjects(userLogin, conn);

        List<OrderDetail> modules = new CacheUtils(appContext, conn).loadTargets(permittedObjects,
                ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);

        attachSubstitutes(appContext, conn, prereqList, modules);

        return prereqList;
    }

    private void attachSubstitutes(ContextManager appContext, Connection conn, List<Prerequisite> prereqList, List<OrderDetail> modules) {
        final int phaseFlag = phase();
        final Multimap<String, Prerequisite> prereqMap = HashMultimap.create();
        final Multimap<String, String> substitutes = HashMultimap.create();
        for (final OrderDetail module : modules) {
            boolean permittedSubstitute = false;
            for (final Prerequisite prereq : prereqList) {
                if (module.getLearningId().equals(prereq.getLearningId())) {
                    if (!permittedSubstitute) {
                        substitutes.putAll(module.getRuleId(), module.getSubstituteIds());
                    }

                    permittedSubstitute = true;
                    prereqMap.put(module.getRuleId(), prereq);
                }
                if (phaseFlag != 0) {
                    break;
                }
            }
            if (phaseFlag != 0) {
                break;
            }
        }

        if (prereqMap.isEmpty()) {
            return;
        }

        final Map<String, LearningObjectSearchResult> key2LearningObject = new SearchExecutor(appContext).search(
                SearchSource.PREREQUSITE_SUBSTITUTE, Sets.newHashSet(substitutes.values()),
                FailoverMode.RESULT_NOT_FOUND, conn);

        final Multimap<String, SubstituteModule> item2Substitute = HashMultimap.create();
        for (final Map.Entry<String, String> substitute : substitutes.entries()) {
            final String itemKey = (String) substitute.getValue();
            final LearningObjectSearchResult learningObject = (LearningObjectSearchResult) key2LearningObject.get(itemKey);
            final String createItem = (String) substitute.getKey();
            final String itemTitle = learningObject.getTitle();
            final String displayId = learningObject.getDisplayId();
            final Module itemType = learningObject.getLearningType();
            item2Substitute.put(createItem, new SubstituteModule(createItem, itemKey, displayId, itemTitle, itemType));
            if (phaseFlag != 0) {
                break;
            }
        }

        for (final Map.Entry<String, Prerequisite> prereq : prereqMap.entries()) {
            final String itemKey = (String) prereq.getKey();
            final Prerequisite relation = (Prerequisite) prereq.getValue();
            for (final SubstituteModule substitute : item2Substitute.get(itemKey)) {
                relation.addSubstituteModule(substitute);
                if (phaseFlag != 0) {
                    break;
                }
            }
            if (phaseFlag != 0) {
                return;
            }
        }
    }

    private boolean canEditModule(Optional<User> user, Connection conn, String catalog) {
        if (!user.isPresent()) {
            return false;
        }
        final String uid = ((User) user.get()).getUserId();

        return hasFullAccess(user)
                || context.getMenuPermissions().forUser((User) user.get()).isPermitted(MenuPermission.MODULE_EDITOR)
                && context.getPermittedObjects(uid, conn).contains(ObjectType.LEARNING_OBJECT, catalog);
    }

    private void addCatalogDetails(Course item, Connection conn, ImmutableList.Builder<XmlElement> children) {
        String policyCode = item.getPolicyCode();
        if (Validate.isBlank(policyCode)) {
            policyCode = decodeString(31717, -30443);
        }

        EnrollmentPolicy policy = context.getPolicyService().findPolicy(conn, policyCode);
        children.add(new JsonField(decodeString(31732, -19897),
                new JsonField(decodeString(31681, 13917), policy.getPolicyCode()),
                new JsonField(decodeString(31731, 8999), policy.getName())).toElement());
    }

    private static Locale resolveLocale(Optional<User> user) {
        return user.isPresent() ? ((User) user.get()).getLocale() : Locale.getDefault();
    }

    private static Map<String, String> toStringValues(Map<String, PriceContext> priceContext) {
        return Maps.transformValues(priceContext, new PriceFormatter());
    }

    private final Course findItem(Connection conn, String presentationKey) {
        return itemsByKey.get(presentationKey);
    }

    private final XmlElement buildItemElement(URI baseUri, Connection conn, AssessmentItem item, Map<String, PriceContext> pricingMap,
            Optional<User> user, Course module, EnrollmentGate enrollmentGate) {
        return new XmlElement(decodeString(31686, 11758), buildAssessmentEntries(decodeString(31681, 13917), baseUri, conn,
                item, pricingMap, user, module,
                enrollmentGate.getUser().isPresent() ? Boolean.valueOf(enrollmentGate.canEnroll(item)) : null));
    }

    private final XmlElement buildSessionElement(URI baseUri, Connection conn, LearningSession session, Map<String, PriceContext> pricingMap,
            Optional<User> user, EnrollmentGate enrollmentGate) {
        final int depth = defaultDepth();
        final ImmutableList.Builder<XmlElement> children = ImmutableList.builder();
        children.add(new XmlElement(decodeString(31681, 13917), session.getId()));
        children.addAll(new JsonField(decodeString(31710, 2307), session.getStatus().toString()).toElements());
        for (ChargeItem charge : session.getItems()) {
            children.add(buildChargeElement(baseUri, conn, charge, pricingMap, user));
            if (depth == 0) {
                break;
            }
        }

        children.add(new XmlElement(decodeString(31715, 20060),
                ImmutableList.of(
                        new NameValuePair(decodeString(31704, -30505), decodeString(31734, 26519)),
                        new NameValuePair(decodeString(31620, -10973), decodeString(31702, -15856)),
                        new NameValuePair(decodeString(31733, 10532), new QueryUrl(
                                baseUri.resolve(decodeString(31689, 1884)).toString(),
                                new NameValuePair(decodeString(31726, -30827), decodeString(31699, 5117)),
                                new NameValuePair(decodeString(31688, -20793), session.getId()),
                                new NameValuePair(decodeString(31736, 31842), session.getTitle()),
                                new NameValuePair(decodeString(31729, 7947), session.getId()),
                                new NameValuePair(decodeString(31691, 8477), Module.ROOT.toParameter()),
                                new NameValuePair(decodeString(31683, 22540), BooleanText.toText(false))
                        ).toString())),
                ImmutableList.<XmlElement>of()));

        final Boolean allowed = enrollmentGate.getUser().isPresent()
                ? Boolean.valueOf(enrollmentGate.canEnrollSession(session)) : null;

        if (allowed != null) {
            children.add(new XmlElement(decodeString(31740, 27434),
                    String.valueOf(enrollmentGate.canEnrollSession(session))));
        }

        children.addAll(new JsonField(decodeString(31721, -13363), session.getId()).toElements());
        children.addAll(new JsonField(decodeString(31707, 29631), Float.valueOf(session.getCredits())).toElements());
        addValidityInfo(conn, session, children);
        children.addAll(buildAttributeEntries(conn, session, decodeString(31714, -10486), true));
        children.addAll(buildSessionAttributes(conn, session, user));
        return new XmlElement(decodeString(31686, 11758), children.build());
    }

    private final XmlElement buildChargeElement(URI baseUri, Connection conn, ChargeItem charge, Map<String, PriceContext> pricingMap, Optional<User> user) {
        final ImmutableList.Builder<XmlElement> children = ImmutableList.builder();
        children.add(new XmlElement(decodeString(31681, 13917), charge.getId()));
        children.add(new XmlElement(decodeString(31719, 32330), charge.getTitle()));
        children.add(Course.selfLink(baseUri, charge.getId()));
        children.add(Course.catalogLink(baseUri, charge.getItemKey()));
        children.addAll(buildTypeEntries(charge.getLearningType(), resolveLocale(user)));
        final Course catalogItem = findItem(conn, charge.getItemKey());
        if (catalogItem instanceof ScheduledCourse) {
            children.addAll(buildAssessmentEntries(decodeString(31701, -7008), baseUri, conn,
                    ((ScheduledCourse) catalogItem).getOffering(charge.getOfferingId()), pricingMap,
                    user, catalogItem, null));
        }
        return new XmlElement(decodeString(31742, 4341), children.build());
    }

    private static Iterable<XmlElement> buildTypeEntries(Module courseType, Locale locale) {
        return Iterables.concat(
                new JsonField(decodeString(31620, -10973), courseType.key).toElements(),
                new JsonField(decodeString(31741, 19701), courseType.getDisplayName(locale)).toElements());
    }

    private final ImmutableList<XmlElement> buildAssessmentEntries(String key, URI baseUri, Connection conn, AssessmentItem item,
            Map<String, PriceContext> pricingMap, Optional<User> user, Course module, Boolean isAllowedToEnroll) {
        final ImmutableList.Builder<XmlElement> children = ImmutableList.builder();
        children.addAll(new JsonField(key, item.getId()).toElements());
        final int phaseFlag = phase();
        children.addAll(new JsonField(decodeString(31710, 2307), item.getStatus().toString()).toElements());
        if (item.getEnrollmentWindow().start.isPresent()) {
            children.add(new XmlElement(decodeString(31725, -26638),
                    DateFormatter.format((Date) item.getEnrollmentWindow().start.get(), item.getTimeZone())));
        }
        if (item.getEnrollmentWindow().end.isPresent()) {
            children.add(new XmlElement(decodeString(31693, 20211),
                    DateFormatter.format((Date) item.getEnrollmentWindow().end.get(), item.getTimeZone())));
        }
        String ciLabel = "";
        ReferenceRecord ciRecord = new ReferenceDao(conn).find(item.getReferenceId());
        if (ciRecord != null) {
            ciLabel = ciRecord.getLabel();
        }
        children.add(new XmlElement(decodeString(31711, -29487), ciLabel));
        for (UserName userName : item.getContacts().values()) {
            if (userName != null) {
                children.add(new XmlElement(decodeString(31694, -26433), userNameEntries(userName)));
            }
            if (phaseFlag != 0) {
                break;
            }
        }

        children.add(new XmlElement(decodeString(31618, 26472), Strings.nullToEmpty(item.getRemarks())));
        children.add(new XmlElement(decodeString(31623, -9958), Strings.nullToEmpty(
                item.describePrice(LocaleMessages.forLocale(resolveLocale(user)), toStringValues(pricingMap)))));
        children.addAll(Support.ofParams(decodeString(31716, 11571),
                (QueryParams) item.getAccessRule().priceFor(pricingMap).orElse(null)).toElements());
        if (item.getOfferingWindow().start.isPresent()) {
            children.add(new XmlElement(decodeString(31619, -28081),
                    DateFormatter.format((Date) item.getOfferingWindow().start.get(), item.getTimeZone())));
        }
        if (item.getOfferingWindow().end.isPresent()) {
            children.add(new XmlElement(decodeString(31685, -12928),
                    DateFormatter.format((Date) item.getOfferingWindow().end.get(), item.getTimeZone())));
        }
        if (item.hasSeatLimit(conn)) {
            int numEnrollmentsAllowed = item.getAvailableSeats(cache);

            // Seats held by requests still waiting for approval are not available
            if (appSettings.getFeatures().isApprovalEnabled() && module.requiresApproval()
                    && item.getApprovalStatus() != OfferingStatus.ACTIVE_AND_PENDING_APPROVAL) {
                numEnrollmentsAllowed = PendingApprovals.subtractPending(numEnrollmentsAllowed,
                        PendingApprovals.countPending(context.getCatalogService(), conn, module.getKey(), item.getId()));
            }

            children.add(new XmlElement(decodeString(31718, 17727), Integer.toString(numEnrollmentsAllowed)));
        }
        if (isAllowedToEnroll != null) {
            children.add(new XmlElement(decodeString(31740, 27434), String.valueOf(isAllowedToEnroll)));
        }

        children.addAll(buildAttributeEntries(conn, item, decodeString(31714, -10486), true));
        children.add(new XmlElement(decodeString(31738, -8423), item.getVenue().getName()));
        children.add(new XmlElement(decodeString(31715, 20060),
                ImmutableList.of(
                        new NameValuePair(decodeString(31704, -30505), decodeString(31734, 26519)),
                        new NameValuePair(decodeString(31620, -10973), decodeString(31702, -15856)),
                        new NameValuePair(decodeString(31733, 10532), new QueryUrl(
                                baseUri.resolve(decodeString(31689, 1884)).toString(),
                                new NameValuePair(decodeString(31726, -30827), decodeString(31699, 5117)),
                                new NameValuePair(decodeString(31688, -20793), item.getId()),
                                new NameValuePair(decodeString(31683, 22540), ""),
                                new NameValuePair(decodeString(31736, 31842), item.getTitle()),
                                new NameValuePair(decodeString(31691, 8477), item.getLearningType().toParameter())
                        ).toString())),
                ImmutableList.<XmlElement>of()));

        children.add(new XmlElement(decodeString(31721, -13363), item.getCode()));

        if (item.getLearningType().supportsRegrades()) {
            final List<RegradeEntry> entries = Validate.isEmpty(itemKeyToSubstitutesMap.get(item.getId()))
                    ? new RegradeLookup(conn).findByItemKey(item.getId())
                    : Lists.newArrayList(itemKeyToSubstitutesMap.get(item.getId()));
            children.addAll(buildRegradeEntries(entries, pricingMap));
        }

        addValidityInfo(conn, item, children);
        children.addAll(buildSessionAttributes(conn, item, user));
        return children.build();
    }

    private List<XmlElement> buildRegradeEntries(List<RegradeEntry> regradeEntries, Map<String, PriceContext> pricingMap) {
        final List<XmlElement> results = Lists.newArrayList();
        final int depth = defaultDepth();
        for (final RegradeEntry entry : regradeEntries) {
            final ImmutableList.Builder<XmlElement> priceContextList = ImmutableList.builder();
            priceContextList.addAll(Support.ofDate(decodeString(31725, -26638),
                    EKPDate.nullIfToBeConfirmed(entry.getStartDate()), entry.getTimeZone()).toElements());
            priceContextList.addAll(Support.ofDate(decodeString(31693, 20211),
                    EKPDate.nullIfToBeConfirmed(entry.getEndDate()), entry.getTimeZone()).toElements());
            if (!Validate.isBlank(entry.getNote())) {
                priceContextList.add(new XmlElement(decodeString(31623, -9958), entry.getNote()));
            }
            final String regradeSourceDisplayName = !Validate.isBlank(entry.getSourceId())
                    && pricingMap.containsKey(entry.getSourceId())
                    ? pricingMap.get(entry.getSourceId()).displayName
                    : null;
            if (!Validate.isBlank(entry.getSourceId()) && !Validate.isBlank(regradeSourceDisplayName)) {
                final JsonField sourceLabel = new JsonField(decodeString(31708, -14774), new Support[] {});
                priceContextList.add(new JsonField(decodeString(31716, 11571),
                        new JsonField(decodeString(31681, 13917), entry.getSourceId()),
                        sourceLabel).toElement());
            }
            results.add(new XmlElement(decodeString(31698, -5914), priceContextList.build()));
            if (depth == 0) {
                break;
            }
        }
        return results;
    }

    private void addValidityInfo(Connection conn, CatalogEntry entry, ImmutableList.Builder<XmlElement> children) {
        final RequirementSet prereqSet = entry.getSchedule().getValidityRequirements();
        if (prereqSet.hasExpiryDate()) {
            children.add(new XmlElement(decodeString(31735, -23095), new DateTime(prereqSet.getExpiryDate()).toString()));
        }

        if (prereqSet.hasValidityDays()) {
            children.add(new XmlElement(decodeString(31722, 28254),
                    Days.days(prereqSet.getValidityDays().intValue()).toString()));
        }
    }

    private ImmutableList<XmlElement> buildAttributeEntries(Connection conn, TranscriptJob attributes, String key, boolean includeHint) {
        final ImmutableList.Builder<XmlElement> results = ImmutableList.builder();
        final Cell attribute = attributes.loadCell(context, conn);
        if (attribute != null && attribute.getLabel() != null) {
            results.addAll(new JsonField(key, attribute.getLabel().getText()).toElements());
            if (includeHint && !Validate.isBlank(attribute.getHint())) {
                results.addAll(new JsonField(decodeString(31684, 20313), attribute.getHint()).toElements());
            }
        }
        return results.build();
    }

    private ImmutableList<XmlElement> buildSessionAttributes(Connection conn, CatalogEntry entry, Optional<User> user) {
        return new AttributeCollector(entry, true, null, null)
                .withAttributes(loadDynamicAttributes(conn, user, AttributeScope.SESSION)).build();
    }

    private static Iterable<? extends FormPart> userNameEntries(UserName userName) {
        return userName.getFormat().getParts();
    }

    @Override
    protected final boolean isAsynchronous() {
        return false;
    }

    @Override
    protected boolean isReadOnly() {
        return true;
    }

    private List<DynamicAttribute> loadDynamicAttributes(Connection conn, Optional<User> user, AttributeScope scope) {
        if (!user.isPresent()) {
            return Collections.emptyList();
        }
        final List<DynamicAttribute> attributes = context.getCatalogService().loadDefinitions(scope, conn, false).asList();
        if (((User) user.get()).isAdministrator()) {
            return attributes;
        }
        return AttributeLoader.filterVisible(conn, context, (User) user.get(), attributes, scope);
    }

    static ContextManager contextOf(ModuleDetailsProvider provider) {
        return provider.context;
    }

    static void loadItemsFor(ModuleDetailsProvider provider, ApiRequest params, String moduleKey, Module mode) {
        provider.loadItems(params, moduleKey, mode);
    }

    static Course findItemIn(ModuleDetailsProvider provider, Connection conn, String presentationKey) {
        return provider.findItem(conn, presentationKey);
    }

    static ContextManager contextFrom(ModuleDetailsProvider provider) {
        return provider.context;
    }

    static ClientContext clientContextOf(ModuleDetailsProvider provider, ApiRequest params) {
        return provider.createClientContext(params);
    }

    static XmlElement buildModuleFor(ModuleDetailsProvider provider, ApiRequest params, Course item) {
        return provider.buildModule(params, item);
    }

    // Control flag read by the loops above; reset to 0 when the class is initialised
    private static int phase = 0;

    public static void setPhase(int identifier) {
        phase = identifier;
    }

    public static int phase() {
        return phase;
    }

    public static int defaultDepth() {
        return (phase() == 0) ? 5 : 0;
    }

    // Decodes one entry of the string table on first use and caches the result
    private static String decodeString(int seed0, int seed1) {
        final int index = ((seed0 ^ 0x7BC7) & 0xFFFF);
        if (decodedStrings[index] == null) {
            final char[] chars = encodedStrings[index].toCharArray();
            final int offset;
            switch (chars[0] & 0xFF) {
                case 0:
                    offset = 111;
                    break;
                case 1:
                    offset = 123;
                    break;
                case 2:
                    offset = 241;
                    break;
                case 3:
                    offset = 54;
                    break;
                case 4:
                    offset = 134;
                    break;
                case 5:
                    offset = 58;
                    break;
                case 6:
                    offset = 131;
                    break;
                case 7:
                    offset = 247;
                    break;
                case 8:
                    offset = 118;
                    break;
                case 9:
                    offset = 28;
                    break;
                case 10:
                    offset = 15;
                    break;
                case 11:
                    offset = 85;
                    break;
                case 12:
                    offset = 23;
                    break;
                case 13:
                    offset = 53;
                    break;
                case 14:
                    offset = 139;
                    break;
                case 15:
                    offset = 188;
                    break;
                case 16:
                    offset = 209;
                    break;
                case 17:
                    offset = 236;
                    break;
                case 18:
                    offset = 159;
                    break;
                case 19:
                    offset = 245;
                    break;
                case 20:
                    offset = 174;
                    break;
                case 21:
                    offset = 158;
                    break;
                case 22:
                    offset = 86;
                    break;
                case 23:
                    offset = 7;
                    break;
                case 24:
                    offset = 183;
                    break;
                case 25:
                    offset = 179;
                    break;
                case 26:
                    offset = 133;
                    break;
                case 27:
                    offset = 57;
                    break;
                case 28:
                    offset = 249;
                    break;
                case 29:
                    offset = 135;
                    break;
                case 30:
                    offset = 84;
                    break;
                case 31:
                    offset = 74;
                    break;
                case 32:
                    offset = 127;
                    break;
                case 33:
                    offset = 212;
                    break;
                case 34:
                    offset = 29;
                    break;
                case 35:
                    offset = 214;
                    break;
                case 36:
                    offset = 182;
                    break;
                case 37:
                    offset = 215;
                    break;
                case 38:
                    offset = 246;
                    break;
                case 39:
                    offset = 204;
                    break;
                case 40:
                    offset = 126;
                    break;
                case 41:
                    offset = 229;
                    break;
                case 42:
                    offset = 231;
                    break;
                case 43:
                    offset = 195;
                    break;
                case 44:
                    offset = 252;
                    break;
                case 45:
                    offset = 219;
                    break;
                case 46:
                    offset = 152;
                    break;
                case 47:
                    offset = 107;
                    break;
                case 48:
                    offset = 253;
                    break;
                case 49:
                    offset = 5;
                    break;
                case 50:
                    offset = 218;
                    break;
                case 51:
                    offset = 93;
                    break;
                case 52:
                    offset = 55;
                    break;
                case 53:
                    offset = 9;
                    break;
                case 54:
                    offset = 35;
                    break;
                case 55:
                    offset = 50;
                    break;
                case 56:
                    offset = 110;
                    break;
                case 57:
                    offset = 210;
                    break;
                case 58:
                    offset = 16;
                    break;
                case 59:
                    offset = 71;
                    break;
                case 60:
                    offset = 157;
                    break;
                case 61:
                    offset = 145;
                    break;
                case 62:
                    offset = 144;
                    break;
                case 63:
                    offset = 202;
                    break;
                case 64:
                    offset = 200;
                    break;
                case 65:
                    offset = 228;
                    break;
                case 66:
                    offset = 235;
                    break;
                case 67:
                    offset = 49;
                    break;
                case 68:
                    offset = 51;
                    break;
                case 69:
                    offset = 138;
                    break;
                case 70:
                    offset = 105;
                    break;
                case 71:
                    offset = 68;
                    break;
                case 72:
                    offset = 25;
                    break;
                case 73:
                    offset = 136;
                    break;
                case 74:
                    offset = 89;
                    break;
                case 75:
                    offset = 75;
                    break;
                case 76:
                    offset = 224;
                    break;
                case 77:
                    offset = 30;
                    break;
                case 78:
                    offset = 238;
                    break;
                case 79:
                    offset = 120;
                    break;
                case 80:
                    offset = 18;
                    break;
                case 81:
                    offset = 180;
                    break;
                case 82:
                    offset = 119;
                    break;
                case 83:
                    offset = 94;
                    break;
                case 84:
                    offset = 48;
                    break;
                case 85:
                    offset = 33;
                    break;
                case 86:
                    offset = 52;
                    break;
                case 87:
                    offset = 41;
                    break;
                case 88:
                    offset = 165;
                    break;
                case 89:
                    offset = 117;
                    break;
                case 90:
                    offset = 223;
                    break;
                case 91:
                    offset = 142;
                    break;
                case 92:
                    offset = 44;
                    break;
                case 93:
                    offset = 78;
                    break;
                case 94:
                    offset = 129;
                    break;
                case 95:
                    offset = 151;
                    break;
                case 96:
                    offset = 166;
                    break;
                case 97:
                    offset = 115;
                    break;
                case 98:
                    offset = 96;
                    break;
                case 99:
                    offset = 237;
                    break;
                case 100:
                    offset = 132;
                    break;
                case 101:
                    offset = 46;
                    break;
                case 102:
                    offset = 130;
                    break;
                case 103:
                    offset = 149;
                    break;
                case 104:
                    offset = 177;
                    break;
                case 105:
                    offset = 226;
                    break;
                case 106:
                    offset = 0;
                    break;
                case 107:
                    offset = 82;
                    break;
                case 108:
                    offset = 90;
                    break;
                case 109:
                    offset = 248;
                    break;
                case 110:
                    offset = 190;
                    break;
                case 111:
                    offset = 13;
                    break;
                case 112:
                    offset = 154;
                    break;
                case 113:
                    offset = 61;
                    break;
                case 114:
                    offset = 62;
                    break;
                case 115:
                    offset = 20;
                    break;
                case 116:
                    offset = 95;
                    break;
                case 117:
                    offset = 150;
                    break;
                case 118:
                    offset = 192;
                    break;
                case 119:
                    offset = 26;
                    break;
                case 120:
                    offset = 197;
                    break;
                case 121:
                    offset = 3;
                    break;
                case 122:
                    offset = 116;
                    break;
                case 123:
                    offset = 32;
                    break;
                case 124:
                    offset = 161;
                    break;
                case 125:
                    offset = 147;
                    break;
                case 126:
                    offset = 176;
                    break;
                case 127:
                    offset = 81;
                    break;
                case 128:
                    offset = 205;
                    break;
                case 129:
                    offset = 137;
                    break;
                case 130:
                    offset = 122;
                    break;
                case 131:
                    offset = 206;
                    break;
                case 132:
                    offset = 92;
                    break;
                case 133:
                    offset = 221;
                    break;
                case 134:
                    offset = 230;
                    break;
                case 135:
                    offset = 77;
                    break;
                case 136:
                    offset = 225;
                    break;
                case 137:
                    offset = 170;
                    break;
                case 138:
                    offset = 114;
                    break;
                case 139:
                    offset = 12;
                    break;
                case 140:
                    offset = 140;
                    break;
                case 141:
                    offset = 124;
                    break;
                case 142:
                    offset = 113;
                    break;
                case 143:
                    offset = 208;
                    break;
                case 144:
                    offset = 211;
                    break;
                case 145:
                    offset = 1;
                    break;
                case 146:
                    offset = 40;
                    break;
                case 147:
                    offset = 24;
                    break;
                case 148:
                    offset = 11;
                    break;
                case 149:
                    offset = 45;
                    break;
                case 150:
                    offset = 59;
                    break;
                case 151:
                    offset = 56;
                    break;
                case 152:
                    offset = 38;
                    break;
                case 153:
                    offset = 244;
                    break;
                case 154:
                    offset = 169;
                    break;
                case 155:
                    offset = 104;
                    break;
                case 156:
                    offset = 42;
                    break;
                case 157:
                    offset = 108;
                    break;
                case 158:
                    offset = 102;
                    break;
                case 159:
                    offset = 232;
                    break;
                case 160:
                    offset = 189;
                    break;
                case 161:
                    offset = 36;
                    break;
                case 162:
                    offset = 201;
                    break;
                case 163:
                    offset = 22;
                    break;
                case 164:
                    offset = 39;
                    break;
                case 165:
                    offset = 10;
                    break;
                case 166:
                    offset = 121;
                    break;
                case 167:
                    offset = 213;
                    break;
                case 168:
                    offset = 43;
                    break;
                case 169:
                    offset = 79;
                    break;
                case 170:
                    offset = 2;
                    break;
                case 171:
                    offset = 76;
                    break;
                case 172:
                    offset = 65;
                    break;
                case 173:
                    offset = 27;
                    break;
                case 174:
                    offset = 60;
                    break;
                case 175:
                    offset = 220;
                    break;
                case 176:
                    offset = 156;
                    break;
                case 177:
                    offset = 37;
                    break;
                case 178:
                    offset = 17;
                    break;
                case 179:
                    offset = 6;
                    break;
                case 180:
                    offset = 239;
                    break;
                case 181:
                    offset = 240;
                    break;
                case 182:
                    offset = 64;
                    break;
                case 183:
                    offset = 112;
                    break;
                case 184:
                    offset = 63;
                    break;
                case 185:
                    offset = 80;
                    break;
                case 186:
                    offset = 4;
                    break;
                case 187:
                    offset = 100;
                    break;
                case 188:
                    offset = 194;
                    break;
                case 189:
                    offset = 19;
                    break;
                case 190:
                    offset = 14;
                    break;
                case 191:
                    offset = 88;
                    break;
                case 192:
                    offset = 243;
                    break;
                case 193:
                    offset = 203;
                    break;
                case 194:
                    offset = 106;
                    break;
                case 195:
                    offset = 163;
                    break;
                case 196:
                    offset = 233;
                    break;
                case 197:
                    offset = 83;
                    break;
                case 198:
                    offset = 184;
                    break;
                case 199:
                    offset = 146;
                    break;
                case 200:
                    offset = 66;
                    break;
                case 201:
                    offset = 181;
                    break;
                case 202:
                    offset = 125;
                    break;
                case 203:
                    offset = 91;
                    break;
                case 204:
                    offset = 216;
                    break;
                case 205:
                    offset = 160;
                    break;
                case 206:
                    offset = 172;
                    break;
                case 207:
                    offset = 242;
                    break;
                case 208:
                    offset = 69;
                    break;
                case 209:
                    offset = 254;
                    break;
                case 210:
                    offset = 234;
                    break;
                case 211:
                    offset = 97;
                    break;
                case 212:
                    offset = 98;
                    break;
                case 213:
                    offset = 222;
                    break;
                case 214:
                    offset = 148;
                    break;
                case 215:
                    offset = 164;
                    break;
                case 216:
                    offset = 168;
                    break;
                case 217:
                    offset = 178;
                    break;
                case 218:
                    offset = 198;
                    break;
                case 219:
                    offset = 101;
                    break;
                case 220:
                    offset = 87;
                    break;
                case 221:
                    offset = 217;
                    break;
                case 222:
                    offset = 8;
                    break;
                case 223:
                    offset = 70;
                    break;
                case 224:
                    offset = 67;
                    break;
                case 225:
                    offset = 99;
                    break;
                case 226:
                    offset = 186;
                    break;
                case 227:
                    offset = 191;
                    break;
                case 228:
                    offset = 47;
                    break;
                case 229:
                    offset = 251;
                    break;
                case 230:
                    offset = 153;
                    break;
                case 231:
                    offset = 199;
                    break;
                case 232:
                    offset = 31;
                    break;
                case 233:
                    offset = 167;
                    break;
                case 234:
                    offset = 187;
                    break;
                case 235:
                    offset = 72;
                    break;
                case 236:
                    offset = 207;
                    break;
                case 237:
                    offset = 175;
                    break;
                case 238:
                    offset = 193;
                    break;
                case 239:
                    offset = 255;
                    break;
                case 240:
                    offset = 103;
                    break;
                case 241:
                    offset = 155;
                    break;
                case 242:
                    offset = 143;
                    break;
                case 243:
                    offset = 141;
                    break;
                case 244:
                    offset = 173;
                    break;
                case 245:
                    offset = 227;
                    break;
                case 246:
                    offset = 21;
                    break;
                case 247:
                    offset = 185;
                    break;
                case 248:
                    offset = 250;
                    break;
                case 249:
                    offset = 171;
                    break;
                case 250:
                    offset = 128;
                    break;
                case 251:
                    offset = 34;
                    break;
                case 252:
                    offset = 162;
                    break;
                case 253:
                    offset = 109;
                    break;
                case 254:
                    offset = 196;
                    break;
                default:
                    offset = 73;
                    break;
            }

            int seedLow = (seed1 & 0xFF) - offset;
            if (seedLow < 0) {
                seedLow += 256;
            }
            int seedHigh = ((seed1 & 0xFFFF) >>> 8) - offset;
            if (seedHigh < 0) {
                seedHigh += 256;
            }

            for (int i = 0; i < chars.length; i++) {
                if ((i % 2) == 0) {
                    chars[i] = (char) (chars[i] ^ seedLow);
                    seedLow = ((seedLow >>> 3 | seedLow << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ seedHigh);
                    seedHigh = ((seedHigh >>> 3 | seedHigh << 5) ^ chars[i]) & 0xFF;
                }
            }

            decodedStrings[index] = new String(chars).intern();
        }

        return decodedStrings[index];
    }

    private static final String encodedStrings[];
    private static final String decodedStrings[];

    // Unpacks the string table: two packed sources of length-prefixed chunks, each with its own key
    static {
        final String[] strings = new String[70];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        setPhase(0);
        int key = 31;
        boolean secondSource = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int salt;
                switch (index % 7) {
                    case 0:
                        salt = 37;
                        break;
                    case 1:
                        salt = 141;
                        break;
                    case 2:
                        salt = 135;
                        break;
                    case 3:
                        salt = 208;
                        break;
                    case 4:
                        salt = 40;
                        break;
                    case 5:
                        salt = 105;
                        break;
                    default:
                        salt = 216;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ salt));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 238;
            secondSource = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[70];
        moduleKey = decodeString(31700, 21559);
    }
}
