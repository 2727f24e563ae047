/*
 * Holds one course section row: fields read from and written to the database, checked before each
 * write, and display names resolved from the stored reference ids. Reads go through insert (by
 * key), findAll and findByKey, which fill fields through PostAction.fill in a fixed column order
 * and then call refreshDisplayNames. Writes go through save or sqlSave, which first check
 * isWithinLimit and isUnique and then bind fields in a matching order. load serves sections from
 * the shared SectionCache when a ContextManager is given, and sqlDelete and removeFromCache evict
 * entries from it. resolveDisplayName picks a name for an assignment according to flags, and all
 * SQL and message text comes from decryptString's lazily filled table.
 */
package com.lorlator.appl.catalog.model;

import com.lorlator.database.IntParam;
import com.lorlator.database.QueryExecutor;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.graph.ParamType;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.db.QueryParam;
import com.lorlator.db.StatementParams;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache2.SqlCachedObject;
import com.lorlator.appl.catalog.policy.PolicyLink;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.display2.ReferenceResolver;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.error.AppException;
import com.lorlator.exception.AccessException;
import com.lorlator.core.DataException;
import com.lorlator.config.app.AppSettings;
import com.lorlator.session.user.UserContext;
import com.lorlator.util.LocaleUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.lorlator.db.params.ResultSetExtractor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Overrides the primaryKey, sqlSave, sqlDelete and removeFromCache hooks of SqlCachedObject; being
 * final, none of these overrides can be replaced by a subclass.
 */
public final class CourseSection extends SqlCachedObject {

	private static final long serialVersionUID = -6368741924413315984L;

	/**
	 * These four constants are assigned at the end of the static initializer, after encodedStrings
	 * and decodedCache exist, because decryptString reads both arrays and would fail if called
	 * earlier.
	 */
	private static final String PRIMARY_TEXT;
	private static final String FIND_BY_KEY_SQL;
	private static final String COUNT_RECORDS_SQL;
	private static final String SECONDARY_TEXT;

	/**
	 * The FLAG values are the cases of the switch in resolveDisplayName; flags holds one of them,
	 * and any other stored value makes resolveDisplayName throw IllegalArgumentException.
	 */
	public static final int FLAG_0 = 0;
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_3 = 3;
	public static final int FLAG_4 = 4;
	public static final int FLAG_5 = 5;
	public static final int FLAG_6 = 6;
	
	/**
	 * Primary key of the row: returned by primaryKey, compared by equals, used as the SectionCache
	 * map key, and bound last in sqlSave as the row selector.
	 */
	private String key;
	private String name;
	private String description = StringUtils.EMPTY;
	private String subtitle = StringUtils.EMPTY;
	private int enrolled;
	/**
	 * Defaults to 5; a capacity of 0 means no limit in isWithinLimit.
	 */
	private int capacity = 5;
	private String remarks = StringUtils.EMPTY;
	/**
	 * isUnique only queries when this is zero or more, so a negative section number makes save and
	 * sqlSave refuse the write.
	 */
	private int sectionNumber;
	/**
	 * Reference id resolved by refreshDisplayNames into building; only the id is written back,
	 * never building.
	 */
	private String location;
	private String building;
	/**
	 * Reference id resolved into instructorName; save also requires ReferenceResolver.exists to
	 * accept it before writing.
	 */
	private String instructorId;
	private String instructorName;
	private boolean hidden = false;
	/**
	 * Reference id resolved into coordinatorName; set to null if resolving it throws AppException.
	 */
	private String coordinator;
	private String coordinatorName;
	
    private String ownerUid;
    /**
     * Starts at FLAG_0, for which resolveDisplayName returns the assignment owner's default
     * display name.
     */
    private int flags = FLAG_0;
    
    public static final String EMPTY_A = "";
    /**
     * Starts empty and is replaced by refreshDisplayNames only when ownerUid names a user that
     * User.find returns.
     */
    private String ownerName = EMPTY_A;
    /**
     * Stays null until refreshDisplayNames finds the owner user.
     */
    private UserName owner;
    
    private boolean published = false;
    
    private boolean open = false;
    private boolean waitlisted = false;
    
    public static final String EMPTY_B = "";
    public static final String EMPTY_TEXT = "";
	/**
	 * Reference id resolved into contactName; cleared to null when resolving fails.
	 */
	private String contact;
	private String contactName;
    
    /**
     * May be null: refreshDisplayNames then uses its own NameFormat, sqlDelete skips cache
     * eviction, and the field is passed as null to ReferenceResolver and Organization2.load.
     */
    private ContextManager contextManager;
    private UserContext settings;
	
	public CourseSection(final ContextManager contextManager, final String key, final UserContext settings) {
		// The superclass receives the manager's access context, or null when no manager is given.
		super(contextManager == null ? null : contextManager.getAccessContext());
		this.key = key;
		this.contextManager = contextManager;
		this.settings = settings;
	}
	
	/**
	 * Fills in only the pieces still missing, so a manager or settings already set are kept; when
	 * settings is null the argument must be non-null, since getUserContext is called on it.
	 */
	public void attachSession(final ContextManager contextManager) {
		if (this.contextManager == null) {
			this.contextManager = contextManager;
		}
		if (this.settings == null) {
			this.settings = contextManager.getUserContext();
		}
	}

	/**
	 * Returns the key value.
	 */
	public final String getKey() {
		return key;
	}
	
	@Override
	protected final String primaryKey() {
		return key;
	}
	
	public final void setKey(final String key) {
		this.key = key;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(final String name) {
		this.name = name;
	}
	
	/**
	 * Text getters such as this one return "" in place of null through StringUtils.defaultString;
	 * getName and getRemarks return the field as it is.
	 */
	public final String getDescription() {
		return StringUtils.defaultString(description);
	}
	
	public final void setDescription(final String description) {
		this.description = description;
	}

	public final String getSubtitle() {
		return StringUtils.defaultString(subtitle);
	}
	
	public final void setSubtitle(final String subtitle) {
		this.subtitle = subtitle;
	}
	
	public final int getEnrolled() {
		return enrolled;
	}
	
	public final void setEnrolled(final int enrolled) {
		this.enrolled = enrolled;
	}

	public final String getLocation() {
		return StringUtils.defaultString(location);
	}
	
	/**
	 * building is only filled by refreshDisplayNames from location, so this returns "" until then
	 * or when location is blank.
	 */
	public final String getBuilding() {
		return StringUtils.defaultString(building);
	}
	
	public final void setLocation(final String location) {
		// A whitespace-only value is stored as null, so refreshDisplayNames skips it and the
		// column is written as NULL; for example "  " becomes null while "R12" is kept.
		this.location = location != null && location.trim().equals("") ? null : location;
	}

	public final int getCapacity() {
		return capacity;
	}
	
	public final String getContact() {
		return StringUtils.defaultString(contact);
	}
	
	public final String getContactName() {
		return StringUtils.defaultString(contactName);
	}
	
	public final void setContact(final String contact) {
		// Same blank-to-null rule as setLocation: " " becomes null, so no contact name is
		// resolved.
		this.contact = contact != null && contact.trim().equals("") ? null : contact;
	}
	
	public final void setCapacity(final int capacity) {
		this.capacity = capacity;
	}
	
	public final String getRemarks() {
		return remarks;
	}
	
	public final void setRemarks(final String remarks) {
		this.remarks = "";
	}
	
	public final int getSectionNumber() {
		return sectionNumber;
	}
	
	public final void setSectionNumber(final int sectionNumber) {
		this.sectionNumber = sectionNumber;
	}
	
	public final String getInstructorId() {
		return StringUtils.defaultString(instructorId);
	}
	
	/**
	 * Empty until refreshDisplayNames has resolved instructorId.
	 */
	public final String getInstructorName() {
		return StringUtils.defaultString(instructorName);
	}
	
	public final void setInstructorId(final String instructorId) {
		// Blank ids become null; save then passes null to ReferenceResolver.exists before writing.
		this.instructorId = instructorId != null && instructorId.trim().equals("") ? null : instructorId;
	}
	
	public final String getCoordinator() {
		return StringUtils.defaultString(coordinator);
	}
	
	public final String getCoordinatorName() {
		return StringUtils.defaultString(coordinatorName);
	}
	
	public final void setCoordinator(final String coordinator) {
		// Blank ids become null so no coordinator name is looked up.
		this.coordinator = coordinator != null && coordinator.trim().equals("") ? null : coordinator;
	}
	
	public final boolean isHidden() {
		return hidden;
	}
	
	public final void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * A capacity of 0 accepts any enrolment; otherwise enrolment must be strictly below capacity.
	 * For example capacity 5 with 4 enrolled gives true, 5 with 5 gives false, and 0 with 100
	 * gives true.
	 */
	public static final boolean isWithinLimit(final int capacity, final int enrolled) {
		return capacity == 0 || capacity > enrolled;
	}
	
	public final boolean isUnique(final Connection connection) {
		// A negative section number returns false without querying; otherwise the EXISTS query
		// runs with name, section number and key, and a match makes this false.
		if (sectionNumber >= 0) {
			if (QueryExecutor.query(
					decryptString(12829, -5070),
					connection, decryptString(12820, -22071), ConnectionSource.EXISTS,
					new StringParam(name), new IntParam(sectionNumber), new StringParam(key)))
			{
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Resolves the owner name and the display names of the referenced entities.
	 * A reference that cannot be loaded is logged and cleared.
	 */
	public final void refreshDisplayNames(final Connection connection) {
		// Without a manager a fixed NameFormat(true, false) formats the owner name.
		final NameFormat nf = contextManager == null ? new NameFormat(true, false) : contextManager.getNameFormat();
		
		if (!Validate.isBlank(ownerUid)) {
			
			// When no user is found, ownerName and owner keep whatever values they already had.
			final User owner = User.find(contextManager, connection, ownerUid);
			if (owner != null) {
				ownerName = nf.formatNameAndPid(owner.getUserName());
				this.owner = owner.getUserName();
			}
		}
		
		// Each reference is resolved in its own try so one failing lookup does not stop the
		// others; on AppException the error is logged with the section name and the id, and the id
		// is cleared so a later write stores null.
		try {
			if (!Validate.isBlank(instructorId)) {
				instructorName = ReferenceResolver.resolve(contextManager, connection, instructorId, settings).getValue();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decryptString(12833, 26245) + name + decryptString(12806, 9462) + instructorId);
			instructorId = null;
		}

		try {
			if (!Validate.isBlank(location)) {
				// The location reference resolves into building, not into a location name.
				building = ReferenceResolver.resolve(contextManager, connection, location, settings).getValue();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decryptString(12833, 26245) + name + decryptString(12806, 9462) + location);
			location = null;
		}
		
		try {
			if (!Validate.isBlank(coordinator)) {
				coordinatorName = ReferenceResolver.resolve(contextManager, connection, coordinator, settings).getValue();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decryptString(12833, 26245) + name + decryptString(12806, 9462) + coordinator);
			coordinator = null;
		}
		
		try {
			if (!Validate.isBlank(contact)) {
				contactName = ReferenceResolver.resolve(contextManager, connection, contact, settings).getValue();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decryptString(12833, 26245) + name + decryptString(12806, 9462) + contact);
			contact = null;
		}
	}
	
	/**
	 * Writes this record together with the audit columns of the given signature.
	 * @param connection
	 * @param signature
	 */
	public final void save(final Connection connection, final SignatureContext signature) throws DataException {
		// Both checks run before any SQL, so a rejected section leaves the database untouched and
		// throws IllegalArgumentException.
		if (!isWithinLimit(capacity, enrolled)) {
		    throw new IllegalArgumentException(decryptString(12818, 12219));
		}
		if (!isUnique(connection)) {
		    throw new IllegalArgumentException(decryptString(12817, 12290));
		}
		// The instructor id must be accepted by ReferenceResolver.exists; otherwise a
		// DataException whose message starts with the id is thrown and nothing is written.
		if (ReferenceResolver.exists(connection, instructorId)) {
			try {
				final String sql = decryptString(12810, -6364);
				final PreparedStatement preparedStatement = connection.prepareStatement(sql);
				
				try {
					// Parameters are bound by a running index: key first, then the same seventeen
					// fields in the order PostAction.fill reads them, then the four signature
					// values; the statement's placeholders must follow this order exactly.
					int columnIndex = 1;
					preparedStatement.setString(columnIndex++, key);
					preparedStatement.setString(columnIndex++, name);
					preparedStatement.setString(columnIndex++, description);
					preparedStatement.setString(columnIndex++, subtitle);
					preparedStatement.setInt(columnIndex++, enrolled);
					preparedStatement.setString(columnIndex++, location);
					preparedStatement.setInt(columnIndex++, capacity);
					preparedStatement.setString(columnIndex++, remarks);
					preparedStatement.setInt(columnIndex++, sectionNumber);
					preparedStatement.setString(columnIndex++, instructorId);
					StatementParams.setBoolean(preparedStatement, columnIndex++, hidden);
					preparedStatement.setString(columnIndex++, coordinator);
					preparedStatement.setString(columnIndex++, ownerUid);
					preparedStatement.setInt(columnIndex++, flags);
					StatementParams.setBoolean(preparedStatement, columnIndex++, published);
					StatementParams.setBoolean(preparedStatement, columnIndex++, open);
					StatementParams.setBoolean(preparedStatement, columnIndex++, waitlisted);
					preparedStatement.setString(columnIndex++, contact);
					preparedStatement.setString(columnIndex++, signature.getLastUpdatedByUid());
					preparedStatement.setTimestamp(columnIndex++, signature.getLastUpdatedDate());
					preparedStatement.setString(columnIndex++, signature.getUpdateMeaning());
					preparedStatement.setString(columnIndex++, signature.getUpdaterLegalName());
					preparedStatement.executeUpdate();
					// Names are resolved again after the write so that the display fields match
					// the references just stored.
					refreshDisplayNames(connection);
					
				} finally {
					// The statement is closed in finally, so it is released even when
					// executeUpdate or refreshDisplayNames throws.
					preparedStatement.close();
				}
				
			} catch (SQLException x) {
				// SQLException is rethrown unchecked, so callers only see the declared
				// DataException for the unknown-instructor case.
				throw new RuntimeException(x);
			}
		} else {
			throw new DataException(instructorId + decryptString(12805, 20576));
		}
	}
	
	/**
	 * Reads this record by its key, then resolves the display names.
	 * @param connection
	 */
	public final void insert(final Connection connection) {
		// Counts a load, runs the key query with PostAction bound to this object so the row's
		// columns fill its fields, then resolves display names; callers such as load and
		// SectionCache.get rely on this to populate a new instance.
		Statistics.counters.loads.incrementAndGet();
		final String sql = decryptString(12801, 20750);
		QueryExecutor.query(
				decryptString(12826, -5845),
				connection, sql, new PostAction(this), new StringParam(key));
		refreshDisplayNames(connection);
	}
	
	public final static List<CourseSection> findAll(final ContextManager contextManager, final Connection connection, final String value, final UserContext settings) {
		// Counts one find, maps every row through RuleAction (each getting its names resolved),
		// and adds the row count to the statistics.
		Statistics.counters.finds.incrementAndGet();
		final String sql = decryptString(12807, -29394);
		final List<CourseSection> list = QueryExecutor.queryList(
				decryptString(12802, 2362),
				connection, sql, new RuleAction(contextManager, settings, connection), new StringParam(value));
		
		Statistics.counters.rows.addAndGet(list.size());
		return list;
	}

	@Override
	protected final void sqlSave(final Connection connection, final String event) {
		// The same capacity and uniqueness checks as save run before the statement is prepared.
		if (!isWithinLimit(capacity, enrolled)) {
		    throw new IllegalArgumentException(decryptString(12818, 12219));
		}
		if (!isUnique(connection)) {
		    throw new IllegalArgumentException(decryptString(12817, 12290));
		}
		final String sql = decryptString(12836, 32540);
		try {
			final PreparedStatement preparedStatement = connection.prepareStatement(sql);
			
			try {
				int columnIndex = 1;
				// Unlike save, key is not bound first: the fields and signature values come first
				// and key is bound last as the row selector.
				preparedStatement.setString(columnIndex++, name);
				preparedStatement.setString(columnIndex++, description);
				preparedStatement.setString(columnIndex++, subtitle);
				preparedStatement.setInt(columnIndex++, enrolled);
				preparedStatement.setString(columnIndex++, location);
				preparedStatement.setInt(columnIndex++, capacity);
				preparedStatement.setString(columnIndex++, remarks);
				preparedStatement.setInt(columnIndex++, sectionNumber);
				preparedStatement.setString(columnIndex++, instructorId);
				preparedStatement.setString(columnIndex++, hidden ? "" : "");
				preparedStatement.setString(columnIndex++, coordinator);
				preparedStatement.setString(columnIndex++, ownerUid);
				preparedStatement.setInt(columnIndex++, flags);
				StatementParams.setBoolean(preparedStatement, columnIndex++, published);
				StatementParams.setBoolean(preparedStatement, columnIndex++, open);
				StatementParams.setBoolean(preparedStatement, columnIndex++, waitlisted);
				preparedStatement.setString(columnIndex++, contact);
				preparedStatement.setString(columnIndex++, signature.getLastUpdatedByUid());
				preparedStatement.setTimestamp(columnIndex++, signature.getLastUpdatedDate());
				preparedStatement.setString(columnIndex++, signature.getUpdateMeaning());
				preparedStatement.setString(columnIndex++, signature.getUpdaterLegalName());
				preparedStatement.setString(columnIndex++, key);
				
				// Zero updated rows means no row with this key exists, reported as
				// AccessException.
				if (preparedStatement.executeUpdate() < 1) {
					throw new AccessException();
				}
				refreshDisplayNames(connection);
			} finally {
				preparedStatement.close();
			}
			
		} catch (SQLException x) {
			throw new RuntimeException(x);
		}
	}
	
	@Override
	protected final void sqlDelete(final Connection connection) throws AccessException, DataException {
		// name is needed for the link deletion and the audit row, so an object that was never read
		// is loaded first through insert.
		if (name == null) {
			insert(connection);
		}
		
		// Links are deleted before the section row itself.
		PolicyLink.deleteLinks(connection, name);
		
		final String sql = decryptString(12838, -22879);
		final int success = QueryExecutor.update(
				decryptString(12809, -22543),
				connection, sql, new StringParam(key));
		
		// No deleted row means no row had this key, reported as AccessException before the audit
		// row is written.
		if (success < 1) {
			throw new AccessException();
		}
		
		final String audit = decryptString(12823, -16728);
		// The audit row records the signature values together with the section's name and section
		// number.
		QueryExecutor.update(
				decryptString(12815, -18007),
				connection, audit, new StringParam(signature.getLastUpdatedByUid()), new TimestampParam(signature.getLastUpdatedDate()),
				new StringParam(signature.getUpdateMeaning()), new StringParam(signature.getUpdaterLegalName()), 
				new StringParam(name), new IntParam(sectionNumber));

		
		/**
		 * Evict the related records from the cache.
		 */
		if (contextManager != null) {
			final List<CourseSection> list = new EnrollmentPolicy(name, contextManager.getUserContext()).listSections(
					contextManager, connection, contextManager.getUserContext());
			Iterator<CourseSection> iterator = list.iterator();
			while (iterator.hasNext()) {
				CourseSection enrollment = iterator.next();
				enrollment.removeFromCache();
			}
		}
	}
	
	/**
	 * Removes links passed the key, then the row; unlike sqlDelete it checks no row count, writes
	 * no audit row and evicts nothing from SectionCache.
	 */
	public final static void deleteByKey(final Connection connection, final String key) throws DataException {
		PolicyLink.deleteLinks(connection, key);
		
		final String sql = decryptString(12828, -798);
		QueryExecutor.update(
				decryptString(12830, -17561),
				connection, sql, new StringParam(key));
	}
	
	public final static CourseSection load(final ContextManager contextManager, final Connection connection, final String id) throws AccessException {
		// With a manager the section comes from SectionCache, so every caller asking for the same
		// id gets the same shared instance.
		if (contextManager != null) {
			return SectionCache.SHARED.get(connection, id);
		}
		
		/**
		 * Without a context the record is read directly.
		 */
		final CourseSection section = new CourseSection(contextManager, id, null);
		section.insert(connection);
		return section;
	}
	
	public final static CourseSection findByKey(final Connection connection, final String key, final int sectionNumber, final UserContext settings) {
		// Counts one load; NavigationMode returns null when no row matches the key and section
		// number.
		Statistics.counters.loads.incrementAndGet();
		
		final String sql = decryptString(12837, 4951);
		return QueryExecutor.query(
				decryptString(12804, 20438),
				connection, sql, new NavigationMode(settings, connection), new StringParam(key), new IntParam(sectionNumber));
	}
	
	
	public static final int countRecords(final Connection connection, final String value) {
		final String clause = decryptString(12824, 15173);
		final String sql = decryptString(12831, 23688);
		final QueryParam[] params = new QueryParam[] { new StringParam(value) };
		// A null query result is turned into 0 by LocaleUtil.defaultIfNull, so this never returns
		// null.
		return LocaleUtil.defaultIfNull(QueryExecutor.queryValue(clause, connection, sql, ParamType.INTEGER, params), Integer.valueOf(0)).intValue();
	}
	
	public static final int countOtherRecords(final Connection connection, final String value) {
		final String clause = decryptString(12803, -14081);
		final String sql = decryptString(12821, 29442);
		final QueryParam[] params = new QueryParam[] { new StringParam(value) };
		// Same null-to-zero handling as countRecords, with its own query.
		return LocaleUtil.defaultIfNull(QueryExecutor.queryValue(clause, connection, sql, ParamType.INTEGER, params), Integer.valueOf(0)).intValue();
	}

	public final void setOwnerUid(final String ownerUid) {
		// refreshDisplayNames looks up this uid to fill ownerName and owner.
		this.ownerUid = ownerUid;
	}

	public final String getOwnerUid() {
		return this.ownerUid;
	}
	
	public final void setFlags(final int flags) {
	    this.flags = flags;
	}

	/** The display mode; not getFlags(), which would clash with SqlCachedObject.getFlags(). */
	public final int getDisplayFlags() {
	    return this.flags;
	}
	
	public final void setOwnerName(final String ownerName) {
	    // Overwritten by refreshDisplayNames whenever the owner uid resolves to a user.
	    this.ownerName = ownerName;
	}
	
	public final String getOwnerName() {
	    return this.ownerName;
	}

	public final UserName getOwner() {
		return owner;
	}
	
	public final void setPublished(final boolean published) {
	    this.published = published;
	}

	public final boolean isPublished() {
	    return this.published;
	}
	
	public final void setOpen(final boolean open) {
	    this.open = open;
	}

	public final boolean isOpen() {
	    return this.open;
	}
	
	public final void setWaitlisted(final boolean waitlisted) {
	    this.waitlisted = waitlisted;
	}

	public final boolean isWaitlisted() {
	    return this.waitlisted;
	}
	
	@Override
	public final boolean equals(final Object o) {
		// Equality is by key alone; the argument is cast to CourseSection and its key must be
		// non-null.
		if (o == null) {
			return false;
		}
		return ((CourseSection) o).getKey().equals(key);
	}

	/**
	 * Builds a label from the section number and the HTML-escaped description.
	 */
	public final String describe(final ResourceBundle language) {
		// The description is escaped with StringEscapeUtils.escapeHtml4, so "A<B" appears as
		// "A&lt;B"; a published section gets an extra suffix and a second bundle text appended.
		if (isPublished()) {
			return language.getString(decryptString(12825, -31305)) + " " + sectionNumber + decryptString(12813, -29839) + StringEscapeUtils.escapeHtml4(this.getDescription()) + decryptString(12839, -14181) +  language.getString(decryptString(12827, -11181)) + "";
		}
		return language.getString(decryptString(12825, -31305)) + " " + sectionNumber + decryptString(12813, -29839) + StringEscapeUtils.escapeHtml4(this.getDescription());
	}
	
	/**
	 * Picks the name to display according to the display flag, falling back to the default name.
	 * @param connection
	 * @param appSettings
	 * @param assignment
	 * @return
	 */
	public final String resolveDisplayName(
			final Connection connection,
			final AppSettings appSettings, 
			final CourseModule2 assignment) {
		
		// The learner and the default name are fetched before the switch, so both lookups run for
		// every flag, including FLAG_0.
		final User learner = assignment.getUser(connection);
		
		final String defaultDisplayName = assignment.getOwner(connection).getDisplayName();
		
		switch (getDisplayFlags()) {
		
		    case FLAG_0: {
		        return defaultDisplayName;
		    }
			
			case FLAG_1: {
				// FLAG_1 returns the learner's alias when it is not blank; with a blank alias it
				// returns the secondary name if that is not blank, else the default name.
				final String displayName = learner.getAlias().orNull();
			    if (Validate.isBlank(displayName)) {
			    	if (!Validate.isBlank(learner.getSecondaryName())) {
			    		return learner.getSecondaryName();
			    	}
					return defaultDisplayName;
				}
				
			    if (displayName != null) {
					return displayName;
				}
				
				if (appSettings.getOptions().isSecondaryNameEnabled()) {
	                if (StringUtils.isNotEmpty(learner.getSecondaryName())) {
	    				LoggerFactory.getLogger().info(decryptString(12811, -19991) + learner.getId() + decryptString(12812, -25518) + displayName + decryptString(12822, 3392));
	            		return learner.getSecondaryName();
	                }
	            }
				
				LoggerFactory.getLogger().info(decryptString(12811, -19991) + learner.getId() + decryptString(12812, -25518) + displayName);
				return defaultDisplayName;
			}
			
			case FLAG_2: {
				// FLAG_2 returns the owner uid itself rather than a formatted name; a blank uid
				// falls back to the default name.
				if (Validate.isBlank(ownerUid)) {
					return defaultDisplayName;
				}
				return ownerUid;
			}
			
			case FLAG_3:
			case FLAG_4: {
			    // FLAG_3 and FLAG_4 share the lookup of the assessment item, which is stored back
			    // on the assignment; FLAG_3 takes the display text and FLAG_4 the alternate text.
			    final CatalogItem course = assignment.getCatalogItem(connection);
			    String nodeName = null;
			    // In ROOT mode the catalog item is cast to CourseCatalog, otherwise to Course,
			    // before the item is found by the assignment's item id.
			    if (assignment.getMode() == Module.ROOT) {
					assignment.setAssessmentItem(((CourseCatalog) course).findAssessmentItem(assignment.getItemId()));
				    if (getDisplayFlags() == FLAG_3) {
				    	nodeName = assignment.getAssessmentItem(connection).getDisplayText();
				    } else {
				    	nodeName = assignment.getAssessmentItem(connection).getAlternateDisplayText();
				    }
				} else {
					final AssessmentItem chargeRecord = ((Course) course).findAssessmentItem(assignment.getItemId());
					assignment.setAssessmentItem(chargeRecord);
				    if (getDisplayFlags() == FLAG_3) {
				    	nodeName = chargeRecord.getDisplayText();
				    } else {
				    	nodeName = chargeRecord.getAlternateDisplayText();
				    }
				}
			    // A blank node name from either branch falls back to the default display name.
			    if (Validate.isBlank(nodeName)) {
			    	nodeName = defaultDisplayName;
			    }
			    return nodeName;
			}
			
			case FLAG_6: {
			    try {
			    	String displayName = null;
			    	// With organization display enabled the assignment's organization is used,
			    	// otherwise the learner's; an empty name or an AccessException from
			    	// Organization2.load gives the default name.
			    	if (appSettings.getOptions().isOrganizationDisplayEnabled()) {
			    		final Organization2 sub = Organization2.load(contextManager, connection, assignment.getOrganizationId());
			    		displayName = sub.getName();
			    	} else {
			    		displayName = Organization2.load(contextManager, connection, learner.getOrganizationId()).getName();
			    	}
			    	return StringUtils.defaultIfEmpty(displayName, defaultDisplayName);
			    } catch (AccessException e) {
			    	return defaultDisplayName;
			    }
			}
			
			case FLAG_5: {
		    	// The email is used only when it is not blank and Validate.isEmail accepts it.
		    	if (!Validate.isBlank(learner.getEmail()) && Validate.isEmail(learner.getEmail())) {
		            return learner.getEmail();
		        }
		    	return defaultDisplayName;
			}
			
			default: {
				// Any flags value outside the cases above throws, with the value appended to the
				// message.
				throw new IllegalArgumentException(
						decryptString(12814, 3175) + getDisplayFlags());
			}
		}
	}

	@Override
	public void removeFromCache() {
		// Removes only this key from SectionCache.SHARED; callers that already hold this instance
		// keep using it.
		SectionCache.SHARED.remove(key);
	}

	private static String decryptString(final int id, final int seed) {
		// The id is XORed with 0x3205 and cut to 16 bits to give the table index: id 12800
		// (0x3200) gives index 5. The first call for an index fills decodedCache, and later calls
		// return the stored string.
		final int index = (id ^ 0x3205) & 0xffff;
		if (decodedCache[index] == null) {
			final char[] cs = encodedStrings[index].toCharArray();
			int mask;
			// The low byte of the first stored character picks a base value from this fixed
			// 256-entry table; the pick is made before that character is transformed.
			switch (cs[0] & 0xff) {
			case 0:
				mask = 192;
				break;
			case 1:
				mask = 238;
				break;
			case 2:
				mask = 155;
				break;
			case 3:
				mask = 202;
				break;
			case 4:
				mask = 167;
				break;
			case 5:
				mask = 121;
				break;
			case 6:
				mask = 24;
				break;
			case 7:
				mask = 133;
				break;
			case 8:
				mask = 213;
				break;
			case 9:
				mask = 158;
				break;
			case 10:
				mask = 244;
				break;
			case 11:
				mask = 249;
				break;
			case 12:
				mask = 201;
				break;
			case 13:
				mask = 166;
				break;
			case 14:
				mask = 246;
				break;
			case 15:
				mask = 35;
				break;
			case 16:
				mask = 63;
				break;
			case 17:
				mask = 157;
				break;
			case 18:
				mask = 57;
				break;
			case 19:
				mask = 130;
				break;
			case 20:
				mask = 161;
				break;
			case 21:
				mask = 109;
				break;
			case 22:
				mask = 236;
				break;
			case 23:
				mask = 188;
				break;
			case 24:
				mask = 151;
				break;
			case 25:
				mask = 14;
				break;
			case 26:
				mask = 180;
				break;
			case 27:
				mask = 32;
				break;
			case 28:
				mask = 204;
				break;
			case 29:
				mask = 61;
				break;
			case 30:
				mask = 15;
				break;
			case 31:
				mask = 86;
				break;
			case 32:
				mask = 72;
				break;
			case 33:
				mask = 184;
				break;
			case 34:
				mask = 214;
				break;
			case 35:
				mask = 59;
				break;
			case 36:
				mask = 0;
				break;
			case 37:
				mask = 232;
				break;
			case 38:
				mask = 175;
				break;
			case 39:
				mask = 144;
				break;
			case 40:
				mask = 135;
				break;
			case 41:
				mask = 11;
				break;
			case 42:
				mask = 215;
				break;
			case 43:
				mask = 148;
				break;
			case 44:
				mask = 209;
				break;
			case 45:
				mask = 245;
				break;
			case 46:
				mask = 118;
				break;
			case 47:
				mask = 190;
				break;
			case 48:
				mask = 172;
				break;
			case 49:
				mask = 21;
				break;
			case 50:
				mask = 233;
				break;
			case 51:
				mask = 191;
				break;
			case 52:
				mask = 62;
				break;
			case 53:
				mask = 73;
				break;
			case 54:
				mask = 106;
				break;
			case 55:
				mask = 22;
				break;
			case 56:
				mask = 234;
				break;
			case 57:
				mask = 68;
				break;
			case 58:
				mask = 216;
				break;
			case 59:
				mask = 239;
				break;
			case 60:
				mask = 103;
				break;
			case 61:
				mask = 87;
				break;
			case 62:
				mask = 136;
				break;
			case 63:
				mask = 230;
				break;
			case 64:
				mask = 78;
				break;
			case 65:
				mask = 55;
				break;
			case 66:
				mask = 102;
				break;
			case 67:
				mask = 89;
				break;
			case 68:
				mask = 34;
				break;
			case 69:
				mask = 242;
				break;
			case 70:
				mask = 74;
				break;
			case 71:
				mask = 94;
				break;
			case 72:
				mask = 182;
				break;
			case 73:
				mask = 218;
				break;
			case 74:
				mask = 88;
				break;
			case 75:
				mask = 186;
				break;
			case 76:
				mask = 165;
				break;
			case 77:
				mask = 99;
				break;
			case 78:
				mask = 173;
				break;
			case 79:
				mask = 49;
				break;
			case 80:
				mask = 123;
				break;
			case 81:
				mask = 23;
				break;
			case 82:
				mask = 4;
				break;
			case 83:
				mask = 107;
				break;
			case 84:
				mask = 177;
				break;
			case 85:
				mask = 58;
				break;
			case 86:
				mask = 83;
				break;
			case 87:
				mask = 101;
				break;
			case 88:
				mask = 108;
				break;
			case 89:
				mask = 137;
				break;
			case 90:
				mask = 207;
				break;
			case 91:
				mask = 56;
				break;
			case 92:
				mask = 170;
				break;
			case 93:
				mask = 197;
				break;
			case 94:
				mask = 179;
				break;
			case 95:
				mask = 47;
				break;
			case 96:
				mask = 171;
				break;
			case 97:
				mask = 65;
				break;
			case 98:
				mask = 6;
				break;
			case 99:
				mask = 147;
				break;
			case 100:
				mask = 224;
				break;
			case 101:
				mask = 128;
				break;
			case 102:
				mask = 250;
				break;
			case 103:
				mask = 129;
				break;
			case 104:
				mask = 33;
				break;
			case 105:
				mask = 149;
				break;
			case 106:
				mask = 96;
				break;
			case 107:
				mask = 211;
				break;
			case 108:
				mask = 43;
				break;
			case 109:
				mask = 174;
				break;
			case 110:
				mask = 7;
				break;
			case 111:
				mask = 75;
				break;
			case 112:
				mask = 5;
				break;
			case 113:
				mask = 104;
				break;
			case 114:
				mask = 79;
				break;
			case 115:
				mask = 220;
				break;
			case 116:
				mask = 196;
				break;
			case 117:
				mask = 199;
				break;
			case 118:
				mask = 28;
				break;
			case 119:
				mask = 231;
				break;
			case 120:
				mask = 227;
				break;
			case 121:
				mask = 84;
				break;
			case 122:
				mask = 29;
				break;
			case 123:
				mask = 26;
				break;
			case 124:
				mask = 13;
				break;
			case 125:
				mask = 200;
				break;
			case 126:
				mask = 181;
				break;
			case 127:
				mask = 10;
				break;
			case 128:
				mask = 228;
				break;
			case 129:
				mask = 205;
				break;
			case 130:
				mask = 41;
				break;
			case 131:
				mask = 124;
				break;
			case 132:
				mask = 142;
				break;
			case 133:
				mask = 8;
				break;
			case 134:
				mask = 247;
				break;
			case 135:
				mask = 117;
				break;
			case 136:
				mask = 51;
				break;
			case 137:
				mask = 64;
				break;
			case 138:
				mask = 126;
				break;
			case 139:
				mask = 112;
				break;
			case 140:
				mask = 156;
				break;
			case 141:
				mask = 212;
				break;
			case 142:
				mask = 254;
				break;
			case 143:
				mask = 80;
				break;
			case 144:
				mask = 67;
				break;
			case 145:
				mask = 145;
				break;
			case 146:
				mask = 248;
				break;
			case 147:
				mask = 164;
				break;
			case 148:
				mask = 120;
				break;
			case 149:
				mask = 252;
				break;
			case 150:
				mask = 223;
				break;
			case 151:
				mask = 241;
				break;
			case 152:
				mask = 140;
				break;
			case 153:
				mask = 36;
				break;
			case 154:
				mask = 154;
				break;
			case 155:
				mask = 185;
				break;
			case 156:
				mask = 217;
				break;
			case 157:
				mask = 134;
				break;
			case 158:
				mask = 153;
				break;
			case 159:
				mask = 141;
				break;
			case 160:
				mask = 100;
				break;
			case 161:
				mask = 208;
				break;
			case 162:
				mask = 25;
				break;
			case 163:
				mask = 31;
				break;
			case 164:
				mask = 97;
				break;
			case 165:
				mask = 255;
				break;
			case 166:
				mask = 113;
				break;
			case 167:
				mask = 125;
				break;
			case 168:
				mask = 152;
				break;
			case 169:
				mask = 48;
				break;
			case 170:
				mask = 46;
				break;
			case 171:
				mask = 76;
				break;
			case 172:
				mask = 30;
				break;
			case 173:
				mask = 219;
				break;
			case 174:
				mask = 3;
				break;
			case 175:
				mask = 45;
				break;
			case 176:
				mask = 225;
				break;
			case 177:
				mask = 146;
				break;
			case 178:
				mask = 114;
				break;
			case 179:
				mask = 193;
				break;
			case 180:
				mask = 19;
				break;
			case 181:
				mask = 159;
				break;
			case 182:
				mask = 81;
				break;
			case 183:
				mask = 82;
				break;
			case 184:
				mask = 115;
				break;
			case 185:
				mask = 240;
				break;
			case 186:
				mask = 37;
				break;
			case 187:
				mask = 1;
				break;
			case 188:
				mask = 195;
				break;
			case 189:
				mask = 229;
				break;
			case 190:
				mask = 77;
				break;
			case 191:
				mask = 42;
				break;
			case 192:
				mask = 237;
				break;
			case 193:
				mask = 71;
				break;
			case 194:
				mask = 210;
				break;
			case 195:
				mask = 52;
				break;
			case 196:
				mask = 169;
				break;
			case 197:
				mask = 132;
				break;
			case 198:
				mask = 9;
				break;
			case 199:
				mask = 116;
				break;
			case 200:
				mask = 90;
				break;
			case 201:
				mask = 12;
				break;
			case 202:
				mask = 206;
				break;
			case 203:
				mask = 243;
				break;
			case 204:
				mask = 17;
				break;
			case 205:
				mask = 105;
				break;
			case 206:
				mask = 2;
				break;
			case 207:
				mask = 93;
				break;
			case 208:
				mask = 92;
				break;
			case 209:
				mask = 235;
				break;
			case 210:
				mask = 18;
				break;
			case 211:
				mask = 66;
				break;
			case 212:
				mask = 91;
				break;
			case 213:
				mask = 226;
				break;
			case 214:
				mask = 98;
				break;
			case 215:
				mask = 198;
				break;
			case 216:
				mask = 70;
				break;
			case 217:
				mask = 53;
				break;
			case 218:
				mask = 39;
				break;
			case 219:
				mask = 69;
				break;
			case 220:
				mask = 163;
				break;
			case 221:
				mask = 138;
				break;
			case 222:
				mask = 203;
				break;
			case 223:
				mask = 95;
				break;
			case 224:
				mask = 176;
				break;
			case 225:
				mask = 222;
				break;
			case 226:
				mask = 122;
				break;
			case 227:
				mask = 127;
				break;
			case 228:
				mask = 194;
				break;
			case 229:
				mask = 139;
				break;
			case 230:
				mask = 119;
				break;
			case 231:
				mask = 16;
				break;
			case 232:
				mask = 50;
				break;
			case 233:
				mask = 20;
				break;
			case 234:
				mask = 150;
				break;
			case 235:
				mask = 189;
				break;
			case 236:
				mask = 40;
				break;
			case 237:
				mask = 221;
				break;
			case 238:
				mask = 160;
				break;
			case 239:
				mask = 187;
				break;
			case 240:
				mask = 27;
				break;
			case 241:
				mask = 60;
				break;
			case 242:
				mask = 110;
				break;
			case 243:
				mask = 162;
				break;
			case 244:
				mask = 111;
				break;
			case 245:
				mask = 38;
				break;
			case 246:
				mask = 143;
				break;
			case 247:
				mask = 85;
				break;
			case 248:
				mask = 253;
				break;
			case 249:
				mask = 44;
				break;
			case 250:
				mask = 168;
				break;
			case 251:
				mask = 178;
				break;
			case 252:
				mask = 183;
				break;
			case 253:
				mask = 131;
				break;
			case 254:
				mask = 54;
				break;
			default:
				mask = 251;
				break;
			}
			final int base = mask;
			// Two starting keys come from the seed's low and second bytes minus the base, wrapped
			// into 0..255. For seed -5070, seed & 0xffff is 60466 (0xEC32), giving bytes 50 and
			// 236; with the table's base of 0 the keys would be 50 and 236.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even positions are XORed with evenKey and odd ones with oddKey; after each character
			// its key is rotated right by 3 within eight bits and XORed with the character just
			// produced, so each result depends on the earlier characters of the same parity.
			// Rotating 0x01 gives 0x20.
			for (int position = 0; position < cs.length; position++) {
				if (position % 2 == 0) {
					cs[position] = (char) (cs[position] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ cs[position]) & 0xff;
				} else {
					cs[position] = (char) (cs[position] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ cs[position]) & 0xff;
				}
			}
			// The result is interned before caching, so equal strings returned here are the same
			// instance.
			decodedCache[index] = new String(cs).intern();
		}
		return decodedCache[index];
	}

	/**
	 * Filled once by the static initializer; decodedCache is a parallel array of the same length,
	 * 37, whose slots start null and are filled on demand.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedCache;

	static {
		// Builds the 37 stored entries from two packed blocks, each a run of segments, where the
		// first segment length is set up front and each later length is the character just after
		// the previous segment.
		final String[] strings = new String[37];
		int stringIndex = 0;
		String data = "";
		int dataLength = data.length();
		// The length is a char used as a number: '!' is 33, so the first segment of the first
		// block is 33 characters.
		char segmentLength = '!';
		// Starting at -1 lets the increment at the top of the loop begin the first segment at 0
		// and later step over each length character.
		int position = -1;
		int segmentKey = 140;
		boolean secondBlock = false;
		while (true) {
			position++;
			final char[] cs = data.substring(position, position + segmentLength).toCharArray();
			int charIndex = 0;
			// every segment holds at least one character
			do {
				int mask;
				// The mask cycles with period 7 over the character position, so characters 0, 7
				// and 14 of a segment all use 172.
				switch (charIndex % 7) {
				case 0:
					mask = 172;
					break;
				case 1:
					mask = 143;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 252;
					break;
				case 4:
					mask = 51;
					break;
				case 5:
					mask = 98;
					break;
				default:
					mask = 166;
					break;
				}
				// Each character is XORed with segmentKey ^ mask; in the first block, character 0
				// uses 140 ^ 172 = 32.
				cs[charIndex] = (char) (cs[charIndex] ^ (segmentKey ^ mask));
				charIndex++;
			} while (charIndex < cs.length);
			strings[stringIndex++] = new String(cs).intern();
			position += segmentLength;
			// While data remains, the next segment's length is read and the loop continues; once
			// the current block ends, the loop stops after the second block or otherwise switches
			// to it.
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			// The second block starts with a length of '4', which is 52, and segment key 245.
			segmentLength = '4';
			position = -1;
			segmentKey = 245;
			secondBlock = true;
		}
		// decodedCache must exist before the constants below are computed, since each
		// decryptString call writes into it.
		encodedStrings = strings;
		decodedCache = new String[37];
		// COUNT_RECORDS_SQL and FIND_BY_KEY_SQL use the same id and seed as countRecords and
		// findByKey, so those methods get the same cached instance when they call decryptString
		// again.
		PRIMARY_TEXT = decryptString(12808, 19962);
		COUNT_RECORDS_SQL = decryptString(12831, 23688);
		SECONDARY_TEXT = decryptString(12800, 5078);
		FIND_BY_KEY_SQL = decryptString(12837, 4951);
	}

	/**
	 * Fills a course section from its row: the columns CourseSection.sqlSave writes before the
	 * signature fields, in that order.
	 */
	static class PostAction implements RowProcessor {

		private final CourseSection section;

		PostAction(CourseSection section) {
			this.section = section;
		}

		@Override
		public void processRow(ResultSet rs) throws SQLException {
			// Fills the section given to the constructor, which for insert is the object whose key
			// the query used.
			fill(section, rs, 1);
		}

		/** Fills the section from the row's columns, starting at the given one. */
		static CourseSection fill(CourseSection section, ResultSet rs, int first) throws SQLException {
			// first is 1 for rows holding only these columns and 2 when column 1 holds the key;
			// with first 2, name is read from column 2 and contact from column 18. Setters apply
			// their rules, so blank location, contact, instructor or coordinator ids become null.
			int i = first;
			section.setName(rs.getString(i++));
			section.setDescription(rs.getString(i++));
			section.setSubtitle(rs.getString(i++));
			section.setEnrolled(rs.getInt(i++));
			section.setLocation(rs.getString(i++));
			section.setCapacity(rs.getInt(i++));
			section.setRemarks(rs.getString(i++));
			section.setSectionNumber(rs.getInt(i++));
			section.setInstructorId(rs.getString(i++));
			section.setHidden(ResultSetReader.getBoolean(rs, i++));
			section.setCoordinator(rs.getString(i++));
			section.setOwnerUid(rs.getString(i++));
			section.setFlags(rs.getInt(i++));
			section.setPublished(ResultSetReader.getBoolean(rs, i++));
			section.setOpen(ResultSetReader.getBoolean(rs, i++));
			section.setWaitlisted(ResultSetReader.getBoolean(rs, i++));
			section.setContact(rs.getString(i++));
			return section;
		}
	}

	/**
	 * Turns a row of a policy's section list (the section key, then the columns PostAction reads)
	 * into the section, its display names resolved.
	 */
	static class RuleAction implements RowMapper<CourseSection> {

		private final ContextManager contextManager;
		private final UserContext settings;
		private final Connection connection;

		RuleAction(ContextManager contextManager, UserContext settings, Connection connection) {
			this.contextManager = contextManager;
			this.settings = settings;
			this.connection = connection;
		}

		@Override
		public CourseSection mapRow(ResultSet rs) throws SQLException {
			// The key comes from column 1 and the other fields from column 2 on; each section gets
			// the finder's manager and settings, and its names are resolved with the held
			// connection, which must still be open while rows are mapped.
			CourseSection section = PostAction.fill(new CourseSection(contextManager, rs.getString(1), settings), rs, 2);
			section.refreshDisplayNames(connection);
			return section;
		}
	}

	/**
	 * Reads the one course section a query finds (the section key, then the columns PostAction
	 * reads), its display names resolved; null where the query finds none.
	 */
	static class NavigationMode implements ResultSetExtractor<CourseSection> {

		private final UserContext settings;
		private final Connection connection;

		NavigationMode(UserContext settings, Connection connection) {
			this.settings = settings;
			this.connection = connection;
		}

		@Override
		public CourseSection extractData(ResultSet rs) throws SQLException {
			// Only the first row is read; with no row the result is null and no section is built.
			if (!rs.next()) {
				return null;
			}
			// The section is bound to ContextManager.current() rather than to a manager passed by
			// the caller.
			CourseSection section = PostAction.fill(new CourseSection(ContextManager.current(), rs.getString(1), settings), rs, 2);
			section.refreshDisplayNames(connection);
			return section;
		}
	}

	/**
	 * The course sections read so far, by key, kept for the application; a section saved or
	 * deleted is removed, so that it is read again.
	 */
	static class SectionCache {

		/**
		 * One instance shared by load and removeFromCache for the whole application.
		 */
		static final SectionCache SHARED = new SectionCache();

		/**
		 * ConcurrentHashMap lets lookups, puts and removals from several threads proceed without
		 * external locking.
		 */
		private final Map<String, CourseSection> sections = new ConcurrentHashMap<String, CourseSection>();

		/** The section of the given key, read the first time it is asked for and kept. */
		CourseSection get(Connection connection, String key) {
			// A miss builds a section with the current manager and no settings, reads it through
			// insert and stores it; a hit returns the stored instance, so changes made by one
			// caller are seen by every other caller.
			CourseSection section = sections.get(key);
			if (section == null) {
				section = new CourseSection(ContextManager.current(), key, null);
				section.insert(connection);
				sections.put(key, section);
			}
			return section;
		}

		void remove(String key) {
			// Removing a key that is not present does nothing.
			sections.remove(key);
		}
	}
}
