package com.lorlator.custom.form;

import com.lorlator.appl.user.NameUtil;
import com.lorlator.appl.user.User2;
import com.lorlator.logic.user.registration.RegistrationSettings;
import com.lorlator.util.HtmlFactory;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.LocaleConverter;
import com.lorlator.util.SelectFactory;
import com.lorlator.view.ComponentBase;
import com.lorlator.view.ViewContext;
import com.lorlator.view.field.CheckBox;
import com.lorlator.view.field.SelectField;
import com.lorlator.view.field.TextField;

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

public final class SettingsForm extends ComponentBase {
    private static final String SOURCE_TEXT;
    private final RegistrationSettings formSettings;
    private final String formAction;
    private final User2 user;
    private final boolean registering;
    private final ResourceBundle messages;
    private static final String[] DECODED_STRINGS;

    public SettingsForm(RegistrationSettings formSettings, User2 regUser, String actionPath, boolean isNewUser, ResourceBundle resourceBundle) {
        this.user = regUser;
        this.formAction = actionPath;
        this.formSettings = formSettings;
        this.registering = isNewUser;
        this.messages = resourceBundle;
    }

    @Override
    public final void addStylesheet(final ViewContext context) {
        this.getRootElement().setStyle(decode(-18423, 16841) + context.getLayout().getDocumentRoot()
                + decode(-17981, 26911));
    }

    @Override
    public final void addHeadContent(final ViewContext context) {
    }

    @Override
    public final void writePage(final ViewContext context) {
        // Everything is appended to the shared page buffer in document order. Moving a step
        // changes where its markup lands in the page, and the first script must come before the
        // form that uses it.
        StringBuilder html = context.getPageBuffer();
        final String actionPath = context.getBaseUrl();
        // This is read before any output is written. It only decides, further down, whether the
        // extra message is shown to an existing user.
        String token = RegistrationState.getPendingValue();
        HtmlWriter.openScript(html);
        createValidationScriptElement(html);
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
        HtmlWriter.closeScript(html);
        html.append(decode(-17975, 17869));
        html.append(actionPath);
        html.append(decode(-18334, 11218));
        html.append(HtmlFactory.createSecretBaseElement(decode(-18196, -16601), decode(-18073, -26085)));

        // The hidden fields are written only for a new registration. defaultString sends an empty
        // value rather than failing when the user has no code yet, and the length limit of 15
        // matches the one on the code input fields below.
        if (registering) {
            html.append(HtmlFactory.createSecretBaseElement(decode(-18253, 23165),
                    "Y"));
            html.append(HtmlFactory.createSecretBaseElement(decode(-17989, -5639),
                    StringUtils.defaultString(user.getCode())).setMaxlength(15));
        }

        html.append(decode(-18079, -11523));
        html.append(decode(-18172, -20681));
        html.append(decode(-18153, -23099));

        // The title key depends on whether a new user is registering.
        final String formTitle = context.getResourceString(registering ? decode(-18140, -921) : decode(-18252, -32182));
        html.append(decode(-18248, 21793)).append(formTitle).append(decode(-17998, -22287));

        html.append(decode(-18086, -26382));
        html.append(decode(-18011, -26576));
        html.append(decode(-18172, -20681));
        html.append(decode(-18153, -23099));

        if (!registering) {
            html.append(messages.getString(decode(-18084, -12031)));

            // When the user is editing their own settings and there is no pending value, the
            // second message is appended after the first. A new registration always gets only that
            // second message.
            if (token == null) {
                ViewContext.prepare(new String[1]);
                html.append(messages.getString(decode(-18348, 28354)));
            }
        } else {
            html.append(messages.getString(decode(-18348, 28354)));
        }

        html.append(decode(-17962, -27699));
        html.append(decode(-18011, -26576));

        if (formAction != null) {
            html.append(decode(-18172, -20681));
            html.append(decode(-17967, -3645));
            html.append(decode(-18156, 1724));
            html.append(formAction);
            html.append(decode(-18012, -32105));
            html.append(decode(-18086, -26382));
            html.append(decode(-18011, -26576));
        }
        html.append(decode(-18145, -13475));
        html.append(decode(-18051, -16193)).append(messages.getString(decode(-18266, 24700))).append(decode(-18037, -21684));
        // The locale select is shown only to an existing user. It is read-only, so the language
        // cannot be changed from this form.
        if (!registering) {
            html.append(createLocaleSelect(messages.getLocale()));
        }
        html.append(decode(-18212, -8773));

        html.append(decode(-18257, 20207)).append(messages.getString(decode(-18137, -24126))).append(decode(-18212, -8773));
        final CheckBox custNbrCheckBox = HtmlFactory.createCheckBox(decode(-17966, 8996),
                "", messages.getString(decode(-18354, 25204)));
        html.append(decode(-18172, -20681)).append(decode(-18088, -28883)).append(custNbrCheckBox.getLabel())
                .append(decode(-18086, -26382)).append(decode(-17957, -15041));
        html.append(custNbrCheckBox.getInput().setMaxlength(15));
        html.append(decode(-17971, 3672));

        if (!registering) {
            html.append(decode(-18207, 27565));
            html.append(decode(-18155, -26739)).append(messages.getString(decode(-18032, -629))).append(decode(-18201, 29609))
                    .append(decode(-18411, -20460));
            // When the stored user code equals one particular value, ignoring case, the field
            // starts empty instead of showing it. A null code never matches that comparison, and
            // defaultString then turns it into an empty value.
            final CheckBox custVerifCheckBox = HtmlFactory.createCheckBox(decode(-17989, -5639),
                    StringUtils.defaultString(decode(-17979, -18057).equalsIgnoreCase(user.getCode()) ? "" :
                            user.getCode()), messages.getString(decode(-18392, 24569)));
            html.append(decode(-18172, -20681))
            .append(decode(-18088, -28883)).append(custVerifCheckBox.getLabel()).append(decode(-18086, -26382)).append(decode(-17957, -15041));
            final Input cardPassword = custVerifCheckBox.getInput().setMaxlength(15);
            cardPassword.setOnBlur(decode(-17993, 29474));
            html.append(cardPassword);
            html.append(decode(-18372, 23744));
            html.append(decode(-18207, 27565));
            html.append(decode(-18155, -26739)).append(messages.getString(decode(-18280, 20908))).append(decode(-18201, 29609))
                    .append(decode(-18411, -20460));

            final TextField user2ID = HtmlFactory.createTextField(decode(-18046, -26592),
                    "", messages.getString(decode(-18287, -26811)));
            html.append(decode(-18207, 27565)).append(decode(-18049, -14103)).append(user2ID.getLabel()).append(decode(-18367, -20429))
                    .append(decode(-18250, 5427));
            html.append(user2ID.getInput().setSize(8));
            html.append(decode(-18212, -8773));
            final TextField user2Name = HtmlFactory.createTextField(decode(-18074, -24907),
                    "", messages.getString(decode(-17924, -30397)));
            html.append(decode(-18207, 27565));
            html.append(decode(-18120, 1936)).append(user2Name.getLabel()).append(decode(-18367, -20429)).append(decode(-18235, -2546));
            html.append(user2Name.getInput().setSize(8));
            html.append(decode(-18367, -20429)).append(decode(-18389, 15599));
        }
        html.append(decode(-18172, -20681));

        // First and last name are always marked required. The two numbers are passed through to
        // appendRow in the same order as for the phone row, which uses 30 and 85.
        this.appendRow(html, messages.getString(decode(-18325, 4791)),
                true, this.user.getFirstName(), decode(-17954, -32466), 30, 50);
        html.append(decode(-18251, 9663));

        this.appendRow(html, messages.getString(decode(-17992, -24566)),
                true, this.user.getLastName(), decode(-18337, -28969), 30, 50);
        html.append(decode(-18411, -20460));

        html.append(decode(-18172, -20681));

        // Shown only when enabled; whether it is required also comes from the settings.
        if (formSettings.isPhoneShown()) {
            this.appendRow(html,
                    messages.getString(decode(-18284, -1372)),
                    formSettings.isPhoneRequired(), this.user.getPhone(), decode(-17965, 18516), 30,
                    85);
        }
        html.append(decode(-18411, -20460));
        html.append(decode(-18333, 6528));
        // The optional fields go into the same page buffer at this point. They must be written
        // before the button and the closing markup that follow.
        this.writeOptionalFields(context);
        decode(-18000, 16383);
        html.append(decode(-18279, 25586));
        html.append(decode(-18116, 14280));
        // The button's click handler is set on the input before it is appended. A later change to
        // the input would not reach markup that has already been written.
        final Input customerUpdate = HtmlFactory.createButton(decode(-18318, -6928), messages.getString(decode(-18000, 16383)));
        customerUpdate.setOnClick(decode(-18183, 31305));
        html.append(customerUpdate);
        html.append(decode(-18212, -8773));
        html.append(decode(-18286, -2610));
        html.append(decode(-18195, -11679));
        html.append(decode(-18168, -13414));
        html.append(decode(-17948, -4998));
        // This script is written after the form markup, so it runs once the elements it may refer
        // to already exist in the page.
        HtmlWriter.openScript(html);
        html.append(decode(-18010, -18113));
        HtmlWriter.closeScript(html);
    }

    /** Read-only select showing the given locale. */
    public static final Select createLocaleSelect(final Locale locale) {
        final Select lang = SelectFactory.create(LocaleConverter.toOptions(locale), locale);
        lang.setDisabled(true);
        return lang;
    }

    /**
     * Writes the optional fields enabled in the form settings, preselecting the user's current
     * values. Writes nothing if the user has no details record.
     */
    private final void writeOptionalFields(final ViewContext context) {
        if (this.user.getDetails() == null) {
            return;
        }
        SelectField optionSelect;
        final StringBuilder html = context.getPageBuffer();

        // Heading above the optional fields, written when any of them is enabled.
        if (this.formSettings.isDepartmentShown() || this.formSettings.isJobTitleShown() || this.formSettings.isLocationShown()
                || this.formSettings.isTypeShown() || this.formSettings.isCategoryShown() || this.formSettings.isDivisionShown()
                || this.formSettings.isCostCenterShown() || this.formSettings.isEmployeeTypeShown()) {
            html.append(decode(-18191, 10772))
                    .append(messages.getString(decode(-17945, -9122))).append(decode(-18315, -19));
        }
        html.append(decode(-18172, -20681));

        if (this.formSettings.isGenderShown()) {
            // The first option has an empty value and is not selected. Each gendered option is
            // selected only when the user's gender equals the matching NameUtil constant, so any
            // other value leaves the empty option showing.
            final List genderOptions = new ArrayList();
            genderOptions.add(new Option().setValue("").addElement(decode(-18331, -32672)));
            genderOptions.add(new Option().setValue("M").setSelected(NameUtil.MALE == user.getGender())
                    .addElement(decode(-18275, 17333)));
            genderOptions.add(new Option().setValue("F")
                    .setSelected(NameUtil.FEMALE == user.getGender()).addElement(decode(-18364, -4657)));
            final SelectField genderSelect = new SelectField(decode(-18297, 25265),
                    messages.getString(decode(-18381, 31739)), decode(-18297, 25265),
                    genderOptions, context.getLocale());
            html.append(decode(-17957, -15041));
            // A required field gets a "*" immediately before its label. The same rule is applied
            // to every optional field below.
            if (this.formSettings.isGenderRequired()) {
                html.append("*");
            }
            html.append(genderSelect.getLabel()).append(decode(-18086, -26382));
            html.append(decode(-17957, -15041));
            html.append(genderSelect.getSelect());
            html.append(decode(-18430, -17832));
        }

        // Preselect the year of the user's birth date, if known.
        if (this.formSettings.isBirthYearShown()) {
            final Instant birthday = user.getBirthDate();
            // A missing birth date gives 0, which is passed on as the preselected year. A Joda
            // LocalDate built from an Instant takes its year in the default time zone, so an
            // instant close to New Year can fall in the neighbouring year.
            final int defaultYear = birthday == null ? 0 : new LocalDate(birthday).getYear();
            html.append(decode(-18351, -30917));
            if (this.formSettings.isBirthYearRequired()) {
                html.append("*");
            }
            final SelectField dobSelect = createYearSelect(messages.getString(decode(-18353, -24755)),
                    defaultYear, context.getLocale());
            html.append(dobSelect.getLabel()).append(decode(-18086, -26382));
            html.append(decode(-17957, -15041));
            html.append(dobSelect.getSelect());
            html.append(decode(-18430, -17832));
        }
        html.append(decode(-18172, -20681));

        if (this.formSettings.isCategoryShown()) {
            // The category value is read from the user's details. It cannot be null here, because
            // of the early return at the top of the method.
            optionSelect = createBundleSelect(messages, user.getDetails().getCategory(), messages
                    .getString(decode(-18237, -30967)));
            html.append(decode(-18235, -2546));
            if (this.formSettings.isCategoryRequired()) {
                html.append("*");
            }
            html.append(optionSelect.getLabel()).append(decode(-18008, 175));
            html.append(optionSelect.getSelect());
            html.append(decode(-18181, -30163));
        }

        if (this.formSettings.isTypeShown()) {
            // The type select is built from the user's details type, with its options supplied by
            // createOptionSelect.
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
        html.append(decode(-18255, -17140));
        // This select is created empty, with no preselected value.
        final SelectField languageSelect = createEmptySelect(messages
                .getString(decode(-18004, -18284)), context.getLocale());
        html.append(decode(-18384, -18512)).append(languageSelect.getLabel());
        html.append(decode(-17921, 4626));
        html.append(languageSelect.getSelect());
        html.append(decode(-18212, -8773));

        // The remaining selects have fixed option lists; the first, empty option is preselected.
        final List ratingOptions = new ArrayList();
        ratingOptions.add(new Option().setValue(decode(-18068, -25536)).setSelected(true)
                .addElement(decode(-18331, -32672)));
        ratingOptions.add(new Option().setValue("1").addElement(decode(-18217, -5119)));
        ratingOptions.add(new Option().setValue("2").addElement(decode(-18171, -25105)));
        ratingOptions.add(new Option().setValue("3").addElement(decode(-18005, -17586)));
        ratingOptions.add(new Option().setValue("4").addElement(decode(-18189, 23452)));
        ratingOptions.add(new Option().setValue("5").addElement(decode(-18022, 19336)));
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
        // The submitted values start at "0" rather than "1".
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
        // Submitted values are not in numeric order here, and some are not numbers at all.
        // Whatever reads this field must accept the values exactly as listed.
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
        // Only the first real option has a plain numeric value. The others use separate strings
        // for the value and the visible text.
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
}
