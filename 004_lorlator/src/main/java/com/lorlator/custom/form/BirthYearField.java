/*
 * Writes an HTML user form into the context's page buffer. writePage runs the steps in a set
 * order: appendScript first, then hidden inputs, a title, intro text, account selects and inputs,
 * name and email rows, the profile selects from writeFormFields, a button and a closing block.
 * Most literal fragments, field names and resource keys come from decode, which turns an index
 * into a string cached in a static array that all instances share. The editMode value given at
 * construction switches layouts: edit mode adds hidden marker and id inputs and leaves out the
 * disabled select and the block of account text inputs. RegistrationSettings decides which
 * optional rows appear and which carry a leading asterisk.
 */
package com.lorlator.custom.form;

import com.lorlator.appl.user.GenderCode;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings.RegistrationSettings;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.LocaleUtil2;
import com.lorlator.view.ViewBase;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.InputFieldBuilder;
import com.lorlator.view.form.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.joda.time.Instant;
import org.joda.time.LocalDate;

/**
 * View that keeps the settings, user, initial value, mode and bundle given at construction and
 * emits the whole form during writePage; because decode and its arrays are static, every instance
 * reads from and fills the same string cache.
 */
public final class BirthYearField extends ViewBase {
    private static String stringTable;
    
    /**
     * Flags from these settings decide which optional rows writePage and writeFormFields emit and
     * whether each gets an asterisk before its label.
     */
    private final RegistrationSettings settings;
    /**
     * Appended as given inside its own row when non-null; a null value drops that row entirely
     * rather than writing an empty one.
     */
    private final String initialValue;
    /**
     * Read for the id, first and last name, email, gender, birth date and profile details;
     * writePage and writeFormFields call methods on it with no null check, so a null user fails on
     * first use.
     */
    private final User user;
    /**
     * When true, writePage adds a fixed "Y" hidden input and the user id, and skips the disabled
     * select and the block of account text inputs.
     */
    private final boolean editMode;
    /**
     * Supplies most labels through getString, which throws MissingResourceException for an absent
     * key and so stops the write partway; its locale also feeds createDisabledSelect and
     * buildBundleSelect.
     */
    private final ResourceBundle bundle;
    
    /**
     * Only stores the references, so changes made to the passed user before writePage runs show up
     * in the output.
     */
    public BirthYearField(RegistrationSettings settings, User user, String initialValue, boolean editMode, ResourceBundle bundle) {
        this.user = user;
        this.initialValue = initialValue;
        this.settings = settings;
        this.editMode = editMode;
        this.bundle = bundle;
    }
    
    @Override
    public final void applyStyle(ViewContext context) {
        // The style string is two decoded fragments around the layout's document root, so the
        // result depends on the layout held by the context passed in.
        getPage().setStyle(decode(-23897, 25773) + context.getLayout().getDocumentRoot() + decode(-24013, -394));
    }
    
    @Override
    public final void beforeRender(ViewContext context) {}
    
    @Override
    public final void writePage(ViewContext context) {
        StringBuilder buffer = context.getPageBuffer();
        // Read up front but appended only after the first block is closed, between two fixed
        // fragments.
        String navUrl = context.getBaseUrl();
        HtmlBuffer.openBlock(buffer);
        // The script fragments go out before any form markup, inside the block just opened.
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
        
        // Only whether this array is null matters: in non-edit mode a non-null value marks a
        // feature on ViewContext and adds a second bundle text.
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
        // Closes the block opened at the start; everything after it, beginning with navUrl, sits
        // outside that block.
        HtmlBuffer.closeBlock(buffer);
        buffer.append(decode(-23695, -2265));
        buffer.append(navUrl);
        buffer.append(decode(-23964, -6764));
        
        // This hidden input is written in both modes with fixed decoded name and value.
        buffer.append(FormFields.hiddenInput(decode(-24004, -19269), decode(-23694, -30571)));
        if (this.editMode) {
            // Edit mode only: a "Y" marker, then the user id with null written as empty through
            // defaultString, capped by maxlength 15.
            buffer.append(FormFields.hiddenInput(decode(-23753, -7366), "Y"));
            buffer.append(FormFields.hiddenInput(decode(-23652, -31234), StringUtils.defaultString(user.getUserId())).setMaxlength(15));
        }
        
        buffer.append(decode(-23775, -16193));
        buffer.append(decode(-23773, 786));
        buffer.append(decode(-23691, -29606));
        
        // The resource key depends on editMode, so the context's resources must hold the key for
        // whichever mode is used, or the title lookup fails.
        String tableTitle = context.getResourceString(this.editMode ? decode(-23675, -26517) : decode(-24002, 5863));
        buffer.append(decode(-23881, -22730)).append(tableTitle).append(decode(-23718, 5801));
        buffer.append(decode(-23909, 3755));
        
        buffer.append(decode(-23774, -11180));
        buffer.append(decode(-23773, 786));
        buffer.append(decode(-23691, -29606));
        // Non-edit mode always shows the first text and shows the second only when flags is
        // non-null; edit mode shows only the second text.
        if (!this.editMode) {
            buffer.append(this.bundle.getString(decode(-24036, 24666)));
            if (flags != null) {
                ViewContext.markFeature(decode(-23825, 6859));
                buffer.append(this.bundle.getString(decode(-23792, 10352)));
            }
        } else {
            buffer.append(this.bundle.getString(decode(-23792, 10352)));
        }
        buffer.append(decode(-23912, 21678));
        buffer.append(decode(-23774, -11180));
        
        // The initial value gets a row of its own only when present; it is appended between fixed
        // fragments exactly as passed in.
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
        // The cell's label is written in both modes, but the disabled select inside it only
        // outside edit mode, so in edit mode the cell holds just its label.
        buffer.append(decode(-23782, -18559)).append(this.bundle.getString(decode(-23562, 2237))).append(decode(-23688, 32359));
        if (!this.editMode) 
            buffer.append(createDisabledSelect(this.bundle.getLocale()));
        // This closing fragment runs in both modes and ends the cell opened with the label.
        buffer.append(decode(-23709, -18523));
        
        // A full cell holding one bundle text, written in both modes.
        buffer.append(decode(-24058, 23342)).append(this.bundle.getString(decode(-23560, -32610))).append(decode(-23709, -18523));
        
        // Starts with an empty value; its label and input are put in separate cells, and the input
        // is capped at 15 characters.
        CellPair cp = FormFields.textCell(decode(-23882, 11998), "", this.bundle.getString(decode(-23821, 21644)));
        buffer.append(decode(-23773, 786)).append(decode(-24011, -26975)).append(cp.getLabel()).append(decode(-23909, 3755)).append(decode(-23939, 32274));
        buffer.append(cp.getInput().setMaxlength(15));
        buffer.append(decode(-23861, -28419));
        
        // Non-edit mode only: a label, a text cell prefilled from the user id, and two inputs with
        // a display size of 8.
        if (!this.editMode) {
            buffer.append(decode(-24044, 26568));
            // The label text and the cell fragments come before the prefilled input so that the
            // label sits in its own cell.
            buffer.append(decode(-23642, 24873)).append(this.bundle.getString(decode(-24056, -17292))).append(decode(-23736, 6484)).append(decode(-23978, -2127));
            // A user id equal to this fixed value, compared ignoring case, is shown as an empty
            // field. defaultString guards only the value chosen by the ternary, so the comparison
            // is called on the fixed value, which accepts a null user id.
            CellPair cellPair = FormFields.textCell(decode(-23652, -31234),
                    StringUtils.defaultString(decode(-23578, -27263).equalsIgnoreCase(user.getUserId()) ? "" : user.getUserId()),
                    this.bundle.getString(decode(-23809, 6290)));
            buffer.append(decode(-23773, 786)).append(decode(-24011, -26975)).append(cellPair.getLabel()).append(decode(-23909, 3755)).append(decode(-23939, 32274));
            // The input gets maxlength 15 and a decoded blur handler before it is appended, so the
            // handler runs in the browser whenever the field loses focus.
            Input password = cellPair.getInput().setMaxlength(15);
            password.setOnBlur(decode(-23838, -27949));
            buffer.append(password);
            buffer.append(decode(-24050, -26627));
            
            buffer.append(decode(-24044, 26568));
            // Second label of the non-edit block, built the same way as the first.
            buffer.append(decode(-23642, 24873)).append(this.bundle.getString(decode(-23802, -27924))).append(decode(-23736, 6484)).append(decode(-23978, -2127));
            // Starts empty; its label and input are appended separately below, with the input's
            // display size set to 8.
            InputFieldBuilder builder1 = FormFields.inputCell(decode(-23616, -20664), "", this.bundle.getString(decode(-23667, 26740)));
            buffer.append(decode(-24044, 26568)).append(decode(-24012, 6110)).append(builder1.getLabel()).append(decode(-23576, 1707)).append(decode(-23785, 18851));
            buffer.append(builder1.getInput().setSize(8));
            buffer.append(decode(-23709, -18523));
            
            // Built like builder1 but with its own decoded name and label key; the closing
            // fragments after it end the non-edit block.
            InputFieldBuilder builder2 = FormFields.inputCell(decode(-23823, 8264), "", this.bundle.getString(decode(-23565, 495)));
            buffer.append(decode(-24044, 26568));
            buffer.append(decode(-23621, -17481)).append(builder2.getLabel()).append(decode(-23576, 1707)).append(decode(-23572, 12635));
            buffer.append(builder2.getInput().setSize(8));
            buffer.append(decode(-23576, 1707)).append(decode(-23857, -4523));
        }
        
        buffer.append(decode(-23773, 786));
        // Both name rows pass true for required, so each label gets an asterisk; header width 30
        // and field width 50, and a null name renders as an empty field through appendRow.
        appendRow(buffer, this.bundle.getString(decode(-23633, -4897)), true, this.user.getFirstName(), decode(-23932, 8563), 30, 50);
        buffer.append(decode(-24024, 30517));
        appendRow(buffer, this.bundle.getString(decode(-23677, -3251)), true, this.user.getLastName(), decode(-23722, 23558), 30, 50);
        buffer.append(decode(-23978, -2127));
        
        buffer.append(decode(-23773, 786));
        // The email row appears only when the settings show it, and its asterisk follows
        // isEmailRequired; the row fragments around it are written either way, so a hidden email
        // leaves an empty row.
        if (this.settings.isEmailShown())
            appendRow(buffer, this.bundle.getString(decode(-23986, 15289)), this.settings.isEmailRequired(), this.user.getEmail(), decode(-23690, -14352), 30, 85);
        buffer.append(decode(-23978, -2127));
        buffer.append(decode(-24040, -84));
        
        // writeFormFields fetches the same buffer from the context, so its output follows the
        // email row directly.
        writeFormFields(context);
        
        // This decoded value is a bundle key, resolved into the button text at the next lookup.
        String label = decode(-23582, 8178);
        buffer.append(decode(-23771, 22709));
        buffer.append(decode(-23778, -16436));
        final Input input2 = FormFields.buttonInput(decode(-23693, 21431), this.bundle.getString(label));
        // The button has no submit behaviour of its own here; its effect comes from the decoded
        // click handler.
        input2.setOnClick(decode(-23748, 16746));
        buffer.append(input2);
        buffer.append(decode(-23709, -18523));
        
        // These fragments close the table and form opened above; they must stay after
        // writeFormFields so the profile selects stay inside them.
        buffer.append(decode(-23902, -28443));
        buffer.append(decode(-23781, 11000));
        buffer.append(decode(-23686, 8957));
        buffer.append(decode(-23557, -27631));
        
        HtmlBuffer.openBlock(buffer);
        // A single fragment wrapped in its own block, written last.
        buffer.append(decode(-23798, -15660));
        HtmlBuffer.closeBlock(buffer);
    }
    
    /**
     * Builds a select from the LocaleUtil2 entries for the locale and disables it; under HTML
     * rules a disabled control is not submitted with the form, so it only displays a value.
     */
    public static final Select createDisabledSelect(final Locale locale) {
        final Select select = BundleLookup.buildSelect(LocaleUtil2.getEntries(locale), locale);
        select.setDisabled(true);
        return select;
    }
    
    // Writes the optional profile fields; nothing is written when the user has no profile details.
    private final void writeFormFields(final ViewContext context) {
        if (this.user.getDetails() == null) 
            return;
        // Same buffer writePage is filling; the early return above means none of the profile
        // markup, gender and birth year included, appears when details are null.
        StringBuilder buffer = context.getPageBuffer();
        // The heading appears when any of these eight settings is shown; gender and birth year are
        // not in the list, so a form showing only those two gets no heading.
        if (this.settings.isEducationShown() || this.settings.isIncomeShown() || this.settings.isEmploymentShown() || this.settings.isChoiceFieldShown() || this.settings.isBundleFieldShown() || this.settings.isEthnicityShown() || this.settings.isHouseholdShown() || this.settings.isLanguageShown())
            buffer.append(decode(-23836, 619)).append(this.bundle.getString(decode(-23980, 1768))).append(decode(-23724, 9899));
        buffer.append(decode(-23773, 786));
        
        if (this.settings.isGenderShown()) {
            // Placeholder with an empty value first, then M and F; each is chosen by comparing the
            // user's gender to the GenderCode constants with ==, so a null gender selects neither
            // and the browser shows the placeholder.
            final List<Option> options = new ArrayList<Option>();
            options.add(new Option().setValue("").addElement(decode(-23914, 12332)));
            options.add(new Option().setValue("M").setSelected(GenderCode.MALE == this.user.getGender()).addElement(decode(-23583, 8563)));
            options.add(new Option().setValue("F").setSelected(GenderCode.FEMALE == this.user.getGender()).addElement(decode(-23808, -28575)));
            // The same decoded string goes in as first and third argument; the label comes from
            // the bundle and the locale from the context.
            final SelectField select = new SelectField(decode(-23901, 6264), this.bundle.getString(decode(-23799, -4560)), decode(-23901, 6264), options, context.getLocale());
            buffer.append(decode(-23939, 32274));
            // The asterisk is written before the label inside the same cell, so required fields
            // read "*" followed by the label text.
            if (this.settings.isGenderRequired())
                buffer.append("*");
            buffer.append(select.getLabel()).append(decode(-23909, 3755));
            buffer.append(decode(-23939, 32274));
            buffer.append(select.getSelect());
            buffer.append(decode(-24029, 6405));
        }
        
        if (this.settings.isBirthYearShown()) {
            // The birth date goes through epoch milliseconds into a Joda Instant, then into a
            // LocalDate in the JVM default time zone; for example millis 0 gives 1970 at or east
            // of UTC but 1969 west of it, and a null date gives year 0.
            Instant d = this.user.getBirthDate() == null ? null : new Instant(this.user.getBirthDate().toEpochMilli());
            final int year = d == null ? 0 : new LocalDate(d).getYear();
            
            buffer.append(decode(-23788, 24148));
            if (this.settings.isBirthYearRequired())
                buffer.append("*");
            
            // createYearSelect marks the option equal to year as selected; year 0 matches none, so
            // no year is preselected.
            SelectField select = createYearSelect(this.bundle.getString(decode(-23663, 11110)), year, context.getLocale());
            buffer.append(select.getLabel()).append(decode(-23909, 3755));
            buffer.append(decode(-23939, 32274));
            buffer.append(select.getSelect());
            buffer.append(decode(-24029, 6405));
        }
        buffer.append(decode(-23773, 786));
        
        if (this.settings.isBundleFieldShown()) {
            // Preselects the stored bundle selection; the option labels come from this.bundle, so
            // the keys in buildBundleSelect must exist there.
            final SelectField select = buildBundleSelect(this.bundle, this.user.getDetails().getBundleSelection(), this.bundle.getString(decode(-23822, -21076)));
            buffer.append(decode(-23572, 12635));
            if (this.settings.isBundleFieldRequired())
                buffer.append("*");
            buffer.append(select.getLabel()).append(decode(-23741, -32598));
            buffer.append(select.getSelect());
            buffer.append(decode(-24038, 30287));
        }
        
        if (this.settings.isChoiceFieldShown()) {
            // Preselects the stored choice selection and passes a decoded change handler, which
            // buildChoiceSelect attaches because it is non-null.
            final SelectField select = buildChoiceSelect(this.bundle.getString(decode(-23797, -6780)), this.user.getDetails().getChoiceSelection(), decode(-23887, -4982), context.getLocale());
            buffer.append(decode(-23984, -19366));
            if (this.settings.isChoiceFieldRequired())
                buffer.append("*");
            buffer.append(select.getLabel()).append(decode(-23741, -32598));
            buffer.append(select.getSelect());
            buffer.append(decode(-23738, -5492));
        }
        
        buffer.append(decode(-23651, 5959));
        // Written whenever details exist, whatever the settings say; buildLocaleSelect gives it
        // only the placeholder option.
        final SelectField select2 = buildLocaleSelect(this.bundle.getString(decode(-23796, 32511)), context.getLocale());
        buffer.append(decode(-23853, 26179)).append(select2.getLabel());
        buffer.append(decode(-23898, -22772));
        buffer.append(select2.getSelect());
        buffer.append(decode(-23709, -18523));
        
        // The next four selects are written unconditionally and always start with their
        // placeholder selected, because none of their options is compared with user data, so
        // stored values never show as chosen.
        final List<Option> options2 = new ArrayList<Option>();
        options2.add(new Option().setValue(decode(-23685, -29788)).setSelected(true).addElement(decode(-23914, 12332)));
        // Values 1 to 5 follow the placeholder; list order is the display order.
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
        // Values 0 to 3 follow the placeholder in this list.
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
        // Mixes plain and decoded values and labels; the display order is the order of these adds.
        options4.add(new Option().setValue("0").addElement("0"));
        options4.add(new Option().setValue(decode(-23654, 31541)).addElement(decode(-23742, -14680)));
        options4.add(new Option().setValue("1").addElement("1"));
        options4.add(new Option().setValue("2").addElement("2"));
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
        // Plain "0" first, then decoded value and label pairs, shown in this order.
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

    /**
     * Builds a label cell and a field cell through FormFields.buildCells; note that buildCells
     * gets field_width before header_width, the reverse of this method's parameter order, with
     * _select first and year_id, defaulted to empty when null, second.
     */
    private final void appendRow(StringBuilder value, String label, boolean required, String year_id, String _select,
            int header_width, int field_width) {
        final CellPair cp = FormFields.buildCells(_select, StringUtils.defaultString(year_id), field_width, header_width, label);

        // Both cells share the same decoded alignment and width, which are independent of
        // header_width and field_width.
        TD firstCell = new TD().setAlign(decode(-24010, 8141));
        firstCell.setWidth(decode(-23958, 26842));
        // When required, the asterisk is added to the first cell ahead of the label, so it renders
        // before the label text.
        if (required) {
            firstCell.addElement("*");
        }
        firstCell.addElement(cp.getLabel());

        TD secondCell = new TD().setAlign(decode(-24010, 8141));
        secondCell.setWidth(decode(-23958, 26842));
        secondCell.addElement(cp.getField());
        value.append(firstCell);
        value.append(secondCell);
    }

    /**
     * Placeholder plus five options whose labels come from b; each option is selected when its
     * decoded value equals month_id, and equals is called on the constant, so a null month_id
     * selects nothing instead of throwing.
     */
    private static final SelectField buildBundleSelect(final ResourceBundle b, final String month_id,
            final String month_select) {
        final List<Option> months = new ArrayList<>();
        months.add(new Option().setValue("").addElement(decode(-23914, 12332)));

        months.add(new Option().setValue(decode(-23740, 31208)).setSelected(decode(-23740, 31208).equals(month_id))
                .addElement(b.getString(decode(-24039, -26069))));
        months.add(new Option().setValue(decode(-23631, 18279)).setSelected(decode(-23631, 18279).equals(month_id))
                .addElement(b.getString(decode(-23827, -25723))));
        months.add(new Option().setValue(decode(-23580, -5719)).setSelected(decode(-23580, -5719).equals(month_id))
                .addElement(b.getString(decode(-23915, -28936))));
        months.add(new Option().setValue(decode(-23934, 9492)).setSelected(decode(-23934, 9492).equals(month_id))
                .addElement(b.getString(decode(-23872, -32024))));
        months.add(new Option().setValue(decode(-23956, -15648)).setSelected(decode(-23956, -15648).equals(month_id))
                .addElement(b.getString(decode(-24053, 26182))));

        // The locale comes from b, not from the caller's context, and a decoded change handler is
        // always attached.
        final SelectField _select = new SelectField(decode(-23924, 30965), month_select,
                decode(-23924, 30965), months, b.getLocale());
        _select.getSelect().setOnChange(decode(-23921, -29394));
        return _select;
    }

    /**
     * Holds only the placeholder; month_id is the label, and one decoded string serves as name,
     * third argument and element ID.
     */
    private static SelectField buildLocaleSelect(final String month_id, final Locale locale) {
        final List<Option> months = new ArrayList<>();
        months.add(new Option().setValue("").addElement(decode(-23914, 12332)));

        final SelectField _select = new SelectField(decode(-23793, -16730), month_id, decode(-23793, -16730),
                months, locale);
        // The ID is set separately on the underlying Select, so scripts can find this element by
        // that decoded ID.
        _select.getSelect().setID(decode(-23793, -16730));
        return _select;
    }

    // Appends a fixed sequence of decoded text fragments.
    private static final void appendScript(final StringBuilder s) {
        // Output is identical on every call; the uneven indentation below has no effect, and only
        // the order of the appends matters.
        s.append(decode(-23643, -6874));
            s.append(decode(-23669, -4050));
                s.append(decode(-23574, -24293));
                s.append(decode(-23617, -26646));
                s.append(decode(-23634, 22150));
                
                    s.append(decode(-23865, 31871));
                    s.append(decode(-24062, 27991));
                    s.append(decode(-23886, -6724));
                    s.append(decode(-23953, 19148));
                    s.append(decode(-23759, 4559));
                    s.append(decode(-23886, -6724));
                    s.append(decode(-23938, -17764));
                    s.append(decode(-23811, -26563));
                    s.append(decode(-23875, 17098));
                    s.append(decode(-23886, -6724));
                    s.append(decode(-23883, 19981));
                    s.append(decode(-23997, 30072));
                    s.append(decode(-23656, -10948));
                    s.append(decode(-23556, -9602));
                s.append(decode(-23817, 16830));
                s.append(decode(-23739, -326));
                s.append(decode(-23993, -20595));
                s.append(decode(-23947, -19390));
                s.append(decode(-23627, 2211));
            s.append(decode(-23623, -28455));
            s.append(decode(-24059, -18613));
            s.append(decode(-23943, -8614));
            s.append(decode(-23721, -4026));
        s.append(decode(-23886, -6724));
        s.append(decode(-23696, 18670));
        s.append(decode(-23997, 30072));
        s.append(decode(-23656, -10948));
        s.append(decode(-23818, -15607));
        s.append(decode(-23837, 8650));
        s.append(decode(-23734, 4599));
        s.append(decode(-23705, 25039));
        s.append(decode(-23640, 15278));
        s.append(decode(-23832, -3021));
        s.append(decode(-23657, -18446));
        s.append(decode(-24045, -29287));
        s.append(decode(-23704, -26746));
        s.append(decode(-23852, -7549));
        s.append(decode(-23567, -11035));
        s.append(decode(-23674, 28595));
        s.append(decode(-24061, -30530));
        s.append(decode(-23886, -6724));
        s.append(decode(-23666, -21487));
        s.append(decode(-23997, 30072));
        s.append(decode(-23656, -10948));
        s.append(decode(-23689, 1938));
        s.append(decode(-23619, 30002));
            s.append(decode(-23979, -18423));
            s.append(decode(-23819, 5459));
            s.append(decode(-23841, 31557));
    
                s.append(decode(-23949, 20095));
                s.append(decode(-23977, 14017));
                s.append(decode(-23974, -13555));
                s.append(decode(-23581, 30689));
                s.append(decode(-23860, 8760));
                s.append(decode(-23757, -29466));
                s.append(decode(-23999, -24217));
                s.append(decode(-23950, -13803));
                s.append(decode(-23869, 22425));
                s.append(decode(-23611, -31469));
                s.append(decode(-23886, -6724));
                s.append(decode(-24027, 31590));
                s.append(decode(-23997, 30072));
                s.append(decode(-23656, -10948));
                s.append(decode(-23758, -22286));
                s.append(decode(-23996, -13780));
             s.append(decode(-23916, -14829));
            s.append(decode(-23692, 30882));
            s.append(decode(-23620, 22204));
            s.append(decode(-23855, -10411));
            s.append(decode(-23895, -5068));
            s.append(decode(-23867, 28140));
        s.append(decode(-24049, -909));
        s.append(decode(-23959, -16336));
        s.append(decode(-23965, 5994));
        s.append(decode(-23750, 18157));
        s.append(decode(-23784, -12324));
        s.append(decode(-23731, 13397));
        s.append(decode(-23615, -7809));
        s.append(decode(-23886, -6724));
        s.append(decode(-23988, 16215));
        s.append(decode(-24022, -6753));
        s.append(decode(-23970, -8769));
        s.append(decode(-23997, 30072));
        s.append(decode(-23847, -26389));
        s.append(decode(-23854, 20953));
        s.append(decode(-23573, -12622));
    
            s.append(decode(-23745, 28894));
            s.append(decode(-23963, -2120));
            s.append(decode(-23714, -22671));
            s.append(decode(-23680, 24283));
            s.append(decode(-23948, -2006));
            s.append(decode(-23886, -6724));
            s.append(decode(-24025, -12794));
            s.append(decode(-23779, -24061));
            s.append(decode(-23684, 13458));
            s.append(decode(-23648, 31457));
            s.append(decode(-23710, -13633));
            s.append(decode(-24021, -32497));
            s.append(decode(-23983, 14748));
        s.append(decode(-23992, -31909));
        s.append(decode(-23971, 13988));
        s.append(decode(-23725, -2783));
        s.append(decode(-24041, -28617));
        s.append(decode(-23766, 11874));
        s.append(decode(-23568, -22114));

            s.append(decode(-23553, -7050));
            s.append(decode(-23945, 21404));
            s.append(decode(-23812, -30188));
            s.append(decode(-23886, -6724));
            s.append(decode(-23952, -14462));
            s.append(decode(-23989, 22402));
            s.append(decode(-24057, -9151));
            s.append(decode(-23886, -6724));
            s.append(decode(-23561, -18673));
            s.append(decode(-23908, 13578));
            s.append(decode(-23760, -14235));
            s.append(decode(-23845, -105));
            s.append(decode(-23768, -13020));
            s.append(decode(-23729, 1150));
            s.append(decode(-23886, -6724));
            s.append(decode(-23733, 14498));
                s.append(decode(-23670, 239));
                s.append(decode(-23665, 15909));
                s.append(decode(-23678, -16688));
                s.append(decode(-23886, -6724));
                    s.append(decode(-23700, -7769));
            s.append(decode(-23891, -21517));
            s.append(decode(-23886, -6724));
            s.append(decode(-23728, 2783));
    
                s.append(decode(-23708, -19625));
                s.append(decode(-23767, -26705));
                s.append(decode(-23828, -29724));
                s.append(decode(-23843, 6220));
                s.append(decode(-23886, -6724));
                s.append(decode(-23903, 17502));
                s.append(decode(-23672, 7767));
                s.append(decode(-24028, 2843));
            s.append(decode(-23886, -6724));
        s.append(decode(-23851, -16085));
        s.append(decode(-23835, 10288));
        s.append(decode(-23918, 18468));
        s.append(decode(-23655, 20480));
        s.append(decode(-23795, -4362));
        s.append(decode(-24046, 16500));
        s.append(decode(-23886, -6724));
        s.append(decode(-23806, 26863));
         s.append(decode(-24006, -28483));
        s.append(decode(-24017, -29879));
        s.append(decode(-23564, 31565));
    
            s.append(decode(-23719, -17136));
            s.append(decode(-23990, 1245));
            s.append(decode(-23834, -912));
            s.append(decode(-23879, -32650));
            s.append(decode(-23886, -6724));
            s.append(decode(-24020, 31359));
        s.append(decode(-23807, -24129));
        s.append(decode(-23955, -27133));
        s.append(decode(-23856, -12749));
        s.append(decode(-23985, -9103));
        s.append(decode(-23886, -6724));
        s.append(decode(-23618, -11298));
        s.append(decode(-23635, 6096));
        s.append(decode(-24019, -3937));
        s.append(decode(-23954, 29177));
    
                s.append(decode(-23886, -6724));
                s.append(decode(-23661, -15074));
                s.append(decode(-23676, 1850));
                s.append(decode(-23870, -31701));
                s.append(decode(-23886, -6724));
                s.append(decode(-23973, 1650));
                s.append(decode(-23765, -802));
                s.append(decode(-23840, -23843));
                s.append(decode(-23923, -19822));
                s.append(decode(-24031, -30464));
                s.append(decode(-23889, 27379));
                s.append(decode(-23886, -6724));
                s.append(decode(-24018, 30692));
                s.append(decode(-23636, -23074));
                s.append(decode(-23702, -20297));
                s.append(decode(-23831, -29020));
                s.append(decode(-23698, 20161));
            s.append(decode(-23886, -6724));
            s.append(decode(-23713, 20164));
            s.append(decode(-24043, -26644));
            s.append(decode(-23962, 24213));
            s.append(decode(-23920, -25488));
            s.append(decode(-23679, 6663));
            s.append(decode(-23886, -6724));
        s.append(decode(-23888, -7110));
    s.append(decode(-23960, 28788));
    s.append(decode(-23712, -16636));
    s.append(decode(-23844, 16267));
    s.append(decode(-23850, 9782));
    s.append(decode(-23886, -6724));
    s.append(decode(-23937, -17350));
    s.append(decode(-24015, -22474));
    s.append(decode(-24047, -16979));
    s.append(decode(-23609, 7609));
    s.append(decode(-23626, -17288));
    s.append(decode(-23732, -22158));
    s.append(decode(-23933, 6660));
        s.append(decode(-23935, -16353));
    s.append(decode(-24033, -13910));
    s.append(decode(-23842, -27391));
            s.append(decode(-23754, -18422));
    s.append(decode(-24014, 25593));
    s.append(decode(-23751, 25495));
            s.append(decode(-23735, 23261));
        s.append(decode(-23886, -6724));
        s.append(decode(-23644, -22723));
        s.append(decode(-24037, 28570));
        s.append(decode(-23746, -6358));
        s.append(decode(-23886, -6724));
        s.append(decode(-23906, 26631));
        s.append(decode(-23658, -24650));
        s.append(decode(-24048, 8297));
        s.append(decode(-23660, 5875));
        s.append(decode(-23886, -6724));
        s.append(decode(-23632, 5036));
        s.append(decode(-23866, -4509));
        s.append(decode(-23917, 24890));
        s.append(decode(-23930, 27648));
        s.append(decode(-23886, -6724));
        s.append(decode(-23650, -16807));
        s.append(decode(-23612, -6130));
    
            s.append(decode(-23641, 10227));
            s.append(decode(-23886, -6724));
            s.append(decode(-23859, -22595));
            s.append(decode(-23787, -26146));
            s.append(decode(-23886, -6724));
            s.append(decode(-23804, -29963));
            s.append(decode(-23904, -23269));
            s.append(decode(-23936, -20725));
            s.append(decode(-23911, -14605));
            s.append(decode(-23929, -2472));
        s.append(decode(-23664, -21341));
    s.append(decode(-23905, -30812));
s.append(decode(-23926, -3810));
s.append(decode(-23790, -21229));
s.append(decode(-23697, 23688));
s.append(decode(-24001, 19487));
s.append(decode(-23720, 32208));
s.append(decode(-23659, 6643));
s.append(decode(-23886, -6724));
s.append(decode(-24052, -3970));
s.append(decode(-24060, -19213));
s.append(decode(-23829, 31923));

	s.append(decode(-23671, 25399));
	s.append(decode(-23893, -9198));
	s.append(decode(-23673, -911));
	s.append(decode(-23653, -25923));
	s.append(decode(-23886, -6724));
	s.append(decode(-23967, -20949));

	s.append(decode(-23910, 21296));
	s.append(decode(-23752, -6796));
	s.append(decode(-24009, 22463));
	s.append(decode(-24051, 920));
	s.append(decode(-23886, -6724));

	s.append(decode(-23770, -32498));
	s.append(decode(-23876, 1607));
	s.append(decode(-24005, 21969));
	s.append(decode(-23886, -6724));

// Final fragment of the sequence; writePage appends its own fragments straight after it inside the
// same block.
s.append(decode(-23886, -6724)); 

    }

    /**
     * Placeholder plus 27 options, each selected when its decoded value equals day_id; equals is
     * called on the constant, so a null day_id leaves every option unselected.
     */
    private static final SelectField buildChoiceSelect(final String day_select, final String day_id,
            final String _onChange, final Locale l) {
        final List<Option> choices = new ArrayList<>();
        choices.add(new Option().setValue("").addElement(decode(-23914, 12332)));
        choices.add(new Option().setValue(decode(-23968, -3827)).setSelected(decode(-23968, -3827).equals(day_id))
                .addElement(decode(-23871, 8950)));
        choices.add(new Option().setValue(decode(-23951, -13378)).setSelected(decode(-23951, -13378).equals(day_id))
                .addElement(decode(-23858, -2754)));
        choices.add(new Option().setValue(decode(-23801, 18674)).setSelected(decode(-23801, 18674).equals(day_id))
                .addElement(decode(-23723, 2879)));
        choices.add(new Option().setValue(decode(-23981, 23581)).setSelected(decode(-23981, 23581).equals(day_id))
                .addElement(decode(-23769, 21662)));
        choices.add(new Option().setValue(decode(-23998, 6661)).setSelected(decode(-23998, 6661).equals(day_id))
                .addElement(decode(-23776, 27888)));
        choices.add(new Option().setValue(decode(-23896, -2957)).setSelected(decode(-23896, -2957).equals(day_id))
                .addElement(decode(-23638, -25428)));
        choices.add(new Option().setValue(decode(-23862, 5293)).setSelected(decode(-23862, 5293).equals(day_id))
                .addElement(decode(-23913, 31299)));
        choices.add(new Option().setValue(decode(-23800, 3592)).setSelected(decode(-23800, 3592).equals(day_id))
                .addElement(decode(-23982, 12196)));
        choices.add(new Option().setValue(decode(-23668, -25565)).setSelected(decode(-23668, -25565).equals(day_id))
                .addElement(decode(-23743, -32599)));
        choices.add(new Option().setValue(decode(-23764, 16619)).setSelected(decode(-23764, 16619).equals(day_id))
                .addElement(decode(-24003, -13626)));
        choices.add(new Option().setValue(decode(-23995, -3170)).setSelected(decode(-23995, -3170).equals(day_id))
                .addElement(decode(-23848, 9891)));
        choices.add(new Option().setValue(decode(-23919, -24763)).setSelected(decode(-23919, -24763).equals(day_id))
                .addElement(decode(-23681, -10976)));
        choices.add(new Option().setValue(decode(-23803, 20234)).setSelected(decode(-23803, 20234).equals(day_id))
                .addElement(decode(-23579, -9331)));
        choices.add(new Option().setValue(decode(-24063, 13073)).setSelected(decode(-24063, 13073).equals(day_id))
                .addElement(decode(-23925, -7341)));
        choices.add(new Option().setValue(decode(-23683, 12170)).setSelected(decode(-23683, 12170).equals(day_id))
                .addElement(decode(-24000, 12445)));
        choices.add(new Option().setValue(decode(-23874, -23221)).setSelected(decode(-23874, -23221).equals(day_id))
                .addElement(decode(-23833, -4138)));
        choices.add(new Option().setValue(decode(-23922, 22466)).setSelected(decode(-23922, 22466).equals(day_id))
                .addElement(decode(-23816, 22147)));
        choices.add(new Option().setValue(decode(-23794, -10123)).setSelected(decode(-23794, -10123).equals(day_id))
                .addElement(decode(-23783, 25346)));
        choices.add(new Option().setValue(decode(-24035, -20440)).setSelected(decode(-24035, -20440).equals(day_id))
                .addElement(decode(-24026, -755)));
        choices.add(new Option().setValue(decode(-23624, 426)).setSelected(decode(-23624, 426).equals(day_id))
                .addElement(decode(-23727, 8872)));
        choices.add(new Option().setValue(decode(-23707, -28252)).setSelected(decode(-23707, -28252).equals(day_id))
                .addElement(decode(-23972, 8813)));
        choices.add(new Option().setValue(decode(-24004, -19269)).setSelected(decode(-24004, -19269).equals(day_id))
                .addElement(decode(-23569, -11051)));
        choices.add(new Option().setValue(decode(-23830, -3596)).setSelected(decode(-23830, -3596).equals(day_id))
                .addElement(decode(-24054, 19522)));
        choices.add(new Option().setValue(decode(-24064, 5949)).setSelected(decode(-24064, 5949).equals(day_id))
                .addElement(decode(-23566, 23742)));
        choices.add(new Option().setValue(decode(-24008, -11717)).setSelected(decode(-24008, -11717).equals(day_id))
                .addElement(decode(-23628, -9090)));
        choices.add(new Option().setValue(decode(-23763, -27899)).setSelected(decode(-23763, -27899).equals(day_id))
                .addElement(decode(-24023, 5461)));
        choices.add(new Option().setValue(decode(-23559, -10362)).setSelected(decode(-23559, -10362).equals(day_id))
                .addElement(decode(-23630, -24259)));

        // The same decoded string is given as first and third argument; the label comes from
        // day_select and the locale from l.
        final SelectField _select = new SelectField(decode(-23863, -22701), day_select,
                decode(-23863, -22701), choices, l);

        // The handler is attached only when non-null, so callers may pass null to leave the select
        // without one.
        if (_onChange != null) {
            _select.getSelect().setOnChange(_onChange);
        }
        return _select;
    }

    /**
     * Indexed by the slot decode computes; the low byte of each entry's first char picks the key
     * used to decode that entry.
     */
    private static String[]          encodedStrings;
    /**
     * Parallel to encodedStrings; a null slot means not yet decoded, and both arrays must be
     * longer than the largest slot any call produces, or decode throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[]          decodedStrings;

    // ~--- methods --------------------------------------------------------------------------------------------------

    // Builds the year drop-down: a leading placeholder entry followed by the years 1900 to 2004.
    private final static SelectField createYearSelect(final String name, final int year, final Locale userLocale)
    {
        // Only whether this is null matters: when non-null, the loop below stops after adding
        // 1900, so the list holds the placeholder and that single year.
        final int[] flags = ControlFlags.current();
        // Raw List because the Option objects added here are later handed to SelectField.
        final List options = new ArrayList();
        // Placeholder with value 0 is never marked selected, so a year of 0 from a missing birth
        // date leaves every option unselected.
        options.add(new Option().setValue(0).addElement(decode(-23914, 12332)));

        for (int y = 1900; y < 2005; y++)
        {
            // An option is selected only when its year equals the passed year, so a year outside
            // the loop's range selects nothing.
            options.add(new Option().setValue(y).setSelected(y == year).addElement(Integer.toString(y)));
            if (flags != null)
            {
                break;
            }
        }

        // The same decoded string is given as first and third argument; the label and locale come
        // from the caller.
        return new SelectField(decode(-24007, -996), name, decode(-24007, -996), options, userLocale);
    }

    // Decodes an encoded string constant on first use and caches the result.
    private static String decode(final int index, final int params)
    {
        // The index is XORed with a fixed mask and cut to its low 16 bits, giving a slot from 0 to
        // 65535; for example -24064 is 0xFFFFA200, and XOR 0xFFFFA225 leaves 0x25, slot 37.
        final int idx = (index ^ 0xffffa225) & 0xffff;
        // Each slot is decoded once; later calls return the cached, interned instance without
        // touching encodedStrings again.
        if (decodedStrings[idx] == null)
        {
            // toCharArray returns a new array, so decoding in place leaves the encodedStrings
            // entry unchanged for any later decode.
            final char[] chars = encodedStrings[idx].toCharArray();
            final int key;
            // The key depends only on the low byte of the first encoded char; cases 0 to 254 plus
            // the default for 255 mean every possible byte yields a key, and that first char is
            // itself decoded in the loop below.
            switch (chars[0] & 0xff)
            {
                case   0 : key =  69; break;
                case   1 : key =  39; break;
                case   2 : key =  44; break;
                case   3 : key = 193; break;
                case   4 : key =  90; break;
                case   5 : key =  47; break;
                case   6 : key =  85; break;
                case   7 : key =  62; break;
                case   8 : key =  67; break;
                case   9 : key =   1; break;
                case  10 : key = 137; break;
                case  11 : key =  78; break;
                case  12 : key =  54; break;
                case  13 : key = 253; break;
                case  14 : key = 190; break;
                case  15 : key =  28; break;
                case  16 : key = 139; break;
                case  17 : key =  40; break;
                case  18 : key = 112; break;
                case  19 : key = 131; break;
                case  20 : key = 135; break;
                case  21 : key =  60; break;
                case  22 : key = 213; break;
                case  23 : key = 118; break;
                case  24 : key = 189; break;
                case  25 : key =  83; break;
                case  26 : key = 198; break;
                case  27 : key = 152; break;
                case  28 : key = 214; break;
                case  29 : key = 145; break;
                case  30 : key =  26; break;
                case  31 : key =  59; break;
                case  32 : key = 123; break;
                case  33 : key = 126; break;
                case  34 : key =   2; break;
                case  35 : key =  33; break;
                case  36 : key = 113; break;
                case  37 : key = 249; break;
                case  38 : key = 159; break;
                case  39 : key = 171; break;
                case  40 : key =  82; break;
                case  41 : key = 149; break;
                case  42 : key =   0; break;
                case  43 : key =  74; break;
                case  44 : key =  18; break;
                case  45 : key = 194; break;
                case  46 : key =  88; break;
                case  47 : key = 147; break;
                case  48 : key = 228; break;
                case  49 : key = 146; break;
                case  50 : key = 157; break;
                case  51 : key = 227; break;
                case  52 : key = 229; break;
                case  53 : key = 176; break;
                case  54 : key = 150; break;
                case  55 : key = 237; break;
                case  56 : key = 125; break;
                case  57 : key = 210; break;
                case  58 : key =  94; break;
                case  59 : key =  21; break;
                case  60 : key = 154; break;
                case  61 : key = 204; break;
                case  62 : key = 107; break;
                case  63 : key =  92; break;
                case  64 : key =  17; break;
                case  65 : key = 128; break;
                case  66 : key =  29; break;
                case  67 : key = 181; break;
                case  68 : key =  14; break;
                case  69 : key =  81; break;
                case  70 : key =  48; break;
                case  71 : key = 201; break;
                case  72 : key = 179; break;
                case  73 : key = 167; break;
                case  74 : key = 165; break;
                case  75 : key = 200; break;
                case  76 : key = 215; break;
                case  77 : key =  64; break;
                case  78 : key = 134; break;
                case  79 : key = 234; break;
                case  80 : key = 221; break;
                case  81 : key =  53; break;
                case  82 : key = 122; break;
                case  83 : key = 205; break;
                case  84 : key =  86; break;
                case  85 : key = 187; break;
                case  86 : key =  38; break;
                case  87 : key =  51; break;
                case  88 : key = 173; break;
                case  89 : key = 121; break;
                case  90 : key = 203; break;
                case  91 : key = 220; break;
                case  92 : key =  37; break;
                case  93 : key =  11; break;
                case  94 : key = 163; break;
                case  95 : key = 164; break;
                case  96 : key = 246; break;
                case  97 : key = 142; break;
                case  98 : key =  52; break;
                case  99 : key = 244; break;
                case 100 : key =  15; break;
                case 101 : key =   8; break;
                case 102 : key = 169; break;
                case 103 : key = 238; break;
                case 104 : key =  87; break;
                case 105 : key = 232; break;
                case 106 : key = 225; break;
                case 107 : key =  41; break;
                case 108 : key = 108; break;
                case 109 : key =  61; break;
                case 110 : key = 195; break;
                case 111 : key = 216; break;
                case 112 : key =  79; break;
                case 113 : key = 120; break;
                case 114 : key =   3; break;
                case 115 : key = 104; break;
                case 116 : key =  30; break;
                case 117 : key =  66; break;
                case 118 : key = 109; break;
                case 119 : key = 132; break;
                case 120 : key = 185; break;
                case 121 : key =  75; break;
                case 122 : key = 166; break;
                case 123 : key =  10; break;
                case 124 : key = 119; break;
                case 125 : key = 217; break;
                case 126 : key =  13; break;
                case 127 : key =  98; break;
                case 128 : key =  42; break;
                case 129 : key = 138; break;
                case 130 : key = 224; break;
                case 131 : key = 184; break;
                case 132 : key = 211; break;
                case 133 : key =  65; break;
                case 134 : key = 160; break;
                case 135 : key = 106; break;
                case 136 : key = 207; break;
                case 137 : key =  24; break;
                case 138 : key = 255; break;
                case 139 : key =  72; break;
                case 140 : key =  27; break;
                case 141 : key = 170; break;
                case 142 : key =  22; break;
                case 143 : key = 129; break;
                case 144 : key = 236; break;
                case 145 : key = 175; break;
                case 146 : key = 183; break;
                case 147 : key =  93; break;
                case 148 : key =  97; break;
                case 149 : key = 250; break;
                case 150 : key = 208; break;
                case 151 : key =  73; break;
                case 152 : key = 158; break;
                case 153 : key = 144; break;
                case 154 : key = 230; break;
                case 155 : key = 239; break;
                case 156 : key = 212; break;
                case 157 : key = 218; break;
                case 158 : key =  80; break;
                case 159 : key = 177; break;
                case 160 : key = 115; break;
                case 161 : key =  63; break;
                case 162 : key =  96; break;
                case 163 : key = 219; break;
                case 164 : key =  77; break;
                case 165 : key = 168; break;
                case 166 : key = 100; break;
                case 167 : key =  19; break;
                case 168 : key = 127; break;
                case 169 : key =  99; break;
                case 170 : key = 202; break;
                case 171 : key =  68; break;
                case 172 : key =  50; break;
                case 173 : key =  49; break;
                case 174 : key =  31; break;
                case 175 : key =   9; break;
                case 176 : key =  58; break;
                case 177 : key = 114; break;
                case 178 : key = 151; break;
                case 179 : key =   6; break;
                case 180 : key = 162; break;
                case 181 : key =  35; break;
                case 182 : key = 222; break;
                case 183 : key =  70; break;
                case 184 : key =  23; break;
                case 185 : key =  34; break;
                case 186 : key = 241; break;
                case 187 : key =  57; break;
                case 188 : key = 101; break;
                case 189 : key = 192; break;
                case 190 : key =  71; break;
                case 191 : key = 148; break;
                case 192 : key = 172; break;
                case 193 : key = 188; break;
                case 194 : key = 174; break;
                case 195 : key =  16; break;
                case 196 : key =  25; break;
                case 197 : key = 243; break;
                case 198 : key =  45; break;
                case 199 : key =  56; break;
                case 200 : key =  95; break;
                case 201 : key = 111; break;
                case 202 : key = 199; break;
                case 203 : key = 206; break;
                case 204 : key = 242; break;
                case 205 : key = 223; break;
                case 206 : key = 117; break;
                case 207 : key =  32; break;
                case 208 : key =  43; break;
                case 209 : key = 180; break;
                case 210 : key = 235; break;
                case 211 : key = 196; break;
                case 212 : key = 233; break;
                case 213 : key =   4; break;
                case 214 : key = 161; break;
                case 215 : key = 240; break;
                case 216 : key =  12; break;
                case 217 : key = 182; break;
                case 218 : key =   7; break;
                case 219 : key = 248; break;
                case 220 : key = 231; break;
                case 221 : key = 103; break;
                case 222 : key =  20; break;
                case 223 : key =  91; break;
                case 224 : key = 140; break;
                case 225 : key = 116; break;
                case 226 : key = 141; break;
                case 227 : key = 252; break;
                case 228 : key = 156; break;
                case 229 : key =  76; break;
                case 230 : key = 245; break;
                case 231 : key =  36; break;
                case 232 : key = 247; break;
                case 233 : key = 178; break;
                case 234 : key =  46; break;
                case 235 : key = 124; break;
                case 236 : key =  89; break;
                case 237 : key = 251; break;
                case 238 : key = 153; break;
                case 239 : key = 209; break;
                case 240 : key = 197; break;
                case 241 : key = 105; break;
                case 242 : key = 254; break;
                case 243 : key = 110; break;
                case 244 : key =  84; break;
                case 245 : key = 155; break;
                case 246 : key = 102; break;
                case 247 : key = 130; break;
                case 248 : key = 186; break;
                case 249 : key =   5; break;
                case 250 : key = 133; break;
                case 251 : key = 226; break;
                case 252 : key = 143; break;
                case 253 : key =  55; break;
                case 254 : key = 191; break;
                default  : key = 136;
            }
            // Each running value starts as one byte of params minus the key, wrapped into 0 to
            // 255; for example, with key 100 and params 0x1234, the low byte 52 gives -48, so 208,
            // and the high byte 18 gives -82, so 174.
            final int xor1 = (params & 0xff) - key;
            final int xor2 = ((params & 0xffff) >>> 8) - key;
            final int[] xors = new int[]{ xor1 < 0 ? xor1 + 256 : xor1, xor2 < 0 ? xor2 + 256 : xor2, };
            // Even positions use slot 0 and odd positions slot 1, so the two halves of the string
            // chain independently of each other.
            for (int i = 0; i < chars.length; i++)
            {
                final int slot = i % 2;
                chars[i] = (char) (chars[i] ^ xors[slot]);
                // After each char, its slot is rotated right by 3 bits within a byte and XORed
                // with the just-decoded char, masked to 8 bits; for example 208 (11010000) rotates
                // to 26 (00011010) before the XOR, so chars must be processed in order from index
                // 0.
                xors[slot] = ((xors[slot] >>> 3 | xors[slot] << 5) ^ chars[i]) & 0xff;
            }
            // Interning makes equal decoded strings share one instance, and storing the result
            // fills the cache for the next call.
            decodedStrings[idx] = new String(chars).intern();
        }
        return decodedStrings[idx];
    }
}
