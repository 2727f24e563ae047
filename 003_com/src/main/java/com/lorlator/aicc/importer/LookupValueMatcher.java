package com.lorlator.aicc.importer;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.lorlator.util.Elements;

import java.util.List;

class LookupValueMatcher implements Predicate<Function<String, List<String>>> {

	final String expectedValue ;
	final ObjectiveSet objectives ;
	LookupValueMatcher(ObjectiveSet objectives, String expectedValue) {
		super();
		this.objectives = objectives;
		this.expectedValue = expectedValue;
	}

	public boolean apply(Function<String, List<String>> entry) {
		List<String> dataField = entry.apply(key) ;

		// Making sure we have a value for it
		if(dataField.isEmpty()) return false ;

		// Compare the first value, ignoring case and surrounding whitespace
		return Elements.first(dataField).trim().equalsIgnoreCase(expectedValue.trim()) ;
	}

	private static final String key = "".intern() ;
}
