/*
 * Builds the SDK Context from a parsed statement context. Registration, revision and language are
 * copied across as they are, while context activities, instructor, team and extensions go through
 * the matching converters of the owning StatementConverters.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonContext;

import gov.adlnet.xapi.model.Context;

class ContextFunction extends ConverterFunction<TincanJsonContext,Context> {

	final StatementConverters owner12;

	ContextFunction(StatementConverters owner) {
		super(owner);
		owner12 = owner;
	}

	@Override
	public Context convert(TincanJsonContext jsonContext) {
		if (jsonContext == null) {
			return null;
		}
		Context context = new Context();
		context.setRegistration(jsonContext.getRegistration());
		context.setContextActivities(owner12.contextActivitiesConverter.apply(jsonContext.getContextActivities()));
		context.setInstructor(owner12.actorConverter.apply(jsonContext.getInstructor()));
		// Team goes through the group converter only when present, so the Context's team stays
		// unset otherwise.
		if (jsonContext.getTeam() != null) {
			context.setTeam(owner12.groupConverter.apply(jsonContext.getTeam()));
		}
		context.setRevision(jsonContext.getRevision());
		context.setLanguage(jsonContext.getLanguage());
		context.setExtensions(owner12.extensionsConverter.apply(jsonContext.getExtensions()));
		return context;
	}

}
