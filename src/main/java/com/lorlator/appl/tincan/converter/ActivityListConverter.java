/*
 * Converts a list of JSON objects into an xAPI ArrayList of activities, one for each element and
 * in the same order, each through the owner's activity converter.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonObject;

import gov.adlnet.xapi.model.Activity;

import java.util.ArrayList;
import java.util.List;

class ActivityListConverter extends Converter<List<TincanJsonObject>, ArrayList<Activity>> {

  final TincanConverter converter;

  ActivityListConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected ArrayList<Activity> convert(List<TincanJsonObject> objects) {
    ArrayList<Activity> activities = new ArrayList<Activity>();
    // A null element yields a null entry; a null list throws here, which apply reports as a
    // ConversionException.
    for (TincanJsonObject object : objects)
      activities.add(converter.activityConverter.apply(object));
    return activities;
  }
}
