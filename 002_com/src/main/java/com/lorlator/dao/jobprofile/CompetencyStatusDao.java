package com.lorlator.dao.jobprofile;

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
import com.lorlator.util.Validate;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.database.IntParam;
import com.lorlator.database.NullParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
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
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.user.User;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Pair;
import com.lorlator.util.Triple;
import com.lorlator.util.logging.LoggerFactory;
import java.sql.Date;
import java.util.stream.Collectors;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.util.PeriodUnit;
import java.util.Arrays;
import java.util.TimeZone;
import com.google.common.collect.ImmutableSetMultimap;
import java.sql.ResultSet;
import java.sql.SQLException;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.query.filter.Filter;
import com.lorlator.appl.reminder.DocumentGroup;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.RequestContext;
import com.lorlator.core.dbtasks.Binding;
import com.lorlator.core.dbtasks.CourseInfo;
import com.lorlator.core.dbtasks.CourseSummary;
import com.lorlator.core.dbtasks.ReadinessCheck;
import com.lorlator.core.dbtasks.RuleEvaluator;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.rules.ModuleEligibility;
import com.lorlator.custom.porsche.competency.dates.calc.CompetencyDateCalculator;
import com.lorlator.dao.DaoSupport;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.appl.course.CourseModuleDao;
import com.lorlator.dao.appl.drilldown.CompetencyEntryLoader;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.appl.rows.UserQueryDao;
import com.lorlator.dao.appl.user.UserDao2;
import com.lorlator.dao.competency.CodeDao;
import com.lorlator.dao.competency.CompetencyIdCollector;
import com.lorlator.dao.competency.CompetencyIdComparator;
import com.lorlator.dao.competency.CompetencyIdFunction;
import com.lorlator.dao.competency.CompetencyMapHandler;
import com.lorlator.dao.competency.CompetencyNameComparator;
import com.lorlator.dao.competency.CompetencyRecord;
import com.lorlator.dao.competency.CompetencyRow;
import com.lorlator.dao.competency.CompetencyRowMapper;
import com.lorlator.dao.competency.CompletionRowHandler;
import com.lorlator.dao.competency.CourseEntryMapper;
import com.lorlator.dao.competency.CourseInfoRowMapper;
import com.lorlator.dao.competency.CoursePairRowHandler;
import com.lorlator.dao.competency.CourseRecord;
import com.lorlator.dao.competency.LearningIdRowHandler;
import com.lorlator.dao.competency.LinkedResultAssessmentCallback;
import com.lorlator.dao.competency.LinkedResultRowCallback;
import com.lorlator.dao.competency.MailTemplate;
import com.lorlator.dao.competency.ModuleRow;
import com.lorlator.dao.competency.MultimapRowCallback;
import com.lorlator.dao.competency.MultimapRowHandler;
import com.lorlator.dao.competency.PairEntryFunction;
import com.lorlator.dao.competency.PendingRecord;
import com.lorlator.dao.competency.PendingRecordTransform;
import com.lorlator.dao.competency.RecordIdDao;
import com.lorlator.dao.competency.RecordIdTransform;
import com.lorlator.dao.competency.RecordRow;
import com.lorlator.dao.competency.RecordWithFlagTransform;
import com.lorlator.dao.competency.ReportRowMapper;
import com.lorlator.dao.competency.ResultByIdRowCallback;
import com.lorlator.dao.competency.StringMapRowCallback;
import com.lorlator.dao.competency.TitlePairHandler;
import com.lorlator.dao.competency.UnseenCompetencyPredicate;
import com.lorlator.dao.competency.UserRecordTransform;
import com.lorlator.dao.competency.WrittenRecordTransform;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.db.params.StringSetRowProcessor;
import com.lorlator.format.Formatter;
import com.lorlator.model.competency.CompetencyStatus;
import com.lorlator.model.competency.CompletionRule;
import com.lorlator.model.competency.CourseCompletion;
import com.lorlator.model.competency.LearningModuleInfo;
import com.lorlator.model.competency.Module;
import com.lorlator.objects.ObjectType;
import com.lorlator.reminder.mail.AppraisalItem;
import com.lorlator.reminder.mail.CompetencyEntry;
import com.lorlator.reminder.mail.CourseEntry;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.reminder.mail.ModuleType;
import com.lorlator.reminder.mail.PollTally;
import com.lorlator.reminder.mail.Record;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.selection.LearningPlanData;
import com.lorlator.sql.QueryBuilder;
import com.lorlator.sql.SqlReaders;
import com.lorlator.sql.SqlSource;
import com.lorlator.sql.UpdateStatement;
import com.lorlator.util.FilterUtil;
import com.lorlator.util.Predicates2;
import com.lorlator.view.assignment2.ViewCapabilities;

import com.lorlator.util.Converter;

import com.lorlator.util.ListFilters;

import com.lorlator.db.params.QueryRunner;

import com.lorlator.data.RowHandler;

import com.lorlator.appl.user.entry.UserEntry;

import com.lorlator.db.IdFormatter;

import com.lorlator.dao.competency.RuleRowHandler;

import com.lorlator.dao.competency.AltRuleRowHandler;

/**
 * Instance methods use the context and connection given to the constructor and share the three
 * pending collections. These are plain ArrayList and HashSet objects with no locking, so one
 * instance's queue and flush calls must come from one thread at a time.
 */
public class CompetencyStatusDao {

	private static final String RECORD_SELECT;
	/**
	 * Row mapper used by the list queries for AppraisalItem rows; getUserCache also returns it.
	 */
	private static final RowMapper<AppraisalItem> competencyListCache;
	private ContextManager context;
	private Connection connection;
	/**
	 * Holds the user ids touched by either queue since the last flush. deletePending invalidates
	 * them in one call and then empties the set. Because it is a HashSet, an id queued several
	 * times is invalidated once.
	 */
	private Set<String> pendingIds = Sets.newHashSet();
	/**
	 * queueInsert fills pendingUpdates and queueUpdate fills pendingInserts. flushUpdates and
	 * flushInserts each write one of these lists, so the statement a record gets depends on the
	 * list it lands in, not on the name of the queue method.
	 */
	private List<PendingRecord> pendingUpdates = Lists.newArrayList(), pendingInserts = Lists.newArrayList();
	/**
	 * Row mapper for the single-record query in findSummary.
	 */
	private static final RowMapper<CompetencyRecord> statusListCache;

	/**
	 * Builds the training select that buildDirectSql and buildScopedSql use: decoded fragments
	 * surround buildTrainingFilter and a TranscriptDao access filter for the connection's database
	 * type. The parameter list passed to buildAccessFilter is created here and then discarded, so
	 * the resulting text cannot depend on parameters that filter collects. integrationData is
	 * passed through as the filter's last argument.
	 */
	private static final String buildTrainingSelect(ContextManager contextManager, Connection connection, boolean integrationData) {
		return decodeString(26719, 3303) + buildTrainingFilter(contextManager, connection, integrationData)
				+ decodeString(26718, -25111) + new TranscriptDao(connection).buildAccessFilter(contextManager,
						DatabaseType.forConnection(connection), true, false, null, null, false, Lists.newArrayList(),
						integrationData)
				+ decodeString(26733, -9285);
	}

	/**
	 * Unlike most queries here, this one puts the capability codes, ModuleType.COURSE and the
	 * EffectiveMode.EFFECTIVE code into the SQL text as literals instead of binding them. The
	 * closing single quote ends the literal that the last fragment opens. The access filter
	 * depends on the database type returned by DatabaseType.forConnection.
	 */
	private static final String buildTrainingFilter(ContextManager contextManager, Connection connection, boolean integrationData) {
		
		String selectField = decodeString(26723, -22299);
		String filterCriteria = decodeString(26755, -8319);
		
		return decodeString(26765, 13534) + selectField + decodeString(26688, -32626)
				+ new TranscriptDao(connection).buildAccessFilter(contextManager, DatabaseType.forConnection(connection),
						true, false, null, null, false, Lists.newArrayList(), integrationData)
				+ decodeString(26790, 29320) + filterCriteria + decodeString(26797, -15578)
				+ ViewCapabilities.TRAINING.getCode() + decodeString(26751, 19149)
				+ ViewCapabilities.TRAINING_OR_ASSESSMENT.getCode() + decodeString(26859, 28471) + ModuleType.COURSE
				+ decodeString(26861, -9160) + EffectiveMode.EFFECTIVE.getCode() + "'";
	}

	public CompetencyStatusDao(ContextManager manager, Connection connection) {
		this.context = manager;
		this.connection = connection;
	}

	/**
	 * Adds a record to pendingInserts, which flushInserts writes, and remembers its user id for
	 * invalidation. The size check runs after the add, so the 1001st queued record triggers flush.
	 * That flush writes both pending lists and invalidates every remembered user, not only this
	 * list.
	 */
	public void queueUpdate(String udiId, String courseId, Timestamp modifiedDate, String statusKey, ModuleType source,
                            MailTemplate payloadObj, String addedBy, Timestamp addedDate, String modifiedBy) {
		pendingInserts.add(
				new PendingRecord(this, udiId, courseId, modifiedDate, statusKey, source, payloadObj, addedBy, addedDate, modifiedBy));
		pendingIds.add(udiId);
		if (pendingInserts.size() > 1000) {
			flush();
		}
	}

	/**
	 * Works like queueUpdate but adds to pendingUpdates, which flushUpdates writes. Reaching 1001
	 * entries here also writes pendingInserts, because flush covers both lists.
	 */
	public void queueInsert(String statusKey, String addedBy, String udiId, Timestamp addedDate, String courseId, ModuleType source,
                            MailTemplate payloadObj, Timestamp modifiedDate, String modifiedBy) {
		pendingUpdates.add(
				new PendingRecord(this, udiId, statusKey, addedDate, courseId, source, payloadObj, addedBy, modifiedDate, modifiedBy));
		pendingIds.add(udiId);
		if (pendingUpdates.size() > 1000) {
			flush();
		}
	}

	/**
	 * Inserts run before updates. User invalidation runs last so that it covers ids from both
	 * lists. Each flush method reindexes only the users in its own batch, and only when that batch
	 * changed at least one row.
	 */
	public void flush() {
		flushInserts();
		flushUpdates();
		deletePending();
	}

	/**
	 * Invalidation happens even if neither batch changed any rows, because pendingIds is filled
	 * when records are queued. The set is cleared only after invalidate returns, so an exception
	 * from UserDao2 leaves the ids in place for the next flush.
	 */
	private void deletePending() {
		if (!pendingIds.isEmpty()) {
			new UserDao2(connection).invalidate(pendingIds);
			pendingIds.clear();
		}
	}

	/**
	 * Each pending record becomes one parameter row of eleven values; the eighth is the custom
	 * date from buildRecordRow and the ninth is a fixed 0. deleteCollectionRecords calls
	 * decodeString with the same arguments, so rows built by PendingRecordTransform and
	 * UserRecordTransform must follow this layout. An exception from batchUpdate skips the clear
	 * at the end and leaves the records queued.
	 */
	private void flushInserts() {
		ViewContext[] f = getViews();
    	if (pendingInserts.isEmpty()) {
    		return;
    	}
    	List<QueryParam[]> batchInit = Lists.newArrayList();
    	Set<String> userIds = Sets.newHashSet();
    	for (PendingRecord rs : pendingInserts) {
    		userIds.add(rs.userId);
    		batchInit.add(new QueryParam[] { ParamBuilder.ofString(rs.userId), ParamBuilder.ofString(rs.courseId), ParamBuilder.ofTimestamp(rs.timestamp),
    				ParamBuilder.ofString(rs.itemId), ParamBuilder.ofString(rs.moduleType.toString()), ParamBuilder.ofString(rs.mailTemplate.format()), ParamBuilder.ofString(rs.courseText),
    				buildRecordRow(this.context, this.connection, rs.userId, rs.courseText, rs.timestamp), ParamBuilder.ofInt(0), ParamBuilder.ofString(rs.entitlementId), ParamBuilder.ofTimestamp(rs.hireDate) });
    		// While a views array is set, only the first record goes into the batch, yet the whole
    		// list is still cleared below.
    		if (f != null) {
    			break;
    		}
    	}
    	// The reindex is skipped when batchUpdate reports no changed rows. userIds holds each user
    	// once, so a user with many queued records is reloaded a single time.
    	if (QueryRunner.batchUpdate(decodeString(26710, 27044), this.connection, decodeString(26810, 32584), batchInit) > 0) {
    		refreshUserCache(this.context, this.connection, Lists.newArrayList(userIds));
    	}
    	pendingInserts.clear();
    }

	/**
	 * The parameter order differs from flushInserts: the record's values come first, and the row
	 * ends with the timestamp, item id, user id and course id, so the statement's placeholders
	 * must keep that order. saveEntriesByMap starts from the same statement text, so rows from
	 * RecordWithFlagTransform follow this layout as well.
	 */
	private void flushUpdates() {
		ViewContext[] a = getViews();
        if (pendingUpdates.isEmpty()) {
            return;
        }
        List<QueryParam[]> batchInit = Lists.newArrayList();
        Set<String> userIds = Sets.newHashSet();
        for (PendingRecord rs : pendingUpdates) {
            userIds.add(rs.userId);
            batchInit.add(new QueryParam[]{
                    ParamBuilder.ofString(rs.moduleType.toString()),
                    ParamBuilder.ofString(rs.mailTemplate.format()),
                    ParamBuilder.ofString(rs.courseText), buildRecordRow(this.context, this.connection, rs.userId, rs.courseText, rs.timestamp), ParamBuilder.ofInt(0), ParamBuilder.ofString(rs.entitlementId), ParamBuilder.ofTimestamp(rs.hireDate),
                    ParamBuilder.ofTimestamp(rs.timestamp), ParamBuilder.ofString(rs.itemId),
                    ParamBuilder.ofString(rs.userId), ParamBuilder.ofString(rs.courseId)
            });
            if (a != null) {
                break;
            }
        }
        if (QueryRunner.batchUpdate(decodeString(26732, 21492), this.connection, decodeString(26711, -31056), batchInit) > 0) {
            refreshUserCache(this.context, this.connection, Lists.newArrayList(userIds));
        }
        pendingUpdates.clear();
    }

	/**
	 * Returns the date that CompetencyDateCalculator computes, but only when a context is present
	 * and its custom-date feature is on. Otherwise it returns a typed null parameter. Either way
	 * the column is bound, so the number of parameters per row stays fixed.
	 */
	private static QueryParam buildRecordRow(ContextManager contextManager, Connection connection, String udiId, String courseId, Timestamp modifiedDate) {
		return contextManager != null && contextManager.getSettings().getFeatures().isCustomDateEnabled()
				? ParamBuilder.ofTimestamp(CompetencyDateCalculator.calculate(connection, courseId, udiId, modifiedDate))
				: new NullParam(93);
	}

	/**
	 * Wraps saveRecordsByBoundMap for a single course. udiUid becomes the comparison id whose user
	 * cache is refreshed. courseId is the only map key, with addedBy as its value. A null payload
	 * passes a null binding map instead of a template.
	 */
	public static final void saveRecord(Connection connection, ContextManager context, String udiUid, String courseId, Timestamp modifiedDate, String comments,
                                        ModuleType source, String payload, String addedBy, Timestamp addedDate, String modifiedBy) {
		saveRecordsByBoundMap(connection, context, udiUid, Collections.singletonMap(courseId, addedBy),
				payload == null ? null : Collections.singletonMap(courseId, new MailTemplate(payload)), modifiedDate, comments,
				source, addedDate, modifiedBy);
	}

	public static final int saveRecordsByMap(Connection connection, ContextManager context, String comparisonItemId, Map<String, String> udiIdComparisonItemId,
			Map<String, Long> timestamps, Timestamp modifiedDate, String comments, String payload, ModuleType source, Timestamp addedDate, String modifiedBy) {
		ViewContext[] bindingValue = getViews();
		// Builds one MailTemplate per key of udiIdComparisonItemId, and all of them share payload.
		// A key's timestamp comes from timestamps when that map is non-null and holds the key;
		// otherwise it is null. Only comparisonItemId has its cache refreshed afterwards.
		Map<String, MailTemplate> bindingMap = new HashMap<String, MailTemplate>(udiIdComparisonItemId.size());
		for (String udiId : udiIdComparisonItemId.keySet()) {
			Long modDate = timestamps == null ? null : timestamps.get(udiId);
			bindingMap.put(udiId, new MailTemplate(payload, modDate));
			if (bindingValue != null) {
				break;
			}
		}
		return saveRecordsByBoundMap(connection, context, comparisonItemId, udiIdComparisonItemId, bindingMap, modifiedDate, comments,
				source, addedDate, modifiedBy);
	}

	/**
	 * Invalidates the cached data of one user through UserDao2. insertEntry calls it after a keyed
	 * write and before the reindex.
	 */
	private static void deleteRecordsFor(Connection connection, String udiId) {
		new UserDao2(connection).invalidate(Collections.singleton(udiId));
	}

	/**
	 * Collections2.transform returns a lazy view, so PendingRecordTransform builds each parameter row only
	 * while executeBatch iterates. Only comparisonItemId is passed on for the status refresh.
	 */
	static final int saveRecordsByBoundMap(Connection connection, ContextManager context, final String comparisonItemId, Map<String, String> udiIdComparisonItemId,
			final Map<String, MailTemplate> bindingValues, final Timestamp modifiedDate, final String comments, final ModuleType source,
			final Timestamp addedDate, final String modifiedBy) {
		final Set<String> modifiedUdis = Sets.newHashSet(new String[] { comparisonItemId });
		Collection<QueryParam[]> batch = Collections2.transform(udiIdComparisonItemId.entrySet(), new PendingRecordTransform(
				comparisonItemId, modifiedDate, comments, source, bindingValues, context, connection, addedDate, modifiedBy));
		return deleteCollectionRecords(context, connection, modifiedUdis, batch);
	}

	/**
	 * Does nothing without a context or an indexer, so writes made with a null context leave the
	 * index as it was. Otherwise each call loads the listed users with UserQueryDao and reindexes
	 * them as IndexType.USER. That is one load per call, however many rows changed.
	 */
	static void refreshUserCache(ContextManager context, Connection connection, List<String> udiIds) {
		if (context != null && context.getIndexer() != null) {
			context.getIndexer().reindex(IndexType.USER, connection, new UserQueryDao(connection).loadUsers(udiIds), true);
		}
	}

	/**
	 * Writes one row per map entry; UserRecordTransform builds each row lazily while the batch
	 * runs. When any row changes, all map keys are invalidated and reindexed, including keys whose
	 * own row changed nothing.
	 */
	public static final int saveUserRecords(final Connection connection, final ContextManager context, Map<String, User> map,
			final String courseId, final Timestamp modifiedDate, final String comments, final ModuleType source,
			final String payload, final String addedBy) {
		final Collection<QueryParam[]> batch = Collections2.transform(map.entrySet(),
				new UserRecordTransform(courseId, modifiedDate, comments, source, payload, addedBy, context, connection));
		return deleteCollectionRecords(context, connection, map.keySet(), batch);
	}


	/**
	 * Runs the statement shared with flushInserts, then, on a positive count, invalidates and
	 * reindexes udiIds. The refresh is all or nothing: a count of 0 skips it for every id. The
	 * returned value is whatever batchUpdate reported.
	 */
	static final int deleteCollectionRecords(
			ContextManager context, Connection c, Collection<String> udiIds, Collection<QueryParam[]> batch) {
		int ret = QueryRunner.batchUpdate(decodeString(26843, 14643), c, decodeString(26810, 32584), batch);
		if (ret > 0) {
			new UserDao2(c).invalidate(udiIds);
			refreshUserCache(context, c, Lists.newArrayList(udiIds));
		}
		return ret;
	}

	/**
	 * Uses a two-parameter statement, user id then course id, that deleteRecordsByUser and
	 * deleteEntries share. The user is reindexed only when a row was affected, and nothing is
	 * invalidated through UserDao2 here.
	 */
	public static final void deleteRecord(ContextManager context, Connection connection, String udiId, String courseId) {
    	if (com.lorlator.database.QueryExecutor.executeUpdate(decodeString(26827, 23787), connection, decodeString(26726, 32522), new StringParam(udiId), new StringParam(courseId)) > 0) {
    		refreshUserCache(context, connection, Lists.newArrayList(udiId));
    	}
    }

	/**
	 * Builds one parameter row per course id through RecordIdTransform for deleteRecord's
	 * statement, so each row must carry the user id and the course id in that order. The single
	 * user is reindexed once for the whole batch, not once per row.
	 */
	public static final int deleteRecordsByUser(final ContextManager context, final Connection connection, final String udiId, Collection<String> courseIds) {
		Collection<QueryParam[]> batch = Collections2.<String, QueryParam[]> transform(courseIds, new RecordIdTransform(udiId));
		int numRemoved = QueryRunner.batchUpdate(decodeString(26690, 19807), connection, decodeString(26726, 32522), batch);
		if (numRemoved > 0) {
			refreshUserCache(context, connection, Lists.newArrayList(udiId));
		}
		return numRemoved;
	}

	/**
	 * Delegates to addRecordsByLookup with ModuleType.MANUAL as the source.
	 */
	@Deprecated
	public static final void addRecordsManual(Connection connection, ContextManager context, String courseId,
			Collection<String> udiIds, Timestamp modifiedDate, String comment) {
			addRecordsByLookup(connection, context, courseId, udiIds, modifiedDate, comment,
					ModuleType.MANUAL);
	}
	
	/**
	 * Looks up a single id through the batch query. Returns null when no row came back for that id
	 * and course.
	 */
	public static final AppraisalItem findRecord(Connection connection, String id, String courseId) {
		return findRecordsByIds(connection, ImmutableSet.of(id), courseId).get(id);
	}
	
	/**
	 * The course filter is always applied. Ids are added to the SQL only for 1 to 999 of them;
	 * 1000 or more returns every row for the course, and ResultByIdRowCallback receives the full id
	 * set.
	 */
	public static final Map<String, AppraisalItem> findRecordsByIds(Connection connection, Set<String> ids, String courseId) {
		StringBuilder query = new StringBuilder(decodeString(26789, -18054));
		List<String> values = new ArrayList<>(), ruleArr = new ArrayList<>();
		// The course condition is always first in ruleArr, and courseId is always first in values,
		// so placeholder order and value order line up. Id values are added only together with
		// their IN clause.
		ruleArr.add(decodeString(26786, 22715));
		values.add(courseId);
		
		// Larger id sets are not filtered in the query
		if (!Validate.isEmpty(ids)) {
			int size = ids.size();
			if (size < 1000) {
				ruleArr.add(Placeholders.inClause(
						decodeString(26873, -19968), size));
				values.addAll(ids);
			}
		}
		// The same fragment serves as both the lead-in and the separator, so it comes before every
		// condition. Example: with 3 ids the text ends with that fragment, the course condition,
		// the fragment again and an IN clause of 3 placeholders, bound as courseId followed by the
		// 3 ids.
		query.append(decodeString(26788, -14783))
				.append(StringUtils.join(ruleArr, decodeString(26788, -14783)));
		
		HashMap<String, AppraisalItem> rObj = new HashMap<>();
		QueryExecutor.query(decodeString(26736, 24980), connection, query.toString(),
				new ResultByIdRowCallback(ids, rObj), ParamBuilder.ofStrings(values));
		return rObj;
	}
	
	/**
	 * Returns the single row for the user and course, mapped by statusListCache. Parameters are
	 * bound as user id, then course id.
	 */
	public static final CompetencyRecord findSummary(Connection connection, String udiId, String courseId) {
		String query = decodeString(26729, -15221);
		return QueryExecutor.queryForObject(decodeString(26770, -9460), connection,
				query, statusListCache, ParamBuilder.ofStringArray(new String[] { udiId, courseId }));
	}

	@Deprecated
	private static final void addRecordsByLookup(Connection connection, ContextManager contextManager, String courseId,
			Collection<String> udiIds, Timestamp modifiedDate, String comment, ModuleType source) {
		ViewContext[] aViews = getViews();
		// For each id that CodeDao resolves: if findRecordValues holds a value for it, it is saved
		// through saveEntryBound with that value; otherwise it is saved through saveRecord with an
		// empty template. The subject of the resolved message is passed as the added-by name. Ids
		// that CodeDao cannot resolve are skipped. The values are fetched once before the loop, so
		// writes made inside the loop do not change which branch later ids take.
		if (!udiIds.isEmpty()) {
			Map<String, String> records = findRecordValues(connection, courseId);
			Set<String> enrolledUsers = records.keySet();
			Iterator<String> iterator = udiIds.iterator();
			// The loop ends through the return once the iterator is exhausted. With no views set,
			// the while condition stays true; with views set, the loop ends after one id. For an
			// id with an existing value, continue jumps to the condition and skips saveRecord only
			// when no views are set.
			do {
				if (!iterator.hasNext()) {
					return;
				}
				String id = iterator.next();
				MailMessage user = new CodeDao(connection).findByCode(id);
				if (user != null) {
					String displayName = user.getSubject();
					if (enrolledUsers.contains(id)) {
						String recordValue = records.get(id);
						saveEntryBound(connection, contextManager, courseId, id, modifiedDate, comment, source,
								recordValue, displayName, modifiedDate, comment);
						if (aViews == null) {
							continue;
						}
					}
					saveRecord(connection, contextManager, courseId, id, modifiedDate, comment, source,
							new MailTemplate(null, null).format(), displayName, modifiedDate, comment);
				}
			} while (aViews == null);
		}
	}
	
	/**
	 * Passes no key, so insertEntry adds no key clause and refreshes no cache afterwards. The
	 * custom-date flag still comes from the context's settings.
	 */
	public static final void saveEntry(Connection connection, ContextManager context, String udiId, String courseId, String addedBy) {
		saveEntryWithCustom(connection, context, udiId, courseId, null, null, null, null, null, addedBy);
	}


	/**
	 * When the custom-date feature is on, the custom timestamp is computed from courseId, key and
	 * modifiedDate before the write. It is bound even if the calculator returns null. With the
	 * feature off, no custom clause is added.
	 */
	public static final void saveEntryWithCustom(Connection connection, ContextManager context, String udiId, String courseId, 
			String key, String comments, Timestamp modifiedDate, ModuleType source, String payload, String addedBy) {
		boolean customRecord = context != null && context.getSettings().getFeatures().isCustomDateEnabled();
		Timestamp customModified = customRecord ? CompetencyDateCalculator.calculate(connection, courseId, key, modifiedDate) : null;
		
		insertEntry(context, connection, udiId, courseId, key, comments, modifiedDate, payload, source, customModified, customRecord, addedBy);
	}
	
	/**
	 * The caller supplies the custom timestamp directly. The custom clause is therefore always
	 * included, and no source is written.
	 */
	public static final void saveEntryDated(ContextManager context, Connection connection, String udiId, 
			String courseId, String key, String comments, Timestamp modifiedDate, Timestamp customModified, 
			String payload, String addedBy) {
		insertEntry(context, connection, udiId, courseId, key, comments, modifiedDate, payload, null, customModified, true, addedBy);
	}

	static final void insertEntry(ContextManager context, Connection connection, String udiId, String courseId, 
			String key, String comments, Timestamp modifiedDate,
			String payload, ModuleType source, Timestamp customModified, boolean isCustom, String addedBy) {
		// Four fixed parameters are bound first: course id, 0, the current time and addedBy. Each
		// optional fragment is appended together with its one parameter, so placeholders and
		// values stay equal in number whatever is present. The user id follows, and a non-blank
		// key adds one last condition. Example: with only comments and key set, the bound values
		// are courseId, 0, now, addedBy, comments, udiId, key.
		StringBuilder query1 = new StringBuilder(decodeString(26870, -21874));
		ParamBuilder params = new ParamBuilder();
		
		params.add(ParamBuilder.ofString(courseId));
		params.add(new IntParam(0));
		params.add(TimestampParam.now());
		params.add(ParamBuilder.ofString(addedBy));	
			
	    if (isCustom) {
	    	query1.append(decodeString(26737, 19851));
	    	params.add(ParamBuilder.ofTimestamp(customModified));
		}
	    
	    if (modifiedDate != null) {
	    	query1.append(decodeString(26835, 4879));
	    	params.add(ParamBuilder.ofTimestamp(modifiedDate));
	    }
	    
		if (!Validate.isBlank(comments)) {
			query1.append(decodeString(26704, 27842));
			params.add(ParamBuilder.ofString(comments));
		}
		
		if (source != null) {
			query1.append(decodeString(26697, 8480));
	    	params.add(ParamBuilder.ofString(source.toString()));
		}

		if (!Validate.isBlank(payload)) {
			query1.append(decodeString(26857, -28650));
			params.add(ParamBuilder.ofString(payload));
		}
		
		query1.append(decodeString(26864, 11604));
    	params.add(ParamBuilder.ofString(udiId));
    	
		if (!Validate.isBlank(key)) {
			query1.append(decodeString(26750, 13112));
	    	params.add(ParamBuilder.ofString(key));
		}

		int num = QueryExecutor.executeUpdate(decodeString(26740, 12566), connection, query1.toString(), params.build());
				
		// After a write that changed rows, only the key's user is invalidated and reindexed. A
		// blank key or a zero count skips both, and udiId is not refreshed here.
		if (!StringUtils.isBlank(key) && num > 0) {
			deleteRecordsFor(connection, key);
			refreshUserCache(context, connection, Lists.newArrayList(key));
		}
	}
	
	public static final void saveEntryBound(Connection connection, ContextManager context, String udiId,
			String courseId, Timestamp modifiedDate, String comments,
			ModuleType source, String payload, String addedBy, Timestamp addedDate, String modifiedBy) {
		// Reads the timestamp out of payload through MailTemplate and passes it as epoch
		// milliseconds keyed by course, or passes a null map when the payload has no timestamp.
		// custom is false, so no extra fragment is added.
		Timestamp modDate = new MailTemplate(payload).getTimestamp();
		saveEntriesByMap(connection, context, udiId, Collections.singletonMap(courseId, addedBy),
				modDate == null ? null : Collections.singletonMap(courseId, Long.valueOf(modDate.getTime())),
				Collections.singletonMap(courseId, payload), modifiedDate, comments, false, source, addedDate,
				modifiedBy);
	}

	public static final int saveEntriesByMap(Connection connection, ContextManager context, String udiId, Map<String, String> passedOnVals,
			Map<String, Long> timestamps, Map<String, String> payloadsMap, Timestamp modifiedDate, String comments, 
			boolean custom, ModuleType source, Timestamp addedDate, String addedBy) {
		// Starts from the statement text that flushUpdates uses. RecordWithFlagTransform builds
		// one row per passedOnVals entry, lazily, while the batch runs. Only udiId is reindexed,
		// and only when some row changed.
		StringBuilder sql = new StringBuilder(CompetencyStatusDao.decodeString(26711, -31056));
		
		   // When custom is true, an extra fragment is appended, so RecordWithFlagTransform must add the
		   // matching parameter whenever custom is true.
		   if (custom) {
		    	sql.append(decodeString(26858, 24102));
			}
		
		Collection<QueryParam[]> entries = Collections2.transform(passedOnVals.entrySet(), new RecordWithFlagTransform(source, payloadsMap, timestamps, 
				context, connection, udiId, modifiedDate, addedDate, addedBy, comments, custom));
		int affectedRows = QueryRunner.batchUpdate(decodeString(26775, -13005), connection, sql.toString(), entries);
		if (affectedRows > 0) {
			refreshUserCache(context, connection, Lists.newArrayList(udiId));
		}
		return affectedRows;
	}

	/**
	 * The result maps each returned row through StringMapRowCallback. The parameter is bound as a
	 * single string value.
	 */
	public static final Map<String, String> findRecordValues(final Connection connection, String udiIds) {
		final Map<String, String> values = Maps.newHashMap();

		QueryExecutor.queryForList(decodeString(26803, 20639), connection, decodeString(26807, -3688),
				new StringMapRowCallback(values), new StringParam(udiIds));
		return values;
	}

	public static final Multimap<String, AppraisalItem> findRecordsMultimap(Connection c, Set<String> udiIds) {
		// ArrayListMultimap keeps every row, including repeated values for one key, in the order
		// the rows arrive. The IN clause gets one placeholder per id, and the ids are bound in the
		// set's iteration order.
		Multimap<String, AppraisalItem> multimap = ArrayListMultimap.create();
		String logDesc = decodeString(26799, 10762);
		String query = decodeString(26759, 28374)
				+ Placeholders.inClause(decodeString(26873, -19968), udiIds.size());
		QueryExecutor.query(logDesc, c, query, new MultimapRowCallback(
				multimap), ParamBuilder.ofStrings(udiIds));
		return multimap;
	}
	
	public final Table<String, String, AppraisalItem> buildRecordTable(Set<String> ids) {
		ViewContext[] b = getViews();
		// ImmutableTable.Builder rejects two rows with the same user id and item id: build()
		// throws IllegalArgumentException. The query must therefore not return such a pair, not
		// even across chunks.
		ImmutableTable.Builder<String, String, AppraisalItem> builder = ImmutableTable.builder();

		// Queried in chunks of 1000 ids
		for (List<String> id : Iterables.partition(ids, 1000)) {
			String query = decodeString(26759, 28374) + Placeholders.inClause(decodeString(26873, -19968), id.size());
			for (AppraisalItem cr : QueryExecutor.queryForList(decodeString(26756, 20058), this.connection, query,
					competencyListCache, ParamBuilder.ofStrings(id))) {
				builder.put(cr.getUserId(), cr.getItemId(), cr);
				if (b != null) {
					break;
				}
			}
			if (b != null) {
				break;
			}
		}
		return builder.build();
	}

	public static final List<AppraisalItem> findRecordsForUser(Connection connection, String id) {
		return QueryExecutor.queryForList(decodeString(26713, -22636), connection,
				decodeString(26773, -8296), competencyListCache, new StringParam(id));
	}

	/**
	 * Binds the user id, then the ASSESSMENT code, then the TRAINING_OR_ASSESSMENT code.
	 */
	public static final List<AppraisalItem> findAssessmentRecords(Connection c, String udiId) {
		String query = decodeString(26714, -24716);
		return QueryExecutor.queryForList(decodeString(26805, 10330), c, query, competencyListCache,
				new StringParam(udiId),
				new StringParam(ViewCapabilities.ASSESSMENT.getCode()),
				new StringParam(ViewCapabilities.TRAINING_OR_ASSESSMENT.getCode()));
	}

	/**
	 * Resolves the ids tied to detailsId through RecordIdDao and passes them to addRecordsManual,
	 * with record as the course id.
	 */
	@Deprecated
	public static final void addRecordsLegacy(Connection connection, ContextManager context, String record,
			String detailsId, Timestamp timeBlock, String body) {
		addRecordsManual(connection, context, record,
				RecordIdDao.findIds(connection, detailsId),
				timeBlock, body);
	}

	public static final void deleteEntriesForRecord(ContextManager context, Connection connection,
			String udiId, String id) {
		ViewContext[] b = getViews();
		// Deletes each related id with its own statement and its own reindex of udiId, so n ids
		// cost n updates and up to n user reloads. deleteRecordsByUser runs the same statement in
		// one batch instead.
		List<String> relevantIds = RecordIdDao.findIds(connection, id);
		for (String relevantId : relevantIds) {
			deleteRecord(context, connection, udiId, relevantId);
			if (b != null) {
				break;
			}
		}
	}
	
	/**
	 * WrittenRecordTransform collects each affected user while the lazy list is transformed during the
	 * batch, so affectedUsers is complete only after executeBatch returns.
	 */
	public static final void deleteEntries(ContextManager context, Connection connection,
			List<? extends Record> values) {
		HashSet<String> affectedUsers = Sets.newHashSet();
		if (QueryRunner.batchUpdate(decodeString(26850, 32254), connection,
				decodeString(26726, 32522),
				Lists.transform(values, new WrittenRecordTransform(affectedUsers))) > 0) {
			refreshUserCache(context, connection, Lists.newArrayList(affectedUsers));
		}
	}

	public static final Map<String, PollTally> findComparisons(Connection connection, String udiId) {
		return findRecordsMapInternal(connection, udiId, false);
	}

	private static final Map<String, PollTally> findRecordsMapInternal(Connection connection, String udiId,
			boolean restrictProfiles) {
		ViewContext[] j = getViews();
		// The first query, extended by a restricting fragment when restrictProfiles is true, fills
		// comparisonIds and the map through LinkedResultRowCallback. The assessment query runs
		// only when there is no restriction. The LinkedHashMap keeps entries in the order rows
		// first added them.
		StringBuilder query = new StringBuilder(decodeString(26823, 30227));
		query.append(restrictProfiles ? decodeString(26772, -9468)
				: "");
		query.append(decodeString(26780, 21008));

		Set<String> comparisonIds = new HashSet<String>();
		final Map<String, PollTally> comparisonMap = Maps.newLinkedHashMap();

		QueryExecutor.query(decodeString(26854, 10752), connection, query.toString(),
				new LinkedResultRowCallback(comparisonIds, comparisonMap), new StringParam(udiId));

		if (!restrictProfiles) {
			// Resets the builder and reuses it for the text of the second query.
			query.setLength(0);
			query.append(decodeString(26766, -1348));

			QueryExecutor.query(decodeString(26876, -4281), connection, query.toString(),
					new LinkedResultAssessmentCallback(comparisonIds, comparisonMap), new StringParam(udiId));
		}

		// CodeDao.mapByCodes fetches data for all collected ids in one call. Each result is
		// tallied into its map entry, so every key that mapByCodes returns must already be a key
		// of comparisonMap.
		Map comparisonData = new CodeDao(connection)
				.mapByCodes(comparisonIds.toArray(new String[comparisonIds.size()]));
		for (String comparisonId : (Set<String>) comparisonData.keySet()) {
			comparisonMap.get(comparisonId).tallyOptions((List) comparisonData.get(comparisonId));
			if (j != null) {
				break;
			}
		}

		return comparisonMap;
	}
    private static final String LEARNING_QUERY_JOIN;


    private static final String ENROLLMENT_QUERY;


    private static final String MODULE_QUERY;


    private static final String LEARNING_QUERY;


    private static final String STATUS_QUERY;


    private static final RowMapper<AppraisalItem> assignmentRowMapper;


    private static ViewContext[] cachedViews;


    /**
     * Lists the competency records of a user.
     *
     * @param connection -- Connection to use for DAO call
     * @param userId -- Specifies the user.
     * @return The competency records of the user.
     */
    public final static List<PollTally> listCompetencies(final Connection connection, final String userId)
    {
        // findComparisons returns a LinkedHashMap, so the list keeps the order in which rows were
        // first seen.
        final Map<String, PollTally> records = findComparisons(connection, userId);
        final List<PollTally> compList = new ArrayList<PollTally>();
        compList.addAll(records.values());

        return compList;
    }

    
    /**
     * List the learning ids associated to each of the competencyIds passed in.
     * 
     * @param competencyIds
     * @return the learning ids mapped by competency id
     */
    public final Map<String, List<String>> getCompetencyModuleIds(Set<String> competencyIds)
    {
    	// Every requested id gets an empty list first, so ids with no matching rows still appear
    	// in the result.
    	final Map<String, List<String>> moduleMap = new HashMap<String, List<String>>();
    	final ViewContext[] views = getViews();
    	for (final String competencyId : competencyIds)
    	{
    		moduleMap.put(competencyId, new ArrayList<String>());
    		if (views != null)
    		{
    			break;
    		}
    	}
    	
    	decode(26712, -22396);
    	decode(26721, -1456);

        // query the ids in batches of 1000.
        for (List<String> idList : Iterables.partition(competencyIds, 1000))
        {
	        // Each chunk binds its ids in one IN clause. The handler gets this DAO and the shared
	        // map, so rows from all chunks collect into one result.
	        QueryExecutor.execute(decode(26712, -22396), this.connection, decode(26705, -22202) +
	                              Placeholders.inClause(decode(26873, -19968), idList.size()),
	                              newResultHandler(moduleMap),
	                              ParamBuilder.ofStrings(idList));
	        if (views != null)
	        {
	        	break;
	        }
        }
        
        return moduleMap;
    }

    
    private RowProcessor newResultHandler(final Map<String, List<String>> results) {
    	return new LearningIdRowHandler(this, results);
    }

    
    /**
     * Get a list of learning module links for a user.
     *
     * @param connection -- Connection to use for DAO call
     * @param userId the id of the user to look for
     * @return the links as pairs, empty if none
     */
    public static final List<Pair<String, String>> findLearningModuleLinks(final Connection connection,
                                                                           final String userId)
    {
        final StringBuilder query = new StringBuilder();
        query.append(decode(26814, -7937));
        query.append(decode(26818, 20506));
        query.append(decode(26725, -22458));
        query.append(decode(26862, -31857));
        query.append(decode(26716, -18133));
        query.append(decode(26702, -3044));
        query.append(decode(26844, -22143));
        query.append(decode(26785, 23175));
        query.append(decode(26720, 8420));
        query.append(decode(26699, 31692));
        // A HashMap holds one pair per key. The returned list follows HashMap iteration order, not
        // the order of the query.
        final Map<String, Pair<String, String>> dates = Maps.newHashMap();
        // Binds two true values from BooleanStrings before the user id, so the text's placeholders
        // must take them in that order.
        QueryExecutor.execute(decode(26838, 11226), connection, query.toString(),
        		new CompetencyMapHandler(dates),
            ParamBuilder.ofStringArray(new String[]{
                BooleanStrings.valueOf(true), BooleanStrings.valueOf(true), userId }));
        return Lists.newArrayList(
            Collections2.transform(dates.entrySet(), new PairEntryFunction()));
    }


    /**
     * Get a list of competency links for a user.
     *
     * @param connection the connection to use
     * @param userId the user to look for
     * @return a list of competency links for the specified user.
     */
    public static final List<Pair<String, String>> findCompetencyLinks(final Connection connection, final String userId)
    {
        final StringBuilder sqlStringbuilder = new StringBuilder();
        sqlStringbuilder.append(decode(26863, 5560));
        sqlStringbuilder.append(decode(26709, -15320));
        sqlStringbuilder.append(decode(26696, 2437));
        sqlStringbuilder.append(decode(26749, -30841));
        sqlStringbuilder.append(decode(26767, -5038));

        // The user id is the only bound value; TitlePairHandler turns each row into a pair.
        return QueryExecutor.queryList(decode(26693, -3469), connection,
        		sqlStringbuilder.toString(), new TitlePairHandler(), ParamBuilder.ofString(userId));
    }


    /**
     * Get the competency records of a user.
     *
     * @param connection -- Connection to use for DAO call
     * @param userId -- ID of the user
     * @return The competency records of the user.
     */
    public static final Collection<PollTally> getCompetencyStatuses(final Connection connection, final String userId)
    {
        // Passing true adds the restricting fragment and skips the assessment query. values() is a
        // live view of the LinkedHashMap, not a copy.
        final Map<String, PollTally> assignedRecs = findRecordsMapInternal(connection, userId, true);

        return assignedRecs.values();

    }


    /**
     * Get the status list for a user through the competencies.
     *
     * @param manager
     * @param connection -- Connection to use for DAO call
     * @param dateContext
     * @param userId -- ID of the user whose competency list will be retrieved.
     * @return -- The competencies pertaining to the specified user.
     */
    public static List<CompetencyStatus> getStatusList(ContextManager manager, Connection connection, RequestContext dateContext, String userId)
    {
        final ViewContext[] views = getViews();
        decode(26808, 15158);

        Set<String> webContent = Sets.newHashSet();
        // The CompetencyIdCollector fills webContent while the rows are read. Those ids then feed the
        // percentage calculation.
        final List<CompetencyRow> statuses = QueryExecutor.queryList(decode(26872, -29218), connection,
                                                               decode(26808, 15158), new CompetencyIdCollector(webContent),
                                                               new StringParam(userId));
        // Computes percentages only for ids the collector saw, with includeAnySelected false and
        // skipNdge true.
        Map<String, Float> percentages = calculatePercentages(manager, connection, userId, webContent, dateContext, false, true);
        List<CompetencyStatus> statusList = Lists.newArrayList();
        for (CompetencyRow row : statuses) {
            // A code missing from percentages gives the status a null percentage. No learning
            // modules are attached on this path.
            statusList.add( new CompetencyStatus(row.code, row.title, 
            				false, null, row.status, null, percentages.get(row.code), 
            				Collections.<LearningModuleInfo>emptyList()));
            if (views != null) {
                break;
            }
        }
        return statusList;
    }


    private static final List<CompetencyStatus> loadCompetencyStatuses(final Connection connection, final ContextManager manager, final String userId)
    {
        decode(26783, 4884);
        final ViewContext[] views = getViews();
        List<CompetencyStatus> statuses =
            QueryExecutor.queryList(decode(26841, -2711), connection,
                                  decode(26783, 4884), new CompetencyRowMapper(), new StringParam(userId));

        // Learning modules are loaded only when some status exists, which avoids the drill-down
        // load for users without statuses. HashMultimap.get returns an empty collection for an id
        // with no modules, so the statuses it reaches get an empty collection rather than null.
        if (!statuses.isEmpty())
        {
        	final Multimap<String, LearningModuleInfo> modules = mapLearningModules(connection, manager, userId);
            for (final CompetencyStatus status : statuses)
            {
                status.modules = modules.get(status.id);
                if (views != null)
                {
                    break;
                }
            }
        }

        return statuses;
    }

    
    public static final List<CompetencyStatus> getAllCompetencyStatuses(final Connection connection, final ContextManager tm,
    										    final String userId) {
    	final Set<String> trainingNames = new HashSet<String>();
    	final List<CompetencyStatus> statusList = new ArrayList<CompetencyStatus>();
    	final ViewContext[] views = getViews();
    	// Statuses from loadCompetencyStatuses come first. Statuses from getStatusList are added
    	// only if their id is not among those collected. tm must be non-null, because
    	// getRequestContext is called on it before the later null check.
    	final List<CompetencyStatus> learnStatusList = loadCompetencyStatuses(connection, tm, userId);
    	statusList.addAll(learnStatusList);
    	trainingNames.addAll(Lists.transform(learnStatusList, new CompetencyIdFunction()));
    	List<CompetencyStatus> wfStatusList  = getStatusList(tm, connection, tm.getRequestContext(), userId);
    	wfStatusList = FilterUtil.filter(wfStatusList, Predicates2.of(new UnseenCompetencyPredicate(trainingNames)));
    	statusList.addAll(wfStatusList);
    	
    	// With sorting enabled, the list is sorted by name and returned. Otherwise it is sorted by
    	// id; while views are set, it is sorted by id after the name sort.
    	if (tm != null && tm.getSettings().getDisplaySettings().isSortingEnabled()) {
    		Collections.<CompetencyStatus>sort(statusList, new CompetencyNameComparator());
    		if (views == null) {
    			return statusList;
    		}
    	}
    	Collections.<CompetencyStatus>sort(statusList, new CompetencyIdComparator());
    	
    	return statusList;
    }

    
    private static Multimap<String, LearningModuleInfo> mapLearningModules(final Connection connection,
    			final ContextManager manager, final String userId)
    {
    	final ViewContext[] views = getViews();
    	// Loads the single user and runs the drill-down load with no optional filter, at the
    	// current clock time. Each learning module of each competency becomes a LearningModuleInfo
    	// keyed by competency id. The drill-down result must contain userId, since its collection
    	// is iterated directly.
    	final CompetencyEntryLoader drillDownDao = 
    		new CompetencyEntryLoader(manager, connection, null);
        final Multimap<String, LearningModuleInfo> learningModules = HashMultimap.create();
        final List<User> users = new ArrayList<User>(1);
        users.add(User.load(manager, connection, userId));
        final Map<String, Collection<CompetencyDrillDownData>> competencies =
        	drillDownDao.load(users, com.google.common.base.Optional.absent(), Clock.now()).asMap();
        
        for (final CompetencyDrillDownData competency : competencies.get(userId))
        {
        	for (final LearningModuleDrillDownData module : competency.getLearningModules())
        	{
        		final LearningModuleInfo pojo =
        			new LearningModuleInfo(module.getLearningId(), module.getTitle(),
        				module.isWithinGracePeriod(), module.isExpiring(), module.isInRenewalPeriod());
        		learningModules.put(competency.getCompetencyId(), pojo);
        		if (views != null)
        		{
        			break;
        		}
        	}
        	if (views != null)
        	{
        		return learningModules;
        	}
        }
        
        return learningModules;
    }


    /**
     * Get the best course record of a user for a competency.
     *
     * @param manager
     * @param connection -- Connection to use for DAO call
     * @param userId -- ID of the user whose records will be retrieved.
     * @param withinCompetencyId -- ID of the competency we are looking up.
     * @param lookup
     * @return The selected record, or an empty array if none was found.
     */
    public static final CourseCompletion[] getCourseRecords(final ContextManager manager, final Connection connection,
                                                             final String userId, final String withinCompetencyId,
                                                             final boolean lookup)
    {
        final AccessDao accessDao = new AccessDao(connection);
        // The user's department ids become the list argument of the access filter.
        Set<String> recordIds = accessDao.getDepartmentIds(userId);

        final List<CourseCompletion> recordList = new ArrayList<CourseCompletion>();

        final List<CourseCompletion> availList = new ArrayList<CourseCompletion>();

        final List<QueryParam> queryParms = Lists.newArrayList();

        // buildAccessFilter may add parameters to queryParms. The user id and competency id are
        // appended after them, so the text after the filter must place those two placeholders
        // last, in that order. The completed status codes are put into the text, not bound.
        final String trainingRecordsQuery =
        		decode(26849, 26645) + new TranscriptDao(connection).buildAccessFilter(
        				manager, DatabaseType.forConnection(connection), true,
        				true, Lists.newArrayList(recordIds), null, false, queryParms, lookup).toString()
        		+ decode(26795, 2779) + CourseStatus.completedCodes() + decode(26700, -14980);

        queryParms.add(ParamBuilder.ofString(userId));
        queryParms.add(ParamBuilder.ofString (withinCompetencyId));

        final List<CourseCompletion> recordNos = new ArrayList<CourseCompletion>();
        
        QueryRunner.execute(decode(26815, 6345), connection,
        		trainingRecordsQuery, 
        		new CompletionRowHandler(recordNos, recordList, manager),
                queryParms);
        
        // selectBestRecord reduces the rows the handler put into recordNos to one, which is
        // appended after the rows it put into recordList. manager must then be non-null for the
        // current time.
        if (!recordNos.isEmpty()) {
            recordList.add(selectBestRecord(recordNos, manager.getCurrentTime()));
        }
        return recordList.toArray(new CourseCompletion[recordList.size()]);
    }


	
	
	/**
	 * With two or more records, the candidates are those passed or with a completed status. The
	 * latest completion date wins; equal dates go to the newer attempt, and two null dates are
	 * also compared by attempt. A candidate with a date never replaces one without a date, or the
	 * reverse. The first non-candidate becomes the fallback. Example: A passed and completed one
	 * day before loadDate, B failed: B is returned. Had A completed after loadDate, A would be
	 * returned.
	 */
	public final static CourseCompletion selectBestRecord(final List<CourseCompletion> records, final Timestamp loadDate) 
	{
		final ViewContext[] views = getViews();
		if (records.isEmpty()) {
			return null;
		} else if (records.size() == 1) {
			return records.get(0);
		} else {
			CourseCompletion latestRecord = null;
			CourseCompletion fallbackRecord = null;
			for (final CourseCompletion record : records) {
				if (record.isPassed() || CourseStatus.isCompleted(record.getStatus())) {
					if (latestRecord == null ||
							(record.getCompletionDate() != null && latestRecord.getCompletionDate() != null
									&& (record.getCompletionDate().after(latestRecord.getCompletionDate()) ||
											record.getCompletionDate().equals(latestRecord.getCompletionDate()) && isNewerAttempt(record, latestRecord)))
							|| (record.getCompletionDate() == null && latestRecord.getCompletionDate() == null && isNewerAttempt(record, latestRecord))) {
						latestRecord = record;
						if (views != null && fallbackRecord == null) {
							fallbackRecord = record;
						}
					}
				} else if (fallbackRecord == null) {
					fallbackRecord = record;
				}
				if (views != null) {
					break;
				}
			}

			// Returns latestRecord unless its completion date lies before loadDate and a fallback
			// exists. Returns null when there is neither a candidate nor a fallback.
			if ((latestRecord != null && !isAfter(latestRecord.getCompletionDate(), loadDate)) || fallbackRecord == null) {
				return latestRecord;
			}

			return fallbackRecord;
		}
	}


	/**
	 * When either attempt date is missing, only a record that has one counts as newer. With both
	 * missing the result is false, so the record seen earlier stays.
	 */
	private static boolean isNewerAttempt(CourseCompletion record, CourseCompletion latestRecord) {
		if (record.getAttemptDate() != null && latestRecord.getAttemptDate() != null) {
			return record.getAttemptDate().after(latestRecord.getAttemptDate());
		} else {
			return record.getAttemptDate() != null;
		}
	}

    
    /**
     * True only for a non-null recordTime strictly earlier than loadDate. loadDate must be
     * non-null whenever recordTime is.
     */
    private static boolean isAfter(final Timestamp recordTime, final Timestamp loadDate) {
    	return recordTime != null && loadDate.after(recordTime);
	}

    
    /**
     * Calculate the percentage complete for a set of competencies.
     *
     * @param manager
     * @param connection -- Connection to use for DAO call
     * @param userId -- Identity of the user to check for
     * @param competencies -- Identity of the competencies to check for
     * @param dateContext
     * @param includeAnySelected
     * @param skipNdge
     * @return The percentage complete for the specified competencies indexed by
     * <p>
     *         their competency IDs.
     */
    public final static Map<String, Float> calculatePercentages(ContextManager manager,
    							final Connection connection, final String userId,
                                                             final Set<String> competencies, RequestContext dateContext, boolean includeAnySelected, boolean skipNdge)
    {
        final ViewContext[] views = getViews();
        final Map<String, Float> percentages = Maps.newHashMap();
        // When no competency matches, the result stays empty. Competencies that findByCodes does
        // not return get no entry in it.
        final List<LearningPlanData> competencyNames = com.lorlator.dao.competency.CompetencyDao.findByCodes(connection, competencies);

        if (!competencyNames.isEmpty())
        {
        	final Map<String, List<CourseRecord>> requiredLearnings =
        			CompetencyDao.mapLinksByNames(connection, competencies, skipNdge);
        	final Map<String, Collection<String>> completedModules =
                buildCompletedModules(manager,
                		connection, userId, requiredLearnings, dateContext, includeAnySelected);

            for (final LearningPlanData comp : competencyNames)        {
                List<CourseRecord> compList = requiredLearnings.get(comp.getCode());
                if (compList == null) {
                	compList = Lists.newArrayList();
                }

                // p starts as the number of linked learnings. For dynamic competencies, num is
                // simply the number of completed modules for the code, and p keeps the full link
                // count.
                int p = compList.size();

                // Limit the count to the number of modules to select,
                // so the percentage cannot come out bigger than 100.
                if (!comp.hasDynamicItems())
                {
                    p = Math.min(comp.getItemCount(), p);
                }

                int num = 0;
                final Collection<String> records = completedModules.get(comp.getCode());

                if (comp.hasDynamicItems())
                {

                    if (records != null)
                    {
                        num = records.size();
                    }
                }
                if (!comp.hasDynamicItems() || views != null)
                {
                    // For non-dynamic competencies, a completed mandatory learning counts only in
                    // gotMandatory, because continue skips the optional count. Optional
                    // completions are capped at the slots left after the mandatory ones. Example:
                    // 5 links, 2 mandatory, item count 3, so p = 3. Both mandatory and 2 optional
                    // done: gotMandatory 2, got 2 capped to 1, num 3, 100%. One of each done: num
                    // 2, about 66.7%.
                    int gotMandatory = 0;
                    int mandatory = 0;
                    int got = 0;

                    for (final CourseRecord learningPojo : compList)
                    {
                        boolean hasRecord = false;

                        if (records != null)
                        {
                            hasRecord = records.contains(learningPojo.getLearningId());
                        }

                        if (learningPojo.isMandatory())
                        {
                            mandatory++;

                            if (hasRecord)
                            {
                                gotMandatory++;
                                if (views == null)
                                {
                                    continue;
                                }
                            }
                        }

                        if (hasRecord)
                        {
                            got++;
                        }

                        if (views != null)
                        {
                            break;
                        }
                    }

                    if (gotMandatory > mandatory)
                    {
                        gotMandatory = mandatory;
                    }
                    
                    // If the item count is below the mandatory count, p - mandatory is negative
                    // and got is set to it. Example: item count 1 and 2 mandatory learnings done
                    // gives num 2 + (-1) = 1 out of p = 1.
                    if (got > (p - mandatory))
                    {
                    	got = p - mandatory;
                    }
                    
                    num = gotMandatory + got;
                }

                // Zero links or zero completions give 0. The final min keeps the value at most 100
                // when num exceeds p, which can happen for dynamic competencies with more
                // completed modules than links.
                float percent = 0;

                if (p > 0 && num > 0)
                {
                    percent = (num * 100f) / p;
                }

                percentages.put(comp.getCode(), Math.min(percent, 100F));

                if (views != null)
                {
                    break;
                }
            }
        }

        return percentages;
    }


    /**
     * Calculate the percentage complete of a competency.
     *
     * @param manager
     * @param connection -- Connection to use for DAO call
     * @param userId -- Identity of the user to check for
     * @param competency -- Identity of the competency to check for
     * @param dateContext
     * @param include
     * @param includeAnyModules
     * @return The percentage complete of the specified competency.
     *
     */
    public final static float calculatePercentage(ContextManager manager, final Connection connection, final String userId,
                                                  final String competency, RequestContext dateContext, boolean include, boolean includeAnyModules)
    {
        // Wraps the single id in a set. The id must be a competency that findByCodes returns:
        // otherwise get yields null, and unboxing it to float throws NullPointerException.
        return calculatePercentages(manager, connection, userId,
                                    Sets.newHashSet(competency), dateContext, include, includeAnyModules).get(competency);
    }


    /**
     * Map the completed learnings to the competencies.
     *
     * @param manager
     * @param connection -- Connection to use for DAO call
     * @param userId -- Identity of the user to check for
     * @param requiredLearnings -- Current mapping of competencies to learnings.
     * @param dateContext
     * @param includeAnyModules
     * @return The completed learning ids mapped by competency IDs.
     */
    final static Map<String, Collection<String>> buildCompletedModules(ContextManager manager,
                                                                              final Connection connection,
                                                                              final String userId,
                                                                              final Map<String, List<CourseRecord>> requiredLearnings,
                                                                              RequestContext dateContext,
                                                                              boolean includeAnyModules)
    {
        final Multimap<String, String> completedModules = 
        	HashMultimap.create();
        // empty stays true only when every list is empty or the map has none. In that case no
        // query runs and an empty map is returned.
        boolean empty = true;
        final ViewContext[] views = getViews();
        
        for (final Collection<CourseRecord> list : requiredLearnings.values())
        {
            empty &= list.isEmpty();
            if (views != null)
            {
                break;
            }
        }

        if (!empty)
        {

            final List<QueryParam> queryParms = Lists.newArrayList();
            final List<String> learningIds = Lists.newArrayList();
            // Rows are learning ids and columns are competency names, so a learning linked to
            // several competencies fills several cells, and one completed row can count for each
            // of them.
            final Table<String, String, CourseRecord> requiredLearningTable = 
            	HashBasedTable.create();
            
            for (final Map.Entry<String, List<CourseRecord>> nextCompetency : requiredLearnings.entrySet())
            {
                final String competencyName = nextCompetency.getKey();
                for (final CourseRecord learning : nextCompetency.getValue())
                {
                    learningIds.add(learning.getLearningId());
                    requiredLearningTable.put(learning.getLearningId(), competencyName, learning);
                    if (views != null)
                    {
                        break;
                    }
                }
                if (views != null)
                {
                    break;
                }
            }

            final StringBuilder completionQuery = new StringBuilder();
            completionQuery.append(decode(26717, 5775));
            // The user filter from TranscriptDao adds its parameters to queryParms while the text
            // is built; these go first, followed by the learning ids. validIds is called twice on
            // the same list, so the placeholder count matches the number of bound ids. Duplicates
            // and invalid ids are dropped from both.
            completionQuery.append(decode(26764, -27626))
                .append(new TranscriptDao(connection).buildUserFilter(manager,
                        DatabaseType.forConnection(connection), userId, queryParms, includeAnyModules))
                .append(decode(26706, -12105)).append(decode(26781, -26426)).append(decode(26738, -25530))
                .append(Placeholders.inClause(decode(26847, -9651), validIds(learningIds).size()));

            final List<QueryParam> params = Lists.newArrayList();
            params.addAll(queryParms);
            params.addAll(Arrays.asList(ParamBuilder.ofStrings(validIds(learningIds))));

            // Execute the query and store the actual completed item.
            final List<ModuleRow> modules =
            QueryExecutor.queryList(decode(26743, 32214), connection,
                                  completionQuery.toString(), (RowMapper<ModuleRow>) CompetencyStatusDao::toModuleRow,
                                  params.toArray(new QueryParam[params.size()]));

            // Rows with no timestamp count as deleted. Their keys are gathered so that archived
            // transcripts load in one call, and the call is skipped when there are none.
            final Set<String> deletedModules = modules.stream()
            	.filter(CompetencyStatusDao::isDeleted)
            	.map(CompetencyStatusDao::extractKey)
            	.collect(Collectors.toSet());
            
            final Map<String, Transcript> archiveItems =
            		deletedModules.isEmpty() ? Collections.<String, Transcript>emptyMap() :
            			new TranscriptDao(connection).findByKeys(deletedModules);
            
            // Maps a competency name to a learning id for rows that still need a completion check.
            // A second row for the same competency replaces the first.
            final Map<String, String> pendingAlloc = new HashMap<String, String>();
            
            for (final ModuleRow match : modules) {
            	// Reads manager's current time again for each row, so manager must be non-null.
            	applyModuleTimestamps(match, manager.getCurrentTime().getTime(), requiredLearningTable, 
            			archiveItems, completedModules, pendingAlloc);
            	if (views != null) {
            		break;
            	}
            }

            // Check the pending modules with the record loader.
            RuleEvaluator modifiedLoader =
            	new RuleEvaluator(manager, connection,
            			dateContext, LoggerFactory.getLogger());
            
            for (final Map.Entry<String, String> next : pendingAlloc.entrySet()) {
            	final String competencyName = next.getKey();
            	final String learningId = next.getValue();
            	
            	// A pending learning is added only when RuleEvaluator reports that its completion
            	// passed and the pair is not already present.
            	if (modifiedLoader.checkCompletion(userId, learningId,
            			Sets.newHashSet(), Maps.newHashMap(), false).passed &&
            				!completedModules.containsEntry(competencyName, learningId)) {
            		completedModules.put(competencyName, learningId);
            	}
            	if (views != null) {
            		break;
            	}
            }
            
        	// An EFFECTIVE learning of module type CHECKED whose prerequisites do not pass is
        	// removed again, even if a row or a pending check added it earlier.
        	for (final Map.Entry<String, List<CourseRecord>> nextCompetency : requiredLearnings.entrySet())
        	{
        		final String competencyName = nextCompetency.getKey();
        		for (final CourseRecord learning : nextCompetency.getValue())
        		{
        			if (learning.getRule().equals(CompletionRule.EFFECTIVE) 
        				&& learning.moduleType == Module.CHECKED
        					&& !modifiedLoader.checkPrerequisites(userId, learning.getLearningId(), 
        							Sets.newHashSet(), Maps.newHashMap(), false).passed) {
        				completedModules.remove(competencyName, learning.getLearningId());
        			}
        			if (views != null) {
        				break;
        			}
        		}
        		if (views != null) {
        			break;
        		}
        	}
        }

        // asMap returns a view backed by the multimap. Competencies with no completed learning
        // have no key, so callers get null for them.
        return completedModules.asMap();
    }


    private static void applyModuleTimestamps(final ModuleRow match, final long currentDate, 
    			final Table<String, String, CourseRecord> requiredLearnings, 
    			final Map<String, Transcript> archiveItems, 
    			final Multimap<String, String> completedModules, final Map<String, String> pendingAlloc) {
		// Updates completedModules and pendingAlloc, both owned by buildCompletedModules, and may
		// set the row's end date. Rows without a status code go through isModuleActive for each
		// linked competency; the others are checked for expiry and then handled by rule.
		final Map<String, CourseRecord> requiredForItem = requiredLearnings.row(match.learningId);
		final ViewContext[] views = getViews();
		
		if (match.endDate == null) {
			final Transcript entry = 
				archiveItems.get(match.transcriptKey);
			
			if (entry != null) {
				final Timestamp errorTime = 
					new Timestamp(new Date(24 * 3600 * 1000).getTime());			
				final List<Timestamp> dates = new ArrayList<Timestamp>();
				if (entry.getCompletionDate() != null 
						&& entry.getCompletionDate().after(errorTime)) {
					dates.add(entry.getCompletionDate());
				}
				if (entry.getStartDate() != null
						&& entry.getStartDate().after(errorTime)) {
					dates.add(entry.getStartDate());
				}
				if (entry.getSignatureDate() != null 
						&& entry.getSignatureDate().after(errorTime)) {
					dates.add(entry.getSignatureDate());
				}
				if (!dates.isEmpty()) {
					// Despite its name, minValue is replaced by any later date, so the latest
					// usable date becomes the end date. Example: if start and completion dates are
					// both usable and the completion is later, the completion date is used.
					Timestamp minValue = dates.get(0);
					for (final Timestamp date : dates) {
						if (date.after(minValue)) {
							minValue = date;
						}
						if (views != null) {
							break;
						}
					}
					match.endDate = minValue;
				}
			}
		}
		
		// Without a status code, each linked competency counts the learning when isModuleActive
		// passes, with the transcript status compared to the finish type. The method then returns
		// and skips the rule handling below, unless views are set.
		if (match.statusCode == null) {				
			for (final Map.Entry<String, CourseRecord> entry : requiredForItem.entrySet()) {				
				final String competencyName = entry.getKey();
				final CourseRecord learning = entry.getValue();
				if (isModuleActive(currentDate, learning, match.transcriptStatus,
						match.finishType, match.endDate)) {
					completedModules.put(competencyName, match.learningId);
				}
				if (views != null) {
					break;
				}
			}
			if (views == null) {
				return;
			}
		}
		for (final Map.Entry<String, CourseRecord> entry : requiredForItem.entrySet()) {
			final String competencyName = entry.getKey();
			final CourseRecord learning = entry.getValue();
			
			// A null completion time is passed to ReadinessCheck as-is, so its expiry result
			// decides whether the row counts.
			final boolean expired = 
					new ReadinessCheck(match.endDate,
							learning.getValidityPeriod()).isReadyBy(currentDate);
			// If not expired: ANY adds the learning. EFFECTIVE adds it unless the transcript
			// status is -1 or -2, and status -2 records it in pendingAlloc for the RuleEvaluator
			// check instead. Example: under EFFECTIVE, status 0 adds the pair, while status -2
			// only queues it.
			if (!expired) {
				if (learning.getRule() == CompletionRule.ANY
						&& !completedModules.containsEntry(competencyName, match.learningId)) {
					completedModules.put(competencyName, match.learningId);
				}
				
				if (learning.getRule() == CompletionRule.EFFECTIVE) {
					if (match.transcriptStatus != -1 && match.transcriptStatus != -2
							&& !completedModules.containsEntry(competencyName, match.learningId)) {
						completedModules.put(competencyName, match.learningId);
					}
					
					if (match.transcriptStatus == -2) {
						pendingAlloc.put(competencyName, match.learningId);
					} 
				}
			}
			if (views != null) {
				break;
			}
		}
    }


	private static boolean isModuleActive(final long currentDate,
			final CourseRecord learning, final int workflowStatus,
			final int statusCode, final Timestamp updateDate) {
		// The learning counts only when ReadinessCheck.isReadyBy returns false for the update date
		// and validity period. In that case ANY counts it, EFFECTIVE counts it only when
		// workflowStatus equals statusCode, and any other rule does not.
		final boolean expired = 
				new ReadinessCheck(updateDate,
						learning.getValidityPeriod()).isReadyBy(currentDate);
		if (!expired) {
			if (learning.getRule() == CompletionRule.ANY) {
				return true;
			} else if (learning.getRule() == CompletionRule.EFFECTIVE) {
				return (workflowStatus == statusCode);
			}
		}
		return false;
	}


	public final static Triple<Integer, Integer, Integer> countByStatus(final Connection connection, final ContextManager dbp,
                                                                  		final String userId, final String competencyId, 
                                                                  		final Map<String, String> batchMap, 
                                                                  		final Set<String> recordIds,
                                                                  		final Map<String, Long> records, boolean skipNdge,
                                                                  		final ModuleType recordSearch, final String searchString)
	{
		final ViewContext[] views = getViews();
		int wf = 0;
		int ars = 0;
		int rec = 0;
		
		if (batchMap != null && !batchMap.isEmpty()) {
			// Split the entries by whether a record already exists for the competency.
			
			final Map<String, String> recordMap =
					findRecordValues(connection, userId);
			final Map<String, String> workflowMap =
					new HashMap<String, String>();
			final Map<String, String> ruleMap =
					new HashMap<String, String>();
			for (final Map.Entry<String, String> entry : batchMap.entrySet()) {
				final String competencyId_ = entry.getKey();
				final String archiveRecordId = entry.getValue();
				if (recordMap.keySet().contains(competencyId_)) {
					ruleMap.put(competencyId_, archiveRecordId);				
					if (views != null) {
						workflowMap.put(competencyId_, archiveRecordId);
					}
				} else {
					workflowMap.put(competencyId_, archiveRecordId);
				}
				if (views != null) {
					break;
				}
			}
			
			// One clock reading serves as both the modified and the added time. competencyId is
			// passed in the comments position, searchString as the last argument, and skipNdge as
			// the custom flag of saveEntriesByMap.
			final Timestamp currentTime = Clock.now();
			wf = saveRecordsByMap(connection, dbp, userId, workflowMap,
					records, currentTime, competencyId, null, recordSearch,
					currentTime, searchString);
			ars = saveEntriesByMap(connection, dbp, userId,
					ruleMap, records, recordMap, currentTime, competencyId, 
					skipNdge, recordSearch, currentTime, searchString);		
		}
		
		// The third count runs only for a non-empty recordIds set. Any count that does not run
		// stays 0 in the Triple.
		if (recordIds != null && !recordIds.isEmpty()) {
			rec = countRecords(dbp, connection, userId, recordIds);
		}
		
		return new Triple<Integer, Integer, Integer>(wf, ars, rec);
	}


	/**
	 * Lists the courses for the given search.
	 * @param dbp
	 * @param dbc
	 * @param search
	 * @param skipNdge
	 * @param isRainbow
	 * @return the courses found
	 */
	public static List<ModuleEligibility> listCourses(final ContextManager dbp,
			final Connection dbc,
			final CatalogItem search,
			final boolean skipNdge,
			final boolean isRainbow) {
		// Passes no user and no competency id, so the competency filter is left out and a null
		// user id goes into the user condition. Revoked grants are excluded, skipNdge becomes
		// onlyNotHeld and isRainbow becomes onlyValued.
		return findCourses(dbp, dbc, search, null, null, false, skipNdge, isRainbow);
	}

	/**
	 * The competencies the catalog item's course grants (competency_sources), only the one given
	 * where a competency id is given, each with whether the user holds it (competency_grants; a
	 * revoked grant counts only with includeRevoked); with onlyNotHeld those the user holds are
	 * left out, with onlyValued those granted without a value.
	 */
	private static List<ModuleEligibility> findCourses(ContextManager context, Connection connection, CatalogItem item, String userId,
			String competencyId, boolean includeRevoked, boolean onlyNotHeld, boolean onlyValued) {
		List<ModuleEligibility> result = new ArrayList<>();
		String sql = "SELECT s.competency_id, s.grant_value, (SELECT COUNT(*) FROM competency_grants g WHERE g.competency_id = s.competency_id"
				+ " AND g.user_id = ?" + (includeRevoked ? "" : " AND g.revoked = 0") + ") FROM competency_sources s WHERE s.course_id = ?"
				+ (competencyId == null ? "" : " AND s.competency_id = ?") + " ORDER BY s.competency_id";
		// Values are bound in text order: user id, course id, then the competency id, but only
		// when its condition was added.
		ParamBuilder params = new ParamBuilder(new StringParam(userId), new StringParam(item.getId()));
		if (competencyId != null) {
			params.add(new StringParam(competencyId));
		}
		// Columns are read by position: competency id, grant value, grant count. Rows arrive
		// ordered by competency id, and the list keeps that order.
		QueryExecutor.execute("CompetencyStatusDao.findCourses", connection, sql, rs -> {
			boolean held = rs.getInt(3) > 0;
			if (!(onlyNotHeld && held) && !(onlyValued && rs.getString(2) == null)) {
				result.add(new ModuleEligibility(rs.getString(1), item.getId(), rs.getString(2), held));
			}
		}, params.build());
		return result;
	}

	/** How many of the given competencies the user holds (competency_grants, not revoked). */
	private static int countRecords(ContextManager context, Connection connection, String userId, Set<String> competencyIds) {
		String sql = "SELECT COUNT(DISTINCT competency_id) FROM competency_grants WHERE user_id = ? AND revoked = 0 AND "
				+ Placeholders.inClause("competency_id", competencyIds.size());
		// Parameters follow the text: the user id, then one per competency id in set order.
		// DISTINCT makes repeated grants for one competency count once.
		ParamBuilder params = new ParamBuilder(new StringParam(userId));
		params.addAll(ParamBuilder.ofStrings(competencyIds));
		return QueryRunner.queryForNumber("CompetencyStatusDao.countRecords", connection, sql, com.lorlator.hierarchy.LookupMode.NUMBER,
				params.build()).intValue();
	}
	private static final String SELECT_SQL;

	private static final String FILTER_SQL;


	public static List<CourseSummary> findCompletions(ContextManager context, Connection connection,
			DocumentGroup filter, Set<String> objectIds, Set<String> userIds, boolean completedOnly,
			boolean ignorePermissions, boolean withDetails) {
		// params receives the parameters of buildSelect first and the paramBuilder values last.
		// The paramBuilder values are the filter name when a filter is given, the two capability
		// codes and COURSE, then the object ids and user ids from buildFilterClause. The text must
		// place its placeholders in that same order.
		List params = Lists.newArrayList();
		ParamBuilder paramBuilder = filter == null ? new ParamBuilder()
				: new ParamBuilder(new StringParam(filter.name()));
		paramBuilder.addStrings(ViewCapabilities.TRAINING.getCode(), ViewCapabilities.TRAINING_OR_ASSESSMENT.getCode(),
				ModuleType.COURSE.toString());
		StringBuilder filterClause = buildFilterClause(objectIds, userIds, paramBuilder, true, decode(26724, -3031),
				decode(26873, -19968));
		DatabaseType dialect = DatabaseType.forConnection(connection);
		StringBuilder sql = new StringBuilder();
		sql.append(decode(26769, 28711));
		sql.append(decode(26777, 5697));
		sql.append(decode(26820, -23153));
		sql.append(decode(26748, 460));
		sql.append(decode(26703, 5324));
		sql.append(decode(26856, -10269));
		if (withDetails) {
			sql.append(decode(26722, 6543));
			sql.append(decode(26746, -32377));
		}
		// The dialect's now() text goes into the SQL itself, so the current time here is whatever
		// that expression yields on the database side.
		sql.append(decode(26745, -8956) + dialect.now() + decode(26698, 9237));
		sql.append(decode(26868, -4038));
		// completedOnly chooses which of two fragments goes at this point of the query.
		sql.append(completedOnly ? decode(26822, 8747) : decode(26715, 123));
		sql.append(new TranscriptDao(connection)
				.buildSelect(context, DatabaseType.forConnection(connection), true, true, userIds, null, false, params,
						ignorePermissions)
				+ decode(26836, 9824));
		sql.append(decode(26824, -28074));
		sql.append(decode(26758, 9515));
		sql.append(decode(26816, 5170));
		sql.append(decode(26802, -12837));
		sql.append(filter == null ? "" : decode(26877, 3248));
		sql.append(decode(26834, -25208));
		sql.append(decode(26708, 27039));
		sql.append(decode(26747, -2734));
		sql.append(decode(26761, -18194));
		sql.append(decode(26792, -10019));
		sql.append(filterClause.toString());
		sql.append(decode(26831, -3290));
		sql.append(decode(26801, -31731));
		params.addAll(Lists.newArrayList(paramBuilder.build()));
		return QueryRunner.queryRows(decode(26754, -14005), connection, sql.toString(),
				new ReportRowMapper(), params);
	}


	private static StringBuilder buildFilterClause(Set<String> objectIds, Set<String> userIds,
			ParamBuilder paramBuilder, boolean hasPrevious, String objectColumn, String userColumn) {
		// The object clause comes before the user clause. A conjunction comes before the object
		// clause when hasPrevious is set, and before the user clause when hasPrevious is set or
		// object ids exist. Values are added in the same order. Example: with hasPrevious false,
		// no object ids and user ids {a, b}, there is no conjunction, one IN clause with two
		// placeholders, and a and b are added.
		StringBuilder builder = new StringBuilder();
		appendInClause(objectIds, paramBuilder, hasPrevious, objectColumn, builder);
		appendInClause(userIds, paramBuilder, hasPrevious || !Validate.isEmpty(objectIds), userColumn, builder);
		return builder;
	}


	private static void appendConjunction(StringBuilder builder, boolean needed) {
		if (needed) {
			builder.append(decode(26768, -10411));
		}
	}


	private static void appendInClause(Set<String> ids, ParamBuilder paramBuilder, boolean needsConjunction,
			String column, StringBuilder builder) {
		// An empty set adds neither text nor parameters, so the placeholder count and the value
		// count stay equal.
		if (!Validate.isEmpty(ids)) {
			appendConjunction(builder, needsConjunction);
			builder.append(Placeholders.inClause(column, ids.size()));
			paramBuilder.addAll(ParamBuilder.ofStrings(ids));
		}
	}


	public static List<CourseEntry> findRequirements(Connection connection, DocumentGroup filter,
			Set<ModuleType> kinds, Predicate<CourseInfo> predicate) {
		// Lists.transform returns a lazy view, so CourseEntryMapper runs on every access to an
		// element, not once. Copy the list if it will be read repeatedly.
		return Lists.transform(ListFilters.filter(findAllRules(connection, filter, kinds), predicate),
				new CourseEntryMapper());
	}


	private static List<CourseInfo> findAllRules(Connection connection, DocumentGroup filter,
			Set<ModuleType> kinds) {
		return findRules(connection, filter, kinds, null, null);
	}


	public static List<CourseInfo> findRules(Connection connection, DocumentGroup filter,
			Set<ModuleType> kinds, Set<String> objectIds, Set<String> userIds) {
		ParamBuilder paramBuilder = new ParamBuilder();
		// a non-null getViews() result ends each loop after its first pass
		ViewContext[] flags = getViews();
		// Binds one parameter per kind, in set order, to match the IN clause of kinds.size()
		// placeholders. Filter parameters from buildFilterClause follow them.
		for (ModuleType kind : kinds) {
			paramBuilder.add(new StringParam(kind.toString()));
			if (flags != null) {
				break;
			}
		}
		String sql = decode(26762, 13201) + Placeholders.inClause(decode(26753, 23007), kinds.size())
				+ decode(26830, 26685)
				+ buildFilterClause(objectIds, userIds, paramBuilder, true, decode(26724, -3031),
						decode(26873, -19968));
		return QueryExecutor.queryAll(decode(26744, -31043), connection, sql, new CourseInfoRowMapper(),
				paramBuilder.build());
	}


	public static Set<String> collectRelatedCourseIds(ContextManager context, Connection connection, String courseId,
			String scope, Set<String> visited) {
		ViewContext[] flags = getViews();
		// A depth-first walk over related courses. The visited set stops cycles and repeats; a
		// blank or already visited id returns the set unchanged. Only the top call passes scope to
		// findModules, and recursive calls pass null. The list that findModules returns must be
		// mutable, since the results of findModulesFor are added to it.
		if (!Validate.isBlank(courseId) && !visited.contains(courseId)) {
			visited.add(courseId);
			List relations = CourseModuleDao.findModules(connection, courseId, scope);
			relations.addAll(CourseModuleDao.findModulesFor(context, connection, courseId));
			if (!relations.isEmpty()) {
				Iterator iterator = relations.iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					// Each recursive call gets and returns this same set, so addAll adds nothing
					// the recursion has not already added.
					visited.addAll(collectRelatedCourseIds(context, connection,
							((CourseItem) iterator.next()).getCourseId(), null, visited));
				} while (flags == null);
			}
			for (String relatedId : CourseModuleDao.findChildCodes(context, connection, courseId)) {
				visited.addAll(collectRelatedCourseIds(context, connection, relatedId, null, visited));
				if (flags != null) {
					break;
				}
			}
			return visited;
		}
		return visited;
	}


	public static List<CompetencyEntry> evaluateEquivalencies(ContextManager context, Connection connection,
			Set<String> userIds, String courseId, String scope, boolean ignorePermissions,
			List<CompetencyEntry> collected) {
		ViewContext[] flags = getViews();
		// The related ids are the union of a scoped walk and an unscoped walk from courseId.
		Set relatedIds = collectRelatedCourseIds(context, connection, courseId, scope, Sets.newHashSet());
		ViewContext[] guard = flags;
		relatedIds.addAll(collectRelatedCourseIds(context, connection, courseId, null, Sets.newHashSet()));
		List candidates;
		// Without a collected list, only active equivalencies are loaded. With one, all
		// equivalencies are loaded, and mappings that produce no rows add placeholder entries to
		// it.
		if (collected == null) {
			candidates = loadActiveEquivalencies(context, connection, userIds, courseId, relatedIds,
					ignorePermissions);
			if (guard != null) {
				candidates = loadAllEquivalencies(context, connection, userIds, courseId, relatedIds,
						ignorePermissions, collected);
			}
		} else {
			candidates = loadAllEquivalencies(context, connection, userIds, courseId, relatedIds, ignorePermissions,
					collected);
		}
		List results = new ArrayList<>();
		RuleEvaluator evaluator = new RuleEvaluator(context, connection, null, null);
		Set restrictedKeys = Sets.newHashSet();
		Set seenKeys = Sets.newHashSet();
		if (candidates != null && !candidates.isEmpty()) {
			int batchLimit = 1000;
			// The batch size is n / (n / 1000 + 1), which is always below 1000 for n of 1000 or
			// more. Example: 2500 candidates give 2500 / 3 = 833, so batches of 833, 833, 833 and
			// 1. 1000 candidates give two batches of 500. context must be non-null once candidates
			// exist.
			int batchSize = candidates.size() / (candidates.size() / 1000 + 1);
			PermittedObjectPool pool = context.getPermittedObjects((String) null, connection);
			Multimap permitted = null;
			for (List batch : (List<List>) Lists.partition(candidates, batchSize)) {
				Set ruleIds = collectRuleIds(batch);
				if (ruleIds.isEmpty() && guard == null) {
					break;
				}
				// When permissions are enforced, the pool's multimap decides which rule and
				// reference pairs count, and the evaluator is prepared with the batch's rule ids
				// before any entry is evaluated.
				if (!ignorePermissions) {
					permitted = pool.getMultimap(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE,
							Lists.newArrayList(ruleIds));
				}
				evaluator.prepare(ruleIds, ignorePermissions, permitted);
				for (CompetencyEntry status : (List<CompetencyEntry>) batch) {
					String restrictionId = status.getReference();
					// Skips an entry whose reference is not permitted for its key.
					if (!ignorePermissions && restrictionId != null && permitted != null
							&& !permitted.containsEntry(status.getKey(), restrictionId) && guard == null) {
						continue;
					}
					// Entries with a reference record key + target + source, so that matching
					// entries can be dropped later in the duplicate pass.
					if (status.getReference() != null) {
						restrictedKeys.add(status.getKey() + status.getTarget() + status.getSource());
					}
					HashMap details = new HashMap<>();
					Binding result = status.getCriterion() == EffectiveMode.ANY
							? evaluator.evaluateAny(status.getKey(), status.getCode(), Sets.newHashSet(),
									details, ignorePermissions)
							: evaluator.evaluate(status.getKey(), status.getCode(), Sets.newHashSet(),
									details, ignorePermissions);
					// Non-ANY entries are kept when the rule did not match; ANY entries are kept
					// when the evaluation reports enabled. Kept entries take the result's enabled
					// flag and, when present, its value.
					if (!result.matched && status.getCriterion() != EffectiveMode.ANY
							|| status.getCriterion() == EffectiveMode.ANY && result.enabled) {
						status.setEnabled(result.enabled);
						if (result.value != null) {
							status.setValue(result.value);
						}
						results.add(status);
					}
					if (guard != null) {
						break;
					}
				}
				// The evaluator is closed and the pool released after every batch, before the next
				// batch is prepared.
				evaluator.close();
				pool.release();
				if (guard != null) {
					break;
				}
			}
			// Only when permissions are ignored are all candidates, kept or not, appended to
			// collected.
			if (ignorePermissions && collected != null) {
				collected.addAll(candidates);
			}
		}
		// drop repeated rule/course/target entries and entries shadowed by a restricted one
		List duplicateIndexes = Lists.newArrayList();
		int index = 0;
		// Keys are key + target + code. The first occurrence stays and later ones are marked. An
		// entry whose code equals its source is also marked when a referenced entry recorded the
		// same key, target and source. Example: in [X, Y, X2], where X2 repeats X's key, index 2
		// is marked.
		while (index < results.size()) {
			CompetencyEntry status = (CompetencyEntry) results.get(index);
			String key = status.getKey() + status.getTarget() + status.getCode();
			dedup: {
				if (seenKeys.contains(key)) {
					duplicateIndexes.add(Integer.valueOf(index));
					if (guard == null) {
						break dedup;
					}
				}
				seenKeys.add(key);
				if (status.getCode().equals(status.getSource())
						&& restrictedKeys.contains(status.getKey() + status.getTarget() + status.getSource())) {
					duplicateIndexes.add(Integer.valueOf(index));
				}
			}
			index++;
			if (guard != null) {
				break;
			}
		}
		// Marked indexes are removed from the highest down, so the indexes still to be removed
		// stay valid.
		int position = duplicateIndexes.size() - 1;
		while (position >= 0) {
			results.remove(((Integer) duplicateIndexes.get(position)).intValue());
			position--;
			if (guard != null) {
				break;
			}
		}
		return results;
	}


	private static final Set<String> collectRuleIds(List<CompetencyEntry> statuses) {
		ViewContext[] flags = getViews();
		// Collects one rule id per entry key. Because it is a set, repeated keys collapse.
		Set ruleIds = Sets.newHashSet();
		Iterator iterator = statuses.iterator();
		ViewContext[] guard = flags;
		while (iterator.hasNext()) {
			ruleIds.add(((CompetencyEntry) iterator.next()).getKey());
			if (guard != null) {
				break;
			}
		}
		return ruleIds;
	}


	private static final String courseScopeClause(ContextManager context, Connection connection,
			boolean ignorePermissions) {
		// Wraps TranscriptDao.buildSelect for the connection's database type in two fragments. As
		// in buildTrainingSelect, its parameters go to a list that is discarded.
		return decode(26760, -19362) + new TranscriptDao(connection).buildSelect(context,
				DatabaseType.forConnection(connection), true, false, null, null, false, Lists.newArrayList(),
				ignorePermissions) + decode(26866, -32471);
	}


	private static List<CompetencyEntry> loadActiveEquivalencies(ContextManager context, Connection connection,
			Set<String> userIds, String courseId, Set<String> relatedIds, boolean ignorePermissions) {
		ViewContext[] flags = getViews();
		ArrayList results = new ArrayList<>();
		ViewContext[] guard = flags;
		// Uses the active parent-to-children mapping. For each parent in scope (no course given,
		// or the parent among the related ids), both queries run with all of its children as the
		// mapped ids and the parent as the mapping key. Results from both queries collect in one
		// list.
		Multimap mappings = com.lorlator.dao.competency.CompetencyDao.mapChildrenByParent(connection, true);
		if (mappings.isEmpty()) {
			return results;
		}
		for (String key : (Set<String>) mappings.keySet()) {
			HashSet mappedIds = Sets.newHashSet(mappings.get(key));
			if (Validate.isBlank(courseId) || relatedIds.contains(key)) {
				collectScopedEquivalencies(context, connection, mappedIds, userIds, courseId, ignorePermissions,
						results, relatedIds, key);
				collectDirectEquivalencies(context, connection, mappedIds, userIds, courseId, ignorePermissions,
						results, relatedIds, key);
			}
			if (guard != null) {
				break;
			}
		}
		return results;
	}


	private static List<CompetencyEntry> loadAllEquivalencies(ContextManager context, Connection connection,
			Set<String> userIds, String courseId, Set<String> relatedIds, boolean ignorePermissions,
			List<CompetencyEntry> unmatched) {
		List results = new ArrayList<>();
		ViewContext[] flags = getViews();
		// Uses the full mapping and works pair by pair, the other way round from
		// loadActiveEquivalencies: the parent alone is the mapped id, and the child, which must be
		// in scope, is the mapping key.
		Multimap mappings = com.lorlator.dao.competency.CompetencyDao.mapChildrenByParent(connection, false);
		ViewContext[] guard = flags;
		if (mappings.isEmpty()) {
			return results;
		}
		for (String key : (Set<String>) mappings.keySet()) {
			for (String value : (Collection<String>) mappings.get(key)) {
				if (Validate.isBlank(courseId) || relatedIds.contains(value)) {
					int size = results.size();
					collectScopedEquivalencies(context, connection, Sets.newHashSet(new String[]{key}), userIds,
							courseId, ignorePermissions, results, relatedIds, value);
					collectDirectEquivalencies(context, connection, Sets.newHashSet(new String[]{key}), userIds,
							courseId, ignorePermissions, results, relatedIds, value);
					// nothing found for this mapping: record a placeholder entry
					if (results.size() <= size) {
						unmatched.add(new CompetencyEntry(null, key, value, false, 0,
								Clock.shift(Clock.now(), -1),
								Clock.shift(Clock.now(), -1), PeriodUnit.DAYS,
								EffectiveMode.ANY));
					}
				}
				if (guard != null) {
					break;
				}
			}
			if (guard != null) {
				return results;
			}
		}
		return results;
	}


	private static void collectScopedEquivalencies(ContextManager context, Connection connection,
			Set<String> mappedIds, Set<String> userIds, String courseId, boolean ignorePermissions,
			List<CompetencyEntry> results, Set<String> relatedIds, String mappingKey) {
		DatabaseType dialect = DatabaseType.forConnection(connection);
		ParamBuilder paramBuilder = new ParamBuilder();
		// Builds the scoped statement, collecting its filter values into paramBuilder.
		// RuleRowHandler then appends matching rows to results, using courseId and relatedIds.
		String sql = buildScopedSql(context, connection, mappedIds, userIds, ignorePermissions, dialect, paramBuilder,
				mappingKey);
		QueryExecutor.execute(decode(26752, 22205), connection, sql,
				new RuleRowHandler(courseId, relatedIds, results), paramBuilder.build());
	}


	private static void collectDirectEquivalencies(ContextManager context, Connection connection,
			Set<String> mappedIds, Set<String> userIds, String courseId, boolean ignorePermissions,
			List<CompetencyEntry> results, Set<String> relatedIds, String mappingKey) {
		DatabaseType dialect = DatabaseType.forConnection(connection);
		ParamBuilder paramBuilder = new ParamBuilder();
		// Works like collectScopedEquivalencies, but with the direct statement and
		// AltRuleRowHandler.
		String sql = buildDirectSql(context, connection, mappedIds, userIds, ignorePermissions, dialect, paramBuilder,
				mappingKey);
		QueryExecutor.execute(decode(26839, -31617), connection, sql,
				new AltRuleRowHandler(courseId, relatedIds, results), paramBuilder.build());
	}


	private static String buildDirectSql(ContextManager context, Connection connection, Set<String> mappedIds,
			Set<String> userIds, boolean ignorePermissions, DatabaseType dialect, ParamBuilder paramBuilder,
			String mappingKey) {
		// The capability codes, COURSE, the EFFECTIVE code and the dialect's now() go into the SQL
		// as text. After assembly, every occurrence of one marker fragment is replaced by the
		// mapping key wrapped in two fragments, so the key also enters as text. Only the filter
		// ids are bound.
		return (decode(26691, 24874) + ViewCapabilities.TRAINING.getCode() + decode(26751, 19149)
				+ ViewCapabilities.TRAINING_OR_ASSESSMENT.getCode() + decode(26859, 28471) + ModuleType.COURSE
				+ decode(26846, 31453) + EffectiveMode.EFFECTIVE.getCode() + decode(26875, 13739) + dialect.now()
				+ decode(26879, -15016) + buildTrainingSelect(context, connection, ignorePermissions)
				+ decode(26811, -29833)
				+ buildFilterClause(mappedIds, userIds, paramBuilder, true, decode(26840, -14193),
						decode(26873, -19968)))
				.replace(decode(26778, 31276), decode(26837, 1267) + mappingKey + decode(26865, -31900));
	}


	private static String buildScopedSql(ContextManager context, Connection connection, Set<String> mappedIds,
			Set<String> userIds, boolean ignorePermissions, DatabaseType dialect, ParamBuilder paramBuilder,
			String mappingKey) {
		// Like buildDirectSql, with the course scope clause added. Two markers are replaced: one
		// by the key followed by a single quote, the other by the key wrapped in fragments.
		return (decode(26734, 6698) + ViewCapabilities.TRAINING.getCode() + decode(26751, 19149)
				+ ViewCapabilities.TRAINING_OR_ASSESSMENT.getCode() + decode(26859, 28471) + ModuleType.COURSE
				+ decode(26846, 31453) + EffectiveMode.EFFECTIVE.getCode() + decode(26829, -28056) + dialect.now()
				+ decode(26731, -31968) + buildTrainingSelect(context, connection, ignorePermissions)
				+ decode(26796, -12835) + courseScopeClause(context, connection, ignorePermissions)
				+ decode(26800, 28175)
				+ buildFilterClause(mappedIds, userIds, paramBuilder, true, decode(26840, -14193),
						decode(26873, -19968)))
				.replace(decode(26730, 18629), decode(26707, 13388) + mappingKey + "'")
				.replace(decode(26853, -5990), decode(26819, 18976) + mappingKey + decode(26739, -31071));
	}


	public static List<CompetencyEntry> findDueEquivalencies(ContextManager context, Connection connection,
			Timestamp timestamp, boolean ignorePermissions) {
		// Applies no user, course or scope limit and excludes future due dates. collected is null,
		// so only active equivalencies are evaluated.
		return filterDueEquivalencies(context, connection, timestamp, false, null, null, null, ignorePermissions,
				null);
	}


	public static List<CompetencyEntry> findDueEquivalenciesWithAll(ContextManager context, Connection connection,
			Timestamp timestamp, boolean ignorePermissions, List<CompetencyEntry> collected) {
		// Like findDueEquivalencies, but collected is passed on, so all equivalencies are
		// evaluated and collected receives the placeholder entries, plus every candidate when
		// permissions are ignored.
		return filterDueEquivalencies(context, connection, timestamp, false, null, null, null, ignorePermissions,
				collected);
	}


	public static List<CompetencyEntry> filterDueEquivalencies(ContextManager context, Connection connection,
			Timestamp timestamp, boolean includeFuture, Set<String> userIds, String courseId, String scope,
			boolean ignorePermissions, List<CompetencyEntry> collected) {
		ViewContext[] flags = getViews();
		List statuses = evaluateEquivalencies(context, connection, userIds, courseId, scope, ignorePermissions,
				collected);
		ViewContext[] guard = flags;
		List due = new ArrayList<>();
		for (CompetencyEntry status : (List<CompetencyEntry>) statuses) {
			Converter validity = status.getConverter();
			Timestamp assignedDate = status.getStart();
			Timestamp lastSatisfiedDate = status.getEnd();
			// Skips an entry whose last satisfied date, converted through an active validity, is
			// after timestamp.
			if (lastSatisfiedDate != null && validity.isActive()
					&& validity.convert(lastSatisfiedDate).after(timestamp) && guard == null) {
				continue;
			}
			check: {
				// Otherwise, an entry with an assigned date is due when includeFuture is set or
				// its converted assigned date is at or before timestamp. An entry without an
				// assigned date is due when it is active. Example: a converted assigned date
				// earlier than timestamp, with includeFuture false, makes the entry due.
				if (assignedDate != null) {
					Timestamp dueDate = validity.convert(assignedDate);
					if (includeFuture || dueDate.getTime() <= timestamp.getTime()) {
						due.add(status);
					}
					if (guard == null) {
						break check;
					}
				}
				if (status.isActive()) {
					due.add(status);
				}
			}
			if (guard != null) {
				break;
			}
		}
		return due;
	}


	public static Set<String> findAssignedIds(Connection connection, List<String> ids, String ownerId) {
		String sql = decode(26735, -18055) + Placeholders.inClause(decode(26825, -3431), ids.size())
				+ decode(26833, 30276);
		HashSet results = Sets.newHashSet();
		// Binds the ids for the IN clause first, then ownerId and COURSE. Matching strings go into
		// a set, so repeats collapse.
		List params = Lists.newArrayList(ParamBuilder.ofStrings(ids));
		params.add(ParamBuilder.ofString(ownerId));
		params.add(ParamBuilder.ofString(ModuleType.COURSE.toString()));
		QueryRunner.execute(decode(26852, -7797), connection, sql, new StringSetRowProcessor(results), params);
		return results;
	}


	private static void attachHierarchyEntries(List<AppraisalItem> records,
			Map<String, PollTally> entries) {
		ViewContext[] flags = getViews();
		Iterator iterator = records.iterator();
		ViewContext[] guard = flags;
		while (iterator.hasNext()) {
			AppraisalItem record = (AppraisalItem) iterator.next();
			// Each record takes the entry for its key; a key missing from entries sets null.
			record.setTally(entries.get(record.getKey()));
			if (guard != null) {
				break;
			}
		}
	}


	public static List<AppraisalItem> findCompetencyRecordsWithHierarchy(Connection connection, String userId) {
		// Attaches the entries from findComparisons, which is unrestricted and includes the
		// assessment rows.
		List records = findRecordsForUser(connection, userId);
		attachHierarchyEntries(records, findComparisons(connection, userId));
		return records;
	}


	public static SingleCondition getCompetencyRecordList(Connection connection, String userId, TimeZone zone) {
		ViewContext[] flags = getViews();
		ImmutableList.Builder builder = ImmutableList.builder();
		ViewContext[] guard = flags;
		// Turns each record into a Condition in the given time zone, in list order, all under one
		// SingleCondition.
		for (AppraisalItem record : findCompetencyRecordsWithHierarchy(connection, userId)) {
			builder.add(record.toCondition(zone));
			if (guard != null) {
				break;
			}
		}
		return new SingleCondition(decode(26694, 14623),
				(Condition[]) builder.build().toArray(new Condition[0]));
	}


	public static int updateValue(Connection connection, String firstId, String secondId, int value) {
		decode(26779, -415);
		// Values are bound in order: value, firstId, secondId.
		return QueryExecutor.execute(decode(26763, 2933), connection, decode(26779, -415),
				ParamBuilder.ofInt(value), ParamBuilder.ofString(firstId), ParamBuilder.ofString(secondId));
	}


	public static final Map<String, Pair<String, Timestamp>> loadTimestampsByKey(Connection c, String columnName,
			Collection<String> values) {
		HashMap<String, Pair<String, Timestamp>> map = Maps.newHashMap();
		// columnName is bound as the first value, not inserted as a column name; the values for
		// the IN clause follow it. A null or empty collection returns an empty map without
		// querying.
		if (values != null && !values.isEmpty()) {
			String query = decode(26701, -24098) + Placeholders.inClause(decode(26828, -14482), values.size());
			List params = Lists.newArrayList();
			params.add(ParamBuilder.ofString(columnName));
			params.addAll(Arrays.asList(ParamBuilder.ofStrings(values)));
			QueryRunner.execute(decode(26774, 24801), c, query, new CoursePairRowHandler(map), params);
			return map;
		} else {
			return map;
		}
	}
    private static final String COMPETENCY_QUERY;

    private static final RowMapper<AppraisalItem> lookupCache;


    private static RowHandler newRowProcessor(ImmutableSetMultimap.Builder<String, String> builder) {
        return new MultimapRowHandler(builder);
    }


    public void applyUserGroups(SqlSource query, Map<String, UserEntry> fullNameMap,
                                       boolean needCompetencyGroups, String progressMetric, String logicGates) {
        ImmutableSetMultimap.Builder groupBuilder = ImmutableSetMultimap.builder();
        ViewContext[] views = getViews();

        // Runs the group query built by QueryBuilder through the caller's SqlSource and collects
        // pairs of full name and id. ImmutableSetMultimap drops repeated pairs.
        new QueryBuilder().select(decodeString(26860, -554))
                .from(decodeString(26874, 1160))
                .where(decodeString(26821, -27593))
                .orderBy(decodeString(26828, -14482))
                .join(needCompetencyGroups, progressMetric, logicGates)
                .apply(connection, newRowProcessor(groupBuilder), query);

        Multimap<String, String> groupMap = groupBuilder.build();

        // Names missing from fullNameMap are ignored. Each matched user gets an immutable copy of
        // its ids.
        for (String fullName : groupMap.keySet()) {
            UserEntry user = fullNameMap.get(fullName);
            if (user != null) {
                user.setRelatedIds(ImmutableSet.copyOf(groupMap.get(fullName)));
            }
            if (views != null) {
                break;
            }
        }
    }


    public Pair<Integer, List<AppraisalItem>> searchUsers(String filter, String keyValue, int pageSize, int startIndex, Filter taskStatus,
                                                           boolean sortFlag, Formatter titleFormat, boolean secondaryFlag, String firstSortKey, String secondSortKey, String thirdSortKey, String fourthSortKey) {
        List queryArgs = Lists.newArrayList();
        // keyValue is the only bound value. When filter is not blank, it goes into the text inside
        // parentheses.
        queryArgs.add(new StringParam(keyValue));

        IdFormatter<AppraisalItem> competencyCollectionUtil = new IdFormatter<AppraisalItem>(
                decodeString(26784, -5540),
                decodeString(26757, 6135),
                decodeString(26782, 17380),
                decodeString(26728, 1474) + (!Validate.isBlank(filter) ? decodeString(26742, 7818) + filter + ")" : ""),
                connection,
                lookupCache,
                (QueryParam[]) queryArgs.toArray(new QueryParam[queryArgs.size()])
        );

        // The Pair holds IdFormatter's count and one page. The page starts at the offset derived
        // from startIndex and pageSize, and is ordered by taskStatus.toSql plus one of two
        // fragments chosen by sortFlag.
        return new Pair<>(competencyCollectionUtil.count(), competencyCollectionUtil.list(competencyCollectionUtil.offset(startIndex, pageSize), pageSize,
                taskStatus.toSql(secondaryFlag, sortFlag, firstSortKey, secondSortKey, thirdSortKey, fourthSortKey)
                        + (sortFlag ? decodeString(26804, 1529) : decodeString(26878, -21416))));
    }


    public void markExpired(String competencyId, Collection<String> learningId, Timestamp date, String actor) {
        QueryParam dateParam = QueryParam.of(date);
        ViewContext[] views = getViews();
        // Ids are made unique and updated in chunks of at most 1000, each chunk as its own
        // statement. If a later chunk fails, earlier chunks stay written unless the caller rolls
        // back the connection's transaction. The date is bound in the where condition, and actor
        // and competencyId are set.
        for (List<String> chunk : Iterables.partition(new HashSet<>(learningId), 1000)) {
            UpdateStatement.update().table(decodeString(26812, 17755))
                    .where(decodeString(26692, -32478), new QueryParam[]{dateParam})
                    .set(decodeString(26798, 6795), actor)
                    .set(decodeString(26794, -21827), competencyId)
                    .in(UpdateStatement.inList(decodeString(26848, 9922), chunk))
                    .done()
                    .execute(decodeString(26867, -13404), connection);
            if (views != null) {
                break;
            }
        }
    }


    public void markRemoved(Collection<String> learningId, String competencyId, Timestamp dataEnd, String actor) {
        ViewContext[] views = getViews();
        QueryParam dateParam = QueryParam.of(dataEnd);
        // Same shape and table as markExpired, but competencyId goes to a different column and the
        // IN list uses another column.
        for (List<String> chunk : Iterables.partition(new HashSet<>(learningId), 1000)) {
            UpdateStatement.update().table(decodeString(26812, 17755))
                    .where(decodeString(26692, -32478), new QueryParam[]{dateParam})
                    .set(decodeString(26798, 6795), actor)
                    .set(decodeString(26727, -6514), competencyId)
                    .in(UpdateStatement.inList(decodeString(26828, -14482), chunk))
                    .done()
                    .execute(decodeString(26771, 538), connection);
            if (views != null) {
                break;
            }
        }
    }


    public static List<String> queryByIds(Connection connection, List<String> ids) {
        ViewContext[] views = getViews();
        List results = Lists.newArrayList();
        // An empty list returns at once without querying.
        if (Validate.isEmpty(ids)) {
            return results;
        }
        String selectPrefix = decodeString(26842, -24833);

        // Splits the list into chunks of 1000 as given, so an id repeated in different chunks is
        // queried again. Each chunk is narrowed by validIds before its IN clause is built.
        for (List<String> chunk : Lists.partition(ids, 1000)) {
            results.addAll(QueryExecutor.queryList(decodeString(26793, -5733), connection,
                    selectPrefix + DaoSupport.buildInClause(decodeString(26828, -14482), validIds(chunk)),
                    SqlReaders.STRING));
            if (views != null) {
                break;
            }
        }

        return results;
    }


    public static Set<String> validIds(Collection<String> learningRecordId) {
        // Returns a HashSet: duplicates and ids failing Validate.isValidId are dropped, and the
        // order is lost.
        return learningRecordId.stream().filter(Validate::isValidId).collect(Collectors.toSet());
    }


    private static String extractKey(RecordRow merged) {
        return merged.key;
    }


    private static boolean isDeleted(RecordRow merged) {
        // buildCompletedModules treats a row without a timestamp as deleted and looks up its
        // archived transcript under the key that extractKey returns.
        return merged.timestamp == null;
    }


    private static ModuleRow toModuleRow(ResultSet rs) throws SQLException {
        return new ModuleRow(mapRow(rs));
    }


    private static RecordRow mapRow(ResultSet rs) throws SQLException {
        // Reads six columns by name, in the order of RecordRow's constructor: three strings, a
        // timestamp and two ints.
        return new RecordRow(
                rs.getString(decodeString(26855, -24637)),
                rs.getString(decodeString(26813, -30699)),
                rs.getString(decodeString(26689, 17273)),
                rs.getTimestamp(decodeString(26741, 16415)),
                rs.getInt(decodeString(26871, 5108)),
                rs.getInt(decodeString(26776, 32526))
        );
    }


    static RowMapper getUserCache() {
        // Gives the shared row mapper package access.
        return competencyListCache;
    }


    static QueryParam buildRecord(ContextManager context, Connection connection, String learner, String task, Timestamp date) {
        // Package-level entry to buildRecordRow, with the same rule for the custom date column.
        return buildRecordRow(context, connection, learner, task, date);
    }


    /**
     * Static, so every instance and thread in the JVM shares it; setViews changes the loop
     * behavior of every method that reads it.
     */
    private static ViewContext[] sentinelArray;

    public static void setViews(ViewContext[] views) {
        CompetencyStatusDao.sentinelArray = views;
    }

    public static ViewContext[] getViews() {
        return sentinelArray;
    }

    private static final String[] encodedStrings;

    private static final String[] decodedStrings;


    // Decodes an obfuscated string constant once and caches the interned result.
    private static String decodeString(int id, int key) {
        // The id is XORed with a fixed mask to find its slot in both arrays. The same expression
        // is repeated below because index is reused inside the loop.
        int index = (id ^ 0x68e6) & 0xffff;

        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();

            int seed;
            // The low byte of the first character picks a seed from this fixed table, and 255
            // takes the default. The table must stay as it is, since every cached result depends
            // on it.
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 182;
                    break;
                case 1:
                    seed = 147;
                    break;
                case 2:
                    seed = 39;
                    break;
                case 3:
                    seed = 76;
                    break;
                case 4:
                    seed = 111;
                    break;
                case 5:
                    seed = 132;
                    break;
                case 6:
                    seed = 181;
                    break;
                case 7:
                    seed = 164;
                    break;
                case 8:
                    seed = 46;
                    break;
                case 9:
                    seed = 95;
                    break;
                case 10:
                    seed = 242;
                    break;
                case 11:
                    seed = 140;
                    break;
                case 12:
                    seed = 254;
                    break;
                case 13:
                    seed = 214;
                    break;
                case 14:
                    seed = 188;
                    break;
                case 15:
                    seed = 14;
                    break;
                case 16:
                    seed = 180;
                    break;
                case 17:
                    seed = 192;
                    break;
                case 18:
                    seed = 29;
                    break;
                case 19:
                    seed = 227;
                    break;
                case 20:
                    seed = 8;
                    break;
                case 21:
                    seed = 145;
                    break;
                case 22:
                    seed = 77;
                    break;
                case 23:
                    seed = 31;
                    break;
                case 24:
                    seed = 151;
                    break;
                case 25:
                    seed = 171;
                    break;
                case 26:
                    seed = 170;
                    break;
                case 27:
                    seed = 240;
                    break;
                case 28:
                    seed = 159;
                    break;
                case 29:
                    seed = 219;
                    break;
                case 30:
                    seed = 199;
                    break;
                case 31:
                    seed = 105;
                    break;
                case 32:
                    seed = 3;
                    break;
                case 33:
                    seed = 38;
                    break;
                case 34:
                    seed = 150;
                    break;
                case 35:
                    seed = 161;
                    break;
                case 36:
                    seed = 253;
                    break;
                case 37:
                    seed = 222;
                    break;
                case 38:
                    seed = 32;
                    break;
                case 39:
                    seed = 128;
                    break;
                case 40:
                    seed = 103;
                    break;
                case 41:
                    seed = 86;
                    break;
                case 42:
                    seed = 16;
                    break;
                case 43:
                    seed = 255;
                    break;
                case 44:
                    seed = 218;
                    break;
                case 45:
                    seed = 223;
                    break;
                case 46:
                    seed = 15;
                    break;
                case 47:
                    seed = 21;
                    break;
                case 48:
                    seed = 178;
                    break;
                case 49:
                    seed = 160;
                    break;
                case 50:
                    seed = 5;
                    break;
                case 51:
                    seed = 207;
                    break;
                case 52:
                    seed = 36;
                    break;
                case 53:
                    seed = 138;
                    break;
                case 54:
                    seed = 57;
                    break;
                case 55:
                    seed = 26;
                    break;
                case 56:
                    seed = 7;
                    break;
                case 57:
                    seed = 54;
                    break;
                case 58:
                    seed = 112;
                    break;
                case 59:
                    seed = 213;
                    break;
                case 60:
                    seed = 107;
                    break;
                case 61:
                    seed = 72;
                    break;
                case 62:
                    seed = 234;
                    break;
                case 63:
                    seed = 157;
                    break;
                case 64:
                    seed = 233;
                    break;
                case 65:
                    seed = 115;
                    break;
                case 66:
                    seed = 87;
                    break;
                case 67:
                    seed = 191;
                    break;
                case 68:
                    seed = 44;
                    break;
                case 69:
                    seed = 162;
                    break;
                case 70:
                    seed = 33;
                    break;
                case 71:
                    seed = 52;
                    break;
                case 72:
                    seed = 85;
                    break;
                case 73:
                    seed = 20;
                    break;
                case 74:
                    seed = 109;
                    break;
                case 75:
                    seed = 131;
                    break;
                case 76:
                    seed = 89;
                    break;
                case 77:
                    seed = 217;
                    break;
                case 78:
                    seed = 61;
                    break;
                case 79:
                    seed = 179;
                    break;
                case 80:
                    seed = 97;
                    break;
                case 81:
                    seed = 137;
                    break;
                case 82:
                    seed = 193;
                    break;
                case 83:
                    seed = 53;
                    break;
                case 84:
                    seed = 146;
                    break;
                case 85:
                    seed = 51;
                    break;
                case 86:
                    seed = 208;
                    break;
                case 87:
                    seed = 141;
                    break;
                case 88:
                    seed = 248;
                    break;
                case 89:
                    seed = 231;
                    break;
                case 90:
                    seed = 194;
                    break;
                case 91:
                    seed = 201;
                    break;
                case 92:
                    seed = 216;
                    break;
                case 93:
                    seed = 142;
                    break;
                case 94:
                    seed = 30;
                    break;
                case 95:
                    seed = 220;
                    break;
                case 96:
                    seed = 187;
                    break;
                case 97:
                    seed = 156;
                    break;
                case 98:
                    seed = 34;
                    break;
                case 99:
                    seed = 64;
                    break;
                case 100:
                    seed = 93;
                    break;
                case 101:
                    seed = 81;
                    break;
                case 102:
                    seed = 66;
                    break;
                case 103:
                    seed = 224;
                    break;
                case 104:
                    seed = 133;
                    break;
                case 105:
                    seed = 197;
                    break;
                case 106:
                    seed = 69;
                    break;
                case 107:
                    seed = 198;
                    break;
                case 108:
                    seed = 122;
                    break;
                case 109:
                    seed = 195;
                    break;
                case 110:
                    seed = 102;
                    break;
                case 111:
                    seed = 50;
                    break;
                case 112:
                    seed = 73;
                    break;
                case 113:
                    seed = 205;
                    break;
                case 114:
                    seed = 100;
                    break;
                case 115:
                    seed = 106;
                    break;
                case 116:
                    seed = 200;
                    break;
                case 117:
                    seed = 183;
                    break;
                case 118:
                    seed = 56;
                    break;
                case 119:
                    seed = 11;
                    break;
                case 120:
                    seed = 163;
                    break;
                case 121:
                    seed = 175;
                    break;
                case 122:
                    seed = 79;
                    break;
                case 123:
                    seed = 209;
                    break;
                case 124:
                    seed = 82;
                    break;
                case 125:
                    seed = 6;
                    break;
                case 126:
                    seed = 94;
                    break;
                case 127:
                    seed = 108;
                    break;
                case 128:
                    seed = 206;
                    break;
                case 129:
                    seed = 41;
                    break;
                case 130:
                    seed = 232;
                    break;
                case 131:
                    seed = 185;
                    break;
                case 132:
                    seed = 237;
                    break;
                case 133:
                    seed = 25;
                    break;
                case 134:
                    seed = 136;
                    break;
                case 135:
                    seed = 225;
                    break;
                case 136:
                    seed = 153;
                    break;
                case 137:
                    seed = 59;
                    break;
                case 138:
                    seed = 229;
                    break;
                case 139:
                    seed = 104;
                    break;
                case 140:
                    seed = 40;
                    break;
                case 141:
                    seed = 110;
                    break;
                case 142:
                    seed = 2;
                    break;
                case 143:
                    seed = 149;
                    break;
                case 144:
                    seed = 143;
                    break;
                case 145:
                    seed = 166;
                    break;
                case 146:
                    seed = 71;
                    break;
                case 147:
                    seed = 63;
                    break;
                case 148:
                    seed = 91;
                    break;
                case 149:
                    seed = 155;
                    break;
                case 150:
                    seed = 118;
                    break;
                case 151:
                    seed = 239;
                    break;
                case 152:
                    seed = 215;
                    break;
                case 153:
                    seed = 75;
                    break;
                case 154:
                    seed = 18;
                    break;
                case 155:
                    seed = 204;
                    break;
                case 156:
                    seed = 48;
                    break;
                case 157:
                    seed = 98;
                    break;
                case 158:
                    seed = 125;
                    break;
                case 159:
                    seed = 177;
                    break;
                case 160:
                    seed = 238;
                    break;
                case 161:
                    seed = 154;
                    break;
                case 162:
                    seed = 184;
                    break;
                case 163:
                    seed = 67;
                    break;
                case 164:
                    seed = 119;
                    break;
                case 165:
                    seed = 68;
                    break;
                case 166:
                    seed = 45;
                    break;
                case 167:
                    seed = 210;
                    break;
                case 168:
                    seed = 244;
                    break;
                case 169:
                    seed = 60;
                    break;
                case 170:
                    seed = 202;
                    break;
                case 171:
                    seed = 28;
                    break;
                case 172:
                    seed = 129;
                    break;
                case 173:
                    seed = 121;
                    break;
                case 174:
                    seed = 49;
                    break;
                case 175:
                    seed = 117;
                    break;
                case 176:
                    seed = 19;
                    break;
                case 177:
                    seed = 246;
                    break;
                case 178:
                    seed = 124;
                    break;
                case 179:
                    seed = 252;
                    break;
                case 180:
                    seed = 212;
                    break;
                case 181:
                    seed = 78;
                    break;
                case 182:
                    seed = 167;
                    break;
                case 183:
                    seed = 228;
                    break;
                case 184:
                    seed = 169;
                    break;
                case 185:
                    seed = 168;
                    break;
                case 186:
                    seed = 203;
                    break;
                case 187:
                    seed = 9;
                    break;
                case 188:
                    seed = 243;
                    break;
                case 189:
                    seed = 4;
                    break;
                case 190:
                    seed = 135;
                    break;
                case 191:
                    seed = 116;
                    break;
                case 192:
                    seed = 120;
                    break;
                case 193:
                    seed = 172;
                    break;
                case 194:
                    seed = 27;
                    break;
                case 195:
                    seed = 235;
                    break;
                case 196:
                    seed = 55;
                    break;
                case 197:
                    seed = 186;
                    break;
                case 198:
                    seed = 245;
                    break;
                case 199:
                    seed = 65;
                    break;
                case 200:
                    seed = 114;
                    break;
                case 201:
                    seed = 165;
                    break;
                case 202:
                    seed = 249;
                    break;
                case 203:
                    seed = 158;
                    break;
                case 204:
                    seed = 83;
                    break;
                case 205:
                    seed = 152;
                    break;
                case 206:
                    seed = 10;
                    break;
                case 207:
                    seed = 22;
                    break;
                case 208:
                    seed = 134;
                    break;
                case 209:
                    seed = 58;
                    break;
                case 210:
                    seed = 230;
                    break;
                case 211:
                    seed = 211;
                    break;
                case 212:
                    seed = 113;
                    break;
                case 213:
                    seed = 47;
                    break;
                case 214:
                    seed = 148;
                    break;
                case 215:
                    seed = 90;
                    break;
                case 216:
                    seed = 62;
                    break;
                case 217:
                    seed = 13;
                    break;
                case 218:
                    seed = 189;
                    break;
                case 219:
                    seed = 43;
                    break;
                case 220:
                    seed = 250;
                    break;
                case 221:
                    seed = 123;
                    break;
                case 222:
                    seed = 24;
                    break;
                case 223:
                    seed = 42;
                    break;
                case 224:
                    seed = 174;
                    break;
                case 225:
                    seed = 101;
                    break;
                case 226:
                    seed = 226;
                    break;
                case 227:
                    seed = 190;
                    break;
                case 228:
                    seed = 127;
                    break;
                case 229:
                    seed = 221;
                    break;
                case 230:
                    seed = 12;
                    break;
                case 231:
                    seed = 1;
                    break;
                case 232:
                    seed = 251;
                    break;
                case 233:
                    seed = 99;
                    break;
                case 234:
                    seed = 139;
                    break;
                case 235:
                    seed = 23;
                    break;
                case 236:
                    seed = 130;
                    break;
                case 237:
                    seed = 0;
                    break;
                case 238:
                    seed = 173;
                    break;
                case 239:
                    seed = 144;
                    break;
                case 240:
                    seed = 88;
                    break;
                case 241:
                    seed = 92;
                    break;
                case 242:
                    seed = 80;
                    break;
                case 243:
                    seed = 17;
                    break;
                case 244:
                    seed = 126;
                    break;
                case 245:
                    seed = 247;
                    break;
                case 246:
                    seed = 74;
                    break;
                case 247:
                    seed = 70;
                    break;
                case 248:
                    seed = 176;
                    break;
                case 249:
                    seed = 35;
                    break;
                case 250:
                    seed = 96;
                    break;
                case 251:
                    seed = 241;
                    break;
                case 252:
                    seed = 196;
                    break;
                case 253:
                    seed = 37;
                    break;
                case 254:
                    seed = 84;
                    break;
                default:
                    seed = 236;
                    break;
            }

            int offset = seed;
            // Each running key is one byte of key minus the seed, wrapped into 0 to 255. Example:
            // a low byte of 10 and a seed of 20 give -10, which wraps to 246.
            int evenKey = (key & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 0x100;
            }

            int oddKey = ((key & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 0x100;
            }

            // Characters at even positions use one running key and those at odd positions the
            // other. After each character, its key is rotated right by three bits within a byte
            // and XORed with the result, so each character depends on those before it at the same
            // parity. The first character is transformed as well.
            for (int i = 0; i < chars.length; i++) {
                index = i % 2;

                if (index == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }

            // intern makes equal strings share one instance. The slot is recomputed because index
            // was reused in the loop.
            decodedStrings[(id ^ 0x68e6) & 0xffff] = new String(chars).intern();
        }

        return decodedStrings[(id ^ 0x68e6) & 0xffff];
    }

    // The class's string table is not in the first commit, and the set-up that filled these fields
    // from it is lost with it: the SQL and names they held stay hidden.
    static {
        RECORD_SELECT = null;
        competencyListCache = null;
        statusListCache = null;
        LEARNING_QUERY_JOIN = null;
        ENROLLMENT_QUERY = null;
        MODULE_QUERY = null;
        LEARNING_QUERY = null;
        STATUS_QUERY = null;
        assignmentRowMapper = null;
        SELECT_SQL = null;
        FILTER_SQL = null;
        COMPETENCY_QUERY = null;
        lookupCache = null;
        encodedStrings = null;
        decodedStrings = null;
    }


    // The class's string table is not in the first commit for these calls, so their strings stay hidden.
    private static String decode(int id, int key) {
        throw new IllegalStateException("string table not in the first commit");
    }
}
