/*
 * Renders the setup page for a single ReviewConfig as HTML: fields for code and description,
 * notification settings with a selectable reviewer list, due-date settings per reviewer role,
 * escalation options and email template rows. All of these go into one form created with a CSRF
 * token, and the action buttons follow after that form. The editable flag is read by nearly every
 * builder method: it disables inputs, hides the assessment button and picks which buttons appear,
 * while copyEnabled only matters when the page is not editable. Every element ID, resource key and
 * CSS class literal is fetched through decode, which reads a table filled once in the static
 * initializer and caches each result.
 */
package com.lorlator.view.review;

import com.lorlator.appl.assessment.config.ReminderFrequency;
import com.lorlator.appl.assessment2.ReminderKind;
import com.lorlator.appl.assessment2.ReviewConfig;
import com.lorlator.appl.assessment2.ReviewFrequency;
import com.lorlator.appl.assessment2.ReviewerRole;
import com.lorlator.appl.assessment2.RoleEntry;
import com.lorlator.appl.assessment.items.AssessmentItem;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DocumentRenderer;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.session.PermissionRecord;
import com.lorlator.view.LayoutFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogtree.list.DisplayMode;
import com.lorlator.view.catalogtree.list.SelectedItemList;
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.LabelledInput;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.template.EmailTemplatePage;

import java.sql.Timestamp;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TextArea;

/**
 * Extends MessageRouter; richTextEditor is not declared in this class, so it comes from the
 * superclass chain and is only tested for null here.
 */
public class ReviewSetupPage extends MessageRouter {

    /**
     * Maximum input lengths: MAX_AMOUNT_LENGTH limits the days-from-assignment input,
     * MAX_NUMBER_LENGTH the minimum-reviewer inputs and MAX_SHORT_LENGTH the duration inputs.
     */
    private static final int MAX_AMOUNT_LENGTH = 6;
    private static final int MAX_NUMBER_LENGTH = 6;
    private static final int MAX_SHORT_LENGTH = 5;

    /**
     * Supplies every value shown on the page; this class reads it only through getters, so
     * rendering does not change the configuration.
     */
    private final ReviewConfig review;
    /**
     * When false, inputs render disabled, the assessment button is omitted, save and delete are
     * not offered, and the reviewer list renders read-only.
     */
    private final boolean editable;
    /**
     * Wraps the reviewers passed to the constructor; it renders the list and toolbar in
     * addAttachments and supplies the selected IDs posted by createForm.
     */
    private final SelectedItemList<AssessmentItem> reviewers;
    /**
     * Defaults to false; it must be set through setCopyEnabled before the body is rendered to
     * affect the buttons.
     */
    private boolean copyEnabled;

    /**
     * Stores the configuration and edit flag as given and builds the reviewer selection list from
     * unassignedReviewers.
     */
    public ReviewSetupPage(ReviewConfig reviewConfig, boolean canEdit, List<AssessmentItem> unassignedReviewers) {
        review = reviewConfig;
        this.editable = canEdit;
        this.reviewers = new SelectedItemList<>(unassignedReviewers);
    }

    /**
     * Adds a header resource and a script after the superclass header; when a rich text editor is
     * configured it also appends the rendered document, passing !editable as the first flag.
     */
    @Override
    protected void formatHTMLHeader(ViewContext page) {
        final StringBuilder pageBuffer = page.getPageBuffer();
        super.formatHTMLHeader(page);
        addHeaderResource(page, decode(-2586, -6875));
        HtmlBuffer.appendScript(pageBuffer, decode(-2570, -19610), page.getBundle(), page.getContextManager().getInfo());
        // The same richTextEditor null test decides in createCommentFields whether the description
        // area gets the rich text class.
        if (richTextEditor != null) {
            pageBuffer.append(DocumentRenderer.render(page.getDocumentRoot(), page.getLayout(), page.getLocale(), !editable, false, true, null));
        }
    }

    /**
     * Enables the jQuery features the page relies on, including the date picker behind the date
     * selectors built by createDateSelector.
     */
    @Override
    protected void initJQuery(JQuery jq, ViewContext page) {
        jq.dialog().messageBar(page).flexbox().alternateRows().datePicker();
    }

    /**
     * Reports mode 0 as this page's default to the base class.
     */
    @Override
    protected int getDefaultMode() {
        return 0;
    }

    /**
     * Assembles the body: a 16-column grid holding an ID-tagged row and then one row with the five
     * fieldsets, wrapped in the form, with the action buttons appended after the form.
     */
    @Override
    protected void formatHTMLBody(ViewContext page) {
        final MessageBundle bundle = page.getBundle();
        final String locale = page.getContextManager().getCurrentUser().getLocaleId();
        final CalendarFactory calendarFactory = page.calendarFactory();
        final StringBuilder pageBuffer = page.getPageBuffer();

        Div section = LayoutFactory.grid(16);

        // This row receives only an ID and no content here.
        Div div = LayoutFactory.row(16);
        div.setID(decode(-2687, -21151));
        section.addElement(div);
        section.addElement(LayoutFactory.clear());

        Div div1 = LayoutFactory.row(16);
        section.addElement(div1);

        // Sections appear in this order: code and description, notifications, due dates,
        // escalation, email templates.
        div1.addElement(createCommentFields(bundle, locale, calendarFactory, page));
        div1.addElement(createGeneralSection(page));
        div1.addElement(createDatesFieldSet(bundle, locale, calendarFactory, page.timeZone()));
        div1.addElement(createRatingSection(page));

        div1.addElement(createTemplateSection(page));

        section.addElement(LayoutFactory.clear());

        // The buttons are appended after the closing form markup, so they sit outside the form
        // element.
        pageBuffer.append(createForm(page, section));
        pageBuffer.append(createActionButtons(bundle));
    }

    /**
     * Wraps the body grid in a form created with a CSRF token and adds the hidden fields the
     * submission needs: review ID, an empty field, and the selected reviewer IDs.
     */
    private Form createForm(ViewContext page, Div container) {
        final Form form = page.newFormWithCsrfToken(decode(-2644, -15557));
        // The same decoded string is used as the form name and ID here and is passed to the email
        // template links and clear buttons in createTemplateRow, so those controls find this form
        // by it.
        form.setName(decode(-2607, -12635));
        form.setID(decode(-2607, -12635));
        // For a new review this carries whatever getId returns, which createActionButtons and
        // addAssessmentButton treat as "not saved yet" when blank.
        form.addElement(FormFields.hiddenField(decode(-2678, 20596), decode(-2678, 20596), review.getId()));
        form.addElement(container);
        // Name and ID share one decoded string, and the value starts empty.
        form.addElement(FormFields.hiddenField(decode(-2588, -6840), decode(-2588, -6840), ""));

        // IDs come from the reviewer list's current selection when the form is built.
        final String reviewerIds = StringUtils.join(reviewers.getSelectedIds(), "");
        form.addElement(FormFields.hiddenInput(decode(-2599, -20763), reviewerIds));
        return form;
    }

    /**
     * Chooses buttons by state: editable shows save, plus delete and copy once the review has a
     * non-blank ID; read-only shows copy only if copyEnabled; return always appears last.
     */
    private Element createActionButtons(ResourceBundle bundle) {
        final Div actions = new Div();
        actions.setClass(decode(-2583, -10485));
        if (editable) {
            actions.addElement(ActionButton.create(decode(-2668, -998), bundle.getString(decode(-2688, 30212)), IconType.DISK).generate());
            // A blank ID means the review has not been stored, so delete and copy are withheld.
            if (StringUtils.isNotBlank(review.getId())) {
                final ActionButton deleteButton = ActionButton.create(decode(-2681, -28648), bundle.getString(decode(-2685, -4121)), IconType.TRASH);
                deleteButton.setDisabled(!editable);
                actions.addElement(deleteButton.generate());
                actions.addElement(ActionButton.create(decode(-2626, 21024), bundle.getString(decode(-2652, -14306)), IconType.COPY).generate());
            }
        } else if (copyEnabled) {
            actions.addElement(ActionButton.create(decode(-2626, 21024), bundle.getString(decode(-2652, -14306)), IconType.COPY).generate());
        }
        // Added in every state, so a read-only page without copy still shows this one button.
        actions.addElement(ActionButton.create(decode(-2651, -30451), bundle.getString(decode(-2564, -22190)), IconType.ARROW_RETURN).generate());
        return actions;
    }

    /**
     * Stacks three blocks of due-date settings (reviewee, primary, other roles) in one column,
     * with a clear after each so they do not float beside one another.
     */
    private Element createDatesFieldSet(ResourceBundle bundle, String locale, CalendarFactory calendarFactory, TimeZone timeZone) {
        final FieldSet fs1 = new FieldSet();
        fs1.addElement(new Legend(bundle.getString(decode(-2653, 25989))));
        Div out2 = LayoutFactory.column(16);
        out2.addElement(createRevieweeDates(bundle, locale, calendarFactory, timeZone));
        out2.addElement(LayoutFactory.clear());
        out2.addElement(createPrimaryDates(bundle, locale, calendarFactory, timeZone));
        out2.addElement(LayoutFactory.clear());
        out2.addElement(createRelatedDates(bundle, locale, calendarFactory, timeZone));
        out2.addElement(LayoutFactory.clear());
        fs1.addElement(out2);
        return fs1;
    }

    /**
     * The primary role has no editable reviewer count on this page; its count is posted in a
     * hidden field, and the date fields follow.
     */
    private Element createPrimaryDates(ResourceBundle bundle, String locale, CalendarFactory calendarFactory, TimeZone timeZone) {
        Div out1 = LayoutFactory.column(16, decode(-2606, 19230));
        out1.addElement(new Span(bundle.getString(decode(-2575, -4245))).setClass(decode(-2633, 8025)));

        // Named with the same prefix plus role code as the count inputs of the other roles, so the
        // submitted form has one count parameter per role; e.g. the current count 1 posts as "1".
        out1.addElement(FormFields.hiddenField(decode(-2630, -21822) + ReviewerRole.PRIMARY.getCode(),
                decode(-2630, -21822) + ReviewerRole.PRIMARY.getCode(),
                String.valueOf(review.getPrimaryEntry().getMinReviewers())));

        addDateFields(out1, review.getPrimaryEntry(), bundle, locale, calendarFactory, timeZone);
        return out1;
    }

    /**
     * One row each for peers, subordinates and additional managers, in that order, each built by
     * createDateRow.
     */
    private Element createRelatedDates(ResourceBundle bundle, String locale, CalendarFactory calendarFactory, TimeZone timeZone) {
        final Div section = LayoutFactory.column(16, decode(-2606, 19230));
        section.addElement(new Span(bundle.getString(decode(-2639, 7275))).setClass(decode(-2633, 8025)));
        section.addElement(createDateRow(bundle, locale, calendarFactory, ReviewerRole.PEERS, timeZone));
        section.addElement(createDateRow(bundle, locale, calendarFactory, ReviewerRole.SUBORDINATES, timeZone));
        section.addElement(createDateRow(bundle, locale, calendarFactory, ReviewerRole.ADDITIONAL_MANAGERS, timeZone));
        return section;
    }

    /**
     * Builds a heading, a minimum-reviewer text input and the date fields for one non-primary
     * role; only PEERS, SUBORDINATES and ADDITIONAL_MANAGERS are accepted.
     */
    private Element createDateRow(ResourceBundle bundle, String locale, CalendarFactory calendarFactory, ReviewerRole role, TimeZone timeZone) {
        Div out1 = LayoutFactory.column(16, decode(-2677, -20428));
        switch (role) {
            case PEERS: {
                out1.addElement(new Span(bundle.getString(decode(-2625, -7500))).setClass(decode(-2591, 15036)));
                break;
            }
            case SUBORDINATES: {
                out1.addElement(new Span(bundle.getString(decode(-2641, 12850))).setClass(decode(-2591, 15036)));
                break;
            }
            case ADDITIONAL_MANAGERS: {
                out1.addElement(new Span(bundle.getString(decode(-2566, 21986))).setClass(decode(-2591, 15036)));
                break;
            }
            // Any other role, including PRIMARY and REVIEWEE, throws here, so new callers must
            // stick to the three roles above.
            default: {
                throw new RuntimeException(decode(-2632, -23639));
            }
        }

        // The entry for the role provides the count shown here and all values in addDateFields.
        final RoleEntry roleEntry = review.getEntry(role);
        CellPair cellPair = FormFields.textField(decode(-2630, -21822) + role.getCode(),
                decode(-2630, -21822) + role.getCode(),
                String.valueOf(roleEntry.getMinReviewers()),
                bundle.getString(decode(-2587, 23991)) + decode(-2659, -5778));
        cellPair.getInput().setClass(decode(-2562, -10305));
        // The count input is 4 characters wide and accepts up to 6 characters, and it is disabled
        // on read-only pages.
        cellPair.getInput().setDisabled(!editable).setSize(4).setMaxlength(MAX_NUMBER_LENGTH);

        out1.addElement(cellPair.getElement()).addElement(new BR());
        addDateFields(out1, roleEntry, bundle, locale, calendarFactory, timeZone);
        return out1;
    }

    /**
     * For the reviewee, the count is shown as a checkbox instead of a number: it is checked when
     * getMinReviewers is above 0, e.g. 1 shows checked and 0 unchecked.
     */
    private Element createRevieweeDates(ResourceBundle bundle, String locale, CalendarFactory calendarFactory, TimeZone timeZone) {
        Div out1 = LayoutFactory.column(16, decode(-2606, 19230));
        out1.addElement(new Span(bundle.getString(decode(-2594, -6226))).setClass(decode(-2633, 8025)));

        final RoleEntry rr = review.getRevieweeEntry();
        // Uses the same name prefix and role code as the other roles' count fields, with an empty
        // value.
        final CellPair cellPair = FormFields.checkboxField(decode(-2630, -21822) + ReviewerRole.REVIEWEE.getCode(),
                decode(-2630, -21822) + ReviewerRole.REVIEWEE.getCode(),
                "",
                rr.getMinReviewers() > 0,
                bundle.getString(decode(-2581, 3511)));
        cellPair.getInput().setDisabled(!editable);
        out1.addElement(cellPair.getElement()).addElement(new BR());
        addDateFields(out1, review.getRevieweeEntry(), bundle, locale, calendarFactory, timeZone);
        return out1;
    }

    /**
     * Adds a role's due-date controls: a radio choice between a fixed date and a number of days
     * from assignment, the days input, and a duration input, all named with the role code so each
     * role posts its own set.
     */
    private void addDateFields(Div div, RoleEntry roleEntry, ResourceBundle bundle, String locale, CalendarFactory calendarFactory, TimeZone timeZone) {
        final ReviewerRole role = roleEntry.getRole();
        CellPair cellPair;

        // Fixed date
        final String inputDate = bundle.getString(decode(-2627, -29206)) + decode(-2659, -5778) +
                createDateSelector(bundle, decode(-2605, 25867) + role.getCode(), locale, calendarFactory, roleEntry.getDueDate(), timeZone);
        // The label text includes the date selector's string form, so the selector is rendered
        // inside this radio's label; the radio is checked when the entry's due-date type is
        // DATE_SPECIFIC.
        cellPair = createDateInput(role, ReviewFrequency.DATE_SPECIFIC, roleEntry.getDueDateType(), inputDate);
        cellPair.getInput().setDisabled(!editable);
        final Div div1 = LayoutFactory.cell(6);
        div1.addElement(cellPair.getElement());
        div.addElement(div1);

        // Days from assignment
        final Div div3 = LayoutFactory.row(1);
        // A label placed in its own one-column row before the days-from-assignment choice.
        final Label days = new Label();
        days.setClass(decode(-2578, -3638));
        days.addElement(bundle.getString(decode(-2635, 23092)));
        div3.addElement(days);
        div.addElement(div3);

        // The days value is shown in a text input 3 characters wide that accepts up to 6
        // characters.
        final CellPair inputNum = FormFields.textInput(decode(-2649, -10598) + role.getCode(), String.valueOf(roleEntry.getDaysFromAssignment()), bundle.getString(decode(-2602, 27494)));
        inputNum.getInput().setDisabled(!editable).setSize(3).setMaxlength(MAX_AMOUNT_LENGTH);
        inputNum.getInput().setClass(decode(-2665, 1730));

        // Second radio of the same group (createDateInput gives both the same name), so a browser
        // allows only one of the two choices per role.
        cellPair = createDateInput(role, ReviewFrequency.DAYS_FROM_ASSIGNMENT, roleEntry.getDueDateType(), bundle.getString(decode(-2602, 27494)) + decode(-2659, -5778));
        cellPair.getInput().setDisabled(!editable);
        final Div div2 = LayoutFactory.cell(5);
        div2.addElement(cellPair.getElement());
        // The days input is placed right after its radio inside the same cell, not in a labelled
        // cell pair of its own.
        div2.addElement(inputNum.getInput());
        div.addElement(div2);

        // The duration field is 5 characters wide, accepts at most MAX_SHORT_LENGTH characters and
        // is disabled when the page is read-only.
        final CellPair durationCellPair = FormFields.textField(decode(-2648, 11102) + role.getCode(),
                decode(-2648, 11102) + role.getCode(),
                String.valueOf(roleEntry.getDuration()),
                bundle.getString(decode(-2683, 32472)) + decode(-2659, -5778));
        durationCellPair.getInput().setDisabled(!editable).setSize(5).setMaxlength(MAX_SHORT_LENGTH);

        final Div div4 = LayoutFactory.row(4);
        div4.addElement(durationCellPair.getElement());
        div.addElement(div4);
        div.addElement(LayoutFactory.clear());
    }

    /**
     * Radio group name is a decoded prefix plus role code; the element ID appends freq's string
     * form, while the posted value is freq.getCode(), and checked is set when current is the same
     * constant.
     */
    private CellPair createDateInput(ReviewerRole role, ReviewFrequency freq, ReviewFrequency current, String labelText) {
        final String name = decode(-2572, 25376) + role.getCode();
        return FormFields.radioField(name + freq, name, freq.getCode(), current == freq, labelText);
    }

    /**
     * All date pickers go through here so they share width 20 and the page's editable flag.
     */
    private Element createDateSelector(ResourceBundle bundle, String keyID, String locale, CalendarFactory calendarFactory, Timestamp timeStamp, TimeZone timeZone) {
        return EKPDate.dateSelector(bundle, keyID, 20, timeStamp, null, true, locale, calendarFactory, editable, timeZone);
    }

    /**
     * Lists one template row per ReminderKind constant, in declaration order, after the legend and
     * an intro text.
     */
    private Element createTemplateSection(ViewContext page) {
        final FieldSet commentSet = new FieldSet();
        commentSet.addElement(new Legend(page.getBundle().getString(decode(-2563, 5757))));
        commentSet.addElement(page.getBundle().getString(decode(-2673, 24804)));
        commentSet.addElement(new BR()).addElement(new BR());
        // A clear precedes each row so rows start on a new line.
        for (ReminderKind reminderKind : ReminderKind.values()) {
            commentSet.addElement(LayoutFactory.clear());
            commentSet.addElement(createTemplateRow(page, reminderKind));
        }
        return commentSet;
    }

    /**
     * Builds one email template row: a read-only subject input, a hidden body field, an edit link
     * to the template page, a clear button and a tip; the during-reminder row also gets a
     * frequency select.
     */
    private Element createTemplateRow(ViewContext page, ReminderKind reminderKind) {
        final Div section = LayoutFactory.column(16, decode(-2671, 22767));
        // Only DURING_REMINDER gets the frequency select, the full template link variant and the
        // extra clear-button argument.
        boolean isReminder = reminderKind == ReminderKind.DURING_REMINDER;

        final String subjectID = decode(-2576, -7259) + reminderKind.name();
        final String subjectValue = review.getReminderSubject(reminderKind);
        final String textID = decode(-2657, 29276) + reminderKind.name();
        final String textValue = review.getReminder(reminderKind);

        final String subjectTip = page.getResourceString(reminderKind.getSubjectTipKey());
        final String textTip = page.getResourceString(reminderKind.getTextTipKey());

        // The subject is read-only; it is meant to be changed through the template page link,
        // which receives subjectID.
        final CellPair cellPair = FormFields.textInput(subjectID, subjectValue, subjectTip);
        cellPair.getInput().setSize(40).setReadOnly(true);

        if (isReminder) {

            // For the reminder row the label cell shares its 6-column cell with the frequency
            // select.
            final Div frequencyDiv = LayoutFactory.cell(6);
            final Div div = LayoutFactory.cell(11, decode(-2578, -3638));
            div.addElement(cellPair.getLabel() + "");
            frequencyDiv.addElement(div);

            final Div div5 = LayoutFactory.cell(5);
            final Select select = ReminderFrequency.createSelect(decode(-2679, 9873), review.getReminderFrequency().getValue(), page.getLocale());
            // The frequency can only be chosen when the page is editable and a during-reminder
            // body already exists; with a blank body the select is disabled.
            select.setDisabled(!editable || StringUtils.isBlank(review.getReminder(ReminderKind.DURING_REMINDER)));
            div5.addElement(select);
            frequencyDiv.addElement(div5);
            section.addElement(frequencyDiv);
        } else {
            final Div div = LayoutFactory.cell(6, decode(-2578, -3638));
            div.addElement(cellPair.getLabel() + "");
            section.addElement(div);
        }

        final Div div6 = LayoutFactory.row(6, decode(-2682, 19885));
        div6.addElement(cellPair.getInput().setSize(30));

        // The body text is held in a hidden field; the template link and clear button address it
        // by textID.
        section.addElement(FormFields.hiddenField(textID, textID, textValue));

        final String href;
        // Both variants get the base URL, form name, body ID and subject ID; the reminder variant
        // also takes an extra decoded argument.
        if (isReminder) {
            href = EmailTemplatePage.renderFieldFull(page.getBaseUrl(), decode(-2607, -12635), textID, subjectID, "", decode(-2646, 31308));
        } else {
            href = EmailTemplatePage.renderFieldOptional(page.getBaseUrl(), decode(-2607, -12635), textID, subjectID, "");
        }
        // Editing and clearing a template require both the email template editor permission and an
        // editable page; either one missing renders them disabled.
        final boolean canUpdate = page.getAccessControl().hasPermission(MenuPermission.EMAIL_TEMPLATE_EDITOR) && editable;
        div6.addElement(FormFields.linkButton(href, page.getBundle().getString(decode(-2573, 31371)), canUpdate, decode(-2642, -5979)));
        div6.addElement(FormFields.clearButton(textID, subjectID, page.getBundle().getString(decode(-2685, -4121)), canUpdate, decode(-2607, -12635), isReminder ? decode(-2686, -1460) : null));

        section.addElement(div6);
        final Div div7 = LayoutFactory.cell(4, decode(-2578, -3638));
        // The tip text is appended after a decoded label prefix and separator.
        div7.addElement(page.getBundle().getString(decode(-2595, 18784)) + decode(-2659, -5778) + textTip);
        section.addElement(div7);

        return section;
    }

    /**
     * Builds the first fieldset: code input, description and notes text areas, start and end date
     * selectors, and the assessment button when editable.
     */
    private Element createCommentFields(ResourceBundle bundle, String locale, CalendarFactory calendarFactory, ViewContext page) {
        final FieldSet fs1 = new FieldSet();
        fs1.addElement(new Legend(bundle.getString(decode(-2654, -28260))));
        final Div out1 = LayoutFactory.cell(16);
        fs1.addElement(out1);
        final Div out2 = new Div();
        out2.setClass(decode(-2647, -10424));
        out1.addElement(out2);

        // The code input shows review.getCode(); its size is set from a decoded string, not a
        // number.
        final CellPair cellPair1 = FormFields.textField(decode(-2597, 31415), decode(-2597, 31415), review.getCode(), bundle.getString(decode(-2598, -28819))).withBundle(bundle);
        out2.addElement(cellPair1.getLabel());
        cellPair1.getInput().setDisabled(!editable);
        out2.addElement(cellPair1.getInput().setSize(decode(-2580, -786)));

        // Description area is 5 rows by 80 columns; it gets the rich text class only when
        // richTextEditor is set.
        final LabelledTextArea descriptionArea = FormFields.textArea(decode(-2656, 32177), review.getDescription(), 5, 80, bundle.getString(decode(-2565, 31466)));
        TextArea outputTextArea1 = descriptionArea.getTextArea().setDisabled(!editable);
        if (richTextEditor != null) {
            outputTextArea1.setClass(decode(-2660, 15055));
        }
        out2.addElement(descriptionArea.getLabel());
        out2.addElement(outputTextArea1);

        final LabelledTextArea notesArea = FormFields.textArea(decode(-2669, -24565), review.getNotes(), 5, 80, bundle.getString(decode(-2629, -30855)));

        // Notes always get the rich text class, unlike the description.
        notesArea.getTextArea().setClass(decode(-2660, 15055));
        notesArea.getTextArea().setDisabled(!editable);
        out2.addElement(notesArea.getLabel());
        out2.addElement(notesArea.getTextArea());

        final Label revBegin = new Label();
        revBegin.addElement(bundle.getString(decode(-2571, 6076)));
        out2.addElement(revBegin);

        // Start and end dates use the same selector helper as the role due dates, with the page's
        // time zone.
        final Element beginDate = createDateSelector(bundle, decode(-2640, 124), locale, calendarFactory, review.getStartDate(), page.timeZone());
        out2.addElement(beginDate);

        final Label dueBegin = new Label();
        dueBegin.addElement(bundle.getString(decode(-2569, -11279)));
        out2.addElement(dueBegin);

        final Element dueDateSelector = createDateSelector(bundle, decode(-2672, -9131), locale, calendarFactory, review.getEndDate(), page.timeZone());
        out2.addElement(dueDateSelector);

        // The review's own ID and code are passed as template ID and object code, with type
        // COMPETENCY_ASSESSMENT_TEMPLATE.
        addAssessmentButton(bundle, page, out2, review.getId(), review.getCode(), decode(-2655, 13234), ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE);
        return fs1;
    }

    /**
     * Adds a popup button only on editable pages; for an unsaved review it shows a message,
     * otherwise it stores a session record and opens a URL keyed by original_page.
     */
    private void addAssessmentButton(ResourceBundle bundle, ViewContext page, Div div, String templateId, String objectCode, String original_page, ObjectType objectType) {
        // Callers must pass a MessageBundle; the cast runs before the editable check, so a plain
        // ResourceBundle fails even on read-only pages.
        MessageBundle messages = (MessageBundle) bundle;
        if (!editable) {
            return;
        }
        final Input popupButton = FormFields.button(decode(-2680, -11969), decode(-2680, -11969), page.getBundle().getString(decode(-2567, 12955)));

        // Null, empty or all-whitespace IDs count as unsaved; the click then shows an escaped
        // message instead of opening anything.
        if (templateId == null || templateId.trim().equals("")) {
            popupButton.setOnClick(decode(-2582, -19138) + messages.getEscaped(decode(-2579, -18638)) + decode(-2593, 3646));
        } else {
            // The record is stored under original_page, the same key the click URL carries, so the
            // opened page can find it by that key.
            final PermissionRecord record = new PermissionRecord(original_page);
            record.setTemplateId(templateId);
            record.setObjectCode(objectCode);
            record.setObjectType(objectType);
            page.getUserSession().putRecord(original_page, record);
            popupButton.setOnClick(decode(-2670, -5092) + page.getBaseUrl() + decode(-2574, -9383) + original_page + decode(-2600, 22332));
        }

        final Label lab1 = new Label();
        lab1.addElement(popupButton);
        div.addElement(lab1);
    }

    /**
     * Builds the notification fieldset: a required marker, four notify checkboxes and the reviewer
     * list.
     */
    private Element createGeneralSection(ViewContext page) {

        final MessageBundle bundle = page.getBundle();

        final FieldSet fs = new FieldSet();
        fs.addElement(new Legend(page.getBundle().getString(decode(-2584, 24140))));
        final BR br1 = new BR();
        // The required indicator follows the intro text on the same line, before the break.
        fs.addElement(page.getBundle().getString(decode(-2636, 15379))).addElement(FormFields.requiredIndicator()).addElement(br1);

        final Div div1 = LayoutFactory.cell(16);
        fs.addElement(div1);

        // Each checkbox state comes from the matching review flag, and the last argument is a
        // resource key resolved in addCheckbox.
        addCheckbox(bundle, decode(-2676, -731), review.isNotifyReviewee(), decode(-2590, -22070), div1);
        addCheckbox(bundle, decode(-2585, 21641), review.isNotifyReviewers(), decode(-2568, -9922), div1);
        addCheckbox(bundle, decode(-2663, 13368), review.isNotifyManager(), decode(-2637, 7219), div1);
        addCheckbox(bundle, decode(-2601, -3191), review.isNotifyAdministrator(), decode(-2608, -26784), div1);

        // The reviewer selection list is placed in the same cell as the checkboxes.
        addAttachments(page, div1);

        final BR monster = new BR();
        fs.addElement(monster);
        return fs;
    }

    /**
     * Builds the escalation fieldset with two headed groups: five escalation-target checkboxes and
     * three escalation-notify checkboxes.
     */
    private Element createRatingSection(ViewContext page) {
        final ResourceBundle bundle = page.getBundle();

        final FieldSet fs = new FieldSet();
        fs.addElement(new Legend(page.getBundle().getString(decode(-2666, -9978))));

        final Div div1 = LayoutFactory.cell(16, decode(-2606, 19230));
        fs.addElement(div1);
        div1.addElement(new Span(bundle.getString(decode(-2638, 17773))).setClass(decode(-2633, 8025)));
        // In this group the label argument is a decoded resource key.
        addCheckbox(bundle, decode(-2650, 5971), review.isEscalateToReviewee(), decode(-2664, 2100), div1);
        addCheckbox(bundle, decode(-2661, -445), review.isEscalateToManager(), decode(-2658, 28659), div1);
        addCheckbox(bundle, decode(-2634, 25935), review.isEscalateToPrimary(), decode(-2684, -26390), div1);
        addCheckbox(bundle, decode(-2628, -23614), review.isEscalateToAdministrator(), decode(-2631, 14866), div1);
        addCheckbox(bundle, decode(-2589, 6294), review.isEscalateToAdditionalManagers(), decode(-2561, -24677), div1);

        fs.addElement(LayoutFactory.clear());
        final Div out1 = LayoutFactory.cell(16, decode(-2606, 19230));
        fs.addElement(out1);
        out1.addElement(new Span(bundle.getString(decode(-2675, -14282))).setClass(decode(-2633, 8025)));
        // In this group the label argument is already resolved through the bundle before
        // addCheckbox looks it up again.
        addCheckbox(bundle, decode(-2674, 9034), review.isEscalationNotifyReviewer(), bundle.getString(decode(-2592, 9950)), out1);
        addCheckbox(bundle, decode(-2645, -8333), review.isEscalationNotifyManager(), bundle.getString(decode(-2577, 5509)), out1);
        addCheckbox(bundle, decode(-2596, -21238), review.isEscalationNotifyAdministrator(), bundle.getString(decode(-2643, 13928)), out1);

        return fs;
    }

    /**
     * Renders a checkbox with an empty value and its label; label is used as a resource key, and
     * the input is disabled on read-only pages.
     */
    private void addCheckbox(ResourceBundle bundle, String inputID, boolean checked, String label, Div div) {
        final LabelledInput labelledInput = FormFields.checkbox(inputID, "", checked, bundle.getString(label));
        labelledInput.getInput().setDisabled(!editable);
        div.addElement(labelledInput.getInput());
        div.addElement(labelledInput.getLabel()).addElement(new BR());
    }

    /**
     * Protected so subclasses can change how the reviewer list is shown; editable pages get the
     * toolbar and deletable entries, read-only pages a plain list.
     */
    protected void addAttachments(ViewContext page, Div div1) {
        final Div div = new Div();
        div.setID(decode(-2667, -28165));
        div1.addElement(div);
        if (editable) {
            div.addElement(reviewers.renderToolbar());
            div.addElement(reviewers.render(page.getBundle(), DisplayMode.WITH_DELETE, page.getTitleAndIdFormat()));
        } else {
            div.addElement(reviewers.render(page.getBundle(), DisplayMode.READ_ONLY, page.getTitleAndIdFormat()));
        }
    }

    /**
     * Returns the flag set through setCopyEnabled, false by default.
     */
    public boolean getCopyEnabled() {
        return copyEnabled;
    }

    /**
     * Affects createActionButtons only when the page is not editable.
     */
    public void setCopyEnabled(boolean copyEnabled) {
        this.copyEnabled = copyEnabled;
    }

    /**
     * DEFAULT_TEXT is filled at the end of the static initializer; ENCODED_STRINGS and
     * DECODED_STRINGS each hold 110 entries indexed by decode.
     */
    private static final String DEFAULT_TEXT;
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    static {
        // Builds the encoded string table from length-prefixed chunks in two parts.
        final String[] strings = new String[110];
        // Number of table entries written so far; more than 110 chunks would overflow the array.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk of the first part; '\t' is 9, and later chunk lengths come
        // from the character that precedes each chunk.
        int chunkLength = '\t';
        int index = -1;
        // XOR key for the first part; the second part switches to 159.
        int key = 142;
        boolean lastPart = false;
        while (true) {
            // Steps over the length character so the chunk starts right after it; the initial -1
            // makes the first chunk start at 0.
            index++;
            // Chunks must be non-empty, since the do-while loop below always writes chars[0].
            final char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int salt;
                // The salt cycles through seven values by position; e.g. in the first part
                // position 0 uses 142 ^ 2 = 140 and position 1 uses 142 ^ 255 = 113.
                switch (pos % 7) {
                    case 0:
                        salt = 2;
                        break;
                    case 1:
                        salt = 255;
                        break;
                    case 2:
                        salt = 102;
                        break;
                    case 3:
                        salt = 184;
                        break;
                    case 4:
                        salt = 66;
                        break;
                    case 5:
                        salt = 44;
                        break;
                    default:
                        salt = 231;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ salt));
                pos++;
            } while (pos < chars.length);
            // Entries are interned and stored in chunk order, so a chunk's order in the data is
            // its decode index.
            strings[count++] = new String(chars).intern();
            index += chunkLength;
            // If data remains, the character at index gives the next chunk's length.
            if (index < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            // Ends after the second part; otherwise the state is reset below for it.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u001f';
            index = -1;
            key = 159;
            lastPart = true;
        }
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[110];
        // Must stay after both arrays are assigned, because decode reads them.
        DEFAULT_TEXT = decode(-2662, -25847);
    }

    // Decodes and caches the entry of the encoded string table selected by id.
    private static String decode(int id, int seed) {
        // Maps id to a table index by XOR with 0xfffff5ba (that is -2630) keeping 16 bits; e.g.
        // -2630 gives 0, -2629 gives 1, -2586 gives 92.
        final int index = (id ^ 0xfffff5ba) & 0xffff;
        // Results are cached per index, so the seed only matters on the first call for an index;
        // later calls return the cached string whatever seed they pass.
        if (DECODED_STRINGS[index] == null) {
            final char[] chars = ENCODED_STRINGS[index].toCharArray();
            final int offset;
            // The starting offset is picked by the low byte of the first table character; bytes 0
            // to 254 have explicit cases and 255 takes the default.
            switch (chars[0] & 0xff) {
                case 0: offset = 255; break;
                case 1: offset = 128; break;
                case 2: offset = 92; break;
                case 3: offset = 44; break;
                case 4: offset = 224; break;
                case 5: offset = 7; break;
                case 6: offset = 183; break;
                case 7: offset = 218; break;
                case 8: offset = 180; break;
                case 9: offset = 17; break;
                case 10: offset = 245; break;
                case 11: offset = 138; break;
                case 12: offset = 38; break;
                case 13: offset = 157; break;
                case 14: offset = 217; break;
                case 15: offset = 25; break;
                case 16: offset = 5; break;
                case 17: offset = 29; break;
                case 18: offset = 19; break;
                case 19: offset = 211; break;
                case 20: offset = 127; break;
                case 21: offset = 113; break;
                case 22: offset = 162; break;
                case 23: offset = 59; break;
                case 24: offset = 190; break;
                case 25: offset = 195; break;
                case 26: offset = 200; break;
                case 27: offset = 149; break;
                case 28: offset = 43; break;
                case 29: offset = 34; break;
                case 30: offset = 1; break;
                case 31: offset = 125; break;
                case 32: offset = 68; break;
                case 33: offset = 199; break;
                case 34: offset = 156; break;
                case 35: offset = 64; break;
                case 36: offset = 171; break;
                case 37: offset = 26; break;
                case 38: offset = 77; break;
                case 39: offset = 205; break;
                case 40: offset = 219; break;
                case 41: offset = 194; break;
                case 42: offset = 188; break;
                case 43: offset = 251; break;
                case 44: offset = 8; break;
                case 45: offset = 123; break;
                case 46: offset = 11; break;
                case 47: offset = 243; break;
                case 48: offset = 62; break;
                case 49: offset = 139; break;
                case 50: offset = 225; break;
                case 51: offset = 234; break;
                case 52: offset = 146; break;
                case 53: offset = 158; break;
                case 54: offset = 185; break;
                case 55: offset = 250; break;
                case 56: offset = 160; break;
                case 57: offset = 20; break;
                case 58: offset = 233; break;
                case 59: offset = 119; break;
                case 60: offset = 252; break;
                case 61: offset = 118; break;
                case 62: offset = 28; break;
                case 63: offset = 115; break;
                case 64: offset = 197; break;
                case 65: offset = 237; break;
                case 66: offset = 164; break;
                case 67: offset = 181; break;
                case 68: offset = 202; break;
                case 69: offset = 161; break;
                case 70: offset = 215; break;
                case 71: offset = 227; break;
                case 72: offset = 117; break;
                case 73: offset = 83; break;
                case 74: offset = 84; break;
                case 75: offset = 230; break;
                case 76: offset = 51; break;
                case 77: offset = 141; break;
                case 78: offset = 2; break;
                case 79: offset = 187; break;
                case 80: offset = 212; break;
                case 81: offset = 193; break;
                case 82: offset = 112; break;
                case 83: offset = 131; break;
                case 84: offset = 170; break;
                case 85: offset = 36; break;
                case 86: offset = 106; break;
                case 87: offset = 124; break;
                case 88: offset = 221; break;
                case 89: offset = 207; break;
                case 90: offset = 88; break;
                case 91: offset = 10; break;
                case 92: offset = 179; break;
                case 93: offset = 101; break;
                case 94: offset = 65; break;
                case 95: offset = 209; break;
                case 96: offset = 169; break;
                case 97: offset = 107; break;
                case 98: offset = 90; break;
                case 99: offset = 81; break;
                case 100: offset = 27; break;
                case 101: offset = 154; break;
                case 102: offset = 49; break;
                case 103: offset = 55; break;
                case 104: offset = 31; break;
                case 105: offset = 208; break;
                case 106: offset = 220; break;
                case 107: offset = 86; break;
                case 108: offset = 35; break;
                case 109: offset = 13; break;
                case 110: offset = 16; break;
                case 111: offset = 22; break;
                case 112: offset = 126; break;
                case 113: offset = 96; break;
                case 114: offset = 198; break;
                case 115: offset = 37; break;
                case 116: offset = 30; break;
                case 117: offset = 99; break;
                case 118: offset = 151; break;
                case 119: offset = 105; break;
                case 120: offset = 111; break;
                case 121: offset = 133; break;
                case 122: offset = 173; break;
                case 123: offset = 241; break;
                case 124: offset = 109; break;
                case 125: offset = 163; break;
                case 126: offset = 222; break;
                case 127: offset = 4; break;
                case 128: offset = 71; break;
                case 129: offset = 140; break;
                case 130: offset = 120; break;
                case 131: offset = 121; break;
                case 132: offset = 203; break;
                case 133: offset = 240; break;
                case 134: offset = 238; break;
                case 135: offset = 177; break;
                case 136: offset = 102; break;
                case 137: offset = 186; break;
                case 138: offset = 210; break;
                case 139: offset = 213; break;
                case 140: offset = 247; break;
                case 141: offset = 148; break;
                case 142: offset = 165; break;
                case 143: offset = 104; break;
                case 144: offset = 67; break;
                case 145: offset = 45; break;
                case 146: offset = 98; break;
                case 147: offset = 229; break;
                case 148: offset = 147; break;
                case 149: offset = 9; break;
                case 150: offset = 184; break;
                case 151: offset = 46; break;
                case 152: offset = 82; break;
                case 153: offset = 254; break;
                case 154: offset = 182; break;
                case 155: offset = 206; break;
                case 156: offset = 216; break;
                case 157: offset = 129; break;
                case 158: offset = 97; break;
                case 159: offset = 3; break;
                case 160: offset = 110; break;
                case 161: offset = 42; break;
                case 162: offset = 159; break;
                case 163: offset = 189; break;
                case 164: offset = 41; break;
                case 165: offset = 176; break;
                case 166: offset = 80; break;
                case 167: offset = 40; break;
                case 168: offset = 66; break;
                case 169: offset = 14; break;
                case 170: offset = 122; break;
                case 171: offset = 78; break;
                case 172: offset = 137; break;
                case 173: offset = 116; break;
                case 174: offset = 201; break;
                case 175: offset = 15; break;
                case 176: offset = 236; break;
                case 177: offset = 32; break;
                case 178: offset = 150; break;
                case 179: offset = 73; break;
                case 180: offset = 91; break;
                case 181: offset = 60; break;
                case 182: offset = 89; break;
                case 183: offset = 144; break;
                case 184: offset = 39; break;
                case 185: offset = 70; break;
                case 186: offset = 167; break;
                case 187: offset = 223; break;
                case 188: offset = 249; break;
                case 189: offset = 76; break;
                case 190: offset = 57; break;
                case 191: offset = 0; break;
                case 192: offset = 24; break;
                case 193: offset = 142; break;
                case 194: offset = 134; break;
                case 195: offset = 85; break;
                case 196: offset = 152; break;
                case 197: offset = 74; break;
                case 198: offset = 95; break;
                case 199: offset = 58; break;
                case 200: offset = 12; break;
                case 201: offset = 63; break;
                case 202: offset = 54; break;
                case 203: offset = 214; break;
                case 204: offset = 23; break;
                case 205: offset = 228; break;
                case 206: offset = 248; break;
                case 207: offset = 153; break;
                case 208: offset = 143; break;
                case 209: offset = 56; break;
                case 210: offset = 75; break;
                case 211: offset = 239; break;
                case 212: offset = 244; break;
                case 213: offset = 172; break;
                case 214: offset = 53; break;
                case 215: offset = 246; break;
                case 216: offset = 232; break;
                case 217: offset = 191; break;
                case 218: offset = 174; break;
                case 219: offset = 100; break;
                case 220: offset = 204; break;
                case 221: offset = 69; break;
                case 222: offset = 79; break;
                case 223: offset = 61; break;
                case 224: offset = 168; break;
                case 225: offset = 47; break;
                case 226: offset = 50; break;
                case 227: offset = 114; break;
                case 228: offset = 192; break;
                case 229: offset = 166; break;
                case 230: offset = 33; break;
                case 231: offset = 155; break;
                case 232: offset = 94; break;
                case 233: offset = 108; break;
                case 234: offset = 231; break;
                case 235: offset = 178; break;
                case 236: offset = 93; break;
                case 237: offset = 103; break;
                case 238: offset = 87; break;
                case 239: offset = 175; break;
                case 240: offset = 196; break;
                case 241: offset = 72; break;
                case 242: offset = 130; break;
                case 243: offset = 18; break;
                case 244: offset = 132; break;
                case 245: offset = 235; break;
                case 246: offset = 242; break;
                case 247: offset = 136; break;
                case 248: offset = 135; break;
                case 249: offset = 6; break;
                case 250: offset = 145; break;
                case 251: offset = 226; break;
                case 252: offset = 52; break;
                case 253: offset = 253; break;
                case 254: offset = 21; break;
                default: offset = 48; break;
            }
            // Even positions start from the seed's low byte minus offset, wrapped into 0..255;
            // e.g. low byte 37 with offset 255 gives 37 - 255 + 256 = 38.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Odd positions start from the seed's second byte minus the same offset, wrapped the
            // same way.
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    // Each key is rotated right by 3 within 8 bits and mixed with the character
                    // just produced; e.g. 38 rotates to 196 before that XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // The decoded value is interned before caching, so repeated calls return the same
            // String instance.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
