/*
 * Renders a self-registration form, or an edit form for an existing record, into the page buffer
 * of a ViewContext. formatMainContent drives the render: it brackets formatTopBanner and
 * formatBody with fixed fragments. formatBody then calls the private row helpers for the personal,
 * address, employment and organization sections, and each helper gates its cells on AccessPolicy
 * show and require flags. Most fixed text comes from decodeString, which builds each entry of a
 * static table on first use and caches it. Every helper reads the user data, policy, bundle and
 * hint map that the constructor stores, and several branches also check FlowFlags.current() while
 * rendering.
 */
package com.lorlator.view.selfreg;

import com.lorlator.core.FlowFlags;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.Validate;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.LocaleCache;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.MessageBundle;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;

/**
 * Final page type on BasePage2 that overrides the base hooks for plugins, main content, banner,
 * scripts, bundle, heading, title, body and page type, and keeps all form-drawing logic in private
 * helpers.
 */
public final class SelfRegistrationPage
    extends com.lorlator.view.BasePage2
{

    /**
     * Set once at the end of the static initializer, after both string tables exist, because
     * decodeString reads those tables.
     */
    private static
    final
    String
        generatorKey;

    /**
     * Holds the same table string that appendFormRowFull, appendWideFormRow and the organization
     * value cells use as their width, resolved once when the class loads.
     */
    private static
    final
    String
        fullWidth;

    private
    static
    final
    int
        defaultRowCount = 5;

    /**
     * Context settings for this page: they supply the access policy, the password help option, the
     * minimum length, the bound options and the per-level organization drop-down switches used
     * throughout formatBody and appendOrganizationRows.
     */
    private final   com.lorlator.config.context.ContextSettings                 userProfile;
    /**
     * Cached from userProfile.getAccessPolicy() in the constructor. Every show and require check
     * in the form uses this copy, while the credentials block reads the policy again through
     * userProfile for the default user ID.
     */
    private final   com.lorlator.settings.site.policy.AccessPolicy     visibilityRules;
    /**
     * Maps a field name, which is also the input id, to a message that localizedHint renders under
     * that field. It is never null after construction, and a non-empty map also triggers the
     * message block near the top of formatBody.
     */
    private final   Map<String, ErrorMessage>   fieldLabels;
    /**
     * One option map per organization index 0 to 4, in the same order as isRowEnabled.
     * appendOrganizationRows calls rows.get(i) for each enabled index it reaches, so the list
     * needs an entry at each such index.
     */
    private final   List<Map<String, String>>   rows;
    /**
     * Source of every prefilled value on the form. When getAddress() returns null,
     * appendAddressFields returns before writing anything, heading included.
     */
    private final   com.lorlator.appl.user.UserAssignment           userData;
    /**
     * True when an existing record is edited. It switches the title and intro message keys, adds
     * one extra hidden input, and suppresses both the language selector and the whole credentials
     * block.
     */
    private final   boolean                             editing;
    /**
     * Passed to buildDateField in its defaultValue position for both the birth date and the hire
     * date fields.
     */
    private final   String                              formId;
    /**
     * Bundle for every localized label. getResourceBundle returns it to the base page, and its
     * getLocale() picks the locale for hints, selects, date fields and the language option list.
     */
    private final   MessageBundle                       messages;
    /**
     * Written as a hidden input only when Validate.isBlank reports it is not blank.
     */
    private final   String                              emailAddress;
    /**
     * Written as a hidden input when not blank. It is also compared case-insensitively with the
     * prefilled user ID so that an ID equal to the user name is blanked.
     */
    private final   String                              userName;

    /**
     * Stores the collaborators as given, with no defensive copies; only fieldLabels is replaced,
     * by an empty HashMap, when null. userProfile must not be null, because its access policy is
     * read during construction.
     */
    public SelfRegistrationPage( final com.lorlator.config.context.ContextSettings   userProfile,
                                 final List<Map<String, String>>    rows,
                                 final com.lorlator.appl.user.UserAssignment      userData,
                                 final Map<String, ErrorMessage>    fieldLabels,
                                 final boolean                      editing,
                                 final String                       formId,
                                 final MessageBundle                messages,
                                 final String                       emailAddress,
                                 final String                       userName )
    {
        super( null,
               null,
               decodeString( 24006,
                             12443 ) );
        this.rows            = rows;
        this.userData        = userData;
        // Replacing null with an empty map lets localizedHint call containsKey and formatBody call
        // isEmpty with no null checks of their own.
        this.fieldLabels     = (fieldLabels == null) ? new HashMap<>() : fieldLabels;
        this.userProfile     = userProfile;
        // Captured once, so later policy changes on userProfile do not affect the show and require
        // checks made through visibilityRules.
        this.visibilityRules = userProfile.getAccessPolicy();
        this.editing         = editing;
        this.formId          = formId;
        this.messages        = messages;
        this.emailAddress    = emailAddress;
        this.userName        = userName;
    }

    /**
     * Enables the jQuery UI, message bar, validation, date picker and tooltip plugins on the
     * builder, then defers to the superclass, so these page plugins are chained before the base
     * page adds its own.
     */
    @Override
    protected void setupPlugins( final JQuery     query,
                                 final com.lorlator.view.ViewContext pageContext )
    {
        // Each call returns the builder, which lets the five plugin requests chain; messageBar and
        // validation also receive the page context.
        query.ui()
        .messageBar( pageContext )
        .validation( pageContext )
        .datePicker()
        .justAnotherTooltip();

        super.setupPlugins( query,
                            pageContext );
    }

    /**
     * Writes an opening fragment, the banner, the empty heading, a second fragment, the body and a
     * closing fragment, in that order. The fragments wrap the banner and the body, so reordering
     * these calls would break how the output nests.
     */
    @Override
    public final void formatMainContent( final com.lorlator.view.ViewContext pageContext )
    {
        final
        StringBuilder sb
            = pageContext.getPageBuffer();

        sb.append( decodeString( 24017,
                                 -31160 ) );

        // formatTopBanner may return early after its embedded banner, but this method still writes
        // the fragment that follows it.
        this.formatTopBanner( pageContext );

        // formatHeading writes nothing, because formatBody draws the title as an H2; the call only
        // keeps the base hook sequence.
        this.formatHeading( pageContext );

        sb.append( decodeString( 23999,
                                 -16418 ) );

        // formatBody appends everything from the H2 title through the submit button to the same
        // buffer that this method wraps.
        this.formatBody( pageContext );

        sb.append( decodeString( 24042,
                                 -24451 ) );
    }

    /**
     * In embedded contexts it writes a div with an id and two empty classed child divs, and stops
     * there when FlowFlags.current() returns non-null. Every other case, including embedded with
     * null flags, ends with one empty classed div.
     */
    @Override
    protected final void formatTopBanner( final com.lorlator.view.ViewContext pageContext )
    {
        // Read on each call; a non-null array is the only condition that lets the embedded branch
        // skip the trailing div.
        String[] virtualLessons = FlowFlags.current();

        // Only the embedded feature of the context links produces the top div with its id;
        // non-embedded pages go straight to the trailing div.
        if ( pageContext.getContextManager().getContextLinks()
                            .getFeatures().isEmbedded() == true )
        {
            final
            Div topDiv
                = new Div();

            topDiv.setID( decodeString( 23873,
                                        -27582 ) );

            topDiv.addElement( new Div().setClass( decodeString( 24028,
                                                                 -16068 ) ) );

            topDiv.addElement( new Div().setClass( decodeString( 23958,
                                                                 -15875 ) ) );

            // The Div is appended through its string form, which renders the element together with
            // both child divs.
            pageContext.getPageBuffer().append( topDiv );

            if (virtualLessons != null)
            {
                // Example: embedded with flags set writes only topDiv; embedded with null flags
                // writes topDiv followed by the trailing div; non-embedded writes only the
                // trailing div.
                return;
            }
        }

        pageContext.getPageBuffer().append( new Div().setClass( decodeString( 23960,
                                                                              21245 ) ) );
    }

    /**
     * Adds one page-specific script name before calling the superclass, so this entry comes ahead
     * of the base page's entries in the shared list.
     */
    @Override
    public void appendJavaScriptFileNames( final List<String> javaScriptFileNames )
    {
        javaScriptFileNames.add( decodeString( 24038,
                                               -32642 ) );

        super.appendJavaScriptFileNames( javaScriptFileNames );
    }

    /**
     * Returns the injected MessageBundle instead of looking one up from the context, so text the
     * base page localizes comes from the same bundle as the form labels.
     */
    @Override
    protected ResourceBundle getResourceBundle( final com.lorlator.view.ViewContext pageContext )
    {
        return this.messages;
    }

    @Override
    protected final void formatHeading( final com.lorlator.view.ViewContext pageContext )
    {
        // the title is rendered by formatBody
    }

    /**
     * Picks between two message keys by the editing flag. formatBody repeats the same lookup for
     * its H2, so the window title and the heading match only while both key pairs stay identical.
     */
    @Override
    protected String getTitle( final com.lorlator.view.ViewContext pageContext )
    {
        return this.messages.getString( this.editing
                                          ? decodeString( 23885,
                                                          -26702 )
                                          : decodeString( 24009,
                                                          -21938 ) );
    }

    /**
     * Builds the whole form as one long run of appends: title, form start, hidden inputs, optional
     * message block, intro text, language selector, credentials block, then the personal, contact,
     * address, employment and organization rows, and finally the submit button and the closing
     * fragments. Row helpers write to the same buffer, so each fixed opening fragment must stay
     * paired with its closing one around the helper calls.
     */
    @Override
    protected final void formatBody( final com.lorlator.view.ViewContext pageContext )
    {
        // Captured once for this method. The credentials block and the organization gate test it
        // for null, while appendOrganizationRows calls FlowFlags.current() again on its own.
        String[] flowFlags = FlowFlags.current();

        final
        StringBuilder pageBuffer = pageContext.getPageBuffer();
        final
        String baseLink = pageContext.getBaseUrl();

        // Despite its name, this is the context's ContextSettings. It is used for the embedded
        // test on the language selector and is passed to appendOrganizationRows for its embedded
        // test.
        final
        com.lorlator.config.context.ContextSettings links = pageContext.getContextManager().getContextLinks();

        // Same editing-based key choice as getTitle, rendered here as the visible H2.
        final
        String pageTitle = this.messages.getString( this.editing
                                                      ? decodeString( 23885,
                                                                      -26702 )
                                                      : decodeString( 24009,
                                                                      -21938 ) );

        pageBuffer.append( new H2( pageTitle ) );

        // The base URL is spliced between two table fragments, so the markup that follows is
        // emitted under the current base link.
        pageBuffer.append( decodeString( 23901,
                                         -25980 ) ).append( baseLink ).append( decodeString( 23936,
                                                                                             -26563 ) );

        // Two hidden inputs with fixed names and values always follow. The second one's value is
        // the same table string that is later passed to createSelect for the language selector.
        pageBuffer.append( HtmlUtil.hiddenInput( decodeString( 23884,
                                                               -28553 ),
                                                 decodeString( 24044,
                                                               -7038 ) ) );

        pageBuffer.append( HtmlUtil.hiddenInput( decodeString( 23970,
                                                               -2023 ),
                                                 decodeString( 23942,
                                                               22146 ) ) );

        // Validate.isBlank gates both the user name and the email, so an empty or blank value
        // produces no hidden field at all rather than an empty one.
        if ( Validate.isBlank( this.userName ) == false )
        {
            pageBuffer.append( HtmlUtil.hiddenInput( decodeString( 23932,
                                                                   25248 ),
                                                     this.userName ) );
        }

        if ( Validate.isBlank( this.emailAddress ) == false )
        {
            pageBuffer.append( HtmlUtil.hiddenInput( decodeString( 23940,
                                                                   25339 ),
                                                     this.emailAddress ) );
        }

        // Edit mode adds one more hidden input with an empty value; registration never writes it.
        if ( this.editing == true )
        {
            pageBuffer.append( HtmlUtil.hiddenInput( decodeString( 23933,
                                                                   21297 ),
                                                     "" ) );
        }

        // StringUtils.defaultString turns a null user ID into an empty string; setMaxlength(15) is
        // then applied to the returned input before it is appended.
        pageBuffer.append( HtmlUtil.hiddenInput( decodeString( 24057,
                                                               18750 ),
                                                 StringUtils.defaultString( this.userData.getUserId() ) ).setMaxlength( 15 ) );

        // A non-empty fieldLabels map means at least one field has a hint, so a localized message
        // is written between fixed fragments above the form; an empty map writes nothing here.
        if ( this.fieldLabels.isEmpty() == false )
        {
            pageBuffer.append( decodeString( 24018,
                                             -17964 ) ).append( decodeString( 23985,
                                                                              -14818 ) ).append( decodeString( 23971,
                                                                                                               9474 ) ).append( this.messages.getString( decodeString( 24054,
                                                                                                                                                                      -23161 ) ) ).append( decodeString( 23995,
                                                                                                                                                                                                         -9030 ) );

            pageBuffer.append( decodeString( 24058,
                                             -31286 ) ).append( decodeString( 23973,
                                                                              -31164 ) );
        }

        pageBuffer.append( decodeString( 23878,
                                         10438 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) ).append( decodeString( 23913,
                                                                          -1210 ) );

        // The intro text key follows the editing flag, the same way the title key does.
        pageBuffer.append( this.messages.getString( this.editing
                                                      ? decodeString( 23949,
                                                                      -22831 )
                                                      : decodeString( 24053,
                                                                      -6962 ) ) );

        // A line break and two fixed fragments close the intro text before the next fragment opens
        // a new block.
        pageBuffer.append( new BR() ).append( decodeString( 24058,
                                                            -31286 ) ).append( decodeString( 23973,
                                                                                             -31164 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // A localized label is wrapped between fixed fragments ahead of the language selector or
        // the next section.
        pageBuffer.append( decodeString( 24016,
                                         11698 ) ).append( this.messages.getString( decodeString( 23887,
                                                                                                  -3600 ) ) ).append( decodeString( 23975,
                                                                                                                                    6470 ) );

        // The language selector appears only for new registrations outside embedded contexts; edit
        // mode and embedded pages skip it together with its closing fragment.
        if ( this.editing == false && links.getFeatures().isEmbedded() == false )
        {
            pageBuffer.append( decodeString( 23902,
                                             19001 ) );

            // Options come from BundleLoader.load for the bundle's current locale, turned into
            // entries by LocaleCache.toOptions. The second argument equals the value of the second
            // hidden input written above.
            final
            Select selectLangXML
                = ContextBundleUtil.createSelect(
                LocaleCache.toOptions( BundleLoader.load( this.messages.getLocale() ) ),
                decodeString( 23942,
                              22146 ),
                decodeString( 23915,
                              -20366 ) );

            selectLangXML.setClass( decodeString( 23984,
                                                  -28201 ) );
            pageBuffer.append( selectLangXML );

            pageBuffer.append( decodeString( 24056,
                                             -8817 ) );
        }

        // Another heading: a localized label wrapped in fixed fragments, written in both modes.
        pageBuffer.append( decodeString( 24050,
                                         6984 ) ).append( decodeString( 23900,
                                                                        -32514 ) ).append( decodeString( 23890,
                                                                                                         -16019 ) ).append( this.messages.getString( decodeString( 23944,
                                                                                                                                                                    9106 ) ) ).append( decodeString( 24056,
                                                                                                                                                                                                     -8817 ) );

        // The credentials block (the password-named text field, the mobile- and home-named inputs
        // and the shared required message) is drawn only when registering, never in edit mode.
        if ( this.editing == false )
        {
            // The variable named password holds the user's ID, defaulted to an empty string when
            // null, and serves as the prefill for the first field.
            String password = StringUtils.defaultString( this.userData.getUserId() );

            // The prefill is cleared when it exactly equals the policy's default user ID, equals
            // the user name ignoring case, or equals a fixed table string ignoring case. Example:
            // an ID of ABC with userName abc is blanked; with userName xyz it is kept.
            if ( password.equals( this.userProfile.getAccessPolicy().getDefaultUserId() )
                       || password.equalsIgnoreCase( this.userName )
                       || password.equalsIgnoreCase( decodeString( 24048,
                                                                   6526 ) ) )
            {
                password = "";
            }

            // Text field with max length 85 and size 30, labelled from the bundle; the label is
            // written first, then the input is adjusted below and appended separately.
            final
            com.lorlator.view.widget.AttributeWidget pwAttribField
                = HtmlUtil.textField( decodeString( 24062,
                                                    -21657 ),
                                       password,
                                       85,
                                       30,
                                       this.messages.getString( decodeString( 24037,
                                                                              -5506 ) ) );

            pageBuffer.append( decodeString( 24018,
                                             -17964 ) ).append( decodeString( 23955,
                                                                              -3891 ) ).append( pwAttribField.getLabel() ).append( decodeString( 24058,
                                                                                                                                                 -31286 ) ).append( decodeString( 23906,
                                                                                                                                                                                  -12051 ) );

            // The tab index is 9 for customized contexts and 1 for all others.
            final
            int tabIndex = ( pageContext.getContextManager().getContextLinks().getFeatures().
                                 isCustomized() == true ) ? 9 : 1;

            //Get the input and edit its attributes
            final
            Input psw1 = pwAttribField.getInput();
            // The id reuses the field name, so the localizedHint call below and any fieldLabels
            // key for this field refer to the same string.
            psw1.setID( decodeString( 24062,
                                      -21657 ) );
            psw1.setOnBlur( decodeString( 23925,
                                          20119 ) );
            psw1.setAlt( this.messages.getString( decodeString( 23912,
                                                                12804 ) ) );
            // The attribute named by this table string takes the tab index here; the phone-named
            // inputs below reuse the same attribute name for the minimum length.
            psw1.addAttribute( decodeString( 23924,
                                             -31945 ),
                               tabIndex );
            psw1.setClass( decodeString( 23893,
                                         -7058 ) );

            pageBuffer.append( psw1 );

            // The hint is keyed by the same name as the input id and renders as an empty string
            // when fieldLabels has no entry for it.
            pageBuffer.append( this.localizedHint( this.messages.getLocale(),
                                                   decodeString( 24062,
                                                                 -21657 ) ) );

            pageBuffer.append( decodeString( 24058,
                                             -31286 ) ).append( decodeString( 23888,
                                                                              -7871 ) );

            // requiredMsg is built once and appended twice further down, after the home-named
            // input.
            final StringBuilder requiredMsg = new StringBuilder( decodeString( 23904,
                                                                               31265 ) );
            // With password help enabled, the message gets help text plus the HelpTip markup from
            // createHelpDialog, and the minimum-length sentence is added only when flowFlags is
            // null. With help disabled, the length sentence is always added.
            if (userProfile.getPasswordHelpOption().isEnabled())
            {
                requiredMsg.append( messages.getString( decodeString( 24059,
                                                                       22132 ) ) );
                requiredMsg.append(createHelpDialog().generate());
                // Without braces this if governs only the MessageFormat append that follows.
                if(flowFlags == null)
                requiredMsg.append( MessageFormat.format( messages.getString( decodeString( 24026,
                                                                                            6276 ) ),
                                                           userProfile.getMinimumLength() ) );
            }
            else
            {

                // MessageFormat formats the Integer with locale grouping, so a minimum of 8 prints
                // as 8 and 1000 prints as 1,000 in an English locale.
                requiredMsg.append( MessageFormat.format( messages.getString( decodeString( 24026,
                                                                                            6276 ) ),
                                                           userProfile.getMinimumLength() ) );

            }

            // labeledField is given an empty initial value, so this input never shows stored data.
            final
            com.lorlator.view.widget.LabeledField mobilePhoneAttribField
                = HtmlUtil.labeledField( decodeString( 23923,
                                                       23089 ),
                                         "",
                                         this.messages.getString( decodeString( 23927,
                                                                                9358 ) ) );

            pageBuffer.append( decodeString( 23972,
                                             28098 ) ).append( decodeString( 24063,
                                                                             -5309 ) ).append( mobilePhoneAttribField.getLabel() ).append( decodeString( 23975,
                                                                                                                                                         6470 ) ).append( decodeString( 23937,
                                                                                                                                                                                        644 ) );

            //Get the input and edit its attributes
            final
            Input mobPh = mobilePhoneAttribField.getInput();
            mobPh.setClass( decodeString( 23893,
                                          -7058 ) );
            // The same key-up handler string is attached to both phone-named inputs.
            mobPh.setOnKeyUp( decodeString( 23875,
                                            2283 ) );
            // The attribute name that carried the tab index on the first input carries
            // userProfile.getMinimumLength() here.
            mobPh.addAttribute( decodeString( 23924,
                                              -31945 ),
                                userProfile.getMinimumLength() );

            // With password help enabled the input also gets a fixed attribute pair and the values
            // of the lower and upper bound options; the home-named input below repeats the same
            // three attributes.
            if ( userProfile.getPasswordHelpOption().isEnabled() )
            {
                mobPh.addAttribute( decodeString( 23982,
                                                   -22971 ),
                                    decodeString( 24049,
                                                   -9181 ) );

                mobPh.addAttribute( decodeString( 24010,
                                                   21387 ),
                                    userProfile.getLowerBoundOption().getValue() );

                mobPh.addAttribute( decodeString( 23953,
                                                   1122 ),
                                    userProfile.getUpperBoundOption().getValue() );
            }

            // Max length 85 and size 30 match the first field. The id equals the labeledField
            // name, so the hint lookup on the next append uses the same key.
            mobPh.setMaxlength( 85 ).setSize( 30 ).setAlt( this.messages.getString( decodeString( 23959,
                                                                                                  27161 ) ) ).setID( decodeString( 23923,
                                                                                                                                    23089 ) );

            pageBuffer.append( mobPh );

            pageBuffer.append( this.localizedHint( this.messages.getLocale(), decodeString( 23923, 23089 ) ) );

            pageBuffer.append( decodeString( 23975,
                                             6470 ) );

            // spacerCell separates the mobile-named cell from the home-named cell on the same row.
            pageBuffer.append( spacerCell() );

            final
            com.lorlator.view.widget.LabeledField homePhoneAttribField
                = HtmlUtil.labeledField( decodeString( 24001,
                                                       -19627 ),
                                         "",
                                         this.messages.getString( decodeString( 23974,
                                                                                -25265 ) ) );

            // The home-named label sits between fixed fragments, followed by the opening of its
            // input cell.
            pageBuffer.append( decodeString( 23886,
                                             4699 ) ).append( homePhoneAttribField.getLabel() ).append( decodeString( 23975,
                                                                                                                      6470 ) ).append( decodeString( 24027,
                                                                                                                                                     12918 ) );

            //Get the input and edit its attributes
            final
            Input homePh = homePhoneAttribField.getInput();
            homePh.setClass( decodeString( 23893,
                                           -7058 ) );
            homePh.setOnKeyUp( decodeString( 23875,
                                             2283 ) );
            homePh.addAttribute( decodeString( 23924,
                                               -31945 ),
                                 userProfile.getMinimumLength() );

            if ( userProfile.getPasswordHelpOption().isEnabled() )
            {
                homePh.addAttribute( decodeString( 23982,
                                                    -22971 ),
                                     decodeString( 24049,
                                                    -9181 ) );

                homePh.addAttribute( decodeString( 24010,
                                                    21387 ),
                                     userProfile.getLowerBoundOption().getValue() );

                homePh.addAttribute( decodeString( 23953,
                                                    1122 ),
                                     userProfile.getUpperBoundOption().getValue() );
            }

            // Same max length, size and id rule as the mobile-named input; the alt text reuses the
            // label key.
            homePh.setMaxlength( 85 ).setSize( 30 ).setAlt( this.messages.getString( decodeString( 23974,
                                                                                                   -25265 ) ) ).setID( decodeString( 24001,
                                                                                                                                     -19627 ) );

            pageBuffer.append( homePh );

            // Closes the home-named cell; unlike the mobile-named input, no hint is appended for
            // this one.
            pageBuffer.append( decodeString( 23975,
                                             6470 ) ).append( decodeString( 23879,
                                                                            25783 ) );

            // requiredMsg is appended twice: once inside a cell followed by a spacer, and once in
            // a second fragment pair. When help is enabled, both copies include the HelpTip
            // markup.
            pageBuffer.append( decodeString( 24007,
                                             10524 ) ).append( requiredMsg ).append( decodeString( 23975,
                                                                                                  6470 ) ).append( spacerCell() );

            pageBuffer.append( decodeString( 24040,
                                             6336 ) ).append( requiredMsg ).append( decodeString( 24056,
                                                                                                  -8817 ) );
        }

        // From here on, each pair of fields sits between one opening fragment and a closing one,
        // and the closing fragment is written even when both fields of a pair are hidden.
        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // First and last name are always shown and always required (true), with size 30 and max
        // length 50, whatever the policy says.
        appendFormRow( pageBuffer,
                       this.messages.getString( decodeString( 23935,
                                                              534 ) ),
                       true,
                       this.userData.getFirstName(),
                       decodeString( 23914,
                                     -12394 ),
                       30,
                       50,
                       this.messages.getLocale() );

        pageBuffer.append( spacerCell() );

        appendFormRow( pageBuffer,
                       this.messages.getString( decodeString( 23954,
                                                              -31721 ) ),
                       true,
                       this.userData.getLastName(),
                       decodeString( 23996,
                                     22622 ),
                       30,
                       50,
                       this.messages.getLocale() );

        pageBuffer.append( decodeString( 23888,
                                         -7871 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // Initials and middle name appear only when the policy shows them, and their required flag
        // also comes from the policy; initials are limited to size and max length 4.
        if ( this.visibilityRules.showInitials() == true )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 24020,
                                                                  16901 ) ),
                           this.visibilityRules.requireInitials(),
                           this.userData.getInitials(),
                           decodeString( 23945,
                                         -20257 ),
                           4,
                           4,
                           this.messages.getLocale() );

            pageBuffer.append( spacerCell() );
        }

        if ( this.visibilityRules.showMiddleName() == true )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 23899,
                                                                  30815 ) ),
                           this.visibilityRules.requireMiddleName(),
                           this.userData.getMiddleName(),
                           decodeString( 23997,
                                         -996 ),
                           30,
                           50,
                           this.messages.getLocale() );
        }

        pageBuffer.append( decodeString( 23888,
                                         -7871 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // Gender is drawn by hand rather than through appendFormRow, because its input is a
        // localized select, not a text field.
        if ( this.visibilityRules.showGender() == true )
        {
            pageBuffer.append( decodeString( 23898,
                                             5854 ) );

            if ( this.visibilityRules.requireGender() == true )
            {
                pageBuffer.append( "" );
            }

            pageBuffer.append( decodeString( 23917,
                                             9215 ) );

            pageBuffer.append( this.messages.getString( decodeString( 23907,
                                                                      -28142 ) ) ).append( decodeString( 23895,
                                                                                                         -22526 ) ).append( decodeString( 24058,
                                                                                                                                          -31286 ) );

            pageBuffer.append( decodeString( 23906,
                                             -12051 ) );

            // The select gets a required class only when requireGender is true and an empty class
            // otherwise; getGender() must not return null, because toString is called on it.
            pageBuffer.append( HtmlUtil.localizedSelect( this.messages,
                                                         decodeString( 23992,
                                                                       4868 ),
                                                         this.userData.getGender().toString(),
                                                         false,
                                                         this.messages.getString( decodeString( 23907,
                                                                                                -28142 ) ) ).setClass( this.visibilityRules.requireGender() == true
                                                                                                                         ? decodeString( 24022,
                                                                                                                                        14028 )
                                                                                                                         : "" ) );

            pageBuffer.append( this.localizedHint( this.messages.getLocale(),
                                                   decodeString( 23992,
                                                                 4868 ) ) );

            pageBuffer.append( decodeString( 24058,
                                             -31286 ) );

            pageBuffer.append( spacerCell() );
        }

        // Birth date goes through buildDateField with max length 12. The stored date is converted
        // by EKPDate.toTimestamp, and requireBirthDate is passed as withToggle, which adds a fixed
        // suffix when true.
        if ( this.visibilityRules.showBirthDate() == true )
        {
            pageBuffer.append( decodeString( 23898,
                                             5854 ) );

            if ( this.visibilityRules.requireBirthDate() == true )
            {
                pageBuffer.append( "" );
            }

            pageBuffer.append( decodeString( 23908,
                                             -21762 ) );

            pageBuffer.append( this.messages.getString( decodeString( 24029,
                                                                      -12697 ) ) ).append( decodeString( 23895,
                                                                                                         -22526 ) ).append( decodeString( 24058,
                                                                                                                                          -31286 ) );

            pageBuffer.append( decodeString( 23906,
                                             -12051 ) );

            pageBuffer.append( buildDateField( this.messages,
                                                     decodeString( 23915,
                                                                   -20366 ),
                                                     decodeString( 23938,
                                                                   -32692 ),
                                                     this.formId,
                                                     12,
                                                     true,
                                                     EKPDate.toTimestamp( this.userData.getBirthDate() ),
                                                     true,
                                                     pageContext.calendarFactory(),
                                                     true,
                                                     false,
                                                     null,
                                                     null,
                                                     null,
                                                     decodeString( 24003,
                                                                   -13366 ),
                                                     pageContext.timeZone(),
                                                     this.visibilityRules.requireBirthDate() ) );

            // The hint key is the date field's name, the same string passed as fieldName to
            // buildDateField.
            pageBuffer.append( this.localizedHint( this.messages.getLocale(),
                                                   decodeString( 23938,
                                                                 -32692 ) ) );

            pageBuffer.append( decodeString( 24058,
                                             -31286 ) );
        }

        pageBuffer.append( decodeString( 23888,
                                         -7871 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // Email uses appendFormRowDefault, which puts a fixed class in front of the required
        // suffix; size 30, max length 85.
        if ( this.visibilityRules.showEmail() == true )
        {
            appendFormRowDefault( pageBuffer,
                                  this.messages.getString( decodeString( 23963,
                                                                         -16628 ) ),
                                  this.visibilityRules.requireEmail(),
                                  this.userData.getEmail(),
                                  decodeString( 23986,
                                                -10744 ),
                                  30,
                                  85,
                                  this.messages.getLocale() );

            pageBuffer.append( spacerCell() );
        }

        // Phone is limited to size and max length 15.
        if ( this.visibilityRules.showPhone() == true )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 23993,
                                                                  32178 ) ),
                           this.visibilityRules.requirePhone(),
                           this.userData.getPhone(),
                           decodeString( 23977,
                                         6262 ),
                           15,
                           15,
                           this.messages.getLocale() );
        }

        pageBuffer.append( decodeString( 23888,
                                         -7871 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // Display name uses size 30 and max length 85, and is required only if the policy says so.
        if ( this.visibilityRules.showDisplayName() == true )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 24030,
                                                                  -23893 ) ),
                           this.visibilityRules.requireDisplayName(),
                           this.userData.getDisplayName(),
                           decodeString( 23876,
                                         26775 ),
                           30,
                           85,
                           this.messages.getLocale() );
        }

        pageBuffer.append( decodeString( 23888,
                                         -7871 ) );

        // appendAddressFields takes the buffer from pageContext itself and writes nothing when the
        // user has no address.
        this.appendAddressFields( pageContext );

        // Despite its name, appendDateRows draws the employment section, whose last row is the
        // hire date.
        this.appendDateRows( pageBuffer,
                             pageContext.calendarFactory(),
                             pageContext.timeZone(),
                             this.messages.getLocale() );

        // The submit button's onclick script is gathered here: a prefix for customized contexts,
        // an organization part when those rows are drawn, and a final common part.
        final
        StringBuilder onSubmitSB
            = new StringBuilder();

        final
        boolean customized
            = pageContext.getContextManager().getContextLinks().getFeatures().isCustomized();

        // CustomLoader.load runs only for customized contexts, before their script piece is added
        // to the onclick text.
        if ( customized == true )
        {
            com.lorlator.custom.form.script.CustomLoader.load( pageContext );
            onSubmitSB.append( decodeString( 23930,
                                             -14935 ) );
        }

        // customized pages skip the organization rows unless no flags are set
        if ( customized == false || flowFlags == null )
        {
            // The organization section is wrapped in two fixed fragments and adds its own onclick
            // piece, so the rows and their script always appear together.
            pageBuffer.append( decodeString( 24061,
                                             -28445 ) );

            this.appendOrganizationRows( pageBuffer,
                                         links,
                                         this.messages.getLocale() );

            pageBuffer.append( decodeString( 23905,
                                             5044 ) );

            onSubmitSB.append( decodeString( 23980,
                                             -31572 ) );
        }

        // useAlternateSubmitText chooses which of two message keys labels the button.
        final String submitBtnText
            = this.visibilityRules.useAlternateSubmitText() == true
                  ? decodeString( 24045,
                                  -14665 )
                  : decodeString( 23921,
                                  -16189 );

        pageBuffer.append( decodeString( 24056,
                                         -8817 ) );
        pageBuffer.append( decodeString( 23909,
                                         -19115 ) );

        // Button with a fixed name and a localized label. Its onclick is the concatenation built
        // above plus the common piece appended next, so every branch's piece comes before that
        // common piece.
        final
        Input submitBtn
            = HtmlUtil.button( decodeString( 23998,
                                             -9952 ),
                               this.messages.getString( submitBtnText ) );

        onSubmitSB.append( decodeString( 23911,
                                         -10106 ) );

        submitBtn.setOnClick( onSubmitSB.toString() );
        // The button type is set from a table string after onclick, replacing whatever type
        // HtmlUtil.button set.
        submitBtn.setType( decodeString( 23892,
                                         24154 ) );

        pageBuffer.append( submitBtn );

        pageBuffer.append( decodeString( 24056,
                                         -8817 ) );

        // Three fixed fragments close the button area and the form markup opened earlier in this
        // method.
        pageBuffer.append( decodeString( 23969,
                                         -2525 ) );

        pageBuffer.append( decodeString( 23894,
                                         17483 ) );

        pageBuffer.append( decodeString( 23991,
                                         16056 ) );
    }

    private
    final
    void appendAddressFields( final com.lorlator.view.ViewContext pageContext )
    {
        // No address object means the whole section is skipped, heading included, and none of the
        // getAddress() calls below run.
        if ( this.userData.getAddress() == null )
        {
            return;
        }

        final
        StringBuilder pageBuffer
            = pageContext.getPageBuffer();

        if ( (this.visibilityRules.showAddressLine1() == true) ||
                    (this.visibilityRules.showAddressLine2() == true) ||
                    (this.visibilityRules.showCity() == true) ||
                    (this.visibilityRules.showCounty() == true) ||
                    (this.visibilityRules.showState() == true) ||
                    (this.visibilityRules.showPostalCode() == true) ||
                    (this.visibilityRules.showAddressPhone() == true) ||
                    (this.visibilityRules.showFax() == true) )
        {
            pageBuffer.append( decodeString( 23978,
                                             5043 ) ).append( decodeString( 23900,
                                                                            -32514 ) ).append( decodeString( 23890,
                                                                                                             -16019 ) ).append( this.messages.getString( decodeString( 23987,
                                                                                                                                                                       23356 ) ) ).append( decodeString( 23905,
                                                                                                                                                                                                         5044 ) );
        }

        if ( this.visibilityRules.showAddressLine1() == true )
        {
            pageBuffer.append( decodeString( 24018,
                                             -17964 ) );

            appendWideFormRow( pageBuffer,
                               this.messages.getString( decodeString( 24032,
                                                                      6537 ) ),
                               this.visibilityRules.requireAddressLine1(),
                               this.userData.getAddress().getLine1(),
                               decodeString( 24036,
                                             -25712 ),
                               30,
                               50,
                               this.messages.getLocale() );

            pageBuffer.append( spacerCell() );

            pageBuffer.append( decodeString( 23973,
                                             -31164 ) );
        }

        if ( this.visibilityRules.showAddressLine2() )
        {
            pageBuffer.append( decodeString( 24018,
                                             -17964 ) );

            appendWideFormRow( pageBuffer,
                               this.messages.getString( decodeString( 23994,
                                                                      -22870 ) ),
                               this.visibilityRules.requireAddressLine2(),
                               this.userData.getAddress().getLine2(),
                               decodeString( 23956,
                                             29136 ),
                               30,
                               50,
                               this.messages.getLocale() );

            pageBuffer.append( decodeString( 23973,
                                             -31164 ) );
        }

        // The city and county row is opened and closed even when both fields are hidden, which
        // leaves an empty row pair in the output.
        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        if ( this.visibilityRules.showCity() )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 24031,
                                                                  -19877 ) ),
                           this.visibilityRules.requireCity(),
                           this.userData.getAddress().getCity(),
                           decodeString( 24014,
                                         31350 ),
                           30,
                           50,
                           this.messages.getLocale() );

            pageBuffer.append( spacerCell() );
        }

        if ( this.visibilityRules.showCounty() )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 23988,
                                                                  12816 ) ),
                           this.visibilityRules.requireCounty(),
                           this.userData.getAddress().getCounty(),
                           decodeString( 23896,
                                         -13903 ),
                           30,
                           50,
                           this.messages.getLocale() );
        }

        pageBuffer.append( decodeString( 23973,
                                         -31164 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // State is a SelectField whose options come from SelectOptions.build for the locale and
        // the current state; one table string serves as its name, id and hint key.
        if ( this.visibilityRules.showState() )
        {
            pageBuffer.append( decodeString( 23962,
                                             -12772 ) );
            if ( this.visibilityRules.requireState() == true )
            {
                pageBuffer.append( "" );
            }

            final
            com.lorlator.view.form.SelectField stateSelectAttribField
                = new com.lorlator.view.form.SelectField( decodeString( 23928,
                                                                         -13431 ),
                                                           this.messages.getString( decodeString( 23952,
                                                                                                  -7533 ) ),
                                                           decodeString( 23928,
                                                                         -13431 ),
                                                           com.lorlator.util.SelectOptions.build( this.messages.getLocale(), this.userData.getAddress().getState(), this.messages ),
                                                           this.messages.getLocale() );

            // The label comes from the SelectField and is written before a fixed fragment; the
            // select itself is appended separately after its class and id are set.
            pageBuffer.append( stateSelectAttribField.getLabel() ).append( decodeString( 24046,
                                                                                         -14064 ));

            final
            Select selectState = stateSelectAttribField.getSelect();

            // The select gets the required class only when requireState is true; otherwise it
            // keeps whatever class SelectField gave it.
            if ( this.visibilityRules.requireState() == true )
            {
                selectState.setClass( decodeString( 23931,
                                                    17271 ) );
            }
            selectState.setID(decodeString(23928,  -13431));
            pageBuffer.append( selectState );
            pageBuffer.append( this.localizedHint( this.messages.getLocale(),
                                                   decodeString( 23928,
                                                                 -13431 ) ) );

            pageBuffer.append( decodeString( 23975,
                                             6470 ) );

            pageBuffer.append( spacerCell() );
        }

        if ( this.visibilityRules.showPostalCode() )
        {
            // Postal code is limited to size and max length 10.
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 23918,
                                                                  20675 ) ),
                           this.visibilityRules.requirePostalCode(),
                           this.userData.getAddress().getPostalCode(),
                           decodeString( 24023,
                                         27572 ),
                           10,
                           10,
                           this.messages.getLocale() );
        }

        pageBuffer.append( decodeString( 23973,
                                         -31164 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // Address phone and fax share one row, each limited to size and max length 15.
        if ( this.visibilityRules.showAddressPhone() )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 23947,
                                                                  -7871 ) ),
                           this.visibilityRules.requireAddressPhone(),
                           this.userData.getAddress().getPhone(),
                           decodeString( 23961,
                                         3622 ),
                           15,
                           15,
                           this.messages.getLocale() );

            pageBuffer.append( spacerCell() );
        }

        if ( this.visibilityRules.showFax() )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 24011,
                                                                  21857 ) ),
                           this.visibilityRules.requireFax(),
                           this.userData.getAddress().getFax(),
                           decodeString( 24024,
                                         21702 ),
                           15,
                           15,
                           this.messages.getLocale() );
        }

        pageBuffer.append( decodeString( 23973,
                                         -31164 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // Mobile sits in its own row, which is written even when the field is hidden.
        if ( this.visibilityRules.showMobile() )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 23922,
                                                                  27394 ) ),
                           this.visibilityRules.requireMobile(),
                           this.userData.getAddress().getMobile(),
                           decodeString( 23968,
                                         12910 ),
                           15,
                           15,
                           this.messages.getLocale() );
        }

        pageBuffer.append( decodeString( 23973,
                                         -31164 ) );
    }

    /**
     * Standard row: delegates to appendFormRowFull with an empty class prefix, so the input's
     * class is only the required suffix, or empty when the field is optional.
     */
    private final
    void appendFormRow( final StringBuilder pageBuffer,
                        final String        title,
                        final boolean       requiredInd,
                        final String        value,
                        final String        fieldName,
                        final int           size,
                        final int           maxlen,
                        final Locale        locale )
    {
        this.appendFormRowFull( pageBuffer,
                                title,
                                requiredInd,
                                value,
                                fieldName,
                                size,
                                maxlen,
                                "",
                                locale );
    }

    /**
     * Same as appendFormRow but with a fixed leading class; used for email, manager email and
     * supervisor email.
     */
    private final
    void appendFormRowDefault( final StringBuilder pageBuffer,
                               final String        title,
                               final boolean       requiredInd,
                               final String        value,
                               final String        fieldName,
                               final int           size,
                               final int           maxlen,
                               final Locale        locale )
    {
        this.appendFormRowFull( pageBuffer,
                                title,
                                requiredInd,
                                value,
                                fieldName,
                                size,
                                maxlen,
                                decodeString( 24035,
                                                9087 ),
                                locale );
    }

    /**
     * Writes two cells to the buffer, a label cell and then a value cell holding the text input
     * and its hint, both appended as ECS elements in their string form.
     */
    private final
    void appendFormRowFull( final StringBuilder pageBuffer,
                            final String        title,
                            final boolean       requiredField,
                            final String        value,
                            final String        fieldName,
                            final int           size,
                            final int           maxlen,
                            final String        cssClass,
                            final Locale        locale )
    {
        final
        TD descriptionColumn
            = new TD()
                  .setAlign( decodeString( 23910,
                                           -6001 ) );

        if ( requiredField == true )
        {
            descriptionColumn.addElement( "" );
        }

        // HtmlUtil.textField takes max length before size, the reverse of this method's parameter
        // order; for example, appendFormRow(..., 30, 50, ...) gives size 30 and max length 50.
        final
        com.lorlator.view.widget.AttributeWidget attributeField
            = HtmlUtil.textField( fieldName,
                                   value,
                                   maxlen,
                                   size,
                                   title );

        descriptionColumn.addElement( attributeField.getLabel() );

        final
        TD valueColumn
            = new TD()
                  .setAlign( decodeString( 23910,
                                           -6001 ) );

        // The value cell width uses the same table string held in fullWidth.
        valueColumn.setWidth( decodeString( 23916,
                                            -22664 ) );

        final
        Input field = attributeField.getInput();
        // The id equals fieldName, so the localizedHint lookup below and any fieldLabels key refer
        // to the same input.
        field.setID(fieldName);
        field.setAlt( title );
        // The class is cssClass directly followed by a required suffix when required. With an
        // empty prefix and an optional field it is empty; because the suffix is concatenated
        // as-is, any separator must be part of the table string.
        field.setClass( cssClass + (requiredField == true ? decodeString( 23989,
                                                                           -31978 ) : "") );
        valueColumn.addElement( field );

        valueColumn.addElement( this.localizedHint( locale, fieldName ) );

        pageBuffer.append( descriptionColumn ).append( valueColumn );
    }

    /**
     * Like appendFormRowFull, except that the label cell gets its own width, the value cell spans
     * four columns, and the input class is a fixed required class set only when required, with no
     * prefix.
     */
    private final
    void appendWideFormRow( final StringBuilder pageBuffer,
                            final String        title,
                            final boolean       requiredField,
                            final String        value,
                            final String        fieldName,
                            final int           size,
                            final int           maxlen,
                            final Locale        locale )
    {
        final
        TD descriptionColumn
            = new TD()
                  .setAlign( decodeString( 23910,
                                           -6001 ) );

        descriptionColumn.setWidth( decodeString( 23983,
                                                  -1462 ) );

        if ( requiredField == true )
        {
            descriptionColumn.addElement( "" );
        }

        final
        com.lorlator.view.widget.AttributeWidget attributeField
            = HtmlUtil.textField( fieldName,
                                   value,
                                   maxlen,
                                   size,
                                   title );

        descriptionColumn.addElement( attributeField.getLabel() );

        final
        TD valueColumn
            = new TD()
                  .setAlign( decodeString( 23910,
                                           -6001 ) );

        // The value cell spans four columns instead of one, so this row holds a single wide input.
        valueColumn.setColSpan( 4 );
        valueColumn.setWidth( decodeString( 23916,
                                            -22664 ) );

        final
        Input field = attributeField.getInput();
        field.setID(fieldName);
        field.setAlt( title );

        if ( requiredField == true )
        {
            field.setClass( decodeString( 23893,
                                          -7058 ) );
        }

        valueColumn.addElement( field );

        valueColumn.addElement( this.localizedHint( locale, fieldName ) );

        pageBuffer.append( descriptionColumn ).append( valueColumn );
    }

    /**
     * Draws the employment section: company, employee number, job title, department, manager name
     * and email, supervisor name and email, and hire date, each gated by its policy flag; only the
     * hire date uses a date field.
     */
    private final
    void appendDateRows( final StringBuilder                            pageBuffer,
                         final com.lorlator.util.CalendarFactory        calendarFactory,
                         final TimeZone                         timeZone,
                         final Locale                           locale )
    {
        // The heading appears when any of seven fields is visible; the supervisor fields are not
        // part of this test.
        if ( this.visibilityRules.showCompany() == true
                 || this.visibilityRules.showEmployeeNumber() == true
                 || this.visibilityRules.showJobTitle() == true
                 || this.visibilityRules.showDepartment() == true
                 || this.visibilityRules.showManagerName() == true
                 || this.visibilityRules.showManagerEmail() == true
                 || this.visibilityRules.showHireDate() == true )
        {
            pageBuffer.append( decodeString( 24050,
                                             6984 ) ).append( decodeString( 23900,
                                                                            -32514 ) ).append( decodeString( 23890,
                                                                                                             -16019 ) ).append( this.messages.getString( decodeString( 24039,
                                                                                                                                                                       1294 ) ) ).append( decodeString( 24056,
                                                                                                                                                                                                        -8817 ) );
        }

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        if ( this.visibilityRules.showCompany() == true )
        {
            // Company is read from the address object rather than directly from userData, so
            // getAddress() must be non-null whenever showCompany is true.
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 24052,
                                                                  18692 ) ),
                           this.visibilityRules.requireCompany(),
                           this.userData.getAddress().getCompany(),
                           decodeString( 23966,
                                         -15153 ),
                           30,
                           50,
                           locale );

            pageBuffer.append( spacerCell() );
        }

        if ( this.visibilityRules.showEmployeeNumber() == true )
        {
            // Employee number is limited to size and max length 15.
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 23891,
                                                                  -10902 ) ),
                           this.visibilityRules.requireEmployeeNumber(),
                           this.userData.getEmployeeNumber(),
                           decodeString( 23872,
                                         20107 ),
                           15,
                           15,
                           locale );
        }

        pageBuffer.append( decodeString( 23973,
                                         -31164 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        if ( this.visibilityRules.showJobTitle() == true )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 23939,
                                                                  17637 ) ),
                           this.visibilityRules.requireJobTitle(),
                           this.userData.getJobTitle(),
                           decodeString( 23964,
                                         26089 ),
                           30,
                           50,
                           locale );

            pageBuffer.append( spacerCell() );
        }

        if ( this.visibilityRules.showDepartment() == true )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 24051,
                                                                  31028 ) ),
                           this.visibilityRules.requireDepartment(),
                           this.userData.getDepartment(),
                           decodeString( 23926,
                                         -21361 ),
                           30,
                           85,
                           locale );
        }

        pageBuffer.append( decodeString( 23888,
                                         -7871 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        if ( this.visibilityRules.showManagerName() == true )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 24041,
                                                                  -4499 ) ),
                           this.visibilityRules.requireManagerName(),
                           this.userData.getManagerName(),
                           decodeString( 23950,
                                         -6935 ),
                           30,
                           85,
                           locale );

            pageBuffer.append( spacerCell() );
        }

        if ( this.visibilityRules.showManagerEmail() == true )
        {
            // Manager and supervisor emails use appendFormRowDefault for the same leading class as
            // the main email field.
            appendFormRowDefault( pageBuffer,
                                  this.messages.getString( decodeString( 24033,
                                                                         15904 ) ),
                                  this.visibilityRules.requireManagerEmail(),
                                  this.userData.getManagerEmail(),
                                  decodeString( 23946,
                                                9013 ),
                                  30,
                                  85,
                                  locale );
        }

        pageBuffer.append( decodeString( 23888,
                                         -7871 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        if ( this.visibilityRules.showSupervisorName() == true )
        {
            appendFormRow( pageBuffer,
                           this.messages.getString( decodeString( 24055,
                                                                  22799 ) ),
                           this.visibilityRules.requireSupervisorName(),
                           this.userData.getSupervisorName(),
                           decodeString( 24034,
                                         -13543 ),
                           30,
                           85,
                           locale );

            pageBuffer.append( spacerCell() );
        }

        if ( this.visibilityRules.showSupervisorEmail() == true )
        {
            appendFormRowDefault( pageBuffer,
                                  this.messages.getString( decodeString( 24008,
                                                                         -24520 ) ),
                                  this.visibilityRules.requireSupervisorEmail(),
                                  this.userData.getSupervisorEmail(),
                                  decodeString( 23919,
                                                -29954 ),
                                  30,
                                  85,
                                  locale );
        }

        pageBuffer.append( decodeString( 23888,
                                         -7871 ) );

        pageBuffer.append( decodeString( 24018,
                                         -17964 ) );

        // The hire date label is drawn by hand, like the birth date label, because its input comes
        // from buildDateField.
        if ( this.visibilityRules.showHireDate() == true )
        {
            pageBuffer.append( decodeString( 23898,
                                             5854 ) );

            if ( this.visibilityRules.requireHireDate() == true )
            {
                pageBuffer.append( "" );
            }

            pageBuffer.append( decodeString( 24000,
                                             5067 ) );

            pageBuffer.append( this.messages.getString( decodeString( 24012,
                                                                      -13041 ) ) ).append( decodeString( 23895,
                                                                                                         -22526 ) ).append( decodeString( 24058,
                                                                                                                                          -31286 ) );

            pageBuffer.append( decodeString( 23897,
                                             22553 ) );

            // The hire date passes userData.getHireDate() directly as a Timestamp, while the birth
            // date is converted through EKPDate; requireHireDate controls the withToggle suffix.
            pageBuffer.append( buildDateField( this.messages,
                                                     decodeString( 23915,
                                                                   -20366 ),
                                                     decodeString( 23965,
                                                                   -5095 ),
                                                     this.formId,
                                                     12,
                                                     true,
                                                     this.userData.getHireDate(),
                                                     true,
                                                     calendarFactory,
                                                     true,
                                                     false,
                                                     null,
                                                     null,
                                                     null,
                                                     decodeString( 23889,
                                                                   -16990 ),
                                                     timeZone,
                                                     this.visibilityRules.requireHireDate() ) );

            pageBuffer.append( this.localizedHint( locale,
                                                   decodeString( 23965,
                                                                 -5095 ) ) );

            pageBuffer.append( decodeString( 24058,
                                             -31286 ) );

            // A spacer always follows the hire date cell.
            pageBuffer.append( spacerCell() );
        }
    }

    /**
     * Draws the organization levels: a heading and optional hint when any level is visible, then a
     * label cell and a value cell for each enabled index. The value cell holds a select built from
     * rows.get(i) and/or a text input. Index 4 stands for level 8, so ids and labels use 1, 2, 3,
     * 4 and 8. When FlowFlags.current() returns null, only index 0 is visited, the level cases
     * fall through, and only the first option entry is written.
     */
    private
    final
    void appendOrganizationRows( final StringBuilder            pageBuffer,
                                 final com.lorlator.config.context.ContextSettings   links,
                                 final Locale               locale )
    {

        // Read again here rather than passed in; formatBody calls this method only when flags are
        // null or the context is not customized.
        String[] flowFlags = FlowFlags.current();
        // Levels 1 to 4 always count toward the heading, while level 8 counts only in embedded
        // contexts.
        if ( (this.visibilityRules.showOrgLevel1() == true) ||
                    (this.visibilityRules.showOrgLevel2() == true) ||
                    (this.visibilityRules.showOrgLevel3() == true) ||
                    (this.visibilityRules.showOrgLevel4() == true) ||
                    (links.getFeatures().isEmbedded() == true &&
                         this.visibilityRules.showOrgLevel8() == true) )
        {
            pageBuffer.append( decodeString( 24050,
                                             6984 ) ).append( decodeString( 23900,
                                                                            -32514 ) ).append( decodeString( 23890,
                                                                                                             -16019 ) ).append( this.messages.getString( decodeString( 24021,
                                                                                                                                                                       -8662 ) ) ).append( decodeString( 24056,
                                                                                                                                                                                                         -8817 ) );

            // The hint is shown only when the bundle returns non-blank text that differs from the
            // key itself, so a lookup that returns the key string unchanged counts as absent.
            final
            String hintText
                = this.messages.getString( decodeString( 24025,
                                                          -27279 ) );

            if ( (Validate.isBlank( hintText ) == false)
                     && ( hintText.equals( decodeString( 24025,
                                                          -27279 ) ) == false) )
            {
                pageBuffer.append( decodeString( 23951,
                                                 29686 ) ).append( new Em( hintText ) ).append( decodeString( 24056,
                                                                                                              -8817 ) );
            }
        }

        // visibleRows counts drawn levels, not indexes, so the row layout alternates over visible
        // levels only. Example: with level 1 hidden and levels 2 and 3 shown, index 1 sees 0
        // (even) and index 2 sees 1 (odd).
        int visibleRows
            = 0;

        for ( int i = 0; i < this.rows.size(); i++ )
        {
            if ( isRowEnabled( i ) == true )
            {
                // Even positions open a new row, and with null flags they also write the spacer
                // and the value cell opening at once; odd positions write the spacer and cell
                // opening to continue the current row.
                if ( visibleRows % 2 == 0 )
                {
                    pageBuffer.append( decodeString( 23877,
                                                     -25604 ) ).append( decodeString( 23983,
                                                                                      -1462 ) ).append( decodeString( 23890,
                                                                                                                      -16019 ) );
                    if(flowFlags == null){
                    pageBuffer.append( spacerCell() );

                    pageBuffer.append( decodeString( 23941,
                                                     -9427 ) ).append( decodeString( 23983,
                                                                                     -1462 ) ).append( decodeString( 23890,
                                                                                                                     -16019 ) );

                }}
                else
                {
                    pageBuffer.append( spacerCell() );

                    pageBuffer.append( decodeString( 23941,
                                                     -9427 ) ).append( decodeString( 23983,
                                                                                     -1462 ) ).append( decodeString( 23890,
                                                                                                                     -16019 ) );
                }

                // Label suffix rule: index i gives i+1, except index 4, which gives 8; for example
                // i = 2 yields 3 and i = 4 yields 8.
                pageBuffer.append( decodeString( 24043,
                                                 -23920 ) + ((i == 4) ? 8 : i + 1) ).append( decodeString( 23890,
                                                                                                           -16019 ) );

                // type keeps the localized level name for the select's opening and the text
                // input's alt text; it stays null only for an index outside 0 to 4, which
                // isRowEnabled already excludes.
                String type = null;

                // Set for required levels so that a fixed fragment is added to the select's
                // opening tag below.
                boolean hasImg = false;

                switch ( i )
                {
                    case 0:
                        if ( this.visibilityRules.requireOrgLevel1() == true )
                        {
                            pageBuffer.append( "" );
                            hasImg = true;
                        }

                        // OrganizationLevelNames.label is called twice with the same arguments,
                        // once to keep the name and once to print it; codes 101 to 104 and 108 go
                        // with indexes 0 to 4.
                        type = com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                            101 );

                        pageBuffer.append( com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                                        101 ) );

                        break;

                    case 1:
                        if ( this.visibilityRules.requireOrgLevel2() == true )
                        {
                            pageBuffer.append( "" );
                            hasImg = true;
                        }

                        type = com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                            102 );

                        pageBuffer.append( com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                                        102 ) );

                        break;

                    case 2:
                        if ( this.visibilityRules.requireOrgLevel3() == true )
                        {
                            pageBuffer.append( "" );
                            hasImg = true;
                        }

                        type = com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                            103 );

                        pageBuffer.append( com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                                        103 ) );

                        break;

                    case 3:
                        if ( this.visibilityRules.requireOrgLevel4() == true )
                        {
                            pageBuffer.append( "" );
                            hasImg = true;
                        }

                        type = com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                            104 );

                        pageBuffer.append( com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                                        104 ) );

                        break;

                    case 4:
                        if ( this.visibilityRules.requireOrgLevel8() == true )
                        {
                            pageBuffer.append( "" );
                            hasImg = true;
                        }

                        type = com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                            108 );

                        pageBuffer.append( com.lorlator.appl.organization.OrganizationLevelNames.label( this.messages.getLocale(),
                                                                                                        108 ) );

                        break;
                }

                pageBuffer.append( decodeString( 23895,
                                                 -22526 ) );

                pageBuffer.append( decodeString( 23948,
                                                 5100 ) ).append( decodeString( 23916,
                                                                                -22664 ) ).append( decodeString( 23890,
                                                                                                                 -16019 ) );

                // Defaults to true and is then set from the context's drop-down switch for the
                // level; true draws a select, false draws only the text input.
                boolean rowIsEnabled
                    = true;
                String  selectedValue
                    = "";

                // without flags each case falls through to the next level
                switch ( i )
                {
                    // With flags set, each case breaks after its own level. Without flags,
                    // fall-through leaves rowIsEnabled and selectedValue at the level 8 values
                    // whatever case it entered, and since only i = 0 is visited then, the drawn
                    // row uses level 8 data.
                    case 0:
                        rowIsEnabled
                            = this.userProfile.orgLevel1DropDown.isEnabled();

                        selectedValue
                            = this.userData.getOrgLevelValue( 1 );
                        if(flowFlags != null)
                        break;

                    case 1:
                        rowIsEnabled
                            = this.userProfile.orgLevel2DropDown.isEnabled();

                        selectedValue
                            = this.userData.getOrgLevelValue( 2 );
                        if(flowFlags != null)
                        break;

                    case 2:
                        rowIsEnabled
                            = this.userProfile.orgLevel3DropDown.isEnabled();

                        selectedValue
                            = this.userData.getOrgLevelValue( 3 );
                        if(flowFlags != null)
                        break;

                    case 3:
                        rowIsEnabled
                            = this.userProfile.orgLevel4DropDown.isEnabled();

                        selectedValue
                            = this.userData.getOrgLevelValue( 4 );
                        if(flowFlags != null)
                        break;

                    case 4:
                        rowIsEnabled
                            = this.userProfile.orgLevel8DropDown.isEnabled();

                        selectedValue
                            = this.userData.getOrgLevelValue( 8 );
                    break;
                }

                // Same suffix rule as the label cell: i+1, or 8 for index 4, so the select, the
                // text input and the hint share one id.
                final
                String fieldId
                    = decodeString( 23934,
                                    4119 ) + ((i == 4) ? 8 : i + 1);

                // Enabled levels get a select whose name and id are fieldId; the level name and
                // the required fragment are written into its opening when present.
                if ( rowIsEnabled == true )
                {
                    pageBuffer.append( decodeString( 23943,
                                                     -5560 ) ).append( fieldId ).append( decodeString( 23920,
                                                                                                       17370 ) ).append( fieldId ).append( " " );

                    if ( type != null )
                    {
                        pageBuffer.append( decodeString( 23874,
                                                         -30207 ) ).append( type ).append( "" );
                    }

                    if ( hasImg == true )
                    {
                        pageBuffer.append( decodeString( 24005,
                                                         15961 ) );
                    }

                    pageBuffer.append( "" );

                    // Options are written in the map's own iteration order; the selected option is
                    // found by key comparison, not by position.
                    final
                    Map<String, String> optionValues
                        = this.rows.get( i );

                    for ( final
                    Map.Entry<String, String> entry
                        : optionValues.entrySet() )
                    {
                        final
                        String key
                            = entry.getKey();

                        final
                        String value
                            = entry.getValue();

                        boolean optionWritten = false;

                        // A null selectedValue selects the entry with an empty key. With flags
                        // set, that entry is marked written and the next block skips it; without
                        // flags, the else branch below writes it again as a plain option.
                        if ((selectedValue == null) && key.equals( "" ) )
                        {
                            pageBuffer.append( decodeString( 23976,
                                                             -17407 ) ).append( key ).append( decodeString( 23967,
                                                                                                            -25171 ) ).append( value );
                            optionWritten = flowFlags != null;
                        }

                        if ( optionWritten == false )
                        {
                            // A key equal to selectedValue is written with the selected-style
                            // fragment, and without flags a plain copy follows it.
                            if ( key.equals( selectedValue ) )
                            {
                                pageBuffer.append( decodeString( 23976,
                                                                 -17407 ) ).append( key ).append( decodeString( 23967,
                                                                                                                -25171 ) ).append( value );

                                if ( flowFlags == null )
                                {
                                    pageBuffer.append( decodeString( 23976,
                                                                     -17407 ) ).append( key ).append( decodeString( 23890,
                                                                                                                    -16019 ) ).append( value );
                                }
                            }
                            else
                            {
                                pageBuffer.append( decodeString( 23976,
                                                                 -17407 ) ).append( key ).append( decodeString( 23890,
                                                                                                                -16019 ) ).append( value );
                            }
                        }

                        // Without flags only the first map entry is processed, whichever branch it
                        // took.
                        if ( flowFlags == null )
                        {
                            break;
                        }
                    }
                    // Closes the select opened above; disabled levels skip both the opening and
                    // this close.
                    pageBuffer.append( decodeString( 24019,
                                                     -14053 ) );
                }

                // A text input is added when the drop-down is disabled, and also after the select
                // whenever flags are null. It carries the selected value, max length 1000, the
                // level name as alt text, and the same id as fieldId.
                if ( rowIsEnabled == false || flowFlags == null )
                {
                    final
                    Input tooltipInput = HtmlUtil.plainTextField( fieldId,
                                                                  selectedValue,
                                                                  "" ).getInput();
                    tooltipInput.setMaxlength( 1000 ).setAlt( (type == null)
                                                                ? ""
                                                                : type ).setID( decodeString( 23934,
                                                                                              4119 ) + ((i == 4) ? 8 : i + 1) );

                    pageBuffer.append( tooltipInput );
                }

                pageBuffer.append( this.localizedHint( locale, fieldId ) );

                // Even positions close the first cell and, without flags, the row as well; odd
                // positions close the row. With flags set, an even row stays open for the next
                // visible level.
                if ( visibleRows % 2 == 0 )
                {
                    pageBuffer.append( decodeString( 23975,
                                                     6470 ) );
                    if(flowFlags == null)
                    pageBuffer.append( decodeString( 24056,
                                                     -8817 ) );
                }

                else
                {
                    pageBuffer.append( decodeString( 24056,
                                                     -8817 ) );
                }

                // Incremented only for drawn levels, so hidden levels do not shift the even and
                // odd layout.
                visibleRows++;
            }

            // Without flags the loop stops after index 0, whether or not that level was drawn.
            if(flowFlags == null) break;

        }
    }

    /**
     * Maps indexes 0 to 3 to organization levels 1 to 4 and index 4 to level 8; any other index
     * counts as hidden, so option maps past the fifth are never drawn.
     */
    private final
    boolean isRowEnabled( final int i )
    {
        switch ( i )
        {
            case 0:
                return this.visibilityRules.showOrgLevel1();

            case 1:
                return this.visibilityRules.showOrgLevel2();

            case 2:
                return this.visibilityRules.showOrgLevel3();

            case 3:
                return this.visibilityRules.showOrgLevel4();

            case 4:
                return this.visibilityRules.showOrgLevel8();

            default:
                return false;
        }
    }

    /**
     * Creates a new empty TD with a fixed width on every call; callers append its string form
     * between cells.
     */
    private
    static
    final
    TD spacerCell()
    {
        return new TD().setWidth( decodeString( 24002,
                                                -31100 ) );
    }

    /**
     * Builds a date input through FieldDefaults: it sets max length, timestamp, parse flag,
     * trigger id, image title and image URL, then builds with the calendar factory, the bundle
     * locale, the time and text-entry flags, and a final suffix argument.
     */
    private
    static
    Element buildDateField( final ResourceBundle                    messages,
                                   final String                            title,
                                   final String                            fieldName,
                                   final String                            defaultValue,
                                   final int                               maxlen,
                                   final boolean                           calendarPopup,
                                   final Timestamp                         timestamp,
                                   final boolean                           parseValue,
                                   final com.lorlator.util.CalendarFactory       calendarFactory,
                                   final boolean                           timeField,
                                   final boolean                           allowTextEntry,
                                   final String                            textFieldSymbol,
                                   final String                            triggerId,
                                   final String                            imageTitle,
                                   final String                            imageUrl,
                                   final TimeZone                          timeZone,
                                   final boolean                           withToggle )
    {
        // FieldDefaults is keyed by fieldName, the same string callers use for the hint lookup
        // after this field.
        final
        com.lorlator.util.FieldDefaults defaults
            = new com.lorlator.util.FieldDefaults( fieldName );

        defaults.setMaxLength( maxlen );
        defaults.setTimestamp( timestamp );
        defaults.setParseValue( parseValue );

        defaults.setTriggerId( triggerId );

        defaults.setImageTitle( imageTitle );

        defaults.setImageUrl( imageUrl );

        // withToggle picks a fixed table string or an empty string as the last build argument;
        // both callers pass the policy's required flag for that date.
        return (defaults.build( calendarFactory,
                                messages.getLocale(),
                                timeField,
                                allowTextEntry,
                                withToggle == true ?
                                    decodeString( 23929,
                                                    6173 )
                                    : "" ));
    }

    /**
     * Identifies this page to the base page as PageType.SELF_REG.
     */
    @Override
    protected com.lorlator.view.PageType getPageType()
    {
        return com.lorlator.view.PageType.SELF_REG;
    }

    /**
     * Returns the rendered hint paragraph for a field, or an empty string when fieldLabels has no
     * entry, so callers can append the result unconditionally. The ErrorMessage is localized for
     * the given locale and wrapped in a classed text paragraph.
     */
    private
    String
    localizedHint( final Locale locale,
                   final String fieldName )
    {
        if ( this.fieldLabels.containsKey( fieldName ) == false )
        {
            return "";
        }

        final
        String requiredHintText
            = this.fieldLabels.get( fieldName ).localize( locale );

        return HtmlFactory.textParagraph( requiredHintText )
                    .setClass( decodeString( 23903,
                                             -5817 ) ).toString();
    }

    /**
     * Wraps the numbered requirement list from buildRequirementMessages in a HelpTip with a
     * question icon; formatBody calls it only when password help is enabled.
     */
    private com.lorlator.view.component.tooltip.HelpTip createHelpDialog()
    {
        String dialogHtml
            = buildRequirementMessages( userProfile );

        return new com.lorlator.view.component.tooltip.HelpTip( decodeString( 23990,
                                                                               27531 ),
                                                                com.lorlator.view.component.icon.IconType.QUESTION ).withContent( dialogHtml );
    }

    private
    String buildRequirementMessages( final com.lorlator.config.context.ContextSettings profile )
    {
        // minPwLen > 0 unboxes this Integer, so the option must return a non-null value.
        final
        Integer minPwLen = profile.getMinPasswordLengthOption().getValue();

        final
        Integer maxPwLen = profile.maxPasswordLengthOption.getValue();

        final
        Integer phoneLen = profile.getMinimumLength();

        final
        Integer digitCnt = profile.digitCountOption.getValue();

        final
        Integer specialCnt = profile.specialCountOption.getValue();

        final
        List<String> messageParts
            = new ArrayList<>();

        // Incremented before each use, so the first line written gets number 1 whichever lines are
        // included.
        int counter
            = 0;

        if (minPwLen > 0)
        {
            String labelKey
                = decodeString( 24013,
                                -149 );

            messageParts.add(
                MessageFormat.format( messages.getString( labelKey ),
                                       ++counter,
                                       minPwLen ) );
        }

        String labelKey
            = decodeString( 24047,
                            11105 );

        // This line is always present and receives the counter, the minimum length, the digit
        // count and the special count as arguments {0} to {3}.
        messageParts.add(
            MessageFormat.format( messages.getString( labelKey ),
                                   ++counter,
                                   phoneLen,
                                   digitCnt,
                                   specialCnt ) );

        labelKey
            = decodeString( 23981,
                            -10037 );

        messageParts.add(
            MessageFormat.format( messages.getString( labelKey ),
                                   ++counter ) );

        labelKey
            = decodeString( 23979,
                            27451 );

        // The maximum password length goes in as {1} next to the counter.
        messageParts.add(
            MessageFormat.format( messages.getString( labelKey ),
                                   ++counter,
                                   maxPwLen ) );

        labelKey
            = decodeString( 24015,
                            15527 );

        messageParts.add(
            MessageFormat.format( messages.getString( labelKey ),
                                   ++counter ) );

        labelKey
            = decodeString( 24060,
                            -26275 );

        messageParts.add(
            MessageFormat.format( messages.getString( labelKey ),
                                   ++counter ) );

        // The separator is the rendered string of a BR element, so the lines appear one per row
        // inside the tip.
        return messageParts.stream()
                    .collect( Collectors.joining( new BR().toString() ) );
    }

    /**
     * Returns the cached table string for a key pair and builds it on first use. initialState
     * selects the slot by XOR with 0x5df5 and a 16-bit mask, so 24006 gives slot 51. The first
     * character of the stored entry selects a value from the switch, and that value is subtracted
     * from each byte of valueKey to seed two running keys, one for even positions and one for odd.
     */
    private
    static
    String decodeString( final int initialState,
                         final int valueKey )
    {
        final
        int currentState
            = (initialState ^ 0x5df5) & 0xffff;

        // Null marks a slot not yet built; after the first call the slot holds the interned
        // result, and later calls return it directly.
        if ( decodedStrings[currentState] == null )
        {
            final
            char[] strChars
                = encodedStrings[currentState].toCharArray();

            int decodeCounter
                = 0;

            // Only the low 8 bits of the first character pick the case: values 0 to 254 have their
            // own entries and 255 falls to the default.
            switch ( strChars[0] & 255 )
            {
                case 0:
                    decodeCounter = 42;
                    break;
                case 1:
                    decodeCounter = 246;
                    break;

                case 2:
                    decodeCounter = 231;
                    break;

                case 3:
                    decodeCounter = 108;
                    break;

                case 4:
                    decodeCounter = 44;
                    break;

                case 5:
                    decodeCounter = 11;
                    break;

                case 6:
                    decodeCounter = 60;
                    break;

                case 7:
                    decodeCounter = 227;
                    break;

                case 8:
                    decodeCounter = 29;
                    break;

                case 9:
                    decodeCounter = 35;
                    break;

                case 10:
                    decodeCounter = 71;
                    break;

                case 11:
                    decodeCounter = 170;
                    break;

                case 12:
                    decodeCounter = 189;
                    break;

                case 13:
                    decodeCounter = 234;
                    break;

                case 14:
                    decodeCounter = 144;
                    break;

                case 15:
                    decodeCounter = 65;
                    break;

                case 16:
                    decodeCounter = 26;
                    break;

                case 17:
                    decodeCounter = 207;
                    break;

                case 18:
                    decodeCounter = 104;
                    break;

                case 19:
                    decodeCounter = 194;
                    break;

                case 20:
                    decodeCounter = 240;
                    break;

                case 21:
                    decodeCounter = 165;
                    break;

                case 22:
                    decodeCounter = 51;
                    break;

                case 23:
                    decodeCounter = 205;
                    break;

                case 24:
                    decodeCounter = 151;
                    break;

                case 25:
                    decodeCounter = 244;
                    break;

                case 26:
                    decodeCounter = 146;
                    break;

                case 27:
                    decodeCounter = 219;
                    break;

                case 28:
                    decodeCounter = 191;
                    break;

                case 29:
                    decodeCounter = 249;
                    break;

                case 30:
                    decodeCounter = 62;
                    break;

                case 31:
                    decodeCounter = 68;
                    break;

                case 32:
                    decodeCounter = 192;
                    break;

                case 33:
                    decodeCounter = 166;
                    break;

                case 34:
                    decodeCounter = 66;
                    break;

                case 35:
                    decodeCounter = 45;
                    break;

                case 36:
                    decodeCounter = 253;
                    break;

                case 37:
                    decodeCounter = 162;
                    break;

                case 38:
                    decodeCounter = 61;
                    break;

                case 39:
                    decodeCounter = 120;
                    break;

                case 40:
                    decodeCounter = 80;
                    break;

                case 41:
                    decodeCounter = 220;
                    break;

                case 42:
                    decodeCounter = 215;
                    break;

                case 43:
                    decodeCounter = 139;
                    break;

                case 44:
                    decodeCounter = 141;
                    break;

                case 45:
                    decodeCounter = 140;
                    break;

                case 46:
                    decodeCounter = 77;
                    break;

                case 47:
                    decodeCounter = 124;
                    break;

                case 48:
                    decodeCounter = 149;
                    break;

                case 49:
                    decodeCounter = 134;
                    break;

                case 50:
                    decodeCounter = 47;
                    break;

                case 51:
                    decodeCounter = 158;
                    break;

                case 52:
                    decodeCounter = 107;
                    break;

                case 53:
                    decodeCounter = 202;
                    break;

                case 54:
                    decodeCounter = 19;
                    break;

                case 55:
                    decodeCounter = 14;
                    break;

                case 56:
                    decodeCounter = 31;
                    break;

                case 57:
                    decodeCounter = 24;
                    break;

                case 58:
                    decodeCounter = 178;
                    break;

                case 59:
                    decodeCounter = 37;
                    break;

                case 60:
                    decodeCounter = 63;
                    break;

                case 61:
                    decodeCounter = 64;
                    break;

                case 62:
                    decodeCounter = 59;
                    break;

                case 63:
                    decodeCounter = 76;
                    break;

                case 64:
                    decodeCounter = 169;
                    break;

                case 65:
                    decodeCounter = 90;
                    break;

                case 66:
                    decodeCounter = 54;
                    break;

                case 67:
                    decodeCounter = 135;
                    break;

                case 68:
                    decodeCounter = 182;
                    break;

                case 69:
                    decodeCounter = 27;
                    break;

                case 70:
                    decodeCounter = 89;
                    break;

                case 71:
                    decodeCounter = 122;
                    break;

                case 72:
                    decodeCounter = 67;
                    break;

                case 73:
                    decodeCounter = 22;
                    break;

                case 74:
                    decodeCounter = 109;
                    break;

                case 75:
                    decodeCounter = 225;
                    break;

                case 76:
                    decodeCounter = 241;
                    break;

                case 77:
                    decodeCounter = 6;
                    break;

                case 78:
                    decodeCounter = 193;
                    break;

                case 79:
                    decodeCounter = 208;
                    break;

                case 80:
                    decodeCounter = 118;
                    break;

                case 81:
                    decodeCounter = 9;
                    break;

                case 82:
                    decodeCounter = 160;
                    break;

                case 83:
                    decodeCounter = 247;
                    break;

                case 84:
                    decodeCounter = 79;
                    break;

                case 85:
                    decodeCounter = 130;
                    break;

                case 86:
                    decodeCounter = 171;
                    break;

                case 87:
                    decodeCounter = 21;
                    break;

                case 88:
                    decodeCounter = 184;
                    break;

                case 89:
                    decodeCounter = 254;
                    break;

                case 90:
                    decodeCounter = 87;
                    break;

                case 91:
                    decodeCounter = 133;
                    break;

                case 92:
                    decodeCounter = 188;
                    break;

                case 93:
                    decodeCounter = 195;
                    break;

                case 94:
                    decodeCounter = 110;
                    break;

                case 95:
                    decodeCounter = 179;
                    break;

                case 96:
                    decodeCounter = 176;
                    break;

                case 97:
                    decodeCounter = 228;
                    break;

                case 98:
                    decodeCounter = 173;
                    break;

                case 99:
                    decodeCounter = 218;
                    break;

                case 100:
                    decodeCounter = 83;
                    break;

                case 101:
                    decodeCounter = 1;
                    break;

                case 102:
                    decodeCounter = 95;
                    break;

                case 103:
                    decodeCounter = 101;
                    break;

                case 104:
                    decodeCounter = 48;
                    break;

                case 105:
                    decodeCounter = 91;
                    break;

                case 106:
                    decodeCounter = 116;
                    break;

                case 107:
                    decodeCounter = 222;
                    break;

                case 108:
                    decodeCounter = 221;
                    break;

                case 109:
                    decodeCounter = 114;
                    break;

                case 110:
                    decodeCounter = 50;
                    break;

                case 111:
                    decodeCounter = 212;
                    break;

                case 112:
                    decodeCounter = 78;
                    break;

                case 113:
                    decodeCounter = 197;
                    break;

                case 114:
                    decodeCounter = 7;
                    break;

                case 115:
                    decodeCounter = 94;
                    break;

                case 116:
                    decodeCounter = 72;
                    break;

                case 117:
                    decodeCounter = 58;
                    break;

                case 118:
                    decodeCounter = 49;
                    break;

                case 119:
                    decodeCounter = 36;
                    break;

                case 120:
                    decodeCounter = 251;
                    break;

                case 121:
                    decodeCounter = 18;
                    break;

                case 122:
                    decodeCounter = 147;
                    break;

                case 123:
                    decodeCounter = 150;
                    break;

                case 124:
                    decodeCounter = 32;
                    break;

                case 125:
                    decodeCounter = 198;
                    break;

                case 126:
                    decodeCounter = 84;
                    break;

                case 127:
                    decodeCounter = 242;
                    break;

                case 128:
                    decodeCounter = 4;
                    break;

                case 129:
                    decodeCounter = 145;
                    break;

                case 130:
                    decodeCounter = 123;
                    break;

                case 131:
                    decodeCounter = 15;
                    break;

                case 132:
                    decodeCounter = 250;
                    break;

                case 133:
                    decodeCounter = 181;
                    break;

                case 134:
                    decodeCounter = 92;
                    break;

                case 135:
                    decodeCounter = 113;
                    break;

                case 136:
                    decodeCounter = 74;
                    break;

                case 137:
                    decodeCounter = 17;
                    break;

                case 138:
                    decodeCounter = 126;
                    break;

                case 139:
                    decodeCounter = 211;
                    break;

                case 140:
                    decodeCounter = 46;
                    break;

                case 141:
                    decodeCounter = 73;
                    break;

                case 142:
                    decodeCounter = 255;
                    break;

                case 143:
                    decodeCounter = 119;
                    break;

                case 144:
                    decodeCounter = 223;
                    break;

                case 145:
                    decodeCounter = 230;
                    break;

                case 146:
                    decodeCounter = 154;
                    break;

                case 147:
                    decodeCounter = 204;
                    break;

                case 148:
                    decodeCounter = 2;
                    break;

                case 149:
                    decodeCounter = 53;
                    break;

                case 150:
                    decodeCounter = 143;
                    break;

                case 151:
                    decodeCounter = 8;
                    break;

                case 152:
                    decodeCounter = 213;
                    break;

                case 153:
                    decodeCounter = 40;
                    break;

                case 154:
                    decodeCounter = 196;
                    break;

                case 155:
                    decodeCounter = 161;
                    break;

                case 156:
                    decodeCounter = 232;
                    break;

                case 157:
                    decodeCounter = 236;
                    break;

                case 158:
                    decodeCounter = 177;
                    break;

                case 159:
                    decodeCounter = 99;
                    break;

                case 160:
                    decodeCounter = 131;
                    break;

                case 161:
                    decodeCounter = 69;
                    break;

                case 162:
                    decodeCounter = 33;
                    break;

                case 163:
                    decodeCounter = 85;
                    break;

                case 164:
                    decodeCounter = 23;
                    break;

                case 165:
                    decodeCounter = 172;
                    break;

                case 166:
                    decodeCounter = 167;
                    break;

                case 167:
                    decodeCounter = 55;
                    break;

                case 168:
                    decodeCounter = 235;
                    break;

                case 169:
                    decodeCounter = 106;
                    break;

                case 170:
                    decodeCounter = 229;
                    break;

                case 171:
                    decodeCounter = 121;
                    break;

                case 172:
                    decodeCounter = 132;
                    break;

                case 173:
                    decodeCounter = 41;
                    break;

                case 174:
                    decodeCounter = 100;
                    break;

                case 175:
                    decodeCounter = 30;
                    break;

                case 176:
                    decodeCounter = 43;
                    break;

                case 177:
                    decodeCounter = 105;
                    break;

                case 178:
                    decodeCounter = 168;
                    break;

                case 179:
                    decodeCounter = 248;
                    break;

                case 180:
                    decodeCounter = 115;
                    break;

                case 181:
                    decodeCounter = 39;
                    break;

                case 182:
                    decodeCounter = 201;
                    break;

                case 183:
                    decodeCounter = 180;
                    break;

                case 184:
                    decodeCounter = 252;
                    break;

                case 185:
                    decodeCounter = 237;
                    break;

                case 186:
                    decodeCounter = 199;
                    break;

                case 187:
                    decodeCounter = 129;
                    break;

                case 188:
                    decodeCounter = 117;
                    break;

                case 189:
                    decodeCounter = 233;
                    break;

                case 190:
                    decodeCounter = 159;
                    break;

                case 191:
                    decodeCounter = 142;
                    break;

                case 192:
                    decodeCounter = 243;
                    break;

                case 193:
                    decodeCounter = 217;
                    break;

                case 194:
                    decodeCounter = 214;
                    break;

                case 195:
                    decodeCounter = 137;
                    break;

                case 196:
                    decodeCounter = 239;
                    break;

                case 197:
                    decodeCounter = 186;
                    break;

                case 198:
                    decodeCounter = 209;
                    break;

                case 199:
                    decodeCounter = 148;
                    break;

                case 200:
                    decodeCounter = 3;
                    break;

                case 201:
                    decodeCounter = 81;
                    break;

                case 202:
                    decodeCounter = 70;
                    break;

                case 203:
                    decodeCounter = 10;
                    break;

                case 204:
                    decodeCounter = 164;
                    break;

                case 205:
                    decodeCounter = 97;
                    break;

                case 206:
                    decodeCounter = 16;
                    break;

                case 207:
                    decodeCounter = 88;
                    break;

                case 208:
                    decodeCounter = 96;
                    break;

                case 209:
                    decodeCounter = 203;
                    break;

                case 210:
                    decodeCounter = 127;
                    break;

                case 211:
                    decodeCounter = 56;
                    break;

                case 212:
                    decodeCounter = 128;
                    break;

                case 213:
                    decodeCounter = 111;
                    break;

                case 214:
                    decodeCounter = 245;
                    break;

                case 215:
                    decodeCounter = 93;
                    break;

                case 216:
                    decodeCounter = 200;
                    break;

                case 217:
                    decodeCounter = 125;
                    break;

                case 218:
                    decodeCounter = 156;
                    break;

                case 219:
                    decodeCounter = 138;
                    break;

                case 220:
                    decodeCounter = 175;
                    break;

                case 221:
                    decodeCounter = 57;
                    break;

                case 222:
                    decodeCounter = 86;
                    break;

                case 223:
                    decodeCounter = 224;
                    break;

                case 224:
                    decodeCounter = 0;
                    break;

                case 225:
                    decodeCounter = 13;
                    break;

                case 226:
                    decodeCounter = 103;
                    break;

                case 227:
                    decodeCounter = 20;
                    break;

                case 228:
                    decodeCounter = 152;
                    break;

                case 229:
                    decodeCounter = 38;
                    break;

                case 230:
                    decodeCounter = 12;
                    break;

                case 231:
                    decodeCounter = 163;
                    break;

                case 232:
                    decodeCounter = 34;
                    break;

                case 233:
                    decodeCounter = 226;
                    break;

                case 234:
                    decodeCounter = 112;
                    break;

                case 235:
                    decodeCounter = 75;
                    break;

                case 236:
                    decodeCounter = 185;
                    break;

                case 237:
                    decodeCounter = 52;
                    break;

                case 238:
                    decodeCounter = 157;
                    break;

                case 239:
                    decodeCounter = 190;
                    break;

                case 240:
                    decodeCounter = 155;
                    break;

                case 241:
                    decodeCounter = 183;
                    break;

                case 242:
                    decodeCounter = 28;
                    break;

                case 243:
                    decodeCounter = 25;
                    break;

                case 244:
                    decodeCounter = 206;
                    break;

                case 245:
                    decodeCounter = 82;
                    break;

                case 246:
                    decodeCounter = 238;
                    break;

                case 247:
                    decodeCounter = 5;
                    break;

                case 248:
                    decodeCounter = 174;
                    break;

                case 249:
                    decodeCounter = 187;
                    break;

                case 250:
                    decodeCounter = 102;
                    break;

                case 251:
                    decodeCounter = 210;
                    break;

                case 252:
                    decodeCounter = 216;
                    break;

                case 253:
                    decodeCounter = 98;
                    break;

                case 254:
                    decodeCounter = 153;
                    break;

                default:
                    decodeCounter = 136;
                    break;
            }

            // Example: valueKey 12443 is 0x309B, so its low byte is 155 before the subtraction; a
            // negative difference wraps by adding 256.
            int    k1
            = (valueKey & 255) - decodeCounter;

        if ( k1 < 0 )
        {
            k1 += 256;
        }

        // valueKey is masked to 16 bits before the shift, so a negative key such as -31160 is
        // treated as 34376 (0x8648), whose high byte is 134.
        int    k2
            = ((valueKey & '\uffff') >>> 8) - decodeCounter;

        if ( k2 < 0 )
        {
            k2 += 256;
        }

            // Even indexes use k1 and odd indexes use k2, so each position depends on the earlier
            // characters of the same parity.
            for ( int j = 0; j < strChars.length; ++j )
            {
                if ( j % 2 == 0 )
                {
                    strChars[j] = (char)(strChars[j] ^ k1);

                    // The key rotates right by three within 8 bits and then mixes in the produced
                    // character; for example, a key of 1 rotates to 32 before the XOR.
                    k1 = ((k1 >>> 3) | (k1 << 5)) ^ strChars[j];
                    k1 &= 255;
                }

                else
                {
                    strChars[j] = (char)(strChars[j] ^ k2);

                    k2 = ((k2 >>> 3) | (k2 << 5)) ^ strChars[j];
                    k2 &= 255;
                }
            }

            // Interning makes repeated lookups of one slot return the same String instance.
            decodedStrings[currentState] = new String( strChars ).intern();
        }

        return decodedStrings[currentState];
    }

    /**
     * Filled once by the static initializer; decodeString reads an entry by the slot it computes
     * from initialState.
     */
    private
    static
    final
    String[]
        encodedStrings;

    /**
     * Lazy cache with the same length as encodedStrings, filled one slot at a time by
     * decodeString.
     */
    private
    static
    final
    String[]
        decodedStrings;

    /**
     * Splits the data strings into entries and unmasks each one into encodedStrings. This block
     * must finish before decodeString runs, which is why generatorKey and fullWidth are assigned
     * at its end.
     */
    static
    {
        final
        String[] strings
            = new String[188];

        int stringCount
            = 0;

        String  encodedStringData = "";
        int     dataLen           = encodedStringData.length();
        // The first entry of the first section is 23 characters long; each later length is read
        // from the character that follows the previous entry.
        int     partLen           = 23;
        // Starts at -1 because the loop increments idx before reading; after each entry the same
        // increment skips past the length character.
        int     idx               = -1;
        int     sectionKey        = 98;
        boolean lastSection       = false;

        // Runs once per entry and ends only after the second section's data has been consumed.
        while ( true )
        {
            ++idx;

            final
            char[] strChars
                = encodedStringData.substring( idx,
                                               idx + partLen ).toCharArray();

            int j = 0;

            // each character is masked with the section key and a seven-step pattern
            do
            {
                final int mask;

                // The mask cycles through seven values by position, so position 8 uses the same
                // mask as position 1.
                switch ( j % 7 )
                {
                    case 0:
                        mask = 172;
                        break;

                    case 1:
                        mask = 35;
                        break;

                    case 2:
                        mask = 73;
                        break;

                    case 3:
                        mask = 137;
                        break;

                    case 4:
                        mask = 90;
                        break;

                    case 5:
                        mask = 151;
                        break;

                    default:
                        mask = 202;
                        break;
                }

                // Each character is XORed with sectionKey ^ mask; applying the same step twice
                // would restore the original character.
                strChars[j] = (char)(strChars[j] ^ (sectionKey ^ mask));
                ++j;
            }
            while ( j < strChars.length );

            // stringCount fills the 188-slot array in order, so an entry's slot is its position
            // across both sections.
            strings[stringCount++] = new String( strChars ).intern();

            idx += partLen;

            // When idx is still inside the data, the character at idx gives the next entry's
            // length, and the loop continues within the same section.
            if ( idx < dataLen )
            {
                // the character after each entry holds the length of the next one
                partLen = encodedStringData.charAt( idx );
                continue;
            }

            // After the first section is used up, the state is reset for the second section with
            // start length 29 and key 244; lastSection then stops the loop once that section is
            // consumed.
            if ( lastSection == true )
            {
                break;
            }

            encodedStringData = "";
            dataLen           = encodedStringData.length();
            partLen           = 29;
            idx               = -1;
            sectionKey        = 244;
            lastSection       = true;
        }

        encodedStrings = strings;
        // Same length as the strings array, so every slot decodeString computes within range has a
        // cache cell.
        decodedStrings = new String[188];

        // Assigned after both arrays exist, because decodeString reads encodedStrings and writes
        // decodedStrings.
        generatorKey = decodeString( 24004,
                                     -30639 );
        fullWidth    = decodeString( 23916,
                                     -22664 );
    }

}
