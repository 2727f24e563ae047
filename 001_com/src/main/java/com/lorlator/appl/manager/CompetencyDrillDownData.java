/*
 * Gathers what a template needs to show one competency for a user: its identity, status, module
 * rules, description, language bundles and the learning modules that make it up. Modules are
 * stored by learning id, and the module getters rebuild lists from that map on each call; the
 * required and optional views and the grace, expiring and renewal lists all come from it. A
 * LearningPath of modules can be attached later through setModuleSequences, and accept walks it
 * once the visitor accepts the competency. Achieved-level data comes from an optional SessionInfo
 * that only the shorter constructor sets.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.Iterables;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.learningpath.LearningPathNode;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.util.Validate;
import com.lorlator.view.link.CompetencyUrlBuilder;
import com.lorlator.view.catalogviewer.DescriptionFormatter;
import com.lorlator.view.completion.AcquireMethod;
import com.lorlator.view.template.TemplateMethod;
import com.lorlator.view.template.TemplateUsage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TemplateMethod(usage = TemplateUsage.TEMPLATE)
public class CompetencyDrillDownData implements LearningPathNode,
		LanguageBundleHolder<CompetencyContent> {

	/**
	 * Length limit handed to DescriptionFormatter.shorten by getShortenDescription.
	 */
	private static final int MAX_DESC_SIZE = 200;

	protected final String competencyId;
	protected String competencyName;
	protected final CompetencyStatus competencyStatus;

	protected final boolean isRequireAllModule;
	protected final int noOfModuleRequired;
	protected final AcquireMethod acquireMethod;
	
	// keyed by learning id
	protected final Map<String, LearningModuleDrillDownData> learningModules;

	protected final String refCode;
	protected String desc;

	private LearningPath<LearningModuleDrillDownData> moduleSequences;

	/**
	 * Stays null when the long constructor is called directly, which makes the achieved level
	 * title and order null.
	 */
	protected SessionInfo userCompetencyLevelData;

	private final TrainingHistoryLoader userDrillDownData;
	private final List<CompetencyContent> languageBundles;

	public CompetencyDrillDownData(TrainingHistoryLoader historyLoader, 
			CompetencyStatus status, CompetencyData competencyData, List<LearningModuleDrillDownData> list, SessionInfo sessionInfo) {
		// Takes every field from the CompetencyData, so its bundles are copied into a private list
		// just as in the long constructor.
		this(historyLoader, competencyData.competencyId, competencyData.competencyName, status, competencyData.requireAllModule,competencyData.noOfModuleRequired, competencyData.acquireMethod, list,
				competencyData.refCode, competencyData.desc, competencyData.getLanguageBundles());
		
		this.userCompetencyLevelData = sessionInfo;
	}

	public CompetencyDrillDownData(TrainingHistoryLoader userDrillDownData, String competencyId, String competencyName,
			CompetencyStatus competencyStatus, boolean isRequireAllModule, int noOfModuleRequired,
			AcquireMethod acquireMethod, List<LearningModuleDrillDownData> learningModules, String refCode, String desc,Collection<CompetencyContent> languageBundles) {
		this.userDrillDownData = userDrillDownData;
		// Modules are put in by learning id, so two inputs with the same id leave only the later
		// one; the loop below needs this map created first.
		this.learningModules = new HashMap<String, LearningModuleDrillDownData>();
		this.competencyId = competencyId;
		this.competencyName = competencyName;
		this.competencyStatus = competencyStatus;
		this.isRequireAllModule = isRequireAllModule;
		this.noOfModuleRequired = noOfModuleRequired;
		this.acquireMethod = acquireMethod;
		this.refCode = refCode;
		this.desc = desc;
		for (LearningModuleDrillDownData learningModuleDrillDownData : learningModules) {
			addLearningModule(learningModuleDrillDownData);
		}
		this.languageBundles = new ArrayList<CompetencyContent>();
		// A null or empty collection leaves the list empty rather than null, so the bundle getters
		// and setters always have a list to work on.
		if(!Validate.isEmpty(languageBundles)){
			this.languageBundles.addAll(languageBundles);
		}
	}
	
	public String getRefCode() {
		return refCode;
	}
	
	public String getDesc() {
		return desc;
	}

	public String getCompetencyId() {
		return competencyId;
	}


	public String getCompetencyName() {
		return competencyName;
	}
	
	public CompetencyStatus getCompetencyStatus() {
		return competencyStatus;
	}
	
	public String getAchievedLevelTitle() {
		return this.getUserCompetencyLevelData() != null ? this.getUserCompetencyLevelData().getLevelTitle() : null;
	}
	
	public Integer getAchievedLevelOrder() {
		return this.getUserCompetencyLevelData() != null ? this.getUserCompetencyLevelData().getLevelOrder() : null;
	}

	public boolean isRequireAllModule() {
		return isRequireAllModule;
	}

	public int getNoOfModuleRequired() {
		return noOfModuleRequired;
	}
	
	public AcquireMethod getAcquireMethod() {
		return acquireMethod;
	}

	public SessionInfo getUserCompetencyLevelData() {
		return userCompetencyLevelData;
	}

	public String getCompetencyUrl(CompetencyUrlBuilder urlBuilder) {
		return urlBuilder.buildUrl(competencyId);
	}


	public boolean isCompetencyUrlForcePopup(CompetencyUrlBuilder urlBuilder) {
		return urlBuilder.isForcePopup();
	}
	
	public List<LearningModuleDrillDownData> getLearningModules() {
		// A fresh list is built from the map's values on every call, so its order follows the
		// HashMap and not the order in which the modules were passed in.
		return (List<LearningModuleDrillDownData>) com.lorlator.util.CollectionUtil.toList(
				new ArrayList<LearningModuleDrillDownData>(learningModules.values()));
	}
	
	public List<LearningModuleDrillDownData> getRequiredLearningModules() {
		// This view and the optional one both filter the full list with a filter built from this
		// competency, so that filter decides which view a module lands in.
		return (List<LearningModuleDrillDownData>) com.lorlator.util.CollectionUtil.filter(getLearningModules(),
				new RequiredModuleFilter(this));
	}
	
	public List<LearningModuleDrillDownData> getOptionalLearningModules() {
		return (List<LearningModuleDrillDownData>) com.lorlator.util.CollectionUtil.filter(getLearningModules(),
				new OptionalModuleFilter(this));
	}

	protected void addLearningModule(LearningModuleDrillDownData learningModuleDrillDownData) {
		learningModules.put(learningModuleDrillDownData.getLearningId(), learningModuleDrillDownData);
	}

	public LearningModuleDrillDownData getLearningModule(String learningId) {
		return learningModules.get(learningId);
	}

	public void setModuleSequences(LearningPath<LearningModuleDrillDownData> moduleSequences) {
		this.moduleSequences = moduleSequences;
	}
	
	public LearningPath<LearningModuleDrillDownData> getModuleSequences() {
		return moduleSequences;
	}
	
	final public ImmutableList<LearningModuleDrillDownData> getLearningModuleGracePeriodList() {
		// Each call rescans all modules, keeping the order getLearningModules gives.
		Builder<LearningModuleDrillDownData> builder = ImmutableList.builder();
		for (LearningModuleDrillDownData item : getLearningModules()) {
			if (item.isWithinGracePeriod())
				builder.add(item);
		}
		return builder.build();
	}

	final public ImmutableList<LearningModuleDrillDownData> getLearningModuleExpiringList() {
		Builder<LearningModuleDrillDownData> builder = ImmutableList.builder();
		for (LearningModuleDrillDownData item : getLearningModules()) {
			if (item.isExpiring())
				builder.add(item);
		}
		return builder.build();
	}

	final public ImmutableList<LearningModuleDrillDownData> getLearningModuleRenewalPeriodList() {
		Builder<LearningModuleDrillDownData> builder = ImmutableList.builder();
		for (LearningModuleDrillDownData item : getLearningModules()) {
			if (item.isInRenewalPeriod())
				builder.add(item);
		}
		return builder.build();
	}
	
	final public boolean requiresWarning() {
		// Checks the three lists in turn and stops at the first non-empty one, so a module within
		// its grace period means the other two lists are never built.
		return ((getLearningModuleGracePeriodList().isEmpty() == false))
				|| ((getLearningModuleExpiringList().isEmpty() == false))
				|| ((getLearningModuleRenewalPeriodList().isEmpty() == false));
	}

	public ImmutableList<LearningModuleDrillDownData> getSortedModuleSequences() {
		// Returns null rather than an empty list until setModuleSequences has been given a path.
		return moduleSequences == null ? null : moduleSequences.getItems();
	}
	
	public final String getStatusLabelKey() {
		return getCompetencyStatus().getLabelKey();
	}

	public final String getStatusCssClass() {
		return getCompetencyStatus().getCssClass();
	}

	@Override
	public void accept(LearningPathVisitor visitor) {
		// The modules in the attached path are visited only when visitCompetency returns true, and
		// setModuleSequences must have been called before that happens.
		if (visitor.visitCompetency(this)) {
			getModuleSequences().visitAll(visitor);
		}
	}

	public TrainingHistoryLoader getUserDrillDownData() {
		return userDrillDownData;
	}
	
	public String getShortenDescription() {
		// Passes null as the first argument along with the limit of 200.
		return DescriptionFormatter.shorten(null, desc, MAX_DESC_SIZE);
	}

	@Override
	public ImmutableList<CompetencyContent> getLanguageBundles() {
		// Returns a snapshot, so later setter calls do not show up in a list already handed out.
		return ImmutableList.copyOf(languageBundles);
	}

	/**
	 * Iterables.find throws NoSuchElementException when no bundle is valid, including when the
	 * list is empty.
	 */
	@Override
	public CompetencyContent getPrimaryBundle() {
		return Iterables.find(languageBundles, LocalizedItem.VALID_FILTER);
	}
	
	@Override
	public void setLanguageBundle(String languageCode, CompetencyContent languageBundle) {
		// Appends to the list and replaces nothing, so getPrimaryBundle still returns the first
		// valid bundle in insertion order.
		languageBundles.add(languageBundle);
	}
	
	public void setLanguageBundles(Collection<CompetencyContent> languageBundles) {
		// Adds to the bundles already held rather than replacing them.
		this.languageBundles.addAll(languageBundles);
	}

	public void setCompetencyName(String competencyName) {
		this.competencyName = competencyName;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
	
}
