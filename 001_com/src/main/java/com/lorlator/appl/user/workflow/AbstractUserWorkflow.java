package com.lorlator.appl.user.workflow;

import com.google.common.base.Optional;
import com.lorlator.appl.assignment.AssignmentDetails;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.errors.DeleteException;
import com.lorlator.lookup.ConnectionLock;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.List;

/**
 * Abstract implementation of a workflow.
 */
public abstract class AbstractUserWorkflow {

    static {
        if (getSharedValue() == null)
            setSharedValue("");
    }

    /**
     * Does nothing by default; subclasses may override.
     *
     * @param context
     *            application context
     * @param connection
     *            database connection
     * @param assignment
     *            assignment to work
     * @param assignmentId
     *            assignment id
     * @param temporal
     *            temporal version of the assignment
     * @param evaluator
     *            the access evaluator
     */
    protected void execute(ContextManager context, Connection connection,
            UserAssignment assignment, String assignmentId, String temporal,
            AccessEvaluator evaluator, boolean satisfied)
            throws DeleteException {
    }

    /**
     * Processes the given assignment.
     *
     * @param context
     *            application context
     * @param connection
     *            database connection
     * @param assignment
     *            user assignment to process
     * @param assignmentId
     *            assignment id
     * @param temporal
     *            temporal version of the assignment
     * @param details
     *            assignment details
     * @param lock
     *            connection lock
     * @param sigInfo
     *            signature information
     * @param evaluator
     *            the access evaluator
     * @param attributes
     *            name/value pairs for the processing
     */
    protected abstract void executeWithOptions(ContextManager context,
            Connection connection, UserAssignment assignment,
            String assignmentId, String temporal, AssignmentDetails details,
            ConnectionLock lock, SignatureInfo sigInfo, boolean sendNotification,
            boolean undoing, boolean allowSkip,
            boolean bypassDirectReportValidation,
            Optional<Boolean> allowSuspendChild,
            AccessEvaluator evaluator, List<Pair<String, String>> attributes);

    public static void setSharedValue(String sharedValue) {
        AbstractUserWorkflow.sharedValue = sharedValue;
    }

    public static String getSharedValue() {
        return sharedValue;
    }

    private static String sharedValue;

}
