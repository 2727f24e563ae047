/*
 * Builds an AccessChecker for the user, then fills WorkflowSettings with the batch code, the user
 * id, the recipients string (set through setFax) and the checker's department. It then calls
 * EmailSender.send with the context's sender address and name and with empty list and set
 * arguments. The checker must be built first because the department is read from it.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.notification.EmailSender;
import com.lorlator.appl.notification.WorkflowSettings;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collections;

public final class AppraisalMailer {

    public static void sendAppraisalMail(String batchCode, String userId, String recipients, ContextManager context, Connection connection) {
        AccessChecker checker = AccessChecker.forUser(context, connection, userId);

        WorkflowSettings settings = new WorkflowSettings(batchCode);
        settings.setUserId(userId);
        settings.setFax(recipients);
        settings.setDepartment(checker.getDepartment());

        EmailSender sender = new EmailSender(settings);

        sender.send(connection, context,
                Collections.emptyList(),
                context.getSenderAddress(), context.getSenderName(),
                checker,
                Collections.emptySet());
    }
}
