/*
 * Table column over course summaries that shows credits, with a header looked up in the view's
 * resource bundle.
 */
package com.lorlator.appl.courselist;

import com.lorlator.dao.appl.summary.CourseSummary;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

import java.math.BigDecimal;
import java.text.DecimalFormat;

class CreditCell extends TableColumn<CourseSummary> {

    private static final String titleKey = "".intern();

    CreditCell(CourseTableModel owner, ViewContext view, final DecimalFormat positiveFormat, final DecimalFormat fallbackFormat) {
        this.owner = owner;
        this.view = view;
        this.positiveFormat = positiveFormat;
        this.fallbackFormat = fallbackFormat;
    }

    @Override
    protected String getHeader() {
        return this.view.getBundle().getString(titleKey);
    }

    @Override
    protected String getCellValue(final CourseSummary input) {
        // Credits must be non-null because compareTo is called on them. Positive credits use
        // positiveFormat. Zero or negative credits fall back to the unit count in fallbackFormat,
        // e.g. 3 credits shows the credits, while 0 credits with 2 units shows the units.
        if (input.getCredits().compareTo(BigDecimal.ZERO) > 0) {
            return this.positiveFormat.format(input.getCredits());
        } else {
            return this.fallbackFormat.format(input.getUnits());
        }
    }


    final ViewContext view;
    final DecimalFormat positiveFormat;
    final DecimalFormat fallbackFormat;
    final CourseTableModel owner;
}
