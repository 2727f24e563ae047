/*
 * Builds an SDK Group from a JSON actor by converting only its member list through the owner's
 * agents converter; no other actor field is copied.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonActor;

import gov.adlnet.xapi.model.Group;

class GroupFunction extends ConverterFunction<TincanJsonActor,Group> {

	final StatementConverters owner4;

	GroupFunction(StatementConverters owner) {
		super(owner);
		owner4 = owner;
	}
	
	
	@Override
	public Group convert(TincanJsonActor jsonGroup) {
		return new Group(owner4.agentsConverter.apply(jsonGroup.getMember()));
	}
	
}
