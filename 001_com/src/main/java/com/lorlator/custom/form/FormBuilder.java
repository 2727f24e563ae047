/*
 * Builds a user setup form by appending text to the page buffer of a ViewContext. render writes
 * fixed fragments, hidden inputs, labelled text fields and select lists in a set order, and
 * appendSelects, appendCell, appendHeader and the create*Select helpers each add their piece to
 * the same buffer. Every literal fragment comes from decodeString, which turns an index and a key
 * into a string and keeps it in the decodedStrings cache, so a repeated fragment is derived only
 * once. The creating flag chooses between a layout for a new user, which carries hidden create
 * markers, and an edit layout, which shows the user id, two short fields and a disabled locale
 * list. AccessPolicy decides which attribute fields appear and which get a required asterisk,
 * while UserAssignment supplies the starting values; initialize only sets the body style and
 * finish does nothing, so render produces all the form output.
 */
package com.lorlator.custom.form;

import com.lorlator.appl.user.Gender;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.logic.model.policy.AccessPolicy;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.PageWriter;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.LocaleCache;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BaseView;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.LabeledField;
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
 * Class used to build form for a setting up a user on site
 */
public final class FormBuilder extends BaseView {

    private static final String stringData;
    /**
     * Policy read only through its is...Shown and is...Required checks; it decides whether render
     * and appendSelects write a field and whether an asterisk goes before its label.
     */
    private final AccessPolicy model;
    /**
     * Address copied as given into the return link; when it is null the whole return link group is
     * skipped.
     */
    private final String returnUrl;
    /**
     * User whose stored values fill the form; render reads its first and second values on every
     * call without a null check, so a null user fails during render rather than here.
     */
    private final UserAssignment user;
    /**
     * True for a new user; it switches the hidden inputs, the title key, which message is shown
     * and whether the user id, the two short fields and the locale list are written.
     */
    private final boolean creating;
    /**
     * Source of every label and message text, looked up with getString, which throws
     * MissingResourceException for an absent key; its getLocale also drives the locale list and
     * createTypeSelect.
     */
    private final ResourceBundle messages;
    private static final String[] stringCache;

    /**
     * Stores the arguments as given without checking them; nothing is written to any page until
     * render runs with a ViewContext.
     */
    public FormBuilder(final AccessPolicy model, final UserAssignment user,
            final String returnUrl, final boolean creating, final ResourceBundle messages) {
        this.user = user;
        this.returnUrl = returnUrl;
        this.model = model;
        this.creating = creating;
        this.messages = messages;
    }

    @Override
    public final void initialize(final ViewContext pageContext) {
        // Puts the layout's document root between two fixed fragments, so only the middle part of
        // the body style changes from one layout to another.
        getBody().setStyle(decodeString(2889, -22058)
                + pageContext.getLayout().getDocumentRoot() + decodeString(2656, 12628));
    }

    @Override
    public final void finish(final ViewContext pageContext) {
	//no op
    }

    /**
     * Renders the form into the page buffer of the given context.
     *
     * @param pageContext
     *            used to render
     */
    @Override
    public final void render(final ViewContext pageContext) {

        // The buffer belongs to the context, so everything below appends to the page in order
        // instead of returning a value; the base URL is read once here and used only in the
        // fragment pair around it further down.
        final StringBuilder pageBuffer = pageContext.getPageBuffer();
        final String baseUrl = pageContext.getBaseUrl();

        // Opens a block that endBlock closes after the first run of constant fragments; a second
        // begin and end pair near the end wraps a single fragment the same way, so each begin
        // needs its end.
        PageWriter.beginBlock(pageBuffer);

        // appendHeader takes no user, policy or mode input, so it writes the same text on every
        // call and always first inside this block.
        appendHeader(pageBuffer);

        // From here to endBlock only constant fragments are written, in page order; moving or
        // inserting an append moves that text in the output.
        pageBuffer.append(decodeString(2564, 22371));
        pageBuffer.append(decodeString(2907, 7595));

        pageBuffer.append(decodeString(2675, 13757));
        pageBuffer.append(decodeString(3056, 15250));
        pageBuffer.append(decodeString(2771, 19622));
        pageBuffer.append(decodeString(2955, -17694));
        pageBuffer.append(decodeString(2838, -3272));
        pageBuffer.append(decodeString(3040, -25332));
        pageBuffer.append(decodeString(2817, -9482));
        pageBuffer.append(decodeString(2684, 9629));
        pageBuffer.append(decodeString(3030, 6328));
        pageBuffer.append(decodeString(2854, 5298));
        pageBuffer.append(decodeString(2899, 25648));

        // This fragment is written again at the end of this group, at the end of the block and
        // many times in appendHeader; after the first call decodeString returns the cached copy.
        pageBuffer.append(decodeString(2937, 4318));
        pageBuffer.append(decodeString(2586, 4453));
        pageBuffer.append(decodeString(2766, -16287));
        pageBuffer.append(decodeString(2728, -27566));
        pageBuffer.append(decodeString(2938, 21212));
        pageBuffer.append(decodeString(2952, 29618));
        pageBuffer.append(decodeString(2937, 4318));


        // Another run of constant fragments; none of them depend on the mode, so create and edit
        // pages share this part exactly.
        pageBuffer.append(decodeString(2768, -19266));
        pageBuffer.append(decodeString(2805, 18700));
        pageBuffer.append(decodeString(2944, -3806));
        pageBuffer.append(decodeString(2623, 21460));
        pageBuffer.append(decodeString(2947, 18799));
        pageBuffer.append(decodeString(2984, 29731));
        pageBuffer.append(decodeString(2868, 26577));

        pageBuffer.append(decodeString(2792, -20430));
        pageBuffer.append(decodeString(2904, 29108));
        pageBuffer.append(decodeString(2715, 22887));
        pageBuffer.append(decodeString(2743, 9333));
        pageBuffer.append(decodeString(2595, 2627));

        pageBuffer.append(decodeString(2587, 26416));
        pageBuffer.append(decodeString(2825, 6492));
        pageBuffer.append(decodeString(2968, 1298));
        pageBuffer.append(decodeString(2797, 30411));
        pageBuffer.append(decodeString(3020, -27853));
        pageBuffer.append(decodeString(2798, 9831));
        pageBuffer.append(decodeString(2930, -12674));
        pageBuffer.append(decodeString(2824, -30742));
        pageBuffer.append(decodeString(2883, 2989));
        pageBuffer.append(decodeString(2818, -25675));

        // Fetched before any mode test but only used in edit mode, where a non-null array adds a
        // registered resource and a second message; in create mode the value is ignored.
        final int[] dependentAttrIds = Constants.getDependentAttributeIds();
        pageBuffer.append(decodeString(2750, 22673));


        pageBuffer.append(decodeString(2912, 24000));
        pageBuffer.append(decodeString(2886, 28220));
        pageBuffer.append(decodeString(2612, 5341));
        pageBuffer.append(decodeString(2568, -8087));
        pageBuffer.append(decodeString(2644, -409));
        pageBuffer.append(decodeString(2859, -15189));

        pageBuffer.append(decodeString(2622, 32530));
        pageBuffer.append(decodeString(2837, -17383));
        pageBuffer.append(decodeString(3059, 17480));
        pageBuffer.append(decodeString(2896, 25718));

        pageBuffer.append(decodeString(2611, -7557));
        pageBuffer.append(decodeString(2961, -19916));
        pageBuffer.append(decodeString(3062, -1002));
        pageBuffer.append(decodeString(2967, 26195));
        pageBuffer.append(decodeString(2994, 12090));
        pageBuffer.append(decodeString(2568, -8087));

        pageBuffer.append(decodeString(2762, 19185));
        pageBuffer.append(decodeString(2937, 4318));

        // Closes the block opened before appendHeader; the hidden inputs and the form body are
        // written after it.
        PageWriter.endBlock(pageBuffer);

        // The base URL from the context goes into the buffer as given, between two fixed
        // fragments.
        pageBuffer.append(decodeString(2962, 8523));
        pageBuffer.append(baseUrl);
        pageBuffer.append(decodeString(3046, 18134));

        // hidden inputs
        pageBuffer
                .append(HtmlUtil.createHidden(decodeString(3038, 9302), decodeString(2884, 18393)));
        // Only a new user gets the marker field set to "Y" and the user id as a hidden value;
        // StringUtils.defaultString turns a null id into an empty string, so the hidden field is
        // still written with an empty value.
        if (creating) {
            pageBuffer.append(HtmlUtil
                    .createHidden(decodeString(2599, -23006), "Y"));
            pageBuffer.append(HtmlUtil
                    .createHidden(decodeString(2911, -7919), StringUtils
                            .defaultString(user.getUserId()))
                    .setMaxlength(15));
        }

        // The fragment pair opening this row, (2676, -9932), opens several later rows in render
        // and in appendSelects too, and each use returns the same cached string.
        pageBuffer.append(decodeString(2759, 18169));
        pageBuffer.append(decodeString(2676, -9932));
        pageBuffer.append(decodeString(2866, 17042));

        // The title key is chosen by mode and looked up through the context's resources, not
        // through messages; both modes place the result between the same two fragments.
        final String resourceString = pageContext
                .getResourceString(creating ? decodeString(
                        2678, -6429) : decodeString(2862, 15422));
        pageBuffer.append(decodeString(2982, 10185)).append(
                resourceString).append(decodeString(2720, -32369));
        pageBuffer.append(decodeString(2761, 26378));
        pageBuffer.append(decodeString(2751, 23062));

        pageBuffer.append(decodeString(2676, -9932));
        pageBuffer.append(decodeString(2866, 17042));

        // Editing always shows one message and adds a second only when getDependentAttributeIds
        // returned non-null, after registering a resource for it; creating shows the second
        // message alone. Example: editing with a null array shows one message, editing with an
        // array shows two, creating shows only the second.
        if (!creating) {
            pageBuffer.append(messages.getString(decodeString(
                    2987, -5203)));
            if (dependentAttrIds != null) {
                // registerResource is called on the ViewContext class rather than on the
                // pageContext passed to render.
                ViewContext.registerResource(decodeString(2880, 8072));
                pageBuffer.append(messages.getString(decodeString(
                        2865, -13396)));
            }
        } else {
            pageBuffer.append(messages.getString(decodeString(
                    2865, -13396)));
        }
        pageBuffer.append(decodeString(2735, 17523));
        pageBuffer.append(decodeString(2751, 23062));

        // The return link is written only when a return URL was given; the URL is copied into the
        // buffer unchanged between fixed fragments.
        if (returnUrl != null) {
            pageBuffer.append(decodeString(2676, -9932));
            pageBuffer.append(decodeString(3047, 11849));
            pageBuffer.append(decodeString(2780, 3456));
            pageBuffer.append(returnUrl);
            pageBuffer.append(decodeString(2680, -24887));
            pageBuffer.append(decodeString(2761, 26378));
            pageBuffer.append(decodeString(2751, 23062));
        }
        pageBuffer.append(decodeString(2858, 21752));

        // The label for the locale row is written in both modes, but the list after it only in
        // edit mode, so a new user's form shows this label with nothing after it.
        pageBuffer.append(decodeString(2977, 28701))
                .append(messages.getString(decodeString(2831,
                        25816))).append(decodeString(2851, -1969));
        if (!creating) {
            // Uses the bundle's locale, not pageContext.getLocale(), both to build the list and to
            // choose its selected entry.
            pageBuffer.append(createLocaleSelect(messages.getLocale()));
        }

        pageBuffer.append(decodeString(2660, 24169));

        pageBuffer.append(decodeString(2820, 31062))
                .append(messages.getString(decodeString(2779,
                        -12369))).append(decodeString(2660, 24169));

        // This text field always starts empty and is never filled from the user; its input gets a
        // maximum length of 15, the same limit as both user id fields.
        final AttributeWidget fieldWidget = HtmlUtil
                .createTextWidget(decodeString(2974, -14968), "",
                        messages.getString(decodeString(2712,
                                12144)));
        // StringBuilder.append(Object) converts the input with toString at this moment, so
        // setMaxlength has to be chained before the append for the limit to appear in the output.
        pageBuffer.append(decodeString(2676, -9932)).append(
                decodeString(2782, -1188)).append(
                fieldWidget.getLabel()).append(decodeString(2761, 26378)).append(
                decodeString(2584, -11186));
        pageBuffer.append(fieldWidget.getInput().setMaxlength(15));
        pageBuffer.append(decodeString(2844, -3405));
        // Edit-only group: a visible user id field, two short labelled fields and the fragments
        // around them; a new user's id is carried by the hidden field written earlier.
        if (!creating) {
            pageBuffer.append(decodeString(3023, 7142));
            pageBuffer.append(decodeString(2816, 11670))
                    .append(messages.getString(decodeString(2981, -12016)))
                    .append(decodeString(2836, -1756))
                    .append(decodeString(2897, 9056));

            // The shown id is blanked when it equals one fixed fragment ignoring case, otherwise
            // the stored id is shown. A null id makes equalsIgnoreCase false, getUserId returns
            // null again and defaultString gives an empty starting value.
            final AttributeWidget userIdWidget = HtmlUtil
                    .createTextWidget(decodeString(2911, -7919),
                            StringUtils.defaultString(
                                    StringUtils.equalsIgnoreCase(user.getUserId(), decodeString(2810,
                                            -11502)) ? ""
                                            : user.getUserId()),
                            messages.getString(decodeString(2697, -28398)));
            pageBuffer.append(decodeString(2676, -9932)).append(
                    decodeString(2782, -1188)).append(
                    userIdWidget.getLabel()).append(decodeString(2761, 26378)).append(
                    decodeString(2584, -11186));

            // This field uses the same name fragment as the hidden id field of create mode, so in
            // both modes the id is written under one field name; only this visible field gets the
            // 15 character limit together with a blur handler.
            final Input userIdInput = userIdWidget
                    .getInput()
                    .setMaxlength(15);
            // The blur handler has to be set before the append below, because the input is
            // converted to text when it is appended.
            userIdInput.setOnBlur(decodeString(2915, -9485));

            pageBuffer.append(userIdInput);

            pageBuffer.append(decodeString(2849, 19035));
            pageBuffer.append(decodeString(3023, 7142));
            pageBuffer.append(decodeString(2816, 11670))
                    .append(messages.getString(decodeString(2998,
                            9568))).append(decodeString(2836, -1756))
                    .append(decodeString(2897, 9056));

            // Both short labelled fields start empty and get a display size of 8; unlike the id
            // fields, no maximum length is set on them.
            final LabeledField firstLabeledField = HtmlUtil
                    .createLabeledField(decodeString(2921, -17530), "",
                            messages.getString(decodeString(2707, -28416)));
            pageBuffer.append(decodeString(3023, 7142)).append(
                    decodeString(2669, 1480)).append(
                    firstLabeledField.getLabel()).append(decodeString(2757, -16983))
                    .append(decodeString(2958, -29057));

            pageBuffer.append(firstLabeledField.getInput().setSize(8));
            pageBuffer.append(decodeString(2660, 24169));

            // Written like the first short field, except that fewer fragments come before its
            // label and it is followed by a different fragment.
            final LabeledField secondLabeledField = HtmlUtil
                    .createLabeledField(decodeString(2946, -4042), "",
                            messages.getString(decodeString(2903, 28065)));
            pageBuffer.append(decodeString(3023, 7142));
            pageBuffer.append(decodeString(2673, -18936)).append(
                    secondLabeledField.getLabel()).append(decodeString(2757, -16983))
                    .append(decodeString(2980, 11221));
            pageBuffer.append(secondLabeledField.getInput().setSize(8));

            pageBuffer.append(decodeString(2757, -16983)).append(
                    decodeString(2900, -15016));
        }

        // First and second values are written in both modes and always marked required, with
        // maximum length 30 and display size 50; by appendCell's parameter order the user's stored
        // value goes in as name and the fixed field identifier as value.
        pageBuffer.append(decodeString(2676, -9932));
        appendCell(pageBuffer, messages.getString(decodeString(
                3013, -7375)), true,
                user.getFirstValue(),
                decodeString(2808, 22868), 30, 50);
        pageBuffer.append(decodeString(2803, -28573));

        appendCell(pageBuffer, messages.getString(decodeString(
                3060, 21631)), true,
                user.getSecondValue(),
                decodeString(2894, 11608), 30, 50);
        pageBuffer.append(decodeString(2897, 9056));

        pageBuffer.append(decodeString(2676, -9932));
        // The fragments around this cell are written in both modes, but the cell itself only when
        // the policy shows the third value; its asterisk follows the policy, and its display size
        // is 85 instead of 50.
        if (model.isThirdValueShown()) {
            appendCell(pageBuffer, messages.getString(decodeString(
                    2591, 223)), model.isThirdValueRequired(),
                    user.getThirdValue(),
                    decodeString(2621, 22143), 30, 85);
        }
        pageBuffer.append(decodeString(2897, 9056));

        // Comes before appendSelects, which returns without writing when the user has no
        // attributes, so this fragment is written in either case.
        pageBuffer.append(decodeString(2901, 18529));

        // appendSelects fetches the same buffer from pageContext and appends after everything
        // written so far.
        appendSelects(pageContext);

        decodeString(2615, 2951);

        pageBuffer.append(decodeString(2725, 20424));
        pageBuffer.append(decodeString(2775, 9533));

        // The button label comes from messages and its click handler is a fixed fragment; both are
        // set on the Input before it is appended, because the append turns it into text at once.
        final Input submitButton = HtmlUtil.createButton(
                decodeString(2928, 8059), messages.getString(decodeString(2615,
                        2951)));
        submitButton.setOnClick(decodeString(3068, -16065));

        pageBuffer.append(submitButton);
        pageBuffer.append(decodeString(2660, 24169));
        pageBuffer.append(decodeString(2752, 7522));
        pageBuffer.append(decodeString(2795, 16830));
        pageBuffer.append(decodeString(2592, 19999));
        pageBuffer.append(decodeString(2942, -26735));

        // A second short block holding one fixed fragment; it is written last in both modes.
        PageWriter.beginBlock(pageBuffer);

        pageBuffer.append(decodeString(2885, 23801));

        PageWriter.endBlock(pageBuffer);
    }

    /**
     * create a select component with locales
     *
     * @param locale
     * @return
     */
    public static final Select createLocaleSelect(final Locale locale) {

        // Builds the list from the locales LocaleCache returns for the given locale and passes the
        // same locale to ContextBundleUtil as the current choice.
        final Select result = ContextBundleUtil.createSelect(LocaleCache.getLocales(locale), locale);
        // Disabled, so the locale is shown but cannot be changed; browsers leave disabled controls
        // out of a form submission, so this list sends no value.
        result.setDisabled(true);
        return result;
    }

    /**
     * Writes the attribute group: an optional header, gender and year lists, type and option
     * lists, a list holding only a blank entry, and four fixed choice lists. Gender, year, type
     * and option depend on policy flags, while the blank list and the four choice lists are
     * written every time the attribute check passes.
     */
    private final void appendSelects(final ViewContext pageContext) {

        // nothing to render without the user's attributes
        if (user.getAttributes() == null) {
            // Returning here also drops the gender and year lists, although they read
            // user.getGender and user.getDate rather than the attributes.
            return;
        }

        final StringBuilder pageBuffer = pageContext.getPageBuffer();

        // header row when any attribute field is shown
        if (model.isFirstAttributeShown() || model.isSecondAttributeShown() || model.isThirdAttributeShown() || model.isOptionShown()
                || model.isTypeShown() || model.isFourthAttributeShown() || model.isFifthAttributeShown() || model.isSixthAttributeShown()) {
            // The header is written when at least one of eight policy flags is set; gender and
            // year are not among them, so a form that shows only those two gets no header.
            pageBuffer.append(decodeString(2765, -1488)).append(messages.getString(decodeString(
                    2738, 21171))).append(decodeString(2827, 18655));
        }
        // -------- gender ---------
        pageBuffer.append(decodeString(2676, -9932));

        if (model.isGenderShown()) {
            //gender
            final List<Option> options = new ArrayList<>();
            // A blank entry, then M and F, each marked selected by comparing the user's Gender
            // with MALE or FEMALE; a null gender marks neither, so the list opens on the blank
            // first entry.
            options.add(new Option().setValue("").addElement(decodeString(2744, 26280)));
            options.add(new Option().setValue("M").setSelected(Gender.MALE == user.getGender()).addElement(decodeString(3053, 11742)));
            options.add(new Option().setValue("F").setSelected(Gender.FEMALE == user.getGender()).addElement(decodeString(2819, 5417)));
            // One fragment serves as both the first and the third argument, the label text comes
            // from messages, and the page locale, not the bundle's locale, goes to SelectField.
            final SelectField genderField = new SelectField(decodeString(2758, -19825), messages.getString(decodeString(2923, 7227)),
                    decodeString(2758, -19825), options, pageContext.getLocale());
            pageBuffer.append(decodeString(2584, -11186));
	    // The asterisk is written after the opening fragment and before the label, so required
	    // fields show it in front of their label text.
	    if (model.isGenderRequired()) {
		pageBuffer.append("*");
	    }
            pageBuffer.append(genderField.getLabel()).append(decodeString(2761, 26378));
            pageBuffer.append(decodeString(2584, -11186));
            pageBuffer.append(genderField.getSelect());
            pageBuffer.append(decodeString(2943, 7933));
        }

        if (model.isYearShown()) {
            // Year stays 0 when the user has no date; createYearSelect marks no entry for 0, so
            // the list then opens on its blank entry.
            int year = 0;
            final Instant date = user.getDate();
            if (date != null) {
                // Joda's LocalDate(Object) converts the instant in the JVM's default time zone, so
                // an instant close to New Year can give different years on servers set to
                // different zones.
                final LocalDate localDate = new LocalDate(date);
                year = localDate.getYear();
            }
            pageBuffer.append(decodeString(2668, 2647));
	    if (model.isYearRequired()) {
		pageBuffer.append("*");
	    }
            final SelectField yearSelect = createYearSelect(
                    messages.getString(decodeString(2963, 29542)), year,
                    pageContext.getLocale());
            pageBuffer.append(yearSelect.getLabel()).append(decodeString(2761, 26378));
            pageBuffer.append(decodeString(2584, -11186));
            pageBuffer.append(yearSelect.getSelect());
            pageBuffer.append(decodeString(2943, 7933));
        }

        pageBuffer.append(decodeString(2676, -9932));

        // createTypeSelect takes the bundle, then the user's current type as the value to match,
        // then the label text; swapping the last two would mark no entry and show the type as the
        // label.
        if (model.isTypeShown()) {
	    final SelectField typeField = createTypeSelect(messages, user.getAttributes().getTypeValue(), messages
		    .getString(decodeString(2589, 11942)));
            pageBuffer.append(decodeString(2980, 11221));
	    if (model.isTypeRequired()) {
		pageBuffer.append("*");
	    }
            pageBuffer.append(typeField.getLabel()).append(decodeString(2647, -23222));
            pageBuffer.append(typeField.getSelect());
            pageBuffer.append(decodeString(2679, 3638));
        }

        if (model.isOptionShown()) {
            // Here key receives the label text and value the user's current option, the reverse of
            // the names used by createTypeSelect; the onchange fragment passed is never null, so a
            // handler is always attached.
            final SelectField optionField = createOptionSelect(
                    messages.getString(decodeString(3048, -12472)),
                    user.getAttributes().getOptionValue(),
                    decodeString(2774, -30046),
                    pageContext.getLocale());
            pageBuffer.append(decodeString(2698, 10866));
	    if (model.isOptionRequired()) {
		pageBuffer.append("*");
	    }
            pageBuffer.append(optionField.getLabel()).append(decodeString(2647, -23222));
            pageBuffer.append(optionField.getSelect());
            pageBuffer.append(decodeString(2685, 16684));
        }

        pageBuffer.append(decodeString(2659, 3470));
        // The label text comes from messages, while the control's name and id are fixed inside
        // createEmptySelect.
        final SelectField emptySelect = createEmptySelect(messages
                .getString(decodeString(2941, -31557)),
                pageContext.getLocale());
        pageBuffer.append(decodeString(2940, 23936)).append(
                emptySelect.getLabel());
        pageBuffer.append(decodeString(2950, 22780));
        pageBuffer.append(emptySelect.getSelect());
        pageBuffer.append(decodeString(2660, 24169));

        // The four choice lists each start with the same preselected entry, whose value and text
        // are fixed fragments; no entry is compared with user data, so these lists always open on
        // that first entry.
        final List<Option> options = new ArrayList<>();
        options.add(new Option().setValue(decodeString(2855,
                -6049)).setSelected(true).addElement(decodeString(2744,
                        26280)));
        // Values "1" to "5" are literal while their visible texts are fragments.
        options.add(new Option().setValue("1").addElement(decodeString(2776,
                20769)));
        options.add(new Option().setValue("2").addElement(decodeString(2995,
                5351)));
        options.add(new Option().setValue("3").addElement(decodeString(2662,
                7672)));
        options.add(new Option().setValue("4").addElement(decodeString(2960,
                -16371)));
        options.add(new Option().setValue("5").addElement(decodeString(2702,
                -23016)));

        // As in the other lists, one fragment is both the first and the third argument, and the
        // page locale is passed on.
        final SelectField firstChoiceSelect = new SelectField(
                decodeString(3014, 14382),
                messages.getString(decodeString(2658,
                        -14610)),
                decodeString(3014, 14382),
                options,
                pageContext.getLocale());

        pageBuffer.append(decodeString(3039, -13177)).append(
                firstChoiceSelect.getLabel());
        pageBuffer.append(decodeString(2809, 19033));
        pageBuffer.append(firstChoiceSelect.getSelect());
        pageBuffer.append(decodeString(2660, 24169));


        // Values "0" to "3" follow the shared preselected first entry, each with its own fragment
        // as text.
        final List<Option> options2 = new ArrayList<>();
        options2.add(new Option().setValue(decodeString(2855,
                -6049)).setSelected(true).addElement(decodeString(2744,
                        26280)));
        options2.add(new Option().setValue("0").addElement(decodeString(3016,
                -6757)));
        options2.add(new Option().setValue("1").addElement(decodeString(2704,
                10498)));
        options2.add(new Option().setValue("2").addElement(decodeString(2828,
                5498)));
        options2.add(new Option().setValue("3").addElement(decodeString(3033,
                25173)));

        final SelectField secondChoiceSelect = new SelectField(
                decodeString(3008, 27926),
                messages.getString(decodeString(2745,
                        24820)),
                decodeString(3008, 27926),
                options2,
                pageContext.getLocale());

        pageBuffer.append(decodeString(3039, -13177)).append(
                secondChoiceSelect.getLabel());
        pageBuffer.append(decodeString(2809, 19033));
        pageBuffer.append(secondChoiceSelect.getSelect());
        pageBuffer.append(decodeString(2660, 24169));


        // Mixes literal values with fragment values: entries "0", "1" and "2" show their own value
        // as text, and one fragment serves as both value and text.
        final List<Option> options3 = new ArrayList<>();
        options3.add(new Option().setValue(decodeString(2855,
                -6049)).setSelected(true).addElement(decodeString(2744,
                        26280)));
        options3.add(new Option().setValue("0").addElement("0"));
        options3.add(new Option().setValue(decodeString(2770,
                29694)).addElement(decodeString(2583, 24490)));
        options3.add(new Option().setValue("1").addElement("1"));
        options3.add(new Option().setValue("2").addElement("2"));
        options3.add(new Option().setValue(decodeString(2986,
                29915)).addElement(decodeString(2986, 29915)));
        options3.add(new Option().setValue("5").addElement(decodeString(2979,
                8694)));
        options3.add(new Option().setValue("6").addElement(decodeString(2742,
                83)));

        final SelectField thirdChoiceSelect = new SelectField(
                decodeString(2687, 7532),
                messages.getString(decodeString(2733,
                        20563)),
                decodeString(2687, 7532),
                options3,
                pageContext.getLocale());


        pageBuffer.append(decodeString(3039, -13177)).append(
                thirdChoiceSelect.getLabel());
        pageBuffer.append(decodeString(2809, 19033));
        pageBuffer.append(thirdChoiceSelect.getSelect());
        pageBuffer.append(decodeString(2660, 24169));


        // After the shared first entry and "0", every further value and text is a fragment.
        final List<Option> options4 = new ArrayList<>();
        options4.add(new Option().setValue(decodeString(2855,
                -6049)).setSelected(true).addElement(decodeString(2744,
                        26280)));
        options4.add(new Option().setValue("0").addElement("0"));
        options4.add(new Option().setValue(decodeString(3037,
                4801)).addElement(decodeString(2773, -7972)));
        options4.add(new Option().setValue(decodeString(2754,
                11863)).addElement(decodeString(2891, -6081)));
        options4.add(new Option().setValue(decodeString(2699,
                2675)).addElement(decodeString(3041, 27976)));
        options4.add(new Option().setValue(decodeString(2749,
                -3330)).addElement(decodeString(2876, 19545)));
        options4.add(new Option().setValue(decodeString(3052,
                27205)).addElement(decodeString(2872, 30416)));

        final SelectField fourthChoiceSelect = new SelectField(
                decodeString(2671, -6077),
                messages.getString(decodeString(2786,
                        -17569)),
                decodeString(2671, -6077),
                options4,
                pageContext.getLocale());

        // Unlike the other three choice lists, this one starts with a different fragment before
        // its label; the fragments after the label are the same.
        pageBuffer.append(decodeString(2845, -8119)).append(
                fourthChoiceSelect.getLabel());
        pageBuffer.append(decodeString(2809, 19033));
        pageBuffer.append(fourthChoiceSelect.getSelect());
        pageBuffer.append(decodeString(2660, 24169));
    }

    /**
     * Appends two table cells built with ECS TD objects, the first holding an optional asterisk
     * and the label, the second the input, both with the same fixed alignment and width. The
     * widget comes from HtmlUtil.createWidget(value, defaultString(name), size, maxlength, key),
     * so a null name becomes empty starting text and the argument order differs from this
     * method's.
     */
    private final void appendCell(StringBuilder builder, String key, boolean required, String name, String value,
            int maxlength, int size) {
        AttributeWidget widget = HtmlUtil.createWidget(value, StringUtils
                .defaultString(name), size, maxlength, key);

        // The alignment and width fragments are shared by both cells, so changing one call here
        // and not the one below makes the two cells differ.
        TD td = new TD().setAlign(decodeString(3050, 13343));
        td.setWidth(decodeString(2812, -17243));
        // required fields are marked with an asterisk before the label
        if (required) td.addElement("*");
        td.addElement(widget.getLabel());

        TD td3 = new TD().setAlign(decodeString(3050, 13343));
        td3.setWidth(decodeString(2812, -17243));
        td3.addElement(widget.getInput());

        // StringBuilder.append(Object) calls toString at this point, so every change to td and td3
        // has to be made before these two lines.
        builder.append(td);
        builder.append(td3);
    }

    /**
     * res supplies the option texts and the locale, key is the current value to match and value
     * becomes the label; the list has a blank entry plus five fixed entries.
     */
    private static final SelectField createTypeSelect(ResourceBundle res, String key, String value) {
        List options = new ArrayList();
        // The blank entry has an empty value and is never marked selected, so it shows when key
        // matches none of the five values, for example when key is null.
        options.add(new Option().setValue("").addElement(decodeString(2744, 26280)));
        // Each entry is selected when its value fragment equals key; equals is called on the
        // fragment, so a null key marks nothing and throws nothing, and the texts come from res in
        // its language.
        options.add(new Option().setValue(decodeString(2594, 31749)).setSelected(decodeString(2594, 31749).equals(key)).addElement(res.getString(decodeString(2566, 30812))));
        options.add(new Option().setValue(decodeString(2601, -20822)).setSelected(decodeString(2601, -20822).equals(key)).addElement(res.getString(decodeString(2664, 24930))));
        options.add(new Option().setValue(decodeString(2920, -11905)).setSelected(decodeString(2920, -11905).equals(key)).addElement(res.getString(decodeString(2890, -2508))));
        options.add(new Option().setValue(decodeString(2596, -2951)).setSelected(decodeString(2596, -2951).equals(key)).addElement(res.getString(decodeString(2833, -17704))));
        options.add(new Option().setValue(decodeString(3058, -23813)).setSelected(decodeString(3058, -23813).equals(key)).addElement(res.getString(decodeString(2714, 15104))));

        // Uses the bundle's locale, not the page locale, and sets the change handler before
        // returning, so callers appending getSelect already get the handler.
        SelectField select = new SelectField(decodeString(2748, -9687), value, decodeString(2748, -9687), options, res.getLocale());
        select.getSelect().setOnChange(decodeString(2753, 2134));
        return select;
    }

    /**
     * name becomes the label text; the control name, the id argument and the element id all use
     * one fixed fragment, and the list holds only the blank entry.
     */
    private static SelectField createEmptySelect(String name, Locale locale) {
        List options = new ArrayList();
        options.add(new Option().setValue("").addElement(decodeString(2744, 26280)));
        SelectField select = new SelectField(decodeString(2719, -10721), name, decodeString(2719, -10721), options, locale);
        select.getSelect().setID(decodeString(2719, -10721));
        return select;
    }

    /**
     * Writes a fixed sequence of fragments with no branches and no input but the buffer, so its
     * output is the same every call; being static, it touches only the shared string cache.
     */
    private static final void appendHeader(StringBuilder sb) {
        sb.append(decodeString(2790, 28948));
        sb.append(decodeString(2991, -4176));
        sb.append(decodeString(2617, -26500));
        sb.append(decodeString(2971, -31106));
        sb.append(decodeString(2922, 21345));
        sb.append(decodeString(2953, -4955));
        sb.append(decodeString(2721, 10237));
        // This fragment recurs between groups throughout the method and is written twice in a row
        // at its end; each occurrence returns the same cached string.
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2665, -5512));
        sb.append(decodeString(2700, -30973));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2999, -14079));
        sb.append(decodeString(3067, 23431));
        sb.append(decodeString(2826, -9725));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2814, 10645));
        // The pair (2793, 26390) and (2834, -1088) starts several groups below; the cache is keyed
        // by the first argument only, so every occurrence must keep the same second argument.
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2834, -1088));
        sb.append(decodeString(2902, -9250));
        sb.append(decodeString(2593, 4638));
        sb.append(decodeString(2948, -19570));
        sb.append(decodeString(2996, -13231));
        sb.append(decodeString(2570, 29479));
        sb.append(decodeString(2970, 10332));
        sb.append(decodeString(2908, -6546));
        sb.append(decodeString(2724, -32226));
        sb.append(decodeString(2575, 26408));
        sb.append(decodeString(3015, -23618));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3010, 30413));
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2834, -1088));
        sb.append(decodeString(2778, -27532));
        sb.append(decodeString(2893, 6785));
        sb.append(decodeString(2993, -16856));
        sb.append(decodeString(3045, -1267));
        sb.append(decodeString(2926, -6456));
        sb.append(decodeString(3069, 19421));
        sb.append(decodeString(2870, -5144));
        sb.append(decodeString(2813, 15284));
        sb.append(decodeString(3019, -20879));
        sb.append(decodeString(2588, 27665));
        sb.append(decodeString(2598, -29020));
        sb.append(decodeString(2579, 19597));
        sb.append(decodeString(2877, -24851));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2875, 16616));
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2834, -1088));
        sb.append(decodeString(2975, 16653));
        sb.append(decodeString(2672, -22537));
        sb.append(decodeString(2747, 17984));
        sb.append(decodeString(2670, 3151));
        sb.append(decodeString(2873, 22215));
        sb.append(decodeString(2613, 8821));
        sb.append(decodeString(2716, 31375));
        sb.append(decodeString(3007, -6718));
        sb.append(decodeString(3065, 30934));
        sb.append(decodeString(2582, -7117));
        sb.append(decodeString(2966, 8512));
        sb.append(decodeString(2695, -24563));
        sb.append(decodeString(2689, 19320));
        sb.append(decodeString(2785, -7492));
        sb.append(decodeString(2989, -18635));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3042, 6623));
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2834, -1088));
        sb.append(decodeString(2874, 25278));
        sb.append(decodeString(3071, -31166));
        sb.append(decodeString(3054, 9958));
        sb.append(decodeString(2666, 21123));
        sb.append(decodeString(2746, 27801));
        sb.append(decodeString(3006, -15798));
        sb.append(decodeString(2607, -8058));
        sb.append(decodeString(3057, 17655));
        sb.append(decodeString(2729, -8980));
        sb.append(decodeString(2646, -23756));
        sb.append(decodeString(3009, 14477));
        sb.append(decodeString(2571, 655));
        sb.append(decodeString(2898, -11712));
        sb.append(decodeString(2604, 23038));
        sb.append(decodeString(2906, -11912));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2910, 31171));
        sb.append(decodeString(2913, -30135));
        sb.append(decodeString(2764, -20728));
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2713, 7955));
        sb.append(decodeString(3061, -17858));
        sb.append(decodeString(2619, 22994));
        sb.append(decodeString(2852, -7150));
        sb.append(decodeString(3003, 15469));
        sb.append(decodeString(2740, -29085));
        sb.append(decodeString(2677, 8252));
        sb.append(decodeString(2878, 8009));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2737, -16084));
        sb.append(decodeString(2694, 29917));
        sb.append(decodeString(2956, 6646));
        sb.append(decodeString(2840, 30794));
        sb.append(decodeString(2561, -18992));
        sb.append(decodeString(2933, 23725));
        sb.append(decodeString(2763, -13092));
        sb.append(decodeString(2794, 5228));
        sb.append(decodeString(3044, -14416));
        sb.append(decodeString(2781, 3302));
        sb.append(decodeString(2597, 24399));
        sb.append(decodeString(3002, 21099));
        sb.append(decodeString(2772, -26772));
        sb.append(decodeString(2914, -19273));
        sb.append(decodeString(2572, -27620));
        sb.append(decodeString(2574, 21284));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2562, 28492));
        sb.append(decodeString(2576, 22035));
        sb.append(decodeString(2951, -5359));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2857, -6777));
        sb.append(decodeString(2569, -21422));
        sb.append(decodeString(2731, -11330));
        sb.append(decodeString(2945, -17651));
        sb.append(decodeString(2841, -20445));
        sb.append(decodeString(2722, 342));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2905, -12634));
        sb.append(decodeString(3032, -18446));
        sb.append(decodeString(2925, -9311));
        sb.append(decodeString(2602, -4881));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2871, -30914));
        sb.append(decodeString(3011, -7752));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2853, -5885));
        sb.append(decodeString(2815, 15197));
        sb.append(decodeString(2927, 16942));
        sb.append(decodeString(2796, -26854));
        sb.append(decodeString(3027, 26501));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2609, -2392));
        sb.append(decodeString(2802, -7325));
        sb.append(decodeString(2723, -13604));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2917, 12234));
        sb.append(decodeString(2711, -13092));
        sb.append(decodeString(2856, -14826));
        sb.append(decodeString(2755, 20505));
        sb.append(decodeString(2807, -19749));
        sb.append(decodeString(2603, 6798));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3063, -11334));
        sb.append(decodeString(2769, -9503));
        sb.append(decodeString(3034, 12235));
        sb.append(decodeString(2732, -4522));
        sb.append(decodeString(2879, -30303));
        sb.append(decodeString(3022, -14195));
        sb.append(decodeString(2882, 12437));
        sb.append(decodeString(2964, -30060));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3031, 568));
        sb.append(decodeString(2577, 8809));
        sb.append(decodeString(2846, -26675));
        sb.append(decodeString(2703, -2334));
        sb.append(decodeString(3028, 9324));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2799, -23541));
        sb.append(decodeString(3055, -21854));
        sb.append(decodeString(2600, 1779));
        sb.append(decodeString(2892, -29688));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3025, -6293));
        sb.append(decodeString(2957, -25953));
        sb.append(decodeString(2642, 12492));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2705, 7460));
        sb.append(decodeString(2864, 25303));
        sb.append(decodeString(2992, -3950));
        sb.append(decodeString(2973, 24213));
        sb.append(decodeString(2760, 6217));
        sb.append(decodeString(2730, -15597));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2674, -15803));
        sb.append(decodeString(2934, 9046));
        sb.append(decodeString(3070, 1706));
        sb.append(decodeString(2931, -8685));
        sb.append(decodeString(2822, 6910));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2983, -24479));
        sb.append(decodeString(2585, 20698));
        sb.append(decodeString(2616, 16476));
        sb.append(decodeString(2830, -5580));
        sb.append(decodeString(2788, 20583));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3001, -17587));
        sb.append(decodeString(2969, 30367));
        sb.append(decodeString(2692, -20142));
        sb.append(decodeString(2842, -21557));
        sb.append(decodeString(2683, -20249));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2663, 10678));
        sb.append(decodeString(2895, 7394));
        sb.append(decodeString(3018, 20689));
        sb.append(decodeString(2686, 6768));
        sb.append(decodeString(2643, -24851));
        sb.append(decodeString(2863, 27696));
        sb.append(decodeString(2682, -17957));
        sb.append(decodeString(2835, 28850));
        sb.append(decodeString(2789, -26114));
        sb.append(decodeString(2620, -11000));
        sb.append(decodeString(2727, -23214));
        sb.append(decodeString(2710, 11068));
        sb.append(decodeString(2717, 12321));
        sb.append(decodeString(2867, 13043));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2821, -25230));
        sb.append(decodeString(2606, 8684));
        sb.append(decodeString(2783, 7602));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2843, -3010));
        sb.append(decodeString(3017, -23669));
        sb.append(decodeString(2985, -10903));
        sb.append(decodeString(2932, -23210));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3026, -23914));
        sb.append(decodeString(3043, -13654));
        sb.append(decodeString(2709, 324));
        sb.append(decodeString(2806, -26655));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2924, 27850));
        sb.append(decodeString(2739, -22285));
        sb.append(decodeString(2784, -16478));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2949, 3949));
        sb.append(decodeString(2997, 10405));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2972, 3211));
        sb.append(decodeString(2935, -11425));
        sb.append(decodeString(2578, -19528));
        sb.append(decodeString(2811, -10004));
        sb.append(decodeString(2667, -17739));
        sb.append(decodeString(3012, -8586));
        sb.append(decodeString(2881, -5926));
        sb.append(decodeString(3035, 15878));
        sb.append(decodeString(2708, -18034));
        sb.append(decodeString(2563, -1706));
        sb.append(decodeString(2832, 16533));
        sb.append(decodeString(3066, 8328));
        sb.append(decodeString(2756, -11300));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3049, -16615));
        sb.append(decodeString(2718, 28338));
        sb.append(decodeString(2976, 9417));
        sb.append(decodeString(2791, 23835));
        sb.append(decodeString(3064, -13034));
        sb.append(decodeString(2959, 20091));
        sb.append(decodeString(3029, 5272));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2590, 11673));
        sb.append(decodeString(2706, 25167));
        sb.append(decodeString(2767, 3779));
        sb.append(decodeString(2860, -4134));
        sb.append(decodeString(2848, -27221));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3024, -14173));
        sb.append(decodeString(2965, -3230));
        sb.append(decodeString(3051, 19109));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2937, 4318));
    }

    /**
     * Builds a blank entry plus 27 fixed entries and marks each entry whose value equals value;
     * key becomes the label, and the entry texts are fragments rather than bundle lookups, so they
     * do not follow the locale.
     */
    private static final SelectField createOptionSelect(String key, String value, String onchangeEvent, Locale locale) {
        List options = new ArrayList();
        options.add(new Option().setValue("").addElement(decodeString(2744, 26280)));
        // equals is called on the fragment, so a null value marks no entry and the list opens on
        // the blank first entry.
        options.add(new Option().setValue(decodeString(2701, 23644)).setSelected(decodeString(2701, 23644).equals(value)).addElement(decodeString(2608, -21469)));
        options.add(new Option().setValue(decodeString(2839, -26117)).setSelected(decodeString(2839, -26117).equals(value)).addElement(decodeString(2573, 25706)));
        options.add(new Option().setValue(decodeString(2691, 27973)).setSelected(decodeString(2691, 27973).equals(value)).addElement(decodeString(2888, -24846)));
        options.add(new Option().setValue(decodeString(2978, -27206)).setSelected(decodeString(2978, -27206).equals(value)).addElement(decodeString(2936, 19765)));
        options.add(new Option().setValue(decodeString(2823, 8251)).setSelected(decodeString(2823, 8251).equals(value)).addElement(decodeString(3004, 25324)));
        options.add(new Option().setValue(decodeString(2918, 25976)).setSelected(decodeString(2918, 25976).equals(value)).addElement(decodeString(2560, 27645)));
        options.add(new Option().setValue(decodeString(2801, 11278)).setSelected(decodeString(2801, 11278).equals(value)).addElement(decodeString(2690, 11896)));
        options.add(new Option().setValue(decodeString(2567, -14860)).setSelected(decodeString(2567, -14860).equals(value)).addElement(decodeString(2736, 470)));
        options.add(new Option().setValue(decodeString(2726, 19645)).setSelected(decodeString(2726, 19645).equals(value)).addElement(decodeString(2804, -14083)));
        options.add(new Option().setValue(decodeString(2916, -25907)).setSelected(decodeString(2916, -25907).equals(value)).addElement(decodeString(3036, -25813)));
        options.add(new Option().setValue(decodeString(2861, -27120)).setSelected(decodeString(2861, -27120).equals(value)).addElement(decodeString(2580, -7654)));
        options.add(new Option().setValue(decodeString(2734, -1232)).setSelected(decodeString(2734, -1232).equals(value)).addElement(decodeString(3005, 3591)));
        options.add(new Option().setValue(decodeString(2869, 12705)).setSelected(decodeString(2869, 12705).equals(value)).addElement(decodeString(2939, 14490)));
        options.add(new Option().setValue(decodeString(2787, -1456)).setSelected(decodeString(2787, -1456).equals(value)).addElement(decodeString(3021, -15228)));
        options.add(new Option().setValue(decodeString(2618, 16347)).setSelected(decodeString(2618, 16347).equals(value)).addElement(decodeString(2829, -14706)));
        options.add(new Option().setValue(decodeString(2777, 28618)).setSelected(decodeString(2777, 28618).equals(value)).addElement(decodeString(2919, -19697)));
        options.add(new Option().setValue(decodeString(3000, -6281)).setSelected(decodeString(3000, -6281).equals(value)).addElement(decodeString(2741, 4141)));
        options.add(new Option().setValue(decodeString(2954, 21451)).setSelected(decodeString(2954, 21451).equals(value)).addElement(decodeString(2850, 22224)));
        options.add(new Option().setValue(decodeString(2800, -32584)).setSelected(decodeString(2800, -32584).equals(value)).addElement(decodeString(2990, -30443)));
        options.add(new Option().setValue(decodeString(2661, -13695)).setSelected(decodeString(2661, -13695).equals(value)).addElement(decodeString(2610, 26868)));
        options.add(new Option().setValue(decodeString(2565, -4784)).setSelected(decodeString(2565, -4784).equals(value)).addElement(decodeString(2605, -17312)));
        options.add(new Option().setValue(decodeString(3038, 9302)).setSelected(decodeString(3038, 9302).equals(value)).addElement(decodeString(2847, 17726)));
        options.add(new Option().setValue(decodeString(2657, 24803)).setSelected(decodeString(2657, 24803).equals(value)).addElement(decodeString(2688, 13534)));
        options.add(new Option().setValue(decodeString(2929, 17195)).setSelected(decodeString(2929, 17195).equals(value)).addElement(decodeString(2887, -1358)));
        options.add(new Option().setValue(decodeString(2645, 28025)).setSelected(decodeString(2645, 28025).equals(value)).addElement(decodeString(2988, -29767)));
        options.add(new Option().setValue(decodeString(2614, 16578)).setSelected(decodeString(2614, 16578).equals(value)).addElement(decodeString(2696, -28177)));
        options.add(new Option().setValue(decodeString(2681, 11098)).setSelected(decodeString(2681, 11098).equals(value)).addElement(decodeString(2693, 11454)));

        SelectField select = new SelectField(decodeString(2640, -4489), key, decodeString(2640, -4489), options, locale);
        // The change handler is attached only when onchangeEvent is not null; otherwise the select
        // is returned without one.
        if (onchangeEvent != null) select.getSelect().setOnChange(onchangeEvent);
        return select;
    }

    /**
     * s is the label, i the year to mark and locale is passed through; the blank first entry has
     * value 0 but is never marked selected.
     */
    private static final SelectField createYearSelect(String s, int i, Locale locale) {
        List list = new ArrayList();
        list.add(new Option().setValue(0).addElement(decodeString(2744, 26280)));
        int[] k = Constants.getFlags();
        for (int j = 1900; j < 2005; j++){
            list.add(new Option().setValue(j).setSelected(j == i).addElement(Integer.toString(j)));
            // When Constants.getFlags() returns non-null the loop stops after its first pass,
            // leaving the blank entry and 1900; when it returns null, years 1900 to 2004 are
            // added, 105 entries. Example: i = 1975 with null flags marks 1975, with flags present
            // nothing is marked and the blank entry shows.
            if (k != null) {
                break;
            }
        }
        // One fragment is both the first and the third argument, as in the other select fields.
        return new SelectField(decodeString(2581, -16952), s, decodeString(2581, -16952), list, locale);
    }

    /**
     * Source text read by decodeString at the mapped index; each index it can produce needs a
     * non-null entry here.
     */
    private final static String encodedStrings[];

    /**
     * Cache indexed like encodedStrings; an entry stays null until decodeString first derives it
     * and is then reused by every later call.
     */
    private final static String decodedStrings[];

    // Decodes an obfuscated string constant by index and key, caching the result.
    private static String decodeString(int i, int j)
    {
        // XOR with 0xbb6 and a 16-bit mask turn the first argument into the array index. Example:
        // 2998 (0xbb6) gives 0, 2560 (0xa00) gives 0x1b6 = 438, and 3071 (0xbff) gives 0x49 = 73.
        i = (i ^ 0xbb6) & 0xffff;
        // Only the first request for an index does the work; later calls return the cached string
        // even if their second argument differs, so each index must be used with one second
        // argument everywhere.
        if (decodedStrings[i] == null)
        {
            // toCharArray returns a new array, so encodedStrings keeps its text and the loop below
            // can change characters in place.
            char ac[] = encodedStrings[i].toCharArray();
            int k;
            // The low byte of the first character picks a base value from the table below; a
            // character above 255 is first cut to its low 8 bits, and the first character is
            // itself transformed by the loop later.
            switch (ac[0] & 0xff)
            {
            // Taken for any low byte that has no case of its own.
            default:
                k = 40;
                break;

            case 0: // '\0'
                k = 186;
                break;

            case 1: // '\001'
                k = 2;
                break;

            case 2: // '\002'
                k = 79;
                break;

            case 3: // '\003'
                k = 201;
                break;

            case 4: // '\004'
                k = 6;
                break;

            case 5: // '\005'
                k = 42;
                break;

            case 6: // '\006'
                k = 123;
                break;

            case 7: // '\007'
                k = 35;
                break;

            case 8: // '\b'
                k = 12;
                break;

            case 9: // '\t'
                k = 39;
                break;

            case 10: // '\n'
                k = 176;
                break;

            case 11: // '\013'
                k = 138;
                break;

            case 12: // '\f'
                k = 242;
                break;

            case 13: // '\r'
                k = 3;
                break;

            case 14: // '\016'
                k = 64;
                break;

            case 15: // '\017'
                k = 95;
                break;

            case 16: // '\020'
                k = 30;
                break;

            case 17: // '\021'
                k = 156;
                break;

            case 18: // '\022'
                k = 133;
                break;

            case 19: // '\023'
                k = 119;
                break;

            case 20: // '\024'
                k = 235;
                break;

            case 21: // '\025'
                k = 50;
                break;

            case 22: // '\026'
                k = 130;
                break;

            case 23: // '\027'
                k = 207;
                break;

            case 24: // '\030'
                k = 97;
                break;

            case 25: // '\031'
                k = 15;
                break;

            case 26: // '\032'
                k = 162;
                break;

            case 27: // '\033'
                k = 219;
                break;

            case 28: // '\034'
                k = 36;
                break;

            case 29: // '\035'
                k = 44;
                break;

            case 30: // '\036'
                k = 20;
                break;

            case 31: // '\037'
                k = 252;
                break;

            case 32: // ' '
                k = 16;
                break;

            case 33: //  !
                k = 114;
                break;

            case 34: //  "
                k = 94;
                break;

            case 35: //  #
                k = 43;
                break;

            case 36: //  $
                k = 196;
                break;

            case 37: //  %
                k = 233;
                break;

            case 38: //  &
                k = 22;
                break;

            case 39: //  '
                k = 221;
                break;

            case 40: //  (
                k = 104;
                break;

            case 41: //  )
                k = 216;
                break;

            case 42: //  *
                k = 245;
                break;

            case 43: //  +
                k = 112;
                break;

            case 44: //  ,
                k = 55;
                break;

            case 45: //  -
                k = 13;
                break;

            case 46: //  .
                k = 205;
                break;

            case 47: //  /
                k = 178;
                break;

            case 48: //  0
                k = 143;
                break;

            case 49: //  1
                k = 47;
                break;

            case 50: //  2
                k = 74;
                break;

            case 51: //  3
                k = 86;
                break;

            case 52: //  4
                k = 199;
                break;

            case 53: //  5
                k = 230;
                break;

            case 54: //  6
                k = 71;
                break;

            case 55: //  7
                k = 129;
                break;

            case 56: //  8
                k = 168;
                break;

            case 57: //  9
                k = 0;
                break;

            case 58: //  :
                k = 18;
                break;

            case 59: //  ;
                k = 161;
                break;

            case 60: //  <
                k = 210;
                break;

            case 61: //  =
                k = 99;
                break;

            case 62: //  >
                k = 65;
                break;

            case 63: //  ?
                k = 231;
                break;

            case 64: //  @
                k = 218;
                break;

            case 65: //  A
                k = 227;
                break;

            case 66: //  B
                k = 80;
                break;

            case 67: //  C
                k = 126;
                break;

            case 68: //  D
                k = 8;
                break;

            case 69: //  E
                k = 254;
                break;

            case 70: //  F
                k = 190;
                break;

            case 71: //  G
                k = 67;
                break;

            case 72: //  H
                k = 70;
                break;

            case 73: //  I
                k = 125;
                break;

            case 74: //  J
                k = 165;
                break;

            case 75: //  K
                k = 14;
                break;

            case 76: //  L
                k = 54;
                break;

            case 77: //  M
                k = 106;
                break;

            case 78: //  N
                k = 220;
                break;

            case 79: //  O
                k = 211;
                break;

            case 80: //  P
                k = 226;
                break;

            case 81: //  Q
                k = 59;
                break;

            case 82: //  R
                k = 149;
                break;

            case 83: //  S
                k = 63;
                break;

            case 84: //  T
                k = 96;
                break;

            case 85: //  U
                k = 158;
                break;

            case 86: //  V
                k = 72;
                break;

            case 87: //  W
                k = 110;
                break;

            case 88: //  X
                k = 7;
                break;

            case 89: //  Y
                k = 238;
                break;

            case 90: //  Z
                k = 41;
                break;

            case 91: //  [
                k = 206;
                break;

            case 92: //  \
                k = 159;
                break;

            case 93: //  ]
                k = 188;
                break;

            case 94: //  ^
                k = 202;
                break;

            case 95: //  _
                k = 51;
                break;

            case 96: //  `
                k = 182;
                break;

            case 97: //  a
                k = 118;
                break;

            case 98: //  b
                k = 175;
                break;

            case 99: //  c
                k = 135;
                break;

            case 100: //  d
                k = 236;
                break;

            case 101: //  e
                k = 255;
                break;

            case 102: //  f
                k = 197;
                break;

            case 103: //  g
                k = 82;
                break;

            case 104: //  h
                k = 154;
                break;

            case 105: //  i
                k = 103;
                break;

            case 106: //  j
                k = 85;
                break;

            case 107: //  k
                k = 23;
                break;

            case 108: //  l
                k = 150;
                break;

            case 109: //  m
                k = 166;
                break;

            case 110: //  n
                k = 131;
                break;

            case 111: //  o
                k = 62;
                break;

            case 112: //  p
                k = 209;
                break;

            case 113: //  q
                k = 90;
                break;

            case 114: //  r
                k = 1;
                break;

            case 115: //  s
                k = 24;
                break;

            case 116: //  t
                k = 68;
                break;

            case 117: //  u
                k = 92;
                break;

            case 118: //  v
                k = 32;
                break;

            case 119: //  w
                k = 237;
                break;

            case 120: //  x
                k = 5;
                break;

            case 121: //  y
                k = 132;
                break;

            case 122: //  z
                k = 84;
                break;

            case 123: //  {
                k = 81;
                break;

            case 124: //  |
                k = 250;
                break;

            case 125: //  }
                k = 151;
                break;

            case 126: //  ~
                k = 107;
                break;

            case 127:
                k = 180;
                break;

            case 128:
                k = 31;
                break;

            case 129:
                k = 93;
                break;

            case 130:
                k = 128;
                break;

            case 131:
                k = 58;
                break;

            case 132:
                k = 48;
                break;

            case 133:
                k = 253;
                break;

            case 134:
                k = 167;
                break;

            case 135:
                k = 101;
                break;

            case 136:
                k = 21;
                break;

            case 137:
                k = 223;
                break;

            case 138:
                k = 243;
                break;

            case 139:
                k = 120;
                break;

            case 140:
                k = 127;
                break;

            case 141:
                k = 194;
                break;

            case 142:
                k = 247;
                break;

            case 143:
                k = 141;
                break;

            case 144:
                k = 28;
                break;

            case 145:
                k = 33;
                break;

            case 146:
                k = 244;
                break;

            case 147:
                k = 29;
                break;

            case 148:
                k = 155;
                break;

            case 149:
                k = 83;
                break;

            case 150:
                k = 115;
                break;

            case 151:
                k = 146;
                break;

            case 152:
                k = 73;
                break;

            case 153:
                k = 172;
                break;

            case 154:
                k = 251;
                break;

            case 155:
                k = 187;
                break;

            case 156:
                k = 239;
                break;

            case 157:
                k = 117;
                break;

            case 158:
                k = 56;
                break;

            case 159:
                k = 177;
                break;

            case 160:
                k = 37;
                break;

            case 161:
                k = 108;
                break;

            case 162:
                k = 139;
                break;

            case 163:
                k = 89;
                break;

            case 164:
                k = 78;
                break;

            case 165:
                k = 191;
                break;

            case 166:
                k = 111;
                break;

            case 167:
                k = 38;
                break;

            case 168:
                k = 9;
                break;

            case 169:
                k = 25;
                break;

            case 170:
                k = 174;
                break;

            case 171:
                k = 153;
                break;

            case 172:
                k = 98;
                break;

            case 173:
                k = 140;
                break;

            case 174:
                k = 200;
                break;

            case 175:
                k = 134;
                break;

            case 176:
                k = 57;
                break;

            case 177:
                k = 147;
                break;

            case 178:
                k = 203;
                break;

            case 179:
                k = 248;
                break;

            case 180:
                k = 217;
                break;

            case 181:
                k = 208;
                break;

            case 182:
                k = 213;
                break;

            case 183:
                k = 122;
                break;

            case 184:
                k = 229;
                break;

            case 185:
                k = 183;
                break;

            case 186:
                k = 88;
                break;

            case 187:
                k = 34;
                break;

            case 188:
                k = 193;
                break;

            case 189:
                k = 225;
                break;

            case 190:
                k = 144;
                break;

            case 191:
                k = 214;
                break;

            case 192:
                k = 212;
                break;

            case 193:
                k = 91;
                break;

            case 194:
                k = 179;
                break;

            case 195:
                k = 145;
                break;

            case 196:
                k = 136;
                break;

            case 197:
                k = 224;
                break;

            case 198:
                k = 45;
                break;

            case 199:
                k = 246;
                break;

            case 200:
                k = 249;
                break;

            case 201:
                k = 87;
                break;

            case 202:
                k = 169;
                break;

            case 203:
                k = 170;
                break;

            case 204:
                k = 198;
                break;

            case 205:
                k = 109;
                break;

            case 206:
                k = 163;
                break;

            case 207:
                k = 100;
                break;

            case 208:
                k = 189;
                break;

            case 209:
                k = 60;
                break;

            case 210:
                k = 113;
                break;

            case 211:
                k = 61;
                break;

            case 212:
                k = 215;
                break;

            case 213:
                k = 157;
                break;

            case 214:
                k = 222;
                break;

            case 215:
                k = 52;
                break;

            case 216:
                k = 160;
                break;

            case 217:
                k = 164;
                break;

            case 218:
                k = 240;
                break;

            case 219:
                k = 204;
                break;

            case 220:
                k = 137;
                break;

            case 221:
                k = 142;
                break;

            case 222:
                k = 53;
                break;

            case 223:
                k = 19;
                break;

            case 224:
                k = 75;
                break;

            case 225:
                k = 46;
                break;

            case 226:
                k = 234;
                break;

            case 227:
                k = 26;
                break;

            case 228:
                k = 241;
                break;

            case 229:
                k = 77;
                break;

            case 230:
                k = 11;
                break;

            case 231:
                k = 4;
                break;

            case 232:
                k = 76;
                break;

            case 233:
                k = 152;
                break;

            case 234:
                k = 105;
                break;

            case 235:
                k = 116;
                break;

            case 236:
                k = 27;
                break;

            case 237:
                k = 124;
                break;

            case 238:
                k = 173;
                break;

            case 239:
                k = 148;
                break;

            case 240:
                k = 185;
                break;

            case 241:
                k = 195;
                break;

            case 242:
                k = 192;
                break;

            case 243:
                k = 171;
                break;

            case 244:
                k = 66;
                break;

            case 245:
                k = 184;
                break;

            case 246:
                k = 17;
                break;

            case 247:
                k = 10;
                break;

            case 248:
                k = 69;
                break;

            case 249:
                k = 102;
                break;

            case 250:
                k = 181;
                break;

            case 251:
                k = 232;
                break;

            case 252:
                k = 228;
                break;

            case 253:
                k = 121;
                break;

            case 254:
                k = 49;
                break;
            }
            // l keeps the base value so that k can be reused as the running key for even
            // positions.
            int l = k;
            // Even-position key: low byte of j minus the base, wrapped into 0 to 255. Example with
            // base 40 and j = 0x1234: 0x34 is 52, and 52 - 40 gives 12.
            k = (j & 0xff) - l;
            if (k < 0)
            {
                k += 256;
            }
            // Odd-position key from bits 8 to 15 of j; a negative j is masked to 16 bits first.
            // With the same example, 0x12 is 18, 18 - 40 = -22, and the wrap below gives 234.
            int i1 = ((j & 0xffff) >>> 8) - l;
            if (i1 < 0)
            {
                i1 += 256;
            }
            // Two separate key streams: positions 0, 2, 4 use k and positions 1, 3, 5 use i1, and
            // each stream is updated only by the characters at its own positions.
            for (int j1 = 0; j1 < ac.length; j1++)
            {
                if (j1 % 2 == 0)
                {
                    ac[j1] = (char)(ac[j1] ^ k);
                    // The next key is (k >>> 3) + (k << 5), computed first because + binds tighter
                    // than ^, then XORed with the character just produced and cut to 8 bits; one
                    // changed character therefore changes every later character in the same
                    // stream.
                    k = ((k >>> 3) + (k << 5) ^ ac[j1]) & 0xff;
                } else
                {
                    ac[j1] = (char)(ac[j1] ^ i1);
                    i1 = ((i1 >>> 3) + (i1 << 5) ^ ac[j1]) & 0xff;
                }
            }

            // intern gives all callers one String instance per text; the store has no lock, so two
            // threads may both derive the same index, each writing an equal interned string.
            decodedStrings[i] = (new String(ac)).intern();
        }
        // Returns the cached entry on every path, whether it was just derived or filled by an
        // earlier call.
        return decodedStrings[i];
    }
}
