/*
 * Converts a JSON object into an xAPI Activity with its id; a definition, where present, is
 * converted through the owner's activity definition function. A null object gives null.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonObject;

import gov.adlnet.xapi.model.Activity;

class ActivityFunction extends ConverterFunction<TincanJsonObject,Activity> {

	final StatementConverters owner2;

	ActivityFunction(StatementConverters owner) {
		super(owner);
		owner2 = owner;
	}

	@Override
	public Activity convert(TincanJsonObject object) {
		if (object == null) {
			return null;
		}
		Activity activity = new Activity(object.getId());
		if (object.getDefinition() != null) {
			activity.setDefinition(owner2.activityDefinitionConverter.apply(object.getDefinition()));
		}
		return activity;
	}

}
