package com.lorlator.dao.appl.rowmap2;

import java.sql.Connection;

/**
 * Records grades on the connection it is made with; owner of the grading row mappers of this
 * package.
 */
public class GradeRecorder {

    private final Connection connection;

    public GradeRecorder(Connection connection) {
        this.connection = connection;
    }

    /**
     * Package-private, so only classes of this package reach the recorder's connection.
     */
    static Connection connection(GradeRecorder recorder) {
        return recorder.connection;
    }
}
