package com.lorlator.appl;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.certification.Criteria;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.LinkedCourse;
import com.lorlator.appl.enrollment.SessionRequirement;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.esignature.ESignatureInfo;
import com.lorlator.appl.setting.SettingSource;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CopyContext;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.format.Formatter;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An item of a course that learners enroll in (a session, for one): its id and its course's id,
 * its code and title, its enrollment status, its time zone and the dates it runs.
 */
public class CourseItem {

	/** The id of an item. */
	public static final Function<CourseItem, String> ID_FUNCTION = new Function<CourseItem, String>() {
		@Override
		public String apply(final CourseItem item) {
			return item.getId();
		}
	};

	/** The key of an item. */
	public static final Function<CourseItem, String> KEY_FUNCTION = new Function<CourseItem, String>() {
		// Keyed by code, so two items with the same code collide when indexed.
		@Override
		public String apply(final CourseItem item) {
			return item.getKey();
		}
	};

	/**
	 * id, courseId and code are fixed at construction; the rest can change.
	 */
	private final String id;
	private final String courseId;
	private final String code;
	private String title;
	private EnrollmentStatus status;
	private TimeZone timeZone;
	private Range<Timestamp> dateRange;
	private Range<Timestamp> visibleRange;
	private String name;
	private String label;
	private String summary;
	private String details;
	private String deadlineText;
	private WaitlistPolicy policy;

	/**
	 * An upsert: where the session_id row, or any other unique key, already exists, course_id,
	 * code, name, time_zone and status are overwritten. Columns not listed here, such as details,
	 * keep their stored values.
	 */
	private static final String SAVE_BASE = "INSERT INTO course_sessions (session_id, course_id, code, name, time_zone, status) "
			+ "VALUES (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE course_id = VALUES(course_id), code = VALUES(code), "
			+ "name = VALUES(name), time_zone = VALUES(time_zone), status = VALUES(status)";

	/** Set when the requirements of the item changed since it was loaded. */
	protected boolean requirementsChanged;

	/**
	 * The course id comes before the item id, unlike the fields. Both are Strings, so swapped
	 * arguments compile and go unnoticed.
	 */
	public CourseItem(final String courseId, final String id, final String code, final EnrollmentStatus status) {
		this.courseId = courseId;
		this.id = id;
		this.code = code;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCode() {
		return code;
	}

	/** The key of the item among its course's items: its code. */
	public String getKey() {
		// The same value as getCode, so items sharing a code share a key.
		return code;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Always returns true.
	 */
	public boolean setTitle(final String title) {
		this.title = title;
		return true;
	}

	/** The id of the learning object (the course) the item belongs to. */
	public String getLearningObjectId() {
		return courseId;
	}

	public String getName() {
		return name;
	}

	/** The values of the session's dynamic attributes, by attribute id. */
	private final Map<String, String> sessionAttributeValues = new java.util.LinkedHashMap<String, String>();

	/**
	 * The live map, in insertion order; changes made through it change the item.
	 */
	public Map<String, String> getSessionAttributeValues() {
		return sessionAttributeValues;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(final String summary) {
		this.summary = summary;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(final String details) {
		this.details = details;
	}

	/** The text shown for the item's deadline. */
	public String getDeadlineText() {
		return deadlineText;
	}

	public void setDeadlineText(final String deadlineText) {
		this.deadlineText = deadlineText;
	}

	/** How the item fills its seats once it is full. */
	public WaitlistPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(final WaitlistPolicy policy) {
		this.policy = policy;
	}

	public WaitlistPolicy getWaitlistPolicy() {
		return policy;
	}

	public String getDisplayName() {
		return getTitle();
	}

	public EnrollmentStatus getStatus() {
		return status;
	}

	/** Gives the item another enrollment status. */
	public void setStatus(final EnrollmentStatus status) {
		this.status = status;
	}

	public EnrollmentStatus getEnrollmentStatus() {
		return status;
	}

	/** The requirements learners must meet for the item; an item has none of its own. */
	public List<SessionRequirement> getRequirements() {
		// An immutable empty list: callers can't add to it.
		return Collections.emptyList();
	}

	public boolean hasWaitlistedRequirement() {
		// Asks getRequirements() rather than a field, so an override's list is the one checked.
		// With the base empty list this is always false.
		for (final SessionRequirement requirement : getRequirements()) {
			if (requirement.isWaitlisted()) {
				return true;
			}
		}
		return false;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(final TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public Range<Timestamp> getDateRange() {
		return dateRange;
	}

	public void setDateRange(final Range<Timestamp> dateRange) {
		this.dateRange = dateRange;
	}

	/** The dates the item is shown in the catalog. */
	public Range<Timestamp> getVisibleRange() {
		return visibleRange;
	}

	public void setVisibleRange(final Range<Timestamp> visibleRange) {
		this.visibleRange = visibleRange;
	}

	/** The dates that count for the item now. */
	public Range<Timestamp> getCurrentDateRange() {
		// The same range as getDateRange.
		return getDateRange();
	}

	/** The start of the item's dates; null where it has none. */
	public Timestamp getStartDate() {
		// Null both where there is no range and where the range has no start.
		return dateRange == null ? null : dateRange.start.orNull();
	}

	/** The item's dates, from start to end. */
	public Range<Timestamp> getBounds() {
		// Never null: no dates means open at both ends. Returns the item's own range object, not a
		// copy.
		return dateRange == null ? Range.<Timestamp>unbounded() : dateRange;
	}

	/** The number of learners enrolled in the item, as loaded with it. */
	private int enrolledCount;

	public int getEnrolledCount() {
		return enrolledCount;
	}

	public void setEnrolledCount(final int enrolledCount) {
		this.enrolledCount = enrolledCount;
	}

	/** Stores the item's own fields in the course_sessions table, the state under its session code. */
	protected void saveBase(final ContextManager ctx, final Connection connection) throws SQLException {
		// Closes only the statement; the connection, and any commit, stay with the caller.
		try (PreparedStatement ps = connection.prepareStatement(SAVE_BASE)) {
			ps.setString(1, id);
			ps.setString(2, courseId);
			ps.setString(3, code);
			ps.setString(4, name);
			// Stored as the zone's ID, for example "America/New_York"; no zone stores NULL.
			ps.setString(5, timeZone == null ? null : timeZone.getID());
			// A null status is saved as ACTIVE. The status is matched to PromptMode by constant
			// name, so every EnrollmentStatus name needs a PromptMode constant of the same name,
			// or valueOf throws IllegalArgumentException. The column gets that mode's code.
			ps.setInt(6, PromptMode.valueOf((status == null ? EnrollmentStatus.ACTIVE : status).name()).getCode());
			ps.executeUpdate();
		}
	}

	// ------------------------------------------------------------------ saving, copying and logging (the catalog editor)

	/** The language bundles of an item: its primary one and all of them. */
	public static class Localization {

		private final LearningObject primaryBundle;
		private final List<LearningObject> languageBundles;

		public Localization(final LearningObject primaryBundle, final List<LearningObject> languageBundles) {
			this.primaryBundle = primaryBundle;
			this.languageBundles = languageBundles;
		}

		public LearningObject getPrimaryBundle() {
			return primaryBundle;
		}

		public List<LearningObject> getLanguageBundles() {
			return languageBundles;
		}
	}

	private ESignature2 signature;
	private Localization localization;
	/**
	 * A new item keeps its own settings until told otherwise.
	 */
	private SettingSource settingSource = SettingSource.USE_OWN_SETTING;

	/** The signature of the last change of the item. */
	public ESignature2 getSignature() {
		return signature;
	}

	public void setSignature(final ESignature2 signature) {
		this.signature = signature;
	}

	/** The item's language bundles; null where the item has none loaded. */
	public Localization getLocalization() {
		return localization;
	}

	public void setLocalization(final Localization localization) {
		this.localization = localization;
	}

	/** The language tag of the item's primary language bundle; null where it has none loaded. */
	public String getLocale() {
		// Null where nothing is loaded or the loaded localization has no primary bundle.
		return localization == null || localization.getPrimaryBundle() == null ? null : localization.getPrimaryBundle().getLocaleTag();
	}

	/** Whether the item keeps its own settings or takes those of its module. */
	public SettingSource getSettingSource() {
		return settingSource;
	}

	public void setSettingSource(final SettingSource settingSource) {
		this.settingSource = settingSource;
	}

	/** The code of the item's type. */
	public String getTypeCode() {
		// "LEARNING_OBJECT" unless getObjectType is overridden.
		return getObjectType().name();
	}

	/** The key of the item as a permission object: its course and its code. */
	public String getObjectId() {
		return com.lorlator.appl.catalog.key.KeyBuilder.build(getLearningObjectId(), getCode());
	}

	public ObjectType getObjectType() {
		return ObjectType.LEARNING_OBJECT;
	}

	/** The kind of session the item is. */
	public Module getSessionType() {
		return Module.ITEM;
	}

	/** The title shown for the item: the bundle's name where one is given, else its own title. */
	public String getLocalizedTitle(final CalendarFactory calendar, final Locale locale, final Formatter formatter,
			final LearningObject bean) {
		// With a bundle, its localized name is returned even where that is null; the item's title
		// is used only when there is no bundle.
		return bean == null ? getTitle() : bean.getLocalizedName();
	}

	/** Saves the item with its language bundles; the signature is the one the change was made under. */
	protected void saveWithBundles(final Connection connection, final RequestContext rctx, final ESignatureInfo signature,
			final String points, final ContextManager ctx) {
		try {
			saveBase(ctx, connection);
		} catch (SQLException e) {
			// The SQLException is wrapped unchecked with its cause kept, so callers need not
			// declare it.
			throw new IllegalStateException(e);
		}
	}

	/** Stores the item's details. */
	protected void saveDetails(final Connection connection, final RequestContext rctx) {
		// Touches no row until saveBase has inserted the item's row; an UPDATE that matches
		// nothing succeeds silently.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE course_sessions SET details = ? WHERE session_id = ?")) {
			ps.setString(1, details);
			ps.setString(2, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the given attribute values of the item (by name); with none given there is nothing to store. */
	protected void saveAttributes(final ContextManager ctx, final Connection connection, final RequestContext rctx,
			final Map<String, String> values, final boolean replace) {
		// The null check comes before the delete, so a null map with replace set keeps every
		// stored value. An empty map with replace set deletes them all and stores none.
		if (values == null) {
			return;
		}
		// Deleting first drops attributes missing from values. Without replace they stay, and only
		// the given names are overwritten.
		if (replace) {
			new com.lorlator.dao.appl.catalog.AttributeDao(connection).delete(id, courseId);
		}
		// REPLACE INTO overwrites a row with the same unique key instead of failing on it. Each
		// entry is run on its own, not batched.
		try (PreparedStatement ps = connection.prepareStatement("REPLACE INTO catalog_attribute_value"
				+ " (item_id, course_id, attribute_name, attribute_value) VALUES (?, ?, ?, ?)")) {
			for (Map.Entry<String, String> value : values.entrySet()) {
				ps.setString(1, id);
				ps.setString(2, courseId);
				ps.setString(3, value.getKey());
				ps.setString(4, value.getValue());
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fills in what the bundles lack before they are stored. */
	protected void prepareBundles(final List<LearningObject> bundles) {
	}

	/** Gives the bundles the item's title where they have none. */
	protected void applyBundleDefaults(final List<LearningObject> bundles) {
		// Only null titles are filled, and an empty title is kept. An item with a null title
		// leaves them null.
		for (LearningObject bundle : bundles) {
			if (bundle.getTitle() == null) {
				bundle.setTitle(getTitle());
			}
		}
	}

	/** Lets the charge checker check the item. */
	public void accept(final ChargeChecker visitor) throws ConstraintViolationException {
	}

	/** Stores the changes made to the item since the original was loaded; returns the original. */
	public CourseItem persistChanges(final ContextManager c, final ContextSettings cfg, final Course course, final Connection con,
			final RequestContext rc, final String module, final CourseItem original, final TranscriptSource transcript) {
		try {
			saveBase(c, con);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Returns the original passed in, not this item.
		return original;
	}

	/** Tells the item's learners that it changed. */
	public void notifyLearners(final Connection con, final Course course) {
	}

	/** Copies the item's own fields to the copy. */
	protected void copyFieldsTo(final ContextManager ctx, final CopyContext context, final CourseItem item, final String tagCode,
			final long copiesCount, final boolean copyTags, final boolean clone) {
	}

	/** Copies the item's requirements to the copy. */
	protected void copyRequirementsTo(final ContextManager ctx, final CopyContext context, final CourseItem item, final boolean clone) {
	}

	/** Logs the change of the item against the original into the transcript log. */
	protected void logChanges(final TranscriptDao dao, final CourseItem item) {
	}

	/** The criteria of the certifications the item's linked courses count for, by course id. */
	protected Map<String, Criteria> collectLinkedCourses(final ContextManager appContext, final Connection connection,
			final Collection<LinkedCourse> certificationCourses) {
		return Collections.emptyMap();
	}

	// ------------------------------------------------------------------ charges (the charge checker)

	private String moduleCode;
	/**
	 * A new item is NO_CHARGE until set.
	 */
	private ChargeType chargeType = ChargeType.NO_CHARGE;
	private Fee itemFee = new Fee(0, null);
	private Fee itemAdditionalFee = new Fee(0, null);
	private boolean paid;
	private boolean removed;
	private boolean selected;
	private List<com.lorlator.appl.enrollment.CourseItem> prerequisites;

	/** The code of the module the item was loaded through; null where it was loaded on its own. */
	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(final String moduleCode) {
		this.moduleCode = moduleCode;
	}

	/** How the item is charged for, as set on it (USE_MODULE_SETTING: as its module is). */
	/** The charges learners can take with the item, by charge id. */
	private final java.util.Map<String, com.lorlator.appl.catalog.charges.ChargeItem> charges = new java.util.LinkedHashMap<String, com.lorlator.appl.catalog.charges.ChargeItem>();

	/**
	 * The live map, in insertion order; callers change the item's charges through it.
	 */
	public java.util.Map<String, com.lorlator.appl.catalog.charges.ChargeItem> getCharges() {
		return charges;
	}

	/** The approval path enrollments in the item wait on; null: the default one. */
	private String approvalPath;

	public String getApprovalPath() {
		return approvalPath;
	}

	public void setApprovalPath(final String approvalPath) {
		this.approvalPath = approvalPath;
	}

	public ChargeType getChargeType() {
		return chargeType;
	}

	public void setChargeType(final ChargeType chargeType) {
		this.chargeType = chargeType;
	}

	/** The item's own fee and additional fee, as set on it. */
	public Fee getItemFee() {
		return itemFee;
	}

	public Fee getItemAdditionalFee() {
		return itemAdditionalFee;
	}

	/**
	 * Both fees are set together; pass the current one to keep it.
	 */
	public void setItemFees(final Fee itemFee, final Fee itemAdditionalFee) {
		this.itemFee = itemFee;
		this.itemAdditionalFee = itemAdditionalFee;
	}

	/** How the item is charged for as stored; an item that takes its module's setting is charged as its module. */
	public ChargeType resolveChargeType(final ContextManager context, final Connection connection) {
		final ChargeType stored = Fee.loadChargeType(connection, id, courseId);
		// Resolved one level only. A module that itself says USE_MODULE_SETTING is returned as it
		// is, and with no module code or no module found, the stored USE_MODULE_SETTING comes back
		// unchanged. This reads the stored value, not the chargeType field.
		if (stored == ChargeType.USE_MODULE_SETTING && moduleCode != null) {
			final Enrollment module = Enrollment.findModule(connection, moduleCode);
			return module == null ? stored : module.getChargeType();
		}
		return stored;
	}

	/** The item's stored fee. */
	public Fee getFee(final ContextManager context, final Connection connection) {
		// The last argument is false here and true for the additional fee.
		return Fee.load(connection, id, courseId, false);
	}

	/** The item's stored additional fee. */
	public Fee getAdditionalFee(final ContextManager context, final Connection connection) {
		return Fee.load(connection, id, courseId, true);
	}

	/** Whether the registration charge of the item is paid. */
	public boolean isPaid() {
		return paid;
	}

	public void setPaid(final boolean paid) {
		this.paid = paid;
	}

	/** Whether the item was taken out of its module. */
	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(final boolean removed) {
		this.removed = removed;
	}

	/** Whether the learner chose the item of its module. */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	/** The items to be taken before this one; null where it has none. */
	public List<com.lorlator.appl.enrollment.CourseItem> getPrerequisites() {
		return prerequisites;
	}

	public void setPrerequisites(final List<com.lorlator.appl.enrollment.CourseItem> prerequisites) {
		this.prerequisites = prerequisites;
	}

	/** The enrollment a roster entry bound to the item (allocation.EnrollmentHolder); null until one is bound. */
	private Enrollment boundEnrollment;

	/** Binds the enrollment of the roster entry that holds the item. */
	public void bindEnrollment(final Enrollment enrollment) {
		// Replaces any enrollment bound before.
		this.boundEnrollment = enrollment;
	}

	/** The key the item's instructors are listed under: the course id and the item's id. */
	public com.lorlator.tx.instructor.EnrollmentKey getInstructorKey() {
		return new com.lorlator.tx.instructor.EnrollmentKey(courseId, id);
	}

	private Boolean flag;

	/** The flag the item's stored state gives it (whether it is closed), where it was built from one. */
	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(final Boolean flag) {
		this.flag = flag;
	}

	/** The learning type of the item: its session type. */
	public Module getType() {
		return getSessionType();
	}

	/** The key of the item's seats in the allocation (SlotAllocator): the course id and the item's id. */
	public com.lorlator.tx.instructor.EnrollmentKey getSessionKey() {
		// Built anew on each call, with the same values as getInstructorKey.
		return new com.lorlator.tx.instructor.EnrollmentKey(courseId, id);
	}

	/** Whether the item can be taken at all: it has not been removed. */
	public boolean isAvailable() {
		// Only the removed flag counts; dates and status are not looked at.
		return !isRemoved();
	}

	/** The period users may register in; an item without one of its own is open at both ends. */
	public Range<Timestamp> getRegistrationRange() {
		// A new range on each call, open at both ends (null start and end).
		return new Range<Timestamp>(null, null);
	}

	/** The window in which the item takes enrollments: its registration period. */
	public Range<Timestamp> getWindow() {
		return getRegistrationRange();
	}

	/** The date by which the item must be paid for; none unless a session sets one. */
	public Timestamp getPaymentDeadline() {
		return null;
	}

	/** How often the item was rolled over to a later date; none unless a session counts them. */
	public int getRolloverCount() {
		return 0;
	}

	/** The administrators (instructors) of the item's course, by name, as table course_instructors lists them. */
	public List<com.lorlator.appl.user.name.UserName> getAdministrators(final Connection connection) {
		final List<com.lorlator.appl.user.name.UserName> names = new java.util.ArrayList<com.lorlator.appl.user.name.UserName>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT user_id FROM course_instructors WHERE course_id = ? ORDER BY user_id")) {
			ps.setString(1, courseId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final com.lorlator.appl.user.name.UserName name = com.lorlator.appl.user.name.UserName.find(connection, rs.getString(1));
					if (name != null) {
						names.add(name);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return names;
	}

	/**
	 * A deadline of an item as the server's time: for a scheduled item, which gives its dates as
	 * wall-clock times of its own time zone, moved out of that zone; others keep it as given.
	 */
	public static Timestamp adjustDeadline(final Timestamp deadline, final Module type, final String timeZoneId) {
		// Returned unchanged when any argument is null or the type is not scheduled.
		if (deadline == null || timeZoneId == null || type == null || !type.isScheduled()) {
			return deadline;
		}
		// TimeZone.getTimeZone reads an unknown id as GMT rather than failing.
		return com.lorlator.hierarchy.Clock.toLocal(deadline, TimeZone.getTimeZone(timeZoneId));
	}

	/** The deadline the item attaches to its learners' records; none unless a session sets one. */
	public com.lorlator.appl.Attachment getAttachment() {
		return com.lorlator.appl.Attachment.DO_NOT_ENFORCE_DEADLINE;
	}

	/** The deadline of the item: the end of its dates; null where it has none. */
	public Timestamp getDeadline() {
		// Null both where there is no range and where the range has no end.
		return dateRange == null ? null : dateRange.end.orNull();
	}

	/**
	 * A date of a course as the wall-clock time of the given zone, for a course that lasts the given
	 * time (in milliseconds); the date as given where there is no zone.
	 */
	public static Timestamp toLocalDate(final Timestamp date, final long duration, final TimeZone zone) {
		// Unchanged where the date or the zone is null.
		if (date == null || zone == null) {
			return date;
		}
		return com.lorlator.hierarchy.Clock.toLocal(date, zone);
	}

	/** The learning objects (language bundles) of the item. */
	private final List<com.lorlator.dao.binding.LearningObject> learningObjects = new java.util.ArrayList<com.lorlator.dao.binding.LearningObject>();

	public void addLearningObjects(final List<com.lorlator.dao.binding.LearningObject> objects) {
		// Appends, keeping duplicates; a null list throws NullPointerException.
		learningObjects.addAll(objects);
	}
}
