/*
 * Immutable holder that bundles a database connection, a course path builder, a course DAO,
 * context settings and three strings (name, label, title) for export code such as
 * ContextFactory.resolve.
 */
package com.lorlator.appl.course.export;

import com.lorlator.appl.course.completion.ContentPathBuilder;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseDao;

import java.sql.Connection;

/**
 * Export context.
 */
public final class ExportContext {

    public final Connection connection;
    public final ContentPathBuilder courseNode;
    public final String name;
    public final ContextManager settings;
    public final String label;
    public final CourseDao courseDao;
    public final String title;

    /**
     * Stores each argument as given; nothing is checked for null or copied.
     */
    public ExportContext (Connection connection, ContentPathBuilder courseNode, String name, ContextManager settings, String label, CourseDao courseDao, String title) {
        this.connection = connection;
        this.courseNode = courseNode;
        this.name = name;
        this.settings = settings;
        this.label = label;
        this.courseDao = courseDao;
        this.title = title;
    }
}
