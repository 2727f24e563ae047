/*
 * Builds, for one user and course, a map from course section code to the records a
 * TranscriptResolverWithFallback resolves for that section. It does this only when courseId is
 * non-blank and the user's entry for that course has status Module.EQUIVALENCY; otherwise it
 * returns an empty map. In that case it loads the user's whole entry table and finds the entry
 * with code courseId. It copies that entry's grading settings and the permitted equivalency rules
 * into one resolver, then resolves once per section.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.cache.CacheGuard;
import com.lorlator.dao.transcript.PersonTranscriptMapping;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TranscriptMapBuilder {
    public Map<String, List<EvaluatedRecord>> buildTranscriptMap(ContextManager appContext, Connection connection, User user, PermittedObjectPool permittedObjects, String courseId) {
        PersonTranscriptMapping personTranscriptMapping;
        int attemptValue;
        TranscriptEntry3 transcriptSet;
        TranscriptResolverWithFallback resolver;
        boolean allowReenroll;
        Table table;
        CourseSection section;
        TranscriptEntry3 entry;
        boolean retakesAllowed;
        // Keyed by section code, so a later section with the same code replaces the earlier
        // result.
        Map map = Maps.newHashMap();
        String[] stringTable = Transcript.getStringTable();
        if (!StringUtils.isBlank(courseId)) {
            personTranscriptMapping = new PersonTranscriptMapping(appContext, connection);
            // This single-course entry decides whether work is done and later supplies the
            // sections to iterate.
            entry = personTranscriptMapping.getEntry(user.getUserId(), courseId);
            if (entry.getStatus() == Module.EQUIVALENCY) {
                personTranscriptMapping = new PersonTranscriptMapping(appContext, connection);
                table = personTranscriptMapping.getEntryTable(user.getUserId());
                // findByCode returns the first match in table iteration order, or null when no
                // entry has code courseId.
                transcriptSet = this.findEntry(table.values(), courseId);
                // The resolver's grading flags come from the entry found in the table, not from
                // the entry looked up on its own above.
                boolean weightedGrading = transcriptSet.getGradingPolicy().isWeightedGrading();
                attemptValue = transcriptSet.getGradingPolicy().getAttemptValue();
                retakesAllowed = transcriptSet.getGradingPolicy().isRetakesAllowed();
                allowReenroll = transcriptSet.getGradingPolicy().isReenrollAllowed();
                resolver = new TranscriptResolverWithFallback();
                resolver.setTable(table);
                resolver.setContext(appContext);
                resolver.setRetakesAllowed(retakesAllowed);
                resolver.setReenrollAllowed(allowReenroll);
                resolver.setWeightedGrading(weightedGrading);
                resolver.setAttemptValue(attemptValue);
                // The rules come from the permitted object pool, which is loaded when the caller
                // passes none.
                Collection<Batch> collection = this.loadEquivalencyRules(appContext, connection, user, permittedObjects);
                resolver.setEquivalencyRules(collection);
                resolver.setTranscript(transcriptSet.getRecord());
                // Detail is switched on only when the context's settings enable it. Otherwise the
                // resolver keeps its own default.
                if (appContext != null && appContext.getConfig().getSettings().isDetailEnabled()) {
                    resolver.setDetailEnabled(true);
                }
                // Sections come from the grading policy of the entry looked up on its own, while
                // the other settings came from the table entry.
                Iterator iterator = entry.getGradingPolicy().getSections().values().iterator();
                // Without a string table only the first section is processed.
                do {
                    if (!iterator.hasNext()) {
                        return map;
                    }
                    section = (CourseSection) iterator.next();
                    resolver.setSection(section);
                    // The same resolver is reused for every section and only the section changes
                    // between calls, so every setting above applies to each resolve.
                    map.put(section.getCode(), resolver.resolve());
                } while (stringTable != null);
            }
        }
        return map;
    }

    private TranscriptEntry3 findEntry(Collection<TranscriptEntry3> transcriptRow, String courseId) {
        return TranscriptEntry3.findByCode(transcriptRow, courseId);
    }

    private Collection<Batch> loadEquivalencyRules(ContextManager appContext, Connection connection, User user, PermittedObjectPool permittedObjects) {
        if (permittedObjects == null) {
            // When the caller gives no pool, one is fetched for the user's account over the same
            // connection.
            permittedObjects = appContext.getPermittedObjectPool(user.getAccountId(), connection);
        }
        CacheGuard cacheGuard = new CacheGuard(appContext, connection);
        // Returns the permitted objects of type PERSON_EQUIVALENCY_RULE_TARGET, as CacheGuard
        // resolves them.
        return cacheGuard.getTargets(permittedObjects, ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);
    }
}
