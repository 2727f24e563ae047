/*
 * Builds, reads back and stores a succession-planning appraisal section whose questions are typed
 * as promotion potential, retention risk or reason for leaving, each with ranked answer rows.
 * buildView renders the editing form: objective fields, then one block per question through
 * renderAnswerRow (or one empty buildQuestionBlock), plus an add button until the appraisal is
 * assigned. applyFormParameters turns the posted fields back into questions and answers through
 * collectAnswers and findIndices, and keeps them only when validateAnswers passes. renderQuestions
 * shows each question's answers as check boxes, and saveResponse stores the checked answer per
 * question through ResponseDao. Parameter names, style classes and resource keys come from decode,
 * which lazily decrypts entries that the static initializer unpacks into a string table.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.dao.appraisal.ResponseDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.table.RowSpanHelper;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.component.control.ActionButton;
import com.lorlator.view.component.control.ActionGroup;
import com.lorlator.view.component.control.Alignment;
import com.lorlator.view.component.control.IconType;
import com.lorlator.view.component.event.ComponentEvent;
import com.lorlator.view.component.event.EventType;
import com.lorlator.view.form.CheckBox;
import com.lorlator.view.form.HeaderCell;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.form.TextInputField;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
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

/**
 * Representation of Succession Plan questions and response.
 * 
 */
public class SuccessionPlanningSection extends BaseSection {
    
    /**
     * Number of leading answer rows that are marked required and shown without a remove icon.
     * collectAnswers also accepts a question only when its answer counter ends above this, which
     * means at least two accepted answers.
     */
    private static final int VISIBLE_ANSWER_ROWS = 2;
    
    /**
     * Number of answer rows an editable question block offers. The row at this position has its
     * inputs wrapped by RowSpanHelper.
     */
    private static final int MAX_ANSWER_ROWS = 4;
    
    /**
     * Starting value of counter, so the first rendered question title is numbered 1.
     */
    private static final int FIRST_ROW = 1;
    
    /**
     * Questions of the section in display order; may be null, and every reader checks for that.
     * applyFormParameters replaces the whole list only when validation succeeds.
     */
    private List<Question> questions;
    
    /**
     * Role visibility settings, set by the constructor or from the posted form. canEdit consults
     * it, and addObjectiveFields renders it read-only.
     */
    private Visibility roleChecker;
    
    /**
     * Person being appraised. applyFormParameters resolves it from the same parameter name that
     * the selector in addObjectiveFields uses.
     */
    private Person appraisee;
    
    /**
     * Running number for question titles. Only the constructor sets it and each rendered title
     * increments it, so repeated render calls on one instance keep counting upward instead of
     * starting again at 1.
     */
    private Integer counter;
    
    /**
     * These constants are assigned by decode in the static initializer. addButtonId is the add
     * button's id, rowStyleClass is the id prefix of a question's div, sectionClass is that div's
     * class, valueAttribute carries an answer id on a remove icon, and itemName carries the
     * question id on the delete action.
     */
    private static final String addButtonId;
    private static final String rowStyleClass;
    private static final String titleAttribute;
    private static final String sectionClass;
    private static final String nameAttribute;
    private static final String valueAttribute;
    private static final String itemName;
    
    /**
     * Flat answer list for all questions; answers are tied to their question only through
     * getQuestionId.
     */
    private List<Answer> answers;
    /**
     * Stored responses mapping question id to the chosen answer id; null until saveResponse first
     * inserts one.
     */
    private SuccessionResponse response;
    
    /**
     * Creates a succession planning section.
     */
    public SuccessionPlanningSection(String code,
                                     String title,
                                     String desc,
                                     String comment,
                                     int pos,
                                     List<Person> allowModifyByUser,
                                     Visibility r,
                                     String supercedeId,
                                     Person appraisee,
                                     List<Answer> answers,
                                     List<Question> questions,
                                     SuccessionResponse response) {
        // The section type is fixed here, and counter is reset so that title numbering starts at
        // FIRST_ROW.
        super(code, SectionType.SUCCESSION_PLANNING, title, desc, comment, pos,
                allowModifyByUser, supercedeId);
        this.roleChecker = r;
        this.appraisee = appraisee;
        this.counter = FIRST_ROW;
        this.questions = questions;
        this.answers = answers;
        this.response = response;
    }
    
    /**
     * @return response
     */
    public SuccessionResponse getResponse() {
        return response;
    }
    
    /**
     * Reads the posted form back into the section. Appraisee and visibility are always updated.
     * Existing questions are rebuilt from their edited fields, new question blocks are appended in
     * index order, and the rebuilt question and answer lists replace the current ones only if
     * validateAnswers accepts them. questionIndex gives the surviving questions consecutive
     * positions starting at 1.
     */
    @Override
    protected BaseSection applyFormParameters(TransactionContext context, RequestContext reqContext,
            AppraisalSettings settings) {
        // The appraisee is looked up by the id posted from the selector built in
        // addObjectiveFields.
        String scratch = context.getStringParameter(decode(30222, -19310));
        appraisee = settings.findPerson(scratch);
        scratch = context.getStringParameter(decode(30271, 3394));
        roleChecker = Visibility.fromCode(scratch);
        // Loop for question
        int questionIndex = 1;
        // Results go into new lists, so a failed validation leaves the section's current questions
        // and answers untouched.
        List<Question> resultQuestions = new ArrayList<>();
        List<Answer> answers = new ArrayList<>();
        // Answer ids posted under this name are skipped by collectAnswers, so they drop out of the
        // rebuilt answer list.
        List<String> parameters = Arrays.asList(context.getUtf8ParameterValues(decode(30244, 16835)));
        // Question ids posted under this name are left out entirely.
        List<String> tba = Arrays.asList(context.getUtf8ParameterValues(decode(30229, 25178)));
        if (questions != null) {
            for (Question question : questions) {
                if (!tba.contains(question.getId())) {
                    // The edited question text is posted under a fixed prefix plus the question
                    // id. renderAnswerRow uses the same name for the text field, and saveResponse
                    // reads it too.
                    scratch = context.getStringParameter(decode(30257, 11415) + question.getId());
                    QuestionType qType = QuestionType
                            .fromValue(context.getStringParameter(decode(30228, -15448) + question.getId()));
                    // When the posted type is missing or fromValue yields null for it, the stored
                    // type is used instead.
                    if (qType == null) {
                        qType = question.getType();
                    }
                    if (!StringUtils.isBlank(scratch) && qType != null) {
                        // Existing questions are passed with isNew true, so collectAnswers reads
                        // both edited stored answers and newly typed rows. On true the question
                        // takes its posted text and type.
                        if (collectAnswers(context, question.getId(), parameters, answers, qType, true)) {
                            resultQuestions.add(new Question(question.getId(), getCode(), scratch, questionIndex++, qType, false));
                        }
                        else {
                            // With fewer than two accepted answers the question is still kept, but
                            // with its id as text and its stored type. collectAnswers has then
                            // added the stored answers it considered, not the edited ones.
                            resultQuestions.add(new Question(question.getId(), getCode(), question.getId(), questionIndex++,
                                    question.getType(), false));
                        }
                    }
                    else {
                        collectAnswers(context, question.getId(), parameters, answers, qType, false);
                    }
                }
            }
        } // end questions != null
        // loop for new questions
        List<Integer> indices = findIndices(context, decode(30231, 18679), decode(30260, 20215));
        // Sorting keeps new questions in form order, so they are numbered after the existing ones
        // in that order.
        Collections.sort(indices);
        for (int itemOffset : indices) {
            scratch = context.getStringParameter(decode(30215, 51) + itemOffset);
            QuestionType qType = QuestionType.fromValue(context.getStringParameter(decode(30247, 22653) + itemOffset));
            if (!StringUtils.isBlank(scratch) && qType != null) {
                // A new question's id is the string form of its block index, and it is created
                // with the new flag set; ones with fewer than two accepted answers are dropped.
                if (collectAnswers(context, itemOffset + "", parameters, answers, qType, true)) {
                    resultQuestions
                            .add(new Question(itemOffset + "", getCode(), scratch, questionIndex++, qType, true));
                }
            }
        }
        // If validation fails, the posted question edits are discarded, while appraisee and
        // roleChecker stay updated.
        if (validateAnswers(resultQuestions, answers)) {
            // Replace the question list
            this.questions = resultQuestions;
            // Replace the answer list
            this.answers = answers;
        }
        return this;
    }
    
    /**
     * Splits the questions into promotion and retention groups and requires both groups to pass
     * validateAnswerGroup. Reason-for-leaving questions are not checked.
     */
    private boolean validateAnswers(List<Question> questions, List<Answer> answers) {
        List<Question> promoQuestions = new ArrayList<>();
        List<Question> riskQuestions = new ArrayList<>();
        for (Question q : questions) {
            if (q.getType() == QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL) {
                promoQuestions.add(q);
            }
            else if (q.getType() == QuestionType.QUESTION_TYPE_RETENTION_RISK) {
                riskQuestions.add(q);
            }
        }
        if (!validateAnswerGroup(promoQuestions, answers)) {
            return false;
        }
        if (!validateAnswerGroup(riskQuestions, answers)) {
            return false;
        }
        return true;
    }
    
    /**
     * An empty group passes. Otherwise each question's answers are scanned with the first rank
     * remembered, and the group passes as soon as any question has an answer whose rank differs
     * from that first rank. For example, ranks 1.0 and 2.0 on one question pass, while every
     * question holding only equal ranks, such as 3.0 and 3.0, fails.
     */
    private boolean validateAnswerGroup(List<Question> questions, List<Answer> answers) {
        if (questions.isEmpty()) {
            return true;
        }
        else {
            for (Question q : questions) {
                Double value = null;
                for (Answer answer : answers) {
                    if (answer.getQuestionId().equals(q.getId())) {
                        if (value == null) {
                            value = Double.valueOf(answer.getRank());
                        }
                        else if (!value.equals(answer.getRank())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
    
    /**
     * Collects the integer suffixes of request parameters that start with itemPrefix but not with
     * removeItemPrefix. One character after the prefix is skipped before parsing; for prefix "abc"
     * and parameter "abc_12" the result is 12. A suffix that is not an integer makes parseInt
     * throw NumberFormatException.
     */
    private List<Integer> findIndices(TransactionContext context, String itemPrefix, String removeItemPrefix) {
        List<Integer> indices = new ArrayList<>();
        Enumeration<?> parameters = context.getParameterNames();
        while (parameters.hasMoreElements()) {
            String param = (String) parameters.nextElement();
            if (param.startsWith(itemPrefix) && !param.startsWith(removeItemPrefix)) {
                indices.add(Integer.parseInt(param.substring(itemPrefix.length() + 1)));
            }
        }
        return indices;
    }
    
    /**
     * Rebuilds the answers of one question from the request and appends them to allAnswers. It
     * walks the section's stored answers field, not the list being built, then reads newly typed
     * rows. It returns true, and adds the accepted answers renumbered from 1, when at least two
     * were accepted. Otherwise it adds the stored answers it considered and returns false.
     */
    private boolean collectAnswers(TransactionContext context, String qID, List<String> parameters,
            List<Answer> allAnswers, QuestionType qType, boolean isNew) {
        // remember the selected answers
        List<Answer> requestAnswers = new ArrayList<>();
        // remember the answers stored so far
        List<Answer> currentAnswers = new ArrayList<>();
        int answerOrder = 1;
        if (answers != null) {
            for (Answer answer : answers) {
                // Without the new flag, stored answers are copied unchanged apart from their order
                // number.
                if (answer.getQuestionId().equals(qID) && !isNew) {
                    requestAnswers.add(
                            new Answer(answer.getId(), qID, answer.getText(), answerOrder, answer.getRank()));
                    currentAnswers.add(answer);
                    answerOrder++;
                }
                else if (answer.getQuestionId().equals(qID)) {
                    // Stored answers whose id was posted in the skip list are neither accepted nor
                    // kept as current answers.
                    if (!parameters.contains(answer.getId())) {
                        // Edited fields of a stored answer are named by a prefix plus the question
                        // id and the answer id, which matches what renderAnswerRow emits.
                        String comment = context.getStringParameter(decode(30262, 5412) + qID + ""
                                + answer.getId());
                        String rankAnswer = context.getStringParameter(decode(30256, -8972) + qID + ""
                                + answer.getId());
                        double rankRating = 0;
                        boolean emptyRank = false;
                        currentAnswers.add(answer);
                        // A rank that cannot be parsed as a number is flagged as empty rather than
                        // failing the request.
                        try {
                            rankRating = Double.parseDouble(rankAnswer);
                        }
                        catch (NumberFormatException nfe) {
                            emptyRank = true;
                        }
                        // The edited text and rank are accepted when the text is not blank and
                        // either the question is reason-for-leaving (any rank, 0 if unparsable) or
                        // the rank is a non-negative number. For example, text with rank "2" on a
                        // promotion question is accepted with rank 2.0.
                        if (!StringUtils.isBlank(comment)
                                && (qType == QuestionType.QUESTION_TYPE_REASON_LEAVING
                                        || (!emptyRank
                                                && rankRating >= 0.0))) {
                            requestAnswers.add(new Answer(answer.getId(), qID, comment, answerOrder, rankRating));
                            answerOrder++;
                        }
                        else if (!StringUtils.isBlank(comment) || !StringUtils.isBlank(rankAnswer)) {
                            requestAnswers.add(new Answer(answer.getId(), qID, answer.getText(), answerOrder,
                                    answer.getRank()));
                            answerOrder++;
                        }
                    }
                }
            }
        }
        // With isNew false the method returns here, before anything is added to allAnswers.
        if (!isNew) {
            return false;
        }
        
        // Newly typed rows use the blank-row prefixes plus the question id, the same names that
        // buildQuestionBlock and renderAnswerRow give to empty rows.
        List<Integer> indices = findIndices(context, decode(30238, -20911) + qID,
                decode(30218, -2008) + qID);
        // Sorting keeps the new answers in row order, so their order numbers follow the form.
        Collections.sort(indices);
        
        for (int i : indices) {
            String comment = context.getStringParameter(decode(30238, -20911) + qID + ""
                    + i);
            String rankAnswer = context.getStringParameter(decode(30218, -2008) + qID + ""
                    + i);
            double rankRating = 0;
            boolean emptyRank = false;
            try {
                rankRating = Double.parseDouble(rankAnswer);
            }
            catch (NumberFormatException nfe) {
                emptyRank = true;
            }
            // a rank is not required for reason-for-leaving questions
            if (!StringUtils.isBlank(comment)
                    && (qType == QuestionType.QUESTION_TYPE_REASON_LEAVING
                            || (!emptyRank
                                    && rankRating >= 0.0))) {
                // New answers get a null id, and their order continues after the accepted stored
                // answers.
                requestAnswers.add(new Answer(null, qID, comment, answerOrder, rankRating));
                answerOrder++;
            }
        }
        // answerOrder starts at 1, so a value above VISIBLE_ANSWER_ROWS means two or more answers
        // were accepted. One accepted answer leaves it at 2, which takes the fallback branch.
        if (answerOrder > VISIBLE_ANSWER_ROWS) {
            allAnswers.addAll(requestAnswers);
            return true;
        }
        else {
            allAnswers.addAll(currentAnswers);
            return false;
        }
    }
    
    /**
     * Stores the chosen answer of every question when there are questions and canEdit allows it.
     * The first save inserts a new response; later saves rebuild it from the existing response's
     * appraisal id and section code and update it.
     */
    @Override
    public void saveResponse(TransactionContext context, AppraisalContext appraisal, boolean editAccess) {
        if (questions != null && canEdit(appraisal)) {
            // accept all of the question/answer mappings from the
            // parameters
            Map<String, String> responses = new HashMap<>();
            for (Question q : questions) {
                String qid = q.getId();
                // The value is read under the same name the check boxes of renderQuestions use, so
                // it is the posted answer id. An unanswered question maps to whatever the request
                // returns, which hasAllAnswers checks for null.
                String value = context.getStringParameter(decode(30257, 11415) + qid);
                responses.put(qid, value);
            }
            ResponseDao responseDao = new ResponseDao(context.getConnection(),
                    context.getIDManager());
            
            // The response field is replaced in both branches, so later checks such as hasAnswer
            // see the values just saved.
            if (response == null) {
                response = new SuccessionResponse(appraisal.getAppraisalId(), getCode(), responses);
                responseDao.insert(response);
            }
            else {
                response = new SuccessionResponse(SuccessionResponse.getAppraisalId(this.response),
                        SuccessionResponse.getSectionCode(this.response), responses);
                responseDao.update(response);
            }
        }
    }
    
    /**
     * Renders the questions of this section with their answers as check boxes.
     * 
     * @return A Div ECS object with the question data
     */
    @Override
    public Element renderQuestions(ViewContext context, String prefix, AppraisalContext appraisal, boolean supercedesSection,
            boolean ignoreCompletionContext, boolean includeResponse) {
        
        // Question content is added only when both lists exist and the viewer is not an appraisee
        // or the caller asks for the response. Otherwise the read-only base rendering is returned
        // as is.
        Div sectionDiv = renderReadOnly(context, null);
        
        if (questions != null && answers != null) {
            if (isVisibleToAppraiser(appraisal) || includeResponse) {
                ResourceBundle bundle = context.getBundle();
                
                // editable only decides whether the superseded notice paragraph is added above the
                // questions.
                boolean editable = isEditable(appraisal, ignoreCompletionContext,
                        false, true);
                
                if (supercedesSection && !editable) {
                    sectionDiv.addElement(new P().addElement(context.getResourceString(
                            decode(30241, -20164)))
                            .setClass(decode(30261, -18981)));
                }
                for (Question question : questions) {
                    Div bloc = new Div();
                    bloc.setClass(decode(30242, 1167));
                    Label label = new Label();
                    // Question and answer texts are looked up as resource bundle keys, not shown
                    // verbatim.
                    label.addElement(bundle.getString(question.getText()));
                    bloc.addElement(label);
                    String qid = question.getId();
                    boolean editQuestionAnswers = canEdit(appraisal) || ignoreCompletionContext;
                    for (Answer answer : answers) {
                        if (answer.getQuestionId().equals(qid)) {
                            String currentQuestionValue = answer.getId();
                            // All check boxes of a question share one name made of the fixed
                            // prefix and the question id, with the answer id as value. That
                            // pairing is what saveResponse reads back.
                            String answerItemName = decode(30257, 11415) + question.getId();
                            CheckBox cb = FormFields
                                    .createCheckBox(
                                            answer.getId(),
                                            answerItemName,
                                            answer.getId(),
                                            hasAnswer(qid, currentQuestionValue),
                                            bundle.getString(answer.getText()));
                            cb.getInput().setDisabled(editQuestionAnswers);
                            cb.getInput().setClass(decode(30223, 3498));
                            bloc.addElement(cb.getElement());
                        }
                    }
                    sectionDiv.addElement(bloc);
                }
            }
        }
        return sectionDiv;
    }
    
    /**
     * Without a stored response nothing is checked. Otherwise the answer id is compared with the
     * value stored under the question id, which is false when that entry is missing.
     */
    private boolean hasAnswer(String itemName, String questionValue) {
        if (response == null) {
            return false;
        }
        return questionValue.equals(response.getResponses().get(itemName));
    }
    
    /**
     * Prepends a fixed prefix to build the handler strings passed to onChange, click events and
     * the delete action.
     */
    private String prefixParameter(String name) {
        return decode(30270, 616) + name;
    }
    
    /**
     * Checks run in a fixed order. Edit rights without ignoring the completion context return
     * true, then a user who may not modify the section returns true, then any user other than the
     * appraisee returns true. Only for the appraisee does the result depend on a stored response
     * that answers every question.
     */
    @Override
    public boolean isEditable(AppraisalContext appraisal, boolean supercedesSection,
            boolean ignoreCompletionContext, boolean ignoreSupercedure) {
        if (canEdit(appraisal) && !ignoreCompletionContext) {
            return true;
        }
        else if (!canModify(appraisal.getCurrentUser())) {
            return true;
        }
        else if (!appraisal.getCurrentUser().equals(getAppraisee())) {
            return true;
        }
        else {
            if (response == null || !hasAllAnswers()) { return false; }
            return true;
        }
    }
    
    /**
     * Only reached with a non-null response, because isEditable checks that first. Null questions
     * count as fully answered; otherwise any question whose id maps to null fails. For example,
     * responses {q1: a3} with questions q1 and q2 returns false.
     */
    private boolean hasAllAnswers() {
        Map<String, String> responses = response.getResponses();
        if (questions == null) {
            return true;
        }
        else {
            for (Question q : questions) {
                if (responses.get(q.getId()) == null) {
                    return false;
                }
                else if (!responses.keySet().contains(q.getId())) { return false; }
            }
            return true;
        }
    }
    
    /**
     * A null or empty role set hides the section, and so does any set containing APPRAISEE, even
     * if it also holds other roles.
     */
    @Override
    public boolean isVisibleToAppraiser(AppraisalContext appraisal) {
        if (appraisal.getRoles() == null || appraisal.getRoles().isEmpty()) {
            return false;
        }
        else if (appraisal.getRoles().contains(
                AppraisalRole.APPRAISEE)) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Roles are tested in precedence order: APPRAISEE always may edit, then APPRAISER may unless
     * roleChecker excludes any held role, then SUPER_APPRAISER may unless roleChecker excludes
     * either appraiser role. Any other role set may not edit. A null or empty set is passed to
     * roleChecker.excludesAny as is.
     */
    @Override
    public boolean canEdit(AppraisalContext appraisal) {
        if (appraisal.getRoles() == null || appraisal.getRoles().isEmpty()) {
            return !roleChecker.excludesAny(appraisal.getRoles());
        }
        if (appraisal.getRoles()
                .contains(AppraisalRole.APPRAISEE)) {
            return true;
        }
        else if (appraisal.getRoles().contains(
                AppraisalRole.APPRAISER)) {
            return !roleChecker.excludesAny(appraisal.getRoles());
        }
        else if (appraisal.getRoles().contains(
                AppraisalRole.SUPER_APPRAISER)) {
            if (roleChecker.excludes(AppraisalRole.APPRAISER)) {
                return false;
            }
            else if (roleChecker
                    .excludes(AppraisalRole.SUPER_APPRAISER)) {
                return false;
            }
            else {
                return true;
            }
        }
        else {
            return false;
        }
    }
    
    /**
     * Always renders with supercedesSection false, the completion context ignored and no forced
     * response, whatever supercedesSection the caller passes.
     */
    @Override
    public Element renderSection(ViewContext context, AppraisalContext appraisal,
            boolean supercedesSection) {
        return renderQuestions(context, null, appraisal, false, true, false);
    }
    
    /**
     * Builds the editing form: the objective field set comes first, then the question blocks.
     */
    @Override
    public void buildView(Div form, ViewContext context, Appraisal appraisal,
            Map<String, FieldSpec> fields, AppraisalSettings settings) {
        addObjectiveFields(context, form, settings);
        addResponseSection(context, form, appraisal);
    }
    
    /**
     * No names are declared here; applyFormParameters reads its own parameters by fixed names and
     * prefixes.
     */
    @Override
    public List<String> getParameterNames() {
        return Collections.emptyList();
    }
    
    /**
     * Groups the read-only view of the section, the visibility settings and an appraisee selector
     * into one field set. The selector is named with the parameter applyFormParameters reads back
     * at the start.
     */
    private void addObjectiveFields(ViewContext context, Div block, AppraisalSettings settings) {
        FieldSet fs = FormFields
                .createFieldSet(context.getBundle().getString(decode(30211, 17755)));
        fs.addElement(buildReadOnlyView(context, this, settings));
        fs.addElement(buildReadOnlyView(context, roleChecker, true));
        Div groupDiv = new Div();
        GroupSource groupSource = new GroupSource(settings);
        groupDiv.addElement(groupSource
                .buildSelector(context.getBundle(), decode(30258, 22523), decode(30222, -19310),
                        (appraisee == null) ? null : appraisee,
                        false)
                .getElement());
        groupDiv.setClass(decode(30232, -13868));
        fs.addElement(groupDiv);
        block.addElement(fs);
    }
    
    /**
     * Encrypted entries filled by the static initializer, indexed by the slot that decode
     * computes.
     */
    private static final String[] stringTable;
    
    /**
     * Lazy cache of decrypted entries, the same size as stringTable, filled by decode on first use
     * of each slot.
     */
    private static final String[] decodedStrings;
    
    // Decrypts the packed string table and the section constants.
    static {
        // Entries are stored in the order their pieces are unpacked; count is the next free slot.
        String[] s = new String[61];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first piece length is the char value of '.'. Every later length is read from the
        // character just before its piece, which the position increment then skips.
        char pieceLength = '.';
        int position = -1;
        outer:
        while (true) {
            // First-phase key; the outer loop resets it for every piece of the first packed
            // string.
            int key = 227;
            position++;
            String piece = packed.substring(position, position + pieceLength);
            int stage = -1;
            while (true) {
                char[] chars = piece.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // Each character is XORed with the key combined with one of seven masks chosen
                    // by index mod 7. For example, index 8 gives 8 mod 7 = 1, mask 248, and with
                    // key 227 the XOR value 227 ^ 248 = 27.
                    switch (index % 7) {
                        case 0:
                            mask = 117;
                            break;
                        case 1:
                            mask = 248;
                            break;
                        case 2:
                            mask = 68;
                            break;
                        case 3:
                            mask = 53;
                            break;
                        case 4:
                            mask = 167;
                            break;
                        case 5:
                            mask = 223;
                            break;
                        default:
                            mask = 55;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // Stage 0 marks pieces of the second packed string; stage -1 marks the first.
                if (stage == 0) {
                    s[count++] = value;
                    position += pieceLength;
                    if (position >= packedLength) {
                        break outer;
                    }
                    pieceLength = packed.charAt(position);
                }
                else {
                    s[count++] = value;
                    position += pieceLength;
                    if (position < packedLength) {
                        pieceLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = packed.length();
                    pieceLength = '\u001d';
                    position = -1;
                }
                // Second-phase pieces all use key 57, and the increment moves past the length
                // character, or from -1 to 0 at the switch.
                key = 57;
                position++;
                piece = packed.substring(position, position + pieceLength);
                stage = 0;
            }
        }
        // stringTable and decodedStrings must both be set before the constants below, because
        // decode reads both arrays.
        stringTable = s;
        decodedStrings = new String[61];
        sectionClass = decode(30250, -14385);
        valueAttribute = decode(30246, 28654);
        rowStyleClass = decode(30259, -11338);
        itemName = decode(30245, 475);
        nameAttribute = decode(30212, -5977);
        titleAttribute = decode(30214, -23119);
        addButtonId = decode(30240, 3365);
    }
    
    /**
     * Builds a required select listing the three question types in a fixed order. A null type, as
     * for a new block, preselects promotion potential. Option values come from
     * QuestionType.getValue, which applyFormParameters turns back into a type with fromValue, and
     * the onChange handler is built from the field name.
     */
    private final SelectField buildTypeSelect(QuestionType qType, Locale locale,
                                              String itemName, String itemTitle) {
        List<Option> availableTypes = new ArrayList<>();
        Option promoType = new Option();
        promoType.setSelected(qType == null ? true : qType == QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL);
        promoType.setValue(QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL.getValue());
        promoType.setTagText(
                LocaleMessages.getString(decode(30255, 19819), locale));
        availableTypes.add(promoType);
        Option riskType = new Option();
        riskType.setSelected(qType == null ? false : qType == QuestionType.QUESTION_TYPE_RETENTION_RISK);
        riskType.setValue(QuestionType.QUESTION_TYPE_RETENTION_RISK.getValue());
        riskType.setTagText(
                LocaleMessages.getString(decode(30248, -5419), locale));
        availableTypes.add(riskType);
        Option reasonType = new Option();
        reasonType.setSelected(qType == null ? false : qType == QuestionType.QUESTION_TYPE_REASON_LEAVING);
        reasonType.setValue(QuestionType.QUESTION_TYPE_REASON_LEAVING.getValue());
        reasonType.setTagText(
                LocaleMessages.getString(decode(30269, -28971), locale));
        availableTypes.add(reasonType);
        SelectField ret = new SelectField(itemName,
                itemTitle, itemName,
                availableTypes, locale);
        ret.getLabel().addElement(FormFields.createRequiredMark());
        ret.getLabel().setClass(decode(30208, -4005));
        ret.getSelect()
                .setOnChange(
                        prefixParameter(decode(30233, 12367) + itemName + ""));
        return ret;
    }
    
    /**
     * Text field for a question's text, marked required with messages from the bundle.
     */
    private final TextInputField buildCommentField(String itemName, String text, ViewContext context,
            Locale locale) {
        TextInputField commentBox = FormFields.createTextField(itemName, text, 1000, 50,
                context.getBundle().getString(decode(30216, -151)));
        commentBox.setRequired(context.getBundle());
        return commentBox;
    }
    
    /**
     * Builds an empty question block with blank answer rows.
     */
    protected Element buildQuestionBlock(ViewContext context, int questionID) {
        // Renders an empty question block for index questionID. Its type and text fields use the
        // same prefixes as the new-question loop of applyFormParameters, and its answer fields use
        // the blank-row prefixes plus questionID and the row number 1 to MAX_ANSWER_ROWS, which
        // collectAnswers reads.
        Div qBlock = new Div();
        qBlock.setID(decode(30237, 1215));
        qBlock.setClass(decode(30210, -8030));
        Label questionTitle = new Label();
        questionTitle.addElement(
                MessageFormat.format(context.getResourceString(decode(30213, -5980)),
                        (counter++) + ""));
        questionTitle.setClass(decode(30268, -17916));
        qBlock.addElement(questionTitle);
        qBlock.addElement(this.buildActionMenu(context, questionID + "", true, false).generate());
        qBlock.addElement(buildTypeSelect(null,
                context.getLocale(), decode(30247, 22653) + questionID,
                context.getResourceString(decode(30263, -28207))).getElement());
        qBlock.addElement(buildCommentField(decode(30215, 51) + questionID, "", context, context.getLocale()).getElement());
        Label revvalText = new Label();
        revvalText.addElement(
                context.getResourceString(decode(30221, -850)))
                .addElement(FormFields.createRequiredMark());
        qBlock.addElement(revvalText);
        RowSpanHelper rsh = new RowSpanHelper();
        Table questionTable = new Table();
        HeaderCell answerHeader = new HeaderCell(
                context.getResourceString(decode(30224, -3487)));
        answerHeader.setID(decode(30254, -14708));
        questionTable.addElement(new TR()
                .addElement(new HeaderCell(
                        context.getResourceString(decode(30243, 28621))))
                .addElement(answerHeader)
                .addElement(new HeaderCell("").setStyle(decode(30220, -5143))));
        RowSpanHelper.initialize(questionTable);
        // Rows 1 and 2 are required; rows 3 and 4 get a remove icon, and row 4's icon gets an
        // extra style and its inputs are wrapped by RowSpanHelper.
        for (int i = 0; i < MAX_ANSWER_ROWS; i++) {
            int currentAnswer = i + 1;
            TextInputField defComment = FormFields.createTextField(decode(30238, -20911) + questionID
                    + "" + currentAnswer, "", 1000, 50, "");
            TextInputField defRank = FormFields.createTextField(decode(30218, -2008) + questionID
                    + "" + currentAnswer, "", 1000, 10, "");
            if (currentAnswer <= VISIBLE_ANSWER_ROWS) {
                defComment.setRequired(context.getBundle());
                defRank.setRequired(context.getBundle());
            }
            TR tr = new TR();
            TD defCommentCell = (currentAnswer == MAX_ANSWER_ROWS)
                    ? new TD(rsh.wrap(defComment.getInput()))
                    : new TD(defComment.getInput());
            tr.addElement(defCommentCell);
            TD defRankCell = (currentAnswer == MAX_ANSWER_ROWS)
                    ? new TD(rsh.wrap(defRank.getInput()))
                    : new TD(defRank.getInput());
            tr.addElement(defRankCell);
            if (currentAnswer > VISIBLE_ANSWER_ROWS) {
                I el = new I();
                el.setClass(decode(30251, 29520));
                if (currentAnswer == MAX_ANSWER_ROWS) {
                    el.setStyle(decode(30249, 307));
                }
                tr.addElement(new TD(new A().addElement(el)
                        .setTitle(context.getBundle().getString(decode(30225, 15362)))));
            }
            questionTable.addElement(tr);
        }
        qBlock.addElement(questionTable);
        qBlock.addElement(new HR());
        return qBlock;
    }
    
    /**
     * Generate a new question button
     * 
     * @param context
     *                The ViewContext for the active HttpRequest
     * @return An ECS Element ready to be displayed
     */
    protected Element buildAddButton(ViewContext context) {
        // Single left-aligned button with the fixed addButtonId, whose click handler is built
        // through prefixParameter.
        Div buttonContainer = new Div();
        ActionButton button = ActionButton.create(addButtonId,
                context.getBundle().getString(decode(30235, -5614)),
                IconType.PLUS);
        button.addEvent(
                new ComponentEvent(EventType.CLICK, prefixParameter(decode(30209, 22733))));
        button.setAlignment(Alignment.LEFT);
        buttonContainer.addElement(button.generate());
        return buttonContainer;
    }
    
    /**
     * Builds the action items of a question block.
     * 
     * @param bundle
     *                  Resource bundle to use for resource strings
     * @param questionID
     *                  Id of the question the actions apply to
     * @param visible
     *                  Whether or not the delete action is offered
     * @return List of items specific to this section
     */
    private List<ComponentActionItem> buildActionItems(ResourceBundle bundle, String questionID,
                                                       boolean visible) {
        // Yields only a delete item, and only when visible is true; otherwise the list is empty.
        // The item carries the question id under itemName.
        List<ComponentActionItem> actions = new ArrayList<>();
        if (visible) {
            ComponentActionItem delete = new ComponentActionItem(decode(30253, -18064),
                    bundle.getString(decode(30236, 29702)),
                    prefixParameter(decode(30239, -7883)));
            delete.addAttribute(itemName, questionID);
            actions.add(delete);
        }
        return actions;
    }
    
    private final ActionGroup buildActionMenu(ViewContext context, String questionID,
            boolean canRemoveObjective, boolean readOnly) {
        // Both call sites pass true for canRemoveObjective, so every rendered block offers delete
        // unless readOnly disables the group.
        List<ComponentActionItem> actions = buildActionItems(context.getBundle(),
                questionID, canRemoveObjective);
        ActionGroup objectiveActions = ActionGroup.create("",
                actions.toArray(new ComponentActionItem[actions.size()]));
        objectiveActions.setReadOnly(readOnly);
        return objectiveActions;
    }
    
    /*
     * Render the block of an existing question with its answer rows
     */
    protected Element renderAnswerRow(int elemOffset, ViewContext context, boolean readOnly) {
        // Renders the question at elemOffset, a zero-based index into questions, with its stored
        // answers and blank rows up to MAX_ANSWER_ROWS. A read-only block shows only stored
        // answers. Nothing is added to the div when either list is null.
        Div el = new Div();
        if (questions != null && answers != null) {
            el.setClass(sectionClass);
            Question question = null;
            List<Answer> currentAnswers = new ArrayList<>();
            question = questions.get(elemOffset);
            for (int i = 0; i < answers.size(); i++) {
                // Answers are matched to the question by id, ignoring case.
                if (answers.get(i).getQuestionId().compareToIgnoreCase(question.getId()) == 0) {
                    currentAnswers.add(answers.get(i));
                }
            }
            el.setID(rowStyleClass + question.getId());
            Label questionTitle = new Label();
            // Numbering continues from counter, so blocks rendered in one pass are numbered
            // consecutively.
            questionTitle.addElement(MessageFormat.format(
                    context.getResourceString(decode(30213, -5980)),
                    (counter++)));
            questionTitle.setClass(decode(30268, -17916));
            el.addElement(questionTitle);
            el.addElement(this.buildActionMenu(context, question.getId(), true, readOnly)
                    .generate());
            // Reason-for-leaving questions get a styled answer header and an extra attribute on
            // every rank input. collectAnswers does not require a rank for them.
            boolean disability = question.getType() == QuestionType.QUESTION_TYPE_REASON_LEAVING;
            // The type select and text field are named with the prefixes applyFormParameters reads
            // for existing questions, followed by the question id.
            SelectField typeList = buildTypeSelect(question.getType(), context.getLocale(),
                    decode(30228, -15448) + question.getId(),
                    context.getResourceString(decode(30263, -28207)));
            typeList.setReadOnly(readOnly);
            el.addElement(typeList.getElement());
            el.addElement(buildCommentField(decode(30257, 11415) + question.getId(),
                    question.getText(), context, context.getLocale()).getElement());
            Label revvalText = new Label();
            revvalText.addElement(
                    context.getResourceString(decode(30221, -850)))
                    .addElement(FormFields.createRequiredMark());
            el.addElement(revvalText);
            RowSpanHelper rsh = new RowSpanHelper();
            Table answerTable = new Table();
            HeaderCell answerHeader = new HeaderCell(
                    context.getResourceString(decode(30224, -3487)));
            answerHeader.setID(decode(30254, -14708));
            if (disability) {
                answerHeader.setStyle(decode(30249, 307));
            }
            answerTable.addElement(new TR()
                    .addElement(new HeaderCell(
                            context.getResourceString(decode(30243, 28621))))
                    .addElement(answerHeader)
                    .addElement(new HeaderCell("").setStyle(decode(30220, -5143))));
            // rows starts at the maximum and is reduced by the stored answer count, leaving the
            // number of blank rows to append.
            int rows = MAX_ANSWER_ROWS;
            int row = 0;
            
            if (!currentAnswers.isEmpty()) {
                
                for (Answer answer : currentAnswers) {
                    // Stored answer fields are named by prefix, question id and answer id, which
                    // matches the names collectAnswers reads. The rank is shown as its string
                    // form, such as "2.0".
                    TextInputField defComment = FormFields.createTextInput(
                            decode(30262, 5412) + answer.getQuestionId() + "" + answer.getId(),
                            answer.getText(), 1000, 50, "");
                    TextInputField defRank = FormFields.createTextInput(
                            decode(30256, -8972) + answer.getQuestionId() + "" + answer.getId(),
                            answer.getRank() + "",
                            1000, 10, "");
                    // row is zero-based here, so the first two stored answers are required.
                    if (row < VISIBLE_ANSWER_ROWS) {
                        defComment.setRequired(context.getBundle());
                        defRank.setRequired(context.getBundle());
                    }
                    if (disability) {
                        defRank.getInput().addAttribute(decode(30227, -2622), decode(30249, 307));
                    }
                    TR tr = new TR();
                    // Inputs are wrapped only for the last stored answer, in an editable block
                    // holding at least MAX_ANSWER_ROWS answers. With 4 answers row 3 is wrapped;
                    // with 3 none is.
                    TD defCommentCell = ((readOnly) || (currentAnswers.size() < MAX_ANSWER_ROWS)
                    || (row != currentAnswers.size() - 1))
                            ? new TD(defComment.getInput())
                            : new TD(rsh.wrap(defComment.getInput()));
                    tr.addElement(defCommentCell);
                    TD defRankCell = ((readOnly)
                            || (currentAnswers.size() < MAX_ANSWER_ROWS)
                            || (row != currentAnswers.size() - 1))
                                    ? new TD(defRank.getInput())
                                    : new TD(rsh.wrap(defRank.getInput()));
                    tr.addElement(defRankCell);
                    // From the third stored answer on, editable rows get a remove icon carrying
                    // the answer id in valueAttribute.
                    if (!readOnly && row + 1 > VISIBLE_ANSWER_ROWS) {
                        I el2 = new I();
                        el2.setClass(decode(30251, 29520));
                        el2.addAttribute(decode(30265, 22401), BooleanStrings.valueOf(true));
                        el2.addAttribute(valueAttribute, answer.getId());
                        tr.addElement(new TD(new A().addElement(el2)
                                .setTitle(context.getBundle().getString(decode(30225, 15362)))));
                    }
                    answerTable.addElement(tr);
                    row++;
                }
                // With more than MAX_ANSWER_ROWS stored answers rows becomes negative, which sends
                // rendering to the single extra row below.
                rows -= currentAnswers.size();
            }
            // Blank rows continue numbering after the stored ones, 1-based. With one stored answer
            // they are rows 2, 3 and 4, and row 2 is required.
            if (!readOnly && rows > 0) {
                for (int i = 0; i < rows; i++) {
                    row++;
                    TextInputField defComment = FormFields.createTextInput(
                            decode(30238, -20911) + question.getId() + "" + row, "", 1000, 50,
                            "");
                    TextInputField defRank = FormFields.createTextInput(decode(30218, -2008) + question.getId() + ""
                            + row, "", 1000, 10, "");
                    if (disability) {
                        defRank.getInput().addAttribute(decode(30227, -2622), decode(30249, 307));
                    }
                    if (row <= VISIBLE_ANSWER_ROWS) {
                        defComment.setRequired(context.getBundle());
                        defRank.setRequired(context.getBundle());
                    }
                    TR tr = new TR();
                    // The blank row at position 4 has its inputs wrapped by RowSpanHelper.
                    TD defCommentCell = (readOnly || (row != 4))
                            ? new TD(defComment.getInput())
                            : new TD(rsh.wrap(defComment.getInput()));
                    tr.addElement(defCommentCell);
                    TD defRankCell = (readOnly || (row != 4))
                            ? new TD(defRank.getInput())
                            : new TD(rsh.wrap(defRank.getInput()));
                    tr.addElement(defRankCell);
                    if (!readOnly && row > VISIBLE_ANSWER_ROWS) {
                        I el2 = new I();
                        el2.setClass(decode(30251, 29520));
                        if (row == MAX_ANSWER_ROWS) {
                            el2.setStyle(decode(30249, 307));
                        }
                        tr.addElement(new TD(new A().addElement(el2)
                                .setTitle(context.getBundle().getString(decode(30225, 15362)))));
                    }
                    answerTable.addElement(tr);
                }
            }
            else if (!readOnly) {
                row++;
                TextInputField defComment = FormFields.createTextInput(
                        decode(30238, -20911) + question.getId() + "" + row, "", 1000, 50, "");
                TextInputField defRank = FormFields
                        .createTextInput(decode(30218, -2008) + question.getId() + "" + row, "", 1000, 10, "");
                if (disability) {
                    defRank.getInput().addAttribute(decode(30227, -2622), decode(30249, 307));
                }
                TR tr = new TR();
                TD defCommentCell = readOnly
                        ? new TD(defComment.getInput())
                        : new TD(rsh.wrap(defComment.getInput()));
                tr.addElement(defCommentCell);
                TD defRankCell = readOnly
                        ? new TD(defRank.getInput())
                        : new TD(rsh.wrap(defRank.getInput()));
                tr.addElement(defRankCell);
                if (row > VISIBLE_ANSWER_ROWS) {
                    I el2 = new I();
                    el2.setClass(decode(30251, 29520));
                    el2.setStyle(decode(30249, 307));
                    tr.addElement(new TD(new A().addElement(el2)
                            .setTitle(context.getBundle().getString(decode(30225, 15362)))));
                }
                answerTable.addElement(tr);
            }
            // Initialized after all rows are added, so the helper sees the complete table.
            RowSpanHelper.initialize(answerTable);
            el.addElement(answerTable);
            el.addElement(new HR());
        }
        return el;
    }
    
    /**
     * Adds the question blocks and, when not yet assigned, the add button.
     */
    private void addResponseSection(ViewContext context, Div el, Appraisal appraisal) {
        // Once the appraisal has any assignment, question blocks are read-only and no add button
        // is offered. Without questions a single empty block with index 1 is shown, which the
        // new-question loop of applyFormParameters picks up.
        boolean assigned = appraisal.getAssignedCount() > 0;
        final FieldSet section = FormFields
                .createFieldSet(context.getBundle().getString(decode(30226, 24765)));
        if (questions != null && questions.size() > 0) {
            for (int questionSet = 0; questionSet < questions.size(); questionSet++) {
                section.addElement(renderAnswerRow(questionSet, context, assigned));
            }
        }
        else {
            section.addElement(buildQuestionBlock(context, 1));
        }
        if (!assigned) {
            section.addElement(buildAddButton(context));
        }
        el.addElement(section);
    }
    
    public Visibility getRoleChecker() {
        return roleChecker;
    }
    
    public String getAppraiseeDisplay(AppraisalSettings settings) {
        // Returns null when no appraisee is set; otherwise the display name of the identity found
        // for the appraisee id.
        if (getAppraisee() == null) { return null; }
        return settings.findIdentity(getAppraisee().getId()).getDisplayName();
    }
    
    public Person getAppraisee() {
        return appraisee;
    }
    
    public List<Question> getQuestions() {
        return questions;
    }
    
    public List<Answer> getAnswers() {
        return answers;
    }
    
    /**
     * Returns the decrypted string for the slot derived from key1, decrypting and caching it on
     * first use, using the low and high bytes of key2 as two running keys. For key1 30222 the slot
     * is 0x760E ^ 0x7605 = 11.
     */
    private static String decode(int key1, final int key2) {
        int slot = (key1 ^ 0x7605) & 0xFFFF;
        if (decodedStrings[slot] == null) {
            char[] data = stringTable[slot].toCharArray();
            // The low byte of the entry's first character selects the offset ca from a fixed
            // 256-entry table, with the default covering 255.
            int key = data[0] & 0xff;
            
            int ca;
            
            switch (key) {
                case 0:
                    ca = 33;
                    break;
                case 1:
                    ca = 25;
                    break;
                case 2:
                    ca = 113;
                    break;
                case 3:
                    ca = 249;
                    break;
                case 4:
                    ca = 61;
                    break;
                case 5:
                    ca = 107;
                    break;
                case 6:
                    ca = 80;
                    break;
                case 7:
                    ca = 83;
                    break;
                case 8:
                    ca = 14;
                    break;
                case 9:
                    ca = 200;
                    break;
                case 10:
                    ca = 237;
                    break;
                case 11:
                    ca = 241;
                    break;
                case 12:
                    ca = 47;
                    break;
                case 13:
                    ca = 166;
                    break;
                case 14:
                    ca = 201;
                    break;
                case 15:
                    ca = 180;
                    break;
                case 16:
                    ca = 193;
                    break;
                case 17:
                    ca = 150;
                    break;
                case 18:
                    ca = 138;
                    break;
                case 19:
                    ca = 27;
                    break;
                case 20:
                    ca = 43;
                    break;
                case 21:
                    ca = 56;
                    break;
                case 22:
                    ca = 137;
                    break;
                case 23:
                    ca = 71;
                    break;
                case 24:
                    ca = 60;
                    break;
                case 25:
                    ca = 235;
                    break;
                case 26:
                    ca = 206;
                    break;
                case 27:
                    ca = 158;
                    break;
                case 28:
                    ca = 4;
                    break;
                case 29:
                    ca = 45;
                    break;
                case 30:
                    ca = 69;
                    break;
                case 31:
                    ca = 21;
                    break;
                case 32:
                    ca = 148;
                    break;
                case 33:
                    ca = 176;
                    break;
                case 34:
                    ca = 51;
                    break;
                case 35:
                    ca = 153;
                    break;
                case 36:
                    ca = 53;
                    break;
                case 37:
                    ca = 103;
                    break;
                case 38:
                    ca = 238;
                    break;
                case 39:
                    ca = 36;
                    break;
                case 40:
                    ca = 140;
                    break;
                case 41:
                    ca = 16;
                    break;
                case 42:
                    ca = 52;
                    break;
                case 43:
                    ca = 167;
                    break;
                case 44:
                    ca = 112;
                    break;
                case 45:
                    ca = 179;
                    break;
                case 46:
                    ca = 26;
                    break;
                case 47:
                    ca = 101;
                    break;
                case 48:
                    ca = 224;
                    break;
                case 49:
                    ca = 37;
                    break;
                case 50:
                    ca = 210;
                    break;
                case 51:
                    ca = 118;
                    break;
                case 52:
                    ca = 242;
                    break;
                case 53:
                    ca = 236;
                    break;
                case 54:
                    ca = 6;
                    break;
                case 55:
                    ca = 169;
                    break;
                case 56:
                    ca = 111;
                    break;
                case 57:
                    ca = 123;
                    break;
                case 58:
                    ca = 85;
                    break;
                case 59:
                    ca = 151;
                    break;
                case 60:
                    ca = 156;
                    break;
                case 61:
                    ca = 94;
                    break;
                case 62:
                    ca = 117;
                    break;
                case 63:
                    ca = 216;
                    break;
                case 64:
                    ca = 92;
                    break;
                case 65:
                    ca = 62;
                    break;
                case 66:
                    ca = 88;
                    break;
                case 67:
                    ca = 30;
                    break;
                case 68:
                    ca = 124;
                    break;
                case 69:
                    ca = 31;
                    break;
                case 70:
                    ca = 133;
                    break;
                case 71:
                    ca = 142;
                    break;
                case 72:
                    ca = 252;
                    break;
                case 73:
                    ca = 132;
                    break;
                case 74:
                    ca = 66;
                    break;
                case 75:
                    ca = 41;
                    break;
                case 76:
                    ca = 28;
                    break;
                case 77:
                    ca = 223;
                    break;
                case 78:
                    ca = 86;
                    break;
                case 79:
                    ca = 32;
                    break;
                case 80:
                    ca = 139;
                    break;
                case 81:
                    ca = 64;
                    break;
                case 82:
                    ca = 183;
                    break;
                case 83:
                    ca = 208;
                    break;
                case 84:
                    ca = 3;
                    break;
                case 85:
                    ca = 141;
                    break;
                case 86:
                    ca = 154;
                    break;
                case 87:
                    ca = 222;
                    break;
                case 88:
                    ca = 195;
                    break;
                case 89:
                    ca = 155;
                    break;
                case 90:
                    ca = 38;
                    break;
                case 91:
                    ca = 174;
                    break;
                case 92:
                    ca = 161;
                    break;
                case 93:
                    ca = 109;
                    break;
                case 94:
                    ca = 100;
                    break;
                case 95:
                    ca = 121;
                    break;
                case 96:
                    ca = 152;
                    break;
                case 97:
                    ca = 175;
                    break;
                case 98:
                    ca = 225;
                    break;
                case 99:
                    ca = 5;
                    break;
                case 100:
                    ca = 245;
                    break;
                case 101:
                    ca = 116;
                    break;
                case 102:
                    ca = 12;
                    break;
                case 103:
                    ca = 59;
                    break;
                case 104:
                    ca = 106;
                    break;
                case 105:
                    ca = 96;
                    break;
                case 106:
                    ca = 55;
                    break;
                case 107:
                    ca = 246;
                    break;
                case 108:
                    ca = 75;
                    break;
                case 109:
                    ca = 91;
                    break;
                case 110:
                    ca = 10;
                    break;
                case 111:
                    ca = 2;
                    break;
                case 112:
                    ca = 233;
                    break;
                case 113:
                    ca = 87;
                    break;
                case 114:
                    ca = 209;
                    break;
                case 115:
                    ca = 186;
                    break;
                case 116:
                    ca = 72;
                    break;
                case 117:
                    ca = 67;
                    break;
                case 118:
                    ca = 129;
                    break;
                case 119:
                    ca = 22;
                    break;
                case 120:
                    ca = 99;
                    break;
                case 121:
                    ca = 248;
                    break;
                case 122:
                    ca = 146;
                    break;
                case 123:
                    ca = 7;
                    break;
                case 124:
                    ca = 74;
                    break;
                case 125:
                    ca = 247;
                    break;
                case 126:
                    ca = 126;
                    break;
                case 127:
                    ca = 168;
                    break;
                case 128:
                    ca = 227;
                    break;
                case 129:
                    ca = 178;
                    break;
                case 130:
                    ca = 255;
                    break;
                case 131:
                    ca = 198;
                    break;
                case 132:
                    ca = 125;
                    break;
                case 133:
                    ca = 46;
                    break;
                case 134:
                    ca = 144;
                    break;
                case 135:
                    ca = 79;
                    break;
                case 136:
                    ca = 214;
                    break;
                case 137:
                    ca = 232;
                    break;
                case 138:
                    ca = 131;
                    break;
                case 139:
                    ca = 202;
                    break;
                case 140:
                    ca = 82;
                    break;
                case 141:
                    ca = 49;
                    break;
                case 142:
                    ca = 187;
                    break;
                case 143:
                    ca = 229;
                    break;
                case 144:
                    ca = 93;
                    break;
                case 145:
                    ca = 34;
                    break;
                case 146:
                    ca = 254;
                    break;
                case 147:
                    ca = 181;
                    break;
                case 148:
                    ca = 243;
                    break;
                case 149:
                    ca = 11;
                    break;
                case 150:
                    ca = 215;
                    break;
                case 151:
                    ca = 217;
                    break;
                case 152:
                    ca = 90;
                    break;
                case 153:
                    ca = 149;
                    break;
                case 154:
                    ca = 207;
                    break;
                case 155:
                    ca = 136;
                    break;
                case 156:
                    ca = 114;
                    break;
                case 157:
                    ca = 19;
                    break;
                case 158:
                    ca = 134;
                    break;
                case 159:
                    ca = 73;
                    break;
                case 160:
                    ca = 250;
                    break;
                case 161:
                    ca = 23;
                    break;
                case 162:
                    ca = 15;
                    break;
                case 163:
                    ca = 218;
                    break;
                case 164:
                    ca = 78;
                    break;
                case 165:
                    ca = 122;
                    break;
                case 166:
                    ca = 84;
                    break;
                case 167:
                    ca = 81;
                    break;
                case 168:
                    ca = 20;
                    break;
                case 169:
                    ca = 185;
                    break;
                case 170:
                    ca = 213;
                    break;
                case 171:
                    ca = 95;
                    break;
                case 172:
                    ca = 39;
                    break;
                case 173:
                    ca = 143;
                    break;
                case 174:
                    ca = 190;
                    break;
                case 175:
                    ca = 244;
                    break;
                case 176:
                    ca = 68;
                    break;
                case 177:
                    ca = 147;
                    break;
                case 178:
                    ca = 145;
                    break;
                case 179:
                    ca = 130;
                    break;
                case 180:
                    ca = 54;
                    break;
                case 181:
                    ca = 70;
                    break;
                case 182:
                    ca = 184;
                    break;
                case 183:
                    ca = 29;
                    break;
                case 184:
                    ca = 228;
                    break;
                case 185:
                    ca = 239;
                    break;
                case 186:
                    ca = 220;
                    break;
                case 187:
                    ca = 1;
                    break;
                case 188:
                    ca = 165;
                    break;
                case 189:
                    ca = 171;
                    break;
                case 190:
                    ca = 173;
                    break;
                case 191:
                    ca = 199;
                    break;
                case 192:
                    ca = 253;
                    break;
                case 193:
                    ca = 119;
                    break;
                case 194:
                    ca = 44;
                    break;
                case 195:
                    ca = 40;
                    break;
                case 196:
                    ca = 98;
                    break;
                case 197:
                    ca = 164;
                    break;
                case 198:
                    ca = 205;
                    break;
                case 199:
                    ca = 188;
                    break;
                case 200:
                    ca = 194;
                    break;
                case 201:
                    ca = 108;
                    break;
                case 202:
                    ca = 135;
                    break;
                case 203:
                    ca = 189;
                    break;
                case 204:
                    ca = 50;
                    break;
                case 205:
                    ca = 89;
                    break;
                case 206:
                    ca = 0;
                    break;
                case 207:
                    ca = 226;
                    break;
                case 208:
                    ca = 191;
                    break;
                case 209:
                    ca = 18;
                    break;
                case 210:
                    ca = 230;
                    break;
                case 211:
                    ca = 157;
                    break;
                case 212:
                    ca = 203;
                    break;
                case 213:
                    ca = 160;
                    break;
                case 214:
                    ca = 170;
                    break;
                case 215:
                    ca = 9;
                    break;
                case 216:
                    ca = 240;
                    break;
                case 217:
                    ca = 120;
                    break;
                case 218:
                    ca = 57;
                    break;
                case 219:
                    ca = 8;
                    break;
                case 220:
                    ca = 219;
                    break;
                case 221:
                    ca = 102;
                    break;
                case 222:
                    ca = 13;
                    break;
                case 223:
                    ca = 211;
                    break;
                case 224:
                    ca = 234;
                    break;
                case 225:
                    ca = 177;
                    break;
                case 226:
                    ca = 35;
                    break;
                case 227:
                    ca = 104;
                    break;
                case 228:
                    ca = 17;
                    break;
                case 229:
                    ca = 24;
                    break;
                case 230:
                    ca = 172;
                    break;
                case 231:
                    ca = 197;
                    break;
                case 232:
                    ca = 42;
                    break;
                case 233:
                    ca = 196;
                    break;
                case 234:
                    ca = 115;
                    break;
                case 235:
                    ca = 159;
                    break;
                case 236:
                    ca = 192;
                    break;
                case 237:
                    ca = 182;
                    break;
                case 238:
                    ca = 77;
                    break;
                case 239:
                    ca = 63;
                    break;
                case 240:
                    ca = 162;
                    break;
                case 241:
                    ca = 251;
                    break;
                case 242:
                    ca = 128;
                    break;
                case 243:
                    ca = 105;
                    break;
                case 244:
                    ca = 127;
                    break;
                case 245:
                    ca = 231;
                    break;
                case 246:
                    ca = 212;
                    break;
                case 247:
                    ca = 65;
                    break;
                case 248:
                    ca = 163;
                    break;
                case 249:
                    ca = 110;
                    break;
                case 250:
                    ca = 58;
                    break;
                case 251:
                    ca = 76;
                    break;
                case 252:
                    ca = 48;
                    break;
                case 253:
                    ca = 97;
                    break;
                case 254:
                    ca = 221;
                    break;
                default:
                    ca = 204;
                    break;
            }
            // Each byte of key2 is reduced by ca and wrapped into 0 to 255. For key2 -19310 the
            // masked value is 46226, so the low byte is 146 and the high byte 180 before
            // subtracting ca.
            int key11 = (key2 & 0xFF) - ca;
            if (key11 < 0)
                key11 = key11 + 256;
            int key22 = ((key2 & 0xFFFF) >>> 8) - ca;
            if (key22 < 0)
                key22 = key22 + 256;
            // Even positions use the first key and odd positions the second. After each character,
            // its key is rotated right by three within eight bits and XORed with the decrypted
            // character, so later characters depend on earlier output.
            for (int j = 0; j < data.length; j++) {
                int i = j % 2;
                char c = data[j];
                if (i == 0) {
                    data[j] = ((char) (c ^ key11));
                    key11 = ((key11 >>> 3 | key11 << 5) ^ data[j]) & 0xFF;
                }
                else {
                    data[j] = ((char) (c ^ key22));
                    key22 = ((key22 >>> 3 | key22 << 5) ^ data[j]) & 0xFF;
                }
            }
            // Interned and cached, so later calls with the same key1 return the same instance
            // without decrypting again.
            decodedStrings[slot] = new String(data).intern();
        }
        return decodedStrings[slot];
    }
}
