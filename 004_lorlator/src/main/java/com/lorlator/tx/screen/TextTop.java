package com.lorlator.tx.screen;

import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.timestamp.TimestampDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.status.TimestampStatus;

import java.sql.Timestamp;

/**
 * Builds the top frame view from the header flag and the assignment's timestamp state.
 */
public final class TextTop
    implements Transaction
{
  @Override
  public final void execute(TransactionContext transactionContext)
  {
    StringBuilder localStringBuilder = transactionContext.getPageBuffer();
    boolean bool1 = transactionContext.getContextManager().getSettings().getSystemOptions().isHeaderEnabled();
    TimestampDao localTimestampDao = new TimestampDao(transactionContext.getConnection());
    // Absent assignment becomes null before the timestamp lookup.
    String str1 = transactionContext.assignmentId().orNull();
    Timestamp localTimestamp = localTimestampDao.findTimestamp(str1);
    // True when no timestamp is stored for the assignment.
    boolean bool2 = localTimestamp == null;
    TimestampStatus localTimestampStatus = new TimestampStatus(bool2);
    TextTopView localTextTopView = new TextTopView(this, bool1, localTimestampStatus, transactionContext, localStringBuilder);
    transactionContext.setView(localTextTopView);
  }

  private static final String formatUserName(User paramUserAccount)
  {
    // Missing name parts are concatenated as the text "null".
    return paramUserAccount.getFirstName() + " " + paramUserAccount.getLastName();
  }

  static String getUserDisplayName(User paramUserAccount)
  {
    return formatUserName(paramUserAccount);
  }
}
