/*
 * Bundles what is needed to process one statement: a database connection, the core service, the
 * statement, the acting user and a second user. At construction it loads the acting user's
 * permission pool and creates empty role collections. Code working with the context then reads and
 * fills those collections through the getters. It can also build a course-finish object whose
 * formatter follows the acting user's format settings.
 */
package com.lorlator.appl.tincan;

import com.google.common.collect.HashMultimap;
import com.lorlator.appl.course.CourseFinish;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.format.Formatter;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.format.FormatterBuilder;
import com.lorlator.view.course.keys.CourseKey;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class TincanStatementContext {
    private final Connection connection;
    private final ContextManager coreService;
    private final TincanStatement statement;
    private final UserProfile user;
    private final UserProfile otherUser;
    private final PermittedObjectPool permissions;
    /**
     * Role sets grouped by update key. This map and roleMultimap are the only mutable state, and
     * both are handed out directly to be filled by callers.
     */
    private Map<UpdateKey, HashMultimap<CourseKey,String>> keyedRoles;
    private HashMultimap<CourseKey,String> roleMultimap;

    public TincanStatementContext(Connection connection, ContextManager coreService, TincanStatement statement, UserProfile user, UserProfile otherUser) {
        this.connection = connection;
        this.coreService = coreService;
        this.statement = statement;
        this.user = user;
        this.otherUser = otherUser;
        // Fetched once here, so the user must be non-null and the connection usable at
        // construction; later permission changes are not reflected.
        this.permissions = coreService.getPermittedObjectPool(user.getPermissionKey(), connection);
        this.keyedRoles = new HashMap<UpdateKey, HashMultimap<CourseKey,String>>();
        this.roleMultimap = HashMultimap.create();
    }

    public Map<UpdateKey, HashMultimap<CourseKey,String>> getKeyedRoles() {
        return keyedRoles;
    }

    public HashMultimap<CourseKey,String> getRoleMultimap() {
        return roleMultimap;
    }

    public Connection getConnection() {
        return connection;
    }

    public ContextManager getCoreService() {
        return coreService;
    }

    public TincanStatement getStatement() {
        return statement;
    }

    public UserProfile getUser() {
        return user;
    }

    public UserProfile getOtherUser() {
        return otherUser;
    }

    /**
     * Compares user ids with equals, so otherUser must be non-null; the result is true when both
     * profiles carry the same id even if they are different objects.
     */
    public boolean isSameUser() {
        return user.getUserId().equals(otherUser.getUserId());
    }

    public PermittedObjectPool getPermissions() {
        return permissions;
    }

    /**
     * Builds a new CourseFinish on each call, sharing this context's service and connection and
     * using the course-finish signature configuration.
     */
    public CourseFinish createCourseFinish() {
        return new CourseFinish(getCoreService(), getConnection(), ESignatureConfig.COURSE_FINISH, getCoreService().getConfiguration(), buildSignatureContext());
    }

    /**
     * The formatter is rebuilt each time from the acting user's current format settings.
     */
    private Formatter buildSignatureContext() {
        return new FormatterBuilder(getCoreService(), getConnection()).withSettings(user.getFormatSettings()).build();
    }
}
