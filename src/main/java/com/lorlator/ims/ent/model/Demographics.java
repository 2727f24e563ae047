/*
 * Carries a person's gender, birth date and disabilities as the XML demographics element; JAXB
 * binds the fields directly, in that order, since the class has no accessors.
 */
package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The demographic data of a person: gender, birth date and disabilities.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "gender",
        "bday",
        "disability"
})
@XmlRootElement(name = "demographics")
public class Demographics {

    protected String gender;
    protected String bday;
    // Each disability element becomes one entry, in document order.
    protected java.util.List<String> disability;

}
