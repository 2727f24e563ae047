/*
 * Converts a JSON activity definition into an xAPI ActivityDefinition. Type and interaction type
 * are copied as they are; correct-response patterns, name and description are copied into new
 * collections. A null definition gives null.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonDefinition;

import gov.adlnet.xapi.model.ActivityDefinition;

import java.util.ArrayList;
import java.util.HashMap;

class ActivityDefinitionConverter extends Converter<TincanJsonDefinition, ActivityDefinition> {

  final TincanConverter converter;

  ActivityDefinitionConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected ActivityDefinition convert(TincanJsonDefinition jsonDefinition) {
    if (jsonDefinition == null)
      return null;
    ActivityDefinition definition = new ActivityDefinition();
    definition.setType(jsonDefinition.getType());
    definition.setInteractionType(jsonDefinition.getInteractionType());
    // Each collection is placed in a new ArrayList or HashMap, so the result shares no list or map
    // with the JSON definition; an absent collection is left unset rather than emptied.
    if (jsonDefinition.getCorrectResponsesPattern() != null)
      definition.setCorrectResponsesPattern(new ArrayList<String>(jsonDefinition.getCorrectResponsesPattern()));
    if (jsonDefinition.getName() != null)
      definition.setName(new HashMap<String, String>(jsonDefinition.getName()));
    if (jsonDefinition.getDescription() != null)
      definition.setDescription(new HashMap<String, String>(jsonDefinition.getDescription()));
    return definition;
  }
}
