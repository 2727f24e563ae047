/*
 * Renders the knowledge-center file share area by building its page from the transaction context
 * and passing it to the fixed VIEW_FILE_SHARE view.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.FileShareAreaPage;
import com.lorlator.appl.course.delivery.FileShareView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCFileShareAreaBrowser implements Transaction
{
  @Override
  public final void execute(TransactionContext childContext)
  {
    FileShareAreaPage fp = new FileShareAreaPage(childContext, AppArea.KNOWLEDGE_CENTER);
    FileShareView.VIEW_FILE_SHARE.render(fp);
  }
}
