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
import com.lorlator.db.DatabaseDialect;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.profile.RequirementType;
import com.lorlator.s.compare.Comparison;
import com.lorlator.model.compare.LearnerInfo;
import com.lorlator.model.compare.RecordReference;
import com.lorlator.model.compare.RecordSource;
import com.lorlator.model.compare.RecordState;
import com.lorlator.s.compare.RenderableItem;
import com.lorlator.dao.SqlHelper;
import com.lorlator.dao.appl.record.CourseDao;
import com.lorlator.dao.appl.record.UserLookupDao;
import com.lorlator.dao.filter.UserFilterBuilder;
import com.lorlator.appl.user.AppUser;
import com.lorlator.report.status.StatusSummary;
import com.lorlator.custom.porsche.competency.record.date.CustomDateCalculator;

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
import com.lorlator.appl.ItemKinds;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.search.SearchCriteria;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContentContext;
import com.lorlator.core.TranscriptManager;
import com.lorlator.core.indexing.IndexedCourse;
import com.lorlator.core.indexing.RecordLoader;
import com.lorlator.core.indexing.ValidityPeriod;
import com.lorlator.dao.SqlGenerator;
import com.lorlator.dao.appl.access.AccessRecord;
import com.lorlator.dao.appl.drilldown.DrillDownDao;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.RowProcessor;
import com.lorlator.s.compare.Competency;
import com.lorlator.model.compare.CompetencyAssignment;
import com.lorlator.model.compare.CompetencyStatus;
import com.lorlator.model.compare.CourseRecord;
import com.lorlator.s.compare.CourseRevisionCriterion;
import com.lorlator.model.compare.LearningModuleStatus;
import com.lorlator.model.compare.RecordSearch;
import com.lorlator.plan.model.CompetencyPlanEntry;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.ComparatorFactory;
import com.lorlator.util.FilterUtils;
import com.lorlator.util.Pair;
import com.lorlator.util.Triple;
import com.lorlator.util.logging.LoggerFactory;
import java.sql.Date;
import java.util.stream.Collectors;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.lorlator.api.model.ResultItem;
import com.lorlator.api.model.ResultList;
import com.lorlator.appl.filter.ContentFilter;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.relation.CourseRelation;
import com.lorlator.core.UserContext;
import com.lorlator.core.equivalency.EquivalencyCompletion;
import com.lorlator.core.equivalency.EquivalencyEvaluator;
import com.lorlator.core.equivalency.EquivalencyRule;
import com.lorlator.core.equivalency.EvaluationResult;
import com.lorlator.dao.appl.course.CourseRelationDao;
import com.lorlator.dao.security.AudienceClauseBuilder;
import com.lorlator.domain.competency.CompetencyRecord;
import com.lorlator.domain.competency.EquivalencyStatus;
import com.lorlator.domain.competency.MatchType;
import com.lorlator.domain.competency.ObjectKind;
import com.lorlator.domain.competency.Requirement;
import com.lorlator.domain.competency.UserHierarchyEntry;
import com.lorlator.jdbc.query.StringSetCallback;
import com.lorlator.permission.PermissionObjectType;
import com.lorlator.support.DateUtil;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.PeriodUnit;
import com.lorlator.view.ViewFlag;
import com.lorlator.view.catalog.type.ActivityCategory;
import java.util.Arrays;
import java.util.TimeZone;
import com.google.common.collect.ImmutableSetMultimap;
import com.lorlator.appl.assessment.copy.TaskStatus;
import com.lorlator.dao.SqlUtil;
import com.lorlator.graph.ParamType;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.db.SelectQuery;
import com.lorlator.db.SqlBuilder;
import com.lorlator.format.TitleFormat;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CompetencyStatusDao {

	private static final String RECORD_SELECT;
	private static final RowMapper<RenderableItem> competencyListCache;
	private ContextManager context;
	private Connection connection;
	private Set<String> pendingIds = Sets.newHashSet();
	private List<GoalHandler> pendingUpdates = Lists.newArrayList(), pendingInserts = Lists.newArrayList();
	private static final RowMapper<StatusSummary> statusListCache;

	private static final String buildTrainingSelect(ContextManager contextManager, Connection connection, boolean integrationData) {
		return decodeString(26719, 3303) + buildTrainingFilter(contextManager, connection, integrationData)
				+ decodeString(26718, -25111) + new UserFilterBuilder(connection).buildFilter(contextManager,
						DatabaseDialect.forConnection(connection), true, false, null, null, false, Lists.newArrayList(),
						integrationData)
				+ decodeString(26733, -9285);
	}

	private static final String buildTrainingFilter(ContextManager contextManager, Connection connection, boolean integrationData) {
		
		String selectField = decodeString(26723, -22299);
		String filterCriteria = decodeString(26755, -8319);
		
		return decodeString(26765, 13534) + selectField + decodeString(26688, -32626)
				+ new UserFilterBuilder(connection).buildFilter(contextManager, DatabaseDialect.forConnection(connection),
						true, false, null, null, false, Lists.newArrayList(), integrationData)
				+ decodeString(26790, 29320) + filterCriteria + decodeString(26797, -15578)
				+ RequirementType.TRAINING.getCode() + decodeString(26751, 19149)
				+ RequirementType.TRAINING_OR_ASSESSMENT.getCode() + decodeString(26859, 28471) + RecordSource.COURSE
				+ decodeString(26861, -9160) + RecordState.EFFECTIVE.getCode() + "'";
	}

	public CompetencyStatusDao(ContextManager manager, Connection connection) {
		this.context = manager;
		this.connection = connection;
	}

	public void queueUpdate(String udiId, String courseId, Timestamp modifiedDate, String statusKey, RecordSource source,
                            StatusPayload payloadObj, String addedBy, Timestamp addedDate, String modifiedBy) {
		pendingInserts.add(
				new GoalHandler(this, udiId, courseId, modifiedDate, statusKey, source, payloadObj, addedBy, addedDate, modifiedBy));
		pendingIds.add(udiId);
		// This adds to pendingInserts, so flushInserts writes the row even though the method is
		// called queueUpdate. A flush runs once the queue holds more than 1000 entries, that is,
		// on the 1001st call.
		if (pendingInserts.size() > 1000) {
			flush();
		}
	}

	public void queueInsert(String statusKey, String addedBy, String udiId, Timestamp addedDate, String courseId, RecordSource source,
                            StatusPayload payloadObj, Timestamp modifiedDate, String modifiedBy) {
		// This adds to pendingUpdates, so flushUpdates writes the row even though the method is
		// called queueInsert. As in queueUpdate, the constructor arguments are passed in a
		// different order here.
		pendingUpdates.add(
				new GoalHandler(this, udiId, statusKey, addedDate, courseId, source, payloadObj, addedBy, modifiedDate, modifiedBy));
		pendingIds.add(udiId);
		if (pendingUpdates.size() > 1000) {
			flush();
		}
	}

	/**
	 * Inserts are written before updates, and status is refreshed only after both, so the refresh
	 * sees every queued row. pendingIds holds every user queued through either method.
	 */
	public void flush() {
		flushInserts();
		flushUpdates();
		deletePending();
	}

	/**
	 * Ids are cleared only after refreshStatus returns. If the refresh throws, the same ids are
	 * retried on the next flush.
	 */
	private void deletePending() {
		if (!pendingIds.isEmpty()) {
			new CourseDao(connection).refreshStatus(pendingIds);
			pendingIds.clear();
		}
	}

	/**
	 * Each parameter array must follow the placeholder order of the insert statement. The user
	 * cache is refreshed only when the batch reports affected rows.
	 */
	private void flushInserts() {
		ViewContext[] f = getViews();
    	if (pendingInserts.isEmpty()) {
    		return;
    	}
    	List<QueryParam[]> batchInit = Lists.newArrayList();
    	Set<String> userIds = (Set<String>) Sets.newHashSet();
    	for (GoalHandler rs : pendingInserts) {
    		userIds.add(rs.udiId);
    		batchInit.add(new QueryParam[] { ParamBuilder.of(rs.udiId), ParamBuilder.of(rs.courseId), ParamBuilder.of(rs.modifiedDate),
    				ParamBuilder.of(rs.statusKey), ParamBuilder.of(rs.source.toString()), ParamBuilder.of(rs.payload.toValue()), ParamBuilder.of(rs.addedBy),
    				buildRecordRow(this.context, this.connection, rs.udiId, rs.addedBy, rs.modifiedDate), ParamBuilder.of(0), ParamBuilder.of(rs.modifiedBy), ParamBuilder.of(rs.addedDate) });
    		if (f != null) {
    			break;
    		}
    	}
    	if (com.lorlator.database.QueryExecutor.executeBatch(decodeString(26710, 27044), this.connection, decodeString(26810, 32584), batchInit) > 0) {
    		refreshUserCache(this.context, this.connection, Lists.newArrayList(userIds));
    	}
    	// The queue is cleared whether or not any row was affected, so a batch is never
    	// resubmitted.
    	pendingInserts.clear();
    }

	/**
	 * In this statement the set values come first and the key values (udiId, courseId) come last,
	 * which matches a WHERE clause at the end.
	 */
	private void flushUpdates() {
		ViewContext[] a = getViews();
        if (pendingUpdates.isEmpty()) {
            return;
        }
        List<QueryParam[]> batchInit = Lists.newArrayList();
        Set<String> userIds = (Set<String>) Sets.newHashSet();
        for (GoalHandler rs : pendingUpdates) {
            userIds.add(rs.udiId);
            batchInit.add(new QueryParam[]{
                    ParamBuilder.of(rs.source.toString()),
                    ParamBuilder.of(rs.payload.toValue()),
                    ParamBuilder.of(rs.addedBy), buildRecordRow(this.context, this.connection, rs.udiId, rs.addedBy, rs.modifiedDate), ParamBuilder.of(0), ParamBuilder.of(rs.modifiedBy), ParamBuilder.of(rs.addedDate),
                    ParamBuilder.of(rs.modifiedDate), ParamBuilder.of(rs.statusKey),
                    ParamBuilder.of(rs.udiId), ParamBuilder.of(rs.courseId)
            });
            if (a != null) {
                break;
            }
        }
        if (com.lorlator.database.QueryExecutor.executeBatch(decodeString(26732, 21492), this.connection, decodeString(26711, -31056), batchInit) > 0) {
            refreshUserCache(this.context, this.connection, Lists.newArrayList(userIds));
        }
        // Cleared unconditionally, as in flushInserts.
        pendingUpdates.clear();
    }

	/**
	 * With no context, or with the custom-date feature off, this binds a typed SQL NULL. 93 is
	 * java.sql.Types.TIMESTAMP, so the driver knows the column type even without a value.
	 */
	private static QueryParam buildRecordRow(ContextManager contextManager, Connection connection, String udiId, String courseId, Timestamp modifiedDate) {
		return contextManager != null && contextManager.getSettings().getFeatures().isCustomDateEnabled()
				? ParamBuilder.of(CustomDateCalculator.calculate(connection, courseId, udiId, modifiedDate))
				: new NullParam(93);
	}

	/**
	 * A null payload passes a null binding map rather than a map holding a null entry.
	 */
	public static final void saveRecord(Connection connection, ContextManager context, String udiUid, String courseId, Timestamp modifiedDate, String comments,
                                        RecordSource source, String payload, String addedBy, Timestamp addedDate, String modifiedBy) {
		saveRecordsByBoundMap(connection, context, udiUid, Collections.singletonMap(courseId, addedBy),
				payload == null ? null : Collections.singletonMap(courseId, new StatusPayload(payload)), modifiedDate, comments,
				source, addedDate, modifiedBy);
	}

	/**
	 * Every user gets the same payload text. Its modified time comes from timestamps, or is null
	 * when the map is null or has no entry for that user.
	 */
	public static final int saveRecordsByMap(Connection connection, ContextManager context, String comparisonItemId, Map<String, String> udiIdComparisonItemId,
			Map<String, Long> timestamps, Timestamp modifiedDate, String comments, String payload, RecordSource source, Timestamp addedDate, String modifiedBy) {
		ViewContext[] bindingValue = getViews();
		Map<String, StatusPayload> bindingMap = new HashMap<String, StatusPayload>(udiIdComparisonItemId.size());
		for (String udiId : udiIdComparisonItemId.keySet()) {
			Long modDate = timestamps == null ? null : timestamps.get(udiId);
			bindingMap.put(udiId, new StatusPayload(payload, modDate));
			if (bindingValue != null) {
				break;
			}
		}
		return saveRecordsByBoundMap(connection, context, comparisonItemId, udiIdComparisonItemId, bindingMap, modifiedDate, comments,
				source, addedDate, modifiedBy);
	}

	private static void deleteRecordsFor(Connection connection, String udiId) {
		new CourseDao(connection).refreshStatus(Collections.singleton(udiId));
	}

	/**
	 * Collections2.transform returns a lazy view, so BoundRecordRow builds each parameter row only
	 * while executeBatch iterates. Only comparisonItemId is passed on for the status refresh.
	 */
	static final int saveRecordsByBoundMap(Connection connection, ContextManager context, final String comparisonItemId, Map<String, String> udiIdComparisonItemId,
			final Map<String, StatusPayload> bindingValues, final Timestamp modifiedDate, final String comments, final RecordSource source,
			final Timestamp addedDate, final String modifiedBy) {
		final Set<String> modifiedUdis = Sets.newHashSet(new String[] { comparisonItemId });
		Collection<QueryParam[]> batch = Collections2.transform(udiIdComparisonItemId.entrySet(), new BoundRecordRow(
				comparisonItemId, modifiedDate, comments, source, bindingValues, context, connection, addedDate, modifiedBy));
		return deleteCollectionRecords(context, connection, modifiedUdis, batch);
	}

	/**
	 * This does nothing when there is no context or no indexer, so callers without an indexer can
	 * still write records.
	 */
	static void refreshUserCache(ContextManager context, Connection connection, List<String> udiIds) {
		if (context != null && context.getIndexer() != null) {
			context.getIndexer().update(IndexCategory.USER, connection, new UserLookupDao(connection).findByIds(udiIds), true);
		}
	}

	/**
	 * One row is built per map entry, lazily, and the map keys are the users whose status is
	 * refreshed.
	 */
	public static final int saveUserRecords(final Connection connection, final ContextManager context, Map<String, AppUser> map,
			final String courseId, final Timestamp modifiedDate, final String comments, final RecordSource source,
			final String payload, final String addedBy) {
		final Collection<QueryParam[]> batch = Collections2.transform(map.entrySet(),
				new UserRecordRow(courseId, modifiedDate, comments, source, payload, addedBy, context, connection));
		return deleteCollectionRecords(context, connection, map.keySet(), batch);
	}


	/**
	 * Status and the user cache are refreshed only when the batch reports at least one affected
	 * row. The return value is the affected-row count from executeBatch.
	 */
	static final int deleteCollectionRecords(
			ContextManager context, Connection c, Collection<String> udiIds, Collection<QueryParam[]> batch) {
		int ret = com.lorlator.database.QueryExecutor.executeBatch(decodeString(26843, 14643), c, decodeString(26810, 32584), batch);
		if (ret > 0) {
			new CourseDao(c).refreshStatus(udiIds);
			refreshUserCache(context, c, Lists.newArrayList(udiIds));
		}
		return ret;
	}

	public static final void deleteRecord(ContextManager context, Connection connection, String udiId, String courseId) {
    	if (com.lorlator.database.QueryExecutor.executeUpdate(decodeString(26827, 23787), connection, decodeString(26726, 32522), new StringParam(udiId), new StringParam(courseId)) > 0) {
    		refreshUserCache(context, connection, Lists.newArrayList(udiId));
    	}
    }

	/**
	 * One delete is issued per course id for the same user. An empty collection gives an empty
	 * batch, and the cache is left alone.
	 */
	public static final int deleteRecordsByUser(final ContextManager context, final Connection connection, final String udiId, Collection<String> courseIds) {
		Collection<QueryParam[]> batch = Collections2.<String, QueryParam[]> transform(courseIds, new CourseDeleteRow(udiId));
		int numRemoved = com.lorlator.database.QueryExecutor.executeBatch(decodeString(26690, 19807), connection, decodeString(26726, 32522), batch);
		if (numRemoved > 0) {
			refreshUserCache(context, connection, Lists.newArrayList(udiId));
		}
		return numRemoved;
	}

	@Deprecated
	public static final void addRecordsManual(Connection connection, ContextManager context, String courseId,
			Collection<String> udiIds, Timestamp modifiedDate, String comment) {
			addRecordsByLookup(connection, context, courseId, udiIds, modifiedDate, comment,
					RecordSource.MANUAL);
	}
	
	/**
	 * This returns null when no record matches the id for the course.
	 */
	public static final RenderableItem findRecord(Connection connection, String id, String courseId) {
		return findRecordsByIds(connection, ImmutableSet.of(id), courseId).get(id);
	}
	
	/**
	 * The course filter is always applied. Ids are added to the SQL only for 1 to 999 of them;
	 * 1000 or more returns every row for the course, and RecordByIdHandler receives the full id
	 * set.
	 */
	public static final Map<String, RenderableItem> findRecordsByIds(Connection connection, Set<String> ids, String courseId) {
		StringBuilder query = new StringBuilder(decodeString(26789, -18054));
		List<String> values = new ArrayList<>(), ruleArr = new ArrayList<>();
		ruleArr.add(decodeString(26786, 22715));
		values.add(courseId);
		
		// Larger id sets are not filtered in the query
		if (!Validate.isEmpty(ids)) {
			int size = ids.size();
			// For example, 3 ids add one condition with three placeholders, and values becomes
			// [courseId, id1, id2, id3]. The values must stay in placeholder order.
			if (size < 1000) {
				ruleArr.add(SqlHelper.placeholders(
						decodeString(26873, -19968), size));
				values.addAll(ids);
			}
		}
		// The same fragment is used both as the lead-in and as the separator between conditions.
		query.append(decodeString(26788, -14783))
				.append(StringUtils.join(ruleArr, decodeString(26788, -14783)));
		
		HashMap<String, RenderableItem> rObj = new HashMap<>();
		QueryExecutor.query(decodeString(26736, 24980), connection, query.toString(),
				new RecordByIdHandler(ids, rObj), ParamBuilder.ofAll(values));
		return rObj;
	}
	
	public static final StatusSummary findSummary(Connection connection, String udiId, String courseId) {
		String query = decodeString(26729, -15221);
		return QueryExecutor.queryForObject(decodeString(26770, -9460), connection,
				query, statusListCache, ParamBuilder.of(new String[] { udiId, courseId }));
	}

	/**
	 * A user whose learner lookup returns null is skipped. A user who already has a record keeps
	 * its stored value through saveEntryBound, and any other user gets a record with an empty
	 * payload.
	 */
	@Deprecated
	private static final void addRecordsByLookup(Connection connection, ContextManager contextManager, String courseId,
			Collection<String> udiIds, Timestamp modifiedDate, String comment, RecordSource source) {
		ViewContext[] aViews = getViews();
		if (!udiIds.isEmpty()) {
			// These values are loaded once per call, keyed by user id, before the loop starts.
			Map<String, String> records = findRecordValues(connection, courseId);
			Set<String> enrolledUsers = records.keySet();
			Iterator<String> iterator = udiIds.iterator();
			do {
				if (!iterator.hasNext()) {
					return;
				}
				String id = iterator.next();
				LearnerInfo user = new LearnerDao(connection).findLearner(id);
				if (user != null) {
					String displayName = user.getDisplayName();
					if (enrolledUsers.contains(id)) {
						String recordValue = records.get(id);
						saveEntryBound(connection, contextManager, courseId, id, modifiedDate, comment, source,
								recordValue, displayName, modifiedDate, comment);
						if (aViews == null) {
							continue;
						}
					}
					saveRecord(connection, contextManager, courseId, id, modifiedDate, comment, source,
							new StatusPayload(null, null).toValue(), displayName, modifiedDate, comment);
				}
			} while (aViews == null);
		}
	}
	
	public static final void saveEntry(Connection connection, ContextManager context, String udiId, String courseId, String addedBy) {
		saveEntryWithCustom(connection, context, udiId, courseId, null, null, null, null, null, addedBy);
	}


	/**
	 * The custom date is computed only when the feature is enabled on a non-null context.
	 * Otherwise it stays null and isCustom is false.
	 */
	public static final void saveEntryWithCustom(Connection connection, ContextManager context, String udiId, String courseId, 
			String key, String comments, Timestamp modifiedDate, RecordSource source, String payload, String addedBy) {
		boolean customRecord = context != null && context.getSettings().getFeatures().isCustomDateEnabled();
		Timestamp customModified = customRecord ? CustomDateCalculator.calculate(connection, courseId, key, modifiedDate) : null;
		
		insertEntry(context, connection, udiId, courseId, key, comments, modifiedDate, payload, source, customModified, customRecord, addedBy);
	}
	
	public static final void saveEntryDated(ContextManager context, Connection connection, String udiId, 
			String courseId, String key, String comments, Timestamp modifiedDate, Timestamp customModified, 
			String payload, String addedBy) {
		insertEntry(context, connection, udiId, courseId, key, comments, modifiedDate, payload, null, customModified, true, addedBy);
	}

	/**
	 * Parameters must be added in the same order as the SQL fragments. The four fixed values come
	 * first, then the optional fields, then udiId, and key last. A null date, a null source, and
	 * blank comments, payload or key leave their fragment out entirely.
	 */
	static final void insertEntry(ContextManager context, Connection connection, String udiId, String courseId, 
			String key, String comments, Timestamp modifiedDate,
			String payload, RecordSource source, Timestamp customModified, boolean isCustom, String addedBy) {
		StringBuilder query1 = new StringBuilder(decodeString(26870, -21874));
		ParamBuilder params = new ParamBuilder();
		
		params.add(ParamBuilder.of(courseId));
		params.add(new IntParam(0));
		params.add(TimestampParam.now());
		params.add(ParamBuilder.of(addedBy));	
			
	    if (isCustom) {
	    	query1.append(decodeString(26737, 19851));
	    	params.add(ParamBuilder.of(customModified));
		}
	    
	    if (modifiedDate != null) {
	    	query1.append(decodeString(26835, 4879));
	    	params.add(ParamBuilder.of(modifiedDate));
	    }
	    
		if (!Validate.isBlank(comments)) {
			query1.append(decodeString(26704, 27842));
			params.add(ParamBuilder.of(comments));
		}
		
		if (source != null) {
			query1.append(decodeString(26697, 8480));
	    	params.add(ParamBuilder.of(source.toString()));
		}

		if (!Validate.isBlank(payload)) {
			query1.append(decodeString(26857, -28650));
			params.add(ParamBuilder.of(payload));
		}
		
		query1.append(decodeString(26864, 11604));
    	params.add(ParamBuilder.of(udiId));
    	
		if (!Validate.isBlank(key)) {
			query1.append(decodeString(26750, 13112));
	    	params.add(ParamBuilder.of(key));
		}

		int num = QueryExecutor.executeUpdate(decodeString(26740, 12566), connection, query1.toString(), params.build());
				
		// Status and cache are refreshed for key, not udiId, and only when key is non-blank and at
		// least one row changed.
		if (!StringUtils.isBlank(key) && num > 0) {
			deleteRecordsFor(connection, key);
			refreshUserCache(context, connection, Lists.newArrayList(key));
		}
	}
	
	public static final void saveEntryBound(Connection connection, ContextManager context, String udiId,
			String courseId, Timestamp modifiedDate, String comments,
			RecordSource source, String payload, String addedBy, Timestamp addedDate, String modifiedBy) {
		// The modified date stored in the payload is passed on in milliseconds. For example, a
		// payload dated at epoch second 1 gives 1000L. No date gives a null timestamps map.
		Timestamp modDate = new StatusPayload(payload).getModifiedDate();
		saveEntriesByMap(connection, context, udiId, Collections.singletonMap(courseId, addedBy),
				modDate == null ? null : Collections.singletonMap(courseId, Long.valueOf(modDate.getTime())),
				Collections.singletonMap(courseId, payload), modifiedDate, comments, false, source, addedDate,
				modifiedBy);
	}

	public static final int saveEntriesByMap(Connection connection, ContextManager context, String udiId, Map<String, String> passedOnVals,
			Map<String, Long> timestamps, Map<String, String> payloadsMap, Timestamp modifiedDate, String comments, 
			boolean custom, RecordSource source, Timestamp addedDate, String addedBy) {
		StringBuilder sql = new StringBuilder(CompetencyStatusDao.decodeString(26711, -31056));
		
		   // When custom is true, an extra fragment is appended, so EntryUpdateRow must add the
		   // matching parameter whenever custom is true.
		   if (custom) {
		    	sql.append(decodeString(26858, 24102));
			}
		
		Collection<QueryParam[]> entries = Collections2.transform(passedOnVals.entrySet(), new EntryUpdateRow(source, payloadsMap, timestamps, 
				context, connection, udiId, modifiedDate, addedDate, addedBy, comments, custom));
		int affectedRows = QueryExecutor.executeBatch(decodeString(26775, -13005), connection, sql.toString(), entries);
		if (affectedRows > 0) {
			refreshUserCache(context, connection, Lists.newArrayList(udiId));
		}
		return affectedRows;
	}

	/**
	 * The result maps each returned row through PayloadRowMapper. The parameter is bound as a
	 * single string value.
	 */
	public static final Map<String, String> findRecordValues(final Connection connection, String udiIds) {
		final Map<String, String> values = Maps.newHashMap();

		QueryExecutor.queryForList(decodeString(26803, 20639), connection, decodeString(26807, -3688),
				new PayloadRowMapper(values), new StringParam(udiIds));
		return values;
	}

	/**
	 * The SQL gets one placeholder per id, and the ids are bound in the set's iteration order.
	 */
	public static final Multimap<String, RenderableItem> findRecordsMultimap(Connection c, Set<String> udiIds) {
		Multimap<String, RenderableItem> multimap = ArrayListMultimap.create();
		String logDesc = decodeString(26799, 10762);
		String query = decodeString(26759, 28374)
				+ SqlHelper.placeholders(decodeString(26873, -19968), udiIds.size());
		QueryExecutor.query(logDesc, c, query, new RecordMultimapHandler(
				multimap), ParamBuilder.ofAll(udiIds));
		return multimap;
	}
	
	/**
	 * Ids are queried in chunks of at most 1000. For example, 2500 ids run three queries of 1000,
	 * 1000 and 500. ImmutableTable.Builder.build throws if the same user and course pair is put
	 * twice.
	 */
	public final Table<String, String, RenderableItem> buildRecordTable(Set<String> ids) {
		ViewContext[] b = getViews();
		ImmutableTable.Builder<String, String, RenderableItem> builder = ImmutableTable.builder();

		// Queried in chunks of 1000 ids
		for (List<String> id : Iterables.partition(ids, 1000)) {
			String query = decodeString(26759, 28374) + SqlHelper
					.placeholders(decodeString(26873, -19968), id.size());
			for (RenderableItem cr : QueryExecutor.queryForList(decodeString(26756, 20058), this.connection, query,
					competencyListCache, ParamBuilder.ofAll(id))) {
				builder.put(cr.getUserId(), cr.getCourseId(), cr);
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

	public static final List<RenderableItem> findRecordsForUser(Connection connection, String id) {
		return QueryExecutor.queryForList(decodeString(26713, -22636), connection,
				decodeString(26773, -8296), competencyListCache, new StringParam(id));
	}

	public static final List<RenderableItem> findAssessmentRecords(Connection c, String udiId) {
		String query = decodeString(26714, -24716);
		return QueryExecutor.queryForList(decodeString(26805, 10330), c, query, competencyListCache,
				new StringParam(udiId),
				new StringParam(RequirementType.ASSESSMENT.getCode()),
				new StringParam(RequirementType.TRAINING_OR_ASSESSMENT.getCode()));
	}

	@Deprecated
	public static final void addRecordsLegacy(Connection connection, ContextManager context, String record,
			String detailsId, Timestamp timeBlock, String body) {
		addRecordsManual(connection, context, record,
				LinkedCourseDao.findLinkedIds(connection, detailsId),
				timeBlock, body);
	}

	public static final void deleteEntriesForRecord(ContextManager context, Connection connection,
			String udiId, String id) {
		ViewContext[] b = getViews();
		List<String> relevantIds = LinkedCourseDao.findLinkedIds(connection, id);
		for (String relevantId : relevantIds) {
			deleteRecord(context, connection, udiId, relevantId);
			if (b != null) {
				break;
			}
		}
	}
	
	/**
	 * RecordDeleteRow collects each affected user while the lazy list is transformed during the
	 * batch, so affectedUsers is complete only after executeBatch returns.
	 */
	public static final void deleteEntries(ContextManager context, Connection connection,
			List<? extends RecordReference> values) {
		HashSet<String> affectedUsers = Sets.newHashSet();
		if (QueryExecutor.executeBatch(decodeString(26850, 32254), connection,
				decodeString(26726, 32522),
				Lists.transform(values, new RecordDeleteRow(affectedUsers))) > 0) {
			refreshUserCache(context, connection, Lists.newArrayList(affectedUsers));
		}
	}

	public static final Map<String, Comparison> findComparisons(Connection connection, String udiId) {
		return findRecordsMapInternal(connection, udiId, false);
	}

	/**
	 * comparisonMap is a LinkedHashMap, so results keep the order in which the queries return
	 * them. The second query runs only when restrictProfiles is false, and both handlers add to
	 * the same id set and map.
	 */
	private static final Map<String, Comparison> findRecordsMapInternal(Connection connection, String udiId,
			boolean restrictProfiles) {
		ViewContext[] j = getViews();
		StringBuilder query = new StringBuilder(decodeString(26823, 30227));
		query.append(restrictProfiles ? decodeString(26772, -9468)
				: "");
		query.append(decodeString(26780, 21008));

		Set<String> comparisonIds = new HashSet<String>();
		final Map<String, Comparison> comparisonMap = Maps.newLinkedHashMap();

		QueryExecutor.query(decodeString(26854, 10752), connection, query.toString(),
				new ProfileComparisonHandler(comparisonIds, comparisonMap), new StringParam(udiId));

		if (!restrictProfiles) {
			// The builder is reset and reused for the second query.
			query.setLength(0);
			query.append(decodeString(26766, -1348));

			QueryExecutor.query(decodeString(26876, -4281), connection, query.toString(),
					new TrainingComparisonHandler(comparisonIds, comparisonMap), new StringParam(udiId));
		}

		Map comparisonData = new LearnerDao(connection)
				.findComparisonItems((String[]) comparisonIds.toArray(new String[comparisonIds.size()]));
		for (String comparisonId : (Set<String>) comparisonData.keySet()) {
			comparisonMap.get(comparisonId).setItems((List) comparisonData.get(comparisonId));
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


    private static final RowMapper<CompetencyAssignment> assignmentRowMapper;


    private static ViewContext[] cachedViews;


    /**
     * Lists the competency records of a user.
     *
     * @param connection -- Connection to use for DAO call
     * @param userId -- Specifies the user.
     * @return The competency records of the user.
     */
    public final static List<Comparison> listCompetencies(final Connection connection, final String userId)
    {
        final Map<String, Comparison> records = findRecordsMap(connection, userId);
        final List<Comparison> compList = new ArrayList<Comparison>();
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
	        QueryExecutor.execute(decode(26712, -22396), this.connection, decode(26705, -22202) +
	                              SqlGenerator.inClause(decode(26873, -19968), idList.size()),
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
    	return new ModuleResultHandler(this, results);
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
        final Map<String, String> dates = Maps.newHashMap();
        QueryExecutor.execute(decode(26838, 11226), connection, query.toString(),
        		new LinkCollector(dates),
            ParamBuilder.ofStringArray(new String[]{
                BooleanStrings.valueOf(true), BooleanStrings.valueOf(true), userId }));
        // Each map entry becomes a pair. Because links are keyed in a map, a repeated key keeps
        // only one value.
        return Lists.newArrayList(
            Collections2.transform(dates.entrySet(), new EntryToPairMapper()));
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

        return QueryExecutor.queryList(decode(26693, -3469), connection,
        		sqlStringbuilder.toString(), new LinkRowMapper(), ParamBuilder.ofString(userId));
    }


    /**
     * Get the competency records of a user.
     *
     * @param connection -- Connection to use for DAO call
     * @param userId -- ID of the user
     * @return The competency records of the user.
     */
    public static final Collection<Comparison> getCompetencyStatuses(final Connection connection, final String userId)
    {
        final Map<String, Comparison> assignedRecs = findRecordsMapInternal(connection, userId, true);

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
    public static List<CompetencyStatus> getStatusList(TranscriptManager manager, Connection connection, ContentContext dateContext, String userId)
    {
        final ViewContext[] views = getViews();
        decode(26808, 15158);

        Set<String> webContent = Sets.newHashSet();
        // The StatusCollector fills webContent while the rows are read. Those ids then feed the
        // percentage calculation.
        final List<StatusRow> statuses = QueryExecutor.queryList(decode(26872, -29218), connection,
                                                               decode(26808, 15158), new StatusCollector(webContent),
                                                               new StringParam(userId));
        Map<String, Float> percentages = calculatePercentages(manager, connection, userId, webContent, dateContext, false, true);
        List<CompetencyStatus> statusList = Lists.newArrayList();
        for (StatusRow row : statuses) {
            // The percentage is null for a competency that calculatePercentages did not return.
            statusList.add( new CompetencyStatus(row.id, row.name, 
            				false, null, row.status, null, percentages.get(row.id), 
            				Collections.<LearningModuleStatus>emptyList()));
            if (views != null) {
                break;
            }
        }
        return statusList;
    }


    private static final List<CompetencyStatus> loadCompetencyStatuses(final Connection connection, final TranscriptManager manager, final String userId)
    {
        decode(26783, 4884);
        final ViewContext[] views = getViews();
        List<CompetencyStatus> statuses =
            QueryExecutor.queryList(decode(26841, -2711), connection,
                                  decode(26783, 4884), new StatusRowMapper(), new StringParam(userId));

        // The drill-down load is skipped when the user has no statuses.
        if (!statuses.isEmpty())
        {
        	final Multimap<String, LearningModuleStatus> modules = mapLearningModules(connection, manager, userId);
            for (final CompetencyStatus status : statuses)
            {
                // Multimap.get returns an empty collection, never null, for a competency without
                // modules.
                status.learningModules = modules.get(status.id);
                if (views != null)
                {
                    break;
                }
            }
        }

        return statuses;
    }

    
    public static final List<CompetencyStatus> getAllCompetencyStatuses(final Connection connection, final TranscriptManager tm,
    										    final String userId) {
    	final Set<String> trainingNames = new HashSet<String>();
    	final List<CompetencyStatus> statusList = new ArrayList<CompetencyStatus>();
    	final ViewContext[] views = getViews();
    	final List<CompetencyStatus> learnStatusList = loadCompetencyStatuses(connection, tm, userId);
    	statusList.addAll(learnStatusList);
    	// Names from the learning statuses are collected so that workflow statuses with the same
    	// name are filtered out below, which avoids duplicates.
    	trainingNames.addAll(Lists.transform(learnStatusList, new TrainingNameExtractor()));
    	List<CompetencyStatus> wfStatusList  = getStatusList(tm, connection, tm.getDateContext(), userId);
    	wfStatusList = FilterUtils.filter(wfStatusList, ComparatorFactory.create(new UniqueSetFilter(trainingNames)));
    	statusList.addAll(wfStatusList);
    	
    	// When sorting by date is enabled, the date order is returned. Otherwise the list is
    	// sorted by title.
    	if (tm != null && tm.getSettings().getDisplay().isSortByDate()) {
    		Collections.<CompetencyStatus>sort(statusList, new DateComparator());
    		if (views == null) {
    			return statusList;
    		}
    	}
    	Collections.<CompetencyStatus>sort(statusList, new TitleComparator());
    	
    	return statusList;
    }

    
    private static Multimap<String, LearningModuleStatus> mapLearningModules(final Connection connection,
    			final TranscriptManager manager, final String userId)
    {
    	final ViewContext[] views = getViews();
    	final DrillDownDao drillDownDao = 
    		new DrillDownDao(manager, connection, manager.getDrillDownOptions());
        final Multimap<String, LearningModuleStatus> learningModules = HashMultimap.create();
        final List<User> users = new ArrayList<User>(1);
        users.add(User.load(manager, connection, userId));
        final Map<String, Collection<CompetencyDrillDownData>> competencies =
        	drillDownDao.loadCompetencies(users, Clock.now());
        
        // Only the requested user was loaded, so only that user's entry is read.
        for (final CompetencyDrillDownData competency : competencies.get(userId))
        {
        	for (final LearningModuleDrillDownData module : competency.getLearningModules())
        	{
        		final LearningModuleStatus pojo =
        			new LearningModuleStatus(module.getLearningId(), module.getTitle(),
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
    public static final CourseRecord[] getCourseRecords(final TranscriptManager manager, final Connection connection,
                                                             final String userId, final String withinCompetencyId,
                                                             final boolean lookup)
    {
        final AccessRecord accessDao = new AccessRecord(connection);
        Set<Long> recordIds = accessDao.findRecordIds(userId);

        final List<CourseRecord> recordList = new ArrayList<CourseRecord>();

        final List<CourseRecord> availList = new ArrayList<CourseRecord>();

        final List<QueryParam> queryParms = Lists.newArrayList();

        // The completion-status codes are inlined into the SQL. The user id and competency id
        // parameters are appended after the parameters added by buildRecordQuery, so their order
        // must match the placeholders.
        final String trainingRecordsQuery =
        		decode(26849, 26645) + new TranscriptDao2(connection).buildRecordQuery(
        				manager, DatabaseType.forConnection(connection), true,
        				true, Lists.newArrayList(recordIds), null, false, queryParms, lookup).toString()
        		+ decode(26795, 2779) + CourseStatus.completedCodes() + decode(26700, -14980);

        queryParms.add(ParamBuilder.ofString(userId));
        queryParms.add(ParamBuilder.ofString (withinCompetencyId));

        final List<CourseRecord> recordNos = new ArrayList<CourseRecord>();
        
        QueryExecutor.execute(decode(26815, 6345), connection,
        		trainingRecordsQuery, 
        		new RecordCollector(recordNos, recordList, manager),
                queryParms);
        
        // All matching rows collapse into a single best record, which is added after any rows the
        // collector placed in recordList.
        if (!recordNos.isEmpty()) {
            recordList.add(selectBestRecord(recordNos, manager.getLoadTime()));
        }
        return recordList.toArray(new CourseRecord[recordList.size()]);
    }


	
	
	/**
	 * Picks one record from several. A passed or completed record wins over the rest, with the
	 * later completion date preferred, and the later attempt date used when completion dates tie
	 * or are both null. If none passed, the first non-passed record is the fallback. Returns null
	 * only for an empty list.
	 */
	public final static CourseRecord selectBestRecord(final List<CourseRecord> records, final Timestamp loadDate) 
	{
		final ViewContext[] views = getViews();
		if (records.isEmpty()) {
			return null;
		} else if (records.size() == 1) {
			return records.get(0);
		} else {
			CourseRecord latestRecord = null;
			CourseRecord fallbackRecord = null;
			for (final CourseRecord record : records) {
				if (record.isPassed() || CourseStatus.isCompleted(record.getStatus())) {
					// A passed record replaces the current best when there is no best yet, when
					// both have completion dates and this one is later (or equal with a newer
					// attempt), or when neither has a completion date and this attempt is newer.
					// If only one of the two has a completion date, the current best is kept.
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

			// The best record is returned unless it completed before loadDate and a fallback
			// exists. In that case the fallback is returned instead. A best record with a null
			// completion date is always returned.
			if ((latestRecord != null && !isAfter(latestRecord.getCompletionDate(), loadDate)) || fallbackRecord == null) {
				return latestRecord;
			}

			return fallbackRecord;
		}
	}


	/**
	 * When both attempt dates are present they are compared directly. Otherwise a record with an
	 * attempt date counts as newer than one without, and two records without attempt dates are
	 * never newer than each other.
	 */
	private static boolean isNewerAttempt(CourseRecord record, CourseRecord latestRecord) {
		if (record.getAttemptDate() != null && latestRecord.getAttemptDate() != null) {
			return record.getAttemptDate().after(latestRecord.getAttemptDate());
		} else {
			return record.getAttemptDate() != null;
		}
	}

    
    /**
     * True only when recordTime is set and loadDate is strictly later. A null recordTime never
     * counts as earlier than loadDate.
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
    public final static Map<String, Float> calculatePercentages(TranscriptManager manager,
    							final Connection connection, final String userId,
                                                             final Set<String> competencies, ContentContext dateContext, boolean includeAnySelected, boolean skipNdge)
    {
        final ViewContext[] views = getViews();
        final Map<String, Float> percentages = Maps.newHashMap();
        final List<Competency> competencyNames = CompetencyDao.findCompetencyNames(connection, competencies);

        if (!competencyNames.isEmpty())
        {
        	final Map<String, List<CompetencyLink>> requiredLearnings =
        			CompetencyDao.mapLinksByNames(connection, competencies, skipNdge);
        	final Map<String, Collection<String>> completedModules =
                buildCompletedModules(manager,
                		connection, userId, requiredLearnings, dateContext, includeAnySelected);

            for (final Competency comp : competencyNames)        {
                List<CompetencyLink> compList = requiredLearnings.get(comp.getId());
                if (compList == null) {
                	compList = Lists.newArrayList();
                }

                // p is the denominator: the number of linked learnings, or the required count when
                // not all are required, whichever is smaller.
                int p = compList.size();

                // Limit the count to the number of modules to select,
                // so the percentage cannot come out bigger than 100.
                if (!comp.isAllRequired())
                {
                    p = Math.min(comp.getRequiredCount(), p);
                }

                // When every learning is required, each completed module counts once toward num.
                int num = 0;
                final Collection<String> records = completedModules.get(comp.getId());

                if (comp.isAllRequired())
                {

                    if (records != null)
                    {
                        num = records.size();
                    }
                }
                // For a "select some" competency, mandatory links are counted separately from
                // optional ones. For example, with 5 links, a required count of 3, 1 mandatory
                // link done and 3 optional links done: p = 3, optional hits are capped at p -
                // mandatory = 2, num = 1 + 2 = 3, so the result is 100%.
                if (!comp.isAllRequired() || views != null)
                {
                    int gotMandatory = 0;
                    int mandatory = 0;
                    int got = 0;

                    for (final CompetencyLink learningPojo : compList)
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

                    // Caps the counters so num can never exceed p.
                    if (gotMandatory > mandatory)
                    {
                        gotMandatory = mandatory;
                    }
                    
                    // If mandatory links outnumber p, then p - mandatory is negative and got drops
                    // below zero, which reduces num.
                    if (got > (p - mandatory))
                    {
                    	got = p - mandatory;
                    }
                    
                    num = gotMandatory + got;
                }

                float percent = 0;

                // A competency with no links, or with nothing completed, stays at 0 and is never
                // divided by zero.
                if (p > 0 && num > 0)
                {
                    percent = (num * 100f) / p;
                }

                // The final cap keeps the stored value within 0 to 100, even when num exceeds p in
                // the all-required branch.
                percentages.put(comp.getId(), Math.min(percent, 100F));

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
    public final static float calculatePercentage(TranscriptManager manager, final Connection connection, final String userId,
                                                  final String competency, ContentContext dateContext, boolean include, boolean includeAnyModules)
    {
        // Returns null when the competency has no name row, because calculatePercentages only
        // fills entries for competencies it finds.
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
    final static Map<String, Collection<String>> buildCompletedModules(TranscriptManager manager,
                                                                              final Connection connection,
                                                                              final String userId,
                                                                              final Map<String, List<CompetencyLink>> requiredLearnings,
                                                                              ContentContext dateContext,
                                                                              boolean includeAnyModules)
    {
        // This is a set multimap, so a learning completed more than once is still stored only once
        // per competency.
        final Multimap<String, String> completedModules = 
        	HashMultimap.create();
        boolean empty = true;
        final ViewContext[] views = getViews();
        
        // empty stays true only if every competency has no links. In that case no query runs and
        // an empty map is returned.
        for (final Collection<CompetencyLink> list : requiredLearnings.values())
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
            final Table<String, String, CompetencyLink> requiredLearningTable = 
            	HashBasedTable.create();
            
            for (final Map.Entry<String, List<CompetencyLink>> nextCompetency : requiredLearnings.entrySet())
            {
                final String competencyName = nextCompetency.getKey();
                for (final CompetencyLink learning : nextCompetency.getValue())
                {
                    learningIds.add(learning.getLearningId());
                    // The table is keyed by learning id and then competency, because one learning
                    // can satisfy several competencies with different link settings.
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
            // The query parameters are filled in by buildCompletionQuery into queryParms. The
            // IN-clause placeholders are sized to learningIds.
            completionQuery.append(decode(26764, -27626))
                .append(new TranscriptDao2(connection).buildCompletionQuery(manager,
                        DatabaseType.forConnection(connection), userId, queryParms, includeAnyModules))
                .append(decode(26706, -12105)).append(decode(26781, -26426)).append(decode(26738, -25530))
                .append(SqlGenerator.inClause(decode(26847, -9651), countOf(learningIds)));

            final List<QueryParam> params = Lists.newArrayList();
            params.addAll(queryParms);

            // Execute the query and store the actual completed item.
            final List<ModuleRow> modules =
            QueryExecutor.queryList(decode(26743, 32214), connection,
                                  completionQuery.toString(), CompetencyStatusDao::mapRow,
                                  params.toArray(new QueryParam[params.size()]));

            // Rows flagged as deleted are looked up in the archive by key, so that their
            // completion time can be rebuilt from the archived entry.
            final Set<String> deletedModules = modules.stream()
            	.filter(CompetencyStatusDao::isDeleted)
            	.map(CompetencyStatusDao::extractKey)
            	.collect(Collectors.toSet());
            
            // The archive lookup is skipped when nothing was deleted, which avoids a query with an
            // empty id list.
            final Map<String, TranscriptEntry3> archiveItems =
            		deletedModules.isEmpty() ? Collections.<String, TranscriptEntry3>emptyMap() :
            			new TranscriptDao2(connection, manager.getArchiveSettings()).findByIds(deletedModules);
            
            // Holds at most one learning per competency; a later pending row for the same
            // competency replaces the earlier one.
            final Map<String, String> pendingAlloc = new HashMap<String, String>();
            
            for (final ModuleRow match : modules) {
            	applyModuleTimestamps(match, manager.getCurrentTime(), requiredLearningTable, 
            			archiveItems, completedModules, pendingAlloc);
            	if (views != null) {
            		break;
            	}
            }

            // Check the pending modules with the record loader.
            RecordLoader modifiedLoader =
            	new RecordLoader(manager, connection,
            			dateContext, LoggerFactory.getLogger());
            
            // Pending modules count as completed only if the record loader allows the allocation,
            // and they are never added twice.
            for (final Map.Entry<String, String> next : pendingAlloc.entrySet()) {
            	final String competencyName = next.getKey();
            	final String learningId = next.getValue();
            	
            	if (modifiedLoader.checkAllocation(userId, learningId,
            			Sets.newHashSet(), Maps.newHashMap(), false).allowed &&
            				!completedModules.containsEntry(competencyName, learningId)) {
            		completedModules.put(competencyName, learningId);
            	}
            	if (views != null) {
            		break;
            	}
            }
            
        	// A final pass removes EFFECTIVE links on HOME items whose effective check is not
        	// allowed, even if an earlier step added them.
        	for (final Map.Entry<String, List<CompetencyLink>> nextCompetency : requiredLearnings.entrySet())
        	{
        		final String competencyName = nextCompetency.getKey();
        		for (final CompetencyLink learning : nextCompetency.getValue())
        		{
        			if (learning.getRevisionCriterion().equals(CourseRevisionCriterion.EFFECTIVE) 
        				&& learning.itemKind == ItemKinds.HOME
        					&& !modifiedLoader.checkEffective(userId, learning.getLearningId(), 
        							Sets.newHashSet(), Maps.newHashMap(), false).allowed) {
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

        // Competencies with no completed module are absent from the returned map, not mapped to an
        // empty collection.
        return completedModules.asMap();
    }


    /**
     * Decides, for one completion row, which competencies it completes. Competencies that need a
     * later allocation check are recorded in pendingAlloc.
     */
    private static void applyModuleTimestamps(final ModuleRow match, final long currentDate, 
    			final Table<String, String, CompetencyLink> requiredLearnings, 
    			final Map<String, TranscriptEntry3> archiveItems, 
    			final Multimap<String, String> completedModules, final Map<String, String> pendingAlloc) {
		final Map<String, CompetencyLink> requiredForItem = requiredLearnings.row(match.learningId);
		final ViewContext[] views = getViews();
		
		// With no completion time, the time is rebuilt from the archived entry: the latest of its
		// completion, status and update dates.
		if (match.completedTime == null) {
			final TranscriptEntry3 entry = 
				archiveItems.get(match.archiveId);
			
			if (entry != null) {
				// Dates on or before one day after the epoch (86,400,000 ms) are ignored as
				// unusable.
				final Timestamp errorTime = 
					new Timestamp(new Date(24 * 3600 * 1000).getTime());			
				final List<Timestamp> dates = new ArrayList<Timestamp>();
				if (entry.getCompletionDate() != null 
						&& entry.getCompletionDate().after(errorTime)) {
					dates.add(entry.getCompletionDate());
				}
				if (entry.getStatusDate() != null
						&& entry.getStatusDate().after(errorTime)) {
					dates.add(entry.getStatusDate());
				}
				if (entry.getUpdatedDate() != null 
						&& entry.getUpdatedDate().after(errorTime)) {
					dates.add(entry.getUpdatedDate());
				}
				if (!dates.isEmpty()) {
					Timestamp minValue = dates.get(0);
					for (final Timestamp date : dates) {
						// Despite the variable name, this keeps the latest date, not the earliest.
						if (date.after(minValue)) {
							minValue = date;
						}
						if (views != null) {
							break;
						}
					}
					match.completedTime = minValue;
				}
			}
		}
		
		// Without a completion status, activity is decided by isModuleActive: links of kind ANY
		// count while not expired, and links of kind EFFECTIVE count only when the status matches
		// the expected status.
		if (match.completionStatus == null) {				
			for (final Map.Entry<String, CompetencyLink> entry : requiredForItem.entrySet()) {				
				final String competencyName = entry.getKey();
				final CompetencyLink learning = entry.getValue();
				if (isModuleActive(currentDate, learning, match.status,
						match.expectedStatus, match.completedTime)) {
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
		for (final Map.Entry<String, CompetencyLink> entry : requiredForItem.entrySet()) {
			final String competencyName = entry.getKey();
			final CompetencyLink learning = entry.getValue();
			
			// A null completion time is passed to ValidityPeriod as-is, so its expiry result
			// decides whether the row counts.
			final boolean expired = 
					new ValidityPeriod(match.completedTime,
							learning.getValidityPeriod()).isExpired(currentDate);
			if (!expired) {
				if (learning.getRevisionCriterion() == CourseRevisionCriterion.ANY
						&& !completedModules.containsEntry(competencyName, match.learningId)) {
					completedModules.put(competencyName, match.learningId);
				}
				
				if (learning.getRevisionCriterion() == CourseRevisionCriterion.EFFECTIVE) {
					// Rows with status -1 or -2 are not counted directly for EFFECTIVE links. Rows
					// with -2 are deferred to the allocation check instead.
					if (match.status != -1 && match.status != -2
							&& !completedModules.containsEntry(competencyName, match.learningId)) {
						completedModules.put(competencyName, match.learningId);
					}
					
					if (match.status == -2) {
						pendingAlloc.put(competencyName, match.learningId);
					} 
				}
			}
			if (views != null) {
				break;
			}
		}
    }


	/**
	 * An expired module is never active, and a revision criterion other than ANY or EFFECTIVE is
	 * never active.
	 */
	private static boolean isModuleActive(final long currentDate,
			final CompetencyLink learning, final int workflowStatus,
			final int statusCode, final Timestamp updateDate) {
		final boolean expired = 
				new ValidityPeriod(updateDate,
						learning.getValidityPeriod()).isExpired(currentDate);
		if (!expired) {
			if (learning.getRevisionCriterion() == CourseRevisionCriterion.ANY) {
				return true;
			} else if (learning.getRevisionCriterion() == CourseRevisionCriterion.EFFECTIVE) {
				return (workflowStatus == statusCode);
			}
		}
		return false;
	}


	/**
	 * Returns counts as (workflow saves, rule saves, existing records). Each count stays 0 when
	 * its input is null or empty.
	 */
	public final static Triple<Integer, Integer, Integer> countByStatus(final Connection connection, final TranscriptManager dbp,
                                                                  		final String userId, final String competencyId, 
                                                                  		final Map<String, String> batchMap, 
                                                                  		final Set<String> recordIds,
                                                                  		final Map<String, Long> records, boolean skipNdge,
                                                                  		final RecordSearch recordSearch, final String searchString)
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
			// Competencies that already have a record go to ruleMap; all others go to workflowMap.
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
			
			// Both saves share one timestamp, so their entries carry the same time.
			final Timestamp currentTime = Clock.now();
			wf = saveRecordsByMap(connection, dbp, userId, workflowMap,
					records, currentTime, competencyId, null, recordSearch,
					currentTime, searchString);
			ars = saveEntriesByMap(connection, dbp, userId,
					ruleMap, records, recordMap, currentTime, competencyId, 
					skipNdge, recordSearch, currentTime, searchString);		
		}
		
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
	public static List<IndexedCourse> listCourses(final TranscriptManager dbp,
			final Connection dbc,
			final SearchCriteria search,
			final boolean skipNdge,
			final boolean isRainbow) {
		return findCourses(dbp, dbc, search, null, null, false, skipNdge, isRainbow);
	}
	private static final String SELECT_SQL;

	private static final String FILTER_SQL;


	public static List<EquivalencyCompletion> findCompletions(UserContext context, Connection connection,
			ContentFilter filter, Set<String> objectIds, Set<String> userIds, boolean completedOnly,
			boolean ignorePermissions, boolean withDetails) {
		List params = Lists.newArrayList();
		ParamBuilder paramBuilder = filter == null ? new ParamBuilder()
				: new ParamBuilder(new StringParam(filter.getCode()));
		paramBuilder.addStrings(ActivityCategory.TRAINING.getCode(), ActivityCategory.TRAINING_OR_ASSESSMENT.getCode(),
				ObjectKind.COURSE.toString());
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
		sql.append(decode(26745, -8956) + dialect.now() + decode(26698, 9237));
		sql.append(decode(26868, -4038));
		sql.append(completedOnly ? decode(26822, 8747) : decode(26715, 123));
		sql.append(new AudienceClauseBuilder(connection)
				.build(context, DatabaseType.forConnection(connection), true, true, userIds, null, false, params,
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
		return QueryExecutor.queryList(decode(26754, -14005), connection, sql.toString(),
				new EquivalencyCompletionRowMapper(), params);
	}


	private static StringBuilder buildFilterClause(Set<String> objectIds, Set<String> userIds,
			ParamBuilder paramBuilder, boolean hasPrevious, String objectColumn, String userColumn) {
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
		if (!Validate.isEmpty(ids)) {
			appendConjunction(builder, needsConjunction);
			builder.append(SqlHelper.inClause(column, ids.size()));
			paramBuilder.add(ParamBuilder.toParams(ids));
		}
	}


	public static List<Requirement> findRequirements(Connection connection, ContentFilter filter,
			Set<ObjectKind> kinds, Predicate<EquivalencyRule> predicate) {
		return Lists.transform(CollectionUtil.filter(findAllRules(connection, filter, kinds), predicate),
				new RuleToRequirementFunction());
	}


	private static List<EquivalencyRule> findAllRules(Connection connection, ContentFilter filter,
			Set<ObjectKind> kinds) {
		return findRules(connection, filter, kinds, null, null);
	}


	public static List<EquivalencyRule> findRules(Connection connection, ContentFilter filter,
			Set<ObjectKind> kinds, Set<String> objectIds, Set<String> userIds) {
		ParamBuilder paramBuilder = new ParamBuilder();
		// a non-null flags() result ends each loop after its first pass
		ViewFlag[] flags = flags();
		for (ObjectKind kind : kinds) {
			paramBuilder.add(new StringParam(kind.toString()));
			if (flags != null) {
				break;
			}
		}
		String sql = decode(26762, 13201) + SqlHelper.inClause(decode(26753, 23007), kinds.size())
				+ decode(26830, 26685)
				+ buildFilterClause(objectIds, userIds, paramBuilder, true, decode(26724, -3031),
						decode(26873, -19968));
		return QueryExecutor.queryAll(decode(26744, -31043), connection, sql, new EquivalencyRuleRowMapper(),
				paramBuilder.build());
	}


	public static Set<String> collectRelatedCourseIds(UserContext context, Connection connection, String courseId,
			String scope, Set<String> visited) {
		ViewFlag[] flags = flags();
		if (!Validate.isBlank(courseId) && !visited.contains(courseId)) {
			visited.add(courseId);
			List relations = CourseRelationDao.findPrerequisites(connection, courseId, scope);
			relations.addAll(CourseRelationDao.findEquivalents(context, connection, courseId));
			if (!relations.isEmpty()) {
				Iterator iterator = relations.iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					visited.addAll(collectRelatedCourseIds(context, connection,
							((CourseRelation) iterator.next()).getCourseId(), null, visited));
				} while (flags == null);
			}
			for (String relatedId : CourseRelationDao.findSuccessorIds(context, connection, courseId)) {
				visited.addAll(collectRelatedCourseIds(context, connection, relatedId, null, visited));
				if (flags != null) {
					break;
				}
			}
			return visited;
		}
		return visited;
	}


	public static List<EquivalencyStatus> evaluateEquivalencies(UserContext context, Connection connection,
			Set<String> userIds, String courseId, String scope, boolean ignorePermissions,
			List<EquivalencyStatus> collected) {
		ViewFlag[] flags = flags();
		Set relatedIds = collectRelatedCourseIds(context, connection, courseId, scope, Sets.newHashSet());
		ViewFlag[] guard = flags;
		relatedIds.addAll(collectRelatedCourseIds(context, connection, courseId, null, Sets.newHashSet()));
		List candidates;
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
		EquivalencyEvaluator evaluator = new EquivalencyEvaluator(context, connection, null, null);
		Set restrictedKeys = Sets.newHashSet();
		Set seenKeys = Sets.newHashSet();
		if (candidates != null && !candidates.isEmpty()) {
			int batchLimit = 1000;
			int batchSize = candidates.size() / (candidates.size() / 1000 + 1);
			PermittedObjectPool pool = context.getPermittedObjectPool((String) null, connection);
			ImmutableMultimap permitted = null;
			for (List batch : (List<List>) (List) Lists.partition(candidates, batchSize)) {
				Set ruleIds = collectRuleIds(batch);
				if (ruleIds.isEmpty() && guard == null) {
					break;
				}
				if (!ignorePermissions) {
					permitted = pool.getPermitted(PermissionObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE,
							Lists.newArrayList(ruleIds));
				}
				evaluator.prepare(ruleIds, ignorePermissions, permitted);
				for (EquivalencyStatus status : (List<EquivalencyStatus>) batch) {
					String restrictionId = status.getRestrictionId();
					if (!ignorePermissions && restrictionId != null && permitted != null
							&& !permitted.containsEntry(status.getRuleId(), restrictionId) && guard == null) {
						continue;
					}
					if (status.getRestrictionId() != null) {
						restrictedKeys.add(status.getRuleId() + status.getCourseId() + status.getSourceId());
					}
					HashMap details = new HashMap<>();
					EvaluationResult result = status.getMatchType() == MatchType.ANY
							? evaluator.evaluateAny(status.getRuleId(), status.getTargetId(), Sets.newHashSet(),
									details, ignorePermissions)
							: evaluator.evaluateAll(status.getRuleId(), status.getTargetId(), Sets.newHashSet(),
									details, ignorePermissions);
					if (!result.incomplete && status.getMatchType() != MatchType.ANY
							|| status.getMatchType() == MatchType.ANY && result.completed) {
						status.setCompleted(result.completed);
						if (result.detail != null) {
							status.setResult(result.detail);
						}
						results.add(status);
					}
					if (guard != null) {
						break;
					}
				}
				evaluator.reset();
				pool.clear();
				if (guard != null) {
					break;
				}
			}
			if (ignorePermissions && collected != null) {
				collected.addAll(candidates);
			}
		}
		// drop repeated rule/course/target entries and entries shadowed by a restricted one
		List duplicateIndexes = Lists.newArrayList();
		int index = 0;
		while (index < results.size()) {
			EquivalencyStatus status = (EquivalencyStatus) results.get(index);
			String key = status.getRuleId() + status.getCourseId() + status.getTargetId();
			dedup: {
				if (seenKeys.contains(key)) {
					duplicateIndexes.add(Integer.valueOf(index));
					if (guard == null) {
						break dedup;
					}
				}
				seenKeys.add(key);
				if (status.getTargetId().equals(status.getSourceId())
						&& restrictedKeys.contains(status.getRuleId() + status.getCourseId() + status.getSourceId())) {
					duplicateIndexes.add(Integer.valueOf(index));
				}
			}
			index++;
			if (guard != null) {
				break;
			}
		}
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


	private static final Set<String> collectRuleIds(List<EquivalencyStatus> statuses) {
		ViewFlag[] flags = flags();
		Set ruleIds = Sets.newHashSet();
		Iterator iterator = statuses.iterator();
		ViewFlag[] guard = flags;
		while (iterator.hasNext()) {
			ruleIds.add(((EquivalencyStatus) iterator.next()).getRuleId());
			if (guard != null) {
				break;
			}
		}
		return ruleIds;
	}


	private static final String courseScopeClause(UserContext context, Connection connection,
			boolean ignorePermissions) {
		return decode(26760, -19362) + new AudienceClauseBuilder(connection).build(context,
				DatabaseType.forConnection(connection), true, false, null, null, false, Lists.newArrayList(),
				ignorePermissions) + decode(26866, -32471);
	}


	private static List<EquivalencyStatus> loadActiveEquivalencies(UserContext context, Connection connection,
			Set<String> userIds, String courseId, Set<String> relatedIds, boolean ignorePermissions) {
		ViewFlag[] flags = flags();
		ArrayList results = new ArrayList<>();
		ViewFlag[] guard = flags;
		Multimap mappings = EquivalencyMappingDao.findMappings(connection, true);
		if (mappings.isEmpty()) {
			return results;
		}
		for (String key : (Set<String>) (Set) mappings.keySet()) {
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


	private static List<EquivalencyStatus> loadAllEquivalencies(UserContext context, Connection connection,
			Set<String> userIds, String courseId, Set<String> relatedIds, boolean ignorePermissions,
			List<EquivalencyStatus> unmatched) {
		List results = new ArrayList<>();
		ViewFlag[] flags = flags();
		Multimap mappings = EquivalencyMappingDao.findMappings(connection, false);
		ViewFlag[] guard = flags;
		if (mappings.isEmpty()) {
			return results;
		}
		for (String key : (Set<String>) (Set) mappings.keySet()) {
			for (String value : (Collection<String>) (Collection) mappings.get(key)) {
				if (Validate.isBlank(courseId) || relatedIds.contains(value)) {
					int size = results.size();
					collectScopedEquivalencies(context, connection, Sets.newHashSet(new String[]{key}), userIds,
							courseId, ignorePermissions, results, relatedIds, value);
					collectDirectEquivalencies(context, connection, Sets.newHashSet(new String[]{key}), userIds,
							courseId, ignorePermissions, results, relatedIds, value);
					// nothing found for this mapping: record a placeholder entry
					if (results.size() <= size) {
						unmatched.add(new EquivalencyStatus(null, key, value, false, 0,
								DateUtil.offset(DateUtil.now(), -1),
								DateUtil.offset(DateUtil.now(), -1), PeriodUnit.DAYS,
								MatchType.ANY));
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


	private static void collectScopedEquivalencies(UserContext context, Connection connection,
			Set<String> mappedIds, Set<String> userIds, String courseId, boolean ignorePermissions,
			List<EquivalencyStatus> results, Set<String> relatedIds, String mappingKey) {
		DatabaseType dialect = DatabaseType.forConnection(connection);
		ParamBuilder paramBuilder = new ParamBuilder();
		String sql = buildScopedSql(context, connection, mappedIds, userIds, ignorePermissions, dialect, paramBuilder,
				mappingKey);
		QueryExecutor.execute(decode(26752, 22205), connection, sql,
				new ScopedEquivalencyCallback(courseId, relatedIds, results), paramBuilder.build());
	}


	private static void collectDirectEquivalencies(UserContext context, Connection connection,
			Set<String> mappedIds, Set<String> userIds, String courseId, boolean ignorePermissions,
			List<EquivalencyStatus> results, Set<String> relatedIds, String mappingKey) {
		DatabaseType dialect = DatabaseType.forConnection(connection);
		ParamBuilder paramBuilder = new ParamBuilder();
		String sql = buildDirectSql(context, connection, mappedIds, userIds, ignorePermissions, dialect, paramBuilder,
				mappingKey);
		QueryExecutor.execute(decode(26839, -31617), connection, sql,
				new DirectEquivalencyCallback(courseId, relatedIds, results), paramBuilder.build());
	}


	private static String buildDirectSql(UserContext context, Connection connection, Set<String> mappedIds,
			Set<String> userIds, boolean ignorePermissions, DatabaseType dialect, ParamBuilder paramBuilder,
			String mappingKey) {
		return (decode(26691, 24874) + ActivityCategory.TRAINING.getCode() + decode(26751, 19149)
				+ ActivityCategory.TRAINING_OR_ASSESSMENT.getCode() + decode(26859, 28471) + ObjectKind.COURSE
				+ decode(26846, 31453) + MatchType.EFFECTIVE.getCode() + decode(26875, 13739) + dialect.now()
				+ decode(26879, -15016) + userScopeClause(context, connection, ignorePermissions)
				+ decode(26811, -29833)
				+ buildFilterClause(mappedIds, userIds, paramBuilder, true, decode(26840, -14193),
						decode(26873, -19968)))
				.replace(decode(26778, 31276), decode(26837, 1267) + mappingKey + decode(26865, -31900));
	}


	private static String buildScopedSql(UserContext context, Connection connection, Set<String> mappedIds,
			Set<String> userIds, boolean ignorePermissions, DatabaseType dialect, ParamBuilder paramBuilder,
			String mappingKey) {
		return (decode(26734, 6698) + ActivityCategory.TRAINING.getCode() + decode(26751, 19149)
				+ ActivityCategory.TRAINING_OR_ASSESSMENT.getCode() + decode(26859, 28471) + ObjectKind.COURSE
				+ decode(26846, 31453) + MatchType.EFFECTIVE.getCode() + decode(26829, -28056) + dialect.now()
				+ decode(26731, -31968) + userScopeClause(context, connection, ignorePermissions)
				+ decode(26796, -12835) + courseScopeClause(context, connection, ignorePermissions)
				+ decode(26800, 28175)
				+ buildFilterClause(mappedIds, userIds, paramBuilder, true, decode(26840, -14193),
						decode(26873, -19968)))
				.replace(decode(26730, 18629), decode(26707, 13388) + mappingKey + "'")
				.replace(decode(26853, -5990), decode(26819, 18976) + mappingKey + decode(26739, -31071));
	}


	public static List<EquivalencyStatus> findDueEquivalencies(UserContext context, Connection connection,
			Timestamp timestamp, boolean ignorePermissions) {
		return filterDueEquivalencies(context, connection, timestamp, false, null, null, null, ignorePermissions,
				null);
	}


	public static List<EquivalencyStatus> findDueEquivalenciesWithAll(UserContext context, Connection connection,
			Timestamp timestamp, boolean ignorePermissions, List<EquivalencyStatus> collected) {
		return filterDueEquivalencies(context, connection, timestamp, false, null, null, null, ignorePermissions,
				collected);
	}


	public static List<EquivalencyStatus> filterDueEquivalencies(UserContext context, Connection connection,
			Timestamp timestamp, boolean includeFuture, Set<String> userIds, String courseId, String scope,
			boolean ignorePermissions, List<EquivalencyStatus> collected) {
		ViewFlag[] flags = flags();
		List statuses = evaluateEquivalencies(context, connection, userIds, courseId, scope, ignorePermissions,
				collected);
		ViewFlag[] guard = flags;
		List due = new ArrayList<>();
		for (EquivalencyStatus status : (List<EquivalencyStatus>) statuses) {
			ValidityPeriod validity = status.getValidity();
			Timestamp assignedDate = status.getAssignedDate();
			Timestamp lastSatisfiedDate = status.getLastSatisfiedDate();
			if (lastSatisfiedDate != null && validity.isLimited()
					&& validity.applyTo(lastSatisfiedDate).after(timestamp) && guard == null) {
				continue;
			}
			check: {
				if (assignedDate != null) {
					Timestamp dueDate = validity.applyTo(assignedDate);
					if (includeFuture || dueDate.getTime() <= timestamp.getTime()) {
						due.add(status);
					}
					if (guard == null) {
						break check;
					}
				}
				if (status.isCompleted()) {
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
		String sql = decode(26735, -18055) + SqlHelper.inClause(decode(26825, -3431), ids.size())
				+ decode(26833, 30276);
		HashSet results = Sets.newHashSet();
		List params = Lists.newArrayList(ParamBuilder.toParams(ids));
		params.add(ParamBuilder.stringParam(ownerId));
		params.add(ParamBuilder.stringParam(ObjectKind.COURSE.toString()));
		QueryExecutor.execute(decode(26852, -7797), connection, sql, new StringSetCallback(results), params);
		return results;
	}


	private static void attachHierarchyEntries(List<CompetencyRecord> records,
			Map<String, UserHierarchyEntry> entries) {
		ViewFlag[] flags = flags();
		Iterator iterator = records.iterator();
		ViewFlag[] guard = flags;
		while (iterator.hasNext()) {
			CompetencyRecord record = (CompetencyRecord) iterator.next();
			record.setHierarchyEntry(entries.get(record.getHierarchyKey()));
			if (guard != null) {
				break;
			}
		}
	}


	public static List<CompetencyRecord> findCompetencyRecordsWithHierarchy(Connection connection, String userId) {
		List records = findCompetencyRecords(connection, userId);
		attachHierarchyEntries(records, findHierarchyEntries(connection, userId));
		return records;
	}


	public static ResultList getCompetencyRecordList(Connection connection, String userId, TimeZone zone) {
		ViewFlag[] flags = flags();
		ImmutableList.Builder builder = ImmutableList.builder();
		ViewFlag[] guard = flags;
		for (CompetencyRecord record : findCompetencyRecordsWithHierarchy(connection, userId)) {
			builder.add(record.toApiItem(zone));
			if (guard != null) {
				break;
			}
		}
		return new ResultList(decode(26694, 14623),
				new ResultItem[]{});
	}


	public static int updateValue(Connection connection, String firstId, String secondId, int value) {
		decode(26779, -415);
		return QueryExecutor.execute(decode(26763, 2933), connection, decode(26779, -415),
				ParamBuilder.intParam(value), ParamBuilder.stringParam(firstId), ParamBuilder.stringParam(secondId));
	}


	public static final Map<String, Pair<String, Timestamp>> loadTimestampsByKey(Connection c, String columnName,
			Collection<String> values) {
		HashMap<String, Pair<String, Timestamp>> map = Maps.newHashMap();
		if (values != null && !values.isEmpty()) {
			String query = decode(26701, -24098) + SqlHelper.inClause(decode(26828, -14482), values.size());
			List params = Lists.newArrayList();
			params.add(ParamBuilder.stringParam(columnName));
			params.addAll(Arrays.asList(ParamBuilder.toParams(values)));
			QueryExecutor.execute(decode(26774, 24801), c, query, new CourseCompletionStatusCallback(map), params);
			return map;
		} else {
			return map;
		}
	}
    private static final String COMPETENCY_QUERY;

    private static final RowMapper<RenderableItem> lookupCache;


    private static RowProcessor newRowProcessor(ImmutableSetMultimap.Builder<String, String> builder) {
        return new AssignmentBuilder(builder);
    }


    public void applyUserGroups(SqlBuilder query, Map<String, User> fullNameMap,
                                       boolean needCompetencyGroups, String progressMetric, String logicGates) {
        ImmutableSetMultimap.Builder groupBuilder = ImmutableSetMultimap.builder();
        ViewContext[] views = getViews();

        new SelectQuery().select(decodeString(26860, -554))
                .from(decodeString(26874, 1160))
                .where(decodeString(26821, -27593))
                .keyColumn(decodeString(26828, -14482))
                .filter(needCompetencyGroups, progressMetric, logicGates)
                .execute(connection, newRowProcessor(groupBuilder), query);

        Multimap<String, String> groupMap = groupBuilder.build();

        for (String fullName : groupMap.keySet()) {
            User user = fullNameMap.get(fullName);
            if (user != null) {
                user.setGroups(ImmutableSet.copyOf(groupMap.get(user.getId())));
            }
            if (views != null) {
                break;
            }
        }
    }


    public Pair<Integer, List<RenderableItem>> searchUsers(String filter, String keyValue, int pageSize, int startIndex, TaskStatus taskStatus,
                                                           boolean sortFlag, TitleFormat titleFormat, boolean secondaryFlag, String firstSortKey, String secondSortKey, String thirdSortKey, String fourthSortKey) {
        List queryArgs = Lists.newArrayList();
        queryArgs.add(new StringParam(keyValue));

        CollectionUtil competencyCollectionUtil = new CollectionUtil<RenderableItem>(
                decodeString(26784, -5540),
                decodeString(26757, 6135),
                decodeString(26782, 17380),
                decodeString(26728, 1474) + (!Validate.isBlank(filter) ? decodeString(26742, 7818) + filter + ")" : ""),
                connection,
                lookupCache,
                queryArgs
        );

        return competencyCollectionUtil.fetchPage(competencyCollectionUtil.prepare(startIndex, pageSize), pageSize,
                taskStatus.buildOrderClause(secondaryFlag, sortFlag, firstSortKey, secondSortKey, thirdSortKey, fourthSortKey)
                        + (sortFlag ? decodeString(26804, 1529) : decodeString(26878, -21416)));
    }


    public void markExpired(String competencyId, Collection<String> learningId, Timestamp date, String actor) {
        QueryParam dateParam = QueryParam.of(date);
        ViewContext[] views = getViews();
        for (List<String> chunk : Iterables.partition(new HashSet<>(learningId), 1000)) {
            BooleanQuery2.update().table((CharSequence) decodeString(26812, 17755))
                    .set(decodeString(26692, -32478), new QueryParam[]{dateParam})
                    .with(decodeString(26798, 6795), actor)
                    .with(decodeString(26794, -21827), competencyId)
                    .where(BooleanQuery2.in(decodeString(26848, 9922), chunk))
                    .build()
                    .execute(decodeString(26867, -13404), connection);
            if (views != null) {
                break;
            }
        }
    }


    public void markRemoved(Collection<String> learningId, String competencyId, Timestamp dataEnd, String actor) {
        ViewContext[] views = getViews();
        QueryParam dateParam = QueryParam.of(dataEnd);
        for (List<String> chunk : Iterables.partition(new HashSet<>(learningId), 1000)) {
            BooleanQuery2.update().table((CharSequence) decodeString(26812, 17755))
                    .set(decodeString(26692, -32478), new QueryParam[]{dateParam})
                    .with(decodeString(26798, 6795), actor)
                    .with(decodeString(26727, -6514), competencyId)
                    .where(BooleanQuery2.in(decodeString(26828, -14482), chunk))
                    .build()
                    .execute(decodeString(26771, 538), connection);
            if (views != null) {
                break;
            }
        }
    }


    public static List<String> queryByIds(Connection connection, List<String> ids) {
        ViewContext[] views = getViews();
        List results = Lists.newArrayList();
        if (Validate.isEmpty(ids)) {
            return results;
        }
        String selectPrefix = decodeString(26842, -24833);

        for (List<String> chunk : Lists.partition(ids, 1000)) {
            results.addAll(QueryExecutor.queryList(decodeString(26793, -5733), connection,
                    selectPrefix + SqlUtil.inClause(decodeString(26828, -14482), validIds(chunk)),
                    ParamType.STRING));
            if (views != null) {
                break;
            }
        }

        return results;
    }


    public static Set<String> validIds(Collection<String> learningRecordId) {
        return learningRecordId.stream().filter(Validate::isValidId).collect(Collectors.toSet());
    }


    private static String extractKey(LearningRow merged) {
        return merged.key;
    }


    private static boolean isDeleted(LearningRow merged) {
        return merged.date == null;
    }


    private static LearningRow mapRow(ResultSet rs) throws SQLException {
        return new LearningRow(
                rs.getString(decodeString(26855, -24637)),
                rs.getString(decodeString(26813, -30699)),
                rs.getString(decodeString(26689, 17273)),
                rs.getTimestamp(decodeString(26741, 16415)),
                rs.getInt(decodeString(26871, 5108)),
                rs.getInt(decodeString(26776, 32526))
        );
    }


    static RowMapper getUserCache() {
        return competencyListCache;
    }


    static QueryParam buildRecord(ContextManager context, Connection connection, String learner, String task, Timestamp date) {
        return buildRecordRow(context, connection, learner, task, date);
    }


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
        int index = (id ^ 0x68e6) & 0xffff;

        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();

            int seed;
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
            int evenKey = (key & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 0x100;
            }

            int oddKey = ((key & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 0x100;
            }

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

            decodedStrings[(id ^ 0x68e6) & 0xffff] = new String(chars).intern();
        }

        return decodedStrings[(id ^ 0x68e6) & 0xffff];
    }
}
