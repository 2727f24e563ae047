/*
 * Builds a transcript page for the Knowledge Center area and renders it with the shared transcript
 * view constant.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.TranscriptPage;
import com.lorlator.appl.course.learningspace.TranscriptView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provide a transaction that will browse to the transcript page.
 *
 */
public class KCTranscriptBrowser implements Transaction {

    @Override
    public final void execute(TransactionContext ctx) {
        TranscriptPage page = new TranscriptPage(ctx, AppArea.KNOWLEDGE_CENTER);
        // The view is a single static instance, and the page built above carries the request
        // context.
        TranscriptView.VIEW.display(page);
    }
}
