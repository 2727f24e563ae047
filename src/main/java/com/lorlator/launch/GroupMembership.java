package com.lorlator.launch;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;

/**
 * A group a course mode links course revisions into (003's copy: the export handler factories of CompositeEnrollment.handlerSet).
 */
public interface GroupMembership
{
   /** Removes the course's revision of the key from the group. */
   void remove(Connection connection, String courseId, String revisionKey, SignatureContext signature);
}
