package com.lorlator.dao.jobprofile;

import com.google.common.collect.Collections2;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.ItemKinds;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.search.SearchCriteria;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User2;
import com.lorlator.core.ContentContext;
import com.lorlator.core.TranscriptManager;
import com.lorlator.core.indexing.IndexedCourse;
import com.lorlator.core.indexing.RecordLoader;
import com.lorlator.core.indexing.ValidityPeriod;
import com.lorlator.dao.SqlGenerator;
import com.lorlator.dao.appl.access.AccessRecord;
import com.lorlator.dao.appl.drilldown.DrillDownDao;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.db.Clock2;
import com.lorlator.db.CriteriaBuilder;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.lorlator.s.compare.Comparison;
import com.lorlator.s.compare.Competency;
import com.lorlator.model.compare.CompetencyAssignment;
import com.lorlator.model.compare.CompetencyStatus;
import com.lorlator.model.compare.CourseRecord;
import com.lorlator.s.compare.CourseRevisionCriterion;
import com.lorlator.model.compare.LearningModuleStatus;
import com.lorlator.model.compare.RecordSearch;
import com.lorlator.plan.model.CompetencyPlanEntry;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.ComparatorFactory;
import com.lorlator.util.FilterUtils;
import com.lorlator.util.Pair;
import com.lorlator.util.Triple;
import com.lorlator.util.logging.LogManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Data access for the competency statuses of users and their completion percentages.
 */
public class CompetencyStatusDao
{
    private static final String LEARNING_QUERY_JOIN;

    private static final String ENROLLMENT_QUERY;

    private static final String MODULE_QUERY;

    private static final String LEARNING_QUERY;

    private static final String STATUS_QUERY;

    private static final RowMapper<CompetencyAssignment> assignmentRowMapper;

    private Connection connection;

    private static final RowMapper<CompetencyPlanEntry> competencyListCache;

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
                BoolStrings.valueOf(true), BoolStrings.valueOf(true), userId }));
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
        final List<User2> users = new ArrayList<User2>(1);
        users.add(User2.load(manager, connection, userId));
        final Map<String, Collection<CompetencyDrillDownData>> competencies =
        	drillDownDao.loadCompetencies(users, Clock2.now());
        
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
        				manager, CriteriaBuilder.forConnection(connection), true,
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
                        CriteriaBuilder.forConnection(connection), userId, queryParms, includeAnyModules))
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
            			dateContext, LogManager.getLogger());
            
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
			final Timestamp currentTime = Clock2.now();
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

}
