/*
 * Converts a JSON actor into an xAPI Group whose members are its member list, each converted as an
 * agent; the actor and its member list must not be null.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonActor;

import gov.adlnet.xapi.model.Group;

class GroupConverter extends Converter<TincanJsonActor, Group> {

  final TincanConverter converter;

  GroupConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Group convert(TincanJsonActor jsonGroup) {
    return new Group(converter.agentListConverter.apply(jsonGroup.getMember()));
  }
}
