package com.lorlator.appl.manager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.learningpath.LearningPathNode;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.dao.content.LocalizedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One job profile of a learner's drill-down: its competencies keyed by competency id, the job
 * group it was reached through, and its language bundles.
 */
public class JobProfileDrillDownData implements LearningPathNode, LanguageBundleHolder<JobProfileContent> {

	private final String jobProfileId;
	private String jobProfileName;
	private String desc;
	private String jpGroupCode;
	private String jpGroupName;
	private final Map<String, CompetencyDrillDownData> competencies;
	private final List<JobProfileContent> languageBundles;

	public JobProfileDrillDownData(String jobProfileId, String jobProfileName, String desc,
			List<CompetencyDrillDownData> competencies, Collection<JobProfileContent> languageBundles) {
		this.jobProfileId = jobProfileId;
		this.jobProfileName = jobProfileName;
		this.desc = desc;
		// Keeps the order of the given list. A repeated competency id replaces the earlier
		// competency but keeps its position.
		this.competencies = new LinkedHashMap<String, CompetencyDrillDownData>();
		for (CompetencyDrillDownData competency : competencies) {
			this.competencies.put(competency.getCompetencyId(), competency);
		}
		// A null bundle collection gives an empty list rather than failing.
		this.languageBundles = new ArrayList<JobProfileContent>();
		if (languageBundles != null) {
			this.languageBundles.addAll(languageBundles);
		}
	}

	/**
	 * A copy that shares the competencies and bundles of the given one, so each job group a
	 * profile is reached through gets its own group code and name.
	 */
	public JobProfileDrillDownData(JobProfileDrillDownData other) {
		this.jobProfileId = other.jobProfileId;
		this.jobProfileName = other.jobProfileName;
		this.desc = other.desc;
		// Copied only as a start. Each group then sets its own code and name on the copy.
		this.jpGroupCode = other.jpGroupCode;
		this.jpGroupName = other.jpGroupName;
		// Shared, not copied: a change to the competencies through one copy shows in all of them.
		this.competencies = other.competencies;
		// Shared as well, so setLanguageBundle on a copy also adds to the original.
		this.languageBundles = other.languageBundles;
	}

	public String getJobProfileId() {
		return jobProfileId;
	}

	public String getJobProfileName() {
		return jobProfileName;
	}

	public void setJobProfileName(String jobProfileName) {
		this.jobProfileName = jobProfileName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getJpGroupCode() {
		return jpGroupCode;
	}

	public void setJpGroupCode(String jpGroupCode) {
		this.jpGroupCode = jpGroupCode;
	}

	public String getJpGroupName() {
		return jpGroupName;
	}

	public void setJpGroupName(String jpGroupName) {
		this.jpGroupName = jpGroupName;
	}

	public List<CompetencyDrillDownData> getCompetencies() {
		// A new list each call. Changing it doesn't change the profile.
		return new ArrayList<CompetencyDrillDownData>(competencies.values());
	}

	/**
	 * The status of the given competency in this profile, or null when the profile doesn't hold it.
	 */
	public CompetencyStatus getCompetency(String competencyId) {
		CompetencyDrillDownData competency = competencies.get(competencyId);
		return competency == null ? null : competency.getCompetencyStatus();
	}

	/**
	 * The competencies are visited only when the visitor returns true for this profile.
	 */
	@Override
	public void accept(LearningPathVisitor visitor) {
		if (visitor.visitJobProfile(this)) {
			for (CompetencyDrillDownData competency : competencies.values()) {
				competency.accept(visitor);
			}
		}
	}

	@Override
	public ImmutableList<JobProfileContent> getLanguageBundles() {
		// A snapshot of the bundles. A null bundle in the list makes copyOf throw
		// NullPointerException.
		return ImmutableList.copyOf(languageBundles);
	}

	/**
	 * Iterables.find throws NoSuchElementException when no bundle is valid.
	 */
	@Override
	public JobProfileContent getPrimaryBundle() {
		// The first valid bundle in the order the bundles were added.
		return Iterables.find(languageBundles, LocalizedItem.VALID_FILTER);
	}

	@Override
	public void setLanguageBundle(String languageTag, JobProfileContent languageBundle) {
		// The tag is not used. The bundle is appended, so bundles for the same tag accumulate.
		languageBundles.add(languageBundle);
	}
}
