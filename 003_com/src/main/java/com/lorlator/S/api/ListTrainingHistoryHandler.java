/*
 * Builds a user's training history. Transcript entries from TranscriptLoader are filtered by the
 * requested statuses and flattened depth-first into one list, and external records from
 * ExternalRecordDao go into a second list. Both lists are stored on a TrainingHistoryBean as the
 * result. When PortalApi.viewContexts() is non-null, the status filter is ignored and each loop
 * stops after its first element.
 */
package com.lorlator.S.api;

import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptLoader;
import com.lorlator.appl.transcript.ExternalTranscriptRecord;
import com.lorlator.core.UserSession;
import com.lorlator.dao.external.ExternalRecordDao;
import com.lorlator.S.context.PortalApiContext;
import com.lorlator.portal.exception.ApiException2;
import com.lorlator.portal.request.ListTrainingHistoryReq;
import com.lorlator.portal.response.ListTrainingHistoryResponse;
import com.lorlator.tree.ItemGroup;
import com.lorlator.jsp.beans.TrainingHistoryBean;
import com.lorlator.jsp.beans.TrainingRecordBean;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.config.context.ContextSettings;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ListTrainingHistoryHandler implements ServiceHandler<ListTrainingHistoryReq,ListTrainingHistoryResponse>{

	@Override
	public void prepare(PortalApiContext context, ListTrainingHistoryReq input) throws ApiException2 {
	}

	@Override
	public void execute(PortalApiContext context, ListTrainingHistoryReq input, ListTrainingHistoryResponse output)
			throws ApiException2 {

		ViewContext[] viewContexts = PortalApi.viewContexts();
		try{
			TrainingHistoryBean trainingHistoryBean = new TrainingHistoryBean();
			TransactionContext transContext = context.getContext();
			UserSession user = transContext.getUserSession();
			Connection conn = transContext.getConnection();
			Locale locale = transContext.getLocale();
			CalendarFactory calendarFactory = transContext.calendarFactory();
			ContextSettings config = context.getContext().getContextManager().getLayoutConfig();
			
			// Training items are left out of the transcript load when the user works with tabs and
			// the transcript tab is enabled.
			boolean includeTraining = true;
			
			if(user.getSettings().isUseTab() && config.transcriptTab.isEnabled())
			{
				includeTraining = false;
			}
		
			// A non-blank user id is written into the session as its selected user, so it stays
			// selected for later requests on that session.
			if(!Validate.isBlank(input.getUserId()))
			{
				
				user.setSelectedUserId(input.getUserId());

			}
			
			// This is the id whose records are read: the selected user when the request asks for
			// it, otherwise the session's own user. If isSelectedUser is set but no id was given,
			// the id the session already had selected is used.
			String session = null;
			if(input.isSelectedUser())
				session = user.getSelectedUserId();
			else
				session = user.getUserId();
			
			List<TrainingRecordBean> trainingRecordBeans = new ArrayList<TrainingRecordBean>();
			List<TrainingRecordBean> externalTrainingRecordBeans = new ArrayList<TrainingRecordBean>();
			
			TranscriptLoader tranloader = new TranscriptLoader(transContext.getContextManager(), false, session);
			
			for(ItemGroup<TranscriptEntry> itemGroup : tranloader.load(conn, input.getCriteria(), includeTraining))

		    {
				TrainingRecordBean trainingRecordBean = new TrainingRecordBean();
				// An empty status list keeps every entry. Children are flattened only under kept
				// entries that are not enrolled, so a filtered-out parent hides its children. For
				// example, a kept, not-enrolled P with children A and B yields P, A, then A's
				// descendants, then B.
				if(input.getStatuses().isEmpty() || input.getStatuses().contains(itemGroup.item.enrollmentState) || viewContexts!=null)
				{
					populateRecord(locale, context.getContext().calendarFactory(), trainingRecordBean, itemGroup.item);
					trainingRecordBeans.add(trainingRecordBean);
				if(!itemGroup.item.enrolled)
						addTrainingRecords(input,locale, calendarFactory,trainingRecordBeans,itemGroup.children);
				}
				if(viewContexts!=null)
					break;
		    }
			 
			//Get external training records
			ExternalRecordDao externloader = new ExternalRecordDao(conn, transContext.getContextManager());
			
			for(ExternalTranscriptRecord externRec : externloader.findRecords(session, input.getCriteria()))
			{
				TrainingRecordBean exttrainingRecordBean = new TrainingRecordBean();
				exttrainingRecordBean.setExtRecordId(externRec.getIdentifier());
				exttrainingRecordBean.setExtRecordLearningProgramModule(externRec.getLevel());
				// Credits are rendered by Float.toString, so 4 credits become "4.0".
				exttrainingRecordBean.setExtRecordStartDate(EKPDate.showDate(externRec.getStartDate(), false, true, locale, calendarFactory, true));
				exttrainingRecordBean.setExtRecordTrainingHours(Float.toString(externRec.getCredits()));
				externalTrainingRecordBeans.add(exttrainingRecordBean);
				if(viewContexts!=null)
					break;
			}
			
			trainingHistoryBean.setTrainingRecordBeans(trainingRecordBeans);	
			trainingHistoryBean.setExternalTrainingRecordBeans(externalTrainingRecordBeans);
			
			output.setResult(trainingHistoryBean);
			
		} catch(Exception e)	{
			// Every failure is recorded on the output, then rethrown as ApiException2 named after
			// this API and carrying only the cause's message.
			output.setError(e);
			throw new ApiException2(PortalApi.PortalAPIListTrainingHistory.name(),e.getMessage());
		}
		
	}
	
	
	/**
	 * Appends the kept groups of one level to the shared list in order, recursing into each kept,
	 * non-enrolled group before moving to its next sibling. Null or empty children end the
	 * recursion. The status test and the early break match execute, so with view contexts only the
	 * first child of each level is visited.
	 */
	private void addTrainingRecords(ListTrainingHistoryReq input,Locale locale,CalendarFactory calendarFactory,List<TrainingRecordBean> trainingRecordBeans,Collection<ItemGroup<TranscriptEntry>> children){
		ViewContext[] viewContexts = PortalApi.viewContexts();
		if(children==null || children.isEmpty())
			return;
		for(ItemGroup<TranscriptEntry> itemGroup : children)
	    {
			TrainingRecordBean trainingRecordBean = new TrainingRecordBean();
			if(input.getStatuses().isEmpty() || input.getStatuses().contains(itemGroup.item.enrollmentState) || viewContexts!=null){
				populateRecord(locale, calendarFactory, trainingRecordBean, itemGroup.item);
				trainingRecordBeans.add(trainingRecordBean);
				if(!itemGroup.item.enrolled)
					addTrainingRecords(input,locale, calendarFactory,trainingRecordBeans,itemGroup.children);
			}
			if(viewContexts!=null)
				break;
	    }
	}
	
	
	/**
	 * Populates the recordBean with required properties
	 */
	private static final void populateRecord(Locale locale, CalendarFactory calendarFactory, TrainingRecordBean recordBean, TranscriptEntry entry) {

		// The entry-kind and enrollment-state labels are localized with the given locale, and the
		// validity range is formatted with the calendar factory.
		recordBean.setLearningId(entry.getLearningId());
		recordBean.setTitle(entry.getTitle());
		recordBean.setLearningType(entry.status.getLabel(locale));
		recordBean.setTranscriptId(entry.code);
		recordBean.setSessionId(entry.session);
		recordBean.setStandaloneModule(entry.enrolled);
		recordBean.setCreditTranscriptLink(entry.externalId);
		recordBean.setAssessmentScore(entry.description);
		recordBean.setCurriculumTranscriptLink(entry.targetCode);
		recordBean.setHighestScore(entry.notes);
		recordBean.setAllowReopen(entry.reference);
		recordBean.setStatus(entry.enrollmentState.getLabel().localize(locale));
		recordBean.setScore(entry.remarks);
		recordBean.setDateRange(EKPDate.showDate(entry.validityRange, calendarFactory, locale));
		recordBean.setTimeZone(entry.timeZone == null ? "" : entry.timeZone.getDisplayName(locale));
		// Hours come from entry.score through Float.toString, so a score of 3 gives "3.0"; a
		// missing time zone above becomes "".
		recordBean.setHours(Float.toString(entry.score.floatValue()));
	}

}
