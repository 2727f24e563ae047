/*
 * Exempts one user from a set of modules for a given reason as a background task. The short
 * constructor stores the modules and reason in JSON and passes the subject code as the requesting
 * user. The JSON constructor reads them back, and execute loads that user and hands everything to
 * the status updater.
 */
package com.lorlator.core.jobs;

import com.google.gson.JsonObject;
import com.lorlator.appl.assessment.StatusUpdater;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.AttributeTypeMap;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;

import java.sql.Connection;

public class AutoExemptModulesTask extends AbstractTask {
	
	private ContextManager context;
	String exemptModules;
	String exemptReason;
	final String subjectCode;

	public AutoExemptModulesTask(ContextManager context, String exemptModules, String exemptReason, String subjectCode) {
		this(context, keyFor(context.getSite()), subjectCode, AttributeTypeMap.toJson(exemptModules, exemptReason));
	}

	public AutoExemptModulesTask(ContextManager context, String id, String authUserCode, JsonObject data) {
		super(id, PreloadType.AUTO_EXEMPT_MODULES, authUserCode, data, true);
		this.context = context;
		// The requester code doubles as the code of the user to exempt.
		this.subjectCode = authUserCode;
		this.exemptModules = AttributeTypeMap.Rule.read(data);
		this.exemptReason = AttributeTypeMap.Target.read(data);
	}

	@Override
	protected void execute(Connection conn) {
		User user = this.context.getUserManager().getUser(conn, this.subjectCode);
		StatusUpdater moduleExemptor = new StatusUpdater(conn, this.context);
		moduleExemptor.exempt(this.exemptReason, this.exemptModules, user);
	}

}
