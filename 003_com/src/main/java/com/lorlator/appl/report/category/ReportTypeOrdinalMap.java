/*
 * Builds a static table from each ReportCategory constant's ordinal to a fixed code from 1 to 10,
 * filled once when the class initializes. Categories not assigned below keep the default 0.
 */
package com.lorlator.appl.report.category;

class ReportTypeOrdinalMap {
	/**
	 * Sized by the enum's value count, so a code is read as ordinalMap[category.ordinal()].
	 */
	static final int[] ordinalMap = new int[ReportCategory.values().length];

	static {
		// Each assignment has its own catch, so a constant missing at runtime leaves only its slot
		// at 0 while the rest still fill.
		try {
			ordinalMap[ReportCategory.ORGANIZATION_REPORTS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			ordinalMap[ReportCategory.LEARNING_REPORTS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			ordinalMap[ReportCategory.COMPLIANCE_REPORTS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			ordinalMap[ReportCategory.CERTIFICATION_EDITOR_REPORTS.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		try {
			ordinalMap[ReportCategory.TEST_QUESTION_REPORTS.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}

		try {
			ordinalMap[ReportCategory.SYSTEM_REPORTS.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}

		try {
			ordinalMap[ReportCategory.TEST_EDITOR_REPORTS.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}

		try {
			ordinalMap[ReportCategory.USER_EDITOR_REPORTS.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}

		try {
			ordinalMap[ReportCategory.MODULE_EDITOR_REPORTS.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}

		try {
			ordinalMap[ReportCategory.COMPETENCY_EDITOR_REPORTS.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
	}
}
