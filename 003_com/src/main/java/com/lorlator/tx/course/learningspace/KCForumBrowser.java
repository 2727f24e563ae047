/*
 * Renders the knowledge-center forum by building a forum page from the transaction context and
 * rendering it with the fixed VIEW_FORUM view.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.ForumPage;
import com.lorlator.appl.course.delivery.ForumView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCForumBrowser implements Transaction
{
  @Override
  public final void execute(TransactionContext childContext)
  {
    ForumPage fp = new ForumPage(childContext, AppArea.KNOWLEDGE_CENTER);
    ForumView.VIEW_FORUM.render(fp);
  }
}
