package com.lorlator.appl;

import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment.TranscriptItem;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * An item of the catalog (a course, a course catalog) whose sessions can be looked up.
 */
public interface CatalogItem {

	/** The session of the given id, read from the application's database; null where there is none. */
	default AssessmentItem findAssessmentItem(String sessionId) {
		// The connection comes from the current context. The finally block always hands it back,
		// even when the lookup throws.
		ContextManager context = ContextManager.current();
		Connection connection = context.getConnection();
		try {
			return new TranscriptItem(connection).find(sessionId);
		} catch (SQLException e) {
			// SQLException is rethrown unchecked.
			throw new RuntimeException(e);
		} finally {
			context.releaseConnection(connection);
		}
	}
}
