package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;
import com.lorlator.util.ParameterFactory;

/**
 * Makes a string parameter out of a string.
 */
final class StringParameterFactory implements ParameterFactory<String, SqlParameter> {

    @Override
    public SqlParameter apply(final String value) {
        // Every call makes a new parameter; nothing is cached here.
        return new StringParameter(value);
    }
}
