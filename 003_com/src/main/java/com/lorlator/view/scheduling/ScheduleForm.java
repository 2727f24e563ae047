package com.lorlator.view.scheduling;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.lorlator.picker.FormModel;
import com.lorlator.picker.ModuleModel;
import com.lorlator.picker.PickerModel;
import com.lorlator.picker.RecordModel;
import com.lorlator.picker.SessionModel;
import com.lorlator.picker.ToggleControlBuilder;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.resource.scheduling.BookingFilter;
import com.lorlator.appl.resource.scheduling.BookingKind;
import com.lorlator.appl.resource.scheduling.BookingTab;
import com.lorlator.appl.resource.scheduling.ScheduleItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.calendar.ReportFlags;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchHit;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.dao.appl.catalog.SearchFilterFactory;
import com.lorlator.tx.catalog.session.SessionData;
import com.lorlator.tx.catalog.session.SessionEntry;
import com.lorlator.html.HtmlHelper;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.TextUtil;
import com.lorlator.util.FormFields;
import com.lorlator.util.Values;
import com.lorlator.util.HeaderRenderer;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Range;
import com.lorlator.util.date.CalendarView;
import com.lorlator.util.date.DateRangeField;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.field.ChoiceControl;
import com.lorlator.view.field.LabeledTextArea;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.component.button.ActionMenu;
import com.lorlator.view.component.button.ComponentType;
import com.lorlator.view.component.button.IconButton;
import com.lorlator.view.component.dialog.DialogSize;
import com.lorlator.view.component.dialog.PickerDialog;
import com.lorlator.view.component.dialog.SessionDialog;
import com.lorlator.view.component.dialog.RecordDialog;
import com.lorlator.view.component.dialog.SelectorDialog;
import com.lorlator.view.component.FormComponent;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;
import org.joda.time.DateTime;

/** Class for the schedule resource form.
  */
public class ScheduleForm implements FormComponent {
	protected final DateTime date;
	protected final ViewContext context;
	protected final String idPrefix;
	private boolean editable;
	private ReportFlags role;
	private BookingFilter filter;

	private final boolean showHidden;

	/** Constructor of the schedule form.
	 * @param context the view context.
	 * @param prefix the ID prefix.
	 * @param date the schedule date.
	 * @param editable the flag of editable.
	 * @param roleFlag the flag of role.
	 * @param filter the booking filter.
	 * @param showHidden the flag of showing hidden.
	 */
	public ScheduleForm(ViewContext context, String prefix, DateTime date, boolean editable, ReportFlags roleFlag, BookingFilter filter, boolean showHidden) {
		this.date = date;
		this.context = context;
		this.idPrefix = prefix;
		this.editable = editable;
		this.role = roleFlag;
		this.filter = filter;
		this.showHidden = showHidden;
	}

	/** Create the header of the schedule form.
	 * @return the header element.
	 */
	protected Div createHeader() {
		Div div = FormFields.newDiv(decodeString(6850, 9203));
		div.addElement(createTitle());

		return div;
	}

	/** Create the title of the schedule form.
	 * @return the title element.
	 */
	private Div createTitle() {
		return FormFields.newDiv(decodeString(6759, 23146));
	}

	/** Create the empty panel of the schedule form.
	 * @return the panel element.
	 */
	private Div createEmptyPanel() {
		Div div = FormFields.newDiv(decodeString(6884, -3487));
		div.setID(decodeString(6835, -15236));

		return div;
	}

	/** Create the tab list of the schedule form.
	 * @return the tab listed panel.
	 */
	protected Div createTabList() {
		Div div = FormFields.newDiv(decodeString(6884, -3487));
		div.setID(decodeString(6813, 28033));

		String[] STRINGS = getStringTable();
		Div tabList = new Div();
		tabList.setID(decodeString(6856, -5789));
		tabList.setClass(decodeString(6832, -6516));

		UL ul = new UL();
		ul.setClass(decodeString(6769, -7752));
		tabList.addElement(ul);

		for (ScheduleItem item : ScheduleItem.values()) {
			LI li = new LI();
			li.addAttribute(decodeString(6838, 6833), item.name());
			li.addElement(new Span().addElement(item.getLabel(context.getBundle())));
			if (item == ScheduleItem.SELECT_EVENT_TYPE) {
				li.setClass(decodeString(6668, 27007));
			}
			ul.addElement(li);
			if (STRINGS != null) {
				break;
			}
		}

		Div resultsPanel = new Div();
		resultsPanel.setID(decodeString(6728, 30095));
		resultsPanel.addElement(createTypeTabs(context, BookingTab.SCHEDULE_CLASS));
		Div bodyPanel = new Div();
		bodyPanel.setID(decodeString(6872, -22834));
		resultsPanel.addElement(bodyPanel);

		div.addElement(tabList);
		div.addElement(resultsPanel);
		div.addAttribute(decodeString(6786, 1315), Values.booleanToText(editable));
		return div;
	}

	/** Create the filter form.
	 * @param context the view context.
	 * @param companyOptions the company options.
	 * @param itemType the selected users.
	 * @param itemCategory the item category.
	 * @param hidden the flag of hidden.
	 * @return the filter form.
	 */
	public static Form createFilterForm(ViewContext context, Map<String, SearchHit> companyOptions, Map<String, UserName> itemType, Map<String, SearchHit> itemCategory, boolean hidden) {
		Div wrapperDiv = new Div();
		wrapperDiv.setID(decodeString(6750, -30777));
		wrapperDiv.addElement(createFilterFields(context, companyOptions, itemType, itemCategory, hidden));

		Form form = new Form();
		form.setName(decodeString(6747, 19948));
		form.setClass(decodeString(6740, -30199));
		form.addElement(wrapperDiv);

		return form;
	}

	/** Create the session form.
	 * @param bundle the resource bundle.
	 * @param context the view context.
	 * @param data the session data.
	 * @return the session form.
	 */
	public static Form createSessionForm(ResourceBundle bundle, ViewContext context, SessionData data) {
		Div wrapperDiv = new Div();
		wrapperDiv.setID(decodeString(6750, -30777));
		wrapperDiv.addElement(createSessionFields(bundle, context, data));

		Form form = new Form();
		form.setName(decodeString(6747, 19948));
		form.setClass(decodeString(6740, -30199));
		form.addElement(wrapperDiv);

		return form;
	}

	/** Create the session form with permitted object pool.
	 * @param bundle the resource bundle.
	 * @param context the view context.
	 * @param data the session data.
	 * @param pool the permitted object pool.
	 * @return the session form.
	 */
	public static Form createSessionFormWithPool(ResourceBundle bundle, ViewContext context, SessionData data,
			PermittedObjectPool pool) {
		Div wrapperDiv = new Div();
		wrapperDiv.setID(decodeString(6750, -30777));
		wrapperDiv.addElement(createSessionSections(bundle, context, data, pool));

		Form form = new Form();
		form.setName(decodeString(6747, 19948));
		form.setClass(decodeString(6740, -30199));
		form.addElement(wrapperDiv);

		return form;
	}

	/** Create the filter fields.
	 * @param context the view context.
	 * @param companyOptions the company options.
	 * @param itemType the selected users.
	 * @param itemCategory the item category.
	 * @param hidden the flag of hidden.
	 * @return the filter fields.
	 */
	protected static Div createFilterFields(ViewContext context, Map<String, SearchHit> companyOptions, Map<String, UserName> itemType, Map<String, SearchHit> itemCategory, boolean hidden) {
		Div div = new Div();
		div.setID(decodeString(6681, -28652));
		div.setClass(decodeString(6768, -14430));
		div.addElement(renderDialog(context, decodeString(6747, 19948), companyOptions, false));
		div.addElement(renderPicker(context, decodeString(6747, 19948), itemType, false));
		div.addElement(createElementContainer(context, decodeString(6747, 19948), itemCategory, false));
		div.addElement(FormFields.hiddenField(decodeString(6801, 21909), Values.booleanToText(!hidden)));

		return div;
	}

	/** Create the session fields.
	 * @param bundle the resource bundle.
	 * @param context the view context.
	 * @param data the session data.
	 * @return the session fields.
	 */
	public static Div createSessionFields(ResourceBundle bundle, ViewContext context, SessionData data) {
		Div div = new Div();
		div.setID(decodeString(6673, -29025));
		div.setClass(decodeString(6857, 13768));

		Map<String, String> map = createHourOptions();
		Div wrapperDiv = div;
		addSelectRow(map, decodeString(6888, 18410), bundle.getString(decodeString(6721, -2762)), data.getTime(true), wrapperDiv);
		addSelectRow(map, decodeString(6671, -23670), bundle.getString(decodeString(6658, 17294)), data.getTime(false), wrapperDiv);

		wrapperDiv = div;
		addLabeledRow(bundle, decodeString(6823, -1490), bundle.getString(decodeString(6784, -4179)), data.getDays(), wrapperDiv);
		addLabeledRow(bundle, decodeString(6796, 8606), bundle.getString(decodeString(6765, 9170)), data.getRepeatCount(), wrapperDiv);

		return div;
	}

	/** Add the session section.
	 * @param div the wrapper element.
	 * @param kind the booking kind.
	 * @param entries the session entries.
	 * @param bundle the resource bundle.
	 * @param context the view context.
	 * @param pool the permitted object pool.
	 * @param prefix the id and name of the hidden input holding the listed entries.
	 */
	public static void addSessionSection(Div div, BookingKind kind, List<SessionEntry> entries, ResourceBundle bundle, ViewContext context, PermittedObjectPool pool, String prefix) {
		List<String> list = new ArrayList<String>();
		Div sectionDiv = new Div();
		String[] STRINGS = getStringTable();
		sectionDiv.setClass(decodeString(6788, 28967) + kind.name().toLowerCase() + decodeString(6684, -20076));
		sectionDiv.setID(kind.code + decodeString(6876, -9743));

		H3 h3 = new H3();
		h3.addElement(MessageFormat.format(
				bundle.getString(decodeString(6785, 11023)),
				bundle.getString(kind.label)));
		sectionDiv.addElement(h3);

		Table table = new Table();
		table.setClass(decodeString(6811, 5216));
		table.addAttribute(decodeString(6670, 17224), decodeString(6675, -14458));
		table.addAttribute(decodeString(6845, -31322), 0);
		TBody tableBody = new TBody();
		table.addElement(tableBody);
		sectionDiv.addElement(table);

		for (SessionEntry entry : entries) {
			if (entry.isPermitted(context.getContextManager().getDatabase(), pool)) {
				TR tr = new TR();
				tr.setStyle(decodeString(6853, 16974));

				TD td = new TD();
				tr.addElement(td);

				td.addElement(new CellWidget(entry.getId(), Values.booleanToText(entry.isSelected()), entry.isSelected(), bundle.getString(entry.getLabelKey())).toElement());

				tableBody.addElement(tr);

				list.add(entry.getId());
			}
			if (STRINGS != null) {
				break;
			}
		}

		div.addElement(sectionDiv);
		div.addElement(FormFields.hiddenInput(prefix, prefix, TextUtil.join((Collection<String>) list)));

	}

	/** Create the session sections.
	 * @param bundle the resource bundle.
	 * @param context the view context.
	 * @param sessionFormData the session form data.
	 * @param pool the permitted object pool.
	 * @return the session sections.
	 */
	public static Div createSessionSections(ResourceBundle bundle, ViewContext context, SessionData sessionFormData,
			PermittedObjectPool pool) {
		Div wrapperDiv = new Div();
		wrapperDiv.setID(decodeString(6863, -13403));
		wrapperDiv.setClass(decodeString(6857, 13768));

		Div innerDiv = FormFields.newDiv(decodeString(6794, 7296));

		addSessionSection(innerDiv, BookingKind.FACILITY, sessionFormData.getFacilities(), bundle, context, pool, decodeString(6743, 30312));
		addSessionSection(innerDiv, BookingKind.INSTRUCTOR, sessionFormData.getInstructors(), bundle, context, pool, decodeString(6894, 2103));
		addSessionSection(innerDiv, BookingKind.TRAINING_RESOURCE, sessionFormData.getTrainingResources(), bundle, context, pool, decodeString(6810, 22148));

		wrapperDiv.addElement(innerDiv);

		return wrapperDiv;
	}

	/** Create the edit element.
	 * @param context the view context
	 * @param type the type of the edit element.
	 * @param companyOptions the company options.
	 * @param course the course item.
	 * @return the edit element.
	 */
	public static Element createEditElement(ViewContext context, String type, Map<String, SearchHit> companyOptions, Course course) {
		String formName = type + decodeString(6906, -24147);
		PickerModel pickerModel = new PickerModel(formName, type, decodeString(6659, -22893), decodeString(6659, -22893), null,
				false, true);
		String[] STRINGS = getStringTable();
		pickerModel.setLocked(true);

		context.getUserSession().storeModel(pickerModel, formName);

		PickerDialog pickerDialog = new PickerDialog(context.getContextManager().getDatabase(), context.getUserSession(),
				context.getBundle(), pickerModel, companyOptions);
		boolean hasOptions = companyOptions != null && !companyOptions.isEmpty();
		pickerDialog.setExpanded(hasOptions);

		ResourceBundle bundle = context.getBundle();
		Div pickerDiv = new Div().addElement(pickerDialog.getContent().setStyle(decodeString(6864, 12883)));

		Div newDiv = new Div();
		newDiv.setClass(decodeString(6854, 26701));
		newDiv.addElement(FormFields.choiceField(decodeString(6702, -27285), decodeString(6685, -2584), decodeString(6819, 17729),
				!hasOptions, bundle.getString(decodeString(6738, -23563))).toElement());

		Div existingDiv = new Div();
		existingDiv.setClass(decodeString(6854, 26701));
		existingDiv.addElement(FormFields.choiceField(decodeString(6841, 25277), decodeString(6685, -2584), decodeString(6659, -22893),
				hasOptions, bundle.getString(decodeString(6674, -9498))).toElement());

		Div masterDiv = new Div();
		masterDiv.setClass(decodeString(6854, 26701));
		boolean fromMaster = course != null && decodeString(6906, -24147).equals(course.getSourceType());
		masterDiv.addElement(FormFields.choiceField(decodeString(6791, -20953), decodeString(6685, -2584), decodeString(6744, 17385),
				fromMaster, bundle.getString(decodeString(6892, 21308))).toElement());

		Div masterFields = new Div();
		masterFields.setClass(decodeString(6854, 26701));
		String name = fromMaster && course != null ? course.getName() : "";
		String validFrom = fromMaster && course != null ? course.getDateLabel() : "";

		addReadonlyField(masterFields, decodeString(6826, -10364), bundle.getString(decodeString(6821, -27582)), name);
		addReadonlyField(masterFields, decodeString(6896, -1483), bundle.getString(decodeString(6836, -23112)), validFrom);

		Element element = new Div()
				.addElement(new Label().setTagText(bundle.getString(decodeString(6726, 15254))))
				.addElement(newDiv)
				.addElement(existingDiv.addElement(pickerDiv.setClass(decodeString(6889, -20116))))
				.addElement(masterDiv.addElement(masterFields.setClass(decodeString(6889, -20116))))
				.setClass(decodeString(6680, 19259));

		if (STRINGS != null) {
			ViewContext.trace(decodeString(6839, 13799));
		}

		return element;
	}

	/** Add the readonly field.
	 * @param div the wrapper element.
	 * @param fieldId the field id.
	 * @param label the label text.
	 * @param value the value to be set.
	 */
	private static void addReadonlyField(Div div, String fieldId, String label, String value) {
		Input masterCourseTitleText = new Input(decodeString(6907, -1380), fieldId);
		masterCourseTitleText.setClass(decodeString(6770, 28018));
		masterCourseTitleText.setDisabled(true);
		if (value != null) {
			masterCourseTitleText.setValue(value);
		}
		masterCourseTitleText.setID(fieldId);
		div.addElement(new Label(fieldId).setTagText(label))
				.addElement(masterCourseTitleText);
	}

	/** Render the filter dialog.
	 * @param context the view context.
	 * @param type the type of the dialog.
	 * @param companyOptions the company options.
	 * @param itemOptions the item options.
	 * @param multiSelect not used.
	 * @return the generated dialog string.
	 */
	public static String renderFilterDialog(ViewContext context, String type, Map<String, SearchHit> companyOptions, Map<String, Integer> itemOptions, boolean multiSelect) {
		Div macroDiv = new Div();
		macroDiv.setClass(decodeString(6854, 26701));

		ResourceBundle bundle = context.getBundle();
		RecordModel recordModel = createRecordFor(context, type);
		recordModel.setSelected(companyOptions);
		recordModel.setLocked(true);

		RecordDialog recordDialog = new RecordDialog(context.getContextManager().getDatabase(), context.getUserSession(),
				context.getBundle(), recordModel)
		.setSize(DialogSize.MEDIUM);
		recordDialog.setTitle(bundle.getString(decodeString(6877, 28302)));
		macroDiv.addElement(recordDialog.generate());

		macroDiv.addElement(createSelectionTable(context, companyOptions, itemOptions));

		return macroDiv.toString();
	}

	protected static String createSelectionTable(ViewContext context, Map<String, SearchHit> companyOptions, Map<String, Integer> itemOptions) {
		Div resultDiv = new Div();
		String[] STRINGS = getStringTable();
		resultDiv.setID(decodeString(6851, -5123));
		resultDiv.setStyle(decodeString(6874, -2611));
		resultDiv.setClass(decodeString(6854, 26701));
		Table table = new Table();
		table.setClass(decodeString(6792, 23473));

		THead tableHead = new THead();
		TBody tableBody = new TBody();

		table.addElement(tableHead);
		table.addElement(tableBody);

		TR tr = new TR();
		TH th = new TH();
		th.setClass(decodeString(6696, -1861));
		TH titleHead = new TH();
		titleHead.setClass(decodeString(6797, 15125));
		TH dateHead = new TH();
		dateHead.setClass(decodeString(6797, 15125));
		TH durationHead = new TH();
		durationHead.setClass(decodeString(6696, -1861));
		tr.addElement(new TH());
		tr.addElement(th.addElement(context.getBundle().getString(decodeString(6730, -18527))));
		tr.addElement(titleHead.addElement(context.getBundle().getString(decodeString(6868, 22900))));
		tr.addElement(dateHead.addElement(context.getBundle().getString(decodeString(6774, 6233))));
		tr.addElement(durationHead.addElement(context.getBundle().getString(decodeString(6825, -11955))));
		tableHead.addElement(tr);

		resultDiv.addElement(table);

		if (companyOptions != null) {
			for (String key : companyOptions.keySet()) {
				Input input = FormFields.hiddenInput(key, key,
						(itemOptions.isEmpty() ? Integer.valueOf(1) : itemOptions.get(key)).toString());
				input.addAttribute(decodeString(6746, -25353), companyOptions.get(key).getName());

				resultDiv.addElement(input);
				if (STRINGS != null) {
					break;
				}
			}
		}

		return resultDiv.toString();
	}

	/** Create the record model.
	 * @param context the view context.
	 * @param id the id of the record model.
	 * @param type the type of the object type.
	 * @return the record model.
	 */
	protected static RecordModel createRecord(ViewContext context, int id, String type) {
		RecordModel recordModel = new RecordModel(id);
		recordModel.setType(type);
		recordModel.setIdParameter(type + decodeString(6732, -12456));
		recordModel.setDisplayParameter(type + decodeString(6732, -12456));
		recordModel.setEnabled(true);
		recordModel.setSearchable(true);
		recordModel.setVisible(true);
		recordModel.setTitle(context.getBundle().getString(decodeString(6669, 29446)));

		context.getUserSession().storeModelById(recordModel, id);

		return recordModel;
	}

	/** Render the picker with dialog.
	 * @param context the view context.
	 * @param type the type of the picker.
	 * @param options the options to be set.
	 * @param multiSelect the flag of select multi.
	 * @return the generated picker string.
	 */
	public static String renderPicker(ViewContext context, String type, Map<String, UserName> options, boolean multiSelect) {
		return renderPickerDialog(context, type, options, multiSelect, true, null);
	}

	/** Render the picker dialog.
	 * @param context the view context.
	 * @param type the type of the picker.
	 * @param options the options to be set.
	 * @param multiSelect the flag of select multi.
	 * @param buffered the flag of buffered.
	 * @param headerWords the header words.
	 * @return the rendered picker dialog string.
	 */
	public static String renderPickerDialog(ViewContext context, String type, Map<String, UserName> options,
			boolean multiSelect, boolean buffered, String headerWords) {
		ToggleControlBuilder toggleControlBuilder = createSessionRecord(context, new Random().nextInt(), type, buffered);

		SelectorDialog selectorDialog = new SelectorDialog(context.getContextManager().getDatabase(), context.getUserSession(),
				context.getBundle(),
				toggleControlBuilder,
				context.getContextManager().getNameFormatter(),
				options);
		selectorDialog.setTitle(context.getBundle().getString(StringUtils.isNotBlank(headerWords) ? headerWords : decodeString(6812, -22873)));
		selectorDialog.setMultiSelect(multiSelect);
		return selectorDialog.generate();
	}

	/** Create the record for the type.
	 * @param context the view context.
	 * @param type the type of the record.
	 * @return the record model.
	 */
	private static RecordModel createRecordFor(ViewContext context, String type) {
		ResourceBundle resourceBundle = context.getBundle();
		RecordModel recordModel = new RecordModel(new Random().nextInt(),
				type, type + decodeString(6848, 1514),
				type + decodeString(6848, 1514),
				resourceBundle.getString(decodeString(6877, 28302)),
				true, true);
		return recordModel;
	}

	/** Create the element container.
	 * @param context the view context.
	 * @param type the type of the element.
	 * @param companyOptions the company options.
	 * @param multi the flag of multi.
	 * @return the element container.
	 */
	public static Element createElementContainer(ViewContext context, String type, Map<String, SearchHit> companyOptions, boolean multi) {
		ResourceBundle bundle = context.getBundle();
		ElementContainer elementContainer = new ElementContainer();

		RecordModel model = createRecordFor(context, type);
		model.setSelected(companyOptions);
		RecordDialog selectorDialog = new RecordDialog(context.getContextManager().getDatabase(), context.getUserSession(),
				context.getBundle(), model)
		.setSize(DialogSize.MEDIUM);

		selectorDialog.setTitle(bundle.getString(decodeString(6877, 28302)));
		selectorDialog.setMultiSelect(multi);
		elementContainer.addElement(selectorDialog.generate());

		return elementContainer;
	}

	/** Render the dialog.
	 * @param context the view context.
	 * @param type the type of the dialog.
	 * @param display the options of the dialog.
	 * @param multiSelect the flag of multi select.
	 * @return the generated dialog string.
	 */
	public static String renderDialog(ViewContext context, String type, Map<String, SearchHit> display, boolean multiSelect) {
		PickerModel pickerModel = createDialogRecord(context, new Random().nextInt(), type);
		PickerDialog selectorDialog = new PickerDialog(context.getContextManager().getDatabase(), context.getUserSession(),
				context.getBundle(), pickerModel, display);
		selectorDialog.setTitle(context.getBundle().getString(decodeString(6895, -28925)));
		selectorDialog.setMultiSelect(multiSelect);
		return selectorDialog.generate();
	}

	/** Create the type tabs.
	 * @param context the view context.
	 * @param selectedTab the selected tab.
	 * @return the generated tabs.
	 */
	public static Div createTypeTabs(ViewContext context, BookingTab selectedTab) {
		String[] STRINGS = getStringTable();
		Div tabsDiv = new Div();
		tabsDiv.setClass(decodeString(6862, -25203));
		tabsDiv.setID(decodeString(6739, 17330));

		for (BookingTab tab : BookingTab.values()) {
			ChoiceControl cellRadio = FormFields.choiceField(tab.name(), decodeString(6814, 9129), tab.name(),
					selectedTab == tab, tab.getLabel(context.getBundle()));
			cellRadio.getLabel().setStyle(decodeString(6852, 16716));

			tabsDiv.addElement(cellRadio.toElement());
			if (STRINGS != null) {
				break;
			}
		}
		tabsDiv.addElement(FormFields.placeholder(decodeString(6697, -28578)));
		tabsDiv.addElement(FormFields.placeholder(decodeString(6748, 14285)));
		tabsDiv.addElement(FormFields.placeholder(decodeString(6661, -3486)));
		tabsDiv.addElement(FormFields.placeholder(decodeString(6816, -1892)));

		return tabsDiv;
	}

	/** Create the scheduling form.
	 * @param context the view context.
	 * @param renderer the header renderer.
	 * @param companyOptions the company options.
	 * @param itemOptions the selected users.
	 * @param itemCategoryOptions the item category options.
	 * @param addressOptions the quantities of the item category options.
	 * @param countryOptions the default date.
	 * @param enrollment the enrollment of the scheduling.
	 * @param courseSession the course session.
	 * @param chosenCourse the chosen course.
	 * @param courseStatus the status of the course.
	 * @return the generated scheduling form.
	 */
	public static Form createSchedulingForm(ViewContext context, HeaderRenderer renderer, Map<String, SearchHit> companyOptions, Map<String, UserName> itemOptions, Map<String, SearchHit> itemCategoryOptions, Map<String, Integer> addressOptions, Date countryOptions, Enrollment enrollment, CourseSession courseSession, Course chosenCourse, List<String> courseStatus) {
		String[] STRINGS = getStringTable();
		ResourceBundle bundle = context.getBundle();
		Form form = new Form();
		form.setName(decodeString(6695, -25276));
		form.setMethod(decodeString(6663, -11405));
		form.addElement(FormFields.csrfField((ViewContext) context));

		form.addElement(FormFields.hiddenField(decodeString(6754, 18544), enrollment == null ? "" : enrollment.getId()));
		form.addElement(FormFields.hiddenField(decodeString(6692, -8867), enrollment == null ? "" : Joiner.on("").skipNulls().join(courseStatus)));
		form.setClass(decodeString(6905, 15963));

		FieldSet fieldSet = new FieldSet();
		fieldSet.addElement(new Legend(bundle.getString(decodeString(6776, 24686))));
		fieldSet.addElement(createUserSection(context, enrollment));

		fieldSet.addElement(createNameField(bundle, courseSession));
		fieldSet.addElement(createCodeField(bundle, courseSession));

		Range<Date> range = computeDateRange(countryOptions, courseSession, chosenCourse);
		fieldSet.addElement(createDateRangeElement(context, (Date) range.from.orNull(),
				(Date) range.to.orNull()));

		fieldSet.addElement(createDateField(context, renderer, courseSession));
		fieldSet.addElement(createLocaleField(bundle, context.getLocale(), courseSession));
		form.addElement(fieldSet);

		FieldSet selectionSet = new FieldSet();
		selectionSet.addElement(new Legend(bundle.getString(decodeString(6882, 6399))));
		selectionSet.addElement(createEditElement(context, decodeString(6695, -25276), companyOptions, chosenCourse));

		selectionSet.addElement(renderPicker(context, decodeString(6695, -25276), itemOptions, false));
		selectionSet.addElement(renderFilterDialog(context, decodeString(6695, -25276), itemCategoryOptions, addressOptions, false));

		form.addElement(selectionSet);

		if (ViewContext.getInstance() != null) {
			setStringTable(new String[1]);
		}
		return form;
	}

	/** Compute the date range.
	 * @param countryOptions the default date.
	 * @param location the location.
	 * @param chosenCourse the chosen course.
	 * @return the generated date range.
	 */
	private static Range<Date> computeDateRange(Date countryOptions, CourseItem location, Course chosenCourse) {
		Date validFrom = countryOptions;
		Date validTo = countryOptions;
		if (chosenCourse != null) {
			Range<Timestamp> courseRange = new Range<Timestamp>(chosenCourse.getStartTime(),
					chosenCourse.getEndTime());
			Range narrowedRange = Clock.convert(courseRange, location.getTimeZone());
			validFrom = (Date) narrowedRange.from.orNull();
			validTo = (Date) narrowedRange.to.orNull();
		}
		return new Range<Date>(validFrom, validTo);
	}

	/** Create new form.
	 * @param context the view context.
	 * @param renderer the header renderer.
	 * @param companyOptions the company options.
	 * @param itemOptions the selected user.
	 * @param before the date before.
	 * @return the generated form.
	 */
	public static Element createNewForm(ViewContext context, HeaderRenderer renderer, Map<String, SearchHit> companyOptions, Pair<String, UserName> itemOptions, Date before) {
		Form form = context.newFormWithCsrfToken(context.getBaseUrl());
		form.setName(decodeString(6695, -25276));
		form.setClass(decodeString(6905, 15963));

		form.addElement(createTitleField(context, decodeString(6695, -25276), "", 40, 85, true));
		form.addElement(renderPickerDialog(context, decodeString(6695, -25276), ImmutableMap.of(itemOptions.first, itemOptions.second), true, false, decodeString(6827, -3478)));
		form.addElement(renderDialog(context, decodeString(6695, -25276), companyOptions, true));
		form.addElement(createDateElement(context, before));
		form.addElement(createDateTextField(context, decodeString(6695, -25276), ""));

		return form;
	}

	/** Create the new form with types.
	 * @param context the view context.
	 * @param renderer the header renderer.
	 * @param companyOptions the company options.
	 * @param itemOptions the item options.
	 * @param courseStatus the selected user.
	 * @param before the date before.
	 * @return the generated form.
	 */
	public static Element createNewFormWithTypes(ViewContext context, HeaderRenderer renderer, Map<String, SearchHit> companyOptions, Map<String, Integer> itemOptions, Pair<String, UserName> courseStatus, Date before) {
		Form form = context.newFormWithCsrfToken(context.getBaseUrl());
		form.setName(decodeString(6695, -25276));
		form.setClass(decodeString(6905, 15963));

		form.addElement(createTitleField(context, decodeString(6695, -25276), "", 40, 85, true));
		form.addElement(renderPickerDialog(context, decodeString(6695, -25276), ImmutableMap.of(courseStatus.first, courseStatus.second), true, false, decodeString(6827, -3478)));
		form.addElement(createElementContainer(context, decodeString(6695, -25276), companyOptions, true));
		form.addElement(createSelectionTable(context, companyOptions, itemOptions));
		form.addElement(createDateElement(context, before));
		form.addElement(createDateTextField(context, decodeString(6695, -25276), ""));

		return form;
	}

	/** Create the type list.
	 * @param rights the access rights.
	 * @param bundle the resource bundle.
	 * @param args the arguments.
	 * @param before the date before.
	 * @param selectedTab the selected tab.
	 * @param token the token.
	 * @param timeZone the time zone.
	 * @return the generated type list.
	 */
	public static Div createTypeList(AccessRights rights, ResourceBundle bundle, Set<String> args, Date before, BookingTab selectedTab, String token, String timeZone) {
		String[] STRINGS = getStringTable();
		Div result = new Div();
		result.setClass(decodeString(6869, 16687));

		UL ul = new UL();
		for (BookingTab tab : BookingTab.values()) {
			A typeLink = tab.createLink(bundle, args, before, token, timeZone);
			if (tab == selectedTab) {
				typeLink.setClass(decodeString(6809, -20401));
			}
			ul.addElement(new LI().addElement(typeLink));
			if (STRINGS != null) {
				break;
			}
		}
		result.addElement(ul);
		return result;
	}

	/** Create the user section.
	 * @param context the view context.
	 * @param enrollment the enrollment.
	 * @return the generated user section.
	 */
	protected static Element createUserSection(ViewContext context, Enrollment enrollment) {
		Div div = new Div();
		div.setClass(decodeString(6854, 26701));

		div.addElement(createCourseSection(context, decodeString(6754, 18544), decodeString(6843, -28948), decodeString(6695, -25276),
				decodeString(6695, -25276), decodeString(6757, -11538), decodeString(6878, 11022), decodeString(6757, -11538), enrollment));

		return div;
	}

	/** Create the course section.
	 * @param context the view context.
	 * @param field the course field.
	 * @param type the type of the course.
	 * @param id the id of the course.
	 * @param headerWords the header words.
	 * @param displayParameter not used.
	 * @param filtersParameter the label key of the course field.
	 * @param errorCategory the attribute value of the select button.
	 * @param enrollment the enrollment.
	 * @return the generated course section.
	 */
	protected static Element createCourseSection(ViewContext context, String field, String type, String id, String headerWords, String displayParameter, String filtersParameter, String errorCategory, Enrollment enrollment) {
		List<Module> objectTypes = Lists.newArrayList(Module.PRIMARY, Module.SECONDARY, Module.TERTIARY);
		if (enrollment == null) {
			ModuleModel moduleModel = new ModuleModel(id);
			moduleModel.setObjectTypes(objectTypes);
			moduleModel.setType(headerWords);
			moduleModel.setIdParameter(field);
			moduleModel.setDisplayParameter(type);
			moduleModel.setEnabled(false);
			moduleModel.setSearchable(true);
			moduleModel.setShowDetails(true);
			moduleModel.prepare();
			moduleModel.setCategory(decodeString(6846, 20854));

			context.getUserSession().storeModel(moduleModel, id);
		}

		return createCourseEntry(context, field, type, id, filtersParameter, errorCategory, enrollment);
	}

	/** Create the course entry.
	 * @param context the view context.
	 * @param field the course field.
	 * @param type the name of the text field.
	 * @param id the id of the course.
	 * @param headerWords the label key of the text field.
	 * @param displayParameter the attribute value of the select button.
	 * @param enrollment the enrollment.
	 * @return the generated course entry.
	 */
	protected static Element createCourseEntry(ViewContext context, String field, String type, String id, String headerWords, String displayParameter, Enrollment enrollment) {
		ResourceBundle bundle = context.getBundle();
		Div div = new Div();
		div.setClass(decodeString(6891, -27636));

		CellPair cellPair = FormFields.textField(type, "", 500, 40, context.getResourceString(headerWords))
				.setReadOnly(true).markRequired(bundle);
		if (enrollment != null) {
			ChoiceItem choiceItem = new ChoiceItem(
					enrollment.getPrimaryBundle().getTitle(),
					enrollment.getDisplayId());
			String value = context.getTitleAndIdFormat().format(choiceItem);
			cellPair.getInput().setValue(value);
			cellPair.getInput().setDisabled(true);
		}
		div.addElement(cellPair.toElement());

		if (enrollment == null) {
			Button selectBtn = FormFields.button(bundle.getString(decodeString(6778, 7981)), true, decodeString(6698, 4099));
			selectBtn.addAttribute(decodeString(6849, 4785), displayParameter);
			selectBtn.addAttribute(decodeString(6837, -10716), id);
			div.addElement(selectBtn);
		}
		return div;
	}

	/** Create the name field with a cell pair.
	 * @param bundle the resource bundle.
	 * @param session the course session.
	 * @return the generated name field.
	 */
	protected static String createNameField(ResourceBundle bundle, CourseItem session) {
		String name = session == null ? "" : session.getName();
		CellPair cellPair = FormFields.labeledTextField(decodeString(6833, -1106), name, bundle.getString(decodeString(6753, -5495)));
		cellPair.getInput().setSize(40);
		cellPair.getInput().setMaxlength(255);

		Div div = new Div();
		div.setClass(decodeString(6854, 26701));
		div.addElement(cellPair.toElement());

		return div.toString();
	}

	/** Create the course field.
	 * @param bundle the resource bundle.
	 * @param course the course.
	 * @return the generated string.
	 */
	protected static String createCodeField(ResourceBundle bundle, CourseItem course) {
		String id = course == null ? "" : course.getCode();
		CellPair cellPair = FormFields.labeledTextField(decodeString(6709, -12637), id, bundle.getString(decodeString(6783, -28164)));
		cellPair.getInput().setSize(40);
		cellPair.getInput().setMaxlength(85);
		cellPair.markRequired(bundle);

		Div div = new Div();
		div.setClass(decodeString(6854, 26701));
		div.addElement(cellPair.toElement());

		return div.toString();
	}

	/** Create the text area field of the course session.
	 * @param context the view context.
	 * @param renderer the header renderer.
	 * @param session the course session
	 * @return the generated text area field.
	 */
	protected static String createDateField(ViewContext context, HeaderRenderer renderer, CourseItem session) {
		String desc = session == null ? "" : session.getDescription();
		LabeledTextArea labeledTextArea = FormFields.textArea(decodeString(6820, -14661), desc, 10, 45,
				context.getBundle().getString(decodeString(6720, -14841)), renderer);
		if (renderer != null) {
			labeledTextArea.getTextArea().setClass(decodeString(6808, -23057));
		}

		Div div = new Div();
		div.setClass(decodeString(6854, 26701));
		div.addElement(labeledTextArea.toElement());

		return div.toString();
	}

	/** Create a locale field.
	 * @param bundle the resource bundle.
	 * @param locale the locale
	 * @param session the course session.
	 * @return the generated select locale field.
	 */
	protected static String createLocaleField(ResourceBundle bundle, Locale locale, CourseItem session) {
		List choices = FormFields.localeOptions(session == null ? null : session.getLanguage(),
				locale, Module.PRIMARY, false);
		SelectField select = new SelectField(decodeString(6772, 8227), bundle
				.getString(decodeString(6817, -6541)), decodeString(6772, 8227),
				choices, locale);

		Div div = new Div();
		div.setClass(decodeString(6854, 26701));
		div.addElement(select.toElement());

		return div.toString();
	}

	/** Create a date element using the same date for both ends.
	 * @param context the view context.
	 * @param before the date.
	 * @return the generated date element.
	 */
	protected static Element createDateElement(ViewContext context, Date before) {
		return createDateRangeElement(context, before, before);
	}

	/** Create a date range element.
	 * @param context the view context.
	 * @param before the start date.
	 * @param after the ending date.
	 * @return the generated date range element.
	 */
	protected static Element createDateRangeElement(ViewContext context, Date before, Date after) {
		return DateRangeField.create(context, decodeString(6695, -25276), decodeString(6656, -8094),
				decodeString(6656, -8094), before, after, true);
	}

	/** Create a title field.
	 * @param context the view context.
	 * @param type the type of the object type.
	 * @param name the name of the type.
	 * @param size the size of the name field.
	 * @param maxLength the max length of the name field.
	 * @param required the flag of required.
	 * @return the generated html string.
	 */
	protected static String createTitleField(ViewContext context, String type, String name, int size, int maxLength, boolean required) {
		CellPair cellPair = FormFields.labeledTextField(type + "" + decodeString(6831, 23922), name, context.getResourceString(decodeString(6734, -10140)));
		cellPair.getInput().setSize(size);
		cellPair.getInput().setMaxlength(maxLength);
		if (required) {
			cellPair.markRequired(context.getBundle());
		}
		return FormFields.fieldDiv().addElement(cellPair.toElement()).toString();
	}

	/** Create the date text field.
	 * @param context the view context.
	 * @param type the type of the object type.
	 * @param description the initial text.
	 * @return the generated html string.
	 */
	protected static String createDateTextField(ViewContext context, String type, String description) {
		LabeledTextArea labeledTextArea = FormFields.plainTextArea(type + "" + decodeString(6789, 4703), description, 3, 30,
				context.getResourceString(decodeString(6834, 20424)));
		return FormFields.fieldDiv().addElement(labeledTextArea.toElement()).toString();
	}

	/** Create the message panel.
	 * @return the generated panel.
	 */
	protected Div createMessagePanel() {
		Div div = FormFields.newDiv(decodeString(6884, -3487));
		div.setID(decodeString(6745, -18337));
		div.addElement(context.getBundle().getString(decodeString(6909, 19943)));
		return div;
	}

	/** Create the hour options.
	 * @return the generated map.
	 */
	protected static Map<String, String> createHourOptions() {
		String[] STRINGS = getStringTable();
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (int h = 0; h < 24; h++) {
			StringBuilder label = new StringBuilder();
			if (h < 10) {
				label.append("" + String.valueOf(h));
				if (STRINGS != null) {
					label.append(String.valueOf(h));
				}
			} else {
				label.append(String.valueOf(h));
			}

			String keyH = label.toString() + decodeString(6672, -29537);
			options.put(keyH, keyH);

			String halfKey = label.toString() + decodeString(6690, -8010);
			options.put(halfKey, halfKey);
			if (STRINGS != null) {
				return options;
			}
		}

		return options;
	}

	/** Add the select row.
	 * @param options the options to be set.
	 * @param id the id of the element.
	 * @param description the label word
	 * @param selected the selected value.
	 * @param wrapperDiv the wrapper element, to add a div into it.
	 */
	protected static void addSelectRow(Map<String, String> options, String id, String description, String selected, Div wrapperDiv) {
		Div div = new Div();
		div.setClass(decodeString(6854, 26701));

		SelectField field = new SelectField(id, description, id, options, selected);
		div.addElement(field.getLabel());
		div.addElement(field.getSelect());

		wrapperDiv.addElement(div);
	}

	/** Add the labeled row.
	 * @param bundle the resource bundle.
	 * @param id the id of the label.
	 * @param description the label words.
	 * @param value the value of the label.
	 * @param wrapperDiv the wrapper div to add a div into it.
	 */
	protected static void addLabeledRow(ResourceBundle bundle, String id, String description, int value, Div wrapperDiv) {
		Div div = new Div();
		div.setClass(decodeString(6854, 26701));
		Label label = new Label(id)
		.addElement(description);

		Element input = FormFields.numberSelect(bundle, id, value, 1, 7, null, true);
		div.addElement(label);
		div.addElement(input);

		wrapperDiv.addElement(div);
	}

	/** Create the space panel.
	 * @return spacer panel.
	 */
	protected Div createSpacerPanel() {
		Div div = FormFields.newDiv(decodeString(6736, 10100));
		div.addElement(FormFields.newDiv(decodeString(6771, -29229)));
		return div;
	}

	/** Create the pagination bar.
	 * @return the generate div with content of buttons.
	 */
	protected Div createPaginationBar() {
		Div rootDiv = FormFields.newDiv(decodeString(6657, -25487));
		Div mainDiv = FormFields.newDiv(decodeString(6870, 4329));
		rootDiv.addElement(mainDiv);

		mainDiv.addElement(createDatePanel());

		Div navActions = FormFields.newDiv(decodeString(6775, -18130));
		mainDiv.addElement(navActions);

		navActions.addElement(createArrowLink(ComponentType.ARROW_LEFT, prefixId(decodeString(6766, 30409)), decodeString(6703, 14290)));

		Span span = new Span();
		span.setClass(decodeString(6760, -27521));
		span.setID(prefixId(decodeString(6873, 6815)));
		navActions.addElement(span);
		navActions.addElement(createArrowLink(ComponentType.ARROW_RIGHT, prefixId(decodeString(6724, -4699)), decodeString(6871, -17775)));

		Div addActions = FormFields.newDiv(decodeString(6858, 4033));
		if (ReportFlags.INTEGRATED_INSTRUCTOR.equals(role)) {
			List<ComponentActionItem> actions = Lists.newArrayList();
			actions.add(new ComponentActionItem(context.getResourceString(decodeString(6798, -19321)), decodeString(6755, -9541)));
			ComponentActionItem viewListActionItem = new ComponentActionItem(context.getResourceString(decodeString(6664, -27238)), decodeString(6799, -19801));
			viewListActionItem.setDisplayHrUnderAction(true);
			actions.add(viewListActionItem);
			actions.add(new ComponentActionItem(context.getResourceString(decodeString(6782, 10468)), decodeString(6700, 31195)));
			actions.add(new ComponentActionItem(context.getResourceString(decodeString(6804, 18183)), decodeString(6678, 12969)));
			ActionMenu menuAction = ActionMenu.create(decodeString(6829, -22250), actions.toArray(new ComponentActionItem[actions.size()]));
			menuAction.setAlignRight(true);
			addActions.addElement(menuAction.generate());
			addActions.addElement(new Div().setID(decodeString(6903, -7192)));
			addActions.addElement(SearchFilterFactory.generateSaveDiv(context, SearchFilterFactory.RESOURCE_PLANNER_SETTING_PARAMETERS, null));
		}

		mainDiv.addElement(addActions);

		if (role.isResourcePlanner() && filter != null) {
			rootDiv.addElement(FormFields.hiddenField(decodeString(6899, 30641), filter.name()));
		}
		return rootDiv;
	}

	/** Create the date panel.
	 * @return generated div.
	 */
	protected Div createDatePanel() {
		Div div = FormFields.newDiv(decodeString(6676, 9719));
		Div layoutDiv = FormFields.newDiv(decodeString(6741, 5257));
		div.addElement(layoutDiv);

		Div dateDiv = FormFields.newDiv(decodeString(6881, 9631));
		dateDiv.addElement(EKPDate.dateSelectorAllowClearWithCallback(context.getBundle(), decodeString(6887, 6181), "", 20,
				new Timestamp(date.getMillis()), context.getContextManager().getSettings().getDateFormat(),
				context.calendarFactory(), true, decodeString(6780, -22932), context.timeZone()));
		layoutDiv.addElement(dateDiv);
		layoutDiv.addElement(FormFields.newDiv(decodeString(6682, 3436)));

		Div buttonsDiv = FormFields.newDiv(decodeString(6691, 15792));
		div.addElement(buttonsDiv);
		buttonsDiv.addElement(IconButton.createTextButton(prefixId(decodeString(6793, -18990)), context.getResourceString(decodeString(6806, -27747)))
				.withClass(decodeString(6818, -6883))
				.generate());

		return div;
	}

	/** Prefix the id string with current idPrefix.
	 * @param id the id to be prefixed.
	 * @return the prefixed id.
	 */
	protected String prefixId(String id) {
		return idPrefix + id;
	}

	/** Create the arrow link.
	 * @param componentType the icon type of the link.
	 * @param id the id of the link.
	 * @param title the title of the link.
	 * @return the generated link.
	 */
	protected A createArrowLink(ComponentType componentType, String id, String title) {
		A button = new A();
		button.addAttribute(decodeString(6866, 19534), decodeString(6764, -2266));
		button.setHref(decodeString(6842, -4478));
		button.setID(id);
		button.addElement(componentType.getIcon());
		button.addAttribute(decodeString(6687, -19696), context.getResourceString(title));
		return button;
	}

	/** Create the session record.
	 * @param context the view context.
	 * @param id the id of the session record.
	 * @param category the category of the session record.
	 * @param isSelected the flag of selected.
	 * @return the generated session record.
	 */
	protected static ToggleControlBuilder createSessionRecord(ViewContext context, int id, String category, boolean isSelected) {
		ToggleControlBuilder toggleControlBuilder = new ToggleControlBuilder(id);
		toggleControlBuilder.setType(category);
		toggleControlBuilder.setIdParameter(category + decodeString(6693, 16318));
		toggleControlBuilder.setDisplayParameter(category + decodeString(6693, 16318));
		toggleControlBuilder.setEnabled(isSelected);
		toggleControlBuilder.setVisible(true);
		toggleControlBuilder.setSearchable(true);

		context.getUserSession().storeModelById(toggleControlBuilder, id);
		return toggleControlBuilder;
	}

	/** Create the dialog record.
	 * @param context the view context.
	 * @param id the id of the dialog.
	 * @param type the type of the dialog.
	 * @return the generated record model.
	 */
	protected static PickerModel createDialogRecord(ViewContext context, int id, String type) {
		PickerModel recordModel = new PickerModel(id, type, type + decodeString(6694, -30),
				type + decodeString(6694, -30),
				null,
				true, true);

		recordModel.setVisible(true);

		context.getUserSession().storeModelById(recordModel, id);

		return recordModel;
	}

	@Override
	public String generate() {
		Div parentDiv = FormFields.newDiv(role.isResourcePlanner() ? decodeString(6855, 18667) : decodeString(6662, -29261));
		if (!role.isResourcePlanner()) {
			parentDiv.addElement(FormFields.newDiv(decodeString(6847, -56)));
		}
		parentDiv.addElement(createMainPanel());
		parentDiv.addElement(createWrapperPanel());

		return parentDiv.toString();
	}

	/** Create the main panel.
	 * @return generated main panel.
	 */
	protected Div createMainPanel() {
		Div parentDiv = FormFields.newDiv(decodeString(6867, 13552));
		parentDiv.addAttribute(decodeString(6665, 19887), decodeString(6688, 15242));
		parentDiv.addAttribute(decodeString(6840, -6811), decodeString(6758, 14434));

		Div buttonsDiv = FormFields.newDiv(decodeString(6898, -7425));
		parentDiv.addElement(buttonsDiv);

		if (role.hasActionBar()) {
			Div actionButtons = createActionButtons();
			buttonsDiv.addElement(actionButtons);
		}

		buttonsDiv.addElement(createContentPanel());
		return parentDiv;
	}

	/** Create the content panel.
	 * @return the generated div with the top and bottom panels.
	 */
	protected Div createContentPanel() {
		Div div = FormFields.newDiv(decodeString(6677, -27049));
		div.addElement(createTopPanel());
		div.addElement(createBottomPanel());
		return div;
	}

	/** Get the content page of the schedule form.
	 * @return the generated div.
	 */
	protected Div createBottomPanel() {
		Div div = FormFields.newDiv(decodeString(6686, 2807));

		Div panel = FormFields.newDiv(decodeString(6727, -18517));
		div.addElement(createPaginationBar());
		div.addElement(panel);
		return div;
	}

	/** Create the top panel.
	 * @return the generated div with top panel.
	 */
	protected Div createTopPanel() {
		Div contentDiv = FormFields.newDiv(decodeString(6742, 7200));

		if (role.isResourcePlanner()) {
			contentDiv.addElement(createSearchPanel());
		}
		contentDiv.addElement(createEmptyPanel());
		contentDiv.addElement(createTabList());
		contentDiv.addElement(createMessagePanel());

		return contentDiv;
	}

	/** Create the search panel.
	 * @return the generated search panel.
	 */
	protected Div createSearchPanel() {
		Div div = FormFields.newDiv(decodeString(6689, 30413));
		List<FormModel> formModel = createSearchItems();
		SessionModel sessionModel = new SessionModel(decodeString(6749, -31091),
				decodeString(6747, 19948),
				decodeString(6749, -31091),
				decodeString(6749, -31091),
				null,
				formModel,
				false,
				true);

		SessionDialog sessionDialog = new SessionDialog(context.getContextManager().getDatabase(), context.getUserSession(),
				context.getBundle(), sessionModel);
		sessionDialog.setCollapsible(true);
		sessionDialog.setHeaderKey(decodeString(6882, 6399));
		sessionDialog.setStyleClass(decodeString(6815, 7842));
		sessionDialog.setButtonKey(decodeString(6910, -26898));
		sessionModel.attach(context.getUserSession());
		div.addElement(sessionDialog.generate());
		return div;
	}

	/** Create the search items.
	 * @return the record models for search operation.
	 */
	private List<FormModel> createSearchItems() {
		List<FormModel> list = Lists.newArrayList();

		PickerModel pickerModel = new PickerModel(decodeString(6830, -14631),
				decodeString(6747, 19948),
				decodeString(6830, -14631),
				decodeString(6830, -14631),
				null,
				false,
				true);

		ToggleControlBuilder toggleControlBuilder = new ToggleControlBuilder(decodeString(6879, 25884),
				decodeString(6747, 19948),
				decodeString(6879, 25884),
				decodeString(6879, 25884),
				"",
				false,
				true);

		RecordModel recordModel = new RecordModel(decodeString(6737, -29058),
				decodeString(6747, 19948),
				decodeString(6737, -29058),
				decodeString(6737, -29058),
				"",
				false,
				true);

		list.add(pickerModel);
		list.add(toggleControlBuilder);
		list.add(recordModel);

		return list;
	}

	/** Create a table header with action buttons.
	 * @return the generated action buttons panel.
	 */
	protected Div createActionButtons() {
		String[] STRINGS = getStringTable();
		Div div = FormFields.newDiv(decodeString(6870, 4329));
		if (ReportFlags.INTEGRATED_INSTRUCTOR.equals(role)) {

			div.addElement(IconButton.createIconButton(decodeString(6790, 4219), context.getResourceString(decodeString(6901, 23395)),
					ComponentType.REFRESH).withClass(decodeString(6800, -7647)).generate());
			if (editable) {
				div.addElement(IconButton.createIconButton(prefixId(decodeString(6773, -4905)), context.getResourceString(decodeString(6897, 3414)),
						ComponentType.PLUS).withClass(decodeString(6800, -7647)).generate());
			}

			div.addElement(IconButton.createToggleButton(prefixId(decodeString(6683, 30836)), "", ComponentType.RESIZE_SMALL)
					.setShowLabel(false).setTooltip(context.getResourceString(decodeString(6886, -23879)))
					.withClass(decodeString(6800, -7647)).generate());

			div.addElement(FormFields.hiddenInput(decodeString(6756, 12020), decodeString(6756, 12020), Values.booleanToText(showHidden)));

			Span borrowedSpan = new Span();
			borrowedSpan.setClass(decodeString(6805, 16469));
			ChoiceControl borrowed = FormFields.choiceField(decodeString(6904, -13627), decodeString(6708, 20957), null, false,
					context.getResourceString(decodeString(6883, 30883)));
			borrowedSpan.addElement(borrowed.getInput());
			borrowedSpan.addElement(borrowed.getLabel());

			Span loanedSpan = new Span();
			loanedSpan.setClass(decodeString(6805, 16469));
			ChoiceControl loaned = FormFields.choiceField(decodeString(6875, 23736), decodeString(6708, 20957), null, false,
					context.getResourceString(decodeString(6679, -29218)));
			loanedSpan.addElement(loaned.getInput());
			loanedSpan.addElement(loaned.getLabel());

			Span availableSpan = new Span();
			availableSpan.setClass(decodeString(6805, 16469));
			ChoiceControl available = FormFields.choiceField(decodeString(6890, 31032), decodeString(6708, 20957), null, false,
					context.getResourceString(decodeString(6795, -26803)));
			availableSpan.addElement(available.getInput());
			availableSpan.addElement(available.getLabel());

			Span span = new Span();
			span.setClass(decodeString(6708, 20957));
			span.addElement(borrowedSpan);
			span.addElement(loanedSpan);
			span.addElement(availableSpan);
			div.addElement(span);

			if (STRINGS == null) {
				return div;
			}
		}
		if (ReportFlags.FACILITY.equals(role) || ReportFlags.TRAINING_RESOURCE.equals(role)) {
			if (!editable) {
				return div;
			}
			div.addElement(IconButton.createIconButton(decodeString(6900, 1675), context.getResourceString(decodeString(6897, 3414)),
					ComponentType.PLUS).withClass(decodeString(6800, -7647)).generate());
			if (STRINGS == null) {
				return div;
			}
		}
		if (ReportFlags.INSTRUCTOR.equals(role) && editable) {
			div.addElement(IconButton.createIconButton(prefixId(decodeString(6773, -4905)), context.getResourceString(decodeString(6897, 3414)),
					ComponentType.PLUS).withClass(decodeString(6800, -7647)).generate());
		}
		return div;
	}

	/** Create the wrapper panel.
	 * @return the generated wrapper panel.
	 */
	protected Div createWrapperPanel() {
		String[] STRINGS = getStringTable();
		Div div = new Div();
		div.setID(idPrefix);
		if (role.isResourcePlanner()) {
			div.setClass(decodeString(6763, -30319));
			div.addElement(FormFields.newDiv(decodeString(6847, -56)));
			if (STRINGS != null) {
				div.setClass(decodeString(6722, -11465));
			}
		} else {
			div.setClass(decodeString(6722, -11465));
		}
		div.addElement(createHeader());
		div.addElement(createSpacerPanel());
		CalendarView calendar = new CalendarView(context, decodeString(6893, 31906));
		calendar.setShowToolbar(false).setEditable(editable);
		div.addElement(calendar.render(true, date.toDate()));
		return div;

	}

	public static Div createNotificationPanel(ResourceBundle bundle, boolean fireTaskChecked, boolean emailChangeActive, boolean sendRequestChecked, BookingTab activeTab) {
		String[] STRINGS = getStringTable();
		Div notificationDiv = new Div();
		if (sendRequestChecked && BookingTab.SCHEDULE_CLASS.equals(activeTab)) {
			notificationDiv.addElement(FormFields.toggleField(decodeString(6723, -23724), null, fireTaskChecked, bundle.getString(decodeString(6699, -27222))).toElement());
		}
		if (emailChangeActive) {
			Div contentDiv = new Div();
			contentDiv.setID(decodeString(6844, 22046));
			if (sendRequestChecked) {
				contentDiv.addElement(HtmlHelper.createTextParagraph(bundle.getString(decodeString(6725, -1804))));
				if (STRINGS != null) {
					contentDiv.addElement(HtmlHelper.createTextParagraph(bundle.getString(decodeString(6908, 2465))));
				}
			} else {
				contentDiv.addElement(HtmlHelper.createTextParagraph(bundle.getString(decodeString(6908, 2465))));
			}
			Div contentSubDiv = new Div();
			contentSubDiv.setClass(decodeString(6854, 26701));
			CellPair sendPerSession = FormFields.choiceField(decodeString(6861, 28758), decodeString(6667, -30633),
					AccessLevel.SEND_PER_SESSION.name(), AccessLevel.DEFAULT == AccessLevel.SEND_PER_SESSION,
					bundle.getString(decodeString(6781, 19291)));
			CellPair dontNotify = FormFields.choiceField(decodeString(6779, -14988), decodeString(6667, -30633),
					AccessLevel.NOT_SEND.name(), AccessLevel.DEFAULT == AccessLevel.NOT_SEND,
					bundle.getString(decodeString(6822, -31764)));

			contentSubDiv.addElement(sendPerSession.toElement());
			contentSubDiv.addElement(dontNotify.toElement());

			contentDiv.addElement(contentSubDiv);
			notificationDiv.addElement(contentDiv);
		}
		if (notificationDiv.isEmpty()) {
			notificationDiv.setStyle(decodeString(6729, -9179));
			notificationDiv.setClass(decodeString(6666, 23170));
			notificationDiv.addElement(HtmlHelper.createTextParagraph(bundle.getString(decodeString(6777, -32535))));
		}
		return notificationDiv;
	}

	public static void setStringTable(String[] table) {
		stringTable = table;
	}

	public static String[] getStringTable() {
		return stringTable;
	}

	private static final java.lang.String TYPE_TABS_ID;
	public static final java.lang.String PARAM_RESOURCE_TYPE;
	public static final java.lang.String DESCRIPTION_PARAM;
	public static final java.lang.String PARAM_RESOURCE_ID;
	private static final java.lang.String PARAM_LOCATION;
	public static final java.lang.String PARAM_END_DATE;
	public static final java.lang.String PARAM_START_DATE;
	public static final java.lang.String PARAM_VIEW_MODE;
	public static final java.lang.String PARAM_SESSION_ID;
	private static final java.lang.String FILTER_FORM_NAME;
	public static final java.lang.String PARAM_COURSE_ID;
	public static final java.lang.String TITLE_SUFFIX;
	public static final java.lang.String NOTES_SUFFIX;
	public static final java.lang.String PARAM_BOOKING_ID;
	private static final java.lang.String PARAM_NOTIFY;
	public static final java.lang.String TAB_HIDDEN_FIELD;
	private static final java.lang.String TAB_RADIO_GROUP;
	public static final java.lang.String PARAM_FILTER;
	public static final java.lang.String PARAM_SORT;
	public static final java.lang.String PARAM_PAGE;
	public static final java.lang.String PARAM_ACTION;
	public static final java.lang.String PARAM_PREFIX;
	public static final java.lang.String PARAM_SHOW_HIDDEN;

	private static String[] stringTable;

	private static final String[] encodedStrings;

	private static final String[] decodedCache;

	// Unpacks the embedded string table, then decodes the constants.
	static {
		String[] STRINGS = new String[242];
		int idx = 0;
		String data = "";
		int dataLen = "".length();
		char partLen = '\u000f';
		setStringTable(null);
		int pos = -1;
		int mask = 28;
		boolean lastPart = false;

		for (; ; ) {
			pos++;
			char[] chars1 = data.substring(pos, pos + partLen).toCharArray();
			int j = 0;
			do {
				int step = switch (j % 7) {
				case 0 -> 188;
				case 1 -> 39;
				case 2 -> 250;
				case 3 -> 22;
				case 4 -> 137;
				case 5 -> 25;
				default -> 247;
				};
				chars1[j] = (char) (chars1[j] ^ (mask ^ step));
				j++;
			} while (j < chars1.length);

			STRINGS[idx++] = new String(chars1).intern();
			if ((pos += partLen) < dataLen) {
				partLen = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}

			data = "";
			dataLen = "".length();
			partLen = '\u000b';
			pos = -1;
			mask = 61;
			lastPart = true;
		}

		encodedStrings = STRINGS;
		decodedCache = new String[242];

		TYPE_TABS_ID = decodeString(6739, 17330);
		PARAM_RESOURCE_TYPE = decodeString(6860, 22406);
		DESCRIPTION_PARAM = decodeString(6820, -14661);
		PARAM_RESOURCE_ID = decodeString(6859, 21885);
		PARAM_LOCATION = decodeString(6865, 17692);
		PARAM_END_DATE = decodeString(6761, 23816);
		PARAM_START_DATE = decodeString(6762, 21824);
		PARAM_VIEW_MODE = decodeString(6902, 20890);
		PARAM_SESSION_ID = decodeString(6660, 1250);
		FILTER_FORM_NAME = decodeString(6747, 19948);
		PARAM_COURSE_ID = decodeString(6751, -6963);
		TITLE_SUFFIX = decodeString(6831, 23922);
		NOTES_SUFFIX = decodeString(6789, 4703);
		PARAM_BOOKING_ID = decodeString(6803, 32663);
		PARAM_NOTIFY = decodeString(6802, -25541);
		TAB_HIDDEN_FIELD = decodeString(6748, 14285);
		TAB_RADIO_GROUP = decodeString(6814, 9129);
		PARAM_FILTER = decodeString(6731, -6565);
		PARAM_SORT = decodeString(6787, -17636);
		PARAM_PAGE = decodeString(6752, -11251);
		PARAM_ACTION = decodeString(6733, -18071);
		PARAM_PREFIX = decodeString(6767, 19061);
		PARAM_SHOW_HIDDEN = decodeString(6701, -25589);
	}

	/** Decode an embedded string.
	 * @param keyBase the encoded position of the string.
	 * @param key the decoding key.
	 * @return the decoded string.
	 */
	private static String decodeString(int keyBase, int key) {
		int hash = (keyBase ^ 0x1ac5) & 0xFFFF;
		if (decodedCache[hash] == null) {
			char[] chars = encodedStrings[hash].toCharArray();
			int seed = switch (chars[0] & 0xFF) {
			case 0 -> 165;
			case 1 -> 1;
			case 2 -> 193;
			case 3 -> 81;
			case 4 -> 247;
			case 5 -> 232;
			case 6 -> 234;
			case 7 -> 209;
			case 8 -> 83;
			case 9 -> 65;
			case 10 -> 157;
			case 11 -> 167;
			case 12 -> 141;
			case 13 -> 224;
			case 14 -> 186;
			case 15 -> 248;
			case 16 -> 4;
			case 17 -> 10;
			case 18 -> 19;
			case 19 -> 100;
			case 20 -> 22;
			case 21 -> 109;
			case 22 -> 250;
			case 23 -> 44;
			case 24 -> 163;
			case 25 -> 53;
			case 26 -> 150;
			case 27 -> 236;
			case 28 -> 52;
			case 29 -> 200;
			case 30 -> 108;
			case 31 -> 29;
			case 32 -> 171;
			case 33 -> 205;
			case 34 -> 36;
			case 35 -> 2;
			case 36 -> 164;
			case 37 -> 119;
			case 38 -> 3;
			case 39 -> 6;
			case 40 -> 211;
			case 41 -> 226;
			case 42 -> 246;
			case 43 -> 87;
			case 44 -> 49;
			case 45 -> 187;
			case 46 -> 176;
			case 47 -> 115;
			case 48 -> 137;
			case 49 -> 112;
			case 50 -> 42;
			case 51 -> 240;
			case 52 -> 78;
			case 53 -> 61;
			case 54 -> 73;
			case 55 -> 93;
			case 56 -> 77;
			case 57 -> 82;
			case 58 -> 217;
			case 59 -> 97;
			case 60 -> 51;
			case 61 -> 116;
			case 62 -> 152;
			case 63 -> 48;
			case 64 -> 254;
			case 65 -> 74;
			case 66 -> 183;
			case 67 -> 62;
			case 68 -> 50;
			case 69 -> 103;
			case 70 -> 135;
			case 71 -> 34;
			case 72 -> 218;
			case 73 -> 204;
			case 74 -> 138;
			case 75 -> 145;
			case 76 -> 239;
			case 77 -> 63;
			case 78 -> 24;
			case 79 -> 14;
			case 80 -> 76;
			case 81 -> 177;
			case 82 -> 158;
			case 83 -> 151;
			case 84 -> 98;
			case 85 -> 153;
			case 86 -> 114;
			case 87 -> 206;
			case 88 -> 23;
			case 89 -> 8;
			case 90 -> 213;
			case 91 -> 60;
			case 92 -> 106;
			case 93 -> 185;
			case 94 -> 188;
			case 95 -> 67;
			case 96 -> 128;
			case 97 -> 160;
			case 98 -> 43;
			case 99 -> 182;
			case 100 -> 123;
			case 101 -> 169;
			case 102 -> 215;
			case 103 -> 207;
			case 104 -> 17;
			case 105 -> 142;
			case 106 -> 233;
			case 107 -> 25;
			case 108 -> 125;
			case 109 -> 251;
			case 110 -> 198;
			case 111 -> 94;
			case 112 -> 208;
			case 113 -> 71;
			case 114 -> 18;
			case 115 -> 203;
			case 116 -> 0;
			case 117 -> 121;
			case 118 -> 149;
			case 119 -> 253;
			case 120 -> 56;
			case 121 -> 161;
			case 122 -> 9;
			case 123 -> 90;
			case 124 -> 110;
			case 125 -> 113;
			case 126 -> 33;
			case 127 -> 132;
			case 128 -> 220;
			case 129 -> 243;
			case 130 -> 179;
			case 131 -> 41;
			case 132 -> 88;
			case 133 -> 162;
			case 134 -> 194;
			case 135 -> 20;
			case 136 -> 197;
			case 137 -> 133;
			case 138 -> 154;
			case 139 -> 39;
			case 140 -> 255;
			case 141 -> 252;
			case 142 -> 130;
			case 143 -> 45;
			case 144 -> 172;
			case 145 -> 118;
			case 146 -> 54;
			case 147 -> 173;
			case 148 -> 237;
			case 149 -> 64;
			case 150 -> 231;
			case 151 -> 136;
			case 152 -> 166;
			case 153 -> 156;
			case 154 -> 222;
			case 155 -> 189;
			case 156 -> 70;
			case 157 -> 245;
			case 158 -> 199;
			case 159 -> 75;
			case 160 -> 107;
			case 161 -> 170;
			case 162 -> 57;
			case 163 -> 68;
			case 164 -> 30;
			case 165 -> 35;
			case 166 -> 249;
			case 167 -> 210;
			case 168 -> 21;
			case 169 -> 72;
			case 170 -> 147;
			case 171 -> 58;
			case 172 -> 214;
			case 173 -> 96;
			case 174 -> 16;
			case 175 -> 134;
			case 176 -> 244;
			case 177 -> 227;
			case 178 -> 86;
			case 179 -> 223;
			case 180 -> 242;
			case 181 -> 46;
			case 182 -> 131;
			case 183 -> 175;
			case 184 -> 126;
			case 185 -> 117;
			case 186 -> 12;
			case 187 -> 178;
			case 188 -> 120;
			case 189 -> 155;
			case 190 -> 140;
			case 191 -> 230;
			case 192 -> 229;
			case 193 -> 91;
			case 194 -> 225;
			case 195 -> 32;
			case 196 -> 95;
			case 197 -> 241;
			case 198 -> 89;
			case 199 -> 84;
			case 200 -> 99;
			case 201 -> 184;
			case 202 -> 219;
			case 203 -> 238;
			case 204 -> 15;
			case 205 -> 127;
			case 206 -> 40;
			case 207 -> 101;
			case 208 -> 168;
			case 209 -> 11;
			case 210 -> 235;
			case 211 -> 80;
			case 212 -> 38;
			case 213 -> 59;
			case 214 -> 180;
			case 215 -> 79;
			case 216 -> 228;
			case 217 -> 55;
			case 218 -> 174;
			case 219 -> 201;
			case 220 -> 102;
			case 221 -> 31;
			case 222 -> 159;
			case 223 -> 181;
			case 224 -> 104;
			case 225 -> 69;
			case 226 -> 212;
			case 227 -> 202;
			case 228 -> 148;
			case 229 -> 216;
			case 230 -> 146;
			case 231 -> 5;
			case 232 -> 195;
			case 233 -> 37;
			case 234 -> 196;
			case 235 -> 122;
			case 236 -> 13;
			case 237 -> 27;
			case 238 -> 190;
			case 239 -> 7;
			case 240 -> 105;
			case 241 -> 111;
			case 242 -> 129;
			case 243 -> 221;
			case 244 -> 144;
			case 245 -> 28;
			case 246 -> 26;
			case 247 -> 124;
			case 248 -> 85;
			case 249 -> 192;
			case 250 -> 47;
			case 251 -> 191;
			case 252 -> 92;
			case 253 -> 139;
			case 254 -> 143;
			default -> 66;
			};
			int lowKey = (key & 0XFF) - seed;
			if (lowKey < 0) {
				lowKey += 256;
			}
			int hiKey = ((key & 0XFFFF) >>> 8) - seed;
			if (hiKey < 0) {
				hiKey += 256;
			}
			for (int i = 0; i < chars.length; ++i) {
				char c = chars[i];
				if (i % 2 == 0) {
					chars[i] = (char) (c ^ lowKey);
					lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xFF; // keep it in byte
				} else {
					chars[i] = (char) (c ^ hiKey);
					hiKey = ((hiKey >>> 3 | hiKey << 5) ^ chars[i]) & 0xFF; // keep it in byte
				}
			}
			decodedCache[hash] = new String(chars).intern();
		}

		return decodedCache[hash];
	}
}
