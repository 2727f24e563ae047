package com.lorlator.appl.appraisal;

/**
 * One step of an appraisal's chain of participants: its key, its code, and what the participant
 * at this step may see.
 */
public class ObjectiveDefinition {

	private static final String APPRAISEE = "APPRAISEE";
	private static final String APPRAISER = "APPRAISER";

	private final String key;
	private final String code;
	private final AccessMode accessMode;

	public ObjectiveDefinition(final String key, final String code, final AccessMode accessMode) {
		this.key = key;
		this.code = code;
		this.accessMode = accessMode;
	}

	/**
	 * The first step of the default chain: the appraisee.
	 */
	public static ObjectiveDefinition defaultFirst() {
		// Key and code are the same constant. Each call returns a new step that everyone may see.
		return new ObjectiveDefinition(APPRAISEE, APPRAISEE, AccessMode.ALL);
	}

	/**
	 * The second step of the default chain: the appraiser.
	 */
	public static ObjectiveDefinition defaultSecond() {
		return new ObjectiveDefinition(APPRAISER, APPRAISER, AccessMode.ALL);
	}

	public String getKey() {
		return key;
	}

	public String getCode() {
		return code;
	}

	public AccessMode getAccessMode() {
		return accessMode;
	}
}
