/*
 * Builds the HTML settings page for a reminder assessment template and fills every form control
 * from the AssessmentTemplate given to the constructor. writeContent assembles fieldsets for the
 * template details, notifications, recipient completion and date rules, escalation flags and
 * reminder types inside one form, then appends a button bar after it. The editable flag set at
 * construction is read by nearly every builder to disable inputs or hide edit-only controls. Every
 * markup string, field name and resource key is fetched through decode, which reads a string table
 * that the static initializer fills once when the class loads.
 */
package com.lorlator.view.reminder;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.assessment.item.AssessmentItem;
import com.lorlator.appl.assessment.review.AssessmentTemplate;
import com.lorlator.appl.assessment.model.DistributionDateType;
import com.lorlator.appl.assessment.review.ParticipantRole;
import com.lorlator.appl.assessment.review.Rating;
import com.lorlator.appl.assessment.review.ReminderType;
import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.DocumentRenderer;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.PageWriter;
import com.lorlator.util.Validate;
import com.lorlator.util.session.PermissionLink;
import com.lorlator.view.GridLayout;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.roles.RoleAssignmentPage;
import com.lorlator.view.selection.list.ItemSelector;
import com.lorlator.view.selection.list.ListMode;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.FormField;

import java.sql.Timestamp;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TextArea;

public class ReminderSettingsPage extends BaseSettingsPage {

    /**
     * Grid column widths for the date and reminder cells; DEFAULT_FIELD_WIDTH is used for the
     * specific-date radio and the reminder name cells, NARROW_FIELD_WIDTH for the
     * days-from-assignment cell.
     */
    private static final int DEFAULT_FIELD_WIDTH = 6;
	private static final int SMALL_FIELD_WIDTH = 6;
	private static final int NARROW_FIELD_WIDTH = 5;

	/**
	 * Assigned at the end of the static initializer, after the string table exists, because decode
	 * reads that table.
	 */
	private static final String PAGE_TITLE;

	private final AssessmentTemplate model;
	/**
	 * Set only by the constructor; when false, the builders disable inputs and addTemplateLink
	 * adds nothing.
	 */
	private boolean editable;

	// List of Item attached to the assessment (if any)
	private final ItemSelector<AssessmentItem> itemList;

	/**
	 * Masked table filled by the static initializer; decode unmasks one entry on demand and keeps
	 * the result in STRING_CACHE at the same index.
	 */
	private static final String[] ENCODED_STRINGS;
	private static final String[] STRING_CACHE;

	// Unpacks the encoded string table
	static {
		// Runs two passes over masked data, each with its own starting chunk length and key; the
		// lastBlock flag tells the loop the second pass has begun, so it stops when that pass runs
		// out of data.
		String[] strings = new String[110];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\r';
		int position = -1;
		int key = 137;
		boolean lastBlock = false;
		while (true) {
			// position points at the length character that precedes each chunk, so stepping past
			// it lands on the chunk's first character.
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			// every character is masked with the block key and a seven-step pattern
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 175;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 157;
					break;
				case 4:
					mask = 208;
					break;
				case 5:
					mask = 29;
					break;
				default:
					mask = 192;
					break;
				}
				// Each character is XORed with the block key combined with one of seven fixed
				// values picked by the character's index mod 7; for example, index 8 uses the
				// value for case 1.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Strings are stored in the order they are read, so their position in the array is the
			// index that decode later derives from its id argument.
			strings[count++] = new String(chars).intern();
			// After a chunk, the next character of the data gives the next chunk's length; when
			// the data is used up, the loop either ends or switches to the second block.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Second pass: resets position to -1 and loads a new key and first chunk length before
			// reading the second block of data.
			data = "";
			dataLength = data.length();
			chunkLength = '\u0013';
			position = -1;
			key = 106;
			lastBlock = true;
		}
		ENCODED_STRINGS = strings;
		// Same size as the table so every index decode computes has a cache slot; slots stay null
		// until first use.
		STRING_CACHE = new String[110];
		// For id -22182, (id ^ 0xffffa956) & 0xffff is 0x0C, so the title is entry 12 of the
		// table.
		PAGE_TITLE = decode(-22182, -20832);
	}

	/**
	 * Stores the template and editable flag, and wraps the given items in an ItemSelector that
	 * later renders the item list and supplies the item ids written into the form.
	 */
	public ReminderSettingsPage(
			AssessmentTemplate model, boolean editable,
			List<AssessmentItem> proficiencies) {
		this.model = model;
		this.editable = editable;
		this.itemList = new ItemSelector<AssessmentItem>(
				proficiencies);
	}

	/**
	 * Format the HTML page header
	 */
	@Override
	protected void formatHTMLHeader(ViewContext pageContext) {
		// The buffer is fetched before the superclass writes its header; everything below is
		// appended after the superclass output.
		StringBuilder pageSB = pageContext.getPageBuffer();
		super.formatHTMLHeader(pageContext);

		// Adds a page-specific header fragment before the standard page header that PageWriter
		// writes for the current user.
		addHeaderContent(pageContext, decode(-22151, -26830));

		PageWriter.appendHeader(pageSB,
				decode(-22254, -27597),
				pageContext.getBundle(), pageContext.getContextManager().getCurrentUser());

		// selectionParam is inherited; only when it is set is the context's document tree rendered
		// into the header, with !editable passed as one of the render flags.
		if (selectionParam != null) {
			pageSB.append(DocumentRenderer.render(pageContext
					.getDocumentRoot(), pageContext.getLayout(), pageContext
					.getLocale(), !editable, false, true, null));
		}

	}

	/**
	 * Enables the client-side dialog, message bar, flexbox, alternate-row and date picker features
	 * used by the page.
	 */
	@Override
	protected void configureQuery(JQuery query, ViewContext pageContext) {
		query.dialog().messageBar(pageContext).flexbox().alternateRows()
				.datePicker();
	}

	/**
	 * Always reports index 0 as the default.
	 */
	@Override
	protected int getDefaultIndex() {
		return 0;
	}

	/**
	 * Format the HTML page content
	 */
	@Override
	protected void writeContent(ViewContext pageContext) {
		// Builds the page in a fixed order: top bar, template details, notifications, recipients,
		// escalation, reminder types; clearers between rows keep the grid rows from floating
		// together.
		MessageBundle bundle = pageContext.getBundle();
		String userId = pageContext.getContextManager().getCurrentUser().getUserId();
		CalendarFactory calendarFactory = pageContext.calendarFactory();
		StringBuilder pageSB = pageContext.getPageBuffer();

		Div pageContent = GridLayout.grid(16);

		Div topBar = GridLayout.column(16);
		// The top bar is given an id but no content here, so it stays empty in this method's
		// output.
		topBar.setID(decode(-22194, -23805));
		pageContent.addElement(topBar);

		// Add separator
		pageContent.addElement(GridLayout.clearer());

		Div textArea = GridLayout.column(16);
		pageContent.addElement(textArea);
		// The template section gets the bundle, user and calendar separately because its date
		// selectors need them.
		textArea.addElement(buildTemplateSection(bundle, userId, calendarFactory, pageContext));

		textArea.addElement(buildNotifications(pageContext));
		textArea.addElement(buildRecipientSection(bundle, userId, calendarFactory, pageContext.timeZone()));
		textArea.addElement(buildEscalationSection(pageContext));
		textArea.addElement(buildReminderTypes(pageContext));

		// Add separator
		pageContent.addElement(GridLayout.clearer());

		// Only pageContent goes inside the form; the button bar appended below lies outside it.
		pageSB.append(this.buildForm(pageContext, pageContent));

		// Button Bar
		pageSB.append(buildActionButtons(bundle));

	}

	/**
	 * Render the form for the assessment
	 */
	private Form buildForm(ViewContext pageContext, Div pageContent) {
		
		// The form is created by the context with a CSRF token; name and id are set to the same
		// decoded value, which buildReminderRow also passes to its link builders.
		Form form = pageContext.newFormWithCsrfToken(decode(-22213, -15047));
		form.setName(decode(-22183, -333));
		form.setID(decode(-22183, -333));
		
		// Carries the template id so the submitted form identifies which template is edited; the
		// hidden field added next is always posted empty.
		form.addElement(HtmlUtil
				.hiddenInput(decode(-22210, 22440),
						decode(-22210, 22440), model.getId()));
		
		form.addElement(pageContent);
		form.addElement(HtmlUtil
				.hiddenInput(decode(-22157, 3900), decode(-22157, 3900),
						""));
		// The ids of the items currently in the selector are joined into one hidden value.
		String flowIdsDelim = StringUtils.join(itemList.getItemIds(), "");
		form.addElement(HtmlUtil
				.hiddenField(decode(-22208, -32431), flowIdsDelim));
		
		return form;
		
	}

	/**
	 * Build the action buttons
	 */
	private Element buildActionButtons(ResourceBundle bundle) {

		// The save button and, for an existing template, delete and copy buttons appear only when
		// editable; the return button is always added.
		Div buttonBar = new Div();
		buttonBar.setClass(decode(-22245, 15272));

		if (editable) {
			buttonBar.addElement(ActionButton
					.create(decode(-22169, -23383),
							bundle.getString(decode(-22167, -24331)),
							IconType.DISK).generate());

			// Delete and copy only make sense once the template has a non-blank id, so a new
			// unsaved template shows only save and return.
			if (!Validate.isBlank(model.getId())) {
				ActionButton deleteButton = ActionButton.create(
						decode(-22180, 626),
						bundle.getString(decode(-22203, -600)),
						IconType.TRASH);
				deleteButton.setDisabled(!editable);
				buttonBar.addElement(deleteButton.generate());

				buttonBar
						.addElement(ActionButton.create(
								decode(-22178, 2547),
								bundle.getString(decode(-22201, -14986)),
								IconType.COPY).generate());
			}
		}

		buttonBar
				.addElement(ActionButton
						.create(decode(-22146, -25656),
								bundle.getString(decode(-22186, 13717)),
								IconType.ARROW_RETURN).generate());
		return buttonBar;
	}

	/**
	 * Build the Recipient Options section for this form.
	 */
    private Element buildRecipientSection(ResourceBundle bundle, String userId,
            CalendarFactory calendarFactory, TimeZone timeZone) {
		// Groups three recipient rows (reviewee, primary, related) in one fieldset, each followed
		// by a clearer so the next starts a new grid line.
		FieldSet fieldset = new FieldSet();
		fieldset.addElement(new Legend(
				bundle.getString(decode(-22268, -8439))));

		Div fieldsetGrid = GridLayout.row(16);

		// Reviewee Section
		fieldsetGrid
                .addElement(buildRevieweeRow(bundle, userId, calendarFactory, timeZone));
		fieldsetGrid.addElement(GridLayout.clearer());

		// Primary Section
		fieldsetGrid
                .addElement(buildPrimaryRecipient(bundle, userId, calendarFactory, timeZone));
		fieldsetGrid.addElement(GridLayout.clearer());

		// Related Recipient Section
		fieldsetGrid
                .addElement(buildRelatedRecipients(bundle, userId, calendarFactory, timeZone));
		fieldsetGrid.addElement(GridLayout.clearer());

		fieldset.addElement(fieldsetGrid);
		return fieldset;
	}

	/**
	 * Build the Primary Recipient portion of the form
	 */
    private Element buildPrimaryRecipient(ResourceBundle bundle, String userId,
            CalendarFactory calendarFactory, TimeZone timeZone) {

		// The primary recipient has no visible completion input; its completion value is posted
		// through a hidden field whose name is the shared prefix plus the PRIMARY role code.
		Div primaryRecipient = GridLayout.styledRow(16, decode(-22172, 15419));
		primaryRecipient
                .addElement((new Span(
						bundle.getString(decode(-22147, 22009))))
				.setClass(decode(-22250, 32631)));
		primaryRecipient.addElement(HtmlUtil
				.hiddenInput(decode(-22154, 1688) + ParticipantRole.PRIMARY.getCode(),
						decode(-22154, 1688) + ParticipantRole.PRIMARY.getCode(),
						String.valueOf(model.getPrimaryRating().getCompletion())));
        // Adds the same specific-date, days-after-assignment and repeat-count inputs that the
        // other recipient rows get.
        addDateFields(primaryRecipient, model.getPrimaryRating(), bundle, userId, calendarFactory, timeZone);
		return primaryRecipient;
	}

	/**
	 * Build the Related Recipients section of the reminder settings.
	 */
    private Element buildRelatedRecipients(ResourceBundle bundle,
            String userId, CalendarFactory calendarFactory, TimeZone timeZone) {
		// Holds one row each for peers, subordinates and additional managers, in that order.
		Div relatedRecipients = GridLayout.styledRow(16, decode(-22172, 15419));

		relatedRecipients
				.addElement(
						(new Span(
								bundle.getString(decode(-22266, 28808))))
						.setClass(decode(-22250, 32631)));

        relatedRecipients.addElement(buildRecipientRow(bundle, userId,
                calendarFactory, ParticipantRole.PEERS, timeZone));
        relatedRecipients.addElement(buildRecipientRow(bundle, userId,
                calendarFactory, ParticipantRole.SUBORDINATES, timeZone));
        relatedRecipients.addElement(buildRecipientRow(bundle, userId,
                calendarFactory, ParticipantRole.ADDITIONAL_MANAGERS, timeZone));
		return relatedRecipients;
	}

	/**
	 * Build the Related Recipient row for the input include peers, managers, and
	 * direct reports.
	 */
    private Element buildRecipientRow(ResourceBundle bundle, String userId,
            CalendarFactory calendarFactory, ParticipantRole role, TimeZone timeZone) {
		// Only PEERS, SUBORDINATES and ADDITIONAL_MANAGERS have labels here; any other role
		// throws, so callers must not pass REVIEWEE or PRIMARY.
		Div rowDiv = GridLayout.styledRow(16, decode(-22246, -26389));
		switch (role) {
		case PEERS:
			rowDiv.addElement((new Span(bundle
					.getString(decode(-22174, -30929))))
					.setClass(decode(-22243, -2491)));
			break;
		case SUBORDINATES:
			rowDiv.addElement((new Span(bundle
					.getString(decode(-22247, -13729))))
					.setClass(decode(-22243, -2491)));
			break;
		case ADDITIONAL_MANAGERS:
			rowDiv.addElement((new Span(bundle
					.getString(decode(-22188, -14888))))
					.setClass(decode(-22243, -2491)));
			break;
		default:
			throw new RuntimeException(decode(-22257, 16366));
		}

		// The completion input name is the same prefix plus role code used for the primary hidden
		// field, so the request names for all roles share one pattern that differs only by role
		// code.
		Rating rating = model.getRating(role);
		AttributeWidget percentField = HtmlUtil.textInput(decode(-22154, 1688)
				+ role.getCode(), decode(-22154, 1688)
				+ role.getCode(), String.valueOf(rating.getCompletion()),
				bundle.getString(decode(-22156, -21939))
						+ decode(-22181, -2263));
		
		percentField.getInput().setClass(decode(-22223, 12434));
		// The completion text field shows 4 characters and accepts up to 6.
		percentField.getInput().setDisabled(!editable).setSize(4).setMaxlength(6);

		rowDiv.addElement(percentField.getElement()).addElement(new BR());
		addDateFields(rowDiv, rating, bundle, userId, calendarFactory, timeZone);
		return rowDiv;
	}

	/**
	 * Build the Reviewee section of the reminder settings.
     */
    private Element buildRevieweeRow(ResourceBundle bundle, String userId,
            CalendarFactory calendarFactory, TimeZone timeZone) {
		Div revieweeRow = GridLayout.styledRow(16, decode(-22172, 15419));
		revieweeRow.addElement((new Span(bundle
				.getString(decode(-22212, -7776))))
				.setClass(decode(-22250, 32631)));
		
		// The reviewee gets a checkbox instead of a percentage: it is checked when the stored
		// completion is above 0, for example 0 gives unchecked and 50 gives checked.
		Rating rating = model.getRevieweeRating();
		AttributeWidget completionField = HtmlUtil.checkedInput(
				decode(-22154, 1688) + ParticipantRole.REVIEWEE.getCode(),
				decode(-22154, 1688) + ParticipantRole.REVIEWEE.getCode(), String.valueOf(""),
				(rating.getCompletion() > 0),
				bundle.getString(decode(-22221, 32480)));
		
		completionField.getInput().setDisabled(!editable);
		revieweeRow.addElement(completionField.getElement()).addElement(new BR());
        addDateFields(revieweeRow, model.getRevieweeRating(), bundle, userId, calendarFactory, timeZone);
		return revieweeRow;
	}


	/**
	 * Adds, for the rating's role, a radio for a specific date with an inline date selector, a
	 * radio with a day-count field for days after assignment, and a repeat-count field, then ends
	 * the row with a clearer.
	 */
	private void addDateFields(Div parentDiv, Rating rating, ResourceBundle bundle, String userId,
			CalendarFactory calendarFactory, TimeZone timeZone) {

		ParticipantRole role = rating.getRole();
		
		// The label for the first radio is built as a string and includes the rendered date
		// selector, so the selector appears inside the radio's label.
		String label = bundle.getString(decode(-22241, 20552)) + decode(-22181, -2263)
                + buildDateSelector(bundle, decode(-22168, -22905) + role.getCode(), userId, calendarFactory, rating.getSpecificDate(), timeZone);

		// Both radios share one group name per role, so picking one clears the other; the one
		// matching the rating's stored date type starts selected.
		com.lorlator.view.widget.ActionField radioButton = createDateInput(role, DistributionDateType.DATE_SPECIFIC, rating.getDateType(), label);
		radioButton.getInput().setDisabled(!editable);
		
		Div leftDiv= GridLayout.cell(DEFAULT_FIELD_WIDTH);
		leftDiv.addElement(radioButton.getElement());
		parentDiv.addElement(leftDiv);
		
		Div separatorDiv = GridLayout.column(1);
		Label connectorText = new Label();
		connectorText.setClass(decode(-22191, -22423));
		connectorText.addElement(bundle.getString(decode(-22193, -30515)));
		separatorDiv.addElement(connectorText);
		parentDiv.addElement(separatorDiv);
		
		// The label variable is reassigned inside the argument list; after this line it holds only
		// the days text, and the next radio builds its own label from the same key plus a suffix.
		AttributeWidget daysSpecificField = HtmlUtil.labeledInput(decode(-22248, 20481) + role.getCode(), 
		        String.valueOf(rating.getDaysFromAssignment()), label=bundle.getString(decode(-22251, -30758)));
		// Day count shows 3 characters and accepts up to 6; only the bare input is added below,
		// not the widget's own label.
		daysSpecificField.getInput().setDisabled(!editable).setSize(3).setMaxlength(6);
		daysSpecificField.getInput().setClass(decode(-22269, 11139));

		radioButton = createDateInput(role, DistributionDateType.DAYS_FROM_ASSIGNMENT, rating.getDateType(), label=bundle.getString(decode(-22251, -30758)) + decode(-22181, -2263));
		radioButton.getInput().setDisabled(!editable);

		Div dayDiv = GridLayout.cell(NARROW_FIELD_WIDTH);
		dayDiv.addElement(radioButton.getElement());
		// The days field sits in the same cell right after its radio, so the day count reads as
		// part of that option.
		dayDiv.addElement(daysSpecificField.getInput());
		parentDiv.addElement(dayDiv);

		AttributeWidget repeatCountField = HtmlUtil.textInput(
				decode(-22145, 2846) + role.getCode(),
				decode(-22145, 2846) + role.getCode(), String.valueOf(rating.getRepeatCount()),
				bundle.getString(decode(-22185, -10775)) + decode(-22181, -2263));
		// Repeat count field is 5 wide and accepts at most 5 characters.
		repeatCountField.getInput().setDisabled(!editable).setSize(5)
				.setMaxlength(5);
		
		Div repeatDiv = GridLayout.column(4);
		repeatDiv.addElement(repeatCountField.getElement());
        parentDiv.addElement(repeatDiv);

        parentDiv.addElement(GridLayout.clearer());
    }
    
    /**
     * Group name is a shared prefix plus the role code; the id appends the date type, so each
     * radio gets its own id while both share the group name. The value posted is the date type
     * code.
     */
    private com.lorlator.view.widget.ActionField createDateInput(ParticipantRole role, DistributionDateType test, DistributionDateType current, String label) {
        String text = decode(-22161, 13130) + role.getCode();
        // Enum constants are singletons, so == is enough to tell whether this radio matches the
        // stored type.
        boolean selected = current==test;
        return HtmlUtil.radioInput(text+test, text, 
                test.getCode(), selected, label);
                        
    }


	/**
	 * Every date selector on the page goes through here with the fixed value 20 and the page's
	 * editable flag, so a read-only page also gets read-only dates.
	 */
	private Element buildDateSelector(ResourceBundle bundle, String prefix, String userId, CalendarFactory calendarFactory, Timestamp timestamp, TimeZone timeZone) {
		return EKPDate.dateSelector(bundle, prefix, 20, timestamp, null, true, userId, calendarFactory, editable, timeZone);
	}
	
	/**
	 * Adds one row per ReminderType constant in declaration order, each preceded by a clearer.
	 */
	private Element buildReminderTypes(ViewContext pageContext) {
		FieldSet fieldset = new FieldSet();
		Div settingsDiv = null;

		fieldset.addElement(new Legend(pageContext.getBundle().getString(
				decode(-22262, 11738))));

		fieldset.addElement(pageContext.getBundle().getString(
				decode(-22184, -3679)));
		fieldset.addElement(new BR()).addElement(new BR());

		for (ReminderType reminderType : ReminderType.values()) {
			fieldset.addElement(GridLayout.clearer());
			settingsDiv = buildReminderRow(pageContext, reminderType);
			fieldset.addElement(settingsDiv);
		}
		return fieldset;
	}

	/**
	 * Each row shows the reminder type's template name in a read-only field, keeps its template id
	 * in a hidden field, and offers select and clear links; request names are built from a prefix
	 * plus the enum's name.
	 */
	private Div buildReminderRow(ViewContext pageContext,
			ReminderType reminderType) {
		Div reminderRow = GridLayout.styledRow(16, decode(-22170, 27111));
		boolean isDuringType = (reminderType == ReminderType.DURING_REMINDER);

		String assessmentType = decode(-22249, -11352) + reminderType.name();
		String assessmentId = model.getReminderTemplateName(reminderType);
		String templateType = decode(-22158, 17656) + reminderType.name();
		String templateId = model.getReminderTemplateId(reminderType);

		String description = pageContext.getResourceString(reminderType.getDescriptionKey());
        String documentation = pageContext.getResourceString(reminderType.getDocumentationKey());

        AttributeWidget reminderNameField = HtmlUtil.labeledInput(
                assessmentType, assessmentId, description);
		reminderNameField.getInput().setSize(40).setReadOnly(true);

        // Types other than DURING_REMINDER get just the name label; DURING_REMINDER also gets a
        // review policy select next to it.
        if (!isDuringType) {
            Div nameDiv = GridLayout.styledCell(DEFAULT_FIELD_WIDTH, decode(-22191, -22423));
            nameDiv.addElement(reminderNameField.getLabel() + "");
            reminderRow.addElement(nameDiv); 
        } else {
            Div nameDiv = GridLayout.cell(DEFAULT_FIELD_WIDTH);
            Div subLine = GridLayout.styledCell(11, decode(-22191, -22423));
            subLine.addElement(reminderNameField.getLabel() + "");
            nameDiv.addElement(subLine);

            Div dayDiv = GridLayout.cell(NARROW_FIELD_WIDTH);
            Select visibility = ReviewPolicy.createSelect(
                    decode(-22166, 4196), model.getPolicy().getCode(), pageContext.getLocale());
            // The policy select is locked when the page is not editable or when no template is set
            // yet for DURING_REMINDER.
            visibility.setDisabled(!editable
                    || Validate.isBlank(model
                            .getReminderTemplateId(ReminderType.DURING_REMINDER)));
            dayDiv.addElement(visibility);
            
            nameDiv.addElement(dayDiv);
            reminderRow.addElement(nameDiv);
        } 

        Div selectReminderRow = GridLayout.styledColumn(DEFAULT_FIELD_WIDTH,
                decode(-22270, 5345));
		// The read-only input is resized to 30 here, replacing the size of 40 set when the widget
		// was created.
		selectReminderRow.addElement(reminderNameField.getInput().setSize(30));

		reminderRow.addElement(HtmlUtil.hiddenInput(templateType, templateType, templateId)); 
		String link = null;
		// The DURING_REMINDER link is built with an extra target argument; other types use the
		// plain link form.
		if (isDuringType) {
			link = RoleAssignmentPage.buildLinkWithTarget(pageContext
					.getBaseUrl(), decode(-22183, -333),
					templateType, assessmentType, "", decode(-22264, 8571));
		}
		else {
			link = RoleAssignmentPage.buildLink(pageContext
					.getBaseUrl(), decode(-22183, -333),
					templateType, assessmentType, "");
		}

		// The select and clear links are enabled only when the user holds EMAIL_TEMPLATE_EDITOR
		// and the page is editable.
		boolean permitAccess = pageContext.getAccessControl().hasAccess(
				AccessRight.EMAIL_TEMPLATE_EDITOR) && editable;

		selectReminderRow.addElement(HtmlUtil.link(link,
				pageContext.getBundle().getString(decode(-22205, 3364)),
				permitAccess, decode(-22252, -32049)));
		// The clear link is given the hidden id field and the name field of this row, plus an
		// extra argument only for DURING_REMINDER.
		selectReminderRow.addElement(HtmlUtil.clearLink(templateType,
				assessmentType,	pageContext.getBundle().getString(
						decode(-22203, -600)), permitAccess, decode(-22183, -333),
						isDuringType ? decode(-22272, -21371) : null));
		reminderRow.addElement(selectReminderRow);

		Div descriptionDiv = GridLayout.styledCell(4, decode(-22191, -22423));

		// The description cell joins a resource label, a separator and the reminder type's
		// documentation text.
		String content = pageContext.getBundle().getString(decode(-22265, -30485)) + decode(-22181, -2263)
					+ documentation;

		descriptionDiv.addElement(content);
		reminderRow.addElement(descriptionDiv);

		return reminderRow;
	}
	

	/**
	 * Left column holds title, description and motivation inputs, created and last distribution
	 * date selectors, and a template link button when editable.
	 */
	private Element buildTemplateSection(ResourceBundle bundle, String userId, CalendarFactory calendarFactory, ViewContext pageContext) {
		FieldSet fieldset = new FieldSet();
		fieldset.addElement(new Legend(bundle.getString(decode(-22217, -26927))));

		Div fieldsetGrid = GridLayout.cell(16);
		fieldset.addElement(fieldsetGrid);

		Div fieldLeftCol = new Div();
		fieldLeftCol.setClass(decode(-22163, -23515));
		fieldsetGrid.addElement(fieldLeftCol);

		AttributeWidget titleField = HtmlUtil.textInput(decode(-22171, 18847), decode(-22171, 18847), model.getTitle(), bundle
				.getString(decode(-22207, -14416))).localize(bundle);
		fieldLeftCol.addElement(titleField.getLabel());
		titleField.getInput().setDisabled(!editable);
		fieldLeftCol.addElement(titleField.getInput().setSize(decode(-22263, -14598)));

		FormField descriptionField = HtmlUtil
				.textArea(decode(-22211, 8123), model.getDescription(), 5, 80, bundle.getString(decode(-22160, 32480)));
		TextArea textAreaField = descriptionField.getTextArea();
		textAreaField.setDisabled(!editable);
		// The description area gets an extra CSS class only when selectionParam is set; the
		// motivation area below always gets it.
		if (selectionParam != null) {
			textAreaField.setClass(decode(-22259, 4182));
		}
		fieldLeftCol.addElement(descriptionField.getLabel());
		fieldLeftCol.addElement(textAreaField);
		
		FormField motivationField = HtmlUtil
				.textArea(decode(-22258, 21655), model.getMotivation(), 5, 80, bundle.getString(decode(-22218, 28723)));
		textAreaField = motivationField.getTextArea();
		textAreaField.setClass(decode(-22259, 4182));
		textAreaField.setDisabled(!editable);
		fieldLeftCol.addElement(motivationField.getLabel());
		fieldLeftCol.addElement(motivationField.getTextArea());

		Label createdLabel = new Label();
		createdLabel.addElement(bundle.getString(decode(-22173, -28711)));
		fieldLeftCol.addElement(createdLabel);
		fieldLeftCol.addElement(buildDateSelector(bundle, decode(-22159, -22132), userId, calendarFactory, model.getCreatedDate(),
                pageContext.timeZone()));

		Label distributionLabel = new Label();
		distributionLabel.addElement(bundle.getString(decode(-22260, -25474)));
		fieldLeftCol.addElement(distributionLabel);
		fieldLeftCol.addElement(buildDateSelector(bundle, decode(-22192, 24283), userId, calendarFactory, model.getLastDistributionDate(),
		        pageContext.timeZone()));

		// Passes the template's id and title with ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE so the
		// button can point at this template.
		addTemplateLink(bundle, pageContext, fieldLeftCol, model.getId(), model.getTitle(),
				decode(-22197, 2151), ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE);

		return fieldset;
	}

	/**
	 * Add the template link
	 */
	private void addTemplateLink(ResourceBundle bundle,
			ViewContext pageContext, Div fieldsetGrid,
			String assessmentId, String templateName,  String templateType, 
			ObjectType objectType) {
		// The cast happens before the editable check, so the bundle must be a MessageBundle even
		// on a read-only page.
		MessageBundle messageBundle = (MessageBundle) bundle;
		if (!editable) {
			return;
		}
		Input actionButtonLink = HtmlUtil.button(
				decode(-22148, 10899), decode(-22148, 10899), pageContext.getBundle().getString(
                        decode(-22214, 15052)));
		// A null or blank id means the template is unsaved; the button then only gets a message
		// script instead of a link.
		if (assessmentId == null || assessmentId.trim().equals("")) {
			actionButtonLink.setOnClick(decode(-22190, 3224)
					+ messageBundle
							.getMessage(decode(-22209, -18744))
					+ decode(-22219, 22839));
		} else {

			// For a saved template, a PermissionLink with its id, name and type is stored in the
			// user session under the templateType key, and the onclick script is built around that
			// same key.
			PermissionLink permission = new PermissionLink(templateType);
			permission.setId(assessmentId);
			permission.setName(templateName);
			permission.setObjectType(objectType);

			pageContext.getUserSession().setAttribute(templateType, permission);
			actionButtonLink.setOnClick(decode(-22206, 18048) + pageContext.getBaseUrl() + decode(-22200, -28586)
					+ templateType + decode(-22179, -17293));
		}

		Label linkWrapper = new Label();
		fieldsetGrid.addElement(linkWrapper.addElement(actionButtonLink));
	}

	/**
	 * Build the options for reminder notifications.
	 */
    private Element buildNotifications(ViewContext pageContext) {

		// Builds the notification options: four checkboxes bound to the model's notification
		// flags, followed by the item list.
		MessageBundle resourceBundle = pageContext.getBundle();
		FieldSet fieldset = new FieldSet();

		fieldset.addElement(new Legend(pageContext.getBundle().getString(
				decode(-22204, 25032))));

		fieldset
				.addElement(
						pageContext.getBundle().getString(
								decode(-22165, -10264)))
				.addElement(
						HtmlUtil
								.spacer())
				.addElement(new BR());

		Div settingsDiv = GridLayout.cell(16);
		fieldset.addElement(settingsDiv);

        addCheckbox(resourceBundle, decode(-22189, -28969),
                model.isFirstNotificationFlag(),
                decode(-22271, 5868),
                settingsDiv);
        addCheckbox(
                resourceBundle,
                decode(-22195, -17797),
                model.isSecondNotificationFlag(),
                decode(-22149, -5025),
                settingsDiv);

        addCheckbox(resourceBundle, decode(-22152, 9139), model
                .isThirdNotificationFlag(), decode(-22244, -22623),
                settingsDiv);
        addCheckbox(resourceBundle, decode(-22255, -16802), model
                .isFourthNotificationFlag(), decode(-22202, -25855),
                settingsDiv);

        // The item list goes in the same cell as the checkboxes, below them.
        addItemList(pageContext, settingsDiv);
		fieldset.addElement(new BR());
		return fieldset;
	}

	/**
	 * Build the escalation section.
	 */
	private Element buildEscalationSection(ViewContext pageContext) {

		// Builds two lines of escalation checkboxes: five bound to the primary escalation flags,
		// then three bound to the secondary ones.
		MessageBundle bundle = pageContext.getBundle();
		FieldSet options = new FieldSet();

		options.addElement(new Legend(bundle.getString(decode(-22187, -28856))));
		Div escalateDiv = GridLayout.styledCell(16, decode(-22172, 15419));
		options.addElement(escalateDiv);

		escalateDiv
				.addElement((new Span(
						bundle.getString(decode(-22150, 29812))))
						.setClass(decode(-22250, 32631)));

		addCheckbox(bundle, decode(-22253, 26754), model.isFirstEscalationFlag(), decode(-22162, -4970), escalateDiv);
		addCheckbox(bundle, decode(-22261, -19946), model.isSecondEscalationFlag(), decode(-22153, -12285), escalateDiv);
		addCheckbox(bundle, decode(-22196, 27210), model.isThirdEscalationFlag(),  
				decode(-22199, 32648), escalateDiv);
		addCheckbox(bundle, decode(-22164, -11775), model.isFourthEscalationFlag(), 
				decode(-22242, 9022), escalateDiv);
		addCheckbox(bundle, decode(-22177, 13827), model.isFifthEscalationFlag(),
				decode(-22224, 12567), escalateDiv);

		// Second line
		options.addElement(GridLayout.clearer());
		// A new cell is created for the second line, replacing the reference so the following
		// checkboxes land there.
		escalateDiv = GridLayout.styledCell(16, decode(-22172, 15419));
		options.addElement(escalateDiv);

		escalateDiv
				.addElement((new Span(
						bundle.getString(decode(-22175, 5018))))
						.setClass(decode(-22250, 32631)));

		addCheckbox(bundle, decode(-22256, 32359), model.isFirstSecondaryEscalationFlag(), bundle.getString(decode(-22176, -9681)), escalateDiv);
		addCheckbox(bundle, decode(-22220, -15742), model.isSecondSecondaryEscalationFlag(), bundle.getString(decode(-22155, 12012)), escalateDiv);
		addCheckbox(bundle, decode(-22267, 22255), model.isThirdSecondaryEscalationFlag(), bundle.getString(decode(-22198, -11047)),
				escalateDiv);

		return options;
	}

	/**
	 * labelText is used as a resource key and resolved through the bundle; checkboxes are disabled
	 * on a read-only page, and each is followed by its label and a line break.
	 */
	private void addCheckbox(ResourceBundle resourceBundle, String name, boolean value, String labelText,
			Div escalateDiv) {
		CheckboxField checkboxField = HtmlUtil
				.checkbox(name, "", value, resourceBundle.getString(labelText));
		checkboxField.getInput().setDisabled(!editable);
		escalateDiv.addElement(checkboxField.getInput());
		escalateDiv.addElement(checkboxField.getLabel()).addElement(new BR());
	}

    /**
     * An editable page gets the selector's controls and a list with delete actions; otherwise only
     * a read-only list. The container id is fixed.
     */
    protected void addItemList(ViewContext pageContext,
            Div settingsDiv) {
		Div itemDiv = new Div();
        itemDiv.setID(decode(-22222, -1367));
		settingsDiv.addElement(itemDiv);

		if (editable) {
            itemDiv.addElement(itemList.renderControls());
            itemDiv.addElement(itemList.renderList(pageContext.getBundle(),
                    ListMode.WITH_DELETE,
                    pageContext.getTitleAndIdFormat()));
		} else {
            itemDiv.addElement(itemList.renderList(pageContext
                    .getBundle(),
                    ListMode.READ_ONLY,
                    pageContext.getTitleAndIdFormat()));
		} 
	}

	// Decodes and caches the string stored under the given id
	private static String decode(int id, int seed) {
		// Maps the id to a table index; for id -22151, 0xffffa979 ^ 0xffffa956 leaves 0x2F, which
		// is index 47.
		int index = (id ^ 0xffffa956) & 0xffff;
		// Each entry is unmasked once and cached; later calls with the same id return the interned
		// cached string.
		if (STRING_CACHE[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int offset;
			// The low byte of the first character picks an offset from a fixed 256-entry table;
			// values from 255 up fall to the default.
			switch (chars[0] & 0xff) {
			case 0: offset = 128; break;
			case 1: offset = 7; break;
			case 2: offset = 176; break;
			case 3: offset = 46; break;
			case 4: offset = 94; break;
			case 5: offset = 122; break;
			case 6: offset = 0; break;
			case 7: offset = 129; break;
			case 8: offset = 110; break;
			case 9: offset = 61; break;
			case 10: offset = 112; break;
			case 11: offset = 209; break;
			case 12: offset = 173; break;
			case 13: offset = 200; break;
			case 14: offset = 32; break;
			case 15: offset = 164; break;
			case 16: offset = 204; break;
			case 17: offset = 18; break;
			case 18: offset = 99; break;
			case 19: offset = 97; break;
			case 20: offset = 13; break;
			case 21: offset = 29; break;
			case 22: offset = 9; break;
			case 23: offset = 131; break;
			case 24: offset = 101; break;
			case 25: offset = 188; break;
			case 26: offset = 216; break;
			case 27: offset = 234; break;
			case 28: offset = 207; break;
			case 29: offset = 74; break;
			case 30: offset = 121; break;
			case 31: offset = 181; break;
			case 32: offset = 180; break;
			case 33: offset = 88; break;
			case 34: offset = 17; break;
			case 35: offset = 246; break;
			case 36: offset = 49; break;
			case 37: offset = 119; break;
			case 38: offset = 118; break;
			case 39: offset = 134; break;
			case 40: offset = 153; break;
			case 41: offset = 113; break;
			case 42: offset = 84; break;
			case 43: offset = 219; break;
			case 44: offset = 42; break;
			case 45: offset = 95; break;
			case 46: offset = 6; break;
			case 47: offset = 116; break;
			case 48: offset = 144; break;
			case 49: offset = 196; break;
			case 50: offset = 244; break;
			case 51: offset = 86; break;
			case 52: offset = 162; break;
			case 53: offset = 254; break;
			case 54: offset = 229; break;
			case 55: offset = 242; break;
			case 56: offset = 177; break;
			case 57: offset = 133; break;
			case 58: offset = 114; break;
			case 59: offset = 224; break;
			case 60: offset = 167; break;
			case 61: offset = 190; break;
			case 62: offset = 157; break;
			case 63: offset = 155; break;
			case 64: offset = 16; break;
			case 65: offset = 160; break;
			case 66: offset = 120; break;
			case 67: offset = 10; break;
			case 68: offset = 225; break;
			case 69: offset = 72; break;
			case 70: offset = 124; break;
			case 71: offset = 140; break;
			case 72: offset = 90; break;
			case 73: offset = 215; break;
			case 74: offset = 38; break;
			case 75: offset = 54; break;
			case 76: offset = 127; break;
			case 77: offset = 158; break;
			case 78: offset = 198; break;
			case 79: offset = 217; break;
			case 80: offset = 109; break;
			case 81: offset = 170; break;
			case 82: offset = 27; break;
			case 83: offset = 55; break;
			case 84: offset = 250; break;
			case 85: offset = 58; break;
			case 86: offset = 21; break;
			case 87: offset = 221; break;
			case 88: offset = 50; break;
			case 89: offset = 232; break;
			case 90: offset = 186; break;
			case 91: offset = 187; break;
			case 92: offset = 193; break;
			case 93: offset = 2; break;
			case 94: offset = 111; break;
			case 95: offset = 91; break;
			case 96: offset = 52; break;
			case 97: offset = 34; break;
			case 98: offset = 108; break;
			case 99: offset = 81; break;
			case 100: offset = 57; break;
			case 101: offset = 208; break;
			case 102: offset = 240; break;
			case 103: offset = 41; break;
			case 104: offset = 44; break;
			case 105: offset = 83; break;
			case 106: offset = 228; break;
			case 107: offset = 130; break;
			case 108: offset = 236; break;
			case 109: offset = 199; break;
			case 110: offset = 64; break;
			case 111: offset = 203; break;
			case 112: offset = 220; break;
			case 113: offset = 8; break;
			case 114: offset = 156; break;
			case 115: offset = 51; break;
			case 116: offset = 33; break;
			case 117: offset = 210; break;
			case 118: offset = 96; break;
			case 119: offset = 137; break;
			case 120: offset = 239; break;
			case 121: offset = 251; break;
			case 122: offset = 76; break;
			case 123: offset = 138; break;
			case 124: offset = 123; break;
			case 125: offset = 179; break;
			case 126: offset = 100; break;
			case 127: offset = 39; break;
			case 128: offset = 237; break;
			case 129: offset = 136; break;
			case 130: offset = 163; break;
			case 131: offset = 159; break;
			case 132: offset = 1; break;
			case 133: offset = 195; break;
			case 134: offset = 168; break;
			case 135: offset = 147; break;
			case 136: offset = 104; break;
			case 137: offset = 12; break;
			case 138: offset = 192; break;
			case 139: offset = 59; break;
			case 140: offset = 71; break;
			case 141: offset = 93; break;
			case 142: offset = 125; break;
			case 143: offset = 85; break;
			case 144: offset = 132; break;
			case 145: offset = 4; break;
			case 146: offset = 56; break;
			case 147: offset = 172; break;
			case 148: offset = 218; break;
			case 149: offset = 37; break;
			case 150: offset = 63; break;
			case 151: offset = 11; break;
			case 152: offset = 206; break;
			case 153: offset = 143; break;
			case 154: offset = 202; break;
			case 155: offset = 241; break;
			case 156: offset = 35; break;
			case 157: offset = 174; break;
			case 158: offset = 107; break;
			case 159: offset = 178; break;
			case 160: offset = 5; break;
			case 161: offset = 126; break;
			case 162: offset = 67; break;
			case 163: offset = 19; break;
			case 164: offset = 40; break;
			case 165: offset = 150; break;
			case 166: offset = 47; break;
			case 167: offset = 169; break;
			case 168: offset = 117; break;
			case 169: offset = 255; break;
			case 170: offset = 212; break;
			case 171: offset = 73; break;
			case 172: offset = 36; break;
			case 173: offset = 24; break;
			case 174: offset = 197; break;
			case 175: offset = 60; break;
			case 176: offset = 142; break;
			case 177: offset = 238; break;
			case 178: offset = 252; break;
			case 179: offset = 31; break;
			case 180: offset = 146; break;
			case 181: offset = 69; break;
			case 182: offset = 161; break;
			case 183: offset = 166; break;
			case 184: offset = 182; break;
			case 185: offset = 148; break;
			case 186: offset = 247; break;
			case 187: offset = 184; break;
			case 188: offset = 183; break;
			case 189: offset = 243; break;
			case 190: offset = 79; break;
			case 191: offset = 227; break;
			case 192: offset = 211; break;
			case 193: offset = 78; break;
			case 194: offset = 23; break;
			case 195: offset = 25; break;
			case 196: offset = 98; break;
			case 197: offset = 223; break;
			case 198: offset = 66; break;
			case 199: offset = 45; break;
			case 200: offset = 149; break;
			case 201: offset = 43; break;
			case 202: offset = 253; break;
			case 203: offset = 62; break;
			case 204: offset = 185; break;
			case 205: offset = 249; break;
			case 206: offset = 14; break;
			case 207: offset = 191; break;
			case 208: offset = 145; break;
			case 209: offset = 87; break;
			case 210: offset = 89; break;
			case 211: offset = 68; break;
			case 212: offset = 115; break;
			case 213: offset = 152; break;
			case 214: offset = 194; break;
			case 215: offset = 245; break;
			case 216: offset = 141; break;
			case 217: offset = 222; break;
			case 218: offset = 106; break;
			case 219: offset = 201; break;
			case 220: offset = 48; break;
			case 221: offset = 151; break;
			case 222: offset = 75; break;
			case 223: offset = 213; break;
			case 224: offset = 214; break;
			case 225: offset = 3; break;
			case 226: offset = 205; break;
			case 227: offset = 15; break;
			case 228: offset = 53; break;
			case 229: offset = 105; break;
			case 230: offset = 165; break;
			case 231: offset = 171; break;
			case 232: offset = 70; break;
			case 233: offset = 175; break;
			case 234: offset = 231; break;
			case 235: offset = 154; break;
			case 236: offset = 77; break;
			case 237: offset = 189; break;
			case 238: offset = 103; break;
			case 239: offset = 139; break;
			case 240: offset = 248; break;
			case 241: offset = 92; break;
			case 242: offset = 80; break;
			case 243: offset = 82; break;
			case 244: offset = 235; break;
			case 245: offset = 65; break;
			case 246: offset = 30; break;
			case 247: offset = 102; break;
			case 248: offset = 135; break;
			case 249: offset = 233; break;
			case 250: offset = 22; break;
			case 251: offset = 226; break;
			case 252: offset = 28; break;
			case 253: offset = 230; break;
			case 254: offset = 26; break;
			default: offset = 20; break;
			}
			// Two 8-bit keys come from the seed: its low byte for even positions and its second
			// byte for odd positions, each minus the offset and wrapped into 0..255. For seed
			// -20832 the bytes are 160 and 174, so offset 200 gives 216 and 230.
			int evenKey = (seed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions are unmasked with separate keys; after each character its key
			// is rotated right by 3 bits within 8 bits and XORed with the character just unmasked,
			// so each result depends on all earlier characters at that parity.
			for (int index2 = 0; index2 < chars.length; index2++) {
				if (index2 % 2 == 0) {
					chars[index2] = (char) (chars[index2] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index2]) & 0xff;
				} else {
					chars[index2] = (char) (chars[index2] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index2]) & 0xff;
				}
			}
			// The result is interned before caching, so equal strings from different ids share one
			// instance.
			STRING_CACHE[index] = new String(chars).intern();
		}
		return STRING_CACHE[index];
	}

}
