/*
 * Converts a JSON activity definition into an xAPI ActivityDefinition for the StatementConverters
 * functions. Type and interaction type are copied directly; correct-response patterns, name and
 * description are copied into new collections. A null definition gives null.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonDefinition;

import gov.adlnet.xapi.model.ActivityDefinition;

import java.util.ArrayList;
import java.util.HashMap;

class ActivityDefinitionFunction extends ConverterFunction<TincanJsonDefinition,ActivityDefinition> {

	final StatementConverters owner8;

	ActivityDefinitionFunction(StatementConverters owner) {
		super(owner);
		owner8 = owner;
	}

	@Override
	public ActivityDefinition convert(TincanJsonDefinition jsonDefinition) {
		if (jsonDefinition == null) {
			return null;
		}
		ActivityDefinition definition = new ActivityDefinition();
		definition.setType(jsonDefinition.getType());
		definition.setInteractionType(jsonDefinition.getInteractionType());
		// A new ArrayList or HashMap is built for each collection, so the result shares no list or
		// map with the JSON definition; an absent collection stays unset.
		if (jsonDefinition.getCorrectResponsesPattern() != null) {
			definition.setCorrectResponsesPattern(new ArrayList<String>(jsonDefinition.getCorrectResponsesPattern()));
		}
		if (jsonDefinition.getName() != null) {
			definition.setName(new HashMap<String, String>(jsonDefinition.getName()));
		}
		if (jsonDefinition.getDescription() != null) {
			definition.setDescription(new HashMap<String, String>(jsonDefinition.getDescription()));
		}
		return definition;
	}

}
