package com.netdimensions.custom.fr.course;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The content object of the course: the URL it is launched from, the id and date of its revision,
 * and whether a revision is to be created.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentObjectType", propOrder = { "launch", "revId", "revDate", "createRevision" })
public class ContentObjectType {

	@XmlElement(name = "launch")
	protected String launch;
	// Boxed, so a missing revId is null rather than zero; check before unboxing.
	@XmlElement(name = "revId")
	protected Integer revId;
	// The revision date is plain text, not parsed as a date, so its format is not checked here.
	@XmlElement(name = "revDate")
	protected String revDate;
	@XmlElement(name = "createRevision")
	protected YesOrNoType createRevision;

	public String getLaunch() {
		return launch;
	}

	public Integer getRevId() {
		return revId;
	}

	public String getRevDate() {
		return revDate;
	}

	public YesOrNoType getCreateRevision() {
		return createRevision;
	}
}
