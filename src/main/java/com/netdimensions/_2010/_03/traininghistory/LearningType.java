package com.netdimensions._2010._03.traininghistory;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The learning type of a learning module: whether its sessions are tracked.
 */
@XmlType(name = "learningType")
@XmlEnum
public enum LearningType {

	/**
	 * The names are the XML values, in upper case with underscores.
	 */
	NOT_TRACKED,
	TRACKED;
}
