/*
 * Turns one assessment result into a pass or fail status, a summary and one tracking record per
 * response. grade drives everything: it reads the overall score, sets the status, splits the
 * date-time, builds the attempt id, then walks each item result and each of its responses,
 * appending a record per response. Results are kept in fields and read through the getters
 * afterwards, so the scalar getters return null and getRecords an empty list until grade has run.
 */
package com.lorlator.adapters.virtualclassroom.reporting;

import com.lorlator.aicc.model.data.records.ListFunction;
import com.lorlator.aicc.model.status.AttemptStatus;
import com.lorlator.results.assessment.summary.AssessmentSummary;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.AssessmentResultType;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.CorrectResponseType;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.ItemResultType;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.ResponseType;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.ResponseValueType;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AssessmentResultProcessor {
    private final AssessmentResultType assessment;
    /**
     * Filled by grade and never cleared, so each further grade call appends another set of records
     * to the same list, which getRecords hands out directly.
     */
    private final List<ListFunction> records = new ArrayList();
    private AssessmentSummary summary;
    private BigInteger score;
    private AttemptStatus status;
    private Timestamp timestamp;
    private String date;
    private String time;

    public AssessmentResultProcessor(AssessmentResultType assessment) {
        this.assessment = assessment;
    }

    /**
     * A score at or above passingScore passes: with passingScore 70, a score of 70 gives PASSED
     * and 69 gives FAILED.
     */
    public final void grade(int passingScore) {
        // The shared array is set by WebExRecord's static initializer, so the null checks below normally pass.
        String[] spare = WebExRecord.getSharedStrings();
        // The score path is dereferenced without checks, so a result lacking outcomes or a score
        // ends grading with a NullPointerException before any field is set.
        this.score = this.assessment.getOutcomes().getScore().getScoreValue();
        String[] sharedCheck;
        if (this.score.intValue() >= passingScore) {
             this.status = AttemptStatus.PASSED;
            if (spare == null) {
                this.status = AttemptStatus.FAILED;
            }
        } else {
            this.status = AttemptStatus.FAILED;
        }

        // Runs before the item loop because every record copies the date and time fields this
        // sets.
        this.splitDateTime(this.assessment.getDate().getDatetime());
        // The timestamp is parsed from the same raw value, independently of the split strings.
        this.timestamp = DateTimeParser.toTimestamp(this.assessment.getDate().getDatetime());
        // Identifies the attempt as ident ref and title joined by a bar, so ref A1 and title Quiz
        // give A1|Quiz; every record of this pass carries it.
        String attemptId = this.assessment.getIdentRef() + "|" + this.assessment.getAsiTitle();
        this.summary = new AssessmentSummary(attemptId, this.status.toString(), String.valueOf(this.score));
        ItemResultType[] itemResults = this.assessment.getSectionResult().getItemResultArray();
        // With no item results the summary is still built, but no records are added.
        if (itemResults != null) {
            ItemResultType result;
            sharedCheck = spare;
            ItemResultType[] items = itemResults;
            int count = itemResults.length;

            for (int index = 0; index < count; ++index) {
                result = items[index];
                this.collectItemRecords(attemptId, result);
                if (sharedCheck == null) {
                    break;
                }
            }
        }
    }

    public AssessmentSummary getSummary() {
        return this.summary;
    }

    public BigInteger getScore() {
        return this.score;
    }

    public Timestamp getTimestamp() {
        return this.timestamp;
    }

    public List<ListFunction> getRecords() {
        return this.records;
    }

    public AttemptStatus getStatus() {
        return this.status;
    }

    /**
     * Each response becomes one record; all responses of an item share the item's score and its
     * displayed feedback ident, and remarks are left empty.
     */
    private void collectItemRecords(String attemptId, ItemResultType result) {
        BigInteger score = result.getOutcomes().getScore().getScoreValue();
        String[] spare = WebExRecord.getSharedStrings();
        String userResponse = result.getFeedbackDisplayed().getIdent();
        String[] sharedCheck = spare;
        ResponseType[] responses = result.getResponseArray();
        if (responses != null) {
            ResponseType[] responseItems = responses;
            int count = responses.length;

            for (int index = 0; index < count; ++index) {
                ResponseType response = responseItems[index];
                String elementId = response.getIdentRef();
                String type = response.getResponseForm().getRenderType().toString();
                // Expected and given answers are each flattened to one comma-separated string.
                String expectedResponses = this.joinCorrectResponses(response.getResponseForm().getCorrectResponseArray());
                String actualResponses = this.joinResponseValues(response.getResponseValueArray());
                this.records.add(new ListFunction(elementId, attemptId, this.date, this.time, type, expectedResponses, score.toString(), actualResponses, userResponse, ""));
                if (sharedCheck == null) {
                    break;
                }
            }
        }

    }

    /**
     * Joins the string values with commas, so A and C give A,C; a null or empty array gives an
     * empty string.
     */
    private String joinCorrectResponses(CorrectResponseType[] values) {
        String[] spare = WebExRecord.getSharedStrings();
        StringBuilder builder = new StringBuilder();
        String[] sharedCheck = spare;
        if (values != null) {
            CorrectResponseType[] items = values;
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                CorrectResponseType value = items[index];
                // The comma goes before every value but the first, so there is no trailing
                // separator.
                if (builder.length() > 0) {
                    builder.append(",");
                }

                builder.append(value.getStringValue());
                if (sharedCheck == null) {
                    break;
                }
            }
        }

        return builder.toString();
    }

    private String joinResponseValues(ResponseValueType[] values) {
        String[] spare = WebExRecord.getSharedStrings();
        StringBuilder builder = new StringBuilder();
        String[] sharedCheck = spare;
        if (values != null) {
            ResponseValueType[] items = values;
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                ResponseValueType value = items[index];
                if (builder.length() > 0) {
                    builder.append(",");
                }

                builder.append(value.getStringValue());
                if (sharedCheck == null) {
                    break;
                }
            }
        }

        return builder.toString();
    }

    /**
     * Splits at the letter T, so dayTclock yields date day and time clock, and aTbTc keeps only a
     * and b. Without a T, or with a null value, date and time keep whatever they held before,
     * which is null on a first pass.
     */
    private void splitDateTime(String dateTime) {
        if (dateTime != null && dateTime.indexOf("T") != -1) {
            this.date = dateTime.split("T")[0];
            this.time = dateTime.split("T")[1];
        }

    }
}
