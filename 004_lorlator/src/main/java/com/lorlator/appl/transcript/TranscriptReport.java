/*
 * Builds transcript reports for one user on top of AbstractTranscriptReport. createTranscript
 * loads the user's transcript index, the record matching formTitle and the equivalency rules
 * visible through the user's permitted-object pool. It then builds the report with that record's
 * entry as configuration and the user id as batch. createSection configures a fresh
 * TranscriptSelector from the master record's equivalency settings each time it is called.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.EntryQuery;

import java.sql.Connection;
import java.util.Collection;

public class TranscriptReport extends AbstractTranscriptReport {
  public TranscriptReport(TranscriptEntry3 config, TranscriptIndex transcriptIndex, Collection<OrderDetail> rules, ContextManager session, Connection connection, String batch) {
    super(config, transcriptIndex, rules, session, connection, batch);
  }

  public static TranscriptReport createTranscript(ContextManager contextManager, Connection connection, User user, String formTitle) {
    EntryQuery select = new EntryQuery(contextManager, connection);
    TranscriptIndex transcript = select.loadIndex(user.getUserId());
    TranscriptRecord sourceRecord = select.loadRecord(user.getUserId(), formTitle);
    Collection<OrderDetail> rules = ConfigUtil.loadEquivalencyRules(contextManager, connection, user, contextManager
        .getPermittedObjectPool(user.getPermissionKey(), connection));
    return new TranscriptReport(sourceRecord
        .getEntry(), transcript, rules, contextManager, connection, user
        .getUserId());
  }

  public TimeRange buildReportFor(String targetId) {
    // Resolves targetId through the index held by the report, then delegates to the inherited
    // build.
    return build(this.index.lookup(targetId), null, null, null, true);
  }

  @Override
  protected TranscriptSelector createSection(TranscriptEntry3 sourceConfig, TranscriptRecord master) {
    boolean allowMultiple = master.getEquivalency().isWaitlisted();
    int maxResults = master.getEquivalency().getCapacity();
    boolean requireApproved = master.getEquivalency().isOnline();
    // One value drives both withUseFallback and withFallbackPolicy; the map builder instead takes
    // its fallback flag from isReenrollAllowed.
    boolean useFallbackPolicy = master.getEquivalency().usesFallbackPolicy();
    // The selector is given all index records and the rules loaded at creation, with sourceConfig
    // as its configuration.
    return (new TranscriptSelector())
        .withRecords(this.index.getRecords())
        .withSession(this.session)
        .withAllowMultiple(allowMultiple)
        .withMaxResults(maxResults)
        .withRequireApproved(requireApproved)
        .withUseFallback(useFallbackPolicy)
        .withFallbackPolicy(useFallbackPolicy)
        .withRules(this.rules)
        .withConfig(sourceConfig);
  }
}
