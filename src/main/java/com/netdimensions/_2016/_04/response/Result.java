package com.netdimensions._2016._04.response;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a request, or the change of a session, succeeded.
 */
@XmlType(name = "result")
@XmlEnum
public enum Result {

	/**
	 * Written as Success or Failed, capitalised exactly as given here.
	 */
	@XmlEnumValue("Success")
	SUCCESS,
	@XmlEnumValue("Failed")
	FAILED;
}
