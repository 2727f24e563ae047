package com.lorlator.portal.response;

import com.lorlator.jsp.beans.AppraisalBean;

/**
 * The appraisal an assignment request asked for.
 */
public class AssignmentResponse extends Tracker<AppraisalBean> {
}
