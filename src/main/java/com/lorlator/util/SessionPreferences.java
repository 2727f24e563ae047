package com.lorlator.util;

import com.lorlator.screen.Layout;

/**
 * The preferences of one user's session: its layout, and the places the user's last launch went
 * from and to (TincanLOActivity keeps the activity's source and destination here).
 */
public class SessionPreferences extends Layout
{
	/**
	 * Keep this fixed so that sessions serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 2391564078530714211L;

	/**
	 * volatile makes each field visible across threads on its own. Pairs set by separate calls,
	 * like courseId and sessionId, are not updated together.
	 */
	private volatile String source;
	private volatile String destination;

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	/** The course and session the session editor works on, and what it shows of them. */
	private volatile String courseId;
	private volatile String sessionId;
	/**
	 * The editor starts at the session list.
	 */
	private volatile SessionView view = SessionView.SESSION_LIST;

	public String getCourseId()
	{
		return courseId;
	}

	public void setCourseId(String courseId)
	{
		this.courseId = courseId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public SessionView getView()
	{
		return view;
	}

	public void setView(SessionView view)
	{
		this.view = view;
	}

	/** The course the editor works on, with its sessions and learning type. */
	public com.lorlator.appl.Course loadCourse(java.sql.Connection connection, String courseId)
	{
		// Reads the course afresh on each call from the id given, not the courseId field. Nothing
		// is cached here.
		com.lorlator.appl.Course course = com.lorlator.appl.Course.load(connection, courseId);
		course.loadKind(connection);
		return course;
	}
}
