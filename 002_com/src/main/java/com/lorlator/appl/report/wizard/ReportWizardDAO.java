/*
 * Keeps one report-wizard report definition in memory, persists it to the database, and answers
 * lookup and permission questions about stored reports. An instance holds the report's settings
 * (type, format, encoding, flags, title texts) plus child collections: selected and sort columns,
 * criteria, per-column aggregates and table selections. Callers normally get an instance through
 * loadOrCreate or createNew, which cache it in the user session and fill it through loadDetails.
 * Edits then go through the mutators, and save, saveAs or ReportSaver write the main row and every
 * child collection back under reportId. Column validation and SQL generation (validateColumns,
 * generateSql) may add grouping and criteria as they run. All SQL text and several fixed literals
 * come from decodeString, which reads an interned string pool built once in the static
 * initializer.
 */
package com.lorlator.appl.report.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.CourseListing;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeIdList;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.graph.ParamType;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.QueryParam;
import com.lorlator.config.context.ContextSettings.UserSettings;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.newreports.Scheduler;
import com.lorlator.newreports.reportOptionsKey.CSVFormat;
import com.lorlator.exception.AccessException;
import com.lorlator.storage.base.ReportSaver;
import com.lorlator.storage.base.Storable;
import com.lorlator.tx.dashboard.DashboardSupport;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Serializable so it can be kept in the user session; Storable ties it to ReportSaver, which
 * drives save, saveAs, load and delete.
 */
public class ReportWizardDAO implements Storable, Serializable {
	private static final long serialVersionUID = -6230168191511812518L;
	
	/**
	 * Package-private, so code in this package can set it directly; it is bound as the second
	 * statement parameter by save and saveAs, and setOwner and rename assign it.
	 */
	String owner;
	
	/**
	 * setDescription and save both keep this non-null, and getDescription still guards against
	 * null.
	 */
	String description = ""; //$NON-NLS-1$
	/**
	 * Key under which the main row and every child collection are saved, loaded and deleted; the
	 * constructor stores it unchecked, while setReportId validates it.
	 */
	private String reportId;
	/**
	 * Holds a charset name, defaulting to the JVM's; getCharset turns a blank value back into the
	 * default charset.
	 */
	private String encoding = Charset.defaultCharset().name();
	private ReportType reportType;
	private boolean grouped = false;
	private boolean visible = true;
	private boolean sorted = false;
	private ReportFormat format;
	/**
	 * Its code is what save and saveAs bind as the thirteenth parameter.
	 */
	private CSVFormat.Formats csvFormat = CSVFormat.Formats.DEFAULT_FORMAT;
	private String sortOrder;
	private String filterExpression;
	
	/**
	 * filterPermitted reads this field straight after checkExists when it reports a denied report.
	 */
	String catalogName = ""; //$NON-NLS-1$
	
	/*
	 * Report title, subtitle and footer
	 */
	private String title;
	private String subtitle;
	private String footer;

	/**
	 * A table can be known but unselected (false); only tables mapped to true are written as
	 * relations by saveChildren.
	 */
	private Map<ReportTable, Boolean> tableSelections = new HashMap<ReportTable, Boolean>();
	
	/**
	 * Filled lazily by getAggregate, so building column instances or checking aggregates adds
	 * entries that save then persists.
	 */
	private Map<ReportColumn, AggregateItem> aggregates = new HashMap<ReportColumn, AggregateItem>();
	
	/**
	 * Internal list; getCriteria hands out a copy, so changes must go through addCriteria,
	 * removeCriteria, replaceCriteria or removeCriteriaAt.
	 */
	private List<ReportCriteriaValue> criteria = new ArrayList<ReportCriteriaValue>();

	/**
	 * Order matters here: buildColumnInstances follows it, and retainColumns pairs sortColumns
	 * with it by index.
	 */
	private List<ReportColumn> selectedColumns = new ArrayList<ReportColumn>();
	private List<ReportColumn> sortColumns = new ArrayList<ReportColumn>();

	/**
	 * Created on demand by getHiddenOrgSettings, so it stays null until first used.
	 */
	private ReportWizardHiddenOrgSettings hiddenOrgSettings;
	/**
	 * Taken from the system settings in the constructor and passed to the hidden org settings
	 * query.
	 */
	private UserSettings userSettings;
	
	/**
	 * Only the two accessors below touch this flag; nothing else in this class sets it.
	 */
	private boolean modified = false;

	/**
	 * Null until loadDynamicAttributes fills it and again after clearDynamicAttributes;
	 * getDynamicAttributes needs it to be non-null.
	 */
	private Map<AttributeScope, List<DynamicAttribute>> dynamicAttributes;
	
	/**
	 * Read once from the organization configuration at construction; hasDateColumns returns false
	 * whenever it is off.
	 */
	private boolean orgVisible = false;

	/**
	 * Requires a non-null contextManager, which supplies the default report type, the default
	 * export format, the user settings and the org visibility switch; all other fields keep their
	 * declared defaults.
	 */
	public ReportWizardDAO(String reportId, ContextManager contextManager) {
		this.reportId = reportId;
		this.reportType = ReportWizardManager.getDefaultReportType(contextManager);
		
		final String format = contextManager.getSystemSettings().getReportSettings().getDefaultExportFormat();
		this.userSettings = contextManager.getSystemSettings().getUserSettings();

		// The default export format is stored as text in the settings and parsed here, so save can
		// later bind format.toString().
		this.format = ReportFormat.parse(format);
		
		this.orgVisible = contextManager.getConfiguration().getOrganizationConfiguration().isOrgVisibilityEnabled();
	}

	/*
	 * Report title getters / setter
	 */
	public final String getTitle() {
		return this.title;
	}
	
	public final void setTitle(String title){
		this.title = title;
	}
	
	public final String getSubtitle(){
		return this.subtitle;
	}
	
	public final void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}
	
	public final String getFooter(){
		return this.footer;
	}
	
	public final void setFooter(String footer){
		this.footer = footer;
	}

	/*
	 * Created on first use for this report's id.
	 */
	public final ReportWizardHiddenOrgSettings getHiddenOrgSettings(){
		// Built from getObjectId, that is the reportId of the moment; after that the same settings
		// object is returned even if setReportId changes the id.
		if (this.hiddenOrgSettings == null) {
			this.hiddenOrgSettings = new ReportWizardHiddenOrgSettings(getObjectId());
		}
		return this.hiddenOrgSettings;
	}

	public final void setHiddenOrgSettings(ReportWizardHiddenOrgSettings settings){
		this.hiddenOrgSettings = settings;
	}
	
	/*
	 * Builds the hidden org settings query for the owner resolved from the report context.
	 */
	public final String buildQuery(ContextManager contextManager, Connection connection, UserSession userSession, ReportContext reportContext){
		// reportContext must be non-null: resolveOwner returns null for a null context, and
		// owner.getId() would then throw.
		User owner = resolveOwner(reportContext);
		// The permitted object pool is scoped to the resolved owner rather than the caller, so the
		// query reflects what that owner may see.
		PermittedObjectPool objectPool = reportContext.getPermissionSource().getPermittedObjectPool(owner.getId(), reportContext.getPermissionScope());
		return getHiddenOrgSettings().buildQuery(contextManager, connection, objectPool, userSession, this.userSettings);
	}

	public final void setModified(boolean newState) {
		modified = newState;
	}
	public final boolean isModified() {
		return modified;
	}
	
	/*
	 * STATIC
	 */
	public static final boolean isExistingReport(Connection connection,
			String reportId) {
		// A null id is rejected with NullPointerException; isOwnedBy and isReportNameTaken reject
		// blank values the same way.
		if (reportId == null) {
			throw new NullPointerException(decodeString(-18439, 23824));
		}
		
		// The SQL is read from the string pool; the single string parameter is the report id.
		final String isExistingReportSql = decodeString(-18483, -20105);
		BooleanQuery2 isExistingReportQuery = new BooleanQuery2(
				decodeString(-18471, -27069), isExistingReportSql,
				new StringParam(reportId));
		// The query returns a boxed Boolean, which is unboxed here.
		return isExistingReportQuery.query(connection, BooleanResultType.INSTANCE).booleanValue();
	}
	
	public static boolean existsInDatabase(Connection connection, String name) {
		// Existence is judged by whether the single-value query returns any object for the name.
		final String SQL = decodeString(-18484, 5687);
		Object result = QueryExecutor.queryForObject(decodeString(-18473, -23925), connection, SQL, ParamType.STRING, new StringParam(name));
		
		// A null result means no matching row.
		return result != null;
	}
	
	
	/**
	 * Blank ids are rejected up front; owner must be non-null, since owner.equals is called on the
	 * first row returned.
	 */
	public static boolean isOwnedBy(Connection connection, String reportId, String owner) {
		boolean flag = ReportWizardException.breakFlag();
		if (Validate.isBlank(reportId)){
			throw new NullPointerException(decodeString(-18439, 23824));
		}
		
		final String reportOwnerSql = decodeString(-18496, 2921);
		PreparedStatement stmt;
		try {
			stmt = connection.prepareStatement(reportOwnerSql);
			try {
				stmt.setString(1, reportId);
				ResultSet rs = stmt.executeQuery();
				try {
					while(rs.next()) {
						// Any row whose first column differs from owner makes the answer false; a
						// query with no rows falls through and answers true.
						if(!owner.equals(rs.getString(1))){
							return false;
						}
						if (flag) {
							break;			
						}
					}
				}finally {
					// The result set is closed before the statement, each in its own finally
					// block, so both close even when reading throws.
					rs.close();
				}
			}finally {
				stmt.close();
			}
		}catch (SQLException e) {
			// a failed lookup counts as not owned
			return false;
		}
		// Reached when every row read matched owner, or when there were no rows.
		return true;
	}
	
	public static final boolean isReportNameTaken(Connection connection,
			String reportTitle) {
		// A blank title raises NullPointerException, not a false answer.
		if (Validate.isBlank(reportTitle)){
			throw new NullPointerException(decodeString(-18439, 23824));
		}
		
		// The title is the only parameter of the pooled name-check query.
		final String isReportNameTakenSql = decodeString(-18476, 9620);
		BooleanQuery2 isReportNameTakenQuery = new BooleanQuery2(
				decodeString(-18440, 20296), isReportNameTakenSql,
				new StringParam(reportTitle));
		return isReportNameTakenQuery.query(connection, BooleanResultType.INSTANCE).booleanValue();
	}
	
	/**
	 * Writes the main row, then the default criterion, then every child collection; reportType and
	 * format must be non-null or binding throws.
	 */
	@Override
	public final void save(Connection connection) {
		boolean flag = ReportWizardException.continueFlag();
		final String saveSql = decodeString(-18474, -12532);
		try {
			PreparedStatement stmt = connection.prepareStatement(saveSql);
			try {
				try {
					// Parameters one to thirteen follow a fixed order that saveAs repeats exactly;
					// changing one order means changing both and the pooled SQL.
					stmt.setString(1, this.reportId);
					stmt.setString(2, this.owner);
					stmt.setString(3, reportType.getName());
					// A blank description is turned into the empty string before it is bound, and
					// the field itself is updated too.
					if(Validate.isBlank(description)){
						description = ""; //$NON-NLS-1$
					}
				} catch (SQLException e) {
					throw wrapException(e);}
				stmt.setString(4, description);
				stmt.setString(5, sortOrder);
				stmt.setString(6, filterExpression);				
				// Booleans are stored as text flags produced by BooleanStrings.toFlag.
				stmt.setString(7, BooleanStrings.toFlag(grouped));	
				stmt.setString(8, BooleanStrings.toFlag(visible));
				stmt.setString(9, format.toString());
				stmt.setString(10, encoding);
				stmt.setString(11, catalogName);
				stmt.setString(12, BooleanStrings.toFlag(sorted));
				stmt.setString(13, csvFormat.code);
				
				stmt.executeUpdate();
				
				// Runs after the main row is written but before saveChildren, so a default
				// criterion added here is saved with the other criteria.
				addDefaultCriteria();
				saveChildren(connection);
			} finally {
				stmt.close();
			}
		} catch (SQLException e1) {
			// Checked SQL failures leave this method as unchecked RuntimeException, since save
			// declares none.
			throw  new RuntimeException(e1);
		}
		if (ViewContext.current() == null) {
			ReportWizardException.setFlag(!flag);
			return;
		}
	}
	
	/**
	 * Adds the report type's default criterion only when the type asks for one and no criterion of
	 * either of two pooled criteria types is already present.
	 */
	private void addDefaultCriteria() {
		boolean flag = ReportWizardException.breakFlag();
		try {
			// A null reportType makes this call throw NullPointerException, which is rethrown
			// unchanged.
			if (!reportType.usesDefaultCriteria()) {
				return;
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}
		// The default criterion has the same criteria type as the first check below, so a second
		// save finds it and adds nothing more.
		ReportCriteriaValue defaultCriteria = new ReportCriteriaValue(ReportWizardManager.getColumn(decodeString(-18482, -23510)), new String[] { decodeString(-18486, -2750) }, decodeString(-18485, -16699), null);
		for (ReportCriteriaValue c : criteria) {
			try {
				// These two criteria types are the same pair that resolveOwner uses to choose an
				// owner resolver.
				if (decodeString(-18485, -16699).equals(c.getCriteriaType())) {
					return;
				} else if (decodeString(-18434, -9958).equals(c.getCriteriaType())) {
					return;
				}
			} catch (NullPointerException e) {
				try {
					throw wrapException(e);
				} catch (NullPointerException e1) {
					throw wrapException(e1);
				}
			}
			if (flag) {
				break;
			}
		}
		// Appended at the end of the criteria list, after any criteria the user chose.
		this.criteria.add(defaultCriteria);
	}

	@Override
	public final void load(Connection connection) throws AccessException {
		// Loads without a context manager or locale, passing a pooled literal where loadDetails
		// expects lpad.
		loadDetails(connection, null, decodeString(-18436, -11073), null);
	}

	/**
	 * Throws AccessException when no stored report has this id; otherwise it replaces criteria,
	 * both column lists, table selections and aggregates with what is stored.
	 */
	public final void loadDetails(Connection connection,
			ContextManager contextManager, String lpad, Locale locale) throws AccessException {
		boolean flag = ReportWizardException.breakFlag();		
		try {
			if (checkExists(connection)) {
				// contextManager and lpad go only to the criteria loader; createNew passes the
				// user id as lpad.
				this.criteria = ReportCriteriaValue.load(connection, reportId, contextManager, lpad);
				this.selectedColumns = ReportColumn.loadSelected(connection, reportId);
				this.sortColumns = ReportColumn.loadSorted(connection, reportId);
				// Tables are read after the column lists, because SQLGenerator.getTables is handed
				// this object with its current state.
				loadTables(connection, contextManager);
				this.aggregates = AggregateItem.loadAll(connection, reportId);
				if (!flag) {
					return;
				}
			}
		} catch (AccessException e) {
			try {
				throw wrapException(e);
			} catch (AccessException e1) {
				throw wrapException(e1);	}
		}
		try {
			// Reached when the report is missing; the message is a pooled prefix followed by the
			// report id.
			throw new AccessException(decodeString(-18481, -31791) + reportId);
		} catch (AccessException e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * Rebuilds tableSelections: optional tables the generator reports start as unselected, then
	 * each stored relation is marked selected.
	 */
	private final void loadTables(Connection connection,
			ContextManager contextManager) {
		boolean flag = ReportWizardException.breakFlag();
		// Clearing first means no selection from an earlier load or edit survives.
		this.clearTables();
		try {
			SQLGenerator sqlGen = new SQLGenerator();
			for(ReportTable table : sqlGen.getTables(this)) {
				if (table.optional) {
					this.setTableSelected(table, false);
				}
				if (flag) {
					break;
				}
			}
		} catch (ReportWizardException e) {
			// a generator failure leaves only the stored relations selected
		}
		// Applied after the generator pass, so a stored relation overrides the false set for an
		// optional table.
		for (ReportTable table : ReportJoiningDao.loadRelations(connection, reportId)) {
			this.setTableSelected(table, true);
			if (flag) break;
		}
	}

	/**
	 * Returns the Boolean produced by this class's own result handler, which receives this
	 * instance.
	 */
	private final Boolean checkExists(Connection connection) {
		final String checkExistsSql = decodeString(-18480, 32652);
		BooleanQuery2 checkExistsQuery = new BooleanQuery2(
				decodeString(-18465, -30126), checkExistsSql, new StringParam(reportId));
		return checkExistsQuery.query(connection, new  ReportWizardDAO$1(this));
	}

	@Override
	public final void saveAs(Connection connection, String reportId) throws AccessException {
		final String saveAsSql = decodeString(-18489, 17732);
		try {
			PreparedStatement stmt = connection.prepareStatement(saveAsSql);
			try {
				stmt.setString(1, this.reportId);
				stmt.setString(2, this.owner);
				stmt.setString(3, reportType.getName());
				stmt.setString(4, this.description);
				stmt.setString(5, this.sortOrder);
				stmt.setString(6, this.filterExpression);
				stmt.setString(7, BooleanStrings.toFlag(this.grouped));
				stmt.setString(8, BooleanStrings.toFlag(visible));
				stmt.setString(9, format.toString());
				stmt.setString(10, encoding);
				stmt.setString(11, catalogName);
				stmt.setString(12, BooleanStrings.toFlag(sorted));
				stmt.setString(13, csvFormat.code);
				
				stmt.setString(14, this.reportId);
				
				stmt.executeUpdate();
				
				// Child collections are written the same way as in save.
				saveChildren(connection);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes columns, then criteria, then aggregates, then relations for tables whose selection
	 * flag is true.
	 */
	private final void saveChildren(Connection connection) throws SQLException {
		ReportColumn.saveAll(connection, reportId, selectedColumns,
				sortColumns);
		ReportCriteriaValue.saveAll(connection, reportId, criteria);
		AggregateItem.saveAll(connection, reportId, aggregates.values());
		ReportJoiningDao.insertRelations(connection, reportId, getSelectedTables());
	}
	
	@Override
	public final void delete(Connection connection) {
		// A report still known to the Scheduler cannot be deleted and raises
		// PermissionDeniedException before anything is removed.
		if (Scheduler.exists(connection, reportId)) {
			throw new PermissionDeniedException(decodeString(-18438, -8530)); 
		}
		// Any dashboard reference to the report is removed before its rows are deleted.
		DashboardSupport ds = new DashboardSupport(connection, null);
		if (ds.hasReport(reportId)){
			ds.removeReport(reportId);
		}
		// Child rows go before the main row, which is deleted last.
		deleteChildren(connection, reportId);
		final String deleteSql = decodeString(-18475, -4430);
		BooleanQuery2 deleteQuery = new BooleanQuery2(decodeString(-18492, 31497),
				deleteSql, 
				new StringParam(reportId));
		deleteQuery.execute(connection);
	}
	
	/**
	 * Runs the delete call of each child type for the id, then ReportJoiningDao.createTempTable
	 * for the same id.
	 */
	private final static void deleteChildren(Connection connection, String reportId) {
		ReportCriteriaValue.deleteAll(connection, reportId);
		AggregateItem.deleteAll(connection, reportId);
		ReportColumn.deleteAll(connection, reportId);
		ReportJoiningDao.createTempTable(connection, reportId);
	}
	
	/**
	 * Reuses the DAO cached in the session unless there is none or a non-blank id names a
	 * different report.
	 */
	public final static ReportWizardDAO loadOrCreate(ContextManager contextManager,
			Connection con, String reportId, UserSession userSession) throws PermissionDeniedException {
		ReportWizardDAO dao = userSession.getReportWizardState().getReportWizardDAO();
		try {
			// Since && binds tighter than ||, this reads as "no DAO, or a non-blank id that
			// differs": with report A cached, id B builds a new DAO, while a blank id returns A.
			if (dao == null || 
					!Validate.isBlank(reportId) && 
					!dao.reportId.equals(reportId)) {
				return createNew(contextManager, con, reportId, userSession);
			} else {
				return dao;
			}
		} catch (PermissionDeniedException e) {
			throw wrapException(e);		}
	}
	
	/**
	 * For an existing report, loads it and checks the user's access before caching; otherwise
	 * caches a fresh DAO that has only its id and settings defaults.
	 */
	public static ReportWizardDAO createNew(ContextManager contextManager,
			Connection connection, String reportId, UserSession userSession) throws PermissionDeniedException {
		boolean flag = ReportWizardException.breakFlag();
		ReportWizardDAO newDAO;
		try {
			// A null id skips the database lookup and always gets a fresh DAO.
			if (reportId != null &&	isExistingReport(connection, reportId)) {
				newDAO = new ReportWizardDAO(reportId, contextManager);
				newDAO.loadDetails(connection, contextManager, userSession.getUserId(), userSession.getLocale());
				
				// The access check follows loading and precedes caching, so a denied user throws
				// and the session keeps its earlier DAO.
				userSession.getPermissionChecker().checkAccess(connection, reportId, newDAO.getObjectType(), 1);
				if (!flag) {
					userSession.getReportWizardState().setReportWizardDAO(newDAO);
					return newDAO;
				}
			}
		} catch (PermissionDeniedException e) {
			throw wrapException(e);	
		}
		// Also reached for an id with no stored report; that id is kept, so a later save creates
		// the report under it.
		newDAO = new ReportWizardDAO(reportId, contextManager);
		
		userSession.getReportWizardState().setReportWizardDAO(newDAO);
		
		return newDAO;
	}
	
	/**
	 * Loads the dynamic attributes for each attribute category used by the report type's columns,
	 * once, and caches them by category.
	 */
	public final void loadDynamicAttributes(Connection connection, ContextManager contextManager, String userId, Locale locale) {
		boolean flag = ReportWizardException.breakFlag();
		try {
			// Does nothing without a context manager or when attributes are already loaded;
			// clearDynamicAttributes forces a reload.
			if (contextManager == null || dynamicAttributes != null) {
				return;
			}
		} catch (NullPointerException e1) {
			throw wrapException(e1);
		}
		dynamicAttributes = Maps.newHashMap();
		for (ReportColumn column : reportType.getColumns()) {
			try {
				// Columns without a category, or whose category is already loaded, are skipped, so
				// each category is fetched at most once.
				if (column.getAttributeSource().getCategory() == null || dynamicAttributes.containsKey(column.getAttributeSource().getCategory())) {
					if (flag) {
						break;
					}
					continue;	
				}
			} catch (NullPointerException e2) {
				throw wrapException(e2);	}
			// Attribute ids are fetched per category; the list for the given locale is taken from
			// them below.
			AttributeIdList attributeIdList = contextManager
					.getAttributeManager()
					.getAttributeIds(column.getAttributeSource().getCategory(), connection, false);
			try {
				// For user-filtered categories the user is loaded by userId and the list is
				// narrowed by AttributeLoader.filterForUser.
				if (column.getAttributeSource().isUserFiltered()) {
					dynamicAttributes.put(
							column.getAttributeSource().getCategory(),
							AttributeLoader.filterForUser(connection,
									contextManager,
									User.load(contextManager, connection, userId),
									attributeIdList.getAttributes(locale),
									column.getAttributeSource().getCategory()));
					if (!flag) {
						continue;
					}
				} 
			} catch (NullPointerException e) {
				try {
					throw wrapException(e);
				} catch (NullPointerException e1) {
	
					throw wrapException(e1);		}
			}
			try {
				// Categories that are not user-filtered store the full list for the locale.
				dynamicAttributes.put(column.getAttributeSource().getCategory(), attributeIdList.getAttributes(locale));
			} catch (NullPointerException e) {
				throw wrapException(e);		}
			if (flag) {
				break;
			}
		}
	}

	/*
	 * Lists the reports the given user may see
	 */
	public final static List<CourseListing> listReports(ContextManager contextManager, 
			Connection connection,String lpad, String userId) {
		// Rows from the query are collected into this list by the row handler below.
		List<CourseListing> list = new ArrayList<CourseListing>();
		int rptPermission = new PermissionDao(connection).countPermissions(ObjectType.STANDARD_REPORT);
		User user = User.load(contextManager,connection,userId);
		// Without any standard-report permission defined, only administrators get a listing; the
		// empty result is an immutable list.
		if(rptPermission <= 0 && !user.isAdmin()){
			return Collections.emptyList();
		}
		// The sublabel is lpad followed by a pooled suffix and is handed to the row handler.
		String colSublabel = lpad + decodeString(-18487, 26395);
		String title = getReportLabel(contextManager, connection, userId);
		// The SQL is pooled text, then a database-specific fragment, then the owner filter from
		// getReportLabel, then a pooled tail.
		String placeholder = DatabaseType.forConnection(connection).getSqlFragment();
		String sql = decodeString(-18490, 6475) + placeholder + title + decodeString(-18437, -5643);
		
		QueryExecutor.query(decodeString(-18488, 13438), connection, sql,
				new  ReportWizardDAO$2(list, colSublabel));
		return list;
	}

	/**
	 * Returns an SQL condition that limits the listing to the user's owner filter for
	 * report-wizard objects, or the empty string when the user has none.
	 */
	private static String getReportLabel(ContextManager contextManager, 
			Connection connection, String userId) {
		String userOrgId = contextManager.getUserPermissions(userId, connection).getOwnerFilter(ObjectType.REPORT_WIZARD);
		if(Validate.isBlank(userOrgId)){
			return ""; //$NON-NLS-1$
		}
		//exclude the reports outside the rights of the current user
		return decodeString(-18470, -18365) + userOrgId + ""; //$NON-NLS-1$

	}

	/**
	 * Rejects a report with no selected columns, then adjusts aggregate grouping and the sort
	 * criterion; generateSql calls this first.
	 */
	public final void validateColumns() throws ReportWizardException {
		if (selectedColumns.size() == 0) {
			throw new ReportWizardException(ReportWizardError.NO_COLUMN_SELECTED);
		}
		this.checkAggregates();
		this.ensureSortCriteria();
	}

	/**
	 * Turns on grouping for every column's aggregate when summarized columns are mixed with plain
	 * ones.
	 */
	private final void checkAggregates() throws ReportWizardException {
		boolean flag = ReportWizardException.continueFlag();
		// summarized becomes true once any column has a summary; hasGroupBy starts true and turns
		// false once a column has none.
		boolean summarized = false;
		boolean hasGroupBy = true;
		// The loop counts column instances, not columns, so a column with two summaries is visited
		// twice; getColumnInstances is rebuilt on each pass.
		for (int i = 0; i < getColumnInstances().size(); i++) {
			if (getAggregate(getColumnInstances().get(i).getColumn()).getSummaryCount() > 0) {
				summarized = true;							
				if (!flag) {
					hasGroupBy = false;
				}
			} else {
				hasGroupBy = false;
			}
			if (!flag) {
				break;
			}
		}
		// summarized and plain columns mixed: every column's aggregate gets grouping
		if (summarized && !hasGroupBy) {
			// Example: columns A with a sum, B and C plain gives summarized true and hasGroupBy
			// false, so grouping is enabled on all three.
			for (int i = 0; i < getColumnInstances().size(); i++) {
				getAggregate(getColumnInstances().get(i).getColumn()).enableGrouping();
				if (!flag) {
					break;
				}
			}
		}
	}

	/**
	 * For one pooled report type name, makes sure a criterion exists on a pooled column, set to
	 * the root module; for any other type, removes that criterion.
	 */
	private final void ensureSortCriteria() {
		boolean flag = ReportWizardException.continueFlag();
		ReportColumn sortCol = ReportWizardManager.getColumn(decodeString(-18478, 26210));
		// Iterates a copy of the criteria, so adding or removing below does not disturb the loop.
		List<ReportCriteriaValue> criteria = getCriteria();
		if (decodeString(-18495, 6686).equals(getReportType().getName())) {
			for (ReportCriteriaValue criteria2 : criteria) {
				try {
					if (criteria2.getColumn().equals(sortCol)) {
						return;
					}
				} catch (NullPointerException e) {
					throw wrapException(e);}
				if (!flag) {
					break;
				}
			}
			Module root = Module.ROOT;
			// The new criterion takes the root module's code and its label in the JVM default
			// locale.
			addCriteria(new ReportCriteriaValue(sortCol, new String[] { decodeString(-18433, -22488) }, root.getCode(), root.getLabel(Locale.getDefault())));
			if (flag) {
				return;
			}
		}
		for (ReportCriteriaValue criteria2 : criteria) {
			try {
				if (criteria2.getColumn().equals(sortCol)) {
					// The copy keeps the internal order, so indexOf in the copy is the right index
					// into the real list.
					removeCriteriaAt(criteria.indexOf(criteria2));
					return;
				}
			} catch (NullPointerException e) {
				throw wrapException(e);}
			if (!flag) {
				break;
			}
		}
	}

	/**
	 * Returns the catalog names of the given reports that fail the permission check.
	 * @param connection
	 * @param strings
	 * @param permissionManager
	 * @param contextManager
	 * @return
	 * @throws SQLException
	 */
	public final static List<String> filterPermitted(Connection connection, 
			String[] strings,PermissionManager permissionManager,ContextManager contextManager) throws SQLException {
		// Each id gets a fresh DAO and ReportSaver, so the constructor reads the settings once per
		// id.
		List<String> filtered = new ArrayList<String>();
		boolean flag = ReportWizardException.breakFlag();
		for (String id : strings) {
			try {
				ReportSaver saver = new ReportSaver(new ReportWizardDAO(id, contextManager), permissionManager);
				saver.checkAccess(connection);
			} catch (PermissionDeniedException e) {
				// Only denied ids reach here; the catalog name read after checkExists is what is
				// returned.
				ReportWizardDAO dao = new ReportWizardDAO(id, contextManager);
				dao.checkExists(connection);
				filtered.add(dao.catalogName);
			}
			if (flag) {
				break;
			}
		}
		return filtered;
	}

	/**
	 * An existing report is updated through ReportSaver as it stands; only a report not yet stored
	 * takes newOwner and is created under it.
	 */
	public final void setOwner(Connection connection, String newOwner, PermissionManager permissionManager) throws SQLException, PermissionDeniedException {
		boolean flag = ReportWizardException.breakFlag();		
		try {
			if (isExistingReport(connection, reportId)) {
				ReportSaver saver = new ReportSaver(this, permissionManager);
				saver.update(connection);
				if (!flag) {
					return;
				} 
			} 
		} catch (SQLException e) {
			try {
				throw wrapException(e);
			} catch (SQLException e1) {
				throw wrapException(e1);}
		}
		try {
			this.owner = newOwner;
			ReportSaver saver = new ReportSaver(this, permissionManager);
			// Storage failures from create are rethrown unchanged as SQLException.
			saver.create(connection, this.owner);
		} catch (SQLException e) {
			throw wrapException(e);
		}
		
	}
	
	/**
	 * Grants on the hidden org settings' object id and type, which getHiddenOrgSettings may create
	 * on first use.
	 */
	public final void grantPermission(Connection connection, String orgUserId) {
		PermissionManager.grant(connection, this.getHiddenOrgSettings().getObjectId(), this.getHiddenOrgSettings().getObjectType(), orgUserId);
	}

	/**
	 * Renames an existing report's permission object, then switches this DAO to the new id and
	 * owner and creates it through ReportSaver.
	 */
	public void rename(Connection connection, String newName, String newOwner,
			PermissionManager permissionManager) throws SQLException, PermissionDeniedException, ReportWizardException {
		if (!isExistingReport(connection, reportId)) {
			throw new ReportWizardException(ReportWizardError.NO_SUCH_REPORT);
		}

		ReportSaver saver = new ReportSaver(this, permissionManager);
		PermissionDao permissionDao = new PermissionDao(connection);
		// Runs before setReportId validates newName, so an invalid or over-long name throws after
		// the permission object has been renamed.
		permissionDao.renameObject(reportId, newName, saver.getStorable().getObjectType());
		this.setReportId(newName);
		this.owner = newOwner;
		saver.create(connection, this.owner);
		
	}

	/**
	 * Null-safe read that gives the empty string instead of null.
	 */
	public final String getDescription() {
		if (description == null) {
			return ""; //$NON-NLS-1$
		}
		return description;
	}

	public String getReportId() {
		return reportId;
	}
	
	public final String getOwner() {
		return owner;
	}

	public final ReportType getReportType() {
		return reportType;
	}

	/**
	 * Null becomes the empty string; text over 50 characters is rejected; otherwise the trimmed
	 * text is kept.
	 */
	public final void setDescription(String description)
			throws ReportWizardException {
		if (description == null) {
			this.description = ""; //$NON-NLS-1$
		} else if (description.length() > 50) {
			throw new ReportWizardException(ReportWizardError.DESCRIPTION_TOO_LONG);
		} else {
			this.description = description.trim();			
		}
	}

	/**
	 * The code is looked up through ReportWizardManager; pruneColumns can then drop columns the
	 * new type does not offer.
	 */
	public final void setReportType(String reportTypeCode) {
		this.reportType = ReportWizardManager.getReportType(reportTypeCode);
	}

	/**
	 * An id must pass Validate.isValidId and be at most 15 characters: 15 is accepted, 16 gives
	 * IDENTIFIER_TOO_LONG.
	 */
	public final void setReportId(String reportId) throws ReportWizardException {
		if (!Validate.isValidId(reportId)) {
			throw new ReportWizardException(ReportWizardError.INVALID_IDENTIFIER);
		} else if (reportId.length() > 15) {
			throw new ReportWizardException(ReportWizardError.IDENTIFIER_TOO_LONG);
		}
		this.reportId = reportId;
	}

	/**
	 * Never returns null: a missing aggregate is created for this report and column and kept in
	 * the map.
	 */
	public final AggregateItem getAggregate(ReportColumn column) {
		AggregateItem item = aggregates.get(column);
		if (item == null) {
			item = new AggregateItem(reportId, column);
			aggregates.put(column, item);
		}
		return item;
	}

	/**
	 * Callers get a LinkedList copy, so editing it leaves the report's criteria unchanged.
	 */
	public final List<ReportCriteriaValue> getCriteria() {
		return new LinkedList<ReportCriteriaValue>(criteria);
	}

	/**
	 * The index refers to the internal list; an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public final void removeCriteriaAt(int i) {
		criteria.remove(i);
	}

	/**
	 * A value equal to one already present is not added again.
	 */
	public final void addCriteria(ReportCriteriaValue value) {
		try {
			if (!criteria.contains(value)) {
				criteria.add(value);
			}
		} catch (NullPointerException e) {
			throw wrapException(e);		}
	}

	public final void removeCriteria(ReportCriteriaValue value) {
		try {
			if (value != null && criteria.contains(value)) {
				criteria.remove(value);
			}
		} catch (NullPointerException e) {
			throw wrapException(e);		}
	}
	/**
	 * Replaces every criterion whose column shares the new value's group key with the new value.
	 */
	public final void replaceCriteria(ReportCriteriaValue value) {
		boolean flag = ReportWizardException.continueFlag();
		// Matches are collected first and removed afterwards, so the criteria list is not modified
		// while it is being iterated.
		List<ReportCriteriaValue> toRemove = Lists.newArrayList();
		for (ReportCriteriaValue crit  : criteria) {
			try {
				if (crit.getColumn().getGroupKey() == value.getColumn().getGroupKey()) {
					toRemove.add(crit);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);			}
			if (!flag) {
				break;
			}
		}
		for (ReportCriteriaValue crit : toRemove) {
			removeCriteria(crit);
			if (!flag) {
				break;
			}
		}
		this.addCriteria(value);
	}
	/**
	 * Discards in-memory criteria and reloads them from the database; userId goes where
	 * loadDetails passes lpad.
	 */
	public final void reloadCriteria(Connection connection, ContextManager contextManager, String userId) {
		this.criteria.clear();
		this.criteria = ReportCriteriaValue.load(connection, reportId, contextManager, userId);
	}

	/**
	 * A copy, so callers cannot change the selection without the mutators below.
	 */
	public final List<ReportColumn> getSelectedColumns() {
		return new ArrayList<ReportColumn>(selectedColumns);
	}

	/**
	 * Adding a column already present does nothing.
	 */
	public final void addSelectedColumn(ReportColumn col) {
		try {
			if (!selectedColumns.contains(col)) {
				selectedColumns.add(col);
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}
	}

	public final void clearSelectedColumns() {
		selectedColumns.clear();
	}
	
	public final void removeSelectedColumn(ReportColumn col) {
		selectedColumns.remove(col);
	}

	public final List<ReportColumn> getSortColumns() {
		return new ArrayList<ReportColumn>(sortColumns);
	}

	public final void addSortColumn(ReportColumn col) {
		try {
			if (!sortColumns.contains(col)) {
				sortColumns.add(col);
			}
		} catch (NullPointerException e) {
			throw wrapException(e);
		}
	}

	public final void clearSortColumns() {
		sortColumns.clear();
	}

	public final void removeSortColumn(ReportColumn col) {
		sortColumns.remove(col);
	}

	/**
	 * Keeps only the given columns in the selection, drops sort columns outside them, then appends
	 * any given column not yet selected.
	 */
	public final void retainColumns(Collection<ReportColumn> selectedCols) {
		boolean flag = ReportWizardException.continueFlag();
		// Walking backwards means a removal never shifts an index still to be visited; example:
		// [A, B, C] with {A, C} removes B.
		for (int i = selectedColumns.size() - 1; i >= 0; i--) {
			try {
				if (!selectedCols.contains(selectedColumns.get(i))) {
					selectedColumns.remove(i);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);			}
			try {
				// sortColumns is read at the same index i; an entry there that is not in
				// selectedCols is removed.
				if (sortColumns.size() <= i
						|| selectedCols.contains(sortColumns.get(i))) {
					if (!flag) break;
					continue;
				}
			} catch (NullPointerException e) {
				try {
					throw wrapException(e);
				} catch (NullPointerException e1) {
					throw wrapException(e1);			}
			}
			try {
				sortColumns.remove(i);
			} catch (NullPointerException e) {
				throw wrapException(e);	
			}
			if (!flag) {
				break;
			}
		}
		// New columns are appended in the iteration order of selectedCols.
		for (ReportColumn col : selectedCols) {
			addSelectedColumn(col);
			if (!flag) {
				break;
			}
		}
	}

	/**
	 * One selected column can yield several instances, one per enabled summary.
	 */
	public final List<ReportColumnInstance> getColumnInstances() {
		return buildColumnInstances(selectedColumns);
	}

	public final List<ReportColumnInstance> getSortColumnInstances() {
		// The TreeSet orders sort columns by this class's comparator and drops any two that it
		// compares as equal.
		Set<ReportColumn> sorted = new TreeSet<ReportColumn>(new ReportWizardDAO$3(this));
		sorted.addAll(sortColumns);
		return buildColumnInstances(sorted);
	}

	/**
	 * Expands each column into one instance per enabled summary; sum, average and count carry the
	 * aggregate's numeric flag, while max, min and distinct do not.
	 */
	private final List<ReportColumnInstance> buildColumnInstances(
			Collection<ReportColumn> columns) {
		boolean flag = ReportWizardException.continueFlag();
		List<ReportColumnInstance> ans = new ArrayList<ReportColumnInstance>();
		for (ReportColumn col : columns) {

			// getAggregate creates a missing aggregate, so building instances can add map entries.
			AggregateItem summarized = getAggregate(col);
			try {
				if (summarized.isSum()) {
					ans.add(new ReportColumnInstance(col, decodeString(-18468, 31758),
							summarized.isNumeric()));
				}
			} catch (NullPointerException e) {
				throw wrapException(e);	}
			try {
				if (summarized.isAverage()) {
					ans.add(new ReportColumnInstance(col, decodeString(-18435, -25671),
							summarized.isNumeric()));
				}
			} catch (NullPointerException e) {
				throw wrapException(e);}
			try {
				if (summarized.isMax()) {
					ans.add(new ReportColumnInstance(col, decodeString(-18491, 2726),
							false));
				}
			} catch (NullPointerException e) {
				throw wrapException(e);	}
			try {
				if (summarized.isMin()) {
					ans.add(new ReportColumnInstance(col, decodeString(-18494, -28183),
							false));
				}
			} catch (NullPointerException e) {
				throw wrapException(e);	}
			try {
				if (summarized.isCount()) {
					ans.add(new ReportColumnInstance(col,
							decodeString(-18472, -16358), summarized.isNumeric()));
				}
			} catch (NullPointerException e) {
				throw wrapException(e);	}
			try {
				// A distinct instance is added only when no selected column is hidden;
				// hasHiddenColumns scans every selected column again for each column.
				if (!hasHiddenColumns() && summarized.isDistinct()) {
					ans.add(new ReportColumnInstance(col,
							decodeString(-18493, -24598), false));
				}
			} catch (NullPointerException e) {
				try {
					throw wrapException(e);
				} catch (NullPointerException e1) {
					throw wrapException(e1);			}
			}
			try {
				// A plain instance with no summary is added for a column with no summaries, or
				// with distinct while hidden columns exist; example: a column with sum and count
				// gives two instances, an unsummarized one gives one.
				if (hasHiddenColumns() && summarized.isDistinct() ||
						summarized.getSummaryCount() == 0) {
					ans.add(new ReportColumnInstance(col, null,
							false));
				}
			} catch (NullPointerException e) {
				try {
					throw wrapException(e);
				} catch (NullPointerException e1) {
					throw wrapException(e1);			}
			}
			if (!flag) {
				break;
			}
		}
		return ans;
	}

	/**
	 * validateColumns runs first and may change aggregates and criteria before the generator reads
	 * this object.
	 */
	public final String generateSql(DatabaseType critBuilder, ReportContext reportContext) throws ReportWizardException {
		validateColumns();
		
		SQLGenerator sqlGenerator = new SQLGenerator();
		return sqlGenerator.generate(critBuilder, this, reportContext);
	}

	@Override
	public final String getObjectId() {
		// The storage id is the report id, so setReportId and rename change it.
		return getReportId();
	}

	@Override
	public final ObjectType getObjectType() {
		return ObjectType.REPORT_WIZARD;
	}

	public final void setGrouped(boolean grouped) {
		this.grouped = grouped;
	}

	public final boolean isGrouped() {
		return grouped;
	}

	/**
	 * Returns a new set holding only the tables whose flag is true.
	 */
	public final Set<ReportTable> getSelectedTables() {
		boolean flag = ReportWizardException.continueFlag();
		Set<ReportTable> selected = new HashSet<ReportTable>();
		for (Map.Entry<ReportTable, Boolean> entry : tableSelections.entrySet()) {
			try {
				if (entry.getValue().booleanValue()) {
					selected.add(entry.getKey());
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			if (!flag) {
        		break;
        	}
		}
		return selected;
	}
	
	/**
	 * True for any table with an entry, including one marked unselected.
	 */
	public final boolean hasTable(ReportTable table) {
		return tableSelections.containsKey(table);
	}

	public final void setTableSelected(ReportTable table, boolean isSelected) {
		// Overwrites any earlier flag for the table.
		tableSelections.put(table, Boolean.valueOf(isSelected));
	}

	public final void clearTables() {
		tableSelections.clear();
	}
	public final String getSortOrder() {
		return sortOrder;
	}

	public final void setSortOrder(String sortBy) {
		this.sortOrder = sortBy;
	}

	public final String getFilterExpression() {
		// Null-safe read that gives the empty string instead of null.
		if (filterExpression == null) {
			return ""; //$NON-NLS-1$
		}
		return filterExpression;
	}

	public final void setFilterExpression(String filterExpression) {
		this.filterExpression = filterExpression;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isSorted() {
		return sorted;
	}

	public final void setSorted(boolean sorted) {
		this.sorted = sorted;
	}
	
	public final ReportFormat getFormat() {
		return format;
	}
	
	/**
	 * Stores the parsed format, which save writes with toString.
	 */
	public final void setFormat(String exportFormat) {
		this.format = ReportFormat.parse(exportFormat);
	}

	public final Charset getCharset() {
		if (Validate.isBlank(encoding)) {
			return Charset.defaultCharset();
		}
		// Charset.forName throws for a name the JVM does not know or cannot parse.
		return Charset.forName(encoding);
	}

	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getCatalogName() {
		return catalogName;
	}
	
	/**
	 * Same id rule as setReportId, but with a 255-character limit.
	 */
	public void setCatalogName(String catalogName) throws ReportWizardException {
		if (!Validate.isValidId(catalogName)) {
			throw new ReportWizardException(ReportWizardError.INVALID_IDENTIFIER);
		} else if (catalogName.length() > 255) {
			throw new ReportWizardException(ReportWizardError.IDENTIFIER_TOO_LONG);
		}
		this.catalogName = catalogName;
	}
	
	public CSVFormat.Formats getCsvFormat() {
		return csvFormat;
	}
	
	public void setCsvFormat(CSVFormat.Formats csvFormat) {
		this.csvFormat = csvFormat;
	}

	/**
	 * Removes sort and selected columns that the current report type does not offer; the copies
	 * from the getters allow removal while looping.
	 */
	public final void pruneColumns() {
		boolean flag = ReportWizardException.continueFlag();
		Set<ReportColumn> allowed = getReportType().getColumns();
		for (ReportColumn col : getSortColumns()) {
			try {
				if (!allowed.contains(col)) {
					removeSortColumn(col);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);			}
			if (!flag) {
				break;
			}
		}
		for (ReportColumn col : getSelectedColumns()) {
			try {
				if (!allowed.contains(col)) {
					removeSelectedColumn(col);
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			if (!flag) {
				break;
			}
		}
	}
	
	/**
	 * True as soon as any selected column is hidden.
	 */
	public boolean hasHiddenColumns() {
		boolean flag = ReportWizardException.continueFlag();
		for (ReportColumn col : this.getSelectedColumns()) {
			
			try {
				if (col.isHidden()) {
					return true;
				}
			} catch (NullPointerException e) {
				throw wrapException(e);
			}
			if (!flag) {
				break;
			}
		}
		return false;
	}
	
	/**
	 * True when a selected column has an average and its type matches a pooled type name, ignoring
	 * case.
	 */
	public boolean hasSummarizedColumn(){
		boolean flag = ReportWizardException.breakFlag();
		for(ReportColumn col : this.getSelectedColumns()) {
			try {
				if(getAggregate(col).isAverage() && col.getType().equalsIgnoreCase(decodeString(-18466, -21391))) {
					return true;
				}
			}catch(NullPointerException e) {
				try {
					throw wrapException(e);
				} catch (NullPointerException e1) {
					throw wrapException(e1);
				}
			}
			
			if(flag) {
		
				break;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if org visibility is enabled and one of the selected
	 * columns has one of the two matching types. False otherwise
	 * @return
	 */
	public boolean hasDateColumns() {
		boolean flag = ReportWizardException.continueFlag();
		if (orgVisible) {
			for (ReportColumn col : this.getSelectedColumns()) {
				try {
					if (col.getType().equalsIgnoreCase(decodeString(-18479, -30004)) || col.getType().equalsIgnoreCase(decodeString(-18467, -18557))) {
							return true;
					}
				}catch (NullPointerException e) {
					try {
						throw wrapException(e);
					} catch (NullPointerException e1) {
						throw wrapException(e1);			}
				}
				if (!flag) {
					break;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null for a category that was not loaded and throws NullPointerException before
	 * loadDynamicAttributes has run.
	 */
	public List<DynamicAttribute> getDynamicAttributes(AttributeScope categoryId) {
		return this.dynamicAttributes.get(categoryId);
	}
	
	/**
	 * Resolves the user whose org visibility applies when the report runs;
	 * falls back to the context's current user.
	 * @param context
	 * @return
	 */
	public User resolveOwner(ReportContext context) {
		// Pick the proper owner resolver based on criteria
		boolean flag = ReportWizardException.continueFlag();
		// Stays null unless a criterion has one of the two criteria types that addDefaultCriteria
		// also checks.
		ReportExecutorUserOrgVisibilityResolver ownerResolver = null;
		Iterator<ReportCriteriaValue> iterator = this.getCriteria().iterator();
		while (iterator.hasNext()) {
			ReportCriteriaValue crit = iterator.next();
			try {
				// The criteria type checked here selects the owner-based resolver.
				if (decodeString(-18434, -9958).equals(crit.getCriteriaType())) {
					ownerResolver = new ReportExecutorUserOrgVisibilityOwnerResolver();
					if (flag) continue;
				}
			} catch (NullPointerException e) {
				throw wrapException(e);				}
			try {
				// The criteria type checked here is the one addDefaultCriteria gives its default
				// criterion, so a saved default picks the user-based resolver.
				if (decodeString(-18485, -16699).equals(
				 crit.getCriteriaType())) {
				ownerResolver = new ReportExecutorUserOrgVisibilityUserResolver();
			}
			} catch (NullPointerException e) {
				throw wrapException(e);}
			if (!flag) {
				break;
			}
		}
		try {
			if (ownerResolver != null) {
				return ownerResolver.resolve(context);
			}
		} catch (NullPointerException e) {
			throw wrapException(e);	}
		try {
			// Without a matching criterion the context's current user is used, and a null context
			// gives null.
			return context == null ? null : context.getCurrentUser();
		} catch (NullPointerException e) {
			throw wrapException(e);
		}
	}

	/**
	 * The next loadDynamicAttributes call then fetches every category again.
	 */
	public void clearDynamicAttributes() {
		this.dynamicAttributes = null;
	}
	
	/**
	 * Looks up a single text value of the report with the given id
	 * @param connection
	 * @param reportId
	 * @return
	 */
	public static String lookupReportValue(Connection connection, String reportId) {
		// Runs a pooled single-parameter query with the report id and returns the value it fetches
		// as a string.
		return BooleanQuery2.builder().withQuery(decodeString(-18469, -12544), new QueryParam[] { ParamBuilder.ofString(reportId) }).build().fetchValue(decodeString(-18477, -25032), connection, ParamType.STRING);
	}

	/**
	 * Returns the exception itself, so throw wrapException(e) rethrows the same exception and
	 * keeps its type for throws clauses.
	 */
	private static <T extends Exception> T wrapException(T e) {
		return e;
	}

	/**
	 * Holds the still-encoded pool entries, one per index that decodeString can use.
	 */
	private static final String[] STRING_POOL;
	/**
	 * Decoded values, filled lazily by decodeString; both arrays have 40 slots, so any index must
	 * be below 40.
	 */
	private static final String[] STRING_CACHE;

	// Unpacks the encoded string pool; entries are decoded on demand by decodeString
	static {
		// Each pass cuts one chunk from the packed text, decodes it and stores it as the next pool
		// entry.
		String[] pool = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 26;
		int offset = -1;
		int seed = 252;
		boolean secondPart = false;
		while (true) {
			offset++;
			// offset points at the length character read before, so the chunk starts right after
			// it; the first chunk's length is set beforehand.
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				// Each character is XORed with the seed combined with poolKey for its position
				// modulo 7.
				chars[pos] = (char) (chars[pos] ^ (seed ^ poolKey(pos % 7)));
				pos++;
			} while (pos < chars.length);
			pool[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				// The character after a chunk gives the next chunk's length.
				chunkLength = packed.charAt(offset);
				continue;
			}
			// After the second packed text is used up the pool is complete.
			if (secondPart) {
				break;
			}
			// Switches to the second packed text with its own first chunk length and seed.
			packed = "";
			packedLength = packed.length();
			chunkLength = 29;
			offset = -1;
			seed = 160;
			secondPart = true;
		}
		STRING_POOL = pool;
		STRING_CACHE = new String[40];
	}

	/**
	 * Per-position key for the static initializer, repeating every seven characters; positions 6
	 * and above use the default.
	 */
	private static int poolKey(int position) {
		switch (position) {
			case 0: return 13;
			case 1: return 57;
			case 2: return 133;
			case 3: return 243;
			case 4: return 48;
			case 5: return 232;
			default: return 229;
		}
	}

	/**
	 * Maps a byte value 0 to 255 to another byte; decodeString uses it to derive its base key from
	 * an entry's first character.
	 */
	private static int tableKey(int index) {
		switch (index) {
			case 0: return 233; case 1: return 46; case 2: return 83; case 3: return 80; case 4: return 138; case 5: return 192; case 6: return 54; case 7: return 216;
			case 8: return 157; case 9: return 179; case 10: return 27; case 11: return 134; case 12: return 150; case 13: return 121; case 14: return 244; case 15: return 30;
			case 16: return 230; case 17: return 191; case 18: return 229; case 19: return 40; case 20: return 62; case 21: return 155; case 22: return 35; case 23: return 32;
			case 24: return 245; case 25: return 65; case 26: return 20; case 27: return 213; case 28: return 90; case 29: return 104; case 30: return 81; case 31: return 151;
			case 32: return 21; case 33: return 135; case 34: return 24; case 35: return 26; case 36: return 165; case 37: return 139; case 38: return 106; case 39: return 148;
			case 40: return 199; case 41: return 136; case 42: return 174; case 43: return 133; case 44: return 212; case 45: return 93; case 46: return 225; case 47: return 50;
			case 48: return 107; case 49: return 41; case 50: return 45; case 51: return 205; case 52: return 226; case 53: return 77; case 54: return 125; case 55: return 187;
			case 56: return 189; case 57: return 49; case 58: return 85; case 59: return 103; case 60: return 53; case 61: return 164; case 62: return 239; case 63: return 101;
			case 64: return 231; case 65: return 79; case 66: return 92; case 67: return 220; case 68: return 70; case 69: return 126; case 70: return 42; case 71: return 57;
			case 72: return 117; case 73: return 29; case 74: return 23; case 75: return 48; case 76: return 198; case 77: return 248; case 78: return 202; case 79: return 112;
			case 80: return 97; case 81: return 171; case 82: return 154; case 83: return 87; case 84: return 100; case 85: return 72; case 86: return 102; case 87: return 94;
			case 88: return 16; case 89: return 0; case 90: return 66; case 91: return 96; case 92: return 162; case 93: return 195; case 94: return 146; case 95: return 178;
			case 96: return 240; case 97: return 37; case 98: return 183; case 99: return 55; case 100: return 207; case 101: return 161; case 102: return 60; case 103: return 38;
			case 104: return 153; case 105: return 181; case 106: return 197; case 107: return 237; case 108: return 76; case 109: return 8; case 110: return 149; case 111: return 31;
			case 112: return 243; case 113: return 18; case 114: return 143; case 115: return 11; case 116: return 246; case 117: return 73; case 118: return 255; case 119: return 163;
			case 120: return 123; case 121: return 10; case 122: return 51; case 123: return 67; case 124: return 172; case 125: return 141; case 126: return 2; case 127: return 208;
			case 128: return 110; case 129: return 253; case 130: return 119; case 131: return 4; case 132: return 159; case 133: return 124; case 134: return 14; case 135: return 22;
			case 136: return 82; case 137: return 252; case 138: return 147; case 139: return 228; case 140: return 169; case 141: return 17; case 142: return 122; case 143: return 114;
			case 144: return 9; case 145: return 109; case 146: return 6; case 147: return 91; case 148: return 227; case 149: return 58; case 150: return 19; case 151: return 86;
			case 152: return 186; case 153: return 88; case 154: return 173; case 155: return 127; case 156: return 168; case 157: return 215; case 158: return 63; case 159: return 28;
			case 160: return 142; case 161: return 209; case 162: return 222; case 163: return 180; case 164: return 254; case 165: return 33; case 166: return 129; case 167: return 201;
			case 168: return 118; case 169: return 204; case 170: return 5; case 171: return 15; case 172: return 105; case 173: return 185; case 174: return 166; case 175: return 59;
			case 176: return 78; case 177: return 75; case 178: return 99; case 179: return 13; case 180: return 25; case 181: return 144; case 182: return 140; case 183: return 211;
			case 184: return 71; case 185: return 235; case 186: return 130; case 187: return 145; case 188: return 44; case 189: return 89; case 190: return 158; case 191: return 47;
			case 192: return 214; case 193: return 68; case 194: return 176; case 195: return 170; case 196: return 98; case 197: return 238; case 198: return 210; case 199: return 3;
			case 200: return 190; case 201: return 217; case 202: return 196; case 203: return 184; case 204: return 36; case 205: return 74; case 206: return 224; case 207: return 232;
			case 208: return 242; case 209: return 1; case 210: return 234; case 211: return 137; case 212: return 34; case 213: return 247; case 214: return 221; case 215: return 61;
			case 216: return 218; case 217: return 167; case 218: return 200; case 219: return 251; case 220: return 113; case 221: return 236; case 222: return 193; case 223: return 84;
			case 224: return 132; case 225: return 250; case 226: return 156; case 227: return 12; case 228: return 194; case 229: return 177; case 230: return 108; case 231: return 249;
			case 232: return 152; case 233: return 69; case 234: return 95; case 235: return 64; case 236: return 203; case 237: return 39; case 238: return 131; case 239: return 115;
			case 240: return 56; case 241: return 188; case 242: return 219; case 243: return 7; case 244: return 128; case 245: return 52; case 246: return 182; case 247: return 223;
			case 248: return 43; case 249: return 175; case 250: return 206; case 251: return 160; case 252: return 111; case 253: return 241; case 254: return 116;
			default: return 120;
		}
	}

	// Decodes one entry of the string pool and caches the result
	private static String decodeString(int id, int key) {
		// The id is XORed with a fixed mask and its low 16 bits pick the pool slot.
		int index = (id ^ 0xffffb7de) & 0xffff;
		if (STRING_CACHE[index] == null) {
			char[] chars = STRING_POOL[index].toCharArray();
			// The base comes from the low byte of the entry's first character, looked up in
			// tableKey.
			int base = tableKey(chars[0] & 0xff);
			// Even positions start from the key's low byte minus the base, wrapped into 0 to 255:
			// for example 10 minus 20 gives 246.
			int evenKey = (key & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// Odd positions start from bits 8 to 15 of the key minus the same base, wrapped the
			// same way.
			int oddKey = ((key & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int pos = 0; pos < chars.length; pos++) {
				char c = chars[pos];
				if (pos % 2 == 0) {
					chars[pos] = (char) (c ^ evenKey);
					// The key is rotated right by three within eight bits and XORed with the
					// character just decoded, so every later character depends on the earlier
					// ones.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (c ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// The decoded text is interned and cached, so each slot is decoded at most once and
			// returns the same instance.
			STRING_CACHE[index] = new String(chars).intern();
		}
		return STRING_CACHE[index];
	}

}
