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

}
