package com.lorlator.portal.response;

import com.lorlator.jsp.beans.TrainingHistoryBean;

/**
 * The training history a training history request found: the user's transcript records and
 * external training records.
 */
public class ListTrainingHistoryResponse extends Tracker<TrainingHistoryBean> {
}
