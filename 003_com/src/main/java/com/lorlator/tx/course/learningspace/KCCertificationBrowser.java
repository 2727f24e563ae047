/*
 * Renders a certification course for the knowledge-center area, always through the fixed VIEW page
 * type rather than a view the course picks itself.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.CertificationCourse;
import com.lorlator.appl.course.delivery.PageViewType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCCertificationBrowser implements Transaction
{
  @Override
  public final void execute(TransactionContext childContext)
  {
    CertificationCourse cp = new CertificationCourse(childContext, AppArea.KNOWLEDGE_CENTER);
    PageViewType.VIEW.render(cp);
  }
}
