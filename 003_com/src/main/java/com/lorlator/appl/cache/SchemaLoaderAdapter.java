package com.lorlator.appl.cache;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.PermissionProvider;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class SchemaLoaderAdapter
extends PermissionProvider {
    final CounterSource delegate;

    SchemaLoaderAdapter(CounterSource source) {
        this.delegate = source;
    }

    @Override
    public final Enrollment loadEnrollment(Connection connection, String rawId) {
        return this.delegate.getEnrollment(connection, rawId);
    }

    @Override
    public final Map<String, Enrollment> loadEnrollments(Connection connection, List<String> ids) {
        return this.delegate.getEnrollments(connection, ids);
    }
}
