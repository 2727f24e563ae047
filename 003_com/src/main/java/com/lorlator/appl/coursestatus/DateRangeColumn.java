/*
 * Table column for course status rows that shows either an expiry date or a due date, depending on
 * the row's assignment type. Dates use the view's locale and calendar factory, and the header
 * comes from the view's resource bundle.
 */
package com.lorlator.appl.coursestatus;

import com.lorlator.appl.receivable.AssignmentType;
import com.lorlator.dao.appl.payment.CourseStatusRow;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

class DateRangeColumn extends TableColumn<CourseStatusRow> {
    final ColumnOwner owner;
    final ViewContext view;

    DateRangeColumn(ColumnOwner owner, ViewContext view) {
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
        // One-off organization token payment rows show the expiry date, and every other type shows
        // the due date. If the chosen date is null the cell is empty, even when the other date is
        // set.
        if (row.getType() == AssignmentType.SESSION_LEVEL_ORGANIZATION_ONE_OFF_TOKEN_PAYMENT) {
            return row.getExpiryDate() == null ? "" :
                    EKPDate.showDate(row.getExpiryDate(),
                            true, view.getLocale(), view.calendarFactory());
        } else {
            return row.getDueDate() == null ? "" :
                    EKPDate.showDate(row.getDueDate(),
                            true, view.getLocale(), view.calendarFactory());
        }
    }

    private static final String headerKey = "".intern();
}
