/*
 * Converts a JSON actor into an xAPI Agent: name and both mailbox forms are copied; account and
 * OpenID go through the owner's account and URI converters.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonActor;

import gov.adlnet.xapi.model.Agent;

class AgentConverter extends Converter<TincanJsonActor, Agent> {

  final TincanConverter converter;

  AgentConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Agent convert(TincanJsonActor actor) {
    // Members are not read here; ActorConverter sends actors with members to the group converter.
    // A null actor throws, which apply reports as a ConversionException.
    Agent agent = new Agent();
    agent.setAccount(converter.accountConverter.apply(actor.getAccount()));
    agent.setOpenid(converter.uriConverter.apply(actor.getOpenid()));
    agent.setName(actor.getName());
    agent.setMbox_sha1sum(actor.getMbox_sha1sum());
    agent.setMbox(actor.getMbox());
    return agent;
  }
}
