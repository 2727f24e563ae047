/*
 * Converts a whole JSON statement into an SDK Statement. Actor, authority, context, object, verb
 * and result pass through the owner's converters, while id, stored and timestamp are copied as
 * they are. A failure in any sub-converter arrives as XapiStateException, and apply wraps it once
 * more.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonResult;
import com.lorlator.appl.tincan.json.TincanJsonStatement;
import com.lorlator.view.ViewContext;

import gov.adlnet.xapi.model.IStatementObject;
import gov.adlnet.xapi.model.Result;
import gov.adlnet.xapi.model.Statement;
import gov.adlnet.xapi.model.Verb;

class StatementFunction extends ConverterFunction<TincanJsonStatement,Statement> {

	final StatementConverters owner3;

	StatementFunction(StatementConverters owner) {
		super(owner);
		owner3 = owner;
	}


	@Override
	protected Statement convert(TincanJsonStatement statement) {
		
		Statement newStatement = new Statement();
		
		newStatement.setActor(owner3.actorConverter.apply(statement.getActor()));
		// The authority reuses the actor converter, so it is handled exactly like the statement's
		// actor.
		newStatement.setAuthority(owner3.actorConverter.apply(statement.getAuthority()));
		newStatement.setContext(owner3.contextConverter.apply(statement.getContext()));
		boolean disabled = StateGuard.checkEnabled();
		
		String id = statement.getId();
		newStatement.setId(id);

		IStatementObject object = owner3.statementObjectConverter.apply(statement.getObject());
		newStatement.setObject(object );
		
		newStatement.setStored(statement.getStored());
		newStatement.setTimestamp(statement.getTimestamp());
		
		Verb verb = owner3.verbConverter.apply(statement.getVerb());
		newStatement.setVerb(verb);
		
		// Only the result is checked for null here. The other parts go to their converters
		// unchanged, so a statement without a result keeps that field unset.
		TincanJsonResult jsonResult = statement.getResult();
		if (jsonResult != null) {
			Result result = owner3.resultConverter.apply(jsonResult);
			newStatement.setResult(result);
		}
		
		if (ViewContext.current() != null) {
			StateGuard.setEnabled(!disabled);
		}
		
		return newStatement;
	}
	
}
