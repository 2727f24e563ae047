package com.lorlator.dao.appl.records;

import java.sql.Connection;

/**
 * Reads the submissions of assessments over the connection it is made with.
 */
public class SubmissionContext {

    /**
     * The field is package-visible so classes in this package can read over the same connection.
     */
    final Connection connection;

    public SubmissionContext(Connection connection) {
        this.connection = connection;
    }
}
