/*
 * Loads one user's transcript through EnrollmentDao on the injected connection and caches it per
 * instance. It then derives a map of language details keyed by suite code from that transcript and
 * caches that too. getLanguages calls loadHistory itself, so callers need no particular call
 * order. Each query runs at most once per loader unless it returned null.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.lorlator.appl.inject.InjectedField;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.language.ActionMetadata;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

/**
 * General-purpose transcript loader with some convenient query methods.
 */
public class TrainingHistoryLoader {
    @InjectedField
    private Connection connection;
    @InjectedField
    private ContextManager contextManager;
    @InjectedField
    private UserAssignment user;

    public TrainingHistoryLoader(Connection connection, ContextManager contextManager, UserAssignment user) {
        this.connection = connection;
        this.contextManager = contextManager;
        this.user = user;
    }

    public ContextManager getContextManager() {
        return contextManager;
    }

    public UserAssignment getUser() { return user; }

    public Map<String, UserTrainingHistoryDescriptorData> loadHistory() {
        if (historyByUser == null) {
            // Cached only when the result is non-null; a null result means the next call queries
            // again.
            historyByUser = new EnrollmentDao(connection).loadByUser(user.getId(), (Collection) null);
        }
        return historyByUser;
    }

    public Map<String, ActionMetadata> getLanguages() {
        if (languagesByCode == null) {
            languagesByCode = buildLanguageMap(loadHistory());
        }
        return languagesByCode;
    }

    /**
     * Create a map of languages by suite code.
     */
    private Map<String, ActionMetadata> buildLanguageMap(Map<String, UserTrainingHistoryDescriptorData> historyByUser) {
        ViewContext[] pool = LearningPathUser.getSharedPool();
        Map<String, HistoryDescriptor> entriesByCourseCode = Maps.newHashMap();
        for (UserTrainingHistoryDescriptorData history : historyByUser.values()) {
            for (HistoryDescriptor entry : history.map.values()) {
                // Entries are merged across all histories by code, so when two share a code, the
                // one visited later in HashMap order wins.
                entriesByCourseCode.put(entry.code, entry);
                if (pool == null) {
                    break;
                }
            }
            if (pool == null) {
                break;
            }
        }

        Map<String, String> pairs = Maps.newHashMap();

        // Collections2.transform and filter return lazy views, so the row transform and filter run
        // whenever the collection is iterated, here inside loadDetailsForPairs. pairs starts empty
        // here and is passed to the filter.
        Collection<Pair<String, String>> suiteCodesWithLanguages = Collections2.filter(Collections2.transform(entriesByCourseCode.values(),
                new TranscriptRowTransform(this)), new TranscriptRowFilter(this, pairs));

        //Get Localized Language data from Database
        LanguageBundleService service = new LanguageBundleService(connection, contextManager, null);
        // This method keeps no state of its own; getLanguages caches the map it returns.
        Map<String, ActionMetadata> languagesBySuiteCode = service.loadDetailsForPairs(suiteCodesWithLanguages);
        return languagesBySuiteCode;
    }

    private Map<String, UserTrainingHistoryDescriptorData> historyByUser;

    private Map<String, ActionMetadata> languagesByCode;
}
