/*
 * Assigns a job seeker identifier, a reference code or both through Columns, then checks that the
 * request's reference matches a job profile. assign runs two steps in order: assignToColumns turns
 * UserException error codes into API exceptions, and verifyAssignment looks up the reference
 * through JobProfileDao. Both steps use the connection and ContextManager given to the
 * constructor.
 */
package com.lorlator.api.assignment;

import com.lorlator.api.InvalidIdentifierException;
import com.lorlator.api.InvalidReferenceException;
import com.lorlator.api.ReferenceMismatchException;
import com.lorlator.appl.user.Columns;
import com.lorlator.appl.user.UserException;
import com.lorlator.appl.user.UserAccessException;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.util.Validate;

import java.sql.Connection;

public class ReferenceAssigner {
    
    private ContextManager service;
    private Connection connection;
    
    public ReferenceAssigner(Connection connection, ContextManager service) {
        this.service = service;
        this.connection = connection;
    }

    public void assign(AssignmentRequest assignment) 
        throws AssessmentException, InvalidReferenceException, UserAccessException, ReferenceMismatchException, AssignmentException, InvalidIdentifierException {
        String jobSeekerId = assignment.getCode();
        String referenceId = assignment.getValue();
        // At least one of the two identifiers must be given
        if (Validate.isBlank(jobSeekerId) && Validate.isBlank(referenceId)) {
            throw new AssignmentException();
        }
        assignToColumns(jobSeekerId, referenceId);
        // Runs only if assignToColumns returned without throwing, and checks getReference() rather
        // than the value just passed to Columns.
        verifyAssignment(assignment, connection); 
    }

    private void assignToColumns(String jobSeekerId, String referenceId) throws InvalidIdentifierException, UserAccessException, ReferenceMismatchException, InvalidReferenceException {
        try {
            // Any UserException from this call is caught below and mapped by its error code.
            new Columns(service, connection, null).assign(jobSeekerId, referenceId, "");
        } catch (UserException userException) {
            switch (userException.getErrorCode()) {
            case GENERAL: 
                // GENERAL is mapped by which input was given: with referenceId "R1" it becomes
                // InvalidReferenceException, and with a blank referenceId (only jobSeekerId given)
                // it becomes InvalidIdentifierException.
                if (isNotBlank(referenceId)) {
                    throw new InvalidReferenceException();
                }
                
                throw new InvalidIdentifierException();
                
            case PID_ASSIGNMENT_REF_CODE_INTERNAL_ID_MISMATCH: 
                throw new ReferenceMismatchException();
                
            case MULTIPLE_ASSIGNMENT_FOUND:
                throw new UserAccessException();
                
            default:
                // Any other error code is passed on to the caller, so assign() does not
                // continue to verifyAssignment.
                assert userException.getErrorCode() != null;
                // Wrapping in an unchecked exception keeps the throws list of assignToColumns
                // unchanged.
                throw new IllegalStateException(userException);
            }
        }
    }
    private boolean isNotBlank(String value) {
        return !Validate.isBlank(value);
    }
    
    private void verifyAssignment(
            AssignmentRequest assignment, Connection connection) throws AssessmentException {
        String referenceId = assignment.getReference();
        // A null result from findFirst raises AssessmentException, but the column assignment has
        // already been made by then.
        if (!hasExistingReference(connection, referenceId)) {
            throw new AssessmentException();
        }
    }
    
    private boolean hasExistingReference(Connection connection, String code) {
        return JobProfileDao.findFirst(connection, code) != null;
    }
}
