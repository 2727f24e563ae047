/*
 * Holds the parsed parts of one AICC course and writes them to the database through a
 * CompletionContext. exportAs first resolves a revision id from the descriptor. It then saves the
 * objectives, together with the items and structure, and saves the structure under that id.
 * Finally it returns a ContentOrganizationManager for that revision. export runs exportAs with the
 * context's content name and then imports the organization into the context. describe yields a
 * selection entry.
 */
package com.lorlator.aicc.importer;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.completion.CompletionContext;
import com.lorlator.content.launch.ContentOrganizationManager;
import com.lorlator.db.CourseSession;
import com.lorlator.util.ChoiceItem;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public final class ImportedCourse implements Serializable {

	private static final long serialVersionUID = 1 ;
    public final List<Item2> items ;
	public final CourseDescriptor descriptor ;
	public final CourseStructure structure ;
	public final ObjectiveSet objectives ;



	public ImportedCourse(CourseDescriptor descriptor, CourseStructure structure, List<Item2> items, ObjectiveSet objectives) {
		super();
		this.descriptor = descriptor;
		this.structure = structure;
		this.items = items;
		this.objectives = objectives;

	}



	public void export(CompletionContext context, Timestamp lastUpdated) {
		exportAs(context, lastUpdated, context.getContentName()).importOrganization(context);
	}

	public ContentOrganizationManager exportAs(
			CompletionContext context,
			Timestamp lastUpdated,
			String contentName
			) {
		CourseSession session = context.environment.sessionProvider.getSession() ;
		try {
			// The revision id must be resolved first, because both saves and the returned
			// organization are keyed by it. It depends on the session's user id and lastUpdated.
			String revisionId = descriptor.resolveRevisionId(context.courseId, context.module.id, context.activityId, lastUpdated, session.getUserId(), context.connection);
			objectives.save(context.courseId, context.module.id, context.activityId, lastUpdated, revisionId, items, structure, lookupKey, null, session, contentName, context.connection);
			// The objectives are saved before the structure entries, and both use the same
			// connection.
			structure.save(context.courseId, revisionId, context.connection);
			ContentOrganizationManager organization = new ContentOrganizationManager(
					revisionId,
					structure.getEntries(),
					descriptor.getVersion(),
					Enrollment.toLevel(descriptor.getLevel()),
					true
					);
			return organization;
		} catch (ImportException e) {
			throw new RuntimeException(e);
		} catch (FormatException e) {
			throw new RuntimeException(e);
		}
	}

	private static final String lookupKey = "".intern() ;
	public ChoiceItem describe() {
		// The descriptor id is the choice value, and the title is converted for display.
		return new ChoiceItem(descriptor.id, CompositeEnrollment.toDisplayText(descriptor.title));
	}

}
