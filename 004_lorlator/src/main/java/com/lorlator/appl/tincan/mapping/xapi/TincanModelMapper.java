/*
 * Holds the full set of Tincan-to-xAPI converters as public function fields. Each converter is
 * built with a reference back to this mapper, so converters reach one another through it; the
 * statement converter, for example, uses it for actors, context, verb and result. Seven converters
 * are made in field initialisers and the rest in the constructor. A static message is built once
 * at class load and recorded in the view context when the base mode is set.
 */
package com.lorlator.appl.tincan.mapping.xapi;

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

public class TincanModelMapper extends MapperBase {

	/**
	 * Field initialisers run before the constructor body, so when this converter is created,
	 * constructor-assigned fields such as verbConverter are still null. It reads them only inside
	 * convert.
	 */
	public Function<TincanJsonStatement, Statement> statementConverter = new StatementConverter(
			this);
	public Function<TincanJsonAccount, Account> accountConverter = new AccountConverter(
			this);
	public Function<TincanJsonObject, Activity> activityConverter = new ActivityConverter(
			this);
	public Function<TincanJsonDefinition, ActivityDefinition> activityDefinitionConverter = new ActivityDefinitionConverter(
			this);
	public Function<TincanJsonContextActivities, ContextActivities> contextActivitiesConverter = new ContextActivitiesConverter(
			this);
	public Function<List<TincanJsonObject>, ArrayList<Activity>> activityListConverter = new ActivityListConverter(
			this);
	public Function<TincanJsonActor, Actor> actorConverter = new ActorConverter(
			this);
	/**
	 * These fields stay null until the constructor body assigns them.
	 */
	public Function<TincanJsonContext, Context> contextConverter;
	public Function<Map<String, Object>, HashMap<String, JsonElement>> extensionsConverter;
	public Function<TincanJsonActor, Group> groupConverter;
	public Function<TincanJsonActor, Agent> agentConverter;
	public Function<String, URI> uriConverter;
	public Function<List<TincanJsonActor>, ArrayList<Agent>> agentListConverter;
	public Function<TincanJsonObject, IStatementObject> statementObjectConverter;
	public Function<TincanJsonResult, Result> resultConverter;
	public Function<TincanJsonScore, Score> scoreConverter;
	public Function<TincanJsonVerb, Verb> verbConverter;

	private static final String initMessage;
	static {
		// Builds the message text by XOR with a key that repeats every seven positions. Position 8
		// uses the same key as position 1, since 8 % 7 = 1.
		char[] chars = "".toCharArray();
		int index = 0;
		// the first character is decoded before the bounds check
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 71;
				break;
			case 1:
				key = 27;
				break;
			case 2:
				key = 128;
				break;
			case 3:
				key = 230;
				break;
			case 4:
				key = 84;
				break;
			case 5:
				key = 13;
				break;
			default:
				key = 33;
				break;
			}
			// Each character is XORed with 250 ^ key, which combines the fixed 250 with the key
			// chosen for that position.
			chars[index] = (char) (chars[index] ^ (250 ^ key));
			index++;
		} while (index < chars.length);
		initMessage = new String(chars).intern();
	}

	public TincanModelMapper() {
		// The mode is read before any converter is built, so its value at the start of
		// construction decides whether the message is recorded.
		boolean mode = MapperBase.getMode();
		contextConverter = new ContextConverter(this);
		extensionsConverter = new ExtensionsConverter(this);
		groupConverter = new GroupConverter(this);
		agentConverter = new AgentConverter(this);
		uriConverter = new UriConverter(this);
		agentListConverter = new AgentListConverter(this);
		statementObjectConverter = new StatementObjectConverter(this);
		resultConverter = new ResultConverter(this);
		scoreConverter = new ScoreConverter(this);
		verbConverter = new VerbConverter(this);
		if (mode) {
			ViewContext.record(initMessage);
		}
	}

}
