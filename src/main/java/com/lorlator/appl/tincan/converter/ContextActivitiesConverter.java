/*
 * Converts a statement's JSON context activities into an xAPI ContextActivities. Each of the four
 * kinds, parent, grouping, category and other, is read from its list and converted through the
 * owner's activity list converter. A null input gives null.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;

import gov.adlnet.xapi.model.ContextActivities;

class ContextActivitiesConverter extends Converter<TincanJsonContextActivities, ContextActivities> {

  final TincanConverter converter;

  ContextActivitiesConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected ContextActivities convert(TincanJsonContextActivities jsonActivities) {
    if (jsonActivities == null)
      return null;
    // Only the kinds the statement holds are set; the others stay absent.
    ContextActivities activities = new ContextActivities();
    // Each kind is looked up twice, once for the null check and once for the conversion. A null
    // list is skipped because the list converter iterates its input; an empty list still sets an
    // empty ArrayList. For example, a statement with only a parent list gets parent set and the
    // other three left absent.
    if (jsonActivities.getActivities(ContextActivityType.PARENT) != null)
      activities.setParent(converter.activityListConverter.apply(jsonActivities.getActivities(ContextActivityType.PARENT)));
    if (jsonActivities.getActivities(ContextActivityType.GROUPING) != null)
      activities.setGrouping(converter.activityListConverter.apply(jsonActivities.getActivities(ContextActivityType.GROUPING)));
    if (jsonActivities.getActivities(ContextActivityType.CATEGORY) != null)
      activities.setCategory(converter.activityListConverter.apply(jsonActivities.getActivities(ContextActivityType.CATEGORY)));
    if (jsonActivities.getActivities(ContextActivityType.OTHER) != null)
      activities.setOther(converter.activityListConverter.apply(jsonActivities.getActivities(ContextActivityType.OTHER)));
    return activities;
  }
}
