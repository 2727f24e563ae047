/*
 * Holds one course shown on the home page and also serves as its own row mapper. mapRow reads a
 * database row by column position into a fresh CourseEntry, and the getters carry the values on.
 * The booking status comes from one of two row columns, chosen by the home mode read from
 * AbstractHomeTx at mapping time.
 */
package com.lorlator.tx.home;

import com.lorlator.appl.allocation.BookingPosition;
import com.lorlator.appl.allocation.Module;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CourseEntry implements RowMapper<CourseEntry> {

    private String code;
    private Module category;
    private String title;
    private String summary;
    private String url;
    private BookingPosition status;

    /**
     * Creates a new CourseEntry object.
     */
    public CourseEntry() {
    }

    /**
     * Sets the code.
     * 
     * @param code The code to set.
     */
    public void setCode(final String code) {
        this.code = code;
    }

    public void setTitle(final String string) {
        title = string;
    }

    /**
     * Sets the summary.
     * 
     * @param summary The summary to set.
     */
    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public void setUrl(final String string) {
        url = string;
    }

    /**
     * Sets the status.
     * 
     * @param status The status to set.
     */
    public void setStatus(final BookingPosition status) {
        this.status = status;
    }

    /**
     * Sets the category.
     * 
     * @param category The category to set.
     */
    public void setCategory(final Module category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public BookingPosition getStatus() {
        return status;
    }

    public Module getCategory() {
        return category;
    }

    @Override
    public CourseEntry mapRow(final ResultSet rs) throws SQLException {
        // Columns are read by position, with i rising by one after each read: 1 code, 2 title, 3
        // summary, 4 url, 5 category code, 6 and 7 the two status codes. The query's column order
        // must match this.
        int i = 1;
        // A new object is built for each row, so the instance used as mapper keeps its own fields
        // untouched.
        final CourseEntry course = new CourseEntry();
        course.setCode(rs.getString(i++));
        course.setTitle(rs.getString(i++));
        final int mode = AbstractHomeTx.getMode();
        course.setSummary(rs.getString(i++));
        course.setUrl(rs.getString(i++));
        course.setCategory(Module.fromCode(rs.getString(i++)));
        final String background = rs.getString(i++);
        final String mainColor = rs.getString(i++);
        // When column 6 is non-null and mode is 0, the status comes from column 6 and the row is
        // done. When column 6 is non-null and mode is 1, the status is set from column 6 and then
        // overwritten from column 7. When column 6 is null, column 7 is used whatever the mode.
        if (background != null) {
            course.setStatus(BookingPosition
                    .fromCode(background));
            if (mode == 0) {
                return course;
            }
        }
        course.setStatus(BookingPosition
                .fromCode(mainColor));
        return course;
    }

}
