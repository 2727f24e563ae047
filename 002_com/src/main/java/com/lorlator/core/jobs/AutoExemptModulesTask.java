package com.lorlator.core.jobs;

import com.google.gson.JsonObject;
import com.lorlator.appl.assessment.ModuleExemptor;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.tracking.Job;
import com.lorlator.util.tracking.JobType;

import java.sql.Connection;

public class AutoExemptModulesTask extends Job {
	
	private ContextManager context;
	String exemptModules;
	String exemptReason;
	final String subjectCode;

	public AutoExemptModulesTask(ContextManager context, String exemptModules, String exemptReason, String subjectCode) {
		this(context, generateId(context.getInstanceName()), subjectCode, NavigationMode.toJson(exemptModules, exemptReason));
	}

	public AutoExemptModulesTask(ContextManager context, String id, String authUserCode, JsonObject data) {
		super(id, JobType.AUTO_EXEMPT_MODULES, authUserCode, data, true);
		this.context = context;
		this.subjectCode = authUserCode;
		this.exemptModules = NavigationMode.EXEMPT_MODULES.read(data);
		this.exemptReason = NavigationMode.EXEMPT_REASON.read(data);
	}

	@Override
	protected void execute(Connection conn) {
		User user = this.context.getUserManager().loadUser(conn, this.subjectCode);
		ModuleExemptor moduleExemptor = new ModuleExemptor(conn, this.context);
		moduleExemptor.exempt(this.exemptReason, this.exemptModules, user);
	}

}
