/*
 * Task that reloads its owning user, refreshes the owner's repository entry and, when an item id
 * is set, either imports the course's content package or updates the id on content already stored.
 * Every step uses the single connection supplied by the surrounding transaction.
 */
package com.lorlator.util.sync.task;

import com.lorlator.adapters.courseware.struct.StructuredContentLauncher;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.transcript.ItemLookup;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.util.Validate;

import java.sql.Connection;

public class ContentImportTask extends BaseTask {


	private final User owner;
	private final String aiccItemId;

	public ContentImportTask(final TaskKey key,
			ContextManager context, UserSession session,
			final int totalWork, final User owner,
			final String aiccItemId, final String message) {
		super(key, context, session, totalWork, message);

		this.owner = owner;
		this.aiccItemId = aiccItemId;
	}

	@Override
	protected void execute(Connection connection) {
		owner.reload(entity, connection);

		entity.getRepository().refresh(connection, owner.getId());
		// A blank id ends the task after the reload and refresh above.
		if (!Validate.isBlank(aiccItemId)) {
			final ItemLookup lookup = new ItemLookup(connection);
			// The course comes from the object id in this task's key. If the course has no content
			// package, neither the import nor the update happens.
			final Course course = entity.getRepository().find(connection, getKey().getObjectId());

			// import the content if it is not yet in the database,
			// otherwise update its aicc item id
			if (course.getContentInfo().contentPackage != null) {
				// An id not yet known to the lookup means the content is new, so the package is
				// launched under the entity's scope. The return then skips the update below, which
				// only runs for an id that is already stored.
				if (!lookup.contains(aiccItemId)) {
					final StructuredContentLauncher launcher = new StructuredContentLauncher(
							course.getContentInfo().contentPackage, "", true, false, false);
					launcher.launch(connection, entity.getScope().getId(),
							aiccItemId);
					return;
				}
				ContentOrganization.load(connection, course.getContentInfo().contentPackage)
						.updateAiccItemIdForMekp(connection, aiccItemId);
			}
		}

	}

}
