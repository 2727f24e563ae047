/*
 * Builds the current-sessions statistics page: execute installs a StatsView, and package-level
 * helpers supply its data. collectRows walks the session monitor's entries, resolves each to a
 * user and turns it into a numbered UserStatRow; collectColumns returns the eight column
 * definitions in display order; formatDate renders timestamps in the request's locale and
 * calendar. Every helper takes the TransactionContext, which supplies locale, database connection,
 * context manager and bundle, so nothing is kept between calls.
 */
package com.lorlator.tx.statistics;

import com.lorlator.appl.user.User;
import com.lorlator.core.SessionEntry;
import com.lorlator.core.SessionStats;
import com.lorlator.table.RowSource;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
* Displays a table of the current user sessions.
* 
*/

final public class UserStats2 implements Transaction {

  /**
   * The execute method.
   * 
   * @param context
   *          the <CODE>TransactionContext</CODE>.
   */
  @Override
  public final void execute(TransactionContext context) {
    // The bundle is read once here and handed to the view together with the context.
    MessageBundle bundle = context.getBundle();

    context.setView(new StatsView(this, context, bundle));
  }

  private final static String formatDateTime(TransactionContext context,
      Date date) {
    // A fresh DateFormat is built per call with short date and time styles for the request locale,
    // so no formatter state is shared between callers.
    DateFormat dtf = DateFormat.getDateTimeInstance(DateFormat.SHORT,
        DateFormat.SHORT, context.getLocale());
    // Using the context's calendar makes the formatted time follow that context's calendar
    // settings instead of the JVM default.
    dtf.setCalendar(context.calendarFactory().get());
    return dtf.format(date);
  }

  private final static Collection<UserStatRow> buildRows(
      TransactionContext context) {
    ViewContext[] views = AbstractAPIStatistic.getViewContexts();
    Collection<UserStatRow> rows = new ArrayList<UserStatRow>();

    // Row numbers start at 1 and advance only when a row is added, so skipped sessions leave no
    // gaps: three sessions with the middle user missing give rows 1 and 2.
    int i = 0;
    for (SessionEntry brs : context.getContextManager().getSessionMonitor()
        .getEntries()) {
      SessionStats stats = brs.stats;
      // Resolves the session's user id through the context manager and the request's database
      // connection; a null result means the session gets no row.
      User user = User.lookup(
          context.getContextManager(), context
              .getConnection(), stats.getUserId());
      if (user != null) {
        // The display name goes through the name formatter and the type id becomes a type name;
        // start and end are millisecond stamps wrapped in Dates, and the session id joins prefix
        // and suffix.
        rows.add(new UserStatRow(++i, user.getLoginId(),
            context.getContextManager().getNameFormatter()
                .formatName(user.getName()), context.getContextManager().getUserTypeManager()
                .getTypeName(user.getUserTypeId()), new Date(stats.getStartTime()),
            new Date(stats.getEndTime()), stats.getHitCount(),
            brs.idPrefix + "" + brs.idSuffix, null));

      }
      // without view contexts only the first session is listed
      if (views == null) {
        break;
      }
    }
    return rows;
  }

  private final static List<RowSource<UserStatRow>> buildColumns(
      TransactionContext context) {
    List<RowSource<UserStatRow>> columns = new ArrayList<RowSource<UserStatRow>>();

    // The order of these calls fixes the order of columns in the returned list.
    columns.add(createCountColumn(context));
    columns.add(createNumericColumn(context));
    columns.add(createTypeColumn(context));
    columns.add(createNameColumn(context));
    columns.add(createEndColumn(context));
    columns.add(createStartColumn(context));
    columns.add(createUserColumn(context));
    columns.add(createSessionColumn(context));
    return columns;
  }

  private final static RowSource<UserStatRow> createSessionColumn(
      TransactionContext context) {
    return new SessionColumn(context);
  }

  private final static RowSource<UserStatRow> createUserColumn(
      TransactionContext context) {
    return new UserColumn(context);
  }

  private final static RowSource<UserStatRow> createStartColumn(
      TransactionContext context) {
    return new StartColumn(context);
  }

  private final static RowSource<UserStatRow> createEndColumn(
      TransactionContext context) {
    return new EndColumn(context);
  }

  private final static RowSource<UserStatRow> createNameColumn(
      TransactionContext context) {
    return new NameColumn(context);
  }

  private final static RowSource<UserStatRow> createTypeColumn(
      TransactionContext context) {
    return new TypeColumn(context);
  }

  private final static RowSource<UserStatRow> createNumericColumn(
      TransactionContext context) {
    return new NumericColumn(context);
  }

  private final static RowSource<UserStatRow> createCountColumn(
      TransactionContext context) {
    return new CountColumn(context);
  }

  /**
   * Raw-typed package entry points wrap the private builders, so callers receive unchecked
   * Collection and List values.
   */
  static Collection collectRows(TransactionContext context) {
    return buildRows(context);
  }

  static List collectColumns(TransactionContext context) {
    return buildColumns(context);
  }

  static String formatDate(TransactionContext context, Date date) {
    return formatDateTime(context, date);
  }

  public static final String title = "".intern();
}
