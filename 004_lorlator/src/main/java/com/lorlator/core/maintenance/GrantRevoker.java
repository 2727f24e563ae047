/*
 * Finds expired grants and revokes them, in two passes split by whether a record is temporary.
 * revokeGrants keeps the expired temporary records, maps them to GrantEntry and revokes them in
 * one batch. processRevocations takes the expired non-temporary records instead and groups them by
 * account key. For each account the EnrollmentService finds, it revokes names that now resolve to
 * no value and inserts a new value for names whose resolved value differs. The two expiry
 * predicates call back into isExpired, and execute hands the work to RevokeTransactionCallback
 * inside a transaction.
 */
package com.lorlator.core.maintenance;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.action.GrantAction;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.dao.competency.TargetDao;
import com.lorlator.schedule.Task;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.selection.Choice;
import com.lorlator.selection.GrantEntry;
import com.lorlator.selection.GrantRef;
import com.lorlator.selection.GrantRevokeExecutor;
import com.lorlator.util.CollectionHelper;
import com.lorlator.util.Predicates2;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class GrantRevoker implements Task
{
  void revokeGrants(ContextManager contextManager, Connection connection, long restrictToBeforeMillisec, List<GrantRecord> grants) {
    List<GrantEntry> entries = toGrantEntries(filterExpired(restrictToBeforeMillisec, grants));

    GrantRevokeExecutor revoker = new GrantRevokeExecutor(connection, contextManager);

    // Lists.transform returns a lazy view, so GrantMapper runs while ImmutableSet.copyOf reads it;
    // the copy also drops entries that GrantEntry equality treats as duplicates.
    revoker.apply(ImmutableSet.copyOf(entries).asList(), GrantAction.REVOKE);
  }

  private List<GrantEntry> toGrantEntries(List<GrantRecord> grants) {
    return Lists.transform(grants, new GrantMapper(this));
  }

  private List<GrantRecord> filterExpired(long restrictToBeforeMillisec, List<GrantRecord> expiredCandidates) {
    return CollectionHelper.filter(expiredCandidates, new TemporaryExpiredPredicate(this, restrictToBeforeMillisec));
  }

  /**
   * Keeps the non-temporary records that isExpired accepts, while filterExpired keeps the
   * temporary ones, so together they split the expired set.
   */
  private List<GrantRecord> filterUnexpired(long restrictToBeforeMillisec, List<GrantRecord> expiredCandidates) {
    return CollectionHelper.filter(expiredCandidates, new PermanentExpiredPredicate(this, restrictToBeforeMillisec));
  }

  // An explicit expiry date decides; without one, an expirable grant counts as expired
  // when its validity end is missing or already passed.
  boolean isExpired(GrantRecord grant, long restrictToBeforeMillisec) {
    // Timestamp.before is strict: with a cut-off of 1000 ms, an expiry at 999 ms counts as expired
    // and one at 1000 ms does not. A grant with no expiry date that is not expirable is never
    // expired.
    Timestamp restrict = new Timestamp(restrictToBeforeMillisec);
    return (grant.getExpiryDate() != null && grant.getExpiryDate().before(restrict))
        || (grant.getExpiryDate() == null && grant.isExpirable()
            && (grant.getValidUntil() == null || grant.getValidUntil().before(restrict)));
  }

  /**
   * Each key's set is created the first time the key is seen, and repeated names collapse, e.g.
   * (A,x),(A,x),(B,y) gives A→{x}, B→{y}.
   */
  private Map<String, Set<String>> groupNamesByKey(List<? extends GrantRef> createdGrants) {
    Map<String, Set<String>> map = new HashMap<>();

    for (GrantRef grant : createdGrants) {
      String key = grant.getKey();
      Set<String> names = map.get(key);
      if (names == null) {
        names = new HashSet<>();
        map.put(key, names);
      }

      names.add(grant.getName());
    }

    return map;
  }

  /**
   * Keeps entries whose name is in validNames but not in revokedNames. processRevocations passes
   * the account's revoked names first and the names that resolved to a value second, so what is
   * left has no value to restore.
   */
  private List<GrantEntry> filterMissingNames(List<GrantEntry> fromGrants, Set<String> validNames,
      Set<String> revokedNames) {
    return CollectionHelper.filter(fromGrants, Predicates2.fromFunction(new SetMembershipFunction(this, validNames, revokedNames)));
  }

  /**
   * Keeps entries that ValueChangedFunction flags: the name is listed, has a resolved value, and
   * that value differs from the entry's own.
   */
  private List<GrantEntry> filterChangedValues(List<GrantEntry> fromGrants, Set<String> changedNames,
      Map<String, String> valuesByName, Choice choice) {
    return CollectionHelper.filter(fromGrants,
        Predicates2.fromFunction(new ValueChangedFunction(this, valuesByName, choice, changedNames)));
  }

  private void applyGrants(ContextManager contextManager, Connection connection, List<? extends GrantRef> grants,
      Map<String, String> valuesByName, String defaultValue) {
    // Inserts one row per grant, using defaultValue when the name maps to no value or a blank one.
    for (GrantRef grant : grants) {
      ApplicationDao.insert(connection, contextManager, grant.getKey(), StringUtils.defaultIfBlank(valuesByName.get(grant.getName()), defaultValue),
          grant.getName(), null, null, null, null, sourceTag);
    }
  }

  void processRevocations(ContextManager contextManager, Connection connection, EnrollmentService target,
      long restrictToBeforeMillisec, List<GrantRecord> revokedGrantRecords) {
    // Only expired non-temporary records are handled here; when none remain, the method returns
    // before any lookup.
    List<GrantEntry> revokedGrants = toGrantEntries(filterUnexpired(restrictToBeforeMillisec, revokedGrantRecords));

    if (revokedGrants == null || revokedGrants.isEmpty()) {
      return;
    }

    Map<String, Set<String>> namesByKey = groupNamesByKey(revokedGrants);
    Set<String> keys = namesByKey.keySet();
    List<AccountRecord> reenrollAccounts = target.findRecords(keys);

    GrantQueryDao grantQueryDao = new GrantQueryDao(connection);

    TargetDao targetDao = new TargetDao(connection);
    Map<String, Choice> choicesByKey = targetDao.findChoices(keys.toArray(new String[0]));

    for (AccountRecord r : reenrollAccounts) {
      Set<String> revokedNames = namesByKey.get(r.key);
      Choice choice = choicesByKey.get(r.key);

      Map currentGrants = grantQueryDao.loadLookups(Sets.newHashSet(r.key), revokedNames);
      Map<String, String> valuesByName = target.mapValuesByName(r,
          target.fetchGrants(r, restrictToBeforeMillisec, target.resolveAccess(r, revokedNames, false, true),
              currentGrants, false, true));

      // Narrows the batch to this account's entries by key; entries for other keys are handled in
      // their own iteration.
      List<GrantEntry> failedGrants = CollectionHelper.filter(revokedGrants, new SameNamePredicate(this, r));
      List<GrantEntry> missingGrants = filterMissingNames(failedGrants, revokedNames, valuesByName.keySet());

      // Grants that resolved to no value are revoked first, and then only those whose value
      // changed are inserted again.
      new GrantRevokeExecutor(connection, contextManager).apply(ImmutableSet.copyOf(missingGrants).asList(), GrantAction.REVOKE);

      List<GrantEntry> changedGrants = filterChangedValues(failedGrants, revokedNames, valuesByName, choice);

      applyGrants(contextManager, connection, changedGrants, valuesByName, choice.getDefaultValue());
    }
  }

  private static final String	sourceTag	= "".intern();

  
  @Override
  public void execute(TaskContext taskContext, TaskProperty taskProperty) throws Exception 
  {
    BaseLogger logger = taskContext.getLogger();
    ContextManager contextManager = taskContext.getContextManager();
    
    contextManager.getTransactionRunner().run(new RevokeTransactionCallback(this, taskContext, contextManager, logger), Optional.empty());
  }
}
