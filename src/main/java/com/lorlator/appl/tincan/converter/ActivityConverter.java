/*
 * Converts a JSON object into an xAPI Activity carrying its id. A definition, where present, goes
 * through the owner's activity definition converter; without one the activity has none, and a null
 * object gives null.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonObject;

import gov.adlnet.xapi.model.Activity;

class ActivityConverter extends Converter<TincanJsonObject, Activity> {

  final TincanConverter converter;

  ActivityConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Activity convert(TincanJsonObject object) {
    if (object == null)
      return null;
    Activity activity = new Activity(object.getId());
    if (object.getDefinition() != null)
      activity.setDefinition(converter.activityDefinitionConverter.apply(object.getDefinition()));
    return activity;
  }
}
