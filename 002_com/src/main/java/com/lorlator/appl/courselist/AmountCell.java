/*
 * Table column over (date, amount) pairs that renders the amount with the supplied DecimalFormat,
 * under a header looked up in the view's resource bundle.
 */
package com.lorlator.appl.courselist;

import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;

class AmountCell extends TableColumn<Pair<Date, BigDecimal>> {


    AmountCell(ChartModel owner, ViewContext view, DecimalFormat formatter) {
        this.owner = owner;
        this.view = view;
        this.formatter = formatter;
    }

    @Override
    protected String getHeader() {
        return this.view.getBundle().getString(titleKey);
    }

    @Override
    protected String getCellValue(Pair<Date, BigDecimal> input) {

        // A missing amount is shown as a formatted zero instead of a blank, so every row displays
        // a number.
        if (input.getSecond() == null) {
            return this.formatter.format(BigDecimal.ZERO);
        } else {
            return this.formatter.format(input.getSecond());
        }
    }

    final ViewContext view;
    final DecimalFormat formatter;
    final ChartModel owner;
    private static final String titleKey = "".intern();
}
