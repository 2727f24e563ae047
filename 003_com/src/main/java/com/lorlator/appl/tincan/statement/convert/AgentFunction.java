/*
 * Converts a JSON actor into an SDK Agent. Name and mailbox fields are copied directly, while the
 * account and OpenID go through the owner's account and URI converters, so their failures arrive
 * as XapiStateException.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonActor;

import gov.adlnet.xapi.model.Account;
import gov.adlnet.xapi.model.Agent;

import java.net.URI;

class AgentFunction extends ConverterFunction<TincanJsonActor,Agent> {

	final StatementConverters owner5;

	AgentFunction(StatementConverters owner) {
		super(owner);
		owner5 = owner;
	}

	
	@Override
	public Agent convert(TincanJsonActor actor) {
		
		Agent agent = new Agent();
		Account account = owner5.accountConverter.apply(actor.getAccount());
		agent.setAccount(account );
		// A null OpenID string gives a null URI rather than an error.
		URI openId = owner5.uriConverter.apply(actor.getOpenid());
		agent.setOpenid(openId);
		agent.setName(actor.getName());
		agent.setMbox_sha1sum(actor.getMbox_sha1sum());
		agent.setMbox(actor.getMbox());
		return agent;
	}
	
}
