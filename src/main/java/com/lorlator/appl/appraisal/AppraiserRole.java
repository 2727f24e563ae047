package com.lorlator.appl.appraisal;

/**
 * The appraisal actions an appraisal sets a visibility for: creating the appraisal, changing
 * its appraiser and changing its super appraiser.
 */
public enum AppraiserRole {
	CREATE_APPRAISAL,
	CHANGE_APPRAISER,
	CHANGE_SUPER_APPRAISER
}
