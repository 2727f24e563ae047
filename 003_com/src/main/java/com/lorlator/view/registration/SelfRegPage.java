/*
 * Builds the HTML body of a user registration form into the view context's shared page buffer and
 * supplies the page's title, resource bundle, script list and page type to the base page.
 * formatMainContent drives the output: it appends wrapper markup, the top banner, an empty heading
 * and then formatBody. formatBody writes the hidden inputs, the login and password block, and the
 * personal fields, then calls formatContactFields, appendDateFields and appendAddressRows. Which
 * rows appear, and which are marked required, follows paired show and require flags on the
 * AccessPolicy, while starting values come from the User. Markup fragments, message keys and
 * attribute names all come from decodeString, which reads a static table filled by the static
 * initializer.
 */
package com.lorlator.view.registration;

import com.lorlator.appl.organization.OrganizationLevelNames;
import com.lorlator.appl.user.User;
import com.lorlator.core.FlowFlags;
import com.lorlator.custom.form.script.CustomLoader;
import com.lorlator.html.HtmlHelper;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.site.policy.AccessPolicy;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.FieldDefaults;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.LocaleCache;
import com.lorlator.util.SelectOptions;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Messages;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage2;
import com.lorlator.view.PageType;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.tooltip.HelpTip;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.widget.LabeledField;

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
 * Final page class; every field is set once, in the constructor or the static initializer, so a
 * page instance renders the same form on each call for the same context.
 */
public final class SelfRegPage extends BasePage2 {
	/**
	 * Set at the very end of the static initializer, after both string tables exist, because
	 * decodeString reads those tables.
	 */
	private static final String sectionTag;
	private static final String sectionEnd;
	/**
	 * Equals the number of organization indexes, 0 to 4, that isFieldEnabled and appendAddressRows
	 * recognise; index 4 stands for organization level 8.
	 */
	private static final int ORGANIZATION_FIELD_COUNT = 5;
	/**
	 * Source of the password options, the help toggle and the per-level drop-down switches used
	 * while rendering.
	 */
	private final ContextSettings settings;
	/**
	 * Taken from settings in the constructor; each optional row checks one show flag and one
	 * require flag here.
	 */
	private final AccessPolicy policy;
	/**
	 * Per-field hint messages keyed by input name, read by localizedHint. The constructor replaces
	 * null with an empty map, so isEmpty and containsKey need no null check.
	 */
	private final Map<String, LocalizedMessage> fieldLabels;
	/**
	 * One option map per organization index, where list position j matches field j. The list size
	 * bounds the loop in appendAddressRows. Each entry's key becomes the option value and its
	 * value the visible text.
	 */
	private final List<Map<String, String>> optionGroups;
	/**
	 * Supplies prefilled values for every text field, select and date picker on the form.
	 */
	private final User user;
	/**
	 * When true, the page uses the alternate title and instruction keys, adds one extra empty
	 * input, and omits the country selector and the whole login and password block.
	 */
	private final boolean forAdmin;
	/**
	 * Passed through to the birth date and hire date pickers.
	 */
	private final String sessionToken;
	/**
	 * Used for every label lookup, as the locale source for hints and selects, and as the page's
	 * resource bundle.
	 */
	private final MessageBundle messages;
	/**
	 * Written as an input only when it is not blank.
	 */
	private final String emailAddress;
	/**
	 * Written as an input when not blank. It also clears the prefilled login when the user id
	 * matches it, ignoring case.
	 */
	private final String loginName;
	/**
	 * Filled by the static initializer with 188 entries, indexed by decodeString after it
	 * transforms the id.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazy cache parallel to encodedStrings; a null slot means that entry has not been decoded
	 * yet.
	 */
	private static final String[] decodedStrings;

	/**
	 * Requires a non-null settings, because getAccessPolicy is called on it at once. A null
	 * fieldLabels becomes an empty HashMap; the other arguments are stored as given.
	 */
	public SelfRegPage(ContextSettings settings, List<Map<String, String>> optionGroups, User user, Map<String, LocalizedMessage> fieldLabels,
			boolean forAdmin, String sessionToken, MessageBundle messages, String emailAddress, String loginName) {
		super(null, null, SelfRegPage.decodeString(7385, -24801));
		this.optionGroups = optionGroups;
		this.user = user;
		this.fieldLabels = fieldLabels == null ? new HashMap<>() : fieldLabels;
		this.settings = settings;
		this.policy = settings.getAccessPolicy();
		this.forAdmin = forAdmin;
		this.sessionToken = sessionToken;
		this.messages = messages;
		this.emailAddress = emailAddress;
		this.loginName = loginName;
	}

	@Override
	protected void initWidgets(JQuery query, ViewContext context) {
		// Turns on the message bar, validation, date picker and tooltip client widgets for this
		// page, then lets the base class add its own.
		query.ui().messageBar(context).validation(context).datePicker().justAnotherTooltip();
		super.initWidgets(query, context);
	}

	@Override
	public final void formatMainContent(ViewContext context) {
		// Every formatter below appends to this same StringBuilder, so the order of the calls is
		// the order of the emitted HTML.
		StringBuilder buffer = context.getPageBuffer();
		buffer.append(SelfRegPage.decodeString(7382, -16626));
		this.formatTopBanner(context);
		this.formatHeading(context);
		buffer.append(SelfRegPage.decodeString(7256, 32504));
		this.formatBody(context);
		buffer.append(SelfRegPage.decodeString(7401, -25884));
	}

	@Override
	protected final void formatTopBanner(ViewContext context) {
		// The level is read once per call and only matters in embedded mode.
		int mode = FlowFlags.getLevel();
		// In embedded mode an identified wrapper div with two classed child divs is written first.
		// The method returns after it unless the level is 0, in which case it falls through to the
		// plain banner div as well.
		if (context.getContextManager().getConfigContext().getFeatures().isEmbedded()) {
			Div mainDivs = new Div();
			mainDivs.setID(SelfRegPage.decodeString(7306, 28872));
			mainDivs.addElement(new Div().setClass(SelfRegPage.decodeString(7419, 24831)));
			mainDivs.addElement(new Div().setClass(SelfRegPage.decodeString(7337, -18212)));
			context.getPageBuffer().append(mainDivs);
			if (mode != 0) {
				return;
			}
		}
		// Reached when the feature is not embedded, or when it is embedded and the level is 0; it
		// writes one empty div carrying a class.
		context.getPageBuffer().append(new Div().setClass(SelfRegPage.decodeString(7379, -7650)));
	}

	@Override
	public void appendJavaScriptFileNames(List<String> fileNames) {
		// The page's own script name is added before the base class appends its list, so it comes
		// earlier in fileNames.
		fileNames.add(SelfRegPage.decodeString(7252, 2612));
		super.appendJavaScriptFileNames(fileNames);
	}

	@Override
	protected ResourceBundle getResourceBundle(ViewContext context) {
		// Makes base-class lookups use the same bundle and locale as the form labels.
		return this.messages;
	}

	/**
	 * Writes nothing; formatBody emits its own H2 built from the same title key that getTitle
	 * uses.
	 */
	@Override
	protected final void formatHeading(ViewContext context) {
	}

	@Override
	protected String getTitle(ViewContext context) {
		// Chooses one of two title keys by forAdmin; formatBody repeats this exact choice for the
		// visible heading.
		return this.messages.getString(this.forAdmin ? SelfRegPage.decodeString(7274, 22052) : SelfRegPage.decodeString(7370, -24226));
	}

	@Override
	protected final void formatBody(ViewContext context) {
		// The level is copied into flag, which later decides whether the password length sentence
		// follows the help icon.
		int mode = FlowFlags.getLevel();
		StringBuilder buffer = context.getPageBuffer();
		int flag = mode;
		String baseUrl = context.getBaseUrl();
		// Used below to hide the country selector in embedded mode; formatBody later passes it to
		// appendAddressRows.
		ContextSettings configurationContext = context.getContextManager().getConfigContext();
		String pageTitle = this.messages.getString(this.forAdmin ? SelfRegPage.decodeString(7274, 22052) : SelfRegPage.decodeString(7370, -24226));
		buffer.append(new H2(pageTitle));
		buffer.append(SelfRegPage.decodeString(7321, 25528));
		// The context's base URL is placed between two fixed markup fragments.
		buffer.append(baseUrl);
		buffer.append(SelfRegPage.decodeString(7391, 28922));
		// Two inputs with fixed names and fixed values are written first, before any optional
		// ones.
		buffer.append(FormFields.createInput(SelfRegPage.decodeString(7311, 20834), SelfRegPage.decodeString(7377, 24542)));
		buffer.append(FormFields.createInput(SelfRegPage.decodeString(7312, 10113), SelfRegPage.decodeString(7313, 7272)));
		// A blank login name or email address adds no input, so the submitted form lacks that
		// parameter entirely.
		if (!Validate.isBlank(this.loginName)) {
			buffer.append(FormFields.createInput(SelfRegPage.decodeString(7415, 32737), this.loginName));
		}
		if (!Validate.isBlank(this.emailAddress)) {
			buffer.append(FormFields.createInput(SelfRegPage.decodeString(7381, 25481), this.emailAddress));
		}
		// Only the admin variant gets this extra input, and its value is empty.
		if (this.forAdmin) {
			buffer.append(FormFields.createInput(SelfRegPage.decodeString(7307, 25042), ""));
		}
		// The user id is capped at 15 characters in the browser; a null id becomes an empty value
		// through defaultString.
		buffer.append(FormFields.createInput(SelfRegPage.decodeString(7347, -20398), StringUtils.defaultString(this.user.getUserId())).setMaxlength(15));
		// The note row appears only when at least one field hint is configured, so pages without
		// hints skip it.
		if (!this.fieldLabels.isEmpty()) {
			buffer.append(SelfRegPage.decodeString(7421, -4846));
			buffer.append(SelfRegPage.decodeString(7405, 11985));
			buffer.append(SelfRegPage.decodeString(7305, 9311));
			buffer.append(this.messages.getString(SelfRegPage.decodeString(7302, 24459)));
			buffer.append(SelfRegPage.decodeString(7410, -17253));
			buffer.append(SelfRegPage.decodeString(7248, -21623));
			buffer.append(SelfRegPage.decodeString(7260, 28450));
		}
		buffer.append(SelfRegPage.decodeString(7372, 3710));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		buffer.append(SelfRegPage.decodeString(7409, 18224));
		// The instruction text uses a separate key for the admin and self-service variants.
		buffer.append(this.messages.getString(this.forAdmin ? SelfRegPage.decodeString(7408, 7586) : SelfRegPage.decodeString(7294, 22612)));
		buffer.append(new BR());
		buffer.append(SelfRegPage.decodeString(7248, -21623));
		buffer.append(SelfRegPage.decodeString(7260, 28450));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		buffer.append(SelfRegPage.decodeString(7407, -12635)).append(this.messages.getString(SelfRegPage.decodeString(7250, 26453)))
				.append(SelfRegPage.decodeString(7387, -17427));
		// The country selector is shown only for self-service pages outside embedded mode. Its
		// options come from the locale list loaded for the bundle's locale.
		if (!(this.forAdmin || configurationContext.getFeatures().isEmbedded())) {
			buffer.append(SelfRegPage.decodeString(7322, 24725));
			Select countrySelect = ContextBundleUtil.createSelect(LocaleCache.toOptions(BundleLoader.load(this.messages.getLocale())), SelfRegPage.decodeString(7313, 7272),
					SelfRegPage.decodeString(7420, 7223));
			countrySelect.setClass(SelfRegPage.decodeString(7247, 9603));
			buffer.append(countrySelect);
			buffer.append(SelfRegPage.decodeString(7304, 1468));
		}
		buffer.append(SelfRegPage.decodeString(7267, -24939)).append(SelfRegPage.decodeString(7341, -5095)).append(SelfRegPage.decodeString(7376, -17595))
				.append(this.messages.getString(SelfRegPage.decodeString(7365, 28772))).append(SelfRegPage.decodeString(7304, 1468));
		// The login, password and confirmation inputs exist only when forAdmin is false.
		if (!this.forAdmin) {
			// The prefilled login is blanked when the user id equals the policy's default user id
			// exactly, equals this.loginName ignoring case, or equals a fixed string ignoring
			// case. For example, with user id "ABC" and loginName "abc" the field starts empty.
			String loginName = StringUtils.defaultString(this.user.getUserId());
			if (loginName.equals(this.settings.getAccessPolicy().getDefaultUserId()) || loginName.equalsIgnoreCase(this.loginName)
					|| loginName.equalsIgnoreCase(SelfRegPage.decodeString(7324, 15376))) {
				loginName = "";
			}
			// The arguments are name, value, maxLength 85, size 30 and label, in the same order
			// that appendFieldRow uses.
			CellPair loginField = FormFields.createTextField(SelfRegPage.decodeString(7423, 23596), loginName, 85, 30,
					this.messages.getString(SelfRegPage.decodeString(7235, -14043)));
			buffer.append(SelfRegPage.decodeString(7421, -4846)).append(SelfRegPage.decodeString(7244, 8777)).append(loginField.getLabel())
					.append(SelfRegPage.decodeString(7248, -21623)).append(SelfRegPage.decodeString(7404, 17356));
			// Worked values: a customized feature set gives 9, anything else gives 1. The result
			// is attached to the login input as an attribute.
			int lengthLimit = context.getContextManager().getConfigContext().getFeatures().isCustomized() ? 9 : 1;
			Input loginInput = loginField.getInput();
			loginInput.setID(SelfRegPage.decodeString(7423, 23596));
			loginInput.setOnBlur(SelfRegPage.decodeString(7338, 32409));
			loginInput.setAlt(this.messages.getString(SelfRegPage.decodeString(7390, -2480)));
			loginInput.addAttribute(SelfRegPage.decodeString(7354, 2821), lengthLimit);
			loginInput.setClass(SelfRegPage.decodeString(7333, -3969));
			buffer.append(loginInput);
			// The hint is looked up by the same name string used for the input id, so a
			// fieldLabels key must match the input name to appear here.
			buffer.append(this.localizedHint(this.messages.getLocale(), SelfRegPage.decodeString(7423, 23596)));
			buffer.append(SelfRegPage.decodeString(7248, -21623));
			buffer.append(SelfRegPage.decodeString(7288, -30582));
			// With password help enabled, the note holds a help message and the help icon, and
			// adds the length sentence only when flag is 0. With help disabled it holds just the
			// length sentence. The password length fills the sentence's first MessageFormat
			// argument.
			StringBuilder requiredNote = new StringBuilder(SelfRegPage.decodeString(7340, -7492));
			if (this.settings.getPasswordHelpOption().isEnabled()) {
				requiredNote.append(this.messages.getString(SelfRegPage.decodeString(7300, 17793)));
				requiredNote.append(this.createHelpDialog().generate());
				if (flag == 0) {
					requiredNote.append(MessageFormat.format(this.messages.getString(SelfRegPage.decodeString(7238, 27872)), this.settings.getPasswordLength()));
				}
			} else {
				requiredNote.append(MessageFormat.format(this.messages.getString(SelfRegPage.decodeString(7238, 27872)), this.settings.getPasswordLength()));
			}
			// The password field starts empty and takes its label from the bundle.
			LabeledField passwordField = HtmlUtil.labeledField(SelfRegPage.decodeString(7264, -7200), "",
					this.messages.getString(SelfRegPage.decodeString(7378, 5574)));
			buffer.append(SelfRegPage.decodeString(7399, 32065)).append(SelfRegPage.decodeString(7380, 10569)).append(passwordField.getLabel())
					.append(SelfRegPage.decodeString(7387, -17427)).append(SelfRegPage.decodeString(7283, 24524));
			Input passwordInput = passwordField.getInput();
			passwordInput.setClass(SelfRegPage.decodeString(7333, -3969));
			passwordInput.setOnKeyUp(SelfRegPage.decodeString(7236, 8740));
			// The configured password length is attached as the same attribute name that carries
			// lengthLimit on the login input.
			passwordInput.addAttribute(SelfRegPage.decodeString(7354, 2821), this.settings.getPasswordLength());
			// With help enabled, the input also carries a fixed attribute pair plus the lower and
			// upper bound option values as integers.
			if (this.settings.getPasswordHelpOption().isEnabled()) {
				passwordInput.addAttribute(SelfRegPage.decodeString(7292, 15652), SelfRegPage.decodeString(7345, 8222));
				passwordInput.addAttribute(SelfRegPage.decodeString(7261, 315), this.settings.getLowerBoundOption().getIntValue());
				passwordInput.addAttribute(SelfRegPage.decodeString(7296, 29720), this.settings.getUpperBoundOption().getIntValue());
			}
			// The visible size is 30 and at most 85 characters are accepted, the same limits as
			// the login field.
			passwordInput.setMaxlength(85).setSize(30).setAlt(this.messages.getString(SelfRegPage.decodeString(7389, 18864)))
					.setID(SelfRegPage.decodeString(7264, -7200));
			buffer.append(passwordInput);
			buffer.append(this.localizedHint(this.messages.getLocale(), SelfRegPage.decodeString(7264, -7200)));
			buffer.append(SelfRegPage.decodeString(7387, -17427));
			buffer.append(SelfRegPage.spacerCell());
			// The confirmation input gets the same class, key-up handler, length attribute and
			// optional bound attributes as the password input, so both carry identical
			// constraints.
			LabeledField confirmField = HtmlUtil.labeledField(SelfRegPage.decodeString(7335, 15812), "",
					this.messages.getString(SelfRegPage.decodeString(7310, -785)));
			buffer.append(SelfRegPage.decodeString(7314, 9206)).append(confirmField.getLabel()).append(SelfRegPage.decodeString(7387, -17427))
					.append(SelfRegPage.decodeString(7278, -25412));
			Input confirmInput = confirmField.getInput();
			confirmInput.setClass(SelfRegPage.decodeString(7333, -3969));
			confirmInput.setOnKeyUp(SelfRegPage.decodeString(7236, 8740));
			confirmInput.addAttribute(SelfRegPage.decodeString(7354, 2821), this.settings.getPasswordLength());
			if (this.settings.getPasswordHelpOption().isEnabled()) {
				confirmInput.addAttribute(SelfRegPage.decodeString(7292, 15652), SelfRegPage.decodeString(7345, 8222));
				confirmInput.addAttribute(SelfRegPage.decodeString(7261, 315), this.settings.getLowerBoundOption().getIntValue());
				confirmInput.addAttribute(SelfRegPage.decodeString(7296, 29720), this.settings.getUpperBoundOption().getIntValue());
			}
			confirmInput.setMaxlength(85).setSize(30).setAlt(this.messages.getString(SelfRegPage.decodeString(7310, -785)))
					.setID(SelfRegPage.decodeString(7335, 15812));
			buffer.append(confirmInput);
			buffer.append(SelfRegPage.decodeString(7387, -17427)).append(SelfRegPage.decodeString(7284, -27536));
			// The finished requiredNote is written twice, in two cells separated by a spacer cell.
			buffer.append(SelfRegPage.decodeString(7351, 30782)).append(requiredNote).append(SelfRegPage.decodeString(7387, -17427))
					.append(SelfRegPage.spacerCell()).append(SelfRegPage.decodeString(7319, -19692)).append(requiredNote)
					.append(SelfRegPage.decodeString(7304, 1468));
		}
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// First and last name are passed required=true unconditionally, with size 30 and maxLength
		// 50; no policy flag affects them.
		this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7349, -5381)), true, this.user.getFirstName(),
				SelfRegPage.decodeString(7255, 12499), 30, 50, this.messages.getLocale());
		buffer.append(SelfRegPage.spacerCell());
		this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7245, 4876)), true, this.user.getLastName(),
				SelfRegPage.decodeString(7373, -30064), 30, 50, this.messages.getLocale());
		buffer.append(SelfRegPage.decodeString(7288, -30582));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// Initials use size 4 and maxLength 4. The spacer cell is added only when initials are
		// shown, so it sits between initials and middle name.
		if (this.policy.showInitials()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7326, -23272)), this.policy.requireInitials(),
					this.user.getInitials(), SelfRegPage.decodeString(7298, -20727), 4, 4, this.messages.getLocale());
			buffer.append(SelfRegPage.spacerCell());
		}
		if (this.policy.showMiddleName()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7403, 23895)), this.policy.requireMiddleName(),
					this.user.getMiddleName(), SelfRegPage.decodeString(7336, 28324), 30, 50, this.messages.getLocale());
		}
		buffer.append(SelfRegPage.decodeString(7288, -30582));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// The gender row writes a label cell and then a localized select built from the bundle.
		if (this.policy.showGender()) {
			buffer.append(SelfRegPage.decodeString(7395, -17041));
			if (this.policy.requireGender()) {
				buffer.append("");
			}
			buffer.append(SelfRegPage.decodeString(7339, 1937));
			buffer.append(this.messages.getString(SelfRegPage.decodeString(7315, 12814))).append(SelfRegPage.decodeString(7272, 30403))
					.append(SelfRegPage.decodeString(7248, -21623));
			buffer.append(SelfRegPage.decodeString(7404, 17356));
			// user.getGender() must be non-null here, because toString is called on its result.
			// The required class is set only when the policy requires gender; otherwise the class
			// is empty.
			buffer.append(HtmlUtil
					.localizedSelect(this.messages, SelfRegPage.decodeString(7396, -32045), this.user.getGender().toString(), false,
							this.messages.getString(SelfRegPage.decodeString(7315, 12814)))
					.setClass(this.policy.requireGender() ? SelfRegPage.decodeString(7239, 32628) : ""));
			buffer.append(this.localizedHint(this.messages.getLocale(), SelfRegPage.decodeString(7396, -32045)));
			buffer.append(SelfRegPage.decodeString(7248, -21623));
			buffer.append(SelfRegPage.spacerCell());
		}
		// The birth date picker shows the user's birth date, converted from an Instant. A null
		// birth date is passed on as null and is not converted.
		if (this.policy.showBirthDate()) {
			buffer.append(SelfRegPage.decodeString(7395, -17041));
			if (this.policy.requireBirthDate()) {
				buffer.append("");
			}
			buffer.append(SelfRegPage.decodeString(7266, -15762));
			buffer.append(this.messages.getString(SelfRegPage.decodeString(7291, -11060))).append(SelfRegPage.decodeString(7272, 30403))
					.append(SelfRegPage.decodeString(7248, -21623));
			buffer.append(SelfRegPage.decodeString(7404, 17356));
			// The picker is given size 12, and the policy's require flag is passed as the last
			// argument, which appendDatePickerFor turns into a class on the built element.
			buffer.append(SelfRegPage.appendDatePickerFor(this.messages, SelfRegPage.decodeString(7420, 7223), SelfRegPage.decodeString(7394, -32070),
					this.sessionToken, 12, true, EKPDate.toTimestamp(this.user.getBirthDate() == null ? null : java.util.Date.from(this.user.getBirthDate())), true, context.calendarFactory(), true, false, null, null,
					null, SelfRegPage.decodeString(7367, 20175), context.timeZone(), this.policy.requireBirthDate()));
			buffer.append(this.localizedHint(this.messages.getLocale(), SelfRegPage.decodeString(7394, -32070)));
			buffer.append(SelfRegPage.decodeString(7248, -21623));
		}
		buffer.append(SelfRegPage.decodeString(7288, -30582));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// Email goes through appendTableRowDefault, so its input gets an extra base class ahead of
		// the required class; size 30, maxLength 85.
		if (this.policy.showEmail()) {
			this.appendTableRowDefault(buffer, this.messages.getString(SelfRegPage.decodeString(7362, -10951)), this.policy.requireEmail(),
					this.user.getEmail(), SelfRegPage.decodeString(7232, 16376), 30, 85, this.messages.getLocale());
			buffer.append(SelfRegPage.spacerCell());
		}
		// Phone uses size 15 and maxLength 15 and reads the user's home phone. The same show flag
		// also controls the address phone row in formatContactFields.
		if (this.policy.showPhone()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7366, 16662)), this.policy.requirePhone(),
					this.user.getHomePhone(), SelfRegPage.decodeString(7386, 19224), 15, 15, this.messages.getLocale());
		}
		buffer.append(SelfRegPage.decodeString(7288, -30582));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		if (this.policy.showJobTitle()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7254, 24191)), this.policy.requireJobTitle(),
					this.user.getJobTitle(), SelfRegPage.decodeString(7344, -11325), 30, 85, this.messages.getLocale());
		}
		buffer.append(SelfRegPage.decodeString(7288, -30582));
		// The contact rows come next, followed by the organization, manager, supervisor and hire
		// date rows, all written to the same buffer.
		this.formatContactFields(context);
		this.appendDateFields(buffer, context.calendarFactory(), context.timeZone(), this.messages.getLocale());
		// registrationFlags collects script prefixes that are later placed in front of the submit
		// button's click handler.
		StringBuilder registrationFlags = new StringBuilder();
		addressSection: {
			// With customized features, the custom form script is loaded and a prefix is added. If
			// the level is then nonzero, the labelled block is left and the organization rows are
			// skipped.
			if (context.getContextManager().getConfigContext().getFeatures().isCustomized()) {
				CustomLoader.load(context);
				registrationFlags.append(SelfRegPage.decodeString(7406, -8452));
				if (flag != 0) {
					break addressSection;
				}
			}
			// The organization level section is wrapped in fixed markup, and after it a second
			// prefix is added to the click handler.
			buffer.append(SelfRegPage.decodeString(7259, 13059));
			this.appendAddressRows(buffer, configurationContext, this.messages.getLocale());
			buffer.append(SelfRegPage.decodeString(7240, -29479));
			registrationFlags.append(SelfRegPage.decodeString(7327, -14205));
		}
		// The button label key depends on whether the policy requires approval.
		String key = this.policy.isApprovalRequired() ? SelfRegPage.decodeString(7263, -31320) : SelfRegPage.decodeString(7328, 23043);
		buffer.append(SelfRegPage.decodeString(7304, 1468));
		buffer.append(SelfRegPage.decodeString(7289, -26557));
		Input button = FormFields.button(SelfRegPage.decodeString(7276, -25156), this.messages.getString(key));
		// The click handler is the collected prefixes followed by one fixed suffix. For example, a
		// page without customized features gets just the organization prefix and the suffix.
		button.setOnClick(registrationFlags.toString() + SelfRegPage.decodeString(7413, 14517));
		button.setType(SelfRegPage.decodeString(7265, -28586));
		buffer.append(button);
		buffer.append(SelfRegPage.decodeString(7304, 1468));
		buffer.append(SelfRegPage.decodeString(7361, 9661));
		buffer.append(SelfRegPage.decodeString(7374, 15022));
		buffer.append(SelfRegPage.decodeString(7400, -7939));
	}

	/**
	 * All rows here read from user.getAddress(), so a user without an address gets no contact
	 * section at all.
	 */
	private final void formatContactFields(ViewContext context) {
		if (this.user.getAddress() == null) {
			return;
		}
		StringBuilder buffer = context.getPageBuffer();
		// The section heading is written if any of these eight flags is set.
		if (this.policy.showAddressLine1() || this.policy.showAddressLine2() || this.policy.showCity() || this.policy.showState() || this.policy.showCountry()
				|| this.policy.showPostalCode() || this.policy.showPhone() || this.policy.showFax()) {
			buffer.append(SelfRegPage.decodeString(7388, -12897)).append(SelfRegPage.decodeString(7341, -5095)).append(SelfRegPage.decodeString(7376, -17595))
					.append(this.messages.getString(SelfRegPage.decodeString(7262, -28998))).append(SelfRegPage.decodeString(7240, -29479));
		}
		if (this.policy.showAddressLine1()) {
			buffer.append(SelfRegPage.decodeString(7421, -4846));
			// Both street lines use the wide row, whose input cell spans four columns; size 30,
			// maxLength 50.
			this.appendWideTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7282, 32496)), this.policy.requireAddressLine1(),
					this.user.getAddress().getStreet1(), SelfRegPage.decodeString(7295, 21760), 30, 50, this.messages.getLocale());
			buffer.append(SelfRegPage.spacerCell());
			buffer.append(SelfRegPage.decodeString(7260, 28450));
		}
		if (this.policy.showAddressLine2()) {
			buffer.append(SelfRegPage.decodeString(7421, -4846));
			this.appendWideTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7257, -28698)), this.policy.requireAddressLine2(),
					this.user.getAddress().getStreet2(), SelfRegPage.decodeString(7346, -194), 30, 50, this.messages.getLocale());
			buffer.append(SelfRegPage.decodeString(7260, 28450));
		}
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// City and state share one row, and a spacer cell follows city only when city is shown.
		if (this.policy.showCity()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7412, -21944)), this.policy.requireCity(),
					this.user.getAddress().getCity(), SelfRegPage.decodeString(7234, -13952), 30, 50, this.messages.getLocale());
			buffer.append(SelfRegPage.spacerCell());
		}
		if (this.policy.showState()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7371, -13701)), this.policy.requireState(),
					this.user.getAddress().getState(), SelfRegPage.decodeString(7331, 1375), 30, 50, this.messages.getLocale());
		}
		buffer.append(SelfRegPage.decodeString(7260, 28450));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// The country selector is built as a SelectField whose name also serves as the select's id
		// and as the hint key. Options are built for the bundle locale with the address country
		// preselected.
		if (this.policy.showCountry()) {
			buffer.append(SelfRegPage.decodeString(7290, -25803));
			if (this.policy.requireCountry()) {
				buffer.append("");
			}
			String name = SelfRegPage.decodeString(7318, -12917);
			String label = this.messages.getString(SelfRegPage.decodeString(7243, -18578));
			String selected = this.user.getAddress().getCountry();
			SelectField countryField = new SelectField(name, label, name, SelectOptions.build(this.messages.getLocale(), selected, this.messages),
					this.messages.getLocale());
			buffer.append(countryField.getLabel()).append(SelfRegPage.decodeString(7356, 3307));
			Select select = countryField.getSelect();
			// The required class is added only when the policy requires a country; an optional
			// selector keeps SelectField's own class.
			if (this.policy.requireCountry()) {
				select.setClass(SelfRegPage.decodeString(7357, 15181));
			}
			select.setID(name);
			buffer.append(select);
			buffer.append(this.localizedHint(this.messages.getLocale(), name));
			buffer.append(SelfRegPage.decodeString(7387, -17427));
			buffer.append(SelfRegPage.spacerCell());
		}
		if (this.policy.showPostalCode()) {
			// Postal code uses size 10 and maxLength 10.
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7417, 1653)), this.policy.requirePostalCode(),
					this.user.getAddress().getPostalCode(), SelfRegPage.decodeString(7364, -28012), 10, 10, this.messages.getLocale());
		}
		buffer.append(SelfRegPage.decodeString(7260, 28450));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// Address phone, fax and alternate phone each use size 15 and maxLength 15 and read their
		// values from the address.
		if (this.policy.showPhone()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7320, 7670)), this.policy.requirePhone(),
					this.user.getAddress().getPhone(), SelfRegPage.decodeString(7249, -13193), 15, 15, this.messages.getLocale());
			buffer.append(SelfRegPage.spacerCell());
		}
		if (this.policy.showFax()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7317, -17560)), this.policy.requireFax(),
					this.user.getAddress().getFax(), SelfRegPage.decodeString(7414, -16071), 15, 15, this.messages.getLocale());
		}
		buffer.append(SelfRegPage.decodeString(7260, 28450));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		if (this.policy.showAlternatePhone()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7343, 12044)), this.policy.requireAlternatePhone(),
					this.user.getAddress().getAlternatePhone(), SelfRegPage.decodeString(7383, 22613), 15, 15, this.messages.getLocale());
		}
		buffer.append(SelfRegPage.decodeString(7260, 28450));
	}

	/**
	 * Adds an ordinary field pair with no base CSS class, so only a required field gets a class.
	 */
	private final void appendTableRow(StringBuilder buffer, String label, boolean required, String value, String name, int size, int maxLength,
			Locale locale) {
		String optionalCss = "";
		this.appendFieldRow(buffer, label, required, value, name, size, maxLength, optionalCss, locale);
	}

	/**
	 * Same as appendTableRow, but it passes a fixed base class that appendFieldRow puts before the
	 * required class; the email-type fields use it.
	 */
	private final void appendTableRowDefault(StringBuilder buffer, String label, boolean required, String value, String name, int size, int maxLength,
			Locale locale) {
		String optionalCss = SelfRegPage.decodeString(7363, 17784);
		this.appendFieldRow(buffer, label, required, value, name, size, maxLength, optionalCss, locale);
	}

	/**
	 * Writes a label cell and an input cell only; the caller writes the surrounding row markup.
	 * The input's id and alt are the field name and the label, so hints and labels line up with
	 * the id.
	 */
	private final void appendFieldRow(StringBuilder buffer, String label, boolean required, String value, String name, int size, int maxLength,
			String css, Locale locale) {
		TD labelCell = new TD().setAlign(SelfRegPage.decodeString(7392, -21087));
		if (required) {
			labelCell.addElement("");
		}
		CellPair field = FormFields.createTextField(name, value, maxLength, size, label);
		labelCell.addElement(field.getLabel());
		TD inputCell = new TD().setAlign(SelfRegPage.decodeString(7392, -21087));
		inputCell.setWidth(SelfRegPage.decodeString(7297, -17216));
		Input input = field.getInput();
		input.setID(name);
		input.setAlt(label);
		// The class is css followed by the required class when required. For example, css "" and
		// required false give an empty class, while a non-empty css and required true give both
		// joined.
		input.setClass(css + (required ? SelfRegPage.decodeString(7418, -20912) : ""));
		inputCell.addElement(input);
		inputCell.addElement(this.localizedHint(locale, name));
		buffer.append(labelCell);
		buffer.append(inputCell);
	}

	/**
	 * Differs from appendFieldRow in three ways: the label cell gets a fixed width, the input cell
	 * spans four columns, and a required input gets a class with no base-class prefix.
	 */
	private final void appendWideTableRow(StringBuilder buffer, String label, boolean required, String value, String name, int size, int maxLength,
			Locale locale) {
		TD labelCell = new TD().setAlign(SelfRegPage.decodeString(7392, -21087));
		labelCell.setWidth(SelfRegPage.decodeString(7334, 28211));
		if (required) {
			labelCell.addElement("");
		}
		CellPair field = FormFields.createTextField(name, value, maxLength, size, label);
		labelCell.addElement(field.getLabel());
		TD inputCell = new TD().setAlign(SelfRegPage.decodeString(7392, -21087));
		inputCell.setColSpan(4);
		inputCell.setWidth(SelfRegPage.decodeString(7297, -17216));
		Input input = field.getInput();
		input.setID(name);
		input.setAlt(label);
		if (required) {
			input.setClass(SelfRegPage.decodeString(7333, -3969));
		}
		inputCell.addElement(input);
		inputCell.addElement(this.localizedHint(locale, name));
		buffer.append(labelCell);
		buffer.append(inputCell);
	}

	/**
	 * Writes the organization name, work phone, department, division, manager, supervisor and hire
	 * date rows, two fields per row.
	 */
	private final void appendDateFields(StringBuilder buffer, CalendarFactory calendarFactory, TimeZone zone, Locale locale) {
		// The heading appears if any of these seven flags is set.
		if (this.policy.showOrganizationName() || this.policy.showAddressPhone() || this.policy.showDepartment() || this.policy.showDivision()
				|| this.policy.showManagerName() || this.policy.showManagerEmail() || this.policy.showHireDate()) {
			buffer.append(SelfRegPage.decodeString(7267, -24939)).append(SelfRegPage.decodeString(7341, -5095)).append(SelfRegPage.decodeString(7376, -17595))
					.append(this.messages.getString(SelfRegPage.decodeString(7253, 5610))).append(SelfRegPage.decodeString(7304, 1468));
		}
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// The organization name is read from the user's address, while the work phone beside it
		// comes from the user.
		if (this.policy.showOrganizationName()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7393, -8463)), this.policy.isOrganizationNameRequired(),
					this.user.getAddress().getOrganizationName(), SelfRegPage.decodeString(7287, -32512), 30, 50, locale);
			buffer.append(SelfRegPage.spacerCell());
		}
		if (this.policy.showAddressPhone()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7277, 12968)), this.policy.requireAddressPhone(),
					this.user.getWorkPhone(), SelfRegPage.decodeString(7411, 18880), 15, 15, locale);
		}
		buffer.append(SelfRegPage.decodeString(7260, 28450));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// Department uses maxLength 50 and division uses 85, both with size 30.
		if (this.policy.showDepartment()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7325, 28507)), this.policy.requireDepartment(),
					this.user.getDepartment(), SelfRegPage.decodeString(7329, 20287), 30, 50, locale);
			buffer.append(SelfRegPage.spacerCell());
		}
		if (this.policy.showDivision()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7251, -3122)), this.policy.requireDivision(),
					this.user.getDivision(), SelfRegPage.decodeString(7368, -20710), 30, 85, locale);
		}
		buffer.append(SelfRegPage.decodeString(7288, -30582));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// Manager and supervisor emails go through appendTableRowDefault for the extra base class;
		// the names use the plain row.
		if (this.policy.showManagerName()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7330, 21718)), this.policy.requireManagerName(),
					this.user.getManagerName(), SelfRegPage.decodeString(7279, 17870), 30, 85, locale);
			buffer.append(SelfRegPage.spacerCell());
		}
		if (this.policy.showManagerEmail()) {
			this.appendTableRowDefault(buffer, this.messages.getString(SelfRegPage.decodeString(7241, -19908)), this.policy.requireManagerEmail(),
					this.user.getManagerEmail(), SelfRegPage.decodeString(7308, 28298), 30, 85, locale);
		}
		buffer.append(SelfRegPage.decodeString(7288, -30582));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		if (this.policy.showSupervisorName()) {
			this.appendTableRow(buffer, this.messages.getString(SelfRegPage.decodeString(7402, -7126)), this.policy.requireSupervisorName(),
					this.user.getSupervisorName(), SelfRegPage.decodeString(7332, -578), 30, 85, locale);
			buffer.append(SelfRegPage.spacerCell());
		}
		if (this.policy.showSupervisorEmail()) {
			this.appendTableRowDefault(buffer, this.messages.getString(SelfRegPage.decodeString(7422, -8855)), this.policy.requireSupervisorEmail(),
					this.user.getSupervisorEmail(), SelfRegPage.decodeString(7299, 13526), 30, 85, locale);
		}
		buffer.append(SelfRegPage.decodeString(7288, -30582));
		buffer.append(SelfRegPage.decodeString(7421, -4846));
		// The hire date row follows the same pattern as birth date: a label cell, then a picker of
		// size 12 whose class depends on requireHireDate.
		if (this.policy.showHireDate()) {
			buffer.append(SelfRegPage.decodeString(7395, -17041));
			if (this.policy.requireHireDate()) {
				buffer.append("");
			}
			buffer.append(SelfRegPage.decodeString(7350, -8453));
			buffer.append(this.messages.getString(SelfRegPage.decodeString(7416, -11091))).append(SelfRegPage.decodeString(7272, 30403))
					.append(SelfRegPage.decodeString(7248, -21623));
			buffer.append(SelfRegPage.decodeString(7323, -28401));
			buffer.append(SelfRegPage.appendDatePickerFor(this.messages, SelfRegPage.decodeString(7420, 7223), SelfRegPage.decodeString(7398, -19603),
					this.sessionToken, 12, true, EKPDate.toTimestamp(this.user.getHireDate() == null ? null : java.util.Date.from(this.user.getHireDate())), true, calendarFactory, true, false, null, null, null,
					SelfRegPage.decodeString(7301, 13464), zone, this.policy.requireHireDate()));
			buffer.append(this.localizedHint(locale, SelfRegPage.decodeString(7398, -19603)));
			buffer.append(SelfRegPage.decodeString(7248, -21623));
			buffer.append(SelfRegPage.spacerCell());
		}
	}

	// Organization fields 1-4 and 8, laid out two per row.
	private final void appendAddressRows(StringBuilder buffer, ContextSettings configContext, Locale locale) {
		// The level controls how organization fields are paired into cells and whether the loop
		// stops after its first index.
		int flag = FlowFlags.getLevel();
		// Levels 1 to 4 trigger the heading whenever they are shown, but level 8 triggers it only
		// in embedded mode.
		if (this.policy.showOrgLevel1() || this.policy.showOrgLevel2() || this.policy.showOrgLevel3() || this.policy.showOrgLevel4()
				|| configContext.getFeatures().isEmbedded() && this.policy.showOrgLevel8()) {
			buffer.append(SelfRegPage.decodeString(7267, -24939)).append(SelfRegPage.decodeString(7341, -5095)).append(SelfRegPage.decodeString(7376, -17595))
					.append(this.messages.getString(SelfRegPage.decodeString(7286, -5731))).append(SelfRegPage.decodeString(7304, 1468));
			// A lookup that returns its own key is treated as missing, like a blank result, so no
			// hint paragraph is written.
			String hint = this.messages.getString(SelfRegPage.decodeString(7281, 27432));
			if (!(Validate.isBlank(hint) || hint.equals(SelfRegPage.decodeString(7281, 27432)))) {
				buffer.append(SelfRegPage.decodeString(7316, -3194)).append(new Em(hint)).append(SelfRegPage.decodeString(7304, 1468));
			}
		}
		// Counts only enabled fields, so cell pairing depends on how many fields are enabled, not
		// on their index. For example, with levels 1, 3 and 4 enabled at level 0, level 1 opens a
		// row, level 3 fills the second cell, and level 4 opens a new row.
		int addressCount = 0;
		// Index 4 stands for level 8. Indexes past 4 are never enabled, so extra entries in
		// optionGroups produce no output.
		for (int j = 0; j < this.optionGroups.size(); ++j) {
			if (this.isFieldEnabled(j)) {
				if (addressCount % 2 == 0) {
					buffer.append(SelfRegPage.decodeString(7273, -4632)).append(SelfRegPage.decodeString(7334, 28211)).append(SelfRegPage.decodeString(7376, -17595));
					if (flag != 0) {
						buffer.append(SelfRegPage.spacerCell());
						buffer.append(SelfRegPage.decodeString(7352, -11267)).append(SelfRegPage.decodeString(7334, 28211))
								.append(SelfRegPage.decodeString(7376, -17595));
					}
				} else {
					buffer.append(SelfRegPage.spacerCell());
					buffer.append(SelfRegPage.decodeString(7352, -11267)).append(SelfRegPage.decodeString(7334, 28211)).append(SelfRegPage.decodeString(7376, -17595));
				}
				// The written level number is j+1 for indexes 0 to 3 and 8 for index 4; for
				// example, j=2 writes 3.
				buffer.append(SelfRegPage.decodeString(7237, 11054)).append(j == 4 ? 8 : j + 1).append(SelfRegPage.decodeString(7376, -17595));
				String label = null;
				boolean required = false;
				// Each index resolves its label through OrganizationLevelNames using codes 101 to
				// 104 for levels 1 to 4 and 108 for level 8, and records whether the level is
				// required.
				switch (j) {
				case 0: {
					if (this.policy.requireOrgLevel1()) {
						buffer.append("");
						required = true;
					}
					label = OrganizationLevelNames.label(this.messages.getLocale(), 101);
					buffer.append(OrganizationLevelNames.label(this.messages.getLocale(), 101));
					break;
				}
				case 1: {
					if (this.policy.requireOrgLevel2()) {
						buffer.append("");
						required = true;
					}
					label = OrganizationLevelNames.label(this.messages.getLocale(), 102);
					buffer.append(OrganizationLevelNames.label(this.messages.getLocale(), 102));
					break;
				}
				case 2: {
					if (this.policy.requireOrgLevel3()) {
						buffer.append("");
						required = true;
					}
					label = OrganizationLevelNames.label(this.messages.getLocale(), 103);
					buffer.append(OrganizationLevelNames.label(this.messages.getLocale(), 103));
					break;
				}
				case 3: {
					if (this.policy.requireOrgLevel4()) {
						buffer.append("");
						required = true;
					}
					label = OrganizationLevelNames.label(this.messages.getLocale(), 104);
					buffer.append(OrganizationLevelNames.label(this.messages.getLocale(), 104));
					break;
				}
				case 4: {
					if (this.policy.requireOrgLevel8()) {
						buffer.append("");
						required = true;
					}
					label = OrganizationLevelNames.label(this.messages.getLocale(), 108);
					buffer.append(OrganizationLevelNames.label(this.messages.getLocale(), 108));
					break;
				}
				}
				buffer.append(SelfRegPage.decodeString(7272, 30403));
				buffer.append(SelfRegPage.decodeString(7233, 17157)).append(SelfRegPage.decodeString(7297, -17216)).append(SelfRegPage.decodeString(7376, -17595));
				// These defaults apply to an index that no case below handles: show a list, with
				// an empty current value.
				boolean showList = true;
				String currentValue = "";
				// Cases fall through to the next one unless the flag is 0.
				switch (j) {
				case 0:
					showList = this.settings.orgLevel1DropDown.isEnabled();
					currentValue = this.user.getOrganizationValue(1);
					if (flag == 0) {
						break;
					}
				case 1:
					showList = this.settings.orgLevel2DropDown.isEnabled();
					currentValue = this.user.getOrganizationValue(2);
					if (flag == 0) {
						break;
					}
				case 2:
					showList = this.settings.orgLevel3DropDown.isEnabled();
					currentValue = this.user.getOrganizationValue(3);
					if (flag == 0) {
						break;
					}
				case 3:
					showList = this.settings.orgLevel4DropDown.isEnabled();
					currentValue = this.user.getOrganizationValue(4);
					if (flag == 0) {
						break;
					}
				case 4:
					showList = this.settings.orgLevel8DropDown.isEnabled();
					currentValue = this.user.getOrganizationValue(8);
					break;
				default:
					break;
				}
				// The input name is a fixed prefix followed by the level number, for example the
				// prefix plus 8 for index 4.
				String fieldName = SelfRegPage.decodeString(7293, 8910) + (j == 4 ? 8 : j + 1);
				field: {
					// A list writes select markup whose name and id are both fieldName, adds the
					// label and a required marker when present, and then writes one option per map
					// entry.
					if (showList) {
						buffer.append(SelfRegPage.decodeString(7369, 1056)).append(fieldName).append(SelfRegPage.decodeString(7397, 23908)).append(fieldName)
								.append(" ");
						if (label != null) {
							buffer.append(SelfRegPage.decodeString(7348, 2147)).append(label).append("");
						}
						if (required) {
							buffer.append(SelfRegPage.decodeString(7246, 7220));
						}
						buffer.append("");
						// Options appear in the map's own iteration order; nothing is sorted here.
						for (Map.Entry<String, String> entry : this.optionGroups.get(j).entrySet()) {
							String optionKey = entry.getKey();
							String optionText = entry.getValue();
							option: {
								// A null current value matches the entry whose key is the empty
								// string, using the selected-option markup.
								if (currentValue == null && optionKey.equals("")) {
									buffer.append(SelfRegPage.decodeString(7285, 2964)).append(optionKey).append(SelfRegPage.decodeString(7360, 6229))
											.append(optionText);
									if (flag == 0) {
										break option;
									}
								}
								// A key equal to the current value gets the selected-option
								// markup; every other key gets the plain option markup.
								if (optionKey.equals(currentValue)) {
									buffer.append(SelfRegPage.decodeString(7285, 2964)).append(optionKey).append(SelfRegPage.decodeString(7360, 6229))
											.append(optionText);
									if (flag != 0) {
										buffer.append(SelfRegPage.decodeString(7285, 2964)).append(optionKey).append(SelfRegPage.decodeString(7376, -17595))
												.append(optionText);
									}
								} else {
									buffer.append(SelfRegPage.decodeString(7285, 2964)).append(optionKey).append(SelfRegPage.decodeString(7376, -17595))
											.append(optionText);
								}
							}
							if (flag != 0) {
								break;
							}
						}
						buffer.append(SelfRegPage.decodeString(7384, 27154));
						if (flag == 0) {
							break field;
						}
					}
					// The text input accepts up to 1000 characters, uses the label as alt or an
					// empty alt when no label was set, and gets an id built the same way as
					// fieldName.
					buffer.append(FormFields.textField(fieldName, currentValue, "").getInput().setMaxlength(1000).setAlt(label == null ? "" : label)
							.setID(SelfRegPage.decodeString(7293, 8910) + (j == 4 ? 8 : j + 1)));
				}
				buffer.append(this.localizedHint(locale, fieldName));
				// Even counts close the first cell of a row and odd counts close the row, matching
				// the cells opened above.
				if (addressCount % 2 == 0) {
					buffer.append(SelfRegPage.decodeString(7387, -17427));
					if (flag != 0) {
						buffer.append(SelfRegPage.decodeString(7304, 1468));
					}
				} else {
					buffer.append(SelfRegPage.decodeString(7304, 1468));
				}
				++addressCount;
			}
			if (flag != 0) {
				break;
			}
		}
	}

	/**
	 * Maps organization indexes 0 to 3 to levels 1 to 4 and index 4 to level 8. Any other index
	 * returns false, so callers can loop past the known range safely.
	 */
	private final boolean isFieldEnabled(int idx) {
		switch (idx) {
		case 0: {
			return this.policy.showOrgLevel1();
		}
		case 1: {
			return this.policy.showOrgLevel2();
		}
		case 2: {
			return this.policy.showOrgLevel3();
		}
		case 3: {
			return this.policy.showOrgLevel4();
		}
		case 4: {
			return this.policy.showOrgLevel8();
		}
		}
		return false;
	}

	/**
	 * A fixed-width empty cell placed between the two fields of a row.
	 */
	private static final TD spacerCell() {
		return new TD().setWidth(SelfRegPage.decodeString(7342, -27940));
	}

	/**
	 * Copies size to the max length, date to the timestamp, editable to parse-value, minDate to
	 * the trigger id, maxDate to the image title and footer to the image URL. It then builds with
	 * the bundle's locale, adding a fixed class only when mandatory is true.
	 */
	private static Element appendDatePickerFor(ResourceBundle bundle, String formName, String fieldName, String token, int size, boolean required,
			Timestamp date, boolean editable, CalendarFactory calendarFactory, boolean allowClear, boolean showTime, String cssName, String minDate,
			String maxDate, String footer, TimeZone zone, boolean mandatory) {
		FieldDefaults picker = new FieldDefaults(fieldName);
		picker.setMaxLength(size);
		picker.setTimestamp(date);
		picker.setParseValue(editable);
		picker.setTriggerId(minDate);
		picker.setImageTitle(maxDate);
		picker.setImageUrl(footer);
		return picker.build(calendarFactory, bundle.getLocale(), allowClear, showTime, mandatory ? SelfRegPage.decodeString(7275, -9332) : "");
	}

	@Override
	protected PageType getPageType() {
		// Identifies this page to the base page as the self-registration type.
		return PageType.SELF_REG;
	}

	/**
	 * The key is an input name. A configured entry is localized to the given locale and wrapped in
	 * a classed text paragraph; any other name yields an empty string, so callers can append the
	 * result unconditionally.
	 */
	private String localizedHint(Locale locale, String sign) {
		if (this.fieldLabels.containsKey(sign)) {
			LocalizedMessage msg = this.fieldLabels.get(sign);
			return HtmlHelper.createTextParagraph(msg.localize(locale)).setClass(SelfRegPage.decodeString(7258, -21524)).toString();
		}
		return "";
	}

	/**
	 * The help tip uses a question icon, and its content is the numbered password rule list from
	 * buildSummary.
	 */
	private HelpTip createHelpDialog() {
		String content = this.buildSummary(this.settings);
		HelpTip dialog = new HelpTip(SelfRegPage.decodeString(7358, -3018), IconType.QUESTION);
		return dialog.withContent(content);
	}

	/**
	 * stepNumber is increased before each use, so the first rule is numbered 1. When the first
	 * option is 0 or less its line is dropped and the rest are numbered 1 to 5; otherwise there
	 * are six lines, numbered 1 to 6. Lines are joined with BR markup. A null from any option's
	 * getIntValue fails when unboxed in the comparison or in MessageFormat.
	 */
	private String buildSummary(ContextSettings cfg) {
		int stepNumber = 0;
		Integer lengthRequired = cfg.getMinPasswordLengthOption().getIntValue();
		Integer digitsRequired = cfg.maxPasswordLengthOption.getIntValue();
		Integer passwordLength = cfg.getPasswordLength();
		Integer upperRequired = cfg.digitCountOption.getIntValue();
		Integer lowerRequired = cfg.specialCountOption.getIntValue();
		ArrayList<String> content = new ArrayList<String>();
		if (lengthRequired > 0) {
			content.add(MessageFormat.format(this.messages.getString(SelfRegPage.decodeString(7280, 2059)), ++stepNumber, lengthRequired));
		}
		// This line receives the password length and two option values as arguments {1} to {3}
		// after the step number.
		content.add(MessageFormat.format(this.messages.getString(SelfRegPage.decodeString(7242, -614)), ++stepNumber, passwordLength, upperRequired,
				lowerRequired));
		content.add(MessageFormat.format(this.messages.getString(SelfRegPage.decodeString(7355, 4416)), ++stepNumber));
		content.add(MessageFormat.format(this.messages.getString(SelfRegPage.decodeString(7309, 10606)), ++stepNumber, digitsRequired));
		content.add(MessageFormat.format(this.messages.getString(SelfRegPage.decodeString(7303, -18400)), ++stepNumber));
		content.add(MessageFormat.format(this.messages.getString(SelfRegPage.decodeString(7359, -28226)), ++stepNumber));
		return content.stream().collect(Collectors.joining(new BR().toString()));
	}

	// Decodes the table entry for the given id on first use and caches it.
	private static String decodeString(int id, int seed) {
		// 0x1CD9 is 7385, so id 7385 maps to index 0 and id 7423 maps to 38. The 16-bit mask keeps
		// the index non-negative.
		int index = id ^ 0x1CD9;
		index &= 0xFFFF;
		if (decodedStrings[index] == null) {
			char[] seq = encodedStrings[index].toCharArray();
			// Only the low byte of the first stored character is used; the switch below replaces
			// it with another byte value from a fixed table, with 255 falling to the default.
			int base = seq[0] & 0xFF;
			switch (base) {
			case 0: {
				base = 58;
				break;
			}
			case 1: {
				base = 20;
				break;
			}
			case 2: {
				base = 141;
				break;
			}
			case 3: {
				base = 171;
				break;
			}
			case 4: {
				base = 55;
				break;
			}
			case 5: {
				base = 215;
				break;
			}
			case 6: {
				base = 170;
				break;
			}
			case 7: {
				base = 115;
				break;
			}
			case 8: {
				base = 19;
				break;
			}
			case 9: {
				base = 130;
				break;
			}
			case 10: {
				base = 136;
				break;
			}
			case 11: {
				base = 200;
				break;
			}
			case 12: {
				base = 1;
				break;
			}
			case 13: {
				base = 43;
				break;
			}
			case 14: {
				base = 153;
				break;
			}
			case 15: {
				base = 8;
				break;
			}
			case 16: {
				base = 220;
				break;
			}
			case 17: {
				base = 216;
				break;
			}
			case 18: {
				base = 245;
				break;
			}
			case 19: {
				base = 107;
				break;
			}
			case 20: {
				base = 66;
				break;
			}
			case 21: {
				base = 159;
				break;
			}
			case 22: {
				base = 178;
				break;
			}
			case 23: {
				base = 172;
				break;
			}
			case 24: {
				base = 50;
				break;
			}
			case 25: {
				base = 63;
				break;
			}
			case 26: {
				base = 100;
				break;
			}
			case 27: {
				base = 166;
				break;
			}
			case 28: {
				base = 23;
				break;
			}
			case 29: {
				base = 18;
				break;
			}
			case 30: {
				base = 145;
				break;
			}
			case 31: {
				base = 54;
				break;
			}
			case 32: {
				base = 113;
				break;
			}
			case 33: {
				base = 85;
				break;
			}
			case 34: {
				base = 236;
				break;
			}
			case 35: {
				base = 189;
				break;
			}
			case 36: {
				base = 246;
				break;
			}
			case 37: {
				base = 137;
				break;
			}
			case 38: {
				base = 34;
				break;
			}
			case 39: {
				base = 142;
				break;
			}
			case 40: {
				base = 221;
				break;
			}
			case 41: {
				base = 165;
				break;
			}
			case 42: {
				base = 97;
				break;
			}
			case 43: {
				base = 71;
				break;
			}
			case 44: {
				base = 7;
				break;
			}
			case 45: {
				base = 168;
				break;
			}
			case 46: {
				base = 77;
				break;
			}
			case 47: {
				base = 191;
				break;
			}
			case 48: {
				base = 72;
				break;
			}
			case 49: {
				base = 93;
				break;
			}
			case 50: {
				base = 156;
				break;
			}
			case 51: {
				base = 119;
				break;
			}
			case 52: {
				base = 138;
				break;
			}
			case 53: {
				base = 169;
				break;
			}
			case 54: {
				base = 26;
				break;
			}
			case 55: {
				base = 36;
				break;
			}
			case 56: {
				base = 44;
				break;
			}
			case 57: {
				base = 144;
				break;
			}
			case 58: {
				base = 6;
				break;
			}
			case 59: {
				base = 135;
				break;
			}
			case 60: {
				base = 90;
				break;
			}
			case 61: {
				base = 253;
				break;
			}
			case 62: {
				base = 33;
				break;
			}
			case 63: {
				base = 64;
				break;
			}
			case 64: {
				base = 244;
				break;
			}
			case 65: {
				base = 126;
				break;
			}
			case 66: {
				base = 74;
				break;
			}
			case 67: {
				base = 78;
				break;
			}
			case 68: {
				base = 82;
				break;
			}
			case 69: {
				base = 9;
				break;
			}
			case 70: {
				base = 164;
				break;
			}
			case 71: {
				base = 14;
				break;
			}
			case 72: {
				base = 52;
				break;
			}
			case 73: {
				base = 53;
				break;
			}
			case 74: {
				base = 149;
				break;
			}
			case 75: {
				base = 223;
				break;
			}
			case 76: {
				base = 247;
				break;
			}
			case 77: {
				base = 22;
				break;
			}
			case 78: {
				base = 62;
				break;
			}
			case 79: {
				base = 235;
				break;
			}
			case 80: {
				base = 198;
				break;
			}
			case 81: {
				base = 243;
				break;
			}
			case 82: {
				base = 92;
				break;
			}
			case 83: {
				base = 254;
				break;
			}
			case 84: {
				base = 10;
				break;
			}
			case 85: {
				base = 32;
				break;
			}
			case 86: {
				base = 232;
				break;
			}
			case 87: {
				base = 95;
				break;
			}
			case 88: {
				base = 249;
				break;
			}
			case 89: {
				base = 47;
				break;
			}
			case 90: {
				base = 182;
				break;
			}
			case 91: {
				base = 134;
				break;
			}
			case 92: {
				base = 194;
				break;
			}
			case 93: {
				base = 192;
				break;
			}
			case 94: {
				base = 180;
				break;
			}
			case 95: {
				base = 133;
				break;
			}
			case 96: {
				base = 229;
				break;
			}
			case 97: {
				base = 255;
				break;
			}
			case 98: {
				base = 208;
				break;
			}
			case 99: {
				base = 151;
				break;
			}
			case 100: {
				base = 129;
				break;
			}
			case 101: {
				base = 121;
				break;
			}
			case 102: {
				base = 184;
				break;
			}
			case 103: {
				base = 13;
				break;
			}
			case 104: {
				base = 143;
				break;
			}
			case 105: {
				base = 25;
				break;
			}
			case 106: {
				base = 204;
				break;
			}
			case 107: {
				base = 84;
				break;
			}
			case 108: {
				base = 241;
				break;
			}
			case 109: {
				base = 41;
				break;
			}
			case 110: {
				base = 157;
				break;
			}
			case 111: {
				base = 193;
				break;
			}
			case 112: {
				base = 212;
				break;
			}
			case 113: {
				base = 228;
				break;
			}
			case 114: {
				base = 131;
				break;
			}
			case 115: {
				base = 30;
				break;
			}
			case 116: {
				base = 224;
				break;
			}
			case 117: {
				base = 230;
				break;
			}
			case 118: {
				base = 81;
				break;
			}
			case 119: {
				base = 160;
				break;
			}
			case 120: {
				base = 87;
				break;
			}
			case 121: {
				base = 118;
				break;
			}
			case 122: {
				base = 239;
				break;
			}
			case 123: {
				base = 140;
				break;
			}
			case 124: {
				base = 195;
				break;
			}
			case 125: {
				base = 11;
				break;
			}
			case 126: {
				base = 185;
				break;
			}
			case 127: {
				base = 86;
				break;
			}
			case 128: {
				base = 0;
				break;
			}
			case 129: {
				base = 174;
				break;
			}
			case 130: {
				base = 42;
				break;
			}
			case 131: {
				base = 127;
				break;
			}
			case 132: {
				base = 109;
				break;
			}
			case 133: {
				base = 199;
				break;
			}
			case 134: {
				base = 49;
				break;
			}
			case 135: {
				base = 242;
				break;
			}
			case 136: {
				base = 213;
				break;
			}
			case 137: {
				base = 117;
				break;
			}
			case 138: {
				base = 40;
				break;
			}
			case 139: {
				base = 152;
				break;
			}
			case 140: {
				base = 214;
				break;
			}
			case 141: {
				base = 222;
				break;
			}
			case 142: {
				base = 234;
				break;
			}
			case 143: {
				base = 16;
				break;
			}
			case 144: {
				base = 73;
				break;
			}
			case 145: {
				base = 102;
				break;
			}
			case 146: {
				base = 31;
				break;
			}
			case 147: {
				base = 240;
				break;
			}
			case 148: {
				base = 65;
				break;
			}
			case 149: {
				base = 123;
				break;
			}
			case 150: {
				base = 177;
				break;
			}
			case 151: {
				base = 219;
				break;
			}
			case 152: {
				base = 57;
				break;
			}
			case 153: {
				base = 4;
				break;
			}
			case 154: {
				base = 237;
				break;
			}
			case 155: {
				base = 75;
				break;
			}
			case 156: {
				base = 158;
				break;
			}
			case 157: {
				base = 190;
				break;
			}
			case 158: {
				base = 51;
				break;
			}
			case 159: {
				base = 27;
				break;
			}
			case 160: {
				base = 173;
				break;
			}
			case 161: {
				base = 186;
				break;
			}
			case 162: {
				base = 217;
				break;
			}
			case 163: {
				base = 122;
				break;
			}
			case 164: {
				base = 163;
				break;
			}
			case 165: {
				base = 238;
				break;
			}
			case 166: {
				base = 150;
				break;
			}
			case 167: {
				base = 116;
				break;
			}
			case 168: {
				base = 110;
				break;
			}
			case 169: {
				base = 210;
				break;
			}
			case 170: {
				base = 83;
				break;
			}
			case 171: {
				base = 231;
				break;
			}
			case 172: {
				base = 69;
				break;
			}
			case 173: {
				base = 37;
				break;
			}
			case 174: {
				base = 38;
				break;
			}
			case 175: {
				base = 147;
				break;
			}
			case 176: {
				base = 21;
				break;
			}
			case 177: {
				base = 225;
				break;
			}
			case 178: {
				base = 114;
				break;
			}
			case 179: {
				base = 154;
				break;
			}
			case 180: {
				base = 218;
				break;
			}
			case 181: {
				base = 202;
				break;
			}
			case 182: {
				base = 46;
				break;
			}
			case 183: {
				base = 96;
				break;
			}
			case 184: {
				base = 12;
				break;
			}
			case 185: {
				base = 188;
				break;
			}
			case 186: {
				base = 203;
				break;
			}
			case 187: {
				base = 128;
				break;
			}
			case 188: {
				base = 35;
				break;
			}
			case 189: {
				base = 68;
				break;
			}
			case 190: {
				base = 15;
				break;
			}
			case 191: {
				base = 250;
				break;
			}
			case 192: {
				base = 3;
				break;
			}
			case 193: {
				base = 105;
				break;
			}
			case 194: {
				base = 227;
				break;
			}
			case 195: {
				base = 205;
				break;
			}
			case 196: {
				base = 56;
				break;
			}
			case 197: {
				base = 167;
				break;
			}
			case 198: {
				base = 24;
				break;
			}
			case 199: {
				base = 148;
				break;
			}
			case 200: {
				base = 91;
				break;
			}
			case 201: {
				base = 161;
				break;
			}
			case 202: {
				base = 2;
				break;
			}
			case 203: {
				base = 162;
				break;
			}
			case 204: {
				base = 124;
				break;
			}
			case 205: {
				base = 155;
				break;
			}
			case 206: {
				base = 98;
				break;
			}
			case 207: {
				base = 125;
				break;
			}
			case 208: {
				base = 48;
				break;
			}
			case 209: {
				base = 67;
				break;
			}
			case 210: {
				base = 99;
				break;
			}
			case 211: {
				base = 106;
				break;
			}
			case 212: {
				base = 17;
				break;
			}
			case 213: {
				base = 76;
				break;
			}
			case 214: {
				base = 211;
				break;
			}
			case 215: {
				base = 79;
				break;
			}
			case 216: {
				base = 111;
				break;
			}
			case 217: {
				base = 94;
				break;
			}
			case 218: {
				base = 120;
				break;
			}
			case 219: {
				base = 209;
				break;
			}
			case 220: {
				base = 132;
				break;
			}
			case 221: {
				base = 197;
				break;
			}
			case 222: {
				base = 5;
				break;
			}
			case 223: {
				base = 187;
				break;
			}
			case 224: {
				base = 70;
				break;
			}
			case 225: {
				base = 146;
				break;
			}
			case 226: {
				base = 104;
				break;
			}
			case 227: {
				base = 80;
				break;
			}
			case 228: {
				base = 139;
				break;
			}
			case 229: {
				base = 88;
				break;
			}
			case 230: {
				base = 206;
				break;
			}
			case 231: {
				base = 29;
				break;
			}
			case 232: {
				base = 251;
				break;
			}
			case 233: {
				base = 108;
				break;
			}
			case 234: {
				base = 39;
				break;
			}
			case 235: {
				base = 101;
				break;
			}
			case 236: {
				base = 45;
				break;
			}
			case 237: {
				base = 176;
				break;
			}
			case 238: {
				base = 103;
				break;
			}
			case 239: {
				base = 59;
				break;
			}
			case 240: {
				base = 112;
				break;
			}
			case 241: {
				base = 183;
				break;
			}
			case 242: {
				base = 196;
				break;
			}
			case 243: {
				base = 175;
				break;
			}
			case 244: {
				base = 233;
				break;
			}
			case 245: {
				base = 181;
				break;
			}
			case 246: {
				base = 207;
				break;
			}
			case 247: {
				base = 60;
				break;
			}
			case 248: {
				base = 201;
				break;
			}
			case 249: {
				base = 179;
				break;
			}
			case 250: {
				base = 252;
				break;
			}
			case 251: {
				base = 89;
				break;
			}
			case 252: {
				base = 28;
				break;
			}
			case 253: {
				base = 61;
				break;
			}
			case 254: {
				base = 248;
				break;
			}
			default: {
				base = 226;
			}
			}
			// Both keys are bytes taken from the seed minus base, wrapped into 0 to 255. A
			// negative seed works through the masks; for example, -24801 & 0xFFFF is 40735, and
			// its high byte is 159.
			int evenKey = seed & 0xFF;
			evenKey -= base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = seed & 0xFFFF;
			oddKey >>>= 8;
			oddKey -= base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate keys. After each character is XORed, its key is
			// rotated right by 3 within 8 bits and mixed with the decoded character, so each
			// output depends on all earlier ones at the same parity. For example, key 1 rotates to
			// 32.
			for (int i = 0; i < seq.length; ++i) {
				if (i % 2 == 0) {
					seq[i] = (char) (seq[i] ^ evenKey);
					evenKey = (evenKey >>> 3 | evenKey << 5) ^ seq[i];
					evenKey &= 0xFF;
					continue;
				}
				seq[i] = (char) (seq[i] ^ oddKey);
				oddKey = (oddKey >>> 3 | oddKey << 5) ^ seq[i];
				oddKey &= 0xFF;
			}
			// The result is interned and cached, so later calls with the same id return the same
			// instance without decoding again.
			decodedStrings[index] = new String(seq).intern();
		}
		return decodedStrings[index];
	}

	// Unpacks the length-prefixed encoded string table in two segments.
	static {
		// 188 slots, the same length as the decodedStrings cache allocated below.
		String[] strs = new String[188];
		int index = 0;
		String data = "";
		int dataLen = "".length();
		// The first segment's first chunk is 9 characters long and its key is 195; the second
		// segment starts at 25 characters with key 1.
		char chunkLen = '\t';
		int pos = -1;
		int key = 195;
		boolean lastSegment = false;
		while (true) {
			// The pre-increment skips the length character before each chunk, and after a chunk,
			// pos points at the next length character. For example, a 9-character first chunk
			// covers positions 0 to 8 and position 9 holds the next length.
			String chunk = data.substring(++pos, pos + chunkLen);
			char[] chars = chunk.toCharArray();
			int charsPos = 0;
			do {
				int mask;
				// The mask cycles with period 7 across positions in a chunk, and each character is
				// XORed with key ^ mask. For example, position 8 gives mask 48, and 195 ^ 48 is
				// 243.
				switch (charsPos % 7) {
				case 0: {
					mask = 181;
					break;
				}
				case 1: {
					mask = 48;
					break;
				}
				case 2: {
					mask = 2;
					break;
				}
				case 3: {
					mask = 111;
					break;
				}
				case 4: {
					mask = 193;
					break;
				}
				case 5: {
					mask = 210;
					break;
				}
				default: {
					mask = 180;
					break;
				}
				}
				chars[charsPos] = (char) (chars[charsPos] ^ (key ^ mask));
				charsPos++;
			} while (charsPos < chars.length);
			strs[index++] = new String(chars).intern();
			// Another chunk follows while pos is still inside the data; its length is the
			// character at pos.
			if ((pos += chunkLen) < dataLen) {
				chunkLen = data.charAt(pos);
				continue;
			}
			// After the second segment runs out, the loop ends; after the first, the state is
			// reset for the second segment.
			if (lastSegment) {
				break;
			}
			data = "";
			dataLen = "".length();
			chunkLen = '\u0019';
			pos = -1;
			key = 1;
			lastSegment = true;
		}
		// The tables are assigned before sectionTag and sectionEnd are decoded, because
		// decodeString indexes both arrays.
		encodedStrings = strs;
		decodedStrings = new String[188];
		sectionTag = SelfRegPage.decodeString(7334, 28211);
		sectionEnd = SelfRegPage.decodeString(7375, -25038);
	}
}
