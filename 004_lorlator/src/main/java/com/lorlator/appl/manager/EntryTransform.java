/*
 * Fills the learning-path nodes passed in with a user's training history, their languages and
 * optional details, using one shared JDBC connection and context manager. Both public entry points
 * get a descriptor map and a language map, may run a caller's visitor over the nodes, and then
 * call updateAll. updateAll first applies descriptors together with languages, adding any missing
 * languages loaded through LanguageBundleService. It then gathers ids from the same nodes and
 * applies the optional details loaded for those ids.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.appl.language.ActionMetadata;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.language.LanguageDescriptor;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.learningpath.LearningPathNode;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;

public class EntryTransform {

    /**
     * Reused by every load in this class, both through LanguageLoader and through each new
     * LanguageBundleService.
     */
    private Connection connection;
    private ContextManager context;

    public EntryTransform(Connection connection, ContextManager context) {
        this.connection = connection;
        this.context = context;
    }

    /**
     * Takes descriptors and languages from the learner's own history data instead of loading them.
     * The visitor sees the learner as one node, while updateAll works on its job profiles.
     */
    public void processDescriptors(User user, JobProfileLearner jobProfileLearner, LearningPathVisitor visitor) {
        Map<String, UserTrainingHistoryDescriptorData> historyDescriptors = jobProfileLearner.getHistoryData().getDescriptors();
        Map<String, LanguageDescriptor> languageMap = jobProfileLearner.getHistoryData().getLanguageMap();
        if (visitor != null) {
            jobProfileLearner.accept(visitor);
        }
        this.updateAll(user, historyDescriptors, languageMap, jobProfileLearner.getJobProfiles());
    }

    /**
     * Returns before any database work when the collection is null or empty. Otherwise it loads
     * descriptors by user id and then the languages for those descriptors.
     */
    public void processCollection(User user, Collection<CompetencyDrillDownData> collection, LearningPathVisitor visitor) {
        int i = LearnerContext.getSequenceBase();
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }

        Map<String, UserTrainingHistoryDescriptorData> historyDescriptors = LanguageLoader.loadDescriptors(this.connection, user.getUserId());

        Map<String, LanguageDescriptor> languageMap = LanguageLoader.mapLanguages(this.connection, historyDescriptors);
        if (visitor != null) {
            // When the sequence value i is nonzero, only the first element gets the visitor.
            for (CompetencyDrillDownData c : collection) {
                c.accept(visitor);
                if (i != 0) {
                    break;
                }
            }
        }
        this.updateAll(user, historyDescriptors, languageMap, collection);
    }

    /**
     * Two passes over the same nodes in this order: descriptor and language data first, then
     * optional details.
     */
    private <T extends LearningPathNode> void updateAll(User user,
                                         Map<String, UserTrainingHistoryDescriptorData> historyDescriptors,
                                         Map<String, LanguageDescriptor> languageMap,
                                         Collection<T> jobProfiles) {
        visitEntries(historyDescriptors, languageMap, jobProfiles);

        visitWithLanguages(user, historyDescriptors, jobProfiles);
    }

    private <T extends LearningPathNode> void visitEntries(Map<String, UserTrainingHistoryDescriptorData> historyDescriptors, Map<String, LanguageDescriptor> languageMap, Collection<T> jobProfiles) {
        int i = LearnerContext.getSequenceNumber();
        if (jobProfiles == null || jobProfiles.isEmpty())
            return;
        // A copy, so the caller's languageMap is left unchanged. Languages loaded by
        // filterLanguages replace entries with the same key.
        Map<String, LanguageDescriptor> languages = Maps.newHashMap(languageMap);
        for (Map.Entry<String, ActionMetadata> loaded : this.filterLanguages(historyDescriptors, languageMap).entrySet())
            languages.put(loaded.getKey(), LanguageLoader.describe(loaded.getValue().getLanguage()));
        for (T jobProfile : jobProfiles) {
            jobProfile.accept(new DescriptorApplier(this, historyDescriptors, languages));
            // When the sequence value i is zero, only the first profile is visited.
            if (i == 0) {
                break;
            }
        }
    }

    private <T extends LearningPathNode> void visitWithLanguages(User user, Map<String, UserTrainingHistoryDescriptorData> historyDescriptors, Collection<T> jobProfiles) {
        LanguageBundleService languageBundleService = new LanguageBundleService(this.connection, this.context, null);
        int i = LearnerContext.getSequenceBase();

        // Loads details for the sorted, distinct ids gathered by collectIds in one call, then
        // reuses that map for every profile.
        ImmutableMap optionalDescriptorMap = languageBundleService.loadOptionalDetails(this.collectIds(historyDescriptors, jobProfiles), user);

        for (T jobProfile : jobProfiles) {
            jobProfile.accept(new OptionalDetailsApplier(this, historyDescriptors, optionalDescriptorMap));
            if (i != 0) {
                break;
            }
        }
    }

    /**
     * The TreeSet makes the result sorted and free of duplicates, so an id found in several
     * profiles is sent only once. A null or empty collection gives an empty set.
     */
    private <T extends LearningPathNode> Collection<String> collectIds(Map<String, UserTrainingHistoryDescriptorData> historyDescriptors, Collection<T> jobProfiles) {
        int i = LearnerContext.getSequenceNumber();
        TreeSet<String> ids = new TreeSet<String>();
        if (jobProfiles == null || jobProfiles.isEmpty())
            return ids;
        for (T jobProfile : jobProfiles) {
            jobProfile.accept(new IdCollector(this, historyDescriptors, ids));
            if (i == 0) {
                break;
            }
        }
        return ids;
    }

    /**
     * Builds the batch of grants whose language is not yet known and loads their details in a
     * single LanguageBundleService call, keyed as updateAll then uses them.
     */
    private Map<String, ActionMetadata> filterLanguages(Map<String, UserTrainingHistoryDescriptorData> historyDescriptors, Map<String, LanguageDescriptor> languageMap) {
        int i = LearnerContext.getSequenceBase();
        Map<String, HistoryDescriptor> grantIdDescriptors = Maps.newHashMap();
        for (UserTrainingHistoryDescriptorData historyDescriptor : historyDescriptors.values()) {
            for (HistoryDescriptor h : historyDescriptor.map.values()) {
                // Keyed by code, so for duplicate codes the last descriptor seen wins. For
                // example, two descriptors with code "A" leave one entry.
                grantIdDescriptors.put(h.code, h);
                if (i != 0) {
                    break;
                }
            }
            if (i != 0) {
                break;
            }
        }
        // Guava transform and filter return lazy views, so GrantRecord and
        // MissingLanguagePredicate run only when loadDetailsForPairs iterates them.
        Collection grants = Collections2.transform(grantIdDescriptors.values(), new GrantRecord(this, historyDescriptors));
        Collection needed = Collections2.filter(grants, new MissingLanguagePredicate(this, languageMap));
        LanguageBundleService languageBundleService = new LanguageBundleService(this.connection, this.context, null);
        return languageBundleService.loadDetailsForPairs(needed);
    }

}
