package com.lorlator.appl.manager;

import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.view.completion.AcquireMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A competency's settings as a drill-down is built from them: how many of its modules are
 * required, how it is acquired, its reference code, description and language bundles.
 */
public class CompetencyData {

	public final String competencyId;
	public final String competencyName;
	/**
	 * Together with noOfModuleRequired below, this gives how many of the competency's modules are
	 * required.
	 */
	public final boolean requireAllModule;
	public final int noOfModuleRequired;
	public final AcquireMethod acquireMethod;
	public final String refCode;
	public final String desc;
	private final List<CompetencyContent> languageBundles;

	public CompetencyData(String competencyId, String competencyName, boolean requireAllModule, int noOfModuleRequired,
			AcquireMethod acquireMethod, String refCode, String desc, Collection<CompetencyContent> languageBundles) {
		this.competencyId = competencyId;
		this.competencyName = competencyName;
		this.requireAllModule = requireAllModule;
		this.noOfModuleRequired = noOfModuleRequired;
		this.acquireMethod = acquireMethod;
		this.refCode = refCode;
		this.desc = desc;
		// The bundles are copied, so later changes to the caller's collection don't show here. A
		// null collection throws NullPointerException.
		this.languageBundles = new ArrayList<CompetencyContent>(languageBundles);
	}

	public List<CompetencyContent> getLanguageBundles() {
		// The stored list itself, not a copy: callers' changes stay.
		return languageBundles;
	}
}
