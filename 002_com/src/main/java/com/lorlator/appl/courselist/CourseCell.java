/*
 * Table column over course summaries that shows each course through the view's title-and-id
 * format, with a header from the view's resource bundle.
 */
package com.lorlator.appl.courselist;

import com.lorlator.dao.appl.summary.CourseSummary;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

class CourseCell extends TableColumn<CourseSummary> {


    CourseCell(CourseTableModel owner, ViewContext view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    protected String getHeader() {
        return this.view.getBundle().getString(titleKey);
    }

    @Override
    protected String getCellValue(CourseSummary input) {
        // A summary without a course gives an empty cell instead of passing null to the formatter.
        return input.getCourse() == null ? "" :
                this.view.getTitleAndIdFormat().format(input.getCourse());
    }


    final ViewContext view;
    final CourseTableModel owner;
    private static final String titleKey = "".intern();
}
