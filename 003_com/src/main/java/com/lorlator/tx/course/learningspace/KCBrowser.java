/*
 * Renders a knowledge-center course page after two catalog searches for the page's catalog, one
 * scoped to the page's user id and one with a blank user argument; the page's own view then
 * renders the page.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.catalog.CatalogSearch;
import com.lorlator.appl.course.delivery.CoursePage;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCBrowser implements Transaction
{
  @Override
  public final void execute(TransactionContext childContext)
  {
    CoursePage ks = new CoursePage(childContext, AppArea.KNOWLEDGE_CENTER);

    CatalogSearch search = CatalogSearch.forCourse(ks.getCatalogId(), ks.getUserId());
    search.run();

    search = CatalogSearch.forCourse(ks.getCatalogId(), "");
    search.run();

    ks.getView().render(ks);
  }
}
