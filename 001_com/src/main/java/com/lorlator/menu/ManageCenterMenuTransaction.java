/*
 * Base class for manage-center menu transactions. The final execute method makes a single choice:
 * either it shows a TopMenuView built from getTopMenu(), or it runs the subclass hook
 * executeManageCenter. getBreadcrumbCustomization copies that same useManageCenterView decision
 * into the breadcrumb context, so the breadcrumbs match the view that execute produced.
 */
package com.lorlator.menu;

import com.lorlator.breadcrumb.BreadcrumbContext;
import com.lorlator.breadcrumb.BreadcrumbCustomization;
import com.lorlator.breadcrumb.BreadcrumbCustomizer;
import com.lorlator.errors.ManageCenterException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.menu.TopMenuView;

import java.io.IOException;
import java.sql.SQLException;

public abstract class ManageCenterMenuTransaction implements ManageCenterTransaction, BreadcrumbCustomizer {

	protected ManageCenterMenuTransaction() {}

	/**
	 * Final, so no subclass can skip the view decision. Subclass work has to go through
	 * executeManageCenter.
	 */
	@Override
	public final void execute(TransactionContext ctx) throws IOException, SQLException, ManageCenterException,
			AuthenticationRequiredException {
		if (useManageCenterView(ctx)) {
			ctx.setView(new TopMenuView(getTopMenu()));
		} else {
			executeManageCenter(ctx);
		}
	}

	/**
	 * Subclass should override this method instead of {@link #execute(TransactionContext)}
	 */
	protected abstract void executeManageCenter(TransactionContext ctx) throws IOException, SQLException,
			ManageCenterException, AuthenticationRequiredException;

	@Override
	public BreadcrumbCustomization getBreadcrumbCustomization(TransactionContext ctx,
			BreadcrumbContext breadcrumbContext) {
		// Sets the flag on the caller's context before wrapping it, so breadcrumb rendering agrees
		// with the branch that execute takes.
		breadcrumbContext.setManageCenterView(useManageCenterView(ctx));
		return new BreadcrumbCustomization(breadcrumbContext);
	}

	@Override
	public String getParentTxCode(TransactionContext ctx) {
		// Returns null for every context, so these transactions report no parent transaction code.
		return null;
	}

	/**
	 * Ignores ctx and returns true.
	 */
	private boolean useManageCenterView(TransactionContext ctx) {
		return true;
	}
}
