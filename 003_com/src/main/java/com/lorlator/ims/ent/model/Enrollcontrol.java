package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "enrollaccept",
    "enrollallowed"
})
@XmlRootElement(name = "enrollcontrol")
public class Enrollcontrol {

    // Element names follow the field names, and the order follows propOrder. Both names must stay
    // listed there, or the JAXB context fails to build.
    protected String enrollaccept;
    // This is plain element text with no adapter, so surrounding whitespace is kept as read.
    protected String enrollallowed;

    /**
     * Gets the value of the enrollaccept property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnrollaccept() {
        return enrollaccept;
    }

    /**
     * Sets the value of the enrollaccept property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnrollaccept(String value) {
        this.enrollaccept = value;
    }

    /**
     * Gets the value of the enrollallowed property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnrollallowed() {
        return enrollallowed;
    }

    /**
     * Sets the value of the enrollallowed property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnrollallowed(String value) {
        this.enrollallowed = value;
    }

}
