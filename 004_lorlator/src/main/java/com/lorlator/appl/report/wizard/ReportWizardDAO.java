/*
 * Holds the whole definition of a wizard-built report and stores it through JDBC: its id, owner,
 * type, format, charset, CSV format, flags, chosen and sort columns, criteria, aggregates and
 * table selections. save and saveAs write the header row and then call saveParts, which passes
 * columns, criteria, aggregates and selected tables to their own DAOs keyed by reportId.
 * loadCriteria first runs an access query and then reads those parts back. delete removes
 * dashboard references, then the parts, then the header. Static helpers test existence, ownership
 * and sharing, list the reports a user may see, and create or reuse the instance kept in the
 * session's wizard state. The SQL statements and fixed literals used here come from the private
 * decode helper, which computes each string once and then caches it.
 */
package com.lorlator.appl.report.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.ReportListItem;
import com.lorlator.appl.catalog.dynamicattributes.AttributeList;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermissionException;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.base.AppException;
import com.lorlator.base.persistence.Persistable;
import com.lorlator.base.persistence.ReportAccessHandler;
import com.lorlator.common.ObjectType;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.graph.DatabaseType;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.lms.base.admin.settings.ReportSettings;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.newreports.Scheduler;
import com.lorlator.newreports.reportOptionsKey.CSVFormat;
import com.lorlator.resource.SessionMatcher;
import com.lorlator.tx.dashboard.Entity;
import com.lorlator.util.BooleanText;
import com.lorlator.util.Validate;
import com.lorlator.view.catalog.attributes.AttributeLoader;
import org.apache.commons.dbutils.ResultSetHandler;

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
 * Implements Persistable so callers can drive save, saveAs, load and delete with just a
 * Connection. It is Serializable, and createOrLoad stores instances in the session's wizard state.
 * Apart from the two static string tables, state is held per instance and changed only through the
 * methods below.
 */
public class ReportWizardDAO  implements Persistable, Serializable {
    private static final long serialVersionUID = -6230168191511812518L;

    /**
     * owner is bound as parameter 2 of both header statements. reportId keys every part table and
     * is also the object id that permission checks receive through getObjectId.
     */
    private String owner, reportId;
    private String description = "";
    /**
     * Starts as the name of SessionMatcher's default charset. getCharset falls back to that
     * charset again whenever this name is blank.
     */
    private String charsetName = SessionMatcher.defaultCharset().name();
    private String title = "";
    /**
     * shared, enabled and subtotals are stored as text through BooleanText.toFlag, at parameters
     * 7, 8 and 12 of the header statements.
     */
    private boolean shared = false;
    private boolean enabled = true;
    private boolean subtotals = false;
    /**
     * Set in the constructor from the manager's default type. It decides the available columns,
     * whether save adds a default criterion, and which branch ensureMainCriterion takes.
     */
    private ReportType reportType;
    private ReportFormat format;
    private CSVFormat.Formats csvFormat = CSVFormat.Formats.DEFAULT_FORMAT;
    /**
     * Stored as raw strings. getOrderBy maps null to "", but getGroupBy returns null unchanged.
     */
    private String groupBy, orderBy;
    /**
     * schemaName, catalogName and folder live only in memory here, because neither header
     * statement binds them.
     */
    private String schemaName;
    private String catalogName;
    private String folder;
    /**
     * Maps each known table to its selected flag. getSelectedTables, and so saveParts, keeps only
     * the true entries, while hasTable also counts tables flagged false.
     */
    private Map<ReportTable, Boolean> tableSelections = new HashMap<ReportTable, Boolean>();
    /**
     * Filled lazily by getAggregateItem. Merely reading an aggregate for a column adds an entry,
     * and saveParts later writes every value in this map.
     */
    private Map<ReportColumn, AggregateItem> aggregates = new HashMap<ReportColumn, AggregateItem>();
    /**
     * Criteria in insertion order. getCriteria hands out a copy, so callers may iterate it while
     * this class adds or removes entries.
     */
    private List<ReportCriteriaValue> criteria = new ArrayList<ReportCriteriaValue>();
    private List<ReportColumn> columns = new ArrayList<ReportColumn>();
    private List<ReportColumn> sortColumns = new ArrayList<ReportColumn>();
    private ReportWizardHiddenOrgSettings hiddenOrgSettings;
    private ReportSettings settings;
    /**
     * Only the accessors below read or write this flag. Nothing else in this class changes it.
     */
    private boolean dirty = false;
    /**
     * Stays null until loadColumnValues fills it, and clearDynamicAttributes sets it back to null.
     * getDynamicAttributes needs it filled first.
     */
    private Map<AttributeScope, List<DynamicAttribute>> dynamicAttributes;
    /**
     * Copied from the server options at construction. While it is false, hasTotalsColumn always
     * answers false.
     */
    private boolean stopFlag = false;

    /**
     * Both arrays have 40 slots and are addressed by the index that decode computes. The static
     * block fills ENCODED_STRINGS, and decode fills DECODED_STRINGS slot by slot on first use.
     */
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    static {
        // Fills the 40-slot table in two passes over two data blocks. Each pass reads chunks whose
        // length is given by the character that follows the previous chunk.
        final String[] strings = new String[40];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk length is the character '(' read as an int, which is 40. Every later
        // length comes from the data itself.
        int chunkLength = '(';
        int position = -1;
        int key = 92;
        boolean lastPart = false;
        while (true) {
            position++;
            // position was just advanced past the length character, so the chunk starts right
            // after it. The chunk spans chunkLength characters.
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Picks one of seven masks by the character's offset within the chunk, so offsets
                // 0 and 7 share mask 177.
                switch (index % 7) {
                    case 0:
                        mask = 177;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 169;
                        break;
                    case 3:
                        mask = 169;
                        break;
                    case 4:
                        mask = 192;
                        break;
                    case 5:
                        mask = 129;
                        break;
                    default:
                        mask = 252;
                        break;
                }
                // Each character is XORed with key ^ mask. For example, with key 92 at offset 0
                // the factor is 92 ^ 177 = 237. The same step applied twice gives back the input.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned, and stored in the next free slot. count only grows, so the chunks fill
            // slots in data order.
            strings[count++] = new String(chars).intern();
            // Moves position onto the character right after the chunk. That character holds the
            // next chunk's length, and the loop's first step skips past it.
            position += chunkLength;
            // The current block is not used up yet, so the next length is read from it.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (!lastPart) {
                // switch to the second block of encoded strings
                data = "";
                dataLength = data.length();
                chunkLength = '\u001d';
                position = -1;
                key = 43;
                lastPart = true;
            } else {
                break;
            }
        }
        // DECODED_STRINGS starts empty. decode fills each slot on its first request.
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[40];
    }

    public final String getSchemaName() {
        return schemaName;
    }

    public final void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public final String getCatalogName() {
        return catalogName;
    }

    public final void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public final String getFolder() {
        return folder;
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Created lazily with the object id current at that moment. A later setReportId or copyTo does
     * not update settings that were already created.
     */
    public final ReportWizardHiddenOrgSettings getHiddenOrgSettings() {
        if (hiddenOrgSettings == null) {
            hiddenOrgSettings = new ReportWizardHiddenOrgSettings(getObjectId());
        }
        return hiddenOrgSettings;
    }

    /**
     * Replaces the lazily created settings outright, including their object id.
     */
    public final void setHiddenOrgSettings(ReportWizardHiddenOrgSettings hiddenOrgSettings) {
        this.hiddenOrgSettings = hiddenOrgSettings;
    }

    /**
     * Builds the hidden-org query for a run. It resolves a user through resolveOrg, asks the
     * context's org visibility for that user's permitted objects in the context scope, and passes
     * those roots with the report settings to the hidden-org settings. context must be non-null
     * and resolveOrg must return a user, or the getUserId call fails.
     */
    public final String getHiddenOrgQuery(final ContextManager contextManager, final Connection conn, final UserSession session,
            final ReportContext context) {

        final User owner = resolveOrg(context);
        final PermittedObjectPool roots = context.getOrgVisibility().getPermittedObjects(owner.getUserId(), context.getScope());
        return getHiddenOrgSettings().buildQuery(contextManager, conn, roots, session, settings);
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public final boolean isDirty() {
        return dirty;
    }

    /**
     * Does no database work, and reportId may be null, as createOrLoad passes for new reports.
     * Type, format, report settings and stop flag all come from the manager's configuration, and
     * the default format string is parsed into a ReportFormat.
     */
    public ReportWizardDAO(String reportId, ContextManager manager) {
        this.reportId = reportId;
        this.reportType = ReportWizardManager.getDefaultReportType(manager);
        String format = manager.getSystemSettings().getReportDefaults().getFormat();
        settings = manager.getSystemSettings().getReportSettings();
        this.format = ReportFormat.parse(format);
        this.stopFlag = manager.getServerConfig().getOptions().isStopFlag();
    }

    /**
     * Answers through the HAS_ROW handler, which is true when the query returns at least one row.
     * Only null is rejected, so a blank id still reaches the query, unlike in isOwnedBy and
     * existsShared.
     */
    public static final boolean exists(final Connection connection, final String reportId) {
        if (reportId == null) {
            throw new NullPointerException(decode(29622, 23317));
        }

        final SqlQuery query = new SqlQuery(
                decode(29610, 14899), decode(29607, -24107), new StringParameter(reportId));
        return query.queryList(connection,ConnectionSource.HAS_ROW);
    }

    /**
     * True only when selectValue yields a non-null value for the id. The id is not checked before
     * the query runs.
     */
    public static boolean hasRecord(final Connection connection, final String reportId){
        final String exist= decode(29621, -15042);
        final String result= QueryRunner.selectValue(decode(29600, 28657), connection, exist, ParamType.STRING,
                new StringParameter(reportId));
        return result!=null;
    }

    /**
     * Returns true if the report with the specified id is owned by the specified
     * user.
     *
     * @param conn a JDBC Connection
     * @param reportId the ID of the report to check
     * @param ownerId the ID of the owner to check
     * @return true if the specified report is owned by the specified user, false
     *         otherwise
     */
    public static boolean isOwnedBy(final Connection conn, final String reportId, final String ownerId) {
        if (Validate.isBlank(reportId)) {
            throw new NullPointerException(decode(29622, 23317));
        }

        // The query's first column holds the owner for each row. Every row must match ownerId, so
        // one mismatch returns false.
        final String query = decode(29618, -32652);
        PreparedStatement stmt;
        try {
            stmt = conn.prepareStatement(query);
            try {
                stmt.setString(1, reportId);
                ResultSet result = stmt.executeQuery();
                try {
                    while (result.next()) {
                        // Example: rows "a","a" with ownerId "a" give true, while rows "a","b"
                        // return false at the second row. ownerId must be non-null once any row
                        // exists.
                        if (!ownerId.equals(result.getString(1))) {
                            return false;
                        }
                    }
                } finally {
                    result.close();
                }
            } finally {
                stmt.close();
            }
            // Also reached when no row matches the id, so a missing report counts as owned.
            return true;
        } catch (final SQLException e) {
            // Ownership cannot be confirmed
            return false;
        }
    }

    /**
     * Same pattern as exists, with its own query. Blank ids are rejected as well as null ones.
     */
    public static final boolean existsShared(final Connection conn, final String id) {
        if (Validate.isBlank(id)) {
            throw new NullPointerException(decode(29622, 23317));
        }

        final SqlQuery query = new SqlQuery(
                decode(29581, 23158), decode(29623, 14711), new StringParameter(id));
        return query.queryList(conn,ConnectionSource.HAS_ROW);
    }

    /**
     * Saves this report
     */
    @Override
    public final void save(final Connection connection) {

        try {
            // The 13 bindings below follow the placeholder order of the statement text. Changing
            // one side without the other shifts every value after it.
            final PreparedStatement stmt = connection.prepareStatement(decode(29626, 17175));
            try {
                stmt.setString(1, reportId);
                stmt.setString(2, owner);
                stmt.setString(3, reportType.getCode());
                // A blank description is saved as "", and the field itself is normalized too.
                if (Validate.isBlank(description)) {
                    description = "";
                }
                stmt.setString(4, description);
                stmt.setString(5, groupBy);
                stmt.setString(6, orderBy);
                stmt.setString(7, BooleanText.toFlag(shared));
                stmt.setString(8, BooleanText.toFlag(enabled));
                stmt.setString(9, format.toString());
                stmt.setString(10, charsetName);
                stmt.setString(11, title);
                stmt.setString(12, BooleanText.toFlag(subtotals));
                stmt.setString(13, csvFormat.code);
                stmt.executeUpdate();

                // Runs after the header write but before saveParts, so any default criterion added
                // here is persisted in the same save.
                addDefaultCriterion();

                saveParts(connection);
            } finally {
                stmt.close();
            }
        } catch (final SQLException e) {
            // Wrapped as an unchecked exception. Parts written before the failure are not undone
            // here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Acts only for report types that need a default criterion. It builds a criterion on a fixed
     * column with one fixed value. It adds it only when no existing criterion already carries
     * either of the two fixed values that resolveOrg also tests. The check looks at criterion
     * values, not columns.
     */
    private void addDefaultCriterion() {
        if (reportType.needsDefaultCriterion()) {
            final ReportColumn field = ReportWizardManager.getColumn(decode(29608, 24142));
            final ReportCriteriaValue crit = new ReportCriteriaValue(field, new String[] {decode(29601, 23806)},
                    decode(29630, 18973), null);
            boolean contains = false;
            for (final ReportCriteriaValue criteria : criteria) {
                if (decode(29630, 18973).equals(criteria.getValue())
                        || decode(29612, 32201).equals(criteria.getValue())) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                criteria.add(crit);
            }
        }
    }

    @Override
    public final void load(final Connection connection) throws AppException {
        // Delegates with no manager and no locale, and passes a fixed org value.
        loadCriteria(connection, null, decode(29576, 7853), null);
    }

    public final void loadCriteria(final Connection connection, final ContextManager manager,
            final String org, final Locale locale) throws AppException {

        // Each part is loaded only after hasAccess finds a row. Otherwise an AppException carries
        // a fixed message followed by the id.
        if (hasAccess(connection)) {
            // Replaces all five collections. Columns must be loaded before loadTables, because
            // SQLGenerator derives the tables from the current state.
            criteria = ReportCriteriaValue.load(connection, reportId, manager, org);
            columns = ReportColumn.loadColumns(connection, reportId);
            sortColumns = ReportColumn.loadSortColumns(connection, reportId);
            loadTables(connection, manager);
            aggregates = AggregateItem.load(connection, reportId);
        } else {
            throw new AppException(decode(29613, 17565) + reportId);
        }
    }

    /**
     * Starts from empty selections. Optional tables that SQLGenerator finds for the current
     * columns are recorded as unselected, and then every table stored for the report is marked
     * selected. A stored table therefore overrides an optional false. If generation fails, only
     * the stored tables are recorded.
     */
    private final void loadTables(final Connection connection, final ContextManager manager) {
        clearTables();

        try {
            for (final ReportTable table : new SQLGenerator().getTables(this)) {
                if (table.optional) {
                    this.setTableSelected(table, false);
                }
            }
        } catch (final ReportWizardException e) {
            // ignored
        }

        final List<ReportTable> tables = ReportJoiningDao.load(connection, reportId);
        for (final ReportTable table : tables) {
            this.setTableSelected(table, true);
        }
    }

    /**
     * True when the access query returns at least one row for the report id.
     */
    private final Boolean hasAccess(final Connection connection) {
        final SqlQuery query = new SqlQuery(
                decode(29609, 13980), decode(29625, -26758), new StringParameter(reportId));
        return query.queryList(connection, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(final ResultSet rs) throws SQLException {
                return rs.next();
            }
        });
    }

    /**
     * Saves this report.
     */
    @Override
    public final void saveAs(final Connection connection, final String reportId) throws AppException {
        try {
            // Binds 14 values, with this.reportId at both 1 and 14. Unlike save, it neither
            // normalizes the description nor adds the default criterion before saveParts.
            final PreparedStatement stmt = connection.prepareStatement(decode(29606, -8620));
            try {
                stmt.setString(1, this.reportId);
                stmt.setString(2, owner);
                stmt.setString(3, reportType.getCode());
                stmt.setString(4, description);
                stmt.setString(5, groupBy);
                stmt.setString(6, orderBy);
                stmt.setString(7, BooleanText.toFlag(shared));
                stmt.setString(8, BooleanText.toFlag(enabled));
                stmt.setString(9, format.toString());
                stmt.setString(10, charsetName);
                stmt.setString(11, title);
                stmt.setString(12, BooleanText.toFlag(subtotals));
                stmt.setString(13, csvFormat.code);
                stmt.setString(14, this.reportId);
                stmt.executeUpdate();

                saveParts(connection);
            } finally {
                stmt.close();
            }
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes columns together with sort columns, then criteria, then aggregates, then only the
     * tables flagged selected. All of them are keyed by the current reportId.
     */
    private final void saveParts(final Connection connection) throws SQLException {
        ReportColumn.saveColumns(connection, reportId, columns, sortColumns);
        ReportCriteriaValue.save(connection, reportId, criteria);
        AggregateItem.save(connection, reportId, aggregates.values());
        ReportJoiningDao.save(connection, reportId, getSelectedTables());
    }

    /**
     * Deletes this report
     */
    @Override
    public final void delete(final Connection connection) {

        // A report that the Scheduler still schedules cannot be deleted. This check runs before
        // anything is removed.
        if (Scheduler.hasSchedule(connection,reportId)) {
            throw new PermissionException(decode(29578, 22229));
        }
        // now handle deletion of reports from dashboard folders.
        Entity entity=new Entity(connection, null);
        if(entity.containsReport(reportId)){
            entity.removeReport(reportId);
        }

        deleteParts(connection, reportId);

        final SqlQuery query = new SqlQuery(decode(29631, 26654), decode(29627, -28761),
                new StringParameter(reportId));
        query.update(connection);
    }

    /**
     * Removes criteria, aggregates, columns with sort columns, and table joins for the id. Each
     * goes through its own DAO.
     */
    private static final void deleteParts(final Connection connection, final String reportId) {
        ReportCriteriaValue.delete(connection, reportId);
        AggregateItem.delete(connection, reportId);
        ReportColumn.deleteColumns(connection, reportId);
        ReportJoiningDao.delete(connection, reportId);
    }

    /**
     * Returns the report cached in the session or creates a new one if the passed
     * values differ from the ones in the stored report
     */
    public static final ReportWizardDAO getCached(final ContextManager manager, final Connection connection,
            final String reportId, final UserSession session) throws PermissionException {
        // Reuses the session's report unless there is none or a non-blank id differs from it.
        // Example: with "R1" cached, "R2" triggers createOrLoad, while "" or null returns "R1".
        ReportWizardDAO dao = session.getWizardState().getReport();
        if (dao == null || !Validate.isBlank(reportId)
                && !dao.reportId.equals(reportId)) {
            dao = createOrLoad(manager, connection, reportId, session);
        }

        return dao;
    }

    /**
     * Tries to load the report with the passed identifier. If no such report
     * exists then a new report is returned
     *
     * @param manager the ContextManager
     * @param connection a JDBC Connection
     * @param reportId the id of the report the load. It cold be null, in which case
     *            a new report object is created.
     */
    public static ReportWizardDAO createOrLoad(final ContextManager manager, final Connection connection,
            final String reportId, final UserSession session) throws PermissionException {
        ReportWizardDAO dao = null;
        // Only an id that already exists in the database is loaded. Otherwise a fresh unsaved
        // object with the given id, possibly null, replaces the session's report.
        if (reportId != null && ReportWizardDAO.exists(connection, reportId)) {
            dao = new ReportWizardDAO(reportId, manager);
            dao.loadCriteria(connection, manager, session.getOrgId(), session.getLocale());
            // Permission is checked after loading but before the report is stored. On
            // PermissionException the session keeps its previous report.
            session.getAccessControl().checkPermission(connection, reportId, dao.getObjectType(),
                    1);

            session.getWizardState().setReport(dao);
        } else {
            dao = new ReportWizardDAO(reportId, manager);
            session.getWizardState().setReport(dao);
        }
        return dao;
    }

    public final void loadColumnValues(final Connection connection, final ContextManager manager,
            final String userId, final Locale locale) {
        // Runs once per instance until clearDynamicAttributes, and only when a manager is given.
        // For each report-type column with a scope not yet seen, it loads that scope's attribute
        // list in the given locale.
        if (manager != null && dynamicAttributes == null) {
            dynamicAttributes = Maps.newHashMap();
            for (final ReportColumn column : reportType.getColumns()) {
                if (column.getAttributeInfo().getScope() != null
                        && !dynamicAttributes.containsKey(column.getAttributeInfo().getScope())) {
                    final AttributeList list = manager.getAttributeManager().getAttributeList(
                            column.getAttributeInfo().getScope(), connection, false);
                    // The first column seen for a scope decides whether that scope's list is
                    // filtered for the user loaded from userId.
                    if (column.getAttributeInfo().isUserSpecific()) {
                        dynamicAttributes.put(column.getAttributeInfo().getScope(),
                                AttributeLoader.filterAttributes(connection, manager,
                                        User.load(manager, connection, userId), list.getAttributes(locale),
                                        column.getAttributeInfo().getScope()));
                    } else {
                        dynamicAttributes.put(column.getAttributeInfo().getScope(), list.getAttributes(locale));
                    }
                }
            }
        }
    }

    /**
     * Lists the wizard reports that the requesting user has permission to see.
     */
    public static final List<ReportListItem> listForUser(final ContextManager mgr,
            final Connection connection, final String userId, final String requestId) {
        final List<ReportListItem> items = new ArrayList<ReportListItem>();
        // Counts folder objects of the standard report type. When there are none, only an
        // administrator requester gets past the check, and everyone else gets an empty list.
        final int counter = new com.lorlator.dao.appl.folder.FolderDao(connection).countObjects(ObjectType.STANDARD_REPORT);
        final User user = User.load(mgr, connection, requestId);
        if (counter > 0 || user.isAdministrator()) {
            // userId only shapes the path pattern. Permission and the administrator check use
            // requestId.
            String pattern = userId + decode(29611, 21012);
            final String permission = getPermissionClause(mgr, connection, requestId);
            final String concatOperator = DatabaseType.of(connection).getConcatOperator();
            // The permission clause sits between two fixed query parts and is joined with the
            // database's concatenation operator. A blank filter adds nothing.
            final String query = decode(29580, 8969) + concatOperator + permission + decode(29604, -28803);

            QueryRunner.query(decode(29628, -26651), query == null ? null : connection, query,

                    new ResultSetHandler<Void>() {

                        @Override
                        public Void handle(final ResultSet rs) throws SQLException {
                            while (rs.next()) {
                                final ReportListItem item = new ReportListItem(rs);
                                // Rows are mapped to ReportListItem and kept only when their path
                                // matches the pattern, so filtering happens in Java after the
                                // query.
                                if (item.matchesPath(pattern)) {
                                    items.add(item);
                                }
                            }
                            return null;
                        }
                    });
        } else {
            return Collections.emptyList();
        }
        return items;
    }

    /**
     * Returns "" when the user has no access filter for wizard reports. Otherwise it returns a
     * fixed prefix followed by the filter.
     */
    private static String getPermissionClause(final ContextManager manager, final Connection conn, final String userId) {
        final String perm = manager.getUserPermissions(userId, conn)
                .getAccessFilter(ObjectType.REPORT_WIZARD);
        if (Validate.isBlank(perm)) {
            return "";
        }
        return decode(29615, 31312) + perm + "";
    }

    /**
     * Runs three steps in order: reject an empty column list, normalize aggregates, then add or
     * drop the main criterion. generateSql calls it, so those changes apply to the stored state.
     */
    public final void validate() throws ReportWizardException {
        if (columns.size() == 0) {
            throw new ReportWizardException(ReportWizardError.NO_COLUMN_SELECTED);
        }

        checkAggregates();
        ensureMainCriterion();
    }

    /**
     * hasAggregate becomes true if any column instance has functions, and groupingMet stays true
     * only if all of them do. Example: instances with 2, 0 and 1 functions give true and false, so
     * every function is cleared. All zeros change nothing.
     */
    private final void checkAggregates() throws ReportWizardException {
        boolean hasAggregate = false;
        boolean groupingMet = true;
        for (int i = 0; i < getColumnInstances().size(); i++) {
            // getColumnInstances is rebuilt on every pass, and getAggregateItem creates missing
            // entries as a side effect.
            if (getAggregateItem(getColumnInstances().get(i).getColumn()).getFunctionCount() > 0) {
                hasAggregate = true;
                groupingMet &= true;
            } else {
                groupingMet &= false;
            }
        }
        if (hasAggregate && !groupingMet) {
            for (int i = 0; i < getColumnInstances().size(); i++) {
                getAggregateItem(getColumnInstances().get(i).getColumn()).clearFunctions();
            }
        }
    }

    /**
     * For one fixed report type code, makes sure a criterion on a fixed column exists. It adds one
     * with a fixed value, plus the code and default-locale label of Module.ROOT. For every other
     * type it removes the first criterion on that column.
     */
    private final void ensureMainCriterion() {
        final ReportColumn field = ReportWizardManager.getColumn(decode(29616, 11279));
        final List<ReportCriteriaValue> crit = getCriteria();
        if (decode(29624, -19332).equals(getReportType().getCode())) {
            for (final ReportCriteriaValue criteria : crit) {
                if (criteria.getColumn().equals(field)) {
                    return;
                }
            }
            final Module mode = Module.ROOT;
            addCriterion(new ReportCriteriaValue(field, new String[] {decode(29583, -26605)}, mode
                    .getCode(), mode.getLabel(Locale.getDefault())));
        } else {
            for (final ReportCriteriaValue criteria : crit) {
                if (criteria.getColumn().equals(field)) {
                    // crit is a copy in the same order as criteria, so indexOf on the copy gives
                    // the right index in the field.
                    removeCriterionAt(crit.indexOf(criteria));
                    return;
                }
            }
        }
    }

    /**
     * Builds a throwaway report for each id and runs its access check. Each PermissionException
     * adds that fresh object's title field to the result, and other exceptions propagate.
     */
    public final static List<String> collectNames(final Connection conn, final String[] ids,
            final PermissionManager manager, final ContextManager ctxManager)  throws SQLException {

        final List<String> errors = new ArrayList<String>();

        for (final String reportId : ids) {

            try{
                new ReportAccessHandler(new ReportWizardDAO(reportId, ctxManager), manager).checkAccess(conn);
            }
            catch(PermissionException e){
                final ReportWizardDAO dao = new ReportWizardDAO(reportId, ctxManager);
                dao.hasAccess(conn);
                errors.add(dao.title);

            }
        }
        return errors;
    }

    /**
     * Changes the ownership of this report to the specified owner
     *
     * @param connection a JDBC Connection
     * @param ownerId the ID of the new owner
     * @throws SQLException if an SQL exception occurs
     * @throws PermissionException if the permission check on change ownership fails
     */
    public final void changeOwner(final Connection connection, final String ownerId, final PermissionManager manager)
            throws SQLException,PermissionException {


        // For a report already in the database, only checkChangeOwner runs and the owner field
        // stays unchanged. Otherwise the owner is set and the handler performs the change.
        if(exists(connection, reportId)){
            new ReportAccessHandler(this, manager).checkChangeOwner(connection);
        }
        else{

            owner = ownerId;
            new ReportAccessHandler(this, manager).changeOwner(connection, ownerId);

        }
    }

    /**
     * Permission is granted on the hidden-org settings' object id and type, not on the report
     * itself.
     */
    public final void grantAccess(final Connection connection, final String user) {
        PermissionManager.grantPermission(connection, getHiddenOrgSettings().getObjectId(),
                getHiddenOrgSettings().getObjectType(), user);
    }

    /**
     * Copies this report to the specified user`s folder, and then changes the owner
     * of the copy to the specified owner
     *
     * @param connection a JDBC Connection
     * @param userId the ID of the user to copy the report TO
     * @param ownerId the ID of the user who will own the copy
     * @throws SQLException if an SQL exception occurs
     * @throws PermissionException if the permission check on change ownership fails
     * @throws ReportWizardException if the report does not exist or the identifier is invalid
     */
    public void copyTo(final Connection connection, final String userId, final String ownerId, final PermissionManager manager)
            throws SQLException,ReportWizardException,PermissionException {
        // Fails with NO_SUCH_REPORT before copying anything. The folder copy uses the secured
        // object's type taken from the handler.
        if (!exists(connection, reportId)) {
            throw new ReportWizardException(ReportWizardError.NO_SUCH_REPORT);
        }
        final ReportAccessHandler handler= new ReportAccessHandler(this, manager);
      new com.lorlator.dao.appl.folder.FolderDao(connection).copyObject(reportId,
              userId, handler.getSecuredObject().getObjectType());

        // The userId value becomes this object's report id. It must pass setReportId's format and
        // 15-character checks, or the copy already made stays without an owner change.
        setReportId(userId);
        this.owner=ownerId;
        handler.changeOwner(connection, ownerId);

    }

    public final String getDescription() {
        // Maps null to "" for callers.
        if (description == null) {
            return "";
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

    public final void setDescription(final String description) throws ReportWizardException {
        if (description != null) {
            // Length is checked before trimming. A 52-character value made of 4 spaces around 48
            // characters is rejected even though the trimmed text would fit in 50.
            if (description.length() > 50) {
                throw new ReportWizardException(ReportWizardError.DESCRIPTION_TOO_LONG);
            }

            this.description = description.trim();
        } else {
            this.description = "";
        }
    }

    public final void setReportType(final String type) {
        // The lookup is delegated to ReportWizardManager. What it returns for an unknown code is
        // decided there.
        reportType = ReportWizardManager.getReportType(type);
    }

    public final void setReportId(final String id) throws ReportWizardException {
        // The id must pass Validate.isValidId and be at most 15 characters. For example, a
        // 16-character valid id gets IDENTIFIER_TOO_LONG.
        if (!Validate.isValidId(id)) {
            throw new ReportWizardException(ReportWizardError.INVALID_IDENTIFIER);
        } else if (id.length() > 15) {
            throw new ReportWizardException(ReportWizardError.IDENTIFIER_TOO_LONG);
        }
        reportId = id;
    }

    /**
     * A missing entry is created with the current reportId and stored. Repeated calls therefore
     * return the same instance for a column.
     */
    public final AggregateItem getAggregateItem(final ReportColumn column) {
        AggregateItem ai = aggregates.get(column);
        if (ai == null) {
            ai = new AggregateItem(reportId, column);
            aggregates.put(column, ai);
        }
        return ai;
    }

    public final List<ReportCriteriaValue> getCriteria() {
        // A LinkedList copy, so edits to it do not reach the stored criteria.
        return new LinkedList<ReportCriteriaValue>(criteria);
    }

    public final void removeCriterionAt(final int index) {
        criteria.remove(index);
    }

    public final void addCriterion(final ReportCriteriaValue criterion) {
        // Duplicates by equals are ignored.
        if (!criteria.contains(criterion)) {
            criteria.add(criterion);
        }
    }

    public final void removeCriterion(final ReportCriteriaValue criterion) {
        // Null or absent criteria are ignored without error.
        if (criterion == null || !criteria.contains(criterion)) {
            return;
        }
        criteria.remove(criterion);
    }

    public final void replaceCriterion(final ReportCriteriaValue criterion) {
        // Matches are collected first and removed afterwards, because removing during the for-each
        // would throw ConcurrentModificationException. Columns match when their keys compare equal
        // with ==, and the new criterion is then added.
        final List<ReportCriteriaValue> listToRemove = Lists.newArrayList();
        for (final ReportCriteriaValue c : criteria) {
            if (c.getColumn().getKey() == criterion.getColumn().getKey()) {
                listToRemove.add(c);
            }
        }
        for (final ReportCriteriaValue c : listToRemove) {
            removeCriterion(c);
        }
        addCriterion(criterion);
    }

    public final void reloadCriteria(final Connection connection, final ContextManager contextManager,
            final String org) {
        // Empties the old list object before swapping in the freshly loaded one.
        this.criteria.clear();
        this.criteria = ReportCriteriaValue.load(connection, reportId, contextManager, org);
    }

    public final List<ReportColumn> getColumns() {
        // Returns a copy, so callers can remove columns while iterating it.
        return new ArrayList<ReportColumn>(columns);
    }

    public final void addColumn(final ReportColumn column) {
        if (!columns.contains(column)) {
            columns.add(column);
        }
    }

    public final void clearColumns() {
        columns.clear();
    }

    public final void removeColumn(final ReportColumn column) {
        columns.remove(column);
    }

    public final List<ReportColumn> getSortColumns() {
        return new ArrayList<ReportColumn>(sortColumns);
    }

    public final void addSortColumn(final ReportColumn column) {
        if (!sortColumns.contains(column)) {
            sortColumns.add(column);
        }
    }

    public final void clearSortColumns() {
        sortColumns.clear();
    }

    public final void removeSortColumn(final ReportColumn column) {
        sortColumns.remove(column);
    }

    /**
     * Walks from the end so removals do not shift indexes still to visit. A sort column is checked
     * only at an index that columns also has. Missing columns are then appended in the
     * collection's order. Example: [A,B,C] with {C,D} leaves [C], then becomes [C,D].
     */
    public final void retainColumns(final Collection<ReportColumn> columns) {

        for (int i = this.columns.size() - 1; i >= 0; i--) {
            if (!columns.contains(this.columns.get(i))) {
                this.columns.remove(i);
            }
            if (sortColumns.size() > i && !columns.contains(sortColumns.get(i))) {
                sortColumns.remove(i);
            }
        }

        for (final ReportColumn column : columns) {
            addColumn(column);
        }
    }

    public final List<ReportColumnInstance> getColumnInstances() {
        return buildColumnInstances(columns);
    }

    public final List<ReportColumnInstance> getSortedColumnInstances() {
        // Orders by each column's position in the report type. Two columns with equal positions
        // compare as equal, and the TreeSet keeps only the first. Example: positions 5 and 2 come
        // out as 2, then 5.
        final Set<ReportColumn> sortedColumns = new TreeSet<ReportColumn>(new Comparator<ReportColumn>() {
            @Override
            public int compare(final ReportColumn lhs, final ReportColumn rhs) {
                return getReportType().getColumnPosition(lhs.getId()) - getReportType().getColumnPosition(rhs.getId());
            }
        });
        sortedColumns.addAll(sortColumns);
        return buildColumnInstances(sortedColumns);
    }

    /**
     * Emits one instance per aggregate function, in the order count, sum, max, min, average. Max
     * and min never pass the unrounded flag. A grouped column also gets a grouped instance when no
     * computed column exists, or a plain null-function instance when one does. A column without
     * functions gets only the plain instance. Example: sum plus average, not grouped, gives two
     * instances.
     */
    private final List<ReportColumnInstance> buildColumnInstances(final Collection<ReportColumn> columns) {
        final List<ReportColumnInstance> columnInstances = new ArrayList<ReportColumnInstance>();
        for (final ReportColumn column : columns) {
            final AggregateItem aggr = getAggregateItem(column);
            if (aggr.hasCount()) {
                columnInstances.add(new ReportColumnInstance(column,
                        decode(29605, 18652), aggr.isUnrounded()));
            }
            if (aggr.hasSum()) {
                columnInstances.add(new ReportColumnInstance(column,
                        decode(29579, 17954), aggr.isUnrounded()));
            }
            if (aggr.hasMax()) {
                columnInstances.add(new ReportColumnInstance(column,
                        decode(29602, 29553), false));
            }
            if (aggr.hasMin()) {
                columnInstances.add(new ReportColumnInstance(column,
                        decode(29603, -11252), false));
            }
            if (aggr.hasAverage()) {
                columnInstances.add(new ReportColumnInstance(column,
                        decode(29620, 5938), aggr.isUnrounded()));
            }
            if (!hasComputedColumn()
                    && aggr.isGrouped()) {
                columnInstances.add(new ReportColumnInstance(column,
                        decode(29577, 27665), false));
            }
            if ((hasComputedColumn() && aggr.isGrouped())
                    || aggr.getFunctionCount() == 0) {
                columnInstances.add(new ReportColumnInstance(column, null, false));
            }
        }
        return columnInstances;
    }

    public final String generateSql(final DatabaseType databaseType,
            final ReportContext context) throws ReportWizardException {
        // validate runs first and may clear aggregates or change criteria before generation.
        validate();
        final SQLGenerator gen = new SQLGenerator();
        return gen.generate(databaseType, this, context);
    }

    @Override
    public final String getObjectId() {
        // The report id doubles as the permission object id.
        return this.getReportId();
    }

    @Override
    public final ObjectType getObjectType() {
        return ObjectType.REPORT_WIZARD;
    }

    public final void setShared(final boolean shared) {
        this.shared = shared;
    }

    public final boolean isShared() {
        return shared;
    }

    /**
     * Builds a new set on each call, holding only tables flagged true.
     */
    public final Set<ReportTable> getSelectedTables() {
        final Set<ReportTable> set = new HashSet<ReportTable>();
        for (final Map.Entry<ReportTable, Boolean> t : tableSelections.entrySet()) {
            if (t.getValue()) {
                set.add(t.getKey());
            }
        }
        return set;
    }

    public final boolean hasTable(final ReportTable table) {
        // Answers true for a known table even when it is flagged unselected.
        return tableSelections.containsKey(table);
    }

    public final void setTableSelected(final ReportTable table, final boolean selected) {
        tableSelections.put(table, selected);
    }

    public final void clearTables() {
        tableSelections.clear();
    }

    public final String getGroupBy() {
        return groupBy;
    }

    public final void setGroupBy(final String groupBy) {
        this.groupBy = groupBy;
    }

    public final String getOrderBy() {
        if (orderBy == null) {
            return "";
        }
        return orderBy;
    }

    public final void setOrderBy(final String orderBy) {
        this.orderBy = orderBy;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isSubtotals() {
        return subtotals;
    }

    public final void setSubtotals(final boolean subtotals) {
        this.subtotals = subtotals;
    }

    public final ReportFormat getFormat() {
        return format;
    }

    public final void setFormat(final String format) {
        this.format = ReportFormat.parse(format);
    }

    public final Charset getCharset() {
        // A blank name falls back to the default charset. Any other name goes to Charset.forName,
        // which throws for illegal or unsupported names.
        if (Validate.isBlank(charsetName)) {
            return SessionMatcher.defaultCharset();
        }
        return Charset.forName(charsetName);
    }

    public final void setCharsetName(final String charsetName) {
        this.charsetName = charsetName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) throws ReportWizardException {
        // Uses the same validity check as setReportId, but with a 255-character limit.
        if (!Validate.isValidId(title)) {
            throw new ReportWizardException(ReportWizardError.INVALID_IDENTIFIER);
        } else if (title.length() > 255) {
            throw new ReportWizardException(ReportWizardError.IDENTIFIER_TOO_LONG);
        }
        this.title = title;
    }

    public CSVFormat.Formats getCsvFormat() {
        return csvFormat;
    }

    public void setCsvFormat(final CSVFormat.Formats csvFormat) {
        this.csvFormat = csvFormat;
    }

    /*
     * All columns that aren't included in the currently selected report type will
     * be removed
     */
    public final void pruneColumns() {
        // Iterates copies of both lists, so removing entries during the loops is allowed.
        final Set<ReportColumn> reportTypeColumns = getReportType().getColumns();
        for (final ReportColumn column : getSortColumns()) {
            if (!reportTypeColumns.contains(column)) {
                removeSortColumn(column);
            }
        }
        for (final ReportColumn column : getColumns()) {
            if (!reportTypeColumns.contains(column)) {
                removeColumn(column);
            }
        }
    }

    /**
     * Returns whether or not this report contains a computed column
     *
     * @return true if the report contains a computed column, false otherwise
     */
    public boolean hasComputedColumn() {
        // Scans a copy of the columns. buildColumnInstances calls this once per column.
        for (final ReportColumn column : getColumns()) {
            if (column.isComputed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if there is a summary column
     */
    public boolean hasSummaryColumn() {
        // True only when a column with a fixed name, compared ignoring case, has a sum. Checking
        // through getAggregateItem adds aggregate entries for every column it visits.
        for (final ReportColumn column : getColumns()) {
            if (getAggregateItem(column).hasSum()) {
                if (column.getName().equalsIgnoreCase(decode(29619, 14782))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasTotalsColumn(){

        if(!stopFlag){
            return false;
        }
        // Matches either of two fixed names ignoring case. Aggregates are not considered here.
        for (final ReportColumn column : getColumns()) {

            if(column.getName().equalsIgnoreCase(decode(29614, -32258))||column.getName().equalsIgnoreCase(decode(29629, -28962))){

                return true;
            }
        }
        return false;
    }

    public List<DynamicAttribute> getDynamicAttributes(final AttributeScope scope) {
        // The map must already be filled by loadColumnValues. A scope that was not loaded yields
        // null.
        return dynamicAttributes.get(scope);
    }

    public User resolveOrg(final ReportContext context) {
        ReportExecutorUserOrgVisibilityResolver resolver = null;
        // The loop does not stop early, so the last criterion carrying either fixed value picks
        // the resolver. Example: if the value from id 29612 comes first and the one from 29630
        // later, the user resolver wins.
        for (final ReportCriteriaValue value : getCriteria()) {
            if (decode(29612, 32201).equals(value.getValue())) {
                resolver = new ReportExecutorUserOrgVisibilityOwnerResolver();
            } else if (decode(29630, 18973).equals(value.getValue())) {
                resolver = new ReportExecutorUserOrgVisibilityUserResolver();
            }
        }
        if (resolver != null) {
            return resolver.resolve(context);
        }
        // Without a matching criterion, falls back to the executing user, or to null when there is
        // no context.
        if (context != null) {
            return context.getExecutingUser();
        }
        return null;
    }

    public void clearDynamicAttributes() {
        this.dynamicAttributes = null;
    }

    public static String lookupOwner(final Connection connection, final String identifier) {
        // The identifier is bound as the only string parameter. The result is null when
        // selectValue finds no value.
        final String owner = SqlQuery.builder().withParameters(
                decode(29617, -30037),
                new SqlParameter[] {ParameterBuilder.ofString(identifier)})
                .build().selectValue(decode(29582, 5842), connection, ParamType.STRING);
        return owner;
    }

    /**
     * Maps an id to a slot with (id ^ 0x73ab) & 0xffff. For example, 29622 gives 29 and 29576
     * gives 35. The result must stay below 40.
     */
    private static String decode(final int id, final int seed) {
        final int index = (id ^ 0x73ab) & 0xffff;
        // Only the first call per slot computes the string. Later calls return the cached value
        // whatever seed they pass, so each id must always be paired with the same seed.
        if (DECODED_STRINGS[index] == null) {
            final char[] chars = ENCODED_STRINGS[index].toCharArray();
            int mask;
            // The mask comes from the low byte of the first character, read before that character
            // is itself transformed. The 255 case falls to default.
            switch (chars[0] & 0xff) {
                case 0: mask = 21; break;
                case 1: mask = 168; break;
                case 2: mask = 130; break;
                case 3: mask = 45; break;
                case 4: mask = 80; break;
                case 5: mask = 225; break;
                case 6: mask = 102; break;
                case 7: mask = 204; break;
                case 8: mask = 243; break;
                case 9: mask = 244; break;
                case 10: mask = 203; break;
                case 11: mask = 161; break;
                case 12: mask = 114; break;
                case 13: mask = 105; break;
                case 14: mask = 35; break;
                case 15: mask = 79; break;
                case 16: mask = 147; break;
                case 17: mask = 37; break;
                case 18: mask = 121; break;
                case 19: mask = 87; break;
                case 20: mask = 53; break;
                case 21: mask = 236; break;
                case 22: mask = 24; break;
                case 23: mask = 116; break;
                case 24: mask = 112; break;
                case 25: mask = 39; break;
                case 26: mask = 74; break;
                case 27: mask = 172; break;
                case 28: mask = 44; break;
                case 29: mask = 140; break;
                case 30: mask = 71; break;
                case 31: mask = 4; break;
                case 32: mask = 123; break;
                case 33: mask = 0; break;
                case 34: mask = 224; break;
                case 35: mask = 133; break;
                case 36: mask = 66; break;
                case 37: mask = 251; break;
                case 38: mask = 31; break;
                case 39: mask = 1; break;
                case 40: mask = 249; break;
                case 41: mask = 51; break;
                case 42: mask = 198; break;
                case 43: mask = 57; break;
                case 44: mask = 229; break;
                case 45: mask = 89; break;
                case 46: mask = 22; break;
                case 47: mask = 142; break;
                case 48: mask = 156; break;
                case 49: mask = 78; break;
                case 50: mask = 28; break;
                case 51: mask = 245; break;
                case 52: mask = 41; break;
                case 53: mask = 62; break;
                case 54: mask = 9; break;
                case 55: mask = 162; break;
                case 56: mask = 238; break;
                case 57: mask = 233; break;
                case 58: mask = 189; break;
                case 59: mask = 98; break;
                case 60: mask = 30; break;
                case 61: mask = 175; break;
                case 62: mask = 106; break;
                case 63: mask = 210; break;
                case 64: mask = 205; break;
                case 65: mask = 183; break;
                case 66: mask = 117; break;
                case 67: mask = 13; break;
                case 68: mask = 240; break;
                case 69: mask = 90; break;
                case 70: mask = 91; break;
                case 71: mask = 246; break;
                case 72: mask = 81; break;
                case 73: mask = 34; break;
                case 74: mask = 217; break;
                case 75: mask = 32; break;
                case 76: mask = 174; break;
                case 77: mask = 254; break;
                case 78: mask = 250; break;
                case 79: mask = 145; break;
                case 80: mask = 137; break;
                case 81: mask = 227; break;
                case 82: mask = 65; break;
                case 83: mask = 122; break;
                case 84: mask = 93; break;
                case 85: mask = 228; break;
                case 86: mask = 26; break;
                case 87: mask = 160; break;
                case 88: mask = 95; break;
                case 89: mask = 120; break;
                case 90: mask = 104; break;
                case 91: mask = 202; break;
                case 92: mask = 49; break;
                case 93: mask = 94; break;
                case 94: mask = 237; break;
                case 95: mask = 197; break;
                case 96: mask = 219; break;
                case 97: mask = 209; break;
                case 98: mask = 230; break;
                case 99: mask = 88; break;
                case 100: mask = 109; break;
                case 101: mask = 20; break;
                case 102: mask = 60; break;
                case 103: mask = 58; break;
                case 104: mask = 247; break;
                case 105: mask = 138; break;
                case 106: mask = 191; break;
                case 107: mask = 69; break;
                case 108: mask = 73; break;
                case 109: mask = 179; break;
                case 110: mask = 23; break;
                case 111: mask = 222; break;
                case 112: mask = 190; break;
                case 113: mask = 128; break;
                case 114: mask = 14; break;
                case 115: mask = 155; break;
                case 116: mask = 75; break;
                case 117: mask = 135; break;
                case 118: mask = 97; break;
                case 119: mask = 242; break;
                case 120: mask = 107; break;
                case 121: mask = 54; break;
                case 122: mask = 125; break;
                case 123: mask = 194; break;
                case 124: mask = 5; break;
                case 125: mask = 178; break;
                case 126: mask = 235; break;
                case 127: mask = 6; break;
                case 128: mask = 167; break;
                case 129: mask = 165; break;
                case 130: mask = 131; break;
                case 131: mask = 127; break;
                case 132: mask = 213; break;
                case 133: mask = 61; break;
                case 134: mask = 15; break;
                case 135: mask = 152; break;
                case 136: mask = 19; break;
                case 137: mask = 239; break;
                case 138: mask = 103; break;
                case 139: mask = 182; break;
                case 140: mask = 29; break;
                case 141: mask = 38; break;
                case 142: mask = 151; break;
                case 143: mask = 33; break;
                case 144: mask = 206; break;
                case 145: mask = 92; break;
                case 146: mask = 220; break;
                case 147: mask = 188; break;
                case 148: mask = 231; break;
                case 149: mask = 192; break;
                case 150: mask = 36; break;
                case 151: mask = 150; break;
                case 152: mask = 101; break;
                case 153: mask = 141; break;
                case 154: mask = 124; break;
                case 155: mask = 252; break;
                case 156: mask = 177; break;
                case 157: mask = 100; break;
                case 158: mask = 157; break;
                case 159: mask = 139; break;
                case 160: mask = 42; break;
                case 161: mask = 59; break;
                case 162: mask = 215; break;
                case 163: mask = 111; break;
                case 164: mask = 166; break;
                case 165: mask = 181; break;
                case 166: mask = 253; break;
                case 167: mask = 207; break;
                case 168: mask = 200; break;
                case 169: mask = 232; break;
                case 170: mask = 201; break;
                case 171: mask = 196; break;
                case 172: mask = 180; break;
                case 173: mask = 86; break;
                case 174: mask = 50; break;
                case 175: mask = 27; break;
                case 176: mask = 18; break;
                case 177: mask = 134; break;
                case 178: mask = 199; break;
                case 179: mask = 187; break;
                case 180: mask = 248; break;
                case 181: mask = 2; break;
                case 182: mask = 56; break;
                case 183: mask = 10; break;
                case 184: mask = 12; break;
                case 185: mask = 129; break;
                case 186: mask = 212; break;
                case 187: mask = 7; break;
                case 188: mask = 146; break;
                case 189: mask = 48; break;
                case 190: mask = 43; break;
                case 191: mask = 214; break;
                case 192: mask = 170; break;
                case 193: mask = 163; break;
                case 194: mask = 144; break;
                case 195: mask = 255; break;
                case 196: mask = 164; break;
                case 197: mask = 234; break;
                case 198: mask = 96; break;
                case 199: mask = 115; break;
                case 200: mask = 11; break;
                case 201: mask = 184; break;
                case 202: mask = 25; break;
                case 203: mask = 211; break;
                case 204: mask = 169; break;
                case 205: mask = 185; break;
                case 206: mask = 148; break;
                case 207: mask = 108; break;
                case 208: mask = 149; break;
                case 209: mask = 40; break;
                case 210: mask = 64; break;
                case 211: mask = 82; break;
                case 212: mask = 63; break;
                case 213: mask = 70; break;
                case 214: mask = 173; break;
                case 215: mask = 226; break;
                case 216: mask = 223; break;
                case 217: mask = 143; break;
                case 218: mask = 16; break;
                case 219: mask = 241; break;
                case 220: mask = 46; break;
                case 221: mask = 3; break;
                case 222: mask = 17; break;
                case 223: mask = 132; break;
                case 224: mask = 154; break;
                case 225: mask = 136; break;
                case 226: mask = 83; break;
                case 227: mask = 52; break;
                case 228: mask = 221; break;
                case 229: mask = 76; break;
                case 230: mask = 186; break;
                case 231: mask = 118; break;
                case 232: mask = 72; break;
                case 233: mask = 208; break;
                case 234: mask = 85; break;
                case 235: mask = 153; break;
                case 236: mask = 216; break;
                case 237: mask = 110; break;
                case 238: mask = 113; break;
                case 239: mask = 176; break;
                case 240: mask = 195; break;
                case 241: mask = 84; break;
                case 242: mask = 77; break;
                case 243: mask = 47; break;
                case 244: mask = 126; break;
                case 245: mask = 99; break;
                case 246: mask = 119; break;
                case 247: mask = 158; break;
                case 248: mask = 193; break;
                case 249: mask = 159; break;
                case 250: mask = 68; break;
                case 251: mask = 55; break;
                case 252: mask = 8; break;
                case 253: mask = 171; break;
                case 254: mask = 218; break;
                default: mask = 67; break;
            }
            // Both keys start from one byte of the seed minus the mask, wrapped into 0..255.
            // Example: seed 23317 is 0x5B15, and with mask 80 the even key becomes 21 - 80 + 256 =
            // 197 and the odd key 91 - 80 = 11.
            int evenKey = (seed & 0xff) - mask;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - mask;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                // Even and odd positions use separate running keys. After each character, its key
                // is rotated right by 3 within 8 bits and XORed with the new character. Every
                // later character therefore depends on the ones before it.
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and cached, so later lookups return the same String instance.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
