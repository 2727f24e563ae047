package com.netdimensions.custom.fr.course;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * A yes or no answer of the course document.
 */
@XmlType(name = "yesOrNoType")
@XmlEnum
public enum YesOrNoType {

	/**
	 * Matched in XML as Yes or No, with a capital first letter.
	 */
	@XmlEnumValue("Yes")
	YES,
	@XmlEnumValue("No")
	NO;
}
