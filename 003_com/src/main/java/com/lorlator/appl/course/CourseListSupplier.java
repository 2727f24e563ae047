/*
 * Loads the course list for a user on demand. get asks the context for the object pool that the
 * user's permission key allows, then finds the targets of the person equivalency rule target type
 * through the cache utilities. Each get repeats the whole lookup on the stored connection, so that
 * connection must still be open when get runs. EnrollmentCache wraps this supplier in
 * Suppliers.memoize, so there it runs at most once.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collection;

final class CourseListSupplier implements Supplier<Collection<OrderDetail>> {
	final ContextManager context;
	final Connection connection;
	final User user;

	CourseListSupplier(ContextManager appcontext, Connection dbConnection, User actingUser) {
		context = appcontext;
		connection = dbConnection;
		user = actingUser;
	}

	@Override
	public Collection<OrderDetail> get() {
		return new CacheUtils(context, connection).findTargets(context.getPermittedObjectPool(user.getPermissionKey(), connection),
				ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);
	}
}
