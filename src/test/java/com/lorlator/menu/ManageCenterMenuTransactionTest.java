/*
 * Runs a manage center transaction on a hand-stubbed context. It checks the view the transaction
 * sets, the breadcrumb customisation it returns and its missing parent code.
 */
package com.lorlator.menu;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.breadcrumb.BreadcrumbBuilder;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.manage.ManageMenuView;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * A manage center transaction shows its top menu in the manage center view, and tells its
 * breadcrumbs that they show there.
 */
class ManageCenterMenuTransactionTest {

	/**
	 * Compared by identity later, so any instance will do.
	 */
	private final ManageTopMenu menu = new ManageTopMenu() {
	};

	private final ManageCenterMenuTransaction transaction = new ManageCenterMenuTransaction() {
		public ManageTopMenu getTopMenu() {
			return menu;
		}

		// Fails the test if execute ever takes the executeManageCenter path instead of setting the
		// manage center view.
		protected void executeManageCenter(final TransactionContext context) {
			throw new AssertionError("the manage center view is always used");
		}
	};

	@Test
	void showsTheTopMenuInTheManageCenterView() throws Exception {
		// The request proxy answers every call with null, and each abstract method is stubbed with
		// null or false, so only what execute itself sets is real.
		final TransactionContext context = new TransactionContext((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> null), false, null) {
			public HttpServletResponse getResponse() { return null; }
			public java.sql.Connection getConnection() { return null; }
			public void rollback() { }
			public com.lorlator.core.UserSession getUserSession() { return null; }
			public com.google.common.base.Optional<com.lorlator.appl.user.User> assignment() { return null; }
			public boolean isSystemAdministrator() { return false; }
			public org.apache.ecs.html.Html html(org.apache.ecs.Element body) { return null; }
			public org.apache.ecs.html.Html html(org.apache.ecs.Element body, java.util.List<org.apache.ecs.Element> footer) { return null; }
			public org.apache.ecs.html.Html html(String title, org.apache.ecs.Element body) { return null; }
			public java.net.URI siteRootAbsoluteUrl() { return null; }
			public java.net.URI siteRootRelativeUrl() { return null; }
		};
		transaction.execute(context);
		// The cast fails with ClassCastException if execute set any other kind of view.
		assertSame(menu, ((ManageMenuView) context.getView()).getTopMenu());
		final BreadcrumbBuilder builder = new BreadcrumbBuilder();
		// The customisation wraps the very builder it was given and marks it as shown in the
		// manage center view.
		assertSame(builder, transaction.getBreadcrumbCustomization(context, builder).getBuilder());
		assertTrue(builder.isManageCenterView());
		// A manage center transaction reports no parent transaction code.
		assertNull(transaction.getParentTxCode(context));
	}
}
