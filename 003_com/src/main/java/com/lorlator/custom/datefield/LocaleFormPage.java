package com.lorlator.custom.datefield;

import com.lorlator.appl.user.Gender2;
import com.lorlator.appl.user.User3;
import com.lorlator.logic.profile.fields.FieldPolicy;
import com.lorlator.util.BundleHelper;
import com.lorlator.util.CountryLists;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.HtmlFactory;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.fields.CellPair;
import com.lorlator.view.fields.SelectField;
import com.lorlator.view.fields.SizedInputField;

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
 * Form page that builds a user profile/registration form into the page buffer; the same page
 * serves both new users and existing users, switched by the newUser flag.
 */
public final class LocaleFormPage extends BasePage2 {
	private static final String[] decodeTable;
	private final User3 user;
	private final String notes;
	private final FieldPolicy layout;
	private final boolean newUser;
	private final ResourceBundle messages;

	/**
	 * All arguments are stored as given; layout decides which optional fields appear and messages
	 * supplies every visible label.
	 */
	public LocaleFormPage(final FieldPolicy layout, final User3 user, final String notes, final boolean newUser,
			final ResourceBundle messages) {
		this.user = user;
		this.notes = notes;
		this.layout = layout;
		this.newUser = newUser;
		this.messages = messages;
	}

	@Override
	public final void writeStyle(final ViewContext context) {
		// The style string embeds the layout's document root between two fixed parts, so the
		// emitted stylesheet reference follows the deployed root.
		getPage().setStyle(decode(-2674, 8789) + context.getLayout().getDocumentRoot() + decode(-2699, 3905));
	}

	@Override
	public final void writeScripts(final ViewContext context) {
	}

	@Override
	public final void writeContent(final ViewContext context) {
		final StringBuilder h = context.getPageBuffer();
		final String formUrl = context.getBaseUrl();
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
		// The feature flag is read once here and reused below, so both branches of the message
		// logic see the same value during one render.
		final boolean isNew = FeatureFlags.isEnabled();
		HtmlBuffer.endBlock(h);
		// The form action is the base URL of the current request, so the page posts back to
		// itself.
		h.append(decode(-2723, 21301));
		h.append(formUrl);
		h.append(decode(-2782, -25403));
		h.append(HtmlFactory.hiddenInput(decode(-2577, 17524), decode(-2652, -12990)));
		// Only new users get the hidden marker and a hidden user id; existing users edit the id in
		// a visible field further down.
		if (newUser) {
			h.append(HtmlFactory.hiddenInput(decode(-2605, 20270), "Y"));
			h.append(HtmlFactory
					.hiddenInput(decode(-2572, -14332), StringUtils.defaultString(user.getUserId())).setMaxlength(15));
		}
		h.append(decode(-2813, -16097));
		h.append(decode(-2763, 2224));
		h.append(decode(-2773, 19530));
		// The submit label key differs for new and existing users; the resolved text is appended
		// between fixed markup.
		String submitLabel = context.getResourceString(
				newUser ? decode(-3069, 5796) : decode(-2789, -27128));
		h.append(decode(-3039, 24541)).append(submitLabel).append(decode(-2594, -16434));
		h.append(decode(-3006, -31356));
		h.append(decode(-2753, -11921));
		h.append(decode(-2763, 2224));
		h.append(decode(-2773, 19530));
		// Existing users always see the first message; the second one is shown to them only when
		// the flag is off, and always to new users.
		if (!newUser) {
			h.append(messages.getString(decode(-2994, 1016)));
			if (!isNew) {
				// Registration with the view context happens only on the existing-user path with
				// the flag off, just before the second message.
				ViewContext.register(decode(-2575, 9723));
				h.append(messages.getString(decode(-2567, 32141)));
			}
		} else {
			h.append(messages.getString(decode(-2567, 32141)));
		}
		h.append(decode(-2961, -29968));
		h.append(decode(-2753, -11921));
		// The notes row is written only when notes is non-null; an empty string still produces an
		// empty row.
		if (notes != null) {
			h.append(decode(-2763, 2224));
			h.append(decode(-2597, -21412));
			h.append(decode(-2576, -8777));
			// Notes are appended as-is, without escaping.
			h.append(notes);
			h.append(decode(-2791, 12663));
			h.append(decode(-3006, -31356));
			h.append(decode(-2753, -11921));
		}
		h.append(decode(-2833, -8798));
		h.append(decode(-2951, 13990))
				.append(messages.getString(decode(-2758, 16990))).append(decode(-2818, -22816));
		// The locale selector is rendered only for existing users, using the bundle's locale.
		if (!newUser) {
			h.append(createLocaleSelect(messages.getLocale()));
		}
		h.append(decode(-2894, 680));
		h.append(decode(-2728, -30668))
				.append(messages.getString(decode(-2580, 25045))).append(decode(-2894, 680));
		CellPair codeField = HtmlFactory.labeledInput(decode(-2963, -224), "",
				messages.getString(decode(-2579, 19440)));
		h.append(decode(-2763, 2224)).append(decode(-2697, 2905))
				.append(codeField.label()).append(decode(-3006, -31356))
				.append(decode(-3022, -3385));
		// Same 15 character limit as the user id fields.
		h.append(codeField.input().setMaxlength(15));
		h.append(decode(-2848, 4417));
		// Id and date range fields exist only for existing users.
		if (!newUser) {
			h.append(decode(-2849, -19819));
			h.append(decode(-2591, -12823))
					.append(messages.getString(decode(-2798, -20906))).append(decode(-2795, -1622))
					.append(decode(-2670, 5276));
			CellPair userIdField = HtmlFactory.labeledInput(decode(-2572, -14332),
					StringUtils.defaultString(user.getUserId().equalsIgnoreCase(decode(-2561, -21874))
							? "" : user.getUserId()),
					messages.getString(decode(-2704, 1133)));
			h.append(decode(-2763, 2224)).append(decode(-2697, 2905))
					.append(userIdField.label()).append(decode(-3006, -31356))
					.append(decode(-3022, -3385));
			Input ui = userIdField.input().setMaxlength(15);
			// The blur handler runs client-side script when the user leaves the id field.
			ui.setOnBlur(decode(-2856, 24810));
			h.append(ui);
			h.append(decode(-2625, 21509));
			h.append(decode(-2849, -19819));
			h.append(decode(-2591, -12823))
					.append(messages.getString(decode(-2899, 4647))).append(decode(-2795, -1622))
					.append(decode(-2670, 5276));
			SizedInputField fromField = HtmlFactory.labeledSizedInput(decode(-3061, 19124), "",
					messages.getString(decode(-3036, 4772)));
			h.append(decode(-2849, -19819)).append(decode(-2700, 18041))
					.append(fromField.label()).append(decode(-2886, 26900))
					.append(decode(-2990, 32211));
			// From and to date inputs are both sized to 8 characters.
			h.append(fromField.input().setSize(8));
			h.append(decode(-2894, 680));
			SizedInputField toField = HtmlFactory.labeledSizedInput(decode(-2801, -10073), "",
					messages.getString(decode(-3019, 28086)));
			h.append(decode(-2849, -19819));
			h.append(decode(-2658, 15672)).append(toField.label())
					.append(decode(-2886, 26900)).append(decode(-2832, -26554));
			h.append(toField.input().setSize(8));
			h.append(decode(-2886, 26900)).append(decode(-2727, -2517));
		}
		h.append(decode(-2763, 2224));
		// First and last name are always required; display width is 30 and the length limit is 50.
		appendFieldRow(h, messages.getString(decode(-2875, -25295)), true,
				user.getFirstName(), decode(-3021, 31571), 30, 50);
		h.append(decode(-2844, 21765));
		appendFieldRow(h, messages.getString(decode(-2766, -16957)), true, user.getLastName(),
				decode(-2707, 15723), 30, 50);
		h.append(decode(-2670, 5276));
		h.append(decode(-2763, 2224));
		// Email is shown and required only as the layout says; its length limit is 85 rather than
		// 50.
		if (layout.showsEmail()) {
			appendFieldRow(h, messages.getString(decode(-2788, -5533)),
					layout.requiresEmail(), user.getEmail(), decode(-2935, -21603), 30, 85);
		}
		h.append(decode(-2670, 5276));
		h.append(decode(-2566, 25393));
		// Demographics write into the same page buffer, so they must come here, after the name and
		// email rows and before the action button.
		writeDemographics(context);
		// The return value is discarded; the same key is decoded again for the button label below.
		decode(-2851, -19341);
		h.append(decode(-2855, -15932));
		h.append(decode(-2618, -908));
		Input actionButton = HtmlFactory.buttonInput(decode(-2687, -16589), messages.getString(decode(-2851, -19341)));
		// The button is a plain button with a click handler, so submission is driven by script
		// rather than a submit input.
		actionButton.setOnClick(decode(-2622, -6755));
		h.append(actionButton);
		h.append(decode(-2894, 680));
		h.append(decode(-2887, -3166));
		h.append(decode(-3065, -13869));
		h.append(decode(-2777, 15644));
		h.append(decode(-2953, -27274));
		HtmlBuffer.beginBlock(h);
		h.append(decode(-2638, 765));
		HtmlBuffer.endBlock(h);
	}

	/**
	 * Appends demographic fields to the page buffer; nothing at all is written when the user has
	 * no profile.
	 */
	private final void writeDemographics(final ViewContext context) {
		if (user.getProfile() == null) {
			return;
		}
		final StringBuilder h = context.getPageBuffer();
		// The section heading appears when at least one of these fields is enabled; gender and
		// birth year do not count toward it.
		if (layout.showsCountry() || layout.showsEmployeeCount() || layout.showsLocationCount()
				|| layout.showsIndustry() || layout.showsGroup() || layout.showsPreScore()
				|| layout.showsEnvironmentScore() || layout.showsCompanyDetails()) {
			h.append(decode(-2947, 31609)).append(messages.getString(decode(-3060, -26344)))
					.append(decode(-2925, 389));
		}
		h.append(decode(-2763, 2224));
		if (layout.showsGender()) {
			List<Option> genderList = new ArrayList<Option>();
			// The first option has an empty value, so leaving gender unset submits an empty
			// string.
			genderList.add(new Option().setValue("").addElement(decode(-2884, -3405)));
			// Selection compares gender constants by reference; a null gender selects neither M
			// nor F, so the empty option applies.
			genderList.add(new Option().setValue("M").setSelected(Gender2.MALE == user.getGender())
					.addElement(decode(-2571, 9357)));
			genderList.add(new Option().setValue("F").setSelected(Gender2.FEMALE == user.getGender())
					.addElement(decode(-2653, 15616)));
			SelectField gender = new SelectField(decode(-2726, 10697),
					messages.getString(decode(-2783, 7771)), decode(-2726, 10697), genderList,
					context.getLocale());
			h.append(decode(-3022, -3385));
			if (layout.requiresGender()) {
				h.append("*");
			}
			h.append(gender.label()).append(decode(-3006, -31356));
			h.append(decode(-3022, -3385));
			h.append(gender.select());
			h.append(decode(-2839, -22759));
		}
		if (layout.showsBirthYear()) {
			Instant birthDate = user.getBirthDate();
			// A missing birth date is passed on as year 0, which the year list gets as the current
			// value.
			int birthdateYear = birthDate == null ? 0 : new LocalDate(birthDate).getYear();
			h.append(decode(-2637, 23979));
			// A leading asterisk marks the field as required; the same marker is used for gender,
			// group and industry.
			if (layout.requiresBirthYear()) {
				h.append("*");
			}
			SelectField yearField = createYearList(messages.getString(decode(-2657, 6479)),
					birthdateYear, context.getLocale());
			h.append(yearField.label()).append(decode(-3006, -31356));
			h.append(decode(-3022, -3385));
			h.append(yearField.select());
			h.append(decode(-2839, -22759));
		}
		h.append(decode(-2763, 2224));
		if (layout.showsGroup()) {
			SelectField healthgroup = createBundleSelect(messages, user.getProfile().getGroupCode(),
					messages.getString(decode(-3055, 30689)));
			h.append(decode(-2832, -26554));
			if (layout.requiresGroup()) {
				h.append("*");
			}
			h.append(healthgroup.label()).append(decode(-2827, -29184));
			h.append(healthgroup.select());
			h.append(decode(-2646, 17596));
		}
		if (layout.showsIndustry()) {
			SelectField industries = createChoiceSelect(
					messages.getString(decode(-2596, -22628)), user.getProfile().getIndustryCode(),
					decode(-2624, -5786), context.getLocale());
			h.append(decode(-3002, -19865));
			if (layout.requiresIndustry()) {
				h.append("*");
			}
			h.append(industries.label()).append(decode(-2827, -29184));
			h.append(industries.select());
			h.append(decode(-2928, -2889));
		}
		// Country, employee count, location count and both score selects are written whatever the
		// layout's show flags say; those flags only affect the heading above.
		h.append(decode(-2938, 19419));
		SelectField countryField = createEmptySelect(messages.getString(decode(-2892, 14433)),
				context.getLocale());
		h.append(decode(-2757, 22734)).append(countryField.label());
		h.append(decode(-2850, 4406));
		h.append(countryField.select());
		h.append(decode(-2894, 680));
		List<Option> numEmployeesList = new ArrayList<Option>();
		// Each of these lists starts with a preselected placeholder option that shares one value,
		// so an untouched select submits that value.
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
		h.append(decode(-2931, 22849)).append(numEmployeesField.label());
		h.append(decode(-2643, -6663));
		h.append(numEmployeesField.select());
		h.append(decode(-2894, 680));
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
		h.append(decode(-2931, 22849)).append(numLocationsField.label());
		h.append(decode(-2643, -6663));
		h.append(numLocationsField.select());
		h.append(decode(-2894, 680));
		List<Option> preScoreList = new ArrayList<Option>();
		preScoreList.add(new Option().setValue(decode(-2671, 6549))
				.setSelected(true).addElement(decode(-2884, -3405)));
		preScoreList.add(new Option().setValue("0")
				.addElement("0"));
		// Score option values are not a simple sequence; some values and labels come from decoded
		// strings, so submitted values must be read as given here.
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
		h.append(decode(-2931, 22849)).append(preScoreField.label());
		h.append(decode(-2643, -6663));
		h.append(preScoreField.select());
		h.append(decode(-2894, 680));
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
		h.append(decode(-2911, 14935)).append(envScoreField.label());
		h.append(decode(-2643, -6663));
		h.append(envScoreField.select());
		h.append(decode(-2894, 680));
	}

	/**
	 * Builds a country select for the given locale and disables it, so it shows the list but never
	 * submits a value.
	 */
	public static final Select createLocaleSelect(Locale locale) {
		Select countries = BundleHelper.toSelect(CountryLists.get(locale),
				locale);
		countries.setDisabled(true);
		return countries;
	}
}
