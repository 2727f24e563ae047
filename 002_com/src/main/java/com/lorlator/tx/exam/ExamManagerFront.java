/*
 * Builds the assessment-manager front page and the HTML fragments around it. execute either
 * redirects, depending on which of two exam permissions the user holds, or renders a standard
 * page. buildExamForm builds three cascading selects, each filled using the previous choice as its
 * parent and stored back into the user's SelectionState. When the chosen group allows it, it adds
 * a status select, remarks, a settings panel, start/end date pickers, assignment links and a
 * generate button. buildStatusHtml turns a status request parameter into a result message. Most
 * literal text comes from text(int, int), which decodes entries of a static table on first use and
 * caches them.
 */
package com.lorlator.tx.exam;

import com.google.common.base.Strings;
import com.google.common.html.HtmlEscapers;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.advert.QuestionPermissionHelper;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.assessment.ExamEligibility;
import com.lorlator.appl.assessment.ExamType;
import com.lorlator.appl.assessment.TokenProvider;
import com.lorlator.appl.ar.assessment.Option2;
import com.lorlator.appl.feature.Permission;
import com.lorlator.appl.permission.PermissionMaps;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.security.AccessLevel;
import com.lorlator.appl.security.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.SelectionState;
import com.lorlator.dao.appl.exam.question.ExpiredQuestionDao;
import com.lorlator.jdbc.query.IntBinder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.jdbc.query.StringBinder;
import com.lorlator.objects.ObjectType;
import com.lorlator.sequencing.SequencingControl;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.util.page.PageFactory;
import com.lorlator.view.component.form.FormBuilder;
import com.lorlator.view.widget.CheckBox;
import com.lorlator.view.widget.HeaderCell;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Front page with assessment managers
 */
public final class ExamManagerFront implements Transaction {
	
	/**
	 * Filled once by the static initializer with 102 masked entries; text() picks one by an index
	 * derived from its id argument.
	 */
	private static final String[] ENCODED;
	/**
	 * Cache parallel to ENCODED; each slot stays null until text() first resolves that index.
	 */
	private static final String[] DECODED;
	
	// Builds the masked string table that text(int, int) reads from
	static {
		// Same length as DECODED, because text() uses one index for both arrays.
		String[] strings = new String[102];
		int count = 0;
		String data = "";
		// Only the first chunk has the fixed length 8; each later chunk's length is read from the
		// character that follows the previous chunk.
		int chunkLength = 8;
		int key = 82;
		// Starts at -1 because the substring call pre-increments it, so the first chunk begins at
		// offset 0 and each later chunk begins just after its length character.
		int position = -1;
		boolean lastBlock = false;
		while (true) {
			char[] chars = data.substring(++position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats with period 7 over the chunk's character index, so index 7 uses
				// the same mask as index 0; each character is XORed with key ^ mask.
				switch (index % 7) {
					case 0: mask = 83; break;
					case 1: mask = 73; break;
					case 2: mask = 71; break;
					case 3: mask = 58; break;
					case 4: mask = 17; break;
					case 5: mask = 38; break;
					default: mask = 248; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal entries share a single String instance.
			strings[count++] = new String(chars).intern();
			// After the chunk, position points at the next length character if data remains;
			// otherwise the current block is finished.
			if ((position += chunkLength) < data.length()) {
				chunkLength = data.charAt(position);
				continue;
			}
			// The loop runs two blocks; the flag is set at the end of the first, so the second
			// block's end stops the loop.
			if (lastBlock)
				break;
			// Reset for the second block, which starts with chunk length 2 and key 51, while count
			// keeps appending after the first block's entries.
			data = "";
			chunkLength = 2;
			key = 51;
			position = -1;
			lastBlock = true;
		}
		ENCODED = strings;
		// Left empty here; text() fills it lazily.
		DECODED = new String[102];
	}
	
	/**
	 * Permission order matters: EXAM_CRITERIA_EDITOR is checked first, so a user with both
	 * permissions gets that redirect, and the page is rendered only when neither permission is
	 * present.
	 */
	@Override
	public final void execute(TransactionContext context) {
		boolean advancedMode = context.getContextManager().getUiSettings().isAdvanced();
		
		if (context.getAccessControl().hasPermission(Permission.EXAM_CRITERIA_EDITOR))
			context.setRedirectQueryString(text(-9921, 32304));
		else if (context.getAccessControl().hasPermission(Permission.EXAM_GENERATOR))
			context.setRedirectQueryString(text(-9914, -22774));
		else {
			PageFactory.render(context,
				PageFactory.create(context.getBundle(), context.getUserSession().getUser(), 7, context.getBaseUrl(), advancedMode), null);
		}
	}
	
	/**
	 * Reads the license feature flag on every call; the same flag picks the default group in
	 * buildExamForm and is passed to each fillSelect.
	 */
	private static boolean isRestricted(TransactionContext context) {
		return context.getContextManager().getLicense().getFeatures().isRestricted();
	}
	
	/**
	 * The lower part of the form is built only when the group is not one of three reserved values,
	 * the user has super access or the group select offers more than one option, and
	 * ExamEligibility accepts the state.
	 */
	public static final Element buildExamForm(TransactionContext context) {
		AccessRights accessControl = context.getAccessControl();
		CalendarFactory calendars = context.calendarFactory();
		ResourceBundle bundle = context.getBundle();
		
		ContextManager cm = context.getContextManager();
		boolean superAccess = cm.getSettings().examSuperAccess.isEnabled();
		// Permission maps for TEST_POOL objects; they are passed to every fillSelect call below,
		// which uses them to build the options.
		PermissionMaps maps = context.getUserSession().getPermissions()
				.resolve(context.getPermittedObjectPool(), context.getConnection(), ObjectType.TEST_POOL, true);
		// Only when this flag is set does the assignment-links row get added.
		boolean forward = context.getYnParameter(text(-9901, -11076));
		// Read under the same parameter name that the status select submits, so a submitted choice
		// becomes the select's default and is also the value bound in buildAssignmentLinks.
		String validURL = context.getStringParameter(text(-9907, 189), "");
		
		// The domain is optional; orNull passes null to the repository when it is absent.
		SelectionState state = context.getContextManager().getRepository().loadSelectionState(context.getConnection(), (String) context.getUserSession().getDomain().orNull());
		boolean advancedMode = cm.getUiSettings().isAdvanced();

		FormBuilder builder = FormBuilder.create(text(-9881, 9303), context.getBaseUrl(), bundle);
			
		// Under a restricted license the default is -997, one of the values excluded at the
		// eligibility check below, so the lower form stays hidden unless the request names another
		// group.
		int defaultCertGroup = isRestricted(context) ? -997 : state.getSelection(1); 
		// A request parameter overrides the stored or restricted default.
		int certGroup = context.getIntParameter(text(-9905, -3669), defaultCertGroup);
		
		boolean isSingleOption = false;
		
		// Without super access the group select is shown; with super access no group select is
		// built and certGroup keeps the request or default value.
		if (!superAccess) {
			Select select = new Select().setName(text(-9905, -3669));
			select.setOnChange(text(-9869, -31400));
			
			String defaultOpt = advancedMode ? bundle.getString(text(-9911, 6836)) : "";
			// fillSelect returns the effective selection, which is stored back into slot 1 so the
			// next request starts from it.
			certGroup = state.fillSelect(context.getConnection(), maps, select, certGroup, -1, false, defaultOpt, 
					bundle.getString(text(-9948, 6695)), isRestricted(context));
			state.setSelection(1, certGroup);

			builder.add(new Label().setTagText(bundle.getString(text(-9897, -30580))));
			builder.nextRow();
			builder.add(select);
			// Checked after filling, because the option count is only known once fillSelect has
			// populated the select.
			isSingleOption = isSingleOption(select);
		}
		
		// Slot 2 holds the test choice; its options are filled with certGroup as the parent, so
		// changing the group changes this list.
		int curTestId = state.getSelection(2);
		int testId = context.getIntParameter(text(-9886, 20221), curTestId);
		Select select = new Select().setName(text(-9886, 20221));
		select.setOnChange(text(-9908, 4877));
		String defaultOpt = advancedMode ? bundle.getString(text(-9911, 6836)) : "";
		// The returned value replaces the requested test id and is used as the parent of the
		// skills select.
		testId = state.fillSelect(context.getConnection(), maps, select, testId, certGroup, true, defaultOpt, null, isRestricted(context));
		state.setSelection(2, testId);
		// With super access the label goes before the test select, because there is no group
		// select to carry it.
		if (superAccess) {
			builder.add(new Label().setTagText(bundle.getString(text(-9897, -30580))));
			builder.nextRow();
		} 
		builder.add(select);

		// Slot 3 holds the skills choice, filled with the effective testId as its parent.
		int skillsId = context.getIntParameter(text(-9900, -27279), state.getSelection(3));
		select = new Select().setName(text(-9900, -27279));
		select.setOnChange(text(-9885, 4265));
		defaultOpt = advancedMode ? bundle.getString(text(-9978, 21881)) : "";
		skillsId = state.fillSelect(context.getConnection(), maps, select, skillsId, testId, true, defaultOpt, null, isRestricted(context));
		state.setSelection(3, skillsId);
		builder.add(select);

		builder.nextRow();
		// Closes the builder's layout; its markup is taken later by builder.generate() when the
		// outer Div is assembled.
		builder.finish(false);

		
		// Shared by the main Form and both date selectors, which need the form name to address
		// their fields.
		String formName = text(-9938, 20037);
		Table mainTable = new Table();

		// Status and remarks
		
		TR statusRow = new TR();
		TR generatorRow = new TR();
			
		// The three literal values are never treated as selectable groups; for any other group a
		// single-option select still hides the section unless super access is enabled.
		if ((certGroup != -998) &&
			 (certGroup != -997) &&
			 (certGroup != -999) &&
			  (superAccess || !isSingleOption)) {
				
			if (ExamEligibility.isEligible(context, state)) {
				
				TD statusCell = new TD().setColSpan(2).
										 addElement(bundle.getString(text(-9913, 7929))).addElement(new BR());
									
				
				Select statusSelect = new Select().setName(text(-9907, 189));
				
				// Treated as an administrator when the SKILLS access level ranks above NO_ACCESS.
				// When this is false, buildStatusSelect adds an extra clause with the SKILLS_EXAM
				// type id.
				boolean isUserAdmin = accessControl.getLevel(Permission.SKILLS.getId()) > AccessLevel.NO_ACCESS.ordinal();

				// Passes group, test and skills in that order; buildStatusSelect binds the most
				// specific of them that is not -999.
				buildStatusSelect(cm.getPermittedObjectPool((String) context.assignmentId().get(), context.getConnection()), statusSelect, 
					  validURL, certGroup, testId, skillsId, bundle.getString(text(-9898, -25107)), isUserAdmin);
				statusCell.addElement(statusSelect);
				statusRow.addElement(statusCell);
				mainTable.addElement(statusRow);
			
				// Escaped before it is placed in the value attribute, so quotes in the submitted
				// text cannot end the attribute.
				String remarks = context.getStringParameter(text(-9866, 972), "");
				if (context.getContextManager().getLicense().getFeatures().isRemarksEnabled()) {
					TR remarkRow = new TR();
					remarkRow.addElement(new TD().addElement(bundle.getString(text(-9904, -6451))).
						                           addElement(new BR()).
						                           addElement(new Input().setType(text(-9880, 21165)).
						                           		setName(text(-9866, 972)).
						                           		setValue(HtmlEscapers.htmlEscaper().escape(remarks))));
					mainTable.addElement(remarkRow);
				}
				
				mainTable.addElement(new TR( new TD( new BR() ) ));
				
				// The online-exam setting chooses the value shown in the settings panel's text
				// box.
				mainTable.addElement(new TR(new TD(buildSettingsPanel(bundle, advancedMode,
						cm.getSettings().onlineExam.isEnabled()))));
			
				// Map the start/end dates and insert into table
				
				mainTable.addElement(new TR( new TD( new BR() ) ));
				
			    StringBuilder result = new StringBuilder();
			    
				// A blank parameter gives a null start date. Any other value must use the JDBC
				// timestamp escape format, or Timestamp.valueOf throws IllegalArgumentException.
				String altDate = context.getStringParameter(text(-9936, 5192));
				Timestamp start = Validate.isBlank(altDate) ?
						null : Timestamp.valueOf(altDate);
				altDate = context.getStringParameter(text(-9902, -23732));
				Timestamp end = Validate.isBlank(altDate) ?
						null :  Timestamp.valueOf(altDate);
					
				result.append(text(-9920, -12272));
				// The end selector below names this same start field as its link, so the two
				// selectors are tied together through that field name.
				result.append(FormFields.dateSelector(bundle, cm.getLocaleSettings().getDateFormat(),
						start, formName, text(-9951, -8997),
						calendars, 9, context.timeZone()));
				result.append(new Span(bundle.getString(text(-9876, -26899))).setClass(text(-9864, -15441)));
				result.append(FormFields.linkedDateSelector(bundle, cm.getLocaleSettings().getDateFormat(), end,
											formName, text(-9925, -28545), calendars,
											18, text(-9951, -8997),
												context.timeZone()));
				result.append(text(-9939, -14824));
				generatorRow.addElement(new TD().addElement(bundle.getString(text(-9868, -29423))).
							addElement(new BR()).
							addElement(result.toString()).
							setNoWrap(true).setColSpan(""));
				mainTable.addElement(generatorRow);

				// Assignments table section -------------------
				
				if (forward) {
					TR linkTr = new TR();
					TD linkTd = new TD().setColSpan(99);
					linkTd.addElement(ExamManagerFront.buildAssignmentLinks(context, validURL));
					linkTr.addElement(linkTd);
					mainTable.addElement(linkTr);
				}
				
				TR extraButtonRow = new TR();
		
				// The generate button appears only with RO_ALLOW_EXAM_GENERATION, but its row is
				// added to the table either way, empty if the permission is missing.
				boolean isGenPossible = accessControl.hasPermission(Permission.RO_ALLOW_EXAM_GENERATION);
				
				if (isGenPossible) {
					Input generateButton = FormFields.button(text(-9858, -4360), bundle.getString(text(-9935, -5909)));
					generateButton.setOnClick(text(-9949, -8695));
					extraButtonRow.addElement(new TD().setAlign(text(-9926, -30674)).addElement(new BR()).addElement(generateButton));
					
				}
							
				mainTable.addElement(extraButtonRow);
			} else {
				// Shown instead of the whole lower section when ExamEligibility rejects the
				// current state.
				TD noteCell = new TD().setColSpan(2).addElement(new BR());
				TR noteRow = new TR();
				noteCell.addElement(text(-9940, 7795) + context.getBundle().getString(text(-9894, -22719)) + text(-9932, -26672));
				noteRow.addElement(noteCell);
				mainTable.addElement(noteRow); 
			}
		}
		
		Div div = new Div();
		div.addElement(builder.generate());
		// The hidden fields use the same names as the three selects but carry empty values; they
		// sit in the main form, while the selects belong to the builder's separate markup.
		div.addElement(new Form().setName(formName).setMethod(text(-9863, 26924)).setAction(context.getBaseUrl()).
				addElement(FormFields.hidden(text(-9899, 1919), text(-9916, -28220))).
				addElement(FormFields.hidden(text(-9905, -3669), "")).
				addElement(FormFields.hidden(text(-9886, 20221), "")).
				addElement(FormFields.hidden(text(-9900, -27279), "")).
				addElement(mainTable));

		
		return div;

	}
	

	public static CheckBox buildOptionBox(String name, String valueJs) {
		// At its only caller in this file, the name argument is the rendered markup of a text box,
		// not plain text.
		CheckBox checkBox = FormFields.checkBox(text(-9887, 16742), text(-9934, -19086), text(-9888, -19700), true, name);
		checkBox.getContainer().setStyle(text(-9945, -26630));
		checkBox.getInput().setOnChange(valueJs);
		return checkBox;
	}
	
	public static CheckBox buildSelectField(ResourceBundle bundle, String valueJs) {
		// Same construction as buildOptionBox except for the boolean argument and a label taken
		// from the bundle.
		CheckBox chechBox = FormFields.checkBox(text(-9877, 17246), text(-9934, -19086), text(-9862, -4666),
				false, bundle.getString(text(-9928, 26714)));
		chechBox.getInput().setOnChange(valueJs);
		return chechBox;
	}
	
	public static Div buildSettingsPanel(ResourceBundle bundle, boolean advancedMode,
			boolean isOnlineExamAvailable) {
		
		// The panel stacks a heading, an option checkbox wrapping a text box, and a select-field
		// checkbox.
		Div div = new Div();
		
		div.addElement(bundle.getString(text(-9919, -29717))).addElement(new BR());

		// Format code 6 is applied to one of two literals, chosen by whether online exams are
		// enabled.
		String value = SequencingControl.format(6,
				isOnlineExamAvailable ? text(-9860, 8780) : text(-9947, -17336));
		// Only the bundle key changes with advancedMode; the suffix after it is the same in both
		// modes.
		String name = (advancedMode) ?
				bundle.getString(text(-9977, 29886)) + text(-9983, -31709) :
					bundle.getString(text(-9892, 29061)) + text(-9983, -31709);
				
		CheckBox optionBox = FormFields.textBox(text(-9912, -24635), text(-9912, -24635), value, name);
		optionBox.getContainer().setStyle(text(-9945, -26630));
		// Limits the text box to 20 characters; its markup is then rendered to a string and
		// embedded in the option checkbox.
		optionBox.getInput().setMaxlength(20);
				
		div.addElement(buildOptionBox(optionBox.getElement().toString(), text(-9952, -6895)).getElement()).addElement(new BR());
	
		CheckBox listBox = buildSelectField(bundle, text(-9937, 6489));
		div.addElement(listBox.getElement());
		
		return div;
	}
	
	/**
	 * True when the select holds a single option only
	 */
	
	private static final boolean isSingleOption(Select select) {
		// Precondition: the select has at least one option, because Enumeration.nextElement throws
		// NoSuchElementException on an empty one. Example: with exactly one option, the first is
		// skipped, nothing remains, and the result is true.
		Enumeration options = select.elements();
		options.nextElement();
		return !options.hasMoreElements();
	}
			
	
	/**
	 * Builds the status message for the status passed in the request
	 */
	
	public static final String buildStatusHtml(TransactionContext context) {
		// Returns an empty string when the status parameter is missing or unknown, since nothing
		// is appended in that case.
		StringBuilder message = new StringBuilder();
		ExamStatus status = resolveStatus(context);
		String examCriteria = context.getStringParameter(text(-9857, 8877));
		String altDate = context.getStringParameter(text(-9902, -23732));
		Timestamp endDate = Validate.isBlank(altDate) ?
				null :  Timestamp.valueOf(altDate);
		
		MessageBundle bundle = context.getBundle();
		
		if (status != null) {
			
			// Only SUCCESS gets the first prefix; every other status, including failures, gets the
			// second.
			if (status.equals(ExamStatus.SUCCESS))
				message.append(text(-9941, -18017));
			else
				message.append(text(-9873, -9555));
			message.append(bundle.getString(status.getKey()));
			
			// Expired questions are listed in a table found from the criteria id and the end date
			// parsed above; the same Connection is reused for each row's path lookup.
			if (status.equals(ExamStatus.EXPIRED_QUESTIONS)) {
				Connection con = context.getConnection();
				List<Option2> expItems = ExpiredQuestionDao.find(con, examCriteria, endDate);
				
				Table table = new Table();
				table.setBorder(0);
				table.setCellPadding(3);
				table.setWidth(text(-9909, -22080));
				
				TR expRow = new TR();
				expRow.addElement(new HeaderCell(bundle.getString(text(-9922, -19982))));
				expRow.addElement(new HeaderCell(bundle.getString(text(-9906, -12938))));
				expRow.addElement(new HeaderCell(bundle.getString(text(-9931, -9620))));
				table.addElement(expRow);
				
				// Each row shows the item id, the path built from the item's pathId, and the
				// expiry date formatted in the request's locale.
				for (Option2 item : expItems) {
					TR itemRow = new TR();
					itemRow.addElement(new TD().addElement(item.itemId));
					itemRow.addElement(new TD().addElement(QuestionPermissionHelper.buildPath(context.getContextManager().getRepository(), con, item.pathId)));
					itemRow.addElement(new TD().addElement(EKPDate.showDate(item.expiryDate, true, false, context.getLocale(), context.calendarFactory(), true)));
					table.addElement(itemRow);
				}
				message.append(table);
				
			} else if (!status.equals(ExamStatus.TOO_FEW_QUESTIONS) && examCriteria != null) {
			
				ExamDefinition criteria = ExamDefinition.load(context.getConnection(), examCriteria);
							
				message.append(text(-9923, 17611));

				// The header row differs by UI mode: simple mode has one literal header and three
				// bundle headers, while advanced mode has four bundle headers.
				if (!context.getContextManager().getUiSettings().isAdvanced()) {
					message.append(text(-9884, -30128)).
							append(new HeaderCell(text(-9910, 18442)).setVAlign(text(-9878, 19413)));
					message.append(new HeaderCell(bundle.getString(text(-9874, -6831))).setVAlign(text(-9878, 19413)));
					message.append(new HeaderCell(bundle.getString(text(-9917, 23204))).setVAlign(text(-9878, 19413)));
					message.append(new HeaderCell(bundle.getString(text(-9870, -5321))).setVAlign(text(-9878, 19413)));
					message.append(text(-9865, -23544));
				} else {
					message.append(text(-9884, -30128));
					message.append(new HeaderCell(bundle.getString(text(-9893, -3603))).setVAlign(text(-9878, 19413)));
					message.append(new HeaderCell(bundle.getString(text(-9875, -21523))).setVAlign(text(-9878, 19413)));
					message.append(new HeaderCell(bundle.getString(text(-9915, -22620))).setVAlign(text(-9878, 19413)));
					message.append(new HeaderCell(bundle.getString(text(-9943, -19750))).setVAlign(text(-9878, 19413)));
					message.append(text(-9865, -23544));
				}
				
				message.append(text(-9924, 17558)).
				append(text(-9930, -13639)).append(text(-9872, 2810)).
				append(text(-9930, -13639)).append(text(-9867, 4300)).
				append(context.getAccessControl().hasPermission(Permission.EXAM_CRITERIA_EDITOR) ? TokenProvider.buildLink(examCriteria, context.getBaseUrl(), examCriteria) : HtmlEscapers.htmlEscaper().escape(examCriteria)).
				append(text(-9929, 8859)).append(text(-9930, -13639)).append(text(-9984, -25941)).
				append(HtmlEscapers.htmlEscaper().escape(Strings.nullToEmpty(criteria.title))).
				append(text(-9929, 8859)).append(text(-9930, -13639)).append(text(-9889, 3633)).
				append(EKPDate.showDate(criteria.getStartDate(), true, false,
						context.getLocale(), context.calendarFactory(), true)).
				append(text(-9929, 8859)).append(text(-9930, -13639)).append(text(-9889, 3633)).
				append(EKPDate.showDate(criteria.getEndDate(), true, false,
						context.getLocale(), context.calendarFactory(), true)).
				append(text(-9942, -7226)).
				append(text(-9883, 17931)).
				append(text(-9980, -17201));
				
				// The criteria id is encoded with the form-parameter escaper, which writes a space
				// as '+', before it is joined into the button's target URL.
				Input viewButton = HtmlHelper.button(text(-9927, 28135) + context.getBaseUrl() + text(-9946, 29789) +
						UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(examCriteria)) +
						text(-9891, 6240), LocaleMessages.get(text(-9979, -14687), context.getLocale()));
				message.append(HtmlHelper.render(new Form(viewButton)));
			}
		}
		
		return message.toString();
	}
	
	/**
	 * Maps the parameter to an ExamStatus constant by its exact, case-sensitive name. Both a
	 * missing parameter and a name with no matching constant give null, so a lowercase variant of
	 * a constant name yields null.
	 */
	private static ExamStatus resolveStatus(TransactionContext context) {
		String statusKey = context.getStringParameter(text(-9871, -6932));
		
		if (statusKey == null)
			return null;
		
		try {
			return ExamStatus.valueOf(statusKey);
		} catch(IllegalArgumentException e) {
			return null;
		}
	}
	
	public static final void buildStatusSelect(PermittedObjectPool availableCriteria, Select statusSelect, 
			String defaultValue, int role, int domain, int skills, String firstRecord, boolean isUserAdmin) {
		// Narrows the bound id to the most specific choice that is not -999. Example: role 5,
		// domain 12, skills -999 binds 12; with skills 30 it binds 30; with domain -999 it binds 5
		// whatever skills holds.
		if (domain != -999) {
			role = domain;
			if (skills != -999)
				role = skills;
		}
	
		StringBuilder assignmentQuery = new StringBuilder(100);
		
		assignmentQuery.append(text(-9933, -14192));
		// The trailing spaces keep each appended fragment separate from the next one.
		if (!isUserAdmin)
			assignmentQuery.append(text(-9903, -19342) + ExamType.SKILLS_EXAM.id + " ");
		assignmentQuery.append(text(-9859, 24204) + ExamType.SUPERVISOR_ASSESSMENT.id + " ");
		assignmentQuery.append(text(-9890, 6084));

		// The empty-valued first option is pre-selected, so it stays the choice unless
		// OptionCallback marks another.
		statusSelect.addElement(new Option().setValue("").addElement(firstRecord).setSelected(true));
		
		// The permitted TEST ids and the default value go to OptionCallback, which handles the
		// rows the query returns.
		Set objectIDs = availableCriteria.getObjectIds(ObjectType.TEST);
		
		QueryExecutor.execute(text(-9882, -30030), availableCriteria.getConnection(),
				assignmentQuery.toString(), 
				new OptionCallback(objectIDs, defaultValue, statusSelect),
				new IntBinder(role));
	}
	
	public static final String buildAssignmentLinks(TransactionContext context, String defaultURL) {
		final String query = text(-9950, 22479);
		final StringBuilder statusText = new StringBuilder(500);
		final StringBuilder statusList = new StringBuilder(500);
		
		// StatusCallback writes into statusList, so the list's length after the query decides
		// which branch below runs.
		QueryExecutor.execute(text(-9879, 1361), context.getConnection(), query, 
				new StatusCallback(context, statusList), new StringBinder(defaultURL));

		statusText.append(text(-9896, 31818));

		// A non-empty list is wrapped with a heading from the bundle; with no rows, only a bundle
		// message follows the opening text.
		if (statusList.length() > 0)
			statusText.append(text(-9918, -7926)).append(context.getBundle().getString(text(-9861, -6419))).append(text(-9895, -10118)).
				append(statusList).append(text(-9883, 17931));
		else
			statusText.append(context.getBundle().getString(text(-9944, 7894)));
		return statusText.toString();
	}
	
	// Resolves and caches an entry of the string table
	private static String text(int id, int key) {
		// Only the low 16 bits of id ^ 0xffffd965 form the index, so an id of -9883 (0xffffd965)
		// selects slot 0 and -9884 selects slot 1. The cache is keyed by index alone, so a later
		// call with the same id returns the stored string whatever key it passes.
		int index = (id ^ 0xffffd965) & 0xffff;
		if (DECODED[index] == null) {
			char[] chars = ENCODED[index].toCharArray();
			int seed;
			// The low byte of the entry's first character selects the seed from a fixed 256-entry
			// table; the first character is then decoded along with the rest.
			switch (chars[0] & 0xff) {
				case 0: seed = 56; break;
				case 1: seed = 23; break;
				case 2: seed = 220; break;
				case 3: seed = 136; break;
				case 4: seed = 193; break;
				case 5: seed = 230; break;
				case 6: seed = 24; break;
				case 7: seed = 122; break;
				case 8: seed = 167; break;
				case 9: seed = 236; break;
				case 10: seed = 227; break;
				case 11: seed = 100; break;
				case 12: seed = 103; break;
				case 13: seed = 198; break;
				case 14: seed = 109; break;
				case 15: seed = 88; break;
				case 16: seed = 97; break;
				case 17: seed = 153; break;
				case 18: seed = 121; break;
				case 19: seed = 160; break;
				case 20: seed = 76; break;
				case 21: seed = 247; break;
				case 22: seed = 65; break;
				case 23: seed = 196; break;
				case 24: seed = 82; break;
				case 25: seed = 84; break;
				case 26: seed = 206; break;
				case 27: seed = 229; break;
				case 28: seed = 111; break;
				case 29: seed = 35; break;
				case 30: seed = 42; break;
				case 31: seed = 92; break;
				case 32: seed = 95; break;
				case 33: seed = 178; break;
				case 34: seed = 116; break;
				case 35: seed = 223; break;
				case 36: seed = 184; break;
				case 37: seed = 106; break;
				case 38: seed = 96; break;
				case 39: seed = 27; break;
				case 40: seed = 50; break;
				case 41: seed = 114; break;
				case 42: seed = 245; break;
				case 43: seed = 80; break;
				case 44: seed = 22; break;
				case 45: seed = 6; break;
				case 46: seed = 225; break;
				case 47: seed = 117; break;
				case 48: seed = 77; break;
				case 49: seed = 66; break;
				case 50: seed = 8; break;
				case 51: seed = 73; break;
				case 52: seed = 53; break;
				case 53: seed = 102; break;
				case 54: seed = 228; break;
				case 55: seed = 61; break;
				case 56: seed = 146; break;
				case 57: seed = 115; break;
				case 58: seed = 231; break;
				case 59: seed = 246; break;
				case 60: seed = 140; break;
				case 61: seed = 166; break;
				case 62: seed = 68; break;
				case 63: seed = 7; break;
				case 64: seed = 39; break;
				case 65: seed = 62; break;
				case 66: seed = 152; break;
				case 67: seed = 158; break;
				case 68: seed = 119; break;
				case 69: seed = 216; break;
				case 70: seed = 244; break;
				case 71: seed = 89; break;
				case 72: seed = 2; break;
				case 73: seed = 250; break;
				case 74: seed = 90; break;
				case 75: seed = 177; break;
				case 76: seed = 20; break;
				case 77: seed = 192; break;
				case 78: seed = 199; break;
				case 79: seed = 44; break;
				case 80: seed = 47; break;
				case 81: seed = 40; break;
				case 82: seed = 26; break;
				case 83: seed = 187; break;
				case 84: seed = 110; break;
				case 85: seed = 17; break;
				case 86: seed = 255; break;
				case 87: seed = 194; break;
				case 88: seed = 29; break;
				case 89: seed = 148; break;
				case 90: seed = 195; break;
				case 91: seed = 142; break;
				case 92: seed = 171; break;
				case 93: seed = 165; break;
				case 94: seed = 36; break;
				case 95: seed = 181; break;
				case 96: seed = 150; break;
				case 97: seed = 149; break;
				case 98: seed = 251; break;
				case 99: seed = 104; break;
				case 100: seed = 210; break;
				case 101: seed = 249; break;
				case 102: seed = 174; break;
				case 103: seed = 214; break;
				case 104: seed = 129; break;
				case 105: seed = 163; break;
				case 106: seed = 135; break;
				case 107: seed = 9; break;
				case 108: seed = 128; break;
				case 109: seed = 172; break;
				case 110: seed = 79; break;
				case 111: seed = 243; break;
				case 112: seed = 186; break;
				case 113: seed = 224; break;
				case 114: seed = 145; break;
				case 115: seed = 200; break;
				case 116: seed = 215; break;
				case 117: seed = 124; break;
				case 118: seed = 118; break;
				case 119: seed = 37; break;
				case 120: seed = 31; break;
				case 121: seed = 101; break;
				case 122: seed = 159; break;
				case 123: seed = 132; break;
				case 124: seed = 10; break;
				case 125: seed = 15; break;
				case 126: seed = 134; break;
				case 127: seed = 120; break;
				case 128: seed = 235; break;
				case 129: seed = 91; break;
				case 130: seed = 183; break;
				case 131: seed = 113; break;
				case 132: seed = 211; break;
				case 133: seed = 4; break;
				case 134: seed = 108; break;
				case 135: seed = 85; break;
				case 136: seed = 191; break;
				case 137: seed = 161; break;
				case 138: seed = 86; break;
				case 139: seed = 13; break;
				case 140: seed = 180; break;
				case 141: seed = 154; break;
				case 142: seed = 63; break;
				case 143: seed = 147; break;
				case 144: seed = 130; break;
				case 145: seed = 240; break;
				case 146: seed = 83; break;
				case 147: seed = 131; break;
				case 148: seed = 38; break;
				case 149: seed = 32; break;
				case 150: seed = 209; break;
				case 151: seed = 188; break;
				case 152: seed = 253; break;
				case 153: seed = 144; break;
				case 154: seed = 81; break;
				case 155: seed = 45; break;
				case 156: seed = 5; break;
				case 157: seed = 123; break;
				case 158: seed = 151; break;
				case 159: seed = 19; break;
				case 160: seed = 156; break;
				case 161: seed = 218; break;
				case 162: seed = 175; break;
				case 163: seed = 204; break;
				case 164: seed = 98; break;
				case 165: seed = 189; break;
				case 166: seed = 252; break;
				case 167: seed = 48; break;
				case 168: seed = 170; break;
				case 169: seed = 190; break;
				case 170: seed = 58; break;
				case 171: seed = 127; break;
				case 172: seed = 64; break;
				case 173: seed = 137; break;
				case 174: seed = 74; break;
				case 175: seed = 126; break;
				case 176: seed = 25; break;
				case 177: seed = 12; break;
				case 178: seed = 105; break;
				case 179: seed = 179; break;
				case 180: seed = 205; break;
				case 181: seed = 18; break;
				case 182: seed = 213; break;
				case 183: seed = 14; break;
				case 184: seed = 43; break;
				case 185: seed = 248; break;
				case 186: seed = 202; break;
				case 187: seed = 155; break;
				case 188: seed = 241; break;
				case 189: seed = 49; break;
				case 190: seed = 133; break;
				case 191: seed = 157; break;
				case 192: seed = 217; break;
				case 193: seed = 219; break;
				case 194: seed = 234; break;
				case 195: seed = 75; break;
				case 196: seed = 254; break;
				case 197: seed = 232; break;
				case 198: seed = 221; break;
				case 199: seed = 207; break;
				case 200: seed = 185; break;
				case 201: seed = 168; break;
				case 202: seed = 99; break;
				case 203: seed = 203; break;
				case 204: seed = 30; break;
				case 205: seed = 107; break;
				case 206: seed = 69; break;
				case 207: seed = 208; break;
				case 208: seed = 57; break;
				case 209: seed = 72; break;
				case 210: seed = 70; break;
				case 211: seed = 0; break;
				case 212: seed = 138; break;
				case 213: seed = 41; break;
				case 214: seed = 112; break;
				case 215: seed = 201; break;
				case 216: seed = 11; break;
				case 217: seed = 51; break;
				case 218: seed = 233; break;
				case 219: seed = 94; break;
				case 220: seed = 55; break;
				case 221: seed = 176; break;
				case 222: seed = 3; break;
				case 223: seed = 125; break;
				case 224: seed = 28; break;
				case 225: seed = 197; break;
				case 226: seed = 169; break;
				case 227: seed = 60; break;
				case 228: seed = 139; break;
				case 229: seed = 34; break;
				case 230: seed = 238; break;
				case 231: seed = 226; break;
				case 232: seed = 67; break;
				case 233: seed = 93; break;
				case 234: seed = 71; break;
				case 235: seed = 143; break;
				case 236: seed = 21; break;
				case 237: seed = 212; break;
				case 238: seed = 141; break;
				case 239: seed = 33; break;
				case 240: seed = 46; break;
				case 241: seed = 78; break;
				case 242: seed = 162; break;
				case 243: seed = 59; break;
				case 244: seed = 242; break;
				case 245: seed = 54; break;
				case 246: seed = 237; break;
				case 247: seed = 164; break;
				case 248: seed = 182; break;
				case 249: seed = 239; break;
				case 250: seed = 87; break;
				case 251: seed = 1; break;
				case 252: seed = 16; break;
				case 253: seed = 52; break;
				case 254: seed = 173; break;
				default: seed = 222; break;
			}
			// The key's low byte (even positions) and its bits 8 to 15 (odd positions) each have
			// the seed subtracted, wrapped into 0..255. For example, key 0x1234 with seed 0x10
			// starts even at 0x24 and odd at 0x02; negative keys work the same because only their
			// low 16 bits are read.
			int even = (key & 0xff) - seed;
			if (even < 0)
				even += 256;
			int odd = ((key & 0xffff) >>> 8) - seed;
			if (odd < 0)
				odd += 256;
			// Even and odd positions keep separate running states. After each character its state
			// is rotated right by 3 within one byte and XORed with the decoded character, so every
			// character depends on the earlier ones of the same parity and decoding must run front
			// to back.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ even);
					even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ odd);
					odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interned and cached, so later calls for this index skip decoding.
			DECODED[index] = new String(chars).intern();
		}
		return DECODED[index];
	}
	
}
