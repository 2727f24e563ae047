package com.lorlator.appl.esignature;

/**
 * The actions an electronic signature can be required for. Each is configured in a column of
 * its own; those done on one course can also be configured for a single module.
 */
public enum ESignatureConfig {
	CATALOG_EDITOR(false),
	CATALOG_EDITOR_TRANSCRIPT(false),
	CERTIFICATION_AWARD_DELETE(false),
	CERTIFICATION_UPDATE_DELETE(false),
	COURSE_CSV_LOADER(false),
	COURSE_FINISH(true),
	COURSE_LAUNCH(true),
	COURSE_MARK_AS_COMPLETED(true),
	EQUIVALENCY(false),
	EXAM_LAUNCH(true),
	EXTERNAL_TRAINING_RECORD(false),
	MANUAL_GRADING_OF_ANSWER(true),
	PROGRAM_CSV_LOADER(false),
	QUESTION_IMPORTER(false),
	QUESTION_STATUS_CHANGE(false),
	STRUCTURED_COURSE_IMPORTER(false),
	TRANSCRIPT_ATTENDANCE_DETAILS(true),
	TRANSCRIPT_MODIFICATION(true),
	TRANSCRIPT_WIZARD(false),
	WITHDRAW_COURSE(true);

	/**
	 * True for actions done on one course, which may also be configured for a single module.
	 */
	private final boolean enabledInModuleLevel;

	ESignatureConfig(final boolean enabledInModuleLevel) {
		this.enabledInModuleLevel = enabledInModuleLevel;
	}

	/** Whether the action can be configured per module as well as for the site. */
	public boolean isEnabledInModuleLevel() {
		return enabledInModuleLevel;
	}

	/** Whether the action is offered on the configuration page: all are. */
	public boolean isShowInConfig() {
		return true;
	}

	/** The settings column the action's configuration is stored in. */
	public String getColumnName() {
		// E.g. COURSE_LAUNCH gives "esig_course_launch"; renaming a constant changes the column it
		// reads.
		return "esig_" + name().toLowerCase();
	}

	/** The code of the place the action is done in. */
	public String locationCode() {
		// The code is the constant's name itself, e.g. "EXAM_LAUNCH", so a rename changes every
		// stored or sent code.
		return name();
	}

	/** The property key of the meaning a signer gives to the action. */
	public String getUpdateMeaningPropertyKey() {
		// E.g. WITHDRAW_COURSE gives "esignature.meaning.withdraw_course".
		return "esignature.meaning." + name().toLowerCase();
	}
}
