package com.lorlator.dao.competency;

import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.LearningObjectData;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache.CacheScope;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.options.ProfileOptions;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.catalog.EmptyProfileCatalog;
import com.lorlator.catalog.ProfileCatalog;
import com.lorlator.core.AppContext;
import com.lorlator.core.RequestContext;
import com.lorlator.core.notify.RangeBound;
import com.lorlator.core.notify.RangeBounds;
import com.lorlator.dao.KeyValueDao;
import com.lorlator.dao.competency.RecordIdDao;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.db.Clock;
import com.lorlator.db.LookupMode;
import com.lorlator.db.Query2;
import com.lorlator.db.QueryParam;
import com.lorlator.db.Stats;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.ResultSetExtractors;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.ActionType;
import com.lorlator.persistence.DataAccess;
import com.lorlator.reminder.mail.MailRecord;
import com.lorlator.tx.comp.CompetencyRecord;
import com.lorlator.tx.comp.jobprofile.JobProfileBrowser;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

// Data access for job profiles: looking up, listing, counting, linking, renaming and
// updating job profile records.
public class JobProfileDao {
    public static final ProfileSettings DEFAULT_PROFILE;
    private static final String baseQuery;
    private static final String idQuery;
    private static final String listQuery;
	private static final String joinQuery;
    private final Connection connection;

    public JobProfileDao(Connection connection) {
		this.connection = connection;
	}

	public boolean exists( String profileID ) {
		Stats.DaoStats.existsCalls.incrementAndGet();
		return new Query2( decodeString( 10784, 31742), decodeString( 10995, 7783),
				QueryParam.of( profileID)).query( connection,
						ResultSetExtractors.HAS_NEXT).booleanValue();
	}
	
    public static final MailRecord findFirst( Connection connection, String value)
    {
        List<MailRecord> records= findAllByNames( connection, Lists.newArrayList( value ));
        if( Validate.isEmpty( records )) {
			return null;
		}
        
        return records.get(0);
    }

    public static Map<String, List<MailRecord>> findGroupedByKey( Connection connection, String name, Set<RangeBounds> requestedSlots, PermissionChecker permissions) {
		Map<String, List<MailRecord>> result= Maps.newHashMap();
		Set<String> slotIds= new HashSet<String> ();
		// Every requested range is cast to RangeBound to read its key, so any other RangeBounds
		// implementation in the set fails here with a ClassCastException. Duplicate keys collapse
		// in the set, so the IN clause below gets one placeholder per distinct key.
		for( RangeBounds range: requestedSlots) {
			slotIds.add( ((RangeBound) range).getKey());
		}
		
		StringBuffer queryBuf = new StringBuffer();
		queryBuf.append( decodeString( 10792, 32512)).append( decodeString( 10884, -32414)).append( decodeString( 10767, 17251)).append( decodeString( 10934, 1003)).append( decodeString( 10772, -11761)).append( decodeString( 10890, 3849))
				.append( decodeString( 10917, -29814)).append( decodeString( 10889, -19347)).append( decodeString( 10793, 8641)).append( decodeString( 10906, 23621)).append( decodeString( 10942, 3068))
				.append( decodeString( 11000, 5706)).append( decodeString( 11007, -10425) + ObjectType.JOB_PROFILE.code() + decodeString( 10955, -11118));
		// The key filter is appended only when slots were requested; with an empty set no IN
		// clause is added and the slot id list bound below is empty.
		if( !requestedSlots.isEmpty()) {
			queryBuf.append( decodeString( 10984, -29303) + RecordIdDao.inClause( decodeString( 10911, 14215), slotIds.size()));
		}
		final ProfileRowMapper mapper= new ProfileRowMapper();
		QueryRunner.query( decodeString( 10779, 23722), connection, queryBuf.toString(), new GroupRowHandler( slotIds, permissions, connection, result, mapper), ParamBuilder.ofStrings( slotIds));
		// Details are attached once across all grouped lists, after the row handler has filled the
		// map, instead of once per group.
		attachDetails( connection, ImmutableMultiset.copyOf( Iterables.concat( result.values())));
		return result;
	}
	
    public static Integer countByName( Connection connection, String value) {
		String query= decodeString( 10798, -11142);
		return QueryRunner.queryForObject( decodeString( 11003, -10296), connection, query, LookupMode.INTEGER, QueryParam.of(value));
	}
	
    public static boolean canViewCatalog( int catalogId, PermissionChecker permissionChecker, Connection connection) {
		boolean isCatalog= JobProfileBrowser.CATALOG_ID.intValue() == catalogId;
		AccessFlags flags= permissionChecker.getAccess( connection, PermissionChecker.keyFor( ObjectType.JOB_PROFILE_CATALOG, catalogId), ObjectType.JOB_PROFILE_CATALOG);
		return isCatalog || flags.grantsRead();
	}
	
    public static final List<MailRecord> findAllByNames( Connection connection, Collection<String> names) {
		Stats.DaoStats.findByNamesCalls.incrementAndGet();
		List<MailRecord> result = Lists.newArrayList();
		// Names are queried in batches of 1000 so that no single IN clause grows past that many
		// bind parameters; an input of 2500 names runs three queries of 1000, 1000 and 500, and
		// their rows are appended in batch order.
		for( List<String> namePartition: Lists.partition( Lists.newArrayList( names), 1000)) {
			String query = listQuery + decodeString( 10920, -9016) + RecordIdDao.inClause( decodeString( 10759, 8166), namePartition.size());
			result.addAll(QueryRunner.queryForList( decodeString( 10965, -23565), connection, query, new NameRowMapper(), ParamBuilder.ofStrings( namePartition)));
		}
		// Details and item names are attached only when at least one row came back, so an empty or
		// all-unknown name list issues no follow-up queries and returns an empty, mutable list.
		if( result != null && result.size() > 0) {
			Stats.DaoStats.rowsLoaded.addAndGet( result.size());
			attachDetails( connection, result);
            resolveItemNames( connection, result);
        }
		return result;
	}

    public static final List<MailRecord> findAllByIds( Connection connection, Collection<String> ids) {
        List<MailRecord> result = Lists.newLinkedList();
        // A null or empty id collection returns an empty list without touching the database or the
        // call counter; an IN clause with zero placeholders is never built.
        if( ids == null || ids.isEmpty()) {
			return result;
		}

        Stats.DaoStats.findCalls.incrementAndGet();
        String query = baseQuery + decodeString( 10920, -9016) + RecordIdDao.inClause( decodeString( 11006, -16751), ids.size()) + decodeString( 10969, 1834);
        result= QueryRunner.queryForList( decodeString( 10782, 27337), connection, query, new ProfileRowMapper(), ParamBuilder.ofStrings( ids));

        // The extractor's result is tested for null before its size is counted and details are
        // attached; when it is null, null is returned to the caller rather than the empty linked
        // list created above.
        if( result != null) {
			Stats.DaoStats.rowsLoaded.addAndGet( result.size());
			attachDetails( connection, result);
        }

        return result;
    }

    public static final boolean replaceAll(Connection connection, String[] profileIds, DataAccess dataAccess, ProfileOptions profileOptions, PermittedObjectPool ruleCentral, CacheScope cacheScope)
    {
    	// The same id array is bound in every statement below, so each IN clause is sized to
    	// count. An empty array yields IN clauses with no placeholders.
    	int count= profileIds.length;
		Map<String, String> names= new HashMap<String, String>();
		QueryParam[] linkParams= new QueryParam[count];
		for( int i= 0; i < count; i++) {
			linkParams[i]= QueryParam.of( profileIds[i]);
			// Names are read before any row is removed, because the audit entries written at the
			// end need them and the rows are gone by then.
			names.put( profileIds[i], lookupName( connection, profileIds[i]));
		}
		JobProfileLanguageManager languageMgr= new JobProfileLanguageManager( connection, null, ruleCentral, cacheScope, profileOptions);
		// Language data is deleted before the profile tables. A failure there is rethrown
		// unchecked, which stops the method before any table delete runs.
		try {
			languageMgr.delete( profileIds);
		}
		catch( MessageException mex) {
			Throwables.propagate( mex);
		}
		new UserDao( connection).execute( decodeString( 10927, -6667) + RecordIdDao.inClause( decodeString( 10883, 3306), count), new ParamBuilder( linkParams));
		QueryRunner.update( decodeString( 10770, 209), connection, decodeString( 10903, -9104) + RecordIdDao.inClause( decodeString( 10973, -13698), count), linkParams);
		QueryRunner.update( decodeString( 10929, -27962), connection, decodeString( 10999, 26045) + RecordIdDao.inClause( decodeString( 10993, 26495), count), linkParams);
		QueryRunner.update( decodeString( 10974, -6327), connection, decodeString( 10970, 11218) + RecordIdDao.inClause( decodeString( 10993, 26495), count), linkParams);
		QueryRunner.update( decodeString( 10900, -18210), connection, decodeString( 10910, 32591) + RecordIdDao.inClause( decodeString( 10993, 26495), count), linkParams);
		QueryRunner.update( decodeString( 10796, 1980), connection, decodeString( 10963, -29205) + RecordIdDao.inClause( decodeString( 10973, -13698), count), linkParams);
		QueryRunner.update( decodeString( 10994, 18781), connection, decodeString( 10891, 25433) + RecordIdDao.inClause( decodeString( 10883, 3306), count), linkParams);
		// Audit logging is optional; with null access the rows are still deleted. The method
		// returns true on every path that does not throw.
		if( dataAccess != null) {
			for( int index= 0; index < count; index++) {
				dataAccess.logDelete( connection, ActionType.JOB_PROFILE, profileIds[index], decodeString( 10901, -16008) + names.get( profileIds[index]) + "'");
			}
		}
		return true;
	}

    /**
     * Links each item that is not yet linked to the key and returns the number
     * of links added.
     */
	public static int insertMissing( Connection connection, String key, Collection<String> items) {
		int inserted= 0;
		// The already-linked items for the key are read in one query, and each missing item is
		// inserted with its own statement. Duplicates within items are not filtered against each
		// other, so an item listed twice and not yet linked is inserted twice and counted twice.
		if( !items.isEmpty()) {
			Set<String> existing= new HashSet<String>();
			QueryRunner.query( decodeString( 10932, -3827), connection, decodeString( 10907, 16213), new KnownKeysCollector( existing), QueryParam.of( key));
			for( String item: items) {
				if( !existing.contains( item)) {
					QueryRunner.update( decodeString( 10966, -5303), connection, decodeString( 10935, -14222), QueryParam.of( key), QueryParam.of( item));
					inserted++;
				}
			}
		}
		return inserted;
	}

	public static int insert( Connection connection, String jobName, Column column, boolean active)
    {
        int inserted = 0;
        // Nothing is written when the job name or competency id is null, empty or whitespace, and
        // 0 is returned; otherwise exactly one row is inserted and 1 is returned, whatever the
        // update count was.
        if( StringUtils.isNotBlank( jobName) && StringUtils.isNotBlank(column.competencyId)) {
            QueryRunner.update( decodeString( 10781, 22127), connection, decodeString( 10753, 9810), QueryParam.of( jobName), QueryParam.of( column.competencyId),
                    QueryParam.of( column.levelId), QueryParam.of( Values.booleanToText( active)), QueryParam.of( column.weight),
                    QueryParam.of( column.comments));
            inserted++;
        }
        return inserted;
    }

	public static final void updateName( Connection connection, String profileId, String code)
    {
        QueryRunner.update( decodeString( 10944, -6855), connection, decodeString( 11004, -9965), QueryParam.of( code), QueryParam.of( profileId));
    }

    @Deprecated
	public static final void linkTo( Connection connection, String profileId, String setName, DataAccess access)
    {
        new JobProfileDao( connection).linkAll( profileId, Collections.singleton( setName), access);
    }

	public int linkAll( String name, Collection<String> referenceList, DataAccess access) {
		// An empty reference list returns 0 without running an update, since an empty IN list
		// cannot be built.
		if( referenceList.isEmpty()) {
			return 0;
		}
		int updated = 0;
		updated += Query2.builder().append( (CharSequence) decodeString( 10915, 2228))
				.append( decodeString( 10975, 12846), new QueryParam[]{ QueryParam.of( name)}).append( (CharSequence) decodeString( 10920, -9016))
				.append( Query2.inList( decodeString( 10888, 7911), referenceList)).append( decodeString( 10761, -8354)).execute( connection);

        // The change log records the whole reference collection as text, and only when access is
        // given.
        if( access != null) {
			access.logChange( connection, ActionType.JOB_PROFILE, name, decodeString( 10960, -25594) + referenceList);
		}
		return updated;
	}

    public static final void linkByCode( Connection connection, String profileId, String profileCode )
    {
        String code = CodeDao.resolve( connection, profileCode);
        updateName( connection, profileId, code);
    }

	public static final String getValue(Connection connection, String profileId, String keyName)
    {
        return KeyValueDao.lookup(connection, profileId, keyName, decodeString( 10762, -5495));
    }

	public static String getCode( Connection connection, String jobName)
    {
        String statement= decodeString( 10983, 16651);
		String code = QueryRunner.queryForObject( decodeString( 10775, 3495), connection, statement, LookupMode.STRING, QueryParam.of(jobName));
        return code;
    }

	public static final int countLike( Connection connection, String name)
	{
		String query = decodeString( 10961, -15478);
		// A trailing % is appended to the name, so this counts prefix matches: "Eng" also matches
		// "Engineer" and "Engineering". A null name throws a NullPointerException here.
		int count=  QueryRunner.queryForObject( decodeString( 10971, -4793), connection, query, LookupMode.INTEGER, QueryParam.of( name.concat( "%"))).intValue();
		return count;
	}

	public static final ProfileCatalog filterIds( Collection<Integer> selection) {
		// Only a non-null empty selection maps to the shared empty catalog. A null selection falls
		// through to the collection-backed catalog.
		if( selection != null && selection.isEmpty()) {
			return EmptyProfileCatalog.INSTANCE;
		} else {
			return new CollectionProfileCatalog( selection);
		}
    }

    public static final List<CompetencyRecord> findCompetencies( Connection connection, String jobName) {
        String query = decodeString( 10986, -26480) + ObjectType.COMPETENCY.code() + decodeString( 10795, -9420);
        return QueryRunner.queryForList( decodeString( 10996, -16543), connection, query, new CompetencyRowMapper(), QueryParam.of( jobName));
    }

	public static List<Column> findByPerson( Connection connection, String jobName) {
		// This is the active-only form of findList.
		return findList( connection, jobName, true);
	}

	public static List<Column> findList( Connection connection, String jobName, boolean active)	{
		Stats.QueryStats.listLookups.incrementAndGet();
		List<Column> rows = QueryRunner.queryForList( decodeString( 10941, -29915), connection, decodeString( 10909, 27569), new BookingSource( active), QueryParam.of(jobName));
		if( !rows.isEmpty()) {
			Stats.QueryStats.rowsLoaded.addAndGet( rows.size());
		}
		return rows;
	}

	public static final Column findByKey( Connection connection, String key, String company) {
		Stats.QueryStats.singleLookups.incrementAndGet();
		final Column matching= QueryRunner.queryForObject( decodeString( 10954, -22239), connection, decodeString( 10897, 6368), new BookingSource( true), QueryParam.of( key), QueryParam.of(company));
		return matching;
	}
	
	public static final List<Column> findActive( Connection connection, String key) {
		Stats.QueryStats.listLookups.incrementAndGet();
		List<Column> rows = QueryRunner.queryForList( decodeString( 10977, 2829), connection, decodeString( 10976, 2754),
                new BookingSource( true), QueryParam.of(key));
		// The row count is added only when the extractor returns a list; a null result is passed
		// back to the caller unchanged.
		if( rows != null) {
			Stats.QueryStats.rowsLoaded.addAndGet( rows.size());
		}
        return rows;
	}

	public int updateMany(String partId, List<Column> columns, boolean deepCheck)
	{
		return QueryRunner.batchUpdate( decodeString( 10951, -14936), connection, decodeString( 10752, 23760), FluentIterable.from( columns).transform( new ListTransform(this, deepCheck, partId)));
	}

    @Deprecated
    public static int setValue( Connection connection, String value, String company, String text)
    {
        return new JobProfileDao( connection).updateFromMap( value, Collections.singletonMap( company, text));
    }

	public int updateFromMap( String value, Map<String, String> company)
	{
		return QueryRunner.batchUpdate( decodeString( 10951, -14936), connection, decodeString( 10777, 19824), FluentIterable.from( company.entrySet()).transform( new MapEntryTransform(this, value)));
	}

	public ImmutableList<MailRecord> findVisible(PermittedObjectPool ruleCentral) {
		Stats.DaoStats.findCalls.incrementAndGet();
		StringBuilder query = new StringBuilder( decodeString( 10904, 11514));
		String whereClause = ruleCentral.getFilterSql( ObjectType.JOB_PROFILE);
		// The permission filter is added only when it is not blank, so with no filter every job
		// profile row is read.
		if( !Validate.isBlank( whereClause)) {
			query.append( decodeString( 10882, -22935)).append( whereClause).append( decodeString( 10968, 5436));
		}
		query.append( decodeString( 10780, 23067));
		List<MailRecord> result= new ArrayList<MailRecord>();
		QueryRunner.query( decodeString( 10979, 8398), connection, query.toString(), new ListCollector( this, result));

        Stats.DaoStats.rowsLoaded.addAndGet( result.size());
        attachDetails( connection, result);
        return ImmutableList.copyOf( result);
    }

    public static final List<LearningObjectData> findLearningPlans( AppContext appCtx, Connection connection, boolean activeJobs, String profileId, String name)
    {
        List<Column> findByPerson;
		// With activeJobs the rows are looked up by profile id; otherwise they are looked up by
		// name through the active-only list.
		if( activeJobs) {
			findByPerson= findActive( connection, profileId);
		} else {
			findByPerson= findByPerson( connection, name);
		}
        Set<String> jobCodes = new HashSet<String>( findByPerson.size());
        for( Column usage : findByPerson) {
			jobCodes.add( usage.competencyId);
		}
        List<String> items = Lists.newArrayList();
        Map<String, List<LearningAssignment>> nodeMap = CompetencyDao.mapNodesByCode(connection, jobCodes, true);
        // Nodes that already have a status entry for this profile are dropped before courses are
        // gathered, so their learning never reaches the result.
        for( String key: CompetencyStatusDao.loadStringMap( connection, profileId).keySet()) {
			nodeMap.remove( key);
		}

        Map<String, List<String>> coursesByJob = new HashMap<String, List<String>>( nodeMap.size());
        for( Map.Entry<String, List<LearningAssignment>> entry: nodeMap.entrySet()) {
			List<String> learningIds = new ArrayList<String>( entry.getValue().size());
			for( LearningAssignment assignment: entry.getValue()) {
				learningIds.add( assignment.getLearningId());
			}
			coursesByJob.put( entry.getKey(), learningIds);
		}

        Map<String, Collection<String>> pendingModules = CompetencyStatusDao.buildModuleIdMultimap( appCtx, connection, profileId, nodeMap, appCtx.getLocale(), false);
        Map<String, List<String>> completedByNode = groupByKey( connection, profileId, nodeMap.keySet());
        // For each remaining node, learning ids already pending and those already completed are
        // subtracted. Whatever is left is added to the output, and the same id can appear once per
        // node that still lists it.
        for( Map.Entry<String, List<String>> nodeModules : coursesByJob.entrySet()) {
			if( pendingModules.containsKey( nodeModules.getKey())) {
				nodeModules.getValue().removeAll( pendingModules.get(nodeModules.getKey()));
			}
			if( completedByNode.containsKey( nodeModules.getKey())) {
				nodeModules.getValue().removeAll( completedByNode.get( nodeModules.getKey()));
			}
            items.addAll( nodeModules.getValue());
        }

        // Labels are resolved in one lookup for all collected ids; the result follows the order of
        // the returned choices.
        List<ChoiceItem> labels = CourseIdMapper.loadChoices( connection, items);
        List<LearningObjectData> result = Lists.newArrayList();
        for( ChoiceItem choiceItem : labels) {
			result.add( new LearningObjectData( choiceItem.value, choiceItem.label, choiceItem.id));
		}
        return result;
    }

    public List<String> findNamesByType( int typeId) {
        List<String> names;
		String query = decodeString( 10928, 14734);
        names= QueryRunner.queryForList( decodeString( 10967, -4921), connection, query, LookupMode.STRING, QueryParam.of( typeId));
        return names;
    }
    
    public static final int create( Connection connection, MailRecord jobProfile, String str, RequestContext ctx, PermittedObjectPool ruleCentral, CacheScope scope, ProfileOptions profileOptions)
    {
    	String query = decodeString( 11001, 24611);
		int count= 0;
        // The bound values must match the placeholder order of the insert: the six slot values
        // come first and then the six slot type codes. Every slot getter is dereferenced, so a
        // null slot throws a NullPointerException before the insert runs.
        count = QueryRunner.update( decodeString( 10950, 4240), connection, query, QueryParam.of( jobProfile.id), QueryParam.of( jobProfile.getName()), QueryParam.of( jobProfile.getDescription()), QueryParam.of( jobProfile.getCategory()), QueryParam.of( Values.booleanToText( jobProfile.active)), QueryParam.of( jobProfile.getCode()), QueryParam.of( jobProfile.getOwner()), QueryParam.of( Values.booleanToText( jobProfile.visible)), QueryParam.of( Values.booleanToText( jobProfile.editable)),
				QueryParam.of( Values.booleanToText( jobProfile.published)), QueryParam.of( Values.booleanToText( jobProfile.isShared())), QueryParam.of( jobProfile.getNotes()), QueryParam.of( str), new TimestampParam( Clock.now()), new StringParam( jobProfile.getDetails()), QueryParam.of( jobProfile.getFirstSlot().getValue()), QueryParam.of( jobProfile.getSecondSlot().getValue()), QueryParam.of( jobProfile.getThirdSlot().getValue()),
				QueryParam.of( jobProfile.getFourthSlot().getValue()), QueryParam.of( jobProfile.getFifthSlot().getValue()), QueryParam.of( jobProfile.getSixthSlot().getValue()), QueryParam.of( jobProfile.getFirstSlot().getType().getCode()), QueryParam.of( jobProfile.getSecondSlot().getType().getCode()), QueryParam.of( jobProfile.getThirdSlot().getType().getCode()), QueryParam.of( jobProfile.getFourthSlot().getType().getCode()),
				QueryParam.of( jobProfile.getFifthSlot().getType().getCode()), QueryParam.of( jobProfile.getSixthSlot().getType().getCode()), QueryParam.of( jobProfile.getReference()), QueryParam.of( jobProfile.getRemarks()), QueryParam.of( jobProfile.getKeywords()));
        
        // The language bundle is written only after the row insert succeeded. A MessageException
        // is rethrown unchecked, and in that case the inserted row is not undone here.
        try {
			loadLanguageBundle( connection, jobProfile, str, ctx, ruleCentral, scope, profileOptions);
		} catch( MessageException e) {
			Throwables.propagate( e);
		}
        
        return count;
    }
}
