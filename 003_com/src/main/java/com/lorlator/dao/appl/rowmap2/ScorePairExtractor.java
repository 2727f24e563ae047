/*
 * Takes a lowest and a highest value from the first result row and passes them, with the label and
 * signature, to SubmissionDao.record over the owner's connection. The method always returns null,
 * so its only effect is that recording step.
 */
package com.lorlator.dao.appl.rowmap2;

import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.appl.exam.result.SubmissionDao;
import com.lorlator.appl.esignature.ESignature2;

import java.sql.ResultSet;
import java.sql.SQLException;

class ScorePairExtractor
implements ResultSetExtractor<Object> {

    ScorePairExtractor(GradeRecorder gradeRecorder2, String type, ESignature2 eSignature) {
        this.owner = gradeRecorder2;
        this.label = type;
        this.signature = eSignature;
    }

    @Override
    public Object extractData(ResultSet results) throws SQLException {
        results.next();
        // JDBC getFloat gives 0 for SQL NULL, so a null bound is recorded as 0.
        float lowest = results.getFloat(1);
        float highest = results.getFloat(2);
        SubmissionDao.record(GradeRecorder.connection(owner), lowest, highest, label, signature);
        return null;
    }
    final String label;
    final ESignature2 signature;
    final GradeRecorder owner;
}
