/*
 * Serves a web application's shared services from one object built around the servlet context:
 * settings lookups, a JDBC data source with its connection provider, a worker thread pool, URL and
 * path building, request tracking per thread, and user sessions. initialize must run before
 * getDataSource, getConnectionProvider, getConnection and getExecutor, which otherwise throw
 * IllegalStateException, and it opens the start-up latch once those are set. handleRequest binds a
 * request to the calling thread so that getUserSession() and getUserCalendarFactory can find it
 * later. Most settings are fetched through getProperty on each call rather than held in fields
 * here.
 */
package com.lorlator.core;

import com.google.common.base.Optional;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.index.IndexManager;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.screen.Layout;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The application's context in a web application: built by the start-up listener with the
 * servlet context, it reads its settings ({@link AppSettings}: system properties "lorlator.*"),
 * opens the database named by them ("db.url", "db.user", "db.password", "db.driver") and
 * serves connections, sessions, addresses and the other services of {@link ContextManager}.
 */
public class WebContextManager implements ContextManager {

	/** The session attribute that holds the user's session. */
	public static final String USER_SESSION_ATTRIBUTE = UserSession.class.getName();

	/** The request attribute that holds the time the request came in. */
	public static final String REQUEST_TIME_ATTRIBUTE = WebContextManager.class.getName() + ".requestTime";

	private static final String DEFAULT_DATABASE_URL = "jdbc:mariadb://localhost:3306/lorlator?sslMode=disable";
	/**
	 * Core and maximum thread count of the executor when "poolSize" is unset or not a whole
	 * number.
	 */
	private static final int DEFAULT_POOL_SIZE = 4;

	private final ServletContext servletContext;
	private final AppSettings settings;
	/**
	 * Counted down once, at the end of initialize, so threads awaiting it go on only after the
	 * data source, connection provider and executor exist; nothing here raises it again.
	 */
	private final CountDownLatch startupLatch = new CountDownLatch(1);
	/**
	 * Holds the request that handleRequest last bound to each thread; getUserSession() reads it.
	 */
	private final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<>();
	/**
	 * Taken when the object is built, not in initialize, so getUptime counts from construction.
	 */
	private final long startTime = System.currentTimeMillis();
	private final RequestMonitor requestMonitor = new RequestMonitor();
	private final SessionManager sessionManager = new SessionManager();
	private final IndexManager indexManager = new IndexManager();

	/**
	 * Written by initialize on the start-up thread and read by request threads; volatile makes
	 * those writes visible without locking.
	 */
	private volatile DataSource dataSource;
	private volatile ConnectionProvider connectionProvider;
	private volatile ThreadPoolExecutor executor;
	private volatile KeyPair keyPair;
	private volatile UserSession systemUserSession;
	/**
	 * Stays 0 until setLoadFactor is called; isOverloaded compares it with the "overloadLimit"
	 * setting.
	 */
	private volatile float loadFactor;
	private volatile boolean started;
	private volatile boolean shuttingDown;
	/**
	 * Made on the first getAuditLog call and kept afterwards.
	 */
	private volatile AuditLog auditLog;

	public WebContextManager(ServletContext servletContext) {
		this.servletContext = servletContext;
		this.settings = AppSettings.getInstance();
	}

	@Override
	public void initialize() {
		// Spring's DriverManagerDataSource does not pool: each connection it hands out is newly
		// opened from the URL, user and password.
		DriverManagerDataSource source = new DriverManagerDataSource();
		String driver = getProperty("db.driver");
		// The driver class is set only when configured and non-empty; otherwise JDBC's
		// DriverManager picks a driver by the URL.
		if (driver != null && !driver.isEmpty()) {
			source.setDriverClassName(driver);
		}
		source.setUrl(getProperty("db.url", DEFAULT_DATABASE_URL));
		source.setUsername(getProperty("db.user", "lorlator"));
		source.setPassword(getProperty("db.password", ""));
		dataSource = source;
		connectionProvider = new ConnectionProvider(source);
		int poolSize = intProperty("poolSize", DEFAULT_POOL_SIZE);
		// Core size equals maximum size and the queue is unbounded, so the pool never grows past
		// poolSize; with 4 threads a fifth concurrent task waits in the queue.
		executor = new ThreadPoolExecutor(poolSize, poolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// Lets idle core threads end after the 60-second keep-alive instead of staying forever.
		executor.allowCoreThreadTimeOut(true);
		// started is set before the latch opens, so a thread released by the latch already sees it
		// as true.
		started = true;
		startupLatch.countDown();
	}

	@Override
	public void shutdown() {
		// ThreadPoolExecutor.shutdown lets tasks already queued finish but rejects new ones.
		shuttingDown = true;
		started = false;
		// Copies the volatile field once so the null check and the call use the same executor.
		ThreadPoolExecutor running = executor;
		if (running != null) {
			running.shutdown();
		}
	}

	@Override
	public void reload() {
		clearCaches();
	}

	@Override
	public void reset() {
		clearCaches();
		// Dropping the cached session makes the next getSystemUserSession build one anew from the
		// current "systemUserId" and time zone.
		systemUserSession = null;
	}

	/**
	 * Trims before parsing, so " 12 " gives 12; unset, empty or non-numeric values such as "abc"
	 * give the default.
	 */
	private int intProperty(String name, int defaultValue) {
		String value = getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private boolean flagProperty(String name, boolean defaultValue) {
		String value = getProperty(name);
		// Boolean.parseBoolean is true only for "true" in any case; a set value like "yes" or "1"
		// yields false, not the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * Splits on commas, trims, and skips blanks: "a, b,,c " gives [a, b, c]; unset gives an empty
	 * list.
	 */
	private List<String> listProperty(String name) {
		List<String> values = new ArrayList<>();
		for (String value : getProperty(name, "").split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}

	@Override
	public AppSettings getSettings() {
		return settings;
	}

	@Override
	public String getInstanceName() {
		String name = servletContext.getServletContextName();
		// Precedence: the "instanceName" setting, then the servlet context's display name, then
		// getApplicationName.
		return getProperty("instanceName", name == null ? getApplicationName() : name);
	}

	@Override
	public File getHomeDirectory() {
		String home = getProperty("home");
		if (home != null) {
			return new File(home);
		}
		// getRealPath returns null when the container cannot map the path to a directory; the
		// working directory is then the last fallback.
		String root = servletContext.getRealPath("/");
		return new File(root != null ? root : System.getProperty("user.dir"));
	}

	@Override
	public File getLegacyDirectory() {
		return new File(getHomeDirectory(), "legacy");
	}

	@Override
	public File getTempDirectory() {
		// Servlet containers put their per-application temporary directory under this attribute as
		// a File.
		Object directory = servletContext.getAttribute(ServletContext.TEMPDIR);
		return directory instanceof File ? (File) directory : new File(System.getProperty("java.io.tmpdir"));
	}

	@Override
	public String getUploadPath() {
		return getProperty("uploadPath", new File(getHomeDirectory(), "upload").getPath());
	}

	@Override
	public int getMaxUploadSize() {
		// Default of 50 × 1024 × 1024 = 52,428,800.
		return intProperty("maxUploadSize", 50 * 1024 * 1024);
	}

	@Override
	public DataSource getDataSource() {
		if (dataSource == null) {
			throw new IllegalStateException("The application's context is not initialized");
		}
		return dataSource;
	}

	@Override
	public ConnectionProvider getConnectionProvider() {
		if (connectionProvider == null) {
			throw new IllegalStateException("The application's context is not initialized");
		}
		return connectionProvider;
	}

	@Override
	public Connection getConnection() {
		// Goes through getConnectionProvider, so before initialize this throws the same
		// IllegalStateException.
		return getConnectionProvider().getConnection(this);
	}

	@Override
	public void releaseConnection(Connection connection) {
		// A null connection is accepted so callers can release in a finally block without checking
		// whether one was obtained.
		if (connection == null) {
			return;
		}
		try {
			getConnectionProvider().releaseConnection(connection);
		} catch (IllegalStateException e) {
			servletContext.log("A connection could not be closed", e);
		}
	}

	@Override
	public URL getBaseUrl() {
		try {
			return getBaseUri().toURL();
		} catch (MalformedURLException e) {
			// Wraps the checked exception so callers need not handle it.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public URI getBaseUri() {
		String base = getProperty("baseUrl", "http://localhost:8080");
		// One trailing slash is cut from the base before the context path is added, so the default
		// base with context path "/app" gives that base followed by "/app/" with no doubled slash.
		return URI.create(stripSlash(base) + getContextPath() + "/");
	}

	@Override
	public URI getRequestBaseUri(HttpServletRequest request) {
		// A proxy's X-Forwarded-Proto of https forces the https scheme even when the connection to
		// this server is plain.
		String scheme = isSecureRequest(request) ? "https" : request.getScheme();
		int port = request.getServerPort();
		// Ports 80 for http, 443 for https, and unknown ports (0 or less) are left out; https on
		// 8443 gives ":8443".
		boolean defaultPort = port <= 0 || ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
		return URI.create(scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port) + request.getContextPath() + "/");
	}

	private static String stripSlash(String path) {
		// Removes at most one trailing slash.
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	private static String relative(String path) {
		// Removes at most one leading slash.
		return path.startsWith("/") ? path.substring(1) : path;
	}

	@Override
	public String getServerName() {
		return settings.getServerName();
	}

	@Override
	public String getServerId() {
		return getProperty("serverId", getServerName());
	}

	@Override
	public String getNodeName() {
		return getServerName();
	}

	@Override
	public String resolvePath(String path) {
		String real = servletContext.getRealPath(path);
		// Where the container cannot map the path, it is taken relative to the home directory:
		// "/a/b" becomes home/a/b.
		return real != null ? real : new File(getHomeDirectory(), relative(path)).getPath();
	}

	@Override
	public String getContextPath() {
		return servletContext.getContextPath();
	}

	@Override
	public String getApplicationName() {
		return getProperty("applicationName", "lorlator");
	}

	@Override
	public String getVersion() {
		return Info.getVersion();
	}

	@Override
	public ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * Readies a request for the application's handlers: notes when it came in and makes it the
	 * current request of this thread, whose user's session {@link #getUserSession()} answers.
	 */
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) {
		// Set only when absent, so a request passed through here again keeps its first arrival
		// time.
		if (request.getAttribute(REQUEST_TIME_ATTRIBUTE) == null) {
			request.setAttribute(REQUEST_TIME_ATTRIBUTE, System.currentTimeMillis());
		}
		// Lets code that holds only the request find this context under the ContextManager class
		// name.
		request.setAttribute(ContextManager.class.getName(), this);
		// Binds the request to this thread; a later request on the same thread replaces it.
		currentRequest.set(request);
	}

	@Override
	public RequestMonitor getRequestMonitor() {
		return requestMonitor;
	}

	@Override
	public SessionManager getSessionManager() {
		return sessionManager;
	}

	@Override
	public IndexManager getIndexManager() {
		return indexManager;
	}

	/** The audit log, written where the setting "auditLog" is on. */
	@Override
	public AuditLog getAuditLog() {
		if (auditLog == null) {
			// The "auditLog" flag is read only when the log is first made; later changes to it are
			// not seen.
			auditLog = new AuditLog(flagProperty("auditLog", false));
		}
		return auditLog;
	}

	@Override
	public void redirectToLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Without a "loginPath" setting the target is the login transaction's URL, which already
		// starts with the context path, so buildUrl returns it unchanged.
		response.sendRedirect(buildUrl(request, getProperty("loginPath", buildTxUrl("LoginAuthentication"))));
	}

	@Override
	public long getRequestTimestamp(HttpServletRequest request) {
		Object time = request.getAttribute(REQUEST_TIME_ATTRIBUTE);
		// Falls back to the current time when handleRequest never stamped this request.
		return time instanceof Long ? (Long) time : System.currentTimeMillis();
	}

	@Override
	public boolean isSecureRequest(HttpServletRequest request) {
		// The forwarded header is compared case-insensitively, so "HTTPS" also counts.
		return request.isSecure() || "https".equalsIgnoreCase(request.getHeader("X-Forwarded-Proto"));
	}

	@Override
	public boolean isApiRequest(HttpServletRequest request) {
		String path = request.getServletPath();
		// Matches "/api" and paths under "/api/", but not "/apix".
		return path != null && (path.equals("/api") || path.startsWith("/api/"));
	}

	@Override
	public Collection<String> getEnabledModules() {
		// The list is rebuilt from the setting on every call.
		return Collections.unmodifiableList(listProperty("modules"));
	}

	@Override
	public Collection<String> getEnabledFeatures() {
		return Collections.unmodifiableList(listProperty("features"));
	}

	@Override
	public boolean isFeatureEnabled(String feature) {
		// Exact, case-sensitive match against the trimmed entries.
		return getEnabledFeatures().contains(feature);
	}

	@Override
	public boolean isModuleEnabled(String module) {
		return getEnabledModules().contains(module);
	}

	@Override
	public boolean isClustered() {
		return settings.isClustered();
	}

	/** Without a cluster this server leads; in a cluster, the one the settings name. */
	@Override
	public boolean isLeader() {
		// In a cluster with no "leader" setting, equals(null) is false, so no server leads.
		return !isClustered() || getServerName().equals(getProperty("leader"));
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isShuttingDown() {
		return shuttingDown;
	}

	@Override
	public boolean isDebugEnabled() {
		return flagProperty("debug", false);
	}

	@Override
	public boolean isMaintenanceMode() {
		return flagProperty("maintenance", false);
	}

	@Override
	public boolean isReadOnly() {
		return flagProperty("readOnly", false);
	}

	/** No licence can be checked here, so none counts as valid. */
	@Override
	public boolean isLicenseValid() {
		return false;
	}

	@Override
	public boolean isSslEnabled() {
		return flagProperty("sslEnabled", false);
	}

	@Override
	public boolean isSecureCookie() {
		return isSslEnabled();
	}

	@Override
	public boolean isMobileEnabled() {
		return flagProperty("mobileEnabled", false);
	}

	@Override
	public boolean isStatisticsEnabled() {
		return settings.isMetricsEnabled();
	}

	@Override
	public String getProperty(String name) {
		return settings.getProperty(name);
	}

	@Override
	public String getProperty(String name, String defaultValue) {
		return settings.getProperty(name, defaultValue);
	}

	@Override
	public String getMessage(String key, String defaultValue) {
		try {
			// A missing "messages" bundle and a missing key both raise MissingResourceException,
			// and both give the default.
			return ResourceBundle.getBundle("messages", getLocale()).getString(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	@Override
	public String getDefaultLanguage() {
		return settings.getDefaultLanguage();
	}

	@Override
	public String getDefaultCharset() {
		return getProperty("charset", "UTF-8");
	}

	@Override
	public Locale getLocale() {
		return Locale.forLanguageTag(getDefaultLanguage());
	}

	@Override
	public TimeZone getTimeZone() {
		String zone = getProperty("timeZone");
		// TimeZone.getTimeZone returns GMT for an unrecognised ID, so a misspelt setting gives GMT
		// rather than an error.
		return zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
	}

	/** Minutes a user's session lasts without requests. */
	@Override
	public int getSessionTimeout() {
		return intProperty("sessionTimeout", 30);
	}

	@Override
	public void setPoolSize(int size) {
		ThreadPoolExecutor running = executor;
		// Sizes below 1 and calls before initialize are ignored.
		if (running == null || size < 1) {
			return;
		}
		// The order keeps core at or below maximum, which ThreadPoolExecutor enforces: growing 4
		// to 8 raises the maximum first, shrinking 8 to 2 lowers the core first.
		if (size > running.getMaximumPoolSize()) {
			running.setMaximumPoolSize(size);
			running.setCorePoolSize(size);
		} else {
			running.setCorePoolSize(size);
			running.setMaximumPoolSize(size);
		}
	}

	@Override
	public Executor getExecutor() {
		if (executor == null) {
			throw new IllegalStateException("The application's context is not initialized");
		}
		return executor;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getUptime() {
		return System.currentTimeMillis() - startTime;
	}

	@Override
	public Timestamp getServerTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** A timestamp in JDBC escape form (yyyy-mm-dd hh:mm:ss[.f...]), or null for none. */
	@Override
	public Timestamp parseTimestamp(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String value = text.trim();
		// A ten-character date alone gets midnight appended; text in no accepted form makes
		// Timestamp.valueOf throw IllegalArgumentException.
		return Timestamp.valueOf(value.length() == 10 ? value + " 00:00:00" : value);
	}

	@Override
	public boolean isExpired(Timestamp timestamp) {
		// A null timestamp never expires; one equal to the current millisecond is not yet expired.
		return timestamp != null && timestamp.getTime() < System.currentTimeMillis();
	}

	/** The server's key pair (RSA), made the first time it is asked for. */
	@Override
	public KeyPair getKeyPair() {
		// Double-checked locking on the volatile field: the fast path skips the lock once a pair
		// exists, and the check inside the lock ensures only one pair is generated under
		// contention.
		if (keyPair == null) {
			synchronized (this) {
				if (keyPair == null) {
					try {
						KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
						// 2048-bit keys.
						generator.initialize(2048);
						keyPair = generator.generateKeyPair();
					} catch (NoSuchAlgorithmException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return keyPair;
	}

	@Override
	public float getLoadFactor() {
		return loadFactor;
	}

	@Override
	public void setLoadFactor(float loadFactor) {
		this.loadFactor = loadFactor;
	}

	@Override
	public boolean isOverloaded() {
		// The limit is exceeded only strictly: with the default 0.9, a load of 0.95 is overloaded
		// and 0.9 is not; an unparseable limit falls back to 0.9.
		String limit = getProperty("overloadLimit", "0.9");
		try {
			return loadFactor > Float.parseFloat(limit);
		} catch (NumberFormatException e) {
			return loadFactor > 0.9f;
		}
	}

	@Override
	public CountDownLatch getStartupLatch() {
		return startupLatch;
	}

	@Override
	public void flushMessages() {
		// Empties ResourceBundle's cache, so the next getMessage loads the messages bundle again.
		ResourceBundle.clearCache();
	}

	@Override
	public void clearCaches() {
		flushMessages();
	}

	@Override
	public String getMekpServerUrl() {
		return getProperty("mekp.serverUrl");
	}

	@Override
	public boolean isMekpEnabled() {
		// Both a server URL and the "mekp.enabled" flag are needed.
		return getMekpServerUrl() != null && flagProperty("mekp.enabled", false);
	}

	/** This build has no client of the synchronisation server; with it switched on, that is logged. */
	@Override
	public void syncMekp() {
		if (isMekpEnabled()) {
			servletContext.log("No synchronisation with " + getMekpServerUrl() + ": this build has no client for it");
		}
	}

	@Override
	public String buildUrl(HttpServletRequest request, String path) {
		// With context path "/app", "/app/x" is returned as it is, while "/x" and "x" both become
		// "/app/x".
		if (path.startsWith(request.getContextPath() + "/")) {
			return path;
		}
		return request.getContextPath() + "/" + relative(path);
	}

	@Override
	public String buildAbsoluteUrl(HttpServletRequest request, String path) {
		// The base URI ends in "/", so resolving the path without its leading slash keeps the
		// context path: "a/b" lands under the base.
		return getRequestBaseUri(request).resolve(relative(path)).toString();
	}

	@Override
	public String buildTxUrl(String transaction) {
		// The transaction name is appended directly, so "txPath" must end with "/"; with context
		// "/app" and the default this gives "/app/tx/LoginAuthentication".
		return getContextPath() + "/" + relative(getProperty("txPath", "tx/")) + transaction;
	}

	@Override
	public TitleAndIdFormat getTitleAndIdFormat() {
		String format = getProperty("titleAndIdFormat");
		if (format != null) {
			try {
				// Enum valueOf needs the exact constant name; an unknown value is logged and the
				// default format is used.
				return TitleAndIdFormat.valueOf(format.trim());
			} catch (IllegalArgumentException e) {
				servletContext.log("Unknown title format " + format);
			}
		}
		return TitleAndIdFormat.TITLE_AND_ID_FORMAT;
	}

	@Override
	public ContextManager getEffectiveContext() {
		return this;
	}

	/**
	 * Commits the transaction's work (rolls it back when asked, or when the commit fails) and, if
	 * asked, releases its connection.
	 */
	@Override
	public void completeTransaction(TransactionContext context, boolean commit, boolean release) {
		Connection connection = context.getConnection();
		try {
			// With auto-commit on, or with no connection, a commit request does nothing; only a
			// rollback request goes to the transaction context.
			if (commit && connection != null && !connection.getAutoCommit()) {
				connection.commit();
			} else if (!commit) {
				context.rollback();
			}
		} catch (SQLException e) {
			// Also reached when getAutoCommit or the rollback request itself fails; a second
			// rollback is then tried, and its failure is only logged.
			servletContext.log("The transaction could not be committed; it is rolled back", e);
			try {
				context.rollback();
			} catch (SQLException rollbackFailure) {
				servletContext.log("The transaction could not be rolled back", rollbackFailure);
			}
		} finally {
			// Runs in finally, so the connection is released even when commit and rollback both
			// fail; releaseConnection accepts null.
			if (release) {
				releaseConnection(connection);
			}
		}
	}

	@Override
	public NameFormat getNameFormat() {
		return getNameFormat(flagProperty("names.familyNameFirst", false), false);
	}

	@Override
	public NameFormat getShortNameFormat() {
		// Short names always put the given name first, whatever the setting says.
		return getNameFormat(false, false);
	}

	@Override
	public NameFormat getFullNameFormat() {
		return getNameFormat(flagProperty("names.familyNameFirst", false), true);
	}

	@Override
	public NameFormat getNameFormat(boolean familyNameFirst, boolean secure) {
		return new NameFormat(familyNameFirst, secure);
	}

	@Override
	public String getDisplayName(Optional<User> user, Connection connection) {
		// An absent user yields an empty string rather than null.
		if (!user.isPresent()) {
			return "";
		}
		return getNameFormat().formatName(user.get().getLastName(), user.get().getFirstName());
	}

	@Override
	public User lookupUser(Connection connection, String userId, String login, String email) {
		// First non-empty key wins: a user ID is used even when a login or e-mail address is also
		// given.
		if (userId != null && !userId.isEmpty()) {
			return User.load(this, connection, userId);
		}
		if (login != null && !login.isEmpty()) {
			return User.loadByLogin(this, connection, login);
		}
		if (email == null || email.isEmpty()) {
			return null;
		}
		try (PreparedStatement statement = connection.prepareStatement("SELECT user_id FROM users WHERE email = ?")) {
			statement.setString(1, email);
			try (ResultSet rs = statement.executeQuery()) {
				// Only the first matching row is used when several users share the address.
				return rs.next() ? User.load(this, connection, rs.getString(1)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The user with e-mail address " + email + " could not be looked up", e);
		}
	}

	/** The session of the user of this thread's current request, or null outside a request. */
	@Override
	public UserSession getUserSession() {
		HttpServletRequest request = currentRequest.get();
		return request == null ? null : getUserSession(request);
	}

	@Override
	public UserSession getUserSession(HttpServletRequest request) {
		// Passing false means no HTTP session is created just to look for a user's session.
		HttpSession session = request.getSession(false);
		return session == null ? null : getUserSession(session);
	}

	@Override
	public UserSession getUserSession(HttpSession session) {
		Object userSession = session.getAttribute(USER_SESSION_ATTRIBUTE);
		// An attribute of any other type counts as no session.
		return userSession instanceof UserSession ? (UserSession) userSession : null;
	}

	/** The session of the system's own user (settings "systemUserId", by default "system"). */
	@Override
	public UserSession getSystemUserSession() {
		// Built once and cached until reset clears it.
		if (systemUserSession == null) {
			UserAssignment systemUser = new UserAssignment(getProperty("systemUserId", "system"));
			systemUserSession = new UserSession(systemUser, new AccessRights("system"), true, getTimeZone());
		}
		return systemUserSession;
	}

	@Override
	public Layout getLayout() {
		return new Layout();
	}

	@Override
	public CalendarFactory getCalendarFactory() {
		// Time zone and locale are fixed when the factory is made; later setting changes do not
		// affect it.
		final TimeZone zone = getTimeZone();
		final Locale locale = getLocale();
		return () -> Calendar.getInstance(zone, locale);
	}

	@Override
	public CalendarFactory getUserCalendarFactory() {
		UserSession session = getUserSession();
		// The user's own time zone when a request's session is bound to this thread, otherwise the
		// server's; the locale is always the server's.
		final TimeZone zone = session != null ? session.getTimeZone() : getTimeZone();
		final Locale locale = getLocale();
		return () -> Calendar.getInstance(zone, locale);
	}

	@Override
	public Info getInfo() {
		String root = servletContext.getRealPath("/");
		// Falls back to the home directory when the container cannot map its root.
		File rootDirectory = root != null ? new File(root) : getHomeDirectory();
		return new Info(rootDirectory, new File(getProperty("privateDirectory", new File(getHomeDirectory(), "private").getPath())),
				getContextPath());
	}

	/** The system's own user, acting on a new connection of its own. */
	@Override
	public ContentContext getContentContext() {
		final ContextManager context = this;
		return new ContentContext() {
			// Opened on the first getConnection call and reused after that; the method is
			// synchronized so that threads sharing this context do not each open one.
			private Connection connection;

			@Override
			public User getUser() {
				// Builds a new User from the system session's user ID on each call.
				return User.create(getSystemUserSession().getUserId());
			}

			@Override
			public synchronized Connection getConnection() {
				if (connection == null) {
					connection = context.getConnection();
				}
				return connection;
			}

			@Override
			public ContextManager getContextManager() {
				return context;
			}
		};
	}
}
