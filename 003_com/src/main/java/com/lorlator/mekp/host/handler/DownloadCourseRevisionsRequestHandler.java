/*
 * Answers an authenticated request for course revisions. It decodes the requested course ids, maps
 * them through CourseIdMapper, loads the matching course attempts, restores the requested id on
 * each attempt, patches it and adds one revision message per attempt to the response. The code is
 * SUCCESSFUL if every step finishes and FAILURE if any step throws, and the sync type is set
 * either way.
 */
package com.lorlator.mekp.host.handler;

import com.google.common.collect.BiMap;
import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.mekp.common.configuration.MekpContext;
import com.lorlator.mekp.common.messages.CourseRevisionMessage;
import com.lorlator.mekp.common.messages.DownloadCourseRevisionsMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DownloadCourseRevisionsRequestHandler extends AbstractAuthenticatedRequestHandler {

    private static final String errorLogPrefix = "";

    public DownloadCourseRevisionsRequestHandler(Connection connection, MekpContext context, ResourceBundle messages, boolean hasAppSideController) {
        super(connection, context, messages, hasAppSideController);
    }

    @Override
    protected ResponseMessage handleAuthenticatedRequest(MekpRequest request, ContextManager appContext) {
        DownloadCourseRevisionsMessage m = new DownloadCourseRevisionsMessage(request.getData());
        if (traceEnabled) {
            m.trace();
        }
        ResponseMessage responseMessage = createResponseMessage();

        try {
            CourseAttemptDao courseAttemptDao = new CourseAttemptDao(connection);
            // The cast requires mapCourseIds to return a BiMap, otherwise the ClassCastException
            // ends in FAILURE. Inverting it makes the mapped ids the keys queried by findByIds and
            // the requested ids the values.
            Map<String, String> appToHostIds = ((BiMap<String, String>) CourseIdMapper.mapCourseIds(connection, m.getCourseIds())).inverse();
            List<CourseAttempt> attempts = courseAttemptDao.findByIds(Lists.newArrayList(appToHostIds.keySet()));

            MekpRevisionPatcher revisionCodeManager = new MekpRevisionPatcher();
            for(CourseAttempt attempt: attempts) {
                // Swaps the loaded id for the requested id before patching and building the
                // message, so the response uses the request's ids.
                attempt.setId(appToHostIds.get(attempt.getId()));
                revisionCodeManager.patch(attempt);

                CourseRevisionMessage courseRevisionMessage = new CourseRevisionMessage(attempt);
                responseMessage.addMessage(courseRevisionMessage);
            }
            // Reached only if no attempt threw; after a failure, messages already added stay in
            // the response.
            responseMessage.setResponseCode(MekpResponseCode.SUCCESSFUL);
        }
        catch(Exception e) {
            responseMessage.setResponseCode(MekpResponseCode.FAILURE);
            BaseLogger.getDefaultLogger().log(LogLevel.ERROR, errorLogPrefix + e.toString(), e);
        }
        finally{
            // Runs on both paths, so even a FAILURE response carries the sync type.
            responseMessage.setSyncType(SyncType.COURSE_REV_DOWNLOAD.getCode());
        }

        return responseMessage;
    }
}
