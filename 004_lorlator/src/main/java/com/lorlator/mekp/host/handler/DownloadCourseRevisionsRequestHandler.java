/*
 * Answers a course revision download request by translating the request's revision ids through a
 * two-way id map from ApplicationDao and loading the matching CourseRevision rows with
 * CourseRevisionDao. Each loaded revision is re-keyed, patched and added to the response as a
 * CourseRevisionMessage. The response code reports success or failure, and the sync type is set on
 * either path.
 */
package com.lorlator.mekp.host.handler;

import com.google.common.collect.BiMap;
import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseRevision;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.appl.course.CourseRevisionDao;
import com.lorlator.mekp.common.messages.CourseRevisionMessage;
import com.lorlator.mekp.common.messages.DownloadCourseRevisionsMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Handles requests for course revisions
 * 
 */
public class DownloadCourseRevisionsRequestHandler extends AbstractAuthenticatedRequestHandler {
    /**
     * Prefix placed before the exception text in the error log entry that processRequest writes.
     */
    private static final String errorLogPrefix;

    static {
        // decode the obfuscated literal
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // Each character is XORed with 117 XOR a key chosen by its position modulo 7, so the
            // key pattern repeats every seven characters.
            switch (index % 7) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 240;
                    break;
                case 2:
                    key = 157;
                    break;
                case 3:
                    key = 170;
                    break;
                case 4:
                    key = 163;
                    break;
                case 5:
                    key = 150;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (117 ^ key));
            index++;
        } while (index < chars.length);
        errorLogPrefix = new String(chars).intern();
    }

    /**
     * Create a new instance of DownloadCourseRevisionsRequestHandler
     * 
     * @param connection
     *            Connection to use
     * @param context
     *            Application context
     * @param clientContext
     *            resource bundle
     * @param traceEnabled
     *            whether or not to trace the request and response data
     */
    public DownloadCourseRevisionsRequestHandler(Connection connection, ContextManager context,
            ResourceBundle clientContext, boolean traceEnabled) {
        super(connection, context, clientContext, traceEnabled);
    }

    /**
     * Uses the dbConnection and traceEnabled held by the superclass, and always returns a response
     * rather than throwing, since any exception is caught below.
     */
    @Override
    protected ResponseMessage processRequest(MekpRequest request, ContextManager contextManager) {

        // get the message
        DownloadCourseRevisionsMessage msg = new DownloadCourseRevisionsMessage(request.getParameters());

        if (traceEnabled) {
            msg.trace();
        }
        ResponseMessage resp = createResponse();

        try {
            CourseRevisionDao revisionDao = new CourseRevisionDao(dbConnection);

            // to lookup the revisions, use the host's revision ids
            BiMap<String, String> revisionMap = ApplicationDao
                    .getRevisionMap(dbConnection, msg.getRevisionIds());
            // Inverting swaps keys and values. If getRevisionMap returns {"m1" -> "h7"}, the
            // inverted map is {"h7" -> "m1"}, so "h7" is queried and the loaded revision is later
            // given the key "m1".
            revisionMap = revisionMap.inverse();

            // The query uses only the keys of the inverted map.
            List<CourseRevision> revisions = revisionDao.findByKeys(Lists.newArrayList(revisionMap.keySet()));
            MekpRevisionPatcher patcher = new MekpRevisionPatcher();

            for (CourseRevision rev : revisions) {

                // the revision id in the course rev is the host ID, we need the mekp id instead
                rev.setRevisionKey(revisionMap.get(rev.getRevisionKey()));

                patcher.patch(rev);

                CourseRevisionMessage revMsg = new CourseRevisionMessage(rev);
                resp.addMessage(revMsg);
            }

            resp.setResponseCode(MekpResponseCode.SUCCESSFUL);
        } catch (Exception e) {
            resp.setResponseCode(MekpResponseCode.FAILURE);
            LoggerFactory.getLogger().log(LogLevel.ERROR, errorLogPrefix + e.toString(), e);
        } finally {
            // This runs on both the success and failure paths, so every response carries the
            // course revision download sync code.
            resp.setSyncType(SyncType.COURSE_REV_DOWNLOAD.getCode());
        }

        return resp;
    }
}
