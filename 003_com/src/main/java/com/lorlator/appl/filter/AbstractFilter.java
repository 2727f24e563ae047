/*
 * Matches search criteria against user names. applyFilter first loads the competency results,
 * associations, organization attributes and user accounts for every name in batched lookups. It
 * then walks each criterion over the names, asks a FilterCallback whether each name matches, and
 * hands the collected matches back through setResults. filter is the entry point for a single
 * consultant: it drains the criteria, uses that consultant's assignments as the include map,
 * passes no exclusions, and returns the list that the callback from createCallback fills.
 */
package com.lorlator.appl.filter;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.organization.OrganizationDao;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.rows.AssignmentDao;
import com.lorlator.dao.competency.CompetencyStatusDao;
import com.lorlator.dao.competency.RelationDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractFilter<T extends AbstractSearchCriteria> {
    protected final ContextManager context;

    protected AbstractFilter(ContextManager context) {
        this.context = context;
    }

    protected abstract List<String> fetchNames(Connection connection, int limit);

    /**
     * The session check runs first, so a missing connection or closed session stops the walk
     * without calling hasNext on the iterator.
     */
    protected boolean canContinue(Connection connection, UserSession session, Iterator<T> criteria) {
        return this.isUsable(connection, session) && criteria.hasNext();
    }

    protected boolean isUsable(Connection connection, UserSession session) {
        return connection != null && session != null && !session.isClosed();
    }

    /**
     * A user counts as active only when the status is neither ACCOUNT_CLOSED nor LOGICALLY_DELETED
     * and the account is not disabled; all three conditions must hold.
     */
    protected boolean isActiveUser(UserAccount user) {
        return user.getStatus() != UserStatus.ACCOUNT_CLOSED && user.getStatus() != UserStatus.LOGICALLY_DELETED && !user.isDisabled();
    }

    protected void applyFilter(Connection connection, Collection<T> criteria, Set<String> names, Map<String, Collection<String>> includes, Map<String, Collection<String>> excludes, FilterCallback<T> callback) {
        ViewContext[] viewContexts = ArrayHolder.get();
        boolean orgEnabled = this.context.getSettings().isOrgEnabled();
        ViewContext[] viewContextsCopy = viewContexts;
        boolean demoMode = this.context.getSettings().isDemoMode();
        // These lookups run once for the whole name set, so the nested loop below makes no further
        // queries per criterion.
        Multimap results = CompetencyStatusDao.findResultsMultimap(connection, names);
        Multimap associations = RelationDao.findAssociations(connection, new ArrayList(names));
        Map organizations = (new OrganizationDao(connection)).findAttributes(names);
        Map users = this.context.getUserManager().findUsers(connection, names);

        for(T currentCriteria : criteria) {
            Set matches = new HashSet();

            for(String name : names) {
                Collection blocked = (Collection)excludes.get(name);
                checkUser:
                {
                    // A name whose exclusion entry lists this criterion's id goes into the match
                    // set.
                    if(blocked != null && blocked.contains(currentCriteria.getId())) {
                        matches.add(name);
                        if(viewContextsCopy != null) {
                            break checkUser;
                        }
                    }

                    // The account is dereferenced below without a null check, so each name passed
                    // in must resolve to an entry in users.
                    UserAccount targetUser = (UserAccount)users.get(name);
                    Collection allowed = (Collection)includes.get(name);
                    // Copying the allowed names into a set drops duplicates. Missing lookups fall
                    // back to empty collections, so the callback gets no null lists or maps; only
                    // the locale code may be null.
                    Set allowedSet = allowed == null?new HashSet():new HashSet(allowed);
                    Collection catalogResults = (Collection)results.get(name);
                    Collection programList = (Collection)associations.get(name);
                    Map userAttributes = (Map)organizations.get(name);
                    if(callback.accept(currentCriteria, targetUser, orgEnabled, demoMode, new ArrayList((Collection)allowedSet), (Map)targetUser.getFieldValues(), userAttributes == null?Collections.emptyMap():userAttributes, catalogResults == null?Collections.emptyList():new ArrayList(catalogResults), programList == null?Collections.emptyList():new ArrayList(programList), (String)targetUser.getLocaleCode().orNull(), this.context.getServer().getConfiguration().isEnabled())) {
                        matches.add(name);
                    }
                }

                if(viewContextsCopy == null) {
                    break;
                }
            }

            callback.setResults(currentCriteria, matches);
            if(viewContextsCopy == null) {
                return;
            }
        }

    }

    protected abstract FilterCallback<T> createCallback(String userName, List<T> results);

    /**
     * The iterator is consumed into a list before filtering, so it is exhausted afterwards.
     * results is filled only through the callback, which receives this same list.
     */
    public List<T> filter(Connection connection, String consultantName, Iterator<T> criteriaIterator) {
        AssignmentDao assignmentDao = new AssignmentDao(connection);
        Set userNames = Collections.singleton(consultantName);
        ArrayList results = new ArrayList();
        ArrayList criteria = Lists.newArrayList(criteriaIterator);
        Multimap allowed = assignmentDao.findAssignments(userNames);
        this.applyFilter(connection, criteria, userNames, allowed.asMap(), Collections.emptyMap(), this.createCallback(consultantName, results));
        return results;
    }
}
