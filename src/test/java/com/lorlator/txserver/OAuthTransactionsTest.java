/*
 * Tests the OAuth transactions entirely against in-memory doubles: dynamic proxies stand in for
 * the servlet request and response, the JDBC connection, its statements and result sets, and a
 * small SQL interpreter over maps replays what the transactions write and read. Each test calls
 * run, which builds a request from the fields host, path and headers plus the given parameters,
 * runs a new instance of the registry's class for the code on a fresh context, and returns the
 * body. The status and the added response headers land in fields that the assertions read
 * afterwards. The table rows persist across the run calls of one test, so each call sees what
 * earlier calls inserted, updated or deleted.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * The OAuth 1.0 transactions (RFC 5849) as the transaction dispatch runs them: the registry finds
 * each under its code, and it answers on the request's own context, whose connection reaches a
 * double of the tables oauth_consumer and oauth_token. The flows sign with PLAINTEXT; HMAC-SHA1 is
 * checked against the RFC's own example (section 1.2).
 */
class OAuthTransactionsTest {

	/**
	 * Captures table, column list and value list; both lists are split on ", ", so only statements
	 * written with exactly that spacing are understood.
	 */
	private static final Pattern INSERT = Pattern.compile("INSERT INTO (\\w+) \\((.+)\\) VALUES \\((.+)\\)");
	/**
	 * Finds "column = ?" or "column = digits" pairs, used both for an UPDATE's SET list and for
	 * any WHERE clause.
	 */
	private static final Pattern EQUALS = Pattern.compile("(\\w+) = (\\?|\\d+)");

	/**
	 * Built once for the class; each run looks the transaction class up here by its code.
	 */
	private static final TransactionRegistry REGISTRY = TransactionRegistry.create(
			OAuthTransactionsTest.class.getClassLoader());

	/** The rows of each table, a map of column to value a row; the client "client" is registered. */
	private final Map<String, List<Map<String, Object>>> tables = Map.of("oauth_token", new ArrayList<>(),
			"oauth_consumer", new ArrayList<>(List.of(Map.of("consumer_key", "client", "consumer_secret", "s3cret"))));
	/**
	 * Answered by getHeader on every request; an Authorization header put here stays in place for
	 * the later runs of the same test.
	 */
	private final Map<String, String> headers = new HashMap<>();
	/**
	 * Given to getServerName, with the scheme fixed at http and the port at 80; the signature test
	 * changes it and path to match its example request.
	 */
	private String host = "lms.example";
	/** The path of the request; else the application's path of the transaction's code. */
	private String path;
	/**
	 * Filled by addHeader, keeping the last value for each name; the tests read Location and Allow
	 * from it.
	 */
	private final Map<String, String> responseHeaders = new HashMap<>();
	/**
	 * The last code passed to setStatus; it is not reset between runs, so a run that never sets a
	 * status leaves the previous one.
	 */
	private int status;

	/**
	 * Every call goes to answer with the method name and its arguments. A null answer falls back
	 * to the interface's default method body when there is one. Otherwise it stays null for
	 * reference types and becomes false for boolean and the Integer 0 for other primitive returns,
	 * since null can't be unboxed.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final BiFunction<String, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			final Object value = answer.apply(method.getName(), args);
			if (value == null && method.isDefault()) {
				return InvocationHandler.invokeDefault(p, method, args);
			}
			if (value != null || !method.getReturnType().isPrimitive()) {
				return value;
			}
			return method.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
		});
	}

	/** Runs a statement on the tables: an insert, or a select, update or delete by its equality conditions. */
	private List<Map<String, Object>> execute(final String sql, final Map<Integer, Object> parameters) {
		// parameters is a TreeMap keyed by position, so the bound values come out in index order
		// and each "?" takes the next one from left to right.
		final Iterator<Object> values = parameters.values().iterator();
		final Matcher insert = INSERT.matcher(sql);
		if (insert.matches()) {
			// Columns and values are paired by index. "INSERT INTO t (a, b) VALUES (?, 0)" with
			// "x" bound gives the row {a=x, b=0}; literal values stay strings.
			final String[] columns = insert.group(2).split(", "), given = insert.group(3).split(", ");
			final Map<String, Object> row = new HashMap<>();
			for (int i = 0; i < columns.length; i++) {
				row.put(columns[i], given[i].equals("?") ? values.next() : given[i]);
			}
			tables.get(insert.group(1)).add(row);
			return List.of(row);
		}
		// The table name is the word after FROM or UPDATE; a DELETE FROM statement matches through
		// FROM.
		final List<Map<String, Object>> table = tables.get(sql.replaceAll(".*(?:FROM|UPDATE) (\\w+).*", "$1"));
		final Map<String, Object> set = new HashMap<>();
		final Map<String, Object> conditions = new HashMap<>();
		final Matcher m = EQUALS.matcher(sql);
		// Matches before " WHERE " go to set and the rest to conditions; with no WHERE, indexOf
		// gives -1, so every match is a condition. In "UPDATE oauth_token SET user_id = ? WHERE
		// token = ?", user_id takes the first bound value and token the second.
		while (m.find()) {
			final Object value = m.group(2).equals("?") ? values.next() : m.group(2);
			(m.start() < sql.indexOf(" WHERE ") ? set : conditions).put(m.group(1), value);
		}
		// A row matches when it holds every condition's column with an equal value; literal
		// numbers compare as strings, as the fixtures store is_access.
		final List<Map<String, Object>> rows = table.stream()
				.filter(row -> row.entrySet().containsAll(conditions.entrySet())).collect(Collectors.toList());
		// A DELETE removes the matches and an UPDATE merges set into them, which needs mutable
		// rows; a SELECT only returns them.
		if (sql.startsWith("DELETE")) {
			table.removeAll(rows);
		} else if (sql.startsWith("UPDATE")) {
			rows.forEach(row -> row.putAll(set));
		}
		return rows;
	}

	/**
	 * Only setString records a parameter; other calls that are not execute calls answer null or
	 * the proxy's defaults.
	 */
	private PreparedStatement statement(final String sql) {
		final Map<Integer, Object> parameters = new TreeMap<>();
		return proxy(PreparedStatement.class, (name, args) -> {
			if (name.equals("setString")) {
				parameters.put((Integer) args[0], args[1]);
			}
			if (!name.startsWith("execute")) {
				return null;
			}
			final List<Map<String, Object>> result = execute(sql, parameters);
			// Answers the number of rows inserted, matched or removed.
			if (name.equals("executeUpdate")) {
				return result.size();
			}
			final Iterator<Map<String, Object>> rows = result.iterator();
			// The result columns come from the text between "SELECT " and " FROM", so getString(1)
			// reads the first listed column.
			final String[] columns = sql.substring("SELECT ".length(), sql.indexOf(" FROM")).split(", ");
			// The current row sits in a one-element array so the lambda can move it. next advances
			// and answers whether a row remains, and getString looks up the column by label or by
			// 1-based index.
			final Object[] row = { null };
			return proxy(ResultSet.class, (method, a) -> method.equals("next")
					? (row[0] = rows.hasNext() ? rows.next() : null) != null
					: method.equals("getString")
							? ((Map<?, ?>) row[0]).get(a[0] instanceof Integer ? columns[(Integer) a[0] - 1] : a[0]) : null);
		});
	}

	/** Runs the code's transaction for the user (null: a guest) on a request with the parameters (name, value, ...). */
	private String run(final String txCode, final String method, final String userId, final String... pairs) throws Exception {
		// Each name maps to a one-element array, like getParameterMap's values; pairs must have an
		// even length.
		final Map<String, String[]> parameters = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			parameters.put(pairs[i], new String[] { pairs[i + 1] });
		}
		// Without a path set, the request URI is "/lms/" followed by the transaction code.
		final Map<String, Object> answers = Map.of("getMethod", method, "getParameterMap", parameters, "getScheme", "http",
				"getServerName", host, "getServerPort", 80, "getRequestURI", path != null ? path : "/lms/" + txCode);
		// getHeader reads the headers field at call time; other methods answer from answers or
		// fall back to the proxy's defaults.
		final HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> name.equals("getHeader")
				? headers.get(args[0]) : answers.get(name));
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
		// setStatus updates status and addHeader records into responseHeaders; only
		// getOutputStream answers something, the collecting stream.
		final HttpServletResponse response = proxy(HttpServletResponse.class, (name, args) -> {
			status = name.equals("setStatus") ? (Integer) args[0] : status;
			if (name.equals("addHeader")) {
				responseHeaders.put((String) args[0], (String) args[1]);
			}
			return name.equals("getOutputStream") ? out : null;
		});
		// Every prepareStatement gives a new statement double over the shared tables; commits and
		// other connection calls do nothing.
		final Connection connection = proxy(Connection.class,
				(name, args) -> name.equals("prepareStatement") ? statement((String) args[0]) : null);
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, (name, args) -> connection));
		final ContextManager contextManager = proxy(ContextManager.class,
				(name, args) -> name.equals("getConnectionProvider") ? provider : null);
		// A null user gives a session without assignment and false as the third argument;
		// otherwise the assignment for the id and true.
		final UserSession session = new UserSession(userId == null ? null : new UserAssignment(userId), null, userId != null,
				TimeZone.getDefault());
		final TransactionContextImpl context = new TransactionContextImpl(request, response, contextManager, session);
		((Transaction) REGISTRY.getTransactionClass(txCode).getDeclaredConstructor().newInstance()).execute(context);
		// finish(true) runs before the body is decoded as UTF-8.
		context.finish(true);
		return body.toString(StandardCharsets.UTF_8);
	}

	/**
	 * For a client without a token, the PLAINTEXT signature is the consumer secret followed by '&'
	 * and an empty token secret. The body echoes the single new row, which keeps the callback and
	 * is_access "0".
	 */
	@Test
	void initiateGivesASignedClientATemporaryTokenForItsCallback() throws Exception {
		final String answer = run("oauth/initiate", "POST", null, "oauth_consumer_key", "client", "oauth_callback",
				"https://client.example/back", "oauth_signature_method", "PLAINTEXT", "oauth_signature", "s3cret&");

		assertEquals(200, status);
		final Map<String, Object> token = tables.get("oauth_token").get(0);
		assertEquals("oauth_token=" + token.get("token") + "&oauth_token_secret=" + token.get("token_secret")
				+ "&oauth_callback_confirmed=true", answer);
		assertEquals(List.of(Map.of("token", token.get("token"), "token_secret", token.get("token_secret"), "consumer_key",
				"client", "callback", "https://client.example/back", "is_access", "0")), tables.get("oauth_token"));
	}

	/**
	 * The callback already has a query, so the redirect appends oauth_token and oauth_verifier
	 * with '&'. The verifier is read after the last '='.
	 */
	@Test
	void theUserAuthorizesATemporaryTokenWhichTheClientExchangesOnceForAnAccessToken() throws Exception {
		tables.get("oauth_token").add(new HashMap<>(Map.of("token", "t1", "token_secret", "ts1", "consumer_key", "client",
				"callback", "https://client.example/back?x=1", "is_access", "0")));

		run("oauth/token", "GET", "u1", "oauth_token", "t1");

		assertEquals(302, status);
		final String location = responseHeaders.get("Location");
		assertTrue(location.startsWith("https://client.example/back?x=1&oauth_token=t1&oauth_verifier="), location);
		final String verifier = location.substring(location.lastIndexOf('=') + 1);
		assertEquals("u1", tables.get("oauth_token").get(0).get("user_id"));

		// With a token, the signature joins the consumer and token secrets with '&', written %26
		// inside the header. The verifier prefixed with x must be refused.
		headers.put("Authorization", "OAuth oauth_consumer_key=\"client\", oauth_token=\"t1\", oauth_signature_method="
				+ "\"PLAINTEXT\", oauth_signature=\"s3cret%26ts1\", oauth_verifier=\"x" + verifier + "\"");
		run("oauth/token", "POST", null);

		assertEquals(401, status, "another verifier");

		headers.put("Authorization", headers.get("Authorization").replace("x" + verifier, verifier));
		final String answer = run("oauth/token", "POST", null);

		// An update can only add columns, so the stored row having lost its callback shows that
		// the temporary row was deleted and an access row inserted.
		assertEquals(200, status);
		final Map<String, Object> token = tables.get("oauth_token").get(0);
		assertEquals("oauth_token=" + token.get("token") + "&oauth_token_secret=" + token.get("token_secret"), answer);
		assertEquals(List.of(Map.of("token", token.get("token"), "token_secret", token.get("token_secret"),
				"consumer_key", "client", "user_id", "u1", "is_access", "1")), tables.get("oauth_token"));

		// The same request again finds no temporary token.
		run("oauth/token", "POST", null);

		assertEquals(401, status, "the temporary token is used up");
	}

	@Test
	void verifyAuthorizeAcceptsARequestSignedWithAnAccessTokenAsInTheExampleOfRfc5849() throws Exception {
		tables.get("oauth_consumer").add(Map.of("consumer_key", "dpx95u4j0o4d8s18", "consumer_secret",
				"kd94hf93k423kf44"));
		tables.get("oauth_token").add(new HashMap<>(Map.of("token", "nnpp935s01sl7vtp", "token_secret", "pfsferu6ol9j7j98",
				"consumer_key", "dpx95u4j0o4d8s18", "is_access", "1")));
		final String authorization = "OAuth realm=\"Photos\", oauth_consumer_key=\"dpx95u4j0o4d8s18\","
				+ " oauth_token=\"nnpp935s01sl7vtp\", oauth_signature_method=\"HMAC-SHA1\", oauth_timestamp=\"137131202\","
				+ " oauth_nonce=\"chapoH\", oauth_signature=\"MdpQcU8iPSUjWoN%2FUDMsK2sui9I%3D\"";
		headers.put("Authorization", authorization);
		host = "photos.example.net";
		path = "/photos";

		// The host, path and query parameters match the signed example, so the HMAC-SHA1 signature
		// checks out.
		run("oauth/verifyAuthorize", "GET", null, "file", "vacation.jpg", "size", "original");

		assertEquals(200, status);

		// The row is a HashMap, so the token can be turned into a temporary one in place.
		tables.get("oauth_token").get(0).put("is_access", "0");
		run("oauth/verifyAuthorize", "GET", null, "file", "vacation.jpg", "size", "original");

		assertEquals(401, status, "a temporary token is no access token");

		tables.get("oauth_token").get(0).put("is_access", "1");
		run("oauth/verifyAuthorize", "GET", null, "file", "vacation.jpg", "size", "large");

		assertEquals(401, status, "a parameter changed after signing breaks the signature");

		headers.put("Authorization", authorization + ", oauth_verifier=\"v\"");
		assertThrows(RuntimeException.class, () -> run("oauth/verifyAuthorize", "GET", null),
				"a token request is not verified here");
	}

	/**
	 * A GET on oauth/token carrying the client's parameters is taken as a token request and
	 * refused with 405; one carrying only oauth_token is the user's authorization, refused with
	 * 400 for a guest.
	 */
	@Test
	void aTokenRequestNotPostedOrWithoutItsParametersOrWronglySignedIsRefused() throws Exception {
		run("oauth/initiate", "GET", null, "oauth_consumer_key", "client", "oauth_callback", "oob");

		assertEquals(405, status);
		assertEquals("POST", responseHeaders.get("Allow"));

		run("oauth/token", "GET", null, "oauth_consumer_key", "client", "oauth_token", "t1", "oauth_verifier", "v");

		assertEquals(405, status);

		run("oauth/initiate", "POST", null, "oauth_consumer_key", "client", "oauth_signature", "s3cret&");

		assertEquals(400, status, "no callback");

		run("oauth/initiate", "POST", null, "oauth_consumer_key", "client", "oauth_callback", "oob",
				"oauth_signature_method", "PLAINTEXT", "oauth_signature", "secret&");

		assertEquals(401, status, "a wrong signature");

		tables.get("oauth_token").add(new HashMap<>(Map.of("token", "t1", "token_secret", "ts1", "consumer_key", "client",
				"is_access", "0")));
		run("oauth/token", "GET", null, "oauth_token", "t1");

		assertEquals(400, status, "a guest authorizes no token");
	}
}
