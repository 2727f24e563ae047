package com.lorlator.appl.organization;

import com.lorlator.core.ContextManager;
import com.lorlator.core.FeatureFlags;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.user.UserDao;

import java.sql.Connection;

/**
 * What the organization manager does with an organization after its form was read: one that was
 * added or updated is written already, its users are indexed again where it moved; one to be
 * deleted is deleted. Each then drops the session's kept organization values.
 */
public enum SectionEnrollment {

	ADD {
		@Override
		public boolean apply(ContextManager context, Connection connection, FeatureFlags flags, Organization2 organization,
				String userId, boolean reassigned) {
			// An added organization is written already; only the commit is left.
			OrganizationManager.commit(flags);
			return true;
		}
	},

	UPDATE {
		@Override
		public boolean apply(ContextManager context, Connection connection, FeatureFlags flags, Organization2 organization,
				String userId, boolean reassigned) {
			// Users under the organization's path are reindexed only when it moved and a search
			// index is set.
			if (reassigned && context.getSearchIndex() != null) {
				context.getSearchIndex().reindex(IndexType.USER, connection, new UserDao(connection).findIdsByPath(organization.getPath()), false);
			}
			OrganizationManager.commit(flags);
			return true;
		}
	},

	DELETE {
		@Override
		public boolean apply(ContextManager context, Connection connection, FeatureFlags flags, Organization2 organization,
				String userId, boolean reassigned) {
			// The commit runs even when nothing was deleted; the result of the delete is what is
			// returned.
			boolean deleted = organization.delete(connection);
			OrganizationManager.commit(flags);
			return deleted;
		}
	};

	/** Whether it was done. */
	public abstract boolean apply(ContextManager context, Connection connection, FeatureFlags flags, Organization2 organization,
			String userId, boolean reassigned);
}
