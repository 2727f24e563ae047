/*
 * Table column over (date, amount) pairs that shows the date through EKPDate.showDate with the
 * view's locale and calendar factory, so the output follows the viewer's settings. Its header text
 * comes from the view's resource bundle.
 */
package com.lorlator.appl.courselist;

import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

import java.math.BigDecimal;
import java.sql.Date;

class DateCell extends TableColumn<Pair<Date, BigDecimal>> {


    DateCell(ChartModel owner, ViewContext view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    protected String getHeader() {
        return this.view.getBundle().getString(titleKey);
    }

    @Override
    protected String getCellValue(Pair<Date, BigDecimal> input) {
        return EKPDate.showDate(input.getFirst(), this.view.getLocale(), this.view.calendarFactory());
    }


    final ViewContext view;
    final ChartModel owner;
    private static final String titleKey = "".intern();
}
