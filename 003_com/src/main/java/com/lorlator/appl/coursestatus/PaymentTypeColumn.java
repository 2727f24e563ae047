/*
 * Table column for course status rows that shows how a row is paid. The header comes from the
 * view's resource bundle.
 */
package com.lorlator.appl.coursestatus;

import com.lorlator.appl.receivable.AssignmentType;
import com.lorlator.dao.appl.payment.CourseStatusRow;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

class PaymentTypeColumn extends TableColumn<CourseStatusRow> {
    final ColumnOwner owner;
    final ViewContext view;

    PaymentTypeColumn(ColumnOwner owner, ViewContext view) {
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
        // One-off organization token payment rows show the token payment's display name in the
        // view's locale. Other rows show the localized name of their payment method, or an empty
        // cell when no method is set.
        if (row.getType() == AssignmentType.SESSION_LEVEL_ORGANIZATION_ONE_OFF_TOKEN_PAYMENT) {
            return row.getTokenPayment().getDisplayName(
                    view.getLocale());
        } else {
            return row.getPaymentMethod() == null ? "" :
                view.getBundle().getString(
                        row.getPaymentMethod().getNameKey());
        }
    }

    private static final String headerKey = "".intern();
}
