/*
 * Builds an HTML registration or profile form by appending markup fragments, inputs and select
 * lists to the page buffer the view context supplies. writePage runs the whole page. It writes the
 * header markup, opens a form that posts to the context's base URL, adds hidden and visible
 * fields, then calls writeDemographics, which appends to the same buffer, and finally writes the
 * action button and a trailing block. What appears depends on the newUser flag, a feature flag
 * read through FeatureFlags and the RegistrationSettings toggles. Every literal fragment, field
 * name and resource key comes from decode, which fills a static cache shared by all instances of
 * the page.
 */
package com.lorlator.custom.datefield;

import com.lorlator.appl.user.GenderCode;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings.RegistrationSettings;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.LocaleUtil2;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewBase;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.form.InputFieldBuilder;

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
 * Render-only view whose inputs are fixed at construction. writePage and its private helpers read
 * them, while applyStyle uses only the context.
 */
public final class LocaleFormPage extends ViewBase {
	/**
	 * Static source table for decode, indexed by the 16-bit slot derived from decode's first key.
	 * Each entry is turned into text once, and later requests for it are served from
	 * decodedStrings.
	 */
	private static String[] decodeTable;
	private final User user;
	/**
	 * Free text written into its own row by writePage. When it is null, that whole row, including
	 * its surrounding fragments, is skipped.
	 */
	private final String notes;
	/**
	 * Display toggles for email, gender, birth year and the demographic selects, plus required
	 * flags that put an asterisk before the matching label.
	 */
	private final RegistrationSettings layout;
	/**
	 * Chooses the new-user variant: a hidden marker and a hidden user id input, a different submit
	 * label key, and no locale select, visible user id input or from/to inputs.
	 */
	private final boolean newUser;
	/**
	 * Source of the visible label texts looked up in writePage and writeDemographics. Its locale
	 * also drives the locale select and is handed to createBundleSelect.
	 */
	private final ResourceBundle messages;

	/**
	 * Stores the references as given without checks. A null user or messages only fails once
	 * writePage dereferences it; for example, user.getFirstName is always called.
	 */
	public LocaleFormPage(final RegistrationSettings layout, final User user, final String notes, final boolean newUser,
			final ResourceBundle messages) {
		this.user = user;
		this.notes = notes;
		this.layout = layout;
		this.newUser = newUser;
		this.messages = messages;
	}

	@Override
	public final void applyStyle(final ViewContext context) {
		// The page style is the document root from the context's layout, placed between two
		// decoded fragments.
		getPage().setStyle(decode(-2674, 8789) + context.getLayout().getDocumentRoot() + decode(-2699, 3905));
	}

	/**
	 * Nothing needs preparing before rendering, because all output is produced in writePage.
	 */
	@Override
	public final void beforeRender(final ViewContext context) {
	}

	@Override
	public final void writePage(final ViewContext context) {
		// Every step below appends to this one buffer in a fixed order, so moving a block of calls
		// moves its place in the output.
		final StringBuilder h = context.getPageBuffer();
		final String formUrl = context.getBaseUrl();
		// The first beginBlock/endBlock pair wraps the header markup and the run of inline
		// fragments after it.
		HtmlBuffer.beginBlock(h);
		appendHeaderMarkup(h);
		h.append(decode(-2878, -8955));
		h.append(decode(-3014, -1448));
		h.append(decode(-3030, 7640));
		h.append(decode(-2693, -25392));
		h.append(decode(-2762, -11473));
		h.append(decode(-2985, -14809));
		h.append(decode(-3057, 8796));
		h.append(decode(-2761, -11143));
		h.append(decode(-2975, 32360));
		h.append(decode(-2972, -4603));
		h.append(decode(-2837, 13908));
		h.append(decode(-2881, 7436));
		h.append(decode(-2716, -2231));
		h.append(decode(-2664, 23936));
		h.append(decode(-2760, 16680));
		h.append(decode(-2980, -23628));
		h.append(decode(-3053, 23658));
		h.append(decode(-2712, 17216));
		h.append(decode(-2692, -31953));
		h.append(decode(-2664, 23936));
		h.append(decode(-2971, 26631));
		h.append(decode(-2871, -9361));
		h.append(decode(-2979, 12250));
		h.append(decode(-2764, -4402));
		h.append(decode(-2767, -32597));
		h.append(decode(-2772, -12285));
		h.append(decode(-2565, 32099));
		h.append(decode(-2581, -29874));
		h.append(decode(-2606, -9899));
		h.append(decode(-3000, 24284));
		h.append(decode(-2820, -13910));
		h.append(decode(-3062, 7451));
		h.append(decode(-2787, 472));
		h.append(decode(-2722, -32160));
		h.append(decode(-2785, -1780));
		h.append(decode(-2769, -23858));
		h.append(decode(-2967, 30050));
		h.append(decode(-2941, 23622));
		h.append(decode(-2793, 27882));
		h.append(decode(-2825, -23356));
		h.append(decode(-2917, 16835));
		h.append(decode(-2569, 4652));
		h.append(decode(-2776, -32065));
		h.append(decode(-2842, 2083));
		h.append(decode(-2914, 13788));
		h.append(decode(-2845, -61));
		h.append(decode(-2862, -28291));
		h.append(decode(-2660, -2636));
		h.append(decode(-2621, 21777));
		h.append(decode(-3029, 3856));
		h.append(decode(-3043, -2305));
		h.append(decode(-2779, 10402));
		h.append(decode(-2710, -8211));
		h.append(decode(-2685, -23079));
		h.append(decode(-3040, -21136));
		h.append(decode(-2991, -23689));
		h.append(decode(-3066, 22178));
		h.append(decode(-2821, -23731));
		h.append(decode(-2862, -28291));
		h.append(decode(-2831, -5525));
		h.append(decode(-2664, 23936));
		// The feature flag is read once here. It is used later only for existing users, to decide
		// whether the second message and its ViewContext.register call appear.
		final boolean isNew = FeatureFlags.isEnabled();
		HtmlBuffer.endBlock(h);
		// Opens the form, with the base URL placed between two fixed fragments.
		h.append(decode(-2723, 21301));
		h.append(formUrl);
		h.append(decode(-2782, -25403));
		// This hidden input, with a decoded name and value, is written for new and existing users
		// alike.
		h.append(FormFields.hiddenInput(decode(-2577, 17524), decode(-2652, -12990)));
		// New users carry a fixed Y marker and their user id as hidden inputs. defaultString turns
		// a null id into an empty value, and the 15-character cap matches the visible user id
		// input that existing users get.
		if (newUser) {
			h.append(FormFields.hiddenInput(decode(-2605, 20270), "Y"));
			h.append(FormFields
					.hiddenInput(decode(-2572, -14332), StringUtils.defaultString(user.getUserId())).setMaxlength(15));
		}
		h.append(decode(-2813, -16097));
		h.append(decode(-2763, 2224));
		h.append(decode(-2773, 19530));
		// The submit label is resolved through the context rather than through messages, with the
		// key chosen by newUser.
		String submitLabel = context.getResourceString(
				newUser ? decode(-3069, 5796) : decode(-2789, -27128));
		h.append(decode(-3039, 24541)).append(submitLabel).append(decode(-2594, -16434));
		h.append(decode(-3006, -31356));
		h.append(decode(-2753, -11921));
		h.append(decode(-2763, 2224));
		h.append(decode(-2773, 19530));
		// Existing users always get the first message. The second message is added only when the
		// flag is off, right after ViewContext.register. New users get only the second message, so
		// with the flag on an existing user sees one message and a new user sees the other.
		if (!newUser) {
			h.append(messages.getString(decode(-2994, 1016)));
			if (!isNew) {
				ViewContext.register(decode(-2575, 9723));
				h.append(messages.getString(decode(-2567, 32141)));
			}
		} else {
			h.append(messages.getString(decode(-2567, 32141)));
		}
		h.append(decode(-2961, -29968));
		h.append(decode(-2753, -11921));
		// The notes row, with the notes text between fixed fragments, is appended only when notes
		// is non-null.
		if (notes != null) {
			h.append(decode(-2763, 2224));
			h.append(decode(-2597, -21412));
			h.append(decode(-2576, -8777));
			h.append(notes);
			h.append(decode(-2791, 12663));
			h.append(decode(-3006, -31356));
			h.append(decode(-2753, -11921));
		}
		h.append(decode(-2833, -8798));
		// The label for the locale row comes from messages, and the row's select follows only for
		// existing users.
		h.append(decode(-2951, 13990))
				.append(messages.getString(decode(-2758, 16990))).append(decode(-2818, -22816));
		if (!newUser) {
			// The locale select uses the messages locale, not the context locale, and comes back
			// disabled from createLocaleSelect.
			h.append(createLocaleSelect(messages.getLocale()));
		}
		h.append(decode(-2894, 680));
		h.append(decode(-2728, -30668))
				.append(messages.getString(decode(-2580, 25045))).append(decode(-2894, 680));
		// The code input starts empty and is capped at 15 characters two lines below.
		CellPair codeField = FormFields.labeledInput(decode(-2963, -224), "",
				messages.getString(decode(-2579, 19440)));
		h.append(decode(-2763, 2224)).append(decode(-2697, 2905))
				.append(codeField.getLabel()).append(decode(-3006, -31356))
				.append(decode(-3022, -3385));
		h.append(codeField.getInput().setMaxlength(15));
		h.append(decode(-2848, 4417));
		// Only existing users get the user id row and the from/to row that follow.
		if (!newUser) {
			h.append(decode(-2849, -19819));
			h.append(decode(-2591, -12823))
					.append(messages.getString(decode(-2798, -20906))).append(decode(-2795, -1622))
					.append(decode(-2670, 5276));
			// The user id input is prefilled with the user's id unless the id equals one decoded
			// constant, ignoring case, in which case it shows empty. equalsIgnoreCase returns
			// false for a null id, and defaultString then maps that null to an empty string.
			CellPair userIdField = FormFields.labeledInput(decode(-2572, -14332),
					StringUtils.defaultString(decode(-2561, -21874).equalsIgnoreCase(user.getUserId())
							? "" : user.getUserId()),
					messages.getString(decode(-2704, 1133)));
			h.append(decode(-2763, 2224)).append(decode(-2697, 2905))
					.append(userIdField.getLabel()).append(decode(-3006, -31356))
					.append(decode(-3022, -3385));
			Input ui = userIdField.getInput().setMaxlength(15);
			// A blur handler taken from a decoded script fragment is attached to the user id input
			// before it is appended.
			ui.setOnBlur(decode(-2856, 24810));
			h.append(ui);
			h.append(decode(-2625, 21509));
			h.append(decode(-2849, -19819));
			h.append(decode(-2591, -12823))
					.append(messages.getString(decode(-2899, 4647))).append(decode(-2795, -1622))
					.append(decode(-2670, 5276));
			// The from and to inputs both start empty and render with size 8. Their names and
			// label keys are distinct decoded constants.
			InputFieldBuilder fromField = FormFields.inputCell(decode(-3061, 19124), "",
					messages.getString(decode(-3036, 4772)));
			h.append(decode(-2849, -19819)).append(decode(-2700, 18041))
					.append(fromField.getLabel()).append(decode(-2886, 26900))
					.append(decode(-2990, 32211));
			h.append(fromField.getInput().setSize(8));
			h.append(decode(-2894, 680));
			InputFieldBuilder toField = FormFields.inputCell(decode(-2801, -10073), "",
					messages.getString(decode(-3019, 28086)));
			h.append(decode(-2849, -19819));
			h.append(decode(-2658, 15672)).append(toField.getLabel())
					.append(decode(-2886, 26900)).append(decode(-2832, -26554));
			h.append(toField.getInput().setSize(8));
			h.append(decode(-2886, 26900)).append(decode(-2727, -2517));
		}
		h.append(decode(-2763, 2224));
		// The first and last name rows are always written and always marked mandatory. Each passes
		// 30 as maxChars and 50 as inputSize through to FormFields.textField.
		appendFieldRow(h, messages.getString(decode(-2875, -25295)), true,
				user.getFirstName(), decode(-3021, 31571), 30, 50);
		// A decoded separator goes between the first-name cells and the last-name cells, which
		// share one row.
		h.append(decode(-2844, 21765));
		appendFieldRow(h, messages.getString(decode(-2766, -16957)), true, user.getLastName(),
				decode(-2707, 15723), 30, 50);
		h.append(decode(-2670, 5276));
		h.append(decode(-2763, 2224));
		// Email appears only when the layout shows it, with its asterisk controlled by
		// isEmailRequired. It uses the same maxChars of 30 as the names but an inputSize of 85.
		if (layout.isEmailShown()) {
			appendFieldRow(h, messages.getString(decode(-2788, -5533)),
					layout.isEmailRequired(), user.getEmail(), decode(-2935, -21603), 30, 85);
		}
		h.append(decode(-2670, 5276));
		h.append(decode(-2566, 25393));
		// writeDemographics fetches the same buffer from the context, so its output lands here,
		// between the email row and the action button.
		writeDemographics(context);
		decode(-2851, -19341);
		h.append(decode(-2855, -15932));
		h.append(decode(-2618, -908));
		// The action button's label comes from messages, and its click handler is a decoded script
		// fragment.
		Input actionButton = FormFields.buttonInput(decode(-2687, -16589), messages.getString(decode(-2851, -19341)));
		actionButton.setOnClick(decode(-2622, -6755));
		h.append(actionButton);
		h.append(decode(-2894, 680));
		h.append(decode(-2887, -3166));
		h.append(decode(-3065, -13869));
		h.append(decode(-2777, 15644));
		h.append(decode(-2953, -27274));
		// A second beginBlock/endBlock pair wraps the single trailing fragment.
		HtmlBuffer.beginBlock(h);
		h.append(decode(-2638, 765));
		HtmlBuffer.endBlock(h);
	}

	/**
	 * Appends the demographic section to the context's page buffer. When the user has no details
	 * object it returns at once and writes nothing, including the country, employee, location and
	 * score selects that are otherwise always present.
	 */
	private final void writeDemographics(final ViewContext context) {
		if (user.getDetails() == null) {
			return;
		}
		final StringBuilder h = context.getPageBuffer();
		// The section heading appears when any of these eight toggles is on. Gender and birth year
		// alone do not bring it up.
		if (layout.isEducationShown() || layout.isIncomeShown() || layout.isEmploymentShown()
				|| layout.isChoiceFieldShown() || layout.isBundleFieldShown() || layout.isEthnicityShown()
				|| layout.isHouseholdShown() || layout.isLanguageShown()) {
			h.append(decode(-2947, 31609)).append(messages.getString(decode(-3060, -26344)))
					.append(decode(-2925, 389));
		}
		h.append(decode(-2763, 2224));
		if (layout.isGenderShown()) {
			// The gender options are a blank placeholder, M and F. Selection compares the user's
			// gender by reference with the two constants, so any other value, null included, marks
			// neither M nor F.
			List<Option> genderList = new ArrayList<Option>();
			genderList.add(new Option().setValue("").addElement(decode(-2884, -3405)));
			genderList.add(new Option().setValue("M").setSelected(GenderCode.MALE == user.getGender())
					.addElement(decode(-2571, 9357)));
			genderList.add(new Option().setValue("F").setSelected(GenderCode.FEMALE == user.getGender())
					.addElement(decode(-2653, 15616)));
			SelectField gender = new SelectField(decode(-2726, 10697),
					messages.getString(decode(-2783, 7771)), decode(-2726, 10697), genderList,
					context.getLocale());
			// When gender is required, an asterisk is written between the cell fragment and the
			// label.
			h.append(decode(-3022, -3385));
			if (layout.isGenderRequired()) {
				h.append("*");
			}
			h.append(gender.label()).append(decode(-3006, -31356));
			h.append(decode(-3022, -3385));
			h.append(gender.select());
			h.append(decode(-2839, -22759));
		}
		if (layout.isBirthYearShown()) {
			// The birth date goes through epoch milliseconds into a Joda Instant. Joda's LocalDate
			// then takes the calendar year in the JVM default time zone, so an instant just after
			// midnight on January 1 UTC yields the previous year in zones west of UTC.
			Instant birthDate = user.getBirthDate() == null ? null : new Instant(user.getBirthDate().toEpochMilli());
			// With no birth date the year is 0. createYearList marks only a matching year from its
			// range as selected, so 0 leaves the placeholder unmarked.
			int birthdateYear = birthDate == null ? 0 : new LocalDate(birthDate).getYear();
			h.append(decode(-2637, 23979));
			if (layout.isBirthYearRequired()) {
				h.append("*");
			}
			// The year select's label is the messages text. The optional asterisk has already been
			// written before it.
			SelectField yearField = createYearList(messages.getString(decode(-2657, 6479)),
					birthdateYear, context.getLocale());
			h.append(yearField.getLabel()).append(decode(-3006, -31356));
			h.append(decode(-3022, -3385));
			h.append(yearField.select());
			h.append(decode(-2839, -22759));
		}
		h.append(decode(-2763, 2224));
		if (layout.isBundleFieldShown()) {
			// The bundle select is preselected from the details' bundle selection and takes its
			// option texts from messages. Its label follows the optional asterisk.
			SelectField healthgroup = createBundleSelect(messages, user.getDetails().getBundleSelection(),
					messages.getString(decode(-3055, 30689)));
			h.append(decode(-2832, -26554));
			if (layout.isBundleFieldRequired()) {
				h.append("*");
			}
			h.append(healthgroup.label()).append(decode(-2827, -29184));
			h.append(healthgroup.select());
			h.append(decode(-2646, 17596));
		}
		if (layout.isChoiceFieldShown()) {
			// The choice select is preselected from the details' choice selection and is given a
			// decoded script as its onChange handler.
			SelectField industries = createChoiceSelect(
					messages.getString(decode(-2596, -22628)), user.getDetails().getChoiceSelection(),
					decode(-2624, -5786), context.getLocale());
			h.append(decode(-3002, -19865));
			if (layout.isChoiceFieldRequired()) {
				h.append("*");
			}
			h.append(industries.label()).append(decode(-2827, -29184));
			h.append(industries.select());
			h.append(decode(-2928, -2889));
		}
		h.append(decode(-2938, 19419));
		// The country select holds only the placeholder option. It is written whenever details
		// exist, regardless of layout toggles.
		SelectField countryField = createEmptySelect(messages.getString(decode(-2892, 14433)),
				context.getLocale());
		h.append(decode(-2757, 22734)).append(countryField.getLabel());
		h.append(decode(-2850, 4406));
		h.append(countryField.select());
		h.append(decode(-2894, 680));
		// This select and the three after it have no layout toggle. Each starts with a placeholder
		// marked selected, whose value is a decoded constant, followed by fixed values, and no
		// user data selects any other option. Here the employee select ends up with six options:
		// the placeholder and values 1 through 5.
		List<Option> numEmployeesList = new ArrayList<Option>();
		numEmployeesList.add(new Option().setValue(decode(-2671, 6549))
				.setSelected(true).addElement(decode(-2884, -3405)));
		numEmployeesList.add(new Option().setValue("1")
				.addElement(decode(-2934, 23732)));
		numEmployeesList.add(new Option().setValue("2")
				.addElement(decode(-2679, 23880)));
		numEmployeesList.add(new Option().setValue("3")
				.addElement(decode(-3013, 7101)));
		numEmployeesList.add(new Option().setValue("4")
				.addElement(decode(-3037, 17654)));
		numEmployeesList.add(new Option().setValue("5")
				.addElement(decode(-2857, -30992)));
		SelectField numEmployeesField = new SelectField(decode(-2725, -30263),
				messages.getString(decode(-2906, -14280)), decode(-2725, -30263), numEmployeesList,
				context.getLocale());
		h.append(decode(-2931, 22849)).append(numEmployeesField.getLabel());
		h.append(decode(-2643, -6663));
		h.append(numEmployeesField.select());
		h.append(decode(-2894, 680));
		// The location select ends up with five options: the placeholder and values 0 through 3.
		List<Option> numLocationsList = new ArrayList<Option>();
		numLocationsList.add(new Option().setValue(decode(-2671, 6549))
				.setSelected(true).addElement(decode(-2884, -3405)));
		numLocationsList.add(new Option().setValue("0")
				.addElement(decode(-2936, -2894)));
		numLocationsList.add(new Option().setValue("1")
				.addElement(decode(-2943, -15834)));
		numLocationsList.add(new Option().setValue("2")
				.addElement(decode(-3050, -19171)));
		numLocationsList.add(new Option().setValue("3")
				.addElement(decode(-3024, 25047)));
		SelectField numLocationsField = new SelectField(decode(-3028, 5320),
				messages.getString(decode(-2913, -14731)), decode(-3028, 5320), numLocationsList,
				context.getLocale());
		h.append(decode(-2931, 22849)).append(numLocationsField.getLabel());
		h.append(decode(-2643, -6663));
		h.append(numLocationsField.select());
		h.append(decode(-2894, 680));
		// The first score select ends up with eight options, shown in the order added: the
		// placeholder, 0, a decoded value, 1, 2, another decoded value, 5 and 6.
		List<Option> preScoreList = new ArrayList<Option>();
		preScoreList.add(new Option().setValue(decode(-2671, 6549))
				.setSelected(true).addElement(decode(-2884, -3405)));
		preScoreList.add(new Option().setValue("0")
				.addElement("0"));
		preScoreList.add(new Option().setValue(decode(-2803, -456))
				.addElement(decode(-2689, 17730)));
		preScoreList.add(new Option().setValue("1")
				.addElement("1"));
		preScoreList.add(new Option().setValue("2")
				.addElement("2"));
		preScoreList.add(new Option().setValue(decode(-2867, 20911))
				.addElement(decode(-2867, 20911)));
		preScoreList.add(new Option().setValue("5")
				.addElement(decode(-2895, 19618)));
		preScoreList.add(new Option().setValue("6")
				.addElement(decode(-2952, -13946)));
		SelectField preScoreField = new SelectField(decode(-2885, -7342),
				messages.getString(decode(-2662, 12407)), decode(-2885, -7342), preScoreList,
				context.getLocale());
		h.append(decode(-2931, 22849)).append(preScoreField.getLabel());
		h.append(decode(-2643, -6663));
		h.append(preScoreField.select());
		h.append(decode(-2894, 680));
		// The second score select ends up with seven options: the placeholder, 0 and five decoded
		// values, each paired with its own decoded display text.
		List<Option> envScoreList = new ArrayList<Option>();
		envScoreList.add(new Option().setValue(decode(-2671, 6549))
				.setSelected(true).addElement(decode(-2884, -3405)));
		envScoreList.add(new Option().setValue("0")
				.addElement("0"));
		envScoreList.add(new Option().setValue(decode(-2872, 28478))
				.addElement(decode(-2898, -28743)));
		envScoreList.add(new Option().setValue(decode(-2583, -32617))
				.addElement(decode(-2993, 15955)));
		envScoreList.add(new Option().setValue(decode(-2593, -19883))
				.addElement(decode(-2939, 16706)));
		envScoreList.add(new Option().setValue(decode(-3047, 10633))
				.addElement(decode(-2950, 15461)));
		envScoreList.add(new Option().setValue(decode(-2765, 23613))
				.addElement(decode(-2865, 9138)));
		SelectField envScoreField = new SelectField(decode(-2858, 27200),
				messages.getString(decode(-2780, 22179)), decode(-2858, 27200), envScoreList,
				context.getLocale());
		// This row opens with a different decoded fragment than the three selects before it, then
		// shares their separator and closing fragment.
		h.append(decode(-2911, 14935)).append(envScoreField.getLabel());
		h.append(decode(-2643, -6663));
		h.append(envScoreField.select());
		h.append(decode(-2894, 680));
	}

	/**
	 * Builds a select from LocaleUtil2's entries for the given locale and disables it. Under HTML
	 * rules a disabled control is not submitted with its form, so the list only displays. Being
	 * public and static, it needs no page instance.
	 */
	public static final Select createLocaleSelect(Locale locale) {
		Select countries = BundleLookup.buildSelect(LocaleUtil2.getEntries(locale),
				locale);
		countries.setDisabled(true);
		return countries;
	}

	/**
	 * Appends a label cell and an input cell built by FormFields.textField. A null value becomes
	 * an empty string, and both cells share one decoded alignment and width. A mandatory field
	 * gets an asterisk before its label. Only the two cells are written, so the caller must supply
	 * the row markup around them.
	 */
	private final void appendFieldRow(StringBuilder html, String labelText, boolean mandatory, String value, String key, int maxChars, int inputSize) {
		CellPair pair = FormFields.textField(key, StringUtils.defaultString(value), maxChars, inputSize, labelText);
		TD labelCell = new TD().setAlign(decode(-2634, 25379));
		labelCell.setWidth(decode(-2682, -31595));
		if (mandatory) {
			labelCell.addElement("*");
		}

		labelCell.addElement(pair.getLabel());
		TD fieldCell = new TD().setAlign(decode(-2634, 25379));
		fieldCell.setWidth(decode(-2682, -31595));
		fieldCell.addElement(pair.getInput());
		html.append(labelCell);
		html.append(fieldCell);
	}

	/**
	 * Builds a select with a blank placeholder and five fixed values whose display texts come from
	 * the bundle. An option is selected when its value equals the given selection, so null or an
	 * unknown value selects none. The bundle's locale is passed to SelectField, and a decoded
	 * onChange script is attached to the underlying select.
	 */
	private static final SelectField createBundleSelect(ResourceBundle bundle, String selected, String defaultLabel) {
		List<Option> options = new ArrayList<>();
		options.add((new Option()).setValue("").addElement(decode(-2884, -3405)));
		options.add((new Option()).setValue(decode(-3041, 25610)).setSelected(decode(-3041, 25610).equals(selected)).addElement(bundle.getString(decode(-2588, -7093))));
		options.add((new Option()).setValue(decode(-3046, -3544)).setSelected(decode(-3046, -3544).equals(selected)).addElement(bundle.getString(decode(-2611, -2939))));
		options.add((new Option()).setValue(decode(-2756, 25907)).setSelected(decode(-2756, 25907).equals(selected)).addElement(bundle.getString(decode(-2901, 28114))));
		options.add((new Option()).setValue(decode(-2841, -17800)).setSelected(decode(-2841, -17800).equals(selected)).addElement(bundle.getString(decode(-2954, 10052))));
		options.add((new Option()).setValue(decode(-2933, 2510)).setSelected(decode(-2933, 2510).equals(selected)).addElement(bundle.getString(decode(-3008, -7287))));
		SelectField field = new SelectField(decode(-2846, 19424), defaultLabel, decode(-2846, 19424), options, bundle.getLocale());
		field.getSelect().setOnChange(decode(-2645, -12581));
		return field;
	}

	/**
	 * Builds a select holding only the blank placeholder. Its ID is set to the same decoded name
	 * it uses as field name and key.
	 */
	private static SelectField createEmptySelect(String defaultLabel, Locale locale) {
		List<Option> options = new ArrayList<>();
		options.add((new Option()).setValue("").addElement(decode(-2884, -3405)));
		SelectField field = new SelectField(decode(-2595, -21524), defaultLabel, decode(-2595, -21524), options, locale);
		field.getSelect().setID(decode(-2595, -21524));
		return field;
	}

	/**
	 * Appends a fixed run of decoded fragments. It reads no state, so it writes the same markup on
	 * every call. One fragment is repeated between many of the groups and twice at the end.
	 */
	private static final void appendHeaderMarkup(StringBuilder html) {
		html.append(decode(-3038, 4858));
		html.append(decode(-3042, -27108));
		html.append(decode(-2718, -455));
		html.append(decode(-2711, -29587));
		html.append(decode(-2683, 12734));
		html.append(decode(-2659, -2164));
		html.append(decode(-2702, 5727));
		html.append(decode(-2664, 23936));
		html.append(decode(-2570, 20236));
		html.append(decode(-2880, -20590));
		html.append(decode(-2664, 23936));
		html.append(decode(-2896, -10384));
		html.append(decode(-2770, -4632));
		html.append(decode(-2690, -28932));
		html.append(decode(-2664, 23936));
		html.append(decode(-3034, -11109));
		html.append(decode(-3071, -11811));
		html.append(decode(-2900, -1939));
		html.append(decode(-2815, 9530));
		html.append(decode(-2586, -15784));
		html.append(decode(-2945, -6739));
		html.append(decode(-2817, 12558));
		html.append(decode(-3052, 6168));
		html.append(decode(-2688, -5681));
		html.append(decode(-2982, -25230));
		html.append(decode(-2620, 3092));
		html.append(decode(-3009, -19340));
		html.append(decode(-2847, 29095));
		html.append(decode(-2664, 23936));
		html.append(decode(-3033, 27701));
		html.append(decode(-3071, -11811));
		html.append(decode(-2900, -1939));
		html.append(decode(-2648, 276));
		html.append(decode(-2997, 5037));
		html.append(decode(-2708, -26076));
		html.append(decode(-3059, 22118));
		html.append(decode(-2863, -25349));
		html.append(decode(-2626, 31770));
		html.append(decode(-3048, 23247));
		html.append(decode(-2642, -11077));
		html.append(decode(-2796, -12460));
		html.append(decode(-3045, 2614));
		html.append(decode(-2960, -2524));
		html.append(decode(-2868, 15747));
		html.append(decode(-2927, 3001));
		html.append(decode(-2664, 23936));
		html.append(decode(-2661, -18851));
		html.append(decode(-3071, -11811));
		html.append(decode(-2900, -1939));
		html.append(decode(-2675, -31251));
		html.append(decode(-2714, 30772));
		html.append(decode(-2995, -20656));
		html.append(decode(-2897, 26458));
		html.append(decode(-3056, -14984));
		html.append(decode(-2824, 28655));
		html.append(decode(-2909, 11521));
		html.append(decode(-2698, 4090));
		html.append(decode(-2639, 1934));
		html.append(decode(-2678, -12650));
		html.append(decode(-2907, 26139));
		html.append(decode(-2834, -11389));
		html.append(decode(-2988, 30091));
		html.append(decode(-2810, -29417));
		html.append(decode(-2632, 7282));
		html.append(decode(-2664, 23936));
		html.append(decode(-2920, -21716));
		html.append(decode(-3071, -11811));
		html.append(decode(-2900, -1939));
		html.append(decode(-3070, -4839));
		html.append(decode(-2681, 8474));
		html.append(decode(-2715, 15881));
		html.append(decode(-2873, -27925));
		html.append(decode(-2910, 15925));
		html.append(decode(-2932, 7847));
		html.append(decode(-2613, -32317));
		html.append(decode(-2669, -5045));
		html.append(decode(-2786, -28975));
		html.append(decode(-2792, 11833));
		html.append(decode(-3072, 3656));
		html.append(decode(-2964, -9732));
		html.append(decode(-2835, -23669));
		html.append(decode(-2663, 4164));
		html.append(decode(-2623, 5543));
		html.append(decode(-2664, 23936));
		html.append(decode(-3068, -24196));
		html.append(decode(-2973, -5284));
		html.append(decode(-2812, -30814));
		html.append(decode(-3071, -11811));
		html.append(decode(-2958, -7015));
		html.append(decode(-2755, 764));
		html.append(decode(-2890, 8281));
		html.append(decode(-2647, 9973));
		html.append(decode(-2600, 5515));
		html.append(decode(-3064, -23644));
		html.append(decode(-2828, 6920));
		html.append(decode(-2655, -6161));
		html.append(decode(-2664, 23936));
		html.append(decode(-2977, 11314));
		html.append(decode(-2976, 26789));
		html.append(decode(-2562, -26724));
		html.append(decode(-2940, 7290));
		html.append(decode(-2614, 13748));
		html.append(decode(-2874, 16468));
		html.append(decode(-2981, -2265));
		html.append(decode(-2720, 11050));
		html.append(decode(-2830, -12905));
		html.append(decode(-3025, -29654));
		html.append(decode(-2616, -24937));
		html.append(decode(-2644, 4266));
		html.append(decode(-2987, -28320));
		html.append(decode(-2891, 18491));
		html.append(decode(-2836, -11061));
		html.append(decode(-2703, 14900));
		html.append(decode(-2664, 23936));
		html.append(decode(-2649, -22156));
		html.append(decode(-2923, 19621));
		html.append(decode(-2946, 13323));
		html.append(decode(-2664, 23936));
		html.append(decode(-2603, 5273));
		html.append(decode(-2592, -10170));
		html.append(decode(-2608, -2370));
		html.append(decode(-2771, -18160));
		html.append(decode(-3016, 4204));
		html.append(decode(-2840, -16372));
		html.append(decode(-2664, 23936));
		html.append(decode(-2853, -6318));
		html.append(decode(-2713, 14300));
		html.append(decode(-2968, -7924));
		html.append(decode(-2602, -5320));
		html.append(decode(-2664, 23936));
		html.append(decode(-2974, 3720));
		html.append(decode(-2937, -16929));
		html.append(decode(-2664, 23936));
		html.append(decode(-2918, -30521));
		html.append(decode(-3020, -31347));
		html.append(decode(-2970, 2346));
		html.append(decode(-2717, 1451));
		html.append(decode(-3004, -23952));
		html.append(decode(-2664, 23936));
		html.append(decode(-2804, 13085));
		html.append(decode(-2814, 4882));
		html.append(decode(-3031, -15307));
		html.append(decode(-2664, 23936));
		html.append(decode(-2656, 23539));
		html.append(decode(-2694, 22927));
		html.append(decode(-2774, -32656));
		html.append(decode(-2929, 22979));
		html.append(decode(-2666, 12332));
		html.append(decode(-2563, 28555));
		html.append(decode(-2664, 23936));
		html.append(decode(-2696, -21155));
		html.append(decode(-2584, -10926));
		html.append(decode(-2965, 23579));
		html.append(decode(-2859, -12215));
		html.append(decode(-2852, -17779));
		html.append(decode(-2759, 14840));
		html.append(decode(-2673, -29889));
		html.append(decode(-2989, 21100));
		html.append(decode(-2664, 23936));
		html.append(decode(-2627, 19576));
		html.append(decode(-2775, -32395));
		html.append(decode(-2799, 3370));
		html.append(decode(-2684, 16966));
		html.append(decode(-2883, 12877));
		html.append(decode(-2664, 23936));
		html.append(decode(-2568, -2470));
		html.append(decode(-2942, -22976));
		html.append(decode(-2768, -1753));
		html.append(decode(-2944, -3752));
		html.append(decode(-2664, 23936));
		html.append(decode(-2861, 13886));
		html.append(decode(-2984, -15635));
		html.append(decode(-2826, -7931));
		html.append(decode(-2664, 23936));
		html.append(decode(-2823, -30049));
		html.append(decode(-2680, 16707));
		html.append(decode(-2705, 23461));
		html.append(decode(-3051, 26154));
		html.append(decode(-2992, 3105));
		html.append(decode(-2905, 31725));
		html.append(decode(-2664, 23936));
		html.append(decode(-2709, 1340));
		html.append(decode(-2585, -13996));
		html.append(decode(-2617, 4532));
		html.append(decode(-2969, -11358));
		html.append(decode(-2822, 32180));
		html.append(decode(-2664, 23936));
		html.append(decode(-2564, -19085));
		html.append(decode(-3054, -5819));
		html.append(decode(-3007, -4809));
		html.append(decode(-3023, 6263));
		html.append(decode(-3063, -1630));
		html.append(decode(-2664, 23936));
		html.append(decode(-2706, -8249));
		html.append(decode(-2921, -22599));
		html.append(decode(-2619, 31120));
		html.append(decode(-2574, 20562));
		html.append(decode(-3044, -2240));
		html.append(decode(-2664, 23936));
		html.append(decode(-2869, -21527));
		html.append(decode(-2686, 23951));
		html.append(decode(-3018, -24814));
		html.append(decode(-3058, 24915));
		html.append(decode(-2924, -9788));
		html.append(decode(-2784, 15972));
		html.append(decode(-2582, -23757));
		html.append(decode(-3001, 16682));
		html.append(decode(-2650, 3600));
		html.append(decode(-2668, 8693));
		html.append(decode(-2691, 9045));
		html.append(decode(-2654, -22624));
		html.append(decode(-3003, 4543));
		html.append(decode(-2819, -4725));
		html.append(decode(-2664, 23936));
		html.append(decode(-3010, 32755));
		html.append(decode(-2966, 9386));
		html.append(decode(-2806, -30825));
		html.append(decode(-2664, 23936));
		html.append(decode(-2615, -29724));
		html.append(decode(-2598, -24164));
		html.append(decode(-2986, -11812));
		html.append(decode(-2904, -21340));
		html.append(decode(-2664, 23936));
		html.append(decode(-2854, 3468));
		html.append(decode(-2778, 13476));
		html.append(decode(-2636, 19684));
		html.append(decode(-2573, 17979));
		html.append(decode(-2664, 23936));
		html.append(decode(-2629, -32213));
		html.append(decode(-2998, -10696));
		html.append(decode(-2915, -9179));
		html.append(decode(-2664, 23936));
		html.append(decode(-2794, -26981));
		html.append(decode(-2879, -13633));
		html.append(decode(-2664, 23936));
		html.append(decode(-3005, 32415));
		html.append(decode(-2665, -29935));
		html.append(decode(-2631, 14104));
		html.append(decode(-2888, 5645));
		html.append(decode(-2864, 28632));
		html.append(decode(-2809, 22835));
		html.append(decode(-2959, 14765));
		html.append(decode(-2860, 23386));
		html.append(decode(-2949, 7578));
		html.append(decode(-2948, -8585));
		html.append(decode(-2811, -26485));
		html.append(decode(-2601, -1430));
		html.append(decode(-2695, 28723));
		html.append(decode(-2664, 23936));
		html.append(decode(-2889, -22896));
		html.append(decode(-2916, 8225));
		html.append(decode(-2800, -1739));
		html.append(decode(-2805, 29738));
		html.append(decode(-2808, -29142));
		html.append(decode(-2610, -23118));
		html.append(decode(-2672, -15794));
		html.append(decode(-2664, 23936));
		html.append(decode(-2930, -22884));
		html.append(decode(-2877, 29327));
		html.append(decode(-2908, -26830));
		html.append(decode(-2790, 15706));
		html.append(decode(-2640, 8103));
		html.append(decode(-2664, 23936));
		html.append(decode(-2651, 30631));
		html.append(decode(-3035, -1372));
		html.append(decode(-2719, 24796));
		html.append(decode(-2664, 23936));
		html.append(decode(-2664, 23936));
	}

	/**
	 * Builds a select with a blank placeholder plus 27 fixed options whose values and texts are
	 * both decoded constants rather than bundle lookups. An option is selected only when its value
	 * equals the given selection. The client script becomes the onChange handler only when it is
	 * non-null.
	 */
	private static final SelectField createChoiceSelect(String defaultLabel, String selected, String client, Locale locale) {
		List<Option> options = new ArrayList<>();
		options.add((new Option()).setValue("").addElement(decode(-2884, -3405)));
		options.add((new Option()).setValue(decode(-3032, -26541)).setSelected(decode(-3032, -26541).equals(selected)).addElement(decode(-2604, -4016)));
		options.add((new Option()).setValue(decode(-3049, -28955)).setSelected(decode(-3049, -28955).equals(selected)).addElement(decode(-2628, -26070)));
		options.add((new Option()).setValue(decode(-2902, -863)).setSelected(decode(-2902, -863).equals(selected)).addElement(decode(-2996, 28938)));
		options.add((new Option()).setValue(decode(-2838, -1769)).setSelected(decode(-2838, -1769).equals(selected)).addElement(decode(-2701, 5437)));
		options.add((new Option()).setValue(decode(-2922, 27453)).setSelected(decode(-2922, 27453).equals(selected)).addElement(decode(-3067, -24445)));
		options.add((new Option()).setValue(decode(-2957, -21244)).setSelected(decode(-2957, -21244).equals(selected)).addElement(decode(-2866, -17121)));
		options.add((new Option()).setValue(decode(-2607, -32575)).setSelected(decode(-2607, -32575).equals(selected)).addElement(decode(-2882, 32082)));
		options.add((new Option()).setValue(decode(-2999, -9124)).setSelected(decode(-2999, -9124).equals(selected)).addElement(decode(-2589, -13518)));
		options.add((new Option()).setValue(decode(-3026, 30542)).setSelected(decode(-3026, 30542).equals(selected)).addElement(decode(-2983, -23090)));
		options.add((new Option()).setValue(decode(-2599, 5831)).setSelected(decode(-2599, 5831).equals(selected)).addElement(decode(-2587, 26037)));
		options.add((new Option()).setValue(decode(-2843, -32183)).setSelected(decode(-2843, -32183).equals(selected)).addElement(decode(-2667, -2627)));
		options.add((new Option()).setValue(decode(-2807, -17995)).setSelected(decode(-2807, -17995).equals(selected)).addElement(decode(-2802, -15257)));
		options.add((new Option()).setValue(decode(-2781, 3675)).setSelected(decode(-2781, 3675).equals(selected)).addElement(decode(-2676, -11850)));
		options.add((new Option()).setValue(decode(-2590, -26627)).setSelected(decode(-2590, -26627).equals(selected)).addElement(decode(-2754, -8118)));
		options.add((new Option()).setValue(decode(-3027, 19194)).setSelected(decode(-3027, 19194).equals(selected)).addElement(decode(-2956, -5406)));
		options.add((new Option()).setValue(decode(-2829, 22061)).setSelected(decode(-2829, 22061).equals(selected)).addElement(decode(-2724, 23483)));
		options.add((new Option()).setValue(decode(-2978, 15373)).setSelected(decode(-2978, 15373).equals(selected)).addElement(decode(-2641, 15257)));
		options.add((new Option()).setValue(decode(-3017, 29847)).setSelected(decode(-3017, 29847).equals(selected)).addElement(decode(-3015, -12887)));
		options.add((new Option()).setValue(decode(-2919, 19654)).setSelected(decode(-2919, 19654).equals(selected)).addElement(decode(-2609, -24749)));
		options.add((new Option()).setValue(decode(-2955, 1084)).setSelected(decode(-2955, 1084).equals(selected)).addElement(decode(-2677, -30921)));
		options.add((new Option()).setValue(decode(-2912, 22629)).setSelected(decode(-2912, 22629).equals(selected)).addElement(decode(-2578, -32150)));
		options.add((new Option()).setValue(decode(-2577, 17524)).setSelected(decode(-2577, 17524).equals(selected)).addElement(decode(-2962, 15159)));
		options.add((new Option()).setValue(decode(-2635, 15412)).setSelected(decode(-2635, 15412).equals(selected)).addElement(decode(-2903, 6158)));
		options.add((new Option()).setValue(decode(-2633, 18561)).setSelected(decode(-2633, 18561).equals(selected)).addElement(decode(-2893, 8349)));
		options.add((new Option()).setValue(decode(-2797, -17588)).setSelected(decode(-2797, -17588).equals(selected)).addElement(decode(-2816, 32307)));
		options.add((new Option()).setValue(decode(-3012, 28845)).setSelected(decode(-3012, 28845).equals(selected)).addElement(decode(-2870, 25543)));
		options.add((new Option()).setValue(decode(-2612, -8275)).setSelected(decode(-2612, -8275).equals(selected)).addElement(decode(-2876, -1488)));
		SelectField field = new SelectField(decode(-2630, -17990), defaultLabel, decode(-2630, -17990), options, locale);
		if (client != null) {
			field.getSelect().setOnChange(client);
		}

		return field;
	}

	/**
	 * Builds the birth year select: a placeholder with value 0, then the years from 1900 upward.
	 * The bound is exclusive, so with the flag on there are 105 years, 1900 through 2004. With the
	 * flag off the loop breaks after its first pass, leaving only 1900 after the placeholder. The
	 * year equal to current is marked selected, and a current outside the list, such as 0, marks
	 * none.
	 */
	private static final SelectField createYearList(final String field, final int current, final Locale locale)
	{
		final List<Option> yearList = new ArrayList();
		final boolean fullRange = FeatureFlags.isEnabled();

		yearList.add(new Option().setValue(0).addElement(decode(-2884, -3405)));

		for (int i = 1900; i < 2005; i++)
		{
			yearList.add(new Option().setValue(i).setSelected(i == current).addElement(Integer.toString(i)));

			if (!fullRange)
			{
				break;
			}
		}

		return new SelectField(decode(-2926, 5660), field, decode(-2926, 5660), yearList, locale);
	}

	/**
	 * Cache parallel to decodeTable. Slot n holds the interned text produced from decodeTable[n]
	 * once it has been computed, and null before that.
	 */
	private static String[] decodedStrings;

	// Decodes an encoded string constant once and caches the interned result.
	private final static String decode(int key1, int key2)
	{
		// XOR with the constant and masking to 16 bits give the table slot. For example, -2674 is
		// 0xFFFFF58E, and XOR 0xFFFFF4B8 leaves 0x0136, which is slot 310. Keys from -3072 to
		// -2561 map one-to-one onto slots 0 through 511.
		final int fieldKey = (key1 ^ 0xFFFFF4B8) & 0xffff;

		// Only the first request for a slot does the work below. Later calls return the stored
		// string, and the second key is then ignored.
		if (decodedStrings[fieldKey] == null)
		{
			// The source entry must hold at least one character, because chars[0] is read next and
			// is also transformed like every other position.
			final char chars[] = decodeTable[fieldKey].toCharArray();

			int key = -1;
			// The low byte of the first character picks a table value. Every low byte from 0 to
			// 255 has a case, so key never stays at -1.
			switch (chars[0] & 0xff)
			{
				case 0:
					key = 53;
					break;
				case 1:
					key = 226;
					break;
				case 2:
					key = 137;
					break;
				case 3:
					key = 245;
					break;
				case 4:
					key = 212;
					break;
				case 5:
					key = 12;
					break;
				case 6:
					key = 17;
					break;
				case 7:
					key = 200;
					break;
				case 8:
					key = 4;
					break;
				case 9:
					key = 190;
					break;
				case 10:
					key = 65;
					break;
				case 11:
					key = 13;
					break;
				case 12:
					key = 175;
					break;
				case 13:
					key = 121;
					break;
				case 14:
					key = 227;
					break;
				case 15:
					key = 161;
					break;
				case 16:
					key = 155;
					break;
				case 17:
					key = 129;
					break;
				case 18:
					key = 33;
					break;
				case 19:
					key = 85;
					break;
				case 20:
					key = 243;
					break;
				case 21:
					key = 240;
					break;
				case 22:
					key = 249;
					break;
				case 23:
					key = 182;
					break;
				case 24:
					key = 107;
					break;
				case 25:
					key = 134;
					break;
				case 26:
					key = 174;
					break;
				case 27:
					key = 14;
					break;
				case 28:
					key = 207;
					break;
				case 29:
					key = 39;
					break;
				case 30:
					key = 100;
					break;
				case 31:
					key = 45;
					break;
				case 32:
					key = 42;
					break;
				case 33:
					key = 41;
					break;
				case 34:
					key = 81;
					break;
				case 35:
					key = 67;
					break;
				case 36:
					key = 49;
					break;
				case 37:
					key = 80;
					break;
				case 38:
					key = 189;
					break;
				case 39:
					key = 221;
					break;
				case 40:
					key = 101;
					break;
				case 41:
					key = 145;
					break;
				case 42:
					key = 120;
					break;
				case 43:
					key = 5;
					break;
				case 44:
					key = 99;
					break;
				case 45:
					key = 160;
					break;
				case 46:
					key = 25;
					break;
				case 47:
					key = 222;
					break;
				case 48:
					key = 204;
					break;
				case 49:
					key = 61;
					break;
				case 50:
					key = 231;
					break;
				case 51:
					key = 59;
					break;
				case 52:
					key = 133;
					break;
				case 53:
					key = 26;
					break;
				case 54:
					key = 188;
					break;
				case 55:
					key = 158;
					break;
				case 56:
					key = 72;
					break;
				case 57:
					key = 66;
					break;
				case 58:
					key = 159;
					break;
				case 59:
					key = 20;
					break;
				case 60:
					key = 206;
					break;
				case 61:
					key = 235;
					break;
				case 62:
					key = 68;
					break;
				case 63:
					key = 203;
					break;
				case 64:
					key = 138;
					break;
				case 65:
					key = 156;
					break;
				case 66:
					key = 241;
					break;
				case 67:
					key = 166;
					break;
				case 68:
					key = 198;
					break;
				case 69:
					key = 50;
					break;
				case 70:
					key = 56;
					break;
				case 71:
					key = 36;
					break;
				case 72:
					key = 215;
					break;
				case 73:
					key = 112;
					break;
				case 74:
					key = 232;
					break;
				case 75:
					key = 44;
					break;
				case 76:
					key = 82;
					break;
				case 77:
					key = 219;
					break;
				case 78:
					key = 202;
					break;
				case 79:
					key = 109;
					break;
				case 80:
					key = 199;
					break;
				case 81:
					key = 142;
					break;
				case 82:
					key = 71;
					break;
				case 83:
					key = 233;
					break;
				case 84:
					key = 152;
					break;
				case 85:
					key = 78;
					break;
				case 86:
					key = 201;
					break;
				case 87:
					key = 98;
					break;
				case 88:
					key = 11;
					break;
				case 89:
					key = 18;
					break;
				case 90:
					key = 37;
					break;
				case 91:
					key = 83;
					break;
				case 92:
					key = 250;
					break;
				case 93:
					key = 93;
					break;
				case 94:
					key = 38;
					break;
				case 95:
					key = 22;
					break;
				case 96:
					key = 104;
					break;
				case 97:
					key = 140;
					break;
				case 98:
					key = 117;
					break;
				case 99:
					key = 242;
					break;
				case 100:
					key = 246;
					break;
				case 101:
					key = 69;
					break;
				case 102:
					key = 237;
					break;
				case 103:
					key = 94;
					break;
				case 104:
					key = 115;
					break;
				case 105:
					key = 57;
					break;
				case 106:
					key = 32;
					break;
				case 107:
					key = 90;
					break;
				case 108:
					key = 230;
					break;
				case 109:
					key = 31;
					break;
				case 110:
					key = 211;
					break;
				case 111:
					key = 193;
					break;
				case 112:
					key = 111;
					break;
				case 113:
					key = 139;
					break;
				case 114:
					key = 55;
					break;
				case 115:
					key = 114;
					break;
				case 116:
					key = 216;
					break;
				case 117:
					key = 210;
					break;
				case 118:
					key = 76;
					break;
				case 119:
					key = 183;
					break;
				case 120:
					key = 126;
					break;
				case 121:
					key = 1;
					break;
				case 122:
					key = 24;
					break;
				case 123:
					key = 178;
					break;
				case 124:
					key = 228;
					break;
				case 125:
					key = 0;
					break;
				case 126:
					key = 197;
					break;
				case 127:
					key = 179;
					break;
				case 128:
					key = 46;
					break;
				case 129:
					key = 218;
					break;
				case 130:
					key = 8;
					break;
				case 131:
					key = 135;
					break;
				case 132:
					key = 16;
					break;
				case 133:
					key = 187;
					break;
				case 134:
					key = 194;
					break;
				case 135:
					key = 252;
					break;
				case 136:
					key = 28;
					break;
				case 137:
					key = 51;
					break;
				case 138:
					key = 196;
					break;
				case 139:
					key = 239;
					break;
				case 140:
					key = 173;
					break;
				case 141:
					key = 110;
					break;
				case 142:
					key = 87;
					break;
				case 143:
					key = 248;
					break;
				case 144:
					key = 225;
					break;
				case 145:
					key = 132;
					break;
				case 146:
					key = 147;
					break;
				case 147:
					key = 220;
					break;
				case 148:
					key = 128;
					break;
				case 149:
					key = 105;
					break;
				case 150:
					key = 157;
					break;
				case 151:
					key = 122;
					break;
				case 152:
					key = 238;
					break;
				case 153:
					key = 23;
					break;
				case 154:
					key = 124;
					break;
				case 155:
					key = 77;
					break;
				case 156:
					key = 79;
					break;
				case 157:
					key = 7;
					break;
				case 158:
					key = 103;
					break;
				case 159:
					key = 254;
					break;
				case 160:
					key = 2;
					break;
				case 161:
					key = 62;
					break;
				case 162:
					key = 30;
					break;
				case 163:
					key = 60;
					break;
				case 164:
					key = 52;
					break;
				case 165:
					key = 213;
					break;
				case 166:
					key = 164;
					break;
				case 167:
					key = 255;
					break;
				case 168:
					key = 208;
					break;
				case 169:
					key = 192;
					break;
				case 170:
					key = 3;
					break;
				case 171:
					key = 58;
					break;
				case 172:
					key = 143;
					break;
				case 173:
					key = 54;
					break;
				case 174:
					key = 15;
					break;
				case 175:
					key = 27;
					break;
				case 176:
					key = 167;
					break;
				case 177:
					key = 10;
					break;
				case 178:
					key = 162;
					break;
				case 179:
					key = 205;
					break;
				case 180:
					key = 125;
					break;
				case 181:
					key = 74;
					break;
				case 182:
					key = 176;
					break;
				case 183:
					key = 217;
					break;
				case 184:
					key = 92;
					break;
				case 185:
					key = 29;
					break;
				case 186:
					key = 144;
					break;
				case 187:
					key = 234;
					break;
				case 188:
					key = 154;
					break;
				case 189:
					key = 244;
					break;
				case 190:
					key = 223;
					break;
				case 191:
					key = 209;
					break;
				case 192:
					key = 91;
					break;
				case 193:
					key = 247;
					break;
				case 194:
					key = 151;
					break;
				case 195:
					key = 149;
					break;
				case 196:
					key = 43;
					break;
				case 197:
					key = 119;
					break;
				case 198:
					key = 127;
					break;
				case 199:
					key = 181;
					break;
				case 200:
					key = 168;
					break;
				case 201:
					key = 86;
					break;
				case 202:
					key = 131;
					break;
				case 203:
					key = 70;
					break;
				case 204:
					key = 116;
					break;
				case 205:
					key = 97;
					break;
				case 206:
					key = 40;
					break;
				case 207:
					key = 6;
					break;
				case 208:
					key = 148;
					break;
				case 209:
					key = 195;
					break;
				case 210:
					key = 224;
					break;
				case 211:
					key = 184;
					break;
				case 212:
					key = 165;
					break;
				case 213:
					key = 73;
					break;
				case 214:
					key = 172;
					break;
				case 215:
					key = 108;
					break;
				case 216:
					key = 75;
					break;
				case 217:
					key = 84;
					break;
				case 218:
					key = 95;
					break;
				case 219:
					key = 191;
					break;
				case 220:
					key = 123;
					break;
				case 221:
					key = 63;
					break;
				case 222:
					key = 169;
					break;
				case 223:
					key = 251;
					break;
				case 224:
					key = 186;
					break;
				case 225:
					key = 214;
					break;
				case 226:
					key = 170;
					break;
				case 227:
					key = 21;
					break;
				case 228:
					key = 89;
					break;
				case 229:
					key = 48;
					break;
				case 230:
					key = 229;
					break;
				case 231:
					key = 236;
					break;
				case 232:
					key = 9;
					break;
				case 233:
					key = 88;
					break;
				case 234:
					key = 136;
					break;
				case 235:
					key = 180;
					break;
				case 236:
					key = 177;
					break;
				case 237:
					key = 35;
					break;
				case 238:
					key = 171;
					break;
				case 239:
					key = 185;
					break;
				case 240:
					key = 19;
					break;
				case 241:
					key = 64;
					break;
				case 242:
					key = 130;
					break;
				case 243:
					key = 96;
					break;
				case 244:
					key = 102;
					break;
				case 245:
					key = 113;
					break;
				case 246:
					key = 106;
					break;
				case 247:
					key = 118;
					break;
				case 248:
					key = 163;
					break;
				case 249:
					key = 141;
					break;
				case 250:
					key = 34;
					break;
				case 251:
					key = 146;
					break;
				case 252:
					key = 253;
					break;
				case 253:
					key = 47;
					break;
				case 254:
					key = 153;
					break;
				case 255:
					key = 150;
					break;
			}
			// The second key supplies two starting values, each reduced by the table value and
			// wrapped into 0 to 255. For example, 8789 is 0x2255, and with a table value of 53 the
			// odd-position value becomes 34 - 53 + 256 = 237 and the even-position value becomes
			// 85 - 53 = 32. key1 can be overwritten because the slot is already in fieldKey.
			key1 = ((key2 & 0xffff) >>> 8) - key;
			if (key1 < 0)
				key1 += 256;
			key2 = (key2 & 0xff) - key;
			if (key2 < 0)
				key2 += 256;
			// key is reused as the position counter, starting from the first character.
			key = 0;
			for (; key < chars.length; key++)
				if (key % 2 == 0)
				{
					// Even positions are XORed with the even value. The next value is that value
					// rotated left by 5 bits within a byte, XORed with the character just
					// produced. For example, 32 becomes 4 XOR that character, so each step depends
					// on the previous output and positions must be processed in order.
					chars[key] = (char) (chars[key] ^ key2);
					int val2 = (key2 << 5) | (key2 >>> 3);
					key2 = (char) ((val2 ^ (int) chars[key]) & 0xff);
				}
				else
				{
					// Odd positions follow the same rule with their own running value, so the two
					// halves of the string evolve independently.
					chars[key] = (char) (chars[key] ^ key1);
					int val2 = (key1 << 5) | (key1 >>> 3);
					key1 = (char) ((val2 ^ (int) chars[key]) & 0xff);
				}
			// Interning makes every decode of this slot, and any equal string literal, share one
			// instance, and the cache keeps that reference.
			decodedStrings[fieldKey] = new String(chars).intern();
		}
		return decodedStrings[fieldKey];
	}
}
