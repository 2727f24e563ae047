/*
 * Edits a question pool from request parameters. It checks edit rights on the pool, reads the
 * pool's settings and a list of entry pairs, and matches each pair to a stored entry key or a
 * fresh id. It then validates recipients, field lengths, code and duplication. On success it
 * writes the pool, its entries and its recipients, updates policies tied to removed entries, may
 * grant template permissions, and reloads caches. Either way it answers with JSON holding a
 * redirect URL that carries a result code. Parameter names and message fragments come from decode,
 * which reads string tables that the static initializer fills when the class loads.
 */
package com.lorlator.tx.question;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.advert.PoolUserEntry;
import com.lorlator.appl.advert.QuestionPermissionHelper;
import com.lorlator.appl.advert.QuestionPoolDao;
import com.lorlator.appl.advert.QuestionPoolEntry;
import com.lorlator.appl.advert.Quota;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.ResponseConstants;
import com.lorlator.appl.assessment.policy.AssessmentManager;
import com.lorlator.appl.assessment.policy.CoreCourse;
import com.lorlator.appl.catalog.access.CatalogPermission;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.core.CacheRefresher;
import com.lorlator.core.ContextManager;
import com.lorlator.core.IdSequence;
import com.lorlator.core.course.model.CourseClassInfo;
import com.lorlator.core.schedule.Frequency;
import com.lorlator.custom.huthwaite.CoursePrefixValidator;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.permission.template.PermissionTemplateDao;
import com.lorlator.format.TitleFormat;
import com.lorlator.json.JsonElement2;
import com.lorlator.json.JsonEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs as one transaction step with execute as its entry point. Its only fields are static and
 * final, so all per-request data lives in locals and helper arguments.
 */
public final class SetPoolDefaults implements Transaction {
	/**
	 * Name of the request parameter that carries the pool id. It is assigned at the end of the
	 * static initializer, once decode's tables exist.
	 */
	public static final String POOL_ID_PARAM;
	/**
	 * Name of the request parameter that parsePairs splits into entry pairs. Like the pool id
	 * name, it is assigned through decode in the static initializer.
	 */
	public static final String PAIRS_PARAM;

	// 长度不应超过50
	public static final int MAX_PREFIX_LENGTH = 0x32;// 长度不应超过50
	// 长度不应超过150个汉字
	public static final int MAX_NAME_LENGTH = 0x96;// 长度不应超过150个汉字

	/**
	 * Runs one edit in fixed phases: permission check, parameter reading, entry matching, and
	 * removal and policy checks. Next come the catalog permission report (an early error reply),
	 * validation that picks a single result, writes only on success, and a redirect reply. Nothing
	 * is written before the result is known to be successful.
	 */
	@Override
	public final void execute(TransactionContext ctx) throws SQLException {
		// Every throwable, checked or not, ends in rethrow, which throws it unchanged, so callers
		// see the original exception type rather than a wrapper.
		try {
			// The pool id is read first because the permission check below needs it.
			int poolId = ctx.getIntParameter(POOL_ID_PARAM);

			// 判断当前用户是否有这个权限
			boolean permitted = ctx.getUserSession().getPermissionChecker().hasPermission(ctx.getConnection(),
					PermissionManager.buildObjectId(ObjectType.QUESTION_POOL, poolId), ObjectType.QUESTION_POOL, 2);

			// Edit rights are checked at level 2 on the pool's object id. A denial throws before
			// any other parameter is read and before anything is written.
			if (!permitted) {
				throw new PermissionDeniedException(ctx.getUserSession().getUserId().orNull(),
						ObjectType.QUESTION_POOL.getCode(), Integer.toString(poolId));
			}

			// This value serves two purposes. Used 1-based, it indexes permittedObjectIds at
			// auAmount - 1. A value of exactly 1 also allows the rule notification flag to be
			// stored and triggers the cache reload after saving. A value of 0, or one past the
			// array's length, throws at that lookup.
			int auAmount = ctx.getIntParameter(decode(-23934, -10543));

			String prefix = ctx.getStringParameter(decode(-23910, 19542));
			// A blank or missing name becomes an empty string, so the length check and setPrefix
			// below never see null.
			String name = StringUtils.defaultIfBlank(ctx.getStringParameter(decode(-23925, -936)), "");
			// Period, period decay and multi each pass a second argument, 1.0, 0.0 and 999999, to
			// the typed getter as their fallback values.
			float period = ctx.getFloatParameter(decode(-23908, 25340), 1.0F);
			float periodDecay = ctx.getFloatParameter(decode(-23911, 31268), 0.0F);
			int multi = ctx.getIntParameter(decode(-23923, 30748), 999999);
			boolean triggerRuleNotification = ctx.getYnParameter(decode(-23922, 29730));
			// Compared case-insensitively with the new prefix. The duplicate lookup only runs when
			// the code actually changes, so keeping the same code, even in another letter case,
			// never collides with the pool itself.
			String currentPrefix = ctx.getStringParameter(decode(-23905, -6129));

			// Recipients are held as a set, so a user id sent twice produces one recipient entry.
			Set<String> courseManagers = parseRecipients(ctx);
			// The frequency code is kept as text here and converted with Frequency.fromCode only
			// on the success path. When the parameter is absent, the daily code is passed as the
			// fallback.
			String digestFrequency = ctx.getStringParameter(decode(-23915, 31337), Frequency.DAILY.getCode());

			Connection conn = ctx.getConnection();

			// The application context may be null. The pool is then loaded straight from the DAO,
			// and the same null value is later handed to the DAO save.
			final ContextManager appContext = ctx.getContextManager().getAppContext();

			Quota oldPool = appContext == null ? QuestionPoolDao.getPool(ctx.getConnection(), poolId) : appContext.getPool(conn, poolId);
			// Maps each submitted pair that is already stored to its stored entry key, so the key
			// can be reused.
			Map<Pair<String, String>, String> existingPairs = Maps.newHashMap();

			List<Pair<String, String>> pairs = parsePairs(ctx);
			List<Pair<String, String>> invalidPairs = Lists.newArrayList();
			// Looks up each pair's stored key by its second element and then its first. A pair
			// without a key goes to invalidPairs, which is later screened only for catalog
			// permission. An unmatched pair that passes that check still becomes a new entry with
			// a fresh id.
			for (Pair<String, String> pair : pairs) {
				String anId = pair.first;
				String aKey = QuestionPoolDao.findEntryKey(conn, poolId, pair.second, anId);
				if (aKey == null) {
					invalidPairs.add(pair);
				} else {
					existingPairs.put(pair, aKey);
				}
			}

			IdSequence seq = ctx.getContextManager().getObjectFactory().getIdSequence();

			List<QuestionPoolEntry> newItems = Lists.newArrayList();
			// Stored pairs keep their key, and new pairs draw one from the id sequence. For
			// example, with pairs (a,x) stored under K and (b,y) not stored, the items become K
			// and a new id. A repeated stored pair yields two items with the same key; a repeated
			// new pair gets two distinct ids.
			for (Pair<String, String> pair : pairs) {
				String key = existingPairs.containsKey(pair) ? existingPairs.get(pair) : seq.nextId();
				newItems.add(new QuestionPoolEntry(key, poolId, pair.second, pair.first));
			}

			// 检测被移除的条目是否仍受策略约束
			boolean affectingCoreCourses = false;
			// Computes the old entries minus the new ones using QuestionPoolEntry equality. With
			// old {E1,E2} and new {E1}, removeAll is true and E2 is checked. With new empty,
			// removeAll removes nothing and returns false, so the second clause catches clearing a
			// non-empty pool: old {E1,E2} and new {} checks both. With old {E1} and new {E1,E3},
			// the list is empty and the loop does nothing.
			List<QuestionPoolEntry> removedEntries = Lists.newArrayList(oldPool.getEntries());
			Set<String> affectedCoreCourses = Sets.newHashSet();
			if (removedEntries.removeAll(newItems) || (newItems.size() == 0 ? removedEntries.size() > 0 : false)) {
				for (QuestionPoolEntry e : removedEntries) {
					// The ids of all removed entries are collected to filter the policy update
					// after saving. A single removed entry with any policy blocks the whole edit
					// through affectingCoreCourses.
					affectedCoreCourses.add(e.getId());
					if (AssessmentManager.countPolicies(conn, e.getId()) > 0) {
						affectingCoreCourses = true;
					}
				}
			}

			// Returns null when every pair passes the catalog permission check. Otherwise the
			// reply is an error carrying the message, and execute returns before validation or any
			// write.
			JsonElement2 invalidPairsError = buildInvalidEntriesResult(ctx, invalidPairs);
			if (invalidPairsError != null) {
				ctx.setContent(JsonElement2.create(ResponseConstants.RES_ERROR,
						new JsonEntry(decode(-23909, 30205), invalidPairsError)).appendIndent());
				return;
			}

			// The helper's id array is indexed with auAmount - 1 to pick the id that scopes the
			// duplicate-code lookup. The same array later feeds the redirect parameters.
			int[] permittedObjectIds = QuestionPermissionHelper.getIds(ctx);
			int namedRoleId = permittedObjectIds[auAmount - 1];

			// 检测名称是否冲突
			boolean nameDuplication = !currentPrefix.equalsIgnoreCase(prefix)
					&& EditQuestionPool.isDuplicateCode(ctx.getConnection(), prefix, namedRoleId);

			// Every recipient must be among the user ids visible to the current user. An empty
			// recipient set passes, because containsAll on an empty collection is true.
			final PermittedObjectPool userManager = ctx.getContextManager()
					.getPermittedObjectPool(ctx.getUserSession().getUserId().orNull(), ctx.getConnection());
			boolean validRecipient = userManager.getObjectIds(ObjectType.VISIBLE_USER).containsAll(
					courseManagers);
			// Both length flags are computed up front, but the branch below reports only the first
			// failing check.
			boolean validName = prefix.length() <= MAX_NAME_LENGTH;
			boolean validProfile = name.length() <= MAX_PREFIX_LENGTH;

			// Checks run in a fixed order and the first failure wins: removed entries bound to
			// policies, then recipients, then prefix length, then name length, then the code
			// rules. The two branches below differ only in how the code is checked.
			QuestionPoolResult result = QuestionPoolResult.UNKNOWN;
			if (affectingCoreCourses) {
				result = QuestionPoolResult.EDIT_QUESTION_POOL_FAILED_POLICY_ENABLED;
			} else if (ctx.getContextManager().getConfiguration().getSettings().isCustomCodeValidation()) {
				CoursePrefixValidator validator = CoursePrefixValidator.parse(prefix);
				if (!validRecipient) {
					result = QuestionPoolResult.EDIT_QUESTION_POOL_FAILED_INVALID_RECIPIENT;
				} else if (!validName) {
					result = QuestionPoolResult.QUESTION_POOL_FAILED_NAME_TOO_LONG;
				} else if (!validProfile) {
					result = QuestionPoolResult.EDIT_QUESTION_POOL_FAILED_PREFIX_TOO_LONG;
				} else if (!Validate.isBlank(validator.getCode()) && !nameDuplication) {
					result = QuestionPoolResult.EDIT_QUESTION_POOL_SUCCESSFUL;
					oldPool.setCode(prefix);
				} else {
					// Failures are classified in a fixed order: a blank parsed code first, then a
					// duplicate, and anything else counts as invalid characters.
					if (Validate.isBlank(validator.getCode())) {
						result = QuestionPoolResult.EDIT_QUESTION_POOL_FAILED_BLANK_CODE;
					} else if (nameDuplication) {
						result = QuestionPoolResult.ADD_QUESTION_POOL_FAILED_DUPLICATE_CODE;
					} else {
						result = QuestionPoolResult.EDIT_QUESTION_POOL_FAILED_INVALID_CHAR;
					}
				}
			} else {
				// Without custom validation the raw prefix is checked directly, with the same
				// order of checks as the custom branch.
				if (!validRecipient) {
					result = QuestionPoolResult.EDIT_QUESTION_POOL_FAILED_INVALID_RECIPIENT;
				} else if (!validName) {
					result = QuestionPoolResult.QUESTION_POOL_FAILED_NAME_TOO_LONG;
				} else if (!validProfile) {
					result = QuestionPoolResult.EDIT_QUESTION_POOL_FAILED_PREFIX_TOO_LONG;
				} else if (!Validate.isBlank(prefix)
						&& !prefix.contains("") && !nameDuplication) {
					result = QuestionPoolResult.EDIT_QUESTION_POOL_SUCCESSFUL;
					oldPool.setCode(prefix);
				} else {
					// A blank prefix is reported before a duplicate, and any other rejection falls
					// through to the invalid-characters result.
					if (Validate.isBlank(prefix)) {
						result = QuestionPoolResult.EDIT_QUESTION_POOL_FAILED_BLANK_CODE;
					} else if (nameDuplication) {
						result = QuestionPoolResult.ADD_QUESTION_POOL_FAILED_DUPLICATE_CODE;
					} else {
						result = QuestionPoolResult.EDIT_QUESTION_POOL_FAILED_INVALID_CHAR;
					}
				}
			}

			// The result travels as its enum ordinal appended to a decoded fragment. Reordering
			// QuestionPoolResult constants therefore changes the codes that the edit page
			// receives. The value is empty only for UNKNOWN.
			String msgParam = result != QuestionPoolResult.UNKNOWN ? decode(-23933, 17835) + result.ordinal() : "";

			// Only the success path writes anything. Every failure result leaves the pool, its
			// entries and its recipients untouched and just redirects with the code.
			if (result == QuestionPoolResult.EDIT_QUESTION_POOL_SUCCESSFUL) {
				// The name parameter is stored through setPrefix, while the prefix parameter went
				// to setCode above.
				oldPool.setPrefix(name);
				oldPool.setPeriodDecay(periodDecay);
				oldPool.setMulti(multi);
				oldPool.setPeriod(period);
				oldPool.setDigestFrequency(Frequency.fromCode(digestFrequency));

				// The rule notification flag changes only when auAmount is 1 and the module is
				// enabled. Otherwise the pool keeps the flag it was loaded with.
				if (auAmount == 1) {
					if (ctx.getContextManager().getModules().getRuleNotification().isEnabled()) {
						oldPool.setTriggerRuleNotification(triggerRuleNotification);
					}
				}

				// Replaces the pool's whole entry list, so entries missing from the request are
				// dropped when the pool is saved.
				oldPool.setItems(newItems);

				// 更新题库接收人
				List<PoolUserEntry> pues = Lists.newArrayList();
				// Builds one recipient row per user id, all tied to this pool. saveUsers receives
				// the full list for the pool id.
				for (String entry : courseManagers) {
					PoolUserEntry pue = new PoolUserEntry();
					pue.setPoolId(poolId);
					pue.setUserId(entry);

					pues.add(pue);
				}

				// Recipients are written before the pool itself, on the same connection.
				QuestionPoolDao.saveUsers(conn, ctx.getContextManager().getObjectFactory(), poolId, pues);

				// Policies are looked up by the entry keys read before the save, so the keys still
				// include entries being removed in this edit.
				Iterable<CoreCourse> affectedCourses = AssessmentManager.getPolicies(conn,
						QuestionPoolDao.getEntryKeys(conn, poolId));

				try {
					new QuestionPoolDao(conn).save(appContext, oldPool);

					// Only policies whose entry id belongs to a removed entry are passed to
					// updatePolicies. Policies on kept entries are not touched.
					AssessmentManager.updatePolicies(conn, Lists.newArrayList(Iterables.filter(affectedCourses, new Predicate<CoreCourse>() {
						@Override
						public boolean apply(CoreCourse input) {
							return affectedCoreCourses.contains(input.getEntryId());
						}
					})));

					// Template permissions are granted only when the permission template setting
					// is on, and only after the pool has been saved.
					if (ctx.getContextManager().getConfiguration().getSettings().isPermissionTemplateEnabled()) {
						grantPoolPermissions(ctx, conn, oldPool.getId());
					}

				} catch (SQLException e) {
					// wrapChecked returns the same exception, so this throws it as it is, and the
					// outer catch hands it to rethrow.
					throw wrapChecked(e);
				}
				// Caches are cleared and reloaded only for auAmount 1, after all writes have
				// finished.
				if (auAmount == 1) {
					CacheRefresher.clear();
					CacheRefresher.reload(ctx.getConnection());
				}
			}

			// Copies ids from index 1 onward, stopping at the first -1 or after index 15, each
			// paired with its parameter name. For example, ids [7, 12, 30, -1, …] append name 1
			// with 12 and name 2 with 30. Index 0 is never copied.
			StringBuilder params = new StringBuilder();
			for (int i = 1; i <= 15 && permittedObjectIds[i] != -1; i++) {
				params.append("" + EditQuestionPool.getIdParameterNames()[i] + "" + permittedObjectIds[i]);
			}
			// The redirect is built from the base URL, a fragment, the edit transaction name,
			// another fragment, auAmount, the copied id parameters and, last, the result code.
			String redirect = ctx.getBaseUrl() + decode(-23907, -8236) + EditQuestionPool.TRANSACTION_NAME + decode(-23916, 5349)
					+ auAmount + params.toString() + msgParam;

			// Both success and validation failures answer OK here. The result code inside the
			// redirect tells them apart, while the catalog permission error above uses the error
			// status.
			ctx.setContent(JsonElement2.create(ResponseConstants.RES_OK, new JsonEntry(decode(-23912, 4300),
					JsonElement2.fromString(redirect))).appendIndent());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Turns the pairs parameter into an ordered list of two-element pairs. Items that split into
	 * anything other than two parts are dropped without notice. StringUtils.split ignores empty
	 * tokens, so stray separators do not produce empty parts. Order and duplicates are kept.
	 */
	private List<Pair<String, String>> parsePairs(TransactionContext ctx) {
		List<Pair<String, String>> pairs = Lists.newArrayList();
		final String stringParameter = ctx.getStringParameter(PAIRS_PARAM);
		List<String> idList = Splitter.on("").splitToList(stringParameter);
		for (String ids : idList) {
			String[] pair = StringUtils.split(ids, "");
			// Only items with exactly two parts become pairs. The first part is stored first and
			// the second part second.
			if (pair.length == 2) {
				String id = pair[0];
				String anId = pair[1];
				pairs.add(new Pair<String, String>(id, anId));
			}
		}
		return pairs;
	}

	/**
	 * Reports every pair the current assignment's permitted objects may not use in the catalog.
	 * Each denied pair is described through its course and course filter. The method returns null
	 * when nothing is denied, which execute treats as "continue".
	 */
	private JsonElement2 buildInvalidEntriesResult(final TransactionContext ctx,
			List<Pair<String, String>> pairs) {
		final ResourceBundle resourceBundle = ctx.getBundle();
		final ContextManager ctxMgr = ctx.getContextManager();
		final Connection conn = ctx.getConnection();

		// The permitted object pool is built for the context's assignment id, not for the session
		// user used in execute.
		final PermittedObjectPool response = ctxMgr.getPermittedObjectPool(ctx.assignmentId().get(), conn);

		List<CourseClassInfo> invalidPairs = Lists.newArrayList();
		for (Pair<String, String> pair : pairs) {
			String anId = pair.first;
			String id = pair.second;
			// The second element is passed as the course id and the first as the filter key, which
			// matches the argument order execute uses for findEntryKey.
			if (!CatalogPermission.isPermitted(response, id, anId)) {
				Course course = ctx.getContextManager().getAppContext().getCourse(ctx.getConnection(), id);
				CourseFilter courseFilter = course.getCourseFilters().get(anId);
				// Each denied pair is captured with its filter and course titles, codes and the
				// course revision, so the message can show readable names.
				invalidPairs.add(new CourseClassInfo(id, anId, courseFilter.getTitle(), course.getTitle(), courseFilter.getCode(), course.getCode(), course.getRevision()));
			}
		}

		// The message text is built only when at least one pair was denied.
		if (!Validate.isEmpty(invalidPairs)) {
			final TitleFormat dft = ctx.getTitleAndIdFormat();
			// Each denied pair is formatted through the context's title-and-id format, then joined
			// after a bundle message.
			Iterable<String> invalidPairsString = FluentIterable.from(invalidPairs).transform(
					new Function<CourseClassInfo, String>() {
						@Override
						public String apply(CourseClassInfo pair) {
							return pair.format(dft);
						}
					});

			return JsonElement2.fromString(resourceBundle.getString(decode(-23921, 1252)) + decode(-23935, 10576)
					+ StringUtils.join(invalidPairsString, decode(-23927, -18544)));
		} else {
			return null;
		}
	}

	/**
	 * Returns an empty set when the recipients parameter is blank. Otherwise it strips a leading
	 * marker and splits the rest into a set. String.split takes its argument as a regular
	 * expression and drops trailing empty strings.
	 */
	private Set<String> parseRecipients(TransactionContext ctx) {
		String courseManagers = ctx.getStringParameter(decode(-23936, 18030));
		if (Validate.isBlank(courseManagers)) {
			return new HashSet<String>();
		}
		courseManagers = StringUtils.removeStart(courseManagers, "");
		Set<String> recipients = new HashSet<String>(Arrays.asList(courseManagers.split("")));
		return recipients;
	}

	/**
	 * Applies permission template grants to the saved pool, or to its child pools when asked.
	 * Whether to grant ownership, create level 1 and edit level 2 is decided by separate flags. A
	 * template id that does not exist makes the method return without granting anything.
	 */
	private void grantPoolPermissions(TransactionContext ctx, Connection conn, int poolId) {
		try {
			String templateId = ctx.getStringParameter(decode(-23928, -7680));
			boolean permSetupCreate = ctx.getBooleanParameter(decode(-23932, 2703));
			boolean permSetupEdit = ctx.getBooleanParameter(decode(-23929, -7686));
			boolean poolOwner = ctx.getBooleanParameter(decode(-23926, 28193));
			boolean includeChildren = ctx.getBooleanParameter(decode(-23913, -6940));
			PermissionTemplateDao permissionDao;

			try {
				permissionDao = new PermissionTemplateDao(conn);
				// An unknown template id is not an error: the method returns and the save stays in
				// place.
				if (!permissionDao.exists(templateId)) {
					return;
				}
			} catch (Exception e1) {
				throw wrapChecked(e1);
			}

			// One PermissionDao on the caller's connection serves every grant below.
			PermissionDao pd = new PermissionDao(conn);

			List<Integer> objects = Lists.newArrayList();

			try {
				// 包括子题库时只处理子题库，否则只处理当前题库
				if (includeChildren) {
					// If the child lookup returns no ids, the loop below grants nothing.
					objects.addAll(QuestionPoolDao.getChildPoolIds(conn, poolId));
				} else {
					objects.add(poolId);
				}

				// Each target pool id is turned into its object id and handled on its own, so a
				// failure on one target does not stop the others.
				for (Integer o : objects) {
					try {
						final String object = PermissionManager.buildObjectIdByType(ObjectType.QUESTION_POOL.getCode(), o);

						try {
							if (poolOwner) {
								// Ownership is granted first, then template levels 1 and 2, each
								// only when its flag is set.
								pd.grantOwner(ObjectType.QUESTION_POOL, Lists.newArrayList(object));
							}
						} catch (Exception e) {
							throw wrapChecked(e);
						}

						try {
							if (permSetupCreate) {
								// Level 1 grants come from the template's setup permissions, and
								// level 2 grants use the same template. Level 2 is also the level
								// execute checks before editing.
								pd.grantFromTemplate(templateId, object, ObjectType.PERMISSION_TEMPLATE_SETUP, ObjectType.QUESTION_POOL, 1);
							}
						} catch (Exception e) {
							throw wrapChecked(e);
						}

						try {
							if (permSetupEdit) {
								pd.grantFromTemplate(templateId, object, ObjectType.PERMISSION_TEMPLATE_SETUP, ObjectType.QUESTION_POOL, 2);
							}
						} catch (Exception e) {
							throw wrapChecked(e);
						}

					} catch (Exception e) {
						// Any failure for one target, including those rethrown by the inner
						// catches, ends up here. It skips that target's remaining grants, prints
						// the stack trace, and lets the loop continue.
						e.printStackTrace();
					}

				}
			} catch (Exception e1) {
				// Failures outside the per-target catch, such as the child pool lookup, propagate
				// and end the method through rethrow.
				throw wrapChecked(e1);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Returns its argument unchanged. Callers write throw wrapChecked(e), so the original
	 * exception propagates with its own type.
	 */
	private static Exception wrapChecked(Exception e) {
        return e;
    }

    /**
     * Filled once by the static initializer with 27 raw table strings. decode reads them by index.
     */
    private static final String[] encodedStrings;
    /**
     * Per-index cache of decode results, filled lazily. A null slot means that index has not been
     * decoded yet.
     */
    private static final String[] decodedStrings;

    // 初始化加密字符串表
    static {
        // Cuts the raw text into length-prefixed chunks over two passes. The first chunk length is
        // fixed, and each later length is the character that follows the previous chunk.
        String[] strings = new String[27];
        int index = 0;
        String encoded = "";
        int encodedTopIndex = encoded.length();
        // The chunk length is stored as a char, because later lengths are read directly as
        // characters from the text.
        char subLength = 5;
        int i = -1;
        int mask = 221;
        boolean lastBlock = false;

        while (true) {
            i++;
            // Starting i at -1 and incrementing first makes the first chunk start at 0. Example:
            // the chunk covers [0,5), then i becomes 5, the length is read at index 5, and the
            // increment starts the next chunk at 6, skipping the length character.
            char[] chars = encoded.substring(i, i + subLength).toCharArray();
            int stringIndex = 0;
            do {
                int m;
                switch (stringIndex % 7) {
                    case 0:
                        m = 94;
                        break;
                    case 1:
                        m = 124;
                        break;
                    case 2:
                        m = 32;
                        break;
                    case 3:
                        m = 102;
                        break;
                    case 4:
                        m = 248;
                        break;
                    case 5:
                        m = 33;
                        break;
                    default:
                        m = 160;
                }
                // Each character is XORed with the pass mask combined with one of seven values
                // chosen by its position modulo 7. The cycle restarts at every chunk.
                chars[stringIndex] = (char) (chars[stringIndex] ^ (mask ^ m));
                stringIndex++;
            } while (stringIndex < chars.length);
            // Chunks go into the table in order across both passes, so each table index depends on
            // the order of the chunks.
            strings[index++] = new String(chars).intern();

            // More text remains when the next index still falls inside it. That index holds the
            // length of the following chunk.
            if ((i += subLength) < encodedTopIndex) {
                subLength = encoded.charAt(i);
                continue;
            }
            // The second pass ends the loop. After the first pass, the loop resets the text,
            // length, index and mask and marks the last block.
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedTopIndex = encoded.length();
            subLength = 28;
            i = -1;
            mask = 238;
            lastBlock = true;
        }

        encodedStrings = strings;
        decodedStrings = new String[27];
        // These two names are assigned last because decode needs both tables to be non-null.
        // Moving the assignments earlier would fail with a NullPointerException.
        PAIRS_PARAM = decode(-23906, -31539);
        POOL_ID_PARAM = decode(-23931, 31239);
    }

    // 按编号解密字符串并缓存
	private static String decode(int id, int key) {
        // The id is XORed with a constant and the low 16 bits select the table slot. The key is
        // not part of the slot, so it only affects how the characters are transformed.
        int index = (id ^ 0xFFFFA28D) & 0xffff;

        // Each slot is decoded once and the cached string is returned afterwards. The cache is
        // filled without synchronization.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();

            int seed;
            // The low byte of the first character picks a starting value from a 256-case table.
            // Value 255 falls to the default case.
            switch (chars[0] & 0xFF) {
                case 0: seed = 77; break;
                case 1: seed = 238; break;
                case 2: seed = 6; break;
                case 3: seed = 250; break;
                case 4: seed = 201; break;
                case 5: seed = 204; break;
                case 6: seed = 136; break;
                case 7: seed = 181; break;
                case 8: seed = 22; break;
                case 9: seed = 158; break;
                case 10: seed = 32; break;
                case 11: seed = 36; break;
                case 12: seed = 104; break;
                case 13: seed = 180; break;
                case 14: seed = 40; break;
                case 15: seed = 138; break;
                case 16: seed = 131; break;
                case 17: seed = 112; break;
                case 18: seed = 192; break;
                case 19: seed = 93; break;
                case 20: seed = 190; break;
                case 21: seed = 95; break;
                case 22: seed = 103; break;
                case 23: seed = 203; break;
                case 24: seed = 18; break;
                case 25: seed = 58; break;
                case 26: seed = 133; break;
                case 27: seed = 50; break;
                case 28: seed = 25; break;
                case 29: seed = 154; break;
                case 30: seed = 243; break;
                case 31: seed = 15; break;
                case 32: seed = 248; break;
                case 33: seed = 48; break;
                case 34: seed = 234; break;
                case 35: seed = 46; break;
                case 36: seed = 49; break;
                case 37: seed = 73; break;
                case 38: seed = 254; break;
                case 39: seed = 8; break;
                case 40: seed = 148; break;
                case 41: seed = 132; break;
                case 42: seed = 83; break;
                case 43: seed = 170; break;
                case 44: seed = 99; break;
                case 45: seed = 143; break;
                case 46: seed = 232; break;
                case 47: seed = 31; break;
                case 48: seed = 130; break;
                case 49: seed = 109; break;
                case 50: seed = 226; break;
                case 51: seed = 57; break;
                case 52: seed = 86; break;
                case 53: seed = 119; break;
                case 54: seed = 167; break;
                case 55: seed = 227; break;
                case 56: seed = 13; break;
                case 57: seed = 151; break;
                case 58: seed = 1; break;
                case 59: seed = 252; break;
                case 60: seed = 9; break;
                case 61: seed = 82; break;
                case 62: seed = 62; break;
                case 63: seed = 240; break;
                case 64: seed = 43; break;
                case 65: seed = 245; break;
                case 66: seed = 67; break;
                case 67: seed = 140; break;
                case 68: seed = 56; break;
                case 69: seed = 38; break;
                case 70: seed = 124; break;
                case 71: seed = 123; break;
                case 72: seed = 30; break;
                case 73: seed = 179; break;
                case 74: seed = 66; break;
                case 75: seed = 47; break;
                case 76: seed = 2; break;
                case 77: seed = 24; break;
                case 78: seed = 174; break;
                case 79: seed = 33; break;
                case 80: seed = 4; break;
                case 81: seed = 225; break;
                case 82: seed = 105; break;
                case 83: seed = 28; break;
                case 84: seed = 44; break;
                case 85: seed = 209; break;
                case 86: seed = 195; break;
                case 87: seed = 200; break;
                case 88: seed = 251; break;
                case 89: seed = 55; break;
                case 90: seed = 199; break;
                case 91: seed = 237; break;
                case 92: seed = 17; break;
                case 93: seed = 217; break;
                case 94: seed = 207; break;
                case 95: seed = 97; break;
                case 96: seed = 92; break;
                case 97: seed = 35; break;
                case 98: seed = 90; break;
                case 99: seed = 65; break;
                case 100: seed = 59; break;
                case 101: seed = 108; break;
                case 102: seed = 159; break;
                case 103: seed = 218; break;
                case 104: seed = 114; break;
                case 105: seed = 3; break;
                case 106: seed = 21; break;
                case 107: seed = 101; break;
                case 108: seed = 215; break;
                case 109: seed = 139; break;
                case 110: seed = 153; break;
                case 111: seed = 191; break;
                case 112: seed = 241; break;
                case 113: seed = 52; break;
                case 114: seed = 85; break;
                case 115: seed = 107; break;
                case 116: seed = 128; break;
                case 117: seed = 100; break;
                case 118: seed = 164; break;
                case 119: seed = 54; break;
                case 120: seed = 157; break;
                case 121: seed = 172; break;
                case 122: seed = 45; break;
                case 123: seed = 166; break;
                case 124: seed = 175; break;
                case 125: seed = 149; break;
                case 126: seed = 96; break;
                case 127: seed = 161; break;
                case 128: seed = 187; break;
                case 129: seed = 117; break;
                case 130: seed = 231; break;
                case 131: seed = 89; break;
                case 132: seed = 183; break;
                case 133: seed = 127; break;
                case 134: seed = 198; break;
                case 135: seed = 223; break;
                case 136: seed = 230; break;
                case 137: seed = 163; break;
                case 138: seed = 110; break;
                case 139: seed = 115; break;
                case 140: seed = 12; break;
                case 141: seed = 81; break;
                case 142: seed = 137; break;
                case 143: seed = 205; break;
                case 144: seed = 247; break;
                case 145: seed = 64; break;
                case 146: seed = 239; break;
                case 147: seed = 39; break;
                case 148: seed = 186; break;
                case 149: seed = 68; break;
                case 150: seed = 134; break;
                case 151: seed = 27; break;
                case 152: seed = 165; break;
                case 153: seed = 255; break;
                case 154: seed = 61; break;
                case 155: seed = 196; break;
                case 156: seed = 76; break;
                case 157: seed = 135; break;
                case 158: seed = 63; break;
                case 159: seed = 142; break;
                case 160: seed = 60; break;
                case 161: seed = 214; break;
                case 162: seed = 242; break;
                case 163: seed = 208; break;
                case 164: seed = 26; break;
                case 165: seed = 144; break;
                case 166: seed = 51; break;
                case 167: seed = 185; break;
                case 168: seed = 0; break;
                case 169: seed = 113; break;
                case 170: seed = 182; break;
                case 171: seed = 91; break;
                case 172: seed = 94; break;
                case 173: seed = 211; break;
                case 174: seed = 16; break;
                case 175: seed = 156; break;
                case 176: seed = 194; break;
                case 177: seed = 102; break;
                case 178: seed = 176; break;
                case 179: seed = 141; break;
                case 180: seed = 221; break;
                case 181: seed = 19; break;
                case 182: seed = 98; break;
                case 183: seed = 125; break;
                case 184: seed = 106; break;
                case 185: seed = 220; break;
                case 186: seed = 236; break;
                case 187: seed = 249; break;
                case 188: seed = 162; break;
                case 189: seed = 74; break;
                case 190: seed = 70; break;
                case 191: seed = 222; break;
                case 192: seed = 188; break;
                case 193: seed = 129; break;
                case 194: seed = 42; break;
                case 195: seed = 88; break;
                case 196: seed = 224; break;
                case 197: seed = 184; break;
                case 198: seed = 147; break;
                case 199: seed = 69; break;
                case 200: seed = 202; break;
                case 201: seed = 79; break;
                case 202: seed = 171; break;
                case 203: seed = 197; break;
                case 204: seed = 193; break;
                case 205: seed = 213; break;
                case 206: seed = 206; break;
                case 207: seed = 14; break;
                case 208: seed = 229; break;
                case 209: seed = 160; break;
                case 210: seed = 178; break;
                case 211: seed = 173; break;
                case 212: seed = 111; break;
                case 213: seed = 84; break;
                case 214: seed = 235; break;
                case 215: seed = 41; break;
                case 216: seed = 75; break;
                case 217: seed = 152; break;
                case 218: seed = 37; break;
                case 219: seed = 246; break;
                case 220: seed = 177; break;
                case 221: seed = 228; break;
                case 222: seed = 120; break;
                case 223: seed = 10; break;
                case 224: seed = 80; break;
                case 225: seed = 244; break;
                case 226: seed = 233; break;
                case 227: seed = 71; break;
                case 228: seed = 116; break;
                case 229: seed = 53; break;
                case 230: seed = 189; break;
                case 231: seed = 155; break;
                case 232: seed = 11; break;
                case 233: seed = 216; break;
                case 234: seed = 29; break;
                case 235: seed = 146; break;
                case 236: seed = 118; break;
                case 237: seed = 212; break;
                case 238: seed = 169; break;
                case 239: seed = 87; break;
                case 240: seed = 72; break;
                case 241: seed = 150; break;
                case 242: seed = 219; break;
                case 243: seed = 122; break;
                case 244: seed = 253; break;
                case 245: seed = 20; break;
                case 246: seed = 168; break;
                case 247: seed = 145; break;
                case 248: seed = 121; break;
                case 249: seed = 78; break;
                case 250: seed = 23; break;
                case 251: seed = 7; break;
                case 252: seed = 210; break;
                case 253: seed = 5; break;
                case 254: seed = 34; break;
                default: seed = 126; break;
            }

            // Subtracts the table value from the key's low byte and wraps the result into 0..255.
            // For example, 10 - 20 becomes -10 + 256 = 246.
            int seed1 = (key & 0xFF) - seed;
            if (seed1 < 0) {
                seed1 += 256;
            }

            // Does the same with the key's second byte, shifted down from the low 16 bits, to give
            // the state for odd positions.
            int seed2 = ((key & 0xFFFF) >>> 8) - seed;
            if (seed2 < 0) {
                seed2 += 256;
            }

            // Even positions use the first state and odd positions the second, starting at the
            // first character itself. After each character, its state is rotated right by 3 within
            // 8 bits and XORed with the new character. For example, state 1 rotates to 32. Each
            // output therefore depends on all earlier characters of the same parity.
            for (int scrambleIndex = 0; scrambleIndex < chars.length; scrambleIndex++) {
                switch (scrambleIndex % 2) {
                    case 0:
                        chars[scrambleIndex] = (char) (chars[scrambleIndex] ^ seed1);
                        seed1 = ((seed1 >>> 3 | seed1 << 5)
                                ^ chars[scrambleIndex]) & 0xFF;
                        break;
                    case 1:
                        chars[scrambleIndex] = (char) (chars[scrambleIndex] ^ seed2);
                        seed2 = ((seed2 >>> 3 | seed2 << 5)
                                ^ chars[scrambleIndex]) & 0xFF;
                        break;
                }
            }

            // The result is interned and cached, so later calls for the same slot return the same
            // instance whatever key they pass.
            decodedStrings[index] = new String(chars).intern();
        }

        return decodedStrings[index];
    }

	/**
	 * Throws the given throwable unchanged, checked ones included, without declaring them. The
	 * cast to T is erased at runtime. The RuntimeException return type lets callers write throw
	 * rethrow(t), so the compiler sees that the path ends there.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

}
