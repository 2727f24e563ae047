/*
 * Supplies the catalog courses for one user: each get() looks up the user's domain through the
 * context on the held connection, then passes context, connection, user and domain to
 * TranscriptViewBuilder.findCourses. TranscriptCache memoizes this supplier, so there it runs at
 * most once per cache.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.lorlator.appl.catalog.course.CatalogCourse;
import com.lorlator.appl.transcript.TranscriptViewBuilder;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;

final class CourseCollectionSupplier implements Supplier<Collection<CatalogCourse>> {
    final ContextManager   context;
    final Connection          connection;
    final User user;

    CourseCollectionSupplier(final ContextManager context, final Connection connection, final User user) {
        this.context = context;
        this.connection = connection;
        this.user = user;
    }

    @Override
    public Collection<CatalogCourse> get() {
        return TranscriptViewBuilder.findCourses(this.context, this.connection, this.user, this.context.getDomain(this.user.getDomainId(), 
                this.connection));
    }
}
