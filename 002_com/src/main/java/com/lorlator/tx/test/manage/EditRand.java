package com.lorlator.tx.test.manage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.advert.QuestionSelector;
import com.lorlator.appl.assessment.AccessChecker;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.assessment.IdOrderSet;
import com.lorlator.appl.assessment.BundleLoader;
import com.lorlator.appl.ar.assessment.GradingPolicy;
import com.lorlator.appl.ar.assessment.QuestionLoader;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.QuestionPoolHelper;
import com.lorlator.appl.attributes.RotationPolicy;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.language.LanguageBundle;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermissionMaps;
import com.lorlator.appl.settings.Permission;
import com.lorlator.core.CacheRefresher;
import com.lorlator.core.UserSession;
import com.lorlator.dao.access.AccessDao;
import com.lorlator.dao.question.QuestionCountDao;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.QueryParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assessment.randomization.RandomizationEditView;
import com.lorlator.view.assessment.randomization.RandomizationView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class EditRand implements Transaction {

	public final static String  COUNT_PARAM;

	public final static String  QUESTION_ID_PARAM;

	public static final String  ORDER_PARAM;

	public static final String  SORT_PARAM;

	public static final String  PARAM_SUFFIX;

	public static final String  ITEM_PREFIX;

	public final static String  SCORE_PARAM;

	@Override
	public final void execute(final TransactionContext p_ctx) throws SQLException {
		final String c = Guard.flag();
		boolean showResults = false;
		if (p_ctx.getStringParameter(decodeString(
				19873,
				8271)) != null && p_ctx.getStringParameter(decodeString(
						19873,
						8271)).equals("")) {
			showResults = true;
		}
		if (showResults) {
			showEditor(p_ctx);
			if (c == null) {
				return;
			}
		}
		buildEditView(p_ctx);
	}

	private final void showEditor(final TransactionContext p_ctx) throws SQLException {
		final String examId = p_ctx.getStringParameter(decodeString(
				19880,
				-1358));
		final int examVersion = p_ctx.getIntParameter(decodeString(
				19876,
				-24612));
		final int session = p_ctx.getIntParameter(QUESTION_ID_PARAM);
		final ContextManager appContext = p_ctx.getContextManager().getAppContext();
		final Connection conn = p_ctx.getConnection();
		final ExamDefinition exam = ExamDefinition.load(
				conn,
				examId);
		Timestamp examStamp = null;
		if (exam.getLastModified() != null) {
			examStamp = new Timestamp(exam.getLastModified().getTime());
		}
		final List<GradingPolicy> exQuestions = loadQuestions(
				conn,
				appContext,
				examStamp,
				examId,
				examVersion);
		final List<String> order = new ArrayList<>();
		final List<String> sort = new ArrayList<>();
		collectOrderedSelections(
				p_ctx,
				order,
				sort);
		final String[] initSelected = order.toArray(new String[order.size()]);
		final String[] initScores = sort.toArray(new String[sort.size()]);
		final UserSession userSession = p_ctx.getUserSession();
		final boolean showCriteriaEditor = canAccessEditor(
				p_ctx,
				conn,
				userSession,
				examId) && hasCriteriaEditorPermission(userSession);
		p_ctx.setView(new RandomizationEditView(
				examVersion,
				examId,
				initSelected,
				initScores,
				exQuestions,
				session,
				showCriteriaEditor));
	}

	private boolean canAccessEditor(
			final TransactionContext p_ctx,
			final Connection conn,
			final UserSession userSession,
			final String examId) {
		return AccessChecker.canEdit(
				conn,
				userSession,
				examId,
				p_ctx);
	}

	private boolean hasCriteriaEditorPermission(final UserSession userSession) {
		return userSession.getPermissions().has(Permission.EXAM_CRITERIA_EDITOR);
	}

	private final void buildEditView(final TransactionContext p_ctx) throws SQLException {
		final String c = Guard.flag();
		final Connection conn = p_ctx.getConnection();
		final ContextManager appContext = p_ctx.getContextManager().getAppContext();
		final CacheRefresher cache = p_ctx.getUserSession().getCacheRefresher(p_ctx.getConnection());
		final List<Integer> lstQuestions = new ArrayList<Integer>();
		final List<Integer> lstOrder = new ArrayList<Integer>();
		final String examId = p_ctx.getStringParameter(decodeString(
				19880,
				-1358));
		final int examVersion = p_ctx.getIntParameter(decodeString(
				19876,
				-24612));
		final boolean noQuestions = p_ctx.getStringParameter(decodeString(
				19888,
				29834)) == null;
		int session = p_ctx.getIntParameter(QUESTION_ID_PARAM);
		int retries = 3;
		int cacheKey = cache.getPoolId(retries);
		// -666 means the request carries no explicit positions
		boolean readPositions = p_ctx.getIntParameter(decodeString(
				19877,
				3885),
				-666) != -666;
		if (!readPositions) {
			// -999: no pool resolved yet, retry with a lower level
			while ((cacheKey == -999) && (--retries > 0 || c != null)) {
				cacheKey = cache.getPoolId(retries);
				if (c != null) {
					readPositions = true;
					break;
				}
			}
		}
		if (readPositions) {
			final List<Integer> lst = new ArrayList<Integer>();
			for (int x = 0; x < 15; x++) {
				lst.add(p_ctx.getIntParameter(
						ITEM_PREFIX + x,
						-1));
				if (c != null) {
					break;
				}
			}
			cacheKey = lst.get(session);
			// -2 marks a removed position; fall back to the previous one
			if (cacheKey == -2) {
				if (session > 0) {
					session--;
					cacheKey = lst.get(session);
				}
			}
		}
		final Timestamp examStamp;
		final ExamDefinition exam = ExamDefinition.load(
				conn,
				examId);
		if (exam.getLastModified() == null) {
			examStamp = null;
		} else {
			examStamp = new Timestamp(exam.getLastModified().getTime());
		}
		final List<GradingPolicy> exQuestions = loadQuestions(
				conn,
				appContext,
				examStamp,
				examId,
				examVersion);
		if (noQuestions) {
			loadBundleLists(
					conn,
					examId,
					examVersion,
					lstQuestions,
					lstOrder);
		}
		final List<RotationPolicy> nodes = new ArrayList<RotationPolicy>();
		QuestionPoolHelper.collectAncestors(
				nodes,
				cacheKey,
				conn,
				appContext.getPoolCache());
		nodes.add(new RotationPolicy(
				-1));
		final QuestionSelector qs = new QuestionSelector(
				p_ctx.getConnection(),
				p_ctx.getUserSession(),
				nodes,
				p_ctx.assignmentOrNull().isUnrestricted(),
				appContext);
		final List<GradingPolicy> prunedList = filterPermitted(
				conn,
				exQuestions,
				p_ctx);
		final PermissionMaps permMaps = p_ctx.getUserSession().getPermissionResolver().resolve(
				p_ctx.getPermittedObjectPool(),
				conn,
				ObjectType.QUESTION_POOL,
				true);
		final Map assignedPoolsMap = permMaps.getAssigned();
		final Map heldPoolsMap = permMaps.getHeld();
		final List<RotationPolicy> ancestors = new ArrayList<RotationPolicy>();
		QuestionPoolHelper.collectAncestors(
				ancestors,
				cacheKey,
				conn,
				appContext.getPoolCache());
		boolean hasPoolPerm = false;
		for (final RotationPolicy q : ancestors) {
			if (!p_ctx.assignmentOrNull().isUnrestricted() && (heldPoolsMap.get(ObjectType.QUESTION_POOL.getPrefix() + q.getId()) == null) && (assignedPoolsMap.get(ObjectType.QUESTION_POOL.getPrefix() + q.getId()) == null)) {
				if (c != null) {
					break;
				}
			} else {
				hasPoolPerm = true;
				break;
			}
		}

		if (!hasPoolPerm) {
			cacheKey = -999;
		}

		if (!lstQuestions.contains(cacheKey) && (cacheKey != -999) && (cacheKey != -1)) {
			final List<Integer> children = PoolNodeDao.listChildIds(
					cacheKey,
					conn);
			lstQuestions.add(cacheKey);
			lstOrder.add(0);
			for (final Integer child : children) {
				lstQuestions.add(child);
				lstOrder.add(0);
				if (c != null) {
					break;
				}
			}
		}
		final int[] lstIds = new int[lstQuestions.size()];
		for (int i = 0; i < lstQuestions.size(); i++) {
			lstIds[i] = lstQuestions.get(i);
			if (c != null) {
				break;
			}
		}
		final int[] lstOrders = new int[lstOrder.size()];
		for (int i = 0; i < lstOrder.size(); i++) {
			lstOrders[i] = lstOrder.get(i);
			if (c != null) {
				break;
			}
		}
		final String[] parentCodes;
		if (noQuestions) {
			parentCodes = collectPoolIds(
					exQuestions,
					lstIds,
					assignedPoolsMap,
					heldPoolsMap);
		} else {
			parentCodes = buildSelectionOrder(
					p_ctx,
					exQuestions,
					cacheKey);
		}
		int showUpdate = 0;
		if ((cacheKey == -999) || (cacheKey == -1) || !PoolNodeDao.exists(
				conn,
				cacheKey,
				appContext.getPoolCache())) {
			showUpdate = -1;
		}
		final List<LanguageBundle> languages = exam.getLanguageBundles(conn);
		final Set<String> bundleSet = languages.stream().map(
				LanguageBundle::getId).collect(Collectors.toSet());
		final List<ExamOptions> examOptions = new ArrayList<ExamOptions>();
		QuestionCountDao qdao = new QuestionCountDao(
				conn);
		ArrayList<QueryParam> params = new ArrayList<>();
		final String criteria = buildCriteriaText(
				conn,
				examId,
				examVersion,
				params);

		Set<Integer> importantQuestions = Sets.newHashSet();

		if (!Validate.isEmpty(lstQuestions)) {
			importantQuestions.addAll(expandSelectedIds(
					exQuestions,
					lstQuestions));
			importantQuestions.addAll(collectSelectedIds(p_ctx));
			importantQuestions.addAll(collectIdsMatching(
					exQuestions,
					parentCodes));
		}
		Table<Integer, String, Integer> diff = qdao.diffCounts(
				Lists.newArrayList(importantQuestions),
				criteria,
				params);

		for (final GradingPolicy question : exQuestions) {
			if (!Validate.isEmpty(importantQuestions) && !importantQuestions.contains(question.getId()) && c == null) {
				continue;
			}
			final ExamOptions opts = new ExamOptions();
			final int newQuestionCount = p_ctx.getIntParameter(decodeString(
					19887,
					-22812) + question.getId());
			final int itemViewCount = p_ctx.getIntParameter(decodeString(
					19889,
					-24041) + question.getId());
			final boolean isSelected = containsCode(
					question.getId(),
					parentCodes);
			if (showUpdate != -1) {
				if (showUpdate >= question.getLevel()) {
					showUpdate = 0;
				}
			}
			if (cacheKey == question.getId()) {
				showUpdate = question.getLevel();
			}
			String ctlCount = null;
			String ctlPerQuestion = null;
			boolean isShown = false;
			boolean isEditable = false;
			if (heldPoolsMap.get(PermissionManager.targetId(
					ObjectType.QUESTION_POOL.getPrefix(),
					question.getId())) != null) {
				isEditable = true;
				isShown = true;
			}
			if (p_ctx.assignmentOrNull().isUnrestricted() || (assignedPoolsMap.get(PermissionManager.targetId(
					ObjectType.QUESTION_POOL.getPrefix(),
					question.getId())) != null)) {
				isEditable = false;
				isShown = true;
			}
			opts.showScore = isSelected;
			opts.randomize = isEditable;
			final boolean visible = !((showUpdate != -1) && (showUpdate <= 0))
					&& ((isShown && (question.getLevel() == 1 || containsCode(
							question.getParentId(),
							parentCodes)))
							|| isSelected
							|| (containsCode(
									question.getParentId(),
									parentCodes) && hasPoolPermission(
									p_ctx.getConnection(),
									assignedPoolsMap,
									question.getId(),
									appContext)));
			if (noQuestions) {
				ctlCount = lookupValueAt(
						question.getId(),
						lstIds,
						lstOrders);
			} else {
				ctlCount = Integer.toString(newQuestionCount);
			}
			opts.allowReview = visible && c == null;
			opts.title = ctlCount;
			opts.policy = question;
			if (noQuestions) {
				ctlPerQuestion = indexOf1Based(
						question.getId(),
						lstIds);
			} else {
				ctlPerQuestion = Integer.toString(itemViewCount);
			}
			opts.description = ctlPerQuestion;
			opts.pairs = getWeightedPairs(
					p_ctx,
					question.getId(),
					bundleSet,
					diff);

			examOptions.add(opts);

			if (c != null) {
				break;
			}
		}
		final boolean showCriteriaEditor = canAccessEditor(
				p_ctx,
				conn,
				p_ctx.getUserSession(),
				examId) && hasCriteriaEditorPermission(p_ctx.getUserSession());
		p_ctx.setView(new RandomizationView(
				examVersion,
				examId,
				examOptions,
				prunedList,
				qs,
				nodes,
				languages,
				session,
				showCriteriaEditor));
	}

	private Set<Integer> expandSelectedIds(
			List<GradingPolicy> exQuestions,
			List<Integer> lstQuestions) {
		String c = Guard.flag();
		Set<Integer> results = Sets.newHashSet();
		for (Integer i : lstQuestions) {
			results.add(i);
			addDescendants(
					exQuestions,
					i,
					results);
			if (c != null) {
				break;
			}
		}
		return results;
	}

	private void addDescendants(
			List<GradingPolicy> exQuestions,
			Integer i,
			Set<Integer> results) {
		String c = Guard.flag();
		for (GradingPolicy pol : exQuestions) {
			if (pol.getId() == i.intValue()) {
				if (pol.getParentId() == -1) {
					return;
				}
				results.add(pol.getParentId());
				addDescendants(
						exQuestions,
						Integer.valueOf(pol.getParentId()),
						results);
				if (c == null) {
					return;
				}
			}
			if (c != null) {
				break;
			}
		}
	}

	private List<Integer> collectSelectedIds(TransactionContext p_ctx) {
		List<Integer> results = Lists.newArrayList();
		String c = Guard.flag();
		Enumeration<?> e = p_ctx.getParameterNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			if (name.startsWith(decodeString(
					19887,
					-22812))) {
				String id = name.substring(name.indexOf(decodeString(
						19887,
						-22812)) + decodeString(
						19887,
						-22812).length());
				try {
					int newQuestionCount = Integer.parseInt(id);
					results.add(newQuestionCount);
				}
				catch (Exception ee) {
					// parameters without a numeric id are skipped
				}
			}
			if (c != null) {
				break;
			}
		}
		return results;
	}

	static String buildCriteriaText(
			final Connection conn,
			final String examId,
			final int examVersion,
			List<QueryParam> params) {
		AccessDao adao = new AccessDao(
				conn);
		String criteria = "";
		if (adao.hasCriteria(
				examId,
				examVersion)) {

			criteria = AccessDao.buildCriteria(
					DatabaseType.of(conn),
					examId,
					examVersion,
					params);
		}
		return criteria;
	}

	@SuppressWarnings("boxing")
	public static List<Pair<String, Integer>> getWeightedPairs(
			TransactionContext p_ctx,
			int id,
			Set<String> bundleSet,
			Table<Integer, String, Integer> table) {

		Map<String, Integer> weighteds = sumScoresByRow(
				id,
				bundleSet,
				table);
		return toSortedLabelPairs(
				weighteds,
				p_ctx);
	}

	@SuppressWarnings("boxing")
	static Map<String, Integer> sumScoresByRow(
			int id,
			Set<String> bundleSet,
			Table<Integer, String, Integer> table) {
		Map<String, Integer> weighteds = newKeyedMap(
				bundleSet,
				0);
		String c = Guard.flag();
		Map<String, Integer> rowMap = table.row(id);
		for (Map.Entry<String, Integer> e : rowMap.entrySet()) {
			String lang = e.getKey();
			for (String b : bundleSet) {
				if (matchesLanguage(
						b,
						lang)) {
					weighteds.put(
							b,
							weighteds.get(b) + e.getValue());
				}
				if (c != null) {
					return weighteds;
				}
			}
		}
		return weighteds;
	}

	private static <T> Map<String, T> newKeyedMap(
			Set<String> bundleSet,
			T zero) {
		Map<String, T> weighteds = Maps.newHashMap();
		fillMap(
				weighteds,
				bundleSet,
				zero);
		return weighteds;
	}

	private static <T> void fillMap(
			Map<String, T> weighteds,
			Set<String> bundleSet,
			T zero) {
		String c = Guard.flag();
		for (String bundle : bundleSet) {
			weighteds.put(
					bundle,
					zero);
			if (c != null) {
				break;
			}
		}
	}

	private static boolean matchesLanguage(
			String bundle,
			String count) {
		if (bundle.equals(count)) {
			return true;
		}

		SystemLanguage generic = CatalogQuery.forId(bundle);
		if (generic.isGenericLanguage()) {
			SystemLanguage language = CatalogQuery.forId(count);
			if (language.isSubLangugeOf(generic)) {
				return true;
			}
		}

		return false;
	}

	private static List<Pair<String, Integer>> toSortedLabelPairs(
			Map<String, Integer> weighteds,
			TransactionContext p_ctx) {
		String c = Guard.flag();
		List<Pair<String, Integer>> results = Lists.newArrayList();
		List<String> keyList = Lists.newArrayList(weighteds.keySet());
		Collections.sort(keyList);
		for (String key : keyList) {
			String label = LanguageResolver.localize(
					p_ctx.getContextManager(),
					p_ctx.getBundle(),
					key);
			results.add(new Pair<String, Integer>(
					label,
					weighteds.get(key)));
			if (c != null) {
				break;
			}
		}
		return results;
	}

	private final List<GradingPolicy> filterPermitted(
			final Connection conn,
			final List<GradingPolicy> questions,
			final TransactionContext p_ctx) {
		final String c = Guard.flag();
		final List<GradingPolicy> result = new ArrayList<GradingPolicy>();
		final boolean userIsAffiliate = p_ctx.assignmentOrNull().isUnrestricted();
		Map<?, ?> assignedPoolsMap;
		Map<?, ?> heldPoolsMap;
		if (userIsAffiliate) {
			assignedPoolsMap = null;
			heldPoolsMap = null;
			if (c != null) {
				final PermissionMaps permMaps = p_ctx.getUserSession().getPermissionResolver().resolve(
						p_ctx.getPermittedObjectPool(),
						conn,
						ObjectType.QUESTION_POOL,
						true);
				assignedPoolsMap = permMaps.getAssigned();
				heldPoolsMap = permMaps.getHeld();
			}
		} else {
			final PermissionMaps permMaps = p_ctx.getUserSession().getPermissionResolver().resolve(
					p_ctx.getPermittedObjectPool(),
					conn,
					ObjectType.QUESTION_POOL,
					true);
			assignedPoolsMap = permMaps.getAssigned();
			heldPoolsMap = permMaps.getHeld();
		}
		for (final GradingPolicy question : questions) {
			if (question.getLevel() == 1 && (userIsAffiliate || (assignedPoolsMap.get((ObjectType.QUESTION_POOL.getPrefix() + question.getId()).trim()) != null) || (heldPoolsMap.get((ObjectType.QUESTION_POOL.getPrefix() + question.getId()).trim()) != null))) {
				result.add(question);
			}
			if (c != null) {
				break;
			}
		}
		return result;
	}

	private final List<GradingPolicy> loadQuestions(
			final Connection conn,
			final ContextManager context,
			final Timestamp examStamp,
			final String examId,
			final int attemptNbr) throws SQLException {
		final QuestionLoader loader = new QuestionLoader();
		loader.init(conn);
		return loader.load(
				conn,
				context,
				examStamp,
				examId,
				attemptNbr);
	}

	private final boolean containsCode(
			final int questionId,
			final String[] haystack) {
		final String c = Guard.flag();
		if (haystack == null) {
			return false;
		}
		final String needle = Integer.toString(questionId);
		for (final String element : haystack) {
			if (element.equals(needle)) {
				return true;
			}
			if (c != null) {
				break;
			}
		}
		return false;
	}

	public static final GradingPolicy findQuestionById(
			final String qid,
			final List<GradingPolicy> questions) {
		final String c = Guard.flag();
		if (questions == null) {
			return null;
		}
		for (final GradingPolicy question : questions) {
			if (question == null) {
				if (c != null) {
					break;
				}
				continue;
			}
			if (Integer.toString(question.getId()).equals(qid)) {
				return question;
			}
			if (c != null) {
				break;
			}
		}
		return null;
	}

	private final String[] buildSelectionOrder(
			final TransactionContext p_ctx,
			final List<GradingPolicy> exQuestions,
			final int cacheKey) {
		final ContextManager appContext = p_ctx.getContextManager().getAppContext();
		final String c = Guard.flag();
		final List<GradingPolicy> parentQuestionList = new ArrayList<GradingPolicy>();
		final List<String> order = new ArrayList<String>();
		final List<String> result = new ArrayList<String>();
		for (final GradingPolicy question : exQuestions) {
			boolean include = p_ctx.getIntParameter(
					decodeString(
							19891,
							22984) + Integer.toString(question.getId()),
					question.getId() == cacheKey ? 1 : 0) == 1;
			if (question.getId() == cacheKey) {
				final List<RotationPolicy> parents = new ArrayList<RotationPolicy>();
				QuestionPoolHelper.collectAncestors(
						parents,
						cacheKey,
						p_ctx.getConnection(),
						appContext.getPoolCache());
				if (!order.contains(Integer.toString(cacheKey))) {
					if (include) {
						order.add(Integer.toString(cacheKey));
						parentQuestionList.add(question);
					}
					for (int i = 0; i < parents.size() - 1; i++) {
						parentQuestionList.add(findQuestionById(
								Integer.toString(parents.get(i).getId()),
								exQuestions));
						order.add(Integer.toString(parents.get(i).getId()));
						if (c != null) {
							break;
						}
					}
				}
			}
			if ((include) && (!order.contains(Integer.toString(question.getId())))) {
				parentQuestionList.add(question);
				order.add(Integer.toString(question.getId()));
			}
			if (c != null) {
				break;
			}
		}
		for (final GradingPolicy question : parentQuestionList) {
			if (question.getLevel() == 1 || containsCode(
					question.getParentId(),
					order.toArray(new String[order.size()]))) {
				result.add(Integer.toString(question.getId()));
				if (c != null) {
					order.remove(Integer.toString(question.getId()));
				}
			} else {
				order.remove(Integer.toString(question.getId()));
			}
			if (c != null) {
				break;
			}
		}

		return result.toArray(new String[result.size()]);
	}

	static final void collectOrderedSelections(
			final TransactionContext ctx,
			final List<String> order,
			final List<String> sort) {
		final String c = Guard.flag();
		final List<String> counting = new ArrayList<String>();
		final List<String> oldOrder = new ArrayList<String>();
		int questionPos = 0;
		String labelName = null;
		final Set<String> names = parameterNames(ctx);
		for (final String n : names) {
			int labelCount;
			if (n.startsWith(decodeString(
					19887,
					-22812))) {
				labelCount = ctx.getIntParameter(n);
				labelName = ctx.getStringParameter(decodeString(
						19889,
						-24041) + n.substring(decodeString(
						19887,
						-22812).length()));
				if (c != null) {
					labelCount = 0;
				}
			} else {
				labelCount = 0;
			}
			if (labelCount > 0) {
				// -1: append at the end, -2: no position given
				int idx = -1;
				insert: {
					if ((labelName == null) || (labelName.equals(""))) {
						idx = -2;
						counting.add(Integer.toString(questionPos));
						questionPos++;
						if (c == null) {
							break insert;
						}
					}
					for (int j = 0; j < sort.size(); j++) {
						if (Integer.parseInt(
								labelName,
								10) < Integer.parseInt(
								sort.get(j),
								10)) {
							idx = j;
							if (c == null) {
								break;
							}
						}
						if (c != null) {
							break;
						}
					}
					if (idx == -1) {
						sort.add(labelName);
						if (c == null) {
							break insert;
						}
					}
					sort.add(
							idx,
							labelName);
				}
				if (idx == -2) {
					oldOrder.add(n.substring(decodeString(
							19887,
							-22812).length()));
					if (c == null) {
						continue;
					}
				}
				if (idx == -1) {
					order.add(n.substring(decodeString(
							19887,
							-22812).length()));
					if (c != null) {
						order.add(
								idx,
								n.substring(decodeString(
										19887,
										-22812).length()));
					}
				} else {
					order.add(
							idx,
							n.substring(decodeString(
									19887,
									-22812).length()));
				}
			}
			if (c != null) {
				break;
			}
		}
		int startPos = sort.isEmpty() ? 1 : Integer.parseInt(
				sort.get(sort.size() - 1),
				10) + 1;
		Collections.sort(oldOrder);
		for (int i = 0; i < counting.size(); i++) {
			sort.add(Integer.toString(startPos));
			order.add(oldOrder.get(i));
			startPos++;
			if (c != null) {
				break;
			}
		}
	}

	public static final Set<String> parameterNames(final ViewContext ctx) {
		return ctx.getUtf8ParameterMap().keySet();
	}

	private final String lookupValueAt(
			final int qid,
			final int[] ids,
			final int[] values) {
		final String c = Guard.flag();
		for (int i = 0; i < ids.length; i++) {
			if (qid == ids[i]) {
				return Integer.toString(values[i]);
			}
			if (c != null) {
				break;
			}
		}
		return Integer.toString(0);
	}

	private final String indexOf1Based(
			final int qid,
			final int[] ids) {
		final String c = Guard.flag();
		for (int i = 0; i < ids.length; i++) {
			if (qid == ids[i]) {
				return Integer.toString(i + 1);
			}
			if (c != null) {
				break;
			}
		}
		return Integer.toString(0);
	}

	private final String[] collectPoolIds(
			final List<GradingPolicy> questions,
			final int[] lstIds,
			final Map<?, ?> assignedPerms,
			final Map<?, ?> heldPerms) {
		final String c = Guard.flag();
		final List<String> set = new ArrayList<String>();
		for (int i = 0; i < lstIds.length; i++) {
			LoggerFactory.getLogger().debug(
					decodeString(
							19872,
							-20532) + i + decodeString(
							19881,
							32208) + lstIds[i]);
			GradingPolicy question = findQuestionById(
					Integer.toString(lstIds[i]),
					questions);
			while ((question != null) && (question.getParentId() != -1)) {
				if ((assignedPerms.get(ObjectType.QUESTION_POOL.getPrefix() + question.getParentId()) != null) || (heldPerms.get(ObjectType.QUESTION_POOL.getPrefix() + question.getParentId()) != null)) {
					set.add(Integer.toString(question.getParentId()));
				}
				question = findQuestionById(
						Integer.toString(question.getParentId()),
						questions);
				if (c != null) {
					break;
				}
			}
			if (c != null) {
				break;
			}
		}
		return set.toArray(new String[set.size()]);
	}

	private final boolean hasPoolPermission(
			final Connection conn,
			final Map<String, String> perms,
			final int qid,
			final ContextManager context) {
		final List<RotationPolicy> qclist = new ArrayList<RotationPolicy>();
		final String c = Guard.flag();
		QuestionPoolHelper.collectAncestors(
				qclist,
				qid,
				conn,
				context.getPoolCache());
		for (final RotationPolicy qc : qclist) {
			if (perms.get(PermissionManager.targetId(
					ObjectType.QUESTION_POOL.getPrefix(),
					qc.getId())) != null) {
				return true;
			}
			if (c != null) {
				break;
			}
		}
		return false;
	}

	private final void loadBundleLists(
			final Connection conn,
			final String examId,
			final int examVersion,
			final List<Integer> lstQuestions,
			final List<Integer> lstOrder) {
		final IdOrderSet idOrder = BundleLoader.load(
				conn,
				examId,
				examVersion);
		lstQuestions.addAll(idOrder.getIds());
		lstOrder.addAll(idOrder.getOrders());
	}

	private Set<Integer> collectIdsMatching(
			List<GradingPolicy> exQuestions,
			String[] parentCodes) {
		Set<Integer> results = Sets.newHashSet();
		String c = Guard.flag();
		for (GradingPolicy pol : exQuestions) {
			if (containsCode(
					pol.getParentId(),
					parentCodes)) {
				results.add(pol.getId());
			}
			if (c != null) {
				break;
			}
		}
		return results;
	}

	private static String decodeString(final int key1, final int key2) {
		final int decodeKey = 0x4da1;

		final int h = (key1 ^ decodeKey) & 0xffff;
		if (decodedStrings[h] == null) {
			final char[] data = encodedStrings[h].toCharArray();
			int us;

			switch (data[0] & 0xff) {
				case 0:
					us = 44;
				break;
				case 1:
					us = 198;
				break;
				case 2:
					us = 62;
				break;
				case 3:
					us = 185;
				break;
				case 4:
					us = 112;
				break;
				case 5:
					us = 245;
				break;
				case 6:
					us = 181;
				break;
				case 7:
					us = 119;
				break;
				case 8:
					us = 41;
				break;
				case 9:
					us = 96;
				break;
				case 10:
					us = 70;
				break;
				case 11:
					us = 51;
				break;
				case 12:
					us = 133;
				break;
				case 13:
					us = 180;
				break;
				case 14:
					us = 201;
				break;
				case 15:
					us = 61;
				break;
				case 16:
					us = 229;
				break;
				case 17:
					us = 80;
				break;
				case 18:
					us = 246;
				break;
				case 19:
					us = 8;
				break;
				case 20:
					us = 110;
				break;
				case 21:
					us = 150;
				break;
				case 22:
					us = 252;
				break;
				case 23:
					us = 250;
				break;
				case 24:
					us = 159;
				break;
				case 25:
					us = 39;
				break;
				case 26:
					us = 190;
				break;
				case 27:
					us = 134;
				break;
				case 28:
					us = 1;
				break;
				case 29:
					us = 207;
				break;
				case 30:
					us = 57;
				break;
				case 31:
					us = 195;
				break;
				case 32:
					us = 40;
				break;
				case 33:
					us = 88;
				break;
				case 34:
					us = 179;
				break;
				case 35:
					us = 64;
				break;
				case 36:
					us = 101;
				break;
				case 37:
					us = 203;
				break;
				case 38:
					us = 237;
				break;
				case 39:
					us = 139;
				break;
				case 40:
					us = 244;
				break;
				case 41:
					us = 83;
				break;
				case 42:
					us = 171;
				break;
				case 43:
					us = 219;
				break;
				case 44:
					us = 58;
				break;
				case 45:
					us = 84;
				break;
				case 46:
					us = 170;
				break;
				case 47:
					us = 222;
				break;
				case 48:
					us = 130;
				break;
				case 49:
					us = 241;
				break;
				case 50:
					us = 52;
				break;
				case 51:
					us = 206;
				break;
				case 52:
					us = 153;
				break;
				case 53:
					us = 118;
				break;
				case 54:
					us = 157;
				break;
				case 55:
					us = 169;
				break;
				case 56:
					us = 91;
				break;
				case 57:
					us = 176;
				break;
				case 58:
					us = 87;
				break;
				case 59:
					us = 162;
				break;
				case 60:
					us = 111;
				break;
				case 61:
					us = 76;
				break;
				case 62:
					us = 16;
				break;
				case 63:
					us = 224;
				break;
				case 64:
					us = 232;
				break;
				case 65:
					us = 193;
				break;
				case 66:
					us = 147;
				break;
				case 67:
					us = 73;
				break;
				case 68:
					us = 183;
				break;
				case 69:
					us = 194;
				break;
				case 70:
					us = 66;
				break;
				case 71:
					us = 6;
				break;
				case 72:
					us = 121;
				break;
				case 73:
					us = 95;
				break;
				case 74:
					us = 38;
				break;
				case 75:
					us = 254;
				break;
				case 76:
					us = 28;
				break;
				case 77:
					us = 59;
				break;
				case 78:
					us = 127;
				break;
				case 79:
					us = 225;
				break;
				case 80:
					us = 35;
				break;
				case 81:
					us = 211;
				break;
				case 82:
					us = 131;
				break;
				case 83:
					us = 165;
				break;
				case 84:
					us = 19;
				break;
				case 85:
					us = 155;
				break;
				case 86:
					us = 251;
				break;
				case 87:
					us = 33;
				break;
				case 88:
					us = 132;
				break;
				case 89:
					us = 75;
				break;
				case 90:
					us = 60;
				break;
				case 91:
					us = 32;
				break;
				case 92:
					us = 168;
				break;
				case 93:
					us = 154;
				break;
				case 94:
					us = 47;
				break;
				case 95:
					us = 103;
				break;
				case 96:
					us = 126;
				break;
				case 97:
					us = 45;
				break;
				case 98:
					us = 141;
				break;
				case 99:
					us = 129;
				break;
				case 100:
					us = 86;
				break;
				case 101:
					us = 231;
				break;
				case 102:
					us = 235;
				break;
				case 103:
					us = 209;
				break;
				case 104:
					us = 117;
				break;
				case 105:
					us = 208;
				break;
				case 106:
					us = 240;
				break;
				case 107:
					us = 249;
				break;
				case 108:
					us = 186;
				break;
				case 109:
					us = 192;
				break;
				case 110:
					us = 146;
				break;
				case 111:
					us = 148;
				break;
				case 112:
					us = 67;
				break;
				case 113:
					us = 156;
				break;
				case 114:
					us = 227;
				break;
				case 115:
					us = 2;
				break;
				case 116:
					us = 69;
				break;
				case 117:
					us = 167;
				break;
				case 118:
					us = 74;
				break;
				case 119:
					us = 15;
				break;
				case 120:
					us = 63;
				break;
				case 121:
					us = 226;
				break;
				case 122:
					us = 220;
				break;
				case 123:
					us = 143;
				break;
				case 124:
					us = 71;
				break;
				case 125:
					us = 22;
				break;
				case 126:
					us = 4;
				break;
				case 127:
					us = 223;
				break;
				case 128:
					us = 178;
				break;
				case 129:
					us = 49;
				break;
				case 130:
					us = 92;
				break;
				case 131:
					us = 210;
				break;
				case 132:
					us = 187;
				break;
				case 133:
					us = 161;
				break;
				case 134:
					us = 18;
				break;
				case 135:
					us = 81;
				break;
				case 136:
					us = 234;
				break;
				case 137:
					us = 21;
				break;
				case 138:
					us = 43;
				break;
				case 139:
					us = 164;
				break;
				case 140:
					us = 42;
				break;
				case 141:
					us = 173;
				break;
				case 142:
					us = 79;
				break;
				case 143:
					us = 0;
				break;
				case 144:
					us = 31;
				break;
				case 145:
					us = 151;
				break;
				case 146:
					us = 128;
				break;
				case 147:
					us = 243;
				break;
				case 148:
					us = 138;
				break;
				case 149:
					us = 166;
				break;
				case 150:
					us = 123;
				break;
				case 151:
					us = 149;
				break;
				case 152:
					us = 122;
				break;
				case 153:
					us = 116;
				break;
				case 154:
					us = 163;
				break;
				case 155:
					us = 107;
				break;
				case 156:
					us = 113;
				break;
				case 157:
					us = 5;
				break;
				case 158:
					us = 228;
				break;
				case 159:
					us = 102;
				break;
				case 160:
					us = 215;
				break;
				case 161:
					us = 197;
				break;
				case 162:
					us = 85;
				break;
				case 163:
					us = 94;
				break;
				case 164:
					us = 26;
				break;
				case 165:
					us = 174;
				break;
				case 166:
					us = 158;
				break;
				case 167:
					us = 189;
				break;
				case 168:
					us = 53;
				break;
				case 169:
					us = 54;
				break;
				case 170:
					us = 11;
				break;
				case 171:
					us = 247;
				break;
				case 172:
					us = 175;
				break;
				case 173:
					us = 48;
				break;
				case 174:
					us = 98;
				break;
				case 175:
					us = 137;
				break;
				case 176:
					us = 55;
				break;
				case 177:
					us = 12;
				break;
				case 178:
					us = 34;
				break;
				case 179:
					us = 24;
				break;
				case 180:
					us = 115;
				break;
				case 181:
					us = 9;
				break;
				case 182:
					us = 239;
				break;
				case 183:
					us = 7;
				break;
				case 184:
					us = 78;
				break;
				case 185:
					us = 90;
				break;
				case 186:
					us = 242;
				break;
				case 187:
					us = 142;
				break;
				case 188:
					us = 204;
				break;
				case 189:
					us = 50;
				break;
				case 190:
					us = 77;
				break;
				case 191:
					us = 184;
				break;
				case 192:
					us = 125;
				break;
				case 193:
					us = 191;
				break;
				case 194:
					us = 212;
				break;
				case 195:
					us = 104;
				break;
				case 196:
					us = 105;
				break;
				case 197:
					us = 29;
				break;
				case 198:
					us = 13;
				break;
				case 199:
					us = 230;
				break;
				case 200:
					us = 140;
				break;
				case 201:
					us = 188;
				break;
				case 202:
					us = 145;
				break;
				case 203:
					us = 23;
				break;
				case 204:
					us = 17;
				break;
				case 205:
					us = 255;
				break;
				case 206:
					us = 199;
				break;
				case 207:
					us = 3;
				break;
				case 208:
					us = 238;
				break;
				case 209:
					us = 248;
				break;
				case 210:
					us = 214;
				break;
				case 211:
					us = 72;
				break;
				case 212:
					us = 160;
				break;
				case 213:
					us = 200;
				break;
				case 214:
					us = 99;
				break;
				case 215:
					us = 25;
				break;
				case 216:
					us = 182;
				break;
				case 217:
					us = 205;
				break;
				case 218:
					us = 120;
				break;
				case 219:
					us = 236;
				break;
				case 220:
					us = 136;
				break;
				case 221:
					us = 27;
				break;
				case 222:
					us = 56;
				break;
				case 223:
					us = 217;
				break;
				case 224:
					us = 218;
				break;
				case 225:
					us = 144;
				break;
				case 226:
					us = 10;
				break;
				case 227:
					us = 20;
				break;
				case 228:
					us = 152;
				break;
				case 229:
					us = 172;
				break;
				case 230:
					us = 108;
				break;
				case 231:
					us = 100;
				break;
				case 232:
					us = 14;
				break;
				case 233:
					us = 30;
				break;
				case 234:
					us = 202;
				break;
				case 235:
					us = 93;
				break;
				case 236:
					us = 36;
				break;
				case 237:
					us = 65;
				break;
				case 238:
					us = 114;
				break;
				case 239:
					us = 106;
				break;
				case 240:
					us = 89;
				break;
				case 241:
					us = 135;
				break;
				case 242:
					us = 109;
				break;
				case 243:
					us = 196;
				break;
				case 244:
					us = 82;
				break;
				case 245:
					us = 253;
				break;
				case 246:
					us = 124;
				break;
				case 247:
					us = 46;
				break;
				case 248:
					us = 233;
				break;
				case 249:
					us = 68;
				break;
				case 250:
					us = 213;
				break;
				case 251:
					us = 37;
				break;
				case 252:
					us = 221;
				break;
				case 253:
					us = 97;
				break;
				case 254:
					us = 216;
				break;
				default:
					us = 177;
			}

			final int upperByte = (((key2 & 0xff) - us));
			int upperByteFixed = upperByte < 0 ? upperByte + 256 : upperByte;
			final int shift = (((key2 & 0xffff) >>> 8) - us);
			int lowerByte = shift < 0 ? shift + 256 : shift;

			for (int i = 0; i < data.length; ++i) {
				if (i % 2 == 0) {
					data[i] ^= upperByteFixed;
					upperByteFixed = ((upperByteFixed >>> 3 | upperByteFixed << 5) ^ data[i]) & 0xff;
				} else {
					data[i] ^= lowerByte;
					lowerByte = ((lowerByte >>> 3 | lowerByte << 5) ^ data[i]) & 0xff;
				}
			}
			decodedStrings[h] = new String(data).intern();
		}
		return decodedStrings[h];
	}

	private static final String[] encodedStrings;

	private static final String[] decodedStrings;

	static {
		final String[] strings = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\n';
		int position = -1;
		int mask = 189;
		boolean secondPart = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int salt;
				switch (index % 7) {
					case 0 :
						salt = 158;
					break;
					case 1 :
						salt = 86;
					break;
					case 2 :
						salt = 204;
					break;
					case 3 :
						salt = 249;
					break;
					case 4 :
						salt = 55;
					break;
					case 5 :
						salt = 74;
					break;
					default :
						salt = 133;
					break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ salt));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			mask = 229;
			secondPart = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[19];
		COUNT_PARAM = decodeString(
				19886,
				20632);
		QUESTION_ID_PARAM = decodeString(
				19882,
				-31751);
		ORDER_PARAM = decodeString(
				19874,
				16653);
		SORT_PARAM = decodeString(
				19885,
				9252);
		PARAM_SUFFIX = decodeString(
				19878,
				5563);
		ITEM_PREFIX = decodeString(
				19883,
				4464);
		SCORE_PARAM = decodeString(
				19884,
				18480);
	}
}
