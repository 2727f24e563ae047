/*
 * Maps a user's gender to lowercase XML values female and male instead of the constant names.
 */
package com.netdimensions._2010._08.users;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The gender of a user.
 */
@XmlType(name = "gender")
@XmlEnum
public enum Gender {

	@XmlEnumValue("female")
	FEMALE,
	@XmlEnumValue("male")
	MALE
}
