/*
 * Copies one JDBC result row into the shared TranscriptStore by reading the course id, name, grade
 * text, a code string and a pass flag, then writing them through the store's setters.
 */
package com.lorlator.training.transcript;

import com.lorlator.custom.huthwaite.CustomCode;
import com.lorlator.db.RowProcessor;
import java.sql.ResultSet;
import java.sql.SQLException;

class TranscriptRowHandler implements RowProcessor {

    final TranscriptStore sink;

    TranscriptRowHandler(TranscriptStore store) {
        this.sink = store;
    }

    @Override
    public void processRow(ResultSet result) throws SQLException {
        int courseId = result.getInt(1);
        String courseName = result.getString(2);
        // Column 3 is skipped.
        String gradeText = result.getString(4);
        String codeText = result.getString(5);
        int flagPass = result.getInt(6);
        CustomCode code = CustomCode.parse(codeText);
        this.sink.setEntry(this.sink.createEntry(courseName, code.getPrimary(), courseId));
        this.sink.setSecondary(code.getSecondary());
        this.sink.setCourseId(courseId);
        this.sink.setCourseName(courseName);
        this.sink.setGradeText(gradeText);
        // Any positive value counts as passed; zero, a negative value, or SQL NULL (which getInt
        // reads as 0) does not.
        this.sink.setPassed(flagPass > 0);
    }
}
