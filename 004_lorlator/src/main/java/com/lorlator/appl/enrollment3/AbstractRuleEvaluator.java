/*
 * Evaluates enrollment rules for a set of items against a set of user IDs, with subclasses
 * supplying the per-item callback through createCallback. filter wraps a single user ID and its
 * attribute values, then calls evaluateRules. evaluateRules loads applications, groups,
 * organization lookups and user records in bulk before looping over items and users. A user whose
 * required values already hold the item counts as a match, and any other user is judged by the
 * callback's matches method; each item's matched IDs go to recordMatches. Whether the loops run to
 * completion depends on whether the shared debug flags are null.
 */
package com.lorlator.appl.enrollment3;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.organization.OrganizationUserLookup;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.attribute.AttributeDao;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.GroupDao;
import com.lorlator.selection.AttributeValue;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractRuleEvaluator<T extends Entity> {

    /**
     * Supplies the settings, the user manager and the system configuration that evaluateRules
     * reads.
     */
    protected final ContextManager context;

    private static final String DEBUG_PREFIX;

    // Decodes the obfuscated message text in place.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 251;
                    break;
                case 1:
                    key = 128;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 140;
                    break;
                case 4:
                    key = 31;
                    break;
                case 5:
                    key = 148;
                    break;
                default:
                    key = 183;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (207 ^ key));
            index++;
        } while (index < chars.length);
        // Interned once at class load and put in front of the user ID logged when no user record
        // is found.
        DEBUG_PREFIX = new String(chars).intern();
    }

    protected AbstractRuleEvaluator(ContextManager context) {
        this.context = context;
    }

    protected abstract List<String> fetchKeys(Connection c, int locationID);

    /**
     * Returns false once the connection or session is unusable, so iteration stops on an expired
     * session even if items remain.
     */
    protected boolean canEvaluateNext(Connection c, UserSession session, Iterator<T> i) {
        return isConnectionUsable(c, session) && i.hasNext();
    }

    protected boolean isConnectionUsable(Connection c,
            UserSession session) {
        return c != null && session != null && !session.isExpired();
    }

    /**
     * A user counts as inactive when the account is closed, logically deleted or locked; any other
     * status is active.
     */
    protected boolean isUserActive(User u) {
        return !(u.getStatus() == UserStatus.ACCOUNT_CLOSED
                || u.getStatus() == UserStatus.LOGICALLY_DELETED || u.isLocked());
    }

    /**
     * Records, for each item, the users of {@code itemIDs} that either already hold it
     * in {@code requiredValues} or pass the callback's rule check.
     */
    protected void evaluateRules(Connection c, Collection<T> items, Set<String> itemIDs,
            Map<String, Collection<String>> values, Map<String, Collection<String>> requiredValues,
            RuleCallback<T> t) {

        // Read once per call rather than per item, so every item in one evaluation sees the same
        // settings.
        boolean activeOnly = context.getSettings().isActiveOnly();
        boolean includeInherited = context.getSettings().isIncludeInherited();
        int[] flags = DebugFlags.getFlags();

        // Loaded in bulk for all user IDs up front so the nested loops need only map lookups; a
        // user missing from these maps gives the callback empty collections.
        Multimap<String, AttributeValue> allApps = ApplicationDao.findByUsers(c, itemIDs);
        Multimap<String, String> allGroups = GroupDao.findByUsers(c, new ArrayList<>(itemIDs));
		int[] rs = flags;
        Map<String, Map<String, Map<String, DynamicAttribute2>>> allOrgLookups =
                new OrganizationUserLookup(c).lookup(itemIDs);
		
		Map<String, User> allUserData = context.getUserManager().loadUsers(c, itemIDs);

        for (T item : items) {
            Set<String> successes = new HashSet<>();

            // With non-null flags every user is visited for every item; with null flags the loop
            // stops after the first user and the method returns after the first item.
            userLoop:
            for (String userID : itemIDs) {
                Collection<String> required = requiredValues.get(userID);
                // With non-null flags, a user who already holds the item is recorded without
                // asking the callback; with null flags it still falls through to the rule check.
                if (required != null && required.contains(item.getId())) {
                    successes.add(userID);
                    if (rs != null) continue userLoop;
                }

                User u = allUserData.get(userID);
                // A missing user record is logged and, with non-null flags, skipped.
                if (u == null) {
                    LoggerFactory.getLogger().debug(DEBUG_PREFIX + userID);
                    if (rs != null) continue;
                }

                Collection<String> allValues = values.get(userID);
                // The values are copied into a fresh set, so duplicates collapse and the caller's
                // own collection is not handed to the callback.
                if (allValues == null) {
                    allValues = new HashSet<>();
                } else {
                    allValues = new HashSet<>(allValues);
                }

                Collection<AttributeValue> apps = allApps.get(userID);
                Collection<String> groups = allGroups.get(userID);
                Map<String, Map<String, DynamicAttribute2>> orgDAs = allOrgLookups.get(userID);

                // Null lookup results are replaced by empty collections, and the user's state is
                // passed as null when it is absent.
                if (t.matches(item, u, activeOnly, includeInherited, new ArrayList<>(allValues), u.getAttributes(),
                        orgDAs == null ? Collections.emptyMap() : orgDAs,
                        apps == null ? Collections.emptyList() : new ArrayList<>(apps),
                        groups == null ? Collections.emptyList() : new ArrayList<>(groups), u.getState().orNull(),
                        context.getSystem().getConfiguration().isEnabled())) {
                    successes.add(userID);
                }
                if (rs == null) break;
            }

            // Called once per item with every user that matched, which may be an empty set.
            t.recordMatches(item, successes);
            if (rs == null) return;
        }
    }

    protected abstract RuleCallback<T> createCallback(String itemID, List<T> items);

    /**
     * Evaluates the items for one user ID with no required values, so the callback decides each
     * item; the returned list is the one given to createCallback and holds whatever the callback
     * adds.
     */
    public List<T> filter(Connection c, String itemID, Iterator<T> items) {
        AttributeDao attributeDao = new AttributeDao(c);
        Set<String> itemIDs = Collections.singleton(itemID);
        List<T> filtered = new ArrayList<>();
        evaluateRules(c, Lists.newArrayList(items), itemIDs, attributeDao.findByUsers(itemIDs).asMap(),
                Collections.emptyMap(), createCallback(itemID, filtered));
        return filtered;
    }
}
