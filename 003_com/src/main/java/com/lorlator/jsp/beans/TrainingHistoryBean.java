/*
 * Groups training records into two lists, regular and external, both of the same record type, each
 * starting as an empty ArrayList and exchanged whole through a getter and setter pair.
 */
package com.lorlator.jsp.beans;

import java.util.ArrayList;
import java.util.List;

public class TrainingHistoryBean {
	
    /**
     * Starting empty means a getter called before any setter returns a list rather than null;
     * passing null to a setter brings null back.
     */
    private List<TrainingRecordBean> trainingRecordBeans = new ArrayList<TrainingRecordBean>();
    private List<TrainingRecordBean> externalTrainingRecordBeans = new ArrayList<TrainingRecordBean>();
    
    /**
     * Returns the stored list itself, so adding to it changes this bean, and the setters likewise
     * keep the caller's list rather than a copy.
     */
    public final List<TrainingRecordBean> getTrainingRecordBeans() {
        return trainingRecordBeans;
    }
    public final void setTrainingRecordBeans(List<TrainingRecordBean> trainingRecordBeans) {
        this.trainingRecordBeans = trainingRecordBeans;
    }
    public final List<TrainingRecordBean> getExternalTrainingRecordBeans() {
        return externalTrainingRecordBeans;
    }
    public final void setExternalTrainingRecordBeans(
            List<TrainingRecordBean> externalTrainingRecordBeans) {
        this.externalTrainingRecordBeans = externalTrainingRecordBeans;
    }
    
}
