/*
 * Binds one training record to XML through its fields: the optional id becomes an attribute, the
 * others child elements in propOrder order from userId to isSelfEnrolled, and a null field writes
 * no element.
 */
package com.netdimensions._2005._10.traininghistory;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A training record of the training history document of October 2005: whose it is, its learning
 * module, dates, status, score and attempts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "userId", "learningModule", "enrollmentDate", "overallStatus", "startDate",
		"endDate", "score", "lastAttemptDate", "attemptCount", "isSelfEnrolled" })
public class TrainingRecord {

	// Not marked required, unlike the id of the learning module, so a record may carry no id
	// attribute.
	@XmlAttribute(name = "id")
	protected String id;
	protected String userId;
	protected LearningModule learningModule;
	// Comes between learningModule and overallStatus in the element order, not with the other
	// dates.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar enrollmentDate;
	protected OverallStatus overallStatus;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startDate;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar endDate;
	// Boxed types let score, attemptCount and isSelfEnrolled stay null and so be left out;
	// attemptCount as BigInteger holds any xs:integer without overflow.
	protected Double score;
	// Like the other dates, written in xsd:dateTime lexical form.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar lastAttemptDate;
	protected BigInteger attemptCount;
	// The element name is isSelfEnrolled, as the field is named, with value true or false.
	protected Boolean isSelfEnrolled;

	public void setId(String value) {
		this.id = value;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String value) {
		this.userId = value;
	}

	public LearningModule getLearningModule() {
		return learningModule;
	}

	public void setLearningModule(LearningModule value) {
		this.learningModule = value;
	}

	public void setEnrollmentDate(XMLGregorianCalendar value) {
		this.enrollmentDate = value;
	}

	public OverallStatus getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(OverallStatus value) {
		this.overallStatus = value;
	}

	public XMLGregorianCalendar getStartDate() {
		return startDate;
	}

	public void setStartDate(XMLGregorianCalendar value) {
		this.startDate = value;
	}

	public XMLGregorianCalendar getEndDate() {
		return endDate;
	}

	public void setEndDate(XMLGregorianCalendar value) {
		this.endDate = value;
	}

	public void setScore(Double value) {
		this.score = value;
	}

	public void setLastAttemptDate(XMLGregorianCalendar value) {
		this.lastAttemptDate = value;
	}

	public void setAttemptCount(BigInteger value) {
		this.attemptCount = value;
	}

	public void setIsSelfEnrolled(Boolean value) {
		this.isSelfEnrolled = value;
	}
}
