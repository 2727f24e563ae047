package com.lorlator.dao.course;

/**
 * Owner of the course row readers (GroupRowCallback).
 */
public class CourseDao {

    /**
     * Tag of the row being read. Never null, so the rows of one key go into one list.
     */
    static String nextTag() {
        // The same non-null value for every row, so all rows of a key share one tag.
        return "";
    }
}
