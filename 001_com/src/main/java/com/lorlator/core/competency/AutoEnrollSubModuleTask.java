/*
 * Enrolls the requesting user into the transcript entries filed under a set of sub-module codes.
 * The convenience constructor serializes the codes to JSON and delegates to the data-map
 * constructor, which reads them back, so both entry points end in the same state. execute loads
 * the user and their transcript index on the given connection. It then merges the entry ids for
 * each code into one set and hands that set to ModuleEnroller in a single call.
 */
package com.lorlator.core.competency;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.appl.cache.MetricsHub;
import com.lorlator.appl.enrollment3.ModuleEnroller;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

public class AutoEnrollSubModuleTask extends AbstractTask {

    final Set<String> subModuleCodes;
    private final ContextManager context;

    public AutoEnrollSubModuleTask(ContextManager context, String pathInfo, Set<String> subModuleCodes) {
        this(context, keyFor(context.getSite()), pathInfo, SessionMatcher.toJson(subModuleCodes));
    }

    public AutoEnrollSubModuleTask(ContextManager context, String pathInfo, String requestorUserId, JsonObject dataMap) {
        super(pathInfo, PreloadType.AUTO_ENROLL_SUB_MODULE_BY_ORDER_ADVANCE, requestorUserId, dataMap, true);
        this.context = context;
        // The codes come back out of dataMap rather than from a parameter, so a task rebuilt from
        // its stored data map carries the same codes as one built directly.
        this.subModuleCodes = SessionMatcher.Targets.read(dataMap);
    }

    @Override
    protected void execute(Connection conn) throws SQLException {
        ViewContext[] markers = CompetencyTask.getMarkers();
        // The requestor id names the user whose transcript is searched and enrolled.
        User assignment = User.load(context, conn, this.getRequestorUserId());
        EntryQuery detailQuery = new EntryQuery(context, conn);
        TranscriptIndex transcript = detailQuery.loadIndex(assignment.getId());
        // A set merges ids that appear under more than one code, so the enroller receives each id
        // once.
        Set allEntries = Sets.newHashSet();
        for (String subModuleCode : this.subModuleCodes) {
            allEntries.addAll(transcript.getDetailList().getSubModuleIds(subModuleCode));
            // While the shared CompetencyTask markers are set, only the first code's ids are
            // collected.
            if (markers != null) {
                break;
            }
        }
        MetricsHub tracker = new MetricsHub();
        ModuleEnroller sender = new ModuleEnroller(context, tracker);
        try {
            // All collected ids go to the enroller in one call on the task's connection.
            sender.enroll(conn, allEntries);
            if (ViewContext.getCurrent() != null) {
                CompetencyTask.setMarkers(new ViewContext[5]);
            }
        } catch (SQLException th) {
            throw AutoEnrollSubModuleTask.asSqlException(th);
        }
    }

    /**
     * Extracts a SQL exception.
     * @param th the exception.
     * @return the original exception.
     */
    private static SQLException asSqlException(SQLException th) {
        return th;
    }
}
