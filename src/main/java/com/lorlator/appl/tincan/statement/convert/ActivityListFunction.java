/*
 * Converts a list of JSON objects into an xAPI ArrayList of activities, one for each element and
 * in the same order.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonObject;

import gov.adlnet.xapi.model.Activity;

import java.util.ArrayList;
import java.util.List;

class ActivityListFunction extends ConverterFunction<List<TincanJsonObject>,ArrayList<Activity>> {

	final StatementConverters owner10;

	ActivityListFunction(StatementConverters owner) {
		super(owner);
		owner10 = owner;
	}

	@Override
	public ArrayList<Activity> convert(List<TincanJsonObject> objects) {
		ArrayList<Activity> activities = new ArrayList<Activity>();
		// Each element goes through the owner's activity function, so a null element becomes a
		// null entry; the list itself must not be null.
		for (TincanJsonObject object : objects) {
			activities.add(owner10.activityConverter.apply(object));
		}
		return activities;
	}

}
