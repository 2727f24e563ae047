/*
 * Builds the HTML detail page for one catalog item. The constructor resolves the user's transcript
 * entry, the language bundle to show and a DefaultCatalogRenderer, and snapshots catalog settings
 * into final flags. formatBody calls buildCourseLayout, which fills a two-column header (thumbnail
 * on the left; title, instructor, action links and description on the right). It then appends a
 * fixed sequence of label/value rows, each made by buildRow, and ends with the session or
 * enrollment section produced through the renderer. Literal keys, CSS classes and markup fragments
 * come from a string table that the static initializer unpacks once and decodeString unmasks
 * lazily into a per-entry cache.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.catalog.InstructorInfo;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.AttributeGroup;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.catalog.access.PolicyRule;
import com.lorlator.appl.catalog.fees.FixedPriceSchedule;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.PrerequisiteRenderer;
import com.lorlator.appl.course.SessionQuery;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.listing.TrainingLoader;
import com.lorlator.appl.listing.CourseData;
import com.lorlator.appl.forum.ForumAccess;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.course.CourseDescriptor;
import com.lorlator.dao.appl.catalog.ReplacementDao;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.allocation.ScreenItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.SelectableModule;
import com.lorlator.appl.allocation.SectionItem;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.CommentDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.format.YesNoValue;
import com.lorlator.format.Formatter;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.config.app.AppSettings;
import com.lorlator.tx.catalog1.CatalogTextBuilder;
import com.lorlator.tx.catalogviewer.CourseRosterStats;
import com.lorlator.tx.catalogviewer.RosterSummary;
import com.lorlator.tx.comment.CommentTally;
import com.lorlator.util.Values;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.StringUtil2;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.LocalizedValue;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.ChoiceItem;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.DefaultImageResolver;
import com.lorlator.view.catalog.attributes.AttributeLoader;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.popup.MessageBox;
import com.lorlator.view.widget.ColumnCell;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.util.ActionState;
import com.lorlator.view.util.WikiLinkBuilder;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.text.html.HTML;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H1;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.I;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.UL;

/**
 * Renders the catalog detail page of a single course.
 */
public class CatalogCourseDetailsPage extends BasePage
{
    /**
     * Assigned in the static initializer from the string table, and only after encodedStrings and
     * decodedCache exist, because decodeString dereferences both arrays.
     */
    private static final String FIELD_CLASS;
    /**
     * Used as both the name and the id of the Select built in addLanguageSelector.
     */
    private static final String SELECT_ID;
    /**
     * Used as both the name and the id of the Select built in addLanguageDropDown, which also
     * attaches an onchange handler to it.
     */
    private static final String LANGUAGE_SELECT_ID;
    /**
     * Holds the same table entry that addLanguageList, addLinkedCourses and addDynamicAttributes
     * pass to buildRow by calling decodeString(30943, 17514) directly.
     */
    private static final String ROW_CLASS;
    /**
     * Source of settings, the skin image path, the text filter, the catalog registry and URL
     * prefixes for every section of the page.
     */
    protected final ContextManager contextManager;
    /**
     * Shared by every lookup the page makes: transcript entry, sessions, price schedules,
     * replacements, comments and forum access. This class only uses it and never closes it.
     */
    protected final Connection connection;

    /** The resource bundle used when rendering the page. */
    protected final ResourceBundle bundle;
    /**
     * Formats a ChoiceItem of title and ids into display text; buildTitle and addCodeSection both
     * depend on it.
     */
    protected Formatter titleFormat;
    /**
     * Copied from options.isManaging(). It switches the title to the user-name pattern, adds
     * hidden fields and the managed-user list, and changes several labels and option preselection.
     */
    protected boolean adminView;
    /**
     * Copied from options.isEmbedded(). When true, addUserActions adds nothing and
     * addSectionIfCourse skips the session section entirely.
     */
    protected boolean hideActions;
    /**
     * Copied from options.isPublicView(). It hides the rich-layout label and the reference launch
     * link, and is written as a flag into the comments and base-URL links.
     */
    private final boolean staffMode;
    /**
     * Constructor argument returned by isInline; it also seeds the ActionState used for
     * linked-course links.
     */
    private final boolean embedded;
    /**
     * Set from the isAnAdminPage argument. Together with compactMode and readOnlyFlag it decides
     * whether buildSubmitInput returns a button or a label.
     */
    private final boolean standalone;
    
    /** The item for which to show the detail page. */
    protected final Enrollment course;
    /**
     * Transcript entry for this course id, or null when no item tree was supplied or the lookup
     * yields nothing.
     */
    private final Course2 courseInfo;
    /**
     * True only when courseInfo is non-null and reports an enrollment. It chooses between the
     * enrolled language label and the language dropdown, and enables the status label in
     * formatBody.
     */
    private final boolean courseLinked;
    /**
     * User whose view is built. getTitle tolerates a null user, while the admin branch of
     * addLanguageSelector reads its id.
     */
    protected final User user;
    protected final CourseTranscriptCache itemTree;
    protected final CatalogViewOptions options;
    /**
     * Built once in the constructor with this page's flags and allocator; every session and
     * availability element comes from it.
     */
    private final AbstractCatalogRenderer renderer;
    /**
     * Roster statistics. The constructor reads counts from it only when
     * contextManager.hasCourseStats() is true, and addPeerLink is reached only under the same
     * check.
     */
    private final CourseRosterStats tracker;
    /**
     * Read from the catalog setting isCompactMode. It adds the availability row regardless of fee,
     * picks the no-session message key, and suppresses both forum links.
     */
    private final boolean showFees;
    /**
     * Read from isRegisterHidden; when true, addForumLink omits its second link.
     */
    private final boolean hideForum;
    /**
     * When true, addEnrollmentSection asks for PENDING and INVITATION entries as well; otherwise
     * it passes an empty status list.
     */
    private final boolean includePending;
    /**
     * When true and the course has fixed price schedules, addPriceSection shows the tier list and
     * skips the policy rows.
     */
    private final boolean usePriceTiers;
    /**
     * Session-listing setting. It chooses between listing every session and a single session with
     * a selection dropdown, and it forces the button block in formatBody even for programs.
     */
    private final boolean richLayout;
    /**
     * Set from courseLabelInTitle. It enables the selected-id fallback in resolveLanguageBundle
     * and an onclick on the print button in formatBody.
     */
    private final boolean autoSelectBundle;
    /**
     * Each key becomes one list item in addLinkedCourses, holding all courses grouped under that
     * key.
     */
    final Multimap<String, Enrollment> linkedCourses;
    /**
     * Language bundle resolved once in the constructor. It supplies the title, course code,
     * keywords, tags, note, description and locale tag used across the page.
     */
    private final LearningObject courseLabel;
    protected List<Prerequisite> prerequisites;
    protected String courseKey;
    /**
     * One entry per pricing rule. addPriceSection shows each rule's quantity and price only when
     * the list is non-empty.
     */
    private final List<PolicyRule> policyCounts;
    private final EnrollmentPolicy policy;
    /**
     * Maps a session or group id to a flag. addActiveBadge shows a badge only when the entry is
     * TRUE; the same map is handed to the renderer.
     */
    private final Map<String, Boolean> flags;
    /**
     * Created in the constructor and given to the renderer. addCourseItems registers the sorted
     * sessions with it before rendering them.
     */
    private final SlotAllocator allocator;
    /**
     * Session used by resolveLanguageBundle to pick the session user when nobody is logged in.
     */
    private final UserSession userContext;
    /**
     * Passed to the comment and forum access checks.
     */
    private final PermittedObjectPool permittedPool;
    private final boolean readOnlyFlag;
    /**
     * Drives ActionState.setShowAll for course links, and is part of the button-versus-label
     * choice in buildSubmitInput.
     */
    private final boolean compactMode;
    /**
     * Masked entries produced by the static initializer, indexed by the value decodeString derives
     * from its first argument.
     */
    private static final String[] encodedStrings;
    /**
     * Parallel to encodedStrings. A slot stays null until decodeString first unmasks that entry.
     */
    private static final String[] decodedCache;

    /** Masks applied by position when the string table is unpacked. */
    private static final int[] PART_MASKS = {233, 64, 236, 93, 214, 139, 187};

    /** Seed for each string, chosen by the low byte of its first character. */
    private static final int[] KEY_TABLE = {
            138, 197, 156, 222, 18, 251, 52, 194, 153, 104,
            192, 206, 168, 21, 129, 56, 65, 90, 59, 171,
            88, 55, 40, 253, 84, 167, 108, 254, 229, 58,
            7, 48, 68, 212, 208, 72, 46, 169, 64, 16,
            91, 186, 121, 34, 9, 82, 149, 228, 230, 201,
            112, 207, 42, 151, 165, 172, 32, 29, 5, 57,
            130, 245, 77, 247, 106, 11, 146, 133, 227, 92,
            252, 100, 220, 79, 43, 105, 39, 162, 122, 114,
            178, 234, 75, 185, 232, 224, 238, 195, 181, 83,
            166, 20, 107, 217, 255, 15, 216, 67, 241, 135,
            102, 54, 38, 139, 248, 101, 176, 250, 140, 71,
            30, 98, 225, 141, 136, 62, 145, 223, 174, 10,
            93, 211, 8, 35, 164, 97, 214, 76, 182, 12,
            110, 74, 142, 183, 249, 231, 3, 117, 154, 160,
            27, 61, 187, 198, 143, 170, 157, 47, 189, 116,
            237, 204, 25, 24, 190, 158, 210, 95, 13, 85,
            242, 148, 150, 89, 246, 137, 45, 144, 219, 184,
            159, 2, 37, 132, 215, 94, 180, 81, 161, 80,
            155, 63, 124, 221, 33, 188, 23, 173, 244, 4,
            53, 50, 175, 28, 213, 115, 131, 200, 191, 239,
            70, 99, 196, 26, 31, 14, 126, 179, 41, 236,
            109, 17, 22, 243, 226, 125, 120, 128, 0, 49,
            19, 78, 87, 69, 218, 123, 111, 203, 113, 36,
            205, 134, 73, 118, 209, 44, 6, 193, 51, 60,
            86, 202, 233, 119, 177, 152, 96, 240, 163, 235,
            199, 127, 66, 147, 1, 103
    };

    // Unpacks the string table: two chunks of length-prefixed parts, each part masked with its chunk's key.
    static {
        // Holds up to 192 parts; a 193rd part would overflow the array.
        final String[] decoded = new String[192];
        int count = 0;
        // Data of the first chunk. In each chunk a part is followed by one character that gives
        // the length of the next part.
        String data = "";
        int dataLength = data.length();
        // Length of the first part of the first chunk; every later length is read from the data
        // itself.
        char partLength = '\u0010';
        // Starts at -1 because each pass increments pos before reading, which also steps over the
        // length character. Example with partLength 16: the first part spans 0–15, the character
        // at 16 is the next length L, and the next part spans 17 to 16+L.
        int pos = -1;
        // XOR key for every part of the first chunk; the second chunk switches to 13.
        int key = 178;
        // Ensures the switch to the second chunk happens once, so the loop ends after that chunk
        // is consumed.
        boolean secondPart = false;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Each character is XORed with the chunk key combined with the mask for its
                // position modulo seven; a character at index 8, for example, uses PART_MASKS[1].
                chars[i] = (char) (chars[i] ^ (key ^ PART_MASKS[i % 7]));
            }
            // Interning lets equal table entries share one String instance.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // When data remains after this part, the next character is the length of the following
            // part.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
            } else if (!secondPart) {
                // Resets reading state for the second chunk: new data, first length 13, key 13,
                // and pos back to -1 so the next increment lands on index 0.
                data = "";
                dataLength = data.length();
                partLength = '\r';
                pos = -1;
                key = 13;
                secondPart = true;
            } else {
                break;
            }
        }
        // The table is published before any decodeString call below, since decodeString reads
        // encodedStrings directly.
        encodedStrings = decoded;
        // Same size as the table, so every index valid for encodedStrings is valid here.
        decodedCache = new String[192];
        // These constants need the table and the cache assigned above, so they must stay at the
        // end of the initializer.
        SELECT_ID = decodeString(30925, 21671);
        FIELD_CLASS = decodeString(30844, -28159);
        LANGUAGE_SELECT_ID = decodeString(30930, -25083);
        ROW_CLASS = decodeString(30943, 17514);
    }

    /**
     * Parameters such as courseToBundleMap, showGroups, enrollmentCounts and the computed seat
     * state go only to the renderer. The rest are stored or turned into settings-based flags.
     */
    public CatalogCourseDetailsPage(final ContextManager contextManager, final Connection connection,
                                    ResourceBundle bundle, final Enrollment aCourse,
                                    final boolean embedded, final Map<String, String> courseToBundleMap,
                                    final User user, final CourseTranscriptCache itemTree,
                                    final CatalogViewOptions options, final CourseRosterStats tracker,
                                    final boolean showGroups, final boolean courseLabelInTitle,
                                    final boolean isAnAdminPage, final Formatter titleFormat,
                                    final Multimap<String, Enrollment> linkedCourses, final List<Prerequisite> prerequisites,
                                    final List<PolicyRule> policyCounts, final EnrollmentPolicy policy,
                                    Map<String, Boolean> flags,
                                    final Map<String, Integer> enrollmentCounts, final UserSession userContext,
                                    final PermittedObjectPool permittedPool,
                                    final boolean readOnlyFlag, final boolean compactMode)
    {
        this.contextManager = contextManager;
        this.connection = connection;
        this.bundle = bundle;
        this.titleFormat = titleFormat;
        this.flags = flags;
        // View flags come from options instead of separate parameters, so a caller changes them
        // through CatalogViewOptions.
        this.adminView = options.isManaging();
        this.hideActions = options.isEmbedded();
        this.staffMode = options.isPublicView();
        this.course = aCourse;
        this.readOnlyFlag = readOnlyFlag;
        // findCourseEntry reads this.connection and this.bundle, so those two fields must be
        // assigned before this line.
        this.courseInfo = findCourseEntry(itemTree, aCourse.getId());
        // Short-circuits on a null entry, so isEnrolled is called only when a transcript entry
        // exists.
        this.courseLinked = this.courseInfo != null && this.courseInfo.isEnrolled(connection, itemTree, bundle);
        this.embedded = embedded;
        this.standalone = isAnAdminPage;
        int attemptsCount = 0;
        boolean showEnroll = false;
        // Seat state is computed only when course statistics are on; otherwise the renderer gets
        // an attempt count of 0 and no enroll action.
        if (contextManager.hasCourseStats())
        {
            attemptsCount = tracker.getEnrollmentCount(aCourse.getId());
            RosterSummary courseState = tracker.getSummary(aCourse.getId(), attemptsCount);
            // The enroll action is offered only when the seat count is known, above zero and the
            // course is not closed. For example, 0 seats or a null count gives false.
            showEnroll = courseState.getAvailableSeats() != null && courseState.getAvailableSeats().intValue() > 0 && !courseState.isClosed();
        }
        this.permittedPool = permittedPool;
        // Created before the renderer because the renderer receives this same instance.
        this.allocator = new SlotAllocator(connection);
        // Needs courseInfo and courseLinked, so it must follow the lookup above.
        this.renderer = new DefaultCatalogRenderer(contextManager, connection, bundle, this.adminView, this.staffMode,
                                                         options.getListingMode(), options.getListingFilter(), options.getListingScope(),
                                                         courseToBundleMap, user, itemTree, this.courseInfo, this.courseLinked,
                                                         showGroups,
                                                         showEnroll, attemptsCount, titleFormat, flags, enrollmentCounts, this.allocator);
        AppSettings coreSettings = contextManager.getAppSettings();
        // Catalog settings are read once here, so setting changes do not affect a page object that
        // already exists.
        this.showFees = coreSettings.getCatalogSettings().isCompactMode();
        this.hideForum = coreSettings.getCatalogSettings().isRegisterHidden();
        this.includePending = coreSettings.getCatalogSettings().isPendingIncluded();
        this.usePriceTiers = coreSettings.getCatalogSettings().isPriceBreakdownShown();
        this.richLayout = this.contextManager.getSettings().sessionListing().getValue();
        this.user = user;
        this.itemTree = itemTree;
        this.options = options;
        this.tracker = tracker;
        this.autoSelectBundle = courseLabelInTitle;
        this.linkedCourses = linkedCourses;
        this.prerequisites = prerequisites;
        this.policyCounts = policyCounts;
        this.policy = policy;
        this.userContext = userContext;
        // resolveLanguageBundle reads options, autoSelectBundle, course, user, userContext and
        // connection, so every one of them must be assigned before this call.
        this.courseLabel = resolveLanguageBundle(aCourse, true);
        this.courseKey = Enrollment.loadViewKey(connection);
        this.compactMode = compactMode;
    }
    
    @Override
    protected boolean isAdminView()
    {
        return adminView;
    }
    
    /**
     * Writes the title into the page buffer only in admin view; otherwise the heading comes from
     * addTitleSection.
     */
    @Override
    protected void formatHeading(final ViewContext viewContext)
    {
        if(adminView)
        {
            viewContext.getPageBuffer().append(getTitle(viewContext));
        }
    }
    
    @Override
    protected String getSectionLabel(final ViewContext viewContext)
    {
        return viewContext.getBundle().getString(decodeString(30726, 25498));
    }
    
    @Override
    protected String getTitle(final ViewContext viewContext)
    {
        // The admin title fills a bundle pattern with the user's display name, or with null when
        // there is no user. Every other view shows the course title.
        if (adminView)
        {
            return MessageFormat.format(viewContext.getBundle().getString(decodeString(30803, 20319)),
                                        this.user == null ? null : this.user.getDisplayName());
        }
        else
        {
            return this.buildTitle();
        }
    }

    /**
     * The course id is passed for both id slots of the ChoiceItem. courseLabel must be non-null,
     * so this is only valid after the constructor has resolved it.
     */
    private String buildTitle() {
        return this.titleFormat.format(new ChoiceItem(this.courseLabel.getTitle(), this.course.getId(), this.course.getId()));
    }

    @Override
    protected void formatHTMLHeader(final ViewContext viewContext)
    {
        // Base headers go first, then three scripts are appended in this order, each resolved
        // against the page bundle and the context info.
        super.formatHTMLHeader(viewContext);

        HtmlBuffer.appendScript(viewContext.getPageBuffer(), decodeString(30819, 611), this.bundle, this.contextManager.getInfo());
        HtmlBuffer.appendScript(viewContext.getPageBuffer(), decodeString(30830, 14660), this.bundle, this.contextManager.getInfo());
        HtmlBuffer.appendScript(viewContext.getPageBuffer(), decodeString(30920, 20572), this.bundle, this.contextManager.getInfo());
    }

    @Override
    protected void addTooltip(final JQuery jq, final ViewContext pageContext)
    {
        jq.ui().justAnotherTooltip().eSign(pageContext);
    }
    
    /**
     * Returns false both for a missing session and for an anonymous one, so callers need no null
     * check.
     */
    private boolean isSessionActive(final ViewContext viewContext)
    {
        final UserSession session = viewContext.getUserSession();
        return session != null && session.isLoggedIn();
    }

    /**
     * Emits the course layout, then the enrollment status label, then the button block, the
     * template link, the footer and closing fragments, in that order.
     */
    @Override
    protected void formatBody(final ViewContext viewContext)
    {
        StringBuilder bodyBuf = viewContext.getPageBuffer();
        Module navType = this.course.getType();

        /* render the course content*/
        this.buildCourseLayout(viewContext);
        bodyBuf.append(decodeString(30956, 17400));
        // The status label appears only for a logged-in viewer with an enrolled transcript entry;
        // courseLinked already implies that courseInfo is non-null.
        if (this.isSessionActive(viewContext)) {
            if (this.courseInfo != null) {
                if (this.courseLinked) {
                    // appendEntryLabel writes nothing for a null status, an administrative entry
                    // or an unlisted status.
                    this.appendEntryLabel(bodyBuf, viewContext.getBundle(), this.courseInfo.lookup(this.connection, this.itemTree, this.bundle), this.adminView);
                }
            }
        }
        bodyBuf.append(decodeString(30927, 9590));

        // The button block is always present for non-program items, and for programs only when the
        // session-listing layout is on.
        if (this.richLayout || navType != Module.PROGRAM) {
            final Input printButton = this.buildSubmitInput();
            bodyBuf.append(decodeString(30810, 14846));
            HtmlBuffer.openBlock(bodyBuf);
            bodyBuf.append("\n");
            bodyBuf.append(decodeString(30931, 9192)).append(decodeString(30773, 12725));
            // Each buildSubmitInput call creates a new element, so the two buttons appended in
            // this block are separate inputs.
            bodyBuf.append(this.buildSubmitInput());
            bodyBuf.append(decodeString(30738, -29776)).append("");
            bodyBuf.append(decodeString(30820, 5546));
            // The viewer's base URL sits between two table fragments.
            bodyBuf.append(decodeString(30799, 22537) + viewContext.getBaseUrl() + decodeString(30776, -22839));
            bodyBuf.append(decodeString(30773, 12725));

            if (this.autoSelectBundle) {
                printButton.setOnClick(decodeString(30779, 30029));
            }
            // Switching the attribute quote character to a single quote lets the onclick text
            // contain double quotes.
            printButton.setAttributeQuoteChar('\'');
            bodyBuf.append(this.buildSubmitInput());
            bodyBuf.append(decodeString(30738, -29776)).append(decodeString(30941, 19989));
            HtmlBuffer.closeBlock(bodyBuf);
            bodyBuf.append("\n");
            bodyBuf.append(decodeString(30821, -24985));
        }
        bodyBuf.append(decodeString(30951, -29910));

        // appendBaseUrl writes nothing when the options carry no template name.
        this.appendBaseUrl(viewContext, bodyBuf, this.options.getTemplateName());
        // The skin's image path serves as the prefix of the footer logo URL.
        final String poweredBytrster = this.contextManager.getSkin().getImagePath();
        this.appendFooter(bodyBuf, poweredBytrster);
        bodyBuf.append(decodeString(30821, -24985));
        bodyBuf.append(decodeString(30812, -31584));
        bodyBuf.append(decodeString(30744, -15284));
    }

    /**
     * Sections are appended in page order, and nothing reaches the page buffer until the whole Div
     * is complete, so reordering these calls reorders the page.
     */
    protected void buildCourseLayout(final ViewContext viewContext) {
        /* course area*/
        final Div courseDetailsTable = new Div();
        courseDetailsTable.setClass(decodeString(30947, 16673));
        // Named anchor at the top of the detail block.
        courseDetailsTable.addElement(new org.apache.ecs.html.A().setName(decodeString(30915, 8238)));

        final Div courseDetailsContainer = new Div();
        courseDetailsContainer.setClass(decodeString(30944, -1294));
        // The language selector goes into the container ahead of both columns, so its hidden
        // fields come first there.
        this.addLanguageSelector(courseDetailsContainer);

        courseDetailsTable.addElement(courseDetailsContainer);

        final Div colLeft = new Div();
        colLeft.setClass(decodeString(30916, 10203));
        courseDetailsContainer.addElement(colLeft);
        final Div colRight = new Div();
        colRight.setClass(decodeString(30960, -13950));
        courseDetailsContainer.addElement(colRight);
        // Row-style Div placed after the two columns.
        courseDetailsContainer.addElement(newRowDiv()); //blank row

        //Add a thumbnail
        this.addThumbnail(colLeft);
        //Add title section
        this.addTitleSection(colRight);
        //Add image section
        this.addImageSection(colRight);
        //Add user actions links
        this.addUserActions(viewContext, colRight);
        //Add author info
        this.addAuthorInfo(colRight);

        this.addDescription(courseDetailsTable);

        //Add level info
        this.addLevelInfo(courseDetailsTable);

        //Add language info
        this.addLanguageLabel(courseDetailsTable);

        // Enrolled viewers get only their enrolled bundle's language from addLanguageLabel; other
        // viewers also get a dropdown to switch bundles.
        if (!this.courseLinked) {
            this.addLanguageDropDown(courseDetailsTable);
        }

        this.addSummary(courseDetailsTable);

        this.addAvailability(viewContext, courseDetailsTable);

        this.addCodes(courseDetailsTable);

        this.addPrerequisites(viewContext, courseDetailsTable);

        this.addPriceSection(courseDetailsTable);

        this.addDeliveryInfo(courseDetailsTable);

        this.addCreditInfo(courseDetailsTable);

        this.addWikiLink(viewContext, courseDetailsTable);

        this.addPartnerLink(viewContext, courseDetailsTable);

        this.addDynamicAttributes(viewContext, courseDetailsTable);

        this.addLanguageList(courseDetailsTable);
        this.addLinkedCourses(viewContext, courseDetailsTable, this.linkedCourses);

        this.addCodeSection(viewContext, courseDetailsTable);
        this.addAddress(viewContext, courseDetailsTable);
        this.addEnrolledUsers(viewContext, courseDetailsTable);

        this.addHelpLink(viewContext, courseDetailsTable);

        // Placed last, so the session listing follows every attribute row.
        this.addSectionIfCourse(viewContext, courseDetailsTable);

        viewContext.getPageBuffer().append(courseDetailsTable);

    }

    private void addHelpLink(final ViewContext viewContext, final Div courseDetailsTable) {
        // Shown only when the course has enrollment help. The link target carries the course id
        // and the admin flag as text.
        if (this.course.hasEnrollmentHelp()) {
            final org.apache.ecs.html.A helpLink = new org.apache.ecs.html.A(viewContext.getBaseUrl() + decodeString(30780, -12599) +
                                                                             this.course.getId() + decodeString(30762, -25129) + Values.booleanToText(this.adminView)).
                    addElement(this.bundle.getString(decodeString(30972, -28095)));
            // The value cell holds the link HTML, a separator fragment and the generated popup
            // markup.
            final String helpDiv = helpLink + decodeString(30957, -12315) + this.buildHelpIcon().generate();
            // The empty label makes buildRow omit the label suffix.
            courseDetailsTable.addElement(this.buildRow(decodeString(30775, 3079), "", helpDiv));
        }

    }

    private MessageBox buildHelpIcon() {
        // The popup content is a bundle string wrapped in a Span and shown behind a question icon.
        final Span helpIconWrapper = new Span();
        helpIconWrapper.addElement(this.bundle.getString(decodeString(30917, 8817)));
        final MessageBox collapsibleText = new MessageBox(decodeString(30720, 15989), IconType.QUESTION.getIconClass());
        collapsibleText.setContent(helpIconWrapper);
        return collapsibleText;
    }

    /***
     * Based on the label, return the corresponding course entry
     *
     * @param itemTree The catalog item tree
     * @param label    The label (code) of the course
     * @return The corresponding course entry, null if there is no tree
     */
    private Course2 findCourseEntry(final CourseTranscriptCache itemTree, final String label) {
        Course2 courseEntry = null;
        if (itemTree != null) {
            courseEntry = itemTree.lookupEntry(this.connection, label, this.bundle);
        }
        return courseEntry;
    }

    private void addActiveBadge(final String groupCode, final ElementContainer element, final ViewContext viewContext, final EnrollmentStatus registrationStatus) {
        // A badge needs both an ACTIVE status and a TRUE flag for the group code; a null status, a
        // missing key or FALSE adds nothing.
        if (registrationStatus == EnrollmentStatus.ACTIVE) {
            final Boolean flagged = this.flags.get(groupCode);
            if (flagged != null && flagged) {
                final Div badge = new Div();
                final String label = viewContext.getBundle().getString(decodeString(30727, -17995));
                badge.addElement(label);
                badge.setClass(decodeString(30954, 12183));
                element.addElement(badge);
            }

        }

    }

    /**
     * Handles programs. addSection passes its addonsMultiShow as showServices and its
     * addonsBelongToSession as addonsMultiShow here, by position.
     */
    private void addEnrollmentSection(final ViewContext viewContext, final Div courseDetailsTable, final boolean showServices, final boolean addonsMultiShow) {
        // get registration statuses for the user
        final List<EnrollmentStatus> statuses = new ArrayList<EnrollmentStatus>();

        // Without includePending the status list stays empty, and getChoiceIds alone decides which
        // choices to return.
        if (this.includePending) {
            statuses.add(EnrollmentStatus.PENDING);        // pending application
            statuses.add(EnrollmentStatus.INVITATION);     // invitation
        }

        // Reached only for Module.PROGRAM items; a course that is not a CourseContainer would fail
        // this cast with ClassCastException.
        final CourseContainer go = (CourseContainer) this.course;
        final List<String> courseTermKeys = go.getChoiceIds(this.connection, statuses, this.user, this.courseLabel);

        final ElementContainer courseRegTable = new ElementContainer();
        // With no choices, a single message row with the same class and label as the normal path
        // is added, and the method returns early.
        if (courseTermKeys.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            sb.append(decodeString(30751, -18618)).append(this.bundle.getString(decodeString(30952, 29345))).append(decodeString(30735, -11118));
            courseRegTable.addElement(sb.toString());
            final String literal = this.bundle.getString(decodeString(30795, 22645));
            final String courseRegistrationContent = courseRegTable.toString();
            final Div courseRegistrationDiv = this.buildRow(decodeString(30737, -10761), literal, courseRegistrationContent);
            courseDetailsTable.addElement(courseRegistrationDiv);
            return;
        }

        if (this.richLayout) {
            // add label
            if (!this.staffMode) {
                final Div row = this.newRowDiv();
                row.addElement(this.bundle.getString(!go.isOpenEnrollment() && !this.adminView
                                                     ? decodeString(30765, -22280)
                                                     : decodeString(30929, -19734)));
                courseDetailsTable.addElement(row);
            }
            // look for matching course if specified
            String defaultRetentionKey = this.options.getSelectedId();
            // Finds the first choice id contained in the selected id and clears the selection when
            // none matches. Example: selected "A-2", keys ["A-1","A-2"]: index 0 does not match
            // and is not last, index 1 matches, so the selection becomes "A-2". With selected "X",
            // the last index clears it to "". Matching is by substring, so key "A" would also
            // match "A-2".
            for (int i = 0; i < courseTermKeys.size(); i++) {
                final String courseTermKey = courseTermKeys.get(i);
                if (defaultRetentionKey.contains(courseTermKey)) {
                    defaultRetentionKey = courseTermKey;
                    break;
                }
                if (i == courseTermKeys.size() - 1) {
                    defaultRetentionKey = "";
                }
            }
            // show only the matching one if found, otherwise all of them
            if (StringUtils.isNotBlank(defaultRetentionKey)) {
                // Only the matched session is rendered, through createAvailability instead of the
                // graph variant.
                final CourseSession enrollment = go.getSession(defaultRetentionKey);
                this.addNonNull(courseRegTable, this.renderer.createAvailability(viewContext, go, this.courseLinked, enrollment, null, null));
            } else {
                // show all in table
                boolean anyRowAdded = false;
                // One allocation source is built for the loop and shared by every session row.
                final ScreenItem allocationSource = ScreenItem.fromConnection(this.connection);
                for (final String courseTermKey : courseTermKeys) {
                    final CourseSession enrollment = go.getSession(courseTermKey);
                    final Element courseEnrollmentRow = this.renderer.createAvailabilityInGraph(viewContext, go, this.courseLinked, enrollment, null, showServices, addonsMultiShow, null, allocationSource);
                    // A separator goes in only between rows, that is after the first row, and only
                    // when the current row renders non-blank.
                    if (anyRowAdded && StringUtils.isNotBlank(courseEnrollmentRow.toString())) {
                        courseRegTable.addElement(this.newRowDiv());
                        courseRegTable.addElement(new HR());
                    }
                    this.addNonNull(courseRegTable, courseEnrollmentRow);
                    anyRowAdded = true;
                    // The session is fetched again for its status; a missing session yields a null
                    // status and therefore no badge.
                    final CourseSession courseEnrollment = go.getSession(courseTermKey);
                    EnrollmentStatus status = null;
                    if (courseEnrollment != null) {
                        status = courseEnrollment.getStatus();
                    }
                    this.addActiveBadge(courseTermKey, courseRegTable, viewContext, status);
                }
            }
        } else {
            // defaultString replaces only null, so the first choice is the default when options
            // give no default id; a blank default id is kept as it is.
            final String defaultKey = StringUtils.defaultString(this.options.getDefaultId(), courseTermKeys.get(0));
            final List<Option> options = new ArrayList<Option>();
            for (final String termKey : courseTermKeys) {
                // Exactly the options equal to the default key are preselected, so a default
                // outside the list preselects nothing.
                final Option option = new Option().setSelected(defaultKey.equals(termKey)).setValue(termKey);
                option.addElement(this.bundle.getString(decodeString(30778, -32501)) + decodeString(30725, -4122) + termKey + "");
                options.add(option);
            }

            // add dropdown then the course
            final String baseUrl = viewContext.getBaseUrl();
            // The selection form appears only when there are at least two choices; with a single
            // choice only its session is shown.
            if (courseTermKeys.size() > 1) {
                final StringBuilder drop = new StringBuilder();
                drop.append(decodeString(30752, -12092));
                drop.append(baseUrl);
                drop.append(decodeString(30785, 15179));
                final SelectField selectField = new SelectField(decodeString(30832, 24871), this.bundle.getString(decodeString(30760, 4896)), decodeString(30832, 24871), options, viewContext.getLocale());
                drop.append(selectField.getLabelHtml()).append(" ").append(selectField.getSelectHtml());
                // Two hidden fields go with the form: one fixed table pair, then the current
                // course id from the options.
                drop.append(FormFields.hiddenField(decodeString(30798, -6504), decodeString(30962, -1787)));
                drop.append(FormFields.hiddenField(decodeString(30928, -5494), this.options.getCourseId()));
                final Input submitButton = FormFields.button(decodeString(30758, -7621), this.bundle.getString(decodeString(30845, -19508)));
                submitButton.setOnClick(decodeString(30926, -19119));
                drop.append(submitButton).append(new HR());
                drop.append(decodeString(30813, 10207));
                courseRegTable.addElement(drop.toString());
            }
            // Renders only the default choice's session; other choices are reached through the
            // dropdown.
            this.addNonNull(courseRegTable, this.renderer.createAvailabilityInGraph(viewContext, go, this.courseLinked, go.getSession(defaultKey), null, showServices, addonsMultiShow, null, null));
        }

        final String literal = this.bundle.getString(decodeString(30795, 22645));
        final String courseRegistrationContent = courseRegTable.toString();
        final Div courseRegistrationDiv = this.buildRow(decodeString(30737, -10761), literal, courseRegistrationContent);
        courseDetailsTable.addElement(courseRegistrationDiv);
    }

    protected void addNonNull(final ElementContainer courseRegTable, final Element element) {
        // Lets renderer methods return null for a session with nothing to show, without adding an
        // empty element.
        if (element != null) {
            courseRegTable.addElement(element);
        }
    }

    /**
     * Handles non-program items by listing their sessions or one session selected by id, and then
     * wraps the result in the same row used by addEnrollmentSection.
     */
    private void addCourseItems(final ViewContext viewContext, final Div courseDetailsTable, final boolean addonsMultiShow) {
        final ElementContainer regTable = new ElementContainer();
        final String termKeyFromPath = this.options.getSelectedId();
        // An absent Optional stands for a null user. The query shares this page's allocator and
        // bundle.
        final SessionQuery args = new SessionQuery(ContextManager.current(), Optional.fromNullable(this.user), this.connection,
                                             this.courseLabel, this.allocator, true);
        final List<CourseSession> terms = this.course.getSessions(args);
        // The options' language id takes priority; the resolved bundle's locale tag is used when
        // it is blank.
        String baseLabel = this.options.getLanguageId();
        if (StringUtils.isBlank(baseLabel))
        {
            baseLabel = this.courseLabel.getLocaleTag();
        }
        if (!terms.isEmpty()) {
            final List<CourseSession> terms2 = sortForDisplay(terms);
            // With a selected id only that session is rendered; findTermByCode returns null when
            // no id matches, and the renderer then receives null.
            if (StringUtils.isNotBlank(termKeyFromPath)) {
                final CourseSession termFound = this.findTermByCode(termKeyFromPath, terms2);
                this.addNonNull(regTable, this.renderer.renderSession(viewContext, this.course, this.courseLinked, termFound, baseLabel, addonsMultiShow, null));
            } else {
                boolean rowAdded = false;
                // Sessions are registered in display order with the allocator the renderer was
                // built with, before any of them is rendered.
                this.allocator.addSessions(terms2);
                
                final TrainingLoader loader = new TrainingLoader(connection, terms2);
                // Loads CourseData for the sessions, keyed by session id; a session without data
                // gets null from the map below.
                loader.loadAll().loadFor(this.contextManager).loadByKey(course.getId());
                final Map<String, CourseData> itemDetails = loader.getGroups();
                
                for (final CourseSession itemTerm : terms2)
                {
                    final Element element = this.renderer.renderSession(viewContext, this.course, this.courseLinked, itemTerm, baseLabel, addonsMultiShow, itemDetails.get(itemTerm.getId()));
                    // Same separator rule as the program path: only between rows and only when the
                    // new row is non-blank.
                    if (rowAdded && StringUtils.isNotBlank(element.toString())) {
                        regTable.addElement(this.newRowDiv());
                        regTable.addElement(new HR());
                    }
                    this.addNonNull(regTable, element);
                    rowAdded = true;
                    this.addActiveBadge(itemTerm.getId(), regTable, viewContext, itemTerm.getStatus());
                }
            }
        } else {
            // With no sessions at all, a message is shown whose key depends on showFees.
            regTable.addElement(decodeString(30748, 22101)).addElement(this.bundle.getString(this.showFees ? decodeString(30732, 30979) : decodeString(30935, 18660))).addElement(decodeString(30735, -11118));
        }
        final String sectionTitle = this.bundle.getString(decodeString(30795, 22645));
        final String sectionContent = regTable.toString();
        final Div sectionRow = this.buildRow(decodeString(30737, -10761), sectionTitle, sectionContent);
        courseDetailsTable.addElement(sectionRow);
    }

    /**
     * Distribute the terms based on if they have a reservation window or not.
     * All terms with windows are placed after the terms without.
     *
     * @param terms The terms to sort.
     * @return A list of the terms after processing.
     */
    protected static List<CourseSession> sortForDisplay(final List<CourseSession> terms) {
        // Stable two-way split: items keep their relative order within each group. Example:
        // [A(last), B, C(last), D] becomes [B, D, A, C]. The result is immutable.
        final List<CourseSession> terms2 = new ArrayList<CourseSession>();
        final List<CourseSession> terms3 = new ArrayList<CourseSession>();
        for (final CourseSession term : terms) {
            if (term.isDisplayedLast()) {
                terms3.add(term);
            } else {
                terms2.add(term);
            }
        }
        return ImmutableList.copyOf(Iterables.concat(terms2, terms3));
    }

    /**
     * Search for a term in a list by the terms code.
     *
     * @param termKey The code of the term to look for.
     * @param terms   The list of terms to search in.
     * @return The term object or {@code null} if no match is found.
     */
    private CourseSession findTermByCode(final String termKey, final List<CourseSession> terms) {
        for (final CourseSession term : terms) {
            // termKey must be non-null; the only caller passes a non-blank value.
            if (termKey.equals(term.getId())) {
                return term;
            }
        }
        return null;
    }

    protected void addSection(final ViewContext viewContext, final Div courseDetailsTable, final boolean addonsMultiShow, final boolean addonsBelongToSession) {
        // Named anchor placed right before the session section.
        courseDetailsTable.addElement(new org.apache.ecs.html.A().setName(decodeString(30769, -14477)));
        // Programs go to the enrollment-choice path; every other type lists its sessions.
        if (this.course.getType() == Module.PROGRAM) {
            this.addEnrollmentSection(viewContext, courseDetailsTable, addonsMultiShow, addonsBelongToSession);
            return;
        }
        this.addCourseItems(viewContext, courseDetailsTable, addonsMultiShow);
    }

    protected void addSectionIfCourse(final ViewContext viewContext, final Div courseDetailsTable) {
        // The section appears only when actions are not hidden and the item's type is a
        // SelectableModule.
        if (!this.hideActions && this.course.getType() instanceof SelectableModule) {
            this.addSection(viewContext, courseDetailsTable, true, false);
        }
    }

    /**
     * Adds the list of users of the current session, but only on the admin view.
     */
    private void addEnrolledUsers(final ViewContext viewContext, final Div courseDetailsTable) {
        // Each managed user id costs one User.load; names are formatted by the person-name
        // formatter and listed, with empty entries dropped by buildList.
        if (this.adminView) {
            final List<String> users = new ArrayList<String>();
            final UserSession userSession = viewContext.getUserSession();
            for (final String userName : userSession.getManagedUserIds()) {
                final User userProxy = User.load(this.contextManager, this.connection, userName);
                final String userRepresentation = userProxy.getPersonName().format(true, false);
                users.add(userRepresentation);
            }
            final UL userList = this.buildList(users.toArray(new String[0]));
            final String propertyString = this.bundle.getString(decodeString(30777, 32264));
            final String userListString = userList.toString();
            final Div userListRow = this.buildRow(decodeString(30847, -403), propertyString, userListString);
            courseDetailsTable.addElement(userListRow);
        }
    }

    private void addAddress(final ViewContext viewContext, final Div courseDetailsTable) {
        final Module navType = this.course.getType();
        // Only section-type items reach the cast below, which depends on that check.
        if (navType.isSectionType()) {
            final SectionItem standAlone = (SectionItem) this.course;
            // When this setting is on, source, provider and edition rows show even when their
            // value is blank.
            final boolean showFields = this.contextManager.getSettings().showEmptyModuleFields.getValue();

            String rowString;
            String propertyValue;

            if (showFields || StringUtils.isNotBlank(standAlone.getSource())) {
                propertyValue = standAlone.getSource();
                rowString = this.bundle.getString(decodeString(30918, -22186));
                courseDetailsTable.addElement(this.buildRow(decodeString(30774, 28423), rowString, propertyValue));
            }

            if (showFields || StringUtils.isNotBlank(standAlone.getProvider())) {
                propertyValue = standAlone.getProvider();
                rowString = this.bundle.getString(decodeString(30971, 11612));
                courseDetailsTable.addElement(this.buildRow(decodeString(30763, 29157), rowString, propertyValue));
            }

            // Only web-link, video, document and audio items get a note; every other type keeps
            // "".
            String contactDetailNotes = "";
            if (navType == Module.WEB_LINK) {
                contactDetailNotes = this.bundle.getString(decodeString(30973, 11212));
            } else if (navType == Module.VIDEO) {
                contactDetailNotes = this.bundle.getString(decodeString(30793, 17092));
            } else if (navType == Module.DOCUMENT) {
                contactDetailNotes = this.bundle.getString(decodeString(30921, 17139));
            } else if (navType == Module.AUDIO) {
                contactDetailNotes = this.bundle.getString(decodeString(30811, -26262));
            }

            // Non-reference items always get the location row; a reference item gets it only when
            // a note was chosen above.
            if (navType != Module.REFERENCE || StringUtils.isNotBlank(contactDetailNotes)) {
                // Exams use their own label key; every other type uses the shared one.
                rowString = navType == Module.EXAM ? this.bundle.getString(decodeString(30754, -20613)) : this.bundle.getString(decodeString(30942, 30283));
                // The value is the note, then a separator fragment, then the location.
                propertyValue = contactDetailNotes + decodeString(30837, -14031) + standAlone.getLocation();
                courseDetailsTable.addElement(this.buildRow(decodeString(30802, -3559), rowString, propertyValue));
            }

            //Do not show contact info if it has no value
            if ((showFields || StringUtils.isNotBlank(standAlone.getEdition()))
                && (navType != Module.REFERENCE || StringUtils.isNotBlank(standAlone.getEdition()))
                && navType != Module.EXAM) {
                propertyValue = standAlone.getEdition();
                rowString = this.bundle.getString(decodeString(30741, -9636));
                courseDetailsTable.addElement(this.buildRow(decodeString(30834, 19358), rowString, propertyValue));
            }

            // Only exams show a due date, and only when one is set; it is formatted with the
            // viewer's locale and calendar.
            if (navType == Module.EXAM && standAlone.getDueDate() != null) {
                rowString = this.bundle.getString(decodeString(30806, -8566));
                courseDetailsTable.addElement(this.buildRow(decodeString(30945, -672), rowString, EKPDate.showDate(standAlone.getDueDate(), viewContext.getLocale(), viewContext.calendarFactory())));
            }
        }
    }

    private void addLanguageList(final Div container) {
        // Catalog entries are fetched for the resolved bundle's language code.
        final List<CatalogEntry> items = this.course.getCatalogEntries(this.courseLabel.getLanguageCode(), true);
        if (!items.isEmpty()) {
            // Sized for every entry. Hidden entries leave null slots, which buildList skips.
            final String[] list = new String[items.size()];
            boolean accessible = false;
            // Shared by every loadPath call in this loop so that repeated catalog paths can reuse
            // earlier results.
            final Map<String, String[]> catalogCache = new HashMap<String, String[]>();
            for (int i = 0; i < items.size(); i++) {
                final CatalogEntry item = items.get(i);
                if (item.isVisible() &&
                    item.isVisibleTo(CatalogAttribute.LEARNER, null)) {
                    item.loadPath(this.connection, catalogCache);
                    list[i] = item.format(this.bundle, this.contextManager.getSettings().fullCatalogPath.getValue());
                    accessible = true;
                }
            }
            // The row is added only when at least one entry passed both visibility checks.
            if (accessible) {
                final String propertyString = this.bundle.getString(decodeString(30743, 6682));
                final String listString = this.buildList(list).toString();
                final Div itemListRow = this.buildRow(decodeString(30943, 17514), propertyString, listString);
                container.addElement(itemListRow);
            }
        }

    }

    private void addLinkedCourses(final ViewContext viewContext, final Div courseDetailsTable, final Multimap<String, Enrollment> linkedCourses2) {
        if (!linkedCourses2.isEmpty()) {
            // One title slot per distinct key, filled in keySet order.
            final String[] courseTitles = new String[linkedCourses2.keySet().size()];
            final ActionState mode = new ActionState(this.embedded, viewContext);
            // compactMode decides whether the links built below use the show-all mode.
            mode.setShowAll(this.compactMode);
            int i = 0;
            for (final String key : linkedCourses2.keySet()) {
                final List<String> courseNames = new ArrayList<String>();
                for (final Enrollment aCourse : linkedCourses2.get(key)) {
                    // Passing false ignores the options' language id, so each linked course shows
                    // the bundle resolved for the viewer.
                    final LearningObject courseLabel = this.resolveLanguageBundle(aCourse, false);
                    // Viewable courses become links; the others are plain escaped titles in a Div.
                    if (aCourse.isViewable()) {
                        // Four query parameters: a fixed table pair, the action mode, the target
                        // course id and the chosen bundle's locale tag.
                        final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
                        queryParams.add(new NameValuePair(decodeString(30798, -6504), decodeString(30962, -1787)));
                        queryParams.add(mode.toParameter());
                        queryParams.add(new NameValuePair(decodeString(30928, -5494), aCourse.getId()));
                        queryParams.add(new NameValuePair(decodeString(30961, -13077), courseLabel.getLocaleTag()));
                        final org.apache.ecs.html.A a = new org.apache.ecs.html.A(new UrlBuilder(viewContext.getBaseUrl(), queryParams).toString());
                        // In direct-link mode the anchor keeps its href; otherwise navigation goes
                        // through an onclick whose title is script- and HTML-escaped.
                        if (mode.isDirectLink()) {
                            a.setHref(a.getAttribute(HTML.Attribute.HREF.toString()));
                        } else {
                            a.setOnClick(decodeString(30740, 23109) + escapeScriptString(courseLabel.getTitle()) + decodeString(30817, 14385));
                        }
                        a.addElement(StringUtil2.escapeHtml(courseLabel.getTitle()));
                        courseNames.add(a.toString());
                    } else {
                        final Div nonAccessibleCourse = new Div();
                        nonAccessibleCourse.addElement(StringUtil2.escapeHtml(courseLabel.getTitle()));
                        courseNames.add(nonAccessibleCourse.toString());
                    }
                }
                // All courses under one key are joined into one list item with a separator
                // fragment.
                courseTitles[i++] = StringUtils.join(courseNames, decodeString(30914, -15565));
            }
            final String titleOfLinkedCourses = this.linkedCoursesTitle();
            final String coursesList = this.buildList(courseTitles).toString();
            final Div coursesAccessDiv = this.buildRow(decodeString(30943, 17514), titleOfLinkedCourses, coursesList);
            courseDetailsTable.addElement(coursesAccessDiv);
        }

    }

    private String linkedCoursesTitle() {
        // The info icon carries its explanation in its title attribute and is appended after the
        // label text.
        final I infoIcon = new I();
        infoIcon.setClass(decodeString(30824, 9675));
        infoIcon.setTitle(this.bundle.getString(decodeString(30974, -26797)));
        final Span title = new Span();
        title.addElement(this.bundle.getString(decodeString(30829, 8012)));
        title.addElement(infoIcon);
        return title.toString();
    }

    private void addDynamicAttributes(final ViewContext viewContext, final Div courseDetailsTable) {
        // Attribute definitions are read for the module scope, then filtered by visibility for the
        // current assignment.
        final AttributeDefinition ids = this.contextManager.getCatalogRegistry()
                                                            .getAttributeDefinition(AttributeScope.MODULE, this.connection, false);
        for (final DynamicAttribute item : AttributeLoader.filterVisible(this.connection, ContextManager.current(),
                                                                             viewContext.assignmentOrNull(),
                                                                             ids.getAttributes(viewContext.getLocale()), AttributeScope.MODULE)) {
            // Only attributes assigned to the course-description display area appear here.
            if (!item.getDisplayAreaSet().contains(AttributeGroup.CATALOG_COURSE_DESCRIPTION)) {
                continue;
            }
            final String attributeId = item.getAttributeId();
            final String propertyString = item.localize(viewContext.getLocale());
            final String valueString = this.course.getAttributeValue(attributeId);
            // Blank values are skipped for every type, so no empty attribute row is ever shown.
            if (StringUtils.isBlank(valueString)) {
                continue;
            }
            // A drop-down with no choices falls through to the final branch and shows its raw
            // value escaped.
            if (item.getType() == AttributeType.DROP_DOWN &&
                !item.getChoices().isEmpty()) {
                if ("".equals(valueString)) {
                    continue;
                }
                // The stored value is a choice key, shown as that choice's localized label.
                final String valueStackString = item.getChoice(valueString).localize(viewContext.getLocale());
                final Div attributeRow = this.buildRow(decodeString(30943, 17514), propertyString, valueStackString);
                courseDetailsTable.addElement(attributeRow);
            } else if (item.getType() == AttributeType.CHECKBOX) {
                final String valueStackString = this.bundle.getString("".equals(valueString)
                                                                      ? decodeString(30827, -14990)
                                                                      : decodeString(30913, 679));
                final Div attributeRow = this.buildRow(decodeString(30943, 17514), propertyString, valueStackString);
                courseDetailsTable.addElement(attributeRow);
            } else if (item.getType() == AttributeType.DATE) {
                // Date attributes are stored as epoch milliseconds and reformatted for the
                // viewer's locale.
                final String formattedValue = this.formatDate(valueString, viewContext.getLocale());
                final Div attributeRow = this.buildRow(decodeString(30943, 17514), propertyString, formattedValue);
                courseDetailsTable.addElement(attributeRow);
            } else {
                // Any other type is shown as escaped text.
                final Div attributeRow = this.buildRow(decodeString(30943, 17514), propertyString, StringUtil2.escapeHtml(valueString));
                courseDetailsTable.addElement(attributeRow);
            }
        }
    }


    private String formatDate(final String valueString, final Locale locale) {
        String rovString = "";
        // Null or empty input returns ""; any other text must parse as a long, or Long.parseLong
        // throws NumberFormatException. For example, "1000" is one second after the epoch.
        if (valueString != null && valueString.length() > 0) {
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(valueString));
            final Timestamp ts = EKPDate.toTimestamp(cal.getTime());
            if (ts != null) {
                rovString = EKPDate.showFixedDate(ts, locale, false);
            }
        }
        return rovString;
    }


    private void addPriceSection(final Div courseDetailsTable) {
        final Module navType = this.course.getType();
        // Only priced module types show a price section.
        if (navType.isPriced()) {
            if (this.usePriceTiers) {
                final List<FixedPriceSchedule> tiers = FixedPriceSchedule.findByCourse(this.connection, this.course.getId());
                // When schedules exist they replace the policy rows entirely because of the early
                // return.
                if (!tiers.isEmpty()) {
                    this.addTierRow(courseDetailsTable, tiers);
                    return;
                }
            }

            if (!this.policyCounts.isEmpty()) {
                final String[] totals = new String[this.policyCounts.size()];
                // The heading row shows the policy description.
                final Div titleRow = this.buildRow(decodeString(30833, 7455), this.bundle.getString(decodeString(30922, 9593)), this.policy.getDescription());
                courseDetailsTable.addElement(titleRow);
                for (int i = 0; i < this.policyCounts.size(); i++) {

                    // Quantity is formatted as a locale integer, the price as a locale number, and
                    // each is inserted into its bundle pattern.
                    final String countString = MessageFormat.format(this.bundle.getString(decodeString(30841, -19576)), NumberFormat.getIntegerInstance(this.bundle.getLocale()).format(this.policyCounts.get(i).getQuantity()));
                    final String amount = MessageFormat.format(this.bundle.getString(decodeString(30835, -10411)), NumberFormat.getNumberInstance(this.bundle.getLocale()).format(this.policyCounts.get(i).getPrice()));
                    final String count = countString == null
                                         ? decodeString(30826, 18320)
                                         : countString;
                    final String total = amount == null
                                         ? decodeString(30826, 18320)
                                         : amount;
                    // Each list entry is the count text, a separator fragment and the amount text.
                    totals[i] = count + decodeString(30790, 10937) + total;
                }
                // The label is empty, so the row has no suffix; the value is a bundle lead-in
                // followed by the list HTML.
                final Div priceSectionRow = this.buildRow(decodeString(30809, 8066), "", this.bundle.getString(decodeString(30761, 8925)) + this.buildList(totals));
                courseDetailsTable.addElement(priceSectionRow);
            }
        }
    }

    private void addTierRow(final Div courseDetailsTable, final List<FixedPriceSchedule> tiers) {
        // Adds the price heading with an empty value ahead of the tier list.
        this.addHeaderRow(courseDetailsTable);
        final String[] amountTierList = new String[tiers.size()];
        for (int i = 0; i < tiers.size(); i++) {
            final NumberFormat numberInstance = NumberFormat.getIntegerInstance(this.bundle.getLocale());
            final String tierLowFormatted = numberInstance.format(tiers.get(i).getQuantity());
            final String countString = MessageFormat.format(this.bundle.getString(decodeString(30841, -19576)), tierLowFormatted);

            // Amounts are formatted as money in the currency named by the settings, using the
            // bundle's locale.
            final LocalizedValue moneyFormat = new LocalizedValue(tiers.get(i).getAmount(), new Catalog(this.contextManager.getSettings().currency().getValue()));
            final String currencyFormatString = moneyFormat.format(this.bundle.getLocale());

            final NumberFormat amountFormat = NumberFormat.getNumberInstance(this.bundle.getLocale());
            final String amountStringNumber = amountFormat.format(tiers.get(i).getAmount());

            // Each entry pairs the formatted quantity with the currency text.
            amountTierList[i] = countString + decodeString(30790, 10937) + currencyFormatString;
        }
        final Div priceSectionRow = this.buildRow(decodeString(30809, 8066), "", this.bundle.getString(decodeString(30818, -4701)) + this.buildList(amountTierList));
        courseDetailsTable.addElement(priceSectionRow);
    }

    /**
     * Adds the price heading row with an empty value.
     *
     * @param courseDetailsTable the container to add the row to
     */
    private void addHeaderRow(final Div courseDetailsTable) {
        final Div titleRow = this.buildRow(decodeString(30833, 7455), this.bundle.getString(decodeString(30922, 9593)), "");
        courseDetailsTable.addElement(titleRow);
    }

    private void addWikiLink(final ViewContext viewContext, final Div courseDetailsTable) {
        // A wiki row needs the WIKI_MENU right and a wiki mode other than enrolled-users-only.
        final boolean hasAccess = viewContext.getUserSession().getPermissions().isGranted(Permissions.AccessRight.WIKI_MENU);
        if (hasAccess && this.course.getWikiAccessMode() != WikiAccessMode.ENROLLED_USERS_ONLY) {
            final boolean showForm = this.contextManager.getSettings().showEmptyRows().getValue();
            final WikiLinkBuilder tool = new WikiLinkBuilder(this.contextManager.getAppSettings(), this.bundle);
            final String articleName = tool.resolvePage(this.course);
            // With no page name the row still appears when empty rows are shown, with an empty
            // link.
            if (!Strings.isNullOrEmpty(articleName) || showForm) {
                String articleLink = "";
                if (articleName != null) {
                    articleLink = tool.buildUrl(articleName, null);
                }
                final String listName = this.bundle.getString(decodeString(30770, 19637));
                final String listString = articleLink;
                final Div attributeRow = this.buildRow(decodeString(30731, -5474), listName, listString);
                courseDetailsTable.addElement(attributeRow);
            }
        }
    }

    private void addPartnerLink(final ViewContext viewContext, final Div courseDetailsTable) {
        final AppSettings configuration = this.contextManager.getSettings();
        // Blank codes show only when empty rows are shown, and then render as "".
        String partnerLink = this.courseLabel.getCourseCode();
        final boolean showForm1 = configuration.showEmptyRows().getValue();
        final boolean openPartnerLinkAsImage = configuration.htmlContent().getValue();
        boolean displayLink = false;
        if (showForm1 || StringUtils.isNotBlank(partnerLink)) {
            displayLink = true;
        }
        if (displayLink) {
            final Div row = new Div();
            if (StringUtils.isBlank(partnerLink)) {
                partnerLink = "";
            }
            // The filtered text is used only when the htmlContent setting is on; otherwise the raw
            // code is HTML-escaped.
            final String linkWraper = this.contextManager.getTextFilter().filter(partnerLink);
            final String propertyName = this.bundle.getString(decodeString(30784, 19250));
            final String propertyValue = openPartnerLinkAsImage ? linkWraper : StringUtil2.escapeHtml(partnerLink);
            final Div attributeRow = this.buildRow(decodeString(30814, -23394), propertyName, propertyValue);
            row.addElement(attributeRow);
            // The row is wrapped in one more Div before it is added.
            courseDetailsTable.addElement(row);
        }
    }

    private void addCreditInfo(final Div courseDetailsTable) {
        final boolean showAllFields = this.contextManager.getSettings().showEmptyRows().getValue();
        // Shows the course's summary escaped, even when blank if empty rows are shown.
        if (StringUtils.isNotBlank(this.course.getSummary()) || showAllFields) {
            final String propertyName = this.bundle.getString(decodeString(30843, -14591));
            final String propertyValue = StringUtil2.escapeHtml(this.course.getSummary());
            final Div row = this.buildRow(decodeString(30781, 29185), propertyName, propertyValue);
            courseDetailsTable.addElement(row);
        }
    }

    private void addDeliveryInfo(final Div courseDetailsTable) {
        final boolean showAllFields = this.contextManager.getSettings().showEmptyRows().getValue();
        final List<String> deliveryTypes = this.courseLabel.getTags();
        // Tags appear only for module types that support tags, and then when there are tags or
        // empty rows are shown.
        if (this.course.getType().hasTags() &&
            (!deliveryTypes.isEmpty() || showAllFields)) {
            final String propertyName = this.bundle.getString(decodeString(30722, -26142));
            final String propertyValues = this.buildList(deliveryTypes.toArray(new String[0])).toString();
            final Div row = this.buildRow(decodeString(30723, -16226), propertyName, propertyValues);
            courseDetailsTable.addElement(row);
        }

    }

    protected void addPrerequisites(final ViewContext viewContext, final Div courseDetailsTable) {
        final boolean showAllFields = this.contextManager.getSettings().showEmptyRows().getValue();

        // With the show-empty setting on, the row appears even with no prerequisites.
        if (CollectionUtils.isNotEmpty(this.prerequisites) || showAllFields) {
            final StringBuilder sb = new StringBuilder();
            // Prerequisites are sorted and de-duplicated before rendering, with false passed as
            // the second argument.
            sb.append(PrerequisiteRenderer.render(viewContext, Prerequisite.sortAndDistinctPrerequisites(this.prerequisites, false)));
            final Div row = this.buildRow(decodeString(30970, -24277), this.bundle.getString(decodeString(30721, 27784)), sb.toString());
            courseDetailsTable.addElement(row);
        }
    }

    /***
     * Gets the language bundle to show for a course
     * @param course The course we want the language bundle for
     * @param retainLinkedCourseBundle Whether the bundle selected in the view options may be used
     * @return The language bundle
     * @see LanguageBundleResolver
     */
    protected LearningObject resolveLanguageBundle(final Enrollment course,
                                                final boolean retainLinkedCourseBundle) {
        LearningObject language = null;
        // Stage one: the bundle named by the options' language id, tried only when the caller
        // allows it.
        if (retainLinkedCourseBundle && this.options.getLanguageId() != null) {
            language = course.findLanguageBundle(this.options.getLanguageId()).orNull();
        }

        if (this.autoSelectBundle && retainLinkedCourseBundle && language == null) {
            // Stage two looks at this.course. The constructor, the one call here that passes true,
            // hands in the same object, so both refer to the page's course.
            language = this.course.getLearningObject(this.user, this.options.getSelectedId(), this.connection);
        }

        // Final stage: resolve from the course's bundles for the current viewer, whichever stage
        // above produced nothing.
        if (language == null) {
            // An anonymous viewer is resolved through the session user, a logged-in one through
            // the page's user.
            if (!this.userContext.isLoggedIn()) {
                language = LanguageBundleResolver.resolve(this.userContext.getSessionUser(), course.getLanguageBundles());
            } else {
                language = LanguageBundleResolver.resolve(this.user, course.getLanguageBundles());
            }
        }

        return language;
    }


    private void addCodeSection(final ViewContext viewContext, final Div courseDetailsTable) {
        final Set<?> aggregateKeys = this.course.getReplacements();
        // Shown only when the course lists replacements; the mappings themselves are then loaded
        // by course id.
        if (!aggregateKeys.isEmpty()) {
            final ActionState mode = new ActionState(this.isInline(), viewContext);
            mode.setShowAll(this.compactMode);
            final List<CourseDescriptor> courseMappings = ReplacementDao.findByCourse(this.connection, this.course.getId());
            final StringBuilder groupContent = new StringBuilder();
            final UL list = new UL();
            for (final CourseDescriptor courseCode : courseMappings) {
                // Each mapped course is looked up through the registry and given the viewer's
                // bundle, ignoring the options' language id.
                final LearningObject mappingCourseLabel = this.resolveLanguageBundle(this.contextManager.getCatalogRegistry().getEnrollments().find(this.connection, courseCode.getId()), false);
                String mappedLocBundle;
                // The mapped code and id go into the ChoiceItem, so the title format can show them
                // beside the title.
                mappedLocBundle = this.titleFormat.format(new ChoiceItem(mappingCourseLabel.getTitle(), courseCode.getCode(), courseCode.getId()));
                final LI item = new LI(FormFields.courseLink(viewContext, courseCode.getId(), mappingCourseLabel.getLocaleTag(),
                                                             new Span(StringUtil2.escapeHtml(mappedLocBundle)), true, this.adminView, mode, true));

                list.addElement(item);
            }
            groupContent.append(list);
            final String propertyName = this.bundle.getString(decodeString(30923, -12137));
            final String propertyValue = groupContent.toString();
            final Div row = this.buildRow(decodeString(30970, -24277), propertyName, propertyValue);
            courseDetailsTable.addElement(row);
        }
    }

    private void addCodes(final Div courseDetailsTable) {
        final List<String> courseCodes = this.courseLabel.getKeywords();
        final String[] courseCodesFiltered = courseCodes.toArray(new String[0]);
        // Shown only when the list is non-empty and its first keyword is non-blank. For example,
        // ["", "x"] shows nothing, while ["x", ""] shows only "x" because buildList drops the
        // empty entry.
        if (!courseCodes.isEmpty() &&
            StringUtils.isNotBlank(courseCodesFiltered[0])) {
            final String propertyName = this.bundle.getString(decodeString(30828, -26097));
            final String propertyValues = this.buildList(courseCodesFiltered).toString();
            final Div row = this.buildRow(decodeString(30729, 8840), propertyName, propertyValues);
            courseDetailsTable.addElement(row);
        }

    }


    private UL buildList(final String[] items) {
        final UL list = new UL();
        for (final String item : items) {
            // Null and empty strings are dropped; whitespace-only strings are kept. ["a", null,
            // "", " "] yields two items.
            if (item != null && item.length() > 0) {
                final LI eitem = new LI(item);
                list.addElement(eitem);
            }
        }
        return list;
    }

    private void addAvailability(final ViewContext viewContext, final Div courseDetailsTable) {
        // Needs a non-section type, either showFees or a non-null fee, and a positive hasFee
        // check.
        if (!this.course.getType()
                        .isSectionType() && (this.showFees || this.course.getFee(this.contextManager, this.connection) != null) && this.course.hasFee(this.connection)) {
            final String propertyName = this.bundle.getString(decodeString(30756, -18037));
            final YesNoValue availabilityDates = new YesNoValue(true);
            // The value is always the localized "yes" of a true YesNoValue.
            final String propertyValue = availabilityDates.localize(viewContext.getLocale());
            final Div row = this.buildRow(decodeString(30747, -5865), propertyName, propertyValue);
            courseDetailsTable.addElement(row);
        }
    }


    private void addSummary(final Div courseDetailsTable) {
        if (StringUtils.isNotBlank(this.courseLabel.getNote())) {
            final String propertyName = this.bundle.getString(decodeString(30912, 29793));
            // The note passes through the text filter and is not HTML-escaped afterwards.
            final String propertyValue = this.contextManager.getTextFilter().filter(this.courseLabel.getNote());// Summary field
            final Div row = this.buildRow(decodeString(30764, -13692), propertyName, propertyValue);
            courseDetailsTable.addElement(row);
        }
    }

    private void addLanguageSelector(final Div rowContent) {
        String rowInput = "";
        final Div row = new Div();
        final List<LearningObject> bundles = this.course.getLanguageBundles();
        // A language selector is offered only when there are two or more bundles; null or a single
        // bundle gives none.
        if (bundles != null && bundles.size() > 1) {
            row.setClass(decodeString(30840, 16147));
            row.setTagText(this.bundle.getString(decodeString(30786, -12697)));
            if (bundles.size() == 1) {
                final String key = bundles.get(0).getLanguage(this.contextManager)
                                          .localize(this.bundle.getLocale());
                rowInput = key;
            } else {
                final Select dropDown = new Select(SELECT_ID);
                dropDown.setID(SELECT_ID);
                // With false, addLanguageOptions preselects the bundle matching the resolved
                // locale tag, in admin view too.
                this.addLanguageOptions(dropDown, false);
                rowInput = dropDown.toString();
            }
        }

        // The course id field is always added, with or without a selector.
        row.addElement(FormFields.hiddenField(decodeString(30928, -5494), this.course.getId()));
        if (this.adminView) {
            row.addElement(FormFields.hiddenField(decodeString(30968, 30419), ""));
            // Admin view adds two more hidden fields, the second carrying the user id, so it needs
            // a non-null user.
            row.addElement(FormFields.hiddenField(decodeString(30958, -15448), this.user.getId()));
        }
        row.addElement(rowInput);
        rowContent.addElement(row);
    }

    private void addLanguageLabel(final Div rowContent) {
        String propertyValue;
        String propertyName;
        // Enrolled viewers see the language of the bundle on their transcript entry, using its own
        // label key.
        if (this.courseLinked) {
            final LearningObject label = this.courseInfo.getLearningObject();
            final String key = label.getLanguage(this.contextManager)
                                    .localize(this.bundle.getLocale());
            propertyValue = key;
            propertyName = this.bundle.getString(decodeString(30932, -27876));
            final Div languageRow = this.buildRow(decodeString(30937, -15529), propertyName, propertyValue);
            rowContent.addElement(languageRow);
            return;
        }
        propertyName = this.bundle.getString(decodeString(30804, 4088));
        final UL list = new UL();

        // Non-enrolled viewers get one list item per bundle, in getLanguageBundles order.
        for (final LearningObject courseLabel : this.course.getLanguageBundles()) {
            final String label = courseLabel.getLanguage(this.contextManager)
                                            .localize(this.bundle.getLocale());
            final LI item = new LI(label);
            list.addElement(item);
        }
        propertyValue = list.toString();
        final Div languageRow = this.buildRow(decodeString(30937, -15529), propertyName, propertyValue);
        rowContent.addElement(languageRow);
    }

    private void addLanguageDropDown(final Div courseDetailsTable) {
        // get the language bundles and labels
        final List<LearningObject> bundles = this.course.getLanguageBundles();
        String propertyValue;
        // A single bundle needs no choice, so its language is shown as plain text.
        if (bundles.size() == 1) {
            final LearningObject aBundle = bundles.get(0);
            final String language = aBundle.getLanguage(this.contextManager)
                                           .localize(this.bundle.getLocale());
            propertyValue = language;
            final String propertyName = this.bundle.getString(decodeString(30804, 4088));
            final Div row = this.buildRow(decodeString(30955, 5345), propertyName, propertyValue);
            courseDetailsTable.addElement(row);
            return;
        }

        final Select languageSelect = new Select(LANGUAGE_SELECT_ID);
        languageSelect.setID(LANGUAGE_SELECT_ID);
        languageSelect.setOnChange(decodeString(30771, -20773));
        // Admins on types that allow all languages get an extra leading option, selected when the
        // options' language id equals its value.
        if (this.adminView && this.course.getType()
                                         .allowsAllLanguages()) {
            final Option defaultBundle = new Option(this.bundle.getString(decodeString(30792, 5584)), decodeString(30736, 20111), this.bundle.getString(decodeString(30746, -4313)));
            languageSelect.addElement(defaultBundle);

            if (decodeString(30736, 20111).equals(this.options.getLanguageId())) {
                defaultBundle.setSelected(true);
            }
        }
        // With true, admin view leaves every bundle option unselected and the non-admin view
        // preselects the current bundle.
        this.addLanguageOptions(languageSelect, true);
        propertyValue = languageSelect.toString();
        final String propertyName = this.bundle.getString(decodeString(30804, 4088));
        final Div row = this.buildRow(decodeString(30955, 5345), propertyName, propertyValue);
        courseDetailsTable.addElement(row);
    }

    private void addLanguageOptions(final Select languageSelect, final boolean useLabelKey) {
        for (final LearningObject aBundle : this.course.getLanguageBundles()) {
            final String language = aBundle.getLanguage(this.contextManager).localize(this.bundle.getLocale());
            final Option option = new Option(language, aBundle.getLocaleTag(), language);
            languageSelect.addElement(option);
            // Selected when useLabelKey is false or the view is not admin, and the locale tag
            // matches. Example: useLabelKey true with adminView true never selects.
            if ((!useLabelKey || !this.adminView) && aBundle.getLocaleTag().equals(this.courseLabel.getLocaleTag())) {
                option.setSelected(true);
            }
        }
    }

    private void addLevelInfo(final Div courseDetailsTable) {
        final AppSettings configuration = this.contextManager.getSettings();
        final boolean showAllFields = configuration.showEmptyRows().getValue();
        // Needs levels enabled, plus a non-zero level or empty rows shown; level 0 then looks up
        // the label stored under 0.
        if (configuration.levelsEnabled().getValue() && (0 != this.course.getLevel() || showAllFields)) {
            final String levelKey = this.contextManager.getCatalogRegistry()
                                                                .getLevels()
                                                                .getLabels()
                                                                .get(this.course.getLevel());
            // The registry gives a bundle key for the level, and the bundle turns it into display
            // text.
            final String levelValue = this.bundle.getString(levelKey);
            final String levelName = this.bundle.getString(decodeString(30953, 4338));
            final Div levelRow = this.buildRow(decodeString(30964, 4020), levelName, levelValue);
            courseDetailsTable.addElement(levelRow);
        }
    }

    private void addDescription(final Div rowContent) {
        final String descriptionTitle = this.bundle.getString(decodeString(30794, -5450));
        // The value is the localized label of the module type, not a text field of the course.
        final String propertyValue = this.course.getType()
                                                .getLabel(this.bundle.getLocale());
        final Div descriptionRow = this.buildRow(decodeString(30753, 27818), descriptionTitle, propertyValue);
        rowContent.addElement(descriptionRow);
    }

    /**
     * Adds the author of the course to the detail content
     */
    private void addAuthorInfo(final Div courseDetailsTableContainer) {
        final AppSettings configuration = this.contextManager.getSettings();
        final boolean showAllFields = configuration.showEmptyRows().getValue();
        final boolean openNewWindow = configuration.htmlContent().getValue();
        // The check reads the course's description, while the text shown is the resolved bundle's
        // description after the text filter.
        if (StringUtils.isNotBlank(this.course.getDescription()) || showAllFields) {
            final Div courseDetailsTable = new Div();
            courseDetailsTable.setClass(decodeString(30783, -21535));
            final String authorName = this.contextManager.getTextFilter().filter(this.courseLabel.getDescription());
            // Filtered HTML is kept only when htmlContent is on; otherwise it is escaped.
            courseDetailsTable.addElement(openNewWindow ? authorName : StringUtil2.escapeHtml(authorName));
            courseDetailsTableContainer.addElement(courseDetailsTable);
        }
    }

    private void addCommentsLink(final ViewContext viewContext, final Div rowContent) {
        // The peer-comment right must be above NO_ACCESS; the course and the global setting must
        // also allow comments.
        boolean hasAccess = viewContext.getUserSession().getPermissions().getAccessLevel(Permissions.AccessRight.PEER_COMMENTS.getCode()) > AccessLevel.NO_ACCESS.ordinal();
        final boolean commentable = this.course.allowsPeerComments();
        final boolean commentsEnabled = this.contextManager.getSettings().peerComments().getValue();
        if (hasAccess && commentable && commentsEnabled) {
            final Div commentsRow = new Div();
            commentsRow.setClass(decodeString(30759, -32434));
            final String urlPrefix = this.contextManager.getUrl(decodeString(30816, -16749));
            final StringBuilder linkUrl = new StringBuilder(100);
            // The link carries the course id and the staff-mode, inline and admin flags as text.
            linkUrl.append(urlPrefix).append(decodeString(30730, 15488)).append(this.course.getId())
                   .append(decodeString(30787, 31681))
                   .append(Values.booleanToText(this.staffMode)).append(decodeString(30949, -32266))
                   .append(Values.booleanToText(this.isInline()))
                   .append(decodeString(30762, -25129)).append(Values.booleanToText(this.adminView));
            final CommentDao query = new CommentDao(this.connection, this.permittedPool);
            final CommentTally commentCount = query.getTally(this.course.getId());
            final StringBuilder insert = new StringBuilder(100);
            // The tally summary and a separator appear only when at least one comment exists.
            if (commentCount.count > 0) {
                CatalogTextBuilder.appendComments(this.bundle, insert, commentCount, this.bundle.getString(decodeString(30805, 1419)), this.contextManager.getSkin().getImagePath());
                insert.append(decodeString(30957, -12315));
            }
            commentsRow.addElement(insert.toString());
            final org.apache.ecs.html.A anchor = new org.apache.ecs.html.A();
            anchor.setHref(linkUrl.toString());
            // The link text always shows the count, zero included.
            anchor.addElement(MessageFormat.format(this.bundle.getString(decodeString(30975, 32114)), String.valueOf(commentCount.count)));
            commentsRow.addElement(anchor);
            rowContent.addElement(commentsRow);
        }
    }

    private void addUserActions(final ViewContext viewContext, final Div courseDetailsTableContainer) {
        // Actions need a logged-in session and a view that does not hide actions; comments, forum
        // and launch links then follow in that order.
        if (this.isSessionActive(viewContext)) {
            if (!this.hideActions) {
                final Div courseDetailsTable = new Div();
                courseDetailsTable.setClass(decodeString(30963, -4854));

                this.addCommentsLink(viewContext, courseDetailsTable);
                this.addForumLink(viewContext, courseDetailsTable);
                this.addSubmitLink(courseDetailsTable);
                courseDetailsTableContainer.addElement(courseDetailsTable);
            }
        }
    }

    private void addPeerLink(final Div container) {
        // Reached only from addTitleSection when course statistics are on.
        if (this.tracker.shouldShowRoster(this.course.getId())) {
            container.addElement(new Div().addElement(this.bundle.getString(decodeString(30950, 5482)))
                                          .setClass(decodeString(30938, 3039)));
        }
    }

    private void addSubmitLink(final Div courseDetailsTable) {
        // Only reference items have a launch link, and the cast below depends on that type check.
        if (this.course.getType() == Module.REFERENCE) {
            final String hyperlink = ((SectionItem) this.course).getLocation();
            if (StringUtils.isNotBlank(hyperlink)) {
                if (!this.staffMode) {
                    // The location is script- and HTML-escaped before it is placed between script
                    // fragments in the onclick attribute.
                    final String jsHyperlink = decodeString(30822, -7280) + escapeScriptString(hyperlink) + decodeString(30940, 23615) + decodeString(30796, 6257) + decodeString(30801, -17028);
                    final Div row = new Div();
                    row.setClass(decodeString(30959, -2754));
                    final org.apache.ecs.html.A anchor = new org.apache.ecs.html.A();
                    // An empty href keeps the anchor clickable while the onclick handles the
                    // navigation.
                    anchor.setHref("");
                    anchor.setOnClick(jsHyperlink);
                    anchor.addElement(this.bundle.getString(decodeString(30967, 16292)));
                    row.addElement(anchor);
                    courseDetailsTable.addElement(row);
                }
            }
        }
    }

    private void addImageSection(final Div courseDetailsTableContainer) {
        final Div headingStyle = new Div();
        headingStyle.setClass(decodeString(30939, -8434));
        // Needs a non-blank instructor key that differs from one table entry unless empty module
        // fields are shown, and a type other than web link or document.
        if (StringUtils.isNotBlank(this.course.getInstructorKey()) && (!this.course.getInstructorKey().equals(decodeString(30936, 17910)) ||
                                                                 this.contextManager.getSettings().showEmptyModuleFields.getValue())
            && this.course.getType() != Module.WEB_LINK && this.course.getType() != Module.DOCUMENT) {
            final InstructorInfo icon = this.contextManager.getCatalogRegistry()
                                                                      .getInstructors()
                                                                      .getAll()
                                                                      .get(this.course.getInstructorKey());
            final String iconText = icon.getName();
            final String src = icon.getImageUrl();
            // Instructors with an image show it; the others show their name through a bundle
            // pattern.
            if (icon.hasImage()) {
                final ColumnCell image = new ColumnCell(src, iconText);
                image.setID(decodeString(30742, 29550));
                image.setStyle(decodeString(30807, -20708));
                headingStyle.addElement(image);
            } else {
                headingStyle.addElement(MessageFormat.format(this.bundle.getString(decodeString(30733, -9788)), iconText));
            }
            courseDetailsTableContainer.addElement(headingStyle);
        }
    }

    private void addForumLink(final ViewContext viewContext, final Div rowContent) {
        boolean hasAccess = false;
        final StringBuilder forumLink = new StringBuilder(100);

        if (viewContext.getUserSession().getPermissions().getAccessLevel(Permissions.AccessRight.FORUM.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            // Equivalent to requiring a forum id of 0 or more and hasForum; a forum id of -1
            // builds no link.
            if (!(this.course.getForumId() <= -1 || !this.course.hasForum())) {
                forumLink.append(decodeString(30822, -7280)).append(this.contextManager.getUrl(decodeString(30948, -10740)))
                         .append(decodeString(30965, 5475)).append(this.course.getForumKey())
                         .append(decodeString(30924, 14334)).append(decodeString(30846, -9549)).append(decodeString(30946, 32085));
                forumLink.append(decodeString(30825, 6751)).append(decodeString(30801, -17028));

                // determine whether user has access to forum
                final ForumAccess forumPermissions = new ForumAccess(this.permittedPool, this.connection);
                // Read permission on that forum decides whether the first link appears.
                final boolean correctCategory = (this.course.hasForum() &&
                                                 forumPermissions.canRead(this.course.getForumId()));
                hasAccess = correctCategory;
            }
        }

        // When showFees is on, neither forum link is added, whatever the access.
        if (!this.showFees) {
            if (hasAccess) {
                final org.apache.ecs.html.A anchor = new org.apache.ecs.html.A();
                anchor.setHref("");
                anchor.setOnClick(forumLink.toString());
                anchor.addElement(this.bundle.getString(decodeString(30966, -23666)));
                final Div forumPanel = new Div();
                forumPanel.setClass(decodeString(30969, -14380));
                forumPanel.addElement(anchor);
                rowContent.addElement(forumPanel);
            }

            // The second link appears for programs or types that allow posts, unless hideForum is
            // set; its label key depends on adminView.
            if (!this.hideForum && (this.course.getType() == Module.PROGRAM || this.course.getType().allowsPosts())) {
                final org.apache.ecs.html.A anchor = new org.apache.ecs.html.A();
                anchor.setHref(decodeString(30734, -23845));
                final String msg = this.adminView ? decodeString(30808, -22236) : decodeString(30749, -28819);
                anchor.addElement(this.bundle.getString(msg));
                final Div forumPanel = new Div();
                forumPanel.setClass(decodeString(30782, 16411));
                forumPanel.addElement(anchor);
                rowContent.addElement(forumPanel);
            }
        }
    }

    /**
     * Adds the title row of the catalog item to the course detail display.
     *
     * @param rowContent the container where the title should go
     */
    private void addTitleSection(final Div rowContent) {
        final Div titleGroup = new Div();
        titleGroup.setClass(decodeString(30842, 17971));
        // The title is escaped because it is built from bundle data.
        final H1 titleVal = new H1(StringUtil2.escapeHtml(this.buildTitle()));
        titleGroup.addElement(titleVal);

        final Module navType = this.course.getType();
        // Only course-type items show an enrollment count and the roster notice.
        if (Module.isCourse(navType)) {
            final int count = this.courseLabel.getEnrollmentStats()
                                              .getCount();
            // A count of zero or less shows nothing.
            if (count > 0) {
                titleGroup.addElement(decodeString(30957, -12315));
                titleGroup.addElement(MessageFormat.format(this.bundle.getString(decodeString(30836, -3164)), String.valueOf(count)));
            }

            if (this.contextManager.hasCourseStats()) {
                this.addPeerLink(titleGroup);
            }
        }
        rowContent.addElement(titleGroup);
    }

    /**
     * Adds thumbnail image of the catalog item detail to the container.
     *
     * @param rowContent the container where the thumbnail should go
     */
    private void addThumbnail(final Div rowContent) {
        // Falls back through DefaultImageResolver when the course names no image, and is always
        // drawn at 150 by 150.
        final String imageUrl = DefaultImageResolver.resolveDefault(this.contextManager, this.course.getImageName());
        final Div thumbNail = new Div();
        thumbNail.setClass(decodeString(30745, -19436));
        final ColumnCell image = new ColumnCell(imageUrl);
        image.setWidth(150);
        image.setHeight(150);
        thumbNail.addElement(image);
        rowContent.addElement(thumbNail);
    }


    /**
     * Creates a row and fills it with the passed information.
     * <p/>
     * The label cell gets a suffix only if the label is not empty.
     *
     * @param customClass value that the class should be set to
     * @param label       the value of the first cell of the row
     * @param value       the value of the second cell of the row
     * @return the filled row.
     */
    protected Div buildRow(final String customClass, final String label, final String value) {
        final Div row = new Div();
        row.setClass(customClass);
        final Div col1 = new Div();
        // Uses the same two column classes as colLeft and colRight in buildCourseLayout, so rows
        // line up with the header columns.
        col1.setClass(decodeString(30916, 10203));
        final Div col2 = new Div();
        col2.setClass(decodeString(30960, -13950));
        row.addElement(col1);
        row.addElement(col2);
        col1.addElement(label);
        if (!StringUtils.isEmpty(label)) {
            col1.addElement(this.bundle.getString(decodeString(30839, -10254)));
        }
        col2.addElement(value);
        // Each row ends with a row-style Div after its two cells.
        row.addElement(this.newRowDiv());
        return row;
    }

    @Override
    protected boolean isInline() {
        return embedded;
    }

    /**
     * Escapes a value for use inside a quoted script string within an HTML attribute.
     */
    private static String escapeScriptString(final String value) {
        // Script escaping runs first because the browser decodes HTML entities in the attribute
        // before the script runs. Example: a"b becomes a\"b, then a\&quot;b, and the browser
        // restores a\"b.
        return StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(value));
    }

    private void appendEntryLabel(final StringBuilder container, final MessageBundle resourceLocator, final Course2 entry, final boolean adminView) {
        String message;
        final CourseStatus status = entry != null ? entry.getStatus() : null;

        // A missing entry, a null status or an administrative entry produces no label.
        if (status == null || status == CourseStatus.ADMINISTRATIVE_ENTRY) {
            return;
        }

        switch (status) {
            case IN_PROCESS:
                message = decodeString(30919, 8960);
                break;
            case FAILED:
                message = decodeString(30934, 12839);
                break;
            case COMPLETED:
                message = decodeString(30755, 16934);
                break;
            case ATTENDED:
            case PASSED:
            // These three statuses share one key in admin view and another key otherwise; statuses
            // not listed return without output.
            case WAIVER_EXEMPT:
                if (adminView) {
                    message = decodeString(30831, -16768);
                } else {
                    message = decodeString(30815, 6261);
                }
                break;
            default:
                return;
        }
        final Div div = new Div();
        div.addElement(resourceLocator.getString(message)).setClass(decodeString(30938, 3039));
        // The label Div is followed by a line break.
        container.append(div).append(new BR());
    }

    /**
     * Appends the link built from the base url and the given key, if there is a key.
     *
     * @param viewContext        the page context
     * @param course_base_buffer the buffer to append the link to
     * @param baseUrlKey         the key to put in the link
     */
    private void appendBaseUrl(final ViewContext viewContext, final StringBuilder course_base_buffer, final String baseUrlKey) {
        // No link is written when there is no key.
        if (baseUrlKey != null) {
            course_base_buffer.append(decodeString(30800, 871)).append(viewContext.getBaseUrl());
            course_base_buffer.append(decodeString(30791, -31464)).append(baseUrlKey);
            // The admin and staff-mode flags travel as text parameters after the key.
            course_base_buffer.append(decodeString(30739, -10500)).append(Values.booleanToText(this.adminView)).append(decodeString(30787, 31681)).append(Values.booleanToText(this.staffMode));
            course_base_buffer.append(decodeString(30767, -22547));
        }
    }

    private void appendFooter(final StringBuilder buffer, final String baseUrl) {
        final Div footerContainer = new Div();
        footerContainer.addAttribute(decodeString(30797, -5546), decodeString(30772, -6899));
        // The logo path is the skin image path plus a table suffix, drawn at 20 by 20 with a
        // bundle string as alt text.
        final ColumnCell logoTag = new ColumnCell(baseUrl + decodeString(30788, -30485), 0, this.bundle.getString(decodeString(30768, -26628)));
        logoTag.setHeight(20);
        logoTag.setWidth(20);
        footerContainer.addElement(new org.apache.ecs.html.A(decodeString(30724, -16576), logoTag));
        footerContainer.addElement(new BR());
        // The same target is linked twice, once by the logo and once by text.
        footerContainer.addElement(new org.apache.ecs.html.A(decodeString(30724, -16576), this.bundle.getString(decodeString(30768, -26628))));
        buffer.append(footerContainer);
    }

    /**
     * Creates a new row div element with the row style.
     *
     * @return a row Div element.
     */
    protected Div newRowDiv() {
        final Div buildResult = new Div();
        buildResult.setClass(decodeString(30757, 30683));
        return buildResult;
    }

    /**
     * Builds the button input, or only a label when the page is standalone or compact and not read-only.
     */
    private Input buildSubmitInput() {
        // A real button appears when the page is neither standalone nor compact, or whenever it is
        // read-only. Example: standalone true and readOnly false returns only a label.
        if (!(this.standalone || this.compactMode) || this.readOnlyFlag)
        {
            final Input input = FormFields.button(decodeString(30838, 13928), this.bundle.getString(decodeString(30933, -1502)));
            // Single-quoted attributes let the onclick text contain double quotes.
            input.setOnClick(decodeString(30766, -15133));
            input.setAttributeQuoteChar('\'');
            return input;
        } else {
            return FormFields.labelButton(this.bundle.getString(decodeString(30750, 23324)));
        }
    }

    // Decrypts one entry of the string table on first use and caches it.
    private static String decodeString(final int marshalledPart1, final int marshalledPart2) {
        // The first argument XORed with 0x7847 and cut to 16 bits is the table index, which must
        // lie in 0–191. For example, 0x7847 itself gives index 0.
        final int index = (marshalledPart1 ^ 0x7847) & 0xffff;
        if (decodedCache[index] == null) {
            final char[] chars = encodedStrings[index].toCharArray();
            // The seed comes from the low byte of the stored, still-masked first character.
            final int seed = KEY_TABLE[chars[0] & 0xff];
            // The low byte of the second argument minus the seed, wrapped into 0–255, starts the
            // even-position key. Example: low byte 10 with seed 30 gives -20, which becomes 236.
            int evenKey = (marshalledPart2 & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The second byte of the second argument gives the odd-position key the same way; a
            // negative argument works because of the masking, and -1 yields 255 for both bytes.
            int oddKey = ((marshalledPart2 & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each character the key is rotated right by three bits within one byte
                    // and XORed with the unmasked character. Example: 1 rotates to 32. Each key
                    // therefore depends on the characters already unmasked at the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Unmasking is deterministic, so if two threads both find the slot empty they store
            // equal strings.
            decodedCache[index] = new String(chars).intern();
        }
        return decodedCache[index];
    }

}
