/*
 * Turns assessment rows (user id, column key, attempt status code, score, assessment type value)
 * into text cells in the shared per-user map resultsByKey, with column keys translated through
 * columnKeys. The cell text depends on the pair of type and status. Messages come from the
 * supplied bundle, and status labels use that bundle's locale.
 */
package com.lorlator.custom.huthwaite.newreports.survey;

import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.AttemptStatus;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.cell.CellFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

class ScoreRowProcessor implements RowProcessor {

    final Map resultsByKey;

    final Map columnKeys;

    final ResourceBundle messages;

    final ReportBuilder builder;

    ScoreRowProcessor(ReportBuilder builder, Map resultsByKey, Map columnKeys, ResourceBundle messages) {
        this.builder = builder;
        this.resultsByKey = resultsByKey;
        this.columnKeys = columnKeys;
        this.messages = messages;
    }

    @Override
    public final void processRow(ResultSet rs) throws SQLException {
        ReportBuilder.getFlags();
        String uid = rs.getString(1);
        String colKey = rs.getString(2);
        AttemptStatus registration = AttemptStatus.fromCode(rs.getInt(3));
        // A null score reads as 0, but the score is only used in the graded branch.
        float score = rs.getFloat(4);
        AssessmentType grade = AssessmentType.fromValue(rs.getInt(5));
        if (resultsByKey.get(uid) == null) {
            resultsByKey.put(uid, new HashMap());
        }
        // A survey completed without grading shows the fixed bundle message. A non-survey
        // completed and graded shows score times 100 passed to formatScore, so a stored 0.85 is
        // formatted from 85. Any other pair, including a graded survey, shows the attempt status
        // label.
        if (grade == AssessmentType.SURVEY && registration == AttemptStatus.COMPLETED_BUT_NOT_GRADED) {
            ((Map) resultsByKey.get(uid)).put(columnKeys.get(colKey), CellFactory.text(messages
                    .getString(BUNDLE_KEY)));
        } else if (grade != AssessmentType.SURVEY && registration == AttemptStatus.COMPLETED_AND_GRADED) {
            ((Map) resultsByKey.get(uid)).put(columnKeys.get(colKey), CellFactory.text(ReportBuilder
                    .formatScore(score * (float) 100)));
        } else {
            ((Map) resultsByKey.get(uid)).put(columnKeys.get(colKey), CellFactory.text(registration
                    .getLabel(messages.getLocale())));
        }
    }

    /**
     * The key under which the survey-completed message is looked up in messages; the static block
     * below builds it when the class loads.
     */
    private static final String BUNDLE_KEY;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // XOR-decode each character with a rotating seven-value mask
        do {
            int mask;
            // The mask depends only on i % 7, so positions 0, 7, 14 and so on share a mask.
            switch (i % 7) {
                case 0:
                    mask = 177;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 148;
                    break;
                case 4:
                    mask = 163;
                    break;
                case 5:
                    mask = 171;
                    break;
                default:
                    mask = 63;
                    break;
            }
            // Each character is XORed with 210 combined with that position's mask.
            chars[i] = (char) (chars[i] ^ (210 ^ mask));
            i++;
        } while (i < chars.length);
        // The built text is interned, so equal keys share one String instance.
        BUNDLE_KEY = new String(chars).intern();
    }

}
