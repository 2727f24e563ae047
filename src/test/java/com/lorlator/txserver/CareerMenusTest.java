/*
 * Runs the career side and top menu frames through the transaction registry on a live database and
 * checks which links they render for a given set of rights. menu() seeds a user, builds a context
 * from proxies whose one connection serves both the seeding and the transaction, executes and
 * renders the frame, then deletes the user again. Rights come from an AccessRights subclass that
 * grants exactly the passed set, so each test varies only that set.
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
 * The career screen's side and top menu frames as the transaction dispatch runs them: their
 * entries follow the user's rights.
 */
class CareerMenusTest {

	/**
	 * The user row is deleted before the insert, so a run that failed midway does not block the
	 * next one.
	 */
	private static String menu(final String txCode, final Set<AccessRight> granted) throws Exception {
		try (Connection connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""))) {
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("DELETE FROM users WHERE user_id = 'career-1'");
				statement.executeUpdate("INSERT INTO users (user_id, login_name, first_name, last_name) VALUES ('career-1', 'career', 'Ca', 'Reer')");
			}
			// Every right in the set counts as unrestricted, every other right as no access.
			final AccessRights rights = new AccessRights("menu") {
				private static final long serialVersionUID = 1L;

				@Override
				public int levelOf(final Enum<?> right) {
					return granted.contains(right) ? UNRESTRICTED : NO_ACCESS;
				}
			};
			// Every DataSource call returns the one test connection, so the transaction works on
			// the connection the method seeded.
			final DataSource source = (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class<?>[] { DataSource.class },
					(p, called, args) -> connection);
			final ConnectionProvider provider = new ConnectionProvider(source);
			// buildTxUrl is answered with /tx/ plus the code, which is how the tests find links;
			// settings come from the shared AppSettings instance.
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
					new UserSession(new UserAssignment("career-1"), rights, true, TimeZone.getTimeZone("UTC")));
			((Transaction) TransactionRegistry.create(CareerMenusTest.class.getClassLoader()).getTransactionClass(txCode).getDeclaredConstructor()
					.newInstance()).execute(context);
			context.getView().render(context);
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("DELETE FROM users WHERE user_id = 'career-1'");
			}
			return context.getPageBuffer().toString();
		}
	}

	@Test
	void theSideMenuShowsTheCareerCenterOrElseTheFirstCareerPage() throws Exception {
		// With the career center granted its link is expected and the training plan link is not,
		// though that right is granted too; Account is expected without any right asked for it.
		final String page = menu("CareerLeft", EnumSet.of(AccessRight.HOME_MENU, AccessRight.CAREER_DEVELOPMENT_CENTER, AccessRight.TRAINING_PLAN));
		assertTrue(page.contains("href=\"/tx/Home\""), page);
		assertTrue(page.contains("href=\"/tx/CareerCenter\""), page);
		assertFalse(page.contains("href=\"/tx/TrainingPlan\""), page);
		assertTrue(page.contains("href=\"/tx/Account\""), page);
		// With only the training plan, its link appears and Home, whose right is missing, does
		// not.
		final String pages = menu("CareerLeft", EnumSet.of(AccessRight.TRAINING_PLAN));
		assertTrue(pages.contains("href=\"/tx/TrainingPlan\""), pages);
		assertFalse(pages.contains("href=\"/tx/Home\""), pages);
	}

	@Test
	void theTopMenuStopsTheCareerGroupAtTheCareerCenter() throws Exception {
		final String page = menu("CareerTop", EnumSet.of(AccessRight.CAREER_DEVELOPMENT_CENTER, AccessRight.TRAINING_PLAN, AccessRight.REPORT_MANAGER));
		assertTrue(page.contains("href=\"/tx/CareerCenter\""), page);
		assertTrue(page.contains("href=\"/tx/Reports\""), page);
		assertFalse(page.contains("href=\"/tx/TrainingPlan\""), page);
		assertFalse(page.contains("href=\"/tx/Preferences\""), page);
		// Without the career center right, the training plan link is expected in the top menu.
		assertTrue(menu("CareerTop", EnumSet.of(AccessRight.TRAINING_PLAN)).contains("href=\"/tx/TrainingPlan\""));
	}
}
