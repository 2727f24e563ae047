package com.lorlator.appl.courselist;

/**
 * Model of the course list's table; owner of the table's course and credit cells.
 */
class CourseTableModel {
}
