/*
 * Adapts a TransactionContext to the ReportContext API, so that reports get the request,
 * connections, locale, formats and access rights through it. Most getters pass straight through to
 * the transaction or its ContextManager. The two user getters instead load a User on a connection
 * from the context manager's database executor. runReport finds a configurator by name and hands
 * this context to its runner, which reads everything it needs back through these getters. Callers
 * set the title and report type on the context; hasPermission combines the assignment-based
 * checker with the loaded user's role.
 */
package com.lorlator.newreports;

import com.lorlator.format.Formatter;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.organization.OrganizationCache;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.report.wizard.ReportType;
import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.TitleAndId;

import java.sql.Connection;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;

public final class ReportContextImpl extends ReportContext {

  /**
   * Backs every delegating getter; it is set once in the constructor.
   */
  private final TransactionContext transactionContext;
  private String title;
  private ReportType reportType;

  @Override
  public final HttpServletRequest getRequest() {
    return transactionContext.getRequest();
  }

  @Override
  public final Connection getReportConnection() {
    return transactionContext.getConnection();
  }

  /**
   * Reads the layout config's sessionSettings value on each call rather than caching it.
   */
  public boolean getSessionSetting() {
    return transactionContext.getContextManager().getLayoutConfig().sessionSettings.getValue();
  }

  @Override
  public final Connection getConnection() {
    return transactionContext.getConnection();
  }

  @Override
  public final ContextManager getContextManager() {
    return transactionContext.getContextManager();
  }

  @Override
  public final ResourceBundle getResourceBundle() {
    return transactionContext.getBundle();
  }

  @Override
  public final NameFormat getNameFormat() {
    return getContextManager().getNameFormat();
  }

  @Override
  public final CalendarFactory getCalendarFactory() {
    return transactionContext.calendarFactory();
  }

  /**
   * Builds a new AppCache on every call, so successive callers get separate instances.
   */
  public final AppCache getAppRegistry() {
    return new AppCache();
  }

  @Override
  public final Locale getLocale() {
    return transactionContext.getLocale();
  }

  public final OrganizationCache getOrganization() {
    return transactionContext.getContextManager().getOrganizationCache();
  }

  @Override
  public final User getCurrentUser() {
    try {
      // Loads the user on a connection supplied by the executor rather than the transaction's own
      // connection, and builds a new User on every call.
      return transactionContext.getContextManager().getDatabase().run(new CheckedConnectionTask<User>() {
        @Override
        public final User perform(final Connection connection) {
          return User.load(transactionContext.getContextManager(), connection, getUserName());
        }
      }, Optional.empty());
    }
    catch (ExecutionException ex) {
      // The executor reports task failures as ExecutionException; this rethrows the underlying
      // cause wrapped in an unchecked exception so the getter needs no throws clause.
      throw new RuntimeException(ex.getCause());
    }
  }

  @Override
  public final String getUserName() {
    return transactionContext.getUserSession().getUserName();
  }

  @Override
  public final AccessRights getAccessControl() {
    return transactionContext.getAccessControl();
  }

  @Override
  public final Formatter getTitleAndIdFormat() {
    // The lambda copies the item's label, value and id into a TitleAndId and fetches the
    // transaction's format at each call, not when the Formatter is created.
    return item -> transactionContext.getTitleAndIdFormat().format(new TitleAndId(item.label, item.value, item.id));
  }

  public ReportContextImpl(TransactionContext transactionContext, String reportRoot) {
    super(reportRoot);
    this.transactionContext = transactionContext;
  }

  public final ContextSettings getStatisticsCache() {
    return transactionContext.getContextManager().getLayoutConfig();
  }

  public String[][] runReport(String reportName) {
    ReportConfigurator configurator = getContextManager().getReportConfigurators().getConfigurator(reportName);
    try {
      // Yields null when no configurator is registered under reportName; otherwise the runner gets
      // this context and its rows are returned unchanged.
      return configurator == null ? null : configurator.getReportRunner().run(this);
    }
    catch (RuntimeException ex) {
      // Runtime exceptions leave unchanged, because propagate returns its argument as is.
      throw propagate(ex);
    }
  }

  public ReportParameters newReportParameters() {
    // Parameters are read from the current HTTP request.
    return new ReportParameters(getRequest());
  }

  @Override
  public TimeZone getTimeZone() {
    return transactionContext.getContextManager().getTimeZone();
  }

  public AccessChecker getPermissionSet() {
    // Requires the transaction to carry an assignment; an empty one makes get() throw
    // IllegalStateException instead of returning a checker.
    return AccessChecker.forUser(getContextManager(), getConnection(), transactionContext.assignment().get());
  }

  public boolean hasPermission(String permission) {
    // Each call builds a checker on the transaction's connection and loads the user through
    // getCurrentUser, which is a database round trip. It then looks up the role by the user's role
    // name, so it needs the same assignment that getPermissionSet requires.
    return getPermissionSet().isPermitted(permission, getContextManager().getRoleRegistry().getRole(getCurrentUser().getRoleName()));
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  /** The type of the report the wizard builds, which the context reports on. */
  public final void setReportType(ReportType reportType) {
    this.reportType = reportType;
  }

  @Override
  public final User getSessionUser() {
    try {
      // Works like getCurrentUser: it is keyed on the session user name and runs on an executor
      // connection, with the ExecutionException cause rethrown unchecked.
      return transactionContext.getContextManager().getDatabase().run(new CheckedConnectionTask<User>() {
        @Override
        public final User perform(final Connection connection) {
          // The lookup key is the session user name.
          return User.load(transactionContext.getContextManager(), connection, getUserName());
        }
      }, Optional.empty());
    }
    catch (ExecutionException ex) {
      throw new RuntimeException(ex.getCause());
    }
  }

  @Override
  public final String getTitle() {
    // Stays null until setTitle has been called.
    return title;
  }

  private static RuntimeException propagate(RuntimeException ex) {
    return ex;
  }
}
