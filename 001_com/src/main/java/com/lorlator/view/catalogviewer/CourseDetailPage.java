/*
 * Renders the HTML detail page for one catalog enrollment item. The constructor resolves the
 * learner's course record, the enrollment flag and the language bundle to show, and builds a
 * DefaultCatalogRenderer that shares this page's SlotAllocator. The BasePage2 hooks then write the
 * head scripts, the heading and the body. formatBody calls renderMain, which builds a Div tree by
 * running the add* section methods in display order, each adding rows made by createLabeledRow,
 * and then appends trailing page text. Class names, bundle keys and appended text are read through
 * decodeString from a static table that the static initializer fills before any instance exists.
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
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.user.User;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.catalog.InstructorInfo;
import com.lorlator.appl.catalog.dynamicattributes.AttributeGroup;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.catalog.access.PolicyRule;
import com.lorlator.appl.catalog.fees.FixedPriceSchedule;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseDescriptor;
import com.lorlator.appl.course.SessionQuery;
import com.lorlator.appl.course.EnrollmentPolicyFactory;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.PrerequisiteRenderer;
import com.lorlator.appl.forum.ForumAccess;
import com.lorlator.appl.listing.CourseData;
import com.lorlator.appl.listing.TrainingLoader;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.ScreenItem;
import com.lorlator.appl.allocation.SelectableModule;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.allocation.SectionItem;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.CommentDao;
import com.lorlator.dao.appl.catalog.ReplacementDao;
import com.lorlator.dao.appl.catalog.PrerequisiteDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.format.Formatter;
import com.lorlator.format.YesNoValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.tx.catalog1.CatalogTextBuilder;
import com.lorlator.tx.catalogviewer.CourseRosterStats;
import com.lorlator.tx.catalogviewer.RosterSummary;
import com.lorlator.tx.comment.CommentTally;
import com.lorlator.util.Values;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocalizedValue;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.PageWriter;
import com.lorlator.util.StringUtil2;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.DefaultImageResolver;
import com.lorlator.view.catalog.attributes.AttributeLoader;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.popup.MessageBox;
import com.lorlator.view.util.ActionState;
import com.lorlator.view.util.WikiLinkBuilder;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.form.SelectField;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.text.html.HTML;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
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

public class CourseDetailPage extends BasePage2 {

    /**
     * Assigned at the end of the static initializer from decodeString, after both lookup tables
     * exist.
     */
    private static final String          defaultClassName;

    private static final String          defaultTagName;

    /**
     * Used by addLanguageSelect as both the name and the id of the language select element.
     */
    private static final String          languageSelectId;

    protected final ContextManager       context;

    protected final Connection           connection;

    protected final ResourceBundle       bundle;

    protected Formatter           formatter;

    /**
     * Taken from viewOptions.isManaging(), not from the session. It switches the title to the
     * user's name, adds the two user hidden fields in addLanguageSection, picks several labels,
     * and is sent as a text flag in the help, comment and base URLs.
     */
    protected boolean                    isAuthenticated;

    /**
     * Taken from viewOptions.isEmbedded(). When set, addUserComments and addProgramSection return
     * at once, so the comments block and the program session listing are left out.
     */
    protected boolean                    isReadOnly;

    /**
     * Taken from viewOptions.isPublicView(). It hides the instructor label and the online link,
     * and is sent as a flag in the comment and base URLs.
     */
    private final boolean                isAdmin;

    /**
     * Holds the previewMode constructor argument. It is what isInline returns, and it seeds the
     * ActionState used for grouped links.
     */
    private final boolean                showDetails;

    /**
     * Holds the isReadOnly constructor argument, which is a different value from the isReadOnly
     * field above. Only createSubmitButton reads it.
     */
    private final boolean                isReadOnlyMode;

    protected final Enrollment          catalogObject;

    private final Course2       courseDetails;

    /**
     * True only when a course record was found and isEnrolled reported the learner as enrolled. It
     * selects the single-language row in addLanguageList, suppresses addLanguageSelect, and is
     * passed to every renderer call.
     */
    private boolean                      hasCourseDetails;

    protected final User       user;

    protected final CourseTranscriptCache      courseService;

    protected final CatalogViewOptions          viewOptions;

    private final AbstractCatalogRenderer    itemRenderer;

    private final CourseRosterStats         commentChecker;

    private final boolean                hideForumLinks;

    private final boolean                isPublic;

    private final boolean                showPending;

    private final boolean                showPricing;

    private final boolean                showInstructorLinks;

    /**
     * Copies the showPricing constructor argument, while the showPricing field comes from catalog
     * settings. findCatalogEntry uses it to try the selected learning object first, and formatBody
     * uses it to add an onclick handler.
     */
    private final boolean                useOnClick;

    /**
     * Maps a group label to the enrollments listed under it. addGroupedLinks makes one list item
     * per key, in keySet iteration order.
     */
    final Multimap<String, Enrollment>  groupedItems;

    /**
     * The language bundle picked by findCatalogEntry in the constructor. Title, code, keywords,
     * tags, note, description and locale tag are read from it rather than from catalogObject.
     */
    private final LearningObject courseEntry;

    protected String                     courseId;

    /**
     * Replaced in the constructor by the statuses argument. addStatusBadge treats a true value
     * stored under a session id as a request to show that session's badge.
     */
    private Map<String, Boolean>         statusMap        = new HashMap<>();

    private final Map<String, Integer>   countMap         = new HashMap<>();

    /**
     * The same instance is handed to itemRenderer in the constructor. Sessions that
     * addCourseListSection adds to it are therefore held by the allocator the renderer was built
     * with.
     */
    private final SlotAllocator          listCache;

    private final UserSession            userSession;

    private final PermittedObjectPool    permissionPool;

    private final boolean                forceReadOnly;

    private final boolean                showTooltips;

    /**
     * decodeTable holds the masked entries unpacked by the static initializer. decodeCache holds
     * each entry once decoded, at the same index; null means that slot has not been decoded yet.
     */
    private static final String[]        decodeTable;

    private static final String[]        decodeCache;

    // Unpacks the masked string table that decodeString reads from.
    static {
        // The table has room for 191 slots. Each loop pass cuts one chunk from packed, using the
        // length held in the character just before it, starting from an initial length of 10
        // ('\n').
        String[] table = new String[191];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int seed = 178;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The XOR key for a character is seed ^ mask, where mask cycles through seven
                // values by the character's index in its chunk. For example, at index 8 the index
                // mod 7 is 1, so mask is 222, and with seed 178 the key is 178 ^ 222 = 108.
                switch (index % 7) {
                    case 0:
                        mask = 253;
                        break;
                    case 1:
                        mask = 222;
                        break;
                    case 2:
                        mask = 166;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 194;
                        break;
                    case 5:
                        mask = 180;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Chunks fill consecutive table slots in the order they are read. decodeString later
            // reaches them by index, so reordering chunks would change every lookup.
            table[count++] = new String(chars).intern();
            // position is moved past the chunk. If data remains, the character there gives the
            // next chunk's length, and the loop's leading position++ then steps over that length
            // character.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second pass restarts with its own data, an initial chunk length of 19 and seed
            // 72. lastPart makes the loop end once this pass runs out of data.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0013';
            position = -1;
            seed = 72;
            lastPart = true;
        }
        // The static fields are assigned only after both arrays exist, because decodeString reads
        // decodeTable and writes decodeCache.
        decodeTable = table;
        decodeCache = new String[191];
        languageSelectId = decodeString(-4281, -6833);
        defaultTagName = decodeString(-4352, 14001);
        defaultClassName = decodeString(-4225, -29062);
    }

    /**
     * Every field that findCatalogEntry reads (viewOptions, useOnClick, user and userSession) is
     * assigned before the call at the end of this constructor. Moving that call earlier would make
     * it read unset fields. itemRenderer is built from the parameters directly, so it does not
     * depend on field order.
     */
    public CourseDetailPage(ContextManager context, Connection connection, ResourceBundle bundle,
            Enrollment catalogItem, boolean previewMode, Map<String, String> enrollmentLinks, User user,
            CourseTranscriptCache courseService, CatalogViewOptions viewOptions, CourseRosterStats commentChecker, boolean showPending,
            boolean showPricing, boolean isReadOnly, Formatter formatter,
            Multimap<String, Enrollment> groupedItems, Map<String, Boolean> statuses, Map<String, Integer> countMap,
            UserSession userSession, PermittedObjectPool permissionPool, boolean forceReadOnly, boolean showTooltips) {
        this.context = context;
        this.connection = connection;
        this.bundle = bundle;
        this.formatter = formatter;
        this.statusMap = statuses;
        this.isAuthenticated = viewOptions.isManaging();
        this.isReadOnly = viewOptions.isEmbedded();
        this.isAdmin = viewOptions.isPublicView();
        this.catalogObject = catalogItem;
        this.forceReadOnly = forceReadOnly;
        // lookupCourse returns null when no CourseTranscriptCache is given. In that case
        // hasCourseDetails is false and isEnrolled is never called.
        this.courseDetails = lookupCourse(courseService, catalogItem.getId());
        hasCourseDetails = courseDetails == null ? false
                : courseDetails.isEnrolled(connection, courseService, bundle);
        showDetails = previewMode;
        this.isReadOnlyMode = isReadOnly;
        int commentCount = 0;
        boolean showCommentIndicator = false;
        // The count and flag are computed only when course statistics are on; otherwise the
        // renderer receives 0 and false. For example, 3 available seats on an open roster gives
        // true, while null seats, 0 seats or a closed roster gives false.
        if (context.hasCourseStats()) {
            commentCount = commentChecker.getEnrollmentCount(catalogItem.getId());
            RosterSummary status = commentChecker.getSummary(catalogItem.getId(), commentCount);
            showCommentIndicator = status.getAvailableSeats() != null && status.getAvailableSeats().intValue() > 0
                    && !status.isClosed();
        }
        this.permissionPool = permissionPool;
        // Created before itemRenderer because the renderer takes it as its last argument.
        listCache = new SlotAllocator(connection);
        itemRenderer = new DefaultCatalogRenderer(context, connection, bundle, isAuthenticated, isAdmin,
                viewOptions.getListingMode(), viewOptions.getListingFilter(), viewOptions.getListingScope(),
                enrollmentLinks, user, courseService, courseDetails, hasCourseDetails, showPending,
                showCommentIndicator, commentCount, formatter, statuses, countMap, listCache);
        // These catalog settings are read once here. hideForumLinks also changes the empty-session
        // message and the fee check in addDurationSection; isPublic hides the forum comment
        // button.
        ContextSettings settings = context.getConfig();
        this.hideForumLinks = settings.getCatalogSettings().isCompactMode();
        this.isPublic = settings.getCatalogSettings().isRegisterHidden();
        // This overwrites nothing passed in: the field comes from catalog settings, while the
        // showPending argument of the same name went only to the renderer above.
        this.showPending = settings.getCatalogSettings().isPendingIncluded();
        this.showPricing = settings.getCatalogSettings().isPriceBreakdownShown();
        this.showInstructorLinks = context.getConfig().sessionListing().get();
        this.user = user;
        this.courseService = courseService;
        this.viewOptions = viewOptions;
        this.commentChecker = commentChecker;
        this.useOnClick = showPricing;
        this.groupedItems = groupedItems;
        this.userSession = userSession;
        // singleCourse is true here, so a language requested in viewOptions and the selected
        // learning object are tried before the fallback resolvers.
        this.courseEntry = findCatalogEntry(catalogItem, true);
        // Loaded from the connection by Enrollment.loadViewKey, not taken from the catalog item.
        this.courseId = Enrollment.loadViewKey(connection);
        this.showTooltips = showTooltips;
    }

    /**
     * The page gets a title bar only in the authenticated view.
     */
    @Override
    protected boolean isTitled() {
        return isAuthenticated;
    }

    /**
     * Writes the same text that getTitle returns for the authenticated view, straight into the
     * page buffer.
     */
    @Override
    protected void formatHeading(ViewContext pageContext) {
        if (isAuthenticated) {
            pageContext.getPageBuffer().append(getTitle(pageContext));
        }
    }

    @Override
    protected String getSectionLabel(ViewContext pageContext) {
        return pageContext.getBundle().getString(decodeString(-4198, -21737));
    }

    /**
     * In the authenticated view the message pattern gets the user's display name as argument 0, or
     * null when there is no user. Otherwise the heading is the course title from buildTitle.
     */
    @Override
    protected String getTitle(ViewContext pageContext) {
        if (isAuthenticated) {
            return MessageFormat.format(pageContext.getBundle().getString(decodeString(-4180, -28263)),
                    user == null ? null : user.getDisplayName());
        }
        return buildTitle();
    }

    /**
     * Passes the bundle's title together with the catalog item's code and id to the formatter as
     * one ChoiceItem. addHeader reuses this text for the H1.
     */
    private String buildTitle() {
        return formatter.format(
                new ChoiceItem(courseEntry.getTitle(), catalogObject.getCode(), catalogObject.getId()));
    }

    /**
     * super runs first so that the base header comes before the three scripts, each of which is
     * resolved with this page's bundle and skin.
     */
    @Override
    protected void formatHTMLHeader(ViewContext pageContext) {
        super.formatHTMLHeader(pageContext);
        PageWriter.includeScript(pageContext.getPageBuffer(), decodeString(-4245, 20918), bundle,
                context.getSkin());
        PageWriter.includeScript(pageContext.getPageBuffer(), decodeString(-4292, -2974), bundle,
                context.getSkin());
        PageWriter.includeScript(pageContext.getPageBuffer(), decodeString(-4254, 31780), bundle,
                context.getSkin());
    }

    @Override
    protected void addTooltip(JQuery jQuery, ViewContext pageContext) {
        jQuery.ui().justAnotherTooltip().eSign(pageContext);
    }

    /**
     * Returns false for a missing session as well as for a logged-out one, so callers need no
     * separate null check.
     */
    private boolean isUserSessionActive(ViewContext pageContext) {
        UserSession userSession = pageContext.getUserSession();
        return userSession != null && userSession.isLoggedIn();
    }

    @Override
    protected void formatBody(ViewContext pageContext) {
        StringBuilder builder = pageContext.getPageBuffer();
        Module page = catalogObject.getModule();

        // renderMain writes the Div tree to the same page buffer, so everything appended below
        // comes after it.
        renderMain(pageContext);

        builder.append(decodeString(-4294, -2640));

        // The status message needs a logged-in session and an enrolled course record. lookup
        // fetches the record again through the connection and courseService.
        if (isUserSessionActive(pageContext)) {
            if (courseDetails != null && hasCourseDetails) {
                appendStatusMessage(builder, pageContext.getBundle(),
                        courseDetails.lookup(connection, courseService, bundle), isAuthenticated);
            }
        }

        builder.append(decodeString(-4206, -5161));

        // The button block is written when session listing links are configured, or when the item
        // is anything other than a program.
        if (showInstructorLinks || page != Module.PROGRAM) {
            Input submitButton = createSubmitButton();
            builder.append(decodeString(-4192, -1832));
            PageWriter.openBlock(builder);
            builder.append("\n");
            builder.append(decodeString(-4314, -14731)).append(decodeString(-4280, 32445));
            builder.append(createSubmitButton());
            builder.append(decodeString(-4220, -10366)).append("");
            builder.append(decodeString(-4222, -19981));
            builder.append(decodeString(-4301, 28671) + pageContext.getBaseUrl() + decodeString(-4171, -23994));
            builder.append(decodeString(-4280, 32445));
            if (useOnClick) {
                submitButton.setOnClick(decodeString(-4340, -23094));
            }
            submitButton.setAttributeQuoteChar('\'');
            builder.append(createSubmitButton());
            builder.append(decodeString(-4220, -10366)).append(decodeString(-4162, -26503));
            PageWriter.closeBlock(builder);
            builder.append("\n");
            builder.append(decodeString(-4288, 12994));
        }

        // appendBaseUrl writes nothing when the view options have no template name; the image link
        // is written in every case.
        builder.append(decodeString(-4184, 22345));

        appendBaseUrl(pageContext, builder, viewOptions.getTemplateName());

        appendImageLink(builder, context.getSkin().getImagePath());

        builder.append(decodeString(-4288, 12994));
        builder.append(decodeString(-4348, 17264));
        builder.append(decodeString(-4248, 16491));
    }

    /**
     * Children are attached to header before they are filled in. This works because ECS keeps
     * references to added elements and renders the whole tree only when main is appended to the
     * buffer at the end.
     */
    protected void renderMain(ViewContext pageContext) {
        Div main = new Div();
        main.setClass(decodeString(-4232, 28949));

        main.addElement(new A().setName(decodeString(-4239, -17278)));

        Div header = new Div();
        header.setClass(decodeString(-4276, 21815));
        // The language block is added first, so it renders above the image and title columns.
        addLanguageSection(header);
        main.addElement(header);

        Div imageDiv = new Div();
        imageDiv.setClass(decodeString(-4312, 15889));
        header.addElement(imageDiv);

        Div titleDiv = new Div();
        titleDiv.setClass(decodeString(-4197, 25066));
        header.addElement(titleDiv);

        header.addElement(createClearDiv());

        addThumbnail(imageDiv);
        addHeader(titleDiv);
        addBadge(titleDiv);
        addUserComments(pageContext, titleDiv);
        addSummary(titleDiv);

        addTypeSection(main);
        addLevelSection(main);
        addLanguageList(main);
        // The language chooser is offered only to learners without an enrolled course record;
        // enrolled learners see their course language in addLanguageList instead.
        if (!hasCourseDetails) {
            addLanguageSelect(main);
        }

        // The call order below is the order of rows on the page, so moving a call moves its row.
        addKeywordText(main);
        addDurationSection(pageContext, main);
        addKeywords(main);
        addPrerequisites(pageContext, main);
        addPriceSection(main);
        addCreditSection(main);
        addCostSection(main);
        addWikiLink(pageContext, main);
        addCodeSection(pageContext, main);
        addDynamicAttributes(pageContext, main);
        addLearnerGroups(main);
        addGroupedLinks(pageContext, main, groupedItems);
        addAssociatedCourses(pageContext, main);
        addDegreeDetails(pageContext, main);
        addUserSection(pageContext, main);
        addHelpLink(pageContext, main);
        addProgramSection(pageContext, main);

        pageContext.getPageBuffer().append(main);
    }

    /**
     * Adds a help row only when the item has enrollment help. The link URL carries the item id and
     * the authenticated flag as text.
     */
    private void addHelpLink(ViewContext pageContext, Div main) {
        if (catalogObject.hasEnrollmentHelp()) {
            A helpAnchor = new A(pageContext.getBaseUrl() + decodeString(-4173, 11519) + catalogObject.getId()
                    + decodeString(-4246, -14205) + Values.booleanToText(isAuthenticated))
                            .addElement(bundle.getString(decodeString(-4282, 20255)));
            // The label is empty, so createLabeledRow adds no label suffix. The value is the
            // anchor HTML, a separator and the help icon's generated HTML.
            main.addElement(createLabeledRow(decodeString(-4237, -10483), "",
                    helpAnchor + decodeString(-4188, -20374) + createHelpIcon().generate()));
        }
    }

    /**
     * Builds a question-mark MessageBox whose popup content is the localized help text.
     */
    private MessageBox createHelpIcon() {
        Span tooltipText = new Span();
        tooltipText.addElement(bundle.getString(decodeString(-4310, -10378)));
        MessageBox button = new MessageBox(decodeString(-4240, 13850), IconType.QUESTION.getIconClass());
        button.setContent(tooltipText);
        return button;
    }

    /**
     * Returns null when no cache is available, which the constructor treats as having no course
     * record.
     */
    private Course2 lookupCourse(CourseTranscriptCache courseService, String itemId) {
        if (courseService != null) {
            return courseService.lookupEntry(connection, itemId, bundle);
        }
        return null;
    }

    /**
     * A badge is added only for an ACTIVE session whose id maps to true in statusMap. For example,
     * a PENDING session, an id missing from the map or a stored false all add nothing.
     */
    private void addStatusBadge(String itemId, ElementContainer container, ViewContext pageContext,
            EnrollmentStatus audienceType) {
        if (audienceType != EnrollmentStatus.ACTIVE) {
            return;
        }

        Boolean value = statusMap.get(itemId);
        if (value == null || !value.booleanValue()) {
            return;
        }

        Div badge = new Div();
        badge.addElement(pageContext.getBundle().getString(decodeString(-4320, 7613)));
        badge.setClass(decodeString(-4216, 24426));
        container.addElement(badge);
    }

    /**
     * Casts catalogObject to CourseContainer, so it relies on being called only for program items,
     * as addCatalogSections does.
     */
    private void addEnrollmentSection(ViewContext pageContext, Div main, boolean isWizard, boolean pageScope) {
        Collection<EnrollmentStatus> audiences = new ArrayList<>();

        final String langBundles = RequestTokens.current();

        // Reads the showPending field from catalog settings. When it is set, pending and
        // invitation choices are listed besides the default ones.
        if (showPending) {
            audiences.add(EnrollmentStatus.PENDING);
            audiences.add(EnrollmentStatus.INVITATION);
        }
        CourseContainer courseRecord = (CourseContainer) this.catalogObject;

        final List<String> itemIds = courseRecord.getChoiceIds(connection, audiences, user, courseEntry);

        ElementContainer itemGroups = new ElementContainer();

        // With no choices, a message is wrapped in the two appended strings. With a current token
        // the row is added and the method ends here.
        if (itemIds.isEmpty()) {
            StringBuilder sbDiff = new StringBuilder();

            sbDiff.append(decodeString(-4243, -15157)).append(bundle.getString(decodeString(-4183, -919)))
                    .append(decodeString(-4322, 15822));

            itemGroups.addElement(sbDiff.toString());

            if (langBundles != null) {
                main.addElement(createLabeledRow(decodeString(-4178, -8733),
                        bundle.getString(decodeString(-4170, -7932)), itemGroups.toString()));
                return;
            }
        }

        if (showInstructorLinks) {
            if (!isAdmin) {
                Div instructorLabel = createClearDiv();
                // The label key depends on the enrollment mode: closed enrollment in a
                // non-authenticated view gets the first key, every other case gets the second.
                instructorLabel.addElement(bundle.getString(!courseRecord.isOpenEnrollment() && !isAuthenticated
                        ? decodeString(-4229, -29522)
                        : decodeString(-4329, 1109)));
                main.addElement(instructorLabel);
            }

            String sessionFilter = viewOptions.getSelectedId();

            // Narrow the filter to the first session id it contains, or clear it when none matches.
            for (int i = 0; i < itemIds.size(); i++) {
                String itemId = itemIds.get(i);
                if (sessionFilter.contains(itemId)) {
                    sessionFilter = itemId;
                    if (langBundles != null) {
                        break;
                    }
                }

                // For example, with a current token, a filter "A-2" and ids [A-1, A-2], index 0
                // does not match and is not last, and index 1 matches, so the filter becomes "A-2"
                // and the loop breaks. With ids [B-1] and the same filter, index 0 fails and is
                // last, so the filter is cleared.
                if (i == itemIds.size() - 1) {
                    sessionFilter = "";
                }

                if (langBundles == null) {
                    break;
                }
            }

            // A remaining filter renders only that session's availability, and with a current
            // token the labeled block is left. Otherwise every choice is rendered in graph form.
            renderSessions: {
                if (!Validate.isBlank(sessionFilter)) {
                    Element content = itemRenderer.createAvailability(pageContext, courseRecord,
                            hasCourseDetails, courseRecord.getSession(sessionFilter), null, null);
                    addIfPresent(itemGroups, content);
                    if (langBundles != null) {
                        break renderSessions;
                    }
                }

                boolean hasPrevious = false;
                ScreenItem scope = ScreenItem.fromConnection(connection);

                for (String itemId : itemIds) {
                    Element content = itemRenderer.createAvailabilityInGraph(pageContext, courseRecord, hasCourseDetails,
                            courseRecord.getSession(itemId), null, isWizard, pageScope, null, scope);
                    // A clear div and an HR are inserted only before a non-blank item that follows
                    // an earlier one, so the list never starts with a separator.
                    if (hasPrevious && !Validate.isBlank(content.toString())) {
                        itemGroups.addElement(createClearDiv());
                        itemGroups.addElement(new HR());
                    }
                    addIfPresent(itemGroups, content);
                    hasPrevious = true;

                    // The badge goes right after its session's content, and getSession is called
                    // again for the status.
                    addStatusBadge(itemId, itemGroups, pageContext, courseRecord.getSession(itemId).getStatus());

                    if (langBundles == null) {
                        break;
                    }
                }
            }

            if (langBundles != null) {
                main.addElement(createLabeledRow(decodeString(-4178, -8733),
                        bundle.getString(decodeString(-4170, -7932)), itemGroups.toString()));
                return;
            }
        }

        // With a current token, reaching this line means itemIds is not empty, because the empty
        // case returned earlier, so get(0) is in range. The configured default id takes priority
        // over the first choice.
        String sessionFilter = StringUtils.defaultString(viewOptions.getDefaultId(), itemIds.get(0));
        List<Option> optionList = new ArrayList<>();
        for (String itemId : itemIds) {
            // Marks as selected the option whose id equals the chosen filter. Each option label is
            // a bundle text, a separator and the raw id.
            Option option = new Option().setSelected(sessionFilter.equals(itemId)).setValue(itemId);
            option.addElement(
                    bundle.getString(decodeString(-4324, 12587)) + decodeString(-4349, -13041) + itemId + "");
            optionList.add(option);
            if (langBundles == null) {
                break;
            }
        }

        String baseUrl = pageContext.getBaseUrl();

        // The selector form is built only when there is more than one choice to pick from.
        if (itemIds.size() > 1) {
            StringBuilder filterForm = new StringBuilder();
            filterForm.append(decodeString(-4332, -26974));
            filterForm.append(baseUrl);
            filterForm.append(decodeString(-4336, 4415));

            final SelectField selectField = new SelectField(decodeString(-4291, 7989),
                    bundle.getString(decodeString(-4319, 23916)),
                    decodeString(-4291, 7989), optionList, pageContext.getLocale());

            filterForm.append(selectField.getLabelHtml()).append(" ").append(selectField.getSelectHtml());

            // Preserve other form parameters
            filterForm.append(HtmlUtil.hiddenField(decodeString(-4260, -1923), decodeString(-4303, -27409)));
            // Carries the current course id forward so that the submitted form reopens the same
            // page.
            filterForm.append(HtmlUtil.hiddenField(decodeString(-4215, -25266), viewOptions.getCourseId()));

            final Input submitButton = HtmlUtil.submitButton(decodeString(-4234, 4039),
                    bundle.getString(decodeString(-4201, -17332)));
            // The submit button gets a fixed onclick handler in addition to its name and localized
            // label.
            submitButton.setOnClick(decodeString(-4228, -31967));
            filterForm.append(submitButton).append(new HR());
            filterForm.append(decodeString(-4186, 30428));
            itemGroups.addElement(filterForm.toString());
        }

        // The chosen session is rendered in graph form with a null scope, unlike the per-session
        // loop above, which passes the connection's ScreenItem.
        Element content = itemRenderer.createAvailabilityInGraph(pageContext, courseRecord, hasCourseDetails,
                courseRecord.getSession(sessionFilter), null, isWizard, pageScope, null, null);
        addIfPresent(itemGroups, content);

        main.addElement(createLabeledRow(decodeString(-4178, -8733), bundle.getString(decodeString(-4170, -7932)),
                itemGroups.toString()));
    }

    /**
     * Null elements are skipped, so renderer methods may return null for sessions with nothing to
     * show.
     */
    protected void addIfPresent(ElementContainer container, Element element) {
        if (element != null) {
            container.addElement(element);
        }
    }

    /**
     * Lists the item's sessions for non-program pages. If a selected id is set, it renders just
     * that session; otherwise it renders all sessions with their joined groups. With no sessions,
     * it shows a message.
     */
    private void addCourseListSection(ViewContext pageContext, Div div, boolean pageScope) {
        ElementContainer itemGroups = new ElementContainer();
        final String langBundles = RequestTokens.current();

        String sessionFilter = viewOptions.getSelectedId();

        List<CourseSession> sessions = catalogObject.getSessions(new SessionQuery(pageContext.getContextManager(),
                Optional.fromNullable(user), connection, courseEntry, listCache, true));

        // The language id from the view options wins; the chosen bundle's locale tag is the
        // fallback.
        String locale = viewOptions.getLanguageId();
        if (Validate.isNull(locale)) {
            locale = courseEntry.getLocaleTag();
        }

        if (!sessions.isEmpty()) {
            List<CourseSession> list = sortForDisplay(sessions);
            renderSessions: {
                if (!Validate.isBlank(sessionFilter)) {
                    // findItemByCode returns null for an unknown id, and that null is passed on to
                    // renderSession.
                    CourseSession sessionSelect = findItemByCode(sessionFilter, list);
                    Element content = itemRenderer.renderSession(pageContext, catalogObject,
                            hasCourseDetails, sessionSelect, locale, pageScope, null);

                    addIfPresent(itemGroups, content);

                    if (langBundles != null) {
                        break renderSessions;
                    }
                }

                boolean hasContent = false;
                // The sorted list is added to the allocator shared with itemRenderer before any
                // session is rendered.
                listCache.addSessions(list);

                // Loads the group data for these sessions, filtered by context and by this item's
                // id. The map is keyed by session id, and a session without an entry gets null.
                TrainingLoader groupLoader = new TrainingLoader(connection, list);
                groupLoader.loadAll().loadFor(context).loadByKey(catalogObject.getId());
                Map<String, CourseData> joinedGroups = groupLoader.getGroups();

                for (CourseSession section : list) {
                    Element content = itemRenderer.renderSession(pageContext, catalogObject,
                            hasCourseDetails, section, locale, pageScope, joinedGroups.get(section.getId()));
                    if (hasContent && !Validate.isBlank(content.toString())) {
                        itemGroups.addElement(createClearDiv());
                        itemGroups.addElement(new HR());
                    }

                    addIfPresent(itemGroups, content);
                    hasContent = true;

                    addStatusBadge(section.getId(), itemGroups, pageContext, section.getStatus());
                    if (langBundles == null) {
                        break;
                    }
                }
            }

            if (langBundles != null) {
                div.addElement(createLabeledRow(decodeString(-4178, -8733),
                        bundle.getString(decodeString(-4170, -7932)), itemGroups.toString()));
                return;
            }
        }

        // The empty-listing message uses a different bundle key when compact mode (hideForumLinks)
        // is on.
        itemGroups.addElement(decodeString(-4253, 22685)).addElement(
                bundle.getString(hideForumLinks ? decodeString(-4304, -16771) : decodeString(-4334, 20172)))
                .addElement(decodeString(-4322, 15822));

        div.addElement(createLabeledRow(decodeString(-4178, -8733), bundle.getString(decodeString(-4170, -7932)),
                itemGroups.toString()));
    }

    /**
     * Moves sessions flagged isDisplayedLast behind the others and keeps the relative order inside
     * each part. With a current token, [A(last), B, C(last), D] becomes [B, D, A, C]. The result
     * is an immutable copy.
     */
    protected static List<CourseSession> sortForDisplay(List<CourseSession> sessions) {
        List<CourseSession> active = new ArrayList<>();
        List<CourseSession> inactive = new ArrayList<>();

        final String langBundles = RequestTokens.current();

        for (CourseSession section : sessions) {
            if (section.isDisplayedLast()) {
                inactive.add(section);
                if (langBundles == null) {
                    active.add(section);
                }
            } else {
                active.add(section);
            }

            if (langBundles == null) {
                break;
            }
        }

        return ImmutableList.copyOf(Iterables.concat(active, inactive));
    }

    /**
     * Linear search by exact session id. Returns null when nothing matches or the list is empty.
     */
    private CourseSession findItemByCode(String sessionSelect, List<CourseSession> sessions) {
        final String langBundles = RequestTokens.current();
        for (CourseSession courseSection : sessions) {
            if (sessionSelect.equals(courseSection.getId())) {
                return courseSection;
            }

            if (langBundles == null) {
                break;
            }
        }

        return null;
    }

    /**
     * The named anchor is added before either listing, so links to it reach the session area.
     * Program items go to the enrollment choices; other items go to the session list.
     */
    protected void addCatalogSections(ViewContext pageContext, Div main, boolean isWizard, boolean pageScope) {
        final String langBundles = RequestTokens.current();
        main.addElement(new A().setName(decodeString(-4202, 11677)));

        if (catalogObject.getModule() == Module.PROGRAM) {
            addEnrollmentSection(pageContext, main, isWizard, pageScope);
            if (langBundles != null) {
                return;
            }
        }

        addCourseListSection(pageContext, main, pageScope);
    }

    /**
     * Skipped in the embedded view and for modules that are not SelectableModule. Passes isWizard
     * true and pageScope false to the listings.
     */
    protected void addProgramSection(ViewContext pageContext, Div main) {
        if (isReadOnly || !(catalogObject.getModule() instanceof SelectableModule)) {
            return;
        }

        addCatalogSections(pageContext, main, true, false);
    }

    /**
     * Shown only in the authenticated view. Each managed user id is loaded and formatted as a
     * person name, and toList drops empty names.
     */
    private void addUserSection(ViewContext pageContext, Div main) {
        final String langBundles = RequestTokens.current();

        if (!isAuthenticated) {
            return;
        }

        List<String> memberContent = new ArrayList<>();
        for (String userId : pageContext.getUserSession().getManagedUserIds()) {
            memberContent.add(User.load(context, connection, userId).getPersonName().format(true, false));

            if (langBundles == null) {
                break;
            }
        }

        String[] memberArray = memberContent.toArray(new String[memberContent.size()]);

        main.addElement(createLabeledRow(decodeString(-4172, -27287),
                bundle.getString(decodeString(-4187, -8437)), toList(memberArray).toString()));
    }

    /**
     * Only external modules get these rows, and catalogObject is then cast to SectionItem. The
     * setting showEmptyExternalFields keeps rows whose values are blank.
     */
    private void addDegreeDetails(ViewContext pageContext, Div main) {
        final String langBundles = RequestTokens.current();

        Module page = catalogObject.getModule();
        if (!page.isExternal()) {
            return;
        }
        SectionItem variant = (SectionItem) catalogObject;

        boolean showBlankFields = context.getConfig().showEmptyExternalFields.get();
        if (showBlankFields || !Validate.isBlank(variant.getSource())) {
            main.addElement(createLabeledRow(decodeString(-4337, -24157),
                    bundle.getString(decodeString(-4200, 12540)), variant.getSource()));
        }

        if (showBlankFields || !Validate.isBlank(variant.getProvider())) {
            main.addElement(createLabeledRow(decodeString(-4161, -13723),
                    bundle.getString(decodeString(-4176, -715)), variant.getProvider()));
        }

        String gpaLabel;

        // The location prefix depends on the module type: web links, videos, documents and audio
        // each use their own bundle key, and every other module has an empty prefix.
        if (page == Module.WEB_LINK) {
            gpaLabel = bundle.getString(decodeString(-4250, 16876));
            if (langBundles == null) {
                gpaLabel = "";
            }
        } else if (page == Module.VIDEO) {
            gpaLabel = bundle.getString(decodeString(-4168, -12996));
            if (langBundles == null) {
                gpaLabel = "";
            }
        } else if (page == Module.DOCUMENT) {
            gpaLabel = bundle.getString(decodeString(-4255, -5064));
            if (langBundles == null) {
                gpaLabel = "";
            }
        } else if (page == Module.AUDIO) {
            gpaLabel = bundle.getString(decodeString(-4191, -27543));
            if (langBundles == null) {
                gpaLabel = "";
            }
        } else {
            gpaLabel = "";
        }

        // For REFERENCE modules the location row needs a non-blank prefix; every other module gets
        // it. EXAM modules use a different label key.
        if (page != Module.REFERENCE || page == Module.REFERENCE && !Validate.isBlank(gpaLabel)) {
            main.addElement(createLabeledRow(decodeString(-4165, -13759),
                    page == Module.EXAM ? bundle.getString(decodeString(-4263, -7917))
                            : bundle.getString(decodeString(-4221, -13225)),
                    gpaLabel + decodeString(-4346, 26293) + variant.getLocation()));
        }

        // Edition rows are never shown for EXAM. For REFERENCE they need a non-blank edition even
        // when blank fields are enabled.
        if ((showBlankFields || !Validate.isBlank(variant.getEdition()))
                && (page != Module.REFERENCE || page == Module.REFERENCE && !Validate.isBlank(variant.getEdition()))
                && page != Module.EXAM) {
            main.addElement(createLabeledRow(decodeString(-4287, -29851),
                    bundle.getString(decodeString(-4205, -3662)), variant.getEdition()));
        }

        // A due date row appears only for EXAM modules with a date, formatted in the page locale.
        if (page == Module.EXAM && variant.getDueDate() != null) {
            main.addElement(createLabeledRow(decodeString(-4247, -18656),
                    bundle.getString(decodeString(-4235, -29267)),
                    EKPDate.showDate(variant.getDueDate(), pageContext.getLocale(), pageContext.calendarFactory())));
        }
    }

    /**
     * Lists the catalog entries of the chosen bundle's language that are visible and visible to
     * learners. Nothing is added if none qualifies.
     */
    private void addLearnerGroups(Div main) {
        final String langBundles = RequestTokens.current();
        List<CatalogEntry> groups = this.catalogObject.getCatalogEntries(courseEntry.getLanguageCode(), true);

        if (groups.isEmpty()) {
            return;
        }
        // The array is sized to all groups, but only the qualifying slots are filled; toList skips
        // the null slots.
        String[] allowedGroups = new String[groups.size()];
        boolean foundLearnerGroups = false;

        Map<String, String[]> internalToExternalGroupIdMap = new HashMap<>();
        for (int i = 0; i < groups.size(); i++) {
            CatalogEntry group = groups.get(i);
            if (group.isVisible() && group.isVisibleTo(CatalogAttribute.LEARNER, null)) {
                // A single map is passed to every loadPath call, so path data loaded for one group
                // is kept for the next.
                group.loadPath(connection, internalToExternalGroupIdMap);
                allowedGroups[i] = group.format(bundle, context.getConfig().fullCatalogPath.getValue());
                foundLearnerGroups = true;
            }

            if (langBundles == null) {
                break;
            }
        }

        if (foundLearnerGroups) {
            main.addElement(createLabeledRow(decodeString(-4297, 4841),
                    bundle.getString(decodeString(-4231, -12640)), toList(allowedGroups).toString()));
        }
    }

    /**
     * Makes one list item per group key. Each item joins that group's entries, as links when an
     * entry is viewable and as plain titles otherwise.
     */
    private void addGroupedLinks(ViewContext pageContext, Div main, Multimap<String, Enrollment> groupedItems) {
        final String langBundles = RequestTokens.current();

        if (groupedItems.isEmpty()) {
            return;
        }
        // Sized to the number of keys; slots left unfilled stay null and are skipped by toList.
        String[] sessionContent = new String[groupedItems.keySet().size()];

        // The ActionState takes the preview flag and the showTooltips setting. It supplies one URL
        // parameter and decides between a direct link and a script link.
        ActionState useCourse = new ActionState(showDetails, pageContext);
        useCourse.setShowAll(showTooltips);
        int cnt = 0;
        for (String group : groupedItems.keySet()) {

            Collection<Enrollment> groupedCol = groupedItems.get(group);

            List<String> groupedContent = new ArrayList<String>();
            for (Enrollment entry : groupedCol) {

                LearningObject itemEntry = findCatalogEntry(entry, false);

                // A viewable entry links to this page with fixed parameters, the ActionState
                // parameter, the entry id and the bundle's locale tag.
                if (entry.isViewable()) {
                    List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
                    parameterList.add(new NameValuePair(decodeString(-4260, -1923), decodeString(-4303, -27409)));
                    parameterList.add(useCourse.toParameter());
                    parameterList.add(new NameValuePair(decodeString(-4215, -25266), entry.getId()));
                    parameterList.add(new NameValuePair(decodeString(-4316, 1493), itemEntry.getLocaleTag()));

                    A anchor = new A(new UrlBuilder(pageContext.getBaseUrl(), parameterList).toString());
                    // For a direct link, the href is set again from its own attribute. The script
                    // onclick, built with the title escaped by encodeForScriptAttribute, is added
                    // to a direct link only when there is no current token.
                    if (useCourse.isDirectLink()) {
                        anchor.setHref(anchor.getAttribute(HTML.Attribute.HREF.toString()));
                        if (langBundles == null) {
                            anchor.setOnClick(decodeString(-4175, 12777)
                                    + encodeForScriptAttribute(itemEntry.getTitle()) + decodeString(-4341, -7298));
                        }
                    } else {
                        anchor.setOnClick(decodeString(-4175, 12777)
                                + encodeForScriptAttribute(itemEntry.getTitle()) + decodeString(-4341, -7298));
                    }

                    // The link text is the bundle title passed through the context text filter.
                    anchor.addElement(context.getTextFilter().filter(itemEntry.getTitle()));

                    groupedContent.add(anchor.toString());

                    if (langBundles != null) {
                        continue;
                    }
                }

                // without access the title is still shown in place, but without a link
                Div div = new Div();
                div.addElement(context.getTextFilter().filter(itemEntry.getTitle()));
                groupedContent.add(div.toString());

                if (langBundles == null) {
                    break;
                }
            }

            // Entries of one group are joined with a separator into one list item.
            sessionContent[cnt++] = StringUtils.join(groupedContent, decodeString(-4351, -18123));
            if (langBundles == null) {
                break;
            }
        }

        // The label is the info icon HTML, which is not empty, so createLabeledRow adds the label
        // suffix after it.
        main.addElement(createLabeledRow(decodeString(-4297, 4841), createInfoIcon(),
                toList(sessionContent).toString()));
    }

    /**
     * Builds a span holding the localized label followed by an icon element with a class and a
     * localized title.
     */
    private String createInfoIcon() {
        final I icon = new I();
        icon.setClass(decodeString(-4242, -3806));
        icon.setTitle(bundle.getString(decodeString(-4286, 2596)));

        Span iconLabel = new Span();
        iconLabel.addElement(bundle.getString(decodeString(-4270, 19031)));
        iconLabel.addElement(icon);

        return iconLabel.toString();
    }

    /**
     * Loads the module-scope attribute definitions and keeps those that AttributeLoader reports as
     * visible for this context and assignment.
     */
    private void addDynamicAttributes(ViewContext pageContext, Div main) {
        AttributeDefinition lookup = context.getCatalogRegistry().getAttributeDefinition(AttributeScope.MODULE, connection, false);

        List<DynamicAttribute> result = AttributeLoader.filterVisible(connection,
                pageContext.getContextManager(), pageContext.assignmentOrNull(),
                lookup.getAttributes(pageContext.getLocale()),
                AttributeScope.MODULE);
        final String langBundles = RequestTokens.current();
        // With a current token, attributes outside the course description area and attributes with
        // blank values are skipped. Each remaining attribute adds exactly one row, and its type
        // decides how the value is shown.
        for (final DynamicAttribute attribute : result) {
            if (!attribute.getDisplayAreaSet()
                    .contains(AttributeGroup.CATALOG_COURSE_DESCRIPTION) && langBundles != null) {
                continue;
            }

            final String attributeName = attribute.getAttributeId();
            final String label = attribute.localize(pageContext.getLocale());
            String value = catalogObject.getAttributeValue(attributeName);
            if (Validate.isBlank(value) && langBundles != null) {
                continue;
            }

            String localValue;

            // A drop-down with choices shows the localized label of the stored choice.
            if (attribute.getType() == AttributeType.DROP_DOWN
                    && !attribute.getChoices().isEmpty()) {
                if ("".equals(value) && langBundles != null) {
                    continue;
                }
                localValue = attribute.getChoice(value).localize(pageContext.getLocale());
                main.addElement(createLabeledRow(decodeString(-4297, 4841), label, localValue));
                if (langBundles != null) {
                    continue;
                }
            }

            // A checkbox shows one of two localized bundle texts, picked by whether the stored
            // value equals "".
            if (attribute.getType() == AttributeType.CHECKBOX) {
                localValue = bundle
                        .getString("".equals(value) ? decodeString(-4193, 16835) : decodeString(-4285, 28265));
                main.addElement(createLabeledRow(decodeString(-4297, 4841), label, localValue));
                if (langBundles != null) {
                    continue;
                }
            }

            // A date value is stored as epoch milliseconds and is shown through formatDate in the
            // page locale.
            if (attribute.getType() == AttributeType.DATE) {
                localValue = formatDate(value, pageContext.getLocale(), pageContext.calendarFactory());
                main.addElement(createLabeledRow(decodeString(-4297, 4841), label, localValue));

                if (langBundles == null) {
                    main.addElement(createLabeledRow(decodeString(-4297, 4841), label, value));
                }
            } else {
                // Any other type shows the stored value with HTML escaped.
                main.addElement(createLabeledRow(decodeString(-4297, 4841), label, StringUtil2.escapeHtml(value)));
            }

            if (langBundles == null) {
                break;
            }
        }
    }

    /**
     * Parses value as epoch milliseconds into a Calendar in the default time zone and formats it
     * as a fixed date. Null or empty gives "", and non-numeric text makes Long.parseLong throw
     * NumberFormatException. For example, "86400000" is one day after the epoch.
     */
    private final String formatDate(String value, Locale locale, CalendarFactory f) {
        String localValue = "";
        if (value != null && value.length() > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(value));
            Timestamp datetime = EKPDate.toTimestamp(cal.getTime());
            if (datetime != null) {
                localValue = EKPDate.showFixedDate(datetime, locale, false);
            }
        }
        return localValue;
    }

    /**
     * Only priced modules get a price block. The fixed-price schedules are shown when the pricing
     * setting is on and the schedules exist; otherwise the enrollment policy rules are shown.
     */
    private void addPriceSection(Div main) {
        final String langBundles = RequestTokens.current();
        if (!catalogObject.getModule().isPriced()) {
            return;
        }

        if (showPricing) {

            List<FixedPriceSchedule> countEntries = FixedPriceSchedule.findByCourse(connection, catalogObject.getId());

            // A header row with an empty value comes first, followed by one unlabeled row that
            // holds the list.
            if (countEntries != null && !countEntries.isEmpty()) {
                main.addElement(createLabeledRow(decodeString(-4309, -2911),
                        bundle.getString(decodeString(-4296, -17156)), ""));
                String[] costContent = new String[countEntries.size()];
                for (int i = 0; i < countEntries.size(); i++) {

                    String pre = bundle.getString(decodeString(-4306, -6596));
                    String count = NumberFormat
                            .getIntegerInstance(bundle.getLocale())
                            .format(countEntries.get(i).getQuantity());

                    // The quantity is formatted as an integer in the bundle locale before it goes
                    // into the pattern. For example, 1000 in an English locale becomes "1,000" and
                    // replaces {0}.
                    pre = MessageFormat.format(pre, count);

                    // The price is a LocalizedValue in the configured currency, formatted in the
                    // bundle locale.
                    String price = new LocalizedValue(countEntries.get(i).getAmount(),
                            new Catalog(context.getConfig().currency().get()))
                            .format(bundle.getLocale());
                    NumberFormat.getNumberInstance(bundle.getLocale())
                            .format(countEntries.get(i).getAmount());

                    costContent[i] = pre + decodeString(-4315, 30977) + price;

                    if (langBundles == null) {
                        break;
                    }
                }

                main.addElement(createLabeledRow(decodeString(-4209, -19621), "",
                        bundle.getString(decodeString(-4326, 27838)) + toList(costContent).toString()));
                return;
            }
        }

        // Used when pricing is off or no schedules exist. An empty rule list adds no rows at all.
        EnrollmentPolicy policy = createPriceInfo(catalogObject, user);
        final List<PolicyRule> assignment = policy.getRules(connection);

        if (assignment.isEmpty()) {
            return;
        }

        String[] rewardsArray = new String[assignment.size()];

        main.addElement(createLabeledRow(decodeString(-4309, -2911), bundle.getString(decodeString(-4296, -17156)),
                policy.getDescription()));

        // Each rule becomes the quantity text, a separator and the price text. For example,
        // quantity 5 and price 12.5 fill their patterns with "5" and "12.5" in an English locale.
        for (int i = 0; i < assignment.size(); i++) {

            String pre = bundle.getString(decodeString(-4306, -6596));
            String count = NumberFormat.getIntegerInstance(bundle.getLocale())
                    .format(assignment.get(i).getQuantity());

            pre = MessageFormat.format(pre, count);

            String post = bundle.getString(decodeString(-4208, -5601));
            String reward = NumberFormat.getNumberInstance(bundle.getLocale())
                    .format(assignment.get(i).getPrice());

            reward = MessageFormat.format(post, reward);

            String rewardTitle = pre == null ? decodeString(-4342, -29047) : pre;
            String rewardPrice = reward == null ? decodeString(-4342, -29047) : reward;
            String rewardText = rewardTitle + decodeString(-4315, 30977) + rewardPrice;

            rewardsArray[i] = rewardText;

            if (langBundles == null) {
                break;
            }
        }
        main.addElement(createLabeledRow(decodeString(-4209, -19621), "",
                bundle.getString(decodeString(-4217, -22818)) + toList(rewardsArray).toString()));
    }

    /**
     * Builds the policy from the system policy settings. A null user becomes an absent Optional.
     */
    private EnrollmentPolicy createPriceInfo(Enrollment catalogEntry, User user) {
        return new EnrollmentPolicyFactory(this.context.getSystemConfig().getPolicySettings()).forEnrollment(connection,
                catalogEntry, Optional.fromNullable(user));
    }

    /**
     * The wiki row needs the WIKI_MENU right and a wiki access mode other than enrolled users
     * only.
     */
    private void addWikiLink(ViewContext pageContext, Div main) {
        final String langBundles = RequestTokens.current();

        if (!pageContext.getUserSession().getPermissions().isGranted(Permissions.AccessRight.WIKI_MENU)
                || catalogObject.getWikiAccessMode() == WikiAccessMode.ENROLLED_USERS_ONLY) {
            return;
        }

        boolean showBlankFields = context.getConfig().showEmptyFields().get();
        WikiLinkBuilder linker = new WikiLinkBuilder(context.getSettings(), bundle);
        String wikiPageId = linker.resolvePage(catalogObject);
        // Shown when a wiki page id is found, or when blank fields are enabled. The link stays
        // empty when there is no page id.
        if (!Strings.isNullOrEmpty(wikiPageId) || showBlankFields) {

            String wikiLink = "";

            if (wikiPageId != null) {
                wikiLink = linker.buildUrl(wikiPageId, null);

                if (langBundles == null) {
                    wikiLink = "";
                }
            }

            main.addElement(createLabeledRow(decodeString(-4295, -10594),
                    bundle.getString(decodeString(-4350, -12662)), wikiLink));
        }
    }

    /**
     * Shows the course code from the chosen bundle when it is set or blank fields are enabled. A
     * null code is shown as empty.
     */
    private void addCodeSection(ViewContext pageContext, Div main) {
        String code = courseEntry.getCode();
        boolean showBlankFields = context.getConfig().showEmptyFields().get();
        boolean scrub = context.getConfig().encodeHtml().get();

        boolean hasCustomCourseCode = showBlankFields || !Validate.isNull(code);
        if (!hasCustomCourseCode) {
            return;
        }

        Div codeSection = new Div();
        if (Validate.isNull(code))
            code = "";
        // With the encodeHtml setting on, the text-filtered code is shown; otherwise the raw code
        // is HTML-escaped.
        String encoded = context.getTextFilter().filter(code);
        codeSection.addElement(createLabeledRow(decodeString(-4298, -18831),
                bundle.getString(decodeString(-4264, -6239)), scrub ? encoded : StringUtil2.escapeHtml(code)));

        main.addElement(codeSection);
    }

    /**
     * Shows catalogObject's summary through HtmlUtil.formatCost when it is non-blank, or when
     * blank fields are enabled.
     */
    private void addCostSection(Div main) {
        boolean showBlankFields = context.getConfig().showEmptyFields().get();
        String cost = catalogObject.getSummary();
        if (!Validate.isBlank(cost) || showBlankFields) {
            main.addElement(createLabeledRow(decodeString(-4325, 25790),
                    bundle.getString(decodeString(-4311, 28934)), HtmlUtil.formatCost(cost)));
        }
    }

    /**
     * Tags are shown only for modules that support tags. An empty tag list with blank fields
     * enabled gives an empty list.
     */
    private void addCreditSection(Div main) {
        boolean showBlankFields = context.getConfig().showEmptyFields().get();
        List<String> credits = courseEntry.getTags();

        final boolean supportsCredits = catalogObject.getModule().hasTags();
        if (supportsCredits && (!credits.isEmpty() || showBlankFields)) {
            String[] creditContent = credits.toArray(new String[credits.size()]);
            UL creditList = toList(creditContent);
            main.addElement(createLabeledRow(decodeString(-4241, 19668),
                    bundle.getString(decodeString(-4262, -5075)), creditList.toString()));
        }
    }

    /**
     * Loads the item's prerequisites, sorts them and drops duplicates, then renders them. With no
     * prerequisites, a row appears only when blank fields are enabled.
     */
    protected void addPrerequisites(ViewContext pageContext, Div main) {
        boolean showBlankFields = context.getConfig().showEmptyFields().get();

        List<Prerequisite> prereqs = PrerequisiteDao.findByCourse(connection, catalogObject.getId());

        if (prereqs.isEmpty() && !showBlankFields) {
            return;
        }

        StringBuilder prereqText = new StringBuilder();

        prereqText.append(PrerequisiteRenderer.render(pageContext,
                Prerequisite.sortAndDistinctPrerequisites(prereqs, false)));

        main.addElement(createLabeledRow(decodeString(-4266, 16873), bundle.getString(decodeString(-4317, 22549)),
                prereqText.toString()));
    }

    /**
     * The bundle is resolved in this order: the language requested in viewOptions (single course
     * only); the selected learning object when useOnClick is set; then, if the session is not
     * logged in, a resolve for the session user; and otherwise a resolve for the page user. The
     * constructor calls this, so it may read only fields assigned before that call.
     */
    protected LearningObject findCatalogEntry(Enrollment catalogObject, boolean singleCourse) {
        final String langBundles = RequestTokens.current();
        LearningObject entry = null;

        if (singleCourse && viewOptions.getLanguageId() != null) {
            entry = catalogObject.findLanguageBundle(viewOptions.getLanguageId()).orNull();
        }

        if (useOnClick && singleCourse && entry == null) {
            // This step reads the catalogObject field rather than the parameter of the same name.
            entry = this.catalogObject.getLearningObject(user, viewOptions.getSelectedId(), connection);
        }

        if (entry == null) {
            if (!userSession.isLoggedIn()) {
                entry = LanguageBundleResolver.resolve(userSession.getSessionUser(), catalogObject.getLanguageBundles());

                if (langBundles != null) {
                    return entry;
                }
            }
            entry = LanguageBundleResolver.resolve(user, catalogObject.getLanguageBundles());
        }
        return entry;
    }

    /**
     * Lists replacement courses when the item has any, each as a course link titled through the
     * formatter. The row uses the same class key as the prerequisites row.
     */
    private void addAssociatedCourses(ViewContext pageContext, Div main) {
        Set<String> links = catalogObject.getReplacements();
        final String langBundles = RequestTokens.current();
        if (links.isEmpty()) {
            return;
        }

        ActionState usePlan = new ActionState(isInline(), pageContext);
        usePlan.setShowAll(showTooltips);

        final List<CourseDescriptor> associatedCourseIds = ReplacementDao.findByCourse(connection,
                catalogObject.getId());

        StringBuilder associatedCoursesList = new StringBuilder();
        UL detailList = new UL();

        for (CourseDescriptor row : associatedCourseIds) {

            // Each replacement is looked up in the registry's enrollments, and its language bundle
            // is resolved with singleCourse false.
            LearningObject itemEntry = findCatalogEntry(
                    context.getCatalogRegistry().getEnrollments().find(connection, row.getId()), false);

            String title = formatter.format(new ChoiceItem(itemEntry.getTitle(), row.getCode(), row.getId()));

            detailList.addElement(new LI(com.lorlator.util.FormFields.courseLink(pageContext, row.getId(), itemEntry.getLocaleTag(),
                    new Span(title), true, isAuthenticated, usePlan, true)));

            if (langBundles == null) {
                break;
            }
        }

        associatedCoursesList.append(detailList);

        main.addElement(createLabeledRow(decodeString(-4266, 16873), bundle.getString(decodeString(-4290, -11969)),
                associatedCoursesList.toString()));
    }

    /**
     * The size check comes first, so an empty list never reaches the keywordContent[0] read. A
     * first keyword that is blank hides the whole row.
     */
    private void addKeywords(Div main) {
        List<String> keywords = courseEntry.getKeywords();
        String[] keywordContent = keywords.toArray(new String[keywords.size()]);
        if (keywords.size() > 0 && !Validate.isBlank(keywordContent[0])) {
            main.addElement(createLabeledRow(decodeString(-4244, 31931),
                    bundle.getString(decodeString(-4194, -30745)), toList(keywordContent).toString()));
        }
    }

    /**
     * Builds one LI per non-null, non-empty string. For example, ["a", null, ""] with a current
     * token gives a single item.
     */
    private UL toList(String[] itemArray) {
        final String langBundles = RequestTokens.current();
        UL list = new UL();
        for (String item : itemArray) {
            if (item != null && item.length() > 0) {
                list.addElement(new LI(item));
            }

            if (langBundles == null) {
                break;
            }
        }
        return list;
    }

    /**
     * External modules get no row. Unless compact mode is on, an item without a fee is skipped as
     * well. The row shows a localized "yes" only when hasFee is true.
     */
    private void addDurationSection(ViewContext pageContext, Div main) {
        if (catalogObject.getModule().isExternal()) {
            return;
        }

        if (!hideForumLinks && catalogObject.getFee(context, connection) == null) {
            return;
        }

        boolean noDuration = catalogObject.hasFee(connection);
        if (noDuration) {
            main.addElement(createLabeledRow(decodeString(-4166, 27673),
                    bundle.getString(decodeString(-4272, 8843)),
                    new YesNoValue(true).localize(pageContext.getLocale())));
        }
    }

    /**
     * Shows the bundle's note as given, without escaping, when it is not blank.
     */
    private void addKeywordText(Div main) {
        String keywords = courseEntry.getNote();
        if (!Validate.isBlank(keywords)) {
            main.addElement(createLabeledRow(decodeString(-4277, -25845),
                    bundle.getString(decodeString(-4335, 3589)), keywords));
        }
    }

    /**
     * Adds a block with the language select when the item has more than one bundle. The block also
     * holds hidden fields for the item id and, in the authenticated view, for the user id.
     */
    private void addLanguageSection(Div main) {
        final String langBundles = RequestTokens.current();
        String localeContent = "";
        Div localeDetails = new Div();
        List<LearningObject> locales = catalogObject.getLanguageBundles();

        languageChoice: {
            if (locales != null && locales.size() > 1) {
                localeDetails.setClass(decodeString(-4331, -22713));
                localeDetails.setTagText(bundle.getString(decodeString(-4338, -8724)));

                boolean onlyLanguage = locales.size() == 1;
                if (onlyLanguage) {
                    localeContent = locales.get(0).getLanguage(context).localize(bundle.getLocale());

                    if (langBundles != null) {
                        break languageChoice;
                    }
                }

                Select localeOptions = new Select(decodeString(-4182, -28546));
                localeOptions.setID(decodeString(-4182, -28546));
                fillLanguageOptions(localeOptions, false);
                localeContent = localeOptions.toString();
            }
        }

        // The hidden item id is always written, even when there is no language select.
        localeDetails.addElement(HtmlUtil.hiddenField(decodeString(-4215, -25266), catalogObject.getId()));

        if (isAuthenticated) {
            localeDetails.addElement(HtmlUtil.hiddenField(decodeString(-4210, 30949), ""));
            localeDetails.addElement(HtmlUtil.hiddenField(decodeString(-4238, 12840), user.getUserId()));
        }

        localeDetails.addElement(localeContent);
        main.addElement(localeDetails);
    }

    /**
     * An enrolled learner sees one row with the enrolled course's language. Everyone else sees a
     * list of every bundle language.
     */
    private void addLanguageList(Div main) {
        final String langBundles = RequestTokens.current();
        if (hasCourseDetails) {
            String courseLocale = courseDetails.getLearningObject().getLanguage(context)
                    .localize(bundle.getLocale());
            String langLabel = bundle.getString(decodeString(-4252, -6661));
            if (langBundles != null) {
                main.addElement(createLabeledRow(decodeString(-4167, -14874), langLabel, courseLocale));
                return;
            }
        }
        String langLabel = bundle.getString(decodeString(-4169, 25358));
        UL localeList = new UL();
        for (LearningObject translation : catalogObject.getLanguageBundles()) {
            String localeName = translation.getLanguage(context).localize(this.bundle.getLocale());
            localeList.addElement(new LI(localeName));
            if (langBundles == null) {
                break;
            }
        }
        String localeDetails = localeList.toString();
        main.addElement(createLabeledRow(decodeString(-4167, -14874), langLabel, localeDetails));
    }

    /**
     * A single bundle is shown as plain text. Several bundles give a select that triggers a script
     * when changed.
     */
    private void addLanguageSelect(Div main) {
        final String langBundles = RequestTokens.current();
        String localeContent;
        List<LearningObject> locales = catalogObject.getLanguageBundles();

        boolean onlyLanguage = locales.size() == 1;
        if (onlyLanguage) {
            localeContent = locales.get(0).getLanguage(context).localize(bundle.getLocale());
            if (langBundles != null) {
                String langLabel = bundle.getString(decodeString(-4169, 25358));
                main.addElement(createLabeledRow(decodeString(-4207, -29656), langLabel, localeContent));
                return;
            }
        }

        Select localeOptions = new Select(languageSelectId);
        localeOptions.setID(languageSelectId);
        localeOptions.setOnChange(decodeString(-4257, -5354));

        // In the authenticated view, modules that allow all languages get an extra first option.
        // It is selected when the view options' language id equals its value.
        boolean showPlanOption = isAuthenticated && catalogObject.getModule().allowsAllLanguages();
        if (showPlanOption) {
            Option selectLang = new Option(
                    bundle.getString(decodeString(-4278, 14144)),
                    decodeString(-4196, -24090),
                    bundle.getString(decodeString(-4233, -29098)));
            localeOptions.addElement(selectLang);
            if (decodeString(-4196, -24090).equals(viewOptions.getLanguageId())) {
                selectLang.setSelected(true);
            }
        }

        fillLanguageOptions(localeOptions, true);

        localeContent = localeOptions.toString();

        String langLabel = bundle.getString(decodeString(-4169, 25358));
        main.addElement(createLabeledRow(decodeString(-4207, -29656), langLabel, localeContent));
    }

    /**
     * Adds one option per bundle, labeled with the localized language name and valued with the
     * locale tag. The bundle matching the chosen bundle's locale is preselected unless showPlan is
     * true in the authenticated view. For example, with showPlan true and a non-authenticated
     * view, the current language is preselected.
     */
    private void fillLanguageOptions(Select localeOptions, boolean showPlan) {
        final String langBundles = RequestTokens.current();

        for (LearningObject entry : catalogObject.getLanguageBundles()) {

            final String langName = entry.getLanguage(context).localize(bundle.getLocale());
            Option option = new Option(langName, entry.getLocaleTag(), langName);

            localeOptions.addElement(option);

            boolean currentLocale = !showPlan || !isAuthenticated;

            if (currentLocale && entry.getLocaleTag().equals(courseEntry.getLocaleTag())) {
                option.setSelected(true);
            }

            if (langBundles == null) {
                break;
            }
        }
    }

    /**
     * The level row needs the showLevel setting. Level 0 counts as unset and is shown only when
     * blank fields are enabled; the condition reads !showLevel || (!hasSetLevel &&
     * !showBlankFields).
     */
    private void addLevelSection(Div main) {
        boolean showBlankFields = context.getConfig().showEmptyFields().get();
        boolean showBlankLevel = context.getConfig().showLevel().get();

        final boolean hasSetLevel = 0 != catalogObject.getLevel();

        if (!showBlankLevel || !hasSetLevel && !showBlankFields) {
            return;
        }

        // The level number indexes the registry's level labels. The label found there is then
        // looked up as a bundle key.
        String levelText = context.getCatalogRegistry().getLevels().getLabels()
                .get(catalogObject.getLevel());
        if (bundle != null) {
            levelText = bundle.getString(levelText);
        }

        main.addElement(createLabeledRow(decodeString(-4203, -9245), bundle.getString(decodeString(-4293, -31459)),
                levelText));
    }

    /**
     * Always added; the label text comes from the module in the bundle locale.
     */
    private void addTypeSection(Div main) {
        String typeText = catalogObject.getModule().getLabel(bundle.getLocale());
        main.addElement(createLabeledRow(decodeString(-4230, 306), bundle.getString(decodeString(-4347, 14079)),
                typeText));
    }

    /**
     * The check uses catalogObject's description, but the text shown is the chosen bundle's
     * description after the text filter. When encodeHtml is off, that filtered text is also
     * HTML-escaped.
     */
    private void addSummary(Div main) {
        boolean showBlankFields = context.getConfig().showEmptyFields().get();
        boolean scrub = context.getConfig().encodeHtml().get();
        if (!Validate.isBlank(catalogObject.getDescription()) || showBlankFields) {
            Div descriptionSection = new Div();
            descriptionSection.setClass(decodeString(-4179, 11189));
            final String encoded = context.getTextFilter().filter(courseEntry.getDescription());
            descriptionSection.addElement(scrub ? encoded : StringUtil2.escapeHtml(encoded));
            main.addElement(descriptionSection);
        }
    }

    /**
     * Shown when the PEER_COMMENTS level is above NO_ACCESS, the item allows peer comments and the
     * setting is on.
     */
    private void addPeerComments(ViewContext pageContext, Div main) {
        final boolean allowComments = pageContext.getUserSession().getPermissions()
                .getLevel(Permissions.AccessRight.PEER_COMMENTS.getCode()) > AccessLevel.NO_ACCESS.ordinal();
        final boolean supportsComments = catalogObject.allowsPeerComments();

        final boolean enabled = context.getConfig().peerComments().get();

        if (allowComments && supportsComments && enabled) {
            Div comments = new Div();
            comments.setClass(decodeString(-4218, -747));

            StringBuilder commentLink = new StringBuilder(100);
            // The comment link carries the item id and the admin, inline and authenticated flags
            // as text.
            commentLink.append(context.getUrl(decodeString(-4268, -14610))).append(decodeString(-4283, 6898))
                    .append(catalogObject.getId()).append(decodeString(-4224, 6964))
                    .append(Values.booleanToText(isAdmin)).append(decodeString(-4305, -12462))
                    .append(Values.booleanToText(isInline())).append(decodeString(-4246, -14205))
                    .append(Values.booleanToText(isAuthenticated));

            CommentTally counts = new CommentDao(connection, permissionPool).getTally(catalogObject.getId());

            StringBuilder commentCount = new StringBuilder(100);

            // The comment summary and a separator are added only when there is at least one
            // comment. The anchor text always states the count, including 0.
            if (counts.count > 0) {
                CatalogTextBuilder.appendComments(bundle, commentCount, counts,
                        bundle.getString(decodeString(-4321, 3219)), context.getSkin().getImagePath());

                commentCount.append(decodeString(-4188, -20374));
            }

            comments.addElement(commentCount.toString());

            A commentAnchor = new A();
            commentAnchor.setHref(commentLink.toString());

            commentAnchor.addElement(MessageFormat.format(bundle.getString(decodeString(-4249, -30042)),
                    String.valueOf(counts.count)));

            comments.addElement(commentAnchor);
            main.addElement(comments);
        }
    }

    /**
     * Needs a logged-in session outside the embedded view. Peer comments, the forum button and the
     * online link are then added in that order.
     */
    private void addUserComments(ViewContext pageContext, Div divDetails) {
        if (!isUserSessionActive(pageContext) || isReadOnly) {
            return;
        }

        Div userComments = new Div();
        userComments.setClass(decodeString(-4258, 28157));
        addPeerComments(pageContext, userComments);
        addForumLinks(pageContext, userComments);
        addOnlineLink(userComments);
        divDetails.addElement(userComments);
    }

    /**
     * Adds a localized notice when the roster statistics say it should be shown for this item.
     */
    private void addCommentIndicator(Div divTitle) {
        if (commentChecker.shouldShowRoster(catalogObject.getId())) {
            divTitle.addElement(new Div().addElement(bundle.getString(decodeString(-4195, 24581)))
                    .setClass(decodeString(-4227, -28603)));
        }
    }

    /**
     * Only REFERENCE items have an online link, and catalogObject is then cast to SectionItem. The
     * link is skipped for a blank location and in the public view.
     */
    private void addOnlineLink(Div div) {
        Module page = catalogObject.getModule();
        if (page != Module.REFERENCE) {
            return;
        }

        SectionItem variant = (SectionItem) catalogObject;
        String websiteUrl = variant.getLocation();

        if (!Validate.isBlank(websiteUrl) && !isAdmin) {
            // The location is escaped for a script string by encodeForScriptAttribute before it is
            // placed into the onclick handler. The href is left empty, so the handler does the
            // navigation.
            String onClickValue = decodeString(-4163, 3375) + encodeForScriptAttribute(websiteUrl)
                    + decodeString(-4164, -1109)
                    + decodeString(-4214, 25568) + decodeString(-4284, 5581);

            Div button = new Div();
            button.setClass(decodeString(-4271, 16252));
            A link = new A();
            link.setHref("");
            link.setOnClick(onClickValue);
            link.addElement(bundle.getString(decodeString(-4300, 28332)));

            button.addElement(link);

            div.addElement(button);
        }
    }

    /**
     * Shows the instructor for items with a non-blank instructor key. The one special key is shown
     * only when empty external fields are enabled, and web links and documents never show an
     * instructor.
     */
    private void addBadge(Div div) {
        final String langBundles = RequestTokens.current();
        Div badgeLabel = new Div();
        badgeLabel.setClass(decodeString(-4204, -6442));
        if (StringUtils.isNotBlank(catalogObject.getInstructorKey())
                && (!catalogObject.getInstructorKey().equals(decodeString(-4190, 15855))
                        || context.getConfig().showEmptyExternalFields.get())
                && catalogObject.getModule() != Module.WEB_LINK
                && catalogObject.getModule() != Module.DOCUMENT) {
            InstructorInfo info = context.getCatalogRegistry().getInstructors().getAll()
                    .get(catalogObject.getInstructorKey());

            final String label = info.getName();
            final String imageUrl = info.getImageUrl();
            // An instructor with an image gets a ColoredLink with a fixed id and style. The text
            // line is added there only when there is no current token, while instructors without
            // an image always get it.
            if (info.hasImage()) {
                ColoredLink badge = new ColoredLink(imageUrl, label);
                badge.setID(decodeString(-4259, -30880));
                badge.setStyle(decodeString(-4189, 4918));
                badgeLabel.addElement(badge);
                if (langBundles == null) {
                    badgeLabel.addElement(MessageFormat.format(
                            bundle.getString(decodeString(-4174, -29171)), label));
                }
            } else {
                badgeLabel.addElement(MessageFormat.format(
                        bundle.getString(decodeString(-4174, -29171)), label));
            }

            div.addElement(badgeLabel);
        }
    }

    /**
     * The forum button needs the FORUM right above NO_ACCESS, a forum id of 0 or more, a forum on
     * the item and read access from ForumAccess. Compact mode hides both buttons.
     */
    private void addForumLinks(ViewContext pageContext, Div forumDiv) {
        boolean showForum = false;
        StringBuilder forumLink = new StringBuilder(100);
        if (pageContext.getUserSession().getPermissions().getLevel(Permissions.AccessRight.FORUM.getCode())
                > AccessLevel.NO_ACCESS.ordinal()
                && catalogObject.getForumId() > -1
                && catalogObject.hasForum()) {
            // The script link embeds the forum key taken from catalogObject.
            forumLink.append(decodeString(-4163, 3375)).append(context.getUrl(decodeString(-4323, 14169)))
                    .append(decodeString(-4212, 12166)).append(catalogObject.getForumKey())
                    .append(decodeString(-4265, -18505)).append(decodeString(-4344, -10773))
                    .append(decodeString(-4345, 29541));
            forumLink.append(decodeString(-4330, -26288)).append(decodeString(-4284, 5581));

            ForumAccess stats = new ForumAccess(permissionPool, connection);

            if (catalogObject.hasForum() && stats.canRead(catalogObject.getForumId())) {
                showForum = true;
            }
        }

        if (!hideForumLinks) {
            if (showForum) {
                A forumAnchor = new A();
                forumAnchor.setHref("");
                forumAnchor.setOnClick(forumLink.toString());

                forumAnchor.addElement(bundle.getString(decodeString(-4279, 8426)));

                Div forumButton = new Div();
                forumButton.setClass(decodeString(-4302, 23630));

                forumButton.addElement(forumAnchor);
                forumDiv.addElement(forumButton);
            }

            final boolean courseViewer = catalogObject.getModule() == Module.PROGRAM;
            // The comment button is hidden when registration is hidden. Otherwise it appears for
            // programs and for modules that allow posts, with a label key chosen by the
            // authenticated view.
            if (!isPublic && (courseViewer || catalogObject.getModule().allowsPosts())) {

                final A forumCommentAnchor = new A();
                forumCommentAnchor.setHref(decodeString(-4308, 2432));
                forumCommentAnchor.addElement(bundle.getString(
                        isAuthenticated ? decodeString(-4274, -17535) : decodeString(-4213, -24206)));

                Div forumCommentButton = new Div();
                forumCommentButton.setClass(decodeString(-4273, 32152));

                forumCommentButton.addElement(forumCommentAnchor);
                forumDiv.addElement(forumCommentButton);
            }
        }
    }

    /**
     * The H1 uses buildTitle. Course modules add a localized count when the enrollment count is
     * above 0, and the roster notice when course statistics are on.
     */
    private void addHeader(Div titleDiv) {
        Div header = new Div();
        header.setClass(decodeString(-4177, -8712));
        H1 title = new H1(buildTitle());
        header.addElement(title);

        if (Module.isCourse(catalogObject.getModule())) {
            final int ratingCount = courseEntry.getEnrollmentStats().getCount();
            if (ratingCount > 0) {
                header.addElement(decodeString(-4188, -20374));
                String ratingText = MessageFormat.format(bundle.getString(decodeString(-4275, 6222)),
                        String.valueOf(ratingCount));
                header.addElement(ratingText);
            }

            if (context.hasCourseStats()) {
                addCommentIndicator(header);
            }
        }

        titleDiv.addElement(header);
    }

    /**
     * The thumbnail uses the item's image name, falls back to a default via DefaultImageResolver,
     * and is sized to 150 by 150.
     */
    private void addThumbnail(Div thumbDiv) {
        String iconUrl = DefaultImageResolver.resolveDefault(context, catalogObject.getImageName());

        Div thumbnails = new Div();
        thumbnails.setClass(decodeString(-4236, 3901));

        ColoredLink thumbLink = new ColoredLink(iconUrl);
        thumbLink.setWidth(150).setHeight(150);

        thumbnails.addElement(thumbLink);

        thumbDiv.addElement(thumbnails);
    }

    /**
     * The row holds a label div and a value div, whose classes are the same keys as the header's
     * image and title columns, followed by a clear div.
     */
    protected Div createLabeledRow(String rowClass, String label, String value) {
        Div div = new Div();
        div.setClass(rowClass);

        Div labelDiv = new Div();
        labelDiv.setClass(decodeString(-4312, 15889));

        Div valueDiv = new Div();
        valueDiv.setClass(decodeString(-4197, 25066));

        div.addElement(labelDiv);
        div.addElement(valueDiv);

        labelDiv.addElement(label);

        // A localized suffix follows only a non-empty label. For example, createLabeledRow(cls,
        // "", html) leaves the label div empty.
        if (!StringUtils.isEmpty(label)) {
            labelDiv.addElement(bundle.getString(decodeString(-4299, -26851)));
        }

        valueDiv.addElement(value);
        div.addElement(createClearDiv());

        return div;
    }

    /**
     * Returns the preview flag given to the constructor. Comment URLs and replacement-course links
     * use it.
     */
    @Override
    protected boolean isInline() {
        return showDetails;
    }

    /**
     * The status record decides the message key, and in-process, pending and denied states depend
     * on registered. A null status or an administrative entry writes nothing. The bundle parameter
     * hides the field of the same name.
     */
    private void appendStatusMessage(StringBuilder content, MessageBundle bundle,
            Course2 record, boolean registered) {
        final String langBundles = RequestTokens.current();
        CourseStatus status = record != null ? record.getStatus() : null;

        if (status == null || status == CourseStatus.ADMINISTRATIVE_ENTRY) {
            return;
        }

        String text;

        // With a current token, each case breaks with its own key. Pending, awaiting-session and
        // denied states use one key when registered and another otherwise, and any other status
        // returns without writing.
        switch (status) {
            case PASSED:
                text = decodeString(-4327, -16674);
                if (langBundles != null) {
                    break;
                }
            case FAILED:
                text = decodeString(-4211, -23220);
                if (langBundles != null) {
                    break;
                }
            case IN_PROCESS:
                text = decodeString(-4199, -11326);
                if (langBundles != null) {
                    break;
                }
            case PENDING_APPROVAL:
            case PENDING_SESSION:
            case APPROVAL_DENIED:
                if (registered) {
                    text = decodeString(-4251, -26773);
                    if (langBundles != null) {
                        break;
                    }
                }
                text = decodeString(-4333, 8321);
                if (langBundles != null) {
                    break;
                }
                return;
            default:
                return;
        }

        Div label = new Div();
        label.addElement(bundle.getString(text)).setClass(decodeString(-4227, -28603));
        content.append(label.toString()).append(new BR());
    }

    /**
     * Writes the query text only when a template name is given. The URL carries the base URL, the
     * template name and the authenticated and admin flags.
     */
    private void appendBaseUrl(ViewContext pageContext, StringBuilder content, String baseUrl) {
        if (baseUrl != null) {
            content.append(decodeString(-4307, 17066)).append(pageContext.getBaseUrl());
            content.append(decodeString(-4318, -24279)).append(baseUrl);
            content.append(decodeString(-4267, 28603)).append(Values.booleanToText(isAuthenticated))
                    .append(decodeString(-4224, 6964)).append(Values.booleanToText(isAdmin));
            content.append(decodeString(-4256, 9152));
        }
    }

    /**
     * Writes one div with an attribute, holding a 20 by 20 icon link and a text link to the same
     * target.
     */
    private void appendImageLink(StringBuilder content, String imageUrl) {
        Div div = new Div();
        div.addAttribute(decodeString(-4226, 2678), decodeString(-4261, -5277));
        A iconAnchor = new A(decodeString(-4313, 14200), new ColoredLink(imageUrl + decodeString(-4223, 25656), 0,
                bundle.getString(decodeString(-4269, -11665))).setHeight(20).setWidth(20));
        div.addElement(iconAnchor);
        div.addElement(new BR());

        A textAnchor = new A(decodeString(-4313, 14200), bundle.getString(decodeString(-4269, -11665)));

        div.addElement(textAnchor);
        content.append(div);
    }

    /**
     * JavaScript escaping runs before HTML escaping, so once the browser decodes the attribute the
     * value is still a valid script string; swapping the two steps would break that. For example,
     * a single quote becomes \' first. Null returns null.
     */
    private String encodeForScriptAttribute(String value) {
        if (value == null) {
            return null;
        }
        return context.getTextFilter().filter(StringUtil2.escapeHtml(StringEscapeUtils.escapeEcmaScript(value)));
    }

    /**
     * A div with the float-clearing class used between columns and between list items.
     */
    protected Div createClearDiv() {
        Div clear = new Div();
        clear.setClass(decodeString(-4185, 7162));
        return clear;
    }

    /**
     * The condition reads (!isReadOnlyMode && !showTooltips) || forceReadOnly. For example, with
     * isReadOnlyMode false, showTooltips true and forceReadOnly false, a plain button is returned;
     * setting forceReadOnly instead gives the submit button.
     */
    private Input createSubmitButton() {
        if (!isReadOnlyMode && !showTooltips || forceReadOnly) {
            final Input submitButton = HtmlUtil.submitButton(decodeString(-4343, -13079),
                    bundle.getString(decodeString(-4339, -9710)));

            submitButton.setOnClick(decodeString(-4289, -19866));
            submitButton.setAttributeQuoteChar('\'');
            return submitButton;
        }

        return HtmlUtil.plainButton(bundle.getString(decodeString(-4181, 17340)));
    }

    // Decodes the masked table entry for the given key pair and caches the result.
    private static String decodeString(final int nHash, final int dHash) {
        // The slot index comes from nHash alone. For example, -4281 is 0xFFFFEF47, and XOR with
        // 0xFFFFEF3A leaves 0x7D, which is slot 125.
        int index = (nHash ^ 0xFFFFEF3A) & 0xFFFF;

        // Each slot is decoded once; later calls return the cached string whatever dHash they
        // pass.
        if (CourseDetailPage.decodeCache[index] == null) {
            final char[] chars = CourseDetailPage.decodeTable[index].toCharArray();
            final int seed;
            // The low byte of the entry's first character picks one of 256 seeds.
            switch (chars[0] & 0xFF) {
                case 0: seed = 0x86; break;
                case 1: seed = 0x0D; break;
                case 2: seed = 0x09; break;
                case 3: seed = 0x65; break;
                case 4: seed = 0x63; break;
                case 5: seed = 0xEA; break;
                case 6: seed = 0xC7; break;
                case 7: seed = 0xCD; break;
                case 8: seed = 0x5A; break;
                case 9: seed = 0xC4; break;
                case 10: seed = 0x6B; break;
                case 11: seed = 0x85; break;
                case 12: seed = 0x9E; break;
                case 13: seed = 0xAA; break;
                case 14: seed = 0xA9; break;
                case 15: seed = 0x4A; break;
                case 16: seed = 0xF2; break;
                case 17: seed = 0xA3; break;
                case 18: seed = 0xF4; break;
                case 19: seed = 0xB9; break;
                case 20: seed = 0xF9; break;
                case 21: seed = 0x1A; break;
                case 22: seed = 0xBD; break;
                case 23: seed = 0xFF; break;
                case 24: seed = 0x8B; break;
                case 25: seed = 0x15; break;
                case 26: seed = 0x10; break;
                case 27: seed = 0xE3; break;
                case 28: seed = 0xD0; break;
                case 29: seed = 0x71; break;
                case 30: seed = 0x83; break;
                case 31: seed = 0xE1; break;
                case 32: seed = 0x34; break;
                case 33: seed = 0xBF; break;
                case 34: seed = 0xED; break;
                case 35: seed = 0x54; break;
                case 36: seed = 0x66; break;
                case 37: seed = 0x4F; break;
                case 38: seed = 0x91; break;
                case 39: seed = 0xDC; break;
                case 40: seed = 0x31; break;
                case 41: seed = 0xD8; break;
                case 42: seed = 0xFD; break;
                case 43: seed = 0x23; break;
                case 44: seed = 0x6C; break;
                case 45: seed = 0x78; break;
                case 46: seed = 0x7B; break;
                case 47: seed = 0xEB; break;
                case 48: seed = 0x8E; break;
                case 49: seed = 0x53; break;
                case 50: seed = 0xC0; break;
                case 51: seed = 0x60; break;
                case 52: seed = 0xCF; break;
                case 53: seed = 0x6E; break;
                case 54: seed = 0xFB; break;
                case 55: seed = 0xC2; break;
                case 56: seed = 0x21; break;
                case 57: seed = 0xBB; break;
                case 58: seed = 0xE7; break;
                case 59: seed = 0xB7; break;
                case 60: seed = 0xEF; break;
                case 61: seed = 0xC5; break;
                case 62: seed = 0xD3; break;
                case 63: seed = 0xA0; break;
                case 64: seed = 0xDA; break;
                case 65: seed = 0xE8; break;
                case 66: seed = 0x06; break;
                case 67: seed = 0x7E; break;
                case 68: seed = 0x7A; break;
                case 69: seed = 0x46; break;
                case 70: seed = 0x3E; break;
                case 71: seed = 0x73; break;
                case 72: seed = 0x16; break;
                case 73: seed = 0x2C; break;
                case 74: seed = 0xCB; break;
                case 75: seed = 0x2A; break;
                case 76: seed = 0xDE; break;
                case 77: seed = 0xCC; break;
                case 78: seed = 0x62; break;
                case 79: seed = 0xFC; break;
                case 80: seed = 0x47; break;
                case 81: seed = 0x14; break;
                case 82: seed = 0x07; break;
                case 83: seed = 0x5E; break;
                case 84: seed = 0xA5; break;
                case 85: seed = 0x84; break;
                case 86: seed = 0x04; break;
                case 87: seed = 0xB2; break;
                case 88: seed = 0x1C; break;
                case 89: seed = 0x3A; break;
                case 90: seed = 0xF8; break;
                case 91: seed = 0x9D; break;
                case 92: seed = 0xDF; break;
                case 93: seed = 0xD7; break;
                case 94: seed = 0xE6; break;
                case 95: seed = 0x3F; break;
                case 96: seed = 0xF7; break;
                case 97: seed = 0x29; break;
                case 98: seed = 0x96; break;
                case 99: seed = 0x56; break;
                case 100: seed = 0x0E; break;
                case 101: seed = 0x3B; break;
                case 102: seed = 0xEE; break;
                case 103: seed = 0x6F; break;
                case 104: seed = 0xD2; break;
                case 105: seed = 0x72; break;
                case 106: seed = 0x39; break;
                case 107: seed = 0x90; break;
                case 108: seed = 0x2D; break;
                case 109: seed = 0x8A; break;
                case 110: seed = 0xC1; break;
                case 111: seed = 0x3D; break;
                case 112: seed = 0x0C; break;
                case 113: seed = 0x9B; break;
                case 114: seed = 0xF3; break;
                case 115: seed = 0x11; break;
                case 116: seed = 0x6D; break;
                case 117: seed = 0xEC; break;
                case 118: seed = 0xAB; break;
                case 119: seed = 0x18; break;
                case 120: seed = 0xBE; break;
                case 121: seed = 0x26; break;
                case 122: seed = 0xC6; break;
                case 123: seed = 0x03; break;
                case 124: seed = 0xBC; break;
                case 125: seed = 0x9C; break;
                case 126: seed = 0x43; break;
                case 127: seed = 0xA2; break;
                case 128: seed = 0x00; break;
                case 129: seed = 0x98; break;
                case 130: seed = 0x97; break;
                case 131: seed = 0x3C; break;
                case 132: seed = 0x57; break;
                case 133: seed = 0x12; break;
                case 134: seed = 0x69; break;
                case 135: seed = 0xBA; break;
                case 136: seed = 0x67; break;
                case 137: seed = 0x51; break;
                case 138: seed = 0x5F; break;
                case 139: seed = 0x5B; break;
                case 140: seed = 0xFA; break;
                case 141: seed = 0x0B; break;
                case 142: seed = 0x4B; break;
                case 143: seed = 0xC9; break;
                case 144: seed = 0xF0; break;
                case 145: seed = 0x77; break;
                case 146: seed = 0x22; break;
                case 147: seed = 0x58; break;
                case 148: seed = 0xD1; break;
                case 149: seed = 0x4E; break;
                case 150: seed = 0x99; break;
                case 151: seed = 0x5D; break;
                case 152: seed = 0x48; break;
                case 153: seed = 0x45; break;
                case 154: seed = 0x0A; break;
                case 155: seed = 0xFE; break;
                case 156: seed = 0x75; break;
                case 157: seed = 0xF1; break;
                case 158: seed = 0x2B; break;
                case 159: seed = 0x64; break;
                case 160: seed = 0x4D; break;
                case 161: seed = 0xE5; break;
                case 162: seed = 0x7F; break;
                case 163: seed = 0x17; break;
                case 164: seed = 0x38; break;
                case 165: seed = 0x19; break;
                case 166: seed = 0x27; break;
                case 167: seed = 0x02; break;
                case 168: seed = 0xDD; break;
                case 169: seed = 0x41; break;
                case 170: seed = 0xA7; break;
                case 171: seed = 0x35; break;
                case 172: seed = 0x28; break;
                case 173: seed = 0xB8; break;
                case 174: seed = 0x81; break;
                case 175: seed = 0xA8; break;
                case 176: seed = 0x9A; break;
                case 177: seed = 0xD5; break;
                case 178: seed = 0x44; break;
                case 179: seed = 0xB6; break;
                case 180: seed = 0x9F; break;
                case 181: seed = 0x24; break;
                case 182: seed = 0x2F; break;
                case 183: seed = 0x70; break;
                case 184: seed = 0x2E; break;
                case 185: seed = 0x36; break;
                case 186: seed = 0xB4; break;
                case 187: seed = 0x76; break;
                case 188: seed = 0xB0; break;
                case 189: seed = 0x20; break;
                case 190: seed = 0xDB; break;
                case 191: seed = 0x8C; break;
                case 192: seed = 0x80; break;
                case 193: seed = 0x01; break;
                case 194: seed = 0x42; break;
                case 195: seed = 0xE9; break;
                case 196: seed = 0xCA; break;
                case 197: seed = 0xB3; break;
                case 198: seed = 0x1F; break;
                case 199: seed = 0x74; break;
                case 200: seed = 0x95; break;
                case 201: seed = 0xD6; break;
                case 202: seed = 0xE2; break;
                case 203: seed = 0x13; break;
                case 204: seed = 0x8F; break;
                case 205: seed = 0x68; break;
                case 206: seed = 0x49; break;
                case 207: seed = 0xA6; break;
                case 208: seed = 0xD9; break;
                case 209: seed = 0x61; break;
                case 210: seed = 0x37; break;
                case 211: seed = 0x92; break;
                case 212: seed = 0x32; break;
                case 213: seed = 0x87; break;
                case 214: seed = 0xCE; break;
                case 215: seed = 0x94; break;
                case 216: seed = 0x1B; break;
                case 217: seed = 0xA1; break;
                case 218: seed = 0x0F; break;
                case 219: seed = 0xC3; break;
                case 220: seed = 0xF5; break;
                case 221: seed = 0x93; break;
                case 222: seed = 0xAE; break;
                case 223: seed = 0x6A; break;
                case 224: seed = 0xAF; break;
                case 225: seed = 0x7C; break;
                case 226: seed = 0x25; break;
                case 227: seed = 0xAC; break;
                case 228: seed = 0x08; break;
                case 229: seed = 0x05; break;
                case 230: seed = 0xC8; break;
                case 231: seed = 0x1D; break;
                case 232: seed = 0x40; break;
                case 233: seed = 0x89; break;
                case 234: seed = 0xF6; break;
                case 235: seed = 0x33; break;
                case 236: seed = 0x8D; break;
                case 237: seed = 0x5C; break;
                case 238: seed = 0xE4; break;
                case 239: seed = 0xAD; break;
                case 240: seed = 0x52; break;
                case 241: seed = 0x1E; break;
                case 242: seed = 0x88; break;
                case 243: seed = 0xB5; break;
                case 244: seed = 0x82; break;
                case 245: seed = 0x59; break;
                case 246: seed = 0x55; break;
                case 247: seed = 0x7D; break;
                case 248: seed = 0xE0; break;
                case 249: seed = 0x4C; break;
                case 250: seed = 0x50; break;
                case 251: seed = 0xD4; break;
                case 252: seed = 0x79; break;
                case 253: seed = 0xA4; break;
                case 254: seed = 0xB1; break;
                default: seed = 0x30; break;
            }

            // The low and high bytes of dHash are each reduced by the seed, wrapping into 0..255.
            // For example, dHash -6833 has low byte 79 and high byte 229, so seed 134 gives lo 201
            // and hi 95.
            int lo = (dHash & 0xFF) - seed;
            if (lo < 0) {
                lo += 256;
            }
            int hi = ((dHash & 0xFFFF) >>> 8) - seed;
            if (hi < 0) {
                hi += 256;
            }
            // Even positions use lo and odd positions use hi. After each character is unmasked,
            // its key is rotated right by 3 bits within 8 bits and XORed with the unmasked
            // character, so each character depends on the ones decoded before it.
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ lo);
                    lo = ((lo >>> 3 | lo << 5) ^ chars[position]) & 0xFF;
                } else {
                    chars[position] = (char) (chars[position] ^ hi);
                    hi = ((hi >>> 3 | hi << 5) ^ chars[position]) & 0xFF;
                }
            }

            // The interned result is stored, so repeated lookups return the same String instance.
            CourseDetailPage.decodeCache[index] = new String(chars).intern();
        }

        return CourseDetailPage.decodeCache[index];
    }
}
