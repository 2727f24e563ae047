/*
 * Converts a parsed verb into the SDK Verb, giving it the id and, when present, the display map.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonVerb;

import gov.adlnet.xapi.model.Verb;

import java.util.HashMap;

class VerbFunction extends ConverterFunction<TincanJsonVerb,Verb> {

	final StatementConverters owner17;

	VerbFunction(StatementConverters owner) {
		super(owner);
		owner17 = owner;
	}

	@Override
	public Verb convert(TincanJsonVerb jsonVerb) {
		if (jsonVerb == null) {
			return null;
		}
		Verb verb = new Verb(jsonVerb.getId());
		if (jsonVerb.getDisplay() != null) {
			// The display map is copied into a new HashMap, so later changes to the parsed verb's
			// map don't reach the Verb.
			verb.setDisplay(new HashMap<String, String>(jsonVerb.getDisplay()));
		}
		return verb;
	}

}
