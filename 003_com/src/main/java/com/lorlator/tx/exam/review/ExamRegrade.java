package com.lorlator.tx.exam.review;

import com.lorlator.appl.Assessment;
import com.lorlator.appl.AssessmentProvider;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.cohort.Cohort;
import com.lorlator.appl.cohort.ItemTitles;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.exam.ExamEnrollment;
import com.lorlator.appl.quiz.GradingMode;
import com.lorlator.appl.exam.result.PermissionCheck;
import com.lorlator.appl.exam.result.SubmissionDao;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.exam.ExamEnrollmentDao;
import com.lorlator.dao.appl.records.SectionInserter;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.QueryParam;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.util.PageWriter;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Tokenizer;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewRegistry;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.tx.catalog.util.CatalogWriter;
import com.lorlator.view.form.SelectField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TextArea;

/**
 *  This transaction deals with regrading an exam
 */
public final class ExamRegrade implements Transaction  {


    private static final int MAX_DISPLAY_LENGTH = 150;

    /* arrays declared at class level to hold the encoded and decrypted Strings */
    private static final int MAX_STRING_NUMBER = 138;
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    /* unpack the encoded String table during class initialization */
    static {
        String[] encoded = new String[MAX_STRING_NUMBER];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char segmentLength = '\u0012';
        int position = -1;
        nextSegment: while (true) {
            int key = 46;
            position++;
            String segment = data.substring(position, position + segmentLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = segment.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyValue = key;
                int decoding;
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        if (limit <= charIndex) {
                            String decoded = new String(buffer).intern();
                            switch (currentPass) {
                                case 0:
                                    encoded[count++] = decoded;
                                    if ((position += segmentLength) < dataLength) {
                                        segmentLength = data.charAt(position);
                                        break;
                                    }
                                    ENCODED_STRINGS = encoded;
                                    DECODED_STRINGS = new String[MAX_STRING_NUMBER];
                                    break nextSegment;
                                default:
                                    encoded[count++] = decoded;
                                    if ((position += segmentLength) < dataLength) {
                                        segmentLength = data.charAt(position);
                                        continue nextSegment;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    segmentLength = '\u0003';
                                    position = -1;
                                    break;
                            }
                            key = 198;
                            position++;
                            segment = data.substring(position, position + segmentLength);
                            pass = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int xorKey = keyValue;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char current = target[targetIndex];
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 195;
                                break;
                            case 1:
                                mask = 52;
                                break;
                            case 2:
                                mask = 19;
                                break;
                            case 3:
                                mask = 16;
                                break;
                            case 4:
                                mask = 49;
                                break;
                            case 5:
                                mask = 9;
                                break;
                            default:
                                mask = 159;
                                break;
                        }
                        target[targetIndex] = (char) (current ^ (xorKey ^ mask));
                        charIndex++;
                        if (keyValue != 0) {
                            decoding = 1;
                            break;
                        }
                        xorKey = keyValue;
                        target = buffer;
                        targetIndex = keyValue;
                    }
                }
            }
        }
    }

    /**
     *  Transaction method
     */
    @Override
    public final void execute(TransactionContext ctx) throws SQLException  {
        try {
            // flag kept in RegradeFlags; it is normally 0 and is bumped once the page is written
            int flag = RegradeFlags.getFlag();

            ResourceBundle b = ctx.getBundle();

            StringBuilder html = ctx.getPageBuffer();

            RegradeForm params = new RegradeForm(null);

            // get request parameters
            RegradeForm.setCourseKey(params, ctx.getStringParameter(decryptString(23505, -18075)));
            RegradeForm.setSectionKey(params, ctx.getStringParameter(decryptString(23370, -29124), null));
            RegradeForm.setExamKey(params, ctx.getStringParameter(decryptString(23456, -8974), null));
            RegradeForm.setValueString(params, ctx.getStringParameter(decryptString(23532, -18051), ""));

            RegradeForm.setItemNumber(params, ctx.getIntParameter(RegradeForm.getCourseKey(params) + decryptString(23500, -25735)));
            RegradeForm.setGroupNumber(params, ctx.getIntParameter(RegradeForm.getCourseKey(params) + decryptString(23450, 12951)));

            String prevPage = ctx.getStringParameter(decryptString(23477, -31150), decryptString(23458, -2147));

            try {
                if (RegradeForm.getSectionKey(params) == null) {
                    collectParameters(ctx.getConnection(), params);
                }
            } catch (Exception e) {
                throw propagate(e);
            }

            ContextManager cm = ctx.getContextManager();
            Assessment ex = cm.getAssessmentModule().getAssessmentProvider().getAssessment(ctx.getConnection(), RegradeForm.getExamKey(params));
            AssessmentType assessmentType = ex.getAssessmentType();

            String title = ctx.getTitleAndIdFormat().format(new TitleAndId(ex.getTitle(), RegradeForm.getExamKey(params)));

            // ----------------------------------------------------------------------
            // GENERATE HTML CODE
            // ----------------------------------------------------------------------

            try {
                PageWriter.writeHeader(html, cm, ctx);
                appendEscapedScript(html, b);

                html.append(decryptString(23360, 608));
                html.append(decryptString(23546, -31408));
                // set titles

                html.append(MessageFormat.format(b.getString(decryptString(23436, 29981)), (Object[]) new String[] { title }));

                if (assessmentType == AssessmentType.SECTION_BASED)  {
                    html.append(new BR()).append(b.getString(decryptString(23482, 16891))).append(decryptString(23518, 20004))
                            .append(StringEscapeUtils.escapeHtml4(RegradeForm.getSectionKey(params)));
                }
            } catch (Exception e) {
                throw propagate(e);
            }

            try {
                html.append(decryptString(23446, -32675));
                html.append(decryptString(23455, -16225)).append(ctx.getBaseUrl()).append(decryptString(23367, 25065));

                html.append(FormFields.hiddenField(decryptString(23424, 16505), decryptString(23493, -961)));
                html.append(FormFields.hiddenField(decryptString(23370, -29124), RegradeForm.getSectionKey(params)));
                html.append(FormFields.hiddenField(decryptString(23456, -8974), RegradeForm.getExamKey(params)));
                html.append(decryptString(23444, -12984));
            } catch (Exception e) {
                throw propagate(e);
            }

            if (!Validate.isBlank(RegradeForm.getCourseKey(params)) && !prevPage.equals(decryptString(23458, -2147))) {
                Cohort cohortItem = Cohort.load(ctx.getConnection(),
                        RegradeForm.getCourseKey(params),
                        cm,
                        ctx.getUserSession().getUserId(),
                        false);
                try {
                    if (cohortItem == null) {
                        html.append(decryptString(23487, 18566));
                        html.append(decryptString(23364, 1231));
                        html.append(FormFields.hiddenField(decryptString(23424, 16505), decryptString(23493, -961)));
                        html.append(decryptString(23490, 13347));
                        html.append(decryptString(23549, 23213));
                        html.append(FormFields.submitButton(decryptString(23515, -12165), b.getString(decryptString(23528, -20059))));
                        html.append(decryptString(23527, -24707));
                        html.append(decryptString(23432, 9565));
                        html.append(decryptString(23550, -24729));
                        return;
                    }
                } catch (Exception e) {
                    throw propagate(e);
                }
                html.append(decryptString(23454, 11605)).append(b.getString(decryptString(23504, -13194)));
                html.append(decryptString(23509, 13252)).append(StringEscapeUtils.escapeHtml4(RegradeForm.getCourseKey(params))).append(decryptString(23453, -23763));
                html.append(decryptString(23527, -24707));

                String cohortCriterionString;
                try {
                    cohortCriterionString = cohortItem.getDefinition().resolve(ctx.getConnection(),
                            RegradeForm.getCourseKey(params),
                            cm,
                            ctx.getUserSession().getUserId(),
                            false).getCriterion();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                LabelledTextArea questionCriterionLTA =
                        FormFields.createLabelledTextArea(decryptString(23533, -20608),
                                cohortCriterionString,
                                5,
                                50,
                                b.getString(decryptString(23463, 18817)));
                questionCriterionLTA.getTextArea().setReadOnly(true);
                questionCriterionLTA.getTextArea().setStyle(decryptString(23459, 30697));
                html.append(decryptString(23454, 11605)).append(questionCriterionLTA.getLabel());
                html.append(decryptString(23517, 24094));
                html.append(questionCriterionLTA.getTextArea());
                html.append(decryptString(23527, -24707));

                html.append(decryptString(23526, -2933));
                html.append(decryptString(23465, 32666)).append(ctx.getBaseUrl()).append(decryptString(23367, 25065));
                LabelledTextArea questionAnswerLTA =
                        FormFields.createLabelledTextArea(decryptString(23429, -11398),
                                "",
                                3,
                                50,
                                b.getString(decryptString(23544, -27273)));
                TextArea questionAnswerTA = questionAnswerLTA.getTextArea();
                questionAnswerTA.setStyle(decryptString(23459, 30697));
                html.append(decryptString(23454, 11605)).append(questionAnswerLTA.getLabel());
                html.append(decryptString(23517, 24094));
                html.append(questionAnswerTA);
                html.append(decryptString(23527, -24707));
                html.append(decryptString(23549, 23213));

                StringBuilder selectionConstraintString = buildRegradeRows(ctx, params, prevPage);

                try {
                    // gather hidden parameters
                    html.append(decryptString(23461, 19386));
                    html.append(decryptString(23534, 26739));
                    html.append(FormFields.hiddenField(decryptString(23466, 24980), selectionConstraintString.toString()));
                    html.append(FormFields.submitButton(decryptString(23428, 27236), b.getString(decryptString(23474, -7897))));
                    html.append(decryptString(23547, -31337));

                    html.append(decryptString(23469, 13789));
                    CatalogWriter.appendSectionTitle(html, b.getString(decryptString(23441, -11195)));
                    html.append(decryptString(23431, -1615)).append(ctx.getBaseUrl()).append(decryptString(23367, 25065));
                    html.append(FormFields.hiddenField(decryptString(23424, 16505), decryptString(23493, -961)));
                    html.append(FormFields.hiddenField(decryptString(23456, -8974), RegradeForm.getExamKey(params)));
                    html.append(FormFields.hiddenField(decryptString(23370, -29124), RegradeForm.getSectionKey(params)));
                    html.append(FormFields.hiddenField(decryptString(23532, -18051), RegradeForm.getCourseKey(params)));
                    html.append(FormFields.hiddenNumber(RegradeForm.getCourseKey(params) + decryptString(23500, -25735), RegradeForm.getItemNumber(params)));
                    html.append(FormFields.hiddenNumber(RegradeForm.getCourseKey(params) + decryptString(23450, 12951), RegradeForm.getGroupNumber(params)));
                    html.append(FormFields.hiddenField(decryptString(23477, -31150), decryptString(23486, -25899)));
                    html.append(FormFields.submitButton(decryptString(23510, 30893), b.getString(decryptString(23437, 29861))));

                    html.append(decryptString(23496, -10277));

                    html.append(decryptString(23529, 1438));

                    if (ViewRegistry.getInstance() != null)  {
                        flag++;
                        RegradeFlags.setFlag(flag);
                    }
                    return;
                } catch (Exception e) {
                    throw propagate(e);
                }
            }

            html.append(decryptString(23536, 17816)).append(b.getString(decryptString(23440, -31886))).append(decryptString(23490, 13347));
            appendCourseSelector(ctx.getConnection(), params, html, b);
            html.append(decryptString(23540, 19078));
            html.append(FormFields.submitButton(decryptString(23515, -12165), b.getString(decryptString(23528, -20059))));
            html.append(decryptString(23538, -173));
            Input input = FormFields.button(decryptString(23494, -24107), b.getString(decryptString(23491, 5453)));
            input.setOnClick(decryptString(23438, 14423));
            html.append(input);
            html.append(decryptString(23527, -24707));
            html.append(FormFields.hiddenField(decryptString(23477, -31150), decryptString(23452, -1924)));
            html.append(decryptString(23432, 9565));
            html.append(decryptString(23550, -24729));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     *  Generate the javascript which describes what is selected
     *
     *  @param html StringBuilder that we are appending to
     *  @param selectedItems key/title pairs collected for the selected rows
     */
    private static final void appendChoiceList(StringBuilder html, StringBuilder selectedItems)  {
        try {
            int flag = RegradeFlags.getAltFlag();

            Collection tokenizedPrevPage = Tokenizer.tokenize(selectedItems.toString(), "");

            String[] prevPageArray = (String[]) tokenizedPrevPage.toArray(new String[tokenizedPrevPage.size()]);

            html.append(decryptString(23460, -26200)).append(decryptString(23479, 1764));
            for (int i = 0; i < prevPageArray.length / 2; i++)  {
                if (Validate.isBlank(prevPageArray[2 * i]) && flag != 0) continue;
                String moduleKey = prevPageArray[2 * i];
                String title = prevPageArray[2 * i + 1];
                html.append(decryptString(23545, 12832)).append(decryptString(23443, -8642)).append(moduleKey).append(title)
                        .append(decryptString(23470, 1855));
                if (flag == 0) break;
            }
            html.append(decryptString(23530, 12045));
            html.append(decryptString(23478, -23313)).append(decryptString(23522, 5134));
            for (int i = 0; i < prevPageArray.length / 2; i++)  {
                if (Validate.isBlank(prevPageArray[2 * i]) && flag != 0) continue;
                String moduleKey = prevPageArray[2 * i];
                String title = prevPageArray[2 * i + 1];
                html.append(decryptString(23545, 12832)).append(decryptString(23443, -8642)).append(moduleKey).append(title)
                        .append(decryptString(23511, 19212));
                if (flag == 0) break;
            }
            html.append(decryptString(23462, 3275));
            html.append(decryptString(23478, -23313));
            html.append(decryptString(23449, 30471));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Append the static help script markup
     *
     * @param html StringBuilder that we are appending to
     */
    private static final void appendHelpScript(StringBuilder html) {
        html.append(decryptString(23502, -737)).append(decryptString(23514, 14598)).append(decryptString(23484, -6671))
                .append(decryptString(23543, -29870)).append(decryptString(23457, 28684)).append(decryptString(23449, 30471));
    }

    /**
     * Format numbers which contain decimal fractions.
     * 
     * @param value value to reformat 
     * @return resulting String, or an empty String if formatting fails
     */
    private static final String formatDecimal(float value) {
        DecimalFormat formatter;

        try {
            formatter = new DecimalFormat(decryptString(23365, 16714));
            return formatter.format(value);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Generate a form for the selected material
     * 
     * @param ctx transaction context
     * @param params request parameters
     * @param prevPage page which got us here
     * @return the key list of the rows that can be selected
     */
    private static final StringBuilder buildRegradeRows(TransactionContext ctx, RegradeForm params, String prevPage) throws SQLException {
        try {
            UserSession u = ctx.getUserSession();
            ResourceBundle b = ctx.getBundle();
            Connection tc = ctx.getConnection();
            int flag = RegradeFlags.getFlag();
            // row style, alternated for every row written
            String prefix = decryptString(23506, -30795);

            StringBuilder resultsJavaScript = new StringBuilder(500);

            ContextManager contextManager = ctx.getContextManager();
            AssessmentProvider iexp;
            if (contextManager == null)
                iexp = Assessment.DEFAULT_PERMISSIONS;
            else
                iexp = contextManager.getAssessmentModule().getAssessmentProvider();

            AssessmentType assessmentType1 = iexp.getAssessment(tc, RegradeForm.getExamKey(params)).getAssessmentType();

            //	this allows us to toggle between setting fields and viewing fields
            boolean assignScores = prevPage.equals(decryptString(23486, -25899));

            StringBuilder grScreen = ctx.getPageBuffer();
            PageWriter.writeHeader(grScreen, contextManager, ctx);

            grScreen.append(decryptString(23366, 7839));
            grScreen.append(decryptString(23539, 23016)).append(ctx.getBaseUrl()).append("");
            grScreen.append(FormFields.hiddenField(decryptString(23424, 16505), decryptString(23525, 13880)));
            grScreen.append(FormFields.hiddenField(decryptString(23508, 11263), assessmentType1.getCode()));
            grScreen.append(FormFields.hiddenField(decryptString(23541, 18361), ""));
            grScreen.append(FormFields.hiddenField(decryptString(23456, -8974), RegradeForm.getExamKey(params)));
            grScreen.append(FormFields.hiddenField(decryptString(23370, -29124), RegradeForm.getSectionKey(params)));
            grScreen.append(FormFields.hiddenNumber(decryptString(23500, -25735), RegradeForm.getItemNumber(params)));
            grScreen.append(FormFields.hiddenNumber(decryptString(23450, 12951), RegradeForm.getGroupNumber(params)));

            int rowCount = 0;

            // generate file list
            for (ExamEnrollment vIe : ExamEnrollmentDao.list(tc, RegradeForm.getExamKey(params), RegradeForm.getSectionKey(params),
                    contextManager.getConfiguration().enrollmentOptions.getMode()))  {
                if (vIe.getStatus() == EnrollmentStatus.ADMINISTRATIVE_ENTRY ||
                    vIe.getStatus() == EnrollmentStatus.APPROVAL_DENIED ||
                    vIe.getStatus() == EnrollmentStatus.SHARED) continue;
                if (vIe.getStatus() == EnrollmentStatus.RESOURCE && flag == 0) continue;

                if (vIe.getUserId().equals(u.getUserId()) && flag == 0) continue;

                if (vIe.getRemark() != null && !vIe.getRemark().equals("") && flag == 0) continue;

                rowCount++;
                // pending and waitlisted entries are shown but cannot be selected
                boolean isAdministrativeEntry = ((vIe.getStatus() == EnrollmentStatus.PENDING_APPROVAL) || (vIe.getStatus() == EnrollmentStatus.WAITLISTED));

                int iexpKey = u.getUserNumber(vIe.getUserId());

                if (rowCount == 1)  {
                    // ---------------------------------------------------------------
                    grScreen.append(decryptString(23520, 6685));
                    grScreen.append(decryptString(23454, 11605)).append(b.getString(decryptString(23472, -7608)));
                    grScreen.append(decryptString(23361, 3632));
                    grScreen.append(decryptString(23501, -27220));
                    grScreen.append(decryptString(23475, 4035));
                    Input cb = FormFields.checkbox(decryptString(23492, -25094), "", false, "").getInput();
                    cb.setOnClick(decryptString(23489, -399));
                    grScreen.append(new HeaderCell(cb));
                    grScreen.append(new HeaderCell(b.getString(decryptString(23467, -20351))));
                    grScreen.append(new HeaderCell(b.getString(decryptString(23488, -26608))));
                    grScreen.append(new HeaderCell(b.getString(decryptString(23507, 24532))));
                    grScreen.append(new HeaderCell(b.getString(decryptString(23548, 15856))));
                    grScreen.append(decryptString(23448, -25808));
                    // ---------------------------------------------------------------
                }

                grScreen.append(decryptString(23512, 1297)).append(prefix).append(decryptString(23439, 656));  // start of row

                // Generate the checkbox

                StringBuilder expectedSubmitAction = new StringBuilder(100);
                expectedSubmitAction.append(decryptString(23545, 12832)).append(decryptString(23503, -251)).append(vIe.getEnrollKey())
                        .append(vIe.getSubmissionKey()).append(decryptString(23434, 32386)).append(decryptString(23545, 12832))
                        .append(decryptString(23443, -8642)).append(vIe.getEnrollKey()).append(vIe.getSubmissionKey())
                        .append(decryptString(23471, 22528));
                String tmp = vIe.getEnrollKey() + vIe.getSubmissionKey();

                Input valueIter = FormFields.checkbox(decryptString(23443, -8642) + tmp, "", "".equals(vIe.getSelection()), "").getInput();
                valueIter.setDisabled(isAdministrativeEntry);
                valueIter.setOnChange(expectedSubmitAction.toString());
                valueIter.setOnClick(decryptString(23426, 22664));

                grScreen.append(valueIter);

                grScreen.append(decryptString(23524, -31495));
                grScreen.append(decryptString(23469, 13789));
                grScreen.append(decryptString(23551, -7998));
                grScreen.append(decryptString(23447, -14942));
                grScreen.append(ctx.getContextManager().getTransactionUrl(decryptString(23363, -23059)));
                grScreen.append(decryptString(23495, -10652)).append(ctx.encryptStringParameter(vIe.getEnrollKey()));
                grScreen.append(decryptString(23497, -22148));
                grScreen.append(decryptString(23519, -21690));
                grScreen.append(decryptString(23433, -15520)).append(vIe.getUserId());
                grScreen.append(decryptString(23451, -18718)).append(iexpKey);
                grScreen.append(decryptString(23516, 32175));

                // display name and score

                grScreen.append(decryptString(23427, 13560));
                grScreen.append("");
                UserName studentName = new UserName(vIe.getFirstName(), vIe.getLastName(), vIe.getPid());
                grScreen.append(contextManager.getNameFormatter().formatNameAndPid(studentName));
                grScreen.append(decryptString(23425, 13616));
                if (!isAdministrativeEntry)  {
                    resultsJavaScript.append(vIe.getEnrollKey()).append("").append(vIe.getSubmissionKey()).append("");
                }
                grScreen.append(FormFields.hiddenField(decryptString(23503, -251) + tmp, ""));

                PermissionCheck swp = PermissionCheck.load(tc, vIe.getSubmissionKey(), RegradeForm.getItemNumber(params), RegradeForm.getGroupNumber(params));
                SubmissionDao std = SubmissionDao.load(tc, vIe.getSubmissionKey());

                float fullScore = computeScore(tc, params, swp, assignScores);
                float correctScore = computeScore(tc, params, swp, true);
                float originalScore = computeScore(tc, params, swp, false);

                grScreen.append(decryptString(23485, -129)).append(formatDecimal(originalScore)).append(decryptString(23542, -30691))
                        .append(assignScores ? decryptString(23535, 20559) : "").append(formatDecimal(fullScore))
                        .append(assignScores ? decryptString(23430, -5062) : "");
                grScreen.append(FormFields.hiddenField(decryptString(23476, -21195) + tmp, Float.toString(correctScore)));
                if (assignScores && (correctScore == fullScore)) {
                    grScreen.append(decryptString(23464, 6390));
                }
                grScreen.append(FormFields.hiddenField(decryptString(23468, -20976) + tmp, Float.toString(correctScore - originalScore)));

                boolean isEligible = isPassing(tc, std, RegradeForm.getExamKey(params), std.getScore() + correctScore - originalScore, std.getMaxScore(), assignScores);
                grScreen.append(decryptString(23542, -30691)).append(assignScores ? decryptString(23535, 20559) : "")
                        .append(isEligible ? b.getString(decryptString(23435, -17128)) : b.getString(decryptString(23531, -21482)))
                        .append(assignScores ? decryptString(23430, -5062) : "");
                grScreen.append(FormFields.hiddenField(decryptString(23473, 28516) + tmp,
                        isPassing(tc, std, RegradeForm.getExamKey(params), std.getScore() + correctScore - originalScore, std.getMaxScore(), true) ? "" : ""));
                grScreen.append(decryptString(23527, -24707));  // end of row

                prefix = prefix.equals(decryptString(23506, -30795)) ? decryptString(23521, 19966) : decryptString(23506, -30795);
                if (flag != 0) break;
            }
            // add any change and help scripts

            PageWriter.open(grScreen);
            appendChoiceList(grScreen, resultsJavaScript);
            appendHelpScript(grScreen);
            PageWriter.close(grScreen);

            grScreen.append(decryptString(23537, 1804)).append(decryptString(23527, -24707));
            grScreen.append(decryptString(23371, -23356));

            return resultsJavaScript;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final void collectParameters(Connection tc, RegradeForm params) {
        String query = decryptString(23362, -9695);

        QueryParam[] noGroupCohortParams = { new StringParam(RegradeForm.getParamValue(params)), new StringParam(RegradeForm.getParamValue(params)) };

        String[] collectedParameters = QueryRunner.query(decryptString(23513, 9894), tc, query, new RegradeCallback(), noGroupCohortParams);
        RegradeForm.setExamKey(params, collectedParameters[0]);
        RegradeForm.setSectionKey(params, collectedParameters[1]);
    }

    /**
     *  Generate course drop down
     */
    public static final void appendCourseSelector(Connection tc, RegradeForm params, StringBuilder html, ResourceBundle b) throws SQLException {
        int flag = RegradeFlags.getFlag();

        String              courseQuery          = decryptString(23445, 24572);

        ArrayList<Integer>  courseKeyList        = new ArrayList<Integer>();
        ArrayList<Integer>  moduleKeyList        = new ArrayList<Integer>();
        ArrayList<String>   courseTitleList      = new ArrayList<String>();
        ArrayList<Option>   courseTitleOptionList= new ArrayList<Option>();
        SelectField      courseSelector;

        PreparedStatement stmt = tc.prepareStatement(courseQuery);
        try  {
            stmt.setString(1, RegradeForm.getExamKey(params));
            ResultSet rs = stmt.executeQuery();
            try  {
                while (rs.next()) {
                    int moduleKey   = rs.getInt(1);
                    int moduleGroup = rs.getInt(2);
                    String key      = rs.getString(3);

                    String title = ItemTitles.truncate(ItemTitles.forType(rs.getInt(4)).getTitle(tc, key), MAX_DISPLAY_LENGTH);
                    courseTitleOptionList.add(new Option().setValue(key).addElement(moduleKey + "" + moduleGroup + " " + key + " " + title));
                    courseKeyList.add(Integer.valueOf(moduleKey));
                    moduleKeyList.add(Integer.valueOf(moduleGroup));
                    courseTitleList.add(key);
                    if (flag != 0) break;
                }
            } finally  {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        courseSelector = new SelectField(decryptString(23532, -18051), b.getString(decryptString(23504, -13194)), decryptString(23532, -18051),
                                                          courseTitleOptionList,
                                                          b.getLocale());

        html.append(decryptString(23454, 11605)).append(courseSelector.getLabel());
        html.append(decryptString(23517, 24094));
        html.append(courseSelector.getSelect());

        for (int i = 0; i < courseTitleList.size(); i++)  {
            html.append(FormFields.hiddenNumber(courseTitleList.get(i) + decryptString(23500, -25735), (courseKeyList.get(i)).intValue()));
            html.append(FormFields.hiddenNumber(courseTitleList.get(i) + decryptString(23450, 12951), (moduleKeyList.get(i)).intValue()));
            if (flag != 0) break;
        }

        html.append(decryptString(23527, -24707));
    }

    private static final void appendEscapedScript(StringBuilder sb, ResourceBundle b) {
        PageWriter.open(sb);
        sb.append(decryptString(23481, -14479)).append('\n');
        sb.append(decryptString(23442, 13395));
        sb.append(decryptString(23480, -17442)).append(StringEscapeUtils.escapeEcmaScript(b.getString(decryptString(23544, -27273))))
                .append(StringEscapeUtils.escapeEcmaScript(b.getString(decryptString(23483, 9561)))).append(decryptString(23523, -14805));
        sb.append(decryptString(23499, 19735));
        sb.append(decryptString(23498, -31779));
        PageWriter.close(sb);
    }

    /**
     * Compute the absolute score of a submission, recalculated for the exam when grade is set.
     */
    private static final float computeScore(Connection tc, RegradeForm params, PermissionCheck swp, boolean grade) throws SQLException  {
        float originalScore = (float) swp.getScore();
        if (grade) originalScore = SectionInserter.recalculate(tc, RegradeForm.getExamKey(params), RegradeForm.getItemNumber(params), RegradeForm.getGroupNumber(params), originalScore);

        return Math.abs(originalScore);
    }

    private static final boolean isPassing(Connection tc, SubmissionDao std, String examKey,
                                           double grade, double maxGrade,
                                           boolean assignScores) {
        try {
            int flag = RegradeFlags.getAltFlag();

            if (assignScores) {
                Exam ei = Exam.load(tc, examKey);
                GradingMode gradingMode = ei.getGradingMode();
                double passingScore = ei.getPassingScore();
                boolean result;

                if (gradingMode == GradingMode.POINTS && flag != 0) {
                    result = (grade >= passingScore);
                } else {
                    double gradeAsPercentage = (grade / maxGrade * 100.0);
                    result = (gradeAsPercentage >= passingScore);
                }
                if (flag != 0) {
                    return result;
                }
            }

            if (std.getGradeOverride() == null) {
                return false;
            }
            if (!std.getGradeOverride().equals("")) {
                return false;
            }
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static Exception propagate(Exception e) {
        return e;
    }

    /* decrypt a String from the table, keyed by its index and a two byte key */
    private static String decryptString(int sI, int vU) {
        int decodePos = sI;
        int charPos   = 0;
        decodePos = (decodePos ^ 23490);
        decodePos = decodePos & 65535;
        /* only create decrypted String once per runtime */
        if (DECODED_STRINGS[decodePos] == null) {
        /* convert String to a character array */
        char[] cA = ENCODED_STRINGS[decodePos].toCharArray();
        /* the first character of the encoded String selects the seed */
        int vR = (cA[charPos] & 255);
        /* map the first character to its seed value */
        switch (vR)
        {
            case 0 : vR = 136;
                break;
            case 1 : vR = 74;
                break;
            case 2 : vR = 224;
                break;
            case 3 : vR = 213;
                break;
            case 4 : vR = 235;
                break;
            case 5 : vR = 67;
                break;
            case 6 : vR = 69;
                break;
            case 7 : vR = 153;
                break;
            case 8 : vR = 252;
                break;
            case 9 : vR = 110;
                break;
            case 10 : vR = 59;
                break;
            case 11 : vR = 171;
                break;
            case 12 : vR = 225;
                break;
            case 13 : vR = 40;
                break;
            case 14 : vR = 70;
                break;
            case 15 : vR = 180;
                break;
            case 16 : vR = 245;
                break;
            case 17 : vR = 77;
                break;
            case 18 : vR = 116;
                break;
            case 19 : vR = 169;
                break;
            case 20 : vR = 173;
                break;
            case 21 : vR = 186;
                break;
            case 22 : vR = 218;
                break;
            case 23 : vR = 38;
                break;
            case 24 : vR = 145;
                break;
            case 25 : vR = 157;
                break;
            case 26 : vR = 23;
                break;
            case 27 : vR = 11;
                break;
            case 28 : vR = 240;
                break;
            case 29 : vR = 94;
                break;
            case 30 : vR = 212;
                break;
            case 31 : vR = 123;
                break;
            case 32 : vR = 7;
                break;
            case 33 : vR = 48;
                break;
            case 34 : vR = 63;
                break;
            case 35 : vR = 97;
                break;
            case 36 : vR = 86;
                break;
            case 37 : vR = 142;
                break;
            case 38 : vR = 76;
                break;
            case 39 : vR = 2;
                break;
            case 40 : vR = 178;
                break;
            case 41 : vR = 46;
                break;
            case 42 : vR = 71;
                break;
            case 43 : vR = 109;
                break;
            case 44 : vR = 90;
                break;
            case 45 : vR = 226;
                break;
            case 46 : vR = 214;
                break;
            case 47 : vR = 119;
                break;
            case 48 : vR = 26;
                break;
            case 49 : vR = 36;
                break;
            case 50 : vR = 167;
                break;
            case 51 : vR = 222;
                break;
            case 52 : vR = 131;
                break;
            case 53 : vR = 85;
                break;
            case 54 : vR = 176;
                break;
            case 55 : vR = 154;
                break;
            case 56 : vR = 246;
                break;
            case 57 : vR = 216;
                break;
            case 58 : vR = 21;
                break;
            case 59 : vR = 238;
                break;
            case 60 : vR = 192;
                break;
            case 61 : vR = 199;
                break;
            case 62 : vR = 10;
                break;
            case 63 : vR = 166;
                break;
            case 64 : vR = 185;
                break;
            case 65 : vR = 108;
                break;
            case 66 : vR = 57;
                break;
            case 67 : vR = 253;
                break;
            case 68 : vR = 160;
                break;
            case 69 : vR = 4;
                break;
            case 70 : vR = 233;
                break;
            case 71 : vR = 101;
                break;
            case 72 : vR = 118;
                break;
            case 73 : vR = 34;
                break;
            case 74 : vR = 124;
                break;
            case 75 : vR = 138;
                break;
            case 76 : vR = 1;
                break;
            case 77 : vR = 193;
                break;
            case 78 : vR = 182;
                break;
            case 79 : vR = 146;
                break;
            case 80 : vR = 64;
                break;
            case 81 : vR = 203;
                break;
            case 82 : vR = 247;
                break;
            case 83 : vR = 120;
                break;
            case 84 : vR = 254;
                break;
            case 85 : vR = 41;
                break;
            case 86 : vR = 16;
                break;
            case 87 : vR = 72;
                break;
            case 88 : vR = 236;
                break;
            case 89 : vR = 105;
                break;
            case 90 : vR = 196;
                break;
            case 91 : vR = 164;
                break;
            case 92 : vR = 249;
                break;
            case 93 : vR = 89;
                break;
            case 94 : vR = 168;
                break;
            case 95 : vR = 231;
                break;
            case 96 : vR = 79;
                break;
            case 97 : vR = 66;
                break;
            case 98 : vR = 58;
                break;
            case 99 : vR = 65;
                break;
            case 100 : vR = 243;
                break;
            case 101 : vR = 55;
                break;
            case 102 : vR = 151;
                break;
            case 103 : vR = 177;
                break;
            case 104 : vR = 44;
                break;
            case 105 : vR = 244;
                break;
            case 106 : vR = 39;
                break;
            case 107 : vR = 20;
                break;
            case 108 : vR = 132;
                break;
            case 109 : vR = 62;
                break;
            case 110 : vR = 95;
                break;
            case 111 : vR = 112;
                break;
            case 112 : vR = 183;
                break;
            case 113 : vR = 135;
                break;
            case 114 : vR = 129;
                break;
            case 115 : vR = 60;
                break;
            case 116 : vR = 143;
                break;
            case 117 : vR = 128;
                break;
            case 118 : vR = 134;
                break;
            case 119 : vR = 54;
                break;
            case 120 : vR = 47;
                break;
            case 121 : vR = 139;
                break;
            case 122 : vR = 229;
                break;
            case 123 : vR = 50;
                break;
            case 124 : vR = 250;
                break;
            case 125 : vR = 215;
                break;
            case 126 : vR = 61;
                break;
            case 127 : vR = 234;
                break;
            case 128 : vR = 30;
                break;
            case 129 : vR = 189;
                break;
            case 130 : vR = 51;
                break;
            case 131 : vR = 121;
                break;
            case 132 : vR = 211;
                break;
            case 133 : vR = 104;
                break;
            case 134 : vR = 191;
                break;
            case 135 : vR = 201;
                break;
            case 136 : vR = 204;
                break;
            case 137 : vR = 56;
                break;
            case 138 : vR = 220;
                break;
            case 139 : vR = 170;
                break;
            case 140 : vR = 241;
                break;
            case 141 : vR = 19;
                break;
            case 142 : vR = 158;
                break;
            case 143 : vR = 29;
                break;
            case 144 : vR = 18;
                break;
            case 145 : vR = 242;
                break;
            case 146 : vR = 33;
                break;
            case 147 : vR = 130;
                break;
            case 148 : vR = 100;
                break;
            case 149 : vR = 161;
                break;
            case 150 : vR = 28;
                break;
            case 151 : vR = 232;
                break;
            case 152 : vR = 219;
                break;
            case 153 : vR = 125;
                break;
            case 154 : vR = 75;
                break;
            case 155 : vR = 52;
                break;
            case 156 : vR = 17;
                break;
            case 157 : vR = 113;
                break;
            case 158 : vR = 96;
                break;
            case 159 : vR = 126;
                break;
            case 160 : vR = 0;
                break;
            case 161 : vR = 115;
                break;
            case 162 : vR = 200;
                break;
            case 163 : vR = 162;
                break;
            case 164 : vR = 207;
                break;
            case 165 : vR = 92;
                break;
            case 166 : vR = 198;
                break;
            case 167 : vR = 43;
                break;
            case 168 : vR = 248;
                break;
            case 169 : vR = 73;
                break;
            case 170 : vR = 93;
                break;
            case 171 : vR = 122;
                break;
            case 172 : vR = 147;
                break;
            case 173 : vR = 12;
                break;
            case 174 : vR = 68;
                break;
            case 175 : vR = 156;
                break;
            case 176 : vR = 27;
                break;
            case 177 : vR = 163;
                break;
            case 178 : vR = 133;
                break;
            case 179 : vR = 106;
                break;
            case 180 : vR = 184;
                break;
            case 181 : vR = 5;
                break;
            case 182 : vR = 181;
                break;
            case 183 : vR = 251;
                break;
            case 184 : vR = 148;
                break;
            case 185 : vR = 9;
                break;
            case 186 : vR = 255;
                break;
            case 187 : vR = 8;
                break;
            case 188 : vR = 91;
                break;
            case 189 : vR = 175;
                break;
            case 190 : vR = 228;
                break;
            case 191 : vR = 205;
                break;
            case 192 : vR = 194;
                break;
            case 193 : vR = 82;
                break;
            case 194 : vR = 22;
                break;
            case 195 : vR = 208;
                break;
            case 196 : vR = 202;
                break;
            case 197 : vR = 221;
                break;
            case 198 : vR = 49;
                break;
            case 199 : vR = 84;
                break;
            case 200 : vR = 217;
                break;
            case 201 : vR = 149;
                break;
            case 202 : vR = 114;
                break;
            case 203 : vR = 188;
                break;
            case 204 : vR = 25;
                break;
            case 205 : vR = 45;
                break;
            case 206 : vR = 187;
                break;
            case 207 : vR = 155;
                break;
            case 208 : vR = 239;
                break;
            case 209 : vR = 15;
                break;
            case 210 : vR = 172;
                break;
            case 211 : vR = 3;
                break;
            case 212 : vR = 53;
                break;
            case 213 : vR = 152;
                break;
            case 214 : vR = 140;
                break;
            case 215 : vR = 78;
                break;
            case 216 : vR = 42;
                break;
            case 217 : vR = 80;
                break;
            case 218 : vR = 111;
                break;
            case 219 : vR = 223;
                break;
            case 220 : vR = 159;
                break;
            case 221 : vR = 103;
                break;
            case 222 : vR = 14;
                break;
            case 223 : vR = 107;
                break;
            case 224 : vR = 195;
                break;
            case 225 : vR = 81;
                break;
            case 226 : vR = 209;
                break;
            case 227 : vR = 35;
                break;
            case 228 : vR = 83;
                break;
            case 229 : vR = 32;
                break;
            case 230 : vR = 210;
                break;
            case 231 : vR = 98;
                break;
            case 232 : vR = 165;
                break;
            case 233 : vR = 24;
                break;
            case 234 : vR = 197;
                break;
            case 235 : vR = 31;
                break;
            case 236 : vR = 237;
                break;
            case 237 : vR = 227;
                break;
            case 238 : vR = 174;
                break;
            case 239 : vR = 150;
                break;
            case 240 : vR = 6;
                break;
            case 241 : vR = 13;
                break;
            case 242 : vR = 117;
                break;
            case 243 : vR = 88;
                break;
            case 244 : vR = 127;
                break;
            case 245 : vR = 230;
                break;
            case 246 : vR = 102;
                break;
            case 247 : vR = 137;
                break;
            case 248 : vR = 99;
                break;
            case 249 : vR = 206;
                break;
            case 250 : vR = 179;
                break;
            case 251 : vR = 141;
                break;
            case 252 : vR = 144;
                break;
            case 253 : vR = 190;
                break;
            case 254 : vR = 87;
                break;
            default : vR = 37;
                break;
        }
            int seed = vR;
            /* first key component: low byte of the key, less the seed */
            int iX = (vU & 255);
            iX = iX + (0 - seed);
            /* correct negative values */
            if (iX < 0) { iX = iX + 256; } 
            /* second key component: high byte of the key, less the seed */
            int vN = (vU & 65535);
            vN = (vN >>> 8) + (0 - seed);
            /* correct negative values */
            if (vN < 0) { vN = vN + 256; } 
            /* even characters use the first key component, odd ones the second; each key is rotated and mixed with the decoded character */
            while (charPos < cA.length)
            {
                if (charPos % 2 == 0)
                {
                    cA[charPos] = (char) (cA[charPos] ^ iX);
                    iX = (iX >>> 3) | (iX << 5);
                    iX = (iX ^ cA[charPos]);
                    iX = (iX & 255);
                }
                else
                {
                    cA[charPos] = (char) (cA[charPos] ^ vN);
                    vN = (vN >>> 3) | (vN << 5);
                    vN = (vN ^ cA[charPos]);
                    vN = (vN & 255);
                }
                charPos = charPos + 1;
            }
          /* store the decrypted String in the decryptedResult array index */
          DECODED_STRINGS[decodePos] = new String(cA).intern();
        }
        return DECODED_STRINGS[decodePos];
    }

    /* rethrows any Throwable without declaring it */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
