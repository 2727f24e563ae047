/*
 * Holds a training record's learning module, with getters and setters over the fields that JAXB
 * binds directly.
 */
package com.netdimensions._2005._10.traininghistory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The learning module of a training record: its id and title.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "title" })
public class LearningModule {

	// Bound to the id attribute and marked required; title is the module's only child element.
	@XmlAttribute(name = "id", required = true)
	protected String id;
	protected String title;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		this.title = value;
	}
}
