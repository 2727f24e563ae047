package com.netdimensions._2010._03.traininghistory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The training history document of March 2010: the training records to load.
 */
@XmlRootElement(name = "trainingHistory")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "trainingRecord" })
public class TrainingHistory {

	protected List<TrainingRecord> trainingRecord;

	/** The training records, a live list. */
	public List<TrainingRecord> getTrainingRecord() {
		// Created on first call, so a document with no records still gives an empty list rather
		// than null, and entries added here become part of the document.
		if (trainingRecord == null) {
			trainingRecord = new ArrayList<TrainingRecord>();
		}
		return trainingRecord;
	}
}
