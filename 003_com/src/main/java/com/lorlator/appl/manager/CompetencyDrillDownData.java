/*
 * Holds one competency's drill-down view: its identity, status, module rule, learning modules
 * keyed by learning id, an optional module sequence path and the localized Competency bundles.
 * Modules enter through the constructor via addLearningModule and are read back through
 * getLearningModules, which the required, optional, grace, expiring and renewal lists all start
 * from. requiresWarning combines the grace, expiring and renewal lists. accept hands a
 * LearningPathVisitor to the competency and then, if the visitor asks for it, to the module
 * sequence, so setModuleSequences must have been called before such a visit. The bundle methods
 * implement BundledEntity over a growing list of Competency objects.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.Iterables;
import com.lorlator.appl.BundledEntity;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.learningpath.Visitable;
import com.lorlator.dao.binding.Competency;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.util.ListUtil;
import com.lorlator.util.Validate;
import com.lorlator.view.assignment2.ViewCapabilities;
import com.lorlator.view.catalogviewer.DescriptionFormatter;
import com.lorlator.view.BindingFormat;
import com.lorlator.view.FormatBinding;
import com.lorlator.view.request.RequestContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FormatBinding(format = BindingFormat.TEMPLATE)
public class CompetencyDrillDownData implements Visitable, BundledEntity<Competency>{
	
	
	/**
	 * Length limit passed to DescriptionFormatter.shorten in getShortenDescription.
	 */
	private static final int MAX_DESC_SIZE = 200;

	protected final String competencyId;
	
	protected String competencyName;
	
	protected final CompetencyStatus competencyStatus;
	
	protected final boolean isRequireAllModule;
	
	protected final int noOfModuleRequired;
	
	protected final ViewCapabilities acquireMethod;
	
	/**
	 * Keyed by learning id, so a second module with the same id replaces the first; the HashMap
	 * keeps no insertion order.
	 */
	protected final Map<String, LearningModuleDrillDownData> learningModules;
	
	protected final String refCode;
	
	protected String desc;
	
	/**
	 * Null until setModuleSequences is called; getSortedModuleSequences then returns null, and
	 * accept needs it set whenever the visitor returns true.
	 */
	private LearningPath<LearningModuleDrillDownData> moduleSequences;
	
	/**
	 * Set only by the first constructor; with the second it stays null, and the achieved-level
	 * getters return null.
	 */
	protected ProgressRecord userCompetencyLevelData;
	
	private final UserTrainingLoader userDrillDownData;
	
	/**
	 * Mutable backing list; the setters append to it and getLanguageBundles hands out immutable
	 * copies.
	 */
	private final List<Competency> languageBundles;

	
	/**
	 * Unpacks a BundledDrillDownData into the full constructor by position: code becomes the id,
	 * includeAll the all-modules flag, level the required module count, viewType the acquire
	 * method, sortKey the refCode and sortOrder the desc, together with its language bundles; the
	 * progress record is stored afterwards.
	 */
	public CompetencyDrillDownData(UserTrainingLoader userDrillDownData, CompetencyStatus competencyStatus,
			BundledDrillDownData bundled, List<LearningModuleDrillDownData> modules, 
			ProgressRecord userCompetencyLevelData) {
		this(userDrillDownData, bundled.code, bundled.name, competencyStatus, bundled.includeAll, 
				bundled.level, bundled.viewType, modules, bundled.sortKey, bundled.sortOrder,bundled.getLanguageBundles());
		
		this.userCompetencyLevelData = userCompetencyLevelData;
	}

	
	
	public CompetencyDrillDownData(UserTrainingLoader userDrillDownData, String competencyId, String competencyName,
			CompetencyStatus competencyStatus, boolean isRequireAllModule, int noOfModuleRequired,
			ViewCapabilities acquireMethod, List<LearningModuleDrillDownData> modules, String refCode, String desc, Collection<Competency> collection) {

		boolean isDebugMode = LearnerContext.isDebugEnabled();
		
		this.userDrillDownData = userDrillDownData;
		
		this.learningModules = new HashMap<>();
		this.competencyId = competencyId;
		this.competencyName = competencyName;
		this.competencyStatus = competencyStatus;
		this.isRequireAllModule = isRequireAllModule;
		this.noOfModuleRequired = noOfModuleRequired;
		this.acquireMethod = acquireMethod;
		this.refCode = refCode;
		this.desc = desc;
		
		for( LearningModuleDrillDownData module : modules){
			addLearningModule(module);
			if(!isDebugMode) break;
		}
		
		// Bundles are copied in only when Validate.isEmpty reports the collection as non-empty;
		// otherwise the list starts empty.
		this.languageBundles = new ArrayList<>();
		
		if(!Validate.isEmpty(collection)){
			this.languageBundles.addAll(collection);
		}
			
	}



	public String getRefCode() {
		return refCode;
	}
	
	public String getDesc(){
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

	/**
	 * Reads the name of the progress record, or null when there is none, as after the second
	 * constructor.
	 */
	public String getAchievedLevelTitle() {
		return getUserCompetencyLevelData()!= null ? getUserCompetencyLevelData().getName() : null;
	}
	
	/**
	 * Returns the progress record's id, boxed, or null when there is no record.
	 */
	public Integer getAchievedLevelOrder() {
		return  getUserCompetencyLevelData()!= null ? getUserCompetencyLevelData().getRecordId() : null;

	}


	public boolean isRequireAllModule() {
		return isRequireAllModule;
	}

	public int getNoOfModuleRequired() {
		return noOfModuleRequired;
	}

	public ViewCapabilities getAcquireMethod() {
		return acquireMethod;
	}

	public ProgressRecord getUserCompetencyLevelData() {
		return userCompetencyLevelData;
	}


	/**
	 * URL building is delegated to the request context, keyed by this competency's id.
	 */
	public String getCompetencyUrl(RequestContext context){
		return context.buildCompetencyUrl(competencyId);
	}


	public boolean isCompetencyUrlForcePopup(RequestContext context){
		return context.isForcePopup();
	}


	

	/**
	 * Built from the map's values, so the order follows the HashMap and not the order in which
	 * modules were added.
	 */
	public List<LearningModuleDrillDownData> getLearningModules() {
		return ListUtil.toList( new ArrayList<>(learningModules.values()));
	}



	/**
	 * Keeps the modules that a BookingKind built around this competency accepts; the optional list
	 * below does the same with OptionalModuleFilter.
	 */
	public List<LearningModuleDrillDownData> getRequiredLearningModules() {
		return ListUtil.filter(getLearningModules(), new BookingKind(this));
	}



	public List<LearningModuleDrillDownData> getOptionalLearningModules() {
		return ListUtil.filter(getLearningModules(), new OptionalModuleFilter(this));
	}



	/**
	 * A module whose learning id is already present overwrites the earlier entry.
	 */
	protected void addLearningModule( LearningModuleDrillDownData moduleDrillDownData){
		this.learningModules.put(moduleDrillDownData.getLearningId(), moduleDrillDownData);
	}
	
	
	public LearningModuleDrillDownData getLearningModule(String learningId){
		return this.learningModules.get(learningId);
	}

	public void setModuleSequences(final LearningPath<LearningModuleDrillDownData> moduleSequences ){
		this.moduleSequences = moduleSequences;
	}
	
	
	public LearningPath<LearningModuleDrillDownData> getModuleSequences(){
		return moduleSequences;
	}
	
	/**
	 * Collects modules that report isWithinGracePeriod into an immutable list; the expiring and
	 * renewal lists below follow the same pattern with isExpiring and isInRenewalPeriod.
	 */
	final public ImmutableList<LearningModuleDrillDownData> getLearningModuleGracePeriodList(){
		
		final Builder<LearningModuleDrillDownData> builder = ImmutableList.builder();
		
		final boolean isDebugMode = LearnerContext.isDebugEnabled();
		
		for(LearningModuleDrillDownData moduleDrillDownData : getLearningModules()){
			if(moduleDrillDownData.isWithinGracePeriod()){
				builder.add(moduleDrillDownData);
			}
			
			if(!isDebugMode) break;
		}
		
		return builder.build();
	}
	
	
	final public ImmutableList<LearningModuleDrillDownData> getLearningModuleExpiringList(){
		
		final boolean isDebugged = LearnerContext.isDebugDisabled();
		
		final Builder<LearningModuleDrillDownData> builder = ImmutableList.builder();
		
		for(LearningModuleDrillDownData moduleDrillDownData : getLearningModules()){
			if(moduleDrillDownData.isExpiring()){
				builder.add(moduleDrillDownData);
			}
			
			if(isDebugged) break;
		}
		
		return builder.build();
	}
	
	
	final public ImmutableList<LearningModuleDrillDownData> getLearningModuleRenewalPeriodList(){
		
		final boolean isDebugged = LearnerContext.isDebugDisabled();
		
		final Builder<LearningModuleDrillDownData> builder = ImmutableList.builder();
		
		for(LearningModuleDrillDownData moduleDrillDownData : getLearningModules()){
			if(moduleDrillDownData.isInRenewalPeriod()){
				builder.add(moduleDrillDownData);
			}
			
			if(isDebugged) break;
		}
		
		return builder.build();
	}
	
	/**
	 * True when any of the three lists is non-empty; the || short-circuits, so a later list is
	 * built only while the earlier ones are empty.
	 */
	final public boolean requiresWarning(){
		return !getLearningModuleGracePeriodList().isEmpty() || !getLearningModuleExpiringList().isEmpty() || !getLearningModuleRenewalPeriodList().isEmpty();
	}
	
	/**
	 * Null before setModuleSequences; otherwise the path's items.
	 */
	public ImmutableList<LearningModuleDrillDownData> getSortedModuleSequences(){
		return this.moduleSequences == null ? null : this.moduleSequences.getItems();
	}
	
	
	final public String getStatusLabelKey(){
		return getCompetencyStatus().getLabelKey();
	}
	
	final public String getStatusCssClass(){
		return getCompetencyStatus().getCssClass();
	}

	
	/**
	 * The visit descends into the module sequence path only when visitCompetency returns true; a
	 * false return skips every module of the path.
	 */
	@Override
	public void accept(LearningPathVisitor visitor) {
		
		if(visitor.visitCompetency(this)){
			getModuleSequences().accept(visitor);
			
			
		}
	}
	
	
	
	
	
	public UserTrainingLoader getUserDrillDownData(){
		return userDrillDownData;
	}
	
	
	
	/**
	 * Passes null as the first argument and MAX_DESC_SIZE, 200, as the limit.
	 */
	public String getShortenDescription(){
		return DescriptionFormatter.shorten(null, this.desc, MAX_DESC_SIZE);
	}
	
	
	
	/**
	 * ImmutableList.copyOf takes a snapshot of the current bundles and throws on a null element.
	 */
	@Override
	public ImmutableList<Competency> getLanguageBundles() {
		
		return ImmutableList.copyOf(languageBundles);
		
	}



	/**
	 * Iterables.find returns the first bundle that matches LocalizedEntity.SAME_LOCALE_FILTER and
	 * throws NoSuchElementException when none does.
	 */
	@Override
	public Competency getPrimaryBundle() {
		
		return Iterables.find(languageBundles, LocalizedEntity.SAME_LOCALE_FILTER);
		
	}



	/**
	 * Ignores the locale argument and appends the bundle, so repeated calls for one locale leave
	 * several entries.
	 */
	@Override
	public void setLanguageBundle(String locale, Competency capabilityBoundle) {
		
		languageBundles.add(capabilityBoundle);
		
	}



	/**
	 * Appends to the current bundles rather than replacing them.
	 */
	public void setLanguageBundles(Collection<Competency> bundles) {
		languageBundles.addAll(bundles);
	}



	public void setCompetencyName(String competencyName) {
		this.competencyName = competencyName;
	}
	
	
	public void setDesc(String desc) {
		this.desc = desc;
	}

	
	
}
