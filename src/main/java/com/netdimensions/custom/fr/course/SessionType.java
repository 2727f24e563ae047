package com.netdimensions.custom.fr.course;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A session of the course: its code, its title and its deadline (a number of days or a date).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sessionType", propOrder = { "code", "title", "deadline" })
public class SessionType {

	@XmlElement(name = "code")
	protected String code;
	@XmlElement(name = "title")
	protected String title;
	// The deadline is kept as text because it may hold either a number of days or a date. It is
	// not parsed here.
	@XmlElement(name = "deadline")
	protected String deadline;

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getDeadline() {
		return deadline;
	}
}
