package com.lorlator.core.jdbc;

import com.google.common.base.Joiner;
import com.lorlator.appl.CourseListing;
import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.facility.FacilityLoader;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.organization.OrganizationAccessRule;
import com.lorlator.appl.organization.OrganizationAction;
import com.lorlator.appl.organization.OrganizationUnit;
import com.lorlator.appl.organization.RootOrganizationUnit;
import com.lorlator.appl.permission.PermissionLevel;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.report.source.ReportSource;
import com.lorlator.appl.user.FailedLoginRecorder;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserFactory;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.product.ProductInfo;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.users.AccessRecord;
import com.lorlator.dao.appl.users.GrantDao;
import com.lorlator.dao.appl.users.UserCleanupDao;
import com.lorlator.dao.settings.SettingDao;
import com.lorlator.dao.terms.AcceptedTermsDao;
import com.lorlator.database.sql.CountQuery;
import com.lorlator.database.sql.JdbcQueries;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.graph.ParamType;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.QueryExecutor;
import com.lorlator.model.data.schema.identifiers.UnitScope;
import com.lorlator.model.data.schema.tables.UnitType;
import com.lorlator.exception.AccessException;
import com.lorlator.txserver.LicenseTotalUsersLimitException;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.TempIdGenerator;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

public class DatabaseSetup
{
	static final String defaultOrgName;
	public static final String defaultSiteName;
	public static final String defaultCourseName;
	public static final String defaultRoleName;
	public static final String defaultGroupName;
	public static final String adminUsername;
	public static final String defaultLocale;
	public static final String installerUsername;
	public static final String guestUsername;

	private static final String[] encodedStrings;
	private static final String[] decodedStringCache;

	public DatabaseSetup( ContextManager contextManager, Connection connection )
	{
		verifyLicense( contextManager, connection );
	}

	/**
	 * Performs initialization of the system, including default data and schema migrations.
	 * <p/>
	 * The transaction is committed after the report task so that its changes are visible to the migrations.
	 * 
	 * @throws Exception
	 */
	final void initialize( ContextManager contextManager, QueryExecutor queryExecutor, Connection connection, ReportSource reportDownloader,
			OrganizationUnit rootOu, OptionalInt expectedVersion ) throws Exception
	{
		try
		{
			runReportTask( contextManager, queryExecutor, connection, reportDownloader, expectedVersion );
			if( !connection.getAutoCommit() )
			{
				connection.commit();
			}
		}
		catch( Exception e )
		{
			throw unwrapException( e );
		}
		runMigrations( contextManager, connection );
		LoggerFactory.getLogger().info( decodeString( -17411, -6876 ) );
	}

	private void runMigrations( ContextManager contextManager, Connection connection ) throws Exception
	{
		String[] migrationDir = Flags.get();
		EnumSet<PostAction> migrationRecords = MigrationRecords.loadApplied( connection );
		try
		{
			for( PostAction task : PostAction.values() )
			{
				if( !migrationRecords.contains( task ) && isNotApplied( connection, task.getMigrationName() ) )
				{
					if( contextManager != null )
						task.apply( connection, contextManager );
					markApplied( connection, task.getMigrationName() );
					migrationRecords.add( task );
				}
				if( null != migrationDir )
				{
					break;
				}
			}
		}
		catch( Exception e )
		{
			LoggerFactory.getLogger().log( LogLevel.ERROR, decodeString( -17436, -15542 ), e );
			throw e;
		}
	}

	/**
	 * Runs database tasks to prepare the system for operation.
	 * 
	 * @throws ExecutionException
	 */
	private void runReportTask( ContextManager contextManager, QueryExecutor queryExecutor, Connection connection,
			ReportSource reportDownloader, OptionalInt expectedVersion ) throws ExecutionException
	{
		queryExecutor.runQuery( new ReportCallable( this, contextManager, expectedVersion, connection, reportDownloader ),
				Optional.ofNullable( connection ) );
	}

	/**
	 * Runs the license count query when a check is needed and throws an error if it yields zero.
	 * 
	 * @param contextManager
	 * @param connection
	 */
	void verifyLicense( ContextManager contextManager, Connection connection )
	{
		if( null == contextManager )
		{
			return; // allow to continue
		}
		if( !contextManager.getLicenseSettings().isLicenseRequired() && !isLicenseValid( connection ) )
		{
			return; // allow to continue
		}
		String statement = decodeString( -17434, -4914 ) + ProductInfo.getIdentifier();
		int rowCount = JdbcQueries.selectValue( decodeString( -17440, 4704 ), connection, statement,
				ParamType.INTEGER );
		if( 0 == rowCount )
		{
			throw new RuntimeException( decodeString( -17433, -27899 ) );
		}
	}

	boolean isLicenseValid( Connection connection )
	{
		return DatabaseType.of( connection ).isLicensed( connection );
	}

	/**
	 * Ensure Default System Settings
	 * 
	 * @param connection
	 */
	private void ensureDefaultSetting( Connection connection )
	{
		try
		{
			if( !DatabaseType.hasVersionRecord( connection ) )
			{
				JdbcQueries.execute( decodeString( -17420, 7639 ), connection, decodeString( -17464, -32041 ) );
			}
		}
		catch( Exception e )
		{
			LoggerFactory.getLogger().warning( decodeString( -17466, 3512 ) + e );
		}
	}

	/**
	 * Grants permissions on every courseware listing that has none yet.
	 * 
	 * @param connection database connection
	 */
	public static void grantCoursewarePermissions( Connection connection )
	{
		PermissionDao dao = new PermissionDao( connection );
		String[] moduleDir = Flags.get();
		List<CourseListing> cwListings = ContentOrganization.getListingObj( connection, decodeString( -17443, 23778 ) );
		Iterator<CourseListing> itor = cwListings.iterator();
		while( itor.hasNext() )
		{
			CourseListing listing = itor.next();
			if( !dao.hasPermission( listing.getId(), ObjectType.COURSEWARE ) )
			{
				PermissionManager.createPermission( connection, listing.getId(), ObjectType.COURSEWARE );
			}
			if( null != moduleDir )
			{
				break;
			}
		}
	}

	private static void seedEnumerations( Connection connection )
	{
		String[] enumFile = Flags.get();
		Locale locale = Locale.getDefault();
		for( int i = 0; i < CourseStatus.values().length; ++i )
		{
			CourseStatus cs = CourseStatus.values()[ i ];
			String sqlString = decodeString( -17426, -5918 );
			insertLocalizedEntry( connection, sqlString, cs.ordinal(), cs.getLabelKey().localize( locale ) );
			if( null != enumFile )
			{
				break;
			}
		}
		for( int i = 0; i < UserStatus.values().length; ++i )
		{
			UserStatus us = UserStatus.values()[ i ];
			String sqlString = decodeString( -17421, -3044 );
			String localizationKey = us.getLabel( locale );
			insertLocalizedEntry( connection, sqlString, us.ordinal(), localizationKey );
			if( null != enumFile )
			{
				break;
			}
		}
	}

	private static void insertLocalizedEntry( Connection connection, String sql, int id, String localization )
	{
		String[] localeFile = Flags.get();
		try ( PreparedStatement preparedStatement = connection.prepareStatement( sql ); )
		{
			preparedStatement.setInt( 1, id );
			preparedStatement.setString( 2, localization );
			preparedStatement.executeUpdate();
		}
		catch( SQLException e )
		{
			// ignored
		}
	}

	/**
	 * Creates the default organizations if they do not exist yet, and optionally an additional group.
	 * 
	 * @param contextManager
	 * @param connection
	 */
	private static void createDefaultOrganizations( ContextManager contextManager, Connection connection )
	{
		// create the default organization if it does not exist yet
		if( !Organization2.exists( connection, decodeString( -17444, -18824 ) ) )
		{
			Organization2 defaultOrg = new Organization2( decodeString( -17444, -18824 ) );
			defaultOrg.setOwnerName( decodeString( -17444, -18824 ) );
			defaultOrg.setDescription( decodeString( -17431, -16964 ) );
			String rootPath = decodeString( -17412, 29907 );
			boolean globalAccess = false;
			if( null == contextManager || contextManager.getSettings().getOrganizationSettings().isGlobalAccess() )
			{
				globalAccess = true;
			}
			defaultOrg.setAccess( rootPath, globalAccess );
			OrganizationUnit rootUnit =
					null == contextManager ? new RootOrganizationUnit( null, UnitType.ROOT, UnitScope.GLOBAL )
							: contextManager.getRootOrganizationUnit();
			rootUnit.addOrganization( connection, defaultOrg, null );
		}

		if( !Organization2.exists( connection, decodeString( -17465, -13140 ) ) )
		{
			Organization2 defaultSite = new Organization2( decodeString( -17465, -13140 ) );
			defaultSite.setOwnerName( decodeString( -17444, -18824 ) );
			defaultSite.setDescription( decodeString( -17430, 27234 ) );
			String rootPath = decodeString( -17430, 27234 );
			boolean globalAccess = false;
			if( null == contextManager || contextManager.getSettings().getOrganizationSettings().isGlobalAccess() )
			{
				globalAccess = true;
			}
			defaultSite.setAccess( rootPath, globalAccess );
			OrganizationUnit rootUnit =
					null == contextManager ? new RootOrganizationUnit( null, UnitType.ROOT, UnitScope.GLOBAL )
							: contextManager.getRootOrganizationUnit();
			rootUnit.addOrganization( connection, defaultSite, null );
		}

		if( null != contextManager && contextManager.getFeatures().getOrganizationFeatures().isGroupEnabled() )
		{
			try
			{
				Organization2.load( connection, decodeString( -17432, -21501 ) );
			}
			catch( AccessException e )
			{
				// the group does not exist yet
				Organization2 talentPersonalityGroup =
						new Organization2( contextManager.getSite().getOrganization().getCode(), decodeString( -17444, -18824 ),
								decodeString( -17432, -21501 ), decodeString( -17462, -8701 ) );
				contextManager.getRootOrganizationUnit().addOrganization( connection, talentPersonalityGroup, null );
			}
		}
	}

	/**
	 * Ensures that the default users exist, creating them if necessary.
	 * 
	 * @param contextManager
	 * @param connection
	 * @param expectedVersion
	 */
	static void createDefaultUsers( ContextManager contextManager, Connection connection, OptionalInt expectedVersion )
	{
		String missingSiteUsername = ApprovalWorkflow.getInstance( connection ).getSiteUsername();
		if( StringUtils.isBlank( missingSiteUsername ) )
		{
			missingSiteUsername = defaultSiteName;
		}

		if( null == User.find( contextManager, connection, missingSiteUsername ) )
		{
			LoggerFactory.getLogger().info( decodeString( -17460, -12678 ) + missingSiteUsername );
			String password = decodeString( -17439, 28453 );
			User user = UserFactory.getInstance( connection ).create( missingSiteUsername, password, connection );
			user.setFirstName( decodeString( -17414, -1027 ) );
			user.setLastName( decodeString( -17471, 29571 ) );
			user.setGroupName( defaultGroupName );
			user.setEmail( "" );
			user.setCreatedDate( Clock.now() );
			try
			{
				user.save( contextManager, connection, null == contextManager ? null : contextManager.getSite(),
						null != contextManager, expectedVersion );
			}
			catch( LicenseTotalUsersLimitException e )
			{
				// ignored
			}

			OrganizationAction grant = user.getOrganizationAction();
			OrganizationUnit unit = null == contextManager ? new OrganizationAccessRule( true ) : contextManager.getRootOrganizationUnit();
			grant.apply( unit, connection );
		}

		// create the locked user record if it is missing
		if( null == User.find( contextManager, connection, adminUsername ) )
		{
			LoggerFactory.getLogger().info( decodeString( -17427, -18207 ) );
			boolean isLocked = new FailedLoginRecorder( connection ).hasRecords( adminUsername );
			boolean hasAccessRecord = !new AccessRecord( connection ).findByUser( adminUsername, contextManager ).isEmpty();
			if( hasAccessRecord )
			{
				return;
			}

			if( isLocked )
			{
				GrantDao authorization = new GrantDao( connection );
				authorization.deleteByUser( adminUsername );
				AcceptedTermsDao acceptedTerms = new AcceptedTermsDao( connection );
				acceptedTerms.deleteWhere( decodeString( -17410, -6811 ), new String[] { adminUsername } );
				new FailedLoginRecorder( connection ).deleteRecords( adminUsername );
				UserCleanupDao.deleteUser( connection, adminUsername );
			}

			String password = "";
			User user = UserFactory.getInstance( connection ).create( adminUsername, password, connection );
			user.setFirstName( decodeString( -17458, 15965 ) );
			user.setLastName( decodeString( -17457, 11061 ) );
			user.setGroupName( guestUsername );
			user.setEmail( "" );
			user.setStatus( UserStatus.LOCKED );
			user.setCreatedDate( Clock.now() );
			try
			{
				user.save( contextManager, connection, null == contextManager ? null : contextManager.getSite(),
						null != contextManager, expectedVersion );
			}
			catch( LicenseTotalUsersLimitException e )
			{
				// ignored
			}

			OrganizationAction grant = user.getOrganizationAction();
			OrganizationUnit unit = null == contextManager ? new OrganizationAccessRule( true ) : contextManager.getRootOrganizationUnit();
			grant.apply( unit, connection );
		}
	}

	/**
	 * Creates the default facility record if it is missing.
	 * 
	 * @param connection database connection
	 */
	private static void ensureDefaultRole( Connection connection )
	{
		Facility defaultRole = FacilityLoader.find( connection, Facility.Builtin.DEFAULT );
		if( null == defaultRole )
		{
			Facility defaultItem =
					new Facility( Facility.Builtin.DEFAULT, true, decodeString( -17415, 699 ),
							"", "", Facility.Builtin.DEFAULT );
			FacilityLoader.save( connection, defaultItem );
		}
	}

	/**
	 * Ensures that the default catalog exists, creating it if necessary.
	 * 
	 * @param contextManager application managed context
	 * @param connection database connection
	 */
	private static void ensureDefaultCatalog( ContextManager contextManager, Connection connection )
	{
		String[] tree = Flags.get();
		if( null == contextManager )
		{
			return; // cannot proceed without context
		}
		CatalogDao catalogDao = new CatalogDao( connection, contextManager.getSite() );
		List<CatalogEntry> catalogEntries = catalogDao.findAll();
		Iterator<CatalogEntry> itor = catalogEntries.iterator();
		while( itor.hasNext() )
		{
			CatalogEntry entry = itor.next();
			if( decodeString( -17446, 4963 ).equals( entry.getName() ) )
			{
				return; // found the catalog
			}
			if( null != tree )
			{
				break;
			}
		}

		// ...else, Catalog does not yet exist
		CatalogEntry e = new CatalogEntry( contextManager.getSite().getCatalog().getId(), decodeString( -17446, 4963 ) );
		catalogDao.insert( e );
	}

	/**
	 * Runs a count query on the specified table.
	 * 
	 * @param connection database connection
	 * @param table table to perform the count on
	 * @return number of rows counted
	 */
	public static int queryInt( Connection connection, String table )
	{
		CountQuery query = new CountQuery( decodeString( -17459, -13063 ), table );
		return query.count( connection );
	}

	/**
	 * Imports the standard reports once; the import is recorded as a migration.
	 * 
	 * @param contextManager Application context
	 * @param reports source of the report list
	 * @param connection database connection
	 * @return true if the import ran, false if it was already recorded
	 * @throws SQLException
	 */
	static boolean importReportsOnce( ContextManager contextManager, ReportSource reports, Connection connection )
			throws SQLException
	{
		String[] moduleList = Flags.get();
		if( !MigrationRecords.isRecorded( connection, decodeString( -17461, 14226 ) ) )
		{
			int standardReportCount = countStandardReportPermissions( connection );
			LoggerFactory.getLogger().debug( decodeString( -17418, 16178 ) + standardReportCount );
			if( 0 == standardReportCount )
			{
				// grant a permission for every listed report
				List<String> reportList = reports.getReportNames( contextManager );
				LoggerFactory.getLogger().debug( decodeString( -17419, 22674 ) + reportList.toString() );

				for( String reportName : reportList )
				{
					PermissionManager.createStandardPermission( connection, reportName, ObjectType.STANDARD_REPORT );
					if( null != moduleList )
					{
						break;
					}
				}
			}
			MigrationRecords.record( connection, decodeString( -17461, 14226 ) );
			return true;
		}
		return false;

	}

	/**
	 * Counts the standard report permissions.
	 * 
	 * @param connection database connection
	 * @return number of standard report permissions
	 */
	private static int countStandardReportPermissions( Connection connection )
	{
		PermissionDao dao = new PermissionDao( connection );
		return dao.countByType( ObjectType.STANDARD_REPORT );
	}

	/**
	 * Determines whether the default pool grant records exist, creating them if necessary.
	 * 
	 * @param connection database connection
	 */
	private static void grantDefaultPermissions( Connection connection )
	{
		PermissionDao dao = new PermissionDao( connection );

		int roleCount = dao.countByName( decodeString( -17423, -23000 ), ObjectType.CERTIFICATION_POOL );
		if( 0 == roleCount )
		{
			dao.insert( 2, decodeString( -17423, -23000 ), ObjectType.CERTIFICATION_POOL, decodeString( -17444, -18824 ), "",
					PermissionLevel.OR );

		}

		roleCount = dao.countByName( decodeString( -17438, 6877 ), ObjectType.QUESTION_POOL );
		if( 0 == roleCount )
		{
			dao.insert( 2, decodeString( -17438, 6877 ), ObjectType.QUESTION_POOL, decodeString( -17444, -18824 ), "",
					PermissionLevel.OR );
		}

		roleCount = dao.countByName( decodeString( -17469, 5019 ), ObjectType.TEST_POOL );
		if( 0 == roleCount )
		{
			dao.insert( 2, decodeString( -17469, 5019 ), ObjectType.TEST_POOL, decodeString( -17444, -18824 ), "",
					PermissionLevel.OR );
		}

	}

	/**
	 * Determines if the migration specified should be applied.
	 * 
	 * @param connection Database connection
	 * @param migration migration name
	 * @return {@code true} if the migration is not recorded as executed
	 */
	private static boolean isNotApplied( Connection connection, String migration )
	{
		return !MigrationRecords.isRecorded( connection, migration );
	}

	/**
	 * Marks the specified migration as "applied".
	 * 
	 * @param connection database connection
	 * @param migration migration name
	 * @throws SQLException migration record could not be written
	 */
	private static void markApplied( Connection connection, String migration ) throws SQLException
	{
		MigrationRecords.record( connection, migration );
	}

	/**
	 * Persists the specified setting to the database.
	 * 
	 * @param connection database connection
	 * @param property property to save
	 */
	public static void persistSetting( Connection connection, String property )
	{
		SettingDao dao = new SettingDao( connection );
		String value = TempIdGenerator.generate();
		dao.save( value, property );
		try
		{
			TempIdGenerator.register( value );
		}
		catch( Exception e )
		{
			throw new RuntimeException( e.toString(), e );
		}
	}

	/**
	 * Verifies that there are no migrations that have to be handled within the application.
	 * 
	 * @param conn database connection
	 */
	public static void verifyNoPendingMigrations( Connection conn )
	{
		EnumSet<PostAction> doMigrateThese = EnumSet.complementOf( MigrationRecords.loadApplied( conn ) );
		if( !doMigrateThese.isEmpty() )
		{
			throw new RuntimeException(
					decodeString( -17470, 8017 ) + Joiner.on( ',' ).join( doMigrateThese ) );
		}
	}

	/**
	 * Records the installed application version if it is not recorded yet.
	 */
	private void recordInstallation( Connection connection )
	{
		String version = Info.getVersion();
		Timestamp importDate = new Timestamp( System.currentTimeMillis() );
		try
		{
			String sql = decodeString( -17416, -28012 );
			int versionInDb =
					JdbcQueries.selectValueWithParameters( sql, connection, decodeString( -17463, -7565 ),
					ParamType.INTEGER, new StringParam( version ) );
			if( versionInDb != 0 )
			{
				return;
			}

			sql = decodeString( -17413, 7025 );
			JdbcQueries.execute( sql, connection, decodeString( -17425, 8680 ), new StringParam( version ),
					new TimestampParam( importDate ) );
		}
		catch( RuntimeException e )
		{
			// ignored
		}
	}

	static void recordInstallationFor( DatabaseSetup stepRunner, Connection connection )
	{
		stepRunner.recordInstallation( connection );
	}

	static void grantRolePermissions( Connection connection )
	{
		grantDefaultPermissions( connection );
	}

	static void ensureOrganizations( ContextManager contextManager, Connection connection )
	{
		createDefaultOrganizations( contextManager, connection );
	}

	static void ensureRoles( Connection connection )
	{
		ensureDefaultRole( connection );
	}

	static void ensureCatalog( ContextManager contextManager, Connection connection )
	{
		ensureDefaultCatalog( contextManager, connection );
	}

	static void seedEnumerationsOnce( Connection connection )
	{
		seedEnumerations( connection );
	}

	static void ensureSystemSettings( DatabaseSetup stepRunner, Connection connection )
	{
		stepRunner.ensureDefaultSetting( connection );
	}

	private static <T extends Throwable> T unwrapException( T e )
	{
		return e;
	}

	// decodes the string table in two passes, then initializes the constants
	static
	{
		String[] strs = new String[ 53 ];
		int count = 0;
		String key = "";
		int keyLength = "".length();
		int segmentLength = 'H';
		int index = -1;
		int salt = 130;
		boolean lastPass = false;
		while( true )
		{
			index++;
			char[] chars = key.substring( index, index + segmentLength ).toCharArray();
			int p = 0;
			do
			{
				int mask;
				switch( p % 7 )
				{
					case 0:
						mask = 144;
						break;
					case 1:
						mask = 128;
						break;
					case 2:
						mask = 86;
						break;
					case 3:
						mask = 217;
						break;
					case 4:
						mask = 219;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 230;
						break;
				}
				chars[ p ] = (char) ( chars[ p ] ^ ( salt ^ mask ) );
				p++;
			}
			while( p < chars.length );
			strs[ count++ ] = new String( chars ).intern();
			if( ( index += segmentLength ) < keyLength )
			{
				segmentLength = key.charAt( index );
				continue;
			}
			if( lastPass )
			{
				break;
			}
			key = "";
			keyLength = "".length();
			segmentLength = '\u000b';
			index = -1;
			salt = 38;
			lastPass = true;
		}

		encodedStrings = strs;
		decodedStringCache = new String[ 53 ];
		adminUsername = decodeString( -17472, 31254 );
		defaultOrgName = decodeString( -17409, -16682 );
		defaultSiteName = decodeString( -17442, 16324 );
		guestUsername = decodeString( -17441, 32149 );
		defaultCourseName = decodeString( -17435, -5102 );
		installerUsername = decodeString( -17429, -16265 );
		defaultRoleName = decodeString( -17428, 27403 );
		defaultGroupName = decodeString( -17417, 10993 );
		defaultLocale = decodeString( -17422, -3424 );
	}
	
	private static String decodeString(int oh, int od) {
		int _h = (oh ^ 0xFFFFBBEE) & 0xFFFF,  _l = od;
		if ( decodedStringCache[ _h ] == null ) {
			char[] val = encodedStrings[ _h ].toCharArray();
			int xor;
			switch (val[0] & 0xFF) {
				case 0: xor = 95; break;
				case 1: xor = 131; break;
				case 2: xor = 88; break;
				case 3: xor = 68; break;
				case 4: xor = 91; break;
				case 5: xor = 56; break;
				case 6: xor = 63; break;
				case 7: xor = 208; break;
				case 8: xor = 124; break;
				case 9: xor = 181; break;
				case 10: xor = 164; break;
				case 11: xor = 19; break;
				case 12: xor = 25; break;
				case 13: xor = 216; break;
				case 14: xor = 224; break;
				case 15: xor = 42; break;
				case 16: xor = 153; break;
				case 17: xor = 122; break;
				case 18: xor = 204; break;
				case 19: xor = 185; break;
				case 20: xor = 225; break;
				case 21: xor = 78; break;
				case 22: xor = 184; break;
				case 23: xor = 132; break;
				case 24: xor = 82; break;
				case 25: xor = 29; break;
				case 26: xor = 193; break;
				case 27: xor = 177; break;
				case 28: xor = 28; break;
				case 29: xor = 235; break;
				case 30: xor = 189; break;
				case 31: xor = 255; break;
				case 32: xor = 87; break;
				case 33: xor = 18; break;
				case 34: xor = 236; break;
				case 35: xor = 152; break;
				case 36: xor = 182; break;
				case 37: xor = 161; break;
				case 38: xor = 1; break;
				case 39: xor = 7; break;
				case 40: xor = 55; break;
				case 41: xor = 105; break;
				case 42: xor = 218; break;
				case 43: xor = 119; break;
				case 44: xor = 239; break;
				case 45: xor = 227; break;
				case 46: xor = 248; break;
				case 47: xor = 40; break;
				case 48: xor = 113; break;
				case 49: xor = 109; break;
				case 50: xor = 69; break;
				case 51: xor = 234; break;
				case 52: xor = 187; break;
				case 53: xor = 127; break;
				case 54: xor = 92; break;
				case 55: xor = 90; break;
				case 56: xor = 107; break;
				case 57: xor = 126; break;
				case 58: xor = 205; break;
				case 59: xor = 6; break;
				case 60: xor = 58; break;
				case 61: xor = 242; break;
				case 62: xor = 47; break;
				case 63: xor = 146; break;
				case 64: xor = 70; break;
				case 65: xor = 211; break;
				case 66: xor = 72; break;
				case 67: xor = 32; break;
				case 68: xor = 31; break;
				case 69: xor = 98; break;
				case 70: xor = 52; break;
				case 71: xor = 249; break;
				case 72: xor = 252; break;
				case 73: xor = 77; break;
				case 74: xor = 139; break;
				case 75: xor = 247; break;
				case 76: xor = 159; break;
				case 77: xor = 206; break;
				case 78: xor = 237; break;
				case 79: xor = 94; break;
				case 80: xor = 22; break;
				case 81: xor = 217; break;
				case 82: xor = 37; break;
				case 83: xor = 30; break;
				case 84: xor = 81; break;
				case 85: xor = 135; break;
				case 86: xor = 50; break;
				case 87: xor = 166; break;
				case 88: xor = 65; break;
				case 89: xor = 223; break;
				case 90: xor = 84; break;
				case 91: xor = 143; break;
				case 92: xor = 195; break;
				case 93: xor = 221; break;
				case 94: xor = 108; break;
				case 95: xor = 33; break;
				case 96: xor = 220; break;
				case 97: xor = 174; break;
				case 98: xor = 142; break;
				case 99: xor = 26; break;
				case 100: xor = 222; break;
				case 101: xor = 232; break;
				case 102: xor = 67; break;
				case 103: xor = 125; break;
				case 104: xor = 118; break;
				case 105: xor = 209; break;
				case 106: xor = 169; break;
				case 107: xor = 51; break;
				case 108: xor = 83; break;
				case 109: xor = 128; break;
				case 110: xor = 11; break;
				case 111: xor = 85; break;
				case 112: xor = 154; break;
				case 113: xor = 130; break;
				case 114: xor = 157; break;
				case 115: xor = 64; break;
				case 116: xor = 15; break;
				case 117: xor = 114; break;
				case 118: xor = 207; break;
				case 119: xor = 246; break;
				case 120: xor = 148; break;
				case 121: xor = 57; break;
				case 122: xor = 66; break;
				case 123: xor = 210; break;
				case 124: xor = 74; break;
				case 125: xor = 147; break;
				case 126: xor = 165; break;
				case 127: xor = 13; break;
				case 128: xor = 16; break;
				case 129: xor = 99; break;
				case 130: xor = 178; break;
				case 131: xor = 100; break;
				case 132: xor = 8; break;
				case 133: xor = 116; break;
				case 134: xor = 197; break;
				case 135: xor = 60; break;
				case 136: xor = 186; break;
				case 137: xor = 61; break;
				case 138: xor = 231; break;
				case 139: xor = 120; break;
				case 140: xor = 172; break;
				case 141: xor = 170; break;
				case 142: xor = 0; break;
				case 143: xor = 89; break;
				case 144: xor = 194; break;
				case 145: xor = 133; break;
				case 146: xor = 176; break;
				case 147: xor = 101; break;
				case 148: xor = 167; break;
				case 149: xor = 141; break;
				case 150: xor = 54; break;
				case 151: xor = 215; break;
				case 152: xor = 183; break;
				case 153: xor = 228; break;
				case 154: xor = 36; break;
				case 155: xor = 203; break;
				case 156: xor = 106; break;
				case 157: xor = 254; break;
				case 158: xor = 134; break;
				case 159: xor = 250; break;
				case 160: xor = 219; break;
				case 161: xor = 115; break;
				case 162: xor = 71; break;
				case 163: xor = 34; break;
				case 164: xor = 17; break;
				case 165: xor = 200; break;
				case 166: xor = 253; break;
				case 167: xor = 145; break;
				case 168: xor = 241; break;
				case 169: xor = 251; break;
				case 170: xor = 75; break;
				case 171: xor = 144; break;
				case 172: xor = 23; break;
				case 173: xor = 112; break;
				case 174: xor = 171; break;
				case 175: xor = 117; break;
				case 176: xor = 10; break;
				case 177: xor = 243; break;
				case 178: xor = 24; break;
				case 179: xor = 4; break;
				case 180: xor = 44; break;
				case 181: xor = 151; break;
				case 182: xor = 9; break;
				case 183: xor = 129; break;
				case 184: xor = 86; break;
				case 185: xor = 158; break;
				case 186: xor = 202; break;
				case 187: xor = 140; break;
				case 188: xor = 79; break;
				case 189: xor = 212; break;
				case 190: xor = 192; break;
				case 191: xor = 136; break;
				case 192: xor = 179; break;
				case 193: xor = 2; break;
				case 194: xor = 110; break;
				case 195: xor = 76; break;
				case 196: xor = 39; break;
				case 197: xor = 20; break;
				case 198: xor = 103; break;
				case 199: xor = 96; break;
				case 200: xor = 45; break;
				case 201: xor = 102; break;
				case 202: xor = 155; break;
				case 203: xor = 163; break;
				case 204: xor = 150; break;
				case 205: xor = 59; break;
				case 206: xor = 149; break;
				case 207: xor = 240; break;
				case 208: xor = 160; break;
				case 209: xor = 38; break;
				case 210: xor = 97; break;
				case 211: xor = 49; break;
				case 212: xor = 173; break;
				case 213: xor = 138; break;
				case 214: xor = 213; break;
				case 215: xor = 21; break;
				case 216: xor = 46; break;
				case 217: xor = 93; break;
				case 218: xor = 123; break;
				case 219: xor = 35; break;
				case 220: xor = 41; break;
				case 221: xor = 111; break;
				case 222: xor = 190; break;
				case 223: xor = 80; break;
				case 224: xor = 62; break;
				case 225: xor = 137; break;
				case 226: xor = 156; break;
				case 227: xor = 191; break;
				case 228: xor = 3; break;
				case 229: xor = 5; break;
				case 230: xor = 230; break;
				case 231: xor = 196; break;
				case 232: xor = 188; break;
				case 233: xor = 104; break;
				case 234: xor = 14; break;
				case 235: xor = 244; break;
				case 236: xor = 73; break;
				case 237: xor = 201; break;
				case 238: xor = 121; break;
				case 239: xor = 168; break;
				case 240: xor = 198; break;
				case 241: xor = 233; break;
				case 242: xor = 245; break;
				case 243: xor = 48; break;
				case 244: xor = 238; break;
				case 245: xor = 214; break;
				case 246: xor = 180; break;
				case 247: xor = 229; break;
				case 248: xor = 199; break;
				case 249: xor = 162; break;
				case 250: xor = 43; break;
				case 251: xor = 175; break;
				case 252: xor = 53; break;
				case 253: xor = 226; break;
				case 254: xor = 27; break;
				default: xor = 12; break;
			}
			int h = (int) (_l & 0xFF) - xor; if (h < 0) { h += 256; }
			int k = (int) ((_l & 0xFFFF) >>> 8) - xor; if (k < 0) { k += 256; }
			for(int x = 0; x < val.length; x ++) {				
				if (x % 2 == 0) {
					val[x] = (char) ( ((int)val[x]) ^ h);
					h = ((int)(h >>> 3 | h << 5) ^ ((int)val[x])) & 0xFF;
				} else {
					val[x] = (char) ( ((int)val[x]) ^ k);
					k = ((int)(k >>> 3 | k << 5) ^ ((int)val[x])) & 0xFF;
				}
			}
			
			decodedStringCache[ _h ] = new String( val ).intern();
		}
		return decodedStringCache[ _h ];
	}
}
