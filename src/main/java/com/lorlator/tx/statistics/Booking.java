package com.lorlator.tx.statistics;

import com.lorlator.table.Column;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.DataTable;

import java.util.Collection;

/**
 * The page of the user statistics: a row a user the database connections serve, a column each of
 * the transaction's columns.
 */
class Booking extends BasePage {

	private final Collection<UserStatRow> rows;
	private final DataTable<UserStatRow> table = new DataTable<UserStatRow>();

	Booking(final Transaction transaction, final TransactionContext context, final MessageBundle bundle) {
		// Rows are collected once, when the page is built; the body renders that snapshot.
		this.rows = UserStats2.collectStats(context);
		for (final Column<UserStatRow> column : UserStats2.buildColumns(context)) {
			// Every column gets UserStats2.label as its first argument; only the writer and
			// comparator come from the column.
			table.addColumn(UserStats2.label, column.getWriter(), column.getComparator());
		}
	}

	@Override
	protected void formatBody(final ViewContext vc) {
		vc.getPageBuffer().append(table.render(rows, -1, false).toString());
	}
}
