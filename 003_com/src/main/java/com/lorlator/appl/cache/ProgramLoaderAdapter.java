/*
 * Implements PermissionProvider's enrollment loading by forwarding single and batch requests to a
 * CachingDelegate. The connection and ids are passed through unchanged, and the delegate's results
 * are returned as they are.
 */
package com.lorlator.appl.cache;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.PermissionProvider;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class ProgramLoaderAdapter
extends PermissionProvider {
    final CachingDelegate delegate;

    ProgramLoaderAdapter(CachingDelegate source) {
        this.delegate = source;
    }

    @Override
    public final Enrollment loadEnrollment(Connection connection, String rawId) {
        return this.delegate.getItem(connection, rawId);
    }

    @Override
    public final Map<String, Enrollment> loadEnrollments(Connection connection, List<String> rawIds) {
        return this.delegate.getItemsMap(connection, rawIds);
    }
}
