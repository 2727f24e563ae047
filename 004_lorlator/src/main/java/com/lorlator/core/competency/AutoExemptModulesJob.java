/*
 * Exempts one user from modules: the rule and target are packed into the JSON payload by
 * AttributeTypeMap, read back in the payload constructor, and in execute the user is loaded and
 * passed with them to StatusUpdater.exempt.
 */
package com.lorlator.core.competency;

import com.google.gson.JsonObject;
import com.lorlator.appl.assessment.StatusUpdater;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;

import java.sql.Connection;

public class AutoExemptModulesJob extends AbstractTask {
    final String userId;
    String exemptionRule;
    String exemptionTarget;
    private ContextManager context;

    /**
     * Creates a new task keyed by the context's site; because it delegates to the payload
     * constructor, a job rebuilt from its stored payload gets the same rule and target.
     */
    public AutoExemptModulesJob(ContextManager context, String rule, String target, String userId) {
        this(context, keyFor(context.getSite()), userId, AttributeTypeMap.toJson(rule, target));
    }

    public AutoExemptModulesJob(ContextManager context, String taskKey, String userId, JsonObject payload) {
        super(taskKey, PreloadType.AUTO_EXEMPT_MODULES, userId, payload, true);
        this.context = context;
        this.userId = userId;
        this.exemptionRule = AttributeTypeMap.Rule.read(payload);
        this.exemptionTarget = AttributeTypeMap.Target.read(payload);
    }

    @Override
    protected void execute(Connection connection) {
        // The user is looked up on the job's own connection before the exemption is applied.
        User user = this.context.getUserManager().getUser(connection, this.userId);
        new StatusUpdater(connection, this.context).exempt(this.exemptionTarget, this.exemptionRule, user);
    }
}
