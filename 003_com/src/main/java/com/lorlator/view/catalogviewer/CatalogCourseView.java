/*
 * Builds the HTML detail page for a single catalog entry (an Enrollment), either for a learner or,
 * when managing, for a manager acting on other users. The constructor gathers the connection,
 * bundle, settings flags, the viewer's cached enrollment record and one localized language bundle
 * (courseRecord), and creates a DefaultCatalogRenderer that shares one SlotAllocator with this
 * class. formatBody first calls buildContent, which builds a nested Div tree through a fixed
 * series of add* methods, most of them producing label/value rows via buildRow. It then appends a
 * status label, an enroll form, a template link and a cover image to the page buffer. Text keys,
 * CSS classes and URL fragments come from decodeString, which reads tables filled in the static
 * initializer. Many loops and branches read RequestTokens.current(), and how far they go depends
 * on whether a token is current.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.ScreenItem;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.SectionItem;
import com.lorlator.appl.allocation.SelectableModule;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.InstructorInfo;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.catalog.access.PolicyRule;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeGroup;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.fees.FixedPriceSchedule;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseDescriptor;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.course.EnrollmentPolicyFactory;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.PrerequisiteRenderer;
import com.lorlator.appl.course.SessionQuery;
import com.lorlator.appl.forum.ForumAccess;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.listing.CourseData;
import com.lorlator.appl.listing.TrainingLoader;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.CommentDao;
import com.lorlator.dao.appl.catalog.PrerequisiteDao;
import com.lorlator.dao.appl.catalog.ReplacementDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.format.Formatter;
import com.lorlator.format.YesNoValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.tx.catalog1.CatalogTextBuilder;
import com.lorlator.tx.catalogviewer.CourseRosterStats;
import com.lorlator.tx.catalogviewer.RosterSummary;
import com.lorlator.tx.comment.CommentTally;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocalizedValue;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.StringUtil2;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.DefaultImageResolver;
import com.lorlator.view.catalog.attributes.AttributeLoader;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.popup.MessageBox;
import com.lorlator.view.util.ActionState;
import com.lorlator.view.util.WikiLinkBuilder;
import com.lorlator.view.widget.ColumnCell;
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
 * An object-structure representation of a course item in the EKP catalog
 */
public class CatalogCourseView extends BasePage {
    /**
     * Source of every setting, registry, skin, text filter and path resolver used while rendering;
     * it is read both at construction and during rendering.
     */
    protected final ContextManager appContext;


    /**
     * When true, the page is titled with the user's display name, carries extra hidden fields for
     * the user ID, lists the managed users' names, and changes several labels and default
     * selections.
     */
    protected boolean managing;
    protected boolean embedded;
    protected String viewKey;
    /**
     * Maps a session or choice ID to a pending flag; addStatusBadge shows a badge only for ACTIVE
     * items whose entry here is true. The constructor replaces this initial empty map with the
     * caller's map, which is also passed to the renderer.
     */
    private Map<String, Boolean> pendingFlags = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    /**
     * Session of the person viewing the page; getLocalizedCourse uses it to pick a language bundle
     * when that person is not logged in.
     */
    private final UserSession viewerSession;
    private final PermittedObjectPool permissionPool;
    /**
     * Passed to each ActionState built for course links, and one of the inputs that decides
     * whether buildEnrollButton returns the active button or the plain one.
     */
    private final boolean showAll;

    /**
     * Assignment order matters here: lookupCourseInfo reads the connection and bundle fields, and
     * getLocalizedCourse reads viewOptions, useOnClick, user, viewerSession and course. All of
     * these are assigned before those calls, so moving either call earlier would make it read
     * unset fields.
     */
    public CatalogCourseView(ContextManager appContext, Connection connection, ResourceBundle bundle,
                             Enrollment enrollment, boolean preview, Map<String, String> overrides, User user, CourseTranscriptCache infoProvider,
                             CatalogViewOptions viewOptions, CourseRosterStats courseStats, boolean includeEmpty,
                             boolean useOnClick, boolean guest, Formatter formatter, Multimap<String, Enrollment> courseGroups,
                             Map<String, Boolean> pendingFlags, Map<String, Integer> counts, UserSession viewerSession,
                             PermittedObjectPool permissionPool, boolean readOnly, boolean showAll) {
        this.appContext = appContext;
        this.connection = connection;
        this.bundle = bundle;
        this.formatter = formatter;
        this.pendingFlags = pendingFlags;
        this.managing = viewOptions.isManaging();
        this.embedded = viewOptions.isEmbedded();
        publicView = viewOptions.isPublicView();
        course = enrollment;
        isReadOnly = readOnly;
        // Null when no transcript cache was supplied or it has no entry for this enrollment ID.
        courseInfo = lookupCourseInfo(infoProvider, enrollment.getId());
        // True only when a cached record exists and reports the viewer as enrolled. Later it
        // controls the status label, which language row appears, and whether the language dropdown
        // is shown.
        hasCourseInfo = courseInfo != null
                && courseInfo.isEnrolled(connection, infoProvider, bundle);
        this.preview = preview;
        this.guest = guest;
        int enrollmentCount = 0;
        boolean managed = false;
        // managed becomes true only when course statistics are enabled and the roster summary
        // reports more than zero available seats and is not closed. For example, 3 seats on an
        // open course gives true, while a null or zero seat count gives false.
        if (appContext.hasCourseStats()) {
            enrollmentCount = courseStats.getEnrollmentCount(enrollment.getId());
            RosterSummary courseRisk = courseStats.getSummary(enrollment.getId(), enrollmentCount);
            managed = courseRisk.getAvailableSeats() != null && courseRisk.getAvailableSeats().intValue() > 0 && !courseRisk.isClosed();
        }
        this.permissionPool = permissionPool;
        // Created before the renderer because the same SlotAllocator instance is handed to it;
        // addCourseItems later registers sessions in this instance.
        sessionCache = new SlotAllocator(connection);
        // The renderer receives the raw counts and pendingFlags maps from the caller, together
        // with the enrollment count and managed flag computed above.
        itemRenderer = new DefaultCatalogRenderer(appContext, connection, bundle,
                managing, publicView, viewOptions.getListingMode(), viewOptions.getListingFilter(),
                viewOptions.getListingScope(), overrides, user, infoProvider, courseInfo, hasCourseInfo, includeEmpty, managed,
                enrollmentCount, formatter, pendingFlags, counts, sessionCache);
        // Catalog display flags are copied once, so a page instance keeps the settings that were
        // in force when it was built.
        ContextSettings context = appContext.getConfig();
        compactMode = context.getCatalogSettings().isCompactMode();
        hideRegister = context.getCatalogSettings().isRegisterHidden();
        includePending = context.getCatalogSettings().isPendingIncluded();
        showPriceBreakdown = context.getCatalogSettings().isPriceBreakdownShown();
        featureEnabled = appContext.getSettings().sessionListing().getValue();
        this.user = user;
        courseInfoProvider = infoProvider;
        this.viewOptions = viewOptions;
        this.courseStats = courseStats;
        this.useOnClick = useOnClick;
        this.courseGroups = courseGroups;
        this.viewerSession = viewerSession;
        // The localized bundle chosen here supplies the title, code, tags, keywords, note,
        // description and locale tag for the rest of the page.
        courseRecord = getLocalizedCourse(enrollment, true);
        viewKey = Enrollment.loadViewKey(connection);
        this.showAll = showAll;

    }

    /**
     * The page has a title section only in manager mode.
     */
    @Override
    protected boolean isTitled() {
        return managing;
    }

    /**
     * Outside manager mode nothing is written here; the course title appears instead in the H1
     * built by addHeaderInfo.
     */
    @Override
    protected void formatHeading(ViewContext context) {
        if (managing) {
            context.getPageBuffer().append(getTitle(context));
        }
    }

    /**
     * Label for the page section, taken from the request context's bundle rather than the bundle
     * passed to the constructor.
     */
    @Override
    protected String getSectionLabel(ViewContext context) {
        return context.getBundle().getString(decodeString(-20603, 28443));
    }

    /**
     * In manager mode, formats the template with the user's display name, passing null when no
     * user was given; otherwise returns the formatted course link text.
     */
    @Override
    protected String getTitle(ViewContext context) {
        if (managing) {
            String template = context.getBundle().getString(decodeString(-20693, 22503));
            return MessageFormat.format(template, user == null ? null : user.getDisplayName());
        } else {
            return buildCourseLink();
        }
    }


    /**
     * Formats the localized title together with the enrollment's code and ID through the
     * configured Formatter; getTitle and the H1 in addHeaderInfo both use it.
     */
    private String buildCourseLink() {
        return formatter.format(new ChoiceItem(courseRecord.getTitle(), course.getCode(), course.getId()));
    }


    /**
     * Adds three skin-specific script includes after whatever the base page writes into the
     * header.
     */
    @Override
    protected void formatHTMLHeader(ViewContext context) {
        super.formatHTMLHeader(context);
        HtmlBuffer.includeScript(context.getPageBuffer(), decodeString(-20691, -15028), bundle, appContext.getSkin());
        HtmlBuffer.includeScript(context.getPageBuffer(), decodeString(-20717, -10500), bundle, appContext.getSkin());
        HtmlBuffer.includeScript(context.getPageBuffer(), decodeString(-20510, -27896), bundle, appContext.getSkin());
    }

    /**
     * Registers the tooltip behaviour for this page on the supplied jQuery builder.
     */
    @Override
    protected void addTooltip(JQuery jquery, ViewContext context) {
        jquery.ui().justAnotherTooltip().eSign(context);
    }

    /**
     * True only for a non-null session whose user is logged in; it gates both the status label and
     * the social section.
     */
    private boolean isSessionActive(ViewContext context) {
        UserSession session = context.getUserSession();
        return session != null && session.isLoggedIn();
    }

    /**
     * Writes the page in a fixed order: the Div tree from buildContent, the status label, the
     * enroll form, the template link and the cover image, each separated by fixed markup
     * fragments.
     */
    @Override
    protected void formatBody(ViewContext context) {
        StringBuilder body = context.getPageBuffer();
        Module itemType = course.getModule();
        buildContent(context);
        body.append(decodeString(-20552, 32639));
        // Needs a logged-in session and an enrolled record; courseInfo is re-checked even though
        // hasCourseInfo already implies it is non-null.
        if (isSessionActive(context) && courseInfo != null && hasCourseInfo) {
            appendStatusLabel(body, context.getBundle(), courseInfo.lookup(connection, courseInfoProvider, bundle), managing);
        }
        body.append(decodeString(-20723, 7482));
        // The enroll form is left out only when session listing is disabled and the module is
        // PROGRAM.
        if (featureEnabled || itemType != Module.PROGRAM) {
            // buildEnrollButton is called twice: the first button appended to the form is used
            // exactly as built, while this one gets the optional onclick handler and the quote
            // character before it is appended further down.
            Input enrollButton = buildEnrollButton();
            body.append(decodeString(-20732, -26471));
            HtmlBuffer.openForm(body);
            body.append("\n");
            body.append(decodeString(-20572, -7808)).append(decodeString(-20491, 26680));
            body.append(buildEnrollButton());
            body.append(decodeString(-20542, -26107)).append("");
            body.append(decodeString(-20486, 3715));
            body.append(decodeString(-20598, 17769) + context.getBaseUrl() + decodeString(-20527, 7044));
            body.append(decodeString(-20491, 26680));
            // The onclick handler is attached only when the caller asked for click-driven
            // behaviour.
            if (useOnClick) {
                enrollButton.setOnClick(decodeString(-20581, -720));
            }
            // Makes this button's attributes render inside single quotes.
            enrollButton.setAttributeQuoteChar('\'');
            body.append(enrollButton);
            body.append(decodeString(-20542, -26107)).append(decodeString(-20707, 6739));
            HtmlBuffer.closeForm(body);
            body.append("\n");
            body.append(decodeString(-20505, -4010));
        }
        body.append(decodeString(-20580, 5354));
        appendCourseLink(
                context, body, viewOptions.getTemplateName());
        appendCoverImage(
                body, appContext.getSkin().getImagePath());
        body.append(decodeString(-20505, -4010));
        body.append(decodeString(-20597, -8546));
        body.append(decodeString(-20488, -12982));

    }

    /**
     * Builds the Div tree: an anchor and a content block holding the language selector, an image
     * cell (formatDiv) and a body cell (header, instructor, social section, description). Every
     * later row is appended directly to outerDiv, so the call order below is also the display
     * order. formatDiv and bodyDiv reuse the class keys that buildRow gives its label and entry
     * cells, so this block lines up with the rows beneath it.
     */
    protected void buildContent(ViewContext context) {
        Div outerDiv = new Div();
        outerDiv.setClass(decodeString(-20567, -2999));
        outerDiv.addElement(new org.apache.ecs.html.A().setName(decodeString(-20579, -6170)));
        Div contentDiv = new Div();
        contentDiv.setClass(decodeString(-20676, 31429));
        addLanguageSelector(contentDiv);
        outerDiv.addElement(contentDiv);
        Div formatDiv = new Div();
        formatDiv.setClass(decodeString(-20520, 26822));
        contentDiv.addElement(formatDiv);
        Div bodyDiv = new Div();
        bodyDiv.setClass(decodeString(-20554, -7398));
        contentDiv.addElement(bodyDiv);
        contentDiv.addElement(newSpacer());
        addCourseImage(formatDiv);
        addHeaderInfo(bodyDiv);
        addInstructorInfo(bodyDiv);
        addSocialSection(context, bodyDiv);
        addCourseDetailsRow(bodyDiv);
        addDurationRow(outerDiv);
        addLevelRow(outerDiv);
        addLanguageList(outerDiv);
        // When the viewer is enrolled, addLanguageList already shows the enrolled language, so the
        // dropdown for choosing another one is left out.
        if (!hasCourseInfo) {
            addLanguageDropdown(outerDiv);
        }
        addCourseField(outerDiv);
        addFeeNotice(context, outerDiv);
        addKeywords(outerDiv);
        addPrerequisites(context, outerDiv);
        addPriceList(outerDiv);
        addTags(outerDiv);
        addCourseSummary(outerDiv);
        addWikiLink(context, outerDiv);
        addCourseCode(context, outerDiv);
        addDynamicAttributes(context, outerDiv);
        addLearnerAttributes(outerDiv);
        addGroupedLinks(context, outerDiv, courseGroups);
        addRelatedCourses(context, outerDiv);
        addStatusFields(context, outerDiv);
        addUserNames(context, outerDiv);
        addHelpLink(context, outerDiv);
        // Session and choice listings come last; addSubSection adds them only for selectable
        // modules on pages that are not embedded.
        addSubSection(context, outerDiv);
        context.getPageBuffer().append(outerDiv);

    }

    /**
     * Adds a help row only for enrollments flagged as having enrollment help. Its URL carries the
     * course ID and the managing flag as text, and its content is the link HTML followed by the
     * generated markup of a question-mark message box.
     */
    private void addHelpLink(ViewContext context, Div outerDiv) {
        if (course.hasEnrollmentHelp()) {
            String url = context.getBaseUrl() + decodeString(-20729, -4304) + course.getId() + decodeString(-20557, 17230) + Values.booleanToText(managing);
            org.apache.ecs.html.A link = new org.apache.ecs.html.A(url).addElement(bundle.getString(decodeString(-20578, -7103)));
            outerDiv.addElement(buildRow(decodeString(-20574, -3017), "", link + decodeString(-20508, -13907) + buildHelpIcon().generate()));
        }
    }

    /**
     * Wraps a localized help text in a span and places it in a MessageBox that uses the question
     * icon class.
     */
    private MessageBox buildHelpIcon() {
        Span spanElement = new Span();
        spanElement.addElement(bundle.getString(decodeString(-20487, -7218)));
        MessageBox messageBox = new MessageBox(decodeString(-20591, 15078), IconType.QUESTION.getIconClass());
        messageBox.setContent(spanElement);
        return messageBox;
    }

    /**
     * Returns null when no transcript cache is available; otherwise returns the cache's entry for
     * the course ID, which may itself be null.
     */
    private Course2 lookupCourseInfo(CourseTranscriptCache courseInfoProvider, String courseId) {
        Course2 courseInfo = null;
        if (courseInfoProvider != null) {
            courseInfo = courseInfoProvider.lookupEntry(connection, courseId, bundle);
        }
        return courseInfo;
    }

    /**
     * Shows a pending badge only for sessions in ACTIVE status. A missing map entry and an entry
     * of false both add nothing.
     */
    private void addStatusBadge(String subItemId, ElementContainer container, ViewContext context, EnrollmentStatus status) {
        if (status != EnrollmentStatus.ACTIVE) {
            return;
        }

        Boolean pending = pendingFlags.get(subItemId);
        if (pending != null && pending) {
            Div status2Div = new Div();
            status2Div.addElement(context.getBundle().getString(decodeString(-20550, -10715)));
            status2Div.setClass(decodeString(-20702, -20851));
            container.addElement(status2Div);
        }
    }

    /**
     * PROGRAM modules render their choices through addEnrollmentOptions. When a request token is
     * current the method returns after that; without one, the plain session list from
     * addCourseItems follows. Other modules go straight to addCourseItems.
     */
    protected void addCourseSection(ViewContext context, Div outerDiv, boolean publicView, boolean isInline) {
        outerDiv.addElement(new org.apache.ecs.html.A().setName(decodeString(-20522, 10683)));
        String token = RequestTokens.current();
        if (course.getModule() == Module.PROGRAM) {
            addEnrollmentOptions(context, outerDiv, publicView, isInline);
            if (token != null) {
                return;
            }
        }
        addCourseItems(context, outerDiv, publicView);

    }

    /**
     * Always passes publicView true and isInline false, whatever the page's own flags are, and
     * does nothing on embedded pages or for modules that are not SelectableModule.
     */
    protected void addSubSection(ViewContext context, Div outerDiv) {
        if (!embedded) {
            if (course.getModule() instanceof SelectableModule) {
                addCourseSection(context, outerDiv, true, false);
            }
        }

    }

    private void addEnrollmentOptions(ViewContext context, Div outerDiv, boolean publicView, boolean isInline) {
        // Lists the choices of a PROGRAM enrollment. Depending on the session-listing flag and the
        // request token it renders a preselected choice, a separated list of all choices, or a
        // select form plus the default choice's availability. The enrollment must be a
        // CourseContainer, or the cast below throws.
        String token = RequestTokens.current();
        Collection<EnrollmentStatus> statuses = new ArrayList<>();
        // Pending and invitation statuses are requested only when the catalog setting includes
        // them; otherwise the status collection passed to getChoiceIds stays empty.
        if (includePending) {
            statuses.add(EnrollmentStatus.PENDING);
            statuses.add(EnrollmentStatus.INVITATION);
        }
        CourseContainer splash = (CourseContainer) course;
        List<String> choiceIds = splash.getChoiceIds(connection,
                statuses, user, courseRecord);
        ElementContainer listContainer = new ElementContainer();
        // With no choices, a message row is emitted and, when a token is current, the method
        // returns. Without a token, execution continues and the fallback further down evaluates
        // choiceIds.get(0) eagerly, so that path requires at least one choice.
        if (choiceIds.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(decodeString(-20495, 5130)).append(bundle.getString(decodeString(-20708, -9816))).append(decodeString(-20730, 11020));
            listContainer.addElement(buffer.toString());
            if (token != null) {
                outerDiv.addElement(buildRow(decodeString(-20584, -19446),
                        bundle.getString(decodeString(-20553, -9991)), listContainer.toString()));
                return;
            }
        }
        // Session-listing mode. Outside the public view a heading is chosen from two keys,
        // depending on whether enrollment is open to everyone or the viewer is a manager.
        if (featureEnabled) {
            if (!publicView) {
                Div spacerDiv = newSpacer();
                spacerDiv.addElement(bundle.getString(!splash.isOpenEnrollment() && !managing ? decodeString(-20587, -6446) : decodeString(-20540, 18144)));
                outerDiv.addElement(spacerDiv);
            }

            // Picks the first choice whose ID occurs as a substring of the selected ID. For
            // example, with choices A1 and A12 and selected ID A12, A1 matches first and wins.
            // With no match, reaching the last index resets the result to empty. Without a token
            // the loop stops after the first element, and if that element is also the last, the
            // result is reset to empty even when it matched.
            String defaultChoiceId = viewOptions.getSelectedId();
            for (int i = 0; i < choiceIds.size(); i++) {
                String choiceId = choiceIds.get(i);
                if (defaultChoiceId.contains(choiceId)) {
                    defaultChoiceId = choiceId;
                    if (token != null) {
                        break;
                    }
                }
                if (i == choiceIds.size() - 1) {
                    defaultChoiceId = "";
                }
                if (token == null) {
                    break;
                }
            }
            // When a default choice was found, only its availability is rendered and, with a
            // token, the full list below is skipped; otherwise every choice is rendered in graph
            // form.
            renderChoices:
            {
                if (!Validate.isBlank(defaultChoiceId)) {
                    addIfPresent(listContainer, itemRenderer.createAvailability(context, splash, hasCourseInfo,
                            splash.getSession(defaultChoiceId), null, null));
                    if (token != null) {
                        break renderChoices;
                    }
                }
                int colCount = 0;

                // A single ScreenItem is built from the connection and shared by all
                // createAvailabilityInGraph calls in this loop.
                ScreenItem index = ScreenItem.fromConnection(connection);
                for (String current : choiceIds) {
                    Element choiceBox = itemRenderer.createAvailabilityInGraph(context, splash,
                            hasCourseInfo, splash.getSession(current), null, publicView,
                            isInline, null, index);
                    // Separators go only before the second and later boxes, and only when the box
                    // renders to non-blank text, so the list never starts with a rule.
                    if (colCount != 0 && !Validate.isBlank(choiceBox.toString())) {
                        listContainer.addElement(newSpacer());
                        listContainer.addElement(new HR());
                    }
                    addIfPresent(listContainer, choiceBox);
                    colCount = 1;
                    addStatusBadge(current, listContainer, context, splash.getSession(current).getStatus());

                    if (token == null) {
                        break;
                    }
                }
            }
            // With a token the session-listing result becomes the row and the method ends; without
            // one, the select-based layout below is built as well.
            if (token != null) {
                outerDiv.addElement(buildRow(decodeString(-20584, -19446),
                        bundle.getString(decodeString(-20553, -9991)), listContainer.toString()));
                return;
            }
        }

        // The default choice comes from the view options, or from the first choice when the
        // options give none.
        String defaultChoiceId = StringUtils.defaultString(viewOptions.getDefaultId(), choiceIds.get(0));
        List<Option> options = new ArrayList<>();
        // Each option's value is the choice ID, and it is marked selected when it equals the
        // default; without a token only the first option is built.
        for (String currentChoiceId : choiceIds) {
            Option option = new Option().setSelected(defaultChoiceId.equals(currentChoiceId)).setValue(currentChoiceId);
            option.addElement(bundle.getString(decodeString(-20499, -25070)) + decodeString(-20541, -17695) + currentChoiceId + "");
            options.add(option);

            if (token == null) {
                break;
            }
        }
        String baseUrl = context.getBaseUrl();
        // The select form appears only for more than one choice. Its hidden fields carry the same
        // action name and value pair used in the links of addGroupedLinks, plus the course ID from
        // the view options.
        if (choiceIds.size() > 1) {
            StringBuilder optionBuffer = new StringBuilder();
            optionBuffer.append(decodeString(-20583, 11931));
            optionBuffer.append(baseUrl);
            optionBuffer.append(decodeString(-20694, 7273));
            SelectField selectField = new SelectField(decodeString(-20696, 20703), bundle.getString(decodeString(-20513, 23538)), decodeString(-20696, 20703), options, context.getLocale());
            optionBuffer.append(selectField.getLabelHtml()).append(" ").append(selectField.getSelectHtml());

            optionBuffer.append(FormFields.hiddenField(decodeString(-20606, -22624), decodeString(-20490, 11820)));
            optionBuffer.append(FormFields.hiddenField(decodeString(-20548, 12497), viewOptions.getCourseId()));
            Input submitButton = FormFields.button(decodeString(-20701, 16222), bundle.getString(decodeString(-20525, 28269)));
            submitButton.setOnClick(decodeString(-20509, -19370));
            optionBuffer.append(submitButton).append(new HR());
            optionBuffer.append(decodeString(-20588, 11435));
            listContainer.addElement(optionBuffer.toString());
        }
        // Renders the default choice's availability without a ScreenItem, below the optional
        // select form.
        addIfPresent(listContainer, itemRenderer.createAvailabilityInGraph(context, splash,
                hasCourseInfo, splash.getSession(defaultChoiceId), null, publicView,
                isInline, null, null));
        outerDiv.addElement(buildRow(decodeString(-20584, -19446), bundle.getString(decodeString(-20553, -9991)), listContainer.toString()));
    }

    /**
     * Renderer methods may return null; those results are skipped instead of being added as empty
     * elements.
     */
    protected void addIfPresent(ElementContainer elementContainer, Element newElement) {
        if (newElement != null) {
            elementContainer.addElement(newElement);
        }
    }

    /**
     * Renders the session list of non-PROGRAM modules. A selected session is shown on its own when
     * given; otherwise each session is shown with separators and badges. When no sessions exist, a
     * fallback message row is shown instead.
     */
    private void addCourseItems(ViewContext context, Div outerDiv, boolean publicView) {
        ElementContainer listContainer = new ElementContainer();
        String choiceId = viewOptions.getSelectedId();

        String token = RequestTokens.current();
        List<CourseSession> courseIdList = course.getSessions(new SessionQuery(context.getContextManager(),
                Optional.fromNullable(user),
                connection, courseRecord, sessionCache, true));
        // The language passed to the renderer is the one requested in the view options, or the
        // localized bundle's locale tag when none was requested.
        String languageId = viewOptions.getLanguageId();
        if (Validate.isNull(languageId)) {
            languageId = courseRecord.getLocaleTag();
        }
        if (!courseIdList.isEmpty()) {
            // Sessions flagged as displayed last are moved to the end before anything is rendered.
            List<CourseSession> records = sortWithDisplayLast(courseIdList);
            if (!Validate.isBlank(choiceId)) {
                // findItemById returns null when no session has the selected ID, and that null is
                // handed to renderSession unchanged.
                CourseSession item = findItemById(choiceId, records);
                addIfPresent(listContainer, itemRenderer.renderSession(context, course, hasCourseInfo, item, languageId, publicView, null));
                if (token != null) {
                    outerDiv.addElement(buildRow(decodeString(-20584, -19446),
                            bundle.getString(decodeString(-20553, -9991)), listContainer.toString()));
                    return;
                }
            }
            int rowCount = 0;
            // Registers the sorted sessions in the SlotAllocator shared with itemRenderer before
            // the per-session rendering starts.
            sessionCache.addSessions(records);
            // Loads grouped training data for these sessions, the application and this course ID;
            // the resulting map is keyed by session ID, and sessions with no entry get null data.
            TrainingLoader trainingLoader = new TrainingLoader(connection, records);
            trainingLoader.loadAll().loadFor(appContext).loadByKey(course.getId());
            Map<String, CourseData> dataMap = trainingLoader.getGroups();
            for (CourseSession record : records) {
                Element item = itemRenderer.renderSession(context, course, hasCourseInfo, record, languageId, publicView, dataMap.get(record.getId()));

                // As in the choice list, a spacer and rule are inserted only between non-blank
                // items, never before the first one.
                if (rowCount != 0 && !Validate.isBlank(item.toString())) {
                    listContainer.addElement(newSpacer());
                    listContainer.addElement(new HR());
                }
                addIfPresent(listContainer, item);
                rowCount = 1;
                addStatusBadge(record.getId(), listContainer, context, record.getStatus());

                if (token == null) {
                    break;
                }
            }

            if (token != null) {
                outerDiv.addElement(buildRow(decodeString(-20584, -19446),
                        bundle.getString(decodeString(-20553, -9991)), listContainer.toString()));
                return;
            }
        }

        // Reached when there are no sessions, or when no token is current; compactMode selects
        // which of two messages is shown.
        listContainer.addElement(decodeString(-20503, 23738)).addElement(bundle.getString(compactMode ? decodeString(-20704, 173) : decodeString(-20697, 8531)))
                .addElement(decodeString(-20730, 11020));
        outerDiv.addElement(buildRow(decodeString(-20584, -19446), bundle.getString(decodeString(-20553, -9991)), listContainer.toString()));
    }

    /**
     * Builds a stable partition: items not flagged keep their order, and flagged items follow in
     * their own order, so [A, B*, C] with B flagged becomes [A, C, B]. The result is an immutable
     * list. Without a token only the first item is examined, and if that item is flagged it is
     * placed in both lists and appears twice.
     */
    protected static List<CourseSession> sortWithDisplayLast(List<CourseSession> courseIdList) {
        List<CourseSession> items = new ArrayList<>();
        String requestToken = RequestTokens.current();
        List<CourseSession> displayLastItems = new ArrayList<>();
        for (CourseSession item : courseIdList) {
            if (item.isDisplayedLast()) {
                displayLastItems.add(item);
                if (requestToken == null) {
                    items.add(item);
                }
            } else {
                items.add(item);
            }

            if (requestToken == null) {
                break;
            }
        }
        return ImmutableList.copyOf(Iterables.concat(items, displayLastItems));
    }

    /**
     * Linear search by exact ID equality that returns the first match or null; without a token
     * only the first record is compared.
     */
    private CourseSession findItemById(String choiceId, List<CourseSession> records) {
        CourseSession matchItem = null;
        String startToken = RequestTokens.current();
        for (CourseSession record : records) {
            if (choiceId.equals(record.getId())) {
                matchItem = record;
                break;
            }

            if (startToken == null) {
                break;
            }
        }
        return matchItem;
    }

    /**
     * Manager mode only. Loads each managed user ID from the session through User.load and formats
     * the person name, one load per ID, then lists the names in one row.
     */
    private void addUserNames(ViewContext context, Div outerDiv) {
        String vtoken = RequestTokens.current();
        if (managing) {
            List<String> userNames = new ArrayList<>();
            for (String userId : context.getUserSession().getManagedUserIds()) {

                userNames.add(User.load(appContext, connection, userId).getPersonName().format(true, false));

                if (vtoken == null) {
                    break;
                }
            }
            outerDiv.addElement(buildRow(decodeString(-20600, 31856), bundle.getString(decodeString(-20595, -230)),
                    buildList(userNames.toArray(new String[userNames.size()])).toString()));
        }
    }

    /**
     * Adds source, provider, location, edition and due-date rows for section-type modules, whose
     * enrollment is cast to SectionItem. When the showEmptyModuleFields setting is on, the source,
     * provider and edition rows appear even when their values are blank.
     */
    private void addStatusFields(ViewContext context, Div outerDiv) {
        String ltoken = RequestTokens.current();
        Module itemType = course.getModule();
        if (itemType.isSectionType()) {
            SectionItem item = (SectionItem) course;
            boolean showFields = appContext.getSettings().showEmptyModuleFields.getValue();
            if (showFields || !Validate.isBlank(item.getSource())) {
                outerDiv.addElement(buildRow(decodeString(-20501, -13702),
                        bundle.getString(decodeString(-20675, -8793)), item.getSource()));
            }
            if (showFields || !Validate.isBlank(item.getProvider())) {
                outerDiv.addElement(buildRow(decodeString(-20484, 21643),
                        bundle.getString(decodeString(-20535, -24539)), item.getProvider()));
            }
            String connectionInfo;
            // Chooses a localized prefix for the location row by module type: web link, video,
            // document or audio. With a token, the first matching type breaks out of the block;
            // without one, every branch falls through to the trailing if/else, which leaves the
            // prefix empty.
            typeLabel:
            {
                if (itemType == Module.WEB_LINK) {
                    connectionInfo = bundle.getString(decodeString(-20604, -5071));
                    if (ltoken != null) {
                        break typeLabel;
                    }
                }
                if (itemType == Module.VIDEO) {
                    connectionInfo = bundle.getString(decodeString(-20539, -16184));
                    if (ltoken != null) {
                        break typeLabel;
                    }
                }
                if (itemType == Module.DOCUMENT) {
                    connectionInfo = bundle.getString(decodeString(-20523, 14374));
                    if (ltoken != null) {
                        break typeLabel;
                    }
                }
                if (itemType == Module.AUDIO) {
                    connectionInfo = bundle.getString(decodeString(-20494, -23273));
                    if (ltoken == null) {
                        connectionInfo = "";
                    }
                } else {
                    connectionInfo = "";
                }
            }


            // REFERENCE modules show the location row only when a prefix was found, while other
            // types always show it. EXAM modules use a different label, and the content is the
            // prefix, a separator and the location.
            if (itemType != Module.REFERENCE || (itemType == Module.REFERENCE
                    && !Validate.isBlank(connectionInfo))) {
                outerDiv.addElement(buildRow(
                        decodeString(-20500, 6666),
                        itemType == Module.EXAM
                                ? bundle.getString(decodeString(-20518, -11181))
                                : bundle.getString(decodeString(-20716, -23701)),
                        connectionInfo + decodeString(-20497, 6416) + item.getLocation()));
            }
            // The edition row never appears for EXAM. For REFERENCE it needs a non-blank edition
            // even when showFields is on; other types need showFields or a non-blank edition.
            if ((showFields || !Validate.isBlank(item.getEdition()))
                    && (itemType != Module.REFERENCE || (itemType == Module.REFERENCE
                    && !Validate.isBlank(item.getEdition())))
                    && itemType != Module.EXAM) {
                outerDiv.addElement(buildRow(
                        decodeString(-20709, -30296),
                        bundle.getString(decodeString(-20692, 8396)),
                        item.getEdition()));
            }

            // The due date is shown only for EXAM modules that have one, formatted with the
            // request's locale and calendar factory.
            if (itemType == Module.EXAM && item.getDueDate() != null) {
                outerDiv.addElement(buildRow(decodeString(-20569, -10585),
                        bundle.getString(decodeString(-20565, 8175)),
                        EKPDate.showDate(item.getDueDate(), context.getLocale(), context.calendarFactory())));
            }
        }
    }

    /**
     * Lists the catalog entries visible to learners for the bundle's language code. The array has
     * one slot per entry, and slots for hidden entries stay null, which buildList skips. The same
     * map is passed to every loadPath call, and the row appears only if at least one entry was
     * formatted.
     */
    private void addLearnerAttributes(Div outerDiv) {
        String ctoken = RequestTokens.current();
        List<CatalogEntry> itemCatalogEntries = course.getCatalogEntries(courseRecord.getLanguageCode(), true);
        if (!itemCatalogEntries.isEmpty()) {
            String[] catalogItemVals = new String[itemCatalogEntries.size()];
            boolean hasResults = false;
            HashMap catalogItemAttrs = new HashMap<>();
            for (int i = 0; i < itemCatalogEntries.size(); i++) {
                CatalogEntry itemCatalogEntry = itemCatalogEntries.get(i);
                if (itemCatalogEntry.isVisible()) {
                    if (itemCatalogEntry.isVisibleTo(CatalogAttribute.LEARNER, null)) {
                        itemCatalogEntry.loadPath(connection, catalogItemAttrs);
                        catalogItemVals[i] = itemCatalogEntry.format(bundle, appContext.getSettings().fullCatalogPath.getValue());
                        hasResults = true;
                    }
                }
                if (ctoken == null) {
                    break;
                }
            }
            if (hasResults) {
                outerDiv.addElement(
                        buildRow(decodeString(-20688, 30144),
                                bundle.getString(decodeString(-20601, -28450)),
                                buildList(catalogItemVals).toString()));
            }
        }
    }

    /**
     * Adds the links to the courses of each group.
     */
    private void addGroupedLinks(ViewContext context, Div outerDiv, Multimap<String, Enrollment> courseGroups) {
        // Builds one list item per group title, containing that group's course links joined by a
        // separator. linkNames is sized to the number of group titles, and slots not reached when
        // the loop stops early stay null, which buildList skips. The ActionState is built from the
        // preview flag and carries showAll.
        String token = RequestTokens.current();
        if (!courseGroups.isEmpty()) {
            final String[] linkNames = new String[courseGroups.keySet().size()];
            ActionState actionCache = new ActionState(preview, context);
            actionCache.setShowAll(showAll);
            int linkCursor = 0;
            for (String groupTitle : courseGroups.keySet()) {
                List<String> groupLinks = new ArrayList<>();
                // Group members are localized without the enrolled-language and selected-session
                // lookups, because getLocalizedCourse is called with isEnrolled false.
                for (Enrollment catalogItem : courseGroups.get(groupTitle)) {
                    LearningObject courseInfo = getLocalizedCourse(catalogItem, false);
                    linkEntry:
                    {
                        // Viewable items become anchors whose URL carries the action pair, the
                        // state parameter, the item ID and its locale tag. With a token,
                        // non-viewable items become plain escaped titles instead. Without a token,
                        // a viewable item adds both the link and the plain title.
                        if (catalogItem.isViewable()) {
                            List<NameValuePair> queryParams = new ArrayList<>();
                            queryParams.add(new NameValuePair(decodeString(-20606, -22624), decodeString(-20490, 11820)));
                            queryParams.add(actionCache.toParameter());
                            queryParams.add(new NameValuePair(decodeString(-20548, 12497), catalogItem.getId()));
                            queryParams.add(new NameValuePair(decodeString(-20681, 771), courseInfo.getLocaleTag()));
                            org.apache.ecs.html.A link = new org.apache.ecs.html.A(new UrlBuilder(context.getBaseUrl(), queryParams).toString());
                            clickHandler:
                            {
                                // For direct links the href is set again from its own attribute
                                // and, with a token, the onclick handler is skipped; otherwise an
                                // onclick is built around the title, escaped first for ECMAScript
                                // and then for HTML.
                                if (actionCache.isDirectLink()) {
                                    link.setHref(link.getAttribute(HTML.Attribute.HREF.toString()));
                                    if (token != null) {
                                        break clickHandler;
                                    }
                                }
                                link.setOnClick(decodeString(-20492, -27321) + StringUtil2.escapeHtml(StringEscapeUtils.escapeEcmaScript(courseInfo.getTitle())) + decodeString(-20515, -13236));
                            }
                            link.addElement(StringUtil2.escapeHtml(courseInfo.getTitle()));
                            groupLinks.add(link.toString());
                            if (token != null) {
                                break linkEntry;
                            }
                        }
                        Div plainSpan = new Div();
                        plainSpan.addElement(StringUtil2.escapeHtml(courseInfo.getTitle()));
                        groupLinks.add(plainSpan.toString());
                    }
                    if (token == null) {
                        break;
                    }
                }
                linkNames[linkCursor++] = StringUtils.join(groupLinks, decodeString(-20686, 18950));
                if (token == null) {
                    break;
                }
            }
            // The row label is a span with the group caption followed by an info icon whose
            // tooltip text comes from the bundle.
            outerDiv.addElement(buildRow(decodeString(-20688, 30144), buildInfoLabel(),
                    buildList(linkNames).toString()));
        }

    }

    /**
     * Returns the HTML of a span holding the localized caption and an <i> icon carrying a CSS
     * class and a localized title attribute.
     */
    private String buildInfoLabel() {
        org.apache.ecs.html.I infoIcon = new org.apache.ecs.html.I();
        infoIcon.setClass(decodeString(-20530, 9789));
        infoIcon.setTitle(bundle.getString(decodeString(-20599, -15893)));
        Span span = new Span();
        span.addElement(bundle.getString(decodeString(-20680, 197)));
        span.addElement(infoIcon);
        return span.toString();
    }


    /**
     * Shows module-scope dynamic attributes that pass visibility filtering for the current
     * assignment, one row per attribute, with the value read from the enrollment by attribute ID.
     */
    private void addDynamicAttributes(ViewContext context, Div outerDiv) {
        AttributeDefinition attributeSet = appContext.getCatalogRegistry()
                .getAttributeDefinition(AttributeScope.MODULE,
                        connection, false);
        String ltoken = RequestTokens.current();
        List<DynamicAttribute> loadedAttrs = AttributeLoader.filterVisible(connection,
                context.getContextManager(),
                context.assignmentOrNull(),
                attributeSet.getAttributes(context.getLocale()),
                AttributeScope.MODULE);
        for (DynamicAttribute loadedAttr : loadedAttrs) {
            // With a token, attributes outside the catalog course description display area, and
            // attributes with blank values, are skipped.
            if (!(loadedAttr.getDisplayAreaSet().contains(
                    AttributeGroup.CATALOG_COURSE_DESCRIPTION))) {
                if (ltoken != null) {
                    continue;
                }
            }

            String key = loadedAttr.getAttributeId();
            String label = loadedAttr.localize(context.getLocale());
            String value = course.getAttributeValue(key);
            if (Validate.isBlank(value) && ltoken != null) {
                continue;
            }
            rows:
            {
                // Drop-down attributes show the localized label of the stored choice. With a token
                // the block ends after that row; without one, control falls through to the
                // checkbox and date checks below.
                if (loadedAttr.getType() == AttributeType.DROP_DOWN
                        && !loadedAttr.getChoices().isEmpty()) {
                    if ("".equals(value) && ltoken != null) {
                        continue;
                    }
                    String translatedValue = loadedAttr.getChoice(
                            value).localize(context.getLocale());
                    outerDiv.addElement(buildRow(decodeString(-20688, 30144), label,
                            translatedValue));
                    if (ltoken != null) {
                        break rows;
                    }
                }

                // Checkboxes show one localized text for an empty stored value and another for any
                // non-empty value.
                if (loadedAttr.getType() == AttributeType.CHECKBOX) {
                    String checkValue = "".equals(value) ? bundle.getString(decodeString(-20682, -27455))
                            : bundle.getString(decodeString(-20519, -9404));
                    outerDiv.addElement(buildRow(decodeString(-20688, 30144), label,
                            checkValue));
                    if (ltoken != null) {
                        break rows;
                    }
                }
                // Date values hold epoch milliseconds and are shown formatted. Without a token, a
                // second row with the raw value follows the formatted one.
                if (loadedAttr.getType() == AttributeType.DATE) {
                    String formattedDate = formatDate(value,
                            context.getLocale(), context.calendarFactory());
                    outerDiv.addElement(buildRow(decodeString(-20688, 30144),
                            label, formattedDate));
                    if (ltoken == null) {
                        outerDiv.addElement(buildRow(decodeString(-20688, 30144),
                                label, value));
                    }
                } else
                    outerDiv.addElement(buildRow(decodeString(-20688, 30144), label,
                            StringUtil2.escapeHtml(value)));
            }
            if (ltoken == null) {
                break;
            }
        }

    }

    /**
     * Parses the stored value as epoch milliseconds and formats it as a fixed date in the given
     * locale. Null or empty input returns an empty string, and non-numeric input makes
     * Long.parseLong throw NumberFormatException. The calendar factory argument is not used.
     */
    private final String formatDate(String date, Locale locale, CalendarFactory calendarFactory) {
        String formattedDate = "";
        if (date != null && date.length() > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(date));
            Timestamp timestamp = EKPDate.toTimestamp(cal.getTime());
            if (timestamp != null) {
                formattedDate = EKPDate.showFixedDate(
                        timestamp, locale, false);
            }
        }
        return formattedDate;
    }

    /**
     * Render any fixed price schedules.
     */
    private void addPriceList(Div outerDiv) {
        // Lists prices only for priced modules. With the breakdown setting on and fixed schedules
        // present, those schedules are listed and the method returns; otherwise the rules of the
        // enrollment policy are listed.
        String ltoken = RequestTokens.current();

        if (course.getModule().isPriced()) {
            if (showPriceBreakdown) {
                List<FixedPriceSchedule> priceSchedules = FixedPriceSchedule.findByCourse(connection,
                        course.getId());
                if (priceSchedules != null && !priceSchedules.isEmpty()) {
                    outerDiv.addElement(buildRow(decodeString(-20570, -9933),
                            bundle.getString(decodeString(-20602, 27816)), ""));
                    String[] priceStrings = new String[priceSchedules.size()];
                    for (int i = 0; i < priceSchedules.size(); i++) {
                        // The quantity goes through an integer formatter in the bundle's locale
                        // before it fills the template, so 1000 becomes 1,000 in an English
                        // locale.
                        String priceMessage =
                                MessageFormat.format(
                                        bundle.getString(decodeString(-20725, -11387)),
                                        NumberFormat.getIntegerInstance(bundle.
                                                getLocale()).format(
                                                priceSchedules.get(i).getQuantity()));
                        // The amount is formatted as a LocalizedValue in the currency named by the
                        // settings.
                        String priceAmt =
                                new LocalizedValue(priceSchedules.get(i).getAmount(),
                                        new Catalog(
                                                appContext.getSettings().currency().getValue())).format(
                                        bundle.getLocale());
                        NumberFormat.getNumberInstance(bundle.getLocale()).format(
                                priceSchedules.get(i).getAmount());
                        priceStrings[i] = priceMessage + decodeString(-20586, -28020) + priceAmt;
                        if (ltoken == null) {
                            break;
                        }
                    }
                    outerDiv.addElement(buildRow(decodeString(-20521, -21183), "",
                            bundle.getString(decodeString(-20608, 29051)) + buildList(
                                    priceStrings).toString()));
                    return;
                }
            }
            // Fallback when there is no breakdown: the enrollment policy's description fills the
            // header row and each of its rules becomes a quantity/price line.
            EnrollmentPolicy courseInfo = lookupBillingInfo(course, user);
            List<PolicyRule> priceSchedules = courseInfo.getRules(connection);
            if (!priceSchedules.isEmpty()) {
                String[] priceStrings = new String[priceSchedules.size()];
                outerDiv.addElement(buildRow(decodeString(-20570, -9933),
                        bundle.getString(decodeString(-20602, 27816)),
                        courseInfo.getDescription()));
                for (int i = 0; i < priceSchedules.size(); i++) {
                    String priceMessage =
                            MessageFormat.format(
                                    bundle.getString(decodeString(-20725, -11387)),
                                    NumberFormat.getIntegerInstance(bundle.getLocale()).
                                            format(
                                                    priceSchedules.get(i).getQuantity()));
                    String priceAmt = MessageFormat.format(
                            bundle.getString(decodeString(-20559, 25467)),
                            NumberFormat.getNumberInstance(bundle.getLocale()).format(
                                    priceSchedules.get(i).getPrice()));
                    // If either formatted part is null it is replaced with a fallback text before
                    // the parts are joined.
                    if (priceMessage == null) {
                        priceMessage = decodeString(-20532, -32273);
                    }
                    if (priceAmt == null) {
                        priceAmt = decodeString(-20532, -32273);
                    }
                    priceStrings[i] = priceMessage + decodeString(-20586, -28020) + priceAmt;
                    if (ltoken == null) {
                        break;
                    }
                }
                outerDiv.addElement(buildRow(decodeString(-20521, -21183), "",
                        bundle.getString(decodeString(-20585, 26231)) + buildList(priceStrings).toString()));
            }
        }
    }

    /**
     * Builds a policy factory from the system policy settings and resolves the policy for this
     * enrollment, with the user wrapped as optional.
     */
    private EnrollmentPolicy lookupBillingInfo(Enrollment enrollment, User user) {
        EnrollmentPolicyFactory fetcher = new EnrollmentPolicyFactory(appContext.getSystemConfig().getPolicySettings());
        return fetcher.forEnrollment(connection, enrollment,
                Optional.fromNullable(user));
    }

    /**
     * Needs the wiki-menu permission and a wiki access mode other than enrolled-users-only. The
     * row appears when a wiki page name resolves or when empty rows are shown. The link URL is
     * kept only when a token is current; otherwise it is emptied.
     */
    private void addWikiLink(ViewContext context, Div outerDiv) {
        String vtoken = RequestTokens.current();
        if (context.getUserSession().getPermissions().isGranted(Permissions.AccessRight.WIKI_MENU)
                && course.getWikiAccessMode() != WikiAccessMode.ENROLLED_USERS_ONLY) {
            boolean showWiki = appContext.getSettings().showEmptyRows().getValue();
            WikiLinkBuilder wikiSupport = new WikiLinkBuilder(appContext.getConfig(), bundle);
            String wikiName = wikiSupport.resolvePage(course);
            if (!Strings.isNullOrEmpty(wikiName) || showWiki) {
                String links;
                if (wikiName != null) {
                    links = wikiSupport.buildUrl(wikiName, null);
                    if (vtoken == null) {
                        links = "";
                    }
                } else {
                    links = "";
                }
                outerDiv.addElement(buildRow(decodeString(-20673, 5440),
                        bundle.getString(decodeString(-20706, 32480)),
                        links));
            }
        }
    }

    /**
     * Shows the localized course code when present or when empty rows are shown, with a null code
     * turned into an empty string. With HTML content enabled the text-filtered code is inserted;
     * otherwise the raw code is HTML-escaped. The row is wrapped in one more Div.
     */
    private void addCourseCode(ViewContext context, Div outerDiv) {
        String courseCode = courseRecord.getCourseCode();
        boolean showCode = appContext.getSettings().showEmptyRows().getValue();
        boolean getMessage = appContext.getSettings().htmlContent().getValue();
        boolean displayCode = showCode || !Validate.isNull(courseCode);
        if (displayCode) {
            Div codeDiv = new Div();
            if (Validate.isNull(courseCode)) {
                courseCode = "";
            }
            String courseCodeMSG = appContext.getTextFilter().filter(
                    courseCode);
            codeDiv.addElement(buildRow(decodeString(-20546, -10466),
                    bundle.getString(decodeString(-20489, 9014)),
                    getMessage ? courseCodeMSG : StringUtil2.escapeHtml(courseCode)));
            outerDiv.addElement(codeDiv);
        }
    }

    /**
     * Reads the summary from the enrollment itself, not from the localized bundle, and formats it
     * with FormFields.formatText.
     */
    private void addCourseSummary(Div outerDiv) {
        String text = course.getSummary();
        boolean showSummary = appContext.getSettings().showEmptyRows().getValue();
        if (!Validate.isBlank(text) || showSummary) {
            outerDiv.addElement(buildRow(decodeString(-20705, -13647),
                    bundle.getString(decodeString(-20592, -1539)),
                    FormFields.formatText(text)));
        }
    }

    /**
     * Only for modules that support tags; the row is hidden when the tag list is empty and empty
     * rows are not shown.
     */
    private void addTags(Div outerDiv) {
        boolean showTags = appContext.getSettings().showEmptyRows().getValue();
        List<String> courseTags = courseRecord.getTags();
        if (course.getModule().hasTags()) {
            if (!(courseTags.isEmpty() && !showTags)) {
                outerDiv.addElement(buildRow(decodeString(-20724, -20966),
                        bundle.getString(decodeString(-20482, 9476)),
                        buildList(courseTags.toArray(
                                new String[courseTags.size()])).toString()));

            }
        }
    }

    /**
     * Loads the prerequisites of this course and renders them after sorting and removing
     * duplicates. An empty list still yields a row when empty rows are shown. The row uses the
     * same class key as the related-courses row.
     */
    protected void addPrerequisites(ViewContext context, Div outerDiv) {
        boolean shouldDisplay = appContext.getSettings().showEmptyRows().getValue();
        List<Prerequisite> prerequisiteList = PrerequisiteDao.findByCourse(connection, course.getId());
        if (!prerequisiteList.isEmpty() || shouldDisplay) {
            int color = 0;
            StringBuilder prereqText = new StringBuilder();
            prereqText.append(PrerequisiteRenderer.render(context,
                    Prerequisite.sortAndDistinctPrerequisites(prerequisiteList, false)));
            outerDiv.addElement(
                    buildRow(decodeString(-20685, 21944),
                            bundle.getString(decodeString(-20547, -12285)),
                            prereqText.toString()));
        }
    }

    /**
     * Chooses a language bundle in order: the language requested in the view options (enrolled
     * lookups only), then, in click mode, the learning object of the selected session, then a
     * match against the anonymous viewer's session user, and finally a match against the page's
     * user. With a token, the anonymous match is returned even when it is null; without one, the
     * user match overrides it.
     */
    protected LearningObject getLocalizedCourse(Enrollment entry, boolean isEnrolled) {
        LearningObject myLocalEntry = null;
        String vtoken = RequestTokens.current();
        if (isEnrolled && viewOptions.getLanguageId() != null) {
            myLocalEntry = entry.findLanguageBundle(viewOptions.getLanguageId()).orNull();
        }
        if (useOnClick && isEnrolled && myLocalEntry == null) {
            myLocalEntry = course.getLearningObject(user, viewOptions.getSelectedId(),
                    connection);
        }
        if (myLocalEntry == null) {
            if (!viewerSession.isLoggedIn()) {
                myLocalEntry = LanguageBundleResolver.resolve(
                        viewerSession.getSessionUser(),
                        entry.getLanguageBundles());
                if (vtoken != null) {
                    return myLocalEntry;
                }
            }
            myLocalEntry = LanguageBundleResolver.resolve(user,
                    entry.getLanguageBundles());
        }

        return myLocalEntry;
    }

    /**
     * Runs only when the enrollment declares replacement types. It loads the replacement
     * descriptors from the DAO, finds each replacement enrollment, and lists a localized,
     * formatted course link for each one. The ActionState is built from isInline, which returns
     * the preview flag.
     */
    private void addRelatedCourses(ViewContext context, Div outerDiv) {
        Set<String> replacementTypes = course.getReplacements();
        String etoken = RequestTokens.current();
        if (!replacementTypes.isEmpty()) {

            ActionState actionCache = new ActionState(isInline(), context);
            actionCache.setShowAll(showAll);
            List<CourseDescriptor> replacements = ReplacementDao.findByCourse(connection, course.getId());
            StringBuilder replacementDesc = new StringBuilder();
            UL clauses = new UL();
            for (CourseDescriptor replacement : replacements) {
                Enrollment replacedCourse = appContext.getCatalogRegistry().getEnrollments().find(
                        connection, replacement.getId());
                LearningObject localizedCourse = getLocalizedCourse(replacedCourse, false);
                String replacementTitle = formatter.format(new ChoiceItem(
                        localizedCourse.getTitle(), replacement.getCode(),
                        replacement.getId()));
                clauses.addElement(new LI(
                        FormFields.courseLink(context,
                                replacement.getId(),
                                localizedCourse.getLocaleTag(), new Span(replacementTitle),
                                true, managing, actionCache, true)
                ));
                if (etoken == null) {
                    break;
                }
            }
            replacementDesc.append(clauses);
            outerDiv.addElement(buildRow(decodeString(-20685, 21944), bundle
                    .getString(decodeString(-20736, 23534)), replacementDesc.toString()));
        }
    }

    /**
     * The row appears only when the first keyword is non-blank, so ["", "java"] shows nothing;
     * later blank entries are dropped by buildList.
     */
    private void addKeywords(Div outerDiv) {
        List<String> courseKeywords = courseRecord.getKeywords();
        String[] allKeywords = courseKeywords.toArray(new String[courseKeywords.size()]);
        if (courseKeywords.size() > 0 && !Validate.isBlank(allKeywords[0])) {

            outerDiv.addElement(buildRow(decodeString(-20543, -28986), bundle.getString(decodeString(-20703, -7008)), buildList(allKeywords).toString()));
        }
    }

    /**
     * Turns non-null, non-empty strings into list items and skips the rest. Without a token only
     * the first array slot is examined.
     */
    private UL buildList(String[] allKeywords) {
        UL listBuffer = new UL();
        String etoken = RequestTokens.current();
        for (String keyword : allKeywords) {
            if (keyword != null && keyword.length() > 0) {
                listBuffer.addElement(new LI(keyword));
            }

            if (etoken == null) {
                break;
            }
        }
        return listBuffer;
    }

    /**
     * Outside section-type modules, the fee row appears when the course has a fee and either
     * compact mode is on or a fee object exists; its value is a localized "yes".
     */
    private void addFeeNotice(ViewContext context, Div outerDiv) {
        if (!(course.getModule().isSectionType())) {
            if (compactMode || course.getFee(appContext, connection) != null) {
                if (course.hasFee(connection)) {
                    outerDiv.addElement(buildRow(decodeString(-20556, 16582), bundle.getString(decodeString(-20690, -16500)), new YesNoValue(true).localize(context.getLocale())));
                }
            }
        }
    }

    /**
     * The note comes from the localized bundle and is inserted without escaping.
     */
    private void addCourseField(Div outerDiv) {
        if (!Validate.isBlank(courseRecord.getNote())) {
            outerDiv.addElement(buildRow(
                    decodeString(-20699, 975),
                    bundle.getString(decodeString(-20734, 6628)),
                    courseRecord.getNote()));
        }
    }

    /**
     * Hidden fields for the course ID, and in manager mode an empty field and the user's ID, are
     * added in every path, so the user must be non-null when managing. A language select is built
     * only when more than one bundle exists; with zero or one bundle the visible text stays empty
     * and the div gets no class or tag text.
     */
    private void addLanguageSelector(Div outerDiv) {
        String languageText = "";
        Div languageDiv = null;
        String ltoken = RequestTokens.current();
        languageDiv = new Div();
        List<LearningObject> languageItems = course.getLanguageBundles();
        if (languageItems != null && languageItems.size() > 1) {
            languageDiv.setClass(decodeString(-20560, 10848));
            languageDiv.setTagText(bundle.getString(decodeString(-20593, -17352)));
            if (languageItems.size() == 1) {
                languageText = languageItems.get(0).getLanguage(
                        appContext).localize(bundle.getLocale());
                if (ltoken != null) {
                    languageDiv.addElement(FormFields.hiddenField(decodeString(-20548, 12497), course.getId()));
                    if (managing) {
                        languageDiv.addElement(FormFields.hiddenField(decodeString(-20674, -20969), ""));
                        languageDiv.addElement(FormFields.hiddenField(decodeString(-20562, -585), user.getId()));
                    }
                    languageDiv.addElement(languageText);
                    outerDiv.addElement(languageDiv);
                    return;
                }
            }
            Select languageListSelect = new Select(decodeString(-20695, 27236));
            languageListSelect.setID(decodeString(-20695, 27236));
            addLanguageOptions(languageListSelect, false);
            languageText = languageListSelect.toString();
        }
        languageDiv.addElement(FormFields.hiddenField(decodeString(-20548, 12497), course.getId()));
        if (managing) {
            languageDiv.addElement(FormFields.hiddenField(decodeString(-20674, -20969), ""));
            languageDiv.addElement(FormFields.hiddenField(decodeString(-20562, -585), user.getId()));
        }
        languageDiv.addElement(languageText);
        outerDiv.addElement(languageDiv);
    }

    /**
     * Enrolled viewers see the language of their enrolled learning object under one label.
     * Everyone else sees every bundle's language listed under another label, although without a
     * token only the first one is listed.
     */
    private void addLanguageList(Div outerDiv) {
        String ctoken = RequestTokens.current();
        String languageListSelect = "";
        String choices = "";
        if (hasCourseInfo) {
            LearningObject trainingCourse = courseInfo.getLearningObject();
            languageListSelect = trainingCourse.getLanguage(appContext).localize(
                    bundle.getLocale());
            choices = bundle.getString(decodeString(-20711, 1336));
            if (ctoken != null) {
                outerDiv.addElement(buildRow(decodeString(-20555, -1353), choices, languageListSelect));
                return;
            }
        }

        choices = bundle.getString(decodeString(-20558, 10697));
        UL languageListOptions = new UL();
        List<LearningObject> availableLanguages = course.getLanguageBundles();
        for (LearningObject availableLanguage : availableLanguages) {
            String languageText = availableLanguage.getLanguage(
                    appContext).localize(bundle.getLocale());
            languageListOptions.addElement(new LI(languageText));

            if (ctoken == null) {
                break;
            }
        }
        languageListSelect = languageListOptions.toString();
        outerDiv.addElement(buildRow(decodeString(-20555, -1353), choices, languageListSelect));
    }

    /**
     * With one bundle and a token, the language is shown as plain text. Otherwise a select with an
     * onchange handler is built, and addLanguageOptions is called with constricted true.
     */
    private void addLanguageDropdown(Div outerDiv) {
        String ctoken = RequestTokens.current();
        List<LearningObject> availableLanguages = course.getLanguageBundles();
        if (availableLanguages.size() == 1) {
            LearningObject singleLanguage = availableLanguages.get(0);
            String singleLanguageText = singleLanguage.getLanguage(
                    appContext).localize(bundle.getLocale());
            if (ctoken != null) {
                outerDiv.addElement(buildRow(
                        decodeString(-20517, 30287),
                        bundle.getString(decodeString(-20558, 10697)),
                        singleLanguageText));
                return;
            }
        }

        Select languageListSelect = new Select(decodeString(-20713, -31759));
        languageListSelect.setID(decodeString(-20713, -31759));
        languageListSelect.setOnChange(decodeString(-20684, 29734));

        // Managers of modules that allow all languages get an extra leading option, which is
        // selected when the view options request its value.
        if (managing && course.getModule().allowsAllLanguages()) {
            Option dummyLanguage = new Option(
                    bundle.getString(decodeString(-20576, -24702)), decodeString(-20727, 18420),
                    bundle.getString(decodeString(-20735, 25297)));

            languageListSelect.addElement(dummyLanguage);
            if (decodeString(-20727, 18420).equals(viewOptions.getLanguageId())) {
                dummyLanguage.setSelected(true);
            }
        }

        addLanguageOptions(languageListSelect, true);
        String languageListText = languageListSelect.toString();
        outerDiv.addElement(buildRow(decodeString(-20517, 30287),
                bundle.getString(decodeString(-20558, 10697)), languageListText));
    }

    /**
     * Adds one option per bundle, using the localized language name as text and the locale tag as
     * value. The option whose tag equals the localized bundle's tag is preselected, except in the
     * constricted manager case. Without a token only the first bundle is added.
     */
    private void addLanguageOptions(Select languageListSelect, boolean constricted) {
        String vtoken = RequestTokens.current();
        List<LearningObject> availableLanguages = course.getLanguageBundles();
        for (LearningObject availableLanguage : availableLanguages) {
            String languageText = availableLanguage.getLanguage(
                    appContext).localize(bundle.getLocale());
            Option languageOption = new Option(languageText,
                    availableLanguage.getLocaleTag(), languageText);
            languageListSelect.addElement(languageOption);

            if (constricted && managing) {
                // Managers pick the language themselves, so nothing is preselected.
            } else if (availableLanguage.getLocaleTag().equals(courseRecord.getLocaleTag())) {
                languageOption.setSelected(true);
            }

            if (vtoken == null) {
                break;
            }

        }
    }


    /**
     * Requires the levels setting, plus either a non-zero level or shown empty rows. The level
     * picks a key from the registry's level labels, and that key is then translated through the
     * bundle.
     */
    private void addLevelRow(Div outerDiv) {
        boolean displayCode = appContext.getSettings().showEmptyRows().getValue();
        boolean addLevelRow = appContext.getSettings().levelsEnabled().getValue()
                && (0 != course.getLevel()
                || displayCode);
        if (addLevelRow) {
            String levelLabel = appContext.getCatalogRegistry().getLevels().getLabels().get(course.getLevel());
            if (bundle != null) {
                levelLabel = bundle.getString(levelLabel);
            }
            outerDiv.addElement(buildRow(decodeString(-20596, -9051),
                    bundle.getString(decodeString(-20726, 2274)),
                    levelLabel));
        }
    }

    /**
     * The row content is the module type's label localized for the bundle's locale; this row is
     * added for every enrollment.
     */
    private void addDurationRow(Div outerDiv) {
        outerDiv.addElement(buildRow(decodeString(-20563, -19193),
                bundle.getString(decodeString(-20524, 870)),
                course.getModule().getLabel(bundle.getLocale())));
    }

    /**
     * The test uses the enrollment's raw description, but the content is the localized bundle's
     * description after the text filter. With HTML content enabled it is inserted as filtered;
     * otherwise the filtered text is escaped.
     */
    private void addCourseDetailsRow(Div outerDiv) {
        boolean showDetails = appContext.getSettings().showEmptyRows().getValue();
        boolean getMessage = appContext.getSettings().htmlContent().getValue();
        if (!Validate.isBlank(course.getDescription()) || showDetails) {
            Div courseDiv = new Div();
            courseDiv.setClass(decodeString(-20573, -12354));
            String courseInfo = appContext.getTextFilter().filter(courseRecord.getDescription());
            courseDiv.addElement(getMessage ? courseInfo : StringUtil2.escapeHtml(courseInfo));
            outerDiv.addElement(courseDiv);
        }
    }

    /**
     * Needs peer-comment access above NO_ACCESS, comments allowed on the enrollment, and the
     * peer-comments setting. The link URL carries the course ID and the public, inline and
     * managing flags as text. A summary appears before the link only when the count is above zero;
     * with 0 comments, only the link is shown, with 0 filled into its text.
     */
    private void addPeerComments(ViewContext context, Div outerDiv) {
        boolean allowPeerComments = context.getUserSession().
                getPermissions().getAccessLevel(
                Permissions.AccessRight.PEER_COMMENTS.getCode())
                > AccessLevel.NO_ACCESS.ordinal();

        boolean hasPeerComments = course.allowsPeerComments();
        boolean showComments = appContext.getSettings().peerComments().getValue();
        if (allowPeerComments && hasPeerComments && showComments) {
            Div commentDiv = new Div();
            commentDiv.setClass(decodeString(-20679, 22799));
            StringBuilder targetUrl = new StringBuilder(100);
            targetUrl.append(appContext.resolvePath(decodeString(-20551, 18363))).append(decodeString(-20594, 8198))
                    .append(course.getId()).append(decodeString(-20506, -10542))
                    .append(Values.booleanToText(publicView))
                    .append(decodeString(-20564, -1038))
                    .append(Values.booleanToText(isInline()))
                    .append(decodeString(-20557, 17230))
                    .append(Values.booleanToText(managing));
            CommentTally reviews = new CommentDao(
                    connection, permissionPool).getTally(
                    course.getId());
            StringBuilder pageBuffer = new StringBuilder(100);
            if (reviews.count > 0) {
                CatalogTextBuilder.appendComments(
                        bundle, pageBuffer, reviews, bundle.getString(decodeString(-20722, 17568)),
                        appContext.getSkin().getImagePath());
                pageBuffer.append(decodeString(-20508, -13907));
            }
            commentDiv.addElement(pageBuffer.toString());
            org.apache.ecs.html.A link = new org.apache.ecs.html.A();
            link.setHref(targetUrl.toString());
            link.addElement(
                    MessageFormat.format(bundle.getString(decodeString(-20712, -5997)),
                            String.valueOf(
                                    reviews.count)));
            commentDiv.addElement(link);
            outerDiv.addElement(commentDiv);
        }
    }

    /**
     * The social block appears only for logged-in viewers on pages that are not embedded, and
     * groups peer comments, the forum link and the request link.
     */
    private void addSocialSection(ViewContext context, Div outerDiv) {
        if (isSessionActive(context) && !embedded) {
            Div socialSectionDiv = new Div();
            socialSectionDiv.setClass(decodeString(-20507, 15051));
            addPeerComments(context, socialSectionDiv);
            addForumLink(context, socialSectionDiv);
            addRequestLink(socialSectionDiv);
            outerDiv.addElement(socialSectionDiv);
        }

    }

    /**
     * Shows a roster notice when the statistics say so for this course; addHeaderInfo calls it
     * only when course statistics are enabled.
     */
    private void addRosterLink(Div outerDiv) {
        boolean showRoster = courseStats.shouldShowRoster(course.getId());
        if (showRoster) {
            Div rosterDiv = new Div();
            rosterDiv.addElement(bundle.getString(decodeString(-20590, -29392)))
                    .setClass(decodeString(-20605, -11429));
            outerDiv.addElement(rosterDiv);
        }
    }

    /**
     * For REFERENCE modules with a non-blank location, outside the public view, adds a link whose
     * onclick script is built by concatenating fixed fragments around the location, and whose href
     * is empty.
     */
    private void addRequestLink(Div outerDiv) {
        if (course.getModule() == Module.REFERENCE) {
            String requestKey = ((SectionItem) course).getLocation();
            if (!Validate.isBlank(requestKey) && !publicView) {
                String url = decodeString(-20536, -13106) + requestKey + decodeString(-20589, 8508) + decodeString(-20485, 23444) + decodeString(-20683, 18890);
                Div requestDiv = new Div();
                requestDiv.setClass(decodeString(-20483, 789));
                org.apache.ecs.html.A link = new org.apache.ecs.html.A();
                link.setHref("");
                link.setOnClick(url);
                link.addElement(bundle.getString(decodeString(-20698, 31073)));
                requestDiv.addElement(link);
                outerDiv.addElement(requestDiv);
            }
        }
    }

    /**
     * Shows the instructor when the key is set and is not one particular key (unless the
     * showEmptyModuleFields setting is on), and never for web-link or document modules. With an
     * image, a cell with image URL and name is added, followed by the formatted text line only
     * when no token is current; without an image, only the text line is added.
     */
    private void addInstructorInfo(Div outerDiv) {
        Div instructorDiv = new Div();
        String dtoken = RequestTokens.current();
        instructorDiv.setClass(decodeString(-20511, 32077));
        if (StringUtils.isNotBlank(course.getInstructorKey())
                && (!course.getInstructorKey().equals(decodeString(-20529, 3799))
                || appContext.getSettings().showEmptyModuleFields.getValue())
                && course.getModule() != Module.WEB_LINK && course.getModule() != Module.DOCUMENT) {
            InstructorInfo instructorInfo = appContext.getCatalogRegistry().getInstructors().getAll().get(course.getInstructorKey());
            String instructorName = instructorInfo.getName();
            String instructorTitle = instructorInfo.getImageUrl();
            if (instructorInfo.hasImage()) {
                ColumnCell instructorTitleDiv = new ColumnCell(instructorTitle, instructorName);
                instructorTitleDiv.setID(decodeString(-20496, -17154));
                instructorTitleDiv.setStyle(decodeString(-20512, -8671));
                instructorDiv.addElement(instructorTitleDiv);
                if (dtoken == null) {
                    instructorDiv.addElement(MessageFormat.format(bundle.getString(decodeString(-20566, 29330)), instructorName));
                }
            } else {
                instructorDiv.addElement(MessageFormat.format(bundle.getString(decodeString(-20566, 29330)), instructorName));
            }
            outerDiv.addElement(instructorDiv);
        }
    }

    /**
     * The forum URL is built only with forum access above NO_ACCESS, a forum ID of at least 0 and
     * a forum present. The link is shown only if ForumAccess also grants read access to that
     * forum.
     */
    private void addForumLink(ViewContext context, Div outerDiv) {
        boolean hasForum = false;
        StringBuilder url = new StringBuilder(100);
        if (context.getUserSession().getPermissions().getAccessLevel(
                Permissions.AccessRight.FORUM.getCode()) > AccessLevel.NO_ACCESS.ordinal()
                && course.getForumId() > -1 && course.hasForum()) {
            url.append(decodeString(-20536, -13106)).append(appContext.resolvePath(decodeString(-20493, -4263))).append(decodeString(-20710, -13200)).append(course.getForumKey())
                    .append(decodeString(-20528, -5089)).append(decodeString(-20577, 31441)).append(decodeString(-20714, 1971));
            url.append(decodeString(-20498, -30104)).append(decodeString(-20683, 18890));
            ForumAccess forumQuery = new ForumAccess(permissionPool, connection);
            if (course.hasForum() && forumQuery.canRead(course.getForumId())) {
                hasForum = true;
            }
        }
        // Compact mode suppresses both the forum link and the post link.
        if (!compactMode) {
            if (hasForum) {
                org.apache.ecs.html.A link = new org.apache.ecs.html.A();
                link.setHref("");
                link.setOnClick(url.toString());
                link.addElement(bundle.getString(decodeString(-20538, -23608)));
                Div forumDiv = new Div();
                forumDiv.setClass(decodeString(-20531, 19477));
                forumDiv.addElement(link);
                outerDiv.addElement(forumDiv);
            }
            if (!(hideRegister)) {
                // The post link appears for PROGRAM modules or modules that allow posts, unless
                // the register option is hidden; its label depends on manager mode.
                if (course.getModule() == Module.PROGRAM || course.getModule().allowsPosts()) {
                    org.apache.ecs.html.A link = new org.apache.ecs.html.A();
                    link.setHref(decodeString(-20534, 11326));
                    link.addElement(bundle.getString(
                            managing ? decodeString(-20607, 20938) : decodeString(-20545, -17584)));
                    Div forumDiv = new Div();
                    forumDiv.setClass(decodeString(-20571, -28065));
                    forumDiv.addElement(link);
                    outerDiv.addElement(forumDiv);
                }
            }
        }
    }

    /**
     * Builds the H1 from the formatted course link. For course modules it adds the enrollment
     * count when above zero, and the roster notice when course statistics are enabled.
     */
    private void addHeaderInfo(Div outerDiv) {
        Div headerDiv = new Div();
        headerDiv.setClass(decodeString(-20677, 23640));
        headerDiv.addElement(new H1(buildCourseLink()));
        if (Module.isCourse(course.getModule())) {
            int enrollmentCount = courseRecord.getEnrollmentStats().getCount();
            if (enrollmentCount > 0) {
                headerDiv.addElement(decodeString(-20508, -13907));
                headerDiv.addElement(MessageFormat.format(bundle.getString(decodeString(-20689, -27059)), String.valueOf(enrollmentCount)));
            }
            if (appContext.hasCourseStats()) {
                addRosterLink(headerDiv);
            }
        }
        outerDiv.addElement(headerDiv);
    }

    /**
     * Resolves the enrollment's image name to a default-aware image and shows it in a 150 by 150
     * cell.
     */
    private void addCourseImage(Div outerDiv) {
        String curriculumTitle = DefaultImageResolver.resolveDefault(appContext,
                course.getImageName());
        Div curriculumDiv = new Div();
        curriculumDiv.setClass(decodeString(-20720, 579));
        ColumnCell image = new ColumnCell(curriculumTitle);
        image.setWidth(150).setHeight(150);
        curriculumDiv.addElement(image);
        outerDiv.addElement(curriculumDiv);

    }

    /**
     * Produces a Div with the given class, containing a label cell, an entry cell and a trailing
     * spacer. The label suffix is added only for a non-empty label, so buildRow(x, "", html) gives
     * an empty label cell. Content is inserted as given, so callers must escape it themselves.
     */
    protected Div buildRow(String tagName, String label, String content) {
        Div dynamicDiv = new Div();

        dynamicDiv.setClass(tagName);

        Div labelDiv = new Div();
        labelDiv.setClass(decodeString(-20520, 26822));

        Div entryDiv = new Div();
        entryDiv.setClass(decodeString(-20554, -7398));

        dynamicDiv.addElement(labelDiv);
        dynamicDiv.addElement(entryDiv);

        labelDiv.addElement(label);

        if (!StringUtils.isEmpty(label)) {
            labelDiv.addElement(bundle.getString(decodeString(-20719, 1442)));

        }

        entryDiv.addElement(content);

        dynamicDiv.addElement(newSpacer());
        return dynamicDiv;
    }

    /**
     * The page counts as inline exactly when it was built in preview mode.
     */
    @Override
    protected boolean isInline() {
        return preview;
    }

    /**
     * Appends the enrollment status notification text labels to the course body
     */
    private void appendStatusLabel(StringBuilder pageBuffer, MessageBundle bundle,
                                   Course2 courseInfo, boolean managerView) {
        // Null and ADMINISTRATIVE_ENTRY statuses produce nothing. With a token, IN_PROCESS, FAILED
        // and COMPLETED each use their own first key, while ATTENDED, PASSED and WAIVER_EXEMPT use
        // the manager key for manager views and the final key otherwise. Without a token every
        // case returns before anything is written, and other statuses always return.
        String btoken = RequestTokens.current();
        CourseStatus enrollmentStatus = courseInfo != null ? courseInfo.getStatus() : null;
        if (enrollmentStatus != null
                && enrollmentStatus != CourseStatus.ADMINISTRATIVE_ENTRY) {
            String statusLabel;
            switch (enrollmentStatus) {
                case IN_PROCESS -> {
                    statusLabel = decodeString(-20504, -8272);
                    if (btoken != null) {
                        break;
                    }
                    statusLabel = decodeString(-20731, -30745);
                    if (btoken != null) {
                        break;
                    }
                    statusLabel = decodeString(-20728, -21527);
                    if (btoken != null) {
                        break;
                    }
                    if (managerView) {
                        statusLabel = decodeString(-20561, -15491);
                        if (btoken != null) {
                            break;
                        }
                    }
                    statusLabel = decodeString(-20715, 1706);
                    if (btoken == null) {
                        return;
                    }
                }
                case FAILED -> {
                    statusLabel = decodeString(-20731, -30745);
                    if (btoken != null) {
                        break;
                    }
                    statusLabel = decodeString(-20728, -21527);
                    if (btoken != null) {
                        break;
                    }
                    if (managerView) {
                        statusLabel = decodeString(-20561, -15491);
                        if (btoken != null) {
                            break;
                        }
                    }
                    statusLabel = decodeString(-20715, 1706);
                    if (btoken == null) {
                        return;
                    }
                }
                case COMPLETED -> {
                    statusLabel = decodeString(-20728, -21527);
                    if (btoken != null) {
                        break;
                    }
                    if (managerView) {
                        statusLabel = decodeString(-20561, -15491);
                        if (btoken != null) {
                            break;
                        }
                    }
                    statusLabel = decodeString(-20715, 1706);
                    if (btoken == null) {
                        return;
                    }
                }
                case ATTENDED, PASSED, WAIVER_EXEMPT -> {
                    if (managerView) {
                        statusLabel = decodeString(-20561, -15491);
                        if (btoken != null) {
                            break;
                        }
                    }
                    statusLabel = decodeString(-20715, 1706);
                    if (btoken == null) {
                        return;
                    }
                }
                default -> {
                    return;
                }
            }
            // The label is wrapped in a Div that uses the same class key as the roster notice and
            // is followed by a line break.
            Div statusDiv = new Div();
            statusDiv.addElement(bundle.getString(statusLabel)).setClass(decodeString(-20605, -11429));
            pageBuffer.append(statusDiv.toString()).append(new BR());
        }
    }

    /**
     * Writes markup only when a template name is given, embedding the base URL, the template name,
     * and the managing and public flags as text.
     */
    private void appendCourseLink(ViewContext context, StringBuilder pageBuffer, String templateName) {
        if (templateName != null) {
            pageBuffer.append(decodeString(-20526, -9244)).append(context.getBaseUrl());
            pageBuffer.append(decodeString(-20544, 1275)).append(templateName);
            pageBuffer.append(decodeString(-20582, 6424)).append(Values.booleanToText(managing))
                    .append(decodeString(-20506, -10542)).append(Values.booleanToText(publicView));
            pageBuffer.append(decodeString(-20481, -29886));
        }
    }

    /**
     * Adds two anchors with the same target: a 20 by 20 image taken from the skin's image path,
     * and the same localized caption as text.
     */
    private void appendCoverImage(StringBuilder pageBuffer, String coverUrl) {
        Div coverDiv = new Div();
        coverDiv.addAttribute(decodeString(-20575, -12160), decodeString(-20516, 28855));
        coverDiv.addElement(
                new org.apache.ecs.html.A(decodeString(-20733, -19084), new ColumnCell(coverUrl + decodeString(-20700, 11777),
                        0, bundle.getString(decodeString(-20687, -21925))).setHeight(20).setWidth(20)));
        coverDiv.addElement(new BR());
        coverDiv.addElement(new org.apache.ecs.html.A(decodeString(-20733, -19084), bundle.getString(decodeString(-20687, -21925))));
        pageBuffer.append(coverDiv);
    }

    /**
     * Empty Div with the spacer class, used to end rows and to separate list items.
     */
    protected Div newSpacer() {
        Div box = new Div();
        box.setClass(decodeString(-20514, 32725));
        return box;
    }

    /**
     * Maps a group title to its enrollments; addGroupedLinks renders one list item per title.
     */
    final Multimap<String, Enrollment> courseGroups;
    private final LearningObject courseRecord;

    /**
     * Returns the active button when the page is read-only, or when the viewer is neither a guest
     * nor in show-all mode. For example, a guest page that is not read-only gets the plain button,
     * while a read-only guest page gets the active one.
     */
    private Input buildEnrollButton() {
        if (!guest && !showAll ||
                isReadOnly) {

            Input enrollButton = FormFields.button(decodeString(-20549, 31259),
                    bundle.getString(decodeString(-20533, 28845)));
            enrollButton.setOnClick(decodeString(-20537, 4656));
            enrollButton.setAttributeQuoteChar('\'');

            return enrollButton;
        } else {
            return FormFields.plainButton(bundle.getString(decodeString(-20718, 19894)));
        }
    }


    protected final Connection connection;
    protected final ResourceBundle bundle;
    protected Formatter formatter;
    private final boolean publicView;
    private final boolean preview;
    private final boolean guest;
    protected final User user;
    protected final CourseTranscriptCache courseInfoProvider;
    protected final CatalogViewOptions viewOptions;
    /**
     * Renders sessions and availability; it shares the SlotAllocator and the pending-flag map with
     * this class.
     */
    private final AbstractCatalogRenderer itemRenderer;
    private final CourseRosterStats courseStats;
    private final boolean compactMode;
    private final boolean hideRegister;
    private final boolean includePending;
    private final boolean showPriceBreakdown;
    private final boolean featureEnabled;
    private final boolean useOnClick;
    /**
     * Filled by addCourseItems through addSessions and shared with itemRenderer.
     */
    private final SlotAllocator sessionCache;
    private final boolean isReadOnly;
    protected final Enrollment course;

    private final Course2 courseInfo;

    /**
     * Set once in the constructor; true only when an enrolled transcript record exists.
     */
    private boolean hasCourseInfo;
    private static final String viewerLabel;
    private static final String languageSelectName;
    private static final String languageDropdownName;
    private static final String[] encodedStrings;
    private static final String[] decodedCache;

    /**
     * Maps the first argument to a table index through its low 16 bits XORed with a constant, and
     * returns the cached string when present. On the first lookup, the first character's low byte
     * selects a value from the substitution switch. Two running bytes are then derived from the
     * low and high bytes of the second argument minus that value, wrapping modulo 256. The array
     * is not synchronized, so concurrent first lookups may compute the same entry twice and store
     * equal strings.
     */
    private static String decodeString(int key, int keyVar2) {
        int keyVal = ((key ^ 45104) & 65535);
        if (decodedCache[keyVal] == null) {
            char[] decoderProperties = encodedStrings[keyVal].toCharArray();

            int ctreg;
            switch (decoderProperties[0] & 255) {
                case 0 -> ctreg = 174;
                case 1 -> ctreg = 178;
                case 2 -> ctreg = 144;
                case 3 -> ctreg = 201;
                case 4 -> ctreg = 134;
                case 5 -> ctreg = 180;
                case 6 -> ctreg = 110;
                case 7 -> ctreg = 32;
                case 8 -> ctreg = 226;
                case 9 -> ctreg = 235;
                case 10 -> ctreg = 214;
                case 11 -> ctreg = 190;
                case 12 -> ctreg = 228;
                case 13 -> ctreg = 225;
                case 14 -> ctreg = 155;
                case 15 -> ctreg = 69;
                case 16 -> ctreg = 218;
                case 17 -> ctreg = 76;
                case 18 -> ctreg = 67;
                case 19 -> ctreg = 8;
                case 20 -> ctreg = 227;
                case 21 -> ctreg = 255;
                case 22 -> ctreg = 116;
                case 23 -> ctreg = 2;
                case 24 -> ctreg = 124;
                case 25 -> ctreg = 139;
                case 26 -> ctreg = 170;
                case 27 -> ctreg = 115;
                case 28 -> ctreg = 101;
                case 29 -> ctreg = 184;
                case 30 -> ctreg = 95;
                case 31 -> ctreg = 89;
                case 32 -> ctreg = 200;
                case 33 -> ctreg = 249;
                case 34 -> ctreg = 152;
                case 35 -> ctreg = 195;
                case 36 -> ctreg = 16;
                case 37 -> ctreg = 220;
                case 38 -> ctreg = 33;
                case 39 -> ctreg = 150;
                case 40 -> ctreg = 102;
                case 41 -> ctreg = 122;
                case 42 -> ctreg = 252;
                case 43 -> ctreg = 236;
                case 44 -> ctreg = 34;
                case 45 -> ctreg = 237;
                case 46 -> ctreg = 0;
                case 47 -> ctreg = 55;
                case 48 -> ctreg = 217;
                case 49 -> ctreg = 210;
                case 50 -> ctreg = 232;
                case 51 -> ctreg = 147;
                case 52 -> ctreg = 61;
                case 53 -> ctreg = 18;
                case 54 -> ctreg = 117;
                case 55 -> ctreg = 193;
                case 56 -> ctreg = 4;
                case 57 -> ctreg = 24;
                case 58 -> ctreg = 94;
                case 59 -> ctreg = 79;
                case 60 -> ctreg = 63;
                case 61 -> ctreg = 43;
                case 62 -> ctreg = 189;
                case 63 -> ctreg = 105;
                case 64 -> ctreg = 35;
                case 65 -> ctreg = 247;
                case 66 -> ctreg = 56;
                case 67 -> ctreg = 140;
                case 68 -> ctreg = 159;
                case 69 -> ctreg = 99;
                case 70 -> ctreg = 93;
                case 71 -> ctreg = 158;
                case 72 -> ctreg = 96;
                case 73 -> ctreg = 142;
                case 74 -> ctreg = 10;
                case 75 -> ctreg = 86;
                case 76 -> ctreg = 136;
                case 77 -> ctreg = 165;
                case 78 -> ctreg = 169;
                case 79 -> ctreg = 92;
                case 80 -> ctreg = 233;
                case 81 -> ctreg = 107;
                case 82 -> ctreg = 108;
                case 83 -> ctreg = 121;
                case 84 -> ctreg = 179;
                case 85 -> ctreg = 221;
                case 86 -> ctreg = 219;
                case 87 -> ctreg = 231;
                case 88 -> ctreg = 239;
                case 89 -> ctreg = 251;
                case 90 -> ctreg = 143;
                case 91 -> ctreg = 253;
                case 92 -> ctreg = 49;
                case 93 -> ctreg = 213;
                case 94 -> ctreg = 215;
                case 95 -> ctreg = 74;
                case 96 -> ctreg = 167;
                case 97 -> ctreg = 154;
                case 98 -> ctreg = 183;
                case 99 -> ctreg = 109;
                case 100 -> ctreg = 182;
                case 101 -> ctreg = 82;
                case 102 -> ctreg = 166;
                case 103 -> ctreg = 64;
                case 104 -> ctreg = 205;
                case 105 -> ctreg = 132;
                case 106 -> ctreg = 224;
                case 107 -> ctreg = 104;
                case 108 -> ctreg = 206;
                case 109 -> ctreg = 17;
                case 110 -> ctreg = 133;
                case 111 -> ctreg = 112;
                case 112 -> ctreg = 212;
                case 113 -> ctreg = 148;
                case 114 -> ctreg = 151;
                case 115 -> ctreg = 51;
                case 116 -> ctreg = 19;
                case 117 -> ctreg = 80;
                case 118 -> ctreg = 163;
                case 119 -> ctreg = 77;
                case 120 -> ctreg = 128;
                case 121 -> ctreg = 199;
                case 122 -> ctreg = 106;
                case 123 -> ctreg = 20;
                case 124 -> ctreg = 175;
                case 125 -> ctreg = 164;
                case 126 -> ctreg = 6;
                case 127 -> ctreg = 198;
                case 128 -> ctreg = 113;
                case 129 -> ctreg = 3;
                case 130 -> ctreg = 44;
                case 131 -> ctreg = 196;
                case 132 -> ctreg = 223;
                case 133 -> ctreg = 81;
                case 134 -> ctreg = 31;
                case 135 -> ctreg = 36;
                case 136 -> ctreg = 27;
                case 137 -> ctreg = 202;
                case 138 -> ctreg = 162;
                case 139 -> ctreg = 246;
                case 140 -> ctreg = 1;
                case 141 -> ctreg = 97;
                case 142 -> ctreg = 127;
                case 143 -> ctreg = 28;
                case 144 -> ctreg = 14;
                case 145 -> ctreg = 118;
                case 146 -> ctreg = 172;
                case 147 -> ctreg = 241;
                case 148 -> ctreg = 216;
                case 149 -> ctreg = 103;
                case 150 -> ctreg = 149;
                case 151 -> ctreg = 22;
                case 152 -> ctreg = 72;
                case 153 -> ctreg = 141;
                case 154 -> ctreg = 242;
                case 155 -> ctreg = 248;
                case 156 -> ctreg = 238;
                case 157 -> ctreg = 37;
                case 158 -> ctreg = 73;
                case 159 -> ctreg = 240;
                case 160 -> ctreg = 7;
                case 161 -> ctreg = 78;
                case 162 -> ctreg = 209;
                case 163 -> ctreg = 11;
                case 164 -> ctreg = 58;
                case 165 -> ctreg = 42;
                case 166 -> ctreg = 138;
                case 167 -> ctreg = 187;
                case 168 -> ctreg = 135;
                case 169 -> ctreg = 30;
                case 170 -> ctreg = 53;
                case 171 -> ctreg = 123;
                case 172 -> ctreg = 70;
                case 173 -> ctreg = 129;
                case 174 -> ctreg = 208;
                case 175 -> ctreg = 45;
                case 176 -> ctreg = 171;
                case 177 -> ctreg = 176;
                case 178 -> ctreg = 88;
                case 179 -> ctreg = 57;
                case 180 -> ctreg = 71;
                case 181 -> ctreg = 98;
                case 182 -> ctreg = 207;
                case 183 -> ctreg = 185;
                case 184 -> ctreg = 126;
                case 185 -> ctreg = 203;
                case 186 -> ctreg = 25;
                case 187 -> ctreg = 211;
                case 188 -> ctreg = 130;
                case 189 -> ctreg = 254;
                case 190 -> ctreg = 119;
                case 191 -> ctreg = 100;
                case 192 -> ctreg = 29;
                case 193 -> ctreg = 15;
                case 194 -> ctreg = 160;
                case 195 -> ctreg = 21;
                case 196 -> ctreg = 181;
                case 197 -> ctreg = 111;
                case 198 -> ctreg = 114;
                case 199 -> ctreg = 66;
                case 200 -> ctreg = 145;
                case 201 -> ctreg = 41;
                case 202 -> ctreg = 60;
                case 203 -> ctreg = 84;
                case 204 -> ctreg = 191;
                case 205 -> ctreg = 26;
                case 206 -> ctreg = 23;
                case 207 -> ctreg = 91;
                case 208 -> ctreg = 156;
                case 209 -> ctreg = 250;
                case 210 -> ctreg = 234;
                case 211 -> ctreg = 38;
                case 212 -> ctreg = 137;
                case 213 -> ctreg = 222;
                case 214 -> ctreg = 90;
                case 215 -> ctreg = 153;
                case 216 -> ctreg = 54;
                case 217 -> ctreg = 245;
                case 218 -> ctreg = 13;
                case 219 -> ctreg = 83;
                case 220 -> ctreg = 168;
                case 221 -> ctreg = 204;
                case 222 -> ctreg = 161;
                case 223 -> ctreg = 173;
                case 224 -> ctreg = 87;
                case 225 -> ctreg = 62;
                case 226 -> ctreg = 68;
                case 227 -> ctreg = 40;
                case 228 -> ctreg = 243;
                case 229 -> ctreg = 177;
                case 230 -> ctreg = 5;
                case 231 -> ctreg = 12;
                case 232 -> ctreg = 192;
                case 233 -> ctreg = 39;
                case 234 -> ctreg = 197;
                case 235 -> ctreg = 157;
                case 236 -> ctreg = 85;
                case 237 -> ctreg = 120;
                case 238 -> ctreg = 188;
                case 239 -> ctreg = 131;
                case 240 -> ctreg = 125;
                case 241 -> ctreg = 229;
                case 242 -> ctreg = 48;
                case 243 -> ctreg = 65;
                case 244 -> ctreg = 186;
                case 245 -> ctreg = 9;
                case 246 -> ctreg = 50;
                case 247 -> ctreg = 59;
                case 248 -> ctreg = 146;
                case 249 -> ctreg = 230;
                case 250 -> ctreg = 244;
                case 251 -> ctreg = 75;
                case 252 -> ctreg = 46;
                case 253 -> ctreg = 52;
                case 254 -> ctreg = 194;
                default -> ctreg = 47;
            }
            int ival = ctreg;
            // Modulo-256 subtraction: a low byte of 10 with a value of 200 gives -190, which the
            // correction below turns into 66.
            int cryptVal = (keyVar2 & 255) - ival;
            if (cryptVal < 0) {
                cryptVal += 256;
            }
            int nextInt = ((keyVar2 & 65535) >>> 8) - ival;
            if (nextInt < 0) {
                nextInt += 256;
            }
            // Even positions use the first running byte and odd positions the second. After each
            // character, its byte is rotated right by 3 within 8 bits (1 becomes 32) and XORed
            // with the decoded character, so every result depends on the characters before it.
            for (int i8 = 0; i8 < decoderProperties.length; i8++) {
                switch (i8 % 2) {
                    case 0:
                        decoderProperties[i8] = (char) (decoderProperties[i8] ^ cryptVal);
                        cryptVal = ((cryptVal >>> 3 | cryptVal << 5) ^ decoderProperties[i8]) & 255;
                        break;
                    default:
                        decoderProperties[i8] = (char) (decoderProperties[i8] ^ nextInt);
                        nextInt = ((nextInt >>> 3 | nextInt << 5) ^ decoderProperties[i8]) & 255;
                }
            }
            // Interned so that repeated lookups return the same String instance.
            decodedCache[keyVal] = new String(decoderProperties).intern();
        }
        return decodedCache[keyVal];
    }

    static {
        // Holds 191 entries, and decodedCache below has the same size, so every index produced by
        // decodeString must stay below that.
        String[] table = new String[191];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int index = -1;
        int xorKey = 195;
        boolean secondBlock = false;
        // Unpacks two blocks of length-prefixed chunks, each chunk XOR-masked with a rotating key.
        while (true) {
            // The first chunk starts right after the position index points to, and later
            // increments skip the length character that precedes each chunk.
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                // The per-position mask repeats every seven characters and is combined with the
                // current block's key.
                switch (position % 7) {
                    case 0 -> mask = 154;
                    case 1 -> mask = 151;
                    case 2 -> mask = 52;
                    case 3 -> mask = 203;
                    case 4 -> mask = 64;
                    case 5 -> mask = 1;
                    default -> mask = 169;
                }
                chars[position] = (char) (chars[position] ^ (xorKey ^ mask));
                position++;
            } while (position < chars.length);
            table[count++] = new String(chars).intern();
            // After each chunk, the character following it gives the next chunk's length, until
            // the block's end is reached.
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            // The second block ends the loop; after the first block, the packed text, initial
            // length and key are switched for the second one.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0018';
            index = -1;
            xorKey = 213;
            secondBlock = true;
        }
        // Both tables must be assigned before the three static names are decoded, because
        // decodeString reads encodedStrings and decodedCache.
        encodedStrings = table;
        decodedCache = new String[191];
        viewerLabel = decodeString(-20568, 18067);
        languageDropdownName = decodeString(-20713, -31759);
        languageSelectName = decodeString(-20695, 27236);
    }
}
