/*
 * Keeps cached transcript indexes in step with change events. When enabled, initialize subscribes
 * to transcript and learning-object events. onEvent takes the changed id from the caller and scans
 * every index for tables holding it as a row (transcript) or column (learning object), then passes
 * the matching keys to applyMatches. Other events go to the base class.
 */
package com.lorlator.dao.course;

import com.google.common.collect.Sets;
import com.lorlator.appl.data.DataManager;
import com.lorlator.appl.data.DataType;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.core.CoreContext;
import com.lorlator.core.cache.AbstractCachedDao;
import com.lorlator.core.cache.CacheQuery;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

public class TranscriptDao extends AbstractCachedDao<TranscriptIndex> {

    public TranscriptDao(CoreContext context, DataManager dataManager, int nodeId, int pollInterval, boolean shallow) {
        super(context, dataManager, nodeId, pollInterval, shallow, DataType.PERSON_TRANSCRIPT);
    }

    @Override
    public void initialize(Connection sqlConn, Map<Class<?>, CacheQuery<?, ?>> queries) {
        // Queries are registered whether or not the DAO is enabled; only the subscriptions depend
        // on isEnabled.
        super.initQueries(queries, TranscriptQuery.class);
        if (isEnabled()) {
            subscribe(DataType.LEARNING_OBJECT);
            subscribe(DataType.TRANSCRIPT);
        }
    }

    @Override
    public void onEvent(DataType event, Object caller, Object state) {
        switch (event) {
            case TRANSCRIPT:
                // The caller must be a String id here, or the cast throws ClassCastException.
                String transcriptId = (String) caller;
                findByRow(transcriptId);
                break;
            case LEARNING_OBJECT:
                String librsrcId = (String) caller;
                findByColumn(librsrcId);
                break;
            default:
                super.onEvent(event, caller, state);
        }
    }

    public void findByRow(String transcriptId) {
        // A set, so a key is collected only once even if several of its entries match.
        Set<String> matches = Sets.newHashSet();
        for (Map.Entry<String, TranscriptIndex> entries : indexMap.entries()) {
            TranscriptIndex personId = entries.getValue();
            if (personId.getTable().containsRow(transcriptId)) {
                matches.add(entries.getKey());
            }
        }
        // Runs even when nothing matched, passing an empty set.
        applyMatches(matches);
    }

    private void findByColumn(String libraryResourceId) {
        Set<String> matches = Sets.newHashSet();
        for (Map.Entry<String, TranscriptIndex> entries : indexMap.entries()) {
            TranscriptIndex personId = entries.getValue();
            if (personId.getTable().containsColumn(libraryResourceId)) {
                matches.add(entries.getKey());
            }
        }
        applyMatches(matches);
    }

}
