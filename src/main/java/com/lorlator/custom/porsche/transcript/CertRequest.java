package com.lorlator.custom.porsche.transcript;

import com.lorlator.competency.model.CompetencyItem;

import java.sql.Timestamp;

/**
 * A learner's request for a certification level: the level asked for (null when the learner holds
 * none yet) and the date the request is judged at.
 */
public class CertRequest {

	private final CompetencyItem competencyItem;
	private final Timestamp referenceDate;

	/**
	 * competencyItem may be null for a learner who holds no level yet, so callers check it before
	 * use.
	 */
	public CertRequest(CompetencyItem competencyItem, Timestamp referenceDate) {
		this.competencyItem = competencyItem;
		this.referenceDate = referenceDate;
	}

	public CompetencyItem getCompetencyItem() {
		return competencyItem;
	}

	public Timestamp getReferenceDate() {
		return referenceDate;
	}
}
