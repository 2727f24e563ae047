package com.lorlator.appl.transcript;

/**
 * The codes of one transcript entry, as indexed by {@link TranscriptIndex}: offering, course and
 * program code, the owner's display name and the grading method.
 */
public class TranscriptRow2 {

	public final String offeringCode;
	public final String code;
	public final String programCode;
	public final String ownerDisplayName;
	public final String gradingMethod;

	/**
	 * Nothing is checked; any field may be null.
	 */
	public TranscriptRow2(String offeringCode, String code, String programCode, String ownerDisplayName, String gradingMethod) {
		this.offeringCode = offeringCode;
		this.code = code;
		this.programCode = programCode;
		this.ownerDisplayName = ownerDisplayName;
		this.gradingMethod = gradingMethod;
	}
}
