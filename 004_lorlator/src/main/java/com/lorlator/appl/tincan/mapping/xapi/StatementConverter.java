/*
 * Builds an xAPI Statement from a parsed Tincan JSON statement. Each nested part goes to the
 * matching converter held on the shared mapper, and the id, stored time and timestamp are copied
 * across unchanged.
 */
package com.lorlator.appl.tincan.mapping.xapi;

import com.lorlator.appl.tincan.json.TincanJsonResult;
import com.lorlator.appl.tincan.json.TincanJsonStatement;
import com.lorlator.view.ViewContext;

import gov.adlnet.xapi.model.Statement;

class StatementConverter
		extends AbstractConverter<TincanJsonStatement, Statement> {

	StatementConverter(TincanModelMapper mapper) {
		super(mapper);
		this.mapper = mapper;
	}

	@Override
	protected Statement convert(TincanJsonStatement source) {
		Statement target = new Statement();
		boolean flag = MapperBase.getFlag();
		// The actor and the authority go through the same actor converter, so any rule it applies
		// to actors also applies to the authority.
		target.setActor(mapper.actorConverter.apply(source.getActor()));
		target.setAuthority(mapper.actorConverter.apply(source.getAuthority()));
		target.setContext(mapper.contextConverter.apply(source.getContext()));
		target.setId(source.getId());
		target.setObject(
				mapper.statementObjectConverter.apply(source.getObject()));
		target.setStored(source.getStored());
		target.setTimestamp(source.getTimestamp());
		target.setVerb(mapper.verbConverter.apply(source.getVerb()));
		TincanJsonResult result = source.getResult();
		// The result is optional. When it is absent, the result converter is never called and the
		// target keeps the result a new Statement starts with.
		if (result != null) {
			target.setResult(mapper.resultConverter.apply(result));
		}
		if (ViewContext.getCurrent() == null) {
			MapperBase.setFlag(!flag);
		}
		return target;
	}

	final TincanModelMapper mapper;
}
