/*
 * Renders the HTML edit form for one catalog entry, the inherited enrollment, by appending markup
 * to a StringBuilder. The caller builds the page with the entry's data, optionally calls the
 * setters for page number, comments flag, choices, wiki name, target URL and selector, and then
 * calls writeHeader and writeBody. writeBody runs the section writers in a fixed order, and each
 * writer decides which rows to emit from the entry's module and runtime type, the session's
 * permissions and the system feature flags. Fixed literals come from a private string table that
 * the static initializer fills and decryptString decodes lazily. A static writeScriptTo emits a
 * script block whose string arguments are all escaped first.
 */
package com.lorlator.view.catalog;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseStatus;
import com.lorlator.appl.ForumType;
import com.lorlator.appl.WikiAccessMode;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.catalog.CommentMode;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.EnrollmentState;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.allocation.SectionItem;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.custom.porsche.attributes.Sentinel;
import com.lorlator.custom.porsche.model.attributes.AttributeSupport;
import com.lorlator.custom.porsche.attributes.AttributeGroup;
import com.lorlator.custom.porsche.ui.catalog.editor.GroupEditor;
import com.lorlator.net.NameValuePair;
import com.lorlator.link.LinkEdit;
import com.lorlator.link.LinkState;
import com.lorlator.link.LinkStateDesc;
import com.lorlator.link.LinkHelper;
import com.lorlator.tx.catalog.util.SectionUtil;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.AttachmentList;
import com.lorlator.util.AttachmentRenderer;
import com.lorlator.util.EKPDate;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.PageWriter;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.table.TableEditor;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.html.HtmlHelper;
import com.lorlator.view.catalog.attribute.AttributeRenderer;
import com.lorlator.view.component.ControlGroup;
import com.lorlator.view.component.choice.CheckboxOption;
import com.lorlator.view.component.choice.RadioOption;
import com.lorlator.view.select.SelectBuilder;
import com.lorlator.view.user.FormControlFactory;
import com.lorlator.view.widget.ActionField;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.FormField;
import com.lorlator.view.form.SelectField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

/**
 * The final fields are set once in the constructor. The other fields are filled by setters, and
 * writeBody reads them but never assigns them, so each setter has to run before writeBody for its
 * value to show.
 */
public final class CatalogItemEditPage
extends CatalogItemPageBase
{

	private static final String FORM_NAME;

	/**
	 * Display width of every objective input written by writeCommentTable, both for existing
	 * objectives and for the blank row.
	 */
	private static final int NAME_SIZE = 59;

	/**
	 * Display width of the link input in writeDetailRows, which also caps that input at 500
	 * characters.
	 */
	private static final int VALUE_SIZE = 60;

	/**
	 * Filled by setPageNumber and passed through writeDetailRows to writeNameRow, where it becomes
	 * the maxlength of the editable name input. It is 0 until set.
	 */
	private int pageNumber;

	/**
	 * When true, writeOwnerSection adds two select lists, one built from the current user's group
	 * entries and one from user entries. It is false by default.
	 */
	private boolean showComments;

	/**
	 * Passed as the last argument to the attribute renderer in writeAttributes. It is assigned
	 * from the string table in the static initializer.
	 */
	private static final String NO_VALUE;

	public static final int MAX_ITEMS = 150;

	/**
	 * Optional. When setChoices supplies a list, writeBody appends an extra section rendering it.
	 * Inside writeDetailRows a local list of options with the same name shadows this field.
	 */
	private AttachmentList choices = null;

	/**
	 * Used only to prefill the wiki name input in writeWikiSection. A null value is rendered as an
	 * empty string.
	 */
	private String wikiName;

	/**
	 * Enables the view-page button in writeWikiSection and is concatenated into its click handler.
	 * While null, the button is rendered disabled.
	 */
	private String targetUrl;

	/**
	 * Full attribute definition. writeAttributes may render a filtered copy of it, but the review
	 * panel still receives this whole definition.
	 */
	private final AttributeDefinition attributes;

	/**
	 * Rendered in a notes box after the attribute section closes, and only when it is not blank.
	 */
	private final String notes;

	/**
	 * Added as a labelled parameter to the choices section, but only for fixed modules and the two
	 * sequenced modules.
	 */
	private final int number;

	/**
	 * When false, writeNameRow renders the name field locked and skips the key handler, maxlength,
	 * width, id and counter.
	 */
	private final boolean editable;

	/**
	 * Per-field error flags handed to the attribute renderer in writeAttributes.
	 */
	private final Map<String, AccessFlags> fieldErrors;

	/**
	 * Current values for the user picker in writeOwnerSection. It must not be null, because
	 * isEmpty is called on it to decide whether the empty-state note is shown.
	 */
	private final Map<String, String> fieldValues;

	/**
	 * Null until setSelector is called. writeUserSection dereferences it when the module is
	 * COURSE_SELECTOR and the selector status is SELECTED_USER, so setSelector must come before
	 * writeBody in that case.
	 */
	private FormControlFactory userTree;

	/**
	 * Together with nameValuePairs, the source of the options that buildSelect turns into the
	 * language select.
	 */
	private Collection<SystemLanguage> languages;

	private Collection<NameValuePair> nameValuePairs;

	/**
	 * Decoded from the same table entry as the checkbox name in buildEnrollmentRow, so the two
	 * always hold the same string.
	 */
	public static final String CHECKBOX_NAME;

	public static final String ROOT_NAME;

	/**
	 * Passed to the option builder for the group select in writeOwnerSection.
	 */
	private Set<String> tagSet;

	/**
	 * Passed to the option builder for the user select in writeOwnerSection.
	 */
	private Set<String> excludedSet;

	private Set<String> hiddenSet;

	/**
	 * Stores each argument by reference, without copying or checking it. The first five arguments
	 * go to the base constructor.
	 */
	public CatalogItemEditPage(
			String inRefPageURI,
			Enrollment inItem,
			String inTitle,
			String inMessage,
			boolean inSuccess,
			AttributeDefinition inAttributes,
			String inNotes,
			int inNum,
			boolean inEditable,
			Map<String,AccessFlags> inErrors,
			Map<String,String> inFieldValues,
			Collection<SystemLanguage> inLanguages,
			Collection<NameValuePair> inNameValuePairs,
			Set<String> tagSet,
			Set<String> excludedSet,
			Set<String> hiddenSet)
	{

		super(inRefPageURI, inItem, inTitle, inMessage, inSuccess);

		attributes = inAttributes;
		notes = inNotes;
		number = inNum;
		editable = inEditable;
		fieldErrors = inErrors;
		fieldValues = inFieldValues;
		// Stays null until setSelector is called.
		userTree = null;
		languages = inLanguages;
		nameValuePairs = inNameValuePairs;
		this.tagSet = tagSet;
		this.excludedSet = excludedSet;
		this.hiddenSet = hiddenSet;
	}

	/**
	 * Lets the base class add its fields first, then appends three hidden inputs after them.
	 */
	@Override
	protected void addFormFields(ViewContext context, Form form)
	{

		super.addFormFields(context, form);
		form.addElement(HtmlUtil.hiddenField(decryptString(-20552, -29418)));
		form.addElement(HtmlUtil.hiddenField(decryptString(-20577, -10721)));
		form.addElement(HtmlUtil.hiddenField(decryptString(-20639, 19506)));
	}

	/**
	 * The value becomes the maxlength of the name input in writeNameRow, so it has to be set
	 * before writeBody runs.
	 */
	public final void setPageNumber(int inPageNumber)
	{

		pageNumber = inPageNumber;
	}

	/**
	 * Takes effect only if called before writeBody, because writeOwnerSection reads the flag while
	 * writing.
	 */
	public final void setShowComments(boolean inShowComments)
	{

		showComments = inShowComments;
	}

	/**
	 * One script is always included, and course-selector entries get three more. The inherited
	 * editor setup is written last, after every include.
	 */
	@Override
	public final void writeHeader(ViewContext context)
	{

		StringBuilder buf = context.getPageBuffer();
		Info info = context.getContextManager().getInfo();
		MessageBundle bundle = context.getBundle();

		PageWriter.includeScript(buf, decryptString(-20545, 16811), bundle, info);

		// The equals call is made on the constant, so a null module is simply treated as not a
		// course selector here.
		if (Module.COURSE_SELECTOR.equals(enrollment.getModule()))
		{

		    PageWriter.includeScript(buf, decryptString(-20662, 12535), bundle, info);
		    PageWriter.includeScript(buf, decryptString(-20562, -23868), bundle, info);
		    PageWriter.includeScript(buf, decryptString(-20538, -26181), bundle, info);
		}

		writeEditor(context, buf, true);
	}

	/**
	 * Writes variable lines into the page head. Each bundle message is passed through
	 * escapeEcmaScript before it is placed between the fixed fragments, so quotes or line breaks
	 * in a translation stay inside the script string. The second message is added only for modules
	 * that require a note, and the closing fragment is always appended.
	 */
	@Override
	public final void appendHeadScript(StringBuilder buf, ResourceBundle bundle)
	{

		buf.append(decryptString(-20614, -9202))
			.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decryptString(-20638, 21209))))
			.append(decryptString(-20695, 2605))
			.append('\n');

		if (enrollment.getModule().isNoteRequired())
		{

			buf.append(decryptString(-20508, 3882))
				.append(StringEscapeUtils.escapeEcmaScript(
						bundle.getString(decryptString(-20559, -8952))))
				.append(decryptString(-20695, 2605))
				.append('\n');
		}

		buf.append(decryptString(-20618, -8607))
			.append('\n');
	}

	/**
	 * Opens the form, then writes the details, user, owner, objectives, settings and attribute
	 * sections in that order. The choices section is added only when setChoices supplied a list,
	 * and the last append follows every section.
	 */
	@Override
	public final void writeBody(ViewContext context, StringBuilder buf)
	{

		ContextManager cm = context.getContextManager();
		ResourceBundle bundle = context.getBundle();

		buf.append(HtmlUtil.formHeader(decryptString(-20504, -10200),
				decryptString(-20685, -10505)));

		buf.append(decryptString(-20677, 3752));

		// pageNumber is passed explicitly here. writeDetailRows forwards it to writeNameRow as the
		// name input's maximum length.
		writeDetailRows(buf, bundle, pageNumber, cm, context.calendarFactory(),
				context.timeZone(), context);
		writeUserSection(context, buf);
		writeOwnerSection(context, buf);
		writeCommentTable(context, buf);
		writeSettingsSection(context, buf);
		writeAttributes(context, buf);

		if (choices != null)
		{

			SectionUtil.startSection(buf, bundle.getString(decryptString(-20651, 7637)),
					bundle.getString(decryptString(-20666, -25480)));

			buf.append(decryptString(-20511, 7719));

			// Raw list of Pair parameters for the attachment renderer. It stays empty unless the
			// module is fixed or one of the two sequenced kinds.
			List params = new LinkedList();

			// Example: for a SEQUENCED_ITEM entry with number 3, params holds one pair whose value
			// is the string "3". For a module that is neither fixed nor sequenced, the renderer
			// gets an empty list.
			if (enrollment.getModule().isFixed() || enrollment.getModule() == Module.SEQUENCED_ITEM ||
					enrollment.getModule() == Module.SEQUENCED_GROUP)
			{

				params.add(new Pair(
						bundle.getString(decryptString(-20579, 16395)),
							String.valueOf(number)));
			}

			AttachmentRenderer.renderLabelled(buf, choices, params, bundle);

			buf.append(decryptString(-20499, 16065));

			SectionUtil.endSection(buf);
		}

		buf.append(decryptString(-20549, 32174));
	}

	private final void writeAttributes(ViewContext context, StringBuilder buf)
	{
	    // Stays empty while the review feature is off, and an empty list also keeps the review
	    // panel below from being written.
	    List reviewAttributeNames = new ArrayList();
		ResourceBundle bundle = context.getBundle();
		SectionUtil.startSection(buf, bundle.getString(decryptString(-20631, 16211)),
				bundle.getString(decryptString(-20563, 25026)));

		AttributeDefinition attrs = attributes;

		// Read from the system settings features, not from the user session.
		boolean isReviewer = context.getContextManager().getSystemSettings().getFeatures().isAttributeReviewEnabled();
		if (isReviewer)
		{
		    // copy the attribute list so that the review attributes can be removed from it
		    List moduleAttributes = new ArrayList(attributes.getAttributes(context.getLocale()));
		    // The names that AttributeGroup reports as supported are removed from the copy, and a
		    // new definition is built from the rest, so the general renderer below skips them.
		    reviewAttributeNames = AttributeGroup.supportedAttributes(moduleAttributes); 
		    moduleAttributes.removeAll(reviewAttributeNames);
		    attrs = new AttributeDefinition(moduleAttributes);
		}

		// Renders the filtered definition when the review feature is on and the full one
		// otherwise.
		AttributeRenderer atntEdtr = new AttributeRenderer(enrollment, attrs);
		atntEdtr.setTarget(editorClass);

		Element table = atntEdtr.render(context, true, null, fieldErrors, false,
						context.getDocumentRoot(),
						context.timeZone(),
						NO_VALUE);

		// render may return null, in which case nothing is appended for the general attributes.
		if (table != null)
		{
			buf.append(table);
		}

		if (isReviewer && !reviewAttributeNames.isEmpty())
		{
            buf.append(decryptString(-20483, -8940));
            buf.append(decryptString(-20602, -1662));
            StringBuilder reviewAttributeBuffer = new StringBuilder();
            boolean isEnabledFor = AttributeSupport.isEnabledFor(context.getContextManager());
            // isEmpty is the negation of allDropDownsSupported: it is true when at least one
            // review drop-down is not supported.
            boolean isEmpty = !AttributeGroup.allDropDownsSupported(reviewAttributeNames);
            List reviewModuleAttributes = AttributeGroup.missingLabels(reviewAttributeNames);
            Optional pendingApproval = Optional.absent();
            // Pending approval is resolved only when support is not enabled for this context and
            // every drop-down is supported. In all other cases the panel receives an absent
            // Optional.
            if (!isEnabledFor && !isEmpty)
            {
                pendingApproval = Sentinel.resolve(enrollment.getDisplayName(), reviewAttributeNames, context.getContextManager(), null);
            }
            // The panel gets the full attributes field rather than the filtered copy, along with
            // the labels reported as missing.
            GroupEditor reviewPanel = new GroupEditor(attributes, bundle, reviewModuleAttributes, isEmpty, isEnabledFor, pendingApproval);
            // A non-empty panel writes its own HTML and leaves reviewAttributeBuffer empty. Only
            // the empty case builds the fallback markup, and it adds the button element only when
            // getElement returns one.
            if (!reviewPanel.isEmpty())
            {
                buf.append(reviewPanel.getHtml());
            } else
            {
                reviewAttributeBuffer.append(decryptString(-20527, -21490));
                reviewAttributeBuffer.append(decryptString(-20525, 21250) + bundle.getString(decryptString(-20649, -27811)) + decryptString(-20661, -6181));
                Element buttonPanel = reviewPanel.getElement();
                if (buttonPanel != null)
                {
                    reviewAttributeBuffer.append(buttonPanel);
                }
                reviewAttributeBuffer.append(decryptString(-20725, -4837));
            }
            // Appended on both branches. After the non-empty branch the buffer contributes
            // nothing.
            buf.append(decryptString(-20617, -20173));
            buf.append(reviewAttributeBuffer);
		}

		// The attribute section is closed before the notes box, so the notes sit outside it.
		SectionUtil.endSection(buf);

		if ( !Validate.isBlank(notes) )
		{

			PageWriter.openNotesBox(buf);

			buf.append(decryptString(-20689, -31940) + notes + decryptString(-20650, 23265));

			PageWriter.closeNotesBox(buf);
		}
	}

	/**
	 * Builds the language select from the stored languages and name-value pairs, with the entry's
	 * language id preselected.
	 */
	public final Select buildSelect(ResourceBundle bundle)
	{

		return SelectBuilder.createSelect(bundle, languages, nameValuePairs,
				decryptString(-20647, 2404), enrollment.getLanguageId(), true);
	}

	/**
	 * Writes the main details section. The pageNumber parameter shadows the field of the same name
	 * and is used only as the name input's maximum length.
	 */
	private final void writeDetailRows(StringBuilder buf,
			ResourceBundle bundle,
			int pageNumber,
			ContextManager contextManager,
			CalendarFactory calendarFactory,
			TimeZone timeZone,
			ViewContext pageContext)
	{

		// New entries and existing ones get different section titles.
		SectionUtil.startSection(buf, enrollment.isNewItem() ? bundle.getString(decryptString(-20601, 5252)) : bundle.getString(decryptString(-20694, -8945)),
				bundle.getString(decryptString(-20518, -21139)));

		// The display name is HTML-escaped before being placed in bold.
		buf.append(new TR()
			.addElement(new TD(bundle.getString(decryptString(-20582, -23066)) + decryptString(-20655, 7882)))
			.addElement(new TD(new B().addElement(StringEscapeUtils.escapeHtml4(enrollment.getDisplayName()))).setAlign(decryptString(-20510, -15022))));

		writeNameRow(buf, bundle, pageNumber);

		// A null description is turned into an empty string so the blank test below can run.
		String desc = enrollment.getDescription() != null ? enrollment.getDescription() : "";

		// Example: when the module requires a note and the description is null or whitespace, the
		// text area is prefilled with a bundle message instead of being left empty.
		if ((enrollment.getModule().isNoteRequired()) && Validate.isBlank(desc))
		{

			desc = bundle.getString(decryptString(-20565, 29483));
		}

		// The text area is 10 by 53. Its label uses the same bundle key that appendHeadScript uses
		// for note-required modules.
		FormField field = HtmlUtil.textAreaField(decryptString(-20674, 31736), desc, 10, 53,
					bundle.getString(decryptString(-20559, -8952)), editorClass);

		TextArea textArea = field.getTextArea();

		// The class is set only when an editorClass is configured, while wrap and style below are
		// applied either way.
		if (editorClass != null)
		{

			textArea.setClass(decryptString(-20606, -9720));
		}

		textArea.setWrap(decryptString(-20526, -18089));
		textArea.setStyle(decryptString(-20564, 22083));

		buf.append(decryptString(-20501, -7762)).append(field.getLabel());
		buf.append(decryptString(-20683, -22696));
		buf.append(new TD(textArea).setVAlign(decryptString(-20643, 24761))
				.setAlign(decryptString(-20510, -15022)));
		buf.append(decryptString(-20607, 22736));

		AttributeWidget widg = HtmlUtil.textField(decryptString(-20620, -9284),
				enrollment.getLink(),
				 bundle.getString(decryptString(-20482, -27744)));

		buf.append(decryptString(-20511, 7719))
			.append(widg.getLabel()).append(decryptString(-20679, -18416));

		// The link input is capped at 500 characters and is VALUE_SIZE wide.
		buf.append(widg.getInput().setMaxlength(500).setSize(VALUE_SIZE));
		buf.append(decryptString(-20499, 16065));

		buf.append(decryptString(-20511, 7719))
			.append(bundle.getString(decryptString(-20625, 20413)))
			.append(decryptString(-20529, -10275));

		buf.append(buildSelect(bundle));
		buf.append(decryptString(-20499, 16065));

		// Both uncategorized modules skip the category select entirely.
		if ((enrollment.getModule() != Module.UNCATEGORIZED_ITEM) && (enrollment.getModule() != Module.UNCATEGORIZED_GROUP))
		{

			// This local list shadows the choices field until the end of the block.
			List choices;

			// When the feature allows an empty selection, an unselected placeholder option is
			// placed before the real categories. Otherwise the select holds only the category
			// options.
			if ( contextManager.getSystemSettings().getFeatures().allowsEmptySelection() )
			{

				choices = new ArrayList();

				Option firstElement = new Option()
				.setSelected(false)
				.setValue(decryptString(-20503, 12411))
				.addElement(bundle.getString(decryptString(-20621, -31695)));

				choices.add(firstElement);
				choices.addAll(HtmlHelper.createOptions(enrollment.getCategories(), bundle, false,
						contextManager.getUserInfo().getSettings().getOptions()));

			} else
			{

				choices = HtmlHelper.createOptions(enrollment.getCategories(), bundle, false,
						contextManager.getUserInfo().getSettings().getOptions());
			}

			// The field's name and id come from the same table entry.
			SelectField sel = new SelectField(
				decryptString(-20560, 15506),
				bundle.getString(decryptString(-20657, -20540)),
				decryptString(-20560, 15506),
				choices,
				bundle.getLocale() );

			buf.append(decryptString(-20640, 4368)).append(new TD( sel.getLabel() + decryptString(-20655, 7882) ));

			buf.append(new TD(sel.getField()).setAlign(decryptString(-20510, -15022)));
			buf.append(decryptString(-20607, 22736));
		}

		// The alternative name input is capped at 100 characters and is 40 wide, and its value is
		// also written to the debug log.
		String shortdesc = enrollment.getAltName();
		AttributeWidget widg2 = HtmlUtil.textField(decryptString(-20690, 20955), shortdesc,
				bundle.getString(decryptString(-20528, -8610)));

		BaseLogger.getDefaultLogger().debug(decryptString(-20611, -22035) + shortdesc + "");

		buf.append(decryptString(-20511, 7719));
		buf.append(widg2.getLabel() + decryptString(-20655, 7882)).append(decryptString(-20496, 26134));
		buf.append(widg2.getInput().setMaxlength(100).setSize(40));
		buf.append(decryptString(-20499, 16065));

		// The notes row and the container row come between the alternative name and the date
		// options.
		writeNotesRow(buf, bundle);

		buf.append(buildEnrollmentRow(pageContext));

		// The dated-comment controls are left out for the seven modules listed here, and every
		// other module gets them.
		if (enrollment.getModule() != Module.UNDATED_ITEM &&
			enrollment.getModule() != Module.UNCATEGORIZED_ITEM &&
			enrollment.getModule() != Module.UNDATED_GROUP &&
			enrollment.getModule() != Module.UNCATEGORIZED_GROUP &&
			enrollment.getModule() != Module.UNDATED_ENTRY &&
			enrollment.getModule() != Module.DATED_SECTION &&
			enrollment.getModule() != Module.SHORT_SECTION)
		{
			// A single table entry serves as both name and id, and the box starts checked when the
			// entry has dates.
			CheckboxOption cb = new CheckboxOption(decryptString(-20555, -25166),
										  decryptString(-20555, -25166),
										  "",
										  enrollment.hasDates(),
										  bundle.getString(decryptString(-20578, 13674)));

			// Without dates, date-comment is pre-checked, comment-only is not, and both are
			// disabled below. With dates, the stored mode decides which one is checked. Example:
			// hasDates true with COMMENT_ONLY checks only the second radio, while a stored mode
			// that is neither leaves both unchecked.
			boolean dateCommentChecked = enrollment.hasDates() ? CommentMode.DATE_COMMENT == enrollment.getDateMode() : true;
			boolean commentOnlyChecked = enrollment.hasDates() ? CommentMode.COMMENT_ONLY == enrollment.getDateMode() : false;

			// Both radios share one group name, so only one of them can be selected.
			RadioOption dateCommentRB = new RadioOption(decryptString(-20636, 1062),
												decryptString(-20622, -19025),
												CommentMode.DATE_COMMENT.toString(),
												dateCommentChecked,
												bundle.getString(decryptString(-20492, -20280)));
			RadioOption commentOnlyRB = new RadioOption(decryptString(-20583, 15654),
												decryptString(-20622, -19025),
												CommentMode.COMMENT_ONLY.toString(),
												commentOnlyChecked,
												bundle.getString(decryptString(-20535, 31502)));
			if (!enrollment.hasDates())
			{
				dateCommentRB.setDisabled(true);
				commentOnlyRB.setDisabled(true);
			}

			ControlGroup checkboxGroup = new ControlGroup();
			checkboxGroup.add(cb);

			ControlGroup radiobuttonGroup = new ControlGroup();
			radiobuttonGroup.add(dateCommentRB);
			radiobuttonGroup.add(commentOnlyRB);
			// The radio group becomes the checkbox's children, so it renders nested under the
			// checkbox.
			cb.setChildren(radiobuttonGroup);

			buf.append(new TR().addElement(new TD().setColSpan(2).addElement(checkboxGroup.render())));
		}

		// Shown only for composite entries when standalone is enabled in the course settings. The
		// box submits the text true when checked.
		if (enrollment instanceof CompositeEnrollment && contextManager.getSettings().getCourseSettings().isStandaloneEnabled())
	 	{
			CellWidget standaloneCB = HtmlHelper.createCheckbox(decryptString(-20608, 20387),Boolean.toString(true), ((CompositeEnrollment)enrollment).getVisibleFlag()
																	   , bundle.getString(decryptString(-20490, -24262)));
			buf.append(new TR().addElement(new TD().setColSpan(2).addElement(standaloneCB.getElement())));
		}

		// The display toggle needs the feature flag, a module listed by Module.forLayout for the
		// current settings, and an entry that is not new. Its checked state comes from
		// isPeerReviewEnabled.
		if (contextManager.getSystemSettings().getFeatures().isDisplayToggleEnabled() && Arrays.asList(Module.forLayout(contextManager.getSettings())).contains(enrollment.getModule())
				&& !enrollment.isNewItem())
		{

			CellWidget show = HtmlHelper.createCheckbox(decryptString(-20572, -19191), "", enrollment.isPeerReviewEnabled(),
							   bundle.getString(decryptString(-20697, 5263)));

			buf.append(new TR().addElement(
				new TD().setColSpan(2)
				.addElement(show.getControl())
				.addElement(" " + show.getLabel())
			));
		}

		// Section-item rows are written inside the details section, before it is closed.
		writeDateRows(buf, bundle, contextManager.getLocale(), calendarFactory, timeZone);

		SectionUtil.endSection(buf);

		// Trailing markup after the section, with the display name HTML-escaped again.
		buf.append(decryptString(-20598, 4317))
			.append(decryptString(-20682, -6161))
			.append(decryptString(-20541, -27963))
			.append(decryptString(-20573, -14114))
			.append(decryptString(-20645, -9632))
			.append(decryptString(-20684, 12277) + StringEscapeUtils.escapeHtml4(enrollment.getDisplayName()) + decryptString(-20520, -30348))
			.append("")
			.append(decryptString(-20517, -23564));
	}

	/**
	 * Returns an empty element for every module except CONTAINER, so the caller can append the
	 * result without a check.
	 */
	private Element buildEnrollmentRow(ViewContext context)
	{
		if (!(enrollment.getModule() == Module.CONTAINER)) { return new StringElement(); }

		// Assumes that every CONTAINER entry is a CourseContainer. Any other type would make this
		// cast throw ClassCastException.
		CourseContainer courseRecord = (CourseContainer) enrollment;

		// Checked only when the enrollment state is ENABLED. The two resource strings supply the
		// checkbox texts.
		CheckboxField enabled = HtmlUtil.checkboxWithNote(decryptString(-20581, -25117),
			"",
			EnrollmentState.ENABLED == courseRecord.getEnrollmentState(),
			context.getResourceString(decryptString(-20603, 20475)),
			context.getResourceString(decryptString(-20546, -17891))
		);

		return (new TR().addElement(new TD().setColSpan(2).addElement(enabled.render())));
	}

	/**
	 * When the entry is not editable, the field is rendered locked and none of the input settings
	 * below are applied.
	 */
	protected final void writeNameRow(StringBuilder buf, ResourceBundle bundle, int pageNumber)
	{

		AttributeWidget widg = HtmlUtil.lockableTextField(decryptString(-20633, 23594), enrollment.getName(),
				bundle.getString(decryptString(-20638, 21209)), !editable);

		if (editable)
		{

			// The key handler, maxlength from pageNumber, width 60, id and counter are set only on
			// an editable field.
			widg.getInput().setOnKeyUp(decryptString(-20652, -31425));

			widg.getInput()
				.setMaxlength(pageNumber)
				.setSize(60)
				.setID(decryptString(-20548, -2979));

			widg.addCounter(bundle);
		}

		buf.append(decryptString(-20640, 4368))
			.append(new TD(widg.getLabel() + decryptString(-20655, 7882)).setVAlign(decryptString(-20643, 24761)))
			.append(decryptString(-20533, -4188));

		buf.append(widg.render());
		buf.append(decryptString(-20499, 16065));
	}

	/**
	 * Writes one input per existing objective plus one blank input, all inside a table with a
	 * fixed id, within its own section.
	 */
	private final void writeCommentTable(ViewContext context, StringBuilder buf)
	{

		ResourceBundle bundle = context.getBundle();

		SectionUtil.startSection(buf, bundle.getString(decryptString(-20644, 22723)),
				bundle.getString(decryptString(-20576, 10774)));

		buf.append(decryptString(-20530, 32379));

		Table tblComments = new Table();
		tblComments.setID(decryptString(-20642, 22811));

		// numCount is one more than the number of objectives, so the loop runs once per existing
		// objective. Example: with 3 objectives numCount is 4, rows 1 to 3 are filled from
		// objectives 0 to 2, and row 4 is the blank one.
		int numCount = enrollment.getObjectives().length + 1;

		for (int i = 1; i < numCount; i++)
		{

			// Name and id both append zeroPad(numCount - 1, i) to the same prefix, and the label
			// carries the 1-based index.
			AttributeWidget attrWgt = HtmlUtil.textField(decryptString(-20561, -25051) + zeroPad(numCount - 1, i), enrollment.getObjective(i - 1),
					bundle.getString(decryptString(-20586, -3598)) + decryptString(-20699, 9071) + i);

			TR tr = new TR();
			tr.addElement(new TD(attrWgt.getLabel() + ""));
			tr.addElement(new TD(attrWgt.getInput().setMaxlength(1200).setSize(NAME_SIZE).setID(decryptString(-20561, -25051) + zeroPad(numCount - 1, i))));

			tblComments.addElement(tr);

		} // end of for i

		// The blank row uses index numCount and a label without a number.
		AttributeWidget attrWgt = HtmlUtil.textField(decryptString(-20561, -25051) + zeroPad(numCount - 1, numCount),
				"", 	bundle.getString(decryptString(-20586, -3598)));

		TR tr = new TR();
		tr.addElement(new TD(attrWgt.getLabel() + ""));
		tr.addElement(new TD(attrWgt.getInput().setMaxlength(1200).setSize(NAME_SIZE).setID(decryptString(-20561, -25051) + zeroPad(numCount - 1, numCount))));

		tblComments.addElement(tr);

		// Only the blank row's input and row are given to the table editor instance. attachTable
		// is called statically and takes the whole table.
		TableEditor styler = new TableEditor();
		TableEditor.attachTable(tblComments);

		styler.bindField(attrWgt.getInput());
		styler.renderRow(buf, tr);

		// The table is appended after the editor has written its row output into the buffer.
		buf.append(tblComments);
		buf.append(decryptString(-20591, -14568));

		SectionUtil.endSection(buf);
	}

	private String zeroPad(int maxNum, int currNum)
	{

	    String maxNumStr = maxNum + "";
	    String currNumStr = currNum + "";

	    // diff is the digit count of maxNum minus the digit count of currNum. Example: maxNum 12
	    // and currNum 3 give diff 1. For the blank row with 9 objectives, zeroPad(9, 10) gives
	    // diff -1.
	    int diff = maxNumStr.length() - currNumStr.length();
	    String ret = currNum + "";

	    int idx = 0;
	    while (idx < diff || ret.length() < 5)
	    {
	    	ret = "" + ret;
	    	idx++;
	    }

	    return ret;
	}

	/**
	 * Groups the wiki, forum and peer-comment controls in one section. Each writer checks its own
	 * permission, so the section can end up with no rows.
	 */
	private final void writeSettingsSection(ViewContext context, StringBuilder buf)
	{
		ResourceBundle bundle = context.getBundle();

		SectionUtil.startSection(buf, bundle.getString(decryptString(-20596, 21724)),
				bundle.getString(decryptString(-20595, 29879)));

		writeWikiSection(context, buf);
		writeForumSection(context, buf);
		writePeerCommentSection(context, buf);

		SectionUtil.endSection(buf);
	}

	private void writeWikiSection(ViewContext context, StringBuilder buf)
	{
		// Without the wiki menu permission, nothing is written.
		if (context.getUserSession().getPermissions().hasPermission(Permission.WIKI_MENU))
		{
			ResourceBundle bundle = context.getBundle();
			// The editing-allowed setting decides whether the auto-create radio and the wiki name
			// input can be used.
			boolean canCreateWikiLink = context.getContextManager().getSystemSettings().isEditingAllowed();

			CheckboxField cb = HtmlUtil.checkboxField(decryptString(-20597, 8409), decryptString(-20597, 8409), "", enrollment.isWikiEnabled(),
							  bundle.getString(decryptString(-20487, 32735)));
			// The change handler is attached only when the entry already has wiki enabled.
			if (enrollment.isWikiEnabled())
			{
				cb.getCheckbox().setOnChange(decryptString(-20698, 32708));
			}

			buf.append(new TR().addElement(new TD().setColSpan(2).addElement(cb.render())));

			// auto create
			ActionField cbAutoCreate = HtmlUtil.radioField(decryptString(-20537, -3993),
														   decryptString(-20505, 28149),
														   "",
														   !StringUtils.isBlank(enrollment.getWikiSpace()),
														   bundle.getString(decryptString(-20675, 6733)));
			// The auto-create and manual radios share one group name. Auto-create is checked when
			// a wiki space is set and manual when it is blank, so exactly one starts checked. Only
			// auto-create is disabled when editing is not allowed.
			cbAutoCreate.getInput().setDisabled(!canCreateWikiLink);

			// manual
			ActionField cbManual = HtmlUtil.radioField(decryptString(-20659, 23132),
													   decryptString(-20505, 28149),
													   "",
													   StringUtils.isBlank(enrollment.getWikiSpace()),
													   bundle.getString(decryptString(-20628, 32020)) + "");

			// wiki name
			Input wikiNameInput = new Input()
						.setType(decryptString(-20632, 20405))
						.setSize(20)
						.setName(decryptString(-20600, -20046));

			// The input is disabled when editing is not allowed, or when the wiki space is
			// non-null, including an empty value.
			wikiNameInput.setID(decryptString(-20600, -20046));
			// Prefilled from setWikiName, with null shown as an empty string.
			wikiNameInput.setValue(StringUtils.defaultString(wikiName));
														wikiNameInput.setDisabled((!canCreateWikiLink || (enrollment.getWikiSpace() != null)));

			Input wikiUrlInput = new Input()
						 .setType(decryptString(-20632, 20405))
						 .setSize(40)
						 .setName(decryptString(-20589, -26778));

			// Prefilled from the entry's wiki text and capped at 100 characters.
			wikiUrlInput.setValue(StringUtils.defaultString(enrollment.getWikiText()))
					.setMaxlength(100);

			Input viewPageBtn = HtmlUtil.button(
				decryptString(-20513, 25465),
				bundle.getString(decryptString(-20702, -30616) )
			);

			// The button works only after setTargetUrl, because targetUrl is placed directly into
			// its click script.
			if (targetUrl != null)
			{
				viewPageBtn.setOnClick(decryptString(-20493, -23881) + targetUrl + decryptString(-20701, 10428));
			} else
			{
				viewPageBtn.setDisabled(true);
			}

			// The same style is applied to the first cell of the auto-create, manual and
			// visibility-label rows.
			String tdStyle = decryptString(-20489, -24748);

			TD cbAutoCreateNameTd = new TD().addElement(cbAutoCreate.render());
			cbAutoCreateNameTd.setStyle(tdStyle);

			buf.append(new TR().addElement(cbAutoCreateNameTd)
					.addElement(new TD(wikiNameInput).addElement(decryptString(-20726, -32412)).addElement(viewPageBtn)));

			TD cbManualWikUrlsTd = new TD().addElement(cbManual.render());
			cbManualWikUrlsTd.setStyle(tdStyle);

			buf.append(new TR().addElement(cbManualWikUrlsTd).addElement(new TD(wikiUrlInput)));

			// link visibility
			TD visibilityLabelTd = new TD()
					.addElement(bundle.getString(decryptString(-20673, -17178)));
			visibilityLabelTd.setStyle(tdStyle);

			// Three radios share one group, one per access mode, and each is checked only when the
			// entry's mode equals it. A mode matching none of them leaves all three unchecked.
			ActionField visEnrollradio = HtmlUtil.radioField(decryptString(-20590, 9510), decryptString(-20495, 3762), WikiAccessMode.ENROLLED_USERS_ONLY.getCode(), (enrollment.getWikiAccessMode() == WikiAccessMode.ENROLLED_USERS_ONLY), bundle.getString(decryptString(-20553, -808)));
			ActionField visConfRadio = HtmlUtil.radioField(decryptString(-20693, 24545), decryptString(-20495, 3762), WikiAccessMode.CONFLUENCE_USERS_ONLY.getCode(), (enrollment.getWikiAccessMode() == WikiAccessMode.CONFLUENCE_USERS_ONLY), bundle.getString(decryptString(-20656, -29862)));
			ActionField visPublicRadio = HtmlUtil.radioField(decryptString(-20544, 10762), decryptString(-20495, 3762), WikiAccessMode.ALL_USERS.getCode(), (enrollment.getWikiAccessMode() == WikiAccessMode.ALL_USERS), bundle.getString(decryptString(-20676, -6310)));

			buf.append(new TR().addElement(visibilityLabelTd).addElement(new TD(visEnrollradio.render())));
			buf.append(new TR().addElement(new TD(decryptString(-20726, -32412))).addElement(new TD(visConfRadio.render())));
			buf.append(new TR().addElement(new TD(decryptString(-20726, -32412))).addElement(new TD(visPublicRadio.render())));
		}
	}

	private void writeForumSection(ViewContext context, StringBuilder buf)
	{
		// This check uses getAccessRights().isGranted, while the wiki and peer-comment writers use
		// getPermissions().hasPermission.
		if (context.getUserSession().getAccessRights().isGranted(Permission.COM_FORUM))
		{
			ResourceBundle bundle = context.getBundle();

			// comments link
			CheckboxField commentsCb = HtmlUtil.checkboxField(decryptString(-20488, 9161), decryptString(-20488, 9161), "", enrollment.hasForum(),
							  bundle.getString(decryptString(-20604, -11989)));
			// The checkbox reflects whether the entry has a forum. The category and topic radios
			// that follow share one group and are checked by isCommentsOnly and its negation, so
			// exactly one starts checked.
			buf.append(decryptString(-20511, 7719)).append(commentsCb.render())
					.append(decryptString(-20722, -6109));

			// category
			buf.append(HtmlUtil.radioField(decryptString(-20613, 29038), decryptString(-20543, -32615), ForumType.FORUM_CATEGORY.getCode(), enrollment.isCommentsOnly(),
						  context.getBundle().getString(decryptString(-20635, 19445))).render());
			buf.append(decryptString(-20496, 26134));

			// The picker after the category radio comes from writeForumTopicLink, whose default
			// forum is set under the same isCommentsOnly condition that checks this radio.
			writeForumTopicLink(context, buf);
			buf.append(decryptString(-20571, -12835));

			// topic
			buf.append(HtmlUtil.radioField(decryptString(-20481, 8275), decryptString(-20543, -32615), ForumType.FORUM.getCode(), !enrollment.isCommentsOnly(),
						  context.getBundle().getString(decryptString(-20592, -18555))).render());

			buf.append(decryptString(-20496, 26134));
			// Likewise, the picker after the topic radio comes from writeForumCategoryLink, which
			// is given a default only when the entry is not comments-only.
			writeForumCategoryLink(context, buf);

			buf.append(decryptString(-20499, 16065));
		}
	}

	private void writeForumCategoryLink(ViewContext context, StringBuilder buf)
	{
		LinkState fcl = new LinkState(
				decryptString(-20484, 32061),
				decryptString(-20645, -9632),
				decryptString(-20680, 19796),
				decryptString(-20696, -20707),
				context.getBundle().getString(decryptString(-20593, 1912)),
				false, true);

		// The current forum id becomes the default only when the entry has a forum that is not
		// comments-only. Otherwise the link starts without a default.
		if (enrollment.hasForum() && !enrollment.isCommentsOnly())
		{
			fcl.setDefaults(ImmutableList.of(Integer.toString(enrollment.getForumId())));
		}

		// The link state is registered in the session under its own key before the field is
		// written, and the field name below is built from that same key.
		context.getUserSession().registerSelection(fcl, fcl.getKey());

		// keepId matches the default: the forum id as text under the same condition, and an empty
		// string otherwise.
		String keepId = (enrollment.hasForum() && !enrollment.isCommentsOnly()) ? String.valueOf(enrollment.getForumId()) : "";
		// This link calls format(false) and the topic link calls format(true). The flag is the
		// only difference in how the two read the entry's link flags.
		String forumId = enrollment.getLinkFlags().format(false);

		com.lorlator.util.FormFields.appendField(buf, context.getBundle(), context.getLayout(), context.getBaseUrl(),
						      fcl.getField(),
						      decryptString(-20623, -15232) + fcl.getKey(),
						      fcl.getValue(),
						      keepId,
						      fcl.getFilter(),
						      forumId,
						      fcl.getValue(),
						      formName, "", 30, "");
	}

	private void writeForumTopicLink(ViewContext context, StringBuilder buf)
	{
		LinkStateDesc ftl = new LinkStateDesc(
				decryptString(-20580, 8889),
				decryptString(-20645, -9632),
				decryptString(-20497, -25885),
				decryptString(-20660, 16673),
				context.getBundle().getString(decryptString(-20663, -24619)),
				false, true);

		// Mirrors the category link: the default is set only when the entry has a forum and is
		// comments-only.
		if (enrollment.hasForum() && enrollment.isCommentsOnly())
		{
			ftl.setDefaults(ImmutableList.of(Integer.toString(enrollment.getForumId())));
		}

		// Registered before the field is appended, in the same order as in writeForumCategoryLink.
		context.getUserSession().registerSelection(ftl, ftl.getKey());

		String keepId = (enrollment.hasForum() && enrollment.isCommentsOnly()) ? String.valueOf(enrollment.getForumId()) : "";
		String forumId = enrollment.getLinkFlags().format(true);

		com.lorlator.util.FormFields.appendField(buf, context.getBundle(), context.getLayout(), context.getBaseUrl(),
						      ftl.getField(),
						      decryptString(-20627, 4578) + ftl.getKey(),
						      ftl.getValue(),
						      keepId,
						      ftl.getFilter(),
						      forumId,
						      ftl.getValue(),
						      formName, "", 30, "");
	}

	private void writePeerCommentSection(ViewContext context, StringBuilder buf)
	{
		// Without the peer-comments permission, nothing is written.
		if (context.getUserSession().getPermissions().hasPermission(Permission.PEER_COMMENTS))
		{
			ResourceBundle bundle = context.getBundle();

			// The checkbox starts checked when the entry allows peer comments, and the second cell
			// of the row is a filler.
			CheckboxField pccb = HtmlUtil.simpleCheckbox(decryptString(-20658, 16438), "", enrollment.allowsPeerComments(), bundle.getString(decryptString(-20485, -4052)));

			TD enablepc = new TD(pccb.render());
			TD emptybox = new TD(decryptString(-20726, -32412));

			buf.append(new TR().addElement(enablepc).addElement(emptybox));
		}
	}

	/**
	 * Appends a label cell and a text-area cell for the entry's comments without wrapping them in
	 * a row, so their placement depends on the markup the caller has already written.
	 */
	private void writeNotesRow(StringBuilder buf, ResourceBundle bundle)
	{

		FormField field = HtmlUtil.textAreaField(decryptString(-20522, -101), enrollment.getComments(), 10, 53,
					bundle.getString(decryptString(-20609, -31956)) + "", editorClass);

		TD labelCell = new TD(field.getLabel());
		TextArea textArea = field.getTextArea();

		// As with the description, the class is set only when an editorClass is configured, while
		// wrap and style are always applied.
		if (editorClass != null)
		{

			textArea.setClass(decryptString(-20606, -9720));
		}

		textArea.setWrap(decryptString(-20526, -18089));
		textArea.setStyle(decryptString(-20564, 22083));

		buf.append(labelCell);
		buf.append(new TD(textArea).setAlign(decryptString(-20510, -15022)));
	}

	private final void writeDateRows(StringBuilder buf,
			ResourceBundle bundle,
			java.util.Locale dateFmt,
			CalendarFactory calendarFactory,
			TimeZone timeZone)
	{

		// Only SectionItem entries get these rows, and every other type returns before anything is
		// written.
		if (!(enrollment instanceof SectionItem))
		{

			return;
		}

		Module page = enrollment.getModule();

		buf.append(new TR()
			.addElement(new TD()
				.setColSpan(2)
				.addElement(new HR())));

		// The start field shows getSource and the end field shows getProvider, each built with the
		// sizes 50 and 16.
		AttributeWidget startWidg = HtmlUtil.sizedTextField(decryptString(-20506, -27124),
				((SectionItem) enrollment).getSource(), 50, 16,
				bundle.getString(decryptString(-20728, -628)));

		buf.append(decryptString(-20511, 7719)).append(startWidg.getLabel()).append(decryptString(-20496, 26134));

		buf.append(startWidg.getInput());
		buf.append(decryptString(-20499, 16065));

		AttributeWidget endWidg = HtmlUtil.sizedTextField(decryptString(-20494, -24056),
				((SectionItem) enrollment).getProvider(), 50, 16,
				bundle.getString(decryptString(-20556, 7081)));

		buf.append(decryptString(-20511, 7719)).append(endWidg.getLabel()).append(decryptString(-20496, 26134));

		buf.append(endWidg.getInput());
		buf.append(decryptString(-20499, 16065));

		// Resulting rows by module: SHORT_SECTION gets start and end only, DATED_SECTION gets
		// start, end, URL and date, and any other section item gets start, end, URL and image.
		if (page != Module.SHORT_SECTION)
		{

			AttributeWidget urlWidg = HtmlUtil.sizedTextField(decryptString(-20681, -18587),
					((SectionItem) enrollment).getLocation(),
					255, 40,
					bundle.getString(decryptString(-20542, 25147)));

			buf.append(decryptString(-20511, 7719)).append(urlWidg.getLabel()).append(decryptString(-20496, 26134));

			buf.append(urlWidg.getInput().setStyle(decryptString(-20616, -20195)));
			buf.append(decryptString(-20499, 16065));

			if (page != Module.DATED_SECTION)
			{

				AttributeWidget imgWidg = HtmlUtil.sizedTextField(decryptString(-20704, 28227),
						((SectionItem) enrollment).getEdition(),
						40, 40,
						bundle.getString(decryptString(-20523, -2881)));

				buf.append(decryptString(-20640, 4368)).append(new TD(imgWidg.getLabel()))
					.append(decryptString(-20672, 2776));

				buf.append(imgWidg.getInput().setStyle(decryptString(-20616, -20195)));
				buf.append(decryptString(-20499, 16065));
			}
		}

		// Only DATED_SECTION gets the date selector. It allows clearing and uses the locale passed
		// as dateFmt together with the calendar factory and time zone.
		if (page == Module.DATED_SECTION)
		{

			buf.append(decryptString(-20640, 4368))
				.append(new TD(bundle.getString(decryptString(-20551, 948))))
				.append(decryptString(-20672, 2776));

			buf.append(EKPDate.dateSelectorAllowClear(bundle, decryptString(-20507, 16746), decryptString(-20645, -9632), 12,
					((SectionItem) enrollment).getDateValue(), dateFmt, calendarFactory, true, timeZone));

			buf.append(decryptString(-20499, 16065));
		}
	}

	private final void writeUserSection(ViewContext context, StringBuilder buf)
	{
		// Only course-selector entries get this section.
		if (enrollment.getModule() != Module.COURSE_SELECTOR)
		{
			return;
		}

		Enrollment chapter = enrollment;

		ResourceBundle bundle = context.getBundle();

		SectionUtil.startSection(buf,
				bundle.getString(decryptString(-20521, -9049)),
				null);

		Table table = new Table();
		table.addElement(new TR()
		.addElement(new TD()
			.addElement(bundle.getString(decryptString(-20700, 3276))) ) );

		// One radio per CourseStatus value that is not hidden for this context. All of them share
		// one group, and the one equal to the stored selector status is checked.
		for (CourseStatus entryType : CourseStatus.values())
		{

			if (CourseStatus.isHiddenFrom(context, entryType))
			{

				continue;
			}

			TR tr = new TR();
			table.addElement(tr);

			TD td = new TD();
			tr.addElement( td );

			td.addElement(HtmlUtil.radioField(entryType.name(),
				decryptString(-20498, -30169),
				entryType.getCode(),
				entryType == chapter.getSelectorStatus(),
				bundle.getString(entryType.getLabelKey())).render());

			// The user table goes under the SELECTED_USER radio only when that is the stored
			// status. This is the only place userTree is used, so it must be set by then.
			if ((CourseStatus.SELECTED_USER == chapter.getSelectorStatus())
				&& (entryType == CourseStatus.SELECTED_USER))
			{

				Table assignedTree = userTree.createUserTable(context, bundle,
						chapter.getSelectedUser(), null, !isRestricted());

				Div div = new Div();
				div.setID(decryptString(-20612, 17552));
				div.addElement(assignedTree);
				div.setClass(decryptString(-20534, -2736));
				td.addElement(div);
			}

		} // end of foreach

		// The checkbox state comes from getSelectorId.
		table.addElement(new TR()
		.addElement(new TD()
			.addElement(HtmlUtil.simpleCheckbox(decryptString(-20626, -14380), "",
				chapter.getSelectorId(), context.getBundle().getString(
						decryptString(-20585, 17313))).render()) ) );

		buf.append(decryptString(-20511, 7719)).append(table).append(decryptString(-20499, 16065));

		SectionUtil.endSection(buf);
	}

	private final void writeOwnerSection(ViewContext context, StringBuilder buf)
	{
		ResourceBundle bundle = context.getBundle();

		SectionUtil.startSection(buf, context.getBundle().getString(decryptString(-20671, -10813)),
				context.getBundle().getString(decryptString(-20654, -9023)));

		// The public checkbox starts from isPublic.
		CheckboxField ownerCb = HtmlUtil.simpleCheckbox(decryptString(-20587, -20386), "", enrollment.isPublic(),
				context.getBundle().getString(decryptString(-20570, 18206)));

		buf.append(decryptString(-20640, 4368)).append(new TD(context.getBundle().getString(decryptString(-20566, -28671))));
		buf.append(new TD(ownerCb.render()).setAlign(decryptString(-20510, -15022)));
		buf.append(decryptString(-20607, 22736));

		// The two selects below are written only after setShowComments(true).
		if (showComments)
		{
			// Options come from the current user's group entries, with the entry's group ids
			// preselected and tagSet passed along.
			List ownerChoices = HtmlHelper.createOptions(
					context.getContextManager().getUserInfo().getGroups().getEntries(),
					enrollment.getGroupIds(), context.getBundle(), tagSet);

			SelectField ownerSelect = new SelectField(decryptString(-20567, -29681),
					context.getBundle().getString(decryptString(-20624, -7012)),
					decryptString(-20567, -29681),
					ownerChoices,
					context.getLocale());

			buf.append(decryptString(-20640, 4368)).append(new TD(ownerSelect.getLabel() + decryptString(-20655, 7882)));

			TD selectTd = new TD();
			selectTd.addElement(ownerSelect.getField());

			// A hint next to the select is added only when the feature allows an empty selection.
			if (context.getContextManager().getSystemSettings().getFeatures().allowsEmptySelection())
			{
				selectTd.addElement("" + bundle.getString(decryptString(-20599, -22236)) + "");
			}

			buf.append(selectTd);
			buf.append(decryptString(-20640, 4368));

			// Options come from the current user's user entries, with only the entry's single
			// group id preselected and excludedSet passed along.
			List groupChoices = HtmlHelper.createOptions(
					context.getContextManager().getUserInfo().getUsers().getEntries(),
					java.util.Collections.singleton(enrollment.getGroupId()), context.getBundle(), excludedSet);

			SelectField groupSelect = new SelectField(decryptString(-20486, -21803),
					context.getBundle().getString(decryptString(-20615, -23503)),
					decryptString(-20486, -21803),
					groupChoices,
					context.getLocale());

			buf.append(decryptString(-20640, 4368)).append(new TD(groupSelect.getLabel() + decryptString(-20655, 7882)))
				.append(new TD(groupSelect.getField()));
			buf.append(decryptString(-20640, 4368));
		}

		String pickerLabel = context.getBundle().getString(decryptString(-20531, 31886));
		String pickerTitle = context.getBundle().getString(decryptString(-20678, 16715)) + " " + enrollment.getDisplayName();

		UserSession userSession = context.getUserSession();

		// The edit link is bound to the entry's selected user and is made visible explicitly.
		LinkEdit settings = LinkHelper.createEditLink(decryptString(-20645, -9632), pickerTitle, userSession,
				decryptString(-20641, 17659), enrollment.getSelectedUser(), true, decryptString(-20641, 17659), false);
		settings.setHidden(false);

		P emptyNote = new P().addElement(context.getBundle().getString(decryptString(-20536, 31917)));

		// The empty-state note is passed only when fieldValues is empty, otherwise an empty string
		// is passed.
		LinkHelper.writeEditLink(context, buf, pickerLabel, settings, fieldValues, true,
				fieldValues.isEmpty() ? emptyNote.setClass(decryptString(-20646, -9054)).toString() : "");

		// The image URL is resolved from the entry's image name and handed to the image control
		// together with the form name and the current assignment's id.
		String imageUrl = DefaultImageResolver.getImageUrl(context.getContextManager(), enrollment.getImageName());

		TR tr = new TR();
		TD td = new TD();
		td.setColSpan(2);
		td.addElement(new Label().addElement(bundle.getString(decryptString(-20703, -5878))));

		Div div = new Div();
		div.setClass(decryptString(-20534, -2736));
		div.addElement(EntryTransform.transform(context, decryptString(-20569, -5246), imageUrl,
				context.getContextManager().getSettings().getLocaleSettings().getLanguage(), formName, true,
				decryptString(-20645, -9632),
				context.assignment().get().getId()));

		td.addElement(div);
		tr.addElement(td);
		buf.append(tr);

		SectionUtil.endSection(buf);
	}

	/**
	 * Read by writeBody. Leaving it unset drops the choices section.
	 */
	public void setChoices(AttachmentList inChoices)
	{

		choices = inChoices;
	}

	/**
	 * Only prefills the wiki name input.
	 */
	public void setWikiName (String wiki)
	{

		wikiName = wiki;
	}

	/**
	 * Without a call, the view-page button stays disabled.
	 */
	public void setTargetUrl(String target)
	{

		targetUrl = target;
	}

	/**
	 * Convenience overload that takes the info and language from the context manager and passes
	 * null as the old wiki name.
	 */
	public static void writeScriptTo(ContextManager cm,
										           StringBuilder buf,
										           ResourceBundle bundle,
										           String wikiName,
										           String wikiUrl,
										           String page,
										           String alertMsg,
										           int listAmt,
										           boolean onOff)
	{

		writeScriptTo(cm.getInfo(), cm.getSettings().getLocaleSettings().getLanguage(), buf, bundle, wikiName, wikiUrl, page,
					alertMsg, listAmt, null, onOff);
	}

	/**
	 * Includes a script file and then writes an inline script built by concatenating fixed
	 * fragments with the arguments.
	 */
	public static void writeScriptTo(Info info,
			String lang,
			StringBuilder buf,
			ResourceBundle bundle,
			String wikiName,
			String wikiUrl,
			String page,
			String alertMsg,
			int listAmt,
			String oldWikiName,
			boolean pageLink)
	{

		PageWriter.includeScript(buf, decryptString(-20584, 11471), bundle, info);

		Script jscr = new Script();

		jscr.addElement(decryptString(-20630, 19625));
		// Every string argument is escaped with escapeEcmaScript before it is placed into the
		// script.
		String jsAlertMsg = StringEscapeUtils.escapeEcmaScript(alertMsg);
		String jsWikiName = StringEscapeUtils.escapeEcmaScript(wikiName);
		String jsPage = StringEscapeUtils.escapeEcmaScript(page);
		String jsWikiUrl = StringEscapeUtils.escapeEcmaScript(wikiUrl);
		// A null argument escapes to null, which string concatenation then writes as the text
		// null.
		String jsOldWikiName = StringEscapeUtils.escapeEcmaScript(oldWikiName);
		String jsLang = StringEscapeUtils.escapeEcmaScript(lang);

		// listAmt appears twice and pageLink once as plain text, and every string argument appears
		// only in escaped form.
		jscr.addElement(decryptString(-20502, -30671) + jsAlertMsg + decryptString(-20524, 30672) + jsWikiName + decryptString(-20519, 6377) + decryptString(-20512, -25974) + decryptString(-20539, 7346) + jsPage + decryptString(-20634, 24438)
	    		+ decryptString(-20594, -29467) + decryptString(-20519, 6377) + decryptString(-20515, -3650) + decryptString(-20686, 29719) + jsWikiUrl + decryptString(-20568, -22864) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decryptString(-20558, -5954))) + decryptString(-20667, 8329) + listAmt + decryptString(-20516, 5709) + decryptString(-20648, 11723) + decryptString(-20688, -2424) + decryptString(-20670, -20903) + decryptString(-20509, -8302) + decryptString(-20669, 12546) + decryptString(-20619, -21474) + decryptString(-20532, -4571) + decryptString(-20605, 10465) + decryptString(-20550, -4868) + decryptString(-20554, -3795) + "" + decryptString(-20687, -15527) + "" + decryptString(-20574, 26922) + decryptString(-20491, -28547) + decryptString(-20665, -23) + jsAlertMsg + decryptString(-20653, -15069) + jsAlertMsg + decryptString(-20588, 5500) + jsOldWikiName + decryptString(-20692, -14654) + decryptString(-20664, 2996) + decryptString(-20668, 23558) + listAmt + decryptString(-20547, 22502) + jsLang + decryptString(-20629, 5161) + pageLink + decryptString(-20557, 7901));
	    jscr.addElement(decryptString(-20540, 9239));

	    buf.append(jscr);
	}

	/**
	 * Returns whatever setSelector stored, or null.
	 */
	public FormControlFactory getUserTree()
	{

		return userTree;
	}


	/**
	 * Required before writeBody when the course-selector section must show the selected user
	 * table.
	 */
	public void setSelector(FormControlFactory inTree)
	{

		userTree = inTree;
	}


	private static final String LABEL_TEXT;

	private static final String SCRIPT_TAG;

	/**
	 * The title is a bundle lookup with a fixed key on the context's bundle.
	 */
	@Override
	public String getTitle(ViewContext context)
	{

		return context.getBundle().getString(decryptString(-20727, -22458));
	}

	 /**
	  * Raw table entries filled by the static initializer and indexed by the slot that
	  * decryptString computes.
	  */
	 private static final String[] ENCODED;

	    /**
	     * Cache of decoded entries, the same length as ENCODED. A null slot means the entry has
	     * not been decoded yet.
	     */
	    private static final String[] DECODED;

	    // decodes an entry of the string table on first use and caches it
	    private static String decryptString(int offset, int errorTag)
	    {
	        // XORing the offset with a fixed mask and keeping the low 16 bits gives the slot
	        // index, and equal offsets always map to the same slot.
	        int slot = (offset ^ 0xffffafea) & 0xffff;
	        // Decoding happens only on the first request for a slot, and later calls return the
	        // cached string.
	        if (DECODED[slot] == null)
	        {
	            char[] chars = ENCODED[slot].toCharArray();
	            int base;
	            // The low byte of the entry's first character selects a base from the table below.
	            // Values 0 to 254 have explicit cases, and 255 falls through to the default.
	            switch (chars[0] & 0xff)
	            {
	                case  0: base = 29; break;
	                case  1: base = 212; break;
	                case  2: base = 154; break;
	                case  3: base = 179; break;
	                case  4: base = 153; break;
	                case  5: base = 28; break;
	                case  6: base = 27; break;
	                case  7: base = 234; break;
	                case  8: base = 83; break;
	                case  9: base = 78; break;
	                case 10: base = 120; break;
	                case 11: base = 172; break;
	                case 12: base = 218; break;
	                case 13: base = 9; break;
	                case 14: base = 245; break;
	                case 15: base = 171; break;
	                case 16: base = 58; break;
	                case 17: base = 163; break;
	                case 18: base = 226; break;
	                case 19: base = 233; break;
	                case 20: base = 134; break;
	                case 21: base = 95; break;
	                case 22: base = 87; break;
	                case 23: base = 201; break;
	                case 24: base = 94; break;
	                case 25: base = 14; break;
	                case 26: base = 173; break;
	                case 27: base = 102; break;
	                case 28: base = 0; break;
	                case 29: base = 195; break;
	                case 30: base = 150; break;
	                case 31: base = 152; break;
	                case 32: base = 104; break;
	                case 33: base = 98; break;
	                case 34: base = 108; break;
	                case 35: base = 38; break;
	                case 36: base = 254; break;
	                case 37: base = 168; break;
	                case 38: base = 128; break;
	                case 39: base = 116; break;
	                case 40: base = 26; break;
	                case 41: base = 106; break;
	                case 42: base = 16; break;
	                case 43: base = 249; break;
	                case 44: base = 166; break;
	                case 45: base = 155; break;
	                case 46: base = 119; break;
	                case 47: base = 121; break;
	                case 48: base = 131; break;
	                case 49: base = 141; break;
	                case 50: base = 255; break;
	                case 51: base = 6; break;
	                case 52: base = 71; break;
	                case 53: base = 159; break;
	                case 54: base = 196; break;
	                case 55: base = 115; break;
	                case 56: base = 251; break;
	                case 57: base = 82; break;
	                case 58: base = 219; break;
	                case 59: base = 250; break;
	                case 60: base = 206; break;
	                case 61: base = 60; break;
	                case 62: base = 84; break;
	                case 63: base = 175; break;
	                case 64: base = 69; break;
	                case 65: base = 46; break;
	                case 66: base = 43; break;
	                case 67: base = 191; break;
	                case 68: base = 220; break;
	                case 69: base = 186; break;
	                case 70: base = 86; break;
	                case 71: base = 51; break;
	                case 72: base = 187; break;
	                case 73: base = 188; break;
	                case 74: base = 20; break;
	                case 75: base = 174; break;
	                case 76: base = 230; break;
	                case 77: base = 238; break;
	                case 78: base = 214; break;
	                case 79: base = 74; break;
	                case 80: base = 241; break;
	                case 81: base = 17; break;
	                case 82: base = 211; break;
	                case 83: base = 237; break;
	                case 84: base = 177; break;
	                case 85: base = 248; break;
	                case 86: base = 73; break;
	                case 87: base = 34; break;
	                case 88: base = 127; break;
	                case 89: base = 4; break;
	                case 90: base = 232; break;
	                case 91: base = 101; break;
	                case 92: base = 11; break;
	                case 93: base = 67; break;
	                case 94: base = 193; break;
	                case 95: base = 181; break;
	                case 96: base = 192; break;
	                case 97: base = 194; break;
	                case 98: base = 146; break;
	                case 99: base = 21; break;
	                case 100: base = 129; break;
	                case 101: base = 202; break;
	                case 102: base = 235; break;
	                case 103: base = 185; break;
	                case 104: base = 170; break;
	                case 105: base = 70; break;
	                case 106: base = 156; break;
	                case 107: base = 199; break;
	                case 108: base = 40; break;
	                case 109: base = 2; break;
	                case 110: base = 85; break;
	                case 111: base = 79; break;
	                case 112: base = 200; break;
	                case 113: base = 57; break;
	                case 114: base = 215; break;
	                case 115: base = 112; break;
	                case 116: base = 149; break;
	                case 117: base = 96; break;
	                case 118: base = 182; break;
	                case 119: base = 113; break;
	                case 120: base = 190; break;
	                case 121: base = 72; break;
	                case 122: base = 53; break;
	                case 123: base = 137; break;
	                case 124: base = 66; break;
	                case 125: base = 246; break;
	                case 126: base = 136; break;
	                case 127: base = 97; break;
	                case 128: base = 209; break;
	                case 129: base = 205; break;
	                case 130: base = 76; break;
	                case 131: base = 3; break;
	                case 132: base = 145; break;
	                case 133: base = 45; break;
	                case 134: base = 207; break;
	                case 135: base = 64; break;
	                case 136: base = 125; break;
	                case 137: base = 10; break;
	                case 138: base = 88; break;
	                case 139: base = 165; break;
	                case 140: base = 55; break;
	                case 141: base = 8; break;
	                case 142: base = 25; break;
	                case 143: base = 229; break;
	                case 144: base = 240; break;
	                case 145: base = 12; break;
	                case 146: base = 160; break;
	                case 147: base = 151; break;
	                case 148: base = 30; break;
	                case 149: base = 223; break;
	                case 150: base = 13; break;
	                case 151: base = 48; break;
	                case 152: base = 39; break;
	                case 153: base = 148; break;
	                case 154: base = 118; break;
	                case 155: base = 236; break;
	                case 156: base = 242; break;
	                case 157: base = 105; break;
	                case 158: base = 183; break;
	                case 159: base = 107; break;
	                case 160: base = 138; break;
	                case 161: base = 5; break;
	                case 162: base = 99; break;
	                case 163: base = 143; break;
	                case 164: base = 158; break;
	                case 165: base = 123; break;
	                case 166: base = 50; break;
	                case 167: base = 41; break;
	                case 168: base = 198; break;
	                case 169: base = 81; break;
	                case 170: base = 90; break;
	                case 171: base = 59; break;
	                case 172: base = 227; break;
	                case 173: base = 93; break;
	                case 174: base = 176; break;
	                case 175: base = 142; break;
	                case 176: base = 22; break;
	                case 177: base = 208; break;
	                case 178: base = 167; break;
	                case 179: base = 24; break;
	                case 180: base = 77; break;
	                case 181: base = 169; break;
	                case 182: base = 239; break;
	                case 183: base = 213; break;
	                case 184: base = 47; break;
	                case 185: base = 133; break;
	                case 186: base = 231; break;
	                case 187: base = 109; break;
	                case 188: base = 36; break;
	                case 189: base = 31; break;
	                case 190: base = 23; break;
	                case 191: base = 224; break;
	                case 192: base = 124; break;
	                case 193: base = 44; break;
	                case 194: base = 228; break;
	                case 195: base = 18; break;
	                case 196: base = 117; break;
	                case 197: base = 203; break;
	                case 198: base = 54; break;
	                case 199: base = 100; break;
	                case 200: base = 140; break;
	                case 201: base = 111; break;
	                case 202: base = 49; break;
	                case 203: base = 32; break;
	                case 204: base = 139; break;
	                case 205: base = 253; break;
	                case 206: base = 135; break;
	                case 207: base = 1; break;
	                case 208: base = 180; break;
	                case 209: base = 62; break;
	                case 210: base = 110; break;
	                case 211: base = 217; break;
	                case 212: base = 178; break;
	                case 213: base = 19; break;
	                case 214: base = 147; break;
	                case 215: base = 189; break;
	                case 216: base = 210; break;
	                case 217: base = 243; break;
	                case 218: base = 157; break;
	                case 219: base = 164; break;
	                case 220: base = 162; break;
	                case 221: base = 221; break;
	                case 222: base = 33; break;
	                case 223: base = 15; break;
	                case 224: base = 244; break;
	                case 225: base = 89; break;
	                case 226: base = 75; break;
	                case 227: base = 252; break;
	                case 228: base = 222; break;
	                case 229: base = 92; break;
	                case 230: base = 65; break;
	                case 231: base = 61; break;
	                case 232: base = 80; break;
	                case 233: base = 35; break;
	                case 234: base = 204; break;
	                case 235: base = 63; break;
	                case 236: base = 126; break;
	                case 237: base = 103; break;
	                case 238: base = 197; break;
	                case 239: base = 144; break;
	                case 240: base = 161; break;
	                case 241: base = 114; break;
	                case 242: base = 42; break;
	                case 243: base = 68; break;
	                case 244: base = 37; break;
	                case 245: base = 7; break;
	                case 246: base = 184; break;
	                case 247: base = 132; break;
	                case 248: base = 225; break;
	                case 249: base = 52; break;
	                case 250: base = 247; break;
	                case 251: base = 122; break;
	                case 252: base = 130; break;
	                case 253: base = 91; break;
	                case 254: base = 56; break;
	                default:  base = 216; break;
	            }

	            // Each key subtracts base from one byte of errorTag and wraps the result into 0 to
	            // 255: keyA uses the low byte and keyB the second byte. Example: a low byte of 10
	            // with base 29 gives -19, which wraps to 237.
	            int keyA = (errorTag & 0xff) - base;
	            if (keyA < 0) { keyA += 256; }
	            int keyB = ((errorTag & 0xffff) >>> 8) - base;
	            if (keyB < 0) { keyB += 256; }

	            // Even positions use keyA and odd positions use keyB. After each character, its
	            // key is rotated right by three bits within a byte and XORed with the decoded
	            // character, so each character depends on the earlier ones of the same parity and
	            // an entry can only be decoded from its start.
	            for (int i = 0; i < chars.length; i++)
	            {
	                if (i % 2 == 0)
	                {
	                    chars[i] ^= keyA;
	                    keyA = ((keyA >>> 3 | keyA << 5) ^ chars[i]) & 0xff;
	                } else
	                {
	                    chars[i] ^= keyB;
	                    keyB = ((keyB >>> 3 | keyB << 5) ^ chars[i]) & 0xff;
	                }
	            }

	            // The result is interned, so equal decoded strings share one instance. There is no
	            // synchronization, so two threads may both decode the same slot, each storing an
	            // equal string.
	            DECODED[slot] = new String(chars).intern();
	        }
	        return DECODED[slot];
	    }

	    static
	    {
	        // the table is packed as two runs of length-prefixed chunks, each run decoded with its own key
	        String[] p = new String[229];
	        // count is the next free slot and carries over from the first run into the second.
	        int count = 0;
	        String packed = "";
	        int packedLength = packed.length();
	        // The first chunk's length is given here, and each later length is the character right
	        // after the previous chunk. Example: with length 27, the first chunk is characters 0
	        // to 26, the next length is read at 27, and the next chunk starts at 28.
	        char chunkLength = '\u001b';
	        int pos = -1;
	        while (true)
	        {
	            pos++;
	            // Each chunk of the first run is decoded with key 89 and stored in the next free
	            // slot.
	            p[count++] = decodeFragment(packed.substring(pos, pos + chunkLength), 89);
	            if ((pos += chunkLength) >= packedLength)
	            {
	                break;
	            }
	            chunkLength = packed.charAt(pos);
	        }

	        packed = "";
	        packedLength = packed.length();
	        // The second run starts with a chunk length of 22 and keeps filling slots after the
	        // first run.
	        chunkLength = '\u0016';
	        pos = -1;
	        while (true)
	        {
	            pos++;
	            // Chunks of the second run use key 201 instead of 89.
	            p[count++] = decodeFragment(packed.substring(pos, pos + chunkLength), 201);
	            if ((pos += chunkLength) >= packedLength)
	            {
	                break;
	            }
	            chunkLength = packed.charAt(pos);
	        }

	        // The tables are assigned only after both runs finish. The constant assignments below
	        // call decryptString, so they must stay after these two lines.
	        ENCODED = p;
	        DECODED = new String[229];

	        SCRIPT_TAG = decryptString(-20648, 11723);
	        FORM_NAME = decryptString(-20500, 19115);
	        LABEL_TEXT = decryptString(-20637, 3753);
	        ROOT_NAME = decryptString(-20691, 18862);
	        NO_VALUE = decryptString(-20645, -9632);
	        CHECKBOX_NAME = decryptString(-20581, -25117);
	    }

	    /**
	     * XORs each character with n and then with one of seven fixed values chosen by its
	     * position modulo 7, so the pattern repeats every seven characters. Example: position 9
	     * uses the value for 9 % 7 = 2. The result is interned.
	     */
	    private static String decodeFragment(String s, int n)
	    {
	        char[] b = s.toCharArray();
	        int i = 0;
	        do
	        {
	    		b[i] ^= n;
				switch (i % 7)
				{
				    case 0: b[i] ^= 104; break;
				    case 1: b[i] ^= 106; break;
				    case 2: b[i] ^= 74; break;
				    case 3: b[i] ^= 162; break;
				    case 4: b[i] ^= 212; break;
				    case 5: b[i] ^= 133; break;
				    case 6: b[i] ^= 115; break;
				}
				i++;
	        } while (i < b.length);
	        return new String(b).intern();
	    }

}
