package com.lorlator.appl;

import java.sql.Connection;

/**
 * Gives the assessment of a key.
 */
public interface AssessmentProvider {

	/**
	 * With DEFAULT_PERMISSIONS, null when the key has no assessment.
	 */
	Assessment getAssessment(Connection connection, String key);
}
