package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;
import com.lorlator.util.ParameterFactory;

import java.util.List;

/**
 * Makes a string list parameter out of a list of strings.
 */
final class ListParameterFactory implements ParameterFactory<List<String>, SqlParameter> {

    @Override
    public SqlParameter apply(final List<String> values) {
        // Each call wraps the given list in a new parameter, and the list is not checked here.
        return new StringListParameter(values);
    }
}
