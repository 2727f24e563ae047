package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonActor;

import gov.adlnet.xapi.model.Actor;

class ActorConverter extends Converter<TincanJsonActor, Actor> {

  final TincanConverter converter;

  ActorConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Actor convert(TincanJsonActor actor) {
    // A null actor gives null, so optional actors such as a context's instructor pass through.
    if (actor == null)
      return null;
    // An actor with members is a group; any other is an agent.
    if (actor.getMember() != null)
      return converter.groupConverter.apply(actor);
    return converter.agentConverter.apply(actor);
  }
}
