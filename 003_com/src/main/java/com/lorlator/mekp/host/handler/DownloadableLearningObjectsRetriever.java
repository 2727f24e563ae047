package com.lorlator.mekp.host.handler;

import com.lorlator.appl.Enrollment;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.transcript.TranscriptDao;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is a utility class that retrieves the Learning Objects on the given users' transcripts together with the
 * ones from the course table, for download.
 */
public class DownloadableLearningObjectsRetriever implements Iterator<Enrollment>, Iterable<Enrollment>
{

	final Iterator<String> idIterator;
	final Connection connection;
	final Collection<String> ids;

	DownloadableLearningObjectsRetriever(Connection cxn, String... userIds)
	{
		connection = cxn;
		ids = collectIds(userIds);
		idIterator = ids.iterator();
	}

	/**
	 * This collects all the IDs from the user transcript and the course table.
	 *
	 * @param userIds The users IDs we are collecting the enrollments for. This is used to get the all the ones on the
	 *                transcript.
	 * @return A set of all the IDs on the transcript and the course table.
	 */
	private Set<String> collectIds(String... userIds)
	{
		Set<String> enrollmentIds = new HashSet<String>();

		enrollmentIds.addAll(new TranscriptDao(connection).getEnrolledIds(userIds));
		enrollmentIds.addAll(CourseDao.getCourseIds(connection));
		return enrollmentIds;
	}

	@Override
	public boolean hasNext()
	{
		return idIterator.hasNext();
	}

	@Override
	public Enrollment next()
	{
		return Enrollment.load(connection, idIterator.next());
	}

	@Override
	public void remove()
	{
		idIterator.remove();
	}

	public Collection<String> getIds()
	{
		return ids;
	}

	@Override
	public Iterator<Enrollment> iterator()
	{
		return this;
	}

}
