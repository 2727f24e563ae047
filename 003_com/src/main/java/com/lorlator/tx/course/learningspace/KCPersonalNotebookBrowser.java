/*
 * Renders the user's personal notebook in the knowledge-center area, building the notebook page
 * from the transaction context and rendering it with the fixed VIEW.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.PersonalNotebookPage;
import com.lorlator.appl.course.delivery.PersonalNotebookView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCPersonalNotebookBrowser implements Transaction
{
  @Override
  public final void execute(TransactionContext childContext)
  {
    PersonalNotebookPage pp = new PersonalNotebookPage(childContext, AppArea.KNOWLEDGE_CENTER);
    PersonalNotebookView.VIEW.render(pp);
  }
}
