package com.lorlator.core.competency;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.appl.progress.ProgressTracker;
import com.lorlator.appl.reminder.ReminderSender;
import com.lorlator.appl.transcript.TranscriptTable;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.DetailDao;
import com.lorlator.util.concurrent.task.BaseTask;
import com.lorlator.schedule.TaskType;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

public class AutoEnrollSubModuleTask extends BaseTask {

    final Set<String> subModuleCodes;
    private final ContextManager context;

    public AutoEnrollSubModuleTask(ContextManager context, String pathInfo, Set<String> subModuleCodes) {
        this(context, resolveLocale(context.getLocale()), pathInfo, OrganizationLimit.build(subModuleCodes));
    }

    public AutoEnrollSubModuleTask(ContextManager context, String pathInfo, String requestorUserId, JsonObject dataMap) {
        super(pathInfo, TaskType.AUTO_ENROLL_SUB_MODULE_BY_ORDER_ADVANCE, requestorUserId, dataMap, true);
        this.context = context;
        this.subModuleCodes = OrganizationLimit.SUB_MODULE_CODES.read(dataMap);
    }

    @Override
    protected void execute(Connection conn) throws SQLException {
        ViewContext[] markers = CompetencyTask.getMarkers();
        UserAssignment assignment = UserAssignment.forUser(context, conn, this.getRequestorUserId());
        DetailDao detailQuery = new DetailDao(context, conn);
        TranscriptTable transcript = detailQuery.loadTranscript(assignment.getKey());
        Set allEntries = Sets.newHashSet();
        for (String subModuleCode : this.subModuleCodes) {
            allEntries.addAll(transcript.getCourseList().listChildEntries(subModuleCode));
            if (markers != null) {
                break;
            }
        }
        ProgressTracker tracker = new ProgressTracker();
        ReminderSender sender = new ReminderSender(context, tracker);
        try {
            sender.send(conn, allEntries);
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
