/*
 * Sets a TextTopView for the page, passing the system header flag and a status that records
 * whether a timestamp exists for the current assignment id. getUserDisplayName gives the package
 * the "first last" name format.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.timestamp.TimestampDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.status.TimestampStatus;

import java.sql.Timestamp;

public final class TextTop
    implements Transaction
{
  @Override
  public final void execute(TransactionContext transactionContext)
  {
    StringBuilder pageBuffer = transactionContext.getPageBuffer();
    boolean headerEnabled = transactionContext.getContextManager().getSettings().getSystemOptions().isHeaderEnabled();
    TimestampDao timestampDao = new TimestampDao(transactionContext.getConnection());
    String assignmentId = transactionContext.assignmentId().orNull();
    Timestamp timestamp = timestampDao.findTimestamp(assignmentId);
    // True when the lookup found no timestamp.
    boolean noTimestamp = timestamp == null;
    TimestampStatus status = new TimestampStatus(noTimestamp);
    TextTopView view = new TextTopView(this, headerEnabled, status, transactionContext, pageBuffer);
    transactionContext.setView(view);
  }

  private static final String formatUserName(User user)
  {
    return user.getFirstName() + " " + user.getLastName();
  }

  /**
   * Package-level access to formatUserName; for example, "Ada" and "Lee" give "Ada Lee".
   */
  static String getUserDisplayName(User user)
  {
    return formatUserName(user);
  }
}
