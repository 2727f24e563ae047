/*
 * Renders the TextTabs2 menu for a given set of granted MenuPermissions and checks which entries
 * and links appear. menu builds AccessRights that grant UNRESTRICTED only to the permissions in
 * the set, a context manager proxy whose buildTxUrl prefixes "/tx/" to its first argument, and a
 * request proxy that answers null to every call. It then runs the transaction from a new registry
 * and renders the whole view into the page buffer. One case grants communicate, message board,
 * mail and manage; the other grants only the communicate menu, and the communicate link must then
 * lead to Communicate rather than Mail.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.Transaction;

import java.lang.reflect.Proxy;
import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The tab menu as the transaction dispatch runs it: its entries follow the user's rights, and the
 * communicate entry opens mail ahead of the message board.
 */
class TextTabs2Test {

	private static String menu(final Set<MenuPermission> granted) throws Exception {
		final AccessRights rights = new AccessRights("tabs") {
			private static final long serialVersionUID = 1L;

			@Override
			public int levelOf(final Enum<?> right) {
				// Every enum right not in the set gets NO_ACCESS, so rights the test does not name
				// are denied.
				return granted.contains(right) ? UNRESTRICTED : NO_ACCESS;
			}
		};
		// buildTxUrl turns a code such as "Mail" into "/tx/Mail"; getSettings answers the
		// AppSettings singleton, boolean calls answer false, and all other calls answer null.
		final ContextManager contextManager = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class }, (p, called, args) -> called.getName().equals("buildTxUrl") ? "/tx/" + args[0]
						: called.getName().equals("getSettings") ? AppSettings.getInstance() : called.getReturnType() == boolean.class ? Boolean.FALSE : null);
		final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, called, args) -> null);
		final TransactionContextImpl context = new TransactionContextImpl(request, null, contextManager,
				new UserSession(new UserAssignment("tabs-1"), rights, true, TimeZone.getTimeZone("UTC")));
		((Transaction) TransactionRegistry.create(TextTabs2Test.class.getClassLoader()).getTransactionClass("TextTabs2").getDeclaredConstructor()
				.newInstance()).execute(context);
		// The full view is rendered here, unlike the other tests, which write only the body
		// through formatBody.
		context.getView().render(context);
		return context.getPageBuffer().toString();
	}

	@Test
	void entriesFollowTheRights() throws Exception {
		final String page = menu(EnumSet.of(MenuPermission.COMMUNICATE_MENU, MenuPermission.MESSAGE_BOARD, MenuPermission.MAIL,
				MenuPermission.MANAGE_MENU));
		assertTrue(page.contains("<li class=\"home\"><a href=\"/tx/Home\""), page);
		// With both mail and the message board granted, the communicate entry links to Mail.
		assertTrue(page.contains("<li class=\"communicate\"><a href=\"/tx/Mail\""), page);
		assertTrue(page.contains("<li class=\"manage\">"), page);
		// Instructor and certifications rights are not in the set, so those entries must be
		// absent.
		assertFalse(page.contains("class=\"instructor\""), page);
		assertFalse(page.contains("class=\"certifications\""), page);
		// The divider must come before the sign-out entry in the page.
		assertTrue(page.indexOf("<li class=\"divider\"></li>") < page.indexOf("<li class=\"signOut\">"), page);

		// With only the communicate menu granted, the entry links to Communicate instead.
		assertTrue(menu(EnumSet.of(MenuPermission.COMMUNICATE_MENU)).contains("<li class=\"communicate\"><a href=\"/tx/Communicate\""));
	}
}
