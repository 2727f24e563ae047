package com.lorlator.appl.course;

import com.lorlator.appl.transcript.ScreenItem;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.PersonTranscriptMapping;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.view.MessageView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owner of the course match predicate (EnrollmentMatchPredicate); checks whether a user may launch a course: its
 * prerequisites (table course_prerequisites) finished, and a change of session allowed.
 */
public class PrerequisiteChecker
{
	/** Shows that the course of that code is deactivated. */
	public void showDeactivated(TransactionContext context, String courseCode)
	{
		context.setView(MessageView.create(context.getBundle().getString("course.deactivated")).setMessage(courseCode));
	}

	/** Shows that the course of that code can't be launched now. */
	public void showNotAvailable(TransactionContext context, String courseCode)
	{
		context.setView(MessageView.create(context.getBundle().getString("course.notAvailable")).setMessage(courseCode));
	}

	/**
	 * Whether the user's records (courses) hold a finished one of every course the course needs first: the flag, and
	 * the titles of the courses still needed, by code.
	 */
	public static Pair<ControlFlags, Map<String, String>> checkPrerequisites(TransactionContext context, PersonTranscriptMapping cache,
			List<Transcript> courses, Transcript course) throws SQLException
	{
		Map<String, String> needed = new LinkedHashMap<String, String>();
		// A required code that no row of courses names still appears, with its code as its title.
		try (PreparedStatement ps = context.getConnection().prepareStatement("SELECT p.required_code, COALESCE(c.title, p.required_code)"
				+ " FROM course_prerequisites p LEFT JOIN courses c ON c.code = p.required_code WHERE p.course_code = ? ORDER BY p.required_code"))
		{
			ps.setString(1, course.getCode());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// The map keeps the query's order by code; a code listed twice keeps one
					// entry.
					needed.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		for (Transcript record : courses)
		{
			// Only completed records count; one completed record of a code is enough, whatever the
			// others say.
			if (CourseStatus.isCompleted(record.getStatus()))
			{
				needed.remove(record.getCode());
			}
		}
		// An empty map means nothing is needed; the map is returned either way.
		return new Pair<ControlFlags, Map<String, String>>(needed.isEmpty() ? ControlFlags.PREREQUISITES_MET : ControlFlags.PREREQUISITES_NEEDED, needed);
	}

	/**
	 * Whether the learner (holding one role at least) meets the prerequisites, as the learner's entries in the cache
	 * stand: every section's, where a section's prerequisites combine by AND (all) or else OR (one). A prerequisite
	 * not previously enrolled in is met without an entry, one checked for enrollment by any entry, any other by a
	 * completed entry.
	 */
	public static boolean checkPrerequisites(List<Prerequisite> prerequisites, List<String> roles, CourseTranscriptCache finder,
			Connection connection)
	{
		// A learner without a role never meets the prerequisites, even where there are none.
		if (roles == null || roles.isEmpty())
		{
			return false;
		}
		for (List<Prerequisite> section : Prerequisite.extractPrerequisiteBySection(prerequisites).values())
		{
			// The first prerequisite's logic rules the whole section.
			boolean all = section.get(0).isUseAndPrereqBusinessLogic();
			// AND starts true and needs every one; OR starts false and needs one.
			boolean met = all;
			for (Prerequisite prerequisite : section)
			{
				Course2 entry = finder.lookupEntryByKey(connection, prerequisite.getLearningId());
				// An entry of any status meets the enrolled check; the other check types need a
				// completed status.
				boolean one = prerequisite.getCheckType() == CheckType.NOT_PREVIOUSLY_ENROLLED ? entry == null
						: prerequisite.getCheckType() == CheckType.OVERALL_STATUS_IS_ENROLLED_OR_BETTER ? entry != null
						: entry != null && entry.getStatus() != null && CourseStatus.isCompleted(entry.getStatus());
				met = all ? met && one : met || one;
			}
			if (!met)
			{
				return false;
			}
		}
		// With a role and no prerequisites at all, the check is met.
		return true;
	}

	/** Whether the user may leave the session of the current record for another: not once the current one is completed. */
	public static ScreenItem checkSessionChange(Connection conn, ContextManager context, UserProfile user, List<CourseStatus> statuses,
			String currentKey, String newKey) throws SQLException
	{
		Transcript current = new TranscriptDao(conn).get(currentKey);
		// A missing current record counts as not completed, so the change is allowed.
		boolean completed = current != null && CourseStatus.isCompleted(current.getStatus());
		// The message key is set only when the change is refused.
		return new ScreenItem(!completed, completed ? "course.sessionCompleted" : null);
	}
}
