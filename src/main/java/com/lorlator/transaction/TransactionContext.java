package com.lorlator.transaction;

import com.google.common.base.Optional;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.IdGenerator;
import com.lorlator.core.Info;
import com.lorlator.core.RequestContext;
import com.lorlator.core.UserSession;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.html.HtmlFactory;
import com.lorlator.net.Content;
import com.lorlator.screen.Layout;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpInvocationContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.html.Html;

/**
 * What a transaction sees of one request: its parameters, the application's context, the
 * user's connection and bundle, and the page (or redirect) it builds in answer.
 */
public abstract class TransactionContext implements ViewContext {

	/** The name of the request parameter, and of the session attribute, that hold the CSRF token. */
	public static final String CSRF_TOKEN = "csrfToken";

	/** The session attribute that holds the key of the encrypted parameters. */
	private static final String PARAMETER_KEY = TransactionContext.class.getName() + ".parameterKey";
	private static final String PARAMETER_CIPHER = "AES/GCM/NoPadding";
	/**
	 * 12 bytes, the usual GCM nonce length. Changing it breaks decryption of every value already
	 * handed out.
	 */
	private static final int PARAMETER_IV_BYTES = 12;
	/**
	 * Shared by all requests; SecureRandom can be used from many threads at once.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServletRequest request;
	private final boolean mobile;
	private final ContextManager contextManager;
	private final StringBuilder pageBuffer = new StringBuilder();
	private String redirectUrl;
	private String redirectQueryString;
	private String topLocationQueryString;
	private View view;
	/**
	 * Cached per context, but rebuilt when the locale no longer matches.
	 */
	private MessageBundle bundle;

	protected TransactionContext(final HttpServletRequest request, final boolean mobile, final ContextManager contextManager) {
		this.request = request;
		this.mobile = mobile;
		this.contextManager = contextManager;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/** The request and the response of this call, for the handlers of HTTP content. */
	public HttpInvocationContext httpInvocationContext() {
		return new HttpInvocationContext(request, getResponse());
	}

	public abstract HttpServletResponse getResponse();

	public PrintWriter getWriter() {
		try {
			return getResponse().getWriter();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sends the given answer, its status, headers and body, to the client. */
	public void setResponse(final DefaultHttpResponse response) {
		try {
			response.writeTo(getResponse());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sends the given body, with its content type, to the client. */
	public void setContent(final Content content) {
		final HttpServletResponse response = getResponse();
		response.setContentType(content.getContentType().toString());
		try {
			final OutputStream out = response.getOutputStream();
			content.writeTo(out);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public ContextManager getContextManager() {
		return contextManager;
	}

	public boolean isMobile() {
		return mobile;
	}

	/** The connection of this request; it is committed or rolled back when the request ends. */
	public abstract Connection getConnection();

	/** Undoes the work done on this request's connection. */
	public abstract void rollback() throws SQLException;

	/** The session of the user making the request (a guest session before sign-in). */
	public abstract UserSession getUserSession();

	/** The messages in the user's language. */
	public MessageBundle getBundle() {
		final Locale locale = getLocale();
		// The user's locale can change within a request, for example at sign-in, so the cached
		// bundle is checked first.
		if (bundle == null || !bundle.getLocale().equals(locale)) {
			bundle = new MessageBundle(locale, contextManager);
		}
		return bundle;
	}

	public Locale getLocale() {
		return getUserSession().getLocale();
	}

	public TimeZone timeZone() {
		return getUserSession().getTimeZone();
	}

	/** Calendars set to now in the user's time zone and locale. */
	public CalendarFactory calendarFactory() {
		final TimeZone zone = timeZone();
		final Locale locale = getLocale();
		// The zone and locale are fixed when the factory is made. Each call returns a new Calendar
		// at the current time.
		return () -> Calendar.getInstance(zone, locale);
	}

	/** The layout (skin) the user's pages are drawn with. */
	public Layout getLayout() {
		return getUserSession().getLayout();
	}

	/**
	 * The maker of the page parts common to the request's pages, for the user's layout and
	 * language (compact on a mobile device).
	 */
	public HtmlFactory commonEcsComponent() {
		return new HtmlFactory(contextManager, getLayout(), getBundle(), request.getContextPath(), mobile);
	}

	/** What the user is allowed to do. */
	public AccessRights getAccessControl() {
		return getUserSession().getAccessRights();
	}

	public boolean isAuthenticated() {
		return !getUserSession().isGuest();
	}

	/** The signed-in user of this request; absent for a guest. */
	public abstract Optional<User> assignment();

	/**
	 * Who acts in this request and where its new codes come from: the signed-in user and session,
	 * and a fresh random code a call.
	 */
	public RequestContext getIDManager() {
		return new RequestContext() {
			public User getUser() {
				return assignment().orNull();
			}

			public User getCurrentUser() {
				return assignment().orNull();
			}

			public UserSession getSession() {
				return getUserSession();
			}

			public IdGenerator getIdGenerator() {
				// A new random UUID on every call; no counter or state is kept.
				return () -> UUID.randomUUID().toString();
			}
		};
	}

	public abstract boolean isSystemAdministrator();

	public abstract Html html(Element body);

	public abstract Html html(Element body, List<Element> footerContents);

	public abstract Html html(String title, Element body);

	public abstract URI siteRootAbsoluteUrl();

	public abstract URI siteRootRelativeUrl();

	/** The objects the signed-in user may see and act on. */
	public PermittedObjectPool getPermittedObjectPool() {
		return contextManager.getPermittedObjectPool(assignmentId().orNull(), getConnection());
	}

	public Info getInfo() {
		return contextManager.getInfo();
	}

	/** How titles are shown with their codes on this site. */
	public TitleAndIdFormat getTitleAndIdFormat() {
		return contextManager.getTitleAndIdFormat();
	}

	public boolean getBooleanParameter(final String name) {
		return getBooleanParameter(name, false);
	}

	/** true for "true", "Y", "on" or "1", in any case. */
	public boolean getBooleanParameter(final String name, final boolean defaultValue) {
		final String value = request.getParameter(name);
		// An empty value gives the default, like a missing one. Any other unlisted text, such as
		// "yes" or "0", gives false and not the default.
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("on") || value.equals("1");
	}

	public float getFloatParameter(final String name, final float defaultValue) {
		final String value = request.getParameter(name);
		// Only a missing value is tested here. An empty or unparsable value reaches the catch and
		// gives the default too. "NaN" and "Infinity" parse as such.
		if (value == null) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** A date (yyyy-mm-dd) or date and time (yyyy-mm-dd hh:mm[:ss]) parameter; null if absent or malformed. */
	public Timestamp getTimestampParameter(final String name) {
		final String value = request.getParameter(name);
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		// The ISO 'T' separator becomes a space. "yyyy-mm-dd" (10 chars) gets midnight;
		// "yyyy-mm-dd hh:mm" (16 chars) gets ":00" seconds.
		String text = value.trim().replace('T', ' ');
		if (text.length() == 10) {
			text += " 00:00:00";
		} else if (text.length() == 16) {
			text += ":00";
		}
		try {
			return Timestamp.valueOf(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Checks that the request carries the CSRF token of the user's session; a request without it,
	 * or with another one, is refused with a SecurityException.
	 */
	public void verifyCsrfToken() {
		// getSession(false), so checking never creates a session. Without a session the request is
		// refused.
		final HttpSession session = request.getSession(false);
		final Object expected = session == null ? null : session.getAttribute(CSRF_TOKEN);
		// The parameter wins. The header serves requests that send no form field, such as AJAX
		// calls.
		final String token = request.getParameter(CSRF_TOKEN) != null ? request.getParameter(CSRF_TOKEN) : request.getHeader("X-CSRF-Token");
		// MessageDigest.isEqual takes the same time however many leading bytes match.
		if (expected == null || token == null || !MessageDigest.isEqual(expected.toString().getBytes(StandardCharsets.UTF_8),
				token.getBytes(StandardCharsets.UTF_8))) {
			throw new SecurityException("Missing or invalid CSRF token");
		}
	}

	/**
	 * Checks that the user signed in no longer ago than the given number of minutes; otherwise the
	 * user must sign in again (AuthenticationExpiredException).
	 */
	public void ensureMaxTimeSinceAuthn(final int minutes) {
		final UserSession session = getUserSession();
		if (session == null || session.isGuest()
				|| System.currentTimeMillis() - session.getCreationTime() > minutes * 60_000L) {
			throw new AuthenticationExpiredException();
		}
	}

	/**
	 * The value encrypted for a parameter of a link or form of this session (AES-GCM with a key of
	 * the user's HTTP session, Base64url): the client can neither read nor alter it.
	 */
	@Override
	public String encryptStringParameter(final String value) {
		if (value == null) {
			return null;
		}
		try {
			// A fresh IV on every call, since GCM must never reuse an IV with the same key. The
			// same value therefore encrypts differently each time.
			final byte[] iv = new byte[PARAMETER_IV_BYTES];
			RANDOM.nextBytes(iv);
			final Cipher cipher = Cipher.getInstance(PARAMETER_CIPHER);
			// A 128-bit tag: any altered byte makes doFinal fail when decrypting.
			cipher.init(Cipher.ENCRYPT_MODE, parameterKey(), new GCMParameterSpec(128, iv));
			final byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// The layout is IV, then ciphertext with tag. A 10-byte value gives 12 + 10 + 16 = 38
			// bytes, which is 51 Base64url characters.
			final byte[] message = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, message, 0, iv.length);
			System.arraycopy(sealed, 0, message, iv.length, sealed.length);
			// URL-safe and without '=' padding, so it fits a query string without escaping.
			return Base64.getUrlEncoder().withoutPadding().encodeToString(message);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("A parameter could not be encrypted", e);
		}
	}

	/**
	 * The value of the named parameter, encrypted by {@link #encryptStringParameter(String)} in
	 * this session; null where it is absent or was not encrypted so.
	 */
	public String decryptStringParameter(final String name) {
		final String encrypted = request.getParameter(name);
		if (encrypted == null) {
			return null;
		}
		try {
			final byte[] message = Base64.getUrlDecoder().decode(encrypted);
			// Too short to hold an IV and any data, so it is refused before the cipher is built.
			if (message.length <= PARAMETER_IV_BYTES) {
				return null;
			}
			final Cipher cipher = Cipher.getInstance(PARAMETER_CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, parameterKey(), new GCMParameterSpec(128, message, 0, PARAMETER_IV_BYTES));
			return new String(cipher.doFinal(message, PARAMETER_IV_BYTES, message.length - PARAMETER_IV_BYTES), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			return null;
		}
	}

	/** The key of the session's encrypted parameters, made on first use. */
	private SecretKey parameterKey() throws GeneralSecurityException {
		// Creates the session if needed, so the key outlives this request.
		final HttpSession session = request.getSession(true);
		// Without the lock, two concurrent requests could each store a key. The values encrypted
		// under the first key would then no longer decrypt.
		synchronized (session) {
			Object key = session.getAttribute(PARAMETER_KEY);
			// Also true when the attribute is null, so a first use makes the key.
			if (!(key instanceof SecretKey)) {
				final KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128, RANDOM);
				key = generator.generateKey();
				session.setAttribute(PARAMETER_KEY, key);
			}
			return (SecretKey) key;
		}
	}

	public boolean isPost() {
		return "POST".equalsIgnoreCase(request.getMethod());
	}

	public boolean isAjax() {
		return "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
	}

	/** The HTML of the page this transaction builds. */
	public StringBuilder getPageBuffer() {
		return pageBuffer;
	}

	/** The root of the application on this server, e.g. "/lms". */
	public String getBaseUrl() {
		return request.getContextPath();
	}

	public String getDocumentRoot() {
		return request.getContextPath();
	}

	/** Scheme, host and port of the request, e.g. "https://host:8443". */
	public String getSchemeAndAuthority() {
		final StringBuilder url = new StringBuilder(request.getScheme()).append("://").append(request.getServerName());
		final int port = request.getServerPort();
		// The port is left out only for the default pair: 80 with http, 443 with https.
		if (!(port == 80 && "http".equals(request.getScheme())) && !(port == 443 && "https".equals(request.getScheme()))) {
			url.append(':').append(port);
		}
		return url.toString();
	}

	public String getAbsoluteBaseUrl() {
		return getSchemeAndAuthority() + getBaseUrl();
	}

	/** The URL of this request over https. */
	public String getSecureURL() {
		return withScheme("https");
	}

	/** The URL of this request over http. */
	public String getNonSecureURL() {
		return withScheme("http");
	}

	private String withScheme(final String scheme) {
		final String url = request.getRequestURL().toString();
		final String query = request.getQueryString();
		final int colon = url.indexOf(':');
		return scheme + url.substring(colon) + (query != null ? "?" + query : "");
	}

	/** The name of the transaction this request calls: the last segment of its path. */
	public String getTxCode() {
		// The path info is set when the servlet is mapped with a wildcard; otherwise the servlet
		// path is used. A path ending in '/' gives "".
		final String path = request.getPathInfo() != null ? request.getPathInfo() : request.getServletPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String getTransactionUrl(final String transaction) {
		return contextManager.buildTxUrl(transaction);
	}

	public void setRedirectUrl(final String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	/** Redirects, when the transaction ends, to the given query string on the transaction servlet. */
	public void setRedirectQueryString(final String redirectQueryString) {
		this.redirectQueryString = redirectQueryString;
	}

	public String getRedirectQueryString() {
		return redirectQueryString;
	}

	/** Loads the given query string into the top window (out of any frame) when the transaction ends. */
	public void setTopLocationQueryString(final String topLocationQueryString) {
		this.topLocationQueryString = topLocationQueryString;
	}

	public String getTopLocationQueryString() {
		return topLocationQueryString;
	}

	/** Shows the given view in answer to the request, in place of any view set before. */
	public void setView(final View view) {
		this.view = view;
	}

	/** The view set by the transaction, or null. */
	public View getView() {
		return view;
	}

	/** The records the user reaches: those of the organization of the user the transaction acts for. */
	public AccessFilter getLogicalDomain() {
		final AccessFilter filter = new AccessFilter();
		final User user = assignment().orNull();
		// With no user, or a user without an organization, the filter gets no group name.
		if (user != null && user.getOrganizationId() != null) {
			filter.getGroup().getNames().add(user.getOrganizationId());
		}
		return filter;
	}

	/** The service that enrolls the transaction's user in sessions. */
	public com.lorlator.transcript.course.SessionEnrollmentService getEnrollmentService() {
		// A new service on every call; nothing is kept between calls.
		return new com.lorlator.transcript.course.SessionEnrollmentService();
	}
}
