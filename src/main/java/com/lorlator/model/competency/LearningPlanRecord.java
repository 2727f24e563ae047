/*
 * Pairs a competency code with its LearningPlanData and a map of CompetencyContent bundles keyed
 * by language, which starts empty.
 */
package com.lorlator.model.competency;

import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.selection.LearningPlanData;

import java.util.HashMap;
import java.util.Map;

/**
 * A competency with its data and its language bundles, by language.
 */
public class LearningPlanRecord {

	private final String code;
	private final LearningPlanData data;
	private final Map<String, CompetencyContent> bundles = new HashMap<>();

	public LearningPlanRecord(String code, LearningPlanData data) {
		this.code = code;
		this.data = data;
	}

	public String getCode() {
		return code;
	}

	public LearningPlanData getData() {
		return data;
	}

	/**
	 * Returns the live map, so callers add bundles by putting into it, and a language keeps only
	 * the last bundle put for it.
	 */
	public Map<String, CompetencyContent> getBundles() {
		return bundles;
	}
}
