/*
 * Reads and stores Subscription objects through a SubscriptionDao and trims read results to what a
 * User may see. findVisible and findActive both load a list, then applyVisibility removes in place
 * every subscription whose name is not a key of accountNames, unless the user has unrestricted
 * access. save chooses between insert and update by whether the subscription has a name,
 * generating one from the RequestContext's id generator for new ones and granting a permission on
 * it after a successful insert.
 */
package com.lorlator.appl.billing;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.User;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.subscription.SubscriptionDao;
import com.lorlator.dao.appl.subscription.SubscriptionQuery;
import com.lorlator.hierarchy.Clock;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscriptionService {
	private final SubscriptionDao subscriptionDao;
	private final RequestContext sessionManager;

	public SubscriptionService(SubscriptionDao subscriptionDao, RequestContext sessionManager) {
		this.subscriptionDao = subscriptionDao;
		this.sessionManager = sessionManager;
	}

	public List<Subscription> findVisible(Map<String, String> accountNames, User user) {
		// A null SubscriptionQuery is passed here, unlike findActive; applyVisibility then shrinks
		// the returned list in place, so that list must support removal.
		List<Subscription> subscriptions = this.subscriptionDao.find((SubscriptionQuery) null);
		applyVisibility(accountNames, user, subscriptions);
		return subscriptions;
	}

	public List<Subscription> findActive(Map<String, String> accountNames, User user) {
		// Filters on ACTIVE status and the current time from Clock.now().
		SubscriptionQuery query = new SubscriptionQuery(SubscriptionStatus.ACTIVE, Clock.now());
		List<Subscription> subscriptions = this.subscriptionDao.find(query);
		applyVisibility(accountNames, user, subscriptions);
		return subscriptions;
	}

	public boolean save(Subscription subscription, Connection connection, String firm) {
		// A blank name marks a new subscription; the generated id becomes both its name and the
		// object the permission is granted on.
		if (Validate.isBlank(subscription.getName())) {
			String subscriptionName = this.sessionManager.getIdGenerator().nextId();
			// The name is set before the insert, so it stays on the object even if the insert
			// fails, and a later save of that object takes the update path.
			subscription.setName(subscriptionName);
			boolean success = this.subscriptionDao.insert(subscription);
			if (success) {
				// Permission is granted only after a successful insert; the update path grants
				// nothing.
				PermissionChecker.grant(connection, subscriptionName, ObjectType.TOKEN_PACKAGE, firm);
			}
			return success;
		}
		return this.subscriptionDao.update(subscription);
	}

	public Subscription findById(String id) {
		// A null id returns null without querying the DAO.
		if (id == null) {
			return null;
		}
		return this.subscriptionDao.findById(id);
	}

	private void applyVisibility(Map<String, String> accountNames, User user, List<Subscription> subscriptions) {
		if (!user.hasUnrestrictedAccess()) {
			removeHidden(accountNames, subscriptions);
		}
	}

	private void removeHidden(Map<String, String> accountNames, List<Subscription> subscriptions) {
		// Only the keys of accountNames matter; values are ignored. Example: keys S1 and S2 with
		// subscriptions S1 and S3 leave only S1.
		Set<String> names = accountNames.keySet();
		// Removals are gathered and applied after the loop rather than taken from the list during
		// iteration, which would invalidate the iterator.
		List<Subscription> toRemove = new ArrayList<Subscription>();
		for (Iterator<Subscription> iterator = subscriptions.iterator(); iterator.hasNext(); ) {
			Subscription subscription = iterator.next();
			if (!names.contains(subscription.getName())) {
				toRemove.add(subscription);
			}
		}
		// removeAll matches through Subscription.equals, which compares all fields reflectively.
		subscriptions.removeAll(toRemove);
	}
}
