package com.lorlator.appl.catalog;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.HashMap;

/**
 * The catalog entry a module's course item stands under, and whether a user may enroll others in it.
 */
public final class CatalogAccess {

	private CatalogAccess() {
	}

	/** The catalog entry of the course item: under the module's catalog, named by the item's id. */
	public static CatalogEntry toEntry(final Enrollment enrollment, final CourseItem item) {
		// The item's id serves as both the entry's name and, set on the next line, its id.
		final CatalogEntry entry = new CatalogEntry(enrollment.getCatalogId(), item.getId());
		entry.setId(item.getId());
		return entry;
	}

	/** Whether the user may enroll learners in the entry: it is shown in the catalog. */
	public static boolean canEnroll(final ContextManager context, final Connection connection, final User user, final CatalogEntry entry) {
		// Any non-null user may enroll learners in a visible entry; the context and the connection
		// are not consulted.
		return user != null && entry.isVisible();
	}

	/** The catalog path the course item is reached by, from the top of the catalog down to it. */
	public static String findPath(final Connection connection, final ContextManager context, final Enrollment enrollment,
			final CourseItem item, final User user) {
		final CatalogEntry entry = toEntry(enrollment, item);
		// A fresh cache each call, so every catalog above the item is read again.
		entry.loadPath(connection, new HashMap<String, String[]>());
		// Gives the path joined with "/" from the top catalog down to the item's id.
		return entry.format(null, "true");
	}
}
