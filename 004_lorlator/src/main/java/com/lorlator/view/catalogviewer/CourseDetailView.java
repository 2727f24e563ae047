/*
 * Renders the catalog detail page for one course as HTML. The constructor reads the view options
 * and catalog settings, picks the translated course record once, looks up the user's transcript
 * entry and builds a DefaultCatalogRenderer for the session rows. formatBody calls
 * buildContentLayout, whose add methods each append a labelled row built by buildRow to one Div,
 * then writes wrapper markup, the status line, the buttons, the template link and the logo. Markup
 * literals and bundle keys come from decodeString, which reads a static table filled in the static
 * initializer and caches each decoded entry.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.access.AccessLevel;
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
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.PrerequisiteRenderer;
import com.lorlator.appl.course.SessionQuery;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.SectionItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.SelectableModule;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.allocation.ScreenItem;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.forum.ForumAccess;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.course.CourseDescriptor;
import com.lorlator.dao.appl.catalog.ReplacementDao;
import com.lorlator.appl.listing.CourseData;
import com.lorlator.appl.listing.TrainingLoader;
import com.lorlator.appl.user.User;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.CommentDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.format.Formatter;
import com.lorlator.format.YesNoValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.tx.catalog1.CatalogTextBuilder;
import com.lorlator.tx.catalogviewer.RosterSummary;
import com.lorlator.tx.catalogviewer.CourseRosterStats;
import com.lorlator.tx.comment.CommentTally;
import com.lorlator.util.LocalizedValue;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Values;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlText;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.PageView;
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
import java.util.Collection;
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
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H1;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.UL;

/**
 * Overrides the PageView hooks for heading, title, header scripts, body and caching; everything
 * else is private helpers called from formatBody and buildContentLayout.
 */
public class CourseDetailView extends PageView {
    /**
     * These four constants are filled at the end of the static initializer, after the string table
     * exists, because decodeString reads it.
     */
    private static final String PAGE_ANCHOR_NAME;
    private static final String SPARE_TEXT;
    private static final String RESERVE_TEXT;
    private static final String ATTRIBUTE_ROW_CLASS;
    protected final ContextManager appContext;
    protected final Connection connection;
    protected final ResourceBundle bundle;
    /**
     * Set from the options' managing flag; switches heading mode, which adds the user name to the
     * title, hidden user fields and the user-group row.
     */
    protected boolean showHeading;
    /**
     * Set from the options' embedded flag; when true, addOfferings and addActionsPanel render
     * nothing.
     */
    protected boolean readOnly;
    /**
     * Holds optionsIn.isPublicView(); when true it hides the download link and some availability
     * text, and it is passed to the renderer and into generated URLs.
     */
    private final boolean isPrivateCourse;
    private final boolean showPrice;
    private final boolean isEditing;
    /**
     * The catalog enrollment being shown; several methods cast it to CourseContainer or
     * SectionItem depending on its module.
     */
    protected final Enrollment course;
    private final Course2 courseInstance;
    /**
     * True only when a transcript entry exists and reports the user as enrolled; it decides
     * between the single-language row and the language dropdown.
     */
    private final boolean hasCourseInstance;
    protected final User user;
    protected final CourseTranscriptCache courseLoader;
    protected final CatalogViewOptions options;
    private final AbstractCatalogRenderer renderer;
    private final CourseRosterStats commentService;
    private final boolean hidePeerInfo;
    private final boolean hideForumLink;
    private final boolean showPendingInvitations;
    private final boolean showPricing;
    private final boolean isSingleCourse;
    private final boolean showTranslations;
    /**
     * Maps a group key to enrollments; addEnrollmentLinks renders one list item per key.
     */
    final Multimap<String, Enrollment> groupedCourses;
    /**
     * Translated learning object picked once in the constructor; it supplies the title,
     * description, tags, keywords and locale tag for the whole page.
     */
    private final LearningObject courseRecord;
    protected List<Prerequisite> prerequisites;
    protected String language;
    private final List<PolicyRule> languageBundles;
    private final EnrollmentPolicy languageSelection;
    /**
     * Keyed by session or choice id; a TRUE value makes addStatusBadge add a badge under an ACTIVE
     * session.
     */
    private final Map<String, Boolean> statusMap;
    /**
     * One instance is shared with the renderer, and addSectionsList adds the loaded sessions to it
     * before rendering them.
     */
    private final SlotAllocator cacheStore;
    private final UserSession userSession;
    private final PermittedObjectPool objectPool;
    private final boolean isCompact;
    private final boolean isEmbedded;
    protected Formatter resolver;
    /**
     * Encoded string table filled by the static initializer; decodeString reads one entry per
     * call.
     */
    private static final String[] decodedStrings;
    /**
     * Same size as decodedStrings; a slot stays null until its entry is first decoded, then holds
     * the interned result.
     */
    private static final String[] decodedCache;

    /**
     * Assignment order matters: loadCourse uses this.connection and this.bundle, so both are set
     * first, and resolveCourseTranslation reads options, showTranslations, user, userSession and
     * course, so courseRecord is resolved only after all of them are assigned.
     */
    public CourseDetailView(ContextManager appContextIn, Connection connectionIn, ResourceBundle bundleIn, Enrollment courseIn, boolean showPriceIn, Map<String, String> overrides, User userIn, CourseTranscriptCache courseLoaderIn, CatalogViewOptions optionsIn, CourseRosterStats commentServiceIn, boolean expandContent, boolean showTranslationsIn, boolean editingIn, Formatter resolverIn, Multimap<String, Enrollment> groupedCoursesIn, List<Prerequisite> prerequisitesIn, List<PolicyRule> bundles, EnrollmentPolicy set, Map<String, Boolean> statusMap, Map<String, Integer> indexMap, UserSession session, PermittedObjectPool pool, boolean isCompact, boolean embed) {
        this.appContext = appContextIn;
        this.connection = connectionIn;
        this.bundle = bundleIn;
        this.resolver = resolverIn;
        this.statusMap = statusMap;
        this.showHeading = optionsIn.isManaging();
        this.readOnly = optionsIn.isEmbedded();
        this.isPrivateCourse = optionsIn.isPublicView();
        this.course = courseIn;
        this.isCompact = isCompact;
        this.courseInstance = this.loadCourse(courseLoaderIn, courseIn.getId());
        // Short-circuits on a null entry, so isEnrolled is only called on a loaded entry.
        this.hasCourseInstance = this.courseInstance != null && this.courseInstance.isEnrolled(connectionIn, courseLoaderIn, bundleIn);
        this.showPrice = showPriceIn;
        this.isEditing = editingIn;
        // The enrollment count and seat flag keep their defaults, 0 and false, when the context
        // has no course statistics.
        int count = 0;
        boolean haveCharge = false;
        if (appContextIn.hasCourseStats()) {
            count = commentServiceIn.getEnrollmentCount(courseIn.getId());
            RosterSummary entry = commentServiceIn.getSummary(courseIn.getId(), count);
            // Seats are available only when the count is present, positive and the roster is not
            // closed; for example 3 open seats on an open roster gives true, while 0 seats or a
            // closed roster gives false.
            haveCharge = entry.getAvailableSeats() != null && entry.getAvailableSeats().intValue() > 0 && !entry.isClosed();
        }
        this.objectPool = pool;
        this.cacheStore = new SlotAllocator(connectionIn);
        // The renderer receives the heading and visibility flags, the listing mode, filter and
        // scope, the transcript entry, the seat data and the shared SlotAllocator, so it must be
        // built after those fields are set.
        this.renderer = new DefaultCatalogRenderer(appContextIn, connectionIn, bundleIn, this.showHeading, this.isPrivateCourse, optionsIn.getListingMode(), optionsIn.getListingFilter(), optionsIn.getListingScope(), overrides, userIn, courseLoaderIn, this.courseInstance, this.hasCourseInstance, expandContent, haveCharge, count, resolverIn, statusMap, indexMap, this.cacheStore);
        AppSettings settings = appContextIn.getSettings();
        this.hidePeerInfo = settings.getCatalogSettings().isPeerInfoHidden();
        this.hideForumLink = settings.getCatalogSettings().isForumLinkHidden();
        this.showPendingInvitations = settings.getCatalogSettings().isPendingInvitationShown();
        this.showPricing = settings.getCatalogSettings().isPricingShown();
        // When this setting is on, program modules list choices one by one and the button block in
        // formatBody is always written.
        this.isSingleCourse = this.appContext.getSettings().sessionListing().getValue();
        this.user = userIn;
        this.courseLoader = courseLoaderIn;
        this.options = optionsIn;
        this.commentService = commentServiceIn;
        this.showTranslations = showTranslationsIn;
        this.groupedCourses = groupedCoursesIn;
        this.prerequisites = prerequisitesIn;
        this.languageBundles = bundles;
        this.languageSelection = set;
        this.userSession = session;
        // Passing true lets the options' language id and selected id override the default choice
        // for this course only.
        this.courseRecord = this.resolveCourseTranslation(courseIn, true);
        this.language = Enrollment.loadViewKey(connectionIn);
        this.isEmbedded = embed;
    }

    @Override
    protected boolean isTitled() {
        // The page is titled only in heading mode.
        return this.showHeading;
    }

    @Override
    protected void formatHeading(ViewContext pageContext) {
        // Outside heading mode nothing is written here; the course title appears instead as the H1
        // built by addHeaderSection.
        if (this.showHeading) {
            pageContext.getPageBuffer().append(this.getTitle(pageContext));
        }
    }

    @Override
    protected String getSectionLabel(ViewContext pageContext) {
        return pageContext.getBundle().getString(decodeString(-21907, 23152));
    }

    @Override
    protected String getTitle(ViewContext pageContext) {
        // In heading mode the title is a bundle pattern filled with the user's display name, or
        // with null when there is no user.
        if (this.showHeading) {
            String userName = this.user == null ? null : this.user.getDisplayName();
            return MessageFormat.format(pageContext.getBundle().getString(decodeString(-21918, -11471)), userName);
        }
        return this.getPageTitle();
    }

    private String getPageTitle() {
        // Combines the translated title with the course code and id through the injected
        // Formatter, so title layout is decided there.
        return this.resolver.format(new ChoiceItem(this.courseRecord.getTitle(), this.course.getCode(), this.course.getId()));
    }

    @Override
    protected void formatHTMLHeader(ViewContext pageContext) {
        // The parent header is written first, then three script includes resolved against the
        // bundle and the application info.
        super.formatHTMLHeader(pageContext);
        HtmlBuffer.appendScript(pageContext.getPageBuffer(), decodeString(-21921, 8093), this.bundle, this.appContext.getInfo());
        HtmlBuffer.appendScript(pageContext.getPageBuffer(), decodeString(-21937, -22876), this.bundle, this.appContext.getInfo());
        HtmlBuffer.appendScript(pageContext.getPageBuffer(), decodeString(-21988, 13079), this.bundle, this.appContext.getInfo());
    }

    @Override
    protected void addTooltip(JQuery jq, ViewContext pageContext) {
        jq.ui().justAnotherTooltip().eSign(pageContext);
    }

    private boolean isLoggedIn(ViewContext ctx) {
        // A missing session counts as logged out.
        UserSession session = ctx.getUserSession();
        return session != null && session.isLoggedIn();
    }

    @Override
    protected void formatBody(ViewContext pageContext) {
        StringBuilder sb = pageContext.getPageBuffer();
        // Read before the layout is built; it decides below whether the button block is written.
        Module mode = this.course.getModule();
        // The content Div is appended to the page buffer first, so every following append lands
        // after the course rows.
        this.buildContentLayout(pageContext);
        sb.append(decodeString(-22015, 29940));
        // The status line needs a logged-in user and an enrolled transcript entry; the entry is
        // looked up again here to get its current status.
        if (this.isLoggedIn(pageContext) && this.courseInstance != null && this.hasCourseInstance) {
            this.appendStatusLine(sb, pageContext.getBundle(), this.courseInstance.lookup(this.connection, this.courseLoader, this.bundle), this.showHeading);
        }
        sb.append(decodeString(-21960, 27657));
        // For example, a program module with the session-listing setting off skips the whole
        // button block; any other module writes it.
        if (this.isSingleCourse || !Module.PROGRAM.equals(mode)) {
            Input buttonTop = this.createButton();
            sb.append(decodeString(-21835, 19534));
            HtmlBuffer.beginBlock(sb);
            sb.append("\n");
            sb.append(decodeString(-21841, 132)).append(decodeString(-21825, 16383));
            // Each call builds a new Input, so the two buttons written in this block are separate
            // elements.
            sb.append(this.createButton());
            sb.append(decodeString(-21896, 24130)).append("");
            sb.append(decodeString(-21890, 22132));
            sb.append(decodeString(-22007, -6674) + pageContext.getBaseUrl() + decodeString(-21976, 26496));
            sb.append(decodeString(-21825, 16383));
            if (this.showTranslations) {
                buttonTop.setOnClick(decodeString(-21997, 24209));
            }
            buttonTop.setAttributeQuoteChar('\'');
            sb.append(this.createButton());
            sb.append(decodeString(-21896, 24130)).append(decodeString(-21901, -7840));
            HtmlBuffer.endBlock(sb);
            sb.append("\n");
            sb.append(decodeString(-21847, -32520));
        }
        sb.append(decodeString(-22006, -28884));
        // Writes nothing when the options have no template name.
        this.appendBaseUrlLink(pageContext, sb, this.options.getTemplateName());
        this.appendLogo(sb, this.appContext.getSkin().getImagePath());
        sb.append(decodeString(-21847, -32520));
        sb.append(decodeString(-21840, -17436));
        sb.append(decodeString(-21980, 5385));
    }

    /**
     * The order of the add calls is the order of the rows on the page. The header area holds an
     * image cell, a title cell and a spacer; the photo, heading, delivery method, action panel and
     * thumbnail are then placed inside those cells, and the remaining rows go into the outer Div.
     */
    protected void buildContentLayout(ViewContext pageContext) {
        Div contentLayout = new Div();
        contentLayout.setClass(decodeString(-21948, -5206));
        contentLayout.addElement(new A().setName(decodeString(-21855, 8171)));
        Div layoutContainer = new Div();
        layoutContainer.setClass(decodeString(-22005, 19423));
        this.addLanguageSelector(layoutContainer);
        contentLayout.addElement(layoutContainer);
        Div courseImage = new Div();
        courseImage.setClass(decodeString(-21973, 8126));
        layoutContainer.addElement(courseImage);
        Div leftTitle = new Div();
        leftTitle.setClass(decodeString(-21851, -10727));
        layoutContainer.addElement(leftTitle);
        layoutContainer.addElement(this.createSpacer());
        this.addPhoto(courseImage);
        this.addHeaderSection(leftTitle);
        this.addDeliveryMethod(leftTitle);
        this.addActionsPanel(pageContext, leftTitle);
        this.addThumbnail(leftTitle);
        this.addDeliveryType(contentLayout);
        this.addLevelInfo(contentLayout);
        this.addLanguageList(contentLayout);
        // Enrolled users see only the language of their entry from addLanguageList, so the
        // selectable dropdown is added only when there is no enrolled entry.
        if (!this.hasCourseInstance) {
            this.addLanguageDropdown(contentLayout);
        }
        this.addDescription(contentLayout);
        this.addPriceInfo(pageContext, contentLayout);
        this.addKeywords(contentLayout);
        this.addPrerequisites(pageContext, contentLayout);
        this.addSessionSchedule(contentLayout);
        this.addCategories(contentLayout);
        this.addLinkInfo(contentLayout);
        this.addWikiLink(pageContext, contentLayout);
        this.addAuthorInfo(pageContext, contentLayout);
        this.addDynamicAttributes(pageContext, contentLayout);
        this.addLearnerAttributes(contentLayout);
        this.addEnrollmentLinks(pageContext, contentLayout, this.groupedCourses);
        this.addRelatedCourses(pageContext, contentLayout);
        this.addDetailFields(pageContext, contentLayout);
        this.addUserGroups(pageContext, contentLayout);
        this.addCommentsLink(pageContext, contentLayout);
        // Offerings come last and may be skipped entirely when the view is read-only or the module
        // is not selectable.
        this.addOfferings(pageContext, contentLayout);
        pageContext.getPageBuffer().append(contentLayout);
    }

    private void addCommentsLink(ViewContext pageContext, Div contentLayout) {
        // Nothing is added unless the course has enrollment help; the link carries the course id
        // and the heading flag as text.
        if (this.course.hasEnrollmentHelp()) {
            A a;
            a = new A(pageContext.getBaseUrl() + decodeString(-21873, 13510) + this.course.getId() + decodeString(-21845, 25142) + Values.booleanToText(this.showHeading));
            a.addElement(this.bundle.getString(decodeString(-21859, 20091)));
            // The row label is empty, so buildRow adds no label suffix; the row text is the link
            // followed by the rendered help icon markup.
            contentLayout.addElement(this.buildRow(decodeString(-21964, -301), "", a + decodeString(-21866, -8333) + this.buildHelpIcon().generate()));
        }
    }

    private MessageBox buildHelpIcon() {
        // A question-mark MessageBox whose content is the localized help text.
        Span helpText = new Span();
        helpText.addElement(this.bundle.getString(decodeString(-21884, -25526)));
        MessageBox comment = new MessageBox(decodeString(-21999, 4604), IconType.QUESTION.getIconClass());
        comment.setContent(helpText);
        return comment;
    }

    private Course2 loadCourse(CourseTranscriptCache courseLoader, String courseId) {
        Course2 course = null;
        // Returns null when no loader is given, which leaves hasCourseInstance false and hides the
        // status line.
        if (courseLoader != null) {
            course = courseLoader.lookupEntry(this.connection, courseId, this.bundle);
        }
        return course;
    }

    private void addStatusBadge(String translationId, ElementContainer content, ViewContext pageContext, EnrollmentStatus status) {
        // Badges are shown only for ACTIVE sessions; a null status also returns here.
        if (status != EnrollmentStatus.ACTIVE) {
            return;
        }
        Boolean result = this.statusMap.get(translationId);
        // A missing map entry counts as false, so only ids explicitly mapped to TRUE get a badge.
        if (result != null && result.booleanValue()) {
            Div badge = new Div();
            badge.addElement(pageContext.getBundle().getString(decodeString(-21882, 6428)));
            badge.setClass(decodeString(-21831, -24748));
            content.addElement(badge);
        }
    }

    /**
     * Shows the choices of a program module. An empty list gives a message row; in session-listing
     * mode it shows either the one choice matching the selected id or all choices; otherwise it
     * shows a selector form when there is more than one choice, followed by the availability graph
     * of the default or first choice.
     */
    private void addVariantSection(ViewContext pageContext, Div contentLayout, boolean isViewEnrolledContent, boolean isIncludeAssessments) {
        Collection<EnrollmentStatus> filters = new ArrayList<>();
        // By default only choices without these statuses are asked for; the setting adds pending
        // and invitation choices to the filter.
        if (this.showPendingInvitations) {
            filters.add(EnrollmentStatus.PENDING);
            filters.add(EnrollmentStatus.INVITATION);
        }
        // Callers reach this method only for program modules, which must be CourseContainer
        // instances or the cast fails.
        CourseContainer ofs = (CourseContainer) this.course;
        List<String> history = ofs.getChoiceIds(this.connection, filters, this.user, this.courseRecord);
        ElementContainer leftSideCell = new ElementContainer();
        // With no choices a single message row is written and the method returns before any
        // rendering.
        if (history.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append(decodeString(-22004, -18087)).append(this.bundle.getString(decodeString(-21895, -25020))).append(decodeString(-21874, -8559));
            leftSideCell.addElement(builder.toString());
            contentLayout.addElement(this.buildRow(decodeString(-21972, -13547), this.bundle.getString(decodeString(-21936, 20210)), leftSideCell.toString()));
            return;
        }
        if (this.isSingleCourse) {
            if (!this.isPrivateCourse) {
                Div divSpace = this.createSpacer();
                // The message key depends on whether enrollment is open or heading mode is on;
                // either key is used when the view is not marked public.
                divSpace.addElement(this.bundle.getString(!ofs.isOpenEnrollment() && !this.showHeading ? decodeString(-21826, 32125) : decodeString(-21969, 13870)));
                contentLayout.addElement(divSpace);
            }
            // pick the first offering id contained in the requested selection
            String itemId = this.options.getSelectedId();
            for (int historyIndex = 0; historyIndex < history.size(); ++historyIndex) {
                String hist = history.get(historyIndex);
                // For example, a selected id of "A12" with choices ["A1","B2"] matches "A1" on the
                // first pass, because the test is a substring check.
                if (itemId.contains(hist)) {
                    itemId = hist;
                    break;
                }
                // When the last choice also fails to match, the id is cleared; for example "X"
                // against ["A","B"] ends as "", which makes the code below render every choice.
                if (historyIndex == history.size() - 1) {
                    itemId = "";
                }
            }
            if (StringUtils.isNotBlank(itemId)) {
                // Only the matched choice is rendered, using the plain availability view.
                this.appendElement(leftSideCell, this.renderer.createAvailability(pageContext, ofs, this.hasCourseInstance, ofs.getSession(itemId), null, null));
            } else {
                boolean counter = false;
                // One ScreenItem is built and shared by every graph row in the loop.
                ScreenItem loader = ScreenItem.fromConnection(this.connection);
                for (String hist : history) {
                    Element rowElement = this.renderer.createAvailabilityInGraph(pageContext, ofs, this.hasCourseInstance, ofs.getSession(hist), null, isViewEnrolledContent, isIncludeAssessments, null, loader);
                    // A spacer and rule go between rows only: never before the first row, and
                    // never before a row whose markup is blank.
                    if (counter && StringUtils.isNotBlank(rowElement.toString())) {
                        leftSideCell.addElement(this.createSpacer());
                        leftSideCell.addElement(new HR());
                    }
                    this.appendElement(leftSideCell, rowElement);
                    counter = true;
                    CourseSession session = ofs.getSession(hist);
                    this.addStatusBadge(hist, leftSideCell, pageContext, session != null ? session.getStatus() : null);
                }
            }
            contentLayout.addElement(this.buildRow(decodeString(-21972, -13547), this.bundle.getString(decodeString(-21936, 20210)), leftSideCell.toString()));
            return;
        }
        // The options' default id wins; when it is null the first choice is used.
        String entry = StringUtils.defaultString(this.options.getDefaultId(), history.get(0));
        ArrayList<Option> selections = new ArrayList<Option>();
        for (String hist : history) {
            // The option whose value equals the chosen id is preselected, so the selector shows
            // the choice rendered below it.
            Option check = new Option().setSelected(entry.equals(hist)).setValue(hist);
            check.addElement(this.bundle.getString(decodeString(-21944, 2249)) + decodeString(-21924, -2326) + hist + "");
            selections.add(check);
        }
        String url = pageContext.getBaseUrl();
        // With a single choice there is nothing to switch to, so the selector form is left out and
        // only the graph is shown.
        if (history.size() > 1) {
            StringBuilder builder = new StringBuilder();
            builder.append(decodeString(-21888, -13009));
            builder.append(url);
            builder.append(decodeString(-21909, -31625));
            SelectField selectField = new SelectField(decodeString(-22009, -29581), this.bundle.getString(decodeString(-21917, -6555)), decodeString(-22009, -29581), selections, pageContext.getLocale());
            builder.append(selectField.getLabelHtml()).append(" ").append(selectField.getSelectHtml());
            // The selector posts back to the base URL with a fixed action field and the course id,
            // so the page reloads with the new choice.
            builder.append(FormFields.hiddenField(decodeString(-21983, 468), decodeString(-21912, 20236)));
            builder.append(FormFields.hiddenField(decodeString(-21985, 20227), this.options.getCourseId()));
            Input okButton = FormFields.submitButton(decodeString(-21868, 24000), this.bundle.getString(decodeString(-21943, 27960)));
            okButton.setOnClick(decodeString(-21965, 17579));
            builder.append(okButton).append(new HR());
            builder.append(decodeString(-21830, -4697));
            leftSideCell.addElement(builder.toString());
        }
        // Only the chosen choice gets the graph; no ScreenItem is passed on this path.
        this.appendElement(leftSideCell, this.renderer.createAvailabilityInGraph(pageContext, ofs, this.hasCourseInstance, ofs.getSession(entry), null, isViewEnrolledContent, isIncludeAssessments, null, null));
        contentLayout.addElement(this.buildRow(decodeString(-21972, -13547), this.bundle.getString(decodeString(-21936, 20210)), leftSideCell.toString()));
    }

    protected void appendElement(ElementContainer container, Element renderedElement) {
        // Renderers may return null; such rows are skipped rather than added as empty elements.
        if (renderedElement != null) {
            container.addElement(renderedElement);
        }
    }

    /**
     * Lists the sessions of a non-program course. It loads the sessions through a SessionQuery
     * bound to the current context, user, record and shared SlotAllocator, orders them, then
     * renders either the selected session or every session with separators and badges; with no
     * sessions it writes a message row.
     */
    private void addSectionsList(ViewContext pageContext, Div contentLayout, boolean isViewEnrolledContent) {
        ElementContainer leftSideCell = new ElementContainer();
        String entry = this.options.getSelectedId();
        String language = this.options.getLanguageId();
        List<CourseSession> history = this.course.getSessions(new SessionQuery(ContextManager.current(), Optional.fromNullable(this.user), this.connection, this.courseRecord, this.cacheStore, true));
        // With no language in the options, the locale tag of the translated record is passed to
        // the renderer.
        if (StringUtils.isBlank(language)) {
            language = this.courseRecord.getLocaleTag();
        }
        if (!history.isEmpty()) {
            // Sessions flagged to display last are moved to the end before any rendering.
            history = CourseDetailView.orderTranslations(history);
            if (StringUtils.isNotBlank(entry)) {
                // May return null when no session has the selected id; that null is passed to the
                // renderer as is.
                CourseSession enrollment = this.findTranslation(entry, history);
                this.appendElement(leftSideCell, this.renderer.renderSession(pageContext, this.course, this.hasCourseInstance, enrollment, language, isViewEnrolledContent, null));
            } else {
                boolean counter = false;
                // The renderer holds this same SlotAllocator from the constructor, so the sessions
                // are added before any row is rendered.
                this.cacheStore.addSessions(history);
                TrainingLoader client = new TrainingLoader(this.connection, history);
                // Grouped data for all listed sessions is loaded in one pass, then looked up by
                // session id for each row below.
                client.loadAll().loadFor(this.appContext).loadByKey(this.course.getId());
                Map<String, CourseData> cells = client.getGroups();
                for (CourseSession hist : history) {
                    Element rowElement = this.renderer.renderSession(pageContext, this.course, this.hasCourseInstance, hist, language, isViewEnrolledContent, cells.get(hist.getId()));
                    if (counter && StringUtils.isNotBlank(rowElement.toString())) {
                        leftSideCell.addElement(this.createSpacer());
                        leftSideCell.addElement(new HR());
                    }
                    this.appendElement(leftSideCell, rowElement);
                    counter = true;
                    this.addStatusBadge(hist.getId(), leftSideCell, pageContext, hist.getStatus());
                }
            }
            contentLayout.addElement(this.buildRow(decodeString(-21972, -13547), this.bundle.getString(decodeString(-21936, 20210)), leftSideCell.toString()));
            return;
        }
        // The empty-list message key depends on the hidePeerInfo setting; the text is wrapped in
        // the same markup pieces used for the other empty messages.
        leftSideCell.addElement(decodeString(-21910, -2740)).addElement(this.bundle.getString(this.hidePeerInfo ? decodeString(-21932, 277) : decodeString(-21903, 5386))).addElement(decodeString(-21874, -8559));
        contentLayout.addElement(this.buildRow(decodeString(-21972, -13547), this.bundle.getString(decodeString(-21936, 20210)), leftSideCell.toString()));
    }

    /**
     * Stable partition: sessions keep their relative order, and those flagged to display last move
     * to the end. For example [a(last), b, c(last), d] becomes [b, d, a, c]. The result is an
     * immutable copy, so callers cannot reorder it.
     */
    protected static List<CourseSession> orderTranslations(List<CourseSession> enrolledSessions) {
        List<CourseSession> history = new ArrayList<CourseSession>();
        List<CourseSession> filtered = new ArrayList<CourseSession>();
        for (CourseSession enrollment : enrolledSessions) {
            if (enrollment.isDisplayedLast()) {
                filtered.add(enrollment);
            } else {
                history.add(enrollment);
            }
        }
        return ImmutableList.copyOf(Iterables.concat(history, filtered));
    }

    private CourseSession findTranslation(String courseId, List<CourseSession> history) {
        // Returns the first session with an equal id, or null when none matches.
        for (CourseSession enrollment : history) {
            if (courseId.equals(enrollment.getId())) {
                return enrollment;
            }
        }
        return null;
    }

    protected void addAnchorAndSections(ViewContext pageContext, Div contentLayout, boolean isViewEnrolledContent, boolean isIncludeAssessments) {
        // The named anchor is written before the session rows so links can jump to this section.
        contentLayout.addElement(new A().setName(decodeString(-21914, 2435)));
        // Program modules list choices through addVariantSection; every other module lists
        // sessions.
        if (Module.PROGRAM.equals(this.course.getModule())) {
            this.addVariantSection(pageContext, contentLayout, isViewEnrolledContent, isIncludeAssessments);
            return;
        }
        this.addSectionsList(pageContext, contentLayout, isViewEnrolledContent);
    }

    protected void addOfferings(ViewContext pageContext, Div contentLayout) {
        // Only selectable modules show offerings, and never in the read-only view; enrolled
        // content is shown and assessments are not.
        if (!this.readOnly && this.course.getModule() instanceof SelectableModule) {
            this.addAnchorAndSections(pageContext, contentLayout, true, false);
        }
    }

    private void addUserGroups(ViewContext pageContext, Div contentLayout) {
        // Written only in heading mode; it lists the session's managed users.
        if (this.showHeading) {
            ArrayList<String> groups = new ArrayList<String>();
            for (String groupId : pageContext.getUserSession().getManagedUserIds()) {
                // Each id costs one user load on the shared connection, so the query count grows
                // with the number of managed users.
                User group = User.load(this.appContext, this.connection, groupId);
                groups.add(group.getPersonName().format(true, false));
            }
            contentLayout.addElement(this.buildRow(decodeString(-21950, 26052), this.bundle.getString(decodeString(-21933, 24955)), this.buildList(groups.toArray(new String[0])).toString()));
        }
    }

    /**
     * Adds the source, provider, type, edition and due-date rows for section-type modules; other
     * modules get nothing. The showEmptyModuleFields setting makes the rows appear even when their
     * values are blank.
     */
    private void addDetailFields(ViewContext pageContext, Div contentLayout) {
        String courseTypeLabel;
        Module mode = this.course.getModule();
        if (mode.isSectionType()) {
            // Section-type modules are SectionItem instances, which carry the source, provider,
            // location, edition and due date.
            SectionItem detailCourse = (SectionItem) this.course;
            boolean viewPerm = this.appContext.getSettings().showEmptyModuleFields.getValue();
            if (viewPerm || StringUtils.isNotBlank(detailCourse.getSource())) {
                contentLayout.addElement(this.buildRow(decodeString(-21962, 19520), this.bundle.getString(decodeString(-22011, 23014)), detailCourse.getSource()));
            }
            if (viewPerm || StringUtils.isNotBlank(detailCourse.getProvider())) {
                contentLayout.addElement(this.buildRow(decodeString(-21889, 19827), this.bundle.getString(decodeString(-21961, -10154)), detailCourse.getProvider()));
            }
            if (Module.WEB_LINK.equals(mode)) {
                courseTypeLabel = this.bundle.getString(decodeString(-21833, -21156));
            } else if (Module.VIDEO.equals(mode)) {
                courseTypeLabel = this.bundle.getString(decodeString(-22016, -27880));
            } else if (Module.DOCUMENT.equals(mode)) {
                courseTypeLabel = this.bundle.getString(decodeString(-21837, -4166));
            } else if (Module.AUDIO.equals(mode)) {
                courseTypeLabel = this.bundle.getString(decodeString(-21881, -2949));
            } else {
                // Module types other than the four listed get no type label.
                courseTypeLabel = "";
            }
            // For example, a REFERENCE module has a blank label, so its type row is skipped; a
            // VIDEO module always gets one. Exams use a different row label.
            if (!Module.REFERENCE.equals(mode) || StringUtils.isNotBlank(courseTypeLabel)) {
                contentLayout.addElement(this.buildRow(decodeString(-22002, -3292), Module.EXAM.equals(mode) ? this.bundle.getString(decodeString(-21942, 28603)) : this.bundle.getString(decodeString(-21894, 5831)), courseTypeLabel + decodeString(-21897, 15527) + detailCourse.getLocation()));
            }
            // The edition row needs a value or the show-empty setting, and is left out for blank
            // REFERENCE editions and for exams; a REFERENCE item with the setting on but no
            // edition shows nothing.
            if (viewPerm || StringUtils.isNotBlank(detailCourse.getEdition())) {
                if (!Module.REFERENCE.equals(mode) || StringUtils.isNotBlank(detailCourse.getEdition())) {
                    if (!Module.EXAM.equals(mode)) {
                        contentLayout.addElement(this.buildRow(decodeString(-21843, 31646), this.bundle.getString(decodeString(-21861, 19869)), detailCourse.getEdition()));
                    }
                }
            }
            // Only exams show a due date, and only when one is set.
            if (Module.EXAM.equals(mode) && detailCourse.getDueDate() != null) {
                contentLayout.addElement(this.buildRow(decodeString(-21920, 23678), this.bundle.getString(decodeString(-21991, -29594)), EKPDate.showDate(detailCourse.getDueDate(), pageContext.getLocale(), pageContext.calendarFactory())));
            }
        }
    }

    private void addLearnerAttributes(Div contentLayout) {
        // Catalog entries are fetched for the record's language code; the array below keeps one
        // slot per entry.
        List<CatalogEntry> catalog = this.course.getCatalogEntries(this.courseRecord.getLanguageCode(), true);
        if (!catalog.isEmpty()) {
            String[] values = new String[catalog.size()];
            boolean staticOnly = false;
            // One map is shared across all loadPath calls in this loop.
            HashMap resultMap = new HashMap<>();
            for (int i = 0; i < catalog.size(); ++i) {
                CatalogEntry item = catalog.get(i);
                // Entries hidden from learners leave their slot null; buildList drops null slots,
                // so the list has only visible entries.
                if (item.isVisible() && item.isVisibleTo(CatalogAttribute.LEARNER, null)) {
                    item.loadPath(this.connection, resultMap);
                    values[i] = item.format(this.bundle, this.appContext.getSettings().fullCatalogPath.getValue());
                    staticOnly = true;
                }
            }
            // The row appears only if at least one entry was visible.
            if (staticOnly) {
                contentLayout.addElement(this.buildRow(decodeString(-21905, -25025), this.bundle.getString(decodeString(-21834, 3590)), this.buildList(values).toString()));
            }
        }
    }

    /**
     * Renders one list item per group key. Each item joins that group's enrollments: viewable ones
     * become links carrying the action, option-state, course id and locale parameters, and the
     * rest become plain escaped titles.
     */
    private void addEnrollmentLinks(ViewContext pageContext, Div contentLayout, Multimap<String, Enrollment> groupedCourses) {
        if (!groupedCourses.isEmpty()) {
            String[] courseNamesMap = new String[groupedCourses.keySet().size()];
            ActionState optionSelection = new ActionState(this.showPrice, pageContext);
            // The option state keeps the showPrice flag and the page context, and shows everything
            // in embedded mode.
            optionSelection.setShowAll(this.isEmbedded);
            int courseIdx = 0;
            for (String funCourseId : groupedCourses.keySet()) {
                ArrayList<String> courseLinks = new ArrayList<String>();
                for (Enrollment sellCourse : groupedCourses.get(funCourseId)) {
                    // Passing false keeps the page's language override away from these other
                    // courses, so each uses the user's default bundle.
                    LearningObject textCourse = this.resolveCourseTranslation(sellCourse, false);
                    if (sellCourse.isViewable()) {
                        ArrayList<NameValuePair> paramMap = new ArrayList<NameValuePair>();
                        paramMap.add(new NameValuePair(decodeString(-21983, 468), decodeString(-21912, 20236)));
                        paramMap.add(optionSelection.toParameter());
                        paramMap.add(new NameValuePair(decodeString(-21985, 20227), sellCourse.getId()));
                        paramMap.add(new NameValuePair(decodeString(-22001, -22113), textCourse.getLocaleTag()));
                        A element = new A(new UrlBuilder(pageContext.getBaseUrl(), paramMap).toString());
                        // In direct-link mode the anchor navigates by its URL; otherwise a click
                        // script is attached that receives the title as an escaped script literal.
                        if (optionSelection.isDirectLink()) {
                            element.setHref(element.getAttribute(HTML.Attribute.HREF.toString()));
                        } else {
                            element.setOnClick(decodeString(-21842, -29520) + scriptLiteral(textCourse.getTitle()) + decodeString(-21925, -5278));
                        }
                        element.addElement(HtmlText.escape(textCourse.getTitle()));
                        courseLinks.add(element.toString());
                    } else {
                        Div courseName = new Div();
                        courseName.addElement(HtmlText.escape(textCourse.getTitle()));
                        courseLinks.add(courseName.toString());
                    }
                }
                courseNamesMap[courseIdx++] = StringUtils.join(courseLinks, decodeString(-21867, -7238));
            }
            // The row label is the info-icon markup from buildInfoIcon rather than plain text.
            contentLayout.addElement(this.buildRow(decodeString(-21905, -25025), this.buildInfoIcon(), this.buildList(courseNamesMap).toString()));
        }
    }

    private static String scriptLiteral(String value) {
        // Escapes for JavaScript first, then for HTML, because the value ends up inside a script
        // string inside an HTML attribute; the inner context must be escaped first so that, for
        // example, a quote becomes a backslash escape before any HTML entity encoding.
        return HtmlText.escape(StringEscapeUtils.escapeEcmaScript(value));
    }

    private String buildInfoIcon() {
        // The icon carries a tooltip title and is returned as HTML after a localized label.
        org.apache.ecs.html.I icon = new org.apache.ecs.html.I();
        icon.setClass(decodeString(-21957, -16345));
        icon.setTitle(this.bundle.getString(decodeString(-21963, 17524)));
        Span linkWrapper = new Span();
        linkWrapper.addElement(this.bundle.getString(decodeString(-21947, -3098)));
        linkWrapper.addElement(icon);
        return linkWrapper.toString();
    }

    private void addDynamicAttributes(ViewContext pageContext, Div contentLayout) {
        // Module-scope definitions are loaded first, then narrowed to those the current context
        // and assignment may see.
        AttributeDefinition attributes = this.appContext.getCatalogRegistry().getAttributeDefinition(AttributeScope.MODULE, this.connection, false);
        for (DynamicAttribute attribute : AttributeLoader.filterVisible(this.connection, ContextManager.current(), pageContext.assignmentOrNull(), attributes.getAttributes(pageContext.getLocale()), AttributeScope.MODULE)) {
            String value;
            // Only attributes assigned to the course-description area become rows here.
            if (!attribute.getDisplayAreaSet().contains(AttributeGroup.CATALOG_COURSE_DESCRIPTION)) continue;
            String key = attribute.getAttributeId();
            String name = attribute.localize(pageContext.getLocale());
            // Blank values are skipped, so unset attributes never produce a row.
            if (StringUtils.isBlank(value = this.course.getAttributeValue(key))) continue;
            if (attribute.getType() == AttributeType.DROP_DOWN && !attribute.getChoices().isEmpty()) {
                if ("".equals(value)) continue;
                // Drop-down values are stored choice keys and are shown as the localized choice
                // label.
                value = attribute.getChoice(value).localize(pageContext.getLocale());
                contentLayout.addElement(this.buildRow(decodeString(-21905, -25025), name, value));
                continue;
            }
            if (attribute.getType() == AttributeType.CHECKBOX) {
                // Checkbox values are replaced by a localized bundle string instead of the raw
                // value.
                value = this.bundle.getString("".equals(value) ? decodeString(-22012, 1908) : decodeString(-21981, -3605));
                contentLayout.addElement(this.buildRow(decodeString(-21905, -25025), name, value));
                continue;
            }
            if (attribute.getType() == AttributeType.DATE) {
                value = this.formatDate(value, pageContext.getLocale());
                contentLayout.addElement(this.buildRow(decodeString(-21905, -25025), name, value));
                continue;
            }
            // Plain values are HTML-escaped here; the drop-down, checkbox and date branches pass
            // their own text.
            contentLayout.addElement(this.buildRow(decodeString(-21905, -25025), name, HtmlText.escape(value)));
        }
    }

    /**
     * Dates are stored as epoch-millisecond strings; for example "86400000" is one day after the
     * epoch. Null or empty input gives "", and input that is not a number makes Long.parseLong
     * throw NumberFormatException.
     */
    private String formatDate(String date, Locale locale) {
        String result = "";
        if (date != null && date.length() > 0) {
            Calendar busterCal = Calendar.getInstance();
            busterCal.setTimeInMillis(Long.parseLong(date));
            Timestamp busterDate = EKPDate.toTimestamp(busterCal.getTime());
            if (busterDate != null) {
                result = EKPDate.showFixedDate(busterDate, locale, false);
            }
        }
        return result;
    }

    /**
     * For priced modules this lists quantity-based prices. When pricing is shown and a fixed
     * schedule exists, that schedule is listed and the method returns; otherwise the injected
     * policy rules are listed under the policy description. Unpriced modules get no rows.
     */
    private void addSessionSchedule(Div contentLayout) {
        if (this.course.getModule().isPriced()) {
            if (this.showPricing) {
                List<FixedPriceSchedule> schedule = FixedPriceSchedule.findByCourse(this.connection, this.course.getId());
                if (!schedule.isEmpty()) {
                    contentLayout.addElement(this.buildRow(decodeString(-21968, 9898), this.bundle.getString(decodeString(-21954, 21953)), ""));
                    String[] priceSchedule = new String[schedule.size()];
                    for (int index = 0; index < schedule.size(); ++index) {
                        // Each line joins a localized quantity text, formatted as an integer in
                        // the bundle locale, with the amount in the configured currency.
                        String enrollByPart = MessageFormat.format(this.bundle.getString(decodeString(-21922, -13436)), NumberFormat.getIntegerInstance(this.bundle.getLocale()).format(schedule.get(index).getQuantity()));
                        String pricePart = new LocalizedValue(schedule.get(index).getAmount(), new Catalog(this.appContext.getSettings().currency().getValue())).format(this.bundle.getLocale());
                        NumberFormat.getNumberInstance(this.bundle.getLocale()).format(schedule.get(index).getAmount());
                        priceSchedule[index] = enrollByPart + decodeString(-21846, -29741) + pricePart;
                    }
                    contentLayout.addElement(this.buildRow(decodeString(-21994, -27849), "", this.bundle.getString(decodeString(-21869, 8416)) + this.buildList(priceSchedule)));
                    return;
                }
            }
            // This is reached when pricing is hidden or no fixed schedule exists.
            if (!this.languageBundles.isEmpty()) {
                String[] enrollmentRows = new String[this.languageBundles.size()];
                contentLayout.addElement(this.buildRow(decodeString(-21968, 9898), this.bundle.getString(decodeString(-21954, 21953)), this.languageSelection.getDescription()));
                for (int index = 0; index < this.languageBundles.size(); ++index) {
                    String enrollByPart = MessageFormat.format(this.bundle.getString(decodeString(-21922, -13436)), NumberFormat.getIntegerInstance(this.bundle.getLocale()).format(this.languageBundles.get(index).getQuantity()));
                    // Prices here use a plain number format in the bundle locale, not the currency
                    // formatting used for the fixed schedule.
                    String tuitionPart = MessageFormat.format(this.bundle.getString(decodeString(-21970, -3362)), NumberFormat.getNumberInstance(this.bundle.getLocale()).format(this.languageBundles.get(index).getPrice()));
                    if (enrollByPart == null) {
                        enrollByPart = decodeString(-21849, -32125);
                    }
                    if (tuitionPart == null) {
                        tuitionPart = decodeString(-21849, -32125);
                    }
                    enrollmentRows[index] = enrollByPart + decodeString(-21846, -29741) + tuitionPart;
                }
                contentLayout.addElement(this.buildRow(decodeString(-21994, -27849), "", this.bundle.getString(decodeString(-21953, 8384)) + this.buildList(enrollmentRows)));
                return;
            }
        }
    }

    private void addWikiLink(ViewContext pageContext, Div contentLayout) {
        // Nothing is shown without the wiki menu right, or when the wiki is open only to enrolled
        // users.
        if (!pageContext.getUserSession().getPermissions().isGranted(Permissions.AccessRight.WIKI_MENU) || WikiAccessMode.ENROLLED_USERS_ONLY == this.course.getWikiAccessMode()) {
            return;
        }
        boolean editWiki = this.appContext.getSettings().showEmptyRows().getValue();
        WikiLinkBuilder wlb = new WikiLinkBuilder(this.appContext.getSettings(), this.bundle);
        String coursePrefix = wlb.resolvePage(this.course);
        // A row appears when a wiki page resolves for the course, or empty when the
        // show-empty-rows setting is on.
        if (!Strings.isNullOrEmpty(coursePrefix) || editWiki) {
            String wikiLinkLabel = "";
            if (coursePrefix != null) {
                // With no resolved page the row text stays "".
                wikiLinkLabel = wlb.buildUrl(coursePrefix, null);
            }
            contentLayout.addElement(this.buildRow(decodeString(-21974, 19019), this.bundle.getString(decodeString(-21900, -11140)), wikiLinkLabel));
        }
    }

    private void addAuthorInfo(ViewContext pageContext, Div contentLayout) {
        AppSettings context = this.appContext.getSettings();
        // The text shown in this row comes from the record's course code.
        String author = this.courseRecord.getCourseCode();
        boolean editContent = context.showEmptyRows().getValue();
        boolean viewAuthor = context.htmlContent().getValue();
        boolean show = editContent || StringUtils.isNotBlank(author);
        if (show) {
            Div moreInfo = new Div();
            String authorDisplay = StringUtils.isBlank(author) ? "" : author;
            String filteredAuthor = this.appContext.getTextFilter().filter(authorDisplay);
            // With the HTML-content setting on, the text-filtered value is inserted as markup;
            // otherwise the raw text is escaped.
            moreInfo.addElement(this.buildRow(decodeString(-21926, 1216), this.bundle.getString(decodeString(-21927, 10695)), viewAuthor ? filteredAuthor : HtmlText.escape(authorDisplay)));
            contentLayout.addElement(moreInfo);
        }
    }

    private void addLinkInfo(Div contentLayout) {
        boolean editContent = this.appContext.getSettings().showEmptyRows().getValue();
        // The summary goes through FormFields.formatText; the row also appears empty when empty
        // rows are shown.
        if (StringUtils.isNotBlank(this.course.getSummary()) || editContent) {
            contentLayout.addElement(this.buildRow(decodeString(-22000, 31793), this.bundle.getString(decodeString(-21945, 19550)), FormFields.formatText(this.course.getSummary())));
        }
    }

    private void addCategories(Div contentLayout) {
        boolean editContent = this.appContext.getSettings().showEmptyRows().getValue();
        List<String> categories = this.courseRecord.getTags();
        // Tags are shown only for modules that support them, and only when there are some or empty
        // rows are shown.
        if (this.course.getModule().hasTags() && (!categories.isEmpty() || editContent)) {
            String[] catArray = categories.toArray(new String[0]);
            contentLayout.addElement(this.buildRow(decodeString(-21941, -19030), this.bundle.getString(decodeString(-21915, 8230)), this.buildList(catArray).toString()));
        }
    }

    protected void addPrerequisites(ViewContext pageContext, Div contentLayout) {
        boolean editcourse = this.appContext.getSettings().showEmptyRows().getValue();
        // The row appears when prerequisites exist or empty rows are shown; the list is sorted and
        // de-duplicated before rendering.
        if (CollectionUtils.isNotEmpty(this.prerequisites) || editcourse) {
            StringBuilder sb = new StringBuilder();
            sb.append(PrerequisiteRenderer.render(pageContext, Prerequisite.sortAndDistinctPrerequisites(this.prerequisites, false)));
            contentLayout.addElement(this.buildRow(decodeString(-21911, -16988), this.bundle.getString(decodeString(-21940, -12985)), sb.toString()));
        }
    }

    /**
     * Picks which language bundle of an enrollment to show. With applyOverride the options'
     * language id wins, then, when translations are shown, the learning object for the selected
     * id. Otherwise the user's preferred bundle is resolved, using the session user when logged
     * out and this.user when logged in. The constructor calls this, so every field read here must
     * be set before that call.
     */
    protected LearningObject resolveCourseTranslation(Enrollment current, boolean applyOverride) {
        LearningObject translation = null;
        if (applyOverride && this.options.getLanguageId() != null) {
            // An id with no matching bundle gives null, which falls through to the next rule.
            translation = current.findLanguageBundle(this.options.getLanguageId()).orNull();
        }
        if (this.showTranslations && applyOverride && translation == null) {
            translation = this.course.getLearningObject(this.user, this.options.getSelectedId(), this.connection);
        }
        if (translation == null) {
            // Logged-out visitors are matched against the session's user rather than the user
            // passed to the view.
            if (!this.userSession.isLoggedIn()) {
                translation = LanguageBundleResolver.resolve(this.userSession.getSessionUser(), current.getLanguageBundles());
                return translation;
            }
            translation = LanguageBundleResolver.resolve(this.user, current.getLanguageBundles());
        }
        return translation;
    }

    private void addRelatedCourses(ViewContext pageContext, Div contentLayout) {
        // The replacement set only decides whether the row appears; the listed courses come from
        // ReplacementDao.
        Set<String> registrants = this.course.getReplacements();
        if (!registrants.isEmpty()) {
            // The option state is built from isInline(), which returns showPrice.
            ActionState disabledSelection = new ActionState(this.isInline(), pageContext);
            disabledSelection.setShowAll(this.isEmbedded);
            List<CourseDescriptor> ourCourses = ReplacementDao.findByCourse(this.connection, this.course.getId());
            StringBuilder iconHtml = new StringBuilder();
            UL list = new UL();
            for (CourseDescriptor entry : ourCourses) {
                // Each replacement is reloaded as a catalog enrollment, so it can be translated
                // and linked like the page's own course.
                Enrollment ourCourse = this.appContext.getCatalogRegistry().getEnrollments().find(this.connection, entry.getId());
                LearningObject courseText = this.resolveCourseTranslation(ourCourse, false);
                String courseTitle = this.resolver.format(new ChoiceItem(courseText.getTitle(), entry.getCode(), entry.getId()));
                list.addElement(new LI(FormFields.courseLink(pageContext, entry.getId(), courseText.getLocaleTag(), new Span(courseTitle), courseTitle, true, this.showHeading, disabledSelection, true)));
            }
            iconHtml.append(list);
            contentLayout.addElement(this.buildRow(decodeString(-21911, -16988), this.bundle.getString(decodeString(-21893, -21122)), iconHtml.toString()));
        }
    }

    private void addKeywords(Div contentLayout) {
        List<String> keywords = this.courseRecord.getKeywords();
        String[] keywordArray = keywords.toArray(new String[0]);
        // Only the first keyword is checked, so ["", "x"] shows no row even though a later keyword
        // is set.
        if (!keywords.isEmpty() && StringUtils.isNotBlank(keywordArray[0])) {
            contentLayout.addElement(this.buildRow(decodeString(-21975, -29430), this.bundle.getString(decodeString(-21992, 15140)), this.buildList(keywordArray).toString()));
        }
    }

    private UL buildList(String[] listItems) {
        UL list = new UL();
        String[] stringArray = listItems;
        int itemCount = stringArray.length;
        int index = 0;
        // Null and empty items are dropped; for example {"a", null, ""} gives a list with one
        // item. The array itself must not be null.
        while (index < itemCount) {
            String item = stringArray[index];
            if (item != null && item.length() > 0) {
                list.addElement(new LI(item));
            }
            ++index;
        }
        return list;
    }

    private void addPriceInfo(ViewContext pageContext, Div contentLayout) {
        // Section-type modules never show this row; others show it when peer info is hidden or a
        // fee object exists, and only if hasFee also confirms a fee.
        if (!this.course.getModule().isSectionType() && (this.hidePeerInfo || this.course.getFee(this.appContext, this.connection) != null)) {
            if (!this.course.hasFee(this.connection)) {
                return;
            }
            // The row text is a localized yes, not an amount.
            contentLayout.addElement(this.buildRow(decodeString(-21829, 31361), this.bundle.getString(decodeString(-21865, -23499)), new YesNoValue(true).localize(pageContext.getLocale())));
        }
    }

    private void addDescription(Div contentLayout) {
        // The description is inserted as is, without escaping, and only when it is not blank.
        if (StringUtils.isNotBlank(this.courseRecord.getDescription())) {
            contentLayout.addElement(this.buildRow(decodeString(-21839, 423), this.bundle.getString(decodeString(-22008, 1614)), this.courseRecord.getDescription()));
        }
    }

    private void addLanguageSelector(Div courseContent) {
        String langSelect = "";
        Div courseLanguage = new Div();
        List<LearningObject> languages = this.course.getLanguageBundles();
        // The language select is built only when the course has more than one language bundle.
        if (languages != null && languages.size() > 1) {
            courseLanguage.setClass(decodeString(-21871, 3610));
            courseLanguage.setTagText(this.bundle.getString(decodeString(-21931, 1491)));
            if (languages.size() == 1) {
                langSelect = languages.get(0).getLanguage(this.appContext).localize(this.bundle.getLocale());
            } else {
                Select languageSelection = new Select(decodeString(-21930, -17854));
                languageSelection.setID(decodeString(-21930, -17854));
                // Passing false preselects the record's language, so the select shows the language
                // currently displayed.
                this.addLanguageOptions(languageSelection, false);
                langSelect = languageSelection.toString();
            }
        }
        // The course id is always posted; heading mode adds an empty field and the user id, so
        // this.user must be set in that mode.
        courseLanguage.addElement(FormFields.hiddenField(decodeString(-21985, 20227), this.course.getId()));
        if (this.showHeading) {
            courseLanguage.addElement(FormFields.hiddenField(decodeString(-21995, 6444), ""));
            courseLanguage.addElement(FormFields.hiddenField(decodeString(-21898, -15280), this.user.getId()));
        }
        courseLanguage.addElement(langSelect);
        courseContent.addElement(courseLanguage);
    }

    private void addLanguageList(Div contentLayout) {
        String title;
        // An enrolled user sees only the language of their transcript entry.
        if (this.hasCourseInstance) {
            String language = this.courseInstance.getLearningObject().getLanguage(this.appContext).localize(this.bundle.getLocale());
            title = this.bundle.getString(decodeString(-21971, -30884));
            contentLayout.addElement(this.buildRow(decodeString(-21956, 386), title, language));
            return;
        }
        title = this.bundle.getString(decodeString(-21872, -32599));
        UL list = new UL();
        // Otherwise every language bundle of the course is listed.
        for (LearningObject bundle : this.course.getLanguageBundles()) {
            String name = bundle.getLanguage(this.appContext).localize(this.bundle.getLocale());
            list.addElement(new LI(name));
        }
        String language = list.toString();
        contentLayout.addElement(this.buildRow(decodeString(-21956, 386), title, language));
    }

    private void addLanguageDropdown(Div contentLayout) {
        String language;
        String title;
        List<LearningObject> bundles = this.course.getLanguageBundles();
        // With one bundle there is nothing to choose, so its language name is shown as plain text.
        if (bundles.size() == 1) {
            title = bundles.get(0).getLanguage(this.appContext).localize(this.bundle.getLocale());
            contentLayout.addElement(this.buildRow(decodeString(-21934, 30920), this.bundle.getString(decodeString(-21872, -32599)), title));
            return;
        }
        Select languageSelection = new Select(decodeString(-21919, -3227));
        languageSelection.setID(decodeString(-21919, -3227));
        // The select has a change handler, so picking a language triggers page script.
        languageSelection.setOnChange(decodeString(-21946, -22182));
        // In heading mode, modules that allow all languages get an extra first option, selected
        // when it matches the options' language id.
        if (this.showHeading && this.course.getModule().allowsAllLanguages()) {
            Option initialCheck = new Option(this.bundle.getString(decodeString(-21857, -2093)), decodeString(-21844, 6777), this.bundle.getString(decodeString(-21850, 6783)));
            languageSelection.addElement(initialCheck);
            if (decodeString(-21844, 6777).equals(this.options.getLanguageId())) {
                initialCheck.setSelected(true);
            }
        }
        this.addLanguageOptions(languageSelection, true);
        language = languageSelection.toString();
        contentLayout.addElement(this.buildRow(decodeString(-21934, 30920), this.bundle.getString(decodeString(-21872, -32599)), language));
    }

    private void addLanguageOptions(Select selection, boolean languageSelection) {
        for (LearningObject bundle : this.course.getLanguageBundles()) {
            String name = bundle.getLanguage(this.appContext).localize(this.bundle.getLocale());
            Option initialCheck = new Option(name, bundle.getLocaleTag(), name);
            selection.addElement(initialCheck);
            // Preselection follows the record's locale unless this is the dropdown in heading
            // mode: with languageSelection false it always applies, with true and heading off it
            // applies, and with true and heading on no option is preselected here.
            if ((!languageSelection || !this.showHeading) && bundle.getLocaleTag().equals(this.courseRecord.getLocaleTag())) {
                initialCheck.setSelected(true);
            }
        }
    }

    private void addLevelInfo(Div contentLayout) {
        AppSettings context = this.appContext.getSettings();
        String levelText;
        boolean editContent = context.showEmptyRows().getValue();
        // Returns when levels are disabled, or when the level is 0 and empty rows are hidden;
        // level 0 is still shown when empty rows are on.
        if (!context.levelsEnabled().getValue() || 0 == this.course.getLevel() && !editContent) {
            return;
        }
        // The level number indexes the registry's label list, and the label found is then used as
        // a bundle key; for example level 2 reads labels.get(2) and translates that key.
        levelText = this.appContext.getCatalogRegistry().getLevels().getLabels().get(this.course.getLevel());
        levelText = this.bundle.getString(levelText);
        contentLayout.addElement(this.buildRow(decodeString(-21955, 13378), this.bundle.getString(decodeString(-21986, 28968)), levelText));
    }

    private void addDeliveryType(Div contentLayout) {
        // Always added; the module's label is localized with the bundle locale.
        contentLayout.addElement(this.buildRow(decodeString(-21863, -28943), this.bundle.getString(decodeString(-21951, 17734)), this.course.getModule().getLabel(this.bundle.getLocale())));
    }

    private void addThumbnail(Div contentLayout) {
        AppSettings context = this.appContext.getSettings();
        boolean editContent = context.showEmptyRows().getValue();
        boolean viewPermission = context.htmlContent().getValue();
        // Shown when the course summary is not blank or empty rows are shown; the content is the
        // record's description after the text filter.
        if (StringUtils.isNotBlank(this.course.getSummary()) || editContent) {
            Div img = new Div();
            img.setClass(decodeString(-21987, -27478));
            String imageURL = this.appContext.getTextFilter().filter(this.courseRecord.getDescription());
            // The filtered description is inserted as markup only with the HTML-content setting;
            // otherwise it is escaped.
            img.addElement(viewPermission ? imageURL : HtmlText.escape(imageURL));
            contentLayout.addElement(img);
        }
    }

    private void addCommentsSection(ViewContext pageContext, Div contentLayout) {
        // All three must hold: the peer-comment right above no access, the course allowing peer
        // comments, and the peer-comments setting on.
        int permission = pageContext.getUserSession().getPermissions().getAccessLevel(Permissions.AccessRight.PEER_COMMENTS.getCode());
        boolean hasPermission = permission > AccessLevel.NO_ACCESS.ordinal();
        boolean canCreate = this.course.allowsPeerComments();
        boolean commentsSettings = this.appContext.getSettings().peerComments().getValue();
        boolean canViewComments = hasPermission && canCreate && commentsSettings;
        if (!canViewComments) {
            return;
        }
        Div ourOptions = new Div();
        ourOptions.setClass(decodeString(-21892, 23951));
        StringBuilder buffer = new StringBuilder(100);
        // The link target carries the course id, the public-view flag, the inline flag and the
        // heading flag as text values.
        buffer.append(this.appContext.resolveUrl(decodeString(-21949, -28263))).append(decodeString(-21828, -8121)).append(this.course.getId()).append(decodeString(-21923, -2393)).append(Values.booleanToText(this.isPrivateCourse)).append(decodeString(-21887, 15572)).append(Values.booleanToText(this.isInline())).append(decodeString(-21845, 25142)).append(Values.booleanToText(this.showHeading));
        CommentTally counts = new CommentDao(this.connection, this.objectPool).getTally(this.course.getId());
        StringBuilder htmlCell = new StringBuilder(100);
        // The comment summary is drawn only when there is at least one comment; the link below is
        // always shown with the count, even when it is 0.
        if (counts.count > 0) {
            CatalogTextBuilder.appendComments(this.bundle, htmlCell, counts, this.bundle.getString(decodeString(-21891, 30042)), this.appContext.getSkin().getImagePath());
            htmlCell.append(decodeString(-21866, -8333));
        }
        ourOptions.addElement(htmlCell.toString());
        A a = new A();
        a.setHref(buffer.toString());
        a.addElement(MessageFormat.format(this.bundle.getString(decodeString(-21979, -5846)), String.valueOf(counts.count)));
        ourOptions.addElement(a);
        contentLayout.addElement(ourOptions);
    }

    private void addActionsPanel(ViewContext pageContext, Div contentLayout) {
        // Logged-out users and read-only views get no action panel.
        if (!this.isLoggedIn(pageContext) || this.readOnly) {
            return;
        }
        Div optionsWrapper = new Div();
        optionsWrapper.setClass(decodeString(-21854, -1859));
        // Comments, forum links and the download link are added in that order into one wrapper.
        this.addCommentsSection(pageContext, optionsWrapper);
        this.addForumLinks(pageContext, optionsWrapper);
        this.addDownloadLink(optionsWrapper);
        contentLayout.addElement(optionsWrapper);
    }

    private void addCourseNote(Div contentLayout) {
        // Whether the note appears is left to the roster statistics service; it is called only
        // when course statistics exist.
        if (this.commentService.shouldShowRoster(this.course.getId())) {
            contentLayout.addElement(new Div().addElement(this.bundle.getString(decodeString(-21993, -11006))).setClass(decodeString(-21880, -2769)));
        }
    }

    private void addDownloadLink(Div contentLayout) {
        // Only REFERENCE modules offer a download, and they are handled as SectionItem to read the
        // location.
        if (Module.REFERENCE.equals(this.course.getModule())) {
            SectionItem downloadCourse = (SectionItem) this.course;
            String actionPath = downloadCourse.getLocation();
            // A blank location or a public view gives no link; the location is escaped before it
            // is placed in the click script.
            if (StringUtils.isNotBlank(actionPath) && !this.isPrivateCourse) {
                String linkOnClick = decodeString(-21852, -2027) + scriptLiteral(actionPath) + decodeString(-21996, 23367) + decodeString(-21886, 4259) + decodeString(-21878, -25005);
                Div downloadDiv = new Div();
                downloadDiv.setClass(decodeString(-21860, 5619));
                A downloadLink = new A();
                // The empty href keeps the anchor clickable while the script does the work.
                downloadLink.setHref("");
                downloadLink.setOnClick(linkOnClick);
                downloadLink.addElement(this.bundle.getString(decodeString(-21879, 27055)));
                downloadDiv.addElement(downloadLink);
                contentLayout.addElement(downloadDiv);
            }
        }
    }

    private void addDeliveryMethod(Div contentLayout) {
        Div courseType = new Div();
        courseType.setClass(decodeString(-21904, -28802));
        // Since && binds tighter than ||, this returns when the key is blank, or when it equals
        // one fixed key and the show-empty-fields setting is off, or when the module is a web link
        // or a document.
        if (!StringUtils.isNotBlank(this.course.getInstructorKey()) || this.course.getInstructorKey().equals(decodeString(-21978, 22612)) && !this.appContext.getSettings().showEmptyModuleFields.getValue() || Module.WEB_LINK.equals(this.course.getModule()) || Module.DOCUMENT.equals(this.course.getModule())) {
            return;
        }
        // The instructor entry is looked up in the registry map by the course's key.
        InstructorInfo method = this.appContext.getCatalogRegistry().getInstructors().getAll().get(this.course.getInstructorKey());
        String methodValue = method.getName();
        String href = method.getImageUrl();
        // With an image the entry is shown as a picture cell; otherwise its name is put into a
        // localized message.
        if (method.hasImage()) {
            ColumnCell link = new ColumnCell(href, methodValue);
            link.setID(decodeString(-21967, -27836));
            link.setStyle(decodeString(-21856, -4777));
            courseType.addElement(link);
        } else {
            courseType.addElement(MessageFormat.format(this.bundle.getString(decodeString(-21908, 23403)), methodValue));
        }
        contentLayout.addElement(courseType);
    }

    private void addForumLinks(ViewContext pageContext, Div contentLayout) {
        boolean hasSection = false;
        StringBuilder forumSb = new StringBuilder(100);
        int permission = pageContext.getUserSession().getPermissions().getAccessLevel(Permissions.AccessRight.FORUM.getCode());
        // The script is built only with the forum right, a forum id of 0 or more and a course
        // forum; the link also needs read access to that forum.
        if (permission > AccessLevel.NO_ACCESS.ordinal() && this.course.getForumId() > -1 && this.course.hasForum()) {
            forumSb.append(decodeString(-21852, -2027)).append(this.appContext.resolveUrl(decodeString(-21939, 6952))).append(decodeString(-21832, 11400)).append(this.course.getForumKey()).append(decodeString(-21875, -25938)).append(decodeString(-21916, 11802)).append(decodeString(-21966, 7111));
            forumSb.append(decodeString(-21836, -418)).append(decodeString(-21878, -25005));
            ForumAccess fsec = new ForumAccess(this.objectPool, this.connection);
            if (this.course.hasForum() && fsec.canRead(this.course.getForumId())) {
                hasSection = true;
            }
        }
        // When peer info is hidden, neither forum link appears, even though access was already
        // checked above.
        if (this.hidePeerInfo) {
            return;
        }
        if (hasSection) {
            A link = new A();
            link.setHref("");
            link.setOnClick(forumSb.toString());
            link.addElement(this.bundle.getString(decodeString(-21870, 7063)));
            Div navBar = new Div();
            navBar.setClass(decodeString(-21989, 4478));
            navBar.addElement(link);
            contentLayout.addElement(navBar);
        }
        // The second link appears for program modules and modules that allow posts, unless the
        // forum link is hidden; its text depends on heading mode.
        if (!this.hideForumLink && (Module.PROGRAM.equals(this.course.getModule()) || this.course.getModule().allowsPosts())) {
            A link = new A();
            link.setHref(decodeString(-21853, -15024));
            link.addElement(this.bundle.getString(this.showHeading ? decodeString(-21998, 29811) : decodeString(-21913, 21324)));
            Div navBar = new Div();
            navBar.setClass(decodeString(-21864, 8100));
            navBar.addElement(link);
            contentLayout.addElement(navBar);
        }
    }

    private void addHeaderSection(Div contentLayout) {
        Div courseHeadingContainer = new Div();
        courseHeadingContainer.setClass(decodeString(-22010, -4793));
        // The H1 uses the same formatted title as getTitle outside heading mode.
        courseHeadingContainer.addElement(new H1(this.getPageTitle()));
        // The enrollment count and course note are added only for course modules; a count of 0 is
        // not shown.
        if (Module.isCourse(this.course.getModule())) {
            int total = this.courseRecord.getEnrollmentStats().getCount();
            if (total > 0) {
                courseHeadingContainer.addElement(decodeString(-21866, -8333));
                courseHeadingContainer.addElement(MessageFormat.format(this.bundle.getString(decodeString(-21984, 28944)), String.valueOf(total)));
            }
            if (this.appContext.hasCourseStats()) {
                this.addCourseNote(courseHeadingContainer);
            }
        }
        contentLayout.addElement(courseHeadingContainer);
    }

    private void addPhoto(Div contentLayout) {
        // The image name is resolved through DefaultImageResolver, so courses without their own
        // image still get a picture.
        String imageURL = DefaultImageResolver.resolveDefault(this.appContext, this.course.getImageName());
        Div headerContainer = new Div();
        headerContainer.setClass(decodeString(-21958, -4879));
        ColumnCell practiceImage = new ColumnCell(imageURL);
        // The picture cell has a fixed size of 150 by 150.
        practiceImage.setWidth(150).setHeight(150);
        headerContainer.addElement(practiceImage);
        contentLayout.addElement(headerContainer);
    }

    /**
     * Builds one labelled row: the outer Div takes the given class, and its two child Divs reuse
     * the classes of the header's image and title cells. A non-empty label gets a bundle suffix,
     * so buildRow(cls, "", html) leaves the label cell bare. The text is inserted as markup, so
     * callers escape it when needed.
     */
    protected Div buildRow(String name, String label, String text) {
        Div rowOfData = new Div();
        rowOfData.setClass(name);
        Div fieldTitle = new Div();
        fieldTitle.setClass(decodeString(-21973, 8126));
        Div dataTitle = new Div();
        dataTitle.setClass(decodeString(-21851, -10727));
        rowOfData.addElement(fieldTitle);
        rowOfData.addElement(dataTitle);
        fieldTitle.addElement(label);
        if (!StringUtils.isEmpty(label)) {
            fieldTitle.addElement(this.bundle.getString(decodeString(-21862, 15669)));
        }
        dataTitle.addElement(text);
        // Each row ends with a spacer Div so the next row starts below both cells.
        rowOfData.addElement(this.createSpacer());
        return rowOfData;
    }

    @Override
    protected boolean isInline() {
        // Inline mode here is the showPrice flag passed to the constructor.
        return this.showPrice;
    }

    private void appendStatusLine(StringBuilder sb, MessageBundle bundle, Course2 result, boolean catalogMode) {
        CourseStatus status = result != null ? result.getStatus() : null;
        // No status, or an administrative entry, writes nothing.
        if (status == null || status == CourseStatus.ADMINISTRATIVE_ENTRY) {
            return;
        }
        String statusKey;
        switch (status) {
            case IN_PROCESS:
                statusKey = decodeString(-21877, -14071);
                break;
            case FAILED:
                statusKey = decodeString(-21902, -32201);
                break;
            case COMPLETED:
                statusKey = decodeString(-21838, 27127);
                break;
            case ATTENDED:
            case PASSED:
            case WAIVER_EXEMPT:
                // Attended, passed and waiver statuses share one message, whose key depends on
                // catalog mode; formatBody passes showHeading for it.
                if (catalogMode) {
                    statusKey = decodeString(-21883, -14546);
                } else {
                    statusKey = decodeString(-22014, -31066);
                }
                break;
            default:
                // Any status not listed above writes nothing.
                return;
        }
        Div containerDiv = new Div();
        containerDiv.addElement(bundle.getString(statusKey)).setClass(decodeString(-21880, -2769));
        sb.append(containerDiv).append(new BR());
    }

    private void appendBaseUrlLink(ViewContext pageContext, StringBuilder sb, String baseUrl) {
        // With a null template name nothing is written; otherwise the link joins the base URL, the
        // template name and the heading and public flags.
        if (baseUrl != null) {
            sb.append(decodeString(-21858, -3635)).append(pageContext.getBaseUrl());
            sb.append(decodeString(-21990, 18857)).append(baseUrl);
            sb.append(decodeString(-21928, -5075)).append(Values.booleanToText(this.showHeading)).append(decodeString(-21923, -2393)).append(Values.booleanToText(this.isPrivateCourse));
            sb.append(decodeString(-21929, -4558));
        }
    }

    private void appendLogo(StringBuilder sb, String logoPath) {
        Div logoCell = new Div();
        logoCell.addAttribute(decodeString(-22003, -13417), decodeString(-22013, 11055));
        // The logo is a 20 by 20 picture and a text link to the same target, separated by a line
        // break.
        logoCell.addElement(new A(decodeString(-21935, 22657), new ColumnCell(logoPath + decodeString(-21899, 23402), 0, this.bundle.getString(decodeString(-21952, -14151))).setHeight(20).setWidth(20)));
        logoCell.addElement(new BR());
        logoCell.addElement(new A(decodeString(-21935, 22657), this.bundle.getString(decodeString(-21952, -14151))));
        sb.append(logoCell);
    }

    protected Div createSpacer() {
        Div divSpace = new Div();
        // Every spacer uses the same class; buildRow, the header and the session lists all use it
        // to break lines.
        divSpace.setClass(decodeString(-21848, -293));
        return divSpace;
    }

    private Input createButton() {
        // Since && binds first, the submit button is used when neither editing nor embedded, or
        // whenever compact; for example editing and not compact gives the label-only button.
        if (!this.isEditing && !this.isEmbedded || this.isCompact) {
            Input buttonControl = FormFields.submitButton(decodeString(-21885, -10236), this.bundle.getString(decodeString(-21906, 30914)));
            buttonControl.setOnClick(decodeString(-21827, -10637));
            buttonControl.setAttributeQuoteChar('\'');
            return buttonControl;
        }
        return FormFields.labelButton(this.bundle.getString(decodeString(-21876, 29522)));
    }

    @Override
    protected boolean isCacheable() {
        // Always cacheable; the page depends on the user and options passed in, so cached output
        // is tied to those inputs.
        return true;
    }

    // Second stage of the string table: each entry is decoded once and then cached.
    private static String decodeString(int index, int key) {
        // The index is XORed with a fixed value and masked to 16 bits to give the slot shared by
        // both arrays.
        int slot = (index ^ 0xFFFFAA0F) & 0xFFFF;
        if (decodedCache[slot] == null) {
            char[] chars = decodedStrings[slot].toCharArray();
            // Only the low byte of the first stored character picks the starting shift.
            int shift = shiftFor(chars[0] & 0xFF);
            // The two running keys start from the low and high bytes of the key minus that shift,
            // wrapped back into 0..255.
            int skip = (key & 0xFF) - shift;
            if (skip < 0) {
                skip += 256;
            }
            int mask = ((key & 0xFFFF) >>> 8) - shift;
            if (mask < 0) {
                mask += 256;
            }
            // Even positions use the first running key and odd positions the second; after each
            // character its key is rotated right by 3 within 8 bits and XORed with the decoded
            // character, so each output depends on all earlier characters of the same parity.
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ skip);
                    skip = ((skip >>> 3 | skip << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ mask);
                    mask = ((mask >>> 3 | mask << 5) ^ chars[i]) & 0xFF;
                }
            }
            // Interning and caching mean each slot is decoded once, and later calls return the
            // same String instance.
            decodedCache[slot] = new String(chars).intern();
        }
        return decodedCache[slot];
    }

    /**
     * Maps the first character's low byte to a fixed shift; decodeString passes values from 0 to
     * 255, and 255 falls to the default branch.
     */
    private static int shiftFor(int value) {
        switch (value) {
            case 0: return 18;
            case 1: return 1;
            case 2: return 71;
            case 3: return 13;
            case 4: return 172;
            case 5: return 197;
            case 6: return 66;
            case 7: return 2;
            case 8: return 255;
            case 9: return 157;
            case 10: return 130;
            case 11: return 156;
            case 12: return 109;
            case 13: return 118;
            case 14: return 231;
            case 15: return 102;
            case 16: return 111;
            case 17: return 160;
            case 18: return 221;
            case 19: return 181;
            case 20: return 201;
            case 21: return 145;
            case 22: return 254;
            case 23: return 103;
            case 24: return 7;
            case 25: return 228;
            case 26: return 116;
            case 27: return 29;
            case 28: return 184;
            case 29: return 59;
            case 30: return 133;
            case 31: return 33;
            case 32: return 135;
            case 33: return 153;
            case 34: return 146;
            case 35: return 155;
            case 36: return 239;
            case 37: return 235;
            case 38: return 58;
            case 39: return 241;
            case 40: return 176;
            case 41: return 10;
            case 42: return 249;
            case 43: return 82;
            case 44: return 47;
            case 45: return 115;
            case 46: return 107;
            case 47: return 62;
            case 48: return 236;
            case 49: return 210;
            case 50: return 26;
            case 51: return 252;
            case 52: return 242;
            case 53: return 64;
            case 54: return 0;
            case 55: return 45;
            case 56: return 89;
            case 57: return 211;
            case 58: return 188;
            case 59: return 72;
            case 60: return 117;
            case 61: return 91;
            case 62: return 209;
            case 63: return 219;
            case 64: return 141;
            case 65: return 148;
            case 66: return 205;
            case 67: return 74;
            case 68: return 92;
            case 69: return 223;
            case 70: return 11;
            case 71: return 50;
            case 72: return 137;
            case 73: return 110;
            case 74: return 240;
            case 75: return 159;
            case 76: return 124;
            case 77: return 178;
            case 78: return 243;
            case 79: return 31;
            case 80: return 237;
            case 81: return 125;
            case 82: return 77;
            case 83: return 41;
            case 84: return 55;
            case 85: return 138;
            case 86: return 12;
            case 87: return 171;
            case 88: return 212;
            case 89: return 5;
            case 90: return 220;
            case 91: return 86;
            case 92: return 126;
            case 93: return 179;
            case 94: return 22;
            case 95: return 218;
            case 96: return 6;
            case 97: return 168;
            case 98: return 120;
            case 99: return 83;
            case 100: return 56;
            case 101: return 67;
            case 102: return 61;
            case 103: return 63;
            case 104: return 195;
            case 105: return 20;
            case 106: return 121;
            case 107: return 49;
            case 108: return 143;
            case 109: return 144;
            case 110: return 183;
            case 111: return 244;
            case 112: return 119;
            case 113: return 182;
            case 114: return 226;
            case 115: return 88;
            case 116: return 73;
            case 117: return 234;
            case 118: return 215;
            case 119: return 247;
            case 120: return 245;
            case 121: return 105;
            case 122: return 128;
            case 123: return 151;
            case 124: return 229;
            case 125: return 48;
            case 126: return 174;
            case 127: return 65;
            case 128: return 112;
            case 129: return 100;
            case 130: return 251;
            case 131: return 42;
            case 132: return 163;
            case 133: return 147;
            case 134: return 51;
            case 135: return 68;
            case 136: return 152;
            case 137: return 238;
            case 138: return 193;
            case 139: return 150;
            case 140: return 134;
            case 141: return 200;
            case 142: return 192;
            case 143: return 164;
            case 144: return 4;
            case 145: return 136;
            case 146: return 250;
            case 147: return 161;
            case 148: return 34;
            case 149: return 9;
            case 150: return 190;
            case 151: return 131;
            case 152: return 40;
            case 153: return 213;
            case 154: return 27;
            case 155: return 204;
            case 156: return 173;
            case 157: return 122;
            case 158: return 14;
            case 159: return 167;
            case 160: return 114;
            case 161: return 225;
            case 162: return 53;
            case 163: return 28;
            case 164: return 60;
            case 165: return 177;
            case 166: return 202;
            case 167: return 132;
            case 168: return 140;
            case 169: return 24;
            case 170: return 253;
            case 171: return 224;
            case 172: return 21;
            case 173: return 170;
            case 174: return 94;
            case 175: return 98;
            case 176: return 70;
            case 177: return 187;
            case 178: return 25;
            case 179: return 142;
            case 180: return 180;
            case 181: return 206;
            case 182: return 30;
            case 183: return 208;
            case 184: return 96;
            case 185: return 35;
            case 186: return 52;
            case 187: return 43;
            case 188: return 217;
            case 189: return 54;
            case 190: return 15;
            case 191: return 19;
            case 192: return 216;
            case 193: return 207;
            case 194: return 248;
            case 195: return 76;
            case 196: return 230;
            case 197: return 246;
            case 198: return 3;
            case 199: return 189;
            case 200: return 123;
            case 201: return 185;
            case 202: return 57;
            case 203: return 127;
            case 204: return 93;
            case 205: return 104;
            case 206: return 23;
            case 207: return 84;
            case 208: return 199;
            case 209: return 17;
            case 210: return 165;
            case 211: return 186;
            case 212: return 80;
            case 213: return 39;
            case 214: return 233;
            case 215: return 95;
            case 216: return 78;
            case 217: return 16;
            case 218: return 90;
            case 219: return 69;
            case 220: return 8;
            case 221: return 203;
            case 222: return 79;
            case 223: return 194;
            case 224: return 158;
            case 225: return 99;
            case 226: return 113;
            case 227: return 227;
            case 228: return 198;
            case 229: return 222;
            case 230: return 85;
            case 231: return 162;
            case 232: return 37;
            case 233: return 129;
            case 234: return 196;
            case 235: return 97;
            case 236: return 214;
            case 237: return 101;
            case 238: return 46;
            case 239: return 108;
            case 240: return 87;
            case 241: return 44;
            case 242: return 38;
            case 243: return 191;
            case 244: return 36;
            case 245: return 75;
            case 246: return 32;
            case 247: return 106;
            case 248: return 149;
            case 249: return 81;
            case 250: return 175;
            case 251: return 139;
            case 252: return 154;
            case 253: return 169;
            case 254: return 166;
            default: return 232;
        }
    }

    // First stage of the string table: XORs one packed piece with the chunk key.
    private static String unscramble(String piece, int key) {
        // Each character is XORed with the chunk key combined with one of seven position masks, so
        // the mask pattern repeats every seven characters.
        char[] chars = piece.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (key ^ pieceMask(i % 7)));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Gives the mask for positions 0 to 6; unscramble cycles through them with i % 7.
     */
    private static int pieceMask(int position) {
        switch (position) {
            case 0: return 38;
            case 1: return 35;
            case 2: return 115;
            case 3: return 201;
            case 4: return 254;
            case 5: return 68;
            default: return 122;
        }
    }

    static {
        // Both chunks fill this array in order, and its length must match decodedCache so every
        // slot can be cached.
        String[] packed = new String[192];
        int count = 0;
        // each packed chunk holds pieces, every piece followed by the length of the next one
        String data = "";
        int dataLength = data.length();
        // The first piece of this chunk has a fixed length; after each piece the next character
        // gives the length of the following piece.
        int pieceLength = 12;
        int position = -1;
        do {
            position++;
            // The loop steps past the length character, reads the piece, then reads the next
            // length only while the position is still inside the data.
            packed[count++] = unscramble(data.substring(position, position + pieceLength), 230);
            position += pieceLength;
            if (position < dataLength) {
                pieceLength = data.charAt(position);
            }
        } while (position < dataLength);
        data = "";
        dataLength = data.length();
        // The second chunk uses its own starting length and key, and its pieces continue after the
        // first chunk's pieces in the array.
        pieceLength = 16;
        position = -1;
        do {
            position++;
            packed[count++] = unscramble(data.substring(position, position + pieceLength), 133);
            position += pieceLength;
            if (position < dataLength) {
                pieceLength = data.charAt(position);
            }
        } while (position < dataLength);
        // The arrays are published before the constants below, because decodeString reads both of
        // them.
        decodedStrings = packed;
        decodedCache = new String[192];

        // These constants are computed last, once the string table and its cache exist.
        ATTRIBUTE_ROW_CLASS = decodeString(-21905, -25025);
        SPARE_TEXT = decodeString(-21977, -6444);
        PAGE_ANCHOR_NAME = decodeString(-21855, 8171);
        RESERVE_TEXT = decodeString(-21938, -12378);
    }
}
