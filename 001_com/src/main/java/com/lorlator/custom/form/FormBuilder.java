package com.lorlator.custom.form;

import com.lorlator.appl.user.Gender;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.logic.model.policy.AccessPolicy;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.PageWriter;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.LocaleCache;
import com.lorlator.view.PageContext;
import com.lorlator.view.BaseView;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.LabeledField;
import com.lorlator.view.widget.SelectField;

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
 * Class used to build form for a setting up a user on site
 */
public final class FormBuilder extends BaseView {

    /**
     * Shared by all instances and set once when the class loads.
     */
    private static final String stringData;
    private final AccessPolicy model;
    private final String returnUrl;
    private final UserAssignment user;
    private final boolean creating;
    private final ResourceBundle messages;
    private static final String[] stringCache;

    /**
     * Nothing is checked for null here. render always reads model, user and messages, so all three
     * must be non-null. returnUrl and creating only decide which rows are written.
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
    public final void initialize(final PageContext pageContext) {
        // The body style is built around the layout's document root, so it changes with each page
        // context rather than being fixed.
        getBody().setStyle(decodeString(2889, -22058)
                + pageContext.getLayout().getDocumentRoot() + decodeString(2656, 12628));
    }

    @Override
    public final void finish(final PageContext pageContext) {
	//no op
    }

    /**
     * Renders the form into the page buffer of the given context.
     *
     * @param pageContext
     *            used to render
     */
    @Override
    public final void render(final PageContext pageContext) {

        final StringBuilder pageBuffer = pageContext.getPageBuffer();
        final String baseUrl = pageContext.getBaseUrl();

        // Opens a block that the endBlock call further down closes. Any markup added between them
        // lands inside that block, so keep the pair matched.
        PageWriter.beginBlock(pageBuffer);

        appendHeader(pageBuffer);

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

        pageBuffer.append(decodeString(2937, 4318));
        pageBuffer.append(decodeString(2586, 4453));
        pageBuffer.append(decodeString(2766, -16287));
        pageBuffer.append(decodeString(2728, -27566));
        pageBuffer.append(decodeString(2938, 21212));
        pageBuffer.append(decodeString(2952, 29618));
        // Same arguments as the first append of this group, so the same fragment is written at
        // both ends. Keep the pair together if lines are reordered.
        pageBuffer.append(decodeString(2937, 4318));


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

        // Read here but only used further down. When it is null in edit mode, the resource is not
        // registered and the second message is left out.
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

        // Closes the block opened at the top of render. The form markup written after this point
        // sits outside it.
        PageWriter.endBlock(pageBuffer);

        pageBuffer.append(decodeString(2962, 8523));
        pageBuffer.append(baseUrl);
        pageBuffer.append(decodeString(3046, 18134));

        // hidden inputs
        pageBuffer
                .append(HtmlUtil.createHidden(decodeString(3038, 9302), decodeString(2884, 18393)));
        // These hidden fields are written only when creating. A null user id becomes an empty
        // value, and the field is capped at 15 characters, the same limit as the visible id
        // inputs.
        if (creating) {
            pageBuffer.append(HtmlUtil
                    .createHidden(decodeString(2599, -23006), "Y"));
            pageBuffer.append(HtmlUtil
                    .createHidden(decodeString(2911, -7919), StringUtils
                            .defaultString(user.getUserId()))
                    .setMaxlength(15));
        }

        pageBuffer.append(decodeString(2759, 18169));
        pageBuffer.append(decodeString(2676, -9932));
        pageBuffer.append(decodeString(2866, 17042));

        // The heading text uses a different resource key for creating and for editing.
        final String resourceString = pageContext
                .getResourceString(creating ? decodeString(
                        2678, -6429) : decodeString(2862, 15422));
        pageBuffer.append(decodeString(2982, 10185)).append(
                resourceString).append(decodeString(2720, -32369));
        pageBuffer.append(decodeString(2761, 26378));
        pageBuffer.append(decodeString(2751, 23062));

        pageBuffer.append(decodeString(2676, -9932));
        pageBuffer.append(decodeString(2866, 17042));

        // In edit mode the second message depends on dependentAttrIds being non-null, and that is
        // also when the resource is registered. In create mode the second message is always
        // written, and no resource is registered.
        if (!creating) {
            pageBuffer.append(messages.getString(decodeString(
                    2987, -5203)));
            if (dependentAttrIds != null) {
                PageContext.registerResource(decodeString(2880, 8072));
                pageBuffer.append(messages.getString(decodeString(
                        2865, -13396)));
            }
        } else {
            pageBuffer.append(messages.getString(decodeString(
                    2865, -13396)));
        }
        pageBuffer.append(decodeString(2735, 17523));
        pageBuffer.append(decodeString(2751, 23062));

        // With no return URL this whole row is left out, not written empty.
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

        pageBuffer.append(decodeString(2977, 28701))
                .append(messages.getString(decodeString(2831,
                        25816))).append(decodeString(2851, -1969));
        // Locale choice is shown only when editing. Its label just above is written in both modes.
        if (!creating) {
            pageBuffer.append(createLocaleSelect(messages.getLocale()));
        }

        pageBuffer.append(decodeString(2660, 24169));

        pageBuffer.append(decodeString(2820, 31062))
                .append(messages.getString(decodeString(2779,
                        -12369))).append(decodeString(2660, 24169));

        final AttributeWidget fieldWidget = HtmlUtil
                .createTextWidget(decodeString(2974, -14968), "",
                        messages.getString(decodeString(2712,
                                12144)));
        pageBuffer.append(decodeString(2676, -9932)).append(
                decodeString(2782, -1188)).append(
                fieldWidget.getLabel()).append(decodeString(2761, 26378)).append(
                decodeString(2584, -11186));
        // Same 15-character cap as the hidden user id, so typed and stored ids keep one length
        // limit.
        pageBuffer.append(fieldWidget.getInput().setMaxlength(15));
        pageBuffer.append(decodeString(2844, -3405));
        if (!creating) {
            pageBuffer.append(decodeString(3023, 7142));
            pageBuffer.append(decodeString(2816, 11670))
                    .append(messages.getString(decodeString(2981, -12016)))
                    .append(decodeString(2836, -1756))
                    .append(decodeString(2897, 9056));

            // A user id that equals the decodeString(2810, -11502) value, ignoring case, is shown
            // as an empty field. A null id also becomes empty through defaultString.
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

            final Input userIdInput = userIdWidget
                    .getInput()
                    .setMaxlength(15);
            // Handler runs when focus leaves the id field.
            userIdInput.setOnBlur(decodeString(2915, -9485));

            pageBuffer.append(userIdInput);

            pageBuffer.append(decodeString(2849, 19035));
            pageBuffer.append(decodeString(3023, 7142));
            pageBuffer.append(decodeString(2816, 11670))
                    .append(messages.getString(decodeString(2998,
                            9568))).append(decodeString(2836, -1756))
                    .append(decodeString(2897, 9056));

            final LabeledField firstLabeledField = HtmlUtil
                    .createLabeledField(decodeString(2921, -17530), "",
                            messages.getString(decodeString(2707, -28416)));
            pageBuffer.append(decodeString(3023, 7142)).append(
                    decodeString(2669, 1480)).append(
                    firstLabeledField.getLabel()).append(decodeString(2757, -16983))
                    .append(decodeString(2958, -29057));

            // Both paired fields get size 8, so they render at the same width.
            pageBuffer.append(firstLabeledField.getInput().setSize(8));
            pageBuffer.append(decodeString(2660, 24169));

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

        pageBuffer.append(decodeString(2676, -9932));
        // The first two values are always marked required, with width 30 and at most 50
        // characters.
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

        // The row wrapper is written even when the third value is hidden, so the table keeps its
        // row count either way.
        pageBuffer.append(decodeString(2676, -9932));
        // Shown and required are separate policy flags. The third value allows 85 characters, more
        // than the first two.
        if (model.isThirdValueShown()) {
            appendCell(pageBuffer, messages.getString(decodeString(
                    2591, 223)), model.isThirdValueRequired(),
                    user.getThirdValue(),
                    decodeString(2621, 22143), 30, 85);
        }
        pageBuffer.append(decodeString(2897, 9056));

        pageBuffer.append(decodeString(2901, 18529));

        // Must run after the value rows and before the submit row, because it writes into the same
        // page buffer in place.
        appendSelects(pageContext);

        decodeString(2615, 2951);

        pageBuffer.append(decodeString(2725, 20424));
        pageBuffer.append(decodeString(2775, 9533));

        final Input submitButton = HtmlUtil.createButton(
                decodeString(2928, 8059), messages.getString(decodeString(2615,
                        2951)));
        // Click handler on the button, so submitting goes through this script rather than a plain
        // submit input.
        submitButton.setOnClick(decodeString(3068, -16065));

        pageBuffer.append(submitButton);
        pageBuffer.append(decodeString(2660, 24169));
        pageBuffer.append(decodeString(2752, 7522));
        pageBuffer.append(decodeString(2795, 16830));
        pageBuffer.append(decodeString(2592, 19999));
        pageBuffer.append(decodeString(2942, -26735));

        // Second independent block, written after the form markup.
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

        // The select is disabled. Under HTML rules its value is then not sent with the form, so it
        // only displays the current locale.
        final Select result = ContextBundleUtil.createSelect(LocaleCache.getLocales(locale), locale);
        result.setDisabled(true);
        return result;
    }

    /**
     * Writes the attribute section straight into the context's page buffer. Gender and year are
     * rendered here too, so they are also skipped when the attributes are null.
     */
    private final void appendSelects(final PageContext pageContext) {

        // nothing to render without the user's attributes
        if (user.getAttributes() == null) {
            return;
        }

        final StringBuilder pageBuffer = pageContext.getPageBuffer();

        // header row when any attribute field is shown
        if (model.isFirstAttributeShown() || model.isSecondAttributeShown() || model.isThirdAttributeShown() || model.isOptionShown()
                || model.isTypeShown() || model.isFourthAttributeShown() || model.isFifthAttributeShown() || model.isSixthAttributeShown()) {
            pageBuffer.append(decodeString(2765, -1488)).append(messages.getString(decodeString(
                    2738, 21171))).append(decodeString(2827, 18655));
        }
        // -------- gender ---------
        pageBuffer.append(decodeString(2676, -9932));

        if (model.isGenderShown()) {
            //gender
            final List<Option> options = new ArrayList<>();
            // Blank choice comes first. If the user's gender is neither value, nothing is marked
            // selected and the browser shows this first entry.
            options.add(new Option().setValue("").addElement(decodeString(2744, 26280)));
            options.add(new Option().setValue("M").setSelected(Gender.MALE == user.getGender()).addElement(decodeString(3053, 11742)));
            options.add(new Option().setValue("F").setSelected(Gender.FEMALE == user.getGender()).addElement(decodeString(2819, 5417)));
            final SelectField genderField = new SelectField(decodeString(2758, -19825), messages.getString(decodeString(2923, 7227)),
                    decodeString(2758, -19825), options, pageContext.getLocale());
            pageBuffer.append(decodeString(2584, -11186));
	    // Required fields get an asterisk written before the label.
	    if (model.isGenderRequired()) {
		pageBuffer.append("*");
	    }
            pageBuffer.append(genderField.getLabel()).append(decodeString(2761, 26378));
            pageBuffer.append(decodeString(2584, -11186));
            pageBuffer.append(genderField.getSelect());
            pageBuffer.append(decodeString(2943, 7933));
        }

        if (model.isYearShown()) {
            // Stays 0 when the user has no date, and is passed to createYearSelect as the selected
            // year.
            int year = 0;
            final Instant date = user.getDate();
            if (date != null) {
                // Joda converts the instant using the default time zone, so near the turn of a
                // year the year shown depends on the server's zone.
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

        // Unlike option, the type select takes its label straight from messages, and no locale is
        // passed.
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

        // From here on, every select is rendered whatever the policy flags say, as long as the
        // attributes exist.
        pageBuffer.append(decodeString(2659, 3470));
        final SelectField emptySelect = createEmptySelect(messages
                .getString(decodeString(2941, -31557)),
                pageContext.getLocale());
        pageBuffer.append(decodeString(2940, 23936)).append(
                emptySelect.getLabel());
        pageBuffer.append(decodeString(2950, 22780));
        pageBuffer.append(emptySelect.getSelect());
        pageBuffer.append(decodeString(2660, 24169));

        // Each of the fixed lists below starts with the same preselected blank entry. Its value
        // and text come from the same decodeString pairs in all four lists.
        final List<Option> options = new ArrayList<>();
        options.add(new Option().setValue(decodeString(2855,
                -6049)).setSelected(true).addElement(decodeString(2744,
                        26280)));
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

        // The same string is passed as both first and third argument, so these two arguments
        // always match for each select.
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


        // The values here are not in numeric order, and some come from decodeString rather than
        // literals. Keep each value paired with its display text when editing.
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

        // Only this select uses a different leading fragment at 564, so its cell differs from the
        // other three.
        final SelectField fourthChoiceSelect = new SelectField(
                decodeString(2671, -6077),
                messages.getString(decodeString(2786,
                        -17569)),
                decodeString(2671, -6077),
                options4,
                pageContext.getLocale());

        pageBuffer.append(decodeString(2845, -8119)).append(
                fourthChoiceSelect.getLabel());
        pageBuffer.append(decodeString(2809, 19033));
        pageBuffer.append(fourthChoiceSelect.getSelect());
        pageBuffer.append(decodeString(2660, 24169));
    }
}
