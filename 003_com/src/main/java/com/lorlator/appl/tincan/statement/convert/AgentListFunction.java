/*
 * Converts a list of JSON actors into a new ArrayList of SDK Agents in the same order, passing
 * each actor through the owner's agent converter.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonActor;

import gov.adlnet.xapi.model.Agent;

import java.util.ArrayList;
import java.util.List;

class AgentListFunction extends ConverterFunction<List<TincanJsonActor>,ArrayList<Agent>> {

	final StatementConverters owner7;

	AgentListFunction(StatementConverters owner) {
		super(owner);
		owner7 = owner;
	}
	
	@Override
	public ArrayList<Agent> convert(List<TincanJsonActor> actors) {
		ArrayList<Agent> agents = new ArrayList<Agent>();
		// A null list throws here, and apply wraps that as XapiStateException; an empty list gives
		// an empty result.
		actors.forEach(actor ->addConverted(agents, actor));
		return agents;
	}
	
	private void addConverted(ArrayList<Agent> agents, TincanJsonActor actor) {
		agents.add(owner7.agentConverter.apply(actor));
	}

}
