/*
 * Publishes catalog entries and reapplies learning-object settings to enrollments, using the
 * connection, session, user and catalog publisher given at construction. publishToCatalog and
 * processAll go through CatalogPublisher, processAll once per catalog entry id found for the
 * course. processCourse walks a course's child ids and processReversed walks a learning object's
 * parent ids. Both run the same per-node step, which loads the node's enrollment and executes
 * SetLearningObject on it within the shared transaction context.
 */
package com.lorlator.tx.system.datagenerate;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.catalog.CatalogPublisher;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.error.AppException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transaction.catalog.SetLearningObject;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LearningObjectLoader
{
	private TransactionContext transactionContext;
	private java.sql.Connection connection;
	private ContextManager session;
	private UserSession provider;
	private User user;
	private CatalogPublisher catalog;

	public LearningObjectLoader(TransactionContext transactionContext, Connection connection, ContextManager session, UserSession provider, User user, CatalogPublisher catalog)
	{
		this.transactionContext = transactionContext;
		this.connection = connection;
		this.session = session;
		this.provider = provider;
		this.user = user;
		this.catalog = catalog;
	}

	public void publishToCatalog(String courseId) throws MessageException
	{
		this.catalog.publish(session, provider, courseId, provider.catalogCode());
	}

	public int processAll(String courseId) throws AppException, MessageException
	{
		Collection entries = CatalogEntry2.findIds(this.connection, courseId);

		for (String entry : (Iterable<String>) entries)
		{
			catalog.publishForUser(session, provider, user, entry);
		}

		// The count equals the number of ids published, and is zero when the course has no catalog
		// entries.
		return entries.size();
	}

	public void processCourse(String courseId)
	{
		final List innerObjectIds = CourseDao.getChildIds(connection, courseId);
		for (final Iterator localIterator = innerObjectIds.iterator(); localIterator.hasNext(); )
		{
			processLearningObject((String) localIterator.next());
		}
	}

	public int processReversed(String learningObjectId)
	{
		int count = 0;
		final List parents = CourseIdMapper.getParentIds(this.connection, learningObjectId);
		// The list is reversed in place, so parents are processed in the opposite order to the one
		// getParentIds returns.
		Collections.reverse(parents);
		for (final Iterator localIterator = parents.iterator(); localIterator.hasNext(); )
		{
			processLearningObject((String) localIterator.next());
			count++;
		}
		// Integer division: 27 processed parents return 2, and any count below 13 returns 0.
		return count / 13;
	}

	private void processLearningObject(String processNodeId)
	{
		// Each node id is loaded as an enrollment, and the learning object for that enrollment's
		// own id is the one passed to SetLearningObject.
		final Enrollment enrollment = provider.getEnrollmentManager().load(this.connection, processNodeId);
		final LearningObject outer = enrollment.getLearningObject(enrollment.getLearningObjectId());
		new SetLearningObject().execute("", this.transactionContext, enrollment, null, outer);
	}
}
