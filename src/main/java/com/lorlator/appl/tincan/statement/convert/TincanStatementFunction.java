/*
 * Maps a flat stored statement onto the SDK Statement. convert copies the id, timestamp and
 * version, wraps the verb and object ids, then calls toAgent for the actor and toResult for the
 * result.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.TincanParticipant;
import com.lorlator.appl.tincan.TincanStatement;

import gov.adlnet.xapi.model.Account;
import gov.adlnet.xapi.model.Activity;
import gov.adlnet.xapi.model.Agent;
import gov.adlnet.xapi.model.Result;
import gov.adlnet.xapi.model.Score;
import gov.adlnet.xapi.model.Statement;
import gov.adlnet.xapi.model.Verb;

import java.net.URI;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Converts a stored statement record to the XAPI SDK model: its id, time, version, verb, the
 * activity it is about, its actor and its result.
 */
class TincanStatementFunction extends ConverterFunction<TincanStatement,Statement> {

	TincanStatementFunction(StateGuard owner) {
		super(owner);
	}

	@Override
	protected Statement convert(TincanStatement statement) {

		Statement newStatement = new Statement();
		newStatement.setId(statement.getId());
		// The timestamp is stored as its toString text and is left unset when the record has none.
		if (statement.getTimestamp() != null) {
			newStatement.setTimestamp(statement.getTimestamp().toString());
		}
		newStatement.setVersion(statement.getVersion());
		// Verb and object are built from the bare ids alone, so no display names or activity
		// definitions carry over.
		newStatement.setVerb(new Verb(statement.getVerb()));
		newStatement.setObject(new Activity(statement.getObjectId()));

		TincanParticipant actor = statement.getActor();
		if (actor != null) {
			newStatement.setActor(toAgent(actor));
		}

		newStatement.setResult(toResult(statement));
		return newStatement;
	}

	private Agent toAgent(TincanParticipant participant) {
		Agent agent = new Agent();
		agent.setName(participant.getDisplayName());
		String identifier = participant.getIdentifier();
		// Without a kind the identifier has no field to go in, so the agent carries only the
		// display name.
		if (participant.getKind() == null) {
			return agent;
		}
		switch (participant.getKind()) {
		case MBOX:
			agent.setMbox(identifier);
			break;
		case MBOX_SHA1SUM:
			agent.setMbox_sha1sum(identifier);
			break;
		case OPENID:
			// URI.create throws IllegalArgumentException on text that isn't a valid URI.
			agent.setOpenid(identifier == null ? null : URI.create(identifier));
			break;
		case ACCOUNT:
			// Only the account's name is filled, from the identifier.
			Account account = new Account();
			account.setName(identifier);
			agent.setAccount(account);
			break;
		}
		return agent;
	}

	/**
	 * The result part; null when the record holds no score, success, completion, duration or
	 * response.
	 */
	private Result toResult(TincanStatement statement) {
		// NumberUtils.isNumber is false for null or empty text, so a missing score counts as no
		// score. For example, "72.5" with min 0 and max 100 gives raw 72.5, min 0 and max 100.
		boolean scored = NumberUtils.isNumber(statement.getScore());
		if (!scored && statement.getSuccess() == null && statement.getCompletion() == null
				&& statement.getDuration() == null && statement.getResponse() == null) {
			return null;
		}
		Result result = new Result();
		if (scored) {
			Score score = new Score();
			score.setRaw(Float.parseFloat(statement.getScore()));
			// Min and max are read only in the scored branch, so they are dropped when the score
			// text isn't numeric.
			if (statement.getMinScore() != null) {
				score.setMin(statement.getMinScore().floatValue());
			}
			if (statement.getMaxScore() != null) {
				score.setMax(statement.getMaxScore().floatValue());
			}
			result.setScore(score);
		}
		result.setSuccess(statement.getSuccess());
		if (statement.getCompletion() != null) {
			result.setCompletion(Boolean.valueOf(statement.getCompletion()));
		}
		result.setDuration(statement.getDuration());
		result.setResponse(statement.getResponse());
		return result;
	}
}
