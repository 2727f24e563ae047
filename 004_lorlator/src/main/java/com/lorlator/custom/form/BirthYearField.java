package com.lorlator.custom.form;

import com.lorlator.appl.user.GenderCode;
import com.lorlator.appl.user.User3;
import com.lorlator.lms.business.account.ProfileSettings;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.LocaleUtil2;
import com.lorlator.view.ViewBase;
import com.lorlator.view.PageContext;
import com.lorlator.view.field.CellPair;
import com.lorlator.view.field.InputFieldBuilder;
import com.lorlator.view.field.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.joda.time.Instant;
import org.joda.time.LocalDate;

/**
 * Renders the profile form in two modes. Edit mode posts hidden identifiers and skips the login
 * fields. The other mode shows a disabled locale select, an id, and paired inputs. Every label
 * comes from the supplied bundle.
 */
public final class BirthYearField extends ViewBase {
    private static final String stringTable;
    
    private final ProfileSettings settings;
    private final String initialValue;
    private final User3 user;
    private final boolean editMode;
    private final ResourceBundle bundle;
    
    /**
     * References are stored as given, with no null checks. settings, user and bundle are
     * dereferenced during rendering, and initialValue may be null.
     */
    public BirthYearField(ProfileSettings settings, User3 user, String initialValue, boolean editMode, ResourceBundle bundle) {
        this.user = user;
        this.initialValue = initialValue;
        this.settings = settings;
        this.editMode = editMode;
        this.bundle = bundle;
    }
    
    @Override
    public final void applyStyle(PageContext context) {
        // The page style is the layout's document root placed between two fixed fragments, and it
        // is recomputed on every call.
        getPage().setStyle(decode(-23897, 25773) + context.getLayout().getDocumentRoot() + decode(-24013, -394));
    }
    
    @Override
    public final void beforeRender(PageContext context) {}
    
    @Override
    public final void writePage(PageContext context) {
        StringBuilder buffer = context.getPageBuffer();
        String navUrl = context.getBaseUrl();
        // The script is appended right after the writer opens, ahead of all markup, so the
        // handlers set later on inputs can refer to it.
        HtmlWriter.open(buffer);
        appendScript(buffer);
        
        buffer.append(decode(-23577, 4247));
        buffer.append(decode(-24030, -16979));
        buffer.append(decode(-23813, 1948));
        buffer.append(decode(-23900, 13645));
        buffer.append(decode(-23976, 20836));
        buffer.append(decode(-23629, -17883));
        buffer.append(decode(-23957, -21036));
        buffer.append(decode(-23944, 1378));
        buffer.append(decode(-24042, -28368));
        buffer.append(decode(-23645, 12123));
        buffer.append(decode(-23942, 23906));
        buffer.append(decode(-23649, -12912));
        buffer.append(decode(-23877, -13381));
        buffer.append(decode(-23886, -6724));
        buffer.append(decode(-23747, 4741));
        buffer.append(decode(-23755, 22944));
        buffer.append(decode(-23927, 20325));
        buffer.append(decode(-23584, -28290));
        buffer.append(decode(-23647, 29630));
        buffer.append(decode(-23886, -6724));
        buffer.append(decode(-23703, -27107));
        buffer.append(decode(-23899, 18122));
        
        // The array contents are never read; only whether it is null affects the output.
        int[] flags = FormFlags.get();
        
        buffer.append(decode(-23907, -25703));
        buffer.append(decode(-23646, 11933));
        buffer.append(decode(-23571, -6653));
        buffer.append(decode(-23762, -4351));
        buffer.append(decode(-23994, -9029));
        buffer.append(decode(-23894, -1452));
        buffer.append(decode(-23639, 463));
        buffer.append(decode(-23849, 27557));
        buffer.append(decode(-23625, 24630));
        buffer.append(decode(-23987, -24641));
        buffer.append(decode(-23940, 30827));
        buffer.append(decode(-23662, 26983));
        buffer.append(decode(-23884, 11244));
        buffer.append(decode(-23928, 12778));
        buffer.append(decode(-23786, 14670));
        buffer.append(decode(-23931, -26763));
        buffer.append(decode(-23716, -28246));
        buffer.append(decode(-23941, 10707));
        buffer.append(decode(-23969, -22456));
        buffer.append(decode(-23991, -30998));
        buffer.append(decode(-23890, -29648));
        buffer.append(decode(-23744, -19845));
        buffer.append(decode(-23737, 13923));
        buffer.append(decode(-23815, -10603));
        buffer.append(decode(-23966, -13189));
        
        buffer.append(decode(-23715, -28200));
        buffer.append(decode(-23824, 27918));
        buffer.append(decode(-23873, 10240));
        buffer.append(decode(-23975, -822));
        buffer.append(decode(-23946, -32726));
        buffer.append(decode(-23756, 32230));
        buffer.append(decode(-23711, -20687));
        buffer.append(decode(-23749, 24117));
        buffer.append(decode(-23839, 27105));
        buffer.append(decode(-23814, 7717));
        buffer.append(decode(-23961, 14352));
        buffer.append(decode(-23966, -13189));
        buffer.append(decode(-23687, 26475));
        
        buffer.append(decode(-23886, -6724));
        // The writer block opened at the top is closed before the form start is written. navUrl
        // sits between the two surrounding fragments as the form target and is appended without
        // escaping.
        HtmlWriter.close(buffer);
        buffer.append(decode(-23695, -2265));
        buffer.append(navUrl);
        buffer.append(decode(-23964, -6764));
        
        buffer.append(FormFields.hiddenInput(decode(-24004, -19269), decode(-23694, -30571)));
        if (this.editMode) {
            buffer.append(FormFields.hiddenInput(decode(-23753, -7366), "Y"));
            // The user id is sent back only in edit mode, capped at 15 characters, the same cap as
            // the visible id and password inputs.
            buffer.append(FormFields.hiddenInput(decode(-23652, -31234), StringUtils.defaultString(user.getUserId())).setMaxlength(15));
        }
        
        buffer.append(decode(-23775, -16193));
        buffer.append(decode(-23773, 786));
        buffer.append(decode(-23691, -29606));
        
        String tableTitle = context.getResourceString(this.editMode ? decode(-23675, -26517) : decode(-24002, 5863));
        buffer.append(decode(-23881, -22730)).append(tableTitle).append(decode(-23718, 5801));
        buffer.append(decode(-23909, 3755));
        
        buffer.append(decode(-23774, -11180));
        buffer.append(decode(-23773, 786));
        buffer.append(decode(-23691, -29606));
        if (!this.editMode) {
            buffer.append(this.bundle.getString(decode(-24036, 24666)));
            // Only the null-ness of flags matters here. When it is non-null, the feature is marked
            // on the page context and the second bundle string is appended after the first.
            if (flags != null) {
                PageContext.markFeature(decode(-23825, 6859));
                buffer.append(this.bundle.getString(decode(-23792, 10352)));
            }
        } else {
            // Edit mode always appends the second string and never the first, whatever flags
            // holds.
            buffer.append(this.bundle.getString(decode(-23792, 10352)));
        }
        buffer.append(decode(-23912, 21678));
        buffer.append(decode(-23774, -11180));
        
        // This row is written only when an initial value was supplied. The value is appended as
        // given, with no escaping in this method.
        if (this.initialValue != null) {
            buffer.append(decode(-23773, 786));
            buffer.append(decode(-23826, -31427));
            buffer.append(decode(-23864, -28233));
            buffer.append(this.initialValue);
            buffer.append(decode(-23717, 19621));
            buffer.append(decode(-23909, 3755));
            buffer.append(decode(-23774, -11180));
        }
        
        buffer.append(decode(-23772, 29865));
        buffer.append(decode(-23782, -18559)).append(this.bundle.getString(decode(-23562, 2237))).append(decode(-23688, 32359));
        // The locale select is shown only outside edit mode and is built disabled. Browsers do not
        // submit disabled controls, so it is for display only.
        if (!this.editMode) 
            buffer.append(createDisabledSelect(this.bundle.getLocale()));
        buffer.append(decode(-23709, -18523));
        
        buffer.append(decode(-24058, 23342)).append(this.bundle.getString(decode(-23560, -32610))).append(decode(-23709, -18523));
        
        CellPair cp = FormFields.textCell(decode(-23882, 11998), "", this.bundle.getString(decode(-23821, 21644)));
        buffer.append(decode(-23773, 786)).append(decode(-24011, -26975)).append(cp.getLabel()).append(decode(-23909, 3755)).append(decode(-23939, 32274));
        buffer.append(cp.getInput().setMaxlength(15));
        buffer.append(decode(-23861, -28419));
        
        if (!this.editMode) {
            buffer.append(decode(-24044, 26568));
            buffer.append(decode(-23642, 24873)).append(this.bundle.getString(decode(-24056, -17292))).append(decode(-23736, 6484)).append(decode(-23978, -2127));
            // A user id equal to this fixed value, compared ignoring case, is shown as an empty
            // field. defaultString guards only the value chosen by the ternary, so getUserId() is
            // called directly in the comparison.
            CellPair cellPair = FormFields.textCell(decode(-23652, -31234),
                    StringUtils.defaultString(user.getUserId().equalsIgnoreCase(decode(-23578, -27263)) ? "" : user.getUserId()),
                    this.bundle.getString(decode(-23809, 6290)));
            buffer.append(decode(-23773, 786)).append(decode(-24011, -26975)).append(cellPair.getLabel()).append(decode(-23909, 3755)).append(decode(-23939, 32274));
            Input password = cellPair.getInput().setMaxlength(15);
            // This blur handler is attached only in non-edit mode, because the input exists only
            // there.
            password.setOnBlur(decode(-23838, -27949));
            buffer.append(password);
            buffer.append(decode(-24050, -26627));
            
            buffer.append(decode(-24044, 26568));
            buffer.append(decode(-23642, 24873)).append(this.bundle.getString(decode(-23802, -27924))).append(decode(-23736, 6484)).append(decode(-23978, -2127));
            InputFieldBuilder builder1 = FormFields.inputCell(decode(-23616, -20664), "", this.bundle.getString(decode(-23667, 26740)));
            buffer.append(decode(-24044, 26568)).append(decode(-24012, 6110)).append(builder1.getLabel()).append(decode(-23576, 1707)).append(decode(-23785, 18851));
            // Size 8 applies to both inputs in this pair; they have no maxlength set here.
            buffer.append(builder1.getInput().setSize(8));
            buffer.append(decode(-23709, -18523));
            
            InputFieldBuilder builder2 = FormFields.inputCell(decode(-23823, 8264), "", this.bundle.getString(decode(-23565, 495)));
            buffer.append(decode(-24044, 26568));
            buffer.append(decode(-23621, -17481)).append(builder2.getLabel()).append(decode(-23576, 1707)).append(decode(-23572, 12635));
            buffer.append(builder2.getInput().setSize(8));
            buffer.append(decode(-23576, 1707)).append(decode(-23857, -4523));
        }
        
        buffer.append(decode(-23773, 786));
        // The two trailing numbers are passed unchanged to appendRow. First and last name are
        // always written and always marked required.
        appendRow(buffer, this.bundle.getString(decode(-23633, -4897)), true, this.user.getFirstName(), decode(-23932, 8563), 30, 50);
        buffer.append(decode(-24024, 30517));
        appendRow(buffer, this.bundle.getString(decode(-23677, -3251)), true, this.user.getLastName(), decode(-23722, 23558), 30, 50);
        buffer.append(decode(-23978, -2127));
        
        buffer.append(decode(-23773, 786));
        // The email row appears only when the setting shows it, and its required marker follows
        // the setting's own required flag.
        if (this.settings.isEmailShown())
            appendRow(buffer, this.bundle.getString(decode(-23986, 15289)), this.settings.isEmailRequired(), this.user.getEmail(), decode(-23690, -14352), 30, 85);
        buffer.append(decode(-23978, -2127));
        buffer.append(decode(-24040, -84));
        
        writeFormFields(context);
        
        String label = decode(-23582, 8178);
        buffer.append(decode(-23771, 22709));
        buffer.append(decode(-23778, -16436));
        final Input input2 = FormFields.buttonInput(decode(-23693, 21431), this.bundle.getString(label));
        // The button gets a click handler instead of being a submit input, so submission depends
        // on the script.
        input2.setOnClick(decode(-23748, 16746));
        buffer.append(input2);
        buffer.append(decode(-23709, -18523));
        
        buffer.append(decode(-23902, -28443));
        buffer.append(decode(-23781, 11000));
        buffer.append(decode(-23686, 8957));
        buffer.append(decode(-23557, -27631));
        
        // A second, separate writer block is opened and closed after the form, so its content is
        // not nested inside the first.
        HtmlWriter.open(buffer);
        buffer.append(decode(-23798, -15660));
        HtmlWriter.close(buffer);
    }
    
    /**
     * This is static and does not use instance state, so it can be called without a field
     * instance. The locale both picks the entries and localises the select.
     */
    public static final Select createDisabledSelect(final Locale locale) {
        final Select select = BundleLookup.buildSelect(LocaleUtil2.getEntries(locale), locale);
        select.setDisabled(true);
        return select;
    }
    
    // Writes the optional profile fields; nothing is written when the user has no profile details.
    private final void writeFormFields(final PageContext context) {
        // Returning here skips every field below, including the locale select and the fixed-option
        // selects that never read the details. A user without details therefore gets none of them.
        if (this.user.getDetails() == null) 
            return;
        StringBuilder buffer = context.getPageBuffer();
        // The section heading is written only if at least one of these eight settings is on.
        // Gender and birth year are not in the list, so those rows can appear without a heading.
        if (this.settings.isEducationShown() || this.settings.isIncomeShown() || this.settings.isEmploymentShown() || this.settings.isChoiceFieldShown() || this.settings.isBundleFieldShown() || this.settings.isEthnicityShown() || this.settings.isHouseholdShown() || this.settings.isLanguageShown())
            buffer.append(decode(-23836, 619)).append(this.bundle.getString(decode(-23980, 1768))).append(decode(-23724, 9899));
        buffer.append(decode(-23773, 786));
        
        if (this.settings.isGenderShown()) {
            final List<Option> options = new ArrayList<Option>();
            options.add(new Option().setValue("").addElement(decode(-23914, 12332)));
            // Selection relies on identity comparison with the GenderCode constants. A gender
            // matching neither constant leaves the leading empty option as the browser default.
            options.add(new Option().setValue("M").setSelected(GenderCode.MALE == this.user.getGender()).addElement(decode(-23583, 8563)));
            options.add(new Option().setValue("F").setSelected(GenderCode.FEMALE == this.user.getGender()).addElement(decode(-23808, -28575)));
            final SelectField select = new SelectField(decode(-23901, 6264), this.bundle.getString(decode(-23799, -4560)), decode(-23901, 6264), options, context.getLocale());
            buffer.append(decode(-23939, 32274));
            // The asterisk is written before the label, so it is part of the label cell text.
            if (this.settings.isGenderRequired())
                buffer.append("*");
            buffer.append(select.getLabel()).append(decode(-23909, 3755));
            buffer.append(decode(-23939, 32274));
            buffer.append(select.getSelect());
            buffer.append(decode(-24029, 6405));
        }
        
        if (this.settings.isBirthYearShown()) {
            Instant d = this.user.getBirthDate();
            // A missing birth date becomes year 0 rather than null, so createYearSelect always
            // receives an int; 0 stands for "no year stored" and the select opens with no real
            // year chosen.
            final int year = d == null ? 0 : new LocalDate(d).getYear();
            
            buffer.append(decode(-23788, 24148));
            if (this.settings.isBirthYearRequired())
                buffer.append("*");
            
            // The label is resolved from the bundle before the select is built, so a missing key
            // fails here. ResourceBundle.getString throws MissingResourceException.
            SelectField select = createYearSelect(this.bundle.getString(decode(-23663, 11110)), year, context.getLocale());
            buffer.append(select.getLabel()).append(decode(-23909, 3755));
            buffer.append(decode(-23939, 32274));
            buffer.append(select.getSelect());
            buffer.append(decode(-24029, 6405));
        }
        buffer.append(decode(-23773, 786));
        
        if (this.settings.isBundleFieldShown()) {
            // getDetails() is known to be non-null here because of the early return above.
            final SelectField select = buildBundleSelect(this.bundle, this.user.getDetails().getBundleSelection(), this.bundle.getString(decode(-23822, -21076)));
            buffer.append(decode(-23572, 12635));
            if (this.settings.isBundleFieldRequired())
                buffer.append("*");
            buffer.append(select.getLabel()).append(decode(-23741, -32598));
            buffer.append(select.getSelect());
            buffer.append(decode(-24038, 30287));
        }
        
        if (this.settings.isChoiceFieldShown()) {
            final SelectField select = buildChoiceSelect(this.bundle.getString(decode(-23797, -6780)), this.user.getDetails().getChoiceSelection(), decode(-23887, -4982), context.getLocale());
            buffer.append(decode(-23984, -19366));
            if (this.settings.isChoiceFieldRequired())
                buffer.append("*");
            buffer.append(select.getLabel()).append(decode(-23741, -32598));
            buffer.append(select.getSelect());
            buffer.append(decode(-23738, -5492));
        }
        
        buffer.append(decode(-23651, 5959));
        // The locale select is built from the request context's locale, not the bundle's, unlike
        // the disabled select above.
        final SelectField select2 = buildLocaleSelect(this.bundle.getString(decode(-23796, 32511)), context.getLocale());
        buffer.append(decode(-23853, 26179)).append(select2.getLabel());
        buffer.append(decode(-23898, -22772));
        buffer.append(select2.getSelect());
        buffer.append(decode(-23709, -18523));
        
        final List<Option> options2 = new ArrayList<Option>();
        // These option lists do not read any stored user value. The first, pre-selected option
        // means each select always opens on it, even for a user editing an existing profile.
        options2.add(new Option().setValue(decode(-23685, -29788)).setSelected(true).addElement(decode(-23914, 12332)));
        options2.add(new Option().setValue("1").addElement(decode(-23892, 32314)));
        options2.add(new Option().setValue("2").addElement(decode(-23780, 15480)));
        options2.add(new Option().setValue("3").addElement(decode(-24055, 11042)));
        options2.add(new Option().setValue("4").addElement(decode(-23761, 21453)));
        options2.add(new Option().setValue("5").addElement(decode(-23613, 20567)));
        final SelectField select3 = new SelectField(decode(-23610, -6682), this.bundle.getString(decode(-23878, -14836)), decode(-23610, -6682), options2, context.getLocale());
        buffer.append(decode(-23810, -8543)).append(select3.getLabel());
        buffer.append(decode(-23558, 20159));
        buffer.append(select3.getSelect());
        buffer.append(decode(-23709, -18523));
          
        final List<Option> options3 = new ArrayList<Option>();
        options3.add(new Option().setValue(decode(-23685, -29788)).setSelected(true).addElement(decode(-23914, 12332)));
        options3.add(new Option().setValue("0").addElement(decode(-24032, 8425)));
        options3.add(new Option().setValue("1").addElement(decode(-23730, 28124)));
        options3.add(new Option().setValue("2").addElement(decode(-23791, -14200)));
        options3.add(new Option().setValue("3").addElement(decode(-23805, 15229)));
        final SelectField select4 =  new SelectField(decode(-23726, 13174), this.bundle.getString(decode(-23846, 9733)), decode(-23726, 13174), options3, context.getLocale());
        buffer.append(decode(-23810, -8543)).append(select4.getLabel());
        buffer.append(decode(-23558, 20159));
        buffer.append(select4.getSelect());
        buffer.append(decode(-23709, -18523));
            
        final List<Option> options4 = new ArrayList<Option>();
        options4.add(new Option().setValue(decode(-23685, -29788)).setSelected(true).addElement(decode(-23914, 12332)));
        options4.add(new Option().setValue("0").addElement("0"));
        options4.add(new Option().setValue(decode(-23654, 31541)).addElement(decode(-23742, -14680)));
        options4.add(new Option().setValue("1").addElement("1"));
        options4.add(new Option().setValue("2").addElement("2"));
        // The value and the visible text here come from the same decoded string, so changing one
        // changes both.
        options4.add(new Option().setValue(decode(-23701, 18059)).addElement(decode(-23701, 18059)));
        options4.add(new Option().setValue("5").addElement(decode(-23637, 28246)));
        options4.add(new Option().setValue("6").addElement(decode(-23885, 23213)));
        final SelectField select5 =  new SelectField(decode(-23682, -4205), this.bundle.getString(decode(-23706, 6496)), decode(-23682, -4205), options4, context.getLocale());
        buffer.append(decode(-23810, -8543)).append(select5.getLabel());
        buffer.append(decode(-23558, 20159));
        buffer.append(select5.getSelect());
        buffer.append(decode(-23709, -18523));

        final List<Option> options5 = new ArrayList<Option>();
        options5.add(new Option().setValue(decode(-23685, -29788)).setSelected(true).addElement(decode(-23914, 12332)));
        options5.add(new Option().setValue("0").addElement("0"));
        options5.add(new Option().setValue(decode(-23575, 20965)).addElement(decode(-23868, -26309)));
        options5.add(new Option().setValue(decode(-23777, -22601)).addElement(decode(-23880, -9479)));
        options5.add(new Option().setValue(decode(-23570, 7784)).addElement(decode(-23820, 26660)));
        options5.add(new Option().setValue(decode(-24034, 994)).addElement(decode(-23555, 32405)));
        options5.add(new Option().setValue(decode(-23554, 18322)).addElement(decode(-23563, 9107)));
        final SelectField select6 =  new SelectField(decode(-23699, -6278), this.bundle.getString(decode(-23622, -26768)), decode(-23699, -6278), options5, context.getLocale());
        buffer.append(decode(-23789, -15684)).append(select6.getLabel());
        buffer.append(decode(-23558, 20159));
        buffer.append(select6.getSelect());
        buffer.append(decode(-23709, -18523));
    }
}
