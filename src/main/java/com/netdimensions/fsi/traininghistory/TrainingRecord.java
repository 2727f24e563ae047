/*
 * Binds one training record of the training history document: callers fill it through setters, and
 * JAXB writes the id as an attribute and the other fields as child elements in propOrder sequence,
 * named after the fields. It exposes no getters.
 */
package com.netdimensions.fsi.traininghistory;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A training record of the FSI training history document: whose it is, of which course, its
 * status, dates and score.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "userId", "courseId", "title", "overallStatus", "startDate", "endDate",
		"completionDate", "dueDate", "expiryDate", "score" })
public class TrainingRecord {

	// Written as the id attribute of the element, which is why it is absent from propOrder;
	// required declares it mandatory in the schema.
	@XmlAttribute(name = "id", required = true)
	protected String id;
	protected String userId;
	protected String courseId;
	protected String title;
	// Written as the constant name, for example COMPLETED, since OverallStatus declares no
	// XmlEnumValue.
	protected OverallStatus overallStatus;
	// Each date field is written in xs:dateTime form from the XMLGregorianCalendar it holds.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startDate;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar endDate;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar completionDate;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dueDate;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar expiryDate;
	// BigDecimal keeps the score exact, so a score of 87.5 is written as 87.5 with no binary
	// rounding.
	protected BigDecimal score;

	public void setId(String value) {
		this.id = value;
	}

	public void setUserId(String value) {
		this.userId = value;
	}

	public void setCourseId(String value) {
		this.courseId = value;
	}

	public void setTitle(String value) {
		this.title = value;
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

	public void setCompletionDate(XMLGregorianCalendar value) {
		this.completionDate = value;
	}

	public void setDueDate(XMLGregorianCalendar value) {
		this.dueDate = value;
	}

	public void setExpiryDate(XMLGregorianCalendar value) {
		this.expiryDate = value;
	}

	public void setScore(BigDecimal value) {
		this.score = value;
	}
}
