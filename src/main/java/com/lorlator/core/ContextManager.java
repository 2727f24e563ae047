package com.lorlator.core;

import com.google.common.base.Optional;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseManager;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserQueries;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.index.IndexManager;
import com.lorlator.db.DbAccess;
import com.lorlator.db.TransactionRunner;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.messaging.MessageBus;
import com.lorlator.persistence.AuditSink;
import com.lorlator.screen.Layout;
import com.lorlator.text.TextFormatter;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.TransactionRegistry;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.security.KeyPair;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 * The application's context: settings, data access and the services built on them. One
 * instance serves the running application; it is installed at start-up and reached through
 * {@link #current()} (or {@link #getInstance()}) wherever no context is passed in.
 */
public interface ContextManager {

	/**
	 * The installed context, or null before start-up has installed one.
	 */
	static ContextManager current() {
		// Read from a volatile field, so a context installed on one thread is seen by all others.
		// This is null before setInstance and after it is given null.
		return Installed.context;
	}

	static ContextManager getInstance() {
		// Same field as current(); all these names return the same context.
		return Installed.context;
	}

	static ContextManager getCurrent() {
		return Installed.context;
	}

	static ContextManager getContextManager() {
		return Installed.context;
	}

	/**
	 * Installs the context that current() returns; start-up calls it once the context is built,
	 * shutdown with null.
	 */
	static void setInstance(ContextManager context) {
		// Replaces whatever was installed before; nothing checks for a second installation.
		Installed.context = context;
	}

	/** Holder of the installed context. */
	final class Installed {
		/**
		 * Volatile: a write by setInstance is visible to every later read, from any thread.
		 */
		private static volatile ContextManager context;

		/**
		 * No instances are made; the class only holds the field.
		 */
		private Installed() {
		}
	}

	String getInstanceName();

	void initialize();

	void shutdown();

	void reload();

	void reset();

	File getHomeDirectory();

	File getLegacyDirectory();

	File getTempDirectory();

	/** The directory of the application's own data files (key files, for one): "data" under the home directory. */
	default File getDataDirectory() {
		// Example: home /srv/lms gives /srv/lms/data. Nothing is created on disk here.
		return new File(getHomeDirectory(), "data");
	}

	String getUploadPath();

	int getMaxUploadSize();

	/** The application's database. */
	DataSource getDataSource();

	/** The database of the given name; the application has one, which serves every name. */
	default DataSource getDataSource(String name) {
		// The name is ignored; every name gets the one data source.
		return getDataSource();
	}

	/** A connection to the application's database; give it back with {@link #releaseConnection(Connection)}. */
	Connection getConnection();

	void releaseConnection(Connection connection);

	/** Connections to the application's database, handed out to a holder and taken back. */
	ConnectionProvider getConnectionProvider();

	/** Runs database work on a connection of the application's database. */
	default DbAccess getDatabase() {
		// A new DbAccess each call; nothing is shared between callers.
		return new DbAccess(this);
	}

	/** Runs database work in one transaction on a connection of the application's database. */
	default TransactionRunner getTransactionRunner() {
		return new TransactionRunner(this);
	}

	/**
	 * What runs the tasks of the preload queue: active, so that tasks may commit their work, while
	 * the application is started and not shutting down.
	 */
	default com.lorlator.util.cache.Cancellable getTaskControl() {
		final ContextManager context = this;
		return new com.lorlator.util.cache.Cancellable() {

			@Override
			public boolean isActive() {
				// Evaluated on every call, so a running task sees the shutdown begin at its next
				// check.
				return context.isStarted() && !context.isShuttingDown();
			}

			@Override
			public boolean isRunning() {
				// Running and active mean the same here.
				return isActive();
			}
		};
	}

	/** Queues tasks for the preload queue. */
	default com.lorlator.util.cache.TaskScheduler getTaskScheduler() {
		return new com.lorlator.util.cache.TaskScheduler(this);
	}

	/** The scope the application's records are kept under: this instance of the application. */
	default ContextScope getScope() {
		// A new scope each call, built from the instance name.
		return new ContextScope(getInstanceName());
	}

	/** The site the application serves: the scope of this instance's records. */
	default ContextScope getSite() {
		return getScope();
	}

	default ConnectionProvider getConnections() {
		return getConnectionProvider();
	}

	default ConnectionProvider getConnectionPool() {
		return getConnectionProvider();
	}

	default ConnectionProvider getConnectionSource() {
		return getConnectionProvider();
	}

	default ConnectionProvider getConnectionManager() {
		return getConnectionProvider();
	}

	/** The state of the connection pool: whether the database is (marked) offline. */
	default ConnectionProvider getPoolStatus() {
		return getConnectionProvider();
	}

	URL getBaseUrl();

	URI getBaseUri();

	URI getRequestBaseUri(HttpServletRequest request);

	/** The root of the site as the request reached it, with scheme and host. */
	default URI siteRootAbsoluteUrl(HttpServletRequest request) {
		return getRequestBaseUri(request);
	}

	/** The root of the site from the server's root: the context path. */
	default URI siteRootRelativeUrl() {
		// Context path "/app" gives "/app/", and the root context "" gives "/".
		return URI.create(getContextPath() + "/");
	}

	String getServerName();

	String getServerId();

	/** The server the application runs on and the edition it runs as. */
	default SystemInfo getSystemInfo() {
		return new SystemInfo(getServerId());
	}

	/** Whether a transaction of the code is registered in the running application. */
	default boolean hasTransaction(String txCode) {
		final TransactionRegistry registry = TransactionRegistry.current();
		// A null registry counts as no transaction.
		return registry != null && registry.contains(txCode);
	}

	/** The counters of the application's activity. */
	default ActivityStatistics getStatistics() {
		// One instance for the whole application, shared by every context.
		return ActivityStatistics.getInstance();
	}

	String getNodeName();

	String resolvePath(String path);

	String getContextPath();

	String getApplicationName();

	String getVersion();

	ServletContext getServletContext();

	void handleRequest(HttpServletRequest request, HttpServletResponse response);

	void redirectToLogin(HttpServletRequest request, HttpServletResponse response) throws IOException;

	/** Answers a request that needs a signed-in user: the client is sent to sign in. */
	default void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		redirectToLogin(request, response);
	}

	/**
	 * Whether a request is taken now: not while the application starts, stops or is in maintenance;
	 * a transaction open to guests is turned away as well while the server is overloaded.
	 */
	default Availability checkAvailability(boolean guestAccess) {
		// Overload blocks only transactions open to guests; the other three states block every
		// request.
		if (!isStarted() || isShuttingDown() || isMaintenanceMode() || (guestAccess && isOverloaded())) {
			return Availability.BLOCKED;
		}
		return Availability.OPEN;
	}

	/** Notes that the current thread begins to serve a request. */
	default void beginRequest() {
		getRequestMonitor().begin();
	}

	/** The requests being served and their states. */
	RequestMonitor getRequestMonitor();

	/** Where the application's files are reached. */
	default ApplicationPaths getPaths() {
		// The base URL becomes the absolute root, with a slash added if missing. The relative root
		// is always "/", whatever the context path.
		return new ApplicationPaths(getBaseUrl().toString(), "/");
	}

	/** Opens and renews the sessions of signed-in users. */
	SessionManager getSessionManager();

	/** The application's search indexes. */
	IndexManager getIndexManager();

	/** The search index that changes are written to; none unless the context keeps one. */
	default com.lorlator.appl.index.SearchIndex getSearchIndex() {
		return null;
	}

	/** Writes documents of the search indexes again: the search index, where the context keeps one. */
	default com.lorlator.appl.index.SearchIndex getIndexer() {
		return getSearchIndex();
	}

	/** The work going on on the search indexes, with the index of each type; none unless the context keeps one. */
	default com.lorlator.appl.search.ActionSession getActionSession() {
		return null;
	}

	/** The audit log of the site. */
	AuditLog getAuditLog();

	/** Whether the request carries credentials of the application's interface (an Authorization header). */
	default boolean hasApiCredentials(HttpServletRequest request) {
		String authorization = request.getHeader("Authorization");
		// Only the presence of the header is checked, not whether the credentials hold. A blank
		// header counts as none.
		return authorization != null && !authorization.trim().isEmpty();
	}

	default boolean isDebugMode() {
		// Another name for isDebugEnabled; isHttpsEnabled below is likewise isSslEnabled.
		return isDebugEnabled();
	}

	default boolean isHttpsEnabled() {
		return isSslEnabled();
	}

	long getRequestTimestamp(HttpServletRequest request);

	boolean isSecureRequest(HttpServletRequest request);

	boolean isApiRequest(HttpServletRequest request);

	Collection<String> getEnabledModules();

	Collection<String> getEnabledFeatures();

	boolean isFeatureEnabled(String feature);

	boolean isModuleEnabled(String module);

	boolean isClustered();

	boolean isLeader();

	boolean isStarted();

	boolean isShuttingDown();

	boolean isDebugEnabled();

	boolean isMaintenanceMode();

	boolean isReadOnly();

	boolean isLicenseValid();

	boolean isSslEnabled();

	boolean isSecureCookie();

	boolean isMobileEnabled();

	boolean isStatisticsEnabled();

	String getProperty(String name);

	String getProperty(String name, String defaultValue);

	String getMessage(String key, String defaultValue);

	String getDefaultLanguage();

	String getDefaultCharset();

	Locale getLocale();

	TimeZone getTimeZone();

	default TimeZoneService getTimeZoneService() {
		return new TimeZoneService(this);
	}

	default Locale locale() {
		return getLocale();
	}

	int getSessionTimeout();

	void setPoolSize(int size);

	Executor getExecutor();

	long getStartTime();

	long getUptime();

	Timestamp getServerTimestamp();

	Timestamp parseTimestamp(String text);

	boolean isExpired(Timestamp timestamp);

	KeyPair getKeyPair();

	float getLoadFactor();

	void setLoadFactor(float loadFactor);

	boolean isOverloaded();

	CountDownLatch getStartupLatch();

	void flushMessages();

	void clearCaches();

	/** The caches registered with the application, by record type; none unless the context keeps them. */
	default com.lorlator.core.cache.CacheHandlers getHandlers() {
		return null;
	}

	String getMekpServerUrl();

	/** The configured address of the certificate images (certificationConfig.imageUrl); blank when none. */
	default String getCertificateImageUrl() {
		return getConfiguration().getCertificationConfig().getImageUrl();
	}

	boolean isMekpEnabled();

	void syncMekp();

	String buildUrl(HttpServletRequest request, String path);

	String buildAbsoluteUrl(HttpServletRequest request, String path);

	/**
	 * The address of a transaction (or page) of the application, relative to the server root.
	 */
	String buildTxUrl(String transaction);

	default String buildUrl(String transaction) {
		// These aliases all do exactly what buildTxUrl does.
		return buildTxUrl(transaction);
	}

	default String getUrl(String transaction) {
		return buildTxUrl(transaction);
	}

	default String getTransactionUrl(String transaction) {
		return buildTxUrl(transaction);
	}

	default String toUrl(String transaction) {
		return buildTxUrl(transaction);
	}

	default String makeUrl(String transaction) {
		return buildTxUrl(transaction);
	}

	default String resolveUrl(String transaction) {
		return buildTxUrl(transaction);
	}

	default String getUrlPrefix(String transaction) {
		return buildTxUrl(transaction);
	}

	default String encodeUrl(String transaction) {
		return buildTxUrl(transaction);
	}

	/** The current time of the server, as callers stamp records with it. */
	default Timestamp getCurrentTime() {
		// Server time from getServerTimestamp, not from the JVM clock; the aliases below give the
		// same value.
		return getServerTimestamp();
	}

	default Timestamp getNow() {
		return getServerTimestamp();
	}

	default Timestamp getCurrentDate() {
		return getServerTimestamp();
	}

	/** The current time of the server in milliseconds. */
	default long currentTimeMillis() {
		// Taken from getServerTimestamp, so it follows whatever clock that uses.
		return getServerTimestamp().getTime();
	}

	/** How the site shows an item's title with its code. */
	TitleAndIdFormat getTitleAndIdFormat();

	/** Makes the texts users enter fit for display in a page. */
	default TextFormatter getTextFormatter() {
		return new TextFormatter();
	}

	/** The application's own context; a context of the application is its own. */
	default ContextManager getAppContext() {
		// Returns this, not getEffectiveContext(), so a wrapper answers with itself here.
		return this;
	}

	default ContextManager getApplication() {
		return this;
	}

	/** The context that does the work: a wrapper answers with the context it wraps. */
	ContextManager getEffectiveContext();

	/** Commits (or, failing that, rolls back) the work of a transaction and releases its connection. */
	void completeTransaction(TransactionContext context, boolean commit, boolean release);

	/** How user names are shown. */
	NameFormat getNameFormat();

	default NameFormat getNameFormatter() {
		return getNameFormat();
	}

	/** The logical domains of the application, looked up by id. */
	default DomainDirectory getDomainDirectory() {
		return new DomainDirectory(this);
	}

	NameFormat getShortNameFormat();

	NameFormat getFullNameFormat();

	NameFormat getNameFormat(boolean familyNameFirst, boolean secure);

	String getDisplayName(Optional<User> user, Connection connection);

	/** The user with the given id, login or e-mail address, whichever is given. */
	User lookupUser(Connection connection, String userId, String login, String email);

	/** Finds users by their login name. */
	default UserQueries getUserQueries() {
		return new UserQueries(this);
	}

	/** Loads the users the application acts on. */
	default com.lorlator.appl.user.UserManager getUserManager() {
		return new com.lorlator.appl.user.UserManager(this);
	}

	/** The session of the current request's user. */
	UserSession getUserSession();

	UserSession getUserSession(HttpServletRequest request);

	UserSession getUserSession(HttpSession session);

	/** The bus that carries messages to the parts of the application that handle them. */
	default MessageBus getMessageBus() {
		return MessageBus.local();
	}

	/** What decides which users and records scheduled tasks may reach: no restriction by domain. */
	default AccessChecker getAccessChecker() {
		return new AccessChecker();
	}

	/** Answers a request that may not see what it asks for: 403, unless an answer was begun. */
	default void handleAccessDenied(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Once the response is committed no error can be sent, so the response is left as it is.
		if (!response.isCommitted()) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}

	/** The session of the signed-in user the HTTP session holds, or null. */
	default UserSession findSessionContext(HttpSession session) {
		return getUserSession(session);
	}

	/** A session of the system itself, for work no user asked for (scheduled tasks). */
	UserSession getSystemUserSession();

	/** The site's default layout. */
	Layout getLayout();

	/** Calendars in the server's time zone. */
	CalendarFactory getCalendarFactory();

	/** Calendars in the current user's time zone. */
	CalendarFactory getUserCalendarFactory();

	/** The installation's facts: version, paths and instance data. */
	Info getInfo();

	/** The objects the given user may see and act on. */
	default PermittedObjectPool createPermittedObjectPool(String userId, Connection connection) {
		// A new pool each call, on the caller's connection; the aliases below all come here.
		return new PermittedObjectPool(this, connection, userId);
	}

	default PermittedObjectPool getPermittedObjectPool(String userId, Connection connection) {
		return createPermittedObjectPool(userId, connection);
	}

	default PermittedObjectPool getPermittedObjects(String userId, Connection connection) {
		return createPermittedObjectPool(userId, connection);
	}

	default Info getSiteInfo() {
		return getInfo();
	}

	/** The catalog's lookups of the site. */
	default com.lorlator.appl.registry.CatalogRegistry getCatalogRegistry() {
		return new com.lorlator.appl.registry.CatalogRegistry(this);
	}

	/** Whether the site keeps the roster figures of its courses (setting courseStats). */
	default boolean hasCourseStats() {
		return getSettings().courseStats.isEnabled();
	}

	/** The filter of the texts the site shows as HTML. */
	default com.lorlator.util.TextFilter getTextFilter() {
		return new com.lorlator.util.TextFilter();
	}

	/** The look of the site: where its theme's images and scripts are. */
	default Info getSkin() {
		return getInfo();
	}

	/** The application's messages in the default locale. */
	default MessageBundle getBundle() {
		return new MessageBundle(getLocale(), this);
	}

	default CalendarFactory getCalendar() {
		return getCalendarFactory();
	}

	default CalendarFactory getCalendarProvider() {
		return getCalendarFactory();
	}

	/** The server's clock: calendars set to the current time in the server's time zone. */
	default CalendarFactory getClock() {
		return getCalendarFactory();
	}

	/** The acting user and connection for changes the application makes itself. */
	ContentContext getContentContext();

	/**
	 * Where changes made through the data access handlers are recorded; null where the context
	 * records none, and the handlers then record nothing.
	 */
	default AuditSink getAuditSink() {
		return null;
	}

	/** The application's settings. */
	AppSettings getSettings();

	/** The site's settings, as parts of the application name them. */
	default ContextSettings getConfiguration() {
		// This and its many aliases all return the same settings object.
		return getSettings();
	}

	default ContextSettings getConfig() {
		return getSettings();
	}

	/** Hands out the codes new records are stored under: a fresh random code a call. */
	default com.lorlator.core.IdGenerator getIdGenerator() {
		return () -> java.util.UUID.randomUUID().toString();
	}

	/** Runs the work enrollment changes leave to be done once they are made. */
	default com.lorlator.core.enrollment.PostProcessor getPostProcessor() {
		return com.lorlator.core.enrollment.PostProcessor.of(this);
	}

	/** Enrolls learners, signing with the signature given and checking access with the checker. */
	default com.lorlator.appl.course.Course3 getEnrollmentProcessor(final com.lorlator.appl.esignature.ESignature signature,
			final AccessChecker accessChecker) {
		return new com.lorlator.appl.course.Course3(this, signature, accessChecker);
	}

	default ContextSettings getSystemSettings() {
		return getSettings();
	}

	default ContextSettings getSystemConfig() {
		return getSettings();
	}

	default ContextSettings getPreferences() {
		return getSettings();
	}

	default ContextSettings getLayoutConfig() {
		return getSettings();
	}

	/** The settings pages are drawn with. */
	default ContextSettings getPageConfiguration() {
		return getSettings();
	}

	default ContextSettings getSiteSettings() {
		return getSettings();
	}

	default ContextSettings settings() {
		return getSettings();
	}

	default ContextSettings getSiteConfig() {
		return getSettings();
	}

	default ContextSettings getConfigContext() {
		return getSettings();
	}

	default ContextSettings getPortalConfig() {
		return getSettings();
	}

	default ContextSettings getTargetingConfig() {
		return getSettings();
	}

	/** What the catalog forms let a manager pick from: categories, user groups, users. */
	default UserInfo getUserInfo() {
		return new UserInfo(this);
	}

	default ContextSettings getSystem() {
		return getSettings();
	}

	default ContextSettings getContextSettings() {
		return getSettings();
	}

	default ContextSettings getContextConfiguration() {
		return getSettings();
	}

	default ContextSettings getSystemConfiguration() {
		return getSettings();
	}

	/** Sections of the site's settings. */
	default ContextSettings.DisplaySettings getDisplaySettings() {
		return getSettings().getDisplaySettings();
	}

	default ContextSettings.UserAttributeSettings getUserAttributeSettings() {
		return getSettings().getUserAttributeSettings();
	}

	default ContextSettings.UserAttributeConfig getUserAttributeConfig() {
		return getSettings().getUserAttributeConfig();
	}

	default ContextSettings.IntegrationSettings getIntegrationSettings() {
		return getSettings().getIntegrationSettings();
	}

	default ContextSettings.CustomFieldSettings getCustomFieldSettings() {
		return getSettings().getCustomFieldSettings();
	}

	default ContextSettings.CourseSettings getCourseSettings() {
		return getSettings().getCourseSettings();
	}

	default ContextSettings.UserSettings getUserSettings() {
		return getSettings().getUserSettings();
	}

	default ContextSettings.ProfileSettings getProfileSettings() {
		return getSettings().getProfileSettings();
	}

	default ContextSettings.SyncSettings getSyncSettings() {
		return getSettings().getSyncSettings();
	}

	default ContextSettings.SecuritySettings getSecuritySettings() {
		return getSettings().getSecuritySettings();
	}

	/** The access to the cached user records; none where the context keeps no cache. */
	default com.lorlator.appl.cache2.AccessContext getAccessContext() {
		return null;
	}

	default ContextSettings.SearchOptions getSearchOptions() {
		return getSettings().getSearchOptions();
	}

	default ContextSettings.Options getOptions() {
		return getSettings().getOptions();
	}

	default ContextSettings.FeatureSettings getFeatureSettings() {
		return getSettings().getFeatureSettings();
	}

	default ContextSettings.ServiceSettings getServiceSettings() {
		return getSettings().getServiceSettings();
	}

	default ContextSettings.PortalSettings getPortalSettings() {
		return getSettings().getPortalSettings();
	}

	/** The features the site has switched on. */
	default ContextSettings.Features getFeatures() {
		return getSettings().getFeatures();
	}

	/** The site's language, date format and time zone settings. */
	default ContextSettings.LocaleSettings getLocaleSettings() {
		return getSettings().getLocaleSettings();
	}

	/** The settings of this application server. */
	default AppSettings getAppSettings() {
		return getSettings();
	}

	/** The course with the given id; fails if there is none. */
	default Course getCourse(Connection connection, String courseId) {
		return Course.load(connection, courseId);
	}

	/** The courses with the given ids, by id. */
	default Map<String, Course> getCourses(Connection connection, List<String> courseIds) {
		return Course.loadAll(connection, courseIds);
	}

	/** Finds the application's courses. */
	default CourseManager getCourseManager() {
		return new CourseManager();
	}

	/** The application's running state (the mode its pages work in). */
	default ContextState getState() {
		return ContextState.getInstance();
	}

	/** The factory of the action pages and endpoints, on this context. */
	default ActionPageFactory getActionPageFactory() {
		// A new factory each call, so its endpoint list is built again on first use of each
		// factory.
		return new ActionPageFactory(this);
	}

	/** Tells the application's listeners that the state of this node has changed. */
	default com.lorlator.core.leader.ChangeNotifier getNotifier() {
		return com.lorlator.core.leader.ChangeNotifier.getInstance();
	}

	/** The permission manager of the application (the access lists of its objects), subscribed to its message bus. */
	default PermissionManager getPermissionManager() {
		return MessageRouter.permissionManager(this);
	}

	/** Moves the application's content files on disk. */
	default FileManager getFileManager() {
		return new FileManager();
	}

	/** The settings of the running session of the site (its flags, such as ignoring the session status). */
	default ContextSettings getSession() {
		return getSettings();
	}

	/** Compares the course codes of consecutive rows of a learning record list. */
	interface CourseMatcher {
		/** Whether the second code is of another course than the first (a new course group starts). */
		boolean matches(String previousCode, String code);
	}

	/** The comparison of course codes the learning record lists group their rows by. */
	default CourseMatcher getCourseMatcher() {
		// A null previous code (the first row) always starts a group. The comparison is exact, so
		// "A1" and "a1" count as different courses.
		return (previousCode, code) -> previousCode == null || !previousCode.equals(code);
	}

	/** The settings of the appraisals. */
	default ContextSettings.AppraisalSettings getAppraisalConfig() {
		return getSettings().getAppraisalSettings();
	}

	/** The roles and their rights, as the database holds them now. */
	default RoleRegistry getRoleRegistry() {
		// The connection is given back as soon as the constructor returns, even when it throws, so
		// the registry can use it only while it is being built.
		final Connection connection = getConnection();
		try {
			// An empty set of features is passed.
			return new RoleRegistry(this, connection, null, new java.util.HashSet<com.lorlator.core.AccessChecker>());
		} finally {
			releaseConnection(connection);
		}
	}

	/** The scope of the catalog the users of this context see. */
	default ContextScope getCatalogScope() {
		return getScope();
	}

	/** The scope of the courses the users of this context take: the catalog's. */
	default ContextScope getCourseScope() {
		return getCatalogScope();
	}

	/** The user session the request belongs to; null when the request has none. */
	default UserSession getSession(javax.servlet.http.HttpServletRequest request) {
		javax.servlet.http.HttpSession httpSession = request.getSession(false);
		// getSession(false) gives null for a request without a session and creates none. The
		// attribute is cast, so an object of another type there throws ClassCastException.
		return httpSession == null ? null : (UserSession) httpSession.getAttribute(WebContextManager.USER_SESSION_ATTRIBUTE);
	}

	/** The features the site has switched on, as access rights: full access to each feature enabled. */
	default com.lorlator.appl.access.AccessRights getFeatureAccess() {
		final ContextManager context = this;
		return new com.lorlator.appl.access.AccessRights("features") {
			private static final long serialVersionUID = 1L;

			@Override
			public int levelOf(final Enum<?> right) {
				// All or nothing: a right whose enum name is an enabled feature gets UNRESTRICTED,
				// and any other gets NO_ACCESS.
				return context.isFeatureEnabled(right.name()) ? UNRESTRICTED : NO_ACCESS;
			}
		};
	}

	/** The learners' assessment attempts. */
	default com.lorlator.appl.assessment.StudentRepository getStudentRepository() {
		return new com.lorlator.appl.assessment.StudentRepository();
	}

	/** The caches of the application. */
	default com.lorlator.appl.cache.CacheManager getCacheManager() {
		return com.lorlator.appl.cache.CacheManager.getInstance(this);
	}

	/** The application's services (such as the payment service). */
	default AppServices getServices() {
		return AppServices.getInstance();
	}

	/** The log of the certification work, on the application's logger. */
	default com.lorlator.appl.certification.CertificationLog getCertificationLog() {
		return new com.lorlator.appl.certification.CertificationLog(com.lorlator.util.logging.BaseLogger.getDefaultLogger());
	}

	/** The questions the application holds loaded. */
	default com.lorlator.appl.ad.QuestionRegistry questionRegistry() {
		return com.lorlator.appl.ad.QuestionRegistry.getInstance();
	}

	/** Finds the news articles. */
	default com.lorlator.appl.article.ArticleManager getArticleManager() {
		return new com.lorlator.appl.article.ArticleManager();
	}

	/** Loads the organizations of this context by id. */
	default com.lorlator.appl.organization.OrganizationCache getOrganizationCache() {
		return new com.lorlator.appl.organization.OrganizationCache(this);
	}

	/** The jobs the application has started in this server. */
	default com.lorlator.core.jobs.JobQueue getJobQueue() {
		return com.lorlator.core.jobs.JobQueue.getInstance();
	}

	/** The catalog enrollments being registered, by the learner registering. */
	default com.lorlator.appl.course.EnrollmentCache getEnrollmentCache() {
		return com.lorlator.appl.course.EnrollmentCache.of(this);
	}

	/** The site's enrollment policies. */
	default com.lorlator.appl.catalog.policy.EnrollmentPolicies getEnrollmentPolicies() {
		return new com.lorlator.appl.catalog.policy.EnrollmentPolicies(this);
	}

	/** The learning module records read so far, by id. */
	default com.lorlator.appl.cache.EnrollmentCache enrollments() {
		return getCacheManager().getEnrollmentCache();
	}

	/** The learning modules (bundles) the editors read, through the module records read so far. */
	default com.lorlator.appl.cache.BundleCache getModuleCache() {
		return new com.lorlator.appl.cache.BundleCache(enrollments());
	}

	/** Whether transcript entries are loaded with their details. */
	default boolean detailsEnabled() {
		// Read through getLayoutConfig, which is the application settings.
		return getLayoutConfig().transcriptDetails.isEnabled();
	}

	default ContextSettings.ESignatureSettings getESignatureSettings() {
		return getSettings().getESignatureSettings();
	}

	default ContextSettings.ESignature getESignature() {
		return getSettings().getESignature();
	}

	/** Records what users do with their courses. */
	default AssignmentService getAssignmentService() {
		return new AssignmentService(this);
	}

	/** The MEKP synchronisation settings of this site: whether it is active and enabled, and the sync types it serves. */
	default com.lorlator.mekp.common.configuration.MekpSyncProperty getSyncProperty() {
		com.lorlator.mekp.common.configuration.MekpSyncProperty property = new com.lorlator.mekp.common.configuration.MekpSyncProperty();
		// Unset properties give inactive, disabled and an empty policy. Only "true", in any letter
		// case, parses as true.
		property.setActive(Boolean.parseBoolean(getProperty("mekp.sync.active", "false")));
		property.setEnabled(Boolean.parseBoolean(getProperty("mekp.sync.enabled", "false")));
		property.setPolicy(getProperty("mekp.sync.policy", ""));
		return property;
	}

	/** The tracker that carries out the given enrollment change under the given signature. */
	default com.lorlator.appl.course.AttemptTracker createTracker(com.lorlator.appl.esignature.ESignatureHelper signature,
			com.lorlator.appl.course.EnrollmentRecord record) {
		return new com.lorlator.appl.course.AttemptTracker(signature, record);
	}

	/** The state of the page the current request builds (its menu section). */
	default PageState getPageState() {
		return PageState.current();
	}

	/** The days a MEKP node activation stays valid; 0: no limit. */
	default int getSyncInterval() {
		// Unset gives 0. A value that is not an integer throws NumberFormatException.
		return Integer.parseInt(getProperty("mekp.sync.interval", "0"));
	}

	/** The request context of the work the application does on its own: no user, no session, fresh random codes. */
	default RequestContext getRequestContext() {
		// A new context each call, with no user and no session; getCurrentUser below depends on
		// this.
		return new RequestContext() {
			@Override
			public com.lorlator.appl.user.User getUser() {
				return null;
			}

			@Override
			public com.lorlator.appl.user.User getCurrentUser() {
				return null;
			}

			@Override
			public UserSession getSession() {
				return null;
			}

			@Override
			public IdGenerator getIdGenerator() {
				// With no user and no session, codes still come as everywhere else: a random UUID
				// a call.
				return () -> java.util.UUID.randomUUID().toString();
			}
		};
	}

	/** Where the licence of this installation stands. */
	default com.lorlator.mekp.common.configuration.LicenseState getLicenseState() {
		return com.lorlator.mekp.common.configuration.LicenseState.of(this);
	}

	/** The licence properties the installation's host last issued. */
	default com.lorlator.mekp.common.configuration.MekpLicenseProperties getLicenseProperties() {
		return getLicenseState().getLicenseProperties();
	}

	default void updateLicenseProperties(com.lorlator.mekp.common.configuration.MekpLicenseProperties properties) {
		getLicenseState().setLicenseProperties(properties);
	}

	default void persistLicenseState(Connection connection) throws java.sql.SQLException {
		getLicenseState().persist(connection);
	}

	/** The settings that say what is logged. */
	default AppSettings getLogSettings() {
		return getSettings();
	}

	/** The assessment part of the application: its assessments read from the tests table. */
	default com.lorlator.appl.AssessmentModule getAssessmentModule() {
		return new com.lorlator.appl.AssessmentModule(com.lorlator.appl.Assessment.DEFAULT_PERMISSIONS);
	}

	/** What is known of a connection handed out for the user: the user, handed out and used now, once. */
	default ConnectionInfo connectionInfoFor(Connection connection, String userId) {
		final long now = System.currentTimeMillis();
		// Handed out and last used at the same instant, used once; the connection itself is not
		// read.
		return new ConnectionInfo(userId, now, now, 1);
	}

	/** The level choices of the question pool tree, kept per assignment. */
	default ItemRegistry getItemRegistry() {
		return ItemRegistry.SHARED;
	}

	/** The site's settings, under the name the menus give them: their options and links. */
	default ContextSettings getContextLinks() {
		return getSettings();
	}

	/** The question pools read so far. */
	default com.lorlator.appl.cache.PoolCache getPoolCache() {
		return com.lorlator.appl.cache.PoolCache.SHARED;
	}

	/** Takes the report runs users ask for. */
	default com.lorlator.newreports.ReportManager getReportManager() {
		return new com.lorlator.newreports.ReportManager(getReportConfigurators());
	}

	/** The configurators of the reports, by report name. */
	default com.lorlator.newreports.ReportConfigurators getReportConfigurators() {
		return new com.lorlator.newreports.ReportConfigurators();
	}

	/** The catalog items read so far. */
	default com.lorlator.appl.catalog.CatalogCache getCatalogCache() {
		return com.lorlator.appl.catalog.CatalogCache.SHARED;
	}

	/** The external links and the users permitted each. */
	default com.lorlator.appl.link.ExternalLinkManager getExternalLinkManager() {
		return com.lorlator.appl.link.ExternalLinkManager.SHARED;
	}

	/** The regions of the shared cache. */
	default com.lorlator.appl.cache.PoolManager getPoolManager() {
		return com.lorlator.appl.cache.PoolManager.SHARED;
	}

	/** Told when the permissions of an object change. */
	default com.lorlator.appl.permission.PermissionChangeHandler getPermissionChangeHandler() {
		return new com.lorlator.appl.permission.PermissionChangeHandler(getIndexManager());
	}

	/** The login adapter of the given type that checks users' logins; the database's adapter is the one there is. */
	default com.lorlator.auth.login.LoginAdapter getLoginAdapter(String adapterType) {
		// adapterType is ignored; every type gets a new database adapter.
		return new com.lorlator.auth.login.DatabaseLoginAdapter();
	}


	/** The election of the node that does the cluster's single-node work (in process: this node leads). */
	default com.lorlator.core.leader.LeaderElection getLeaderElection() {
		return com.lorlator.core.leader.LeaderElection.local();
	}

	/** The sequences that hand out the codes of new records, kept in the application's database. */
	default SequenceManager getSequenceManager() {
		// A new manager each call, over the application's data source.
		return SequenceManager.of(getDataSource());
	}

	/** The dynamic attributes the application defines for each kind of object. */
	default com.lorlator.appl.catalog.dynamicattributes.AttributeManager getAttributeManager() {
		return new com.lorlator.appl.catalog.dynamicattributes.AttributeManager(this);
	}

	/** The objects the given user may see and act on, as the filters of what the user is shown. */
	default PermittedObjectPool getUserPermissions(String userId, Connection connection) {
		return createPermittedObjectPool(userId, connection);
	}

	/** The dynamic attributes of the application, by scope. */
	default com.lorlator.appl.catalog.dynamicattributes.AttributeManager getDynamicAttributeService() {
		return new com.lorlator.appl.catalog.dynamicattributes.AttributeManager(this);
	}

	/** The enrollment service of a change signed with the given signature, acting as its signer. */
	default com.lorlator.appl.course.CourseConfig openCourseSession(com.lorlator.appl.esignature.ESignatureContext signature) {
		// A null signature gives a null signer. Automatic enrollment is always off here.
		return new com.lorlator.appl.course.CourseConfig(this, signature == null ? null : signature.getLastUpdatedByUid(),
				new com.lorlator.appl.course.CourseConfig.EnrollmentSettings(new com.lorlator.appl.course.CourseConfig.AutoEnrollSettings(false)));
	}

	/** Saves learners' enrollments in course sessions. */
	default com.lorlator.appl.course.ModuleStore getModuleStore() {
		return new com.lorlator.appl.course.ModuleStore();
	}

	/** Whom an email template is counted to go to: "entries" (the users it names) or "domain" (setting emailTemplate.recipientScope). */
	default String getRecipientScope() {
		// When unset, the scope is "entries".
		return getConfiguration().getProperty("emailTemplate.recipientScope", "entries");
	}

	/** The options of the recipient count, separated by commas (setting emailTemplate.recipientOptions). */
	default String getRecipientOptions() {
		return getConfiguration().getProperty("emailTemplate.recipientOptions", "");
	}

	/** The catalog categories, by id (table catalog_categories). */
	default com.lorlator.appl.context.KeyedCatalog<String, String> getCategories() {
		// Ordered by name, then id, so rows with the same name keep a fixed order.
		return com.lorlator.appl.context.KeyedCatalog.read(getDataSource(),
				"SELECT category_id, name FROM catalog_categories ORDER BY name, category_id");
	}

	/** The catalog subjects, by id (table subjects). */
	default com.lorlator.appl.context.KeyedCatalog<String, String> getCatalogSubjects() {
		return com.lorlator.appl.context.KeyedCatalog.read(getDataSource(),
				"SELECT subject_id, name FROM subjects ORDER BY name, subject_id");
	}

	/** The catalogs, by id, of no particular object type (table catalogs). */
	default com.lorlator.appl.context.KeyedCatalog<String, String> getUntypedCatalog() {
		// By rank, then name, then id.
		return com.lorlator.appl.context.KeyedCatalog.read(getDataSource(),
				"SELECT catalog_id, name FROM catalogs ORDER BY sort_rank, name, catalog_id");
	}

	/** The viewing user's side of lookups: how the names of referenced records are shown. */
	default com.lorlator.session.user.UserContext getUserContext() {
		return new com.lorlator.session.user.UserContext(getNameFormat());
	}

	/** The users' cached self-service state, which a test launch clears to show the current status. */
	default EssCache getEssCache() {
		return EssCache.SHARED;
	}

	/** The request context the application's work runs in. */
	default RequestContext getContext() {
		return getRequestContext();
	}

	/** The administration filters of the user searches, by administrator: none limits a search by itself. */
	default com.lorlator.appl.query.Group2 getAdminFilter() {
		// The administrator's name is ignored; every lookup gets a new access filter.
		return name -> new com.lorlator.appl.query.AccessFilter();
	}

	/**
	 * The search settings of the user searches: no fields are set for an index (its searches read the
	 * index's own fields), and a record queued for reindexing marks its index to be brought up to date.
	 */
	default com.lorlator.appl.action.ActionSession getSearchSettings() {
		return new com.lorlator.appl.action.ActionSession() {
			@Override
			public java.util.List<String> getFields(com.lorlator.core.index.IndexType type) {
				// Empty, so the searches read the index's own fields.
				return java.util.Collections.emptyList();
			}

			@Override
			public void queueIndex(com.lorlator.core.index.IndexType type, String id) {
				// The record id is not used; the whole index of the type is brought up to date.
				getIndexManager().update(type);
			}
		};
	}

	/** The test attempts running, by attempt key. */
	default com.lorlator.appl.quiz.AttemptCache getAttemptCache() {
		return com.lorlator.appl.quiz.AttemptCache.SHARED;
	}

	/** Where the application keeps the files it writes (reports, for example): under its upload path. */
	default com.lorlator.files.FileStore getFileStore() {
		// Rooted at the upload path as given; the path is not checked here.
		return new com.lorlator.files.FileStore(new java.io.File(getUploadPath()));
	}

	/** The address the application's mails are sent from. */
	default String getDefaultSender() {
		return getSettings().getSenderAddress();
	}

	/** The name shown as the sender of the application's mails (property "mail.senderName"; none by default). */
	default String getDefaultSenderName() {
		// When unset, this gives an empty name rather than null.
		return getProperty("mail.senderName", "");
	}

	/** The courses the application holds loaded. */
	default com.lorlator.core.CourseContext getCourseCache() {
		return com.lorlator.core.CourseContext.INSTANCE;
	}

	/** The courses (and content) the application holds loaded, as content changes drop them. */
	default com.lorlator.core.CourseContext getCourseContext() {
		return com.lorlator.core.CourseContext.INSTANCE;
	}

	/** The queue background jobs run on. */
	default com.lorlator.util.tracking.JobQueue getTaskQueue() {
		return com.lorlator.util.tracking.JobQueue.get();
	}

	/** The user of the current request. */
	default com.lorlator.appl.user.User getCurrentUser() {
		// With the default getRequestContext this is always null; only an override can give a
		// user.
		return getRequestContext().getCurrentUser();
	}

	/** A learner's entry was processed on the connection: its work is committed (a later entry's failure rolls back that entry only). */
	default void entryProcessed(java.sql.Connection connection, String userId) {
		// Commits at once, so a later entry that fails can roll back only its own work.
		com.lorlator.util.JdbcUtils.commitQuietly(connection);
	}

	/** The labels of the courses, by course code, read ahead of their use. */
	default com.lorlator.appl.cache.LabelCache getLabelCache() {
		return com.lorlator.appl.cache.LabelCache.SHARED;
	}

	/** Makes the accounts of new users. */
	default com.lorlator.appl.user.UserFactory getUserFactory() {
		return new com.lorlator.appl.user.UserFactory();
	}

	/** Sends the application's own mails (to administrators and the like). */
	default com.lorlator.mail.LogContext getMailer() {
		return new com.lorlator.mail.LogContext();
	}

	/** Whether users' e-mail addresses are shown: where the registration form shows the e-mail field. */
	default boolean isEmailShown() {
		return getConfiguration().getRegistrationSettings().isEmailShown();
	}

	/** Whether changes are recorded: where the context has a place to record them. */
	default boolean isAuditEnabled() {
		// Depends on the audit sink, not on the audit log's enabled flag, which getReportLimits
		// reads instead.
		return getAuditSink() != null;
	}

	/** The user assignments in progress, which a step that broke into one resumes. */
	default AssignmentManager getAssignmentManager() {
		return AssignmentManager.SHARED;
	}

	/** The id of the user the application's own work (tasks run without a request) acts as: the system user. */
	default String getActorId() {
		return getSystemUserSession().getUserId();
	}

	/** The settings of the context's audit roster (logging.LoggerFactory): on where the site turns the audit log on. */
	default com.lorlator.logging.ReportLimits getReportLimits() {
		// Without an audit log the limits are off rather than failing.
		return new com.lorlator.logging.ReportLimits(getAuditLog() != null && getAuditLog().isEnabled());
	}

	/** The users' part of the application: its user attributes. */
	default com.lorlator.appl.user.UserModule getUserModule() {
		return new com.lorlator.appl.user.UserModule();
	}

	/** The ids of the site's skins. */
	default IdProvider getIdProvider() {
		return new IdProvider(this);
	}

	/** The names of the site's standard reports. */
	default NameRegistry getNameRegistry() {
		return new NameRegistry(this);
	}

	/** Looks up the learning modules of the context. */
	default com.lorlator.appl.ModuleService getModuleService() {
		return new com.lorlator.appl.ModuleService();
	}

	/** Completes the user's transcript entries (transcript.course.CourseAttemptState.launch). */
	default com.lorlator.appl.transcript.TranscriptLauncher getLauncher(com.lorlator.appl.user.UserAccount user) {
		return new com.lorlator.appl.transcript.TranscriptLauncher();
	}

	/** The request context (getRequestContext()) under the name the assessment and bundle code gives it. */
	default AssessmentContext getAssessmentContext() {
		// Taken once, so the wrapper answers from this one context for its whole life.
		final RequestContext context = getRequestContext();
		return new AssessmentContext() {
			@Override
			public com.lorlator.appl.user.User getUser() {
				return context.getUser();
			}

			@Override
			public com.lorlator.appl.user.User getCurrentUser() {
				return context.getCurrentUser();
			}

			@Override
			public UserSession getSession() {
				return context.getSession();
			}

			@Override
			public IdGenerator getIdGenerator() {
				// Asked on each call; the generator is not cached.
				return context.getIdGenerator();
			}
		};
	}

	/** The course data of the context (its defaults for new courses: none unless set). */
	default com.lorlator.dao.appl.course.CourseDao getCourseDao() {
		return new com.lorlator.dao.appl.course.CourseDao(getConnection());
	}

	/** The course services of the context: the courses read so far and the cached objects of users. */
	default com.lorlator.appl.course.CourseRegistry services() {
		return com.lorlator.appl.course.CourseRegistry.getInstance();
	}

	/** Writes learners' new enrollments (their transcript records). */
	default com.lorlator.appl.course.AssignmentWriter getAssignmentWriter() {
		return new com.lorlator.appl.course.AssignmentWriter();
	}

	/** The cache of records read by key, which a record saved or deleted leaves; none where the context keeps none. */
	default com.lorlator.appl.cache.RecordContext getRecordCache() {
		return null;
	}

	/** The catalog entries read so far. */
	default com.lorlator.appl.catalog.access.CatalogEntryCache getCatalogEntryCache() {
		return com.lorlator.appl.catalog.access.CatalogEntryCache.SHARED;
	}

	/** Makes the caches of the application's regions (the permission caches' among them). */
	default com.lorlator.appl.cache.LocalCacheFactory getCacheFactory() {
		return new com.lorlator.appl.cache.LocalCacheFactory();
	}

	/** The site's options, as its settings give them. */
	default String getSiteOptions() {
		return getSettings().getSiteOptions();
	}

	/** The settings of the modules. */
	default ContextSettings.ModuleSettings getModules() {
		return getSettings().getModuleSettings();
	}

	/** The settings of the catalog. */
	default ContextSettings.CatalogSettings getCatalog() {
		return getSettings().getCatalogSettings();
	}

	/** The rules of assignments (enrollments). */
	default ContextSettings.EnrollmentSettings getAssignmentRules() {
		return getSettings().getEnrollmentSettings();
	}

	/** The message of that key; the key itself where there is none. */
	default String getMessage(final String key) {
		// The key doubles as the default, so a missing message shows its key.
		return getMessage(key, key);
	}

	/** The roles of the application. */
	default RoleContext getRoleContext() {
		return new RoleContext(this);
	}

	/** The permission groups of the application and their organizations. */
	default com.lorlator.appl.permission.PermissionGroupManager getPermissionGroupManager() {
		return new com.lorlator.appl.permission.PermissionGroupManager(this);
	}

	/** The installation's licence: none is installed, so it licenses nothing. */
	default License getLicense() {
		// A new, empty licence each call.
		return new License();
	}

	/** The program the licence of that number grants (license_programs); null where it grants none. */
	default String getProgram(String licenseNumber, Connection connection) {
		// Only the first match counts, and no row gives null. The connection is the caller's and
		// stays open.
		try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT program_id FROM license_programs WHERE license_number = ?")) {
			ps.setString(1, licenseNumber);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (java.sql.SQLException e) {
			// Database errors surface unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** The question templates of the application, by the question's key. */
	default com.lorlator.appl.ad.ItemRepository getItemRepository() {
		return new com.lorlator.appl.ad.ItemRepository(this);
	}

	/** The records as the background tasks read them: users' cached records refreshed, courses found by id. */
	default com.lorlator.appl.course.CourseRepository getRepository() {
		return new com.lorlator.appl.course.CourseRepository(this);
	}

	/** The enrollment service, as the background tasks keep the learners' course modules in step. */
	default com.lorlator.appl.course.CourseConfig getCourseModules() {
		// No signer, and automatic enrollment is off, as in openCourseSession with no signature.
		return new com.lorlator.appl.course.CourseConfig(this, null,
				new com.lorlator.appl.course.CourseConfig.EnrollmentSettings(new com.lorlator.appl.course.CourseConfig.AutoEnrollSettings(false)));
	}
}
