/*
 * Holds one wizard-built report definition in memory and moves it to and from the database over
 * JDBC. The definition covers name, owner, type, output format, selected and grouped columns,
 * criteria, per-column aggregates and table selections. insert and update write the main row and
 * then call saveDetails, which hands column, criteria, aggregate and table rows to ReportColumn,
 * ReportCriteriaValue, AggregateItem and ReportJoiningDao; load reads them back in the same
 * groups, and delete removes them before the main row. create and loadCached keep one instance per
 * user session in the page state; the wizard steps edit it through the list methods before
 * validateColumnSelection and generateSql hand it to SQLGenerator. Every SQL text, query label and
 * message string here comes from decryptString, which decodes a static table entry on first use
 * and caches it.
 */
package com.lorlator.appl.report.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.ContentListing;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeType;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.jdbc.BooleanResultHandler;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.query.ResultSetHandler;
import com.lorlator.jdbc.StringParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.dao.appl.item.ItemRecordDao;
import com.lorlator.legacy.base.admin.options.ReportOptions;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.newreports.Scheduler;
import com.lorlator.newreports.reportOptionsKey.CSVFormat;
import com.lorlator.persistence.secure.Identifiable;
import com.lorlator.persistence.secure.SecuredPersistence;
import com.lorlator.persistence.AppException;
import com.lorlator.tx.dashboard.DashboardItems;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.DynamicAttributeFilter;
import com.lorlator.archive.CharsetDefaults;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implements Identifiable with the report name as object id, so SecuredPersistence can check and
 * store it. It is Serializable because create puts the instance into the session page state.
 */
public class ReportWizardDAO implements Identifiable, Serializable {
	
	private static final long serialVersionUID = -6230168191511812518L;

	/**
	 * Written by insert and update as parameter 2; within this class it changes only in saveAs and
	 * transferTo.
	 */
	private String owner;
	/**
	 * setDescription trims the value, caps it at 50 characters and turns null into "". insert also
	 * turns a blank value into "" before writing.
	 */
	private String description = "";
	/**
	 * Key for every query and detail table here, and the object id. The constructor takes it
	 * unchecked, so it may be null for a new report, while setReportName enforces a valid
	 * identifier of at most 15 characters.
	 */
	private String reportName;
	/**
	 * These three flags are written through BooleanStrings.toFlag as parameters 7, 8 and 12 of
	 * insert and update.
	 */
	private boolean includeHidden = false;
	private boolean includeTotals = false;
	private boolean includeMetadata = true;
	private String catalogName;
	private String remarks;
	private ReportType reportType;
	private ReportFormat format;
	/**
	 * getCharset falls back to the default charset when this is blank.
	 */
	private String charsetName = CharsetDefaults.getDefault().name();
	private CSVFormat.Formats csvFormat = CSVFormat.Formats.DEFAULT_FORMAT;
	private String label = "";
	private String sortKey;
	private String sortOrder;
	private String groupKey;
	/**
	 * A key mapped to false marks a table that is known but not joined. getSelectedTables keeps
	 * only true entries, while isTableSelected tests only whether the key is present.
	 */
	private Map<ReportTable, Boolean> tableSelections = new HashMap<ReportTable, Boolean>();
	/**
	 * Filled lazily by getAggregateItem, so any column that is asked about gains an entry, and
	 * saveDetails writes every entry.
	 */
	private Map<ReportColumn, AggregateItem> aggregates = new HashMap<ReportColumn, AggregateItem>();
	/**
	 * The getter returns a copy; change it only through addCriteria, removeCriteria,
	 * removeCriteriaAt and replaceCriteria so the duplicate and order rules hold.
	 */
	private List<ReportCriteriaValue> criteriaValues = new ArrayList<ReportCriteriaValue>();
	/**
	 * Order matters: getGroupColumnInstances sorts group columns by their index in this list.
	 */
	private List<ReportColumn> selectedColumns = new ArrayList<ReportColumn>();
	private List<ReportColumn> groupColumns = new ArrayList<ReportColumn>();
	private ReportWizardHiddenOrgSettings hiddenOrgSettings;
	/**
	 * Report options taken from the context manager at construction and passed to the hidden-org
	 * condition built by buildQuery.
	 */
	private ReportOptions settings;

	/**
	 * Read from the organization settings at construction; while it is false, hasOrgColumn returns
	 * false.
	 */
	private boolean orgVisibilityEnabled = false; 
	
	private boolean modified = false;

	/**
	 * Null until loadDynamicAttributes runs, and null again after clearDynamicAttributes.
	 * getDynamicAttributes dereferences it, so it must be loaded first.
	 */
	private Map<DynamicAttributeType, List<DynamicAttribute>> attributeCache;

	/**
	 * One encoded entry per index, filled by the static block.
	 */
	private static final String[] ENCRYPTED_STRINGS;
	/**
	 * Same size as the table above; slot i stays null until decryptString decodes entry i and
	 * caches it.
	 */
	private static final String[] DECRYPTED_STRINGS;

	// Splits the encrypted string data into its parts and removes the first layer of encryption.
	static {
		// Holds 38 entries; decryptString indexes both arrays with the same index.
		String[] strings = new String[38];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 21;
		int index = -1;
		int key = 171;
		boolean secondBlock = false;
		// Each pass reads partLength characters starting at the current index, and the character
		// that follows a part gives the length of the next part, which index++ then skips. Trace:
		// index starts at -1 and becomes 0, the first part is characters 0 to 20, index moves to
		// 21, the next length is read from character 21, and the next part starts at 22.
		while (true) {
			index++;
			char[] chars = data.substring(index, index + partLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 136;
					break;
				case 1:
					mask = 194;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 163;
					break;
				default:
					mask = 87;
					break;
				}
				// Each character is XORed with the block key combined with one of seven masks
				// chosen by its position modulo 7, so positions 0, 7 and 14 share a mask.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			}
			// Interned so that equal decoded strings share one instance.
			strings[count++] = new String(chars).intern();
			index += partLength;
			if (index < dataLength) {
				partLength = data.charAt(index);
				continue;
			}
			// When the first block ends, the loop switches to the second block with its own data,
			// key and first part length. Reaching the end of the second block ends the loop.
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 6;
			index = -1;
			key = 9;
			secondBlock = true;
		}
		ENCRYPTED_STRINGS = strings;
		DECRYPTED_STRINGS = new String[38];
	}

	public final String getSortKey() {
		return sortKey;
	}

	public final void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public final String getSortOrder() {
		return sortOrder;
	}

	public final void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public final String getGroupKey() {
		return groupKey;
	}

	public final void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}
	
	/**
	 * Created on the first call from the report name current at that moment, so the id it holds is
	 * that name.
	 */
	public final ReportWizardHiddenOrgSettings getHiddenOrgSettings() {
		if (hiddenOrgSettings == null) {
			hiddenOrgSettings = new ReportWizardHiddenOrgSettings(getObjectId());
		}
		return hiddenOrgSettings;
	}

	public final void setHiddenOrgSettings(ReportWizardHiddenOrgSettings hiddenOrgSettings) {
		this.hiddenOrgSettings = hiddenOrgSettings;
	}

	/**
	 * Resolves whose visibility applies (see resolveVisibilityUser) and loads that user's
	 * permitted objects within the context's permission scope. The hidden-org settings then turn
	 * those objects into an SQL condition string. reportContext and the resolved user must be
	 * non-null, since both are dereferenced here.
	 */
	public final String buildQuery(ContextManager ctxMgr, Connection connection, UserSession userSession, ReportContext reportContext) {

		UserAssignment visibilityUser = resolveVisibilityUser(reportContext);		
		PermittedObjectPool visibilityPermissionPool = reportContext.getPermissionService().getPermittedObjectPool(visibilityUser.getId(),
				reportContext.getPermissionScope());

		return getHiddenOrgSettings().buildCondition(ctxMgr, connection, visibilityPermissionPool, userSession, settings);
		
	}

	/**
	 * Only stored here; nothing in this class reads it except isModified.
	 */
	public final void setModified(boolean b) {
		modified = b;
	}

	public final boolean isModified() {
		return modified;
	}

	/**
	 * Takes the default report type, output format and report options from the context manager.
	 * The name is stored without the checks of setReportName, so create can build an unsaved
	 * report with a null name.
	 */
	public ReportWizardDAO(final String reportName, ContextManager ctxMgr) {
		this.reportName = reportName;
		this.reportType = ReportWizardManager.getDefaultReportType(ctxMgr);
		String format = ctxMgr.getSettings().getReportSettings().getDefaultFormat();
		this.settings = ctxMgr.getSettings().getReportOptions();
        this.format = ReportFormat.fromString(format); 
		this.orgVisibilityEnabled = ctxMgr.getConfiguration().getOrganizationSettings().isOrgVisibilityEnabled();
	}
	
	/** Check whether specified report exists. */
	public static final boolean reportExists(Connection connection, final String reportName) {
		// A null name is rejected before any query runs. The boolean comes from
		// BooleanResultHandler applied to the keyword query bound to the name.
		if (reportName == null) {
			throw new NullPointerException(decryptString(-16582, -2923));
		}
		String sql = decryptString(-16640, -15812);
		KeywordQuery query = new KeywordQuery(decryptString(-16637, 4771), sql, new StringParam(reportName));
		return query.query(connection, BooleanResultHandler.INSTANCE).booleanValue();
	}

	/** Check whether the lookup for the specified report finds a row. */
	public static boolean hasRecord(Connection connection, String reportID) {
		// A non-null first row from the single-row lookup means found; unlike reportExists, there
		// is no null check on the id.
		String query = decryptString(-16596, 2315);
		return QueryExecutor.findFirst(decryptString(-16639, 13356), connection, query, LookupMode.SINGLE, new StringParam(reportID)) != null;
	}
	
	/** Check whether every record of the specified report belongs to the specified owner. */
	public static boolean isOwnedBy(Connection connection, String reportName, String ownerName) {
		// Reads column 1 of each matching row and returns false at the first value that differs
		// from ownerName, so a name with no rows yields true. The statement and result set are
		// closed in nested finally blocks however the loop ends.
		if (Validate.isBlank(reportName)) {
			throw new NullPointerException(decryptString(-16582, -2923));
		}
		String sql = decryptString(-16593, -5244);
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			try {
				ps.setString(1, reportName);
				ResultSet rs = ps.executeQuery();
				try {
					while (rs.next()) {
						final String id = rs.getString(1);
						if (!ownerName.equals(id)) {
							return false;
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
			return true;
		} catch (SQLException e) {
			// a failed lookup counts as not owned
			return false;
		}
	}

	/*
	 * Returns <code>true</code> if the specified name is already taken. This
	 * method does not check user permissions.
	 */
	public static final boolean isNameTaken(final Connection connection, final String name) {
		// Same pattern as reportExists with a different query, but it rejects blank names as well
		// as null.
		if (Validate.isBlank(name)) {
			throw new NullPointerException(decryptString(-16582, -2923));
		}
		String sql = decryptString(-16606, -4404);
		KeywordQuery query = new KeywordQuery(decryptString(-16595, -3474), sql, new StringParam(name));
		return query.query(connection, BooleanResultHandler.INSTANCE).booleanValue();
	}
	
	
	/**
	 * Binds 13 values in the order the statement expects, then writes the detail rows.
	 * addDefaultCriteria runs after the main row and before saveDetails, so any default criteria
	 * it adds is stored with the other criteria. Any SQLException, including one from saveDetails,
	 * is rethrown unchecked after the statement is closed.
	 */
	@Override
    public final void insert(final Connection connection) {
		String sql = decryptString(-16591, 465);
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			try {
				ps.setString(1, reportName);
				ps.setString(2, owner);
				ps.setString(3, reportType.getCode());
				// A blank description is stored as "", and the field itself is reset to match.
				if (Validate.isBlank(description)) {
					description = "";
				}
				ps.setString(4, description);
				ps.setString(5, catalogName);
				ps.setString(6, remarks);
				ps.setString(7, BooleanStrings.toFlag(includeHidden));
				ps.setString(8, BooleanStrings.toFlag(includeMetadata));
				ps.setString(9, format.toString());
				ps.setString(10, charsetName);
				ps.setString(11, label);
				ps.setString(12, BooleanStrings.toFlag(includeTotals));
				ps.setString(13, csvFormat.code);
				ps.executeUpdate();
				addDefaultCriteria();
				saveDetails(connection);
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		if (ViewContext.getCurrent() != null) {
		}
	}

	/**
	 * Adds a default criteria to reports that can hold criteria values, unless
	 * a matching criteria is already present.
	 */
	private void addDefaultCriteria() {
		// Only report types that support criteria get the default. The added criteria carries the
		// same name that resolveVisibilityUser maps to the user resolver. Either of the two names
		// that method checks counts as already present, so this method adds at most one such
		// criteria.
		if (!reportType.supportsCriteria()) {
			return;
		}
		ReportColumn controlColumn = ReportWizardManager.getColumn(decryptString(-16599, 24385)); 
		ReportCriteriaValue rcv = new ReportCriteriaValue(controlColumn, new String[] {decryptString(-16592, 10940)}, decryptString(-16635, 10430), null);
		for (ReportCriteriaValue crit : this.criteriaValues) {
			if (decryptString(-16635, 10430).equals(crit.getName())) {
				return;
			}
			if (decryptString(-16597, 14345).equals(crit.getName())) {
				return;
			}
		}
		this.criteriaValues.add(rcv);
	}
	
	/**
	 * Loads with no context manager, a fixed language string and no locale.
	 */
	@Override
    public final void read(final Connection connection) throws AppException {
		load(connection, null, decryptString(-16583, -2591), null);
	}

	/**
	 * Loads the report with its criteria, columns, tables and aggregates.
	 * @param connection the current database connection. 
	 * @param ctxMgr the context manager for the report wizard page.
	 * @param preferredLanguage the language used for the criteria values.
	 * @throws AppException if the report does not exist.
	 */
	public final void load(final Connection connection, final ContextManager ctxMgr, final String preferredLanguage,
			final Locale designerLocale) throws AppException {
		// The existence check runs first, so a missing report fails with AppException before any
		// field is replaced. After that, each list and map is replaced wholesale by what the
		// database holds. Table selections load after columns and criteria, so the generator
		// called in loadTableSelections sees this object with those already loaded.
		if (checkReportExists(connection)) {
			criteriaValues = ReportCriteriaValue.load(connection, reportName, ctxMgr, preferredLanguage);
			selectedColumns = ReportColumn.loadSelected(connection, reportName);
			groupColumns = ReportColumn.loadGrouped(connection, reportName);
			loadTableSelections(connection, ctxMgr);
			aggregates = AggregateItem.loadAll(connection, reportName);
		} else {
			throw new AppException(decryptString(-16590, -26101) + reportName);
		}
	}

	/**
	 * Rebuilds the table map in two passes. First, every optional table the generator lists is
	 * marked unselected; then every table stored for the report is marked selected, overwriting
	 * the first pass. Example: the generator lists optional A and B and the stored joins contain
	 * B, so the result is A=false, B=true.
	 */
	private final void loadTableSelections(Connection connection, final ContextManager ctxMgr) {
		clearTableSelections();
		try {
			for (final ReportTable table : new SQLGenerator().getTables(this /*reportWizard*/)) {
				if (table.optional) {
					setTableSelected(table, false /*selected*/);
				}
			}
		} catch (ReportWizardException e) {
			// without the generator's tables only the joined tables get selected
		}
		for (final ReportTable table : ReportJoiningDao.loadTables(connection, reportName)) {
			setTableSelected(table, true /*selected*/);
		}
	}

	private final Boolean checkReportExists(Connection connection) {
		// True when the keyword query bound to the report name returns at least one row.
		String sql = decryptString(-16579, -16829);
		KeywordQuery query = new KeywordQuery(decryptString(-16589, -11781), sql, new StringParam(reportName));
		return query.query(connection, new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				return Boolean.valueOf(rs.next());
			}
		});
	}

	/**
	 * Writes the same 13 values as insert plus the report name again as parameter 14, then
	 * rewrites the detail rows. Unlike insert, it leaves the description as it is and adds no
	 * default criteria.
	 */
	@Override
    public final void update(final Connection connection, final String userOldOwner) throws AppException {
		String sql = decryptString(-16598, 18858);
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			try {
				ps.setString(1, reportName);
				ps.setString(2, owner);
				ps.setString(3, reportType.getCode());
				ps.setString(4, description);
				ps.setString(5, catalogName);
				ps.setString(6, remarks);
				ps.setString(7, BooleanStrings.toFlag(includeHidden));
				ps.setString(8, BooleanStrings.toFlag(includeMetadata));
				ps.setString(9, format.toString());
				ps.setString(10, charsetName);
				ps.setString(11, label);
				ps.setString(12, BooleanStrings.toFlag(includeTotals));
				ps.setString(13, csvFormat.code);
				ps.setString(14, reportName);
				ps.executeUpdate();
				saveDetails(connection);
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private final void saveDetails(Connection connection) throws SQLException {
		// All detail rows are keyed by reportName; only tables whose selection is true are passed
		// to ReportJoiningDao.
		ReportColumn.saveAll(connection, reportName, selectedColumns, groupColumns);
		ReportCriteriaValue.saveAll(connection, reportName, criteriaValues);
		AggregateItem.saveAll(connection, reportName, aggregates.values());
		ReportJoiningDao.saveTables(connection, reportName, getSelectedTables());
	}

	/**
	 * A scheduled report is refused with PermissionDeniedException before anything is removed.
	 * Otherwise the dashboard entry and detail rows go first and the main row last.
	 */
	@Override
    public final void delete(Connection connection) {
		if (Scheduler.isScheduled(connection, reportName)) {
			throw new PermissionDeniedException(decryptString(-16607, 13067));
		}
		// To ensure that we delete any record of this report in the Dashboard Items table, we delete it here.
		DashboardItems dashboardItems = new DashboardItems(connection, null);
		if (dashboardItems.contains(reportName)) {
			dashboardItems.remove(reportName);
		}
		deleteDetails(connection, reportName);
		
		// execute delete
		String sql = decryptString(-16586, -16288);
		KeywordQuery query = new KeywordQuery(decryptString(-16594, 65), sql,
				new StringParam(reportName));
		query.execute(connection);
	}

	private static final void deleteDetails(Connection connection, String reportName) {
		ReportCriteriaValue.deleteAll(connection, reportName);
		AggregateItem.deleteAll(connection, reportName);
		ReportColumn.deleteAll(connection, reportName);
		ReportJoiningDao.deleteTables(connection, reportName);
	}
	
	public static final ReportWizardDAO loadCached(ContextManager ctxMgr, Connection connection, String reportName, UserSession userSession) throws PermissionDeniedException {
		// Returns the session's wizard when one exists and the given name is blank or equal to its
		// name; otherwise create builds a new one, which replaces the session's wizard. Example:
		// the session holds R1; a call with R2 loads R2, and a call with "" returns R1.
		ReportWizardDAO wizardPage = userSession.getPageState().getReportWizard();
		if (wizardPage == null || (!Validate.isBlank(reportName) && !wizardPage.reportName.equals(reportName))) {
			wizardPage = create(ctxMgr, connection, reportName, userSession);
		}
		return wizardPage;
	}

	public static ReportWizardDAO create(ContextManager ctxMgr, Connection connection, String reportName, UserSession userSession) throws PermissionDeniedException {
		
		// First, check that it exists, otherwise make a new one.
		ReportWizardDAO wizardPage = null;
		// An existing report is loaded in the user's preferred language and locale, and its access
		// is registered with a count of 1. Any other name, including null, gives a new unsaved
		// object with defaults. Either way, the result replaces the wizard in the session page
		// state.
		if (reportName != null && reportExists(connection, reportName)) {
			wizardPage = new ReportWizardDAO(reportName, ctxMgr);
			wizardPage.load(connection, ctxMgr, userSession.getPreferredLanguage(), userSession.getLocale());
			userSession.getUserAccess().registerAccess(connection, reportName, wizardPage.getObjectType(), 1);
		} else  {
			wizardPage = new ReportWizardDAO(reportName, ctxMgr);
		}

		userSession.getPageState().setReportWizard(wizardPage);
		return wizardPage;
	}
	
	public final void loadDynamicAttributes(Connection conn, ContextManager ctxMgr, String userId,
			final Locale designerLocale) {
		// Builds the cache at most once until clearDynamicAttributes; a null context manager
		// leaves it untouched. Only the first column of each attribute type triggers a lookup.
		// When that column's info asks for user filtering, the attributes are filtered for the
		// user loaded from userId.
		if (ctxMgr == null || attributeCache != null) {
			return;
		}
		attributeCache = Maps.newHashMap();
		for (ReportColumn attrCol : reportType.getColumns()) {
			if (attrCol.getAttributeInfo().getType() == null
					|| attributeCache.containsKey(attrCol.getAttributeInfo().getType())) {
				continue;
			}
			DynamicAttributeDefinition def = ctxMgr.getDynamicAttributeManager().getDefinition(attrCol.getAttributeInfo().getType(), conn, false);
			if (attrCol.getAttributeInfo().isFilteredByUser()) {
				attributeCache.put(attrCol.getAttributeInfo().getType(), DynamicAttributeFilter.filter(conn,
						ctxMgr,
						UserAssignment.load(ctxMgr, conn, userId), def.getAttributes(designerLocale),
								attrCol.getAttributeInfo().getType()));
				
			} else {
				attributeCache.put(attrCol.getAttributeInfo().getType(), def.getAttributes(designerLocale));
			}
		}
	}
	
	public final static List<ContentListing> listReports(ContextManager ctxMgr,
			Connection connection, final String languageKey, String userName) {
		// Returns an empty immutable list without querying when no standard report items exist and
		// the user is not an administrator. Otherwise it runs one query and maps the four columns
		// of each row into a ContentListing.
		final List<ContentListing> reports = new ArrayList<ContentListing>();
		int numReports = new ItemRecordDao(connection).count(ObjectType.STANDARD_REPORT);
		final String languageDescKey = languageKey + decryptString(-16584, 12318);
		UserAssignment ua = UserAssignment.load(ctxMgr, connection, userName);
		if (numReports <= 0 && !ua.isAdministrator()) {
			return Collections.emptyList();
		}

		// generate search query, with filter
		String sqlSearch = null;
		String sqlAdd = buildUserFilter(ctxMgr, connection, userName);

		// The identifier column name depends on the connection's database type; it is spliced
		// between the fixed query text and the user's permission filter.
		DatabaseType databaseType = DatabaseType.forConnection(connection);
		String identifier = databaseType.getColumnName();
		sqlSearch = decryptString(-16603, -29921) + identifier + sqlAdd + decryptString(-16581, 11868);
		QueryExecutor.query(decryptString(-16638, -29956),
				connection, sqlSearch, new ResultSetHandler<Object>() {
					@Override
                    public Object handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							ContentListing rl = new ContentListing();
							rl.setIdentifier(rs.getString(1));
							rl.setOwner(rs.getString(2));
							rl.setDescription(rs.getString(3));
							rl.setType(ReportWizardManager.getReportType(rs.getString(4)));
							// Every listing gets the same key: languageKey with a fixed suffix.
							rl.setLanguageKey(languageDescKey);
							reports.add(rl);
						}
						return null;
					}
				});
		return (reports);
	}

	private static String buildUserFilter(ContextManager ctxMgr, Connection connection, String userID) {
		// A blank permission condition means no extra filter, so "" is returned and the query
		// stays unfiltered. Otherwise the condition is appended after a fixed prefix.
		String select = ctxMgr.getUserPermissions(userID, connection).getSqlCondition(ObjectType.REPORT_WIZARD);
		if (Validate.isBlank(select)) {
			return "";
		}
		return decryptString(-16608, 24049)
				+ select + "";
	}

	public final void validateColumnSelection() throws ReportWizardException {
		// Requires at least one selected column. The later steps change aggregate grouping and
		// criteria, so calling this also edits the report.
		if (selectedColumns.size() == 0) {
			throw new ReportWizardException(ReportWizardError.NO_COLUMN_SELECTED);
		}
		validateAggregates();
		syncCriteria();
	}

	private final void validateAggregates() throws ReportWizardException {
		// aggregateExists becomes true if any instance has an aggregate, and needGroups stays true
		// only if every instance has one, so grouping is applied only in the mixed case. Example:
		// one column with SUM and two plain columns give aggregateExists true and needGroups
		// false, so applyGrouping runs for each instance. If all three carry aggregates, or none
		// do, nothing changes.
		boolean aggregateExists = false;
		boolean needGroups = true;
		// Instances are visited rather than columns, so a column with two aggregates is checked
		// twice. getColumnInstances builds a fresh list on every call.
		for (int i = 0; i < getColumnInstances().size(); i++) {
			final ReportColumn ci = getColumnInstances().get(i).getColumn();
			final AggregateItem item = getAggregateItem(ci);
			int aggregateCount = item.getAggregateCount();
			if (aggregateCount > 0) {
				aggregateExists = true;
			} else {
				needGroups = false;
			}
		}

		if (!aggregateExists || needGroups) {
			return;
		}
		for (int j = 0; j < getColumnInstances().size(); j++) {
			final ReportColumn cj = getColumnInstances().get(j).getColumn();
			AggregateItem item1 = getAggregateItem(cj);
			item1.applyGrouping();
		}
	}

	private final void syncCriteria() {
		/*
		 * Keeps a criteria on the control field in step with the report type.
		 */
		final ReportColumn controlField = ReportWizardManager.getColumn(decryptString(-16600, -2657));
		// crits is a copy in the same order as criteriaValues, so an index found in it is valid
		// for removeCriteriaAt.
		List<ReportCriteriaValue> crits = getCriteriaValues();
		// When the report type code equals a fixed code, a criteria on the control field must
		// exist. A missing one is added with the home page's name and its label in the default
		// locale.
		if (decryptString(-16604, -10694).equals(getReportType()
				.getCode())) {
			for (ReportCriteriaValue crit : crits) {
				if (crit.getColumn().equals(controlField)) {
					return; // crit already defined, no need to add another
				}
			}
			NavPage homePage = NavPage.homePage;
			final ReportCriteriaValue controlCrit = new ReportCriteriaValue(
					controlField,
					new String[] { decryptString(-16636, -18823) },
					homePage.getName(), homePage.getLabel(Locale.getDefault()));
			addCriteria(controlCrit);
			return;
		}
		// otherwise remove the criteria on the control field
		for (ReportCriteriaValue crit : crits) {
			if (crit.getColumn().equals(controlField)) {
				removeCriteriaAt(crits.indexOf(crit));
				return;
			}
		}
	}

	public static final List<String> saveReports(Connection connection, String[] reportNames, PermissionChecker permissionChecker, ContextManager ctxMgr) throws SQLException {
		// Despite its name, this deletes each named report through SecuredPersistence. A refused
		// delete does not stop the loop; it adds the label of a freshly built object for that
		// name, so the returned list has one entry per refused report.
		List<String> ret = new ArrayList<String>();
		for (String reportName : reportNames) {

			try {
			new SecuredPersistence(new ReportWizardDAO(reportName, ctxMgr), permissionChecker).delete(connection);
			} catch (PermissionDeniedException e) {
				ReportWizardDAO tempRW = new ReportWizardDAO(reportName, ctxMgr);
				tempRW.checkReportExists(connection);
				ret.add(tempRW.label);
			}
		}
		return ret;
	}

	public final void saveAs(Connection connection, String newOwner, PermissionChecker permissionChecker) throws SQLException, PermissionDeniedException {
		// An existing report is stored in place through the permission checker; a new one first
		// takes newOwner and is stored under that owner.
		if (reportExists(connection, reportName)) {
			(new SecuredPersistence(this, permissionChecker)).store(connection);
		} else {
			owner = newOwner;
			SecuredPersistence securedStore = new SecuredPersistence(this, permissionChecker);
			securedStore.storeAs(connection, newOwner);
		}
	}

	public final void applyPermission(final Connection connection, final String owner) {
			// Assigns the owner to the hidden-org settings object, using that object's id and
			// object type.
			PermissionChecker.assignOwner(connection, getHiddenOrgSettings().getObjectId(),
					getHiddenOrgSettings().getObjectType(), owner);
	}
	
	public void transferTo(Connection connection, String newReportName, String newOwner, PermissionChecker permissionChecker )
		throws SQLException, PermissionDeniedException, ReportWizardException {
		
		// The report must exist. The item record is renamed before setReportName checks the new
		// name. securedStore wraps this same object, so its target carries the new name and owner
		// when storeAs runs.
		if (!reportExists(connection, reportName)) {
			throw new ReportWizardException(ReportWizardError.NO_SUCH_REPORT);
		}
		
		SecuredPersistence securedStore = new SecuredPersistence(this, permissionChecker);
		
		ItemRecordDao dao = new ItemRecordDao(connection);
		dao.renameItem(reportName, newReportName, securedStore.getTarget().getObjectType());
		setReportName(newReportName);

		owner = newOwner;
		securedStore.storeAs(connection, newOwner);
	}
	
	public final String getDescription() {
		if (description == null) {
			return "";
		}
		return description;
	}
	 
    public String getReportName() {
		return reportName;
	}

	public final String getOwner() {
		return owner;
	}

	public final ReportType getReportType() {
		return reportType;
	}

	public final void setDescription(String  text) throws ReportWizardException {
		// The 50-character limit is checked before trimming. Example: 48 letters followed by three
		// spaces (51 characters) is rejected, although the trimmed text would fit.
		if (text != null) {
			if (text.length() > 50) {
				throw new ReportWizardException(ReportWizardError.DESCRIPTION_TOO_LONG);
			}
			description = text.trim();
		} else {
			description = "";
		}
	}
	
	public final void setReportType(String value) {
		// The code is resolved through ReportWizardManager. Columns chosen for the previous type
		// stay until pruneColumns removes them.
		reportType = ReportWizardManager.getReportType(value);
	}
	
	
	
	public final void setReportName(final String name) throws ReportWizardException {
		// The identifier check runs before the length check, so a valid 16-character identifier
		// fails with IDENTIFIER_TOO_LONG.
		if (!Validate.isValidId(name)) {
			throw new ReportWizardException(ReportWizardError.INVALID_IDENTIFIER);
		}
		if (name.length() > 15) {
    		throw new ReportWizardException(ReportWizardError.IDENTIFIER_TOO_LONG);			
		}
		this.reportName = name;
	}

	public final AggregateItem getAggregateItem(ReportColumn col) {
		// Never returns null: a missing item is created with the current report name and kept, so
		// later calls and saveDetails see the same instance.
		AggregateItem item = aggregates.get(col);
		if (item == null) {
			item = new AggregateItem(reportName, col);
			aggregates.put(col, item);
		}
		return item;
	}

	public final List<ReportCriteriaValue> getCriteriaValues() {
		// Returns a copy, so changes to the returned list have no effect on the report.
		return new LinkedList<ReportCriteriaValue>(criteriaValues);
	}

	public final void removeCriteriaAt(int index) {
		// The index refers to the live list; it matches getCriteriaValues only while nothing has
		// been added or removed in between.
		criteriaValues.remove(index);
	}

	public final void addCriteria(ReportCriteriaValue value) {
		// Duplicates are judged by equals, so a value equal to one already present is not added
		// again.
		if (!criteriaValues.contains(value)) {
			criteriaValues.add(value);
		}
	}

	public final void removeCriteria(ReportCriteriaValue existingCriteriaValue) {
		if (existingCriteriaValue == null) {
			return;
		}
		if (criteriaValues.contains(existingCriteriaValue)) {
			criteriaValues.remove(existingCriteriaValue);
		}
	}

	public final void replaceCriteria(ReportCriteriaValue value) {
		// Matches are collected first and removed afterwards, because removing inside the loop
		// over criteriaValues would break its iteration. All criteria whose column id matches are
		// removed, then value is appended at the end.
		final List<ReportCriteriaValue> identicalValues = Lists.newArrayList();
		for (ReportCriteriaValue crit : this.criteriaValues) {
			if (crit.getColumn().getId() == value.getColumn().getId()) {
				identicalValues.add(crit);
			}
		}
		for (ReportCriteriaValue identicalValue : identicalValues) {
			removeCriteria(identicalValue);
		}
		addCriteria(value);
	}

	public final void setCriteriaValues(Connection connection, ContextManager ctxMgr,
			String preferredLanguage) {
		// Discards the in-memory criteria and reloads them for the current report name.
		this.criteriaValues.clear();
		this.criteriaValues = ReportCriteriaValue.load(connection, this.reportName, ctxMgr, preferredLanguage);
	}

	public final List<ReportColumn> getSelectedColumns() {
		return new ArrayList<ReportColumn>(selectedColumns);
	}

	public final void addSelectedColumn(ReportColumn col) {
		if (!selectedColumns.contains(col)) {
			selectedColumns.add(col);
		}
	}

	public final void clearSelectedColumns() {
		selectedColumns.clear();
	}

	public final void removeSelectedColumn(ReportColumn couple) {
		selectedColumns.remove(couple);
	}

	public final List<ReportColumn> getGroupColumns() {
		return new ArrayList<ReportColumn>(groupColumns);
	}

	public final void addGroupColumn(ReportColumn col) {
		if (!groupColumns.contains(col)) {
			groupColumns.add(col);
		}
	}

	public final void clearGroupColumns() {
		groupColumns.clear();
	}

	public final void removeGroupColumn(ReportColumn couple) {
		groupColumns.remove(couple);
	}

	public final void setSelectedColumns(Collection<ReportColumn> columnList) {
		// Make sure existingGroup colums are removed if they are no longer selected.
		for (int i = selectedColumns.size() - 1; i >= 0; i--) {
			// Walks backwards so that removing index i never shifts an index still to be visited.
			// Group columns are tested at the same index, so only group entries below the selected
			// list's starting size are checked; with two selected and three grouped columns, the
			// group at index 2 is not checked. New columns are then appended in the order of
			// columnList, skipping ones already present.
			if (!columnList.contains(selectedColumns.get(i))) {
				selectedColumns.remove(i);
			}
			if ((groupColumns.size() > i)
					&& !columnList.contains(groupColumns.get(i))) {
				groupColumns.remove(i);
			}
		}
		for (ReportColumn column : columnList) {
			addSelectedColumn(column);
		}
	}

	public final List<ReportColumnInstance> getColumnInstances() {
		return buildColumnInstances(selectedColumns);
	}

	public final List<ReportColumnInstance> getGroupColumnInstances() {
		// Orders group columns by their position in the selected list. The comparator returns 0
		// for columns with equal positions, and a TreeSet drops elements that compare as 0. So of
		// several group columns missing from the selected list, only the first is kept.
		Set<ReportColumn> sortedGroupColumns = new TreeSet<ReportColumn>(new Comparator<ReportColumn>() {
			@Override
            public int compare(ReportColumn rc1, ReportColumn rc2) {
					List<ReportColumn> selected = getSelectedColumns();
					return selected.indexOf(rc1) - selected.indexOf(rc2);
			}
		});
		sortedGroupColumns.addAll(groupColumns);
		return buildColumnInstances(sortedGroupColumns);
	}

	private final List<ReportColumnInstance> buildColumnInstances(Collection<ReportColumn> columnList) {
		// Produces one instance per enabled aggregate: MIN, MAX and COUNT take the item's distinct
		// flag, while average and sum always pass false. Example: a column with SUM and COUNT that
		// is not grouped yields two instances.
		List<ReportColumnInstance> instances = new ArrayList<ReportColumnInstance>();
		for (ReportColumn col : columnList) {
			final AggregateItem item = getAggregateItem(col);
			if (item.getMin()) {
				instances.add(new ReportColumnInstance(col,
						decryptString(-16601, 17647), item.isDistinct()));
			}
			if (item.getMax()) {
				instances.add(new ReportColumnInstance(col,
						decryptString(-16605, 7038), item.isDistinct()));
			}
			if (item.getAverage()) {
				instances.add(new ReportColumnInstance(col,
						decryptString(-16587, 27380), false));
			}
			if (item.getSum()) {
				instances.add(new ReportColumnInstance(col,
						decryptString(-16585, 4842), false));
			}
			if (item.getCount()) {
				instances.add(new ReportColumnInstance(col,
						decryptString(-16578, 11250), item.isDistinct()));
			}
			// A grouped column gets an extra instance with a fixed function string only while no
			// special column is selected. The plain instance, with no function, is added for a
			// grouped column when a special column is selected, or for any column without
			// aggregates. Example: a grouped column with no aggregates and no special column
			// yields both the fixed-function instance and a plain one.
			if (!hasSpecialColumn() && item.isGrouped()) {
				instances.add(new ReportColumnInstance(col,
						decryptString(-16580, -12423), false));
			}
			// non-aggregate, must be group
			if (hasSpecialColumn() && item.isGrouped()) {
				instances.add(new ReportColumnInstance(col, null, false));
			} else if (item.getAggregateCount() == 0) {
				instances.add(new ReportColumnInstance(col, null, false));
			}
		}
		return instances;
	}

	public final String generateSql(DatabaseType databaseType, ReportContext context) throws ReportWizardException {
		// Validation runs first and may alter grouping and criteria before SQLGenerator sees the
		// report.
		validateColumnSelection();
		return new SQLGenerator().generate(databaseType, this, context);
	}

	@Override
    public final String getObjectId() {
		return getReportName();
	}

	@Override
    public final ObjectType getObjectType() {
		return ObjectType.REPORT_WIZARD;
	}
	
    public final void setIncludeHidden(boolean includeInactive) {
		this.includeHidden = includeInactive;
	}

	public final boolean isIncludeHidden() {
		return includeHidden;
	}

	public final Set<ReportTable> getSelectedTables() {
		// Builds a new HashSet on each call, so its iteration order is not defined.
		Set<ReportTable> tables = new HashSet<ReportTable>();
		for (Map.Entry<ReportTable, Boolean> entry : tableSelections.entrySet()) { 
			boolean selected = entry.getValue().booleanValue();
			if (selected) {
				tables.add(entry.getKey());
			}
		}
		return tables;
	}
	
	public final boolean isTableSelected(final ReportTable table) {
		// True for any table with an entry, including ones marked false by loadTableSelections.
		return tableSelections.containsKey(table);
	}
	
	public final void setTableSelected(final ReportTable table, boolean selected) {
		tableSelections.put(table, Boolean.valueOf(selected));
	}

	public final void clearTableSelections() {
		tableSelections.clear();
	}

	public final String getCatalogName() {
		return catalogName;
	}
	
	public final void setCatalogName(String catalogname) {
		catalogName = catalogname;
	}

	public final String getRemarks() {
		return remarks == null ? "" : remarks;
	}

	public final void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public final boolean isIncludeMetadata() {
		return includeMetadata;
	}

	public final void setIncludeMetadata(boolean includeViewData) {
		this.includeMetadata = includeViewData;
	}

	public final boolean isIncludeTotals() {
		return includeTotals;
	}

	public final void setIncludeTotals(boolean includeTotals) {
		this.includeTotals = includeTotals;
	}

	public final ReportFormat getFormat() {
		return format;
	}

	public final void setFormat(String longFormat) {
		// Parsing is left to ReportFormat.fromString, the same call the constructor uses for the
		// configured default.
		this.format = ReportFormat.fromString(longFormat);
	}

	public final Charset getCharset() {
		// Charset.forName throws for an unknown or illegal non-blank name.
		return Validate.isBlank(charsetName) ? CharsetDefaults.getDefault() : Charset.forName(charsetName);
	}

	public final void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String reportLabel) throws ReportWizardException {
		// Same identifier check as setReportName, but with a 255-character limit.
		if (!Validate.isValidId(reportLabel)) {
			throw new ReportWizardException(ReportWizardError.INVALID_IDENTIFIER);
		}
		if (reportLabel.length() > 255) {
    		throw new ReportWizardException(ReportWizardError.IDENTIFIER_TOO_LONG);			
		}
		this.label = reportLabel;
	}

	public CSVFormat.Formats getCsvFormat() {
		return csvFormat;
	}

	public void setCsvFormat(CSVFormat.Formats csvFormat) {
		this.csvFormat = csvFormat;
	}
	

	
	/**
	 * Removes group and selected columns that the report type does not provide.
	 */
	public final void pruneColumns() {
		
		// The loops run over copies from the getters, so removing from the live lists inside them
		// does not disturb the iteration.
		Set<ReportColumn> allKeys = getReportType().getColumns();
		for (ReportColumn column : getGroupColumns()) {
			if (!allKeys.contains(column)) {
				removeGroupColumn(column);
			}
		}
		
		for (ReportColumn column : getSelectedColumns()) {
			if (!allKeys.contains(column)) {
				removeSelectedColumn(column);
			}
		}
	}
	/**
	 * Returns <code>true</code> if any selected column is a special column.
	 */
	public boolean hasSpecialColumn() {
		// Scans a fresh copy on every call; buildColumnInstances calls this up to twice per
		// column.
		for (ReportColumn col : getSelectedColumns()) {
			if (col.isSpecial()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if a selected column uses the max aggregate
	 * and has the matching data type.
	 */
	public boolean hasTotalsColumn() {
		// Requires both the MAX aggregate and a fixed data type compared ignoring case. Calling
		// getAggregateItem here adds empty items for columns that had none.
		for (ReportColumn column : getSelectedColumns()) {
			AggregateItem aggregate = getAggregateItem(column);
			if (aggregate.getMax()) {
				if (column.getDataType().equalsIgnoreCase(decryptString(-16577, 25133))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if organization visibility is enabled and a
	 * selected column has one of the data types it applies to.
	 */
	public boolean hasOrgColumn() {
		if (orgVisibilityEnabled) {
    		for (ReportColumn column : getSelectedColumns()) {
					// Compares against two fixed data type names, ignoring case.
					if (column.getDataType().equalsIgnoreCase(decryptString(-16602, -27913))
							|| column.getDataType().equalsIgnoreCase(decryptString(-16588, -6779))) {
						return true;
	    		}
			}
		}
		return false;
	}

	public List<DynamicAttribute> getDynamicAttributes(DynamicAttributeType type) {
		// Returns null for a type that was not cached, and throws NullPointerException when the
		// cache has not been loaded.
		return attributeCache.get(type);
	}

	public UserAssignment resolveVisibilityUser(ReportContext reportContext) {
		ReportExecutorUserOrgVisibilityResolver executor = null;

		// The loop does not stop at a match, so the last matching criteria decides. Example: the
		// owner name followed by the user name gives the user resolver. With no match, the
		// context's user is used, or null when there is no context.
		for (final ReportCriteriaValue c : getCriteriaValues()) {
			if (decryptString(-16597, 14345).equals(c.getName())) {
				executor = new ReportExecutorUserOrgVisibilityOwnerResolver();
			} else if (decryptString(-16635, 10430).equals(c.getName())) {
				executor = new ReportExecutorUserOrgVisibilityUserResolver();
			}
		}

		if (executor != null) {
			return executor.resolve(reportContext);
		} else {
			return reportContext == null ? null : reportContext.getUser();
		}
	}

	public void clearDynamicAttributes() {
		// The next loadDynamicAttributes call rebuilds the cache.
		this.attributeCache = null;
	}

	private static String decryptString(int id, int key) {
		// The index is the low 16 bits of id XOR 0xffffbf20. Example: id -16582 is 0xFFFFBF3A,
		// which gives 0x1A, index 26; id -16608 gives index 0.
		int index = (id ^ 0xffffbf20) & 0xffff;
		// Decoding happens only on the first use of an index; later calls return the cached
		// string, so key matters only on that first call.
		if (DECRYPTED_STRINGS[index] == null) {
			char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
			int offset;
			// The first character's low byte selects an offset from a fixed 256-way table, with
			// the default covering 255.
			switch (chars[0] & 0xff) {
			case 0: offset = 112; break;
			case 1: offset = 206; break;
			case 2: offset = 239; break;
			case 3: offset = 139; break;
			case 4: offset = 93; break;
			case 5: offset = 162; break;
			case 6: offset = 16; break;
			case 7: offset = 129; break;
			case 8: offset = 88; break;
			case 9: offset = 165; break;
			case 10: offset = 12; break;
			case 11: offset = 183; break;
			case 12: offset = 186; break;
			case 13: offset = 20; break;
			case 14: offset = 178; break;
			case 15: offset = 67; break;
			case 16: offset = 122; break;
			case 17: offset = 83; break;
			case 18: offset = 154; break;
			case 19: offset = 200; break;
			case 20: offset = 41; break;
			case 21: offset = 222; break;
			case 22: offset = 215; break;
			case 23: offset = 172; break;
			case 24: offset = 177; break;
			case 25: offset = 213; break;
			case 26: offset = 110; break;
			case 27: offset = 149; break;
			case 28: offset = 189; break;
			case 29: offset = 31; break;
			case 30: offset = 242; break;
			case 31: offset = 127; break;
			case 32: offset = 99; break;
			case 33: offset = 143; break;
			case 34: offset = 158; break;
			case 35: offset = 184; break;
			case 36: offset = 123; break;
			case 37: offset = 27; break;
			case 38: offset = 135; break;
			case 39: offset = 245; break;
			case 40: offset = 29; break;
			case 41: offset = 145; break;
			case 42: offset = 175; break;
			case 43: offset = 250; break;
			case 44: offset = 26; break;
			case 45: offset = 233; break;
			case 46: offset = 25; break;
			case 47: offset = 74; break;
			case 48: offset = 121; break;
			case 49: offset = 106; break;
			case 50: offset = 17; break;
			case 51: offset = 238; break;
			case 52: offset = 92; break;
			case 53: offset = 82; break;
			case 54: offset = 237; break;
			case 55: offset = 89; break;
			case 56: offset = 248; break;
			case 57: offset = 205; break;
			case 58: offset = 115; break;
			case 59: offset = 211; break;
			case 60: offset = 253; break;
			case 61: offset = 168; break;
			case 62: offset = 218; break;
			case 63: offset = 210; break;
			case 64: offset = 84; break;
			case 65: offset = 171; break;
			case 66: offset = 4; break;
			case 67: offset = 78; break;
			case 68: offset = 56; break;
			case 69: offset = 228; break;
			case 70: offset = 42; break;
			case 71: offset = 39; break;
			case 72: offset = 52; break;
			case 73: offset = 240; break;
			case 74: offset = 204; break;
			case 75: offset = 100; break;
			case 76: offset = 108; break;
			case 77: offset = 190; break;
			case 78: offset = 166; break;
			case 79: offset = 164; break;
			case 80: offset = 209; break;
			case 81: offset = 43; break;
			case 82: offset = 61; break;
			case 83: offset = 81; break;
			case 84: offset = 98; break;
			case 85: offset = 113; break;
			case 86: offset = 134; break;
			case 87: offset = 227; break;
			case 88: offset = 103; break;
			case 89: offset = 137; break;
			case 90: offset = 126; break;
			case 91: offset = 66; break;
			case 92: offset = 10; break;
			case 93: offset = 252; break;
			case 94: offset = 187; break;
			case 95: offset = 28; break;
			case 96: offset = 22; break;
			case 97: offset = 146; break;
			case 98: offset = 244; break;
			case 99: offset = 38; break;
			case 100: offset = 182; break;
			case 101: offset = 58; break;
			case 102: offset = 51; break;
			case 103: offset = 188; break;
			case 104: offset = 128; break;
			case 105: offset = 208; break;
			case 106: offset = 231; break;
			case 107: offset = 8; break;
			case 108: offset = 96; break;
			case 109: offset = 104; break;
			case 110: offset = 80; break;
			case 111: offset = 195; break;
			case 112: offset = 230; break;
			case 113: offset = 37; break;
			case 114: offset = 191; break;
			case 115: offset = 90; break;
			case 116: offset = 94; break;
			case 117: offset = 5; break;
			case 118: offset = 2; break;
			case 119: offset = 179; break;
			case 120: offset = 152; break;
			case 121: offset = 142; break;
			case 122: offset = 15; break;
			case 123: offset = 109; break;
			case 124: offset = 144; break;
			case 125: offset = 71; break;
			case 126: offset = 119; break;
			case 127: offset = 141; break;
			case 128: offset = 111; break;
			case 129: offset = 232; break;
			case 130: offset = 150; break;
			case 131: offset = 97; break;
			case 132: offset = 212; break;
			case 133: offset = 23; break;
			case 134: offset = 101; break;
			case 135: offset = 181; break;
			case 136: offset = 247; break;
			case 137: offset = 131; break;
			case 138: offset = 55; break;
			case 139: offset = 236; break;
			case 140: offset = 36; break;
			case 141: offset = 102; break;
			case 142: offset = 63; break;
			case 143: offset = 193; break;
			case 144: offset = 159; break;
			case 145: offset = 68; break;
			case 146: offset = 60; break;
			case 147: offset = 194; break;
			case 148: offset = 148; break;
			case 149: offset = 157; break;
			case 150: offset = 169; break;
			case 151: offset = 120; break;
			case 152: offset = 118; break;
			case 153: offset = 35; break;
			case 154: offset = 174; break;
			case 155: offset = 216; break;
			case 156: offset = 50; break;
			case 157: offset = 49; break;
			case 158: offset = 192; break;
			case 159: offset = 140; break;
			case 160: offset = 13; break;
			case 161: offset = 18; break;
			case 162: offset = 105; break;
			case 163: offset = 224; break;
			case 164: offset = 223; break;
			case 165: offset = 19; break;
			case 166: offset = 221; break;
			case 167: offset = 220; break;
			case 168: offset = 180; break;
			case 169: offset = 156; break;
			case 170: offset = 117; break;
			case 171: offset = 0; break;
			case 172: offset = 62; break;
			case 173: offset = 53; break;
			case 174: offset = 226; break;
			case 175: offset = 201; break;
			case 176: offset = 46; break;
			case 177: offset = 107; break;
			case 178: offset = 138; break;
			case 179: offset = 153; break;
			case 180: offset = 59; break;
			case 181: offset = 75; break;
			case 182: offset = 14; break;
			case 183: offset = 217; break;
			case 184: offset = 124; break;
			case 185: offset = 130; break;
			case 186: offset = 254; break;
			case 187: offset = 251; break;
			case 188: offset = 44; break;
			case 189: offset = 147; break;
			case 190: offset = 255; break;
			case 191: offset = 160; break;
			case 192: offset = 136; break;
			case 193: offset = 65; break;
			case 194: offset = 199; break;
			case 195: offset = 203; break;
			case 196: offset = 48; break;
			case 197: offset = 95; break;
			case 198: offset = 21; break;
			case 199: offset = 249; break;
			case 200: offset = 9; break;
			case 201: offset = 77; break;
			case 202: offset = 196; break;
			case 203: offset = 246; break;
			case 204: offset = 214; break;
			case 205: offset = 241; break;
			case 206: offset = 7; break;
			case 207: offset = 197; break;
			case 208: offset = 47; break;
			case 209: offset = 57; break;
			case 210: offset = 6; break;
			case 211: offset = 170; break;
			case 212: offset = 132; break;
			case 213: offset = 24; break;
			case 214: offset = 85; break;
			case 215: offset = 40; break;
			case 216: offset = 114; break;
			case 217: offset = 72; break;
			case 218: offset = 198; break;
			case 219: offset = 229; break;
			case 220: offset = 202; break;
			case 221: offset = 87; break;
			case 222: offset = 3; break;
			case 223: offset = 151; break;
			case 224: offset = 73; break;
			case 225: offset = 173; break;
			case 226: offset = 225; break;
			case 227: offset = 133; break;
			case 228: offset = 243; break;
			case 229: offset = 155; break;
			case 230: offset = 64; break;
			case 231: offset = 234; break;
			case 232: offset = 33; break;
			case 233: offset = 219; break;
			case 234: offset = 91; break;
			case 235: offset = 54; break;
			case 236: offset = 207; break;
			case 237: offset = 45; break;
			case 238: offset = 69; break;
			case 239: offset = 70; break;
			case 240: offset = 79; break;
			case 241: offset = 34; break;
			case 242: offset = 1; break;
			case 243: offset = 185; break;
			case 244: offset = 235; break;
			case 245: offset = 116; break;
			case 246: offset = 125; break;
			case 247: offset = 76; break;
			case 248: offset = 11; break;
			case 249: offset = 30; break;
			case 250: offset = 161; break;
			case 251: offset = 32; break;
			case 252: offset = 163; break;
			case 253: offset = 176; break;
			case 254: offset = 167; break;
			default: offset = 86; break;
			}
			// Two seeds come from the key: its low byte and its second byte, each minus offset and
			// wrapped into 0..255. Example: key 465 (0x01D1) gives seeds 209 minus offset and 1
			// minus offset, with 256 added when the result is negative.
			int evenKey = (key & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate keys. After each character, its key is rotated
			// right by 3 bits within 8 bits and XORed with the decoded character, so every
			// character depends on those before it at the same parity.
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// Interned and stored so that the next call with the same index skips the work.
			DECRYPTED_STRINGS[index] = new String(chars).intern();
		}
		return DECRYPTED_STRINGS[index];
	}

}
