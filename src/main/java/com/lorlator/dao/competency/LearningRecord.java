package com.lorlator.dao.competency;

import com.lorlator.appl.LearningObject;
import com.lorlator.custom.porsche.transcript.CheckType;

/**
 * A learning item placed in a certification path: the competency level and the path key it belongs
 * to, and what it checks (certification, recertification, or neither: null).
 */
public class LearningRecord extends LearningObject {

	/**
	 * Kept fixed so serialized records stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private final String competencyId;
	private final String key;
	private final CheckType checkType;

	/**
	 * The learning id is held by LearningObject. A null checkType means the item checks neither
	 * certification nor recertification.
	 */
	public LearningRecord(String learningId, String competencyId, String key, CheckType checkType) {
		super(learningId);
		this.competencyId = competencyId;
		this.key = key;
		this.checkType = checkType;
	}

	public String getCompetencyId() {
		return competencyId;
	}

	public String getKey() {
		return key;
	}

	public CheckType getCheckType() {
		return checkType;
	}
}
