/*
 * Renders catalog course pages as HTML held in StringBuilders. appendCatalogDetails writes the
 * detail view for a CatalogContext: header, title, date range, seat and waitlist notices, hidden
 * form fields and buttons. renderFullPage and buildPageHtml build the enrollment page from the
 * assignment, the catalog access settings, dynamic attributes, the waitlist summary, the approval
 * fieldset and the schedule. setAssignment has to run first, because buildPageHtml and its helpers
 * read the assignment field without a null check. Field names and markup fragments come from
 * decodeString, which reads a static table filled once at class load. A static currentKey shared
 * by all instances decides whether each labelled branch block stops after its first match or lets
 * later branches run too.
 */
package com.lorlator.view.catalog.render;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.LocalizedTitle;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.catalog.AttributeValue;
import com.lorlator.appl.catalog.access.AccessDto;
import com.lorlator.appl.catalog.access.CatalogAccess;
import com.lorlator.appl.catalog.access.CatalogEntry;
import com.lorlator.appl.catalog.access.EnrollmentPolicy;
import com.lorlator.appl.catalog.context.CatalogContext;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeGroup;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.course.CheckType;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseDetail;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseScheduleHtml;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseStatusView;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.course.LearningObjectId;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.WaitlistService;
import com.lorlator.appl.course.approval.CourseScheduleFactory;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.appl.user.User;
import com.lorlator.cart.Action;
import com.lorlator.cart.CatalogSource;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.addon.course.CustomCourseLookup;
import com.lorlator.custom.porsche.review.lookup.LookupEntry;
import com.lorlator.dao.appl.attribute.AttributeDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.html.HtmlHelper;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.SetSessionSelection;
import com.lorlator.tx.review.cdc.ReviewSetSessionSelection;
import com.lorlator.tx.schedule.ScheduleRenderer;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.LocalizedValue;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Messages;
import com.lorlator.util.StringUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.util.action.PendingAction;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attribute.AttributeLoader;
import com.lorlator.view.catalog.attribute.AttributeRenderer;
import com.lorlator.view.catalogviewer.SessionDateFormat;
import com.lorlator.view.control.CheckboxControl;
import com.lorlator.view.course.AttributeSection;
import com.lorlator.view.course.CourseAttributeHelper;
import com.lorlator.view.course.CustomAttributeService;
import com.lorlator.view.course.SessionTableRenderer;
import com.lorlator.view.course.WaitlistSummary;
import com.lorlator.view.form.FormControlFactory;
import com.lorlator.view.util.ActionState;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Center;
import org.apache.ecs.html.DD;
import org.apache.ecs.html.DL;
import org.apache.ecs.html.DT;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.P;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.TextArea;
import org.apache.ecs.html.UL;

/**
 * Builds the complete catalog overview page HTML from learning module data,
 * course enrollment details, and catalog access configuration.
 */
public class CatalogPageRenderer {

    /**
     * Set at the end of the static initializer from the same table slot that buildTextArea uses
     * for the textarea name and id. It is assigned there because decodeString needs the table and
     * the cache to exist first.
     */
    private static final String textAreaName;
    /**
     * Set at the end of the static initializer from the slot that appendSectionStart writes as its
     * block fragment. Like textAreaName, it can only be set once the table and cache exist.
     */
    private static final String blockOpen;

    /**
     * Supplies the bundle, connection, locale, page buffer and request parameters. The second
     * constructor takes it from the catalog context, so both objects share one transaction.
     */
    private final TransactionContext tx;
    /**
     * Holds the page flags, the selection collector and the request-derived ids that
     * appendCatalogDetails and buildPageHtml read.
     */
    private final CatalogContext catalogContext;
    /**
     * Enrollment the page describes. It stays null until setAssignment runs, and getCatalogKey,
     * appendCapacitySection, appendActionButtons and buildPageHtml dereference it directly.
     */
    private CourseEnrollment assignment;

    /**
     * Builds a new CatalogContext over the transaction, so every context value comes from what
     * that class derives from tx alone.
     */
    public CatalogPageRenderer(TransactionContext tx) {
        this.tx = tx;
        catalogContext = new CatalogContext(tx);
    }

    /**
     * Reuses an existing context and its transaction, so selections already gathered in the
     * context's session collector are kept.
     */
    public CatalogPageRenderer(CatalogContext catalogContext) {
        tx = catalogContext.getTransactionContext();
        this.catalogContext = catalogContext;
    }

    /**
     * Indicates whether the course details are editable, i.e. neither shown on exit nor as a prerequisite summary.
     *
     * @param catalogContext the catalog context to check.
     * @return {@code true} if the course details are editable and {@code false} otherwise.
     */
    private boolean isEditable(final CatalogContext catalogContext) {

        final boolean forExit = catalogContext.isForExit();
        final boolean isForPrereqSummary = catalogContext.isForPrereqSummary();

        // Only the case where both flags are false counts as editable. For example, forExit false
        // with a prerequisite summary true gives false, and appendCatalogDetails then skips
        // renderFullPage.
        return !forExit && !isForPrereqSummary;
    }

    /**
     * Writes the catalog detail block for catalogContext into sb. The attributes, showCartButton
     * and messages arguments are used only by the renderFullPage call on editable pages. That call
     * writes into the transaction's page buffer, not into sb, so its output lands somewhere other
     * than the rest of this method's markup.
     */
    public void appendCatalogDetails(final StringBuilder sb, final AccessDto attributes,
            final boolean showCartButton, final List<LocalizedMessage> messages) {

        final String currentKey = getCurrentKey();
        final ResourceBundle bundle = catalogContext.getResourceBundle();
        final Connection con = catalogContext.getConnection();
        final ContextManager c = catalogContext.getAppContext();

        final boolean showFieldsetEditable = isEditable(catalogContext);

        final boolean isPostTest = catalogContext.isPostTest();
        final boolean allowRestricted = catalogContext.isAllowRestricted();

        final String assignmentId = catalogContext.getAssignmentId();
        final String selectedSessionId = catalogContext.getSelectedSessionId();
        final String selectedTermId = catalogContext.getSelectedTermId();
        final String description = catalogContext.getDescription();

        // isWaitlisted reads the same isForExit flag that isEditable checks, and isForUpdate below
        // reads isForPrereqSummary. An editable page therefore has both false and never takes the
        // waitlisted or update branches.
        final boolean isWaitlisted = catalogContext.isForExit();
        final String setSessionSelection = catalogContext.getSetSessionSelection();
        final boolean allowCC = catalogContext.isAllowCc();

        final Module moduleType = catalogContext.getModuleType();
        final boolean isInlineCourse = catalogContext.isInlineCourse();
        final int waitlistPolicy = catalogContext.getWaitlistPolicy();
        final Enrollment enrollment = catalogContext.getEnrollment(selectedTermId);
        String title = catalogContext.getTitle(selectedTermId);
        final boolean isForUpdate = catalogContext.isForPrereqSummary();
        final String currentSection = catalogContext.getCurrentSection();
        // When a current section is set, resolveTitle replaces the term title with the title of
        // the matching language object.
        if (null != currentSection) {
            title = resolveTitle(currentSection, enrollment);
        }
        boolean isAddOnCustomerConfigured = false;
        // The add-on flag becomes true only when the custom lookup is enabled and the looked-up
        // value matches either fixed text, ignoring case. A null value leaves it false, because
        // equalsIgnoreCase returns false for a null argument.
        if (catalogContext.isCustomLookupEnabled()) {
            final String propertyValue =
                CustomCourseLookup.getValue(con, selectedTermId);

            if (decodeString(-20143, 6893).equalsIgnoreCase(propertyValue)
                || decodeString(-20091, -22847).equalsIgnoreCase(propertyValue)) {

                isAddOnCustomerConfigured = true;
            }
        }
        // The && short-circuits, so enrollment is dereferenced here only for post-test pages. The
        // title code below dereferences it whenever the layout is not simple.
        final boolean isPostTestAssignment =
            isPostTest
            && enrollment.getModuleType() == Module.ASSESSMENT;

        // Header markup goes first, so the grid header and the sidebar come before the heading and
        // the form.
        appendHeader(catalogContext, sb, isAddOnCustomerConfigured, isPostTestAssignment);

        sb.append(decodeString(-20182, 23244));

        final H2 h2 = new H2(bundle.getString(decodeString(-20056, 31319)));
        sb.append(h2);

        // Joins supervisor names with a separator written before every name except the first. For
        // three supervisors A, B and C, sb2 becomes A, separator, B, separator, C. When currentKey
        // is set, the loop breaks after the first name. User.find must return a user for every id,
        // since getName is called on the result without a check.
        if (isPostTest) {
            final StringBuilder sb2 = new StringBuilder();
            final Iterator<String> it = catalogContext.getSupervisorIds().iterator();
            while (it.hasNext()) {
                final String supervisorId = it.next();
                final User supervisor = User.find(c, con, supervisorId);

                if (sb2.length() > 0) {
                    sb2.append(decodeString(-20021, 28680));
                }

                sb2.append(supervisor.getName().format(true, false));

                if (null != currentKey) {
                    ViewContext.trace(decodeString(-20222, -8116));
                    break;
                }
            }
            sb.append(" ").append(sb2).append(decodeString(-20161, -5225));
        }

        // The course heading with title, code and term is written only when the layout is not
        // simple. The simple layout shows a labelled date line instead.
        if (!c.getConfiguration().getFeatures().isSimpleLayout()) {
            final H3 title2 = new H3(Messages.formatMessage(
                decodeString(-20184, -26403),
                tx.getLocale(),
                catalogContext.getTitleFormat().format(new ChoiceItem(
                        title, enrollment.getCode(),
                        selectedTermId))
            ));
            sb.append(title2);
        }

        String startTime = "";
        String endTime = "";

        // Start and end texts stay empty for online modules, so the block below skips both date
        // branches and writes only the description. Other modules are cast to CompositeEnrollment,
        // and their session is looked up by assignment id.
        if (moduleType != Module.ONLINE) {
            final CourseSession session = ((CompositeEnrollment) enrollment).getSession(assignmentId);

            startTime = SessionDateFormat.format(catalogContext.getDateFormat(),
                    session, (Timestamp) session.getDateRange().start.orNull(), true);
            endTime = SessionDateFormat.format(catalogContext.getDateFormat(),
                    session, (Timestamp) session.getDateRange().end.orNull(), true);

        }

        // While currentKey is null, this block writes at most one of three things: the full range,
        // the start time alone, or the description. For example, a start with a blank end writes
        // just the start. When both dates are set and the layout is simple, the labelled range is
        // written and the block ends. When a current key is set, later branches also run.
        dateRange:
        {
            if (!Validate.isBlank(endTime) && !Validate.isBlank(startTime)) {
                if (c.getConfiguration().getFeatures().isSimpleLayout()) {
                    sb.append(decodeString(-20161, -5225))
                            .append(bundle.getString(decodeString(-20106, -8971)) + decodeString(-20112, -15491));
                    sb.append(startTime).append(decodeString(-20186, -30741)).append(endTime);
                    if (null == currentKey) {
                        break dateRange;
                    }
                }
                sb.append(decodeString(-20001, -25534)).append(startTime).append(decodeString(-20186, -30741)).
                    append(endTime).append(decodeString(-20053, -982));
                if (null == currentKey) {
                    break dateRange;
                }
            }

            if (!Validate.isBlank(startTime)) {
                sb.append(decodeString(-20220, 10739)).append(startTime);
                if (null == currentKey) {
                    break dateRange;
                }
            }

            if (!Validate.isBlank(description)) {
                sb.append(decodeString(-20041, 8983)).append(description).
                    append("");
            }
        }

        // Simple layouts add a fixed bundle label after the date section.
        if (c.getConfiguration().getFeatures().isSimpleLayout()) {
            sb.append(decodeString(-20068, -12156));
            sb.append(bundle.getString(decodeString(-20157, 21823)));
        }

        // Opens the form. Its action comes from the context, so every hidden field and button
        // written after this point is submitted to that action.
        sb.append(decodeString(-20203, 13993)).append(
            catalogContext.getFormAction()).append(decodeString(-20084, 8667));

        // Editable pages first store the assignment in the enrollment cache under the
        // transaction's assignment id, which is the key appendCapacitySection reads back.
        // renderFullPage then writes the whole page into the transaction's page buffer with
        // viewCourse false.
        if (showFieldsetEditable) {
            c.getEnrollmentCache().putEnrollment((String) tx.assignmentId().orNull(), assignment);
            renderFullPage(catalogContext.getSubmitUrl(), "", "", attributes, showCartButton, messages,
                false, decodeString(-20061, -26139));
        }

        // These defaults stand for online modules: a seat is treated as free, the waitlist is
        // empty and there is no waitlist-all policy.
        boolean hasRemainingSeat = true;
        int waitlistCount = 0;
        boolean waitlistAllLearners = false;

        if (moduleType != Module.ONLINE) {
            final CourseSession session = ((CompositeEnrollment) enrollment).getSession(assignmentId);
            // A session counts as full when getRemainingSeats returns zero or less. The waitlist
            // count and policy are read from the same session.
            hasRemainingSeat = session.getRemainingSeats(con) > 0;

            waitlistCount = session.getWaitlistCount(con, assignmentId);
            waitlistAllLearners = WaitlistPolicy.WAITLIST_ALL_LEARNERS.equals(session.getWaitlistPolicy());
        }

        // The label starts from the waitlisted flag, and the no-seat branch below replaces it. The
        // waitlisted and update submit buttons later use this value.
        String findRemainingwaitlistbutton = isWaitlisted ? bundle.getString(decodeString(-20012, -30572))
                : bundle.getString(decodeString(-20071, 18117));

        // On a full session, writes the waitlist notice with the count formatted for the context
        // locale. For example, 1234 waiting shows as 1,234 under an English locale.
        if (!hasRemainingSeat) {
            sb.append(decodeString(-20208, -28692));
            sb.append(MessageFormat.format(
                bundle.getString(decodeString(-20062, -6856)),
                NumberFormat.getIntegerInstance(catalogContext.getLocale()).format(waitlistCount)));
            sb.append(decodeString(-20135, 10199));
            findRemainingwaitlistbutton = bundle.getString(decodeString(-20054, 4885));
        }

        // Add-on customers get an extra labelled line with two fixed fragments after the seat
        // notice.
        if (isAddOnCustomerConfigured) {
             sb.append(decodeString(-20161, -5225)).
                append(bundle.getString(decodeString(-20190, 2727))).append(" ");
             sb.append(decodeString(-20172, -4983));
             sb.append(decodeString(-20068, -12156));
        }

        sb.append(decodeString(-20217, -11154));

        // Post-test assessments get two checkbox rows that reflect the enrollment's stored primary
        // and secondary checks, plus a select-all button spanning two columns.
        if (isPostTestAssignment) {
            sb.append(
                buildCheckboxRow(
                    decodeString(-20081, -25345),
                    bundle.getString(decodeString(-20089, 12383)),
                    enrollment.isPrimaryChecked()
                )
            );

            sb.append(
                buildCheckboxRow(
                    decodeString(-20102, -19671),
                    bundle.getString(decodeString(-20213, 28416)),
                    enrollment.isSecondaryChecked()
                )
            );

            final Input selectAllBox = FormFields.createButton(
                    decodeString(-20221, 23733),
                    catalogContext.getResourceBundle().getString(decodeString(-20018, 9417))
                );
            selectAllBox.setOnClick(decodeString(-20077, -6799));

            sb.append(
                new org.apache.ecs.html.TR()
                    .addElement(new org.apache.ecs.html.TD()
                        .setColSpan(2)
                        .addElement(selectAllBox)
                        .addElement(new org.apache.ecs.html.BR())
                        .addElement(new org.apache.ecs.html.BR())
                    )
            );

            // The count 2 written here is also passed to both FormControlFactory.create calls and
            // to the second form's hidden number, so these values must change together.
            sb.append(FormFields.hiddenNumber(decodeString(-20211, -20015), 2));

            sb.append(
                FormControlFactory.create(decodeString(-20027, -10727), false, false, "", 2)
            );
        }

        // While currentKey is null, the first matching case decides the hidden fields. Waitlisted
        // pages get an action and the waitlist policy, update pages get an action plus session
        // ids, and all other pages get a request token and the session-selection fields.
        sessionFields:
        {
            if (isWaitlisted) {

                sb.append(FormFields.hidden(decodeString(-20006, 13295), decodeString(-20038, 6089)));
                sb.append(FormFields.hiddenNumber(decodeString(-20016, 22044), waitlistPolicy));

                if (null == currentKey) {
                    break sessionFields;
                }
            }

            if (isForUpdate) {

                sb.append(FormFields.hidden(decodeString(-20006, 13295), decodeString(-20122, 24068)));
                sb.append(FormFields.hidden(decodeString(-20181, -20458), assignmentId));
                // Writes the collector's selected session ids joined with an empty separator into
                // a single hidden value.
                sb.append(FormFields.createHidden(decodeString(-20101, 609),
                    StringUtil.join(catalogContext.getSessionCollector().getSelectedIds(), "")));

                // Clears the collector after its ids are written, so a later render with this
                // context starts with no selection.
                catalogContext.getSessionCollector().setSelectedIds(new ArrayList<>());

                if (null == currentKey) {
                    break sessionFields;
                }
            }

            // Pages that reach this point get a request token here and another one after the
            // buttons, so the form carries two tokens.
            sb.append(FormFields.createRequestToken((ViewContext) tx));

            // When session selection is on and allowed, post-test pages submit the set-session
            // action for that path with an extra hidden id. Other pages submit the plain
            // set-session action. A current key adds the plain action to the post-test form as
            // well.
            if (catalogContext.isSessionSelectionEnabled()) {

                if (catalogContext.isSetSessionAllowed()) {

                    if (isPostTest) {
                        sb.append(FormFields.createHidden(
                            decodeString(-20006, 13295), ReviewSetSessionSelection.ACTION));
                        sb.append(FormFields.createHidden(
                            decodeString(-20127, -17321),
                            catalogContext.getReviewId()));

                        if (null != currentKey) {
                            sb.append(FormFields.createHidden(decodeString(-20006, 13295),
                                SetSessionSelection.ACTION));

                        }

                    } else {
                        sb.append(FormFields.createHidden(decodeString(-20006, 13295),
                            SetSessionSelection.ACTION));
                    }
                }

                sb.append(FormFields.createHidden(decodeString(-20048, -6591), catalogContext.getRedirectUrl()));

                sb.append(FormFields.hidden(decodeString(-20174, -4634), ""));
                sb.append(FormFields.createHidden(decodeString(-20063, 24419),
                    catalogContext.getSessionCollector().getSelectionValue(isPostTest)));

                // When a current key is set, the fixed action and value pair from the else branch
                // is added after the selection fields.
                if (null != currentKey) {

                    sb.append(FormFields.hidden(decodeString(-20006, 13295),
                            decodeString(-20094, 23085)));
                    sb.append(FormFields.hidden(decodeString(-20124, -16781),
                            decodeString(-20146, 17385)));
                }
            } else {
                sb.append(FormFields.hidden(decodeString(-20006, 13295),
                            decodeString(-20094, 23085)));
                sb.append(FormFields.hidden(decodeString(-20124, -16781),
                            decodeString(-20146, 17385)));
            }
        }

        // Appends the hidden fields the context has collected, before the fields built from its
        // own values.
        sb.append(catalogContext.getHiddenFields().toHtml());

        sb.append(FormFields.hidden(decodeString(-20166, 29417),
                          Values.booleanToText(allowCC)));

        sb.append(FormFields.createHidden(decodeString(-20029, -27170),
                moduleType.getNumber()));
        sb.append(FormFields.hidden(decodeString(-20218, 12326),
                assignmentId));
        sb.append(FormFields.hidden(decodeString(-20113, -26702),
                setSessionSelection));
        sb.append(FormFields.hidden(decodeString(-20181, -20458),
                selectedSessionId));

        sb.append(FormFields.hidden(decodeString(-20059, -8677),
                Values.booleanToText(isPostTest)));
        sb.append(FormFields.hidden(decodeString(-20134, -16134),
                selectedTermId));

        // The first parameter is copied with no default, so an absent parameter goes to
        // createHidden as null. The second falls back to an empty string.
        sb.append(FormFields.createHidden(decodeString(-20033, 6603),
                tx.getStringParameterIgnoreCase(decodeString(-20033, 6603))));
        sb.append(FormFields.hidden(decodeString(-20023, 8650),
                tx.getStringParameterIgnoreCase(decodeString(-20023, 8650), "")));

        // Both selection parameters are copied only when the request carries the first one.
        if (null != tx.getStringParameterIgnoreCase(decodeString(-20063, 24419), null)) {

            sb.append(FormFields.createHidden(decodeString(-20063, 24419),
                tx.getStringParameterIgnoreCase(decodeString(-20063, 24419))));

            sb.append(FormFields.createHidden(decodeString(-20127, -17321),
                tx.getStringParameterIgnoreCase(decodeString(-20127, -17321))));
        }

        if (null != currentSection) {
            sb.append(FormFields.hidden(decodeString(-20165, 28809),
                currentSection));
        }

        // While currentKey is null, waitlisted pages get a plain button and update pages get a
        // submit button, both labelled with findRemainingwaitlistbutton. Every other page gets the
        // default button built below.
        submitButton:
        {
            if (isWaitlisted) {

                final Input found = FormFields.button(decodeString(-20076, 15304),
                        findRemainingwaitlistbutton);

                sb.append(found);

                if (null == currentKey) {
                    break submitButton;
                }
            }

            if (isForUpdate) {

                final Input input = FormFields.submitButton(decodeString(-20003, 20615),
                        findRemainingwaitlistbutton);

                sb.append(input);

                if (null == currentKey) {
                    break submitButton;
                }
            }

            // The default button's label depends only on waitlistAllLearners. A full session
            // without that policy still shows the plain label here, unlike
            // findRemainingwaitlistbutton.
            final Input findRemainingWaitlisteButton = new Input();
            findRemainingWaitlisteButton.setName(decodeString(-20070, 17226));
            findRemainingWaitlisteButton.setType(decodeString(-20075, -29159));
            findRemainingWaitlisteButton.setValue(waitlistAllLearners
                        ? bundle.getString(decodeString(-20054, 4885))
                        : bundle.getString(decodeString(-20071, 18117)));
            findRemainingWaitlisteButton.setClass(decodeString(-20055, -26357));
            findRemainingWaitlisteButton.setOnClick(decodeString(-20069, 10266));

            sb.append(findRemainingWaitlisteButton);
        }

        // Restricted pages get only the OK button while currentKey is null. Inline courses get a
        // view button, and all other pages get a close button. A current key adds the close button
        // to inline courses.
        buttons:
        {
            if (allowRestricted) {

                final Input okButton =
                    HtmlHelper.createOnClickInput(decodeString(-20200, -6016),
                        bundle.getString(decodeString(-20116, 2618)));
                okButton.setClass(decodeString(-20055, -26357));
                sb.append(okButton);

                if (null == currentKey) {
                    break buttons;
                }
            }

            if (isInlineCourse) {

                final Input viewCourseButton =
                HtmlHelper.createOnClickInput(decodeString(-20210, 966),
                        bundle.getString(decodeString(-20133, 4729)));
                viewCourseButton.setClass(decodeString(-20055, -26357));
                sb.append(viewCourseButton);

                if (null != currentKey) {

                    final Input closeButton =
                    HtmlHelper.createOnClickInput(decodeString(-20022, -27526),
                        bundle.getString(decodeString(-20116, 2618)));
                    closeButton.setClass(decodeString(-20055, -26357));
                    sb.append(closeButton);
                }

            } else {
                final Input closeButton =
                    HtmlHelper.createOnClickInput(decodeString(-20022, -27526),
                        bundle.getString(decodeString(-20116, 2618)));
                closeButton.setClass(decodeString(-20055, -26357));
                sb.append(closeButton);
            }
        }

        // Second request token, written after all buttons and before the fragment that ends the
        // form.
        sb.append(FormFields.createRequestToken((ViewContext) tx));

        sb.append(decodeString(-20005, -22001));

        // Registers a supervisor-assessment pending action in the session collector, under the
        // same key used by the form control. The enrollment is set as both the object and its
        // parent. A separate form follows that posts a fixed action, the count 2, and the control
        // with its first flag true.
        if (isPostTestAssignment) {
            final PendingAction pendingAction = new PendingAction(
                decodeString(-20027, -10727));
            pendingAction.setObjectId(enrollment.getId());
            pendingAction.setTitle(enrollment.getPrimaryBundle().getTitle());
            pendingAction.setObjectType(ObjectType.SUPERVISOR_ASSESSMENT);
            pendingAction.setParentId(enrollment.getId());
            pendingAction.setParentType(ObjectType.LEARNING_OBJECT);
            pendingAction.setLabel(bundle.getString(
                ObjectType.SUPERVISOR_ASSESSMENT.getLabelKey()));
            catalogContext.getSessionCollector().addPendingAction(
                decodeString(-20027, -10727), pendingAction
            );

            sb.append(
                new org.apache.ecs.html.Form()
                    .setName(decodeString(-20103, 27386))
                    .setAction(catalogContext.getFormAction())
                    .setTarget(decodeString(-20086, 8372))
                    .setMethod(decodeString(-20097, -9785))
                    .addElement(FormFields.hidden(decodeString(-20006, 13295),
                        decodeString(-20224, 30321)))
                    .addElement(FormFields.hiddenNumber(decodeString(-20211, -20015),
                        2))
                    .addElement(FormControlFactory.create(
                        decodeString(-20027, -10727), true, false, "", 2)
                    )
            );
        }

        // Closing fragment, written on every path after the optional second form.
        sb.append(decodeString(-19993, -24817));
    }

    /**
     * Returns the catalog key of the assignment, defaulting to a fixed key if blank.
     */
    private final String getCatalogKey() {

        String catalogKey = assignment.getCatalogKey();

        // StringUtils.isBlank treats null, empty and whitespace-only keys alike, so each of them
        // falls back to the fixed key.
        if (StringUtils.isBlank(catalogKey)) {
            catalogKey = decodeString(-20096, -21245);
        }

        return catalogKey;
    }

    /**
     * Appends the opening block for the section, including the title bar text when the catalog shows it.
     *
     * @param sb the buffer to append to.
     * @param bundle the message bundle.
     * @param currentSection the title bar text.
     * @param ca the catalog access settings.
     */
    private final void appendSectionStart(StringBuilder sb, final MessageBundle bundle,
            final String currentSection, final CatalogAccess ca) {

        // openBlock and closeBlock bracket all output of this method.
        HtmlBuffer.openBlock(sb);

        final String currentKey = getCurrentKey();
        sb.append(decodeString(-20187, -8529));

        // With the header shown, the section text is concatenated into the markup unescaped,
        // followed by a JavaScript-escaped bundle label. While currentKey is null only one
        // trailing fragment pair is written. A current key adds the pair used by the else branch.
        if (ca.isHeaderShown() ) {
             sb.append(decodeString(-20207, -25362) + currentSection +
                decodeString(-20093, 30582));
             sb.append(
                decodeString(-20083, 24614) +
                bundle.getJsString(decodeString(-20148, -16112)) +
                decodeString(-19996, 21273)
            );
            sb.append(decodeString(-20009, -29432));
            sb.append(decodeString(-20039, 27593)).
                append(decodeString(-20060, 1470));

            if (null != currentKey) {

                sb.append(decodeString(-20047, -11471)).
                    append(decodeString(-20060, 1470));
            }

        } else {
            sb.append(decodeString(-20047, -11471)).append(decodeString(-20060, 1470));
        }

        sb.append(decodeString(-20090, 20876));

        HtmlBuffer.closeBlock(sb);
    }

    /**
     * Builds and appends the dynamic attributes block to the buffer.
     *
     * @param sb the buffer to append to.
     * @param bundle the message bundle.
     * @param currentSection the title bar text.
     * @param ca the catalog access settings.
     * @param customAttrValueMap the attribute values by key.
     * @param attrDef the attribute definitions.
     * @param waitlistSummary the waitlist summary, may be null.
     * @param isPrereq whether the session attributes are shown.
     * @param accessMap the access flags by key.
     */
    private final void appendDynamicAttributes(final StringBuilder sb, final MessageBundle bundle,
            final String currentSection, final CatalogAccess ca, final Map<String, AttributeValue> customAttrValueMap,
            final AttributeDefinition attrDef, final WaitlistSummary waitlistSummary, final boolean isPrereq,
            final Map<String, AccessFlags> accessMap ) {

        // The waitlistSummary, currentSection and ca parameters are not read. Output is opened
        // with a block and two fixed fragments before any attribute rows.
        final String currentKey = getCurrentKey();
        HtmlBuffer.openBlock(sb);
        sb.append(decodeString(-20067, -14924));
        sb.append(decodeString(-20123, -31510));

        // Session keys start blank. They are filled only while custom attributes are enabled, and
        // stay blank otherwise, which disables both prerequisite blocks below.
        String sessionControlKey = "";
        String sessionNameKey = "";
        String sessionLinkKey = "";
        String sessionControlValue = "";
        final Map<String, String> keyLabelListMap = new HashMap<>();
        // Read once here, before the loop assigns sessionControlKey, so later changes to that key
        // do not change this value.
        AttributeValue controlAttributeValue =  customAttrValueMap.get(sessionControlKey);

        if (tx.getContextManager().getConfiguration().getFeatures().isCustomAttributesEnabled()) {

            // The session codes name the name, link and control attributes. Comparisons against
            // them ignore case.
            final LookupEntry session = CustomAttributeService.getInstance().getSessionCodes(bundle);
            AttributeValue attrValue = null;
            AttributeType attrType = null;

            // Every key in customAttrValueMap must have a definition in attrDef, because
            // attrDef.get(key) is dereferenced directly.
            for (final String key : customAttrValueMap.keySet()) {

                // Because && binds tighter than ||, the check on currentKey applies only to the
                // control code. When isPrereq is false, name and link attributes are always
                // skipped, and the control attribute is skipped only while currentKey is null.
                if (!isPrereq && (attrDef.get(key).getCode().equalsIgnoreCase(session.getNameCode()) ||
                    attrDef.get(key).getCode().equalsIgnoreCase(session.getLinkCode()) ||
                    attrDef.get(key).getCode().equalsIgnoreCase(session.getControlCode()) && (null == currentKey))) {
                    continue;
                }

                if (attrDef.get(key).getCode().equalsIgnoreCase(
                    session.getControlCode())) {
                    sessionControlKey = key;
                }

                // Name and link attributes are saved with their escaped labels for the
                // prerequisite blocks. While currentKey is null they produce no ordinary row here.
                if ((attrDef.get(key).getCode().equalsIgnoreCase(session.getNameCode()) ||
                    attrDef.get(key).getCode().equalsIgnoreCase(session.getLinkCode()))) {
                    keyLabelListMap.put(key,
                        StringEscapeUtils.escapeEcmaScript(bundle.getString(
                                attrDef.get(key).getLabelKey())));
                    if (null == currentKey) {
                        continue;
                    }
                }

                // A row is written only for values that are present and visible. accessMap must
                // hold an entry for each visible key, because isAllowed is called on it without a
                // check. While currentKey is null, DATE and DROP_DOWN write their own row and
                // stop. Other types write a generic row and then a type-specific line.
                attributeRow:
                {
                    if (null != customAttrValueMap.get(key)) {

                        attrValue = customAttrValueMap.get(key);

                        if (attrValue.isVisible() && accessMap.get(key).isAllowed()) {
                            final String label =
                                StringEscapeUtils.escapeEcmaScript(
                                    bundle.getString(attrDef.get(key).getLabelKey()));
                            attrType = attrDef.get(key).getType();

                            // attrValue and attrType are declared outside the loop, so each key
                            // overwrites the previous key's values.
                            if (attrType.equals(AttributeType.DATE)) {

                                sb.append(decodeString(-20199, 20973) + attrValue.getId() +
                                    decodeString(-20159, -8586));
                                sb.append(decodeString(-20223, 18438) + label +
                                    decodeString(-20095, -3029));
                                sb.append(decodeString(-20118, 5640));
                                sb.append(decodeString(-20192, 18184));

                                if (null == currentKey) {
                                    break attributeRow;
                                }
                            }

                            if (attrType.equals(AttributeType.DROP_DOWN)) {

                                sb.append(decodeString(-20199, 20973) + attrValue.getId() +
                                    decodeString(-20037, -16236));
                                sb.append(decodeString(-20223, 18438) + label +
                                    decodeString(-20095, -3029));
                                sb.append(decodeString(-20118, 5640));
                                sb.append(decodeString(-20192, 18184));

                                if (null == currentKey) {
                                    break attributeRow;
                                }
                            }

                            sb.append(decodeString(-20130, -18679) + attrValue.getId() +
                                decodeString(-20011, -8265));
                            sb.append(decodeString(-20223, 18438) + label +
                                decodeString(-20095, -3029));
                            sb.append(decodeString(-20118, 5640));
                            sb.append(decodeString(-20192, 18184));

                            // TEXT_AREA, NUMERIC and FREE_TEXT each add a line holding the id and
                            // the JavaScript-escaped localized definition text. TEXT_AREA and
                            // NUMERIC use the value id, while FREE_TEXT uses the definition's
                            // attribute id.
                            if (attrType.equals(AttributeType.TEXT_AREA)) {

                                sb.append(new StringBuilder().
                                append(decodeString(-20198, 26429)).
                                append(attrValue.getId()).
                                append(decodeString(-20158, -272)).
                                append(StringEscapeUtils.
                                        escapeEcmaScript(attrDef.get(key).localize(bundle.getLocale()))).
                                append(decodeString(-20201, -10982)));

                                if (null == currentKey) {
                                    break attributeRow;
                                }
                            }

                            if (attrType.equals(AttributeType.NUMERIC)) {

                                sb.append(new StringBuilder().
                                append(decodeString(-19999, 20466)).
                                append(attrValue.getId()).
                                append(decodeString(-20158, -272)).
                                append(StringEscapeUtils.
                                        escapeEcmaScript(attrDef.get(key).localize(bundle.getLocale()))).
                                append(decodeString(-20050, 13202)));

                                if (null == currentKey) {
                                    break attributeRow;
                                }
                            }

                            if (attrType.equals(AttributeType.FREE_TEXT)) {
                                sb.append(new StringBuilder().
                                append(decodeString(-20030, 12438)).
                                append(attrDef.get(key).getAttributeId()).
                                append(decodeString(-20158, -272)).
                                append(StringEscapeUtils.
                                        escapeEcmaScript(attrDef.get(key).localize(bundle.getLocale()))).
                                append(decodeString(-20050, 13202)));
                            }
                        }
                    }
                }

                // With a current key set, only the first key in the map's iteration order is
                // processed.
                if (null != currentKey) {
                    break;
                }
            }

            // The prerequisite block needs isPrereq, a control key, at least one name or link
            // label, and a control value. The control value's id is also used as the key into
            // attrDef.
            if (isPrereq && !(Validate.isBlank(sessionControlKey)) && !(keyLabelListMap.isEmpty())
                && null != controlAttributeValue) {

                for (final AttributeChoice attrChoice : attrDef.get(
                        controlAttributeValue.getId()).getChoices()) {

                    // sessionControlValue ends as the id of the last choice whose value is empty,
                    // or stays blank if there is none. With a current key set, only the first
                    // choice is examined.
                    if ("".equalsIgnoreCase(attrChoice.getValue())) {

                        sessionControlValue =
                            attrChoice.getId();
                    }

                     if (null != currentKey) {
                         break;
                     }
                }

                for (final String key : keyLabelListMap.keySet()) {

                    // The name key is recorded first. While currentKey is null, a key matching the
                    // name code is not also checked against the link code.
                    codeKeys:
                    {
                        if (attrDef.get(key).getCode().equalsIgnoreCase(
                            session.getNameCode())) {
                            sessionNameKey = key;

                            if (null == currentKey) {
                                break codeKeys;
                            }
                        }

                        if (attrDef.get(key).getCode().equalsIgnoreCase(
                            session.getLinkCode())) {
                            sessionLinkKey = key;
                        }
                    }

                    // Only active values produce output. The control id and control choice open
                    // each entry, and the visible, permitted label part is optional inside it.
                    if (null != customAttrValueMap.get(key) &&
                        customAttrValueMap.get(key).isActive()) {

                        sb.append(decodeString(-20162, 29704) +
                                    controlAttributeValue.getId() +
                                decodeString(-20128, 32549) + sessionControlValue +
                                decodeString(-20142, 19602));

                        if (customAttrValueMap.get(key).isVisible() && accessMap.get(key).isAllowed()) {
                            // Writes the result of the DATE type test, true or false, as text into
                            // the markup.
                            sb.append(decodeString(-20147, -8101) +
                                attrDef.get(key).getType().equals(AttributeType.DATE) +
                                decodeString(-20019, 26203));
                            sb.append(decodeString(-20153, 1756) +
                                customAttrValueMap.get(key).getId() +
                                decodeString(-20139, -75));
                            sb.append(decodeString(-20057, -12608) +
                                keyLabelListMap.get(key) +
                                decodeString(-20095, -3029));
                            sb.append(decodeString(-20149, -16022));
                            sb.append(decodeString(-20214, -9450));
                        }

                        sb.append(decodeString(-20092, -14156));
                        // The same value id is written four times, each with a different trailing
                        // fragment.
                        sb.append(decodeString(-20196, -16124) + customAttrValueMap.get(key).getId() +
                            decodeString(-20120, -22204));
                        sb.append(decodeString(-20196, -16124) + customAttrValueMap.get(key).getId() +
                            decodeString(-20202, -13774));
                        sb.append(decodeString(-20196, -16124) + customAttrValueMap.get(key).getId() +
                        decodeString(-20126, 20003));
                        sb.append(decodeString(-20196, -16124) + customAttrValueMap.get(key).getId() +
                            decodeString(-20072, 30130));
                        sb.append(decodeString(-20137, -27416));
                    }

                    if (null != currentKey) {
                        break;
                    }
                }
            }
        }

        // Fixed closing and script fragments follow. The control choice id found above is placed
        // into one of them, or an empty text if none was found.
        sb.append(decodeString(-20164, -6725));
        sb.append(decodeString(-20090, 20876));
        sb.append(decodeString(-20040, 23060));
        sb.append(decodeString(-20136, 25779));
        sb.append(decodeString(-20014, 1424));

        sb.append(
            decodeString(-19997, 18188) + sessionControlValue +
            decodeString(-20125, 11194)
        );
        sb.append(decodeString(-20082, 13948));
        sb.append(decodeString(-20177, 17076));
        sb.append(decodeString(-20042, -25513));
        sb.append(decodeString(-20206, 3575));
        sb.append(decodeString(-20017, 13743));
        sb.append(decodeString(-20177, 17076));
        sb.append(decodeString(-20090, 20876));
        sb.append(decodeString(-20007, 18296));

        if (!Validate.isBlank(sessionNameKey) && !Validate.isBlank(sessionLinkKey) && isPrereq
            && !Validate.isBlank(sessionControlKey) && !keyLabelListMap.isEmpty()) {

            // Only walks the session keys; nothing is written here.
            final Iterator<String> it = keyLabelListMap.keySet().iterator();
            do {
                if (!it.hasNext()) {
                    break;
                }
                it.next();
            } while (null == currentKey);
        }

        // Fragments written between the walk-only loop and the control-attribute block.
        sb.append(decodeString(-20098, -24986));
        sb.append(decodeString(-20132, 8826));

        // This block repeats the custom-attributes check, since the keys it tests stay blank when
        // that feature is off. It also requires the control value to be active and visible, then
        // lists each saved label in a fixed wrapper.
        if (tx.getContextManager().getConfiguration().
            getFeatures().isCustomAttributesEnabled() &&
            isPrereq && !(Validate.isBlank(sessionControlKey)) && !(keyLabelListMap.isEmpty()) &&
            null != controlAttributeValue && controlAttributeValue.isActive() &&
            controlAttributeValue.isVisible()) {

            sb.append(decodeString(-20162, 29704) + controlAttributeValue.getId() +
                    decodeString(-20151, -12834) + sessionControlValue + decodeString(-20142, 19602));

                for (final  String key : keyLabelListMap.keySet()) {
                    sb.append(decodeString(-20167, -2611));
                    sb.append(decodeString(-20051, 9706) + keyLabelListMap.get(key)
                        + decodeString(-20095, -3029));
                    sb.append(decodeString(-20032, 16574));

                    if (null != currentKey) {
                        break;
                    }
                }

                sb.append(decodeString(-20090, 20876));
        }

        sb.append(decodeString(-20145, -2888));
        sb.append(decodeString(-20090, 20876));
        HtmlBuffer.closeBlock(sb);
        // Attribute scripts are appended after the block closes, using the context's skin.
        AttributeRenderer.appendScripts(sb, bundle, tx.getContextManager().getSkin());
    }


    /**
     * Builds the panel div with its message, inner div and centered button.
     *
     * @param rb the resource bundle.
     * @return The div element instance.
     */
    private Div buildSearchPanel(final ResourceBundle rb) {

        // Builds the panel element in memory. The caller decides where it is written.
        final Div searchPanel = new Div();
        searchPanel.setID(decodeString(-20015, -7976));
        searchPanel.setClass(decodeString(-20212, 5798));
        searchPanel.setTitle(rb.getString(decodeString(-20105, 32636)));
        searchPanel.addElement(new P().addElement(
            rb.getString(decodeString(-20073, 16047))));
        searchPanel.addElement(new Div().setID(decodeString(-20052, -26070)));

        // The button's style and click handler are fixed fragments. The button is centred under
        // the message and the empty inner div.
        final Input clearSearchButton = FormFields.button(decodeString(-20088, 7828),
                    rb.getString(decodeString(-20064, 12484)));
        clearSearchButton.setStyle(decodeString(-20168, -30392));
        clearSearchButton.setOnClick(decodeString(-20002, -9229));
        final Center center = new Center().addElement(clearSearchButton);

        searchPanel.addElement(center);

        return searchPanel;
    }

    private final String formatInteger(final TransactionContext tx, final int integer) {
        // Formats with grouping for the transaction locale. For example, 2500 becomes 2,500 under
        // an English locale.
        return NumberFormat.getIntegerInstance(tx.getLocale()).format(integer);
    }

    /**
     * Builds and returns a TextArea element with the given escaped text.
     *
     * @param text the text to show.
     * @return The textarea instance.
     */
    public static final TextArea buildTextArea(final String text) {

        // The name and id share one slot, the same text held in textAreaName.
        // appendCapacitySection builds its Label with that same text.
        final TextArea ta = new TextArea().setName(decodeString(-20028, 23057));
        ta.setRows(10);
        ta.setCols(85);
        ta.setID(decodeString(-20028, 23057));
        // escapeHtml4 makes markup in the text show as characters. For example, a < b is emitted
        // as a &lt; b.
        ta.addElement(StringEscapeUtils.escapeHtml4(text));

        return ta;
    }

    /**
     * Appends the approval fieldset with the approver, the text area and, for online payment, the charge details.
     *
     * @param tx {@link TransactionContext} instance.
     * @param text the text shown in the text area.
     * @param sb the buffer to append to.
     * @param csId the approver id, or null to use the assignment's.
     * @param ui whether the text length is checked against the allowed range.
     */
    protected void appendCapacitySection(final TransactionContext tx, final String text,
            final StringBuilder sb, final String csId, final boolean ui) {

        final String currentKey = getCurrentKey();
        final MessageBundle rb = tx.getBundle();
        final ContextManager c = tx.getContextManager();
        final Connection con = tx.getConnection();
        // Reads the assignment's status, so setAssignment must have run before this method.
        final EnrollmentStatus status = assignment.getStatus();
        final FieldSet fs = FormFields.createFieldSet(rb.getString(
                        decodeString(-20114, 19477)));
        final Div div = new Div();
        div.setClass(decodeString(-20046, 6427));
        fs.addElement(div);
        final StringBuilder sb2 = new StringBuilder();

        // When approval is pending with no appraiser and currentKey is null, only the info note is
        // written. Otherwise the approver's formatted name follows, taken from csId or, if csId is
        // null, looked up from the assignment.
        approver:
        {
            if (status == EnrollmentStatus.PENDING_APPROVAL_NO_APPRAISER) {
                sb2.append(HtmlHelper.createInfo(
                    rb.getString(decodeString(-20175, 22538))));

                if (null == currentKey) {
                    break approver;
                }
            }

            String csId2 = csId;

            if (null == csId) {
                csId2 = assignment.getApproverId(tx.getConnection());
            }

            sb2.append(HtmlHelper.createInfo(
                formatUserName(tx, csId2)).toString());
        }

        div.addElement(sb2.toString());
        final Label reasonLabel = new Label(decodeString(-20028, 23057)).addElement(
                rb.getString(decodeString(-20121, -19065))).addElement(FormFields.createRequiredMark());
        div.addElement(reasonLabel);

        // The length check runs only when ui is true, so text must not be null then. With a range
        // of 10 to 500 and a 3-character text, a warning naming 10 and 500 is added above the
        // textarea.
        if (ui && !c.getConfiguration().getCommentLengthRange().contains(text.length())) {

            final LocalizedMessage localizedMessage =
                new LocalizedMessage(decodeString(-20000, -8836), formatInteger(tx,
                    c.getConfiguration().getCommentLengthRange().lowerEndpoint()),
                    formatInteger(tx,
                        c.getConfiguration().getCommentLengthRange().upperEndpoint()));
            div.addElement(HtmlHelper.createWarning(
                HtmlHelper.createText(localizedMessage.localize(tx.getLocale()))));
        }

        div.addElement(buildTextArea(text));

        // Reads the enrollment stored under the transaction's assignment id, which
        // appendCatalogDetails puts there. An empty cache entry fails on the next line.
        final CourseEnrollment currentEnrollment = c.getEnrollmentCache().getEnrollment(
            (String) tx.assignmentId().orNull());
        final CourseItem courseItem = (currentEnrollment.getModuleType() == Module.ONLINE)
                                ? currentEnrollment.getOnlineItem(con)
                                : currentEnrollment.getSessionItem(con);

        // USE_MODULE_SETTING defers to the module's charge type. Any other value is used as is.
        ChargeType ct = courseItem.getChargeType();

        if (ct == ChargeType.USE_MODULE_SETTING) {
            ct = currentEnrollment.getModule(con).getChargeType();
        }

        if (ct == ChargeType.ONLINE_PAYMENT) {

            final Map attrMap = courseItem.getChargeAttributes(
                assignment.getModule(con));

            final LocalizedTitle price = courseItem.getPrice(c, con);
            // The price counts as finite only when the price and its amount exist and the value is
            // above zero. For example, an amount of 0 gives false.
            final boolean finite = (null != price && null != price.getAmount()) && price.getAmount().value > 0;

            // The payment section is rendered only when the item has charge attributes. The
            // catalog source is built with a zero second amount and the approve action.
            if (!attrMap.isEmpty()) {

                final LocalizedValue description = courseItem.getPaymentDetails(c, con).getDescription();
                final CatalogSource cs = CatalogSource.create(courseItem, currentEnrollment.getUserId(),
                    courseItem.getPrice(c, con).getAmount(),
                    0.0, Action.APPROVE, null, description, finite, null);
                final AttributeSection attrSec = new AttributeSection(cs, courseItem.getCatalogNumber(),
                    attrMap);

                div.addElement(attrSec.render(tx));
            }
        }

        // The fieldset is built off the buffer and appended once at the end, so sb is left
        // untouched if any step above throws.
        sb.append(fs.toString());
    }

    /**
     * Appends the hidden fields and action buttons of the page.
     *
     * @param tx the transaction context.
     * @param state the action state.
     * @param sb the buffer to append to.
     * @param recycleLink the flag written to the hidden field.
     * @param viewCourse whether the single button with its own click handler is shown.
     * @param isReassessment selects the button label.
     */
    private void appendActionButtons(final TransactionContext tx, final ActionState state,
            final StringBuilder sb, boolean recycleLink, boolean viewCourse, boolean isReassessment) {

        final MessageBundle bundle = tx.getBundle();
        final String currentKey = getCurrentKey();
        final ContextManager c = tx.getContextManager();
        // Hidden fields carry a fixed action, the term, the recycle flag, the module number, the
        // assignment id and its session selection, and a yes/no request parameter copied as text.
        sb.append(decodeString(-20043, -11088));
        sb.append(FormFields.hidden(decodeString(-20006, 13295),
                decodeString(-20031, -10144)));
        sb.append(FormFields.hidden(decodeString(-20134, -16134),
                assignment.getTermId()));
        sb.append(FormFields.hidden(decodeString(-20059, -8677),
                Values.booleanToText(recycleLink)));

        sb.append(FormFields.createHidden(decodeString(-20029, -27170),
                assignment.getModuleType().getNumber()));

        sb.append(FormFields.hidden(decodeString(-20218, 12326),
                assignment.getAssignmentId()));

        sb.append(FormFields.hidden(decodeString(-20113, -26702), assignment.getSetSessionSelection()));

        sb.append(FormFields.hidden(
                                 decodeString(-20205, 31718),
                                 Values.booleanToText(tx.getYnParameter(decodeString(-20178, -24532)))));

        // The action state fields and a request token follow, before any button.
        sb.append(state.toHtml());
        sb.append(FormFields.createRequestToken((ViewContext) tx));

        // A single label key, chosen by the reassessment flag, labels all three buttons in the
        // block below.
        String buttonName = isReassessment
                                 ? decodeString(-20100, -21159)
                                 : decodeString(-20144, -16928);

        // While currentKey is null, viewCourse pages get one button with its own click handler.
        // Other pages get a plain button and a submit button.
        buttons:
        {
            if (viewCourse) {
                final Input okButton = FormFields.button(decodeString(-20003, 20615),
                    bundle.getString(buttonName));

                okButton.setOnClick(decodeString(-20099, -21388));
                sb.append(okButton);

                if (null == currentKey) {
                    break buttons;
                }
            }

            final Input okButton = FormFields.button(decodeString(-20070, 17226),
            bundle.getString(buttonName));

            okButton.setClass(decodeString(-20140, 13513));
            okButton.setOnClick(decodeString(-20069, 10266));
            sb.append(okButton);


            final Input closeButton = FormFields.submitButton(decodeString(-20045, 3096),
                bundle.getString(buttonName));

            closeButton.setClass(decodeString(-20049, -15631));
            sb.append(closeButton);
        }

        sb.append(decodeString(-20107, -20339));

        // When certificates are enabled, a certificate button is added. While currentKey is null,
        // this path closes the markup and returns, skipping every close button below.
        if (c.getSite().getSettings().getCertificateSettings().isEnabled()) {

             final Input certButton =
                FormFields.button(decodeString(-20026, -26949),
                    bundle.getString(decodeString(-20138, -9121)));
             certButton.setOnClick(decodeString(-20189, -28640));
             sb.append(certButton);

             if (null == currentKey) {
                 sb.append(decodeString(-20180, 13772));
                 return;
             }
        }

        // A return URL, or a cancellable assignment that is not read-only, gets a close button
        // with the certificate button's click handler. A current key adds the standard close
        // button as well. Every other case gets only the standard close button.
        if (!Validate.isBlank(assignment.getReturnUrl()) ||
            (assignment.isCancellable() &&
             !state.isReadOnly())) {

            final Input closeButton = FormFields.button(
                decodeString(-20219, 2501),
                bundle.getString(decodeString(-20116, 2618))
            );
            closeButton.setOnClick(decodeString(-20189, -28640));
            sb.append(closeButton);

            if(null != currentKey) {

                sb.append(FormFields.createCloseButton(
                    bundle.getString(decodeString(-20116, 2618)), (String) null, false));
            }

        } else {
            sb.append(FormFields.createCloseButton(
                 bundle.getString(decodeString(-20116, 2618)), (String) null, false));
        }

        sb.append(decodeString(-20180, 13772));
    }

    private final boolean isManagerAssigned(final AssignmentType assignmentType) {
        return AssignmentType.MANAGER_ASSIGNED == assignmentType;
    }

    /**
     * Delegates with empty schedule parameters, so the schedule renderer gets blank listing
     * parameters.
     */
    public final void renderPage(final String action,
            final AccessDto dto, final boolean recycleLink, final List<LocalizedMessage> messages,
            final boolean viewCourse, final String titleBarText) {

        renderFullPage(action, "", "", dto, recycleLink, messages,
            viewCourse, titleBarText);
    }

    /**
     * Appends the page resources and the page markup to the page buffer of the transaction.
     *
     * @param submitURL the submit URL.
     * @param learningListingUriParam the first schedule parameter.
     * @param standaloneListingUriParam the second schedule parameter.
     * @param dto the access settings.
     * @param recycleLink whether the text length is checked.
     * @param messages the messages to show, may be null.
     * @param viewCourse whether the course view parts are shown.
     * @param titleBarText the title bar text.
     */
    public final void renderFullPage(final String submitURL,
            final String learningListingUriParam, final String standaloneListingUriParam,
            final AccessDto dto, final boolean recycleLink,
            final List<LocalizedMessage> messages, final boolean viewCourse,
            final String titleBarText) {

        final StringBuilder sb = tx.getPageBuffer();

        // Both resources go into the page buffer before the page markup, so they come first in the
        // output.
        HtmlBuffer.appendResource(sb, decodeString(-20013, -8036),
            tx.getBundle(), tx.getContextManager().getSkin());

        HtmlBuffer.appendResource(sb, decodeString(-19998, 16048),
            tx.getBundle(), tx.getContextManager().getSkin());

        // Placeholders are shown when the assigned module type is supervised or the context is a
        // post test.
        sb.append(buildPageHtml(isSupervisedMode(assignment.getAssignedModuleType())
                                    || catalogContext.isPostTest(), submitURL,
                               learningListingUriParam, standaloneListingUriParam,
                               dto, recycleLink, messages, viewCourse,
                               titleBarText));
    }


    /**
     * Returns the enrollment page markup as a string and writes nothing to the page buffer. It
     * loads catalog access by key, loads attribute definitions and values for the transcript and
     * session scopes, and then appends, in order: the section start, scripts, the course block,
     * messages, dynamic attributes, the search panel, the waitlist summary, the approval and
     * schedule, the session table, hidden fields and buttons. After building the string, it may
     * set the static currentKey, which changes branching in every later call on any instance.
     */
    public String buildPageHtml(final boolean showPlaceholders,
            final String submitURL, final String learningListingUriParam,
            final String standaloneListingUriParam,
            final AccessDto dto, final boolean recycleLink,
            final List<LocalizedMessage> messages, final boolean viewCourse,
            final String titleBarText) {

    	// Created before any output, from the same transaction that appendActionButtons later
    	// writes it from.
    	final ActionState actionState = new ActionState(tx);

        final String currentKey = getCurrentKey();
        final MessageBundle rb = tx.getBundle();
        final StringBuilder sb = new StringBuilder();
        final Connection con = tx.getConnection();

        final String catalogKey = getCatalogKey();
        final CatalogAccess ca =
           CatalogAccess.load(tx.getConnection(), catalogKey);
        final ContextManager c =  tx.getContextManager();

        // Waitlisting needs both the feature flag and a shown session table. The flag gates the
        // section start and is passed to appendActionButtons as its viewCourse argument.
        final boolean waitlistable = c.getConfiguration().getFeatures().isWaitlistEnabled()
                                     && ca.isSessionTableShown();
        boolean scheduleVisible = false;
        final Enrollment enrollment = catalogContext.getEnrollment(catalogContext.getSelectedTermId());

        String catalogNumber = "";

        CourseItem courseItem = null;

        // Online modules use the online item, other modules the session item. The catalog number
        // stays empty when no item is found.
        if (assignment.getModuleType().equals(Module.ONLINE)) {
            courseItem = assignment.getOnlineItem(con);

            if (null != courseItem) {
                catalogNumber = courseItem.getCatalogNumber();
            }

        } else {
            courseItem = assignment.getSessionItem(con);

            if (null != courseItem) {
                catalogNumber = courseItem.getCatalogNumber();
            }
        }

        final TimeZone dtz = tx.timeZone();

        // The two DAOs load one definition per scope, transcript and session, over the same
        // connection.
        final AttributeDao adt = new AttributeDao(con);
        final AttributeDefinition attrDefT = adt.getDefinition(AttributeScope.TRANSCRIPT);
        final AttributeDao aad = new AttributeDao(con);
        final AttributeDefinition attrDefSession = aad.getDefinition(AttributeScope.SESSION);

        // These raw maps go on unchecked. appendDynamicAttributes reads attrValTMap as its
        // access-flag map, so its entries must be AccessFlags there.
        final Map attrValTMap = AttributeLoader.load(con,
            tx.getContextManager(), (User) tx.assignment().orNull(),
                    attrDefT.getAttributes(), AttributeScope.TRANSCRIPT);
        final Map accessTMap = AttributeLoader.load(con,
                c, (User) tx.assignment().orNull(),
            attrDefSession.getAttributes(), AttributeScope.SESSION);
        final CustomAttributeService attributeService =
                CustomAttributeService.getInstance();
        // Attribute values are keyed by catalog number and selected term, with an empty second
        // argument for both scopes.
        final Map attrTMap = attributeService.getAttributeValues(con, attrDefT,
            "", catalogNumber, catalogContext.getSelectedTermId());
        final Map attrSessionMap = attributeService.getAttributeValues(con, attrDefSession,
            "", catalogNumber, catalogContext.getSelectedTermId());

        if (waitlistable) {
            appendSectionStart(sb, rb, titleBarText, ca);
        }

        sb.append(JQuery.newInstanceWithCore().dialog().datePicker().messageBar(tx).spinner().getScripts(tx));

        EnrollmentPolicy policy = null;
        List restrictionList = null;


        // The course view adds a heading, the section or catalog title, the base URL and title bar
        // text, and the restriction count. policy and restrictionList stay null otherwise, and
        // they are used only in the later viewCourse block.
        if (viewCourse) {

            final H2 h2 = new H2(rb.getString(decodeString(-20119, 10072)));
            sb.append(h2);

            String footenoteTitle = "";
            final String currentSection = catalogContext.getCurrentSection();

            if (null != currentSection) {
                footenoteTitle = resolveTitle(
                    currentSection, enrollment);
            } else {
                footenoteTitle = tx.getTitleAndIdFormat().formatTitle(
                    assignment.getModule(con).getCatalogTitle());
            }

            final H3 h3 = new H3(Messages.formatMessage(
                        decodeString(-20184, -26403),
                        tx.getLocale(), footenoteTitle));
            sb.append(h3);

            sb.append(decodeString(-20044, 8182)).append(
                tx.getBaseUrl());
            sb.append(decodeString(-20176, -14022)).
                append(titleBarText).append(decodeString(-20035, 16919));

            policy = c.getEnrollmentPolicies().load(con, catalogKey);
            restrictionList = policy.getRestrictions(c, con, c.getSite());

            sb.append(FormFields.hiddenNumber(decodeString(-20078, 13177),
                restrictionList.size()));
        }

        // Each message is followed by a separator, a fixed bundle text and a line break. With a
        // current key set, only the first message is shown.
        if (null != messages && !messages.isEmpty()) {

            final Div messageDiv = new Div();
            messageDiv.setClass(decodeString(-20215, -22863));

            final Iterator<LocalizedMessage> it = messages.iterator();

            while (it.hasNext()) {
                final LocalizedMessage msg = it.next();
                messageDiv.addElement(
                    new StringBuilder().append(msg.localize(tx.getLocale())).
                    append(decodeString(-20163, 24816)).toString());
                messageDiv.addElement(
                    rb.getString(decodeString(-20193, 12057)));
                messageDiv.addElement(new BR());

                if (null != currentKey) {
                    break;
                }
            }

            sb.append(messageDiv);
        }

        WaitlistSummary waitlistSummary = null;

        // The summary is built only when the catalog shows it and names a non-blank node.
        // Otherwise the hidden fields below carry empty texts.
        if (ca.isWaitlistSummaryShown() && !Validate.isBlank(
                    ca.getWaitlistNodeId())) {

            final String nodeId = ca.getWaitlistNodeId();

            waitlistSummary =
            new WaitlistSummary(con, nodeId, assignment.getEnrollmentKey());
        }

        // Session attributes are shown unless custom attributes are enabled and the
        // enrollment-info group is hidden for the user. A current key forces them back on.
        boolean showSession = true;

        if (c.getConfiguration().getFeatures().isCustomAttributesEnabled()) {

            showSession = attributeService.isGroupVisible(con, rb, c,
                    attributeService.getSessionCodes(rb),
                (User)
                tx.assignment().orNull(),
                AttributeGroup.ENROLLMENT_INFO);

            if (null != currentKey) {
                showSession = true;
            }
        }

        appendDynamicAttributes(sb, rb, titleBarText, ca,
            attrTMap, attrDefT, waitlistSummary, showSession, attrValTMap);

        sb.append(buildSearchPanel(rb));

        // The recycle flag comes from the waitlist entry found for this assignment id, node and
        // enrollment key.
        if (null != waitlistSummary) {

            final boolean isRecycleAllowed =
                WaitlistService.isRecycleAllowed(WaitlistService.find(con,
                            (String) tx.assignmentId().orNull(), ca.getWaitlistNodeId(),
                            assignment.getEnrollmentKey()));
            waitlistSummary.append(tx.getBaseUrl(), rb, sb,
                isRecycleAllowed);
        }


        if (viewCourse) {

            final String csId = assignment.getPendingApproverId(tx.getConnection());
            // The approver found here is passed as csId, so appendCapacitySection looks it up from
            // the assignment only when this is null. It is also written as a hidden field when
            // present.
            appendCapacitySection(tx, submitURL, sb, csId, recycleLink);


            if (null != csId) {
                sb.append(FormFields.hidden(decodeString(-20155, 697), csId));
            }

            final CatalogEntry calendar = CourseScheduleFactory.create(
                        c, con, policy, restrictionList, getAssignment(),
                        (String) this.tx.assignmentId().orNull());

            // The schedule shows only for a calendar entry on an item with no charge.
            // scheduleVisible is set even when the rendered schedule is blank and the fieldset is
            // left out.
            if ((null != calendar) &&
                (courseItem.getPrice(c, con).getChargeType() == ChargeType.NO_CHARGE)) {

                scheduleVisible = true;
                final ScheduleRenderer scheduleDisplay = new ScheduleRenderer();
                final FieldSet scheduleFieldset =
                    FormFields.createFieldSet(rb.getString(decodeString(-20109, -1022)));
                final ElementContainer ec =
                    scheduleDisplay.render(calendar, learningListingUriParam,
                        standaloneListingUriParam, rb);

                if (!Validate.isBlank(ec.toString())) {
                    scheduleFieldset.addElement(ec);
                    sb.append(scheduleFieldset);
                }
            }
        }

        Element attrElement = null;

        // Custom attribute markup is built once and passed to the session table renderer. When the
        // feature is off it stays null and the table depends only on the catalog setting.
        if (tx.getContextManager().getConfiguration().getFeatures().isCustomAttributesEnabled()) {

            attrElement = attributeService.renderAttributes(tx,
                attrDefT, attrDefSession,
                attrValTMap, accessTMap, attrTMap, attrSessionMap,
                c.getSkin().getName(),
                c.getDateFormat(), titleBarText, catalogNumber,
                enrollment, con, showSession, null, true,
                AttributeGroup.ENROLLMENT_INFO);
        }

        if (ca.isSessionTableShown() || null != attrElement) {
            Element completedTp = CourseAttributeHelper.getInstance().render(tx,
                ca.getSessionAttributes(),
                dto, c.getSkin().getName(), c.getDateFormat(),
                titleBarText);
            sb.append(new SessionTableRenderer(titleBarText, ca,
                    dtz).render(tx.getBundle(),
                    c.getSkin().getName(),
                    tx.calendarFactory(), dto, attrElement, completedTp));
        }

        // These hidden fields use the same text for id and name, and carry empty texts when there
        // is no waitlist summary.
        sb.append(
            FormFields.createHiddenWithId(decodeString(-20036, -23675),
                decodeString(-20036, -23675),
                (null == waitlistSummary) ? "" : waitlistSummary.getNodeId()));

        sb.append(
            FormFields.createHiddenWithId(decodeString(-19994, 5886),
                decodeString(-19994, 5886),
                (null == waitlistSummary) ? "" : waitlistSummary.getSummaryText()));

        sb.append(FormFields.createHiddenWithId(decodeString(-20104, 8269),
                                 decodeString(-20104, 8269),
                               titleBarText));

        if (viewCourse) {

            // By position, showPlaceholders fills recycleLink, waitlistable fills viewCourse, and
            // scheduleVisible fills isReassessment. So the button label follows whether a schedule
            // was shown.
            appendActionButtons(tx, actionState, sb,
                showPlaceholders, waitlistable,
                scheduleVisible);

            sb.append(decodeString(-20058, -8308));
        }

        final String html = sb.toString();

        // A trace id stores a fixed key in the static currentKey after the HTML is built, so it
        // affects only later renders.
        if (null != ViewContext.getTraceId()) {
            setCurrentKey(decodeString(-20152, -14816));
        }

        return html;
    }

    private String resolveTitle(String title, final Enrollment enrollment) {

        // The object is taken from the enrollment by title. One fixed title instead resolves
        // through the current user's language bundle. Either way the result must be non-null,
        // since getTitle is called on it.
        LearningObject learningObject =
            (LearningObject) enrollment.findLanguageObject(title).orNull();

        if (decodeString(-20141, -14783).equals(title)) {

            learningObject =
                LanguageBundleResolver.resolve(
                    User.
                        find(tx.getContextManager(),
                            tx.getConnection(),
                            tx.getUserSession().getUserId()),
                        enrollment);
        }

        title = learningObject.getTitle();

        return title;
    }

    private TR buildCheckboxRow(final String fieldName, final String label, final boolean checked) {

        final CheckboxControl cb =
            FormFields.checkbox(fieldName, "", checked, label);

        // Input, separator and label are joined as text into one cell spanning two columns.
        return new TR()
            .addElement(
                new org.apache.ecs.html.TD()
                    .setColSpan(2)
                    .addElement(cb.getInput() + decodeString(-20112, -15491) + cb.getLabel())
            );
    }

    private void appendHeader(final CatalogContext ctx, final StringBuilder sb,
            final boolean isAddOnCustomer, final boolean isAssessment) {

        final ContextManager c = ctx.getAppContext();
        // Grid and sidebar markup go inside one block. The resource is appended after the block
        // closes.
        HtmlBuffer.openBlock(sb);

        if (isAssessment) {
            appendGridHeader(sb);
        }

        if (isAddOnCustomer) {
            appendSidebar(ctx, sb);
        }

        HtmlBuffer.closeBlock(sb);

        HtmlBuffer.appendResource(sb, decodeString(-20108, 12648),
            ctx.getResourceBundle(), c.getSkin());
    }

    private final void appendGridHeader(final StringBuilder sb) {
        // Fixed opening fragments of the grid come before the numbered rows.
        sb.append(decodeString(-20004, 22109)).
            append(decodeString(-20110, 14684)).
            append(decodeString(-20086, 8372)).
            append(decodeString(-19996, 21273)).
            append(decodeString(-20131, 9281)).
            append(decodeString(-20169, 30273)).
            append(decodeString(-20179, 27569)).
            append(decodeString(-20115, 10277)).
            append(decodeString(-20170, 19523)).
            append(decodeString(-20117, -20362)).
            append(decodeString(-20129, 5947)).
            append(decodeString(-20173, -15039));

        final String currentKey = getCurrentKey();

        // Writes rows 1 through 8, each holding its number followed by 2, twice. For i = 3 the
        // text 32 appears in both places. A current key stops after row 1.
        for (int i = 1; i <= 8; i++) {

             sb.append(new StringBuilder().
                    append(decodeString(-20008, -23524)).
                    append(i).
                    append("").
                    append(2).
                    append(decodeString(-20156, 12793)).
                    append(i).
                    append("").
                    append(2).
                    append(decodeString(-20079, -12428)).
                    toString());

                if (null != currentKey) {
                    break;
                }
        }

        sb.append(decodeString(-20188, -14580)).
            append(decodeString(-20169, 30273));
    }

    private void appendSidebar(final CatalogContext ctx, final StringBuilder sb) {

        // Fixed sidebar markup with one JavaScript-escaped message from the context.
        sb.append(decodeString(-20080, -9455));
        sb.append(decodeString(-20216, -6503));
        sb.append(decodeString(-20209, -24157) +
                    ctx.getMessages().getJsString(decodeString(-20020, -5995)) +
                    decodeString(-19996, 21273));
        sb.append(decodeString(-20074, 32505));
        sb.append(decodeString(-20185, 20729));
        sb.append(decodeString(-20066, -26567));
        sb.append(decodeString(-20177, 17076));
        sb.append(decodeString(-20090, 20876));
    }

    public CourseEnrollment getAssignment() {
        return assignment;
    }

    /**
     * Must be called before buildPageHtml, renderFullPage and the helpers that read the assignment
     * field.
     */
    public void setAssignment(final CourseEnrollment assignment) {
        this.assignment = assignment;
    }

    /**
     * Creates a view object for this renderer.
     *
     * @param tx the transaction context.
     * @param learningListingUriParam the flag passed to the view.
     * @param submitURL the submit URL.
     * @param dto the access settings.
     * @param messages the messages to show.
     *
     * @return An instance of the {@code CatalogView} class.
     */
    public CatalogView createView(final TransactionContext tx, final boolean learningListingUriParam,
            final String submitURL, final AccessDto dto, final ImmutableList<LocalizedMessage> messages) {

        // Delegates with null schedule parameters.
        return createView(tx, learningListingUriParam, submitURL, null, null, dto, messages);
    }

    /**
     * Creates a view object for this renderer.
     *
     * @param tx the transaction context.
     * @param learningListingUriParam the flag passed to the view.
     * @param submitURL the submit URL.
     * @param assignmentListingUriParam the first schedule parameter.
     * @param standaloneListingUriParam the second schedule parameter.
     * @param dto the access settings.
     * @param messages the messages to show.
     *
     * @return An instance of the {@code CatalogView} class.
     */
    public CatalogView createView(final TransactionContext tx, final boolean learningListingUriParam,
            final String submitURL, final String assignmentListingUriParam,
            final String standaloneListingUriParam, final AccessDto dto,
            final ImmutableList<LocalizedMessage> messages) {

         // Passes the context's own access settings and the caller's dto as separate arguments,
         // with this renderer as the view's renderer.
         return new CatalogView(
            catalogContext.getAccessDto(), learningListingUriParam, this, submitURL,
            assignmentListingUriParam, standaloneListingUriParam, dto, messages);
    }

    /**
     * Delegates to Module.isSupervised. The result picks parameter names in buildAssignmentMarkup
     * and the placeholder flag in renderFullPage.
     */
    private boolean isSupervisedMode(final Module module) {
        return Module.isSupervised(module);
    }

    /**
     * Builds markup holding the session name, assignment id and catalog id. Supervised modules
     * read their ids from one pair of request parameters and other modules from another pair, with
     * empty defaults.
     */
    public String buildAssignmentMarkup(final Module module, final String csId, final String oId,
            final String sessionId) {

        final String catalogId = isSupervisedMode(module)
                                    ? tx.getStringParameter(decodeString(-20134, -16134), "")
                                    : tx.getStringParameter(decodeString(-20087, -27772), "");
        final String sessionName = isSupervisedMode(module)
                                    ? tx.getStringParameter(decodeString(-20218, 12326), "")
                                    : tx.getStringParameter(decodeString(-20195, -10288), "");
        String assignmentId;

        final Connection con = tx.getConnection();

        // Without oId, the assignment id is looked up for the session's target user, passing the
        // ordinal of NOT_STARTED. Reordering CourseStatus constants would change the queried
        // value. With oId, it comes from the enrollment found by csId and the session.
        if (null == oId) {

            String aid = (String) tx.getUserSession().
                getTargetUserId().get();
            assignmentId =
                new TranscriptDao(con).findAssignmentId(aid, catalogId, sessionName,
                    CourseStatus.NOT_STARTED.ordinal());

        } else {

            String courseEnrollmentId = new TranscriptDao(con).findEnrollmentId(csId,  catalogId, sessionName,
                sessionId);
            CourseEnrollment enrollment = new TranscriptDao(con).getEnrollment(courseEnrollmentId);

            assignmentId = enrollment.getId();
        }

        final StringBuilder courseAssignmentId = new StringBuilder();
        // The session name and catalog id are HTML-escaped. The assignment id is appended as
        // found.
        courseAssignmentId.append(decodeString(-20025, 14429)).
            append(StringEscapeUtils.escapeHtml4(sessionName)).append(decodeString(-20150, -19261)).
            append(assignmentId).
            append(decodeString(-20160, 14278)).
            append(StringEscapeUtils.escapeHtml4(catalogId)).
            append(decodeString(-20085, -32162)).
            append(decodeString(-20065, 18696));

        return courseAssignmentId.toString();
    }


    /**
     * Renders the schedule of the given enrollment.
     *
     * @param enrollment the enrollment whose schedule is rendered.
     */
    public String renderSchedule(final CourseEnrollment enrollment) {

        // Writes into a new buffer and returns its text, leaving the page buffer alone.
        final StringBuilder sb = new StringBuilder();

        CourseScheduleHtml.write(tx.getConnection(),
                sb, tx.getBundle(),
            tx.getDocumentRoot(),
                enrollment, tx.getTitleAndIdFormat(),
                tx.timeZone(), tx.getContextManager().getEnrollmentCache());

        return sb.toString();
    }


    /**
     * Builds HTML output string displaying a list of prerequisites.
     *
     * @param moduleType the module type.
     * @param prereq the prerequisites by learning object id.
     * @param isPostTestAttemptsRemaining the flag written into each link.
     * @param selectedPostTestUri the id of the selected post test.
     * @param selectedPostTestTitle the title of the selected post test.
     */
    public String buildPrerequisites(final Module moduleType,
                                     final Map<LearningObjectId, Prerequisite> prereq,
                                     final boolean isPostTestAttemptsRemaining,
                                     final String selectedPostTestUri,
                                     final String selectedPostTestTitle) {

        // Online modules build their list in the first loop, and while currentKey is null they
        // return there. Otherwise control falls into the second loop, which keeps adding to the
        // same dl, ul and currentType.
        final String currentKey = getCurrentKey();
        StringBuilder prereqBuffer = new StringBuilder();

        CheckType currentType = CheckType.DEFAULT_CHECKTYPE;

        final DL dl = new DL();
        final DD dd = new DD();

        final UL ul = new UL();
        LI li;
        String name;

        if (moduleType == Module.ONLINE) {

            String currentGroup = decodeString(-20191, 12091);
            boolean isFirst = true;

            // Entries follow the map's key order. A new heading is added for the first entry and
            // at each change of check type. For example, types A, A, B give two headings.
            for (final LearningObjectId learningObjectId : prereq.keySet()) {

                final Prerequisite prerequisite = prereq.get(learningObjectId);
                final String key = prerequisite.getLearningId();
                final String logic = prerequisite.generateKeyByCheckTypeAndLogic().getValue();
                String prereqTitle = prerequisite.getTitle();
                final String learningObjectType = prerequisite.getLearningType().getCode();

                final CheckType checktype = prerequisite.getCheckType();

                if (CheckType.NOT_PREVIOUSLY_ENROLLED.equals(checktype)) {
                    name = decodeString(-20010, -11087);
                } else {
                    name = decodeString(-20171, -27391);
                }

                if (isFirst ||
                    !checktype.name().equals(currentType.name())) {

                    dl.addElement(new DT(tx.getBundle().
                            getString(name)));
                }

                // When the logic group changes along with the check type, the selected post test's
                // title and id are added to the definition list before the group is updated.
                if (!currentGroup.equals(logic)) {

                    if (!checktype.name().equals(currentType.name())) {

                          dd.addElement(tx.getTitleAndIdFormat().format(new ChoiceItem(
                                  selectedPostTestTitle, selectedPostTestUri)));
                    }

                    currentGroup = logic;
                }

                // Each link goes to a fixed action with the learning id, its type code and the
                // attempts flag. The same URL is also placed inside the click handler.
                final UrlBuilder viewCDHRef = new UrlBuilder(
                        tx.getBaseUrl(),
                        new NameValuePair(decodeString(-20006, 13295),
                                decodeString(-20197, -15082)),
                        new NameValuePair(decodeString(-20183, -28122), key),
                        new NameValuePair(decodeString(-20034, -10655),
                                learningObjectType),
                        new NameValuePair(decodeString(-20059, -8677),
                                Values.booleanToText(isPostTestAttemptsRemaining)));

                final A goToCDHMIssingHyperLink = new A(viewCDHRef.toString());

                goToCDHMIssingHyperLink.setOnClick(decodeString(-20154, -17529) + viewCDHRef.toString() +
                    decodeString(-19995, 18654));
                goToCDHMIssingHyperLink.addElement(
                        tx.getTitleAndIdFormat().format(new ChoiceItem(prereqTitle,
                                key)));
                goToCDHMIssingHyperLink.setTarget(
                    decodeString(-20204, 23929));
                li = new LI().addElement(goToCDHMIssingHyperLink);
                ul.addElement(li);

                currentType = checktype;
                isFirst = false;

                if (null != currentKey) {
                    break;
                }
            }

            // Ends the online path with the list wrapped in dd and dl. When a current key is set,
            // output continues through the general loop below.
            if (null == currentKey) {

                dd.addElement(ul);
                dl.addElement(dd);
                prereqBuffer.append(dl.toString());

                return prereqBuffer.toString();
            }
        }

        boolean isFirst = true;

        for (final LearningObjectId learningObjectId : prereq.keySet()) {
            final Prerequisite prerequisite = prereq.get(learningObjectId);
            final String key = prerequisite.getLearningId();
            String prereqTitle = prerequisite.getTitle();
            final String learningObjectType = prerequisite.getLearningType().getCode();

            final CheckType checktype = prerequisite.getCheckType();

            if (CheckType.NOT_PREVIOUSLY_ENROLLED.equals(checktype)) {
                name = decodeString(-20010, -11087);
            } else {
                name = decodeString(-20171, -27391);
            }

            if (isFirst ||
                !checktype.name().equals(currentType.name())) {

                // The general loop looks heading labels up with getResourceString, while the
                // online loop uses the bundle.
                dl.addElement(new DT(tx.getResourceString(name)));
            }

            final UrlBuilder viewCDHRef = new UrlBuilder(tx.getBaseUrl(),
                    new NameValuePair(decodeString(-20006, 13295),
                            decodeString(-20197, -15082)),
                    new NameValuePair(decodeString(-20183, -28122), key),
                    new NameValuePair(decodeString(-20034, -10655),
                            learningObjectType),
                    new NameValuePair(decodeString(-20059, -8677),
                            Values.booleanToText(isPostTestAttemptsRemaining)));

            final A goToCDHMIssingHyperLink = new A(viewCDHRef.toString());

            goToCDHMIssingHyperLink.setOnClick(decodeString(-20154, -17529) + viewCDHRef.toString() +
                decodeString(-19995, 18654));
            goToCDHMIssingHyperLink.addElement(tx.getTitleAndIdFormat().format(
                    new ChoiceItem(prereqTitle, key)));
            goToCDHMIssingHyperLink.setTarget(decodeString(-20204, 23929));
            li = new LI().addElement(goToCDHMIssingHyperLink);
            ul.addElement(li);

            isFirst = false;
            currentType = checktype;

            if (null != currentKey) {
                break;
            }
        }

        dd.addElement(ul);
        dl.addElement(dd);

        prereqBuffer.append(dl.toString());

        return prereqBuffer.toString();
    }



    /**
     * Loads the course for the given node detail URI from the catalog of the current user.
     *
     * @param nodeDetailUri the node detail URI.
     */
    public CourseDetail loadCourse(final String nodeDetailUri) {

        // The transaction's assignment must be present, because get is called on it, and it is
        // cast to User to reach that user's catalog.
        final User user = (User) tx.assignment().get();
        final CourseDetail course = user.getCatalog(tx.getContextManager(),
                    tx.getContextManager().getCatalogSettings()).loadCourse(
                tx.getConnection(), nodeDetailUri,
                tx.getBundle());

        return course;
    }

    public String renderCourseStatus(final CourseEnrollment enrollment, final EnrollmentStatus status) {

        // Renders the given status with the transaction's calendar factory and time zone.
        return new CourseStatusView(enrollment).render(
            tx.getConnection(), tx.getBundle(), status,
            tx.calendarFactory(), tx.timeZone());
    }




    /**
     * Formats the message with the name of the given user, or with the id itself if the user is not found.
     *
     * @param tx Represents the transaction context instance.
     * @param csId the user id.
     *
     * @return the formatted message followed by a space.
     */
    public static String formatUserName(final TransactionContext tx, String csId) {

        final User user = User.find(tx.getContextManager(),
                    tx.getConnection(), csId);

        // The id is replaced by the formatted name and personal id only when the user exists.
        // Otherwise the raw id fills the message.
        if (null != user) {
            csId = tx.getContextManager().getNameFormatter().formatNameAndPid(user.getName());
        }

        final String userNameMessageFormat = decodeString(-20024, 11856);

        // MessageFormat treats single quotes in the bundle pattern as quoting. The result always
        // ends with one space.
        return MessageFormat.format(
                    tx.getBundle().getString(userNameMessageFormat),
                    csId
                ) + " ";
    }

    /**
     * Sets the current key.
     *
     * @param currentKey the new value of the current key.
     */
    public static void setCurrentKey(String currentKey) {
        CatalogPageRenderer.currentKey = currentKey;
    }

    /**
     * Gets the current key.
     *
     * @return Returns the value of the current key.
     */
    public static String getCurrentKey() {
        return currentKey;
    }

    /**
     * A single static value shared by all instances. It is null after class load and is set by
     * buildPageHtml when a trace id exists. Every labelled branch block and loop break in this
     * class reads it.
     */
    private static String currentKey;


    /**
     * Holds 232 stored entries in load order. decodeString reads it by slot.
     */
    private static final String[] stringTable;
    /**
     * Caches unmasked texts by slot. It fills lazily on the first decodeString call for each slot.
     */
    private static final String[] decodedCache;

    static {
        // Fills the 232-slot table from packed text in chunks. A length character precedes each
        // chunk, except the first chunk of each pass, whose length is fixed. Every character of a
        // chunk is XORed with the pass's salt combined with one of seven masks cycling by
        // position, so position 8 uses the same mask as position 1. The chunk is then interned and
        // stored in order. A second pass with its own salt follows. When it ends, the table and
        // cache are published and the two constants set, last, because decodeString reads both.
        String[] table = new String[232];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0018';
        int offset = -1;
        setCurrentKey(null);
        outer:
        while (true) {
            int salt = 233;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                final int mode = stage;
                final char[] chars = chunk.toCharArray();
                final int limit = chars.length;
                int pos = 0;
                final int key = salt;
                int done;
                if (limit <= 1) {
                    done = 0;
                } else {
                    done = 1;
                }
                while (true) {
                    if (done != 0) {
                        if (limit <= pos) {
                            final String decoded = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    stringTable = table;
                                    decodedCache = new String[232];
                                    blockOpen = decodeString(-20047, -11471);
                                    textAreaName = decodeString(-20028, 23057);
                                    break outer;
                                default:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = ':';
                                    offset = -1;
                                    break;
                            }
                            salt = 215;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        done = 0;
                        continue;
                    }
                    int index = pos;
                    while (true) {
                        final char current = chars[index];
                        int mask;
                        switch (pos % 7) {
                            case 0:
                                mask = 192;
                                break;
                            case 1:
                                mask = 244;
                                break;
                            case 2:
                                mask = 189;
                                break;
                            case 3:
                                mask = 64;
                                break;
                            case 4:
                                mask = 65;
                                break;
                            case 5:
                                mask = 16;
                                break;
                            default:
                                mask = 39;
                                break;
                        }
                        chars[index] = (char) (current ^ (key ^ mask));
                        pos++;
                        if (key != 0) {
                            done = 1;
                            break;
                        }
                        index = key;
                    }
                }
            }
        }
    }

    /**
     * Returns the text for the slot given by keyBase XOR a fixed constant, keeping the low 16
     * bits. The slot must be below 232 or the array access throws. The cache is keyed by slot
     * only, so the first call's cipherKey fixes what later calls for that slot return.
     */
    private static String decodeString(int keyBase, int cipherKey) {

        int index = (keyBase ^ 0xFFFFB107) & 0xFFFF;
        String cached = decodedCache[index];

        if (cached == null) {

            String raw = stringTable[index];
            char[] bytes = raw.toCharArray();

            // The low byte of the first stored character picks a seed from the switch. Values 0 to
            // 254 have their own case and 255 takes the default. That character is unmasked in the
            // loop like the rest.
            int seedSelector = bytes[0] & 0xFF;

            int seedRegister;
            switch (seedSelector) {
                case 0: seedRegister = 211; break;
                case 1: seedRegister = 218; break;
                case 2: seedRegister = 48; break;
                case 3: seedRegister = 155; break;
                case 4: seedRegister = 117; break;
                case 5: seedRegister = 25; break;
                case 6: seedRegister = 109; break;
                case 7: seedRegister = 163; break;
                case 8: seedRegister = 152; break;
                case 9: seedRegister = 191; break;
                case 10: seedRegister = 175; break;
                case 11: seedRegister = 142; break;
                case 12: seedRegister = 179; break;
                case 13: seedRegister = 156; break;
                case 14: seedRegister = 187; break;
                case 15: seedRegister = 182; break;
                case 16: seedRegister = 245; break;
                case 17: seedRegister = 208; break;
                case 18: seedRegister = 160; break;
                case 19: seedRegister = 201; break;
                case 20: seedRegister = 159; break;
                case 21: seedRegister = 178; break;
                case 22: seedRegister = 129; break;
                case 23: seedRegister = 96; break;
                case 24: seedRegister = 53; break;
                case 25: seedRegister = 107; break;
                case 26: seedRegister = 153; break;
                case 27: seedRegister = 10; break;
                case 28: seedRegister = 217; break;
                case 29: seedRegister = 227; break;
                case 30: seedRegister = 82; break;
                case 31: seedRegister = 71; break;
                case 32: seedRegister = 47; break;
                case 33: seedRegister = 186; break;
                case 34: seedRegister = 114; break;
                case 35: seedRegister = 56; break;
                case 36: seedRegister = 34; break;
                case 37: seedRegister = 151; break;
                case 38: seedRegister = 116; break;
                case 39: seedRegister = 57; break;
                case 40: seedRegister = 223; break;
                case 41: seedRegister = 203; break;
                case 42: seedRegister = 231; break;
                case 43: seedRegister = 150; break;
                case 44: seedRegister = 80; break;
                case 45: seedRegister = 132; break;
                case 46: seedRegister = 202; break;
                case 47: seedRegister = 229; break;
                case 48: seedRegister = 226; break;
                case 49: seedRegister = 11; break;
                case 50: seedRegister = 246; break;
                case 51: seedRegister = 21; break;
                case 52: seedRegister = 0; break;
                case 53: seedRegister = 19; break;
                case 54: seedRegister = 253; break;
                case 55: seedRegister = 204; break;
                case 56: seedRegister = 81; break;
                case 57: seedRegister = 206; break;
                case 58: seedRegister = 88; break;
                case 59: seedRegister = 239; break;
                case 60: seedRegister = 234; break;
                case 61: seedRegister = 168; break;
                case 62: seedRegister = 126; break;
                case 63: seedRegister = 36; break;
                case 64: seedRegister = 43; break;
                case 65: seedRegister = 200; break;
                case 66: seedRegister = 67; break;
                case 67: seedRegister = 83; break;
                case 68: seedRegister = 84; break;
                case 69: seedRegister = 242; break;
                case 70: seedRegister = 185; break;
                case 71: seedRegister = 181; break;
                case 72: seedRegister = 115; break;
                case 73: seedRegister = 18; break;
                case 74: seedRegister = 94; break;
                case 75: seedRegister = 172; break;
                case 76: seedRegister = 54; break;
                case 77: seedRegister = 230; break;
                case 78: seedRegister = 220; break;
                case 79: seedRegister = 157; break;
                case 80: seedRegister = 207; break;
                case 81: seedRegister = 30; break;
                case 82: seedRegister = 180; break;
                case 83: seedRegister = 169; break;
                case 84: seedRegister = 224; break;
                case 85: seedRegister = 195; break;
                case 86: seedRegister = 183; break;
                case 87: seedRegister = 70; break;
                case 88: seedRegister = 123; break;
                case 89: seedRegister = 95; break;
                case 90: seedRegister = 28; break;
                case 91: seedRegister = 145; break;
                case 92: seedRegister = 243; break;
                case 93: seedRegister = 85; break;
                case 94: seedRegister = 13; break;
                case 95: seedRegister = 137; break;
                case 96: seedRegister = 222; break;
                case 97: seedRegister = 170; break;
                case 98: seedRegister = 247; break;
                case 99: seedRegister = 110; break;
                case 100: seedRegister = 235; break;
                case 101: seedRegister = 134; break;
                case 102: seedRegister = 50; break;
                case 103: seedRegister = 193; break;
                case 104: seedRegister = 105; break;
                case 105: seedRegister = 5; break;
                case 106: seedRegister = 209; break;
                case 107: seedRegister = 17; break;
                case 108: seedRegister = 77; break;
                case 109: seedRegister = 51; break;
                case 110: seedRegister = 76; break;
                case 111: seedRegister = 215; break;
                case 112: seedRegister = 194; break;
                case 113: seedRegister = 39; break;
                case 114: seedRegister = 140; break;
                case 115: seedRegister = 23; break;
                case 116: seedRegister = 255; break;
                case 117: seedRegister = 33; break;
                case 118: seedRegister = 196; break;
                case 119: seedRegister = 93; break;
                case 120: seedRegister = 147; break;
                case 121: seedRegister = 64; break;
                case 122: seedRegister = 65; break;
                case 123: seedRegister = 38; break;
                case 124: seedRegister = 44; break;
                case 125: seedRegister = 121; break;
                case 126: seedRegister = 149; break;
                case 127: seedRegister = 66; break;
                case 128: seedRegister = 188; break;
                case 129: seedRegister = 2; break;
                case 130: seedRegister = 139; break;
                case 131: seedRegister = 154; break;
                case 132: seedRegister = 59; break;
                case 133: seedRegister = 113; break;
                case 134: seedRegister = 118; break;
                case 135: seedRegister = 86; break;
                case 136: seedRegister = 124; break;
                case 137: seedRegister = 244; break;
                case 138: seedRegister = 205; break;
                case 139: seedRegister = 125; break;
                case 140: seedRegister = 106; break;
                case 141: seedRegister = 35; break;
                case 142: seedRegister = 16; break;
                case 143: seedRegister = 176; break;
                case 144: seedRegister = 221; break;
                case 145: seedRegister = 61; break;
                case 146: seedRegister = 212; break;
                case 147: seedRegister = 158; break;
                case 148: seedRegister = 42; break;
                case 149: seedRegister = 104; break;
                case 150: seedRegister = 78; break;
                case 151: seedRegister = 87; break;
                case 152: seedRegister = 3; break;
                case 153: seedRegister = 24; break;
                case 154: seedRegister = 49; break;
                case 155: seedRegister = 250; break;
                case 156: seedRegister = 111; break;
                case 157: seedRegister = 236; break;
                case 158: seedRegister = 20; break;
                case 159: seedRegister = 213; break;
                case 160: seedRegister = 122; break;
                case 161: seedRegister = 192; break;
                case 162: seedRegister = 232; break;
                case 163: seedRegister = 184; break;
                case 164: seedRegister = 52; break;
                case 165: seedRegister = 177; break;
                case 166: seedRegister = 1; break;
                case 167: seedRegister = 174; break;
                case 168: seedRegister = 240; break;
                case 169: seedRegister = 75; break;
                case 170: seedRegister = 101; break;
                case 171: seedRegister = 58; break;
                case 172: seedRegister = 136; break;
                case 173: seedRegister = 26; break;
                case 174: seedRegister = 210; break;
                case 175: seedRegister = 92; break;
                case 176: seedRegister = 135; break;
                case 177: seedRegister = 89; break;
                case 178: seedRegister = 73; break;
                case 179: seedRegister = 254; break;
                case 180: seedRegister = 128; break;
                case 181: seedRegister = 225; break;
                case 182: seedRegister = 41; break;
                case 183: seedRegister = 63; break;
                case 184: seedRegister = 103; break;
                case 185: seedRegister = 98; break;
                case 186: seedRegister = 251; break;
                case 187: seedRegister = 79; break;
                case 188: seedRegister = 199; break;
                case 189: seedRegister = 167; break;
                case 190: seedRegister = 143; break;
                case 191: seedRegister = 127; break;
                case 192: seedRegister = 237; break;
                case 193: seedRegister = 45; break;
                case 194: seedRegister = 162; break;
                case 195: seedRegister = 252; break;
                case 196: seedRegister = 91; break;
                case 197: seedRegister = 72; break;
                case 198: seedRegister = 99; break;
                case 199: seedRegister = 238; break;
                case 200: seedRegister = 46; break;
                case 201: seedRegister = 37; break;
                case 202: seedRegister = 100; break;
                case 203: seedRegister = 108; break;
                case 204: seedRegister = 29; break;
                case 205: seedRegister = 22; break;
                case 206: seedRegister = 55; break;
                case 207: seedRegister = 141; break;
                case 208: seedRegister = 197; break;
                case 209: seedRegister = 102; break;
                case 210: seedRegister = 7; break;
                case 211: seedRegister = 233; break;
                case 212: seedRegister = 62; break;
                case 213: seedRegister = 4; break;
                case 214: seedRegister = 190; break;
                case 215: seedRegister = 131; break;
                case 216: seedRegister = 144; break;
                case 217: seedRegister = 31; break;
                case 218: seedRegister = 133; break;
                case 219: seedRegister = 27; break;
                case 220: seedRegister = 216; break;
                case 221: seedRegister = 12; break;
                case 222: seedRegister = 8; break;
                case 223: seedRegister = 165; break;
                case 224: seedRegister = 161; break;
                case 225: seedRegister = 32; break;
                case 226: seedRegister = 40; break;
                case 227: seedRegister = 148; break;
                case 228: seedRegister = 90; break;
                case 229: seedRegister = 138; break;
                case 230: seedRegister = 164; break;
                case 231: seedRegister = 173; break;
                case 232: seedRegister = 166; break;
                case 233: seedRegister = 146; break;
                case 234: seedRegister = 171; break;
                case 235: seedRegister = 69; break;
                case 236: seedRegister = 130; break;
                case 237: seedRegister = 241; break;
                case 238: seedRegister = 249; break;
                case 239: seedRegister = 248; break;
                case 240: seedRegister = 60; break;
                case 241: seedRegister = 9; break;
                case 242: seedRegister = 119; break;
                case 243: seedRegister = 112; break;
                case 244: seedRegister = 228; break;
                case 245: seedRegister = 14; break;
                case 246: seedRegister = 120; break;
                case 247: seedRegister = 189; break;
                case 248: seedRegister = 6; break;
                case 249: seedRegister = 198; break;
                case 250: seedRegister = 74; break;
                case 251: seedRegister = 97; break;
                case 252: seedRegister = 219; break;
                case 253: seedRegister = 214; break;
                case 254: seedRegister = 15; break;
                default: seedRegister = 68; break;
            }

            // The low and high bytes of cipherKey each have the seed subtracted and are wrapped
            // into 0 to 255. For example, a low byte of 10 with seed 25 gives -15, then 241.
            int keyByteLo = (cipherKey & 0xFF) - seedRegister;

            if (keyByteLo < 0) {
                keyByteLo += 256;
            }

            int keyByteHi = ((cipherKey & 0xFFFF) >>> 8) - seedRegister;

            if (keyByteHi < 0) {
                keyByteHi += 256;
            }

            // Even positions use the low key and odd positions the high key. After each character,
            // that key becomes its 8-bit rotation right by 3 XOR the unmasked character, for
            // example 0x01 rotating to 0x20. So each result depends on every earlier character of
            // the same parity.
            for (int i = 0; i < bytes.length; i++) {

                if (i % 2 == 0) {

                    bytes[i] = (char) (bytes[i] ^ keyByteLo);

                    int rotated = (keyByteLo >>> 3) | (keyByteLo << 5);
                    keyByteLo = (rotated ^ bytes[i]) & 0xFF;

                } else {
                    bytes[i] = (char) (bytes[i] ^ keyByteHi);
                    int rotated = (keyByteHi >>> 3) | (keyByteHi << 5);
                    keyByteHi = (rotated ^ bytes[i]) & 0xFF;
                }
            }

            // Interns the result and stores it, so repeated calls for a slot return the same
            // instance.
            decodedCache[index] = new String(bytes).intern();
        }

        return decodedCache[index];
    }
}
