/*
 * Each call of menu inserts user menu-1 and runs one menu transaction. The user's AccessRights
 * grant exactly the given rights. The whole view is rendered, the user is deleted again, and the
 * page is returned. The context manager turns buildTxUrl(code) into "/tx/" plus the code, so every
 * entry shows up as an href such as "/tx/Home". The tests check which entries the side, top and
 * offline menus show for the granted rights, and that the top menu is shown to a guest.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * The side, top and offline menu frames as the transaction dispatch runs them: their entries
 * follow the user's rights.
 */
class MenuFramesTest {

	/**
	 * Runs the menu for a signed-in user.
	 */
	private static String menu(final String txCode, final Set<AccessRight> granted) throws Exception {
		return menu(txCode, granted, true);
	}

	/**
	 * Opens its own connection from the lorlator.db.* properties for each call and closes it on
	 * return.
	 */
	private static String menu(final String txCode, final Set<AccessRight> granted, final boolean loggedIn) throws Exception {
		try (Connection connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""))) {
			try (Statement statement = connection.createStatement()) {
				// Deleting first makes the insert start from no row with this id, even after an
				// earlier run that stopped before its delete.
				statement.executeUpdate("DELETE FROM users WHERE user_id = 'menu-1'");
				statement.executeUpdate("INSERT INTO users (user_id, login_name, first_name, last_name) VALUES ('menu-1', 'menu', 'Mo', 'Nu')");
			}
			// levelOf returns UNRESTRICTED for every right in granted and NO_ACCESS for every
			// other right, so the set decides each entry.
			final AccessRights rights = new AccessRights("menu") {
				private static final long serialVersionUID = 1L;

				@Override
				public int levelOf(final Enum<?> right) {
					return granted.contains(right) ? UNRESTRICTED : NO_ACCESS;
				}
			};
			// Every DataSource call, getConnection included, returns this call's connection.
			final DataSource source = (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class<?>[] { DataSource.class },
					(p, called, args) -> connection);
			final ConnectionProvider provider = new ConnectionProvider(source);
			// The answers are tried in order: buildTxUrl, getSettings and getConnectionProvider
			// get real values, default methods run their own body, and anything else gets false if
			// it returns boolean, or null.
			final ContextManager contextManager = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
					new Class<?>[] { ContextManager.class }, (p, called, args) -> called.getName().equals("buildTxUrl") ? "/tx/" + args[0]
							: called.getName().equals("getSettings") ? AppSettings.getInstance()
							: called.getName().equals("getConnectionProvider") ? provider
							: called.isDefault() ? java.lang.reflect.InvocationHandler.invokeDefault(p, called, args)
							: called.getReturnType() == boolean.class ? Boolean.FALSE : null);
			// The request answers null to every call.
			final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
					new Class<?>[] { HttpServletRequest.class }, (p, called, args) -> null);
			final TransactionContextImpl context = new TransactionContextImpl(request, null, contextManager,
					new UserSession(new UserAssignment("menu-1"), rights, loggedIn, TimeZone.getTimeZone("UTC")));
			((Transaction) TransactionRegistry.create(MenuFramesTest.class.getClassLoader()).getTransactionClass(txCode).getDeclaredConstructor()
					.newInstance()).execute(context);
			// The whole view is rendered here, head included, not only the body.
			context.getView().render(context);
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("DELETE FROM users WHERE user_id = 'menu-1'");
			}
			return context.getPageBuffer().toString();
		}
	}

	@Test
	void theSideMenuOpensMailForTheCommunicateEntry() throws Exception {
		// COMMUNICATE_MENU is granted together with MAIL, and the side menu must link the entry to
		// Mail rather than to Communicate. Home must appear although HOME_MENU is not granted.
		final String page = menu("TextSide", EnumSet.of(AccessRight.REVIEW_MENU, AccessRight.COMMUNICATE_MENU, AccessRight.MAIL));
		assertTrue(page.contains("href=\"/tx/Home\""), page);
		assertTrue(page.contains("href=\"/tx/Review\""), page);
		assertTrue(page.contains("href=\"/tx/Mail\""), page);
		assertFalse(page.contains("href=\"/tx/Communicate\""), page);
		assertFalse(page.contains("href=\"/tx/Manage\""), page);
	}

	@Test
	void theTopMenuFollowsTheRights() throws Exception {
		// Only HOME_MENU and MANAGE_MENU are granted, so Instructor and Preferences must be left
		// out.
		final String page = menu("TopMenu", EnumSet.of(AccessRight.HOME_MENU, AccessRight.MANAGE_MENU));
		assertTrue(page.contains("href=\"/tx/Home\""), page);
		assertTrue(page.contains("href=\"/tx/Manage\""), page);
		assertFalse(page.contains("href=\"/tx/Instructor\""), page);
		assertFalse(page.contains("href=\"/tx/Preferences\""), page);
	}

	@Test
	void theTopMenuIsShownToAGuest() throws Exception {
		// Passing false runs the menu with the logged-in flag off.
		assertTrue(menu("TopMenu", EnumSet.of(AccessRight.HOME_MENU), false).contains("href=\"/tx/Home\""));
	}

	@Test
	void theOfflineMenuOffersTheCatalogToThoseWhoMaySearchIt() throws Exception {
		assertTrue(menu("OfflineMenu", EnumSet.of(AccessRight.CATALOG_SEARCH)).contains("href=\"/tx/Catalog\""));
		// With no rights at all, the offline menu still offers Home but not Catalog.
		final String page = menu("OfflineMenu", EnumSet.noneOf(AccessRight.class));
		assertTrue(page.contains("href=\"/tx/Home\""), page);
		assertFalse(page.contains("href=\"/tx/Catalog\""), page);
	}
}
