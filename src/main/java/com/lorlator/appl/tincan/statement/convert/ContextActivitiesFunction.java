/*
 * Converts the context activities of a parsed statement into the SDK's ContextActivities, checking
 * the parent, grouping, category and other kinds one after another. Each list that is present is
 * handed to the activities converter held by the owning StatementConverters, so these lists are
 * built like any other activity list.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;

import gov.adlnet.xapi.model.ContextActivities;

class ContextActivitiesFunction extends ConverterFunction<TincanJsonContextActivities,ContextActivities> {

	/**
	 * Read at convert time for its activities converter; the same object also goes to the base
	 * constructor.
	 */
	final StatementConverters owner9;

	ContextActivitiesFunction(StatementConverters owner) {
		super(owner);
		owner9 = owner;
	}

	@Override
	public ContextActivities convert(TincanJsonContextActivities jsonActivities) {
		// Null input gives null, but an input that holds none of the four kinds still yields an
		// empty ContextActivities.
		if (jsonActivities == null) {
			return null;
		}
		// Only the kinds the statement holds are set; the others stay absent.
		ContextActivities activities = new ContextActivities();
		if (jsonActivities.getActivities(ContextActivityType.PARENT) != null) {
			activities.setParent(owner9.activitiesConverter.apply(jsonActivities.getActivities(ContextActivityType.PARENT)));
		}
		if (jsonActivities.getActivities(ContextActivityType.GROUPING) != null) {
			activities.setGrouping(owner9.activitiesConverter.apply(jsonActivities.getActivities(ContextActivityType.GROUPING)));
		}
		if (jsonActivities.getActivities(ContextActivityType.CATEGORY) != null) {
			activities.setCategory(owner9.activitiesConverter.apply(jsonActivities.getActivities(ContextActivityType.CATEGORY)));
		}
		if (jsonActivities.getActivities(ContextActivityType.OTHER) != null) {
			activities.setOther(owner9.activitiesConverter.apply(jsonActivities.getActivities(ContextActivityType.OTHER)));
		}
		return activities;
	}

}
