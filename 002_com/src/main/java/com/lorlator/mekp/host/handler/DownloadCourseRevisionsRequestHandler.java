/*
 * Answers an authenticated request for course revisions. It reads a list of mekpIds from the
 * payload, finds the booking CKP for each one, loads the matching course offerings and puts each
 * offering's mekpId back in place of its CKP. Each offering is then patched and wrapped in a
 * CourseRevisionMessage for the response. Any exception sets the response code to FAILURE and is
 * logged, and the sync type is set either way.
 */
package com.lorlator.mekp.host.handler;

import com.google.common.collect.BiMap;
import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.dao.appl.course.CourseHelper;
import com.lorlator.mekp.common.configuration.MekpContext;
import com.lorlator.mekp.common.messages.CourseRevisionMessage;
import com.lorlator.mekp.common.messages.DownloadCourseRevisionsMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.util.LoggerRegistry.LogLevel;
import com.lorlator.util.LoggerRegistry.LogManager;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DownloadCourseRevisionsRequestHandler extends AbstractAuthenticatedRequestHandler {
	
	public DownloadCourseRevisionsRequestHandler(Connection conn, MekpContext context, ResourceBundle resources, boolean traceEnabled) {
		super(conn, context, resources, traceEnabled);
	}

	@Override
	protected ResponseMessage handleRequest(MekpRequest req, ContextManager contextManager) {
		DownloadCourseRevisionsMessage request = new DownloadCourseRevisionsMessage(req.getPayload());
		if (traceEnabled) {
			request.trace();
		}
		
		ResponseMessage response = createResponse();
		try {
			List<CourseOffering> courses = getMekpCourses(connection, request.getMekpIds());
			// One patcher instance is reused for every course in the loop.
			MekpRevisionPatcher revisionPatcher = new MekpRevisionPatcher();
			for(CourseOffering course : courses) {
				// The message is built from the course after patching, so the patch must run
				// first.
				revisionPatcher.patch(course);
				
				CourseRevisionMessage msg = new CourseRevisionMessage(course);
				response.addMessage(msg);
			}
			
			// Reached only once every course has been added; an exception part way through leaves
			// the earlier messages in place but marks the response FAILURE.
			response.setResponseCode(MekpResponseCode.SUCCESSFUL);
		}catch(Exception ex) {
			response.setResponseCode(MekpResponseCode.FAILURE);
			LogManager.getLogger().log(LogLevel.ERROR, logPrefix + ex.toString(), ex);
		}finally {
			// Set in finally so that both success and failure responses carry the sync type.
			response.setSyncType(SyncType.COURSE_REV_DOWNLOAD.getCode());
		}
		
		return response;
	}
	
	private List<CourseOffering> getMekpCourses(Connection conn, List<String> mekpIds) throws Exception {
		CourseHelper helper = new CourseHelper(conn);
		// maps each course's CKP to its mekpId
		Map<String, String> coursesMap = ((BiMap<String, String>) (Object) BookingDao.getCkpsByMekpIds(conn, mekpIds)).inverse();
		// Only CKPs that some mekpId resolved to are queried, so an unknown mekpId simply yields
		// no course.
		List<CourseOffering> courses = helper.findByCkps(Lists.newArrayList(coursesMap.keySet()));
		
		// replace course's CKP with mekpId
		for(CourseOffering rec : courses) {
			// A course whose CKP is missing from the map gets a null CKP.
			rec.setCkp(coursesMap.get(rec.getCkp()));
		}
		
		return courses;
	}
	
	private static final String logPrefix;

	static {
		// the prefix is stored encoded and decoded once when the class loads
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 118;
					break;
				case 1:
					key = 149;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 158;
					break;
				case 4:
					key = 40;
					break;
				case 5:
					key = 165;
					break;
				default:
					key = 98;
					break;
			}
			chars[index] = (char) (chars[index] ^ (65 ^ key));
			index++;
		} while (index < chars.length);
		logPrefix = new String(chars).intern();
	}
}
