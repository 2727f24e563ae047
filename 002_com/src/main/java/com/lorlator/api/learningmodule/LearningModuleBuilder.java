package com.lorlator.api.learningmodule;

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
import com.lorlator.api.RequestProcessor;
import com.lorlator.api.SequencingRule;
import com.lorlator.api.SupportLevel;
import com.lorlator.api.actions.ActionEntry;
import com.lorlator.api.actions.ActionFactory;
import com.lorlator.api.actions.ActionGroup;
import com.lorlator.api.params.ParamFactory;
import com.lorlator.api.params.ParamList;
import com.lorlator.api.params.ParamValue;
import com.lorlator.api.params.RequestParams;
import com.lorlator.api.resource.ApiResourceHandler;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.PaymentConfig;
import com.lorlator.appl.allocation.AllocationCalculator;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.StatusGroup;
import com.lorlator.appl.catalog.CatalogRecord;
import com.lorlator.appl.catalog.ChargeSource;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCategory2;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.equivalency.CatalogCourse;
import com.lorlator.appl.catalog.equivalency.CourseSubstitute;
import com.lorlator.appl.catalog.model.EnrollmentPolicy;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.course.DateWindow;
import com.lorlator.appl.course.EligibilityStatus;
import com.lorlator.appl.course.ItemFilterContext;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.description.ItemDescriptor;
import com.lorlator.appl.description.MapLoader;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSession2;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.language.Messages;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.render.ItemRenderContext;
import com.lorlator.appl.role.RoleFunction;
import com.lorlator.appl.search.SearchStatus;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.AccessFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearcher;
import com.lorlator.core.index.module.SearchField;
import com.lorlator.custom.approval.pending.PendingApprovals;
import com.lorlator.dao.appl.catalog.CatalogRecordDao;
import com.lorlator.dao.appl.catalog.equivalency.CatalogDao;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.dao.lookup.CachedLookupService;
import com.lorlator.dao.lookup.LookupResult;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.db.HierarchyQuery;
import com.lorlator.db.QueryExecutor;
import com.lorlator.net.ContentTypes;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.result.DateFormatter;
import com.lorlator.result.ResultItem;
import com.lorlator.result.ResultItemSource;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.EKPDate;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Validate;
import com.lorlator.view.catalog.attribute.CatalogDataLoader;
import com.lorlator.view.catalog.attribute.ViewRenderer;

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

public class LearningModuleBuilder extends ApiResourceHandler {

  public static final String decodedTitle;
  private Map<String, Course> modulesByKey = new TreeMap<String, Course>(String.CASE_INSENSITIVE_ORDER);
  private Multimap<String, CourseEntry> itemsByLearningId = ArrayListMultimap.create();
  private AllocationCalculator progressFilter;
  private static String sessionName;
  private static final String[] encodedTable;
  private static final String[] decodedCache;

  static {
    // Unpacks the string table read by decodeString.
    String[] strings = new String[70];
    int count = 0;
    setSessionName(null);
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\t';
    int offset = -1;
    while (true) {
      offset++;
      strings[count++] = unpackChunk(packed.substring(offset, offset + chunkLength), 142);
      if ((offset += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(offset);
    }
    packed = "";
    packedLength = packed.length();
    chunkLength = '\u0006';
    offset = -1;
    while (true) {
      offset++;
      strings[count++] = unpackChunk(packed.substring(offset, offset + chunkLength), 233);
      if ((offset += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(offset);
    }
    encodedTable = strings;
    decodedCache = new String[70];
    decodedTitle = decodeString(-10443, 7076);
  }

  public LearningModuleBuilder(AppSettings settings, QueryExecutor queryExecutor, ContextManager connectionFactory) {
    super(settings, queryExecutor, connectionFactory);
  }

  private void loadModulesFor(SequencingRule input, String learningId, NavItem learningType) {
    final String session = getSessionName();
    for (final List<String> batch : Iterables.partition(learningType == NavItem.HOME
        ? collectLearningIds(input, learningId) : Sets.newHashSet(learningId), 1000)) {
      final Map<String, LookupResult> results =
          new CachedLookupService(contextManager, input.connection).lookup(batch);
      for (final Map.Entry<String, LookupResult> entry : results.entrySet()) {
        modulesByKey.put(entry.getKey(), (Course) entry.getValue().getItem());
        itemsByLearningId.putAll(entry.getValue().getEntries());
        if (session != null) {
          break;
        }
      }
      if (session != null) {
        return;
      }
    }
  }

  private Set<String> collectLearningIds(SequencingRule input, String topLevelLearningId) {
    final HierarchyQuery data = new HierarchyQuery(decodeString(-10372, 2689));
    Set<String> learningIds = Sets.newHashSet();
    learningIds.addAll(data
        .setChildColumn(decodeString(-10482, -3353))
        .setParentColumn(decodeString(-10434, -18819))
        .setBaseQuery(BooleanQuery2.create().append((CharSequence) decodeString(-10469, -16433)))
        .setStartIds(Lists.newArrayList(topLevelLearningId))
        .traverseAll(Lists.newArrayList(topLevelLearningId),
            input.connection));
    return learningIds;
  }

  @Override
  protected RequestProcessor createProcessor() {
    return new ConditionOperator(this);
  }

  @Override
  protected String getContentName() {
    return decodeString(-10467, 21468);
  }

  @Override
  protected ActionGroup getCategory() {
    return ActionGroup.LEARNING_MODULE_ACTIONS;
  }

  @Override
  protected ImmutableList<ActionEntry> getActions() {
    return ImmutableList.of(new ActionEntry(decodeString(-10453, 9812), ActionFactory.create(true,
        ""),
        decodeString(-10457, -2887)));
  }

  @Override
  protected ImmutableList<ContentType> getContentTypes() {
    return ImmutableList.of(ContentTypes.defaultType());
  }

  @Override
  protected SupportLevel getSupportLevel() {
    return SupportLevel.SUPPORTED;
  }

  private Optional<User> lookupUser(SequencingRule context) {
    if (context.username.isPresent()) {
      return Optional.of(contextManager.getUserDao().findByUsername(context.connection, context.username.get()));
    } else {
      return Optional.absent();
    }
  }

  private static boolean isAdminUser(Optional<User> u) {
		return u.isPresent() && u.get().isAdmin();
  }

  private final ResultItem buildModuleItem(SequencingRule input, Course module) {
    final String session = getSessionName();
    progressFilter = new AllocationCalculator(input.connection);
    final Optional<User> u = lookupUser(input);
    final CourseLabel title =
        u.isPresent() ? (CourseLabel) LanguageBundleResolver.pickBundle(u.get(), module.getLanguageBundles())
            : module.getPrimaryBundle();
    final ImmutableList.Builder<ResultItem> builder = ImmutableList.builder();
    builder.add(new ResultItem(decodeString(-10453, 9812), module.getId()));
    builder.add(new ResultItem(decodeString(-10440, -1262), title.getTitle()));
    builder.add(Course.selfLink(input.baseUri, module.getId()));
    builder.add(Course.learningObjectLink(input.baseUri, module.getLearningId()));
    if (module.getExternalCode() != null) {
      builder.add(new ResultItem(decodeString(-10476, -12623), module.getExternalCode()));
    }
    builder.addAll(
        new RequestParams(decodeString(-10438, -24603),
            Integer.valueOf((title.getDuration() == null) ? module.getDefaultDuration() : title.getDuration()
                .getMinutes())).toItems());
    builder.addAll(buildTypeInfo(module.getLearningType(), localeOf(u)));
    builder.add(new ResultItem(decodeString(-10450, -24939), 
    		(String) contextManager.getCatalogConfig().getCategories().getNamesById().get(Integer.valueOf(module.getCategoryId()))));
    builder.add(new ResultItem(decodeString(-10439, 5979),
    		Messages.format(contextManager, LocaleMessages.getBundle(localeOf(u), contextManager), title.getDescriptionKey())));
    builder.add(new RequestParams(decodeString(-10370, -11382),
        new ParamValue[0]).toItem());
    builder.add(new ResultItem(decodeString(-10444, 16130), title.getSummary()));
    builder.addAll(Lists.transform(ImmutableList.copyOf(title.getKeywords()), new ItemTransformer(this)));
    builder.add(new ResultItem(decodeString(-10466, 27812), module.getCode()));
    builder.addAll(new RequestParams(decodeString(-10455, -25361),
        title.getObjectives()).toItems());
    builder.addAll(buildDescriptionEntries(input.connection, module, decodeString(-10494, -19361),
        false));
    if (u.isPresent() && u.get().isAdmin()) {
      builder.addAll(new RequestParams(decodeString(-10480, -9942),
          module.getAdminNotes()).toItems());
    }
    builder.addAll(DynamicAttribute.listProperty(module,
        loadAttributes(input.connection, u,
            AttributeCategory2.MODULE)).toItems());

    final List<ChargeRecord> records =
        module.listRecords(new ItemFilterContext(contextManager, u, input.connection, title, progressFilter));
    List requiredSessions = Collections.emptyList();
    if (module instanceof ContainerNode) {
      requiredSessions =
          ((ContainerNode) module).getRequiredSessions(input.connection,
              Collections.emptyList(),
              u.get(), title);
    }
    if (!records.isEmpty() || !requiredSessions.isEmpty()) {
      final List<CourseSession2> eligibleSessions =
          FluentIterable.from(requiredSessions)
              .transform(new ConditionTypeMap(this, module)).toList();
      boolean atLeastOneIneligible = false;
      for (final ChargeRecord r : records) {
        final EligibilityStatus status = r.getEligibility();
        if (!status.isAllowed() &&
            !status.isWaived() && !status.isSatisfied()) {
          atLeastOneIneligible = true;
          if (session == null) {
            break;
          }
        }
        if (session != null) {
          break;
        }
      }
      for (final CourseSession2 c : eligibleSessions) {
        for (final CourseItem i : c.getItems()) {
          final Course m = findModule(input.connection, i.getModuleId());
          if ((m != null) && (m instanceof CourseRecord)) {
            final EligibilityStatus status =
                ((CourseRecord) m).getRecord(i.getSessionId())
                    .getEligibility();
            if (!status.isAllowed() && !status.isWaived() && !status.isSatisfied()) {
              atLeastOneIneligible = true;
              if (session == null) {
                break;
              }
            }
          }
          if (session != null) {
            break;
          }
        }
        if (session != null) {
          break;
        }
      }
      Map<String, ItemDescriptor> descMap;
      if (atLeastOneIneligible) {
        descMap =
        		new MapLoader(getQueryExecutor(), input.connection).load();
      } else {
        descMap = Maps.newHashMap();
      }
      final ItemRenderContext context =
          new ItemRenderContext(input.connection, getQueryExecutor(), module, records, eligibleSessions, u,
              getSettings().getFeatures().isApprovalAdjustmentEnabled(), progressFilter,
              modulesByKey, itemsByLearningId);
      for (final ChargeRecord record : records) {
        builder
            .add(buildModuleResult(input.baseUri, input.connection, record, descMap, u, module,
                context));
        if (session != null) {
          break;
        }
      }
      for (final CourseSession2 module2 : eligibleSessions) {
        builder
            .add(buildLearningObject(input.baseUri, input.connection, module2, descMap, u,
                context));
        if (session != null) {
          break;
        }
      }
    }

    if (!module.getLearningType().isContainer()) {
      if (module.getLaunchInfo() != null) {
        builder.add(new RequestParams(decodeString(-10490, -10435),
            module.canLaunch(input.connection) ? ImmutableList.of(new RequestParams(decodeString(-10441, 21540))
                ) : ImmutableList.<ParamValue> of()).toItem());
      }
    }
    List<ParamFactory> catalogInfo = new ArrayList<ParamFactory>();
    for (String s : title.getTags()) {
      if (!StringUtils.isBlank(s))
        catalogInfo.add(ParamFactory.of(s));
      if (session != null) {
        break;
      }
    }
    builder
        .addAll(new ParamList(decodeString(-10463, 233), decodeString(-10468, -552),
            catalogInfo).toItems());
    final List<Prerequisite> prereqs = loadPrerequisites(contextManager, input.connection, module, input.username.orNull());
    final Map<String, Collection<Prerequisite>> groupResult =
        Multimaps.index(prereqs, new ConditionTerm(this)).asMap();
    final TreeMap<String, Collection<Prerequisite>> orderedGroups =
        new TreeMap<String, Collection<Prerequisite>>(groupResult);
    for (final Collection<Prerequisite> matching : orderedGroups.values()) {
      final ImmutableList.Builder<ParamFactory> prereqBuilder = ImmutableList.builder();
      for (Prerequisite sp : matching) {
        prereqBuilder.add(ParamFactory.of(sp.valueOfSubstitutes(input.baseUri, module.getLearningId(), module.getId())));
        if (session != null) {
          break;
        }
      }
      final Prerequisite firstPrereq = matching.iterator().next();
      builder.addAll(new RequestParams(decodeString(-10451, 18866),
          new RequestParams(decodeString(-10486, 14501),
              firstPrereq.isUseAndPrereqBusinessLogic() ? decodeString(-10481, -2402) : decodeString(-10454, -23079)),
          new RequestParams(decodeString(-10435, -15104),
              firstPrereq.getCheckType().code),
          new ParamList(decodeString(-10467, 21468), decodeString(-10456, -3989), prereqBuilder.build())).toItems());
      if (session != null) {
        break;
      }
    }
    if (canEditModule(u, input.connection, module.getLearningId())) {
      addBundleInfo(module, input.connection, builder);
    }
    return new ResultItem(decodeString(-10467, 21468), builder.build());
  }

  private List<Prerequisite> loadPrerequisites(ContextManager connectionFactory, Connection c, Course module, String username) {
    List<Prerequisite> prereqs = module.getPrerequisites();
    final PermittedObjectPool p = connectionFactory.getPermittedObjects(username, c);
    final List<CatalogCourse> substitutes =
        new CatalogDao(connectionFactory, c).findTargets(p,
            ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);
    attachSubstitutes(connectionFactory, c, prereqs, substitutes);
    return prereqs;
  }

  private void attachSubstitutes(ContextManager connectionFactory,
			Connection c, List<Prerequisite> prereqs,
			List<CatalogCourse> substitutes) {
    final String session = getSessionName();
    final Multimap<String, Prerequisite> prereqMmap = HashMultimap.create();
    final Multimap<String, String> substituteIds = HashMultimap.create();
    OUT: for (final CatalogCourse course : substitutes) {
      boolean processed = false;
      for (final Prerequisite p : prereqs) {
        if (course.getLearningId().equals(p.getLearningId())) {
          if (!processed) {
            substituteIds.putAll(course.getRuleId(), course.getSubstituteIds());
          }
          processed = true;
          prereqMmap.put(course.getRuleId(), p);
        }
        if (session != null) {
        	break OUT;
        }
      }
      if (session != null) {
    	  break;
      }
    }
    if (prereqMmap.isEmpty()) {
      return;
    }
    final HashSet<String> displayIds = Sets.newHashSet(substituteIds.values());
    final Map<String, LearningObjectSearchResult> objects =
        new LearningObjectSearcher(connectionFactory).search(
            SearchField.PREREQUSITE_SUBSTITUTE,
            displayIds, SearchStatus.RESULT_NOT_FOUND, c);
    final Multimap<String, CourseSubstitute> substituteMap =
        HashMultimap.create();
    Prerequisite p;
    for (final Map.Entry<String, String> e : substituteIds.entries()) {
      final String substituteId = e.getValue();
      final LearningObjectSearchResult object = objects.get(substituteId);
      final String coursePrereqId = e.getKey();
      final String title = object.getTitle();
      final String displayId = object.getDisplayId();
      final NavItem learningType = object.getLearningType();
      substituteMap.put(coursePrereqId, new CourseSubstitute(
          coursePrereqId, substituteId, displayId, title, learningType));
      if (session != null) {
    	  break;
      }
    }
    for (final Map.Entry<String, Prerequisite> me : prereqMmap.entries()) {
      final String key = me.getKey();
      p = me.getValue();
      for (CourseSubstitute s : substituteMap.get(key)) {
        p.addSubstituteModule(s);
        if (session != null)
          break;
      }
      if (session != null) {
    	  return;
      }
    }
  }

  private boolean canEditModule(Optional<User> u,
			Connection c, String learningId) {
    if (!u.isPresent()) {
      return false;
    }
    final String username = u.get().getUsername();
		if (isAdminUser(u)) {
			return true;
		} else {
			return contextManager.getRoleService()
					.getRoles(u.get()).hasFunction(RoleFunction.MODULE_EDITOR)
					&& contextManager.getPermittedObjects(username, c).contains(ObjectType.LEARNING_OBJECT, learningId);
		}
  }

  private void addBundleInfo(Course module,
			Connection c, ImmutableList.Builder<ResultItem> builder) {
		String bundleId = module.getEnrollmentPolicyId();
    if (Validate.isBlank(bundleId)) {
      bundleId = decodeString(-10433, 20330);
    }
    final EnrollmentPolicy policy = contextManager.getEnrollmentPolicyDao().find(c, bundleId);
    builder.add(new RequestParams(decodeString(-10493, 5883),
        new RequestParams(decodeString(-10453, 9812),
            policy.getId()),
        new RequestParams(decodeString(-10464, 20554),
            policy.getName())).toItem());
  }

  private static Locale localeOf(Optional<User> u) {
    return u.isPresent() ? u.get().getLocale() : Locale.getDefault();
  }

  private static Map<String, String> toStringMap(Map<String, ItemDescriptor> input) {
    return Maps.transformValues(input, new ValueMapper());
  }

  private final Course findModule(Connection c, String learningId2) {
    return modulesByKey.get(learningId2);
  }

  private final ResultItem buildModuleResult(URI baseUri, Connection c,
			ChargeRecord record, Map<String, ItemDescriptor> descMap,
			Optional<User> u, Course module,
			ItemRenderContext context) {
    return new ResultItem(decodeString(-10460, 21112), buildItemDetails(
        decodeString(-10453, 9812), baseUri,
            c, record, descMap, u, module, context.getProgressSource().isPresent()
                ? Boolean.valueOf(context.isRecordComplete(record)) : null));
  }

  private final ResultItem buildLearningObject(URI baseUri, Connection c,
			CourseSession2 module, Map<String, ItemDescriptor> descMap,
			Optional<User> u, ItemRenderContext context) {
    final ImmutableList.Builder<ResultItem> builder = ImmutableList.builder();
    final String session = getSessionName();
    builder.add(new ResultItem(decodeString(-10453, 9812), module.getId()));
    builder.addAll(new RequestParams(decodeString(-10447, -16044),
        module.getStatus().toString()).toItems());
    for (final CourseItem p : module.getItems()) {
      builder.add(buildPrerequisite(baseUri, c, p, descMap, u));
      if (session != null) {
        break;
      }
    }
    builder.add(new ResultItem(decodeString(-10495, -847), ImmutableList.<NameValuePair> of(
        new NameValuePair(decodeString(-10436, -12893), decodeString(-10375,
            22324)),
        new NameValuePair(decodeString(-10487, -24232), decodeString(-10452,
            -11239)),
        new NameValuePair(decodeString(-10465, 8240), new UrlBuilder(
            baseUri.resolve(decodeString(-10369, 5592)).toString(),
            new NameValuePair(decodeString(-10491, -4633), decodeString(-10478,
                31298)),
            new NameValuePair(decodeString(-10371, -15965),
                module.getId()),
            new NameValuePair(decodeString(-10471, -5233), module.getCode()),
            new NameValuePair(decodeString(-10479, 22717), module.getId()),
            new NameValuePair(decodeString(-10459, 28775),
                NavItem.HOME.getId()),
            new NameValuePair(decodeString(-10483, 30471), BooleanStrings.format(false)))
            .toString())), ImmutableList.of()));

    final Boolean sessionResult = context.getProgressSource().isPresent()
        ? Boolean.valueOf(context.isSessionComplete(module)) : null;
    if (sessionResult != null) {
      builder.add(new ResultItem(decodeString(-10475, -29976), String.valueOf(context
          .isSessionComplete(module))));
    }

    builder.addAll(new RequestParams(decodeString(-10474, 18035),
        module.getId()).toItems());
    builder.addAll(new RequestParams(decodeString(-10496, 9674),
        Float.valueOf(module.getPassingScore())).toItems());
    addTimeLimits(c, module, builder);
    builder.addAll(buildDescriptionEntries(c, module, decodeString(-10473, 29594),
        true));
    builder.addAll(buildDynamicAttributes(c, module, u));
    return new ResultItem(decodeString(-10460, 21112), builder.build());
  }

  private final ResultItem buildPrerequisite(URI baseUri, Connection c, CourseItem prerequisite,
			Map<String, ItemDescriptor> descMap, Optional<User> u) {
    final ImmutableList.Builder<ResultItem> builder = ImmutableList.builder();
    builder.add(new ResultItem(decodeString(-10453, 9812), prerequisite.getId()));
    builder.add(new ResultItem(decodeString(-10440, -1262), prerequisite.getTitle()));
    builder.add(Course.selfLink(baseUri, prerequisite.getId()));
    builder.add(Course.learningObjectLink(baseUri, prerequisite.getModuleId()));
    builder.addAll(buildTypeInfo(prerequisite.getLearningType(), localeOf(u)));
    final Course module = findModule(c, prerequisite.getModuleId());
    if (module != null) {
      if (module instanceof CourseRecord) {
        builder.addAll(buildItemDetails(decodeString(-10488, 1323), baseUri, c,
            ((CourseRecord) module).getRecord(prerequisite.getSessionId()), descMap, u, 
            module, null));
      }
    }
    return new ResultItem(decodeString(-10467, 21468), builder.build());
  }

  private static Iterable<ResultItem> buildTypeInfo(NavItem type,
			Locale locale) {
	    return Iterables.concat
	    		(new RequestParams(decodeString(-10487, -24232),type.name).toItems()
	    		,new RequestParams(decodeString(-10470, 30364),type.getLabel(locale)).toItems());
  }

	private final ImmutableList<ResultItem> buildItemDetails(String contentName,
			URI baseUri, Connection c, ChargeRecord record,
			Map<String, ItemDescriptor> descMap,
			Optional<User> u, Course module, Boolean itemResult) {
    final String session = getSessionName();
    final ImmutableList.Builder<ResultItem> builder = ImmutableList.builder();
    builder.addAll(new RequestParams(contentName, record.getId()).toItems());
    builder.addAll(new RequestParams(decodeString(-10447, -16044),
        record.getStatus().toString()).toItems());
    if (record.getSchedule().start.isPresent()) {
      builder.add(new ResultItem(decodeString(-10376, -14344), DateFormatter.format(
          record.getSchedule().start.get(), record.getTimeZone())));
    }
    if (record.getSchedule().end.isPresent()) {
      builder.add(new ResultItem(decodeString(-10492, -11530), DateFormatter.format(
          record.getSchedule().end.get(), record.getTimeZone())));
    }
    String status = "";
    final CatalogRecordDao dao = new CatalogRecordDao(c);
    final CatalogRecord catalog = dao.find(record.getCatalogId());
    if (catalog != null) {
      status = catalog.getStatus();
    }
    builder.add(new ResultItem(decodeString(-10472, -3079), status));
    for (UserName user : record.getInstructors().values()) {
      if (user != null) {
        builder.add(new ResultItem(decodeString(-10449, -24871), getNameItems(user)));
      }
      if (session != null) {
    	  break;
      }
    }

    builder.add(new ResultItem(decodeString(-10462, 4074),
        Strings.nullToEmpty(record.getLocation())));
    builder.add(new ResultItem(decodeString(-10477, -27257), Strings.nullToEmpty(record.describe(
    		LocaleMessages.forLocale(localeOf(u)),
        toStringMap(descMap)))));
    builder.addAll(ParamValue.named(decodeString(-10445, 32512),
        (ParamFactory) record.getEligibility()
            .describe(descMap).orElse(null)).toItems());
    if (record.getRegistrationWindow().start.isPresent()) {
      builder.add(new ResultItem(decodeString(-10437, -8091), DateFormatter.format(
          record.getRegistrationWindow().start.get(), record.getTimeZone())));
    }
    if (record.getRegistrationWindow().end.isPresent()) {
      builder.add(new ResultItem(decodeString(-10458, -14575), DateFormatter.format(
          record.getRegistrationWindow().end.get(), record.getTimeZone())));
    }

    if (record.showsProgress(c)) {
      int percentComplete = record.getPercentComplete(progressFilter);
      if (appSettings.getFeatures().isApprovalAdjustmentEnabled()) {
        if (module.isApprovalRequired()) {
          if (record.getStatusGroup() != StatusGroup.ACTIVE_AND_PENDING_APPROVAL) {
            boolean hideItemProgress = false;
            percentComplete =
                PendingApprovals.clampedDifference(percentComplete, PendingApprovals.countPendingApprovals(contextManager
                    .getCatalogConfig(), c, module.getLearningId(),
                    record.getId()));
          }
        }
      }
      builder.add(new ResultItem(decodeString(-10448, -14172),
          Integer.toString(percentComplete)));
    }
    if (itemResult != null) {
      builder.add(new ResultItem(decodeString(-10475, -29976), String.valueOf(itemResult)));
    }
    builder.addAll(buildDescriptionEntries(c, record, decodeString(-10473, 29594),
        true));
    builder.add(new ResultItem(decodeString(-10484, 11818), record.getFormat()
        .getLabel()));
    builder.add(new ResultItem(decodeString(-10495, -847), ImmutableList.of(
        new NameValuePair(decodeString(-10436, -12893), decodeString(-10375,
            22324)),
        new NameValuePair(decodeString(-10487, -24232), decodeString(-10452,
            -11239)),
        new NameValuePair(decodeString(-10465, 8240), new UrlBuilder(
            baseUri.resolve(decodeString(-10369, 5592)).toString(),
            new NameValuePair(decodeString(-10491, -4633), decodeString(-10478, 31298)),
            new NameValuePair(decodeString(-10371, -15965), record.getId()),
            new NameValuePair(decodeString(-10483, 30471), ""),
            new NameValuePair(decodeString(-10471, -5233), record.getCode()),
            new NameValuePair(decodeString(-10459, 28775),
                record.getLearningType().getId())).toString())), ImmutableList.of()));
    builder.add(new ResultItem(decodeString(-10474, 18035), record.getSessionCode()));
    if (record.getLearningType().hasSchedule()) {
      builder.addAll(buildAttributes(Validate.isEmpty(itemsByLearningId.get(record.getId())) ?
          new CourseDao(c).findEntries(record.getId())
          : Lists.newArrayList(itemsByLearningId.get(record.getId())),
          descMap));
    }
    addTimeLimits(c, record, builder);
    builder.addAll(buildDynamicAttributes(c, record, u));
    return builder.build();
  }

	private List<ResultItem> buildAttributes(List<CourseEntry> items,
			Map<String, ItemDescriptor> descriptions) {
		List<ResultItem> series = Lists.newArrayList();
    final String session = getSessionName();
    OUT: for (CourseEntry item : items) {
      final ImmutableList.Builder<ResultItem> builder = ImmutableList.builder();
      builder.addAll(ParamValue.dated(decodeString(-10376, -14344),
          EKPDate.nullIfToBeConfirmed(item.getStartDate()), item.getTimeZone()).toItems());
      builder.addAll(ParamValue.dated(decodeString(-10492, -11530),
          EKPDate.nullIfToBeConfirmed(item.getEndDate()), item.getTimeZone()).toItems());
      if (!Validate.isBlank(item.getDetails())) {
        builder.add(new ResultItem(decodeString(-10477, -27257), item.getDetails()));
      }
      String shortDesc = null;
      if (!Validate.isBlank(item.getDescriptorId()) && descriptions.containsKey(item.getDescriptorId())) {
        shortDesc = descriptions.get(item.getDescriptorId()).shortDescription;
      }
      if (!Validate.isBlank(item.getDescriptorId()) && !Validate.isBlank(shortDesc)) {
        final RequestParams subItem =
            new RequestParams(decodeString(-10461, 32511), new ParamValue[0]);
        builder.add(new RequestParams(decodeString(-10445, 32512),
            new RequestParams(decodeString(-10453, 9812), item.getDescriptorId()),
            subItem).toItem());
      }
      series.add(new ResultItem(decodeString(-10446, 31005), builder.build()));
      if (session != null)
    	  break OUT;
    }
    return (series);
  }

  private void addTimeLimits(Connection c, CourseFilter course,
                             ImmutableList.Builder<ResultItem> builder) {
    final DateWindow time = course.getAccessPolicy().getAccessWindow();
    if (time.hasExpiryDate()) {
      builder.add(new ResultItem(decodeString(-10485, 104), new DateTime(time.getExpiryDate())
          .toString()));
    }
    if (time.hasDuration()) {
      builder.add(new ResultItem(decodeString(-10442, -12023), Days.days(
          time.getDurationDays().intValue()).toString()));
    }
  }

	private ImmutableList<ResultItem> buildDescriptionEntries(
			Connection c, ChargeSource item, String label,
			boolean descriptionOnly) {
    final ImmutableList.Builder<ResultItem> builder = ImmutableList.builder();
		final PaymentConfig cfg = item.getPaymentConfig(contextManager, c);
    if (cfg != null) {
      if (cfg.getPrice() != null) {
        builder.addAll(new RequestParams(label, cfg.getPrice()
            .getAmount()).toItems());
        if (descriptionOnly && !Validate.isBlank(cfg.getNote())) {
          builder.addAll(new RequestParams(decodeString(-10489, -14435),
              cfg.getNote()).toItems());
        }
      }
    }
    return (builder.build());
  }

  private ImmutableList<ResultItem> buildDynamicAttributes(Connection c,
			CourseFilter module, Optional<User> u) {
    final ViewRenderer renderer = new ViewRenderer(module, true, null, null);
    return (renderer
        .withAttributes(loadAttributes(c, u, AttributeCategory2.SESSION))
        .toItems());
  }

  private static Iterable<? extends ResultItemSource> getNameItems(
      UserName user) {
	return user.getDisplayName().getParts();
  }


  @Override
  protected final boolean allowsCatalogEntry() {
    return false;
  }

  @Override
  protected boolean isEnabled() {
    return true;
  }

  private List<DynamicAttribute> loadAttributes(Connection c, Optional<User> u, AttributeCategory2 category) {
    if (!u.isPresent()) {
      return Collections.emptyList();
    }
    List<DynamicAttribute> attributes = contextManager.getCatalogConfig().loadAttributes(category, c, false).getAttributes();
    if (u.get().isAdmin()) {
      return attributes;
    } else {
      return CatalogDataLoader.filterVisible(c, contextManager, u.get(), attributes, category);
    }
  }

  // Accessors used by the helper classes of this package.
  static ContextManager contextManagerOf(LearningModuleBuilder builder) {
    return builder.contextManager;
  }

  static void loadModules(LearningModuleBuilder builder, SequencingRule input, String learningId, NavItem learningType) {
    builder.loadModulesFor(input, learningId, learningType);
  }

  static Course moduleFor(LearningModuleBuilder builder, Connection c, String learningId) {
    return builder.findModule(c, learningId);
  }

  static ContextManager contextManagerFor(LearningModuleBuilder builder) {
    return builder.contextManager;
  }

  static AccessFilter accessFilterFor(LearningModuleBuilder builder, SequencingRule input) {
    return builder.getAccessFilter(input);
  }

  static ResultItem moduleItemFor(LearningModuleBuilder builder, SequencingRule input, Course module) {
    return builder.buildModuleItem(input, module);
  }

  public static void setSessionName(String name) {
    sessionName = name;
  }

  public static String getSessionName() {
    return sessionName;
  }

  private static String unpackChunk(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0: mask = 4; break;
        case 1: mask = 41; break;
        case 2: mask = 244; break;
        case 3: mask = 75; break;
        case 4: mask = 255; break;
        case 5: mask = 168; break;
        default: mask = 69; break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  private static String decodeString(int salt1, int salt2) {
    int i = (salt1 ^ 0xffffd73d) & 0xffff;
    if (decodedCache[i] == null) {
      char[] buf = encodedTable[i].toCharArray();

      // key selected by the first character
      int keyLow;
      switch (buf[0] & 0xff) {
        case 0: keyLow = 224; break;
        case 1: keyLow = 204; break;
        case 2: keyLow = 191; break;
        case 3: keyLow = 58; break;
        case 4: keyLow = 10; break;
        case 5: keyLow = 62; break;
        case 6: keyLow = 57; break;
        case 7: keyLow = 82; break;
        case 8: keyLow = 130; break;
        case 9: keyLow = 71; break;
        case 10: keyLow = 165; break;
        case 11: keyLow = 154; break;
        case 12: keyLow = 41; break;
        case 13: keyLow = 107; break;
        case 14: keyLow = 203; break;
        case 15: keyLow = 220; break;
        case 16: keyLow = 184; break;
        case 17: keyLow = 243; break;
        case 18: keyLow = 117; break;
        case 19: keyLow = 174; break;
        case 20: keyLow = 216; break;
        case 21: keyLow = 137; break;
        case 22: keyLow = 43; break;
        case 23: keyLow = 196; break;
        case 24: keyLow = 140; break;
        case 25: keyLow = 101; break;
        case 26: keyLow = 149; break;
        case 27: keyLow = 15; break;
        case 28: keyLow = 37; break;
        case 29: keyLow = 115; break;
        case 30: keyLow = 61; break;
        case 31: keyLow = 159; break;
        case 32: keyLow = 225; break;
        case 33: keyLow = 193; break;
        case 34: keyLow = 255; break;
        case 35: keyLow = 202; break;
        case 36: keyLow = 94; break;
        case 37: keyLow = 254; break;
        case 38: keyLow = 29; break;
        case 39: keyLow = 239; break;
        case 40: keyLow = 44; break;
        case 41: keyLow = 131; break;
        case 42: keyLow = 238; break;
        case 43: keyLow = 26; break;
        case 44: keyLow = 54; break;
        case 45: keyLow = 172; break;
        case 46: keyLow = 85; break;
        case 47: keyLow = 177; break;
        case 48: keyLow = 90; break;
        case 49: keyLow = 105; break;
        case 50: keyLow = 126; break;
        case 51: keyLow = 93; break;
        case 52: keyLow = 103; break;
        case 53: keyLow = 158; break;
        case 54: keyLow = 122; break;
        case 55: keyLow = 110; break;
        case 56: keyLow = 128; break;
        case 57: keyLow = 207; break;
        case 58: keyLow = 232; break;
        case 59: keyLow = 253; break;
        case 60: keyLow = 99; break;
        case 61: keyLow = 245; break;
        case 62: keyLow = 18; break;
        case 63: keyLow = 206; break;
        case 64: keyLow = 80; break;
        case 65: keyLow = 233; break;
        case 66: keyLow = 56; break;
        case 67: keyLow = 64; break;
        case 68: keyLow = 217; break;
        case 69: keyLow = 31; break;
        case 70: keyLow = 32; break;
        case 71: keyLow = 211; break;
        case 72: keyLow = 138; break;
        case 73: keyLow = 151; break;
        case 74: keyLow = 247; break;
        case 75: keyLow = 79; break;
        case 76: keyLow = 97; break;
        case 77: keyLow = 100; break;
        case 78: keyLow = 112; break;
        case 79: keyLow = 146; break;
        case 80: keyLow = 34; break;
        case 81: keyLow = 213; break;
        case 82: keyLow = 237; break;
        case 83: keyLow = 102; break;
        case 84: keyLow = 182; break;
        case 85: keyLow = 124; break;
        case 86: keyLow = 179; break;
        case 87: keyLow = 47; break;
        case 88: keyLow = 2; break;
        case 89: keyLow = 55; break;
        case 90: keyLow = 183; break;
        case 91: keyLow = 134; break;
        case 92: keyLow = 241; break;
        case 93: keyLow = 164; break;
        case 94: keyLow = 188; break;
        case 95: keyLow = 95; break;
        case 96: keyLow = 86; break;
        case 97: keyLow = 67; break;
        case 98: keyLow = 242; break;
        case 99: keyLow = 42; break;
        case 100: keyLow = 106; break;
        case 101: keyLow = 133; break;
        case 102: keyLow = 132; break;
        case 103: keyLow = 13; break;
        case 104: keyLow = 185; break;
        case 105: keyLow = 104; break;
        case 106: keyLow = 40; break;
        case 107: keyLow = 180; break;
        case 108: keyLow = 11; break;
        case 109: keyLow = 12; break;
        case 110: keyLow = 214; break;
        case 111: keyLow = 68; break;
        case 112: keyLow = 24; break;
        case 113: keyLow = 96; break;
        case 114: keyLow = 250; break;
        case 115: keyLow = 227; break;
        case 116: keyLow = 52; break;
        case 117: keyLow = 70; break;
        case 118: keyLow = 83; break;
        case 119: keyLow = 197; break;
        case 120: keyLow = 142; break;
        case 121: keyLow = 87; break;
        case 122: keyLow = 194; break;
        case 123: keyLow = 35; break;
        case 124: keyLow = 92; break;
        case 125: keyLow = 157; break;
        case 126: keyLow = 221; break;
        case 127: keyLow = 145; break;
        case 128: keyLow = 28; break;
        case 129: keyLow = 36; break;
        case 130: keyLow = 198; break;
        case 131: keyLow = 8; break;
        case 132: keyLow = 22; break;
        case 133: keyLow = 249; break;
        case 134: keyLow = 3; break;
        case 135: keyLow = 46; break;
        case 136: keyLow = 50; break;
        case 137: keyLow = 166; break;
        case 138: keyLow = 45; break;
        case 139: keyLow = 215; break;
        case 140: keyLow = 199; break;
        case 141: keyLow = 176; break;
        case 142: keyLow = 73; break;
        case 143: keyLow = 171; break;
        case 144: keyLow = 192; break;
        case 145: keyLow = 65; break;
        case 146: keyLow = 88; break;
        case 147: keyLow = 141; break;
        case 148: keyLow = 98; break;
        case 149: keyLow = 38; break;
        case 150: keyLow = 218; break;
        case 151: keyLow = 143; break;
        case 152: keyLow = 223; break;
        case 153: keyLow = 150; break;
        case 154: keyLow = 252; break;
        case 155: keyLow = 129; break;
        case 156: keyLow = 244; break;
        case 157: keyLow = 5; break;
        case 158: keyLow = 251; break;
        case 159: keyLow = 170; break;
        case 160: keyLow = 127; break;
        case 161: keyLow = 33; break;
        case 162: keyLow = 111; break;
        case 163: keyLow = 147; break;
        case 164: keyLow = 135; break;
        case 165: keyLow = 59; break;
        case 166: keyLow = 120; break;
        case 167: keyLow = 63; break;
        case 168: keyLow = 195; break;
        case 169: keyLow = 17; break;
        case 170: keyLow = 72; break;
        case 171: keyLow = 234; break;
        case 172: keyLow = 144; break;
        case 173: keyLow = 155; break;
        case 174: keyLow = 125; break;
        case 175: keyLow = 21; break;
        case 176: keyLow = 205; break;
        case 177: keyLow = 16; break;
        case 178: keyLow = 212; break;
        case 179: keyLow = 69; break;
        case 180: keyLow = 148; break;
        case 181: keyLow = 201; break;
        case 182: keyLow = 48; break;
        case 183: keyLow = 19; break;
        case 184: keyLow = 161; break;
        case 185: keyLow = 108; break;
        case 186: keyLow = 74; break;
        case 187: keyLow = 113; break;
        case 188: keyLow = 236; break;
        case 189: keyLow = 0; break;
        case 190: keyLow = 156; break;
        case 191: keyLow = 175; break;
        case 192: keyLow = 246; break;
        case 193: keyLow = 181; break;
        case 194: keyLow = 152; break;
        case 195: keyLow = 219; break;
        case 196: keyLow = 51; break;
        case 197: keyLow = 114; break;
        case 198: keyLow = 53; break;
        case 199: keyLow = 4; break;
        case 200: keyLow = 136; break;
        case 201: keyLow = 75; break;
        case 202: keyLow = 167; break;
        case 203: keyLow = 169; break;
        case 204: keyLow = 209; break;
        case 205: keyLow = 186; break;
        case 206: keyLow = 123; break;
        case 207: keyLow = 226; break;
        case 208: keyLow = 30; break;
        case 209: keyLow = 25; break;
        case 210: keyLow = 89; break;
        case 211: keyLow = 248; break;
        case 212: keyLow = 187; break;
        case 213: keyLow = 118; break;
        case 214: keyLow = 60; break;
        case 215: keyLow = 228; break;
        case 216: keyLow = 14; break;
        case 217: keyLow = 84; break;
        case 218: keyLow = 190; break;
        case 219: keyLow = 139; break;
        case 220: keyLow = 27; break;
        case 221: keyLow = 81; break;
        case 222: keyLow = 78; break;
        case 223: keyLow = 7; break;
        case 224: keyLow = 229; break;
        case 225: keyLow = 230; break;
        case 226: keyLow = 109; break;
        case 227: keyLow = 20; break;
        case 228: keyLow = 153; break;
        case 229: keyLow = 119; break;
        case 230: keyLow = 222; break;
        case 231: keyLow = 240; break;
        case 232: keyLow = 173; break;
        case 233: keyLow = 1; break;
        case 234: keyLow = 178; break;
        case 235: keyLow = 76; break;
        case 236: keyLow = 49; break;
        case 237: keyLow = 91; break;
        case 238: keyLow = 6; break;
        case 239: keyLow = 116; break;
        case 240: keyLow = 9; break;
        case 241: keyLow = 66; break;
        case 242: keyLow = 235; break;
        case 243: keyLow = 121; break;
        case 244: keyLow = 163; break;
        case 245: keyLow = 231; break;
        case 246: keyLow = 23; break;
        case 247: keyLow = 189; break;
        case 248: keyLow = 160; break;
        case 249: keyLow = 200; break;
        case 250: keyLow = 162; break;
        case 251: keyLow = 39; break;
        case 252: keyLow = 208; break;
        case 253: keyLow = 77; break;
        case 254: keyLow = 168; break;
        default: keyLow = 210; break;
      }

      int k = (salt2 & 0xff) - keyLow;
      if (k < 0) {
        k += 256;
      }

      int keyHigh = ((salt2 & 0xffff) >>> 8) - keyLow;
      if (keyHigh < 0) {
        keyHigh += 256;
      }
      for (int j = 0; j < buf.length; j++) {
        int salt3 = j % 2;
        switch (salt3) {
          case 0:
            buf[j] = (char) (buf[j] ^ k);
            k = (((k >>> 3) | (k << 5)) ^ buf[j]) & 0xFF;
            break;
          default:
            buf[j] = (char) (buf[j] ^ keyHigh);
            keyHigh = (((keyHigh >>> 3) | (keyHigh << 5)) ^ buf[j]) & 0xFF;
            break;
        }
      }
      decodedCache[i] = new String(buf).intern();
    }
    return decodedCache[i];
  }

}
