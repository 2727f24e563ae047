package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonObject;

import gov.adlnet.xapi.model.IStatementObject;
import gov.adlnet.xapi.model.StatementReference;

class StatementObjectFunction extends ConverterFunction<TincanJsonObject,IStatementObject> {

	final StatementConverters owner14;

	StatementObjectFunction(StatementConverters owner) {
		super(owner);
		owner14 = owner;
	}

	@Override
	public IStatementObject convert(TincanJsonObject object) {
		if (object == null) {
			return null;
		}
		// A statement reference names another statement by its id; any other object is an activity.
		if (StatementReference.STATEMENT_REFERENCE.equals(object.getObjectType())) {
			return new StatementReference(object.getId());
		}
		return owner14.activityConverter.apply(object);
	}

}
