package com.lorlator.menu;

import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.breadcrumb.BreadcrumbBuilder;
import com.lorlator.breadcrumb.BreadcrumbCustomization;
import com.lorlator.breadcrumb.BreadcrumbCustomizer;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.manage.ManageMenuView;

import java.io.IOException;
import java.sql.SQLException;

/**
 * 
 * A manage center transaction with following features:
 * <ul>
 * <li> is a manage center menu tx that can show its top menu in the manage
 * center view</li>
 * <li> provides the additional feature on breadcrumbs display in manage center</li>
 * </ul>
 */
public abstract class ManageCenterMenuTransaction implements
		ManageCenterTransaction, BreadcrumbCustomizer {

	/**
	 * construct this tx object 构造方法
	 */
	protected ManageCenterMenuTransaction() {
	}

	/**
	 * it will determine whether to use manage center view. If yes, will put
	 * this tx top menu into the manage center view. Otherwise, will execute
	 * the tx specific logic through the executeManageCenter method.
	 */
	@Override
	public final void execute(TransactionContext context) throws IOException,
			SQLException, CalendarValidationException,
			AuthenticationRequiredException {

		if (useManageCenterView(context)) {
			context.setView(new ManageMenuView(getTopMenu()));
			return;
		}

		executeManageCenter(context);
	}

	/**
	 * it will execute the transaction-specific logic when the manage center
	 * view is not used.
	 */
	protected abstract void executeManageCenter(TransactionContext context)
			throws IOException, SQLException, CalendarValidationException,
			AuthenticationRequiredException;

	// the manage center view is always used
	private boolean useManageCenterView(TransactionContext context) {
		return true;
	}

	@Override
	public BreadcrumbCustomization getBreadcrumbCustomization(
			TransactionContext context, BreadcrumbBuilder builder) {
		// tells the builder whether the manage center view is used
		builder.setManageCenterView(useManageCenterView(context));

		return new BreadcrumbCustomization(builder);
	}

	/**
	 * returns the code of the parent tx; this tx has none.
	 */
	@Override
	public String getParentTxCode(TransactionContext context) {
		return null;
	}
}
