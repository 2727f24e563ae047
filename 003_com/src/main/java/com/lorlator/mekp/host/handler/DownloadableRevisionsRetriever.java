/*
 * Lists the content packages that can be downloaded for a set of ids. A
 * DownloadableLearningObjectsRetriever collects the ids when this object is constructed. retrieve
 * looks up revisions for those ids. A revision is kept only if its content file exists in the
 * session's file store.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.appl.course.completion.ContentPathBuilder;
import com.lorlator.cache.ContentType2;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.mekp.common.dto.ContentPackageId;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DownloadableRevisionsRetriever
{
	private final ContextManager session;
	private final CourseAttemptDao revisionDao;
	private final DownloadableLearningObjectsRetriever learningObjects;

	DownloadableRevisionsRetriever(ContextManager session, Connection connection, Set<String> enrollmentIds)
	{
		this.session = session;
		this.revisionDao = new CourseAttemptDao(connection);
		// The array is sized from the set so toArray fills it directly; the retriever reads the
		// database as soon as it is built.
		this.learningObjects = new DownloadableLearningObjectsRetriever(connection,
				enrollmentIds.toArray(new String[enrollmentIds.size()]));
	}

	public List<ContentPackageId> retrieve()
	{
		List<Pair<String, Integer>> revisionInfo = new ArrayList<Pair<String, Integer>>();
		Collection<String> ids = null;
		// Retrieve all the learning objects and limit the search on just those
		ids = learningObjects.getIds();
		// With no ids, the revision lookup is skipped and retrieve returns an empty list.
		if (null != ids && ids.size() > 0)
		{
			revisionInfo.addAll(revisionDao.findRevisions(ids, true));
		}

		List<ContentPackageId> result = new ArrayList<ContentPackageId>();

		// Only return revisions whose content exists
		for (Pair<String, Integer> revision : revisionInfo)
		{
			// The content path is built from the id and revision number and resolved against the
			// session's content root.
			final String course = ContentType2.CONTENT.resolve(session.getContentRoot(),
					ContentPathBuilder.build(revision.first, revision.second, null));
			// Revisions without stored content are dropped; for example, five revisions with two
			// missing files yield three ids.
			if (session.getFileStore().exists(course))
				result.add(new ContentPackageId(revision.first, revision.second.intValue()));
		}

		return result;
	}

}
