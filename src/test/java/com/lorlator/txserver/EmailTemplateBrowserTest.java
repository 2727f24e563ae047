/*
 * Replaces every email_templates row with two templates inside an uncommitted transaction and runs
 * the EmailTemplateBrowser transaction, which the registry finds by its code, on that connection.
 * It then rolls back and writes only the page body, by invoking BasePage's non-public formatBody
 * reflectively. The expected markup lists t1 Reminder before t2 Welcome, shows the NULL subject as
 * an empty cell and escapes the ampersand in the subject.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * The email template browser as the transaction dispatch runs it, on the application's database:
 * it lists the stored templates by name, their text escaped.
 */
class EmailTemplateBrowserTest {

	/**
	 * Maps a method name to a fixed return value, whatever the arguments. Unlisted methods return
	 * null, or false or an Integer zero for primitive return types. Default methods are answered
	 * the same way and never run their own body.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> answers
				.containsKey(called.getName()) ? answers.get(called.getName())
						: !called.getReturnType().isPrimitive() ? null : called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0);
	}

	@Test
	void listsTheTemplatesByName() throws Exception {
		// The system properties lorlator.db.url, lorlator.db.user and lorlator.db.password choose
		// the database, with a local MariaDB as the default.
		try (Connection connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", "")); Statement statement = connection.createStatement()) {
			connection.setAutoCommit(false);
			// Deleting all templates first makes the two inserted rows the only ones the browser
			// can list; the rollback undoes this delete along with the inserts.
			statement.executeUpdate("DELETE FROM email_templates");
			// t2 is inserted before t1, so the expected order can't come from insertion order.
			statement.executeUpdate("INSERT INTO email_templates (template_id, name, subject) VALUES "
					+ "('t2', 'Welcome', 'Hello & welcome'), ('t1', 'Reminder', NULL)");
			final ContextManager contextManager = proxy(ContextManager.class, Map.of("getConnectionProvider",
					new ConnectionProvider(proxy(DataSource.class, Map.of("getConnection", connection)))));
			// The request answers only getMethod, with "GET".
			final TransactionContextImpl context = new TransactionContextImpl(proxy(HttpServletRequest.class, Map.of("getMethod", "GET")),
					null, contextManager, new UserSession(new UserAssignment("admin"), null, true, TimeZone.getTimeZone("UTC")));
			final TransactionRegistry registry = TransactionRegistry.create(EmailTemplateBrowserTest.class.getClassLoader());
			((Transaction) registry.getTransactionClass("EmailTemplateBrowser").getDeclaredConstructor().newInstance()).execute(context);
			// The rollback comes before the page is written, so the expected rows can only appear
			// if execute already read them into the view.
			connection.rollback();

			// formatBody is declared on BasePage and is not accessible from here, so it is looked
			// up there, opened with setAccessible and invoked on the view; its output lands in the
			// context's page buffer.
			final Method formatBody = BasePage.class.getDeclaredMethod("formatBody", ViewContext.class);
			formatBody.setAccessible(true);
			formatBody.invoke(context.getView(), context);
			assertEquals("<table><tr><td>t1</td><td>Reminder</td><td></td></tr>"
					+ "<tr><td>t2</td><td>Welcome</td><td>Hello &amp; welcome</td></tr></table>", context.getPageBuffer().toString());
		}
	}
}
