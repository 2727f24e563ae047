/*
 * Applies an optional visitor to a user's drill-downs and then enriches them with language data in
 * two passes run by applyTrainingHistory. The first pass gives each node a PathVisitor with the
 * training history and a language map, built from the given languages plus those fetched for
 * transcript entries. The second collects language keys with KeyCollectingVisitor, loads optional
 * details for them once, and hands the result to a LanguageVisitor per node. The connection and
 * ContextManager are only passed to LanguageBundleService.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.language.LanguageDescriptor;
import com.lorlator.appl.learningpath.LearningPathNode;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.transcript.TranscriptEntry2;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

public class LearningPathDataLoader {
	
	private Connection connection;
	
	private ContextManager coreService;
	
	public LearningPathDataLoader(Connection connection, ContextManager coreService) {
		this.connection = connection;
		this.coreService = coreService;
	}
	
	/**
	 * History and languages come from the path user's drill-down data, and the caller's visitor
	 * runs before both language passes.
	 */
	public void applyVisitorToPath(UserAssignment user, LearningPathJobUser pathUser, LearningPathVisitor visitor) {
		
		Map<String, UserTrainingHistoryDescriptorData> userHistory = pathUser.getUserDrillDownData().getTrainingHistory();
		Map<String, LanguageDescriptor> languages = pathUser.getUserDrillDownData().getLanguages();
		
		if(visitor != null) pathUser.accept(visitor);
		
		applyTrainingHistory(user, userHistory, languages, pathUser.getDrillDowns());
		
	}
	
	/**
	 * History and languages are taken from the first competency that provides them; an empty
	 * collection leaves both null.
	 */
	public void applyVisitorToCollection(UserAssignment user, Collection<CompetencyDrillDownData> competencies, LearningPathVisitor visitor) {
		
		Map<String, UserTrainingHistoryDescriptorData> userHistory = null;
		Map<String, LanguageDescriptor> languages = null;
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		for (CompetencyDrillDownData competencyDrillDownData : competencies) {
			if(userHistory == null) userHistory = competencyDrillDownData.getUserDrillDownData().getTrainingHistory();
			if(languages == null) languages = competencyDrillDownData.getUserDrillDownData().getLanguages();
			if(visitor != null) competencyDrillDownData.accept(visitor);
			if(pool == null) break;
		}
		
		applyTrainingHistory(user, userHistory, languages, competencies);
		
	}
	
	/**
	 * The language-map pass runs before the key-collection pass.
	 */
	private <T extends LearningPathNode> void applyTrainingHistory(UserAssignment user, Map<String, UserTrainingHistoryDescriptorData> userHistory, Map<String, LanguageDescriptor> languages, Collection<T> drillDowns) {
		visitWithLanguage(userHistory, languages, drillDowns);
		applyLanguageLookup(user, userHistory, drillDowns);
	}
	
	private <T extends LearningPathNode> void visitWithLanguage(Map<String, UserTrainingHistoryDescriptorData> userHistory, Map<String, LanguageDescriptor> languages, Collection<T> drillDowns) {
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		do {
			if(drillDowns == null || drillDowns.isEmpty()) break;
			
			Map<String, LanguageDescriptor> allLanguages = Maps.newHashMap();
			if(languages != null) allLanguages.putAll(languages);
			// Fetched entries are added after the given languages, so on a shared key the fetched
			// descriptor wins.
			allLanguages.putAll(buildLanguageMap(userHistory, languages));
			
			for (LearningPathNode drillDown : drillDowns) {
				drillDown.accept(new PathVisitor(this, userHistory, allLanguages));
				if(pool == null) break;
			}
			
		} while(false);
	}
	
	private <T extends LearningPathNode> void applyLanguageLookup(UserAssignment user, Map<String, UserTrainingHistoryDescriptorData> userHistory, Collection<T> drillDowns) {
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		LanguageBundleService languageRepository = new LanguageBundleService(connection, coreService, null);
		// Keys are gathered from the same drill-downs before the details are loaded once for all
		// of them.
		Collection<String> userLanguageKeys = collectLanguageKeys(userHistory, drillDowns);
		
		ImmutableMap redirects = languageRepository.loadOptionalDetails(userLanguageKeys, user);
		
		for (LearningPathNode drillDown : drillDowns) {
			drillDown.accept(new LanguageVisitor(this, userHistory, redirects));
			if(pool == null) break;
		}
	}
	
	private <T extends LearningPathNode> Collection<String> collectLanguageKeys(Map<String, UserTrainingHistoryDescriptorData> userHistory, Collection<T> drillDowns) {
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		// The TreeSet keeps the keys sorted and free of duplicates; it stays empty when there are
		// no drill-downs.
		TreeSet<String> userLanguages = new TreeSet<String>();
		
		do {
			if(drillDowns == null || drillDowns.isEmpty()) break;
			
			for (LearningPathNode drillDown : drillDowns) {
				drillDown.accept(new KeyCollectingVisitor(this, userHistory, userLanguages));
				if(pool == null) break;
			}
			
		} while(false);
		
		return userLanguages;
	}
	
	/**
	 * Keeps one transcript entry per language id; a later entry replaces an earlier one. Only
	 * languages not already in the given map are fetched. The result is returned and merged with
	 * the given map for the visitor call above.
	 */
	private Map<String, LanguageDescriptor> buildLanguageMap(Map<String, UserTrainingHistoryDescriptorData> userHistory, Map<String, LanguageDescriptor> languages) {
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		Map<String, TranscriptEntry2> languageMap = Maps.newHashMap();
		
		do {
			for (UserTrainingHistoryDescriptorData courseHistory : userHistory.values()) {
				for (TranscriptEntry2 transcriptEntry2 : courseHistory.map.values()) {
					languageMap.put(transcriptEntry2.languageId, transcriptEntry2);
					if(pool == null) break;
				}
				if(pool == null) break;
			}
		} while(false);
		
		// Both Guava results are lazy views, so the mapping and filtering run when getByPairs
		// iterates them.
		Collection lookupLanguages = Collections2.transform(languageMap.values(), new LanguageMapper(this));
		Collection newLanguages = Collections2.filter(lookupLanguages, new LanguageFilter(this, languages));
		
		LanguageBundleService languageBundleService = new LanguageBundleService(connection, coreService, null);
		return languageBundleService.getByPairs(newLanguages);
	}
	
}
