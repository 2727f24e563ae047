/*
 * Serves a portal appraisal request. prepare checks that the session user may reach the requested
 * user's appraisal. execute picks an appraisal handler from a feature flag, resolves the key from
 * the transaction context and stores the loaded appraisal as the result. ServiceCall runs prepare
 * before execute on the same context.
 */
package com.lorlator.S.api;

import com.lorlator.appl.copy.AppraisalHandler;
import com.lorlator.appl.user.User;
import com.lorlator.custom.module.appraisal.handler.CustomAppraisalHandler;
import com.lorlator.S.context.PortalApiContext;
import com.lorlator.exception.ValidationException;
import com.lorlator.portal.request.AssignmentRequest;
import com.lorlator.portal.request.RequestValidator;
import com.lorlator.portal.response.AssignmentResponse;
import com.lorlator.transaction.TransactionContext;

public class AssignmentHandler implements ServiceHandler<AssignmentRequest,AssignmentResponse> {

	@Override
	public void prepare(PortalApiContext context, AssignmentRequest input) throws Exception {
		try
		{
			 RequestValidator.validate(context.getContext().getUserSession().getUserId(),input.getUserId(),input.getAppraisalId());
		}
		catch(ValidationException e)
		{
			// If the direct check fails, access is checked again against the loaded target user
			// and the current assignment. Any exception thrown here propagates, so the request
			// fails.
			TransactionContext tContext = context.getContext();
			 User user  = User.load(tContext.getContextManager(), tContext.getConnection(), input.getUserId());
			 
			  RequestValidator.validateForUser(tContext.getUserSession(), tContext.getContextManager().getAppraisalConfig(), tContext.assignment().get(), user);
			 
		}
		
	}

	@Override
	public void execute(PortalApiContext context, AssignmentRequest input, AssignmentResponse output)
			throws Exception {
		
		TransactionContext transCon = context.getContext();
		AppraisalHandler h = selectApi(transCon);
		output.setResult(h.loadAppraisal(h.resolveKey(transCon)));
		
	}
	
	/**
	 * A new handler is built on every call, and the custom one is chosen only when the
	 * custom-appraisal feature is on.
	 */
	private final AppraisalHandler selectApi(TransactionContext context){
		
		if(context.getContextManager().getConfig().getFeatures().isCustomAppraisal()){
			return new CustomAppraisalHandler();
		}
		else
		{
			return new com.lorlator.appl.copy.DefaultAppraisalHandler();
		}
	}

}
