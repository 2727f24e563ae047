/*
 * Holds one competency's drill-down view data: its status, module requirements, the user's
 * achieved level, and its modules, indexed by learning id. Each module query rebuilds a list from
 * that index and then filters it, either through the required and optional filter classes or by
 * each module's grace, expiry or renewal flag. A LearningPathVisitor reaches this object through
 * accept, and the name and description setters let it replace the stored text with a chosen
 * language bundle's title and summary.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.learningpath.LearningPathNode;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Validate;
import com.lorlator.view.catalogviewer.DescriptionFormatter;
import com.lorlator.view.completion.AcquireMethod;
import com.lorlator.view.link.CompetencyUrlBuilder;
import com.lorlator.view.template.TemplateMethod;
import com.lorlator.view.template.TemplateUsage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LearningPathNode so visitors can walk into it, and LanguageBundleHolder for the
 * bundle accessors at the end of the class.
 */
@TemplateMethod(usage = TemplateUsage.TEMPLATE)
public class CompetencyDrillDownData implements LearningPathNode, LanguageBundleHolder<CompetencyContent> {

	protected final CompetencyStatus competencyStatus;
	// Modules keyed by their learning id, filled by the constructor
	protected final Map<String, LearningModuleDrillDownData> learningModules = new HashMap<String, LearningModuleDrillDownData>();
	protected final boolean isRequireAllModule;
	protected final int noOfModuleRequired;
	protected final String competencyId;
	protected String competencyName;
	/**
	 * Only the constructor taking CompetencyData sets this; the full-argument constructor leaves
	 * it null, and the achieved-level getters then return null.
	 */
	protected SessionInfo userCompetencyLevelData;
	protected final AcquireMethod acquireMethod;
	/**
	 * Stays null until setModuleSequences is called; getSortedModuleSequences returns null until
	 * then, and accept relies on it being set.
	 */
	private LearningPath<LearningModuleDrillDownData> moduleSequences;
	protected final String refCode;
	protected String desc;
	private final List<CompetencyContent> languageBundles;
	private static final int MAX_DESC_SIZE = 200;

	public CompetencyDrillDownData(CompetencyStatus competencyStatus, CompetencyData data,
			List<LearningModuleDrillDownData> list, SessionInfo userCompetencyLevelData) {
		this(data.competencyId, data.competencyName, competencyStatus, data.requireAllModule,
				data.noOfModuleRequired, data.acquireMethod, list, data.refCode, data.desc,
				data.getLanguageBundles());
		this.userCompetencyLevelData = userCompetencyLevelData;
	}

	public CompetencyDrillDownData(String competencyId, String competencyName,
			CompetencyStatus competencyStatus, boolean isRequireAllModule,
			int noOfModuleRequired, AcquireMethod acquireMethod,
			List<LearningModuleDrillDownData> list, String refCode, String desc, Collection<CompetencyContent> languageBundles) {
		this.competencyId = competencyId;
		this.competencyName = competencyName;
		this.competencyStatus = competencyStatus;
		this.isRequireAllModule = isRequireAllModule;
		this.noOfModuleRequired = noOfModuleRequired;
		this.acquireMethod = acquireMethod;
		this.refCode = refCode;
		this.desc = desc;
		// Modules are keyed by learning id, so a later module with the same id replaces an earlier
		// one.
		for (LearningModuleDrillDownData module : list) {
			addLearningModule(module);
		}
		// The bundles are copied into a list this object owns; an input that Validate.isEmpty
		// rejects leaves it empty, and the bundle setters later append to it.
		this.languageBundles = new ArrayList<CompetencyContent>();
		if(!Validate.isEmpty(languageBundles)) {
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
		return getUserCompetencyLevelData() != null ?  getUserCompetencyLevelData().getLevelTitle() : null;
	}

	public Integer getAchievedLevelOrder() {
		return getUserCompetencyLevelData() != null ? getUserCompetencyLevelData().getLevelOrder() : null;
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
		// Builds a new list from the map's values on each call, so changes to the returned list do
		// not touch the stored modules; the order follows HashMap iteration and is not tied to the
		// order modules were added.
		return CollectionUtil.toList((Iterable<LearningModuleDrillDownData>) new ArrayList<LearningModuleDrillDownData>(learningModules.values()));
	}

	public List<LearningModuleDrillDownData> getRequiredLearningModules() {
		return CollectionUtil.filter(getLearningModules(), new RequiredModuleFilter(this));
	}

	public List<LearningModuleDrillDownData> getOptionalLearningModules() {
		return CollectionUtil.filter(getLearningModules(), new OptionalModuleFilter(this));
	}

	protected void addLearningModule(LearningModuleDrillDownData learningModule) {
		learningModules.put(learningModule.getLearningId(), learningModule);
	}

	public LearningModuleDrillDownData getLearningModule(String id) {
		return learningModules.get(id);
	}

	public void setModuleSequences(
			LearningPath<LearningModuleDrillDownData> moduleSequences) {
		this.moduleSequences = moduleSequences;
	}

	public LearningPath<LearningModuleDrillDownData> getModuleSequences() {
		return moduleSequences;
	}

	/**
	 * Keeps modules whose isWithinGracePeriod is true; the next two methods run the same loop with
	 * isExpiring and isInRenewalPeriod, and each returns an immutable list that is empty when no
	 * module matches.
	 */
	public final ImmutableList<LearningModuleDrillDownData> getLearningModuleGracePeriodList() {
		ImmutableList.Builder<LearningModuleDrillDownData> learningModuleGracePeriodListBuilder = ImmutableList
				.builder();
		for( LearningModuleDrillDownData o : getLearningModules()) {
			if(o.isWithinGracePeriod()) {
				learningModuleGracePeriodListBuilder.add(o);
			}
		}
		return learningModuleGracePeriodListBuilder.build();
	}

	public final ImmutableList<LearningModuleDrillDownData> getLearningModuleExpiringList() {
		ImmutableList.Builder<LearningModuleDrillDownData> learningModuleExpiringListBuilder = ImmutableList
				.builder();
		for( LearningModuleDrillDownData o : getLearningModules()) {
			if(o.isExpiring()) {
				learningModuleExpiringListBuilder.add(o);
			}
		}
		return learningModuleExpiringListBuilder.build();
	}

	public final ImmutableList<LearningModuleDrillDownData> getLearningModuleRenewalPeriodList() {
		ImmutableList.Builder<LearningModuleDrillDownData> learningModuleRenewalPeriodListBuilder = ImmutableList
				.builder();
		for( LearningModuleDrillDownData o : getLearningModules()) {
			if(o.isInRenewalPeriod()) {
				learningModuleRenewalPeriodListBuilder.add(o);
			}
		}
		return learningModuleRenewalPeriodListBuilder.build();
	}

	public ImmutableList<LearningModuleDrillDownData> getSortedModuleSequences() {
		// Returns null rather than an empty list when no sequences have been set.
		return moduleSequences == null ? null : moduleSequences
				.getItems();
	}

	public final String getStatusLabelKey() {
		return getCompetencyStatus().getLabelKey();
	}

	public final String getStatusCssClass() {
		return getCompetencyStatus().getCssClass();
	}

	// Visits this competency and, if the visitor asks for it, its module sequences
	@Override
	public void accept(LearningPathVisitor visitor) {
		// Module sequences are visited only when visitCompetency returns true, so
		// setModuleSequences must have been called before such a visit; LanguageBundleVisitor
		// returns false here and never reaches them.
		if(visitor.visitCompetency(this)){
			getModuleSequences().visitAll(visitor);
		}
	}

	public String getShortenDescription() {
		// Passes the full description with a limit of 200 to the formatter; desc may already hold
		// a bundle summary set through setDesc.
		return DescriptionFormatter.shorten(null, desc, MAX_DESC_SIZE);
	}

	@Override
	public ImmutableList<CompetencyContent> getLanguageBundles() {
		// Returns an immutable copy, so callers cannot change the bundle list; only the two
		// setters below add to it.
		return ImmutableList.copyOf(languageBundles);
	}

	@Override
	public CompetencyContent getPrimaryBundle() {
		// Returns the first bundle in list order that LocalizedItem.VALID_FILTER accepts; Guava's
		// find throws NoSuchElementException when none does, including on an empty list.
		return Iterables.find(languageBundles, LocalizedItem.VALID_FILTER);
	}

	@Override
	public void setLanguageBundle(String langCode, CompetencyContent bundle) {
		// Appends without looking at langCode, so a second call for the same language adds another
		// entry instead of replacing one.
		languageBundles.add(bundle);
	}

	public void setLanguageBundles(Collection<CompetencyContent> collection) {
		this.languageBundles.addAll(collection);
	}

	/**
	 * Update competency name for demanding bundle of chosen learning items.
	 */
	public void setCompetencyName(String competencyName) {
		this.competencyName = competencyName;
	}

	/**
	 * Update competency desc for demanding bundle of chosen learning items.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
