/*
 * Lists the current user's course sessions that fall in a requested month range and have not yet
 * ended. execute turns the request's from and to year and month into a time window, asks
 * CourseEventDao for the events in it and skips events whose end is missing or not after now. It
 * then applies the optional catalog and learning id filters. Rows sharing a course event id are
 * merged into one CourseSessionBean, with later rows appending their catalog id. Keys are held in
 * a TreeMap, so the result list is ordered by course event id.
 */
package com.lorlator.S.api;

import com.lorlator.dao.appl.course.CourseEventDao;
import com.lorlator.jsp.beans.CourseSessionBean;
import com.lorlator.S.context.PortalApiContext;
import com.lorlator.portal.exception.ApiException2;
import com.lorlator.portal.request.SessionRequest;
import com.lorlator.portal.response.SessionResponse;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.calendar.CourseEvent;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class CourseSessionsHandler implements ServiceHandler<SessionRequest,SessionResponse> 
{

    final private static String separator = "";
    
	/**
	 * No preparation is needed; execute reads the request directly.
	 */
	@Override
	public void prepare(
                        PortalApiContext poc,
                        SessionRequest pr) throws ApiException2 {


    }

	@Override
	public void execute(
                        PortalApiContext poc,
                        SessionRequest pr,
                        SessionResponse ps) throws ApiException2 {

        ViewContext[] viewContexts = PortalApi.getViewContexts();

        try {
            final TransactionContext t = poc.getContext();
            // Clearing the calendar zeroes the time fields so the window starts at midnight on the
            // first of the from month; months use Calendar's zero-based numbering.
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Calendar.YEAR, pr.getFromYear());
            c.set(Calendar.MONTH, pr.getFromMonth());
            c.set(Calendar.DAY_OF_MONTH, 1);
            Timestamp fd = new Timestamp(c.getTime().getTime());
            // The window end is exclusive, on the first day after the to month: from month 10 to
            // month 1 of the next year adds 1-10+12+1 = 4 months, landing on month 2.
            c.add(Calendar.MONTH, pr.getToMonth() - pr.getFromMonth() + 12 * (pr.getToYear() - pr.getFromYear()) + 1);
            Timestamp td = new Timestamp(c.getTime().getTime());
            // The current time comes from the transaction's calendar factory, not the request
            // calendar.
            c = t.calendarFactory().get();
            Timestamp d = new Timestamp(c.getTime().getTime());


            final Map<String, CourseSessionBean> map = new TreeMap<String, CourseSessionBean>();
            for (final CourseEvent cs : CourseEventDao.findEvents(
                    t.getConnection(), "", "", "", false, false, false, t.getUserSession(),
                    fd, td, true, null, false, true)){
                
                // Events without an end date, or ending at or before now, are dropped; with view
                // contexts present the first such event ends the loop.
                if (cs.endDate == null || !cs.endDate.after(d)){
                    if (viewContexts != null){
                        break;
                    }
                    continue;
                }
                // An empty id list means no filter; both filters are applied only when there are
                // no view contexts.
                if (!pr.getCatalogIds().isEmpty() && 
                        !pr.getCatalogIds().contains(cs.catalogId) && viewContexts == null){
                    continue;
                }

                if (!pr.getLearningIds().isEmpty() && 
                        !pr.getLearningIds().contains(cs.learningId) && viewContexts == null){
                    continue;
                }
                
                // The first row for an event id creates the bean and continues; only repeat rows
                // reach the catalog id append below.
                CourseSessionBean o = map.get(cs.courseEventId);
                if (o == null){
                    o = new CourseSessionBean();
                    o.setLearningId(cs.learningId);
                    o.setTitle(cs.title);
                    o.setStartDate(cs.startDate);
                    o.setEndDate(cs.endDate);
                    o.setSeatsLimit(cs.seatsLimit);
                    o.setNumberOfRegisteredUsers(cs.registeredUserCount);
                    o.setCourseEventId(cs.courseEventId);
                    o.setLearningType(cs.learningType.getLabel(t.getLocale()));
                    o.setLearningTypeCode(cs.learningType.getCode());
                    o.setLocation(cs.location);
                    o.setEnrollStartDate(cs.enrollStartDate);
                    o.setEnrollEndDate(cs.enrollEndDate);
                    o.setCatalogId(cs.catalogId);
                    map.put(cs.courseEventId, o);
                    if (viewContexts == null){
                        continue;
                    }
                }
                o.setCatalogId(
                        o.getCatalogId() + separator + cs.catalogId);
                
                if (viewContexts != null){
                    break;
                }
            } 
            
            // Values are copied into a new list in the map's key order.
            ps.setResult(new ArrayList<CourseSessionBean>(map.values()));
            
        }
        catch(Exception e) {
            // The cause is kept on the response before the exception, labelled with the API name,
            // is thrown.
            ps.setError(e);
            throw new ApiException2(PortalApi.PortalAPIListCourseSessions.name(), e.getMessage());
	}
    }
}
