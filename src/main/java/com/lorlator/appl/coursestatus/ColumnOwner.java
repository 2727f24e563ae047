package com.lorlator.appl.coursestatus;

/**
 * Owner of the payment status table's columns (AmountColumn, DateColumn, DateRangeColumn,
 * DescriptionColumn, PaymentTypeColumn).
 */
public class ColumnOwner {
}
