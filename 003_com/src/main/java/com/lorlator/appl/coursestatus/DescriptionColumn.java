/*
 * Table column for course status rows that shows a localized description of each row's assignment
 * type, with a header from the view's resource bundle.
 */
package com.lorlator.appl.coursestatus;

import com.lorlator.dao.appl.payment.CourseStatusRow;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

class DescriptionColumn extends TableColumn<CourseStatusRow> {
    final ColumnOwner owner;
    final ViewContext view;

    DescriptionColumn(ColumnOwner owner, ViewContext view) {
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
        // Each assignment type supplies its own resource key, so the cell text is the bundle entry
        // for that type.
        String descKey = row.getType().getResourceKey();
        return view.getBundle().getString(descKey);
    }

    private static final String headerKey = "".intern();
}
