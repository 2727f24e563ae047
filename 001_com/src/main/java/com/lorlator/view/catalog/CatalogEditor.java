/*
 * Renders the catalog editor page for one course item as HTML table rows built with ECS elements
 * and appended to a StringBuilder. There are three sections: a course section built from the
 * item's flags and limits, a module section with policy and organization rows, and a settings
 * section with one checkbox. Callers must fill the page's state through the setters before
 * rendering, because the append methods read that state directly and call toString on both
 * buffers. appendContent fixes the order of the sections and gates the module section on the
 * item's navigation page and the user's rights. Each search picker is registered in the
 * UserSession under a number taken from the rule number or a row sequence, and the rendered URLs
 * and ids reuse those numbers. All literal markup, field names and bundle keys come from a string
 * table that is decoded on demand at the end of the class.
 */
package com.lorlator.view.catalog;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.Course;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.catalog.policy.PolicyEntry;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.newreports.reportOptionsKey.Organization;
import com.lorlator.screen.Layout;
import com.lorlator.screen.LayoutRenderer;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.PageWriter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage2;
import com.lorlator.view.widget.ActionField;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;
import com.lorlator.picker.CourseEnrollmentForm;
import com.lorlator.picker.EnrollmentPolicyForm;
import com.lorlator.picker.ModuleEnrollmentForm;
import com.lorlator.html.HtmlFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

/**
 * Needed because several collections are created raw, such as the ArrayList and HashMaps in the
 * field initializers and the List of options in appendCourseSection.
 */
@SuppressWarnings("unchecked")
public final class CatalogEditor extends CatalogPage {
	/**
	 * Checked state of the single checkbox that appendSettingsSection renders.
	 */
	private boolean policyEnabled;
	/**
	 * Initial checked state of the first checkbox at the end of the module section.
	 */
	private boolean checked;
	/**
	 * State of the second checkbox at the end of the module section; that checkbox is rendered
	 * only while showExtra is true.
	 */
	private boolean secondaryFlag;
	private boolean showExtra;
	/**
	 * Initial text of the picker text area in the course section; appendCourseSection calls
	 * toString on it, so it must be set before rendering.
	 */
	private StringBuilder tableBuffer;
	/**
	 * Value of the form field that addFormFields adds; its field name matches the display field of
	 * the multi-select picker registered in appendCourseSection, so both address the same form
	 * field.
	 */
	private StringBuilder listBuffer;
	/**
	 * Text shown in the read-only contact field at the top of the module section.
	 */
	private String selectedValue;
	/**
	 * Values preselected in the multi-select picker; addOption appends in call order and keeps
	 * duplicates.
	 */
	private final List<String> options = new ArrayList();
	/**
	 * Maps a row code to an organization name; the module section renders one row per entry in the
	 * map's iteration order, or one blank row when the map is empty.
	 */
	private Map<String, String> orgNames = new HashMap();
	/**
	 * Keyed by the same codes as orgNames; gives the text put into each organization row's code
	 * picker.
	 */
	private Map<String, String> groupNames = new HashMap();
	/**
	 * Keyed by the organization name, which is the value in orgNames, not the code; gives the
	 * read-only display text of that row.
	 */
	private Map<String, String> orgLabels = new HashMap();
	/**
	 * Row code to PolicyEntry; the LinkedHashMap default keeps insertion order, and rows are
	 * numbered from 1 in iteration order, but the setter can swap in any map type.
	 */
	private Map<String, PolicyEntry> editableEntries = new LinkedHashMap<>();
	/**
	 * Keyed by the entry code (the key of editableEntries), giving the label shown in that row's
	 * module picker.
	 */
	private Map<String, String> entryLabels = new HashMap<>();
	/**
	 * Keyed by the module id of each PolicyEntry rather than by the entry code, giving the
	 * read-only module text.
	 */
	private Map<String, String> entryValues = new HashMap<>();
	/**
	 * Compared with ObjectType codes, both to check one of the two type radios and to choose which
	 * of the two tables gets the extra row style.
	 */
	private String selectedType;
	/**
	 * Creator id to PersonName, looked up once per creator when the creator list is built.
	 */
	private Map<String, PersonName> userNameFormats = new HashMap<>();
	/**
	 * Shown above the module controls only when it is not blank.
	 */
	private String notice;

	/**
	 * Only the superclass receives the arguments; the buffers stay null and the maps and flags
	 * stay at their defaults until the setters run.
	 */
	public CatalogEditor(String frameName, Course catalogItem, String enableLabel, String tableId,
			boolean displayInLabel) {
		super(frameName, catalogItem, enableLabel, tableId, displayInLabel);
	}

	/**
	 * Keeps the reference rather than a snapshot, so whatever the caller appends before rendering
	 * is included.
	 */
	public final void setTableBuffer(StringBuilder buffer) {
		this.tableBuffer = buffer;
	}

	/**
	 * Same as setTableBuffer: the reference is stored and read by addFormFields.
	 */
	public final void setListBuffer(StringBuilder buffer) {
		this.listBuffer = buffer;
	}

	public final void setSelectedValue(String value) {
		this.selectedValue = value;
	}

	/**
	 * Appends to the preselection list; nothing removes entries, so each call adds to what a later
	 * render preselects.
	 */
	public final void addOption(String option) {
		this.options.add(option);
	}

	/**
	 * Replaces the map reference; the map is read only at render time, so later changes to it are
	 * still seen.
	 */
	public final void setOrgNames(Map<String, String> names) {
		this.orgNames = names;
	}

	public final void setGroupNames(Map<String, String> names) {
		this.groupNames = names;
	}

	public final void setOrgLabels(Map<String, String> names) {
		this.orgLabels = names;
	}

	public void setChecked(boolean b) {
		this.checked = b;
	}

	public void setSecondaryFlag(boolean b) {
		this.secondaryFlag = b;
	}

	public void setShowExtra(boolean b) {
		this.showExtra = b;
	}

	/**
	 * Replacing the map also replaces its ordering, which decides row numbering in the module
	 * section.
	 */
	public final void setEditableEntries(Map<String, PolicyEntry> value) {
		this.editableEntries = value;
	}

	public final void setEntryLabels(Map<String, String> value) {
		this.entryLabels = value;
	}

	public final void setEntryValues(Map<String, String> value) {
		this.entryValues = value;
	}

	public final void setSelectedType(String value) {
		this.selectedType = value;
	}

	/**
	 * Runs the superclass fields first, then adds three named fields and one value field carrying
	 * the listBuffer text.
	 */
	@Override
	protected void addFormFields(ViewContext context, Form form) {
		super.addFormFields(context, form);
		form.addElement(HtmlUtil.formField(decodeString(25843, 12816)));
		form.addElement(
				HtmlUtil.formField(decodeString(25773, -27292)));
		form.addElement(HtmlUtil.formField(decodeString(25730, -16641)));

		// The field name joins Organization.KEY_PREFIX with the same suffix that
		// appendCourseSection uses as the picker's display field.
		form.addElement(
				HtmlUtil.formValueField(Organization.KEY_PREFIX + decodeString(25738, -19515),
						this.listBuffer.toString()));
	}

	/**
	 * Script fragments are appended in a fixed order around two localized messages.
	 */
	@Override
	public final void appendScript(StringBuilder htmlBuffer, ResourceBundle bundle) {
		htmlBuffer.append(decodeString(25764, 480));

		// escapeEcmaScript keeps quotes, backslashes or newlines in the translated text from
		// ending the script string literal that the fragments open and close.
		htmlBuffer.append(decodeString(25737, -11116)
				+ StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(25849, -9450)))
				+ decodeString(25820, 380));

		htmlBuffer.append(decodeString(25831, -7449));

		// The second message is escaped the same way and closed by the same fragment as the first
		// one.
		htmlBuffer.append(decodeString(25623, 28440)
				+ StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(25787, -21903)))
				+ decodeString(25820, 380));

		htmlBuffer.append("");

		htmlBuffer.append(decodeString(25740, 10988));
	}

	@Override
	public final void appendPageHeader(ViewContext context) {
		// The header goes into the context's page buffer, not into the content buffer that
		// appendContent fills.
		StringBuilder usersBuffer = context.getPageBuffer();
		Info info = context.getContextManager().getInfo();
		MessageBundle messageBundle = context.getBundle();
		PageWriter.writeHeader(usersBuffer, decodeString(25613, 26208), messageBundle, info);
	}

	/**
	 * Wraps the sections in an opening and a closing fragment; the course and module sections
	 * depend on the item's navigation page, and the settings section is always rendered.
	 */
	@Override
	public final void appendContent(ViewContext context, StringBuilder catalogBuffer) {
		catalogBuffer.append(decodeString(25855, -9106));
		// The NavPage is resolved from the item type's name; a page that is not selectable skips
		// both the course and the module sections.
		NavPage nav = NavPage.fromName(this.item.getType().getName());
		if (nav.isSelectable()) {
			appendCourseSection(catalogBuffer, context.getBundle(), 1, context.getBaseUrl(),
					context.getUserSession(), context);
			// This right is read from the context manager's permissions; appendModuleSection
			// checks the user session's permissions again before it enables its editing buttons.
			if (context.getContextManager().getPermissions()
					.hasRight(Permissions.AccessRight.ENROLLMENT_POLICY_EDITOR)) {
				appendModuleSection(catalogBuffer, context.getBundle(), context.getBaseUrl(),
						context.getUserSession());
			}
		}
		// Runs whether or not the earlier sections were rendered, so the settings checkbox is
		// always in the form.
		appendSettingsSection(context.getBundle(), catalogBuffer);
		catalogBuffer.append(decodeString(25778, -20215));
	}

	/**
	 * Builds the course section. ruleNumber is the picker registration number for the organization
	 * picker, and one above it is the number for the modules picker, so a rule number of 1
	 * registers numbers 1 and 2.
	 */
	private final void appendCourseSection(StringBuilder catalogBuffer, ResourceBundle bundle, int ruleNumber,
			String baseUrl, UserSession userSession, ViewContext context) {
		CheckboxField checkbox = null;
		int number = ruleNumber;
		// The type name is compared later against the home page name to choose between the
		// CourseRecord and CourseDetails branches.
		String elem = this.item.getType().getName();
		// Section title row spanning both columns, using the same class string as the module
		// section's title.
		catalogBuffer
				.append(new TR(
						new TD(bundle.getString(decodeString(25732, 26303)))

								.setColSpan(2).setClass(decodeString(25786, -23687))));
		Table table = new Table();
		table.addElement(new TR(new TD(new Em(bundle.getString(decodeString(25845, -16621))))));

		table.addElement(new TR(new TD(new BR())));

		// The first checkbox reflects item.isActive().
		checkbox = HtmlUtil.checkbox(decodeString(25748, -14339),
				"", this.item.isActive(),
				bundle.getString(decodeString(25836, -31729)));
		table.addElement(new TR(new TD(checkbox.getElement())));
		// Assumes that any item whose type supports prerequisites is a CourseDetails; another
		// class would fail the cast.
		if (this.item.getType().supportsPrerequisites()) {

			CourseDetails courseDetails = (CourseDetails) this.item;
			CheckboxField prereqsCheckbox = HtmlUtil.checkbox(decodeString(25774, 2973),
					"",
					courseDetails.isPrerequisiteEnforced(),
					bundle.getString(decodeString(25755, 6586)).replace("", ""));
			// With the configuration option on, addCheckboxRow attaches a click handler and adds
			// the dependent bypass checkbox below; otherwise only the plain checkbox row is added.
			if (context.getContextManager().getConfiguration().getCourseSettings().isPrerequisiteOptionEnabled()) {
				addCheckboxRow(bundle, table, prereqsCheckbox);
			} else {
				table.addElement(new TR(new TD(prereqsCheckbox.getElement())));
			}
		}
		// Home page items are cast to CourseRecord and read their enrollment settings from it.
		if (elem.equals(NavPage.homePage.getName())) {
			CourseRecord courseRecord = (CourseRecord) this.item;
			CheckboxField prereqsCheckbox = HtmlUtil.checkbox(decodeString(25774, 2973),
					"",
					courseRecord.isPrerequisiteEnforced(),
					bundle.getString(decodeString(25755, 6586)));
			if (context.getContextManager().getConfiguration().getCourseSettings().isPrerequisiteOptionEnabled()) {
				addCheckboxRow(bundle, table, prereqsCheckbox);
			} else {
				table.addElement(new TR(new TD(prereqsCheckbox.getElement())));
			}
			// In this branch the click handler is always attached, while the CourseDetails branch
			// attaches it only when the workflow is enabled.
			checkbox = HtmlUtil.checkbox(decodeString(25785, -15308),
					"",
					courseRecord.getEnrollmentSettings().isEnrollmentAllowed(),
					bundle.getString(decodeString(25784, -26200)));

			checkbox.getInput().setOnClick(decodeString(25830, 11292));
			table.addElement(new TR(new TD(checkbox.getElement())));
			checkbox = HtmlUtil.checkbox(decodeString(25600, 15601),
					"",
					courseRecord.isFollowUpEnabled(), bundle.getString(decodeString(25731, -13430)));

			// Disabled unless enrollment is allowed and the workflow is enabled; for example, with
			// enrollment allowed but the workflow off, the box is still rendered disabled.
			checkbox.getInput().setDisabled(
					!(courseRecord.getEnrollmentSettings().isEnrollmentAllowed() &&
							context.getContextManager().getSystemSettings().getWorkflowSettings()
									.isEnabled()));
			// Starts with the same fragment that addCheckboxRow puts before the bypass checkbox,
			// so both dependent checkboxes open the same way.
			table.addElement(new TR(new TD(decodeString(25776, 29767) +
					checkbox.getElement())));
			String checkboxId = "";
			// The help text is passed only when help is enabled in the permissions; otherwise null
			// is passed.
			checkbox = HtmlUtil.checkboxWithHelp(decodeString(25745, -6391),
					checkboxId,
					courseRecord.getEnrollmentSettings().isApprovalRequired(),
					bundle.getString(decodeString(25840, -9560)),
					context.getContextManager().getPermissions().isHelpEnabled() ?
							bundle.getString(
									decodeString(25771, -27597))
							:
							null);
			table.addElement(new TR(new TD(checkbox.getElement())));
			checkbox = HtmlUtil.checkbox(decodeString(25627, -30566),
					"",
					courseRecord.getEnrollmentSettings().isNotificationEnabled(),
					bundle.getString(decodeString(25619, -9917)));

			table.addElement(new TR(new TD(checkbox.getElement())));
		} else {
			// Every CourseDetails read in this branch casts the item again; a home page item never
			// reaches it.
			checkbox = HtmlUtil.checkbox(decodeString(25785, -15308),
					"",
					((CourseDetails) this.item)
							.getEnrollmentSettings().isEnrollmentAllowed(),
					bundle.getString(decodeString(25784, -26200)));
			if (context.getContextManager().getSystemSettings().getWorkflowSettings().isEnabled()) {
				checkbox.getInput().setOnClick(decodeString(25830, 11292));
			}
			table.addElement(new TR(new TD(checkbox.getElement())));
			checkbox = HtmlUtil.checkbox(decodeString(25600, 15601),
					"",
					((CourseDetails) this.item).isFollowUpEnabled(), bundle.getString(decodeString(25731, -13430)));

			checkbox.getInput().setDisabled(
					!(((CourseDetails) this.item)
							.getEnrollmentSettings().isEnrollmentAllowed() &&
							context.getContextManager().getSystemSettings().getWorkflowSettings()
									.isEnabled()));
			table.addElement(new TR(new TD(decodeString(25776, 29767) +
					checkbox.getElement())));
			// The approval checkbox is left out entirely for the RESTRICTED type.
			if (this.item.getType() != NavPage.RESTRICTED) {
				String checkboxId = "";
				checkbox = HtmlUtil.checkboxWithHelp(decodeString(25745, -6391),
						checkboxId,
						((CourseDetails) this.item)
								.getEnrollmentSettings().isApprovalRequired(),
						bundle.getString(decodeString(25840, -9560)),
						context.getContextManager().getPermissions().isHelpEnabled() ?
								bundle.getString(
										decodeString(25771, -27597))
								:
								null);
				table.addElement(new TR(new TD(checkbox.getElement())));
			}
			checkbox = HtmlUtil.checkbox(decodeString(25627, -30566),
					"",
					((CourseDetails) this.item)
							.getEnrollmentSettings().isNotificationEnabled(),
					bundle.getString(decodeString(25619, -9917)));

			table.addElement(new TR(new TD(checkbox.getElement())));
			// Only types that support hiding get this checkbox. Its label ends with an info icon
			// whose tooltip comes from BundleLoader for the context locale, not from the passed
			// bundle.
			if (this.item.getType().supportsHiding()) {
				CheckboxField hiddenCheckbox = HtmlUtil.checkbox(decodeString(25612, -15046),
						"",
						((CourseDetails) this.item)
								.isHidden(),
						bundle.getString(decodeString(25739, -15505)) + " " +
								infoIcon(
										BundleLoader.getString(decodeString(25631, -9928),
												context.getLocale())));
				table.addElement(new TR(new TD(hiddenCheckbox.getElement())));
			}
		}
		// The whole checkbox table goes into one cell spanning both columns.
		catalogBuffer.append(new TR(new TD(table).setColSpan(2)));

		catalogBuffer.append(decodeString(25769, -28502));

		catalogBuffer.append(decodeString(25753, -23264)).append(bundle.getString(decodeString(25782, 13969)))
				.append(decodeString(25757, 24958));

		catalogBuffer.append(decodeString(25601, -3788));
		// Both limit radios share one group name, so the browser keeps exactly one selected; this
		// one is checked when the item is not limited.
		ActionField statusAction = HtmlUtil.radioButton(decodeString(25825, -25410),
				decodeString(25661, -10850), "",
				!this.item.getLimits().isLimited(),
				bundle.getString(decodeString(25837, 25398)));

		Input statusButton = statusAction.getInput();
		statusButton.setOnClick(decodeString(25803, 2362));
		catalogBuffer.append(statusButton);
		catalogBuffer.append(statusAction.getLabel()).append(decodeString(25746, 21238));
		catalogBuffer.append(decodeString(25601, -3788));
		// Shows the current limit; the next line disables it while unlimited and caps the input at
		// five characters, so the largest number it can hold is 99999.
		AttributeWidget statusOption = HtmlUtil.textField(decodeString(25823, 21563),
				Integer.toString(this.item.getLimit()),

				"");

		statusOption.getInput().setMaxlength(5).setSize(5).setDisabled(!this.item.getLimits().isLimited());

		String messageId = decodeString(25744, -14071);
		// MessageFormat puts the input's rendered HTML into the {0} slot, so the text field
		// appears inside the radio label; apostrophes in the bundle pattern act as MessageFormat
		// quotes.
		String statusMessage = MessageFormat.format(bundle.getString(messageId), statusOption.getInput());

		// The limited radio is the counterpart of the unlimited one and is checked when isLimited
		// is true.
		ActionField confirmAction = HtmlUtil.radioButton(decodeString(25663, 1935),
				decodeString(25661, -10850), "",

				this.item.getLimits().isLimited(), statusMessage);

		Input confirmButton = confirmAction.getInput();
		confirmButton.setOnClick(decodeString(25806, -5418));
		catalogBuffer.append(confirmButton);
		catalogBuffer.append(confirmAction.getLabel()).append(decodeString(25746, 21238));

		catalogBuffer.append(decodeString(25769, -28502));

		// Configures the multi-select picker: children included, list size 4, preselected options.
		// Its display field is the form field from addFormFields and its value field is the text
		// area built below.
		EnrollmentPolicyForm currentPolicy = new EnrollmentPolicyForm(number);
		currentPolicy.setObjectType(decodeString(25848, 19754));
		currentPolicy.setDisplayField(Organization.KEY_PREFIX + decodeString(25738, -19515));
		currentPolicy.setValueField(Organization.KEY_PREFIX + decodeString(25747, 15525));
		currentPolicy.setMultiSelect(true);
		currentPolicy.setIncludeChildren(true);
		currentPolicy.setSize(4);
		currentPolicy.setSelected(this.options);
		// Registered under the same number that the picker URL below embeds; the two must stay
		// equal for the picker to find its form.
		userSession.register(currentPolicy, number);
		// Home page items get a help text built from the start and end statuses. The start
		// statuses are copied into an ImmutableSet first, which drops duplicates and keeps the
		// order in which they first appear.
		if (elem.equals(NavPage.homePage.getName())) {
			catalogBuffer.append(decodeString(25753, -23264)).append(bundle.getString(decodeString(25794, 31588)));
			catalogBuffer.append(HtmlUtil.helpText(MessageFormat.format(
					context.getBundle().getString(decodeString(25620, -7732)),

					joinStatuses(ImmutableSet.copyOf(CourseStatus.getStartStatuses()),
							context.getLocale()),
					joinStatuses(CourseStatus.getEndStatuses(),
							context.getLocale()))))
					.append(decodeString(25757, 24958));
			catalogBuffer.append(decodeString(25753, -23264)).append(bundle.getString(decodeString(25735, 29735)))
					.append(decodeString(25757, 24958));

			catalogBuffer.append(decodeString(25601, -3788));
			// The secondary limit uses a separate radio group, so it is chosen independently of
			// the first limit; this radio is checked when the secondary limit is unlimited.
			ActionField manageAction = HtmlUtil.radioButton(decodeString(25838, 31721),
					decodeString(25760, -5311), "",

					this.item.getLimits().isSecondaryUnlimited(),
					bundle.getString(decodeString(25835, -7699)));

			Input manageButton = manageAction.getInput();
			manageButton.setOnClick(decodeString(25809, 13673));
			catalogBuffer.append(manageButton);
			catalogBuffer.append(manageAction.getLabel()).append(decodeString(25746, 21238));

			catalogBuffer.append(decodeString(25601, -3788));
			ActionField approveAction = HtmlUtil.radioButton(decodeString(25604, 24373),
					decodeString(25760, -5311), "",

					!this.item.getLimits().isSecondaryUnlimited(),
					bundle.getString(decodeString(25766, 63)));

			Input approveButton = approveAction.getInput();
			approveButton.setOnClick(decodeString(25811, 17205));
			catalogBuffer.append(approveButton);

			// Holds the current secondary limit, capped at five characters and disabled while the
			// secondary limit is unlimited.
			AttributeWidget approveOption = HtmlUtil.textField(decodeString(25851, 6144),
					Integer.toString(this.item.getSecondaryLimit()),

					"");

			approveOption.getInput().setMaxlength(5).setSize(5)
					.setDisabled(this.item.getLimits().isSecondaryUnlimited());
			catalogBuffer.append(approveAction.getLabel()).append(decodeString(25746, 21238));

			catalogBuffer.append(decodeString(25601, -3788));

			// Unlike the first limit, this field is placed into its own formatted message on a
			// separate line instead of into the radio label.
			catalogBuffer.append(MessageFormat.format(
					bundle.getString(decodeString(25743, 26056)),

					approveOption.getInput()))
					.append(decodeString(25746, 21238));
			catalogBuffer.append(decodeString(25796, 24295));
			catalogBuffer.append(decodeString(25769, -28502));
		}
		catalogBuffer.append(decodeString(25729, 899)).append(bundle.getString(decodeString(25799, -5981)))
				.append(decodeString(25602, -30549));

		// The picker link joins baseUrl, a fragment, the registration number, another fragment and
		// BooleanStrings.get().
		catalogBuffer.append(decodeString(25657, 19946)).append(baseUrl).append(decodeString(25828, -23925))
				.append(number)
				.append(decodeString(25808, -22577));
		catalogBuffer.append(BooleanStrings.get())
				.append(decodeString(25662, 24362))
				.append(decodeString(25758, 1606))
				.append(bundle.getString(decodeString(25767, 2511)))
				.append(decodeString(25780, -13824));

		// The text area's name is the picker's value field; it starts with the tableBuffer text in
		// 4 rows of 30 columns.
		TextArea area = HtmlUtil.textArea(Organization.KEY_PREFIX + decodeString(25747, 15525),
				this.tableBuffer.toString(),
				4, 30,
				"").getTextArea();
		// The text area and the creator list below get the same style string.
		area.setStyle(decodeString(25751, 18000));
		catalogBuffer.append(decodeString(25658, -15710)).append(area).append(decodeString(25746, 21238));

		// One above the organization picker's number; for ruleNumber 1 this is 2.
		int modulesPolicyNumber = number + 1;

		CourseEnrollmentForm form = new CourseEnrollmentForm(modulesPolicyNumber,
				decodeString(25848, 19754),
				decodeString(25853, -26281),
				decodeString(25853, -26281),
				null,
				true,
				true);
		form.setIncludeChildren(true);
		// Registered before the URL below, which embeds the same number.
		userSession.register(form, modulesPolicyNumber);
		catalogBuffer.append(decodeString(25728, 12028)).append(bundle.getString(decodeString(25834, -23806)))
				.append(decodeString(25602, -30549));
		catalogBuffer.append(decodeString(25733, 27107));
		catalogBuffer.append(baseUrl).append(decodeString(25607, -29908)).append(modulesPolicyNumber)
				.append(decodeString(25808, -22577)).append(BooleanStrings.get())
				.append(decodeString(25662, 24362))
				.append(decodeString(25758, 1606))
				.append(bundle.getString(decodeString(25734, -10801)))
				.append(decodeString(25780, -13824));
		// One option per creator id, in the order getCreatorIds returns them. The value is the id,
		// and the text is the formatted name, or a bundle fallback when the formatter returns
		// null.
		List creatorOptions = new ArrayList<>();
		for (String location : this.item.getCreatorIds()) {
			// Ids missing from userNameFormats pass a null PersonName to the formatter.
			PersonName personName = this.userNameFormats.get(location);
			NameFormat nameFormat = context.getContextManager().getNameFormat();
			String formattedName = nameFormat.formatNameAndPid(personName);
			String tooltip = nameFormat.formatForTooltip(personName, bundle);
			Option option = new Option().setValue(location).addElement(
					formattedName != null ? formattedName : bundle.getString(decodeString(25768, -1722)));

			option.setTitle(tooltip);
			creatorOptions.add(option);
		}
		// The select's name and id arguments use the same decoded string.
		SelectField creatorSelect = new SelectField(decodeString(25630, 563), "",
				decodeString(25630,
						563),
				creatorOptions,
				context.getLocale());

		// A five-row multi-select, so several creators can be chosen.
		creatorSelect.getSelect().setSize(5).setMultiple(true).setID(decodeString(25656, 4779));

		creatorSelect.getSelect().setStyle(decodeString(25751, 18000));

		catalogBuffer.append(decodeString(25819, -14801));
		catalogBuffer.append(creatorSelect.getSelect());
		catalogBuffer.append(decodeString(25626, -30213)).append(bundle.getString(decodeString(25822, 11576)))
				.append(decodeString(25802, 7099));

	}

	/**
	 * Builds an i element with a fixed title and class; the tooltip text goes into one attribute,
	 * and a second attribute gets a fixed value.
	 */
	private static org.apache.ecs.html.I infoIcon(String tooltip) {
		org.apache.ecs.html.I icon = new org.apache.ecs.html.I();
		icon.setTitle(decodeString(25777, 4436));
		icon.setClass(decodeString(25818, -15838));
		icon.addAttribute(decodeString(25756, 21969), tooltip);
		icon.addAttribute(decodeString(25789, -25965), decodeString(25616, 31339));
		return icon;
	}

	public final void setUserNameFormats(Map<String, PersonName> formats) {
		this.userNameFormats = formats;
	}

	public final void setNotice(String value) {
		this.notice = value;
	}

	/**
	 * Builds the module section: a title, an optional notice, the contact field, the type radios,
	 * the entries table with its add button, the organization table with its add button, and one
	 * or two checkboxes.
	 */
	private final void appendModuleSection(StringBuilder catalogBuffer, ResourceBundle bundle, String baseUrl,
			UserSession userSession) {
		catalogBuffer.append(decodeString(25804, 16751)).append(decodeString(25786, -23687))
				.append(decodeString(25762, 22232)).append(bundle.getString(decodeString(25618, 13458)))
				.append(decodeString(25746, 21238));

		catalogBuffer.append(decodeString(25850, 19877)).append(bundle.getString(decodeString(25608, 4233)))
				.append(decodeString(25757, 24958));

		catalogBuffer.append(decodeString(25659, 497));
		// The notice and its surrounding fragments are left out when the notice is blank.
		if (!Validate.isBlank(this.notice)) {
			catalogBuffer.append(decodeString(25752, -22828));
			BasePage2.appendNotice(catalogBuffer, this.notice);
			catalogBuffer.append(decodeString(25812, -22982));
		}
		// Needs both the MODULE_EDITOR role (hasRole) and the ENROLLMENT_POLICY_EDITOR right
		// (hasRight) from the user session. Each readOnlyField in this section receives the result
		// as showRemoveButton, which controls both its find and its clear button.
		boolean enrollmentPolicyEditor = (userSession.getPermissions().hasRole(Permissions.AccessRight.MODULE_EDITOR) &&
				userSession.getPermissions()
						.hasRight(Permissions.AccessRight.ENROLLMENT_POLICY_EDITOR));

		// Contact row: a label, a fragment, then a read-only field 50 wide with selectedValue as
		// text and the item's contact id as the stored value.
		catalogBuffer
				.append(new TR(new TD(bundle.getString(decodeString(25814, 26530))
						+ decodeString(25779, -24519)
						+ readOnlyField(bundle, userSession.getLayout(), baseUrl, decodeString(25848, 19754),
								decodeString(25653, 26974),
								this.selectedValue,
								decodeString(25754, 32529),
								this.item.getContactId(),
								enrollmentPolicyEditor, 50))

						.setColSpan(2)));

		catalogBuffer.append(new TR(new TD(new BR()).setColSpan(2)));
		TR header = new TR();
		header.addElement(new TD(new Em(bundle.getString(decodeString(25797, 7389)))).setColSpan(2));

		catalogBuffer.append(header);

		catalogBuffer.append(new TR(new TD().setColSpan(2)));
		// The two type radios share one group name. Each is checked by a case-insensitive match
		// against selectedType, and both get the same change handler.
		ActionField objectTypeAction = HtmlUtil.radioButton(decodeString(25816, -29081),
				decodeString(25614, 3874),
				ObjectType.ORGANIZATION.getCode(),
				ObjectType.ORGANIZATION.getCode().equalsIgnoreCase(this.selectedType),

				bundle.getString(decodeString(25606, -26758)));

		objectTypeAction.getInput().setOnChange(decodeString(25842, 25655));
		ActionField groupTypeAction = HtmlUtil.radioButton(decodeString(25763, -19445),
				decodeString(25614, 3874),
				ObjectType.USER_GROUP.getCode(),
				ObjectType.USER_GROUP.getCode().equalsIgnoreCase(this.selectedType),

				bundle.getString(decodeString(25783, 22756)));

		groupTypeAction.getInput().setOnChange(decodeString(25842, 25655));
		catalogBuffer.append(decodeString(25801, 22406));
		catalogBuffer.append(objectTypeAction.getInput());
		// Only the organization label gets the extra style.
		catalogBuffer.append(
				objectTypeAction.getLabel().setStyle(decodeString(25813, -26695)));
		catalogBuffer.append(groupTypeAction.getInput());
		catalogBuffer.append(groupTypeAction.getLabel());

		catalogBuffer.append(decodeString(25793, -4033));

		catalogBuffer.append(new TR(new TD(new BR()).setColSpan(2)));
		Table table = new Table().setWidth(decodeString(25749, -22058));

		table.setID(decodeString(25788, 31429));
		TR headerRow = new TR();
		headerRow.addElement(new HeaderCell(bundle.getString(decodeString(25783, 22756))));

		headerRow.addElement(new HeaderCell(bundle.getString(decodeString(25814, 26530))));

		headerRow.addElement(new HeaderCell(bundle.getString(decodeString(25615, 7579))));

		headerRow.addElement(new HeaderCell(""));

		table.addElement(headerRow);
		// Counter value is the number of entries, or 1 when there are none, matching the one blank
		// row rendered in that case; with 3 entries both counters hold 3.
		int limit = (this.editableEntries.size() > 0) ?
				this.editableEntries.size() : 1;
		table.addElement(new TR(new TD(HtmlUtil.counterField(decodeString(25741, -14004), limit)).setColSpan(3)));

		table.addElement(new TR(new TD(HtmlUtil.counterField(decodeString(25800, -1586), limit)).setColSpan(3)));

		// Template row with index 0 and its own id prefix, filled with empty values and given the
		// style string also used on the tables' wrapper rows.
		TR protoRow = entryRow(bundle, baseUrl, userSession, enrollmentPolicyEditor, 0, decodeString(25832, -8650));

		protoRow.setStyle(decodeString(25622, -17642));
		table.addElement(protoRow);
		int sequence = 1;
		// An empty map still gets one blank row numbered 1 under the data-row id prefix, so
		// numbered rows always start at 1.
		if (this.editableEntries.isEmpty()) {
			TR emptyRow = entryRow(bundle, baseUrl, userSession, enrollmentPolicyEditor, sequence,

					decodeString(25617, 32597));
			table.addElement(emptyRow);
		}

		// Each entry becomes one row: a module picker filled with the code and its label, a
		// read-only module field, the approval limit, and a remove button.
		for (Map.Entry<String, PolicyEntry> entry : this.editableEntries.entrySet()) {
			String code = entry.getKey();
			PolicyEntry policyEntry = entry.getValue();
			String moduleId = policyEntry.getModuleId();
			int approvalLimit = policyEntry.getLimit();
			TR dataRow = new TR();
			dataRow.setID(decodeString(25617, 32597) + sequence);

			// The limit field's name and id are both the prefix plus the sequence; its value and
			// its third argument are both the entry's limit.
			AttributeWidget limitField = HtmlUtil.textField(decodeString(25817, -17627) +
					sequence, String.valueOf(approvalLimit),

					String.valueOf(approvalLimit));

			limitField.getElement().setID(decodeString(25817, -17627) + sequence);

			// The remove button id puts the sequence between two fragments, so each row's button
			// can be told apart.
			Input removeAnchor = HtmlFactory.button(decodeString(25772, -32382) + sequence +
					decodeString(25660, 18015), bundle
					.getString(decodeString(25655, -9722)));

			table.addElement(
					dataRow
							.addElement(new TD(

									valueField(bundle, userSession.getLayout(), baseUrl, userSession,
											decodeString(25826, -11982) +
													sequence,
											code,

											decodeString(25807, -25570) +
													sequence,
											this.entryLabels.get(code),
											sequence))

											.setAlign(decodeString(25792, -11598)))

							.addElement(new TD(readOnlyField(bundle, userSession.getLayout(), baseUrl,
									decodeString(25848, 19754),
									decodeString(25846, -7271) +
											sequence,

									this.entryValues.get(moduleId),
									decodeString(25847, -4878) +
											sequence,
									moduleId,
									enrollmentPolicyEditor, 20)).setAlign(decodeString(25792, -11598)))

							.addElement(new TD(limitField.getElement().setStyle(decodeString(25791, -8882)))
									.setAlign(decodeString(25792, -11598)))

							.addElement(new TD(removeAnchor)));

			// Advanced only inside the loop, so the row numbers, field names and picker numbers
			// stay in step with the iteration order.
			sequence++;
		}

		// Wrapper row for the entries table; it gets the style string unless selectedType exactly
		// equals the USER_GROUP code, an equals check rather than the case-insensitive one used
		// for the radios.
		TR row5 = new TR();
		row5.setClass(decodeString(25610, -4970));
		row5.addElement(new TD(table).setColSpan(2));
		if (!ObjectType.USER_GROUP.getCode().equals(this.selectedType)) {
			row5.setStyle(decodeString(25622, -17642));
		}
		catalogBuffer.append(row5);

		Input addAnchor = HtmlFactory.button(decodeString(25829, 2214), bundle.getString(decodeString(25629, -8637)));

		// The add button row follows the same class and style rule as the entries table row above
		// it.
		TR row6 = new TR();
		row6.setClass(decodeString(25610, -4970));
		if (!ObjectType.USER_GROUP.getCode().equals(this.selectedType)) {
			row6.setStyle(decodeString(25622, -17642));
		}
		row6.addElement(new TD(addAnchor).setColSpan(3));

		catalogBuffer.append(row6);
		// The table variable is reused for the organization table, which gets a new id.
		table = new Table().setWidth(decodeString(25749, -22058));

		table.setID(decodeString(25759, -2747));

		TR headerRow2 = new TR();
		headerRow2.addElement(new HeaderCell(bundle.getString(decodeString(25606, -26758))));

		headerRow2.addElement(new HeaderCell(bundle.getString(decodeString(25814, 26530))));

		headerRow2.addElement(new HeaderCell(""));

		table.addElement(headerRow2);
		// Same rule as the entries counter: the number of organizations, or 1 for the blank row
		// shown when there are none.
		int orgRowLimit = (this.orgNames.size() > 0) ?
				this.orgNames.size() : 1;
		table.addElement(new TR(new TD(HtmlUtil.counterField(decodeString(25742, -8913), orgRowLimit)).setColSpan(3)));

		int orgSequence = 1;
		// Blank organization row numbered 1 with empty picker and read-only values, in the same
		// layout as the filled rows.
		if (this.orgNames.isEmpty()) {
			TR emptyOrgRow = new TR();
			emptyOrgRow.setID(decodeString(25765, -1560) + orgSequence);

			Input removeAnchor2 = HtmlFactory.button(decodeString(25761, 27964) + orgSequence +
					decodeString(25660, 18015), bundle
					.getString(decodeString(25655, -9722)));

			table.addElement(
					emptyOrgRow
							.addElement(new TD(

									codeField(bundle, userSession.getLayout(), baseUrl, userSession,
											decodeString(25844, -17442) +
													orgSequence,
											"",

											decodeString(25795, 23109) +
													orgSequence,
											"",
											orgSequence))

											.setAlign(decodeString(25792, -11598)))

							.addElement(new TD(readOnlyField(bundle, userSession.getLayout(), baseUrl,
									decodeString(25848, 19754),
									decodeString(25815, -6340) +
											orgSequence,

									"",
									decodeString(25625,
											14870) +
											orgSequence,
									"",
									enrollmentPolicyEditor, 20)).setAlign(decodeString(25792, -11598)))

							.addElement(new TD(removeAnchor2)));
		} else {
			// The code fills the row's code picker with its groupNames label; the organization
			// name is the stored value, and its orgLabels entry is the displayed text.
			for (Map.Entry<String, String> entry : this.orgNames.entrySet()) {
				String glnCode = entry.getKey();
				String orgName = entry.getValue();
				TR dataRow2 = new TR();
				dataRow2.setID(decodeString(25765, -1560) + orgSequence);

				Input removeAnchor2 = HtmlFactory.button(decodeString(25761, 27964) + orgSequence +
						decodeString(25660, 18015), bundle
						.getString(decodeString(25655, -9722)));

				table.addElement(
						dataRow2
								.addElement(new TD(

										codeField(bundle, userSession.getLayout(), baseUrl, userSession,
												decodeString(25844, -17442) +
														orgSequence,
												glnCode,

												decodeString(25795, 23109) +
														orgSequence,
												this.groupNames
														.get(glnCode),
												orgSequence))

												.setAlign(decodeString(25792, -11598)))

								.addElement(new TD(readOnlyField(bundle, userSession.getLayout(), baseUrl,
										decodeString(25848, 19754),
										decodeString(25815, -6340) +
												orgSequence,

										this.orgLabels.get(orgName),
										decodeString(25625,
												14870) +
												orgSequence,
										orgName,
										enrollmentPolicyEditor, 20)).setAlign(decodeString(25792, -11598)))

								.addElement(new TD(removeAnchor2)));

				orgSequence++;
			}
		}

		// Wrapper row for the organization table; it gets the style string unless selectedType
		// exactly equals the ORGANIZATION code, the reverse of the entries table.
		TR row9 = new TR();
		row9.setClass(decodeString(25852, 27805));
		row9.addElement(new TD(table).setColSpan(2));
		if (!ObjectType.ORGANIZATION.getCode().equals(this.selectedType)) {
			row9.setStyle(decodeString(25622, -17642));
		}
		catalogBuffer.append(row9);

		Input addAnchor2 = HtmlFactory.button(decodeString(25790, -16754),
				bundle.getString(decodeString(25824, -18477)));

		TR row10 = new TR();
		row10.setClass(decodeString(25852, 27805));
		if (!ObjectType.ORGANIZATION.getCode().equals(this.selectedType)) {
			row10.setStyle(decodeString(25622, -17642));
		}

		row10.addElement(
				new TD(addAnchor2).setColSpan(3));
		catalogBuffer.append(row10);

		catalogBuffer.append(new TR(new TD(new BR()).setColSpan(2)));
		// The checkbox's input, a fragment and its label are appended separately, not through
		// getElement, so the fragment sits between input and label.
		CheckboxField completionCheckbox = HtmlUtil.checkbox(decodeString(25833, -4292), "",

				this.checked,
				bundle.getString(decodeString(25611, -12198)));
		catalogBuffer.append(decodeString(25827, -9286));
		catalogBuffer.append(completionCheckbox.getInput() + decodeString(25624, -8270));

		catalogBuffer.append(completionCheckbox.getLabel());

		catalogBuffer.append(decodeString(25746, 21238));
		// The second checkbox and its fragments appear only while showExtra is true.
		if (this.showExtra) {
			CheckboxField secondaryCheckbox = HtmlUtil.checkbox(decodeString(25781, 7386), "",
					this.secondaryFlag,
					bundle.getString(decodeString(25854, -28526)));

			catalogBuffer.append(decodeString(25827, -9286))
					.append(secondaryCheckbox.getInput() + decodeString(25624, -8270));

			catalogBuffer.append(secondaryCheckbox.getLabel());

			catalogBuffer.append(decodeString(25746, 21238));
		}
	}

	/**
	 * Builds an empty row with the same field naming (prefix plus sequence) as the filled data
	 * rows. It is used for the template row at index 0 and for the blank first row when there are
	 * no entries.
	 */
	private TR entryRow(ResourceBundle bundle, String baseUrl, UserSession userSession, boolean enrollmentPolicyEditor,
			int sequence, String idPrefix) {
		TR row = new TR();
		row.setID(idPrefix + sequence);

		AttributeWidget limitField = HtmlUtil.textField(decodeString(25817, -17627) + sequence, "", "");

		limitField.getElement().setID(decodeString(25817, -17627) + sequence);

		Input removeAnchor =
				HtmlFactory.button(decodeString(25772, -32382) + sequence + decodeString(25660, 18015),
						bundle.getString(decodeString(25655, -9722)));

		row.addElement(new TD(valueField(bundle, userSession.getLayout(), baseUrl, userSession,
				decodeString(25826, -11982) + sequence,
				"", decodeString(25807, -25570) + sequence, "", sequence)).setAlign(decodeString(25792, -11598)))

				.addElement(new TD(readOnlyField(bundle, userSession.getLayout(), baseUrl,
						decodeString(25848, 19754), decodeString(25846, -7271) + sequence,
						"", decodeString(25847, -4878) + sequence, "", enrollmentPolicyEditor, 20))
								.setAlign(decodeString(25792, -11598)))

				.addElement(new TD(limitField.getElement().setStyle(decodeString(25791, -8882)))
						.setAlign(decodeString(25792, -11598)))
				.addElement(new TD(removeAnchor));

		return row;
	}

	/**
	 * Produces a stored-value input, a read-only text input of the given width, and find and clear
	 * buttons. displayId is the visible text, and inputId is the stored value.
	 */
	private ElementContainer readOnlyField(ResourceBundle bundle, Layout layout, String baseUrl, String objectType,
			String displayName, String displayId, String inputName, String inputId, boolean showRemoveButton, int size) {
		ElementContainer cellContent = new ElementContainer();
		// A blank display value becomes the empty string, for example when a map lookup returned
		// null.
		String readOnlyValue = Validate.isBlank(displayId) ? "" : displayId;

		AttributeWidget readOnlyField = HtmlUtil.textField(displayName, readOnlyValue,
				bundle.getString(decodeString(25814, 26530)));

		// The stored value sits in this input under inputName, next to the read-only text field
		// named displayName.
		cellContent.addElement(HtmlUtil.hiddenInput(inputName, inputName, inputId));

		cellContent.addElement(readOnlyField.getInput().setSize(size).setReadOnly(true));

		// The search URL carries the object type, both field names and the current value, so the
		// picker can fill both fields.
		String findUserUrl = LayoutRenderer.buildSearchUrl(baseUrl, objectType, inputName, displayName, inputId,
				decodeString(25841, -18767), null);

		// The find function id includes inputName, which contains the row sequence, so each row
		// gets its own id.
		String findFunctionId = decodeString(25628, 27035) + inputName;

		// showRemoveButton is passed to both the find and the clear button.
		cellContent.addElement(HtmlUtil.findButton(findUserUrl, bundle.getString(decodeString(25770, -30095)),

				showRemoveButton, findFunctionId));

		cellContent.addElement(
				HtmlUtil.clearButton(inputName, displayName,
						bundle.getString(decodeString(25736, -12268)), showRemoveButton));

		return cellContent;
	}

	/**
	 * Registers a single-select EnrollmentPolicyForm under offset plus 3, so organization rows 1
	 * and 2 use numbers 4 and 5, then renders its picker HTML.
	 */
	private ElementContainer codeField(ResourceBundle bundle, Layout layout, String baseUrl, UserSession userSession,
			String displayName, String displayId, String inputName, String inputId, int offset) {
		StringBuilder fieldHtml = new StringBuilder();
		int policyNumber = offset + 3;
		EnrollmentPolicyForm policyForm = new EnrollmentPolicyForm(policyNumber);
		policyForm.setObjectType(decodeString(25848, 19754));
		policyForm.setDisplayField(displayName);
		policyForm.setValueField(inputName);
		policyForm.setMultiSelect(false);
		// Registration comes before appendPicker, which takes the form's search URL and callback.
		userSession.register(policyForm, policyNumber);

		HtmlUtil.appendPicker(fieldHtml, bundle, layout, baseUrl, policyForm.getSearchUrl(),
				decodeString(25609, 24901) + policyNumber, policyForm
						.getValueField(),
				displayId,

				policyForm.getCallback(), inputId,

				decodeString(25775, -9864),
				this.formName, "", 20, "");

		// The raw picker HTML is wrapped in a container so callers can put it into a TD.
		ElementContainer fieldContainer = new ElementContainer();
		fieldContainer.addElement(fieldHtml.toString());
		return fieldContainer;
	}

	/**
	 * Same shape as codeField, but it registers a ModuleEnrollmentForm under offset plus 10: the
	 * template row 0 uses 10 and the first data row uses 11.
	 */
	private ElementContainer valueField(ResourceBundle bundle, Layout layout, String baseUrl, UserSession userSession,
			String displayName, String displayId, String inputName, String inputId, int offset) {
		StringBuilder fieldHtml = new StringBuilder();
		int policyNumber = offset + 10;
		ModuleEnrollmentForm moduleForm = new ModuleEnrollmentForm(policyNumber);
		moduleForm.setObjectType(decodeString(25848, 19754));
		moduleForm.setDisplayField(displayName);
		moduleForm.setValueField(inputName);
		moduleForm.setMultiSelect(false);
		userSession.register(moduleForm, policyNumber);

		// The picker id puts the registration number between two fragments.
		HtmlUtil.appendPicker(fieldHtml, bundle, layout, baseUrl, moduleForm.getSearchUrl(),
				decodeString(25798, -9273) + policyNumber +
						decodeString(25621,
								-29226),
				moduleForm.getValueField(),
				displayId,

				moduleForm.getCallback(), inputId,

				decodeString(25775, -9864),
				this.formName, "", 20, "");

		ElementContainer fieldContainer = new ElementContainer();
		fieldContainer.addElement(fieldHtml.toString());
		return fieldContainer;
	}

	public final void setPolicyEnabled(boolean value) {
		this.policyEnabled = value;
	}

	/**
	 * Builds a title row and a table holding one checkbox driven by policyEnabled. The title and
	 * the checkbox label use the same bundle key, and the table is appended without a wrapping
	 * row, unlike the course section.
	 */
	private void appendSettingsSection(ResourceBundle bundle, StringBuilder catalogBuffer) {
		catalogBuffer
				.append(new TR(new TD(bundle.getString(decodeString(25821, 16046))).setColSpan(2)
						.setClass(decodeString(25786, -23687))));

		Table table = new Table();
		table.addElement(new TR(new TD(new Em(bundle.getString(decodeString(25810, 449))))));

		table.addElement(new TR(new TD(new BR())));

		CheckboxField policyCheckbox = HtmlUtil.checkbox(decodeString(25805, 27946),
				"",
				this.policyEnabled,
				bundle.getString(decodeString(25821, 16046)));

		table.addElement(new TR(new TD(policyCheckbox.getElement())));

		catalogBuffer.append(table);
	}

	@Override
	public String getTitle(ViewContext context) {
		// The title text comes from the context bundle under a fixed key.
		return context.getBundle().getString(decodeString(25839, -29050));
	}

	/**
	 * Copies the statuses into a list and maps each through a mode built with the locale;
	 * Lists.transform gives a lazy view. The results are joined with a fixed separator, and an
	 * empty collection gives the empty string.
	 */
	private static String joinStatuses(Collection<CourseStatus> statuses, Locale locale) {
		return StringUtils.join(Lists.transform(Lists.newArrayList(statuses), new mode(locale)),
				decodeString(25654, -26133));
	}

	/**
	 * The bypass checkbox is checked from isPrerequisiteBypassAllowed and is enabled only when
	 * prerequisites are enforced.
	 */
	private Element checkboxFor(Course item, ResourceBundle messages) {
		CheckboxField resultCheckbox = HtmlUtil.checkbox(decodeString(25605, 14123), "",

				item.isPrerequisiteBypassAllowed(), messages.getString(decodeString(25750, -24920)));

		// Starts disabled. CourseDetails is tested first, then CourseRecord, and an item of
		// neither type keeps the checkbox disabled.
		boolean enabled = false;
		if (item instanceof CourseDetails) {
			enabled = ((CourseDetails) item).isPrerequisiteEnforced();
		} else if (item instanceof CourseRecord) {
			enabled = ((CourseRecord) item).isPrerequisiteEnforced();
		}
		resultCheckbox.getInput().setDisabled(!enabled);

		return resultCheckbox.getElement();
	}

	/**
	 * Gives the prerequisite checkbox a click handler, then adds its row and, below it, a row with
	 * the dependent bypass checkbox.
	 */
	protected void addCheckboxRow(ResourceBundle messages, Table table, CheckboxField checkboxField) {
		checkboxField.getInput().setOnClick(decodeString(25603, 17005));

		table.addElement(new TR(new TD(checkboxField.getElement())));
		// The bypass row starts with the same fragment as the follow-up row in
		// appendCourseSection.
		table.addElement(new TR(new TD(decodeString(25776, 29767) + checkboxFor(this.item, messages))));
	}

	// Unpacks the two length-prefixed parts of the string table; each character is
	// masked with the part key and a seven-step cycle.
	static {
		// One slot per decoded chunk, filled in order; count ends as the number of chunks read.
		String[] strings = new String[171];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// position starts at -1 because each pass increments it first; the first chunk's length is
		// set directly rather than read from the data.
		int chunkLength = 14;
		int position = -1;
		int key = 101;
		boolean lastPart = false;
		while (true) {
			position++;
			// Takes exactly chunkLength characters starting after the length character.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles every seven characters, so index 7 uses the same mask as index
				// 0.
				switch (index % 7) {
					case 0:
						mask = 129;
						break;
					case 1:
						mask = 107;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 125;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 212;
						break;
				}
				// Each character is XORed with key^mask; for example key 101 with mask 129 gives
				// 228.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes equal entries share one String instance.
			strings[count++] = new String(chars).intern();
			// After a chunk, position moves to the next length character, whose char value becomes
			// the next chunk's length.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// Stops once the second part is exhausted.
			if (lastPart) {
				break;
			}
			// Switches to the second part, with its own first chunk length of 2 and key 57.
			data = "";
			dataLength = "".length();
			chunkLength = 2;
			position = -1;
			key = 57;
			lastPart = true;
		}
		// decodedStrings starts empty with the same size, and decodeString fills it slot by slot
		// on first use.
		encodedStrings = strings;
		decodedStrings = new String[171];
	}

	// Decodes a table entry on first use and caches the result.
	private static String decodeString(int id, int key) {
		// The id's low 16 bits are XORed with 0x649f; for example 25843 (0x64F3) gives 0x6C, slot
		// 108.
		int slot = (id ^ 0x649f) & 0xffff;

		// Until a slot is filled, each call decodes it. Without synchronization, concurrent first
		// calls may each decode the slot and store equal results.
		if (decodedStrings[slot] == null) {

			// Works on a copy of the characters; the stored table entry is not changed.
			char[] chars = encodedStrings[slot].toCharArray();

			int seed;
			// The seed is chosen by the low byte of the first character, and that character is
			// then decoded like all the others.
			switch (chars[0] & 0xFF) {
				case 0:
					seed = 106;
					break;
				case 1:
					seed = 6;
					break;
				case 2:
					seed = 24;
					break;
				case 3:
					seed = 245;
					break;
				case 4:
					seed = 132;
					break;
				case 5:
					seed = 212;
					break;
				case 6:
					seed = 5;
					break;
				case 7:
					seed = 68;
					break;
				case 8:
					seed = 50;
					break;
				case 9:
					seed = 162;
					break;
				case 10:
					seed = 60;
					break;
				case 11:
					seed = 94;
					break;
				case 12:
					seed = 2;
					break;
				case 13:
					seed = 71;
					break;
				case 14:
					seed = 64;
					break;
				case 15:
					seed = 37;
					break;
				case 16:
					seed = 222;
					break;
				case 17:
					seed = 3;
					break;
				case 18:
					seed = 86;
					break;
				case 19:
					seed = 32;
					break;
				case 20:
					seed = 143;
					break;
				case 21:
					seed = 181;
					break;
				case 22:
					seed = 111;
					break;
				case 23:
					seed = 144;
					break;
				case 24:
					seed = 142;
					break;
				case 25:
					seed = 121;
					break;
				case 26:
					seed = 74;
					break;
				case 27:
					seed = 202;
					break;
				case 28:
					seed = 239;
					break;
				case 29:
					seed = 255;
					break;
				case 30:
					seed = 234;
					break;
				case 31:
					seed = 217;
					break;
				case 32:
					seed = 227;
					break;
				case 33:
					seed = 66;
					break;
				case 34:
					seed = 216;
					break;
				case 35:
					seed = 81;
					break;
				case 36:
					seed = 176;
					break;
				case 37:
					seed = 123;
					break;
				case 38:
					seed = 233;
					break;
				case 39:
					seed = 62;
					break;
				case 40:
					seed = 83;
					break;
				case 41:
					seed = 104;
					break;
				case 42:
					seed = 243;
					break;
				case 43:
					seed = 131;
					break;
				case 44:
					seed = 221;
					break;
				case 45:
					seed = 224;
					break;
				case 46:
					seed = 134;
					break;
				case 47:
					seed = 57;
					break;
				case 48:
					seed = 218;
					break;
				case 49:
					seed = 206;
					break;
				case 50:
					seed = 182;
					break;
				case 51:
					seed = 100;
					break;
				case 52:
					seed = 244;
					break;
				case 53:
					seed = 214;
					break;
				case 54:
					seed = 35;
					break;
				case 55:
					seed = 171;
					break;
				case 56:
					seed = 169;
					break;
				case 57:
					seed = 184;
					break;
				case 58:
					seed = 145;
					break;
				case 59:
					seed = 133;
					break;
				case 60:
					seed = 114;
					break;
				case 61:
					seed = 96;
					break;
				case 62:
					seed = 124;
					break;
				case 63:
					seed = 63;
					break;
				case 64:
					seed = 136;
					break;
				case 65:
					seed = 146;
					break;
				case 66:
					seed = 125;
					break;
				case 67:
					seed = 88;
					break;
				case 68:
					seed = 58;
					break;
				case 69:
					seed = 137;
					break;
				case 70:
					seed = 116;
					break;
				case 71:
					seed = 120;
					break;
				case 72:
					seed = 130;
					break;
				case 73:
					seed = 241;
					break;
				case 74:
					seed = 199;
					break;
				case 75:
					seed = 95;
					break;
				case 76:
					seed = 154;
					break;
				case 77:
					seed = 174;
					break;
				case 78:
					seed = 28;
					break;
				case 79:
					seed = 46;
					break;
				case 80:
					seed = 38;
					break;
				case 81:
					seed = 190;
					break;
				case 82:
					seed = 108;
					break;
				case 83:
					seed = 189;
					break;
				case 84:
					seed = 166;
					break;
				case 85:
					seed = 186;
					break;
				case 86:
					seed = 248;
					break;
				case 87:
					seed = 8;
					break;
				case 88:
					seed = 85;
					break;
				case 89:
					seed = 91;
					break;
				case 90:
					seed = 210;
					break;
				case 91:
					seed = 177;
					break;
				case 92:
					seed = 228;
					break;
				case 93:
					seed = 164;
					break;
				case 94:
					seed = 251;
					break;
				case 95:
					seed = 204;
					break;
				case 96:
					seed = 18;
					break;
				case 97:
					seed = 167;
					break;
				case 98:
					seed = 230;
					break;
				case 99:
					seed = 1;
					break;
				case 100:
					seed = 47;
					break;
				case 101:
					seed = 198;
					break;
				case 102:
					seed = 72;
					break;
				case 103:
					seed = 165;
					break;
				case 104:
					seed = 25;
					break;
				case 105:
					seed = 102;
					break;
				case 106:
					seed = 238;
					break;
				case 107:
					seed = 246;
					break;
				case 108:
					seed = 148;
					break;
				case 109:
					seed = 13;
					break;
				case 110:
					seed = 20;
					break;
				case 111:
					seed = 201;
					break;
				case 112:
					seed = 155;
					break;
				case 113:
					seed = 117;
					break;
				case 114:
					seed = 52;
					break;
				case 115:
					seed = 29;
					break;
				case 116:
					seed = 21;
					break;
				case 117:
					seed = 92;
					break;
				case 118:
					seed = 141;
					break;
				case 119:
					seed = 173;
					break;
				case 120:
					seed = 43;
					break;
				case 121:
					seed = 178;
					break;
				case 122:
					seed = 128;
					break;
				case 123:
					seed = 140;
					break;
				case 124:
					seed = 101;
					break;
				case 125:
					seed = 203;
					break;
				case 126:
					seed = 69;
					break;
				case 127:
					seed = 235;
					break;
				case 128:
					seed = 39;
					break;
				case 129:
					seed = 76;
					break;
				case 130:
					seed = 253;
					break;
				case 131:
					seed = 48;
					break;
				case 132:
					seed = 147;
					break;
				case 133:
					seed = 197;
					break;
				case 134:
					seed = 31;
					break;
				case 135:
					seed = 30;
					break;
				case 136:
					seed = 153;
					break;
				case 137:
					seed = 209;
					break;
				case 138:
					seed = 4;
					break;
				case 139:
					seed = 225;
					break;
				case 140:
					seed = 17;
					break;
				case 141:
					seed = 185;
					break;
				case 142:
					seed = 193;
					break;
				case 143:
					seed = 236;
					break;
				case 144:
					seed = 208;
					break;
				case 145:
					seed = 26;
					break;
				case 146:
					seed = 179;
					break;
				case 147:
					seed = 65;
					break;
				case 148:
					seed = 151;
					break;
				case 149:
					seed = 115;
					break;
				case 150:
					seed = 149;
					break;
				case 151:
					seed = 129;
					break;
				case 152:
					seed = 150;
					break;
				case 153:
					seed = 82;
					break;
				case 154:
					seed = 10;
					break;
				case 155:
					seed = 160;
					break;
				case 156:
					seed = 168;
					break;
				case 157:
					seed = 42;
					break;
				case 158:
					seed = 80;
					break;
				case 159:
					seed = 22;
					break;
				case 160:
					seed = 119;
					break;
				case 161:
					seed = 175;
					break;
				case 162:
					seed = 11;
					break;
				case 163:
					seed = 15;
					break;
				case 164:
					seed = 77;
					break;
				case 165:
					seed = 247;
					break;
				case 166:
					seed = 107;
					break;
				case 167:
					seed = 51;
					break;
				case 168:
					seed = 16;
					break;
				case 169:
					seed = 139;
					break;
				case 170:
					seed = 200;
					break;
				case 171:
					seed = 40;
					break;
				case 172:
					seed = 223;
					break;
				case 173:
					seed = 242;
					break;
				case 174:
					seed = 126;
					break;
				case 175:
					seed = 219;
					break;
				case 176:
					seed = 232;
					break;
				case 177:
					seed = 54;
					break;
				case 178:
					seed = 113;
					break;
				case 179:
					seed = 183;
					break;
				case 180:
					seed = 118;
					break;
				case 181:
					seed = 90;
					break;
				case 182:
					seed = 89;
					break;
				case 183:
					seed = 75;
					break;
				case 184:
					seed = 99;
					break;
				case 185:
					seed = 158;
					break;
				case 186:
					seed = 78;
					break;
				case 187:
					seed = 138;
					break;
				case 188:
					seed = 98;
					break;
				case 189:
					seed = 93;
					break;
				case 190:
					seed = 56;
					break;
				case 191:
					seed = 180;
					break;
				case 192:
					seed = 59;
					break;
				case 193:
					seed = 196;
					break;
				case 194:
					seed = 170;
					break;
				case 195:
					seed = 191;
					break;
				case 196:
					seed = 152;
					break;
				case 197:
					seed = 226;
					break;
				case 198:
					seed = 79;
					break;
				case 199:
					seed = 237;
					break;
				case 200:
					seed = 44;
					break;
				case 201:
					seed = 205;
					break;
				case 202:
					seed = 122;
					break;
				case 203:
					seed = 49;
					break;
				case 204:
					seed = 213;
					break;
				case 205:
					seed = 61;
					break;
				case 206:
					seed = 23;
					break;
				case 207:
					seed = 55;
					break;
				case 208:
					seed = 45;
					break;
				case 209:
					seed = 110;
					break;
				case 210:
					seed = 105;
					break;
				case 211:
					seed = 188;
					break;
				case 212:
					seed = 53;
					break;
				case 213:
					seed = 73;
					break;
				case 214:
					seed = 135;
					break;
				case 215:
					seed = 84;
					break;
				case 216:
					seed = 194;
					break;
				case 217:
					seed = 211;
					break;
				case 218:
					seed = 27;
					break;
				case 219:
					seed = 195;
					break;
				case 220:
					seed = 161;
					break;
				case 221:
					seed = 254;
					break;
				case 222:
					seed = 109;
					break;
				case 223:
					seed = 7;
					break;
				case 224:
					seed = 172;
					break;
				case 225:
					seed = 19;
					break;
				case 226:
					seed = 249;
					break;
				case 227:
					seed = 36;
					break;
				case 228:
					seed = 252;
					break;
				case 229:
					seed = 70;
					break;
				case 230:
					seed = 103;
					break;
				case 231:
					seed = 163;
					break;
				case 232:
					seed = 0;
					break;
				case 233:
					seed = 229;
					break;
				case 234:
					seed = 87;
					break;
				case 235:
					seed = 41;
					break;
				case 236:
					seed = 12;
					break;
				case 237:
					seed = 9;
					break;
				case 238:
					seed = 231;
					break;
				case 239:
					seed = 156;
					break;
				case 240:
					seed = 14;
					break;
				case 241:
					seed = 207;
					break;
				case 242:
					seed = 33;
					break;
				case 243:
					seed = 187;
					break;
				case 244:
					seed = 192;
					break;
				case 245:
					seed = 112;
					break;
				case 246:
					seed = 157;
					break;
				case 247:
					seed = 215;
					break;
				case 248:
					seed = 159;
					break;
				case 249:
					seed = 67;
					break;
				case 250:
					seed = 97;
					break;
				case 251:
					seed = 34;
					break;
				case 252:
					seed = 127;
					break;
				case 253:
					seed = 240;
					break;
				case 254:
					seed = 220;
					break;
				default:
					seed = 250;
					break;
			}

			// The even mask is the key's low byte minus the seed, wrapped into 0..255. For
			// example, key -27292 masked to 16 bits is 38244, whose low byte is 100; with seed 106
			// this gives -6, wrapped to 250.
			int evenMask = (key & 0xFF) - seed;
			if (evenMask < 0) {
				evenMask += 256;
			}
			// The odd mask uses the second byte of the key; for 38244 that byte is 149, and for
			// key 12816 (0x3210) it is 50.
			int oddMask = ((key & 0xFFFF) >>> 8) - seed;
			if (oddMask < 0) {
				oddMask += 256;
			}
			// Even and odd positions use separate masks, so each mask depends only on the
			// characters decoded earlier at its own parity.
			for (int i = 0; i < chars.length; i++) {
				if ((i % 2) == 0) {
					chars[i] = (char) (chars[i] ^ evenMask);
					// Rotates the mask right by 3 within a byte, then XORs in the character just
					// decoded; 250 rotates to 95 before that XOR.
					evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xFF;
				} else {
					chars[i] = (char) (chars[i] ^ oddMask);
					oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xFF;
				}
			}
			// Interned, so repeated lookups of the same id return the same instance.
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}

	/**
	 * Filled once by the static initializer; the slot index comes from the id passed to
	 * decodeString.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache parallel to encodedStrings; a null slot means not yet decoded.
	 */
	private static final String[] decodedStrings;

}
