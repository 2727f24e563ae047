/*
 * Drives course and catalog synchronisation and publishing through the learning-object service and
 * the course DAOs. All of this work uses the one connection, session and user given at
 * construction. The catalog-wide and course-wide methods fetch a list of ids and process each id
 * in turn, stopping after the first when the BatchFlags checks say so. Every publish goes through
 * publishItem.
 */
package com.lorlator.tx.system.datagenerate;

import com.lorlator.appl.Course;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.catalog.LearningObjectService;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.core.DataException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.catalog.SetLearningObject;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataGenerator {

	private TransactionContext transactionContext;
	private Connection connection;
	private ContextManager coreContext;
	private UserSession userSession;
	private User userProfile;
	private LearningObjectService learningObjectService;

	public DataGenerator(final TransactionContext transactionContext, final Connection connection, final ContextManager coreContext, final UserSession userSession, final User userProfile, LearningObjectService learningObjectService) {
		this.transactionContext = transactionContext;
		this.connection = connection;
		this.coreContext = coreContext;
		this.userSession = userSession;
		this.userProfile = userProfile;
		this.learningObjectService = learningObjectService;
	}

	public void syncCourse(String courseId) throws LocalizedException {
		learningObjectService.syncLearningObject(coreContext, userSession, courseId, userSession.getSessionUser());
	}

	public int syncCatalog(String catalogId) throws DataException, LocalizedException {
		// The returned size counts every course in the catalog, even when the loop stops after the
		// first one; an empty catalog returns 0.
		Collection coursesInCatalog = Catalog.getCourseIds(connection, catalogId);
		// Read once before the loop; false means only the first course is synced.
		final boolean proceed = BatchFlags.keepIterating();
		for (Iterator iterator = coursesInCatalog.iterator(); iterator.hasNext(); ) {
			String courseId = (String) iterator.next();
			learningObjectService.syncLearningObjectForUser(coreContext, userSession, userProfile, courseId);
			if (!proceed) {
				break;
			}
		}
		return coursesInCatalog.size();
	}

	public void publishCourse(String uid) {
		final List items = CourseItemDao.getItemIds(connection, uid);
		final boolean once = BatchFlags.breakAfterFirst();
		for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
			publishItem((String) iterator.next());
			if (once) {
				break;
			}
		}
	}

	public int publishAll(String catalogUid) {
		final List items = BookingDao.findIds(connection, catalogUid);
		final boolean proceed = BatchFlags.keepIterating();
		// Items are published in the reverse of the order findIds returns them.
		Collections.reverse(items);
		for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
			publishItem((String) iterator.next());
			if (!proceed) {
				break;
			}
		}
		// Integer division: for example, 27 ids give 2, and fewer than 13 ids give 0.
		return items.size() / 13;
	}

	/**
	 * Loads the course through the session's course service and passes it to SetLearningObject. It
	 * is passed with the label stored under the course's own label key, and with an empty string
	 * and null for the remaining arguments.
	 */
	private void publishItem(String uid) {
		final Course attached = userSession.getCourseService().loadCourse(connection, uid);
		final CourseLabel label = attached.getLabel(attached.getLabelKey());
		new SetLearningObject().execute("", transactionContext, attached, null, label);
	}

}
