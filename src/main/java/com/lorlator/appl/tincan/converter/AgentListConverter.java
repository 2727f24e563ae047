/*
 * Converts a list of JSON actors into an xAPI ArrayList of agents in the same order. Each element
 * goes to the agent converter, so a member is read as an agent even when it has members itself.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonActor;

import gov.adlnet.xapi.model.Agent;

import java.util.ArrayList;
import java.util.List;

class AgentListConverter extends Converter<List<TincanJsonActor>, ArrayList<Agent>> {

  final TincanConverter converter;

  AgentListConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected ArrayList<Agent> convert(List<TincanJsonActor> actors) {
    ArrayList<Agent> agents = new ArrayList<Agent>();
    for (TincanJsonActor actor : actors)
      agents.add(converter.agentConverter.apply(actor));
    return agents;
  }
}
