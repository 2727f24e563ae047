/*
 * Builds the JSON response content by delegating to a fresh ProgramModuleApprovalHelper scoped to
 * the knowledge-center area. An IOException thrown by the helper propagates out of buildContent to
 * the JsonTransaction caller.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.net.Content;
import com.lorlator.transaction.JsonTransaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.helper.ProgramModuleApprovalHelper;

import java.io.IOException;

/**
 * Handles a program module enrollment approval request.
 */
public class ProgramModuleEnrollmentApproval extends JsonTransaction
{
  @Override
  protected Content buildContent(TransactionContext tc) throws IOException
  {
    return new ProgramModuleApprovalHelper().build(tc, AppArea.KNOWLEDGE_CENTER);
  }
}
