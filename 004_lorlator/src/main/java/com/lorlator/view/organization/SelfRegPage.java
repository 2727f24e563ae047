/*
 * Renders a registration form, in a user or organization-admin variant, as HTML into the page
 * buffer of a ViewContext. The constructor keeps the settings, the user's current values, the
 * option rows for each organization level and per-field messages. formatMainContent then writes
 * the banner, the (empty) heading and the body in a fixed order. formatBody writes hidden inputs,
 * the account fields (for non-admins only) and the name and contact fields, then calls
 * formatOptionalFields, formatAdditionalFields and formatOrganizationFields, and finishes with the
 * submit button. Each field's show and require flags come from the AccessPolicy and its labels
 * from the MessageBundle, while every literal fragment, key and class name comes from decode,
 * which lazily unpacks the string table built by the static initializer.
 */
package com.lorlator.view.organization;

import com.lorlator.util.EKPDate;
import com.lorlator.util.JQuery;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.LocaleCache;
import com.lorlator.util.SelectOptions;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.FieldDefaults;
import com.lorlator.util.FormFields;
import com.lorlator.core.FlowFlags;
import com.lorlator.html.HtmlFactory;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.PageType;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.form.InputFieldBuilder;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.tooltip.HelpTip;
import com.lorlator.custom.wizard.navigation.PageNavigation;
import com.lorlator.appl.organization.OrganizationLevelNames;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.system.UserContext;
import com.lorlator.settings.site.policy.AccessPolicy;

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

public final class SelfRegPage extends BasePage2 {
    
    /**
     * Decoded once in the static initializer. It is appended inside the opening of every
     * organization-level cell and equals the width decode gives appendWideField's label cell,
     * since both use the same arguments.
     */
    private static final String cellWidth;
    /**
     * Decoded once in the static initializer, after the string table and cache exist.
     */
    private static final String defaultWidth;
    /**
     * Encoded entries filled by the static initializer, one per chunk of packed data. decode maps
     * an id to a slot here by XOR with 0x710c.
     */
    private static final String[] stringTable;
    /**
     * Same length as stringTable. A null slot means that entry has not been decoded yet, and
     * decode fills each slot on first use.
     */
    private static final String[] stringCache;
    /**
     * Keyed by form element name (user id, password, each field's element name, each org-level
     * position). It is never null after construction, and a non-empty map also makes formatBody
     * write a notice row above the form.
     */
    private final Map<String, ErrorMessage> tooltips;
    /**
     * One option map per organization level, in order: index 0 to 3 are levels 1 to 4 and index 4
     * is level 8. Each map goes from option value to displayed text, and only indices below size()
     * are ever read.
     */
    private final List<Map<String, String>> orgRows;
    private final UserAssignment user;
    private final ContextSettings settings;
    /**
     * Taken from settings at construction time, so changes the caller later makes to settings'
     * policy reference are not seen here. It supplies every show and require flag.
     */
    private final AccessPolicy fieldSettings;
    /**
     * Passed through as the mode argument of each createDateElement call.
     */
    private final String initialStateName;
    private final String orgName;
    /**
     * Written as a hidden input only when it is not blank.
     */
    private final String writePermission;
    /**
     * When true, the page title and section text switch to the admin keys, the language select and
     * the whole user id and password block are omitted, and an extra empty hidden input is
     * written.
     */
    private final boolean isOrganizationAdmin;
    /**
     * Returned by getResourceBundle and used for every label lookup. Its locale drives tooltips,
     * option lists and organization-level names.
     */
    private final MessageBundle bundle;
    private static final int maxEntries = 5;

    public SelfRegPage(ContextSettings settings, List<Map<String, String>> orgRows, UserAssignment u,
            Map<String, ErrorMessage> orgNameRowTooltips, boolean isOrganizationAdmin, String initialStateName, MessageBundle bundle,
            String writePermission, String orgName) {
        // The parent is given two null arguments and one decoded string; all other state is set
        // below.
        super(null, null, decode(29102, 31028));
        this.orgRows = orgRows;
        this.user = u;
        // Replacing a null map here lets tooltipFor and the isEmpty check in formatBody run
        // without null checks.
        this.tooltips = orgNameRowTooltips == null ? new HashMap<String, ErrorMessage>() : orgNameRowTooltips;
        this.settings = settings;
        // settings is dereferenced here, so a null settings fails at construction rather than
        // while rendering.
        this.fieldSettings = settings.getAccessPolicy();
        this.isOrganizationAdmin = isOrganizationAdmin;
        this.initialStateName = initialStateName;
        this.bundle = bundle;
        this.writePermission = writePermission;
        this.orgName = orgName;
    }

    @Override
    protected void setupPlugins(JQuery jQuery, ViewContext pctx) {
        // The date picker serves the birth and hire date elements from createDateElement. This
        // page's plugins are registered before the parent's setupPlugins runs.
        jQuery.ui().messageBar(pctx).validation(pctx).datePicker().justAnotherTooltip();
        super.setupPlugins(jQuery, pctx);
    }

    @Override
    protected void formatHTMLHeader(ViewContext pctx) {
        // The parent header goes out first, so the resource below and any extra includes follow it
        // in the page.
        super.formatHTMLHeader(pctx);

        addHeaderResource(pctx, decode(29035, 26655));

        // The extra script include and the three HtmlBuffer blocks are written straight into the
        // page buffer, only when the UserContext singleton has the extra header switched on.
        if (UserContext.getInstance().isExtraHeaderEnabled()) {
            StringBuilder sb = pctx.getPageBuffer();
            sb.append(HtmlBuffer.scriptInclude(pctx.getDocumentRoot() + decode(29022, -6636)));
            HtmlBuffer.appendIncludes(sb);
            HtmlBuffer.appendStyles(sb);
            HtmlBuffer.appendScripts(sb);
        }
    }

    @Override
    public final void formatMainContent(ViewContext pctx) {
        // The opening, middle and closing fragments go around the banner and body in this order.
        // Moving a section call changes which fragment its output lands between.
        StringBuilder sb = pctx.getPageBuffer();
        sb.append(decode(29042, 1000));
        
        formatTopBanner(pctx);
        formatHeading(pctx);
        sb.append(decode(29108, -26728));
        formatBody(pctx);
        sb.append(decode(29117, 7102));
    }
    
    @Override
    protected final void formatTopBanner(ViewContext pctx) {
       // True when a current FlowFlags value exists, the opposite test to the one formatBody and
       // formatOrganizationFields use for their flag of the same name.
       final boolean mobileTablet = FlowFlags.current() != null;
        // On mobile clients a container div holding two classed child divs is written. If a flow
        // is also current, the method returns so the generic div below is skipped, and non-mobile
        // clients get only that generic div.
        if (pctx.getContextManager().getAppSettings().getClient().isMobile()) {
            Div temp = new Div();
            temp.setID(decode(29033, -27856));
            
            Div touchSelect = (Div) new Div().setClass(decode(29118, -3455));
            temp.addElement(touchSelect);
            Div headerSection = (Div) new Div().setClass(decode(28954, 573));
            temp.addElement(headerSection);
            pctx.getPageBuffer().append(temp);
            if (mobileTablet) {
                return;
            }
        }
        pctx.getPageBuffer().append(new Div().setClass(decode(28982, -29422)));
        
    }
    
    @Override
    protected ResourceBundle getResourceBundle(ViewContext pageContext) {
        // Pages built from this class resolve every string through the bundle handed to the
        // constructor.
        return bundle;
    }

    /**
     * Left empty on purpose in effect: the visible title is written as an H2 at the top of
     * formatBody instead.
     */
    @Override
    protected final void formatHeading(ViewContext pctx) {
    }

    @Override
    protected String getTitle(ViewContext pctx) {
        // Uses the same admin or user key choice as the H2 at the start of formatBody, so the
        // browser title and the on-page heading match.
        return this.bundle.getString(isOrganizationAdmin ? decode(28981, 24125) : decode(29089, 30246));
    }

    @Override
    protected final void formatBody(ViewContext pctx) {
        // True when there is no current FlowFlags value. It decides where the password length text
        // appears and, together with the accessible flag, whether the organization section is
        // written.
        final boolean mobileTablet = FlowFlags.current() == null;
        StringBuilder sb = pctx.getPageBuffer();
        // The base URL is written between two fixed fragments, ahead of all hidden inputs.
        final String servletName = pctx.getBaseUrl();
        final AppSettings appsettings = pctx.getContextManager().getAppSettings();
        String userLabel = this.bundle.getString(isOrganizationAdmin ? decode(28981, 24125) : decode(29089, 30246));
        sb.append(new org.apache.ecs.html.H2(userLabel));
        
        sb.append(decode(29032, 28416));
        sb.append(servletName);
        sb.append(decode(29076, 13417));
        // These two hidden inputs are always written. The value of the second is the same decoded
        // string the language select below uses as its name.
        sb.append(FormFields.hiddenInput(decode(29060, -29862), decode(29009, 10536)));
        sb.append(FormFields.hiddenInput(decode(29013, -30279), decode(28996, 6899)));
        if (!Validate.isBlank(this.orgName)) {
             sb.append(FormFields.hiddenInput(decode(28975, -18895), this.orgName));
        }
        if (!Validate.isBlank(this.writePermission)) {
            sb.append(FormFields.hiddenInput(decode(29039, -6996), this.writePermission));
        }
        if (isOrganizationAdmin) {
            // Admin pages carry one extra hidden input whose value is always the empty string.
            sb.append(FormFields.hiddenInput(decode(29090, -17376), ""));
        }
        // A null user id becomes an empty value via defaultString, and the hidden field is capped
        // at 15 characters.
        sb.append(FormFields.hiddenInput(decode(28949, 9226), StringUtils.defaultString(user.getUserId())).setMaxlength(15));
        // Any entry in the tooltip map causes this notice row, with its bundle message, before the
        // first field row.
        if (!tooltips.isEmpty()) {
            sb.append(decode(29088, -10649));
            sb.append(decode(28930, -11089));
            sb.append(decode(29001, -18806));
            sb.append(this.bundle.getString(decode(28974, 24422)));
            sb.append(decode(28994, -11396));
            sb.append(decode(28966, -29722));
            sb.append(decode(29079, -13104));
        }
        sb.append(decode(29021, -14420));
        
        sb.append(decode(29088, -10649));
        sb.append(decode(29054, 9715));
        // The section text again depends on isOrganizationAdmin, with a line break after it inside
        // the same cell.
        sb.append(this.bundle.getString(isOrganizationAdmin ? decode(28963, -27853) : decode(28976, 5722)));
        sb.append(new BR());
        sb.append(decode(28966, -29722));
        sb.append(decode(29079, -13104));
        sb.append(decode(29088, -10649));
        sb.append(decode(28943, 25573)).append(this.bundle.getString(decode(29101, -16423))).append(decode(29016, -711));
        if (!isOrganizationAdmin) {
            // The language picker appears only for non-admin users on non-mobile clients. Its
            // options come from the locale list loaded for the bundle's locale.
            if (!appsettings.getClient().isMobile()) {
            
                sb.append(decode(29027, 23782));
                Select userLanguage = ContextBundleUtil.createSelect(LocaleCache.toOptions(BundleLoader.load(bundle.getLocale())), decode(28996, 6899), decode(28999, -23803));
                userLanguage.setClass(decode(29020, -14059));
                
                sb.append(userLanguage);
                sb.append(decode(28983, 21207));
            }
        }
        // Section header row built from three fixed fragments and a bundle label.
        sb.append(decode(28937, -14324)).append(decode(29080, -3985)).append(decode(28959, -9413)).append(this.bundle.getString(decode(28945, -24387))).append(decode(28983, 21207));
        if (!isOrganizationAdmin) {
            String userName = StringUtils.defaultString(this.user.getUserId());
            // Placeholder ids are cleared so the visible field starts empty. The default id is
            // compared case-sensitively, while orgName and the fixed decoded value ignore case;
            // for example, an orgName of "sales" and a stored id of "SALES" give an empty field. A
            // null orgName matches nothing.
            if (userName.equals(this.settings.getFieldSettings().getDefaultUserId()) || userName.equalsIgnoreCase(this.orgName) || userName.equalsIgnoreCase(decode(29095, -22926))) {
                userName = "";
             }
            // Arguments are name, value, maxlength 85, size 30 and label text, the same order
            // appendFieldWithClass uses.
            final CellPair userIdElement = FormFields.textField(decode(29019, -14674), userName, 85, 30, this.bundle.getString(decode(28955, -23537)));
            sb.append(decode(29088, -10649)).append(decode(28993, -29149)).append(userIdElement.label()).append(decode(28966, -29722)).append(decode(29014, -17870));
            
            // Accessible clients get 9 and others get 1. The value is stored under the same
            // decoded attribute name that the password inputs fill with the configured password
            // length.
            int tabIndex = pctx.getContextManager().getAppSettings().getClient().isAccessible() ? 9 : 1;

            Input userIdElementInput = userIdElement.input();
            userIdElementInput.setID(decode(29019, -14674));
            userIdElementInput.setOnBlur(decode(29065, -18910));
            userIdElementInput.setAlt(this.bundle.getString(decode(29010, 14859)));
            userIdElementInput.addAttribute(decode(29005, -11369), tabIndex);
            userIdElementInput.setClass(decode(29078, -11923));
            sb.append(userIdElementInput);
            // The tooltip is written directly after the input inside the same cell, keyed by the
            // same decoded string used as the input's id.
            sb.append(tooltipFor(this.bundle.getLocale(), decode(29019, -14674)));
            sb.append(decode(28966, -29722));
            sb.append(decode(28960, 17195));
            // Summary text shown next to both password fields. With password help enabled it holds
            // a label and the help icon, and the length sentence only when mobileTablet is true.
            // Without help it always holds the length sentence. MessageFormat puts the length in
            // {0}, so a length of 8 gives "8", while large values get locale grouping, such as
            // "1,000".
            StringBuilder userPWSummary = new StringBuilder(decode(28962, 7219));
            if (this.settings.getPasswordHelpOption().isEnabled()) {
                userPWSummary.append(this.bundle.getString(decode(28950, 22140)));
                userPWSummary.append(helpIcon().generate());
                
                if (mobileTablet) {
                    userPWSummary.append(MessageFormat.format(this.bundle.getString(decode(29051, 13104)), settings.getPasswordLength()));
                    
                }
                
            } else {
                
                userPWSummary.append(MessageFormat.format(this.bundle.getString(decode(29051, 13104)), settings.getPasswordLength()));
            }
            
            // Built with an empty value so a stored password is never written back into the page.
            InputFieldBuilder builder = FormFields.passwordField(decode(28985, -20454), "", this.bundle.getString(decode(28969, 24450)));
            sb.append(decode(28936, 3729)).append(decode(28997, -8072)).append(builder.label()).append(decode(29016, -711)).append(decode(29011, 28772));
            
            final Input passwordInput = builder.input();
            passwordInput.setClass(decode(29078, -11923));
            passwordInput.setOnKeyUp(decode(29049, -26287));
            // The configured password length goes under the same attribute name the user id input
            // used for its 9 or 1.
            passwordInput.addAttribute(decode(29005, -11369), settings.getPasswordLength());
            // The three extra attributes, including the lower and upper bound values from
            // settings, are added only while password help is enabled, matching the verify field
            // below.
            if (this.settings.getPasswordHelpOption().isEnabled()) {
                passwordInput.addAttribute(decode(28979, -27957), decode(29070, -21890));
                passwordInput.addAttribute(decode(29074, -27647), this.settings.getLowerBoundOption().getValue());
                passwordInput.addAttribute(decode(28972, 13032), this.settings.getUpperBoundOption().getValue());
            }
            // Maxlength 85 and size 30 match the user id field, and the id equals the name passed
            // to passwordField, which is also the tooltip key below.
            passwordInput.setMaxlength(85).setSize(30).setAlt(this.bundle.getString(decode(28992, -27842))).setID(decode(28985, -20454));
            sb.append(passwordInput);
            
            sb.append(tooltipFor(this.bundle.getLocale(), decode(28985, -20454)));
            
            sb.append(decode(29016, -711));
            // The spacer separates the password cell from the verify cell in the same row.
            sb.append(spacerCell());
            
            // The verify field repeats the password field's setup under a second name and id, with
            // the same onKeyUp handler and bound attributes. No tooltip is written for it.
            builder = FormFields.passwordField(decode(29008, 26845), "", this.bundle.getString(decode(29113, 1276)));
            sb.append(decode(29085, -31999)).append(builder.label()).append(decode(29016, -711)).append(decode(29007, 4795));
            final Input verifyPasswordInput = builder.input();
            verifyPasswordInput.setClass(decode(29078, -11923));
            verifyPasswordInput.setOnKeyUp(decode(29049, -26287));
            verifyPasswordInput.addAttribute(decode(29005, -11369), settings.getPasswordLength());
            if (this.settings.getPasswordHelpOption().isEnabled()) {
                verifyPasswordInput.addAttribute(decode(28979, -27957), decode(29070, -21890));
                verifyPasswordInput.addAttribute(decode(29074, -27647), this.settings.getLowerBoundOption().getValue());
                verifyPasswordInput.addAttribute(decode(28972, 13032), this.settings.getUpperBoundOption().getValue());
            }
            verifyPasswordInput.setMaxlength(85).setSize(30).setAlt(this.bundle.getString(decode(29113, 1276))).setID(decode(29008, 26845));
            sb.append(verifyPasswordInput);
            sb.append(decode(29016, -711)).append(decode(29066, -29855));
            // The same summary builder is appended twice, so both cells show identical text.
            // Changing the builder after this point would not affect output already written.
            sb.append(decode(28961, 27793)).append(userPWSummary).append(decode(29016, -711)).append(spacerCell()).append(decode(29026, 25526)).append(userPWSummary).append(decode(28983, 21207));
        }
        
        sb.append(decode(29088, -10649));
        // Last and first name are always marked required (true), while the later fields follow the
        // policy flags. Size 30 and maxlength 50 go through appendField.
        appendField(sb, this.bundle.getString(decode(28948, 323)), true, this.user.getLastName(), decode(29029, 16300), 30, 50, this.bundle.getLocale());
        
        sb.append(spacerCell());
        appendField(sb, this.bundle.getString(decode(28946, -24761)), true, this.user.getFirstName(), decode(29045, 23282), 30, 50, this.bundle.getLocale());
        sb.append(decode(28960, 17195));
        sb.append(decode(29088, -10649));
        
        // Initials use size and maxlength 4. When they are hidden the spacer is skipped too, so
        // middle name moves into the first slot of the row.
        if (fieldSettings.showInitials()) {
            appendField(sb, this.bundle.getString(decode(28970, -29301)), fieldSettings.requireInitials(), this.user.getInitials(), decode(29087, 15704), 4, 4, this.bundle.getLocale());
            sb.append(spacerCell());
        }
        if (fieldSettings.showMiddleName()) {
            appendField(sb, this.bundle.getString(decode(29067, 8332)), fieldSettings.requireMiddleName(), this.user.getMiddleName(), decode(29116, 28116), 30, 50, this.bundle.getLocale());
        }
        
        sb.append(decode(28960, 17195));
        sb.append(decode(29088, -10649));
        if (fieldSettings.showGender()) {
            sb.append(decode(29098, 28238));
            if (fieldSettings.requireGender()) {
                sb.append("");
            }
            sb.append(decode(29006, 11018));
            sb.append(this.bundle.getString(decode(28947, 31382))).append(decode(28986, 17448)).append(decode(28966, -29722));
            sb.append(decode(29014, -17870));
            // getGender() must be non-null because toString() is called on it. The select gets a
            // class only when the policy requires gender, otherwise an empty class.
            sb.append(HtmlUtil.localizedSelect(this.bundle, decode(29036, -11191), this.user.getGender().toString(), false, this.bundle.getString(decode(28947, 31382))).setClass(fieldSettings.requireGender() ? decode(29053, 18495) : ""));
            
            sb.append(tooltipFor(this.bundle.getLocale(), decode(29036, -11191)));
            sb.append(decode(28966, -29722));
            sb.append(spacerCell());
        }
        
        if (fieldSettings.showBirthDate()) {
            sb.append(decode(29098, 28238));
            if (fieldSettings.requireBirthDate()) {
                sb.append("");
            }
            sb.append(decode(29103, -30374));
            sb.append(this.bundle.getString(decode(29047, -23110))).append(decode(28986, 17448)).append(decode(28966, -29722));
            sb.append(decode(29014, -17870));
            
            // The birth date is converted to a Timestamp through EKPDate before use. The final
            // requireBirthDate flag reaches createDateElement as RACUser and picks the extra
            // decoded argument for build.
            sb.append(createDateElement(this.bundle, decode(28999, -23803), decode(29012, 23661), initialStateName, 12, true,
                    EKPDate.toTimestamp(this.user.getBirthDate()), true, pctx.calendarFactory(),
                    true, false, null, null, null, decode(28939, 16462), pctx.timeZone(), fieldSettings.requireBirthDate()));
            
            sb.append(tooltipFor(this.bundle.getLocale(), decode(29012, 23661)));
            sb.append(decode(28966, -29722));
        }
        sb.append(decode(28960, 17195));
        sb.append(decode(29088, -10649));
        if (fieldSettings.showEmail()) {
            // Email goes through appendStyledField so its input carries the extra decoded class in
            // front of any required suffix.
            appendStyledField(sb, this.bundle.getString(decode(28940, -28603)), fieldSettings.requireEmail(), this.user.getEmail(), decode(29004, -31702), 30, 85, this.bundle.getLocale());
            sb.append(spacerCell());
        }
        if (fieldSettings.showPhone()) {
            appendField(sb, this.bundle.getString(decode(28968, 17504)), fieldSettings.requirePhone(), this.user.getPhone(), decode(28988, -2142), 15, 15, this.bundle.getLocale());
        }
        sb.append(decode(28960, 17195));
        sb.append(decode(29088, -10649));
        if (fieldSettings.showJobTitle()) {
            appendField(sb, this.bundle.getString(decode(28989, 16261)), fieldSettings.requireJobTitle(), this.user.getJobTitle(), decode(29028, 20607), 30, 85, this.bundle.getLocale());
        }
        sb.append(decode(28960, 17195));
        // formatOptionalFields writes to pctx.getPageBuffer(), which is the same builder as sb, so
        // its rows land exactly here in sequence.
        this.formatOptionalFields(pctx);
        // When department is shown, this call reads user.getAddress() without a null check. Unlike
        // the address rows, the department field therefore expects an address object to exist.
        formatAdditionalFields(sb, pctx.calendarFactory(), pctx.timeZone(), this.bundle.getLocale());
        
        // Collects script fragments for the submit button's onClick. The accessible branch and the
        // organization branch each add one, in that order.
        StringBuilder javascriptContainer = new StringBuilder();
        
        boolean accessible = pctx.getContextManager().getAppSettings().getClient().isAccessible();
        if (accessible) {
            // Accessible clients get page navigation prepared before the organization section is
            // decided.
            PageNavigation.prepare(pctx);
        
            javascriptContainer.append(decode(29082, -13215));
        }
        // The organization section is skipped in accessible mode unless the compact layout is active.
        if (!accessible || mobileTablet) {
            sb.append(decode(29018, 18731));
            formatOrganizationFields(sb, appsettings, this.bundle.getLocale());
            sb.append(decode(29023, 28456));
            javascriptContainer.append(decode(29037, 21115));
        }
        // The policy picks one of two bundle keys for the submit label.
        String submitAttr = (fieldSettings.useAlternateSubmitText() ? decode(28971, -5210) : decode(28938, 9300));
        sb.append(decode(28983, 21207));
        sb.append(decode(28942, -11507));
        org.apache.ecs.html.Input inputSubmit = FormFields.button(decode(28958, -25771), this.bundle.getString(submitAttr));
        // The collected fragments run before the fixed final fragment. For example, an accessible
        // client with the organization section written gets the accessibility part, then the
        // organization part, then the fixed call.
        inputSubmit.setOnClick(javascriptContainer.toString() + decode(29083, 16180));
        // The type is set after FormFields.button creates the input, so this decoded value
        // replaces whatever type the factory gave it.
        inputSubmit.setType(decode(29002, -19688));
        sb.append(inputSubmit);
        sb.append(decode(28983, 21207));
        sb.append(decode(29064, -5914));
        sb.append(decode(28957, 18276));
        sb.append(decode(29100, -22847));
    }

    private final void formatOptionalFields(ViewContext pctx) {
        // A null address ends the method before any output, so neither the address heading nor any
        // address, fax or mobile row is written.
        if (user.getAddress() == null) {
            return;
        }
        StringBuilder sb = pctx.getPageBuffer();
        // The heading appears if any of the eight listed fields is shown. Mobile is not in the
        // list, so a policy that shows only mobile gets the mobile row without this heading.
        if (fieldSettings.showAddressLine1() || fieldSettings.showAddressLine2() || fieldSettings.showCity() || fieldSettings.showCounty()
                || fieldSettings.showCountry() || fieldSettings.showPostalCode() || fieldSettings.showAddressPhone() || fieldSettings.showFax()) {
            sb.append(decode(29072, -29095)).append(decode(29080, -3985)).append(decode(28959, -9413))
                    .append(bundle.getString(decode(29055, 9425))).append(decode(29023, 28456));
        }
        
        if (fieldSettings.showAddressLine1()) {
            sb.append(decode(29088, -10649));
            appendWideField(sb, bundle.getString(decode(28953, 29680)), fieldSettings.requireAddressLine1(), user.getAddress().getLine1(), decode(29112, 3040), 30, 50,
                    bundle.getLocale());
            sb.append(spacerCell());
            sb.append(decode(29079, -13104));
        }
        
        if (fieldSettings.showAddressLine2()) {
            sb.append(decode(29088, -10649));
            appendWideField(sb, bundle.getString(decode(29091, -22391)), fieldSettings.requireAddressLine2(), user.getAddress().getLine2(), decode(29038, -18446),
                    30, 50, bundle.getLocale());
            sb.append(decode(29079, -13104));
        }
        // The city and county row fragments are written whether or not either field is shown.
        sb.append(decode(29088, -10649));
        if (fieldSettings.showCity()) {
            appendField(sb, bundle.getString(decode(29096, -9564)), fieldSettings.requireCity(),
                    user.getAddress().getCity(), decode(29119, 3448), 30, 50, bundle.getLocale());
            sb.append(spacerCell());
        }
        
        if (fieldSettings.showCounty()) {
            appendField(sb, bundle.getString(decode(29046, 31662)), fieldSettings.requireCounty(),
                    user.getAddress().getCounty(), decode(29003, -16856), 30, 50, bundle.getLocale());
        }
        sb.append(decode(29079, -13104));
        
        sb.append(decode(29088, -10649));
        if (fieldSettings.showCountry()) {
            sb.append(decode(28978, -15519));
            if (fieldSettings.requireCountry()) {
                sb.append("");
            }
            
            // The same decoded string is the element name, the id and the tooltip key. The options
            // are built from the bundle's locale with the address's state value passed to
            // SelectOptions.build.
            SelectField entityTypeSelect = new SelectField(decode(29058, -8831), bundle
                    .getString(decode(28998, -17091)), decode(29058, -8831), SelectOptions.build(
                    bundle.getLocale(), user.getAddress().getState(), bundle), bundle.getLocale());
            
            sb.append(entityTypeSelect.label()).append(decode(28931, -5693));
            org.apache.ecs.html.Select selectRegEntityType = entityTypeSelect.select();
            // This branch sets a class only when the field is required, and the class string
            // differs from the one appendFieldWithClass appends for required text fields.
            if (fieldSettings.requireCountry()) {
                selectRegEntityType.setClass(decode(28929, -626));
            }

            selectRegEntityType.setID(decode(29058, -8831));
            sb.append(selectRegEntityType);

            sb.append(tooltipFor(bundle.getLocale(), decode(29058, -8831)));
            sb.append(decode(29016, -711));
            sb.append(spacerCell());
        }
        if (fieldSettings.showPostalCode()) {
            // Postal code uses size and maxlength 10, the smallest text limits on the page after
            // initials.
            appendField(sb, bundle.getString(decode(29040, 25813)), fieldSettings.requirePostalCode(),
                    user.getAddress().getPostalCode(), decode(29084, -16946), 10, 10, bundle.getLocale());
        }
        sb.append(decode(29079, -13104));
        sb.append(decode(29088, -10649));
        
        if (fieldSettings.showAddressPhone()) {
            
            // Address phone and fax use size and maxlength 15, the same limits as the main phone
            // field.
            appendField(sb, bundle.getString(decode(29104, 31832)), fieldSettings.requireAddressPhone(),
                   user.getAddress().getPhone(), decode(29073, 27737), 15, 15, bundle.getLocale());
            sb.append(spacerCell());
        }
        if (fieldSettings.showFax()) {
            appendField(sb, bundle.getString(decode(29115, 18365)), fieldSettings.requireFax(),
                    user.getAddress().getFax(), decode(28944, -16574), 15, 15, bundle.getLocale());

        }
        sb.append(decode(29079, -13104));
        sb.append(decode(29088, -10649));
        // The mobile number also comes from the address object, so it too depends on the early
        // return for a null address.
        if (fieldSettings.showMobile()) {
            appendField(sb, bundle.getString(decode(29092, 22093)), fieldSettings.requireMobile(), user.getAddress().getMobile(), decode(29015, 13393), 15, 15, bundle.getLocale());
        }
        sb.append(decode(29079, -13104));
    }

    private final void appendField(StringBuilder sb, String labelValue, boolean required, String textFieldValue, String elementName,  int sizeValue,  int maxlengthValue, Locale locale) {
        // Plain variant: an empty class prefix, so the input's class is just the required suffix
        // or empty.
        appendFieldWithClass(sb, labelValue, required, textFieldValue, elementName, sizeValue, maxlengthValue, "", locale);
        
    }
    
    private final void appendStyledField(StringBuilder sb, String labelValue, boolean required, String textFieldValue, String elementName,  int sizeValue,  int maxlengthValue, Locale locale) {
        // Styled variant: a fixed decoded class comes before any required suffix. Email, manager
        // email and supervisor email use it.
        appendFieldWithClass(sb, labelValue, required, textFieldValue, elementName, sizeValue, maxlengthValue, decode(28991, -3388), locale);
        
    }

    private final void appendFieldWithClass(StringBuilder sb, String labelValue, boolean required, String textFieldValue, String elementName,  int sizeValue,  int maxlengthValue, String className, Locale locale) {
          
        // Writes two cells, a label cell and an input cell holding the input and its tooltip.
        // Callers add spacers and row fragments around them.
        TD labelCell = new TD().setAlign(decode(29048, -28881));
        if (required) {
            labelCell.addElement("");
        }
        // FormFields.textField receives maxlength before size, so callers' (size, maxlength) pairs
        // such as (30, 50) arrive as maxlength 50 and size 30.
        CellPair regLabelCell = FormFields.textField(elementName, textFieldValue, maxlengthValue, sizeValue, labelValue);

        labelCell.addElement(regLabelCell.label());

        TD textFieldCell = new TD().setAlign(decode(29048, -28881));
        textFieldCell.setWidth(decode(29050, -16497));
        Input typeDefaultTextField = regLabelCell.input();
        typeDefaultTextField.setID(elementName);
        typeDefaultTextField.setAlt(labelValue);
        // Prefix and suffix are concatenated with nothing between them. For example, appendField
        // with required false gives an empty class, and appendStyledField with required true gives
        // the styled class followed directly by the required suffix.
        typeDefaultTextField.setClass(className + (required ? decode(29025, -23525) : ""));
        textFieldCell.addElement(typeDefaultTextField);
        
        // The tooltip is keyed by elementName, the same string set as the input's id.
        textFieldCell.addElement(tooltipFor(locale, elementName ));
        
        sb.append(labelCell);
        sb.append(textFieldCell);
    }
    
    private final void appendWideField(StringBuilder sb, String labelValue, boolean required, String textFieldValue, String elementName, int sizeValue,  int maxlengthValue, Locale locale) {
        TD textFieldColumnLabelCell = new TD().setAlign(decode(29048, -28881));
        // The label cell gets the same decoded width as cellWidth, while the input cell below gets
        // the width used by appendFieldWithClass.
        textFieldColumnLabelCell.setWidth(decode(29086, -7777));
        if (required) {
            textFieldColumnLabelCell.addElement("");
        }
        CellPair regLabelCell = FormFields.textField(elementName, textFieldValue, maxlengthValue, sizeValue, labelValue);
        textFieldColumnLabelCell.addElement(regLabelCell.label());

        TD typeDefaultWideTextFieldCell = new TD().setAlign(decode(29048, -28881));
        // Spanning four columns lets a single address line fill the width a pair of ordinary
        // fields would take.
        typeDefaultWideTextFieldCell.setColSpan(4);
        typeDefaultWideTextFieldCell.setWidth(decode(29050, -16497));
        Input wideTextfield = regLabelCell.input();
        wideTextfield.setID(elementName);
        wideTextfield.setAlt(labelValue);
        // Unlike appendFieldWithClass, the class is set only when required and uses the class the
        // user id and password inputs carry, not a prefix-plus-suffix string.
        if (required) {
            wideTextfield.setClass(decode(29078, -11923));
        }
        typeDefaultWideTextFieldCell.addElement(wideTextfield);
        typeDefaultWideTextFieldCell.addElement(tooltipFor(locale, elementName));
        
        sb.append(textFieldColumnLabelCell);
        sb.append(typeDefaultWideTextFieldCell);
    }

    private final void formatAdditionalFields(StringBuilder sb, CalendarFactory calFactory, TimeZone tz, Locale locale) {
        // The heading appears if any of the seven listed fields is shown. Supervisor name and
        // email are not in the list, so they can appear without this heading.
        if (fieldSettings.showDepartment() || fieldSettings.showEmployeeNumber() || fieldSettings.showDivision() || fieldSettings.showLocation()
                || fieldSettings.showManagerName() || fieldSettings.showManagerEmail() || fieldSettings.showHireDate()) {
            sb.append(decode(28937, -14324)).append(decode(29080, -3985)).append(decode(28959, -9413))
                    .append(this.bundle.getString(decode(29097, -29653))).append(decode(28983, 21207));
        }
        sb.append(decode(29088, -10649));
        if (fieldSettings.showDepartment()) {
            // Department reads from the address object, while the remaining fields in this section
            // read directly from the user.
            appendField(sb, bundle.getString(decode(29111, -24224)), fieldSettings.requireDepartment(), user.getAddress().getDepartment(), decode(29099, -15082), 30, 50, locale);
            sb.append(spacerCell());
        }
        if (fieldSettings.showEmployeeNumber()) {
            appendField(sb, this.bundle.getString(decode(29017, -8716)), fieldSettings.requireEmployeeNumber(), user.getEmployeeNumber(), decode(28964, -29808), 15, 15, locale);
        }
        sb.append(decode(29079, -13104));
        sb.append(decode(29088, -10649));
        if (fieldSettings.showDivision()) {
            // The value for division comes from user.getJobTitle(), the same getter the job title
            // field in formatBody uses.
            appendField(sb, bundle.getString(decode(28952, -30691)), fieldSettings.requireDivision(), user.getJobTitle(), decode(28956, 3551), 30, 50, locale);
            sb.append(spacerCell());
        }
        if (fieldSettings.showLocation()) {
            appendField(sb, bundle.getString(decode(28928, -17832)), fieldSettings.requireLocation(), user.getLocation(), decode(29094, -2930), 30, 85, locale);
            
        }
        sb.append(decode(28960, 17195));
        sb.append(decode(29088, -10649));
        if (fieldSettings.showManagerName()) {
            appendField(sb, bundle.getString(decode(29109, 27592)), fieldSettings.requireManagerName(), user.getManagerName(), decode(28935, -661), 30, 85, locale);
            sb.append(spacerCell());
        }
        if (fieldSettings.showManagerEmail()) {
            appendStyledField(sb, bundle.getString(decode(29063, -20314)), fieldSettings.requireManagerEmail(), user.getManagerEmail(), decode(29075, -30960), 30, 85, locale);
        }
        sb.append(decode(28960, 17195));
        sb.append(decode(29088, -10649));
        if (fieldSettings.showSupervisorName()) {
            appendField(sb, bundle.getString(decode(29052, 20105)), fieldSettings.requireSupervisorName(), user.getSupervisorName(), decode(29061, 29883), 30, 85, locale);
            sb.append(spacerCell());
        }
        if (fieldSettings.showSupervisorEmail()) {
            appendStyledField(sb, bundle.getString(decode(28932, -363)), fieldSettings.requireSupervisorEmail(), user.getSupervisorEmail(), decode(29077, 10870), 30, 85, locale);
        }
        sb.append(decode(28960, 17195));
        sb.append(decode(29088, -10649));
        if (fieldSettings.showHireDate()) {
            sb.append(decode(29098, 28238));
            if (fieldSettings.requireHireDate()) {
                sb.append("");
            }
            sb.append(decode(29062, -17966));
            sb.append(this.bundle.getString(decode(29057, -4590))).append(decode(28986, 17448)).append(decode(28966, -29722));
            sb.append(decode(29110, -16923));
           
            // The hire date is passed as-is, while the birth date in formatBody first goes through
            // EKPDate.toTimestamp. requireHireDate reaches createDateElement as RACUser.
            sb.append(createDateElement(this.bundle, decode(28999, -23803), decode(29071, -14227), initialStateName, 12, true,
                    user.getHireDate(), true, calFactory,
                    true, false, null, null, null, decode(28987, 31317), tz, fieldSettings.requireHireDate()));
            sb.append(tooltipFor(locale, decode(29071, -14227)));
            sb.append(decode(28966, -29722));
            sb.append(spacerCell());
        }
        
    }

    private final void formatOrganizationFields(StringBuilder sb, AppSettings appsettings, Locale locale) {
        // True when there is no current FlowFlags value, the same test formatBody uses. In that
        // mode at most one organization level is rendered.
        boolean mobileTablet = FlowFlags.current() == null;
        int count = 0;
        // && binds tighter than ||, so level 8 adds the heading only on mobile clients, while any
        // shown level from 1 to 4 adds it on every client.
        if (fieldSettings.showOrgLevel1() || fieldSettings.showOrgLevel2() || fieldSettings.showOrgLevel3() || fieldSettings.showOrgLevel4() || appsettings.getClient().isMobile()
                && fieldSettings.showOrgLevel8()) {
            sb.append(decode(28937, -14324)).append(decode(29080, -3985)).append(decode(28959, -9413))
                    .append(this.bundle.getString(decode(28951, 28189))).append(decode(28983, 21207));
            String orgTypeDescription = this.bundle.getString(decode(29068, -28394));
            // The description is written only when the bundle returns non-blank text that differs
            // from the key itself, so a lookup that returns its key for a missing entry adds
            // nothing.
            if (!Validate.isBlank(orgTypeDescription) && !orgTypeDescription.equals(decode(29068, -28394))) {
                sb.append(decode(28933, -11153)).append(new Em(orgTypeDescription)).append(decode(28983, 21207));
            }
        }
        // count tracks rendered levels and sets the two-per-row layout. Indices from 5 upward
        // always fail hasRowFlag.
        for (int index = 0; index < this.orgRows.size(); index++) {
            // A hidden level is skipped normally, but in mobileTablet mode the loop stops at the
            // first hidden level, so later levels are never considered.
            if (!hasRowFlag(index)) {
                if (mobileTablet) {
                    break;
                }
                continue;
            }
            
            // An even count opens a new row with cellWidth, and an odd count adds a spacer and a
            // second cell in the same row. mobileTablet mode also opens the second cell on an even
            // count.
            if (count % 2 == 0) {
                sb.append(decode(28967, -15595)).append(cellWidth).append(decode(28959, -9413));
                if (mobileTablet) {
                    
                    sb.append(spacerCell());
                    sb.append(decode(29043, -23290)).append(cellWidth).append(decode(28959, -9413));
                    
                }
                
            } else {
                sb.append(spacerCell());
                sb.append(decode(29043, -23290)).append(cellWidth).append(decode(28959, -9413));
            }
            // The displayed level number is index + 1, except index 4, which shows 8. For example,
            // index 2 shows 3.
            sb.append(decode(28965, -26949)).append(index == 4 ? 8 : index + 1).append(decode(28959, -9413));
            String gtr = null;
            boolean required = false;
            // Each case looks up the label with the level's code (101 to 104 and 108) and keeps it
            // in gtr for the alt text and the inline label written before the options.
            switch (index) {
                case 0:
                    if (fieldSettings.requireOrgLevel1()) {
                        sb.append("");
                        required = true;
                    }
                    gtr = OrganizationLevelNames.label(bundle.getLocale(), 101);
                    sb.append(OrganizationLevelNames.label(bundle.getLocale(), 101));
                    break;
                case 1:
                    if (fieldSettings.requireOrgLevel2()) {
                        sb.append("");
                        required = true;
                    }
                    gtr = OrganizationLevelNames.label(bundle.getLocale(), 102);
                    sb.append(OrganizationLevelNames.label(bundle.getLocale(), 102));
                    break;
                case 2:
                    if (fieldSettings.requireOrgLevel3()) {
                        sb.append("");
                        required = true;
                    }
                    gtr = OrganizationLevelNames.label(bundle.getLocale(), 103);
                    sb.append(OrganizationLevelNames.label(bundle.getLocale(), 103));
                    break;
                case 3:
                    if (fieldSettings.requireOrgLevel4()) {
                        sb.append("");
                        required = true;
                    }
                    gtr = OrganizationLevelNames.label(bundle.getLocale(), 104);
                    sb.append(OrganizationLevelNames.label(bundle.getLocale(), 104));
                    break;
                case 4:
                    if (fieldSettings.requireOrgLevel8()) {
                        sb.append("");
                        required = true;
                    }
                    gtr = OrganizationLevelNames.label(bundle.getLocale(), 108);
                    sb.append(OrganizationLevelNames.label(bundle.getLocale(), 108));
                    break;
                default:
                    break;
            }
            sb.append(decode(28986, 17448));
            sb.append(decode(29030, -26154)).append(decode(29050, -16497)).append(decode(28959, -9413));
            boolean displaySelectElement = true;
            String userSelection = "";
            // Without mobileTablet each case breaks after its own level. With mobileTablet the
            // cases fall through to case 4, so displaySelectElement and userSelection end with
            // level 8's values; for example, index 0 ends up with orgLevel8DropDown and
            // getOrgLevelValue(8).
            switch (index) {
                case 0:
                    displaySelectElement = settings.orgLevel1DropDown.isEnabled();
                    userSelection = user.getOrgLevelValue(1);
                    if (!mobileTablet) {
                        break;
                    }

                case 1:
                    displaySelectElement = settings.orgLevel2DropDown.isEnabled();
                    userSelection = user.getOrgLevelValue(2);
                    if (!mobileTablet) {
                        break;
                    }

                case 2:
                    displaySelectElement = settings.orgLevel3DropDown.isEnabled();
                    userSelection = user.getOrgLevelValue(3);
                    if (!mobileTablet) {
                        break;
                    }

                case 3:
                    displaySelectElement = settings.orgLevel4DropDown.isEnabled();
                    userSelection = user.getOrgLevelValue(4);
                    if (!mobileTablet) {
                        break;
                    }
                case 4:
                    displaySelectElement = settings.orgLevel8DropDown.isEnabled();
                    userSelection = user.getOrgLevelValue(8);
                    break;
                default:
                    break;
            }
            // Name, id and tooltip key of this level's input, such as the decoded prefix followed
            // by 3 for index 2.
            String position = decode(28941, -13516) + (index == 4 ? 8 : index + 1);
            
            if (displaySelectElement) {
                // The select is written by hand from fragments, with position serving as both name
                // and id.
                sb.append(decode(29000, -30380)).append(position).append(decode(28990, 15174)).append(position).append(" ");
                if (gtr != null) {
                    sb.append(decode(29114, 15182)).append(gtr).append("");
                }
                
                if (required) {
                    sb.append(decode(29093, 11509));
                }
                sb.append("");
                // Options are written in the map's own iteration order. orgRows.get(index) is read
                // only for levels that passed hasRowFlag.
                for (Map.Entry<String, String> map : this.orgRows.get(index).entrySet()) {
                    String key = map.getKey();
                    String value = map.getValue();
                    
                    // A null current selection marks the empty-key option with the selected-style
                    // fragment. Outside mobileTablet mode it then moves to the next entry, and in
                    // that mode it also goes through the checks below.
                    if (userSelection == null && key.equals("")) {
                        sb.append(decode(28973, -31859)).append(key).append(
                                decode(28977, -29521)).append(value);
                        if (!mobileTablet) {
                            continue;
                        }
                        
                    }
                    
                    // The entry equal to the current selection gets the selected-style fragment.
                    // In mobileTablet mode the same entry is also written with the plain fragment.
                    if (key.equals(userSelection)) {
                        sb.append(decode(28973, -31859)).append(key).append(
                                decode(28977, -29521)).append(value);
                        if (mobileTablet) {
                            sb.append(decode(28973, -31859)).append(key).append(
                                decode(28959, -9413)).append(value);
                        }
                    } else {
                        sb.append(decode(28973, -31859)).append(key).append(decode(28959, -9413))
                                .append(value);
                    }
                    
                    // In mobileTablet mode only the first map entry is handled before the select
                    // closes.
                    if (mobileTablet) {
                        break;
                    }
                    
                }
                sb.append(decode(29081, -15700));
                // In mobileTablet mode a plain input with the same name and id as the select
                // follows it, holding the current selection, with maxlength 1000.
                if (mobileTablet) {
                    sb.append(FormFields.plainField(position, userSelection, "").input()
                                .setMaxlength(1000).setAlt(
                        gtr == null ? "" : gtr).setID(
                        decode(28941, -13516) + (index == 4 ? 8 : index + 1)));
                }
            } else {
                // With the drop-down turned off, the level shows a plain text input holding the
                // current selection, under the same name and id a select would have.
                sb.append(FormFields.plainField(position, userSelection, "").input()
                            .setMaxlength(1000).setAlt(
                                    gtr == null ? "" : gtr).setID(
                        decode(28941, -13516) + (index == 4 ? 8 : index + 1)));
            }
            // Keyed by position, so the caller's tooltip map must use the same level-numbered
            // names.
            sb.append(tooltipFor(locale, position));
            // The closing depends on the cell's place in the row, and in mobileTablet mode an even
            // cell also closes the row.
            if (count % 2 == 0) {
                sb.append(decode(29016, -711));
                if (mobileTablet) {
                    sb.append(decode(28983, 21207));
                }
                
            } else {
                sb.append(decode(28983, 21207));
            }
            
            count++;
            // mobileTablet mode ends the method after the first rendered level.
            if (mobileTablet) {
                return;
            }
            
        }
        
    }
    
    private final boolean hasRowFlag(int index) {
        // Uses the same index-to-level mapping as formatOrganizationFields: 0 to 3 are levels 1 to
        // 4, 4 is level 8, and any other index gives false.
        switch (index) {
            case 0:
                return fieldSettings.showOrgLevel1();
            case 1:
                return fieldSettings.showOrgLevel2();
            case 2:
                return fieldSettings.showOrgLevel3();
            case 3:
                return fieldSettings.showOrgLevel4();
            case 4:
                return fieldSettings.showOrgLevel8();
            default:
                return false;
        }
    }
    
    private final static TD spacerCell() {
        // A new cell is made on each call, so every spacer appended to a builder is rendered on
        // its own.
        return new org.apache.ecs.html.TD().setWidth(decode(29024, 3855));
    }
    private static Element createDateElement(ResourceBundle bundle, String stringTranslatorKey, String id, String mode, int size, boolean required,
            Timestamp timestamp, boolean appendTime, CalendarFactory calendarFactory, boolean enableAtc, boolean enableMilitaryTime, 
            String cancel, String error, String month, String header, TimeZone tz, boolean RACUser) {
        // Only the element id, size, timestamp, time flag, trigger id, image title and image URL
        // are copied into the field defaults. Callers pass null for error and month, so the
        // trigger id and image title stay null.
        FieldDefaults dateField = new FieldDefaults(id);
        dateField.setMaxLength(size);
        dateField.setTimestamp(timestamp);
        dateField.setParseValue(appendTime);
        dateField.setTriggerId(error);
        dateField.setImageTitle(month);
        dateField.setImageUrl(header);
        // A true RACUser passes a decoded extra argument to build, and false passes the empty
        // string.
        return dateField.build(calendarFactory, bundle.getLocale(), enableAtc, enableMilitaryTime , RACUser ? decode(28995, -31853) : "");
    }

    @Override
    protected PageType getPageType() {
        // Marks this page as the self-registration type for the parent's page handling.
        return PageType.SELF_REG;
    }

    private String tooltipFor(Locale locale, String key) {
        String tip = "";
        // A missing key gives the empty string, so callers can append the result without a check.
        // A present entry is localized and wrapped in a classed paragraph.
        if (this.tooltips.containsKey(key)) {
            tip = HtmlFactory.textParagraph(this.tooltips.get(key).localize(locale)).setClass(decode(29059, 18752)).toString();
        }
        return tip;
    }

    private HelpTip helpIcon() {
        // The help text is rebuilt from the current settings on each call, and HelpTip shows it
        // behind a question-mark icon.
        String helpMessage = buildSummary(settings);
        return new HelpTip(decode(29044, 28021), IconType.QUESTION).withContent(helpMessage);
    }

    private String buildSummary(ContextSettings appContext) {
        // Each option value is an Integer, and spm is unboxed in the comparison below, so a null
        // minimum length value throws there.
        Integer spm = appContext.getMinPasswordLengthOption().getValue();
        Integer mlc = appContext.maxPasswordLengthOption.getValue();
        Integer spl = appContext.getPasswordLength();
        Integer cipm = appContext.digitCountOption.getValue();
        Integer cipl = appContext.specialCountOption.getValue();
        List<String> lines = new ArrayList<String>();
        // The number passed as {0} goes up only when a line is actually added. With spm 0 the five
        // remaining lines are numbered 1 to 5, and with spm 6 six lines are numbered 1 to 6.
        int index = 0;
        if (spm > 0) {
            String msg = this.bundle.getString(decode(29041, -7464));
            lines.add(MessageFormat.format(msg, ++index, spm));
        }
        String msg = this.bundle.getString(decode(28984, -19615));
        // This line fills {1}, {2} and {3} with the password length and the digit and special
        // character counts.
        lines.add(MessageFormat.format(msg, ++index, spl, cipm, cipl));
        msg = this.bundle.getString(decode(29031, 6825));
        lines.add(MessageFormat.format(msg, ++index));
        msg = this.bundle.getString(decode(29056, 2674));
        lines.add(MessageFormat.format(msg, ++index, mlc));
        msg = this.bundle.getString(decode(28980, -10905));
        lines.add(MessageFormat.format(msg, ++index));
        msg = this.bundle.getString(decode(28934, 3591));
        lines.add(MessageFormat.format(msg, ++index));
        
        // Lines are joined with the markup of a BR element, so the help content shows one rule per
        // line.
        return lines.stream().collect(Collectors.joining(new BR().toString()));

    }

    // Resolves an entry of the encoded string table and caches the result.
    private static String decode(int id, int seed) {
        // The table slot comes from the id XOR 0x710c, keeping 16 bits; id 29102 maps to slot 162.
        // Ids must map below 189 or the array access throws.
        int index = (id ^ 0x710c) & 0xffff;
        if (stringCache[index] == null) {
            char[] chars = stringTable[index].toCharArray();
            int shift;
            // The shift comes from the low byte of the entry's first encoded character, picked
            // from a fixed 256-way table whose default covers 255. That first character is also
            // decoded and stays part of the result.
            switch (chars[0] & 0xff) {
                case 0: shift = 71; break;
                case 1: shift = 125; break;
                case 2: shift = 107; break;
                case 3: shift = 39; break;
                case 4: shift = 233; break;
                case 5: shift = 32; break;
                case 6: shift = 219; break;
                case 7: shift = 13; break;
                case 8: shift = 142; break;
                case 9: shift = 155; break;
                case 10: shift = 153; break;
                case 11: shift = 83; break;
                case 12: shift = 226; break;
                case 13: shift = 103; break;
                case 14: shift = 146; break;
                case 15: shift = 218; break;
                case 16: shift = 156; break;
                case 17: shift = 2; break;
                case 18: shift = 75; break;
                case 19: shift = 77; break;
                case 20: shift = 21; break;
                case 21: shift = 223; break;
                case 22: shift = 130; break;
                case 23: shift = 187; break;
                case 24: shift = 99; break;
                case 25: shift = 196; break;
                case 26: shift = 175; break;
                case 27: shift = 244; break;
                case 28: shift = 69; break;
                case 29: shift = 1; break;
                case 30: shift = 184; break;
                case 31: shift = 9; break;
                case 32: shift = 96; break;
                case 33: shift = 112; break;
                case 34: shift = 91; break;
                case 35: shift = 89; break;
                case 36: shift = 26; break;
                case 37: shift = 22; break;
                case 38: shift = 178; break;
                case 39: shift = 62; break;
                case 40: shift = 23; break;
                case 41: shift = 229; break;
                case 42: shift = 193; break;
                case 43: shift = 52; break;
                case 44: shift = 51; break;
                case 45: shift = 235; break;
                case 46: shift = 151; break;
                case 47: shift = 228; break;
                case 48: shift = 80; break;
                case 49: shift = 163; break;
                case 50: shift = 231; break;
                case 51: shift = 139; break;
                case 52: shift = 255; break;
                case 53: shift = 108; break;
                case 54: shift = 169; break;
                case 55: shift = 41; break;
                case 56: shift = 86; break;
                case 57: shift = 47; break;
                case 58: shift = 166; break;
                case 59: shift = 29; break;
                case 60: shift = 132; break;
                case 61: shift = 33; break;
                case 62: shift = 191; break;
                case 63: shift = 214; break;
                case 64: shift = 8; break;
                case 65: shift = 160; break;
                case 66: shift = 177; break;
                case 67: shift = 206; break;
                case 68: shift = 38; break;
                case 69: shift = 37; break;
                case 70: shift = 250; break;
                case 71: shift = 119; break;
                case 72: shift = 109; break;
                case 73: shift = 181; break;
                case 74: shift = 234; break;
                case 75: shift = 232; break;
                case 76: shift = 134; break;
                case 77: shift = 127; break;
                case 78: shift = 68; break;
                case 79: shift = 129; break;
                case 80: shift = 188; break;
                case 81: shift = 220; break;
                case 82: shift = 242; break;
                case 83: shift = 84; break;
                case 84: shift = 110; break;
                case 85: shift = 31; break;
                case 86: shift = 217; break;
                case 87: shift = 170; break;
                case 88: shift = 15; break;
                case 89: shift = 198; break;
                case 90: shift = 55; break;
                case 91: shift = 114; break;
                case 92: shift = 5; break;
                case 93: shift = 173; break;
                case 94: shift = 212; break;
                case 95: shift = 40; break;
                case 96: shift = 12; break;
                case 97: shift = 44; break;
                case 98: shift = 251; break;
                case 99: shift = 64; break;
                case 100: shift = 49; break;
                case 101: shift = 122; break;
                case 102: shift = 72; break;
                case 103: shift = 138; break;
                case 104: shift = 53; break;
                case 105: shift = 211; break;
                case 106: shift = 203; break;
                case 107: shift = 11; break;
                case 108: shift = 133; break;
                case 109: shift = 24; break;
                case 110: shift = 34; break;
                case 111: shift = 136; break;
                case 112: shift = 76; break;
                case 113: shift = 164; break;
                case 114: shift = 197; break;
                case 115: shift = 190; break;
                case 116: shift = 239; break;
                case 117: shift = 227; break;
                case 118: shift = 183; break;
                case 119: shift = 121; break;
                case 120: shift = 253; break;
                case 121: shift = 249; break;
                case 122: shift = 111; break;
                case 123: shift = 145; break;
                case 124: shift = 116; break;
                case 125: shift = 201; break;
                case 126: shift = 176; break;
                case 127: shift = 56; break;
                case 128: shift = 7; break;
                case 129: shift = 158; break;
                case 130: shift = 87; break;
                case 131: shift = 182; break;
                case 132: shift = 162; break;
                case 133: shift = 78; break;
                case 134: shift = 54; break;
                case 135: shift = 70; break;
                case 136: shift = 106; break;
                case 137: shift = 46; break;
                case 138: shift = 85; break;
                case 139: shift = 215; break;
                case 140: shift = 213; break;
                case 141: shift = 25; break;
                case 142: shift = 14; break;
                case 143: shift = 179; break;
                case 144: shift = 73; break;
                case 145: shift = 28; break;
                case 146: shift = 67; break;
                case 147: shift = 100; break;
                case 148: shift = 88; break;
                case 149: shift = 140; break;
                case 150: shift = 152; break;
                case 151: shift = 143; break;
                case 152: shift = 248; break;
                case 153: shift = 58; break;
                case 154: shift = 66; break;
                case 155: shift = 0; break;
                case 156: shift = 74; break;
                case 157: shift = 82; break;
                case 158: shift = 141; break;
                case 159: shift = 118; break;
                case 160: shift = 148; break;
                case 161: shift = 154; break;
                case 162: shift = 221; break;
                case 163: shift = 216; break;
                case 164: shift = 189; break;
                case 165: shift = 200; break;
                case 166: shift = 172; break;
                case 167: shift = 50; break;
                case 168: shift = 43; break;
                case 169: shift = 98; break;
                case 170: shift = 150; break;
                case 171: shift = 6; break;
                case 172: shift = 204; break;
                case 173: shift = 79; break;
                case 174: shift = 209; break;
                case 175: shift = 90; break;
                case 176: shift = 236; break;
                case 177: shift = 117; break;
                case 178: shift = 35; break;
                case 179: shift = 237; break;
                case 180: shift = 194; break;
                case 181: shift = 174; break;
                case 182: shift = 137; break;
                case 183: shift = 36; break;
                case 184: shift = 161; break;
                case 185: shift = 252; break;
                case 186: shift = 10; break;
                case 187: shift = 149; break;
                case 188: shift = 115; break;
                case 189: shift = 205; break;
                case 190: shift = 104; break;
                case 191: shift = 60; break;
                case 192: shift = 4; break;
                case 193: shift = 48; break;
                case 194: shift = 147; break;
                case 195: shift = 230; break;
                case 196: shift = 165; break;
                case 197: shift = 42; break;
                case 198: shift = 97; break;
                case 199: shift = 245; break;
                case 200: shift = 128; break;
                case 201: shift = 95; break;
                case 202: shift = 238; break;
                case 203: shift = 65; break;
                case 204: shift = 246; break;
                case 205: shift = 135; break;
                case 206: shift = 192; break;
                case 207: shift = 19; break;
                case 208: shift = 202; break;
                case 209: shift = 3; break;
                case 210: shift = 208; break;
                case 211: shift = 93; break;
                case 212: shift = 81; break;
                case 213: shift = 123; break;
                case 214: shift = 254; break;
                case 215: shift = 102; break;
                case 216: shift = 124; break;
                case 217: shift = 180; break;
                case 218: shift = 17; break;
                case 219: shift = 225; break;
                case 220: shift = 167; break;
                case 221: shift = 186; break;
                case 222: shift = 195; break;
                case 223: shift = 210; break;
                case 224: shift = 120; break;
                case 225: shift = 240; break;
                case 226: shift = 131; break;
                case 227: shift = 171; break;
                case 228: shift = 113; break;
                case 229: shift = 105; break;
                case 230: shift = 207; break;
                case 231: shift = 247; break;
                case 232: shift = 168; break;
                case 233: shift = 20; break;
                case 234: shift = 30; break;
                case 235: shift = 144; break;
                case 236: shift = 241; break;
                case 237: shift = 59; break;
                case 238: shift = 157; break;
                case 239: shift = 16; break;
                case 240: shift = 45; break;
                case 241: shift = 222; break;
                case 242: shift = 101; break;
                case 243: shift = 126; break;
                case 244: shift = 243; break;
                case 245: shift = 27; break;
                case 246: shift = 61; break;
                case 247: shift = 224; break;
                case 248: shift = 94; break;
                case 249: shift = 185; break;
                case 250: shift = 63; break;
                case 251: shift = 159; break;
                case 252: shift = 18; break;
                case 253: shift = 92; break;
                case 254: shift = 57; break;
                default: shift = 199; break;
            }
            // Key bytes are the seed's low and high bytes minus the shift, wrapped into 0..255.
            // For seed 1000 (low 232, high 3) and shift 71, low becomes 161 and high becomes 3 -
            // 71 + 256 = 188. A negative seed such as -6636 is read through & 0xffff as 58900,
            // giving low 20 and high 230.
            int low = (seed & 0xff) - shift;
            if (low < 0) {
                low += 256;
            }
            int high = ((seed & 0xffff) >>> 8) - shift;
            if (high < 0) {
                high += 256;
            }
            // Even positions use the low key and odd positions use the high key. After each
            // character its key is rotated right by 3 within 8 bits and XORed with the decoded
            // character; for example, 161 (10100001) rotates to 52 (00110100). Every character
            // therefore depends on all earlier characters of the same parity.
            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (chars[j] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[j]) & 0xff;
                }
            }
            // Interning makes repeated lookups of the same id return one shared string instance,
            // and later calls return the cached value without decoding again.
            stringCache[index] = new String(chars).intern();
        }
        return stringCache[index];
    }

static {
    // Builds the encoded string table read by decode(int, int).
    String[] table = new String[189];
    // Number of entries written so far. The table is fixed at 189 slots, so packed data with more
    // chunks would overflow it.
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Length of the first chunk of the first block. Each later chunk's length is read from the
    // character just before that chunk.
    int chunkLength = '\u0010';
    // Starts at -1 because the loop increments it before reading, which also steps past each
    // length character.
    int position = -1;
    // Block key. It is combined with a 7-step mask cycle and then XORed into each character.
    int key = 168;
    boolean secondBlock = false;
    while (true) {
        position++;
        // Takes the next chunk, which will become one table entry.
        char[] chars = data.substring(position, position + chunkLength).toCharArray();
        int j = 0;
        do {
            int mask;
            // The mask depends on the character's position within its chunk, so the same key
            // decodes chunks of any length the same way.
            switch (j % 7) {
                case 0: mask = 106; break;
                case 1: mask = 237; break;
                case 2: mask = 127; break;
                case 3: mask = 94; break;
                case 4: mask = 237; break;
                case 5: mask = 235; break;
                default: mask = 232; break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        table[count++] = new String(chars).intern();
        // If data remains, the character at the new position gives the next chunk's length and the
        // loop continues.
        if ((position += chunkLength) < dataLength) {
            chunkLength = data.charAt(position);
            continue;
        }
        // The loop ends once the second block is used up.
        if (secondBlock) {
            break;
        }
        // Switches to the second block with its own data, first chunk length 17 and key 14.
        // Entries keep filling the table after those of the first block.
        data = "";
        dataLength = "".length();
        chunkLength = '\u0011';
        position = -1;
        key = 14;
        secondBlock = true;
    }
    // Both arrays must be assigned before the first decode call, because decode reads both arrays.
    stringTable = table;
    stringCache = new String[189];
    // Static field values are set only here, after the table and cache exist, since decode would
    // fail on null arrays.
    defaultWidth = decode(29034, 3280);
    cellWidth = decode(29086, -7777);
}
}
