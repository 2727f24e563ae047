/*
 * Renders the knowledge-center transcript page, built from the transaction context, through the
 * fixed VIEW of TranscriptView.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.TranscriptPage;
import com.lorlator.appl.course.delivery.TranscriptView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCTranscriptBrowser implements Transaction
{
  @Override
  public final void execute(TransactionContext childContext)
  {
    TranscriptPage tp = new TranscriptPage(childContext, AppArea.KNOWLEDGE_CENTER);
    TranscriptView.VIEW.render(tp);
  }
}
