/*
 * Lists the portal API calls as enum constants; each constant's createCall builds a new
 * ServiceCall from the context, a fresh request and response of that call's types, a new handler
 * and the constant's name. Each call thus gets its own new objects apart from the context passed
 * in. The views live in one static array read through two getters.
 */
package com.lorlator.S.api;

import com.lorlator.S.context.PortalApiContext;
import com.lorlator.portal.request.AssignmentRequest;
import com.lorlator.portal.request.CourseRequest;
import com.lorlator.portal.request.ListTrainingHistoryReq;
import com.lorlator.portal.request.SessionRequest;
import com.lorlator.portal.response.AssignmentResponse;
import com.lorlator.portal.response.CourseResponse;
import com.lorlator.portal.response.ListTrainingHistoryResponse;
import com.lorlator.portal.response.SessionResponse;
import com.lorlator.view.ViewContext;

/**
 * The calls of the portal API, each with the handler that answers it.
 */
public enum PortalApi {

	PortalAPIGetAssignment {
		@Override
		public ServiceCall<?, ?> createCall(PortalApiContext context) {
			// name() is the constant's own name, such as PortalAPIGetAssignment, so renaming a
			// constant changes the string the call carries.
			return new ServiceCall<AssignmentRequest, AssignmentResponse>(context, new AssignmentRequest(),
					new AssignmentResponse(), new AssignmentHandler(), name());
		}
	},

	PortalAPIListCourseDescription {
		@Override
		public ServiceCall<?, ?> createCall(PortalApiContext context) {
			return new ServiceCall<CourseRequest, CourseResponse>(context, new CourseRequest(), new CourseResponse(),
					new CourseDescriptionHandler(), name());
		}
	},

	PortalAPIListCourseSessions {
		@Override
		public ServiceCall<?, ?> createCall(PortalApiContext context) {
			return new ServiceCall<SessionRequest, SessionResponse>(context, new SessionRequest(), new SessionResponse(),
					new CourseSessionsHandler(), name());
		}
	},

	PortalAPIListTrainingHistory {
		@Override
		public ServiceCall<?, ?> createCall(PortalApiContext context) {
			return new ServiceCall<ListTrainingHistoryReq, ListTrainingHistoryResponse>(context,
					new ListTrainingHistoryReq(), new ListTrainingHistoryResponse(), new ListTrainingHistoryHandler(), name());
		}
	};

	/** The views the handlers render into; none while calls are answered as data. */
	private static ViewContext[] viewContexts;

	/** The call with its new request, response and handler, in the given context. */
	public abstract ServiceCall<?, ?> createCall(PortalApiContext context);

	/**
	 * Both getters return the static array itself, not a copy, so all callers share it; while the
	 * field is unset they return null.
	 */
	static ViewContext[] getViewContexts() {
		return viewContexts;
	}

	static ViewContext[] viewContexts() {
		return viewContexts;
	}
}
