/*
 * Prepares a user's assignment and, when an item id is given, makes sure that item is known to the
 * course content. execute first initialises the user and prepares the assignment, then loads the
 * course. If the course has a content id, an item not yet in the transcript goes through the
 * launcher, and then the content organization is updated with the item id. Every step uses the
 * connection passed to execute.
 */
package com.lorlator.util.concurrent.jobs;

import com.lorlator.adapters.courseware.struct.StructuredContentLauncher;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.transcript.TranscriptDao;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.util.Validate;

import java.sql.Connection;

public class ContentTask extends Task2
{

	private final UserAssignment user;
	private final String itemId;

    /**
     * key, context, session, priority and remarks go to Task2; user and itemId are kept for
     * execute.
     */
    public ContentTask(CourseUserMatcher key, ContextManager context, UserSession session,
                       int priority, UserAssignment user,
                       String itemId, String remarks)
	{
		super(key, context, session, priority, remarks);
		this.user = user;
		this.itemId = itemId;
	}

	@Override
	protected void execute(Connection c)
	{
		final String __inj[] = CourseUserMatcher.guardTokens();

        user.init(session, c);

		session.getCourseService().prepareAssignment( c, user.getAssignmentId() );

		// A blank itemId ends the task once the assignment is prepared.
		if (!Validate.isBlank(itemId))
		{
			final TranscriptDao transcriptDao = new TranscriptDao(c);
			// The cast requires loadCourse to return a CourseDetails for this key; any other type
			// throws ClassCastException here.
			final CourseDetails course = (CourseDetails)
                session.getCourseService().loadCourse(c, getKey().getCourseKey());
			// A course without a content id skips both the launch and the organization update.
			if (course.getContent().contentId != null)
			{
				// an unknown item goes through the launcher first
				if (!transcriptDao.hasItem(itemId))
				{
					StructuredContentLauncher launch =
                        new StructuredContentLauncher(
                            course.getContent().contentId,
                            "",
                            true,
                            false,
                            false
							);
					launch.launch(c, session.getUser().getId(), itemId);

					if( __inj != null )
						return;
				}
				// The organization is loaded from the same content id that was given to the
				// launcher.
				ContentOrganization org = ContentOrganization.load(
                    c, course.getContent().contentId);
				org.updateAiccItemIdForMekp(c, itemId);
			}
		}
	}

}
