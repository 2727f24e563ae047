/*
 * Table column for course status rows that shows each row's date. The header comes from the view's
 * resource bundle.
 */
package com.lorlator.appl.coursestatus;

import com.lorlator.dao.appl.payment.CourseStatusRow;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

class DateColumn extends TableColumn<CourseStatusRow> {
    final ColumnOwner owner;
    final ViewContext view;

    DateColumn(ColumnOwner owner, ViewContext view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    protected String getHeader() {
        return view.getBundle().getString(
                headerKey);
    }

    @Override
    protected String getCellValue(CourseStatusRow row) {
        // The date is formatted with the view's locale and calendar factory, so the same row can
        // show differently for different viewers.
        return EKPDate.showDate(
                row.getDate(), true, view.getLocale(), view.calendarFactory());
    }

    private static final String headerKey = "".intern();
}
