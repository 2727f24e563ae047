/*
 * Maps one row to a CourseOffering, taking an id, a version and two strings from columns 1 to 4.
 * The code, title, module, active flag and note come from the constructor, so every row mapped by
 * one instance shares them.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.course.CourseOffering;
import com.lorlator.appl.course.module.CourseModule2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class CourseOptionRowMapper implements RowMapper<CourseOffering> {
    final CourseHelper owner;
    final String code;
    final String title;
    final CourseModule2 module;
    final boolean active;
    final String note;

    CourseOptionRowMapper(CourseHelper owner, String code, String title, CourseModule2 module, boolean active, String note) {
        this.owner = owner;
        this.code = code;
        this.title = title;
        this.module = module;
        this.active = active;
        this.note = note;
    }

    @Override
    public final CourseOffering mapRow(ResultSet rs) throws SQLException {
        int column = 1;

        int value;
        try {
            value = rs.getInt(column++);
            // getInt returns 0 for SQL NULL, so wasNull is what tells NULL (id 0) apart from a
            // stored value, which is shifted up by one: a stored 4 gives id 5.
            if (rs.wasNull()) {
                value = 0;
            } else {
                value += 1;
            }
        } catch (SQLException e) {
            throw toSqlException(e);
        }

        int id = value;
        int version = rs.getInt(column++);
        String head = rs.getString(column++);
        String tail = rs.getString(column++);
        Timestamp second = Clock.now();
        // Only a row whose column 1 is NULL (id 0) gets this Clock.now() value; every other row
        // passes null.
        Timestamp timestamps = id == 0 ? second : null;
        return new CourseOffering(
                code, id, Clock.now(), version, head, tail, title, module, active, timestamps, note);
    }

    private static SQLException toSqlException(SQLException cause) {
        return cause;
    }
}
