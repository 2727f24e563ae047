/*
 * Builds one AssessmentAttempt per result row from fixed column positions. For each row it loads
 * the Exam and the course's score entries through the owning GradeRecorder's connection, picks the
 * test by the column named in columnKey, then has the attempt load its details. Each row so costs
 * further database work. A shared GradeRecorder counter is taken per row but written back, one
 * higher, only while a ViewContext is current.
 */
package com.lorlator.dao.appl.rowmap2;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.appl.quiz.AssessmentAttempt;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.dao.binding.Test2;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class SessionRowMapper implements RowMapper<AssessmentAttempt> {

    final String courseCode;

    SessionRowMapper(GradeRecorder gradeRecorder2, String courseCode) {
        this.owner = gradeRecorder2;
        this.courseCode = courseCode;
    }

    @Override
    public final AssessmentAttempt mapRow(ResultSet rs) throws SQLException {
        String examName = rs.getString(1);
        String type = rs.getString(2);
        int counter = GradeRecorder.nextValue();
        String key = rs.getString(3);
        String status = rs.getString(4);
        int attempt = rs.getInt(5);
        // wasNull must follow getInt directly, since getInt returns 0 for SQL NULL; NULL becomes 1
        // and anything below 1 is raised to 1, so 0 or -2 give 1 and 3 stays 3.
        if (rs.wasNull()) {
            attempt = 1;
        } else {
            attempt = Math.max(attempt, 1);
        }
        int maxAttempt = rs.getInt(6);
        if (rs.wasNull()) {
                maxAttempt = 1;
        } else {
                maxAttempt = Math.max(maxAttempt, 1);
        }
        long timeout = ResultSetReader.readTimestamp(rs, 7).getTime();
        boolean blocked = Values.toBoolean(rs.getString(8));
        Exam exam = Exam.load(GradeRecorder.connection(owner), examName);
        List scoreEntries = GradeRecorder.entries(owner, courseCode);
        Test2 test = exam.getTest(rs.getString(columnKey));
        AssessmentAttempt session = new AssessmentAttempt(exam, scoreEntries, type, key,
                courseCode, false, status, attempt, maxAttempt, timeout, blocked, test);
        // Details load only after the attempt is fully built, over the owner's connection.
        session.loadDetails(GradeRecorder.connection(owner));
        if (ViewContext.current() != null) {
            counter++;
            GradeRecorder.record(counter);
        }
        return session;
    }
    /**
     * Resolved once when the class loads and reused for every row.
     */
    private static final String columnKey = decode("".toCharArray());

    // Unmasks the stored column name with the rotating key table.
    private static String decode(char[] str) {
        // Each character is XORed with one of seven key pairs chosen by its position modulo 7;
        // interning lets equal results share one String.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length; ++i) {
            switch (i % 7) {
                case 0:
                    sb.append((char)((int)str[i] ^ 84 ^ 127));
                    break;
                case 1:
                    sb.append((char)((int)str[i] ^ 250 ^ 127));
                    break;
                case 2:
                    sb.append((char)((int)str[i] ^ 160 ^ 127));
                    break;
                case 3:
                    sb.append((char)((int)str[i] ^ 84 ^ 127));
                    break;
                case 4:
                    sb.append((char)((int)str[i] ^ 29 ^ 127));
                    break;
                case 5:
                    sb.append((char)((int)str[i] ^ 14 ^ 127));
                    break;
                default:
                    sb.append((char)((int)str[i] ^ 37 ^ 127));
                    break;
            }
        }
        return sb.toString().intern();
    }
    final GradeRecorder owner;
}
