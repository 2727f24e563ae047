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
import com.lorlator.appl.user.User3;
import com.lorlator.competency.model.CompetencyRecord;
import com.lorlator.core.AppContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.custom.porsche.competency.dates.calc.CompetencyDateCalculator;
import com.lorlator.dao.SqlClauses;
import com.lorlator.dao.appl.rows.UserDao2;
import com.lorlator.dao.appl.rows.UserQueryDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.db.DatabaseType;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.reminder.mail.AppraisalItem;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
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

public class CompetencyStatusDao {
	private static final String kindLabel;
	private static final String columnList;
	private static final RowMapper<AppraisalItem> headerTemplate;
	private AppContext context;
	private Connection connection;
	private Set<String> pendingUserIds = Sets.newHashSet();
	private List<PendingRecord> pendingReversedRecords = Lists.newArrayList();
	private List<PendingRecord> pendingRecords = Lists.newArrayList();
	private static final RowMapper<CompetencyRecord> competencyRowFactory;

	private static final String buildFilter(AppContext appContext, Connection connection, boolean vcFl) {
		return decodeString(-12375, 1572) + buildDetailFilter(appContext, connection, vcFl) + decodeString(-12380, -8592)
				+ new TranscriptDao(connection).buildAccessFilter(appContext, DatabaseType.of(connection), true, false, null,
				null, false, Lists.newArrayList(), vcFl) + decodeString(-12305, -22517);
	}

	private static final String buildDetailFilter(AppContext appContext, Connection connection, boolean vcFl) {
		String sqlFragment = decodeString(-12484, 2386);
		String sqlFragment2 = decodeString(-12385, -30778);
		return decodeString(-12389, -597) + sqlFragment + decodeString(-12346, -31842) + new TranscriptDao(connection).buildAccessFilter(appContext,
				DatabaseType.of(connection), true, false, null, null, false, Lists.newArrayList(), vcFl) + decodeString(-12311, -6192)
				+ sqlFragment2 + decodeString(-12494, -23609) + ViewCapabilities.TRAINING.getCode() + decodeString(-12398, -3576)
				+ ViewCapabilities.TRAINING_OR_ASSESSMENT.getCode() + decodeString(-12504, -10934) + ModuleType.COURSE
				+ decodeString(-12352, -4180) + CourseRevisionCriterion.EFFECTIVE.getCode() + "'";
	}

	public CompetencyStatusDao(AppContext appContext, Connection connection) {
		this.context = appContext;
		this.connection = connection;
	}

	public void queueRecord(String userId, String courseId, Timestamp timestamp, String itemId, ModuleType moduleType,
			MailTemplate mailTemplate, String courseText, Timestamp timestamp2, String entitlementId) {
		// Records are buffered and written in batches. Passing 1000 pending records triggers a
		// flush, so at most 1001 are held before the batch goes out.
		this.pendingRecords.add(new PendingRecord(this, userId, courseId, timestamp, itemId, moduleType, mailTemplate, courseText,
				timestamp2, entitlementId));
		this.pendingUserIds.add(userId);
		if (this.pendingRecords.size() > 1000) {
			flush();
		}
	}

	public void queueReversedRecord(String itemId, String courseId, String userId, Timestamp timestamp, String courseText,
			ModuleType moduleType, MailTemplate mailTemplate, Timestamp timestamp2, String entitlementId) {
		// The constructor takes its arguments positionally. flushReversedRecords reads the fields
		// back by name, so this argument order and the bind order there must be changed together.
		this.pendingReversedRecords.add(new PendingRecord(this, userId, itemId, timestamp, courseText, moduleType, mailTemplate,
				courseId, timestamp2, entitlementId));
		this.pendingUserIds.add(userId);
		if (this.pendingReversedRecords.size() > 1000) {
			flush();
		}
	}

	/**
	 * Both record batches are written before the user cache is invalidated, so every user touched
	 * by either batch is invalidated after its rows change.
	 */
	public void flush() {
		flushRecords();
		flushReversedRecords();
		flushUserIds();
	}

	/**
	 * This holds the users from both queues. Clearing it afterwards keeps later flushes from
	 * invalidating them again.
	 */
	private void flushUserIds() {
		if (!this.pendingUserIds.isEmpty()) {
			new UserDao2(this.connection).invalidate(this.pendingUserIds);
			this.pendingUserIds.clear();
		}
	}

	private void flushRecords() {
		ViewContext[] slots = getViewSlots();
		if (this.pendingRecords.isEmpty()) {
			return;
		}
		List<QueryParam[]> list = Lists.newArrayList();
		Set<String> set = Sets.newHashSet();
		for (PendingRecord rec : this.pendingRecords) {
			set.add(rec.userId);
			// The element order must match the placeholders of the insert statement, 11 values in
			// all. The integer 0 is a fixed value, not taken from the record.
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
		// Reindexing only happens when the batch reports affected rows. A batch where nothing
		// changed leaves the index alone.
		if (QueryRunner.batchUpdate(decodeString(-12367, 8908), this.connection, decodeString(-12327, -16174), list) > 0) {
			notifyUserChanged(this.context, this.connection, Lists.newArrayList(set));
		}
		// The queue is cleared even when no rows were affected, so records that matched nothing
		// are dropped rather than retried.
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
			// Here the per-record values come first and the identifying fields (timestamp, itemId,
			// userId, courseId) come last. That matches an update whose key placeholders follow
			// its set placeholders, and the order must follow the statement.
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
	 * The custom date is computed only when a context exists and the custom-date setting is on.
	 * Otherwise a typed TIMESTAMP null is bound, so the driver knows the column type for the null.
	 */
	private static QueryParam toRecordValue(AppContext appContext, Connection connection, String userId, String courseId,
			Timestamp timestamp) {
		return appContext != null && appContext.getConfig().getCustomSettings().isCustomDateEnabled()
				? ParamBuilder.ofTimestamp(CompetencyDateCalculator.calculate(connection, courseId, userId, timestamp))
				: new NullParam(Types.TIMESTAMP);
	}

	public static final void saveRecord(Connection connection, AppContext appContext, String userId, String courseId,
			Timestamp timestamp, String label, ModuleType moduleType, String templateText, String value, Timestamp hireDate,
			String entitlementId) {
		saveTransformed(connection, appContext, userId, Collections.singletonMap(courseId, value),
				Collections.singletonMap(courseId, templateText == null ? null : new MailTemplate(templateText)), timestamp,
				label, moduleType, hireDate, entitlementId);
	}

	public static final int saveRecords(Connection connection, AppContext appContext, String userId, Map<String, String> map,
			Map<String, Long> map2, Timestamp timestamp, String label, String templateText, ModuleType moduleType,
			Timestamp hireDate, String entitlementId) {
		// map2 may be null. In that case every course gets a template with a null duration.
		Map<String, MailTemplate> map3 = new HashMap<>(map.size());
		ViewContext[] slots = getViewSlots();
		for (String string : map.keySet()) {
			Long long1 = map2 != null ? map2.get(string) : null;
			map3.put(string, new MailTemplate(templateText, long1));
			if (slots == null) {
				break;
			}
		}
		return saveTransformed(connection, appContext, userId, map, map3, timestamp, label, moduleType, hireDate, entitlementId);
	}

	private static void clearUserCache(Connection connection, String userId) {
		new UserDao2(connection).invalidate(Collections.singleton(userId));
	}

	/**
	 * Collections2.transform returns a lazy view. Each row's parameters are built while the batch
	 * iterates, not here, so the transform runs against the connection state at write time.
	 */
	static final int saveTransformed(Connection connection, AppContext appContext, String userId, Map<String, String> map,
			Map<String, MailTemplate> map2, Timestamp timestamp, String label, ModuleType moduleType, Timestamp hireDate,
			String entitlementId) {
		return executeBatch(appContext, connection, Sets.newHashSet(userId),
				Collections2.transform(map.entrySet(),
						new PendingRecordTransform(userId, timestamp, label, moduleType, map2, appContext, connection, hireDate,
								entitlementId)));
	}

	static void notifyUserChanged(AppContext appContext, Connection connection, List<String> userIds) {
		if (appContext != null && appContext.getIndexer() != null) {
			appContext.getIndexer().reindex(IndexType.USER, connection, new UserQueryDao(connection).loadUsers(userIds), true);
		}
	}

	public static final int saveUserRecords(Connection connection, AppContext appContext, Map<String, User3> userMap,
			String label, Timestamp timestamp, String templateText, ModuleType moduleType, String value, String entitlementId) {
		return executeBatch(appContext, connection, userMap.keySet(),
				Collections2.transform(userMap.entrySet(), new UserRecordTransform(label, timestamp, templateText, moduleType,
						value, entitlementId, appContext, connection)));
	}

	/**
	 * The user cache is invalidated before reindexing, and both happen only when at least one row
	 * was written.
	 */
	static final int executeBatch(AppContext appContext, Connection connection, Collection<String> userIds,
			Collection<QueryParam[]> rows) {
		// The statement is shared with flushRecords, so the transforms feeding this method must
		// produce the same 11-value layout.
		int rowCount = QueryRunner.batchUpdate(decodeString(-12533, -8659), connection, decodeString(-12327, -16174), rows);
		if (rowCount > 0) {
			new UserDao2(connection).invalidate(userIds);
			notifyUserChanged(appContext, connection, Lists.newArrayList(userIds));
		}
		return rowCount;
	}

	public static final void deleteRecord(AppContext appContext, Connection connection, String userId, String contentId) {
		if (QueryRunner.update(decodeString(-12357, 26888), connection, decodeString(-12344, -28036), new StringParam(userId),
				new StringParam(contentId)) > 0) {
			notifyUserChanged(appContext, connection, Lists.newArrayList(userId));
		}
	}

	/**
	 * An empty contentIds collection yields an empty batch. Then deleted is 0 and no reindex
	 * happens.
	 */
	public static final int deleteRecords(AppContext appContext, Connection connection, String userId,
			Collection<String> contentIds) {
		int deleted = QueryRunner.batchUpdate(decodeString(-12388, 68), connection, decodeString(-12344, -28036),
				Collections2.transform(contentIds, new RecordIdTransform(userId)));
		if (deleted > 0) {
			notifyUserChanged(appContext, connection, Lists.newArrayList(userId));
		}
		return deleted;
	}

	@Deprecated
	public static final void saveAll(Connection connection, AppContext appContext, String userId,
			Collection<String> courseIds, Timestamp timestamp, String courseText) {
		saveRecordsForUser(connection, appContext, userId, courseIds, timestamp, courseText, ModuleType.MANUAL);
	}

	/**
	 * This returns null when the user has no result for the given id.
	 */
	public static final AppraisalItem findResult(Connection connection, String userId, String localeId) {
		Map<String, AppraisalItem> m = findResultsByIds(connection, ImmutableSet.of(userId), localeId);
		return m.get(userId);
	}

	public static final Map<String, AppraisalItem> findResultsByIds(Connection connection, Set<String> userIds, String paramId) {
		StringBuilder sb = new StringBuilder(decodeString(-12496, 20861));
		List<String> aidList = new ArrayList<>();
		List<String> tmList = new ArrayList<>();
		tmList.add(decodeString(-12291, -14736));
		// paramId is bound first, ahead of the user ids, matching the order in which the clauses
		// are joined below.
		aidList.add(paramId);

		// An IN filter is added only for 1 to 999 ids. For an empty set, or for 1000 or more, the
		// query runs without a user filter, and the row callback receives the id set to work with.
		if (!Validate.isEmpty(userIds)) {
			int adsize = userIds.size();
			if (adsize < 1000) {
				tmList.add(SqlClauses.inClause(decodeString(-12371, -1476), adsize));
				aidList.addAll(userIds);
			}
		}

		sb.append(decodeString(-12492, 25893)).append(StringUtils.join(tmList, decodeString(-12492, 25893)));
		Map<String, AppraisalItem> map = new HashMap<>();
		QueryRunner.query(decodeString(-12340, -25929), connection, sb.toString(), new ResultByIdRowCallback(userIds, map),
				ParamBuilder.ofStrings(aidList));
		return map;
	}

	public static final CompetencyRecord findRecord(Connection connection, String userId, String localeId) {
		String sql = decodeString(-12535, 1622);
		return QueryRunner.queryForObject(decodeString(-12317, -13710), connection, sql, competencyRowFactory,
				ParamBuilder.ofStringPair(userId, localeId));
	}

	@Deprecated
	private static final void saveRecordsForUser(Connection connection, AppContext appContext, String userId,
			Collection<String> localeIds, Timestamp timestamp, String courseText, ModuleType t2) {
		ViewContext[] slots = getViewSlots();
		if (!localeIds.isEmpty()) {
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
					String mailData = mailMsg.getValue();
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

	public static final void saveRecordBasic(Connection connection, AppContext appContext, String userId, String localeId,
			String courseText) {
		saveRecordFull(connection, appContext, userId, localeId, null, null, null, null, null, courseText);
	}

	public static final void saveRecordFull(Connection connection, AppContext appContext, String recordId, String status,
			String userId, String note, Timestamp timestamp, ModuleType moduleType, String source, String methStr) {
		// The custom date is computed here only when the setting is on. With it off, writeRecord
		// does not touch that column.
		boolean timeFl = appContext != null && appContext.getConfig().getCustomSettings().isCustomDateEnabled();
		Timestamp timeValue = timeFl ? CompetencyDateCalculator.calculate(connection, status, userId, timestamp) : null;
		writeRecord(appContext, connection, recordId, status, userId, note, timestamp, source, moduleType, timeValue, timeFl,
				methStr);
	}

	/**
	 * The custom column is always written here, with null when customTimestamp is null, whatever
	 * the context setting says.
	 */
	public static final void saveRecordWithTimes(AppContext appContext, Connection connection, String recordId, String status,
			String userId, String note, Timestamp timestamp, Timestamp customTimestamp, String source, String methStr) {
		writeRecord(appContext, connection, recordId, status, userId, note, timestamp, source, null, customTimestamp, true,
				methStr);
	}

	// Only the optional values that are set are added to the update statement.
	static final void writeRecord(AppContext ctx, Connection conn, String recordId, String status, String userId,
			String note, Timestamp timestamp, String source, ModuleType moduleType, Timestamp customTimestamp,
			boolean useCustomCmFl, String methStr) {
		// The first four parameters are always bound in this order: status, 0, the current time
		// and methStr. Each optional clause below appends its SQL and its parameter together, so
		// placeholders and values stay aligned.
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
		// A blank note or source is left out rather than written, so existing values are not
		// cleared by empty input.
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
		// The record id condition follows all set clauses. The user condition is optional, so
		// without a userId the update matches on the record id alone.
		sb.append(decodeString(-12356, -28168));
		pb.add(ParamBuilder.ofString(recordId));
		if (!Validate.isBlank(userId)) {
			sb.append(decodeString(-12360, -11148));
			pb.add(ParamBuilder.ofString(userId));
		}
		String sb2 = sb.toString();
		int rc1 = QueryRunner.update(decodeString(-12366, 8518), conn, sb2, pb.toArray());
		// Cache invalidation and reindexing need a user id. An update made without one changes
		// rows but refreshes neither.
		if (!StringUtils.isBlank(userId) && rc1 > 0) {
			clearUserCache(conn, userId);
			notifyUserChanged(ctx, conn, Lists.newArrayList(userId));
		}
	}

	public static final void saveRecordWithDuration(Connection connection, AppContext appContext, String userId, String courseId,
			Timestamp timestamp, String label, ModuleType moduleType, String templateText, String value, Timestamp hireDate,
			String entitlementId) {
		// The duration map is passed only when the template carries a timestamp. It holds that
		// time in epoch milliseconds.
		MailTemplate ratrObj = new MailTemplate(templateText);
		Timestamp templateTime = ratrObj.getTimestamp();
		saveRecordsWithFlag(connection, appContext, userId, Collections.singletonMap(courseId, value),
				templateTime == null ? null : Collections.singletonMap(courseId, Long.valueOf(templateTime.getTime())),
				Collections.singletonMap(courseId, templateText), timestamp, label, false, moduleType, hireDate, entitlementId);
	}

	public static final int saveRecordsWithFlag(Connection conn, AppContext appContext, String userId,
			Map<String, String> map, Map<String, Long> m2, Map<String, String> mailMap, Timestamp timestamp,
			String label, boolean templateFlag, ModuleType moduleCode, Timestamp hireDate, String entitlementId) {
		// templateFlag changes the SQL text, and the same flag goes to RecordWithFlagTransform, so
		// the bound parameters match the extra clause.
		StringBuilder sb = new StringBuilder(decodeString(-12329, -4642));
		if (templateFlag) {
			sb.append(decodeString(-12303, -9374));
		}

		int rc = QueryRunner.batchUpdate(decodeString(-12406, 29124), conn, sb.toString(),
				Collections2.transform(map.entrySet(),
						new RecordWithFlagTransform(moduleCode, mailMap, m2, appContext, conn, userId, timestamp, hireDate,
								entitlementId, label, templateFlag)));
		if (rc > 0) {
			notifyUserChanged(appContext, conn, Lists.newArrayList(userId));
		}
		return rc;
	}

	public static final Map<String, String> loadStringMap(Connection conn, String userId) {
		Map<String, String> map = Maps.newHashMap();
		QueryRunner.queryForList(decodeString(-12387, 12933), conn, decodeString(-12322, -185), new StringMapRowCallback(map),
				new StringParam(userId));
		return map;
	}

	public static final Multimap<String, AppraisalItem> findResultsMultimap(Connection c, Set<String> userIds) {
		ArrayListMultimap<String, AppraisalItem> multimap = ArrayListMultimap.create();
		String sql = decodeString(-12401, -17331) + SqlClauses.inClause(decodeString(-12371, -1476), userIds.size());
		QueryRunner.query(decodeString(-12394, 3304), c, sql, new MultimapRowCallback(multimap),
				ParamBuilder.ofStrings(userIds));
		return multimap;
	}

	public final Table<String, String, AppraisalItem> findResultTable(Set<String> userIds) {
		ImmutableTable.Builder<String, String, AppraisalItem> tableValue = ImmutableTable.builder();
		ViewContext[] slots = getViewSlots();
		// Ids are queried in chunks of 1000 to bound the size of each IN clause.
		// findResultsMultimap does no such chunking.
		for (List<String> sublist : Iterables.partition(userIds, 1000)) {
			String sql = decodeString(-12401, -17331) + SqlClauses.inClause(decodeString(-12371, -1476), sublist.size());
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
		return QueryRunner.queryForList(decodeString(-12413, 18923), conn, decodeString(-12486, -19922), headerTemplate,
				new StringParam(userId));
	}

	public static final List<AppraisalItem> findAssessmentResults(Connection conn, String userId) {
		String sql = decodeString(-12314, -7916);
		return QueryRunner.queryForList(decodeString(-12325, 7189), conn, sql, headerTemplate, new StringParam(userId),
				new StringParam(ViewCapabilities.ASSESSMENT.getCode()),
				new StringParam(ViewCapabilities.TRAINING_OR_ASSESSMENT.getCode()));
	}

	@Deprecated
	public static final void saveRecordsByUser(Connection conn, AppContext appContext, String userId, String code, Timestamp lastTm,
			String courseText) {
		saveAll(conn, appContext, userId, RecordIdDao.findIds(conn, code), lastTm, courseText);
	}

	public static final void removeRecordsFor(AppContext appContext, Connection conn, String userId, String rec) {
		ViewContext[] slots = getViewSlots();
		for (String locale : RecordIdDao.findIds(conn, rec)) {
			deleteRecord(appContext, conn, userId, locale);
			if (slots == null) {
				break;
			}
		}
	}

	public static final void saveAllFromList(AppContext appContext, Connection conn,
			List<? extends Record> recList) {
		Set<String> userIds = Sets.newHashSet();
		// Lists.transform is lazy. userIds is filled only while batchUpdate iterates queryData, so
		// it must be read after the batch, never before.
		final List<QueryParam[]> queryData = Lists.transform(recList, new WrittenRecordTransform(userIds));
		int rowCount = QueryRunner.batchUpdate(decodeString(-12415, -30226), conn, decodeString(-12344, -28036), queryData);
		if (rowCount > 0) {
			notifyUserChanged(appContext, conn, Lists.newArrayList(userIds));
		}
	}

	public static final Map<String, PollTally> findAllResults(Connection connection, String userId) {
		return loadResults(connection, userId, false);
	}

	private static final Map<String, PollTally> loadResults(Connection c, String userId, boolean hasResultFl) {
		ViewContext[] slots = getViewSlots();
		// The extra condition applies only when hasResultFl is set. The assessment query below
		// runs only when it is not set.
		String sql = decodeString(-12316, 10333)
				+ (hasResultFl ? decodeString(-12495, 16078) : "") + decodeString(-12390, -4123);
		Set<String> codeSet = new HashSet<>();
		// A linked map keeps results in the order the queries return them.
		Map<String, PollTally> resultMap = Maps.newLinkedHashMap();
		QueryRunner.query(decodeString(-12536, -16238), c, sql, new LinkedResultRowCallback(codeSet, resultMap),
				new StringParam(userId));

		if (!hasResultFl) {
			String sql2 = decodeString(-12530, -5525);
			QueryRunner.query(decodeString(-12511, -4117), c, sql2, new LinkedResultAssessmentCallback(codeSet, resultMap),
					new StringParam(userId));
		}

		CodeDao codeDao = new CodeDao(c);
		Map<String, List<MailMessage>> mailMap = codeDao.findByCodes((String[]) codeSet.toArray(new String[codeSet.size()]));
		for (String ccKey : mailMap.keySet()) {
			// This assumes every code returned by findByCodes was collected by one of the
			// callbacks. A code absent from resultMap would make get return null here.
			resultMap.get(ccKey).setMessages(mailMap.get(ccKey));
			if (slots == null) {
				break;
			}
		}
		return resultMap;
	}
}
