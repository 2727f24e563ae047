/*
 * Builds an HTML form for a user's details into the view context's shared page buffer, in a
 * new-user variant and an existing-user variant chosen by the constructor flag. Labels come from
 * the resource bundle, and most fixed markup, names and scripts come from the private decode
 * lookup, which caches each result. The constructor fixes the settings, user, optional extra text,
 * flag and bundle. writePage then writes a script block, the form header and hidden fields, and
 * the main rows. It calls writeOptionalFields, which appends to the same buffer, so those fields
 * land between the phone row and the submit button. The static builders return select fields that
 * both methods append.
 */
package com.lorlator.custom.form;

import com.lorlator.appl.user.NameUtil;
import com.lorlator.appl.user.User;
import com.lorlator.logic.user.registration.RegistrationSettings;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.LocaleConverter;
import com.lorlator.util.SelectFactory;
import com.lorlator.view.ComponentBase;
import com.lorlator.view.ViewContext;
import com.lorlator.view.field.CheckBox;
import com.lorlator.view.widget.LabeledField;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.field.TextField;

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

public final class SettingsForm extends ComponentBase {
    private static final String SOURCE_TEXT;
    /**
     * Supplies per-field shown and required flags. A field is written only when its shown flag is
     * true. A required flag only adds a leading asterisk to the markup, and nothing in this class
     * checks the submitted value.
     */
    private final RegistrationSettings formSettings;
    /**
     * Optional extra text, appended as given inside its own row, and only when non-null. It is
     * separate from the base URL that writePage takes from the view context.
     */
    private final String formAction;
    /**
     * Source of every prefilled value: code, names, phone, gender, birth date and the details
     * record. writePage dereferences it without a null check, so it must be non-null before
     * rendering.
     */
    private final User user;
    /**
     * Chooses the layout. True adds two hidden fields and a different title key. False adds the
     * read-only locale select, the verification box and two extra text fields.
     */
    private final boolean registering;
    /**
     * Supplies most visible labels through getString, which throws MissingResourceException for an
     * absent key. Its locale also picks the preselected entry of the read-only locale select.
     */
    private final ResourceBundle messages;
    private static final String[] DECODED_STRINGS;

    /**
     * Stores the arguments as given, with no copies and no checks. actionPath is the only one
     * writePage tests for null; the settings, user and bundle are dereferenced directly.
     */
    public SettingsForm(RegistrationSettings formSettings, User regUser, String actionPath, boolean isNewUser, ResourceBundle resourceBundle) {
        this.user = regUser;
        this.formAction = actionPath;
        this.formSettings = formSettings;
        this.registering = isNewUser;
        this.messages = resourceBundle;
    }

    /**
     * Sets the root element's inline style to a fixed prefix, the layout's document root and a
     * fixed suffix. The style therefore follows whatever document root the context's layout
     * reports at call time.
     */
    @Override
    public final void addStylesheet(final ViewContext context) {
        this.getRootElement().setStyle(decode(-18423, 16841) + context.getLayout().getDocumentRoot()
                + decode(-17981, 26911));
    }

    /**
     * Adds nothing to the head. The scripts this component needs are written inline into the page
     * buffer by writePage.
     */
    @Override
    public final void addHeadContent(final ViewContext context) {
    }

    @Override
    public final void writePage(final ViewContext context) {
        // All output goes into the context's shared page buffer, and writeOptionalFields later
        // fetches the same buffer. The order of the append calls in both methods is therefore the
        // order of the page.
        StringBuilder html = context.getPageBuffer();
        // Read from the context rather than from formAction. It is written right after the first
        // fixed fragment that follows the script block.
        final String actionPath = context.getBaseUrl();
        // Read before any output. A null value later adds a second message for existing users in
        // the branch below.
        String token = RegistrationState.getPendingValue();
        // Opens a script block that stays open through the validation script and the fixed lines
        // until closeScript. Anything appended in between lands inside the script, so new page
        // markup must go after the close.
        HtmlBuffer.openScript(html);
        // Writes its output inside the script block just opened, ahead of the fixed lines that
        // follow.
        createValidationScriptElement(html);
        // These fixed lines form one script body, appended in order. Identical calls such as the
        // one with index 26525 repeat the same cached text. Reordering or dropping a line changes
        // the script that reaches the browser.
        html.append(decode(-17926, 13928));
        html.append(decode(-18292, -17661));
        html.append(decode(-18210, -26234));
        html.append(decode(-18006, 9715));
        html.append(decode(-18192, 573));
        html.append(decode(-17939, 1735));
        html.append(decode(-18400, 16369));
        html.append(decode(-18369, -19131));
        html.append(decode(-18405, -32346));
        html.append(decode(-18034, 17286));
        html.append(decode(-17951, -14284));
        html.append(decode(-17960, 18123));
        html.append(decode(-18417, 20802));
        html.append(decode(-18030, 26525));
        html.append(decode(-18167, 23523));
        html.append(decode(-18335, 4417));
        html.append(decode(-17953, 23146));
        html.append(decode(-18042, 19446));
        html.append(decode(-18270, -17294));
        html.append(decode(-18030, 26525));
        html.append(decode(-18020, -31800));
        html.append(decode(-18198, -11130));
        html.append(decode(-18424, -4483));
        html.append(decode(-18269, 22789));
        html.append(decode(-17941, 5075));
        html.append(decode(-18218, -14180));
        html.append(decode(-18265, -11829));
        html.append(decode(-18067, -8325));
        html.append(decode(-18121, 23513));
        html.append(decode(-17956, -1325));
        html.append(decode(-18031, 28239));
        html.append(decode(-18259, -7849));
        html.append(decode(-17982, -23253));
        html.append(decode(-18370, -21215));
        html.append(decode(-17958, -305));
        html.append(decode(-18113, 23711));
        html.append(decode(-18396, 11201));
        html.append(decode(-18066, 1768));
        html.append(decode(-18260, -15737));
        html.append(decode(-18428, 13269));
        html.append(decode(-18221, -28632));
        html.append(decode(-17932, 7757));
        html.append(decode(-18213, -7947));
        html.append(decode(-18117, -18236));
        html.append(decode(-18395, 24201));
        html.append(decode(-18268, 25860));
        html.append(decode(-17930, -3629));
        html.append(decode(-18123, -26718));
        html.append(decode(-18249, 6589));
        html.append(decode(-18223, 4611));
        html.append(decode(-18178, -31725));
        html.append(decode(-18216, 1134));
        html.append(decode(-18131, 14300));
        html.append(decode(-18232, 14788));
        html.append(decode(-18208, -18936));
        html.append(decode(-18431, -761));
        html.append(decode(-18302, 8637));
        html.append(decode(-18312, 10913));
        html.append(decode(-17930, -3629));
        html.append(decode(-17959, -8167));
        html.append(decode(-18030, 26525));
        // Closes the block opened above. From here on the buffer receives page markup, not script.
        HtmlBuffer.closeScript(html);
        // The context's base URL is written between two fixed fragments, so the three appends must
        // stay adjacent and in this order.
        html.append(decode(-17975, 17869));
        html.append(actionPath);
        html.append(decode(-18334, 11218));
        // One hidden field with a fixed name and value is written in both variants, before the
        // flag is checked.
        html.append(FormFields.createSecretBaseElement(decode(-18196, -16601), decode(-18073, -26085)));

        if (registering) {
            // New users get two more hidden fields. The first has the literal value "Y". The
            // second carries the user's code, with null turned into an empty string by
            // defaultString and a maxlength of 15 on the input.
            html.append(FormFields.createSecretBaseElement(decode(-18253, 23165),
                    "Y"));
            html.append(FormFields.createSecretBaseElement(decode(-17989, -5639),
                    StringUtils.defaultString(user.getCode())).setMaxlength(15));
        }

        // Fixed fragments that open the title area; the same fragments are written for both
        // variants.
        html.append(decode(-18079, -11523));
        html.append(decode(-18172, -20681));
        html.append(decode(-18153, -23099));

        // The title key depends on whether a new user is registering.
        final String formTitle = context.getResourceString(registering ? decode(-18140, -921) : decode(-18252, -32182));
        // The title comes from the context's getResourceString and not from the messages bundle.
        // It is wrapped between two fixed fragments.
        html.append(decode(-18248, 21793)).append(formTitle).append(decode(-17998, -22287));

        // Fixed fragments closing the title area and opening the message area, written for both
        // variants.
        html.append(decode(-18086, -26382));
        html.append(decode(-18011, -26576));
        html.append(decode(-18172, -20681));
        html.append(decode(-18153, -23099));

        // Existing users see one message, plus a second message only when the pending value read
        // at the start was null. New users see only that second message.
        if (!registering) {
            html.append(messages.getString(decode(-18084, -12031)));

            if (token == null) {
                ViewContext.prepare(new String[1]);
                html.append(messages.getString(decode(-18348, 28354)));
            }
        } else {
            html.append(messages.getString(decode(-18348, 28354)));
        }

        // Closes the message area whichever branch ran.
        html.append(decode(-17962, -27699));
        html.append(decode(-18011, -26576));

        // A non-null formAction gets its own row between fixed fragments. When it is null, the row
        // and its closing fragments are skipped entirely, so no empty row appears.
        if (formAction != null) {
            html.append(decode(-18172, -20681));
            html.append(decode(-17967, -3645));
            html.append(decode(-18156, 1724));
            html.append(formAction);
            html.append(decode(-18012, -32105));
            html.append(decode(-18086, -26382));
            html.append(decode(-18011, -26576));
        }
        // The label from messages sits between fixed fragments. Existing users get the locale
        // select right after it; new users get the label with nothing after it.
        html.append(decode(-18145, -13475));
        html.append(decode(-18051, -16193)).append(messages.getString(decode(-18266, 24700))).append(decode(-18037, -21684));
        if (!registering) {
            // The select is disabled, and browsers leave disabled controls out of a form
            // submission. It shows the bundle's locale without sending it back.
            html.append(createLocaleSelect(messages.getLocale()));
        }
        html.append(decode(-18212, -8773));

        // Heading label for the number checkbox, taken from messages.
        html.append(decode(-18257, 20207)).append(messages.getString(decode(-18137, -24126))).append(decode(-18212, -8773));
        // Created with an empty initial value. Its label and input are written separately so that
        // fixed markup can sit between them.
        final CheckBox custNbrCheckBox = FormFields.createCheckBox(decode(-17966, 8996),
                "", messages.getString(decode(-18354, 25204)));
        html.append(decode(-18172, -20681)).append(decode(-18088, -28883)).append(custNbrCheckBox.getLabel())
                .append(decode(-18086, -26382)).append(decode(-17957, -15041));
        // The input gets a maxlength of 15, the same limit as the hidden code field written for
        // new users.
        html.append(custNbrCheckBox.getInput().setMaxlength(15));
        html.append(decode(-17971, 3672));

        // The verification box and the two text fields below are written only for existing users.
        if (!registering) {
            html.append(decode(-18207, 27565));
            html.append(decode(-18155, -26739)).append(messages.getString(decode(-18032, -629))).append(decode(-18201, 29609))
                    .append(decode(-18411, -20460));
            // Prefilled with the user's code, unless the code equals one fixed string ignoring
            // case, in which case the value is empty. equalsIgnoreCase on the constant returns
            // false for a null code, and defaultString then turns that null into an empty string.
            final CheckBox custVerifCheckBox = FormFields.createCheckBox(decode(-17989, -5639),
                    StringUtils.defaultString(decode(-17979, -18057).equalsIgnoreCase(user.getCode()) ? "" :
                            user.getCode()), messages.getString(decode(-18392, 24569)));
            html.append(decode(-18172, -20681))
            .append(decode(-18088, -28883)).append(custVerifCheckBox.getLabel()).append(decode(-18086, -26382)).append(decode(-17957, -15041));
            // Limited to 15 characters and given a fixed blur handler before it is appended.
            // Appending captures the element's string form at that moment, so changes made
            // afterwards would not reach the page.
            final Input cardPassword = custVerifCheckBox.getInput().setMaxlength(15);
            cardPassword.setOnBlur(decode(-17993, 29474));
            html.append(cardPassword);
            html.append(decode(-18372, 23744));
            html.append(decode(-18207, 27565));
            html.append(decode(-18155, -26739)).append(messages.getString(decode(-18280, 20908))).append(decode(-18201, 29609))
                    .append(decode(-18411, -20460));

            // Two text fields with empty initial values, each input sized 8. Labels and inputs go
            // out separately, with fixed fragments around them.
            final TextField user2ID = FormFields.createTextField(decode(-18046, -26592),
                    "", messages.getString(decode(-18287, -26811)));
            html.append(decode(-18207, 27565)).append(decode(-18049, -14103)).append(user2ID.getLabel()).append(decode(-18367, -20429))
                    .append(decode(-18250, 5427));
            html.append(user2ID.getInput().setSize(8));
            html.append(decode(-18212, -8773));
            final TextField user2Name = FormFields.createTextField(decode(-18074, -24907),
                    "", messages.getString(decode(-17924, -30397)));
            html.append(decode(-18207, 27565));
            html.append(decode(-18120, 1936)).append(user2Name.getLabel()).append(decode(-18367, -20429)).append(decode(-18235, -2546));
            html.append(user2Name.getInput().setSize(8));
            html.append(decode(-18367, -20429)).append(decode(-18389, 15599));
        }
        // This fixed fragment is written for both variants, after the optional existing-user
        // block.
        html.append(decode(-18172, -20681));

        // First and last name rows are always written and always marked required. appendRow gets
        // 30 as rows and 50 as columns and passes them on to createTextArea in cols, rows order.
        this.appendRow(html, messages.getString(decode(-18325, 4791)),
                true, this.user.getFirstName(), decode(-17954, -32466), 30, 50);
        html.append(decode(-18251, 9663));

        this.appendRow(html, messages.getString(decode(-17992, -24566)),
                true, this.user.getLastName(), decode(-18337, -28969), 30, 50);
        html.append(decode(-18411, -20460));

        html.append(decode(-18172, -20681));

        // Shown only when enabled; whether it is required also comes from the settings.
        if (formSettings.isPhoneShown()) {
            // The phone row uses 30 rows and 85 columns, and its asterisk follows the required
            // flag. When the phone is hidden, the fixed fragments around it are still written, so
            // the surrounding structure stays the same.
            this.appendRow(html,
                    messages.getString(decode(-18284, -1372)),
                    formSettings.isPhoneRequired(), this.user.getPhone(), decode(-17965, 18516), 30,
                    85);
        }
        html.append(decode(-18411, -20460));
        html.append(decode(-18333, 6528));
        // Appends straight into the same page buffer, so the optional fields appear here: after
        // the phone row and before the submit button.
        this.writeOptionalFields(context);
        decode(-18000, 16383);
        html.append(decode(-18279, 25586));
        html.append(decode(-18116, 14280));
        // The button gets a fixed name, a label from messages and a fixed click handler. The
        // handler is set before the append because the input's string form is captured at that
        // point.
        final Input customerUpdate = FormFields.button(decode(-18318, -6928), messages.getString(decode(-18000, 16383)));
        customerUpdate.setOnClick(decode(-18183, 31305));
        html.append(customerUpdate);
        html.append(decode(-18212, -8773));
        // Fixed closing fragments for the button row and the form, written before the trailing
        // script.
        html.append(decode(-18286, -2610));
        html.append(decode(-18195, -11679));
        html.append(decode(-18168, -13414));
        html.append(decode(-17948, -4998));
        // A second, short script block is written at the very end, so its content follows all of
        // the form markup above.
        HtmlBuffer.openScript(html);
        html.append(decode(-18010, -18113));
        HtmlBuffer.closeScript(html);
    }

    /** Read-only select showing the given locale. */
    public static final Select createLocaleSelect(final Locale locale) {
        // Options come from LocaleConverter for the given locale, and the same locale is passed as
        // the value to preselect.
        final Select lang = SelectFactory.create(LocaleConverter.toOptions(locale), locale);
        // Disabled so the user cannot change it; the result is display-only.
        lang.setDisabled(true);
        return lang;
    }

    /**
     * Writes the optional fields enabled in the form settings, preselecting the user's current
     * values. Writes nothing if the user has no details record.
     */
    private final void writeOptionalFields(final ViewContext context) {
        // A null details record returns before anything is written, including the heading and the
        // fixed fragment that always follows it.
        if (this.user.getDetails() == null) {
            return;
        }
        // Reused for the category and type selects, each of which is appended before the variable
        // is reassigned.
        SelectField optionSelect;
        final StringBuilder html = context.getPageBuffer();

        // Heading above the optional fields, written when any of them is enabled.
        if (this.formSettings.isDepartmentShown() || this.formSettings.isJobTitleShown() || this.formSettings.isLocationShown()
                || this.formSettings.isTypeShown() || this.formSettings.isCategoryShown() || this.formSettings.isDivisionShown()
                || this.formSettings.isCostCenterShown() || this.formSettings.isEmployeeTypeShown()) {
            // The heading appears when any of the eight listed shown flags is set. Gender and
            // birth year are not among them, so those two can appear without the heading.
            html.append(decode(-18191, 10772))
                    .append(messages.getString(decode(-17945, -9122))).append(decode(-18315, -19));
        }
        // Written whenever a details record exists, whether or not any optional field is shown.
        html.append(decode(-18172, -20681));

        if (this.formSettings.isGenderShown()) {
            // The options are an empty one, "M" and "F". M or F is marked selected when the user's
            // gender is the matching NameUtil constant by ==. Any other gender leaves none marked,
            // so the empty first option shows.
            final List genderOptions = new ArrayList();
            genderOptions.add(new Option().setValue("").addElement(decode(-18331, -32672)));
            genderOptions.add(new Option().setValue("M").setSelected(NameUtil.MALE == user.getGender())
                    .addElement(decode(-18275, 17333)));
            genderOptions.add(new Option().setValue("F")
                    .setSelected(NameUtil.FEMALE == user.getGender()).addElement(decode(-18364, -4657)));
            // The same decoded string serves as both the field name and the constructor's third
            // argument.
            final SelectField genderSelect = new SelectField(decode(-18297, 25265),
                    messages.getString(decode(-18381, 31739)), decode(-18297, 25265),
                    genderOptions, context.getLocale());
            html.append(decode(-17957, -15041));
            // A required gender only gets a leading "*"; the empty option stays selectable.
            if (this.formSettings.isGenderRequired()) {
                html.append("*");
            }
            // Label and select are written with fixed fragments between them, then a closing
            // fragment.
            html.append(genderSelect.getLabel()).append(decode(-18086, -26382));
            html.append(decode(-17957, -15041));
            html.append(genderSelect.getSelect());
            html.append(decode(-18430, -17832));
        }

        // Preselect the year of the user's birth date, if known.
        if (this.formSettings.isBirthYearShown()) {
            final Instant birthday = user.getBirthDate();
            // Joda's LocalDate built from the Instant takes the year in the default time zone. An
            // instant just after midnight on January 1 in UTC can therefore yield the previous
            // year west of UTC. A null birth date maps to 0, which matches no year option.
            final int defaultYear = birthday == null ? 0 : new LocalDate(birthday).getYear();
            html.append(decode(-18351, -30917));
            if (this.formSettings.isBirthYearRequired()) {
                html.append("*");
            }
            // The label from messages, the preselected year and the page locale go to
            // createYearSelect.
            final SelectField dobSelect = createYearSelect(messages.getString(decode(-18353, -24755)),
                    defaultYear, context.getLocale());
            html.append(dobSelect.getLabel()).append(decode(-18086, -26382));
            html.append(decode(-17957, -15041));
            html.append(dobSelect.getSelect());
            html.append(decode(-18430, -17832));
        }
        // Written between the gender/birth-year group and the category/type group whether or not
        // either group is shown.
        html.append(decode(-18172, -20681));

        if (this.formSettings.isCategoryShown()) {
            // Built from the messages bundle, with the details' current category as the value to
            // preselect and a label from messages.
            optionSelect = createBundleSelect(messages, user.getDetails().getCategory(), messages
                    .getString(decode(-18237, -30967)));
            html.append(decode(-18235, -2546));
            if (this.formSettings.isCategoryRequired()) {
                html.append("*");
            }
            // The label and select are joined by one fixed fragment here instead of the two used
            // for gender and birth year.
            html.append(optionSelect.getLabel()).append(decode(-18008, 175));
            html.append(optionSelect.getSelect());
            html.append(decode(-18181, -30163));
        }

        if (this.formSettings.isTypeShown()) {
            // Built with the details' current type as the value to preselect, a label from
            // messages, a fixed change handler and the page locale.
            optionSelect = createOptionSelect(messages.getString(decode(-18306, -29391)),
                    user.getDetails().getType(), decode(-18414, -21080), context.getLocale());
            html.append(decode(-18363, 22182));
            if (this.formSettings.isTypeRequired()) {
                html.append("*");
            }
            html.append(optionSelect.getLabel()).append(decode(-18008, 175));
            html.append(optionSelect.getSelect());
            html.append(decode(-18039, -7330));
        }
        // From here on the fields are written unconditionally for any user with a details record;
        // no settings flag is consulted.
        html.append(decode(-18255, -17140));
        // Holds only the empty option here, and createEmptySelect sets its id equal to its field
        // name.
        final SelectField languageSelect = createEmptySelect(messages
                .getString(decode(-18004, -18284)), context.getLocale());
        html.append(decode(-18384, -18512)).append(languageSelect.getLabel());
        html.append(decode(-17921, 4626));
        html.append(languageSelect.getSelect());
        html.append(decode(-18212, -8773));

        // The remaining selects have fixed option lists; the first, empty option is preselected.
        final List ratingOptions = new ArrayList();
        // Ratings 1 to 5 follow the leading option. Their labels come from the decode lookup, and
        // nothing from the user record affects which option is selected.
        ratingOptions.add(new Option().setValue(decode(-18068, -25536)).setSelected(true)
                .addElement(decode(-18331, -32672)));
        ratingOptions.add(new Option().setValue("1").addElement(decode(-18217, -5119)));
        ratingOptions.add(new Option().setValue("2").addElement(decode(-18171, -25105)));
        ratingOptions.add(new Option().setValue("3").addElement(decode(-18005, -17586)));
        ratingOptions.add(new Option().setValue("4").addElement(decode(-18189, 23452)));
        ratingOptions.add(new Option().setValue("5").addElement(decode(-18022, 19336)));
        // The same decoded string is both the field name and the third constructor argument, as
        // with every select built here.
        final SelectField ratingSelect = new SelectField(decode(-18309, 22168),
                messages.getString(decode(-18243, 8572)), decode(-18309, 22168), ratingOptions,
                context.getLocale());
        html.append(decode(-18054, 26857)).append(ratingSelect.getLabel());
        html.append(decode(-18332, 22376));
        html.append(ratingSelect.getSelect());
        html.append(decode(-18212, -8773));

        final List dayOptions = new ArrayList();
        dayOptions.add(new Option().setValue(decode(-18068, -25536)).setSelected(true)
                .addElement(decode(-18331, -32672)));
        // Day values run from 0 to 3 after the leading option.
        dayOptions.add(new Option().setValue("0").addElement(decode(-17990, 20662)));
        dayOptions.add(new Option().setValue("1").addElement(decode(-17985, -25458)));
        dayOptions.add(new Option().setValue("2").addElement(decode(-18023, -25664)));
        dayOptions.add(new Option().setValue("3").addElement(decode(-18062, 9462)));
        final SelectField daySelect = new SelectField(decode(-18009, 7644), messages
                .getString(decode(-18180, 10393)), decode(-18009, 7644),
                dayOptions, context.getLocale());
        html.append(decode(-18054, 26857)).append(daySelect.getLabel());
        html.append(decode(-18332, 22376));
        html.append(daySelect.getSelect());
        html.append(decode(-18212, -8773));

        final List monthOptions = new ArrayList();
        monthOptions.add(new Option().setValue(decode(-18068, -25536)).setSelected(true)
                .addElement(decode(-18331, -32672)));
        // Month values mix the literals "0", "1", "2", "5" and "6" with decoded values. They
        // appear in the listed order, which is the order the browser shows.
        monthOptions.add(new Option().setValue("0").addElement("0"));
        monthOptions.add(new Option().setValue(decode(-18327, 6574)).addElement(decode(-18285, -31065)));
        monthOptions.add(new Option().setValue("1").addElement("1"));
        monthOptions.add(new Option().setValue("2").addElement("2"));
        monthOptions.add(new Option().setValue(decode(-18382, 4359)).addElement(decode(-18382, 4359)));
        monthOptions.add(new Option().setValue("5").addElement(decode(-18162, 8055)));
        monthOptions.add(new Option().setValue("6").addElement(decode(-18294, 32258)));
        final SelectField monthSelect = new SelectField(decode(-18352, 6564),
                messages.getString(decode(-18130, -11535)), decode(-18352, 6564),
                monthOptions, context.getLocale());
        html.append(decode(-18054, 26857)).append(monthSelect.getLabel());
        html.append(decode(-18332, 22376));
        html.append(monthSelect.getSelect());
        html.append(decode(-18212, -8773));

        final List predictionOptions = new ArrayList();
        predictionOptions.add(new Option().setValue(decode(-18068, -25536)).setSelected(true)
                .addElement(decode(-18331, -32672)));
        // After the leading option comes a literal "0", then five options whose values and labels
        // both come from the decode lookup.
        predictionOptions.add(new Option().setValue("0").addElement("0"));
        predictionOptions.add(new Option().setValue(decode(-18228, 26467)).addElement(decode(-18151, 6944)));
        predictionOptions.add(new Option().setValue(decode(-18357, -1590)).addElement(decode(-18329, -31208)));
        predictionOptions.add(new Option().setValue(decode(-18365, 10622)).addElement(decode(-18072, 16401)));
        predictionOptions.add(new Option().setValue(decode(-18386, -20709)).addElement(decode(-18419, -28206)));
        predictionOptions.add(new Option().setValue(decode(-18241, -2586)).addElement(decode(-18184, 23565)));
        final SelectField predictionSelect = new SelectField(decode(-18301, 521),
                messages.getString(decode(-17946, -15394)), decode(-18301, 521),
                predictionOptions, context.getLocale());
        html.append(decode(-18310, 3624)).append(predictionSelect.getLabel());
        html.append(decode(-18332, 22376));
        html.append(predictionSelect.getSelect());
        html.append(decode(-18212, -8773));
    }

    /**
     * Writes two table cells for one text area. The first holds an optional "*" and the label; the
     * second holds the field. caption_en becomes the field name, a null value becomes "", and cols
     * is passed before rows. The sb argument receives both cells through their string forms.
     */
    private final void appendRow(StringBuilder sb, String caption, boolean required, String value, String caption_en, int rows, int cols) {
        LabeledField vf = FormFields.createTextArea(caption_en, StringUtils.defaultString(value), cols, rows, caption);

        // Both cells get the same fixed alignment and width, so the label and field columns line
        // up row by row.
        TD e = new TD().setAlign(decode(-18379, -11288));
        e.setWidth(decode(-18342, -30961));
        if (required) {
            // The asterisk is added before the label, so it renders to the label's left.
            e.addElement("*");
        }
        e.addElement(vf.getLabel());
        sb.append(e);

        TD e2 = new TD().setAlign(decode(-18379, -11288));
        e2.setWidth(decode(-18342, -30961));
        e2.addElement(vf.getField());
        sb.append(e2);

    }

    /**
     * Appends one long fixed text to the given builder in the listed order. Several calls repeat
     * the same cached slot, and any reordering changes the output.
     */
    private static final void appendScript(StringBuilder sb) {

        sb.append(decode(-18069, 25443));
        sb.append(decode(-18299, 24408));
        sb.append(decode(-17944, -2589));
        sb.append(decode(-18422, -29159));
        sb.append(decode(-18158, 17270));
        sb.append(decode(-18324, -29164));
        sb.append(decode(-18071, 27267));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-17949, -12830));
        sb.append(decode(-18055, 22672));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18076, -726));
        sb.append(decode(-18398, 5826));
        sb.append(decode(-18118, 2820));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18317, 1741));
        sb.append(decode(-18040, 31951));
        sb.append(decode(-18296, 17586));
        sb.append(decode(-17942, 22571));
        sb.append(decode(-18169, 11234));
        sb.append(decode(-17925, 20905));
        sb.append(decode(-18245, 92));
        sb.append(decode(-18199, -21026));
        sb.append(decode(-17999, 1700));
        sb.append(decode(-18415, -27582));
        sb.append(decode(-18050, 4569));
        sb.append(decode(-18122, 6506));
        sb.append(decode(-18298, -28959));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18407, 9171));
        sb.append(decode(-18040, 31951));
        sb.append(decode(-18296, 17586));
        sb.append(decode(-18413, -27264));
        sb.append(decode(-18323, -20794));
        sb.append(decode(-18209, -22429));
        sb.append(decode(-18170, 166));
        sb.append(decode(-18282, -2088));
        sb.append(decode(-18276, 31529));
        sb.append(decode(-18007, 9760));
        sb.append(decode(-18024, 6934));
        sb.append(decode(-18328, -14212));
        sb.append(decode(-18185, 8751));
        sb.append(decode(-17936, 17143));
        sb.append(decode(-18387, -11727));
        sb.append(decode(-18019, 9720));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18378, 3635));
        sb.append(decode(-18040, 31951));
        sb.append(decode(-18296, 17586));
        sb.append(decode(-17937, 27874));
        sb.append(decode(-18408, -8389));
        sb.append(decode(-17997, -10681));
        sb.append(decode(-18026, -28917));
        sb.append(decode(-18230, 9322));
        sb.append(decode(-18403, 28694));
        sb.append(decode(-18244, 8203));
        sb.append(decode(-17938, 21574));
        sb.append(decode(-17972, -8955));
        sb.append(decode(-17968, 16699));
        sb.append(decode(-18127, 24535));
        sb.append(decode(-18277, 1937));
        sb.append(decode(-18404, -31258));
        sb.append(decode(-18288, 8585));
        sb.append(decode(-17934, 25446));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18064, -3879));
        sb.append(decode(-18040, 31951));
        sb.append(decode(-18296, 17586));
        sb.append(decode(-18347, 24889));
        sb.append(decode(-18033, -54));
        sb.append(decode(-18132, 20424));
        sb.append(decode(-18138, 26286));
        sb.append(decode(-18176, 32172));
        sb.append(decode(-18313, 1539));
        sb.append(decode(-18077, -12391));
        sb.append(decode(-18258, 25263));
        sb.append(decode(-18338, 25779));
        sb.append(decode(-17984, 13032));
        sb.append(decode(-18385, -28753));
        sb.append(decode(-18238, -15597));
        sb.append(decode(-18186, 25136));
        sb.append(decode(-18036, -948));
        sb.append(decode(-18035, -26423));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18080, 28378));
        sb.append(decode(-18320, -27657));
        sb.append(decode(-18002, 10899));
        sb.append(decode(-18040, 31951));
        sb.append(decode(-18152, -23418));
        sb.append(decode(-18236, -20047));
        sb.append(decode(-18291, 2771));
        sb.append(decode(-18194, 30342));
        sb.append(decode(-18399, -30529));
        sb.append(decode(-18025, 12411));
        sb.append(decode(-18319, 32530));
        sb.append(decode(-17927, 18799));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-17922, 15592));
        sb.append(decode(-18226, 6466));
        sb.append(decode(-18150, -13674));
        sb.append(decode(-18273, 29447));
        sb.append(decode(-18200, 3138));
        sb.append(decode(-18161, 26097));
        sb.append(decode(-18231, -7759));
        sb.append(decode(-18427, 21453));
        sb.append(decode(-18128, 2565));
        sb.append(decode(-18406, 18290));
        sb.append(decode(-17996, 19363));
        sb.append(decode(-18215, -26701));
        sb.append(decode(-17928, -11480));
        sb.append(decode(-18409, 27636));
        sb.append(decode(-18242, -22422));
        sb.append(decode(-18146, -1724));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18129, 23845));
        sb.append(decode(-17955, -1409));
        sb.append(decode(-18038, -23358));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18391, -2181));
        sb.append(decode(-18305, 13869));
        sb.append(decode(-18256, 28706));
        sb.append(decode(-18229, 27546));
        sb.append(decode(-18045, -22693));
        sb.append(decode(-18264, -26995));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18289, 32531));
        sb.append(decode(-18307, 20654));
        sb.append(decode(-18001, 10485));
        sb.append(decode(-18322, 30709));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18188, 10494));
        sb.append(decode(-18420, 18686));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18187, 17443));
        sb.append(decode(-17978, -14643));
        sb.append(decode(-18373, -57));
        sb.append(decode(-18134, -28211));
        sb.append(decode(-18394, 28223));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-17931, -30341));
        sb.append(decode(-18227, 15808));
        sb.append(decode(-18267, 19242));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18225, -28968));
        sb.append(decode(-18175, -2361));
        sb.append(decode(-18374, 21220));
        sb.append(decode(-17980, -24522));
        sb.append(decode(-17973, 32731));
        sb.append(decode(-18432, -30941));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18164, 14699));
        sb.append(decode(-18233, -797));
        sb.append(decode(-18247, 23467));
        sb.append(decode(-18316, 25025));
        sb.append(decode(-18261, -15307));
        sb.append(decode(-18193, 10183));
        sb.append(decode(-18157, 27959));
        sb.append(decode(-18239, -5168));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18075, -11061));
        sb.append(decode(-18341, 11560));
        sb.append(decode(-18345, -17045));
        sb.append(decode(-18052, 31053));
        sb.append(decode(-18147, -12099));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18429, 15199));
        sb.append(decode(-18336, 28097));
        sb.append(decode(-18197, -28387));
        sb.append(decode(-18148, -31246));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18326, 4902));
        sb.append(decode(-18003, -4590));
        sb.append(decode(-18028, 20784));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18126, 21422));
        sb.append(decode(-18380, -32563));
        sb.append(decode(-18383, -2856));
        sb.append(decode(-18356, -31214));
        sb.append(decode(-17987, 9261));
        sb.append(decode(-18177, -16384));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18205, -31555));
        sb.append(decode(-18343, -25316));
        sb.append(decode(-18059, 12560));
        sb.append(decode(-18165, -16279));
        sb.append(decode(-18211, 12398));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18182, -19510));
        sb.append(decode(-18425, 6569));
        sb.append(decode(-18371, -6608));
        sb.append(decode(-18377, 16049));
        sb.append(decode(-18061, 11332));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18410, -9265));
        sb.append(decode(-18056, 11349));
        sb.append(decode(-17923, 24809));
        sb.append(decode(-18027, -15489));
        sb.append(decode(-18344, 12306));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18220, 9595));
        sb.append(decode(-18065, 18678));
        sb.append(decode(-18141, -27733));
        sb.append(decode(-18416, -4089));
        sb.append(decode(-18272, 11249));
        sb.append(decode(-18144, 14995));
        sb.append(decode(-18246, -30731));
        sb.append(decode(-18254, 7439));
        sb.append(decode(-18262, 24567));
        sb.append(decode(-18044, 23044));
        sb.append(decode(-18014, -29005));
        sb.append(decode(-18219, 8624));
        sb.append(decode(-18346, 16064));
        sb.append(decode(-17964, -18029));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-17963, -11994));
        sb.append(decode(-18393, 4033));
        sb.append(decode(-17929, 11307));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18360, -8095));
        sb.append(decode(-17976, -8346));
        sb.append(decode(-18340, -11456));
        sb.append(decode(-18160, 3602));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18078, -12862));
        sb.append(decode(-18204, 7210));
        sb.append(decode(-18375, -2731));
        sb.append(decode(-18362, -17768));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18043, -22364));
        sb.append(decode(-17947, 24656));
        sb.append(decode(-18240, -13478));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18053, -26595));
        sb.append(decode(-17977, 23702));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18401, -10576));
        sb.append(decode(-18173, -30512));
        sb.append(decode(-18402, -17456));
        sb.append(decode(-18125, 22536));
        sb.append(decode(-18041, 28269));
        sb.append(decode(-18418, 6295));
        sb.append(decode(-18018, 8179));
        sb.append(decode(-18058, -5528));
        sb.append(decode(-18013, 20242));
        sb.append(decode(-17991, -2124));
        sb.append(decode(-18274, 1479));
        sb.append(decode(-18359, -6764));
        sb.append(decode(-18203, -14165));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18321, -8203));
        sb.append(decode(-17969, -21255));
        sb.append(decode(-18281, -28992));
        sb.append(decode(-18222, -32464));
        sb.append(decode(-18139, 308));
        sb.append(decode(-18133, -26180));
        sb.append(decode(-18290, 16449));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18214, -12597));
        sb.append(decode(-18304, -14157));
        sb.append(decode(-17950, -17673));
        sb.append(decode(-18063, -21951));
        sb.append(decode(-18308, 877));
        sb.append(decode(-18030, 26525));
        sb.append(decode(-17961, -24042));
        sb.append(decode(-18048, 2549));
        sb.append(decode(-17933, -32124));
        // The same cached fragment is appended twice in a row to end the text.
        sb.append(decode(-18030, 26525));
        sb.append(decode(-18030, 26525));
    }

    private static final SelectField createLanguageSelect(ResourceBundle bundle, String optional, String tp) {
        // The blank option has an empty-string value and comes first, so it shows when nothing
        // else matches.
        List<Option> local_options = new ArrayList<Option>();
        local_options.add(new Option().setValue(StringUtils.EMPTY).addElement(decode(-18331, -32672)));
        // Each option is marked when its value equals optional. equals is called on the constant,
        // so a null optional marks none and throws nothing. The labels come from the bundle and
        // throw for missing keys.
        local_options.add(new Option().setValue(decode(-18015, -11587)).setSelected(decode(-18015, -11587).equals(optional)).addElement(bundle.getString(decode(-18293, 1561))));
        local_options.add(new Option().setValue(decode(-18142, -14398)).setSelected(decode(-18142, -14398).equals(optional)).addElement(bundle.getString(decode(-18388, -16171))));
        local_options.add(new Option().setValue(decode(-18426, -6922)).setSelected(decode(-18426, -6922).equals(optional)).addElement(bundle.getString(decode(-18149, -15699))));
        local_options.add(new Option().setValue(decode(-18190, 4320)).setSelected(decode(-18190, 4320).equals(optional)).addElement(bundle.getString(decode(-17986, -27707))));
        local_options.add(new Option().setValue(decode(-18029, -19482)).setSelected(decode(-18029, -19482).equals(optional)).addElement(bundle.getString(decode(-18166, -220))));
        // Uses the bundle's locale rather than a separate argument, and always sets the fixed
        // change handler below.
        final SelectField nn = new SelectField(decode(-18271, -9937), tp, decode(-18271, -9937), local_options, bundle.getLocale());
        nn.getSelect().setOnChange(decode(-17995, -14366));
        return nn;
    }

    /**
     * Builds a select whose label is fld_name: a blank option followed by 27 fixed value and label
     * pairs. Each option is marked when its value equals optional, so a null or unmatched optional
     * leaves only the blank one showing.
     */
    private static final SelectField createOptionSelect(String fld_name, String optional, String opt_js, Locale loc) {
        List<Option> local_options = new ArrayList<Option>();
        local_options.add(new Option().setValue(StringUtils.EMPTY).addElement(decode(-18331, -32672)));
        local_options.add(new Option().setValue(decode(-18224, 15692)).setSelected(decode(-18224, 15692).equals(optional)).addElement(decode(-18349, -27938)));
        local_options.add(new Option().setValue(decode(-18136, -7781)).setSelected(decode(-18136, -7781).equals(optional)).addElement(decode(-18303, -12230)));
        local_options.add(new Option().setValue(decode(-18060, 26628)).setSelected(decode(-18060, 26628).equals(optional)).addElement(decode(-18339, 16166)));
        local_options.add(new Option().setValue(decode(-17983, -28469)).setSelected(decode(-17983, -28469).equals(optional)).addElement(decode(-18114, -838)));
        local_options.add(new Option().setValue(decode(-18021, 12910)).setSelected(decode(-18021, 12910).equals(optional)).addElement(decode(-18070, 20207)));
        local_options.add(new Option().setValue(decode(-18016, -5636)).setSelected(decode(-18016, -5636).equals(optional)).addElement(decode(-18179, 12583)));
        local_options.add(new Option().setValue(decode(-17988, -12353)).setSelected(decode(-17988, -12353).equals(optional)).addElement(decode(-18124, 7758)));
        local_options.add(new Option().setValue(decode(-18202, 22740)).setSelected(decode(-18202, 22740).equals(optional)).addElement(decode(-17994, 11209)));
        local_options.add(new Option().setValue(decode(-18355, -12567)).setSelected(decode(-18355, -12567).equals(optional)).addElement(decode(-18376, -31510)));
        local_options.add(new Option().setValue(decode(-18314, -23071)).setSelected(decode(-18314, -23071).equals(optional)).addElement(decode(-18115, 12385)));
        local_options.add(new Option().setValue(decode(-18085, 30830)).setSelected(decode(-18085, 30830).equals(optional)).addElement(decode(-18119, 13384)));
        local_options.add(new Option().setValue(decode(-18361, 16802)).setSelected(decode(-18361, 16802).equals(optional)).addElement(decode(-17935, 5538)));
        local_options.add(new Option().setValue(decode(-17943, -11843)).setSelected(decode(-17943, -11843).equals(optional)).addElement(decode(-18421, 22812)));
        local_options.add(new Option().setValue(decode(-18159, -24290)).setSelected(decode(-18159, -24290).equals(optional)).addElement(decode(-18390, -18921)));
        local_options.add(new Option().setValue(decode(-18366, -20201)).setSelected(decode(-18366, -20201).equals(optional)).addElement(decode(-18087, 22626)));
        local_options.add(new Option().setValue(decode(-18358, -9647)).setSelected(decode(-18358, -9647).equals(optional)).addElement(decode(-17974, 2592)));
        local_options.add(new Option().setValue(decode(-18263, -26217)).setSelected(decode(-18263, -26217).equals(optional)).addElement(decode(-18278, -32485)));
        local_options.add(new Option().setValue(decode(-18057, 26848)).setSelected(decode(-18057, 26848).equals(optional)).addElement(decode(-18350, 8632)));
        local_options.add(new Option().setValue(decode(-18143, 28184)).setSelected(decode(-18143, 28184).equals(optional)).addElement(decode(-18154, -27474)));
        local_options.add(new Option().setValue(decode(-18311, 17121)).setSelected(decode(-18311, 17121).equals(optional)).addElement(decode(-18163, 24789)));
        local_options.add(new Option().setValue(decode(-18083, -12777)).setSelected(decode(-18083, -12777).equals(optional)).addElement(decode(-18330, 31097)));
        local_options.add(new Option().setValue(decode(-18196, -16601)).setSelected(decode(-18196, -16601).equals(optional)).addElement(decode(-18397, 23880)));
        local_options.add(new Option().setValue(decode(-18234, -4045)).setSelected(decode(-18234, -4045).equals(optional)).addElement(decode(-18412, -10174)));
        local_options.add(new Option().setValue(decode(-18017, 31757)).setSelected(decode(-18017, 31757).equals(optional)).addElement(decode(-17952, -20335)));
        local_options.add(new Option().setValue(decode(-18283, 9348)).setSelected(decode(-18283, 9348).equals(optional)).addElement(decode(-17940, -3792)));
        local_options.add(new Option().setValue(decode(-18300, 11329)).setSelected(decode(-18300, 11329).equals(optional)).addElement(decode(-18174, -24132)));
        local_options.add(new Option().setValue(decode(-18295, -20785)).setSelected(decode(-18295, -20785).equals(optional)).addElement(decode(-18368, 6777)));
        final SelectField nn = new SelectField(decode(-17970, 30167), fld_name, decode(-17970, 30167), local_options, loc);
        // A null opt_js leaves the select with no change handler at all.
        if (opt_js != null) {
            nn.getSelect().setOnChange(opt_js);
        }
        return nn;
    }

    /**
     * Builds a select holding only the blank option, with its id set to the same decoded string as
     * its name. Any further options must come from outside this method.
     */
    private static SelectField createEmptySelect(String fld_name, Locale loc) {
        List<Option> local_options = new ArrayList<Option>();
        local_options.add(new Option().setValue(StringUtils.EMPTY).addElement(decode(-18331, -32672)));
        final SelectField nn = new SelectField(decode(-18047, 16570), fld_name, decode(-18047, 16570), local_options, loc);
        nn.getSelect().setID(decode(-18047, 16570));
        return nn;
    }

    /**
     * One encoded entry per slot; decode reads the entry at the slot computed from its key.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings. A null entry means not yet decoded; decode fills it once
     * with an interned string.
     */
    private static final String[] decodedStrings;

    /**
     * Builds option 0 with a blank label, then the years 1900 to 2004 inclusive when the flag is
     * non-null, 105 year options in all. A year is marked when it equals selectedYear: 1985 marks
     * one, while 0 or 2010 marks none. The flag is read afresh from ControlFlag on every call.
     */
    private static final SelectField createYearSelect(String name, int selectedYear, Locale locale) {
        String flag = ControlFlag.value();
        List options = new ArrayList();
        // The blank option's value is the int 0, the same value writeOptionalFields passes when
        // the birth date is null.
        options.add((new Option()).setValue(0).addElement(decode(-18331, -32672)));

        int yearCntr;
        for(yearCntr = 1900; yearCntr < 2005; ++yearCntr) {
            options.add((new Option()).setValue(yearCntr).setSelected(yearCntr == selectedYear).addElement(Integer.toString(yearCntr)));
            // a missing flag stops the list after the first year
            if (flag == null) {
                break;
            }
        }

        // The field name and the constructor's third argument are the same decoded string.
        return new SelectField(decode(-18135, -13400), name, decode(-18135, -13400), options, locale);
    }

    // Decodes an entry of the encoded string table once and caches the result.
    private static String decode(int decodingKey, int index) {
        // The key's low 16 bits are XORed with 0xb8b9 to give the slot. -18247, which is
        // 0xffffb8b9 as an int, gives slot 0, and -18248 gives slot 1. A slot beyond either
        // array's length throws ArrayIndexOutOfBoundsException.
        decodingKey = (decodingKey ^ 0xffffb8b9) & 0xffff;
        // Only the first call for a slot does the work. Later calls return the cached string and
        // never look at index, so a key must always be paired with the same index, as the repeated
        // calls in this class are.
        if (decodedStrings[decodingKey] == null) {
            // toCharArray returns a fresh array, so decoding in place leaves the table entry
            // unchanged. An empty entry throws on the charArray[0] read below.
            char[] charArray = encodedStrings[decodingKey].toCharArray();
            int salt = 0;
            // The base is chosen by the low byte of the first, still encoded character. The cases
            // list bytes 0 to 254, byte 53 shares the default branch, and that default also takes
            // byte 255.
            switch(charArray[0] & 255) {
            case 0:
                salt = 161;
                break;
            case 1:
                salt = 6;
                break;
            case 2:
                salt = 227;
                break;
            case 3:
                salt = 101;
                break;
            case 4:
                salt = 21;
                break;
            case 5:
                salt = 229;
                break;
            case 6:
                salt = 206;
                break;
            case 7:
                salt = 234;
                break;
            case 8:
                salt = 45;
                break;
            case 9:
                salt = 34;
                break;
            case 10:
                salt = 235;
                break;
            case 11:
                salt = 72;
                break;
            case 12:
                salt = 128;
                break;
            case 13:
                salt = 42;
                break;
            case 14:
                salt = 9;
                break;
            case 15:
                salt = 123;
                break;
            case 16:
                salt = 129;
                break;
            case 17:
                salt = 3;
                break;
            case 18:
                salt = 80;
                break;
            case 19:
                salt = 148;
                break;
            case 20:
                salt = 162;
                break;
            case 21:
                salt = 232;
                break;
            case 22:
                salt = 149;
                break;
            case 23:
                salt = 111;
                break;
            case 24:
                salt = 91;
                break;
            case 25:
                salt = 90;
                break;
            case 26:
                salt = 201;
                break;
            case 27:
                salt = 112;
                break;
            case 28:
                salt = 182;
                break;
            case 29:
                salt = 237;
                break;
            case 30:
                salt = 172;
                break;
            case 31:
                salt = 116;
                break;
            case 32:
                salt = 10;
                break;
            case 33:
                salt = 163;
                break;
            case 34:
                salt = 214;
                break;
            case 35:
                salt = 71;
                break;
            case 36:
                salt = 51;
                break;
            case 37:
                salt = 30;
                break;
            case 38:
                salt = 205;
                break;
            case 39:
                salt = 98;
                break;
            case 40:
                salt = 94;
                break;
            case 41:
                salt = 125;
                break;
            case 42:
                salt = 29;
                break;
            case 43:
                salt = 174;
                break;
            case 44:
                salt = 41;
                break;
            case 45:
                salt = 0;
                break;
            case 46:
                salt = 199;
                break;
            case 47:
                salt = 253;
                break;
            case 48:
                salt = 132;
                break;
            case 49:
                salt = 134;
                break;
            case 50:
                salt = 193;
                break;
            case 51:
                salt = 47;
                break;
            case 52:
                salt = 107;
                break;
            case 53:
            default:
                salt = 53;
                break;
            case 54:
                salt = 197;
                break;
            case 55:
                salt = 100;
                break;
            case 56:
                salt = 184;
                break;
            case 57:
                salt = 127;
                break;
            case 58:
                salt = 165;
                break;
            case 59:
                salt = 166;
                break;
            case 60:
                salt = 49;
                break;
            case 61:
                salt = 150;
                break;
            case 62:
                salt = 74;
                break;
            case 63:
                salt = 48;
                break;
            case 64:
                salt = 167;
                break;
            case 65:
                salt = 62;
                break;
            case 66:
                salt = 135;
                break;
            case 67:
                salt = 144;
                break;
            case 68:
                salt = 108;
                break;
            case 69:
                salt = 19;
                break;
            case 70:
                salt = 143;
                break;
            case 71:
                salt = 188;
                break;
            case 72:
                salt = 37;
                break;
            case 73:
                salt = 58;
                break;
            case 74:
                salt = 220;
                break;
            case 75:
                salt = 119;
                break;
            case 76:
                salt = 46;
                break;
            case 77:
                salt = 81;
                break;
            case 78:
                salt = 17;
                break;
            case 79:
                salt = 88;
                break;
            case 80:
                salt = 20;
                break;
            case 81:
                salt = 76;
                break;
            case 82:
                salt = 209;
                break;
            case 83:
                salt = 157;
                break;
            case 84:
                salt = 242;
                break;
            case 85:
                salt = 103;
                break;
            case 86:
                salt = 113;
                break;
            case 87:
                salt = 192;
                break;
            case 88:
                salt = 190;
                break;
            case 89:
                salt = 245;
                break;
            case 90:
                salt = 64;
                break;
            case 91:
                salt = 212;
                break;
            case 92:
                salt = 110;
                break;
            case 93:
                salt = 31;
                break;
            case 94:
                salt = 243;
                break;
            case 95:
                salt = 181;
                break;
            case 96:
                salt = 177;
                break;
            case 97:
                salt = 11;
                break;
            case 98:
                salt = 93;
                break;
            case 99:
                salt = 224;
                break;
            case 100:
                salt = 208;
                break;
            case 101:
                salt = 38;
                break;
            case 102:
                salt = 186;
                break;
            case 103:
                salt = 109;
                break;
            case 104:
                salt = 73;
                break;
            case 105:
                salt = 244;
                break;
            case 106:
                salt = 146;
                break;
            case 107:
                salt = 136;
                break;
            case 108:
                salt = 14;
                break;
            case 109:
                salt = 15;
                break;
            case 110:
                salt = 247;
                break;
            case 111:
                salt = 171;
                break;
            case 112:
                salt = 221;
                break;
            case 113:
                salt = 194;
                break;
            case 114:
                salt = 147;
                break;
            case 115:
                salt = 78;
                break;
            case 116:
                salt = 180;
                break;
            case 117:
              salt = 52;
              break;
            case 118:
                salt = 250;
                break;
            case 119:
                salt = 231;
                break;
            case 120:
                salt = 236;
                break;
            case 121:
                salt = 61;
                break;
            case 122:
                salt = 219;
                break;
            case 123:
                salt = 255;
                break;
            case 124:
                salt = 22;
                break;
            case 125:
                salt = 121;
                break;
            case 126:
                salt = 141;
                break;
            case 127:
                salt = 16;
                break;
            case 128:
                salt = 218;
                break;
            case 129:
                salt = 97;
                break;
            case 130:
                salt = 159;
                break;
            case 131:
                salt = 44;
                break;
            case 132:
                salt = 85;
                break;
            case 133:
                salt = 211;
                break;
            case 134:
                salt = 39;
                break;
            case 135:
                salt = 50;
                break;
            case 136:
                salt = 95;
                break;
            case 137:
                salt = 191;
                break;
            case 138:
                salt = 57;
                break;
            case 139:
                salt = 2;
                break;
            case 140:
                salt = 56;
                break;
            case 141:
                salt = 32;
                break;
            case 142:
                salt = 240;
                break;
            case 143:
                salt = 215;
                break;
            case 144:
                salt = 156;
                break;
            case 145:
                salt = 248;
                break;
            case 146:
                salt = 169;
                break;
            case 147:
                salt = 183;
                break;
            case 148:
                salt = 65;
                break;
            case 149:
                salt = 154;
                break;
            case 150:
                salt = 124;
                break;
            case 151:
                salt = 196;
                break;
            case 152:
                salt = 185;
                break;
            case 153:
                salt = 8;
                break;
            case 154:
                salt = 75;
                break;
            case 155:
                salt = 114;
                break;
            case 156:
                salt = 55;
                break;
            case 157:
                salt = 140;
                break;
            case 158:
                salt = 216;
                break;
            case 159:
                salt = 198;
                break;
            case 160:
                salt = 118;
                break;
            case 161:
                salt = 178;
                break;
            case 162:
                salt = 4;
                break;
            case 163:
                salt = 238;
                break;
            case 164:
                salt = 27;
                break;
            case 165:
                salt = 228;
                break;
            case 166:
                salt = 1;
                break;
            case 167:
                salt = 189;
                break;
            case 168:
                salt = 92;
                break;
            case 169:
                salt = 217;
                break;
            case 170:
                salt = 151;
                break;
            case 171:
                salt = 155;
                break;
            case 172:
                salt = 131;
                break;
            case 173:
                salt = 67;
                break;
            case 174:
                salt = 179;
                break;
            case 175:
                salt = 99;
                break;
            case 176:
                salt = 160;
                break;
            case 177:
                salt = 87;
                break;
            case 178:
                salt = 226;
                break;
            case 179:
                salt = 152;
                break;
            case 180:
                salt = 142;
                break;
            case 181:
                salt = 105;
                break;
            case 182:
                salt = 115;
                break;
            case 183:
                salt = 139;
                break;
            case 184:
                salt = 5;
                break;
            case 185:
                salt = 23;
                break;
            case 186:
                salt = 84;
                break;
            case 187:
                salt = 13;
                break;
            case 188:
                salt = 43;
                break;
            case 189:
                salt = 158;
                break;
            case 190:
                salt = 202;
                break;
            case 191:
                salt = 204;
                break;
            case 192:
                salt = 24;
                break;
            case 193:
                salt = 176;
                break;
            case 194:
                salt = 168;
                break;
            case 195:
                salt = 89;
                break;
            case 196:
                salt = 36;
                break;
            case 197:
                salt = 82;
                break;
            case 198:
                salt = 69;
                break;
            case 199:
                salt = 63;
                break;
            case 200:
                salt = 133;
                break;
            case 201:
                salt = 203;
                break;
            case 202:
                salt = 26;
                break;
            case 203:
                salt = 153;
                break;
            case 204:
                salt = 145;
                break;
            case 205:
                salt = 59;
                break;
            case 206:
                salt = 66;
                break;
            case 207:
                salt = 213;
                break;
            case 208:
                salt = 130;
                break;
            case 209:
                salt = 33;
                break;
            case 210:
                salt = 233;
                break;
            case 211:
                salt = 222;
                break;
            case 212:
                salt = 40;
                break;
            case 213:
                salt = 210;
                break;
            case 214:
                salt = 28;
                break;
            case 215:
                salt = 54;
                break;
            case 216:
                salt = 207;
                break;
            case 217:
                salt = 138;
                break;
            case 218:
                salt = 200;
                break;
            case 219:
                salt = 12;
                break;
            case 220:
                salt = 170;
                break;
            case 221:
                salt = 195;
                break;
            case 222:
                salt = 173;
                break;
            case 223:
                salt = 175;
                break;
            case 224:
                salt = 241;
                break;
            case 225:
                salt = 137;
                break;
            case 226:
                salt = 254;
                break;
            case 227:
                salt = 223;
                break;
            case 228:
                salt = 104;
                break;
            case 229:
                salt = 77;
                break;
            case 230:
                salt = 83;
                break;
            case 231:
                salt = 122;
                break;
            case 232:
                salt = 120;
                break;
            case 233:
                salt = 164;
                break;
            case 234:
                salt = 117;
                break;
            case 235:
                salt = 79;
                break;
            case 236:
                salt = 7;
                break;
            case 237:
                salt = 225;
                break;
            case 238:
                salt = 126;
                break;
            case 239:
                salt = 102;
                break;
            case 240:
                salt = 251;
                break;
            case 241:
                salt = 239;
                break;
            case 242:
                salt = 246;
                break;
            case 243:
                salt = 252;
                break;
            case 244:
                salt = 86;
                break;
            case 245:
                salt = 18;
                break;
            case 246:
                salt = 230;
                break;
            case 247:
                salt = 96;
                break;
            case 248:
                salt = 60;
                break;
            case 249:
                salt = 68;
                break;
            case 250:
                salt = 249;
                break;
            case 251:
                salt = 70;
                break;
            case 252:
                salt = 187;
                break;
            case 253:
                salt = 35;
                break;
            case 254:
                salt = 25;
            }

            // Worked example: index 0x1234 with base 0x40 gives lowKey 0x34 - 0x40 + 256 = 0xF4
            // and highKey 0x12 - 0x40 + 256 = 0xD2. Adding 256 after a negative difference keeps
            // both keys in 0 to 255.
            int base = salt;
            int lowKey = (index & 255) - base;
            if (lowKey < 0) {
                lowKey += 256;
            }

            // Masking with 0xffff before the shift drops any sign bits, so only bits 8 to 15 form
            // this byte; an index of -1 gives 255 for both keys before the base is subtracted.
            int highKey = ((index & '\uffff') >>> 8) - base;
            if (highKey < 0) {
                highKey += 256;
            }

            // Even positions use lowKey and odd positions use highKey. After each character, the
            // key for that parity becomes the decoded character XOR the key rotated left by 5
            // within one byte; 0x01 rotates to 0x20. Each position therefore depends on all
            // earlier ones of its parity, and decoding must start at position 0. Since keys are
            // below 256, only each char's low byte changes.
            for(int pos = 0; pos < charArray.length; ++pos) {
                if (pos % 2 == 0) {
                    charArray[pos] = (char)(charArray[pos] ^ lowKey);
                    lowKey = (charArray[pos] ^ (lowKey << 5 | lowKey >>> 3)) & 255;
                } else {
                    charArray[pos] = (char)(charArray[pos] ^ highKey);
                    highKey = (charArray[pos] ^ (highKey << 5 | highKey >>> 3)) & 255;
                }
            }

            // Interning makes equal results share one instance. Storing it in the slot lets every
            // later call skip the loop.
            decodedStrings[decodingKey] = (new String(charArray)).intern();
        }

        // Returns the cached string for the slot, whether it was filled on this call or an earlier
        // one.
        return decodedStrings[decodingKey];
    }
}
