/*
 * Builds the Apache ECS HTML for catalog entries: seat availability and waitlist status, enroll,
 * waitlist, request and purchase forms, item details such as location, administrators, dates,
 * notices and the price table, and trees of nested items. Callers enter through createAvailability
 * and its variants. These pick either the container path (load an ItemGroup tree, then
 * containerAvailability and containerDiv) or the session path (sessionAvailability and
 * sessionDiv). Both paths end in itemDiv, which assembles header, actions, details and nested
 * content and calls the subclass hook renderDetails. Each instance keeps a per-object render
 * counter for unique element ids and a previousLimit value shared between itemDiv and
 * adjustedSeatsText, while the static usingDefaultBundle flag is shared by all instances. Most
 * fixed literals, such as CSS classes, form field names, bundle keys and query text, come from
 * decrypt, which decodes entries of a table built once in the static initializer.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseContentLink;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.EnrollmentHolder;
import com.lorlator.appl.allocation.ScreenItem;
import com.lorlator.appl.allocation.EnrollmentState;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.InstructorInfo;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.SeatStatus;
import com.lorlator.appl.allocation.SelectableModule;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.catalog.LocalizedValue;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseItem2;
import com.lorlator.appl.course.CourseMessageException;
import com.lorlator.appl.course.EnrollmentPolicyFactory;
import com.lorlator.appl.course.SubmissionChecker;
import com.lorlator.appl.enrollment.ContainerItem;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.manager.TransitiveDependencyIndex;
import com.lorlator.appl.organization.MembershipState;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.organization.OrganizationEntry;
import com.lorlator.appl.organization.OrganizationQuery;
import com.lorlator.appl.page.PreRibbonPage;
import com.lorlator.appl.people.naming.DisplayNameFunction;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.transcript.TranscriptBuilder;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.c.e.MobileFreelancers;
import com.lorlator.custom.instructorlead.InstructorLead;
import com.lorlator.custom.t.approval.ApprovalCounter;
import com.lorlator.dao.appl.catalog.TitleDao;
import com.lorlator.dao.appl.charge.ChargeTypeDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.QueryParam;
import com.lorlator.format.Formatter;
import com.lorlator.html.HtmlHelper;
import com.lorlator.net.NameValuePair;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.tree.ItemGroup;
import com.lorlator.transcript.course.SetSessionSelection;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CartSummary;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.Messages;
import com.lorlator.util.PriceTable;
import com.lorlator.util.Range;
import com.lorlator.util.SqlText;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.message.MessageBox;
import com.lorlator.view.component.severity.ComponentType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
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

/**
 * <p>Base class for rendering catalog entries.</p>
 */
public abstract class AbstractCatalogRenderer {

    /**
     * Resolved once at class load from the decoded table. attributeElement looks bundleKey up in
     * the resource bundle and falls back to defaultValue in one case, so both must be set before
     * any rendering runs.
     */
    private static final String bundleKey;
    private static final String defaultValue;
    private static final String separator;
    protected final ContextManager userContext;
    protected final Connection connection;
    protected final ResourceBundle bundle;
    private final Formatter labelBuilder;
    protected final NameFormat nameFormat;
    protected final boolean readOnly;
    protected final boolean restricted;
    protected final String userSessionId;
    protected final String catalogType;
    /**
     * Drawing overrides, handed to CourseSession.describe through describeLocation and to
     * Course.describe in courseList; the map is held by reference as given.
     */
    protected final Map<String, String> overrides;
    protected final User user;
    /**
     * Maps an object id (enrollment key plus item id) to how many times nextCount has been asked
     * for it. Entries are only ever added or incremented, so the ids produced by uniqueId keep
     * growing for the life of this renderer.
     */
    private final Map<String, Integer> counters;
    private final boolean hideActions;
    private final boolean showTitles;
    private final boolean hideNumbers;
    private final boolean showPrices;
    private final boolean showDates;
    private final boolean showIcons;
    private final boolean showAvailability;
    private final boolean showLocation;
    private final boolean showWaitlist;
    private final boolean showDetails;
    /**
     * Set from MobileFreelancers.isEnabled at construction. When true, hasOrganizations,
     * canPurchaseOnBehalf and cartSelectorForm switch to the paths that query all of the user's
     * organizations instead of the single organization id stored on the user.
     */
    private final boolean mobileFreelancer;
    /**
     * When true, itemDiv adds the enroll form or status text from enrollFormDiv to the item
     * header.
     */
    private final boolean allowWaitlist;
    protected final boolean forceAllowed;
    /**
     * Written into every enroll form as a hidden number field by enrollFormWithCodes.
     */
    private final int pageSize;
    /**
     * createAvailabilityInGraph adds the sessions found in a container's tree to this collector,
     * and both SeatStatus constructors used there receive it as well.
     */
    private final SlotAllocator recordCollector;
    /**
     * Per-item overrides keyed by course item id and consulted only in itemDiv. The main
     * constructor accepts null for either map, which itemDiv checks for, while the shorter
     * constructor supplies empty maps.
     */
    private final Map<String, Boolean> booleanOverrides;
    private final Map<String, Integer> integerOverrides;
    /**
     * Shared between itemDiv and adjustedSeatsText: itemDiv stores the real seat count here just
     * before an integer override replaces it, and adjustedSeatsText skips the pending-approval
     * deduction when this equals 9999. Its only assignment is in itemDiv and it is never reset, so
     * a value stored for one item is still seen while later items without an override are drawn.
     * The starting value -9999 never matches 9999.
     */
    protected int previousLimit = -9999;
    /**
     * Static, so shared by all renderers and threads: availableSeatsText and adjustedSeatsText
     * clear it before formatting, and seatsText sets it when the seat count is zero.
     */
    protected static boolean usingDefaultBundle;
    /**
     * encodedStrings holds the 134 entries built by the static initializer; decodedCache has the
     * same size and holds, slot by slot, the string decrypt produces for each entry once it has
     * been asked for.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedCache;

    // unpacks the encoded string table used by decrypt(int, int)
    static {
        // Fills the 134-slot table by walking the packed data in chunks: a char gives the length
        // of the next chunk, each char of the chunk is XORed with the current key and a salt, and
        // the interned result goes into the next free slot before the position moves past the
        // chunk to read the following length char.
        String[] table = new String[134];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0016';
        int position = -1;
        decode:
        while ( true ) {
            // The first pass decodes with key 132; when its data runs out the code sets up a
            // second pass that uses key 19, a first chunk length of 10 and mode 0.
            int key = 132;
            position++;
            String chunk = packed.substring( position, position + chunkLength );
            int mode = -1;
            while ( true ) {
                int currentMode = mode;
                int previousMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int mask = key;
                int ready;
                // ready only chooses whether the completion check or the XOR step runs next. Both
                // routes XOR the chunk's chars one at a time before it is stored, so a one-char
                // chunk is XORed first and then found complete.
                if ( charCount <= 1 ) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while ( true ) {
                    if ( ready != 0 ) {
                        int remaining = limit;
                        char[] current = buffer;
                        int currentMask = mask;
                        limit = remaining;
                        // The chunk is complete once index reaches its length. In the first pass
                        // (mode -1) the default branch stores it and either continues with the
                        // next chunk or, at the end of the data, sets up the second pass; in the
                        // second pass (mode 0) case 0 stores it and leaves the whole decode loop
                        // when the data ends.
                        if ( remaining <= index ) {
                            String decoded = new String( buffer ).intern();
                            int finalLimit = limit;
                            switch ( currentMode ) {
                                case 0:
                                    table[count++] = decoded;
                                    if ( ( position += chunkLength ) < packedLength ) {
                                        chunkLength = packed.charAt( position );
                                        break;
                                    }
                                    break decode;
                                default:
                                    table[count++] = decoded;
                                    if ( ( position += chunkLength ) < packedLength ) {
                                        chunkLength = packed.charAt( position );
                                        continue decode;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\n';
                                    position = -1;
                                    break;
                            }
                            key = 19;
                            position++;
                            chunk = packed.substring( position, position + chunkLength );
                            mode = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int xorKey = mask;
                    char[] target = buffer;
                    int at = index;
                    while ( true ) {
                        char[] output = target;
                        int slot = at;
                        int keyValue = xorKey;
                        char original = target[at];
                        int salt;
                        // The salt cycles with the char's position in the chunk, index % 7. For
                        // example, with the first-pass key 132 the char at index 8 uses salt 119
                        // (8 % 7 = 1), so it is XORed with 132 ^ 119 = 243.
                        switch ( index % 7 ) {
                            case 0:
                                salt = 51;
                                break;
                            case 1:
                                salt = 119;
                                break;
                            case 2:
                                salt = 156;
                                break;
                            case 3:
                                salt = 127;
                                break;
                            case 4:
                                salt = 184;
                                break;
                            case 5:
                                salt = 207;
                                break;
                            default:
                                salt = 92;
                                break;
                        }
                        output[slot] = (char) ( original ^ ( keyValue ^ salt ) );
                        index++;
                        // mask holds the pass key, 132 or 19, so it is not zero here and the loop
                        // exits after one char, returning to the completion check.
                        if ( mask != 0 ) {
                            ready = 1;
                            break;
                        }
                        xorKey = mask;
                        target = buffer;
                        at = mask;
                    }
                }
            }
        }
        // Both arrays must be assigned before the decrypt calls below, since decrypt reads
        // encodedStrings and writes decodedCache; that is why the three static strings are
        // resolved last.
        encodedStrings = table;
        decodedCache = new String[134];
        defaultValue = decrypt( 27193, 9529 );
        separator = decrypt( 27245, 32164 );
        bundleKey = decrypt( 27170, -15116 );
        usingDefaultBundle = false;
    }

    /**
     * Main constructor: stores the collaborators and flags as given and reads the display switches
     * from the system configuration once, so configuration changes made after construction do not
     * reach this renderer. The override maps and recordCollector are kept by reference.
     */
    public AbstractCatalogRenderer( final ContextManager userContext, final Connection connection,
                                    final ResourceBundle bundle, final boolean readOnly,
                                    final boolean restricted, final String userSessionId, final String catalogType,
                                    final Map<String, String> overrides, final User user, final boolean hideActions,
                                    final boolean allowWaitlist,
                                    final boolean forceAllowed,
                                    final int pageSize,
                                    final Formatter labelBuilder,
                                    final Map<String, Boolean> booleanOverrides,
                                    final Map<String, Integer> integerOverrides,
                                    final SlotAllocator recordCollector ) {
        this.userContext = userContext;
        this.connection = connection;
        this.bundle = bundle;
        this.labelBuilder = labelBuilder;
        // The name format is taken from the context here and later used by administratorsParagraph
        // to display administrator names.
        this.nameFormat = userContext.getNameFormat();
        this.readOnly = readOnly;
        this.restricted = restricted;
        this.userSessionId = userSessionId;
        this.catalogType = catalogType;
        this.overrides = overrides;


        // showTitles, hideNumbers, showPrices, showDates and showIcons come from the general
        // settings; the four section switches below come from their own isEnabled flags on the
        // same system config.
        final ContextSettings configContext = userContext.getSystemConfig();
        this.showTitles = configContext.getSettings().showTitles();
        this.hideNumbers = configContext.getSettings().hideNumbers();
        this.showPrices = configContext.getSettings().showPrices();
        this.showDates = configContext.getSettings().showDates();
        this.showIcons = configContext.getSettings().showIcons();
        final ContextSettings layoutConfigContext = userContext.getSystemConfig();
        this.showAvailability = layoutConfigContext.availability().isEnabled();
        this.showLocation = layoutConfigContext.location().isEnabled();
        this.showWaitlist = layoutConfigContext.waitlist().isEnabled();
        this.showDetails = layoutConfigContext.details().isEnabled();
        this.mobileFreelancer = MobileFreelancers.isEnabled( userContext );
        this.user = user;
        this.counters = new HashMap<String, Integer>();
        this.hideActions = hideActions;
        this.allowWaitlist = allowWaitlist;
        this.forceAllowed = forceAllowed;
        this.pageSize = pageSize;
        this.recordCollector = recordCollector;
        this.booleanOverrides = booleanOverrides;
        this.integerOverrides = integerOverrides;
    }

    /**
     * Convenience constructor that passes fresh empty override maps, so itemDiv applies no
     * per-item seat or pending overrides.
     */
    public AbstractCatalogRenderer( final ContextManager appContext, final Connection connection,
                                    final ResourceBundle bundle, final boolean readOnly, final boolean restricted,
                                    final String userSessionId, final String catalogType, final Map<String, String> overrides,
                                    final User user, final boolean hideActions,
                                    final boolean allowWaitlist, final boolean forceAllowed, final int pageSize,
                                    final Formatter labelBuilder, final SlotAllocator recordCollector ) {
        this( appContext, connection, bundle, readOnly, restricted, userSessionId, catalogType,
                overrides, user, hideActions, allowWaitlist, forceAllowed, pageSize, labelBuilder, new HashMap<String, Boolean>(),
                new HashMap<String, Integer>(), recordCollector );
    }


    /**
     * Returns a new empty list rather than null when the session is null or its type is nested, so
     * callers can iterate the result directly; otherwise it queries the courses stored for the
     * session id.
     */
    public static List<Course> loadCourses( final Connection dbConn,
                                            final CourseSession section ) {
        List<Course> courses = new ArrayList<Course>();
        if ( section != null && !section.getType().isNested() ) {
            CourseDao courseDAO = new CourseDao( dbConn );
            courses = courseDAO.findBySession( section.getId() );
        }
        return courses;
    }

    /**
     * Entry point for an item that is not part of a larger graph: it passes true for the
     * dependency-waiting flag, marks the item as not contained in a graph and passes no screen
     * item.
     */
    public Element createAvailability( final ViewContext view, final Enrollment enrollment, final boolean editSchedule,
                                       final CourseItem courseItem, final String userName, final PreRibbonPage preRibbonPage ) {
        return createAvailabilityWithDependency( view, enrollment, editSchedule, courseItem, userName, true, preRibbonPage );
    }

    /**
     * Same as createAvailability but lets the caller choose the dependency-waiting flag;
     * isContainedInGraph is false and no screen item is passed.
     */
    public Element createAvailabilityWithDependency( final ViewContext view, final Enrollment enrollment, final boolean editSchedule,
                                                     final CourseItem courseItem, final String userName, final boolean hasWaitingForDependencyCourse, final PreRibbonPage preRibbonPage ) {
        return createAvailabilityInGraph( view, enrollment, editSchedule, courseItem, userName, hasWaitingForDependencyCourse, false,
                preRibbonPage, null );
    }

    /**
     * The availability of a session of the module, as createAvailabilityWithDependency draws it; the
     * session's preloaded course data (may be null) is what the listing loaded for it.
     */
    public Element renderSession( final ViewContext view, final Enrollment enrollment, final boolean editSchedule,
                                  final CourseSession session, final String userName, final boolean hasWaitingForDependencyCourse,
                                  final com.lorlator.appl.listing.CourseData data ) {
        // No pre-ribbon page is passed on, so sessionDiv loads the session's courses from the
        // database and locationParagraph looks titles up through TitleDao.
        return createAvailabilityWithDependency( view, enrollment, editSchedule, session, userName, hasWaitingForDependencyCourse, null );
    }

    /**
     * Gathers sessions from a group tree in pre-order: the group's own course first when it is a
     * CourseSession, then the sessions of its children through addSessions, which calls back into
     * this method for each child group. When a request token is present, a session group returns
     * right after adding itself and its children are not visited.
     */
    private List<CourseSession> collectSessions( final ItemGroup<EnrollmentHolder> parent ) {
        final String token = RequestTokens.current();
        List<CourseSession> sessions = new ArrayList<CourseSession>();
        if ( parent.item.getCourse() instanceof CourseSession ) {
            sessions.add( (CourseSession) parent.item.getCourse() );
            if ( token != null ) {
                return sessions;
            }
        }
        if ( parent.children != null && parent.children.size() > 0 ) {
            parent.children.forEach( child -> addSessions( sessions, child ) );
        }
        return sessions;
    }

    /**
     * Draws availability only for enrollment types that are SelectableModule; for any other type
     * the result is null. Container enrollments take the container path and everything else is
     * treated as a session; the time from Clock.now() is taken once and given to the SeatStatus
     * built on either path.
     */
    public Element createAvailabilityInGraph( final ViewContext view, final Enrollment enrollment, final boolean editSchedule,
                                              final CourseItem item, final String userName, final boolean hasWaitingForDependencyCourse,
                                              final boolean isContainedInGraph, final PreRibbonPage preRibbonPage,
                                              final ScreenItem enrollmentIndex ) {
        Element seatElement = null;
        if ( enrollment.getType() instanceof SelectableModule ) {
            // draw the availability / enrollment fields
            CourseContainer graph = null;
            final Timestamp now = Clock.now();
            // The container path casts enrollment to CourseContainer and item to ContainerItem, so
            // callers must pass matching objects for Module.CONTAINER.
            if ( enrollment.getType() == Module.CONTAINER ) {
                graph = (CourseContainer) enrollment;
                final ContainerItem section = (ContainerItem) item;
                // Builds the whole item tree for the container; this renderer's restricted flag is
                // passed as loadCompletions and no dependency map is supplied.
                final ItemGroup<EnrollmentHolder> completions = loadEnrollmentGroup( view.getUserSession(), graph, section, userContext, connection, restricted, null, enrollmentIndex );
                List<CourseSession> completionSessions = collectSessions( completions );
                // Sessions found anywhere in the tree are registered with recordCollector before
                // SeatStatus is built, and the same collector is then passed into SeatStatus.
                recordCollector.addSessions( completionSessions );
                final SeatStatus availability = new SeatStatus( readOnly, graph.getRoot(), section, completions,
                        now, editSchedule, recordCollector, hasWaitingForDependencyCourse, isContainedInGraph );
                seatElement = containerAvailability( view, availability, completions, userName, hideActions );
            } else {
                // For non-container types the item must be a CourseSession; a null item leaves the
                // result null.
                final CourseSession section = (CourseSession) item;
                if ( section != null ) {
                    boolean waitForCompletions = false;
                    // Only sessions with the MANUAL_UPGRADE waitlist policy count upgrade
                    // requests; any positive count makes waitForCompletions true, which
                    // sessionAvailability ORs into the add-action flag.
                    if ( section.getWaitlistPolicy() == WaitlistPolicy.MANUAL_UPGRADE ) {
                        waitForCompletions = section.countUpgradeRequests( connection, section.getId() ) > 0;
                    }
                    // The last argument is true except for composite enrollments, where it is true
                    // only if the composite is open or this renderer is read-only.
                    final SeatStatus seatStatus = new SeatStatus( section, now, editSchedule,
                            hasWaitingForDependencyCourse, recordCollector,
                            enrollment.getType().isComposite() ? ( (CompositeEnrollment) enrollment ).isOpen() || readOnly : true );
                    // This hideNumbers setting is read from the view's context manager rather than
                    // from userContext; when it is on and no seats remain, the seat status is
                    // flagged.
                    boolean overrideWaitlist = view.getContextManager().getSystemConfig().getSettings().hideNumbers();
                    if ( overrideWaitlist && seatStatus.getSeatsLeft() == 0 ) {
                        seatStatus.setFlagged( true );
                    }
                    seatElement = sessionAvailability( view, enrollment, seatStatus,
                            section, preRibbonPage, editSchedule, userName, hideActions, waitForCompletions );
                }
            }
        }
        return seatElement;

    }

    public static ItemGroup<EnrollmentHolder> loadEnrollmentGroup( final UserSession us,
                                                                  final Enrollment moduleRef,
                                                                  final ContainerItem section,
                                                                  final ContextManager appContext,
                                                                  final Connection connection,
                                                                  final boolean loadCompletions,
                                                                  final Map<String, Enrollment> dependenciesCompleted,
                                                                  final ScreenItem index ) {
        // The root holder has no parent and is loaded immediately with the given screen item; its
        // children come from loadEnrollmentGroups.
        final EnrollmentHolder holder = new EnrollmentHolder( null, section, moduleRef );
        holder.load( appContext, connection, index );
        // Guava's Lists.transform returns a lazy view, so EnrollmentGroupFunction runs again every
        // time an element of the children list is read, for example once by collectSessions and
        // again by childrenDiv.
        return new ItemGroup<EnrollmentHolder>( holder, loadEnrollmentGroups( appContext, connection, us,
                section, loadCompletions, dependenciesCompleted, index ) );
    }

    public static ItemGroup<InstructorInfo> loadInstructorGroup( final EnrollmentKey eKey,
                                                                final TransitiveDependencyIndex index ) {
        // The root InstructorInfo is created with Module.CONTAINER, and its children come from the
        // index entries for the key's user id and item id.
        final InstructorInfo instructor = new InstructorInfo( eKey, Module.CONTAINER );
        return new ItemGroup<InstructorInfo>( instructor, loadInstructorGroups( index.getEntries( eKey.getUserId(), eKey.getItemId() ), index ) );
    }

    public static List<ItemGroup<InstructorInfo>> loadInstructorGroups(
            final List<com.lorlator.appl.enrollment.CourseItem> list, final TransitiveDependencyIndex index ) {
        // Lazy view: InstructorGroupFunction runs on each element access, not once when the list
        // is built.
        return Lists.transform( list, new InstructorGroupFunction( index ) );
    }

    /**
     * Looks up the item with the given id inside the enrollment, for the module types that hold items.
     *
     * @param enrollment the enrollment to search
     * @param cItemId    the id of the requested item
     * @return the matching item, or <i>null</i> if the enrollment type does not hold items
     */
    private static final CourseItem lookupRecord( final Enrollment enrollment, final String cItemId ) {
        // Only section, course, group, nested and container types hold items. Container
        // enrollments are searched as CourseContainer and the other accepted types are cast to
        // CompositeEnrollment, so an enrollment of those types that is not a CompositeEnrollment
        // raises ClassCastException.
        final Module type = enrollment.getType();
        if ( type == Module.SECTION || type == Module.COURSE || type == Module.GROUP
                || type.isNested() || type == Module.CONTAINER ) {
            if ( type == Module.CONTAINER ) {
                return ( (CourseContainer) enrollment ).findItem( cItemId );
            } else {
                return ( (CompositeEnrollment) enrollment ).findItem( cItemId );
            }
        }
        return null;
    }

    public static List<ItemGroup<EnrollmentHolder>> loadEnrollmentGroups( final ContextManager appContext, final Connection connection, final UserSession us,
            final ContainerItem section, final boolean loadCompletions,
            final Map<String, Enrollment> dependenciesCompleted,
            final ScreenItem index ) {
        // Maps the section's children lazily through EnrollmentGroupFunction, which receives every
        // loading argument of this call.
        return Lists.transform( section.getChildren(), new EnrollmentGroupFunction( loadCompletions, us,
                connection, appContext, dependenciesCompleted, index ) );
    }

    private final ElementContainer containerAvailability( final ViewContext vc, final SeatStatus seatStatus,
            final ItemGroup<EnrollmentHolder> completions, final String userName,
            final boolean hideActions ) {
        // Container variant: the seat block is drawn when a waitlist action is possible, the
        // waitlist section is enabled in configuration, or the status asks to be always shown;
        // otherwise the container is returned empty.
        final boolean showAddAction = seatStatus.canAdd();
        final boolean showWaitlistAction = seatStatus.canWaitlist();
        final int seatsLeft = seatStatus.getSeatsLeft();
        final ElementContainer availability = new ElementContainer();
        if ( showWaitlistAction || showWaitlist || seatStatus.isAlwaysShown() ) {
            availability.addElement( containerDiv( vc, completions, seatsLeft,
                    showAddAction, showWaitlistAction, userName, hideActions ) );
        }
        return availability;
    }

    private final ElementContainer sessionAvailability( final ViewContext vc, final Enrollment enrollment, final SeatStatus seatStatus,
                                                        final CourseSession section, final PreRibbonPage preRibbonPage,
                                                        final boolean editSchedule, final String userName, final boolean hideActions, final boolean hasWaitingForDependencyCourse ) {
        // A pending dependency (waitForCompletions from createAvailabilityInGraph) enables the add
        // action even when SeatStatus alone does not.
        final boolean showAddAction = seatStatus.canAdd() || hasWaitingForDependencyCourse;
        final boolean showWaitlistAction = seatStatus.canWaitlist();
        final int seatsLeft = seatStatus.getSeatsLeft();
        final ElementContainer availability = new ElementContainer();
        // Unlike the container variant, an editable schedule also forces the block to be drawn.
        // sessionDiv receives showAddAction as its showTitle flag, showWaitlistAction as
        // hasPending, userName as text and hideActions as seatAvailable.
        if ( editSchedule || showWaitlistAction || showWaitlist || seatStatus.isAlwaysShown() ) {
            availability.addElement( sessionDiv( vc, enrollment, section, preRibbonPage, seatsLeft, showAddAction, showWaitlistAction, userName, hideActions ) );
        }

        return availability;
    }

    /**
     * Counts how often the given object id has been rendered so far (not thread-safe).
     *
     * @param objectId the id of the object being rendered
     * @return the sequential count for the object being rendered
     */
    private int nextCount( final String objectId ) {
        // For example, the first call for "K1S1" stores and returns 1 and the second call returns
        // 2.
        Integer counter = this.counters.get( objectId );
        counter = counter != null ? counter + 1 : 1;
        this.counters.put( objectId, counter );
        return counter;
    }

    /**
     * Builds an id for the item that is unique within this rendering.
     *
     * @param enrollment the learner's enrollment for the catalog item
     * @param item the catalog item being displayed to the user
     * @return the unique id
     */
    private String uniqueId( final Enrollment enrollment, final CourseItem item ) {
        // Joins the enrollment key and item id and appends the next count for that pair: key K1
        // and item S1 give K1S11 on the first call and K1S12 on the second, so repeated calls for
        // one pair never return the same id.
        final String objectId = enrollment.getKey() + "" + item.getId();
        return objectId + "" + nextCount( objectId );
    }

    /**
     * Generates a span tag with the label for the specified module type.
     *
     * @return a span tag with text and a class
     */
    private Span typeLabel( final ViewContext view, final Module type ) {
        // The module type draws its own span for the view's locale, with an empty extra argument
        // and the false flag.
        return type.createSpan( view.getLocale(), "", false );
    }

    /**
     * Generates a div with the label for the specified module type in it.
     *
     * @return a div tag with text and a class
     */
    private Div typeLabelDiv( final ViewContext view, final Module type ) {
        // Wraps the type span in a div carrying a fixed CSS class from the table.
        final Div outerDiv = new Div();
        outerDiv.addElement( typeLabel( view, type ) );
        outerDiv.setClass( decrypt( 27199, 2823 ) );
        return outerDiv;
    }


    /**
     * Generates a div with the learning object title.
     *
     * @return a div tag with text and a class
     */
    private Div titleDiv( final Enrollment enrollment, final CourseItem courseItem,
                          final String tocURL, final String catalogItemId ) {
        // The title text is built up in sb and then placed either inside a link that opens tocURL
        // or directly in the div.
        final String token = RequestTokens.current();
        final Div outerDiv = new Div();

        StringBuilder sb = new StringBuilder();
        LearningObject loApp = null;

        // A non-blank catalog item id selects the learning object directly; otherwise, or when
        // that lookup finds nothing, it is looked up by user, session id (null when no course item
        // is given) and connection.
        if ( !Validate.isBlank( catalogItemId ) ) {
            loApp = enrollment.getLearningObject( catalogItemId );
        }

        if ( loApp == null ) {
            String sessionId = ( courseItem != null ) ? courseItem.getId() : null;
            loApp = enrollment.getLearningObject( this.user, sessionId, this.connection );
        }

        // The base title is the learning object title formatted by labelBuilder together with the
        // enrollment version and module id.
        ChoiceItem ci = new ChoiceItem( loApp.getTitle(), enrollment.getVersion(), enrollment.getModuleId() );
        sb.append( this.labelBuilder.format( ci ) );
        boolean hasTocLink = false;
        if ( courseItem != null ) {
            // The session-specific title and description are keyed by the course item id and
            // appended only when non-blank.
            String tempParm = loApp.getSessionTitles().get( courseItem.getId() );
            if ( !Validate.isBlank( tempParm ) ) {
                sb.append( decrypt( 27237, 21605 ) ).append( tempParm );
            }

            tempParm = loApp.getSessionDescriptions().get( courseItem.getId() );
            if ( !Validate.isBlank( tempParm ) ) {
                sb.append( decrypt( 27169, -28982 ) );
                // Descriptions over 250 chars get a shortened span plus a show link and a span
                // with the full text. StringUtils.abbreviate keeps the result at most 250 chars
                // with a trailing ellipsis, so a 300-char description becomes its first 247 chars
                // followed by "...".
                if ( tempParm.length() > 250 ) {
                    Span trunc = new Span();
                    trunc.setClass( decrypt( 27168, -14717 ) );
                    trunc.addElement( StringUtils.abbreviate( tempParm, 250 ) );
                    sb.append( trunc.toString() );

                    A show = new A();
                    show.setHref( "" );
                    show.setOnClick( decrypt( 27230, 764 ) );
                    Span showSpan = new Span();
                    showSpan.setClass( decrypt( 27187, -17806 ) );
                    showSpan.addElement( this.bundle.getString( decrypt( 27254, 6238 ) ) );
                    show.addElement( showSpan );

                    Span full = new Span();
                    full.setClass( decrypt( 27160, -19727 ) );
                    full.addElement( tempParm );
                    // With a TOC URL the title text built so far becomes the body of a link, and
                    // the show link and full text go after it as separate elements; hasTocLink
                    // keeps the code below from adding a second link.
                    if ( tocURL != null ) {
                        A toclink = new A();

                        toclink.setHref( "" );
                        toclink.setOnClick( decrypt( 27146, -1737 ) + tocURL.replace( "", decrypt( 27176, 31873 ) ) + decrypt( 27200, 21751 ) );
                        toclink.addElement( sb.toString() );
                        outerDiv.addElement( toclink );
                        outerDiv.addElement( show );
                        outerDiv.addElement( full );
                        hasTocLink = true;
                        if ( token == null ) {
                            sb.append( show.toString() );
                            sb.append( full );
                        }

                    } else {
                        sb.append( show.toString() );
                        sb.append( full );
                    }
                    if ( token == null ) {
                        sb.append( tempParm );
                    }
                } else {
                    sb.append( tempParm );
                }
            }
        }
        // Reached for short descriptions, items without a course item and items without a
        // description; the title is linked to tocURL when one is given, otherwise added as plain
        // text.
        if ( !hasTocLink ) {
            if ( tocURL != null ) {
                A toclink = new A();

                toclink.setHref( "" );
                toclink.setOnClick( decrypt( 27146, -1737 ) + tocURL.replace( "", decrypt( 27176, 31873 ) ) + decrypt( 27200, 21751 ) );

                toclink.addElement( sb.toString() );
                outerDiv.addElement( toclink );
                if ( token == null ) {
                    outerDiv.addElement( sb.toString() );
                }

            } else {
                outerDiv.addElement( sb.toString() );
            }
        }

        outerDiv.setClass( decrypt( 27189, -19743 ) );

        return outerDiv;
    }

    /**
     * Generates the tags for the seat availability / waitlist status of one item.
     *
     * @return a div with the text and a class
     */
    private Div seatsDiv( final int seatsLeft, final Enrollment enrollment, final CourseItem courseItem ) {
        // Icons appear only when the showIcons setting is on; a seat count of 0 or -1 selects the
        // true icon variant, any other count the false variant.
        final String token = RequestTokens.current();
        Div outerDiv = new Div();
        if ( this.showIcons ) {
            if ( seatsLeft == 0 || seatsLeft == -1 ) {
                outerDiv.addElement( waitlistIcon( true ) );
                if ( token == null ) {
                    outerDiv.addElement( waitlistIcon( false ) );
                }
            } else {
                outerDiv.addElement( waitlistIcon( false ) );
            }
        }
        // For -1 the seat label is followed by a second bundle text; when a request token is
        // present that is the whole content and the method returns early.
        if ( seatsLeft == -1 ) {
            outerDiv.addElement( this.bundle.getString( decrypt( 27149, -7846 ) ) + decrypt( 27197, -8591 ) + this.bundle.getString( decrypt( 27238, -7042 ) ) );
            if ( token != null ) {
                outerDiv.setClass( decrypt( 27207, 566 ) );
                return outerDiv;
            }
        }
        // Otherwise the text comes from adjustedSeatsText, which may deduct pending approvals from
        // the count before formatting it.
        outerDiv.addElement( adjustedSeatsText( this.userContext, this.connection, this.bundle, seatsLeft,
                this.bundle.getString( decrypt( 27149, -7846 ) ) + decrypt( 27197, -8591 ), enrollment, courseItem ) );
        outerDiv.setClass( decrypt( 27207, 566 ) );
        return outerDiv;
    }

    /**
     * Generates the available seats string for courses and sessions.
     *
     * @param bundle the bundle for translation purposes
     * @param seatsLeft the number of seats left for the course or session
     * @return the available seats string
     */
    public static String availableSeatsText( final ResourceBundle bundle, final int seatsLeft ) {
        // Static variant without the pending-approval deduction; it clears usingDefaultBundle
        // before seatsText may set it again.
        usingDefaultBundle = false;
        return seatsText( bundle, bundle.getString( decrypt( 27149, -7846 ) ) + decrypt( 27197, -8591 ), seatsLeft );
    }

    /**
     * Generates the available seats string for courses and sessions, less the seats pending approval when configured.
     *
     * @param context the configuration context
     * @param conn the database connection
     * @param bundle the bundle for translation purposes
     * @param seatsLeftI the number of seats left for the course or session
     * @return the adjusted available seats string
     */
    public String adjustedSeatsText( final ContextManager context, final Connection conn, final ResourceBundle bundle,
            final int seatsLeftI, final String nameString, final Enrollment enrollment, final CourseItem courseItem ) {
        usingDefaultBundle = false;
        int seatsLeft = seatsLeftI;
        // Pending approvals are deducted only when all of these hold: the deductPendingApprovals
        // setting is on, the enrollment requires approval, the item is a CourseSession not already
        // in the ACTIVE_AND_PENDING_APPROVAL state, neither seatsLeft nor previousLimit is 9999,
        // and at least one seat is left.
        if ( context.getSystemConfig().getSettings().deductPendingApprovals() &&
             enrollment.requiresApproval() && courseItem instanceof CourseSession
                && ( (CourseSession) courseItem ).getEnrollmentState() != EnrollmentState.ACTIVE_AND_PENDING_APPROVAL
                && seatsLeft != 9999 && previousLimit != 9999 && seatsLeft > 0 ) {
            // The pending count is looked up for the site, module id and item id and combined with
            // seatsLeft by ApprovalCounter.differenceOrZero; the result replaces seatsLeft only
            // for the text produced here.
            seatsLeft = ApprovalCounter.differenceOrZero( seatsLeft, ApprovalCounter.countPending(
                    context.getSite(), conn, enrollment.getModuleId(), courseItem.getId() ) );
        }

        return seatsText( bundle, nameString, seatsLeft );
    }

    private static String seatsText( final ResourceBundle bundle, final String tempString,
            int intValue ) {
        final String token = RequestTokens.current();
        String value = "";

        // Zero seats: the value comes from the bundle and usingDefaultBundle is set; with a
        // request token the prefix plus that text is returned at once.
        if ( intValue == 0 ) {
            value = bundle.getString( decrypt( 27173, -24778 ) );
            usingDefaultBundle = true;
            if ( token != null ) {
                return tempString + value;
            }
        }
        // The value 9999 gets its own bundle text when a request token is present; otherwise the
        // count is written as digits after the prefix, so 5 gives prefix + "5".
        if ( intValue == 9999 ) {
            value = bundle.getString( decrypt( 27179, 17286 ) );
            if ( token == null ) {
                value = String.valueOf( intValue );
            }
        } else {
            value = String.valueOf( intValue );
        }
        return tempString + value;
    }

    /**
     * Generates the "waitlisted" icon.
     *
     * @param session selects which of the two icon variants is used
     * @return The image tag for the waitlisted icon
     */
    private final IMG waitlistIcon( final boolean session ) {
        // The image path is the layout-decorated base path plus one of two fixed suffixes chosen
        // by the flag.
        final String basePath = this.userContext.getLayout().decoratePath( null, decrypt( 27186, 14595 ) );
        return new IMG( session ? basePath + decrypt( 27250, 17480 ) : basePath + decrypt( 27218, 25841 ) );
    }

    private EnrollmentPolicy enrollmentPolicy( final Enrollment enrollment, final User user ) {
        // A new policy factory is built from the system policy settings on each call; a null user
        // is passed as an absent Optional rather than as null.
        final EnrollmentPolicyFactory policies = new EnrollmentPolicyFactory( this.userContext.getSystemConfig().getPolicySettings() );
        return policies.forEnrollment( connection, enrollment, Optional.fromNullable( user ) );
    }

    /**
     * Gets the string identifier for the user's organization.
     *
     * @return the string identifier for the user's organization (<i>null</i> if the user is not in an organization)
     */
    private final String organizationId() {
        // Returns null without querying when there is no user; otherwise fetches the user's
        // organization and returns its id, or null when none is found.
        if ( this.user == null ) {
            return null;
        }

        final Organization3 organization = Organization3.fetch( this.connection, this.user.getOrganizationId() );

        return organization != null ? organization.getId() : null;
    }

    /**
     * Create a Form object.
     */
    private Form enrollForm( final String formAction,
            final CourseItem item, final String userId, final boolean seatAvailable,
            final boolean assignSelf, final boolean includeContainer, final String userEmail,
            final Module moduleType, final boolean includeRenewal ) {
        // Delegates with no access code, product id or container id.
        return enrollFormWithCodes( formAction, item, userId, seatAvailable, assignSelf, includeContainer,
                userEmail, moduleType, null, null, null, includeRenewal );
    }

    /**
     * Adds the hidden fields for the item to a new form.
     */
    private Form enrollFormWithCodes( final String formAction,
            final CourseItem item, final String userId, final boolean seatAvailable,
            final boolean assignSelf, final boolean includeContainer, final String userEmail,
            final Module moduleType, final String accessCode, final String appProductId,
            final String containerId, final boolean includeRenewal ) {
        // Builds a form posting to formAction with hidden fields describing the item, user and
        // render flags. Two form attributes are always set, and one more is added for module types
        // that are not self-contained.
        final String token = RequestTokens.current();
        final Form form = new Form();
        form.setAction( formAction );

        if ( isNotIndividual( moduleType ) ) {
            form.addAttribute( decrypt( 27213, 7905 ), decrypt( 27216, -18183 ) );
        }
        form.addAttribute( decrypt( 27332, -10761 ), decrypt( 27205, 8484 ) );

        // A null userId is replaced by a fixed default value from the table, while item id, course
        // id, forceAllowed, pageSize and access code are always written.
        form.addElement( FormFields.hidden( decrypt( 27195, 29095 ), userId != null ? userId : decrypt( 27161, -1836 ) ) );
        form.addElement( FormFields.hidden( decrypt( 27136, 23104 ), item.getId() ) );
        form.addElement( FormFields.hidden( decrypt( 27145, 13831 ), item.getCourseId() ) );
        form.addElement( FormFields.hidden( decrypt( 27252, 22343 ), Values.booleanToText( this.forceAllowed ) ) );
        form.addElement( FormFields.hiddenNumber( decrypt( 27177, -21685 ), this.pageSize ) );
        form.addElement( FormFields.hidden( decrypt( 27255, 2633 ), accessCode ) );
        // Product and container ids are written only together, when a product id is given.
        if ( appProductId != null ) {
            form.addElement( FormFields.hidden( decrypt( 27234, 18520 ), appProductId ) );
            form.addElement( FormFields.hidden( decrypt( 27243, -16988 ), containerId ) );
        }
        if ( userEmail != null ) {
            form.addElement( FormFields.hidden( decrypt( 27167, -27761 ), userEmail ) );
        }
        // Container items get an extra id field; other items are cast to CourseSession so their
        // registration text can be carried when non-blank.
        itemFields:
        {
            if ( item instanceof ContainerItem ) {
                form.addElement( FormFields.hidden( decrypt( 27180, 20944 ), item.getId() ) );
                if ( token != null ) {
                    break itemFields;
                }
            }
            final CourseSession section = (CourseSession) item;
            if ( !Validate.isBlank( section.getRegistrationText() ) ) {
                form.addElement( FormFields.hidden( decrypt( 27208, 10788 ), section.getRegistrationText() ) );
            }
        }
        form.addElement( FormFields.hidden( decrypt( 27159, 3866 ), item.getType().getCode() ) );
        form.addElement( FormFields.hidden( decrypt( 27257, -3508 ), Values.booleanToText( this.readOnly ) ) );
        // includeContainer adds the user's organization id, which organizationId may return as
        // null.
        if ( includeContainer ) {
            form.addElement( FormFields.hidden( decrypt( 27212, -8243 ), this.organizationId() ) );
        }
        form.addElement( FormFields.hidden( decrypt( 27229, 4545 ), Values.booleanToText( seatAvailable ) ) );
        // When the user is not assigning themselves, an empty marker field is added.
        if ( !assignSelf ) {
            form.addElement( FormFields.hidden( decrypt( 27260, -24919 ), "" ) );
        }
        // The renewal flag is always written, as text, last.
        form.addElement( FormFields.hidden( decrypt( 27328, 9128 ), Values.booleanToText( includeRenewal ) ) );
        return form;
    }

    private Form containerForm( final Enrollment enrollment, final String formAction,
            final CourseItem session, final String userId, final boolean seatAvailable,
            final boolean includeContainer, final boolean assignSelf ) {

        // Form used by container buttons: the item field combines the item id and module id
        // through a format pattern from the table, and the item-type handling below mirrors
        // enrollFormWithCodes.
        final Form form = new Form();
        final String token = RequestTokens.current();
        form.setAction( formAction );
        form.addElement( FormFields.hidden( decrypt( 27195, 29095 ), userId ) );
        form.addElement( FormFields.hidden( decrypt( 27229, 4545 ), seatAvailable ? "" : "" ) );
        form.addElement( FormFields.hidden(
                decrypt( 27263, -1604 ),
                String.format( decrypt( 27184, -1908 ), session.getId(), enrollment.getModuleId() ) ) );
        if ( session instanceof ContainerItem ) {
            form.addElement( FormFields.hidden( decrypt( 27180, 20944 ), session.getId() ) );
            if ( token != null ) {
                return form;
            }
        }
        final CourseSession section = (CourseSession) session;
        if ( !Validate.isBlank( section.getRegistrationText() ) ) {
            form.addElement( FormFields.hidden( decrypt( 27208, 10788 ), section.getRegistrationText() ) );
        }
        return form;
    }

    private Element optionButton(
            final String formAction, final CourseItem item, final boolean canEdit,
            final boolean seatAvailable, final String userId, final boolean includeRenewal ) {
        // Option form with the shared submit field name and a bundle label; no user id is written,
        // so enrollFormWithCodes falls back to its default.
        final Form form = this.enrollForm( formAction, item, null, canEdit, seatAvailable, true, userId,
                item.getType(), includeRenewal );
        form.addElement( FormFields.submitButton( decrypt( 27215, -6399 ), this.bundle.getString( decrypt( 27228, 11986 ) ) ) );

        return form;
    }

    private Element assignmentButton(
            final String formAction, final CourseItem item, final boolean assignSelf,
            final String userId, final boolean seatAvailable, final boolean includeContainer,
            final String userEmail, final boolean includeRenewal ) {
        // Assignment form; when assignSelf is set, an additional empty marker field is added
        // before the submit button.
        final Form form = this.enrollForm( formAction, item, userId, seatAvailable, includeContainer, true, userEmail,
                item.getType(), includeRenewal );
        if ( assignSelf ) {
            form.addElement( FormFields.hidden( decrypt( 27141, 9929 ), "" ) );
        }

        form.addElement( FormFields.submitButton( decrypt( 27215, -6399 ), this.bundle.getString( decrypt( 27206, -32612 ) ) ) );

        return form;
    }

    /**
     * Creates a form with a submit button labelled from the bundle.
     *
     * @param formAction the URL for the form action
     * @param courseItem the item to use for form values
     * @param label      the bundle key of the button label
     */
    private Element labelledButton(
            final String formAction, final CourseItem courseItem, final String label,
            final boolean seatAvailable, final boolean includeContainer, final String userEmail,
            final String accessCode, final boolean includeRenewal ) {
        // Generic form whose button label is the bundle key given in label; no user id is set, so
        // the default is used, and product and container ids are left out.
        final Form form = this.enrollFormWithCodes( formAction, courseItem, null, seatAvailable, includeContainer, true, userEmail,
                courseItem.getType(), accessCode, null, null, includeRenewal );
        form.addElement( FormFields.submitButton( decrypt( 27215, -6399 ), this.bundle.getString( label ) ) );
        return form;
    }

    private Element viewLabelledButton(
            final ViewContext vc, final CourseItem courseItem,
            final String label, final boolean seatAvailable, final boolean includeContainer,
            final String userEmail, final String accessCode ) {
        // Same as labelledButton but posts to the view's base URL and copies the product id,
        // container id and renewal flag from the current request parameters, so those values carry
        // over from the request that drew the page.
        final Form form = this.enrollFormWithCodes( vc.getBaseUrl(), courseItem, null, seatAvailable, includeContainer, true, userEmail,
                courseItem.getType(), accessCode, vc.getStringParameterIgnoreCase( decrypt( 27234, 18520 ), null ),
                vc.getStringParameterIgnoreCase( decrypt( 27243, -16988 ), null ),
                vc.getYnParameter( decrypt( 27328, 9128 ) ) );
        form.addElement( FormFields.submitButton( decrypt( 27215, -6399 ), this.bundle.getString( label ) ) );
        return form;
    }

    private Element labelledButtonWithoutCode(
            final String formAction, final CourseItem item, final String label, final boolean seatAvailable,
            final boolean includeContainer, final String userEmail, final boolean includeRenewal ) {
        // labelledButton without an access code.
        return this.labelledButton( formAction, item, label, seatAvailable, includeContainer, userEmail, null, includeRenewal );
    }

    private Element containerButton(
            final Enrollment enrollment, final String formAction, final CourseItem courseSession,
            final String label, final boolean hasSubmitted, final boolean seatAvailable,
            final String userName ) {
        // Wraps containerForm with a submit button labelled from the bundle key in label.
        final Form form = this.containerForm( enrollment, formAction, courseSession, userName, hasSubmitted, seatAvailable, true );
        form.addElement( FormFields.submitButton( decrypt( 27215, -6399 ), this.bundle.getString( label ) ) );
        return form;
    }


    /**
     * Creates a request form for the item with the given submit field.
     *
     * @param isAcademy the value of the seat availability field
     * @return The form
     */
    private Form requestForm( final String account, final CourseItem item, final Input enrollIdField,
            final boolean isAcademy, final String email, final Module moduleType ) {
        // Request form posting to the given URL; besides the item ids it carries the seat flag,
        // this renderer's session id and the caller's submit field, plus the email when given.
        Form form = new Form().setAction( account );

        if ( isNotIndividual( moduleType ) ) {
            form.addAttribute( decrypt( 27213, 7905 ), decrypt( 27216, -18183 ) );
        }
        form.addAttribute( decrypt( 27332, -10761 ), decrypt( 27205, 8484 ) );

        form.addElement( FormFields.hidden( decrypt( 27195, 29095 ), decrypt( 27209, -23158 ) ) )
                .addElement( FormFields.hidden( decrypt( 27201, -29639 ), "" ) )
                .addElement( FormFields.hidden( decrypt( 27145, 13831 ), item.getCourseId() ) )
                .addElement( FormFields.hidden( decrypt( 27180, 20944 ), item.getId() ) )
                .addElement( FormFields.hidden( decrypt( 27229, 4545 ), Values.booleanToText( isAcademy ) ) )
                .addElement( FormFields.hidden( decrypt( 27181, -2374 ), this.userSessionId ) )
                .addElement( enrollIdField );

        if ( email != null ) {
            form.addElement( FormFields.hidden( decrypt( 27167, -27761 ), email ) );
        }
        return form;
    }

    /**
     * @param component the module component
     * @return true if the component type is not an individual one
     */
    private boolean isNotIndividual( final Module component ) {
        // True for module types that are not self-contained; forms for those types get an extra
        // form attribute.
        return !component.isSelfContained();
    }

    /**
     * Generates an element containing a form and button for an enroll request.
     *
     * @return The element tag containing all the markup for the form
     */
    private Element enrollRequestButton( final ViewContext view, final CourseItem courseItem, final String nameAndEmail ) {
        // The seat-available flag is read from the current request parameter, not from a
        // SeatStatus.
        final boolean seatAvailable = Values.isFlagSet( view.getStringParameterIgnoreCase( decrypt( 27229, 4545 ) ) );
        return this.requestForm( view.getBaseUrl(), courseItem, FormFields.submitButton( decrypt( 27236, -24555 ), this.bundle.getString( decrypt( 27140, 1500 ) ) ),
                seatAvailable, nameAndEmail, courseItem.getType() );
    }

    /**
     * Generates an element containing a form and button for a request, with the alternate button label.
     *
     * @return The element tag containing all the markup for the form
     */
    private Element alternateRequestButton( final ViewContext view, final CourseItem item, final String text ) {
        // Same as enrollRequestButton but with the alternate bundle label.
        final boolean seatAvailable = Values.isFlagSet( view.getStringParameterIgnoreCase( decrypt( 27229, 4545 ) ) );
        return this.requestForm( view.getBaseUrl(), item, FormFields.submitButton( decrypt( 27236, -24555 ), this.bundle.getString( decrypt( 27221, 28725 ) ) ),
                seatAvailable, text, item.getType() );
    }

    /**
     * Gets whether there are any organizations associated with the user.
     *
     * @return <code>true</code> if there are associated organizations; otherwise, <code>false</code>
     */
    private final boolean hasOrganizations() {
        // No user means no organizations. For mobile freelancers any organization found for the
        // user counts; otherwise only the organization id stored on the user is checked.
        if ( this.user != null ) {
            if ( this.mobileFreelancer ) {
                final OrganizationQuery organizationQuery = new OrganizationQuery( this.connection );
                return organizationQuery.findOrganizations( this.user.getId() ).size() > 0;
            } else {
                return Organization3.fetch( this.connection, this.user.getOrganizationId() ) != null;
            }
        }

        return false;
    }

    /**
     * Gets whether the user can purchase a course on behalf of the assigned user.
     *
     * @return <code>true</code> if the user can make purchases; otherwise, <code>false</code>
     */
    private final boolean canPurchaseOnBehalf() {
        final String token = RequestTokens.current();
        final Connection connection = this.connection;

        // Freelancer path: a query with one placeholder per purchase membership state, with the
        // user id as first parameter followed by state codes, run through
        // PurchasePermissionHandler. Other users are allowed when a charge type exists for them
        // and either it requires an organization that has purchasing enabled, or it is always
        // allowed.
        if ( this.mobileFreelancer ) {
            StringBuilder query = new StringBuilder( decrypt( 27137, 26930 ) );

            MembershipState[] states = MembershipState.purchaseStates();
            // Appends placeholders to the query text, their count equal to the number of purchase
            // states.
            SqlText.appendPlaceholders( query, decrypt( 27334, 30262 ), states.length );

            List<QueryParam> params = new ArrayList<QueryParam>();
            params.add( new StringParam( this.user.getId() ) );

            for ( MembershipState state : states ) {
                params.add( QueryParam.of( state.getCode() ) );
                if ( token == null ) {
                    break;
                }
            }

            return QueryRunner
                    .query( decrypt( 27185, 8291 ), connection, query.toString(), new PurchasePermissionHandler( this ),
                            params.toArray( new QueryParam[params.size()] ) ).booleanValue();

        } else {
            // Non-freelancer path: the organization fetched by the user's organization id and the
            // charge type found for the user.
            final Organization3 org = Organization3.fetch( connection, this.user.getOrganizationId() );
            final ChargeTypeDao coAccess = new ChargeTypeDao( connection );
            final ChargeType range = coAccess.findFor( this.user );

            // && binds tighter than ||, so this reads range != null && ((requiresOrganization &&
            // purchaseEnabled) || alwaysAllowed); the organization is dereferenced only when the
            // charge type requires one.
            return range != null && ( range.requiresOrganization() && org.isPurchaseEnabled() || range.isAlwaysAllowed() );
        }
    }

    /**
     * Generates a form with the organization selection for a purchase.
     *
     * @param courseItem The course item to draw the button for
     * @param tempString the user e-mail field value
     * @return The element tag with the button embedded
     */
    private Element cartSelectorForm( final ViewContext vc, final CourseItem courseItem, final String tempString ) {
        // The base form uses the request's seat flag, the session's assigning state and the
        // renewal parameter; the organization field and submit button are added below depending on
        // how many organizations the user has.
        final boolean includeRenewal = Values.isFlagSet( vc.getStringParameterIgnoreCase( decrypt( 27229, 4545 ) ) );
        final Form form = this.enrollForm( vc.getBaseUrl(), courseItem, null, includeRenewal,
                vc.getUserSession().isAssigning(), false, tempString, courseItem.getType(),
                vc.getYnParameter( decrypt( 27328, 9128 ) ) );
        final Input button = FormFields.submitButton( decrypt( 27256, 23386 ), this.bundle.getString( decrypt( 27333, 2401 ) ) );

        final String token = RequestTokens.current();
        int item_count;
        final OrganizationQuery query = new OrganizationQuery( this.connection );

        // Counts organizations for the user even when the freelancer feature is off, so a user
        // must be present when this method runs.
        item_count = query.countOrganizations( this.user.getId() );
        if ( this.mobileFreelancer && item_count > 0 ) {

            // More than one organization: a selector, a line break and the button are added, and
            // onSubmit gets a script built around a bundle message escaped for a JavaScript string
            // literal.
            if ( item_count > 1 ) {
                form.addElement( OrganizationEntry.createSelector( this.connection, this.userContext, this.user, this.bundle ) );
                form.addElement( new BR() );
                form.addElement( button );
                form.setOnSubmit( decrypt( 27164, 5707 ) + StringEscapeUtils
                        .escapeEcmaScript( this.bundle.getString( decrypt( 27249, 12409 ) ) ) + decrypt( 27158, 929 ) );
                if ( token != null ) {
                    return form;
                }
            }

            // Exactly one organization: its id goes into the hidden field directly, so no selector
            // is shown.
            if ( item_count != 1 ) {
                return form;
            }
            final OrganizationEntry organization = query.listOrganizations(
                    this.user.getId() ).get( 0 );
            form.addElement( FormFields.hidden( decrypt( 27212, -8243 ), organization.getId() ) );
            form.addElement( button );
            if ( token != null ) {
                return form;
            }
        }
        // Non-freelancer case: the user's own organization id, possibly null, followed by the
        // button.
        form.addElement( FormFields.hidden( decrypt( 27212, -8243 ), this.organizationId() ) );
        form.addElement( button );
        return form;
    }

    private Element purchaseOptions(
            final ViewContext view, final CourseItem courseItem, final EnrollmentPolicy waitlistPolicy,
            final boolean displayType, final String assignSelfText ) {
        final ElementContainer waitlistCell = new ElementContainer();

        // Purchasing needs a policy that allows it and at least one organization. hasOrganizations
        // returns false without a user, which keeps canPurchaseOnBehalf and cartSelectorForm from
        // running without one here. The request button goes into a table row after the optional
        // cart selector.
        if ( waitlistPolicy != null && waitlistPolicy.allowsPurchase() && this.hasOrganizations() ) {
            if ( this.canPurchaseOnBehalf() ) {
                waitlistCell.addElement( this.cartSelectorForm( view, courseItem, assignSelfText ) );
            }

            final Element container = this.enrollRequestButton( view, courseItem, assignSelfText );
            waitlistCell.addElement( new TR( new TD( container ) ) );

            return waitlistCell;
        }

        // Without purchase, displayType alone decides whether a plain request button is drawn;
        // otherwise null is returned, which enrollmentActions checks before adding.
        if ( displayType ) {
            waitlistCell.addElement( this.enrollRequestButton( view, courseItem, assignSelfText ) );
            return waitlistCell;
        }

        return null;
    }

    private final Input instructorLeadButton( final ViewContext view, final String passThruDisplay, final String displayText,
            final boolean disabled ) {
        // The button is created only when the user's level for ALLOW_SESSION_ENROLLMENT is above
        // NO_ACCESS; otherwise null is returned, which availabilityActions checks before adding.
        final AccessRights rights = view.getUserSession().getAccessRights();

        // check the access permissions
        if ( rights.getLevel( Permission.ALLOW_SESSION_ENROLLMENT.getId() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            final Input instructorLeadInput =
                    HtmlHelper.button( decrypt( 27183, -8337 ) + passThruDisplay + decrypt( 27142, -14471 ), displayText );
            if ( disabled ) {
                instructorLeadInput.setDisabled( true );
            }

            return instructorLeadInput;
        }

        return null;
    }

    /**
     * Generates the container actions.
     *
     * @return The actions container.
     */
    protected ElementContainer containerActions( final ViewContext view, final Enrollment enrollment, final CourseItem section,
            final boolean showContainerWaitlist, final boolean showTitle, final boolean showWaitlistOption,
            final boolean showWaitlistAssignment, final boolean hasPending ) {
        // The container button needs UNRESTRICTED access for ENROLL_OTHER_USERS, a non-restricted
        // renderer and no container waitlist; in every other case an empty container is returned,
        // never null.
        final int sectionPermission = view.getUserSession().getAccessRights()
                .getLevel( Permission.ENROLL_OTHER_USERS.getId() );
        final boolean isContainer = sectionPermission == AccessLevel.UNRESTRICTED.ordinal();

        if ( !this.restricted && isContainer && !showContainerWaitlist ) {
            final ElementContainer waitlistCell = new ElementContainer();

            waitlistCell.addElement( this.containerButton( enrollment,
                    view.getBaseUrl(), section, decrypt( 27222, -32277 ),
                    view.assignment().get().isActive(),
                    view.getUserSession().isAssigning(), decrypt( 27210, 13129 ) ) );

            return waitlistCell;

        }

        else {
            return new ElementContainer();
        }

    }

    /**
     * Generates the enrollment actions.
     *
     * @return The actions container.
     */
    private ElementContainer enrollmentActions( final ViewContext view, final Enrollment enrollment, final CourseItem courseItem,
            final boolean showContainerWaitlist, final boolean showTitle, final boolean showWaitlistOption,
            final boolean showWaitlistAssignment, final boolean hasPending, final boolean useModuleSetting,
            final EnrollmentPolicy waitlistEnrollmentPolicy, final String publicContainerId ) {
        // Builds the buttons for a non-restricted renderer: first the enroll, waitlist, pricing
        // and request forms when not read-only, then view buttons gated by catalog-type
        // permissions. A restricted renderer gets an empty container.
        final String token = RequestTokens.current();
        // The seat flag comes from the current request parameter and is passed into the forms
        // built below.
        boolean seatAvailable = Values.isFlagSet( view.getStringParameterIgnoreCase( decrypt( 27229, 4545 ) ) );
        final ElementContainer waitlistCell = new ElementContainer();
        // canEnroll is true only for a shown title with neither a waitlist option nor an
        // assignment button; it suppresses the waitlist buttons below.
        boolean canEnroll = showTitle && !showWaitlistOption && !showWaitlistAssignment;

        final boolean waitlistAllLearners = courseItem.getWaitlistPolicy() == WaitlistPolicy.WAITLIST_ALL_LEARNERS;

        if ( !this.restricted ) {

            // The policy's enrollability is asked once and reused by the pending branch and the
            // view-button condition.
            boolean isEnrollable = waitlistEnrollmentPolicy.isEnrollable( this.connection );
            if ( !this.readOnly ) {

                // A waitlist button is built when the item waitlists all learners or a container
                // waitlist applies, and added only if canEnroll is false.
                if ( waitlistAllLearners || showContainerWaitlist ) {
                    Element waitlist = this.labelledButtonWithoutCode( view.getBaseUrl(), courseItem, decrypt( 27219, 612 ), seatAvailable,
                            view.getUserSession().isAssigning(), publicContainerId, view.getYnParameter( decrypt( 27328, 9128 ) ) );
                    if ( !canEnroll ) {
                        waitlistCell.addElement( waitlist );
                    }
                    if ( token != null ) {
                        return waitlistCell;
                    }
                }
                // The self-assign label key depends on forceAllowed; the form is built here but
                // added only in the branches below.
                String assignText = !this.forceAllowed ? decrypt( 27228, 11986 ) : decrypt( 27174, -1224 );
                Element assignSelf = this.labelledButtonWithoutCode( view.getBaseUrl(), courseItem, assignText,
                        seatAvailable, view.getUserSession().isAssigning(), publicContainerId,
                        view.getYnParameter( decrypt( 27328, 9128 ) ) );

                // With pending state, an enrollable item may return just the purchase options when
                // pricing applies and purchaseOptions returns something; otherwise the self-assign
                // form is added, followed by the request, option and assignment buttons for the
                // flags that are set.
                if ( hasPending ) {
                    final Module type = courseItem.getType();
                    pending:
                    {
                        if ( isEnrollable ) {
                            // Returning here skips the self-assign form and the permission-gated
                            // view buttons.
                            if ( this.showsPricing( showTitle, hasPending, type ) ) {
                                Element price = this.purchaseOptions( view, courseItem, waitlistEnrollmentPolicy, this.showDates, publicContainerId );
                                if ( price != null ) {
                                    return waitlistCell.addElement( price );
                                }
                            }
                            waitlistCell.addElement( assignSelf );
                            if ( token != null ) {
                                break pending;
                            }
                        }
                        if ( showTitle ) {
                            waitlistCell.addElement( this.alternateRequestButton( view, courseItem, publicContainerId ) );
                        }
                        if ( showWaitlistOption ) {
                            waitlistCell.addElement( this.optionButton( view.getBaseUrl(), courseItem, seatAvailable,
                                    view.getUserSession().isAssigning(), publicContainerId, view.getYnParameter( decrypt( 27328, 9128 ) ) ) );
                        }
                        if ( showWaitlistAssignment ) {
                            waitlistCell.addElement( this.assignmentButton( view.getBaseUrl(), courseItem, useModuleSetting,
                                    decrypt( 27161, -1836 ), seatAvailable, view.getUserSession().isAssigning(),
                                    publicContainerId, view.getYnParameter( decrypt( 27328, 9128 ) ) ) );
                        }
                    }
                    if ( token == null ) {
                        waitlistCell.addElement( assignSelf );
                    }
                } else {
                    waitlistCell.addElement( assignSelf );
                }
                if ( token != null ) {
                    return waitlistCell;
                }
            }
            // Compares catalogType with two catalog types from the table and reads the
            // REVIEW_LEARNING_PATH and REVIEW_TRAINING_PLAN levels to decide whether the view
            // buttons below are drawn.
            final AccessRights rights = view.getUserSession().getAccessRights();
            boolean hasPermission;

            permission:
            {
                if ( this.catalogType == null ) {
                    hasPermission = true;
                    if ( token != null ) {
                        break permission;
                    }
                }
                if ( this.catalogType.equals( decrypt( 27240, -20638 ) ) ) {
                    hasPermission = rights.getLevel(
                            Permission.REVIEW_LEARNING_PATH.getId() ) == AccessLevel.UNRESTRICTED.ordinal();
                    if ( token != null ) {
                        break permission;
                    }
                }
                if ( this.catalogType.equals( decrypt( 27196, 14409 ) ) ) {
                    hasPermission = rights.getLevel(
                            Permission.REVIEW_TRAINING_PLAN.getId() ) == AccessLevel.UNRESTRICTED.ordinal();
                    if ( token == null ) {
                        hasPermission = true;
                    }
                } else {
                    hasPermission = true;
                }
            }

            if ( hasPermission ) {
                // The disabled notice is built once and serves as the fallback after each
                // view-button opportunity.
                String disabledView = noticeSpan( bundle.getString( decrypt( 27239, 29469 ) ) );
                if ( waitlistAllLearners || showContainerWaitlist ) {
                    if ( !canEnroll ) {
                        waitlistCell.addElement( this.viewLabelledButton( view, courseItem, decrypt( 27172, -13323 ), seatAvailable,
                                view.getUserSession().isAssigning(), publicContainerId,
                                view.getStringParameterIgnoreCase( decrypt( 27255, 2633 ) ) ) );
                        if ( token != null ) {
                            return waitlistCell;
                        }
                    }
                    waitlistCell.addElement( disabledView );
                    if ( token != null ) {
                        return waitlistCell;
                    }
                }
                // Equivalent to !canEnroll || isEnrollable: for example, canEnroll true and
                // isEnrollable false skip the view button and leave only the disabled notice.
                if ( !canEnroll || ( canEnroll && isEnrollable ) ) {
                    waitlistCell.addElement( this.viewLabelledButton( view, courseItem, decrypt( 27227, -16273 ), seatAvailable,
                            view.getUserSession().isAssigning(), publicContainerId,
                            view.getStringParameterIgnoreCase( decrypt( 27255, 2633 ) ) ) );
                    if ( token != null ) {
                        return waitlistCell;
                    }
                }
                waitlistCell.addElement( disabledView );
            }


        }

        return waitlistCell;
    }

    /**
     * Container and scheduled types answer with showTitle when a request token is present; every
     * other case answers with hasPending.
     */
    private boolean showsPricing( final boolean showTitle, final boolean hasPending, final Module type ) {
        final String token = RequestTokens.current();
        boolean result;
        if ( type == Module.CONTAINER || type.isScheduled() ) {
            result = showTitle;
            if ( token != null ) {
                return result;
            }
        }
        return hasPending;
    }

    /**
     * Generates the availability actions as a table.
     *
     * @return The availability container.
     */
    protected final ElementContainer availabilityActions( final ViewContext view, final Enrollment enrollment, final CourseItem section,
            final boolean showContainerWaitlist, final boolean showTitle, final boolean showWaitlistOption,
            final boolean showWaitlistAssignment, final boolean hasPending, final String publicContainerId ) {
        // Collects the enrollment actions and, for types that are neither containers nor
        // scheduled, an instructor-lead button, then lays them out in a one-column table.
        final ElementContainer availability = new ElementContainer();
        final Module componentType = enrollment.getType();
        // Whether the item defers to the module setting; it becomes the assignSelf flag of the
        // assignment button in enrollmentActions.
        final boolean useModuleSetting = CourseEnrollment.usesModuleSetting( enrollment, section );

        final String token = RequestTokens.current();
        availability.addElement( enrollmentActions( view, enrollment, section, showContainerWaitlist, showTitle, showWaitlistOption,
                showWaitlistAssignment, hasPending, useModuleSetting, enrollmentPolicy( enrollment, this.user ), publicContainerId ) );

        if ( componentType != Module.CONTAINER && !componentType.isScheduled() ) {
            final ContextSettings configContext = this.userContext.getSystemConfig();
            UserSession ur = view.getUserSession();
            // The instructor-lead button needs the feature enabled in configuration and allowed
            // for this renderer's restricted and read-only flags; its display text combines the
            // course id and the user's external id, or null when that is absent.
            if ( InstructorLead.isEnabled( configContext ) && InstructorLead.isAllowed( this.restricted, this.readOnly ) ) {
                final Input instructorLeadInput = this.instructorLeadButton( view,
                        InstructorLead.buildDisplay(
                                configContext, section.getCourseId(), ur.getExternalId().orNull() ),
                        this.bundle.getString( decrypt( 27163, 27536 ) ), false );
                if ( instructorLeadInput != null ) {
                    availability.addElement( instructorLeadInput );
                }
            }
        }

        final ElementContainer container = new ElementContainer();
        // ECS exposes the children as an Enumeration; an empty set of actions yields an empty
        // container with no table.
        final Enumeration links = availability.elements();
        if ( links != null && links.hasMoreElements() ) {
            final Table table = new Table();

            while ( links.hasMoreElements() ) {
                table.addElement( new TR( new TD( (Element) links.nextElement() ) ) );
                if ( token == null ) {
                    break;
                }
            }

            container.addElement( table );
            return container;
        }

        return container;
    }

    /**
     * Describes the location of a session.
     *
     * @return The location string
     */
    public static String describeLocation( final CourseSession courseSession,
            final ResourceBundle bundle, final Map<String, String> drawingOverrides ) {
        // Passes the overrides, two empty strings and a bundle text to CourseSession.describe.
        return courseSession.describe( bundle, drawingOverrides, "", "", bundle.getString( decrypt( 27192, 19756 ) ) );
    }

    protected abstract Div renderDetails( final ViewContext view, final Enrollment enrollment, CourseItem courseItem,
            boolean editSchedule, boolean renderGraphic, boolean hideController, boolean editAccessCodes,
            boolean showAvailability, boolean hideCategory, int seatsLeft, String message );

    private org.apache.ecs.html.P locationParagraph( final ViewContext view, final CourseSession session,
            final PreRibbonPage preRibbonPage ) {
        // Builds one line from up to three parts: display name, formatted location and an
        // identifier (catalog code or looked-up title). A null session or nothing to show yields
        // null.
        if ( session != null ) {
            final Module recordType = session.getType();

            final List<String> facilityStrings = new ArrayList<String>();
            final String name = session.getDisplayName();
            // The name is shown for COURSE items always and for other types only when showTitles
            // is on; blank names are skipped.
            if ( recordType == Module.COURSE || this.showTitles ) {
                if ( !Validate.isBlank( name ) ) {
                    facilityStrings.add( name );
                }
            }

            // Location is described for every type except COURSE, from the session venue and the
            // described location.
            if ( recordType != Module.COURSE ) {
                final String description = AbstractCatalogRenderer.describeLocation( session, this.bundle,
                        this.overrides );
                final String location = Facility.formatLocation( view,
                        session.getVenue(),
                        description );
                if ( !Validate.isBlank( location ) ) {
                    facilityStrings.add( location );
                }
            }

            // Determine whether to use the code or the looked-up title for the identifier
            final String productSku;
            // hideNumbers or showPrices show the raw catalog code; showTitles alone shows no
            // identifier; otherwise titles come from the preloaded page when given, else from
            // TitleDao by catalog code, formatted with the view's title-and-id format.
            if ( this.hideNumbers || this.showPrices ) {
                productSku = session.getCatalogCode();
            } else if ( this.showTitles ) {
                productSku = null;
            } else {
                LocalizedValue titles = null;
                if ( preRibbonPage != null ) {
                    titles = preRibbonPage.getTitles();
                } else {
                    final TitleDao titleAccess =
                            new TitleDao( this.connection );
                    titles = titleAccess.findTitles( session.getCatalogCode() );
                }

                if ( titles != null ) {
                    productSku = titles.format( view.getTitleAndIdFormat() );
                } else {
                    productSku = null;
                }
            }

            // For example, name Intro, location Room 1 and code C-1 give the bundle label, a
            // space, then Intro, Room 1 and C-1 joined by the same separator; with no name or
            // location the code stands alone without a label.
            final StringBuilder sb = new StringBuilder();
            if ( facilityStrings.size() > 0 ) {
                sb.append( this.bundle.getString( decrypt( 27251, -8369 ) ) ).append( " " ).append(
                        StringUtils.join( facilityStrings, decrypt( 27148, -11349 ) ) );
            }

            if ( !Validate.isBlank( productSku ) ) {
                if ( sb.length() > 0 ) {
                    sb.append( decrypt( 27148, -11349 ) );
                }

                sb.append( productSku );
            }

            if ( sb.length() > 0 ) {
                final org.apache.ecs.html.P location = HtmlHelper.paragraph();
                location.addElement( sb.toString() );
                location.setClass( decrypt( 27162, 4921 ) );
                return location;
            }
        }

        return null;
    }

    /**
     * Lists the administrators of the item.
     *
     * @param preRibbonPage a preloaded page to take the administrators from (otherwise null)
     * @return a HTML element that displays the administrators (or null)
     */
    private org.apache.ecs.html.P administratorsParagraph( final CourseItem item,
            final PreRibbonPage preRibbonPage ) {
        // Drawn only when the availability section is disabled; administrators come from the
        // preloaded page when present, else from the item through the connection, and are shown
        // with nameFormat.
        if ( !this.showAvailability ) {
            final org.apache.ecs.html.P learningAdmin = HtmlHelper.paragraph();

            final String names = StringUtils.join( Lists.transform(
                    preRibbonPage != null ? Lists.newArrayList( preRibbonPage.getAdministrators() ) : item.getAdministrators( this.connection ),
                    new DisplayNameFunction( this.nameFormat ) ), decrypt( 27148, -11349 ) );

            // An empty joined name list means no paragraph, so null is returned.
            if ( names.length() > 0 ) {
                final String adminLabel = this.bundle.getString( decrypt( 27175, 6045 ) );
                learningAdmin.addElement( adminLabel + decrypt( 27197, -8591 ) + names );
                learningAdmin.setClass( decrypt( 27211, -28683 ) );
                return learningAdmin;
            }
        }

        return null;
    }

    /**
     * Draws the dates of a scheduled item, or its registration text if it has one.
     *
     * @return element containing text representing the item dates
     */
    public org.apache.ecs.html.P datesParagraph( final ViewContext view, final CourseItem item ) {
        // Non-scheduled items return null; scheduled items are cast to CourseSession.
        final Module recordType = item.getType();
        final String token = RequestTokens.current();
        if ( !recordType.isScheduled() ) {
            return null;
        }
        final CourseSession section = (CourseSession) item;
        final TimeZone zone = item.getTimeZone();

        final Range dateRange = item.getDateRange();
        // Both ends are moved to the item's time zone and set to null when marked as to be
        // confirmed, so an unconfirmed date counts as missing.
        final Range displayRange =
                new Range<>( EKPDate.nullIfToBeConfirmed(
                                Clock.toZone( (Timestamp) dateRange.start.orNull(), zone ) ),
                        EKPDate.nullIfToBeConfirmed(
                                Clock.toZone( (Timestamp) dateRange.end.orNull(), zone ) ) );

        // A paragraph is made when either end remains or the session has registration text.
        if ( displayRange.start.orNull() != null ||
             displayRange.end.orNull() != null || section.hasRegistrationText() ) {
            final org.apache.ecs.html.P location = HtmlHelper.paragraph();
            location.setClass( decrypt( 27225, 13675 ) );

            final Locale locale = view.getLocale();

            // Registration text comes first; with a request token it takes the place of the dates.
            if ( section.hasRegistrationText() ) {
                location.addElement( section.getRegistrationText() );
                if ( token != null ) {
                    return location;
                }
            }

            location.addElement( EKPDate.showCourseDate( displayRange, view.calendarFactory(), locale, recordType, zone,
                    dateFormat( locale ) ) );

            return location;
        }

        return null;
    }

    /**
     * Gets the format to use for displaying date and time information.
     *
     * @return the date format
     */
    private static DateFormat dateFormat( final Locale locale ) {
        // MEDIUM date with SHORT time for the locale; a new DateFormat is obtained on each call.
        final int timeStyle;
        timeStyle = DateFormat.SHORT;

        return DateFormat.getDateTimeInstance( DateFormat.MEDIUM, timeStyle, locale );
    }

    /**
     * Shows the registration dates of an item.
     *
     * @param view the view context
     */
    public static org.apache.ecs.html.P registrationParagraph( final ViewContext view,
                                                               final CourseItem item, final boolean registrationDateRef, final String userAssignedToCart ) {

        // Null and nested items get no paragraph. The flag selects the prefix and the form: false
        // shows the registration range when either end is set, true shows only the closing date
        // when there is one.
        final ResourceBundle bundle = view.getBundle();
        if ( item == null || item.getType().isNested() ) {
            return null;
        }
        final Range displayRange = item.getRegistrationRange();
        final org.apache.ecs.html.P location = HtmlHelper.paragraph();
        // The last argument becomes the paragraph's CSS class when non-blank.
        if ( !Validate.isBlank( userAssignedToCart ) ) {
            location.setClass( userAssignedToCart );
        }
        final String prefixMessage =
                registrationDateRef ? bundle.getString( decrypt( 27223, 20116 ) ) + decrypt( 27197, -8591 ) : bundle.getString( decrypt( 27153, -6401 ) ) + decrypt( 27197, -8591 );

        if ( !registrationDateRef ) {
            if ( displayRange.start.orNull() != null ||
                    displayRange.end.orNull() != null ) {

                final String dateLabel = DateLabels.rangeLabel( view.getLocale(), view.calendarFactory(),
                        view.timeZone(), item, bundle, dateFormat( view.getLocale() ) );
                location.addElement( prefixMessage + dateLabel );
                return location;
            }
        } else if ( displayRange.end.orNull() != null ) {

            // The registration end is cast to Timestamp and formatted through DateLabels with the
            // flag true.
            final Timestamp noRegistrationAfter = (Timestamp) displayRange.end.orNull();
            StringBuilder stringBuilder = new StringBuilder( prefixMessage );

            final String dateText = DateLabels
                    .dateLabel( view, item, noRegistrationAfter, true, dateFormat( view.getLocale() ) );
            stringBuilder.append( dateText );
            location.addElement( stringBuilder.toString() );
            return location;
        }

        return null;
    }

    /**
     * Creates a completion cutoff element.
     *
     * @return the completion cutoff element or <i>null</i>
     */
    public static org.apache.ecs.html.P completionCutoffParagraph( final ViewContext view,
                                                                   final CourseSession courseSession ) {
        // Null when there is no session or no cutoff; the cutoff is formatted through Messages
        // with a pattern from the table and the bundle's locale.
        final ResourceBundle bundle = view.getBundle();
        if ( courseSession != null && courseSession.getCompletionCutoff() != null ) {
            final org.apache.ecs.html.P rt = HtmlHelper.paragraph();
            rt.setClass( decrypt( 27242, -7183 ) );

            rt.setTagText( Messages.format(
                    decrypt( 27165, 21468 ), bundle.getLocale(), courseSession.getCompletionCutoff() ) );
            return rt;
        }

        return null;
    }

    /**
     * Draws the completion cutoff, payment deadline and rollover notices of an item.
     *
     * @param item the element to draw for
     * @return the notices, possibly empty
     */
    public static List<org.apache.ecs.html.P> noticeParagraphs( final ViewContext view,
                                                                final CourseItem item ) {

        // Returns a list, empty rather than null for a null item; the completion cutoff paragraph
        // comes first for sessions, then payment deadline and rollover texts.
        final String token = RequestTokens.current();
        final List<org.apache.ecs.html.P> rts = new ArrayList<org.apache.ecs.html.P>();
        if ( item == null ) {
            return rts;
        }
        final ResourceBundle bundle = view.getBundle();
        final CourseSession section = item instanceof CourseSession ? (CourseSession) item : null;

        if ( section != null ) {
            final org.apache.ecs.html.P rt = completionCutoffParagraph( view, section );
            if ( rt != null ) {
                rts.add( rt );
            }
        }
        final org.apache.ecs.html.P rt = HtmlHelper.paragraph();
        rt.setClass( decrypt( 27242, -7183 ) );

        // The deadline is adjusted for the item type and time zone id through
        // CourseItem.adjustDeadline before it is inserted into the bundle message.
        if ( item.getPaymentDeadline() != null ) {

            final String timeZoneId = item.getTimeZone().getID();
            final Timestamp adjustedDate = CourseItem.adjustDeadline(
                    item.getPaymentDeadline(), item.getType(), timeZoneId );

            final String payBeforeText = MessageFormat.format(
                    bundle.getString( decrypt( 27253, 17753 ) ),
                    EKPDate.showCourseDate( adjustedDate, timeZoneId,
                            item.getType(), view.calendarFactory(), view.getLocale() ) );
            rt.setTagText( payBeforeText );
            rts.add( rt );
            if ( token != null ) {
                return rts;
            }
        }

        // A nonzero rollover count is inserted into its bundle message with MessageFormat.
        if ( item.getRolloverCount() != 0 ) {
            final String rolloverText = MessageFormat.format( bundle.getString( decrypt( 27147, 8129 ) ),
                    item.getRolloverCount() );
            rt.setTagText( rolloverText );
            rts.add( rt );
        }

        return rts;
    }

    /**
     * Generates the details of an item: location, administrators, dates, notices and optionally the price table.
     *
     * @param term          the cart summary (optional)
     * @param displayTotals gets whether to show the price table
     * @return the details div, or <i>null</i> if there is nothing to show
     */
    private Div detailsDiv( final ViewContext view, final Enrollment enrollment,
            final CourseItem selectedItem, final CartSummary term, final PreRibbonPage preRibbonPage, final boolean displayTotals ) {
        // A null item gives null. Parts are added in a fixed order: location, administrators, a
        // dates block (dates and registration), notices, and the price table when displayTotals is
        // set.
        final String token = RequestTokens.current();

        Div outerDiv = null;

        if ( selectedItem != null ) {

            outerDiv = new Div();

            // Location
            final CourseSession session = ( selectedItem instanceof CourseSession ) ? (CourseSession) selectedItem : null;
            final org.apache.ecs.html.P location = this.locationParagraph( view, session, preRibbonPage );
            this.addIfPresent( outerDiv, location );

            final org.apache.ecs.html.P descriptionP = this.administratorsParagraph( selectedItem, preRibbonPage );
            this.addIfPresent( outerDiv, descriptionP );

            // Date
            Div dates = new Div();

            final org.apache.ecs.html.P dateText = this.datesParagraph( view, selectedItem );
            this.addIfPresent( dates, dateText );

            // The showLocation setting picks which registration form registrationParagraph draws,
            // and a class from the table is passed for its paragraph.
            final org.apache.ecs.html.P cartText = registrationParagraph( view, selectedItem, showLocation, decrypt( 27258, -21797 ) );
            this.addIfPresent( dates, cartText );

            if ( !dates.isEmpty() ) {
                outerDiv.addElement( dates );
            }

            final List<org.apache.ecs.html.P> textElements = noticeParagraphs( view, selectedItem );
            if ( !textElements.isEmpty() ) {
                dates = new Div();
                dates.setClass( decrypt( 27226, 28694 ) );
                for ( final org.apache.ecs.html.P element : textElements ) {
                    this.addIfPresent( outerDiv, element );
                    if ( token == null ) {
                        break;
                    }
                }
            }

            // Price
            if ( displayTotals ) {
                final Div tableDiv = new Div();

                final Table tbl = PriceTable.create(
                        this.userContext, this.connection, this.bundle, enrollment, selectedItem, term, true );
                if ( tbl != null ) {
                    tableDiv.addElement( tbl ).setClass( decrypt( 27259, 10113 ) );
                    outerDiv.addElement( tableDiv );
                }
            }

            outerDiv.setClass( decrypt( 27224, 22529 ) );
            // An empty div becomes null, so callers using addIfPresent add nothing.
            if ( outerDiv.isEmpty() ) {
                outerDiv = null;
            }
        }

        return outerDiv;
    }

    /**
     * Renders one item: header, enroll form, details, nested content and the subclass-specific part.
     */
    private Div itemDiv( final ViewContext view, final Enrollment enrollment, final CourseItem courseItem,
            final String tocURL, int seatsLeft, final boolean showTitle, boolean hasPending, final Div nestedDiv,
            final String text, final PreRibbonPage preRibbonPage, final boolean seatAvailable ) {
        // Draws one item: applies per-item overrides to seatsLeft and hasPending, builds the
        // header, runs the submission check, builds the actions through renderDetails, then
        // appends header, details, nested content and actions in that order.
        try {
            final Div outerDiv = new Div();
            final Div headerDiv = new Div();
            final String token = RequestTokens.current();
            final boolean showAttributes = view.getContextManager().getSystemConfig().getSettings().showAttributes();
            // An integer override for the item replaces seatsLeft unless it is -2, and the
            // original count is saved in previousLimit for adjustedSeatsText. For example, 4 seats
            // with override 0 draws 0 and stores 4, while an override of -2 leaves 4.
            if ( this.integerOverrides != null && !this.integerOverrides.isEmpty()
                    && this.integerOverrides.get( courseItem.getId() ) != null ) {
                final Integer limit = this.integerOverrides.get( courseItem.getId() );
                if ( limit.intValue() != -2 ) {
                    this.previousLimit = seatsLeft;
                    seatsLeft = limit;
                }
            }
            // A true boolean override clears hasPending; false or missing leaves it as passed.
            if ( this.booleanOverrides != null && !this.booleanOverrides.isEmpty() ) {
                final Boolean override = this.booleanOverrides.get( courseItem.getId() );
                if ( override != null && override ) {
                    hasPending = false;
                }
            }
            header:
            {
                // When attributes are enabled and the transaction code differs from a fixed code,
                // the header starts with the enrollment title and the configured module attribute;
                // the type label, title and seats div are added after it unless a request token is
                // present.
                if ( showAttributes && !decrypt( 27220, 23307 ).equalsIgnoreCase( view.getTxCode() ) ) {
                    final String moduleId = enrollment.getModuleId();
                    headerDiv.addElement( new H3( enrollment.getTitle() ).setClass( decrypt( 27152, 5162 ) ) );
                    headerDiv.addElement( attributeElement( this.bundle, this.connection, moduleId, false ) );
                    if ( token != null ) {
                        break header;
                    }
                }
                headerDiv.addElement( typeLabelDiv( view, enrollment.getType() ) );
                headerDiv.addElement( titleDiv( enrollment, courseItem, tocURL, text ) );
                headerDiv.addElement( seatsDiv( seatsLeft, enrollment, courseItem ) );
            }
            // The submission check yields the cart summary used for pricing; a
            // CourseMessageException is logged at debug level and marks the check failed instead
            // of aborting the render.
            final SubmissionChecker checker = new SubmissionChecker( this.userContext, this.connection,
                    this.userContext.getCourseSettings(), null );
            boolean checkFailed = false;
            CartSummary cartSummary = null;
            try {
                cartSummary = checker.check( courseItem, this.user );
            } catch ( CourseMessageException ex ) {
                BaseLogger.getDefaultLogger().debug( decrypt( 27151, 3372 ) + ex.toString() );
                checkFailed = true;
            }
            Div actionsDiv = null;
            // The price-table flag for detailsDiv starts as seatAvailable and is switched off
            // below when the item has no charges.
            boolean displayTotals = seatAvailable;
            actions:
            {
                if ( this.allowWaitlist ) {
                    final Div formDiv = enrollFormDiv( view, courseItem, seatsLeft );
                    headerDiv.addElement( formDiv );
                    if ( token != null ) {
                        break actions;
                    }
                }
                // After a successful check, hasCharges is true only if the summary is priced,
                // discounted or taxed and then has a positive price or prerequisites;
                // prerequisites come from the enrollment when the item's charge type is
                // USE_MODULE_SETTING, otherwise from the item.
                if ( !checkFailed ) {
                    final boolean priced = cartSummary.isPriced();
                    final boolean discounted = cartSummary.isDiscounted();
                    final boolean taxed = cartSummary.isTaxed();
                    final boolean hasCharges;
                    if ( !priced && !discounted && !taxed ) {
                        hasCharges = false;
                    } else {
                        final List<?> chargeSource =
                                courseItem.getChargeType() == ChargeType.USE_MODULE_SETTING ? enrollment.getPrerequisites() : courseItem.getPrerequisites();
                        hasCharges = hasPriceOrPrerequisites( cartSummary, chargeSource );
                    }
                    // The subclass draws the actions div from these flags, the possibly overridden
                    // seat count and the text.
                    actionsDiv = renderDetails( view, enrollment, courseItem, showTitle, hasPending, priced, discounted,
                            taxed, hasCharges, seatsLeft, text );
                    if ( !hasCharges ) {
                        displayTotals = false;
                    }
                    break actions;
                }
                // A failed check adds a notice to the header; cartSummary stays null and is handed
                // to detailsDiv as such.
                headerDiv.addElement( noticeSpan( this.bundle.getString( decrypt( 27157, -29772 ) ) ) );
            }
            outerDiv.addElement( headerDiv );
            addIfPresent( outerDiv, detailsDiv( view, enrollment, courseItem, cartSummary, preRibbonPage, displayTotals ) );
            addIfPresent( outerDiv, nestedDiv );
            addIfPresent( outerDiv, actionsDiv );
            outerDiv.setClass( decrypt( 27217, 14804 ) );
            return outerDiv;
        } catch ( Throwable thrown ) {
            throw rethrowUnchecked( thrown );
        }
    }

    /**
     * Gets whether the cart has a positive price or the entry has prerequisites.
     *
     * @param cartSummary    the cart summary to check
     * @param prerequisites  the prerequisites of the entry to check
     * @return <code>true</code> if either applies; otherwise, <code>false</code>
     */
    public static boolean hasPriceOrPrerequisites( final CartSummary cartSummary, final List<?> prerequisites ) {
        // Accumulates item prices from the cart; a positive total answers true, otherwise the
        // answer is whether prerequisites exist. For example, items at 0 with an empty
        // prerequisite list give false, while a single prerequisite gives true.
        final String token = RequestTokens.current();
        double onlinePrice = 0;
        for ( final CourseItem2 selectedCartItem : cartSummary.getItems() ) {
            onlinePrice += selectedCartItem.price.amount;
            if ( token == null ) {
                break;
            }
        }
        if ( onlinePrice > 0 ) {
            return true;
        }
        return !prerequisites.isEmpty();

    }

    /**
     * Java erases T, so the cast is not checked at runtime and the original throwable is thrown as
     * is; the RuntimeException return type only lets callers write throw rethrowUnchecked(t) so
     * the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable t ) throws T {
        throw (T) t;
    }

    /**
     * Renders the value of the configured module attribute for the given module.
     *
     * @param moduleKey  the id of the module
     * @param enableText adds a second line break after the value
     * @return a div with the attribute heading and value (empty if there is no value)
     */
    private static Element attributeElement( final ResourceBundle b, final Connection conn,
            final String moduleKey, final boolean enableText ) {
        // Returns an empty div unless every step finds something: the attribute key from the
        // bundle (or defaultValue), the attribute type name queried for that key at module scope,
        // and the value queried for the module and that name. A found value is shown under a
        // bundle heading followed by one line break, or two when enableText is set.
        final Div el = new Div();
        final String key1 = b.getString( bundleKey );
        String key;
        boolean render = true;
        if ( Validate.isNull( key1 ) && bundleKey.equals( key1 ) ) {
            key = defaultValue;
        } else {
            key = key1;
        }
        if ( Validate.isNull( key ) ) {
            render = false;
        } else {
            String attributeName = findAttributeName( conn, key );
            if ( Validate.isNull( attributeName ) ) {
                render = false;
            } else {
                String value = findAttributeValue( conn, attributeName, moduleKey );
                if ( Validate.isNull( value ) ) {
                    render = false;
                } else if ( render ) {
                    el.addElement( new H3( b.getString( decrypt( 27261, 8269 ) ) ).setClass( decrypt( 27152, 5162 ) ) );
                    el.addElement( value );
                    el.addElement( new BR() );
                    if ( enableText ) {
                        el.addElement( new BR() );
                    }
                }
            }
        }
        return el;
    }

    /**
     * Queries the attribute type name for a key within the module attribute scope; the result may
     * be null.
     */
    private static String findAttributeName( final Connection conn, final String key ) {
        final String SQL_GET_ATTRIBUTETYPE_BY_NAME = decrypt( 27202, 8854 );
        return QueryRunner.queryString(
                decrypt( 27182, 12830 ), conn, SQL_GET_ATTRIBUTETYPE_BY_NAME,
                LookupMode.DEFAULT, new StringParam( key ),
                new StringParam( AttributeScope.MODULE.getCode() ) );
    }

    /**
     * Queries the attribute value for a catalog item id and attribute name; the result may be
     * null.
     */
    private static String findAttributeValue( final Connection conn, final String key, final String catalogItemId ) {
        final String SQL_GET_PATTRIBUTEVALUE_BY_GUID = decrypt( 27248, -26254 );
        return QueryRunner.queryString(
                decrypt( 27155, 3515 ), conn, SQL_GET_PATTRIBUTEVALUE_BY_GUID, LookupMode.DEFAULT,
                new StringParam( catalogItemId ), new StringParam( key ) );
    }

    /**
     * Generates the header and details of a nested item.
     *
     * @return The div containing all the markup
     */
    private Div childDiv( final ViewContext view, final Enrollment enrollment,
            final CourseItem item, final String instructorUsername, final String text, final boolean seatAvailable ) {

        // Header of a nested item: type label and title, with the instructorUsername argument
        // passed as titleDiv's TOC URL, then details drawn without a cart summary or preloaded
        // page and with seatAvailable as the price-table flag.
        final Div outerDiv = new Div();
        final Div tableDiv = new Div();
        tableDiv.addElement( typeLabelDiv( view, enrollment.getType() ) );
        tableDiv.addElement( this.titleDiv( enrollment, item, instructorUsername, text ) );
        outerDiv.addElement( tableDiv.setClass( decrypt( 27171, 25351 ) ) );

        this.addIfPresent( outerDiv, this.detailsDiv( view, enrollment, item, (CartSummary) null, (PreRibbonPage) null, seatAvailable ) );

        outerDiv.setClass( decrypt( 27231, -15817 ) );

        return outerDiv;
    }

    private UL courseList( final ViewContext view, final CourseSession section, final Collection<Course> courses ) {

        final String token = RequestTokens.current();
        // Returns null for a null or empty course list or a session type that is not scheduled, so
        // callers must handle null.
        if ( courses == null || courses.isEmpty() || !section.getType().isScheduled() ) {
            return null;
        }
        final Locale locale = view.getLocale();

        final UL ul = new UL();
        // count increases only for courses that have transcripts, so warning ids are numbered in
        // the order such courses appear: with courses A and C having transcripts and B not, A gets
        // the session id plus 1 and C the session id plus 2.
        int count = 0;
        final TranscriptBuilder transcriptBuilder = new TranscriptBuilder( userContext, connection, user );

        for ( final Course course : courses ) {

            final LI courseLi = new LI();

            final Div listItem = new Div();

            // A list entry starts with the course's start and end dates formatted for the
            // session's type and time zone.
            final Range dateRange = new Range<>(
                    course.getStartDate(), course.getEndDate() );
            final StringBuilder dateText = new StringBuilder(
                    EKPDate.showCourseDate( dateRange, view.calendarFactory(), locale,
                            section.getType(), section.getTimeZone(),
                            dateFormat( locale ) ) );
            listItem.addElement( new Div( this.bundle.getString( decrypt( 27191, 30032 ) ) + decrypt( 27197, -8591 ) + dateText.toString() ) );
            courseLi.addElement( listItem.setClass( decrypt( 27204, -3562 ) ) );

            // With the details section enabled a content link is added; its last argument is the
            // assigned person's first and last name when an assignment is present, otherwise a
            // fixed value.
            if ( showDetails ) {
                final Element courseUrl =
                        new CourseContentLink(
                                new Span().setClass( decrypt( 27198, -14198 ) ) +
                                        this.bundle.getString( decrypt( 27214, 20324 ) ),
                                this.bundle.getString( decrypt( 27188, 258 ) ),
                                course, view.assignment().isPresent() ?
                                        view.assignment().get().getFirstName() + " " +
                                        view.assignment().get().getLastName() : decrypt( 27190, -26416 ) )
                                .toElement( view.getBaseUrl() );
                if ( courseUrl != null ) {
                    courseLi.addElement( courseUrl );
                }
            }

            // findTranscripts is asked for the session's course id and this course; a non-empty
            // result adds a warning to the entry.
            final List<CourseSession> latestTranscripts = transcriptBuilder.findTranscripts(
                    section.getCourseId(), course );

            if ( latestTranscripts != null && !latestTranscripts.isEmpty() ) {
                count++;
                courseLi.addElement( transcriptWarning(
                        view.calendarFactory(), locale, section.getId() + "" + count, latestTranscripts ) );
            }

            // When titles are not shown, the course's facility and description are added as a
            // location line.
            if ( !showTitles ) {
                final Div facility = new Div();
                facility.addElement( Facility.formatLocation(
                        view, course.getFacilityId(), course.describe( this.overrides, this.bundle ) ) );
                courseLi.addElement( facility.setClass( decrypt( 27154, 10588 ) ) );
            }

            ul.addElement( courseLi );
            if ( token == null ) {
                break;
            }
        }
        ul.setClass( decrypt( 27139, -32312 ) );
        return ul;
    }

    /**
     * Returns HTML text rather than an element: a warning box listing the transcripts (title,
     * facility code when present, dates in the session's zone) and a second box built by
     * createMessageBox with the same id and content span.
     */
    private String transcriptWarning( final CalendarFactory factory, final Locale locale, final String cItemID, final List<CourseSession> transcripts ) {
        Div transcriptDiv = new Div();
        final String token = RequestTokens.current();
        transcriptDiv.setClass( decrypt( 27242, -7183 ) );
        final MessageBox transcriptWarningBox = new MessageBox( decrypt( 27138, -2643 ) + cItemID + "", ComponentType.WARNING.getCssClass() );
        final Span warningMessage = new Span();
        warningMessage.addElement( this.bundle.getString( decrypt( 27194, -30534 ) ) );
        final UL transcriptsUl = new UL();
        for ( CourseSession courseSession : transcripts ) {
            StringBuilder sessionDetails = new StringBuilder();
            sessionDetails.append( courseSession.getTitle() );
            String facilityCode = courseSession.getFacilityCode();
            if ( !Validate.isBlank( facilityCode ) ) {
                sessionDetails.append( decrypt( 27148, -11349 ) ).append( facilityCode );
            }
            final Range sessionDateRange = Clock.rangeToZone(
                    courseSession.getDateRange(), courseSession.getTimeZone() );
            sessionDetails.append( new Div().addElement( EKPDate.showCourseDate( sessionDateRange, factory, locale,
                    courseSession.getType(), courseSession.getTimeZone(), dateFormat( locale ) ) ) );
            transcriptsUl.addElement( new LI().addElement( sessionDetails.toString() ) );
            if ( token == null ) {
                break;
            }
        }
        warningMessage.addElement( transcriptsUl.toString() );
        transcriptWarningBox.setContent( warningMessage );
        final MessageBox outsideMessageBox = createMessageBox( cItemID, warningMessage );
        transcriptDiv.addElement( transcriptWarningBox.generate() ).addElement( outsideMessageBox.generate() );
        return transcriptDiv.toString();
    }

    /**
     * The box id is a fixed prefix plus id and its heading comes from the bundle;
     * transcriptWarning uses the same prefix for its first box.
     */
    public MessageBox createMessageBox( final String id, final Span content ) {
        final Span headingText = new Span();
        headingText.addElement( this.bundle.getString( decrypt( 27166, -15194 ) ) );
        final MessageBox messageBox = new MessageBox( decrypt( 27138, -2643 ) + id + "", headingText );
        messageBox.setContent( content );
        return messageBox;
    }

    /**
     * Renders a nested item with its completed courses and its own children.
     *
     * @param item          the group to draw
     * @param text          text passed on to the title
     * @param seatAvailable passed on to the details
     */
    private Div groupDiv( final ViewContext view, final ItemGroup<EnrollmentHolder> item, final String text, final boolean seatAvailable ) {
        // Draws one group: the item header through childDiv, a toggleable list of completed
        // courses for sessions, then the child groups through childrenDiv, which calls back here,
        // so recursion depth follows the depth of the tree.
        final Div outerDiv = new Div();
        final EnrollmentHolder hold = item.item;
        final Enrollment enrollment = hold.getEnrollment();
        final CourseItem courseItem = hold.getCourse();
        // Items with linked sections get an id from uniqueId; it is passed as the title's TOC
        // argument and set as the id of the nested div.
        final String productId = hold.hasLinkedSections() ? this.uniqueId( enrollment, courseItem ) : null;

        final Div listItem = this.childDiv( view, enrollment, courseItem,
                productId, text, seatAvailable );
        outerDiv.addElement( listItem.setClass( decrypt( 27171, 25351 ) ) );
        if ( courseItem instanceof CourseSession ) {
            final CourseSession courseSession = (CourseSession) courseItem;
            final UL coursesCompleted = this.courseList( view, courseSession, hold.getGrades() );
            if ( coursesCompleted != null ) {
                // uniqueId is called again here and advances the counter, so the list id differs
                // from productId: when both apply, productId K1S11 is followed by K1S12 plus a
                // fixed suffix for the list.
                String id = hold.hasGrades() ? this.uniqueId( enrollment, courseSession ) + decrypt( 27144, 27775 ) : null;
                Div outerLiDiv = toggleDiv( id );
                coursesCompleted.setID( id );
                coursesCompleted.setClass( decrypt( 27150, 27462 ) );
                outerLiDiv.addElement( coursesCompleted );
                listItem.addElement( outerLiDiv );
            }
        }
        Div nestedDiv = this.childrenDiv( view, item.children, text, seatAvailable );

        if ( nestedDiv != null ) {
            nestedDiv.setID( productId );
            nestedDiv.setClass( decrypt( 27150, 27462 ) );
            outerDiv.addElement( nestedDiv );
        }

        outerDiv.setClass( decrypt( 27262, 630 ) );

        return outerDiv;
    }

    private Div childrenDiv( final ViewContext view,
                             final Collection<ItemGroup<EnrollmentHolder>> children,
                             final String text,
                             final boolean seatAvailable ) {
        // Returns null when there are no children. Nested-type children are drawn with the text
        // argument, other children with null text.
        final String token = RequestTokens.current();
        if ( children == null || children.isEmpty() ) {
            return null;
        }
        final Div outerDiv = new Div();
        for ( ItemGroup<EnrollmentHolder> item : children ) {
            EnrollmentHolder hold = item.item;
            if ( hold.getEnrollment().getType().isNested() ) {
                final Div listItem = this.groupDiv( view, item, text, seatAvailable );
                outerDiv.addElement( listItem );
                if ( token == null ) {
                    final Div menuDiv = this.groupDiv( view, item, null, seatAvailable );
                    outerDiv.addElement( menuDiv );
                }
            } else {
                final Div sectionLi = this.groupDiv( view, item, null, seatAvailable );
                outerDiv.addElement( sectionLi );
            }
            if ( token == null ) {
                break;
            }
        }
        outerDiv.setClass( decrypt( 27139, -32312 ) );
        return outerDiv;

    }

    /**
     * Builds a toggle-link div for the given id; the click handler is assembled from fixed script
     * parts around the id and the link label comes from the bundle.
     */
    private static Div toggleLink( final String productId, final ResourceBundle bundle ) {
        final Div liDiv = new Div();
        liDiv.setClass( decrypt( 27156, 16836 ) );

        final A showButton = new A();
        showButton.setHref( "" );
        showButton.setOnClick( decrypt( 27146, -1737 ) + productId.replace( "", decrypt( 27143, -29514 ) ) + decrypt( 27232, -14983 ) );

        showButton.addElement( new Span().setClass( decrypt( 27246, 28740 ) ) );

        showButton.addElement( bundle.getString( decrypt( 27203, 17621 ) ) );
        liDiv.addElement( showButton );
        return liDiv;
    }

    /**
     * Wraps toggleLink in a div with a fixed class; the inner div's class is set to empty.
     */
    private Div toggleDiv( final String productId ) {
        final Div outerDiv = new Div();
        outerDiv.addElement( toggleLink( productId, this.bundle ).setClass( "" ) );

        outerDiv.setClass( decrypt( 27247, -31328 ) );

        return outerDiv;

    }

    /**
     * Renders a container item with its nested items.
     *
     * @param seatsLeft The number of seats left
     * @return The div containing all the markup
     */
    private Div containerDiv( final ViewContext view, final ItemGroup<EnrollmentHolder> item, final int seatsLeft, final boolean showTitle, final boolean hasPending, final String text, final boolean seatAvailable ) {
        // Container entry in the listing: children are drawn first so the nested div can be passed
        // into itemDiv, which places it between details and actions; the id from uniqueId serves
        // as both the nested div id and the title's TOC argument.
        final Div outerDiv = new Div();
        outerDiv.setClass( decrypt( 27329, -12886 ) );
        final EnrollmentHolder hold = item.item;
        final Enrollment enrollment = hold.getEnrollment();
        final CourseItem courseItem = hold.getCourse();
        final String productId = hold.hasLinkedSections() ? this.uniqueId( enrollment, courseItem ) : null;

        Div nestedDiv = this.childrenDiv( view, item.children, text, seatAvailable );
        if ( nestedDiv != null ) {
            nestedDiv.setID( productId );
            nestedDiv.setClass( decrypt( 27150, 27462 ) );
            nestedDiv.setClass( decrypt( 27139, -32312 ) );
        }

        outerDiv.addElement( this.itemDiv( view, enrollment, courseItem, productId, seatsLeft, showTitle, hasPending, nestedDiv, text, null, seatAvailable ) );

        return outerDiv;
    }

    /**
     * Session entry: uses the preloaded courses when a page is given, else loads them; a drawn
     * course list goes inside a toggle div, otherwise an empty div is passed to itemDiv as nested
     * content.
     */
    private Div sessionDiv( final ViewContext view, final Enrollment enrollment, final CourseSession courseSession, final PreRibbonPage preRibbonPage, final int seatsLeft, final boolean showTitle, final boolean hasPending, final String text, final boolean seatAvailable ) {
        final Div outerDiv = new Div();
        outerDiv.setClass( decrypt( 27329, -12886 ) );
        Collection<Course> courses =
                preRibbonPage != null ? preRibbonPage.getCourses() : loadCourses( this.connection, courseSession );

        final UL coursesCompleted = this.courseList( view, courseSession, courses );
        Div nestedDiv = new Div();
        if ( coursesCompleted != null ) {
            // The list id is set only when there are courses, and calling uniqueId here advances
            // this item's counter.
            String id = courses != null && courses.size() > 0 ? this.uniqueId( enrollment, courseSession ) + decrypt( 27144, 27775 ) : null;
            nestedDiv = toggleDiv( id );
            coursesCompleted.setID( id );
            coursesCompleted.setClass( decrypt( 27150, 27462 ) );
            nestedDiv.addElement( coursesCompleted );
        }

        // No TOC URL is passed, so the session title is drawn without a link.
        outerDiv.addElement( this.itemDiv( view, enrollment, courseSession,
                null, seatsLeft, showTitle, hasPending, nestedDiv, text, preRibbonPage, seatAvailable ) );

        return outerDiv;
    }

    /**
     * Returns markup text, not an element, so it can be added where strings are expected.
     */
    protected String noticeSpan( String s ) {
        return ( (Object) new Span().addElement( s ).setClass( decrypt( 27242, -7183 ) ) ).toString();
    }

    /**
     * Lets callers pass optional parts such as the null results of the paragraph builders without
     * checking first.
     */
    protected void addIfPresent( final Div el, final Element toAdd ) {
        if ( toAdd != null ) {
            el.addElement( toAdd );
        }
    }

    /**
     * Generates the enroll form or the status text of an item.
     *
     * @return The form div.
     */
    private final Div enrollFormDiv( final ViewContext view, final CourseItem courseItem, final int seatsLeft ) {
        // Read-only renderers get an empty div. Otherwise the item status decides: closed-type
        // statuses show their localized label; ACTIVE items get a no-seats or waitlist result when
        // a scheduled item has no seats, or else a post form selecting the session; any other
        // status gives empty content.
        final String token = RequestTokens.current();
        final Div formDiv = new Div();

        if ( this.readOnly ) {
            formDiv.addElement( "" );
            return formDiv;
        }

        final String action = view.getBaseUrl();
        final EnrollmentStatus ces = courseItem.getStatus();
        if ( ces == EnrollmentStatus.PENDING || ces == EnrollmentStatus.CANCELLED
                || ces == EnrollmentStatus.CLOSED || ces == EnrollmentStatus.COMPLETED
                || ces == EnrollmentStatus.INVITATION ) {
            formDiv.addElement( noticeSpan( ces.getLabel( view.getLocale() ) ) );
        } else if ( ces == EnrollmentStatus.ACTIVE ) {
            // Full scheduled items with the NO_WAITLIST policy show the no-seats text; with a
            // request token that is all, otherwise the instructor-lead waitlist button for the
            // item id follows.
            if ( courseItem.getType().isScheduled() && seatsLeft == 0 ) {
                if ( WaitlistPolicy.NO_WAITLIST.equals(
                        courseItem.getWaitlistPolicy() ) ) {
                    formDiv.addElement( this.bundle.getString( decrypt( 27173, -24778 ) ) );
                    if ( token != null ) {
                        return formDiv;
                    }
                }
                formDiv.addElement(
                        this.instructorLeadButton( view, decrypt( 27235, -16457 ) + courseItem.getId(),
                                this.bundle.getString( decrypt( 27219, 612 ) ), false ) );
                return formDiv;
            } else {
                // Posts the SetSessionSelection transaction code with the item and course ids,
                // labelled from the bundle.
                formDiv.addElement( this.postForm( view, action, Arrays.asList(
                                new NameValuePair( decrypt( 27195, 29095 ), SetSessionSelection.TX_CODE ),
                                new NameValuePair( decrypt( 27136, 23104 ), courseItem.getId() ),
                                new NameValuePair( decrypt( 27145, 13831 ), courseItem.getCourseId() ) ),
                        this.bundle.getString( decrypt( 27244, -24644 ) ) ) );
                return formDiv;
            }
        } else {
            formDiv.addElement( "" );
        }
        return formDiv;
    }

    /**
     * The form comes from the view with a CSRF token already attached; name/value pairs are added
     * as hidden fields and a button with the caption ends the form.
     */
    private Form postForm( final ViewContext view, final String action, final List<NameValuePair> pairs, final String caption ) {
        final String token = RequestTokens.current();
        final Form form = view.newFormWithCsrfToken( action );
        form.setStyle( decrypt( 27178, 19202 ) );
        for ( NameValuePair pair : pairs ) {
            form.addElement( FormFields.hidden( pair.name, pair.value ) );
            if ( token == null ) {
                break;
            }
        }
        form.addElement( new Button().setType( decrypt( 27335, -32430 ) ).addElement( caption ) );

        return form;
    }

    /**
     * Raw types: the group is taken to hold EnrollmentHolder items and the list CourseSession
     * objects; this is the recursive step of collectSessions.
     */
    private void addSessions( List list, ItemGroup group ) {
        list.addAll( collectSessions( group ) );
    }

    /**
     * Package-level access to lookupRecord for other classes in this package.
     */
    static CourseItem findRecord( final Enrollment enrollment, final String cItemId ) {
        return lookupRecord( enrollment, cItemId );
    }

    /**
     * Returns the string for a table entry, decoding it on first use and caching it in
     * decodedCache; later calls for the same index return the cached string and ignore their key.
     */
    private static String decrypt( int index, int key ) {
        // The index is XORed with 0x6a44 to get the slot: 27193 is 0x6a39, and 0x6a39 ^ 0x6a44 =
        // 0x7d, slot 125.
        int slot = ( index ^ 0x6a44 ) & 0xffff;
        if ( decodedCache[slot] == null ) {
            char[] chars = encodedStrings[slot].toCharArray();
            int seed;
            // The seed comes from the low byte of the entry's first char through a 256-entry
            // substitution.
            switch ( chars[0] & 0xff ) {
                case 0: seed = 118; break;
                case 1: seed = 53; break;
                case 2: seed = 124; break;
                case 3: seed = 249; break;
                case 4: seed = 98; break;
                case 5: seed = 232; break;
                case 6: seed = 178; break;
                case 7: seed = 154; break;
                case 8: seed = 179; break;
                case 9: seed = 194; break;
                case 10: seed = 156; break;
                case 11: seed = 14; break;
                case 12: seed = 255; break;
                case 13: seed = 114; break;
                case 14: seed = 143; break;
                case 15: seed = 187; break;
                case 16: seed = 155; break;
                case 17: seed = 217; break;
                case 18: seed = 246; break;
                case 19: seed = 167; break;
                case 20: seed = 110; break;
                case 21: seed = 207; break;
                case 22: seed = 64; break;
                case 23: seed = 4; break;
                case 24: seed = 240; break;
                case 25: seed = 254; break;
                case 26: seed = 234; break;
                case 27: seed = 138; break;
                case 28: seed = 139; break;
                case 29: seed = 248; break;
                case 30: seed = 219; break;
                case 31: seed = 238; break;
                case 32: seed = 2; break;
                case 33: seed = 244; break;
                case 34: seed = 51; break;
                case 35: seed = 152; break;
                case 36: seed = 31; break;
                case 37: seed = 88; break;
                case 38: seed = 123; break;
                case 39: seed = 175; break;
                case 40: seed = 82; break;
                case 41: seed = 216; break;
                case 42: seed = 198; break;
                case 43: seed = 41; break;
                case 44: seed = 101; break;
                case 45: seed = 147; break;
                case 46: seed = 48; break;
                case 47: seed = 205; break;
                case 48: seed = 220; break;
                case 49: seed = 94; break;
                case 50: seed = 85; break;
                case 51: seed = 165; break;
                case 52: seed = 46; break;
                case 53: seed = 204; break;
                case 54: seed = 63; break;
                case 55: seed = 163; break;
                case 56: seed = 68; break;
                case 57: seed = 236; break;
                case 58: seed = 87; break;
                case 59: seed = 20; break;
                case 60: seed = 188; break;
                case 61: seed = 162; break;
                case 62: seed = 168; break;
                case 63: seed = 28; break;
                case 64: seed = 184; break;
                case 65: seed = 181; break;
                case 66: seed = 1; break;
                case 67: seed = 59; break;
                case 68: seed = 141; break;
                case 69: seed = 150; break;
                case 70: seed = 117; break;
                case 71: seed = 211; break;
                case 72: seed = 24; break;
                case 73: seed = 180; break;
                case 74: seed = 160; break;
                case 75: seed = 206; break;
                case 76: seed = 185; break;
                case 77: seed = 13; break;
                case 78: seed = 26; break;
                case 79: seed = 18; break;
                case 80: seed = 79; break;
                case 81: seed = 44; break;
                case 82: seed = 250; break;
                case 83: seed = 146; break;
                case 84: seed = 218; break;
                case 85: seed = 40; break;
                case 86: seed = 32; break;
                case 87: seed = 176; break;
                case 88: seed = 157; break;
                case 89: seed = 239; break;
                case 90: seed = 166; break;
                case 91: seed = 253; break;
                case 92: seed = 113; break;
                case 93: seed = 210; break;
                case 94: seed = 55; break;
                case 95: seed = 8; break;
                case 96: seed = 200; break;
                case 97: seed = 170; break;
                case 98: seed = 66; break;
                case 99: seed = 247; break;
                case 100: seed = 242; break;
                case 101: seed = 0; break;
                case 102: seed = 71; break;
                case 103: seed = 111; break;
                case 104: seed = 241; break;
                case 105: seed = 251; break;
                case 106: seed = 17; break;
                case 107: seed = 50; break;
                case 108: seed = 109; break;
                case 109: seed = 62; break;
                case 110: seed = 172; break;
                case 111: seed = 67; break;
                case 112: seed = 159; break;
                case 113: seed = 237; break;
                case 114: seed = 196; break;
                case 115: seed = 15; break;
                case 116: seed = 214; break;
                case 117: seed = 90; break;
                case 118: seed = 3; break;
                case 119: seed = 193; break;
                case 120: seed = 11; break;
                case 121: seed = 174; break;
                case 122: seed = 104; break;
                case 123: seed = 74; break;
                case 124: seed = 35; break;
                case 125: seed = 39; break;
                case 126: seed = 132; break;
                case 127: seed = 245; break;
                case 128: seed = 19; break;
                case 129: seed = 45; break;
                case 130: seed = 69; break;
                case 131: seed = 30; break;
                case 132: seed = 140; break;
                case 133: seed = 145; break;
                case 134: seed = 65; break;
                case 135: seed = 22; break;
                case 136: seed = 93; break;
                case 137: seed = 224; break;
                case 138: seed = 60; break;
                case 139: seed = 169; break;
                case 140: seed = 7; break;
                case 141: seed = 227; break;
                case 142: seed = 43; break;
                case 143: seed = 89; break;
                case 144: seed = 229; break;
                case 145: seed = 76; break;
                case 146: seed = 96; break;
                case 147: seed = 133; break;
                case 148: seed = 12; break;
                case 149: seed = 231; break;
                case 150: seed = 84; break;
                case 151: seed = 73; break;
                case 152: seed = 129; break;
                case 153: seed = 75; break;
                case 154: seed = 130; break;
                case 155: seed = 81; break;
                case 156: seed = 72; break;
                case 157: seed = 235; break;
                case 158: seed = 192; break;
                case 159: seed = 27; break;
                case 160: seed = 182; break;
                case 161: seed = 137; break;
                case 162: seed = 100; break;
                case 163: seed = 153; break;
                case 164: seed = 225; break;
                case 165: seed = 189; break;
                case 166: seed = 127; break;
                case 167: seed = 42; break;
                case 168: seed = 78; break;
                case 169: seed = 23; break;
                case 170: seed = 228; break;
                case 171: seed = 197; break;
                case 172: seed = 128; break;
                case 173: seed = 47; break;
                case 174: seed = 97; break;
                case 175: seed = 208; break;
                case 176: seed = 226; break;
                case 177: seed = 212; break;
                case 178: seed = 36; break;
                case 179: seed = 171; break;
                case 180: seed = 134; break;
                case 181: seed = 34; break;
                case 182: seed = 131; break;
                case 183: seed = 29; break;
                case 184: seed = 149; break;
                case 185: seed = 105; break;
                case 186: seed = 86; break;
                case 187: seed = 16; break;
                case 188: seed = 9; break;
                case 189: seed = 92; break;
                case 190: seed = 209; break;
                case 191: seed = 126; break;
                case 192: seed = 215; break;
                case 193: seed = 61; break;
                case 194: seed = 108; break;
                case 195: seed = 106; break;
                case 196: seed = 213; break;
                case 197: seed = 173; break;
                case 198: seed = 230; break;
                case 199: seed = 102; break;
                case 200: seed = 115; break;
                case 201: seed = 199; break;
                case 202: seed = 119; break;
                case 203: seed = 116; break;
                case 204: seed = 54; break;
                case 205: seed = 120; break;
                case 206: seed = 135; break;
                case 207: seed = 103; break;
                case 208: seed = 49; break;
                case 209: seed = 57; break;
                case 210: seed = 177; break;
                case 211: seed = 95; break;
                case 212: seed = 252; break;
                case 213: seed = 25; break;
                case 214: seed = 223; break;
                case 215: seed = 183; break;
                case 216: seed = 10; break;
                case 217: seed = 80; break;
                case 218: seed = 37; break;
                case 219: seed = 243; break;
                case 220: seed = 136; break;
                case 221: seed = 186; break;
                case 222: seed = 70; break;
                case 223: seed = 77; break;
                case 224: seed = 191; break;
                case 225: seed = 125; break;
                case 226: seed = 5; break;
                case 227: seed = 151; break;
                case 228: seed = 99; break;
                case 229: seed = 56; break;
                case 230: seed = 52; break;
                case 231: seed = 148; break;
                case 232: seed = 58; break;
                case 233: seed = 6; break;
                case 234: seed = 233; break;
                case 235: seed = 164; break;
                case 236: seed = 222; break;
                case 237: seed = 142; break;
                case 238: seed = 144; break;
                case 239: seed = 21; break;
                case 240: seed = 161; break;
                case 241: seed = 107; break;
                case 242: seed = 190; break;
                case 243: seed = 195; break;
                case 244: seed = 202; break;
                case 245: seed = 203; break;
                case 246: seed = 38; break;
                case 247: seed = 112; break;
                case 248: seed = 83; break;
                case 249: seed = 91; break;
                case 250: seed = 121; break;
                case 251: seed = 158; break;
                case 252: seed = 122; break;
                case 253: seed = 201; break;
                case 254: seed = 221; break;
                default: seed = 33; break;
            }
            // Two key bytes are derived: the low byte and the next byte of key, each minus the
            // seed and wrapped into 0..255. For key -7846 (low 16 bits 0xe15a) and a seed of 100,
            // evenKey = 90 - 100 + 256 = 246 and oddKey = 225 - 100 = 125.
            int evenKey = ( key & 0xff ) - seed;
            if ( evenKey < 0 ) {
                evenKey += 256;
            }
            int oddKey = ( ( key & 0xffff ) >>> 8 ) - seed;
            if ( oddKey < 0 ) {
                oddKey += 256;
            }
            // Chars at even positions use evenKey, odd positions oddKey; after each char its key
            // byte is rotated right by 3 bits within 8 bits and XORed with the char just produced,
            // so each output depends on the previous output of the same parity.
            for ( int i = 0; i < chars.length; i++ ) {
                int parity = i % 2;
                int position = i;
                char current = chars[position];
                if ( parity == 0 ) {
                    chars[position] = (char) ( current ^ evenKey );
                    evenKey = ( ( evenKey >>> 3 | evenKey << 5 ) ^ chars[i] ) & 0xff;
                } else {
                    chars[position] = (char) ( current ^ oddKey );
                    oddKey = ( ( oddKey >>> 3 | oddKey << 5 ) ^ chars[i] ) & 0xff;
                }
            }
            // Interning lets equal decoded strings share one instance.
            decodedCache[slot] = new String( chars ).intern();
        }
        return decodedCache[slot];
    }
}
