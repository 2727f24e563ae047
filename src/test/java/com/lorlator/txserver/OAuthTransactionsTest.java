package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import java.net.URLDecoder;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OAuth 1.0 transactions (RFC 5849) as the transaction dispatch runs them: the registry finds
 * each under its code, and it answers on the request's own context, whose connection reaches a
 * double of the tables oauth_consumer and oauth_token. The flows sign with PLAINTEXT; HMAC-SHA1 is
 * checked against the RFC's own example (section 1.2).
 */
class OAuthTransactionsTest {

	private static final Pattern INSERT = Pattern.compile("INSERT INTO (\\w+) \\((.+)\\) VALUES \\((.+)\\)");
	private static final Pattern TABLE = Pattern.compile("(?:FROM|UPDATE) (\\w+)");
	private static final Pattern EQUALS = Pattern.compile("(\\w+) = (\\?|\\d+)");

	private static TransactionRegistry registry;

	/** The rows of each table, a map of column to value a row. */
	private final Map<String, List<Map<String, Object>>> tables = Map.of("oauth_consumer", new ArrayList<>(),
			"oauth_token", new ArrayList<>());
	private final Map<String, String> headers = new HashMap<>();
	private final Map<String, String> responseHeaders = new HashMap<>();
	private int status;

	@BeforeAll
	static void findTransactions() {
		registry = TransactionRegistry.create(OAuthTransactionsTest.class.getClassLoader());
	}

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

	private void row(final String table, final String... columnsAndValues) {
		final Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		tables.get(table).add(row);
	}

	/** Runs a statement on the tables: an insert, or a select, update or delete by its equality conditions. */
	private Object execute(final String sql, final Map<Integer, Object> parameters) {
		final Iterator<Object> values = parameters.values().iterator();
		final Matcher insert = INSERT.matcher(sql);
		if (insert.matches()) {
			final String[] columns = insert.group(2).split(", ");
			final String[] given = insert.group(3).split(", ");
			final Map<String, Object> row = new HashMap<>();
			for (int i = 0; i < columns.length; i++) {
				row.put(columns[i], given[i].equals("?") ? values.next() : given[i]);
			}
			tables.get(insert.group(1)).add(row);
			return 1;
		}
		final Matcher table = TABLE.matcher(sql);
		table.find();
		final int where = sql.indexOf(" WHERE ");
		final Map<String, Object> set = equalities(sql.substring(0, where), values);
		final Map<String, Object> conditions = equalities(sql.substring(where), values);
		final List<Map<String, Object>> rows = tables.get(table.group(1)).stream()
				.filter(row -> conditions.entrySet().stream().allMatch(c -> c.getValue().equals(row.get(c.getKey()))))
				.collect(Collectors.toList());
		if (sql.startsWith("SELECT")) {
			return rows;
		}
		if (sql.startsWith("DELETE")) {
			tables.get(table.group(1)).removeAll(rows);
		}
		rows.forEach(row -> row.putAll(set));
		return rows.size();
	}

	private static Map<String, Object> equalities(final String sql, final Iterator<Object> values) {
		final Map<String, Object> result = new HashMap<>();
		final Matcher m = EQUALS.matcher(sql);
		while (m.find()) {
			result.put(m.group(1), m.group(2).equals("?") ? values.next() : m.group(2));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private PreparedStatement statement(final String sql) {
		final Map<Integer, Object> parameters = new TreeMap<>();
		return proxy(PreparedStatement.class, (name, args) -> {
			if (name.equals("setString")) {
				parameters.put((Integer) args[0], args[1]);
			}
			if (name.equals("executeUpdate")) {
				return execute(sql, parameters);
			}
			if (!name.equals("executeQuery")) {
				return null;
			}
			final Iterator<Map<String, Object>> rows = ((List<Map<String, Object>>) execute(sql, parameters)).iterator();
			final String[] columns = sql.substring("SELECT ".length(), sql.indexOf(" FROM")).split(", ");
			final List<Map<String, Object>> current = new ArrayList<>(List.of(Map.of()));
			return proxy(ResultSet.class, (method, a) -> {
				if (method.equals("next")) {
					current.set(0, rows.hasNext() ? rows.next() : Map.of());
					return !current.get(0).isEmpty();
				}
				return method.equals("getString")
						? current.get(0).get(a[0] instanceof Integer ? columns[(Integer) a[0] - 1] : a[0]) : null;
			});
		});
	}

	/**
	 * Runs the transaction of the code on a request to the given host and path with the given
	 * parameters (name, value, ...) and the headers set before, for the given user (null: a guest);
	 * returns the body of the answer, its status and headers in the fields.
	 */
	private String run(final String txCode, final String method, final String host, final String path,
			final String userId, final String... pairs) throws Exception {
		final Map<String, String[]> parameters = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			parameters.put(pairs[i], new String[] { pairs[i + 1] });
		}
		final HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> name.equals("getMethod") ? method
				: name.equals("getParameterMap") ? parameters
				: name.equals("getParameter") ? (parameters.containsKey(args[0]) ? parameters.get(args[0])[0] : null)
				: name.equals("getHeader") ? headers.get(args[0]) : name.equals("getScheme") ? "http"
				: name.equals("getServerName") ? host : name.equals("getServerPort") ? 80
				: name.equals("getRequestURI") ? path : null);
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
		responseHeaders.clear();
		final HttpServletResponse response = proxy(HttpServletResponse.class, (name, args) -> {
			if (name.equals("setStatus")) {
				status = (Integer) args[0];
			} else if (name.equals("addHeader")) {
				responseHeaders.put((String) args[0], (String) args[1]);
			}
			return name.equals("getOutputStream") ? out : null;
		});
		final Connection connection = proxy(Connection.class,
				(name, args) -> name.equals("prepareStatement") ? statement((String) args[0]) : null);
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, (name, args) -> connection));
		final ContextManager contextManager = proxy(ContextManager.class,
				(name, args) -> name.equals("getConnectionProvider") ? provider : null);
		final UserSession session = new UserSession(userId == null ? null : new UserAssignment(userId), null, userId != null,
				TimeZone.getDefault());

		final TransactionContextImpl context = new TransactionContextImpl(request, response, contextManager, session);
		final Transaction transaction = (Transaction) registry.getTransactionClass(txCode).getDeclaredConstructor().newInstance();
		transaction.execute(context);
		context.finish(true);
		return body.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(final String body) {
		final Map<String, String> result = new HashMap<>();
		for (final String pair : body.split("&")) {
			result.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		}
		return result;
	}

	@Test
	void initiateGivesASignedClientATemporaryTokenForItsCallback() throws Exception {
		row("oauth_consumer", "consumer_key", "client", "consumer_secret", "s3cret");

		final Map<String, String> answer = form(run("oauth/initiate", "POST", "lms.example", "/lms/oauth/initiate", null,
				"oauth_consumer_key", "client", "oauth_callback", "https://client.example/back",
				"oauth_signature_method", "PLAINTEXT", "oauth_signature", "s3cret&"));

		assertEquals("com.lorlator.oauth.responses.InitiateTx", registry.getTransactionClass("oauth/initiate").getName());
		assertEquals(200, status);
		assertEquals("true", answer.get("oauth_callback_confirmed"));
		assertEquals(List.of(Map.of("token", answer.get("oauth_token"), "token_secret", answer.get("oauth_token_secret"),
				"consumer_key", "client", "callback", "https://client.example/back", "is_access", "0")), tables.get("oauth_token"));
	}

	@Test
	void theUserAuthorizesATemporaryTokenWhichTheClientExchangesOnceForAnAccessToken() throws Exception {
		row("oauth_consumer", "consumer_key", "client", "consumer_secret", "s3cret");
		row("oauth_token", "token", "t1", "token_secret", "ts1", "consumer_key", "client", "callback",
				"https://client.example/back?x=1", "is_access", "0");

		run("oauth/token", "GET", "lms.example", "/lms/oauth/token", "u1", "oauth_token", "t1");

		assertEquals("com.lorlator.M.TokenTx", registry.getTransactionClass("oauth/token").getName());
		assertEquals(302, status);
		final String location = responseHeaders.get("Location");
		assertTrue(location.startsWith("https://client.example/back?x=1&oauth_token=t1&oauth_verifier="), location);
		final String verifier = location.substring(location.lastIndexOf('=') + 1);
		assertEquals("u1", tables.get("oauth_token").get(0).get("user_id"));

		headers.put("Authorization", "OAuth realm=\"lms\", oauth_consumer_key=\"client\", oauth_token=\"t1\", oauth_verifier=\""
				+ verifier + "\", oauth_signature_method=\"PLAINTEXT\", oauth_signature=\"s3cret%26ts1\"");
		final Map<String, String> answer = form(run("oauth/token", "POST", "lms.example", "/lms/oauth/token", null));

		assertEquals(200, status);
		assertEquals(List.of(Map.of("token", answer.get("oauth_token"), "token_secret", answer.get("oauth_token_secret"),
				"consumer_key", "client", "user_id", "u1", "is_access", "1")), tables.get("oauth_token"));

		run("oauth/token", "POST", "lms.example", "/lms/oauth/token", null);

		assertEquals(401, status, "the temporary token is used up");
		assertEquals(1, tables.get("oauth_token").size());
	}

	@Test
	void verifyAuthorizeAcceptsARequestSignedWithAnAccessTokenAsInTheExampleOfRfc5849() throws Exception {
		row("oauth_consumer", "consumer_key", "dpf43f3p2l4k3l03", "consumer_secret", "kd94hf93k423kf44");
		row("oauth_token", "token", "nnch734d00sl2jdk", "token_secret", "pfkkdhi9sl3r4s00", "consumer_key",
				"dpf43f3p2l4k3l03", "is_access", "1");
		final String authorization = "OAuth realm=\"Photos\", oauth_consumer_key=\"dpf43f3p2l4k3l03\","
				+ " oauth_token=\"nnch734d00sl2jdk\", oauth_signature_method=\"HMAC-SHA1\", oauth_timestamp=\"137131202\","
				+ " oauth_nonce=\"chapoH\", oauth_signature=\"MdpQcU8iPSUjWoN%2FUDMsK2sui9I%3D\"";
		headers.put("Authorization", authorization);

		run("oauth/verifyAuthorize", "GET", "photos.example.net", "/photos", null, "file", "vacation.jpg", "size", "original");

		assertEquals("com.lorlator.M.VerifyAuthorizeTx", registry.getTransactionClass("oauth/verifyAuthorize").getName());
		assertEquals(200, status);

		run("oauth/verifyAuthorize", "GET", "photos.example.net", "/photos", null, "file", "vacation.jpg", "size", "large");

		assertEquals(401, status, "a parameter changed after signing breaks the signature");

		headers.put("Authorization", authorization + ", oauth_verifier=\"v\"");
		assertThrows(RuntimeException.class, () -> run("oauth/verifyAuthorize", "GET", "photos.example.net", "/photos", null),
				"a token request is not verified here");
	}

	@Test
	void aTokenRequestNotPostedOrWithoutItsParametersOrWronglySignedIsRefused() throws Exception {
		row("oauth_consumer", "consumer_key", "client", "consumer_secret", "s3cret");

		run("oauth/initiate", "GET", "lms.example", "/lms/oauth/initiate", null, "oauth_consumer_key", "client",
				"oauth_callback", "oob", "oauth_signature_method", "PLAINTEXT", "oauth_signature", "s3cret&");

		assertEquals(405, status);
		assertEquals("POST", responseHeaders.get("Allow"));

		run("oauth/token", "GET", "lms.example", "/lms/oauth/token", null, "oauth_consumer_key", "client", "oauth_token", "t1",
				"oauth_verifier", "v", "oauth_signature_method", "PLAINTEXT", "oauth_signature", "s3cret&ts1");

		assertEquals(405, status);

		run("oauth/initiate", "POST", "lms.example", "/lms/oauth/initiate", null, "oauth_consumer_key", "client",
				"oauth_signature_method", "PLAINTEXT", "oauth_signature", "s3cret&");

		assertEquals(400, status, "no callback");

		run("oauth/initiate", "POST", "lms.example", "/lms/oauth/initiate", null, "oauth_consumer_key", "client",
				"oauth_callback", "oob", "oauth_signature_method", "PLAINTEXT", "oauth_signature", "secret&");

		assertEquals(401, status, "a wrong signature");

		row("oauth_token", "token", "t1", "token_secret", "ts1", "consumer_key", "client", "is_access", "0");
		run("oauth/token", "GET", "lms.example", "/lms/oauth/token", null, "oauth_token", "t1");

		assertEquals(400, status, "a guest authorizes no token");
		assertNull(tables.get("oauth_token").get(0).get("verifier"));
		assertEquals(1, tables.get("oauth_token").size(), "no token was issued");
	}
}
