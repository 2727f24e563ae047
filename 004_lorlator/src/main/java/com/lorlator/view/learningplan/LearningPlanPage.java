/*
 * Builds the HTML editing page for one plan record held in an Assignment, drawing on the learning
 * items, course rows, access rows and message items passed to the constructor. renderContent first
 * checks getEmptyMessage and stops early if it returns text. Otherwise it builds one
 * CSRF-protected form: hidden fields, an overridable extra-content hook, then a fixed sequence of
 * fieldset sections, each made by a build method and framed by wrapSection, followed by a footer
 * holding the back button. formatHTMLHeader and initScripts add matching resources and scripts,
 * with more of each for administrators. setTableAdapter and setNoticeContext must be called before
 * rendering to switch on the selected-user table and the notes section. Every id, CSS class and
 * bundle key comes from decodeString, which reads tables that the static initializer fills.
 */
package com.lorlator.view.learningplan;

import com.google.common.collect.Lists;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.SelectionType;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.core.Role;
import com.lorlator.dao.competency.LearningItem2;
import com.lorlator.html.HtmlFactory;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.reminder.mail.StatusFilter;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.reminder.mail.AssignmentEntry;
import com.lorlator.reminder.mail.AssessmentKey;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.tx.comp.ExpiryDates;
import com.lorlator.tx.comp.AccessChecker;
import com.lorlator.util.Converter;
import com.lorlator.util.BooleanText;
import com.lorlator.util.HeaderRenderer;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.ParamParser;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.AttachmentList;
import com.lorlator.util.AttachmentRenderer;
import com.lorlator.util.Validate;
import com.lorlator.util.view.PageSections;
import com.lorlator.view.BookingKind;
import com.lorlator.view.LayoutFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.CourseEntry;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attribute.AttributeLoader;
import com.lorlator.view.component.button.IconButton;
import com.lorlator.view.component.event.EventType;
import com.lorlator.view.component.event.EventBinding;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.form.LabelledInput;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.common.StringUtil;
import com.lorlator.view.assignment.AssignmentForm;
import com.lorlator.view.assignment2.AssignmentSummary;
import com.lorlator.view.assignment2.BookingPosition;
import com.lorlator.view.assignment2.GroupList;
import com.lorlator.view.assignment2.ViewCapabilities;
import com.lorlator.view.user.FormControlFactory;
import com.lorlator.view.util.ElementRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Page renderer for one plan. The constructor stores every input as a field, and the render
 * callbacks read those fields, so nothing is fetched during rendering except through the
 * ViewContext.
 */
public class LearningPlanPage extends BookingKind {

    /**
     * Assigned as the last step of the static initializer, after the string tables exist.
     */
    protected static final String decodedTitleKey;

    /**
     * The last element is treated as the selected item by addProfileFields and addProfileDisplay.
     * getEmptyMessage stops rendering when this list is null or empty, so those reads only run on
     * a non-empty list.
     */
    protected List<AssessmentKey> learningItems = null;
    protected Assignment planData = null;
    /**
     * Rows for the access table. The constructor replaces null with an empty list, so the loop in
     * addAccessTable never sees null.
     */
    protected List<AssignmentEntry> rows = null;
    /**
     * The values 1 and 2 make getEmptyMessage return its message, which stops renderContent before
     * any form is built.
     */
    protected int selectedIndex = -1;
    /**
     * Course rows for the assignment table. Unlike rows, this list is not null-checked, because
     * buildAssignmentTable iterates it and calls isEmpty on it directly.
     */
    protected List<LearningItem2> courses;
    protected List<MailMessage> skillItems = null;
    /**
     * Built once in the constructor from learningItems. initScripts uses it to add its scripts,
     * and addProfileDisplay passes it on, so both work from the same object.
     */
    protected final ElementRenderer viewHelper;
    /**
     * When not blank, addHiddenFields emits this value and planVersion as two extra hidden inputs.
     */
    protected final String targetId;
    protected final int planVersion;
    /**
     * Per-object checks used in addAccessTable to narrow each row's access level below the
     * page-wide level.
     */
    private final AccessChecker permissions;

    private static final String keyInputName;
    private static final String keyLabelName;
    private static final String keyFieldName;

    /**
     * A value above zero fixes the date choice to module completion, disables the
     * previous-expiration option and adds a hint showing this number.
     */
    protected final int expiryDays;
    /**
     * Stays null unless setNoticeContext is called, and while null renderContent leaves out the
     * notes section.
     */
    private AttachmentList noticeContext = null;
    /**
     * Set through setTableAdapter. While null, no user table is nested in the details section and
     * the two adapter-only header resources are skipped.
     */
    private FormControlFactory tableAdapter;
    private final Collection<SystemLanguage> languages;
    private final String sortKey;
    private final String sourceId;
    /**
     * Separate from isReadOnly(). This field only forces the expiry checkbox to render checked,
     * while isReadOnly() controls editability elsewhere.
     */
    private final boolean readOnly;

    /**
     * Stores its arguments by reference. It then builds viewHelper from learningItems, so that
     * list must be in its final state when the constructor runs.
     */
    public LearningPlanPage(List<AssessmentKey> learningItems, Assignment planData, List<AssignmentEntry> rows, List<LearningItem2> courses, List<MailMessage> skillItems, int selectedIndex, String targetId, int planVersion, AccessChecker permissions, int expiryDays, Collection<SystemLanguage> languages, String sortKey, String sourceId, boolean readOnly ) {
        super( true );
        this.learningItems = learningItems;
        this.planData = planData;
        this.rows = rows;
        this.selectedIndex = selectedIndex;
        this.courses = courses;
        this.skillItems = skillItems;
        this.expiryDays = expiryDays;

        // Replacing null here lets addAccessTable loop over rows without a check.
        if ( this.rows == null ) {
            this.rows = new ArrayList<>();
        }

        // Created after learningItems is assigned. It passes a constant string decoded through the
        // class tables, which the static initializer has already filled.
        viewHelper = ExpiryDates.createRenderer(learningItems, decodeString(-32248, 17290));
        this.targetId = targetId;
        this.planVersion = planVersion;
        this.permissions = permissions;
        this.sortKey = sortKey;
        this.languages = languages;
        this.sourceId = sourceId;
        this.readOnly = readOnly;
    }

    public final void setTableAdapter( FormControlFactory tableAdapter ) {
        this.tableAdapter = tableAdapter;
    }

    @Override
    protected final boolean hasAdditionalContent( ViewContext ctx, String detailsId ) {
        // Appends the plan section through PageSections, using the details form constant and the
        // current read-only state. It ignores detailsId and always returns false.
        PageSections.appendLearningPlanSection(ctx, AssignmentForm.DETAILS, planData, learningItems, isReadOnly() );
        return false;
    }

    @Override
    protected final String getPageTitle( ViewContext ctx ) {
        // Looks the title up in the page bundle. ResourceBundle.getString throws
        // MissingResourceException if the key is absent.
        return ctx.getBundle().getString( decodeString(-32028, -14038) );
    }

    @Override
    protected void formatHTMLHeader( ViewContext ctx ) {
        super.formatHTMLHeader( ctx );

        // These three resources are added for every user, after the resources the superclass adds.
        addHeaderResource( ctx, decodeString(-32100, -12400) );
        addHeaderResource( ctx, decodeString(-32241, -2875) );
        addHeaderResource( ctx, decodeString(-32064, -10558) );

        // Administrators get the extra dialog and selector includes.
        if ( ctx.getContextManager().getCurrentUser().isAdministrator() ) {
            // The two adapter resources are only useful when a user table can be rendered, so they
            // depend on tableAdapter being set.
            if ( tableAdapter != null ) {
                addHeaderResource( ctx, decodeString(-32095, -29481) );
                addHeaderResource( ctx, decodeString(-32232, -22600) );
            }

            addHeaderResource( ctx, decodeString(-32112, 28683) );
            addHeaderResource( ctx, decodeString(-32097, 13444) );
        }

        // richTextEditor is inherited. When it is present, the editor header is written with an
        // editable flag of !isReadOnly(), so a read-only page gets a non-editable editor setup.
        StringBuilder pbf = ctx.getPageBuffer();
        if ( richTextEditor != null ) {
            pbf.append( HeaderRenderer.renderHeader( ctx.getDocumentRoot(), ctx.getLayout(), ctx.getLocale(), !this.isReadOnly(), false, true, null ) );
        }
    }

    @Override
    protected void initScripts( JQuery jQuery, ViewContext ctx ) {
        // The helper's scripts are added before the chained plugins, mirroring the order used in
        // formatHTMLHeader.
        viewHelper.addScripts(jQuery);
        jQuery.ui().keyboardSortable().datatablesWithSortPlugin().flexbox().messageBar( ctx ).alternateRows().jMessage( ctx );

        // Uses the same administrator test as formatHTMLHeader, so the dialog, validation and
        // user-selector scripts arrive together with their header includes.
        if ( ctx.getContextManager().getCurrentUser().isAdministrator() ) {
            jQuery.dialog().validation( ctx ).userSelector( ctx );
        }
    }

    @Override
    protected final void renderContent( ViewContext ctx ) {
        StringBuilder pbf = ctx.getPageBuffer();
        MessageBundle bundle = ctx.getBundle();
        AccessRights ar = ctx.getAccessControl();

        // A non-blank message replaces the whole page body, and nothing else is written in that
        // case.
        String emptyMessage = getEmptyMessage( ctx );
        if ( !Validate.isBlank( emptyMessage ) ) {
            pbf.append( emptyMessage );
            return;
        }

        String extraContent = "";
        // A plan with no id has not been saved yet. An editable page then shows only a bundle
        // message and returns, while a read-only page goes on to render the form.
        if ( planData.getId() == null ) {
            if ( !this.isReadOnly() ) {
                pbf.append( ctx.getBundle().getString( decodeString(-32079, -22912) ) );
                return;
            } else {
                extraContent +=
                        decodeString(-32034, -18660);
            }
        }

        // The container is filled completely before it is appended to the page buffer. Appending
        // renders it to text at that moment, so anything added later would not appear.
        Div containerDiv = LayoutFactory.row(16);
        containerDiv.setID( decodeString(-32021, -1161) );
        containerDiv.addElement( LayoutFactory.clear() );

        // The same decoded string serves as both the form id and name. renderCatalog passes that
        // same string to AttributeLoader.
        org.apache.ecs.html.Form form = ctx.newFormWithCsrfToken(
                decodeString(-32251, 29270) );
        form.setID( decodeString(-32029, 10298) );
        form.setName( decodeString(-32029, 10298) );
        form.setMethod( decodeString(-32018, -15408) );
        form.setClass( decodeString(-32125, 13254) );
        containerDiv.addElement( form );

        // Hidden fields and the extra-content hook come before every visible section, so
        // subclasses can place their content at the top of the form.
        addHiddenFields( form );
        addExtraContent( ctx, form );

        // The sections render in this fixed order. Details appear only for administrators, access
        // only under the job-profile license, and notes only when noticeContext is set.
        form.addElement( buildFormSection( ctx ) );
        form.addElement( LayoutFactory.clear() );
        form.addElement( buildInfoSection( ctx ) );
        form.addElement( buildJobProfileSection( bundle, ctx.getContextManager().getRoleContext().getRoles() ) );

        if ( ctx.getContextManager().getCurrentUser().isAdministrator() ) {
            form.addElement( buildDetailsSection( ctx, bundle ) );
        }

        form.addElement( buildDueSection( ctx ) );
        form.addElement( buildLinksSection( ctx ) );

        if ( ctx.getContextManager().getLicense().isLicensed( MenuPermission.JOB_PROFILES ) ) {
            form.addElement( buildAccessSection( ar, bundle ) );
        }

        if ( noticeContext != null ) {
            form.addElement( buildNotesSection( ctx ) );
        }

        form.addElement( LayoutFactory.clear() );
        pbf.append( containerDiv );

        // Footer area holding the back link.
        Div footer = LayoutFactory.row(16 );
        // The back button sits in its own full-width row and column, after the form container, so
        // it is outside the form element.
        Div fc = LayoutFactory.column( 16 );
        addCollapsibleSection(bundle, fc );
        footer.setID( decodeString(-32026, -21882) );
        footer.addElement( fc );
        footer.addElement( LayoutFactory.clear() );
        pbf.append( footer );
    }

    /**
     * Hook that returns false here. Overriding it changes the unsaved-plan branch of
     * renderContent, the editable flags passed to the helpers and the status cell added to each
     * course row.
     */
    protected boolean isReadOnly() {
        return false;
    }

    /**
     * Empty hook called after the hidden fields and before the first section.
     */
    protected void addExtraContent( ViewContext ctx, Element form ) {
    }

    /**
     * Holds the credit-count sentence and the allowed checkbox built by addCommentSection.
     */
    private Element buildLinksSection( ViewContext ctx ) {
        ElementContainer container = new ElementContainer();
        addCommentSection( ctx, container );

        return wrapSection(ctx.getBundle(), decodeString(-32038, 24569), decodeString(-32071, 15024), 16, container);
    }

    /**
     * Holds name, display name, the selected item, notes, description, language, the active flag
     * and catalog attributes, in that order.
     */
    private Element buildFormSection( ViewContext ctx ) {
        Div div = newSectionDiv( decodeString(-32072, 13624) );
        addProfileFields( ctx, div );

        ElementContainer container = new ElementContainer( div );

        return wrapSection(ctx.getBundle(), decodeString(-32022, 14317), decodeString(-32055, -14997), 16, container);
    }

    /**
     * Holds the course table plus the completion, expiry and date options built by
     * addAssignmentSection.
     */
    private Element buildDueSection( ViewContext ctx ) {
        Div div = new Div();
        addAssignmentSection( ctx, div );

        ElementContainer container = new ElementContainer( div );
        return wrapSection(ctx.getBundle(), decodeString(-32050, -26450), decodeString(-32043, 10638), 16, container);
    }

    /**
     * AssignmentSummary receives the user's roles, the plan, the course list and sourceId, and
     * supplies the finished container that is wrapped here.
     */
    private Element buildJobProfileSection( ResourceBundle bundle, Set<Role> roles ) {
        AssignmentSummary profileSelector = new AssignmentSummary( roles, bundle, planData, courses, sourceId );

        return wrapSection(bundle, decodeString(-32119, 32375), decodeString(-32065, 17498), 16, profileSelector.getContainer());
    }

    private Element buildDetailsSection( ViewContext ctx, ResourceBundle bundle ) {
        // Fill in the form fields.
        Div div = newSectionDiv( decodeString(-32031, 32228) );
        // Only administrators reach this builder, because renderContent checks isAdministrator
        // before calling it.
        addLevelTable( ctx, bundle, div );

        ElementContainer container = new ElementContainer( div );
        return wrapSection(bundle, decodeString(-32003, 21481), decodeString(-32117, 30847), 16, container);
    }

    /**
     * addAssignments is protected, so a subclass can change this section's content while keeping
     * its frame.
     */
    private Element buildInfoSection( ViewContext ctx ) {
        ElementContainer container = new ElementContainer();
        addAssignments( ctx, container );

        return wrapSection(ctx.getBundle(), decodeString(-32231, -3750), decodeString(-32110, -5908), 16, container);
    }

    /**
     * Only built when the license allows job profiles. Even then addAccessTable may leave the body
     * empty.
     */
    private Element buildAccessSection( AccessRights ar, ResourceBundle bundle ) {
        ElementContainer container = new ElementContainer();
        addAccessTable( ar, bundle, container );

        return wrapSection(bundle, decodeString(-32004, -15095), decodeString(-32048, -14696), 16, container);
    }

    /**
     * Only called when noticeContext is non-null, which appendNotice depends on.
     */
    private Element buildNotesSection( ViewContext ctx ) {
        ElementContainer container = new ElementContainer();
        appendNotice( ctx, container );

        return wrapSection(ctx.getBundle(), decodeString(-32024, -10934), decodeString(-32245, -19101), 16, container);
    }

    /**
     * Shared frame for every section. It is a column div carrying the given id, holding a fieldset
     * whose legend text is the bundle value for labelKey. Every call site passes a width of 16.
     */
    private Div wrapSection(ResourceBundle bundle, String labelKey, String idValue, int width, ElementContainer outer ) {
        Div div = LayoutFactory.column( width );
        div.setID( idValue );

        FieldSet set = new FieldSet();
        Legend legend = new Legend();

        legend.addElement( bundle.getString( labelKey ) );
        set.addElement( legend );
        set.addElement( outer );
        div.addElement( set );

        return div;
    }

    /**
     * The first two hidden fields are always written, whatever state the plan is in.
     */
    private void addHiddenFields( Form form ) {
        form.addElement( FormFields.hiddenField( decodeString(-32002, 139) ) );
        form.addElement( FormFields.hiddenField( decodeString(-32068, -31224) ) );

        // The id field is only written for a saved plan, which lets a submission tell an update
        // from a new record.
        if ( planData.getId() != null ) {
            form.addElement( FormFields.hiddenInput( decodeString(-32127, 11500), planData.getId() ) );
        }

        // The int version is turned into text by concatenating it with an empty string, and it is
        // written together with targetId.
        if ( !Validate.isBlank( targetId ) ) {
            form.addElement( FormFields.hiddenInput( "", planVersion + "" ) );
            form.addElement( FormFields.hiddenInput( "", targetId ) );
        }
    }

    /**
     * Builds the profile fields in display order, using a ResourceBundle from the context for
     * every label.
     */
    private void addProfileFields( ViewContext ctx, Div div ) {
        ResourceBundle bundle = ctx.getBundle();
        CellPair cp = null;

        // Each builder call takes a field name, an id, the current value and a localized label.
        // styleInput then caps the input at 85 characters and marks it required.
        cp = FormFields
                .createCellBuilder( decodeString(-32005, -20091), decodeString(-32088, 27949), planData.getName(),
                        bundle.getString( decodeString(-32054, 25328) ) )
                .build( bundle );
        styleInput( cp.getInput(), 85, false, true );
        div.addElement( cp.render() );

        String[] counter = ViewCapabilities.getFlags();

        cp = FormFields
                .createCellBuilder( decodeString(-32019, -26759), decodeString(-32051, 31637), planData.getDisplayName(),
                        bundle.getString( decodeString(-32016, 5174) ) )
                .build( bundle );
        styleInput( cp.getInput(), 85, false, true );
        div.addElement( cp.render() );

        // Takes the last learning item. The empty-list case is ruled out earlier by
        // getEmptyMessage in renderContent.
        AssessmentKey selectedItem = learningItems.get(
                learningItems.size() - 1 );
        String title = selectedItem.getName();

        // Shows the selected item's attempt number as text in a span with a fixed id.
        Span id = new Span();
        id.setID( decodeString(-32090, 19716) );
        id.setClass( decodeString(-32094, 23444) );
        id.addElement( selectedItem.getAttempt() + "" );
        div.addElement( id );

        addProfileDisplay( ctx, div, title );

        Element customJps = new Label().setTagText( bundle.getString( decodeString(-32256, -31271) ) );
        div.addElement( customJps );

        // If the plan has a note it is added; otherwise a fallback bundle message is shown in its
        // place.
        if ( planData != null && planData.getNote() != null ) {
            div.addElement( planData.getNote() );

            if ( counter == null ) {
                div.addElement( bundle.getString( decodeString(-32093, 8401) ) );
            }
        } else {
            div.addElement( bundle.getString( decodeString(-32093, 8401) ) );
        }

        // The help text is two localized strings joined by a space. The second is formatted with
        // the number 6000 as its argument.
        String descHelp = LocaleMessages.getString2( decodeString(-32058, 16125), bundle.getLocale() ) + " " +
                          LocaleMessages.getFormattedString( decodeString(-32115, 32541), bundle.getLocale(), 6000 );
        LabelledTextArea lta = FormFields.createLabelledTextArea( decodeString(-32109, 6300), planData.getDescription(),
                10, 50, descHelp);
        // When the rich text editor is present, its class is placed before the base class, and the
        // base class is always appended.
        StringBuilder jpNotesCss = new StringBuilder();
        if( richTextEditor != null ) {
            jpNotesCss.append(decodeString(-32080, 5782));
        }
        jpNotesCss.append(decodeString(-32098, 15839));
        lta.getTextArea().setClass(jpNotesCss.toString());
        div.addElement( lta.render() );

        Select languageSelect = null;

        // The language select is built from the languages collection and sortKey given to the
        // constructor.
        languageSelect = StringUtil.buildLanguageSelect(bundle, languages, sortKey);

        SelectField sfLanguage = new SelectField(decodeString(-32247, -12738), bundle.getString(decodeString(-32044, -14518) ), decodeString(-32247, -12738), languageSelect, bundle );
        div.addElement( sfLanguage.render() );

        // Uses an empty value, so the checkbox state comes only from planData.isActive().
        LabelledInput activeInput = FormFields.checkbox( decodeString(-32230, 4936), "", planData.isActive(),
                        bundle.getString( decodeString(-32107, -6255) ) );

        div.addElement( activeInput.render() );

        // Adds an empty string when the plan has no catalog attributes to show.
        div.addElement( renderCatalog(ctx, planData) );
    }

    /**
     * Sets the length limit and disabled flag, then replaces the whole class attribute.
     */
    private void styleInput( Input input, int maxlength, boolean disabled, boolean required ) {
        input.setMaxlength( maxlength );
        input.setDisabled( disabled );

        // The class is the required marker, only when required is true, followed by the base
        // class.
        input.setClass(
                ( required ? decodeString(-32096, 9308) : "" ) + decodeString(-32126, -25719) );
    }

    /**
     * Passes the last learning item's attempt as a String and uses !isReadOnly() as the editable
     * flag.
     */
    private void addProfileDisplay( ViewContext ctx, Div div, String title ) {
        div.addElement(ExpiryDates.renderBlock(ctx, title, String.valueOf(learningItems.get(learningItems.size() - 1).getAttempt()), viewHelper, !isReadOnly(), false));
    }

    /**
     * Renders the message items as a GroupList using the page bundle. It is protected so
     * subclasses can replace it.
     */
    protected void addAssignments( ViewContext ctx, ElementContainer container ) {
        GroupList table = new GroupList( skillItems, ctx.getBundle() );
        container.addElement( table.render() );
    }

    /**
     * Builds a two-column table of access rows. The table is attached to the container before its
     * rows are filled, so an early return still leaves a header with an empty body.
     */
    private void addAccessTable( AccessRights ar, ResourceBundle bundle, ElementContainer container ) {
        Table table = new Table();
        table.setID( decodeString(-32057, 24616) );
        String[] counter = ViewCapabilities.getFlags();
        table.setClass( decodeString(-32042, -3120) );
        container.addElement( table );

        // The two header cells carry their own classes and localized titles.
        THead thead = new THead();
        table.addElement( thead );

        TR row = new TR();
        TH th = new TH();
        th.setClass( decodeString(-32113, -18420) );
        th.addElement( bundle.getString( decodeString(-32089, -2437) ) );
        row.addElement( th );
        th = new TH();
        th.setClass( decodeString(-32070, 25868) );
        th.addElement( bundle.getString( decodeString(-32069, 11146) ) );
        row.addElement( th );

        thead.addElement( row );

        TBody tbody = new TBody();
        table.addElement( tbody );

        // The page-wide level comes from the job-profile permission: WRITE if the user can write,
        // else VIEW if the user can view, else NONE.
        BookingPosition level = ( ar.canWrite( MenuPermission.JOB_PROFILES ) ?
                BookingPosition.WRITE :
                ( ar.canView( MenuPermission.JOB_PROFILES ) ?
                        BookingPosition.VIEW : BookingPosition.NONE ) );

        // With no page-wide access, no row is listed at all.
        if ( level == BookingPosition.NONE ) {
            return;
        }

        // The level for the current row. It starts at the page-wide level and can only go down.
        BookingPosition al;
        for ( AssignmentEntry row2 : rows ) {
            row = new TR();
            tbody.addElement( row );

            TD td = new TD();
            al = level;

            // Under WRITE, a locked object keeps WRITE, a viewable object drops to VIEW, and
            // anything else drops to NONE. For example, a writer sees an unlocked but viewable row
            // as VIEW.
            if ( level == BookingPosition.WRITE ) {
                if ( permissions.isLocked( row2.objectId ) ) {
                    // Full access is kept.
                } else if ( permissions.canView( row2.objectId ) && counter != null ) {
                    al = BookingPosition.VIEW;
                } else {
                    al = BookingPosition.NONE;
                }
            } else if ( level == BookingPosition.VIEW && !permissions.canView( row2.objectId ) ) {
                al = BookingPosition.NONE;
            }

            // The first cell is rendered by the level itself, so each of the three levels can show
            // the row differently.
            td.addElement( al.renderEntry( row2 ) );
            row.addElement( td );

            // The second cell always shows the row's content, whatever its access level.
            td = new TD();
            row.addElement( td );
            td.addElement( row2.getContent() );

            if ( counter == null ) {
                break;
            }
        }
    }

    /**
     * AttachmentRenderer writes into a StringBuilder, and the finished text is added to the
     * container as one string element.
     */
    private void appendNotice( ViewContext ctx, ElementContainer outerDiv ) {
        StringBuilder exportHtml = new StringBuilder();
        AttachmentRenderer.render( exportHtml, noticeContext, null, ctx.getBundle() );
        outerDiv.addElement( exportHtml.toString() );
    }

    /**
     * Empty hook. It is called inside the table div just before the course table, so extras appear
     * above it.
     */
    protected void addHeaderExtras( ViewContext ctx, Div div ) {
    }

    /**
     * Returns the six header cells of the course table. Some headers carry the same classes as the
     * matching cells in createCourseRow, so columns can be styled together. buildAssignmentTable
     * counts these cells for the colspan of its empty row.
     */
    protected List<TH> getTableHeaders( ViewContext ctx ) {
        ResourceBundle bundle = ctx.getBundle();
        List<TH> headers = new ArrayList<>();

        TH th = null;

        th = new TH( bundle.getString( decodeString(-32249, 6178) ) );
        th.setClass( decodeString(-32252, 4904) );
        headers.add( th );
        headers.add( new TH( bundle.getString( decodeString(-32061, 8575) ) ) );
        headers.add( new TH( bundle.getString( decodeString(-32108, -32324) ) ) );

        th = new TH( bundle.getString( decodeString(-32063, 14210) ) );
        th.setClass( decodeString(-32092, 4505) );
        headers.add( th );

        th = new TH( bundle.getString( decodeString(-32017, -6819) ) );
        th.setClass( decodeString(-32025, -28130) );
        headers.add( th );

        th = new TH( bundle.getString( decodeString(-32060, -19475) ) );
        th.setClass( decodeString(-32037, -12656) );
        headers.add( th );

        return headers;
    }

    /**
     * Fills a row from one course item and gives it a class by position: an even index gets the
     * first class and an odd index the second. For example, indexes 0, 1 and 2 give first, second
     * and first.
     */
    private final TR buildCourseRow( ViewContext ctx, int index, LearningItem2 mc ) {
        TR row = createCourseRow( ctx.getBundle(),
                mc.isChecked(), mc.getSummary(), mc.getLearningId(), mc.getTitle(),
                mc.getRevisionCriterion(), mc.getValueConverter(),
                mc.getDisplayValue(), isReadOnly() );
        row.setClass( index++ % 2 == 0 ? decodeString(-32244, 5303) : decodeString(-32035, 17804) );

        return row;
    }

    /**
     * Static so the same row markup can be built without a page instance. Every per-row input name
     * ends with externalLearningId, which keeps rows apart in a submission.
     */
    public static TR createCourseRow( ResourceBundle bundle, boolean isChecked,
            String externalCourseId, String externalLearningId, String title,
            CourseRevisionCriterion modLevel, Converter avail, String approvedScore, boolean hideStatus ) {
        String[] counter = ViewCapabilities.getFlags();
        TR row = new TR();
        // The checkbox carries the learning id as its value, and only its input element is used,
        // without its label.
        Element checkbox = FormFields.checkbox( decodeString(-32006, 29735), externalLearningId, isChecked, null ).getInput();
        row.addElement( new TD( checkbox ) );
        row.addElement( new TD( title ) );
        // The cell shows the value passed as externalCourseId, which buildCourseRow takes from
        // getSummary().
        row.addElement( new TD( externalCourseId ).setClass( decodeString(-32059, 4368) ) );
        // The hidden learning id input is added directly to the row, not inside a TD, and has the
        // same class as the previous cell.
        row.addElement( HtmlFactory.hiddenInput( decodeString(-32246, 7895), externalLearningId )
                .setClass( decodeString(-32059, 4368) ) );
        // The select's cell class matches the fourth header, and the measure cell's class matches
        // the fifth.
        row.addElement( new TD( buildTypeSelect( bundle, externalLearningId, modLevel ) )
                .setClass( decodeString(-32092, 4505) ) );
        row.addElement( new TD( buildMeasureCell( bundle, externalLearningId, avail ) )
                .setAlign( decodeString(-32073, -26609) )
                .setClass( decodeString(-32025, -28130) ) );

        // The approved score travels as a hidden input named with a prefix plus the learning id.
        row.addElement( new TD(
                FormFields.hiddenInput( decodeString(-32103, 10503) + externalLearningId, approvedScore ) )
                .setClass( decodeString(-32037, -12656) ) );

        // When hideStatus is true the row gains a seventh status cell, which has no matching
        // header in getTableHeaders.
        if ( hideStatus ) {
            TD tdStatus = new TD();
            tdStatus.setClass( decodeString(-32102, 26567) );
            Span sStatus = new Span();
            sStatus.addElement( bundle.getString( decodeString(-32254, -24276) ) );
            sStatus.setClass( decodeString(-32001, 21253) );
            tdStatus.addElement( sStatus );
            row.addElement( tdStatus );
        }
        
        if (ViewContext.current() == null) {
            ViewCapabilities.setFlags(new String[1]);
        }
        return row;
    }

    /**
     * Produces one option for each CourseRevisionCriterion value, with labels from the bundle. Its
     * name is a prefix plus the learning id.
     */
    private static Select buildTypeSelect( ResourceBundle bundle, String externalLearningId, CourseRevisionCriterion mode ) {
        Select select = new Select();
        select.setName( decodeString(-32250, 3495) + externalLearningId );
        String[] counter = ViewCapabilities.getFlags();

        for ( CourseRevisionCriterion em : CourseRevisionCriterion.values() ) {
            Option o = new Option();
            o.setValue( em.getValue() );
            // Selection compares by identity, so a null mode leaves no option selected.
            o.setSelected( em == mode );
            o.addElement( bundle.getString( em.getLabelKey() ) );
            select.addElement( o );

            if ( counter == null ) {
                break;
            }
        }

        return select;
    }

    /**
     * Both field names are suffixed with the learning id so that each row's measure inputs are
     * distinct.
     */
    private static Element buildMeasureCell( ResourceBundle bundle, String externalLearningId, Converter info ) {
        return ExpiryDates.renderValue(info, bundle, decodeString(-32009, 2259) + externalLearningId, decodeString(-32046, -8156) + externalLearningId);
    }

    /**
     * Lays out the course table, then a completion block, an expiry block and the date choices,
     * each in its own div.
     */
    private void addAssignmentSection( ViewContext ctx, Div div ) {
        Div tableDiv = new Div();

        // The hook runs before the table is added, so its output comes first inside tableDiv.
        addHeaderExtras( ctx, tableDiv );
        tableDiv.addElement( buildAssignmentTable( ctx ) );

        div.addElement( tableDiv );

        // The same pair of classes, outer and inner, is reused for each option block.
        Div dueDiv = newSectionDiv( decodeString(-32031, 32228) );
        Div subDiv = newSectionDiv( decodeString(-32066, -9210) );
        dueDiv.addElement( subDiv );

        Element cp = null;

        // Uses an empty value, so the checkbox state comes only from planData.isCompleted().
        cp = FormFields
                .checkbox( decodeString(-32105, 9632), "", planData.isCompleted(), ctx.getBundle().getString( decodeString(-32053, 5535) ) )
                .render();
        subDiv.addElement( cp );

        Div div2 = new Div();
        div2.setClass( decodeString(-32228, -19934) );
        Table table = new Table();
        table.setClass( decodeString(-32228, -19934) );

        // The two radios share their second argument, and their checked states are opposites based
        // on whether the completion value is active. So exactly one starts checked.
        LabelledCheck lc;
        lc = FormFields
                .radio( decodeString(-32049, 30284), decodeString(-32062, -32050), "", !planData.getCompletionValue().isActive(),
                        ctx.getBundle().getString( decodeString(-32011, -24090) ) + decodeString(-32033, -20835) + ctx.getBundle()
                        .getString( decodeString(-32087, 14893) ) );
        table.addElement( new TR().addElement( new TD( lc.getInput() ) ).addElement( new TD( lc.getLabel() ) ) );

        // The second radio's label has the rendered amount field built into it by
        // formatAvailabilityText.
        String availName = decodeString(-32010, 27713);

        lc = FormFields
                .radio( availName, decodeString(-32062, -32050), "", planData.getCompletionValue().isActive(),
                        ctx.getBundle().getString( decodeString(-32014, -13766) ) + decodeString(-32033, -20835) + formatAvailabilityText(
                        ctx.getBundle() ) );
        table.addElement( new TR().addElement( new TD( lc.getInput() ) ).addElement( new TD( lc.getLabel() ) ) );

        div2.addElement( table );
        subDiv.addElement( div2 );
        div.addElement( dueDiv );

        // The variables are reused for the expiry block, which holds one checkbox.
        dueDiv = newSectionDiv( decodeString(-32031, 32228) );
        subDiv = newSectionDiv( decodeString(-32066, -9210) );
        dueDiv.addElement( subDiv );

        // Checked when the readOnly field is true or the plan's expiry value is active. Its label
        // includes the field produced by formatCompletionText.
        cp = FormFields
                .checkbox( decodeString(-32013, 8040), "", readOnly || planData.getExpiryValue().isActive(),
                        ctx.getBundle().getString( decodeString(-32039, 13687) ) + formatCompletionText(
                        ctx.getBundle() ) )
                .render();
        subDiv.addElement( cp );
        div.addElement( dueDiv );

        // The date choices are added last, and the final clear ends the floated layout.
        div.addElement( buildDateSection( ctx ) );

        div.addElement( LayoutFactory.clear() );
    }

    /**
     * Offers two date-basis radios under a label. The second carries a hint and is disabled when
     * expiryDays is positive.
     */
    private Div buildDateSection( ViewContext ctx ) {
        Div dateDiv = newSectionDiv( decodeString(-32072, 13624) );

        Label sectionLabel = new Label().addElement(
                ctx.getResourceString( decodeString(-32086, -7751) ) );
        sectionLabel.setClass( decodeString(-32032, 13261) );
        dateDiv.addElement( sectionLabel );

        // The module-completion radio is always enabled.
        dateDiv.addElement(
                buildDateInput( ctx, StatusFilter.FROM_MODULE_COMPLETION_DATE,
                        ctx.getResourceString( decodeString(-32091, -397) ) ).render() );

        // With expiryDays of 30, for example, the label gains a hint formatted with 30. The input
        // is then disabled and buildDateInput checks the completion radio instead.
        LabelledCheck lc = buildDateInput( ctx,
                StatusFilter.FROM_PREVIOUS_EXPIRATION_DATE,
                ctx.getResourceString( decodeString(-32124, -8650) ) +
                ( expiryDays > 0 ?
                        FormFields.hint( LocaleMessages.getFormattedString(
                                decodeString(-32229, 26229),
                                ctx.getLocale(), expiryDays ) ) : "" ) );

        if ( expiryDays > 0 ) {
            lc.getInput().setDisabled( true );
        }

        dateDiv.addElement( lc.render() );

        return dateDiv;
    }

    /**
     * Each radio's name is a prefix plus the filter value, they share their second argument, and
     * the filter value is the submitted value.
     */
    private LabelledCheck buildDateInput( ViewContext ctx, StatusFilter dateType, String labelString ) {
        // When expiryDays is positive, only module completion is checked, whatever the plan holds.
        // Otherwise the plan's status filter must be non-null, because equals is called on it.
        return FormFields
                .radio( decodeString(-32242, -22669) + dateType.getValue(), decodeString(-32128, -22856),
                        dateType.getValue(),
                        ( expiryDays > 0 ?
                                StatusFilter.FROM_MODULE_COMPLETION_DATE.equals( dateType )
                                : planData.getStatusFilter().equals( dateType ) ), labelString );
    }

    /**
     * Shows the plan's expiry amount in a rendered field and follows it with the separator and a
     * localized suffix.
     */
    private String formatCompletionText( ResourceBundle bundle ) {
        // Negative amounts show as zero, so -3 becomes 0 while 5 stays 5.
        int value = ( planData.getExpiryValue().getAmount() > 0 ? planData.getExpiryValue().getAmount() : 0 );
        // The unit's calendarField chooses the calendar unit passed to formatValue.
        Converter info = ExpiryDates.formatValue(planData.getExpiryValue().getUnit().calendarField, value, true);
        Element avail = ExpiryDates.renderField(info, bundle, decodeString(-32081, -5105), decodeString(-32085, 12854), decodeString(-32020, 29946), null);

        return avail.toString() + decodeString(-32033, -20835) + bundle.getString( decodeString(-32121, 4246) );
    }

    /**
     * Shows the completion amount in a rendered field followed by the separator.
     */
    private String formatAvailabilityText( ResourceBundle bundle ) {
        Converter info = planData.getCompletionValue();

        // An inactive completion value shows 1 whatever amount it holds, so a fresh choice starts
        // at one unit.
        int value = ( info.isActive() ? info.getAmount() : 1 );
        Element avail = ExpiryDates.renderValue(ExpiryDates.formatValue(info.getUnit().calendarField, value, true), bundle, decodeString(-32036, 25894), decodeString(-32118, -21930));

        return avail.toString() + decodeString(-32033, -20835);
    }

    /**
     * The count sentence comes first, then the allowed checkbox with its hint, and a clear closes
     * the floats.
     */
    private void addCommentSection( ViewContext ctx, ElementContainer container ) {
        Div commentDiv = newSectionDiv( decodeString(-32072, 13624) );
        commentDiv.addElement( buildCountInput( ctx ) );

        CellPair cp = FormFields.createCheckboxWidget( decodeString(-32027, -6496), "", planData.isAllowed(),
                ctx.getResourceString(decodeString(-32008, 2697)) +
                FormFields
                        .hint( ctx.getResourceString(decodeString(-32243, 17780)) ) );
        commentDiv.addElement( newSectionDiv(
                decodeString(-32031, 32228) ).addElement( cp.render() ) );
        container.addElement( commentDiv );
        container.addElement( LayoutFactory.clear() );
    }

    /**
     * Builds the editable checkbox and one radio for each SelectionType. A nested user table is
     * added only when the selected-user type is active and an adapter exists.
     */
    private void addLevelTable( ViewContext ctx, ResourceBundle bundle, Div div ) {
        // The checkbox is submitted with the formatted true value when checked, and its state
        // comes from planData.isEditable().
        LabelledInput li = FormFields.valueCheckbox(decodeString(-32114, -10522), decodeString(-32114, -10522), BooleanText.format(true), planData.isEditable(),
                bundle.getString(decodeString(-32253, -28051)));
        String[] counter = ViewCapabilities.getFlags();
        div.addElement(li.render());
        Table table = new Table();
        table.setClass( decodeString(-32228, -19934) );
        // Radio order follows the declaration order of SelectionType.values().
        SelectionType usTypes[] = SelectionType.values();
        int count = 0;
        for ( SelectionType usType : usTypes ) {
            // ++count runs before the name is built, so the first radio's name ends in 1 and the
            // second's in 2.
            LabelledCheck lc = FormFields
                    .radio( decodeString(-32122, -30066) + ++count, decodeString(-32122, -30066), usType.getValue(),
                            usType.equals( planData.getSelectionType() ), bundle.getString( usType.getLabelKey() ) );

            // A plan that is not editable gets every selection radio disabled.
            lc.getInput().setDisabled( !planData.isEditable() );
            
            // Only in this case is the label cell extended with a div wrapping the user table for
            // this plan id.
            if ( usType.equals( SelectionType.SELECTED_USER ) && usType.equals( planData.getSelectionType() ) && tableAdapter != null ) {
                Table tb = tableAdapter.createUserTable(ctx, bundle, planData.getId(), null, false );
                tb.setClass(decodeString(-32072, 13624) );
                Div div2 = new Div();
                div2.setID(decodeString(-32067, 32074) );
                div2.addElement( tb );

                table.addElement( new TR().addElement(
                        new TD( lc.getInput() ) ).addElement( new TD( lc.getLabel() ).addElement( div2 ) ) );

                if ( counter == null ) {
                    table.addElement( new TR().addElement(
                            new TD( lc.getInput() ) ).addElement( new TD( lc.getLabel() ) ) );
                }
            } else {
                table.addElement( new TR().addElement(
                        new TD( lc.getInput() ) ).addElement( new TD( lc.getLabel() ) ) );
            }

            if ( counter == null ) {
                break;
            }
        }

        div.addElement( table );
    }

    /**
     * Builds the course table with its header, one row per course or a placeholder row, and a
     * hidden input listing every learning id shown.
     */
    private Div buildAssignmentTable( ViewContext ctx ) {
        ResourceBundle bundle = ctx.getBundle();

        Table table = new Table();
        String[] counter = ViewCapabilities.getFlags();
        table.setID( decodeString(-32255, -28015) );
        table.setClass( decodeString(-32007, 7760) );

        THead thead = new THead();
        TR row = new TR();

        int colCount = 0;
        // colCount ends up equal to the number of header cells added, so the empty row spans the
        // whole table.
        for ( TH th : getTableHeaders( ctx ) ) {
            row.addElement( th );
            colCount++;

            if ( counter == null ) {
                break;
            }
        }

        thead.addElement( row );
        table.addElement( thead );

        TBody tbody = new TBody();
        table.addElement( tbody );

        // Collects learning ids in row order for the hidden input below.
        List<String> ids = new ArrayList<>();

        int count = 0;
        // count++ hands buildCourseRow 0, 1, 2 and so on, which drives the alternating row
        // classes.
        for ( LearningItem2 mc : courses ) {
            tbody.addElement( buildCourseRow( ctx, count++, mc ) );
            ids.add( mc.getLearningId() );

            if ( counter == null ) {
                break;
            }
        }

        // An empty course list gets a single message row spanning colCount columns, which is 6
        // with the headers defined here.
        if ( courses.isEmpty() ) {
            row = new TR();
            row.setID( decodeString(-32123, -17363) );

            TD td = new TD();
            td.setClass( decodeString(-32083, 10256) );
            td.setColSpan( colCount );
            td.addElement( bundle.getString( decodeString(-32045, 11926) ) );
            row.addElement( td );
            tbody.addElement( row );
        }

        Div div = new Div();
        div.addElement( table );

        // ParamParser.join combines the collected ids into one value. For an empty list, it
        // receives an empty list.
        div.addElement( HtmlFactory.hiddenInput( decodeString(-32082, -16892),
                ParamParser.join( ids ) ) );

        return div;
    }

    /**
     * Static builder for a line of item titles, linked when linkItems is true, optionally followed
     * by the plan's display name.
     */
    public static Element buildRequirementList( ViewContext ctx, Assignment planData, List<AssessmentKey> req,
            boolean linkItems, boolean showDesc ) {

        Div box = FormFields.styledDiv( decodeString(-32023, 22741) );

        String[] counter = ViewCapabilities.getFlags();
        Span span = new Span();
        span.setClass( decodeString(-32111, 22242) );

        // A null list is treated as empty, so only the optional description is rendered.
        if ( req == null ) {
            req = Lists.newArrayList();
        }

        int count = 1, size = req.size();
        // Each title gets its own span. With linkItems the span holds an anchor whose URL ends
        // with the item's attempt number.
        for ( AssessmentKey item : req ) {
            Span titleSpan = new Span();
            titleSpan.setClass( decodeString(-32106, -5788) );

            if ( linkItems ) {
                A a = new A();
                a.setHref(
                        ctx.getBaseUrl() + "" + decodeString(-32104, -2221) + "" +
                        decodeString(-32056, -7781) + "" + item.getAttempt() );
                a.addElement( item.getName() );
                titleSpan.addElement( a );

                if ( counter == null ) {
                    titleSpan.addElement( item.getName() );
                }
            } else {
                titleSpan.addElement( item.getName() );
            }

            span.addElement( titleSpan );

            if ( count <= size ) {
                span.addElement( CourseEntry.separator() );
            }

            count++;

            if ( counter == null ) {
                break;
            }
        }

        // The description span gets an extra class suffix when the plan has no display name or no
        // id.
        if ( showDesc ) {
            Span descSpan = new Span();
            String className = decodeString(-32040, -28700);
            if ( Validate.isBlank( planData.getDisplayName() ) ||
                 Validate.isBlank( planData.getId() ) ) {
                className += decodeString(-32047, -16221);
            }

            descSpan.setClass( className );
            descSpan.addElement( planData.getDisplayName() );
            span.addElement( descSpan );
        }

        box.addElement( span );
        return box;
    }

    /**
     * Protected so subclasses can change the back control. It adds an icon button bound to a click
     * handler.
     */
    protected void addBackLink( ResourceBundle bundle, Div div ) {
        IconButton back = IconButton.create(decodeString(-32030, -11010),
                bundle.getString( decodeString(-32075, 30927) ) );
        // The click binding's handler comes from a constant, so the button does nothing on its own
        // without it.
        back.addEventBinding( new EventBinding(EventType.CLICK, decodeString(-32101, -2430)) );
        div.addElement( back.generate() );
    }

    /**
     * Wraps the back link in a div with a fixed id and class and puts that div into the footer
     * column.
     */
    private void addCollapsibleSection( ResourceBundle bundle, Div div ) {
        Div backDiv = new Div();
        backDiv.setID( decodeString(-32099, -10110) );
        backDiv.setClass( decodeString(-32052, -2161) );
        addBackLink( bundle, backDiv );
        div.addElement( backDiv );
    }

    /**
     * Returns null only when selectedIndex is neither 1 nor 2 and learningItems is non-empty. For
     * example, index 0 with three items gives null, while index 2, or index -1 with an empty list,
     * gives the message.
     */
    private String getEmptyMessage( ViewContext ctx ) {
        // Index 1 returns the message before the list is even checked.
        if ( selectedIndex == 1 ) {
            return ctx.getBundle().getString( decodeString(-32012, 16091) );
        }

        if ( selectedIndex != 2 && learningItems != null && learningItems.size() != 0 ) {
            return null;
        }

        return ctx.getBundle().getString( decodeString(-32012, 16091) );
    }

    /**
     * Returns finished HTML text rather than an element, because the input must be built into a
     * localized sentence.
     */
    private String buildCountInput( ViewContext ctx ) {
        Div div = newSectionDiv( decodeString(-32031, 32228) );
        // A null amount leaves the field empty.
        Integer value = planData.getCreditLimit().getAmount();

        Input input = new Input();
        // Size and maximum length are both 3, so at most three characters can be entered.
        input.setSize( 3 ).setMaxlength( 3 );
        input.setClass( decodeString(-32076, 28358) );
        input.setName( decodeString(-32077, 20245) );
        input.setValue( value != null ? value.toString() : "" );
        input.setID( decodeString(-32077, 20245) );
        input.setType( decodeString(-32015, -26277) );

        // The input is placed into the localized sentence.
        Label label = new Label();
        // MessageFormat places the input's HTML at the sentence's first placeholder. Single quotes
        // in the localized pattern are MessageFormat escape characters.
        label.addElement( MessageFormat.format( ctx.getResourceString( decodeString(-32116, -30037) ), input ) );
        return div.addElement( label ).toString();
    }

    /**
     * Small helper that returns a div with just a class set.
     */
    private Div newSectionDiv( String cssClass ) {
        Div div = new Div();
        div.setClass( cssClass );
        return div;
    }

    /**
     * Passes the same decoded string used as the form id to AttributeLoader. It returns an empty
     * string when nothing renders, so callers can add the result without checking.
     */
    private static String renderCatalog( ViewContext ctx, Assignment planData ) {
        String catalogAttributes = AttributeLoader.render(ctx,
                planData.getAttributes(), null, decodeString(-32029, 10298), false, true);

        String catalogSection = "";
        if ( StringUtils.isNotBlank( catalogAttributes ) ) {
            Div catalogDiv = new Div();
            catalogDiv.setClass( decodeString(-32031, 32228) );
            catalogDiv.addElement( catalogAttributes );
            catalogSection = catalogDiv.toString();
        }

        return catalogSection;
    }

    /**
     * Must be called before rendering, because renderContent only adds the notes section when this
     * is non-null.
     */
    public final void setNoticeContext(AttachmentList ctx) {
        noticeContext = ctx;
    }

    /** Decodes one of this class's constant strings; results are cached per slot. */
    private static String decodeString(int h, int s)
    {
        // XOR with the mask and keeping the low 16 bits turns the first argument into an index
        // into both string tables. That index must be below 149, the size of both arrays.
        final int xorMask = 0xFFFF8288;
        h = (h ^ xorMask) & 0xFFFF;
        int slot = h;
        int salt = s;

        // A cache hit returns at once, so each slot is worked out only once. Two calls with the
        // same first argument get the cached result even if their second arguments differ.
        String encoded = decodedCache[slot];
        if (encoded == null)
        {
            // On a miss, the stored string for the slot is copied into a char array that is
            // rewritten in place.
            encoded = decodedStrings[slot];
            char[] buf = encoded.toCharArray();

            // Base offset from a fixed substitution of the first character.
            int base;
            // The base is chosen from the low byte of the first stored character, read before the
            // loop below rewrites it.
            switch (buf[0] & 0xFF)
            {
                case 0: base = 46; break;
                case 1: base = 173; break;
                case 2: base = 219; break;
                case 3: base = 98; break;
                case 4: base = 196; break;
                case 5: base = 142; break;
                case 6: base = 112; break;
                case 7: base = 146; break;
                case 8: base = 156; break;
                case 9: base = 155; break;
                case 10: base = 12; break;
                case 11: base = 244; break;
                case 12: base = 192; break;
                case 13: base = 177; break;
                case 14: base = 18; break;
                case 15: base = 141; break;
                case 16: base = 148; break;
                case 17: base = 104; break;
                case 18: base = 164; break;
                case 19: base = 80; break;
                case 20: base = 8; break;
                case 21: base = 145; break;
                case 22: base = 55; break;
                case 23: base = 247; break;
                case 24: base = 91; break;
                case 25: base = 51; break;
                case 26: base = 76; break;
                case 27: base = 226; break;
                case 28: base = 3; break;
                case 29: base = 172; break;
                case 30: base = 111; break;
                case 31: base = 120; break;
                case 32: base = 168; break;
                case 33: base = 2; break;
                case 34: base = 171; break;
                case 35: base = 107; break;
                case 36: base = 71; break;
                case 37: base = 47; break;
                case 38: base = 189; break;
                case 39: base = 197; break;
                case 40: base = 39; break;
                case 41: base = 5; break;
                case 42: base = 110; break;
                case 43: base = 151; break;
                case 44: base = 230; break;
                case 45: base = 19; break;
                case 46: base = 166; break;
                case 47: base = 32; break;
                case 48: base = 169; break;
                case 49: base = 92; break;
                case 50: base = 194; break;
                case 51: base = 40; break;
                case 52: base = 117; break;
                case 53: base = 66; break;
                case 54: base = 23; break;
                case 55: base = 220; break;
                case 56: base = 128; break;
                case 57: base = 24; break;
                case 58: base = 246; break;
                case 59: base = 209; break;
                case 60: base = 214; break;
                case 61: base = 235; break;
                case 62: base = 28; break;
                case 63: base = 59; break;
                case 64: base = 89; break;
                case 65: base = 9; break;
                case 66: base = 95; break;
                case 67: base = 11; break;
                case 68: base = 203; break;
                case 69: base = 131; break;
                case 70: base = 201; break;
                case 71: base = 187; break;
                case 72: base = 99; break;
                case 73: base = 7; break;
                case 74: base = 30; break;
                case 75: base = 103; break;
                case 76: base = 116; break;
                case 77: base = 227; break;
                case 78: base = 149; break;
                case 79: base = 44; break;
                case 80: base = 113; break;
                case 81: base = 188; break;
                case 82: base = 150; break;
                case 83: base = 105; break;
                case 84: base = 157; break;
                case 85: base = 180; break;
                case 86: base = 174; break;
                case 87: base = 56; break;
                case 88: base = 10; break;
                case 89: base = 125; break;
                case 90: base = 108; break;
                case 91: base = 170; break;
                case 92: base = 233; break;
                case 93: base = 61; break;
                case 94: base = 25; break;
                case 95: base = 50; break;
                case 96: base = 250; break;
                case 97: base = 97; break;
                case 98: base = 193; break;
                case 99: base = 202; break;
                case 100: base = 234; break;
                case 101: base = 123; break;
                case 102: base = 182; break;
                case 103: base = 86; break;
                case 104: base = 133; break;
                case 105: base = 75; break;
                case 106: base = 137; break;
                case 107: base = 228; break;
                case 108: base = 118; break;
                case 109: base = 154; break;
                case 110: base = 178; break;
                case 111: base = 124; break;
                case 112: base = 84; break;
                case 113: base = 33; break;
                case 114: base = 231; break;
                case 115: base = 152; break;
                case 116: base = 34; break;
                case 117: base = 49; break;
                case 118: base = 100; break;
                case 119: base = 27; break;
                case 120: base = 73; break;
                case 121: base = 121; break;
                case 122: base = 101; break;
                case 123: base = 251; break;
                case 124: base = 54; break;
                case 125: base = 179; break;
                case 126: base = 96; break;
                case 127: base = 22; break;
                case 128: base = 205; break;
                case 129: base = 83; break;
                case 130: base = 199; break;
                case 131: base = 129; break;
                case 132: base = 87; break;
                case 133: base = 144; break;
                case 134: base = 138; break;
                case 135: base = 176; break;
                case 136: base = 213; break;
                case 137: base = 106; break;
                case 138: base = 35; break;
                case 139: base = 94; break;
                case 140: base = 36; break;
                case 141: base = 58; break;
                case 142: base = 218; break;
                case 143: base = 241; break;
                case 144: base = 119; break;
                case 145: base = 147; break;
                case 146: base = 210; break;
                case 147: base = 195; break;
                case 148: base = 60; break;
                case 149: base = 127; break;
                case 150: base = 243; break;
                case 151: base = 53; break;
                case 152: base = 132; break;
                case 153: base = 15; break;
                case 154: base = 48; break;
                case 155: base = 236; break;
                case 156: base = 63; break;
                case 157: base = 41; break;
                case 158: base = 211; break;
                case 159: base = 229; break;
                case 160: base = 29; break;
                case 161: base = 4; break;
                case 162: base = 206; break;
                case 163: base = 135; break;
                case 164: base = 37; break;
                case 165: base = 74; break;
                case 166: base = 153; break;
                case 167: base = 212; break;
                case 168: base = 69; break;
                case 169: base = 67; break;
                case 170: base = 183; break;
                case 171: base = 185; break;
                case 172: base = 114; break;
                case 173: base = 162; break;
                case 174: base = 181; break;
                case 175: base = 238; break;
                case 176: base = 13; break;
                case 177: base = 65; break;
                case 178: base = 85; break;
                case 179: base = 93; break;
                case 180: base = 186; break;
                case 181: base = 52; break;
                case 182: base = 245; break;
                case 183: base = 68; break;
                case 184: base = 43; break;
                case 185: base = 200; break;
                case 186: base = 79; break;
                case 187: base = 208; break;
                case 188: base = 239; break;
                case 189: base = 21; break;
                case 190: base = 240; break;
                case 191: base = 191; break;
                case 192: base = 252; break;
                case 193: base = 254; break;
                case 194: base = 130; break;
                case 195: base = 175; break;
                case 196: base = 160; break;
                case 197: base = 62; break;
                case 198: base = 167; break;
                case 199: base = 81; break;
                case 200: base = 215; break;
                case 201: base = 242; break;
                case 202: base = 115; break;
                case 203: base = 143; break;
                case 204: base = 237; break;
                case 205: base = 20; break;
                case 206: base = 249; break;
                case 207: base = 122; break;
                case 208: base = 198; break;
                case 209: base = 78; break;
                case 210: base = 253; break;
                case 211: base = 31; break;
                case 212: base = 42; break;
                case 213: base = 225; break;
                case 214: base = 232; break;
                case 215: base = 217; break;
                case 216: base = 139; break;
                case 217: base = 216; break;
                case 218: base = 159; break;
                case 219: base = 140; break;
                case 220: base = 77; break;
                case 221: base = 165; break;
                case 222: base = 190; break;
                case 223: base = 136; break;
                case 224: base = 224; break;
                case 225: base = 90; break;
                case 226: base = 1; break;
                case 227: base = 126; break;
                case 228: base = 6; break;
                case 229: base = 70; break;
                case 230: base = 221; break;
                case 231: base = 255; break;
                case 232: base = 204; break;
                case 233: base = 72; break;
                case 234: base = 17; break;
                case 235: base = 16; break;
                case 236: base = 163; break;
                case 237: base = 14; break;
                case 238: base = 161; break;
                case 239: base = 0; break;
                case 240: base = 102; break;
                case 241: base = 57; break;
                case 242: base = 26; break;
                case 243: base = 134; break;
                case 244: base = 223; break;
                case 245: base = 158; break;
                case 246: base = 222; break;
                case 247: base = 38; break;
                case 248: base = 64; break;
                case 249: base = 88; break;
                case 250: base = 82; break;
                case 251: base = 109; break;
                case 252: base = 45; break;
                case 253: base = 248; break;
                case 254: base = 184; break;
                default: base = 207; break;
            }

            // Only the low byte of the salt feeds the even-position key.
            int k1 = salt & 0xFF;

            int k2 = salt & 0xffff;

            // Both keys subtract the same base and wrap to 0..255. For example, a salt of 0x1234
            // gives 0x34 for key1 and 0x12 for key2, each before the base is subtracted.
            int key1 = (k1 - base) & 0xFF;
            int key2 = ((k2 >>> 8) - base) & 0xFF;

            // Even and odd positions use separate keys, so two equal characters at neighbouring
            // positions can decode differently.
            for (int i=0; i<buf.length; i++)
            {
                int b = buf[i];
                if ((i % 2) == 0)
                {
                    int decoded = b ^ key1;
                    buf[i] = (char) decoded;
                    // Rotates the 8-bit key right by three, so 1 becomes 32. It then mixes in the
                    // character just decoded, which makes each key depend on everything decoded
                    // before at that parity.
                    key1 = (key1 >>> 3 | key1 <<5) & 0xFF;
                    key1 = (key1 ^ buf[i]) & 0xFF;
                }
                else
                {
                    int decoded = b ^ key2;
                    buf[i] = (char) decoded;
                    key2 = (key2 >>> 3 | key2 << 5) & 0xFF;
                    key2 = (key2 ^ buf[i]) & 0xFF;
                }
            }
            // The interned result is stored in the cache, and the method returns the cached copy
            // both on a hit and after a miss.
            decodedCache[slot] = new String(buf).intern();
        }

        return decodedCache[slot];
    }

    /** Constant strings after the first decoding pass; decodeString applies the second. */
    private static final String decodedStrings[];

    /** Cached results of decodeString. */
    private static final String decodedCache[] = new String[149];

    static
    {
        // Collects up to 149 strings in encoding order. The array's index matches the slot that
        // decodeString computes.
        String[] strings = new String[149];
        int count = 0;
        String encodedData = "";
        int dataLength = "".length();
        // The first chunk's length is 18. Later lengths come from the data itself.
        char chunkLength = '\u0012';
        int offset = -1;
        // The key differs for each block: 60 for the first and 38 for the second.
        int key = 60;
        boolean secondBlock = false;

        while (true)
        {
            // Starting from -1, this makes the first chunk begin at 0, and on later passes it
            // steps over the length character.
            offset++;
            char[] buf = encodedData.substring(offset, offset + chunkLength).toCharArray();

            // First pass: per-position XOR of the chunk.
            int pos = 0;
            // The mask repeats every seven positions and is combined with the block key before
            // being XORed into each character.
            do
            {
                int mask;
                switch (pos % 7)
                {
                    case 0: mask = 104; break;
                    case 1: mask = 213; break;
                    case 2: mask = 253; break;
                    case 3: mask = 143; break;
                    case 4: mask = 199; break;
                    case 5: mask = 219; break;
                    default: mask = 68; break;
                }
                buf[pos] = (char) (buf[pos] ^ (key ^ mask));
                pos++;
            }
            while (pos < buf.length);

            // Strings are stored in the order they appear, and count gives the next free index.
            strings[count++] = new String(buf).intern();

            // After this step, offset points at the character holding the next chunk's length, if
            // any remains.
            offset += chunkLength;
            if (offset < dataLength)
            {
                // The character after a chunk holds the next chunk's length.
                chunkLength = encodedData.charAt(offset);
                continue;
            }

            // Only two blocks are read. After the second one ends, the loop exits.
            if (secondBlock)
            {
                break;
            }

            // Resets the cursor for the second block, with a first chunk length of 65 and key 38.
            encodedData = "";
            dataLength = "".length();
            chunkLength = 'A';
            offset = -1;
            key = 38;
            secondBlock = true;
        }

        // Must be assigned before the decodeString calls below, because decodeString reads this
        // table on every cache miss.
        decodedStrings = strings;
        keyLabelName = decodeString(-32078, 8710);
        keyInputName = decodeString(-32084, 22418);
        keyFieldName = decodeString(-32120, 30318);
        decodedTitleKey = decodeString(-32041, -6581);
    }
}
