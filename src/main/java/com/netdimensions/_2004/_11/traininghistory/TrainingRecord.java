/*
 * Binds one training record to XML through its fields: each non-null field becomes a child element
 * in propOrder order, userId first and endDate last, and a null field writes no element.
 */
package com.netdimensions._2004._11.traininghistory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A training record of the training history document of November 2004: whose it is, its learning
 * module, status and dates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "userId", "learningModule", "overallStatus", "startDate", "endDate" })
public class TrainingRecord {

	protected String userId;
	protected LearningModule learningModule;
	// Written as the constant's own name, e.g. FINISHED_USING, since no XmlEnumValue renames it.
	protected OverallStatus overallStatus;
	// Written in xsd:dateTime lexical form, as is endDate.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startDate;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar endDate;

	public void setUserId(String value) {
		this.userId = value;
	}

	public void setLearningModule(LearningModule value) {
		this.learningModule = value;
	}

	public void setOverallStatus(OverallStatus value) {
		this.overallStatus = value;
	}

	public void setStartDate(XMLGregorianCalendar value) {
		this.startDate = value;
	}

	public void setEndDate(XMLGregorianCalendar value) {
		this.endDate = value;
	}
}
