package com.lorlator.view.catalogviewer;

import com.google.common.base.Function;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.EnrollmentHolder;
import com.lorlator.appl.allocation.ScreenItem;
import com.lorlator.appl.enrollment.ContainerItem;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tree.ItemGroup;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Builds the group of one entry of a container: its module (taken from the modules already at
 * hand where given, else loaded), the item of the module the entry names, their holder (loaded
 * when completions are wanted) and, for an item that is itself a container, the groups below it.
 */
class EnrollmentGroupFunction implements Function<com.lorlator.appl.enrollment.CourseItem, ItemGroup<EnrollmentHolder>> {

	private final boolean loadCompletions;
	private final UserSession userSession;
	private final Connection connection;
	private final ContextManager appContext;
	private final Map<String, Enrollment> dependenciesCompleted;
	private final ScreenItem index;

	EnrollmentGroupFunction(final boolean loadCompletions, final UserSession userSession, final Connection connection,
			final ContextManager appContext, final Map<String, Enrollment> dependenciesCompleted, final ScreenItem index) {
		this.loadCompletions = loadCompletions;
		this.userSession = userSession;
		this.connection = connection;
		this.appContext = appContext;
		this.dependenciesCompleted = dependenciesCompleted;
		this.index = index;
	}

	@Override
	public ItemGroup<EnrollmentHolder> apply(final com.lorlator.appl.enrollment.CourseItem entry) {
		// The modules already at hand are looked up first to spare a load. A null map or a missing
		// module falls back to loading by module id.
		Enrollment enrollment = dependenciesCompleted != null ? dependenciesCompleted.get(entry.getModuleId()) : null;
		if (enrollment == null) {
			enrollment = Enrollment.load(connection, entry.getModuleId());
		}
		// When the module cannot be loaded either, the holder gets a null course and a null
		// enrollment.
		final CourseItem course = enrollment != null ? AbstractCatalogRenderer.findRecord(enrollment, entry.getSessionId()) : null;
		final EnrollmentHolder holder = new EnrollmentHolder(entry, course, enrollment);
		if (loadCompletions) {
			// Completions are loaded only when asked for, and each holder loads its own, once per
			// entry.
			holder.load(appContext, connection, index);
		}
		// A container's own entries go back through loadEnrollmentGroups with the same settings.
		// Any other item, including a null course, gets no children.
		final List<ItemGroup<EnrollmentHolder>> children = course instanceof ContainerItem
				? AbstractCatalogRenderer.loadEnrollmentGroups(appContext, connection, userSession, (ContainerItem) course,
						loadCompletions, dependenciesCompleted, index)
				: Collections.<ItemGroup<EnrollmentHolder>>emptyList();
		return new ItemGroup<EnrollmentHolder>(holder, children);
	}
}
