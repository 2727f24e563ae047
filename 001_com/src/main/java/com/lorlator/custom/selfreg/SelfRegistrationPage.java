package com.lorlator.custom.selfreg;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.site.policy.AccessPolicy;
import com.lorlator.custom.form.script.CustomLoader;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FieldDefaults;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocaleCache;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.PageType;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.LabeledField;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;

public final class SelfRegistrationPage extends BasePage2 {

	private final static int FIELD_COUNT = 5;

	private final MessageBundle messages;
	private final boolean isNew;
	private final String prefill;
	private final String datePattern;
	private final AccessPolicy flags;
	private final ContextSettings settings;
	private final UserAssignment user;
	private final List<Map<String, String>> rows;
	private final String message;
	final String defaultValue;
	final List<String> options;

	public SelfRegistrationPage(final ContextSettings settings, final List<Map<String, String>> rows, final UserAssignment user, final String prefill, final boolean insert, final String datePattern, final MessageBundle pageBundle, final String message, final String defaultValue, final List<String> optionIds) {
		super(null, null, decryptString(3954, -10483));

		this.rows = rows;
		this.user = user;
		this.prefill = prefill;
		this.settings = settings;
		this.flags = settings.getAccessPolicy();
		this.isNew = insert;
		this.datePattern = datePattern;
		this.messages = pageBundle;
		this.message = message;
		this.defaultValue = defaultValue;
		this.options = optionIds;
	}

	@Override
	public final void formatMainContent(final ViewContext ctx) {
		final StringBuilder body = ctx.getPageBuffer();

		body.append(decryptString(3949, 19715));
		formatTopBanner(ctx);
		formatHeading(ctx);
		body.append(decryptString(4016, 3685));
		formatBody(ctx);
		body.append(decryptString(4020, 32627));
	}

	@Override
	protected void setupPlugins(JQuery s, ViewContext ctx) {
		s.datePicker();
		super.setupPlugins(s, ctx);
	}

	@Override
	protected final void formatTopBanner(final ViewContext ctx) {
		final org.apache.ecs.html.Div outerDiv;

		if (ctx.getContextManager().getContextLinks().getFeatures().isEmbedded()) {
			outerDiv = new org.apache.ecs.html.Div();
			outerDiv.setID(decryptString(4072, 27642));

			final Element innerDiv = new org.apache.ecs.html.Div().setClass(decryptString(3975, 7997));
			outerDiv.addElement(innerDiv);
			final Element endStuff = new org.apache.ecs.html.Div().setClass(decryptString(4067, -11304));
			outerDiv.addElement(endStuff);

			ctx.getPageBuffer().append(outerDiv);
		} else {
			ctx.getPageBuffer().append(new Div().setClass(decryptString(3913, -12834)));
		}
	}

	@Override
	protected final void formatHeading(ViewContext ctx) {

		final StringBuilder content = ctx.getPageBuffer();

		content.append(decryptString(4049, -9385));
		content.append(decryptString(3972, -21183));
		content.append(this.buildLengthInfo(ctx));
		content.append(this.buildCountHtml());
		content.append(this.buildHiddenInputs());
		content.append(decryptString(3945, -9234));
		content.append(decryptString(3909, 25392));
		content.append(decryptString(3869, 3690));
		content.append(decryptString(4009, -609));
		content.append(decryptString(3922, 26997));
		content.append(decryptString(3869, 3690));
		content.append(decryptString(4015, -2519));
		content.append(decryptString(4011, 24809));
		content.append(decryptString(3869, 3690));
		content.append(
				decryptString(4036, 29247) + StringEscapeUtils.escapeEcmaScript(ctx.getBundle().getString(decryptString(3985, -820)))
						+ decryptString(3987, 32250));
		content.append(decryptString(3869, 3690));
		content.append(decryptString(3916, 30305) + StringEscapeUtils.escapeEcmaScript(ctx.getBundle().getString(decryptString(4008, 5102)))
				+ decryptString(3987, 32250));
		content.append(decryptString(3869, 3690));
		content.append(decryptString(3944, -2828));
		content.append("");
		content.append(decryptString(3856, 7188));
	}

	@Override
	protected String getTitle(ViewContext p) {
		return messages.getString(this.isNew ? decryptString(3963, 25200) : decryptString(3919, -10705));
	}

	protected final String buildCountHtml() {

		final int userCount = this.settings.getMinimumLength();
		return decryptString(4018, 18988) + userCount + decryptString(3966, -5742)
				+ MessageFormat.format(this.messages.getPattern(decryptString(4034, 15169)), "" + userCount) + decryptString(3958, -19912);
	}

	protected final String buildHiddenInputs() {
		return decryptString(3946, 28511)
				+ MessageFormat.format(this.messages.getPattern(decryptString(3908, 28646)), this.messages.getString(decryptString(3948, -24474)))
				+ decryptString(4063, -25601)
				+ MessageFormat.format(this.messages.getString(decryptString(3908, 28646)), this.messages.getPattern(decryptString(3917, 25104))) + decryptString(4087, -5264);
	}

	protected final String buildLengthInfo(final ViewContext ctx) {

		final int maxWidth = ctx.getContextManager().getContextLinks().getFeatures().isCustomized() ? 9 : 1;
		final StringBuilder lengthMsg = new StringBuilder();
		lengthMsg.append(MessageFormat.format(this.messages.getPattern(decryptString(3908, 28646)), this.messages.getString(decryptString(4029, -30304))));
		lengthMsg.append(
				decryptString(4046, -3251) + MessageFormat.format(this.messages.getPattern(decryptString(3926, -31)), maxWidth) + "");

		return decryptString(4025, -6731) + maxWidth + decryptString(4071, -22461) + lengthMsg + decryptString(3958, -19912);
	}

	@Override
	protected final void formatBody(final ViewContext ctx) {

		final StringBuilder content = ctx.getPageBuffer();
		final String baseUrl = ctx.getBaseUrl();
		final ContextSettings links = ctx.getContextManager().getContextLinks();
		final boolean compat = ctx.getContextManager().getContextLinks().getPasswordHelpOption().isEnabled();

		content.append(new H2(this.messages.getString(this.isNew ? decryptString(3963, 25200) : decryptString(3919, -10705))));
		content.append(decryptString(3858, -7018));
		content.append(baseUrl);
		content.append(decryptString(3962, 24052));
		content.append(HtmlUtil.hiddenField(decryptString(4028, -7294), decryptString(4021, 8696)));
		content.append(HtmlUtil.hiddenField(decryptString(4022, -19530), decryptString(3866, 14275)));

		if (!Validate.isBlank(this.message)) {
			content.append(HtmlUtil.hiddenField(decryptString(3855, -21940), this.message));
		}

		if (this.isNew) {
			content.append(HtmlUtil.hiddenField(decryptString(3961, -4767), ""));
			content.append(HtmlUtil.hiddenField(decryptString(4041, -15919), StringUtils.defaultString(this.user.getUserId())).setMaxlength(15));
		}

		content.append(decryptString(3937, 9802));

		content.append(decryptString(4076, -5754));
		content.append(decryptString(3971, -20846));
		content.append(this.messages.getString(this.isNew ? decryptString(3930, -29299) : decryptString(4080, 586)));
		content.append(new BR());
		content.append(new BR());
		content.append(decryptString(3911, -2735));

		content.append(decryptString(4091, 24764));
		if (this.prefill != null) {
			content.append(decryptString(4076, -5754));
			content.append(decryptString(3918, -18363));
			content.append(decryptString(3999, 18822));
			content.append(this.prefill);
			content.append(decryptString(3967, -19951));
			content.append(decryptString(3911, -2735));

			content.append(decryptString(4091, 24764));
		}

		content.append(decryptString(4076, -5754));
		content.append(decryptString(4090, -25190)).append(this.messages.getString(decryptString(4032, 10509)))
				.append(decryptString(4038, 21788));
		if (!this.isNew && !links.getFeatures().isEmbedded()) {
			content.append(decryptString(4056, -3119));
			final Select localeField = ContextBundleUtil.createSelect(LocaleCache.toOptions(BundleLoader.load(this.messages.getLocale())),
					decryptString(3866, 14275), decryptString(3931, 23850));
			content.append(localeField.setClass(decryptString(3959, 4870)));
			content.append(decryptString(3905, -7197));
		}

		content.append(decryptString(3859, 28981)).append(decryptString(3951, -12877)).append(decryptString(4061, 22325))
				.append(this.messages.getString(decryptString(3936, 32361))).append(decryptString(3905, -7197));
		if (!this.isNew) {
			final String username = StringUtils.defaultString(this.user.getUserId());
			String value = username;
			if (username.equals(this.settings.getAccessPolicy().getDefaultUserId()) || username.equalsIgnoreCase(decryptString(4068, 28326))) {
				value = "";
			}
			final AttributeWidget field = HtmlUtil.textField(decryptString(4041, -15919), value, 85, 30,
					this.messages.getString(decryptString(4045, 2575)));
			content.append(decryptString(4076, -5754))
					.append(decryptString(4081, -17362))
					.append(field.getLabel())
					.append(decryptString(3911, -2735))
					.append(decryptString(3950, -2220));
			final Input input = field.getInput();
			input.setID(decryptString(4041, -15919));
			input.setOnBlur(decryptString(3860, -5927));
			input.setAlt(this.messages.getString(decryptString(4029, -30304)));
			content.append(input);
			content.append(decryptString(3911, -2735));
			content.append(spacerCell());
			content.append(decryptString(3976, -20231)).append(compat ? this.messages.getString(decryptString(3973, 14554)) : this.messages.getString(decryptString(3862, 14681)))
					.append(decryptString(3854, 7239)).append(decryptString(3982, -1390));
			String nextToMessage = decryptString(4054, -10497)
					+ MessageFormat.format(this.messages.getString(decryptString(4039, 19012)), this.settings.getMinimumLength());
			LabeledField field2 = HtmlUtil.labeledField(decryptString(4000, -22591), "", this.messages.getString(decryptString(3957, -16120)));
			content.append(decryptString(3929, 15909)).append(decryptString(4084, 4998)).append(field2.getLabel()).append(decryptString(4038, 21788))
					.append(decryptString(4094, -28144));
			content.append(field2.getInput().setMaxlength(85).setSize(30)
					.setAlt(this.messages.getString(decryptString(3968, -28150))).setID(decryptString(4000, -22591)));
			content.append(decryptString(4038, 21788));
			content.append(spacerCell());
			field2 = HtmlUtil.labeledField(decryptString(4024, 21967), "", this.messages.getString(decryptString(4070, -29805)));
			content.append(decryptString(3988, 27948)).append(field2.getLabel()).append(decryptString(4038, 21788)).append(decryptString(3904, -32443));
			content.append(field2.getInput().setMaxlength(85).setSize(30)
					.setAlt(this.messages.getString(decryptString(4070, -29805))).setID(decryptString(4024, 21967)));
			content.append(decryptString(4038, 21788)).append(decryptString(3956, 4770));
			content.append(decryptString(3933, -12198)).append(nextToMessage).append(decryptString(4038, 21788)).append(spacerCell())
					.append(decryptString(4048, 16997)).append(nextToMessage)
					.append(decryptString(3905, -7197));
		}
		content.append(decryptString(4076, -5754));
		appendFieldRow(content, this.messages.getString(decryptString(3948, -24474)), true, this.user.getFirstName(), decryptString(3935, -13643),
				30, 50);
		content.append(spacerCell());
		appendFieldRow(content, this.messages.getString(decryptString(3917, 25104)), true, this.user.getLastName(), decryptString(4005, 10758),
				30, 50);
		content.append(decryptString(3982, -1390));
		content.append(decryptString(4076, -5754));
		if (this.flags.showInitials()) {
			appendFieldRow(content, this.messages.getString(decryptString(4023, 25723)), this.flags.requireInitials(), this.user.getInitials(), decryptString(3928, -13657),
					4, 4);

			content.append(spacerCell());
		}
		if (this.flags.showPreferredName()) {
			appendFieldRow(content, this.messages.getString(decryptString(3978, -26196)), this.flags.requireMiddleName(), this.user.getPreferredName().orNull(), decryptString(3863, -6390),
					30, 50);
		}
		content.append(decryptString(3982, -1390));
		content.append(decryptString(4076, -5754));
		if (this.flags.showGender()) {
			content.append(decryptString(4095, -9559));
			if (this.flags.requireGender()) {
				content.append("");
			}
			content.append(decryptString(3995, 27068));
			content.append(this.messages.getString(decryptString(4062, 22197))).append(decryptString(4079, 6346)).append(decryptString(3911, -2735));
			content.append(decryptString(3950, -2220));

			content.append(HtmlUtil.bundleSelect(this.messages, decryptString(4035, -19187), this.user.getGender().toString(), false,
					this.messages.getString(decryptString(4062, 22197))));

			content.append(decryptString(3911, -2735));
			content.append(spacerCell());
		}
		if (this.flags.showBirthDate()) {
			content.append(decryptString(4095, -9559));
			if (this.flags.requireBirthDate()) {
				content.append("");
			}
			content.append(decryptString(3965, -7054));

			content.append(this.messages.getString(decryptString(3985, -820))).append(decryptString(4079, 6346)).append(decryptString(3911, -2735));
			content.append(decryptString(3950, -2220));
			content.append(buildDateElement(this.messages, decryptString(3931, 23850), decryptString(4030, 21593), this.datePattern,
					12, EKPDate.toTimestamp(this.user.getBirthDate()), true, ctx.calendarFactory(),
					true, false, null, null, null, null, ctx.timeZone()));
			content.append(decryptString(3911, -2735));
		}
		content.append(decryptString(3982, -1390));
		content.append(decryptString(4076, -5754));
		if (this.flags.showEmail()) {
			appendFieldRow(content, this.messages.getString(decryptString(4042, 28130)), this.flags.requireEmail(), this.user.getEmail(), decryptString(3986, -18303),
					30, 85);
			content.append(spacerCell());
		}
		if (this.flags.showPhone()) {
			appendFieldRow(content, this.messages.getString(decryptString(3867, 1235)), this.flags.requirePhone(), this.user.getPhone(), decryptString(4017, -13121),
					15, 15);
		}
		content.append(decryptString(3982, -1390));
		content.append(decryptString(4076, -5754));
		if (this.flags.showJobTitle()) {
			appendFieldRow(content, this.messages.getString(decryptString(4077, -1196)), this.flags.requireJobTitle(), this.user.getJobTitle(), decryptString(4066, -26221),
					30, 85);
		}
		content.append(decryptString(3982, -1390));
		this.formatAddressSection(ctx);

		this.appendDetailFields(content, ctx.calendarFactory(), ctx.timeZone());

		final StringBuilder jsCode = new StringBuilder();
		if (ctx.getContextManager().getContextLinks().getFeatures().isCustomized()) {
			CustomLoader.load(ctx);
			jsCode.append(decryptString(3980, 11303));
		} else {
			content.append(decryptString(4040, -14912));
			appendChoiceRows(content, links);
			content.append(decryptString(4073, 8394));
			jsCode.append(decryptString(3943, 26275));
		}

		content.append(decryptString(3983, -22898));
		content.append(decryptString(3976, -20231)).append(this.messages.getString(decryptString(3906, -12842))).append(decryptString(4038, 21788));
		content.append(decryptString(3921, -10036)).append(decryptString(4060, -11742))
				.append(this.messages.getString(decryptString(4069, -29192))).append(decryptString(4074, -13204)).append(decryptString(4085, 17469))
				.append(this.messages.getString(decryptString(3998, 28987))).append(decryptString(4074, -13204)).append(decryptString(4093, -6101));
		
		content.append(decryptString(3982, -1390));

		final String buttonKey = this.flags.useAlternateSubmitText() ? decryptString(3994, 1556) : decryptString(4013, -5401);
		content.append(decryptString(3905, -7197));
		
		content.append(decryptString(3925, 12778));
		final Input submitBtn = HtmlUtil.button(decryptString(4050, -30712), this.messages.getString(buttonKey));
		submitBtn.setOnClick(jsCode.toString() + decryptString(4014, 9142));
		submitBtn.setType(decryptString(4044, 22119));
		content.append(submitBtn);

		content.append(decryptString(3905, -7197));
		content.append(decryptString(4065, -3068));

		content.append(decryptString(3960, 10334));
		content.append(decryptString(4059, -30565));
	}

	private final void formatAddressSection(final ViewContext ctx) {
		if (this.user.getAddress() == null) {
			return;
		}

		final StringBuilder body = ctx.getPageBuffer();

		if (this.flags.showAddressLine1() || this.flags.showAddressLine2() || this.flags.showCity() || this.flags.showState()
				|| this.flags.showCountry() || this.flags.showPostalCode() || this.flags.showAddressPhone()
				|| this.flags.showFax()) {
			body.append(decryptString(3907, -26982)).append(decryptString(3951, -12877)).append(decryptString(4061, 22325))
					.append(this.messages.getString(decryptString(4027, 28798))).append(decryptString(4073, 8394));
		}

		if (this.flags.showAddressLine1()) {
			body.append(decryptString(4076, -5754));
			appendWideFieldRow(body, this.messages.getString(decryptString(3861, 1808)), this.flags.requireAddressLine1(), this.user.getAddress().getLine1(), decryptString(4019, -32758),
					30, 50);
			body.append(spacerCell());
			body.append(decryptString(4091, 24764));
		}
		if (this.flags.showAddressLine2()) {
			body.append(decryptString(4076, -5754));
			appendWideFieldRow(body, this.messages.getString(decryptString(3940, -27727)), this.flags.requireAddressLine2(), this.user.getAddress().getLine2(), decryptString(4001, 13843),
					30, 50);
			body.append(decryptString(4091, 24764));
		}

		body.append(decryptString(4076, -5754));
		if (this.flags.showCity()) {
			appendFieldRow(body, this.messages.getString(decryptString(3941, 14290)), this.flags.requireCity(), this.user.getAddress().getCity(), decryptString(4086, 22807),
					30, 50);

			body.append(spacerCell());
		}
		if (this.flags.showState()) {
			appendFieldRow(body, this.messages.getString(decryptString(3912, -31090)), this.flags.requireState(), this.user.getAddress().getState(), decryptString(3870, 18519),
					30, 50);

		}
		body.append(decryptString(4091, 24764));

		body.append(decryptString(4076, -5754));
		if (this.flags.showCountry()) {
			body.append(decryptString(4064, -29906));
			if (this.flags.requireCountry()) {
				body.append("");
			}
			final SelectField countryField = new SelectField(decryptString(3923, -1371), this.messages.getString(decryptString(3934, -6563)),
					decryptString(3923, -1371),
					com.lorlator.util.SelectOptions.build(ctx.getLocale(), this.user.getAddress().getState(), this.messages), ctx.getLocale());
			body.append(countryField.getLabel()).append(decryptString(3939, -21469));
			body.append(countryField.getSelect().setID(decryptString(3923, -1371)));
			body.append(decryptString(4038, 21788));
			body.append(spacerCell());
		}
		if (this.flags.showPostalCode()) {
			appendFieldRow(body, this.messages.getString(decryptString(4092, -25155)), this.flags.requirePostalCode(), this.user.getAddress().getPostalCode(), decryptString(3953, 8623),
					10, 10);
		}
		body.append(decryptString(4091, 24764));

		body.append(decryptString(4076, -5754));
		if (this.flags.showAddressPhone()) {
			appendFieldRow(body, this.messages.getString(decryptString(4051, -31100)), this.flags.requireAddressPhone(), this.user.getAddress().getPhone(), decryptString(3990, 19450),
					15, 15);

			body.append(spacerCell());
		}
		if (this.flags.showFax()) {
			appendFieldRow(body, this.messages.getString(decryptString(4037, -17582)), this.flags.requireFax(), this.user.getAddress().getFax(), decryptString(4026, 27194),
					15, 15);
		}
		body.append(decryptString(4091, 24764));

		body.append(decryptString(4076, -5754));
		if (this.flags.showMobile()) {
			appendFieldRow(body, this.messages.getString(decryptString(4010, 16912)), this.flags.requireMobile(), this.user.getAddress().getMobile(), decryptString(3991, -18689),
					15, 15);
		}
		body.append(decryptString(4091, 24764));
	}

	private static final void appendFieldRow(final StringBuilder body, final String name, final boolean isMandatory, final String value, final String fieldName,
			final int displayLength, final int maxLength) {
		final TD dataCell = new TD().setAlign(decryptString(4058, 25756));
		if (isMandatory) {
			dataCell.addElement("");
		}
		final AttributeWidget field = HtmlUtil.textField(fieldName, value, maxLength, displayLength, name);
		dataCell.addElement(field.getLabel());
		final TD inputCell = new TD().setAlign(decryptString(4058, 25756));
		inputCell.setWidth(decryptString(3952, 24150));
		final Input inputField = field.getInput();
		inputField.setID(fieldName);
		inputField.setAlt(name);
		inputCell.addElement(inputField);
		body.append(dataCell);
		body.append(inputCell);
	}

	private static final void appendWideFieldRow(final StringBuilder body, final String name, final boolean isMandatory, final String value, final String fieldName,
			final int displayLength, final int maxLength) {
		final TD dataCell = new TD().setAlign(decryptString(4058, 25756));
		dataCell.setWidth(decryptString(3868, 22624));
		if (isMandatory) {
			dataCell.addElement("");
		}
		final AttributeWidget field = HtmlUtil.textField(fieldName, value, maxLength, displayLength, name);
		dataCell.addElement(field.getLabel());
		final TD inputCell = new TD().setAlign(decryptString(4058, 25756));
		inputCell.setColSpan(4);
		inputCell.setWidth(decryptString(3952, 24150));
		final Input inputField = field.getInput();
		inputField.setID(fieldName);
		inputField.setAlt(name);
		inputCell.addElement(inputField);
		body.append(dataCell);
		body.append(inputCell);
	}

	private final void appendDetailFields(final StringBuilder body, final CalendarFactory factory, final TimeZone tz) {

		body.append(decryptString(3859, 28981)).append(decryptString(3951, -12877)).append(decryptString(4061, 22325))
				.append(this.messages.getString(decryptString(4078, -4054))).append(decryptString(3905, -7197));
		body.append(decryptString(4076, -5754));
		appendFieldRow(body, this.messages.getString(decryptString(4052, 6771)), true, this.defaultValue == null ? "" : this.defaultValue, decryptString(3974, -22579),
				30, 50);
		body.append(spacerCell());
		body.append(decryptString(3969, -13021)).append(this.messages.getString(decryptString(4043, -8497))).append(decryptString(3905, -7197));

		body.append(decryptString(4076, -5754));
		if (this.flags.showCompany()) {
			appendFieldRow(body, this.messages.getString(decryptString(4007, -6850)), this.flags.requireCompany(), this.user.getAddress().getCompany(), decryptString(4089, -12343),
					30, 50);
			body.append(spacerCell());
		}
		if (this.flags.showEmployeeNumber()) {
			appendFieldRow(body, this.messages.getString(decryptString(4075, 28616)), this.flags.requireEmployeeNumber(), this.user.getEmployeeNumber(), decryptString(3910, 3509),
					15, 15);
		}
		body.append(decryptString(4091, 24764));

		body.append(decryptString(4076, -5754));
		if (this.flags.showDivision()) {
			appendSelectRow(body, this.messages.getString(decryptString(4053, -2731)), this.flags.requireDivision(), this.user.getJobTitle(), decryptString(3984, -20127), this.messages, this.options);
			body.append(spacerCell());
		}
		if (this.flags.showSupervisor()) {
			appendFieldRow(body, this.messages.getString(decryptString(3915, -3263)), this.flags.isSupervisorRequired(), this.user.getSupervisor(), decryptString(3864, -6878),
					30, 85);
		}
		body.append(decryptString(3982, -1390));

		body.append(decryptString(4076, -5754));
		if (this.flags.showCostCenter()) {
			appendFieldRow(body, this.messages.getString(decryptString(3920, -176)), this.flags.requireCostCenter(), this.user.getManagerName(), decryptString(4083, 1373),
					30, 85);
			body.append(spacerCell());
		}
		if (this.flags.showLocation()) {
			appendFieldRow(body, this.messages.getString(decryptString(4055, -5570)), this.flags.requireLocation(), this.user.getLocation(), decryptString(4088, -15619),
					30, 85);

		}
		body.append(decryptString(3982, -1390));

		body.append(decryptString(4076, -5754));
		if (this.flags.showCounty()) {
			appendFieldRow(body, this.messages.getString(decryptString(4031, 31045)), this.flags.requireCounty(), this.user.getAddress().getCounty(), decryptString(4057, -8236),
					30, 85);
			body.append(spacerCell());
		}
		if (this.flags.showBusinessUnit()) {
			appendFieldRow(body, this.messages.getString(decryptString(3964, 19805)), this.flags.requireBusinessUnit(), this.user.getSupervisorEmail(), decryptString(3992, -9304),
					30, 85);
		}
		body.append(decryptString(3982, -1390));

		body.append(decryptString(4076, -5754));
		if (this.flags.showHireDate()) {

			body.append(decryptString(4095, -9559));
			if (this.flags.requireHireDate()) {
				body.append("");
			}
			body.append(decryptString(3857, -26690));

			body.append(this.messages.getString(decryptString(4008, 5102))).append(decryptString(4079, 6346)).append(decryptString(3911, -2735));
			body.append(decryptString(3955, -30185));

			body.append(
					buildDateElement(this.messages, decryptString(3931, 23850), decryptString(3942, 14958), this.datePattern,
							12, this.user.getHireDate(), true, factory, true, false, null, null, null,
							null, tz));

			body.append(decryptString(3911, -2735));
			body.append(spacerCell());
		}

	}

	private final void appendChoiceRows(final StringBuilder body, final ContextSettings links) {

		/*
		 *  Create the header row for the choice fields
		 *  if one or more of these is selected
		 */
		if (this.flags.showOrgLevel1() || this.flags.showOrgLevel2() || this.flags.showOrgLevel3() || this.flags.showOrgLevel4()
				|| (links.getFeatures().isEmbedded() && this.flags.showOrgLevel8())) {
			body.append(decryptString(3859, 28981)).append(decryptString(3951, -12877)).append(decryptString(4061, 22325))
					.append(this.messages.getString(decryptString(3924, 7173))).append(decryptString(3905, -7197));
			final String subHeader = this.messages.getString(decryptString(3977, 20202));
			if (!Validate.isBlank(subHeader) && !subHeader.equals(decryptString(3977, 20202))) {
				body.append(decryptString(4047, 17213)).append(new Em(subHeader)).append(decryptString(3905, -7197));
			}
		}

		/*
		 * 	Iterate over the fields
		 * 	and append them to the form if they are set
		 *  to enabled; the fifth row is choice field 8
		 */
		int count = 0;
		for (int i = 0; i < this.rows.size(); i++) {

			if (!isOptionEnabled(i)) {
				continue;
			}

			if (count % 2 == 0) {
				body.append(decryptString(3865, 11804)).append(decryptString(3868, 22624)).append(decryptString(4061, 22325));
			} else {
				body.append(spacerCell());
				body.append(decryptString(3993, -765)).append(decryptString(3868, 22624)).append(decryptString(4061, 22325));
			}

			body.append(decryptString(4002, 29162)).append((i == 4 ? 8 : i + 1)).append(decryptString(4061, 22325));
			String promptText = null;
			switch (i) {
			case 0: {
				if (this.flags.requireOrgLevel1()) {
					body.append("");
				}
				promptText = com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 101);
				body.append(com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 101));
				break;
			}
			case 1: {
				if (this.flags.requireOrgLevel2()) {
					body.append("");
				}
				promptText = com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 102);
				body.append(com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 102));
				break;
			}
			case 2: {
				if (this.flags.requireOrgLevel3()) {
					body.append("");
				}
				promptText = com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 103);
				body.append(com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 103));
				break;
			}
			case 3: {
				if (this.flags.requireOrgLevel4()) {
					body.append("");
				}
				promptText = com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 104);
				body.append(com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 104));
				break;
			}
			case 4: {
				if (this.flags.requireOrgLevel8()) {
					body.append("");
				}
				promptText = com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 108);
				body.append(com.lorlator.appl.organization.OrganizationLevelNames.label(this.messages.getLocale(), 108));
				break;
			}
			}
			body.append(decryptString(4079, 6346));
			body.append(decryptString(4012, -1211)).append(decryptString(3952, 24150)).append(decryptString(4061, 22325));

			String value = "";
			boolean selectMenu = true;
			switch (i) {
			case 0: {
				selectMenu = this.settings.orgLevel1DropDown.isEnabled();
				value = this.user.getOrgLevelValue(1);
				break;
			}
			case 1: {
				selectMenu = this.settings.orgLevel2DropDown.isEnabled();
				value = this.user.getOrgLevelValue(2);
				break;
			}
			case 2: {
				selectMenu = this.settings.orgLevel3DropDown.isEnabled();
				value = this.user.getOrgLevelValue(3);
				break;
			}
			case 3: {
				selectMenu = this.settings.orgLevel4DropDown.isEnabled();
				value = this.user.getOrgLevelValue(4);
				break;
			}
			case 4: {
				selectMenu = this.settings.orgLevel8DropDown.isEnabled();
				value = this.user.getOrgLevelValue(8);
			}
			}
			if (selectMenu) {
				body.append(decryptString(4003, -23805)).append((i == 4 ? 8 : i + 1)).append(decryptString(3871, 22697))
						.append((i == 4 ? 8 : i + 1)).append(" ");
				if (promptText != null) {
					body.append(decryptString(3970, 10595)).append(promptText).append("");
				}
				body.append("");
				for (final Map.Entry<String, String> e : this.rows.get(i).entrySet()) {
					final String k = e.getKey();
					final String v = e.getValue();
					if (value == null && k.equals("")) {
						body.append(decryptString(3979, -25557)).append(k).append(decryptString(4004, 14191)).append(v);
					} else if (k.equals(value)) {
						body.append(decryptString(3979, -25557)).append(k).append(decryptString(4004, 14191)).append(v);
					} else {
						body.append(decryptString(3979, -25557)).append(k).append(decryptString(4061, 22325)).append(v);
					}
				}
				body.append(decryptString(3997, 4669));
			} else {
				body.append(HtmlUtil
						.simpleTextField(decryptString(3927, 406) + (i == 4 ? 8 : i + 1), value, "")
						.getInput().setMaxlength(1000)
						.setAlt(promptText == null ? "" : promptText).setID(decryptString(3927, 406) + (i == 4 ? 8 : i + 1)));
			}

			if (count % 2 == 0) {
				body.append(decryptString(4038, 21788));
			} else {
				body.append(decryptString(3905, -7197));
			}
			count++;
		}
		 
	}

	private final boolean isOptionEnabled(final int i) {
		boolean enabled = false;
		switch (i) {
		case 0: {
			enabled = this.flags.showOrgLevel1();
			break;
		}
		case 1: {
			enabled = this.flags.showOrgLevel2();
			break;
		}
		case 2: {
			enabled = this.flags.showOrgLevel3();
			break;
		}
		case 3: {
			enabled = this.flags.showOrgLevel4();
			break;
		}
		case 4: {
			enabled = this.flags.showOrgLevel8();
			break;
		}

		}
		return enabled;
	}

	private final static TD spacerCell() {
		return new TD().setWidth(decryptString(3938, 16058));
	}

	private static Element buildDateElement(final ResourceBundle bundle, final String shortDateFormat, final String dateFieldName,
			final String datePattern, final int dateFieldMaxLength, final Timestamp initialDate, final boolean allowEmpty, final CalendarFactory cf, final boolean dateSelector, final boolean timeSelector, final String format, final String hourField, final String minuteField,
			final String secondField, final TimeZone tz) {
		final FieldDefaults d = new FieldDefaults(dateFieldName);
		d.setMaxLength(dateFieldMaxLength);
		d.setTimestamp(initialDate);
		d.setParseValue(allowEmpty);
		d.setTriggerId(hourField);
		d.setImageTitle(minuteField);
		d.setImageUrl(secondField);
		return d.build(cf, bundle.getLocale(), dateSelector, timeSelector, null);
	}

	@Override
	protected PageType getPageType() {
		return PageType.SELF_REG;
	}

	private static final void appendSelectRow(final StringBuilder body, final String name, final boolean isMandatory, final String value,
			final String fieldName, final ResourceBundle bundle, final List<String> optionKeys) {
		body.append(decryptString(4094, -28144));
		body.append(name).append(isMandatory ? "" : "");
		body.append(decryptString(4094, -28144));
		body.append(decryptString(3914, -6799) + fieldName + "");
		body.append(decryptString(3989, -15917) + bundle.getString(decryptString(3996, 25840)) + decryptString(4074, -13204));
		for (final String key : optionKeys) {
			final String label = bundle.getString(key);
			body.append(decryptString(4033, -9188) + label + decryptString(3947, -21931));
			if (label.equals(value)) {
				body.append(decryptString(4082, 3371));
			}
			body.append("" + label + decryptString(4074, -13204));
		}
		body.append(decryptString(3997, 4669));
		body.append(decryptString(4038, 21788));
	}

	public static void setState(int[] stateArg) {
		state = stateArg;
	}

	public static int[] getState() {
		return state;
	}

	private static int[] state;
	private static final String[] strings;
	private static final String[] cache;

	private static final String preloadedText;
	private static final String secondaryText;

	// Decodes the packed string table that decryptString reads from.
	static {
		String[] decoded = new String[210];
		int[] initialState = new int[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setState(initialState);
		char chunkLength = 'G';
		int offset = -1;
		outer: while (true) {
			int seed = 134;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int index = 0;
				int limit = length;
				char[] target = chars;
				int key = seed;
				int pending;
				if (length <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						if (limit <= index) {
							String value = new String(target).intern();
							switch (currentMode) {
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									break;
								}
								strings = decoded;
								cache = new String[210];
								preloadedText = decryptString(3981, 31324);
								secondaryText = decryptString(3932, -19055);
								break outer;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0006';
								offset = -1;
								break;
							}
							seed = 111;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							mode = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int xorKey = key;
					char[] buffer = target;
					int position = index;
					while (true) {
						char current = buffer[position];
						int mix;
						switch (index % 7) {
						case 0:
							mix = 192;
							break;
						case 1:
							mix = 75;
							break;
						case 2:
							mix = 30;
							break;
						case 3:
							mix = 45;
							break;
						case 4:
							mix = 52;
							break;
						case 5:
							mix = 229;
							break;
						default:
							mix = 222;
							break;
						}
						buffer[position] = (char) (current ^ (xorKey ^ mix));
						index++;
						if (key != 0) {
							pending = 1;
							break;
						}
						xorKey = key;
						buffer = target;
						position = key;
					}
				}
			}
		}
	}

	// Decodes one entry of the string table on first use and caches it.
	private static String decryptString(int id, int salt) {
		int index = (id ^ 0xfdf) & 0xffff;
		if (cache[index] == null) {
			char[] chars = strings[index].toCharArray();
			int key;
			switch (chars[0] & 0xff) {
			case 0:
				key = 107;
				break;
			case 1:
				key = 215;
				break;
			case 2:
				key = 123;
				break;
			case 3:
				key = 196;
				break;
			case 4:
				key = 254;
				break;
			case 5:
				key = 133;
				break;
			case 6:
				key = 28;
				break;
			case 7:
				key = 175;
				break;
			case 8:
				key = 102;
				break;
			case 9:
				key = 10;
				break;
			case 10:
				key = 34;
				break;
			case 11:
				key = 58;
				break;
			case 12:
				key = 207;
				break;
			case 13:
				key = 63;
				break;
			case 14:
				key = 167;
				break;
			case 15:
				key = 62;
				break;
			case 16:
				key = 35;
				break;
			case 17:
				key = 247;
				break;
			case 18:
				key = 59;
				break;
			case 19:
				key = 178;
				break;
			case 20:
				key = 168;
				break;
			case 21:
				key = 146;
				break;
			case 22:
				key = 188;
				break;
			case 23:
				key = 181;
				break;
			case 24:
				key = 65;
				break;
			case 25:
				key = 90;
				break;
			case 26:
				key = 220;
				break;
			case 27:
				key = 144;
				break;
			case 28:
				key = 252;
				break;
			case 29:
				key = 0;
				break;
			case 30:
				key = 170;
				break;
			case 31:
				key = 253;
				break;
			case 32:
				key = 53;
				break;
			case 33:
				key = 32;
				break;
			case 34:
				key = 137;
				break;
			case 35:
				key = 21;
				break;
			case 36:
				key = 200;
				break;
			case 37:
				key = 234;
				break;
			case 38:
				key = 48;
				break;
			case 39:
				key = 85;
				break;
			case 40:
				key = 112;
				break;
			case 41:
				key = 233;
				break;
			case 42:
				key = 210;
				break;
			case 43:
				key = 212;
				break;
			case 44:
				key = 248;
				break;
			case 45:
				key = 245;
				break;
			case 46:
				key = 202;
				break;
			case 47:
				key = 31;
				break;
			case 48:
				key = 149;
				break;
			case 49:
				key = 152;
				break;
			case 50:
				key = 111;
				break;
			case 51:
				key = 37;
				break;
			case 52:
				key = 241;
				break;
			case 53:
				key = 206;
				break;
			case 54:
				key = 192;
				break;
			case 55:
				key = 103;
				break;
			case 56:
				key = 66;
				break;
			case 57:
				key = 240;
				break;
			case 58:
				key = 61;
				break;
			case 59:
				key = 237;
				break;
			case 60:
				key = 134;
				break;
			case 61:
				key = 4;
				break;
			case 62:
				key = 135;
				break;
			case 63:
				key = 92;
				break;
			case 64:
				key = 114;
				break;
			case 65:
				key = 219;
				break;
			case 66:
				key = 190;
				break;
			case 67:
				key = 12;
				break;
			case 68:
				key = 2;
				break;
			case 69:
				key = 11;
				break;
			case 70:
				key = 36;
				break;
			case 71:
				key = 67;
				break;
			case 72:
				key = 49;
				break;
			case 73:
				key = 33;
				break;
			case 74:
				key = 93;
				break;
			case 75:
				key = 164;
				break;
			case 76:
				key = 121;
				break;
			case 77:
				key = 249;
				break;
			case 78:
				key = 88;
				break;
			case 79:
				key = 23;
				break;
			case 80:
				key = 18;
				break;
			case 81:
				key = 125;
				break;
			case 82:
				key = 101;
				break;
			case 83:
				key = 213;
				break;
			case 84:
				key = 108;
				break;
			case 85:
				key = 166;
				break;
			case 86:
				key = 132;
				break;
			case 87:
				key = 81;
				break;
			case 88:
				key = 232;
				break;
			case 89:
				key = 27;
				break;
			case 90:
				key = 244;
				break;
			case 91:
				key = 171;
				break;
			case 92:
				key = 30;
				break;
			case 93:
				key = 105;
				break;
			case 94:
				key = 242;
				break;
			case 95:
				key = 183;
				break;
			case 96:
				key = 160;
				break;
			case 97:
				key = 129;
				break;
			case 98:
				key = 197;
				break;
			case 99:
				key = 186;
				break;
			case 100:
				key = 180;
				break;
			case 101:
				key = 9;
				break;
			case 102:
				key = 189;
				break;
			case 103:
				key = 55;
				break;
			case 104:
				key = 142;
				break;
			case 105:
				key = 57;
				break;
			case 106:
				key = 223;
				break;
			case 107:
				key = 191;
				break;
			case 108:
				key = 177;
				break;
			case 109:
				key = 145;
				break;
			case 110:
				key = 113;
				break;
			case 111:
				key = 153;
				break;
			case 112:
				key = 98;
				break;
			case 113:
				key = 222;
				break;
			case 114:
				key = 96;
				break;
			case 115:
				key = 211;
				break;
			case 116:
				key = 80;
				break;
			case 117:
				key = 193;
				break;
			case 118:
				key = 138;
				break;
			case 119:
				key = 218;
				break;
			case 120:
				key = 161;
				break;
			case 121:
				key = 119;
				break;
			case 122:
				key = 15;
				break;
			case 123:
				key = 163;
				break;
			case 124:
				key = 50;
				break;
			case 125:
				key = 203;
				break;
			case 126:
				key = 239;
				break;
			case 127:
				key = 226;
				break;
			case 128:
				key = 214;
				break;
			case 129:
				key = 169;
				break;
			case 130:
				key = 224;
				break;
			case 131:
				key = 19;
				break;
			case 132:
				key = 52;
				break;
			case 133:
				key = 116;
				break;
			case 134:
				key = 124;
				break;
			case 135:
				key = 89;
				break;
			case 136:
				key = 184;
				break;
			case 137:
				key = 243;
				break;
			case 138:
				key = 130;
				break;
			case 139:
				key = 231;
				break;
			case 140:
				key = 155;
				break;
			case 141:
				key = 122;
				break;
			case 142:
				key = 14;
				break;
			case 143:
				key = 228;
				break;
			case 144:
				key = 100;
				break;
			case 145:
				key = 109;
				break;
			case 146:
				key = 251;
				break;
			case 147:
				key = 16;
				break;
			case 148:
				key = 148;
				break;
			case 149:
				key = 131;
				break;
			case 150:
				key = 198;
				break;
			case 151:
				key = 95;
				break;
			case 152:
				key = 246;
				break;
			case 153:
				key = 82;
				break;
			case 154:
				key = 22;
				break;
			case 155:
				key = 139;
				break;
			case 156:
				key = 194;
				break;
			case 157:
				key = 71;
				break;
			case 158:
				key = 73;
				break;
			case 159:
				key = 6;
				break;
			case 160:
				key = 143;
				break;
			case 161:
				key = 70;
				break;
			case 162:
				key = 1;
				break;
			case 163:
				key = 68;
				break;
			case 164:
				key = 205;
				break;
			case 165:
				key = 84;
				break;
			case 166:
				key = 255;
				break;
			case 167:
				key = 147;
				break;
			case 168:
				key = 94;
				break;
			case 169:
				key = 45;
				break;
			case 170:
				key = 110;
				break;
			case 171:
				key = 128;
				break;
			case 172:
				key = 230;
				break;
			case 173:
				key = 154;
				break;
			case 174:
				key = 127;
				break;
			case 175:
				key = 209;
				break;
			case 176:
				key = 250;
				break;
			case 177:
				key = 182;
				break;
			case 178:
				key = 187;
				break;
			case 179:
				key = 13;
				break;
			case 180:
				key = 25;
				break;
			case 181:
				key = 208;
				break;
			case 182:
				key = 54;
				break;
			case 183:
				key = 217;
				break;
			case 184:
				key = 117;
				break;
			case 185:
				key = 29;
				break;
			case 186:
				key = 126;
				break;
			case 187:
				key = 174;
				break;
			case 188:
				key = 44;
				break;
			case 189:
				key = 26;
				break;
			case 190:
				key = 97;
				break;
			case 191:
				key = 76;
				break;
			case 192:
				key = 158;
				break;
			case 193:
				key = 72;
				break;
			case 194:
				key = 172;
				break;
			case 195:
				key = 136;
				break;
			case 196:
				key = 156;
				break;
			case 197:
				key = 87;
				break;
			case 198:
				key = 75;
				break;
			case 199:
				key = 51;
				break;
			case 200:
				key = 40;
				break;
			case 201:
				key = 83;
				break;
			case 202:
				key = 104;
				break;
			case 203:
				key = 20;
				break;
			case 204:
				key = 216;
				break;
			case 205:
				key = 39;
				break;
			case 206:
				key = 24;
				break;
			case 207:
				key = 5;
				break;
			case 208:
				key = 41;
				break;
			case 209:
				key = 150;
				break;
			case 210:
				key = 74;
				break;
			case 211:
				key = 56;
				break;
			case 212:
				key = 157;
				break;
			case 213:
				key = 42;
				break;
			case 214:
				key = 179;
				break;
			case 215:
				key = 17;
				break;
			case 216:
				key = 46;
				break;
			case 217:
				key = 201;
				break;
			case 218:
				key = 199;
				break;
			case 219:
				key = 118;
				break;
			case 220:
				key = 236;
				break;
			case 221:
				key = 185;
				break;
			case 222:
				key = 86;
				break;
			case 223:
				key = 238;
				break;
			case 224:
				key = 64;
				break;
			case 225:
				key = 195;
				break;
			case 226:
				key = 165;
				break;
			case 227:
				key = 60;
				break;
			case 228:
				key = 204;
				break;
			case 229:
				key = 229;
				break;
			case 230:
				key = 99;
				break;
			case 231:
				key = 3;
				break;
			case 232:
				key = 106;
				break;
			case 233:
				key = 225;
				break;
			case 234:
				key = 77;
				break;
			case 235:
				key = 115;
				break;
			case 236:
				key = 221;
				break;
			case 237:
				key = 47;
				break;
			case 238:
				key = 159;
				break;
			case 239:
				key = 120;
				break;
			case 240:
				key = 43;
				break;
			case 241:
				key = 7;
				break;
			case 242:
				key = 227;
				break;
			case 243:
				key = 140;
				break;
			case 244:
				key = 173;
				break;
			case 245:
				key = 151;
				break;
			case 246:
				key = 141;
				break;
			case 247:
				key = 78;
				break;
			case 248:
				key = 8;
				break;
			case 249:
				key = 162;
				break;
			case 250:
				key = 79;
				break;
			case 251:
				key = 38;
				break;
			case 252:
				key = 69;
				break;
			case 253:
				key = 91;
				break;
			case 254:
				key = 235;
				break;
			default:
				key = 176;
				break;
			}
			int evenKey = (salt & 0xff) - key;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((salt & 0xffff) >>> 8) - key;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				char current = chars[i];
				if (i % 2 == 0) {
					chars[i] = (char) (current ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (current ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			cache[index] = new String(chars).intern();
		}
		return cache[index];
	}
}
