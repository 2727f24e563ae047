/*
 * Puts one user with a role, an organization and one attribute into the database, serves /users
 * through XmlServiceServlet with fake request and response, and checks the XML written for that
 * user. The context manager stub hands the servlet the signed-in user session and the test's own
 * JDBC connection. The rows are deleted before they are inserted and again after the test.
 */
package com.lorlator.servlet.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The users XML service as the XML service servlet serves it (/xml/users), on the application's
 * database (MariaDB with the shipped schema): a user with role, organization and attribute comes
 * out in the document.
 */
class UsersXmlServiceTest {

	/**
	 * The connection is opened for each test and closed in cleanUp. The servlet uses it through
	 * the stubbed context manager.
	 */
	private Connection connection;

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
		// Each call returns the map's value for the method name, or null.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, called, args) -> answers.get(called.getName()));
	}

	@BeforeEach
	void addUser() throws Exception {
		// The URL, user and password come from system properties, with local defaults.
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Clears rows left by an earlier run so the inserts do not collide with existing keys.
		// Auto-commit stays on, so each statement commits by itself.
		removeUser();
		try (Statement statement = connection.createStatement()) {
			// The user refers to its role and organization by key, and the next two inserts create
			// them.
			statement.executeUpdate("INSERT INTO users (user_id, first_name, last_name, gender, email, role_name, "
					+ "organization_id) VALUES ('usersxml-1', 'Jane', 'Doe', 'F', 'jd@example.org', 'usersxml-r', 'usersxml-o')");
			statement.executeUpdate("INSERT INTO roles (role_name, title) VALUES ('usersxml-r', 'Learner')");
			statement.executeUpdate("INSERT INTO organization (org_id, name, path) VALUES ('usersxml-o', 'Sales', '/usersxml-o')");
			statement.executeUpdate("INSERT INTO user_attributes (user_id, attribute_key, attribute_value) "
					+ "VALUES ('usersxml-1', 'GRADE', 'Senior')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		// Uninstalls the stub first. The connection is closed last because removeUser still needs
		// it.
		ContextManager.setInstance(null);
		removeUser();
		connection.close();
	}

	private void removeUser() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'usersxml-1'");
			statement.executeUpdate("DELETE FROM roles WHERE role_name = 'usersxml-r'");
			statement.executeUpdate("DELETE FROM organization WHERE org_id = 'usersxml-o'");
			statement.executeUpdate("DELETE FROM user_attributes WHERE user_id = 'usersxml-1'");
		}
	}

	@Test
	void documentHoldsTheUser() throws Exception {
		final UserSession user = new UserSession(new UserAssignment("usersxml-1"), null, true, TimeZone.getDefault());
		ContextManager.setInstance(proxy(ContextManager.class,
				Map.of("getUserSession", user, "getConnection", connection)));
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final ServletOutputStream out = new ServletOutputStream() {
			@Override
			public void write(final int b) {
				body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(final WriteListener listener) {
			}
		};
		final XmlServiceServlet servlet = new XmlServiceServlet();
		servlet.init();
		// The path /users selects the users service, and the request has no parameters.
		servlet.service(proxy(HttpServletRequest.class, Map.of("getPathInfo", "/users", "getParameterMap", Map.of())),
				proxy(HttpServletResponse.class, Map.of("getOutputStream", out)));

		final String xml = body.toString(StandardCharsets.UTF_8);
		// Cuts the document down to this user's element. (?s) lets the dot match line ends, and
		// the lazy .*? stops at the first closing user tag after the opening one. If the user is
		// missing, nothing matches and the whole document comes back, so the startsWith check
		// fails.
		final String user1 = xml.replaceFirst("(?s).*(<user id=\"usersxml-1\">.*?</user>).*", "$1");
		assertTrue(user1.startsWith("<user id=\"usersxml-1\">"), xml);
		// Gender F is written as female, and the family name comes before the given name.
		assertTrue(user1.contains("<familyName>Doe</familyName><givenName>Jane</givenName><gender>female</gender>"
				+ "<email>jd@example.org</email>"), user1);
		assertTrue(user1.contains("<role id=\"usersxml-r\"><name>Learner</name></role>"), user1);
		assertTrue(user1.contains("<organization id=\"usersxml-o\"><name>Sales</name></organization>"), user1);
		assertTrue(user1.contains("<attribute code=\"GRADE\"><description>Senior</description></attribute>"), user1);
	}
}
