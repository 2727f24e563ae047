package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonActor;

import gov.adlnet.xapi.model.Actor;

class ActorFunction extends ConverterFunction<TincanJsonActor,Actor> {

	final StatementConverters owner11;

	ActorFunction(StatementConverters owner) {
		super(owner);
		owner11 = owner;
	}

	@Override
	public Actor convert(TincanJsonActor actor) {
		if (actor == null) {
			return null;
		}
		// An actor with members is a group; any other is an agent.
		if (actor.getMember() != null) {
			// Only a non-null member list makes a group, so an empty list still gives a group.
			return owner11.groupConverter.apply(actor);
		}
		return owner11.agentConverter.apply(actor);
	}

}
