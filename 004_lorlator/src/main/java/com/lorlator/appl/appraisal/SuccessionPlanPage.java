/*
 * Builds and processes a succession-planning page of an appraisal, holding questions, their rated
 * responses, the page's access level, a subject participant and a saved evaluation that maps each
 * question id to one chosen response id. bindParameters rebuilds questions and responses from
 * submitted request parameters and keeps them only when validateRatings passes. saveEvaluation
 * stores the chosen response per question through LinkDaoAlt, reading the same parameter names
 * that renderEditor gives its check boxes. render draws a setup form: a header, then one block per
 * question from renderQuestion, or a blank block from renderQuestionRow when there are none. The
 * rowCounter field numbers those blocks and advances on every rendered block, while most field
 * names, styles and resource keys come from decode, which reads a static table filled at class
 * load.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.dao.link.LinkDaoAlt;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanText;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.table.TableStyler;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.component.button.ActionBar;
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.button.Alignment;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.event.EventType;
import com.lorlator.view.component.event.EventBinding;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.HtmlCell;
import com.lorlator.view.form.LabelledCheck;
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
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class SuccessionPlanPage extends AbstractForm {

	// encoded string table and its lazily decoded counterpart
	private static final String[] ENCODED_STRINGS;
	/**
	 * Holds the decoded form of each ENCODED_STRINGS slot; a slot stays null until decode first
	 * asks for it, and both arrays have the same 61 slots.
	 */
	private static final String[] DECODED_STRINGS;

	static {
		// Splits the packed data into chunks and unmasks each one into the next table slot. The
		// first chunk's length is given up front, and after each chunk the char that follows it
		// gives the next chunk's length. When a block is used up, the loop switches once to a
		// second block with its own start length and mask, then stops. The table must have room
		// for every chunk of both blocks.
		String[] table = new String[61];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// A char literal is used here as its numeric code, so it sets the length of the first
		// chunk.
		int chunkLength = '-';
		int offset = -1;
		int mask = 226;
		boolean lastBlock = false;
		while (true) {
			offset++;
			// offset starts at -1 and is advanced by one before each read, so every chunk starts
			// just past the length char that came before it.
			table[count++] = unmask(data.substring(offset, offset + chunkLength), mask);
			// Moving offset to the end of the chunk lands it on the next length char; if that lies
			// beyond the data, this block is finished.
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// continue with the second block
			lastBlock = true;
			// The second block resets offset to -1 and swaps in its own first length and mask, so
			// its chunks are unmasked differently from the first block's.
			data = "";
			dataLength = "".length();
			chunkLength = '$';
			offset = -1;
			mask = 200;
		}
		// Assigned only after both blocks are read, so decode never sees a partly filled table.
		ENCODED_STRINGS = table;
		DECODED_STRINGS = new String[61];
	}

	/**
	 * Id given to the add-question button built in renderAddButton.
	 */
	private static final String buttonId  = decode(-32329, 13257);

	/**
	 * FIRST_ROW is the starting value of rowCounter and the index passed for the blank question
	 * block; MAX_ROWS is the number of response rows a question table shows; the first SECOND_ROW
	 * rows of each table are marked required.
	 */
	private static final int                     FIRST_ROW        = 1;
	private static final int                     MAX_ROWS         = 4;
	private static final int                     SECOND_ROW       = 2;

	private static final String ratingFieldPrefix     = decode(
			-32324,
			-3100);
	private static final String setClassName         = decode(
			-32347,
			14896);
	private static final String DIV_CLASS           = decode(
			-32333,
			6172);

	/**
	 * Questions shown on the page; bindParameters replaces the whole list when the submitted
	 * ratings validate.
	 */
	private List<Question>       questions;
	/**
	 * Responses of all questions in one flat list, each tied to its question through
	 * getQuestionId.
	 */
	private List<Response>       responses;
	/**
	 * Access level of the page; isRater checks the viewer's roles against it, and bindParameters
	 * replaces it from the request.
	 */
	private AccessLevel roles;
	/**
	 * Null until saveEvaluation first inserts it; isValueSaved and allQuestionsAnswered read its
	 * response map.
	 */
	private LinkEntry           evaluation; // the saved response of each question
	/**
	 * Participant the page is about; set from the chain selector on submit and compared with the
	 * viewer in canEdit.
	 */
	private Participant          subject;


	/**
	 * Running number shown in each question block's title; renderQuestion and renderQuestionRow
	 * both read it and then increment it, and only the constructor resets it.
	 */
	private Integer              rowCounter;
	private static final String labelClass           = decode(-32383,
			-19909);

	private static final String nameAttribute        = decode(-32373,
			13104);

	private static final String titleKey             = decode(-32325,
			30656);

	/**
	 * Keeps references to the given lists; questions and responses may be null, in which case the
	 * renderers produce an empty editor or a single blank block.
	 */
	public SuccessionPlanPage(String key, String name, String description,
			String imageFile, int flags, List<Participant> raters,
			AccessLevel roles, String submitJsp, Participant subject,
			List<Response> responses, List<Question> questions,
			LinkEntry evaluation) {
		super(
				key,
				SectionType.SUCCESSION_PLANNING,
				name,
				description,
				imageFile,
				flags,
				raters,
				submitJsp);
		this.roles = roles;
		this.subject = subject;
		rowCounter = FIRST_ROW;
		this.questions = questions;
		this.responses = responses;
		this.evaluation = evaluation;
	}

	public LinkEntry getEvaluation() {
		return evaluation;
	}

	/**
	 * Binds to the parameters.
	 *
	 * @param context
	 *            a transaction context
	 * @param parameters
	 *            a set of parameters
	 * @param chain
	 *            the appraisal chain
	 *
	 * @return a page form
	 */
	@Override
	protected AbstractForm bindParameters(TransactionContext context,
			RequestParams parameters, AppraisalChain chain) {
		// Subject and access level are replaced from the request before any validation, so they
		// change even when the questions and responses below are rejected. The subject parameter
		// name is the same one renderHeader gives the chain selector.
		subject = chain.findByKey(context.getStringParameter(decode(-32322,
				-30564)));
		roles = AccessLevel.parse(context.getStringParameter(decode(-32335,
				-27766)));

		// Questions are rebuilt in submission order and renumbered from 1 through i, stored ones
		// first, then new ones.
		List<Question> dynamicQuestions = new ArrayList<Question>();
		int i = 1;
		// remove deleted rows from available responses
		List<Response> convertedResponses = new ArrayList<Response>();
		// Any stored question whose id appears among these submitted values is skipped and not
		// carried into the rebuilt list; response ids listed in deletedResponses are left out by
		// hasValidResponses.
		List<String> existingQuestions = Arrays.asList(context
				.getUtf8ParameterValues(decode(-32326, -16216)));
		List<String> deletedResponses = Arrays.asList(context
				.getUtf8ParameterValues(decode(-32350, -13352)));
		// When questions is null there is nothing stored to carry over, so only newly entered rows
		// are read.
		if (questions != null) {
			for (Question question : questions) {
				if (!existingQuestions.contains(question.getId())) {
					String questionValue =
							context.getStringParameter(decode(-32370, -28267) + question.getId());
					String typeOverrideStr =
							context.getStringParameter(decode(-32330, 23366) + question.getId());
					// determine type of question on submitted page;
					// default to question's configured type if not explicitly changed
					QuestionType type = QuestionType.fromValue(typeOverrideStr);
					if (type == null) {
						type = question.getType();
					}

					// A stored question is kept only when its submitted text is not blank. With
					// valid responses it takes the submitted text and type; otherwise the branch
					// below keeps it with its configured type.
					if ((!StringUtils.isBlank(questionValue) && type != null)) {
						if (hasValidResponses(
								context,
								question.getId(),
								deletedResponses,
								convertedResponses,
								type,
								true)) {
							dynamicQuestions.add(new Question(question.getId(), 
									getPageKey(), 
									questionValue,
									i++,
									type,
									false));
						} else {
							// without valid responses the question keeps its id
							// as text and its configured type
							dynamicQuestions.add(new Question(question.getId(), getPageKey(),
									question.getId(), i++, question.getType(), false));
						}
					} else {
						// With isDynamic false the helper returns false before touching
						// convertedResponses, so a blank stored question is dropped together with
						// its responses.
						hasValidResponses(
								context,
								question.getId(),
								deletedResponses,
								convertedResponses,
								type,
								false);
					}

				}

			}
		}

		// gather and add newly entered questions
		List<Integer> rowNums = collectIndices(
				context,
				decode(-32366, -2017) , 
				decode(-32345, -6193));
		// collectIndices returns row numbers in the order the context enumerates parameter names,
		// so they are sorted to keep new questions in their on-page order.
		Collections.sort(rowNums);

		// The text and type names built here match the names renderQuestionRow gives a blank
		// question block, with entryNum as its index.
		for (int entryNum : rowNums) {
			String questionValue = context.getStringParameter(decode(-32337, 12935)
					+ entryNum);
			String typeOverrideStr = context.getStringParameter(decode(-32372, -9081)
					+ entryNum);

			QuestionType type = QuestionType.fromValue(typeOverrideStr);

			// Unlike stored questions, a new one with blank text, no parsable type or fewer than
			// two accepted responses is dropped outright; its id is the row number as text.
			if (!StringUtils.isBlank(questionValue) && type != null) {
				// only add the question if it has valid responses
				if (hasValidResponses(
						context,
						entryNum + "",
						deletedResponses,
						convertedResponses,
						type,
						true)) {
					dynamicQuestions.add(new Question(entryNum + "", getPageKey(),
							questionValue, i++, type, true));
				}
			}

		}

		// keep the submitted questions and responses only if their ratings are valid
		if (validateRatings(dynamicQuestions, convertedResponses)) {
			// Reached only when both rating checks pass; otherwise the earlier lists stay in place
			// and the submitted rows are discarded, while subject and roles keep their new values.
			questions = dynamicQuestions;
			responses = convertedResponses;
		}
		return this;
	}

	/*
	 * Checks the Promotion Potential and Retention Risk questions for
	 * distinct ratings.
	 * 
	 * Return false if:
	 * 
	 * - Promotion Potential ratings are not distinct or Retention Risk ratings
	 * are not distinct.
	 */
	private boolean validateRatings(List<Question> questions,
			List<Response> responses) {
		// Only promotion-potential and retention-risk questions are checked; reason-for-leaving
		// questions and any other type never make validation fail. Example: one retention-risk
		// question whose two responses are both rated 1.0 makes the whole submission invalid.
		List<Question> promQs = new ArrayList<Question>();
		List<Question> retentionQs = new ArrayList<Question>();

		for (Question q : questions) {
			if (q.getType() == QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL) {
				promQs.add(q);
			} else if (q.getType() == QuestionType.QUESTION_TYPE_RETENTION_RISK) {
				retentionQs.add(q);
			}
		}

		// are promotion potential/risk ratings distinct
		if (!hasDistinctRatings(promQs, responses))
			return false;
		if (!hasDistinctRatings(retentionQs, responses))
			return false;

		return true;
	}

	// return true if there are no questions or a question has two responses
	// with different ratings
	private boolean hasDistinctRatings(List<Question> questions,
			List<Response> responses) {
		if (questions.isEmpty()) {
			return true;
		}

		// cycle through response values for questions. As soon as two
		// responses of a question differ in rating, return true
		for (Question q : questions) {
			// Each rating is compared only with the first rating seen for the same question.
			// Example: ratings 2.0, 2.0, 3.0 return true at the third response; ratings 2.0, 2.0
			// or a single response add nothing, so the group gives false unless another question
			// in it has differing ratings.
			Double rating = null;
			for (Response r : responses) {
				if (r.getQuestionId().equals(q.getId())) {
					if (rating == null) {
						rating = new Double(r.getRating());
					} else {
						if (!rating.equals(r.getRating())) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns the numeric suffixes of parameter names that start with prefix but not with
	 * idprefix, in enumeration order. The suffix is read from one character past the end of
	 * prefix: with a prefix of length 5 and a name of length 8, the last two characters are
	 * parsed. A suffix that is not a plain integer makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	private List<Integer> collectIndices(TransactionContext context,
			String prefix, String idprefix ) {
		
		List<Integer> result = new ArrayList<Integer>();

		// go through all parameter names to find entries to be added
		for (Enumeration<?> names = context.getParameterNames(); names
				.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (name.startsWith(prefix) && !name.startsWith(idprefix)) {
				result.add(Integer.valueOf(Integer.parseInt(name.substring(prefix.length() + 1))));
			}
		}

		return result;
	}
	
	/**
	 * Gathers the accepted responses of one question into questionResponses and reports whether at
	 * least two were accepted. On true it appends those to convertedResponses; on false it appends
	 * the originals kept in newResponses. With isDynamic false it returns false right after the
	 * first loop, leaving convertedResponses unchanged.
	 */
	private boolean hasValidResponses(TransactionContext context,
			String questionId, List<String> deletedResponses,
			List<Response> convertedResponses, QuestionType type,
			boolean isDynamic) {
		// i numbers accepted responses from 1 and ends one past their count, so addQuestion below
		// means at least two accepted responses.
		int i = 1;
		List<Response> questionResponses = new ArrayList<Response>();
		List<Response> newResponses = new ArrayList<Response>();

		if (responses != null) {
			for (Response response : responses) {
				// With isDynamic false, every stored response of the question is copied as stored
				// and renumbered, ignoring request values and the deleted list.
				if (response.getQuestionId().equals(questionId) && !isDynamic) {
					questionResponses.add(new Response(response.getId(), 
							questionId, 
							response.getText(),
							i++, 
							response.getRating()));
					newResponses.add(response);
				} else if (response.getQuestionId().equals(questionId)
						&& !deletedResponses.contains(response.getId())) {
					// A stored response that was not deleted is read back from the request through
					// its text and rating fields, named with the question id and response id just
					// as renderQuestion writes them.
					String responseId = response.getId();
					String responseValue =
							context.getStringParameter(
									decode(-32375, -9595) + questionId + "" + response.getId());
					String responseValueText =
							context.getStringParameter(
									decode(-32377, 16908) + questionId + "" + response.getId());

					boolean invalidResponseValue = false;
					double responseRating = 0;
					// The original is remembered before parsing, so it can be passed on unchanged
					// if the question ends with fewer than two accepted responses.
					newResponses.add(response);
					// Rating text that does not parse marks the value invalid and leaves the
					// rating at 0.
					try {
						responseRating = Double.parseDouble(responseValueText);
					} catch (NumberFormatException e) {
						invalidResponseValue = true;
					}

					// Accepted when the text is not blank and either the question is a
					// reason-for-leaving one, whose rating is not checked and stays 0 if it does
					// not parse, or the rating parses to zero or more. Example: text with rating
					// "-1" is not accepted here but falls to the branch below.
					if (!StringUtils.isBlank(responseValue)
							&& (type == QuestionType.QUESTION_TYPE_REASON_LEAVING
									|| (!invalidResponseValue && responseRating >= 0))) {
						questionResponses.add(new Response(responseId,
								questionId, responseValue, i++, responseRating));
						continue;
					} else if (!StringUtils.isBlank(responseValue)
							|| !StringUtils.isBlank(responseValueText)) {
						// if a rating value and
						// text are missing, remove
						// the response for defaulting
						questionResponses.add(new Response(response.getId(),
								questionId, response.getText(), i++,
								response.getRating()));
					}
				}
			}
		}

		// Stored questions whose text was blank end here, adding nothing to convertedResponses.
		if (!isDynamic) {
			return false;
		}
		
		// New response rows of this question are found by the prefixes plus the question id, then
		// sorted so they follow the stored ones in their on-page order.
		List<Integer> responseNums = collectIndices(
				context,
				decode(-32365, 26188) + questionId, 
				decode(-32341, -7458) + questionId);
		Collections.sort(responseNums);

		// Each row number f rebuilds the same text and rating names that renderQuestion and
		// renderQuestionRow give blank rows.
		for (int f : responseNums) {
			String responseValue =
					context.getStringParameter(decode(-32365, 26188) + questionId + "" + f);
			String responseValueText =
					context.getStringParameter(decode(-32341, -7458) + questionId + "" + f);

			boolean invalidResponseValue = false;
			double responseRating = 0;
			try {
				responseRating = Double.parseDouble(responseValueText);
			} catch (NumberFormatException e) {
				invalidResponseValue = true;
			}

			if (!StringUtils.isBlank(responseValue) 
					&&(type == QuestionType.QUESTION_TYPE_REASON_LEAVING
					|| (!invalidResponseValue && responseRating >= 0))) {
				// New responses get a null id; they follow the same acceptance rule as stored
				// ones, but a rejected new row is not kept in any form.
				questionResponses.add(new Response(null,
						questionId, responseValue, i++, responseRating));
			}
		}
		
		// Example: one stored and one new response accepted leave i at 3, so the question is kept;
		// a single accepted response leaves i at 2 and the question is not added.
		boolean addQuestion = i > 2;

		// On true only the accepted responses are passed on; otherwise the stored, non-deleted
		// responses of the question go on unchanged and any new rows are lost.
		if (addQuestion) {
			convertedResponses.addAll(questionResponses); 
		} else {
			// keep the original responses of the question
			convertedResponses.addAll(newResponses);
		}
		return addQuestion;
	}

	/**
	 * Saves the evaluation.
	 *
	 * @param context
	 *            a transaction context
	 * @param rContext
	 *            the appraisal context
	 * @param bEdit
	 */
	@Override
	public void saveEvaluation(TransactionContext context,
			AppraisalContext rContext, boolean bEdit) {
		// Only viewers for whom isRater is false save a choice; appraisees, for whom isRater
		// always returns true, save nothing, and null questions also save nothing.
		if ((questions != null) &&!isRater(rContext)) {
			Map<String, String> questionResponseMap =
					new HashMap<String, String>();

			// Each question id maps to the submitted value of its check-box group, which
			// renderEditor sets to the response id of each box.
			for (Iterator<Question> it = questions.iterator(); it.hasNext();) {
				Question q = it.next();
				String questionId = q.getId();
				questionResponseMap.put(questionId, context
						.getStringParameter(decode(-32370, -28267) + questionId));
			}

			LinkDaoAlt ent = new LinkDaoAlt(context.getConnection(), context.getIDManager());
			// The first save inserts a new entry for the appraisal id and page key; later saves
			// build a replacement entry with the stored id and key and update it, so the entry
			// holds only the latest map.
			if (evaluation == null) {
				evaluation = new LinkEntry(rContext.getAppraisalId(),
						getPageKey(), questionResponseMap);
				ent.insert(evaluation);
			} else {
				evaluation = new LinkEntry(LinkEntry.idOf(evaluation),
						LinkEntry.keyOf(evaluation), questionResponseMap);
				ent.update(evaluation);
			}
		}
	}
	
	@Override
	public Element renderEditor(ViewContext pageContext, String action,
			AppraisalContext rContext, boolean isForm, boolean useValuesFromMap,
			boolean isAdmin) {
		// The page div is returned empty when questions or responses are null, and also for
		// viewers who are neither an other rater nor an admin.
		Div pageElement = createPageDiv(pageContext, null);
		if (questions != null && responses != null) {

			if (!isOtherRater(rContext) && !isAdmin) {
				// only raters should see the editor
				return pageElement;
			}
			
			ResourceBundle bundle = pageContext.getBundle();
			
			if (isForm) {
				// canEdit is called with isAdmin false here, so the read-only message appears only
				// when the viewer is a rater participant equal to the subject and the evaluation
				// is missing or incomplete.
				if (!canEdit(rContext, useValuesFromMap, false, true)) {
					// read-only message
					Element message = 
							new org.apache.ecs.html.P()
									.addElement(pageContext.getResourceString(decode(-32351, -18132)))
									.setClass(decode(-32327, 2283));
					pageElement.addElement(message);
				}
			}

			Div questionContainer; // holds a question and its responses

			for (Question question : questions) {
				questionContainer = new Div();
				questionContainer.setClass(decode(-32344, -28721));
				Label questionPrompt = new Label();
				// Question and response texts are used as keys into the page bundle, so each must
				// exist there or ResourceBundle.getString throws MissingResourceException.
				questionPrompt.addElement(bundle.getString(question.getText()));
				questionContainer.addElement(questionPrompt);

				String questionId = question.getId();
				// Boxes are disabled for viewers isRater returns true for, and on every call from
				// renderForm, which passes useValuesFromMap true.
				boolean disableResponse = isRater(rContext)
						|| useValuesFromMap;

				for (Iterator<Response> responseIt = responses.iterator(); responseIt
						.hasNext();) {
					Response response = responseIt.next();
					if (response.getQuestionId().equals(questionId)) {
						String responseId = response.getId();
						// All boxes of one question share this name and carry the response id as
						// value; saveEvaluation reads the same name to learn the chosen response.
						String name = decode(-32370, -28267) + question.getId();
						LabelledCheck labelledCheck =
								com.lorlator.util.FormFields.createLabelledCheck(
										response.getId(),
										name,
										response.getId(),
										isValueSaved(questionId, responseId),
										bundle.getString(response .getText()));
						labelledCheck.getInput().setDisabled(disableResponse);
						labelledCheck.getInput().setClass(decode(-32336 , 11925));
						questionContainer.addElement(labelledCheck.toElement());
					}
				}
				pageElement.addElement(questionContainer);
			}
		}

		return pageElement;
	}

	/**
	 * A null evaluation, or no entry for the question, means no box is pre-ticked.
	 */
	private boolean isValueSaved(String questionId, String responseId) {
		if (evaluation == null) {
			return false;
		}
		String selectedId = evaluation.getResponseMap().get(questionId);
		return responseId.equals(selectedId);
	}

	/**
	 * Prepends a fixed prefix to name; the result serves as the client-side handler for the type
	 * select, the add button and the delete action.
	 */
	private String fieldId(String name) {
		return decode(-32368, 17502)+ name;
	}

	/**
	 * Returns true when isRater holds and isAdmin is false, when the viewer is not a rater
	 * participant, or when the viewer differs from the subject. Only the subject as a rater
	 * participant depends on the evaluation: it must exist with every question answered.
	 */
	@Override
	public boolean canEdit(AppraisalContext rContext,
			boolean useValuesFromMap, boolean isAdmin, boolean bUseCheckForAdmin) {
		if (isRater(rContext) && !isAdmin) {
			return true;
		}
		
		boolean othrRtr = !isRaterParticipant(rContext.getParticipant());
		if (othrRtr) {
			return true;
		}
		
		Participant otherRater = rContext.getParticipant();
		if (!otherRater.equals(getSubject())) {
			return true;
		}
		// evaluation is checked first because allQuestionsAnswered reads its map without a null
		// check.
		return (evaluation != null) && allQuestionsAnswered();
	}

	// true if every question has a saved response in the evaluation
	private boolean allQuestionsAnswered() {
		Map<String, String> qrMap = evaluation.getResponseMap();
		// With no questions there is nothing to answer, so an existing evaluation counts as
		// complete.
		if (questions == null) {
			return true;
		}
		for (Iterator<Question> it = questions.iterator(); it.hasNext();) {
			Question q = it.next();
			if ((qrMap.get(q.getId()) == null)
					|| (!qrMap.keySet().contains(q.getId())))
				return false;
		}
		return true;
	}

	/**
	 * Null or empty roles mean not an other rater; any other role set counts unless it includes
	 * APPRAISEE.
	 */
	@Override
	public boolean isOtherRater(AppraisalContext rContext) {
		if (rContext.getRoles() == null || rContext.getRoles().isEmpty()) {
			return false;
		}
		return !(rContext.getRoles().contains(AppraisalRole.APPRAISEE));
	}

	/**
	 * A viewer with no roles, or an appraiser, counts as a rater only when the page's access level
	 * grants none of their roles. An appraisee always counts, a super appraiser counts unless the
	 * page grants APPRAISER or SUPER_APPRAISER, and any other role set does not. APPRAISEE is
	 * tested first, so a viewer holding it together with another role is treated as an appraisee.
	 */
	@Override
	public boolean isRater(AppraisalContext rContext) {
		if (rContext.getRoles() == null || rContext.getRoles().isEmpty()) {
			return !roles.grantsAny(rContext.getRoles());
		}

		// different views for appraisee vs raters
		if (rContext.getRoles().contains(AppraisalRole.APPRAISEE))
			return true;
		else if (rContext.getRoles().contains(AppraisalRole.APPRAISER)) {
			return !roles.grantsAny(rContext.getRoles());
		} else if (rContext.getRoles().contains(AppraisalRole.SUPER_APPRAISER)) {
			if (roles.grants(AppraisalRole.APPRAISER)) {
				return false;
			}
			if (roles.grants(AppraisalRole.SUPER_APPRAISER)) {
				return false;
			}
			return true;
		} else
			return false;
	}

	/**
	 * Renders the form page.
	 *
	 * @param page
	 *            a page context
	 * @param rContext
	 *            the appraisal context
	 * @param isAdmin
	 */
	@Override
	public Element renderForm(ViewContext page, AppraisalContext rContext,
			boolean isAdmin) {
		// Draws the read-only variant: isForm false skips the read-only message, useValuesFromMap
		// true disables every box, and isAdmin is forced false, so only other raters get content.
		return renderEditor(page, null, rContext, false, true, false);
	}

	/**
	 * Renders the page
	 *
	 * @param table
	 * @param page
	 *            a page context
	 * @param form
	 * @param values
	 * @param chain
	 */
	@Override
	public void render(Div table, ViewContext page,
			FormData form, Map<String, FieldValue> values, AppraisalChain chain) {
		// Header and question blocks are added to the same container, header first.
		renderHeader(page, table, chain);
		renderResponses(page, table, form);
	}

	@Override
	public List<String> getKeys() {
		// The page contributes no field keys.
		return Collections.emptyList();
	}
	
	/**
	 * Renders the page header.
	 *
	 * @param page
	 *            a page context
	 * @param table
	 * @param chain
	 */
	private void renderHeader(ViewContext page,
			Div table, AppraisalChain chain) {
		// The field set holds the page summary, the access-level display and a chain selector for
		// the subject.
		FieldSet fieldSet = 
				com.lorlator.util.FormFields.createFieldSet(page
						.getBundle().getString(decode(-32371, 20220)));
		fieldSet.addElement(renderPageSummary(page, this, chain));
		fieldSet.addElement(renderAccessLevel(page, roles, true));

		Div div = new Div();

		ChainSelector select = new ChainSelector(chain);
		// The selector's parameter name is the one bindParameters reads to find the subject, and
		// it starts on the current subject when there is one.
		div.addElement(select.build(
				page.getBundle(),
				decode(-32346, -10226),
				decode(-32322, -30564),
				(subject == null) ? null : subject,
				false).toElement());
		div.setClass(decode(-32360, -11990));
		fieldSet.addElement(div);

		table.addElement(fieldSet);
	}

	/*
	 * Renders a select field
	 */
	private final SelectField createRatingSelect(QuestionType questionType,
			Locale language, String name, String title) {

		List<Element> options = new ArrayList<Element>();
		Option oPromotion = new Option();
		// A null type, as for a blank new block, preselects promotion potential; otherwise only
		// the option matching the type is selected, and a type outside these three leaves none
		// selected.
		boolean isProm =  (questionType == null ) || (questionType == QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL);
		oPromotion.setSelected(isProm);
		oPromotion.setValue(QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL.getValue());
		oPromotion.setTagText(LocaleMessages.getString(decode(-32381, 11451),
				language));
		options.add(oPromotion);
		Option oRetention = new Option();
		boolean isReten =  questionType == null ? false : questionType == QuestionType.QUESTION_TYPE_RETENTION_RISK;
		oRetention.setSelected(isReten);
		oRetention.setValue(QuestionType.QUESTION_TYPE_RETENTION_RISK
				.getValue());
		oRetention.setTagText(LocaleMessages.getString(decode(-32380, 25021),
				language));
		options.add(oRetention);

		Option oReasn = new Option();
		boolean isReasons =  questionType == null ? false : questionType == QuestionType.QUESTION_TYPE_REASON_LEAVING;
		oReasn.setSelected(isReasons);
		oReasn.setValue(QuestionType.QUESTION_TYPE_REASON_LEAVING
				.getValue());
		oReasn.setTagText(LocaleMessages.getString(decode(-32332, -5920),
				language));
		options.add(oReasn);

		// name serves as both field id and field name, and the change handler is derived from it
		// through fieldId.
		SelectField selectField = new SelectField(name , title, name, options, language);
		selectField.getLabel().addElement(FormFields.createRequiredMark());
		selectField.getLabel().setClass(decode(-32364, -22069));
		selectField.getSelect().setOnChange(fieldId(decode(-32384, 13679) + name+ ""));

		return selectField;

	}

	/**
	 * Creates a text area.
	 * 
	 * @param name
	 *            Name of the field
	 * @param text
	 *            initial text of the field
	 * @param page
	 *            a page context
	 * @param language
	 */
	private final LabelledTextArea createTextArea(String name, String text,
			ViewContext page, Locale language) {
		// The text area is marked required, with the label text taken from the page bundle.
		LabelledTextArea textArea = 
				com.lorlator.util.FormFields.createTextArea(name ,
						text,
						1000,
						50,
						page.getBundle().getString(decode(-32321, -2805)));
		textArea.markRequired(page.getBundle());
		return textArea;
	}

	// the new behaviour ratings table row. rowCounter is used to keep track of
	// the number for displaying to the user which row we're adding
	protected Element renderQuestionRow(ViewContext page,
			int questionIndex) {

		// Builds a blank question block at questionIndex: title, delete action, a type select
		// defaulting to promotion potential, a text area and MAX_ROWS empty response rows. Field
		// names use the prefixes bindParameters and hasValidResponses read for new entries, with
		// questionIndex as the row number.
		Div behaviourRow = new Div();
		behaviourRow.setID(decode(-32374, 26173));
		behaviourRow.setClass(decode(-32339, 12555));

		final Label cellTitle = new Label();
		// rowCounter is shown and then advanced, so with rowCounter starting at 1 and two
		// questions already rendered, this block is titled 3.
		cellTitle.addElement(MessageFormat.format(
				page.getResourceString(decode(-32328, 25020)),
				rowCounter++ + ""));
		cellTitle.setClass(decode(-32343, -15278));
		behaviourRow.addElement(cellTitle);

		behaviourRow.addElement(createActionBar(
				page,
				questionIndex + "",
				true,
				false).generate());

		// add question type select
		SelectField typeSelect =
				createRatingSelect(
						null,
						page.getLocale(),
						decode(-32372, -9081) + questionIndex,
						page.getResourceString(decode(-32379, 29153)));
		behaviourRow.addElement(typeSelect.toElement());

		// add question text area
		behaviourRow.addElement(createTextArea(
				decode(-32337, 12935) + questionIndex,
				"",
				page,
				page.getLocale()).toElement());

		final Label legend = new Label();
		legend.addElement(page.getResourceString(decode(-32340, 2869))).addElement(
			FormFields.createRequiredMark());
		behaviourRow.addElement(legend);

		// start responses table

		final TableStyler tableStyler = new TableStyler();
		// create table for response entries
		final Table resposesTable = new Table();
		
		// add title row
		final HtmlCell responseDescription =
				new HtmlCell(page.getResourceString(decode(-32334, 17652)));
		responseDescription.setID(decode(-32338, -29267));
		// Header row: two captioned cells and a styled empty cell above the remove-link column.
		resposesTable
				.addElement(new TR().addElement(new HtmlCell(page.getResourceString(decode(-32348, -15364)))).addElement(
						responseDescription).addElement(
						new HtmlCell("").setStyle(decode(-32331, 11224))));

		// Styling is applied before the response rows are added, while renderQuestion applies it
		// after.
		TableStyler.apply(resposesTable);

		for (int j = 0; j < MAX_ROWS; j++) {
			int responseRank = j+1;
			// Ranks run from 1 to MAX_ROWS and are appended straight after the index, so index 1
			// with rank 2 gives the suffix "12".
			String responseName = decode(-32365, 26188) + questionIndex + "" + responseRank
							+ "";
			String responseText = "";
			LabelledTextArea textarea =
					com.lorlator.util.FormFields.createTextArea(responseName,
							responseText,
							1000, 50, "");

			String responseRate = decode(-32341, -7458) + questionIndex + "" + responseRank
								+ "";
			String responseVal = "";
			LabelledTextArea ta =
					com.lorlator.util.FormFields.createTextArea(
							responseRate,
							responseVal, 1000, 10, "");
			
			// Ranks 1 and 2 are required, matching the minimum of two accepted responses that
			// hasValidResponses enforces.
			if (responseRank <= SECOND_ROW) {
				textarea.markRequired(page.getBundle());
				ta.markRequired(page.getBundle());
			}

			TR resposesRow = new TR();
			
			// Only the inputs of the last row are wrapped by the table styler.
			if (responseRank == MAX_ROWS){
				resposesRow.addElement(new TD(tableStyler.wrap(textarea.getInput())));
			} else {
				resposesRow.addElement(new TD(textarea.getInput()));
			}
				
			if (responseRank == MAX_ROWS){
				resposesRow.addElement(new TD(tableStyler
						.wrap(ta.getInput())));
			} else {
				resposesRow.addElement(new TD(ta.getInput()));
			}
			
			
			// Rows 3 and 4 get a remove link, and the icon on the last row also gets an extra
			// style.
			if (responseRank > SECOND_ROW){
				
				I i = new I();
				i.setClass(decode(-32376, -3732));
				if (responseRank == MAX_ROWS)
					i.setStyle(decode(-32361, 8198));
				
				Element addRemoveFile = new A().addElement(i)
						.setTitle(page.getBundle()
								.getString(decode(-32355, 16915)));
				TD actionCell = new TD(addRemoveFile);
				resposesRow.addElement(actionCell);
			}
			resposesTable.addElement(resposesRow);
		}
		
		behaviourRow.addElement(resposesTable);

		behaviourRow.addElement(new HR());

		return behaviourRow;
	}


	/**
	 * A single add button, aligned left, whose click handler is built through fieldId.
	 */
	protected Element renderAddButton(ViewContext page) {
		Div buttonDiv = new Div();
		ActionButton addButton = 
			ActionButton.create(buttonId,
						page.getBundle().getString(decode(-32362, 20601)),
						IconType.PLUS);
		addButton.addHandler(new EventBinding(
				EventType.CLICK,
				fieldId(decode(-32356, -2911))));
		addButton.setAlignment(Alignment.LEFT);
		buttonDiv.addElement(addButton.generate());
		return buttonDiv;
	}

	private List<ComponentActionItem> buildActionItems(
			final ResourceBundle resources, final String rowId, final boolean hasActions) {
		final List<ComponentActionItem> actionItems =
				new ArrayList<ComponentActionItem>();
		// Without actions the list is empty and the bar has no items; with them there is one
		// delete item carrying the row id as an attribute for its client handler.
		if (hasActions) {
			ComponentActionItem deleteActionItem = new ComponentActionItem(
					decode(-32363, 14299),
					resources.getString(decode(-32378, 12024)),
					fieldId(decode(-32323, 22810)));
			deleteActionItem.addAttribute(decode(-32354, -22122), rowId);
			actionItems.add(deleteActionItem);
		}
		return actionItems;
	}

	private final ActionBar createActionBar(final ViewContext page,
			final String rowId,
			final boolean hasActions, boolean standAlone) {

		final List<ComponentActionItem> actionItems =
				buildActionItems(page.getBundle(), rowId, hasActions);
		final ActionBar actionBar = ActionBar.create(
				"",
				actionItems.toArray(new ComponentActionItem[actionItems.size()]));
		// renderQuestion passes isAdmin here, and renderQuestionRow passes false.
		actionBar.setStandAlone(standAlone);
		return actionBar;
	}

	/**
	 * Draws stored question questionIndex with its responses as editable fields, then tops up the
	 * response table with blank rows. questionIndex must be a valid index into questions, or
	 * List.get throws IndexOutOfBoundsException.
	 */
	protected Element renderQuestion(int questionIndex, ViewContext page,
			boolean isAdmin) {

		Div totalQuestions = new Div();
		if (questions == null || responses == null) {
			return totalQuestions;
		}

		totalQuestions.setClass(decode(-32333, 6172));
		Div questionRows = null;

		// extract all available responses
		List<Response> questionResponses = new ArrayList<Response>();
		Question question = questions.get(questionIndex);

		// Responses are matched to the question ignoring case here, while the other methods match
		// question ids exactly.
		for (int f = 0; f < responses.size(); f++) {
			if (responses.get(f).getQuestionId()
					.compareToIgnoreCase(question.getId()) == 0) {
				questionResponses.add(responses.get(f));
			}
		}

		// Render headers
		totalQuestions.setID(decode(-32369 , -27185) +question.getId());

		// The counter is passed as an Integer, so MessageFormat formats it as a number for the
		// format's locale, while renderQuestionRow passes it as text.
		Label cellTitle = new Label();
		cellTitle.addElement(
				MessageFormat.format(page.getResourceString(decode(-32328, 25020)),
						rowCounter++)).setClass(
				decode(-32343, -15278));
		totalQuestions.addElement(cellTitle);

		totalQuestions.addElement(createActionBar(
				page,
				question.getId(),
				true,
				isAdmin).generate());

		// - render the rating
		SelectField typeSelect =
				createRatingSelect(
						question.getType(),
						page.getLocale(),
						decode(-32330, 23366) + question.getId(),
						page.getResourceString(decode(-32379, 29153)));
		// Admins see the type select disabled.
		typeSelect.setDisabled(isAdmin);
		totalQuestions.addElement(typeSelect.toElement());

		// The stored question text is placed under the name bindParameters reads as that
		// question's submitted text.
		LabelledTextArea textArea =
				createTextArea(
						decode(-32370, -28267) + question.getId(),
						question.getText(),
						page,
						page.getLocale());
		totalQuestions.addElement(textArea.toElement());

		Label legend = new Label();
		legend.addElement(
					page.getResourceString(decode(-32340, 2869)))
					.addElement(
					FormFields.createRequiredMark());
		totalQuestions.addElement(legend);

		// start responses table
		boolean isRiskRating =
				question.getType() == QuestionType.QUESTION_TYPE_REASON_LEAVING;
		// isRiskRating is true only for reason-for-leaving questions; it adds a style to the
		// description caption and an attribute to each rating input.
		final TableStyler tableStyler = new TableStyler();
		// create table for response entries
		final Table resposesTable = new Table() ;
		// add title row
		
		HtmlCell responseDescription =  new HtmlCell(page.getResourceString(
				decode(-32334, 17652)));
		responseDescription.setID(decode(-32338 , -29267));
		if (isRiskRating)
			responseDescription .setStyle(decode(-32361, 8198));
		
		resposesTable.addElement(new TR().addElement(new HtmlCell(page
				.getResourceString(decode(-32348, -15364)))).addElement(
				responseDescription).addElement(
				new HtmlCell("").setStyle(decode(-32331, 11224))));

		// remainingRows is how many blank rows are still needed to reach MAX_ROWS; responseCount
		// counts rows written so far and carries on into the blank rows.
		int remainingRows = MAX_ROWS;
		int responseCount = 0;
		if (!questionResponses.isEmpty()) {
			for (Response response : questionResponses) {

				// Stored rows are named with the question id and response id, which is how
				// hasValidResponses finds them again; the first field holds the response text and
				// the second its rating.
				String responseRate =
						decode(-32375, -9595) + response.getQuestionId() + "" + response.getId();
				LabelledTextArea ta =
						com.lorlator.util.FormFields.createTextArea(responseRate,
								response.getText(),
								1000,
								50,
								"");
				String responseRank = decode(-32377 ,16908) + response.getQuestionId() + "" + response.getId();
				LabelledTextArea textarea =
						com.lorlator.util.FormFields.createTextArea(responseRank, "" + response.getRating(),
								1000, 10, "");

				// responseCount is zero-based here, so the first two stored responses are the
				// required ones.
				if (responseCount < SECOND_ROW) {
					ta.markRequired(page.getBundle());
					textarea.markRequired(page.getBundle());
				}

				if (isRiskRating) {
					textarea.getInput().addAttribute(decode(-32349, 29511), decode(-32361 , 8198));
				}

				TR resposesRow = new TR();
				// The last stored row is wrapped only for non-admins with at least MAX_ROWS stored
				// responses; with fewer, the last blank row gets the wrapping instead.
				if ((!isAdmin)
						&& (questionResponses.size() >= MAX_ROWS)
						&& (responseCount == questionResponses.size() - 1)) {
					resposesRow.addElement(new TD(tableStyler.wrap(ta.getInput())));
				} else {
					resposesRow.addElement(new TD(ta.getInput()));
				}
				
				if ((!isAdmin) && (questionResponses.size() >= MAX_ROWS) && (responseCount == questionResponses.size() - 1)) {
					resposesRow.addElement(new TD(tableStyler
							.wrap(textarea.getInput())));
				} else {
					resposesRow.addElement(new TD(textarea.getInput()));
				}
				
				// From the third stored response on, non-admins get a remove link whose icon
				// carries a flag and the response id.
				if ((!isAdmin) && (responseCount >= SECOND_ROW)) {
					I removeIcon = new I();
					removeIcon.setClass(decode(-32376, -3732));
					removeIcon.addAttribute(decode(-32367, -3649), BooleanText.toText(true));
					removeIcon.addAttribute(decode(-32373, 13104), response.getId());
					Element addRemoveFile = new A().addElement(removeIcon).setTitle(
							page.getBundle().getString(decode(-32355, 16915)));
					TD actionCell = new TD(addRemoveFile);
					resposesRow.addElement(actionCell);
				}

				resposesTable.addElement(resposesRow);
				responseCount++;

			}
			// More than MAX_ROWS stored responses make remainingRows negative, which leads to the
			// single extra row below.
			remainingRows -= questionResponses.size();
		}

		// Admins get neither blank rows nor the extra row, only stored responses.
		if (!isAdmin) {
			if (remainingRows > 0) {
				// fill up the table with empty rows
				for (int j = 0; j < remainingRows; j++) {
					// Blank rows continue the numbering: with one stored response they are
					// numbered 2, 3 and 4, row 2 is required, rows 3 and 4 get a remove link, and
					// row 4 is wrapped. These names match what hasValidResponses collects for new
					// responses.
					responseCount++;

					LabelledTextArea textarea =
							com.lorlator.util.FormFields.createTextArea(
									decode(-32365, 26188) + question.getId() + "" + responseCount, 
									"",
									1000, 
									50, 
									"");
					LabelledTextArea ta =
							com.lorlator.util.FormFields.createTextArea(decode(-32341, -7458) + question.getId() + "" + responseCount, 
									"", 
									1000,
									10,
									"");

					if (isRiskRating) {
						ta.getInput().addAttribute(decode(-32349, 29511), decode(-32361, 8198));
					}

					if (responseCount <= SECOND_ROW) {
						textarea.markRequired(page.getBundle());
						ta.markRequired(page.getBundle());
					}

					TR resposesRow = new TR();
					if (responseCount == MAX_ROWS){
						resposesRow.addElement(new TD(tableStyler.wrap(textarea.getInput())));
					} else {
						resposesRow.addElement(new TD(textarea.getInput()));
					}

					if (responseCount == MAX_ROWS){
						resposesRow.addElement(new TD(tableStyler
								.wrap(ta.getInput())));
					} else {
						resposesRow.addElement(new TD(ta.getInput()));
					}


					if (responseCount > SECOND_ROW){

						I i = new I();
						i.setClass(decode(-32376, -3732));
						if (responseCount == MAX_ROWS)
							i.setStyle(decode(-32361, 8198));

						Element addRemoveFile = new A().addElement(i)
								.setTitle(page.getBundle()
										.getString(decode(-32355, 16915)));
						TD actionCell = new TD(addRemoveFile);
						resposesRow.addElement(actionCell);
					}
					resposesTable.addElement(resposesRow);
				}
			} else {
				// all rows are used: add one more empty row
				responseCount++;
				// With MAX_ROWS or more stored responses, one blank row numbered one past the
				// count is added, so five stored responses give row 6. It is always wrapped, and
				// since its number is above SECOND_ROW it always gets a styled remove link.
				String responseId = decode(-32365, 26188) + question.getId() + "" + responseCount;

				LabelledTextArea textarea =
						com.lorlator.util.FormFields.createTextArea( responseId,
								"", 
								1000, 
								50, 
								"");

				String responseRate = decode(-32341, -7458) + question.getId() + "" + responseCount;
				LabelledTextArea ta =
						com.lorlator.util.FormFields.createTextArea( responseRate,
								"", 
								1000, 
								10, 
								"");

				if (isRiskRating) {
					ta.getInput().addAttribute(decode(-32349, 29511), decode(-32361, 8198));
				}

				TR resposesRow = new TR();
				resposesRow.addElement(new TD(tableStyler.wrap(textarea.getInput())));
				resposesRow.addElement(new TD(tableStyler.wrap(ta.getInput())));

				if (responseCount > SECOND_ROW) {
					I i = new I();
					i.setClass(decode(-32376, -3732));
					i.setStyle(decode(-32361, 8198));
					Element addRemoveFile = new A().addElement(i)
							.setTitle(page.getBundle().getString(decode(-32355, 16915)));
					TD actionCell = new TD(addRemoveFile);
					resposesRow.addElement(actionCell);
				}

				resposesTable.addElement(resposesRow);
			}
		}

		// Styling is applied once every row is in place.
		TableStyler.apply(resposesTable);

		totalQuestions.addElement(resposesTable);

		totalQuestions.addElement(new HR());

		return totalQuestions;
	}

	private void renderResponses(ViewContext page, Div table,
			FormData form) {

		// Any admin level above zero counts as admin.
		boolean isAdmin = form.getAdminLevel() > 0;
		FieldSet fieldSet =
				com.lorlator.util.FormFields.createFieldSet(page
						.getBundle().getString(decode(-32353, 14045)));
		// Null or empty questions show one blank block at index FIRST_ROW so that a first question
		// can be entered.
		if (questions != null
				&& questions.size() > 0) {
			for (int i = 0; i < questions.size(); i++) {
				fieldSet.addElement(renderQuestion(i, page, isAdmin));
			}
		} else {
			fieldSet.addElement(renderQuestionRow(
					page, FIRST_ROW));
		}

		// common button
		if (!isAdmin) {
			// The add button is shown only to non-admins, just as renderQuestion gives blank rows
			// only to non-admins.
			fieldSet.addElement(renderAddButton(page));
		}

		table.addElement(fieldSet);
	}

	public AccessLevel getRoles() {
		return roles;
	}

	/**
	 * Returns the name of the chain entry whose key matches the subject's key, or null when there
	 * is no subject.
	 */
	public String getSubjectLabel( AppraisalChain chain )
	{
		if ( getSubject() == null )
		{
			return null ;
		}
		return chain.findByKey( getSubject().getKey() ).getName() ;
	}

	public Participant getSubject() {
		return subject;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public List<Response> getResponses() {
		return responses;
	}

	// first stage of the string table: xor with the mask and a per-position value
	private static String unmask(String chunk, int mask) {
		// XORs each char with mask combined with a key for its position modulo 7, so the position
		// keys repeat every seven chars. The do-while reads index 0 before testing, so the chunk
		// must hold at least one char, and the result is interned.
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (mask ^ positionKey(index % 7)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Supplies the seven position keys; unmask only passes 0 to 6, and 6 takes the default.
	 */
	private static int positionKey(int position) {
		switch (position) {
			case 0:
				return 8;
			case 1:
				return 51;
			case 2:
				return 70;
			case 3:
				return 62;
			case 4:
				return 25;
			case 5:
				return 230;
			default:
				return 12;
		}
	}

	/**
	 * Turns a call-site id into a table slot and returns that slot's decoded string, decoding on
	 * first use and caching it. Example: id -32329 is 0xFFFF81B7 as an int, and XOR with
	 * 0xFFFF81A4 gives 0x13, so slot 19. The cache is keyed by slot only, so later calls get the
	 * first result whatever seed they pass, and each id must always be used with the same seed.
	 */
	private static String decode(int id, int seed) {
		// Only the low 16 bits are kept, and the slot must fall within the 61 table entries or the
		// array access throws.
		int index = (id ^ 0xffff81a4) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			// The low byte of the first encoded char picks a shift that is taken off both seed
			// bytes.
			int shift = shiftFor(chars[0] & 0xff);
			// Each key byte wraps into 0 to 255. For buttonId's seed 13257, which is 0x33C9, the
			// even key starts from 201 and the odd key from 51, each minus the shift.
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate keys; after each char its key is rotated right
			// by three bits within a byte and mixed with the decoded char, so each char depends on
			// every earlier char of the same parity.
			for (int j = 0; j < chars.length; j++) {
				if (j % 2 == 0) {
					chars[j] = (char) (chars[j] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
				} else {
					chars[j] = (char) (chars[j] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
				}
			}
			// Interning lets repeated lookups share one string instance.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

	/**
	 * Maps the low byte of the first char, 0 to 255, to a shift; 255 is the only value that
	 * reaches the default.
	 */
	private static int shiftFor(int selector) {
		switch (selector) {
			case 0: return 14;
			case 1: return 116;
			case 2: return 61;
			case 3: return 87;
			case 4: return 2;
			case 5: return 64;
			case 6: return 142;
			case 7: return 222;
			case 8: return 160;
			case 9: return 150;
			case 10: return 199;
			case 11: return 183;
			case 12: return 204;
			case 13: return 239;
			case 14: return 85;
			case 15: return 44;
			case 16: return 75;
			case 17: return 192;
			case 18: return 12;
			case 19: return 233;
			case 20: return 194;
			case 21: return 36;
			case 22: return 53;
			case 23: return 180;
			case 24: return 18;
			case 25: return 126;
			case 26: return 40;
			case 27: return 17;
			case 28: return 190;
			case 29: return 148;
			case 30: return 124;
			case 31: return 55;
			case 32: return 77;
			case 33: return 111;
			case 34: return 39;
			case 35: return 115;
			case 36: return 136;
			case 37: return 224;
			case 38: return 252;
			case 39: return 46;
			case 40: return 195;
			case 41: return 175;
			case 42: return 151;
			case 43: return 109;
			case 44: return 15;
			case 45: return 73;
			case 46: return 208;
			case 47: return 218;
			case 48: return 112;
			case 49: return 145;
			case 50: return 202;
			case 51: return 76;
			case 52: return 203;
			case 53: return 167;
			case 54: return 84;
			case 55: return 50;
			case 56: return 166;
			case 57: return 253;
			case 58: return 214;
			case 59: return 232;
			case 60: return 86;
			case 61: return 221;
			case 62: return 110;
			case 63: return 249;
			case 64: return 157;
			case 65: return 134;
			case 66: return 22;
			case 67: return 10;
			case 68: return 178;
			case 69: return 100;
			case 70: return 3;
			case 71: return 21;
			case 72: return 237;
			case 73: return 241;
			case 74: return 133;
			case 75: return 4;
			case 76: return 5;
			case 77: return 93;
			case 78: return 238;
			case 79: return 169;
			case 80: return 80;
			case 81: return 177;
			case 82: return 174;
			case 83: return 58;
			case 84: return 149;
			case 85: return 182;
			case 86: return 60;
			case 87: return 242;
			case 88: return 79;
			case 89: return 220;
			case 90: return 141;
			case 91: return 71;
			case 92: return 28;
			case 93: return 255;
			case 94: return 1;
			case 95: return 152;
			case 96: return 197;
			case 97: return 132;
			case 98: return 54;
			case 99: return 129;
			case 100: return 98;
			case 101: return 121;
			case 102: return 8;
			case 103: return 215;
			case 104: return 31;
			case 105: return 117;
			case 106: return 155;
			case 107: return 162;
			case 108: return 107;
			case 109: return 88;
			case 110: return 244;
			case 111: return 42;
			case 112: return 159;
			case 113: return 139;
			case 114: return 231;
			case 115: return 186;
			case 116: return 65;
			case 117: return 0;
			case 118: return 216;
			case 119: return 78;
			case 120: return 128;
			case 121: return 184;
			case 122: return 97;
			case 123: return 113;
			case 124: return 48;
			case 125: return 66;
			case 126: return 226;
			case 127: return 176;
			case 128: return 49;
			case 129: return 45;
			case 130: return 52;
			case 131: return 83;
			case 132: return 6;
			case 133: return 23;
			case 134: return 193;
			case 135: return 57;
			case 136: return 137;
			case 137: return 217;
			case 138: return 247;
			case 139: return 246;
			case 140: return 34;
			case 141: return 209;
			case 142: return 210;
			case 143: return 114;
			case 144: return 82;
			case 145: return 33;
			case 146: return 9;
			case 147: return 38;
			case 148: return 19;
			case 149: return 219;
			case 150: return 35;
			case 151: return 70;
			case 152: return 213;
			case 153: return 236;
			case 154: return 228;
			case 155: return 7;
			case 156: return 27;
			case 157: return 11;
			case 158: return 119;
			case 159: return 248;
			case 160: return 106;
			case 161: return 250;
			case 162: return 206;
			case 163: return 173;
			case 164: return 187;
			case 165: return 99;
			case 166: return 163;
			case 167: return 26;
			case 168: return 69;
			case 169: return 243;
			case 170: return 30;
			case 171: return 94;
			case 172: return 101;
			case 173: return 29;
			case 174: return 156;
			case 175: return 108;
			case 176: return 172;
			case 177: return 229;
			case 178: return 146;
			case 179: return 164;
			case 180: return 227;
			case 181: return 103;
			case 182: return 200;
			case 183: return 127;
			case 184: return 189;
			case 185: return 143;
			case 186: return 144;
			case 187: return 254;
			case 188: return 251;
			case 189: return 235;
			case 190: return 74;
			case 191: return 105;
			case 192: return 135;
			case 193: return 212;
			case 194: return 92;
			case 195: return 138;
			case 196: return 140;
			case 197: return 170;
			case 198: return 62;
			case 199: return 153;
			case 200: return 102;
			case 201: return 91;
			case 202: return 234;
			case 203: return 131;
			case 204: return 59;
			case 205: return 47;
			case 206: return 230;
			case 207: return 20;
			case 208: return 154;
			case 209: return 171;
			case 210: return 104;
			case 211: return 16;
			case 212: return 63;
			case 213: return 13;
			case 214: return 123;
			case 215: return 165;
			case 216: return 72;
			case 217: return 168;
			case 218: return 120;
			case 219: return 125;
			case 220: return 32;
			case 221: return 24;
			case 222: return 181;
			case 223: return 122;
			case 224: return 185;
			case 225: return 81;
			case 226: return 56;
			case 227: return 223;
			case 228: return 225;
			case 229: return 90;
			case 230: return 198;
			case 231: return 68;
			case 232: return 161;
			case 233: return 201;
			case 234: return 37;
			case 235: return 191;
			case 236: return 89;
			case 237: return 51;
			case 238: return 240;
			case 239: return 118;
			case 240: return 43;
			case 241: return 245;
			case 242: return 207;
			case 243: return 25;
			case 244: return 67;
			case 245: return 41;
			case 246: return 179;
			case 247: return 196;
			case 248: return 147;
			case 249: return 188;
			case 250: return 96;
			case 251: return 205;
			case 252: return 95;
			case 253: return 211;
			case 254: return 158;
			default: return 130;
		}
	}
}
