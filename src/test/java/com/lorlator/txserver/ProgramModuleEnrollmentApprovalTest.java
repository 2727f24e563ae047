/*
 * Runs the program module enrollment approval transaction against the real database, on two
 * enrollment rows of one learner inserted before each test. run builds a POST request whose
 * getParameter reads enrollmentId and approve from the same map that answers the request's
 * methods. It adds a response that collects the body and a session for approver-1, then returns
 * the JSON answer. The test runs the class registered under the code and the class named directly,
 * and expects the same area from both.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An approver's decision on a program module enrollment request, as the transaction dispatch runs
 * it (the Knowledge Center's and the custom one): a waiting request is approved or declined once,
 * and the JSON answer tells its status.
 */
class ProgramModuleEnrollmentApprovalTest {

	private Connection connection;

	/**
	 * getParameter looks its argument up in answers, so request parameters and method answers
	 * share one map. Other answered methods return their value, default methods run their bodies,
	 * and the rest give null, false or the Integer 0.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			if (called.getName().equals("getParameter")) {
				return answers.get(args[0]);
			}
			if (answers.containsKey(called.getName())) {
				return answers.get(called.getName());
			}
			if (called.isDefault()) {
				return InvocationHandler.invokeDefault(p, called, args);
			}
			return !called.getReturnType().isPrimitive() ? null
					: called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
		});
	}

	@BeforeEach
	void request() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		delete();
		try (Statement statement = connection.createStatement()) {
			// The "pmea-" prefix lets delete remove exactly these rows.
			statement.executeUpdate("INSERT INTO program_module_enrollments (enrollment_id, program_id, module_id, user_id) "
					+ "VALUES ('pmea-1', 'program-1', 'module-1', 'learner-1'), ('pmea-2', 'program-1', 'module-2', 'learner-1')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		// the request's connection ends in a transaction of its own: commit it, then remove the rows
		connection.setAutoCommit(true);
		// Runs in autocommit mode, so the removal is committed too.
		delete();
		connection.close();
	}

	private void delete() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM program_module_enrollments WHERE enrollment_id LIKE 'pmea-%'");
		}
	}

	private String run(final Class<?> txClass, final String enrollmentId, final String approve) throws Exception {
		// approve is put separately because Map.of rejects null values; a null approve then
		// reaches getParameter as an absent parameter.
		final Map<String, Object> parameters = new HashMap<>(Map.of("getMethod", "POST", "enrollmentId", enrollmentId));
		parameters.put("approve", approve);
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		// Each run works on the test's own connection, so the second decision sees the status the
		// first one stored.
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, Map.of("getConnection", connection)));
		final TransactionContextImpl context = new TransactionContextImpl(proxy(HttpServletRequest.class, parameters),
				proxy(HttpServletResponse.class, Map.of("getOutputStream", out)),
				proxy(ContextManager.class, Map.of("getConnectionProvider", provider, "getSettings", AppSettings.getInstance())),
				new UserSession(new UserAssignment("approver-1"), null, true, TimeZone.getTimeZone("UTC")));
		((Transaction) txClass.getDeclaredConstructor().newInstance()).execute(context);
		return body.toString(StandardCharsets.UTF_8);
	}

	@Test
	void aWaitingRequestIsDecidedOnce() throws Exception {
		final Class<?> registered = TransactionRegistry.create(getClass().getClassLoader())
				.getTransactionClass("ProgramModuleEnrollmentApproval");
		// The first decision on the waiting pmea-1 answers its new status.
		assertEquals("{\"area\":\"KNOWLEDGE_CENTER\",\"enrollmentId\":\"pmea-1\",\"status\":\"APPROVED\"}",
				run(registered, "pmea-1", "true"));
		// A second decision on pmea-1 changes nothing: the answer keeps APPROVED and adds the
		// error notPending.
		assertEquals("{\"area\":\"KNOWLEDGE_CENTER\",\"enrollmentId\":\"pmea-1\",\"error\":\"notPending\",\"status\":\"APPROVED\"}",
				run(com.lorlator.tx.course.learningspace.ProgramModuleEnrollmentApproval.class, "pmea-1", "false"));
		// pmea-2 was left untouched by pmea-1's decisions, so it can still be declined.
		assertEquals("{\"area\":\"KNOWLEDGE_CENTER\",\"enrollmentId\":\"pmea-2\",\"status\":\"DECLINED\"}",
				run(com.lorlator.tx.course.learningspace.ProgramModuleEnrollmentApproval.class, "pmea-2", "false"));
	}
}
