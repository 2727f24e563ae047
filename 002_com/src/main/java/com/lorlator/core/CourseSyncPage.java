/*
 * Runs a course sync for one user inside a transaction. After the base step, it stores the source
 * on the session and loads the user's course tree for the current course scope. It then hands that
 * tree to the auto-sync manager when the user is unrestricted, or is restricted but has a course
 * record found by their id. If neither holds, or debug is enabled, the session is flagged for
 * refresh.
 */
package com.lorlator.core;

import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.mekp.client.MekpClientSyncManager;
import com.lorlator.mekp.client.auto.AutoSyncManager;
import com.lorlator.transaction.TransactionContext;

import java.util.Locale;

public class CourseSyncPage extends SyncPageBase {

	@Override
	protected final void execute(TransactionContext tx, User user, String source) {
		super.execute(tx, user, source);
		ContextManager cm = tx.getContextManager();
		boolean debug = UserSession.isDebugEnabled();
		UserSession psc = cm.getSession(tx.getRequest());
		psc.setSource(source);
		CourseDao dao = new CourseDao(tx.getConnection());
		CourseItemTree loadedTree = user.getCourseTree(cm, cm.getCourseScope());
		
		// A restricted user is synced only when findById returns a record for their id; otherwise
		// the method falls through to the refresh flag.
		if(!user.isRestricted() || dao.findById(user.getId()) != null) {
			psc.setSelectedUserId(user.getId());
			psc.setSyncSource(source);
			AutoSyncManager.get(cm).sync(psc, loadedTree);
			// With debug on, the early return is skipped, so a synced session is also marked as
			// needing refresh.
			if(!debug) {
				return;
			}
		}
		psc.setRefreshNeeded(true);
	}
	
	MekpClientSyncManager createSyncManager(ContextManager acm, UserSession session, CourseItemTree userCourseItemTree, Locale loc) {
		return new MekpClientSyncManager(acm, session, loc, userCourseItemTree);
	}

}
