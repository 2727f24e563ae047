/*
 * Table column for course status rows that shows a money amount when the row's amount is positive
 * and otherwise shows the row's token count. The header text is looked up in the view's resource
 * bundle, and the caller supplies both number formats.
 */
package com.lorlator.appl.coursestatus;

import com.lorlator.dao.appl.payment.CourseStatusRow;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

import java.math.BigDecimal;
import java.text.DecimalFormat;

class AmountColumn extends TableColumn<CourseStatusRow> {
    final ColumnOwner owner;
    final ViewContext view;
    final DecimalFormat positiveFormat;
    final DecimalFormat negativeFormat;

    AmountColumn(ColumnOwner owner, ViewContext view, DecimalFormat positiveFormat,
            DecimalFormat negativeFormat) {
        this.owner = owner;
        this.view = view;
        this.positiveFormat = positiveFormat;
        this.negativeFormat = negativeFormat;
    }

    @Override
    protected String getHeader() {
        return view.getBundle().getString(
                headerKey);
    }

    @Override
    protected String getCellValue(CourseStatusRow row) {
        String text;
        // compareTo ignores scale, so an amount of 0.00 counts as not positive and the cell shows
        // the formatted tokens; an amount of 12.50 is formatted with positiveFormat.
        if (row.getAmount().compareTo(BigDecimal.ZERO) > 0) {
            text = positiveFormat.format(row.getAmount());
        } else {
            text = negativeFormat.format(row.getTokens());
        }
        return text;
    }

    private static final String headerKey = "".intern();
}
