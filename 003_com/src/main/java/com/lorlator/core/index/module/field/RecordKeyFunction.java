/*
 * Guava function that maps a record to the string LearningObjectRecord.sourceIdOf returns for it,
 * which is the value LearningIdField places in the record's source id.
 */
package com.lorlator.core.index.module.field;

import com.google.common.base.Function;

final class RecordKeyFunction implements Function<LearningObjectRecord, String> {

	@Override
	public String apply(LearningObjectRecord input) {
		return LearningObjectRecord.sourceIdOf(input);
	}
}
