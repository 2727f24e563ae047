package com.lorlator.A.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Something that sets the parameters of a prepared statement.
 */
public interface RecordStatus {

    /**
     * Sets this object's values on the statement's placeholders, in order from 1.
     */
    void setParameters(PreparedStatement ps) throws SQLException;

    /**
     * Binds this object's values to the statement.
     */
    default void bind(final PreparedStatement ps) throws SQLException {
        // Binding is the same as setting the parameters unless an implementation overrides this
        // default.
        setParameters(ps);
    }
}
