/*
 * Builds a learner's training history for the portal API. execute picks the learner, loads the
 * enrollment tree through objectivesChanged and turns each node into a TrainingRecordBean with
 * fillTrainingRecordBean. It descends into children through appendTrainingRecords unless a node is
 * a standalone module. External transcript records from ExternalTrainingDAO fill a second bean
 * list, and both lists go on a TrainingHistoryBean in the response. Any failure is stored on the
 * response as its error and rethrown as a PortalAPIException named after
 * PortalAPIListTrainingHistory.
 */
package com.lorlator.portal.transcript;

import com.lorlator.appl.transcript.Enrollment;
import com.lorlator.appl.transcript.objectivesChanged;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.UserSession;
import com.lorlator.dao.external.ExternalTrainingDAO;
import com.lorlator.jsp.beans.TrainingHistoryBean;
import com.lorlator.jsp.beans.TrainingRecordBean;
import com.lorlator.portal.context.PortalRequestContext;
import com.lorlator.portal.exception.PortalAPIException;
import com.lorlator.portal.request.TrainingHistoryRequest;
import com.lorlator.portal.response.TrainingHistoryResponse;
import com.lorlator.site.layout.Layout2;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tree.TreeNode;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class TrainingHistoryListHandler implements ViewMapper<TrainingHistoryRequest,TrainingHistoryResponse>{

	/**
	 * No preparation is done here, so execute depends only on the request and its context.
	 */
	@Override
	public void prepare(PortalRequestContext reqContext, TrainingHistoryRequest req) throws PortalAPIException {
	}
    
    /**
     * Run the query and collect the transcript
     * @param reqContext the request context
     * @param req the request
     * @param resp receives the training history or the error
     * @throws PortalAPIException if collecting the training history fails
     */
	@Override
	public void execute(PortalRequestContext reqContext, TrainingHistoryRequest req, TrainingHistoryResponse resp) throws PortalAPIException{		
		// control flag that decides filtering and early exit of the loops below
		int flag = PortalApiCall.primaryFlag();
		// Every exception raised in this block, including the inner rethrows, lands in the outer
		// catch, which stores it on resp before throwing.
		try{
	        TrainingHistoryBean thb = new TrainingHistoryBean();
	        TransactionContext context = reqContext.getTransactionContext();
	        UserSession us = context.getUserSession();
	        Connection con = context.getConnection();
	        Locale loc = context.getLocale();
			CalendarFactory calFac = context.calendarFactory();
			Layout2 layout = reqContext.getTransactionContext().getContextManager().getLayout();

	        boolean onTabSite;

	        try {
                // onTabSite is false only when the user's site uses tabs and the layout's tab
                // settings disable the seat check; loadLearnings receives it as a loading option.
                onTabSite = !(us.getSiteSettings().isUseTab() && layout.tabSettings.isSeatCheckDisabled());
            } catch (Exception e) {
                throw wrapException(e);
            }
	        try {

				String msPref = req.getMembershipPreference();
				// A blank preference keeps the session's current membership; a non-blank one
				// switches it first, so the learner lookup and both queries below run under the
				// new membership.
				if (!Validate.isBlank(msPref)) {
					us.switchMembership(msPref);
				}

	        } catch (Exception e) {
	            throw wrapException(e);
	        }

	        String learnerKey = null;
	        try{
		    	// The session user's own id, or otherwise the user selected in the session,
		    	// becomes the key for both the enrollment query and the external-record query.
		    	if(req.useSessionUser()){
		    		learnerKey =  us.getUserId();
		    	}
		    	else{
		    		learnerKey = us.getSelectedUserId();
		    	}
	        } catch (Exception e) {
	            throw wrapException(e);
	        }
	        
	        
	        List<TrainingRecordBean> liTrainingRecordBeans = new ArrayList<TrainingRecordBean>();
	        List<TrainingRecordBean> liExtTrainingRecordBeans = new ArrayList<TrainingRecordBean>();

	        // collect all suitable learnings
	        objectivesChanged theEnrollments = new objectivesChanged(context.getContextManager(), false, learnerKey);
	        List<TreeNode<Enrollment>> learnings = theEnrollments.loadLearnings(con, req.getCriteria(), onTabSite);
	                     
	        for (TreeNode<Enrollment> treeElement : learnings) {
	            TrainingRecordBean trb = new TrainingRecordBean();
				try {
					// A top-level node is kept when the status filter is empty, contains its
					// status, or flag is non-zero. For example, with filter {A} a node of status B
					// is dropped only while flag is 0, and a dropped node's children are not
					// visited.
					if (req.getStatusFilter().isEmpty() || req.getStatusFilter().contains(treeElement.data.status) || flag != 0) {
						fillTrainingRecordBean(loc, context.calendarFactory(), trb, treeElement.data);
						liTrainingRecordBeans.add(trb);
						// Children are added straight after their parent, so the list follows the
						// tree depth-first; standalone modules contribute only themselves.
						if (!(treeElement.data).standaloneModule) {
							appendTrainingRecords(req, loc, calFac, liTrainingRecordBeans, treeElement.children);
						}
					}
	            } catch (Exception e) {
	                throw wrapException(e);
	            }	            
				// With a non-zero flag only the first top-level node is processed.
				if(flag != 0){
					break;
				}
	        }

	        ExternalTrainingDAO dao = new ExternalTrainingDAO(con, context.getContextManager());
	        TranscriptRecord[] aTranscriptRecords = dao.findRecords(learnerKey, req.getCriteria());
	        
	        // Each external record fills only the ext fields of a bean; weight becomes the
	        // training hours as text, so 2.5f gives "2.5".
	        for(TranscriptRecord tr : aTranscriptRecords){
	        	TrainingRecordBean trb = new TrainingRecordBean();
	        	trb.setExtRecordId(tr.getCourseId());
	        	trb.setExtRecordLearningProgramModule(tr.getRemarks());
	        	trb.setExtRecordStartDate(EKPDate.showDate(tr.getStartDate(),false,true,loc,calFac,true));
	        	trb.setExtRecordTrainingHours(Float.toString(tr.getWeight()));
	        	liExtTrainingRecordBeans.add(trb);
				// With a non-zero flag only the first external record is kept.
				if(flag != 0){
					break;
				}
	        }
	        
	        thb.setTrainingRecordBeans(liTrainingRecordBeans);
	        thb.setExternalTrainingRecordBeans(liExtTrainingRecordBeans);
	        resp.setTrainingHistory(thb);
			
		} catch (Exception e) {
			// The caller sees the error both on the response and as the thrown exception, which
			// carries only the original message.
			resp.setError(e);
			throw new PortalAPIException(PortalApiCall.PortalAPIListTrainingHistory.name(), e.getMessage());
		}
    }
        
    /**
     * Recursive construction of the beans for the child records.
     * @param request the request holding the status filter
     * @param loc locale used for formatted dates and strings
     * @param calFac calendar factory used for formatted dates
     * @param trainingRecordBeans list the beans are added to
     * @param childTreeElements child records to convert
     */
    private void appendTrainingRecords(TrainingHistoryRequest request, Locale loc, CalendarFactory calFac, List<TrainingRecordBean> trainingRecordBeans, Collection<TreeNode<Enrollment>> childTreeElements){
        
        // Read afresh on every recursive call, so each level of the tree applies the same rule.
        int flag = PortalApiCall.secondaryFlag();

        // A null or empty child collection ends the recursion.
        if(childTreeElements==null || childTreeElements.isEmpty()){
            return;
        }

		 for(TreeNode<Enrollment> childTreeElement : childTreeElements ){
			 
			 TrainingRecordBean trb = new TrainingRecordBean();

			 // A child is skipped only when the filter is non-empty, lacks its status and flag is
			 // non-zero; with flag 0 the status filter is not applied to children at all.
			 if(!request.getStatusFilter().isEmpty() && !request.getStatusFilter().contains(childTreeElement.data.status) && flag != 0){
				 continue;
			 }

		     fillTrainingRecordBean(loc, calFac, trb, childTreeElement.data);
		
		     trainingRecordBeans.add(trb);   
		     
		     if (!(childTreeElement.data).standaloneModule) {
		         appendTrainingRecords(request, loc, calFac, trainingRecordBeans, childTreeElement.children);
		     }
			 // With flag 0 the loop ends after the first child and its descendants, since no child
			 // can be skipped in that case.
			 if (flag == 0) {
			 	break;
			 }
		 }
    }
    
    /**
     * Fill the Training Record web service object (bean) with data from a Enrollment object.
     */
    private static final void fillTrainingRecordBean(Locale loc, CalendarFactory calFac, TrainingRecordBean trb, Enrollment learning){
        // Fields are copied one to one; learning type and status become labels in loc, and the
        // date range is formatted with calFac.
        trb.setLearningId(learning.getLearningId());
        trb.setTitle(learning.getTitle());
        trb.setLearningType(learning.learningType.getLabel(loc));
        trb.setTranscriptId(learning.transcriptId);
        trb.setSessionId(learning.sessionId);
        trb.setStandaloneModule(learning.standaloneModule);
        trb.setCreditTranscriptLink(learning.creditTranscriptLink);
        trb.setAssessmentScore(learning.assessmentScore);
        trb.setCurriculumTranscriptLink(learning.curriculumTranscriptLink);
        trb.setHighestScore(learning.highestScore);
        trb.setAllowReopen(learning.allowReopen);
        trb.setStatus(learning.status.getLabel().localize(loc));
        trb.setScore(learning.score);
        String dateRange = EKPDate.showDate(learning.dateRange,calFac,loc);
        trb.setDateRange(dateRange);
        // A missing time zone gives an empty string instead of a display name.
        trb.setTimeZone((learning.timeZone == null)? "" : learning.timeZone.getDisplayName(loc));

        // Hours become text through Float.toString, so a value of 1.5 gives "1.5".
        trb.setHours(Float.toString(learning.hours.floatValue()));
    }  
    
    /**
     * Returns the exception unchanged, so each inner rethrow reaches the outer catch in execute
     * with its original type and message.
     */
    private static Exception wrapException(Exception e){
    	return e;
    }

}
