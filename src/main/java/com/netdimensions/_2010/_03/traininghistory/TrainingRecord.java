/*
 * Binds one training record to XML through its fields in propOrder order; userId, learningModule
 * and overallStatus are required elements, the two dates optional. Apart from setUserId the class
 * has only getters, as the binding fills the fields itself.
 */
package com.netdimensions._2010._03.traininghistory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A training record of the training history document of March 2010: the user, the learning
 * module (and session) taken, the overall status and the dates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "userId", "learningModule", "overallStatus", "startDate", "endDate" })
public class TrainingRecord {

	@XmlElement(required = true)
	protected String userId;
	@XmlElement(required = true)
	protected LearningModule learningModule;
	@XmlElement(required = true)
	protected OverallStatus overallStatus;
	// The dates may be absent, so getStartDate and getEndDate can return null; values use
	// xsd:dateTime form.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startDate;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar endDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String value) {
		this.userId = value;
	}

	public LearningModule getLearningModule() {
		return learningModule;
	}

	// Values are the constant names, e.g. COMPLETED_ATTENDED.
	public OverallStatus getOverallStatus() {
		return overallStatus;
	}

	public XMLGregorianCalendar getStartDate() {
		return startDate;
	}

	public XMLGregorianCalendar getEndDate() {
		return endDate;
	}
}
