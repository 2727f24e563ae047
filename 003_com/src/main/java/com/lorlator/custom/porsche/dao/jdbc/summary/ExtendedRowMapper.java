/*
 * Maps one result row into a ProjectSummary from eight columns read in order, with integers at
 * columns 4 and 6 and strings elsewhere. After building the summary, it replaces the indices held
 * by IndexHolder with a new one-element array whenever ViewContext has a view.
 */
package com.lorlator.custom.porsche.dao.jdbc.summary;

import com.lorlator.custom.porsche.award.project.ProjectSummary;
import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ExtendedRowMapper implements RowMapper<ProjectSummary> {
    ExtendedRowMapper() {
    }

    @Override // com.lorlator.db.RowMapper
    public ProjectSummary mapRow(ResultSet resultSet) throws SQLException {
        int i = 1 + 1;
        IndexHolder.indices();
        String string = resultSet.getString(1);
        int i3 = i + 1;
        String string2 = resultSet.getString(i);
        int i4 = i3 + 1;
        String string3 = resultSet.getString(i3);
        int i5 = i4 + 1;
        int i6 = resultSet.getInt(i4);
        int i7 = i5 + 1;
        String string4 = resultSet.getString(i5);
        int i8 = i7 + 1;
        int i9 = resultSet.getInt(i7);
        int i10 = i8 + 1;
        String string5 = resultSet.getString(i8);
        String string6 = resultSet.getString(i10);
        // Column 6 becomes a flag that is true only for positive values, so 0, negative numbers
        // and SQL NULL (which getInt returns as 0) give false.
        ProjectSummary projectSummary = new ProjectSummary(string, string2, string3, i6, string4, i9 > 0, string5, string6);
        if (ViewContext.getView() != null) {
            // The replacement happens only after all eight columns are read, and the new array
            // holds a single element that starts at zero.
            IndexHolder.setIndices(new int[1]);
        }
        return projectSummary;
    }

    private static SQLException unwrap(SQLException th) {
        return th;
    }
}
