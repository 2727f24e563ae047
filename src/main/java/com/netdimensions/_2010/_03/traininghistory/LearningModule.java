package com.netdimensions._2010._03.traininghistory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The learning module of a training record: its id, title and learning type, and the code and
 * title of the session taken.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "title", "sessionCode", "sessionTitle" })
public class LearningModule {

	@XmlAttribute(name = "id", required = true)
	protected String id;
	// The learning type is an optional attribute. The session code and title are child elements
	// that follow the title.
	@XmlAttribute(name = "learningType")
	protected LearningType learningType;
	protected String title;
	protected String sessionCode;
	protected String sessionTitle;

	// There are only getters, because JAXB sets the fields directly rather than through methods.
	public String getId() {
		return id;
	}

	public LearningType getLearningType() {
		return learningType;
	}

	public String getTitle() {
		return title;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}
}
