/*
 * Wraps another ContextManager and forwards nearly every call to it unchanged, while substituting
 * its own DataAccess: a CachingDelegate built once from the delegate's data access and this
 * wrapper. The objects the wrapper builds itself receive this wrapper or its DataAccess instead of
 * the delegate's, so work done through them stays bound to the wrapper. These are record loaders,
 * user finders, organization repositories, catalog handles, API connections, permitted-object
 * pools and the user lookup. getEffectiveContext and the context-taking getActionPageFactory also
 * hand out this wrapper. The wrapper's only mutable field is the lazily created user lookup, and
 * setters write straight through to the delegate.
 */
package com.lorlator.core;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.lorlator.adapters.enroll.EnrollmentAdapter;
import com.lorlator.adapters.enroll.PaymentPlanAdapter;
import com.lorlator.adapters.ipaas.IPaaSOauthService;
import com.lorlator.adapters.registry.AdapterRegistry;
import com.lorlator.adapters.virtualclassroom.connect.VirtualClassroomProvider;
import com.lorlator.adapters.virtualclassroom.external.client.VirtualClassroomClient;
import com.lorlator.aicc.pens.PensRequest;
import com.lorlator.aicc.runtime.data.attempt.AttemptSummary;
import com.lorlator.aicc.runtime.data.model.AiccDataModel;
import com.lorlator.aicc.runtime.session.AiccSessionManager;
import com.lorlator.api.ApiConnection;
import com.lorlator.api.ApiManager;
import com.lorlator.api.ApiRegistry;
import com.lorlator.api.StatisticsBuffer;
import com.lorlator.appl.ApplicationCache;
import com.lorlator.appl.RecordLoader;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.access.Catalog;
import com.lorlator.appl.analytics.reporting.AnalyticsExporter;
import com.lorlator.appl.analytics.reporting.AnalyticsService;
import com.lorlator.appl.calendar.CalendarService;
import com.lorlator.appl.catalog.access.CatalogHandle;
import com.lorlator.appl.certification.CertificationLog;
import com.lorlator.appl.settings.AccessContext;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.course.CourseOptions;
import com.lorlator.appl.course.CourseRegistry;
import com.lorlator.appl.course.completion.CourseQuery;
import com.lorlator.appl.cache.CachingDelegate;
import com.lorlator.appl.data.DataAccess;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.history.HistoryService;
import com.lorlator.appl.journal.JournalService;
import com.lorlator.appl.confluence.admin.ConnectionInfo;
import com.lorlator.appl.mvcsupport.EkpControllerWrapper;
import com.lorlator.appl.offering.CatalogEntry;
import com.lorlator.appl.organization.DefaultOrgExtendRepository;
import com.lorlator.appl.organization.OrgExtendRepository;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.config.QueryMode;
import com.lorlator.appl.records.RecordExporter;
import com.lorlator.appl.records.RecordService;
import com.lorlator.appl.reminder.ReminderService;
import com.lorlator.appl.filter2.ScheduledSignatureTask;
import com.lorlator.appl.tincan.JobRecord;
import com.lorlator.appl.transcript.TranscriptBuilder3;
import com.lorlator.appl.transcript.TranscriptService;
import com.lorlator.appl.transcript.UserTranscript;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserDirectory;
import com.lorlator.appl.user.UserFinder;
import com.lorlator.appl.user.UserHelper;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.model.UserRecordProvider;
import com.lorlator.appl.workflow.WorkflowService;
import com.lorlator.appl.workspace.WorkItem;
import com.lorlator.audit.trail.AuditTrail;
import com.lorlator.auth.handler.AuthHandler;
import com.lorlator.auth.login.LoginAdapter;
import com.lorlator.booking.BookingSource;
import com.lorlator.cache.CacheStore;
import com.lorlator.core.leader.LeaderLatchManager;
import com.lorlator.core.index.IndexManager;
import com.lorlator.core.index.transcript.TranscriptWriteQueue;
import com.lorlator.core.support.dialect.QuartzTaskScheduler;
import com.lorlator.custom.extension.CustomizationLoader;
import com.lorlator.custom.extension.CustomizationRegistry;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.db.ConnectionPool;
import com.lorlator.db.CourseSession;
import com.lorlator.db.DataSourceHandle;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.RecordLookup;
import com.lorlator.external.skillsoft.olsa.OlsaClient;
import com.lorlator.external.training.history.TrainingHistoryClient;
import com.lorlator.external.training.TrainingHistoryFetcher;
import com.lorlator.features.base.FeatureRegistry;
import com.lorlator.hooks.StartupHook;
import com.lorlator.ims.packaging.ImsPackageImporter;
import com.lorlator.jobs.JobEngine;
import com.lorlator.mekp.common.configuration.MekpLicenseProperties;
import com.lorlator.mekp.common.configuration.MekpSyncProperty;
import com.lorlator.newreports.ReportFactory;
import com.lorlator.payment.PaymentGateway;
import com.lorlator.persistence.PersistenceManager;
import com.lorlator.plugin.bridge.api.PluginManager;
import com.lorlator.quiz.rules.QuizRuleEngine;
import com.lorlator.remote.RemoteChannel;
import com.lorlator.remote.RemoteClient;
import com.lorlator.remote.RemoteProxy;
import com.lorlator.remote.RemoteSession;
import com.lorlator.schedule.TaskScheduler;
import com.lorlator.screen.Layout;
import com.lorlator.screen.ScreenManager;
import com.lorlator.mail.LogContext;
import com.lorlator.mail.PasswordAuthenticator;
import com.lorlator.security.SecurityMonitor;
import com.lorlator.security.SecurityPolicy;
import com.lorlator.security.SecurityService;
import com.lorlator.servlet.HttpAuthenticator;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.layout.values.display.OrgDisplayMode;
import com.lorlator.settings.layout.values.naming.OrgNameStyle;
import com.lorlator.text.TextEscaper;
import com.lorlator.text.TextFormatter;
import com.lorlator.tracking.TrackingService;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.LicenseChecker;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Pair;
import com.lorlator.util.cache.CacheEntry;
import com.lorlator.util.cache.CacheKey;
import com.lorlator.util.cache.CacheStats;
import com.lorlator.util.cache.factory.ContextStack;
import com.lorlator.util.cache.factory.PersistentTask;
import com.lorlator.util.cache.factory.TaskManager;
import com.lorlator.util.cache.factory.TaskManager2;
import com.lorlator.util.cache.key.JobScheduler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.security.KeyPair;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.web.context.WebApplicationContext;
import org.thymeleaf.TemplateEngine;

import redis.clients.jedis.JedisPool;

/**
 * Delegates to a wrapped context, but binds data access, user lookup and the
 * services derived from them to this wrapper.
 */
public class AppContextWrapper implements ContextManager {

	/**
	 * Receives every call this class does not handle itself; it is set once in the constructor and
	 * never replaced, so all forwarded state lives in this one object.
	 */
	private final ContextManager delegate;

	/**
	 * Handed out by getDataAccess in place of the delegate's own. It is built from whatever the
	 * delegate returned at construction time, so if the delegate later returns a different
	 * DataAccess, this field still wraps the first one.
	 */
	private final DataAccess sessionBinding;

	/**
	 * The only way to create a wrapper, since the constructor is private. A null delegate fails at
	 * once with a NullPointerException when the constructor asks it for its data access.
	 */
	public static AppContextWrapper wrap(ContextManager delegate) {
		return new AppContextWrapper(delegate);
	}

	private AppContextWrapper(ContextManager delegate) {
		this.delegate = delegate;
		// CachingDelegate receives this wrapper before this assignment completes, so while it is
		// being constructed, this wrapper's getDataAccess still returns null; the delegate field
		// is already set, so forwarding methods work by then.
		this.sessionBinding = new CachingDelegate(delegate.getDataAccess(), this);
	}


	/**
	 * From here, most methods forward to the delegate, passing arguments and returning results and
	 * exceptions as they are. The ones that differ are getDataAccess, getOrgExtendRepository,
	 * createRecordLoader, getApplicationCache, createUserFinder, the context-taking
	 * getActionPageFactory, getEffectiveContext, createApiConnection, getCatalogHandle,
	 * createPermittedObjectPool and getUserLookup.
	 */
	@Override
	public CoreRuntime getCoreRuntime() {
		return delegate.getCoreRuntime();
	}

	@Override
	public CertificationLog getCertificationLog() {
		return delegate.getCertificationLog();
	}

	@Override
	public ApiManager getApiManager() {
		return delegate.getApiManager();
	}

	@Override
	public ContextStack getContextStack() {
		return delegate.getContextStack();
	}

	/**
	 * Every method in this class that builds an object from data access goes through this getter,
	 * so replacing sessionBinding changes all of them at once, including the lookups made by
	 * CatalogLookupAdapter.
	 */
	@Override
	public DataAccess getDataAccess() {
		return sessionBinding;
	}

	@Override
	public PersistenceManager getPersistenceManager() {
		return delegate.getPersistenceManager();
	}

	@Override
	public ServiceRegistry getServiceRegistry() {
		return delegate.getServiceRegistry();
	}

	@Override
	public RoleManager getRoleManager() {
		return delegate.getRoleManager();
	}

	@Override
	public SystemSettings getSystemSettings() {
		return delegate.getSystemSettings();
	}

	@Override
	public PermissionManager getPermissionManager() {
		return delegate.getPermissionManager();
	}

	@Override
	public ScreenManager getScreenManager() {
		return delegate.getScreenManager();
	}

	/**
	 * Also supplies the settings that createApiConnection passes into each new ApiConnection.
	 */
	@Override
	public ContextSettings getConfigContext() {
		return delegate.getConfigContext();
	}

	@Override
	public ApiRegistry getApiRegistry() {
		return delegate.getApiRegistry();
	}

	/**
	 * Read by getOrgExtendRepository up to three times per call, so the null check there only
	 * covers the later reads if the delegate returns the same layout each time.
	 */
	@Override
	public ContextSettings getLayoutConfig() {
		return delegate.getLayoutConfig();
	}

	@Override
	public QueryMode getQueryMode() {
		return delegate.getQueryMode();
	}

	@Override
	public ConnectionPool getConnectionPool() {
		return delegate.getConnectionPool();
	}

	/**
	 * The boolean overload is the one createApiConnection uses to pick a pool from its mobile
	 * flag; the int and Connection overloads below forward the same way.
	 */
	@Override
	public ConnectionPool getConnectionPool(boolean flag) {
		return delegate.getConnectionPool(flag);
	}

	@Override
	public ConnectionPool getConnectionPool(Connection connection) {
		return delegate.getConnectionPool(connection);
	}

	@Override
	public ConnectionPool getAlternateConnectionPool() {
		return delegate.getAlternateConnectionPool();
	}

	@Override
	public ConnectionPool getAuxiliaryConnectionPool() {
		return delegate.getAuxiliaryConnectionPool();
	}

	@Override
	public DataSourceHandle getDataSourceHandle() {
		return delegate.getDataSourceHandle();
	}

	@Override
	public DataSourceHandle getAlternateDataSourceHandle() {
		return delegate.getAlternateDataSourceHandle();
	}

	@Override
	public DataSourceHandle getDataSourceHandle(Connection connection) {
		return delegate.getDataSourceHandle(connection);
	}

	@Override
	public DataSourceHandle getAuxiliaryDataSourceHandle() {
		return delegate.getAuxiliaryDataSourceHandle();
	}

	@Override
	public ConnectionPool getBackupConnectionPool() {
		return delegate.getBackupConnectionPool();
	}

	@Override
	public RecordService getRecordService() {
		return delegate.getRecordService();
	}

	@Override
	public IndexManager getIndexManager() {
		return delegate.getIndexManager();
	}

	@Override
	public JournalService getJournalService() {
		return delegate.getJournalService();
	}

	@Override
	public ScheduledSignatureTask getScheduledSignatureTask() {
		return delegate.getScheduledSignatureTask();
	}

	@Override
	public HistoryService getHistoryService() {
		return delegate.getHistoryService();
	}

	@Override
	public SecurityService getSecurityService() {
		return delegate.getSecurityService();
	}

	@Override
	public TranscriptWriteQueue getTranscriptWriteQueue() {
		return delegate.getTranscriptWriteQueue();
	}

	@Override
	public CacheStore getCacheStore() {
		return delegate.getCacheStore();
	}

	@Override
	public WorkflowService getWorkflowService() {
		return delegate.getWorkflowService();
	}

	@Override
	public TranscriptService getTranscriptService() {
		return delegate.getTranscriptService();
	}

	@Override
	public AnalyticsService getAnalyticsService() {
		return delegate.getAnalyticsService();
	}

	@Override
	public CustomizationRegistry getCustomizationRegistry() {
		return delegate.getCustomizationRegistry();
	}

	@Override
	public CustomizationLoader getCustomizationLoader() {
		return delegate.getCustomizationLoader();
	}

	@Override
	public PasswordAuthenticator getPasswordAuthenticator() {
		return delegate.getPasswordAuthenticator();
	}

	@Override
	public Catalog getCatalog() {
		return delegate.getCatalog();
	}

	@Override
	public JobEngine getJobEngine() {
		return delegate.getJobEngine();
	}

	@Override
	public String getInstanceName() {
		return delegate.getInstanceName();
	}

	@Override
	public void initialize() {
		// Starts the delegate only; the wrapper's sessionBinding already exists from construction
		// and is not rebuilt by this call.
		delegate.initialize();
	}

	@Override
	public void shutdown() {
		// Stops the delegate only; the wrapper's own fields, sessionBinding and any cached
		// userLookup, are left as they are.
		delegate.shutdown();
	}

	@Override
	public File getHomeDirectory() {
		return delegate.getHomeDirectory();
	}

	@Override
	public void releaseConnection(Connection connection) {
		// Connections from any of the forwarded pools are returned through the delegate; the
		// wrapper tracks no connections of its own.
		delegate.releaseConnection(connection);
	}

	@Override
	public URL getBaseUrl() {
		return delegate.getBaseUrl();
	}

	@Override
	public AccessContext getAccessContext() {
		return delegate.getAccessContext();
	}

	@Override
	public UserSession getUserSession() {
		return delegate.getUserSession();
	}

	@Override
	public ConnectionPool getConnectionPool(int i) {
		return delegate.getConnectionPool(i);
	}

	@Override
	public String getServerName() {
		return delegate.getServerName();
	}

	@Override
	public String resolvePath(String s) {
		return delegate.resolvePath(s);
	}

	@Override
	public String getContextPath() {
		return delegate.getContextPath();
	}

	@Override
	public String getApplicationName() {
		return delegate.getApplicationName();
	}

	@Override
	public DatabaseType getDatabaseType() {
		return delegate.getDatabaseType();
	}

	@Override
	public void handleRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws ServletException, IOException {
		// Requests are served by the delegate, which receives no reference to this wrapper from
		// this call, so request handling here does not pass through getDataAccess.
		delegate.handleRequest(httpServletRequest, httpServletResponse);
	}

	@Override
	public Collection<String> getEnabledModules() {
		return delegate.getEnabledModules();
	}

	@Override
	public Collection<String> getEnabledFeatures() {
		return delegate.getEnabledFeatures();
	}

	@Override
	public void completeTransaction(TransactionContext transactionContext, boolean flag, boolean flag2) {
		delegate.completeTransaction(transactionContext, flag, flag2);
	}

	@Override
	public long getRequestTimestamp(HttpServletRequest httpServletRequest) {
		return delegate.getRequestTimestamp(httpServletRequest);
	}

	@Override
	public ServletContext getServletContext() {
		return delegate.getServletContext();
	}

	@Override
	public boolean isClustered() {
		return delegate.isClustered();
	}

	@Override
	public boolean isStarted() {
		return delegate.isStarted();
	}

	@Override
	public boolean isDebugEnabled() {
		return delegate.isDebugEnabled();
	}

	@Override
	public String getProperty(String s) {
		return delegate.getProperty(s);
	}

	@Override
	public String getProperty(String s, String s2) {
		return delegate.getProperty(s, s2);
	}

	@Override
	public String getMessage(String s, String s2) {
		return delegate.getMessage(s, s2);
	}

	@Override
	public PluginManager getPluginManager() {
		return delegate.getPluginManager();
	}

	@Override
	public ReportFactory getReportFactory() {
		return delegate.getReportFactory();
	}

	@Override
	public CacheService getCacheService() {
		return delegate.getCacheService();
	}


	@Override
	public void reload() {
		// Reloads the delegate only; sessionBinding and userLookup keep the same objects
		// afterwards.
		delegate.reload();
	}

	@Override
	public ClusterInfo getClusterInfo() {
		return delegate.getClusterInfo();
	}


	@Override
	public String getDisplayName(Optional<User> userOptional, Connection connection) {
		// Unlike the lookups built in this class, display names are resolved inside the delegate,
		// which is not handed this wrapper by this call.
		return delegate.getDisplayName(userOptional, connection);
	}

	@Override
	public String getVersion() {
		return delegate.getVersion();
	}

	@Override
	public FeatureRegistry getFeatureRegistry() {
		return delegate.getFeatureRegistry();
	}

	@Override
	public LicenseChecker getLicenseChecker() {
		return delegate.getLicenseChecker();
	}

	@Override
	public boolean isLicenseValid() {
		return delegate.isLicenseValid();
	}

	@Override
	public void reset() {
		// As with reload, only the delegate is reset, and the wrapper's fields are untouched.
		delegate.reset();
	}

	@Override
	public Layout getLayout() {
		return delegate.getLayout();
	}

	@Override
	public Info getInfo() {
		return delegate.getInfo();
	}

	@Override
	public LoginAdapter getLoginAdapter() {
		return delegate.getLoginAdapter();
	}

	@Override
	public boolean isMaintenanceMode() {
		return delegate.isMaintenanceMode();
	}

	@Override
	public boolean isReadOnly() {
		return delegate.isReadOnly();
	}

	@Override
	public AiccSessionManager getAiccSessionManager() {
		return delegate.getAiccSessionManager();
	}

	@Override
	public NameFormat getNameFormat() {
		return delegate.getNameFormat();
	}

	@Override
	public NameFormat getShortNameFormat() {
		return delegate.getShortNameFormat();
	}

	@Override
	public NameFormat getFullNameFormat() {
		return delegate.getFullNameFormat();
	}

	@Override
	public NameFormat getNameFormat(boolean b, boolean b2) {
		return delegate.getNameFormat(b, b2);
	}

	@Override
	public CourseSession getCourseSession() {
		return delegate.getCourseSession();
	}

	@Override
	public String getDefaultLanguage() {
		return delegate.getDefaultLanguage();
	}

	@Override
	public BookingSource getBookingSource() {
		return delegate.getBookingSource();
	}

	@Override
	public UserTranscript getUserTranscript(User user3) {
		return delegate.getUserTranscript(user3);
	}

	@Override
	public AiccDataModel getAiccDataModel() {
		return delegate.getAiccDataModel();
	}

	@Override
	public LogContext getLogContext() {
		return delegate.getLogContext();
	}

	@Override
	public LogContext getLogContext(AccessChecker accessChecker) {
		return delegate.getLogContext(accessChecker);
	}

	@Override
	public QueueService getQueueService() {
		return delegate.getQueueService();
	}

	@Override
	public TimeZone getTimeZone() {
		return delegate.getTimeZone();
	}

	@Override
	public TextFormatter getTextFormatter() {
		return delegate.getTextFormatter();
	}

	@Override
	public UserHelper getUserHelper() {
		return delegate.getUserHelper();
	}

	@Override
	public CalendarFactory getCalendarFactory() {
		return delegate.getCalendarFactory();
	}

	@Override
	public CalendarFactory getUserCalendarFactory() {
		return delegate.getUserCalendarFactory();
	}

	@Override
	public RemoteClient createRemoteClient(String s, String s2) {
		// Each remote factory overload forwards its strings and flag in the same order it received
		// them; the wrapper adds no defaults or checks.
		return delegate.createRemoteClient(s, s2);
	}

	@Override
	public RemoteClient createRemoteClient(String s, String s2, boolean b) {
		return delegate.createRemoteClient(s, s2, b);
	}

	@Override
	public RemoteSession createRemoteSession(String s, String s2, boolean b) {
		return delegate.createRemoteSession(s, s2, b);
	}

	@Override
	public RemoteProxy createRemoteProxy(String s, String s2, String s3, String s4) {
		return delegate.createRemoteProxy(s, s2, s3, s4);
	}

	@Override
	public RemoteChannel createRemoteChannel(String s, String s2) {
		return delegate.createRemoteChannel(s, s2);
	}

	@Override
	public Predicate<CatalogEntry> getCatalogEntryFilter() {
		return delegate.getCatalogEntryFilter();
	}

	@Override
	public Course3 getCourse() {
		// All three getCourse overloads forward their arguments unchanged, and none passes this
		// wrapper along.
		return delegate.getCourse();
	}

	@Override
	public Course3 getCourse(ESignature2 eSignature2) {
		return delegate.getCourse(eSignature2);
	}

	@Override
	public Course3 getCourse(ESignature2 eSignature2, AccessChecker accessChecker) {
		return delegate.getCourse(eSignature2, accessChecker);
	}

	@Override
	public CourseRegistry getCourseRegistry() {
		return delegate.getCourseRegistry();
	}

	@Override
	public List<ConnectionPool> getConnectionPools() {
		return delegate.getConnectionPools();
	}

	/**
	 * Builds a new repository on every call over this wrapper's DataAccess, taking display mode
	 * and name style from the layout configuration.
	 */
	@Override
	public OrgExtendRepository getOrgExtendRepository() {
		// Without a layout configuration the default display settings are used
		if (getLayoutConfig() == null) {
			return new DefaultOrgExtendRepository(getDataAccess(), OrgDisplayMode.DEFAULT, OrgNameStyle.DEFAULT);
		}
		// Display mode comes before name style in the constructor, matching the branch above. Both
		// values are fetched again on each call, so a change in layout settings shows up in the
		// next repository returned.
		return new DefaultOrgExtendRepository(getDataAccess(), getLayoutConfig().getOrgDisplaySettings().getDisplayMode(),
				getLayoutConfig().getOrgNameSettings().getNameStyle());
	}

	@Override
	public List<StartupHook> getStartupHooks() {
		return delegate.getStartupHooks();
	}

	/**
	 * A new loader on each call, reading through the wrapper's DataAccess rather than the
	 * delegate's.
	 */
	@Override
	public RecordLoader createRecordLoader() {
		return new RecordLoader(getDataAccess());
	}

	/**
	 * Taken from sessionBinding rather than from delegate.getApplicationCache, so callers get the
	 * cache reached through the wrapper's data access.
	 */
	@Override
	public ApplicationCache getApplicationCache() {
		return getDataAccess().getApplicationCache();
	}

	@Override
	public CourseOptions getCourseOptions() {
		return delegate.getCourseOptions();
	}

	@Override
	public AdapterRegistry getAdapterRegistry() {
		return delegate.getAdapterRegistry();
	}

	@Override
	public String getServerId() {
		return delegate.getServerId();
	}

	@Override
	public RecordExporter getRecordExporter() {
		return delegate.getRecordExporter();
	}

	@Override
	public TaskScheduler getTaskScheduler() {
		return delegate.getTaskScheduler();
	}

	@Override
	public QuartzTaskScheduler getQuartzTaskScheduler() {
		return delegate.getQuartzTaskScheduler();
	}

	@Override
	public AttemptSummary getAttemptSummary(User user3) {
		return delegate.getAttemptSummary(user3);
	}

	@Override
	public Executor getExecutor() {
		return delegate.getExecutor();
	}

	@Override
	public UserDirectory getUserDirectory() {
		// Supplies the directory that createUserFinder pairs with the wrapper's DataAccess.
		return delegate.getUserDirectory();
	}

	@Override
	public AuthHandler getAuthHandler() {
		return delegate.getAuthHandler();
	}

	@Override
	public EnrollmentAdapter getEnrollmentAdapter() {
		return delegate.getEnrollmentAdapter();
	}

	@Override
	public PaymentPlanAdapter getPaymentPlanAdapter() {
		return delegate.getPaymentPlanAdapter();
	}


	/**
	 * Mixes sources: the directory comes from the delegate, while data access is the wrapper's. A
	 * new finder is built on each call, and UserLookupAdapter uses this for every non-blank
	 * lookup.
	 */
	@Override
	public UserFinder createUserFinder() {
		return new UserFinder(getUserDirectory(), getDataAccess());
	}

	@Override
	public UserRecordProvider getUserRecordProvider() {
		return delegate.getUserRecordProvider();
	}

	/**
	 * This overload and the next pass no context, so the delegate decides which context its
	 * factory uses; only the three-argument overload below substitutes this wrapper.
	 */
	@Override
	public ActionPageFactory getActionPageFactory(boolean flag) {
		return delegate.getActionPageFactory(flag);
	}

	@Override
	public ActionPageFactory getActionPageFactory() {
		return delegate.getActionPageFactory();
	}

	/**
	 * A null appContext is accepted, since it is never read.
	 */
	@Override
	public ActionPageFactory getActionPageFactory(ContextManager appContext, boolean b) {
		// Always hands this wrapper to the delegate, not the given context
		return delegate.getActionPageFactory(this, b);
	}

	/**
	 * Returns the wrapper rather than asking the delegate, so code that resolves the effective
	 * context still ends up on this object and its DataAccess.
	 */
	@Override
	public ContextManager getEffectiveContext() {
		return this;
	}

	@Override
	public SecurityPolicy getSecurityPolicy() {
		return delegate.getSecurityPolicy();
	}

	/**
	 * A fresh connection on each call, built from the config context's settings, the pool chosen
	 * by getConnectionPool(mobile) and this wrapper as its context, so any context calls it makes
	 * land on this wrapper.
	 */
	@Override
	public ApiConnection createApiConnection(boolean mobile) {
		return new ApiConnection(getConfigContext(), getConnectionPool(mobile), this);
	}

	/**
	 * Unlike createApiConnection, this returns the delegate's connection, which is not built here.
	 */
	@Override
	public ApiConnection getApiConnection() {
		return delegate.getApiConnection();
	}

	@Override
	public Map<String, CacheStats> getCacheStats() {
		return delegate.getCacheStats();
	}

	@Override
	public ConnectionPool getDefaultConnectionPool() {
		return delegate.getDefaultConnectionPool();
	}

	/**
	 * Setters such as this one write straight to the delegate, and the wrapper keeps no copy, so
	 * the matching getters read back whatever the delegate now holds.
	 */
	@Override
	public void setPoolSize(int i) {
		delegate.setPoolSize(i);
	}

	@Override
	public boolean isSslEnabled() {
		return delegate.isSslEnabled();
	}

	@Override
	public boolean isSecureCookie() {
		return delegate.isSecureCookie();
	}

	@Override
	public PensRequest createPensRequest(String s, Optional<CourseQuery> queryOptional) {
		return delegate.createPensRequest(s, queryOptional);
	}

	@Override
	public AuditTrail getAuditTrail() {
		return delegate.getAuditTrail();
	}

	@Override
	public long getStartTime() {
		return delegate.getStartTime();
	}

	@Override
	public void redirectToLogin(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {
		delegate.redirectToLogin(httpServletRequest, httpServletResponse);
	}

	@Override
	public String buildUrl(HttpServletRequest httpServletRequest, String s) {
		return delegate.buildUrl(httpServletRequest, s);
	}

	@Override
	public String buildAbsoluteUrl(HttpServletRequest httpServletRequest, String s) {
		return delegate.buildAbsoluteUrl(httpServletRequest, s);
	}

	@Deprecated
	@Override
	public File getLegacyDirectory() {
		return delegate.getLegacyDirectory();
	}

	@Override
	public CourseDao getCourseDao() {
		return delegate.getCourseDao();
	}

	@Override
	public OlsaClient getOlsaClient(boolean b) {
		return delegate.getOlsaClient(b);
	}

	@Override
	public PaymentGateway getPaymentGateway() {
		return delegate.getPaymentGateway();
	}

	@Override
	public QuizRuleEngine getQuizRuleEngine() {
		return delegate.getQuizRuleEngine();
	}

	@Override
	public VelocityEngine getVelocityEngine() {
		return delegate.getVelocityEngine();
	}

	/**
	 * Returns a new adapter on each call; its enrollment-policy lookups run through this wrapper's
	 * getDataAccess rather than any catalog handle of the delegate.
	 */
	@Override
	public CatalogHandle getCatalogHandle() {
		return new CatalogLookupAdapter(this);
	}

	@Override
	public UserSession getSystemUserSession() {
		return delegate.getSystemUserSession();
	}

	@Override
	public ImsPackageImporter getImsPackageImporter() {
		return delegate.getImsPackageImporter();
	}

	@Override
	public String getUploadPath() {
		return delegate.getUploadPath();
	}

	@Override
	public UserSession getUserSession(HttpSession httpSession) {
		// Resolving a session from an HTTP session or request is left entirely to the delegate.
		return delegate.getUserSession(httpSession);
	}

	@Override
	public UserSession getUserSession(HttpServletRequest httpServletRequest) {
		return delegate.getUserSession(httpServletRequest);
	}

	@Override
	public URI getBaseUri() {
		return delegate.getBaseUri();
	}

	@Override
	public File getTempDirectory() {
		return delegate.getTempDirectory();
	}

	@Override
	public MekpSyncProperty getMekpSyncProperty() {
		return delegate.getMekpSyncProperty();
	}

	@Override
	public void setMekpSyncProperty(MekpSyncProperty mekpSyncProperties) {
		delegate.setMekpSyncProperty(mekpSyncProperties);
	}

	@Override
	public void syncMekp() {
		delegate.syncMekp();
	}

	@Override
	public String getMekpServerUrl() {
		return delegate.getMekpServerUrl();
	}

	@Override
	public boolean isMekpEnabled() {
		return delegate.isMekpEnabled();
	}

	@Override
	public TaskManager getTaskManager() {
		return delegate.getTaskManager();
	}

	@Override
	public JobScheduler getJobScheduler() {
		return delegate.getJobScheduler();
	}

	@Override
	public int getMaxUploadSize() {
		return delegate.getMaxUploadSize();
	}

	@Override
	public User lookupUser(Connection connection, String s, String s2, String s3) {
		// This user lookup runs in the delegate, while finders from createUserFinder and the
		// adapter from getUserLookup read through the wrapper's DataAccess instead.
		return delegate.lookupUser(connection, s, s2, s3);
	}

	@Override
	public int getSessionTimeout() {
		return delegate.getSessionTimeout();
	}

	@Override
	public String getDefaultCharset() {
		return delegate.getDefaultCharset();
	}

	@Override
	public UserDirectory getExternalUserDirectory() {
		return delegate.getExternalUserDirectory();
	}

	@Override
	public MekpLicenseProperties getMekpLicenseProperties() {
		return delegate.getMekpLicenseProperties();
	}

	@Override
	public void setMekpLicenseProperties(MekpLicenseProperties mekpLicenseProperties) {
		delegate.setMekpLicenseProperties(mekpLicenseProperties);
	}

	@Override
	public ConnectionInfo getConnectionInfo(Connection connection, String s) {
		return delegate.getConnectionInfo(connection, s);
	}

	@Override
	public boolean isMobileEnabled() {
		return delegate.isMobileEnabled();
	}

	@Override
	public URI getRequestBaseUri(HttpServletRequest httpServletRequest) {
		return delegate.getRequestBaseUri(httpServletRequest);
	}

	@Override
	public TextEscaper getTextEscaper() {
		return delegate.getTextEscaper();
	}

	@Override
	public void processWorkItem(WorkItem workItem, Connection connection) {
		delegate.processWorkItem(workItem, connection);
	}

	@Override
	public MessageService getMessageService() {
		return delegate.getMessageService();
	}

	@Override
	public void flushMessages() {
		delegate.flushMessages();
	}

	@Override
	public TaskManager2<? super PersistentTask> getPersistentTaskManager() {
		return delegate.getPersistentTaskManager();
	}

	@Override
	public TaskManager2<? super JobRecord> getJobRecordManager() {
		return delegate.getJobRecordManager();
	}

	@Override
	public AccessChecker getAccessChecker() {
		return delegate.getAccessChecker();
	}

	@Override
	public VirtualClassroomProvider getVirtualClassroomProvider() {
		return delegate.getVirtualClassroomProvider();
	}

	@Override
	public PermittedObjectPool createPermittedObjectPool(String s, Connection connection) {
		// The pool is built from this wrapper, the connection and the string, in that order, which
		// differs from the parameter order of this method.
		return new PermittedObjectPool(this, connection, s);
	}

	@Override
	public ReminderService getReminderService() {
		return delegate.getReminderService();
	}

	/**
	 * Cached adapter for getUserLookup; it stays null until the first call and is then kept for
	 * the life of the wrapper.
	 */
	private RecordLookup<User> userLookup;

	@Override
	public RecordLookup<User> getUserLookup() {
		// The check takes no lock, so concurrent first calls may each build an adapter and the
		// last write wins the field; either one behaves the same, because an adapter holds only
		// this wrapper.
		if (userLookup == null) {
			userLookup = new UserLookupAdapter(this);
		}
		return userLookup;
	}

	@Override
	public AnalyticsExporter getAnalyticsExporter() {
		return delegate.getAnalyticsExporter();
	}

	@Override
	public float getLoadFactor() {
		return delegate.getLoadFactor();
	}

	@Override
	public void setLoadFactor(float v) {
		// Load factor writes, reads and the overload check all go to the delegate, so they stay
		// consistent with each other.
		delegate.setLoadFactor(v);
	}

	@Override
	public boolean isOverloaded() {
		return delegate.isOverloaded();
	}

	@Override
	public LoginAdapter getLoginAdapter(boolean b) {
		return delegate.getLoginAdapter(b);
	}

	@Override
	public long getUptime() {
		return delegate.getUptime();
	}

	@Override
	public Timestamp getServerTimestamp() {
		return delegate.getServerTimestamp();
	}

	@Override
	public boolean isShuttingDown() {
		return delegate.isShuttingDown();
	}

	@Override
	public TemplateEngine getTemplateEngine() {
		return delegate.getTemplateEngine();
	}

	@Override
	public TranscriptBuilder3 getTranscriptBuilder() {
		return delegate.getTranscriptBuilder();
	}

	@Override
	public TrainingHistoryFetcher getTrainingHistoryFetcher() {
		return delegate.getTrainingHistoryFetcher();
	}

	@Override
	public TrainingHistoryClient getTrainingHistoryClient() {
		return delegate.getTrainingHistoryClient();
	}

	@Override
	public KeyPair getKeyPair() {
		return delegate.getKeyPair();
	}

	@Override
	public boolean isSecureRequest(HttpServletRequest httpServletRequest) {
		return delegate.isSecureRequest(httpServletRequest);
	}

	@Override
	public ConnectionPool[] getConnectionPoolArray() {
		return delegate.getConnectionPoolArray();
	}

	@Override
	public CalendarService getCalendarService() {
		return delegate.getCalendarService();
	}

	@Override
	public FileItemFactory getFileItemFactory() {
		return delegate.getFileItemFactory();
	}

	@Override
	public HttpAuthenticator getHttpAuthenticator() {
		return delegate.getHttpAuthenticator();
	}

	@Override
	public HttpAuthenticator getHttpAuthenticator(boolean flag) {
		return delegate.getHttpAuthenticator(flag);
	}

	@Override
	public HttpAuthenticator getApiAuthenticator() {
		return delegate.getApiAuthenticator();
	}

	@Override
	public HttpAuthenticator getSsoAuthenticator() {
		return delegate.getSsoAuthenticator();
	}

	@Override
	public Timestamp parseTimestamp(String s) {
		return delegate.parseTimestamp(s);
	}

	@Override
	public boolean isApiRequest(HttpServletRequest httpServletRequest) {
		return delegate.isApiRequest(httpServletRequest);
	}

	@Override
	public LeaderLatchManager getLeaderLatchManager() {
		return delegate.getLeaderLatchManager();
	}

	@Override
	public boolean isLeader() {
		return delegate.isLeader();
	}

	@Override
	public String getNodeName() {
		return delegate.getNodeName();
	}

	@Override
	public ImmutableMap<CacheKey, CacheEntry<String>> getCacheEntries() {
		return delegate.getCacheEntries();
	}

	@Override
	public SecurityMonitor getSecurityMonitor() {
		return delegate.getSecurityMonitor();
	}

	@Override
	public StatisticsBuffer getRequestStatistics() {
		return delegate.getRequestStatistics();
	}

	@Override
	public StatisticsBuffer getSessionStatistics() {
		return delegate.getSessionStatistics();
	}

	@Override
	public StatisticsBuffer getApiStatistics() {
		return delegate.getApiStatistics();
	}

	@Override
	public StatisticsBuffer getTaskStatistics() {
		return delegate.getTaskStatistics();
	}

	@Override
	public boolean isStatisticsEnabled() {
		return delegate.isStatisticsEnabled();
	}

	@Override
	public CountDownLatch getStartupLatch() {
		// Callers waiting on startup wait on the delegate's latch; the wrapper counts nothing down
		// itself.
		return delegate.getStartupLatch();
	}

	@Override
	public JedisPool getJedisPool() {
		return delegate.getJedisPool();
	}

	@Override
	public TrackingService getTrackingService() {
		return delegate.getTrackingService();
	}

	@Override
	public ExtensionRegistry getExtensionRegistry() {
		return delegate.getExtensionRegistry();
	}

	@Override
	public SequencePolicy getSequencePolicy() {
		return delegate.getSequencePolicy();
	}

	@Override
	public VirtualClassroomClient getVirtualClassroomClient() {
		return delegate.getVirtualClassroomClient();
	}

	@Override
	public boolean isFeatureEnabled(String s) {
		return delegate.isFeatureEnabled(s);
	}

	@Override
	public boolean isModuleEnabled(String s) {
		return delegate.isModuleEnabled(s);
	}

	@Override
	public EkpControllerWrapper getController(String s) {
		return delegate.getController(s);
	}

	@Override
	public WebApplicationContext getWebApplicationContext() {
		return delegate.getWebApplicationContext();
	}

	@Override
	public IPaaSOauthService getIPaaSOauthService() {
		return delegate.getIPaaSOauthService();
	}

	@Override
	public Pair<Long, Long> getMemoryUsage() {
		return delegate.getMemoryUsage();
	}

	@Override
	public void clearCaches() {
		// Clears through the delegate only; sessionBinding and userLookup are not replaced by this
		// call.
		delegate.clearCaches();
	}

	@Override
	public boolean isExpired(Timestamp timestamp) {
		// Whether the timestamp has expired is decided by the delegate; the wrapper applies no
		// clock or rule of its own.
		return delegate.isExpired(timestamp);
	}
}
