/*
 * Builds and holds one converter per xAPI model type, each a Guava Function that is given this
 * instance so converters can reach one another through its public fields. A caller passes a
 * TincanJsonStatement to statementConverter. That call fans out into the actor, context, object,
 * verb and result converters, which in turn use the account, activity, definition, URI and list
 * converters. These fields are the only state the converters share. Every converter receives this
 * while construction is still running, so converters may read sibling fields only when applied,
 * not in their own constructors.
 */
package com.lorlator.appl.tincan.converter;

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

public class TincanConverter extends ConverterBase {

  /**
   * Set by its field initializer, which runs before the constructor body. At that moment the
   * fields assigned in the constructor are still null, which works only because StatementConverter
   * reads them lazily inside convert.
   */
  public Function<TincanJsonStatement, Statement> statementConverter = new StatementConverter(this);

  /**
   * Also created before the constructor body. AccountConverter must likewise avoid touching
   * sibling fields until it is applied.
   */
  public Function<TincanJsonAccount, Account> accountConverter = new AccountConverter(this);

  /**
   * This field and the ones below stay null until the constructor body assigns them, one after
   * another.
   */
  public Function<TincanJsonObject, Activity> activityConverter;

  public Function<TincanJsonDefinition, ActivityDefinition> activityDefinitionConverter;

  public Function<TincanJsonContextActivities, ContextActivities> contextActivitiesConverter;

  /**
   * Turns a list of JSON objects into an ArrayList of Activity values, as the ContextActivities
   * model expects.
   */
  public Function<List<TincanJsonObject>, ArrayList<Activity>> activityListConverter;

  public Function<TincanJsonActor, Actor> actorConverter;

  public Function<TincanJsonContext, Context> contextConverter;

  /**
   * Maps a string-keyed map of plain Java objects to a HashMap of Gson JsonElement values.
   */
  public Function<Map<String, Object>, HashMap<String, JsonElement>> jsonMapConverter;

  public Function<TincanJsonActor, Group> groupConverter;

  public Function<TincanJsonActor, Agent> agentConverter;

  public Function<String, URI> uriConverter;

  public Function<List<TincanJsonActor>, ArrayList<Agent>> agentListConverter;

  /**
   * Its target is the IStatementObject interface, so StatementObjectConverter decides which
   * concrete model class a statement's object becomes.
   */
  public Function<TincanJsonObject, IStatementObject> statementObjectConverter;

  public Function<TincanJsonResult, Result> resultConverter;

  public Function<TincanJsonScore, Score> scoreConverter;

  public Function<TincanJsonVerb, Verb> verbConverter;

  public TincanConverter() {
    String[] flags = ConverterBase.getFlags();
    activityConverter = new ActivityConverter(this);
    activityDefinitionConverter = new ActivityDefinitionConverter(this);
    contextActivitiesConverter = new ContextActivitiesConverter(this);
    activityListConverter = new ActivityListConverter(this);
    actorConverter = new ActorConverter(this);
    contextConverter = new ContextConverter(this);
    jsonMapConverter = new JsonMapConverter(this);
    groupConverter = new GroupConverter(this);
    agentConverter = new AgentConverter(this);
    uriConverter = new UriConverter(this);
    agentListConverter = new AgentListConverter(this);
    statementObjectConverter = new StatementObjectConverter(this);
    resultConverter = new ResultConverter(this);
    scoreConverter = new ScoreConverter(this);
    verbConverter = new VerbConverter(this);
    if (flags != null) ViewContext.setFlags(new String[4]);
  }
}
