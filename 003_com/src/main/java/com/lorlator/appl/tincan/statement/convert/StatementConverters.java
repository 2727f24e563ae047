/*
 * Gathers the converters that turn the TincanJson statement model into xAPI SDK objects. Each
 * converter is a public field built with this instance as its owner, and the converters reach one
 * another only through these fields. The statement converter hands actor, context, object, verb
 * and result to their converters, and the agent, group and list converters use the account, URI
 * and agent converters. Field initializers run in declaration order, so no converter may call
 * another while it is being constructed. Calls happen later through apply, when every field is
 * set.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.google.common.base.Function;
import com.google.gson.JsonElement;
import com.lorlator.appl.tincan.json.TincanJsonAccount;
import com.lorlator.appl.tincan.json.TincanJsonActor;
import com.lorlator.appl.tincan.json.TincanJsonContext;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;
import com.lorlator.appl.tincan.json.TincanJsonDefinition;
import com.lorlator.appl.tincan.json.TincanJsonObject;
import com.lorlator.appl.tincan.json.TincanJsonResult;
import com.lorlator.appl.tincan.json.TincanJsonScore;
import com.lorlator.appl.tincan.json.TincanJsonStatement;
import com.lorlator.appl.tincan.json.TincanJsonVerb;
import com.lorlator.view.ViewContext;

import gov.adlnet.xapi.model.Account;
import gov.adlnet.xapi.model.Activity;
import gov.adlnet.xapi.model.ActivityDefinition;
import gov.adlnet.xapi.model.Actor;
import gov.adlnet.xapi.model.Agent;
import gov.adlnet.xapi.model.Context;
import gov.adlnet.xapi.model.ContextActivities;
import gov.adlnet.xapi.model.Group;
import gov.adlnet.xapi.model.IStatementObject;
import gov.adlnet.xapi.model.Result;
import gov.adlnet.xapi.model.Score;
import gov.adlnet.xapi.model.Statement;
import gov.adlnet.xapi.model.Verb;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * An implementation for converting the TincanJson model to the XAPI SDK Model.
 *
 */
public class StatementConverters extends StateGuard {

	/**
	 * Entry point for whole statements. Its convert reads the fields below at call time, so their
	 * later declaration does not matter.
	 */
	public Function<TincanJsonStatement,Statement> statementConverter = new StatementFunction(this);
	public Function<TincanJsonAccount,Account> accountConverter = new AccountFunction(this) ;
	public Function<TincanJsonObject,Activity> activityConverter = new ActivityFunction(this);
	public Function<TincanJsonDefinition,ActivityDefinition> activityDefinitionConverter = new ActivityDefinitionFunction(this);
	public Function<TincanJsonContextActivities,ContextActivities> contextActivitiesConverter = new ContextActivitiesFunction(this);
	public Function<List<TincanJsonObject>,ArrayList<Activity>> activitiesConverter = new ActivityListFunction(this);
	public Function<TincanJsonActor,Actor> actorConverter = new ActorFunction(this);
	public Function<TincanJsonContext,Context> contextConverter = new ContextFunction(this);
	public Function<Map<String,Object>,HashMap<String,JsonElement>> extensionsConverter = new ExtensionsFunction(this);
	public Function<TincanJsonActor,Group> groupConverter = new GroupFunction(this);
	/**
	 * Public and non-final, and AgentListFunction reads this field on every element, so
	 * reassigning it also changes how lists of agents are converted.
	 */
	public Function<TincanJsonActor,Agent> agentConverter = new AgentFunction(this);
	public Function<String,URI> uriConverter = new UriFunction(this);
	/**
	 * Used by the group converter for member lists, so groups and agent lists convert their
	 * members the same way.
	 */
	public Function<List<TincanJsonActor>,ArrayList<Agent>> agentsConverter = new AgentListFunction(this);
	public Function<TincanJsonObject,IStatementObject> statementObjectConverter = new StatementObjectFunction(this);
	public Function<TincanJsonResult,Result> resultConverter = new ResultFunction(this);
	public Function<TincanJsonScore,Score> scoreConverter = new ScoreFunction(this);
	public Function<TincanJsonVerb,Verb> verbConverter = new VerbFunction(this);

	/**
	 * Set once in the static initializer below and written to the trace by the constructor when
	 * the global flag is on.
	 */
	private static final String traceMessage;

	static {
		// Decodes the stored message.
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 238;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 212;
					break;
				case 3:
					mask = 151;
					break;
				case 4:
					mask = 226;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 81;
					break;
			}
			chars[index] = (char) (chars[index] ^ (13 ^ mask));
		}
		traceMessage = new String(chars).intern();
	}
	
	public StatementConverters() {
		// The StateGuard flag is false unless setEnabled has stored true, so by default
		// constructing converters writes no trace.
		if (StateGuard.isEnabled()) {
			ViewContext.trace(traceMessage);
		}		
	}
	
}
