/*
 * Edits and displays a set of succession-planning questions, each with weighted answer options, as
 * one component of an appraisal form. On submit, loadFromRequest rebuilds the question and answer
 * lists from request parameters and keeps them only if validation passes. persist then stores the
 * chosen answer per question in an AppraisalRecord through AppraisalDao. renderSections draws the
 * editing form: a header, then existing questions through renderAnswerRow or a blank entry through
 * renderEntry, then an add button. renderQuestions draws the radio-button view that a rating user
 * fills in, and isPeerView, isEditable and isApplicable decide who sees and may change the
 * answers. Parameter names, CSS classes and bundle keys all come from decode, so the renderers and
 * the request readers agree only because they call decode with the same arguments.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.Role;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.table.TableStyler;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ActionField;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.field.HeaderCell;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.component.control.Alignment;
import com.lorlator.view.component.control.ComponentActionMenu;
import com.lorlator.view.component.control.ComponentButton;
import com.lorlator.view.component.control.IconType;
import com.lorlator.view.component.event.ComponentEvent;
import com.lorlator.view.component.event.EventType;
import com.lorlator.dao.appraisal.AppraisalDao;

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
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class AppraisalQuestionComponent extends AppraisalComponent {

    /**
     * Starting value for question order numbers, answer indexes and the entry counter.
     */
    private static final int FIRST_INDEX = 1;

    /**
     * Number of answer rows a question table offers in the edit form while the question has fewer
     * answers than this.
     */
    private static final int MAX_ROWS = 4;

    /**
     * Minimum number of valid answers a question needs to be accepted, and the number of leading
     * answer rows marked required in the form.
     */
    private static final int VISIBLE_ROWS = 2;

    // Masks applied per character position while unpacking the encoded string table
    private static final int[] CHAR_MASKS = {110, 231, 227, 248, 171, 26, 119};

    // Key offsets chosen by the first character of an encoded entry
    private static final int[] KEY_OFFSETS = {
            156, 29, 237, 122, 180, 111, 130, 81, 128, 21,
            163, 169, 1, 151, 95, 164, 170, 110, 113, 165,
            4, 127, 69, 201, 154, 157, 158, 88, 254, 76,
            208, 153, 132, 232, 53, 0, 204, 107, 149, 71,
            59, 227, 191, 34, 136, 6, 50, 183, 45, 119,
            140, 214, 36, 148, 48, 253, 28, 213, 245, 129,
            30, 43, 115, 65, 184, 42, 58, 215, 5, 194,
            32, 218, 10, 123, 86, 112, 106, 73, 171, 79,
            160, 219, 185, 174, 124, 146, 186, 70, 168, 87,
            243, 189, 193, 54, 239, 242, 109, 238, 25, 150,
            51, 203, 199, 104, 22, 19, 7, 223, 248, 80,
            190, 196, 62, 56, 33, 167, 217, 96, 27, 206,
            197, 211, 173, 182, 93, 251, 75, 249, 255, 133,
            161, 84, 15, 135, 108, 200, 12, 234, 78, 105,
            131, 144, 114, 252, 159, 225, 98, 138, 221, 39,
            64, 231, 125, 143, 8, 116, 63, 228, 2, 57,
            224, 179, 162, 67, 14, 250, 222, 66, 212, 137,
            20, 100, 24, 97, 11, 118, 90, 145, 235, 55,
            26, 241, 91, 240, 61, 188, 229, 101, 92, 152,
            103, 85, 244, 9, 181, 41, 117, 13, 16, 46,
            192, 89, 220, 134, 187, 166, 72, 17, 38, 236,
            172, 126, 68, 49, 176, 210, 18, 247, 102, 207,
            230, 60, 209, 40, 141, 175, 82, 44, 3, 35,
            83, 226, 47, 139, 23, 198, 142, 37, 147, 246,
            74, 31, 177, 94, 178, 77, 99, 120, 205, 121,
            202, 233, 52, 216, 195, 155
    };

    /**
     * Filled once by the static block; decode indexes it by slot.
     */
    private static final String[] ENCODED_STRINGS;

    /**
     * Lazy cache of decoded entries, the same size as ENCODED_STRINGS; a null slot means the entry
     * has not been decoded yet.
     */
    private static final String[] DECODED_STRINGS;

    /**
     * Replaced, together with answers, only when a submitted set passes validateAnswers.
     */
    private List<QuestionItem> questions;

    /**
     * Flat list of answers for all questions; each answer is tied to its question by question
     * code.
     */
    private List<AnswerItem> answers;

    /**
     * Compared against the user's roles in isEditable and read back from the request in
     * loadFromRequest.
     */
    private AccessMode appraiserRole;

    /**
     * Null until the first persist inserts one; holds the chosen answer code for each question
     * code.
     */
    private AppraisalRecord record;

    private ObjectiveDefinition subject;

    /**
     * Running number shown in the heading of each rendered entry. The constructor is the only
     * place that sets it to FIRST_INDEX, and every renderEntry or renderAnswerRow call increments
     * it, so repeated renders of the same instance keep counting up.
     */
    private Integer entryCounter;

    static {
        // Unpacks the encoded string table; entries are decoded lazily by decode()
        String[] strings = new String[61];
        // Segments are laid out as a length character followed by that many characters; count is
        // the next free slot in strings.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\n';
        int position = -1;
        int key = 162;
        boolean secondBlock = false;
        // Each pass decodes one segment and then reads the next segment's length from the
        // character that follows it. When the first block runs out, the loop switches to a second
        // block with its own key and stops once that block ends.
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                // Each character is XORed with the block key combined with a mask that repeats
                // every seven positions.
                chars[index] = (char) (chars[index] ^ (key ^ CHAR_MASKS[index % 7]));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '-';
            position = -1;
            key = 202;
            secondBlock = true;
        }
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[61];
    }

    /**
     * The section type is fixed to succession planning, and the entry counter starts at
     * FIRST_INDEX for each new instance.
     */
    public AppraisalQuestionComponent(String name, String title, String note, String position, int order, List<ObjectiveDefinition> ownerCodes, AccessMode appraiserRole, String description, ObjectiveDefinition subject, List<AnswerItem> answers, List<QuestionItem> questions, AppraisalRecord record) {
        super(name, SectionType.SUCCESSION_PLANNING, title, note, position, order, ownerCodes, description);
        this.appraiserRole = appraiserRole;
        this.subject = subject;
        this.entryCounter = FIRST_INDEX;
        this.questions = questions;
        this.answers = answers;
        this.record = record;
    }

    public AppraisalRecord getRecord() {
        return this.record;
    }

    /**
     * Rebuilds subject, role, questions and answers from the submitted form. Existing questions
     * are revisited first, in their current order, and new entries follow in ascending index
     * order; order numbers are reassigned from FIRST_INDEX so they stay consecutive. The new lists
     * replace the old only if validateAnswers accepts them. Otherwise the previous questions and
     * answers stay, while subject and appraiserRole have already been overwritten. Returns this.
     */
    @Override
    protected AppraisalComponent loadFromRequest(TransactionContext tc, ComponentContext cc, ParticipantChain chain) {
        // Retrieve original components from request
        ObjectiveDefinition o = chain.findByKey(tc.getStringParameter(decode(-24404, 16303)));
        this.subject = o;
        this.appraiserRole = AccessMode.fromCode(tc.getStringParameter(decode(-24412, -22693)));
        List<QuestionItem> currentQuestions = new ArrayList<QuestionItem>();
        List<AnswerItem> currentAnswers = new ArrayList<AnswerItem>();
        // Codes listed under these two parameters mark questions and answers to leave out of the
        // rebuilt lists.
        List<String> oldQuestionNames = Arrays.asList(tc.getUtf8ParameterValues(decode(-24421, -27452)));
        List<String> oldValueNames = Arrays.asList(tc.getUtf8ParameterValues(decode(-24399, 16058)));
        int order = FIRST_INDEX;
        if (this.questions != null) {
            for (QuestionItem oldItem : this.questions) {
                // A question whose code appears in the submitted list is dropped together with its
                // answers.
                if (oldQuestionNames.contains(oldItem.getCode())) {
                    continue;
                }
                String title = tc.getStringParameter(decode(-24388, 19058) + oldItem.getCode());
                QuestionType type = QuestionType.fromCode(tc.getStringParameter(decode(-24439, -32553) + oldItem.getCode()));
                // A missing or unknown submitted type falls back to the question's stored type.
                if (type == null) {
                    type = oldItem.getType();
                }
                // With a blank title or no type the question is not kept. collectAnswerRows runs
                // in its non-merging mode here, which returns false and adds no answers.
                if (StringUtils.isBlank(title) || type == null) {
                    this.collectAnswerRows(tc, oldItem.getCode(), oldValueNames, currentAnswers, type, false);
                } else if (this.collectAnswerRows(tc, oldItem.getCode(), oldValueNames, currentAnswers, type, true)) {
                    currentQuestions.add(new QuestionItem(oldItem.getCode(), this.getComponentId(), title, order++, type, false));
                } else {
                    currentQuestions.add(new QuestionItem(oldItem.getCode(), this.getComponentId(), oldItem.getTitle(), order++, oldItem.getType(), false));
                }
            }
        }
        // New entries carry numeric indexes in their parameter names; sorting fixes their order
        // regardless of the order in which parameters are enumerated.
        List<Integer> indexes = this.collectIndexes(tc, decode(-24431, -17260), decode(-24401, 23009));
        Collections.sort(indexes);
        for (Integer currentIndex : indexes) {
            String title = tc.getStringParameter(decode(-24445, -13208) + currentIndex);
            QuestionType type = QuestionType.fromCode(tc.getStringParameter(decode(-24389, 8677) + currentIndex));
            // A new question is taken only when it has a title, a known type and at least
            // VISIBLE_ROWS valid answers; anything else is skipped without notice.
            if (StringUtils.isBlank(title) || type == null) continue;
            if (!this.collectAnswerRows(tc, currentIndex + "", oldValueNames, currentAnswers, type, true)) continue;
            currentQuestions.add(new QuestionItem(currentIndex + "", this.getComponentId(), title, order++, type, true));
        }
        if (this.validateAnswers(currentQuestions, currentAnswers)) {
            this.questions = currentQuestions;
            this.answers = currentAnswers;
        }
        return this;
    }

    /**
     * Splits questions into promotion-potential and retention-risk groups and requires both groups
     * to pass checkAnswerGroup; reason-for-leaving questions are not checked.
     */
    private boolean validateAnswers(List<QuestionItem> currentQuestions, List<AnswerItem> currentAnswers) {
        List<QuestionItem> promotionPotentials = new ArrayList<QuestionItem>();
        List<QuestionItem> retentionRisks = new ArrayList<QuestionItem>();
        for (QuestionItem item : currentQuestions) {
            if (item.getType() == QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL) {
                promotionPotentials.add(item);
                continue;
            }
            if (item.getType() != QuestionType.QUESTION_TYPE_RETENTION_RISK) continue;
            retentionRisks.add(item);
        }
        if (!this.checkAnswerGroup(promotionPotentials, currentAnswers)) {
            return false;
        }
        return this.checkAnswerGroup(retentionRisks, currentAnswers);
    }

    /**
     * Passes when the group is empty or when some question in it has at least two answers with
     * different weights. For example, weights 1.0 and 1.0 on every question fail, while 1.0 and
     * 2.0 on any one question pass. The method returns true on the first differing pair it finds.
     */
    private boolean checkAnswerGroup(List<QuestionItem> questions, List<AnswerItem> answers) {
        if (questions.isEmpty()) {
            return true;
        }
        for (QuestionItem question : questions) {
            Double lastValue = null;
            for (AnswerItem item : answers) {
                if (!item.getQuestionCode().equals(question.getCode())) continue;
                if (lastValue == null) {
                    lastValue = item.getWeight();
                    continue;
                }
                // Each later answer is compared with the first weight seen for the question, not
                // with the answer just before it.
                if (lastValue.equals(Double.valueOf(item.getWeight()))) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the numeric suffix of every request parameter that starts with prefix but not with
     * skip; parsing starts one character past the prefix. The result is unsorted, and a suffix
     * that is not an integer makes parseInt throw NumberFormatException.
     */
    private List<Integer> collectIndexes(TransactionContext tc, String prefix, String skip) {
        ArrayList<Integer> sorted = new ArrayList<Integer>();
        Enumeration enumeration = tc.getParameterNames();
        while (enumeration.hasMoreElements()) {
            String entry = (String)enumeration.nextElement();
            if (!entry.startsWith(prefix) || entry.startsWith(skip)) continue;
            sorted.add(Integer.parseInt(entry.substring(prefix.length() + 1)));
        }
        return sorted;
    }

    /**
     * Collects the answers of one question into currentAnswers. When includeNew is false it only
     * renumbers the stored answers and returns false, adding nothing to currentAnswers. Otherwise
     * stored answers are updated from the request and new answer rows are appended. The merged row
     * is added only if at least VISIBLE_ROWS answers result; if not, the stored answers are added
     * unchanged and false is returned.
     */
    private boolean collectAnswerRows(TransactionContext tc, String questionCode, List<String> processedValues, List<AnswerItem> currentAnswers, QuestionType type, boolean includeNew) {
        int indexCounter = FIRST_INDEX;
        ArrayList<AnswerItem> currentRow = new ArrayList<AnswerItem>();
        ArrayList<AnswerItem> oldRow = new ArrayList<AnswerItem>();
        if (this.answers != null) {
            for (AnswerItem oldItem : this.answers) {
                if (!oldItem.getQuestionCode().equals(questionCode)) continue;
                if (!includeNew) {
                    currentRow.add(new AnswerItem(oldItem.getCode(), questionCode, oldItem.getText(), indexCounter, oldItem.getWeight()));
                    oldRow.add(oldItem);
                    ++indexCounter;
                    continue;
                }
                // Stored answers whose codes were submitted in processedValues are dropped from
                // the row.
                if (!oldItem.getQuestionCode().equals(questionCode) || processedValues.contains(oldItem.getCode())) continue;
                String value = tc.getStringParameter(decode(-24420, -13573) + questionCode + "" + oldItem.getCode());
                String point = tc.getStringParameter(decode(-24433, -22657) + questionCode + "" + oldItem.getCode());
                double weight = 0.0;
                boolean invalidWeight = false;
                oldRow.add(oldItem);
                try {
                    weight = Double.parseDouble(point);
                }
                catch (NumberFormatException e) {
                    invalidWeight = true;
                }
                // An answer is rejected when its text is blank. For any type except reason for
                // leaving, it is also rejected when its weight does not parse or is negative, and
                // the negated comparison rejects NaN as well. A rejected answer with any non-blank
                // field keeps its stored text and weight; one with both fields blank is removed.
                if (StringUtils.isBlank(value) || type != QuestionType.QUESTION_TYPE_REASON_LEAVING && (invalidWeight || !(weight >= 0.0))) {
                    if (!StringUtils.isBlank(value) || !StringUtils.isBlank(point)) {
                        currentRow.add(new AnswerItem(oldItem.getCode(), questionCode, oldItem.getText(), indexCounter, oldItem.getWeight()));
                        ++indexCounter;
                    }
                } else {
                    currentRow.add(new AnswerItem(oldItem.getCode(), questionCode, value, indexCounter, weight));
                    ++indexCounter;
                }
            }
        }
        if (!includeNew) {
            return false;
        }
        // New answer fields are named prefix plus question code plus index, the same pattern
        // renderEntry and renderAnswerRow use for blank rows.
        List<Integer> indexes = this.collectIndexes(tc, decode(-24418, 1321) + questionCode, decode(-24410, 14254) + questionCode);
        Collections.sort(indexes);
        for (Integer currentIndex : indexes) {
            String value = tc.getStringParameter(decode(-24418, 1321) + questionCode + "" + currentIndex);
            String point = tc.getStringParameter(decode(-24410, 14254) + questionCode + "" + currentIndex);
            double weight = 0.0;
            boolean invalidWeight = false;
            try {
                weight = Double.parseDouble(point);
            }
            catch (NumberFormatException e) {
                invalidWeight = true;
            }
            // New rows follow the same acceptance rule as stored answers, but a rejected new row
            // is simply skipped; accepted ones get a null code.
            if (StringUtils.isBlank(value) || type != QuestionType.QUESTION_TYPE_REASON_LEAVING && (invalidWeight || !(weight >= 0.0))) continue;
            currentRow.add(new AnswerItem(null, questionCode, value, indexCounter, weight));
            ++indexCounter;
        }
        // indexCounter starts at FIRST_INDEX and rises once per kept answer. Two kept answers give
        // 3, which is greater than VISIBLE_ROWS; one kept answer gives 2 and falls back to oldRow.
        boolean validRow = indexCounter > VISIBLE_ROWS;
        if (validRow) {
            currentAnswers.addAll(currentRow);
        } else {
            currentAnswers.addAll(oldRow);
        }
        return validRow;
    }

    /**
     * Reads the selected answer code for each question from the radio-group parameters that
     * renderQuestions writes, and saves them as one record. It does nothing when no questions are
     * loaded or when isEditable is true for the context. A first save inserts a record for the
     * current user and this component; later saves keep the stored user and component ids and
     * replace the values.
     */
    @Override
    public void persist(TransactionContext tc, AppraisalContext userCtx, boolean rollup) {
        if (this.questions == null || this.isEditable(userCtx)) {
            return;
        }
        HashMap values = new HashMap();
        for (QuestionItem question : this.questions) {
            String code = question.getCode();
            values.put(code, tc.getStringParameter(decode(-24388, 19058) + code));
        }
        AppraisalDao dao = new AppraisalDao(tc.getConnection(), tc.getIDManager());
        if (this.record == null) {
            this.record = new AppraisalRecord(userCtx.getUserId(), this.getComponentId(), values);
            dao.insert(this.record);
        } else {
            this.record = new AppraisalRecord(AppraisalRecord.userIdOf(this.record), AppraisalRecord.componentIdOf(this.record), values);
            dao.update(this.record);
        }
    }

    /**
     * Builds the rating view: a header plus, for each question, its translated title and one radio
     * button per answer. If questions or answers are not loaded, only the header is returned. The
     * same happens for a context that is neither a peer view nor in preview mode.
     */
    @Override
    public Element renderQuestions(ViewContext context, String code, AppraisalContext userCtx, boolean role, boolean embedded, boolean previewMode) {
        Div fieldRows = this.renderHeaderDiv(context, null);
        if (this.questions == null || this.answers == null) {
            return fieldRows;
        }
        if (!this.isPeerView(userCtx) && !previewMode) {
            return fieldRows;
        }
        ResourceBundle bundle = context.getBundle();
        // When role is set and the component is not applicable to the user, a notice paragraph is
        // added above the questions, which are still rendered.
        if (role && !this.isApplicable(userCtx, embedded, false, true)) {
            org.apache.ecs.html.P unavailable = new org.apache.ecs.html.P();
            unavailable.addElement(context.getResourceString(decode(-24414, -27483))).setClass(decode(-24409, 31851));
            fieldRows.addElement(unavailable);
        }
        for (QuestionItem question : this.questions) {
            Div column = new Div();
            column.setClass(decode(-24440, 31498));
            Label label = new Label();
            // Question titles and answer texts are used as resource bundle keys;
            // ResourceBundle.getString throws MissingResourceException for a key the bundle lacks.
            label.addElement(bundle.getString(question.getTitle()));
            column.addElement(label);
            String questionCode = question.getCode();
            // Radio buttons are disabled in embedded display and for users for whom isEditable is
            // true.
            boolean disableAnswers = this.isEditable(userCtx) || embedded;
            for (AnswerItem answer : this.answers) {
                if (!answer.getQuestionCode().equals(questionCode)) continue;
                String selected = answer.getCode();
                // All answers of a question share this field name, so they form one radio group,
                // and persist reads the choice back under the same name.
                String field = decode(-24388, 19058) + question.getCode();
                ActionField selector = HtmlUtil.createRadioField(answer.getCode(), field, answer.getCode(), this.matchesRating(questionCode, selected), bundle.getString(answer.getText()));
                selector.getInput().setDisabled(disableAnswers);
                selector.getInput().setClass(decode(-24415, 2387));
                column.addElement(selector.getElement());
            }
            fieldRows.addElement(column);
        }
        return fieldRows;
    }

    /**
     * True only when a record exists and its stored answer code for the question equals
     * answerCode.
     */
    private boolean matchesRating(String questionCode, String answerCode) {
        if (this.record == null) {
            return false;
        }
        return answerCode.equals(this.record.getRatings().get(questionCode));
    }

    /**
     * Puts a fixed decoded prefix in front of base; used for the names of client-side event
     * handlers.
     */
    private String toParamName(String base) {
        return decode(-24446, 21794) + base;
    }

    /**
     * Returns false only when three things hold: the context's objective is one this component
     * applies to, it equals the subject, and either no record exists or some question is still
     * unrated. Every other path returns true. forceFlag skips the early return for editable
     * contexts.
     */
    @Override
    public boolean isApplicable(AppraisalContext userCtx, boolean preview, boolean forceFlag, boolean checkSelf) {
        if (this.isEditable(userCtx) && !forceFlag) {
            return true;
        }
        if (this.appliesTo(userCtx.getObjective())) {
            ObjectiveDefinition subj = userCtx.getObjective();
            if (subj.equals(this.getSubject())) {
                if (this.record == null) {
                    return false;
                }
                return this.allRatingsPresent();
            }
            return true;
        }
        return true;
    }

    /**
     * Requires each question code to map to a non-null value in the record's ratings; with no
     * questions loaded it returns true.
     */
    private boolean allRatingsPresent() {
        Map<?, ?> ratings = this.record.getRatings();
        if (this.questions == null) {
            return true;
        }
        for (QuestionItem question : this.questions) {
            if (ratings.get(question.getCode()) != null && ratings.keySet().contains(question.getCode())) continue;
            return false;
        }
        return true;
    }

    /**
     * A user with no roles is never a peer; otherwise any role set without APPRAISEE counts.
     */
    @Override
    public boolean isPeerView(AppraisalContext userCtx) {
        if (userCtx.getRoles() == null || userCtx.getRoles().isEmpty()) {
            return false;
        }
        return !userCtx.getRoles().contains(Role.APPRAISEE);
    }

    /**
     * Checks the roles in a fixed order, so a context holding APPRAISEE gets true even if it also
     * holds APPRAISER. With no roles, or as an appraiser, the result is true unless appraiserRole
     * matches one of the user's roles. A super appraiser gets false when appraiserRole matches
     * APPRAISER or SUPER_APPRAISER, and true otherwise. Any other role set gets false.
     */
    @Override
    public boolean isEditable(AppraisalContext userCtx) {
        if (userCtx.getRoles() == null || userCtx.getRoles().isEmpty()) {
            return !this.appraiserRole.matchesAny(userCtx.getRoles());
        }
        if (userCtx.getRoles().contains(Role.APPRAISEE)) {
            return true;
        }
        if (userCtx.getRoles().contains(Role.APPRAISER)) {
            return !this.appraiserRole.matchesAny(userCtx.getRoles());
        }
        if (userCtx.getRoles().contains(Role.SUPER_APPRAISER)) {
            if (this.appraiserRole.matches(Role.APPRAISER)) {
                return false;
            }
            if (this.appraiserRole.matches(Role.SUPER_APPRAISER)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Renders the rating view in embedded mode, so the radio buttons are always disabled and the
     * applicability notice is not shown.
     */
    @Override
    public Element renderDefault(ViewContext pc, AppraisalContext userCtx, boolean compact) {
        return this.renderQuestions(pc, null, userCtx, false, true, false);
    }

    /**
     * Editor layout: the header fieldset first, then the question fieldset.
     */
    @Override
    public void renderSections(Div containerDiv, ViewContext context, Form2 action, Map<String, Appraisal> evaluations, ParticipantChain chain) {
        this.renderHeader(context, containerDiv, chain);
        this.renderRatings(context, containerDiv, action);
    }

    @Override
    public List<String> getHiddenFields() {
        return Collections.emptyList();
    }

    /**
     * The participant selector is written under the same parameter name that loadFromRequest reads
     * the subject from, with the current subject preselected.
     */
    private void renderHeader(ViewContext context, Div parentDiv, ParticipantChain chain) {
        FieldSet fieldset = HtmlUtil.createFieldSet(context.getBundle().getString(decode(-24425, -17593)));
        Element readOnlyField = this.renderReadOnly(context, this, chain);
        fieldset.addElement(readOnlyField);
        Element readOnlyField2 = this.renderAccessMode(context, this.appraiserRole, true);
        fieldset.addElement(readOnlyField2);
        Div objectiveDiv = new Div();
        ParticipantListText rd = new ParticipantListText(chain);
        objectiveDiv.addElement(rd.buildSelector(context.getBundle(), decode(-24437, 24299), decode(-24404, 16303), this.subject == null ? null : this.subject, false).getElement());
        objectiveDiv.setClass(decode(-24448, 22547));
        fieldset.addElement(objectiveDiv);
        parentDiv.addElement(fieldset);
    }

    /**
     * Offers the three question types, with promotion potential preselected when no type is given.
     * The select's change handler name is built through toParamName from the field code.
     */
    private final SelectField buildTypeSelector(QuestionType qtype, Locale locale, String qcode, String message) {
        ArrayList<Option> options = new ArrayList<Option>();
        Option opt0 = new Option();
        opt0.setSelected(qtype == null || qtype == QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL);
        opt0.setValue(QuestionType.QUESTION_TYPE_PROMOTION_POTENTIAL.getCode());
        opt0.setTagText(BundleLoader.getString(decode(-24413, 20330), locale));
        options.add(opt0);
        opt0 = new Option();
        opt0.setSelected(qtype != null && qtype == QuestionType.QUESTION_TYPE_RETENTION_RISK);
        opt0.setValue(QuestionType.QUESTION_TYPE_RETENTION_RISK.getCode());
        opt0.setTagText(BundleLoader.getString(decode(-24390, -8633), locale));
        options.add(opt0);
        opt0 = new Option();
        opt0.setSelected(qtype != null && qtype == QuestionType.QUESTION_TYPE_REASON_LEAVING);
        opt0.setValue(QuestionType.QUESTION_TYPE_REASON_LEAVING.getCode());
        opt0.setTagText(BundleLoader.getString(decode(-24447, 23), locale));
        options.add(opt0);
        SelectField field = new SelectField(qcode, message, qcode, options, locale);
        field.getLabel().addElement(HtmlUtil.requiredMarker());
        field.getLabel().setClass(decode(-24427, -9033));
        field.getSelect().setOnChange(this.toParamName(decode(-24434, -1961) + qcode + ""));
        return field;
    }

    /**
     * Builds the required question-title field with the bundle's label text.
     */
    private final AttributeWidget buildTextArea(String name, String value, ViewContext context, Locale locale) {
        AttributeWidget widget = HtmlUtil.createTextField(name, value, 1000, 50, context.getBundle().getString(decode(-24444, -18654)));
        widget.setRequired(context.getBundle());
        return widget;
    }

    /**
     * Renders a blank question editor whose field names end in order, matching the new-question
     * parameters that loadFromRequest collects. The answer table always has MAX_ROWS rows, named
     * with order and the indexes 1 to MAX_ROWS. The first VISIBLE_ROWS rows are required, and only
     * the later rows get a remove icon.
     */
    protected Element renderEntry(ViewContext pc, int order) {
        Div mainDiv = new Div();
        mainDiv.setID(decode(-24393, 24286));
        mainDiv.setClass(decode(-24417, 30427));
        Label descriptionLabel = new Label();
        descriptionLabel.addElement(MessageFormat.format(pc.getResourceString(decode(-24395, -23540)), (Object)("" + this.entryCounter++)));
        descriptionLabel.setClass(decode(-24432, 31136));
        mainDiv.addElement(descriptionLabel);
        mainDiv.addElement(this.buildActionMenu(pc, order + "", true, false).generate());
        SelectField typeitem = this.buildTypeSelector(null, pc.getLocale(), decode(-24389, 8677) + order, pc.getResourceString(decode(-24430, 6730)));
        mainDiv.addElement(typeitem.getElement());
        mainDiv.addElement(this.buildTextArea(decode(-24445, -13208) + order, "", pc, pc.getLocale()).getElement());
        Label newtext = new Label();
        newtext.addElement(pc.getResourceString(decode(-24407, 23052))).addElement(HtmlUtil.requiredMarker());
        mainDiv.addElement(newtext);
        TableStyler styler = new TableStyler();
        Table table = new Table();
        HeaderCell vattr = new HeaderCell(pc.getResourceString(decode(-24398, 27988)));
        vattr.setID(decode(-24394, -26985));
        table.addElement(new TR().addElement(new HeaderCell(pc.getResourceString(decode(-24402, -15130)))).addElement(vattr).addElement(new HeaderCell("").setStyle(decode(-24400, 25611))));
        TableStyler.style(table);
        for (int i = 0; i < MAX_ROWS; ++i) {
            AttributeWidget valueText = HtmlUtil.createTextField(decode(-24418, 1321) + order + "" + (i + 1), "", 1000, 50, "");
            AttributeWidget answerText = HtmlUtil.createTextField(decode(-24410, 14254) + order + "" + (i + 1), "", 1000, 10, "");
            if (i + 1 <= VISIBLE_ROWS) {
                valueText.setRequired(pc.getBundle());
                answerText.setRequired(pc.getBundle());
            }
            TR container = new TR();
            // The inputs in the last row are wrapped by the styler, and its remove icon gets an
            // extra style.
            TD staticCell = i + 1 == MAX_ROWS ? new TD(styler.wrap(valueText.getInput())) : new TD(valueText.getInput());
            container.addElement(staticCell);
            TD editableCell = i + 1 == MAX_ROWS ? new TD(styler.wrap(answerText.getInput())) : new TD(answerText.getInput());
            container.addElement(editableCell);
            if (i + 1 > VISIBLE_ROWS) {
                org.apache.ecs.html.I removeButton = new org.apache.ecs.html.I();
                removeButton.setClass(decode(-24387, 24637));
                if (i + 1 == MAX_ROWS) {
                    removeButton.setStyle(decode(-24422, -29471));
                }
                container.addElement(new TD(new org.apache.ecs.html.A().addElement(removeButton).setTitle(pc.getBundle().getString(decode(-24429, 29417)))));
            }
            table.addElement(container);
        }
        mainDiv.addElement(table);
        mainDiv.addElement(new HR());
        return mainDiv;
    }

    /**
     * A single left-aligned add button whose click handler name goes through toParamName.
     */
    protected Element renderAddButton(ViewContext pc) {
        Div container = new Div();
        ComponentButton button = ComponentButton.create(decode(-24441, 25046), pc.getBundle().getString(decode(-24411, 8424)), IconType.PLUS);
        button.addEvent(new ComponentEvent(EventType.CLICK, this.toParamName(decode(-24435, -13697))));
        button.setAlignment(Alignment.LEFT);
        container.addElement(button.generate());
        return container;
    }

    /**
     * Returns one drop action that carries key as an attribute when notLast is true, or an empty
     * list otherwise.
     */
    private List<ComponentActionItem> buildActions(ResourceBundle bundle, String key, boolean notLast) {
        ArrayList<ComponentActionItem> actions = new ArrayList<ComponentActionItem>();
        if (notLast) {
            ComponentActionItem dropRow = new ComponentActionItem(decode(-24385, -30510), bundle.getString(decode(-24386, 20818)), this.toParamName(decode(-24442, 27890)));
            dropRow.addAttribute(decode(-24397, -22812), key);
            actions.add(dropRow);
        }
        return actions;
    }

    /**
     * redButton decides whether the drop action is offered, and dropping disables the whole menu.
     */
    private final ComponentActionMenu buildActionMenu(ViewContext context, String key, boolean redButton, boolean dropping) {
        ResourceBundle bundle = context.getBundle();
        List<ComponentActionItem> actions = this.buildActions(bundle, key, redButton);
        ComponentActionMenu actionMenu = ComponentActionMenu.create("", actions.toArray(new ComponentActionItem[actions.size()]));
        actionMenu.setDisabled(dropping);
        return actionMenu;
    }

    /**
     * Renders the editor for the question at index with its stored answers, whose field names use
     * the answer codes that collectAnswerRows reads back. advisory switches to a read-only layout:
     * the type select and the menu are disabled, and no blank rows or remove icons are added.
     * Answers are matched to the question case-insensitively here, unlike the exact match used
     * elsewhere.
     */
    protected Element renderAnswerRow(int index, ViewContext context, boolean advisory) {
        Div mainDiv = new Div();
        if (this.questions == null || this.answers == null) {
            return mainDiv;
        }
        mainDiv.setClass(decode(-24391, -12062));
        ArrayList<AnswerItem> questionAnswers = new ArrayList<AnswerItem>();
        QuestionItem questionItem = this.questions.get(index);
        for (int i = 0; i < this.answers.size(); ++i) {
            if (this.answers.get(i).getQuestionCode().compareToIgnoreCase(questionItem.getCode()) != 0) continue;
            questionAnswers.add(this.answers.get(i));
        }
        mainDiv.setID(decode(-24438, -26325) + questionItem.getCode());
        Label descriptionLabel = new Label();
        String str = MessageFormat.format(context.getResourceString(decode(-24395, -23540)), this.entryCounter++);
        descriptionLabel.addElement(str);
        descriptionLabel.setClass(decode(-24432, 31136));
        mainDiv.addElement(descriptionLabel);
        mainDiv.addElement(this.buildActionMenu(context, questionItem.getCode(), true, advisory).generate());
        boolean reason = questionItem.getType() == QuestionType.QUESTION_TYPE_REASON_LEAVING;
        SelectField typeField = this.buildTypeSelector(questionItem.getType(), context.getLocale(), decode(-24439, -32553) + questionItem.getCode(), context.getResourceString(decode(-24430, 6730)));
        typeField.setDisabled(advisory);
        mainDiv.addElement(typeField.getElement());
        mainDiv.addElement(this.buildTextArea(decode(-24388, 19058) + questionItem.getCode(), questionItem.getTitle(), context, context.getLocale()).getElement());
        Label newtext = new Label();
        newtext.addElement(context.getResourceString(decode(-24407, 23052))).addElement(HtmlUtil.requiredMarker());
        mainDiv.addElement(newtext);
        TableStyler styler = new TableStyler();
        Table table = new Table();
        HeaderCell vattr = new HeaderCell(context.getResourceString(decode(-24398, 27988)));
        vattr.setID(decode(-24394, -26985));
        if (reason) {
            vattr.setStyle(decode(-24422, -29471));
        }
        table.addElement(new TR().addElement(new HeaderCell(context.getResourceString(decode(-24402, -15130)))).addElement(vattr).addElement(new HeaderCell("").setStyle(decode(-24400, 25611))));
        // Blank rows fill the table up to MAX_ROWS, and their indexes continue after the stored
        // answers. For example, with three stored answers one blank row with index 4 is added; it
        // is the MAX_ROWS row, so it gets wrapped.
        int emptyRows = MAX_ROWS;
        int index2 = 0;
        if (!questionAnswers.isEmpty()) {
            for (AnswerItem item : questionAnswers) {
                AttributeWidget valueText = HtmlUtil.createTextField(decode(-24420, -13573) + item.getQuestionCode() + "" + item.getCode(), item.getText(), 1000, 50, "");
                AttributeWidget answerText = HtmlUtil.createTextField(decode(-24433, -22657) + item.getQuestionCode() + "" + item.getCode(), item.getWeight() + "", 1000, 10, "");
                // Only the first VISIBLE_ROWS stored answers are marked required.
                if (index2 < VISIBLE_ROWS) {
                    valueText.setRequired(context.getBundle());
                    answerText.setRequired(context.getBundle());
                }
                if (reason) {
                    answerText.getInput().addAttribute(decode(-24396, -13083), decode(-24422, -29471));
                }
                TR container = new TR();
                // Only the last stored answer is wrapped, and only when the view is editable and
                // there are MAX_ROWS or more answers.
                TD staticCell = advisory || questionAnswers.size() < MAX_ROWS || index2 != questionAnswers.size() - 1 ? new TD(valueText.getInput()) : new TD(styler.wrap(valueText.getInput()));
                container.addElement(staticCell);
                TD answerCell = advisory || questionAnswers.size() < MAX_ROWS || index2 != questionAnswers.size() - 1 ? new TD(answerText.getInput()) : new TD(styler.wrap(answerText.getInput()));
                container.addElement(answerCell);
                // Each remove icon carries the answer code so the client can tell which stored
                // answer to drop.
                if (!advisory && index2 + 1 > VISIBLE_ROWS) {
                    org.apache.ecs.html.I removeButton = new org.apache.ecs.html.I();
                    removeButton.setClass(decode(-24387, 24637));
                    removeButton.addAttribute(decode(-24392, 32023), BooleanStrings.valueOf(true));
                    removeButton.addAttribute(decode(-24403, -156), item.getCode());
                    container.addElement(new TD(new org.apache.ecs.html.A().addElement(removeButton).setTitle(context.getBundle().getString(decode(-24429, 29417)))));
                }
                table.addElement(container);
                ++index2;
            }
            emptyRows -= questionAnswers.size();
        }
        if (!advisory) {
            // A blank row is required only while its index is within VISIBLE_ROWS, which happens
            // when fewer than two answers are stored.
            if (emptyRows > 0) {
                for (int i = 0; i < emptyRows; ++i) {
                    ++index2;
                    AttributeWidget valueText = HtmlUtil.createTextField(decode(-24418, 1321) + questionItem.getCode() + "" + index2, "", 1000, 50, "");
                    AttributeWidget answerText = HtmlUtil.createTextField(decode(-24410, 14254) + questionItem.getCode() + "" + index2, "", 1000, 10, "");
                    if (reason) {
                        answerText.getInput().addAttribute(decode(-24396, -13083), decode(-24422, -29471));
                    }
                    if (index2 <= VISIBLE_ROWS) {
                        valueText.setRequired(context.getBundle());
                        answerText.setRequired(context.getBundle());
                    }
                    TR container = new TR();
                    TD staticCell = advisory || index2 != MAX_ROWS ? new TD(valueText.getInput()) : new TD(styler.wrap(valueText.getInput()));
                    container.addElement(staticCell);
                    TD staticCell2 = advisory || index2 != MAX_ROWS ? new TD(answerText.getInput()) : new TD(styler.wrap(answerText.getInput()));
                    container.addElement(staticCell2);
                    if (!advisory && index2 > VISIBLE_ROWS) {
                        org.apache.ecs.html.I removeButton = new org.apache.ecs.html.I();
                        removeButton.setClass(decode(-24387, 24637));
                        if (index2 == MAX_ROWS) {
                            removeButton.setStyle(decode(-24422, -29471));
                        }
                        container.addElement(new TD(new org.apache.ecs.html.A().addElement(removeButton).setTitle(context.getBundle().getString(decode(-24429, 29417)))));
                    }
                    table.addElement(container);
                }
            } else {
                // When the stored answers already fill MAX_ROWS or more, exactly one extra blank
                // row is added. It is always wrapped and gets a styled remove icon, since its
                // index exceeds VISIBLE_ROWS.
                ++index2;
                AttributeWidget valueText = HtmlUtil.createTextField(decode(-24418, 1321) + questionItem.getCode() + "" + index2, "", 1000, 50, "");
                AttributeWidget answerText = HtmlUtil.createTextField(decode(-24410, 14254) + questionItem.getCode() + "" + index2, "", 1000, 10, "");
                if (reason) {
                    answerText.getInput().addAttribute(decode(-24396, -13083), decode(-24422, -29471));
                }
                TR container = new TR();
                TD staticCell = advisory ? new TD(valueText.getInput()) : new TD(styler.wrap(valueText.getInput()));
                container.addElement(staticCell);
                TD staticCell2 = advisory ? new TD(answerText.getInput()) : new TD(styler.wrap(answerText.getInput()));
                container.addElement(staticCell2);
                if (!advisory && index2 > VISIBLE_ROWS) {
                    org.apache.ecs.html.I removeButton = new org.apache.ecs.html.I();
                    removeButton.setClass(decode(-24387, 24637));
                    removeButton.setStyle(decode(-24422, -29471));
                    container.addElement(new TD(new org.apache.ecs.html.A().addElement(removeButton).setTitle(context.getBundle().getString(decode(-24429, 29417)))));
                }
                table.addElement(container);
            }
        }
        TableStyler.style(table);
        mainDiv.addElement(table);
        mainDiv.addElement(new HR());
        return mainDiv;
    }

    /**
     * The form becomes read-only once it has any responses, which also hides the add button.
     * Without questions, a single blank entry with order 1 is shown.
     */
    private void renderRatings(ViewContext context, Div parentDiv, Form2 form) {
        boolean readonly = form.getResponseCount() > 0;
        FieldSet fieldset = HtmlUtil.createFieldSet(context.getBundle().getString(decode(-24416, -18990)));
        if (this.questions != null && this.questions.size() > 0) {
            for (int i = 0; i < this.questions.size(); ++i) {
                fieldset.addElement(this.renderAnswerRow(i, context, readonly));
            }
        } else {
            fieldset.addElement(this.renderEntry(context, 1));
        }
        if (!readonly) {
            fieldset.addElement(this.renderAddButton(context));
        }
        parentDiv.addElement(fieldset);
    }

    public AccessMode getAppraiserRole() {
        return this.appraiserRole;
    }

    /**
     * Returns null when there is no subject; otherwise returns the display name of the participant
     * found by the subject's code.
     */
    public String describeSubject(ParticipantChain chain) {
        if (this.getSubject() == null) {
            return null;
        }
        return chain.findByCode(this.getSubject().getCode()).getDisplayName();
    }

    public ObjectiveDefinition getSubject() {
        return this.subject;
    }

    public List<QuestionItem> getQuestions() {
        return this.questions;
    }

    public List<AnswerItem> getAnswers() {
        return this.answers;
    }

    // Decodes an entry of the encoded string table and caches the result
    private static String decode(int id, int seed) {
        // The id is mapped to a table slot by XOR with a constant, keeping the low 16 bits; each
        // slot's result is computed once and then cached.
        int slot = (id ^ 0xffffa095) & 0xffff;
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            // The first character selects an offset. The seed's low byte minus that offset,
            // wrapped into 0 to 255, keys the even positions; the seed's second byte, treated the
            // same way, keys the odd positions. For instance, a byte of 10 with an offset of 20
            // gives 10 - 20 + 256 = 246.
            int offset = KEY_OFFSETS[chars[0] & 0xff];
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    // After each character, its key is rotated right by three bits within a byte
                    // and XORed with the character just produced. Each key therefore depends on
                    // all earlier output at its parity; for example, a key of 1 rotates to 32
                    // before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }
}
