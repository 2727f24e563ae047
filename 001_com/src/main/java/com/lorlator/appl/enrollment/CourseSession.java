package com.lorlator.appl.enrollment;

import com.google.common.base.Objects;
import com.google.common.base.Throwables;
import com.lorlator.appl.AppException;
import com.lorlator.appl.CatalogListener;
import com.lorlator.appl.CatalogVisitor;
import com.lorlator.appl.Completion;
import com.lorlator.appl.DeleteTracker;
import com.lorlator.appl.FailureAction;
import com.lorlator.appl.VisitException;
import com.lorlator.appl.assessment.condition.Condition;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.objects.ObjectIds;
import com.lorlator.appl.charge.ChargeMode;
import com.lorlator.appl.course.AttemptTracker;
import com.lorlator.appl.course.TranscriptRecord;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.ESignatureInfo;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.mapping.Mapping;
import com.lorlator.appl.model.RecordLinks;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.result.ResultPolicy;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.WaitlistPolicy;
import com.lorlator.appl.table.TableUtils;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.context.link.LinkHolder;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataSource;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.RuleDao;
import com.lorlator.dao.appl.catalog.CatalogItemDao;
import com.lorlator.dao.appl.catalog.SessionCatalogDao;
import com.lorlator.dao.appl.catalog.content.ContentDao;
import com.lorlator.dao.appl.course.CourseLoader;
import com.lorlator.dao.appl.course.LinkDao;
import com.lorlator.dao.appl.course.RosterDao;
import com.lorlator.dao.appl.course.SessionDao;
import com.lorlator.dao.appl.course.SessionItemDao;
import com.lorlator.dao.appl.permission.ItemRecordDao;
import com.lorlator.dao.appl.workflow.WorkflowDao;
import com.lorlator.dao.appl.workflow.WorkflowStepDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.dao.order.LearningObjectTranslation;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.notification.Reminders;
import com.lorlator.objects.ObjectType;
import com.lorlator.storage.BlobStore;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateRange;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TitleAndId;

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
 * A session of a catalog offering. A session holds a list of CourseItems, its schedule,
 * its score thresholds and a number of flags, and knows how to save, copy and delete itself.
 */

public class CourseSession extends CatalogListener implements Cloneable {
    private static final long serialVersionUID = 1L;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        setRunFlag(0);
        int seed = 155;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 86; break;
                    case 1: mask = 224; break;
                    case 2: mask = 97; break;
                    case 3: mask = 185; break;
                    case 4: mask = 54; break;
                    case 5: mask = 246; break;
                    default: mask = 14; break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            seed = 4;
            lastPart = true;
        }
        encodedStrings = decoded;
        decodedStrings = new String[4];
        ORDER = new SessionComparator();
    }

    private final List<CourseItem> items = new ArrayList<>();
    private String name = null;
    private Timestamp startTime = null;
    private Timestamp endTime = null;
    private int attempts = 0;
    private boolean archived = false;
    private boolean enabled = true;
    private boolean waitlisted;
    private String location;
    private float weight;
    private float minScore = 0f;
    private float maxScore = 0f;
    private boolean published = false;
    private boolean required = false;
    private boolean completed = false;
    private boolean reported = false;
    private boolean approved = false;
    private FailureAction onFailure = FailureAction.DO_NOTHING;
    private boolean locked = false;
    private String comment;
    private Timestamp deadline;
    private String title;
    private boolean allowDefault = true;
    private static int runFlag;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    public static final String EMPTY_A = "";
    public static final String EMPTY_B = "";
    public static final String EMPTY_C = "";
    public static final String EMPTY_D = "";

    /**
     * Comparator for CourseSession objects.
     */
    public static final Comparator<CourseSession> ORDER;

    /**
     * Session constructor.
     *
     * @param courseId      the course to which the CourseSession is attached.
     * @param id            the session id for this CourseSession.
     * @param policy        the audience type of the session.
     */
    public CourseSession(String courseId, String id, AudienceType policy) {
        super(id, courseId, courseId, policy);
        waitlisted = false;
        setOnFailure(EnrollmentQuery.DEFAULT_ACTION);
        setComment(EMPTY_D);
    }

    /**
     * Looks up a CourseItem by its module id.
     *
     * @param id the search criteria.
     * @return the CourseItem or null if not found
     */
    public CourseItem findItem(String id) {
        for (CourseItem item : items) {
            if (id.equals(item.getModuleId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds a new item to the session. The item is not saved to the db.
     * @param item the item to add
     */
    public final void addItem(CourseItem item) {
        itemsChanged = true;
        items.add(item);
    }

    /**
     * Adds a list of items to the session. The items are not saved to the db.
     * @param items content to be added
     */
    public void addItems(List<CourseItem> items) {
        itemsChanged = true;
        this.items.addAll(items);
    }

    /**
     * Removes an item from the session.
     * @param moduleId the search id.
     */
    public final boolean removeItem(String moduleId) {
        itemsChanged = true;
        return items.remove(findItem(moduleId));
    }

    /**
     * Returns a list of all items of the session.
     *
     * @return as List of CourseItem
     */
    @Override
    public List<CourseItem> getItems() {
        return items;
    }

    /**
     * Clears the list of items.
     */
    public final void clearItems() {
        itemsChanged = true;
        items.clear();
    }

    /**
     * Whether the session is published.
     * @return as boolean
     * @see #setPublished(boolean)
     */
    public final boolean isPublished() {
        return published;
    }

    /**
     * Sets whether the session is published.
     * @param id as boolean
     * @see #isPublished()
     */
    public final void setPublished(boolean id) {
        published = id;
    }

    /**
     * Whether the session is enabled.
     * @return as boolean
     * @see #setEnabled(boolean)
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the session is enabled.
     * @param deleted_ as boolean
     * @see #isEnabled()
     */
    public final void setEnabled(boolean deleted_) {
        enabled = deleted_;
    }

    /**
     * Gets the number of attempts.
     *
     * @return as int
     * @see #setAttempts(int)
     */
    public final int getAttempts() {
        return attempts;
    }

    /**
     * Sets the number of attempts.
     *
     * @param attempts as int
     * @see #getAttempts()
     */
    public final void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    /**
     * Sets whether the session is archived.
     *
     * @param archived as boolean
     * @see #isArchived()
     */
    public final void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Whether the session is archived.
     *
     * @return as boolean
     * @see #setArchived(boolean)
     */
    public final boolean isArchived() {
        return archived;
    }

    /**
     * Whether all learners of this session are put on the waitlist.
     * @return as boolean
     */
    public final boolean usesWaitlistForAll() {
        return getWaitlistPolicy() == WaitlistPolicy.WAITLIST_ALL_LEARNERS;
    }

    /**
     * Saves the session, its items and its language bundles to the dbase.
     */
    @Override
    protected final void saveChildren(Connection conn, DataSource ds, ESignatureInfo esigInfo, String attemptsTitle, ContextManager ctxManager) {
        ESignatureHelper.check(esigInfo, getAttemptsTitle());
        SessionDao.save(conn, this);
        saveDetails(conn, ds);
        assignAllCourseBranches(ctxManager, conn, ds, null, false);
        if (this.getLanguageBundleHolder() != null) {
            initBundles(this.getLanguageBundleHolder().getLanguageBundles());
            LanguageBundleService trService = new LanguageBundleService(conn, ds, null, null, null, null);
            for (LearningObjectTranslation b : this.getLanguageBundleHolder().getLanguageBundles()) {
                try {
                    trService.saveBundle(b, false);
                } catch (AppException ex) {
                    Throwables.propagate(ex);
                }
            }
            try {
                if (attemptsTitle != null) {
                    PermissionChecker.createDefaults(conn, ObjectIds.of(getOfferingId(), getId()), ObjectType.LO_SESSION, attemptsTitle);
                }
            } catch (AppException ex) {
                throw Throwables.propagate(ex);
            }
        }
    }

    /**
     * Removes the records that belong to the given session.
     * @param table
     * @param offeringId
     * @param sessionId
     */
    public static final void deleteSession(DeleteTracker flags, Connection conn, TableUtils table, String offeringId, String sessionId, BlobStore blobId, ContextManager ctxManager) {
        flags.begin();
        flags.update();
        CatalogEntry.deleteForSession(conn, offeringId, sessionId);
        Completion.deleteForSession(conn, offeringId, sessionId);
        Completion.resetForSession(conn, offeringId, sessionId);
        new RuleDao(conn).deleteForSession(offeringId, sessionId);
        LinkDao.deleteForSession(conn, offeringId, sessionId);
        table.deleteForSession(conn, offeringId, sessionId);
        EnrollmentQuery.deleteForSession(flags, conn, offeringId, sessionId, null, blobId);
        new RosterDao(conn, ctxManager).delete(offeringId, sessionId, (String) null);
        new ContentDao(conn).deleteForSession(offeringId, sessionId);
        SessionDao.delete(conn, offeringId, sessionId);
        Reminders.deleteForSession(conn, offeringId, sessionId);
        new SessionCatalogDao(conn).deleteForSession(offeringId, sessionId);
        new CourseLoader(conn).deleteForSession(offeringId, sessionId);
        new CatalogItemDao(conn).deleteForSession(offeringId, sessionId);
        List<Integer> recNumList = RecordLinks.findRecordNumbers(conn, offeringId, sessionId); // must find these first
        Condition.deleteForSession(conn, offeringId, sessionId);
        RecordLinks.deleteForSession(conn, offeringId, sessionId);
        new WorkflowDao(conn).deleteForSession(offeringId, sessionId);
        new WorkflowStepDao(conn).deleteForSession(offeringId, sessionId);
        if (table.getIndexer() != null) {
            for (int recNum : recNumList) {
                table.getIndexer().indexes.getRecordIndex().remove(recNum);
            }
            table.getIndexer().indexes.getObjectIndex().remove(IndexType.LO_SESSION, ObjectIds.of(offeringId, sessionId));
        }
        PermissionChecker.deleteAll(new ItemRecordDao(conn), ObjectIds.of(offeringId, sessionId), ObjectType.LO_SESSION);
        PermissionChecker.deleteAll(new ItemRecordDao(conn), ObjectIds.of(offeringId, sessionId), ObjectType.LEARNING_OBJECT);
        LanguageBundleService trService = new LanguageBundleService(conn, null, null, null, null, null);
        trService.deleteBundles(offeringId, sessionId);
    }

    @Override
    public void accept(CatalogVisitor callback2)
            throws VisitException {
        callback2.visit(this);
    }

    private EnumSet<ItemChange> compareItems(List<CourseItem> other) {
        EnumSet<ItemChange> result = EnumSet.noneOf(ItemChange.class);
        if (other != null) {
            Map<CourseItem, CourseItem> otherMap = new HashMap<>(other.size());
            for (CourseItem item : other) {
                otherMap.put(item, item);
            }
            if (otherMap.size() > getItems().size()) {
                result.add(ItemChange.DELETED);
            }
            for (CourseItem item : getItems()) {
                if (item.isDeleted()) {
                    result.add(ItemChange.DELETED);
                    continue;
                }
                CourseItem itemCompare = otherMap.get(item);
                if (itemCompare == null) {
                    result.add(ItemChange.ADDED);
                    if (item.isMandatory()) {
                        result.add(ItemChange.ADDED_AND_MANDATORY);
                    }
                } else {
                    if (!itemCompare.isMandatory() && item.isMandatory()) {
                        result.add(ItemChange.UPDATE_OF_MANDATORY);
                    }
                    if (item.hasChanged(itemCompare)) {
                        result.add(ItemChange.OTHERS);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies this session into the destination session.
     */
    @Override
    public final CatalogListener copyTo(ContextManager ctxMgr, LinkHolder ctxLinks, AttemptTracker tracker, Connection conn, DataSource ds, String currentTitle, CatalogListener destLo, SessionOrigin origin) {
        try {
            copyContent(ctxMgr, ctxLinks, tracker, conn, ds, currentTitle, destLo);
            SessionDao.copy(conn, this, destLo);
            if (this.getLanguageBundleHolder() != null) {
                if (destLo != null && (Objects.equal(destLo.getName(), this.getName()) && Objects.equal(destLo.getLabel(), this.getLabel()))) {
                    return destLo;
                }
                List<LearningObjectTranslation> bundles = Collections.singletonList(this.getLanguageBundleHolder().getPrimaryBundle());
                initBundles(bundles);
                setBundles(bundles);
                LanguageBundleService trService = new LanguageBundleService(conn, ds, null, null, null, null);
                try {
                    trService.saveBundle(getLanguageBundleHolder().getPrimaryBundle(), false);
                } catch (AppException ex) {
                    Throwables.propagate(ex);
                }
            }
            return destLo;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public final void copyContent(ContextManager ctxMgr, LinkHolder ctxLinks, AttemptTracker tracker, Connection conn, DataSource ds, String currentTitle, CatalogListener destLo) {
        try {
            prepareCopy(ctxMgr, conn);
            syncItems(ctxMgr, conn, currentTitle, destLo);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Compares the items of this session with those of the given session (or with the
     * saved ones when none is given) and saves them when they differ.
     */
    public void syncItems(ContextManager mgr, Connection conn, String attemptsTitle, CatalogListener iDest) {
        List<CourseItem> othItems;
        if (iDest == null) {
            othItems = SessionItemDao.load(conn, getOfferingId(), getId());
        } else {
            othItems = iDest.getItems();
        }
        EnumSet<ItemChange> changes = compareItems(othItems);
        if (changes.isEmpty()) {
            return;
        }
        this.refreshLinks(conn);
        if (changes.contains(ItemChange.ADDED_AND_MANDATORY) || changes.contains(ItemChange.UPDATE_OF_MANDATORY)) {
            SessionDao.recalculate(conn, getOfferingId(), getId());
        }
    }

    private void refreshLinks(Connection conn) {
        Completion.resetForSession(conn, getOfferingId(), getId());
        saveItems(conn);
    }

    /**
     * Saves all CourseItems.
     *
     * @param conn an open, dbase connection
     */
    private void saveItems(Connection conn) {
        new SessionItemDao(conn).save(getOfferingId(), getId(), items, getAttemptsTitle());
    }

    /**
    * Load the CourseItems that belong to this session.
    *
    * @param conn an open, dbase connection
    */
    public final void loadItems(Connection conn) {
        items.addAll(SessionItemDao.load(conn, getOfferingId(), getId()));
    }

    public final Timestamp getStartTime() {
        return startTime;
    }

    public final void setStartTime(Timestamp time) {
        startTime = time;
    }

    @Override
    public final DateRange<Timestamp> getDateRange() {
        return new DateRange<Timestamp>(startTime, endTime);
    }

    @Override
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String parentRecNum) {
        this.title = parentRecNum;
    }

    @Override
    public final String formatTitle(CalendarFactory calendarFactory, Locale locale, TitleAndIdFormat formatter, LearningObjectTranslation liveTranslation) {
    String title = liveTranslation == null ?
            this.title :
            liveTranslation.getTitle();
        return formatter.format(
            new TitleAndId
            (
                title,
                getCode(),
                getOfferingId()
            )
        );
    }

    @Override
    public final NavPage getKind() {
        return NavPage.homePage;
    }

    /**
     * Adds an item for the given module to the session, loading it from the dbase.
     *
     * @param conn      an open dbase connection.
     * @param title the module id.
     */
    public final void addModule(Connection conn, String title) {
        CourseItem item = new CourseItem();
        item.setModuleId(title);
        item.load(conn);
        addItem(item);
    }

    public float getMinScore() {
        return minScore;
    }

    public final void setMinScore(float min) {
        if (min <= 0f) {
            min = 0f;
        }
        minScore = min;
    }

    public final float getMaxScore() {
        return maxScore;
    }

    public final void setMaxScore(float max) {
        if (max <= 0f) {
            max = 0f;
        }
        maxScore = max;
    }

    /**
     * @see CatalogListener#notifyUpdate(Connection,
     *  AttemptTracker)
     */
    @Override
    public final void notifyUpdate(Connection conn, AttemptTracker tracker) {
        tracker.getUpdater().update(conn, tracker, true, null, Collections.emptySet());
    }

    public final Timestamp getEndTime() {
        return endTime;
    }

    public final void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    protected void copyFields(ContextManager ctxMgr, RequestContext rc, CatalogListener iDest, String destContext, long copyTime, boolean copyDescription, boolean copyMultimedia) {
        CourseSession session = (CourseSession)iDest;
        session.setCatalogCode(getCatalogCode());
        session.setDescription(getDescription());
        session.setKeywords(getKeywords());
        session.endTime = endTime;
        session.published = published;
        session.archived = archived;
        session.attempts = attempts;
        session.minScore = minScore;
        session.waitlisted = waitlisted;
        session.maxScore = maxScore;
        session.startTime = startTime;
        session.enabled = enabled;
        session.setWaitlistPolicy(getWaitlistPolicy());
        session.name = getName();
        session.setLocked(locked);
    }

    @Override
    protected final void copyItemsInto(ContextManager ctxMgr, RequestContext rc, CatalogListener iDest, boolean endTime) {
        CourseSession session = (CourseSession)iDest;
        session.clearItems();
        for (CourseItem item : getItems()) {
            item.setOfferingId(session.getOfferingId());
            item.setSessionId(session.getId());
            session.addItem(item);
        }
        session.setOnFailure(getOnFailure());
        session.setEnabled(rc.enabled);
    }

    @Override
    public String getName() {
        if (StringUtils.isBlank(name)) {
            name = getId();
        }
        return name;
    }

    @Override
    public boolean setName(String name) {
        this.name = name;
        return true;
    }

    public Boolean evaluatePassing(ResultPolicy rp, Connection conn) {
        float totalScore = 0;
        for (CourseItem item : items) {
            if (item.getType() == null || item.getType().equals(decodeString(-28590, -17025)) || item.isMandatory()) {
                continue;
            }
            if (isWaitlisted()) {
                totalScore += item.getScore();
                continue;
            }
            Completion completion = rp.findCompletion(conn, item.getModuleId());
            if (completion == null) {
                continue;
            }
            try {
                totalScore += CourseItem.scoreOf(completion, item.getType());
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
        // floating point aware comparison
        return totalScore >= minScore || BooleanStrings.nearlyEqual(totalScore, minScore, 0.0001);
    }

    public final boolean isAllowDefault() {
        if (getOnFailureMode() == ChargeMode.USE_MODULE_SETTING) {
            return true;
        }
        return allowDefault;
    }

    public final void setAllowDefault(boolean allowDefault) {
        this.allowDefault = allowDefault;
    }

    /**
     * Returns a String representation of the session.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getOfferingId())
                .append(EMPTY_B)
                .append(getId())
                .append(EMPTY_C);
        return sb.toString();
    }

    public final String formatName(ResourceBundle messages, TimeZone zone) {
        String n = StringUtils.isBlank(name) ? EMPTY_A : name;
        return formatWithDates(messages, zone, n, getStartTime(), getEndTime(), getKind(), getZone());
    }

    public final String formatDisplayName(ResourceBundle messages, TimeZone zone) {
        StringBuilder sb = new StringBuilder();
        String n = StringUtils.isBlank(name) ? getTitleOrName() : name;
        sb.append(n).append(decodeString(-28591, 15613)).append(getTitleOrName()).append(EMPTY_D);
        return formatWithDates(messages, zone, sb.toString(), getStartTime(), getEndTime(), getKind(), getZone());
    }

    public static String formatFor(ResourceBundle messages, TimeZone zone, CourseSession session) {
        String title = session.getName();
        String name = session.getTitleOrName();
        StringBuilder sb = new StringBuilder();
        String n = StringUtils.isBlank(title) ? name : title;
        sb.append(n).append(decodeString(-28591, 15613)).append(name).append(EMPTY_D);
        return formatWithDates(messages, zone, sb.toString(), session.getStartTime(), session.getEndTime(), session.getKind(), session.getZone());
    }

    private static String formatWithDates(ResourceBundle messages, TimeZone zone, String name, Timestamp start, Timestamp end, NavPage page, TimeZone siteZone) {
        StringBuilder sb = new StringBuilder();
        sb.append(name + decodeString(-28592, -30577));
        String dateRangeStr;
        if (EKPDate.isNull(start)) {
            dateRangeStr = messages.getString(decodeString(-28589, 8975));
        } else {
            dateRangeStr = EKPDate.showNormalizedDateRange(new DateRange<>(start, end), messages.getLocale(), page, siteZone, zone);
        }
        sb.append(dateRangeStr);
        return sb.toString();
    }

    public boolean isWaitlisted() {
        return waitlisted;
    }

    public void setWaitlisted(boolean waitlisted) {
        this.waitlisted = waitlisted;
    }

    @Override
    public boolean hasActiveItems() {
        for (CourseItem item : this.getItems()) {
            if (item.isActive()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMandatoryItems() {
        for (CourseItem item : items) {
            if (item.isMandatory()) {
                return true;
            }
        }
        return false;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean needsPrompt(AudienceType policy, String[] prompts) {
        if (AudienceType.PROMPT_USER == policy) {
            if (prompts != null && prompts.length > 0) {
                return true;
            }
            if (getItems() == null) {
                return false;
            }

            if (getItems().isEmpty()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean needsNoPrompt() {
        if (AudienceType.PROMPT_USER == getAudienceType()) {
            return false;
        }
        if (getItems() == null) {
            return true;
        }
        if (getItems().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public final DateRange<Timestamp> getScheduleRange() {
        return getDefaultRange();
    }

    public FailureAction getOnFailure() {
        return onFailure;
    }

    public void setOnFailure(FailureAction onFailure) {
        this.onFailure = onFailure;
    }

    @Override
    public String getObjectId() {
        return ObjectIds.of(getOfferingId(), getId());
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.LO_SESSION;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approvedForPurchase) {
        this.approved = approvedForPurchase;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        if (comment == null) {
            this.comment = "";
        } else {
            this.comment = comment;
        }
    }

    public Timestamp getDeadline() {
        return deadline;
    }

    public void setDeadline(Timestamp deadline) {
        this.deadline = deadline;
    }

    @Override
    protected void updateRecords(EnrollmentDao dao, CatalogListener prev) {
        if (prev == null || !Objects.equal(this.getStartTime(), ((CourseSession) prev).getStartTime())
                || !Objects.equal(this.getEndTime(), ((CourseSession) prev).getEndTime())) {
            dao.refresh
                (
                    getOfferingId(),
                    getId(),
                    SessionOrigin.CATALOG_EDITOR,
                    getAttemptsTitle()
                );
        }
        super.updateRecords(dao, prev);

    }

    @Override
    protected Map<String, Mapping> collectMappings(ContextManager ctxManager, Connection conn, Collection<TranscriptRecord> records) {
        return Collections.emptyMap();
    }

    public static void setRunFlag(int runFlag) {
        CourseSession.runFlag = runFlag;
    }

    public static int getRunFlag() {
        return runFlag;
    }

    public static int getDefaultLimit() {
        return getRunFlag() == 0 ? 12 : 0;
    }

    private static String decodeString(int n, int e) {
        int index = (n ^ 0xffff9052) & 0xffff;
        if (decodedStrings[index] == null) {
             char[] cryptedVal = encodedStrings[index].toCharArray();
             int xorKey;
             switch(cryptedVal[0] & 0xFF) {
                case 0: xorKey = 73; break;
                case 1: xorKey = 21; break;
                case 2: xorKey = 3; break;
                case 3: xorKey = 118; break;
                case 4: xorKey = 223; break;
                case 5: xorKey = 187; break;
                case 6: xorKey = 56; break;
                case 7: xorKey = 178; break;
                case 8: xorKey = 108; break;
                case 9: xorKey = 15; break;
                case 10: xorKey = 85; break;
                case 11: xorKey = 199; break;
                case 12: xorKey = 210; break;
                case 13: xorKey = 169; break;
                case 14: xorKey = 114; break;
                case 15: xorKey = 203; break;
                case 16: xorKey = 20; break;
                case 17: xorKey = 24; break;
                case 18: xorKey = 66; break;
                case 19: xorKey = 117; break;
                case 20: xorKey = 216; break;
                case 21: xorKey = 250; break;
                case 22: xorKey = 139; break;
                case 23: xorKey = 154; break;
                case 24: xorKey = 17; break;
                case 25: xorKey = 255; break;
                case 26: xorKey = 135; break;
                case 27: xorKey = 121; break;
                case 28: xorKey = 191; break;
                case 29: xorKey = 252; break;
                case 30: xorKey = 14; break;
                case 31: xorKey = 159; break;
                case 32: xorKey = 28; break;
                case 33: xorKey = 174; break;
                case 34: xorKey = 109; break;
                case 35: xorKey = 0; break;
                case 36: xorKey = 192; break;
                case 37: xorKey = 171; break;
                case 38: xorKey = 161; break;
                case 39: xorKey = 83; break;
                case 40: xorKey = 6; break;
                case 41: xorKey = 74; break;
                case 42: xorKey = 43; break;
                case 43: xorKey = 233; break;
                case 44: xorKey = 185; break;
                case 45: xorKey = 155; break;
                case 46: xorKey = 242; break;
                case 47: xorKey = 105; break;
                case 48: xorKey = 63; break;
                case 49: xorKey = 226; break;
                case 50: xorKey = 32; break;
                case 51: xorKey = 67; break;
                case 52: xorKey = 49; break;
                case 53: xorKey = 45; break;
                case 54: xorKey = 57; break;
                case 55: xorKey = 123; break;
                case 56: xorKey = 245; break;
                case 57: xorKey = 151; break;
                case 58: xorKey = 163; break;
                case 59: xorKey = 126; break;
                case 60: xorKey = 247; break;
                case 61: xorKey = 215; break;
                case 62: xorKey = 234; break;
                case 63: xorKey = 231; break;
                case 64: xorKey = 84; break;
                case 65: xorKey = 173; break;
                case 66: xorKey = 145; break;
                case 67: xorKey = 122; break;
                case 68: xorKey = 76; break;
                case 69: xorKey = 207; break;
                case 70: xorKey = 35; break;
                case 71: xorKey = 150; break;
                case 72: xorKey = 111; break;
                case 73: xorKey = 241; break;
                case 74: xorKey = 13; break;
                case 75: xorKey = 232; break;
                case 76: xorKey = 62; break;
                case 77: xorKey = 246; break;
                case 78: xorKey = 46; break;
                case 79: xorKey = 227; break;
                case 80: xorKey = 239; break;
                case 81: xorKey = 237; break;
                case 82: xorKey = 213; break;
                case 83: xorKey = 240; break;
                case 84: xorKey = 51; break;
                case 85: xorKey = 125; break;
                case 86: xorKey = 103; break;
                case 87: xorKey = 147; break;
                case 88: xorKey = 104; break;
                case 89: xorKey = 124; break;
                case 90: xorKey = 22; break;
                case 91: xorKey = 164; break;
                case 92: xorKey = 230; break;
                case 93: xorKey = 54; break;
                case 94: xorKey = 217; break;
                case 95: xorKey = 157; break;
                case 96: xorKey = 249; break;
                case 97: xorKey = 205; break;
                case 98: xorKey = 10; break;
                case 99: xorKey = 219; break;
                case 100: xorKey = 23; break;
                case 101: xorKey = 188; break;
                case 102: xorKey = 102; break;
                case 103: xorKey = 44; break;
                case 104: xorKey = 158; break;
                case 105: xorKey = 138; break;
                case 106: xorKey = 94; break;
                case 107: xorKey = 47; break;
                case 108: xorKey = 156; break;
                case 109: xorKey = 65; break;
                case 110: xorKey = 113; break;
                case 111: xorKey = 78; break;
                case 112: xorKey = 218; break;
                case 113: xorKey = 220; break;
                case 114: xorKey = 160; break;
                case 115: xorKey = 238; break;
                case 116: xorKey = 202; break;
                case 117: xorKey = 189; break;
                case 118: xorKey = 168; break;
                case 119: xorKey = 5; break;
                case 120: xorKey = 176; break;
                case 121: xorKey = 72; break;
                case 122: xorKey = 179; break;
                case 123: xorKey = 148; break;
                case 124: xorKey = 193; break;
                case 125: xorKey = 235; break;
                case 126: xorKey = 228; break;
                case 127: xorKey = 182; break;
                case 128: xorKey = 162; break;
                case 129: xorKey = 36; break;
                case 130: xorKey = 50; break;
                case 131: xorKey = 175; break;
                case 132: xorKey = 41; break;
                case 133: xorKey = 98; break;
                case 134: xorKey = 91; break;
                case 135: xorKey = 110; break;
                case 136: xorKey = 172; break;
                case 137: xorKey = 16; break;
                case 138: xorKey = 128; break;
                case 139: xorKey = 19; break;
                case 140: xorKey = 82; break;
                case 141: xorKey = 40; break;
                case 142: xorKey = 119; break;
                case 143: xorKey = 101; break;
                case 144: xorKey = 198; break;
                case 145: xorKey = 136; break;
                case 146: xorKey = 133; break;
                case 147: xorKey = 131; break;
                case 148: xorKey = 251; break;
                case 149: xorKey = 224; break;
                case 150: xorKey = 96; break;
                case 151: xorKey = 141; break;
                case 152: xorKey = 196; break;
                case 153: xorKey = 52; break;
                case 154: xorKey = 222; break;
                case 155: xorKey = 26; break;
                case 156: xorKey = 167; break;
                case 157: xorKey = 7; break;
                case 158: xorKey = 115; break;
                case 159: xorKey = 129; break;
                case 160: xorKey = 89; break;
                case 161: xorKey = 79; break;
                case 162: xorKey = 68; break;
                case 163: xorKey = 180; break;
                case 164: xorKey = 12; break;
                case 165: xorKey = 33; break;
                case 166: xorKey = 130; break;
                case 167: xorKey = 39; break;
                case 168: xorKey = 144; break;
                case 169: xorKey = 177; break;
                case 170: xorKey = 201; break;
                case 171: xorKey = 127; break;
                case 172: xorKey = 211; break;
                case 173: xorKey = 88; break;
                case 174: xorKey = 142; break;
                case 175: xorKey = 95; break;
                case 176: xorKey = 140; break;
                case 177: xorKey = 165; break;
                case 178: xorKey = 34; break;
                case 179: xorKey = 112; break;
                case 180: xorKey = 204; break;
                case 181: xorKey = 206; break;
                case 182: xorKey = 11; break;
                case 183: xorKey = 146; break;
                case 184: xorKey = 59; break;
                case 185: xorKey = 170; break;
                case 186: xorKey = 25; break;
                case 187: xorKey = 253; break;
                case 188: xorKey = 100; break;
                case 189: xorKey = 42; break;
                case 190: xorKey = 18; break;
                case 191: xorKey = 4; break;
                case 192: xorKey = 31; break;
                case 193: xorKey = 137; break;
                case 194: xorKey = 86; break;
                case 195: xorKey = 97; break;
                case 196: xorKey = 143; break;
                case 197: xorKey = 244; break;
                case 198: xorKey = 225; break;
                case 199: xorKey = 27; break;
                case 200: xorKey = 236; break;
                case 201: xorKey = 77; break;
                case 202: xorKey = 132; break;
                case 203: xorKey = 29; break;
                case 204: xorKey = 200; break;
                case 205: xorKey = 60; break;
                case 206: xorKey = 2; break;
                case 207: xorKey = 183; break;
                case 208: xorKey = 55; break;
                case 209: xorKey = 243; break;
                case 210: xorKey = 214; break;
                case 211: xorKey = 166; break;
                case 212: xorKey = 248; break;
                case 213: xorKey = 61; break;
                case 214: xorKey = 134; break;
                case 215: xorKey = 9; break;
                case 216: xorKey = 190; break;
                case 217: xorKey = 116; break;
                case 218: xorKey = 153; break;
                case 219: xorKey = 254; break;
                case 220: xorKey = 30; break;
                case 221: xorKey = 197; break;
                case 222: xorKey = 58; break;
                case 223: xorKey = 92; break;
                case 224: xorKey = 99; break;
                case 225: xorKey = 209; break;
                case 226: xorKey = 70; break;
                case 227: xorKey = 120; break;
                case 228: xorKey = 184; break;
                case 229: xorKey = 181; break;
                case 230: xorKey = 186; break;
                case 231: xorKey = 87; break;
                case 232: xorKey = 64; break;
                case 233: xorKey = 194; break;
                case 234: xorKey = 38; break;
                case 235: xorKey = 75; break;
                case 236: xorKey = 195; break;
                case 237: xorKey = 53; break;
                case 238: xorKey = 81; break;
                case 239: xorKey = 106; break;
                case 240: xorKey = 152; break;
                case 241: xorKey = 37; break;
                case 242: xorKey = 107; break;
                case 243: xorKey = 80; break;
                case 244: xorKey = 8; break;
                case 245: xorKey = 69; break;
                case 246: xorKey = 90; break;
                case 247: xorKey = 149; break;
                case 248: xorKey = 212; break;
                case 249: xorKey = 93; break;
                case 250: xorKey = 48; break;
                case 251: xorKey = 71; break;
                case 252: xorKey = 1; break;
                case 253: xorKey = 221; break;
                case 254: xorKey = 208; break;
                default: xorKey = 229; break;
             }
             int decodeKey1 = (e & 0xFF) - xorKey;
             if (decodeKey1 < 0) {
                 decodeKey1 += 256;
             }
             int decodeKey2 = ((e & 0xFFFF) >>> 8) - xorKey;
             if (decodeKey2 < 0) {
                 decodeKey2 += 256;
             }
             for (int i = 0; i < cryptedVal.length; i++) {
                 e = i % 2;
                 int e2 = i;
                 char e3 = cryptedVal[e2];
                 if (e == 0) {
                     cryptedVal[e2] = (char) (e3 ^ decodeKey1);
                     decodeKey1 = ((decodeKey1 >>> 3) | (decodeKey1 << 5)) ^ cryptedVal[i];
                     decodeKey1 = decodeKey1 & 0xFF;
                 } else {
                     cryptedVal[e2] = (char) (e3 ^ decodeKey2);
                     decodeKey2 = ((decodeKey2 >>> 3) | (decodeKey2 << 5)) ^ cryptedVal[i];
                     decodeKey2 = decodeKey2 & 0xFF;
                 }
             }
             decodedStrings[index] = new String(cryptedVal).intern();
        }
        return decodedStrings[index];
    }
}
