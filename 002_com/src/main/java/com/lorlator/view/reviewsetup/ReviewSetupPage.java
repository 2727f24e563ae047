/*
 * Builds the HTML editing page for one review configuration: a form with title, comments and
 * start/end dates, notification and escalation checkboxes, per-role deadline and reminder fields,
 * reminder message rows and the reviewer list, followed by the action buttons. The formatHTMLBody
 * method assembles each section from the ReviewConfig passed to the constructor, and each input is
 * disabled when the page is not editable. Element ids, names and message keys come from
 * lookupString, which decodes a static encoded table lazily and caches the results. The pending
 * flag must be set before the body is rendered, because buildActionButtons reads it at that time.
 */
package com.lorlator.view.reviewsetup;

import com.lorlator.appl.assessment.items.AssessmentItem;
import com.lorlator.appl.assessment2.ReviewFrequency;
import com.lorlator.appl.assessment2.ReminderKind;
import com.lorlator.appl.assessment2.ReviewConfig;
import com.lorlator.appl.assessment2.ReviewerRole;
import com.lorlator.appl.assessment2.RoleEntry;
import com.lorlator.appl.assessment.config.ReminderFrequency;
import com.lorlator.appl.settings.Permission;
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
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.emailtemplate.EmailTemplatePage;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.LabelledInput;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.catalogtree.list.DisplayMode;
import com.lorlator.view.catalogtree.list.SelectedItemList;
import com.lorlator.view.review.MessageRouter;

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

/**
 * Page for setting up review deadlines, notifications, escalations and reviewers.
 */
public class ReviewSetupPage extends MessageRouter {

    /** The Constant MEDIUM_COLUMNS. */
    private static final int MEDIUM_COLUMNS = 6;

    /** The Constant LARGE_COLUMNS. */
    private static final int LARGE_COLUMNS = 6;

    /** The Constant SMALL_COLUMNS. */
    private static final int SMALL_COLUMNS = 5;

    /** The Constant emptyValue. */
    private static final String emptyValue;

    /** The review settings. */
    private final ReviewConfig settings;

    /** The editable flag. */
    private final boolean editable;

    /** The list of potential reviewers. */
    private final SelectedItemList<AssessmentItem> reviewers;

    /** When set, the copy button is shown. */
    private boolean pending;

    /** Encoded string table. */
    private static final String[] ENCODED_STRINGS;

    /** Decoded strings, filled on first use. */
    private static final String[] DECODED_STRINGS;

    static {
        // Both arrays hold 110 slots. decodeBlock fills the encoded table from two blocks, and the
        // second call starts at the count returned by the first, so its entries follow on without
        // overwriting.
        String[] strings = new String[110];
        int count = decodeBlock( strings, 0, "", 18 );
        decodeBlock( strings, count, "", 150 );
        // The tables must be assigned before emptyValue is computed, because lookupString reads
        // ENCODED_STRINGS and DECODED_STRINGS and would fail on null arrays if this order were
        // reversed.
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[110];
        // The same id and key pair also names the form in buildForm and is passed to the template
        // editor and clear button in buildReminderRow, so all of these resolve to one cached
        // string.
        emptyValue = lookupString( 26129, 28550 );
    }

    /**
     * Keeps the configuration and the editable flag for every later build step, and wraps the
     * participant list in a SelectedItemList so the reviewer section and the hidden reviewer-id
     * field both read from the same selection.
     */
    public ReviewSetupPage(ReviewConfig settings, boolean editable,
            List<AssessmentItem> participants) {
        this.settings = settings;
        this.editable = editable;
        reviewers = new SelectedItemList<AssessmentItem>( participants );
    }

    @Override
    protected void initJQuery(JQuery html, ViewContext vc) {

        // Turns on the client-side plugins that the body relies on: dialogs, the message bar,
        // flexbox layout, alternating row styling and the date picker used by the date selectors.
        html.dialog().messageBar(vc).flexbox().alternateRows().datePicker();
    }

    @Override
    protected void formatHTMLHeader(ViewContext vc) {

        StringBuilder buf = vc.getPageBuffer();
        // The parent header is written first, and this page's resource and script are appended
        // after it in the same page buffer.
        super.formatHTMLHeader(vc);
        addHeaderResource( vc, lookupString( 26193, 27646 ) );
        HtmlBuffer.appendScript( buf, lookupString( 26179, -23427 ), vc.getBundle(), vc.getInfo() );
        // richTextEditor is inherited. When it is null, no rendered document is added, and
        // buildCompetencySection likewise leaves the rich-text class off the comments area.
        if ( richTextEditor == null ) {
            return;
        }
        // Renders the context's document root with the layout and locale, and passes !editable so
        // that the rendered output follows this page's editable state.
        buf.append( DocumentRenderer.render( vc.getDocumentRoot(), vc.getLayout(), vc.getLocale(), !editable, false, true, null ) );
    }

    @Override
    protected int getDefaultMode() {

        // Always reports mode 0 as the default, whatever the configuration or editable state.
        return 0;

    }

    /**
     * Every section shares one 16-column grid. The form is appended first and the button bar after
     * it, so the buttons are written outside the form element.
     */
    @Override
    protected void formatHTMLBody(ViewContext vc) {
        MessageBundle bdl = vc.getBundle();
        String timeZone = vc.getContextManager().getCurrentUser().getTimeZoneId();
        CalendarFactory cf = vc.calendarFactory();
        StringBuilder buf = vc.getPageBuffer();
        Div screenGrid = LayoutFactory.grid( 16 );
        // The first section holds nothing but an id, so it is placed in the grid as an empty
        // container.
        Div firstSection = LayoutFactory.column( 16 );
        firstSection.setID( lookupString( 26148, -7369 ) );
        screenGrid.addElement( firstSection );
        screenGrid.addElement( LayoutFactory.clear() );
        Div secondSection = LayoutFactory.column( 16 );
        screenGrid.addElement( secondSection );
        // Sections are added in this order: general details, notifications and reviewers, role
        // deadlines, escalation, then reminder messages. Reordering these calls changes the order
        // on screen.
        secondSection.addElement( buildCompetencySection( bdl, timeZone, cf, vc ) );
        secondSection.addElement( buildNotificationSection( vc ) );
        secondSection.addElement( buildDatesFieldSet( bdl, timeZone, cf, vc.timeZone() )  );
        secondSection.addElement( buildEscalationSection( vc ) );
        secondSection.addElement( buildReminderTypes( vc ) );
        screenGrid.addElement( LayoutFactory.clear() );

        buf.append( buildForm( vc, screenGrid ) );
        buf.append( buildActionButtons( bdl ) );
    }

    private Form buildForm(ViewContext vc, Div screenGrid) {
        // The form carries a CSRF token from the view context. Its name and id use the same
        // looked-up string that the reminder editor and clear buttons receive, which ties those
        // controls to this form.
        Form rtnval = vc.newFormWithCsrfToken( lookupString( 26221, 26495 ) );
        rtnval.setName( lookupString( 26129, 28550 ) );
        rtnval.setID( lookupString( 26129, 28550 ) );
        // The configuration id travels in a hidden field, so the submit handler can tell which
        // configuration the posted values belong to.
        rtnval.addElement( FormFields.hidden( lookupString( 26222, 15171 ), lookupString( 26222, 15171 ), this.settings.getId() ) );
        rtnval.addElement( screenGrid );
        rtnval.addElement( FormFields.hidden( lookupString( 26201, 21170 ), lookupString( 26201, 21170 ), "" ) );
        // The ids of the currently selected reviewers are joined into one string and posted in a
        // single hidden field, not one field per reviewer.
        final String reviewerPayload = StringUtils.join( reviewers.getSelectedIds(), "" );
        rtnval.addElement( FormFields.hiddenField( lookupString( 26153, 19604 ), reviewerPayload ) );
        return rtnval;
    }

    /**
     * Builds the button bar: save, delete and copy when editable, copy when pending, and a return
     * button that is always added last.
     */
    private Element buildActionButtons(ResourceBundle bdl) {
        final boolean r = ScoreSelect.isActive();
        final Div rtnVal = new Div();
        // Captures the ScoreSelect.isActive() flag once; the labelled block uses it to decide
        // whether the pending check still runs for editable pages.
        boolean b = r;
        rtnVal.setClass( lookupString( 26124, -6102 ) );


        buttons:
        {
            if ( editable ) {
                rtnVal.addElement(
                        ActionButton.create( lookupString( 26200, -19515 ),
                                bdl.getString( lookupString( 26207, -12185 ) ), IconType.DISK ).generate()
                );
                // Delete and copy are offered only for a configuration that already has a
                // non-blank id. A new, unsaved configuration shows only save and return.
                if ( StringUtils.isNotBlank( settings.getId() ) ) {
                    ActionButton delete = ActionButton.create( lookupString( 26191, -10838 ),
                            bdl.getString( lookupString( 26113, -19940 ) ), IconType.TRASH
                    );
                    delete.setDisabled( !editable );
                    rtnVal.addElement(
                            delete.generate() );
                    rtnVal.addElement(
                            ActionButton.create( lookupString( 26159, -29248 ),
                                    bdl.getString( lookupString( 26220, -15651 ) ), IconType.COPY ).generate() );
                }
                // With the flag set, an editable page leaves the block here and skips the pending
                // check below, so the copy button is not added a second time.
                if ( b ) {
                    break buttons;
                }
            }
            // On pages that are not editable, the pending flag alone decides whether a copy button
            // appears.
            if ( pending ) {
                rtnVal.addElement(
                        ActionButton.create( lookupString( 26159, -29248 ),
                                bdl.getString( lookupString( 26220, -15651 ) ), IconType.COPY ).generate() );
            }
        }

        // The return button is added outside the labelled block, so every exit from it, whether by
        // break or by falling through, still ends with this button.
        rtnVal.addElement(
                ActionButton.create( lookupString( 26135, -11587 ),
                        bdl.getString( lookupString( 26160, -15991 ) ), IconType.ARROW_RETURN ).generate() );
        return rtnVal;
    }

    /**
     * Groups the deadline rows for the reviewee, primary reviewers and the secondary roles under
     * one legend. Each row is followed by a clear element so the next row starts on a new line.
     */
    private Element buildDatesFieldSet(ResourceBundle bdl, String timeZone, CalendarFactory cf,
            TimeZone tz) {
        FieldSet rtnval = new FieldSet();
        rtnval.addElement( new Legend( bdl.getString( lookupString( 26206, 761 ) ) ) );
        // Three columns for reviewee, primary and secondary roles
        Div row = LayoutFactory.row( 16 );
        row.addElement( buildRevieweeSection( bdl, timeZone, cf, tz ) );
        row.addElement( LayoutFactory.clear() );
        row.addElement( buildPrimarySection( bdl, timeZone, cf, tz ) );
        row.addElement( LayoutFactory.clear() );
        row.addElement( buildSecondarySection( bdl, timeZone, cf, tz ) );
        row.addElement( LayoutFactory.clear() );
        rtnval.addElement( row );
        return rtnval;
    }

    private Element buildPrimarySection(ResourceBundle bdl, String timeZone, CalendarFactory cf,
            TimeZone tz) {
        // The primary minimum reviewer count is posted as a hidden field rather than a text box,
        // so the stored value is sent back unchanged and the user cannot edit it here.
        Div rtnVal = LayoutFactory.row( 16, lookupString( 26144, 1844 ) );
        rtnVal.addElement( new Span( bdl.getString( lookupString( 26205, 22376 ) ) ).setClass( lookupString( 26117, -5269 ) ) );
        // The field name is the shared prefix plus the role code. The same scheme is used for the
        // secondary roles' text boxes and the reviewee checkbox, so the server can read each
        // role's count by its code.
        rtnVal.addElement( FormFields.hidden( lookupString( 26164, 9867 ) + ReviewerRole.PRIMARY.getCode(),
                                lookupString( 26164, 9867 ) + ReviewerRole.PRIMARY.getCode(), String.valueOf( settings.getPrimaryEntry().getMinReviewers() )
                ) );
        addDeadlineFields( rtnVal, settings.getPrimaryEntry(), bdl, timeZone, cf, tz );
        return rtnVal;
    }

    private Element buildSecondarySection(ResourceBundle bdl, String timeZone, CalendarFactory cf,
            TimeZone tz) {
        Div rtnVal = LayoutFactory.row( 16, lookupString( 26144, 1844 ) );
        rtnVal.addElement( new Span( bdl.getString( lookupString( 26209, 1880 ) ) ).setClass( lookupString( 26117, -5269 ) ) );
        // Peers, subordinates and additional managers each get their own row, built by the same
        // method for that role.
        rtnVal.addElement( buildRoleRow( bdl, timeZone, cf, ReviewerRole.PEERS, tz ) );
        rtnVal.addElement( buildRoleRow( bdl, timeZone, cf, ReviewerRole.SUBORDINATES, tz ) );
        rtnVal.addElement( buildRoleRow( bdl, timeZone, cf, ReviewerRole.ADDITIONAL_MANAGERS, tz ) );
        return rtnVal;
    }

    private Element buildRoleRow(ResourceBundle bdl, String timeZone, CalendarFactory cf,
            ReviewerRole role, TimeZone tz) {
        // isStrict is read once. When it is false, each case below adds only its own role heading
        // and then leaves the switch.
        boolean c = ScoreSelect.isStrict();
        Div rtnVal = LayoutFactory.row( 16, lookupString( 26202, -15945 ) );
        switch ( role ) {
        case PEERS:
            rtnVal.addElement( new Span( bdl.getString( lookupString( 26170, -20584 ) ) ).setClass( lookupString( 26149, 5564 ) ) );
            if ( !c ) {
                break;
            }
        case SUBORDINATES:
            rtnVal.addElement( new Span( bdl.getString( lookupString( 26203, 27270 ) ) ).setClass( lookupString( 26149, 5564 ) ) );
            if ( !c ) {
                break;
            }
        case ADDITIONAL_MANAGERS:
            rtnVal.addElement( new Span( bdl.getString( lookupString( 26186, 3115 ) ) ).setClass( lookupString( 26149, 5564 ) ) );
            if ( !c ) {
                break;
            }
        // Any role not listed above, such as PRIMARY or REVIEWEE, reaches this default and throws,
        // so buildRoleRow only accepts the three secondary roles.
        default:
            throw new RuntimeException( lookupString( 26133, -29282 ) );
        }
        // The role's stored entry supplies the starting value of the count box and of every
        // deadline field that addDeadlineFields adds below.
        RoleEntry roleConfig = settings.getEntry( role );
        CellPair numberOfReviewers = FormFields.textField( lookupString( 26164, 9867 ) + role.getCode(),
                lookupString( 26164, 9867 ) + role.getCode(), String.valueOf( roleConfig.getMinReviewers() ),
                bdl.getString( lookupString( 26213, -28605 ) ) + lookupString( 26142, -24694 ) );
        numberOfReviewers.getInput().setClass( lookupString( 26143, 14819 ) );
        // The count box is 4 characters wide but accepts up to 6, and it is disabled along with
        // every other input when the page is not editable.
        numberOfReviewers.getInput().setDisabled( !editable ).setSize( 4 ).setMaxlength( 6 );
        rtnVal.addElement( numberOfReviewers.getElement() ).addElement( new BR() );
        addDeadlineFields( rtnVal, roleConfig, bdl, timeZone, cf, tz );
        return rtnVal;
    }

    private Element buildRevieweeSection(ResourceBundle bdl, String timeZone, CalendarFactory cf,
            TimeZone tz) {
        Div rtnVal = LayoutFactory.row( 16, lookupString( 26144, 1844 ) );
        rtnVal.addElement( new Span( bdl.getString( lookupString( 26138, 7081 ) ) ).setClass( lookupString( 26117, -5269 ) ) );
        RoleEntry roleConfig = settings.getRevieweeEntry();
        // The reviewee's participation is shown as a checkbox, not a count. It is checked when the
        // stored minimum is above zero: a minimum of 1 gives a checked box, and 0 gives an
        // unchecked one.
        CellPair numberOfReviewers = FormFields.checkboxField( lookupString( 26164, 9867 ) + ReviewerRole.REVIEWEE.getCode(),
                lookupString( 26164, 9867 ) + ReviewerRole.REVIEWEE.getCode(), "",
                roleConfig.getMinReviewers() > 0, bdl.getString( lookupString( 26161, 16653 ) ) );
        numberOfReviewers.getInput().setDisabled( !editable );
        rtnVal.addElement( numberOfReviewers.getElement() ).addElement( new BR() );
        addDeadlineFields( rtnVal, settings.getRevieweeEntry(), bdl, timeZone, cf, tz );
        return rtnVal;
    }

    /**
     * Adds the four deadline cells for one role. Their widths are 6, 1, 5 and 4 columns, which add
     * up to exactly the 16 columns of the row, and a clear element then ends the row.
     */
    private void addDeadlineFields(Div rtnVal, RoleEntry roleConfig,
            ResourceBundle bdl, String timeZone, CalendarFactory cf, TimeZone tz) {
        final ReviewerRole role = roleConfig.getRole();
        // The date picker is built into the radio button's label text, so the specific-date option
        // and its date appear together in one cell.
        final String dateRadioLabel = bdl.getString( lookupString( 26181, 20057 ) ) +
                lookupString( 26142, -24694 ) + buildDateSelector( bdl, lookupString( 26134, -9049 ) + role.getCode(),
                timeZone, cf, roleConfig.getDueDate(), tz );

        // Both radios get the role's stored due-date type as the preselected value. At most one of
        // them is checked, and none is checked when the stored type matches neither option.
        final CellPair dateRadio = createDeadlineRadio( role, ReviewFrequency.DATE_SPECIFIC, roleConfig.getDueDateType(), dateRadioLabel );
        dateRadio.getInput().setDisabled( !editable );
        final Div col1 = LayoutFactory.cell( MEDIUM_COLUMNS );
        col1.addElement( dateRadio.getElement() );
        rtnVal.addElement( col1 );
        final Div col2 = LayoutFactory.column( 1 );
        final Label br = new Label();
        br.setClass( lookupString( 26194, -32507 ) );
        br.addElement( bdl.getString( lookupString( 26214, -2062 ) ) );
        col2.addElement( br );
        rtnVal.addElement( col2 );

        // The days box sits next to the days-from-assignment radio. It is 3 characters wide with a
        // maximum length of 6, and starts from the stored number of days.
        CellPair daysFields = FormFields.textInput(
                lookupString( 26208, -12185 ) + role.getCode(),
                String.valueOf( roleConfig.getDaysFromAssignment() ), bdl.getString( lookupString( 26171, -32591 ) ) );
        daysFields.getInput().setDisabled( !editable ).setSize( 3 ).setMaxlength( 6 );
        daysFields.getInput().setClass( lookupString( 26151, -8302 ) );
        final String daysRadioLabel = bdl.getString( lookupString( 26171, -32591 ) ) +
                lookupString( 26142, -24694 );
        final CellPair daysRadio = createDeadlineRadio( role, ReviewFrequency.DAYS_FROM_ASSIGNMENT, roleConfig.getDueDateType(), daysRadioLabel );
        daysRadio.getInput().setDisabled( !editable );
        final Div col3 = LayoutFactory.cell( SMALL_COLUMNS );
        col3.addElement( daysRadio.getElement() );
        col3.addElement( daysFields.getInput() );
        rtnVal.addElement( col3 );

        // Reminder days is a separate labelled field, placed in the last 4 columns with size and
        // maximum length both 5. Its name is a prefix plus the role code, which keeps it unique
        // per role.
        CellPair reminderDays = FormFields.textField(
                lookupString( 26165, 29608 ) + role.getCode(),
                lookupString( 26165, 29608 ) + role.getCode(),
                String.valueOf( roleConfig.getReminderDays() ),
                bdl.getString( lookupString( 26198, -706 ) ) + lookupString( 26142, -24694 ) );
        reminderDays.getInput().setDisabled( !editable ).setSize( 5 ).setMaxlength( 5 );
        final Div col4 = LayoutFactory.column( 4 );
        col4.addElement( reminderDays.getElement() );
        rtnVal.addElement( col4 );
        rtnVal.addElement( LayoutFactory.clear() );
    }

    private CellPair createDeadlineRadio(ReviewerRole role, ReviewFrequency deadline,
            ReviewFrequency preselected, String label) {
        // All radios for one role share this name, which makes the browser treat them as one
        // group. Appending the option to the id keeps each radio's id unique within the page.
        final String name = lookupString( 26131, 10609 ) + role.getCode();
        // The posted value is the option's code, and the radio is checked only when the option is
        // the same enum constant as the preselected type.
        return FormFields.radio( name + deadline,
                name, deadline.getCode(), preselected == deadline, label );

    }

    private Element buildDateSelector(ResourceBundle bdl, String id, String timeZone,
            CalendarFactory cf, Timestamp timeInterval, TimeZone tz) {
        // Every date field on the page goes through this one call, passing the value 20, the time
        // zones, the calendar factory and the editable flag. This keeps all the date pickers
        // consistent.
        return EKPDate.dateSelector( bdl, id, 20, timeInterval, null, true, timeZone, cf, editable, tz );
    }

    private Element buildReminderTypes(ViewContext vc) {

        FieldSet fieldSet = new FieldSet();
        fieldSet.addElement( new Legend( vc.getBundle().getString( lookupString( 26204, 17685 ) ) ) );
        fieldSet.addElement( vc.getBundle().getString( lookupString( 26177, -329 ) ) );
        fieldSet.addElement( new BR() ).addElement( new BR() );
        // When ScoreSelect.isActive() is true, every ReminderKind gets a row. When it is false,
        // the loop stops after the first kind in declaration order.
        final boolean r = ScoreSelect.isActive();
        boolean b = r;
        for ( ReminderKind type : ReminderKind.values() ) {
            fieldSet.addElement( LayoutFactory.clear() );
            fieldSet.addElement( buildReminderRow( vc, type ) );
            if ( !b ) {
                break;
            }
        }
        return fieldSet;
    }

    private Div buildReminderRow(ViewContext vc, ReminderKind type) {
        final boolean r = ScoreSelect.isActive();
        Div rtnVal = LayoutFactory.row( 16, lookupString( 26119, -21090 ) );
        boolean b = r;
        // Only the DURING_REMINDER kind gets the extra frequency select, the label in a narrower
        // sub-cell, the extended template editor and the extra argument to the clear button.
        boolean showSeverityKeys = type == ReminderKind.DURING_REMINDER;
        String reminderName = lookupString( 26211, -15377 ) + type.name();
        String reminderValue = settings.getReminderValue( type );
        final String messageName = lookupString( 26118, -18124 ) + type.name();
        String messageValue = settings.getReminder( type );
        final String messageLabel = vc.getResourceString( type.getSubjectTipKey() );
        final String descriptionLabel = vc.getResourceString( type.getTextTipKey() );
        // The subject box is read-only, so its text changes only through the template editor and
        // clear buttons, not by typing. Its width is set to 40 here and reset to 30 when it is
        // added to the cell below.
        final CellPair reminderDays = FormFields.textField( reminderName, reminderValue, messageLabel );
        reminderDays.getInput().setSize( 40 ).setReadOnly( true );
        labels:
        {
            if ( showSeverityKeys ) {
                final Div col1 = LayoutFactory.cell( MEDIUM_COLUMNS );
                Div col1a = LayoutFactory.cell( 11, lookupString( 26194, -32507 ) );
                col1a.addElement( reminderDays.getLabel() + "" );
                col1.addElement( col1a );
                Div col1b = LayoutFactory.cell( SMALL_COLUMNS );
                // The frequency select starts at the stored reminder frequency value. It is
                // disabled when the page is not editable or when no DURING_REMINDER message text
                // is stored, so a frequency cannot be chosen for a reminder that has no message.
                final Select criticalityCombo = ReminderFrequency.createSelect( lookupString( 26150, -16910 ),
                        settings.getReminderFrequency().getValue(), vc.getLocale() );
                criticalityCombo.setDisabled( !editable || StringUtils.isBlank( settings.getReminder( ReminderKind.DURING_REMINDER ) ) );
                col1b.addElement( criticalityCombo );
                col1.addElement( col1b );
                rtnVal.addElement( col1 );
                // With the flag set, the DURING_REMINDER row leaves the block here and skips the
                // plain label cell, so its label is shown once, inside the sub-cell.
                if ( b ) {
                    break labels;
                }
            }
            final Div col = LayoutFactory.cell( 6, lookupString( 26194, -32507 ) );
            col.addElement( reminderDays.getLabel() + "" );
            rtnVal.addElement( col );
        }
        final Div col3 = LayoutFactory.column( 6, lookupString( 26163, 7839 ) );
        col3.addElement( reminderDays.getInput().setSize( 30 ) );
        // The message body is posted in a hidden field named after the reminder kind. The editor
        // and clear buttons refer to it by that same name.
        rtnVal.addElement( FormFields.hidden( messageName, messageName, messageValue ) );
        String reminderEdit = null;
        if ( showSeverityKeys ) {
            reminderEdit = EmailTemplatePage.renderEditorWithExtra( vc.getBaseUrl(), lookupString( 26129, 28550 ), messageName,
                    reminderName, "", lookupString( 26189, 21850 ) );
        } else {
            reminderEdit = EmailTemplatePage.renderEditor(vc.getBaseUrl(), lookupString(26129, 28550), messageName, reminderName, "");
        }
        // Editing and clearing are allowed only when the user has the email template editor
        // permission and the page itself is editable. Either condition alone is not enough.
        final boolean canEdit = vc.getAccessControl().isGranted( Permission.EMAIL_TEMPLATE_EDITOR ) &&
                editable;
        col3.addElement( FormFields.linkButton( reminderEdit, vc.getBundle().getString( lookupString( 26180, -25009 ) ),
                canEdit, lookupString( 26114, -22819 ) ) );
        col3.addElement( FormFields.clearButton( messageName, reminderName,
                vc.getBundle().getString( lookupString( 26113, -19940 ) ),
                canEdit, lookupString( 26129, 28550 ), showSeverityKeys ? lookupString( 26152, -17760 ) : null ) );
        rtnVal.addElement( col3 );
        final Div col2 = LayoutFactory.cell( 4, lookupString( 26194, -32507 ) );
        // The last cell shows a localized heading followed by the tip text for this reminder kind.
        col2.addElement( vc.getBundle().getString( lookupString( 26126, -19307 ) ) +
                lookupString( 26142, -24694 ) + descriptionLabel );
        rtnVal.addElement( col2 );
        return rtnVal;
    }

    private Element buildCompetencySection(ResourceBundle bdl, String timeZone,
            CalendarFactory cf, ViewContext vc) {
        FieldSet rtnval = new FieldSet();
        rtnval.addElement( new Legend( bdl.getString( lookupString( 26178, -5998 ) ) ) );
        Div div = LayoutFactory.cell( 16 );
        rtnval.addElement( div );
        Div col1 = new Div();
        col1.setClass( lookupString( 26215, 2997 ) );
        div.addElement( col1 );
        // Despite the variable name, this text field holds the configuration title and has a
        // bundle attached for its own lookups.
        CellPair requiresSignoff = FormFields.textField( lookupString( 26136, -9502 ),
                lookupString( 26136, -9502 ), settings.getTitle(), bdl.getString( lookupString( 26190, -26338 ) ) ).withBundle( bdl );
        col1.addElement( requiresSignoff.getLabel() );
        requiresSignoff.getInput().setDisabled( !editable );
        col1.addElement( requiresSignoff.getInput().setSize( lookupString( 26182, -3561 ) ) );
        LabelledTextArea commments = FormFields.textArea( lookupString( 26112, -30610 ),
                settings.getComments(), 5, 80, bdl.getString( lookupString( 26197, -4605 ) ) );
        commments.getTextArea().setDisabled( !editable );
        // The comments area gets the rich-text class only when an editor is present. The
        // discriminator area below gets that class in every case.
        if ( richTextEditor != null ) {
            commments.getTextArea().setClass( lookupString( 26184, -2964 ) );
        }
        col1.addElement( commments.getLabel() );
        col1.addElement( commments.getTextArea() );
        LabelledTextArea descriminator = FormFields.textArea( lookupString( 26147, 9848 ),
                settings.getDiscriminator(), 5, 80, bdl.getString( lookupString( 26168, 21024 ) ) );
        descriminator.getTextArea().setClass( lookupString( 26184, -2964 ) );
        descriminator.getTextArea().setDisabled( !editable );
        col1.addElement( descriminator.getLabel() );
        col1.addElement( descriminator.getTextArea() );
        Label dateLabel = new Label();
        dateLabel.addElement( bdl.getString( lookupString( 26187, -21839 ) ) );
        col1.addElement( dateLabel );
        // Start and end dates use the same date selector as the deadline fields, each with its own
        // id and the stored timestamp as the initial value.
        col1.addElement( buildDateSelector( bdl, lookupString( 26183, -13183 ),
                timeZone, cf, settings.getStartDate(), vc.timeZone() ) );
        Label completionDate = new Label();
        completionDate.addElement( bdl.getString( lookupString( 26158, -14207 ) ) );
        col1.addElement( completionDate );
        col1.addElement( buildDateSelector( bdl, lookupString( 26121, 17632 ),
                timeZone, cf, settings.getEndDate(), vc.timeZone() ) );
        // The preview button receives the configuration id as its message argument and the title
        // as its object code.
        addPreviewButton( bdl, vc, col1, settings.getId(), settings.getTitle(), lookupString( 26212, -16026 ),
                ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE );

        return rtnval;
    }

    private void addPreviewButton(ResourceBundle bdl, ViewContext vc, Div target,
            String message, String title, String idBase, ObjectType type) {
        // The cast requires bdl to be a MessageBundle. formatHTMLBody passes vc.getBundle(), which
        // is declared as MessageBundle, so its calls meet this requirement.
        MessageBundle messages = (MessageBundle) bdl;
        final boolean b = ScoreSelect.isActive();
        // Non-editable pages get no preview button at all, and no session record is stored for
        // them.
        if ( !editable ) {
            return;
        }
        Input previewButton = FormFields.button( lookupString( 26173, 15870 ),
                lookupString( 26173, 15870 ), vc.getBundle().getString( lookupString( 26146, 3322 ) ) );

        edit:
        {
            // Without a message only a notice is shown instead of the preview
            if ( message == null || message.trim().equals( "" ) ) {
                previewButton.setOnClick( lookupString( 26145, 11570 ) +
                        messages.getEscapedString( lookupString( 26185, -15968 ) ) + lookupString( 26188, -1879 ) );
                // With the flag set, a blank id keeps the notice click handler and leaves the
                // block, so no preview record is put in the session.
                if ( b ) {
                    break edit;
                }
            }
            // The preview details are stored in the user session under idBase, and that same key
            // goes into the click URL. The session attribute must therefore be set for the preview
            // request to find it.
            PermissionRecord emd = new PermissionRecord( idBase );
            emd.setTemplateId( message );
            emd.setObjectCode( title );
            emd.setObjectType( type );
            vc.getUserSession().setAttribute( idBase, emd );
            previewButton.setOnClick( lookupString( 26132, 10067 ) + vc.getBaseUrl() + lookupString( 26130, -22722 )
                    + idBase + lookupString( 26154, -11098 ) );
        }
        final Label previewLabel = new Label();
        previewLabel.addElement( previewButton );
        target.addElement( previewLabel );
    }

    private Element buildNotificationSection(ViewContext vc) {
        final ResourceBundle bdl = vc.getBundle();
        FieldSet rtnVal = new FieldSet();
        rtnVal.addElement( new Legend( vc.getBundle().getString( lookupString( 26122, -8872 ) ) ) );
        String line = vc.getBundle().getString( lookupString( 26128, 12267 ) );
        rtnVal.addElement( line ).addElement( FormFields.spacer( "" ) ).addElement( new BR() );
        Div div = LayoutFactory.cell( 16 );
        rtnVal.addElement( div );
        // Adds four notification checkboxes, one each for the reviewee, the reviewers, the manager
        // and the administrator. Each is pre-checked from the matching flag on the configuration.
        addCheckbox( bdl, lookupString( 26172, 6860 ), settings.isNotifyReviewee(), lookupString( 26210, 21523 ), div );
        addCheckbox( bdl, lookupString( 26139, 4356 ), settings.isNotifyReviewers(), lookupString( 26199, 4522 ), div );
        addCheckbox( bdl, lookupString( 26116, 3601 ), settings.isNotifyManager(), lookupString( 26157, 4546 ), div );
        addCheckbox( bdl, lookupString( 26217, -24046 ),
                settings.isNotifyAdministrator(), lookupString( 26141, -15647 ), div );
        // The reviewer list is placed in the same cell as the notification checkboxes, so it
        // appears inside the notification fieldset.
        addReviewerSelection( vc, div );
        rtnVal.addElement( new BR() );
        return rtnVal;
    }

    private Element buildEscalationSection(ViewContext vc) {
        final ResourceBundle bdl = vc.getBundle();
        FieldSet rtnVal = new FieldSet();
        rtnVal.addElement( new Legend( vc.getBundle().getString( lookupString( 26140, -13090 ) ) ) );
        // The first cell lists the five people an escalation can go to, each pre-checked from its
        // flag in the configuration.
        Div div = LayoutFactory.cell( 16, lookupString( 26144, 1844 ) );
        rtnVal.addElement( div );
        div.addElement( new Span( bdl.getString( lookupString( 26120, 3036 ) ) ).setClass( lookupString( 26117, -5269 ) ) );
        addCheckbox( bdl, lookupString( 26169, -16672 ), settings.isEscalateToReviewee(), lookupString( 26192, -19920 ), div );
        addCheckbox( bdl, lookupString( 26174, 13261 ), settings.isEscalateToManager(), lookupString( 26137, 28017 ), div );
        addCheckbox( bdl, lookupString( 26167, -20448 ), settings.isEscalateToPrimary(), lookupString( 26155, -15473 ), div );
        addCheckbox( bdl, lookupString( 26162, 32120 ), settings.isEscalateToAdministrator(), lookupString( 26166, 12237 ), div );
        addCheckbox( bdl, lookupString( 26156, 17021 ), settings.isEscalateToAdditionalManagers(), lookupString( 26115, 29294 ), div );
        rtnVal.addElement( LayoutFactory.clear() );

        // A second cell is assigned to the same variable for the three escalation notification
        // choices, after a clear element ends the first cell.
        div = LayoutFactory.cell( 16, lookupString( 26144, 1844 ) );
        rtnVal.addElement( div );
        div.addElement( new Span( bdl.getString( lookupString( 26176, -22048 ) ) ).setClass( lookupString( 26117, -5269 ) ) );
        addCheckbox( bdl, lookupString( 26216, -18509 ), settings.isEscalationNotifyReviewer(), bdl.getString( lookupString( 26127, 29911 ) ), div );
        addCheckbox( bdl, lookupString( 26223, -7398 ), settings.isEscalationNotifyManager(), bdl.getString( lookupString( 26196, -27929 ) ), div );
        addCheckbox( bdl, lookupString( 26125, -13140 ), settings.isEscalationNotifyAdministrator(), bdl.getString( lookupString( 26175, -79 ) ), div );
        return rtnVal;
    }

    private void addCheckbox(ResourceBundle bdl, final String id, boolean selected,
            final String key, Div div) {
        // Each checkbox is disabled when the page is read-only, and is added input first, then its
        // label, then a line break, so each option sits on its own line.
        final LabelledInput row = FormFields.checkbox( id, "", selected,
                bdl.getString( key ) );
        row.getInput().setDisabled( !editable );
        div.addElement( row.getInput() );
        div.addElement( row.getLabel() ).addElement( new BR() );
    }

    /**
     * Adds the reviewer list, with delete controls when the page is editable.
     */
    protected void addReviewerSelection(ViewContext vc, Div div) {
        // The flag is read before the list is built. It decides below whether an editable page
        // also gets the read-only list.
        final boolean r = ScoreSelect.isActive();
        final Div rtnVal = new Div();
        boolean b = r;
        rtnVal.setID( lookupString( 26195, 18403 ) );
        div.addElement( rtnVal );
        // Editable pages get the toolbar and a list with delete controls. With the flag set, the
        // method returns here so only that list is shown.
        if ( editable ) {
            rtnVal.addElement( reviewers.renderToolbar() );
            rtnVal.addElement( reviewers.render( vc.getBundle(), DisplayMode.WITH_DELETE,
                    vc.getTitleAndIdFormat() ) );
            if ( b ) {
                return;
            }
        }
        // Reached on non-editable pages, and on editable pages when the flag is unset. In the
        // second case the read-only list follows the deletable one.
        rtnVal.addElement( reviewers.render( vc.getBundle(), DisplayMode.READ_ONLY,
                vc.getTitleAndIdFormat() ) );
    }

    public boolean isPending() {
        // Reports the flag that buildActionButtons checks when deciding whether to add the copy
        // button.
        return pending;
    }

    public void setPending(boolean pending) {
        // Takes effect only if called before the body is rendered, because the button bar is built
        // once during formatHTMLBody.
        this.pending = pending;
    }

    /**
     * Splits a block of length-prefixed chunks and stores each decoded chunk.
     */
    private static int decodeBlock(String[] target, int count, String block, int key) {
        // The first chunk is always 17 characters long. The length of each later chunk is read
        // from the single character just after the previous chunk, and that character is skipped
        // before the next chunk is cut.
        int length = block.length();
        int chunkLength = 17;
        int pos = -1;
        while ( true ) {
            pos++;
            // Each chunk is decoded with the same key and stored at the next free slot, so the
            // returned count is the index where the next block should start.
            target[count++] = decodeChunk( block.substring( pos, pos + chunkLength ), key );
            pos += chunkLength;
            // The loop ends once the position reaches or passes the block length, so a length
            // character is read only when more text follows.
            if ( pos >= length ) {
                return count;
            }
            chunkLength = block.charAt( pos );
        }
    }

    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask cycles with period 7 over the character index: positions 0 and 7 use 72,
            // position 1 uses 178, and so on, with position 6 using 244.
            switch ( index % 7 ) {
            case 0:
                mask = 72;
                break;
            case 1:
                mask = 178;
                break;
            case 2:
                mask = 188;
                break;
            case 3:
                mask = 174;
                break;
            case 4:
                mask = 78;
                break;
            case 5:
                mask = 44;
                break;
            default:
                mask = 244;
                break;
            }
            // Each character is XORed with the block key combined with the position's mask. For
            // example, key 18 at index 0 gives 18 ^ 72 = 90 as the value applied to the first
            // character.
            chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
            index++;
        } while ( index < chars.length );
        // Interning returns the shared canonical copy, so equal decoded strings are represented by
        // a single object.
        return new String( chars ).intern();
    }

    /**
     * Returns the string stored under the given id, decoding it on first use.
     */
    private static String lookupString(int id, int key) {
        // The id is XORed with a fixed constant and limited to 16 bits to get the table index. An
        // id that maps outside the 110 slots fails with an index exception.
        int index = ( id ^ 0x6604 ) & 0xffff;
        if ( DECODED_STRINGS[index] == null ) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            // The low byte of the first encoded character, in the range 0 to 255, picks the seed
            // that both starting keys are reduced by.
            int seed = seedFor( chars[0] & 0xff );
            // The even key is the key's low byte minus the seed, wrapped into 0 to 255. For key
            // 0x1234 and seed 0x40, 0x34 minus 0x40 is -12, which becomes 244.
            int evenKey = ( key & 0xff ) - seed;
            if ( evenKey < 0 ) {
                evenKey += 256;
            }
            // The odd key is the key's second byte minus the same seed. For key 0x1234 and seed
            // 0x10 it is 0x12 minus 0x10, which is 2, so no wrap is needed.
            int oddKey = ( ( key & 0xffff ) >>> 8 ) - seed;
            if ( oddKey < 0 ) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys. After each character is decoded,
            // its key is rotated right by 3 within 8 bits and XORed with the decoded character, so
            // every position depends on all earlier ones of the same parity.
            for ( int i = 0; i < chars.length; i++ ) {
                if ( i % 2 == 0 ) {
                    chars[i] = (char) ( chars[i] ^ evenKey );
                    evenKey = ( ( evenKey >>> 3 | evenKey << 5 ) ^ chars[i] ) & 0xff;
                } else {
                    chars[i] = (char) ( chars[i] ^ oddKey );
                    oddKey = ( ( oddKey >>> 3 | oddKey << 5 ) ^ chars[i] ) & 0xff;
                }
            }
            // The decoded text is cached, so the work above runs only on the first lookup of each
            // index, and later calls return the stored string directly.
            DECODED_STRINGS[index] = new String( chars ).intern();
        }
        return DECODED_STRINGS[index];
    }

    private static int seedFor(int value) {
        // Maps each input from 0 to 254 to a fixed seed. Any other value, including 255, the only
        // other value lookupString can pass, falls to the default.
        switch ( value ) {
        case 0: return 210;
        case 1: return 20;
        case 2: return 35;
        case 3: return 195;
        case 4: return 42;
        case 5: return 66;
        case 6: return 176;
        case 7: return 131;
        case 8: return 115;
        case 9: return 33;
        case 10: return 58;
        case 11: return 236;
        case 12: return 181;
        case 13: return 125;
        case 14: return 27;
        case 15: return 130;
        case 16: return 127;
        case 17: return 21;
        case 18: return 140;
        case 19: return 134;
        case 20: return 43;
        case 21: return 201;
        case 22: return 137;
        case 23: return 158;
        case 24: return 108;
        case 25: return 224;
        case 26: return 205;
        case 27: return 30;
        case 28: return 40;
        case 29: return 36;
        case 30: return 141;
        case 31: return 164;
        case 32: return 143;
        case 33: return 167;
        case 34: return 13;
        case 35: return 156;
        case 36: return 203;
        case 37: return 250;
        case 38: return 22;
        case 39: return 4;
        case 40: return 98;
        case 41: return 50;
        case 42: return 96;
        case 43: return 12;
        case 44: return 139;
        case 45: return 60;
        case 46: return 72;
        case 47: return 117;
        case 48: return 200;
        case 49: return 252;
        case 50: return 220;
        case 51: return 109;
        case 52: return 14;
        case 53: return 157;
        case 54: return 159;
        case 55: return 34;
        case 56: return 214;
        case 57: return 166;
        case 58: return 138;
        case 59: return 5;
        case 60: return 6;
        case 61: return 1;
        case 62: return 114;
        case 63: return 63;
        case 64: return 222;
        case 65: return 228;
        case 66: return 120;
        case 67: return 101;
        case 68: return 99;
        case 69: return 168;
        case 70: return 68;
        case 71: return 155;
        case 72: return 123;
        case 73: return 165;
        case 74: return 173;
        case 75: return 73;
        case 76: return 56;
        case 77: return 151;
        case 78: return 16;
        case 79: return 248;
        case 80: return 2;
        case 81: return 89;
        case 82: return 145;
        case 83: return 53;
        case 84: return 212;
        case 85: return 202;
        case 86: return 8;
        case 87: return 190;
        case 88: return 85;
        case 89: return 219;
        case 90: return 179;
        case 91: return 49;
        case 92: return 94;
        case 93: return 9;
        case 94: return 233;
        case 95: return 116;
        case 96: return 171;
        case 97: return 54;
        case 98: return 29;
        case 99: return 78;
        case 100: return 196;
        case 101: return 152;
        case 102: return 170;
        case 103: return 118;
        case 104: return 26;
        case 105: return 223;
        case 106: return 95;
        case 107: return 103;
        case 108: return 87;
        case 109: return 76;
        case 110: return 244;
        case 111: return 207;
        case 112: return 235;
        case 113: return 81;
        case 114: return 208;
        case 115: return 104;
        case 116: return 160;
        case 117: return 188;
        case 118: return 239;
        case 119: return 193;
        case 120: return 199;
        case 121: return 128;
        case 122: return 209;
        case 123: return 175;
        case 124: return 129;
        case 125: return 31;
        case 126: return 234;
        case 127: return 18;
        case 128: return 80;
        case 129: return 71;
        case 130: return 245;
        case 131: return 242;
        case 132: return 86;
        case 133: return 177;
        case 134: return 187;
        case 135: return 231;
        case 136: return 52;
        case 137: return 57;
        case 138: return 241;
        case 139: return 189;
        case 140: return 51;
        case 141: return 225;
        case 142: return 162;
        case 143: return 47;
        case 144: return 67;
        case 145: return 107;
        case 146: return 121;
        case 147: return 232;
        case 148: return 93;
        case 149: return 211;
        case 150: return 149;
        case 151: return 59;
        case 152: return 217;
        case 153: return 45;
        case 154: return 153;
        case 155: return 3;
        case 156: return 25;
        case 157: return 185;
        case 158: return 0;
        case 159: return 182;
        case 160: return 254;
        case 161: return 83;
        case 162: return 77;
        case 163: return 48;
        case 164: return 144;
        case 165: return 69;
        case 166: return 163;
        case 167: return 246;
        case 168: return 169;
        case 169: return 90;
        case 170: return 64;
        case 171: return 65;
        case 172: return 28;
        case 173: return 178;
        case 174: return 147;
        case 175: return 23;
        case 176: return 198;
        case 177: return 44;
        case 178: return 218;
        case 179: return 240;
        case 180: return 148;
        case 181: return 61;
        case 182: return 172;
        case 183: return 46;
        case 184: return 206;
        case 185: return 97;
        case 186: return 215;
        case 187: return 124;
        case 188: return 122;
        case 189: return 92;
        case 190: return 113;
        case 191: return 55;
        case 192: return 110;
        case 193: return 213;
        case 194: return 91;
        case 195: return 75;
        case 196: return 11;
        case 197: return 247;
        case 198: return 37;
        case 199: return 70;
        case 200: return 184;
        case 201: return 183;
        case 202: return 255;
        case 203: return 17;
        case 204: return 230;
        case 205: return 135;
        case 206: return 119;
        case 207: return 136;
        case 208: return 105;
        case 209: return 82;
        case 210: return 249;
        case 211: return 229;
        case 212: return 79;
        case 213: return 238;
        case 214: return 243;
        case 215: return 174;
        case 216: return 132;
        case 217: return 88;
        case 218: return 84;
        case 219: return 62;
        case 220: return 7;
        case 221: return 192;
        case 222: return 41;
        case 223: return 146;
        case 224: return 226;
        case 225: return 100;
        case 226: return 194;
        case 227: return 38;
        case 228: return 133;
        case 229: return 253;
        case 230: return 39;
        case 231: return 216;
        case 232: return 106;
        case 233: return 102;
        case 234: return 15;
        case 235: return 221;
        case 236: return 180;
        case 237: return 112;
        case 238: return 237;
        case 239: return 142;
        case 240: return 251;
        case 241: return 227;
        case 242: return 19;
        case 243: return 32;
        case 244: return 126;
        case 245: return 204;
        case 246: return 150;
        case 247: return 197;
        case 248: return 74;
        case 249: return 10;
        case 250: return 111;
        case 251: return 191;
        case 252: return 24;
        case 253: return 154;
        case 254: return 161;
        default: return 186;
        }
    }

}
