/*
 * Builds Apache ECS markup for catalog entries and for the forms that enroll, waitlist or buy
 * them. renderItemFull chooses a path. A container item becomes an ItemGroup tree of
 * EnrollmentHolder nodes: its CourseSession nodes go to the SlotAllocator and the tree is drawn as
 * nested blocks. A single session gets a SeatStatus and one block with its sub-session list. Both
 * paths end in buildCourseDetailBody, which asks the subclass's buildSummaryDiv for the action
 * area. idCounts keeps element ids unique per renderer, lastSelectionCode carries a seat override
 * into capacity text, and every literal comes from decodeString's table, built in the static
 * initializer.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.course.CourseMessageException;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseItem2;
import com.lorlator.appl.catalog.LocalizedValue;
import com.lorlator.appl.course.EnrollmentRecord;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.organization.OrganizationEntry;
import com.lorlator.appl.organization.OrganizationQuery;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.c.e.MobileFreelancers;
import com.lorlator.custom.t.approval.ApprovalCounter;
import com.lorlator.jdbc.IntParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.net.NameValuePair;
import com.lorlator.transcript.course.SetSessionSelection;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.CartSummary;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.dao.appl.charge.ChargeTypeDao;
import com.lorlator.util.ChoiceItem;
import com.lorlator.hierarchy.Clock;
import com.lorlator.view.component.severity.ComponentType;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.enrollment.ContainerItem;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.allocation.CourseContentLink;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.people.naming.DisplayNameFunction;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.EnrollmentHolder;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.appl.course.EnrollmentPolicyFactory;
import com.lorlator.appl.allocation.EnrollmentState;
import com.lorlator.appl.facility.Facility;
import com.lorlator.util.FormFields;
import com.lorlator.format.Formatter;
import com.lorlator.html.HtmlHelper;
import com.lorlator.appl.allocation.InstructorInfo;
import com.lorlator.custom.instructorlead.InstructorLead;
import com.lorlator.tree.ItemGroup;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.appl.organization.MembershipState;
import com.lorlator.view.component.message.MessageBox;
import com.lorlator.util.Messages;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.page.PreRibbonPage;
import com.lorlator.util.PriceTable;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.util.Range;
import com.lorlator.appl.allocation.ScreenItem;
import com.lorlator.appl.allocation.SeatStatus;
import com.lorlator.appl.allocation.SelectableModule;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.util.SqlText;
import com.lorlator.appl.course.SubmissionChecker;
import com.lorlator.dao.appl.catalog.TitleDao;
import com.lorlator.appl.transcript.TranscriptBuilder;
import com.lorlator.appl.manager.TransitiveDependencyIndex;
import com.lorlator.appl.user.User;
import com.lorlator.util.Values;

/**
 * Base renderer for catalog entries: builds the markup for a catalog item, its sessions and
 * schedules, and the enroll and waitlist forms shown beside them.
 */
public abstract class CatalogItemRenderer {

    /**
     * Assigned once in the static initializer, after encodedStrings has been filled, because
     * decodeString reads that table.
     */
    private static final String fallbackKey;
    private static final String lookupKeyPrefix;
    private static final String idSuffix;

    /**
     * Shared collaborators for the whole render. context supplies settings and layout paths,
     * connection serves every DAO and query issued while rendering, and bundle supplies every
     * visible label.
     */
    protected final ContextManager context;
    protected final Connection connection;
    protected final ResourceBundle bundle;
    private final Formatter titleFormatter;
    /**
     * Read from context once in the constructor and used by DisplayNameFunction when instructor
     * names are joined.
     */
    protected final NameFormat nameFormat;

    /**
     * instructorView moves buildEnrollmentRowsFull from the learner branch to the review-mode
     * branch. It is written into every action form, is ORed with isOpen() for composite items when
     * the SeatStatus is built, and blanks the status message. restricted suppresses all enrollment
     * rows and the other-user link, and is passed down to the EnrollmentHolder tree.
     */
    protected final boolean instructorView;
    protected final boolean restricted;

    /**
     * txCode goes into a hidden field of the forms built by buildInputForm. reviewMode picks the
     * launch mode in the instructor branch of buildEnrollmentRowsFull; null, like any unrecognized
     * value, shows the buttons.
     */
    protected final String txCode;
    protected final String reviewMode;

    protected final Map<String, String> parameters;
    protected final User user;

    /**
     * Per-prefix counter behind buildIdentifier, so the same item and session pair rendered twice
     * on one page still gets distinct element ids.
     */
    private final Map<String, Integer> idCounts;

    /**
     * Display switches fixed at construction. showDetails, showEnrollLink and showSection come
     * from the caller; the rest come from system settings and toggles, as the constructor shows.
     */
    private final boolean showDetails;
    private final boolean publicView;
    private final boolean compact;
    private final boolean showPrices;
    private final boolean showLocation;
    private final boolean showImages;
    private final boolean hideInstructors;
    private final boolean showSchedule;
    private final boolean showAvailability;
    private final boolean showTranscript;
    private final boolean mobile;
    private final boolean showEnrollLink;
    protected final boolean showSection;

    /**
     * Written into every action form as a hidden number field, so the page size survives the round
     * trip of an enroll or waitlist post.
     */
    private final int pageSize;
    /**
     * Receives every session collected from a container tree and is also handed to each
     * SeatStatus, so seat state and allocation share one object.
     */
    private final SlotAllocator resultHandler;
    /**
     * Keyed by section id and read only in buildCourseDetailBody. A true flag forces the session
     * inactive. A limit other than -2 replaces the seat count shown.
     */
    private final Map<String, Boolean> flagOverrides;
    private final Map<String, Integer> limitOverrides;

    /**
     * Holds the seat count that was in effect before a limit override replaced it.
     * formatAdjustedCapacity skips pending-approval deduction when it equals 9999.
     */
    protected int lastSelectionCode;
    /**
     * Static, so it is shared by every renderer instance and thread. The two public capacity
     * formatters reset it, and appendCapacity sets it when it formats zero seats.
     */
    protected static boolean zeroSeen;

    /**
     * encodedStrings is filled once in the static initializer. decodedStrings starts all null and
     * caches each slot the first time decodeString resolves it.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    /**
     * Copies the caller's arguments and reads settings into final fields, so settings changed
     * later do not affect an existing renderer. context must be non-null because the name format
     * and settings are read from it here. The override maps may be null, since
     * buildCourseDetailBody checks them before use.
     */
    public CatalogItemRenderer(ContextManager context, Connection connection, ResourceBundle bundle,
                               boolean instructorView, boolean restricted, String txCode,
                               String reviewMode, Map<String, String> parameters, User user,
                               boolean showDetails, boolean showEnrollLink, boolean showSection, int pageSize,
                               Formatter titleFormatter, Map<String, Boolean> flagOverrides,
                               Map<String, Integer> limitOverrides, SlotAllocator resultHandler) {

        // -9999 means no override has recorded a seat count yet. formatAdjustedCapacity compares
        // this field only with 9999, so the start value lets pending-approval deduction run.
        this.lastSelectionCode = -9999;

        this.context = context;
        this.connection = connection;
        this.bundle = bundle;
        this.titleFormatter = titleFormatter;

        this.nameFormat = context.getNameFormat();

        this.instructorView = instructorView;
        this.restricted = restricted;
        this.txCode = txCode;
        this.reviewMode = reviewMode;
        this.parameters = parameters;

        // Each boolean takes the setting named in its call, not one named like the field. For
        // example, showLocation holds showDates(), and it later becomes the displaySection
        // argument of buildEnrollmentOptions.
        ContextSettings linkPolicy = context.getSystemConfig();
        this.publicView = linkPolicy.getSettings().showTitles();
        this.compact = linkPolicy.getSettings().hideNumbers();
        this.showPrices = linkPolicy.getSettings().showPrices();
        this.showLocation = linkPolicy.getSettings().showDates();
        this.showImages = linkPolicy.getSettings().showIcons();

        ContextSettings layout = context.getSystemConfig();
        // Four more switches come from feature toggles: hideInstructors follows availability(),
        // showSchedule follows location(), showAvailability follows waitlist(), and showTranscript
        // follows details().
        this.hideInstructors = layout.availability().isEnabled();
        this.showSchedule = layout.location().isEnabled();
        this.showAvailability = layout.waitlist().isEnabled();
        this.showTranscript = layout.details().isEnabled();
        // Decides how organizations are found. When it is set, hasOrganization, isEligibleForOrg
        // and buildOrgForm query membership lists instead of reading the user's single
        // organization id.
        this.mobile = MobileFreelancers.isEnabled(context);

        this.user = user;
        // Starts empty for every renderer, so identifiers from buildIdentifier restart at 1 with
        // each new instance.
        this.idCounts = new HashMap();

        this.showDetails = showDetails;
        this.showEnrollLink = showEnrollLink;
        this.showSection = showSection;

        this.pageSize = pageSize;
        this.resultHandler = resultHandler;
        this.flagOverrides = flagOverrides;
        this.limitOverrides = limitOverrides;
    }

    /**
     * Passes fresh empty override maps, so every override lookup in buildCourseDetailBody finds
     * nothing and seat counts and active flags pass through unchanged.
     */
    public CatalogItemRenderer(ContextManager context, Connection connection, ResourceBundle bundle,
                               boolean instructorView, boolean restricted, String txCode, String reviewMode,
                               Map<String, String> parameters, User user, boolean showDetails,
                               boolean showEnrollLink, boolean showSection, int pageSize,
                               Formatter titleFormatter, SlotAllocator resultHandler) {

        this(context, connection, bundle, instructorView, restricted, txCode, reviewMode, parameters, user,
                showDetails, showEnrollLink, showSection, pageSize, titleFormatter, new HashMap(), new HashMap(),
                resultHandler);
    }

    /**
     * Loads the sub-sessions of a session when no PreRibbonPage supplies them. buildSessionBlock
     * uses it as the fallback source for the sub-session list.
     */
    public static List<Course> loadRules(Connection connection, CourseSession section) {

        // A missing section, or a nested section type, yields an empty mutable list rather than
        // null, so callers can iterate without a check and nothing is queried.
        if (section == null || section.getType().isNested()) {
            return new ArrayList();
        }

        return new CourseDao(connection).findBySession(section.getId());
    }

    /**
     * Same as the seven-argument form with formatContent true.
     */
    public Element renderItem(ViewContext context, Enrollment item, boolean showStatus,
                              CourseItem listener, String translationKey, PreRibbonPage group) {

        return renderItem(context, item, showStatus, listener, translationKey, true, group);
    }

    /**
     * Routes to renderItemFull with showPrice false and no ScreenItem options.
     */
    public Element renderItem(ViewContext pageContext, Enrollment item, boolean showStatus, CourseItem listener,
                              String translationKey, boolean formatContent, PreRibbonPage group) {

        return renderItemFull(pageContext, item, showStatus, listener, translationKey, formatContent, false, group, null);
    }

    /**
     * Flattens the sessions of a container tree in depth-first, pre-order order; renderItemFull
     * passes the result to the SlotAllocator.
     */
    private List<CourseSession> collectSections(ItemGroup<EnrollmentHolder> node) {
        List<CourseSession> sections = new ArrayList();

        // A node that is itself a session is reported, and its children are not searched, so
        // sessions nested under another session never reach the result.
        if (node.item.getCourse() instanceof CourseSession) {
            sections.add((CourseSession) node.item.getCourse());
            return sections;
        }

        if (node.children != null && node.children.size() > 0) {
            // Recurses through addAllItems, which calls collectSections on each child. children is
            // a lazy Guava transform view, so reading it here applies the mapping function to each
            // child again.
            node.children.forEach(child -> addAllItems(sections, child));
        }

        return sections;
    }

    /**
     * Entry point for one catalog entry. It returns null when the item type is not selectable or
     * the session listener is null. Otherwise it returns a possibly empty ElementContainer.
     */
    public Element renderItemFull(ViewContext pageContext, Enrollment item, boolean showStatus,
                                  CourseItem listener, String translationKey, boolean formatContent,
                                  boolean showPrice, PreRibbonPage group, ScreenItem options) {

        if (item.getType() instanceof SelectableModule) {
            // Taken once so that the SeatStatus on either path judges seats against one moment.
            Timestamp request = Clock.now();
            if (item.getType() == Module.CONTAINER) {
                // The container path requires the item to be a CourseContainer and the listener a
                // ContainerItem; any other pairing throws ClassCastException at these casts.
                CourseContainer enrollment = (CourseContainer) item;
                ContainerItem session = (ContainerItem) listener;

                // The whole tree is built before anything is drawn, so one tree feeds both the
                // allocator's session list and the nested markup.
                ItemGroup<EnrollmentHolder> tree = createRecord(pageContext.getUserSession(),
                        enrollment, session, this.context, this.connection, this.restricted, null, options);
                List<CourseSession> sections = this.collectSections(tree);

                // Sessions are registered with the allocator before the SeatStatus that holds the
                // same allocator is created.
                this.resultHandler.addSessions(sections);

                SeatStatus state = new SeatStatus(this.instructorView, enrollment.getRoot(), session, tree,
                        request, showStatus, this.resultHandler, formatContent, showPrice);
                return this.sectionContainer(pageContext, state, tree, translationKey, this.showDetails);
            } else {
                // On this path the listener must be a CourseSession or null; null falls through to
                // the null return below without drawing.
                CourseSession section = (CourseSession) listener;

                if (section != null) {
                    boolean myWaitlist = false;
                    // Only sessions under the manual-upgrade policy query for upgrade requests.
                    // One or more requests sets the flag that courseContainer ORs into canAdd.
                    if (section.getWaitlistPolicy() == WaitlistPolicy.MANUAL_UPGRADE) {
                        myWaitlist = section.countUpgradeRequests(this.connection, section.getId()) > 0;
                    }

                    // For a composite item the last argument is isOpen() or instructorView. Every
                    // other item type passes true.
                    SeatStatus state = new SeatStatus(section, request, showStatus, formatContent,
                            this.resultHandler,
                            item.getType().isComposite() ? ((CompositeEnrollment) item).isOpen() || this.instructorView : true);

                    // When the hideNumbers setting is on and no seats remain, the state is flagged
                    // before drawing. A count of 9999 or any positive count leaves it unflagged.
                    if (pageContext.getContextManager().getSystemConfig().getSettings().hideNumbers() && state.getSeatsLeft() == 0) {
                        state.setFlagged(true);
                    }

                    return courseContainer(pageContext, item, state, section, group, showStatus, translationKey,
                            this.showDetails, myWaitlist);
                }

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds one tree level: a holder for the container itself plus the lazily mapped children
     * from recordsFor. itemMap is forwarded unchanged and may be null.
     */
    public static ItemGroup<EnrollmentHolder> createRecord(UserSession session, Enrollment item,
                                                                 ContainerItem courseSession, ContextManager context,
                                                                 Connection connection, boolean restricted,
                                                                 Map<String, Enrollment> itemMap,
                                                                 ScreenItem options) {

        // The root holder has no parent and is loaded with the options before its children are
        // described, so it is ready whatever the children do.
        EnrollmentHolder populator = new EnrollmentHolder(null, courseSession, item);
        populator.load(context, connection, options);

        // This does not run EnrollmentGroupFunction yet. Each child holder is produced when the
        // returned view is read, and produced again on every later read.
        List<ItemGroup<EnrollmentHolder>> children = recordsFor(context, connection, session, courseSession,
                restricted, itemMap, options);
        return new ItemGroup<>(populator, children);
    }

    /**
     * Root of an instructor-side tree. It is always typed CONTAINER, and its children are the
     * index entries for the key's user and item pair.
     */
    public static ItemGroup<InstructorInfo> createEnrollmentNode(EnrollmentKey key, TransitiveDependencyIndex context) {

        InstructorInfo populator = new InstructorInfo(key, Module.CONTAINER);
        return new ItemGroup<>(populator, createEnrollmentNodes(context.getEntries(key.getUserId(), key.getItemId()), context));
    }

    /**
     * Returns a lazy Guava view. InstructorGroupFunction runs on each element as it is read, not
     * when this method returns.
     */
    public static List<ItemGroup<InstructorInfo>> createEnrollmentNodes(List<com.lorlator.appl.enrollment.CourseItem> list, TransitiveDependencyIndex context) {

        return Lists.transform(list, new InstructorGroupFunction(context));
    }

    /**
     * Finds the course item for a key inside an enrollment. Containers search their sessions, and
     * section, course, group and nested types search their items; every other type returns null.
     */
    private static CourseItem resolveTarget(Enrollment item, String key) {

        Module page = item.getType();
        // Types in this list other than CONTAINER are cast to CompositeEnrollment below, so each
        // such item must be one.
        if (page == Module.SECTION || page == Module.COURSE || page == Module.GROUP ||
                page.isNested() || page == Module.CONTAINER) {

            return page == Module.CONTAINER ?
                ((CourseContainer) item).findSession(key) :
                ((CompositeEnrollment) item).findItem(key);

        } else {
            return null;
        }
    }

    /**
     * Maps each child of the container to a subtree with EnrollmentGroupFunction. It carries the
     * restriction flag, session, connection, context, key map and options.
     */
    public static List<ItemGroup<EnrollmentHolder>> recordsFor(ContextManager context, Connection connection,
                                                                     UserSession session, ContainerItem course,
                                                                     boolean restricted, Map<String, Enrollment> keyMap,
                                                                     ScreenItem options) {

        return Lists.transform(course.getChildren(), new EnrollmentGroupFunction(restricted, session, connection, context, keyMap, options));
    }

    /**
     * Draws a container tree as one counted block, or returns an empty container when nothing
     * should show.
     */
    private final ElementContainer sectionContainer(ViewContext pageContext, SeatStatus renderState,
                                                    ItemGroup<EnrollmentHolder> node,
                                                    String translationKey, boolean showDetails) {

        // canAdd feeds the parameter named waitlisted downstream, and canWaitlist the parameter
        // named active. The names differ, so the argument order must be kept.
        boolean myWaitlist = renderState.canAdd();
        boolean active = renderState.canWaitlist();
        int seatRemainder = renderState.getSeatsLeft();

        ElementContainer container = new ElementContainer();
        // Drawn only when the state allows waitlisting, availability display is on, or the state
        // asks to be always shown; otherwise the container stays empty rather than null.
        if (active || showAvailability || renderState.isAlwaysShown()) {
            Div sessionBlock = buildItemWithCount(pageContext, node, seatRemainder, myWaitlist, active, translationKey, showDetails);
            container.addElement(sessionBlock);
        }

        return container;
    }

    /**
     * Draws a single session as one block. The rules match sectionContainer, except that
     * showStatus alone is also enough to draw.
     */
    private ElementContainer courseContainer(ViewContext pageContext, Enrollment item, SeatStatus renderState,
                                             CourseSession section, PreRibbonPage group, boolean showStatus,
                                             String translationKey, boolean showDetails, boolean enrollLink) {

        // The manual-upgrade flag from renderItemFull is ORed into canAdd, so a pending upgrade
        // request marks the session as addable even when seats do not.
        boolean myWaitlist = renderState.canAdd() || enrollLink;
        boolean active = renderState.canWaitlist();
        int seatRemainder = renderState.getSeatsLeft();

        ElementContainer container = new ElementContainer();
        if (showStatus || active || showAvailability || renderState.isAlwaysShown()) {
            Div sessionBlock = buildSessionBlock(pageContext, item, section, group, seatRemainder, myWaitlist,
                    active, translationKey, showDetails);
            container.addElement(sessionBlock);
        }

        return container;
    }

    /**
     * Counts per key starting at 1. The first call for a key stores and returns 1, and the next
     * returns 2.
     */
    private int nextCounter(String key) {

        Integer currentValue = this.idCounts.get(key);
        Integer nextValue = currentValue != null ? currentValue + 1 : 1;

        this.idCounts.put(key, nextValue);
        return nextValue;
    }

    /**
     * Concatenates the item key and listener id, then appends that prefix's next count. Example:
     * key A7 and id 12 give prefix A712, so the first call returns A7121 and the second A7122.
     */
    private String buildIdentifier(Enrollment item, CourseItem listener) {

        String prefix = item.getKey() + "" + listener.getId();
        return prefix + "" + this.nextCounter(prefix);
    }

    /**
     * Asks the module type for its own span in the page locale, with an empty string and false as
     * the remaining arguments.
     */
    private Span modeLabel(ViewContext pageContext, Module page) {

        return (page.createSpan(pageContext.getLocale(), "", false));
    }

    /**
     * Wraps the type span in a classed div that opens each item header in buildTitledSection and
     * buildCourseDetailBody.
     */
    private Div modeBlock(ViewContext pageContext, Module page) {

        Div container = new Div();
        container.addElement(modeLabel(pageContext, page));
        container.setClass(decodeString(-9283, -21251));
        return container;
    }

    /**
     * Builds the title line: formatted title, optional session title, and session description,
     * with long descriptions split into a short form, a read-more link and the full text. With a
     * toggleId the title becomes a clickable link.
     */
    private Div descriptionBlock(Enrollment item, CourseItem listener, String toggleId, String translationKey) {

        Div div = new Div();

        LearningObject translation = null;
        // An explicit translation key wins. Without one, or when it finds nothing, the object is
        // looked up by user and session id.
        if (!Validate.isBlank(translationKey)) {
            translation = item.getLearningObject(translationKey);
        }

        if (translation == null) {
            // Fallback lookup by user and session id, with a null id when there is no listener.
            // The result is dereferenced right below, so this lookup must return a translation.
            translation = item.getLearningObject(this.user,
                    listener != null ? listener.getId() : null, this.connection);
        }

        StringBuilder builder = new StringBuilder();
        // The title passes through the injected titleFormatter together with the item's version
        // and id, so the caller decides the display format.
        ChoiceItem titleAndId = new ChoiceItem(translation.getTitle(), item.getVersion(), item.getId());

        builder.append(this.titleFormatter.format(titleAndId));

        boolean announcementDiv = false;

        if (listener != null) {
            // Session-specific title and description are looked up by the listener's id in the
            // translation's maps, and both are HTML-escaped before use.
            String location = translation.getSessionTitles().get(listener.getId());
            if (!Validate.isBlank(location)) {
                builder.append(decodeString(-9262, -1050)).append(StringEscapeUtils.escapeHtml4(location));
            }

            String fullText = translation.getSessionDescriptions().get(listener.getId());
            if (!Validate.isBlank(fullText)) {
                builder.append(decodeString(-9381, -18333));
                // Descriptions over 250 characters are cut with StringUtils.abbreviate. For
                // example, a 300-character text becomes its first 247 characters plus three dots.
                // The full text is kept in a separate span next to a read-more link.
                if (fullText.length() > 250) {
                    Span abbreviated = new Span();
                    abbreviated.setClass(decodeString(-9328, 7144));
                    abbreviated.addElement(StringEscapeUtils.escapeHtml4(StringUtils.abbreviate(fullText, 250)));

                    builder.append(abbreviated.toString());

                    org.apache.ecs.html.A readMore = new org.apache.ecs.html.A();
                    readMore.setHref("");
                    readMore.setOnClick(decodeString(-9296, 1460));

                    Span readMoreLabel = new Span();
                    readMoreLabel.setClass(decodeString(-9330, 9013));
                    readMoreLabel.addElement(this.bundle.getString(decodeString(-9384, 12399)));
                    readMore.addElement(readMoreLabel);

                    Span fullSpan = new Span();
                    fullSpan.setClass(decodeString(-9291, -31659));
                    fullSpan.addElement(StringEscapeUtils.escapeHtml4(fullText));

                    // With a toggleId, the title link wraps only the text built so far. The
                    // read-more link and full-text span become siblings after it, and
                    // announcementDiv stops a second title from being added below.
                    if (toggleId != null) {
                        org.apache.ecs.html.A title = new org.apache.ecs.html.A();
                        title.setHref("");
                        // The script is built around toggleId, the same value that buildItemBlock
                        // and buildItemWithCount set as the id of the child block.
                        title.setOnClick(decodeString(-9323, -12795) +
                                toggleId.replace("", decodeString(-9321, 13804)) + decodeString(-9277, 25801));
                        title.addElement(builder.toString());

                        div.addElement(title);
                        div.addElement(readMore);
                        div.addElement(fullSpan);
                        announcementDiv = true;
                    } else {
                        // Without a toggleId, the read-more link and the full-text span are
                        // appended as markup strings into the title text itself.
                        builder.append(readMore.toString());
                        builder.append(fullSpan);
                    }

                } else {
                    builder.append(StringEscapeUtils.escapeHtml4(fullText));
                }
            }
        }

        // Reached for short or absent descriptions, or when no toggleId was given. The accumulated
        // text becomes either a link or plain content.
        if (!announcementDiv) {
            if (toggleId != null) {
                org.apache.ecs.html.A title = new org.apache.ecs.html.A();
                title.setHref("");
                title.setOnClick(decodeString(-9323, -12795) +
                        toggleId.replace("", decodeString(-9321, 13804)) + decodeString(-9277, 25801));
                title.addElement(builder.toString());

                div.addElement(title);
            } else {
                div.addElement(builder.toString());
            }
        }

        div.setClass(decodeString(-9329, 10316));
        return div;
    }

    /**
     * Availability line for a session: an optional icon, then a label and a seat value. Icons
     * appear only when showImages is on.
     */
    private Div statusBlock(int seats, Enrollment item, CourseItem listener) {

        Div container = new Div();
        if (this.showImages) {

            // Seat counts 0 and -1 get one icon variant, and every other count gets the other.
            if (seats == 0 || seats == -1) {
                container.addElement(this.statusIcon(true));
            } else {
                container.addElement(this.statusIcon(false));
            }
        }

        // -1 replaces the count with a fixed bundle label. Every other value, including 0 and
        // 9999, goes to formatAdjustedCapacity.
        if (seats == -1) {
            container.addElement(this.bundle.getString(decodeString(-9272, -15535)) +
                    decodeString(-9244, -21871) + this.bundle.getString(decodeString(-9226, 6929)));
        } else {
            container.addElement(this.formatAdjustedCapacity(this.context, this.connection, this.bundle, seats,
                    this.bundle.getString(decodeString(-9272, -15535)) + decodeString(-9244, -21871), item, listener));
        }

        container.setClass(decodeString(-9322, -20132));
        return container;
    }

    /**
     * Static version without approval adjustment. It clears zeroSeen first, so afterwards the flag
     * reflects only this call.
     */
    public static String formatCapacity(ResourceBundle bundle, int seats) {

        zeroSeen = false;
        return appendCapacity(bundle, bundle.getString(decodeString(-9272, -15535)) + decodeString(-9244, -21871), seats);
    }

    /**
     * Formats seats after optionally subtracting pending approvals. It clears zeroSeen first, so
     * the flag afterwards describes only the value formatted here.
     */
    public String formatAdjustedCapacity(ContextManager contextManager, Connection connection, ResourceBundle bundle,
                                         int seats, String label, Enrollment item, CourseItem listener) {

        zeroSeen = false;

        int adjustedCapacity = seats;
        // Deduction runs only when the site setting is on, the item needs approval, and the
        // listener is a session not already in the active-and-pending state. Seats must also be
        // positive and not 9999, and lastSelectionCode not 9999. For example, 0 or 9999 seats skip
        // the approval query and are formatted as given.
        if (contextManager.getSystemConfig().getSettings().deductPendingApprovals() && item.requiresApproval() &&
                listener instanceof CourseSession &&
                ((CourseSession) listener).getEnrollmentState() != EnrollmentState.ACTIVE_AND_PENDING_APPROVAL &&
                adjustedCapacity != 9999 && this.lastSelectionCode != 9999 && adjustedCapacity > 0) {

            adjustedCapacity = ApprovalCounter.differenceOrZero(adjustedCapacity, ApprovalCounter.countPending(
                    contextManager.getSite(), connection, item.getId(), listener.getId()));
        }

        return appendCapacity(bundle, label, adjustedCapacity);
    }

    /**
     * Turns a seat count into label text. 0 uses one bundle label and sets zeroSeen, 9999 uses
     * another, and any other number is printed as digits; for example, 5 gives the label followed
     * by 5.
     */
    private static String appendCapacity(ResourceBundle bundle, String label, int seats) {

        String capacity;
        if (seats == 0) {
            capacity = bundle.getString(decodeString(-9280, 31641));
            zeroSeen = true;
        } else if (seats == 9999) {
            capacity = bundle.getString(decodeString(-9254, 7760));
        } else {
            capacity = String.valueOf(seats);
        }

        return label + capacity;
    }

    /**
     * Both images share one layout-decorated base path. Only the appended file part depends on the
     * flag.
     */
    private final IMG statusIcon(boolean available) {

        String imgPath = this.context.getLayout().decoratePath(null, decodeString(-9270, -27098));
        return new IMG(available ? imgPath + decodeString(-9252, -16795) : imgPath + decodeString(-9222, -29613));
    }

    /**
     * Builds a new policy factory from the site's policy settings on each call. A null user
     * becomes an absent Optional rather than an error.
     */
    private EnrollmentPolicy resolveAccess(Enrollment catalogItem, User assignment) {

        EnrollmentPolicyFactory factory = new EnrollmentPolicyFactory(this.context.getSystemConfig().getPolicySettings());
        return factory.forEnrollment(this.connection, catalogItem, Optional.fromNullable(assignment));
    }

    /**
     * Despite its name, it returns the id of the user's organization. It returns null when there
     * is no user or the organization is not found.
     */
    private final String organizationName() {

        if (this.user == null) {
            return null;
        }

        Organization3 organization = Organization3.fetch(this.connection, this.user.getOrganizationId());
        return organization != null ? organization.getId() : null;
    }

    /**
     * Short form of buildActionFormFull with no selection and no venue fields.
     */
    private Form buildActionForm(String action, CourseItem listener, String actionCode,
                                 boolean displaySection, boolean delegated, boolean includeOrganization,
                                 String translationKey, Module page, boolean ynValue) {

        return buildActionFormFull(action, listener, actionCode, displaySection,
                delegated, includeOrganization, translationKey, page, null, null, null, ynValue);
    }

    /**
     * Common enroll and waitlist form. It writes hidden fields for the action code, listener and
     * course ids, the section flag, page size and selection, the optional venue and translation,
     * the session's registration text or the container id, the type code, the instructor flag, the
     * optional organization, the display flag, an extra field when not delegated, and the yes/no
     * value.
     */
    private Form buildActionFormFull(String action, CourseItem listener, String actionCode,
                                     boolean displaySection, boolean delegated, boolean includeOrganization,
                                     String translationKey, Module page, String selection,
                                     String venueName, String venueLanguage, boolean ynValue) {

        Form resultMap = new Form();
        resultMap.setAction(action);

        // Types that are not self-contained mark the form with an extra attribute from the string
        // table.
        if (this.isRestricted(page)) {
            resultMap.addAttribute(decodeString(-9290, 22600), decodeString(-9273, 13890));
        }

        resultMap.addAttribute(decodeString(-9315, -4990), decodeString(-9297, -18118));
        // A null actionCode is replaced by a default code from the table, so the form always
        // carries an action code.
        resultMap.addElement(FormFields.hidden(decodeString(-9281, -25998), actionCode != null ? actionCode : decodeString(-9292, -13838)));
        resultMap.addElement(FormFields.hidden(decodeString(-9313, 1602), listener.getId()));
        resultMap.addElement(FormFields.hidden(decodeString(-9217, 11065), listener.getCourseId()));
        resultMap.addElement(FormFields.hidden(decodeString(-9248, 8429), Values.booleanToText(this.showSection)));
        resultMap.addElement(FormFields.hiddenNumber(decodeString(-9300, 30536), this.pageSize));
        // selection is written even when null, unlike the venue and translation fields below,
        // which appear only when present.
        resultMap.addElement(FormFields.hidden(decodeString(-9303, -17324), selection));

        // Name and language travel together. The language field is written whenever a name exists,
        // even if the language is null.
        if (venueName != null) {
            resultMap.addElement(FormFields.hidden(decodeString(-9264, 19473), venueName));
            resultMap.addElement(FormFields.hidden(decodeString(-9326, 26510), venueLanguage));
        }

        if (translationKey != null) {
            resultMap.addElement(FormFields.hidden(decodeString(-9249, 22355), translationKey));
        }

        // A listener that is not a ContainerItem is cast to CourseSession, so only those two kinds
        // may reach this method.
        if (listener instanceof ContainerItem) {
            resultMap.addElement(FormFields.hidden(decodeString(-9316, -6643), listener.getId()));
        } else {
            CourseSession section = (CourseSession) listener;
            if (!Validate.isBlank(section.getRegistrationText())) {
                resultMap.addElement(FormFields.hidden(decodeString(-9382, -12308), section.getRegistrationText()));
            }
        }

        resultMap.addElement(FormFields.hidden(decodeString(-9341, -28147), listener.getType().getCode()));
        resultMap.addElement(FormFields.hidden(decodeString(-9318, -3598), Values.booleanToText(this.instructorView)));

        if (includeOrganization) {
            resultMap.addElement(FormFields.hidden(decodeString(-9276, 30002), this.organizationName()));
        }

        resultMap.addElement(FormFields.hidden(decodeString(-9257, -28393), Values.booleanToText(displaySection)));

        // Non-delegated forms carry one extra empty hidden field; delegated ones omit it.
        if (!delegated) {
            resultMap.addElement(FormFields.hidden(decodeString(-9274, -2748), ""));
        }

        resultMap.addElement(FormFields.hidden(decodeString(-9319, -4610), Values.booleanToText(ynValue)));
        return resultMap;
    }

    /**
     * Minimal form for the other-user link. It carries an action code, a display field, and a
     * combined key formatted from the listener and item ids, plus the container id or the
     * session's registration text.
     */
    private Form buildItemForm(Enrollment item, String action, CourseItem listener,
                               String actionCode, boolean displaySection, boolean delegated, boolean includeOrganization) {

        Form form = new Form();
        form.setAction(action);
        form.addElement(FormFields.hidden(decodeString(-9281, -25998), actionCode));
        form.addElement(FormFields.hidden(decodeString(-9257, -28393), displaySection ? "" : ""));
        // The combined key is formatted with a pattern from the table, taking the listener id
        // first and the item id second.
        form.addElement(FormFields.hidden(decodeString(-9235, 20510), String.format(decodeString(-9383, -9097), listener.getId(),
                (item.getId()))));

        if (listener instanceof ContainerItem) {
            form.addElement(FormFields.hidden(decodeString(-9316, -6643), listener.getId()));
        } else {
            CourseSession section = (CourseSession) listener;
            if (!Validate.isBlank(section.getRegistrationText())) {
                form.addElement(FormFields.hidden(decodeString(-9382, -12308), section.getRegistrationText()));
            }
        }

        return form;
    }

    /**
     * Enroll-style form with a fixed submit label and no explicit action code, so the default code
     * applies.
     */
    private Element buildSubmitRow(String action, CourseItem listener, boolean displaySection, boolean delegated,
                                   String translationKey, boolean ynValue) {

        Form form = buildActionForm(action, listener, null, displaySection, delegated, true, translationKey,
                listener.getType(), ynValue);

        form.addElement(FormFields.submitButton(decodeString(-9232, 18813), this.bundle.getString(decodeString(-9241, -6837))));
        return form;
    }

    /**
     * Like buildSubmitRow, with a caller-chosen action code and a different label. markSubmitted
     * adds one extra empty hidden field.
     */
    private Element buildSubmitRowWith(String action, CourseItem listener, boolean markSubmitted,
                                       String actionCode, boolean displaySection, boolean delegated,
                                       String translationKey, boolean ynValue) {

        Form form = buildActionForm(action, listener, actionCode, displaySection, delegated,
                true, translationKey, listener.getType(), ynValue);

        if (markSubmitted) {
            form.addElement(FormFields.hidden(decodeString(-9344, -28446), ""));
        }

        form.addElement(FormFields.submitButton(decodeString(-9232, 18813), this.bundle.getString(decodeString(-9231, 29760))));
        return form;
    }

    /**
     * Form whose button label comes from the caller's bundle key. It passes selection through but
     * never venue fields.
     */
    private Element buildTitledForm(String action, CourseItem listener, String labelKey, boolean displaySection,
                                    boolean delegated, String translationKey, String selection, boolean ynValue) {

        Form form = buildActionFormFull(action, listener, null, displaySection, delegated, true, translationKey,
                listener.getType(), selection, null, null, ynValue);

        form.addElement(FormFields.submitButton(decodeString(-9232, 18813), this.bundle.getString(labelKey)));
        return form;
    }

    /**
     * Reads venue name, venue language and the yes/no flag from the current request, so the next
     * post carries the same values.
     */
    private Element buildNamedForm(ViewContext pageContext, CourseItem listener, String labelKey,
                                   boolean displaySection, boolean delegated, String translationKey,
                                   String selection) {

        Form form = buildActionFormFull(pageContext.getBaseUrl(), listener, null, displaySection,
                delegated, true, translationKey, listener.getType(), selection,
                pageContext.getStringParameterIgnoreCase(decodeString(-9264, 19473), null),
                pageContext.getStringParameterIgnoreCase(decodeString(-9326, 26510), null),
                pageContext.getYnParameter(decodeString(-9319, -4610)));

        form.addElement(FormFields.submitButton(decodeString(-9232, 18813), this.bundle.getString(labelKey)));
        return form;
    }

    /**
     * buildTitledForm with no selection.
     */
    private Element buildSimpleForm(String action, CourseItem listener, String labelKey, boolean displaySection,
                                    boolean delegated, String translationKey, boolean ynValue) {

        return buildTitledForm(action, listener, labelKey, displaySection, delegated, translationKey, null, ynValue);
    }

    /**
     * Wraps buildItemForm with a submit button labelled from the given bundle key.
     */
    private Element buildItemLink(Enrollment item, String action, CourseItem listener,
                                  String labelKey, boolean displaySection, boolean delegated, String actionCode) {

        Form form = buildItemForm(item, action, listener, actionCode, displaySection, delegated, true);
        form.addElement(FormFields.submitButton(decodeString(-9232, 18813), this.bundle.getString(labelKey)));
        return form;
    }

    /**
     * Single-button form that posts a fixed action code together with course id, session id,
     * display flag, txCode and the caller's input.
     */
    private Form buildInputForm(String action, CourseItem listener, Input input, boolean displaySection,
                                String translationKey, Module page) {

        Form form = new Form().setAction(action);

        if (this.isRestricted(page)) {
            form.addAttribute(decodeString(-9290, 22600), decodeString(-9273, 13890));
        }

        form.addAttribute(decodeString(-9315, -4990), decodeString(-9297, -18118));
        form.addElement(FormFields.hidden(decodeString(-9281, -25998), decodeString(-9338, 15581)))
                .addElement(FormFields.hidden(decodeString(-9271, -23448), ""))
                .addElement(FormFields.hidden(decodeString(-9217, 11065), listener.getCourseId()))
                .addElement(FormFields.hidden(decodeString(-9316, -6643), listener.getId()))
                .addElement(FormFields.hidden(decodeString(-9257, -28393), Values.booleanToText(displaySection)))
                .addElement(FormFields.hidden(decodeString(-9304, 26237), this.txCode))
                .addElement(input);

        if (translationKey != null) {
            form.addElement(FormFields.hidden(decodeString(-9249, 22355), translationKey));
        }

        return form;
    }

    /**
     * True for module types that are not self-contained. Those forms get the extra attribute in
     * buildActionFormFull and buildInputForm.
     */
    private boolean isRestricted(Module page) {

        return !page.isSelfContained();
    }

    /**
     * Enroll button form. The section-display flag is read from the current request rather than
     * from a field.
     */
    private Element buildEnrollForm(ViewContext pageContext, CourseItem listener,
                                    String translationKey) {

        boolean displaySection = Values.isFlagSet(pageContext.getStringParameterIgnoreCase(decodeString(-9257, -28393)));
        return buildInputForm(pageContext.getBaseUrl(), listener,
                FormFields.submitButton(decodeString(-9308, 29612), this.bundle.getString(decodeString(-9286, -26963))),
                displaySection, translationKey, listener.getType());
    }

    /**
     * Same form as buildEnrollForm with a different button label.
     */
    private Element buildWaitlistLink(ViewContext pageContext, CourseItem listener, String translationKey) {

        boolean displaySection = Values.isFlagSet(pageContext.getStringParameterIgnoreCase(decodeString(-9257, -28393)));
        return buildInputForm(pageContext.getBaseUrl(), listener,
                FormFields.submitButton(decodeString(-9308, 29612), this.bundle.getString(decodeString(-9247, 14980))),
                displaySection, translationKey, listener.getType());
    }

    /**
     * False when there is no user. In mobile mode any listed organization counts. Otherwise the
     * user's single organization must exist.
     */
    private final boolean hasOrganization() {

        if (this.user != null) {
            if (this.mobile) {
                OrganizationQuery query = new OrganizationQuery(this.connection);
                return query.findOrganizations(this.user.getId()).size() > 0;
            } else {
                return Organization3.fetch(this.connection, this.user.getOrganizationId()) != null;
            }
        }

        return false;
    }

    /**
     * Decides whether the purchase-for-organization form is offered. buildEnrollmentOptions
     * reaches it only after hasOrganization returned true, so user is non-null here.
     */
    private final boolean isEligibleForOrg() {

        if (this.mobile) {
            // Builds an IN-style query with one placeholder per purchase membership state. The
            // user id is the first parameter, followed by each state code in order.
            StringBuilder columnName = new StringBuilder(decodeString(-9258, -5438));
            MembershipState[] types = MembershipState.purchaseStates();
            SqlText.appendPlaceholders(columnName, decodeString(-9284, -11905), types.length);

            List<QueryParam> args = new ArrayList();
            args.add(new StringParam(this.user.getId()));

            for (MembershipState type : types) {
                args.add(QueryParam.of(type.getCode()));
            }

            // PurchasePermissionHandler turns the query result into the Boolean returned here.
            return QueryRunner.query(decodeString(-9299, 31046), connection, columnName.toString(),
                    new PurchasePermissionHandler(null),
                    (QueryParam[]) args.toArray(new QueryParam[args.size()])).booleanValue();

        } else {
            // In the non-mobile case hasOrganization has just fetched this organization and found
            // it non-null.
            Organization3 organization = Organization3.fetch(this.connection, this.user.getOrganizationId());
            ChargeType charge = new ChargeTypeDao(this.connection).findFor(this.user);

            // Requires a charge type. Then either it needs an organization whose purchasing is
            // enabled, or it is always allowed.
            return charge != null && (
                    charge.requiresOrganization() && organization.isPurchaseEnabled() || charge.isAlwaysAllowed());
        }
    }

    /**
     * Purchase-through-organization form. Its organization field is filled according to how many
     * organizations the user has, so includeOrganization is false in the base form to avoid a
     * second field.
     */
    private Element buildOrgForm(ViewContext pageContext, CourseItem listener, String translationKey) {

        boolean displaySection = Values.isFlagSet(pageContext.getStringParameterIgnoreCase(decodeString(-9257, -28393)));

        Form form = buildActionForm(pageContext.getBaseUrl(), listener, null, displaySection,
                pageContext.getUserSession().isAssigning(), false, translationKey, listener.getType(),
                pageContext.getYnParameter(decodeString(-9319, -4610)));

        Input button = FormFields.submitButton(decodeString(-9246, 11478), this.bundle.getString(decodeString(-9302, 32319)));
        OrganizationQuery query = new OrganizationQuery(this.connection);

        // The count is queried in both modes but only steers the mobile branches.
        int count = query.countOrganizations(this.user.getId());
        // Mobile with several organizations shows a selector and a confirmation on submit, and
        // with exactly one writes that id. Non-mobile users, or mobile users with none, get
        // organizationName().
        if (this.mobile && count > 0) {
            if (count > 1) {
                form.addElement(OrganizationEntry.createSelector(this.connection, this.context, this.user, this.bundle));
                form.addElement(new BR());
                form.addElement(button);
                form.setOnSubmit(decodeString(-9237, -12606) +
                        StringEscapeUtils.escapeEcmaScript(this.bundle.getString(decodeString(-9259, 25586))) + decodeString(-9339, 3899));

            } else if (count == 1) {
                OrganizationEntry organization = query.listOrganizations(this.user.getId()).get(0);
                form.addElement(FormFields.hidden(decodeString(-9276, 30002), organization.getId())).addElement(button);
            }
        } else {
            form.addElement(FormFields.hidden(decodeString(-9276, 30002), this.organizationName())).addElement(button);
        }

        return form;
    }

    /**
     * Returns null when there is no purchase path and displaySection is false. The caller then
     * falls back to the plain enroll row.
     */
    private Element buildEnrollmentOptions(ViewContext pageContext, CourseItem listener, EnrollmentPolicy policy,
                                           boolean displaySection, String translationKey) {

        ElementContainer optionTable = new ElementContainer();
        // No policy, no purchase permission or no organization leaves only the plain enroll form,
        // and only when displaySection is true.
        if (policy == null || !policy.allowsPurchase() || !this.hasOrganization()) {
            if (displaySection) {
                optionTable.addElement(this.buildEnrollForm(pageContext, listener, translationKey));
            } else {
                return null;
            }
        } else {
            // The organization form is optional, but the enroll form is always added on this
            // branch, wrapped in its own table row.
            if (this.isEligibleForOrg()) {
                optionTable.addElement(this.buildOrgForm(pageContext, listener, translationKey));
            }

            Element enrollRow = this.buildEnrollForm(pageContext, listener, translationKey);
            optionTable.addElement(new TR(new TD(enrollRow)));
        }

        return optionTable;
    }

    /**
     * Returns null unless the user's session-enrollment right is above no access. Callers must
     * check for null before adding the button.
     */
    private final Input enrollmentInput(ViewContext pageContext, String inputName, String label,
                                        boolean inputDisabled) {

        if (pageContext.getUserSession().getAccessRights().getLevel(Permission.ALLOW_SESSION_ENROLLMENT.getId()) >
                AccessLevel.NO_ACCESS.ordinal()) {

            // The button's first argument wraps inputName between two table strings. The label is
            // shown as given.
            Input button = HtmlHelper.button(decodeString(-9229, 1920) + inputName + decodeString(-9236, 21801), label);
            if (inputDisabled) {
                button.setDisabled(true);
            }

            return button;
        } else {
            return null;
        }
    }

    /**
     * Link for enrolling another user. It needs an unrestricted renderer, full rights to enroll
     * others, and a session that is not waitlisted; otherwise it returns an empty container.
     */
    protected ElementContainer buildOtherUserRows(ViewContext pageContext, Enrollment item,
                                                  CourseItem listener, boolean waitlisted, boolean chargeable,
                                                  boolean pendingChargeable, boolean fullCharge, boolean hasCharges) {

        boolean hasRight = pageContext.getUserSession().getAccessRights()
                .getLevel(Permission.ENROLL_OTHER_USERS.getId()) == AccessLevel.UNRESTRICTED.ordinal();

        // assignment().get() is read on this path, so the page must have an assignment whenever
        // the right is present.
        if (!this.restricted && hasRight && !waitlisted) {
            ElementContainer container = new ElementContainer();
            container.addElement(this.buildItemLink(item, pageContext.getBaseUrl(), listener, decodeString(-9256, -27691),
                    pageContext.assignment().get().isActive(),
                    pageContext.getUserSession().isAssigning(), decodeString(-9234, 7601)));
            return container;
        }

        return new ElementContainer();
    }

    /**
     * Produces the action rows. A learner gets waitlist, enroll, option or charge forms; an
     * instructor gets named forms gated by reviewMode. Every return is a container, possibly
     * empty, and a restricted renderer always gets an empty one.
     */
    private ElementContainer buildEnrollmentRowsFull(ViewContext pageContext, Enrollment item, CourseItem listener,
                                                     boolean waitlisted, boolean chargeable, boolean pendingChargeable,
                                                     boolean fullCharge, boolean hasCharges, boolean enrolled,
                                                     EnrollmentPolicy policy, String translationKey) {

        boolean displaySection = Values.isFlagSet(pageContext.getStringParameterIgnoreCase(decodeString(-9257, -28393)));
        ElementContainer rowContainer = new ElementContainer();

        // True when only the base charge applies. For example, chargeable true with
        // pendingChargeable and fullCharge false gives true, which hides waitlist forms and limits
        // the instructor's enroll form.
        boolean chargeOnly = chargeable && !pendingChargeable && !fullCharge;
        boolean waitlistAll = listener.getWaitlistPolicy() == WaitlistPolicy.WAITLIST_ALL_LEARNERS;

        if (!this.restricted) {
            // Evaluated before the learner or instructor split. policy must therefore be non-null
            // whenever the renderer is unrestricted.
            boolean canEnroll = policy.isEnrollable(this.connection);
            if (!this.instructorView) {
                // Waitlisting takes priority over enrolling. The method returns here with the
                // waitlist form, or with nothing if only the base charge applies.
                if (waitlistAll || waitlisted) {
                    Element waitlistRow = this.buildSimpleForm(pageContext.getBaseUrl(), listener,
                            decodeString(-9278, 24013), displaySection, pageContext.getUserSession().isAssigning(),
                            translationKey, pageContext.getYnParameter(decodeString(-9319, -4610)));

                    if (!chargeOnly) {
                        rowContainer.addElement(waitlistRow);
                    }
                    return rowContainer;
                }

                // The button label depends on showSection, and both branches use the same form
                // builder.
                String labelKey = !this.showSection ? decodeString(-9241, -6837) : decodeString(-9275, -32139);
                Element enrollRow = this.buildSimpleForm(pageContext.getBaseUrl(), listener, labelKey, displaySection,
                        pageContext.getUserSession().isAssigning(), translationKey,
                        pageContext.getYnParameter(decodeString(-9319, -4610)));

                // Without charges the plain enroll row is the only output.
                if (hasCharges) {

                    Module page = listener.getType();
                    if (canEnroll) {
                        // Within this branch hasCharges is already true, so for types other than
                        // container or scheduled selectFlag always passes and only scheduled or
                        // container types depend on chargeable.
                        if (this.selectFlag(chargeable, hasCharges, page)) {
                            Element options = this.buildEnrollmentOptions(pageContext, listener, policy,
                                    this.showLocation, translationKey);
                            if (options != null) {
                                return rowContainer.addElement(options);
                            }
                        }

                        rowContainer.addElement(enrollRow);
                    } else {
                        if (chargeable) {
                            rowContainer.addElement(this.buildWaitlistLink(pageContext, listener, translationKey));
                        }

                        if (pendingChargeable) {
                            rowContainer.addElement(this.buildSubmitRow(pageContext.getBaseUrl(), listener,
                                    displaySection, pageContext.getUserSession().isAssigning(),
                                    translationKey, pageContext.getYnParameter(decodeString(-9319, -4610))));
                        }

                        if (fullCharge) {
                            rowContainer.addElement(this.buildSubmitRowWith(pageContext.getBaseUrl(), listener,
                                    enrolled, decodeString(-9292, -13838),
                                    displaySection, pageContext.getUserSession().isAssigning(),
                                    translationKey, pageContext.getYnParameter(decodeString(-9319, -4610))));
                        }
                    }

                } else {
                    rowContainer.addElement(enrollRow);
                }

                return rowContainer;
            }

            // Instructor branch: launchMode 1 shows forms and 0 shows nothing, leaving the
            // container empty.
            AccessRights accessRights = pageContext.getUserSession().getAccessRights();

            int launchMode;
            // The two recognized review modes both require unrestricted rights to review learning
            // paths. Null and any other mode show the forms.
            if (this.reviewMode == null) {
                launchMode = 1;
            } else if (this.reviewMode.equals(decodeString(-9298, 16951))) {
                launchMode = accessRights.getLevel(Permission.REVIEW_LEARNING_PATH.getId()) ==
                        AccessLevel.UNRESTRICTED.ordinal() ? 1 : 0;
            } else if (this.reviewMode.equals(decodeString(-9269, -17832))) {
                launchMode = accessRights.getLevel(Permission.REVIEW_LEARNING_PATH.getId()) ==
                        AccessLevel.UNRESTRICTED.ordinal() ? 1 : 0;
            } else {
                launchMode = 1;
            }

            if (launchMode == 1) {
                String show = this.wrapText(this.bundle.getString(decodeString(-9243, -13904)));

                // Waitlisted or waitlist-all sessions get a named form, unless only the base
                // charge applies; then a text notice appears instead.
                if (waitlistAll || waitlisted) {
                    if (!chargeOnly) {
                        rowContainer.addElement(this.buildNamedForm(pageContext, listener, decodeString(-9293, 12142),
                                displaySection, pageContext.getUserSession().isAssigning(), translationKey,
                                pageContext.getStringParameterIgnoreCase(decodeString(-9303, -17324))));
                        return rowContainer;
                    }

                    rowContainer.addElement(show);
                    return rowContainer;
                }

                // The named enroll form appears unless only the base charge applies and enrollment
                // is closed. In that case the same text notice is added.
                if (!chargeOnly || chargeOnly && canEnroll) {
                    rowContainer.addElement(this.buildNamedForm(pageContext, listener, decodeString(-9242, -29851),
                            displaySection, pageContext.getUserSession().isAssigning(), translationKey,
                            pageContext.getStringParameterIgnoreCase(decodeString(-9303, -17324))));
                    return rowContainer;
                }

                rowContainer.addElement(show);
            }

        }

        return rowContainer;
    }

    /**
     * Non-container types that are not scheduled follow otherFlag; containers and scheduled types
     * follow sessionFlag.
     */
    private boolean selectFlag(boolean sessionFlag, boolean otherFlag, Module page) {

        boolean ok;
        if (page != Module.CONTAINER && !page.isScheduled()) {
            ok = otherFlag;
        } else {
            ok = sessionFlag;
        }

        return ok;
    }

    /**
     * Action table for the summary area. It holds the enrollment rows, plus an instructor-lead
     * button for non-scheduled, non-container types when that feature is enabled and allowed.
     */
    protected final ElementContainer buildItemContainer(ViewContext pageContext, Enrollment item,
                                                        CourseItem listener, boolean waitlisted,
                                                        boolean chargeable, boolean pendingChargeable,
                                                        boolean fullCharge, boolean hasCharges,
                                                        String translationKey) {

        ElementContainer container = new ElementContainer();
        Module viewMode = item.getType();

        ElementContainer enrollmentRows = this.buildEnrollmentRowsFull(pageContext, item, listener,
                waitlisted, chargeable, pendingChargeable, fullCharge,
                hasCharges, CourseEnrollment.usesModuleSetting(item, listener),
                this.resolveAccess(item, this.user), translationKey);

        container.addElement(enrollmentRows);

        ContextSettings linkPolicy;
        UserSession session;

        // The same type test as selectFlag decides whether the instructor-lead button is
        // considered.
        if (viewMode != Module.CONTAINER && !viewMode.isScheduled()) {

            linkPolicy = this.context.getSystemConfig();
            session = pageContext.getUserSession();

            if (InstructorLead.isEnabled(linkPolicy)) {

                if (InstructorLead.isAllowed(this.restricted, this.instructorView)) {

                    String inputName = InstructorLead.buildDisplay(linkPolicy, listener.getCourseId(),
                            (session.getExternalId()).orNull());

                    // enrollmentInput may return null when rights are missing, and then no button
                    // is added.
                    Input input = this.enrollmentInput(pageContext, inputName, bundle.getString(decodeString(-9282, -6938)), false);
                    if (input != null) {
                        container.addElement(input);
                    }
                }
            }
        }

        ElementContainer tableContainer = new ElementContainer();

        // Each top-level element becomes one row of a single-cell table, so the table has one row
        // for the enrollment rows and a second when the button exists. It returns an empty
        // container when there is nothing.
        Enumeration elements = container.elements();
        if (elements != null && elements.hasMoreElements()) {

            Table detailsTable = new Table();
            while (elements.hasMoreElements()) {
                Element record = (Element) elements.nextElement();
                TR row = new TR(new TD(record));

                detailsTable.addElement(row);
            }

            tableContainer.addElement(detailsTable);
        }

        return tableContainer;
    }

    /**
     * Supplies the action area under each session. buildCourseDetailBody passes the computed grant
     * flag as hasCharges and the possibly overridden seat count and active flag.
     */
    protected abstract Div buildSummaryDiv(ViewContext pageContext, Enrollment item, CourseItem listener,
                                           boolean waitlisted, boolean active, boolean chargeable,
                                           boolean pendingChargeable, boolean fullCharge, boolean hasCharges,
                                           int seats, String translationKey);

    /**
     * Lets the session describe itself with the bundle, the renderer's parameters, two empty
     * strings and a fixed bundle label.
     */
    public static String formatCourseLabel(CourseSession section, ResourceBundle bundle, Map<String, String> parameters) {

        return section.describe(bundle, parameters, "", "", bundle.getString(decodeString(-9279, 21600)));
    }

    /**
     * Location and catalog line. It returns null for a missing section or when neither locations
     * nor catalog text were found.
     */
    private org.apache.ecs.html.P buildCourseInfo(ViewContext pageContext, CourseSession section, PreRibbonPage group) {

        if (section != null) {
            Module mode = section.getType();
            List<String> locations = new ArrayList<>();

            String location = section.getDisplayName();
            // The display name is shown for course types, or for every type in public view, and
            // only when not blank.
            if ((mode == Module.COURSE || this.publicView) && !Validate.isBlank(location)) {
                locations.add(location);
            }

            // Types other than course add a venue location built from the session's own label.
            if (mode != Module.COURSE) {
                String courseLabel = CatalogItemRenderer.formatCourseLabel(section, this.bundle, this.parameters);
                String location2 = Facility.formatLocation(pageContext, section.getVenue(), courseLabel);

                if (!Validate.isBlank(location2)) {
                    locations.add(location2);
                }
            }

            String catalogInfo = null;
            // When neither compact nor showPrices is on, the catalog text is the formatted titles,
            // and only outside public view; group titles are preferred over a lookup by catalog
            // code. Otherwise the raw catalog code is used.
            if (!this.compact && !this.showPrices) {
                if (!this.publicView) {
                    LocalizedValue entry = group != null ? group.getTitles() :
                            new TitleDao(this.connection).findTitles(section.getCatalogCode());

                    if (entry != null) {
                        catalogInfo = entry.format(pageContext.getTitleAndIdFormat());
                    }
                }
            } else {
                catalogInfo = section.getCatalogCode();
            }

            // The line is a bundle label, a space and the locations joined by a separator. When
            // catalog text exists it follows after the same separator, or stands alone if there
            // were no locations.
            StringBuilder infoLine = new StringBuilder();
            if (locations.size() > 0) {
                infoLine.append(this.bundle.getString(decodeString(-9307, -20804))).append(" ")
                        .append(StringUtils.join(locations, decodeString(-9261, -2507)));
            }

            if (!Validate.isBlank(catalogInfo)) {
                if (infoLine.length() > 0) {
                    infoLine.append(decodeString(-9261, -2507));
                }

                infoLine.append(catalogInfo);
            }

            if (infoLine.length() > 0) {
                org.apache.ecs.html.P paragraph = HtmlHelper.paragraph();
                paragraph.addElement(infoLine.toString());
                paragraph.setClass(decodeString(-9305, -21541));
                return paragraph;
            }
        }

        return null;
    }

    /**
     * Instructor line. It returns null when hideInstructors is on or when no administrator names
     * result.
     */
    private org.apache.ecs.html.P buildInstructorInfo(CourseItem listener, PreRibbonPage courseGroup) {

        if (!this.hideInstructors) {
            org.apache.ecs.html.P nameLine = HtmlHelper.paragraph();

            // A PreRibbonPage's administrators are used when present, which avoids a database
            // lookup; otherwise the listener loads them through the connection.
            String instructorList = StringUtils.join(Lists.transform(
                    courseGroup != null ? Lists.newArrayList(courseGroup.getAdministrators()) : listener.getAdministrators(this.connection),
                    new DisplayNameFunction(this.nameFormat)), decodeString(-9261, -2507));

            if (instructorList.length() > 0) {
                nameLine.addElement(this.bundle.getString(decodeString(-9268, -14372)) +
                        decodeString(-9244, -21871) + instructorList);
                nameLine.setClass(decodeString(-9343, -15762));
                return nameLine;
            }
        }

        return null;
    }

    /**
     * Date line for scheduled types only. It returns null for other types, or when there are no
     * dates and no registration text.
     */
    public org.apache.ecs.html.P buildDateLine(ViewContext pageContext, CourseItem listener) {

        Module navPage = listener.getType();
        if (navPage.isScheduled()) {

            CourseSession section = (CourseSession) listener;
            TimeZone timeZone = listener.getTimeZone();

            Range originalRange = listener.getDateRange();
            // Both range ends are moved into the session's time zone, and to-be-confirmed values
            // become null, so an unconfirmed end counts as absent.
            Range convertedValues = new Range<>(EKPDate.nullIfToBeConfirmed(Clock.toZone(
                    (Timestamp) originalRange.start.orNull(), timeZone)), EKPDate.nullIfToBeConfirmed(Clock.toZone(
                    (Timestamp) originalRange.end.orNull(), timeZone)));

            if (convertedValues.start.orNull() != null || convertedValues.end.orNull() != null || section.hasRegistrationText()) {

                org.apache.ecs.html.P statusLine = HtmlHelper.paragraph();
                statusLine.setClass(decodeString(-9218, -28754));

                Locale locale = pageContext.getLocale();
                // Registration text takes precedence; when present the dates are not shown even if
                // they exist.
                if (section.hasRegistrationText()) {
                    statusLine.addElement(section.getRegistrationText());
                    return statusLine;
                }

                statusLine.addElement(EKPDate.showCourseDate(convertedValues,
                    pageContext.calendarFactory(), locale, navPage, timeZone, CatalogItemRenderer.dateTimeFormat(locale)));
                return statusLine;
            }
        }

        return null;
    }

    /**
     * DateFormat style 2 is MEDIUM for the date and 3 is SHORT for the time, in the given locale.
     */
    private static DateFormat dateTimeFormat(Locale locale) {

        return DateFormat.getDateTimeInstance(2, 3, locale);
    }

    /**
     * Registration-window paragraph. It returns null for a missing or nested listener, or when the
     * chosen case has no date.
     */
    public static org.apache.ecs.html.P buildDatePara(ViewContext pageContext, CourseItem listener,
                                                      boolean showEndDate, String cssClass) {

        ResourceBundle bundle = pageContext.getBundle();
        if (listener != null && !listener.getType().isNested()) {

            Range range = listener.getRegistrationRange();

            org.apache.ecs.html.P datePara = HtmlHelper.paragraph();
            if (!Validate.isBlank(cssClass)) {
                datePara.setClass(cssClass);
            }

            String label = showEndDate ?
                    bundle.getString(decodeString(-9221, -11460)) + decodeString(-9244, -21871) :
                    bundle.getString(decodeString(-9251, 2492)) + decodeString(-9244, -21871);

            // With showEndDate false the whole range is shown if either end exists. With it true
            // only the end date is shown, and a range with only a start yields null.
            if (!showEndDate) {
                if (range.start.orNull() != null || range.end.orNull() != null) {
                    String formattedDate = DateLabels.rangeLabel(pageContext.getLocale(), pageContext.calendarFactory(),
                            pageContext.timeZone(), listener, bundle, CatalogItemRenderer.dateTimeFormat(pageContext.getLocale()));
                    datePara.addElement(label + formattedDate);
                    return datePara;
                }
            } else if (range.end.orNull() != null) {
                String formattedDate = DateLabels.dateLabel(pageContext, listener,
                        (Timestamp) range.end.orNull(), true, CatalogItemRenderer.dateTimeFormat(pageContext.getLocale()));
                datePara.addElement(label + formattedDate);
                return datePara;
            }
        }

        return null;
    }

    /**
     * Completion paragraph. It returns null for a missing section or a section without a
     * completion cutoff.
     */
    public static org.apache.ecs.html.P buildHoursLine(ViewContext pageContext, CourseSession section) {

        ResourceBundle bundle = pageContext.getBundle();
        if (section == null || section.getCompletionCutoff() == null) {
            return null;
        }

        org.apache.ecs.html.P hoursLine = HtmlHelper.paragraph();
        hoursLine.setClass(decodeString(-9314, -21952));
        // The cutoff is formatted by a table pattern in the bundle's locale.
        hoursLine.setTagText(Messages.format(decodeString(-9220, 9498), bundle.getLocale(),
                section.getCompletionCutoff()));
        return hoursLine;
    }

    /**
     * Extra paragraphs in fixed order: hours line first, then either the payment deadline or the
     * rollover count. The list is empty when listener is null.
     */
    public static List<org.apache.ecs.html.P> buildInfoParagraphs(ViewContext pageContext,
                                                                  CourseItem listener) {

        List<org.apache.ecs.html.P> paragraphs = new ArrayList();
        if (listener != null) {

            ResourceBundle bundle = pageContext.getBundle();
            CourseSession section = listener instanceof CourseSession ? (CourseSession) listener : null;

            if (section != null) {
                org.apache.ecs.html.P hoursLine = buildHoursLine(pageContext, section);
                if (hoursLine != null) {
                    paragraphs.add(hoursLine);
                }
            }

            // One paragraph object is reused for both messages. Since the deadline path returns
            // early, the two never appear together.
            org.apache.ecs.html.P datePara = HtmlHelper.paragraph();
            datePara.setClass(decodeString(-9314, -21952));

            // The deadline is adjusted for the type in the listener's zone before formatting.
            if (listener.getPaymentDeadline() != null) {

                String timeZoneId = listener.getTimeZone().getID();
                Timestamp confirmedDate = CourseItem.adjustDeadline(listener.getPaymentDeadline(),
                        listener.getType(), timeZoneId);
                datePara.setTagText(MessageFormat.format(bundle.getString(decodeString(-9312, -5869)),
                        EKPDate.showCourseDate(confirmedDate, timeZoneId, listener.getType(),
                                pageContext.calendarFactory(), pageContext.getLocale())));

                paragraphs.add(datePara);
                return paragraphs;
            }

            // Any non-zero rollover count, negative included, produces a message.
            if (listener.getRolloverCount() != 0) {
                datePara.setTagText(MessageFormat.format(bundle.getString(decodeString(-9285, 3165)),
                        listener.getRolloverCount()));
                paragraphs.add(datePara);
            }
        }

        return paragraphs;
    }

    /**
     * Details panel below a session header: course info, instructors, dates, extra paragraphs and
     * optional pricing. It returns null when section is null or nothing was added.
     */
    private Div buildDetailsPanel(ViewContext pageContext, Enrollment item, CourseItem section,
                                  CartSummary info, PreRibbonPage group, boolean alwaysShowDetails) {

        if (section != null) {
            Div details = new Div();

            // Only CourseSession listeners get course info; containers pass null and get none.
            org.apache.ecs.html.P courseInfo = this.buildCourseInfo(pageContext,
                    section instanceof CourseSession ? (CourseSession) section : null, group);

            this.appendIfPresent(details, courseInfo);

            org.apache.ecs.html.P instructorInfo = this.buildInstructorInfo(section, group);
            this.appendIfPresent(details, instructorInfo);

            Div panelContainer = new Div();
            // Two date sources share one inner div, which is added only when at least one of them
            // produced a paragraph.
            org.apache.ecs.html.P datePara = this.buildDateLine(pageContext, section);
            this.appendIfPresent(panelContainer, datePara);

            datePara = buildDatePara(pageContext, section, this.showSchedule, decodeString(-9228, -18569));
            this.appendIfPresent(panelContainer, datePara);

            if (!panelContainer.isEmpty()) {
                details.addElement(panelContainer);
            }

            List<org.apache.ecs.html.P> infoParagraphs = buildInfoParagraphs(pageContext, section);
            if (!infoParagraphs.isEmpty()) {
                new Div().setClass(decodeString(-9380, 19187));

                for (org.apache.ecs.html.P p : infoParagraphs) {
                    this.appendIfPresent(details, p);
                }
            }

            // Pricing appears only when the caller allows details and PriceTable returns a table.
            // info is the cart summary from the seat check and may be null.
            if (alwaysShowDetails) {
                Div pricingBox = new Div();
                Table table = PriceTable.create(this.context, this.connection, this.bundle, item, section, info, true);

                if (table != null) {
                    pricingBox.addElement(table).setClass(decodeString(-9317, 15183));
                    details.addElement(pricingBox);
                }
            }

            details.setClass(decodeString(-9331, -18115));
            return !details.isEmpty() ? details : null;

        } else {
            return null;
        }
    }

    /**
     * Assembles one session: header, details panel, child block and summary, in that order. Seat
     * overrides, the discovery-header switch and the seat check decide what each part contains.
     * section must be non-null, since its id is read for overrides.
     */
    private Div buildCourseDetailBody(ViewContext pageContext, Enrollment item, CourseItem section,
                                      String toggleId, int seatRemainder, boolean myWaitlist, boolean active,
                                      Div childBlock, String translationKey, PreRibbonPage group, boolean alwaysShowDetails) {

        Div sessionContainer = new Div();
        Div sessionHeader = new Div();

        boolean enableDiscoveryLinks = pageContext.getContextManager().getSystemConfig().getSettings().showAttributes();

        // Example: the map has 5 for this session and 12 seats remain, so lastSelectionCode
        // becomes 12 and 5 is shown. A stored -2 leaves both unchanged.
        if (this.limitOverrides != null && !this.limitOverrides.isEmpty() && this.limitOverrides.get(section.getId()) != null) {

            Integer newSeatLimit = this.limitOverrides.get(section.getId());
            if (newSeatLimit != -2) {
                this.lastSelectionCode = seatRemainder;
                seatRemainder = newSeatLimit;
            }
        }

        // Only a true override deactivates. A false or missing entry leaves active as passed.
        if (this.flagOverrides != null && !this.flagOverrides.isEmpty()) {

            Boolean override = this.flagOverrides.get(section.getId());
            if (override != null && override) {
                active = false;
            }
        }

        // With attribute display enabled, and unless the page's tx code equals a fixed table
        // value, ignoring case, the header becomes the title heading plus the course's help
        // section instead of the type, description and seat status.
        if (enableDiscoveryLinks && !decodeString(-9335, -5670).equalsIgnoreCase(pageContext.getTxCode())) {

            String courseId = item.getId();

            sessionHeader.addElement(new H3(item.getTitle()).setClass(decodeString(-9245, -26513)));
            sessionHeader.addElement(buildHelpSection(this.bundle, this.connection, courseId, false));

        } else {
            sessionHeader.addElement(this.modeBlock(pageContext, item.getType()));
            sessionHeader.addElement(this.descriptionBlock(item, section, toggleId, translationKey));
            sessionHeader.addElement(this.statusBlock(seatRemainder, item, section));
        }

        // The seat check runs for every session, whatever branch follows.
        SubmissionChecker registrar = new SubmissionChecker(this.context, this.connection,
                this.context.getCourseSettings(), null);

        boolean seatRegistrarFailure = false;
        CartSummary seatInfo = null;
        // A CourseMessageException is logged at debug level and turns the summary into a text
        // notice. seatInfo stays null.
        try {
            seatInfo = registrar.check(section, this.user);
        } catch (CourseMessageException costException) {

            BaseLogger.getDefaultLogger().debug(decodeString(-9342, 4982) + costException.toString());
            seatRegistrarFailure = true;
        }

        Div summary = null;
        boolean allowDetailsSection = alwaysShowDetails;
        // When showEnrollLink is set, the status message replaces the summary, and details keep
        // the caller's setting.
        if (this.showEnrollLink) {
            Div statusMessageDiv = this.buildStatusMessage(pageContext, section, seatRemainder);
            sessionHeader.addElement(statusMessageDiv);
        } else if (seatRegistrarFailure) {
            sessionHeader.addElement(this.wrapText(this.bundle.getString(decodeString(-9336, -25119))));
        } else {

            // Charges come from the seat check. Grant eligibility is computed only if at least one
            // charge kind applies, otherwise it stays false.
            boolean chargeable = seatInfo.isPriced();
            boolean pendingChargeable = seatInfo.isDiscounted();
            boolean fullCharge = seatInfo.isTaxed();
            boolean hasCharge = chargeable || pendingChargeable || fullCharge;

            boolean hasGrant = false;
            if (hasCharge) {
                // Sessions that defer to the module setting take the item's prerequisites; others
                // take their own.
                List<?> target = section.getChargeType() == ChargeType.USE_MODULE_SETTING ? item.getPrerequisites() : section.getPrerequisites();
                hasGrant = hasChargeableSection(seatInfo, target);
            }

            summary = this.buildSummaryDiv(pageContext, item, section, myWaitlist, active,
                    chargeable, pendingChargeable, fullCharge, hasGrant, seatRemainder, translationKey);

            // Details are shown only when a grant exists and the caller allows them.
            if (hasGrant) {
                allowDetailsSection = alwaysShowDetails;
            } else {
                allowDetailsSection = false;
            }

        }

        // The header is always present, while the other three parts are added only when non-null.
        sessionContainer.addElement(sessionHeader);

        Div detailsPanel = this.buildDetailsPanel(pageContext, item, section, seatInfo,
                group, allowDetailsSection);

        this.appendIfPresent(sessionContainer, detailsPanel);

        this.appendIfPresent(sessionContainer, childBlock);

        this.appendIfPresent(sessionContainer, summary);

        sessionContainer.setClass(decodeString(-9219, 14133));
        return sessionContainer;
    }

    /**
     * True when the cart items' prices sum to more than zero. Otherwise it is true only if target
     * has entries. Example: amounts 0.0 and 12.5 give true regardless of target, and all zeros
     * with an empty target give false.
     */
    public static boolean hasChargeableSection(CartSummary seatInfo, List<?> target) {

        double totalCharge = 0d;

        CourseItem2 record;
        // The amount is added in the loop's update step, after record has been assigned in the
        // body, so every item is counted once. An empty cart sums to 0.
        for (Iterator iterator = seatInfo.getItems().iterator();
             iterator.hasNext(); totalCharge += record.price.amount) {
            record = (CourseItem2) iterator.next();
        }

        if (totalCharge > 0d) {
            return true;
        } else {
            return !target.isEmpty();
        }
    }

    /**
     * Help text from a course dynamic attribute. The bundle gives a lookup key, the key names an
     * attribute, and the attribute's value for this course is shown; any missing step leaves the
     * div empty.
     */
    private static Element buildHelpSection(ResourceBundle bundle, Connection connection, String courseId, boolean withPassingGradeMsg) {

        Div rootDiv = new Div();
        String valueToLookupFallback = decodeString(-9287, 19431);

        boolean doRenderHelp = true;
        String dynAttrKeyValue = bundle.getString(decodeString(-9320, 24872));
        if (Validate.isNull(dynAttrKeyValue) && decodeString(-9320, 24872).equals(dynAttrKeyValue)) {
            dynAttrKeyValue = valueToLookupFallback;
        }

        // Two lookups in sequence. The first maps the key to an attribute name in module scope,
        // and the second reads that attribute's value for the course.
        if (!Validate.isNull(dynAttrKeyValue)) {

            String dynAttrName = queryDynamicAttribute(connection, dynAttrKeyValue);
            if (!Validate.isNull(dynAttrName)) {

                String helpValue = queryDynamicAttributeForValue(connection, dynAttrName, courseId);
                if (!Validate.isNull(helpValue) && doRenderHelp) {

                    // A heading, the HTML-escaped value and a line break. withPassingGradeMsg adds
                    // one more break, and the only caller shown passes false.
                    rootDiv.addElement(new H3(bundle.getString(decodeString(-9309, 25590))).setClass(decodeString(-9245, -26513)));
                    rootDiv.addElement(StringEscapeUtils.escapeHtml4(helpValue));
                    rootDiv.addElement(new BR());

                    if (withPassingGradeMsg) {
                        rootDiv.addElement(new BR());
                    }
                }
            }
        }

        return rootDiv;
    }

    /**
     * Single-string query with the attribute key and the module scope code as parameters, run in
     * the default lookup mode.
     */
    private static String queryDynamicAttribute(Connection conn, String attributeKey) {

        decodeString(-9294, 21208);

        return QueryRunner.queryString(decodeString(-9340, 13283), conn,
                decodeString(-9294, 21208), LookupMode.DEFAULT, new StringParam(attributeKey),
                new StringParam(AttributeScope.MODULE.getCode()));
    }

    /**
     * Single-string query with the course id first and the attribute name second.
     */
    private static String queryDynamicAttributeForValue(Connection conn, String attributeName, String courseId) {

        decodeString(-9233, -6763);

        return QueryRunner.queryString(decodeString(-9263, 21318), conn, decodeString(-9233, -6763),
                LookupMode.DEFAULT, new StringParam(courseId), new StringParam(attributeName));
    }

    /**
     * Title-only section used in container trees. It has the type and description header with no
     * seat status, and a details panel without cart summary or page group.
     */
    private Div buildTitledSection(ViewContext pageContext, Enrollment item, CourseItem section,
                                   String toggleId, String translationKey, boolean alwaysShowDetails) {

        Div enclosingDiv = new Div();
        Div titleDiv = new Div();

        titleDiv.addElement(this.modeBlock(pageContext, item.getType()));
        titleDiv.addElement(this.descriptionBlock(item, section, toggleId, translationKey));

        enclosingDiv.addElement(titleDiv.setClass(decodeString(-9337, 13172)));

        Div detailsPanel = this.buildDetailsPanel(pageContext, item, section, (CartSummary) null,
                (PreRibbonPage) null, alwaysShowDetails);
        this.appendIfPresent(enclosingDiv, detailsPanel);

        enclosingDiv.setClass(decodeString(-9255, 22964));
        return enclosingDiv;
    }

    /**
     * One list item per sub-session: date line, optional transcript link, conflict warning and
     * location. It returns null unless there are sessions and the section type is scheduled.
     */
    private UL buildSubsessionList(ViewContext pageContext, CourseSession section,
                                   Collection<Course> sessions) {

        if (sessions == null || sessions.isEmpty() || !section.getType().isScheduled()) {
            return null;
        }

        Locale locale = pageContext.getLocale();
        UL ul = new UL();
        int index = 0;
        TranscriptBuilder transcriptReader = new TranscriptBuilder(this.context, this.connection, this.user);

        // Sub-session dates are formatted with the parent section's type and time zone, not
        // converted first as in buildDateLine.
        for (Course session : sessions) {
            LI li = new LI();

            Div titleDiv = new Div();
            Range confirmedDateRange = new Range<>(session.getStartDate(),
                    session.getEndDate());

            StringBuilder titleBuilder =
                    new StringBuilder(EKPDate.showCourseDate(confirmedDateRange,
                    pageContext.calendarFactory(), locale, section.getType(), section.getTimeZone(),
                    CatalogItemRenderer.dateTimeFormat(locale)));

            Div leftDiv = new Div(this.bundle.getString(decodeString(-9288, -12895)) +
                    decodeString(-9244, -21871) + titleBuilder.toString());

            titleDiv.addElement(leftDiv);
            li.addElement(titleDiv.setClass(decodeString(-9333, -17384)));

            // The link labels the learner with the assignment's first and last name when the page
            // has one, otherwise with a table fallback.
            if (this.showTranscript) {

                Element transcriptLink = new CourseContentLink(
                        new Span().setClass(decodeString(-9325, -23102)) +
                                this.bundle.getString(decodeString(-9267, 25576)),
                        this.bundle.getString(decodeString(-9306, -6717)), session,
                        pageContext.assignment().isPresent() ?
                                (pageContext.assignment().get().getFirstName() + " " +
                                        pageContext.assignment().get().getLastName()) :
                                decodeString(-9240, -17137)).toElement(pageContext.getBaseUrl());

                if (transcriptLink != null) {
                    li.addElement(transcriptLink);
                }
            }

            // Transcript entries for the same course that match this sub-session are listed as
            // conflicts under it.
            List<CourseSession> conflicts = transcriptReader.findTranscripts(section.getCourseId(), session);
            if (conflicts != null && !conflicts.isEmpty()) {
                // index advances only for sessions with conflicts. For section S1, the first
                // conflicting session gets group key S11 and the next one S12.
                String groupKey = section.getId() + "" + ++index;
                String message = this.buildWarningHtml(pageContext.calendarFactory(), locale,
                        groupKey, conflicts);
                li.addElement(message);
            }

            // Locations are hidden in public view.
            if (!this.publicView) {
                Div courseDiv = new Div();
                courseDiv.addElement(Facility.formatLocation(pageContext,
                        session.getFacilityId(), session.describe(this.parameters, this.bundle)));
                li.addElement(courseDiv.setClass(decodeString(-9310, -31069)));
            }

            ul.addElement(li);
        }

        ul.setClass(decodeString(-9239, -10856));
        return ul;
    }

    /**
     * Conflict warning as HTML. Each conflicting session is listed with title, optional facility
     * code and a zone-converted date range, inside two message boxes that share one id prefix and
     * content.
     */
    private String buildWarningHtml(CalendarFactory calendarFactory, Locale locale, String groupKey,
                                    List<CourseSession> conflicts) {

        Div warningDiv = new Div();
        warningDiv.setClass(decodeString(-9314, -21952));

        MessageBox helpTip = new MessageBox(decodeString(-9334, -13099) + groupKey + "",
                ComponentType.WARNING.getCssClass());

        Span warningSpan = new Span();
        warningSpan.addElement(this.bundle.getString(decodeString(-9311, -1109)));

        UL warningList = new UL();
        for (CourseSession group : conflicts) {
            StringBuilder titleBuilder = new StringBuilder();

            titleBuilder.append(group.getTitle());
            String desc = group.getFacilityCode();
            if (!Validate.isBlank(desc)) {
                titleBuilder.append(decodeString(-9261, -2507)).append(desc);
            }

            // The range is converted into each conflict's own time zone before formatting, so each
            // line shows its own local time.
            Range confirmedDateRange = Clock.rangeToZone(group.getDateRange(),
                    group.getTimeZone());

            String dateLabel = EKPDate.showCourseDate(confirmedDateRange, calendarFactory, locale,
                    group.getType(), group.getTimeZone(), CatalogItemRenderer.dateTimeFormat(locale));
            titleBuilder.append(new Div().addElement(dateLabel));

            warningList.addElement(new LI().addElement(titleBuilder.toString()));
        }

        warningSpan.addElement(warningList.toString());
        helpTip.setContent(warningSpan);

        // The second box gets the same warningSpan as content, so both generated boxes show the
        // same list.
        MessageBox helpTip2 = this.buildWarningBox(groupKey, warningSpan);
        warningDiv.addElement(helpTip.generate()).addElement(helpTip2.generate());
        return warningDiv.toString();
    }

    /**
     * Message box whose title is a fixed bundle label and whose content is supplied by the caller.
     * Its id is a fixed prefix plus the group key.
     */
    public MessageBox buildWarningBox(String groupKey, Span content) {

        Span boxSpan = new Span();
        boxSpan.addElement(this.bundle.getString(decodeString(-9253, 10160)));

        MessageBox helpTip = new MessageBox(decodeString(-9334, -13099) + groupKey + "", boxSpan);
        helpTip.setContent(content);
        return helpTip;
    }

    /**
     * Recursive node renderer for container trees. It draws a title section, an optional
     * sub-session list, and the children through buildItemBlockList, which calls back here.
     */
    private Div buildItemBlock(ViewContext pageContext, ItemGroup<EnrollmentHolder> node, String translationKey,
                               boolean showDetails) {

        Div container = new Div();

        EnrollmentHolder populator = node.item;
        Enrollment item = populator.getEnrollment();
        CourseItem listener = populator.getCourse();

        // An identifier is minted only when the holder has linked sections. The same id becomes
        // the title link's toggle target and the child block's id.
        String id = populator.hasLinkedSections() ? this.buildIdentifier(item, listener) : null;

        Div itemBlock = this.buildTitledSection(pageContext, item, listener, id, translationKey, showDetails);

        container.addElement(itemBlock.setClass(decodeString(-9337, 13172)));
        // Sub-session lists are drawn only for session listeners, with the holder's grades as
        // entries.
        if (listener instanceof CourseSession) {
            CourseSession group = (CourseSession) listener;

            UL ul = this.buildSubsessionList(pageContext, group, populator.getGrades());
            if (ul != null) {
                // Each buildIdentifier call uses another count for the same prefix. With prefix
                // A712, id takes A7121 and the sub-session list A7122 plus the table suffix.
                String subsessionId = populator.hasGrades() ? this.buildIdentifier(item, group) + decodeString(-9379, 5771) : null;
                Div idBlock = this.buildIdBlock(subsessionId);

                ul.setID(subsessionId);
                ul.setClass(decodeString(-9223, -29770));
                idBlock.addElement(ul);
                itemBlock.addElement(idBlock);
            }
        }

        // Recursion ends where a node has no children, because buildItemBlockList then returns
        // null.
        Div childBlock = this.buildItemBlockList(pageContext, node.children, translationKey, showDetails);

        if (childBlock != null) {
            childBlock.setID(id);
            childBlock.setClass(decodeString(-9223, -29770));
            container.addElement(childBlock);
        }

        container.setClass(decodeString(-9227, -4223));
        return container;
    }

    /**
     * Renders sibling nodes in one div, or returns null for a null or empty collection.
     */
    private Div buildItemBlockList(ViewContext pageContext, Collection<ItemGroup<EnrollmentHolder>> collection,
                                   String translationKey, boolean showDetails) {

        if (collection != null && !collection.isEmpty()) {

            Div containerDiv = new Div();
            for (ItemGroup<EnrollmentHolder> node : collection) {
                EnrollmentHolder populator = node.item;
                Enrollment item = populator.getEnrollment();

                // Only nested types keep the caller's translation key. Others get null, so
                // descriptionBlock falls back to the user and session lookup.
                if (item.getType().isNested()) {
                    Div itemDiv = this.buildItemBlock(pageContext, node, translationKey, showDetails);
                    containerDiv.addElement(itemDiv);
                } else {
                    Div itemDiv = this.buildItemBlock(pageContext, node, null, showDetails);
                    containerDiv.addElement(itemDiv);
                }
            }

            containerDiv.setClass(decodeString(-9239, -10856));
            return containerDiv;
        } else {
            return null;
        }
    }

    /**
     * Toggle link box whose click script is built around toggleId, with a styled icon span and a
     * bundle label.
     */
    private static Div buildLinkBox(String toggleId, ResourceBundle bundle) {

        Div container = new Div();
        container.setClass(decodeString(-9230, 27546));

        org.apache.ecs.html.A linkBox = new org.apache.ecs.html.A();
        linkBox.setHref("");
        linkBox.setOnClick(decodeString(-9323, -12795) + toggleId.replace("", decodeString(-9225, 6487)) + decodeString(-9224, 4206));

        linkBox.addElement(new Span().setClass(decodeString(-9266, -16331)));
        linkBox.addElement(bundle.getString(decodeString(-9295, 23090)));
        container.addElement(linkBox);
        return container;
    }

    /**
     * Wraps the toggle link for a sub-session list. buildItemBlock and buildSessionBlock then add
     * the list under it.
     */
    private Div buildIdBlock(String headingId) {
        Div container = new Div();
        Element linkBox = buildLinkBox(headingId, this.bundle).setClass("");
        container.addElement(linkBox);
        container.setClass(decodeString(-9289, -31715));
        return container;
    }

    /**
     * Top block for a container tree. The children are drawn first so they can be passed into
     * buildCourseDetailBody as its child block under the details panel.
     */
    private Div buildItemWithCount(ViewContext pageContext, ItemGroup<EnrollmentHolder> node,
                                   int seats, boolean waitlisted, boolean active, String translationKey,
                                   boolean showDetails) {

        Div itemBlock = new Div();
        itemBlock.setClass(decodeString(-9332, -17156));

        EnrollmentHolder populator = node.item;
        Enrollment item = populator.getEnrollment();
        CourseItem listener = populator.getCourse();

        // Same rule as buildItemBlock: an id only with linked sections. It is passed as toggleId
        // and set on the child block.
        String id = populator.hasLinkedSections() ? this.buildIdentifier(item, listener) : null;

        Div childBlock = this.buildItemBlockList(pageContext, node.children, translationKey, showDetails);
        if (childBlock != null) {
            childBlock.setID(id);
            childBlock.setClass(decodeString(-9223, -29770));
            childBlock.setClass(decodeString(-9239, -10856));
        }

        itemBlock.addElement(this.buildCourseDetailBody(pageContext, item, listener, id, seats,
                waitlisted, active, childBlock, translationKey, null, showDetails));

        return itemBlock;
    }

    /**
     * Top block for one session. The sub-session list sits in an id block that is passed as the
     * child block, and no toggleId is used.
     */
    private Div buildSessionBlock(ViewContext pageContext, Enrollment item, CourseSession section,
                                  PreRibbonPage group, int seats, boolean waitlisted, boolean active,
                                  String translationKey, boolean showDetails) {

        Div container = new Div();
        container.setClass(decodeString(-9332, -17156));

        // A page group's courses are used when present; otherwise sub-sessions are loaded from the
        // database.
        Collection<Course> sessions = group != null ? group.getCourses() : loadRules(this.connection, section);
        UL ul = this.buildSubsessionList(pageContext, section, sessions);

        // Starts as an empty div so buildCourseDetailBody always receives a non-null child block,
        // even without a list.
        Div idBlock = new Div();
        if (ul != null) {
            // buildSubsessionList returns non-null only for non-empty sessions, so on this path
            // the identifier is always minted.
            String subsessionId = (sessions == null || sessions.size() <= 0) ?
                    null : this.buildIdentifier(item, section) + decodeString(-9379, 5771);

            idBlock = this.buildIdBlock(subsessionId);

            ul.setID(subsessionId);
            ul.setClass(decodeString(-9223, -29770));
            idBlock.addElement(ul);
        }

        Div detailBody = this.buildCourseDetailBody(pageContext, item, section, null, seats,
                waitlisted, active, idBlock, translationKey, group, showDetails);

        container.addElement(detailBody);
        return container;
    }

    /**
     * Wraps text in the notice span class and returns markup as a string, ready to add to any
     * container.
     */
    protected String wrapText(String text) {
        Span span = new Span().addElement(text);
        span.setClass(decodeString(-9314, -21952));
        return span.toString();
    }

    /**
     * Lets builders that may return null be added without a check at every call site.
     */
    protected void appendIfPresent(Div content, Element element) {

        if (element != null) {
            content.addElement(element);
        }
    }

    /**
     * Action or status under a session when showEnrollLink is set. Instructors get an empty div,
     * listed statuses show their label, and active sessions get a waitlist button, a full notice
     * or an activation form.
     */
    private final Div buildStatusMessage(ViewContext pageContext, CourseItem listener, int seats) {

        Div statusDiv = new Div();

        if (this.instructorView) {
            statusDiv.addElement("");
        } else {

            String baseUrl = pageContext.getBaseUrl();
            EnrollmentStatus status = listener.getStatus();

            // Pending, cancelled, closed, completed and invitation statuses show their localized
            // label instead of any action.
            if (status != EnrollmentStatus.PENDING && status != EnrollmentStatus.CANCELLED
                    && status != EnrollmentStatus.CLOSED && status != EnrollmentStatus.COMPLETED
                    && status != EnrollmentStatus.INVITATION) {

                if (status == EnrollmentStatus.ACTIVE) {

                    // Only scheduled sessions with zero seats left take the full or waitlist path;
                    // others get the activation form.
                    if (listener.getType().isScheduled() && seats == 0) {

                        // Without a waitlist the full label is shown. Otherwise a waitlist button
                        // named after the session id is offered, subject to the enrollment right.
                        if (WaitlistPolicy.NO_WAITLIST.equals(listener.getWaitlistPolicy())) {
                            statusDiv.addElement(this.bundle.getString(decodeString(-9280, 31641)));
                        } else {

                            Element waitlistInput = this.enrollmentInput(pageContext, decodeString(-9301, 8693) +
                                    listener.getId(), this.bundle.getString(decodeString(-9278, 24013)), false);

                            statusDiv.addElement(waitlistInput);
                        }
                    } else {

                        // Posts the session-selection transaction with the session and course ids
                        // through a form that carries a CSRF token.
                        Form activateForm = this.buildPostForm(pageContext, baseUrl, Arrays.asList(
                                new NameValuePair(decodeString(-9281, -25998), SetSessionSelection.TX_CODE),
                                new NameValuePair(decodeString(-9313, 1602), listener.getId()),
                                new NameValuePair(decodeString(-9217, 11065), listener.getCourseId())),
                                this.bundle.getString(decodeString(-9250, -11932)));

                        statusDiv.addElement(activateForm);
                    }
                } else {
                    // Statuses not listed above and not active produce an empty entry.
                    statusDiv.addElement("");
                }
            } else {
                statusDiv.addElement(this.wrapText(status.getLabel(pageContext.getLocale())));
            }
        }

        return statusDiv;
    }

    /**
     * Form from the page context with a CSRF token. It adds one hidden field per pair in list
     * order, then a single button with the given label.
     */
    private Form buildPostForm(ViewContext context, String redirectPath, List<NameValuePair> fieldValues,
                               String label) {

        Form form = context.newFormWithCsrfToken(redirectPath);
        form.setStyle(decodeString(-9238, -5611));

        for (NameValuePair field : fieldValues) {
            form.addElement(FormFields.hidden(field.name, field.value));
        }

        Button button = new Button().setType(decodeString(-9260, 1217));
        button.addElement(label);

        form.addElement(button);
        return form;
    }

    /**
     * Accumulator half of collectSections' recursion: it appends one child's sessions to the
     * shared list in order.
     */
    private void addAllItems(List<CourseSession> list, ItemGroup<EnrollmentHolder> node) {

        List<CourseSession> sections = collectSections(node);
        list.addAll(sections);
    }

    /**
     * Package-level entry to resolveTarget, so other classes in this package can find a course
     * item by key.
     */
    static CourseItem lookupCourse(Enrollment item, String catalogId) {

        return resolveTarget(item, catalogId);
    }

    /**
     * Returns the exception it was given, unchanged.
     */
    private static CourseMessageException wrapError(CourseMessageException e) {

        return e;
    }

    static {
        // Builds the 134-entry string table from two blocks of data. Each block is cut into
        // chunks, every character of a chunk is XORed with the block key mixed with a 7-step mask,
        // and the results are interned into consecutive slots.
        String[] encoded = new String[134];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk's length is fixed here. Every later length is read from the character
        // that follows the previous chunk.
        char chunkLength = '\u0016';
        // Starts at -1 because it is incremented at the top of each pass. The first chunk starts
        // at 0, and each later chunk starts one past its length character. With a first length of
        // 22, the next length is read at 22 and the next chunk starts at 23.
        int position = -1;
        int key = 27;
        boolean secondBlock = false;

        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the character's position within its chunk. It
                // restarts at every chunk, not at every block.
                switch (index % 7) {
                    case 0:
                        mask = 218;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 135;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 206;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                // Each character is XORed with the block key XOR the position mask, so the same
                // stored character decodes differently at different positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            // Slots fill in order across both blocks, and interning lets equal table strings share
            // one instance.
            encoded[count++] = new String(chars).intern();
            // While data remains, the character right after the chunk gives the next length.
            // Otherwise the block ends.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }

            if (secondBlock) {
                break;
            }

            // the first block is done; continue with the second one under its own key
            data = "";
            dataLength = "".length();
            chunkLength = '\u001b';
            position = -1;
            key = 116;
            secondBlock = true;
        }

        // The table must be assigned before the static fields below, because decodeString reads
        // encodedStrings.
        encodedStrings = encoded;
        decodedStrings = new String[134];
        idSuffix = decodeString(-9379, 5771);
        lookupKeyPrefix = decodeString(-9327, 18973);
        fallbackKey = decodeString(-9320, 24872);
        zeroSeen = false;
    }

    /**
     * Returns the table string for a code, decoding it on first use and caching it. The seed
     * matters only on that first call, since later calls for the same slot return the cached
     * string whatever seed they pass.
     */
    private static String decodeString(int encodedIndex, int keySeed) {

        // The code is XORed with a constant and cut to 16 bits to give the slot. For example,
        // -9217 maps to slot 39 and -9384 to slot 128.
        int slot = (encodedIndex ^ 0xffffdbd8) & 0xffff;
        if (decodedStrings[slot] == null) {
            // The stored form still holds the first-stage values from the static initializer; this
            // second stage works on a copy.
            char[] chars = encodedStrings[slot].toCharArray();
            int key;

            // The low byte of the stored first character selects a key byte from a 256-way table,
            // with the default covering byte 255.
            key = switch (chars[0] & 0xff) {
                case 0 -> 161;
                case 1 -> 83;
                case 2 -> 150;
                case 3 -> 128;
                case 4 -> 253;
                case 5 -> 65;
                case 6 -> 169;
                case 7 -> 13;
                case 8 -> 62;
                case 9 -> 31;
                case 10 -> 14;
                case 11 -> 208;
                case 12 -> 214;
                case 13 -> 217;
                case 14 -> 64;
                case 15 -> 183;
                case 16 -> 245;
                case 17 -> 248;
                case 18 -> 165;
                case 19 -> 108;
                case 20 -> 237;
                case 21 -> 53;
                case 22 -> 10;
                case 23 -> 126;
                case 24 -> 209;
                case 25 -> 66;
                case 26 -> 19;
                case 27 -> 227;
                case 28 -> 61;
                case 29 -> 178;
                case 30 -> 192;
                case 31 -> 146;
                case 32 -> 188;
                case 33 -> 250;
                case 34 -> 81;
                case 35 -> 4;
                case 36 -> 23;
                case 37 -> 40;
                case 38 -> 68;
                case 39 -> 25;
                case 40 -> 35;
                case 41 -> 76;
                case 42 -> 187;
                case 43 -> 41;
                case 44 -> 202;
                case 45 -> 172;
                case 46 -> 229;
                case 47 -> 125;
                case 48 -> 11;
                case 49 -> 190;
                case 50 -> 203;
                case 51 -> 211;
                case 52 -> 167;
                case 53 -> 194;
                case 54 -> 236;
                case 55 -> 181;
                case 56 -> 56;
                case 57 -> 206;
                case 58 -> 235;
                case 59 -> 137;
                case 60 -> 135;
                case 61 -> 111;
                case 62 -> 113;
                case 63 -> 160;
                case 64 -> 72;
                case 65 -> 244;
                case 66 -> 246;
                case 67 -> 254;
                case 68 -> 39;
                case 69 -> 124;
                case 70 -> 15;
                case 71 -> 57;
                case 72 -> 119;
                case 73 -> 239;
                case 74 -> 159;
                case 75 -> 69;
                case 76 -> 115;
                case 77 -> 247;
                case 78 -> 255;
                case 79 -> 42;
                case 80 -> 51;
                case 81 -> 46;
                case 82 -> 219;
                case 83 -> 221;
                case 84 -> 251;
                case 85 -> 184;
                case 86 -> 116;
                case 87 -> 8;
                case 88 -> 98;
                case 89 -> 204;
                case 90 -> 195;
                case 91 -> 36;
                case 92 -> 24;
                case 93 -> 139;
                case 94 -> 186;
                case 95 -> 48;
                case 96 -> 175;
                case 97 -> 191;
                case 98 -> 60;
                case 99 -> 106;
                case 100 -> 171;
                case 101 -> 151;
                case 102 -> 99;
                case 103 -> 143;
                case 104 -> 63;
                case 105 -> 79;
                case 106 -> 170;
                case 107 -> 50;
                case 108 -> 103;
                case 109 -> 6;
                case 110 -> 44;
                case 111 -> 189;
                case 112 -> 27;
                case 113 -> 55;
                case 114 -> 145;
                case 115 -> 123;
                case 116 -> 166;
                case 117 -> 3;
                case 118 -> 216;
                case 119 -> 205;
                case 120 -> 89;
                case 121 -> 222;
                case 122 -> 122;
                case 123 -> 29;
                case 124 -> 104;
                case 125 -> 238;
                case 126 -> 96;
                case 127 -> 212;
                case 128 -> 95;
                case 129 -> 147;
                case 130 -> 136;
                case 131 -> 102;
                case 132 -> 180;
                case 133 -> 16;
                case 134 -> 18;
                case 135 -> 26;
                case 136 -> 198;
                case 137 -> 85;
                case 138 -> 75;
                case 139 -> 118;
                case 140 -> 156;
                case 141 -> 233;
                case 142 -> 130;
                case 143 -> 141;
                case 144 -> 129;
                case 145 -> 228;
                case 146 -> 112;
                case 147 -> 207;
                case 148 -> 153;
                case 149 -> 59;
                case 150 -> 179;
                case 151 -> 243;
                case 152 -> 196;
                case 153 -> 107;
                case 154 -> 5;
                case 155 -> 100;
                case 156 -> 220;
                case 157 -> 101;
                case 158 -> 71;
                case 159 -> 17;
                case 160 -> 213;
                case 161 -> 38;
                case 162 -> 88;
                case 163 -> 133;
                case 164 -> 225;
                case 165 -> 37;
                case 166 -> 164;
                case 167 -> 200;
                case 168 -> 22;
                case 169 -> 109;
                case 170 -> 28;
                case 171 -> 34;
                case 172 -> 152;
                case 173 -> 20;
                case 174 -> 47;
                case 175 -> 110;
                case 176 -> 30;
                case 177 -> 32;
                case 178 -> 252;
                case 179 -> 70;
                case 180 -> 84;
                case 181 -> 201;
                case 182 -> 148;
                case 183 -> 131;
                case 184 -> 105;
                case 185 -> 232;
                case 186 -> 218;
                case 187 -> 240;
                case 188 -> 73;
                case 189 -> 142;
                case 190 -> 58;
                case 191 -> 86;
                case 192 -> 231;
                case 193 -> 177;
                case 194 -> 154;
                case 195 -> 52;
                case 196 -> 117;
                case 197 -> 176;
                case 198 -> 80;
                case 199 -> 149;
                case 200 -> 43;
                case 201 -> 134;
                case 202 -> 114;
                case 203 -> 7;
                case 204 -> 230;
                case 205 -> 127;
                case 206 -> 92;
                case 207 -> 78;
                case 208 -> 223;
                case 209 -> 182;
                case 210 -> 162;
                case 211 -> 215;
                case 212 -> 97;
                case 213 -> 242;
                case 214 -> 1;
                case 215 -> 132;
                case 216 -> 2;
                case 217 -> 82;
                case 218 -> 67;
                case 219 -> 120;
                case 220 -> 94;
                case 221 -> 0;
                case 222 -> 210;
                case 223 -> 185;
                case 224 -> 224;
                case 225 -> 168;
                case 226 -> 121;
                case 227 -> 9;
                case 228 -> 93;
                case 229 -> 140;
                case 230 -> 157;
                case 231 -> 163;
                case 232 -> 74;
                case 233 -> 21;
                case 234 -> 54;
                case 235 -> 91;
                case 236 -> 241;
                case 237 -> 249;
                case 238 -> 193;
                case 239 -> 138;
                case 240 -> 49;
                case 241 -> 155;
                case 242 -> 144;
                case 243 -> 226;
                case 244 -> 173;
                case 245 -> 77;
                case 246 -> 174;
                case 247 -> 87;
                case 248 -> 234;
                case 249 -> 158;
                case 250 -> 199;
                case 251 -> 33;
                case 252 -> 45;
                case 253 -> 197;
                case 254 -> 12;
                default -> 90;
            };

            int encodedKeyByte = key;
            // The even-position key is the seed's low byte minus the key byte, wrapped into 0–255.
            // With seed 5771 (0x168B) the low byte is 139, so a key byte of 200 gives 139 − 200 +
            // 256 = 195.
            int evenKey = (keySeed & 0xff) - encodedKeyByte;
            if (evenKey < 0) {
                evenKey += 256;
            }

            // The odd-position key uses the seed's second byte the same way. With seed 5771 that
            // byte is 22, so a key byte of 200 gives 22 − 200 + 256 = 78.
            int oddKey = ((keySeed & 0xffff) >>> 8) - encodedKeyByte;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Even and odd positions use separate rolling keys. After each character its key is
            // rotated left by 5 bits within a byte and XORed with the decoded character, so every
            // character depends on those before it at the same parity.
            for (int idx = 0; idx < chars.length; idx++) {
                if ((idx & 1) == 0) {
                    chars[idx] = (char) (chars[idx] ^ evenKey);
                    // The rotation keeps 8 bits. Key 129 (10000001) becomes 48 (00110000) before
                    // the XOR with the decoded character.
                    evenKey = ((((evenKey << 5) | (evenKey >>> 3)) ^ chars[idx]) & 0xff);
                } else {
                    chars[idx] = (char) (chars[idx] ^ oddKey);
                    oddKey = ((((oddKey << 5) | (oddKey >>> 3)) ^ chars[idx]) & 0xff);
                }
            }
            // The result is interned and cached in its slot. Two threads decoding the same slot at
            // once both write, and with the same seed they write equal strings.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
