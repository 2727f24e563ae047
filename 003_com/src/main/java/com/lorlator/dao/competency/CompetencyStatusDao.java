/*
 * Reads and writes users' competency and course-status records and derives completion data from
 * them. Writes go through batched or single SQL statements; after a write that changes rows, the
 * touched users are dropped from the user cache (on most paths) and reindexed in the USER search
 * index when the context has an indexer. Reads return appraisal items, poll tallies, competency
 * statuses with completion percentages, and chosen course completions;
 * computeCompletionPercentages combines competency definitions, the user's transcript rows and
 * rule-evaluator checks. A second group walks course trees, runs course-rule queries and filters
 * the entries through the rule evaluator and permissions. Instances hold a context, a connection
 * and two write queues that are written when a queue passes 1000 entries or when flush() is
 * called; SQL text comes from decodeString slots.
 */
package com.lorlator.dao.competency;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.custom.porsche.competency.dates.calc.CompetencyDateCalculator;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.appl.user.UserDao2;
import com.lorlator.dao.appl.rows.UserQueryDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.reminder.mail.AppraisalItem;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.reminder.mail.ModuleType;
import com.lorlator.reminder.mail.PollTally;
import com.lorlator.reminder.mail.Record;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.NullParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment2.ViewCapabilities;

import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.model.competency.Module;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.RequestContext;
import com.lorlator.core.rules.ModuleEligibility;
import com.lorlator.core.dbtasks.ReadinessCheck;
import com.lorlator.dao.InClause;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.appl.drilldown.CompetencyEntryLoader;
import com.lorlator.hierarchy.Clock;
import com.lorlator.data.RowHandler;
import com.lorlator.selection.LearningPlanData;
import com.lorlator.model.competency.CompetencyStatus;
import com.lorlator.model.competency.CompletionRule;
import com.lorlator.model.competency.CourseCompletion;
import com.lorlator.model.competency.LearningModuleInfo;
import com.lorlator.util.FilterUtil;
import com.lorlator.util.Pair;
import com.lorlator.util.Predicates2;
import com.lorlator.util.Triple;
import com.lorlator.util.Values;
import com.lorlator.util.logging.BaseLogger;
import java.sql.Date;
import java.util.stream.Collectors;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.reminder.DocumentGroup;
import com.lorlator.core.dbtasks.Binding;
import com.lorlator.core.dbtasks.CourseInfo;
import com.lorlator.core.dbtasks.CourseSummary;
import com.lorlator.core.dbtasks.RuleEvaluator;
import com.lorlator.dao.appl.course.CourseModuleDao;
import com.lorlator.db.params.StringSetRowProcessor;
import com.lorlator.objects.ObjectType;
import com.lorlator.reminder.mail.CompetencyEntry;
import com.lorlator.reminder.mail.CourseEntry;
import com.lorlator.util.PeriodUnit;
import com.lorlator.util.Converter;
import com.lorlator.util.ListFilters;
import java.util.Arrays;
import java.util.TimeZone;
import com.google.common.collect.ImmutableSetMultimap;
import com.lorlator.appl.query.filter.Filter;
import com.lorlator.appl.user.entry.UserEntry;
import com.lorlator.dao.DaoSupport;
import com.lorlator.format.Formatter;
import com.lorlator.jdbc.support.JdbcQuery;
import com.lorlator.db.IdFormatter;
import com.lorlator.sql.QueryBuilder;
import com.lorlator.sql.SqlReaders;
import com.lorlator.sql.SqlSource;
import com.lorlator.sql.UpdateStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Instances bind one context and connection and own the write queues. Most other members are
 * static and take the connection as an argument, so the only state they share with instances is
 * the static fields.
 */
public class CompetencyStatusDao {
	private static final String kindLabel;
	private static final String columnList;
	/**
	 * Row mapper for AppraisalItem rows, used by findResultTable, findResultList and
	 * findAssessmentResults.
	 */
	private static final RowMapper<AppraisalItem> headerTemplate;
	private ContextManager context;
	private Connection connection;
	/**
	 * Users touched by either queue. They are dropped from the user cache only by flush(), after
	 * both queues are written.
	 */
	private Set<String> pendingUserIds = Sets.newHashSet();
	/**
	 * Records added by queueReversedRecord and written by flushReversedRecords, which binds them
	 * in a different order than pendingRecords.
	 */
	private List<PendingRecord> pendingReversedRecords = Lists.newArrayList();
	/**
	 * Records added by queueRecord and written by flushRecords.
	 */
	private List<PendingRecord> pendingRecords = Lists.newArrayList();
	/**
	 * Maps the single row that findRecord reads.
	 */
	private static final RowMapper<CompetencyRecord> competencyRowFactory;

	/**
	 * Places the detail filter and a second TranscriptDao access filter, built with the same
	 * flags, between fixed fragments. Both course-rule query builders append the result after
	 * their own leading text.
	 */
	private static final String buildFilter(ContextManager appContext, Connection connection, boolean vcFl) {
		return decodeString(-12375, 1572) + buildDetailFilter(appContext, connection, vcFl) + decodeString(-12380, -8592)
				+ new TranscriptDao(connection).buildAccessFilter(appContext, DatabaseType.of(connection), true, false, null,
				null, false, Lists.newArrayList(), vcFl) + decodeString(-12305, -22517);
	}

	/**
	 * Embeds the access filter, then splices the TRAINING and TRAINING_OR_ASSESSMENT capability
	 * codes, the COURSE module type and the EFFECTIVE code into the text as literals. Because they
	 * are not bound parameters, the fragment adds no placeholders for them.
	 */
	private static final String buildDetailFilter(ContextManager appContext, Connection connection, boolean vcFl) {
		String sqlFragment = decodeString(-12484, 2386);
		String sqlFragment2 = decodeString(-12385, -30778);
		return decodeString(-12389, -597) + sqlFragment + decodeString(-12346, -31842) + new TranscriptDao(connection).buildAccessFilter(appContext,
				DatabaseType.of(connection), true, false, null, null, false, Lists.newArrayList(), vcFl) + decodeString(-12311, -6192)
				+ sqlFragment2 + decodeString(-12494, -23609) + ViewCapabilities.TRAINING.getCode() + decodeString(-12398, -3576)
				+ ViewCapabilities.TRAINING_OR_ASSESSMENT.getCode() + decodeString(-12504, -10934) + ModuleType.COURSE
				+ decodeString(-12352, -4180) + EffectiveMode.EFFECTIVE.getCode() + "'";
	}

	/**
	 * Stores the context and connection that the queue flushes and the instance query methods use.
	 * The connection is neither opened nor closed here.
	 */
	public CompetencyStatusDao(ContextManager appContext, Connection connection) {
		this.context = appContext;
		this.connection = connection;
	}

	/**
	 * Buffers one record and its user. The buffer is written once it holds more than 1000 entries,
	 * that is on the 1001st call since the last flush. That flush also writes the reversed queue
	 * and invalidates the cached users. Records below the limit stay in memory until the caller
	 * calls flush().
	 */
	public void queueRecord(String userId, String courseId, Timestamp timestamp, String itemId, ModuleType moduleType,
			MailTemplate mailTemplate, String courseText, Timestamp hireDate, String entitlementId) {
		this.pendingRecords.add(new PendingRecord(this, userId, courseId, timestamp, itemId, moduleType, mailTemplate, courseText,
				hireDate, entitlementId));
		this.pendingUserIds.add(userId);
		if (this.pendingRecords.size() > 1000) {
			flush();
		}
	}

	/**
	 * Passes its arguments to PendingRecord in a different order than queueRecord: itemId goes in
	 * the second position, courseText in the fourth and courseId in the eighth.
	 * flushReversedRecords then reads them back under those slots. Reaching 1001 entries triggers
	 * a full flush, as in queueRecord.
	 */
	public void queueReversedRecord(String itemId, String courseId, String userId, Timestamp timestamp, String courseText,
			ModuleType moduleType, MailTemplate mailTemplate, Timestamp hireDate, String entitlementId) {
		this.pendingReversedRecords.add(new PendingRecord(this, userId, itemId, timestamp, courseText, moduleType, mailTemplate,
				courseId, hireDate, entitlementId));
		this.pendingUserIds.add(userId);
		if (this.pendingReversedRecords.size() > 1000) {
			flush();
		}
	}

	/**
	 * Writes the plain queue, then the reversed queue, and only then invalidates the cached users,
	 * so the cache is dropped after both batches reach the database. Each step returns early on an
	 * empty buffer, so a flush with nothing queued runs no statement.
	 */
	public void flush() {
		flushRecords();
		flushReversedRecords();
		flushUserIds();
	}

	private void flushUserIds() {
		// Invalidates every user queued since the last flush in one call, then empties the set so
		// a later flush does not repeat them.
		if (!this.pendingUserIds.isEmpty()) {
			new UserDao2(this.connection).invalidate(this.pendingUserIds);
			this.pendingUserIds.clear();
		}
	}

	/**
	 * Turns each queued record into eleven parameters: user, course, timestamp, item, module type,
	 * formatted template, course text, custom date, the constant 0, entitlement and hire date.
	 * This order must match the placeholders of the batched statement. Distinct user ids are
	 * gathered so each user is reindexed once, and only when the batch changed at least one row.
	 */
	private void flushRecords() {
		ViewContext[] slots = getViewSlots();
		if (this.pendingRecords.isEmpty()) {
			return;
		}
		List<QueryParam[]> list = Lists.newArrayList();
		Set<String> set = Sets.newHashSet();
		for (PendingRecord rec : this.pendingRecords) {
			set.add(rec.userId);
			// toRecordValue receives the course text in its courseId position, so any custom date
			// is calculated from that value.
			list.add(new QueryParam[] { ParamBuilder.ofString(rec.userId), ParamBuilder.ofString(rec.courseId),
					ParamBuilder.ofTimestamp(rec.timestamp), ParamBuilder.ofString(rec.itemId),
					ParamBuilder.ofString(rec.moduleType.toString()), ParamBuilder.ofString(rec.mailTemplate.format()),
					ParamBuilder.ofString(rec.courseText),
					toRecordValue(this.context, this.connection, rec.userId, rec.courseText, rec.timestamp),
					ParamBuilder.ofInt(0), ParamBuilder.ofString(rec.entitlementId), ParamBuilder.ofTimestamp(rec.hireDate) });
			if (slots == null) {
				break;
			}
		}
		// Uses the same statement constant as executeBatch.
		if (QueryRunner.batchUpdate(decodeString(-12367, 8908), this.connection, decodeString(-12327, -16174), list) > 0) {
			notifyUserChanged(this.context, this.connection, Lists.newArrayList(set));
		}
		// Cleared even when the batch changed no rows. If batchUpdate throws, this line is not
		// reached and the records stay queued.
		this.pendingRecords.clear();
	}

	private void flushReversedRecords() {
		ViewContext[] slots = getViewSlots();
		if (this.pendingReversedRecords.isEmpty()) {
			return;
		}
		List<QueryParam[]> list = Lists.newArrayList();
		Set<String> set = Sets.newHashSet();
		for (PendingRecord rec : this.pendingReversedRecords) {
			set.add(rec.userId);
			// Binds the same values as flushRecords in another order. Module type, template,
			// course text, custom date, 0, entitlement and hire date come first; timestamp, item,
			// user and course come last. The statement constant is the one saveRecordsWithFlag
			// starts from.
			list.add(new QueryParam[] { ParamBuilder.ofString(rec.moduleType.toString()),
					ParamBuilder.ofString(rec.mailTemplate.format()), ParamBuilder.ofString(rec.courseText),
					toRecordValue(this.context, this.connection, rec.userId, rec.courseText, rec.timestamp),
					ParamBuilder.ofInt(0), ParamBuilder.ofString(rec.entitlementId), ParamBuilder.ofTimestamp(rec.hireDate),
					ParamBuilder.ofTimestamp(rec.timestamp), ParamBuilder.ofString(rec.itemId), ParamBuilder.ofString(rec.userId),
					ParamBuilder.ofString(rec.courseId) });
			if (slots == null) {
				break;
			}
		}
		if (QueryRunner.batchUpdate(decodeString(-12345, 26809), this.connection, decodeString(-12329, -4642), list) > 0) {
			notifyUserChanged(this.context, this.connection, Lists.newArrayList(set));
		}
		this.pendingReversedRecords.clear();
	}

	/**
	 * Returns a calculated custom date only when a context is present and its custom date setting
	 * is on. Otherwise it returns a typed SQL NULL timestamp, so the column is bound in both
	 * cases. The calculator receives courseId before userId.
	 */
	private static QueryParam toRecordValue(ContextManager appContext, Connection connection, String userId, String courseId,
			Timestamp timestamp) {
		return appContext != null && appContext.getConfig().getCustomSettings().isCustomDateEnabled()
				? ParamBuilder.ofTimestamp(CompetencyDateCalculator.calculate(connection, courseId, userId, timestamp))
				: new NullParam(Types.TIMESTAMP);
	}

	/**
	 * Single-course form of saveTransformed. The course maps to value, and a null templateText
	 * maps to a null template instead of a parsed one.
	 */
	public static final void saveRecord(Connection connection, ContextManager appContext, String userId, String courseId,
			Timestamp timestamp, String label, ModuleType moduleType, String templateText, String value, Timestamp hireDate,
			String entitlementId) {
		saveTransformed(connection, appContext, userId, Collections.singletonMap(courseId, value),
				Collections.singletonMap(courseId, templateText == null ? null : new MailTemplate(templateText)), timestamp,
				label, moduleType, hireDate, entitlementId);
	}

	/**
	 * Builds one MailTemplate per course key from the shared templateText and that course's
	 * duration, then hands both maps to saveTransformed. The return value is the batch row count.
	 */
	public static final int saveRecords(Connection connection, ContextManager appContext, String userId, Map<String, String> map,
			Map<String, Long> times, Timestamp timestamp, String label, String templateText, ModuleType moduleType,
			Timestamp hireDate, String entitlementId) {
		// times may be null. In that case every course gets a template with a null duration.
		Map<String, MailTemplate> templates = new HashMap<>(map.size());
		ViewContext[] slots = getViewSlots();
		for (String courseId : map.keySet()) {
			Long time = times != null ? times.get(courseId) : null;
			templates.put(courseId, new MailTemplate(templateText, time));
			if (slots == null) {
				break;
			}
		}
		return saveTransformed(connection, appContext, userId, map, templates, timestamp, label, moduleType, hireDate, entitlementId);
	}

	/**
	 * Only writeRecord calls this, for the one user whose row it updated.
	 */
	private static void clearUserCache(Connection connection, String userId) {
		new UserDao2(connection).invalidate(Collections.singleton(userId));
	}

	/**
	 * Collections2.transform returns a lazy view, so PendingRecordTransform builds each parameter
	 * array while batchUpdate iterates, and again on any later iteration. Only userId is passed on
	 * for invalidation and reindexing.
	 */
	static final int saveTransformed(Connection connection, ContextManager appContext, String userId, Map<String, String> map,
			Map<String, MailTemplate> templates, Timestamp timestamp, String label, ModuleType moduleType, Timestamp hireDate,
			String entitlementId) {
		return executeBatch(appContext, connection, Sets.newHashSet(userId),
				Collections2.transform(map.entrySet(),
						new PendingRecordTransform(userId, timestamp, label, moduleType, templates, appContext, connection, hireDate,
								entitlementId)));
	}

	/**
	 * Loads the given users and reindexes them in the USER index. Without a context or indexer it
	 * does nothing, so writes made with a null context still succeed but leave the index
	 * unchanged.
	 */
	static void notifyUserChanged(ContextManager appContext, Connection connection, List<String> userIds) {
		if (appContext != null && appContext.getIndexer() != null) {
			appContext.getIndexer().reindex(IndexType.USER, connection, new UserQueryDao(connection).loadUsers(userIds), true);
		}
	}

	/**
	 * Writes one row per user in userMap, all with the same label, timestamp, template, module
	 * type, value and entitlement. The map's keys are the ids that get invalidated and reindexed.
	 */
	public static final int saveUserRecords(Connection connection, ContextManager appContext, Map<String, User> userMap,
			String label, Timestamp timestamp, String templateText, ModuleType moduleType, String value, String entitlementId) {
		return executeBatch(appContext, connection, userMap.keySet(),
				Collections2.transform(userMap.entrySet(), new UserRecordTransform(label, timestamp, templateText, moduleType,
						value, entitlementId, appContext, connection)));
	}

	/**
	 * Batch write shared by saveTransformed and saveUserRecords. On a positive row count the users
	 * are dropped from the user cache before reindexing, so the indexer loads fresh users. A zero
	 * count skips both steps.
	 */
	static final int executeBatch(ContextManager appContext, Connection connection, Collection<String> userIds,
			Collection<QueryParam[]> rows) {
		int rowCount = QueryRunner.batchUpdate(decodeString(-12533, -8659), connection, decodeString(-12327, -16174), rows);
		if (rowCount > 0) {
			new UserDao2(connection).invalidate(userIds);
			notifyUserChanged(appContext, connection, Lists.newArrayList(userIds));
		}
		return rowCount;
	}

	/**
	 * Binds userId and then contentId, and reindexes the user only when a row was affected. Unlike
	 * executeBatch, it does not invalidate the user cache.
	 */
	public static final void deleteRecord(ContextManager appContext, Connection connection, String userId, String contentId) {
		if (QueryRunner.update(decodeString(-12357, 26888), connection, decodeString(-12344, -28036), new StringParam(userId),
				new StringParam(contentId)) > 0) {
			notifyUserChanged(appContext, connection, Lists.newArrayList(userId));
		}
	}

	/**
	 * Batched form of deleteRecord with the same statement constant. RecordIdTransform pairs
	 * userId with each content id lazily during the batch. An empty collection runs a batch with
	 * no rows and returns its count.
	 */
	public static final int deleteRecords(ContextManager appContext, Connection connection, String userId,
			Collection<String> contentIds) {
		int deleted = QueryRunner.batchUpdate(decodeString(-12388, 68), connection, decodeString(-12344, -28036),
				Collections2.transform(contentIds, new RecordIdTransform(userId)));
		if (deleted > 0) {
			notifyUserChanged(appContext, connection, Lists.newArrayList(userId));
		}
		return deleted;
	}

	/**
	 * Delegates with module type MANUAL.
	 */
	@Deprecated
	public static final void saveAll(Connection connection, ContextManager appContext, String userId,
			Collection<String> courseIds, Timestamp timestamp, String courseText) {
		saveRecordsForUser(connection, appContext, userId, courseIds, timestamp, courseText, ModuleType.MANUAL);
	}

	/**
	 * Returns null when the query yields no item for the user.
	 */
	public static final AppraisalItem findResult(Connection connection, String userId, String localeId) {
		Map<String, AppraisalItem> m = findResultsByIds(connection, ImmutableSet.of(userId), localeId);
		return m.get(userId);
	}

	/**
	 * Builds the condition part as a list joined by one separator constant. The first condition is
	 * bound to paramId, and an IN clause over the user ids is added only for 1 to 999 ids. With an
	 * empty set or 1000 ids or more, only the first condition applies, though the callback still
	 * receives the id set. Bindings follow condition order: paramId, then the ids.
	 */
	public static final Map<String, AppraisalItem> findResultsByIds(Connection connection, Set<String> userIds, String paramId) {
		StringBuilder sb = new StringBuilder(decodeString(-12496, 20861));
		List<String> aidList = new ArrayList<>();
		List<String> tmList = new ArrayList<>();
		tmList.add(decodeString(-12291, -14736));
		aidList.add(paramId);

		if (!Validate.isEmpty(userIds)) {
			int adsize = userIds.size();
			if (adsize < 1000) {
				tmList.add(Placeholders.inClause(decodeString(-12371, -1476), adsize));
				aidList.addAll(userIds);
			}
		}

		// The separator is also appended once before the joined list, so it links the list to the
		// leading text as well.
		sb.append(decodeString(-12492, 25893)).append(StringUtils.join(tmList, decodeString(-12492, 25893)));
		Map<String, AppraisalItem> map = new HashMap<>();
		QueryRunner.query(decodeString(-12340, -25929), connection, sb.toString(), new ResultByIdRowCallback(userIds, map),
				ParamBuilder.ofStrings(aidList));
		return map;
	}

	/**
	 * Reads one record with competencyRowFactory, binding userId before localeId.
	 */
	public static final CompetencyRecord findRecord(Connection connection, String userId, String localeId) {
		String sql = decodeString(-12535, 1622);
		return QueryRunner.queryForObject(decodeString(-12317, -13710), connection, sql, competencyRowFactory,
				ParamBuilder.ofStrings(userId, localeId));
	}

	/**
	 * For each locale code that has a MailMessage, saves a record whose value is the message
	 * subject; codes without a message are skipped. When the user's stored map already holds the
	 * code, saveRecordWithDuration is used with the stored value as template text. Otherwise
	 * saveRecord is used with an empty template. Both calls reuse timestamp as the hire date and
	 * courseText as both label and entitlement id.
	 */
	@Deprecated
	private static final void saveRecordsForUser(Connection connection, ContextManager appContext, String userId,
			Collection<String> localeIds, Timestamp timestamp, String courseText, ModuleType t2) {
		ViewContext[] slots = getViewSlots();
		if (!localeIds.isEmpty()) {
			// Loaded once before the loop, so records saved during the loop do not change which
			// branch later codes take.
			Map<String, String> mlsMap = loadStringMap(connection, userId);
			Set<String> localesSet = mlsMap.keySet();
			Iterator<String> localeItr = localeIds.iterator();
			do {
				if (!localeItr.hasNext()) {
					return;
				}
				String locale = localeItr.next();
				MailMessage mailMsg = new CodeDao(connection).findByCode(locale);
				if (mailMsg != null) {
					String mailData = mailMsg.getSubject();
					if (localesSet.contains(locale)) {
						saveRecordWithDuration(connection, appContext, userId, locale, timestamp, courseText, t2, mlsMap.get(locale),
								mailData, timestamp, courseText);
						if (slots != null) {
							continue;
						}
					}
					saveRecord(connection, appContext, userId, locale, timestamp, courseText, t2,
							new MailTemplate(null, (Long) null).format(), mailData, timestamp, courseText);
				}
			} while (slots != null);
		}
	}

	public static final void saveRecordBasic(Connection connection, ContextManager appContext, String userId, String localeId,
			String courseText) {
		// Passes userId as recordId, localeId as status and courseText as methStr, leaving userId
		// null. writeRecord therefore adds no user condition and neither clears the cache nor
		// reindexes.
		saveRecordFull(connection, appContext, userId, localeId, null, null, null, null, null, courseText);
	}

	public static final void saveRecordFull(Connection connection, ContextManager appContext, String recordId, String status,
			String userId, String note, Timestamp timestamp, ModuleType moduleType, String source, String methStr) {
		// When the custom date setting is on, computes the custom date from status, userId and
		// timestamp and has writeRecord set it. When the setting is off, writeRecord leaves that
		// column out entirely.
		boolean timeFl = appContext != null && appContext.getConfig().getCustomSettings().isCustomDateEnabled();
		Timestamp timeValue = timeFl ? CompetencyDateCalculator.calculate(connection, status, userId, timestamp) : null;
		writeRecord(appContext, connection, recordId, status, userId, note, timestamp, source, moduleType, timeValue, timeFl,
				methStr);
	}

	public static final void saveRecordWithTimes(ContextManager appContext, Connection connection, String recordId, String status,
			String userId, String note, Timestamp timestamp, Timestamp customTimestamp, String source, String methStr) {
		// Always writes the caller's custom timestamp, even a null one, and never sets a module
		// type.
		writeRecord(appContext, connection, recordId, status, userId, note, timestamp, source, null, customTimestamp, true,
				methStr);
	}

	// Only the optional values that are set are added to the update statement.
	static final void writeRecord(ContextManager ctx, Connection conn, String recordId, String status, String userId,
			String note, Timestamp timestamp, String source, ModuleType moduleType, Timestamp customTimestamp,
			boolean useCustomCmFl, String methStr) {
		// Fixed values come first: status, the constant 0, the current time and methStr. Each
		// optional fragment is appended together with its parameter, so text and bindings stay in
		// step. Example: a non-null timestamp, source S, a blank note, a null moduleType and the
		// custom flag off bind status, 0, now, methStr, timestamp, S, recordId, and then userId if
		// it is not blank.
		StringBuilder sb = new StringBuilder(decodeString(-12373, -14783));
		ParamBuilder pb = new ParamBuilder();
		pb.add(ParamBuilder.ofString(status));
		pb.add(new IntParam(0));
		pb.add(TimestampParam.now());
		pb.add(ParamBuilder.ofString(methStr));
		if (useCustomCmFl) {
			sb.append(decodeString(-12500, 6823));
			pb.add(ParamBuilder.ofTimestamp(customTimestamp));
		}
		if (timestamp != null) {
			sb.append(decodeString(-12392, 16533));
			pb.add(ParamBuilder.ofTimestamp(timestamp));
		}
		if (!Validate.isBlank(note)) {
			sb.append(decodeString(-12513, 7345));
			pb.add(ParamBuilder.ofString(note));
		}
		if (moduleType != null) {
			sb.append(decodeString(-12384, 26257));
			pb.add(ParamBuilder.ofString(moduleType.toString()));
		}
		if (!Validate.isBlank(source)) {
			sb.append(decodeString(-12304, 28552));
			pb.add(ParamBuilder.ofString(source));
		}
		sb.append(decodeString(-12356, -28168));
		// recordId is always bound, after every optional value.
		pb.add(ParamBuilder.ofString(recordId));
		if (!Validate.isBlank(userId)) {
			sb.append(decodeString(-12360, -11148));
			pb.add(ParamBuilder.ofString(userId));
		}
		String sb2 = sb.toString();
		int rc1 = QueryRunner.update(decodeString(-12366, 8518), conn, sb2, pb.toArray());
		// Cache clearing and reindexing need a user id, so an update by record id alone only
		// changes the row.
		if (!StringUtils.isBlank(userId) && rc1 > 0) {
			clearUserCache(conn, userId);
			notifyUserChanged(ctx, conn, Lists.newArrayList(userId));
		}
	}

	public static final void saveRecordWithDuration(Connection connection, ContextManager appContext, String userId, String courseId,
			Timestamp timestamp, String label, ModuleType moduleType, String templateText, String value, Timestamp hireDate,
			String entitlementId) {
		// Parses templateText and uses its timestamp in milliseconds as the course's duration;
		// with no timestamp the duration map is null. The raw templateText becomes the mail map
		// entry, and the flag is false, so the base statement runs without its extra fragment.
		MailTemplate ratrObj = new MailTemplate(templateText);
		Timestamp templateTime = ratrObj.getTimestamp();
		saveRecordsWithFlag(connection, appContext, userId, Collections.singletonMap(courseId, value),
				templateTime == null ? null : Collections.singletonMap(courseId, Long.valueOf(templateTime.getTime())),
				Collections.singletonMap(courseId, templateText), timestamp, label, false, moduleType, hireDate, entitlementId);
	}

	public static final int saveRecordsWithFlag(Connection conn, ContextManager appContext, String userId,
			Map<String, String> map, Map<String, Long> m2, Map<String, String> mailMap, Timestamp timestamp,
			String label, boolean templateFlag, ModuleType moduleCode, Timestamp hireDate, String entitlementId) {
		// Starts from the statement constant that flushReversedRecords runs and adds one fragment
		// when templateFlag is set. The same flag is handed to the transform that builds the rows.
		StringBuilder sb = new StringBuilder(decodeString(-12329, -4642));
		if (templateFlag) {
			sb.append(decodeString(-12303, -9374));
		}

		// Rows are built lazily while the batch iterates. Afterwards only the index is refreshed;
		// the user cache is not invalidated.
		int rc = QueryRunner.batchUpdate(decodeString(-12406, 29124), conn, sb.toString(),
				Collections2.transform(map.entrySet(),
						new RecordWithFlagTransform(moduleCode, mailMap, m2, appContext, conn, userId, timestamp, hireDate,
								entitlementId, label, templateFlag)));
		if (rc > 0) {
			notifyUserChanged(appContext, conn, Lists.newArrayList(userId));
		}
		return rc;
	}

	/**
	 * Fills a map for one user through StringMapRowCallback. countCompetencies and
	 * saveRecordsForUser compare required codes with its keys, and saveRecordsForUser uses the
	 * values as template text.
	 */
	public static final Map<String, String> loadStringMap(Connection conn, String userId) {
		Map<String, String> map = Maps.newHashMap();
		QueryRunner.queryForList(decodeString(-12387, 12933), conn, decodeString(-12322, -185), new StringMapRowCallback(map),
				new StringParam(userId));
		return map;
	}

	/**
	 * Groups items in an ArrayListMultimap as the callback adds them, keeping row order per key.
	 * Unlike findResultTable, the ids are not split into batches of 1000, and an empty set yields
	 * an IN clause with no placeholders.
	 */
	public static final Multimap<String, AppraisalItem> findResultsMultimap(Connection c, Set<String> userIds) {
		ArrayListMultimap<String, AppraisalItem> multimap = ArrayListMultimap.create();
		String sql = decodeString(-12401, -17331) + Placeholders.inClause(decodeString(-12371, -1476), userIds.size());
		QueryRunner.query(decodeString(-12394, 3304), c, sql, new MultimapRowCallback(multimap),
				ParamBuilder.ofStrings(userIds));
		return multimap;
	}

	/**
	 * Queries in batches of at most 1000 user ids; for example, 2500 ids run three queries of
	 * 1000, 1000 and 500. Items are indexed by user id and item id, and
	 * ImmutableTable.Builder.build() throws if two rows share both.
	 */
	public final Table<String, String, AppraisalItem> findResultTable(Set<String> userIds) {
		ImmutableTable.Builder<String, String, AppraisalItem> tableValue = ImmutableTable.builder();
		ViewContext[] slots = getViewSlots();
		for (List<String> sublist : Iterables.partition(userIds, 1000)) {
			String sql = decodeString(-12401, -17331) + Placeholders.inClause(decodeString(-12371, -1476), sublist.size());
			for (AppraisalItem appraisalResult : QueryRunner.queryForList(decodeString(-12354, -31419), this.connection, sql,
					headerTemplate, ParamBuilder.ofStrings(sublist))) {
				tableValue.put(appraisalResult.getUserId(), appraisalResult.getItemId(), appraisalResult);
				if (slots == null) {
					break;
				}
			}
			if (slots == null) {
				break;
			}
		}
		return tableValue.build();
	}

	public static final List<AppraisalItem> findResultList(Connection conn, String userId) {
		// Returns all items for one user, mapped with headerTemplate.
		return QueryRunner.queryForList(decodeString(-12413, 18923), conn, decodeString(-12486, -19922), headerTemplate,
				new StringParam(userId));
	}

	public static final List<AppraisalItem> findAssessmentResults(Connection conn, String userId) {
		String sql = decodeString(-12314, -7916);
		// Binds the user, then the ASSESSMENT code, then the TRAINING_OR_ASSESSMENT code, in that
		// order.
		return QueryRunner.queryForList(decodeString(-12325, 7189), conn, sql, headerTemplate, new StringParam(userId),
				new StringParam(ViewCapabilities.ASSESSMENT.getCode()),
				new StringParam(ViewCapabilities.TRAINING_OR_ASSESSMENT.getCode()));
	}

	@Deprecated
	public static final void saveRecordsByUser(Connection conn, ContextManager appContext, String userId, String code, Timestamp lastTm,
			String courseText) {
		// Resolves the ids listed under code through RecordIdDao, then saves them all as MANUAL
		// records with lastTm as the timestamp.
		saveAll(conn, appContext, userId, RecordIdDao.findIds(conn, code), lastTm, courseText);
	}

	/**
	 * Deletes each id separately, so every deleted row triggers its own reindex of the user,
	 * whereas deleteRecords runs one batch.
	 */
	public static final void removeRecordsFor(ContextManager appContext, Connection conn, String userId, String rec) {
		ViewContext[] slots = getViewSlots();
		for (String locale : RecordIdDao.findIds(conn, rec)) {
			deleteRecord(appContext, conn, userId, locale);
			if (slots == null) {
				break;
			}
		}
	}

	public static final void saveAllFromList(ContextManager appContext, Connection conn,
			List<? extends Record> recList) {
		Set<String> userIds = Sets.newHashSet();
		// userIds is handed only to WrittenRecordTransform, and Lists.transform is a lazy view.
		// Whatever the transform records therefore appears only after batchUpdate has iterated the
		// rows, so the reindex must stay after the batch.
		final List<QueryParam[]> queryData = Lists.transform(recList, new WrittenRecordTransform(userIds));
		// Uses the same statement constant as deleteRecord and deleteRecords.
		int rowCount = QueryRunner.batchUpdate(decodeString(-12415, -30226), conn, decodeString(-12344, -28036), queryData);
		if (rowCount > 0) {
			notifyUserChanged(appContext, conn, Lists.newArrayList(userIds));
		}
	}

	public static final Map<String, PollTally> findAllResults(Connection connection, String userId) {
		// Runs both result queries, including the second assessment query.
		return loadResults(connection, userId, false);
	}

	/**
	 * The LinkedHashMap keeps tallies in the order rows arrive, and codeSet gathers every code
	 * seen so all messages come from one mapByCodes call. With hasResultFl the first query gets an
	 * extra fragment and the second query is skipped. Each code's messages are then tallied onto
	 * the entry with that key.
	 */
	private static final Map<String, PollTally> loadResults(Connection c, String userId, boolean hasResultFl) {
		ViewContext[] slots = getViewSlots();
		String sql = decodeString(-12316, 10333)
				+ (hasResultFl ? decodeString(-12495, 16078) : "") + decodeString(-12390, -4123);
		Set<String> codeSet = new HashSet<>();
		Map<String, PollTally> resultMap = Maps.newLinkedHashMap();
		QueryRunner.query(decodeString(-12536, -16238), c, sql, new LinkedResultRowCallback(codeSet, resultMap),
				new StringParam(userId));

		if (!hasResultFl) {
			String sql2 = decodeString(-12530, -5525);
			QueryRunner.query(decodeString(-12511, -4117), c, sql2, new LinkedResultAssessmentCallback(codeSet, resultMap),
					new StringParam(userId));
		}

		CodeDao codeDao = new CodeDao(c);
		Map<String, List<MailMessage>> mailMap = codeDao.mapByCodes(codeSet.toArray(new String[codeSet.size()]));
		for (String ccKey : mailMap.keySet()) {
			resultMap.get(ccKey).tallyOptions(mailMap.get(ccKey));
			if (slots == null) {
				break;
			}
		}
		return resultMap;
	}
        private static final String selectModulesQuery;

        private static final String statusCode;

        private static final String selectCompetenciesQuery;


    /**
     * competenciesSql goes where findAllResults expects a user id. The list copies the tallies in
     * the map's insertion order.
     */
    public static final List<PollTally> listLearningModules(Connection conn, String competenciesSql) {
        Map<String, PollTally> results = findAllResults(conn, competenciesSql);

        List<PollTally> lst = new ArrayList<PollTally>();
        lst.addAll(results.values());
        return lst;
    }


    /**
     * Every code starts with an empty list, so codes with no rows still appear in the result. The
     * row handler then fills the lists, querying 1000 codes at a time.
     */
    public final Map<String, List<String>> fetchLearningIdsByKey(Set<String> codes) {
        ViewContext[] slots = getViewSlots();
        Map<String, List<String>> learningIdMap = new HashMap<String, List<String>>();

        for (String id : codes) {
            learningIdMap.put(id, new ArrayList<String>());
            if (slots == null)
                break;
        }

        decodeText(-12355, 30291);
        decodeText(-12374, -19316);
        for (List<String> subList : Iterables.partition(codes, 1000)) {
            String sql = decodeText(-12331, -19585) + 
                    Placeholders.build(decodeText(-12371, -1476), subList.size());
            QueryRunner.execute(decodeText(-12355, 30291), 
                connection, sql, this.createRowHandler(learningIdMap), 
                ParamBuilder.ofStrings(subList));
            if (slots == null)
                break;
        }

        return learningIdMap;
    }


    private RowHandler createRowHandler(Map<String, List<String>> learningIdMap) {
        // The handler receives this instance as well as the map it fills.
        return new LearningIdRowHandler(this, learningIdMap);
    }


    /**
     * Joins ten fragments and binds the true text twice, then the category id. The handler
     * collects pairs in a HashMap, so the returned list has no defined order.
     */
    public final static List<Pair<String, String>> getCompetencyPairs(
        Connection con, 
        String cateId
    ) 
    {
        StringBuilder sqls = new StringBuilder();
        sqls.append(decodeText(-12312, 3213));
        sqls.append(decodeText(-12296, -25408));
        sqls.append(decodeText(-12508, 30918));
        sqls.append(decodeText(-12501, -12324));
        sqls.append(decodeText(-12411, -15064));
        sqls.append(decodeText(-12368, 2508));
        sqls.append(decodeText(-12414, 17802));
        sqls.append(decodeText(-12298, 20116));
        sqls.append(decodeText(-12396, -22196));
        sqls.append(decodeText(-12514, 3972));
        Map<String, Pair<String, String>> list = Maps.newHashMap();
        QueryRunner.execute(
            decodeText(-12537, 7620), con, 
            sqls.toString(), new CompetencyMapHandler(list), 
            ParamBuilder.ofStrings(Values.booleanToText(true), Values.booleanToText(true), cateId));
        return Lists.newArrayList(Collections2.transform(list.entrySet(), 
            new PairEntryFunction()));
    }


    /**
     * Assembles the query from five fragments and binds archiveId once; the handler builds the
     * pairs.
     */
    public final static List<Pair<String, String>> getLearningModuleTitles(
        Connection con, String archiveId
    ) 
    {
        StringBuilder sqls = new StringBuilder();
        sqls.append(decodeText(-12487, 26694));
        sqls.append(decodeText(-12293, 31546));
        sqls.append(decodeText(-12365, -5050));
        sqls.append(decodeText(-12485, -20799));
        sqls.append(decodeText(-12400, 24073));
        return QueryRunner.query(decodeText(-12489, 27711), 
            con, sqls.toString(), new TitlePairHandler(), ParamBuilder.ofString(archiveId));
    }


    public final static Collection<PollTally> getModuleStatusValues(Connection con, String userSql) {
        // Uses the flagged variant of loadResults (extra fragment, no assessment query) and
        // returns the map's live values view.
        return loadResults(con, userSql, true).values();
    }


    /**
     * The first query lists the user's competency rows while the collector gathers their codes.
     * Those codes drive computeCompletionPercentages, with no forced order and module
     * qualification on. Each row then becomes a status with its percentage and an empty module
     * list.
     */
    public static List<CompetencyStatus> loadCompetencyRecords(
            ContextManager stat, Connection con, RequestContext req, String userId
    ) {
        decodeText(-12295, -12883);
        ViewContext[] slots = getViewSlots();
        Set<String> codes = Sets.newHashSet();
        List<CompetencyRow> rows = QueryRunner.query(
            decodeText(-12376, -15248), 
            con, decodeText(-12295, -12883), 
            new CompetencyIdCollector(codes), new StringParam(userId));
        Map<String, Float> completion = computeCompletionPercentages(stat, con, userId, codes, 
            req, false, true);
        List<CompetencyStatus> statuses = Lists.newArrayList();

        for (CompetencyRow row : rows) {
            statuses.add(new CompetencyStatus(row.code, row.title, false, null, row.status, null, 
                completion.get(row.code).floatValue(), Collections.emptyList()));
            if (slots == null)
                break;
        }

        return statuses;
    }


    /**
     * Module details are fetched only when at least one status exists, which avoids loading the
     * user for an empty list. Each status gets the modules keyed by its id; HashMultimap.get
     * returns an empty collection for ids that have none.
     */
    private static final List<CompetencyStatus> loadSubmissions(
        Connection con, ContextManager stat, String userSql
    ) 
    {
        decodeText(-12342, -22793);
        ViewContext[] slots = getViewSlots();
        List<CompetencyStatus> statuses = QueryRunner.query(decodeText(-12338, 76), 
            con, decodeText(-12342, -22793), new CompetencyRowMapper(), new StringParam(userSql));
        if (!statuses.isEmpty()) {
            Multimap<String, LearningModuleInfo> multiMap = buildModuleMultimap(con, stat, userSql);
            for (CompetencyStatus cr : statuses) {
                cr.modules = multiMap.get(cr.id);
                if (slots == null)
                    break;
            }
        }
        return statuses;
    }


    /**
     * Statuses from loadSubmissions come first, and loadCompetencyRecords adds only competencies
     * whose ids are not among them, so each competency appears once. The merged list is sorted by
     * name when the display setting enables sorting, otherwise by id.
     */
    public final static List<CompetencyStatus> getSortedCompetencies(
        Connection con, ContextManager stat, String userSql
    ) 
    {
        Set<String> codes = new HashSet<String>();
        List<CompetencyStatus> all = new ArrayList<CompetencyStatus>();
        List<CompetencyStatus> subs = loadSubmissions(
            con, stat, userSql);
        all.addAll(subs);
        codes.addAll(Lists.<CompetencyStatus, String> transform(subs, 
            new CompetencyIdFunction()));
        ViewContext[] slots = getViewSlots();
        List<CompetencyStatus> records = loadCompetencyRecords(stat, con, stat.getRequestContext(), userSql);
        all.addAll(FilterUtil.filter(records, Predicates2.of(
            new UnseenCompetencyPredicate(codes))));
        if (stat != null && stat.getSettings().getDisplaySettings().isSortingEnabled()) {
            Collections.sort(all, new CompetencyNameComparator());
            if (slots != null)
                return all;
        }
        Collections.sort(all, new CompetencyIdComparator());
        return all;
    }


    /**
     * Loads the user and asks CompetencyEntryLoader for drill-down data as of now, with no
     * optional filter. It then keys one LearningModuleInfo per learning module by its competency
     * id, copying the grace, expiring and renewal flags as they are.
     */
    private static Multimap<String, LearningModuleInfo> buildModuleMultimap(
        Connection con, ContextManager stat, String userSql
    ) 
    {
        Multimap<String, LearningModuleInfo> map = HashMultimap.create();
        CompetencyEntryLoader helper = new CompetencyEntryLoader(stat, con, null);
        ViewContext[] slots = getViewSlots();
        List users = new ArrayList<>(1);
        users.add(User.loadUser(stat, con, userSql));
        Iterator result = helper
            .load(users, com.google.common.base.Optional.absent(), Clock.now()).get(userSql).iterator();
        while (result.hasNext()) {
            CompetencyDrillDownData cdd = (CompetencyDrillDownData) result.next();
            for (LearningModuleDrillDownData ldd : cdd.getLearningModules()) {
                LearningModuleInfo m = new LearningModuleInfo(ldd.getLearningId(), ldd
                    .getTitle(), ldd.isWithinGracePeriod(), ldd.isExpiring(), ldd.isInRenewalPeriod());
                map.put(cdd.getCompetencyId(), m);
                if (slots == null)
                    break;
            }
            if (slots == null)
                return map;
        }
        return map;
    }


    /**
     * buildAccessFilter appends its own parameters to params while the SQL is built, so kindOfUser
     * and sqlForLayout are added after it to follow its placeholders. The handler splits rows
     * between courseRows and moduleRows. The course rows are then reduced to one by
     * selectLatestCompletion at the context's current time, and that entry is appended last.
     */
    @SuppressWarnings("rawtypes")
    public static final CourseCompletion[] loadCompletions(
        ContextManager stat, Connection con, String kindOfUser, 
        String sqlForLayout, boolean sqlWithOwnerType
    ) 
    {
        AccessDao accessDao = new AccessDao(con);
        Set<String> deptIds = accessDao.getDepartmentIds(kindOfUser);
        List<CourseCompletion> moduleRows = new ArrayList<CourseCompletion>();
        new ArrayList<CourseCompletion>();
        List<QueryParam> params = Lists.newArrayList();
        String sql = decodeText(-12483, 27295) + new TranscriptDao(con)
            .buildAccessFilter(stat, DatabaseType.of(con), true, true, Lists.newArrayList(deptIds), null, false,
                params, sqlWithOwnerType)
            .toString() + decodeText(-12506, -30493) + CourseStatus.completedStatuses() + decodeText(-12306, -4358);
        params.add(ParamBuilder.ofString(kindOfUser));
        params.add(ParamBuilder.ofString(sqlForLayout));
        List<CourseCompletion> courseRows = Lists.newArrayList();
        QueryRunner.executeList(
            decodeText(-12538, 3828), 
            con, sql, new CompletionRowHandler(courseRows, moduleRows, stat), params);
        if (!courseRows.isEmpty()) {
            moduleRows.add(selectLatestCompletion(courseRows, stat.getCurrentTime()));
        }
        return moduleRows.toArray(new CourseCompletion[moduleRows.size()]);
    }


    // Keeps the latest passed completion unless it has expired, then falls back to the first other one
    @SuppressWarnings({ "rawtypes", "unchecked" }
)
    public static final CourseCompletion selectLatestCompletion(
        List<CourseCompletion> cs, Timestamp lastModifiedTs
    ) 
    {
        ViewContext[] slots = getViewSlots();
        // An empty list gives null, and a single entry is returned whatever its status.
        if (cs.isEmpty())
            return null;
        if (cs.size() == 1)
            return cs.get(0);

        CourseCompletion choice = null;
        CourseCompletion primary = null;

        for (CourseCompletion to : cs) {
            candidate: {
                // Passed or completed entries compete for primary. A newcomer replaces it when it
                // expires later, when both expire at the same time and it completed later, or when
                // neither has an expiry and it completed later. If exactly one of the two has no
                // expiry date, the current primary stays.
                if (to.isPassed() || 
                    CourseStatus.isCompleted(to.getStatus())) {
                    if (primary != null
                            && (to.getExpiryDate() == null || primary.getExpiryDate() == null
                                    || !to.getExpiryDate().after(primary.getExpiryDate())
                                            && (!to.getExpiryDate().equals(primary.getExpiryDate())
                                                    || !isNewerCompletion(to, primary)))
                            && (to.getExpiryDate() != null || primary.getExpiryDate() != null
                                    || !isNewerCompletion(to, primary))) {
                        break candidate;
                    }
                    primary = to;
                    if (slots != null)
                        break candidate;
                }
                // choice ends up as the first entry that is neither passed nor completed.
                if (choice == null)
                    choice = to;
            }
            if (slots == null)
                break;
        }
        // Example: passed A expires on day 1, passed B on day 10, and C failed, so B becomes
        // primary. With lastModifiedTs on day 5, B has not expired and is returned. On day 12, B
        // has expired and C is returned. Without C, B is returned even when expired.
        if (primary != null && !isTimestampAfter(primary.getExpiryDate(), lastModifiedTs) || choice == null)
            return primary;

        return choice;
    }


    /**
     * True when both dates exist and current's is later, or when only current has a date. False
     * when current has no date, whether or not previous has one.
     */
    private static boolean isNewerCompletion(CourseCompletion current, CourseCompletion previous) {
        boolean nc = true;
        if (current.getCompletionDate() != null && 
                previous.getCompletionDate() != null) {
            nc = current.getCompletionDate().after(previous.getCompletionDate());
        } else if (current.getCompletionDate() != null) {
            nc = true;
        } else {
            nc = false;
        }
        return nc;
    }


    /**
     * Receives an expiry date from selectLatestCompletion. True only when that date exists and
     * lastModifiedTs is strictly later, so a null date never counts as passed.
     */
    private static boolean isTimestampAfter(
        Timestamp completionDate, Timestamp lastModifiedTs
    ) 
    {
        return completionDate != null && lastModifiedTs.after(
            completionDate);
    }


    /**
     * Loads the competency definitions, their course records and, through buildModuleIdMultimap,
     * the learning ids counted as completed per competency. No definitions means an empty map and
     * no further queries. For each competency the denominator is the number of course records,
     * capped at the defined item count unless items are dynamic, and the result is capped at 100.
     */
    public static final Map<String, Float> computeCompletionPercentages(
            ContextManager stat, Connection con, String userSql, Set<String> competencyIds, RequestContext req, boolean notAnyOrderedForcely, boolean learningModuleQualification) {
        ViewContext[] slots = getViewSlots();
        Map<String, Float> competencyStats = Maps.newHashMap();
        List<LearningPlanData> competencies = CompetencyDao.findByCodes(con, competencyIds);
        if (competencies.isEmpty())
            return competencyStats;

        Map<String, List<CourseRecord>> moduleItems = CompetencyDao.mapNodesByCode(
            con, competencyIds, learningModuleQualification);

        Map<String, Collection<String>> competencyCompletions = buildModuleIdMultimap(
            stat, con, userSql, moduleItems, req, notAnyOrderedForcely);

        for (LearningPlanData comp : competencies) {
            List<CourseRecord> coursesTemp = moduleItems.get(comp.getCode());
            if (coursesTemp == null)
                coursesTemp = Lists.newArrayList();

            int courseCount = coursesTemp.size();
            int reservedCount = 0;
            float completionPercentage = 0.0F;
            if (!comp.hasDynamicItems())
                courseCount = Math.min(comp.getItemCount(), courseCount);

            Collection<String> completedCourses = competencyCompletions
                .get(comp.getCode());
            int completedCount;
            counting: {
                // With dynamic items the completed count is the number of completed learning ids.
                if (comp.hasDynamicItems()) {
                    completedCount = completedCourses != null ? completedCourses.size() : 0;
                    if (slots != null)
                        break counting;
                }
                int certifiedCourses = 0;
                int certifiableCount = 0;
                int otherCompleted = 0;
                // Mandatory records count in certifiedCourses and, when done, in certifiableCount;
                // done optional records count in otherCompleted.
                for (CourseRecord c : coursesTemp) {
                    boolean done = completedCourses != null
                            ? completedCourses.contains(c.getLearningId())
                            : false;
                    item: {
                        if (c.isMandatory()) {
                            ++certifiedCourses;
                            if (!done)
                                break item;
                            ++certifiableCount;
                            if (slots != null)
                                break item;
                        }
                        if (done) {
                            ++otherCompleted;
                        }
                    }
                    if (slots == null)
                        break;
                }
                if (certifiableCount > certifiedCourses)
                    certifiableCount = certifiedCourses;

                // Optional completions can only fill the places left after the mandatory ones.
                // Example: 5 records with an item count of 3 give courseCount 3. With 2 mandatory
                // (1 done) and 3 optional (all done), otherCompleted is capped at 1,
                // completedCount is 2, and the result is 66.67.
                if (otherCompleted > courseCount - certifiedCourses)
                    otherCompleted = courseCount - certifiedCourses;

                completedCount = certifiableCount + otherCompleted;
            }

            // With no courses or nothing completed, the percentage stays 0.
            if (courseCount > 0 && completedCount > 0)
                completionPercentage = 100.0F * completedCount / courseCount;
            
            competencyStats.put(comp.getCode(), Math.min(completionPercentage, 100F));
            if (slots == null)
                break;
        }
        return competencyStats;
    }


    public final static float computeCompletionPercentage(
            ContextManager stat, Connection con, String kindOfUser, String competencyId, RequestContext req, boolean tag, boolean learningModuleQualification) {
        // The id needs a competency definition, because its map value is unboxed to float.
        return computeCompletionPercentages(stat, con, kindOfUser, 
            Sets.newHashSet(competencyId), req, tag, learningModuleQualification).get(
            competencyId);
    }


    /**
     * Returns, per competency code, the learning ids the user has completed under that
     * competency's rules. When every competency has no course records, it returns an empty map
     * without querying. Otherwise it reads the user's transcript rows for all referenced learning
     * ids in one query, applies the rules per row, and runs two rule-evaluator passes: one adds
     * completions and one removes entries whose prerequisites fail.
     */
    final static Map<String, Collection<String>> buildModuleIdMultimap(
            ContextManager stat, Connection con, String userSql, Map<String, List<CourseRecord>> userCertLearningIds, RequestContext req, boolean notAnyOrderedForcely) {
        Multimap<String, String> multimap = HashMultimap.create();
        ViewContext[] slots = getViewSlots();
        boolean bFlag = true;
        for (Collection<CourseRecord> entry : userCertLearningIds.values()) {
            bFlag &= entry.isEmpty();
            if (slots == null)
                break;
        }
        if (bFlag) {
            return multimap.asMap();
        }
        ArrayList<QueryParam> queryParams = Lists.newArrayList();
        List<String> learningIds = Lists.newArrayList();
        // Maps learning id and competency code to the course record, so one transcript row can be
        // matched against every competency that lists the course.
        Table<String, String, CourseRecord> table = HashBasedTable.create();
        for (Map.Entry<String, List<CourseRecord>> entry : userCertLearningIds.entrySet()) {
            String key = entry.getKey();
            for (CourseRecord item : entry.getValue()) {
                learningIds.add(item.getLearningId());
                table.put(item.getLearningId(), key, item);
                if (slots == null)
                    break;
            }
            if (slots == null)
                break;
        }
        
        StringBuilder sql = new StringBuilder();

        sql.append(decodeText(-12516, 24227));
        sql.append(decodeText(-12319, 32117))
            .append(new TranscriptDao(con).buildUserFilter(stat, DatabaseType.of(con), userSql, queryParams,
                notAnyOrderedForcely))
            .append(decodeText(-12488, -22330)).append(decodeText(-12416, -13754)).append(decodeText(-12407, -24347))
            .append(Placeholders.inClause(decodeText(-12362, -26652), validIds(learningIds)));
        List<QueryParam> params = Lists.newArrayList();
        params.addAll(queryParams);
        // validIds runs twice on the same list and both calls give the same set, so the
        // placeholder count matches the bound ids. User-filter parameters collected while building
        // the SQL are bound first.
        params.addAll(Arrays.asList(ParamBuilder.ofStrings(validIds(learningIds))));
        List<ModuleRow> rows = QueryRunner.query(decodeText(-12539, -8463), 
                con, sql.toString(), (RowMapper<ModuleRow>) CompetencyStatusDao::toModuleRow, 
                params.toArray(new QueryParam[params.size()]));

        // Transcripts are looked up only for rows whose timestamp is null, keyed by the row key,
        // so applyCompetencyRules can take a date from them.
        Set<String> moduleIds = rows.stream()
            .filter(CompetencyStatusDao::isDeleted)
            .map(CompetencyStatusDao::keyOf)
            .collect(Collectors.toSet());
        Map<String, Transcript> transcripts = moduleIds.isEmpty() ? Collections.emptyMap()
                : new TranscriptDao(con).findByKeys(moduleIds);

        Map<String, String> competencyIds = new HashMap<>();
        for (ModuleRow row : rows) {
            // The current time in milliseconds is passed in the parameter named userId.
            applyCompetencyRules(row, 
                stat.getCurrentTime().getTime(), table, transcripts, multimap, competencyIds);
            if (slots == null) {
                break;
            }
        }

        RuleEvaluator q = new RuleEvaluator(stat, 
                con, req, BaseLogger.getDefaultLogger());
        // competencyIds holds one module per competency: the last row seen with transcript status
        // -2. Each is added when the evaluator's completion check passes and the pair is not
        // already present.
        for (Map.Entry<String, String> entry : competencyIds.entrySet()) {
            String competencyCode = entry.getKey();
            String moduleId = entry.getValue();
            if (q.checkCompletion(userSql, moduleId, Sets.newHashSet(), 
                Maps.newHashMap(), false).passed && 
                    !multimap.containsEntry(competencyCode, moduleId)) {
                multimap.put(competencyCode, moduleId);
            }
            if (slots == null)
                break;
        }

        for (Map.Entry<String, List<CourseRecord>> entry : userCertLearningIds.entrySet()) {
            String competencyCode = entry.getKey();
            for (CourseRecord item : entry.getValue()) {
                // Drops an effective-rule entry for a CHECKED module when its prerequisites are
                // not met, even if it was added above.
                if (item.getRule().equals(CompletionRule.EFFECTIVE) && item.moduleType == Module.CHECKED
                        && !q.checkPrerequisites(userSql, item.getLearningId(), Sets.newHashSet(),
                            Maps.newHashMap(), false).passed) {
                    multimap.remove(competencyCode, item.getLearningId());
                }
                if (slots == null)
                    break;
            }
            if (slots == null)
                break;
        }

        return multimap.asMap();
    }


    /**
     * Adds this transcript row's learning id to the competencies whose course records accept it. A
     * row with no end date first borrows the latest usable date from its transcript. A row without
     * a status code is judged by isModuleEligible. Otherwise a row that is not ready counts for
     * ANY rules, and for EFFECTIVE rules unless its transcript status is -1 or -2; -2 notes the
     * pair for a later completion check.
     */
    private static void applyCompetencyRules(
            ModuleRow mr, long userId, Table<String, String, CourseRecord> userCertLearningIdTable,
            Map<String, Transcript> transcriptCodeMap, Multimap<String, String> competencyModules, Map<String, String> competencyInfo
        ) 
    {
        ViewContext[] slots = getViewSlots();
        Map<String, CourseRecord> competencyMap = userCertLearningIdTable.row(mr.learningId);
        boolean do_filterInfiniteCertification;
        if (mr.endDate == null) {
            Transcript transcript = transcriptCodeMap.get(mr.transcriptKey);
            if (transcript != null) {
                // Only dates later than the first day of the epoch count
                Timestamp baseTimestamp = new Timestamp(new Date(24L * 60 * 60 * 1000).getTime());
                List<Timestamp> lst = new ArrayList<Timestamp>();
                if (transcript.getSignatureDate() != null && 
                        transcript.getSignatureDate().after(baseTimestamp))
                    lst.add(transcript.getSignatureDate());
                
                if (transcript.getStartDate() != null && 
                        transcript.getStartDate().after(baseTimestamp))
                    lst.add(transcript.getStartDate());
                
                if (transcript.getCompletionDate() != null && 
                        transcript.getCompletionDate().after(baseTimestamp))
                    lst.add(transcript.getCompletionDate());

                if (!lst.isEmpty()) {
                    // Picks the latest of up to three dates; for example, a start on day 3 and a
                    // completion on day 9 give day 9 as the end date.
                    Timestamp baseTimestamps = lst.get(0);
                    for (Timestamp ts : lst) {
                        if (ts.after(baseTimestamps)) {
                            baseTimestamps = ts;
                        }
                        if (slots == null)
                            break;
                    }
                    
                    // The row object is changed in place, so the rule checks later in this call
                    // see the borrowed date.
                    mr.endDate = baseTimestamps;
                }
            }
        }

        if (mr.statusCode == null) {
                        
            for (Map.Entry<String, CourseRecord> entry : competencyMap.entrySet()) {
                String key = entry.getKey();
                do_filterInfiniteCertification = isModuleEligible(userId, entry.getValue(), 
                    mr.transcriptStatus, mr.finishType, mr.endDate);
                if (do_filterInfiniteCertification) {
                    competencyModules.put(key, mr.learningId);
                }
                if (slots == null)
                    break;
            }
            
            if (slots != null)
                return;
        }

        for (Map.Entry<String, CourseRecord> entry : competencyMap.entrySet()) {
            String key = entry.getKey();
            CourseRecord item = entry.getValue();
            if (!new ReadinessCheck(mr.endDate, item.getValidityPeriod()).isReadyBy(userId)) {
                if (item.getRule() == CompletionRule.ANY && 
                        !competencyModules.containsEntry(key, mr.learningId)) {
                    competencyModules.put(key, mr.learningId);
                }

                if (item.getRule() == CompletionRule.EFFECTIVE) {
                    if (mr.transcriptStatus != -1 && mr.transcriptStatus != -2 && 
                            !competencyModules.containsEntry(key, mr.learningId)) {
                        competencyModules.put(key, mr.learningId);
                    }

                    if (mr.transcriptStatus == -2) {
                        competencyInfo.put(key, mr.learningId);
                    }
                }
            }
            if (slots == null)
                break;
        }
    }


    /**
     * Eligible only when the readiness check built from the last attempt time and validity period
     * fails at the given time. In that case ANY rules are always eligible, and EFFECTIVE rules
     * only when the transcript status equals the finish type passed in. Other rules, or a check
     * that passes, give false.
     */
    private static boolean isModuleEligible(
            long userId, CourseRecord item, int userModuleType, int moduleMaxAttempts, Timestamp lastAttemptTs) 
    {
        ReadinessCheck readinessChk = new ReadinessCheck(lastAttemptTs, item.getValidityPeriod());
        if (!readinessChk.isReadyBy(userId)) {
            if (item.getRule() == CompletionRule.ANY) {
                return true;
            }
            if (item.getRule() == CompletionRule.EFFECTIVE) {
                return userModuleType == moduleMaxAttempts;
            }
        }
        return false;
    }


    /**
     * Splits the required competencies by whether the user's stored map already has the key. New
     * ones are saved with saveRecords and the rest with saveRecordsWithFlag, and the completed
     * codes the user holds are counted. All writes share one Clock.now() as both timestamp and
     * hire date, with requirementsSql as the label and systemUserIdString as the entitlement id.
     * The triple holds the two batch row counts and the held count, each 0 when its input is null
     * or empty.
     */
    public final static Triple<Integer, Integer, Integer> countCompetencies(
            Connection con, ContextManager stat, String userSql, String requirementsSql, Map<String, String> requiredCompetencyMap, Set<String> completedCompetencyCodes, Map<String, Long> requiredCompetencyImmTrds, boolean shouldUseExpiring2, ModuleType status, String systemUserIdString) {
        int countOfQualifiedCompetency = 0;
        ViewContext[] slots = getViewSlots();
        int countOfQualifiedCompetencyTrs = 0;
        int completedCount = 0;
        if (requiredCompetencyMap != null && !requiredCompetencyMap.isEmpty()) {
            Map<String, String> restComsIds = loadStringMap(con, userSql);
            Map<String, String> compsMap = new HashMap<String, String>();
            Map<String, String> maintainedCompsMap = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : requiredCompetencyMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (restComsIds.keySet().contains(key)) {
                    maintainedCompsMap.put(key, value);
                    if (slots == null)
                        compsMap.put(key, value);
                } else {
                    compsMap.put(key, value);
                }
                if (slots == null)
                    break;
            }
            Timestamp updateTimestamps = Clock.now();
            Timestamp requestTimestamp = updateTimestamps;
            countOfQualifiedCompetency = saveRecords(con, stat, userSql, 
                    compsMap, requiredCompetencyImmTrds, requestTimestamp, requirementsSql, null, status,
                updateTimestamps, systemUserIdString);
            // The stored map is passed as the mail map, so existing entries keep their stored
            // template text, and shouldUseExpiring2 becomes the template flag.
            countOfQualifiedCompetencyTrs = saveRecordsWithFlag(con, stat, 
                userSql, maintainedCompsMap, requiredCompetencyImmTrds, restComsIds, requestTimestamp, 
                requirementsSql, shouldUseExpiring2, status, updateTimestamps, systemUserIdString);
        }
        if (completedCompetencyCodes != null && !completedCompetencyCodes.isEmpty()) {
            completedCount = countByIds(stat, con, userSql, completedCompetencyCodes);
        }
        return new Triple<>(countOfQualifiedCompetency, 
                countOfQualifiedCompetencyTrs, completedCount);
    }


    public static List<ModuleEligibility> listEligibilities(ContextManager stat, Connection con,
            CatalogItem item, boolean firstOption, boolean secondOption) {
        // Leaves userId and competencyId null and excludes revoked grants; firstOption becomes
        // onlyNotHeld and secondOption becomes onlyValued.
        return findEligibilities(stat, con, item, null, null, false, firstOption, secondOption);
    }


    /**
     * The competencies the catalog item's course grants (competency_sources), only the one given
     * where a competency id is given, each with whether the user holds it (competency_grants; a
     * revoked grant counts only with includeRevoked); with onlyNotHeld those the user holds are
     * left out, with onlyValued those granted without a value.
     */
    private static List<ModuleEligibility> findEligibilities(ContextManager stat, Connection con, CatalogItem item, String userId,
            String competencyId, boolean includeRevoked, boolean onlyNotHeld, boolean onlyValued) {
        List<ModuleEligibility> result = new ArrayList<>();
        String sql = "SELECT s.competency_id, s.grant_value, (SELECT COUNT(*) FROM competency_grants g WHERE g.competency_id = s.competency_id"
                + " AND g.user_id = ?" + (includeRevoked ? "" : " AND g.revoked = 0") + ") FROM competency_sources s WHERE s.course_id = ?"
                + (competencyId == null ? "" : " AND s.competency_id = ?") + " ORDER BY s.competency_id";
        // Bindings follow the placeholders: user, course, and the competency only when its clause
        // was added.
        ParamBuilder pb = new ParamBuilder(new StringParam(userId), new StringParam(item.getId()));
        if (competencyId != null) {
            pb.add(new StringParam(competencyId));
        }
        QueryRunner.execute("CompetencyStatusDao.findEligibilities", con, sql, rs -> {
            // The third column is the grant count, so any matching grant marks the competency as
            // held.
            boolean held = rs.getInt(3) > 0;
            if (!(onlyNotHeld && held) && !(onlyValued && rs.getString(2) == null)) {
                result.add(new ModuleEligibility(rs.getString(1), item.getId(), rs.getString(2), held));
            }
        }, pb.toArray());
        return result;
    }


    /** How many of the given competencies the user holds (competency_grants, not revoked). */
    private static int countByIds(ContextManager stat, Connection con, String userId, Set<String> competencyIds) {
        // The IN list gets one placeholder per id, so the set must not be empty; countCompetencies
        // calls this only with a non-empty set. DISTINCT makes several grants of one competency
        // count once.
        String sql = "SELECT COUNT(DISTINCT competency_id) FROM competency_grants WHERE user_id = ? AND revoked = 0 AND "
                + Placeholders.inClause("competency_id", competencyIds.size());
        ParamBuilder pb = new ParamBuilder(new StringParam(userId));
        pb.addAll(ParamBuilder.ofStrings(competencyIds));
        return QueryRunner.queryForNumber("CompetencyStatusDao.countByIds", con, sql, com.lorlator.hierarchy.LookupMode.NUMBER, pb.toArray()).intValue();
    }
    private static final String auxiliaryText;


    /**
     * Assembles the report query from fixed fragments. orderByTitle adds two fragments,
     * withDetails chooses between two, the category fragment is added only when there is a
     * category, and the database type name is spliced into the text. Bindings are the parameters
     * buildSelect collects, then pb's values: category name if any, the two training capability
     * values, the COURSE type, then the ids of both filters.
     */
    public static List<CourseSummary> listCoursesForReport(ContextManager context, Connection conn, DocumentGroup category, Set<String> onlyPresent, Set<String> onlyAbsent, boolean withDetails, boolean withBinding, boolean orderByTitle) {
        List params = Lists.newArrayList();
        ParamBuilder pb = category == null ? new ParamBuilder() : new ParamBuilder(new StringParam(category.name()));
        pb.addStrings(ViewCapabilities.TRAINING.value(), ViewCapabilities.TRAINING_OR_ASSESSMENT.value(), ModuleType.COURSE.toString());
        // The filter is built before the query text, so its ids enter pb after the fixed values,
        // matching its place near the end of the query.
        StringBuilder courseFilter = buildFilterClause(onlyPresent, onlyAbsent, pb, true, decodeString(-12318, -7556), decodeString(-12371, -1476));
        DatabaseType dbt = DatabaseType.detect(conn);
        StringBuilder query = new StringBuilder();
        query.append(decodeString(-12334, -7921));
        query.append(decodeString(-12307, 3073));
        query.append(decodeString(-12300, -27876));
        query.append(decodeString(-12320, -17033));
        query.append(decodeString(-12502, 22277));
        query.append(decodeString(-12335, -25398));
        if (orderByTitle) {
            query.append(decodeString(-12527, -14518));
            query.append(decodeString(-12403, 10033));
        }
        query.append(decodeString(-12532, 14153) + dbt.name() + decodeString(-12292, -9055));
        query.append(decodeString(-12315, -7816));
        query.append(withDetails ? decodeString(-12520, -1123) : decodeString(-12297, -5180));
        TranscriptDao dao = new TranscriptDao(conn);
        query.append(dao.buildSelect(context, DatabaseType.detect(conn), true, true, onlyAbsent, null, false, params, withBinding) + decodeString(-12391, -14052));
        query.append(decodeString(-12289, 22985));
        query.append(decodeString(-12383, 30416));
        query.append(decodeString(-12379, -7891));
        query.append(decodeString(-12544, -28881));
        query.append(category == null ? "" : decodeString(-12515, -19129));
        query.append(decodeString(-12370, 1388));
        query.append(decodeString(-12323, -10850));
        query.append(decodeString(-12290, 3238));
        query.append(decodeString(-12493, -7133));
        query.append(decodeString(-12377, 1064));
        query.append(courseFilter.toString());
        query.append(decodeString(-12509, 26823));
        query.append(decodeString(-12528, 16671));
        params.addAll(Lists.newArrayList(pb.toArray()));
        return QueryRunner.queryRows(decodeString(-12499, 16261), conn, query.toString(), new ReportRowMapper(), params);
    }


    /**
     * The second clause gets a leading connector when the caller asked for one or when a first
     * clause precedes it. Example: concatBefore false, onlyPresent {a, b} and onlyAbsent {c} yield
     * the inClause list with no connector, then the connector and the notInClause list. pb
     * receives a, b, c in that order.
     */
    private static StringBuilder buildFilterClause(Set<String> onlyPresent, Set<String> onlyAbsent, ParamBuilder pb, boolean concatBefore, String inClause, String notInClause) {
        StringBuilder result = new StringBuilder();
        appendSetClause(onlyPresent, pb, concatBefore, inClause, result);
        appendSetClause(onlyAbsent, pb, concatBefore || !Validate.isEmpty(onlyPresent), notInClause, result);
        return result;
    }


    private static void appendKeyword(StringBuilder result, boolean concatBefore) {
        if (concatBefore) {
            result.append(decodeString(-12299, 27936));
        }
    }


    /**
     * An empty set adds neither text nor parameters, which keeps placeholders and bindings equal
     * in number.
     */
    private static void appendSetClause(Set<String> values, ParamBuilder pb, boolean concatBefore, String inClause, StringBuilder result) {
        if (!Validate.isEmpty(values)) {
            appendKeyword(result, concatBefore);
            result.append(Placeholders.inClause(inClause, values.size()));
            pb.addAll(ParamBuilder.ofStrings(values));
        }
    }


    public static List<CourseEntry> findCoursesByType(Connection conn, DocumentGroup category, Set<ModuleType> codes, Predicate<CourseInfo> test) {
        // Filters the courses with the Guava predicate and converts them through Lists.transform,
        // a view that re-runs the mapper on each access.
        return Lists.transform(ListFilters.filter(findCourses(conn, category, codes), test), new CourseEntryMapper());
    }


    private static List<CourseInfo> findCourses(Connection conn, DocumentGroup category, Set<ModuleType> codes) {
        return queryCourses(conn, category, codes, null, null);
    }


    /**
     * Binds the module type codes first, in the set's iteration order, to fill the type IN list;
     * the optional id filters follow.
     */
    public static List<CourseInfo> queryCourses(Connection conn, DocumentGroup category, Set<ModuleType> codes, Set<String> onlyPresent, Set<String> onlyAbsent) {
        ParamBuilder pb = new ParamBuilder();
        for (ModuleType mt : codes) {
            pb.add(new StringParam(mt.toString()));
        }
        String query = decodeString(-12350, -12809) + Placeholders.inClause(decodeString(-12498, -16127), codes.size()) + decodeString(-12393, 15461)
                + buildFilterClause(onlyPresent, onlyAbsent, pb, true, decodeString(-12318, -7556), decodeString(-12371, -1476));
        return QueryRunner.queryRowsAlt(decodeString(-12531, 6064), conn, query, new CourseInfoRowMapper(), pb.toArray());
    }


    /**
     * Collects rootCourseId and every course reachable through its modules and child codes, depth
     * first. A blank id, or one already in carrier, returns at once, which ends cycles and visits
     * each course once. parentId narrows only the first findModules call; recursive calls pass
     * null.
     */
    private static Set<String> collectCourseIds(ContextManager context, Connection conn, String rootCourseId, String parentId, Set<String> carrier) {
        if (Validate.isBlank(rootCourseId) || carrier.contains(rootCourseId)) {
            return carrier;
        }
        carrier.add(rootCourseId);
        List<CourseItem> items = CourseModuleDao.findModules(conn, rootCourseId, parentId);
        items.addAll(CourseModuleDao.findModulesFor(context, conn, rootCourseId));
        if (!items.isEmpty()) {
            for (CourseItem ci : items) {
                carrier.addAll(collectCourseIds(context, conn, ci.getCourseId(), null, carrier));
            }
        }
        for (String cid : CourseModuleDao.findChildCodes(context, conn, rootCourseId)) {
            carrier.addAll(collectCourseIds(context, conn, cid, null, carrier));
        }
        return carrier;
    }


    /**
     * Collects entries from the course rule queries, keeps those the rule evaluator accepts, then
     * removes duplicates. focusIds merges the course trees reached from focusCourse with and
     * without notInClause as the parent. A non-null seenPairs selects the per-pair search, which
     * also records pairs that found nothing.
     */
    public static List<CompetencyEntry> findCourseResults(ContextManager context, Connection conn, Set<String> onlyPresent, String focusCourse, String notInClause, boolean onlyTransferable, List<CompetencyEntry> seenPairs) {
        Set<String> focusIds = collectCourseIds(context, conn, focusCourse, notInClause, Sets.newHashSet());
        focusIds.addAll(collectCourseIds(context, conn, focusCourse, null, Sets.newHashSet()));
        List<CompetencyEntry> matching;
        if (seenPairs == null) {
            matching = findMatchingCourses(context, conn, onlyPresent, focusCourse, focusIds, onlyTransferable);
        } else {
            matching = findCoursesWithoutMatch(context, conn, onlyPresent, focusCourse, focusIds, onlyTransferable, seenPairs);
        }
        List<CompetencyEntry> results = new ArrayList<>();
        RuleEvaluator query = new RuleEvaluator(context, conn, null, null);
        Set<String> validPairs = Sets.newHashSet();
        Set<String> allPairs = Sets.newHashSet();
        if (matching != null && !matching.isEmpty()) {
            final int SUB_SIZE = 1000;
            // The partition size keeps parts below 1000. For example, 500 entries give one part of
            // 500, 1500 give two parts of 750, and 2500 give three parts of 833 plus a last part
            // of 1.
            final int partitions = 1 + ((matching.size() / SUB_SIZE));
            final int subSize = matching.size() / partitions;
            PermittedObjectPool pool = context.getPermittedObjects((String) null, conn);
            Multimap<String, String> allowed = null;
            for (List<CompetencyEntry> part : Lists.partition(matching, subSize)) {
                Set<String> courseIds = extractCourseIds(part);
                if (courseIds.isEmpty()) {
                    break;
                }
                // The permission multimap is fetched per part only when the search is not limited
                // to transferable entries. Otherwise it stays null, which lets every entry
                // through.
                if (!onlyTransferable) {
                    allowed = pool.getMultimap(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE, Lists.newArrayList(courseIds));
                }
                query.prepare(courseIds, onlyTransferable, allowed);
                for (CompetencyEntry ce : part) {
                    String ruleId = ce.getReference();
                    // An entry passes when the search is transferable-only, when it has no rule
                    // reference, when no permissions were loaded, or when its course is permitted
                    // for that rule.
                    if (onlyTransferable || ruleId == null || allowed == null || allowed.containsEntry(ce.getKey(), ruleId)) {
                        Map<String, Binding> cache;
                        // validPairs remembers referenced course, target and source combinations
                        // for the removal pass below.
                        if (ce.getReference() != null) {
                            validPairs.add(ce.getKey() + ce.getTarget() + ce.getSource());
                        }
                        cache = new HashMap<>();
                        Binding binding = ce.getCriterion() == EffectiveMode.ANY ? query.evaluateAny(ce.getKey(), ce.getCode(), Sets.newHashSet(), cache, onlyTransferable) : query.evaluate(ce.getKey(), ce.getCode(), Sets.newHashSet(), cache, onlyTransferable);
                        // Non-ANY entries are kept when the evaluation did not match; ANY entries
                        // are kept when it reports enabled.
                        if (!binding.matched && ce.getCriterion() != EffectiveMode.ANY || ce.getCriterion() == EffectiveMode.ANY && binding.enabled) {
                            ce.setEnabled(binding.enabled);
                            if (binding.value != null) {
                                ce.setValue(binding.value);
                            }
                            results.add(ce);
                        }
                    }
                }
                query.close();
                pool.release();
            }
            if (onlyTransferable && seenPairs != null) {
                seenPairs.addAll(matching);
            }
        }
        // The second pass drops an entry whose course, target and code repeat an earlier one. It
        // also drops an entry whose code equals its source when a referenced entry covers the same
        // course, target and source.
        List<Integer> indexesToRemove = Lists.newArrayList();
        for (int i = 0; i < results.size(); i++) {
            CompetencyEntry ce = results.get(i);
            String pair = ce.getKey() + ce.getTarget() + ce.getCode();
            if (allPairs.contains(pair)) {
                indexesToRemove.add(i);
                continue;
            }
            allPairs.add(pair);
            if (ce.getCode().equals(ce.getSource()) && validPairs.contains(ce.getKey() + ce.getTarget() + ce.getSource())) {
                indexesToRemove.add(i);
            }
        }
        // Indexes are removed from the highest down so that earlier positions stay valid.
        for (int i = indexesToRemove.size() - 1; i >= 0; i--) {
            results.remove(indexesToRemove.get(i).intValue());
        }
        return results;
    }


    /**
     * Returns the entries' keys, which serve as course ids for the permission lookup and the
     * evaluator's preparation.
     */
    private static final Set<String> extractCourseIds(List<CompetencyEntry> source) {
        Set<String> results = Sets.newHashSet();
        for (CompetencyEntry ce : source) {
            results.add(ce.getKey());
        }
        return results;
    }


    /**
     * Wraps TranscriptDao's select between two fragments for use inside buildCourseSqlWithReplace.
     */
    private static final String buildPermissionSql(ContextManager context, Connection conn, boolean onlyTransferable) {
        TranscriptDao dao = new TranscriptDao(conn);
        List params = Lists.newArrayList();
        return decodeString(-12381, 15958) + dao.buildSelect(context, DatabaseType.detect(conn), true, false, null, null, false, params, onlyTransferable) + decodeString(-12491, -13635);
    }


    /**
     * Runs both course rule queries once per map key, with all of that key's values as targets.
     * With a blank notInClause every key is queried, otherwise only keys in focusIds. An empty map
     * returns an empty list without queries.
     */
    private static List<CompetencyEntry> findMatchingCourses(ContextManager context, Connection conn, Set<String> onlyPresent, String notInClause, Set<String> focusIds, boolean onlyTransferable) {
        List<CompetencyEntry> result = new ArrayList<>();
        Multimap<String, String> childMap = CompetencyDao.mapChildrenByParent(conn, true);
        if (childMap.isEmpty()) {
            return result;
        }
        for (String targetCode : childMap.keySet()) {
            Set<String> coveredCourses = Sets.newHashSet(childMap.get(targetCode));
            if (Validate.isBlank(notInClause) || focusIds.contains(targetCode)) {
                queryCourseRules(context, conn, coveredCourses, onlyPresent, notInClause, onlyTransferable, result, focusIds, targetCode);
                queryCourseRulesAlt(context, conn, coveredCourses, onlyPresent, notInClause, onlyTransferable, result, focusIds, targetCode);
            }
        }
        return result;
    }


    /**
     * Queries each key and value pair on its own. When neither query adds an entry, it records a
     * marker in seenPairs built from the two codes with false, 0, two times shifted by -1 from
     * now, PeriodUnit.DAYS and EffectiveMode.ANY.
     */
    private static List<CompetencyEntry> findCoursesWithoutMatch(ContextManager context, Connection conn, Set<String> onlyPresent, String notInClause, Set<String> focusIds, boolean onlyTransferable, List<CompetencyEntry> seenPairs) {
        List<CompetencyEntry> result = new ArrayList<>();
        Multimap<String, String> childMap = CompetencyDao.mapChildrenByParent(conn, false);
        if (childMap.isEmpty()) {
            return result;
        }
        for (String coveredCourse : childMap.keySet()) {
            for (String targetCode : childMap.get(coveredCourse)) {
                if (Validate.isBlank(notInClause) || focusIds.contains(targetCode)) {
                    int resultTam = result.size();
                    queryCourseRules(context, conn, Sets.newHashSet(coveredCourse), onlyPresent, notInClause, onlyTransferable, result, focusIds, targetCode);
                    queryCourseRulesAlt(context, conn, Sets.newHashSet(coveredCourse), onlyPresent, notInClause, onlyTransferable, result, focusIds, targetCode);
                    if (result.size() <= resultTam) {
                        seenPairs.add(new CompetencyEntry(null, coveredCourse, targetCode, false, 0, Clock.shift(Clock.now(), -1), Clock.shift(Clock.now(), -1), PeriodUnit.DAYS, EffectiveMode.ANY));
                    }
                }
            }
        }
        return result;
    }


    /**
     * Uses a fresh ParamBuilder per call, filled only by the id filters while the SQL is built;
     * RuleRowHandler appends the rows to result.
     */
    private static void queryCourseRules(ContextManager context, Connection conn, Set<String> targets, Set<String> onlyPresent, String notInClause, boolean onlyTransferable, List<CompetencyEntry> result, Set<String> focusIds, String filterRef) {
        DatabaseType dbt = DatabaseType.detect(conn);
        ParamBuilder pb = new ParamBuilder();
        String queryTpl = buildCourseSqlWithReplace(context, conn, targets, onlyPresent, onlyTransferable, dbt, pb, filterRef);
        QueryRunner.execute(decodeString(-12529, 24781), conn, queryTpl, new RuleRowHandler(notInClause, focusIds, result), pb.toArray());
    }


    /**
     * Same as queryCourseRules, with the other query text and AltRuleRowHandler.
     */
    private static void queryCourseRulesAlt(ContextManager context, Connection conn, Set<String> targets, Set<String> onlyPresent, String notInClause, boolean onlyTransferable, List<CompetencyEntry> result, Set<String> focusIds, String filterRef) {
        DatabaseType dbt = DatabaseType.detect(conn);
        ParamBuilder pb = new ParamBuilder();
        String queryTpl = buildCourseSql(context, conn, targets, onlyPresent, onlyTransferable, dbt, pb, filterRef);
        QueryRunner.execute(decodeString(-12321, -11742), conn, queryTpl, new AltRuleRowHandler(notInClause, focusIds, result), pb.toArray());
    }


    /**
     * Capability codes, the COURSE type, the EFFECTIVE code and the database type name go into the
     * text as literals; only the id filter values are bound. targets fill the first id clause and
     * onlyPresent the second. A marker constant is then replaced by a fragment that holds
     * filterRef as a literal escaped by escapeLiteral.
     */
    private static String buildCourseSql(ContextManager context, Connection conn, Set<String> targets, Set<String> onlyPresent, boolean onlyTransferable, DatabaseType dbt, ParamBuilder pb, String filterRef) {
        String queryTpl = decodeString(-12358, -24246) + ViewCapabilities.TRAINING.value() + decodeString(-12398, -3576) + ViewCapabilities.TRAINING_OR_ASSESSMENT.value() + decodeString(-12504, -10934) + ModuleType.COURSE + decodeString(-12363, -15479) + EffectiveMode.EFFECTIVE.getCode() + decodeString(-12343, -2089) + dbt.name() + decodeString(-12397, 27585);
        queryTpl += buildFilter(context, conn, onlyTransferable) + decodeString(-12503, 27840);
        queryTpl += buildFilterClause(targets, onlyPresent, pb, true, decodeString(-12339, 7284), decodeString(-12371, -1476));
        queryTpl = queryTpl.replace(decodeString(-12526, -1600), decodeString(-12410, -10967) + escapeLiteral(filterRef) + decodeString(-12309, 23132));
        return queryTpl;
    }


    /**
     * Same layout as buildCourseSql with different fragments, and the permission select is
     * inserted after the filter. Two marker constants are each replaced with filterRef as an
     * escaped literal.
     */
    private static String buildCourseSqlWithReplace(ContextManager context, Connection conn, Set<String> targets, Set<String> onlyPresent, boolean onlyTransferable, DatabaseType dbt, ParamBuilder pb, String filterRef) {
        String queryTpl = decodeString(-12301, -24606) + ViewCapabilities.TRAINING.value() + decodeString(-12398, -3576) + ViewCapabilities.TRAINING_OR_ASSESSMENT.value() + decodeString(-12504, -10934) + ModuleType.COURSE + decodeString(-12363, -15479) + EffectiveMode.EFFECTIVE.getCode() + decodeString(-12409, -24371) + dbt.name() + decodeString(-12347, 11570);
        queryTpl += buildFilter(context, conn, onlyTransferable) + decodeString(-12404, 12044) + buildPermissionSql(context, conn, onlyTransferable) + decodeString(-12482, -30937);
        queryTpl += buildFilterClause(targets, onlyPresent, pb, true, decodeString(-12339, 7284), decodeString(-12371, -1476));
        queryTpl = queryTpl.replace(decodeString(-12512, -23587), decodeString(-12497, 13324) + escapeLiteral(filterRef) + "'");
        queryTpl = queryTpl.replace(decodeString(-12521, 13560), decodeString(-12308, -16135) + escapeLiteral(filterRef) + decodeString(-12302, -11986));
        return queryTpl;
    }


    /**
     * Doubles each single quote so the value stays inside a SQL string literal; for example, a'b
     * becomes a''b. Null stays null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Passes includeAll as onlyTransferable, with no course, focus or scope restriction and no
     * seen-pair tracking.
     */
    public static List<CompetencyEntry> findCoursesAsOf(ContextManager context, Connection conn, Timestamp timestamp, boolean includeAll) {
        return filterCoursesAsOf(context, conn, timestamp, false, null, null, null, includeAll, null);
    }


    /**
     * Same as findCoursesAsOf, but results are collected per pair and misses are recorded in
     * seenPairs.
     */
    public static List<CompetencyEntry> findCoursesAsOfWith(ContextManager context, Connection conn, Timestamp timestamp, boolean includeAll, List<CompetencyEntry> seenPairs) {
        return filterCoursesAsOf(context, conn, timestamp, false, null, null, null, includeAll, seenPairs);
    }


    public static List<CompetencyEntry> filterCoursesAsOf(ContextManager context, Connection conn, Timestamp timestamp, boolean notTooOld, Set<String> requireCourseIds, String notInClause, String scopeRoot, boolean onlyTransferable, List<CompetencyEntry> seenPairs) {
        // The arguments shift positions on the way to findCourseResults: requireCourseIds fills
        // onlyPresent, notInClause fills focusCourse, and scopeRoot fills notInClause.
        List<CompetencyEntry> matchingCourses = findCourseResults(context, conn, requireCourseIds, notInClause, scopeRoot, onlyTransferable, seenPairs);
        List<CompetencyEntry> results = new ArrayList<>();
        for (CompetencyEntry ce : matchingCourses) {
            Converter cnv = ce.getConverter();
            Timestamp endedAt = ce.getEnd();
            // An entry passes this test when it has no end, its converter is inactive, or its
            // converted end is not after timestamp.
            if (endedAt == null || !cnv.isActive() || !cnv.convert(endedAt).after(timestamp)) {
                Timestamp notBefore = ce.getStart();
                // With no start, the entry's own active flag decides. With a start, notTooOld or a
                // converted start at or before timestamp keeps it; for example, a start converting
                // to one hour before timestamp passes, while one hour after passes only with
                // notTooOld.
                if (notBefore == null) {
                    if (ce.isActive()) {
                        results.add(ce);
                    }
                } else {
                    Timestamp parsedTs = cnv.convert(notBefore);
                    if (notTooOld || parsedTs.getTime() <= timestamp.getTime()) {
                        results.add(ce);
                    }
                }
            }
        }
        return results;
    }


    public static Set<String> findCourseIdsByList(Connection conn, List<String> labels, String domain) {
        // Binds every label in list order, then domain, then the COURSE type, so the fragment
        // after the IN list must hold exactly two placeholders in that order.
        String query = decodeString(-12519, -12579) + Placeholders.inClause(decodeString(-12351, -20538), labels.size()) + decodeString(-12359, 18352);
        Set<String> courseIds = Sets.newHashSet();
        List params = Lists.newArrayList(ParamBuilder.ofStrings(labels));
        params.add(ParamBuilder.ofString(domain));
        params.add(ParamBuilder.ofString(ModuleType.COURSE.toString()));
        QueryRunner.execute(decodeString(-12330, 7745), conn, query, new StringSetRowProcessor(courseIds), params);
        return courseIds;
    }


    private static void attachTallies(List<AppraisalItem> source, Map<String, PollTally> tallies) {
        for (AppraisalItem ai : source) {
            // Items whose key has no tally get null.
            ai.setTally(tallies.get(ai.getKey()));
        }
    }


    /**
     * Reads the subject's items and all its tallies with two separate calls and joins them by item
     * key.
     */
    public static List<AppraisalItem> getCourseMappings(Connection conn, String subjectId) {
        List<AppraisalItem> result = CompetencyStatusDao.findResultList(conn, subjectId);
        CompetencyStatusDao.attachTallies(result, CompetencyStatusDao.findAllResults(conn, subjectId));
        return result;
    }


    /**
     * Turns each mapped item into one condition in the given time zone and combines them under a
     * single condition with a constant label; no items give an empty child array.
     */
    public static SingleCondition toCondition(Connection conn, String targetCourseId, TimeZone timeZone) {
        ImmutableList.Builder<SingleCondition> conditions = ImmutableList.builder();
        for (AppraisalItem ai : CompetencyStatusDao.getCourseMappings(conn, targetCourseId)) {
            conditions.add(ai.toCondition(timeZone));
        }
        return new SingleCondition(decodeString(-12523, -21143), conditions.build().toArray(new Condition[0]));
    }


    public static int updateCourseCount(Connection conn, String contextId, String timeZone, int scheme) {
        String query = decodeString(-12378, -29453);
        // Binds scheme, contextId and timeZone in that order and returns the execute result.
        return QueryRunner.execute(decodeString(-12517, -9493), conn, decodeString(-12378, -29453), ParamBuilder.ofInt(scheme), ParamBuilder.ofString(contextId), ParamBuilder.ofString(timeZone));
    }


    /**
     * Null or empty training returns an empty map without a query; otherwise contextId is bound
     * before the training ids.
     */
    public static final Map<String, Pair<String, Timestamp>> loadCoursePairs(Connection conn, String contextId, Collection<String> training) {
        Map<String, Pair<String, Timestamp>> result = Maps.newHashMap();
        if (training == null || training.isEmpty()) {
            return result;
        }
        String query = decodeString(-12518, -26175) + Placeholders.inClause(decodeString(-12349, -14126), training.size());
        List params = Lists.newArrayList();
        params.add(ParamBuilder.ofString(contextId));
        params.addAll(Arrays.asList(ParamBuilder.ofStrings(training)));
        QueryRunner.execute(decodeString(-12353, 14657), conn, query, new CoursePairRowHandler(result), params);
        return result;
    }
  /**
   * Row mapper for the page rows in queryPage.
   */
  private static final RowMapper<AppraisalItem> rowTemplate;


/**
 * Static, so setViewSlots affects every instance and every thread.
 */
private static ViewContext[] viewSlots;

/**
 * Encoded constants by slot; decodeString reads each entry once.
 */
private static final String[] encodedStrings;

/**
 * Per-slot cache of decoded, interned strings, filled on first use.
 */
private static final String[] decodedStrings;


// Decodes the obfuscated string constant at the given slot once and caches it.
static {
  // The class's string table is not in the first commit, and the set-up that filled these fields
  // from it is lost with it: the SQL and names they held stay hidden.
  kindLabel = null;
  columnList = null;
  headerTemplate = null;
  competencyRowFactory = null;
  selectModulesQuery = null;
  statusCode = null;
  selectCompetenciesQuery = null;
  auxiliaryText = null;
  rowTemplate = null;
  encodedStrings = null;
  decodedStrings = null;
}

  /**
   * The learnings of a job profile (job_profile_learnings), each with the competency it counts towards
   * and the user's record of it (transcript_items): completed or not, when, and the course status.
   * Restricted learnings are left out unless asked for.
   */
  public static final com.lorlator.reminder.mail.ReminderRecord[] findRecords(ContextManager context,
      Connection connection, String userId, String profileId, boolean restrictedToo) {
    List<com.lorlator.reminder.mail.ReminderRecord> records = new ArrayList<>();
    // The boolean placeholder lets restrictedToo admit every learning; with false, only rows
    // marked N remain. The LEFT JOIN keeps learnings that have no transcript row for the user,
    // with a null status and date.
    try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT l.competency_id, l.learning_id,"
        + " t.lesson_status, t.completed_on FROM job_profile_learnings l LEFT JOIN transcript_items t"
        + " ON t.course_id = l.learning_id AND t.user_id = ? WHERE l.profile_id = ? AND (? OR l.restricted = 'N')"
        + " ORDER BY l.learning_id")) {
      ps.setString(1, userId);
      ps.setString(2, profileId);
      ps.setBoolean(3, restrictedToo);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          // Matches the status text against enum names ignoring case, and a null or unknown text
          // keeps UNKNOWN. The record receives the ordinal, so the enum's declaration order
          // matters.
          com.lorlator.appl.course.CourseStatus status = com.lorlator.appl.course.CourseStatus.UNKNOWN;
          for (com.lorlator.appl.course.CourseStatus s : com.lorlator.appl.course.CourseStatus.values()) {
            if (s.name().equalsIgnoreCase(rs.getString(3))) {
              status = s;
            }
          }
          java.sql.Timestamp completedOn = rs.getTimestamp(4);
          // The completed flag is derived from whether a completion time is present.
          records.add(new com.lorlator.reminder.mail.ReminderRecord(rs.getString(1), rs.getString(2),
              completedOn != null, completedOn, status.ordinal()));
        }
      }
    } catch (SQLException e) {
      // The SQLException is rethrown unchecked with the cause attached.
      throw new IllegalStateException("The learnings of the job profile can't be read", e);
    }
    return records.toArray(new com.lorlator.reminder.mail.ReminderRecord[0]);
  }

// The class's string table is not in the first commit for these calls, so their strings stay hidden.
private static String decodeText(int id, int key) {
  throw new IllegalStateException("string table not in the first commit");
}

/**
 * Returns the cached string for the slot derived from id, decoding it on first use. The key is
 * chosen from the low byte of the first encoded char. Both running keys start as one byte of key
 * minus that value, wrapped into 0..255. Even chars use the first key and odd chars the second.
 * After each char its key is rotated and mixed with the decoded char, so chars must be decoded in
 * order.
 */
private static String decodeString(int id, int key) {
  // Only the low 16 bits of the XOR select the slot.
  int idx = (id ^ 0xFFFFCFA7) & 0xFFFF;
  if (decodedStrings[idx] == null) {
    char[] data = encodedStrings[idx].toCharArray();
    int k = 0;
    // A low byte of 255 has no case, so k stays 0.
    switch (data[0] & 0xFF) {
      case     0: k =     152; break;
      case     1: k =     125; break;
      case     2: k =      49; break;
      case     3: k =     104; break;
      case     4: k =     207; break;
      case     5: k =     126; break;
      case     6: k =     175; break;
      case     7: k =     131; break;
      case     8: k =      30; break;
      case     9: k =     224; break;
      case    10: k =      16; break;
      case    11: k =     112; break;
      case    12: k =      25; break;
      case    13: k =     113; break;
      case    14: k =     105; break;
      case    15: k =     123; break;
      case    16: k =       1; break;
      case    17: k =     235; break;
      case    18: k =      45; break;
      case    19: k =     156; break;
      case    20: k =     134; break;
      case    21: k =      77; break;
      case    22: k =     147; break;
      case    23: k =     111; break;
      case    24: k =     247; break;
      case    25: k =     149; break;
      case    26: k =      51; break;
      case    27: k =      69; break;
      case    28: k =     228; break;
      case    29: k =     214; break;
      case    30: k =     116; break;
      case    31: k =     253; break;
      case    32: k =     165; break;
      case    33: k =     177; break;
      case    34: k =     212; break;
      case    35: k =     159; break;
      case    36: k =      31; break;
      case    37: k =     160; break;
      case    38: k =      86; break;
      case    39: k =     110; break;
      case    40: k =     100; break;
      case    41: k =      81; break;
      case    42: k =      71; break;
      case    43: k =      48; break;
      case    44: k =      19; break;
      case    45: k =     167; break;
      case    46: k =      70; break;
      case    47: k =     221; break;
      case    48: k =     243; break;
      case    49: k =     189; break;
      case    50: k =     133; break;
      case    51: k =      55; break;
      case    52: k =     164; break;
      case    53: k =      73; break;
      case    54: k =     203; break;
      case    55: k =      13; break;
      case    56: k =      17; break;
      case    57: k =      10; break;
      case    58: k =      93; break;
      case    59: k =      92; break;
      case    60: k =     199; break;
      case    61: k =     216; break;
      case    62: k =     218; break;
      case    63: k =      32; break;
      case    64: k =     242; break;
      case    65: k =     143; break;
      case    66: k =     106; break;
      case    67: k =     254; break;
      case    68: k =     206; break;
      case    69: k =     196; break;
      case    70: k =     174; break;
      case    71: k =     252; break;
      case    72: k =      58; break;
      case    73: k =      53; break;
      case    74: k =      68; break;
      case    75: k =     220; break;
      case    76: k =     176; break;
      case    77: k =      36; break;
      case    78: k =     151; break;
      case    79: k =      61; break;
      case    80: k =      82; break;
      case    81: k =     219; break;
      case    82: k =      88; break;
      case    83: k =      99; break;
      case    84: k =      35; break;
      case    85: k =      67; break;
      case    86: k =      22; break;
      case    87: k =     141; break;
      case    88: k =      76; break;
      case    89: k =     153; break;
      case    90: k =      41; break;
      case    91: k =     205; break;
      case    92: k =      42; break;
      case    93: k =     180; break;
      case    94: k =      87; break;
      case    95: k =     249; break;
      case    96: k =     190; break;
      case    97: k =     186; break;
      case    98: k =      64; break;
      case    99: k =     128; break;
      case   100: k =      80; break;
      case   101: k =     102; break;
      case   102: k =      97; break;
      case   103: k =      89; break;
      case   104: k =     250; break;
      case   105: k =     107; break;
      case   106: k =     118; break;
      case   107: k =      33; break;
      case   108: k =     146; break;
      case   109: k =      91; break;
      case   110: k =     215; break;
      case   111: k =     119; break;
      case   112: k =     181; break;
      case   113: k =     179; break;
      case   114: k =      37; break;
      case   115: k =     150; break;
      case   116: k =     178; break;
      case   117: k =     121; break;
      case   118: k =      57; break;
      case   119: k =     217; break;
      case   120: k =     222; break;
      case   121: k =     172; break;
      case   122: k =     193; break;
      case   123: k =     170; break;
      case   124: k =     197; break;
      case   125: k =     148; break;
      case   126: k =      54; break;
      case   127: k =      40; break;
      case   128: k =      14; break;
      case   129: k =     173; break;
      case   130: k =     168; break;
      case   131: k =      52; break;
      case   132: k =      29; break;
      case   133: k =      34; break;
      case   134: k =      44; break;
      case   135: k =     230; break;
      case   136: k =      43; break;
      case   137: k =     188; break;
      case   138: k =     187; break;
      case   139: k =     127; break;
      case   140: k =      26; break;
      case   141: k =     103; break;
      case   142: k =     155; break;
      case   143: k =     114; break;
      case   144: k =     115; break;
      case   145: k =      66; break;
      case   146: k =      63; break;
      case   147: k =     194; break;
      case   148: k =     198; break;
      case   149: k =     248; break;
      case   150: k =      75; break;
      case   151: k =     171; break;
      case   152: k =     139; break;
      case   153: k =     251; break;
      case   154: k =     201; break;
      case   155: k =     241; break;
      case   156: k =      11; break;
      case   157: k =       9; break;
      case   158: k =     140; break;
      case   159: k =     226; break;
      case   160: k =     108; break;
      case   161: k =       3; break;
      case   162: k =      18; break;
      case   163: k =     184; break;
      case   164: k =     234; break;
      case   165: k =       8; break;
      case   166: k =     225; break;
      case   167: k =     142; break;
      case   168: k =       7; break;
      case   169: k =      39; break;
      case   170: k =      46; break;
      case   171: k =     210; break;
      case   172: k =     161; break;
      case   173: k =      79; break;
      case   174: k =     223; break;
      case   175: k =     233; break;
      case   176: k =      85; break;
      case   177: k =     232; break;
      case   178: k =     211; break;
      case   179: k =     157; break;
      case   180: k =     182; break;
      case   181: k =     124; break;
      case   182: k =      56; break;
      case   183: k =      27; break;
      case   184: k =      12; break;
      case   185: k =     213; break;
      case   186: k =      15; break;
      case   187: k =      90; break;
      case   188: k =     237; break;
      case   189: k =     191; break;
      case   190: k =     130; break;
      case   191: k =     120; break;
      case   192: k =      47; break;
      case   193: k =      72; break;
      case   194: k =      84; break;
      case   195: k =     185; break;
      case   196: k =     144; break;
      case   197: k =      50; break;
      case   198: k =     255; break;
      case   199: k =      23; break;
      case   200: k =      65; break;
      case   201: k =      59; break;
      case   202: k =      38; break;
      case   203: k =     192; break;
      case   204: k =     158; break;
      case   205: k =     227; break;
      case   206: k =     238; break;
      case   207: k =     136; break;
      case   208: k =     204; break;
      case   209: k =      24; break;
      case   210: k =     129; break;
      case   211: k =       2; break;
      case   212: k =      21; break;
      case   213: k =     202; break;
      case   214: k =     117; break;
      case   215: k =     231; break;
      case   216: k =     195; break;
      case   217: k =     101; break;
      case   218: k =     239; break;
      case   219: k =     135; break;
      case   220: k =      98; break;
      case   221: k =     246; break;
      case   222: k =     145; break;
      case   223: k =     166; break;
      case   224: k =      94; break;
      case   225: k =      62; break;
      case   226: k =       5; break;
      case   227: k =       4; break;
      case   228: k =     200; break;
      case   229: k =      83; break;
      case   230: k =     137; break;
      case   231: k =     244; break;
      case   232: k =     208; break;
      case   233: k =      95; break;
      case   234: k =     162; break;
      case   235: k =      28; break;
      case   236: k =     209; break;
      case   237: k =     183; break;
      case   238: k =     169; break;
      case   239: k =     154; break;
      case   240: k =     122; break;
      case   241: k =     240; break;
      case   242: k =      78; break;
      case   243: k =     138; break;
      case   244: k =     236; break;
      case   245: k =      60; break;
      case   246: k =     163; break;
      case   247: k =       6; break;
      case   248: k =      96; break;
      case   249: k =     245; break;
      case   250: k =      20; break;
      case   251: k =     132; break;
      case   252: k =     109; break;
      case   253: k =     229; break;
      case   254: k =      74; break;
    }
    // Example: key 0x1234 with k 0x40 gives keyA 0x34 - 0x40 + 0x100 = 0xF4 and keyB 0x12 - 0x40 +
    // 0x100 = 0xD2.
    int keyA = (key & 0xFF) - k;
    if (keyA < 0) keyA += 0x100;
    int keyB = ((key & 0xFFFF) >>> 8) - k;
    if (keyB < 0) keyB += 0x100;
    for (int i = 0; i < data.length; i++) {
      if (i % 2 == 0) {
        data[i] ^= keyA;
        // Shifting right by 3 and left by 5, then masking to 8 bits, rotates the byte right by
        // three: 0x81 gives a low byte of 0x30 before the XOR.
        keyA = ((keyA >>> 3) | (keyA << 5)) ^ data[i];
        keyA &= 0xFF;
      } else {
        data[i] ^= keyB;
        keyB = ((keyB >>> 3) | (keyB << 5)) ^ data[i];
        keyB &= 0xFF;
      }
    }
    // Interned so that equal decoded strings share one instance.
    decodedStrings[idx] = (new String(data)).intern();
  }
  return decodedStrings[idx];
}


  /**
   * Adapts the builder to the row handler that assignHandles passes to QueryBuilder.
   */
  private static RowHandler wrapBuilder(ImmutableSetMultimap.Builder<String, String> builder) {
    return new MultimapRowHandler(builder);
  }


  static RowMapper getHeaderTemplate() {
    return headerTemplate;
  }


  /**
   * scope goes to toRecordValue's userId position and role to its courseId position.
   */
  static QueryParam wrapTimestamp(
      ContextManager ctx, Connection conn, String scope, String role, Timestamp ts) {
    return toRecordValue(ctx, conn, scope, role, ts);
  }


  /**
   * Runs one select built by QueryBuilder against statusSql and gathers id pairs into an immutable
   * set multimap, which drops repeated pairs. Each key that matches an entry in byId gets the
   * related ids stored under that entry's own id; keys without an entry are ignored.
   */
  public void assignHandles(SqlSource statusSql, Map<String, UserEntry> byId, boolean fuzzySearch,
                                      String sourceType, String targetType) {
    ImmutableSetMultimap.Builder<String, String> builder = new ImmutableSetMultimap.Builder<String, String>();
    new QueryBuilder()
        .select(decodeString(-12386, 9448))
        .from(decodeString(-12524, 7247))
        .where(decodeString(-12405, 30677))
        .orderBy(decodeString(-12349, -14126))
        .join(fuzzySearch, sourceType, targetType)
        .apply(connection, wrapBuilder(builder), statusSql);

    ViewContext[] viewSlots = getViewSlots();
    ImmutableSetMultimap<String, String> backup = builder.build();
    for (String id : backup.keySet()) {
      UserEntry h = byId.get(id);
      if (h != null) {
        h.setRelatedIds(ImmutableSet.copyOf(backup.get(h.getId())));
      }
      if (viewSlots == null) {
        break;
      }
    }
  }


  /**
   * A non-blank viewerId adds both a bound value and a fragment ending in a placeholder, keeping
   * placeholders and bindings equal. The offset comes from page and pageSize, the filter supplies
   * the condition and sort text, and the result pairs the total count with one page of rows in the
   * chosen direction.
   */
  public Pair<Integer, List<AppraisalItem>> queryPage(String viewerId,
                                         String sourceType,
                                         int pageSize,
                                         int page,
                                         Filter filter,
                                         boolean ascending,
                                         Formatter formatter,
                                         boolean exportAll,
                                         String sortCol1,
                                         String sortCol2,
                                         String sortCol3,
                                         String sortCol4) {
    List vars = Lists.newArrayList();
    vars.add(new StringParam(sourceType));
    if (!Validate.isBlank(viewerId)) {
      vars.add(new StringParam(viewerId));
    }
    IdFormatter<AppraisalItem> idf = new IdFormatter<AppraisalItem>(
        decodeString(-12490, -4289), decodeString(-12324, -9152), decodeString(-12348, 12513), decodeString(-12361, -28925)
          + (Validate.isBlank(viewerId) ? "" : decodeString(-12505, 5070) + "?)"),
        connection, rowTemplate, (QueryParam[]) vars.toArray(new QueryParam[vars.size()]));
    int start = idf.offset(page, pageSize);
    String where = filter.toSql(exportAll, ascending, sortCol1, sortCol2, sortCol3, sortCol4);
    String order = ascending ? decodeString(-12543, 18605) : decodeString(-12333, -14091);
    return new Pair<>(idf.count(), idf.list(start, pageSize, where + order));
  }


  /**
   * Duplicates are removed before batching, so 2500 ids with 100 repeats run three updates of
   * 1000, 1000 and 400. Each statement sets updatedBy and mark on its batch and binds statusDate
   * in its condition.
   */
  public void updateByIds(String mark, Collection<String> ids, Timestamp statusDate, String updatedBy) {
    QueryParam timestamp = QueryParam.of(statusDate);
    
    ViewContext[] viewSlots = getViewSlots();
    Set<String> deduplicated = new HashSet<String>(ids);
    Iterable<List<String>> batches = Iterables.partition(deduplicated, 1000);
    for (List<String> batch : batches) {
      UpdateStatement.update()
          .table(decodeString(-12336, -27711))
          .where(decodeString(-12402, 27924), new QueryParam[] {timestamp})
          .set(decodeString(-12540, 32215), updatedBy)
          .set(decodeString(-12364, 27749), mark)
          .in(UpdateStatement.inList(decodeString(-12534, 21476), batch))
          .done()
          .execute(decodeString(-12507, 13070), connection);
      if (viewSlots == null) {
        break; 
      }
    }
  }


  /**
   * Same batching as updateByIds, but mark goes to another column and ids are matched on another
   * column; the argument order also differs from updateByIds.
   */
  public void updateByIdList(Collection<String> ids, String mark, Timestamp statusDate, String updatedBy) {
    ViewContext[] viewSlots = getViewSlots();
    QueryParam timestamp = QueryParam.of(statusDate);
          for (List<String> batch : Iterables.partition(new HashSet<String>(ids), 1000)) {
      UpdateStatement.update()
          .table(decodeString(-12336, -27711))
          .where(decodeString(-12402, 27924), new QueryParam[] {timestamp})
          .set(decodeString(-12540, 32215), updatedBy)
          .set(decodeString(-12541, -30067), mark)
          .in(UpdateStatement.inList(decodeString(-12349, -14126), batch))
          .done()
          .execute(decodeString(-12341, 24644), connection);
      if (viewSlots == null) {
        break;
      }
    }
  }


  /**
   * Empty input returns an empty list without a query. Ids are split into batches of 1000,
   * validIds drops invalid ids per batch, and each batch's string results are appended in batch
   * order.
   */
  public static List<String> fetchByIds(Connection conn, List<String> vals) {
    List row = Lists.newArrayList();
    ViewContext[] viewSlots2 = getViewSlots();
    if (Validate.isEmpty(vals)) {
      return row;
    }
    String sql = decodeString(-12481, 30604);
    List<List<String>> partitions = Lists.partition(vals, 1000);
    ViewContext[] viewSlots = viewSlots2;
    int i = 0;
    while (i < partitions.size()) {
      List<String> batch = partitions.get(i);
      row.addAll(JdbcQuery.query(decodeString(-12522, 29802), conn,
          sql + DaoSupport.buildInClause(decodeString(-12349, -14126), validIds(batch)), SqlReaders.STRING));
      if (viewSlots == null) {
        break;
      }
      i++;
    }
    return row;
  }


  /**
   * Keeps ids accepted by Validate.isValidId and collapses duplicates into a set, which loses
   * their order.
   */
  public static Set<String> validIds(Collection<String> ids) {
    return ids.stream().filter(Validate::isValidId).collect(Collectors.toSet());
  }


  /**
   * Wraps the generic RecordRow read by mapRow.
   */
  private static ModuleRow toModuleRow(ResultSet rs) throws SQLException {
    return new ModuleRow(mapRow(rs));
  }


  private static String keyOf(RecordRow row) {
    return row.key;
  }


  /**
   * True exactly when the row's timestamp is null; buildModuleIdMultimap uses it to pick the rows
   * that need transcript dates.
   */
  private static boolean isDeleted(RecordRow row) {
    return row.timestamp == null;
  }


  /**
   * Reads six columns by name, three strings, a timestamp and two ints, in RecordRow's constructor
   * order.
   */
  private static RecordRow mapRow(ResultSet rs) throws SQLException {
    return new RecordRow(
        rs.getString(decodeString(-12328, 9955)),
        rs.getString(decodeString(-12399, 6388)),
        rs.getString(decodeString(-12372, 5936)),
        rs.getTimestamp(decodeString(-12326, 31806)),
        rs.getInt(decodeString(-12337, -17225)),
        rs.getInt(decodeString(-12542, -19380)));
  }


  /**
   * Replaces the static array that this class's loops read. The array reference is stored as
   * given, not copied.
   */
  public static void setViewSlots(ViewContext[] slots) {
    viewSlots = slots;
  }


  public static ViewContext[] getViewSlots() {
    return viewSlots;
  }
}
