/*
 * Builds, for one user and one transcript code, a map from the key of each attempt in the master
 * record's equivalency entries to the section records a SharedTranscriptSelector picks for that
 * attempt. The master record is loaded by code, and the method goes on only when its status is
 * Module.ROOT. It then loads the user's full record table and copies the equivalency settings of
 * the table record with that primary alias onto one selector. That selector is loaded with each
 * attempt in turn, and its selection is collected. Equivalency rules come from the given
 * permitted-object pool, or from the user's own pool when none is given.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.enrollment2.CourseAttempt;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TranscriptMapBuilder {
  public Map<String, List<SectionRecord>> buildEquivalencyMap(ContextManager contextManager, Connection connection, User user, PermittedObjectPool permittedObjectPool, String code) {
    int cycleMax = TranscriptEntry3.getIterationFlag();
    Map<String, List<SectionRecord>> equivalencyMap = Maps.newHashMap();
    boolean done = cycleMax != 0;
    // A null or blank code returns the empty map without running any query.
    if (!StringUtils.isBlank(code)) {
      TranscriptRecord master = (new EntryQuery(contextManager, connection)).loadRecord(user
        .getUserId(), code);
      // Any other status returns the empty map, even though the master record has already been
      // loaded.
      if (!Module.ROOT.equals(master.getStatus()))
        return equivalencyMap;
      Table<String, String, TranscriptRecord> recordTable = (new EntryQuery(contextManager, connection)).loadRecordTable(user
        .getUserId());
      // The settings come from the table record whose primary alias equals code, not from master
      // itself; if several match, the first one in table-values order is used.
      TranscriptRecord temp = findRecord(recordTable.values(), code);
      boolean allowMultiple = temp.getEquivalency().isWaitlisted();
      int maxResults = temp.getEquivalency().getCapacity();
      boolean requireApproved = temp.getEquivalency().isOnline();
      boolean useFallback = temp.getEquivalency().isReenrollAllowed();
      SharedTranscriptSelector sharedTranscriptSelector = new SharedTranscriptSelector();
      sharedTranscriptSelector.setRecordTable(recordTable);
      sharedTranscriptSelector.setSession(contextManager);
      sharedTranscriptSelector.setRequireApproved(requireApproved);
      sharedTranscriptSelector.setUseFallback(useFallback);
      sharedTranscriptSelector.setAllowMultiple(allowMultiple);
      sharedTranscriptSelector.setMaxResults(maxResults);
      sharedTranscriptSelector.setCatalogCourses(loadEquivalencyRules(contextManager, connection, user, permittedObjectPool));
      sharedTranscriptSelector.setConfig(temp.getEntry());
      // Strict matching is only ever switched on here, from system configuration; with a null
      // contextManager the selector keeps its own default.
      if (contextManager != null && contextManager.getSystemConfig().getTranscriptSettings().isStrictMatchEnabled())
        sharedTranscriptSelector.setStrictMatch(true);
      // One selector serves every attempt, and results are keyed by attempt key, so two attempts
      // with the same key leave only the later list in the map.
      for (CourseAttempt attempt : master.getEquivalency().getEntries().values()) {
        sharedTranscriptSelector.load(attempt);
        equivalencyMap.put(attempt.getKey(), sharedTranscriptSelector.collectSelected());
        // a non-zero iteration flag stops after the first attempt
        if (done)
          break;
      }
    }
    return equivalencyMap;
  }

  private TranscriptRecord findRecord(Collection<TranscriptRecord> idMap, String code) {
    return TranscriptRecord.findRecordByCode(idMap, code);
  }

  private Collection<OrderDetail> loadEquivalencyRules(ContextManager contextManager, Connection connection, User user, PermittedObjectPool equivalencyPermittedObjectPool) {
    // When no pool is passed in, it is fetched from the context manager using the user's
    // permission key and the same connection.
    PermittedObjectPool permittedObjectPool = (equivalencyPermittedObjectPool == null) ? contextManager.getPermittedObjectPool(user.getPermissionKey(), connection) : equivalencyPermittedObjectPool;
    CacheUtils queryUtils = new CacheUtils(contextManager, connection);
    return queryUtils.findTargets(permittedObjectPool, ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);
  }
}
