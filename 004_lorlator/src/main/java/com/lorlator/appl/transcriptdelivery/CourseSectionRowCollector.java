/*
 * Row callback that turns each result row into a populated CourseSection and adds it to the list
 * passed in, in the order the rows arrive.
 */
package com.lorlator.appl.transcriptdelivery;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class CourseSectionRowCollector implements RowProcessor {
    final List rows;

    CourseSectionRowCollector(List rows) {
        this.rows = rows;
    }

    @Override
    public void processRow(ResultSet resultSet) throws SQLException {
        CourseSection row = new CourseSection();
        CourseSection.populate(row, resultSet);
        rows.add(row);
    }
}
