package com.lorlator.api.action.module;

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
import com.lorlator.api.ApiProcessor;
import com.lorlator.api.Request3;
import com.lorlator.api.SupportLevel;
import com.lorlator.api.action.ApiAction;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.ListCondition;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.api.meta.ActionCategory;
import com.lorlator.api.meta.ParameterConstraint;
import com.lorlator.api.meta.ParameterSpec;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.LocalizedTitle;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.EnrollmentState;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.LocalizedValue;
import com.lorlator.appl.catalog.access.EnrollmentPolicy;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.catalog.submission.SubstituteModule;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseMode;
import com.lorlator.appl.course.GradeBook;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.SessionQuery;
import com.lorlator.appl.eligibility.EnrollmentEligibility;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.enrollment.SectionItem;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.translation.Translation;
import com.lorlator.appl.translation.TranslationLoader;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RenderOptions;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearchService;
import com.lorlator.core.index.module.SearchType;
import com.lorlator.custom.t.approval.ApprovalCounter;
import com.lorlator.dao.appl.catalog.CreditHoursDao;
import com.lorlator.dao.appl.catalog.cache.CacheGuard;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.lookup.BatchLookup;
import com.lorlator.dao.lookup.LookupResult;
import com.lorlator.db.ClusterContext;
import com.lorlator.db.HierarchyQuery;
import com.lorlator.db.Query2;
import com.lorlator.net.ContentTypes2;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Messages;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.catalog.attributes.AttributeLoader;
import com.lorlator.view.catalog.attributes.DynamicAttributeView;
import com.lorlator.web.app.WebAppContext;
import com.lorlator.xml.NodeBuilder;
import com.lorlator.xml.XmlDates;
import com.lorlator.xml.XmlElementBuilder;

import java.net.URI;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.mail.internet.ContentType;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class LearningModuleDetail extends ApiAction {
	public static final String sharedKey;
	private Map<String, Enrollment> modulesById = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private Multimap<String, Course> entriesByLearningId = ArrayListMultimap.create();
	private SlotAllocator courseContext;
	private static boolean debugMode;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Builds the encoded string table from the packed source strings.
	static {
		String[] decoded = new String[70];
		int count = 0;
		String source = "";
		int length = "".length();
		setDebugMode(false);
		char chunkLength = '\u000e';
		int position = -1;
		chunks: while (true) {
			int key = 8;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				// a chunk of length 0 or 1 is decoded once before the bounds check
				boolean checkBounds = chars.length > 1;
				for (int index = 0; !checkBounds || index < chars.length; index++) {
					chars[index] = (char) (chars[index] ^ (key ^ chunkKey(index % 7)));
					checkBounds = true;
				}
				String value = new String(chars).intern();
				if (stage == 0) {
					decoded[count++] = value;
					if ((position += chunkLength) < length) {
						chunkLength = source.charAt(position);
					} else {
						break chunks;
					}
				} else {
					decoded[count++] = value;
					if ((position += chunkLength) < length) {
						chunkLength = source.charAt(position);
						continue chunks;
					}
					source = "";
					length = "".length();
					chunkLength = '\u0003';
					position = -1;
				}
				key = 5;
				position++;
				chunk = source.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		encodedStrings = decoded;
		decodedStrings = new String[70];
		sharedKey = decode(26268, 23554);
	}

	public LearningModuleDetail(WebAppContext webAppContext, ClusterContext clusterContext,
			ContextManager appContext) {
		super(webAppContext, clusterContext, appContext);
	}

	private void loadItemsInChunks(Request3 requestContext, String learningObjectIds, Module learningType) {
		boolean outcomeIsSet = isDebugMode();
		for (List<String> chunk : Iterables.partition(
				learningType == Module.PROGRAM ? collectLearningIds(requestContext, learningObjectIds)
						: Sets.newHashSet(new String[]{learningObjectIds}),
				1000)) {
			for (Map.Entry<String, LookupResult> lookupEntry : new BatchLookup(this.appContext,
					requestContext.connection).lookup(chunk).entrySet()) {
				this.modulesById.put(lookupEntry.getKey(), lookupEntry.getValue().getItem());
				this.entriesByLearningId.putAll(lookupEntry.getValue().getEntries());
				if (outcomeIsSet) {
					break;
				}
			}
			if (outcomeIsSet) {
				return;
			}
		}
	}

	private Set<String> collectLearningIds(Request3 requestContext, String epsLearningId) {
		Set<String> learningIds = Sets.newHashSet();
		learningIds.addAll(new HierarchyQuery(decode(26258, 6610))
				.parentColumn(decode(26285, 25668)).childColumn(decode(26281, 10891)).filter(
						Query2.builder().append(decode(26290, -15728)))
				.roots(Lists.newArrayList(new String[]{epsLearningId}))
				.collect(Lists.newArrayList(new String[]{epsLearningId}), requestContext.connection));
		return learningIds;
	}

	@Override
	protected ApiProcessor createProcessor() {
		return new LearningModuleProcessor(this);
	}

	@Override
	protected String getElementName() {
		return decode(26252, 25843);
	}

	@Override
	protected ActionCategory getCategory() {
		return ActionCategory.LEARNING_MODULE_ACTIONS;
	}

	@Override
	protected ImmutableList<ParameterSpec> getParameters() {
		return ImmutableList
				.of(new ParameterSpec(decode(26297, 10563), ParameterConstraint.of(true, ""), decode(26263, 11730)));
	}

	@Override
	protected ImmutableList<ContentType> getContentTypes() {
		return ImmutableList.of(ContentTypes2.xml());
	}

	@Override
	protected SupportLevel getSupportLevel() {
		return SupportLevel.SUPPORTED;
	}

	private Optional<User> findUser(Request3 requestContext) {
		return requestContext.userId.isPresent() ? Optional.of(this.appContext.getUserDao()
				.findById(requestContext.connection, (String) requestContext.userId.get()))
				: Optional.absent();
	}

	private static boolean hasFullAccess(Optional<User> optionalUser) {
		return optionalUser.isPresent() && ((User) optionalUser.get()).hasFullAccess();
	}

	private final XmlElementBuilder buildModuleNode(Request3 requestContext, Enrollment module) {
		boolean outcomeIsSet = isDebugMode();
		courseContext = new SlotAllocator(requestContext.connection);
		boolean modPublicContentLocked = outcomeIsSet;
		Optional<User> userRef = findUser(requestContext);
		LearningObject bundle = !userRef.isPresent()
				? module.getPrimaryBundle() : (LearningObject) LanguageBundleResolver
						.selectBundleForUser((User) userRef.get(),
				module.getLanguageBundles());
		ImmutableList.Builder<XmlElementBuilder> bean = ImmutableList.builder();
		bean.add(new XmlElementBuilder(decode(26297, 10563),
				module.getDisplayId()));
		bean.add(new XmlElementBuilder(decode(26293, -2522),
				bundle.getTitle()));
		bean.add(Enrollment.displayIdLink(requestContext.baseUri,
				module.getDisplayId()));
		bean.add(Enrollment.idLink(requestContext.baseUri,
				module.getId()));
		if (module.getExternalId() != null) {
			bean.add(new XmlElementBuilder(decode(26274, 10934),
					module.getExternalId()));
		}
		bean.addAll(
				new SingleCondition(decode(26240, 14414),
						Integer.valueOf(bundle.getLevelOverride() == null
								? module.getLevel()
								: bundle.getLevelOverride().getValue())).toElements());
		bean.addAll(getLearningTypeLabels(module.getLearningType(),
				getUserLocale(userRef)));
		bean.add(new XmlElementBuilder(decode(26324, 31907),
				(String) this.appContext.getCatalogConfig().getLookups().getStatusLabels()
						.get(Integer.valueOf(module.getStatusId()))));
		bean.add(new XmlElementBuilder(decode(26245, -15211),
				LanguageResolver.localizeOrFallback(this.appContext,
				Messages.resolve(getUserLocale(userRef),
						this.appContext),
				bundle.getLanguage())));
		bean.add(new SingleCondition(decode(26288, -28399),
				new Condition[]{}).toElement());
		bean.add(new XmlElementBuilder(decode(26276, -23846),
				bundle.getDescription()));
		bean.addAll(Lists.transform(
				ImmutableList.copyOf(bundle.getAttachments()), new AttachmentToElement(this)));
		bean.add(new XmlElementBuilder(decode(26241, 24536),
				module.getCategoryName()));
		bean.addAll(
				new SingleCondition(decode(26279, 7990),
						bundle.getKeywords()).toElements());
		bean.addAll(buildAttributeNodes(requestContext.connection, module,
				decode(26292, -20311), false));
		if (userRef.isPresent() && ((User) userRef.get()).hasFullAccess()) {
			bean.addAll(new SingleCondition(decode(26302, 10997),
					module.getNotes()).toElements());
		}
		bean.addAll(DynamicAttribute.listProperty(module,
				loadDynamicAttributes(requestContext.connection, userRef, AttributeScope.MODULE))
				.toElements());
		List<CourseSession> sessions = module.findSessions(new SessionQuery(this.appContext, userRef,
				requestContext.connection, bundle, courseContext));
		List sections = Collections.emptyList();
		if (module instanceof CourseContainer) {
			sections = ((CourseContainer) module).loadSections(requestContext.connection,
					Collections.emptyList(), (User) userRef.get(), bundle);
		}
		if (!(sessions.isEmpty() && sections.isEmpty())) {
			boolean collapseHeaderLeavingHeaderComplete = false;
			List<CourseSection> courseSections = FluentIterable.from(sections)
					.transform(new SectionLoader(this, module)).toList();
			for (CourseSession session : sessions) {
				CourseMode courseMode = session.getMode();
				if (!courseMode.isClassroom() && !courseMode.isBlended() && !courseMode.isOnline()) {
					collapseHeaderLeavingHeaderComplete = true;
					if (!modPublicContentLocked) {
						break;
					}
				}
				if (modPublicContentLocked) {
					break;
				}
			}
			for (CourseSection section : courseSections) {
				for (SectionItem item : section.getItems()) {
					Enrollment sessionEnrollment = getModule(requestContext.connection, item.getModuleId());
					if (sessionEnrollment != null && (sessionEnrollment instanceof CompositeEnrollment)) {
						CourseMode mode = ((CompositeEnrollment) sessionEnrollment).getSession(item.getSessionId())
								.getMode();
						if (!mode.isClassroom() && !mode.isBlended() && !mode.isOnline()) {
							collapseHeaderLeavingHeaderComplete = true;
							if (!modPublicContentLocked) {
								break;
							}
						}
					}
					if (modPublicContentLocked) {
						break;
					}
				}
				if (modPublicContentLocked) {
					break;
				}
			}
			Map<String, Translation> translationsCache = collapseHeaderLeavingHeaderComplete
					? new TranslationLoader(getAppContext(), requestContext.connection).loadAll()
					: Maps.newHashMap();
			EnrollmentEligibility enrollmentEligibility = new EnrollmentEligibility(requestContext.connection,
					getAppContext(), module, sessions, courseSections, userRef,
					getClusterContext().getConfig().countsPendingApprovals(), courseContext, this.modulesById,
					this.entriesByLearningId);
			for (CourseSession session : sessions) {
				bean.add(buildPrerequisiteNode(requestContext.baseUri, requestContext.connection,
						session, translationsCache, userRef, module,
						enrollmentEligibility));
				if (modPublicContentLocked) {
					break;
				}
			}
			for (CourseSection section : courseSections) {
				bean.add(buildSectionNode(requestContext.baseUri, requestContext.connection, section,
						translationsCache, userRef, enrollmentEligibility));
				if (modPublicContentLocked) {
					break;
				}
			}
		}
		if (!(module.getLearningType().isExternal() || module.getEvaluation() == null)) {
			ImmutableList<SingleCondition> details = ImmutableList.of();
			if (module.isEvaluationAvailable(requestContext.connection)) {
				details = ImmutableList.of(new SingleCondition(decode(26323, -20538)));
			}
			bean.add(new SingleCondition(decode(26301, -22623), details).toElement());
		}
		List<Expression> moduleDeps = new ArrayList<>();
		for (String depId : bundle.getDependencies()) {
			if (!StringUtils.isBlank(depId)) {
				moduleDeps.add(Expression.ofCall(depId, new NameValuePair[0]));
			}
			if (modPublicContentLocked) {
				break;
			}
		}
		bean.addAll(new ListCondition(decode(26327, -26486), decode(26249, 31481), moduleDeps).toElements());
		Collection<Collection<Prerequisite>> prereqGroups = new TreeMap(Multimaps.index(
				loadPrerequisites(this.appContext,
				requestContext.connection, module, (String) requestContext.userId.orNull()),
				new PrerequisiteGroupKey(this))
				.asMap()).values();
		for (Collection<Prerequisite> prereqBatch : prereqGroups) {
			ImmutableList.Builder<Expression> term = ImmutableList.builder();
			for (Prerequisite prereq : prereqBatch) {
				term.add(Expression.ofTerms(prereq.valueOfSubstitutes(requestContext.baseUri,
						module.getId(), module.getDisplayId())));
				if (modPublicContentLocked) {
					break;
				}
			}
			Prerequisite prereq = (Prerequisite) prereqBatch.iterator().next();
			bean.addAll(new SingleCondition(decode(26298, -5487),
					new SingleCondition(decode(26261, 31876),
							prereq.isUseAndPrereqBusinessLogic() ? decode(26253, 21010)
									: decode(26294, 13972)),
					new SingleCondition(decode(26266, -28460),
							prereq.getCheckType().code),
					new ListCondition(decode(26252, 25843), decode(26247, 23952),
							term.build())).toElements());
			if (modPublicContentLocked) {
				break;
			}
		}
		if (canEditModule(userRef, requestContext.connection, module.getId())) {
			addOwnerInfo(module, requestContext.connection, bean);
		}
		return new XmlElementBuilder(decode(26252, 25843), bean.build());
	}

	private List<Prerequisite> loadPrerequisites(ContextManager session, Connection conn, Enrollment module,
			String epsId) {
		List<Prerequisite> enrollments = module.getPrerequisites();
		PermittedObjectPool pool = session.getPermittedObjects(epsId, conn);
		attachSubstitutes(session, conn, enrollments,
				new CacheGuard(session, conn).loadRules(pool, ObjectType.PERSON_EQUIVALENCY_RULE_TARGET));
		return enrollments;
	}

	private void attachSubstitutes(ContextManager session, Connection conn, List<Prerequisite> prereqs,
			List<Batch> batches) {
		boolean outcomeIsSet = isProductionMode();
		Multimap<String, Prerequisite> prereqsByTarget = HashMultimap.create();
		boolean productionMode = outcomeIsSet;
		Multimap<String, String> substituteIdsByTarget = HashMultimap.create();
		Iterator<Batch> it = batches.iterator();
		while (it.hasNext()) {
			Batch batch = it.next();
			boolean match = false;
			Iterator<Prerequisite> it2 = prereqs.iterator();
			while (it2.hasNext()) {
				Prerequisite prereq = it2.next();
				if (batch.getLearningId().equals(prereq.getLearningId())) {
					if (!match) {
						substituteIdsByTarget.putAll(batch.getTargetId(), batch.getSubstituteIds());
					}
					match = true;
					prereqsByTarget.put(batch.getTargetId(), prereq);
				}
				if (!productionMode) {
					break;
				}
			}
			if (!productionMode) {
				break;
			}
		}
		if (!prereqsByTarget.isEmpty()) {
			Map<String, LearningObjectSearchResult> searchResultsById = new LearningObjectSearchService(
					session).findResultsByIds(SearchType.PREREQUSITE_SUBSTITUTE,
					Sets.newHashSet(substituteIdsByTarget.values()), FailoverMode.RESULT_NOT_FOUND, conn);
			Multimap<String, SubstituteModule> substitutePrereqs = HashMultimap.create();
			for (Map.Entry<String, String> map : substituteIdsByTarget.entries()) {
				String sourceId = map.getValue();
				LearningObjectSearchResult result = searchResultsById.get(sourceId);
				String targetId = map.getKey();
				substitutePrereqs.put(targetId, new SubstituteModule(targetId, sourceId,
						result.getDisplayId(), result.getTitle(), result.getLearningType()));
				if (!productionMode) {
					break;
				}
			}
			for (Map.Entry<String, Prerequisite> map : prereqsByTarget.entries()) {
				String target = map.getKey();
				Prerequisite p = map.getValue();
				Iterator<SubstituteModule> it3 = substitutePrereqs.get(target).iterator();
				while (it3.hasNext()) {
					p.addSubstituteModule(it3.next());
					if (!productionMode) {
						break;
					}
				}
				if (!productionMode) {
					return;
				}
			}
		}
	}

	private boolean canEditModule(Optional<User> userRef, Connection conn, String epsId) {
		boolean permitted = false;
		if (!userRef.isPresent()) {
			return false;
		}
		String userId = ((User) userRef.get()).getUserId();
		if (hasFullAccess(userRef)) {
			return true;
		}
		if (this.appContext.getRoleService().forUser((User) userRef.get()).hasPermission(Permission.MODULE_EDITOR)
				&& this.appContext.getPermittedObjects(userId, conn).contains(ObjectType.LEARNING_OBJECT, epsId)) {
			permitted = true;
		}
		return permitted;
	}

	private void addOwnerInfo(Enrollment module, Connection conn,
			ImmutableList.Builder<XmlElementBuilder> aggregator) {
		String ownerId = module.getPolicyId();
		if (Validate.isBlank(ownerId)) {
			ownerId = decode(26250, -26216);
		}
		EnrollmentPolicy policy = this.appContext.getPolicyService().findPolicy(conn, ownerId);
		aggregator.add(new SingleCondition(decode(26256, -9182),
				new SingleCondition(decode(26297, 10563), policy.getPolicyId()),
				new SingleCondition(decode(26283, 25700), policy.getName())).toElement());
	}

	private static Locale getUserLocale(Optional<User> userRef) {
		return userRef.isPresent() ? ((User) userRef.get()).getLocale() : Locale.getDefault();
	}

	private static Map<String, String> toStringMap(Map<String, Translation> translations) {
		return Maps.transformValues(translations, new TranslationText());
	}

	private final Enrollment getModule(Connection conn, String id) {
		return this.modulesById.get(id);
	}

	private final XmlElementBuilder buildPrerequisiteNode(URI baseURL, Connection conn, CourseSession session,
			Map<String, Translation> translationsCache, Optional<User> userRef, Enrollment contextModule,
			EnrollmentEligibility contextModuleEligibility) {
		return new XmlElementBuilder(decode(26242, 21784),
				buildPrerequisiteEntries(decode(26297, 10563), baseURL, conn, session, translationsCache, userRef,
						contextModule,
						contextModuleEligibility.getUserRef().isPresent()
								? Boolean.valueOf(contextModuleEligibility.canEnrollSession(session)) : null));
	}

	private final XmlElementBuilder buildSectionNode(URI baseURL, Connection conn, CourseSection section,
			Map<String, Translation> translationsCache, Optional<User> userRef,
			EnrollmentEligibility contextModuleEligibility) {
		boolean outcomeIsSet = isDebugMode();
		ImmutableList.Builder<XmlElementBuilder> cond = ImmutableList.builder();
		cond.add(new XmlElementBuilder(decode(26297, 10563),
				section.getId()));
		boolean debug = outcomeIsSet;
		cond.addAll(new SingleCondition(decode(26280, 14113),
				section.getStatus().toString()).toElements());
		for (SectionItem item : section.getItems()) {
			cond.add(buildItemNode(baseURL, conn, item, translationsCache, userRef));
			if (debug) {
				break;
			}
		}
		UrlBuilder launchUrl = new UrlBuilder(baseURL.resolve(decode(26265, 31053)).toString(),
				new NameValuePair(decode(26264, 29354), decode(26278, -7595)),
				new NameValuePair(decode(26267, -1604), section.getId()),
				new NameValuePair(decode(26248, 26983), section.getCourseId()),
				new NameValuePair(decode(26277, -13089), section.getId()),
				new NameValuePair(decode(26251, 26253), Module.PROGRAM.getKey()),
				new NameValuePair(decode(26296, 8067),
						Values.booleanToText(false)));
		NameValuePair launchAction = new NameValuePair(decode(26322, 23137),
				decode(26287, -19044));
		cond.add(new XmlElementBuilder(decode(26282, -8923),
				ImmutableList.of(launchAction, new NameValuePair(decode(26257, -26856),
						decode(26260, -21992)),
						new NameValuePair(decode(26291, -24048), launchUrl.toString())),
				ImmutableList.of()));
		Boolean permittedEnroll = contextModuleEligibility.getUserRef().isPresent()
				? Boolean.valueOf(contextModuleEligibility.canEnrollSection(section)) : null;
		if (permittedEnroll != null) {
			cond.add(new XmlElementBuilder(decode(26259, 23795),
					String.valueOf(contextModuleEligibility.canEnrollSection(section))));
		}
		cond.addAll(new SingleCondition(decode(26295, -31214),
				section.getId()).toElements());
		cond.addAll(new SingleCondition(decode(26254, -27725),
				Float.valueOf(section.getWeight())).toElements());
		addDurationInfo(conn, section, cond);
		cond.addAll(buildAttributeNodes(conn, section, decode(26289, 18443), true));
		cond.addAll(buildDynamicSessionNodes(conn, section, userRef));
		return new XmlElementBuilder(decode(26242, 21784), cond.build());
	}

	private final XmlElementBuilder buildItemNode(URI baseURL, Connection conn, SectionItem element,
			Map<String, Translation> translationsCache, Optional<User> userRef) {
		ImmutableList.Builder<XmlElementBuilder> cond = ImmutableList.builder();
		cond.add(new XmlElementBuilder(decode(26297, 10563),
				element.getDisplayId()));
		cond.add(new XmlElementBuilder(decode(26293, -2522),
				element.getTitle()));
		cond.add(Enrollment.displayIdLink(baseURL, element.getDisplayId()));
		cond.add(Enrollment.idLink(baseURL, element.getModuleId()));
		cond.addAll(getLearningTypeLabels(element.getLearningType(), getUserLocale(userRef)));
		Enrollment module = getModule(conn, element.getModuleId());
		if (module instanceof CompositeEnrollment) {
			cond.addAll(buildPrerequisiteEntries(decode(26284, -7929), baseURL, conn,
					((CompositeEnrollment) module).getSession(element.getSessionId()), translationsCache, userRef,
					module, null));
		}
		return new XmlElementBuilder(decode(26252, 25843), cond.build());
	}

	private static Iterable<XmlElementBuilder> getLearningTypeLabels(Module type, Locale userLocale) {
		return Iterables.concat(
				new SingleCondition(decode(26257, -26856), type.code).toElements(),
				new SingleCondition(decode(26286, -3770),
						type.getLabel(userLocale)).toElements());
	}

	private final ImmutableList<XmlElementBuilder> buildPrerequisiteEntries(String nodeName, URI baseURL,
			Connection conn, CourseSession courseSession, Map<String, Translation> translationsCache,
			Optional<User> userRef, Enrollment contextModule, Boolean permittedEnroll) {
		ImmutableList.Builder<XmlElementBuilder> cond = ImmutableList.builder();
		boolean outcomeIsSet = isDebugMode();
		cond.addAll(new SingleCondition(nodeName, courseSession.getId()).toElements());
		boolean debug = outcomeIsSet;
		cond.addAll(new SingleCondition(decode(26280, 14113),
				courseSession.getStatus().toString()).toElements());
		if (courseSession.getEnrollmentPeriod().start.isPresent()) {
			cond.add(new XmlElementBuilder(decode(26275, -28094),
					XmlDates.formatXsdDate((Date) courseSession.getEnrollmentPeriod().start.get(),
							courseSession.getTimeZone())));
		}
		if (courseSession.getEnrollmentPeriod().end.isPresent()) {
			cond.add(new XmlElementBuilder(decode(26255, -3482),
					XmlDates.formatXsdDate((Date) courseSession.getEnrollmentPeriod().end.get(),
							courseSession.getTimeZone())));
		}
		String credits = "";
		LocalizedValue creditHoursText = new CreditHoursDao(conn)
				.find(courseSession.getCreditTypeId());
		if (creditHoursText != null) {
			credits = creditHoursText.getDefaultValue();
		}
		cond.add(new XmlElementBuilder(decode(26303, -2169), credits));
		for (UserName trainer : courseSession.getTrainers().values()) {
			if (trainer != null) {
				cond.add(new XmlElementBuilder(decode(26270, 2138), getNameParts(trainer)));
			}
			if (debug) {
				break;
			}
		}
		cond.add(new XmlElementBuilder(decode(26271, 5614), Strings.nullToEmpty(courseSession.getVenue())));
		cond.add(new XmlElementBuilder(decode(26269, 837),
				Strings.nullToEmpty(courseSession.getLocationText(
						Messages.forLocale(getUserLocale(userRef)),
						toStringMap(translationsCache)))));
		cond.addAll(Condition.of(decode(26243, 26983),
				(Expression) courseSession.getMode().describe(translationsCache)
						.orElse(null))
				.toElements());
		if (courseSession.getSessionPeriod().start.isPresent()) {
			cond.add(new XmlElementBuilder(decode(26326, -19153),
					XmlDates.formatXsdDate((Date) courseSession.getSessionPeriod().start.get(),
							courseSession.getTimeZone())));
		}
		if (courseSession.getSessionPeriod().end.isPresent()) {
			cond.add(new XmlElementBuilder(decode(26244, -29876),
					XmlDates.formatXsdDate((Date) courseSession.getSessionPeriod().end.get(),
							courseSession.getTimeZone())));
		}
		if (courseSession.showsSeats(conn)) {
			int freeSlots = courseSession.getAvailableSeats(this.courseContext);
			if (this.clusterContext.getConfig().countsPendingApprovals() && contextModule.requiresApproval()
					&& courseSession.getEnrollmentState() != EnrollmentState.ACTIVE_AND_PENDING_APPROVAL) {
				freeSlots = ApprovalCounter.differenceOrZero(freeSlots,
						ApprovalCounter.countPending(this.appContext.getCatalogConfig(), conn,
								contextModule.getId(), courseSession.getId()));
			}
			cond.add(new XmlElementBuilder(decode(26300, -18712),
					Integer.toString(freeSlots)));
		}
		if (permittedEnroll != null) {
			cond.add(new XmlElementBuilder(decode(26259, 23795), String.valueOf(permittedEnroll)));
		}
		cond.addAll(buildAttributeNodes(conn, courseSession, decode(26289, 18443), true));
		cond.add(new XmlElementBuilder(decode(26325, -22132),
				courseSession.getPrice().getAmount()));
		UrlBuilder launchUrl = new UrlBuilder(baseURL.resolve(decode(26265, 31053)).toString(),
				new NameValuePair(decode(26264, 29354), decode(26278, -7595)),
				new NameValuePair(decode(26267, -1604), courseSession.getId()),
				new NameValuePair(decode(26296, 8067), ""),
				new NameValuePair(decode(26248, 26983), courseSession.getCourseId()),
				new NameValuePair(decode(26251, 26253), courseSession.getLearningType().getKey()));
		NameValuePair launchAction = new NameValuePair(decode(26322, 23137),
				decode(26287, -19044));
		cond.add(new XmlElementBuilder(decode(26282, -8923),
				ImmutableList.of(launchAction, new NameValuePair(decode(26257, -26856),
						decode(26260, -21992)),
						new NameValuePair(decode(26291, -24048), launchUrl.toString())),
				ImmutableList.of()));
		cond.add(new XmlElementBuilder(decode(26295, -31214),
				courseSession.getSessionCode()));
		if (courseSession.getLearningType().hasEquivalencies()) {
			List<Course> entries = Validate.isEmpty(this.entriesByLearningId.get(courseSession.getId()))
					? new AssignmentLoader(conn).loadForSession(courseSession.getId())
					: Lists.newArrayList(this.entriesByLearningId.get(courseSession.getId()));
			cond.addAll(buildEquivalencyNodes(entries, translationsCache));
		}
		addDurationInfo(conn, courseSession, cond);
		cond.addAll(buildDynamicSessionNodes(conn, courseSession, userRef));
		return cond.build();
	}

	private List<XmlElementBuilder> buildEquivalencyNodes(List<Course> entries,
			Map<String, Translation> translationsCache) {
		boolean outcomeIsSet = isDebugMode();
		List<XmlElementBuilder> data = Lists.newArrayList();
		boolean debug = outcomeIsSet;
		for (Course entry : entries) {
			ImmutableList.Builder<XmlElementBuilder> cond = ImmutableList.builder();
			cond.addAll(Condition.of(decode(26275, -28094), EKPDate
					.nullIfToBeConfirmed(entry.getStartDate()), entry.getTimeZone()).toElements());
			cond.addAll(Condition.of(decode(26255, -3482), EKPDate
					.nullIfToBeConfirmed(entry.getEndDate()), entry.getTimeZone()).toElements());
			if (!Validate.isBlank(entry.getLocation())) {
				cond.add(new XmlElementBuilder(decode(26269, 837), entry.getLocation()));
			}
			String sourceName = null;
			if (!(Validate.isBlank(entry.getTranslationKey())
					|| !translationsCache.containsKey(entry.getTranslationKey()))) {
				sourceName = translationsCache.get(entry.getTranslationKey()).displayName;
			}
			if (!(Validate.isBlank(entry.getTranslationKey()) || Validate.isBlank(sourceName))) {
				SingleCondition translationIdCondition = new SingleCondition(
						decode(26299, 27428), new Condition[]{});
				cond.add(new SingleCondition(decode(26243, 26983),
						new SingleCondition(decode(26297, 10563),
								entry.getTranslationKey()),
						translationIdCondition).toElement());
			}
			data.add(new XmlElementBuilder(decode(26273, 23560), cond.build()));
			if (debug) {
				break;
			}
		}
		return data;
	}

	private void addDurationInfo(Connection conn, CourseItem courseSession,
			ImmutableList.Builder<XmlElementBuilder> cond) {
		GradeBook modulePolicy = courseSession.getCompletionSettings().getGradeBook();
		if (modulePolicy.hasExpiryDate()) {
			cond.add(new XmlElementBuilder(decode(26272, -14142),
					new DateTime(modulePolicy.getExpiryDate()).toString()));
		}
		if (modulePolicy.hasValidityPeriod()) {
			cond.add(new XmlElementBuilder(decode(26262, -804),
					Days.days(modulePolicy.getValidityDays().intValue()).toString()));
		}
	}

	private ImmutableList<XmlElementBuilder> buildAttributeNodes(Connection conn, CatalogEntry courseSession,
			String loStructuralType, boolean showPrerequisites) {
		ImmutableList.Builder<XmlElementBuilder> cond = ImmutableList.builder();
		LocalizedTitle mpr = courseSession.loadLocalizedTitle(this.appContext, conn);
		if (!(mpr == null || mpr.getTitle() == null)) {
			cond.addAll(new SingleCondition(loStructuralType, mpr.getTitle().getText()).toElements());
			if (showPrerequisites) {
				if (!Validate.isBlank(mpr.getDescription())) {
					cond.addAll(new SingleCondition(decode(26246, -22418),
							mpr.getDescription()).toElements());
				}
			}
		}
		return cond.build();
	}

	private ImmutableList<XmlElementBuilder> buildDynamicSessionNodes(Connection conn, CourseItem element,
			Optional<User> userRef) {
		return new DynamicAttributeView(element, true, null, null)
				.withAttributes(loadDynamicAttributes(conn, userRef, AttributeScope.SESSION)).toElements();
	}

	private static Iterable<? extends NodeBuilder> getNameParts(UserName name) {
		return name.getFormat().toNodes();
	}

	@Override
	protected final boolean allowsAnonymousAccess() {
		return false;
	}

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	private List<DynamicAttribute> loadDynamicAttributes(Connection conn, Optional<User> userRef,
			AttributeScope scope) {
		if (!userRef.isPresent()) {
			return Collections.emptyList();
		}
		List<DynamicAttribute> attributes = this.appContext.getCatalogConfig().loadAttributes(scope, conn, false)
				.getAttributes();
		return ((User) userRef.get()).hasFullAccess() ? attributes
				: AttributeLoader.filterVisible(conn, this.appContext, (User) userRef.get(),
						attributes, scope);
	}

	static ContextManager contextOf(LearningModuleDetail detail) {
		return detail.appContext;
	}

	static void loadItemsFor(LearningModuleDetail detail, Request3 requestContext, String learningObjectId,
			Module learningType) {
		detail.loadItemsInChunks(requestContext, learningObjectId, learningType);
	}

	static Enrollment moduleFor(LearningModuleDetail detail, Connection conn, String id) {
		return detail.getModule(conn, id);
	}

	static ContextManager sessionContextOf(LearningModuleDetail detail) {
		return detail.appContext;
	}

	static RenderOptions renderFor(LearningModuleDetail detail, Request3 requestContext) {
		return detail.render(requestContext);
	}

	static XmlElementBuilder moduleNodeFor(LearningModuleDetail detail, Request3 requestContext,
			Enrollment module) {
		return detail.buildModuleNode(requestContext, module);
	}

	public static void setDebugMode(boolean debugMode) {
		LearningModuleDetail.debugMode = debugMode;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static boolean isProductionMode() {
		if (!isDebugMode()) {
			return true;
		}
		return false;
	}

	// Key applied to a character of a packed chunk, by position within the chunk.
	private static int chunkKey(int position) {
		switch (position) {
			case 0:
				return 11;
			case 1:
				return 108;
			case 2:
				return 137;
			case 3:
				return 25;
			case 4:
				return 219;
			case 5:
				return 159;
			default:
				return 64;
		}
	}

	// Decodes and caches the table entry selected by the first argument.
	private static String decode(int index, int key) {
		int slot = (index ^ 0x6696) & 0xffff;
		if (decodedStrings[slot] == null) {
			char[] chars = encodedStrings[slot].toCharArray();
			int seed = seedFor(chars[0] & 0xff);
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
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
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}

	// Seed derived from the first character of an encoded entry.
	private static int seedFor(int first) {
		switch (first) {
			case 0: return 222;
			case 1: return 163;
			case 2: return 241;
			case 3: return 138;
			case 4: return 141;
			case 5: return 44;
			case 6: return 56;
			case 7: return 140;
			case 8: return 119;
			case 9: return 14;
			case 10: return 211;
			case 11: return 179;
			case 12: return 151;
			case 13: return 39;
			case 14: return 96;
			case 15: return 98;
			case 16: return 190;
			case 17: return 158;
			case 18: return 176;
			case 19: return 5;
			case 20: return 216;
			case 21: return 43;
			case 22: return 46;
			case 23: return 144;
			case 24: return 37;
			case 25: return 233;
			case 26: return 94;
			case 27: return 214;
			case 28: return 129;
			case 29: return 100;
			case 30: return 121;
			case 31: return 123;
			case 32: return 31;
			case 33: return 167;
			case 34: return 82;
			case 35: return 114;
			case 36: return 58;
			case 37: return 155;
			case 38: return 21;
			case 39: return 238;
			case 40: return 80;
			case 41: return 134;
			case 42: return 48;
			case 43: return 49;
			case 44: return 202;
			case 45: return 84;
			case 46: return 51;
			case 47: return 212;
			case 48: return 92;
			case 49: return 247;
			case 50: return 203;
			case 51: return 13;
			case 52: return 53;
			case 53: return 99;
			case 54: return 75;
			case 55: return 66;
			case 56: return 78;
			case 57: return 252;
			case 58: return 223;
			case 59: return 178;
			case 60: return 2;
			case 61: return 172;
			case 62: return 186;
			case 63: return 131;
			case 64: return 195;
			case 65: return 164;
			case 66: return 136;
			case 67: return 245;
			case 68: return 85;
			case 69: return 47;
			case 70: return 135;
			case 71: return 109;
			case 72: return 101;
			case 73: return 182;
			case 74: return 89;
			case 75: return 254;
			case 76: return 88;
			case 77: return 227;
			case 78: return 60;
			case 79: return 147;
			case 80: return 156;
			case 81: return 112;
			case 82: return 234;
			case 83: return 63;
			case 84: return 206;
			case 85: return 76;
			case 86: return 36;
			case 87: return 209;
			case 88: return 20;
			case 89: return 157;
			case 90: return 217;
			case 91: return 12;
			case 92: return 69;
			case 93: return 181;
			case 94: return 91;
			case 95: return 105;
			case 96: return 86;
			case 97: return 145;
			case 98: return 30;
			case 99: return 35;
			case 100: return 249;
			case 101: return 113;
			case 102: return 67;
			case 103: return 215;
			case 104: return 25;
			case 105: return 61;
			case 106: return 125;
			case 107: return 184;
			case 108: return 0;
			case 109: return 29;
			case 110: return 219;
			case 111: return 68;
			case 112: return 246;
			case 113: return 244;
			case 114: return 220;
			case 115: return 116;
			case 116: return 115;
			case 117: return 74;
			case 118: return 243;
			case 119: return 122;
			case 120: return 185;
			case 121: return 225;
			case 122: return 65;
			case 123: return 235;
			case 124: return 81;
			case 125: return 27;
			case 126: return 224;
			case 127: return 126;
			case 128: return 34;
			case 129: return 191;
			case 130: return 108;
			case 131: return 15;
			case 132: return 52;
			case 133: return 188;
			case 134: return 19;
			case 135: return 17;
			case 136: return 16;
			case 137: return 201;
			case 138: return 73;
			case 139: return 133;
			case 140: return 171;
			case 141: return 183;
			case 142: return 231;
			case 143: return 162;
			case 144: return 7;
			case 145: return 42;
			case 146: return 165;
			case 147: return 210;
			case 148: return 137;
			case 149: return 199;
			case 150: return 4;
			case 151: return 208;
			case 152: return 90;
			case 153: return 248;
			case 154: return 11;
			case 155: return 10;
			case 156: return 218;
			case 157: return 221;
			case 158: return 83;
			case 159: return 143;
			case 160: return 72;
			case 161: return 177;
			case 162: return 159;
			case 163: return 3;
			case 164: return 250;
			case 165: return 149;
			case 166: return 50;
			case 167: return 232;
			case 168: return 239;
			case 169: return 45;
			case 170: return 28;
			case 171: return 154;
			case 172: return 193;
			case 173: return 120;
			case 174: return 54;
			case 175: return 40;
			case 176: return 204;
			case 177: return 236;
			case 178: return 150;
			case 179: return 71;
			case 180: return 189;
			case 181: return 33;
			case 182: return 93;
			case 183: return 18;
			case 184: return 23;
			case 185: return 213;
			case 186: return 132;
			case 187: return 70;
			case 188: return 146;
			case 189: return 255;
			case 190: return 142;
			case 191: return 253;
			case 192: return 59;
			case 193: return 197;
			case 194: return 103;
			case 195: return 128;
			case 196: return 26;
			case 197: return 110;
			case 198: return 77;
			case 199: return 117;
			case 200: return 124;
			case 201: return 152;
			case 202: return 139;
			case 203: return 107;
			case 204: return 41;
			case 205: return 174;
			case 206: return 79;
			case 207: return 228;
			case 208: return 130;
			case 209: return 169;
			case 210: return 9;
			case 211: return 198;
			case 212: return 194;
			case 213: return 38;
			case 214: return 200;
			case 215: return 111;
			case 216: return 242;
			case 217: return 62;
			case 218: return 127;
			case 219: return 55;
			case 220: return 170;
			case 221: return 118;
			case 222: return 196;
			case 223: return 173;
			case 224: return 237;
			case 225: return 153;
			case 226: return 32;
			case 227: return 205;
			case 228: return 251;
			case 229: return 106;
			case 230: return 180;
			case 231: return 148;
			case 232: return 104;
			case 233: return 240;
			case 234: return 24;
			case 235: return 175;
			case 236: return 8;
			case 237: return 22;
			case 238: return 102;
			case 239: return 95;
			case 240: return 168;
			case 241: return 207;
			case 242: return 1;
			case 243: return 192;
			case 244: return 87;
			case 245: return 161;
			case 246: return 6;
			case 247: return 187;
			case 248: return 97;
			case 249: return 229;
			case 250: return 160;
			case 251: return 57;
			case 252: return 64;
			case 253: return 166;
			case 254: return 226;
			default: return 230;
		}
	}
}
