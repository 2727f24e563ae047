/*
 * Reads only the first row, if any, as a name and a count, turning a null name into "" and a null
 * count into 0; with no row it returns an empty name with zero, so callers always get a NameCount.
 */
package com.lorlator.dao.appl.rowmap2;

import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.appl.quiz.NameCount;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

class NameCountExtractor implements ResultSetExtractor<NameCount> {

    NameCountExtractor(GradeRecorder gradeRecorder2) {
        this.owner = gradeRecorder2;
    }

    @Override
    public final NameCount extractData(ResultSet rs) throws SQLException {
        if (rs.next()) {
            String name = rs.getString(1);
            int value = rs.getInt(2);
            // wasNull must come straight after getInt, because it reports on the last column read,
            // and getInt alone gives 0 for SQL NULL without saying so.
            if (rs.wasNull()) {
                value = 0;
            }
            return new NameCount(StringUtils.defaultString(name), value);
        }
        return new NameCount("", 0);
    }
    final GradeRecorder owner;
}
