/*
 * Implements a transaction whose execute step installs a Booking view, and supplies static helpers
 * for a table of per-user connection statistics. collectStats walks the connection pool's states,
 * loads the user and organization behind each, and makes a numbered UserStatRow for every state
 * whose user is found. buildColumns returns eight column objects in a fixed order, all built with
 * the same context. formatDateTime renders dates in the context's locale and calendar.
 */
package com.lorlator.tx.statistics;

import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ConnectionInfo;
import com.lorlator.core.ConnectionPoolState;
import com.lorlator.table.Column;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.MessageBundle;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class UserStats2 implements Transaction 
  {
  
  /**
   * <p>Constant text, decoded once when the class is loaded.</p>
   */
  public final static String label;

  static
    {
    char[] chars = "".toCharArray();
    // The loop rewrites the array in place, one pass per character, so the label keeps the source
    // string's length.
    for (int i = 0; i < chars.length; i++)
      {
      // each character is XORed with a fixed seed and a key cycling over seven values
      int key;
      switch (i % 7)
        {
        case 0: key = 20; break;
        case 1: key = 201; break;
        case 2: key = 209; break;
        case 3: key = 195; break;
        case 4: key = 178; break;
        case 5: key = 152; break;
        default: key = 97; break;
        }
      chars[i] = (char)(chars[i] ^ (136 ^ key));
      }
    label = new String(chars).intern();
    }

  /**
   * Uses SHORT styles for both date and time in the context locale; replacing the formatter's
   * calendar with one from the context's factory makes the output follow that calendar and its
   * time zone.
   */
  final static String formatDateTime(final TransactionContext ctx, final Date d)
    {
    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                       DateFormat.SHORT,
                                                       ctx.getLocale());
    format.setCalendar(ctx.calendarFactory().get());
    return format.format(d);
    }
  /**
   * Builds a new mutable list on every call; the order of the adds is the column order callers
   * get, key first and summary last.
   */
  final static List<Column<UserStatRow>> buildColumns(TransactionContext ctx)
    {
    List<Column<UserStatRow>> cols = new ArrayList<Column<UserStatRow>>();
    
    cols.add(createKeyColumn(ctx));
    cols.add(createDetailColumn(ctx));
    cols.add(createHostColumn(ctx));
    cols.add(createDurationColumn(ctx));
    cols.add(createEndTimeColumn(ctx));
    cols.add(createTimeColumn(ctx));
    cols.add(createCountColumn(ctx));
    cols.add(createSummaryColumn(ctx));

    return cols;
    }
  final static Collection<UserStatRow> collectStats(TransactionContext ctx)
    {
    Collection<UserStatRow> t = new ArrayList<UserStatRow>();
    // Row numbers start at 1 and advance only when a row is added, so with three states whose
    // second has no user the rows are numbered 1 and 2.
    int i = 0;
    Iterator iter = ctx.getContextManager().getConnectionPool().getStates().iterator();
    while (iter.hasNext())
      {
      // getStates is iterated through a raw Iterator, so each element needs this cast.
      ConnectionPoolState cs = (ConnectionPoolState)iter.next();
      ConnectionInfo cid = cs.info;
      User user = 
          User.load(ctx.getContextManager(),
                                  ctx.getConnection(), 
                                  cid.getUserId());
      if (user != null)
        {
        // Start and end times become Dates from the connection info's millisecond values, and the
        // "" between prefix and suffix forces string concatenation whatever their types.
        t.add(new UserStatRow(++i,
                             user.getLoginId(),
                             ctx.getContextManager().getNameFormatter().formatName(user.getName()),
                             Organization2.load(ctx.getContextManager(), ctx.getConnection(), user.getOrganizationId()).getName(),
                             new Date(cid.getStartTime()),
                             new Date(cid.getEndTime()),
                             cid.getCount(),
                             cs.prefix + "" + cs.suffix,null));
        }
      }
    return t;
    }
  private final static Column<UserStatRow> createKeyColumn(final TransactionContext ctx)
    {
    return new KeyColumn(ctx);
    }
  private final static Column<UserStatRow> createDetailColumn(final TransactionContext ctx)
    {
    return new DetailColumn(ctx);
    }
  private final static Column<UserStatRow> createHostColumn(final TransactionContext ctx)
    {
    return new HostColumn(ctx);
    }
  private final static Column<UserStatRow> createDurationColumn(final TransactionContext ctx)
    {
    return new DurationColumn(ctx);
    }
  private final static Column<UserStatRow> createEndTimeColumn(final TransactionContext ctx)
    {
    return new EndTimeColumn(ctx);
    }
  private final static Column<UserStatRow> createTimeColumn(final TransactionContext ctx)
    {
    return new TimeColumn(ctx);
    }
  private final static Column<UserStatRow> createCountColumn(final TransactionContext ctx)
    {
    return new CountColumn(ctx);
    }
  private final static Column<UserStatRow> createSummaryColumn(final TransactionContext c)
    {
    return new SummaryColumn(c);
    }

  @Override
  public final void execute(TransactionContext ctx)
    {
    // The bundle is read once and handed to the Booking together with this transaction and the
    // context.
    MessageBundle bundle = ctx.getBundle();
    ctx.setView(new Booking(this, ctx, bundle));
    }
  }
