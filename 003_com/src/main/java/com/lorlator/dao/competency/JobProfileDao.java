/*
 * Reads and writes job profile rows over a JDBC Connection, through static methods that take the
 * connection as an argument and instance methods that use the one given to the constructor. Most
 * SQL texts and statement labels are produced at run time by decodeString or decryptString, which
 * decode an entry of a string table on first use and cache it. Finders share one path: assemble
 * SQL, run it through QueryRunner or QueryExecutor with a row mapper or handler, bump a statistics
 * counter, then enrich the loaded items with language bundles and resolved names. Paged listing
 * and counting share appendQueryClauses and appendFilterClauses, so the clause text and parameter
 * order stay aligned.
 */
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
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.core.notify.RangeBound;
import com.lorlator.core.notify.RangeBounds;
import com.lorlator.dao.KeyValueDao;
import com.lorlator.dao.competency.RecordIdDao;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.LookupMode;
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
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.appl.cache.CacheManager;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.data.AppData;
import com.lorlator.appl.reminder.DisplaySettings;
import com.lorlator.appl.user.PageSize2;
import com.lorlator.catalog.AllProfilesCatalog;
import com.lorlator.dao.SqlHelper;
import com.lorlator.dao.binding.JobProfile2;
import com.lorlator.db.DatabaseType;
import com.lorlator.db.IdFormatter;
import com.lorlator.db.Query;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.params.StringIntMapRowProcessor;
import com.lorlator.db.stats.DaoStats;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.reminder.mail.JobProfileRecord;
import com.lorlator.util.Hashes;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import java.sql.Timestamp;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableSet;
import com.lorlator.appl.notification.RecipientData;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.dao.binding.LanguageClauseBuilder;
import com.lorlator.reminder.mail.JobProfileItem;
import com.lorlator.reminder.mail.SenderConfig;
import com.lorlator.view.ViewContext;
import java.util.Iterator;
import java.util.LinkedList;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.domain.jobprofile.JobProfile;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.session.ActionSession;
import com.lorlator.core.AssessmentContext;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.graph.SqlParameter;
import com.lorlator.util.BooleanText;
import com.lorlator.model.profile.SelectionItem;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.Counters;
import com.lorlator.dao.SetFormatter;
import com.lorlator.jdbc.BooleanResultHandler;
import com.lorlator.appl.signer.SignerDetails;
import com.lorlator.dao.order.JobProfileBundle;
import com.lorlator.model.profile.ProfileField;
import com.lorlator.appl.display2.ReferenceResolver;
import com.lorlator.model.profile.ResolvableName;

// Data access for job profiles: looking up, listing, counting, linking, renaming and
// updating job profile records.
public class JobProfileDao {
    public static final ProfileSettings DEFAULT_PROFILE;
    /**
     * Shared select prefix: findAllByIds appends an IN restriction to it, findRecordsByNames
     * appends an optional IN clause, and listAllRecords runs it unchanged with no parameters.
     */
    private static final String baseQuery;
    private static final String idQuery;
    /**
     * Select prefix used by findAllByNames, which appends a connecting fragment and an IN clause
     * to it once per partition of names.
     */
    private static final String listQuery;
	private static final String joinQuery;
    /**
     * Connection used by every instance method; none of the methods here open or close it, so its
     * lifetime and transaction handling belong to the caller.
     */
    private final Connection connection;

    public JobProfileDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Runs a one-parameter query and reports whether the result set has at least one row
	 * (HAS_NEXT), so one or many matching rows both give true. The existsCalls counter is raised
	 * before the query runs, so calls that fail are counted too.
	 */
	public boolean exists( String profileID ) {
		Stats.DaoStats.existsCalls.incrementAndGet();
		return new Query2( decodeString( 10784, 31742), decodeString( 10995, 7783),
				QueryParam.of( profileID)).query( connection,
						ResultSetExtractors.HAS_NEXT).booleanValue();
	}
	
    /**
     * Delegates to findAllByNames with a one-element list and returns the first row, or null when
     * nothing matched. If several rows share the name, the one returned is whichever the query
     * yields first, and it already carries the language bundles and item names that findAllByNames
     * attaches.
     */
    public static final MailRecord findFirst( Connection connection, String value)
    {
        List<MailRecord> records= findAllByNames( connection, Lists.newArrayList( value ));
        if( Validate.isEmpty( records )) {
			return null;
		}
        
        return records.get(0);
    }

    /**
     * Collects the keys of the requested ranges, builds one query, and lets GroupRowHandler fill
     * the result map, giving it the key set, the permission checker, the connection and one shared
     * ProfileRowMapper. Afterwards language bundles are attached in one pass to the records of all
     * groups together.
     */
    public static Map<String, List<MailRecord>> findGroupedByKey( Connection connection, String name, Set<RangeBounds> requestedSlots, PermissionChecker permissions) {
		Map<String, List<MailRecord>> result= Maps.newHashMap();
		Set<String> slotIds= new HashSet<String> ();
		for( RangeBounds range: requestedSlots) {
			// Each range must be a RangeBound or the cast throws ClassCastException. Keys collapse
			// in the set, so two ranges with key "A" give one placeholder, and slotIds.size()
			// matches the values produced by ParamBuilder.ofStrings(slotIds).
			slotIds.add( ((RangeBound) range).getKey());
		}
		
		StringBuffer queryBuf = new StringBuffer();
		// The statement is a run of fixed fragments with the job profile object type code spliced
		// in as text between the last two, not bound as a parameter.
		queryBuf.append( decodeString( 10792, 32512)).append( decodeString( 10884, -32414)).append( decodeString( 10767, 17251)).append( decodeString( 10934, 1003)).append( decodeString( 10772, -11761)).append( decodeString( 10890, 3849))
				.append( decodeString( 10917, -29814)).append( decodeString( 10889, -19347)).append( decodeString( 10793, 8641)).append( decodeString( 10906, 23621)).append( decodeString( 10942, 3068))
				.append( decodeString( 11000, 5706)).append( decodeString( 11007, -10425) + ObjectType.JOB_PROFILE.code() + decodeString( 10955, -11118));
		// The IN restriction is added only when ranges were requested; for an empty set the
		// statement runs without it and with an empty parameter list, so placeholder and value
		// counts still agree.
		if( !requestedSlots.isEmpty()) {
			queryBuf.append( decodeString( 10984, -29303) + RecordIdDao.inClause( decodeString( 10911, 14215), slotIds.size()));
		}
		final ProfileRowMapper mapper= new ProfileRowMapper();
		QueryRunner.query( decodeString( 10779, 23722), connection, queryBuf.toString(), new GroupRowHandler( slotIds, permissions, connection, result, mapper), ParamBuilder.ofStrings( slotIds));
		// ImmutableMultiset.copyOf flattens every group list into one collection so attachDetails
		// can load bundles once; a record present in two groups appears twice in that collection.
		attachDetails( connection, ImmutableMultiset.copyOf( Iterables.concat( result.values())));
		return result;
	}
	
    /**
     * Returns the integer from the count query for the exact value as queryForObject hands it
     * back; unlike countByName2 it does not replace a missing result with 0.
     */
    public static Integer countByName( Connection connection, String value) {
		String query= decodeString( 10798, -11142);
		return QueryRunner.queryForObject( decodeString( 11003, -10296), connection, query, LookupMode.INTEGER, QueryParam.of(value));
	}
	
    /**
     * Grants view access when the id equals JobProfileBrowser.CATALOG_ID or when the checker
     * reports read access on that catalog object. The permission lookup runs in both cases, even
     * when the id match alone already decides the result.
     */
    public static boolean canViewCatalog( int catalogId, PermissionChecker permissionChecker, Connection connection) {
		boolean isCatalog= JobProfileBrowser.CATALOG_ID.intValue() == catalogId;
		AccessFlags flags= permissionChecker.getAccess( connection, PermissionChecker.keyFor( ObjectType.JOB_PROFILE_CATALOG, catalogId), ObjectType.JOB_PROFILE_CATALOG);
		return isCatalog || flags.grantsRead();
	}
	
    /**
     * Splits the names into partitions of at most 1000 and runs one IN query per partition,
     * appending every row to one list; for example 2500 names give queries with 1000, 1000 and 500
     * placeholders. Duplicate names are kept and take a placeholder each. An empty input produces
     * no partitions, so no query runs and an empty list comes back.
     */
    public static final List<MailRecord> findAllByNames( Connection connection, Collection<String> names) {
		Stats.DaoStats.findByNamesCalls.incrementAndGet();
		List<MailRecord> result = Lists.newArrayList();
		for( List<String> namePartition: Lists.partition( Lists.newArrayList( names), 1000)) {
			String query = listQuery + decodeString( 10920, -9016) + RecordIdDao.inClause( decodeString( 10759, 8166), namePartition.size());
			result.addAll(QueryRunner.queryForList( decodeString( 10965, -23565), connection, query, new NameRowMapper(), ParamBuilder.ofStrings( namePartition)));
		}
		// Bundles and item names are attached only when something was loaded, so an empty result
		// skips both extra lookups; the rowsLoaded counter is raised by the number of rows found
		// across all partitions.
		if( result != null && result.size() > 0) {
			Stats.DaoStats.rowsLoaded.addAndGet( result.size());
			attachDetails( connection, result);
            resolveItemNames( connection, result);
        }
		return result;
	}

    /**
     * Returns an empty LinkedList for null or empty ids without touching the database. Otherwise
     * it runs a single IN query with one placeholder per id, without the 1000-id partitions of
     * findAllByNames, and replaces the list with the one the query returns.
     */
    public static final List<MailRecord> findAllByIds( Connection connection, Collection<String> ids) {
        List<MailRecord> result = Lists.newLinkedList();
        if( ids == null || ids.isEmpty()) {
			return result;
		}

        Stats.DaoStats.findCalls.incrementAndGet();
        String query = baseQuery + decodeString( 10920, -9016) + RecordIdDao.inClause( decodeString( 11006, -16751), ids.size()) + decodeString( 10969, 1834);
        result= QueryRunner.queryForList( decodeString( 10782, 27337), connection, query, new ProfileRowMapper(), ParamBuilder.ofStrings( ids));

        if( result != null) {
			Stats.DaoStats.rowsLoaded.addAndGet( result.size());
			attachDetails( connection, result);
        }

        return result;
    }

    /**
     * Removes the given profiles through the language manager and seven further statements that
     * all share one IN parameter array, then logs one audit entry per profile when dataAccess is
     * given. It returns true after the last step; failures surface only as exceptions.
     */
    public static final boolean replaceAll(Connection connection, String[] profileIds, DataAccess dataAccess, ProfileOptions profileOptions, PermittedObjectPool ruleCentral, CacheScope cacheScope)
    {
    	int count= profileIds.length;
		Map<String, String> names= new HashMap<String, String>();
		// Names are looked up before any statement runs so the audit text can still include them.
		// linkParams is built once and reused by every statement below, each of whose IN clauses
		// is generated with count placeholders, so values and placeholders match.
		QueryParam[] linkParams= new QueryParam[count];
		for( int i= 0; i < count; i++) {
			linkParams[i]= QueryParam.of( profileIds[i]);
			names.put( profileIds[i], lookupName( connection, profileIds[i]));
		}
		JobProfileLanguageManager languageMgr= new JobProfileLanguageManager( connection, null, ruleCentral, cacheScope, profileOptions);
		try {
			languageMgr.delete( profileIds);
		}
		catch( MessageException mex) {
			// Throwables.propagate wraps the checked MessageException in a RuntimeException and
			// throws it, so none of the later statements run when the language bundles cannot be
			// removed.
			Throwables.propagate( mex);
		}
		new UserDao( connection).execute( decodeString( 10927, -6667) + RecordIdDao.inClause( decodeString( 10883, 3306), count), new ParamBuilder( linkParams));
		QueryRunner.update( decodeString( 10770, 209), connection, decodeString( 10903, -9104) + RecordIdDao.inClause( decodeString( 10973, -13698), count), linkParams);
		QueryRunner.update( decodeString( 10929, -27962), connection, decodeString( 10999, 26045) + RecordIdDao.inClause( decodeString( 10993, 26495), count), linkParams);
		QueryRunner.update( decodeString( 10974, -6327), connection, decodeString( 10970, 11218) + RecordIdDao.inClause( decodeString( 10993, 26495), count), linkParams);
		QueryRunner.update( decodeString( 10900, -18210), connection, decodeString( 10910, 32591) + RecordIdDao.inClause( decodeString( 10993, 26495), count), linkParams);
		QueryRunner.update( decodeString( 10796, 1980), connection, decodeString( 10963, -29205) + RecordIdDao.inClause( decodeString( 10973, -13698), count), linkParams);
		QueryRunner.update( decodeString( 10994, 18781), connection, decodeString( 10891, 25433) + RecordIdDao.inClause( decodeString( 10883, 3306), count), linkParams);
		if( dataAccess != null) {
			for( int index= 0; index < count; index++) {
				// The audit text is a decoded prefix, the name captured before deletion and a
				// closing quote; a profile whose lookup returned null gets the text null in that
				// position.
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
		// An empty collection returns 0 without querying.
		if( !items.isEmpty()) {
			Set<String> existing= new HashSet<String>();
			// Loads the items already linked to the key into existing through KnownKeysCollector
			// once, so each item is checked against that snapshot instead of issuing a lookup per
			// item.
			QueryRunner.query( decodeString( 10932, -3827), connection, decodeString( 10907, 16213), new KnownKeysCollector( existing), QueryParam.of( key));
			// Newly inserted items are not added to existing, so an item repeated in the input is
			// inserted and counted each time; for items [a, a] with nothing linked the method
			// returns 2.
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
        // The column is read only when jobName is non-blank, because of the short-circuit. With a
        // blank name or blank competency id nothing runs and 0 is returned; otherwise the result
        // is 1 for the issued statement, not the row count the update reports.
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
        // Binds code first and profileId second; the placeholders of the statement must follow
        // that order.
        QueryRunner.update( decodeString( 10944, -6855), connection, decodeString( 11004, -9965), QueryParam.of( code), QueryParam.of( profileId));
    }

    @Deprecated
	public static final void linkTo( Connection connection, String profileId, String setName, DataAccess access)
    {
        // Wraps linkAll with a one-element set on a short-lived DAO built on the caller's
        // connection.
        new JobProfileDao( connection).linkAll( profileId, Collections.singleton( setName), access);
    }

	public int linkAll( String name, Collection<String> referenceList, DataAccess access) {
		// An empty reference list returns 0 before any SQL, which also keeps an empty IN list out
		// of the statement.
		if( referenceList.isEmpty()) {
			return 0;
		}
		int updated = 0;
		// One statement built with Query2.builder: the name is bound in the first parameterised
		// fragment and the references are expanded into an IN list by Query2.inList. The count
		// from execute is returned, and when access is given a change is logged with the list's
		// toString appended to a decoded prefix.
		updated += Query2.builder().append( (CharSequence) decodeString( 10915, 2228))
				.append( decodeString( 10975, 12846), new QueryParam[]{ QueryParam.of( name)}).append( (CharSequence) decodeString( 10920, -9016))
				.append( Query2.inList( decodeString( 10888, 7911), referenceList)).append( decodeString( 10761, -8354)).execute( connection);

        if( access != null) {
			access.logChange( connection, ActionType.JOB_PROFILE, name, decodeString( 10960, -25594) + referenceList);
		}
		return updated;
	}

    public static final void linkByCode( Connection connection, String profileId, String profileCode )
    {
        // The given code is first resolved through CodeDao, and the resolved value, not the input,
        // is what updateName stores for the profile.
        String code = CodeDao.resolve( connection, profileCode);
        updateName( connection, profileId, code);
    }

	public static final String getValue(Connection connection, String profileId, String keyName)
    {
        // Delegates to KeyValueDao with the profile id, the key name and a decoded fourth
        // argument.
        return KeyValueDao.lookup(connection, profileId, keyName, decodeString( 10762, -5495));
    }

	public static String getCode( Connection connection, String jobName)
    {
        String statement= decodeString( 10983, 16651);
		// Returns the single string the statement yields for the job name.
		String code = QueryRunner.queryForObject( decodeString( 10775, 3495), connection, statement, LookupMode.STRING, QueryParam.of(jobName));
        return code;
    }

	public static final int countLike( Connection connection, String name)
	{
		String query = decodeString( 10961, -15478);
		// A percent sign is appended before binding, so "Eng" is bound as "Eng%". name must not be
		// null, and intValue() is called on the result, so a null from the query would throw
		// NullPointerException.
		int count=  QueryRunner.<Integer>queryForObject( decodeString( 10971, -4793), connection, query, LookupMode.INTEGER, QueryParam.of( name.concat( "%"))).intValue();
		return count;
	}

	public static final ProfileCatalog filterIds( Collection<Integer> selection) {
		// Only a non-null empty selection yields the shared empty catalog; a null selection is
		// handed on to CollectionProfileCatalog.
		if( selection != null && selection.isEmpty()) {
			return EmptyProfileCatalog.INSTANCE;
		} else {
			return new CollectionProfileCatalog( selection);
		}
    }

    public static final List<CompetencyRecord> findCompetencies( Connection connection, String jobName) {
        // The competency object type code is spliced into the SQL text between two fragments, and
        // the job name is the only bound parameter.
        String query = decodeString( 10986, -26480) + ObjectType.COMPETENCY.code() + decodeString( 10795, -9420);
        return QueryRunner.queryForList( decodeString( 10996, -16543), connection, query, new CompetencyRowMapper(), QueryParam.of( jobName));
    }

	public static List<Column> findByPerson( Connection connection, String jobName) {
		// Same as findList(connection, jobName, true).
		return findList( connection, jobName, true);
	}

	public static List<Column> findList( Connection connection, String jobName, boolean active)	{
		Stats.QueryStats.listLookups.incrementAndGet();
		// The active flag is passed to the BookingSource mapper, not to the SQL, so the same
		// statement with the same single parameter runs for both values of active.
		List<Column> rows = QueryRunner.queryForList( decodeString( 10941, -29915), connection, decodeString( 10909, 27569), new BookingSource( active), QueryParam.of(jobName));
		// rowsLoaded grows only for a non-empty result.
		if( !rows.isEmpty()) {
			Stats.QueryStats.rowsLoaded.addAndGet( rows.size());
		}
		return rows;
	}

	public static final Column findByKey( Connection connection, String key, String company) {
		Stats.QueryStats.singleLookups.incrementAndGet();
		// Binds key then company to a single-row query mapped by BookingSource(true) and returns
		// the mapped row as queryForObject gives it back.
		final Column matching= QueryRunner.queryForObject( decodeString( 10954, -22239), connection, decodeString( 10897, 6368), new BookingSource( true), QueryParam.of( key), QueryParam.of(company));
		return matching;
	}
	
	public static final List<Column> findActive( Connection connection, String key) {
		Stats.QueryStats.listLookups.incrementAndGet();
		// Uses the same mapper setting as findByKey; the row count is added only when the list is
		// not null.
		List<Column> rows = QueryRunner.queryForList( decodeString( 10977, 2829), connection, decodeString( 10976, 2754),
                new BookingSource( true), QueryParam.of(key));
		if( rows != null) {
			Stats.QueryStats.rowsLoaded.addAndGet( rows.size());
		}
        return rows;
	}

	public int updateMany(String partId, List<Column> columns, boolean deepCheck)
	{
		// FluentIterable.transform maps each Column lazily to one batch entry through
		// ListTransform, which receives this DAO, deepCheck and partId; all entries run as one
		// batch and the integer batchUpdate reports is returned. It shares its statement label
		// with updateFromMap but uses a different SQL text.
		return QueryRunner.batchUpdate( decodeString( 10951, -14936), connection, decodeString( 10752, 23760), FluentIterable.from( columns).transform( new ListTransform(this, deepCheck, partId)));
	}

    @Deprecated
    public static int setValue( Connection connection, String value, String company, String text)
    {
        // Wraps updateFromMap with a single company-to-text entry on a short-lived DAO.
        return new JobProfileDao( connection).updateFromMap( value, Collections.singletonMap( company, text));
    }

	public int updateFromMap( String value, Map<String, String> company)
	{
		// Each map entry becomes one batch entry through MapEntryTransform, with value shared by
		// every entry; an empty map gives an empty batch.
		return QueryRunner.batchUpdate( decodeString( 10951, -14936), connection, decodeString( 10777, 19824), FluentIterable.from( company.entrySet()).transform( new MapEntryTransform(this, value)));
	}

	public ImmutableList<MailRecord> findVisible(PermittedObjectPool ruleCentral) {
		Stats.DaoStats.findCalls.incrementAndGet();
		// Starts from a fixed select; when the pool returns a non-blank filter for job profiles,
		// that SQL text is inserted between two fragments, and a final fragment is appended in
		// every case.
		StringBuilder query = new StringBuilder( decodeString( 10904, 11514));
		String whereClause = ruleCentral.getFilterSql( ObjectType.JOB_PROFILE);
		if( !Validate.isBlank( whereClause)) {
			query.append( decodeString( 10882, -22935)).append( whereClause).append( decodeString( 10968, 5436));
		}
		query.append( decodeString( 10780, 23067));
		List<MailRecord> result= new ArrayList<MailRecord>();
		// ListCollector appends each row to result; bundles are attached before an immutable copy
		// is returned, so callers cannot change the list.
		QueryRunner.query( decodeString( 10979, 8398), connection, query.toString(), new ListCollector( this, result));

        Stats.DaoStats.rowsLoaded.addAndGet( result.size());
        attachDetails( connection, result);
        return ImmutableList.copyOf( result);
    }

    /**
     * Works out learning objects still to be taken for a profile: it gathers competency ids from
     * the profile's columns, maps them to learning assignments, drops nodes already in the status
     * map, removes modules that are pending or already completed, and turns the remaining ids into
     * LearningObjectData through CourseIdMapper choices.
     */
    public static final List<LearningObjectData> findLearningPlans( ContextManager appCtx, Connection connection, boolean activeJobs, String profileId, String name)
    {
        List<Column> findByPerson;
		// The two branches key on different arguments: findActive looks up by profileId,
		// findByPerson by name.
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
        // Every key in the profile's status map is removed from nodeMap, so those nodes add no
        // courses and are also left out of the pending and completed lookups below.
        for( String key: CompetencyStatusDao.loadStringMap( connection, profileId).keySet()) {
			nodeMap.remove( key);
		}

        // coursesByJob holds fresh mutable lists of learning ids per node, so the removeAll calls
        // below do not alter the assignment lists in nodeMap.
        Map<String, List<String>> coursesByJob = new HashMap<String, List<String>>( nodeMap.size());
        for( Map.Entry<String, List<LearningAssignment>> entry: nodeMap.entrySet()) {
			List<String> learningIds = new ArrayList<String>( entry.getValue().size());
			for( LearningAssignment assignment: entry.getValue()) {
				learningIds.add( assignment.getLearningId());
			}
			coursesByJob.put( entry.getKey(), learningIds);
		}

        Map<String, Collection<String>> pendingModules = CompetencyStatusDao.buildModuleIdMultimap( appCtx, connection, profileId, nodeMap, appCtx.getLocale(), false);
        Map<String, Collection<String>> completedByNode = groupByKey( connection, profileId, nodeMap.keySet());
        // For a node with courses [c1, c2, c3], pending [c2] and completed [c3], only c1 reaches
        // items. The same id coming from two nodes is added twice.
        for( Map.Entry<String, List<String>> nodeModules : coursesByJob.entrySet()) {
			if( pendingModules.containsKey( nodeModules.getKey())) {
				nodeModules.getValue().removeAll( pendingModules.get(nodeModules.getKey()));
			}
			if( completedByNode.containsKey( nodeModules.getKey())) {
				nodeModules.getValue().removeAll( completedByNode.get( nodeModules.getKey()));
			}
            items.addAll( nodeModules.getValue());
        }

        List<ChoiceItem> labels = CourseIdMapper.loadChoices( connection, items);
        List<LearningObjectData> result = Lists.newArrayList();
        for( ChoiceItem choiceItem : labels) {
			// Each choice becomes one LearningObjectData built from its value, label and id, in
			// the order CourseIdMapper returns them.
			result.add( new LearningObjectData( choiceItem.value, choiceItem.label, choiceItem.id));
		}
        return result;
    }

    public List<String> findNamesByType( int typeId) {
        List<String> names;
		String query = decodeString( 10928, 14734);
        // Binds the int type id as the only parameter and returns one string per row.
        names= QueryRunner.queryForList( decodeString( 10967, -4921), connection, query, LookupMode.STRING, QueryParam.of( typeId));
        return names;
    }
    
    public static final int create( Connection connection, MailRecord jobProfile, String str, RequestContext ctx, PermittedObjectPool ruleCentral, CacheScope scope, ProfileOptions profileOptions)
    {
    	String query = decodeString( 11001, 24611);
		int count= 0;
        // Runs one insert with 30 bound values in fixed order: identity and text fields, flags
        // turned to text, notes, the user string, the creation time from Clock.now(), the details,
        // six slot values, six slot type codes, then reference, remarks and keywords. The
        // placeholders of the statement must keep this order.
        count = QueryRunner.update( decodeString( 10950, 4240), connection, query, QueryParam.of( jobProfile.id), QueryParam.of( jobProfile.getName()), QueryParam.of( jobProfile.getDescription()), QueryParam.of( jobProfile.getCategory()), QueryParam.of( Values.booleanToText( jobProfile.active)), QueryParam.of( jobProfile.getCode()), QueryParam.of( jobProfile.getOwner()), QueryParam.of( Values.booleanToText( jobProfile.visible)), QueryParam.of( Values.booleanToText( jobProfile.editable)),
				QueryParam.of( Values.booleanToText( jobProfile.published)), QueryParam.of( Values.booleanToText( jobProfile.isShared())), QueryParam.of( jobProfile.getNotes()), QueryParam.of( str), new TimestampParam( Clock.now()), new StringParam( jobProfile.getDetails()), QueryParam.of( jobProfile.getFirstSlot().getValue()), QueryParam.of( jobProfile.getSecondSlot().getValue()), QueryParam.of( jobProfile.getThirdSlot().getValue()),
				QueryParam.of( jobProfile.getFourthSlot().getValue()), QueryParam.of( jobProfile.getFifthSlot().getValue()), QueryParam.of( jobProfile.getSixthSlot().getValue()), QueryParam.of( jobProfile.getFirstSlot().getType().getCode()), QueryParam.of( jobProfile.getSecondSlot().getType().getCode()), QueryParam.of( jobProfile.getThirdSlot().getType().getCode()), QueryParam.of( jobProfile.getFourthSlot().getType().getCode()),
				QueryParam.of( jobProfile.getFifthSlot().getType().getCode()), QueryParam.of( jobProfile.getSixthSlot().getType().getCode()), QueryParam.of( jobProfile.getReference()), QueryParam.of( jobProfile.getRemarks()), QueryParam.of( jobProfile.getKeywords()));
        
        // The language bundle is created after the row insert has run; a MessageException from it
        // is rethrown unchecked, and whether the row persists then depends on the caller's
        // transaction handling.
        try {
			loadLanguageBundle( connection, jobProfile, str, ctx, ruleCentral, scope, profileOptions);
		} catch( MessageException e) {
			Throwables.propagate( e);
		}
        
        return count;
    }
	public static final ProfileCatalog emptyFilter;

	
	/**
	 * Creates the language bundle of a new profile record.
	 */
	private static void loadLanguageBundle(final Connection connection,
			final JobProfileRecord record, final String sessionUser,
			final RequestContext context, final PermittedObjectPool pool,
			final CacheManager cache,
			final AppData data) throws MessageException {

		final JobProfileLanguageManager manager = new JobProfileLanguageManager(
				connection, context, pool, cache, data);

		// A new bundle with no id, the record's id and language, and true as last argument; title
		// and description are copied from the record before insertion under sessionUser.
		final JobProfile2 bundle = new JobProfile2(null, record.getId(),
				record.getLanguage(), true);
		bundle.setTitle8(record.getName());
		bundle.setDescription(record.getDescription());

		manager.insert(bundle, sessionUser);
		// After insertion the bundle is also set on the record under the bundle's language, so
		// callers see it without reloading.
		record.setLanguageBundle(bundle.getLanguage(), bundle);
	}


	/**
	 * Creates a new job profile record.
	 */
	public static final int insertRecord(Connection connection, JobProfileRecord record, String sessionUserId, final RequestContext context,
			final PermittedObjectPool pool, final CacheManager cache, final AppData data) {
		decode(10771, 15528);
		// Binds 30 values in placeholder order: nine scalar fields and flags, the creation time,
		// the session user, the restriction flag, the lock threshold, details, six competency ids,
		// six level values, three attributes and the owner id. The integer from execute is
		// returned as id.
		final int id = QueryRunner.execute(decode(10945, 17388), connection, decode(10771, 15528), 
			QueryParam.of(record.name), 
			QueryParam.of(record.code), 
			QueryParam.of(record.category), 
			QueryParam.of(record.description), 
			QueryParam.of(Values.toFlag(record.enabled)), 
			QueryParam.of(record.type),
			QueryParam.of(Values.toFlag(record.allowMultiAssign)), 
			QueryParam.of(Values.toFlag(record.invariant)), 
			QueryParam.of(Values.toFlag(record.published)), 
			new TimestampParam(Clock.now()), 
			QueryParam.of(sessionUserId), 
			QueryParam.of(Values.toFlag(record.restricted)), 
			QueryParam.of(record.lockThreshold),
			
			new StringParam(record.getDetails()), 
			QueryParam.of(record.getCompetency1().getId()), 
			QueryParam.of(record.getCompetency2().getId()), 
			QueryParam.of(record.getCompetency3().getId()), 
			QueryParam.of(record.getCompetency4().getId()),
			QueryParam.of(record.getCompetency5().getId()), 
			QueryParam.of(record.getCompetency6().getId()), 
			QueryParam.of(record.getCompetency1().getLevel().getValue()), 
			QueryParam.of(record.getCompetency2().getLevel().getValue()), 
			QueryParam.of(record.getCompetency3().getLevel().getValue()), 
			QueryParam.of(record.getCompetency4().getLevel().getValue()), 
			QueryParam.of(record.getCompetency5().getLevel().getValue()), 
			QueryParam.of(record.getCompetency6().getLevel().getValue()),
			QueryParam.of(record.getAttribute1()), 
			QueryParam.of(record.getAttribute2()), 
			QueryParam.of(record.getAttribute3()), 
			QueryParam.of(record.ownerId));

		try {
			// The bundle step runs only after the insert; it loads the bundle stored for the
			// record id rather than creating one, and a MessageException is rethrown unchecked.
			updateLanguageBundle(connection, record, sessionUserId, context, pool, cache, data);
		} catch (final MessageException e) {
			Throwables.propagate(e);
		}
		return id;
	}


	/**
	 * Updates just the content of the profile's job bundle.
	 */
	private static void updateLanguageBundle(Connection connection,
			JobProfileRecord record, String sessionUser,
			final RequestContext context, final PermittedObjectPool pool,
			final CacheManager cache,
			final AppData data) throws MessageException {

		final JobProfileLanguageManager manager = new JobProfileLanguageManager(
				connection, context, pool, cache, data);

		// Loads the stored bundle for the record id, overwrites title, description and language
		// from the record, saves it, and sets it on the record under its possibly changed
		// language.
		final JobProfile2 bundle = manager.load(record.getId());
		bundle.setTitle8(record.getName());
		bundle.setDescription(record.getDescription());
		bundle.setLanguage(record.getLanguage());

		manager.update(bundle);
		record.setLanguageBundle(bundle.getLanguage(), bundle);
	}


	public static final String lookupName(final Connection conn, final String jobId) {
		DaoStats.nameLookups.incrementAndGet();
		decode(10925, 26113);
		// Returns the single string the lookup yields for the job id; replaceAll uses it to
		// capture names before removing profiles.
		return QueryRunner.queryForObject(decode(10755, 31798), conn,
				decode(10925, 26113), LookupMode.STRING,
				QueryParam.of(jobId));
	}


	public static final ImmutableList<JobProfileRecord> listRecords(
			final Connection connection, final String id) {
		DaoStats.listQueries.incrementAndGet();
		decode(10981, -31057);

		// Runs one query bound to id through Query.list with a ViewContext2 mapper; rows are
		// counted and bundles attached only for a non-null result.
		final Query query = new Query(decode(10936, 3185),
				decode(10981, -31057), QueryParam.of(id));
		
		final ImmutableList<JobProfileRecord> records = query.list(connection,
				new ViewContext2());
		if (records != null) {
			DaoStats.recordsLoaded.addAndGet(records.size());
			attachDetails(connection, records);
		}
		return records;
	}

	
	/**
	 * For a given employee, fetch all job profile records which s/he can view.
	 */
	public static final List<JobProfileRecord> listRecordsFiltered(
			final Connection connection, final String userId,
			final Map<String, List<DisplaySettings>> ranks) {
		final List<JobProfileRecord> allRecords = JobProfileDao.listRecords(connection, userId);

		final List<JobProfileRecord> filteredRecords = new ArrayList<JobProfileRecord>();
		// Keeps records that matchesPermissions accepts for the settings stored under each record
		// id; a record with no entry in ranks is dropped, because matchesPermissions returns false
		// for null.
		for (final JobProfileRecord record : allRecords) {
			if (matchesPermissions(record, ranks.get(record.getId()))) {
				filteredRecords.add(record);
			}
		}

		return filteredRecords;
	}


	/**
	 * Returns whether the permission settings (locked + visible) allow someone
	 * with a given rank to see the record.
	 */
	private static final boolean matchesPermissions(final JobProfileRecord record,
			final List<DisplaySettings> ranks) {

		if (ranks == null) {
			return false;
		}

		if (record.restricted) {
			// profiles are only "visible" if the list has some unlocked entry!
			for (final DisplaySettings rank : ranks) {
				if (!rank.isLocked()) {
					return true;
				}
			}
			return false;
		}

		// For an unrestricted record the first unlocked, visible entry grants access at once;
		// otherwise locked entries are counted and access holds while their number is below
		// lockThreshold. With threshold 2, [locked, unlocked hidden] gives 1 < 2, true; [locked,
		// locked] gives 2 < 2, false; an empty list gives 0 < threshold.
		int numLocked = 0;
		for (final DisplaySettings rank : ranks) {
			if (rank.isLocked()) {
				numLocked++;
			} else if (rank.isVisible()) {
				return true;
			}
		}

		return numLocked < record.lockThreshold;
	}


	/**
	 * Finds the records permitted by the pool for the given rank, user and
	 * time; the time is required.
	 */
	public static final List<JobProfileRecord> findRecordsSince(
			final Connection connection, final int employeeRank,
			final String employeeId, final boolean superModo,
			final PermittedObjectPool pool, final Timestamp since) {

		// A null time is rejected before any counter is raised or SQL is built.
		if (since == null) {
			throw new IllegalArgumentException(decode(10893, -29114));
		}

		DaoStats.listQueries.incrementAndGet();

		final SqlBuilder query = Query.builder();

		query.append(decode(10959, 4983));
		query.append(decode(10952, -18072));

		// a rank of -2 adds no rank condition
		if (employeeRank != -2) {
			// The rank is the only parameter of this fragment, so leaving it out does not shift
			// the placeholders added later.
			query.appendWithParams(decode(10776, -24612), QueryParam.of(employeeRank));
		}

		query.append(decode(10914, 17259));
		// superModo picks between two fixed fragments, neither of which binds a parameter.
		if (superModo) {
			query.append(decode(10933, 6688));
		} else {
			query.append(decode(10760, -3639));
		}
		// since is bound twice and employeeId once, matching the three placeholders of this
		// fragment in that order.
		query.appendWithParams(decode(10769, -19118), ParamBuilder.ofTimestamp(since),
				ParamBuilder.ofTimestamp(since),
				ParamBuilder.ofString(employeeId));

		final List<JobProfileRecord> records = Lists.newArrayList();
		// PermittedRecordCollector gets the pool and the target list and fills records as the rows
		// are read; afterwards the rows are counted and bundles attached.
		query.appendWithParams(decode(10756, 12016)).execute(connection,
				new PermittedRecordCollector(pool, records));

		if (records != null) {
			DaoStats.recordsLoaded.addAndGet(records.size());
			attachDetails(connection, records);
		}
		return records;
	}


	/**
	 * Counts the profiles with the given name; 0 if none are found.
	 */
	public static final int countByName2(final Connection conn,
			final String jobProfileName) {
		final Integer count = QueryRunner.queryForObject(decode(10913, 31081), conn,
				decode(10766, -27637),
				LookupMode.INTEGER, QueryParam.of(jobProfileName));

		return Hashes.firstNonNull(count, Integer.valueOf(0));
	}


	public static final List<JobProfileEntry> findEntriesById(
			final Connection conn, final int profileId) {
		decode(10921, 17665);
		// Maps each row with the shared JobProfileEntry.ROW_MAPPER; the int profile id is the only
		// bound parameter.
		final List<JobProfileEntry> records = QueryRunner.queryForList(decode(10892, -15188), conn,
				decode(10921, 17665),
				JobProfileEntry.ROW_MAPPER, QueryParam.of(profileId));

		return records;
	}


	/* Filtering */

	public static final ProfileCatalog byName(final String query) {
		// Passes a null rank, so filterSpec skips its empty-rank shortcut and returns a
		// RankFilterCatalog for the query text.
		return filterSpec(query, null);
	}


	static final SqlBuilder buildFilterQuery(
			final Collection<Integer> rank, final String query) {
		// Builds one of four shapes: text and ranks, text only, ranks only, or neither. Non-blank
		// text is upper-cased and bound through ResourceUtil.likeParams; ranks become literal id
		// text through formatIdList inside a closing parenthesis, and the connecting fragment
		// differs depending on whether a text condition came first. For "dev" and ranks [3, 5] the
		// statement gets the condition for "DEV", then the rank fragment listing 3 and 5.
		final SqlBuilder statement = new SqlBuilder();

		statement.append(decode(10898, 10324));

		if (!Validate.isBlank(query)) {
			statement.appendWithParams(decode(10980, 17862),
					ResourceUtil.likeParams(query.toUpperCase()));

			if (rank == null) {
				return statement;
			}

			statement.append(decode(10778, -27296)
					+ formatIdList(decode(10905, 23253), rank) + ")");
			return statement;
		}

		// A null rank adds no rank condition; an empty non-null rank is still formatted into the
		// statement.
		if (rank == null) {
			return statement;
		}
		statement.append(decode(10768, 29849)
				+ formatIdList(decode(10905, 23253), rank) + ")");

		return statement;
	}


	/**
	 * An empty rank collection accepts every profile.
	 */
	public static ProfileCatalog filterSpec(
			String query, final Collection<Integer> rank) {

		if (rank != null && rank.isEmpty()) {
			return AllProfilesCatalog.INSTANCE;
		}
		// A null rank is not treated as empty and reaches RankFilterCatalog together with the
		// query.
		return new RankFilterCatalog(rank, query);
	}


	public static final List<JobProfileRecord> listAllRecords(final Connection connection) {

		// Runs baseQuery unchanged with no parameters and attaches bundles to every row.
		final List<JobProfileRecord> records = QueryRunner.queryAll(decode(10937, -16017), connection,
				baseQuery, new JobProfileRowMapper());

		attachDetails(connection, records);
		return records;
	}


	/**
	 * Fetches all profile records of a given status.
	 */
	public static final List<JobProfileRecord> findRecordsByType(
			final Connection connection, final int status) {
		// Passing null for order text and visibility means appendFilterClauses adds only the
		// status condition: with a blank search text the status is always bound.
		return findRecordsByFlag(connection, status, null, null);
	}


	/**
	 * With optional selection and filtering by name.
	 */
	public static final List<JobProfileRecord> findRecordsPage(
			final Connection connection, final int status,
			final String orderBy, final Boolean visible, 
			  final int pageNumber, final int pageSize) {
		           
		final JobProfileDao dao = new JobProfileDao(connection);
		// Builds the paged query on a short-lived instance without a display filter, fetches the
		// page at the offset IdFormatter computes from pageNumber and pageSize, then attaches
		// bundles to that page.
		final IdFormatter<JobProfileRecord> formatter = dao.buildPagedQuery(status, orderBy, null, visible);

		final List<JobProfileRecord> records = formatter.fetch(formatter.offset(pageNumber, pageSize),
				pageSize, decode(10978, -25659));

        attachDetails(connection, records);
        return records;
    }


	/**
	 * With optional selection and filtering by name. Returns the requested page
	 * of results and the total number of records, with an optional display
	 * filter.
	 */
	public Pair<Integer, List<JobProfileRecord>> pageRecords(
			final int status, final String orderBy,
			final String displayFilter, final Boolean visible, 
			final int pageNumber, final int pageSize) {
		           
		final IdFormatter<JobProfileRecord> formatter = buildPagedQuery(status, orderBy, displayFilter, visible);

		// fetchWithCount returns the total and the page together; bundles are attached in place to
		// data.second, the page list.
		final Pair<Integer, List<JobProfileRecord>> data = formatter.fetchWithCount(
			formatter.offset(pageNumber, pageSize),
			pageSize, decode(10978, -25659));

        attachDetails(connection, data.second);
		return data;
    }


	/**
	 * Fetches the two record counts for the given status and filters.
	 */
	public Pair<Integer, Integer> countRecordsWith(
			final int status, final String orderBy, final String displayFilter) {

		decode(10991, -21909);
		
		 final StringBuilder whereClause = new StringBuilder("");
         final StringBuilder havingClause = new StringBuilder("");
         final List<QueryParam> params = Lists.newArrayList();
         
         // Uses the same clause builder as the paged query with visible set to null, so the WHERE
         // and HAVING text and the params list are built exactly as for a paged query without a
         // visibility filter.
         appendQueryClauses(status, orderBy, displayFilter, null, 
             whereClause, havingClause, params);
         
         final StringBuilder querySb = new StringBuilder(decode(10991, -21909))
             .append(decode(10758, -7884))
             .append(whereClause)
             .append(decode(10927, -6667))
             .append(havingClause)
             .append(decode(10948, -2398));

		final Map<String, Integer> counts = new HashMap<String, Integer>();
		// StringIntMapRowProcessor fills counts from each row as a string key with an integer
		// value.
		QueryRunner.queryEach(decode(10895, 17991),
				connection, querySb.toString(), new StringIntMapRowProcessor(counts), params);

		final int enabled = Optional.fromNullable(
				counts.get("")).or(Integer.valueOf(0));
		final int disabled = Optional.fromNullable(
				counts.get("")).or(Integer.valueOf(0));
		return Pair.of(Integer.valueOf(enabled), Integer.valueOf(disabled));
	}

	
	/**
     * Builds the paged query for the given status, search text, display
     * filter and visibility flag.
     */
    private IdFormatter<JobProfileRecord> buildPagedQuery(
            final int status, final String orderBy,
            final String displayFilter, final Boolean visible) {
        
        // String.replace removes every occurrence of a decoded fragment from the base select
        // before it is used as the paged base.
        final String baseQueryBare = decode(10998, 32678).replace(decode(10912, 314), "");
        final StringBuilder whereClause = new StringBuilder("");
        final StringBuilder havingClause = new StringBuilder("");
        final List<QueryParam> params = Lists.newArrayList();
        
        appendQueryClauses(status, orderBy, displayFilter, visible, 
            whereClause, havingClause, params);
        
        // IdFormatter receives the base, WHERE and HAVING texts separately plus the params as an
        // array; every value comes from appendFilterClauses, since the WHERE fragments bind
        // nothing.
        return new IdFormatter<JobProfileRecord>(decode(10947, 28098), baseQueryBare, 
            whereClause.toString(), havingClause.toString(), connection, 
            new Query2(this), params.toArray(new QueryParam[params.size()]));
    }


    private void appendQueryClauses(final int status, final String orderBy,
        final String displayFilter, final Boolean visible,
        final StringBuilder whereClause, final StringBuilder havingClause, 
        final List<QueryParam> params) {
        
        // Fills the caller's WHERE builder with fixed fragments and the job profile type code,
        // starts HAVING with a fixed fragment, then hands HAVING and params to appendFilterClauses
        // with the connection's database type. Callers pass empty builders and an empty list,
        // since everything here is appended.
        whereClause.append(decode(10923, -16289))
            .append(decode(10754, -26815))
            .append(decode(10757, -25646))
            .append(decode(10896, 25189) + ObjectType.JOB_PROFILE.getCode() + decode(10955, -11118))
            .append(decode(11002, 31108));
        havingClause.append(decode(10946, 17029));
        appendFilterClauses(DatabaseType.of(connection), 
            status, orderBy, displayFilter, visible, 
            havingClause, params);
    }


    /**
	 * Returns all records with the given status as a single page.
	 */
	public static final List<JobProfileRecord> findRecordsByFlag(
	        final Connection connection, final int status,
			final String orderBy, final Boolean visible) {
		// Page 1 with PageSize2.ALL as page size fetches every matching row in one page.
		return findRecordsPage(connection, status, orderBy, visible, 1, PageSize2.ALL.getValue());
	}


    public int countRecords(
            final int status, final String orderBy, final Boolean visible) {
        // Builds the same query as findRecordsPage, without a display filter, and asks IdFormatter
        // for the count only.
        final IdFormatter<JobProfileRecord> formatter = buildPagedQuery(
            status, orderBy, null, visible);
        return formatter.count();
    }


	/**
	 * Appends the filter clauses used for the display filter and the locked/visible
	 * toggle.
	 */
    private void appendFilterClauses(final DatabaseType dbType,
        final int status, final String orderBy,
        final String displayFilter, final Boolean visible, 
        final StringBuilder havingClause, final List<QueryParam> params) {

        // Visibility is the first optional HAVING condition, so its flag is the first parameter
        // when present. For visible true, orderBy "Dev" and a status other than ANY_STATUS, params
        // become [flag, "%dev%", "%dev%", status].
        if (visible != null) {
            havingClause.append(decode(10938, 12879));
            params.add(QueryParam.of(Values.toFlag(visible.booleanValue())));
        }

        boolean orderByNameSelected = false;
        if (!Validate.isBlank(orderBy)) {
            // The search text is lower-cased, wrapped in percent signs and bound twice, matching
            // the two placeholders of this fragment.
            havingClause.append(decode(10916, -16373));
            params.add(QueryParam.of("%" + orderBy.toLowerCase() + "%"));
            params.add(QueryParam.of("%" + orderBy.toLowerCase() + "%"));
            orderByNameSelected = true;
        }
        // The status condition is skipped only when a search text is given and status equals
        // JobProfileBrowser.ANY_STATUS; without search text the status is bound even when it is
        // ANY_STATUS.
        if (!orderByNameSelected || JobProfileBrowser.ANY_STATUS.intValue() != status) {
            havingClause.append(decode(10924, -748));
            params.add(QueryParam.of(status));
        }

        if (!Validate.isBlank(displayFilter)) {
    
            final ParamBuilder builder = new ParamBuilder();
            // CustomFieldFilter returns clause text and fills its own ParamBuilder; those values
            // are appended last, so they line up after the placeholders added earlier.
            final String includeNullFilter = com.lorlator.appl.filter.CustomFieldFilter.buildClause(
                dbType, displayFilter, decode(10939, -17730), builder);
            
            havingClause.append(includeNullFilter);
            params.addAll(Lists.newArrayList(builder.toArray()));
        }
            
    }


	/**
	 * Fetches the records matching the given names; with no names, all
	 * records.
	 */
	public static final List<JobProfileRecord> findRecordsByNames(
			final Connection connection, final Set<String> names) {

		final List<QueryParam> params = Lists.newArrayList();
		final StringBuilder query = new StringBuilder();
		query.append(baseQuery);
		// With null or empty names no IN clause is added and params stays empty, so baseQuery runs
		// alone. Otherwise each name becomes a QueryParam through ToQueryParam in the set's
		// iteration order, the same count that sized the IN clause.
		if (names != null && !names.isEmpty()) {
			ResourceUtil.appendInClause(query, decode(10774, -24920), names.size());

			params.addAll(Collections2.transform(names, new ToQueryParam()));
		}

		final List<JobProfileRecord> records = QueryRunner.queryRecords(
				decode(10765, 20802), connection, query.toString(),
				new JobProfileRowMapper(), params);

		attachDetails(connection, records);
		return records;
	}


	/**
	 * Returns the records of the user, filtered by the given rank settings if
	 * requested.
	 */
	public static List<JobProfileRecord> listRecordsOptionally(
			final Connection connection, final String userId,
			final boolean detailed,
			final Map<String, List<DisplaySettings>> ranks) {

		// detailed picks the rank-filtered path; ranks is read only in that case.
		if (detailed) {
			return listRecordsFiltered(connection, userId, ranks);
		}
		return listRecords(connection, userId);
	}


	public static int countLinkedRecords(
			final Connection connection, final String userId,
			final String profileCode) {
		// Binds profileCode first and userId second and returns the number QueryRunner.execute
		// reports for the statement.
		return QueryRunner.execute(decode(10990, -22376), connection,
				decode(10918, 16862),
				QueryParam.of(profileCode), QueryParam.of(userId));
	}


	public static List<String> listNamesByPrefix(
			final Connection connection, final int profileStatus,
			final String namePrefix) {

		// The prefix is bound with a trailing percent sign, so "Ma" is bound as "Ma%"; each row
		// yields one string.
		return QueryRunner.queryForList(decode(10949, -27687),
				connection,
				decode(10919, -7250),
				LookupMode.STRING, ParamBuilder.ofString(namePrefix + "%"));
	}


	public static List<String> listCodesByPrefix(
			final Connection connection, final int profileStatus,
			final String codePrefix) {

		// The prefix is bound with a trailing percent sign in the same way, so "AB" is bound as
		// "AB%"; each row yields one string.
		return QueryRunner.queryForList(decode(11005, 18116),
				connection,
				decode(10773, 5182),
				LookupMode.STRING, ParamBuilder.ofString(codePrefix + "%"));
	}


	/**
	 * Returns the names found for the given code.
	 */
	public static List<String> listNamesFor(
			final Connection connection, final String code) {
		// Binds code as the only parameter and returns one string per row.
		return QueryRunner.queryForList(
				decode(10985, -7590),
				connection,
				decode(10887, -23536), LookupMode.STRING,
				ParamBuilder.ofString(code));
	}


	/**
	 * Loads the user's records and returns a summary condition without
	 * entries.
	 */
	public static SingleCondition buildSummary(
			final Connection connection, final String userId) {

		final ImmutableList.Builder<String> builder = ImmutableList.builder();
		for (final JobProfileRecord item : listRecords(connection, userId)) {
			builder.add(item.getCanonicalCode());
		}

		return new SingleCondition(decode(10957, -15647),
				new Condition[]{});
	}


	/** Groups the values found for the given keys; empty map for no keys. */
	private static Map<String, Collection<String>> groupByKey(
			final Connection connection, final String userId, final Collection<String> jobIds) {

		if (jobIds.isEmpty()) {
			return Collections.emptyMap();
		}

		final Multimap<String, String> map = HashMultimap.create();
		// One placeholder per job id sizes the IN list, and the user id and two course revision
		// codes follow; the active course status code is spliced into the text rather than bound.
		final String query = decode(10987, -10414)
				+ SqlHelper.inClause(decode(10982, 29438), jobIds.size())
				+ decode(10764, -14271)
				+ decode(10922, -5104)
				+ decode(10899, 16894)
				+ CourseStatus.activeCode()
				+ decode(10953, -32248);

		// Parameter order follows the placeholders: job ids first, then userId, then the ANY and
		// EFFECTIVE revision codes.
		final ParamBuilder params = new ParamBuilder(
				ParamBuilder.ofStrings(jobIds));
		params.add(userId,
				CourseRevisionCriterion.ANY.getCode(),
				CourseRevisionCriterion.EFFECTIVE.getCode());

		QueryRunner.queryEach(decode(10785, -17125),
				connection, query, new MultimapRowProcessor(map),
				params.toArray());

		// asMap gives each key the set of its distinct values, because HashMultimap drops repeated
		// pairs; keys with no rows are absent, which findLearningPlans checks through containsKey.
		return map.asMap();
	}
	private static final String STATIC_TEXT;

	/**
	 * Holds the stored form of every entry decryptString can return; DECODED_STRINGS caches the
	 * decoded text at the same slot.
	 */
	private static final String[] ENCODED_STRINGS;

	private static final String[] DECODED_STRINGS;


	public static final List<String> queryProfileNames(Connection connection, String labelPattern) {
		StringBuilder sb = new StringBuilder();
		// Three fragments are concatenated, and labelPattern is bound exactly as given, with no
		// wildcard added.
		sb.append(decryptString(10958,6719));
		sb.append(decryptString(10989,2184));
		sb.append(decryptString(10943,-31636));
		
		return QueryRunner.queryStrings(decryptString(10972,-8984),connection,sb.toString(),LookupMode.STRING_COLUMN,
									QueryParam.of(labelPattern));
	}


	public static final ProfileCatalog loadCatalog(int catalogId, String name, PermittedObjectPool permissions) {
		// Same as the four-argument form with no preferred language.
		return loadCatalog(catalogId,name,null,permissions);
	}


	public static final ProfileCatalog loadCatalog(int catalogId, String name, SystemLanguage preferredLanguage, PermittedObjectPool permissions) {
		ViewContext[] flags = CompetencyStatusDao.flowFlags();
		JobProfileCatalog catalog;
		boolean uuid, accessFlag;
		try {
			// NumberFormatException from parseInt is an IllegalArgumentException, so it is
			// rethrown unchanged through passThrough.
			uuid = (catalogId == -1 || catalogId == Integer.parseInt(decryptString(10997,5867)));
		} catch(IllegalArgumentException e) {
			throw passThrough(e);
		}
		// When the id is -1 or matches the parsed constant, every catalog id the pool permits is
		// collected; otherwise only the requested id is added, and only when the pool permits it.
		accessFlag = uuid;
		List<String> catalogIds = Lists.newArrayList();
		try {
			if(accessFlag)
				catalogIds.addAll(permissions.getPermittedIds(ObjectType.JOB_PROFILE_CATALOG));
			// otherwise only the requested catalog, if it is permitted
			if(!accessFlag || flags == null)
				if(permissions.isPermitted(ObjectType.JOB_PROFILE_CATALOG, String.valueOf(catalogId)))
					catalogIds.add(String.valueOf(catalogId));
			// When no catalog id survives, the method returns null rather than an empty catalog,
			// so callers must check for null.
			if(catalogIds.isEmpty())
			return null;
		} catch(IllegalArgumentException e) {
			throw passThrough(e);
		}
		catalog = new JobProfileCatalog(name, catalogIds, preferredLanguage);
		return catalog;
	}


	// || Instance Methods

	public List<String> listAllProfiles() {
		decryptString(10885,31297);
		// Runs a fixed statement with no parameters and returns the first-column strings.
		return QueryRunner.query(decryptString(10926,8824),connection,decryptString(10885,31297),LookupMode.STRING_COLUMN);
	}


	public List<String> listLocalizedProfiles(SystemLanguage language, PermittedObjectPool permissions) {
		SqlBuilder sql = new SqlBuilder(decryptString(10956,2296));
		String permisionProfileIds = permissions.getPermittedIdList(ObjectType.JOB_PROFILE);
		try {
			// The pool's permitted id list is inserted as literal SQL text between two fragments,
			// not bound; a blank list adds no restriction at all.
			if(!Validate.isBlank(permisionProfileIds))
				sql.append((CharSequence)decryptString(10783,-25349)).append((CharSequence)permisionProfileIds).append((CharSequence)decryptString(10968,5436));
		} catch(IllegalArgumentException e) {
			throw passThrough(e);
		}
		// The language clause from LanguageClauseBuilder follows any permission restriction, and a
		// closing fragment is appended before execution.
		sql.appendFragment((new LanguageClauseBuilder(connection))
				.buildClause(decryptString(10894,4031),language));
		return sql.append(decryptString(10931,24352)).execute(connection, LookupMode.STRING_COLUMN);
	}


	public static void attachDetails(Connection con, Collection<JobProfileItem> jobProfileItems) {
		ViewContext[] flags = CompetencyStatusDao.flowFlags();
		if(!jobProfileItems.isEmpty()) {
			JobProfileLanguageManager jobLMgr = new JobProfileLanguageManager(con,null,null,null,null);
			// ImmutableSet.copyOf removes duplicate ids, so one loadBundles call covers every
			// distinct profile; each bundle is then set on its item under the bundle's language
			// key.
			Set jobProfileIds = ImmutableSet.copyOf(
					(Iterable)Iterables.transform(jobProfileItems,JobProfileItem.TO_ID));
			Multimap bundleItems = jobLMgr.loadBundles(jobProfileIds);
			for(JobProfileItem jobProfileItem: jobProfileItems) {
				for(JobProfile2 jpl: (Collection<JobProfile2>)bundleItems.get(
						jobProfileItem.getId())) {
					jobProfileItem.setLanguageBundle(jpl.getLanguageKey(),jpl);
					if(flags == null)
						break;
				}
				if(flags == null)
					break;
			}
		}
	}


	public static void resolveItemNames(Connection con, Collection<JobProfileItem> items) {
		ViewContext[] flags = CompetencyStatusDao.flowFlags();
		List<String>		slist = new ArrayList<String>();
		ViewContext[] loopFlags = flags;
		Set<SenderConfig>	clist = new HashSet<SenderConfig>();
		if(!items.isEmpty()) {
			for (JobProfileItem jobProfileItem : items) {
				// Six SenderConfig references per item go into a set, so a person referenced
				// several times is looked up once.
				clist.add(jobProfileItem.getOwner());
				clist.add(jobProfileItem.getCreator());
				clist.add(jobProfileItem.getModifier());
				clist.add(jobProfileItem.getApprover());
				clist.add(jobProfileItem.getReviewer());
				clist.add(jobProfileItem.getContact());
				if(loopFlags == null)
					break;
			}

			for (SenderConfig c : clist) {
				slist.add(c.getId());
				if(loopFlags == null)
					break;
			}

			// One RecipientData.lookupNames call resolves all collected ids; each SenderConfig
			// then gets its name from the map, which changes the items that still hold those
			// objects.
			Map<String, String> namesMap = RecipientData.lookupNames(con,slist);
			Iterator<SenderConfig> cIter = clist.iterator();
			do {
				if(!cIter.hasNext())
					break;
				SenderConfig c = cIter.next();
				c.setName(namesMap.get(c.getId()));
			} while(loopFlags != null);

		}
	}


	// || Static Methods

	private static String formatIdList(String queryFormat, Collection<Integer> ids) {
		// Each id is turned into its decimal string and formatted into the template through
		// SqlTemplates, so the ids become SQL text, not bound parameters.
		return com.lorlator.dao.SqlTemplates.format(queryFormat,
				Collections2.transform(ids,Functions.toStringFunction()));
	}


	public static final List<Pair<String,String>> collectPairs(Connection connection, ContextManager appCtx, String usersJson) {
		QueryRunner.query(decryptString(10992,13665),connection,decryptString(10988,9117),
				new StringParam(usersJson));
		List<Pair<String,String>> pairs = new LinkedList<Pair<String,String>>();
		pairs.add(new Pair<String,String>(decryptString(10797,-27696),decryptString(10962,-21138)));
		return pairs;
	}


	public static List<String> queryProfileLabels(Connection connection, String profileLabel) {
		// Binds profileLabel exactly as given and returns the first-column strings.
		return QueryRunner.queryStrings(decryptString(10763,-29102),connection,decryptString(10881,23714),
				LookupMode.STRING_COLUMN,ParamBuilder.ofString(profileLabel));
	}


	static String formatTemplate(String template, Collection values) {
		// Gives package-level access to formatIdList; the raw collection is passed on unchecked,
		// so non-Integer elements are converted by toString in the same way.
		return formatIdList(template,values);
	}


	// Returns the given exception unchanged so that callers can rethrow it.
	private static IllegalArgumentException passThrough(IllegalArgumentException e) {
		return e;
	}


	// Decodes an obfuscated string constant once and caches the result.
	private static String decryptString(int index, int seed) {
		// The slot is the index XORed with a fixed mask and kept to 16 bits; the caller's index
		// must land inside both string arrays.
		int slot = (index ^ 0x2a88) & 0xffff;
		if (DECODED_STRINGS[slot] == null) {
			char[] chars = ENCODED_STRINGS[slot].toCharArray();
			int shift;
			// The low byte of the first stored character picks the shift; cases cover 0 to 254 and
			// the default covers 255, so every byte value has one.
			switch (chars[0] & 0xff) {
				case 0: shift = 178; break;
				case 1: shift = 212; break;
				case 2: shift = 179; break;
				case 3: shift = 220; break;
				case 4: shift = 23; break;
				case 5: shift = 6; break;
				case 6: shift = 34; break;
				case 7: shift = 93; break;
				case 8: shift = 224; break;
				case 9: shift = 44; break;
				case 10: shift = 125; break;
				case 11: shift = 236; break;
				case 12: shift = 12; break;
				case 13: shift = 88; break;
				case 14: shift = 167; break;
				case 15: shift = 128; break;
				case 16: shift = 234; break;
				case 17: shift = 151; break;
				case 18: shift = 118; break;
				case 19: shift = 59; break;
				case 20: shift = 135; break;
				case 21: shift = 200; break;
				case 22: shift = 55; break;
				case 23: shift = 219; break;
				case 24: shift = 211; break;
				case 25: shift = 8; break;
				case 26: shift = 230; break;
				case 27: shift = 45; break;
				case 28: shift = 90; break;
				case 29: shift = 201; break;
				case 30: shift = 110; break;
				case 31: shift = 29; break;
				case 32: shift = 82; break;
				case 33: shift = 210; break;
				case 34: shift = 231; break;
				case 35: shift = 159; break;
				case 36: shift = 147; break;
				case 37: shift = 89; break;
				case 38: shift = 42; break;
				case 39: shift = 53; break;
				case 40: shift = 229; break;
				case 41: shift = 197; break;
				case 42: shift = 144; break;
				case 43: shift = 9; break;
				case 44: shift = 248; break;
				case 45: shift = 33; break;
				case 46: shift = 38; break;
				case 47: shift = 207; break;
				case 48: shift = 114; break;
				case 49: shift = 146; break;
				case 50: shift = 67; break;
				case 51: shift = 30; break;
				case 52: shift = 25; break;
				case 53: shift = 10; break;
				case 54: shift = 85; break;
				case 55: shift = 35; break;
				case 56: shift = 48; break;
				case 57: shift = 232; break;
				case 58: shift = 180; break;
				case 59: shift = 249; break;
				case 60: shift = 52; break;
				case 61: shift = 49; break;
				case 62: shift = 251; break;
				case 63: shift = 181; break;
				case 64: shift = 254; break;
				case 65: shift = 153; break;
				case 66: shift = 169; break;
				case 67: shift = 208; break;
				case 68: shift = 142; break;
				case 69: shift = 96; break;
				case 70: shift = 162; break;
				case 71: shift = 185; break;
				case 72: shift = 225; break;
				case 73: shift = 81; break;
				case 74: shift = 221; break;
				case 75: shift = 18; break;
				case 76: shift = 194; break;
				case 77: shift = 158; break;
				case 78: shift = 195; break;
				case 79: shift = 137; break;
				case 80: shift = 31; break;
				case 81: shift = 66; break;
				case 82: shift = 70; break;
				case 83: shift = 191; break;
				case 84: shift = 41; break;
				case 85: shift = 71; break;
				case 86: shift = 172; break;
				case 87: shift = 47; break;
				case 88: shift = 17; break;
				case 89: shift = 36; break;
				case 90: shift = 79; break;
				case 91: shift = 241; break;
				case 92: shift = 139; break;
				case 93: shift = 107; break;
				case 94: shift = 192; break;
				case 95: shift = 61; break;
				case 96: shift = 190; break;
				case 97: shift = 74; break;
				case 98: shift = 157; break;
				case 99: shift = 129; break;
				case 100: shift = 152; break;
				case 101: shift = 97; break;
				case 102: shift = 228; break;
				case 103: shift = 143; break;
				case 104: shift = 92; break;
				case 105: shift = 187; break;
				case 106: shift = 46; break;
				case 107: shift = 246; break;
				case 108: shift = 86; break;
				case 109: shift = 28; break;
				case 110: shift = 58; break;
				case 111: shift = 73; break;
				case 112: shift = 68; break;
				case 113: shift = 108; break;
				case 114: shift = 244; break;
				case 115: shift = 252; break;
				case 116: shift = 155; break;
				case 117: shift = 233; break;
				case 118: shift = 124; break;
				case 119: shift = 184; break;
				case 120: shift = 65; break;
				case 121: shift = 1; break;
				case 122: shift = 26; break;
				case 123: shift = 120; break;
				case 124: shift = 127; break;
				case 125: shift = 60; break;
				case 126: shift = 106; break;
				case 127: shift = 13; break;
				case 128: shift = 140; break;
				case 129: shift = 198; break;
				case 130: shift = 0; break;
				case 131: shift = 238; break;
				case 132: shift = 243; break;
				case 133: shift = 51; break;
				case 134: shift = 141; break;
				case 135: shift = 164; break;
				case 136: shift = 83; break;
				case 137: shift = 183; break;
				case 138: shift = 253; break;
				case 139: shift = 105; break;
				case 140: shift = 62; break;
				case 141: shift = 102; break;
				case 142: shift = 2; break;
				case 143: shift = 255; break;
				case 144: shift = 160; break;
				case 145: shift = 54; break;
				case 146: shift = 109; break;
				case 147: shift = 119; break;
				case 148: shift = 116; break;
				case 149: shift = 130; break;
				case 150: shift = 94; break;
				case 151: shift = 202; break;
				case 152: shift = 196; break;
				case 153: shift = 176; break;
				case 154: shift = 175; break;
				case 155: shift = 78; break;
				case 156: shift = 112; break;
				case 157: shift = 39; break;
				case 158: shift = 245; break;
				case 159: shift = 156; break;
				case 160: shift = 193; break;
				case 161: shift = 43; break;
				case 162: shift = 14; break;
				case 163: shift = 242; break;
				case 164: shift = 226; break;
				case 165: shift = 4; break;
				case 166: shift = 5; break;
				case 167: shift = 19; break;
				case 168: shift = 247; break;
				case 169: shift = 168; break;
				case 170: shift = 64; break;
				case 171: shift = 3; break;
				case 172: shift = 27; break;
				case 173: shift = 216; break;
				case 174: shift = 148; break;
				case 175: shift = 217; break;
				case 176: shift = 145; break;
				case 177: shift = 199; break;
				case 178: shift = 72; break;
				case 179: shift = 80; break;
				case 180: shift = 150; break;
				case 181: shift = 149; break;
				case 182: shift = 203; break;
				case 183: shift = 99; break;
				case 184: shift = 131; break;
				case 185: shift = 165; break;
				case 186: shift = 174; break;
				case 187: shift = 21; break;
				case 188: shift = 186; break;
				case 189: shift = 7; break;
				case 190: shift = 218; break;
				case 191: shift = 91; break;
				case 192: shift = 77; break;
				case 193: shift = 163; break;
				case 194: shift = 57; break;
				case 195: shift = 209; break;
				case 196: shift = 171; break;
				case 197: shift = 177; break;
				case 198: shift = 100; break;
				case 199: shift = 63; break;
				case 200: shift = 173; break;
				case 201: shift = 235; break;
				case 202: shift = 103; break;
				case 203: shift = 205; break;
				case 204: shift = 154; break;
				case 205: shift = 76; break;
				case 206: shift = 222; break;
				case 207: shift = 40; break;
				case 208: shift = 117; break;
				case 209: shift = 227; break;
				case 210: shift = 95; break;
				case 211: shift = 101; break;
				case 212: shift = 132; break;
				case 213: shift = 134; break;
				case 214: shift = 56; break;
				case 215: shift = 122; break;
				case 216: shift = 250; break;
				case 217: shift = 104; break;
				case 218: shift = 214; break;
				case 219: shift = 87; break;
				case 220: shift = 115; break;
				case 221: shift = 206; break;
				case 222: shift = 223; break;
				case 223: shift = 161; break;
				case 224: shift = 69; break;
				case 225: shift = 126; break;
				case 226: shift = 20; break;
				case 227: shift = 133; break;
				case 228: shift = 170; break;
				case 229: shift = 182; break;
				case 230: shift = 15; break;
				case 231: shift = 188; break;
				case 232: shift = 121; break;
				case 233: shift = 240; break;
				case 234: shift = 189; break;
				case 235: shift = 11; break;
				case 236: shift = 16; break;
				case 237: shift = 215; break;
				case 238: shift = 50; break;
				case 239: shift = 213; break;
				case 240: shift = 136; break;
				case 241: shift = 113; break;
				case 242: shift = 32; break;
				case 243: shift = 75; break;
				case 244: shift = 98; break;
				case 245: shift = 138; break;
				case 246: shift = 24; break;
				case 247: shift = 239; break;
				case 248: shift = 111; break;
				case 249: shift = 37; break;
				case 250: shift = 123; break;
				case 251: shift = 166; break;
				case 252: shift = 204; break;
				case 253: shift = 237; break;
				case 254: shift = 84; break;
				default: shift = 22; break;
			}
			// Two running keys come from the seed's low and high bytes, each reduced by the shift
			// and wrapped into 0..255. Seed 0x1234 with shift 16 gives keyLow 52 - 16 = 36 and
			// keyHigh 18 - 16 = 2; a low byte of 5 with shift 16 gives -11 + 256 = 245.
			int keyLow = (seed & 0xff) - shift;
			if (keyLow < 0) {
				keyLow += 256;
			}
			int keyHigh = ((seed & 0xffff) >>> 8) - shift;
			if (keyHigh < 0) {
				keyHigh += 256;
			}
			// Even positions use keyLow and odd positions keyHigh. After each XOR the key is
			// rotated right by 3 within a byte and mixed with the decoded character, so each
			// character depends on every earlier one of the same parity.
			for (int i = 0; i < chars.length; i++) {
				int parity = i % 2;
				char c = chars[i];
				if (parity == 0) {
					chars[i] = (char) (c ^ keyLow);
					keyLow = ((keyLow >>> 3 | keyLow << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (c ^ keyHigh);
					keyHigh = ((keyHigh >>> 3 | keyHigh << 5) ^ chars[i]) & 0xff;
				}
			}
			// The first call per slot decodes and caches the interned string; later calls return
			// the cached value without decoding again.
			DECODED_STRINGS[slot] = new String(chars).intern();
		}
		return DECODED_STRINGS[slot];
	}
	public final static String lookupName2(final Connection conn, final String opLangId) {
		Statistics.jobProfiles.lookupCount.incrementAndGet();
		final String sql = decryptString(-1554, 17843); 
		// Counts the lookup, then returns the single string QueryExecutor yields for opLangId.
		return QueryExecutor.queryForValue(decryptString(-1650, 30625), conn, sql, 
				LookupMode.STRING, 
				com.lorlator.hierarchy.Argument.of(opLangId));
	}

	public final static com.google.common.collect.ImmutableList<JobProfile> findByName(
			final Connection conn, final String name) {
		com.lorlator.hierarchy.Statistics.jobProfiles.queryCount.incrementAndGet();
		
		// A keyword query bound to name is mapped with Organization2; rows are counted and bundles
		// attached only for a non-null result.
		final KeywordQuery searchQuery = new KeywordQuery(
				decryptString(-1706, -22433),
				decryptString(-1724, -2389), 
				com.lorlator.hierarchy.Argument.of(name)
				);		

		final com.google.common.collect.ImmutableList<JobProfile> orgs = searchQuery.fetchAll(conn, new Organization2());

        if (orgs != null) {
        	com.lorlator.hierarchy.Statistics.jobProfiles.rowCount.addAndGet(orgs.size());
        	attachLanguageBundles(conn, orgs);
        }
        
		return orgs;
	}
	public static final JobProfile findOne(Connection connection, String profileName) {
		// Returns the first profile findAllByNames finds for the name, or null when the list is
		// empty.
		List<JobProfile> list = findAllByNames(connection,
				Lists.newArrayList(profileName));
		return Validate.isEmpty(list) ? null : list.get(0);
	}

	public static final void rename(Connection connection, String name,
			String originalName) {
		// Binds originalName first and name second; the statement's placeholders must follow that
		// order.
		QueryRunner.update(decodeString(-7372, -23973), connection,
				decodeString(-7351, -4669), QueryParam.of(originalName),
				QueryParam.of(name));
	}

	public static final int saveRecord(Connection connection, JobProfile profile,
			String caller, AssessmentContext cxt, final PermittedObjectPool pool,
			final AccessContext accessContext, final ActionSession ses) {
		String query = decodeString(-7322, 7070);
		// Runs one statement with 30 values in fixed order: fifteen scalar fields, flags, caller
		// and current time, then six scope values, six scope type codes, and external id, source
		// system and locale.
		int result = QueryRunner
				.update(decodeString(-7420, -20763), connection, query,
						SqlParameter.of(profile.name),
						SqlParameter.of(profile.getTitle()),
						SqlParameter.of(profile.getDescription()),
						SqlParameter.of(profile.getType()),
						SqlParameter.of(BooleanText.toFlag(profile.inactive)),
						SqlParameter.of(profile.getLevel()),
						SqlParameter.of(profile.getCategory()),
						SqlParameter.of(BooleanText.toFlag(profile.hidden)),
						SqlParameter.of(BooleanText.toFlag(profile.exclusionary)),
						SqlParameter.of(BooleanText.toFlag(profile.external)),
						SqlParameter.of(BooleanText.toFlag(profile.usesLocaleDate())),
						SqlParameter.of(profile.getDelay()),
						SqlParameter.of(caller),
						new TimestampParameter(Clock.now()),
						new StringParameter(profile.getCompetencyType()),
						SqlParameter.of(profile.getRecordsScope().getValue()),
						SqlParameter.of(profile.getCreditsScope().getValue()),
						SqlParameter.of(profile.getGradesScope().getValue()),
						SqlParameter.of(profile.getHonorsScope().getValue()),
						SqlParameter.of(profile.getDesignationsScope().getValue()),
						SqlParameter.of(profile.getDegreesScope().getValue()),
						SqlParameter.of(profile.getRecordsScope().getType().getCode()),
						SqlParameter.of(profile.getCreditsScope().getType().getCode()),
						SqlParameter.of(profile.getGradesScope().getType().getCode()),
						SqlParameter.of(profile.getHonorsScope().getType().getCode()),
						SqlParameter.of(profile.getDesignationsScope().getType().getCode()),
						SqlParameter.of(profile.getDegreesScope().getType().getCode()),
						SqlParameter.of(profile.getExternalId()),
						SqlParameter.of(profile.getSourceSystem()),
						SqlParameter.of(profile.getLocale()));

		// The language bundle is bound only after the statement ran; a MessageException is
		// rethrown unchecked through Throwables.propagate.
		try {
			bindLanguageBundle(connection, profile, caller, cxt, pool,
					accessContext, ses);
		} catch (MessageException e) {
			throw Throwables.propagate(e);
		}
		return result;
	}
	public static final ImmutableList<SelectionItem> listProfilesByName(Connection connection, String profileName) {
		Counters.selectCount.incrementAndGet();
		decode(-7303, 15365);
		// Binds profileName as the only parameter and maps rows with ProfileListMapper; names are
		// resolved only for a non-null list.
		ImmutableList list = new SqlQuery(decode(-7377, 9579), decode(-7303, 15365), SqlParameter.of(profileName))
				.list(connection, new ProfileListMapper());
		if (list != null) {
			Counters.rowCount.addAndGet(list.size());
			resolveNames(connection, list);
		}
		return list;
	}
	/**
	 * Select prefix for the batched queries of loadAll, which append a connecting fragment and an
	 * IN clause.
	 */
	private static final String DETAIL_SELECT_SQL;

	public boolean hasAssignment(String objId) {
		Statistics.jobProfile.existenceChecks.incrementAndGet();
		decryptString(-1609, -6414);
		KeywordQuery q = new KeywordQuery(decryptString(-1571, 31689), decryptString(-1609, -6414),
				Argument.of(objId));
		// BooleanResultHandler turns the keyword query result for objId into true or false.
		return q.execute(connection, BooleanResultHandler.INSTANCE).booleanValue();
	}

	public static final List<JobProfile> loadAll(Connection c, Collection<String> oids) {
		String[] markers = RowBuilder.getStrings();
		Statistics.jobProfile.lookups.incrementAndGet();
		Collection<String> oids_copy = oids;
		List result = Lists.newArrayList();
		// Queried in batches of 1000 ids
		for (List<String> ids : Lists.partition(Lists.newArrayList(oids_copy), 1000)) {
			String sql = DETAIL_SELECT_SQL + decryptString(-1643, 391)
					+ SetFormatter.inClause(decryptString(-1662, -9465), ids.size());
			// Each partition of at most 1000 ids gets its own IN clause and is mapped with the
			// columns mapper; an empty input runs no query.
			result.addAll(QueryExecutor.queryList(decryptString(-1537, 15435), c, sql, new columns(),
					ParamBuilder.ofValues(ids)));
			if (markers == null)
				break;
		}
		try {
			try {
				// An empty result is returned at once; otherwise rows are counted, bundles
				// attached and display names resolved.
				if (result == null || result.size() <= 0)
					return result;
			} catch (IllegalArgumentException e) {
				throw passThrough(e);
			}
			Statistics.jobProfile.rowsLoaded.addAndGet(result.size());
			attachLanguageBundles(c, result);
			attachDisplayNames(c, result);
			return result;
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
	}

	public static List<JobProfileCompetencyRow> loadAssignments(Connection c, String id) {
		return loadAssignmentsFiltered(c, id, true);
	}

	public static List<JobProfileCompetencyRow> loadAssignmentsFiltered(Connection c, String id,
			boolean includeNonCompetencies) {
		Statistics.jobProfileCompetency.listQueries.incrementAndGet();
		// includeNonCompetencies is given only to ViewMapper, so the same SQL with the same single
		// parameter runs for both values.
		List asn = QueryExecutor.queryList(decryptString(-1557, 24564), c,
				decryptString(-1634, -13395), new ViewMapper(includeNonCompetencies),
				Argument.of(id));
		try {
			if (!asn.isEmpty()) {
				Statistics.jobProfileCompetency.rowsLoaded.addAndGet(asn.size());
			}
			return asn;
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
	}
    /**
     * Stored form of every entry decodeString can return, read at (id ^ -1577) & 65535;
     * decodedStrings caches the decoded text at the same index.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Key byte for each possible value of the first character of an encoded string.
    private static final int[] DECODE_KEYS = {
            86, 225, 11, 50, 80, 125, 26, 152, 41, 138,
            114, 51, 230, 61, 179, 127, 147, 46, 16, 48,
            58, 49, 93, 133, 166, 96, 30, 177, 178, 212,
            213, 136, 57, 227, 239, 151, 66, 5, 35, 189,
            160, 47, 90, 243, 53, 12, 181, 191, 79, 3,
            196, 218, 252, 42, 25, 221, 145, 198, 137, 194,
            56, 97, 64, 249, 228, 164, 247, 28, 171, 224,
            135, 159, 209, 71, 88, 74, 120, 52, 115, 122,
            77, 89, 186, 173, 13, 83, 103, 31, 141, 155,
            182, 208, 44, 129, 95, 6, 123, 82, 204, 202,
            200, 18, 73, 131, 168, 9, 130, 124, 188, 162,
            54, 94, 237, 190, 254, 38, 100, 192, 67, 21,
            2, 69, 165, 210, 234, 172, 70, 10, 33, 105,
            217, 222, 250, 29, 216, 245, 23, 170, 63, 81,
            139, 150, 231, 102, 207, 156, 55, 183, 242, 107,
            84, 113, 248, 20, 109, 19, 201, 229, 167, 34,
            132, 233, 117, 104, 193, 108, 199, 176, 128, 220,
            1, 205, 92, 45, 22, 219, 206, 253, 215, 235,
            246, 8, 144, 15, 142, 91, 76, 149, 180, 161,
            98, 146, 75, 153, 226, 241, 240, 118, 134, 214,
            185, 62, 174, 27, 85, 43, 169, 65, 0, 238,
            14, 197, 244, 72, 112, 232, 111, 184, 106, 158,
            68, 251, 163, 255, 78, 195, 99, 110, 223, 87,
            4, 17, 236, 7, 119, 37, 36, 154, 32, 60,
            121, 116, 187, 101, 39, 40, 143, 148, 175, 126,
            140, 203, 157, 24, 59, 211
    };

    public static List<String> queryNames(Connection connection, String value) {
        // Binds value as the only parameter and returns the strings QueryExecutor reads in
        // CLOSE_MARKER mode.
        return QueryExecutor.queryStrings(decodeString(-1591, 2227), connection, decodeString(-1563, -31903), LookupMode.CLOSE_MARKER, ParamBuilder.of(value));
    }

    // Decodes an encoded string constant once and caches the interned result.
    private static String decodeString(int id, int key) {
        // XOR with -1577 and masking to 16 bits maps both positive ids and the negative ones used
        // by rename and saveRecord into 0..65535.
        int index = (id ^ (-1577)) & 65535;
        String decoded = decodedStrings[index];
        if (decoded == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The salt comes from DECODE_KEYS at the low byte of the first stored character; the
            // table has 256 entries, so every byte value finds one.
            int salt = DECODE_KEYS[chars[0] & 255];
            // Key derivation matches decryptString: seed 0x1234 with salt 16 gives evenKey 52 - 16
            // = 36 and oddKey 18 - 16 = 2, with negative results wrapped by adding 256.
            int evenKey = (key & 255) - salt;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 65535) >>> 8) - salt;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each chain their own key, rotated right by 3 within a byte
            // and mixed with the just-decoded character.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ chars[pos]) & 255;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ chars[pos]) & 255;
                }
            }
            // The interned result is cached, so later calls for the same id return the stored
            // string without decoding again.
            decoded = new String(chars).intern();
            decodedStrings[index] = decoded;
        }
        return decodedStrings[index];
    }
    public static void attachLanguageBundles(Connection connection, Collection<JobProfile> collection) {
        String[] flowGuard = CompetencyDao.getStrings();
        if (!collection.isEmpty()) {
            // One loadBundles call covers the distinct profile ids; each bundle is then set on its
            // profile under the bundle's language.
            Multimap bundles = new JobProfileLanguageManager(connection, null, null, null, null)
                    .loadBundles(ImmutableSet.copyOf(Iterables.transform(collection, JobProfile.ID_FUNCTION)));
            for (JobProfile jobProfile : collection) {
                for (JobProfileBundle bundle : (Collection<JobProfileBundle>) bundles.get(jobProfile.getId())) {
                    jobProfile.setLanguageBundle(bundle.getLanguage(), bundle);
                    if (flowGuard == null) {
                        break;
                    }
                }
                if (flowGuard == null) {
                    return;
                }
            }
        }
    }

    public static void attachDisplayNames(Connection connection, Collection<JobProfile> collection) {
        String[] flowGuard = CompetencyDao.getStrings();
        List<String> keys = new ArrayList<>();
        Set<ProfileField> fields = new HashSet<>();
        if (!collection.isEmpty()) {
            for (JobProfile jobProfile : collection) {
                // Six fields per profile go into a set, so a field shared by several profiles is
                // looked up once.
                fields.add(jobProfile.getFirstField());
                fields.add(jobProfile.getSecondField());
                fields.add(jobProfile.getThirdField());
                fields.add(jobProfile.getFourthField());
                fields.add(jobProfile.getFifthField());
                fields.add(jobProfile.getSixthField());
                if (flowGuard == null) {
                    break;
                }
            }
            for (ProfileField field : fields) {
                keys.add(field.getKey());
                if (flowGuard == null) {
                    break;
                }
            }
            // One SignerDetails.loadNames call resolves all keys; each field then gets whatever
            // the map holds for its key, which changes the profiles that still reference those
            // fields.
            Map<String, String> names = SignerDetails.loadNames(connection, keys);
            Iterator<ProfileField> it = fields.iterator();
            do {
                if (!it.hasNext()) {
                    return;
                }
                ProfileField field = it.next();
                field.setName(names.get(field.getKey()));
            } while (flowGuard != null);
        }
    }
  public static void resolveNames(Connection connection, Collection<JobProfile> programs) {
    // a zero state stops each loop after its first entry
    boolean stopEarly = ApplicationDao.state() == 0;
    // Six references per profile are gathered into a set, resolved with one
    // ReferenceResolver.resolve call, and each reference gets the name found for its id, so the
    // profiles that hold them see the names.
    Set<ResolvableName> names = new HashSet<>();
    List<String> ids = new ArrayList<>();
    if (!programs.isEmpty()) {
      Iterator iterator = programs.iterator();

      do {
        if (!iterator.hasNext())
          break;
        JobProfile profile = (JobProfile) iterator.next();
        names.add(profile.firstReference());
        names.add(profile.secondReference());
        names.add(profile.thirdReference());
        names.add(profile.fourthReference());
        names.add(profile.fifthReference());
        names.add(profile.sixthReference());
      } while (!stopEarly);

      iterator = names.iterator();

      do {
        if (!iterator.hasNext())
          break;
        ResolvableName name = (ResolvableName) iterator.next();
        ids.add(name.getId());
      } while (!stopEarly);

      Map<String, String> resolved = ReferenceResolver.resolve(connection, ids);
      Iterator nameIterator = names.iterator();

      do {
        if (!nameIterator.hasNext())
          break;
        ResolvableName name = (ResolvableName) nameIterator.next();
        name.setName((String) resolved.get(name.getId()));
      } while (!stopEarly);
    }
  }
}
