/*
 * Drives CoursePaymentHandler through pricing, slot creation and settlement on a database
 * connection. It also lends its static helpers to CatalogPaymentHandlerTest. connect() opens a
 * transaction, clears learner1's token rows and package P, and inserts P afresh. The test rolls
 * all of this back at the end. context() binds a request for two of P by learner1 to that
 * connection.
 */
package com.lorlator.tx.catalog.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.base.Optional;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.payment.PaymentRequest;
import com.lorlator.payment.PaymentStatus;
import com.lorlator.payment.outcome.OutcomeStatus;
import com.lorlator.payment.provider.PaymentProvider;
import com.lorlator.transaction.MvcTransactionContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The course payment handler prices the token packages the request asks for, assigns their lines to the
 * user once the provider's payment is accepted, and settles only a payment the provider reports paid.
 */
class CoursePaymentHandlerTest {

	@SuppressWarnings("unchecked")
	static <T> T proxy(final Class<T> type, final InvocationHandler answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			final Object answer = answers.invoke(p, called, args);
			if (answer != null) {
				return answer;
			}
			if (called.isDefault()) {
				// invokeDefault runs the interface's own body on the proxy, so default methods
				// still work without an answer.
				return InvocationHandler.invokeDefault(p, called, args);
			}
			return !called.getReturnType().isPrimitive() ? null : called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
		});
	}

	/** A request for two of the package "P", by a signed-in learner, on the connection. */
	static MvcTransactionContext context(final Connection connection) {
		// The single parameter, qP with value 2, asks for two of package P.
		final HttpServletRequest request = proxy(HttpServletRequest.class, (p, called, args) -> {
			switch (called.getName()) {
			case "getParameterNames":
				return Collections.enumeration(Collections.singletonList("qP"));
			case "getParameter":
				return "qP".equals(args[0]) ? "2" : null;
			default:
				return null;
			}
		});
		// This context manager answers nothing apart from its default methods. The connection and
		// the user come from the overrides below.
		final ContextManager contextManager = proxy(ContextManager.class, (p, called, args) -> null);
		return new MvcTransactionContext(request, contextManager) {
			@Override
			public Connection getConnection() {
				return connection;
			}

			@Override
			public Optional<User> assignment() {
				return Optional.of(new User("learner1"));
			}
		};
	}

	static Connection connect() throws Exception {
		final Connection connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Auto-commit is turned off, so the setup and everything the handler writes disappear with
		// the caller's rollback.
		connection.setAutoCommit(false);
		try (Statement statement = connection.createStatement()) {
			// Deletes before inserting, so that a run that did not finish cannot leave a second P
			// or old rows for learner1.
			statement.executeUpdate("DELETE FROM token_packages WHERE name = 'P'");
			statement.executeUpdate("DELETE FROM token_transactions WHERE user_id = 'learner1'");
			statement.executeUpdate("INSERT INTO token_packages (name, status, amount, currency, rate, total) "
					+ "VALUES ('P', 'ACTIVE', 5, 'EUR', 10, 100)");
		}
		return connection;
	}

	static String rows(final Connection connection, final String sql) throws Exception {
		final StringBuilder text = new StringBuilder();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// Joins each row's columns with | and ends each row with ;. No rows gives an
					// empty string, two one-column rows a and b give a;b;, and a NULL column shows
					// as null.
					text.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				text.append(';');
			}
		}
		return text.toString();
	}

	@Test
	void assignsTheLinesOfAnAcceptedPaymentAndSettlesOnlyWhatTheProviderReportsPaid() throws Exception {
		try (Connection connection = connect()) {
			// The two packages of P are priced when the handler is created, from the request in
			// context().
			final CoursePaymentHandler handler = new CoursePaymentHandler(context(connection));
			assertEquals("€40.00", handler.getContext().getTotal().format(Locale.US));
			assertEquals("€20.00", handler.getContext().getCredit().format(Locale.US));

			// With no status the result is failure, and no transaction row is written.
			assertEquals(OutcomeStatus.FAILURE, handler.createSlot(connection, new PaymentRequest("pay-h3", null), 7).getStatus());
			assertEquals("", rows(connection, "SELECT * FROM token_transactions WHERE user_id = 'learner1'"));
			// With ACCEPTED, one row is written for learner1 and P with payment id 7.
			assertEquals(OutcomeStatus.SUCCESS,
					handler.createSlot(connection, new PaymentRequest("pay-h3", PaymentStatus.ACCEPTED), 7).getStatus());
			assertEquals("learner1|P|7|10.0000|100.0000|20.0000;", rows(connection,
					"SELECT session_key, source, payment_id, amount, fee, rate FROM token_transactions WHERE user_id = 'learner1'"));

			// apply settles nothing until setPaid marks pay-h3 as paid. setPaid is static and
			// keyed by code, and the two tests use different codes.
			handler.apply(connection, new PaymentRequest("pay-h3", PaymentStatus.ACCEPTED));
			assertEquals("", rows(connection, "SELECT user_id FROM payment_settlements WHERE payment_code = 'pay-h3'"));
			PaymentProvider.setPaid("pay-h3");
			handler.apply(connection, new PaymentRequest("pay-h3", PaymentStatus.ACCEPTED));
			assertEquals("learner1;", rows(connection, "SELECT user_id FROM payment_settlements WHERE payment_code = 'pay-h3'"));
			// Discards every change, including the setup from connect().
			connection.rollback();
		}
	}
}
