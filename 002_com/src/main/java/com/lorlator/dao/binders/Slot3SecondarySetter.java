/*
 * Reads the column's value and places it at index 3 of the question's secondary answer-slot array,
 * leaving the other entries untouched.
 */
package com.lorlator.dao.binders;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.records.binding.BindingContext;

final class Slot3SecondarySetter implements Binder {

	@Override
	public void bind(final BindingContext ext, final Question request, final ListMultimap<String, String> map, final QuestionColumn key) {
		final String value = QuestionColumn.readValue(map, key);

		final AnswerSlots slots = request.getAnswerSlots();
		final String[] tags = slots.getSecondaryValues();
		// An array shorter than four elements throws ArrayIndexOutOfBoundsException, and the array
		// is then handed back through setSecondaryValues.
		tags[3] = value;
		slots.setSecondaryValues(tags);
	}


}
