package com.netdimensions.custom.fr.course;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The e-signature setting of one course action: its status code and the meaning text the signer
 * confirms.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "courseAction", propOrder = { "status", "meaningText" })
public class CourseAction {

	// Both fields are plain text and are null when their element is left out of the document.
	@XmlElement(name = "status")
	protected String status;
	@XmlElement(name = "meaningText")
	protected String meaningText;

	public String getStatus() {
		return status;
	}

	public String getMeaningText() {
		return meaningText;
	}
}
