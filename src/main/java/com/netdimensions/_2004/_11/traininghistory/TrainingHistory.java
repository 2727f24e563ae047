package com.netdimensions._2004._11.traininghistory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The training history document of November 2004: the training records of a user, and when the
 * document was created.
 */
@XmlRootElement(name = "trainingHistory")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "trainingRecord" })
public class TrainingHistory {

	// Written as an attribute of the root element in xsd:dateTime form, and left out when null.
	@XmlAttribute(name = "dateCreated")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dateCreated;
	protected List<TrainingRecord> trainingRecord;

	public void setDateCreated(XMLGregorianCalendar value) {
		this.dateCreated = value;
	}

	/** The training records, a live list. */
	public List<TrainingRecord> getTrainingRecord() {
		// The list is created on first use, and there is no setter, so callers add records to the
		// returned list.
		if (trainingRecord == null) {
			trainingRecord = new ArrayList<TrainingRecord>();
		}
		return trainingRecord;
	}
}
