package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.dao.appraisal.SavedResponseDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.util.Messages;
import com.lorlator.util.Values;
import com.lorlator.util.table.TableEditor;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.component.buttons.ActionGroup;
import com.lorlator.view.component.buttons.Alignment;
import com.lorlator.view.component.buttons.ComponentType;
import com.lorlator.view.component.buttons.IconButton;
import com.lorlator.view.component.event.EventAction;
import com.lorlator.view.component.event.EventComponent;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.controls.ChoiceControl;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.I;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class SuccessionPlanningPanel extends FacilityEntry {
	private static final int ROW_SPAN_QUAD = 4;
	private static final int ROW_SPAN_PAIR = 2;
	private static final int ROW_SPAN_SINGLE = 1;
	private static final String questionGroupClass;
	private static final String cellClass;
	private static final String headerClass;
	private static final String questionIdPrefix;
	private static final String tooltipAttribute;
	private static final String rowClass;
	private static final String dividerClass;
	private static final String[] encryptedStrings;
	private static final String[] decryptedStrings;
	private AccessScope userRoles;
	private Participant appraisee;
	private List<Question> questions;
	private List<RatingKey> answers;
	private SavedResponse savedResponse;
	private Integer sectionCounter;

	static {
		String[] table = new String[61];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '.';
		int position = -1;
		int seed = 203;
		boolean secondPart = false;

		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;

			// each chunk is masked with the part's seed and a seven-value rotating key
			do {
				int mask;

				switch (charIndex % 7) {
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 160;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 143;
						break;
					case 4:
						mask = 98;
						break;
					case 5:
						mask = 183;
						break;
					default:
						mask = 34;
						break;
				}

				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
				charIndex++;
			} while (charIndex < chars.length);

			table[count++] = new String(chars).intern();

			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}

			if (secondPart) {
				break;
			}

			data = "";
			dataLength = "".length();
			chunkLength = '\u0007';
			position = -1;
			seed = 65;
			secondPart = true;
		}

		encryptedStrings = table;
		decryptedStrings = new String[61];
		headerClass = decrypt(-535, -30155);
		questionIdPrefix = decrypt(-553, -12365);
		questionGroupClass = decrypt(-541, -27971);
		dividerClass = decrypt(-571, -13928);
		rowClass = decrypt(-544, 20187);
		cellClass = decrypt(-539, -31573);
		tooltipAttribute = decrypt(-549, -3808);
	}

	public SuccessionPlanningPanel(String id, String appraisalId, String name, String tooltip, int ordinal,
			List<Participant> appraisers, AccessScope userRoles,
			String facilityName, Participant appraisee, List<RatingKey> answers, List<Question> questions, SavedResponse savedResponse) {
		super(id, SectionType.SUCCESSION_PLANNING, appraisalId, name, tooltip, ordinal, appraisers, facilityName);
		this.userRoles = userRoles;
		this.appraisee = appraisee;
		sectionCounter = Integer.valueOf(1);
		this.questions = questions;
		this.answers = answers;
		this.savedResponse = savedResponse;
	}

	public SavedResponse getResponse() {
		return savedResponse;
	}

	@Override
	protected FacilityEntry applyRequest(TransactionContext request, ActionTarget target, ApproverChain approverChain) {
		appraisee = approverChain.findByKey(request.getStringParameter(decrypt(-556, -7978)));
		userRoles = AccessScope.fromCode(request.getStringParameter(decrypt(-552, -8541)));

		int i = 1;
		List<Question> questions = new ArrayList<>();

		ArrayList<RatingKey> answers = new ArrayList<>();
		List<String> requiredQuestions = Arrays.asList(request.getUtf8ParameterValues(decrypt(-529, -1595)));
		List<String> questionWhitelist = Arrays.asList(request.getUtf8ParameterValues(decrypt(-532, 21309)));

		if (this.questions != null) {
			Iterator<Question> questionIt = this.questions.iterator();

			while (questionIt.hasNext()) {
				Question question = questionIt.next();

				if ((requiredQuestions.contains(question.getKey()))) {
					continue;
				}

				String questionText = request.getStringParameter(decrypt(-566, -11201) + question.getKey());
				QuestionType questionListType = QuestionType.fromCode(request.getStringParameter(decrypt(-516, 10127) + question.getKey()));

				if (questionListType == null) {
					questionListType = question.getType();
				}

				if ((StringUtils.isBlank(questionText)) || (questionListType == null)) {
					collectAnswers(request, question.getKey(), questionWhitelist, answers, questionListType, false);

					continue;
				}

				if (collectAnswers(request, question.getKey(), questionWhitelist, answers, questionListType, true)) {
					questions.add(new Question(question.getKey(), getEntryId(), questionText, i++, questionListType, false));

					continue;
				}

				// the submitted answers were not accepted, so the question keeps its original type
				questions.add(new Question(question.getKey(), getEntryId(), question.getKey(), i++, question.getType(), false));
			}
		}

		List<Integer> extraQuestionIndexes = collectIndexes(request, decrypt(-568, 14285), decrypt(-574, 23855));
		Collections.sort(extraQuestionIndexes);

		Iterator<Integer> extraQuestionIt = extraQuestionIndexes.iterator();

		while (true) {
			if (!(extraQuestionIt.hasNext())) {
				break;
			}

			Integer extraQuestionIndex = extraQuestionIt.next();
			String extraQuestionText = request.getStringParameter(decrypt(-559, 19893) + extraQuestionIndex);
			QuestionType extraQuestionType = QuestionType.fromCode(request.getStringParameter(decrypt(-547, -30369) + extraQuestionIndex));

			if ((StringUtils.isBlank(extraQuestionText)) || (extraQuestionType == null)) {
				continue;
			}

			if (collectAnswers(request, "" + extraQuestionIndex, questionWhitelist, answers, extraQuestionType, true) == false) {
				continue;
			}

			questions.add(new Question("" + extraQuestionIndex, getEntryId(), extraQuestionText, i++, extraQuestionType, true));
		}

		if (!(hasRequiredAnswers(questions, answers))) {
			return this;
		}

		this.questions = questions;
		this.answers = answers;

		return this;
	}

	private boolean hasRequiredAnswers(List<Question> questions, List<RatingKey> question4bAnswers) {
		List<Question> question4Answers = new ArrayList<>();
		List<Question> question3Answers = new ArrayList<>();

		Iterator<Question> questionIt = questions.iterator();

		while (true) {
			if (!(questionIt.hasNext())) {
				break;
			}

			Question question = questionIt.next();

			if (question.getType() == QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL) {
				question4Answers.add(question);
			} else if (question.getType() == QuestionType.QUESTION_TYPE_RETENTION_RISK) {
				question3Answers.add(question);
			}

		}

		if (this.hasConflictingScores(question4Answers, question4bAnswers) == false) {
			return false;
		}

		if (this.hasConflictingScores(question3Answers, question4bAnswers) == false) {
			return false;
		}

		return true;
	}

	private boolean hasConflictingScores(List<Question> question3Answers, List<RatingKey> question4bAnswers) {
		if (question3Answers.isEmpty()) {
			return true;
		}

		Iterator<Question> questionIt = question3Answers.iterator();

		while (true) {
			if (!(questionIt.hasNext())) {
				break;
			}

			Question question = questionIt.next();
			Double previousRating = null;
			Iterator<RatingKey> answerIt = question4bAnswers.iterator();

			while (true) {
				if (!(answerIt.hasNext())) {
					break;
				}

				RatingKey answer = answerIt.next();

				if (!(answer.getDescription().equals(question.getKey()))) {
					continue;
				}

				if (previousRating == null) {
					previousRating = new Double(answer.getWeight());

					continue;
				}

				if (previousRating.equals(answer.getWeight()) == false) {
					return true;
				}

			}

		}

		return false;
	}

	private List<Integer> collectIndexes(TransactionContext request, String questionPrefix, String tooltipPrefix) {
		List<Integer> indexes = new ArrayList<>();

		String parameterKey;
		for (Enumeration<?> parameterKeys = request.getParameterNames(); parameterKeys.hasMoreElements(); ) {
			parameterKey = (String) parameterKeys.nextElement();

			if ((parameterKey.startsWith(questionPrefix)) && (parameterKey.startsWith(tooltipPrefix) == false)) {
				indexes.add(Integer.parseInt(parameterKey.substring(questionPrefix.length() + 1)));
			}
		}

		return indexes;

	}

	private boolean collectAnswers(TransactionContext request, String questionId, List<String> questionWhitelist,
			List<RatingKey> results, QuestionType questionType, boolean includeNewAnswers) {
		List<RatingKey> updatedAnswers = new ArrayList<>();
		List<RatingKey> originalAnswers = new ArrayList<>();
		int answerIndex = 1;

		if (this.answers != null) {
			for (Iterator<RatingKey> answerIt = this.answers.iterator(); answerIt.hasNext(); ) {
				RatingKey answer = answerIt.next();

				if ((!answer.getDescription().equals(questionId)) || (includeNewAnswers)) {
					if (!answer.getDescription().equals(questionId)) {
						continue;
					}

					if (!(questionWhitelist.contains(answer.getCode()))) {
						String answerText = request.getStringParameter(decrypt(-517, 27478) + questionId + "" + answer.getCode());

						String pointsString = request.getStringParameter(decrypt(-573, -1029) + questionId + "" + answer.getCode());

						double scoreValue = 0.0D;
						boolean isScoreInvalid = false;

						originalAnswers.add(answer);

						try {
							scoreValue = Double.parseDouble(pointsString);
						} catch (NumberFormatException ex) {
							isScoreInvalid = true;
						}

						if (StringUtils.isBlank(answerText)) {
							if ((StringUtils.isBlank(answerText)) && (!(StringUtils.isBlank(pointsString)))) {
								updatedAnswers.add(new RatingKey(answer.getCode(), questionId, answer.getName(), answerIndex++, answer.getWeight()));

							}

						} else if ((questionType == QuestionType.QUESTION_TYPE_REASON_LEAVING) || ((isScoreInvalid == false) && (scoreValue >= 0.0D))) {
							updatedAnswers.add(new RatingKey(answer.getCode(), questionId, answerText, answerIndex++, scoreValue));

						} else {
							updatedAnswers.add(new RatingKey(answer.getCode(), questionId, answer.getName(), answerIndex++, answer.getWeight()));
						}

					}

				} else {
					updatedAnswers.add(new RatingKey(answer.getCode(), questionId, answer.getName(), answerIndex++, answer.getWeight()));
					originalAnswers.add(answer);
				}

			}

		}

		if (includeNewAnswers == false) {
			return false;
		}

		List<Integer> scoreIndexes = collectIndexes(request, decrypt(-523, -28439) + questionId, decrypt(-522, 6250) + questionId);
		Collections.sort(scoreIndexes);

		String answerText;
		for (Integer scoreIndex : scoreIndexes) {

			answerText = request.getStringParameter(decrypt(-523, -28439) + questionId + "" + scoreIndex);

			String pointsString = request.getStringParameter(decrypt(-522, 6250) + questionId + "" + scoreIndex);

			double scoreValue = 0.0D;
			boolean isScoreInvalid = false;

			try {
				scoreValue = Double.parseDouble(pointsString);
			} catch (NumberFormatException ex) {
				isScoreInvalid = true;
			}

			if ((StringUtils.isBlank(answerText)) || ((questionType != QuestionType.QUESTION_TYPE_REASON_LEAVING) && ((isScoreInvalid) || (scoreValue < 0.0D)))) {
				continue;
			}

			updatedAnswers.add(new RatingKey(null, questionId, answerText, answerIndex++, scoreValue));

		}

		boolean hasEnoughAnswers = answerIndex > 2;

		if (hasEnoughAnswers) {
			results.addAll(updatedAnswers);

		} else {

			results.addAll(originalAnswers);
		}

		return hasEnoughAnswers;

	}

	@Override
	public void saveResponse(TransactionContext request, AppraisalContext2 context, boolean isAdmin) {
		if (questions == null) {
			return;
		}

		if (isVisibleTo(context)) {
			return;
		}

		Map<String, String> answers = new HashMap<String, String>();

		Question question;

		for (Iterator<Question> questionIt = questions.iterator(); questionIt.hasNext(); answers.put(question.getKey(), request.getStringParameter(decrypt(-566, -11201) + question.getKey()))) {
			question = questionIt.next();
		}

		SavedResponseDao savedResponseDao = new SavedResponseDao(request.getConnection(), request.getIDManager());

		if (savedResponse == null) {
			savedResponse = new SavedResponse(
					context.getOwner(), getEntryId(), answers);

			savedResponseDao.insert(savedResponse);

			return;
		}

		savedResponse = new SavedResponse(SavedResponse.ownerOf(savedResponse), SavedResponse.periodOf(savedResponse),
				answers);
		savedResponseDao.update(savedResponse);
	}

	@Override
	public Element renderForm(ViewContext context, String namePrefix, AppraisalContext2 appraisalContext, boolean verifyMode, boolean readOnly, boolean forceRender) {
		Div div = renderContainer(context, (Element) null);

		if (questions == null) {
			return div;
		}

		if (answers == null) {
			return div;
		}

		if ((isAppraiseeOnly(appraisalContext)) || (forceRender)) {
			ResourceBundle resources = context.getBundle();

			if ((verifyMode) && (!(isEditable(appraisalContext, readOnly, false, true)))) {
				div.addElement(new P()
						.addElement(context.getResourceString(decrypt(-557, 7053)))
						.setClass(decrypt(-564, 4994)));
			}

			Iterator<Question> questions1It = questions.iterator();

			while (true) {
				if (!(questions1It.hasNext())) {
					break;
				}

				Question question1 = questions1It.next();
				Div div1 = new Div();

				div1.setClass(decrypt(-550, 1835));

				div1.addElement(new Label().addElement(resources.getString(question1.getLabelKey())));

				String questionId = question1.getKey();
				boolean disabled = isVisibleTo(appraisalContext) || readOnly;

				for (Iterator<RatingKey> answerIt = answers.iterator(); answerIt.hasNext(); ) {
					RatingKey answer = answerIt.next();

					if (!(answer.getDescription().equals(questionId))) {
						continue;
					}

					String value = answer.getCode();
					String answerText = answer.getName();

					String valueName = decrypt(-566, -11201) + question1.getKey();
					ChoiceControl radioChoice = FormFields.createRadioButton(answer.getCode(), valueName, answer.getCode(), buildChoiceValue(questionId, value), resources.getString(answerText));

					radioChoice.getInput().setDisabled(disabled);
					radioChoice.getInput().setClass(decrypt(-570, -22113));

					div1.addElement(radioChoice.getElement());

				}

				div.addElement(div1);
			}

		}

		return div;
	}

	private boolean buildChoiceValue(String questionKey, String answerKey) {
		if (savedResponse == null) {
			return false;
		}

		return answerKey.equals(savedResponse.getValues().get(questionKey));
	}

	private String prefixedName(String part) {
		return decrypt(-546, 29) + part;
	}

	@Override
	public boolean isEditable(AppraisalContext2 appraisalContext, boolean readOnly, boolean forceCheck, boolean isLastPeriod) {
		if ((isVisibleTo(appraisalContext) == false) || (forceCheck)) {
			if (isParticipant(appraisalContext.getUser()) == false) {
				return true;
			}

			if (appraisalContext.getUser().equals(getAppraisee())) {
				if (savedResponse == null) {
					return false;
				}

				return allQuestionsAnswered();
			}

			return true;
		}

		return true;
	}

	private boolean allQuestionsAnswered() {
		Map<String, String> answers = savedResponse.getValues();

		if (questions == null) {
			return true;
		}

		Iterator<Question> questions1It = questions.iterator();

		while (true) {
			if (!(questions1It.hasNext())) {
				break;
			}

			Question question = questions1It.next();

			if ((answers.get(question.getKey()) == null)) {
				return false;
			}

			if (answers.keySet().contains(question.getKey())) {
				continue;
			}

			return false;

		}

		return true;
	}

	@Override
	public boolean isAppraiseeOnly(AppraisalContext2 context) {
		if ((context.getRoles() == null) || (context.getRoles().isEmpty())) {
			return false;
		}

		return (context.getRoles().contains(AppraisalRole.APPRAISEE)) == false;
	}

	@Override
	public boolean isVisibleTo(AppraisalContext2 context) {
		if ((context.getRoles() == null) || (context.getRoles().isEmpty())) {
			return !(userRoles.includesAny(context.getRoles()));
		}

		if (context.getRoles().contains(AppraisalRole.APPRAISEE)) {
			return true;
		}

		if (context.getRoles().contains(AppraisalRole.APPRAISER)) {
			return !(userRoles.includesAny(context.getRoles()));
		}

		if (context.getRoles().contains(AppraisalRole.SUPER_APPRAISER)) {
			if (userRoles.includes(AppraisalRole.APPRAISER)) {
				return false;
			}

			if (userRoles.includes(AppraisalRole.SUPER_APPRAISER)) {
				return false;
			}

			return true;
		}

		return false;
	}

	@Override
	public Element renderSummary(ViewContext context, AppraisalContext2 appraisalContext, boolean verifyMode) {
		return renderForm(context, null, appraisalContext, false, true, false);
	}

	@Override
	public void renderDetails(Div holder, ViewContext context, ActionPolicy policy, Map<String, FieldValue> userAnswers, ApproverChain approverChain) {
		renderHeader(context, holder, approverChain);
		renderScores(context, holder, policy);
	}

	@Override
	public List<String> getWarnings() {
		return Collections.emptyList();
	}

	private void renderHeader(ViewContext context, Div holder, ApproverChain approverChain) {
		FieldSet fs = FormFields.createFieldSet(context.getBundle().getString(decrypt(-527, -3049)));

		fs.addElement(renderEntryInfo(context, this, approverChain));

		fs.addElement(renderAccessScope(context, userRoles, true));

		Div div = new Div();

		ParticipantHolder participantHolder = new ParticipantHolder(approverChain);

		div.addElement(participantHolder.createField(context.getBundle(), decrypt(-558, 8835), decrypt(-556, -7978), appraisee, false).getElement());

		div.setClass(decrypt(-540, -22589));

		fs.addElement(div);

		holder.addElement(fs);
	}

	private final SelectField buildChoiceSelect(QuestionType questionType, Locale locale, String questionId, String questionPoints) {
		List<Option> choices = new ArrayList<>();
		Option option3b = new Option();

		option3b.setSelected(questionType == null || questionType == QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL);
		option3b.setValue(QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL.getCode());
		option3b.setTagText(Messages.getMessage(decrypt(-515, -5654), locale));
		choices.add(option3b);

		Option option3c = new Option();
		option3c.setSelected(questionType != null && questionType == QuestionType.QUESTION_TYPE_RETENTION_RISK);
		option3c.setValue(QuestionType.QUESTION_TYPE_RETENTION_RISK.getCode());
		option3c.setTagText(Messages.getMessage(decrypt(-542, 3650), locale));
		choices.add(option3c);

		Option option3d = new Option();
		option3d.setSelected(questionType != null && questionType == QuestionType.QUESTION_TYPE_REASON_LEAVING);
		option3d.setValue(QuestionType.QUESTION_TYPE_REASON_LEAVING.getCode());
		option3d.setTagText(Messages.getMessage(decrypt(-528, -32326), locale));
		choices.add(option3d);

		SelectField question3ChoiceControl = new SelectField(questionId, questionPoints, questionId,
				choices, locale);

		question3ChoiceControl.getLabel().addElement(FormFields.createRequiredMark());
		question3ChoiceControl.getLabel().setClass(decrypt(-548, 2380));
		question3ChoiceControl.getSelect().setOnChange(prefixedName(decrypt(-513, 32694) + questionId + ""));

		return question3ChoiceControl;
	}

	private final CellPair buildTextBox(String name, String value, ViewContext context, Locale locale) {
		CellPair questionTextBox = FormFields.createTextField(name, value, 1000, 50,
				context.getBundle().getString(decrypt(-531, -6039)));

		questionTextBox.markRequired(context.getBundle());

		return questionTextBox;
	}

	protected Element renderBlankQuestion(ViewContext context, int questionCounter) {
		Div questionDiv = new Div();

		questionDiv.setID(decrypt(-545, -29253));
		questionDiv.setClass(decrypt(-535, -30155));

		Label question4Label = new Label();
		question4Label.addElement(MessageFormat.format(context.getResourceString(decrypt(-569, 13772)), new Object[]{"" + sectionCounter++}));

		question4Label.setClass(decrypt(-543, 19822));

		questionDiv.addElement(question4Label);

		questionDiv.addElement(buildButtons(context, "" + questionCounter, true, false).generate());

		questionDiv.addElement(buildChoiceSelect(null, context.getLocale(), decrypt(-547, -30369) + questionCounter, context.getResourceString(decrypt(-561, -19229))).getElement());

		questionDiv.addElement(buildTextBox(decrypt(-559, 19893) + questionCounter, "", context, context.getLocale()).getElement());

		Label question5Label = new Label();

		question5Label.addElement(context.getResourceString(decrypt(-526, -30794))).addElement(FormFields.createRequiredMark());

		questionDiv.addElement(question5Label);

		TableEditor editor = new TableEditor();

		Table questionTable = new Table();

		HeaderCell pointsHeader = new HeaderCell(context.getResourceString(decrypt(-536, -26756)));
		pointsHeader.setID(decrypt(-537, 14357));
		questionTable.addElement(new TR()
				.addElement(new HeaderCell(context.getResourceString(decrypt(-575, 26165))))
				.addElement(pointsHeader).addElement(new HeaderCell("")
				.setStyle(decrypt(-562, 4176))));

		TableEditor.attach(questionTable);

		for (int i = 0; i < 4; i++) {
			int answerCounter = i + 1;
			CellPair answerBox = FormFields.createTextField(
					decrypt(-523, -28439) + questionCounter + "" + answerCounter, "", 1000, 50, "");

			CellPair answerBoxPoints = FormFields.createTextField(
					decrypt(-522, 6250) + questionCounter + "" + answerCounter, "", 1000, 10,
					"");

			if (answerCounter <= 2) {
				answerBox.markRequired(context.getBundle());

				answerBoxPoints.markRequired(context.getBundle());
			}

			TR tr = new TR();

			TD td = new TD(
					answerCounter == 4 ? editor.decorate(answerBox.getInput())
							: answerBox
							.getInput());

			tr.addElement(td);
			TD td2 = new TD(
					answerCounter == 4 ? editor.decorate(answerBoxPoints.getInput())
							: answerBoxPoints
							.getInput());

			tr.addElement(td2);

			if (answerCounter > 2) {
				I bigDelete = new I();
				bigDelete.setClass(decrypt(-560, 22227));

				if (answerCounter == 4) {
					bigDelete.setStyle(decrypt(-514, -32572));
				}

				tr.addElement(new TD(new A().addElement(bigDelete)
						.setTitle(context.getBundle().getString(decrypt(-565, 10509)))));
			}

			questionTable.addElement(tr);
		}

		questionDiv.addElement(questionTable);

		questionDiv.addElement(new HR());

		return questionDiv;
	}

	protected Element renderAddButton(ViewContext context) {
		Div addButtonDiv = new Div();

		String buttonLabel = context.getBundle().getString(decrypt(-521, -30961));

		IconButton addButton = IconButton.create(decrypt(-534, -9915), buttonLabel,
				ComponentType.PLUS);

		addButton.addEvent(new EventComponent(EventAction.CLICK, prefixedName(decrypt(-525, 18590))));

		addButton.setAlignment(Alignment.LEFT);

		addButtonDiv.addElement(addButton.generate());

		return addButtonDiv;
	}

	private List<ComponentActionItem> buildActions(ResourceBundle resources, String questionId, boolean includeDelete) {
		List<ComponentActionItem> items = new ArrayList<>();

		if (includeDelete) {
			ComponentActionItem action = new ComponentActionItem(decrypt(-551, -18778), resources.getString(decrypt(-567, 24185)),
					prefixedName(decrypt(-576, 13224)));

			action.addAttribute(decrypt(-572, -3340), questionId);

			items.add(action);
		}

		return items;
	}

	private final ActionGroup buildButtons(ViewContext context, String questionId, boolean includeDelete, boolean readOnly) {
		List<ComponentActionItem> items = buildActions(context.getBundle(), questionId, includeDelete);

		ActionGroup actionGroup = ActionGroup.create("", items.toArray(new ComponentActionItem[items.size()]));

		actionGroup.setReadOnly(readOnly);

		return actionGroup;
	}

	protected Element renderQuestion(int questionIndex, ViewContext context, boolean readOnly) {
		Div questionDiv = new Div();

		if ((questions == null) || (answers == null)) {
			return questionDiv;
		}

		questionDiv.setClass(decrypt(-555, 13500));

		List<RatingKey> matchingAnswers = new ArrayList<>();

		Question question = questions.get(questionIndex);

		int answerIndex = 0;

		while (true) {
			if (answerIndex < answers.size()) {
				if ((answers.get(answerIndex).getDescription().compareToIgnoreCase(question.getKey())) == 0) {
					matchingAnswers.add(answers.get(answerIndex));
				}

				answerIndex++;

			} else {
				break;
			}

		}

		questionDiv.setID(decrypt(-539, -31573) + question.getKey());

		Label questionLabel = new Label();

		String deleteBanner = MessageFormat.format(context.getResourceString(decrypt(-569, 13772)), new Object[]{sectionCounter++});

		questionLabel.addElement(deleteBanner);

		questionLabel.setClass(decrypt(-543, 19822));

		questionDiv.addElement(questionLabel);

		questionDiv.addElement(buildButtons(context, question.getKey(), true, readOnly).generate());

		boolean isReasonQuestion = question.getType() == QuestionType.QUESTION_TYPE_REASON_LEAVING;
		SelectField question3ChoiceControl = buildChoiceSelect(question.getType(), context.getLocale(),
				decrypt(-516, 10127) + question.getKey(), context.getResourceString(decrypt(-561, -19229)));

		question3ChoiceControl.setReadOnly(readOnly);

		questionDiv.addElement(question3ChoiceControl.getElement());

		questionDiv.addElement(buildTextBox(
				decrypt(-566, -11201) + question.getKey(), question.getLabelKey(),
				context, context.getLocale()).getElement());

		Label question5Label = new Label();

		question5Label.addElement(context.getResourceString(decrypt(-526, -30794))).addElement(FormFields.createRequiredMark());

		questionDiv.addElement(question5Label);

		TableEditor editor = new TableEditor();

		Table questionTable = new Table();

		HeaderCell pointsHeader = new HeaderCell(context.getResourceString(decrypt(-536, -26756)));
		pointsHeader.setID(decrypt(-537, 14357));
		if (isReasonQuestion) {
			pointsHeader.setStyle(decrypt(-514, -32572));
		}

		questionTable.addElement(new TR()
				.addElement(new HeaderCell(context.getResourceString(decrypt(-575, 26165))))
				.addElement(pointsHeader).addElement(new HeaderCell("")
				.setStyle(decrypt(-562, 4176))));

		int preDefinedAnswers = 4;
		int answerCounter = 0;

		if (!(matchingAnswers.isEmpty())) {
			for (Iterator<RatingKey> iterator = matchingAnswers.iterator(); iterator.hasNext(); ) {
				RatingKey answer = iterator.next();

				CellPair answerBox = FormFields.createTextField(
						decrypt(-517, 27478) + answer.getDescription() + "" + answer.getCode(), answer.getName(), 1000, 50,
						"");

				CellPair answerBoxPoints = FormFields.createTextField(
						decrypt(-573, -1029) + answer.getDescription() + "" + answer.getCode(), "" + answer.getWeight(), 1000, 10,
						"");

				if (answerCounter < 2) {
					answerBox.markRequired(context.getBundle());

					answerBoxPoints.markRequired(context.getBundle());
				}

				if (isReasonQuestion) {
					answerBoxPoints.getInput().addAttribute(decrypt(-524, -20562), decrypt(-514, -32572));
				}

				TR tr = new TR();

				TD td = new TD(
						((readOnly == false) && (matchingAnswers.size() >= 4)
								&& (answerCounter == (matchingAnswers.size()
								- 1))) ? editor.decorate(
								answerBox.getInput()) : answerBox
								.getInput());

				tr.addElement(td);

				TD td2 = new TD(
						((readOnly == false) && (matchingAnswers.size() >= 4)
								&& (answerCounter == (matchingAnswers.size()
								- 1))) ? editor.decorate(
								answerBoxPoints.getInput()) : answerBoxPoints
								.getInput());

				tr.addElement(td2);

				if ((readOnly == false) && (answerCounter + 1 > 2)) {
					I bigDelete = new I();
					bigDelete.setClass(decrypt(-560, 22227));
					bigDelete.addAttribute(decrypt(-549, -3808), Values.booleanToText(true));
					bigDelete.addAttribute(decrypt(-530, -26058), answer.getCode());

					tr.addElement(new TD(new A().addElement(bigDelete)
							.setTitle(context.getBundle().getString(decrypt(-565, 10509)))));
				}

				questionTable.addElement(tr);

				answerCounter++;
			}

			preDefinedAnswers -= matchingAnswers.size();
		}

		if ((readOnly == false) && (preDefinedAnswers > 0)) {
			for (int i = 0; i < preDefinedAnswers; i++) {
				answerCounter++;

				CellPair answerBox2 = FormFields.createTextBox(
						decrypt(-523, -28439) + question.getKey() + "" + answerCounter, "", 1000,
						50, "");

				CellPair answerBoxPoints2 = FormFields.createTextBox(
						decrypt(-522, 6250) + question.getKey() + "" + answerCounter, "", 1000,
						10, "");

				if (isReasonQuestion) {
					answerBoxPoints2.getInput().addAttribute(decrypt(-524, -20562), decrypt(-514, -32572));
				}

				if (answerCounter <= 2) {
					answerBox2.markRequired(context.getBundle());

					answerBoxPoints2.markRequired(context.getBundle());
				}

				TR tr2 = new TR();

				TD td3 = new TD(
						(readOnly == false) && (answerCounter == 4) ? editor.decorate(
								answerBox2.getInput()) : answerBox2
								.getInput());

				tr2.addElement(td3);

				TD td4 = new TD(
						(readOnly == false) && (answerCounter == 4) ? editor.decorate(
								answerBoxPoints2.getInput()) : answerBoxPoints2
								.getInput());

				tr2.addElement(td4);

				if ((readOnly == false) && (answerCounter > 2)) {
					I bigDelete2 = new I();
					bigDelete2.setClass(decrypt(-560, 22227));

					if (answerCounter == 4) {
						bigDelete2.setStyle(decrypt(-514, -32572));
					}

					tr2.addElement(new TD(new A().addElement(bigDelete2)
							.setTitle(context.getBundle().getString(decrypt(-565, 10509)))));
				}

				questionTable.addElement(tr2);

			}

		}

		// when all predefined rows are used up, one extra editable row is still offered
		if ((readOnly == false) && (preDefinedAnswers <= 0)) {
			answerCounter++;

			CellPair answerBox3 = FormFields.createTextBox(
					decrypt(-523, -28439) + question.getKey() + "" + answerCounter, "", 1000, 50,
					"");

			CellPair answerBoxPoints3 = FormFields.createTextBox(
					decrypt(-522, 6250) + question.getKey() + "" + answerCounter, "", 1000, 10,
					"");

			if (isReasonQuestion) {
				answerBoxPoints3.getInput().addAttribute(decrypt(-524, -20562), decrypt(-514, -32572));
			}

			TR tr3 = new TR();

			TD td5 = new TD(
					readOnly == false ? editor.decorate(answerBox3.getInput())
							: answerBox3.getInput());

			tr3.addElement(td5);

			TD td6 = new TD(
					readOnly == false ? editor.decorate(answerBoxPoints3.getInput())
							: answerBoxPoints3.getInput());

			tr3.addElement(td6);

			if ((readOnly == false) && (answerCounter > 2)) {
				I bigDelete3 = new I();
				bigDelete3.setClass(decrypt(-560, 22227));
				bigDelete3.setStyle(decrypt(-514, -32572));

				tr3.addElement(new TD(new A().addElement(bigDelete3)
						.setTitle(context.getBundle().getString(decrypt(-565, 10509)))));
			}

			questionTable.addElement(tr3);
		}

		TableEditor.attach(questionTable);

		questionDiv.addElement(questionTable);

		questionDiv.addElement(new HR());

		return questionDiv;

	}

	private void renderScores(ViewContext context, Div div, ActionPolicy policy) {
		boolean isLastPeriod = policy.getLevel() > 0;

		FieldSet fieldSet = FormFields.createFieldSet(context.getBundle().getString(decrypt(-533, 4713)));

		if ((questions != null) && (questions.size() > 0)) {
			for (int inc = 0; inc < questions.size(); inc++) {
				fieldSet.addElement(renderQuestion(inc, context, isLastPeriod));
			}

		} else {
			Element blankElement = renderBlankQuestion(context, 1);

			fieldSet.addElement(blankElement);
		}

		if (!(isLastPeriod)) {
			fieldSet.addElement(renderAddButton(context));
		}

		div.addElement(fieldSet);
	}

	public AccessScope getAppraiserRole() {
		return userRoles;
	}

	public String getSubjectName(ApproverChain approverChain) {
		if (getAppraisee() == null) {
			return null;
		}

		return approverChain.getNext(getAppraisee().getManager()).getName();
	}

	public Participant getAppraisee() {
		return appraisee;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public List<RatingKey> getAnswers() {
		return answers;
	}

	/**
	 * Decodes one of the stored strings on first use and caches the result.
	 */
	private static String decrypt(int index, int key) {
		int slot = (index ^ 0xfffffdc7) & 0xffff;

		if (decryptedStrings[slot] == null) {
			char[] chars = encryptedStrings[slot].toCharArray();
			int seed;

			switch (chars[0] & 0xff) {
				case 0: seed = 126; break;
				case 1: seed = 227; break;
				case 2: seed = 42; break;
				case 3: seed = 215; break;
				case 4: seed = 229; break;
				case 5: seed = 192; break;
				case 6: seed = 93; break;
				case 7: seed = 236; break;
				case 8: seed = 132; break;
				case 9: seed = 52; break;
				case 10: seed = 48; break;
				case 11: seed = 188; break;
				case 12: seed = 133; break;
				case 13: seed = 21; break;
				case 14: seed = 245; break;
				case 15: seed = 135; break;
				case 16: seed = 33; break;
				case 17: seed = 83; break;
				case 18: seed = 182; break;
				case 19: seed = 211; break;
				case 20: seed = 45; break;
				case 21: seed = 61; break;
				case 22: seed = 246; break;
				case 23: seed = 196; break;
				case 24: seed = 111; break;
				case 25: seed = 145; break;
				case 26: seed = 193; break;
				case 27: seed = 146; break;
				case 28: seed = 27; break;
				case 29: seed = 14; break;
				case 30: seed = 248; break;
				case 31: seed = 127; break;
				case 32: seed = 91; break;
				case 33: seed = 30; break;
				case 34: seed = 70; break;
				case 35: seed = 191; break;
				case 36: seed = 255; break;
				case 37: seed = 147; break;
				case 38: seed = 88; break;
				case 39: seed = 58; break;
				case 40: seed = 139; break;
				case 41: seed = 206; break;
				case 42: seed = 166; break;
				case 43: seed = 118; break;
				case 44: seed = 163; break;
				case 45: seed = 184; break;
				case 46: seed = 109; break;
				case 47: seed = 242; break;
				case 48: seed = 81; break;
				case 49: seed = 137; break;
				case 50: seed = 150; break;
				case 51: seed = 47; break;
				case 52: seed = 154; break;
				case 53: seed = 129; break;
				case 54: seed = 19; break;
				case 55: seed = 121; break;
				case 56: seed = 171; break;
				case 57: seed = 134; break;
				case 58: seed = 46; break;
				case 59: seed = 125; break;
				case 60: seed = 208; break;
				case 61: seed = 204; break;
				case 62: seed = 174; break;
				case 63: seed = 82; break;
				case 64: seed = 60; break;
				case 65: seed = 12; break;
				case 66: seed = 6; break;
				case 67: seed = 249; break;
				case 68: seed = 197; break;
				case 69: seed = 102; break;
				case 70: seed = 99; break;
				case 71: seed = 114; break;
				case 72: seed = 170; break;
				case 73: seed = 119; break;
				case 74: seed = 64; break;
				case 75: seed = 144; break;
				case 76: seed = 34; break;
				case 77: seed = 187; break;
				case 78: seed = 128; break;
				case 79: seed = 74; break;
				case 80: seed = 253; break;
				case 81: seed = 231; break;
				case 82: seed = 239; break;
				case 83: seed = 77; break;
				case 84: seed = 54; break;
				case 85: seed = 63; break;
				case 86: seed = 160; break;
				case 87: seed = 238; break;
				case 88: seed = 37; break;
				case 89: seed = 181; break;
				case 90: seed = 203; break;
				case 91: seed = 55; break;
				case 92: seed = 183; break;
				case 93: seed = 177; break;
				case 94: seed = 67; break;
				case 95: seed = 158; break;
				case 96: seed = 112; break;
				case 97: seed = 165; break;
				case 98: seed = 164; break;
				case 99: seed = 50; break;
				case 100: seed = 97; break;
				case 101: seed = 116; break;
				case 102: seed = 117; break;
				case 103: seed = 107; break;
				case 104: seed = 122; break;
				case 105: seed = 232; break;
				case 106: seed = 254; break;
				case 107: seed = 20; break;
				case 108: seed = 106; break;
				case 109: seed = 141; break;
				case 110: seed = 3; break;
				case 111: seed = 110; break;
				case 112: seed = 218; break;
				case 113: seed = 8; break;
				case 114: seed = 173; break;
				case 115: seed = 105; break;
				case 116: seed = 1; break;
				case 117: seed = 221; break;
				case 118: seed = 84; break;
				case 119: seed = 140; break;
				case 120: seed = 40; break;
				case 121: seed = 78; break;
				case 122: seed = 31; break;
				case 123: seed = 41; break;
				case 124: seed = 240; break;
				case 125: seed = 69; break;
				case 126: seed = 124; break;
				case 127: seed = 68; break;
				case 128: seed = 29; break;
				case 129: seed = 131; break;
				case 130: seed = 214; break;
				case 131: seed = 36; break;
				case 132: seed = 228; break;
				case 133: seed = 65; break;
				case 134: seed = 202; break;
				case 135: seed = 172; break;
				case 136: seed = 237; break;
				case 137: seed = 190; break;
				case 138: seed = 153; break;
				case 139: seed = 212; break;
				case 140: seed = 87; break;
				case 141: seed = 23; break;
				case 142: seed = 195; break;
				case 143: seed = 162; break;
				case 144: seed = 230; break;
				case 145: seed = 219; break;
				case 146: seed = 59; break;
				case 147: seed = 200; break;
				case 148: seed = 201; break;
				case 149: seed = 168; break;
				case 150: seed = 235; break;
				case 151: seed = 10; break;
				case 152: seed = 25; break;
				case 153: seed = 138; break;
				case 154: seed = 233; break;
				case 155: seed = 72; break;
				case 156: seed = 225; break;
				case 157: seed = 0; break;
				case 158: seed = 108; break;
				case 159: seed = 89; break;
				case 160: seed = 223; break;
				case 161: seed = 199; break;
				case 162: seed = 234; break;
				case 163: seed = 100; break;
				case 164: seed = 189; break;
				case 165: seed = 167; break;
				case 166: seed = 130; break;
				case 167: seed = 217; break;
				case 168: seed = 2; break;
				case 169: seed = 24; break;
				case 170: seed = 178; break;
				case 171: seed = 90; break;
				case 172: seed = 86; break;
				case 173: seed = 155; break;
				case 174: seed = 194; break;
				case 175: seed = 96; break;
				case 176: seed = 152; break;
				case 177: seed = 252; break;
				case 178: seed = 56; break;
				case 179: seed = 28; break;
				case 180: seed = 94; break;
				case 181: seed = 43; break;
				case 182: seed = 49; break;
				case 183: seed = 241; break;
				case 184: seed = 51; break;
				case 185: seed = 186; break;
				case 186: seed = 113; break;
				case 187: seed = 244; break;
				case 188: seed = 216; break;
				case 189: seed = 143; break;
				case 190: seed = 71; break;
				case 191: seed = 220; break;
				case 192: seed = 156; break;
				case 193: seed = 179; break;
				case 194: seed = 115; break;
				case 195: seed = 73; break;
				case 196: seed = 75; break;
				case 197: seed = 210; break;
				case 198: seed = 16; break;
				case 199: seed = 251; break;
				case 200: seed = 17; break;
				case 201: seed = 80; break;
				case 202: seed = 79; break;
				case 203: seed = 95; break;
				case 204: seed = 120; break;
				case 205: seed = 98; break;
				case 206: seed = 53; break;
				case 207: seed = 149; break;
				case 208: seed = 250; break;
				case 209: seed = 15; break;
				case 210: seed = 136; break;
				case 211: seed = 22; break;
				case 212: seed = 159; break;
				case 213: seed = 5; break;
				case 214: seed = 151; break;
				case 215: seed = 205; break;
				case 216: seed = 209; break;
				case 217: seed = 4; break;
				case 218: seed = 18; break;
				case 219: seed = 185; break;
				case 220: seed = 180; break;
				case 221: seed = 44; break;
				case 222: seed = 161; break;
				case 223: seed = 198; break;
				case 224: seed = 123; break;
				case 225: seed = 157; break;
				case 226: seed = 66; break;
				case 227: seed = 175; break;
				case 228: seed = 9; break;
				case 229: seed = 39; break;
				case 230: seed = 103; break;
				case 231: seed = 142; break;
				case 232: seed = 148; break;
				case 233: seed = 13; break;
				case 234: seed = 76; break;
				case 235: seed = 92; break;
				case 236: seed = 26; break;
				case 237: seed = 38; break;
				case 238: seed = 207; break;
				case 239: seed = 104; break;
				case 240: seed = 11; break;
				case 241: seed = 101; break;
				case 242: seed = 35; break;
				case 243: seed = 7; break;
				case 244: seed = 213; break;
				case 245: seed = 226; break;
				case 246: seed = 62; break;
				case 247: seed = 85; break;
				case 248: seed = 169; break;
				case 249: seed = 32; break;
				case 250: seed = 222; break;
				case 251: seed = 243; break;
				case 252: seed = 57; break;
				case 253: seed = 247; break;
				case 254: seed = 176; break;
				default: seed = 224; break;
			}

			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}

			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}

			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}

			decryptedStrings[slot] = new String(chars).intern();
		}

		return decryptedStrings[slot];
	}

}
