/*
 * Represents a course session as a CourseItem that holds its own dates, capacity, credit limits,
 * flags, note and deadline, plus an ordered list of SessionRequirement objects. Saving runs
 * persistChanges, then saveSession, which calls saveBase and syncRequirements; syncRequirements
 * diffs the current requirements against the original item's list, or against the stored list, and
 * rewrites them only when changesFrom reports a change. Every method that changes the requirement
 * list sets requirementsChanged, except loadRequirements and direct edits through getRequirements.
 * deleteSessionData clears one session from many stores in a fixed order. The title formatters
 * join title, deadline text and a localized date range, taking some literal pieces from
 * decryptString.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Objects;
import com.lorlator.appl.ChargeChecker;
import com.lorlator.appl.CompletionAction;
import com.lorlator.appl.ConstraintViolationException;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.SessionDeleter;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.cache.EnrollmentCache;
import com.lorlator.appl.catalog.CatalogLinkRemover;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.certification.Criteria;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.LinkedCourse;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignatureInfo;
import com.lorlator.appl.handler.DataCleaner;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.session.data.SessionDataRemover;
import com.lorlator.appl.setting.SettingSource;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CopyContext;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.coupon.CouponResolver;
import com.lorlator.dao.appl.AppMultimapDao;
import com.lorlator.dao.appl.catalog.AttributeDao;
import com.lorlator.dao.appl.catalog.CatalogSessionDao;
import com.lorlator.dao.appl.catalog.link.CatalogEntryDao;
import com.lorlator.dao.appl.course.CourseAccess;
import com.lorlator.dao.appl.course.CourseEnrollmentDao;
import com.lorlator.dao.appl.course.CourseModuleDao;
import com.lorlator.dao.appl.course.CourseSessionDao;
import com.lorlator.dao.appl.course.SessionRequirementDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.session.SessionDetailDao;
import com.lorlator.dao.appl.session.SessionLinkDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.format.Formatter;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.DataAccess;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Range;
import com.lorlator.util.BooleanStrings;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * A CourseItem whose identity is the pair of learning object id and session code; getObjectId,
 * permissions and the search index all build their key from that pair with KeyBuilder.build.
 */
public class CourseSession extends CourseItem implements Cloneable {

    private static final long serialVersionUID = 1L;

    public static final String EMPTY_NAME = "";
    public static final String EMPTY_DESCRIPTION = "";
    public static final String EMPTY_CODE = "";
    public static final String EMPTY_TYPE = "";
    /**
     * The criteria for this session.
     */
    private final List<SessionRequirement> requirements = new ArrayList<>();

    /**
     * Null or blank means getTitle falls back to the session code and stores it here, so the
     * fallback happens on the first read.
     */
    private String title = null;

    /**
     * The start-date for this session.
     */
    private Timestamp startDate = null;

    /**
     * The end-date for this session.
     */
    private Timestamp endDate = null;

    /**
     * Stored as given; neither this setter nor isFull checks the value, and full is set on its
     * own.
     */
    private int capacity = 0;

    private boolean full = false;

    private boolean visible = true;

    /**
     * Kept at zero or above by setRequiredCredits and compared against the summed optional credits
     * in checkCredits.
     */
    private float requiredCredits = 0.0F;

    /**
     * Clamped the same way as requiredCredits by setMaxCredits; nothing else in this class reads
     * it.
     */
    private float maxCredits = 0.0F;

    /**
     * When true, checkCredits adds each qualifying requirement's declared credits without looking
     * up any enrollment.
     */
    private boolean hidden = false;

    private boolean locked = false;

    /**
     * The Description for the course session.
     */
    private String description;

    /**
     * Price for a session.
     */
    private float price;

    private boolean enabled = false;

    private boolean archived = false;

    private boolean notifiable = false;

    private boolean printable = false;

    /**
     * The constructor replaces this default with ItemChecker.DEFAULT_ACTION, so new sessions start
     * with that action.
     */
    private CompletionAction action = CompletionAction.DO_NOTHING;

    private boolean requiresApproval = false;

    /**
     * setNote turns null into an empty string, so getNote never returns null once the constructor
     * has run.
     */
    private String note = "";

    private Timestamp deadline;

    private String displayName;

    /**
     * isUseDefault returns true regardless of this field while the setting source is
     * USE_MODULE_SETTING.
     */
    private boolean useDefault = true;

    /**
     * Assigned at the end of the static initializer to a new ItemComparator.
     */
    public static final Comparator<CourseSession> SESSION_COMPARATOR;

    /**
     * The id is passed to the superclass as both its second and third argument; the action is set
     * to ItemChecker.DEFAULT_ACTION and the note to an empty string.
     */
    public CourseSession(final String id,
            final String parentId,
            final EnrollmentStatus status) {
        super(parentId, id, id, status);
        hidden = false;
        setAction(ItemChecker.DEFAULT_ACTION);
        setNote("");
    }

    /**
     * Retrieves the criteria with the given key.
     *
     * @param code
     *            the course id of the criterion being searched.
     * @return the criterion
     */

    public SessionRequirement findRequirement(
            final String code) {
        // Linear scan that returns the first requirement whose course id equals code, or null if
        // none does; a null code throws NullPointerException because code.equals is called on it.
        for (final SessionRequirement criterion : requirements) {
            if (code.equals(criterion.getCourseId())) {
                return criterion;
            }
        }
        return null;
    }

    /**
     * No duplicate check, so adding a requirement with the same course id twice keeps both
     * entries.
     */
    public final void addRequirement(
            final SessionRequirement dp) {
        requirementsChanged = true;
        requirements.add(dp);
    }

    /**
     * Appends every element in order; a null list throws from addAll before the list changes,
     * although the flag is already set.
     */
    public void addRequirements(
            final List<SessionRequirement> dps) {
        requirementsChanged = true;
        requirements.addAll(dps);
    }

    /**
     * Removes the requirement with the given course id. Has no effect if such a
     * requirement does not exist.
     *
     * @param code
     *            course id of the requirement being removed.
     * @return true if a requirement was removed.
     */
    public final boolean removeRequirement(
            final String code) {
        // The flag is set even when nothing matches; in that case findRequirement returns null and
        // remove(null) returns false unless the list holds a null element.
        requirementsChanged = true;
        return requirements.remove(findRequirement(code));
    }

    @Override
    public List<SessionRequirement> getRequirements() {
        // Returns the backing list itself, not a copy.
        return requirements;
    }

    public final void clearRequirements() {
        // Marks the list changed so the next save compares it against the original and rewrites
        // the stored requirements.
        requirementsChanged = true;
        requirements.clear();
    }

    /**
     * @return locked
     */
    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * @param l
     *            locked to set
     */
    public final void setLocked(
            final boolean l) {
        this.locked = l;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(
            final boolean performedChange) {
        this.visible = performedChange;
    }

    public final int getCapacity() {
        return capacity;
    }

    public final void setCapacity(
            final int performedChange) {
        this.capacity = performedChange;
    }

    /**
     * @param full
     */
    public final void setFull(
            final boolean full) {
        this.full = full;
    }

    public final boolean isFull() {
        return full;
    }

    /**
     * Checks to see if the waitlist policy is WAITLIST_ALL_LEARNERS.
     */
    public final boolean isWaitlistAllLearners() {
        // Compares by identity against the enum constant, so a null policy yields false.
        return getPolicy() == WaitlistPolicy.WAITLIST_ALL_LEARNERS;
    }

    @Override
    protected final void saveWithBundles(final Connection connection,
            final RequestContext rctx, final ESignatureInfo signature,
            final String points, final ContextManager ctx) {
        // The signature check runs before any DAO write. The session row, details and attributes
        // follow, and the localized bundles come after them.
        ESignature.verify(signature, getSignature());
        CourseSessionDao.save(connection, this);
        saveDetails(connection, rctx);
        saveAttributes(ctx, connection, rctx, null, false);

        if (getLocalization() != null) {
            // Every language bundle is prepared and saved, not only the primary one as in
            // persistChanges.
            prepareBundles(getLocalization().getLanguageBundles());
            for (LearningObject localizedTitle : getLocalization().getLanguageBundles()) {
                CourseSessionDao.saveBundle(connection, this, localizedTitle);
            }
            // Permissions are saved only when localization is present and points is non-null,
            // because this check sits inside the localization branch.
            if (points != null) {
                // save permissions
                PermissionChecker.savePermissions(connection, KeyBuilder.build(getLearningObjectId(),
                        getCode()), ObjectType.LO_SESSION, points);
            }
        }

    }


    public static final void deleteSessionData(SessionDeleter deleter,
                                               Connection con, DataCleaner source, String id,
                                               String courseId, DataAccess dataAccess, ContextManager ctx) {
        // The deleter is prepared and begun before any row is removed.
        deleter.prepare();
        deleter.begin();
        CatalogLinkRemover.remove(con, id, courseId);
        Enrollment.deleteEnrollments(con, id, courseId);
        Enrollment.deleteLinks(con, id, courseId);
        new AppMultimapDao(con).delete(id, courseId);
        CourseEnrollmentDao.delete(con, id, courseId);
        source.removeSession(con, id, courseId);
        ItemChecker.deleteSessionItems(deleter, con, id, courseId, null,
                dataAccess);
        CourseAccess dao = new CourseAccess(con, ctx);
        dao.delete(id, courseId, (String) null);
        new CatalogEntryDao(con).delete(id, courseId);
        CourseSessionDao.delete(con, id, courseId);
        CouponResolver.delete(con, id, courseId);
        new AttributeDao(con).delete(id, courseId);
        new CourseModuleDao(con).delete(id, courseId);
        new CatalogSessionDao(con).delete(id, courseId);
        // Pool node ids must be read here, before PoolNodeDao.delete removes those rows below, so
        // the search index entries for them can still be removed afterwards.
        List<Integer> poolNodeIds = PoolNodeDao.findPoolNodeIds(con, id, courseId);
        SessionDataRemover.delete(con, id, courseId);
        PoolNodeDao.delete(con, id, courseId);
        new SessionLinkDao(con).delete(id, courseId);
        new SessionDetailDao(con).delete(id, courseId);
        // The search index is updated only when the cleaner has a search context; otherwise only
        // stored rows are removed.
        if (source.getSearchContext() != null) {
            for (int poolNodeId : poolNodeIds) {
                source.getSearchContext().indexes.getPoolNodeIndex().remove(poolNodeId);
            }
            source.getSearchContext()
                    .indexes
                    .getObjectIndex()
                    .remove(IndexType.LO_SESSION,
                            KeyBuilder.build(id, courseId));
        }
        // Permissions are removed under the same session key for two object types, LO_SESSION and
        // LEARNING_OBJECT.
        PermissionChecker.deletePermissions(new PermissionDao(con), KeyBuilder.build(id,
                courseId), ObjectType.LO_SESSION);
        PermissionChecker.deletePermissions(new PermissionDao(con), KeyBuilder.build(id,
                courseId), ObjectType.LEARNING_OBJECT);
        // Localized bundles are the last rows removed for the session.
        CourseSessionDao.deleteBundles(con, id, courseId);
    }

    @Override
    public void accept(ChargeChecker visitor)
            throws ConstraintViolationException {
        // Double dispatch: the charge checker gets this session through its registration check and
        // may throw ConstraintViolationException.
        visitor.checkRegistration(this);
    }

    /**
     * @param originalSessionRequirements
     *            the requirements coming from another session
     * @return the union of the changes that were made
     */
    private EnumSet<ChangeType> changesFrom(
            final List<SessionRequirement> originalSessionRequirements) {
        // Builds the set of change kinds between the old requirements and the current ones. A null
        // old list yields an empty set, so syncRequirements writes nothing.
        EnumSet<ChangeType> changes = EnumSet.noneOf(ChangeType.class);
        if (originalSessionRequirements != null) {
            // Old requirements are keyed by themselves, so matching a current requirement to an
            // old one relies on SessionRequirement's equals and hashCode.
            Map<SessionRequirement, SessionRequirement> olds = new HashMap<>(
                    originalSessionRequirements.size());

            for (SessionRequirement dp : originalSessionRequirements) {
                olds.put(dp, dp);
            }

            // A shorter current list means something was removed. For example, old {A,B} and
            // current {A} add DELETED. For old {A,B} and current {A,C}, the sizes match, so C
            // alone adds ADDED.
            if (olds.size() > getRequirements().size()) {
                changes.add(ChangeType.DELETED);
            }
            for (SessionRequirement newDP : getRequirements()) {
                // A requirement flagged as deleted counts as DELETED and is not looked up among
                // the old ones.
                if (newDP.isDeleted()) {
                    changes.add(ChangeType.DELETED);
                } else {
                    SessionRequirement oldDP = olds.get(newDP);
                    // No old match means a new requirement: ADDED, plus ADDED_AND_MANDATORY if it
                    // is mandatory.
                    if (oldDP == null) {
                        changes.add(ChangeType.ADDED);
                        if (newDP.isMandatory()) {
                            changes.add(ChangeType.ADDED_AND_MANDATORY);
                        }
                    } else {
                        // Only a change from optional to mandatory adds UPDATE_OF_MANDATORY;
                        // mandatory to optional adds OTHERS only if differsFrom reports it.
                        if (!oldDP.isMandatory() && newDP.isMandatory()) {
                            changes.add(ChangeType.UPDATE_OF_MANDATORY);
                        }
                        if (newDP.differsFrom(oldDP)) {
                            changes.add(ChangeType.OTHERS);
                        }
                    }
                }
            }
        }
        return changes;
    }

    @Override
    public final CourseItem persistChanges(final ContextManager c,
            final ContextSettings cfg, final Course course,
            final Connection con, final RequestContext rc,
            final String module, final CourseItem original,
            final TranscriptSource transcript) {
        try {
            // Requirements are synced before the session row is updated, with original serving as
            // the comparison source.
            saveSession(c, cfg, course, con, rc, module, original);
            CourseSessionDao.update(con, this, original);
            if (getLocalization() != null) {
                // The primary bundle is rewritten only for a new item or when title or details
                // differ; Guava's Objects.equal treats two nulls as equal.
                if (original == null
                        || !Objects.equal(original.getTitle(), getTitle())
                        || !Objects.equal(original.getDetails(),
                        getDetails())) {
                    // Only the primary bundle is prepared, defaulted and saved here, unlike
                    // saveWithBundles, which saves every language bundle.
                    List<LearningObject> languageBundles = Collections
                            .singletonList(getLocalization().getPrimaryBundle());
                    prepareBundles(languageBundles);
                    applyBundleDefaults(languageBundles);
                    CourseSessionDao.saveBundle(con, this, getLocalization().getPrimaryBundle());
                }
            }
            // Returns the original item passed in, not this session; any exception, checked or
            // not, is rethrown wrapped in RuntimeException.
            return original;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Saves a single CourseSession. Uses the entire CourseSession object to
     * persist data in database by calling methods from different classes.
     */

    public final void saveSession(final ContextManager c,
            final ContextSettings cfg, final Course course,
            final Connection con, final RequestContext rc,
            final String module, final CourseItem orCtx) {
        try {
            // Base data is saved first, then requirements are compared and rewritten; failures are
            // wrapped in RuntimeException.
            saveBase(c, con);
            syncRequirements(c, con, module, orCtx);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares the requirements with the original (or stored) ones and rewrites
     * them when anything changed.
     */
    public void syncRequirements(final ContextManager c,
                                 final Connection con, final String module, final CourseItem orCtx) {
        final List<SessionRequirement> old;
        // Without an original item, the stored requirements are loaded and used as the old list,
        // so the comparison is against the database.
        if (orCtx == null) {
            old = SessionRequirementDao.load(con, getLearningObjectId(),
                    getCode());
        } else {
            old = orCtx.getRequirements();
        }
        final EnumSet<ChangeType> changes = changesFrom(old);

        // Nothing is written when the two lists match by changesFrom's rules.
        if (!changes.isEmpty()) {
            clearLinks(con);
            // The mandatory requirement update runs only when a mandatory requirement was added or
            // an existing one became mandatory.
            if ((changes.contains(ChangeType.ADDED_AND_MANDATORY))
                    || (changes.contains(ChangeType.UPDATE_OF_MANDATORY))) {
                CourseSessionDao.updateMandatoryRequirements(con, getLearningObjectId(), getCode());
            }
        }
    }

    /**
     * Removes the stored links of this session and stores the current
     * requirements again.
     */
    private void clearLinks(final Connection con) {

        // Deletes this session's stored links and then reinserts the whole current list, so every
        // rewrite replaces rows rather than patching them.
        Enrollment.deleteLinks(con, getLearningObjectId(), getCode());

        insertRequirements(con);
    }

    /**
     * Stores all the requirements of this session.
     */
    private void insertRequirements(final Connection con) {
        // Passes the whole in-memory list together with the session's signature.
        new SessionRequirementDao(con).insert(getLearningObjectId(), getCode(),
                requirements, getSignature());
    }

    /**
     * Take all the requirements from the database into this session
     *
     * @param con
     */
    public final void loadRequirements(final Connection con) {
        // Appends the stored requirements to whatever the list already holds and does not set
        // requirementsChanged.
        requirements.addAll(SessionRequirementDao.load(con, getLearningObjectId(),
                getCode()));
    }

    /**
     * Get the start-date for this session.
     *
     * @return the start-date for this session
     */
    public final Timestamp getStartDate() {
        return startDate;
    }

    /**
     * Set the start-date for this session.
     *
     */
    public final void setStartDate(final Timestamp startDate) {
        this.startDate = startDate;
    }

    /**
     * Retrieve the start and end dates.
     *
     * @return start and end dates
     */
    @Override
    public final Range<Timestamp> getDateRange() {
        // Builds a new Range each call; either end may be null.
        return new Range<Timestamp>(startDate, endDate);
    }

    /**
     * @return the display name
     */
    @Override
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName
     *            the display name to set
     */
    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @param locale
     *            the locale
     * @param formatter
     *            the current formatter
     * @param bean
     *            the learning object to display, or null for the primary
     */
    @Override
    public final String getLocalizedTitle(final CalendarFactory calendar,
                                          final Locale locale, final Formatter formatter, LearningObject bean) {
        // A null bean uses displayName; otherwise the bean's localized name is used. The name is
        // formatted together with the type code and learning object id.
        String localizedName = ((bean == null) ? displayName : bean.getLocalizedName());
        return formatter.format(new ChoiceItem(localizedName, getTypeCode(),
                getLearningObjectId()));
    }

    @Override
    public final Module getSessionType() {
        // Always LIST; the title formatters pass this type to the date range formatting.
        return Module.LIST;
    }

    /**
     * Creates a requirement that holds only the course id, loads its other data through the
     * connection, then adds it, which sets requirementsChanged.
     */
    public final void addRequirementById(final Connection con, String courseId) {
        SessionRequirement requirement = new SessionRequirement();
        requirement.setCourseId(courseId);
        requirement.load(con);
        this.addRequirement(requirement);
    }

    /**
     * Get the credit-value required to complete this session.
     *
     * @return the amount of credit required
     */
    public float getRequiredCredits() {
        return requiredCredits;
    }

    /**
     * Set the credit-value required to complete this session.
     *
     * @param c
     *            the amount of credit required
     */
    public final void setRequiredCredits(
            final float c) {
        // Negative and zero inputs become 0.0: -2.5 is stored as 0.0, while 3.5 is stored
        // unchanged.
        float finalValue = (c <= 0.0F) ? 0.0F : c;
        this.requiredCredits = finalValue;
    }

    /**
     * Get the maximum credit-value of this session.
     *
     * @return the maximum amount of credit
     */
    public final float getMaxCredits() {
        return maxCredits;
    }

    /**
     * Set the maximum credit-value of this session.
     *
     * @param creditValue
     *            the maximum amount of credit
     */
    public final void setMaxCredits(
            final float creditValue) {
        // Same clamp as required credits: -1 is stored as 0.0, 10 as 10.
        float cvalue = (creditValue <= 0.0F) ? 0.0F : creditValue;
        this.maxCredits = cvalue;
    }

    @Override
    public final void notifyLearners(final Connection con, Course course) {
        // Delegates to the course's notifier with a true flag, a null argument and an empty set.
        course.getNotifier().send(con, course, true, null, Collections.emptySet());
    }

    public final Timestamp getEndDate() {
        return endDate;
    }

    public final void setEndDate(final Timestamp endDate) {
        this.endDate = endDate;
    }

    /**
     * Get the description of the session.
     *
     * @return the description of the session
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description of the session.
     *
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @return the price of session
     */
    public float getPrice() {
        return price;
    }

    /**
     * Set the price of the session.
     *
     */
    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    protected void copyFieldsTo(ContextManager ctx, CopyContext context, CourseItem item, String tagCode, long copiesCount, boolean copyTags, boolean clone) {
        // Casts the target to CourseSession, so any other CourseItem throws ClassCastException.
        // Description, price, enabled, archived, notifiable, printable, note, deadline,
        // displayName and useDefault are not copied here.
        CourseSession session = (CourseSession) item;
        session.setName(getName());
        session.setLabel(getLabel());
        session.setSummary(getSummary());
        session.endDate = endDate;
        session.locked = locked;
        session.full = full;
        session.capacity = capacity;
        session.requiredCredits = requiredCredits;
        session.hidden = hidden;
        session.maxCredits = maxCredits;
        session.startDate = startDate;
        session.visible = visible;
        session.setPolicy(getPolicy());
        // Reads the title through getTitle, so a blank source title is first filled with the
        // source's code, and the copy gets that code as its title.
        session.title = getTitle();
        session.setRequiresApproval(requiresApproval);
    }

    @Override
    protected final void copyRequirementsTo(ContextManager ctx, CopyContext context, CourseItem item, boolean clone) {
        CourseSession session = (CourseSession) item;
        // The target's list is cleared, and the source's requirement objects themselves are
        // re-pointed to the target's id and code and added, so both sessions share those
        // instances.
        session.clearRequirements();
        for (SessionRequirement requirement : getRequirements()) {
            requirement.setLearningObjectId(session.getLearningObjectId());
            requirement.setSessionCode(session.getCode());
            session.addRequirement(requirement);
        }
        session.action = getAction();
        // The visible flag comes from the copy context, not from the source session.
        session.setVisible(context.visible);
    }

    @Override
    public String getTitle() {
        // Lazy fallback: with title null and code "S1", the first call stores "S1" as the title,
        // so later blank checks on the field see it as set.
        if (StringUtils.isBlank(title)) {
            title = getCode();
        }
        return title;
    }

    @Override
    public boolean setTitle(String title) {
        // Accepts null or blank and always reports true; a later getTitle replaces a blank value
        // with the code.
        this.title = title;
        return true;
    }

    /**
     * Checks whether the optional requirements give enough credits.
     *
     * @return null when the credits of a requirement cannot be computed
     */
    public Boolean checkCredits(EnrollmentCache metrics, Connection con) {
        // Sums credits from optional requirements only. A requirement is skipped if it has no
        // credit type, if its credit type equals the value from decryptString, or if it is
        // mandatory.
        float creditsAccum = 0.0F;
        for (SessionRequirement requirement : requirements) {
            if (requirement.getCreditType() == null
                    || requirement.getCreditType().equals(decryptString(10095, -16376))
                    || requirement.isMandatory()) {
                continue;
            }
            // For hidden sessions the requirement's own credit value is counted directly, with no
            // enrollment lookup.
            if (isHidden()) {
                creditsAccum += requirement.getCredits();
                continue;
            }
            Enrollment enroll = metrics.findEnrollment(con, requirement.getCourseId());
            // A requirement the learner has no enrollment for adds nothing and does not fail the
            // check.
            if (enroll == null) {
                continue;
            }
            try {
                creditsAccum += SessionRequirement.creditsFor(enroll, requirement.getCreditType());
            } catch (IllegalArgumentException e) {
                // Any IllegalArgumentException from creditsFor makes the whole result null rather
                // than false.
                return null;
            }
        }
        // With requiredCredits 0 and nothing counted, 0 >= 0 gives true. A sum below the target is
        // passed to nearlyEqual with tolerance 0.0001.
        return creditsAccum >= requiredCredits
                || BooleanStrings.nearlyEqual(creditsAccum,
                requiredCredits,
                0.0001);
    }

    public final boolean isUseDefault() {
        // The module-setting source overrides the stored flag and forces true.
        if (getSettingSource() == SettingSource.USE_MODULE_SETTING) {
            return true;
        }
        return useDefault;
    }

    public final void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    @Override
    public String toString() {
        // Joins id and code with no separator; for example "LO1" and "S1" give "LO1S1". The
        // appended empty strings change nothing.
        return (getLearningObjectId() + "" + getCode() + "");
    }

    public final String formatTitle(final ResourceBundle translations,
            final TimeZone tz) {
        final String displayName;
        // Reads the field directly rather than getTitle, so a blank title stays an empty name
        // instead of becoming the code.
        if (StringUtils.isBlank(title)) {
            displayName = "";
        } else {
            displayName = title;
        }
        return formatDates(translations, tz, displayName, getStartDate(),
                getEndDate(), getSessionType(), getTimeZone());
    }

    public final String formatFullTitle(final ResourceBundle translations,
            final TimeZone tz) {
        final String displayName;
        final StringBuilder fullName = new StringBuilder();
        // A blank title uses the deadline text as the name, so the deadline text appears twice,
        // once before and once after the piece from decryptString.
        if (StringUtils.isBlank(title)) {
            displayName = getDeadlineText();
        } else {
            displayName = title;
        }
        fullName.append(displayName);
        fullName.append(decryptString(10092, -19310));
        fullName.append(getDeadlineText());
        fullName.append("");
        final String fullName2 = fullName.toString();
        return formatDates(translations, tz, fullName2, getStartDate(),
                getEndDate(), getSessionType(), getTimeZone());
    }

    public static String formatSession(final ResourceBundle translations,
            final TimeZone tz, final CourseSession session) {
        // Uses getTitle, which fills a blank title with the code, so the deadline fallback below
        // applies only when the code is blank too.
        final String title = session.getTitle();
        final String startDate = session.getDeadlineText();
        String displayName;
        final StringBuilder fullName = new StringBuilder();
        if (StringUtils.isBlank(title)) {
            displayName = startDate;
        } else {
            displayName = title;
        }
        fullName.append(displayName);
        fullName.append(decryptString(10092, -19310));
        fullName.append(startDate);
        fullName.append("");
        final String fullName2 = fullName.toString();
        return formatDates(translations, tz, fullName2,
                session.getStartDate(), session.getEndDate(),
                session.getSessionType(), session.getTimeZone());
    }

    private static String formatDates(final ResourceBundle translations,
            final TimeZone tz, final String displayName,
            Timestamp startDate, Timestamp endDate,
            final Module type, final TimeZone timeZone) {
        // The name is followed by a piece from decryptString, then either a translated text or the
        // formatted date range.
        final StringBuilder fullName = new StringBuilder();
        fullName.append(displayName + decryptString(10094, 7599));
        String collectionNameDates;
        // Only the start date decides the branch; a null start uses a resource bundle entry, which
        // throws MissingResourceException if the bundle lacks that key.
        if (EKPDate.isNull(startDate)) {
            collectionNameDates = translations.getString(decryptString(10093, 16059));

        } else {
            // Formats the range in the bundle's locale, using the session type, the session's time
            // zone and the viewer's time zone tz.
            String timeZoneRange = EKPDate.showNormalizedDateRange(
                    new Range<Timestamp>(startDate, endDate), translations.getLocale(), type,
                    timeZone, tz);
            collectionNameDates = timeZoneRange;
        }
        fullName.append(collectionNameDates);
        return fullName.toString();
    }

    /**
     * @return the hidden flag
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * @param hidden
     *            the hidden flag to set
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean hasWaitlistedRequirement() {
        // Returns true at the first waitlisted requirement; an empty list gives false.
        for (SessionRequirement requirement : getRequirements()) {
            if (requirement.isWaitlisted()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMandatoryRequirement() {
        // Returns true at the first mandatory requirement; an empty list gives false.
        for (SessionRequirement requirement : requirements) {
            if (requirement.isMandatory()) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean requiresPrompt(EnrollmentStatus status,
            String[] requirementIds) {
        // Prompting applies only to PROMPT_USER. With that status, a non-empty requirementIds
        // array or any session requirement gives true, while a null or empty array on a session
        // without requirements gives false.
        if (EnrollmentStatus.PROMPT_USER != status) {
            return false;

        }
        if (requirementIds != null && requirementIds.length > 0) {
            return true;

        }
        if (getRequirements() != null) {
            if (!getRequirements().isEmpty()) {
                return true;

            }
        }
        return false;
    }

    public boolean isAutoApprovable() {
        // Uses the session's own enrollment status rather than a parameter. Any requirement at
        // all, mandatory or not, blocks auto-approval.
        if (EnrollmentStatus.PROMPT_USER == getEnrollmentStatus()) {
            return false;

        }
        if (getRequirements() != null) {
            if (getRequirements().isEmpty()) {
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Range<Timestamp> getCurrentDateRange() {
        // Returns the visible range from the superclass, not the start and end dates held here.
        return getVisibleRange();
    }

    public CompletionAction getAction() {
        return action;
    }

    public void setAction(CompletionAction action) {
        this.action = action;
    }

    @Override
    public String getObjectId() {
        // Same key that deleteSessionData uses for permissions and the object index.
        return KeyBuilder.build(getLearningObjectId(), getCode());
    }

    @Override
    public ObjectType getObjectType() {
        // Matches the type under which permissions are saved in saveWithBundles and removed in
        // deleteSessionData.
        return ObjectType.LO_SESSION;
    }

    public boolean isNotifiable() {
        return notifiable;
    }

    public void setNotifiable(boolean notifiable) {
        this.notifiable = notifiable;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public boolean isRequiresApproval() {
        return requiresApproval;
    }

    public void setRequiresApproval(boolean requiresApproval) {
        this.requiresApproval = requiresApproval;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        // Stores an empty string for null, so callers of getNote need no null check.
        if (note == null) {
            this.note = "";
        } else {
            this.note = note;
        }
    }

    public Timestamp getDeadline() {
        return deadline;
    }

    public void setDeadline(Timestamp deadline) {
        this.deadline = deadline;
    }

    @Override
    protected void logChanges(TranscriptDao dao, CourseItem item) {
        // Logs a catalog editor entry when there is no previous item or when the start or end date
        // changed. The previous item is cast to CourseSession, and the superclass logging always
        // runs afterwards.
        if (item == null
                || !java.util.Objects.equals(getStartDate(),
                ((CourseSession) item).getStartDate())
                || !java.util.Objects.equals(getEndDate(),
                ((CourseSession) item).getEndDate())) {
            dao.log(getLearningObjectId(), getCode(),
                    TranscriptSource.CATALOG_EDITOR, getSignature());
        }
        super.logChanges(dao, item);

    }

    @Override
    protected Map<String, Criteria> collectLinkedCourses(
            ContextManager appContext, Connection connection,
            Collection<LinkedCourse> certificationCourses) {
        // Sessions contribute no linked courses, so this is always an empty map.
        return Collections.emptyMap();
    }

    /**
     * The static initializer sets this to null; decryptString reads encryptedStrings and
     * decryptCache instead.
     */
    private static String[] decodeTable;

    public static void setDecodeTable(String[] table) {
        decodeTable = table;
    }

    public static String[] getDecodeTable() {
        return decodeTable;
    }

    /**
     * Filled once by the static initializer; decryptString indexes it with the id derived from its
     * first argument.
     */
    private static final String[] encryptedStrings;
    /**
     * Same length as encryptedStrings; each entry is filled on the first request for that index
     * and reused afterwards.
     */
    private static final String[] decryptCache;

    // decrypts the stored string with the given id using a rolling key
    private static String decryptString(int c, int k) {
        // The id is XORed with a fixed mask and cut to 16 bits to form the index. It must fall
        // within the array bounds, or an ArrayIndexOutOfBoundsException follows.
        int code = c ^ 0x276d; code &= 0xFFFF;
        if(decryptCache[code] == null) {
            // The low byte of the stored string's first character selects one table key.
            char[] x = encryptedStrings[code].toCharArray(); int h;
            switch(x[0] & 0xFF) {
                case 0: h = 0xdb; break; case 1: h = 0x73; break;
                case 2: h = 0x9b; break; case 3: h = 0x49; break;
                case 4: h = 0x6b; break; case 5: h = 0x91; break;
                case 6: h = 0x75; break; case 7: h = 0x6f; break;
                case 8: h = 0x21; break; case 9: h = 0x4b; break;
                case 10: h = 0xb0; break; case 11: h = 0x31; break;
                case 12: h = 0xb1; break; case 13: h = 0xc7; break;
                case 14: h = 0x9f; break; case 15: h = 0x9d; break;
                case 16: h = 0xc3; break; case 17: h = 0x68; break;
                case 18: h = 0xc; break; case 19: h = 0x38; break;
                case 20: h = 0x28; break; case 21: h = 0x92; break;
                case 22: h = 0xda; break; case 23: h = 0x5c; break;
                case 24: h = 0xcf; break; case 25: h = 0x39; break;
                case 26: h = 0x94; break; case 27: h = 0xd4; break;
                case 28: h = 0x98; break; case 29: h = 0x26; break;
                case 30: h = 0xf9; break; case 31: h = 0xa8; break;
                case 32: h = 0x3c; break; case 33: h = 0x65; break;
                case 34: h = 0x11; break; case 35: h = 0x3d; break;
                case 36: h = 0xed; break; case 37: h = 0x55; break;
                case 38: h = 0xcc; break; case 39: h = 0xf3; break;
                case 40: h = 0x30; break; case 41: h = 0x4e; break;
                case 42: h = 0x2b; break; case 43: h = 0x2c; break;
                case 44: h = 0x18; break; case 45: h = 0x3e; break;
                case 46: h = 0x15; break; case 47: h = 0x78; break;
                case 48: h = 0x37; break; case 49: h = 0xa9; break;
                case 50: h = 0x3b; break; case 51: h = 0x8b; break;
                case 52: h = 0xd1; break; case 53: h = 0xb4; break;
                case 54: h = 0x7c; break; case 55: h = 0xa4; break;
                case 56: h = 0x44; break; case 57: h = 0x1c; break;
                case 58: h = 0xf5; break; case 59: h = 0xf2; break;
                case 60: h = 0x43; break; case 61: h = 0x03; break;
                case 62: h = 0xd9; break; case 63: h = 0x5b; break;
                case 64: h = 0x16; break; case 65: h = 0x1f; break;
                case 66: h = 0x42; break; case 67: h = 0x19; break;
                case 68: h = 0xa0; break; case 69: h = 0x02; break;
                case 70: h = 0x13; break; case 71: h = 0x2e; break;
                case 72: h = 0x53; break; case 73: h = 0xc6; break;
                case 74: h = 0x8f; break; case 75: h = 0xe2; break;
                case 76: h = 0x0b; break; case 77: h = 0xfd; break;
                case 78: h = 0x9e; break; case 79: h = 0xd7; break;
                case 80: h = 0x45; break; case 81: h = 0xcd; break;
                case 82: h = 0xee; break; case 83: h = 0x90; break;
                case 84: h = 0x33; break; case 85: h = 0x62; break;
                case 86: h = 0xc0; break; case 87: h = 0xf4; break;
                case 88: h = 0x64; break; case 89: h = 0x74; break;
                case 90: h = 0x70; break; case 91: h = 0x32; break;
                case 92: h = 0xa3; break; case 93: h = 0xcb; break;
                case 94: h = 0x9a; break; case 95: h = 0x1e; break;
                case 96: h = 0x54; break; case 97: h = 0x47; break;
                case 98: h = 0x61; break; case 99: h = 0x52; break;
                case 100: h = 0x72; break; case 101: h = 0x48; break;
                case 102: h = 0xe8; break; case 103: h = 0x7b; break;
                case 104: h = 0xbf; break; case 105: h = 0xac; break;
                case 106: h = 0xe3; break; case 107: h = 0xd0; break;
                case 108: h = 0x56; break; case 109: h = 0xdd; break;
                case 110: h = 0x41; break; case 111: h = 0x5a; break;
                case 112: h = 0xb8; break; case 113: h = 0x6e; break;
                case 114: h = 0xb6; break; case 115: h = 0x9c; break;
                case 116: h = 0xaf; break; case 117: h = 0x8e; break;
                case 118: h = 0x71; break; case 119: h = 0x5d; break;
                case 120: h = 0x10; break; case 121: h = 0x4a; break;
                case 122: h = 0xa7; break; case 123: h = 0xf6; break;
                case 124: h = 0x2a; break; case 125: h = 0x12; break;
                case 126: h = 0xa6; break; case 127: h = 0x4c; break;
                case 128: h = 0xd8; break; case 129: h = 0x67; break;
                case 130: h = 0xc8; break; case 131: h = 0x83; break;
                case 132: h = 0x07; break; case 133: h = 0x25; break;
                case 134: h = 0xa5; break; case 135: h = 0x1b; break;
                case 136: h = 0x4f; break; case 137: h = 0xf1; break;
                case 138: h = 0xa1; break; case 139: h = 0xba; break;
                case 140: h = 0x3a; break; case 141: h = 0xe4; break;
                case 142: h = 0x04; break; case 143: h = 0xeb; break;
                case 144: h = 0x8a; break; case 145: h = 0xb3; break;
                case 146: h = 0xf8; break; case 147: h = 0xb9; break;
                case 148: h = 0xbd; break; case 149: h = 0x51; break;
                case 150: h = 0x69; break; case 151: h = 0x29; break;
                case 152: h = 0x6a; break; case 153: h = 0x24; break;
                case 154: h = 0xdc; break; case 155: h = 0xfe; break;
                case 156: h = 0x7d; break; case 157: h = 0x0a; break;
                case 158: h = 0x96; break; case 159: h = 0x95; break;
                case 160: h = 0x5e; break; case 161: h = 0x08; break;
                case 162: h = 0x46; break; case 163: h = 0xd5; break;
                case 164: h = 0xad; break; case 165: h = 0x23; break;
                case 166: h = 0x22; break; case 167: h = 0x80; break;
                case 168: h = 0x8d; break; case 169: h = 0x09; break;
                case 170: h = 0x50; break; case 171: h = 0xec; break;
                case 172: h = 0xc1; break; case 173: h = 0xce; break;
                case 174: h = 0x60; break; case 175: h = 0x8c; break;
                case 176: h = 0xa2; break; case 177: h = 0x0f; break;
                case 178: h = 0x01; break; case 179: h = 0x35; break;
                case 180: h = 0xe5; break; case 181: h = 0xd6; break;
                case 182: h = 0xfc; break; case 183: h = 0x0e; break;
                case 184: h = 0x59; break; case 185: h = 0x85; break;
                case 186: h = 0xdf; break; case 187: h = 0x14; break;
                case 188: h = 0xbc; break; case 189: h = 0x2f; break;
                case 190: h = 0xe7; break; case 191: h = 0xf7; break;
                case 192: h = 0x99; break; case 193: h = 0x4d; break;
                case 194: h = 0x6d; break; case 195: h = 0xd3; break;
                case 196: h = 0x7e; break; case 197: h = 0x97; break;
                case 198: h = 0x06; break; case 199: h = 0x05; break;
                case 200: h = 0xe0; break; case 201: h = 0xc4; break;
                case 202: h = 0xea; break; case 203: h = 0x27; break;
                case 204: h = 0x87; break; case 205: h = 0x7f; break;
                case 206: h = 0xfb; break; case 207: h = 0x0d; break;
                case 208: h = 0xc9; break; case 209: h = 0xfa; break;
                case 210: h = 0x57; break; case 211: h = 0x3f; break;
                case 212: h = 0x89; break; case 213: h = 0x17; break;
                case 214: h = 0x86; break; case 215: h = 0x00; break;
                case 216: h = 0xde; break; case 217: h = 0x58; break;
                case 218: h = 0xff; break; case 219: h = 0xf0; break;
                case 220: h = 0x81; break; case 221: h = 0x40; break;
                case 222: h = 0xb2; break; case 223: h = 0x2d; break;
                case 224: h = 0xe9; break; case 225: h = 0x1a; break;
                case 226: h = 0x79; break; case 227: h = 0xc2; break;
                case 228: h = 0xc5; break; case 229: h = 0xb5; break;
                case 230: h = 0x84; break; case 231: h = 0x6c; break;
                case 232: h = 0x36; break; case 233: h = 0x66; break;
                case 234: h = 0x20; break; case 235: h = 0xe1; break;
                case 236: h = 0x63; break; case 237: h = 0x34; break;
                case 238: h = 0xe6; break; case 239: h = 0xb7; break;
                case 240: h = 0x7a; break; case 241: h = 0x1d; break;
                case 242: h = 0xef; break; case 243: h = 0x5f; break;
                case 244: h = 0xbe; break; case 245: h = 0xab; break;
                case 246: h = 0x76; break; case 247: h = 0xbb; break;
                case 248: h = 0x82; break; case 249: h = 0x93; break;
                case 250: h = 0xaa; break; case 251: h = 0x88; break;
                case 252: h = 0xca; break; case 253: h = 0xd2; break;
                case 254: h = 0x77; break; default: h = 0xae; break;
            }
            // Two starting keys come from the low and high bytes of k, each minus the table key
            // and wrapped into the range 0 to 255.
            int tableKey = h;
            h = (k & 0xFF) - tableKey;
            if(h < 0) h += 256;
            int l = ((k & 0xFFFF) >>> 8) - tableKey;
            if(l < 0) l += 256;
            // Even and odd positions use separate keys. After each character is XORed, its key is
            // rotated right by three bits within eight bits and mixed with the result; for
            // example, key 0x01 rotates to 0x20.
            for(int i = 0; i < x.length; i++) {
                if((i & 0x1) == 0) { // even positions
                    x[i] ^= h;
                    h = (((h >>> 3) | (h << 5)) ^ x[i]) & 0xFF;
                } else { // odd positions
                    x[i] ^= l;
                    l = (((l >>> 3) | (l << 5)) ^ x[i]) & 0xFF;
                }
            }
            // The result is interned and cached, so later calls with the same index return the
            // same instance without recomputing.
            decryptCache[code] = new String(x).intern();
        }
        return decryptCache[code];
    }

    static {
        // Holds the decoded entries in the order they are produced; s counts how many have been
        // written.
        String[] strings = new String[4];
        int s = 0;
        setDecodeTable(null);
        String d = "";
        int o = "".length();
        int c = 21;
        int l = -1;
        int seed = 8;
        boolean lastBatch = false;
        while(true) {
            l++;
            // Takes the next chunk of c characters starting at l. The l++ at the top of the loop
            // steps past the length character read at the previous step.
            char[] q = d.substring(l, l + c).toCharArray();
            int k = 0;
            // each character is masked with the batch seed and a seven-step key
            do {
                // Each character is XORed with the batch seed and with one of seven keys chosen by
                // its position modulo 7.
                q[k] ^= seed ^ (k % 7 == 0 ? 0x13 : k % 7 == 1 ? 0xb0 : k % 7 == 2 ? 0x3f : k % 7 == 3 ? 0xec : k % 7 == 4 ? 0x88 : k % 7 == 5 ? 0x77 : 0x9b);
                k++;
            } while(k < q.length);
            strings[s++] = new String(q).intern();
            // While data remains after the chunk, the next character gives the next chunk's
            // length, and the loop continues.
            if((l += c) < o) {
                c = d.charAt(l);
                continue;
            }
            // The second batch ends the loop; after the first batch the variables are reset below
            // for the second.
            if(lastBatch) {
                break;
            }
            // The second batch starts with its own data, first length 3 and seed 238.
            d = "";
            o = "".length();
            c = 3;
            l = -1;
            seed = 238;
            lastBatch = true;
        }
        // The static finals are assigned only after both batches finish, with the cache sized to
        // match.
        encryptedStrings = strings;
        decryptCache = new String[4];
        SESSION_COMPARATOR = new ItemComparator();
    }
}
