/*
 * Maps GroupType ordinals to case numbers: JOB_PROFILE_GROUP gives 1 and COMPETENCY_GROUP gives 2,
 * while every other slot stays 0.
 */
package com.lorlator.tx.comp.editor;

class GroupTypeOrdinalMap {
	final static int[] ordinalMap = new int[GroupType.values().length];
	static {
		try {
			ordinalMap[GroupType.JOB_PROFILE_GROUP.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ordinalMap[GroupType.COMPETENCY_GROUP.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
