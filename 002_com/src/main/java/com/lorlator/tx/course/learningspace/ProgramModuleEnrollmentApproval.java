/*
 * Answers the request with JSON content produced by a ContextResponder for the Knowledge Center
 * area. The superclass handles sending the response.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.net.JsonResponse;
import com.lorlator.transaction.JsonTransaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.helper.ContextResponder;

import java.io.IOException;

/**
 * Provides a transaction for program module enrollment approval.
 *
 */
public class ProgramModuleEnrollmentApproval extends JsonTransaction {

    @Override
    protected JsonResponse createContent(TransactionContext ctx) throws IOException {
        // A new responder is created on each call, and whatever it returns for this context and
        // area becomes the JSON content.
        return (new ContextResponder()).respond(ctx, AppArea.KNOWLEDGE_CENTER);
    }

}
