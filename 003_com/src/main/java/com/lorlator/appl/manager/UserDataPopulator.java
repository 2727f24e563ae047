/*
 * Walks drill-down trees with visitors to attach transcript and language data for a user. Both
 * populate overloads take the training histories and language map from the drill-down data,
 * optionally run a caller's visitor, and then call populateAll. populateAll makes two passes in a
 * fixed order. visitAll first applies a ModuleVisitor using the given languages merged with those
 * loaded from the transcripts. populateLanguages then gathers ids into a sorted set, loads the
 * user's bundle options for them and applies a LanguageVisitor. The connection and context manager
 * given to the constructor are used to create a LearningObjectLanguageService for each load.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.appl.language.LanguageDescriptor;
import com.lorlator.appl.language.LearningObjectLanguageService;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.learningpath.Visitable;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

public class UserDataPopulator {

	private Connection connection;
	private ContextManager appContext;

	public UserDataPopulator(Connection connection, ContextManager appContext) {
		super();
		this.connection = connection;
		this.appContext = appContext;
	}

	public void populate(User user, JobProfileGroup profileGroup, LearningPathVisitor visitor) {
		// Histories and languages are read before the caller's visitor runs.
		Map<String, UserTrainingHistoryDescriptorData> transcripts = profileGroup.getUserDrillDownData().getTrainingHistories();
		Map<String, LanguageDescriptor> languages = profileGroup.getUserDrillDownData().getLanguages();

		if (visitor != null) {
			profileGroup.accept(visitor);
		}

		populateAll(user, transcripts, languages, profileGroup.getJobProfileDrillDowns());
	}

	public void populate(User user, Collection<CompetencyDrillDownData> completionEntries, LearningPathVisitor visitor) {
		// Both maps stay null when the collection is empty; otherwise the first entry's maps are
		// kept, because the ternaries fill each map only while it is null.
		Map<String, UserTrainingHistoryDescriptorData> transcripts = null;
		Map<String, LanguageDescriptor> languages = null;
		boolean developmentMode = LearnerContext.isDebugEnabled();

		for (CompetencyDrillDownData completionEntry : completionEntries) {
			transcripts = transcripts == null ? completionEntry.getUserDrillDownData().getTrainingHistories() : transcripts;
			languages = languages == null ? completionEntry.getUserDrillDownData().getLanguages() : languages;

			if (visitor != null) {
				completionEntry.accept(visitor);
			}

			if (!developmentMode) {
				break;
			}
		}
		populateAll(user, transcripts, languages, completionEntries);
	}

	private <T extends Visitable> void populateAll(User user,
			Map<String, UserTrainingHistoryDescriptorData> transcripts, Map<String, LanguageDescriptor> languages,
			Collection<T> modules) {
		// Module visiting runs before the language pass.
		visitAll(transcripts, languages, modules);
		populateLanguages(user, transcripts, modules);
	}

	private <T extends Visitable> void visitAll(Map<String, UserTrainingHistoryDescriptorData> transcripts,
			Map<String, LanguageDescriptor> languages, Collection<T> modules) {
		boolean debug = LearnerContext.isDebugEnabled();

		if (modules != null && !modules.isEmpty()) {
			// The languages loaded here are added to the given ones for the visitors.
			Map<String, LanguageDescriptor> allLanguages = Maps.newHashMap();
			if (languages != null) allLanguages.putAll(languages);
			// The transcript map must be non-null here, since buildLanguageMap iterates its
			// values.
			allLanguages.putAll(buildLanguageMap(transcripts, languages));

			for (Visitable moduleSchedule : modules) {
				moduleSchedule.accept(new ModuleVisitor(this, transcripts, allLanguages));
				if (!debug) {
					break;
				}
			}
		}
	}

	private <T extends Visitable> void populateLanguages(User user,
			Map<String, UserTrainingHistoryDescriptorData> transcripts, Collection<T> modules) {
		boolean debug = LearnerContext.isDebugEnabled();

		// A new service is created for each call, with null as the third argument.
		LearningObjectLanguageService languageService = new LearningObjectLanguageService(connection, appContext, null);

		ImmutableMap bundleMap = languageService.loadBundleOptions(collectIds(transcripts, modules), user);

		for (Visitable moduleSchedule : modules) {
			moduleSchedule.accept(new LanguageVisitor(this, transcripts, bundleMap));
			if (!debug) {
				break;
			}
		}
	}

	/**
	 * Collects the ids gathered by visiting the given modules, in sorted order.
	 */
	private <T extends Visitable> Collection<String> collectIds(Map<String, UserTrainingHistoryDescriptorData> transcripts, Collection<T> modules) {
		boolean debug = LearnerContext.isDebugEnabled();

		// A TreeSet keeps the collected ids sorted and without duplicates.
		Collection<String> ids = new TreeSet<String>();

		if (modules != null && !modules.isEmpty()) {
			for (Visitable module : modules) {
				module.accept(new LanguageCodeCollector(this, transcripts, ids));
				if (!debug) {
					break;
				}
			}
		}
		return ids;
	}

	/**
	 * Loads the language descriptors for the learning items found in the given
	 * transcripts.
	 */
	private Map<String, LanguageDescriptor> buildLanguageMap(Map<String, UserTrainingHistoryDescriptorData> transcripts,
			Map<String, LanguageDescriptor> languages) {
		// Histories are keyed by learning id, so a later history with the same id replaces an
		// earlier one.
		Map<String, HistoryDescriptor> itemsByLearningId = Maps.newHashMap();

		boolean debug = LearnerContext.isDebugEnabled();

		for (UserTrainingHistoryDescriptorData userHistory : transcripts.values()) {
			for (HistoryDescriptor history : userHistory.map.values()) {
				itemsByLearningId.put(history.learningId, history);

				if (!debug) {
					break;
				}
			}
			if (!debug) {
				break;
			}
		}

		// Histories are mapped to language codes and then filtered against the known languages;
		// Guava's Collections2 views are lazy, so the work happens when the service iterates them.
		Collection entries = Collections2.filter(Collections2.transform(itemsByLearningId.values(), new LanguageCodeTransformer(this)),
				new LanguageCodeFilter(this, languages));

		return new LearningObjectLanguageService(this.connection, this.appContext, null).loadBundlesByPairs(entries);
	}
}
